/*
 * Starts the designer application. main configures logging, shows a splash image, and queues
 * CallIDE on the Swing event thread. CallIDE loads the cache buffer, messages, configuration and
 * resources, then builds the frame listener and shows the main frame. The static logger is shared
 * with other classes and can only be used after initLogging has run, which is why main calls it
 * first. Configuration problems end the process through System.exit.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.SplashWindow;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.util.CacheBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

import sun.awt.shell.ShellFolder;

public class Designer
{
    public static Log logger;
    private static DesignerFrameListener designerFrameListener = null;
	
    public static void main(String[] args)
    {
	    initLogging();
	    
	    // The jpg extension and image location are registered only long enough to look up the
	    // splash icon, then removed again.
	    org.tigris.gef.util.ResourceLoader.addResourceExtension("jpg"); 
	    org.tigris.gef.util.ResourceLoader.addResourceLocation("/com/torrovo/nxj/bpm/designer/images");
    	SplashWindow splash = new SplashWindow(
                org.tigris.gef.util.ResourceLoader.lookupIconResource("splash"));
	    org.tigris.gef.util.ResourceLoader.removeResourceExtension("jpg");
	    org.tigris.gef.util.ResourceLoader.removeResourceLocation("/com/torrovo/nxj/bpm/designer/images");

	    
	    CallIDE callIDE = new CallIDE(args,splash);
		// The rest of startup runs later on the event dispatch thread, so main does not wait for
		// it to finish.
		SwingUtilities.invokeLater(callIDE);
	    BugFixer.IS_ACTIVATED = true;
    }
	
	public static class CallIDE implements Runnable{
	    String[] args;
	    SplashWindow splash;
	    CallIDE(String[] args, SplashWindow splash){
	        this.args = args;
	        this.splash = splash;
	    }
	    public void run()
	    {
			// On Windows, the shortcut-panel folders are fetched repeatedly until every
			// ShellFolder among them returns a large icon. Each failed pass prints a message and
			// starts over with a fresh lookup.
			if (System.getProperty("os.name").startsWith("Windows")) {
				// retry until every shortcut panel folder has its icon
				boolean error = false;
				do{
					File []roots =
					(File[]) ShellFolder.get("fileChooserShortcutPanelFolders");
					error = false;
					for(int i=0; i<roots.length; i++)
					{
						if(roots[i] instanceof ShellFolder && ((ShellFolder)roots[i]).getIcon(true)==null){
							error = true;
							System.out.println("avoided Bug#4711700");
							break;
						}
					}                				
				}while(error);
			}
	        
	        // start the cache buffer
			CacheBuffer.BPMCacheBuffer(splash, true);

			
	        // load messages file
	        Designer.loadMessages();        
	        
	        // load configuration
	        Designer.loadConfig();
			
			
	        // load resources
	        ResourceLoader.loadResources();
			// The listener is stored both here, where isMainFrameShowing checks it, and in
			// DesignerGlobals, before the clip manager and first drawing panel are created.
			designerFrameListener = new DesignerFrameListener();
			DesignerGlobals.setDesignerFrameListener(designerFrameListener);

			designerFrameListener.initClipManager();
			designerFrameListener.createNewDrawingPanel();
			DesignerFrame designerFrame = null;
			// A NullPointerException while showing the frame or focusing the tree is swallowed,
			// and the finally block hides and disposes the splash on every path.
			try {
			    designerFrame = DesignerFrameListener.getFrame();
			    designerFrame.show();
			    designerFrameListener.getTree().grabFocus();
			} catch (NullPointerException e) {			    
			} finally {
				splash.setVisible(false);
				splash.dispose();
			}
	    }
	}
	public static void loadMessages()
    {
        Localizer.addResource("Designer", "com.torrovo.nxj.bpm.designer.DesignerErrors");
        Localizer.addResource("DesignerGUIMessages", "com.torrovo.nxj.bpm.designer.DesignerGUIMessages");
		Localizer.addLocale(Locale.getDefault());
		Localizer.switchCurrentLocale(Locale.getDefault());
    }
    public static void loadConfig()
    {        
        try
        {
            String designerHome = System.getProperty("designer.home");
            // A missing or blank designer.home property ends the process with exit status 0 after
            // the message is printed and logged, before any file is read.
            if(designerHome == null || designerHome.trim().length() <= 0)
            {
                System.out.println(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"designer.properties"}));
				System.out.println(DesignerMsg.getMessage("SetEnvironmentVariable_fmt", new Object[]{"designer.properties"}));
				logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"designer.properties"}));
                System.exit(0);
            }
            else
            {
                Utils.loadConfig();
            }
        }
        catch(FileNotFoundException e1)
        {
            // A missing file is caught separately from other I/O failures so it gets its own
            // message; both paths exit with status 0.
            System.out.println(DesignerMsg.getMessage("CouldNotLoadConfigFile_fmt", new Object[]{"designer.properties"}));
			logger.error(DesignerMsg.getMessage("CouldNotLoadConfigFile_fmt", new Object[]{"designer.properties"}), e1);
            System.exit(0);
        }
        catch(IOException e2)
        {
            System.out.println(DesignerMsg.getMessage("CouldNotLoadConfiguration_txt"));
			logger.fatal(DesignerMsg.getMessage("CouldNotLoadConfiguration_txt"), e2);
            e2.printStackTrace();
            System.exit(0);
        }
    }
    
    /**
     * Returns true only after startup has created the listener and the frame exists and is
     * visible.
     */
    public static boolean isMainFrameShowing() {
		if (designerFrameListener != null) {
			DesignerFrame frame = DesignerFrameListener.getFrame();
			if (frame != null && frame.isVisible()) {
				return true;
			}
		}
		return false;
    }

	public static void initLogging()
	{
		String designerHome = ProcessMediator.getDesignerHome();

        // Properties-based settings are read from conf/logging.properties under the designer home.
        // log4j.xml is then loaded relative to the working directory and watched for changes, so
        // its settings are applied after the properties file.
        PropertyConfigurator.configure(designerHome + File.separatorChar	+ "conf" + File.separatorChar + "logging.properties");
        DOMConfigurator.configureAndWatch("log4j.xml");
		logger  = LogFactory.getLog(Designer.class);
		if (logger.isDebugEnabled()) {
			logger.debug("Designer Initializing");
		}
		
	}
}
