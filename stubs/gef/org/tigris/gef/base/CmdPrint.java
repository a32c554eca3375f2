// Stand-in for Tigris GEF (org.tigris.gef.base.CmdPrint), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Enumeration;

import org.tigris.gef.presentation.Fig;

/**
 * Prints the current editor's drawing on one page, shrunk to fit the
 * imageable area, through a PrinterJob; keeps the page format chosen in
 * the page-setup dialog.
 */
public class CmdPrint extends Cmd implements Printable {
	private transient PrinterJob _printerJob;
	private PageFormat _pageFormat;
	private transient Editor _printed;

	public CmdPrint() {
		super("Print");
	}

	private PrinterJob getPrinterJob() {
		if (_printerJob == null) _printerJob = PrinterJob.getPrinterJob();
		return _printerJob;
	}

	private PageFormat getPageFormat() {
		if (_pageFormat == null) _pageFormat = getPrinterJob().defaultPage();
		return _pageFormat;
	}

	/** Shows the page-setup dialog and keeps the chosen page format. */
	public void doPageSetup() {
		_pageFormat = getPrinterJob().pageDialog(getPageFormat());
	}

	public void doIt() {
		_printed = Globals.curEditor();
		if (_printed == null) return;
		PrinterJob job = getPrinterJob();
		job.setPrintable(this, getPageFormat());
		if (!job.printDialog()) return;
		try {
			job.print();
		} catch (PrinterException e) {
			Globals.showStatus("Printing failed: " + e.getMessage());
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex > 0) return NO_SUCH_PAGE;
		Rectangle area = null;
		for (Enumeration e = _printed.figs(); e.hasMoreElements();) {
			Rectangle b = ((Fig) e.nextElement()).getBounds();
			area = (area == null) ? b : area.union(b);
		}
		if (area == null) return PAGE_EXISTS;
		Graphics2D g2 = (Graphics2D) g;
		double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / area.width, pf.getImageableHeight() / area.height));
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.scale(scale, scale);
		g2.translate(-area.x, -area.y);
		boolean gridHidden = _printed.getGridHidden();
		_printed.setGridHidden(true);
		_printed.print(g2);
		_printed.setGridHidden(gridHidden);
		return PAGE_EXISTS;
	}
}
