/*
 * Renders a combo box or list cell as a row of fixed-width text segments after an optional icon,
 * laid out left to right in one reused panel. Segment text comes from a String array, from a
 * ConvertStringArray value, or from the value's toString in the first segment. A ComboDisplay
 * value can also override the background, tooltip, icon, colors, fonts and widths, and can add a
 * hatched highlight border. The labels are created in setupPanel from the width count set just
 * before it.
 */
package com.zalvorio.Client.UIComponents.ComboBox;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Border.HatchedBorder;
import com.zalvorio.ClientServer.Interfaces.ConvertStringArray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Cell renderer to display multiple segments in a combo box.
 * 
 *
 */
public class MultiSegmentComboBoxRenderer extends BasicComboBoxRenderer.UIResource {
  /**
   * Used only to read popup visibility and enabled state. When no combo is passed, the constructor
   * substitutes a fresh JComboBox.
   */
  private JComboBox uiCombo = new JComboBox();
  private boolean isforlistbox = false;
  private Application application;
  private int noSegments;
  private int[] widths;
  private JPanel panel;
  private JLabel[] labels;
  private JLabel iconLabel;
  private JLabel iconSpacer;
  private Border hatchedBorder;
  private ImageIcon image = null;
  
  /**
   * Constructor.
   * 
   * @param application
   * @param widths
   */
  public MultiSegmentComboBoxRenderer(Application application, int[] widths) {
    // The list-box form. With no combo, text colors follow the list rather than switching to black
    // when the popup is closed.
    this(application, widths, null);    
    isforlistbox = true;
  }
  
  /**
   * Constructor.
   * @param application
   * @param widths
   * @param combo
   */
  public MultiSegmentComboBoxRenderer(Application application, int[] widths, JComboBox combo) {
    super();
    this.application = application;
    // setWidths must run before setupPanel because it sets noSegments, which fixes how many labels
    // are created.
    setWidths(widths);
    setupPanel();
    hatchedBorder = new HatchedBorder(Color.black);
    uiCombo = combo;
    if (uiCombo==null) {
      uiCombo = new JComboBox();
    }
    setFont(application.getStandardFont());
  }

  private void setupPanel() {
    panel = new JPanel();
    panel.setBorder(new EmptyBorder(1, 1, 1, 1));
    BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
    panel.setLayout(boxLayout);
    panel.setOpaque(true);
    
    iconLabel = new JLabel();
    getIconLabel().setOpaque(false);
    panel.add(getIconLabel());
    
    iconSpacer = new JLabel();
    iconSpacer.setOpaque(false);
    panel.add(iconSpacer);
    
    labels = new JLabel[noSegments];
    for (int i=0; i<noSegments; i++) {
      labels[i] = new JLabel();
      labels[i].setOpaque(false);
      labels[i].setBorder(null);
      labels[i].setText(" ");
      labels[i].setHorizontalAlignment(SwingConstants.LEFT);
      labels[i].setFont(application.getStandardFont());
      panel.add(labels[i]);
    }
    
  }

  /**
   * @inheritDoc
   */
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    // With zero widths there are no labels to fill, so the plain base renderer output is returned.
    if (noSegments <= 0) {
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
    String[] values = new String[noSegments];
    values[0] = "";
    if (value != null) {
      if (value instanceof String[]) {
        // An array or converted value replaces the default array, so it may have fewer or more
        // entries than there are segments; the loops below cope with both.
        values = (String[])value;
      } else if (value instanceof ConvertStringArray) {
        values = ((ConvertStringArray)value).toStringArray();
      } else {
        values[0] = value.toString();
      }
    }

    // The base renderer is run for its selection-aware background, foreground and border, which
    // are then copied onto the panel.
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    panel.setBackground(new Color(getBackground().getRGB()));
    for (int i=0; i<noSegments; i++) {
      // While the closed combo shows its selection, text is forced to black. In the open popup or
      // a list, the list's selection-aware color is used.
      labels[i].setForeground(uiCombo.isPopupVisible() || isforlistbox ? new Color(getForeground().getRGB()) : Color.black);
    }
    
    if (isSelected) {
      // A selected cell borrows the border the base renderer just computed. Other cells get the
      // same 1-pixel empty border set in setupPanel.
      panel.setBorder(getBorder());
    } else {
      panel.setBorder(new EmptyBorder(1, 1, 1, 1));
    }
    
    getIconLabel().setIcon(image);
    // The spacer gives an icon a gap equal to the renderer's icon-text gap. Without an image, only
    // its minimum size is cleared.
    if (image==null) {
      iconSpacer.setMinimumSize(null);
    } else {
      Dimension isd = new Dimension(getIconTextGap(), 0);
      iconSpacer.setMinimumSize(isd);
      iconSpacer.setPreferredSize(isd);
      iconSpacer.setMaximumSize(isd);
    }
    labels[0].setToolTipText(null);
    
    ComboDisplay cd = null;
    if (value instanceof ComboDisplay) {
      cd = (ComboDisplay)value;
      
      Color bgColor = cd.getBackgroundColor(list, value, index, isSelected, cellHasFocus);
      if (bgColor != null) {
        panel.setBackground(bgColor);
      }
    
      String tooltip = cd.getToolTipText(list, value, index, isSelected, cellHasFocus);
      if (tooltip != null && tooltip.trim().length() > 0) {
        labels[0].setToolTipText(tooltip);
      }
      
      ImageIcon ic = cd.getIcon(list, value, index, isSelected, cellHasFocus);
      if (ic!=null) {
        getIconLabel().setIcon(ic);
        Dimension isd = new Dimension(getIconTextGap(), 0);
        iconSpacer.setMinimumSize(isd);
        iconSpacer.setPreferredSize(isd);
        iconSpacer.setMaximumSize(isd);
      }
    
      if (cd.isHighlighted()) {
        panel.setBorder(hatchedBorder);
      }
    }
    
    for (int i=0; i<noSegments; i++) {
      labels[i].setText(" ");
      if (values==null || values.length<=i || values[i]==null){
        continue;
      }
      labels[i].setText(values[i]);
      // A disabled state greys the text and gives the selected cell a pale blue background. The
      // display's own foreground applies only when both the list and the combo are enabled.
      if (!uiCombo.isEnabled() || !list.isEnabled()) {
        labels[i].setForeground(Color.lightGray);
        if (isSelected) {
          panel.setBackground(new Color(220, 220, 255));
        }
      }
      labels[i].setFont(application.getStandardFont());
      if (cd != null) {
        Color fgColor = cd.getForegroundColor(list, value, index, isSelected, cellHasFocus);
        if (fgColor != null && list.isEnabled() && uiCombo.isEnabled()) {
          labels[i].setForeground(fgColor);
        }
        
        Font font = cd.getFont(list, value, index, isSelected, cellHasFocus);
        if (font != null) {
          labels[i].setFont(font);
        }
      }
    }
    
    int[] dwidths = widths;
    if (cd!=null) {
      dwidths = cd.getCellWidths(list, value, index, isSelected, cellHasFocus);
      if (dwidths==null || dwidths.length != widths.length) {
        dwidths = widths;
      }
    }
    
    // Each segment except the last is pinned to its width, with heights of 10, 15 and 20 for
    // minimum, preferred and maximum. The last label is left at its natural size.
    for (int i=0; i<=noSegments-1; i++) {
      labels[i].setMinimumSize(null);
      labels[i].setMaximumSize(null);
      labels[i].setPreferredSize(null);
      Dimension szMin = new Dimension(dwidths[i], 10);
      Dimension szMax = new Dimension(dwidths[i], 20);
      Dimension szPrf = new Dimension(dwidths[i], 15);
      if (i<=noSegments - 2) {
        labels[i].setMinimumSize(szMin);
        labels[i].setPreferredSize(szPrf);
        labels[i].setMaximumSize(szMax);
      }
    }
    // When fewer values than segments arrive, sizes from the last given value onward are cleared
    // again, so those labels fall back to their natural size. For example, one value and three
    // segments clears labels 0 to 2.
    if (values.length < noSegments) {
      for (int i=values.length-1; i<noSegments; i++) {
        labels[i].setMinimumSize(null);
        labels[i].setMaximumSize(null);
        labels[i].setPreferredSize(null);
      }
    }
    
    if (list.isEnabled() && uiCombo.isEnabled()) {
      iconLabel.setEnabled(true);
    } else {
      iconLabel.setEnabled(false);
    }
    // If we are rendering the selection, paint the background the same as the underlying window
    if (index==-1) {
      panel.setOpaque(false);
    } else {
      panel.setOpaque(true);
    }
    // Invalidated so the reused panel lays out again with the new sizes before painting.
    panel.invalidate();

    return panel;
  }

  /**
   * @inheritDoc
   */
  @Override
  public void paint(Graphics g) {
    // Since we have just returned the panel to the display, this method doesn't need
    // to do anything.
  }

  /**
   * @return the iconLabel
   */
  public JLabel getIconLabel() {
    return iconLabel;
  }

  /**
   * @param image the image to set
   */
  public void setImage(ImageIcon image) {
    this.image = image;
  }

  /**
   * @param widths the widths to set
   */
  public void setWidths(int[] widths) {
    this.widths = widths;
    noSegments = widths.length;
  }

}
