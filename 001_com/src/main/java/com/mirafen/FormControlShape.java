/*
 * Forwards range, cell-link and text calls to the shape implementation held by grObject. The range
 * and link setters cast that implementation to com.mirafen.ss.FormControlShape.
 */
package com.mirafen;

public class FormControlShape extends com.mirafen.ShapeObj {
	public static final short CheckBox = (short) 11;
	public static final short CombBox = (short) 20;
	public static final short ListBox = (short) 18;

	/**
	 * The cast throws ClassCastException when the implementation is another shape type.
	 */
	public void setCellRange(String rangeText) throws CellException {
		((com.mirafen.ss.FormControlShape) grObject.getShapeImpl())
				.setRange(rangeText);
	}

	public void setCellLink(String rangeText) throws CellException {
		((com.mirafen.ss.FormControlShape) grObject.getShapeImpl())
				.setCellLink(rangeText);
	}

	public String getText() {
		return grObject.getShapeImpl().getText();
	}
	
	/**
	 * Each call also sets vertical alignment 1 on the shape's MFText after replacing the text.
	 */
	public void seText(String text) {
		grObject.getShapeImpl().setText(text);
		grObject.getShapeImpl().m_ct.getMFText().setVerticalAlignment(1);
	}
}
