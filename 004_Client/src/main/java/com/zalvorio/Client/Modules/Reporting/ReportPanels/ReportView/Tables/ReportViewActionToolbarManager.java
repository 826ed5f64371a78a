/*
 * Builds a fixed, non-floating horizontal toolbar with four 22x22 expand and collapse buttons, and
 * keeps their enabled state and menu item 33 in step with a ReportViewActionToolbarResponder. The
 * same object listens for focus, button clicks, menu selections and clipboard flavor changes. Each
 * of these leads to setToolBarState, which first turns everything off and then enables each
 * control from the responder's can* checks. Controls are enabled only when a responder is set, the
 * view has focus and the manager is enabled. Focus gain registers this object for menu item 33, a
 * permanent focus loss removes it, and each action returns focus to the last focused component.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Tables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Dimension;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

@SuppressWarnings("serial")
public class ReportViewActionToolbarManager implements ActionListener, FocusListener, MenuResponder, FlavorListener{

	private Application application;
	private MenuManager menuManager = null;
	private ReportViewActionToolbarResponder responder = null;
	/**
	 * Set from the source of the last focusGained and cleared on a permanent focusLost; after a
	 * button or menu action, focus is requested back to it.
	 */
	private JComponent focusComponent = null;
	/**
	 * True between focusGained and a non-temporary focusLost; while false, setToolBarState leaves
	 * every control disabled.
	 */
	private boolean focused = false;
	/**
	 * External switch toggled by setEnabled; when false, all controls stay disabled whatever the
	 * focus.
	 */
	private boolean enabled = true;

	private JToolBar hToolbar;
	private JButton expandAllButton;
	private JButton expandNextButton;
	private JButton expandNodeButton;
	private JButton collapseAllButton;

	public ReportViewActionToolbarManager(Application application) {
		this.application = application;
		this.hToolbar = new JToolBar(JToolBar.HORIZONTAL);
		this.hToolbar.setFocusable(false);
		this.hToolbar.setBorderPainted(false);
		this.hToolbar.setRollover(true);
		this.hToolbar.setFloatable(false);

		expandAllButton = this.createToolBarButton(UIConstants.EXPAND_ALL, "Expand All", hToolbar);
		expandNextButton = this.createToolBarButton(UIConstants.EXPAND_NEXT, "Expand Next Level", hToolbar);
		expandNodeButton = this.createToolBarButton(UIConstants.DRILL_DOWN, "Expand Node", hToolbar);
		collapseAllButton = this.createToolBarButton(UIConstants.COLLAPSE_ALL, "Collapse All", hToolbar);

		// No responder exists yet, so this leaves all four buttons disabled.
		setToolBarState();
	}

	public void setMenuManager(MenuManager menuManager) {
		this.menuManager = menuManager;
	}

	public void setReportViewActionToolbarResponder(ReportViewActionToolbarResponder responder) {
		this.responder = responder;
		// Recomputed because the can* answers now come from the new responder; a null responder
		// leaves everything disabled.
		setToolBarState();
	}

	public void setOpaque(boolean opaque) {
		hToolbar.setOpaque(opaque);
	}

	protected JButton createToolBarButton(int imageId, String tooltip, JToolBar toolbar) {
		JButton btn = new JButton(getApplication().getImage(imageId));
		btn.setToolTipText(getApplication().getLocalName(tooltip));
		btn.setBorderPainted(true);
		btn.setRolloverEnabled(true);
		btn.setFocusPainted(true);
		// The buttons never take focus, so clicking one does not move keyboard focus off the view
		// or fire its focusLost.
		btn.setRequestFocusEnabled(false);
		btn.setFocusable(false);
		btn.setOpaque(false);
		btn.addActionListener(this);
		// Minimum, preferred and maximum sizes are all set, so the toolbar layout can neither
		// stretch nor shrink the buttons.
		Dimension btnSize = new Dimension(22, 22);
		btn.setMaximumSize(btnSize);
		btn.setPreferredSize(btnSize);
		btn.setMinimumSize(btnSize);
		toolbar.add(btn);
		return btn;
	}

	public JToolBar getToolBar() {
		return hToolbar;
	}

	/**
	 * Baseline with every control off, including menu item 33; setToolBarState and focusLost both
	 * start from here.
	 */
	protected void initStates() {
		expandAllButton.setEnabled(false);
		expandNextButton.setEnabled(false);
		expandNodeButton.setEnabled(false);
		collapseAllButton.setEnabled(false);
		if (menuManager == null) return;
		menuManager.setMenuItemState(33, false);
	}

	public void setToolBarState() {
		initStates();
		// Each guard returns with the baseline still in place: no responder, no focus, or
		// disabled.
		if (getResponder() == null) return;
		if (!isViewTableFocused()) return;
		if (!isEnabled()) return;
		expandAllButton.setEnabled(getResponder().canExpandAll());
		expandNextButton.setEnabled(getResponder().canExpandNext());
		expandNodeButton.setEnabled(getResponder().canExpandNode());
		collapseAllButton.setEnabled(getResponder().canCollapseAll());
		if (menuManager != null) {
			menuManager.setMenuItemState(33, getResponder().canCopy());
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		setViewTableFocused(true);
		if  (e.getSource() instanceof JComponent) {
			setFocusComponent((JComponent) e.getSource());
		}
		// This object handles menu item 33 only while the view is focused; focusLost unregisters
		// it.
		if (menuManager != null) menuManager.addMenuItemResponder(33, this, false);
		setToolBarState();

	}

	@Override
	public void focusLost(FocusEvent e) {
		// Temporary losses, such as focus moving briefly to a popup, keep the current state and
		// the menu registration.
		if (e.isTemporary()) return;
		setViewTableFocused(false);
		setFocusComponent(null);
		initStates();
		if (menuManager ==  null) return;
		menuManager.removeMenuItemResponder(33);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (getResponder() == null) return;
		// At most one button matches the source; state is then refreshed because expanding or
		// collapsing changes what the can* checks return.
		if (e.getSource().equals(expandAllButton)) getResponder().expandAll();
		if (e.getSource().equals(expandNextButton)) getResponder().expandNext();
		if (e.getSource().equals(expandNodeButton)) getResponder().expandNode();
		if (e.getSource().equals(collapseAllButton)) getResponder().collapseAll();
		setToolBarState();
		if (getFocusComponent() != null) getFocusComponent().requestFocusInWindow();
	}

	@Override
	public void menuSelected(ActionEvent e, int actionId) {
		if (getResponder() == null) return;
		switch(actionId) {
		// Only id 33 triggers an action, the responder's copy; any other id still refreshes the
		// state and restores focus.
		case 33: 	getResponder().copy(); break;
		}
		setToolBarState();
		if (getFocusComponent() != null) getFocusComponent().requestFocusInWindow();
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

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		setToolBarState();
	}


	@Override
	public void flavorsChanged(FlavorEvent e) {
		// A clipboard content change also refreshes the controls.
		setToolBarState();
	}

	// Getters
	public Application getApplication() {
		return this.application;
	}

	public ReportViewActionToolbarResponder getResponder() {
		return this.responder;
	}
}
