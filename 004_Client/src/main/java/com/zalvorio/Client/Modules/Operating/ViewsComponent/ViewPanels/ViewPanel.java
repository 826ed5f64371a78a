package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewBalanceActionToolbarManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewTableFactory;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The full view of a version: the view, the year and the selection (element item or tree node)
 * chosen at the top, the view's data table below with its tool bars. The data is loaded once the
 * selection is made, and again when the year changes. Built without a version, it is the blank
 * panel shown before any version is opened.
 */
public class ViewPanel extends ViewJournalPanel implements ViewSelectorListener, ActionListener
{
	private JComboBox viewsCombo;
	private JComboBox yearsCombo;
	private ViewSelector viewSelector;
	private ViewBalanceActionToolbarManager toolbarManager;
	private JPanel tablePanel;
	private ViewTableFactory factory;
	private View view;
	private Year year;
	/**
	 * Set while the combos are filled, so that filling them doesn't act as a choice
	 */
	private boolean filling = false;

	public ViewPanel(Application application, Version version, ViewsComponent viewsComponent, OperatingDataModel dm)
	{
		super(application, version, viewsComponent, dm);
		if (version == null) return;

		viewsCombo = new JComboBox();
		viewsCombo.setToolTipText(application.getLocalName("View"));
		viewsCombo.addActionListener(this);
		yearsCombo = new JComboBox();
		yearsCombo.setToolTipText(application.getLocalName("Year"));
		yearsCombo.addActionListener(this);
		viewSelector = new ViewSelector(application, this, 300);
		viewSelector.addViewSelectorListener(this);

		toolbarManager = new ViewBalanceActionToolbarManager(application);
		toolbarManager.setMenuManager(viewsComponent.getModule().getMenuManager());

		JPanel selections = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		selections.add(new JLabel(application.getLocalName("View")));
		selections.add(viewsCombo);
		selections.add(new JLabel(application.getLocalName("Year")));
		selections.add(yearsCombo);
		selections.add(new JLabel(application.getLocalName("Selection")));
		selections.add(viewSelector);
		// The tool bar has a row of its own, so the selections' row doesn't wrap it out of sight
		// when the panel is narrower than both together.
		JPanel north = new JPanel(new BorderLayout());
		north.add(selections, BorderLayout.CENTER);
		north.add(toolbarManager.getHorizonalToolBar(), BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		add(toolbarManager.getVerticalToolBar(), BorderLayout.WEST);

		tablePanel = new JPanel(new BorderLayout());
		add(tablePanel, BorderLayout.CENTER);

		fillViews();
	}

	/**
	 * The views of the version's classes
	 */
	private void fillViews()
	{
		filling = true;
		viewsCombo.removeAllItems();
		for (ClassOutline co : getVersion().getClassRelationships())
			for (View v : co.getViews())
				viewsCombo.addItem(v);
		viewsCombo.setSelectedIndex(-1);
		filling = false;
		if (viewsCombo.getItemCount() > 0) viewsCombo.setSelectedIndex(0);
	}

	/**
	 * The years of the version for the class of the view; the current year first chosen
	 */
	private void fillYears()
	{
		filling = true;
		yearsCombo.removeAllItems();
		Year selected = null;
		for (VersionClassYear vcy : getVersion().getVersionClassYears())
		{
			if (!vcy.getClassOutline().equals(view.getClassOutline())) continue;
			yearsCombo.addItem(vcy.getYear());
			if (selected == null || vcy.getYear().isCurrent() || vcy.getYear().equals(year)) selected = vcy.getYear();
		}
		yearsCombo.setSelectedItem(selected);
		year = selected;
		filling = false;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (filling) return;
		if (e.getSource() == viewsCombo)
		{
			Object o = viewsCombo.getSelectedItem();
			if (!(o instanceof View) || o.equals(view)) return;
			if (!getViewsComponent().canClose(getVersion()))
			{
				filling = true;
				viewsCombo.setSelectedItem(view);
				filling = false;
				return;
			}
			setView((View) o);
		}
		if (e.getSource() == yearsCombo)
		{
			Object o = yearsCombo.getSelectedItem();
			if (!(o instanceof Year) || o.equals(year)) return;
			if (!getViewsComponent().canClose(getVersion()))
			{
				filling = true;
				yearsCombo.setSelectedItem(year);
				filling = false;
				return;
			}
			year = (Year) o;
			if (viewSelector.isValidSelection()) loadData();
		}
	}

	private void setView(View v)
	{
		getApplication().setCursorWait();
		view = getDataModel().getView(v);
		getDataModel().loadViewSelection(view);
		fillYears();
		clearTable();
		viewSelector.setView(view);
		getApplication().setCursorDefault();
	}

	private void clearTable()
	{
		factory = null;
		if (tablePanel == null) return;
		tablePanel.removeAll();
		tablePanel.revalidate();
		tablePanel.repaint();
	}

	/**
	 * Load the data of the selection made, for the view and year chosen, into a new table
	 */
	private void loadData()
	{
		if (view == null || year == null) return;
		getApplication().setCursorWait();
		ViewData data = getDataModel().loadData(getVersion(), year, view);
		factory = new ViewTableFactory(getApplication(), getViewsComponent().getModule(), this, view, getDataModel(),
				getVersion(), year, data.getCurrentYear(), data.getCurrentPeriod(), toolbarManager);
		tablePanel.removeAll();
		tablePanel.add(factory.createViewTable(data.getDynamicHiddenColumns()), BorderLayout.CENTER);
		tablePanel.revalidate();
		factory.updateViewTable();
		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}

	public void initializeView()
	{
		clearTable();
	}

	public void elementItemSelected(View view, ElementItem elementItem)
	{
		loadData();
	}

	public void treeNodeSelected(View view, TreeNode treeNode)
	{
		loadData();
	}

	/**
	 * Unsaved changes are saved or dropped first, as the user chooses
	 */
	public boolean canChangeSelection(ActionEvent event)
	{
		endEditing();
		return getViewsComponent().canClose(getVersion());
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (viewsCombo == null) return;
		viewsCombo.setEnabled(enabled);
		yearsCombo.setEnabled(enabled);
		viewSelector.setEnabled(enabled);
	}

	public ViewJournalSelectionState getSelectionState()
	{
		ViewJournalSelectionState state = new ViewJournalSelectionState();
		if (view == null) return state;
		state.setClassOutline(view.getClassOutline());
		state.setView(view);
		if (year != null) state.setYear(year);
		state.setSelection(viewSelector.getSelectedObject());
		state.setValid(true);
		return state;
	}

	/**
	 * Choose the view, year and selection of the state, where this version has them
	 */
	public void setSelectionState(ViewJournalSelectionState state)
	{
		if (viewsCombo == null || !state.isValid()) return;
		for (int i = 0; i < viewsCombo.getItemCount(); i++)
		{
			if (viewsCombo.getItemAt(i).equals(state.getView()))
			{
				viewsCombo.setSelectedIndex(i);
				break;
			}
		}
		if (view == null) return;
		for (int i = 0; i < yearsCombo.getItemCount(); i++)
		{
			if (yearsCombo.getItemAt(i).equals(state.getYear()))
			{
				yearsCombo.setSelectedIndex(i);
				break;
			}
		}
		viewSelector.reselectObject(state.getSelection());
	}

	public void close()
	{
		clearTable();
	}

	public void enter()
	{
		if (toolbarManager != null) toolbarManager.setToolBarState();
	}

	public void exit()
	{
		endEditing();
	}

	public void endEditing()
	{
		if (factory != null) factory.endEditing();
	}

	public boolean requestFocusInWindow()
	{
		if (factory != null) return factory.requestFocusInWindow();
		return viewsCombo != null && viewsCombo.requestFocusInWindow();
	}

	public void reloadData()
	{
		if (factory != null) loadData();
	}

	public void updateForChangesToSelectionLists()
	{
		if (view != null) viewSelector.updateForChangesToSelectionLists(view);
	}
}
