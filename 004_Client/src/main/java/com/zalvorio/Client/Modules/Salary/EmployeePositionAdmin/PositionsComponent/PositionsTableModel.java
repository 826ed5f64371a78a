/*
 * Presents and edits the positions of one selected department as a nine-column Swing table over
 * the shared data model's positions vector, wrapping each Position as a row object. Reads and
 * writes go through getRowObject, so nothing shows and nothing can be edited until setDepartment
 * is given a non-null item. Each accepted edit flags the position, the data model and the
 * component state as dirty. Group, hourly/salary and FTE edits also refresh the steps, comp-type
 * and other-information models, so those three setters must be called before such edits. Access
 * level and row locks decide which cells and row operations are allowed.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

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
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Group;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PositionsTableModel extends SalaryPlanTableModel {	
	/**
	 * Null means no department is chosen: the row count is zero and every row lookup returns null.
	 */
	private SalaryPlanElementItem department;

    /**
     * Sibling models that setValueAt refreshes when a group, hourly/salary or FTE value changes.
     * They are only set through the setters at the end of the class.
     */
    private PositionStepsTableModel stepsTableModel;
    private CompTypesTableModel compTypesTableModel;
    private OtherInformationTableModel otherInformationTableModel;

	public PositionsTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
		super(application, dm, componentState);
	}
	public void setDepartment(SalaryPlanElementItem depat) {
		this.department = depat;
	}
	public SalaryPlanElementItem getDepartment() {
		return department;
	}
	
	//////////////////////////////
	//Table Model
	//////////////////////////////
	@Override
	public int getPopulatedRowCount() {
		// Counts every entry of the data model's positions vector, which is the same vector
		// getRowObject indexes.
		return (department != null) ? dm.getPositions().size() : 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A null position (no department, or an index past the end) gives an empty cell in every
		// column.
		Position position = (Position)this.getRowObject(rowIndex);
		if (position == null) return null;
		switch (columnIndex) {
			case 0: return position.getPositionId();
			case 1: return position.getPositionDescription();
			// Wraps the home department in a new display object on each call, so the combo editor
			// and the equality checks in setValueAt compare display objects, not raw items.
			case 2: return new SalaryPlanElementItemComboDisplay(getApplication(), position.getHomeDept());
			case 3: return position.getCurrentGroup();
			// Columns 4 to 6 hold keys and show their localized names.
			case 4: return getApplication().getLocalName(position.getHrlyOrSalary());
			case 5: return getApplication().getLocalName(position.getClassification());
			case 6: return getApplication().getLocalName(position.getStatus());
			case 7: return position.isIncludeFTE();
			// The lock column shows the lock holder's user name only when another session holds
			// the lock. The user's own lock, or no lock, gives null.
			case 8: if (position.isLocked() && !position.isLockedBy(getApplication().getSessionManager().getSession())) { 
						return position.whoHasLock().getUser().getUserName(); 
					} else { return null; } 
			default: return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Position position = (Position)this.getRowObject(rowIndex);
		
		if (position == null)
			return;
		
		// A null value is ignored, so clearing a cell never changes the position.
		if (aValue == null)
			return;
		
		//Equality check
		if (columnIndex != 0) {
			// Unchanged values return early, so nothing is flagged dirty. Column 0 skips this
			// check, so an ID is always re-run through the duplicate test.
			if (aValue.equals(this.getValueAt(rowIndex, columnIndex))) { return; }
		}
		
		switch (columnIndex) {
			case 0: 
				// The ID is stored before the duplicate test because isPositionExisting checks the
				// position itself. On a duplicate the ID is reset to empty and the method returns
				// before any dirty flags are set.
				position.setPositionId(aValue.toString()); 
				//Check for duplicate position IDs
				if (dm.isPositionExisting(dm.getSelectedYear(), dm.getSelectedVersion(), position)) {
					getApplication().Msg("Duplicate Position");
					position.setPositionId("");
					return;
				}
				// Hands the position to componentState.rowObjectChanged, as a row selection does,
				// once the new ID is accepted.
				componentState.rowObjectChanged(position);
				break;
			case 1: position.setPositionDescription(aValue.toString()); break;
			case 2: 				
				if (getValueAt(rowIndex, columnIndex).equals(aValue)) return;
				SalaryPlanElementItem item = ((SalaryPlanElementItemComboDisplay)aValue).getSalaryPlanElementItem();
				position.setHomeDept(item); 
				break;
			case 3: 
				// Choosing a group also makes it the home group, copies its default pay cycle and
				// standard hours, and clears all three override flags. Comp types are then rebuilt
				// for the new group before the comp-type and other-information tables repaint.
				Group group = (Group)aValue; 
				position.setCurrentGroup(group); 
				position.setHomeGroup(group); 
				position.setPayCycleOverride(group.getDefaultPayCycle());
				position.setStdHrsOverride(group.getDefaultStdHrs()); 
				position.setOverrideHomeGroup(false); 
				position.setOverridePayCycle(false); 
				position.setOverrideStdHrs(false);

                compTypesTableModel.updatePositionStepCompTypes();
                compTypesTableModel.fireTableDataChanged();
                otherInformationTableModel.fireTableDataChanged();

                break; 
			// Only the key of the chosen localized string is stored. The comp-type and steps
			// tables are repainted because their content depends on this value.
			case 4: position.setHrlyOrSalary(((LocalString)aValue).getKey()); 
                    compTypesTableModel.fireTableDataChanged();
                    stepsTableModel.fireTableDataChanged();
                    break;
			case 5: position.setClassification(((LocalString)aValue).getKey()); break;
			case 6: position.setStatus(((LocalString)aValue).getKey()); break;
			// The steps table is repainted because it depends on whether the position counts
			// toward FTE.
			case 7: position.setIncludeFTE((Boolean)aValue); stepsTableModel.fireTableDataChanged(); break;
		}
		//Force changed...
		position.setChanged(true);
		// Marks the data model's position list as dirty, as well as the position and the
		// component.
		dm.setPositionsDirty(true);
		componentState.setDirty(true);
	}
	
	/**
	 * A null or non-Position selection reports null to the component state and is not passed to
	 * the superclass.
	 */
	public void rowSelectionChanged(Object ro, int row) {
		if (ro != null && ro instanceof Position) {
			componentState.rowObjectChanged(ro);
			super.rowSelectionChanged(ro, row);
		} else {
			componentState.rowObjectChanged(null);
		}
	}
	
	@Override
	public int getColumnCount() {
		// Column 8 is the row-lock column. getColumnName gives it no header, and getValueAt fills
		// it only for rows locked by another session.
		return 9;
	}

	@Override
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
			case 0: return 70;
			case 1: return 200;
			case 2: return 150;
			case 3: return 100;
			case 4: return 70;
			case 5: return 70;
			case 6: return 70;
			case 7: return 30;
			case 8: return 24;
			default: return -1;
		}
	}
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex){
			case 0: return getApplication().getLocalName("Position\nID");
			case 1: return getApplication().getLocalName("Position\nDescription");
			case 2: return getApplication().getLocalName("Home\nDept.");
			case 3: return getApplication().getLocalName("Group");
			case 4: return getApplication().getLocalName("Hourly or\nSalary");
			case 5: return getApplication().getLocalName("Class.");
			case 6: return getApplication().getLocalName("Status");
			case 7: return getApplication().getLocalName("Incl.\nFTE");
			default: return null;
		}
	}
	
	//////////////////////
	//Table Stuff
	//////////////////////
	public boolean isCellEditable(int rowIndex, int colIndex) {
		//Access level...
		if (dm.getAccess(department) < 4) return false;
		//Locked...
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable)this.getRowObject(rowIndex))) return false;
		//No editing the row lock column:
		if (colIndex == 8) return false;
		//Super
		return super.isCellEditable(rowIndex, colIndex);
	}
	@Override
	public TableCellEditor getColumnEditor(int col) {
		SearchableComboBox departmentCombo;
		switch (col) {
			case 2: 
				// The department combo starts empty. Its items are loaded each time editing
				// starts, so the list follows the current data model.
				departmentCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
				if (dm.getElementMapping().getDepartment().getMaxLength() <= 10) {
					// The multi-segment renderer is only installed when the department element's
					// maximum length is 10 or less. Its widths array starts as two zeros, and each
					// display item gets real widths later.
					MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(getApplication(), new int[2], departmentCombo);
					departmentCombo.setRenderer(comboRenderer);
				} 
				return new DefaultCellEditor(departmentCombo) {
					@Override
					public Component getTableCellEditorComponent(JTable table, Object value,
							boolean isSelected, int row, int column) {
						// Cell widths come from the department element mapping each time an edit
						// starts, and are applied to every listed item.
						int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(getApplication(), dm.getElementMapping().getDepartment());
						Vector<SalaryPlanElementItemComboDisplay> itemsDisplay = new Vector<SalaryPlanElementItemComboDisplay>();
						// Only departments where the user has access level 4 are offered.
						for (SalaryPlanElementItem item : dm.getRangedDepartmentsWithAccess(true, 4)) {
							SalaryPlanElementItemComboDisplay cd = new SalaryPlanElementItemComboDisplay(getApplication(), item);
							cd.setWidths(widths);
							itemsDisplay.add(cd);
						}
						SearchableComboBox comboBox = (SearchableComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
						comboBox.setVector(itemsDisplay);
						// The cell value is set again after setVector has replaced the items, so
						// the combo shows the cell's current department in the new list.
						this.delegate.setValue(value);
						return comboBox;
					}
				}; 
			case 3:
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector())) {
					@Override
					public Component getTableCellEditorComponent(JTable table, Object value,
							boolean isSelected, int row, int column) {
						SearchableComboBox comboBox = (SearchableComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
						// The combo offers the data model's current groups, re-read at each edit.
						comboBox.setVector(dm.getGroups());
						this.delegate.setValue(value);
						return comboBox;
					}
				};
			// These lists are read once, when the editor is created, not at each edit.
			case 4: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, dm.getHourlySalaryList()));
			case 5: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, dm.getClassificationList()));
			case 6: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, dm.getStatusList()));
			case 7: {
				JCheckBox cb = new JCheckBox();
				// Centered to line up with the check box renderer used for this column.
				cb.setHorizontalAlignment(SwingConstants.CENTER);
				return new DefaultCellEditor(cb);
			}
			default: return null;
		}
	}
	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		switch (col) {
			case 7: return new CheckBoxCellRenderer(getApplication());
			case 8: return new RowLockCellRenderer(getApplication());
			default: return null;
		}
	}
	////////////////////////////
	//Row Operations
	////////////////////////////
	@Override
	public boolean canInsertRowAbove(int row) { 
		// Row operations need the update lock and an access level above 4. Cell editing accepts
		// level 4 itself.
		if (!isLockedForUpdate()) { return false; } 
		if (dm.getAccess(department) <= 4) { return false; }
		return super.canInsertRowAbove(row); 
	}
	@Override
	public boolean canInsertRowBelow(int row) { 
		if (!isLockedForUpdate()) { return false; }
		if (dm.getAccess(department) <= 4) { return false; }
		return super.canInsertRowBelow(row); 
	}
	@Override
	public boolean canDeleteRow(int row) {
		if (!isLockedForUpdate()) { return false; }
		if (dm.getAccess(department) <= 4) { return false; }
		// Deleting also needs a real position that no other session has locked.
		Position position = (Position)getRowObject(row);
		if (position == null) return false;
		if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), position)) { return false; }
		return super.canDeleteRow(row); 
	}
	@Override
	public boolean shouldAppend(int row, int col) {
		if (!isLockedForUpdate()) { return false; }
		if (dm.getAccess(department) <= 4) { return false; }
		return super.shouldAppend(row, col);
	}
	public void insertRowAbove(int row) {
		// createPosition returns null when no groups exist. The editor is then cancelled, so no
		// half-started edit is left open.
		Position position = createPosition(row);
		if (position == null) {
			//No groups, so no appending. 
			this.getBaseTable().removeEditor();
			return;
		}
		// Inserts at the given index and repaints. Only the component is flagged dirty here, not
		// the data model's position list.
		dm.getPositions().insertElementAt(position, row);
		componentState.setDirty(true);
		fireTableDataChanged();
	}
	public void insertRowBelow(int row) {
		// Inserting below row r inserts above r + 1. For example, row 2 becomes index 3, so
		// createPosition(3) copies defaults from the position at index 2.
		insertRowAbove(row + 1);
	}
	public void deleteRow(int row, boolean warning) {
		Position thePos = (Position)this.getRowObject(row);
		if (thePos == null) return;
		// Confirmation is asked only for a position with a non-blank ID and only when warning is
		// true. Blank rows are removed without asking.
		if (thePos.getPositionId().trim().length() > 0) {
			if (warning) {
				int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
						getApplication().getLocalName("Are you sure you want to delete") +
							"\n" + 
						thePos.getPositionId() +
						getApplication().getLocalName("?"),
						getApplication().getLocalName("Warning"),
						JOptionPane.YES_NO_OPTION
						);
				if (ret != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		//Delete the row...
		dm.getPositions().removeElementAt(row);
		//Save for deletion ....
		if (thePos.getPositionId().trim().length() > 0 && warning) {
			// Only a position with a non-blank ID that was deleted with warning true is queued for
			// deletion on save. Other rows just leave the vector and set no dirty flags.
			dm.getPositionDeletes().add(thePos);
			dm.setPositionsDirty(true);
			componentState.setDirty(true);
		}
		//Generate event
		fireTableDataChanged();
	}
	public void appendRow(int row) {
		// Same creation path as insertRowAbove, but the new position is added at the end of the
		// vector and no table event is fired here.
		Position position = createPosition(row);
		if (position == null) {
			//No groups, so no appending. 
			this.getBaseTable().removeEditor();
			return;
		}
		dm.getPositions().addElement(position);
		componentState.setDirty(true);
	}
	@Override
	public Object getRowObject(int rowNo) {
		// Any index is safe: no department or an index outside 0 to size - 1 gives null.
		if (department == null) return null;
		if (rowNo < 0 || rowNo >= dm.getPositions().size()) { return null; }
		return dm.getPositions().get(rowNo);
	}
	private Position createPosition(int row) {
		// A position needs a group for its defaults, so with no groups the user is told and null
		// is returned.
		if (dm.getGroups().size() <= 0) {
			//Cannot append unless we have at least one group...
			JOptionPane.showMessageDialog(getApplication().getFrame(),
					getApplication().getLocalName("Need to define at least one Group before adding a Position."), 
					getApplication().getLocalName("Create Position"),
					JOptionPane.INFORMATION_MESSAGE
					);
			return null;
		}

		// The first group supplies the defaults: salary, permanent, full-time, included in FTE,
		// and no overrides.
		Group theGroup = dm.getGroups().get(0);
		Position theNewPos = new Position(dm.getSelectedYear(), 
					dm.getSelectedVersion(), 
					"", //posId
					"", //posDesc
					department, //department
					theGroup, //currentGroup 
					"Salary", //String hrlyOrSalary
					theGroup, //homeGroup
					theGroup.getDefaultPayCycle(), //payCycleOverride
					theGroup.getDefaultStdHrs(), //stdHrsOverride
					false, //overrideHomeGroup 
					false, //overridePayCycle 
					false, //overrideStdHrs
					"Permanent", //classification, 
					"Full-time", //status
					true //includeFTE
					);
		//Base row values off row above...
		if (row > 0 && row <= dm.getPositions().size()) {
			// Inheritance happens only when a row exists above the insert point, that is, when row
			// is between 1 and size. Row 0 keeps the defaults. When the row above has a different
			// group, that group and its default pay cycle and standard hours are taken, with the
			// override flags left false. Hourly/salary, classification and status are copied, but
			// ID, description and FTE are not.
			Position previous = dm.getPositions().get(row - 1);
			if (previous == null) return theNewPos;
			//Is the group the same?
			if (!previous.getCurrentGroup().equals(theGroup)) {
				theGroup = previous.getCurrentGroup();
				theNewPos.setCurrentGroup(theGroup);
				theNewPos.setHomeGroup(theGroup); 
				theNewPos.setPayCycleOverride(theGroup.getDefaultPayCycle());
				theNewPos.setStdHrsOverride(theGroup.getDefaultStdHrs()); 
			}
			//Copy others...
			theNewPos.setHrlyOrSalary(previous.getHrlyOrSalary());
			theNewPos.setClassification(previous.getClassification());
			theNewPos.setStatus(previous.getStatus());
		}
		return theNewPos;
		
	}

    /**
     * Must be called before any FTE or hourly/salary edit, because setValueAt repaints this model
     * without a null check.
     */
    public void setStepsTableModel(PositionStepsTableModel stepsTableModel) {
        this.stepsTableModel = stepsTableModel;
    }

    public void setCompTypesTableModel(CompTypesTableModel compTypesTableModel) {
        this.compTypesTableModel = compTypesTableModel;
    }

    public void setOtherInformationTableModel(OtherInformationTableModel otherInformationTableModel) {
        this.otherInformationTableModel = otherInformationTableModel;
    }


}
