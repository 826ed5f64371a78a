package com.zalvorio.Client.UIComponents.AboutComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Panel showing a component with an "About" button beside it.
 * 
 *
 */
public class About extends JPanel {

  /**
   * Constructor.
   * 
   * @param application   The <code>Application</code>
   * @param title         The component shown to the left of the button
   * @param messageKey    The key used to get the message from the language properties files
   */
  public About(
      Application application,
      JComponent title,
      String messageKey
  ) {
    super();
    setLayout(new SpringLayout());
    add(title);

    AboutButton button = new AboutButton(application, messageKey);
    // The button is sized to a square whose side equals the title's preferred height, so it never
    // grows taller than the title row.
    int h = title.getPreferredSize().height;
    Dimension dim = new Dimension(h, h);
    button.setPreferredSize(dim);
    button.setMaximumSize(dim);
    
    add(button);
    // One row of two cells with no padding and a 2 pixel gap between title and button.
    SpringUtilities.makeCompactGrid(this, 1, 2, 0, 0, 2, 0);
  }
}
