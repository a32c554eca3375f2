package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.Color;

/**
 * Line styling contract: color, its string form, and a float thickness. ProcessNodeLine uses the
 * thickness as the BasicStroke width when painting.
 */
public abstract interface RepaintableLine
{
    /**
     * Sets the line color of the figure
     * @param color the line color of the figure
     */
    public void setLineColor(Color color);

    /**
     * Gets the line color of the figure
     * @return the line color of the figure
     */
    public Color getLineColor();

    /**
     * Gets the line color string property (name/value pair) of this node figure
     * @return the string of the line color attribute for this figure
     */
    public String getLineColorString();

    /** 
     * set the line thickness
     * @param thickness the float line thickness.
     */
    public void setLineThickness(float thickness);

    /**
     * get the line thickness 
     * @return float line thickness.
     */
    public float getLineThickness();
}
