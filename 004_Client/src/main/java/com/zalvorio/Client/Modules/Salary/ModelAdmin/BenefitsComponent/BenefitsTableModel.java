/*
 * Backs a six-column Swing table over the benefit list held in the shared SalaryPlanDataModel,
 * reading and writing Benefit fields by column index and marking both the data model and the
 * component state dirty after edits. Columns 2 to 4 share one numeric editor and, once
 * setColumnRenderer runs, one currency renderer that also goes onto column 2 of the linked tiers
 * table if setBenefitTiersTableModel was called before it. Rows are inserted, appended and removed
 * directly in dm.getBenefits(). The can-insert, can-delete and append checks require year-version
 * access above 4 and a held update lock.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.BenefitsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.Common.DeletionRelatedObject;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class BenefitsTableModel extends SalaryPlanTableModel  {
	
	private BenefitTiersTableModel tiersTableModel;
	private TableCellEditor cellEditor;
	private TableCellRenderer cellRenderer;
	
	public BenefitsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
		super(application, dm, componentState);
		// One numeric field backs the editor shared by columns 2, 3 and 4; its format shows
		// negatives in parentheses, so -1234.5 displays as (1,234.50).
		DecimalField df = new DecimalField(0, 15, new DecimalFormat("#,##0.00;(#,##0.00)"), 0, 9999999.9);
		BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
		cellEditor = new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
	}
	
	public void setBenefitTiersTableModel(BenefitTiersTableModel tiersTableModel) {
		this.tiersTableModel = tiersTableModel;
	}

	/**
	 * Columns 0, 1 and any other index get null from here.
	 */
	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
		case 2:
		case 3:
		case 4:
			return cellEditor;
		case 5:
			// A new combo editor is built on each call for the posting account column.
			return new DefaultCellEditor(
					ComponentFactory.createFixedSizeComboBox(10, 10, new Vector())) {
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
						int column) {
					SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
					// The item list is refilled from dm.getRangedAccounts() each time editing
					// starts, so the current value is set again afterwards to select it in the new
					// list.
					comboBox.setVector(dm.getRangedAccounts());
					delegate.setValue(value);
					return (Component) comboBox;
				}
			};
			default:
				return null;
		}

	}


	private void createTableCellRenderer() {
		// Prefixes the organization's currency to both halves of the pattern, so with "$" it
		// becomes "$#,##0.00;($#,##0.00)" and -12.5 renders as ($12.50).
		String pattern = this.dm.getOrganization().getCurrency() + "#,##0.00";
		pattern = pattern + ";(" + pattern + ")";
		DecimalField df = new DecimalField(0, 15, new DecimalFormat(pattern), 0, 9999999.9);
		this.cellRenderer = new BaseTextFieldCellRenderer(getApplication(), df);
	}

	/**
	 * Needs the table's column model to hold at least five columns; the renderer is rebuilt on
	 * every call, so a changed currency takes effect.
	 */
	public void setColumnRenderer() {

		createTableCellRenderer();

		this.getBaseTable().getColumnModel().getColumn(2).setCellRenderer(cellRenderer);
		this.getBaseTable().getColumnModel().getColumn(3).setCellRenderer(cellRenderer);
		this.getBaseTable().getColumnModel().getColumn(4).setCellRenderer(cellRenderer);
		
		if (tiersTableModel == null)
			return;
		
		this.tiersTableModel.getBaseTable().getColumnModel().getColumn(2).setCellRenderer(cellRenderer);

	}

	public boolean isCellEditable(int rowIndex, int colIndex) {

		if (!super.isCellEditable(rowIndex, colIndex))
			return false;
		// The maximum annual and minimum period amounts are editable only while the flat amount is
		// zero: "0.0" parses to 0 and allows editing, "25.0" locks both cells.
		if (colIndex == 2 || colIndex == 3) {
			return Double.parseDouble(this.getValueAt(rowIndex, 4).toString()) == 0;
		}
		else
			return true;

	}

	/**
	 * Must stay in step with the column cases in getValueAt, setValueAt, getColumnName and
	 * getPreferredColumnWidth.
	 */
	public int getColumnCount() {
		return 6;
	}

	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 120;
		case 1:
			return 160;
		case 2:
			return 75;
		case 3:
			return 75;
		case 4:
			return 75;
		case 5:
			return 135;
		default:
			return -1;
		}
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return getApplication().getLocalName("Benefit");
		case 1:
			return getApplication().getLocalName("Description");
		case 2:
			// The embedded newline splits the header over two lines.
			return getApplication().getLocalName("Maximum\nAnn. Amount");
		case 3:
			return getApplication().getLocalName("Minimum\nPeriod Amt.");
		case 4:
			return getApplication().getLocalName("Flat amount\nper Period");
		case 5:
			return getApplication().getLocalName("Posting\nAccount");
		default:
			return null;
		}
	}

	public int getPopulatedRowCount() {
		return this.dm.getBenefits().size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Benefit benefit = (Benefit) getRowObject(rowIndex);
		if (benefit == null)
			return null;
		switch (columnIndex) {
		case 0:
			return benefit.getBenefitId();
		case 1:
			return benefit.getBenefitDescription();
		case 2:
			// Numbers are returned as strings, e.g. 1500.0 as "1500.0", which isCellEditable and
			// the editor parse back.
			return Double.toString(benefit.getOverallMax());
		case 3:
			return Double.toString(benefit.getOverallMin());
		case 4:
			return Double.toString(benefit.getFlatAmtPerPP());
		case 5:
			return benefit.getPostingAccount();
		default:
			return null;
		}

	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Benefit benefit = (Benefit) getRowObject(rowIndex);
		// Null values and out-of-range rows are ignored, leaving the dirty flags untouched.
		if (benefit == null || aValue == null)
			return;
		switch (columnIndex) {
		case 0:
			benefit.setBenefitId(aValue.toString());
			// Re-announcing the row lets componentState see the benefit under its new id.
			rowSelectionChanged(benefit, rowIndex);
			break;
		case 1:
			benefit.setBenefitDescription(aValue.toString());
			break;
		case 2:
			// A non-numeric string throws NumberFormatException here, before any dirty flag is
			// set.
			benefit.setOverallMax(Double.parseDouble(aValue.toString().trim()));
			break;
		case 3:
			benefit.setOverallMin(Double.parseDouble(aValue.toString().trim()));
			break;
		case 4:
			benefit.setFlatAmtPerPP(Double.parseDouble(aValue.toString().trim()));
			// Repainting the row refreshes columns 2 and 3, whose editability depends on this
			// value, and the tiers table is refreshed as well.
			this.fireTableRowsUpdated(rowIndex, rowIndex);
			if (tiersTableModel != null) tiersTableModel.fireTableDataChanged();
			break;
		case 5:
			benefit.setPostingAccount((SalaryPlanElementItem) aValue);
			break;
		}
		// Reached for any column index, including ones the switch does not handle.
		dm.setBenefitsDirty(true);
		componentState.setDirty(true); 
	}

	public void rowSelectionChanged(Object ro, int row) {
		// A null or non-Benefit row clears componentState's current object and skips the
		// superclass handling.
		if (ro != null && ro instanceof Benefit) {
			componentState.rowObjectChanged(ro);
			super.rowSelectionChanged(ro, row);
		}
		else 
		   componentState.rowObjectChanged(null);
	}

	public boolean canInsertRowAbove(int row) {
		// The same two guards, year-version access above 4 and a held update lock, run before each
		// superclass check in these four methods.
		if (dm.getSelectedYearVersionAccess() <= 4) return  false;
		if (!isLockedForUpdate()) return false;
		return super.canInsertRowAbove(row);
	}

	public boolean canInsertRowBelow(int row) {
		if (dm.getSelectedYearVersionAccess() <= 4) return  false;
		if (!isLockedForUpdate()) return false;
		return super.canInsertRowBelow(row);
	}

	public boolean canDeleteRow(int row) {
		if (dm.getSelectedYearVersionAccess() <= 4) return  false; 
		if (!isLockedForUpdate()) return false;		
		return super.canDeleteRow(row);
	}

	public boolean shouldAppend(int row, int col) {
		if (dm.getSelectedYearVersionAccess() <= 4) return  false;
		if (!isLockedForUpdate()) return false;
		return super.shouldAppend(row, col);
	}

	public void insertRowAbove(int row) {
		// An index equal to the list size appends the new benefit at the end.
		dm.getBenefits().insertElementAt(createBenefit(), row);
		componentState.setDirty(true);
		fireTableDataChanged();
	}

	public void insertRowBelow(int row) {
		// Inserting below the last row passes the list size, which insertElementAt accepts as an
		// append.
		insertRowAbove(row + 1);
	}

	public void deleteRow(int row, boolean warning) {
		Benefit benefit = (Benefit) getRowObject(row);
		if (benefit == null)
			return;

		// Without a warning the row is removed at once, skipping the reference checks, the
		// confirmation and the dirty flags.
		if (!warning) {
			dm.getBenefits().removeElementAt(row);
			fireTableDataChanged();
			return;
		}

		// deletion related objects
		Vector<DeletionRelatedObject> relatedObjects = new Vector<DeletionRelatedObject>();

		// groups use this benefit
		for (Group g : this.dm.getGroups()) {
			// Membership uses Benefit equality against each group's benefit list.
			if (g.getGroupBenefits().contains(benefit))
				relatedObjects.add(new DeletionRelatedObject("Group", g));
		}
		
		// find out the employees using this benefit (selection type 7)
		LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(7);
		parameter.setSelection(benefit.getBenefitId());

		// restrict department
		parameter.setDepartment(this.dm.getElementMapping().getDepartment());

		// get the affected employees
		Vector<Employee> employees = dm.loadEmployees(dm.getSelectedYear(), dm.getSelectedVersion(), parameter, false);
		for (Employee employee : employees) {
			DeletionRelatedObject dro = new DeletionRelatedObject("Employee", employee);
			// indexOf relies on DeletionRelatedObject equality, so an employee already listed is
			// not added twice.
			if (relatedObjects.indexOf(dro) < 0)
				relatedObjects.add(dro);
		}		
		
		// Any group or employee reference blocks deletion and shows them all in one warning
		// dialog.
		if (relatedObjects.size() > 0) {
			String message = "Cannot delete this Benefit because it is attached to object(s) below";
			DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, true, relatedObjects);
			JOptionPane.showMessageDialog(getApplication().getFrame(), messagePanel, benefit.toString(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Only benefits with a non-blank id ask for confirmation; a fresh row with an empty id is
		// removed without asking.
		if (benefit.getBenefitId().trim().length() > 0 && warning) {
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
					getApplication().getLocalName("Are you sure you want to delete") + "\n" + benefit.getBenefitId()
							+ getApplication().getLocalName("?"), getApplication().getLocalName("Warning"),
					JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION)
				return;

		}
		dm.getBenefits().removeElementAt(row);
		this.dm.setBenefitsDirty(true);
		componentState.setDirty(true);
		fireTableDataChanged();
	}

	/**
	 * Unlike insertRowAbove, no table change event is fired here.
	 */
	public void appendRow(int row) {
		// append tail row
		dm.getBenefits().addElement(createBenefit());
		componentState.setDirty(true); 
	}

	public Object getRowObject(int rowNo) {
		// Out-of-range rows yield null, which makes getValueAt return null and setValueAt and
		// deleteRow return early.
		if (rowNo < 0 || rowNo >= dm.getBenefits().size())
			return null;
		return dm.getBenefits().get(rowNo);

	}

	private Benefit createBenefit() {
		// New benefits take the selected year and version with an empty id, and the first account,
		// when there is one, as their posting account.
		Benefit benefit = new Benefit(this.dm.getSelectedYear(), this.dm.getSelectedVersion(), "");
		if (dm.getAccounts().size() > 0)
			benefit.setPostingAccount(dm.getAccounts().get(0));
		this.dm.setBenefitsDirty(true);
		return benefit;
	}
	
}
