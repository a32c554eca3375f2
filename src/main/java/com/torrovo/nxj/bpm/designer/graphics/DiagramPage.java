/*
 * Renders a process diagram onto printed pages, or writes every related diagram into a PostScript
 * file through PSGr. The print system calls the Printable print method once per page index. On its
 * first call it derives the page geometry, a fit scale and the page count from the imageable area
 * and the bounding box of the editor's figures, and stores them in fields that later calls reuse.
 * Each page gets a coloured title band drawn by TaskDrawHeader, which reads pageWidth and the
 * header constants from the enclosing instance. setDrawingPanelToPrint must be called before any
 * print call, since every print path reads drawingPanelToPrint.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * DiagramPage prints the process diagram image contained within
 * a bounding rectangle, either to a printer or to a PostScript file.
 */
public class DiagramPage implements Printable {

	protected DrawingPanel drawingPanelToPrint = null;
	/**
	 * Number of pages reported to the print system; it starts at 1 so that page 0 is accepted
	 * before the first call has computed the real count.
	 */
	private int maxPageIndex = 1;
	private boolean fitDiagramToPage = true;				// whether diagram fit in one page (true) if not, print to appropriate number of pages
	/**
	 * Cleared on the first print call, so the geometry computed then is reused for every later
	 * page index of this instance.
	 */
	private boolean isFirstPrintCall = true;				// is this the first call to print().
	private double scale;									// current scale of the my object
	/**
	 * Multiplies the diagram size before the page count is computed and is applied again as a
	 * graphics scale; 0.50 halves the diagram.
	 */
	private double userScale = 0.50;						// user's selected scale
	/**
	 * Number of page columns in multi-page mode, set on the first call and used to map a page
	 * index to a column and a row.
	 */
	private int nCol;
	private BufferedImage buffImg = null;
	private String diagramName = null;

	/**
	 * Imageable origin and size of the page; the Printable path later moves the origin down and
	 * shrinks the height to leave room for the header band.
	 */
	private double pageX;
	private double pageY;
	private double pageWidth;
	private double pageHeight;
	private double diagramX;
	private double diagramY;
	private double diagramWidth;
	private double diagramHeight;

	/**
	 * Header band height; 1.5 times this, 60 units, is reserved at the top of each page.
	 */
	private final int HEADER_HEIGHT = 40;
	private final Font headerFont = new Font("Dialog", Font.BOLD, 12);
	private final Color HEADER_COLOR = new Color(169,176,241);
	/**
	 * Identity transform, antialiased, no fractional metrics; used only to measure the header text
	 * so it can be centred.
	 */
	private final FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, false);
	/**
	 * Exists only during a file export and is set to null once the file is closed.
	 */
	private PSGr postScriptWriter;


	// ---------------------------------------------------------------
	// isFirstPrintCall & setFirstPrintCall
	// ---------------------------------------------------------------
	private boolean isFirstPrintCall() {
		return isFirstPrintCall;		}
	private void setFirstPrintCall(boolean first) {
		isFirstPrintCall = first;		}

	// ---------------------------------------------------------------
	// fitDiagramToPage  &  setFitDiagramToPage
	// ---------------------------------------------------------------
	private boolean fitDiagramToPage() {
		return fitDiagramToPage;		}
	public void setFitDiagramToPage(boolean fit) {
		fitDiagramToPage = fit;			}

	// ---------------------------------------------------------------
	// promptsFitToPage
	// ---------------------------------------------------------------
	private void promptsFitToPage() {
		Object[] options = {DesignerMsg.getMessage("printPage_options_fitToPage_txt"),
							DesignerMsg.getMessage("printPage_options_multiplePages_txt")};
		int choice = JOptionPane.showOptionDialog(null,
												  DesignerMsg.getMessage("DiagramExceedsPageSize_txt"),
												  DesignerMsg.getMessage("PrintingSelection_title"),
												  JOptionPane.YES_NO_OPTION,
												  JOptionPane.QUESTION_MESSAGE,
												  null,       //no custom icon
												  options,    //the titles of buttons
												  options[0]); //default button title
		// showOptionDialog returns the index of the chosen button, or -1 when the dialog is
		// closed, so only the second button switches to multi-page printing.
		if (choice == 1) {
			setFitDiagramToPage(false);
		} else {
			setFitDiagramToPage(true); }
	}

	// ================================================================
	// setDiagramName
	// ================================================================
	public void setDiagramName(String name) {
		diagramName = name; }

	// ===============================================================
	// print
	// ===============================================================
	/**
	 * Prints the given page of the diagram of the drawing panel to print.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// The print system keeps asking for the next index until it gets NO_SUCH_PAGE, so indexes
		// at or past the computed count end the job.
		if(pageIndex >= maxPageIndex) 
			return (Printable.NO_SUCH_PAGE);

		// The bounding box comes from DesignerGlobals.curEditor() and is then scaled by userScale;
		// for example, 1000x600 becomes 500x300. An empty editor yields 0x0, which returns
		// NO_SUCH_PAGE below.
		Rectangle drawingArea = getDrawingArea();
		drawingArea.setSize((int)(drawingArea.width * userScale),
							(int)(drawingArea.height * userScale));

		// If can't figure out anything to print, assume error and give up
		if (drawingArea == null ||
			drawingArea.width == 0 ||
			drawingArea.height == 0) {
			return (Printable.NO_SUCH_PAGE);
		}

		Editor editor = drawingPanelToPrint.getEditor();
		// The grid state is saved so it can be restored after rendering; the grid is hidden so its
		// lines do not print.
		boolean gridWasHidden = editor.getGridHidden();
		editor.setGridHidden(true);

		if(isFirstPrintCall()) {
			setFirstPrintCall(false);
			pageWidth = pageFormat.getImageableWidth();
			pageHeight = pageFormat.getImageableHeight();
			pageX = pageFormat.getImageableX();
			pageY = pageFormat.getImageableY();
			diagramWidth = drawingArea.width;
			diagramHeight = drawingArea.height;

			// Set room for the page header
			pageHeight -= (Math.abs(HEADER_HEIGHT) * 3 / 2);
			pageX = pageFormat.getImageableX();
			pageY = pageFormat.getImageableY();
			// Moves the drawing origin down by the 60 units removed from pageHeight, which leaves
			// the top band free for the header.
			pageY += (Math.abs(HEADER_HEIGHT) * 3 / 2);
			diagramX = drawingArea.x;
			diagramY = drawingArea.y;

			// Largest factor that fits the scaled diagram on the reduced page; for example, on a
			// 468x588 area a 500x300 diagram gives min(468/501, 588/301) = 0.934.
			scale = Math.min(pageWidth/(drawingArea.width + 1),
							 pageHeight/(drawingArea.height + 1));
			// When the diagram is larger than the page and fit-to-page is chosen, everything goes
			// on one page; otherwise the pages are tiled.
			if (scale < 1.0 && fitDiagramToPage()) {
				maxPageIndex = 1;
			} else {
				// Example: a 500x300 diagram on a 468x588 area gives ceil(500/468) = 2 columns and
				// ceil(300/588) = 1 row, so 2 pages.
				nCol = (int)Math.ceil(diagramWidth/pageWidth);
				nCol = Math.max(nCol,1);
				int nRow = (int)Math.ceil(diagramHeight/pageHeight);
				nRow = Math.max(nRow,1);
				maxPageIndex = nCol * nRow;
			}
		}

		// The print system hands Printable a Graphics2D, which the scale and clip calls below
		// need.
		Graphics2D g2d = (Graphics2D)graphics;
		// Diagram scaled to fit a single page
		if (fitDiagramToPage()) {
			// header
			String title = drawingPanelToPrint.getDrawingMediator().getProcessFromMap(drawingPanelToPrint).getLabel();
			// The header is drawn at the original imageable top, 60 units above the shifted pageY.
			new TaskDrawHeader(g2d, (int)pageX, (int)(pageY - Math.abs(HEADER_HEIGHT) * 3/2), pageIndex, title).doIt();

			// subsequent drawing transformations
			g2d.translate(pageX, pageY);
			// The editor draws in unscaled coordinates, so userScale is applied again on top of
			// the fit factor; for example, a 1000-wide diagram at 0.5 and 0.934 draws about 467
			// wide.
			if (scale < 1.0) {
				g2d.scale(scale * userScale, scale * userScale);
			} else {
				g2d.scale(userScale, userScale); }

		} else { 			// Print for multiple pages
			// Pages are numbered row by row; with nCol 2, index 3 is column 1, row 1.
			double iCol = (double)(pageIndex % nCol);
			double iRow = (double)(pageIndex / nCol);
			// The tile offsets are in page units; translating by pageX-x and pageY-y brings that
			// tile into the clipped page window.
			double x = iCol * pageWidth;
			double y = iRow * pageHeight;

			// header
			String title = drawingPanelToPrint.getDrawingMediator().getProcessFromMap(drawingPanelToPrint).getLabel();
			new TaskDrawHeader(g2d, (int)pageX, (int)(pageY - Math.abs(HEADER_HEIGHT) * 3/2), pageIndex, title).doIt();
			// Clip to the page bounds
			g2d.setClip((int)pageX, (int)pageY, (int)pageWidth, (int)pageHeight);
			// subsequent drawing transformations
			g2d.translate(pageX-x + 1.0, pageY-y + 1.0);
			// The scale comes after the translate, so the tile offsets above are not scaled.
			g2d.scale(userScale, userScale); }

		// Temporarily set the editor to 1-to-1 scale while printing
		double oldEditorScale = editor.getScale();
		// The editor renders at 1:1 so that only the transforms set above size the output; the old
		// scale is put back afterwards.
		editor.setScaleInt(1.0);
		editor.print(g2d);
		// Restores the grid visibility saved before printing.
		editor.setGridHidden(gridWasHidden);	
		editor.setScaleInt(oldEditorScale);
		return (Printable.PAGE_EXISTS);
	}

	// ===============================================================
	// print to a PostScript file, followed by the process tree page
	// ===============================================================
	public void print(String filename, PageFormat pageFormat, ProcessTreePage procTreePage) {

		// Writes one PostScript page for each drawing panel that
		// DrawingMediator.getAllDrawingPanels collects from drawingPanelToPrint, then a page with
		// the process tree.
		String msg = null;

		try {
			// A 1x1 image supplies a Graphics object, which is passed to the PSGr constructor
			// along with the file stream.
			BufferedImage bf = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = bf.getGraphics();

			java.io.FileOutputStream fos = new java.io.FileOutputStream(new File(filename));
			postScriptWriter = new PSGr(fos, graphics, (int)pageFormat.getImageableX(), (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
			pageWidth = pageFormat.getImageableWidth();
			pageHeight = pageFormat.getImageableHeight();

			Vector vDrawingPanels = new Vector();
			DrawingMediator.getAllDrawingPanels(drawingPanelToPrint, vDrawingPanels);

			DrawingPanel currentDP = null;
			for (int i=0; i < vDrawingPanels.size(); i++) {

				currentDP = (DrawingPanel)vDrawingPanels.get(i);

				String title = currentDP.getDrawingMediator().getProcessFromMap(currentDP).getLabel();
				// Each panel's header is drawn at the page origin with page index 0, so the band
				// starts at y = -4.
				new TaskDrawHeader(postScriptWriter, 0, 0, 0, title).doIt();

				Editor editor = currentDP.getEditor();
				editor.setGridHidden(true);
				Graphics editorGraphics = editor.getJComponent().getGraphics();
				Rectangle drawingArea = getDrawingArea(editor);
				drawingArea.setBounds(drawingArea.x, drawingArea.y,
									  (int)(drawingArea.getWidth() * userScale),
									  (int)(drawingArea.getHeight() * userScale));
			
				if (drawingArea != null) {
					pageX = 0;
					pageY = 0;
					diagramWidth = drawingArea.width;
					diagramHeight = drawingArea.height;
					diagramX = drawingArea.x;
					diagramY = drawingArea.y;
					// Example: a 1000x600 diagram at userScale 0.5 becomes 500x300; on 468x648
					// this gives min(468/501, 648/301) = 0.934, and multiplying by userScale gives
					// 0.467.
					scale = Math.min(pageWidth/(drawingArea.width + 1), pageHeight/(diagramHeight + 1.0));
					scale *= userScale;
					// Moves the origin down by 61 units, 1 plus the 60-unit header reserve, before
					// the diagram is drawn.
					postScriptWriter.translate((int)(pageX + 1), (int)(pageY + 1. + Math.abs(HEADER_HEIGHT) * 3/2));
					if (scale < 1.0 && fitDiagramToPage()) {
						postScriptWriter.scale(scale, scale); }
					if (!fitDiagramToPage() || scale >= 1.0) {
						postScriptWriter.scale(userScale, userScale); }

					// Temporarily set the editor to 1-to-1 scale while printing
					double oldEditorScale = editor.getScale();
					editor.setScaleInt(1.0);
					editor.print(postScriptWriter);
					editor.setGridHidden(true);
					editor.paint(editorGraphics);
					editor.setScaleInt(oldEditorScale);
				
					// Applies the reciprocal of the page scale and moves back up by the header
					// offset before the next panel's page starts.
					if(scale < 1.0) {
						postScriptWriter.scale(1/scale, 1/scale); 
					} else if(scale >= 1.0) {
						postScriptWriter.scale(1/userScale, 1/userScale); }
					postScriptWriter.translate((int)pageX+1, -(int)(pageY + 1. + Math.abs(HEADER_HEIGHT) * 3/2)); }

				// Each panel ends its own PostScript page.
				postScriptWriter.showpage();
			}

			// Process Tree
			postScriptWriter.showpage();
			// The process tree draws into the same PostScript stream using the same page format.
			procTreePage.drawContents(postScriptWriter, pageFormat);
			
			// Closing the stream completes the file, and clearing postScriptWriter keeps later
			// calls from writing to it.
			fos.close();
			postScriptWriter = null;
			bf = null;
			System.gc();
		} catch (IOException e) {
			// Failures to open or write the file are shown in a dialog naming the file, and the
			// method then returns normally.
			msg = DesignerMsg.getMessage("FileWriteUnknownError_fmt", new Object[] { filename });
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
										  msg,
										  DesignerMsg.getMessage("BPMDesigner_title"),
										  JOptionPane.ERROR_MESSAGE);
		} catch (java.lang.SecurityException e) {
			// A SecurityException while creating or writing the file is reported as a sharing
			// violation for that file name.
			msg = DesignerMsg.getMessage("SharingViolation_fmt", new Object[] { filename });
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
										  msg,
										  DesignerMsg.getMessage("BPMDesigner_title"),
										  JOptionPane.ERROR_MESSAGE); } }

	// ===============================================================
	// print to a PostScript file
	// ===============================================================
	public void print(String filename, PageFormat pageFormat) {

		// Performs the same per-panel export as the three-argument version, but adds no process
		// tree page and prints the editor at its current scale.
		String msg = null;

		try {
			BufferedImage bf = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = bf.getGraphics();

			java.io.FileOutputStream fos = new java.io.FileOutputStream(new File(filename));
			postScriptWriter = new PSGr(fos, graphics, (int)pageFormat.getImageableX(), (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
			pageWidth = pageFormat.getImageableWidth();
			pageHeight = pageFormat.getImageableHeight();

			Vector vDrawingPanels = new Vector();
			DrawingMediator.getAllDrawingPanels(drawingPanelToPrint, vDrawingPanels);

			DrawingPanel currentDP = null;
			for (int i=0; i < vDrawingPanels.size(); i++) {

				currentDP = (DrawingPanel)vDrawingPanels.get(i);

				String title = currentDP.getDrawingMediator().getProcessFromMap(currentDP).getLabel();
				new TaskDrawHeader(postScriptWriter, 0, 0, 0, title).doIt();

				Editor editor = ((DrawingPanel)vDrawingPanels.get(i)).getEditor();
				editor.setGridHidden(true);
				Graphics editorGraphics = editor.getJComponent().getGraphics();
				Rectangle drawingArea = getDrawingArea(editor);
				drawingArea.setBounds(drawingArea.x, drawingArea.y,
									  (int)(drawingArea.getWidth() * userScale),
									  (int)(drawingArea.getHeight() * userScale));
			
				if (drawingArea != null) {
					pageX = 0;
					pageY = 0;
					diagramWidth = drawingArea.width;
					diagramHeight = drawingArea.height;
					diagramX = drawingArea.x;
					diagramY = drawingArea.y;
					scale = Math.min(pageWidth/(drawingArea.width + 1), pageHeight/(diagramHeight + 1.0));
					scale *= userScale;
					postScriptWriter.translate((int)(pageX + 1), (int)(pageY + 1. + Math.abs(HEADER_HEIGHT) * 3/2));
					if (scale < 1.0 && fitDiagramToPage()) {
						postScriptWriter.scale(scale, scale); }
					if (!fitDiagramToPage() || scale >= 1.0) {
						postScriptWriter.scale(userScale, userScale); }

					editor.print(postScriptWriter);
					editor.setGridHidden(true);
					editor.paint(editorGraphics);
				}
				postScriptWriter.showpage(); }

			fos.close();
			postScriptWriter = null;
			bf = null;
			System.gc();

		} catch (IOException e) {
			msg = DesignerMsg.getMessage("FileWriteUnknownError_fmt", new Object[] { filename });
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
										  msg,
										  DesignerMsg.getMessage("BPMDesigner_title"),
										  JOptionPane.ERROR_MESSAGE);
		} catch (java.lang.SecurityException e) {
			msg = DesignerMsg.getMessage("SharingViolation_fmt", new Object[] { filename });
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
										  msg,
										  DesignerMsg.getMessage("BPMDesigner_title"),
										  JOptionPane.ERROR_MESSAGE); } }

	// ===============================================================
	// createPrinterFrame
	// ===============================================================
	private JFrame createPrinterFrame(MyPaper paper) {
		// Wraps a MyPaper in a 500x500 scroll pane inside a frame that is disposed on close; the
		// frame is returned without being shown.
		JFrame frame =
			new JFrame(DesignerMsg.getMessage("printPage_frame_paper_txt"));
		frame.setDefaultCloseOperation(
									   JFrame.DISPOSE_ON_CLOSE);
		JScrollPane sp = new JScrollPane(paper);
		sp.setPreferredSize(new Dimension(500,500));
		frame.getContentPane().add(sp);
		return frame; }

	// ===============================================================
	// class MyPaper
	// ===============================================================
	private class MyPaper extends JPanel {
		/**
		 * An 800x1600 preferred size is larger than the 500x500 viewport, so the scroll pane shows
		 * scroll bars.
		 */
		private void initComponent() {
			setPreferredSize(new Dimension(800,1600));
			setBackground(Color.lightGray); }

		@Override
		public void paint(Graphics g) {
			g.clearRect(0, 0, this.getSize().width, this.getSize().height);
			Graphics2D g2d = (Graphics2D)g;
			// Without a buffered image the whole panel is filled blue; otherwise the image is
			// drawn at its own size from the top-left corner.
			if (buffImg == null) {
				g2d.setColor(Color.blue);
				g2d.fillRect(0,0, this.getSize().width, this.getSize().height); }
			else {
				g2d.drawImage(buffImg,	// buffered image
						  0,			// destination upper left of the image
						  0,
						  buffImg.getWidth(),  // destination width and height
						  buffImg.getHeight(),
						  null); } }	}

	// ===============================================================
	// class TaskDrawHeader
	// ===============================================================
	private class TaskDrawHeader {
		private Graphics paper;
		private int x;
		private int y;
		private int pageIndex;
		private String strHeader = null;

		//*****************************************************************
		public TaskDrawHeader(Graphics paper, int x, int y, int pageIndex, String title) {
			this.paper = paper;
			this.x = x;
			// The band starts 4 units above the given y and is HEADER_HEIGHT-4 = 36 units tall.
			this.y = y - 4;
			this.pageIndex = pageIndex;
			strHeader = title; }

		//*****************************************************************
		public void doIt() {

			// Save current existing values
			Color oldColor = paper.getColor();
			paper.setColor(HEADER_COLOR);
			// The band width is the enclosing instance's pageWidth, so it depends on the last
			// geometry a print call stored.
			paper.fillRect(x, y, (int)pageWidth, Math.abs(HEADER_HEIGHT) - 4);
			Font oldFont = paper.getFont();
			paper.setColor(Color.black);
			paper.setFont(headerFont);

			Rectangle2D bounds = headerFont.getStringBounds(strHeader, frc);
			// Example: with pageWidth 468 and a text width of 100, startx = x + 234 - 50 = x +
			// 184.
			int startx = x + (int)((pageWidth/2) - (bounds.getWidth()/2));
			// The baseline sits half the text height below the band's vertical middle, 20 units
			// from y.
			int starty = y + (int)(Math.abs(HEADER_HEIGHT/2) + (bounds.getHeight()/2));
			paper.drawString(strHeader, startx, starty);

			// Reset everything
			paper.setFont(oldFont);
			// The colour is restored last, after the font, leaving the graphics state as the
			// caller left it.
			paper.setColor(oldColor); } }

	// =================================================================================
	// append  -- not implemented
	// =================================================================================
	public void append(File postScriptFile) {}

	// ===============================================================
	// getDrawingArea
	// ===============================================================
	/**
	 * Get the current rectangle that encloses the figures of the
	 * current editor's diagram.
	 */
	private Rectangle getDrawingArea() {
		return getDrawingArea(DesignerGlobals.curEditor()); }

	/**
	 * Get the rectangle that encloses the figures of the given editor's diagram.
	 */
	private Rectangle getDrawingArea(Editor editor) {
		// Returns the union of all figure bounds. printSelectedOnly is fixed false, so the
		// selection branch is never taken. The union starts from an empty Rectangle at (0,0), so
		// the result always includes the origin, and an editor with no figures yields 0x0.
		Rectangle drawingArea = null;
		SelectionManager sm = editor.getSelectionManager();
		Vector selectedFigs = sm.getFigs();
		Enumeration enumeration = null;
		boolean printSelectedOnly = false;
		
		if(printSelectedOnly && selectedFigs.size() > 0)
			enumeration = selectedFigs.elements();
		else {
			enumeration = editor.figs();
			drawingArea = new Rectangle(); }
		
		for (; enumeration.hasMoreElements() ; ) {
			Fig fig = (Fig) enumeration.nextElement();
			Rectangle rect = fig.getBounds();
			if (drawingArea == null)
				drawingArea = new Rectangle(rect);
			drawingArea.add(rect); }

		return drawingArea;	}

	// ================================================================
	// setDrawingPanelToPrint
	// ================================================================
	public void setDrawingPanelToPrint(DrawingPanel drawingPanel) {
		// Every print path reads this panel, so it must be set before printing.
		drawingPanelToPrint = drawingPanel; }

}			// END OF CLASS:  DiagramPage
