/*
 * Shows a small dialog asking whether to split a table cell into columns or rows, and into how
 * many. The whole exchange happens inside the constructor: init builds the controls, shows the
 * dialog, and after show returns it copies the radio choice and the number into fields. getNumber,
 * getColumns and ok therefore report the user's answer only once construction has finished. OK and
 * Cancel (or Escape) both dispose the dialog and differ only in the _ok flag.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class SplitCell extends JDialog {
  /**
   * Zero when the text is empty or cannot be parsed.
   */
  private int _number = 0;
  private boolean _columns = true;
  private boolean _ok = false;

  private JRadioButton radioColumns;
  private JRadioButton radioRows;
  private JLabel lblNumber;

  /**
   * Shared by the Cancel button and the Escape key registration.
   */
  private ActionListener cancelListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      _ok = false;
      dispose();
    }
  };

  public SplitCell(Dialog owner) {
    // needs to be modeless for tests to work
    super(owner, !UIUtils._testingMode);
    init();
  }

  public SplitCell(Frame owner) {
    super(owner);
    init();
  }

  /**
   * Field initialisers run before the constructor body, so this listener is already set when init
   * attaches it to the radio buttons.
   */
  private ActionListener changeTextListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if(radioColumns.isSelected()) {
        lblNumber.setText(Languages.getString(118));
      } else {
        lblNumber.setText(Languages.getString(119));
      }
    }
  };

  private void init() {

    UIUtils.registerEscape(this, cancelListener);

    UIUtils.setModal(this);
    setResizable(false);
    setTitle(Languages.getString(297));

    radioColumns = new JRadioButton(Languages.getString(301));
    radioColumns.setName("radioColumns");
    radioColumns.addActionListener(changeTextListener);
    radioRows = new JRadioButton(Languages.getString(302));
    radioRows.setName("radioRows");
    radioRows.addActionListener(changeTextListener);
    ButtonGroup radios = new ButtonGroup();
    radios.add(radioColumns);
    radios.add(radioRows);
    radioColumns.setSelected(true);

    lblNumber = new JLabel(Languages.getString(119));
    // The label is measured with both texts, and the preferred size is taken from the two
    // measurements, so switching between rows and columns need not resize the layout.
    Dimension prefSize = lblNumber.getPreferredSize();
    // The starting text matches Columns, which is selected above, and is the same text the
    // listener shows for columns.
    lblNumber.setText(Languages.getString(118));
    prefSize = UIUtils.getMaxDimension(prefSize, lblNumber.getPreferredSize());
    lblNumber.setPreferredSize(prefSize);

    JTextField txtNumber = JComponentFactory.createTextField(5);
    txtNumber.setName("txtNumber");
    txtNumber.setDocument(new WholeNumberDocument());
    // Starts at 2.
    txtNumber.setText("2");

    JSeparator divLine = new JSeparator();

    JButton btnOk = new JButton(Languages.getString(200));
    btnOk.setName("btnOk");
    btnOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _ok = true;
        dispose();
      }
    });

    JButton btnCancel = new JButton(Languages.getString(29));
    btnCancel.setName("btnCancel");
    btnCancel.addActionListener(cancelListener);

    UIUtils.setButtonPrefSize(btnCancel, btnOk);

    JPanel buttons = new JPanel();
    buttons.setName("buttons");

    String version = System.getProperty("java.vm.vendor");
    // On a JVM whose vendor name contains "apple", Cancel is placed before OK; elsewhere OK comes
    // first.
    if (version.toLowerCase().indexOf("apple") >= 0) {
      buttons.add(btnCancel);
      buttons.add(btnOk);
    } else {
      buttons.add(btnOk);
      buttons.add(btnCancel);
    }

    btnOk.setDefaultCapable(true);
    // Enter triggers OK through the default button.
    getRootPane().setDefaultButton(btnOk);

    getContentPane().setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 14;
    gbc.insets.left = 20;
    gbc.insets.right = 20;

    getContentPane().add(radioColumns, gbc);

    gbc.insets.top = 6;
    getContentPane().add(radioRows, gbc);

    // RELATIVE puts the label next to the last cell in the row, so the text field that follows
    // with REMAINDER shares the same row.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbc.insets.top = 14;
    gbc.insets.right = 0;
    getContentPane().add(lblNumber, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 0;
    gbc.insets.right = 20;
    getContentPane().add(txtNumber, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 20;
    gbc.insets.bottom = 14;
    getContentPane().add(divLine, gbc);

    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.bottom = 14;
    getContentPane().add(buttons, gbc);

    pack();

    UIUtils.positionDialog(this);
    // The values below are read after show returns. For a modal dialog that happens once OK or
    // Cancel has disposed it, so they hold the user's final input.
    show();

    _columns = radioColumns.isSelected();
    try {
      // Integer.parseInt throws on an empty string, so clearing the field gives 0.
      _number = Integer.parseInt(txtNumber.getText());
    } catch (NumberFormatException e) {
      _number = 0;
    }
  }

  public int getNumber() {
    return _number;
  }

  public boolean getColumns() {
    return _columns;
  }

  /**
   * True only when OK was pressed; Cancel and Escape leave it false.
   */
  public boolean ok() {
    return _ok;
  }
}
