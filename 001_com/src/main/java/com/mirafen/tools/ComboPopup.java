package com.mirafen.tools;

import java.awt.BorderLayout;

import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The popup of a ComboBoxBase: the combo box's panel of samples in place of a list.
 */
public class ComboPopup extends BasicComboPopup
{
  public ComboPopup(ComboBoxBase comboBox)
  {
    super(comboBox);
    removeAll();
    setLayout(new BorderLayout());
    if (comboBox.getSamplePanel() != null)
      add(comboBox.getSamplePanel(), BorderLayout.CENTER);
  }
}
