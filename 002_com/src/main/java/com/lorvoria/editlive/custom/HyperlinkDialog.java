package com.lorvoria.editlive.custom;

import javax.swing.JTextField;

/**
 * This interface should be implemented by any class that wishes to interact
 * with the HyperlinkDialog class.  This interface defines methods to allow the
 * HyperlinkDialog to share certain GUI components with users, and thus allow
 * users to update their componens within their own GUIs.
 *
 * The HyperlinkDialog class sets an implementers of this interfaces GUI
 * components, and the implementer must update their components when necessary.
 *
 */
public interface HyperlinkDialog {
    /**
     * Returns the text field for the current link information.
     * A user may want to change the text field for the link in
     * the Hyperlink dialog.
     *
     * @return JTextField the current link text field
     */
    public JTextField getLinkFieldText();

    /**
     * Set the current link screen tip
     *
     * @param screenTip String the screen tip for the hyperlink being clicked on
     */
    public void setScreenTip(String screenTip);

    /**
     * Get the current link screen tip
     *
     * @return String the screen tip for the hyperlink being clicked on
     */
    public String getScreenTip();

    /**
     * Allows a HyperlinkDialogComponent to set the visibility of the HyperlinkDialog
     * targe combo box.  Say for example that a HyperlinkDialogTab uses the target attribute
     * as part of its Map to send back to the dialog.  The tab may want to hide the target
     * combo box - therefore does not want a default target of none to be made part of the
     * Map returned.
     *
     * @param isVisible A boolean, TRUE if want the combo box to be visible, FALSE if not
     */
    public void setTargetComboVisible(boolean isVisible);
}
