package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Image.GraphicPanel;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * This class manages the toolbar/toggle buttons and popup menus used in the report
 * designer.
 * <p>
 * There are five contexts in which the toolbar and menus can be used.
 * <ul>
 *  <li>For the 'normal' document editing frame where 'standard' text and similar can be added.
 *  <li>For page headers and footers
 *  <li>For generic component properties - generates a popup menu.
 *  <li>For generic table cell properties - generates a popup menu.
 *  <li>For column/row shuffling - generates a popup menu submenu option.
 * </ul>
 */


public class VisualizerToolbarManager extends ActionListenerManager {

  private Application application;

  /**
   * Action ids -  correspond to the context sensitive buttons/functions
   */
  public static final int ACTION_ID_NEW_HEADER_FOOTER = 0;
  /**
   * Group ids tell apart actions that share the same action number, e.g. header/footer item 0
   * versus ACTION_ALIGN_LEFT 0, so lookups must match both id and action.
   */
  public static final int ACTION_ID_COMMON = 1;
  public static final int ACTION_ID_DESIGNER = 2;

  /**
   * Actions - these can be in any context and have consistent action codes.
   */
  public static final int ACTION_ALIGN_LEFT = 0;
  public static final int ACTION_ALIGN_CENTER = 1;
  public static final int ACTION_ALIGN_RIGHT = 2;
  public static final int ACTION_ALIGN_SOUTH = 3;
  public static final int ACTION_BACKGROUND_COLOR = 4;
  public static final int ACTION_TEXT_COLOR = 5;
  public static final int ACTION_FONT = 6;
  public static final int ACTION_CLEAR_FORMATS = 7;
  public static final int ACTION_PROPERTIES = 8;
  public static final int ACTION_DELETE = 9;
  public static final int ACTION_COLUMN_INSERT_BEFORE = 10;
  public static final int ACTION_COLUMN_INSERT_AFTER = 11;
  public static final int ACTION_ROW_INSERT_BEFORE = 12;
  public static final int ACTION_ROW_INSERT_AFTER = 13;
  public static final int ACTION_COLUMN_MOVE_LEFT = 14;
  public static final int ACTION_COLUMN_MOVE_RIGHT = 15;
  public static final int ACTION_ROW_MOVE_UP = 16;
  public static final int ACTION_ROW_MOVE_DOWN = 17;

  public static final int ACTION_COLUMN_SIZE = 19;
  public static final int ACTION_CUT = 20;
  public static final int ACTION_COPY = 21;
  public static final int ACTION_PASTE = 22;
  public static final int ACTION_BOLD = 23;
  public static final int ACTION_ITALIC = 24;
  public static final int ACTION_UNDERLINE = 25;

  /**
   * All of the actions of the toolbar/popup menus.
   */

  protected Vector<VisualizerAction> allActions = new Vector<VisualizerAction>();

  /**
   * Actions available on the popup menu that is used for header and footer editing.
   */

  protected Vector<VisualizerAction> headerFooterActions = new Vector<VisualizerAction>();

  /**
   * Actions available on common component properties.
   */

  protected Vector<VisualizerAction> propertiesActions = new Vector<VisualizerAction>();

  /**
   * Actions available on designer component properties.
   */


  protected Vector<VisualizerAction> designerActions = new Vector<VisualizerAction>();

  /**
   * Actions available on designer component properties (column or row inserts)
   */

  protected Vector<VisualizerAction> designerColRowActions = new Vector<VisualizerAction>();

  /**
   * Actions available on the toolbar.
   */

  protected Vector<VisualizerAction> toolbarActions = new Vector<VisualizerAction>();


  protected JToolBar toolbar;

  /**
   * Keys are handed out as 0, 1, 2 in the order buttons are added, and nothing is ever removed, so
   * each index stays valid.
   */
  protected HashMap<Integer, JButton> extraButtons = new HashMap<Integer, JButton>();

/**
 * Creates a visualizer tool bar manager.
 * @param application Application the application for which this manager is being created.
 */

  public VisualizerToolbarManager(Application application) {
    super("VisualizerToolbarManager");
    this.application = application;
    createActions();
  }

  /**
   * Creates all of the actions for the *entire* toolbar. This includes initializing each of the object vectors that
   * contains the popup menu actions.
   */

  protected void createActions() {

    //need formal versions of all of the actions - common actions - regardless of context.

    VisualizerAction alignLeftAction = new VisualizerAction("Align left", ACTION_ID_COMMON, ACTION_ALIGN_LEFT, getApplication().getImage(UIConstants.LAYOUT_WEST));
    VisualizerAction alignCenterAction = new VisualizerAction("Align center", ACTION_ID_COMMON, ACTION_ALIGN_CENTER, getApplication().getImage(UIConstants.LAYOUT_CENTER));
    VisualizerAction alignRightAction = new VisualizerAction("Align right", ACTION_ID_COMMON, ACTION_ALIGN_RIGHT, getApplication().getImage(UIConstants.LAYOUT_EAST));
    VisualizerAction alignSouthAction = new VisualizerAction("Align components", ACTION_ID_COMMON, ACTION_ALIGN_SOUTH, getApplication().getImage(UIConstants.LAYOUT_SOUTH));
    VisualizerAction backColorAction = new VisualizerAction("Background color...", ACTION_ID_COMMON, ACTION_BACKGROUND_COLOR, getApplication().getImage(UIConstants.COLOR_FILL));
    VisualizerAction textColorAction = new VisualizerAction("Text color...", ACTION_ID_COMMON, ACTION_TEXT_COLOR, getApplication().getImage(UIConstants.TEXT_COLOR));
    VisualizerAction fontAction = new VisualizerAction("Font...", ACTION_ID_COMMON, ACTION_FONT, getApplication().getImage(UIConstants.FONT));
    VisualizerAction propertiesAction = new VisualizerAction("Properties...", ACTION_ID_COMMON, ACTION_PROPERTIES, getApplication().getImage(UIConstants.PREFERENCES_SMALL));
    VisualizerAction deleteAction = new VisualizerAction("Delete", ACTION_ID_COMMON, ACTION_DELETE, getApplication().getImage(UIConstants.DELETE_SMALL));
    VisualizerAction cutAction = new VisualizerAction("Cut", ACTION_ID_COMMON, ACTION_CUT, getApplication().getImage(UIConstants.CUT_SMALL));
    VisualizerAction copyAction = new VisualizerAction("Copy", ACTION_ID_COMMON, ACTION_COPY, getApplication().getImage(UIConstants.COPY_SMALL));
    VisualizerAction pasteAction = new VisualizerAction("Paste", ACTION_ID_COMMON, ACTION_PASTE, getApplication().getImage(UIConstants.PASTE_SMALL));

//designer specific actions

    VisualizerAction clearFormatsAction = new VisualizerAction("Clear formats", ACTION_ID_DESIGNER, ACTION_CLEAR_FORMATS, null);
    VisualizerAction columnInsertBeforeAction = new VisualizerAction("Insert column before", ACTION_ID_DESIGNER, ACTION_COLUMN_INSERT_BEFORE, getApplication().getImage(UIConstants.COLUMN_INSERT_BEFORE));
    VisualizerAction columnInsertAfterAction = new VisualizerAction("Insert column after", ACTION_ID_DESIGNER, ACTION_COLUMN_INSERT_AFTER, getApplication().getImage(UIConstants.COLUMN_INSERT_AFTER));
    VisualizerAction rowInsertBeforeAction = new VisualizerAction("Insert row before", ACTION_ID_DESIGNER, ACTION_ROW_INSERT_BEFORE, getApplication().getImage(UIConstants.TABLE_INSERT_BEFORE_SMALL));
    VisualizerAction rowInsertAfterAction = new VisualizerAction("Insert row after", ACTION_ID_DESIGNER, ACTION_ROW_INSERT_AFTER, getApplication().getImage(UIConstants.TABLE_INSERT_AFTER_SMALL));
    VisualizerAction columnMoveLeftAction = new VisualizerAction("Move column left", ACTION_ID_DESIGNER, ACTION_COLUMN_MOVE_LEFT, getApplication().getImage(UIConstants.ARROW_LEFT_SMALL));
    VisualizerAction columnMoveRightAction = new VisualizerAction("Move column right", ACTION_ID_DESIGNER, ACTION_COLUMN_MOVE_RIGHT, getApplication().getImage(UIConstants.ARROW_RIGHT_SMALL));
    VisualizerAction rowMoveUpAction = new VisualizerAction("Move row up", ACTION_ID_DESIGNER, ACTION_ROW_MOVE_UP, getApplication().getImage(UIConstants.ARROW_UP_SMALL));
    VisualizerAction rowMoveDownAction = new VisualizerAction("Move row down", ACTION_ID_DESIGNER, ACTION_ROW_MOVE_DOWN, getApplication().getImage(UIConstants.ARROW_DOWN_SMALL));
    VisualizerAction columnWidthAction = new VisualizerAction("Column width", ACTION_ID_DESIGNER, ACTION_COLUMN_SIZE, getApplication().getImage(UIConstants.COLUMN_WIDTH));

    VisualizerAction boldAction  = new VisualizerAction("Bold", ACTION_ID_DESIGNER, ACTION_BOLD, getApplication().getImage(UIConstants.TEXT_BOLD));
    VisualizerAction italicAction  = new VisualizerAction("Italic", ACTION_ID_DESIGNER, ACTION_ITALIC, getApplication().getImage(UIConstants.TEXT_ITALICS));
    VisualizerAction underlineAction  = new VisualizerAction("Underline", ACTION_ID_DESIGNER, ACTION_UNDERLINE, getApplication().getImage(UIConstants.TEXT_UNDERLINED));

//headers and footers

    headerFooterActions.add(new VisualizerAction("Text...", ACTION_ID_NEW_HEADER_FOOTER, 0, null));
    headerFooterActions.add(new VisualizerAction("Image...", ACTION_ID_NEW_HEADER_FOOTER, 9, null));
    headerFooterActions.add(new VisualizerAction("Run date", ACTION_ID_NEW_HEADER_FOOTER, 1, null));
    headerFooterActions.add(new VisualizerAction("Run date and time", ACTION_ID_NEW_HEADER_FOOTER, 2, null));
    headerFooterActions.add(new VisualizerAction("Page header", ACTION_ID_NEW_HEADER_FOOTER, 3, null));
    headerFooterActions.add(new VisualizerAction("Current month", ACTION_ID_NEW_HEADER_FOOTER, 4, null));
    headerFooterActions.add(new VisualizerAction("Current year", ACTION_ID_NEW_HEADER_FOOTER, 5, null));
    headerFooterActions.add(new VisualizerAction("Page number", ACTION_ID_NEW_HEADER_FOOTER, 6, null));
    headerFooterActions.add(new VisualizerAction("As at current month end", ACTION_ID_NEW_HEADER_FOOTER, 7, null));
    headerFooterActions.add(new VisualizerAction("Period ending current month and year", ACTION_ID_NEW_HEADER_FOOTER, 8, null));
    headerFooterActions.add(new VisualizerAction("Report name", ACTION_ID_NEW_HEADER_FOOTER, 10, null));
    headerFooterActions.add(new VisualizerAction("Paste text", ACTION_ID_NEW_HEADER_FOOTER, 11, null));
    headerFooterActions.add(new VisualizerAction("Paste Image", ACTION_ID_NEW_HEADER_FOOTER, 12, null));

    // Header/footer actions go into allActions first, so setActionsEnabled and setActionEnabled
    // reach them too.
    allActions.addAll(headerFooterActions);

    // properties of generic components

    propertiesActions.add(alignLeftAction);
    propertiesActions.add(alignCenterAction);
    propertiesActions.add(alignRightAction);

    propertiesActions.add(alignSouthAction);

    propertiesActions.add(backColorAction);
    propertiesActions.add(textColorAction);
    propertiesActions.add(fontAction);

    propertiesActions.add(propertiesAction);
    propertiesActions.add(deleteAction);

    //designer component actions

    designerActions.add(cutAction);
    designerActions.add(copyAction);
    designerActions.add(pasteAction);

    designerActions.add(alignLeftAction);
    designerActions.add(alignCenterAction);
    designerActions.add(alignRightAction);

    designerActions.add(backColorAction);
    designerActions.add(textColorAction);
    designerActions.add(fontAction);

    designerActions.add(clearFormatsAction);

    designerActions.add(propertiesAction);
    designerActions.add(deleteAction);

    //Column/row actions - shown on a sub menu.

    designerColRowActions.add(columnInsertBeforeAction);
    designerColRowActions.add(columnInsertAfterAction);
    designerColRowActions.add(rowInsertBeforeAction);
    designerColRowActions.add(rowInsertAfterAction);
    designerColRowActions.add(columnMoveLeftAction);
    designerColRowActions.add(columnMoveRightAction);
    designerColRowActions.add(rowMoveUpAction);
    designerColRowActions.add(rowMoveDownAction);
    designerColRowActions.add(columnWidthAction);

    //add all of the designer actions to the whole set

    allActions.addAll(designerActions);
    allActions.addAll(designerColRowActions);

    // Align south and the text style actions sit in no designer vector, so they are added on their
    // own to stay under setActionsEnabled.
    allActions.add(alignSouthAction);

    allActions.add(boldAction);
    allActions.add(italicAction);
    allActions.add(underlineAction);

    //toolbar actions

    toolbarActions.add(cutAction);
    toolbarActions.add(copyAction);
    toolbarActions.add(pasteAction);

    toolbarActions.add(boldAction);
    toolbarActions.add(italicAction);
    toolbarActions.add(underlineAction);

    toolbarActions.add(alignLeftAction);
    toolbarActions.add(alignCenterAction);
    toolbarActions.add(alignRightAction);
    toolbarActions.add(alignSouthAction);

    toolbarActions.add(columnInsertBeforeAction);
    toolbarActions.add(columnInsertAfterAction);

    toolbarActions.add(rowInsertBeforeAction);
    toolbarActions.add(rowInsertAfterAction);

    toolbarActions.add(columnMoveLeftAction);
    toolbarActions.add(columnMoveRightAction);

    toolbarActions.add(rowMoveUpAction);
    toolbarActions.add(rowMoveDownAction);

    toolbarActions.add(deleteAction);

    // Everything starts disabled; callers must enable actions once a selection makes them usable.
    setActionsEnabled(false);
  }

  /**
   * Sets the state of all of the actions to the given state.
   * @param state boolean true for enabled, false for disabled.
   */

  public void setActionsEnabled(boolean state) {
    VisualizerAction action;
    Iterator iterator = allActions.iterator();
    while (iterator.hasNext()) {
      action = (VisualizerAction) iterator.next();
      action.setEnabled(state);
    }
  }

  /**
   * Sets the enabled state for a specific action with the id (the ACTION_ID_xxx group) and the action (the ACTION_xxx)
   * @param id int the action group
   * @param action int the action id
   * @param state boolean the enabled state
   */

  public void setActionEnabled(int id, int action, boolean state) {
    for (VisualizerAction vaction : allActions) {
      // Only the first match is changed; allActions holds each id/action pair once, so one object
      // per pair.
      if (vaction.getId() == id && vaction.getAction() == action) {
        vaction.setEnabled(state);
        break;
      }
    }
  }

  /**
   * Returns a popup menu that allows the insertion of a new item in the headers/footers.
   * @return JPopupMenu
   */

  public JPopupMenu getNewHeaderFooterElementPopup() {
    JPopupMenu popup = new JPopupMenu();

    for (VisualizerAction action : headerFooterActions) {
      // Re-enables each header/footer item whenever the popup is built, overriding any earlier
      // setActionsEnabled(false).
      action.setEnabled(true);
       // Paste items depend on the clipboard at the moment the popup is built, not when the item
       // is clicked.
       if (action.getAction() == 11) { //paste text
          popup.addSeparator();
          action.setEnabled(isStringClipboardDataAvailable());
        }
        if (action.getAction() == 12) { //paste image
          // The image paste item is enabled for either image data or a picture file on the
          // clipboard.
          action.setEnabled(GraphicPanel.isImageInClipboard() || GraphicPanel.isPictureFileInClipboard());
        }    createMenuItem(action, popup);
      }

        return popup;
    }

  /**
   * Returns a popup menu for the presentation of simple properties (align, colors, etc.)
   * @return JPopupMenu
   */

  public JPopupMenu getPropertiesPopup() {
    JPopupMenu popup = new JPopupMenu();
    VisualizerAction action;
    Iterator iterator = propertiesActions.iterator();
    while (iterator.hasNext()) {
      action = (VisualizerAction) iterator.next();
      createMenuItem(action, popup);
    }
    //now for the seps
    popup.insert(new JPopupMenu.Separator(), 4);
    popup.insert(new JPopupMenu.Separator(), 8);
    popup.insert(new JPopupMenu.Separator(), 10);

    return popup;
  }

  /**
   * Returns a popup menu for the designer.
   * @return JPopupMenu
   */

  public JPopupMenu getDesignerPopup() {
    JPopupMenu popup = new JPopupMenu();

    VisualizerAction action;
    Iterator iterator = designerActions.iterator();
    while (iterator.hasNext()) {
      action = (VisualizerAction) iterator.next();
      createMenuItem(action, popup);
    }

    // The column/row submenu shares the designer action objects, so their enabled state follows
    // the toolbar.
    JMenu colRowPopup = new JMenu(application.getLocalName("Column / Row"));
    colRowPopup.setFont(getApplication().getStandardFont());
    iterator = designerColRowActions.iterator();
    while (iterator.hasNext()) {
      action = (VisualizerAction) iterator.next();
      createMenuItem(action, colRowPopup);
    }

    // Placed just before the last item, Delete, giving: cut/copy/paste, align, colors/font, clear,
    // properties, submenu, delete. This must come before the separators because their indices
    // assume it.
    popup.insert(colRowPopup, popup.getComponentCount() - 1);

    // Each index includes separators placed before it: 3 after Paste, 7 after the align group, 12
    // after Clear formats, 14 after Properties and 16 before Delete. Changing designerActions or
    // the order of these inserts shifts every position.
    popup.insert(new JPopupMenu.Separator(), 3);
    popup.insert(new JPopupMenu.Separator(), 7);
    popup.insert(new JPopupMenu.Separator(), 12);
    popup.insert(new JPopupMenu.Separator(), 14);
    popup.insert(new JPopupMenu.Separator(), 16);

    return popup;
  }

  /**
   * Built once and cached; later calls return the same toolbar, so separators and buttons are
   * never added twice.
   */
  public JToolBar getToolBar() {
    if (toolbar != null) {
      return toolbar;
    }
    toolbar = new JToolBar();
    toolbar.setFocusable(false);
    toolbar.setBorderPainted(true);
    toolbar.setRollover(true);

    for (VisualizerAction action : toolbarActions) {
      createToolBarButton(action, toolbar);
    }

        // Indices count earlier separators in the 19 buttons: 3 after Paste, 7 after Underline, 12
        // after the four align buttons, 17 after the row inserts and 22 before Delete. Editing
        // toolbarActions means recomputing these.
        toolbar.add(new ThinSeparator(), 3);
    toolbar.add(new ThinSeparator(), 7) ;
    toolbar.add(new ThinSeparator(), 12) ;
    toolbar.add(new ThinSeparator(), 17);
    toolbar.add(new ThinSeparator(), 22);

    return toolbar;
  }

  /**
   * Returns a toggle button with the given action.
   * @param id int the action group
   * @param action int the action
   * @return JToggleButton
   */

  public JToggleButton getToggleButton(int id, int action) {
    // Reads the toolbar field directly, so getToolBar or addExtraToolbarButton must have run first
    // or toolbar is still null.
    for (Component c : toolbar.getComponents()) {
      if (c instanceof JToggleButton) {
        JToggleButton  button = (JToggleButton ) c;
        // Matching uses VisualizerAction.equals, so a throwaway action with the same id and action
        // finds the button; only bold, italic and underline are toggle buttons.
        if (button.getAction().equals(new VisualizerAction("", id, action, null)))  {
          return button;
        }
      }
    }
    return null;
  }

  /**
    * Sets the state of a given toggle button - if it exists - if not returns.
    * @param id int the action group.
    * @param action int the action
    * @param isSelected boolean the state
    */

  public void setToggleButtonState(int id, int action, boolean isSelected) {
    // No match, e.g. an action that is not a toggle, leaves the toolbar unchanged.
    JToggleButton toggleButton = getToggleButton(id, action);
    if (toggleButton == null) {
      return;
    }
    toggleButton.setSelected(isSelected);
  }

  /**
   * This inner class represents a visualizer action. Different groups of actions are denoted by the <b>id</b> value of the object.
   */

  protected class VisualizerAction extends AbstractAction {
    private int id;
    private int action;

    public VisualizerAction(String menuString, int id, int action, Icon icon) {
      this.id = id;
      this.action = action;
      // The menu text and the tooltip are both looked up from the same untranslated string.
      putValue(AbstractAction.NAME, getApplication().getLocalName(menuString));
      if (icon != null) {
        putValue(AbstractAction.SMALL_ICON, icon);
      }
      // The command string is the action number, which actionPerformed passes on along with the
      // group id.
      putValue(AbstractAction.ACTION_COMMAND_KEY, new Integer(action).toString());
      this.setToolTipText(menuString);
    }

    /**
     * Sets the tool tip text for this action.
     * @param tt String the new tooltip text associated.
     */
    public void setToolTipText(String tt) {
      putValue(AbstractAction.SHORT_DESCRIPTION, getApplication().getLocalName(tt));
    }

    /**
     * Fires the action listeners for <b>this</b> action.
     * @param e ActionEvent the action event causing this method to fire.
     */

    public void actionPerformed(ActionEvent e) {
      // Listeners get the group id separately because the command alone is ambiguous across
      // groups.
      fireActionListeners(id, e.getActionCommand());
    }

    /**
     * Two action are equal if their <b>id</b> and <b>action</b> are equal.
     * @param o the object to compare
     * @return true if the actions have the same <b>id</b> and <b>action</b> values.
     */

    public boolean equals(Object o) {
 // Identity is the id/action pair only; name, icon and enabled state are ignored.
 if (!(o instanceof VisualizerAction))  return false;
                VisualizerAction in = (VisualizerAction)o;
                return (in.getId() == getId()) && (in.getAction() == getAction());
    }
    public int getId() {
      return id;
    }

    public int getAction() {
      return action;
    }
  }


  /**
   * Helper method to create a toolbar button/toggle button (depending on the action type).
   * This method adds the button to the given toolbar.
   * @param action VisualizerAction the action to add to the toolbar
   * @param toolbar JToolBar the toolbar
   */

  protected void createToolBarButton(VisualizerAction action, JToolBar toolbar) {

    // Bold, italic and underline get toggle buttons so their pressed state can show the current
    // text style; all others are plain buttons.
    switch (action.getAction()) { //for the text modifiers, we want to have toggle 'press ability'

    case ACTION_BOLD:
    case ACTION_ITALIC:
    case ACTION_UNDERLINE: {
      JToggleButton tb = new JToggleButton(action);
      // Clears the label taken from the action so only the icon shows.
      tb.setText("");
      tb.setBorderPainted(true);
      tb.setRolloverEnabled(true);
      tb.setFocusPainted(false);
      tb.setFocusable(false);
      toolbar.add(tb);

      }
          break;

    default: {
      JButton btn = new JButton();
      // Icon only; the action name stays as the tooltip.
      btn.setHideActionText(true);
      btn.setAction(action);
      btn.setBorderPainted(true);
      btn.setRolloverEnabled(true);
      btn.setFocusPainted(true);
      btn.setRequestFocusEnabled(false);
      btn.setFocusable(false);
      btn.setOpaque(false);
      // Minimum, preferred and maximum are all set so the toolbar layout keeps every plain button
      // at exactly 22 by 22.
      Dimension btnSize = new Dimension(22, 22);
      btn.setMaximumSize(btnSize);
      btn.setPreferredSize(btnSize);
      btn.setMinimumSize(btnSize);

      toolbar.add(btn);
    }
    }
  }

  /**
   * Helper method to create a menu item for the given action in the given popup.
   * @param action Action the action for which we need a menu item.
   * @param popup JPopupMenu the popup to which to add the menu item.
   * @return JMenuItem the menuitem associated with the popup and the given action.
   */

  protected JMenuItem createMenuItem(Action action, JComponent popup) {
    // The item takes its text, icon, enabled state and tooltip from the action and follows later
    // changes to it.
    JMenuItem menuItem = new JMenuItem(action);
    menuItem.setFont(getApplication().getStandardFont());
    popup.add(menuItem);

    return menuItem;
  }

  /**
   * Allows the addition of an extra toolbar button (with tool tip text).
   * @param button JButton the button to add
   * @param separator boolean if we need to separate the button with a thin separator.
   * @return int the index associated with the extra button.
   */

  public int addExtraToolbarButton(JButton button, boolean separator) {
    // Taken before the put, so the first extra button gets 0.
    int index = extraButtons.size(); //next free index.
    extraButtons.put(index, button);

    if (separator) {
      // Goes through getToolBar so the standard buttons exist first and extras are appended after
      // them.
      getToolBar().add(new ThinSeparator());
    }
    getToolBar().add(button);

    return index;
  }

  /**
   * Returns the extra button at the given index, or null if not present.
   * @param index int the index representing the button
   * @return JButton corresponding to the index, or null if absent.
   */

  public JButton getExtraToolbarButton(int index) {
    return extraButtons.get(index);
  }

  /**
   * Returns the application object for this manager.
   * @return Application
   */

  public Application getApplication() {
    return application;
  }

  /**
   * Convenience method that checks if there is a string in the clipboard.
   * @return boolean true if the clipboard contains a string flavor which
   * represents the content of the clipboard.
   */

  public static boolean isStringClipboardDataAvailable() {
    try {
      // The system clipboard can throw if it is unavailable or held by another application; any
      // exception counts as no string available.
      Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      if (!cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
        return false;
      }
      return true;
    }

    catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

}
