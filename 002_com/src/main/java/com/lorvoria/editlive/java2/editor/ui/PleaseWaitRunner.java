/*
 * Runs background work while a modal please-wait dialog is shown. start() asks the dialog to
 * launch this runnable on a new thread and then show itself, and run() disposes the dialog once
 * the inherited run() returns, which releases the blocked caller.
 */
package com.lorvoria.editlive.java2.editor.ui;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.ValueReturnRunnable;

import java.awt.Component;

public abstract class PleaseWaitRunner extends ValueReturnRunnable {

  private static final Log log = LogFactory.getLog(PleaseWaitRunner.class);

  private PleaseWaitDialog _dialog;

  public PleaseWaitRunner(Component parent, String message) {
    _dialog = new PleaseWaitDialog(parent, message);
  }

  public PleaseWaitDialog getPleaseWaitDialog() {
    return _dialog;
  }

  public void run() {
    // Short pause before starting the background work
    try {
      // The thread is started just before the modal dialog is shown, so this pause lets the dialog
      // appear before the work begins.
      Thread.sleep(50);
    } catch (InterruptedException e) {
      log.trace("harmless InterruptedException while waiting to do background work");
    }

    super.run();

    _dialog.dispose();
  }

  /**
   * This blocks until run() disposes the dialog, because the dialog is modal.
   */
  public void start() {
    _dialog.setVisible(true, this);
  }

}
