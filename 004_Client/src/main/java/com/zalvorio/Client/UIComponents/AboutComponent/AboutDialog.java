/*
 * Builds a modal, undecorated, draggable dialog whose only content is a localized message rendered
 * as HTML, so that a multi-line property text keeps its lines.
 */
package com.zalvorio.Client.UIComponents.AboutComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends StdDialog {

  public AboutDialog(Frame frame, Application application, String messageKey) {
    super(frame, application, application.getLocalName("Chooser Folder"), true);
    JLabel message = new JLabel(formatString(messageKey));
    message.setBorder(new EmptyBorder(5, 5, 5, 5));
    getTopPanel().add(message);
    pack();
  }
  
  /**
   * A JLabel shows plain text on one line, so the text is wrapped in html tags and each newline is
   * replaced with a line break; for example "A\nB" becomes "<html>A<br>B</html>".
   */
  private String formatString(String key) {
    String message = getApplication().getLocalName(key);
    message = message.replace("\n", "<br>");
    return "<html>"+ message + "</html>";
  }

  /**
   * Runs after the base setup and removes the tabbed pane and the Cancel button. That leaves one
   * Close button, shrunk to two thirds of its minimum height. Any exception is printed and not
   * rethrown.
   */
  @Override
  public void init() {
    super.init();
    try {
      setupWindow();
      setUndecorated(true);
      setDraggable(true);
      getTopPanel().remove(getTabbedPane());
      getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
      Dimension bsize = getOkButton().getMinimumSize();
      bsize.height = bsize.height * 2 / 3;
      getOkButton().setMinimumSize(bsize);
      getOkButton().setMaximumSize(bsize);
      getOkButton().setPreferredSize(bsize);
      getButtonPanel().remove(getCancelButton());
      getOkButton().setText(getApplication().getLocalName("Close"));
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
