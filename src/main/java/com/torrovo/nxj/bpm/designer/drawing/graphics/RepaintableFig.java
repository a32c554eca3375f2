package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.Color;

/**
 * Styling contract for figures that carry a label: fill and text colors, their string forms, font
 * name and size, and bold, italic and underline flags. Line color and thickness come from
 * RepaintableLine.
 */
public abstract interface RepaintableFig extends RepaintableLine
{
    // the default static fields for various aspects of the figure
    public static final String DEFAULT_FONTNAME = "Dialog";
    public static final int DEFAULT_FONTSIZE = 11;
    /**
     * Distinct powers of two, so the styles combine with | into one int. For example, bold with
     * underline gives 5 and all three give 7.
     */
    public static final int INT_BOLD = 1;
    public static final int INT_ITALIC = 2;
    public static final int INT_UNDERLINE = 4;

    /**
     * Sets the fill color of the figure
     * @param color the fill color of the figure
     */
    public void setFillColor(Color color);

    /**
     * Sets the text color of the figure
     * @param color the text color of the figure
     */
    public void setTextColor(Color color);

    /**
     * Gets the fill color of the figure
     * @return the fill color of the figure
     */
    public Color getFillColor();

    /**
     * Gets the text color of the figure
     * @return the text color of the figure
     */
    public Color getTextColor();

    /**
     * Gets the fill color string property (name/value pair) of this node figure
     * @return the string of the fill color attribute for this figure
     */
    public String getFillColorString();

    /**
     * Gets the text color string property (name/value pair) of this node figure
     * @return the string of the text color attribute for this figure
     */
    public String getTextColorString();

    /** 
     * gets the font name
     * @return the font name for this figure
     */
    public String getFontName();

    /**
     * Sets the font name
     * @param fontName the font name for this figure to be set to
     */
    public void setFontName(String fontName);

    /**
     * @return the font size for this figure
     */
    public int getFontSize();

    /**
     * Sets the font size for this figure
     * @param size the font size for this figure
     */
    public void setFontSize(int size);

    /**
     * Sets whether or not the label text should be boldened.  
     * @param shouldBeBoldened 
     */
    public void setTextBoldened(boolean shouldBeBoldened);

    /**
     * Gets whether or not the label text is boldened.  
     * @return boolean
     */
    public boolean isTextBoldened();

    /**
     * Sets whether or not the label text should be italicized.  
     * @param shouldBeItalicized 
     */
    public void setTextItalicized(boolean shouldBeItalicized);

    /**
     * Gets whether or not the label text is italicized.  
     * @return boolean
     */
    public boolean isTextItalicized();

    /**
     * Sets whether or not the label text should be underlined.  
     * @param shouldBeUnderlined 
     */
    public void setTextUnderlined(boolean shouldBeUnderlined);

    /**
     * Gets whether or not the label text is underlined.  
     * @return boolean
     */
    public boolean isTextUnderlined();
}
