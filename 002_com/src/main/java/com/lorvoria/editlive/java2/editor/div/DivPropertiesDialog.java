/*
 * Lays out the div properties form: an alignment combo box, an optional width with a pixel or
 * percent unit, and an id field, above the OK/Cancel buttons from the base class. Every control is
 * bound to a button model, combo model or document taken from DivPropertiesDialogModel. Edits
 * therefore land directly in the model, and the save listener added by the caller reads them from
 * there. Construction runs initFields, then layoutUI, then pack and positioning, in that order.
 */
package com.lorvoria.editlive.java2.editor.div;

import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DivPropertiesDialog extends OkCancelDialogBase
{
  /**
   * Package-visible controls, all created in initFields; those that hold values share their state
   * with the model.
   */
  JLabel _lblLayout;
  JLabel _lblAlignment;
  JComboBox _cmbAlignment;
  JCheckBox _chkSpecifyWidth;
  JTextField _widthField;
  JRadioButton _heightInPixels;
  JRadioButton _heightInPercent;
  JLabel _lblGeneral;
  JLabel _lblID;
  JTextField _idField;
  private JPanel _buttonPanel;

  public DivPropertiesDialog(Dialog parent, DivPropertiesDialogModel model)
  {
    super(parent);
    init(model);
  }

  public DivPropertiesDialog(Frame owner, DivPropertiesDialogModel model)
  {
    super(owner);
    init(model);
  }

  /**
   * The fields must exist before layoutUI adds them, and pack must follow the layout so the window
   * fits the laid-out components.
   */
  private void init(DivPropertiesDialogModel model)
  {
    initFields(model);
    layoutUI();

    pack();

    UIUtils.positionDialog(this);
  }

  private void initFields(DivPropertiesDialogModel model)
  {
    setTitle(Languages.getString(1546));
    _lblLayout = new JLabel(Languages.getString(96));
    _lblAlignment = new JLabel(Languages.getString(15));
    _cmbAlignment = new JComboBox();
    _cmbAlignment.setEditable(false);
    _cmbAlignment.setName("_cmbAlignment");
    // Because the model is shared, the chosen alignment is read back from the model and not from
    // this combo box.
    _cmbAlignment.setModel(model.getAlignmentModel());
    _chkSpecifyWidth = new JCheckBox(Languages.getString(230));
    _chkSpecifyWidth.setName("_chkSpecifyWidth");
    // This button model also drives a listener in the model that enables or disables the width
    // field and the unit buttons.
    _chkSpecifyWidth.setModel(model.getWidthModel());
    _widthField = JComponentFactory.createTextField(5);
    _widthField.setHorizontalAlignment(SwingConstants.LEADING);
    _widthField.setName("_widthField");
    _widthField.setDocument(model.getWidthDocument());
    // Registered after the document is set; the model sets the field's enabled state from the
    // check box now and updates it whenever the box changes.
    model.registerWidthField(_widthField);
    _heightInPixels = new JRadioButton(Languages.getString(87));
    _heightInPixels.setName("_heightInPixels");
    // The pixel and percent models are already grouped in the model, so selecting one clears the
    // other.
    _heightInPixels.setModel(model.getHeightPixelsModel());
    _heightInPercent = new JRadioButton(Languages.getString(86));
    _heightInPercent.setName("_heightInPercent");
    _heightInPercent.setModel(model.getHeightPercentModel());
    _lblGeneral = new JLabel(Languages.getString(1458));
    _lblID = new JLabel(Languages.getString(1547));
    _idField = JComponentFactory.createTextField();
    _idField.setHorizontalAlignment(SwingConstants.LEADING);
    _idField.setName("_idField");
    _idField.setDocument(model.getIdDocument());

    // Created with the other components so that layoutUI can place it last.
    _buttonPanel = initialiseAndCreateButtons();
  }

  private void layoutUI()
  {
    getContentPane().setLayout(new GridBagLayout());

    // One constraints object is reused for every add, and GridBagLayout copies it on each add, so
    // each change below affects only the components added after it.
    GridBagConstraints c = new GridBagConstraints();

    c.anchor = GridBagConstraints.LINE_END;

    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.top = 20;
    c.insets.left = 20;
    c.insets.right = 6;

    getContentPane().add(_lblLayout, c);

    // REMAINDER ends the row, and weightx 1.0 lets the separator take the spare width.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    c.insets.left = 0;
    c.insets.right = 20;

    getContentPane().add(new JSeparator(), c);

    c.gridwidth = 1;
    c.weightx = 0;
    c.insets.top = 14;
    c.insets.left = 20;
    c.insets.right = 6;

    getContentPane().add(_lblAlignment, c);

    c.weightx = 1.0;
    c.insets.left = 0;
    c.insets.right = 0;

    getContentPane().add(_cmbAlignment, c);

    // The check box ends the alignment row and runs to the last column.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 0;
    c.insets.left = 20;
    c.insets.right = 20;

    getContentPane().add(_chkSpecifyWidth, c);

    c.gridwidth = 1;
    // A top inset of 0 keeps the width row close under the check box.
    c.insets.top = 0;
    c.insets.right = 0;

    // lay out an empty component under the check box to get the indent right
    getContentPane().add(new JLabel(), c);
    c.fill = GridBagConstraints.NONE;
    c.insets.left = 0;
    getContentPane().add(new JLabel(), c);

    // Spanning two rows lets the percent button fall on the next row beside the field, under the
    // pixels button.
    c.gridheight = 2;
    c.anchor = GridBagConstraints.LINE_END;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets.left = 20;
    getContentPane().add(_widthField, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.gridheight = 1;
    c.anchor = GridBagConstraints.CENTER;
    c.insets.left = 6;
    c.insets.right = 20;

    getContentPane().add(_heightInPixels, c);

    // A 6-pixel gap separates the two unit buttons.
    c.insets.top = 6;

    getContentPane().add(_heightInPercent, c);

    c.gridwidth = 1;
    c.anchor = GridBagConstraints.LINE_END;
    c.insets.top = 14;
    c.insets.left = 20;
    c.insets.right = 6;

    getContentPane().add(_lblGeneral, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    c.insets.left = 0;
    c.insets.right = 20;

    getContentPane().add(new JSeparator(), c);

    c.gridwidth = 1;
    c.weightx = 0;
    c.anchor = GridBagConstraints.LINE_END;
    c.insets.left = 20;
    c.insets.right = 0;

    getContentPane().add(_lblID, c);

    // The id field spans two columns, so it reaches across the cells used by the controls above.
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.LINE_END;
    c.insets.left = 0;

    getContentPane().add(_idField, c);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    c.insets.right = 20;

    // lay out an empty component to expand to the final width
    getContentPane().add(new JLabel(), c);

    c.anchor = GridBagConstraints.LINE_END;
    c.insets.left = 20;
    // Only the button row gets a bottom inset, which gives the 20-pixel margin at the foot of the
    // dialog; nothing is added after it, so the inset is never reset.
    c.insets.bottom = 20;

    getContentPane().add(_buttonPanel, c);
  }
}
