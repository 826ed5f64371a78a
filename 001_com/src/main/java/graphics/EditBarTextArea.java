package graphics;

import app.controls.TextInput;

/**
 * The text field of the edit bar above the sheet, in which the active cell's entry is shown and
 * edited. The view's adapter makes it.
 */
public interface EditBarTextArea extends TextInput {
}
