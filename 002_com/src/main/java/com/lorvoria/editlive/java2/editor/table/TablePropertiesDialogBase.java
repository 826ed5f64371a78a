/*
 * Base for table property dialogs: builds a background-image section (tristate checkbox, address
 * field, browse button) and a colour picker, and lays out a shared heading row. The constructor
 * stores the command handler and then wires the controls, so the picker is created with it.
 * Subclasses call commonLayout and layoutColorPicker to place the shared parts. They must set
 * _htmlDoc before the browse button is used, because the image action reads its base URL from it.
 * The checkbox and browse handlers both control whether the address field is enabled, whether it
 * is editable, and its text.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPickerComponent;
import com.lorvoria.editlive.java2.editor.image.InsertServerImageAction;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.java2.editor.ui.TristateCheckbox;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.AccessibilityUtils;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public abstract class TablePropertiesDialogBase extends OkCancelDialogBase {

  TristateCheckbox useImage = new TristateCheckbox(Languages.getString(1228));
  JTextField imageAddress = JComponentFactory.createTextField();
  protected JButton selectImage = new JButton();

  /**
   * The editor command handler.
   */
  protected EditorCommandHandler _edCommand;

  /**
   * Used to get the base URL when selecting a background image.
   */
  protected LorvoriaHTMLDocument _htmlDoc;

  protected JLabel lblGeneral = new JLabel();
  JSeparator divGeneral = new JSeparator();
  protected JPanel imagePanel = new JPanel();

  /**
   * One constraints object shared with subclasses; commonLayout leaves it at gridwidth 2, weightx
   * 0, anchor CENTER, left inset 20 and right inset 0 for the rows they add next.
   */
  protected GridBagConstraints _gbc = new GridBagConstraints();

  protected ColorPickerComponent _colorPicker;

  public TablePropertiesDialogBase (Frame frame, EditorCommandHandler edCommand) {
    super(frame);
    _edCommand = edCommand;
    // Runs after _edCommand is assigned because the colour picker is built with it.
    init();
  }

  private void init() {
    setResizable(false);
    AccessibilityUtils.setAccessibleName(imageAddress, Languages.getString(1228));
    _colorPicker = new ColorPickerComponent(this, _edCommand, true);
    this.useImage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        useImage_actionPerformed(e);
      }
    });
    // Keyboard focus goes from the checkbox to the address field to the browse button.
    useImage.setNextFocusableComponent(imageAddress);
    imageAddress.setNextFocusableComponent(selectImage);
    // Disabled until the checkbox or a chosen image enables it.
    imageAddress.setEnabled(false);
    // on Mac the field stays editable
    if(!EditorCommandHandler.IS_MAC){
      imageAddress.setEditable(false);
    }

    this.selectImage.setText(Languages.getString(28));
    this.selectImage.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bgImage_actionPerformed(e);
      }
    });
  }

  protected void commonLayout () {
    Container contentPane = this.getContentPane();
    _gbc.gridx = 0;
    _gbc.gridwidth = GridBagConstraints.REMAINDER;
    _gbc.fill = GridBagConstraints.BOTH;
    _gbc.anchor = GridBagConstraints.LINE_START;
    _gbc.insets.left = 20;
    _gbc.insets.right = 20;
//////////////////////general section
    contentPane.add(imagePanel, _gbc);

    DialogLayoutUtils.layoutGridXRelativeWidth1AnchorWestFillHorizontalInsetsTop14Left20Right6(_gbc, contentPane, this.lblGeneral);

    // Back to REMAINDER so the separator closes the row, with weightx 1.0 giving it the spare
    // width.
    _gbc.gridwidth = GridBagConstraints.REMAINDER;
    _gbc.weightx = 1.0;
    _gbc.insets.left = 0;
    _gbc.insets.right = 20;
    contentPane.add(this.divGeneral, _gbc);

    _gbc.gridwidth = 2;
    _gbc.weightx = 0.0;
    _gbc.anchor = GridBagConstraints.CENTER;
    _gbc.insets.left = 20;
    _gbc.insets.right = 0;

  }

  protected void bgImage_actionPerformed(ActionEvent e) {
    // Stays empty when the document has no base URL; otherwise the base is passed to the image
    // dialog in external form.
    String sBase = new String();
    if (_htmlDoc.getBase() != null) {
      sBase = _htmlDoc.getBase().toExternalForm();
    }
    final InsertServerImageAction serverImageAction = new InsertServerImageAction(JOptionPane.getFrameForComponent(this), _edCommand, sBase,
                                             Languages.getString(1229));
    serverImageAction.addDialogSaveListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String imgStr = serverImageAction.getImageURL();
        // An empty URL leaves the section untouched; any other value ticks the box and puts the
        // URL into an enabled, editable field.
        if (!"".equals(imgStr)) {
          useImage.setSelected(true);
          imageAddress.setEnabled(true);
          imageAddress.setEditable(true);
          imageAddress.setText(imgStr);
        }
      }
    });
    serverImageAction.setVisible(true);
  }

  protected void useImage_actionPerformed(ActionEvent e) {
    // The field opens for editing only when the box is selected and in state 2; every other case
    // disables it, and state 1 also wipes the text, while any other state keeps it.
    if (useImage.isSelected() && useImage.getState() == 2) {
      imageAddress.setEnabled(true);
      imageAddress.setEditable(true);
    }
    else {
      if (useImage.getState() == 1) {
        imageAddress.setText("");
      }
      imageAddress.setEnabled(false);
      // on Mac the field stays editable
      if(!EditorCommandHandler.IS_MAC){
        imageAddress.setEditable(false);
      }
    }
  }

  protected void layoutColorPicker(Container contentPane){
    _colorPicker.layout(contentPane);
  }

  public void setSelectedColor(String backgroundColor){
    _colorPicker.setSelectedColor(backgroundColor);
  }

  public String getSelectedColor(){
    return _colorPicker.getSelectedColor();
  }


}
