package com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalSelectionState;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The journal entry of a version: the class and year chosen at the top, their journals listed
 * below, and under them the lines of the journal chosen in the list. A new journal is created for
 * the class and year, its lines keyed by the class's elements with amounts and descriptions; each
 * line is validated as it changes, the journals are saved by the module's save, and a journal is
 * posted or deleted with the buttons at the top. The button "Switch to View" goes back to the full
 * view of the version with the same class and year.
 */
public class JournalPanel extends ViewJournalPanel implements ActionListener, DataModelListener
{
	private JComboBox classesCombo;
	private JComboBox yearsCombo;
	private JButton viewButton;
	private JButton newButton;
	private JButton postButton;
	private JButton deleteButton;
	private JournalReportTableModel tableModel;
	private BaseTable table;
	/**
	 * The chosen journal's column and messages above its lines
	 */
	private JPanel journalPanel;
	private JComboBox columnsCombo;
	private JournalLinesTableModel linesModel;
	private BaseTable linesTable;
	private Journal journal;
	/**
	 * The class and year whose journals are loaded
	 */
	private ClassOutline classOutline;
	private Year year;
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
		viewButton = new JButton(application.getLocalName("Switch to View"), application.getImage(UIConstants.CLASS_VIEWS_SMALL));
		viewButton.addActionListener(this);
		newButton = new JButton(application.getLocalName("New Journal"));
		newButton.addActionListener(this);
		postButton = new JButton(application.getLocalName("Post"));
		postButton.addActionListener(this);
		deleteButton = new JButton(application.getLocalName("Delete"));
		deleteButton.addActionListener(this);
		columnsCombo = new JComboBox();
		columnsCombo.addActionListener(this);

		JPanel selections = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		selections.add(new JLabel(application.getLocalName("Class")));
		selections.add(classesCombo);
		selections.add(new JLabel(application.getLocalName("Year")));
		selections.add(yearsCombo);
		selections.add(viewButton);
		selections.add(newButton);
		selections.add(postButton);
		selections.add(deleteButton);
		add(selections, BorderLayout.NORTH);

		tableModel = new JournalReportTableModel(application)
		{
			public void rowSelectionChanged(Object rowObject, int rowNo)
			{
				if (!filling) showJournal(getSelectedJournal());
			}
		};
		table = new BaseTable(tableModel);
		table.setRowHeight(20);
		table.setHeaderHeight(20);
		journalPanel = new JPanel(new BorderLayout());
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new BaseTableAssembly(application, table), journalPanel);
		split.setDividerLocation(200);
		add(split, BorderLayout.CENTER);
		dm.addDataModelListener(this);

		filling = true;
		for (ClassOutline co : dm.getClassesforJournal(version))
			classesCombo.addItem(co);
		if (selectionState != null && selectionState.isValid())
			classesCombo.setSelectedItem(selectionState.getClassOutline());
		fillYears(selectionState != null && selectionState.isValid() ? selectionState.getYear() : null);
		filling = false;
		loadJournals();
		if (selectionState != null && selectionState.isValid())
			selectJournal(selectionState.getJournal());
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
		classOutline = (ClassOutline) classesCombo.getSelectedItem();
		year = (Year) yearsCombo.getSelectedItem();
		showJournal(null);
		if (classOutline == null || year == null)
		{
			tableModel.setJournals(new Vector<Journal>(), -1, 0);
			setButtons();
			return;
		}
		getApplication().setCursorWait();
		getDataModel().loadJournals(getVersion(), classOutline, year, false);
		refreshJournals();
		getApplication().setCursorDefault();
	}

	/**
	 * The list again from the journals held, the chosen journal kept chosen
	 */
	private void refreshJournals()
	{
		filling = true;
		tableModel.setJournals(getDataModel().getJournalsSet(getVersion()).getJournals(), -1, 0);
		filling = false;
		if (journal != null && !getDataModel().getJournalsSet(getVersion()).getJournals().contains(journal))
			showJournal(null);
		selectJournal(journal);
		if (linesModel != null) linesModel.fireTableDataChanged();
		setButtons();
	}

	private void selectJournal(Journal select)
	{
		Vector<Journal> journals = getDataModel().getJournalsSet(getVersion()).getJournals();
		int row = journals.indexOf(select);
		if (row < 0) return;
		filling = true;
		table.setSelectedCell(row, 0);
		filling = false;
		if (select != journal) showJournal(journals.get(row));
	}

	/**
	 * Shows the lines of the journal (read from the server the first time), editable where
	 * OperatingDataModel.isJournalEditable allows it, with the reasons shown where it doesn't.
	 */
	private void showJournal(Journal show)
	{
		endEditing();
		journal = show;
		linesModel = null;
		journalPanel.removeAll();
		if (journal != null)
		{
			getApplication().setCursorWait();
			if (!journal.isLinesLoaded()) getDataModel().getJournalLines(journal);
			getApplication().setCursorDefault();
			StringBuffer messages = new StringBuffer();
			boolean editable = getDataModel().isJournalEditable(journal, messages);
			linesModel = new JournalLinesTableModel(getApplication(), getDataModel(), journal, editable);
			linesTable = new BaseTable(linesModel);
			linesTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getButton() == MouseEvent.BUTTON1) return;
					linesModel.chooseElementItem(linesTable.rowAtPoint(e.getPoint()), linesTable.columnAtPoint(e.getPoint()));
				}
			});
			filling = true;
			columnsCombo.removeAllItems();
			for (ClassColumn cc : journal.getClassOutline().getColumnsforJournals())
				if (getVersion().isColumnEditableForJournalInput(cc, journal.getClassOutline(), journal.getYear()) || cc.equals(journal.getPrimaryClassColumn()))
					columnsCombo.addItem(cc);
			columnsCombo.setSelectedItem(journal.getPrimaryClassColumn());
			columnsCombo.setEnabled(editable && getDataModel().isAllowColumnSelection(getVersion(), journal.getClassOutline()));
			filling = false;
			JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
			header.add(new JLabel(getApplication().getLocalName("Journal") + " " + journal.getJournalId()));
			header.add(new JLabel(getApplication().getLocalName("Column")));
			header.add(columnsCombo);
			header.add(new JLabel(messages.toString().trim().replace('\n', ' ')));
			journalPanel.add(header, BorderLayout.NORTH);
			journalPanel.add(new BaseTableAssembly(getApplication(), linesTable), BorderLayout.CENTER);
		}
		journalPanel.revalidate();
		journalPanel.repaint();
		setButtons();
	}

	private void setButtons()
	{
		newButton.setEnabled(classOutline != null && year != null);
		postButton.setEnabled(linesModel != null && linesModel.isEnabled());
		deleteButton.setEnabled(linesModel != null && linesModel.isEnabled());
	}

	/**
	 * A new journal for the class and year: its id generated by the client add-in or the server
	 * add-in where they say so, else asked for and checked by the add-ins
	 * (OperatingDataModel.isJournalIdValid); its amounts go to the first column open to journals.
	 * Lines that the add-ins generate are added to it.
	 */
	private void newJournal()
	{
		OperatingDataModel dm = getDataModel();
		StringBuffer messages = new StringBuffer();
		if (!dm.isJournalsAllowed(getVersion(), classOutline, year, messages))
		{
			getApplication().Msg(messages.toString());
			return;
		}
		Journal created = new Journal(getVersion(), classOutline, year, "");
		created.setOriginator(getApplication().getSessionManager().getUser());
		created.setLastUpdatedBy(getApplication().getSessionManager().getUser());
		for (ClassColumn cc : classOutline.getColumnsforJournals())
		{
			if (!getVersion().isColumnEditableForJournalInput(cc, classOutline, year)) continue;
			created.setPrimaryClassColumn(cc);
			break;
		}
		if (created.getPrimaryClassColumn().getPhysicalColNo() < 0)
		{
			getApplication().Msg(getApplication().getLocalName("No column of the class is open to journals"));
			return;
		}
		boolean serverId = dm.isJournalIdGeneratedServerAddin(getVersion());
		if (dm.isJournalIdGeneratedClientAddin(getVersion()))
		{
			if (!dm.generateJournalIdClientAddin(getApplication(), dm, getVersion(), classOutline, year, created, dm.getJournalsSet(getVersion()).getAllJournals()))
				return;
		}
		else if (!serverId)
		{
			String id = JOptionPane.showInputDialog(getApplication().getFrame(), getApplication().getLocalName("Journal ID"));
			if (id == null || id.trim().length() == 0) return;
			created.setJournalId(id.trim());
		}
		if (!serverId && !dm.isJournalIdValid(getVersion(), classOutline, year, created, messages))
		{
			getApplication().Msg(messages.toString());
			return;
		}
		getApplication().setCursorWait();
		boolean ok = dm.createJournal(created, serverId);
		if (ok && dm.autoGenerateJournalLinesClient(getApplication(), dm, getVersion(), classOutline, year, created, messages))
		{
			created.setChanged(true);
			dm.setJournalsDirty(true);
		}
		if (ok && dm.autoGenerateJournalLinesServer(getApplication(), dm, getVersion(), classOutline, year, created, messages))
			dm.getJournalLines(created);
		getApplication().setCursorDefault();
		if (!ok)
		{
			getApplication().Msg(created.getMessage());
			return;
		}
		if (messages.length() > 0) getApplication().Msg(messages.toString());
		selectJournal(created);
	}

	/**
	 * Posts the chosen journal, saved first where it has changed, and shows the messages of the
	 * post
	 */
	private void postJournal()
	{
		endEditing();
		Journal posting = journal;
		getApplication().setCursorWait();
		if (posting.isChanged()) getDataModel().saveJournals(getVersion());
		StringBuffer messages = new StringBuffer();
		boolean posted = getDataModel().postJournal(posting, messages);
		if (posted) getDataModel().unlockJournal(posting);
		getApplication().setCursorDefault();
		getApplication().Msg(getApplication().getLocalName(posted ? "Journal posted" : "Journal not posted") + "\n" + messages);
		showJournal(posting);
	}

	private void deleteJournal()
	{
		Journal deleting = journal;
		if (JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Delete journal") + " " + deleting + "?",
				getApplication().getLocalName("Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		getDataModel().deleteJournal(deleting);
		getDataModel().unlockJournal(deleting);
	}

	/**
	 * Another column for the journal's amounts
	 */
	private void setColumn()
	{
		ClassColumn cc = (ClassColumn) columnsCombo.getSelectedItem();
		if (cc == null || cc.equals(journal.getPrimaryClassColumn())) return;
		journal.setPrimaryClassColumn(cc);
		for (JournalLine line : journal.getLines())
			line.getMainCell().getCell().setPhysicalColNo(cc.getPhysicalColNo());
		journal.setChanged(true);
		getDataModel().setJournalsDirty(true);
	}

	public void dataModelChanged(ActionEvent e)
	{
		String action = e.getActionCommand();
		if (action.equals("createjournal") || action.equals("journalsdeleted") || action.equals("journalsposted")
				|| action.equals("savejournals") || action.equals("savejournalsversion"))
			refreshJournals();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (filling) return;
		if ((e.getSource() == classesCombo || e.getSource() == yearsCombo) && !getViewsComponent().canClose(getVersion()))
		{
			// unsaved journals stay: the class and year go back to theirs
			filling = true;
			classesCombo.setSelectedItem(classOutline);
			fillYears(year);
			filling = false;
			return;
		}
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
		if (e.getSource() == newButton)
			newJournal();
		if (e.getSource() == postButton && journal != null)
			postJournal();
		if (e.getSource() == deleteButton && journal != null)
			deleteJournal();
		if (e.getSource() == columnsCombo && journal != null)
			setColumn();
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
		getDataModel().removeDataModelListener(this);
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
		if (linesModel != null && linesTable.isEditing()) linesTable.endEdit();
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
