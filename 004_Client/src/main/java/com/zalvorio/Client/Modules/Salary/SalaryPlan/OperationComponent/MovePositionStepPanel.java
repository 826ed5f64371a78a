/*
 * Shows a Swing panel where the user picks a source and a target position-step, plus how the
 * effective date is chosen. The two tables are read-only, and both read the same shared list.
 * Whenever the selection changes, the panel reports through componentState.rowObjectChanged
 * whether a usable pair is chosen. setPositionSteps only stores a new list, so setInitPosition
 * must follow for the rows to appear. getMoveStep then turns the two selected rows, the checkbox
 * state and the picker's date into a MovePositionStep.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.MovePositionStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MovePositionStepPanel extends JPanel implements ActionListener, ListSelectionListener {

	private Application application;
	private SalaryPlanDataModel dm;
	private ComponentState componentState;
	/**
	 * Both table models and getMoveStep index this list directly, so row i of either table is
	 * element i. It starts empty, so the tables show no rows until a list is supplied.
	 */
	private java.util.List<PositionStep> positionSteps;
	private BaseTable fromTable, toTable;
	private JCheckBox annivDate;
	/**
	 * Date entry shown next to the checkbox. The date that getMoveStep reports comes from its
	 * panel's data, not from the text field.
	 */
	private DialogCellEditor effDate;
	

	public MovePositionStepPanel (Application application, SalaryPlanDataModel dm,
			ComponentState componentState) {
		super(new BorderLayout());
		this.application = application;
		this.dm = dm;
		this.componentState = componentState;
		positionSteps = new ArrayList<PositionStep>();
		initialize();
	}

	private void initialize () {
		// Single-row selection on both tables, with both reporting to valueChanged, means at most
		// one from row and one to row can be selected at any time.
		fromTable = new BaseTable(new PositionStepsTableModel());
		fromTable.setPreferredScrollableViewportSize(new Dimension(600, 140));
		fromTable.setRowHeight(20);
		fromTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fromTable.setHeaderHeight(40);
		fromTable.setCellSelectionEnabled(false);
		fromTable.setRowSelectionAllowed(true);
		fromTable.getSelectionModel().addListSelectionListener(this);

		JPanel fromPanel = new JPanel(new BorderLayout());
		fromPanel.add(new JScrollPane(fromTable), BorderLayout.WEST);
		fromPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("From Position-Step")));

		toTable = new BaseTable(new PositionStepsTableModel());
		toTable.setPreferredScrollableViewportSize(new Dimension(600, 140));
		toTable.setRowHeight(20);
		toTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		toTable.setHeaderHeight(40);
		toTable.setCellSelectionEnabled(false);
		toTable.setRowSelectionAllowed(true);
		toTable.getSelectionModel().addListSelectionListener(this);

		JPanel toPanel = new JPanel(new BorderLayout());
		toPanel.add(new JScrollPane(toTable), BorderLayout.WEST);
		toPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("To Position-Step")));

		annivDate = new JCheckBox(application.getLocalName("Employee Anniversary Date"));
		// Starts ticked, which matches the disabled picker button below. From then on
		// actionPerformed keeps the checkbox and the button in step.
		annivDate.setSelected(true);
		annivDate.addActionListener(this);

		DatePickerCellEditorPanel datePickerPanel = new DatePickerCellEditorPanel(application);
		// The picker's data starts at the moment the panel is built.
		datePickerPanel.setData(new Date());
		effDate = new DialogCellEditor(application, datePickerPanel);
		effDate.getEditorComponent().setPreferredSize(new Dimension(120, 22));
		effDate.setIsEditable(false);
		effDate.getEditorComponent().getButton().setEnabled(false);

		JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
		datePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Effective Date")));
		datePanel.add(annivDate);
		datePanel.add(effDate.getEditorComponent());

		// Replaces the BorderLayout passed to super, so the three titled panels stack from top to
		// bottom.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(fromPanel);
		add(toPanel);
		add(datePanel);
	}

	/**
	 * Refreshes both tables from the current list, then reports that no valid pair is chosen, so
	 * the caller's run action starts disabled.
	 */
	public void setInitPosition () {		
		((PositionStepsTableModel)fromTable.getModel()).fireTableDataChanged();
		((PositionStepsTableModel)toTable.getModel()).fireTableDataChanged();
		
		componentState.rowObjectChanged(false);
	}

	/**
	 * Ticking the box clears the date text and disables the picker button. Unticking enables the
	 * button and fills in today's date in medium style for the application's locale.
	 */
	public void actionPerformed (ActionEvent e) {
		if (e.getSource() == annivDate) {
			effDate.getEditorComponent().getButton().setEnabled(!annivDate.isSelected());
			String dateString = DateFormat.getDateInstance(DateFormat.MEDIUM, application.getLocaleManager().getLocale()).format(new Date());
			if (annivDate.isSelected()) {
				dateString = "";
			}
			effDate.getEditorComponent().getTextField().setText(dateString);
		}
	}
	
	public void valueChanged (ListSelectionEvent e) {
		// Skips intermediate events while a selection is still being dragged, so only the settled
		// selection is judged.
		if (e.getValueIsAdjusting())
			return;
		int fromRow = fromTable.getSelectedRow();
		int toRow = toTable.getSelectedRow();
		// Both tables must have a row selected and the rows must differ. Because both tables show
		// one list, equal indexes mean the same position-step: from 2 and to 2 gives false, from 2
		// and to 5 gives true.
		if (fromRow >= 0 && toRow >= 0 && fromRow != toRow) {
			componentState.rowObjectChanged(true);
		}
		else {
			componentState.rowObjectChanged(false);
		}
	}
	
	/**
	 * Stores the reference without refreshing either table.
	 */
	public void setPositionSteps (java.util.List<PositionStep> positionSteps) {
		this.positionSteps = positionSteps;
	}
	
	/**
	 * Looks up each selected row in the shared list by index. It needs a row selected in both
	 * tables, because getSelectedRow returns -1 when none is selected and the list lookup then
	 * throws.
	 */
	public MovePositionStep getMoveStep () {
		MovePositionStep moveStep = new MovePositionStep();
		moveStep.setFromPosStep(positionSteps.get(fromTable.getSelectedRow()));
		moveStep.setToPosStep(positionSteps.get(toTable.getSelectedRow()));
		moveStep.setAnnivDate(annivDate.isSelected());
		moveStep.setEffectiveDate((Date)effDate.getPanel().getData());

		return moveStep;
	}

	/**
	 * Read-only model over the outer positionSteps list, used by both tables. The editing hooks do
	 * nothing, and getRowObject returns null.
	 */
	private class PositionStepsTableModel extends BaseTableModel {

		private TableCellRenderer cellRenderer;

		public PositionStepsTableModel () {
			super(application);
			cellRenderer = new TableCellRenderer(application);
		}

		/**
		 * Columns 1 and 3 carry a line break in their label. Any index outside 0 to 3 gets a
		 * single space.
		 */
		public String getColumnName (int col) {
			switch(col) {
			case 0:
				return application.getLocalName("Position");
			case 1:
				return application.getLocalName("Postion\nDescription");
			case 2:
				return application.getLocalName("Step");
			case 3:
				return application.getLocalName("Step\nDescription");
			}
			return " ";
		}

		public int getColumnCount () {
			return 4;
		}

		public boolean isCellEditable (int row, int col) {
			return false;
		}

		/**
		 * The four widths add up to 360 pixels. Any other column returns -1.
		 */
		public int getPreferredColumnWidth (int columnIndex) {
			switch (columnIndex) {
			case 0: return 60;
			case 1: return 140;
			case 2: return 50;
			case 3: return 110;
			default: return -1;
			}
		}

		public int getPopulatedRowCount () {
			return positionSteps.size();
		}

		public int getRowCount () {
			return positionSteps.size();
		}

		public TableCellRenderer getColumnRenderer (int col) {
			return cellRenderer;
		}

		/**
		 * Rows past the end of the list give null. Columns 0 and 1 come from the step's Position,
		 * and columns 2 and 3 come from the step itself.
		 */
		public Object getValueAt (int row, int col) {
			if (row >= positionSteps.size())
				return null;

			PositionStep ps = positionSteps.get(row);
			if (col == 0)
				return ps.getPosition().getPositionId();
			if (col == 1)
				return ps.getPosition().getPositionDescription();
			if (col == 2)
				return ps.getStepId();
			if (col == 3)
				return ps.getStepDescription();

			return null;
		}

		public void setValueAt (Object aValue, int rowIndex, int columnIndex) {	}

		public void insertRowAbove (int row) { }

		public void insertRowBelow (int row) { }

		public void deleteRow (int row, boolean warning) { }

		public void appendRow (int row) { }

		public Object getRowObject (int rowNo) {
			return null;
		}
	}

	/**
	 * Paints selected rows light gray and every other row in the lock color taken from the
	 * preferences.
	 */
	private class TableCellRenderer extends BaseTextFieldCellRenderer {
		private Object element;

		public TableCellRenderer(Application application) {
			super(application);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (isSelected) {
				c.setBackground(Color.LIGHT_GRAY);
			}
			else {
				c.setBackground(application.getPreferencesManager().getLockColor());
			}
			return c;
		}
	}
}
