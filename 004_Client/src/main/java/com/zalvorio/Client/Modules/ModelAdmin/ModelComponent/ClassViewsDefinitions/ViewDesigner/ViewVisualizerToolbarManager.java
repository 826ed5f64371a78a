/*
 * Adds hide and unhide column actions, with codes ACTION_HIDE and ACTION_UNHIDE, to the visualizer
 * toolbar manager. createActions lets the base class build its actions first. It then creates both
 * new actions disabled and adds them to the column/row menu list, to the toolbar just before its
 * last entry, and to the list of all actions.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the Visualizer's Toolbar Manager  
 */
public class ViewVisualizerToolbarManager extends VisualizerToolbarManager {
	public static final int ACTION_HIDE = 100;
	public static final int ACTION_UNHIDE = 101;

	public ViewVisualizerToolbarManager(Application application) {
		super(application);
	}

	/**
	 * Overrides base class so can add hide/unhide column actions
	 */
	@Override
	protected void createActions() {
		// Runs first so the toolbar already holds the base entries that the insertion below is
		// placed against.
		super.createActions();

		VisualizerToolbarManager.VisualizerAction hideColumnAction;

		hideColumnAction = new VisualizerToolbarManager.VisualizerAction("Hide column(s)",
				2, ACTION_HIDE,
				getApplication().getImage(UIConstants.TABLE_CELL_DELETE));

		VisualizerToolbarManager.VisualizerAction unhideColumnAction = new VisualizerToolbarManager.VisualizerAction(
				"Unhide column(s)", 2, ACTION_UNHIDE,
				getApplication().getImage(UIConstants.TABLE_COLUMN_ADD));

		List<VisualizerAction> viewActions = new ArrayList<VisualizerToolbarManager.VisualizerAction>();
		hideColumnAction.setEnabled(false);
		unhideColumnAction.setEnabled(false);
		viewActions.add(hideColumnAction);
		viewActions.add(unhideColumnAction);
		// Add them to the Column menu as well
		designerColRowActions.addAll(viewActions);

		// Update the toolbar actions and add to appropriate list of actions
		int p = toolbarActions.size() - 1;
		// Both actions go in at index p, so unhide pushes hide one place right: with 5 toolbar
		// entries p is 4, giving unhide at 4, hide at 5 and the old last entry at 6. With fewer
		// than two entries neither is inserted, though both still reach the menu and all-actions
		// lists.
		if (p > 0) {
			toolbarActions.insertElementAt(hideColumnAction, p);
			toolbarActions.insertElementAt(unhideColumnAction, p);
		}
		allActions.addAll(viewActions);
	}
}
