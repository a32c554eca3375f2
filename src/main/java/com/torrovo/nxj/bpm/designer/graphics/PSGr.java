package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.AttributedCharacterIterator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * A <code>Graphics</code> that writes what is painted on it as PostScript to
 * a stream, used to print drawings and the process tree to a
 * <code>.ps</code> file. It is deliberately not a <code>Graphics2D</code>:
 * figures test <code>g instanceof PSGr</code> before casting.
 * <p>
 * Coordinates are Java ones (origin at the top left corner of the page, y
 * downwards); the page origin is moved in by the imageable x of the page
 * format on both axes. <code>translate</code> and <code>scale</code>
 * accumulate until {@link #showpage()}, which ends the page and resets them.
 * Every operation is written at once, so the caller only has to close the
 * stream after the last page. Text metrics come from the
 * <code>Graphics</code> given as metrics source.
 */
public class PSGr extends Graphics {

	private static final String PROLOG =
		"/ReEncode { findfont dup length dict begin\n"
		+ "  { 1 index /FID ne { def } { pop pop } ifelse } forall\n"
		+ "  /Encoding ISOLatin1Encoding def currentdict end definefont pop } bind def\n"
		+ "/Ellipse { /a2 exch def /a1 exch def /ry exch def /rx exch def /cy exch def /cx exch def\n"
		+ "  /m matrix currentmatrix def cx cy translate rx ry scale\n"
		+ "  0 0 1 a1 a2 a2 a1 lt { arcn } { arc } ifelse m setmatrix } bind def\n";

	/**
	 * What the PostScript interpreter currently has, shared by a PSGr and all
	 * the copies made with create().
	 */
	private static class Device {
		PrintStream out;
		Graphics metricsSource;
		int margin;
		int pageWidth;
		int pageHeight;
		int pageCount = 0;
		boolean pageOpen = false;
		/** clip in page coordinates, null = no clip */
		Rectangle2D clip = null;
		Color color = null;
		String font = null;
		double lineWidth = -1;
		Set definedFonts = new HashSet();
	}

	private Device device;

	/** translation and scale of user coordinates (applied as x' = tx + sx * x) */
	private double tx = 0;
	private double ty = 0;
	private double sx = 1;
	private double sy = 1;
	private Color color = Color.black;
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	/** clip in page coordinates, null = no clip */
	private Rectangle2D clip = null;

	/**
	 * @param out the stream the PostScript is written to
	 * @param metricsSource a Graphics used for font metrics
	 * @param imageableX the margin of the page (applied on the left and top)
	 * @param pageWidth the width of the page in points
	 * @param pageHeight the height of the page in points
	 */
	public PSGr(OutputStream out, Graphics metricsSource, int imageableX, int pageWidth, int pageHeight) {
		device = new Device();
		try {
			device.out = new PrintStream(out, true, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			device.out = new PrintStream(out, true);
		}
		device.metricsSource = metricsSource;
		device.margin = imageableX;
		device.pageWidth = pageWidth;
		device.pageHeight = pageHeight;
		if (metricsSource != null && metricsSource.getFont() != null) {
			font = metricsSource.getFont();
		}

		device.out.println("%!PS-Adobe-3.0");
		device.out.println("%%Creator: NXJ BPM Designer");
		device.out.println("%%BoundingBox: 0 0 " + pageWidth + " " + pageHeight);
		device.out.println("%%EndComments");
		device.out.print(PROLOG);
		device.out.println("%%EndProlog");
	}

	private PSGr(PSGr other) {
		device = other.device;
		tx = other.tx;
		ty = other.ty;
		sx = other.sx;
		sy = other.sy;
		color = other.color;
		font = other.font;
		clip = other.clip;
	}

	// ------------------------------------------------------------ pages

	/**
	 * Ends the current page (an empty page when nothing was drawn on it) and
	 * resets translation and scale.
	 */
	public void showpage() {
		openPage();
		device.out.println("grestore");
		device.out.println("showpage");
		device.pageOpen = false;
		tx = 0;
		ty = 0;
		sx = 1;
		sy = 1;
		clip = null;
	}

	private void openPage() {
		if (device.pageOpen) {
			return;
		}
		device.pageCount++;
		device.out.println("%%Page: " + device.pageCount + " " + device.pageCount);
		device.out.println("gsave");
		device.pageOpen = true;
		device.clip = null;
		device.color = null;
		device.font = null;
		device.lineWidth = -1;
	}

	/**
	 * Makes the interpreter's state (page, clip, colour) the one of this
	 * Graphics before something is painted.
	 */
	private void sync() {
		openPage();
		if (!sameClip(device.clip, clip)) {
			device.out.println("grestore gsave");
			device.color = null;
			device.font = null;
			device.lineWidth = -1;
			if (clip != null) {
				device.out.println("newpath " + rectPath(clip) + " clip newpath");
			}
			device.clip = clip;
		}
		if (!color.equals(device.color)) {
			device.out.println(num(color.getRed() / 255.0) + " " + num(color.getGreen() / 255.0) + " "
				+ num(color.getBlue() / 255.0) + " setrgbcolor");
			device.color = color;
		}
	}

	private void syncStroke() {
		sync();
		double width = Math.max(Math.abs(sx), Math.abs(sy));
		if (width != device.lineWidth) {
			device.out.println(num(width) + " setlinewidth");
			device.lineWidth = width;
		}
	}

	private static boolean sameClip(Rectangle2D a, Rectangle2D b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	// ------------------------------------------------------- coordinates

	/** x in page coordinates (PostScript points) */
	private double px(double x) {
		return device.margin + tx + sx * x;
	}

	/** y in page coordinates (PostScript points, y upwards) */
	private double py(double y) {
		return device.pageHeight - (device.margin + ty + sy * y);
	}

	/** user rectangle -> page rectangle (x, y of the top left corner, in Java orientation) */
	private Rectangle2D toPage(double x, double y, double w, double h) {
		double x1 = device.margin + tx + sx * x;
		double y1 = device.margin + ty + sy * y;
		double x2 = device.margin + tx + sx * (x + w);
		double y2 = device.margin + ty + sy * (y + h);
		return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** page rectangle -> user rectangle */
	private Rectangle fromPage(Rectangle2D r) {
		double x = (r.getX() - device.margin - tx) / sx;
		double y = (r.getY() - device.margin - ty) / sy;
		return new Rectangle((int) Math.floor(x), (int) Math.floor(y),
			(int) Math.ceil(r.getWidth() / Math.abs(sx)), (int) Math.ceil(r.getHeight() / Math.abs(sy)));
	}

	private String rectPath(Rectangle2D r) {
		double left = r.getX();
		double right = r.getX() + r.getWidth();
		double top = device.pageHeight - r.getY();
		double bottom = device.pageHeight - (r.getY() + r.getHeight());
		return num(left) + " " + num(bottom) + " moveto " + num(right) + " " + num(bottom) + " lineto "
			+ num(right) + " " + num(top) + " lineto " + num(left) + " " + num(top) + " lineto closepath";
	}

	private static String num(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e9) {
			return Long.toString((long) d);
		}
		return String.format(Locale.US, "%.3f", d);
	}

	/**
	 * Accumulating scale of everything painted afterwards (until showpage).
	 */
	public void scale(double sx, double sy) {
		this.sx *= sx;
		this.sy *= sy;
	}

	public void translate(int x, int y) {
		tx += sx * x;
		ty += sy * y;
	}

	// ------------------------------------------------------------ state

	public Graphics create() {
		return new PSGr(this);
	}

	public void dispose() {
		// the stream belongs to the caller
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		if (c != null) {
			color = c;
		}
	}

	public void setPaintMode() {
	}

	public void setXORMode(Color c1) {
		// no XOR on paper
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		if (f != null) {
			font = f;
		}
	}

	public FontMetrics getFontMetrics(Font f) {
		return device.metricsSource.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		return (clip == null) ? null : fromPage(clip);
	}

	public void clipRect(int x, int y, int width, int height) {
		Rectangle2D r = toPage(x, y, width, height);
		if (clip == null) {
			clip = r;
		} else {
			Rectangle2D intersection = new Rectangle2D.Double();
			Rectangle2D.intersect(clip, r, intersection);
			if (intersection.getWidth() < 0 || intersection.getHeight() < 0) {
				intersection.setRect(intersection.getX(), intersection.getY(), 0, 0);
			}
			clip = intersection;
		}
	}

	public void setClip(int x, int y, int width, int height) {
		clip = toPage(x, y, width, height);
	}

	public Shape getClip() {
		return getClipBounds();
	}

	public void setClip(Shape clip) {
		if (clip == null) {
			this.clip = null;
		} else {
			Rectangle r = clip.getBounds();
			setClip(r.x, r.y, r.width, r.height);
		}
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		// what is on paper cannot be copied
	}

	// ------------------------------------------------------------ shapes

	public void drawLine(int x1, int y1, int x2, int y2) {
		syncStroke();
		device.out.println("newpath " + num(px(x1)) + " " + num(py(y1)) + " moveto "
			+ num(px(x2)) + " " + num(py(y2)) + " lineto stroke");
	}

	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		syncStroke();
		device.out.println("newpath " + rectPath(toPage(x, y, width, height)) + " stroke");
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		sync();
		device.out.println("newpath " + rectPath(toPage(x, y, width, height)) + " fill");
	}

	public void clearRect(int x, int y, int width, int height) {
		Color old = color;
		color = Color.white;
		fillRect(x, y, width, height);
		color = old;
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width < 0 || height < 0) {
			return;
		}
		syncStroke();
		device.out.println("newpath " + roundRectPath(x, y, width, height, arcWidth, arcHeight) + " stroke");
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width <= 0 || height <= 0) {
			return;
		}
		sync();
		device.out.println("newpath " + roundRectPath(x, y, width, height, arcWidth, arcHeight) + " fill");
	}

	private String roundRectPath(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		int rx = Math.min(Math.abs(arcWidth), width) / 2;
		int ry = Math.min(Math.abs(arcHeight), height) / 2;
		if (rx == 0 || ry == 0) {
			return rectPath(toPage(x, y, width, height));
		}
		StringBuffer path = new StringBuffer();
		path.append(num(px(x + rx))).append(' ').append(num(py(y))).append(" moveto ");
		path.append(num(px(x + width - rx))).append(' ').append(num(py(y))).append(" lineto ");
		path.append(ellipsePath(x + width - 2 * rx, y, 2 * rx, 2 * ry, 90, 0)).append(' ');
		path.append(num(px(x + width))).append(' ').append(num(py(y + height - ry))).append(" lineto ");
		path.append(ellipsePath(x + width - 2 * rx, y + height - 2 * ry, 2 * rx, 2 * ry, 0, -90)).append(' ');
		path.append(num(px(x + rx))).append(' ').append(num(py(y + height))).append(" lineto ");
		path.append(ellipsePath(x, y + height - 2 * ry, 2 * rx, 2 * ry, -90, -180)).append(' ');
		path.append(num(px(x))).append(' ').append(num(py(y + ry))).append(" lineto ");
		path.append(ellipsePath(x, y, 2 * rx, 2 * ry, 180, 90)).append(" closepath");
		return path.toString();
	}

	/**
	 * Path of an arc of the ellipse in the given user bounds, angles in
	 * degrees counter-clockwise from 3 o'clock as in Graphics.drawArc.
	 */
	private String ellipsePath(int x, int y, int width, int height, double from, double to) {
		Rectangle2D r = toPage(x, y, width, height);
		double cx = r.getX() + r.getWidth() / 2;
		double cy = device.pageHeight - (r.getY() + r.getHeight() / 2);
		return num(cx) + " " + num(cy) + " " + num(r.getWidth() / 2) + " " + num(r.getHeight() / 2) + " "
			+ num(from) + " " + num(to) + " Ellipse";
	}

	public void drawOval(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		syncStroke();
		device.out.println("newpath " + ellipsePath(x, y, width, height, 0, 360) + " closepath stroke");
	}

	public void fillOval(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		sync();
		device.out.println("newpath " + ellipsePath(x, y, width, height, 0, 360) + " closepath fill");
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width <= 0 || height <= 0 || arcAngle == 0) {
			return;
		}
		syncStroke();
		device.out.println("newpath " + ellipsePath(x, y, width, height, startAngle, startAngle + arcAngle) + " stroke");
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width <= 0 || height <= 0 || arcAngle == 0) {
			return;
		}
		sync();
		Rectangle2D r = toPage(x, y, width, height);
		double cx = r.getX() + r.getWidth() / 2;
		double cy = device.pageHeight - (r.getY() + r.getHeight() / 2);
		device.out.println("newpath " + num(cx) + " " + num(cy) + " moveto "
			+ ellipsePath(x, y, width, height, startAngle, startAngle + arcAngle) + " closepath fill");
	}

	private String polyPath(int[] xPoints, int[] yPoints, int nPoints) {
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < nPoints; i++) {
			path.append(num(px(xPoints[i]))).append(' ').append(num(py(yPoints[i])));
			path.append(i == 0 ? " moveto " : " lineto ");
		}
		return path.toString();
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 2) {
			return;
		}
		syncStroke();
		device.out.println("newpath " + polyPath(xPoints, yPoints, nPoints) + "stroke");
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 2) {
			return;
		}
		syncStroke();
		device.out.println("newpath " + polyPath(xPoints, yPoints, nPoints) + "closepath stroke");
	}

	public void drawPolygon(Polygon p) {
		drawPolygon(p.xpoints, p.ypoints, p.npoints);
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 3) {
			return;
		}
		sync();
		device.out.println("newpath " + polyPath(xPoints, yPoints, nPoints) + "closepath eofill");
	}

	public void fillPolygon(Polygon p) {
		fillPolygon(p.xpoints, p.ypoints, p.npoints);
	}

	// -------------------------------------------------------------- text

	public void drawString(String str, int x, int y) {
		if (str == null || str.length() == 0) {
			return;
		}
		sync();
		String fontName = postScriptFontName(font);
		double size = font.getSize2D() * Math.abs(sy);
		String fontKey = fontName + " " + num(size);
		if (!device.definedFonts.contains(fontName)) {
			device.out.println("/" + fontName + "-L1 /" + fontName + " ReEncode");
			device.definedFonts.add(fontName);
		}
		if (!fontKey.equals(device.font)) {
			device.out.println("/" + fontName + "-L1 findfont " + num(size) + " scalefont setfont");
			device.font = fontKey;
		}
		device.out.println(num(px(x)) + " " + num(py(y)) + " moveto " + quote(str) + " show");
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuffer text = new StringBuffer();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			text.append(c);
		}
		drawString(text.toString(), x, y);
	}

	/**
	 * The standard PostScript font matching a Java font (Helvetica for the
	 * sans-serif and unknown families, Times for serif, Courier for
	 * monospaced).
	 */
	static String postScriptFontName(Font f) {
		String family = f.getFamily().toLowerCase(Locale.ENGLISH);
		String name = f.getName().toLowerCase(Locale.ENGLISH);
		boolean bold = f.isBold();
		boolean italic = f.isItalic();
		if (family.indexOf("mono") >= 0 || family.indexOf("courier") >= 0 || name.indexOf("mono") >= 0
				|| name.indexOf("courier") >= 0) {
			return "Courier" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
		}
		if ((family.indexOf("serif") >= 0 && family.indexOf("sans") < 0) || family.indexOf("times") >= 0
				|| (name.indexOf("serif") >= 0 && name.indexOf("sans") < 0) || name.indexOf("times") >= 0) {
			return "Times" + (bold ? (italic ? "-BoldItalic" : "-Bold") : (italic ? "-Italic" : "-Roman"));
		}
		return "Helvetica" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
	}

	/**
	 * A PostScript string literal: parentheses and backslashes escaped,
	 * characters outside printable ASCII as octal escapes (Latin-1), others as '?'.
	 */
	static String quote(String str) {
		StringBuffer buf = new StringBuffer(str.length() + 2);
		buf.append('(');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '(' || c == ')' || c == '\\') {
				buf.append('\\').append(c);
			} else if (c >= 32 && c < 127) {
				buf.append(c);
			} else if (c < 256) {
				String octal = Integer.toOctalString(c);
				buf.append('\\');
				for (int k = octal.length(); k < 3; k++) {
					buf.append('0');
				}
				buf.append(octal);
			} else {
				buf.append('?');
			}
		}
		buf.append(')');
		return buf.toString();
	}

	// ------------------------------------------------------------ images

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		Image image = loaded(img);
		if (image == null) {
			return true;
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		return writeImage(image, 0, 0, w, h, x, y, w, h, bgcolor);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		Image image = loaded(img);
		if (image == null) {
			return true;
		}
		return writeImage(image, 0, 0, image.getWidth(null), image.getHeight(null), x, y, width, height, bgcolor);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		Image image = loaded(img);
		if (image == null) {
			return true;
		}
		return writeImage(image, Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2 - sx1), Math.abs(sy2 - sy1),
			Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), bgcolor);
	}

	/** the image with its size known, or null when it cannot be loaded */
	private static Image loaded(Image img) {
		if (img == null) {
			return null;
		}
		if (img.getWidth(null) < 0 || img.getHeight(null) < 0) {
			img = new ImageIcon(img).getImage();
		}
		return (img.getWidth(null) <= 0 || img.getHeight(null) <= 0) ? null : img;
	}

	/**
	 * Writes the part (sx, sy, sw, sh) of the image into the user rectangle
	 * (x, y, w, h) as an RGB image; transparent pixels take the background
	 * colour (white when none).
	 */
	private boolean writeImage(Image image, int srcX, int srcY, int srcW, int srcH, int x, int y, int w, int h,
			Color bgcolor) {
		if (srcW <= 0 || srcH <= 0 || w <= 0 || h <= 0) {
			return true;
		}
		int[] pixels = new int[srcW * srcH];
		PixelGrabber grabber = new PixelGrabber(image, srcX, srcY, srcW, srcH, pixels, 0, srcW);
		try {
			if (!grabber.grabPixels()) {
				return false;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		Color bg = (bgcolor == null) ? Color.white : bgcolor;

		sync();
		Rectangle2D r = toPage(x, y, w, h);
		PrintStream out = device.out;
		out.println("gsave");
		out.println(num(r.getX()) + " " + num(device.pageHeight - r.getY() - r.getHeight()) + " translate "
			+ num(r.getWidth()) + " " + num(r.getHeight()) + " scale");
		out.println("/picstr " + (srcW * 3) + " string def");
		out.println(srcW + " " + srcH + " 8 [" + srcW + " 0 0 -" + srcH + " 0 " + srcH + "]");
		out.println("{ currentfile picstr readhexstring pop } false 3 colorimage");
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			int alpha = (argb >>> 24) & 0xff;
			int red = blend((argb >> 16) & 0xff, bg.getRed(), alpha);
			int green = blend((argb >> 8) & 0xff, bg.getGreen(), alpha);
			int blue = blend(argb & 0xff, bg.getBlue(), alpha);
			hex(line, red);
			hex(line, green);
			hex(line, blue);
			if (line.length() >= 72) {
				out.println(line);
				line.setLength(0);
			}
		}
		if (line.length() > 0) {
			out.println(line);
		}
		out.println("grestore");
		return true;
	}

	private static int blend(int value, int background, int alpha) {
		return (value * alpha + background * (255 - alpha)) / 255;
	}

	private static void hex(StringBuffer buf, int value) {
		buf.append(Character.forDigit(value >> 4, 16)).append(Character.forDigit(value & 0xf, 16));
	}
}
