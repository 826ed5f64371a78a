/*
 * Builds and runs a table dialog that edits either a row or a column, chosen by a constructor
 * flag. The constructor builds the controls and fills the combo boxes in initGUI. It then uses
 * applySettings to copy a string-keyed map of current values into them, including "different..."
 * markers for selections whose cells disagree. Afterwards getChangedSettings reads the controls
 * back into a new map keyed by CSS attributes. Background colour and image controls belong to the
 * base class and are reached through its fields and helpers.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.ui.TristateCheckbox;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.AccessibilityUtils;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.html.CSS;

/**
 * One dialog class serves both cases; _isRow decides which alignment and size controls are laid
 * out, which size attribute is written, and which title is shown.
 */
public class RowColPropertiesDialog extends TablePropertiesDialogBase {
  // True if we are showing the dialog for a row.
  private boolean _isRow = false;

  private JLabel lblHAlign = new JLabel(Languages.getString(1495));
  private JComboBox _hAlign = JComponentFactory.createComboBox("_hAlign", lblHAlign);
  private JLabel lblVAlign = new JLabel(Languages.getString(322));
  private JComboBox _vAlign = JComponentFactory.createComboBox("_vAlign", lblVAlign);

  /**
   * Tristate checkbox: state 1 is what applySettings uses when the selected cells have different
   * sizes.
   */
  TristateCheckbox _specSize;
  JTextField _size;
  private JRadioButton _pixels;
  JRadioButton _percent;

  // Settings the dialog was opened with.
  private Map _settings;

  /**
   * Order matters: _settings must be stored before initGUI reads it, and initGUI must add the
   * combo items before applySettings can select among them.
   */
  public RowColPropertiesDialog(Component owner, Map settings, boolean isRow, EditorCommandHandler edComm, LorvoriaHTMLDocument htmlDoc) {
    super(JOptionPane.getFrameForComponent(owner), edComm);
    _htmlDoc = htmlDoc;
    _isRow = isRow;
    _settings = settings;
    initGUI();
    pack();
    applySettings(settings);
    UIUtils.positionDialog(this);
  }

  /**
   * Builds a fresh map on each call, keyed by CSS.Attribute constants rather than the string keys
   * of the input map; each get...Changed helper adds its own entries.
   */
  public Map getChangedSettings() {
    Map settings = new HashMap();

    // If we are for a row, we only want to apply:
    // * horizontal cell alignment
    // * size
    // * background color
    // * background image
    // calling these methods will apply them to the datastructure.

    if (!_isRow) {
      // Rows get no vertical alignment entry at all, matching the empty space that initGUI lays
      // out in place of the vertical combo box.
      getVerticalAlignmentChanged(settings);
    }
    
    // This always adds a TEXT_ALIGN entry, with a null value when Default or Multiple is selected.
    getHorizontalAlignmentChanged(settings);
    getHeightChanged(settings);
    getBackgroundColorChanged(settings);
    getBackgroundChanged(settings);

    return settings;
  } // getChangedSettings

  /**
   * Only state 2 of useImage writes an entry; state 1, set by applySettings when backgrounds
   * differ, writes nothing. Example: address "bg.png" gives "url(bg.png)".
   */
  void getBackgroundChanged(Map settings) {
    if (useImage.getState() == 2) {
      settings.put(CSS.Attribute.BACKGROUND_IMAGE, new StringBuffer().append("url(").append(imageAddress.getText()).append(")").toString());
    }
  } // getBackgroundChanged

  void getBackgroundColorChanged(Map settings) {
    Object selectedColor = getSelectedColor();
    // The Default and Multiple texts are skipped so that an untouched picker adds no colour; any
    // other selection is stored as returned by getSelectedColor.
    if (!Languages.getString(51 /* Default */).equals(selectedColor)
        && !Languages.getString(873 /* Multiple */).equals(selectedColor)) {
      settings.put(CSS.Attribute.BACKGROUND_COLOR, selectedColor);
    }
  } // getBackgroundColorChanged

  private void getHorizontalAlignmentChanged(Map settings) {
    String spec = (String) _hAlign.getSelectedItem();
    String val = null;
    
    // Matches the localised display text, so Default and the Multiple item added by applySettings
    // match no branch and leave val null.
    if (spec.equals(Languages.getString(97)/*Left*/)) {
      val = "left";
    } else if (spec.equals(Languages.getString(214)/*Right*/)) {
      val = "right";
    } else if (spec.equals(Languages.getString(34)/*Center*/)) {
      val = "center";
    }
    
    settings.put(CSS.Attribute.TEXT_ALIGN, val);
  } // private void getHorizontalAlignmentChanged

  private void getVerticalAlignmentChanged(Map settings) {
    String val = null;
    // Top, Bottom, Middle and Baseline map to their CSS keywords; Default and Multiple leave val
    // null, which is still put into the map.
    String spec = (String) _vAlign.getSelectedItem();
    if (spec.equals(Languages.getString(249) /*Top*/)) {
      val = "top";
    } else if (spec.equals(Languages.getString(27) /*Bottom*/)) {
      val = "bottom";
    } else if (spec.equals(Languages.getString(111) /*Middle*/)) {
      val = "middle";
    } else if (spec.equals(Languages.getString(321) /*Baseline*/)) {
      val = "baseline";
    }
    settings.put(CSS.Attribute.VERTICAL_ALIGN, val);
  } // getVerticalAlignmentChanged

  void getHeightChanged(Map settings) {
    // Nothing is written unless the checkbox is selected. Example: "50" with Percent gives "50%",
    // and with Pixels gives "50px".
    if (_specSize.isSelected()) {
      String size = _size.getText();
      if(_percent.isSelected()) {
        size = new StringBuffer().append(size).append("%").toString();
      } else {
        size = new StringBuffer().append(size).append("px").toString();
      }

      if (_isRow) {
        settings.put(CSS.Attribute.HEIGHT, size);
      } else {
        // Columns use width instead of height.
        settings.put(CSS.Attribute.WIDTH, size);
      }
    }
  } // getHeightChanged

  /**
   * Reads the string keys differentBackground, background, differentAligns, align,
   * differentVAligns, valign, height or width, and differentSizes; a "different..." key wins over
   * the matching value key.
   */
  private void applySettings(Map settings) { 
    // Check if background image settings should be marked as multiple.
    if (settings.get("differentBackground") != null) {
      // State 1 marks the image setting as mixed; getBackgroundChanged then leaves the background
      // image out of the result.
      useImage.setState(1);
      // Show Multiple in the address field.
      imageAddress.setText(Languages.getString(873));
    } else if (settings.get("background") != null) {
      useImage.setSelected(true);
      imageAddress.setEnabled(true);
      imageAddress.setEditable(true);
      imageAddress.setText(settings.get("background").toString());
    }

    // Check if horizontal alignment should be marked as multiple.
    if (settings.get("differentAligns") != null) {
      // The Multiple item is only appended here, so it exists in the list only when the selected
      // cells disagree.
      _hAlign.addItem(Languages.getString(873));
      _hAlign.setSelectedItem(Languages.getString(873));
    } else if (settings.get("align") != null) {
      String ha = (String) settings.get("align");
      // Case-insensitive; an unrecognised value selects nothing new, so the combo box keeps its
      // first item, Default.
      if (ha.equalsIgnoreCase("left")) {
        _hAlign.setSelectedItem(Languages.getString(97));
      } else if (ha.equalsIgnoreCase("right")) {
        _hAlign.setSelectedItem(Languages.getString(214));
      } else if (ha.equalsIgnoreCase("center")) {
        _hAlign.setSelectedItem(Languages.getString(34));
      }
    }

    // Check if vertical alignment should be marked as multiple.
    if (settings.get("differentVAligns") != null) {
      _vAlign.addItem(Languages.getString(873));
      _vAlign.setSelectedItem(Languages.getString(873));
    } else if (settings.get("valign") != null) {
      String va = (String) settings.get("valign");
      if (va.equalsIgnoreCase("top")) {
        _vAlign.setSelectedItem(Languages.getString(249));
      } else if (va.equalsIgnoreCase("bottom")) {
        _vAlign.setSelectedItem(Languages.getString(27));
      } else if (va.equalsIgnoreCase("middle")) {
        _vAlign.setSelectedItem(Languages.getString(111));
      } else if (va.equalsIgnoreCase("baseline")) {
        _vAlign.setSelectedItem(Languages.getString(321));
      }
    }

    String size = null;
    // Rows read height and columns read width; without a value the checkbox is cleared and the
    // size controls are disabled.
    if (_isRow) {
      if (settings.get("height") != null) {
        _specSize.setSelected(true);
        _size.setEnabled(true);
        size =(String) settings.get("height");
      } else {
        _specSize.setSelected(false);
        setSizeDisabled();
      }

      setTitle(Languages.getString(871));
    } else {
      if (settings.get("width") != null) {
        _specSize.setSelected(true);
        _size.setEnabled(true);
        _size.setEditable(true);
        size = (String) settings.get("width");
      } else {
        _specSize.setSelected(false);
        setSizeDisabled();
      }
      
      setTitle(Languages.getString(872));
    }

    // Example: " 40% " is trimmed to "40%", selects Percent and shows "40"; "120" selects Pixels
    // and shows "120".
    if (size != null) {
      // Trim surrounding whitespace.
      size = size.trim();
      if (size.endsWith("%")) {
        _percent.setSelected(true);
        // Remove the percent character.
        size = size.substring(0, size.length()-1);
      } else {
        // Presume that the user entered no unit, in which case it defaults to
        // pixels, or that the user entered the unit px explicitly in which case
        // we presumed it is correct (if it isn't there isn't much we could do
        // about that here).
        _pixels.setSelected(true);
      }

      // Actually set the size.
      _size.setText(size);
    } else {
      // With no size given, Pixels is still selected so the radio group never starts empty.
      _pixels.setSelected(true);
    }

    // We need to do this after all the other stuff has been done, otherwise
    // it will be reset to not selected.
    if ("true".equalsIgnoreCase((String) settings.get("differentSizes"))) {
      _specSize.setState(1);
      _size.setEnabled(false);
    }
  } // private void applySettings

  /**
   * Uses one GridBagConstraints object for every add, so each component inherits whatever the
   * earlier steps left set; a change to any field carries on to later components unless it is
   * reset.
   */
  private void initGUI() {
    // Initialise the colour picker.
    if (_settings.get("differentBGColors") != null) {
      // When colours differ, the picker gets its no-change item, which getBackgroundColorChanged
      // skips so that the differing colours are kept.
      _colorPicker.showNoChangeItem();
    } else {
      String bgColor = (String) _settings.get("bgcolor");
      if (bgColor != null) {
        setSelectedColor(bgColor);
      }
    }

    // LAYOUT SECTION

    JLabel lblLayout = new JLabel(Languages.getString(96));
    JSeparator divLayout = new JSeparator(JSeparator.HORIZONTAL);

    JLabel lblBackground = new JLabel(Languages.getString(296));
    JSeparator divBackground = new JSeparator(JSeparator.HORIZONTAL);

    _hAlign.addItem(Languages.getString(51 /*Default*/));
    _hAlign.addItem(Languages.getString(97 /*Left*/));
    _hAlign.addItem(Languages.getString(214 /*Right*/));
    _hAlign.addItem(Languages.getString(34/*Center*/));
    _hAlign.setMinimumSize(_hAlign.getPreferredSize());

    // This list puts Bottom before Top; applySettings and getVerticalAlignmentChanged match items
    // by text, so the order does not affect the mapping.
    _vAlign.addItem(Languages.getString(51 /*Default*/));
    _vAlign.addItem(Languages.getString(27 /*Bottom*/));
    _vAlign.addItem(Languages.getString(111 /*Middle*/));
    _vAlign.addItem(Languages.getString(249 /*Top*/));
    _vAlign.addItem(Languages.getString(321 /*Baseline*/));
    _vAlign.setMinimumSize(_vAlign.getPreferredSize());

    String label;
    if (_isRow) {
      label = Languages.getString(228);
    } else {
      label = Languages.getString(230);
    }

    // WholeNumberDocument is the field's document, so the size text is whatever that document
    // accepts; the same label text names both the checkbox and the field.
    _size = JComponentFactory.createTextField(new WholeNumberDocument(), "", 4, null);
    _size.setName("_size");
    AccessibilityUtils.setAccessibleName(_size,label);
    _specSize = new TristateCheckbox(label);
    _specSize.setName("_specSize");
    _specSize.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          specSize_actionPerformed(e);
        }
    });

    _pixels = new JRadioButton(Languages.getString(87));
    _pixels.setName("_pixels");
    _percent = new JRadioButton(Languages.getString(86));
    _percent.setName("_percent");
    // Grouping makes Pixels and Percent exclusive, so getHeightChanged can test _percent alone and
    // treat everything else as pixels.
    ButtonGroup group = new ButtonGroup();
    group.add(_pixels);
    group.add(_percent);

    JSeparator divButtons = new JSeparator(JSeparator.HORIZONTAL);

    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.top = 20;
    gbc.insets.left = 20;
    gbc.insets.bottom = 6;
    gbc.insets.right = 4;
    contentPane.add(lblLayout, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 20;
    contentPane.add(divLayout, gbc);

    gbc.gridwidth = 2;
    gbc.gridheight = 1;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0;
    gbc.insets.left = 20;
    gbc.insets.bottom = 8;
    gbc.insets.right = 4;
    contentPane.add(lblHAlign, gbc);
    gbc.gridwidth = 1;

    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 0;
    contentPane.add(_hAlign, gbc);

    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.insets.left = 20;
    // The helper name states the span, anchor and fill it sets for the checkbox; the bottom inset
    // is set again right after it.
    DialogLayoutUtils.layoutWidthRemainderGridXRelativeHeight2AnchorWestFillNone(gbc);
    gbc.insets.bottom = 8;
    contentPane.add(_specSize, gbc);
    gbc.gridwidth = 1;

    // For rows, an empty label spanning three cells takes the place of the vertical-alignment
    // label and combo box, keeping the grid columns lined up with the column layout.
    if (_isRow) {
      setConstraintsForVerticalAlignLabel(gbc);
      gbc.insets.right = 20;
      gbc.gridwidth = 3;
      contentPane.add(new JLabel(), gbc);
    } else {
      setConstraintsForVerticalAlignLabel(gbc);
      contentPane.add(lblVAlign, gbc);
      gbc.gridwidth = 1;

      gbc.anchor = GridBagConstraints.CENTER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets.left = 0;
      gbc.insets.right = 20;
      contentPane.add(_vAlign, gbc);
    }

    gbc.insets.left = 20;
    gbc.insets.right = 10;
    gbc.gridwidth = 1;
    // The size field spans four rows, and each radio button spans two beside it, so Pixels and
    // Percent stack next to the single text field.
    gbc.gridheight = 4;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.bottom = 12;
    gbc.weightx = 1;
    contentPane.add(_size, gbc);

    gbc.insets.right = 20;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.bottom = 6;
    contentPane.add(_pixels, gbc);
    gbc.insets.bottom = 0;
    contentPane.add(_percent, gbc);
    gbc.gridwidth = 1;
    gbc.gridheight = 1;

    gbc.insets.top = 4;
    gbc.insets.left = 20;
    gbc.insets.bottom = 6;
    gbc.insets.right = 4;
    gbc.anchor = GridBagConstraints.LINE_START;
    contentPane.add(lblBackground, gbc);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.left = 0;
    gbc.insets.right = 20;
    contentPane.add(divBackground, gbc);

    // The base class adds the colour picker itself; the constraints set just before keep the
    // picker on its own row.
    layoutColorPicker(contentPane);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.left = 20;
    gbc.insets.right = 20;
    contentPane.add(imagePanel, gbc);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets.left = 20;
    contentPane.add(divButtons, gbc);

    gbc.insets.bottom = 20;
    contentPane.add(initialiseAndCreateButtons(), gbc);

    // Runs last, after imagePanel and its controls are on the content pane.
    TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(), imagePanel, useImage, imageAddress, selectImage);
  }

  /**
   * Shared by both branches of the row and column split; it resets weights, span, anchor, fill and
   * every inset except top.
   */
  private void setConstraintsForVerticalAlignLabel(GridBagConstraints gbc) {
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = 2;
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.left = 20;
    gbc.insets.bottom = 12;
    gbc.insets.right = 4;
  }

  /** Enables or disables the size fields to match the specify-size checkbox. */

  protected void specSize_actionPerformed(ActionEvent e) {
    // Re-enabling also restores editability, which setSizeDisabled clears on non-Mac systems.
    if (!_specSize.isSelected()) {
      setSizeDisabled();
    } else {
      _size.setEnabled(true);
      _size.setEditable(true);
      _percent.setEnabled(true);
      _pixels.setEnabled(true);
    }
  } // protected void specSize_actionPerformed(ActionEvent e)

  private void setSizeDisabled() {
    _size.setEnabled(false);
    _percent.setEnabled(false);
    _pixels.setEnabled(false);
    // On Mac the field is only disabled and keeps its editable flag; elsewhere it is also made
    // non-editable.
    if (!EditorCommandHandler.IS_MAC) {
      _size.setEditable(false);
    }
  }
} // public class RowColPropertiesDialog extends TablePropertiesDialogBase
