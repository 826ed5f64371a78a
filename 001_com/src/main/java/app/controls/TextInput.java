/*
 * Declares a text-editing view component: reading single characters or the whole text, replacing
 * the selection, selecting and moving the caret, clipboard copy, cut and paste, opting in to mouse
 * events, listener registration, syncing with another input and access to the underlying native
 * text component.
 */
package app.controls;

public interface TextInput extends ViewComponent
{
    public char charAt(int index);
    public int indexOf(char ch);

    public String getText();
    public void setCheckedText(String text);

    public void replaceSelection(String text);

    public int getSelectionStart();
    public int getSelectionEnd();
    public void select(int start, int end);

    public void setCaretPosition(int start);

    public int getNumRows();

    public void setWantsMouseEvents(boolean bool);
    public boolean wantsMouseEvents();

    public void addListener(TextAreaListener listener);
    public void removeListener(TextAreaListener listener);

    public void syncTo(TextInput other);

    public void copy(java.lang.Object subject);
    public void cut(java.lang.Object subject);
    public void paste(Object subject);

    public java.lang.Object getNativeTextComponent();
}
