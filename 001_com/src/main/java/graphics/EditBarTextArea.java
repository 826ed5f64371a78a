package graphics;

import app.controls.TextInput;

/**
 * The text field of the edit bar above the sheet, in which the active cell's entry is shown and
 * edited. The view's adapter makes it.
 */
public interface EditBarTextArea extends TextInput {
	/** Shows one line only (the bar is minimized) or all its rows. */
	void setMinimized(boolean minimized);

	/** Whether the button that minimizes and restores the bar is shown. */
	void setShowMinimizeButton(boolean show);
}
