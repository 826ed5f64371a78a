package com.lorvoria.editlive.custom;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * <p>
 * This interface should be implemented by classes that wish to display a tab or
 * other mechanism in the Hyperlink dialog to allow users to insert or edit
 * hyperlinks.  If a user wishes to insert hyperlinks using their custom GUI
 * they need to implement the methods defined in the interface, and add their
 * implementer to the HyperlinkDialog using the
 * HyperlinkDialog.addHyperlinkComponent(HyperlinkDialogComponent) method.
 * </p>
 */
public interface HyperlinkDialogComponent {
	/**
	 * This method is called by the Hyperlink dialog when an instance of the
	 * implementer is registered with the dialog.  The implementer should keep
	 * the HyperlinkDialog reference, and can later use this reference in its GUI,
	 * if the implementer wishes to share components with the HyperlinkDialog.
	 *
	 * @param dialog The Hyperlink dialog referenced with this HyperlinkDialogComponent
	 */
	public void setHyperlinkDialog(HyperlinkDialog dialog);

	/**
	 * This method is called by the Hyperlink dialog when link text is double-clicked.  This
	 * allows the implementer to get attributes defined in the tag to allow a GUI to update
	 * its visual components to display specified attributes in its GUI.  This might be for example
	 * that an attribute imgId tied to an image should be displayed as the users text was
	 * an image on their GUI if the attribute is set to a specify value.
	 *
	 * @param actualAttributes The Map of attributes for the tag
	 * @return Map The Maop of attributes for the tag with any modifications the implementer
	 *             wishes to make
	 */
	public Map getAttributeMap(Map actualAttributes);

	/**
	 * This method is called by the Hyperlink dialog to get the text used to set on the
	 * button that a user must click to bring up the tab or other mechanism
	 * associated with this implementer.
	 *
	 * @return String The text to be set on the button to invoke the component for this
	 * 				  implementer of the interface
	 */
	public String getButtonText();

	/**
	 * This method is called by the Hyperlink dialog to get the image used to set on the
	 * button that a user must click to bring up the tab or other mechanism
	 * associated with this implementer.
	 *
	 * @return ImageIcon The image to be set on the button to invoke the component for this
	 * 					 implementer of the interface
	 */
	public ImageIcon getButtonImage();

	/**
	 * Returns the Hyperlink dialog component you want added to the
	 * Hyperlink dialog.
	 *
	 * @return JComponent the component to add to the Hyperlink dialog
	 */
	public JComponent getJComponent();

	/**
	 * Sets if the implementer is the active tab or tab used in the Hyperlink
	 * Dialog.
	 *
	 * @param isActive A boolean value, TRUE if the component is active in the dialog, FALSE if not
	 */
	public void setActive(boolean isActive);

	/**
	 * Called when the dialog is cleaned up.
	 *
	 */
	public void cleanUp();
}
