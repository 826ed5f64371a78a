/*
 * Builds table actions from a string id. Every id except gridlines yields a LorvoriaAction with a
 * Languages name, the same three enabled filters, and an EventFiringActionListener bound to one
 * TextEvent command that passes it on to _delegatingEventListener. The gridlines action works
 * differently. Clicking it broadcasts a toggle event through the current EditorCommandHandler, and
 * a listener registered with the handler keeps the action's selected state and label in step with
 * later gridline events.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class TableActionSource extends BaseLorvoriaActionSource {
	public TableActionSource(ActionHandler handler) {
    super(handler);
	}

	/**
	 * Each call builds new objects, so two calls with the same id give two distinct actions. An id
	 * matching no branch returns null, and a null id throws NullPointerException at the first
	 * equals. Branches differ only in name key, command, icon and mnemonic: delcell, inscell,
	 * insrowcol and the four property ids set no icon, and insrow and inscol set no mnemonic.
	 */
	public LorvoriaAction create(String actionId) {
		LorvoriaAction action = null;
    if (actionId.equals("gridlines")) action = createGridlinesAction();
    else if (actionId.equals("delcol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(54));
			action.putValue(Action.SMALL_ICON, getIcon("DelCol16.gif"));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
			// The null and -1 fill the remaining arguments. The action does no table work itself;
			// a click only makes the firer pass its command to the listener added on the next
			// line.
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DELETE_COLUMN_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      // Every table branch adds these three filters in this order, so a new branch should add them
      // too to be enabled under the same conditions.
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("delrow")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(55));
			action.putValue(Action.SMALL_ICON, getIcon("DelRow16.gif"));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DELETE_ROW_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("delcell")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(53));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_L));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.DELETE_CELL_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("inscell")) {
			// Unlike the other branches, the name is passed to the constructor instead of through
			// putValue(Action.NAME).
			action = new LorvoriaAction(
				Languages.getString(89)
			);
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_CELL_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("insrowcol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(91));
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_ROW_COLUMN_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("insrow")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(291));
			action.putValue(Action.SMALL_ICON, getIcon("InsRow16.gif"));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_ROW_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
			action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("inscol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(292));
			action.putValue(Action.SMALL_ICON, getIcon("InsCol16.gif"));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.INSERT_COLUMN_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("proptable")) {
			action = new LorvoriaAction();
			// The ellipsis is appended after lookup, so the localized string itself carries none;
			// the other property branches do the same.
			action.putValue(Action.NAME, Languages.getString(240)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.TABLE_PROPERTIES_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("propcell")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(32)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.CELL_PROPERTIES_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("proprow")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(871)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ROW_PROPERTIES_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		} else if (actionId.equals("propcol")) {
			action = new LorvoriaAction();
			action.putValue(Action.NAME, Languages.getString(872)+"...");
			action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.COLUMN_PROPERTIES_ACTION, null, -1);
			firer.addEventListener(_delegatingEventListener);
			action.addActionListener(firer);
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_inTableFilter);
      action.addEnabledFilter(_editableEnabledFilter);
		}
		return action;
	}

  // The gridlines action is a little more complicated as it toggles
  // its property dependant on the document property for viewing gridlines.
  LorvoriaAction createGridlinesAction() {
    boolean showGridlines = _handler.getCurrentCommandHandler().getGridlines();
    LorvoriaAction action = new LorvoriaAction();
    int actionName;
    if (showGridlines) actionName = 73;
    else actionName = 226;
    action.putValue(Action.NAME, Languages.getString(actionName));
    action.putValue(Action.SMALL_ICON, getIcon("Gridlines16.gif"));
    action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
		action.setSelected(showGridlines);

		action.putValue(Action.SHORT_DESCRIPTION, Languages.getString(actionName));
		// Only _allDesignViewEnabledListener is added, not the three filters the other table
		// actions carry.
		action.addEnabledFilter(_allDesignViewEnabledListener);
		action.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
          // The command handler is looked up on each click, not captured at creation, so the
          // toggle acts on whichever handler is current then.
          EditorCommandHandler edCommand = _handler.getCurrentCommandHandler();
          edCommand.broadcastEditorEvent(
            new TextEvent(
              this,
              TextEvent.GRIDLINES_ACTION,
              String.valueOf(!edCommand.getGridlines()),
              -1
            )
          );
				}
			}
		);
    // The anonymous listener can capture only a final local, so action is copied here.
    final LorvoriaAction gridlinesAction = action;
    EventListener toggler =
      new EventListener() {
        public void raiseEvent(TextEvent e) {
          if (e.getActionCommand() == TextEvent.GRIDLINES_ACTION) {
            // "TRUE" or "true" selects; any other extra string, including null, takes the
            // deselected branch, since equalsIgnoreCase on the literal tolerates null.
            if ("true".equalsIgnoreCase(e.getExtraString())) {
              gridlinesAction.setSelected(true);
              gridlinesAction.putValue(Action.NAME, Languages.getString(73));
              gridlinesAction.putValue(Action.SHORT_DESCRIPTION, Languages.getString(73));
            }
            else {
              gridlinesAction.setSelected(false);
              gridlinesAction.putValue(Action.NAME, Languages.getString(226));
              gridlinesAction.putValue(Action.SHORT_DESCRIPTION, Languages.getString(226));
            }
          }
        }
      };
    // Without this registration the label, tooltip and selected state would stay as read at
    // creation.
    _handler.addEditorEventListener(toggler);

    return action;
  }
}
