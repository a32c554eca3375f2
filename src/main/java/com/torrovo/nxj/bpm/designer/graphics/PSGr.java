package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.AttributedCharacterIterator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * A <code>Graphics2D</code> that writes what is painted on it as PostScript
 * to a stream; used to print drawings and the process tree to a
 * <code>.ps</code> file. The figures are painted on it by
 * <code>Editor.print</code> like on a printer graphics: most of them cast it
 * to <code>Graphics2D</code> to set their stroke, a few test
 * <code>instanceof PSGr</code> to leave out screen-only settings.
 * <p>
 * Coordinates are Java ones (origin at the top left corner of the page, y
 * downwards, one unit = one point); the origin is moved in by the
 * imageable x of the page format on both axes. Transformations
 * (<code>translate</code>, <code>scale</code>, ...) accumulate until
 * {@link #showpage()}, which ends the page and resets them. Every operation
 * is written at once, so the caller only closes the stream after the last
 * page. Text metrics come from the <code>Graphics</code> given as metrics
 * source. Rendering hints and composites are kept but have no effect on
 * paper; a paint that is not a colour is printed in the current colour.
 */
public class PSGr extends Graphics2D {

	private static final String PROLOG =
		"/ReEncode { findfont dup length dict begin\n"
		+ "  { 1 index /FID ne { def } { pop pop } ifelse } forall\n"
		+ "  /Encoding ISOLatin1Encoding def currentdict end definefont pop } bind def\n";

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
		/** the clip last written (compared by identity) */
		Shape clip = null;
		Color color = null;
		String font = null;
		String stroke = null;
		Set definedFonts = new HashSet();
	}

	private Device device;

	/** user space -> page (Java orientation, points) */
	private AffineTransform transform;
	private Color color = Color.black;
	private Color background = Color.white;
	private Paint paint = Color.black;
	private Font font = new Font("Dialog", Font.PLAIN, 12);
	private Stroke stroke = new BasicStroke(1.0f);
	private Composite composite = AlphaComposite.SrcOver;
	private RenderingHints hints = new RenderingHints(null);
	/** clip in page coordinates, null = no clip */
	private Shape clip = null;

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
		transform = AffineTransform.getTranslateInstance(imageableX, imageableX);
		if (metricsSource != null && metricsSource.getFont() != null) {
			font = metricsSource.getFont();
		}

		device.out.println("%!PS-Adobe-3.0");
		device.out.println("%%Creator: NXJ BPM Designer");
		device.out.println("%%BoundingBox: 0 0 " + pageWidth + " " + pageHeight);
		device.out.println("%%EndComments");
		device.out.print(PROLOG);
		device.out.println("%%EndProlog");
		device.out.println("<< /PageSize [" + pageWidth + " " + pageHeight + "] >> setpagedevice");
	}

	private PSGr(PSGr other) {
		device = other.device;
		transform = new AffineTransform(other.transform);
		color = other.color;
		background = other.background;
		paint = other.paint;
		font = other.font;
		stroke = other.stroke;
		composite = other.composite;
		hints = (RenderingHints) other.hints.clone();
		clip = other.clip;
	}

	// ------------------------------------------------------------ pages

	/**
	 * Ends the current page (an empty page when nothing was drawn on it)
	 * and resets the transformation and the clip.
	 */
	public void showpage() {
		openPage();
		device.out.println("grestore");
		device.out.println("showpage");
		device.pageOpen = false;
		transform = AffineTransform.getTranslateInstance(device.margin, device.margin);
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
		device.stroke = null;
	}

	/**
	 * Makes the interpreter's state (page, clip, colour) the one of this
	 * Graphics before something is painted.
	 */
	private void sync() {
		openPage();
		if (device.clip != clip) {
			device.out.println("grestore gsave");
			device.color = null;
			device.font = null;
			device.stroke = null;
			if (clip != null) {
				device.out.println("newpath " + pathOf(clip) + "clip newpath");
			}
			device.clip = clip;
		}
		if (!color.equals(device.color)) {
			device.out.println(num(color.getRed() / 255.0) + " " + num(color.getGreen() / 255.0) + " "
				+ num(color.getBlue() / 255.0) + " setrgbcolor");
			device.color = color;
		}
	}

	// ------------------------------------------------------------ output

	/** the PostScript path of a shape given in page coordinates */
	private String pathOf(Shape pageShape) {
		StringBuffer path = new StringBuffer();
		double[] c = new double[6];
		double lastX = 0;
		double lastY = 0;
		for (PathIterator it = pageShape.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				path.append(pt(c[0], c[1])).append(" moveto ");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_LINETO:
				path.append(pt(c[0], c[1])).append(" lineto ");
				lastX = c[0];
				lastY = c[1];
				break;
			case PathIterator.SEG_QUADTO:
				// as a cubic curve
				path.append(pt(lastX + 2.0 / 3.0 * (c[0] - lastX), lastY + 2.0 / 3.0 * (c[1] - lastY))).append(' ');
				path.append(pt(c[2] + 2.0 / 3.0 * (c[0] - c[2]), c[3] + 2.0 / 3.0 * (c[1] - c[3]))).append(' ');
				path.append(pt(c[2], c[3])).append(" curveto ");
				lastX = c[2];
				lastY = c[3];
				break;
			case PathIterator.SEG_CUBICTO:
				path.append(pt(c[0], c[1])).append(' ').append(pt(c[2], c[3])).append(' ');
				path.append(pt(c[4], c[5])).append(" curveto ");
				lastX = c[4];
				lastY = c[5];
				break;
			case PathIterator.SEG_CLOSE:
				path.append("closepath ");
				break;
			}
		}
		return path.toString();
	}

	/** a page point as PostScript coordinates (y upwards) */
	private String pt(double x, double y) {
		return num(x) + " " + num(device.pageHeight - y);
	}

	private static String num(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e9) {
			return Long.toString((long) d);
		}
		return String.format(Locale.US, "%.3f", d);
	}

	/** the scale of user units on the page (for line widths and font sizes) */
	private double userScale() {
		return Math.sqrt(Math.abs(transform.getDeterminant()));
	}

	public void draw(Shape s) {
		if (!(stroke instanceof BasicStroke)) {
			fill(stroke.createStrokedShape(s));
			return;
		}
		sync();
		BasicStroke bs = (BasicStroke) stroke;
		double scale = userScale();
		StringBuffer state = new StringBuffer();
		state.append(num(bs.getLineWidth() * scale)).append(" setlinewidth ");
		state.append(bs.getEndCap()).append(" setlinecap ");
		state.append(bs.getLineJoin()).append(" setlinejoin [");
		float[] dash = bs.getDashArray();
		if (dash != null) {
			for (int i = 0; i < dash.length; i++) {
				state.append(' ').append(num(dash[i] * scale));
			}
		}
		state.append(" ] ").append(num(bs.getDashPhase() * scale)).append(" setdash");
		if (!state.toString().equals(device.stroke)) {
			device.out.println(state);
			device.stroke = state.toString();
		}
		device.out.println("newpath " + pathOf(transform.createTransformedShape(s)) + "stroke");
	}

	public void fill(Shape s) {
		sync();
		PathIterator it = s.getPathIterator(null);
		String operator = (it.getWindingRule() == PathIterator.WIND_EVEN_ODD) ? "eofill" : "fill";
		device.out.println("newpath " + pathOf(transform.createTransformedShape(s)) + operator);
	}

	// ------------------------------------------------------ transformation

	/**
	 * Accumulating scale of everything painted afterwards (until showpage).
	 */
	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
	}

	public void translate(int x, int y) {
		transform.translate(x, y);
	}

	public void translate(double tx, double ty) {
		transform.translate(tx, ty);
	}

	public void rotate(double theta) {
		transform.rotate(theta);
	}

	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	public void shear(double shx, double shy) {
		transform.shear(shx, shy);
	}

	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	public void setTransform(AffineTransform tx) {
		transform = new AffineTransform(tx);
	}

	public AffineTransform getTransform() {
		return new AffineTransform(transform);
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
			paint = c;
		}
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		if (paint == null) {
			return;
		}
		this.paint = paint;
		if (paint instanceof Color) {
			color = (Color) paint;
		}
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color color) {
		background = color;
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke s) {
		if (s != null) {
			stroke = s;
		}
	}

	public Composite getComposite() {
		return composite;
	}

	public void setComposite(Composite comp) {
		composite = comp;
	}

	public void setPaintMode() {
	}

	public void setXORMode(Color c1) {
		// no XOR on paper
	}

	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	public void setRenderingHints(Map hints) {
		this.hints = new RenderingHints(null);
		this.hints.putAll(hints);
	}

	public void addRenderingHints(Map hints) {
		this.hints.putAll(hints);
	}

	public RenderingHints getRenderingHints() {
		return (RenderingHints) hints.clone();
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

	public FontRenderContext getFontRenderContext() {
		if (device.metricsSource instanceof Graphics2D) {
			return ((Graphics2D) device.metricsSource).getFontRenderContext();
		}
		return new FontRenderContext(null, true, true);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		if (device.metricsSource instanceof Graphics2D) {
			return ((Graphics2D) device.metricsSource).getDeviceConfiguration();
		}
		return null;
	}

	// ------------------------------------------------------------- clip

	public Shape getClip() {
		if (clip == null) {
			return null;
		}
		try {
			return transform.createInverse().createTransformedShape(clip);
		} catch (NoninvertibleTransformException e) {
			return null;
		}
	}

	public Rectangle getClipBounds() {
		Shape userClip = getClip();
		return (userClip == null) ? null : userClip.getBounds();
	}

	public void setClip(Shape shape) {
		clip = (shape == null) ? null : transform.createTransformedShape(shape);
	}

	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	public void clip(Shape s) {
		Shape pageShape = transform.createTransformedShape(s);
		if (clip == null) {
			clip = pageShape;
		} else {
			Area area = new Area(clip);
			area.intersect(new Area(pageShape));
			clip = area;
		}
	}

	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		Shape shape = onStroke ? stroke.createStrokedShape(s) : s;
		return transform.createTransformedShape(shape).intersects(rect);
	}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		// what is on paper cannot be copied
	}

	// ------------------------------------------------------------ shapes

	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Double(x1, y1, x2, y2));
	}

	public void drawRect(int x, int y, int width, int height) {
		if (width >= 0 && height >= 0) {
			draw(new Rectangle(x, y, width, height));
		}
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			fill(new Rectangle(x, y, width, height));
		}
	}

	public void clearRect(int x, int y, int width, int height) {
		Color old = color;
		Paint oldPaint = paint;
		color = background;
		fillRect(x, y, width, height);
		color = old;
		paint = oldPaint;
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width >= 0 && height >= 0) {
			draw(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width > 0 && height > 0) {
			fill(new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight));
		}
	}

	public void drawOval(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			draw(new Ellipse2D.Double(x, y, width, height));
		}
	}

	public void fillOval(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			fill(new Ellipse2D.Double(x, y, width, height));
		}
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width > 0 && height > 0 && arcAngle != 0) {
			draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
		}
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width > 0 && height > 0 && arcAngle != 0) {
			fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
		}
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints < 2) {
			return;
		}
		Path2D.Double path = new Path2D.Double();
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < nPoints; i++) {
			path.lineTo(xPoints[i], yPoints[i]);
		}
		draw(path);
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints >= 2) {
			draw(new Polygon(xPoints, yPoints, nPoints));
		}
	}

	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		if (nPoints >= 3) {
			fill(new Polygon(xPoints, yPoints, nPoints));
		}
	}

	// -------------------------------------------------------------- text

	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	public void drawString(String str, float x, float y) {
		if (str == null || str.length() == 0) {
			return;
		}
		sync();
		String fontName = postScriptFontName(font);
		double size = font.getSize2D() * userScale();
		String fontKey = fontName + " " + num(size);
		if (!device.definedFonts.contains(fontName)) {
			device.out.println("/" + fontName + "-L1 /" + fontName + " ReEncode");
			device.definedFonts.add(fontName);
		}
		if (!fontKey.equals(device.font)) {
			device.out.println("/" + fontName + "-L1 findfont " + num(size) + " scalefont setfont");
			device.font = fontKey;
		}
		double[] p = { x, y };
		transform.transform(p, 0, p, 0, 1);
		// the angle of the text on the page, counter-clockwise as PostScript counts it
		double angle = -Math.toDegrees(Math.atan2(transform.getShearY(), transform.getScaleX()));
		if (Math.abs(angle) < 0.01) {
			device.out.println(pt(p[0], p[1]) + " moveto " + quote(str) + " show");
		} else {
			device.out.println("gsave " + pt(p[0], p[1]) + " translate " + num(angle) + " rotate 0 0 moveto "
				+ quote(str) + " show grestore");
		}
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		StringBuffer text = new StringBuffer();
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			text.append(c);
		}
		drawString(text.toString(), x, y);
	}

	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	/**
	 * The standard PostScript font matching a Java font (Helvetica for the
	 * sans-serif and unknown families, Times for serif, Courier for
	 * monospaced).
	 */
	static String postScriptFontName(Font f) {
		String family = f.getFamily().toLowerCase(Locale.ENGLISH) + " " + f.getName().toLowerCase(Locale.ENGLISH);
		boolean bold = f.isBold();
		boolean italic = f.isItalic();
		if (family.indexOf("mono") >= 0 || family.indexOf("courier") >= 0) {
			return "Courier" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
		}
		if (family.indexOf("times") >= 0 || (family.indexOf("serif") >= 0 && family.indexOf("sans") < 0)) {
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
		return writeImage(image, 0, 0, w, h, toUser(x, y, 1, 1), bgcolor);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		Image image = loaded(img);
		if (image == null) {
			return true;
		}
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		return writeImage(image, 0, 0, w, h, toUser(x, y, (double) width / w, (double) height / h), bgcolor);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		Image image = loaded(img);
		int sw = Math.abs(sx2 - sx1);
		int sh = Math.abs(sy2 - sy1);
		if (image == null || sw == 0 || sh == 0) {
			return true;
		}
		AffineTransform toDest = toUser(Math.min(dx1, dx2), Math.min(dy1, dy2),
			(double) Math.abs(dx2 - dx1) / sw, (double) Math.abs(dy2 - dy1) / sh);
		return writeImage(image, Math.min(sx1, sx2), Math.min(sy1, sy2), sw, sh, toDest, bgcolor);
	}

	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		Image image = loaded(img);
		if (image == null) {
			return true;
		}
		AffineTransform toDest = new AffineTransform(transform);
		if (xform != null) {
			toDest.concatenate(xform);
		}
		return writeImage(image, 0, 0, image.getWidth(null), image.getHeight(null), toDest, null);
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		BufferedImage image = (op == null) ? img : op.filter(img, null);
		drawImage(image, x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		if (img instanceof Image) {
			drawImage((Image) img, xform, null);
		} else if (img != null) {
			BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
			copy.setData(img.getData());
			drawImage(copy, xform, null);
		}
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		if (img != null) {
			drawRenderedImage(img.createDefaultRendering(), xform);
		}
	}

	/** pixel space of an image drawn at (x, y) with the given pixel scale -> page */
	private AffineTransform toUser(double x, double y, double scaleX, double scaleY) {
		AffineTransform t = new AffineTransform(transform);
		t.translate(x, y);
		t.scale(scaleX, scaleY);
		return t;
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
	 * Writes the part (srcX, srcY, srcW, srcH) of the image as an RGB image;
	 * toPage maps its pixels (origin at the part's corner) onto the page.
	 * Transparent pixels take the background colour (white when none).
	 */
	private boolean writeImage(Image image, int srcX, int srcY, int srcW, int srcH, AffineTransform toPage,
			Color bgcolor) {
		if (srcW <= 0 || srcH <= 0) {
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
		// pixels -> PostScript page (y upwards)
		AffineTransform m = new AffineTransform(1, 0, 0, -1, 0, device.pageHeight);
		m.concatenate(toPage);
		PrintStream out = device.out;
		out.println("gsave [" + num(m.getScaleX()) + " " + num(m.getShearY()) + " " + num(m.getShearX()) + " "
			+ num(m.getScaleY()) + " " + num(m.getTranslateX()) + " " + num(m.getTranslateY()) + "] concat");
		out.println("/picstr " + (srcW * 3) + " string def");
		out.println(srcW + " " + srcH + " 8 [1 0 0 1 0 0]");
		out.println("{ currentfile picstr readhexstring pop } false 3 colorimage");
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < pixels.length; i++) {
			int argb = pixels[i];
			int alpha = (argb >>> 24) & 0xff;
			hex(line, blend((argb >> 16) & 0xff, bg.getRed(), alpha));
			hex(line, blend((argb >> 8) & 0xff, bg.getGreen(), alpha));
			hex(line, blend(argb & 0xff, bg.getBlue(), alpha));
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
