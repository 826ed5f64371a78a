/*
 * Keeps a view table's toolbar buttons, context menu and shared application menu items in step
 * with a ViewActionToolbarResponder, and forwards user commands to it. Focus events drive the
 * lifecycle: focusGained records the focused component, starts listening to the system clipboard
 * and registers this object for eight shared menu ids, and a lasting focusLost undoes all three.
 * setToolBarState first disables every button and shared menu id, then re-enables them only when a
 * responder is set and the table is both focused and enabled. After any button, popup item or
 * shared menu command runs, states are recomputed and focus is handed back to the recorded
 * component.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class ViewActionToolbarManager implements ActionListener, FocusListener, MenuResponder, FlavorListener,
		DataModelListener {

	private Application application;
	private MenuManager menuManager = null;
	/**
	 * Supplies every can/is check and receives every command; while null, commands are ignored and
	 * setToolBarState leaves all controls disabled.
	 */
	private ViewActionToolbarResponder responder = null;
	/**
	 * Component that last gained focus; actionPerformed and menuSelected give focus back to it
	 * after a command, and a lasting focus loss clears it.
	 */
	private JComponent focusComponent = null;
	/**
	 * Set by the focus events; setToolBarState and flavorsChanged enable nothing while it is
	 * false.
	 */
	private boolean focused = false;
	/**
	 * Changed through setEnabled; while false every control stays disabled whatever the responder
	 * reports.
	 */
	private boolean enabled = true;
	/**
	 * Its flavor changes re-evaluate cut, copy and paste while the table is focused.
	 */
	private Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();

	private JToolBar vToolbar;
	private JToolBar hToolbar;
	private JButton insertRowButton;
	private JButton deleteRowButton;
	private JButton cutButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton notesButton;
	private JButton expandAllButton;
	private JButton expandNodeButton;
	private JButton collapseAllButton;
	private JButton workflowButton;
	private JButton addInRoutineButton;
	private JButton journalButton;
	private JPopupMenu popupMenu;
	private JMenuItem cutMenu;
	private JMenuItem copyMenu;
	private JMenuItem pasteMenu;
	private JMenuItem replicateMenu;
	private JMenuItem zeroMenu;
	private JMenuItem increaseMenu;
	private JMenuItem compoundMenu;
	private JMenuItem spreadRowEvenMenu;
	private JMenuItem spreadCellsEvenMenu;
	private JMenuItem spreadComparativeMenu;
	private JMenuItem pushPullMenu;
	private JMenuItem transactionMenu;

	/**
	 * Stops focusGained from adding this flavor listener twice, which could otherwise happen
	 * because a temporary focus loss returns early and keeps the listener in place.
	 */
	private boolean isCbListener = false;

	/**
	 * Builds both toolbars and the popup; the setToolBarState call inside runs with no responder
	 * and no menu manager, so every button starts disabled.
	 */
	public ViewActionToolbarManager(Application application) {
		this.application = application;
		
		// Vertical
		vToolbar = new JToolBar(SwingConstants.VERTICAL);
		vToolbar.setFocusable(false);
		vToolbar.setBorderPainted(true);
		vToolbar.setRollover(true);
		insertRowButton = createToolBarButton(UIConstants.TABLE_INSERT_AFTER_SMALL, "Insert row", vToolbar);
		deleteRowButton = createToolBarButton(UIConstants.TABLE_DELETE_SMALL, "Delete row", vToolbar);
		vToolbar.add(new ThinSeparator());
		cutButton = createToolBarButton(UIConstants.CUT_SMALL, "Cut", vToolbar);
		copyButton = createToolBarButton(UIConstants.COPY_SMALL, "Copy", vToolbar);
		pasteButton = createToolBarButton(UIConstants.PASTE_SMALL, "Paste", vToolbar);

		// Horizontal
		hToolbar = new JToolBar(SwingConstants.HORIZONTAL);
		hToolbar.setFocusable(false);
		hToolbar.setBorderPainted(false);
		hToolbar.setRollover(true);
		hToolbar.setFloatable(false);
		notesButton = createToolBarButton(UIConstants.NOTE, "Notes", hToolbar);
		hToolbar.add(new ThinSeparator());
		expandAllButton = createToolBarButton(UIConstants.EXPAND_ALL, "Expand All", hToolbar);
		expandNodeButton = createToolBarButton(UIConstants.EXPAND_NEXT, "Expand Node", hToolbar);
		collapseAllButton = createToolBarButton(UIConstants.COLLAPSE_ALL, "Collapse All", hToolbar);
		hToolbar.add(new ThinSeparator());
		workflowButton = createToolBarButton(UIConstants.WORKFLOW_SMALL, "Workflow submit", hToolbar);
		addInRoutineButton = createToolBarButton(UIConstants.ADD_IN_ROUTINE_SMALL, "Execute Add-in Routine", hToolbar);
		hToolbar.add(new ThinSeparator());
		journalButton = createToolBarButton(UIConstants.JOURNAL, "Switch to Journal Entry", hToolbar);

		// setToolBarState never touches popup items, so calling it before the popup exists is
		// harmless; those items are enabled only by getPopupMenu.
		setToolBarState();

		// Contextual menu
		popupMenu = new JPopupMenu();
		cutMenu = createMenuItem(UIConstants.CUT_SMALL, "Cut", "", popupMenu);
		copyMenu = createMenuItem(UIConstants.COPY_SMALL, "Copy", "", popupMenu);
		pasteMenu = createMenuItem(UIConstants.PASTE_SMALL, "Paste", "", popupMenu);
		popupMenu.addSeparator();
		// An image id of -1 gives an item without an icon, because createMenuItem only sets icons
		// for ids of zero or above.
		transactionMenu = createMenuItem(-1, "History...", "Display transactions history for this cell", popupMenu);
		popupMenu.addSeparator();
		replicateMenu = createMenuItem(-1, "Replicate", "Replicate leftmost cell in selection across other selected cells", popupMenu);
		zeroMenu = createMenuItem(-1, "Clear cells", "Clear all cells in selection", popupMenu);
		increaseMenu = createMenuItem(-1, "Increase / Decrease...", "Increase selected cells by % / amount", popupMenu);
		compoundMenu = createMenuItem(-1, "Compound...", "Increase selected cells by a compounding %", popupMenu);
		spreadRowEvenMenu = createMenuItem(-1, "Spread row(s) evenly", "Spread selected rows evenly across all columns", popupMenu);
		spreadCellsEvenMenu = createMenuItem(-1, "Spread cells evenly", "Spread amounts evenly across selected cells", popupMenu);
		spreadComparativeMenu = createMenuItem(-1, "Spread comparative...", "Spread cells by comparing to another data set", popupMenu);
		pushPullMenu = createMenuItem(-1, "Push / Pull...", "Push selected cells forward or pull backwards", popupMenu);
	}

	/**
	 * Must be set before focus arrives for this object to register as a menu responder; while
	 * null, all shared-menu work is skipped.
	 */
	public void setMenuManager(MenuManager menuManager) {
		this.menuManager = menuManager;
	}

	/**
	 * Refreshes right away so a new responder takes effect without waiting for a focus event;
	 * passing null leaves every control disabled.
	 */
	public void setViewActionToolbarResponder(ViewActionToolbarResponder responder) {
		this.responder = responder;
		setToolBarState();
	}

	/**
	 * Only the vertical toolbar's opacity changes; the horizontal toolbar is left as it is.
	 */
	public void setOpaque(boolean opaque) {
		vToolbar.setOpaque(opaque);
	}

	/**
	 * Builds a fixed 22 by 22 pixel button with a localized tooltip, routes its clicks to
	 * actionPerformed and appends it to the toolbar, so call order sets button order.
	 */
	protected JButton createToolBarButton(int imageId, String tooltip, JToolBar toolbar) {
		JButton btn = new JButton(getApplication().getImage(imageId));
		btn.setToolTipText(getApplication().getLocalName(tooltip));
		btn.setBorderPainted(true);
		btn.setRolloverEnabled(true);
		btn.setFocusPainted(true);
		btn.setRequestFocusEnabled(false);	// Don't ask for focus when the button is pressed
		// With setRequestFocusEnabled(false) above, a click leaves keyboard focus where it was
		// instead of moving it to the button, so the table's focus listener is not triggered by
		// pressing it.
		btn.setFocusable(false);
		btn.setOpaque(false);
		btn.addActionListener(this);
		Dimension btnSize = new Dimension(22, 22);
		btn.setMaximumSize(btnSize);
		btn.setPreferredSize(btnSize);
		btn.setMinimumSize(btnSize);
		toolbar.add(btn);
		return btn;
	}

	/**
	 * Items start disabled and are enabled by getPopupMenu just before display; a null or
	 * whitespace-only tooltip leaves the item without one.
	 */
	protected JMenuItem createMenuItem(int imageId, String text, String tooltip, JPopupMenu popup) {
		JMenuItem menuItem = new JMenuItem(getApplication().getLocalName(text));
		if (imageId >= 0)
			menuItem.setIcon(getApplication().getImage(imageId));
		menuItem.setFont(Application.getStandardFont());
		menuItem.setEnabled(false);
		if (tooltip != null && tooltip.trim().length() > 0) {
			menuItem.setToolTipText(getApplication().getLocalName(tooltip));
		}
		menuItem.addActionListener(this);
		popup.add(menuItem);
		return menuItem;
	}

	public JToolBar getVerticalToolBar() {
		return vToolbar;
	}

	public JToolBar getHorizonalToolBar() {
		return hToolbar;
	}

	/**
	 * Disables every button and the eight shared menu ids but leaves popup items alone.
	 * setToolBarState calls it first so that any early return there leaves everything off; the
	 * menu part is skipped when no menu manager is set.
	 */
	protected void initStates() {
		// Vertical
		insertRowButton.setEnabled(false);
		deleteRowButton.setEnabled(false);
		cutButton.setEnabled(false);
		copyButton.setEnabled(false);
		pasteButton.setEnabled(false);
		// Horizontal
		notesButton.setEnabled(false);
		expandAllButton.setEnabled(false);
		expandNodeButton.setEnabled(false);
		collapseAllButton.setEnabled(false);
		workflowButton.setEnabled(false);
		addInRoutineButton.setEnabled(false);
		journalButton.setEnabled(false);
		// Menu
		if (menuManager == null)
			return;
		menuManager.setMenuItemState(32, false, this);
		menuManager.setMenuItemState(33, false, this);
		menuManager.setMenuItemState(34, false, this);
		menuManager.setMenuItemState(35, false, this);
		menuManager.setMenuItemState(126, false, this);
		menuManager.setMenuItemState(36, false, this);
		menuManager.setMenuItemState(38, false, this);
		menuManager.setMenuItemState(47, false, this);
	}

	/**
	 * Recomputes all button and shared menu states from the responder. Example: with a responder
	 * set and enabled but the table unfocused, it returns right after initStates, so every control
	 * ends disabled.
	 */
	public void setToolBarState() {
		initStates();
		if (getResponder() == null)
			return;
		if (!isViewTableFocused())
			return;
		if (!isEnabled())
			return;
		// Vertical
		insertRowButton.setEnabled(getResponder().canInsertRow());
		deleteRowButton.setEnabled(getResponder().canDeleteRow());
		// Horizontal
		// Change notes icon if they are available
		if (getResponder().isNotesAvailable()) {
			notesButton.setIcon(getApplication().getImage(UIConstants.NOTE_EDIT));
		} else {
			notesButton.setIcon(getApplication().getImage(UIConstants.NOTE));
		}
		notesButton.setEnabled(getResponder().isNotesEnabled());
		expandAllButton.setEnabled(getResponder().canExpandAll());
		expandNodeButton.setEnabled(getResponder().canExpandNode());
		collapseAllButton.setEnabled(getResponder().canCollapseAll());
		workflowButton.setEnabled(getResponder().canSubmitWorkflow());
		addInRoutineButton.setEnabled(getResponder().canExecuteAddInRoutine());
		// The journal button has no check of its own and is enabled whenever the guards above
		// pass.
		journalButton.setEnabled(true);
		// Menu
		if (menuManager != null) {
			menuManager.setMenuItemState(35, getResponder().canDeleteRow(), this);
			menuManager.setMenuItemState(126, getResponder().canReload(), this);
			menuManager.setMenuItemState(36, getResponder().canUndo(), this);
			menuManager.setMenuItemState(47, getResponder().canPrint(), this);
			menuManager.setMenuItemState(38, getResponder().canPrint(), this);
		}
		setCutCopyPasteToolBarState();
	}

	/**
	 * Callers must make sure a responder is set, because it is called without a null check.
	 */
	public void setCutCopyPasteToolBarState() {
		// Also called alone by focusLost while editing and by flavorsChanged, so these three
		// buttons and their menu ids can be refreshed without a full pass.
		cutButton.setEnabled(getResponder().canCut());
		copyButton.setEnabled(getResponder().canCopy());
		pasteButton.setEnabled(getResponder().canPaste());
		setCutCopyPasteMenuToolBarState();
	}

	protected void setCutCopyPasteMenuToolBarState() {
		if (menuManager == null)
			return;
		// menuSelected routes ids 32, 33 and 34 to cut, copy and paste, so these use the same
		// checks as the buttons.
		menuManager.setMenuItemState(32, getResponder().canCut(), this);
		menuManager.setMenuItemState(33, getResponder().canCopy(), this);
		menuManager.setMenuItemState(34, getResponder().canPaste(), this);
	}

	/**
	 * Marks the table focused before refreshing, because setToolBarState enables nothing while the
	 * flag is false. Only JComponent sources are recorded; any other source keeps the previous
	 * focus component. It registers for the same eight ids that initStates disables and
	 * menuSelected handles; without a menu manager it only refreshes.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		setViewTableFocused(true);
		// Copy paste events
		if (e.getSource() instanceof JComponent) {
			setFocusComponent((JComponent) e.getSource());
		}
		if (!isCbListener) {
			cb.addFlavorListener(this);
			isCbListener = true;
		}
		// Set menu responder
		if (menuManager == null) {
			setToolBarState();
			return;
		}
		menuManager.addMenuItemResponder(32, this, false);
		menuManager.addMenuItemResponder(33, this, false);
		menuManager.addMenuItemResponder(34, this, false);
		menuManager.addMenuItemResponder(35, this, false);
		menuManager.addMenuItemResponder(36, this, false);
		menuManager.addMenuItemResponder(126, this, false);
		menuManager.addMenuItemResponder(38, this, false);
		menuManager.addMenuItemResponder(47, this, false);
		// Set menuitems states
		setToolBarState();
	}

	/**
	 * While the responder reports editing, the table keeps its focused flag, clipboard listener
	 * and menu registrations, and only cut, copy and paste are refreshed.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if (getResponder() != null && getResponder().isEditing()) {
			setCutCopyPasteToolBarState();
			return;
		}
		// A temporary loss, such as the window being deactivated, also keeps everything in place
		// until focus returns.
		if (e.isTemporary())
			return;
		setViewTableFocused(false);
		// Copy paste events
		setFocusComponent(null);
		// Controls are disabled before the menu manager check, so they end up off even when no
		// manager is set.
		initStates();
		if (isCbListener) {
			cb.removeFlavorListener(this);
			isCbListener = false;
		}
		// Set menu responder
		if (menuManager == null)
			return;
		menuManager.removeMenuItemResponder(32, this);
		menuManager.removeMenuItemResponder(33, this);
		menuManager.removeMenuItemResponder(34, this);
		menuManager.removeMenuItemResponder(35, this);
		menuManager.removeMenuItemResponder(36, this);
		menuManager.removeMenuItemResponder(126, this);
		menuManager.removeMenuItemResponder(38, this);
		menuManager.removeMenuItemResponder(47, this);
		// Set menu items states
		setToolBarState();
	}

	/**
	 * Each source is compared with every known component in turn rather than through else-if;
	 * since they are distinct objects, at most one command runs. Toolbar cut, copy and paste and
	 * the matching popup items reach the same responder calls. States are then recomputed, because
	 * the command may have changed what is allowed, and focus returns to the recorded component.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (getResponder() == null)
			return;
		// Vertical
		if (e.getSource().equals(insertRowButton))
			getResponder().insertRow(insertRowButton);
		if (e.getSource().equals(deleteRowButton))
			getResponder().deleteRow();
		if (e.getSource().equals(cutButton))
			getResponder().cut();
		if (e.getSource().equals(copyButton))
			getResponder().copy();
		if (e.getSource().equals(pasteButton))
			getResponder().paste();
		// Horizontal
		if (e.getSource().equals(notesButton))
			getResponder().notes();
		if (e.getSource().equals(expandAllButton))
			getResponder().expandAll();
		if (e.getSource().equals(expandNodeButton))
			getResponder().expandNode();
		if (e.getSource().equals(collapseAllButton))
			getResponder().collapseAll();
		if (e.getSource().equals(workflowButton))
			getResponder().submitWorkflow();
		if (e.getSource().equals(addInRoutineButton))
			getResponder().executeAddInRoutine();
		if (e.getSource().equals(journalButton))
			getResponder().flipToJournal();
		// Contextual menu
		if (e.getSource().equals(cutMenu))
			getResponder().cut();
		if (e.getSource().equals(copyMenu))
			getResponder().copy();
		if (e.getSource().equals(pasteMenu))
			getResponder().paste();
		if (e.getSource().equals(transactionMenu))
			getResponder().transactions();
		if (e.getSource().equals(replicateMenu))
			getResponder().modelReplicate();
		if (e.getSource().equals(zeroMenu))
			getResponder().modelZero();
		if (e.getSource().equals(increaseMenu))
			getResponder().modelIncrease();
		if (e.getSource().equals(compoundMenu))
			getResponder().modelCompound();
		if (e.getSource().equals(spreadRowEvenMenu))
			getResponder().modelSpreadRows();
		if (e.getSource().equals(spreadCellsEvenMenu))
			getResponder().modelSpreadCells();
		if (e.getSource().equals(spreadComparativeMenu))
			getResponder().modelSpreadComparative();
		if (e.getSource().equals(pushPullMenu))
			getResponder().modelPushPull();
		setToolBarState();
		if (getFocusComponent() != null)
			getFocusComponent().requestFocusInWindow();
	}

	/**
	 * Only these four commands, matched case-insensitively, trigger a refresh; for example "Undo"
	 * and "UNDO" both match, and any other command is ignored.
	 */
	@Override
	public void dataModelChanged(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase("addtransaction") ||
			e.getActionCommand().equalsIgnoreCase("removetransactions") ||
			e.getActionCommand().equalsIgnoreCase("removetransactionsversion")  ||
			e.getActionCommand().equalsIgnoreCase("undo")) {
			setToolBarState();
		}
	}

	/**
	 * Sends shared menu ids to the responder; an id outside the switch runs nothing but still
	 * refreshes states and restores focus.
	 */
	@Override
	public void menuSelected(ActionEvent e, int actionId) {
		if (getResponder() == null)
			return;
		switch (actionId) {
			case 32:
				getResponder().cut();
				break;
			case 33:
				getResponder().copy();
				break;
			case 34:
				getResponder().paste();
				break;
			case 35:
				getResponder().deleteRow();
				break;
			case 36:
				getResponder().undo();
				break;
			case 126:
				getResponder().reload();
				break;
			case 47:
				getResponder().printerSetup();
				break;
			case 38:
				getResponder().print();
				break;
		}
		setToolBarState();
		if (getFocusComponent() != null)
			getFocusComponent().requestFocusInWindow();
	}

	public JButton getInsertRowButton() {
		return insertRowButton;
	}

	public JButton getDeleteRowButton() {
		return deleteRowButton;
	}

	public JButton getCutButton() {
		return cutButton;
	}

	public JButton getCopyButton() {
		return copyButton;
	}

	public JButton getPasteButton() {
		return pasteButton;
	}

	public JButton getNotesButton() {
		return notesButton;
	}

	public JComponent getFocusComponent() {
		return focusComponent;
	}

	public void setFocusComponent(JComponent focusComponent) {
		this.focusComponent = focusComponent;
	}

	public boolean isViewTableFocused() {
		return focused;
	}

	public void setViewTableFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Refreshes right away; with false, setToolBarState stops after initStates, so every button
	 * and shared menu id is disabled, and flavorsChanged stops updating.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		setToolBarState();
	}

	/**
	 * Checks responder, focus and enabled first, so clipboard changes only touch cut, copy and
	 * paste while the controls are live and leave other buttons as they are.
	 */
	@Override
	public void flavorsChanged(FlavorEvent e) {
		if (getResponder() == null || !isViewTableFocused() || !isEnabled())
			return;
		setCutCopyPasteToolBarState();
	}

	/**
	 * Sets each popup item from the responder when called, so the menu should be fetched again
	 * before each display; with no responder it returns null and leaves the items as they were.
	 */
	public JPopupMenu getPopupMenu() {
		if (getResponder() == null)
			return null;
		cutMenu.setEnabled(getResponder().canCut());
		copyMenu.setEnabled(getResponder().canCopy());
		pasteMenu.setEnabled(getResponder().canPaste());
		transactionMenu.setEnabled(getResponder().isTransactions());
		replicateMenu.setEnabled(getResponder().canModelReplicate());
		zeroMenu.setEnabled(getResponder().canModelZero());
		increaseMenu.setEnabled(getResponder().canModelIncrease());
		compoundMenu.setEnabled(getResponder().canModelCompound());
		spreadRowEvenMenu.setEnabled(getResponder().canModelSpreadRows());
		spreadCellsEvenMenu.setEnabled(getResponder().canModelSpreadCells());
		spreadComparativeMenu.setEnabled(getResponder().canModelSpreadComparative());
		pushPullMenu.setEnabled(getResponder().canModelPushPull());
		return popupMenu;
	}

	public Application getApplication() {
		return application;
	}

	public ViewActionToolbarResponder getResponder() {
		return responder;
	}

	public JButton getWorkflowButton() {
		return workflowButton;
	}

	public JButton getAddInRoutineButton() {
		return addInRoutineButton;
	}

}
