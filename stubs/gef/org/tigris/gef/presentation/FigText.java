// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.StringTokenizer;

/**
 * Text in a box: one or more lines ("\n" separated) in a font and colour, justified inside the
 * margins, optionally underlined, on an optionally filled background with an optional outline.
 * The box is as high as the text and at least as wide as its widest line.
 */
public class FigText extends Fig {
	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_RIGHT = 1;
	public static final int JUSTIFY_CENTER = 2;

	private static final FontRenderContext FRC = new FontRenderContext(null, true, false);

	protected Font _font = new Font("Dialog", Font.PLAIN, 10);
	protected String _curText = "";
	protected Color _textColor = Color.black;
	protected int _lineHeight;
	protected int _lineSpacing = 0;
	protected int _leftMargin = 1;
	protected int _rightMargin = 1;
	protected int _topMargin = 1;
	protected int _botMargin = 1;
	protected int _justification = JUSTIFY_LEFT;
	protected boolean _underline = false;
	protected boolean _multiLine = true;

	public FigText(int x, int y, int w, int h) {
		super(x, y, w, h);
		_filled = false;
		_lineWidth = 0;
		calcBounds();
	}

	public FigText(int x, int y, int w, int h, Color textColor, Font font) {
		this(x, y, w, h);
		_textColor = textColor;
		if (font != null)
			_font = font;
		calcBounds();
	}

	// ---------------------------------------------------------------- text

	public String getText() {
		return _curText;
	}

	/** Sets the text and grows the box to fit it. */
	public void setText(String s) {
		_curText = (s == null) ? "" : s;
		if (!_multiLine)
			_curText = _curText.replace('\n', ' ');
		calcBounds();
		damage();
	}

	public boolean getMultiLine() {
		return _multiLine;
	}

	/** Whether the text may contain line breaks. */
	public void setMultiLine(boolean b) {
		_multiLine = b;
	}

	// ---------------------------------------------------------------- font and colours

	public Font getFont() {
		return _font;
	}

	public void setFont(Font f) {
		if (f == null)
			return;
		_font = f;
		calcBounds();
	}

	public void setFontFamily(String family) {
		setFont(new Font(family, _font.getStyle(), _font.getSize()));
	}

	public String getFontFamily() {
		return _font.getFamily();
	}

	public int getFontSize() {
		return _font.getSize();
	}

	public void setFontSize(int size) {
		setFont(_font.deriveFont((float) size));
	}

	public boolean getBold() {
		return _font.isBold();
	}

	public void setBold(boolean b) {
		int style = b ? (_font.getStyle() | Font.BOLD) : (_font.getStyle() & ~Font.BOLD);
		setFont(_font.deriveFont(style));
	}

	public boolean getItalic() {
		return _font.isItalic();
	}

	public void setItalic(boolean b) {
		int style = b ? (_font.getStyle() | Font.ITALIC) : (_font.getStyle() & ~Font.ITALIC);
		setFont(_font.deriveFont(style));
	}

	public boolean getUnderline() {
		return _underline;
	}

	public void setUnderline(boolean b) {
		_underline = b;
	}

	public Color getTextColor() {
		return _textColor;
	}

	public void setTextColor(Color c) {
		_textColor = c;
	}

	/** Colour of the background behind the text (the fill colour). */
	public Color getTextFillColor() {
		return getFillColor();
	}

	public void setTextFillColor(Color c) {
		setFillColor(c);
	}

	/** Whether the background behind the text is painted (the filled flag). */
	public boolean getTextFilled() {
		return getFilled();
	}

	public void setTextFilled(boolean b) {
		setFilled(b);
	}

	public int getJustification() {
		return _justification;
	}

	/** JUSTIFY_LEFT, JUSTIFY_RIGHT or JUSTIFY_CENTER. */
	public void setJustification(int j) {
		_justification = j;
	}

	// ---------------------------------------------------------------- margins and spacing

	public void setLeftMargin(int m) {
		_leftMargin = m;
		calcBounds();
	}

	public int getLeftMargin() {
		return _leftMargin;
	}

	public void setRightMargin(int m) {
		_rightMargin = m;
		calcBounds();
	}

	public int getRightMargin() {
		return _rightMargin;
	}

	public void setTopMargin(int m) {
		_topMargin = m;
		calcBounds();
	}

	public int getTopMargin() {
		return _topMargin;
	}

	public void setBotMargin(int m) {
		_botMargin = m;
		calcBounds();
	}

	public int getBotMargin() {
		return _botMargin;
	}

	/** Extra pixels between lines. */
	public void setLineSpacing(int s) {
		_lineSpacing = s;
		calcBounds();
	}

	public int getLineSpacing() {
		return _lineSpacing;
	}

	// ---------------------------------------------------------------- size

	private String[] lines() {
		if (_curText.length() == 0)
			return new String[0];
		StringTokenizer st = new StringTokenizer(_curText, "\n", true);
		java.util.Vector v = new java.util.Vector();
		String prev = "\n";
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (t.equals("\n")) {
				if (prev.equals("\n"))
					v.addElement("");
			}
			else
				v.addElement(t);
			prev = t;
		}
		String[] res = new String[v.size()];
		v.copyInto(res);
		return res;
	}

	private int lineCount() {
		return Math.max(1, lines().length);
	}

	/** Fills d with the size the text needs: widest line and all lines, plus margins. */
	public void stuffMinimumSize(Dimension d) {
		LineMetrics lm = _font.getLineMetrics("Xg", FRC);
		_lineHeight = (int) Math.ceil(lm.getAscent() + lm.getDescent()) + _lineSpacing;
		String[] ls = lines();
		int maxW = 0;
		for (int i = 0; i < ls.length; i++)
			maxW = Math.max(maxW, (int) Math.ceil(_font.getStringBounds(ls[i], FRC).getWidth()));
		d.width = maxW + _leftMargin + _rightMargin + 2 * _lineWidth;
		d.height = lineCount() * _lineHeight + _topMargin + _botMargin + 2 * _lineWidth;
	}

	public Dimension getMinimumSize() {
		Dimension d = new Dimension();
		stuffMinimumSize(d);
		return d;
	}

	/** Height the text needs. */
	public int getMinimumHeight() {
		return getMinimumSize().height;
	}

	/**
	 * Fits the box to the text: the height becomes exactly what the lines need, the width grows
	 * when the widest line needs more room (it never shrinks, so justification keeps its box).
	 */
	public void calcBounds() {
		Dimension d = getMinimumSize();
		if (_w < d.width)
			_w = d.width;
		_h = d.height;
	}

	public boolean hit(Rectangle r) {
		return _displayed && intersects(r);
	}

	// ---------------------------------------------------------------- paint

	/** Background, outline, then each line with the font, colour, justification and underline. */
	public void paint(Graphics g) {
		if (!_displayed)
			return;
		paintRectangle(g);
		if (_textColor == null)
			return;
		g.setFont(_font);
		g.setColor(_textColor);
		FontMetrics fm = g.getFontMetrics(_font);
		int lineH = (_lineHeight > 0) ? _lineHeight : fm.getHeight() + _lineSpacing;
		int y = _y + _topMargin + _lineWidth + fm.getAscent();
		String[] ls = lines();
		for (int i = 0; i < ls.length; i++) {
			int sw = fm.stringWidth(ls[i]);
			int x;
			if (_justification == JUSTIFY_CENTER)
				x = _x + (_w - sw) / 2;
			else if (_justification == JUSTIFY_RIGHT)
				x = _x + _w - _rightMargin - _lineWidth - sw;
			else
				x = _x + _leftMargin + _lineWidth;
			g.drawString(ls[i], x, y);
			if (_underline)
				g.drawLine(x, y + 1, x + sw, y + 1);
			y += lineH;
		}
	}
}
