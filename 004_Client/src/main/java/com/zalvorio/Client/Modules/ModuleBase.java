/*
 * Abstract base for client modules, built around a bordered panel with a TrackableBorderLayout.
 * initialize() docks a launcher toolbar where the preferences place it. enter() marks the module
 * selected, resets the menus, appends the messenger button, starts the messenger and initializes
 * the module on first use. canExit() asks to save dirty modules. exit() stores the launcher and
 * toolbar positions and closes a floating launcher's dialog. The dirty flag is mirrored to menu
 * item 31, which menuSelected maps to save(); subclasses supply save, id, names, icons and the
 * focus component.
 */
package com.zalvorio.Client.Modules;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.UIComponents.Toolbar.LauncherToolBar;
import com.zalvorio.Client.UIComponents.Toolbar.ModuleButton;
import com.zalvorio.Client.UIComponents.Toolbar.TrackableBorderLayout;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public abstract class ModuleBase extends UIConstants implements Module, MenuResponder {
	
	protected Application application;
	private boolean isDirty = false;
	/**
	 * Set by initialize() and cleared by deInitialize(); exit() does nothing beyond deselecting
	 * while it is false.
	 */
	public boolean isInitialized = false;
	private LauncherToolBar launcher;
	protected JPanel panel;
	/**
	 * A single layout instance is reused by every panel this module creates, so the tracked
	 * launcher and its position survive a panel rebuild.
	 */
	private TrackableBorderLayout trackableBorderLayout;
	private MenuManager menuManager;
	private boolean isSelected = false;
	
	public ModuleBase(Application application) {
		this.application = application;
		trackableBorderLayout = new TrackableBorderLayout();
		// createStandardPanel assigns the field itself and returns it.
		panel = createStandardPanel();
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}
	
	@Override
	public boolean initialize() {
		setLauncherToolbar(this);
		isInitialized = true;
		return true;
	}
	
	@Override
	public void deInitialize() {
		removeLauncherToolbar();
		// A fresh panel and a null menu manager make the next initialize() and getMenuManager()
		// start from scratch.
		panel = createStandardPanel();
		menuManager = null;
		isInitialized = false;
	}
	
	private JPanel createStandardPanel() {
        // true makes the panel double-buffered. The compound border is a raised bevel outside and
        // a 1-pixel light gray line inside.
        panel = new JPanel(trackableBorderLayout, true);
        Border b1 = BorderFactory.createRaisedBevelBorder();
        Border b2 = BorderFactory.createLineBorder(Color.lightGray, 1);
        Border b3 = BorderFactory.createCompoundBorder(b1, b2);
        panel.setBorder(b3);   
		return panel;
	}
	
	@Override
	public Application getApplication() {
		return application;
	}

	@Override
	public JPanel getPanel() {
		return panel;
	}
	
	@Override
	public void enter() {
		setSelected(true);
		MenuManager mm = getMenuManager();
		if (mm != null) {
			// All menu items are disabled first, then save-all is set, and item 31 (save) is
			// re-enabled only for a dirty module.
			mm.setAllMenuItemsState(false);
			mm.setSaveAll();
			if (isDirty) {
				mm.setMenuItemState(31, true);
			}
			JButton messengerButton = application.getMessenger().getButton(); 
			mm.appendButtonToToolBar(messengerButton);
			// This runs on every entry, but Messenger.start() does nothing once the messenger is
			// running.
			application.getMessenger().start();
		}
		// Initialization happens after the menu setup, on the first entry or after a
		// deInitialize().
		if (!isInitialized()) {
			initialize();
		}
	}
	
	@Override
	public void display() {

	}
	
	@Override
	public boolean canExit() {
		if (!isDirty()) {
			return true;
		}
		// Yes saves and returns the result of save(), No discards and exits, Cancel keeps the user
		// in the module, as does closing the dialog (CLOSED_OPTION).
		int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Save") + getApplication().getLocalName("?"), getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIconLarge());
		getApplication().repaintAppPanelNow();
		if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
			return false;
		} else if (ret == JOptionPane.NO_OPTION) {
			// Clearing the dirty flag also disables menu item 31, via setIsDirty.
			setIsDirty(false);
			exit();
			return true;
		} else {
			return save();
		}
	}

	@Override
	public void exit() {
		setSelected(false);
		if (!isInitialized()) {
			return;
		}
		// A floating launcher is stored as "Floating"; otherwise its border-layout position is
		// stored. setLauncherToolbar reads this value back.
		String pos = trackableBorderLayout.getTrackedComponentPosition();
		if (trackableBorderLayout.isTrackedComponentFloating()) {
			pos = "Floating";
		}
		application.getPreferencesManager().addModLauncherPosition(getId(), pos);
		if (trackableBorderLayout.isTrackedComponentFloating()) {
			closeFloatingToolbar(launcher);
		}
		MenuManager mm = getMenuManager(); 
		if (mm != null) {
			pos = application.getCurrentToolbarPosition(mm.getToolBar());
			// An "Undetermined" position is not stored, so the previously saved toolbar position
			// stays in the preferences.
			if (!pos.equals("Undetermined")) {
				application.getPreferencesManager().addToolbarPosition(getId(), pos);
			}
		}
	}
	
	@Override
	public void replace() {
		
	}
	
	/**
	 * Walks up the parent chain and disposes the first JDialog found; a toolbar with no dialog
	 * ancestor is left alone.
	 */
	private void closeFloatingToolbar(JToolBar toolbar) {
		if (toolbar == null) {
			return;
		}
		Container p = toolbar.getParent();
		while (p != null) {
 			if (p instanceof JDialog) {
				((JDialog)p).dispose();
				break;
			}
			p = p.getParent();
		}
	}
	
	@Override
	public MenuManager getMenuManager() {
		// Created lazily, and created again after deInitialize() clears it.
		if (menuManager == null) {
			menuManager = new MenuManager(application, this); 
		}
		return menuManager;
	}
	
	@Override
	public abstract boolean save();
	
	@Override
	public abstract void endEditing();
	
	@Override
	public abstract String getId();
	
	@Override
	public abstract String getDisplayName();
		
	@Override
	public String toString() {
		return getDisplayName();
	}
	
	@Override
	public abstract ImageIcon getImageIconLarge();
	
	@Override
	public abstract ImageIcon getImageIconSmall();
	
	@Override
	public ModuleButton getButton(boolean displayText, Dimension fixSize) {
		return new ModuleButton(application, application.getModuleManager(), getId(), displayText, fixSize);
	}
	
	@Override
	public boolean equals(Object o) {
		// Any two Module objects with equal ids are equal, whatever their classes.
		if (!(o instanceof Module)) {
			return false;
		}
		Module in = (Module)o;
		return in.getId().equals(getId());
	}

	@Override
	public void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
		MenuManager mm = getMenuManager();
		if (mm != null) {
			// Item 31 is the save action handled in menuSelected, so it is enabled exactly while
			// the module is dirty.
			mm.setMenuItemState(31, isDirty);
		}	
	}

	@Override
	public boolean isDirty() {
		return isDirty;
	}
	
	@Override
	public abstract void setInitialFocusComponent(JComponent c);
	
	@Override
	public abstract JComponent getInitialFocusComponent();
	
	public void setCursorWait() {
		application.setCursorWait();
		if (getPanel() == null) {
			return;
		}
		getPanel().setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	
	public void setCursorDefault() {
		application.setCursorDefault();
		if (getPanel() == null) {
			return;
		}
		getPanel().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void repaintNow() {
		if (getPanel() == null) {
			return;
		}
		// Repaints the whole panel at once, without waiting for the normal repaint queue.
		getPanel().paintImmediately(0, 0, getPanel().getSize().width, getPanel().getSize().height);
	}

	public void setLauncherToolbar(Module module) {
		if (getPanel() == null) {
			return;
		}
		// The launcher is only added to BorderLayout panels, and it is tracked only when the panel
		// uses this module's own trackable layout.
		if (!(getPanel().getLayout() instanceof BorderLayout)) {
			return;
		}
		launcher = getApplication().getModuleManager().createLauncherToolBar();
		if (getPanel().getLayout().equals(trackableBorderLayout)) { 
			trackableBorderLayout.setTrackComponent(launcher);
		}
		String pos = getApplication().getPreferencesManager().getModuleLauncherPosition(getId());
		// NORTH or SOUTH gives a horizontal launcher; any other stored value, such as WEST, gives
		// a vertical one.
		if (pos.equals(BorderLayout.NORTH) || pos.equals(BorderLayout.SOUTH)) {
			launcher.setOrientation(JToolBar.HORIZONTAL);
		} else {
			launcher.setOrientation(JToolBar.VERTICAL);
		}
		getPanel().add(launcher, pos);
	}

	public void removeLauncherToolbar() {
		if (getPanel() == null) {
			return;
		}
		// Returns without change when no launcher is placed, so calling it twice has no effect.
		if (launcher == null) {
			return;
		}
		getPanel().remove(launcher);
		launcher = null;
	}

	@Override
	public LauncherToolBar getLauncherToolbar() {
		return launcher;
	}
	
	@Override
	public MenuResponder getMenuResponder() {
		return this;
	}
		
	@Override
	public void menuSelected(ActionEvent e, int actionId) {	
		// Only action 31 (save) is handled; other ids are ignored unless a subclass overrides this
		// method.
		switch (actionId) {
		case 31:
			save();
			break;
		default:
			break;
		}
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
