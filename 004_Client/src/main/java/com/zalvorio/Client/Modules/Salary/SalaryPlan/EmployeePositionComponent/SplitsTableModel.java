/*
 * Backs a five-column table (percentage, FTE, hours, department, type) for the splits of one
 * employee position step. Row 0 shows totals taken from the step, row 1 the remainder left over by
 * the splits, rows 2 onward one split each, and a final blank row where appending starts. Only the
 * percentage, department and type are stored per split; FTE and hours are worked out from the
 * percentage and the totals row. setEmployeePositionStep loads the rows, getColumnEditor(3)
 * creates the department combo, and updateDistributableDepartments fills it; isCellEditable,
 * newSplit and updateDistributableDepartments read that combo. Each accepted change marks the
 * employee, the data model and the component state dirty.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.EmployeesComponent.SalaryPlanElementItemComboDisplay;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.GeneralDepartment;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Provides the model for the splits of an employee position step. Row 0
 * holds the totals, row 1 the remainder left for the default department,
 * and the rows after that the individual splits. With the balancing method
 * an edited amount is turned into a percentage of the total; without it the
 * total itself is adjusted to take up the change.
 *
 */
public class SplitsTableModel extends SalaryPlanTableModel
{
	/**
	 * Step whose employee and position select the splits; while null, getValueAt returns null and
	 * edits are ignored.
	 */
	private EmployeePositionStep employeePositionStep;
	/**
	 * Holds the same split objects as the employee's list, in table order offset by two rows, so
	 * setters called on them change the employee's data directly.
	 */
	private Vector<EmployeePositionSplit> splits = new Vector<EmployeePositionSplit>();
	/**
	 * Assigned only by getColumnEditor(3), which replaces it with a new empty combo on each call.
	 */
	private SearchableComboBox departmentCombo;
	/**
	 * When true, an FTE or hours edit only changes that split's percentage; when false,
	 * backFillSplit changes the step's FTE total instead.
	 */
	private boolean useBalancingMethod = true;

	public SplitsTableModel(final Application application, final SalaryPlanDataModel dm, final ComponentState componentState)
	{
		super(application, dm, componentState);
	}

	public TableCellEditor getColumnEditor(final int col)
	{
		DecimalField df;
		BaseTableTextField btftf;

		switch (col)
		{
			case 0:
			case 1:
				// Percentage and FTE editors use four decimals and accept -9999.99 to 9999.99; the
				// hours editor below uses whole numbers.
				df = new DecimalField(0.00D, 15, new DecimalFormat("###0.0000;"), -9999.99D, 9999.99D);
				btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
			case 2:
				df = new DecimalField(0.00D, 15, new DecimalFormat("#,##0;"), -999999999D, 999999999D);
				btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
				return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
			case 3:
				// Starts empty; updateDistributableDepartments loads the choices, and until then
				// isCellEditable keeps the department column closed.
				departmentCombo = ComponentFactory.createFixedSizeComboBox(10,10,new Vector());
				final MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), new int[2], departmentCombo);
				departmentCombo.setRenderer(comboRenderer);
				return new DefaultCellEditor(departmentCombo);
			case 4:

				// setValueAt stores the key of the chosen entry, and getValueAt wraps the stored
				// key in a LocalString again for display.
				final Vector<LocalString> serviceTypes = new Vector<LocalString>();
				serviceTypes.add(new LocalString(getApplication(),"Ongoing"));
				serviceTypes.add(new LocalString(getApplication(),"Service Level Change"));
				serviceTypes.add(new LocalString(getApplication(),"Non-Service Level Change"));
				serviceTypes.add(new LocalString(getApplication(),"Non-Recurring"));
				serviceTypes.add(new LocalString(getApplication(),"Other split type"));

				final SearchableComboBox serviceCombo = ComponentFactory.createFixedSizeComboBox(10,10,serviceTypes);
				return new DefaultCellEditor(serviceCombo);
		}
		return null;
	}

	public TableCellRenderer getColumnRenderer(final int col)
	{
		DecimalField dl;
		BaseTextFieldCellRenderer cr;

		switch (col)
		{
			case 0:
			case 1:
				// Only the three numeric columns get a renderer from here; columns 3 and 4 get
				// null.
				dl = new DecimalField(0.00D, 15, new DecimalFormat("###0.0000;"), 0, 9999.9999D);
				cr = new BaseTextFieldCellRenderer(getApplication(), dl);
				cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
				return cr;

			case 2:
				dl = new DecimalField(0.00D, 15, new DecimalFormat("#,##0;"), 0, 999999999D);
				cr = new BaseTextFieldCellRenderer(getApplication(), dl);
				cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
				return cr;
		}

		return null;
	}

	public boolean isCellEditable(final int row, final int col)
	{
		// The totals and remainder rows are computed, so they can never be edited.
		if (row < 2)
			return false;
		if (col == 3)
		{
			if (departmentCombo.getItemCount() == 0)
				return false;
		}
		if (employeePositionStep != null && isEnabled())
		{
			// Edits need the employee to be locked by the current session.
			if (!employeePositionStep.getEmployee().isLockedBy(getApplication().getSessionManager().getSession()))
				return false;

			//Allow FTE edits if the employee and position are flagged to track FTE
			if (!employeePositionStep.getEmployee().isIncludeFTE() || !employeePositionStep.getPositionStep().getPosition().isIncludeFTE())
			{
				// The FTE column opens only when both the employee and the position track FTE;
				// getValueAt blanks it under the same test.
				if (col == 1)
					return false;
			}

			// the percentage and amount columns are always editable
			if (col != 0 && col != 1 && col != 2)
				return super.isCellEditable(row, col);
			else
				return true;
		}
		// With no step loaded or with the model disabled, every cell is read-only.
		return false;
	}

	public int getColumnCount()
	{
		return 5;
	}

	public int getPreferredColumnWidth(final int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return 60;
			case 1:
				return 60;
			case 2:
				return 60;
			case 3:
				return 240;
			case 4:
				return 180;
		}
		// Unknown columns get -1.
		return -1;
	}

	public String getColumnName(final int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return getApplication().getLocalName("% Split");
			case 1:
				return getApplication().getLocalName("FTE Split");
			case 2:
				return getApplication().getLocalName("Hrs. Split");
			case 3:
				return getApplication().getLocalName("Department");
			case 4:
				return getApplication().getLocalName("Type");
		}
		return null;
	}

	public int getRowCount()
	{
		// The extra row past the populated rows is the blank row that shouldAppend watches.
		return getPopulatedRowCount() + 1;
	}

	public int getPopulatedRowCount()
	{
		//Add 2, for the total and remainder rows
		return splits.size() + 2;
	}

	public Object getValueAt(final int row, final int col)
	{
		if (employeePositionStep == null)
			return null;

		// Blanks every FTE cell when either flag is off, which also stops the remainder sum below
		// from parsing a missing FTE total.
		if (!employeePositionStep.getEmployee().isIncludeFTE() || !employeePositionStep.getPositionStep().getPosition().isIncludeFTE())
		{
			if (col == 1)
				return null;
		}

		if (row == 0)
		{
			// Totals: hours equal full-year FTE times the position's standard hours, for example
			// 0.8 × 2080 = 1664.0.
			if (col == 0)
				return Double.toString(100); //always 100% split for main.
			if (col == 1)
				return Double.toString(employeePositionStep.getFTEFullYear());
			if (col == 2)
				return Double.toString(employeePositionStep.getFTEFullYear() * employeePositionStep.getPositionStep().getPosition().getStdHrsOverride());
			if (col == 3)
				return "--Total--"; //This row holds the totals.
			if (col == 4)
				return "";

			return null;
		}

		if (row == 1)
		{

			//then its the default...
			if (col == 3)
			{
				SalaryPlanElementItem department;
				// If the position's home department equals the general department built from the
				// mapping's department, the employee's home department is used; otherwise the
				// position's.
				if (employeePositionStep.getPositionStep().getPosition().getHomeDept().equals(new GeneralDepartment(dm.getElementMapping().getDepartment())))
				{
					department = employeePositionStep.getEmployee().getHomeDept();
				}
				else
				{
					department = employeePositionStep.getPositionStep().getPosition().getHomeDept();
				}
				return new SalaryPlanElementItemComboDisplay(getApplication(), department);
			}
			if (col == 4)
				return new LocalString(getApplication(),"Ongoing");
			else
			{
				// The remainder is the total minus each split's value: totals of 100 with splits
				// of 30 and 20 show 50. The loop stops before the blank row.
				double t = Double.parseDouble(getValueAt(0, col).toString());
				for (int r = 2; r < getRowCount() - 1; r++)//Sub 1 because the last one is the blank
				{
					if (getValueAt(r, col) != null)
						t -= Double.parseDouble(getValueAt(r, col).toString());
				}
				return Double.toString(t);
			}
		}

		// The blank row shows nothing.
		if (row - 2 >= splits.size())
			return null;

		final EmployeePositionSplit eps = splits.get(row - 2);
		if (col == 0)
			return Double.toString(eps.getSplitPercentage());
		if (col == 3)
			return new SalaryPlanElementItemComboDisplay(getApplication(), eps.getDepartment());

		if (col == 4)
			return new LocalString(getApplication(),eps.getSplitType());

		// FTE and hours come from the split's percentage of the total: 25% of FTE 0.8 gives 0.2.
		final double p = Double.parseDouble(getValueAt(row, 0).toString());
		final double r = p / 100 * Double.parseDouble(getValueAt(0, col).toString());
		return Double.toString(r);
	}

	public void setValueAt(final Object aValue, final int row, final int col)
	{
		if (employeePositionStep == null || aValue == null)
			return;

		// Only split rows accept values; the totals, remainder and blank rows are ignored.
		if (row < 2 || row >= splits.size() + 2)
			return;

		final EmployeePositionSplit eps = splits.get(row - 2);

		if (col == 3)
		{
			// Choosing the same department again returns early, so nothing is marked dirty.
			if (getValueAt(row, col).equals(aValue))
				return;
			final SalaryPlanElementItem item = ((SalaryPlanElementItemComboDisplay) aValue).getSalaryPlanElementItem();
			eps.setDepartment(item);
		}

		if (col == 0)
		{
			// Percentage is the stored figure, so the row's FTE and hours and the whole remainder
			// row are refreshed from it.
			eps.setSplitPercentage(Double.parseDouble(aValue.toString()));
			fireTableCellUpdated(row, 1);
			fireTableCellUpdated(row, 2);
			fireTableCellUpdated(1, 0);
			fireTableCellUpdated(1, 1);
			fireTableCellUpdated(1,2);

			final boolean allowNegatives = true;
			final double b = Double.parseDouble(getValueAt(1, 0).toString());
			//if user puts in splits > 100% override the checks...
			if (b < 0 && !allowNegatives)
			{
				eps.setSplitPercentage(eps.getSplitPercentage() + b);
				setValueAt(Double.toString(eps.getSplitPercentage()), row, 0);
			}
		}

		if (col == 1 || col == 2)
		{
			//Backfill Logic...
			boolean update = false;
			// A false result from backFillSplit falls back to the balancing path below.
			if (!useBalancingMethod)
				update = !backFillSplit(col, row, Double.parseDouble(aValue.toString()), eps);
			if (useBalancingMethod || update)
			{
				// Convert the amount into a percentage of the total
				final double t = Double.parseDouble(getValueAt(0, col).toString());
				double r = Double.parseDouble(aValue.toString());
				// Converts the amount into a share of the current total: 10 hours of a 40-hour
				// total gives 25%. A zero total gives 0% rather than dividing by zero.
				if (t != 0)
					r = (r / t) * 100;
				else
					r = 0;
				// Re-enters with column 0 so the percentage path stores the value and refreshes
				// the cells; both calls mark the data dirty.
				setValueAt(Double.toString(r), row, 0);
			}
		}

		if (col == 4)
			eps.setSplitType(((LocalString)aValue).getKey());

		// Reached by every accepted edit, including the nested percentage call.
		employeePositionStep.getEmployee().setEmpPosSplitChanged(true);
		dm.setEmployeesForEmpPosDirty(true);
		componentState.setDirty(true);
	}

	/**
	 * Lets the edited split absorb the change by moving the step's FTE total while every other
	 * split keeps its absolute amount. Returns false without changes when there is no step or the
	 * column is not FTE or hours.
	 */
	private boolean backFillSplit(final int col, final int row, final double newValue, final EmployeePositionSplit eps)
	{
		if (employeePositionStep == null)
			return false;
		if (getRowCount() <= 2)
			return false;

		if (col != 1 && col != 2)
			return false;

		// Read before anything changes, because getValueAt derives it from the current total.
		final double original = Double.parseDouble(getValueAt(row, col).toString());
		final double incrementValue = newValue - original;

		double oldAllotted = 0;
		double allotted = 0;
		if (col == 2)
		{
			// For hours, the old total is FTE times standard hours; the new hours total is divided
			// back into FTE, rounded to twelve decimals, and a zero standard-hours value sets FTE
			// to 0.
			oldAllotted = employeePositionStep.getFTEFullYear() * employeePositionStep.getPositionStep().getPosition().getStdHrsOverride();
			allotted = oldAllotted + incrementValue;

			if (BigDecimal.valueOf(employeePositionStep.getPositionStep().getPosition().getStdHrsOverride()).setScale(12, BigDecimal.ROUND_HALF_UP).doubleValue() != 0)
				employeePositionStep.setFTEFullYear(BigDecimal.valueOf(allotted / employeePositionStep.getPositionStep().getPosition().getStdHrsOverride()).setScale(12, BigDecimal.ROUND_HALF_UP).doubleValue());
			else
				employeePositionStep.setFTEFullYear(0);
		}

		if (col == 1)
		{
			oldAllotted = employeePositionStep.getFTEFullYear();
			allotted = oldAllotted + incrementValue;
			employeePositionStep.setFTEFullYear(allotted);
		}

		// Example: FTE 1.0 with two splits of 50%. Raising the first to 0.7 gives an increment of
		// 0.2 and a total of 1.2, so the first becomes 0.7 / 1.2 = 58.33%.
		if (allotted != 0)
			eps.setSplitPercentage((newValue / allotted) * 100);
		else
			eps.setSplitPercentage(0);

		for (int r = 2; r < getRowCount() - 1; r++)//Sub 1 because the last one is the blank
		{
			if (r != row)
			{
				final EmployeePositionSplit reps = splits.get(r - 2);
				// Uses the row's old percentage times the old total, so in the example the second
				// split keeps 0.5 and becomes 0.5 / 1.2 = 41.67%.
				final double currentVal = (Double.parseDouble(getValueAt(r, 0).toString()) / 100) * oldAllotted;
				if (allotted != 0)
					reps.setSplitPercentage((currentVal / allotted) * 100);
				else
					reps.setSplitPercentage(0);
			}
		}
		// The totals moved, so the whole table is refreshed, not just the edited row.
		fireTableDataChanged();

		employeePositionStep.getEmployee().setEmpPosStepsChanged(true);

		return true;
	}

	public void checkRow(final int row)
	{
		//Nothing to check
	}

	/**
	 * Inserting above is allowed only from the first split row down, never above the totals or
	 * remainder rows.
	 */
	public boolean canInsertRowAbove(final int row)
	{
		if(isLockedForUpdate()&& isEnabled())
		{
			if (super.canInsertRowAbove(row) && row >= 2)
				return true;
		}
		else
			return false;
		return false;
	}

	public boolean canInsertRowBelow(final int row)
	{
		if(isLockedForUpdate()&& isEnabled())
		{
			// Inserting below the remainder row is allowed; it places the new split at the top of
			// the list.
			if (super.canInsertRowBelow(row) && row >= 1)
				return true;
		}
		else
			return false;
		return false;
	}

	/**
	 * Returns true only when the model is locked for update, enabled, the row is a split row and
	 * at least one split exists.
	 */
	public boolean canDeleteRow(final int row)
	{
		if(isLockedForUpdate()&& isEnabled())
			if (row >= 2)
				return splits.size() > 0;
		else
			return false;
		return false;
	}

	public boolean shouldAppend(final int row, final int col)
	{
		if(isLockedForUpdate() && isEnabled())
		{
			// Appending starts from a numeric column of the blank row, whose index equals the
			// populated row count.
			if(col<=2 && row==getPopulatedRowCount())
				return true;
		}
		else
			return false;
		return false;
	}

	public void insertRowAbove(final int row)
	{
		final EmployeePositionSplit eps = newSplit();
		if (eps == null)
			return;
		// Table rows map to list indexes by subtracting the two fixed rows.
		splits.insertElementAt(eps, row - 2);
		employeePositionStep.getEmployee().setEmpPosSplitChanged(true);
		dm.setEmployeesForEmpPosDirty(true);
		componentState.setDirty(true);
		fireTableRowsInserted(row, row);
	}

	public void insertRowBelow(final int row)
	{
		// Below row 1 becomes above row 2, index 0 in the list.
		insertRowAbove(row + 1);
	}

	public void deleteRow(final int row, final boolean warning)
	{
		endEdit();
		if (employeePositionStep == null)
			return;

		if (row < 2 || row >= splits.size() + 2)
			return;
		// Zeroes the hours through setValueAt first: with balancing off, the split's hours come
		// off the step's FTE total; with it on, the split's percentage becomes 0.
		setValueAt("0", row, 2);
		// The hash is kept so the same split can be found and removed from the employee's list,
		// which newSplit also adds to.
		int hashCode = splits.get(row-2).hashCode();
		splits.remove(row - 2);

		employeePositionStep.getEmployee().setEmpPosSplitChanged(true);
		dm.setEmployeesForEmpPosDirty(true);
		componentState.setDirty(true);
		fireTableRowsDeleted(row, row);

		//must also find this one in the employee's splits and remove
		for(int i=0;i<employeePositionStep.getEmployee().getEmployeePositionSplits().size();i++)
		{
			// Removes only the first entry with a matching hash.
			if(employeePositionStep.getEmployee().getEmployeePositionSplits().elementAt(i).hashCode()==hashCode)
			{
				employeePositionStep.getEmployee().getEmployeePositionSplits().remove(i);
				break;
			}
		}

	}

	public void appendRow(final int row)
	{
		final EmployeePositionSplit eps = newSplit();
		if (eps == null)
			return;
		splits.add(eps);
		employeePositionStep.getEmployee().setEmpPosSplitChanged(true);
		dm.setEmployeesForEmpPosDirty(true);
		componentState.setDirty(true);
		// The appended split takes over the old blank row's index, so that row is refreshed.
		fireTableRowsUpdated(row, row);
	}

	public Object getRowObject(final int rowNo)
	{
		//We don't use row objects. Ignore the attempt.
		return null;
	}

	/**
	 * Returns null, adding nothing, when the model is disabled, no step is loaded or the combo has
	 * no components. Otherwise the new split uses the remainder row's department, starts at 0%,
	 * and takes the employee's list size as its last argument.
	 */
	private EmployeePositionSplit newSplit()
	{
		if (!isEnabled())
			return null;

		if (employeePositionStep == null || departmentCombo.getComponentCount() == 0)
			return null;
		endEdit();

		final SalaryPlanElementItem defaultDept = ((SalaryPlanElementItemComboDisplay)getValueAt(1, 3)).getSalaryPlanElementItem();
		final EmployeePositionSplit eps = new EmployeePositionSplit(employeePositionStep.getEmployee(), employeePositionStep.getPositionStep().getPosition(), defaultDept, 0, employeePositionStep.getEmployee().getEmployeePositionSplits().size());

		// Added to the employee's list here; the caller adds it to the table's list.
		employeePositionStep.getEmployee().getEmployeePositionSplits().add(eps);
		return eps;
	}


	public void setEmployeePositionStep(final EmployeePositionStep employeePositionStep)
	{
		// Passing null clears the rows; any other step reloads its matching splits.
		this.employeePositionStep = employeePositionStep;
		generateEmployeePositionSplits();
		fireTableDataChanged();
	}

	private void generateEmployeePositionSplits()
	{
		splits.clear();
		if (employeePositionStep == null || employeePositionStep.getEmployee() == null)
			return;

		for (final EmployeePositionSplit eps : employeePositionStep.getEmployee().getEmployeePositionSplits())
		{
			// Keeps only the splits for this step's employee and position; splits of the
			// employee's other positions stay hidden.
			if (eps.getEmployee().equals(employeePositionStep.getEmployee()) && eps.getPosition().equals(employeePositionStep.getPositionStep().getPosition()))
				splits.add(eps);
		}
	}

	public void setUseBalancingMethod(final boolean useBalancingMethod)
	{
		this.useBalancingMethod = useBalancingMethod;
	}

	public void updateDistributableDepartments()
	{
		// Column widths are worked out once for the department element and shared by every item.
		int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(),dm.getElementMapping().getDepartment());

		final Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
		for (SalaryPlanElementItem item : dm.getDistributableRangedDepartments())
		{
			SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(getApplication(),item);
			cd.setWidths(widths);
			itemsDisplay.add(cd);
		}

		// Replaces the combo's choices; getColumnEditor(3) must have run first so the combo
		// exists.
		departmentCombo.setVector(itemsDisplay);
	}
}
