package com.mirafen.mvc;

/**
 * The owner of a multi-font text area made by the adapter (ViewComponent.createMultiFontTextArea):
 * the text area asks it how to edit and reports a right click back to it.
 */
public interface NumberValue
{
	/** Whether the text is edited with fonts (a font picker) rather than as plain text. */
	boolean usesFontFormat();

	/** A right click at (clickX, clickY) in the text area's coordinates. */
	void rightClick(int clickX, int clickY);
}
