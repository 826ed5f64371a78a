package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.funky.ProgressSpinner;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Simple dialog implementation illustrating how to show a
 * progress dialog which executes a long running task in a separate
 * Thread.
 */
public class PleaseWaitDialog extends JDialog {
  /**
   * Raised bevel border with white highlights and grey shadows.
   */
  private static final Border BORDER = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,
    Color.white, new Color(103, 101, 98), new Color(148, 145, 140));

  private JLabel _jLabel = new JLabel();
  private JPanel _contentPane;

  public PleaseWaitDialog(Component parent, String message) {

    // The owner is the frame containing parent, so the modal dialog blocks that frame.
    super(JOptionPane.getFrameForComponent(parent));
    jbInit(message);
  }

  private void jbInit(String message)
  {
    _jLabel.setText(message);

    JPanel contentPane = createPanel();
    getContentPane().add(contentPane);
    // Must be called before the dialog becomes displayable; undecorated dialogs cannot be changed
    // once shown.
    setUndecorated(true);
    setModal(true);
    //Make sure we size to the component preferred size.
    packAndPosition();
  }

    private javax.swing.JPanel createPanel() {
        _contentPane = new JPanel();
        _contentPane.setBorder(new CompoundBorder(BORDER, new EmptyBorder(20, 20, 20, 20)));
        _contentPane.setLayout(new BoxLayout(_contentPane, BoxLayout.LINE_AXIS));

        _contentPane.add(new ProgressSpinner());
        _contentPane.add(Box.createHorizontalStrut(15));
        _contentPane.add(_jLabel);
        _contentPane.add(Box.createHorizontalStrut(50));
        return _contentPane;
    }

    public void packAndPosition() {
      pack();
      // The width comes from the content, but the height is fixed at 100 pixels whatever the
      // content needs.
      setSize(_contentPane.getPreferredSize().width, 100);
      UIUtils.positionDialog(this);
    }

    /**
     * Does not re-pack, so longer text may be clipped unless packAndPosition is called again.
     */
    public void setPleaseWaitText(String message) {
      _jLabel.setText(message);
    }

  /**
   * Shows or hides the dialog. When the dialog is about to be shown
   * and is not yet visible, the passed in Runnable is started in a
   * separate Thread first.
   *
   * @param show The boolean value, if true the JDialog is shown
   * @param runMethod The runnable started in a new Thread when showing
   * the dialog.
   */
  public void setVisible(boolean show, Runnable runMethod) {

    // The thread starts before the modal show, because super.setVisible(true) blocks until the
    // dialog is disposed. Showing an already visible dialog starts no new thread.
    if (show && ! this.isVisible()) {
      new Thread(runMethod).start();
    }
    super.setVisible(show);
  }

}
