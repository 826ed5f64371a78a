/*
 * Holds the editable state of the div dialog as Swing models and documents that the dialog's
 * controls share. It converts between that state and a map keyed by CSS.Attribute.WIDTH,
 * CSS.Attribute.FLOAT and HTML.Attribute.ID. The constructor first ties the width check box to the
 * enabled state of the unit buttons and the width field, then fills the models from the div's map.
 * getSettings reads the models back into a new map and leaves out any unset value, which the
 * caller treats as an attribute to remove.
 */
package com.lorvoria.editlive.java2.editor.div;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.languages.Languages;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class DivPropertiesDialogModel
{
  private static final Log log = LogFactory.getLog(DivPropertiesDialogModel.class);
  /**
   * Index 0 means no float, 1 maps to left and 2 to right, both when FLOAT is read and when it is
   * written.
   */
  static final String[] ALIGNMENTS = new String[]{Languages.getString(51), Languages.getString(97), Languages.getString(214)};

  private ButtonModel _widthModel = new JToggleButton.ToggleButtonModel();
  private Document _widthDocument = new WholeNumberDocument();
  private ButtonModel _heightPercentModel = new JToggleButton.ToggleButtonModel();
  private ButtonModel _heightPixelsModel = new JToggleButton.ToggleButtonModel();
  private Document _idDocument = new PlainDocument();
  /**
   * This model starts on the first entry, so a div with no left or right float shows the no-float
   * choice.
   */
  private ComboBoxModel _alignmentModel = new DefaultComboBoxModel(ALIGNMENTS);
  /**
   * Null until the dialog registers its field, which is why code that touches it checks for null.
   */
  private JTextComponent _widthField;
  /**
   * The raw width as read from the div, unit included, kept so that an emptied field does not drop
   * the width.
   */
  private String _originalWidth;

  public DivPropertiesDialogModel(Map properties)
  {
    // Listeners go on first so that selecting the check box in setOptions already enables the
    // width components.
    addListeners();
    setOptions(properties);
  }

  private void addListeners()
  {
    _widthModel.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent e) {setWidthComponentsEnabled(_widthModel.isSelected());}
    });
    // Grouping the two unit models makes them exclusive.
    final ButtonGroup heightButtonGroup = new ButtonGroup();
    _heightPercentModel.setGroup(heightButtonGroup);
    _heightPixelsModel.setGroup(heightButtonGroup);
  }

  private void setOptions(Map properties)
  {
    if(properties.containsKey(CSS.Attribute.WIDTH)) {
      _widthModel.setSelected(true);
      // Example: "50%" selects percent and puts "50" in the field, "120px" selects pixels and puts
      // "120", and "120" with no unit also selects pixels.
      String width = (String) properties.get(CSS.Attribute.WIDTH);
      _originalWidth = width;
      if(width.endsWith("px")) {
        _heightPixelsModel.setSelected(true);
        width = width.substring(0, width.length() - "px".length());
      }
      else if(width.endsWith("%")) {
        _heightPercentModel.setSelected(true);
        width = width.substring(0, width.length() - "%".length());
      }
      else {
        _heightPixelsModel.setSelected(true);
      }

      setTextOnDocument(_widthDocument, width);
    }
    else {
      // setSelected(false) on a model that is already unselected fires no change, so the
      // components are disabled directly, and pixels is preselected as the unit.
      _widthModel.setSelected(false);
      setWidthComponentsEnabled(false);
      _heightPixelsModel.setSelected(true);
    }

    if(properties.containsKey(HTML.Attribute.ID)) {
      setTextOnDocument(_idDocument, (String)properties.get(HTML.Attribute.ID));
    }

    if(properties.containsKey(CSS.Attribute.FLOAT)) {
      // Lower-cased so that "Right" or "LEFT" still match; any other value leaves the first entry
      // selected.
      final String floatAttr = ((String)properties.get(CSS.Attribute.FLOAT)).toLowerCase();
      if("right".equals(floatAttr)) {
        _alignmentModel.setSelectedItem(ALIGNMENTS[2]);
      }
      else if("left".equals(floatAttr)) {
        _alignmentModel.setSelectedItem(ALIGNMENTS[1]);
      }
    }
  }

  public Map getSettings()
  {
    final Map properties = new HashMap();
    // Width is written only while the check box is on; otherwise the key is missing and the width
    // is removed from the div.
    if(_widthModel.isSelected()) {
      final String units;
      // The unit is pixels when that button is selected and percent in every other case, including
      // when neither is selected.
      if(_heightPixelsModel.isSelected()) {
        units = "px";
      }
      else {
        units = "%";
      }

      try {
        final String widthText = getWidthText();
        // An empty width field keeps the width the div had, if any, instead of a bare unit.
        if(widthText.length() > 0) {
          properties.put(CSS.Attribute.WIDTH, widthText + units);
        }
        else if(_originalWidth != null) {
          properties.put(CSS.Attribute.WIDTH, _originalWidth);
        }
      }
      catch(BadLocationException e) {
        log.error("Unable to store section width in document", e);
      }
    }

    // The first entry adds no FLOAT key, so saving removes the float.
    final String selectedItem = (String) _alignmentModel.getSelectedItem();
    if(selectedItem.equals(ALIGNMENTS[1])) {
      properties.put(CSS.Attribute.FLOAT, "left");
    }
    else if(selectedItem.equals(ALIGNMENTS[2])) {
      properties.put(CSS.Attribute.FLOAT, "right");
    }
    try {
      final String id = getIDText();
      // An empty id adds no key, so saving removes the div's id.
      if(id.length() > 0) {
        properties.put(HTML.Attribute.ID, id);
      }
    }
    catch(BadLocationException e) {
      log.debug("Unable to store section id in document", e);
    }
    return properties;
  }

  private void setWidthComponentsEnabled(boolean enabled)
  {
    _heightPercentModel.setEnabled(enabled);
    _heightPixelsModel.setEnabled(enabled);
    if(_widthField != null) {
      _widthField.setEnabled(enabled);
    }
  }

  /**
   * Replaces the document's whole text; any failure is only logged.
   */
  private void setTextOnDocument(Document document, String text)
  {
    try {
      document.remove(0, document.getLength());
      document.insertString(0, text, SimpleAttributeSet.EMPTY);
    }
    catch(Exception ex) {
      log.warn("Unable to parse width: " + text, ex);
    }
  }

  /**
   * Returns the number typed in the width field, without a unit.
   */
  String getWidthText() throws BadLocationException
  {
    return _widthDocument.getText(0, _widthDocument.getLength());
  }

  String getIDText() throws BadLocationException
  {
    return _idDocument.getText(0, _idDocument.getLength());
  }

  public ComboBoxModel getAlignmentModel()
  {
    return _alignmentModel;
  }

  public ButtonModel getWidthModel()
  {
    return _widthModel;
  }

  public Document getWidthDocument()
  {
    return _widthDocument;
  }

  public ButtonModel getHeightPercentModel()
  {
    return _heightPercentModel;
  }

  public ButtonModel getHeightPixelsModel()
  {
    return _heightPixelsModel;
  }

  public Document getIdDocument()
  {
    return _idDocument;
  }

  /**
   * The dialog calls this after binding the field; it syncs the field with the check box, since
   * earlier enable changes could not reach the field.
   */
  public void registerWidthField(JTextComponent widthField)
  {
    this._widthField = widthField;
    _widthField.setEnabled(_widthModel.isSelected());
  }
}
