package com.lorvoria.editlive.java2.editor.ui;

import javax.swing.JDialog;

/**
 * Objects that implement this interface can be registered
 * with a OkCancelDialogBase to provide custom validation
 * of dialog data.
 */
public interface DialogValidator {

  /**
   * Validate the dialog data.
   *
   * @param dialog the current/parent dialog
   * @return true if the data in this dialog should be saved
   */
  public boolean validate(JDialog dialog);
}
