package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.engine.client.XMLBPMProxy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.processViewer.AppletResourceLoader;
import com.torrovo.nxj.bpm.processViewer.DrawingMediator;
import com.torrovo.nxj.bpm.processViewer.ProcessTree;
import com.torrovo.nxj.bpm.processViewer.ViewerUtils;
import com.torrovo.nxj.bpm.processViewer.listeners.ProcessViewerListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

public class ProcessViewerApplet
	extends JApplet
	implements ProcessBrowser,Runnable {
	
    private static Log log = LogFactory.getLog(ProcessViewerApplet.class);
	//Cleared when loading fails; stops the progress loop.
	public static boolean noError = true;

    ///////////////////////////////////////////////////////////////////////////    
    /// Applet components
    
    //Check if we're running standalone
    private boolean isStandalone = false;

    //The top pane of all panes, on which the entire thing is added.
    private JSplitPane splitPane_main=new JSplitPane();
    
    private BorderLayout borderLayout2 = new BorderLayout();

    ///////////////////////////////////////////////////////////////////////////
    /// SPLITPANE_MAIN
    /// Left Component
    //Defines a scroll pane to be attached to the tree pane
    private JScrollPane scrollPane_tree = new JScrollPane();
    
    //Defines a scroll pane to be attached to the image map pane
    private JScrollPane scrollPane_drawing = new JScrollPane();
    
    private JLabel label_image = new JLabel();
    
    /** 
      * Initially, when applet is loaded, almost every component is 
      * blank. This area shows the loading progress and messages.
      */
    private static JTextArea txtArea_messages=new JTextArea();
    private JList jListProcessList = new JList();
    
	//Defines the information pane. Most controls must go here.
	//This includes programmatic action- or user-initiated ones.
	private JPanel pane_info = new JPanel();
    
    private static JLabel lbl_message = new JLabel();
    
    private JLabel lbl_legend;
    
    private JLabel lbl_lastUpdated;
    
    private JLabel lbl_zoom;
    
    private JButton btn_toggleProcessTree=null;
    
    private ProcessTree processTree=null;
    
    private JComboBox combo_zoom;
    
    private DrawingPanel drawingPanel;
    
    private HashMap map_zoomFactors;
    
    ///////////////////////////////////////////////////////////////////////////    
    /// Applet Parameters
    
    private ProcessViewerListener adapter=null;
    
    //Class loader for other classes using resources
    public static ClassLoader classLoader=null;
    
    
    private static boolean FINISHED_PROCESSING=false;
    
    
    public static int PROGRESS=0;
    
    ///////////////////////////////////////////////////////////////////////////    
    /// Constructor
    
    // Construct the applet
    public ProcessViewerApplet() {
    	
    }
            
    // Get a parameter value
    public String getParameter(String key, String def) {
        return isStandalone ? System.getProperty(key, def) :
            (getParameter(key) != null ? getParameter(key) : def);
    }

    // Initialize the applet
    public void init() {    	  
        //Start thread to always update progressBar.
        //make sure this is executed first.
        Thread progressBarThread=new Thread(this,"progressBar");
        progressBarThread.start();
        
        //Start a separate thread so as to eliminate
        //the effect of heavy processing in the main thread. Otherwise,
        //user sees blank applet when applet is starting.
        ProcessStateCreator pscThread=
        	new ProcessStateCreator("processStateViewer",this);
        pscThread.start();
    }

    // Component initialization
    private void initComponents()
        throws Exception {
    	setSize(new Dimension(400,400));
        
        //attach all components to this pane
        //
        pane_realContents=new JPanel();
        pane_realContents.setBorder(				
				BorderFactory.createMatteBorder(1,1,1,1,Color.black));
        pane_realContents.setLayout(new BorderLayout());
        
    	//set default background and setting
        getContentPane().setBackground(SystemColor.textInactiveText);
        setSize(new Dimension(400, 300));
        
        //initially, this is a white area
        label_image.setBackground(Color.white);
        label_image.setOpaque(true);
        
        //no border since it might cover the border of the window?
        label_image.setBorder(
                BorderFactory.createEmptyBorder(0,0,0,0));
        label_image.setHorizontalAlignment(SwingConstants.CENTER);
        Font boldFont=new Font("Dialog",Font.BOLD, 10);
        label_image.setForeground(new Color(102, 102, 204));
        label_image.setFont(boldFont);
 
        //The info pane. This has the legends and the other controls.
        pane_info.setBorder(				
			BorderFactory.createMatteBorder(1,1,1,1,Color.gray));
        		    
        pane_info.setLayout(new BorderLayout());
        
        //Create the legends pane. This is just a whole bunch of labels
        //with images.
        JPanel pane_legends=new LegendPane();
        pane_info.add(pane_legends,BorderLayout.CENTER);
		
        
        //create other controls pane
        JPanel pane_otherControls=new JPanel();
        pane_otherControls.setOpaque(true);
        pane_otherControls.setBackground(Color.white);
        pane_otherControls.setLayout(new FlowLayout(FlowLayout.RIGHT,4,2));
        
        String title=AppletResourceLoader.
		getMessage("applet.button.title.showTree","Show Process Tree");
		
		btn_toggleProcessTree=new JButton(title);
		btn_toggleProcessTree.setBackground(new Color(233, 130, 19));
		btn_toggleProcessTree.setBorder(				   
			BorderFactory.createMatteBorder(2,2,2,2,new Color(167,93,14)));
		btn_toggleProcessTree.setPreferredSize(new Dimension(100,24));
		btn_toggleProcessTree.setFont(new Font("Dialog", Font.PLAIN, 10));
		pane_otherControls.add(btn_toggleProcessTree);
		
		btn_toggleProcessTree.setVisible(true);
		
		btn_toggleProcessTree.addActionListener(adapter);
		btn_toggleProcessTree.setActionCommand("toggleTree");		
		
		
		pane_info.add(pane_otherControls,BorderLayout.WEST);
		
		//Initially display nothing.
        lbl_message.setHorizontalAlignment(SwingConstants.CENTER);        
        lbl_message.setFont(boldFont);
        lbl_message.setForeground(new Color(102, 102, 204));
        
        ResourceLoader.addResourceExtension("gif");
        ResourceLoader.addResourceLocation("");		
        
        //Add the main split pane.
        pane_realContents.add(splitPane_main,BorderLayout.CENTER);
        
        //Add the tree scrollable pane
        splitPane_main.add(scrollPane_tree,"left");		
        
        //initially, no tree pane is to be shown
        splitPane_main.setLeftComponent(null);
        
        //intially not visible
        scrollPane_tree.setVisible(false);
        
        scrollPane_tree.getViewport().add(jListProcessList,null);
        
        
        //The message area fills the right side until a drawing is shown
        txtArea_messages.setEditable(false);
		txtArea_messages.setForeground(Color.BLUE);
		txtArea_messages.setMargin(new Insets(10,10,10,10));
		
		scrollPane_drawing.setViewportView(txtArea_messages);
        
        splitPane_main.add(scrollPane_drawing, "right");     
        
        splitPane_main.setDividerSize(5);
        
        splitPane_main.setOneTouchExpandable(true);
        
        scrollPane_tree.setVisible(false);
        
        //Finally, add this info pane
        pane_realContents.add(pane_info,BorderLayout.SOUTH);
        
        //Finally, add this header pane
        pane_realContents.add(createInfoPane(),BorderLayout.NORTH);
        
        //Notice: this is only to indicate where the actual tree pane should be
        splitPane_main.setDividerLocation(200);             
    }

    //Get Applet information
    public String getAppletInfo() {
    	return "This applet displays the process map of a process with " +
    	"the given process ID.\n It also shows the states of activities.";
    }

    //Get parameter info
    public String[][] getParameterInfo() {
        return null;
    }
	
    //Main method
    public static void main(String args[]) {
		
        ProcessViewerApplet  appl=new ProcessViewerApplet ();
        appl.isStandalone=true;
        
        //create a frame                
        JFrame frame=new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);        
        frame.setTitle("Applet Frame");
        frame.getContentPane().add(appl,BorderLayout.CENTER);
        
        appl.init();
        appl.start();
        frame.setSize(400,420);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        
        frame.setLocation((d.width - frame.getSize().width) / 2,
           (d.height - frame.getSize().height) / 2);
        frame.setVisible(true);	    
    }

	/**
	 * Returns the process selected in the process list, or null if none
	 * is selected.
	 */
    public Process getSelectedProcess(){
    	Object selectedProcess=jListProcessList.
    		getSelectedValue();
    	
    	if(selectedProcess!=null)
    		return (Process)selectedProcess;
    	
    	return null;
    }

    
    /* (non-Javadoc)
     * @see com.torrovo.nxj.bpm.processViewer.graphics.ProcessBrowser#addProcesses(java.util.Collection)
     */
    public void addProcesses(Collection processes) {
    	TreeMap sortedTree=new TreeMap();
    	Iterator iter=processes.iterator();
    	int i=0;
    	while(iter.hasNext()){
    		Process proc=(Process)iter.next();
    		String listEntry=proc.getLabel().toLowerCase()+" ("+i+")";
    		sortedTree.put(listEntry,proc);
    		i++;
    	}
    	
    	jListProcessList.setListData(sortedTree.values().toArray());
    }
    
    /**
     * Show image pane.
     * @param image
     */
    public void renderImageMap(Image image){
        ImageIcon imageIcon=new ImageIcon(image);
        
        label_image.setIcon(imageIcon);
        
        scrollPane_drawing.setViewportView(label_image);
    }
    
    public Rectangle getImageDimension(Editor editor){
    	Rectangle rectangle=new Rectangle();
    	Enumeration enumeration=editor.figs();
    	Fig fig=null;
    	while(enumeration.hasMoreElements()){
    		fig=(Fig)enumeration.nextElement();
    		rectangle.add(fig.getBounds());
    	}
    	
    		
    	return rectangle;
    }

    
    /**
     * Loads the applet resources, the configuration and the figure colors.
     */
    public void startViewProcessWizard(){
		//allow all graphic components to look up resource files...
		//(including *.defaultcolor property files)        
        AppletResourceLoader.loadAppletResources();
        ClassLoader classLoader=ProcessViewerApplet.class.getClassLoader();
		    
		//always load images from current directory
		ResourceLoader.addResourceLocation("");
		ResourceLoader.addResourceExtension("gif");
		  		
		DesignerBaseFig.setResourceClassLoader(classLoader);
			  	   
		try{
			ViewerUtils.loadAllConfig(classLoader);
		}
		catch(FileNotFoundException e){
			String errorMsg="Can't find resource files... "+
			"reverting to default settings.";
		
			log.error(errorMsg);
			ProcessViewerApplet.showMessage(errorMsg);
		}
		catch(IOException e){
			String errorMsg="Unable to load resource files... "+
			"reverting to default settings.";
		
			log.error(errorMsg);
			ProcessViewerApplet.showMessage(errorMsg);
		}
				
		DesignerBaseFig.loadFigColors(
						ViewerUtils.graphicsConfig);
        
       
    }
    
    /**
     * Does nothing.
     */
    public void renderImageMap(Process p) {}
    
    /**
     * @see com.torrovo.nxj.bpm.processViewer.graphics.ProcessBrowser#renderProcessTree(com.torrovo.nxj.bpm.processViewer.ProcessTree)
     */
    public void renderProcessTree(ProcessTree processTree){
    	this.processTree=processTree;
    	JTree tree_processTree=new JTree(processTree.getRootNode(),false);
    	scrollPane_tree.setViewportView(tree_processTree);
	
		tree_processTree.setCellRenderer(new AppletProcessTreeRenderer());
		scrollPane_tree.setVisible(true);
		
		tree_processTree.setSelectionRow(0);
    }
    
    public static void tester(){
    	DesignerBaseFig.setResourceClassLoader(null);
    	ResourceLoader.addResourceExtension("gif");
    	ResourceLoader.addResourceLocation("");
    	
    	ImageIcon imageIcon=ResourceLoader.lookupIconResource("stop24",
    		DesignerBaseFig.getResourceClassLoader());

    	lbl_message.setText((imageIcon==null?
    		"icon is null":"icon is not null"));

    	lbl_message.setIcon(imageIcon);
    }

    
    /**
     * Appends a message to the message area.
     * 
     * @param message
     */
    public static void showMessage(String message){
    	showMessage(message,false);
    }

    /**
     * Appends a message to the message area.
     * 
     * @param message
     * @param doLog Does logging of problem along with message.
     */
                
    public static void showMessage(String message, boolean doLog){       
		txtArea_messages.setText(
				  txtArea_messages.getText()+"\n"+message);
			   
		if(doLog)
			log.error(message);
    }
    
    /**
     * Show/hide the process tree pane.
     */
    public void toggleProcessTree(){
    	if(scrollPane_tree==null){
    		btn_toggleProcessTree.setEnabled(false);
    		return;
    	}
    	
    	if(splitPane_main.getLeftComponent()!=null){
    		splitPane_main.setLeftComponent(null);
    		
    		String title=AppletResourceLoader.
			getMessage("applet.button.title.showTree","Show Process Tree");    		
    		
    		btn_toggleProcessTree.setText(title);
    	}
    	else{
    		splitPane_main.add(scrollPane_tree,"left");    		
    		
    		scrollPane_tree.setPreferredSize(new Dimension(200,200));    		
    		
    		splitPane_main.setDividerLocation(200);
    		
    		String title=AppletResourceLoader.
    		getMessage("applet.button.title.hideTree","Hide Process Tree");

    		btn_toggleProcessTree.setText(title);
    	}
    		
    }

	/**
	 * Render process tree. This is a  process viewer.
	 * Provide a JTree for the user to select particular process definitions 
	 *    or processinstances.
	 * 
	 * @see com.torrovo.nxj.bpm.processViewer.graphics.ProcessBrowser#setProcessTree(com.torrovo.nxj.bpm.processViewer.ProcessTree)
	 */
    public void setProcessTree(ProcessTree tree){
    	processTree=tree;
    	
    	JTree tree_processTree=new JTree(processTree.getRootNode(),false);
			
		tree_processTree.setCellRenderer(new AppletProcessTreeRenderer());
	
		tree_processTree.setSelectionRow(0);
		
		scrollPane_tree.getViewport().setView(tree_processTree);
		
		scrollPane_tree.setVisible(true);	
    }
    
	private class ProcessStateCreator extends Thread{
		ProcessViewerApplet pvApplet=null;
		
		public ProcessStateCreator(String threadName,
					   ProcessViewerApplet pvApplet){
			super(threadName);
			this.pvApplet=pvApplet;
		}

		public void run(){
			
			try{
                 
				classLoader=getClass().getClassLoader();
				
                adapter=new ProcessViewerListener();
                                
                adapter.setBrowserUI(pvApplet);
                                
                //load resources and configuration before building the components
                pvApplet.startViewProcessWizard();
                
			  		
			    initComponents();
			    
			    //get authentication token
	    		String authenticationToken = getParameter("authenToken","");

			    
			    //check if for testing only
			    String isTesting=getParameter("testingOnly","false");
			    if(isTesting.compareToIgnoreCase("true")==0){			    	
			    
			    	String frontDeskURL=getParameter("frontDeskURL",null);
			    	String instanceId=getParameter("processId",null);
			    	
			    	PROGRESS=50;
			    	adapter.performTest(frontDeskURL,instanceId);
			    	
			    	PROGRESS=100;
			    	pvApplet.displayProcessState();
			    	return;
			    }
			    PROGRESS=50;

			     
                //standalone, without a code base, the FrontDesk URL names the host
                URL codeBase=isStandalone?new URL(getParameter("frontDeskURL",null)):pvApplet.getCodeBase();
                String host=codeBase.getHost();
                int port=codeBase.getPort();
                if(port==-1)
                	port=codeBase.getDefaultPort();
                
                //extract the path part of the FrontDesk URL
                String frontDeskPath=
                	getFronDeskPath(getParameter("frontDeskURL",null));
                
                String frontDeskURL="http://"+host+":"+port+frontDeskPath;
              
                //set this to bpmproxy                
                try{
                	((XMLBPMProxy)adapter.getBPMProxy()).setURL(new URL(frontDeskURL));
                }
                catch(MalformedURLException e){
                	String errorMsg="Can't access BPM Server's FrontDesk URL."+
                		e;
                	showMessage(errorMsg);
                	
                	noError=false;
                	e.printStackTrace();
                	return;
                }                                       
			     
                adapter.initializeProxy(authenticationToken);
			     				                
                PROGRESS=75;
							
			    String processId=getParameter("processId","");
			    adapter.doCheckoutProcessDefinition(processId);
			     
			     PROGRESS=100;
			    
			    //show the loaded contents
			    pvApplet.displayProcessState();
			}
			catch(Exception e){
			  showMessage(e.toString());
			  noError=false;
			  e.printStackTrace();
			}
		}
		
		/**
		 * Extract the path or the context from the complete string.
		 * 
		 * @param url String notation of the complete URL. It may, or may not
		 * have a protocol string(e.g. http://).
		 * @return the path, or null if none can be found
		 */
		private String getFronDeskPath(String url){
			if(url==null || url.trim().length()==0)
				return null;
				
			int index=url.indexOf("http://");
			
			if (index==-1 && url.charAt(0)=='/')
				//this is already path
				return url;			
			
			//Search from the back,since port number 
			//is possible in the get parameter.
			index=Math.max(url.lastIndexOf(":"),url.indexOf("://")==-1?-1:url.indexOf("://")+3);
			if(index !=-1){
				index=url.indexOf('/',index);
				if(index!=-1){
					return url.substring(index,url.length());
				}
			}
						
			//problem...
			return null;
			
		}
	}
    
	 /**
     * Since the layout of this component's pane 
     * coincides with the date "last updated" 
     * and the zoom controls, we will put it all together.
     * 
     * @return
     */
    private JPanel createInfoPane(){
    	//GridBagLayout ensures that there is no empty space between
		//the label and the combo box.
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		
		JPanel infoPane=new GradientFilledPane();
		infoPane.setLayout(gbl);
				
		String title=AppletResourceLoader.
			 getMessage("applet.header.title.lastUpdate","Status as of ");		
			
		Date curDate=new Date();
						
		String dateFormat=Utils.config.
			getProperty("dateFormat","EEE M/d/yyyy hh:mm:ss a");
		
		SimpleDateFormat sdf=new SimpleDateFormat(dateFormat);
		
		title="<html>"+title+"<font color=\"Blue\"><b>"+
		  sdf.format(curDate)+"</b></font></html>";
		
		JComponent	component=lbl_lastUpdated=new JLabel(title);
		lbl_lastUpdated.setFont(new Font("Dialog",Font.PLAIN,11));
		
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.NONE;
		gbc.gridheight=1;
		gbc.gridwidth=1;
		gbc.gridx=-1;
		gbc.gridy=-1;
		gbc.insets=new Insets(0,10,0,0);
		gbc.ipadx=0;
		gbc.ipady=0;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		infoPane.add(component);
		gbl.setConstraints(component,gbc);
		
		//Create the zoom controls now...
		
		component=lbl_zoom=new JLabel();
		
		ResourceLoader.addResourceLocation(
		  "com/torrovo/nxj/bpm/processViewer/graphics");		
		ResourceLoader.addResourceLocation("gif");
		
	
		ImageIcon imgIcon=ResourceLoader.lookupIconResource(
		  "zoom24");
	
		if(imgIcon==null || imgIcon.getIconWidth()<16)
			lbl_zoom.setText("Zoom: ");
		else
			lbl_zoom.setIcon(imgIcon);
			
		gbc.anchor=GridBagConstraints.EAST;
		gbc.insets=new Insets(0,0,0,0);
		gbc.weightx=0.0;
		infoPane.add(component);
		gbl.setConstraints(component,gbc);

		String[] zoomFactors={"25%","50%","75%","100%","150%","200%"};
		map_zoomFactors=new HashMap();
		map_zoomFactors.put("25%",new Float(0.25));
		map_zoomFactors.put("50%",new Float(0.50));
		map_zoomFactors.put("75%",new Float(0.75));
		map_zoomFactors.put("100%",new Float(1.0));
		map_zoomFactors.put("150%",new Float(1.50));
		map_zoomFactors.put("200%",new Float(2.0));
		
		component=combo_zoom=new JComboBox(zoomFactors);
		combo_zoom.setSelectedItem("100%");
		
		combo_zoom.setFont(new Font("Dialog",Font.PLAIN,10));
		combo_zoom.setBackground(new Color(191, 219, 229));
		combo_zoom.addActionListener(adapter);
		combo_zoom.setActionCommand("zoom");
		combo_zoom.setEnabled(false);
		
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.insets=new Insets(0,0,0,10);
		infoPane.add(component);
		gbl.setConstraints(component,gbc);
		
    	return infoPane;
    }
	
	/**
	 * Returns the chosen value based on what was selected on the zoom combo
	 * box.
	 * 
	 * @return float value between 0.25 and 2.0, or 1.0 if nothing is selected
	 */
	public float getCurrentZoomFactor(){
		String strZoom=(String)combo_zoom.getSelectedItem();
		if(strZoom==null)
			return 1.0f;
		
		float zoomValue=((Float)map_zoomFactors.get(strZoom)).floatValue();
		
		return zoomValue;
	}
	
	/**
	 * Shows the current version of the info drawing panel.
	 * 
	 * @param drawingPanel
	 */
	public void renderImageMap(DrawingPanel drawingPanel){
		renderImageMap(drawingPanel,1.0);
	}
	
	/**
	 * This renders this current version drawing panel scaled to
	 * the value given in the <code>zoomFactor</code> parameter.
	 * A zoom factor of 0 is treated as 1.0.
	 * 
	 * @param zoomFactor
	 */
	public void renderImageMap(DrawingPanel drawingPanel,double zoomFactor){
		if(zoomFactor==0)
			zoomFactor=1.0;
		
		//we first get the dimensions of the graphics needed.
		//and create image based on that graphic??
		Rectangle dimension=getImageDimension(drawingPanel.getEditor());
		
		//add a 30px margin
		int x=0;
		int y=0;
		int w=dimension.width+IMAGE_MARGINX;
		int h=dimension.height+IMAGE_MARGINY;
				
		BufferedImage bufferedImage=
			new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		Graphics imageGraphics=bufferedImage.getGraphics();
		
		imageGraphics.setColor(Color.white);
		imageGraphics.fillRect(x,y,w,h);
		
		imageGraphics.setClip(0,0,w,h);
		drawingPanel.getEditor().print(imageGraphics);
		
		final Image imageToShow=bufferedImage.getScaledInstance(
						(int)(w*zoomFactor),
						(int)(h*zoomFactor),
						Image.SCALE_AREA_AVERAGING);
		
		renderImageMap(imageToShow);
		
		//once paint has been made, the zoom combo box can be used
		if(!combo_zoom.isEnabled())
			combo_zoom.setEnabled(true);		
	}

	/**
	 * @return Returns the drawingMediator.
	 */
	public DrawingMediator getDrawingMediator() {
		return drawingMediator;
	}
	/**
	 * @param drawingMediator The drawingMediator to set.
	 */
	public void setDrawingMediator(DrawingMediator drawingMediator) {
		this.drawingMediator = drawingMediator;
	}
	
    /**
	 * This holds all the rest of this contents of this applet.
	 */
	private JPanel pane_realContents=null;


	private DrawingMediator drawingMediator;
	
	/**
	 * Replaces the content pane with the real contents of this applet.
	 */
	public void displayProcessState(){
		getContentPane().removeAll();		
		
		JPanel	contentPane=new JPanel(new BorderLayout());
		this.setContentPane(contentPane);
		
		//this is always going to be applet's pane
		getContentPane().add(pane_realContents,BorderLayout.CENTER);
		contentPane.setVisible(false);      
		contentPane.setVisible(true);   
        
	}

	public void run(){
		
		JPanel	pane_progress=new JPanel();
		pane_progress.setBackground(Color.WHITE);
		pane_progress.setOpaque(true);
		getContentPane().add(pane_progress,BorderLayout.CENTER);
		
		GridBagLayout gbl=new GridBagLayout();
		pane_progress.setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		//Create the progressBar...
		JProgressBar progressBar=new JProgressBar(0, 100);
		
		JComponent component=progressBar;
		progressBar.setPreferredSize(new Dimension(500,30));
		progressBar.setBorderPainted(true);
		progressBar.setStringPainted(true);
        
		gbc.anchor     = GridBagConstraints.CENTER;
        gbc.fill       = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth  = 1;
        gbc.gridx      = GridBagConstraints.RELATIVE;
        gbc.gridy      = GridBagConstraints.RELATIVE;
        gbc.insets     = new Insets(0, 20, 0, 20);
        gbc.ipadx      = 0;
        gbc.ipady      = 0;
        gbc.weightx    = 1.0;
        gbc.weighty    = 0.0;		
        
        pane_progress.add(component);
        gbl.setConstraints(component,gbc);
                
        txtArea_messages.setText("");
		
        Thread currentThread=Thread.currentThread();
        
		final String[] flipflop={"|","\\","--","/"};
				
		int flipflopCount=0;
		
		//At this point, pane_realContents has not been created yet.
		while(PROGRESS<100 && noError){
			
			if(pane_realContents!=null && !pane_realContents.isShowing()){
				displayProcessState();
			}
			
			///first indication of progress goes here
			String message=new StringBuilder()
			.append("loading...")
			.append(PROGRESS)
			.append("%")
			.append('\n')
			.append(
				flipflop[flipflopCount++ % flipflop.length]).toString();
			
			txtArea_messages.setText("");
			ProcessViewerApplet.showMessage(message,false);
			
			try{
				Thread.sleep(100);
			}
			catch(InterruptedException e){
				//do nothing
			}
		}
		
		currentThread.stop();
	}	
}
