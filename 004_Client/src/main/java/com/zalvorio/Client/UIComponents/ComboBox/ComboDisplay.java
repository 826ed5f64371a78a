/*
 * Contract for items shown by the combo renderers. Each call receives the same arguments as a list
 * cell renderer and returns the visual choice for that cell; the renderers treat a null return as
 * keeping their default.
 */
package com.zalvorio.Client.UIComponents.ComboBox;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JList;

public interface ComboDisplay {

  /**
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
   * 
   * @param list
   * @param value
   * @param index
   * @param isSelected
   * @param cellHasFocus
   * @return
   */
public abstract ImageIcon getIcon(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus);

public abstract Font getFont(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus);

public abstract Color getForegroundColor(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus);

public abstract Color getBackgroundColor(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus);

public abstract String getToolTipText(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus);

/**
 * Gives one width in pixels per text segment. The multi-segment renderer falls back to its own
 * widths when this is null or has a different length.
 */
public abstract int[] getCellWidths(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus);

public abstract boolean isHighlighted();

public abstract void setHighlighted(boolean highlighted);

}
