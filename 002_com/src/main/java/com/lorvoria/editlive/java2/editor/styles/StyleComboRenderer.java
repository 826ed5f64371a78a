/*
 * Draws each entry of a style combo box as one reused panel, with a text label at the leading edge
 * and an icon label at the trailing edge, all read from a LorvoriaAction's values: name, icon,
 * "fontface", colours, "border", and the heading and enabled flags. The last value, index,
 * selection and focus are remembered, and a call matching all four returns the panel untouched.
 * Index -1 is the combo's own display area, which gets list defaults instead of per-style fonts
 * and colours. When a style font is present, the combo's popup may also be widened so the text
 * fits.
 */
package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class StyleComboRenderer extends JPanel implements ListCellRenderer {

  /**
   * Kept only so the popup can be found through the combo's UI and widened while rendering.
   */
  private JComboBox _combo;

    // caches to allow us to not keep instantiating
    private Object _lastValue = null;
    /**
     * Starts at -2 because Swing never passes that index, so the first call always renders even
     * though the value also starts as null.
     */
    private int _lastIndex = -2;
    private boolean _lastWasSelected = false;
    private boolean _lastHasFocus = false;

  public StyleComboRenderer(JComboBox combo) {
    _combo = combo;

    setOpaque(true);
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

    //Note that we need to make sure that the component orientation is manually set here.
    UIUtils.setComponentOrientation(this);

      // we cache our last state and only rebuild if things are actually different.
      if(value == _lastValue && _lastIndex == index && _lastWasSelected == isSelected && _lastHasFocus == cellHasFocus) {
            // The value is compared by reference, so a style object whose looked-up font or
            // colours changed is not redrawn until the index, selection or focus changes too.
            return this;
      }
      
      // let's mark the current state as being the new state;
      _lastValue = value;
      _lastIndex = index;
      _lastWasSelected = isSelected;
      _lastHasFocus = cellHasFocus;

    // The labels are rebuilt on every render, so the previous ones must be removed or they would
    // pile up in the panel.
    removeAll();
    if (value == null) {
      // A null value is shown as a plain "Normal" entry; any non-null value that is not a
      // LorvoriaAction fails the cast below.
      value = new LorvoriaAction("Normal");
    }
    // set all flags if needed.
    LorvoriaAction action = (LorvoriaAction) value;
    // This is an identity check, so only the Boolean.TRUE constant, as set by
    // createStyleHeadingAction, marks a heading.
    boolean isHeading = Boolean.TRUE == action.getValue(UpdatingStyleAction.IS_HEADING);

    String text = (String) action.getValue(Action.NAME);
    JLabel textLabel = new JLabel(text);
    if (isHeading) {
      textLabel.setHorizontalTextPosition(JLabel.CENTER);
      textLabel.setHorizontalAlignment(JLabel.CENTER);
    }
    textLabel.setComponentOrientation(list.getComponentOrientation());

    JLabel iconLabel;
    // Only popup rows (index 0 or more) show the style icon; the display area gets an empty label
    // so the layout stays the same.
    if (index >= 0) {
      Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
      if (icon != null) {
        iconLabel = new JLabel(icon);
      } else {
        iconLabel = new JLabel();
      }
    } else {
      iconLabel = new JLabel();
    }
    iconLabel.setComponentOrientation(list.getComponentOrientation());


    setFont(list.getFont());
    textLabel.setFont(list.getFont());
    if (index != -1) {
      Font f = (Font) action.getValue("fontface");
      
      if (f != null) {
        textLabel.setFont(f);
        setFont(f);
        Toolkit kit = textLabel.getToolkit();
        FontMetrics fm = kit.getFontMetrics(f);
        Rectangle2D bounds = fm.getStringBounds(textLabel.getText(), textLabel.getGraphics());

        // set the preferred width of all but separators
        int newWidth = (int)bounds.getWidth();
        // For example, a text 80 pixels wide gives 105, and a style whose "border" is TRUE gets a
        // fixed 105 by 33 label.
        newWidth += 25;
        if(Boolean.TRUE.equals(action.getValue("border"))) {
            textLabel.setPreferredSize(new Dimension(newWidth, 33));
        }

          // also check if we care about the current popup's width and don't show it small.
          if (!VersionUtils.IS_MAC && _combo.getUI().getAccessibleChildrenCount(_combo) > 0 && _combo.getUI().getAccessibleChild(_combo, 0) instanceof JPopupMenu) {
              JPopupMenu popup = (JPopupMenu)_combo.getUI().getAccessibleChild(_combo, 0);
              newWidth += 34; // we need a bit of padding here 
                int oldWidth = popup.getWidth();
                if (newWidth > oldWidth && popup.getHeight() > 0) {
                    popup.setPreferredSize(new Dimension(newWidth, popup.getHeight()));
                }
          }
      }
      if (action.getValue("foregroundcolor") != null) {
        textLabel.setForeground((Color) action.getValue("foregroundcolor"));
      }
      else
      {
        textLabel.setForeground(list.getForeground());
      }
      if (action.getValue("backgroundcolor") != null) {
        textLabel.setBackground((Color) action.getValue("backgroundcolor"));
        setBackground((Color) action.getValue("backgroundcolor"));
      } else {
        textLabel.setBackground(list.getBackground());
        setBackground(list.getBackground());
      }
    } else {
      // use the defaults
      if (isSelected) {
        textLabel.setForeground(list.getSelectionForeground());
        textLabel.setBackground(list.getSelectionBackground());
        setBackground(list.getSelectionBackground());
      } else {
        textLabel.setForeground(list.getForeground());
        textLabel.setBackground(list.getBackground());
        setBackground(list.getBackground());
      }
    }
    setForeground(list.getForeground());
    iconLabel.setBackground(list.getBackground());
    iconLabel.setForeground(list.getForeground());
    // dump them in a panel
    if (isHeading) {
      // A heading's "border" value is a Border object, not a Boolean, which is why only this
      // branch uses it directly.
      setBorder((Border) action.getValue("border"));
    } else {
      if (index != -1) {
        if (Boolean.TRUE.equals(action.getValue("border"))) {
          // add a box around it separate from the display as well as possible.
          if (!isSelected) {
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(3, 3, 3, 3),
                    BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)
            ));
          } else {
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(list.getSelectionBackground(), 3),
                    BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)
            ));
          }
        } else { // let em highlight!
          // Restores the constructor's 1-pixel leading inset, since the panel is reused and may
          // still carry a boxed or heading border.
          setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
          if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            textLabel.setBackground(list.getSelectionBackground());
            textLabel.setForeground(list.getSelectionForeground());
            iconLabel.setBackground(list.getSelectionBackground());
            iconLabel.setForeground(list.getSelectionForeground());
          }
        }
      } else {
        // The display area shows no border.
        setBorder(null);
      }
    }

    // BEFORE_LINE_BEGINS and AFTER_LINE_ENDS follow the component orientation set above, so the
    // text stays on the leading side and the icon on the trailing side in right-to-left layouts
    // too.
    add(textLabel, BorderLayout.BEFORE_LINE_BEGINS);
    add(iconLabel, BorderLayout.AFTER_LINE_ENDS);
    // Only an explicit Boolean.FALSE disables the row; an action without the key stays enabled.
    boolean enabled = !Boolean.FALSE.equals(action.getValue(UpdatingStyleAction.IS_ENABLED));
    setEnabled(enabled);
    return this;
  }
}
