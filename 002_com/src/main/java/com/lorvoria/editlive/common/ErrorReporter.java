/*
 * Shows modal option-pane dialogs. Errors and plain messages share one protected method that
 * titles the dialog from Languages. Confirmations use the caller's title and return the option
 * pane's yes/no result.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorReporter {

  public void displayError(Component parent, String error) {
    displayMessage(parent, error, JOptionPane.ERROR_MESSAGE);
  }

  public void displayMessage(Component parent, String msg) {
    displayMessage(parent, msg, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Single overridable point through which both errors and messages are shown.
   */
  protected void displayMessage(Component parent, String error, int type) {
    JOptionPane.showMessageDialog(parent, error, Languages.getString(68), type);
  }

  public int displayConfirmation(Component parent, String message, String title) {
    return JOptionPane.showConfirmDialog(
          parent,
          message,
          title,
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
  }

}
