package com.lorvoria.editlive.custom;

/**
 * This interface should be implemented by any class that wishes to interact
 * with the ImageDialog class.  This interface defines methods to allow the
 * ImageDialog to share certain GUI components with users, and thus allow
 * users to update their componens within their own GUIs.
 *
 * The ImageDialog class sets an implementers of this interfaces GUI
 * components, and the implementer must update their components when necessary.
 *
 */
public interface ImageDialog {
    /**
     * Used to set the src image text field in the ImageDialog
     *
     * @param source String the value  to set the src field to
     */
    public void setSrcFieldText(String source);
}
