/*
 * Colour menu action for the picker that adds a default entry before the inherited colour entries
 * and, when asked, a no-change entry after them. Each entry, and the more colours entry, gets a
 * listener that forwards its colour string to one caller-supplied listener.
 */
package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaColorAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.html.StyleSheet;

public class ColorPopupDialogAction extends LorvoriaColorAction {

  /**
   * These localized words serve both as menu entries and as sentinel values that
   * ColorPickerComponent compares against.
   */
  public final static String DEFAULT = Languages.getString(51);
  public final static String NO_CHANGE = Languages.getString(873);

  private ActionListener _buttonListener;
  private boolean _showNoChangeItem;
  
  public ColorPopupDialogAction(XMLConfig config, ActionListener buttonListener, boolean showNoChangeItem) {
    super("Select Color", config, null, "Select Color", null, -1);
    _buttonListener = buttonListener;
    _showNoChangeItem = showNoChangeItem;
  }
  
  /**
   * Order is default first, then the inherited entries, then no-change only when the flag is set.
   */
  protected List<LorvoriaAction> createStaticSubItems() {
    List<LorvoriaAction> colorItems = new LinkedList<LorvoriaAction>();
    colorItems.add(createAction(null, DEFAULT));
    colorItems.addAll(super.createStaticSubItems());
    if(_showNoChangeItem) {
      colorItems.add(createAction(null, NO_CHANGE));
    }
    return colorItems;
  }
  
  protected LorvoriaAction createMoreColorsAction() {
    LorvoriaAction moreColorsAction = super.createMoreColorsAction();
    // Tagged with a null colour so the receiver knows to open the full chooser.
    moreColorsAction.addActionListener(new WrappingActionListener(null));
    return moreColorsAction;
  } 
  
  protected LorvoriaAction createAction(StyleSheet ss, String color) {
    LorvoriaAction action =  super.createAction(ss, color);
    action.addActionListener(new WrappingActionListener(color));
    return action;
  }
  
  /**
   * Replaces each event with a new one whose id is -1 and whose command is the stored colour
   * string. The original event's own command is ignored.
   */
  private class WrappingActionListener implements ActionListener {
    private String _color;
    public WrappingActionListener(String color) {
      _color = color;
    }
    public void actionPerformed(ActionEvent e) {
      // send the stored colour rather than the event's command; null stands for the more colours option
      _buttonListener.actionPerformed(new ActionEvent(this, -1, _color));
    }
  }  
}
