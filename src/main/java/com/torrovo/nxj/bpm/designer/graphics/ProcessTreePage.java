package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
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

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.util.ResourceLoader;

public class ProcessTreePage implements Printable {

	private final int POINTS_PER_INCH = 72;
	private final int INDENT = 20;
	private final int LINE_HEIGHT = 20;
	private final int IMAGE = 20;
	private final int GAP = 5;

	private final Font plainFont = new Font("Dialog", Font.PLAIN, 10);
	private final Font boldFont = new Font("Dialog", Font.BOLD, 10);
	private final String STR_TAB = "    ";

	private final int HEADER_HEIGHT = 40;
	private final Font headerFont = new Font("Dialog", Font.BOLD, 12);
	private final Color HEADER_COLOR = new Color(169, 176, 241); // periwinkle blue
	private final FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, false);

	private ProcessTreeRenderer treeRenderer = null;
	private int lineCount = 0;
	private String diagramName = null;
	private String theTree = new String();
	private ProcessTree myProcessTree;
	private int pageCount;
	private DefaultMutableTreeNode rootNode;
	private Vector vPages;
	private PSGr postScriptWriter;

	private int maxPageIndex = 1; // 1 default meaning 1 page needed for printing
	private boolean fitDiagramToPage = true; // assume yes
	private boolean isFirstPrintCall = true;

	private double pageX;
	private double pageY;
	private double pageWidth;
	private double pageHeight;
	private double diagramX;
	private double diagramY;
	private double diagramWidth;
	private double diagramHeight;
	private double scale;
	private int nCol;

	public ProcessTreePage() {
	}

	public void setDiagramName(String name) {
		diagramName = name;
	}

	/*
	 * This is the first time print is being called.
	 */
	private boolean isFirstPrintCall() {
		return isFirstPrintCall;
	}

	/*
	 * Set the flag indicating this is the first call to print to allow
	 * initialization.
	 */
	private void setFirstPrintCall(boolean b) {
		isFirstPrintCall = b;
	}

	/*
	 * Indicates that the user wants to have the diagram fit to the page.
	 */
	private boolean fitDiagramToPage() {
		return fitDiagramToPage;
	}

	/*
	 * Sets the flag indicating that the diagram should be print to fit the page.
	 */
	public void setFitDiagramToPage(boolean b) {
		fitDiagramToPage = b;
	}

	/*
	 * Ask if the user wants to fit the diagram to the page or in pages. Display a dialog with two
	 * buttons to indicate the choices and set the fit flag.
	 */
	private void promptFitToPage() {
		// Would you like to fit to a page or print in multiple pages?
		// Fit to Page Multi-page
		Object[] options = { DesignerMsg.getMessage("printPage_options_fitToPage_txt"), // Fit To Page
				DesignerMsg.getMessage("printPage_options_multiplePages_txt") }; // Multi-page

		int n = JOptionPane.showOptionDialog(null, DesignerMsg.getMessage("ProcessTreeExeccedsPage_txt"),
				DesignerMsg.getMessage("PrintingSelection_title"), JOptionPane.YES_NO_OPTION, // options option
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		// Only the second button gives 1; closing the dialog gives -1 and so keeps fit-to-page.
		if (n == 1)
			setFitDiagramToPage(false);
		else
			// default
			setFitDiagramToPage(true); // 0
	}

	public int print(java.awt.Graphics graphics, PageFormat pageFormat, int pageIndex) {

		// maxPageIndex starts at 1 so page 0 is always attempted; it is recomputed on the first
		// call only.
		if (pageIndex >= maxPageIndex) {
			return Printable.NO_SUCH_PAGE;
		}

		myProcessTree = DesignerGlobals.getDesignerFrame().getTree();

		// Ensure that a Process Tree exists. Print nothing if it does not.
		if (myProcessTree == null)
			return NO_SUCH_PAGE;

		Graphics2D g2d = (Graphics2D) graphics;

		g2d.setPaint(Color.black);
		g2d.setFont(plainFont);

		DefaultMutableTreeNode node = myProcessTree.getRootNode();

		Rectangle treeArea = new Rectangle();

		lineCount = 1;
		getTreeArea(g2d, treeArea, node, 0, LINE_HEIGHT);
		int startY;

		// Page geometry, scale and page count are fixed on the first call and reused for every
		// later page index.
		if (isFirstPrintCall()) { // first time print is called

			setFirstPrintCall(false);

			pageWidth = pageFormat.getImageableWidth();

			// there are some areas that cannot print, need to adjust
			pageHeight = Math.floor(pageFormat.getImageableHeight() / (double) LINE_HEIGHT) * LINE_HEIGHT;
			// pageHeight was first rounded down to whole 20-point rows, then loses the 40-point
			// header and one spacer row (60 = 3 rows), so rows stay aligned; e.g. an imageable
			// height of 648 gives 640, then 580. pageY moves down by the same 60.
			pageHeight -= (HEADER_HEIGHT + LINE_HEIGHT);
			pageX = pageFormat.getImageableX();
			pageY = pageFormat.getImageableY();

			pageY += (HEADER_HEIGHT + LINE_HEIGHT);

			// Process diagram size
			diagramWidth = treeArea.width;
			diagramHeight = treeArea.height;
			diagramX = treeArea.x;
			diagramY = treeArea.y;

			// determine the scale to use for fit to page
			scale = Math.min(pageWidth / ((double) treeArea.width + 1d),
					pageHeight / ((double) treeArea.height + 1d));

			// scale down by a factor <= 1 to fit in 1 page
			if (scale < 1d && fitDiagramToPage()) {
				// scale has +1 in each divisor so an empty tree cannot divide by zero; e.g.
				// min(468 / 936, 580 / 401) = 0.5. Fit-to-page keeps a single page only when the
				// tree needs shrinking.
				maxPageIndex = 1;

				// Get the how many pages will be needed
			} else {
				// calculate how many page breaks is needed in each direction
				nCol = Math.max((int) Math.ceil(diagramWidth / pageWidth), 1);
				// Each count is at least 1; e.g. a 900 x 1200 tree on a 468 x 580 page gives 2
				// columns and 3 rows, so maxPageIndex is 6.
				int nRow = Math.max((int) Math.ceil(diagramHeight / pageHeight), 1);

				// total the number of pages needed for printing
				maxPageIndex = nCol * nRow;
			}
		} // end first time print is called

		pageFormat.getPaper();
		int startX = LINE_HEIGHT;
		startY = LINE_HEIGHT;
		lineCount = 1;
		/*
		 * Print to fit page is selected, print header and diagram.
		 */
		if (fitDiagramToPage()) {
			(new TaskDrawHeader(g2d, (int) pageX, (int) (pageY - (HEADER_HEIGHT + LINE_HEIGHT)), pageIndex))
					.doIt(pageIndex); // draw Header
			g2d.translate(pageX, pageY); // move starting point below the header

			// scale down by a factor <= 1 to fit in 1 page
			if (scale < 1d)
				g2d.scale(scale, scale);

			/*
			 * Multi-page print selected, adjust the printable page and clip view area for each print call.
			 */
		} else {

			// calculate the columns and rows to determine the top and left offset
			double iCol = pageIndex % nCol;
			// pageIndex / nCol is integer division before widening, so pages run row by row; with
			// nCol 2, page 3 is column 1, row 1.
			double iRow = pageIndex / nCol;

			// get the page offsets from the top left of the drawing
			double x = iCol * pageWidth;
			// The clip is set in page coordinates before the translate, so only this page's slice
			// shows; the translate then moves the slice starting at (x, y) to the imageable origin
			// below the header.
			double y = iRow * pageHeight;

			// printing each page - Adding diagram title in each page
			(new TaskDrawHeader(g2d, (int) pageX, (int) (pageY - (HEADER_HEIGHT + LINE_HEIGHT)), pageIndex))
					.doIt(pageIndex); // draw Header

			// set the clip to make sure only the current page is printed
			g2d.setClip((int) pageX, (int) pageY, (int) pageWidth, (int) pageHeight);

			// move the starting point, by adjusting the printable imageable x & y, to the
			// proper page to print
			g2d.translate(pageX - x + 1, pageY - y + 1);
		}

		treeRenderer = ProcessTree.getTreeCellRenderer();
		// startX - LINE_HEIGHT is 0, so the root's icon sits at the left edge of the translated
		// area.
		drawTree(g2d, node, startX - LINE_HEIGHT, startY);

		return Printable.PAGE_EXISTS;
	}

	private void drawTree(Graphics2D g2d, DefaultMutableTreeNode node, int x, int y) {

		// To print the rootnode name as Bold strings
		if (node == rootNode) {
			g2d.setFont(boldFont);
			g2d.drawString(getNodeLabel(node), x + INDENT + GAP, y - 3);
			g2d.setFont(plainFont);
		} else
			g2d.drawString(getNodeLabel(node), x + INDENT + GAP, y - 3);

		lineCount++;
		int oldY = y;
		int adjustY = 0;
		boolean isParent = false;

		if (node.getChildCount() > 0) {
			Enumeration children = node.children();
			DefaultMutableTreeNode child = null;
			DefaultMutableTreeNode lastChild = null;
			int bottomMargin = (int) (pageY + pageHeight);
			int lastChildY = y;

			while (children.hasMoreElements()) {
				child = (DefaultMutableTreeNode) children.nextElement();
				Object userObj = child.getUserObject();

				// Only if the child has child, or is an ACE ( which should not have childs by
				// definition ) draw it.
				if ((child.getChildCount() > 0) || (userObj instanceof ACE)) {

					y += LINE_HEIGHT;

					adjustY = lineCount;
					drawTree(g2d, child, x + INDENT, y);
					lastChildY = y;
					lastChild = child;
					isParent = true;

					Color oldColor = g2d.getColor();
					g2d.setColor(Color.gray);
					// Horizontal stub at the vertical middle of the child's 20-point icon row,
					// joining the child to this node's vertical line.
					g2d.drawLine(x + IMAGE / 2, y - IMAGE / 2, x + IMAGE, y - IMAGE / 2);
					g2d.setColor(oldColor);

					// adjustY holds lineCount from before the child was drawn. Any rows beyond the
					// child's own were taken by its descendants, so the next sibling moves below
					// them; e.g. a child with two drawn descendants raises lineCount by 3 and y by
					// 40.
					if ((adjustY + 1) < lineCount) {
						y += LINE_HEIGHT * (lineCount - adjustY - 1);
					}
				}
			} // end while
			// draw the connecting vertical line only if there are children
			if (lastChild != null) {
				Color oldColor = g2d.getColor();
				g2d.setColor(Color.gray);
				// The vertical line runs from just below this node's row to the stub of the last
				// drawn child.
				g2d.drawLine(x + IMAGE / 2, oldY + 3, x + IMAGE / 2, lastChildY - IMAGE / 2);
				g2d.setColor(oldColor);
			}
		}

		Image image = null;

		// getImageForTreeNode dereferences treeRenderer and each renderer icon, so a null there
		// raises NullPointerException; String nodes then fall back to the folder icon and all
		// others to the file icon.
		try {
			image = getImageForTreeNode(node);
		} catch (NullPointerException npe) {
			Object userObj = node.getUserObject();

			if (userObj instanceof String)
				image = ResourceLoader.lookupIconResource("folder").getImage();
			else
				// default icon
				image = ResourceLoader.lookupIconResource("file").getImage();
		}

		// The icon is drawn at the node's own row (oldY), not the y advanced by its children.
		g2d.drawImage(image, x, oldY - IMAGE, null);
	}

	private boolean firstime = true;

	private void drawTree(PSGr postScriptPaper, DefaultMutableTreeNode node, int x, int y) {

		// y wraps at pageHeight; a y of exactly 0 marks a page boundary and emits the finished
		// page.
		y = (int) (y % pageHeight);
		if (y == 0) {
			postScriptPaper.showpage();
			pageCount++;
		}

		postScriptPaper.drawString(getNodeLabel(node), x + INDENT + GAP, y - 3);

		lineCount++;
		int oldY = y;
		int adjustY = 0;
		boolean isParent = false;

		if (node.getChildCount() > 0) {
			Enumeration children = node.children();
			DefaultMutableTreeNode child = null;
			DefaultMutableTreeNode lastChild = null;
			int bottomMargin = (int) (pageY + pageHeight);
			int lastChildY = y;

			while (children.hasMoreElements()) {
				child = (DefaultMutableTreeNode) children.nextElement();
				Object userObj = child.getUserObject();

				// Only if the child has child, or is an ACE ( which should not have childs by
				// definition ) draw it.
				if ((child.getChildCount() > 0) || (userObj instanceof ACE)) {

					y += LINE_HEIGHT;

					adjustY = lineCount;
					drawTree(postScriptPaper, child, x + INDENT, y);
					lastChildY = y;
					lastChild = child;
					isParent = true;

					Color oldColor = postScriptPaper.getColor();
					postScriptPaper.setColor(Color.lightGray);
					postScriptPaper.drawLine(x + IMAGE / 2, y - IMAGE / 2, x + IMAGE, y - IMAGE / 2);
					postScriptPaper.setColor(oldColor);

					if ((adjustY + 1) < lineCount) {
						y += LINE_HEIGHT * (lineCount - adjustY - 1);
					}
				}
			} // end while
			// draw the connecting vertical line only if there are children
			if (lastChild != null) {
				Color oldColor = postScriptPaper.getColor();
				postScriptPaper.setColor(Color.lightGray);
				postScriptPaper.drawLine(x + IMAGE / 2, oldY + 3, x + IMAGE / 2, lastChildY - IMAGE / 2);
				postScriptPaper.setColor(oldColor);
			}
		}

		postScriptPaper.drawImage(getImageForTreeNode(node), x, oldY - IMAGE, null);
	}

	/*
	 * Collects the drawing tasks of the tree, page by page, into vPages so that a vertical line
	 * crossing a page break can be continued on the following pages.
	 */
	private void getAllTasks(PSGr paper, Vector vTasks, DefaultMutableTreeNode node, int x, int y, int pageIndex) {

		// oldPageIndex is -1 only for the root call, whose vertical line then goes to page 0.
		int oldPageIndex = pageIndex;
		y = (int) (y % pageHeight);

		// start a new page with a header
		if (y == 0) {
			vTasks = new Vector();
			vPages.add(vTasks);
			pageIndex++;
			((Vector) vPages.get(pageIndex)).add(new TaskShowPage(paper));
			((Vector) vPages.get(pageIndex)).add(new TaskDrawHeader(paper, 0, y, pageIndex));
			y += HEADER_HEIGHT + LINE_HEIGHT;
			// The header band plus spacer is 60 points, i.e. three 20-point rows, so lineCount
			// advances by 3 to keep the row arithmetic of the callers in step.
			lineCount += 3;
		}

		// To print the rootnode name as Bold strings
		if (node == rootNode) {
			((Vector) vPages.get(pageIndex))
					.add(new TaskDrawString(paper, getNodeLabel(node), x + INDENT + GAP, y - 3, true));
		} else {
			((Vector) vPages.get(pageIndex)).add(new TaskDrawString(paper, getNodeLabel(node), x + INDENT + GAP, y - 3));
			((Vector) vPages.get(pageIndex))
					.add(new TaskDrawLine(paper, x - IMAGE / 2, y - IMAGE / 2, x, y - IMAGE / 2));
		}

		lineCount++;
		int oldY = y;
		int adjustY = 0;
		boolean isParent = false;

		if (node.getChildCount() > 0) {
			Enumeration children = node.children();
			DefaultMutableTreeNode child = null;
			DefaultMutableTreeNode lastChild = null;
			int bottomMargin = (int) (pageY + pageHeight);
			int lastChildY = y;

			while (children.hasMoreElements()) {
				child = (DefaultMutableTreeNode) children.nextElement();
				Object userObj = child.getUserObject();

				// Only if the child has child, or is an ACE ( which should not have childs by
				// definition ) draw it.
				if ((child.getChildCount() > 0) || (userObj instanceof ACE)) {

					y += LINE_HEIGHT;

					adjustY = lineCount;
					// Children get the last page in vPages, not this node's page, so a child that
					// started a new page pulls its later siblings onto it.
					getAllTasks(paper, vTasks, child, x + INDENT, y, vPages.size() - 1);
					lastChildY = y;
					lastChild = child;
					isParent = true;

					if ((adjustY + 1) < lineCount) {
						y += LINE_HEIGHT * (lineCount - adjustY - 1);
					}
				}
			} // end while
			// draw the connecting vertical line only if there are children
			if (lastChild != null) {
				int index = (int) Math.floor(y / pageHeight);
				((Vector) vPages.get(oldPageIndex == -1 ? 0 : pageIndex))
						.add(new TaskDrawLine(paper, x + IMAGE / 2, oldY + 3, x + IMAGE / 2, lastChildY - IMAGE / 2));
			}
		}

		Image image = null;

		try {
			image = getImageForTreeNode(node);
		} catch (NullPointerException npe) {
			Object userObj = node.getUserObject();

			if (userObj instanceof String)
				image = ResourceLoader.lookupIconResource("folder").getImage();
			else
				// default icon
				image = ResourceLoader.lookupIconResource("file").getImage();
		}

		((Vector) vPages.get(pageIndex)).add(new TaskDrawImage(paper, image, x, oldY - IMAGE));
	}

	/**
	 * A deferred drawing operation. Tasks are collected per page in a Vector so that the page
	 * breaks are known before anything is drawn.
	 */
	private interface PSGrTask {
		void doIt(int pageIndex);
	}

	private class TaskDrawHeader implements PSGrTask {

		Graphics paper;
		int x;
		int y;
		int pageIndex;

		public TaskDrawHeader(Graphics paper, int x, int y, int pageIndex) {
			this.paper = paper;
			this.x = x;
			// Callers pass the row under the header band; the 4-point lift with the 36-point fill
			// leaves a gap above the tree.
			this.y = y - 4;
			this.pageIndex = pageIndex;
		}

		public void doIt(int pageIndex) {

			Color oldColor = paper.getColor();
			paper.setColor(HEADER_COLOR);
			paper.fillRect(x, y, (int) pageWidth, HEADER_HEIGHT - 4);

			// Sets the centered positioned title text
			final Font oldFont = paper.getFont();
			paper.setColor(Color.black);
			paper.setFont(headerFont);
			String procName = DesignerGlobals.getDesignerFrameListener().getTree().getRootProcess().getLabel();
			Rectangle2D bounds = headerFont.getStringBounds(procName, frc);
			// Title is centred on the page width; e.g. a 100-point wide label on a 468-point page
			// starts at x + 184.
			int startx = x + (int) (pageWidth / 2 - bounds.getWidth() / 2);
			int starty = y + (int) (LINE_HEIGHT + bounds.getHeight() / 2);
			paper.drawString(procName, startx, starty);
			paper.setFont(oldFont);
			paper.setColor(oldColor);

		}
	};

	
	private class TaskShowPage implements PSGrTask {

		PSGr paper;

		public TaskShowPage(PSGr paper) {
			this.paper = paper;
		}

		public void doIt(int pageIndex) {
			paper.showpage();
		}
	};

	private class TaskDrawImage implements PSGrTask {

		PSGr paper;
		Image image;
		int x;
		int y;

		public TaskDrawImage(PSGr paper, Image image, int x, int y) {
			this.paper = paper;
			this.image = image;
			this.x = x;
			this.y = y;
		}

		public void doIt(int pageIndex) {
			paper.drawImage(image, x, y, null);
		}
	};

	private class TaskDrawLine implements PSGrTask {

		PSGr paper;
		int x1;
		int y1;
		int x2;
		int y2;

		public TaskDrawLine(PSGr paper, int x1, int y1, int x2, int y2) {
			this.paper = paper;
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		public void doIt(int pageIndex) {
			Color oldColor = paper.getColor();
			paper.setColor(Color.gray);
			int pageHeightInt = (int) pageHeight;
			// Need to Draw a line that does not necessarily fit in 1 page on 2 pages
			if (x1 == x2) {
				if (y2 > pageHeightInt) {
					int top = y1;
					int bottom = y2;
					// Continuation segments go into later pages' task lists, so those pages must
					// already exist in vPages; each segment restarts at y 50. E.g. with
					// pageHeightInt 640 and y2 1000, this page's line is cut at 640 and the next
					// page gets a segment ending at 360.
					int i = pageIndex + 1;
					while (bottom > pageHeightInt) {
						((Vector) vPages.get(i)).add(new TaskDrawLine(paper, x1, LINE_HEIGHT + 30, x1,
								bottom - pageHeightInt));
						bottom -= pageHeightInt;
						i++;
					}
					y2 = pageHeightInt;

				}
			}
			paper.drawLine(x1, y1, x2, y2);
			paper.setColor(oldColor);
		}
	};

	private class TaskDrawString implements PSGrTask {

		PSGr paper;
		String str;
		int x;
		int y;
		boolean bold = false;

		public TaskDrawString(PSGr paper, String str, int x, int y) {
			this.paper = paper;
			this.str = str;
			this.x = x;
			this.y = y;
		}

		public TaskDrawString(PSGr paper, String str, int x, int y, boolean bold) {
			this(paper, str, x, y);
			this.bold = bold;
		}

		public void doIt(int pageIndex) {
			if (bold) {
				// Bold is a fresh font; plainFont is restored afterwards, not the font active
				// before.
				paper.setFont(new Font("Dialog", Font.BOLD, 10));
				paper.drawString(str, x, y);
				paper.setFont(plainFont);
			} else
				paper.drawString(str, x, y);
		}
	};

	private void drawTree() {
		for (int i = 0; i < vPages.size(); i++) {
			Vector tasks = (Vector) vPages.get(i);
			PSGrTask psgrTask = null;
			if (tasks != null) {
				// tasks.size() is read on every pass, so segments that TaskDrawLine appends to
				// later pages are still drawn. (i | j) == 0 only for page 0's first task, its
				// TaskShowPage, so no blank page comes before the first; drawContents emits the
				// last page with its own showpage.
				for (int j = 0; j < tasks.size(); j++) {
					// the very first task (show page of the first page) is skipped
					if ((i | j) == 0)
						continue;
					psgrTask = (PSGrTask) tasks.get(j);
					psgrTask.doIt(i);
				}
			}
		}
	}

	/**
	 * This is an auxiliary method used to print the tree in a text format. Initiate the recursive
	 * function with rootnode and 0.
	 */
	private String drawTree(DefaultMutableTreeNode node, int depth) {

		String tabs = new String();
		for (int i = 0; i < depth; i++)
			tabs += STR_TAB;

		String label = getNodeLabel(node);
		if (node.getChildCount() > 0) {
			Enumeration children = node.children();

			while (children.hasMoreElements()) {

				DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
				Object userObj = child.getUserObject();

				// Only if the child has child, or is an ACE ( which should not have childs by
				// definition ) draw it.
				if ((child.getChildCount() > 0) || (userObj instanceof ACE)) {
					label += "\n" + drawTree(child, depth + 1);
				}

			}

		}

		// Each line carries four spaces per depth level; children follow on their own lines, e.g.
		// depth 2 gives 8 spaces.
		return tabs + label;
	}

	private void getTreeArea(Graphics2D g2d, Rectangle treeArea, DefaultMutableTreeNode node, int x, int y) {
		// Uses the same child filter and row arithmetic as drawTree so the measured area matches
		// what is drawn. Each label is widened by 40 points on both sides.
		Rectangle textArea = plainFont.getStringBounds(getNodeLabel(node), g2d.getFontRenderContext()).getBounds();
		textArea.setLocation(x, y);
		textArea.grow(2 * INDENT, 0);
		treeArea.add(textArea);
		lineCount++;
		if (node.getChildCount() > 0) {
			Enumeration children = node.children();

			while (children.hasMoreElements()) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();

				Object userObj = child.getUserObject();

				// Only if the child has child, or is an ACE ( which should not have childs by
				// definition ) draw it.
				if ((child.getChildCount() > 0) || (userObj instanceof ACE)) {

					y += LINE_HEIGHT;

					int k = lineCount;
					getTreeArea(g2d, treeArea, child, x + INDENT, y);

					if ((k + 1) < lineCount) {
						y += LINE_HEIGHT * (lineCount - k - 1);
					}

				}
			}
		}
	}

	private void setProcessTree(ProcessTree pt) {
		myProcessTree = pt;
	}

	private String getNodeLabel(DefaultMutableTreeNode node) {

		// ACE labels are "name:role". Any user object not of the listed types must be a String, or
		// the cast throws ClassCastException.
		Object userObj = node.getUserObject();

		String label = null;

		if (userObj instanceof ACE)
			label = ((ACE) userObj).getName() + ":" + ((ACE) userObj).getRole();
		else if (userObj instanceof Operand)
			label = ((Operand) userObj).getLabel();
		else if (userObj instanceof Policy)
			label = ((Policy) userObj).getLabel();
		else if (userObj instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)
			label = ((com.torrovo.nxj.bpm.engine.processMediation.Process) userObj).getLabel();
		else if (userObj instanceof Status)
			label = ((Status) userObj).getLabel();
		else
			label = (String) node.getUserObject();

		return label;
	}

	/*
	 * Call print on this to print directly to a postScript file.
	 */
	public void print(String filename, PageFormat pageFormat) {

		// get the printable area
		pageWidth = pageFormat.getImageableWidth();
		// No header band is subtracted here; getAllTasks reserves header rows on each page itself.
		pageHeight = Math.floor(pageFormat.getImageableHeight() / (double) LINE_HEIGHT) * LINE_HEIGHT;
		pageX = pageFormat.getImageableX();
		pageY = pageFormat.getImageableY();

		try {
			BufferedImage bf = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = bf.getGraphics();
			FileOutputStream fos = new FileOutputStream(new File(filename));
			this.postScriptWriter = new PSGr(fos, graphics, (int) pageX, (int) pageFormat.getWidth(),
					(int) pageFormat.getHeight());
			drawContents(this.postScriptWriter, pageFormat);
			fos.close();
			this.postScriptWriter = null;
			bf = null;
			System.gc();
		} catch (IOException e) {
			// Problems encountered writing to file '{0}'. Unknown problem. Verify the
			// integrity of the file.
			JOptionPane.showMessageDialog(
					DesignerGlobals.getDesignerFrame(), DesignerMsg.getMessage("FileWriteUnknownError_fmt",
							new Object[] { filename }),
					DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.ERROR_MESSAGE);
		} catch (SecurityException se) {
			// The file cannot be written. Was it removed or in use by another application.
			// Cannot
			// write to {0}.
			JOptionPane.showMessageDialog(
					DesignerGlobals.getDesignerFrame(), DesignerMsg.getMessage("SharingViolation_fmt",
							new Object[] { filename }),
					DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.ERROR_MESSAGE);
		}
		return;
	}

	public PSGr getPSWriter() {
		return this.postScriptWriter;
	}

	public void drawContents(PSGr psWriter, PageFormat pageFormat) {
		// Page metrics are set again here so this method also works when called without
		// print(String, PageFormat).
		pageWidth = pageFormat.getImageableWidth();
		pageHeight = Math.floor(pageFormat.getImageableHeight() / (double) LINE_HEIGHT) * LINE_HEIGHT;
		pageX = pageFormat.getImageableX();
		pageY = pageFormat.getImageableY();

		if (psWriter == null)
			return;
		myProcessTree = DesignerGlobals.getProcessTree();
		if (myProcessTree == null)
			return;
		treeRenderer = ProcessTree.getTreeCellRenderer();

		pageCount = 0;

		rootNode = myProcessTree.getRootNode();

		vPages = new Vector();
		// Starting at y 0 with page index -1 makes the first node create page 0 with its header.
		getAllTasks(psWriter, null, rootNode, 0, 0, -1);
		drawTree();
		psWriter.showpage();
		vPages = null;
	}

	public Image getImageForTreeNode(DefaultMutableTreeNode treeNode) {
		Image image = null;

		// The empty-subprocess test must come before the general Process test, or activities would
		// get the process icon. Other user types return null.
		Object object = treeNode.getUserObject();

		// Process without subprocesses (activity)
		if (object instanceof com.torrovo.nxj.bpm.engine.processMediation.Process
				&& ((com.torrovo.nxj.bpm.engine.processMediation.Process) object).getSubprocesses().isEmpty())
			return treeRenderer.getActivityImg().getImage();
		// Process with subprocesses
		else if (object instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)
			return treeRenderer.getProcessImg().getImage();
		// Operand
		else if (object instanceof Operand)
			return treeRenderer.getOperandImg().getImage();
		// Policy
		else if (object instanceof Policy)
			return treeRenderer.getPolicyImg().getImage();
		// Status
		else if (object instanceof Status)
			return treeRenderer.getStatusImg().getImage();
		// ACE
		else if (object instanceof ACE)
			return treeRenderer.getACEImg().getImage();
		// Collapsed Folder ( Category )
		else if ((object instanceof String) && (treeNode.isLeaf()))
			return ProcessTreeRenderer.getCollapseFolderImg().getImage();
		// Expanded Folder ( Category )
		else if (object instanceof String)
			return ProcessTreeRenderer.getExpandedFolderImg().getImage();
		else
			return null;
	}
}
