/*
 * Builds a labelled colour field: a disabled text field that shows either a solid background
 * colour or a word such as the default or no-change text, plus a popup button whose colour menu
 * writes back into it. Menu picks arrive as action commands through one listener and go through
 * setSelectedColor. That method updates the field, the stored value and the editor's colour
 * chooser value. layout adds the label, field and button to a caller's GridBagLayout container in
 * one row.
 */
package com.lorvoria.editlive.java2.editor.color;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.ui.PopupButton;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.AccessibilityUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColorPickerComponent {
  private static final Log log = LogFactory.getLog(ColorPickerComponent.class);  
  private EditorCommandHandler _edCommand;
  private Component _parent;
  JLabel _lblColor;
  private JTextField _colorDisplay;
  /**
   * Null when the default entry is chosen, the no-change text when that entry is chosen, and
   * otherwise the colour string passed to setSelectedColor.
   */
  private String _selectedColor;
  private PopupButton _colorPopoutButton;
  private ColorPopupDialogAction _dialogColorAction;
  private ImageIcon _pickerIcon;

  
  public ColorPickerComponent(Component parent, EditorCommandHandler edCommand, boolean isTablePicker) {
    _parent = parent;
    _edCommand = edCommand;
    // The icon is loaded before init, because init builds the popup button that uses it.
    loadPickerIcon(isTablePicker);
    init();    
  }
  
  private void loadPickerIcon(boolean isTablePicker) {
    final String iconPath;
    if(isTablePicker){
      iconPath = "colour_chooser_table_16.png";
    }else {
      iconPath = "colour_chooser_16.png";
    }
    // Looked up relative to this class's package.
    URL iconURL = ColorPickerComponent.class.getResource(iconPath);
    _pickerIcon = new ImageIcon(iconURL);
  }
  
  private void init() {
    _lblColor = new JLabel();    
    _lblColor.setText(new StringBuffer().append(Languages.getString(290)).append(":").toString());
    _colorDisplay = new JTextField();
    _colorDisplay.setEnabled(false);
    // The size is measured from both word values, so the field can show either one without
    // resizing.
    calculateMinimumSizeOfColorDisplay();
    setColorDisplayToText(ColorPopupDialogAction.DEFAULT);
    _colorDisplay.setHorizontalAlignment(JTextField.CENTER);
    // Keeps the disabled field's text in the normal foreground colour instead of the greyed
    // disabled colour.
    _colorDisplay.setDisabledTextColor(_colorDisplay.getForeground());
    
    initPopupButton(false);
  }
  
  /**
   * Sets each word value in turn to read the field's preferred size, then keeps the larger width
   * and the larger height as the minimum. For example, 60x20 and 80x20 give 80x20.
   */
  private void calculateMinimumSizeOfColorDisplay() {
    _colorDisplay.setText(ColorPopupDialogAction.DEFAULT);
    Dimension defaultSize = _colorDisplay.getPreferredSize();
    _colorDisplay.setText(ColorPopupDialogAction.NO_CHANGE);
    Dimension noChangeSize = _colorDisplay.getPreferredSize();
    
    int bestHeight = Math.max(defaultSize.height, noChangeSize.height);
    int bestWidth = Math.max(defaultSize.width, noChangeSize.width);
    _colorDisplay.setMinimumSize(new Dimension(bestWidth, bestHeight));
  }
  
  /**
   * Creates a new action and button on each call and points the button at the display field. The
   * previous button is dropped but not removed from any container it was added to.
   */
  private void initPopupButton(boolean showNoChangeItem) {
    _dialogColorAction = createDialogColorAction(showNoChangeItem);
    _colorPopoutButton = new ColorPopupDialogButton(_dialogColorAction);
    _colorPopoutButton.setIcon(_pickerIcon);
    _colorPopoutButton.setDisplayComponent(_colorDisplay);
    AccessibilityUtils.setAccessibleName(_colorPopoutButton, Languages.getString(863));
  }

  private ColorPopupDialogAction createDialogColorAction(boolean showNoChangeItem) {
    ActionListener colorChangeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String strColor = e.getActionCommand();
        // A null command comes from the more colours entry, whose wrapping listener sends null, so
        // the full chooser is opened. A null result from it leaves the selection unchanged.
        if (strColor == null) {
          strColor = UIUtils.getColorFromChooser(_parent, _edCommand);
        }
        
        if (strColor != null) {
          try {
            setSelectedColor(strColor);
          } catch (Exception exception) {
            log.debug(exception);
          }
        }
      }
    };
    return new ColorPopupDialogAction(_edCommand.getConfig(), colorChangeListener, showNoChangeItem);
  }

  /**
   * Must run before layout, since layout adds whichever button exists at that time. The field also
   * starts on the no-change value.
   */
  public void showNoChangeItem() {
    initPopupButton(true);
    setSelectedColor(ColorPopupDialogAction.NO_CHANGE);
  }
  
  public void layout(Container contentPane) {
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weighty = 0;    
    gbc.gridwidth = 2;
    gbc.insets.left =  20;
    gbc.insets.right =  0;
    contentPane.add(_lblColor, gbc);

    gbc.gridwidth = 1;
    gbc.insets.left =  0;
    gbc.insets.right =  0;
    contentPane.add(_colorDisplay, gbc);

    // Wrapping the button in a zero-gap FlowLayout panel keeps it at its square preferred size
    // rather than stretched by the horizontal fill. The panel's minimum is pinned to that size.
    JPanel popoutButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0 , 0));
    popoutButtonPanel.add(_colorPopoutButton);
    popoutButtonPanel.setMinimumSize(popoutButtonPanel.getPreferredSize());
    
    gbc.weightx = 0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;      
    gbc.insets.left = 5;
    contentPane.add(popoutButtonPanel, gbc);
    
    _colorDisplay.setName("colorDisplay");
    _colorPopoutButton.setName("colorPopoutButton");
  }
  
  /**
   * There are three cases. The default text is shown as words and stored as null. The no-change
   * text is shown as words and stored as is. Anything else is decoded as a colour, for example
   * "#FF0000" or "0xFF0000", painted as the field background with the text cleared.
   */
  public void setSelectedColor(String backgroundColor) {
    if (ColorPopupDialogAction.DEFAULT.equals(backgroundColor)) {
      setColorDisplayToText(backgroundColor);
      _selectedColor = null;
    }else if (ColorPopupDialogAction.NO_CHANGE.equals(backgroundColor)) {
      setColorDisplayToText(backgroundColor);
      _selectedColor = backgroundColor;
    }else {    
      _colorDisplay.setBackground(Color.decode(backgroundColor));
      _colorDisplay.setText("");
      _selectedColor = backgroundColor;
    }
    // Passes on the stored value, so choosing the default hands over null.
    UIUtils.setColorChooserValue(_edCommand, _selectedColor);
  }
  
  public String getSelectedColor() {
    return _selectedColor;
  }
  
  /**
   * The background goes back to white so the words are readable after a colour was shown.
   */
  private void setColorDisplayToText(String text) {
    _colorDisplay.setText(text);
    _colorDisplay.setBackground(Color.WHITE);
  }

  public PopupButton getColorPopoutButton() {
    return _colorPopoutButton;
  }
}
