/*
 * Adds one java.awt.Color to a CfvoCriterion; the constructor or setFormatColorRGB sets it and
 * getFormatColorRGB returns it.
 */
package com.mirafen.ss;

public class ColorStyle extends CfvoCriterion {
	private java.awt.Color color;
	public ColorStyle() {
	}

	public ColorStyle(int styleId, String name, java.awt.Color color) {
		super(styleId, name);
		this.color = color;
	}


	public void setFormatColorRGB(java.awt.Color color) {
		this.color = color;
	}

	public java.awt.Color getFormatColorRGB() {
		return this.color;
	}

}
