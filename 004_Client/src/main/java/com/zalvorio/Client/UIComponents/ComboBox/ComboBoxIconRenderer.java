/*
 * Renders combo box cells and lets a ComboDisplay value supply its own icon, colors, font and
 * tooltip on top of the default rendering. Any other value only gets the application's standard
 * font.
 */
package com.zalvorio.Client.UIComponents.ComboBox;

import com.zalvorio.Client.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ComboBoxIconRenderer extends BasicComboBoxRenderer {

  private Application application;
  /**
   * Kept so the tooltip of the item being rendered can be set on the owning combo box.
   */
  private JComboBox comboBox = null;
  
  public ComboBoxIconRenderer(Application application, JComboBox comboBox) {
    super();
    this.comboBox = comboBox;
    this.application = application;
  }
  
  /**
   * @inheritDoc
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // The base call sets text, colors and border from the value and selection state first, so the
    // code below replaces only what the display returns as non-null.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (value instanceof ComboDisplay) {
      ComboDisplay cd = (ComboDisplay) value;

      Icon icon = cd.getIcon(list, value, index, isSelected, cellHasFocus);
      
      Color bg = cd.getBackgroundColor(list, value, index, isSelected, cellHasFocus);
      Color fg = cd.getForegroundColor(list, value, index, isSelected, cellHasFocus);
      Font font = cd.getFont(list, value, index, isSelected, cellHasFocus);
      String tooltip = cd.getToolTipText(list, value, index, isSelected, cellHasFocus);
      
      if (icon!=null) {
        setIcon(icon);
      }
      
      if (bg != null) {
        setBackground(bg);
      }

      if (fg != null) {
        setForeground(fg);
      }
      
      if (font != null) {
        setFont(font);
      }
      
      // The tooltip goes on the combo box itself, not the cell. It is cleared when blank so that
      // an earlier item's tooltip does not linger.
      if (tooltip != null && tooltip.trim().length() > 0) {
        comboBox.setToolTipText(tooltip);
      } else {
        comboBox.setToolTipText(null);
      }
        
    } else {
      setFont(application.getStandardFont());
    }
      
    if (index==-1) {
      // If we are rendering the selection, paint the background the same as the underlying window
      setOpaque(false);
    } else {
      setOpaque(true);
    }

    return this;
  }

  
}
