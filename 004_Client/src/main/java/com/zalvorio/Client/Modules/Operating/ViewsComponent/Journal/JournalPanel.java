package com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalSelectionState;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The journals of a version: the class and year chosen at the top, their journals listed below.
 * The button at the top goes back to the full view of the version with the same class and year.
 */
public class JournalPanel extends ViewJournalPanel implements ActionListener
{
	private JComboBox classesCombo;
	private JComboBox yearsCombo;
	private JButton viewButton;
	private JournalReportTableModel tableModel;
	private BaseTable table;
	/**
	 * Set while the combos are filled, so that filling them doesn't act as a choice
	 */
	private boolean filling = false;

	public JournalPanel(Application application, Version version, ViewsComponent viewsComponent, OperatingDataModel dm, ViewJournalSelectionState selectionState)
	{
		super(application, version, viewsComponent, dm);

		classesCombo = new JComboBox();
		classesCombo.addActionListener(this);
		yearsCombo = new JComboBox();
		yearsCombo.addActionListener(this);
		viewButton = new JButton(application.getLocalName("Switch to View"), application.getImage(190));
		viewButton.addActionListener(this);

		JPanel selections = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		selections.add(new JLabel(application.getLocalName("Class")));
		selections.add(classesCombo);
		selections.add(new JLabel(application.getLocalName("Year")));
		selections.add(yearsCombo);
		selections.add(viewButton);
		add(selections, BorderLayout.NORTH);

		tableModel = new JournalReportTableModel(application);
		table = new BaseTable(tableModel);
		table.setRowHeight(20);
		table.setHeaderHeight(20);
		add(new BaseTableAssembly(application, table), BorderLayout.CENTER);

		filling = true;
		for (ClassOutline co : dm.getClassesforJournal(version))
			classesCombo.addItem(co);
		if (selectionState != null && selectionState.isValid())
			classesCombo.setSelectedItem(selectionState.getClassOutline());
		fillYears(selectionState != null && selectionState.isValid() ? selectionState.getYear() : null);
		filling = false;
		loadJournals();
	}

	private void fillYears(Year select)
	{
		yearsCombo.removeAllItems();
		Object co = classesCombo.getSelectedItem();
		if (co == null) return;
		Year selected = null;
		for (VersionClassYear vcy : getVersion().getVersionClassYears())
		{
			if (!vcy.getClassOutline().equals(co)) continue;
			yearsCombo.addItem(vcy.getYear());
			if (selected == null || vcy.getYear().isCurrent()) selected = vcy.getYear();
			if (vcy.getYear().equals(select)) select = vcy.getYear();
		}
		yearsCombo.setSelectedItem(select != null && ((DefaultComboBoxModel) yearsCombo.getModel()).getIndexOf(select) >= 0 ? select : selected);
	}

	private void loadJournals()
	{
		ClassOutline co = (ClassOutline) classesCombo.getSelectedItem();
		Year year = (Year) yearsCombo.getSelectedItem();
		if (co == null || year == null)
		{
			tableModel.setJournals(new Vector<Journal>(), -1, 0);
			return;
		}
		getApplication().setCursorWait();
		getDataModel().loadJournals(getVersion(), co, year, false);
		tableModel.setJournals(getDataModel().getJournalsSet(getVersion()).getJournals(), -1, 0);
		getApplication().setCursorDefault();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (filling) return;
		if (e.getSource() == classesCombo)
		{
			filling = true;
			fillYears(null);
			filling = false;
			loadJournals();
		}
		if (e.getSource() == yearsCombo)
			loadJournals();
		if (e.getSource() == viewButton)
			getViewsComponent().flipToView(getVersion(), getSelectionState());
	}

	private ViewJournalSelectionState getSelectionState()
	{
		ViewJournalSelectionState state = new ViewJournalSelectionState();
		if (classesCombo.getSelectedItem() == null || yearsCombo.getSelectedItem() == null) return state;
		state.setClassOutline((ClassOutline) classesCombo.getSelectedItem());
		state.setYear((Year) yearsCombo.getSelectedItem());
		Journal journal = tableModel.getSelectedJournal();
		if (journal != null) state.setJournal(journal);
		state.setValid(true);
		return state;
	}

	public void close()
	{
	}

	public void enter()
	{
	}

	public void exit()
	{
		endEditing();
	}

	public void endEditing()
	{
		if (table.isEditing()) table.endEdit();
	}

	public boolean requestFocusInWindow()
	{
		return table.requestFocusInWindow();
	}

	public void reloadData()
	{
		loadJournals();
	}

	public void updateForChangesToSelectionLists()
	{
	}
}
