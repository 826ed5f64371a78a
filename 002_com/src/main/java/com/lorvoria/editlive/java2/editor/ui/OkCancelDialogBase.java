package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A base class for creating JDialogs with typical
 * OK and Cancel buttons.
 */
public class OkCancelDialogBase extends javax.swing.JDialog {
  public static final String OK_BUTTON_NAME = "okButton";
  public static final String CANCEL_BUTTON_NAME = "cancelButton";

  /**
   * Set only after validation passes and the save listeners have run, so isOk stays false on
   * cancel, Escape or window close.
   */
  protected boolean _okPressed = false;

  protected javax.swing.JButton  _okButton;
  /**
   * Validators run in the order they were registered; the first one that fails stops the rest.
   */
  private List _dialogValidators= new LinkedList();

  protected javax.swing.JButton  _cancelButton;
  private Component _returnFocusTo;

  protected ActionListener _cancelListener = new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        destroyDialog();
    }
  };

  protected ActionListener _okListener = new java.awt.event.ActionListener() {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      okButtonPressed();
    }
  };

  /**
   * Package-private; it is set through setCloseListener and runs on both the OK and the cancel
   * paths, before dispose.
   */
  ActionListener _closeListener;


  protected void notifyDialogSaveListeners() {
    for (Iterator i= _dialogSaveListeners.iterator(); i.hasNext(); ) {
      ActionListener saveListener = (ActionListener)i.next();
      // Listeners get a null event, so they must not dereference it.
      saveListener.actionPerformed(null);
    }

  }

  private List _dialogSaveListeners = new LinkedList();

  /**
   * The close listener runs first, while the dialog is still displayable; focus is returned only
   * after dispose.
   */
  protected void destroyDialog() {
    if (_closeListener != null) {
      _closeListener.actionPerformed(null);
    }

    dispose();
    returnFocus();
  }


  public OkCancelDialogBase(java.awt.Frame owner) {
    super(owner);
    UIUtils.setComponentOrientation(this);
  }

  public OkCancelDialogBase(java.awt.Dialog parent) {
    super(parent);
    UIUtils.setComponentOrientation(this);
  }

  public OkCancelDialogBase(java.awt.Frame owner, String title) {
    super(owner, title);
    UIUtils.setComponentOrientation(this);
  }

  /**
   * Returns the ActionListener to be invoked when
   * the Cancel button is pressed.
   */
  public ActionListener getCancelListener() {
    return _cancelListener;
  }

  /**
   * Returns the ActionListener to be invoked when
   * the OK button is pressed.
   */
  public ActionListener getOkListener() {
    return _okListener;
  }


  /**
   * Sets the ActionListener to be invoked when the dialog closes.
   */
  public void setCloseListener(ActionListener listener) {
    _closeListener = listener;
  }

  /**
   * Returns true if the OK button was pressed.
   */
  public boolean isOk() {
    return _okPressed;
  }

  /**
   * Subclasses call this to build the buttons; it also makes the dialog modal, so it must run
   * before the dialog is shown.
   */
  protected javax.swing.JPanel initialiseAndCreateButtons() {
    _okButton = JComponentFactory.createButton(OK_BUTTON_NAME, Languages.getString(200), _okListener);
    _cancelButton = JComponentFactory.createButton(CANCEL_BUTTON_NAME, Languages.getString(29), _cancelListener);

    UIUtils.setButtonPrefSize(_okButton, _cancelButton);
    initialiseButtonDefaults();
    UIUtils.setModal(this);
    return JComponentFactory.createButtonPanel(_okButton, _cancelButton);
  }

  protected void initialiseButtonDefaults() {
    _okButton.setDefaultCapable(true);
    // Enter triggers OK, while Escape and the window close box both go through the cancel
    // listener, so every dismissal path calls destroyDialog.
    this.getRootPane().setDefaultButton(_okButton);
    UIUtils.registerEscape(this, _cancelListener);

    this.addWindowListener( new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent e) {
        _cancelListener.actionPerformed(null);
      }
    } );
  }


  /**
   * Add a listener to be notified when the user clicks OK in this dialog.
   */
  public void addDialogSaveListener(ActionListener listener) {
    _dialogSaveListeners.add(listener);
  }


  /**
   * Set the Component to which focus should be returned once this dialog is destroyed.
   */
  public void setReturnFocusTo(Component returnFocusTo) {
    _returnFocusTo = returnFocusTo;
  }

  private void returnFocus(){
    if(_returnFocusTo != null) {
      _returnFocusTo.requestFocus();
    }
  }

  /**
   * Add a listener to be notified to validate the contents of the dialog when the user
   * clicks OK in this dialog.
   */
  public void addDialogValidator(DialogValidator dialogValidator) {
    _dialogValidators.add(dialogValidator);
  }


  boolean hasDialogValidator(DialogValidator dummyValidator) {
    return _dialogValidators.contains(dummyValidator);
  }


  /**
   * Returns true when no validators are registered.
   */
  public boolean validateDialogData() {
    for (Iterator i= _dialogValidators.iterator(); i.hasNext(); ) {
      DialogValidator validator = (DialogValidator)i.next();
      if (!validator.validate(this)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Save listeners run before _okPressed is set and before the dialog is disposed, so they can
   * still read the dialog's fields.
   */
  protected void okButtonPressed() {
    if (validateDialogData()) {
      notifyDialogSaveListeners();
      _okPressed = true;
      destroyDialog();
    }
  }

  boolean hasDialogSaveListener(ActionListener actionListener) {
    return _dialogSaveListeners.contains(actionListener);
  }

  void fireOkListener() {
    _okListener.actionPerformed(null);
  }

  void fireCancelListener() {
    _cancelListener.actionPerformed(null);
  }

}
