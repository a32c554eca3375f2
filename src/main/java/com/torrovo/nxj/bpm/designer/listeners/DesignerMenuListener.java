/*
 * Carries out the designer's menu commands on local files, drawing panels, the process tree, the
 * clip pad and a process server. actionPerformed maps each action-command string to a handler.
 * File handlers read and write process XML as UTF-8 and record each path in the file history.
 * Server handlers first make sure a login exists, then check processes in or out through the
 * server mediator. The static last-accessed folder is shared by every open and save dialog and
 * sets where each chooser starts. initOtherListeners must run before the login, check-in,
 * check-out and browse commands, because the dialog adapters those commands use are only created
 * there.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.BrowserControl;
import com.torrovo.nxj.bpm.designer.BugFixer;
import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerFileFilter;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.exceptions.LoginException;
import com.torrovo.nxj.bpm.designer.exceptions.ProcessCreateException;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ErrorDialog;
import com.torrovo.nxj.bpm.designer.graphics.PrintDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.workflowconverter.WorkflowConverter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.tigris.gef.base.CmdPrint;
import org.tigris.gef.base.CmdZoom;
import org.tigris.gef.presentation.Fig;

/**
 * <p>
 * Title: DesignerMenuListener
 * </p>
 * <p>
 * Description: Handles menu actions for the designer frame.
 * </p>
 */
public class DesignerMenuListener implements ActionListener
{
    /**
     * Defines the reference to a designer frame listener.
     */
    protected DesignerFrameListener designerFrameListener;
    
    /**
     * Defines the reference to a login dialog adapter.
     */
    private LoginDialogAdapter loginDialogAdapter;
    
    /**
     * Defines the reference to a checkout dialog adapter.
     */
    private CheckoutDialogAdapter checkoutDialogAdapter;
    
    /**
     * Defines the reference to a process browser dialog adapter.
     */
    private ProcessBrowserDialogAdapter processBrowserDialogAdapter;
    
    /**
     * Defines the reference to an about dialog adapter.
     */
    private AboutDialogAdapter aboutDialogAdapter;
    
    /**
     * Defines the reference to the "xml" file filter.
     */
    private DesignerFileFilter xmlOnly = new DesignerFileFilter();
    
    /**
     * Keep track of the last folder used within opening and saving
     */
 	private static String lastAccessedFolder = null;
    
	/**
     * Defines a gef Command returned for Page Setup by the Gef Print
     * Command. This value remains cached once created.
     */
    private CmdPrint printCommand = null;

    /**
     * Exit status returned when saving fails.
     */
    private static final int ERROR = 4;
    
    /**
     * Defines the text string for a file open history menu command.
     */
    public static String STR_FILE_OPEN_HISTORY = "file.open.history.";
    
    /**
     * Listener notified after a save or save as command.
     */
    private ActionListener saveListener = null;
    
    /**
     * Defines URL to the ActiveWorkflow documentation.
     */
    private final String HELP_URL = 
    	"http://docs.vendor.example/" +
    	"products/nxj/documentation/" +
    	"nxj12doc/ActiveWorkflow%20Online%20Help/site/index.html";

    /**
     * Initializes the DesignerMenuListener with the designer frame
     * listener.
     * @param designerFrameListener The DesignerFrameListener
     */
    public DesignerMenuListener(DesignerFrameListener designerFrameListener)
    {
        // Every handler below reaches the frame, the tree, the drawing panels, the file history
        // and the server mediator through this frame listener.
        this.designerFrameListener = designerFrameListener;
        // Seeds the static folder from the most recently used directory in the file history;
        // because the field is static, building any listener overwrites the value that every
        // instance sees.
        lastAccessedFolder = designerFrameListener.getFileHistoryManager().getMostRecentDirectory();
        // When the history holds no directory, choosers start in the designer home folder instead.
        lastAccessedFolder = (lastAccessedFolder == null) ? ProcessMediator.getDesignerHome() : lastAccessedFolder;
    }

    /**
     * @param e The ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        // The TreeListeners are enabled by default, so they need to know
        // when the menu is being displayed.
    	ProcessTree processTree = designerFrameListener.getTree();
        // Tree key listening is switched off while a menu command runs, so the tree's key handlers
        // stay quiet during the command; it is switched back on at the end of this method.
        if (processTree != null)
            processTree.setEnableKeyListening(false);
        
        // The command string alone selects the branch; a command that matches no branch only
        // toggles tree key listening off and on.
        String action = e.getActionCommand();
        
        if (action.equals("new"))
        {
            // Creates an empty drawing with no source file, so its first Save goes through Save
            // As.
            doMenuFileNew();
        }
        else if (action.equals("login"))
        {
            // Shows the login dialog; the adapter behind it exists only after initOtherListeners
            // has run.
            menuServerLogin();
        }
        else if (action.equals("logout"))
        {
            menuServerLogout();
        }
        else if (action.equals("save"))
        {
            // After Save and Save As, the single registered save listener receives the same event,
            // whatever status the save returned.
            doMenuFileSave();
            if (saveListener != null)
                saveListener.actionPerformed(e);
        }
        else if (action.equals("saveAs"))
        {
            doMenuFileSaveAs();
            if (saveListener != null)
                saveListener.actionPerformed(e);
        }
        else if (action.equals("open"))
        {
            // Several files may be chosen at once; each one is opened in its own tab.
            doMenuFileOpen();
        }
        else if (action.equals("close"))
        {
            doMenuFileClose();
        }
        else if (action.equals("closeAll"))
        {
            // Removes every open top-level drawing from the frame.
            doCloseAll();
        }
        else if (action.equals("export"))
        {
            // Writes the selected drawing's XML to a chosen path.
            doMenuFileExportToHtml();
        }
        //		File Print
        else if (action.equals("pagesetup"))
        {
            // Uses one cached CmdPrint for page setup.
            doMenuFilePageSetup();
        }
        else if (action.equals("print"))
        {
            // Prints through the designer's own print dialog.
            doMenuFilePrint();
        }
        else if (action.equals("zoomin") || action.equals("zoomout"))
        {
            // Zoom in/out are not handled by this listener.
        }
        else if (action.equals("zoomto"))
        {
            // zoomto applies a fixed factor, unlike zoom in and zoom out, which this listener
            // ignores.
            doMenuViewZoomTo();
        }
        // check in (with logging in if necessary)
        else if (action.equals("upload"))
        {
            // This check-in retries once after a login when the server reports that credentials
            // are needed.
            doMenuCheckInWithLogin();
        }
        // check in
        else if (action.equals("uploadAs"))
        {
            // Check In As hands the process label to the checkout adapter.
            doMenuCheckInAs();
        }
        // check out
        else if (action.equals("download"))
        {
            // Check-out opens the returned process XML as a new drawing.
            doMenuCheckOut();
        }
        else if (action.equals("browse"))
        {
            // Browsing server processes also requires a login first.
            doMenuBrowse();
        }
        //		Help
        else if (action.equals("contents"))
        {
            // Help opens in the system browser.
            doShowHelpContents();
        }
        else if (action.equals("tutorial"))
        {
            doShowTutorial();
        }
        else if (action.equals("about"))
        {
        	// A new about adapter is built for every About command and replaces the previous one
        	// in the field.
        	aboutDialogAdapter = new AboutDialogAdapter();
        	aboutDialogAdapter.showDialog();
        }
        //		File Exit
        else if (action.equals("exit"))
        {
            // Exiting is left entirely to the frame.
            doMenuFileExit();
        }

        //		Drawing Edit Menu
        else if (action.equals("edit.drawing.edit"))
        {
            // Edit runs a single command with no figure, against the current drawing panel as a
            // whole.
            new DesignerCmdGenEdit(
                null,
                DesignerCmdGenEdit.EDIT,
                DesignerFrameListener.getCurrentDrawingPanel(),
                null)
                .doIt();
        }
        else if (action.equals("edit.drawing.cut"))
        {
            // Cut issues one command per selected figure; with three figures selected, three
            // separate cut commands run in selection order.
            Iterator iter = DesignerFrameListener.getCurrentDrawingPanel()
                .getEditor()
                .getSelectionManager()
                .getFigs()
                .iterator();
            Fig fig = null;
            while (iter.hasNext())
            {
                fig = (Fig) iter.next();
                new DesignerCmdGenEdit(
                    fig,
                    DesignerCmdGenEdit.CUT,
                    DesignerFrameListener.getCurrentDrawingPanel(),
                    null)
                    .doIt();
            }
        }
        else if (action.equals("edit.drawing.copy"))
        {
            // Copy also runs one command per selected figure, in the order the selection manager
            // returns them.
            Iterator iter = DesignerFrameListener.getCurrentDrawingPanel()
                .getEditor()
                .getSelectionManager()
                .getFigs()
                .iterator();
            Fig fig = null;
            while (iter.hasNext())
            {
                fig = (Fig) iter.next();
                new DesignerCmdGenEdit(
                    fig,
                    DesignerCmdGenEdit.COPY,
                    DesignerFrameListener.getCurrentDrawingPanel(),
                    null)
                    .doIt();
            }
        }
        else if (action.equals("edit.drawing.paste"))
        {
            // Paste onto the first selected figure, if any.
            Vector selectedFigs = DesignerFrameListener.getCurrentDrawingPanel()
                .getEditor()
                .getSelectionManager()
                .getFigs();
            // With an empty selection the paste target is null; otherwise only element 0 is the
            // target, so with two figures selected the second is not used.
            if (selectedFigs.size() == 0)
            {
                new DesignerCmdGenEdit(
                    null,
                    DesignerCmdGenEdit.PASTE,
                    DesignerFrameListener.getCurrentDrawingPanel(),
                    null)
                    .doIt();
            }
            else
            {
                new DesignerCmdGenEdit(
                    (Fig) selectedFigs.elementAt(0),
                    DesignerCmdGenEdit.PASTE,
                    DesignerFrameListener.getCurrentDrawingPanel(),
                    null)
                    .doIt();
            }
        }
        else if (action.equals("edit.drawing.delete"))
        {
            // Delete runs one command per selected figure; an empty selection runs none.
            Iterator iter = DesignerFrameListener.getCurrentDrawingPanel()
                .getEditor()
                .getSelectionManager()
                .getFigs()
                .iterator();
            Fig fig = null;
            while (iter.hasNext())
            {
                fig = (Fig) iter.next();
                new DesignerCmdGenEdit(
                    fig,
                    DesignerCmdGenEdit.DELETE,
                    DesignerFrameListener.getCurrentDrawingPanel(),
                    null)
                    .doIt();
            }
        }
        else if (action.equals("edit.drawing.clipPad"))
        {
            Iterator iter = DesignerFrameListener.getCurrentDrawingPanel()
                .getEditor()
                .getSelectionManager()
                .getFigs()
                .iterator();
            Fig fig = null;
            // `if` rather than `while`: only the first selected figure goes to the clip pad, and
            // an empty selection does nothing.
            if (iter.hasNext())
            {
                fig = (Fig) iter.next();
                new DesignerCmdGenEdit(
                    fig,
                    DesignerCmdGenEdit.ADD_TO_CLIPPAD,
                    DesignerFrameListener.getCurrentDrawingPanel(),
                    null)
                    .doIt();
            }
        }
        //		Tree Edit Menu
        else if (action.equals("edit.tree.cut"))
        {
            ((TreePopupListener) designerFrameListener.getTreeAdapter().getPopupActionListener()).performCut();
        }
        else if (action.equals("edit.tree.copy"))
        {
            ((TreePopupListener) designerFrameListener.getTreeAdapter().getPopupActionListener()).performCopy();
        }
        else if (action.equals("edit.tree.paste"))
        {
            ((TreePopupListener) designerFrameListener.getTreeAdapter().getPopupActionListener()).performPaste();
        }
        else if (action.equals("edit.tree.delete"))
        {
            ((TreePopupListener) designerFrameListener.getTreeAdapter().getPopupActionListener()).performDelete();
        }
        else if (action.equals("edit.tree.clipPad"))
        {
            ((TreePopupListener) designerFrameListener.getTreeAdapter().getPopupActionListener())
                .performCopyToClipPad();
        }
        else if (action.equals("edit.tree.edit"))
        {
            ((TreePopupListener) designerFrameListener.getTreeAdapter().getPopupActionListener()).performEdit();
        }
        //		Clip Pad Edit Menu
        else if (action.equals("edit.clippad.edit")
            || action.equals("edit.clippad.cut")
            || action.equals("edit.clippad.copy")
            || action.equals("edit.clippad.paste")
            || action.equals("edit.clippad.delete"))
        {
            // All five clip pad edit commands go unchanged to the clip viewer's own listener,
            // which sees the original event and command string.
            DesignerFrameListener.getClipViewer().getActionListener().actionPerformed(e);
        }
        //		view history
        else if (action.startsWith(STR_FILE_OPEN_HISTORY))
        {
            // The history index is the text after the prefix: "file.open.history." is 18
            // characters, so "file.open.history.3" leaves "3" and selects history entry 3.
            int startIndex = STR_FILE_OPEN_HISTORY.length();
            String strIndex = action.substring(startIndex);

            // A suffix that is not an integer, such as "x", makes parseInt throw
            // NumberFormatException; the command is then dropped without any message.
            try
            {
                String filepath =
                    designerFrameListener.getFileHistoryManager().getFilePath(
                        Integer.parseInt(strIndex));
                // History entries go through the same open path as the Open dialog, so a file that
                // is already open just has its tab selected.
                doFileOpen(filepath);
            }
            catch (NumberFormatException nfe)
            {
                // Ignore malformed history entries
            }
        }
        //		Tree
        else if (action.equals("toggleProcessTree"))
        {
            // isShowing decides the toggle: the tree panel is shown when it is not on screen and
            // hidden when it is.
            Component component = DesignerFrame.getProcessTreePanel();
            if (!component.isShowing())
                DesignerFrameListener.getFrame().showProcessTree();
            else
                DesignerFrameListener.getFrame().hideProcessTree();
            // The View menu is refreshed after each toggle so its state follows the panel.
            DesignerFrameListener.getFrame().updateViewMenu();
        }
        //      Graphic Looks Panel
        else if (action.equals("toggleGraphicLooksPanel"))
        {
            Component component = (Component)DesignerFrame.getGraphicLooksComponent();
            // The new state is passed both to setGraphicLooksComponentVisibleNextTime and to
            // setGraphicLooksPanelVisible.
            boolean shouldShow = !component.isShowing();
            DesignerFrameListener.getFrame().setGraphicLooksComponentVisibleNextTime(shouldShow);
            DesignerFrameListener.getFrame().setGraphicLooksPanelVisible(shouldShow);
            DesignerFrameListener.getFrame().updateViewMenu();
        }
        //		Clip Explorer
        else if (action.equals("toggleClipExplorer"))
        {
            Component component = (Component)DesignerFrameListener.getClipViewer();
            // The clip viewer has no frame method for this; its visibility is flipped directly on
            // the component.
            component.setVisible(!component.isShowing());
            DesignerFrameListener.getFrame().updateViewMenu();
        }

        // Re-enables the tree that was disabled at the start, even when the command replaced it as
        // the current tree, for example by opening or closing a drawing.
        if (processTree != null)
            processTree.setEnableKeyListening(true); // the tree disabled above, also when the action changed drawings
        // The tree is fetched again because the command may have changed which tree is current,
        // and that tree is enabled as well; if both are the same object it is simply enabled
        // twice.
        processTree = designerFrameListener.getTree();
        if (processTree != null)
            processTree.setEnableKeyListening(true);
    }

    /**
     * readXML - Returns the complete contents of an XML file
     * read as UTF-8.
     * @return a java.lang.String with the file contents.
     */
    private String readXML(File xmlFile) throws FileNotFoundException, IOException
    {
        // A missing file raises FileNotFoundException here, which doFileOpen handles apart from
        // other read errors.
        FileInputStream in = new FileInputStream(xmlFile);
        // Decodes the bytes as UTF-8, the encoding every save path in this listener writes with.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));

        StringBuffer buf = new StringBuffer();

        // Reads in chunks of up to 8192 characters; a 20,000-character file takes at least three
        // reads, for example 8192, 8192 and 3616, before read returns -1.
        int bufSize = 8192;
        char c[] = new char[bufSize];
        int chars = reader.read(c, 0, bufSize);

        // -1 marks the end of the stream; each pass appends only the characters actually read, so
        // a partly filled buffer adds no leftover characters.
        while (chars != -1)
        {
            buf.append(c, 0, chars);
            chars = reader.read(c, 0, bufSize);
        }

        reader.close();

        // Returns the whole file as one string; an empty file gives an empty string.
        return buf.toString();
    }
    
    /**
     * Checks to see if the provided process is already open.
     * @param filepath Fully-qualified process path
     * @return If open, the parent drawing panel.  If not open, null.
     */
    private DrawingPanel isFileAlreadyOpen(String filepath)
    {
        // Only top-level drawing panels are scanned, one per opened process.
        Component[] drawingPanels = designerFrameListener.
        	getAllParentDrawingPanels();
        
        // Without any open panels, the file counts as not open.
        if (drawingPanels == null)
            return null;
        else
        {
            for (int i = 0; i < drawingPanels.length; i++)
            {
                DrawingPanel parentDP = (DrawingPanel) drawingPanels[i];
                // Panels with no source file, such as new unsaved drawings, never match; the
                // comparison ignores case, so "C:\Proc\A.xml" matches "c:\proc\a.xml".
                if (parentDP.sourceFile != null && 
                		filepath.compareToIgnoreCase(parentDP.sourceFile) == 0)
                    return parentDP;
            }
        }
        // No panel had a matching source file.
        return null;
    }
    
    /**
     * Opens the saved process described by the file path, and
     * creates a drawing panel upon success.
     * @param filepath Fully-qualified process path
     */
    private void doFileOpen(String filepath)
    {
        // Need to be able to highlight an existing, open drawing that is opened again
        DrawingPanel openedDP = isFileAlreadyOpen(filepath);
        // A file that is already open is not read again: its tab is selected and the method
        // returns, leaving the history and the last folder untouched.
        if (openedDP != null)
        {
            JTabbedPane tabbedPane = DesignerFrameListener.getFrame().getDesignerTabPanes();
            tabbedPane.setSelectedComponent(openedDP);
            return;
        }

        String msg;

        try
        {
            File fileToOpen = new File(filepath);
            String xml = readXML(fileToOpen);
            // The folder is remembered only after the read succeeds, so a missing file leaves the
            // previous folder in place.
            lastAccessedFolder = fileToOpen.getParentFile().getAbsolutePath();

            // When the XML needs conversion, the user must confirm before anything is changed or
            // opened.
            if (XMLDrawingManager.doesProcessRequireConversion(xml))
            {
                int result =
                    JOptionPane.showConfirmDialog(
                        designerFrameListener.getFrame(),
                        DesignerMsg.getMessage(
                                    "ConvertProcessConfirm",
                                    new Object[] { fileToOpen.getName()}),
                        DesignerMsg.getMessage("ConvertProcessTitle"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null);

                // Any answer other than Yes, including closing the dialog, abandons the open;
                // OK_OPTION and YES_OPTION share the value 0.
                if (result != JOptionPane.OK_OPTION)
                    return;

                // Conversion works on the file path, not on the string already read.
                WorkflowConverter.convertProcess(fileToOpen.getPath());
                // The file is read again so the drawing is built from what is on disk after
                // convertProcess, not from the string read before it.
                xml = readXML(fileToOpen);
            }

            // The following lines treat the current drawing panel as the one created here, so
            // nothing may change the current panel between these calls.
            designerFrameListener.createNewDrawingPanel(xml, false);

            // The recorded source file lets Save write back to this path and lets
            // isFileAlreadyOpen recognise a second open of it.
            designerFrameListener.
            	getCurrentDrawingPanel().setSourceFile(fileToOpen.getPath());
            
            // Stores the absolute path in the history, then rebuilds the history menu so the new
            // entry appears in it.
            designerFrameListener.
            	getFileHistoryManager().addToHistory(fileToOpen.getAbsolutePath());
            
            DesignerFrameListener.getFrame().refreshFileHistoryMenu(
                designerFrameListener.getFileHistoryManager());
            // BugFixer.doFix receives the tree of the newly opened drawing as the last step of a
            // successful open.
            BugFixer.doFix(designerFrameListener.getTree());
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is caught before IOException, its superclass: a missing file
            // only gets a warning dialog and is not logged.
            msg =
                DesignerMsg.getMessage(
                            "FileOpenError_fmt",
                            new Object[] { filepath });

            JOptionPane.showMessageDialog(
                designerFrameListener.getFrame(),
                msg,
                DesignerMsg.getMessage("BPMDesigner_title"),
                JOptionPane.WARNING_MESSAGE);
        }
        catch (IOException e)
        {
            // Other read failures show an error dialog with the exception text and are also
            // logged.
            msg =
                DesignerMsg.getMessage(
                            "FileReadError_fmt",
                            new Object[] { filepath });

            ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
            errorDialog.setMessage(msg);
            errorDialog.setDetails(e.toString());
            errorDialog.show();
            Designer.logger.error(msg, e);
        }
        catch (Exception e)
        {
            // Any other failure, such as one during conversion or while building the drawing, is
            // reported and logged the same way under a generic message.
            msg =  DesignerMsg.getMessage("UnknownError_txt", 
            		new Object[] { filepath });

            ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
            errorDialog.setMessage(msg);
            errorDialog.setDetails(e.toString());
            errorDialog.show();
            Designer.logger.error(msg, e);
        }
    }
       
    /**
     * Exits the designer.
     */
    private void doMenuFileExit()
    {
        // All shutdown steps are left to the frame.
        DesignerFrameListener.getFrame().exitDesigner();
    }
       
    /**
     * Creates a new, empty drawing.
     */
    private void doMenuFileNew()
    {
        // The no-argument form builds an empty drawing without XML.
        designerFrameListener.createNewDrawingPanel();
    }

    /**
     * Saves the current drawing.
     */
    public int menuSaveFile()
    {
        // Lets code outside the menu trigger Save; it returns doMenuFileSave's status unchanged.
        return doMenuFileSave();
    }

    /**
     * Saves the current drawing to its source file, or falls back to
     * save as when there is no existing source file.
     * @return Exit status
     */
    private int doMenuFileSave()
    {
        // Save works on the root panel of the selected tab, so saving from a nested drawing writes
        // the whole process to the root's file.
        DrawingPanel drawingPanel = designerFrameListener.getSelectedTabDrawingPanel();
        if (drawingPanel != null)
            drawingPanel = drawingPanel.getRootDrawingPanel();

        String sourceFile = (drawingPanel != null) ? drawingPanel.getSourceFile() : null;
        // With no source file recorded, fileToSave stays null, which sends the save through Save
        // As below.
        File fileToSave = (sourceFile != null) ? new File(sourceFile) : null;

        // The status starts as ERROR (4), a value that none of the JFileChooser or JOptionPane
        // codes Save As can return uses.
        int result = ERROR;

        // If we do not have a drawing panel, or
        // if there was no previously saved file, or
        // if the file returned is a directory, then,
        // just call saveas.
        if (drawingPanel != null
            && fileToSave != null
            && fileToSave.exists()
            && fileToSave.isFile())
        {
            String msg;

            try
            {
                // Opening a FileOutputStream replaces the file's contents; the XML is written in
                // one call, and closing the writer flushes the UTF-8 bytes.
                FileOutputStream out = new FileOutputStream(fileToSave);
                OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8");
                writer.write(
                	drawingPanel.getDrawingMediator().getXML(false));
                writer.close();
                // The path is stored again in the form File.getPath returns.
                drawingPanel.setSourceFile(fileToSave.getPath());
                // Clearing the should-save flag marks the drawing as unmodified once the write has
                // succeeded.
                drawingPanel.setShouldSave(false);
                // The title shows the application name followed by the saved path.
                DesignerFrameListener.getFrame().setTitle(DesignerFrame.APP_NAME + " - " + drawingPanel.getSourceFile());
                lastAccessedFolder = fileToSave.getAbsolutePath();
                // Each save moves the file to the front of the history, and the menu is then
                // rebuilt.
                designerFrameListener.getFileHistoryManager().addToHistory(fileToSave.getAbsolutePath());
                DesignerFrameListener.getFrame().refreshFileHistoryMenu(
                                        designerFrameListener.getFileHistoryManager());
            }
            catch (IOException e)
            {
                // On a write failure the user sees a message naming the file, the error is logged,
                // and ERROR is returned before the title and history are touched.
                msg = DesignerMsg.getMessage("FileWriteError_fmt", 
                		new Object[] {fileToSave.getName()}); 				
                JOptionPane.showMessageDialog(DesignerGlobals
						.getDesignerFrame(), msg, DesignerMsg
						.getMessage("Designer_title"),
						JOptionPane.ERROR_MESSAGE);

                Designer.logger.error(msg, e);
                return ERROR;
            }
            catch (Exception e)
            {
                // Other failures show the same message, but the log entry uses the generic
                // unknown-error text.
                msg = DesignerMsg.getMessage("FileWriteError_fmt", 
                		new Object[] {fileToSave.getName()}); 				
                JOptionPane.showMessageDialog(DesignerGlobals
						.getDesignerFrame(), msg, DesignerMsg
						.getMessage("Designer_title"),
						JOptionPane.ERROR_MESSAGE);

                Designer.logger.error(DesignerMsg.getMessage("UnknownError_txt"), e);
                return ERROR;
            }
        }
        else
        {
            // If any condition fails, the save goes through Save As and that status is returned:
            // no panel, no source file, a path that no longer exists, or a directory.
            result = doMenuFileSaveAs();
        }
        return result;
    }
    
    /**
     * Opens the save as file dialog.
     * @return Exit status
     */
    private int doMenuFileSaveAs()
    {
        // Like Save, Save As works on the root panel of the selected tab.
        DrawingPanel drawingPanel = designerFrameListener.getSelectedTabDrawingPanel();
        if (drawingPanel != null)
            drawingPanel = drawingPanel.getRootDrawingPanel();

        // Without a drawing panel no dialog appears and ERROR is returned.
        int result = ERROR;
        if (drawingPanel != null)
        {
            File fileToSave = null;
            String msg;
            try
            {
                // The suggested name is the process label plus ".xml": a process labelled "Order"
                // suggests "Order.xml" in the last accessed folder.
                String suggested = drawingPanel.getProcessMediator().getProcess().getLabel() + ".xml";
                JFileChooser fc = new JFileChooser(lastAccessedFolder);
                fc.setFileFilter(xmlOnly);
				fc.setSelectedFile(new File(suggested));
                String title = DesignerMsg.getMessage("dialog_file_saveAs_title");
                fc.setDialogTitle(title);
                // Moving to the parent and back leaves the chooser in the directory it started in.
                File tempDir = fc.getCurrentDirectory();
                fc.changeToParentDirectory();
                fc.setCurrentDirectory(tempDir);

                int returnValue;
                int fileOverwriteReply = -1;
                // Answering "No" to the overwrite prompt lets the user pick another file.
                do{
                    returnValue = fc.showSaveDialog(DesignerFrameListener.getFrame());

                    // Cancel returns JFileChooser.CANCEL_OPTION (1) at once, and nothing is
                    // written.
                    if (returnValue == JFileChooser.CANCEL_OPTION)
                        return JFileChooser.CANCEL_OPTION;
                    if (returnValue == JFileChooser.APPROVE_OPTION)
                    {
                        fileToSave = fc.getSelectedFile();
                        // The name always ends in ".xml": "proc" becomes "proc.xml", "proc.txt"
                        // becomes "proc.txt.xml", and "proc.xml" is kept as chosen.
                        if (Utils.getFileExtension(fileToSave) != null)
                        {
                            if (!Utils
                            	.getFileExtension(fileToSave)
                            	.equals("xml"))
                                fileToSave = new File(fileToSave.getAbsolutePath() + ".xml");
                        }
                        else
                            fileToSave = new File(fileToSave.getAbsolutePath() + ".xml");
                        
                        // Only an existing file raises the overwrite prompt; a new file leaves the
                        // loop at once.
                        if (fileToSave.exists())
                        {
                            msg = DesignerMsg.getMessage("FileOverwrite_fmt", new Object[] { fileToSave.getName() });
                            fileOverwriteReply = JOptionPane.showConfirmDialog(DesignerGlobals
                                    .getDesignerFrame(), msg, DesignerMsg
                                    .getMessage("Designer_title"), JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.WARNING_MESSAGE);
                                      
                            // Cancel or closing the prompt returns that reply (2 or -1) without
                            // saving; Yes ends the loop and overwrites the file; No repeats the
                            // loop and shows the chooser again.
                            if(fileOverwriteReply == JOptionPane.CANCEL_OPTION || 
                                    fileOverwriteReply == JOptionPane.CLOSED_OPTION || 
                                    fileOverwriteReply == JFileChooser.ERROR_OPTION)
                                return fileOverwriteReply;
                        }
                        else
                            break;
                    }
                }while(fileOverwriteReply == JOptionPane.NO_OPTION);
            
                // Opening the stream replaces an existing file's contents, which the user has just
                // confirmed.
                FileOutputStream out = new FileOutputStream(fileToSave);
                OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8");
                // The source file is set before the drawing mediator generates the XML.
                drawingPanel.setSourceFile(fileToSave.getPath());
                String value = drawingPanel.getDrawingMediator().getXML(false);
                // Null or blank XML clears the source file again, so a later Save of this drawing
                // goes through Save As.
                if (value == null || value.trim().length() == 0)
                    drawingPanel.setSourceFile(null);
                writer.write(value);
                writer.close();
                // After the write, the drawing is marked unmodified; the title, last folder and
                // history are updated as in Save.
                drawingPanel.setShouldSave(false);
                DesignerFrameListener.getFrame().setTitle(DesignerFrame.APP_NAME + " - " + drawingPanel.getSourceFile());
                lastAccessedFolder = fileToSave.getAbsolutePath();
                designerFrameListener.getFileHistoryManager().addToHistory(fileToSave.getAbsolutePath());
                DesignerFrameListener.getFrame().refreshFileHistoryMenu(
                    designerFrameListener.getFileHistoryManager());
                
                fc = null;
                // Success returns JFileChooser.APPROVE_OPTION (0).
                result = JFileChooser.APPROVE_OPTION;
            }
            catch (IOException e)
            {
                // A write failure shows an error dialog with the exception text, is logged, and
                // returns ERROR.
                msg = DesignerMsg.getMessage("FileWriteError_fmt", 
                		new Object[] { fileToSave.getName() });
                
                ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
                errorDialog.setMessage(msg);
                errorDialog.setDetails(e.toString());
                errorDialog.show();
                Designer.logger.error(msg, e);
                return ERROR;
            }
            catch (Exception e)
            {
                // Other failures show both a message box and an error dialog before ERROR is
                // returned.
                msg = DesignerMsg.getMessage("FileWriteUnknownError_fmt", 
                		new Object[] { fileToSave.getName() });
                JOptionPane.showMessageDialog(DesignerGlobals
						.getDesignerFrame(), msg, DesignerMsg
						.getMessage("Designer_title"),
						JOptionPane.ERROR_MESSAGE);

                ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
                errorDialog.setMessage(msg);
                errorDialog.setDetails(e.toString());
                errorDialog.show();
                Designer.logger.error(msg, e);
                return ERROR;
            }
        }
        
        return result;
    }
    
    /**
     * Opens the file open dialog.
     */
    private void doMenuFileOpen()
    {
        // The open dialog starts in the last accessed folder and accepts several files.
        JFileChooser fc = new JFileChooser(lastAccessedFolder);
        fc.setMultiSelectionEnabled(true);
        fc.setFileFilter(xmlOnly);
        String title = DesignerMsg.getMessage("dialog_file_open_title");
        fc.setDialogTitle(title);
        int returnValue = fc.showOpenDialog(DesignerFrameListener.getFrame());
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            File files[] = fc.getSelectedFiles();
            // Each file is opened in turn through doFileOpen, which updates the folder for each
            // one, so the last folder ends up as that of the last file read successfully.
            for (int i = 0; i < files.length; i++)
            {
                String strPath = files[i].getAbsolutePath();
                doFileOpen(strPath);
            }
        }
        fc = null;
    }
    
    /**
     * Handles file close command.
     */
    private void doMenuFileClose()
    {
        // Closing is left to the frame listener; afterwards the title no longer names a file.
        designerFrameListener.closeDrawing();
        DesignerFrameListener.getFrame().setTitle(DesignerFrame.APP_NAME);
    }

    /**
     * Export the current process from the menu.
     */
    private void doMenuFileExportToHtml()
    {
        // Export uses the selected tab's panel as it is, not its root panel as Save does.
        DrawingPanel drawingPanel = designerFrameListener.getSelectedTabDrawingPanel();
        JFileChooser jfc = new JFileChooser();
        try
        {            
            // The chooser accepts only directories, so the chosen path is a folder name, to which
            // ".xml" is then added.
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            jfc.setDialogTitle(DesignerMsg.getMessage("ExportToHtml_title"));
            jfc.setAcceptAllFileFilterUsed(true);
            
            int returnValue = jfc.showSaveDialog(null);
            
            if (returnValue == JFileChooser.APPROVE_OPTION)
            {
                File fileToSave = jfc.getSelectedFile();
                // The extension rule matches Save As: a chosen "out" is written as "out.xml".
                if (Utils.getFileExtension(fileToSave) != null)
                {
                    if (!Utils
                    	.getFileExtension(fileToSave)
                    	.equals("xml"))
                      fileToSave = new File(fileToSave.getAbsolutePath() + ".xml");
                }
                else
                    fileToSave = new File(fileToSave.getAbsolutePath() + ".xml");
                
                // The drawing XML is written in UTF-8 with no overwrite prompt, and the title,
                // history and last folder stay unchanged.
                FileOutputStream out = new FileOutputStream(fileToSave);
                OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8");
                writer.write(
                	drawingPanel.getDrawingMediator().getXML(false));
                writer.close();
            }
        }
        catch (IOException e)
        {
            ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
            errorDialog.setMessage(DesignerMsg.getMessage("SaveProcessError_txt"));
            // Unlike the save paths, the details here show the full stack trace printed into a
            // string.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            errorDialog.setDetails(sw.toString());
            errorDialog.show();
            Designer.logger.error(DesignerMsg.getMessage("ExportProcessError_txt"), e);
            return;
        }
        catch (Exception e)
        {
            // Other failures are handled the same way, with the unknown-error texts.
            ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
            errorDialog.setMessage(DesignerMsg.getMessage("SaveProcessUnknownError_txt"));
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            errorDialog.setDetails(sw.toString());
            errorDialog.show();
            Designer.logger.error(DesignerMsg.getMessage("UnknownError_txt"), e);
            return;
        }
    }

    /**
     * Do the File Print from the menu.
     */
    private void doMenuFilePrint()
    {
        // The print dialog is modal and receives the frame listener's static current drawing
        // panel.
        PrintDialog pd = new PrintDialog(DesignerGlobals.getDesignerFrame(), 
                true, 
                DesignerFrameListener.currentDrawingPanel);
        pd.setVisible(true);
    }

    /**
     * Do the File Page Setup from the menu.
     */
    private void doMenuFilePageSetup()
    {
        // The CmdPrint is built on first use and kept, so every later Page Setup goes through the
        // same instance.
        if (printCommand == null)
            printCommand = new CmdPrint();

        printCommand.doPageSetup();
    }
       
    /**
     * Zooms the drawing pane with a fixed zoom factor.
     */
    private void doMenuViewZoomTo()
    {
        // Each zoomto command builds a new CmdZoom with the fixed factor 10.0 and runs it.
        CmdZoom cmdZoom = new CmdZoom(10.0);
        cmdZoom.doIt();
    }

    /**
     * menuServerLogin
     */
    public void menuServerLogin()
    {
        // initOtherListeners must have run first, since the login adapter is only assigned there.
        loginDialogAdapter.showDialog(true);
    }

    /**
     * menuServerLogout
     */
    public void menuServerLogout()
    {
        // Logout from the server.
        DesignerGlobals.getDesignerFrameListener().getServerMediator().logOut();
        
        // The success message appears in a dialog keyed "message.successfulLogout".
        String message = DesignerMsg.getMessage("message_successfulLogout_txt");
		DontShowAgainDialogAdapter adapter = 
			new DontShowAgainDialogAdapter("message.successfulLogout", message, false);
		adapter.showDialog();
        // After logging out, the frame is switched to offline work.
        DesignerGlobals.getDesignerFrame().setWorkOnline(false);
    }

    /**
     * Performs the Checkout operation.
     */
    private void doMenuCheckOut()
    {
        boolean useIds = false;

        // Ensure that we are logged in.
        if (!designerFrameListener.getServerMediator().isLoggedIn())
        {
            // When not logged in, the login dialog is shown first.
            menuServerLogin();
        }
        // If we are not logged in now, we must have cancelled 
        //    from the Server Login dialog.
        if (!designerFrameListener.getServerMediator().isLoggedIn())
            return;

        // The adapter returns the checked-out process XML, or null when nothing was checked out;
        // only non-null XML opens a drawing.
        String xml = checkoutDialogAdapter.checkout();
        if (xml != null)
        {
            // Unlike doFileOpen, no source file or history entry is recorded here for the
            // checked-out drawing.
            designerFrameListener.createNewDrawingPanel(xml, false);
        }
    }

    /**
     * Handles login, and will retry checkin after login.
     */
    private void doMenuCheckInWithLogin()
    {
    	boolean retry = false;
    	
    	// Perform uploading.
    	try
    	{
    		// The first attempt; a LoginException from it means the check-in should be retried
    		// after a login.
    		doMenuCheckIn();
    	}
    	catch (LoginException e)
    	{
    		retry = true;
    	}
    	
        // If login is required, obtain credentials, and try again.
        if (retry == true)
        {
        	// The second attempt runs once, after the login dialog; if it also throws
        	// LoginException, the adapter shows the error and no further retry follows.
        	try
        	{
        		// Obtain credentials by displaying the Login dialog.
        		loginDialogAdapter.showDialog(false);
        		
        		// Now, that we have found a username/password
        		// we should retry the operation.
        		doMenuCheckIn();
            }
            catch (LoginException e)
            {
            	loginDialogAdapter.showErrorDialog(e);
            }
        }   
    }

    /**
     * Performs the Checkin operation.
     */
    private void doMenuCheckIn() throws LoginException
    {
        // useIds stays false throughout this method, so the XML and the server calls identify the
        // process by label path rather than by id.
        boolean useIds = false;
        
        // Check-in uses the selected tab's panel directly, not its root panel.
        DrawingPanel drawingPanel = designerFrameListener.getSelectedTabDrawingPanel();

        if (drawingPanel != null)
        {
            // Ensure that we have the right to check in.
            if (!designerFrameListener.getServerMediator().isLoggedIn())
            {
                // If the user cancels the login, the check-in stops here without a message.
                menuServerLogin();
                if (!designerFrameListener.getServerMediator().isLoggedIn())
                    return;
            }
            
           // A drawing the mediator reports as new goes through Check In As instead.
           if (drawingPanel.getDrawingMediator().isNew())
            {
                doMenuCheckInAs();
                return;
            }

            // The process object is the user object of the mediator's process node.
            com.torrovo.nxj.bpm.engine.processMediation.Process process =
                (com.torrovo.nxj.bpm.engine.processMediation.Process) drawingPanel
                    .getProcessMediator()
                    .getProcessNode()
                    .getUserObject();
            String processLabel = process.getLabel();
            String processAppPkg = process.getAppPackage();
            String qualifiedLabel;
            // The qualified label is used only in messages: package "sales" and label "Order" give
            // "sales/Order"; with no package it is just "Order".
            if (processAppPkg != null)
            	qualifiedLabel = processAppPkg + '/' + processLabel;
            else
            	qualifiedLabel = processLabel;

            ServerMediator serverMediator =
                designerFrameListener.getServerMediator();
            String username = serverMediator.getUsername();
            String value = process.getAttribute("createdBy");
            Date date = new java.util.Date();
            // Date format and time zone come from configuration, with defaults; with the defaults,
            // a check-in at 14:05:09 GMT ends in "T14:05:09Z".
            String dateFormat =
                Utils.config.getProperty("dateFormat", "yyyy-MM-dd'T'HH:mm:ss'Z'");
            String timeZone = Utils.config.getProperty("timeZone", "GMT");
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            // The creator and creation date are filled in only when createdBy is missing; the
            // modifier and modification date are set on every check-in.
            if (value == null)
            {
                process.putAttribute("createdBy", username);
                process.putAttribute("dateCreated", sdf.format(date));
            }
            process.putAttribute("modifiedBy", username);
            process.putAttribute("dateModified", sdf.format(date));

            try
            {
                // The server's process list is scanned for a process with the same label and
                // application package.
                Collection processes = serverMediator.getProcesses();
                Iterator iter = processes.iterator();
                com.torrovo.nxj.bpm.engine.processMediation.Process item = null;
                while (iter.hasNext())
                {
                    item = (com.torrovo.nxj.bpm.engine.processMediation.Process) iter.next();
                    // Labels must match exactly, including case; == covers two null packages and
                    // equals covers equal package names; a match jumps to the duplicate handler
                    // below.
                    if (item.getLabel().compareTo(processLabel) == 0 &&
                    	(item.getAppPackage() == processAppPkg ||
                     	(processAppPkg != null && processAppPkg.equals(item.getAppPackage()))))
		    		{
                        throw new DuplicateProcessDefException();
	                }
                }

                // The XML is generated after the attributes above have been set on the process.
                String xml = drawingPanel.getDrawingMediator().getXML(useIds);
                designerFrameListener.getServerMediator().createProcess(xml, processAppPkg, useIds);
                String msg = DesignerMsg.getMessage("UploadSuccess_fmt",
                		new Object[] { qualifiedLabel }); 				
                JOptionPane.showMessageDialog(DesignerGlobals
      				.getDesignerFrame(), msg, DesignerMsg
      				.getMessage("Designer_title"),
      				JOptionPane.INFORMATION_MESSAGE);
            }
            // CreateProcess failed
            catch (ProcessCreateException e)
            {
                // A creation failure reported as ProcessCreateException only shows its message; it
                // is not logged.
                JOptionPane
                    .showMessageDialog(
                        designerFrameListener.getFrame(),
                        e.getMessage(),
                        DesignerFrame.APP_NAME,
                        JOptionPane.ERROR_MESSAGE);
            }
            // Process already exists 
            catch (DuplicateProcessDefException e)
            {
            	boolean performOverwritingUpload;
            	
            	// If uploading to application, just overwrite.
        		if (processAppPkg != null)
            	{
        			// In an application package, an existing process is replaced without asking.
        			performOverwritingUpload = true;
            	}
        		// If uploading to workspace, prompt for overwrite.
            	else
        		{
            		// In the workspace (no package) the user must confirm; No or closing the
            		// dialog leaves the server copy as it is and uploads nothing.
            		String msg = DesignerMsg.getMessage("ProcessReplace_fmt", new Object[] { process.getLabel() });
                    int option =
                        JOptionPane.showConfirmDialog(
                            designerFrameListener.getFrame(),
                            msg,
                            DesignerMsg.getMessage("CheckinWarning_title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (option == JOptionPane.YES_OPTION)
                    {
                    	performOverwritingUpload = true;
                    }
                    else
                    {
                    	performOverwritingUpload = false;
                    }
        		}
            	
                if (performOverwritingUpload)
                   
                    {
                        // Attempt to delete the old process
                        try
                        {
                            // The old XML is fetched before the delete so it can be put back if
                            // the new upload fails.
                            String oldXml = null;
                            if (useIds)
                            {
                                oldXml = designerFrameListener.getServerMediator().getProcess(process.getId());
                                designerFrameListener.getServerMediator().deleteObject(process.getId(), "process");
                            }
                            else
                            {
                                // The label path is built from the root-process type, the package
                                // and the label, once to fetch the process and once to delete it.
                                oldXml = designerFrameListener.getServerMediator().getProcess(new LabelPath(LabelPath.TYPE_ROOT_PROCESS, processAppPkg, process.getLabel()));
                                designerFrameListener.getServerMediator().deleteObject(
                                   new LabelPath(LabelPath.TYPE_ROOT_PROCESS, processAppPkg, process.getLabel()),
                                   "process");
                            }

                            // The XML to upload is taken again from the currently selected tab at
                            // this point.
                            String xml = designerFrameListener.getSelectedTabDrawingPanel().getDrawingMediator().getXML(useIds);
                            try
                            {
                                designerFrameListener.getServerMediator().createProcess(xml, processAppPkg, useIds);
                            }
                            catch (Exception createEx)
                            {
                                //Put the previously stored process back before reporting the error
                                if (oldXml != null)
                                    designerFrameListener.getServerMediator().createProcess(oldXml, processAppPkg, useIds);
                                // After the old process is restored, the creation error is
                                // rethrown to the handler below; when no old XML was fetched,
                                // nothing is restored.
                                throw createEx;
                            }
                            String msg = DesignerMsg.getMessage("UploadSuccess_fmt",
                            		new Object[] { qualifiedLabel }); 				
                            JOptionPane.showMessageDialog(DesignerGlobals
                  				.getDesignerFrame(), msg, DesignerMsg
                  				.getMessage("Designer_title"),
                  				JOptionPane.INFORMATION_MESSAGE);
                        }
                        catch (Exception e1)
                        {
                            e1.printStackTrace();
                            // Any failure in delete, create or restore ends in one error dialog
                            // with the internal check-in text, followed by a return.
                            handleError(e1, DesignerMsg.getMessage("CheckInInternalError_txt"));
                            return;
                        }
                    }
                
            }
            catch (Exception e)
            {
                // if user not logged in or the account does not have sufficient permissions
                if (e instanceof LoginException || e instanceof ConnectException)
                {
                    // Login and connection failures are logged at debug level only; the session is
                    // then closed, the frame goes offline, and Check In As runs, which checks the
                    // login state again before doing anything.
                    Designer.logger.debug(DesignerMsg.getMessage("Unauthorized_access_txt"), e);
                    designerFrameListener.serverMediator.logOut();
                    designerFrameListener.getFrame().setWorkOnline(false);
                    doMenuCheckInAs();
                }
                else // any other server side error
                {
                    // Any other server error shows a dialog with the exception message and is
                    // logged.
                    ErrorDialog errorDialog = new ErrorDialog(designerFrameListener.getFrame(), true);
                    errorDialog.setMessage(DesignerMsg.getMessage("UnableToCheckinError_txt"));
                    errorDialog.setDetails(e.getMessage());
                    errorDialog.show();
                    Designer.logger.error(DesignerMsg.getMessage("CheckInInternalError_txt"), e);
                    return;
                }
            }
        }
    }

    /**
     * Performs the Check In As operation.
     */
    private void doMenuCheckInAs()
    {
        DrawingPanel drawingPanel = designerFrameListener.getSelectedTabDrawingPanel();
        if (drawingPanel != null)
        {
            // Ensure that we have the right to check in.
            if (!designerFrameListener.getServerMediator().isLoggedIn())
            {
                // Same login guard as check-in: a cancelled login ends the command silently.
                menuServerLogin();
                if (!designerFrameListener.getServerMediator().isLoggedIn())
                    return;
            }

            // The label handed to the adapter is the string form of the process node.
            String label = drawingPanel.getProcessMediator().getProcessNode().toString();

            checkoutDialogAdapter.checkinAs(label);
        }
    }

    /**
     * Displays the ProcessBrowseDialog.
     */
    private void doMenuBrowse()
    {
        // Ensure that we are logged in.
        if (!designerFrameListener.getServerMediator().isLoggedIn())
        {
            // Browsing first needs a login, just as check-out does.
            menuServerLogin();
        }

        // If we are not logged in now, we must have cancelled from the
        //	 Server Login dialog.
        if (!designerFrameListener.getServerMediator().isLoggedIn())
            return;

        // Runs only when a login exists after the guard above.
        processBrowserDialogAdapter.showDialog();
    }

    /**
     * doShowHelpContents - displays the help in the default web browser
     */
    private void doShowHelpContents()
    {
        // The fixed help address is opened through BrowserControl.
        BrowserControl.displayURL(HELP_URL);
    }
     
    /**
     * doShowTutorial - displays the tutorial in the default web browser
     */
    private void doShowTutorial()
    {
        // The tutorial address is the designer home followed directly by the configured
        // "tutorialURL" value, with no separator added, so the configured value must supply any
        // separator needed.
        StringBuffer buf = new StringBuffer();
        buf.append(ProcessMediator.getDesignerHome());
        buf.append((String) Utils.config.get("tutorialURL"));

        BrowserControl.displayURL(buf.toString());
    }
    
    /**
     * Handles high-level errors.
     */
    private void handleError(Throwable t, String message)
    {
        // The dialog details show only the throwable's message, and only the message text, without
        // the throwable, goes to the log.
        ErrorDialog d = new ErrorDialog(designerFrameListener.getFrame(), true);
        d.setMessage(message);
        d.setDetails(t.getMessage());
        d.show();
        Designer.logger.error(message);
    }
    
    /**  
     * @return Returns the lastAccessedFolder.
     */
    public static String getLastAccessedFolder()
    {
        // Returns the shared folder that every chooser in this listener starts from.
        return lastAccessedFolder;
    }
    
    /**  
     * @param folderPath Sets the lastAccessedFolder if it is an existing directory.
     */
    public static void setLastAccessedFolder(String folderPath)
    {
        // Paths that do not exist or that name a file are ignored, and the previous folder is
        // kept.
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory())
            lastAccessedFolder = folderPath;
    }
    
    /**
     * Close all the drawings in Designer.
     */
    private void doCloseAll()
    {
        Component[] openDrawings = designerFrameListener.getAllParentDrawingPanels();

        DesignerFrame frame =
            DesignerFrameListener.getFrame();

        // Because the null check sits in the loop condition, a null array closes nothing; each
        // top-level panel is removed directly from the frame.
        for (int i = 0; openDrawings != null && i < openDrawings.length; i++)
            frame.removeDrawingPanel((DrawingPanel) openDrawings[i]);
    }
    
    /**
     *  Instantiates other listeners required by the MenuListener.
     */
    public void initOtherListeners()
    {
        // The login adapter is built first because the process browser adapter takes it; it is
        // also registered with the frame listener.
        loginDialogAdapter = new LoginDialogAdapter(designerFrameListener);
        designerFrameListener.setLoginDialogAdapter(loginDialogAdapter);
        
        // The checkout adapter serves both check-out and Check In As.
        checkoutDialogAdapter = new CheckoutDialogAdapter(designerFrameListener);
        
        processBrowserDialogAdapter = new ProcessBrowserDialogAdapter(
        		designerFrameListener, 
        		loginDialogAdapter);
    }
    
    /**
     * Adds save listener to be called when saving.
     */
    public void addSaveActionListener(ActionListener saveListener)
    {
        // Only one save listener is kept: a second call replaces the first, and passing null stops
        // notifications.
        this.saveListener = saveListener;
    }
}
