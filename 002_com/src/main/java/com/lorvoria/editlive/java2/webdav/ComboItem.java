package com.lorvoria.editlive.java2.webdav;

/**
 * An item to be placed within a combo box
 */
public class ComboItem {

	/**
	 * Name shown in the combo box; toString returns it too.
	 */
	private String name;
	/**
	 * Nesting depth; the renderer multiplies it by the icon width to indent.
	 */
	private int indent;

	public ComboItem(String name, int indent) {
		this.name = name;
		this.indent = indent;
	}

	public String toString() {
		return name;
	}

	public int getIndent() {
		return indent;
	}

	public String getName() {
		return name;
	}
}
