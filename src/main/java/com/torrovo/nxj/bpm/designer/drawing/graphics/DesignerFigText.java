/*
 * Text fig that rewraps its string and resizes itself to the chosen box on each setText. The box
 * starts as the preferred size from setPreferredDimension, or the current size; when the text does
 * not fit, golden-ratio boxes of growing width replace it until formatText can wrap every line
 * inside, unless adjustToFit asks for a single wrap into the current box. formatText leaves the
 * wrapped text in modifiedString, which setText copies into the displayed text. Painting switches
 * on anti-aliasing and a one-pixel stroke for any context that is not a PSGr.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.graphics.PSGr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

import org.tigris.gef.presentation.FigText;

/**
 * Extended GEF FigText class that resizes the FigText node to a golden rect after
 * each setText( string ) call.
 * <p/>
 * We also override the paint method, turning on anti-aliasing if the graphics context
 * allows it.
 *
 */
public class DesignerFigText extends FigText {
    protected double _growScaleFactor = 1;

    /**
     * A 10-point plain Dialog font, zero line spacing and a zero minimum size let the fig take
     * whatever size setText computes.
     */
    public DesignerFigText(int x, int y, int w, int h, Color line, Color fill) {
        super(x, y, w, h);
        setFont(new Font("Dialog", Font.PLAIN, 10));
        setLineColor( line );
        setFillColor( fill );
        setLineSpacing(0);
        stuffMinimumSize(new Dimension(0, 0));
    }

    public void setLineColor(Color color) {
        super.setLineColor(color);
    }


    /**
     * Width-to-height ratio for the boxes built by createGoldenRectByWidth and
     * createGoldenRectByHeight.
     */
    protected static final double GOLDEN_RATIO = 1.618;

    /////////
    // This is the paint method with the extra rendering hints, which
    // turns anti-aliasing on if the graphics context allows it.

    public void paint(Graphics g) {
        // A PSGr context gets the inherited paint unchanged; any other is cast to Graphics2D for
        // the hint and stroke.
        if (g instanceof PSGr) {
            super.paint(g);
        } else {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Override stroke to be plain.
            Stroke oldStroke = g2d.getStroke();
            BasicStroke basicStroke = new BasicStroke(1.0f);
            g2d.setStroke(basicStroke);
            super.paint(g2d);
            // Only the stroke is restored; the anti-aliasing hint stays set on the caller's
            // context.
            g2d.setStroke(oldStroke);
        }
    }

    //////
    // the expensive part of this is making the StringBuffer in formatText
    // need to keep a reference to the reformatted String
    private StringBuffer modifiedString = null;

    /**
     * Target box for wrapping; null until setPreferredDimension or the first setText on a fig of
     * non-zero size, then the last box chosen.
     */
    private Dimension prefRect = null;

    // Sets the preferred rectangle Dimensions.
    // If you don't want to subtract the margins, set the last param to false.
    public void setPreferredDimension(int width, int height, boolean considerMargins)
    {
        // A side that would turn negative after subtracting margins keeps its full value: width 6
        // with margins 4 and 4 stays 6.
        int w = 0;
        int h = 0;
        if (considerMargins)
        {
            w = width - _leftMargin - _rightMargin;
            h = height - _topMargin - _botMargin;
        }
        else
        {
            w = width;
            h = height;
        }
        prefRect = new Dimension((w < 0)? width: w, (h < 0)? height : h);
    }

    public void setText(String s) {
        setText(s, false);
    }

    public void setText(String s, boolean adjustToFit ) {

        // Every wrap and height estimate uses a fixed 8-pixel line height, whatever the font.
        _lineHeight = 8;

        // A fig with zero width or height keeps its old text.
        if ((_w == 0) || (_h == 0)) {return;}

        if (prefRect == null)
        {
            prefRect = new Dimension(_w, _h);
            }
        String origText = new String(s.trim());
        if (origText == null) origText = " ";
        int newlineCount = getNewlineCharCount(origText);

        // first calculate the bounds by using the width of the text
        boolean spaceIsEnough = true;

        // The unwrapped, trimmed text is the result when the box already fits and no wrap runs.
        modifiedString = new StringBuffer(origText);

        FontRenderContext frc =
                new FontRenderContext(new AffineTransform(), true, false);
        // wAdjust is the widest word, with top and bottom margins added by getLongestWordWidth;
        // prefHeight is 8 per line, so three lines need 24.
        int wAdjust = getLongestWordWidth(s, frc);

        // Get max line width.
            int maxLineWidth = getLongestLineWidth(origText, frc);

        int prefHeight = newlineCount * _lineHeight;
        int wAdjustPlus = wAdjust + _leftMargin + _rightMargin;
        // A single wrap into the current box; if it fails, modifiedString stays empty and the fig
        // shows no text.
        if (adjustToFit)
            {
                spaceIsEnough = formatText(origText, prefRect);
        }
        else {
                    // Growth starts from the longest word's width when the box is no wider than
                    // that word plus margins and no wider than the widest line; otherwise it
                    // starts from the box width.
                    int usedWidth = ((wAdjustPlus >= prefRect.width) && (prefRect.width <= maxLineWidth))? wAdjust : prefRect.width;
                do  {

                    // A box too short, too narrow for a word or a line, or a failed wrap is
                    // replaced by a golden box of usedWidth and the text is wrapped again. Each
                    // pass widens by wAdjust: usedWidth 80 and wAdjust 40 try 80 by 49, then 120
                    // by 74, until formatText succeeds.
                    if ((prefHeight > prefRect.height
                            || prefRect.width < wAdjustPlus
                                || prefRect.width < maxLineWidth
                                || !spaceIsEnough)
                            ) {
                        prefRect = createGoldenRectByWidth(usedWidth);
                        spaceIsEnough = formatText(origText, prefRect);
                        }
                        usedWidth += wAdjust;

                } while ( ! spaceIsEnough);
            }

            double newW = prefRect.width;
            double newH = prefRect.height;

            // The fig keeps its position and takes the chosen box size.
            setBounds(_x, _y, (int) newW, (int) newH);

        _curText = modifiedString.toString();
        calcBounds();
    }

    /**
     * Width in the current font of the widest trimmed line; 0 for empty text.
     */
    private int getLongestLineWidth(String origText, FontRenderContext frc)
    {
        StringTokenizer lineTok = new StringTokenizer(origText, "\n");
        String s = "";
        int maxLen = 0;
        int len = maxLen;
        while (lineTok.hasMoreTokens())
        {
            s = lineTok.nextToken().trim();
                len = (int)_font.getStringBounds(s, frc).getWidth();

            if (len > maxLen)
            {
                maxLen = len;
            }
        }
        return maxLen;
    }

    /**
     * Greedy word wrap: each word plus a trailing space is added to the line until the running
     * width passes maxArea.width, then a newline starts a row at that word's width. Every new row,
     * wrapped or from a line break, adds _lineHeight, and passing maxArea.height returns false at
     * once. modifiedString receives the trimmed result only on success and stays empty on failure.
     */
    private boolean formatText(String origText, Dimension maxArea)
    {
        modifiedString = new StringBuffer();
        String modifiedText = modifiedString.toString();

        int curWidth = 0,
                curHeight = _lineHeight;
        String s = null;
        FontRenderContext frc =
                new FontRenderContext(new AffineTransform(), true, false);

            Rectangle wordBounds = null;
        // StringTokenizer skips empty tokens, so blank lines and CRLF pairs do not add rows.
        StringTokenizer lineTok = new StringTokenizer(origText, "\n\r");
        String singleLine = null;
        StringTokenizer stringTok = null;
            while (lineTok.hasMoreTokens())
            {
                // Step 1: There is at least one line.
                singleLine = lineTok.nextToken();
                stringTok = new StringTokenizer(singleLine);
                while (stringTok.hasMoreTokens())
                {
                    // Step 2: Loop through each word of the line.
                    s = stringTok.nextToken() + " ";

                    wordBounds = getFont().getStringBounds(s, frc).getBounds();

                    curWidth += wordBounds.width;
                    // If width goes off the end of the line, we need to wrap text.
                    if (curWidth > maxArea.width)
                    {
                        // A word wider than the box wraps even at the start of a row, costing a
                        // row and possibly leaving a leading newline that the final trim removes.
                        curHeight += _lineHeight;
                        // If this newHeight is greater than the maximum height for the golden rect, just quit here.
                        if (curHeight > maxArea.height)
                        {
                            return false;
            }

                        modifiedText = modifiedText + "\n";
                        curWidth = wordBounds.width;
        }

                    modifiedText = modifiedText + s;
                }

                // Now at end of one line, so this is a text reformat -- add a new line.
                modifiedText = modifiedText + "\n";
                curWidth = 0;
                if (lineTok.hasMoreTokens())
                {
                    curHeight += _lineHeight;
                    if (curHeight > maxArea.height)
                    {
                        return false;
                    }
                }
            }

            modifiedText.trim().length();
            modifiedString = new StringBuffer(modifiedText.trim());

        return true;
    }

    /**
     * One plus each newline before the last character, so "a\nb" gives 2 and a trailing newline
     * adds nothing.
     */
    private int getNewlineCharCount(String s) {
            int count = 1;
            for (int i = 0; i < s.length() - 1; i++)
                if (s.charAt(i) == '\n') count++;
            return count;
        }

    /**
     * Height is width divided by GOLDEN_RATIO, truncated: width 100 gives 61.
     */
    private Dimension createGoldenRectByWidth(int w)
    {
        return new Dimension( w,
                (int) (w/ GOLDEN_RATIO));
    }
    private Dimension createGoldenRectByHeight(int h)
    {
        return new Dimension( (int) (h * GOLDEN_RATIO),
                h );
    }

    /**
     * Uses the current width unless the resulting height is below the fig's height, then builds
     * from the height: 100 by 80 gives 129 by 80.
     */
    public Dimension getGoldenRect() {
        Dimension gRect = createGoldenRectByWidth(_w);
        if (gRect.getHeight() < _h)
            gRect = createGoldenRectByHeight(_h);

        return gRect;
    }

    /**
     * Measures the word with the most characters, the first one on ties, in the current font and
     * adds the top and bottom margins; empty text gives 0.
     */
    public int getLongestWordWidth() {
        StringTokenizer strTok = new StringTokenizer(_curText);

        if (strTok.countTokens() == 0)
            return 0;

        int maxLen = 0;
        String longestStr = null;
        String curString = null;
        int len = 0;
        while (strTok.hasMoreTokens()) {
            curString = strTok.nextToken();
            len = curString.length();
            if (maxLen < len) {
                maxLen = len;
                longestStr = curString;
            }
        }

        FontRenderContext frc =
                new FontRenderContext(new AffineTransform(), true, false);

        return (int) _font.getStringBounds(longestStr, frc).getWidth() + _topMargin + _botMargin;
    }

    protected int _currentLongestWordWidth = 0;

    /**
     * Same measure as getLongestWordWidth, stored in _currentLongestWordWidth; empty text leaves
     * the field unchanged.
     */
    private void computeLongestWordWidth(FontRenderContext frc) {
        StringTokenizer strTok = new StringTokenizer(_curText);

        if (strTok.countTokens() == 0)
            return;

        int maxLen = 0;
        String longestStr = null,
                curString = null;
        int len = 0;
        while (strTok.hasMoreTokens()) {
            curString = strTok.nextToken();
            len = curString.length();
            if (maxLen < len) {
                maxLen = len;
                longestStr = curString;
            }
        }
        _currentLongestWordWidth = (int) _font.getStringBounds(longestStr, frc).getWidth() + _topMargin + _botMargin;
    }

    /**
     * Same measure for any string; setText passes the untrimmed input.
     */
    public int getLongestWordWidth(String s, FontRenderContext frc) {
        StringTokenizer strTok = new StringTokenizer(s);

        if (strTok.countTokens() == 0)
            return 0;

        int maxLen = 0;
        String longestStr = null,
                curString = null;
        int len = 0;
        while (strTok.hasMoreTokens()) {
            curString = strTok.nextToken();
            len = curString.length();
            if (maxLen < len) {
                maxLen = len;
                longestStr = curString;
            }
        }
        return (int) _font.getStringBounds(longestStr, frc).getWidth() + _topMargin + _botMargin;
    }

    /**
     * Line count times the height of "m" in the current font, plus top and bottom margins.
     */
    public int getMinimumHeight() {
        int newLineCount = getNewlineCharCount(_curText),
                fontHeight = 0;

        FontRenderContext frc =
                new FontRenderContext(new AffineTransform(), true, false);

        fontHeight = (int) (newLineCount * _font.getStringBounds("m", frc).getHeight()) + _topMargin + _botMargin;

        return fontHeight;
    }

    /**
     * Joins the words of the current text with single spaces, collapsing line breaks and runs of
     * whitespace.
     */
    public String getSingleLineText() {
        String text = "";
        StringTokenizer strTok = new StringTokenizer(_curText);

        while (strTok.hasMoreTokens())
            text += strTok.nextToken() + " ";

        return text.trim();
    }
}
