package com.lorvoria.editlive.custom;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * <p>
 * This interface should be implemented by classes that wish to display a tab or
 * other mechanism in the image dialog to allow users to insert or edit images.
 * If a user wishes to insert images using their custom GUI they need to
 * implement the methods defined in the interface, and add their implementer to
 * the ImageDialog using the
 * ImageDialog.addImageComponent(ImageDialogComponent) method.
 * </p>
 */
public interface ImageDialogComponent {
  /**
   * This method is called by the Image dialog when an instance of the
   * implementer is registered with the dialog.  The implementer should keep
   * the ImageDialog reference, and can later use this reference in its GUI,
   * if the implementer wishes to share components with the ImageDialog.
   *
   * @param dialog The Image dialog referenced with this ImageDialogComponent
   */
  public void setImageDialog(ImageDialog dialog);

  /**
   * This method is called by the image dialog when an image is double-clicked.  This
   * allows the implementer to get attributes defined in the image to allow a GUI to update
   * its visual components to display speficified attributes in its GUI.  This might be for example
   * that an attribute tied to a radio button should be checked when their component is
   * brought up so that a users sees the attribute value.
   *
   * @param actualAttributes The Map of attributes for the image
   * @return Map The Maop of attributes for the image with any modifications the implementer
   *             wishes to make
   */
  public Map getAttributeMap(Map actualAttributes);

  /**
   * This method is called by the image dialog to get the text used to set on the
   * button that a user must click to bring up the tab or other mechanism
   * associated with this implementer.
   *
   * @return String The text to be set on the button to invoke the component for this
   * 				  implementer of the interface
   */
  public String getButtonText();

  /**
   * This method is called by the image dialog to get the image used to set on the
   * button that a user must click to bring up the tab or other mechanism
   * associated with this implementer.
   *
   * @return ImageIcon The image to set on the button to invoke the component for this
   * 					 implementer of the interface
   */
  public ImageIcon getButtonImage();

  /**
   * Returns the image dialog component you want added to the
   * Image dialog.
   *
   * @return JComponent the component to add to the image dialog
   */
  public JComponent getJComponent();

  /**
   * Called when the dialog is cleaned up.
   *
   */
  public void cleanUp();
}
