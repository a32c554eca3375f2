package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;

/**
 * Class to store data associated w/ a color
 */
final class ColorTag {   
  
	/** Actual Color represented by this ColorTag */
	public Color  myColor;
	
	/** Human-readable color name */
	public String myColorName = "";

	/**
	 * Public accessible constructor
	 * 
	 * @param r		See {@link Color#Color(int, int, int)}
	 * @param g		See {@link Color#Color(int, int, int)}
	 * @param b		See {@link Color#Color(int, int, int)}
	 * @param colorName			See {@link ColorTag#myColorName}
	 */
	public ColorTag(int r, int g, int b, String colorName) {
	
		// % 256 prevents out-of-range exceptions from Color.java when
		// passed values greater than 255
		myColor = new Color(r % 256, g % 256, b % 256); 
		// The name is stored as given, so a null name replaces the empty default. Components above
		// 255 wrap, e.g. 300 % 256 = 44.
		this.myColorName = colorName;
	}
	
} // End class
