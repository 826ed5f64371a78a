/*
 * Shows each user of the calculation set with their effective security on the selected
 * calculation, and lets permitted users edit per-user levels. setCalculation switches the
 * calculation and refreshes the table. getValueAt resolves security in a fixed order: the user's
 * own entry, then a role entry on the calculation, then the role default; whichever matched is
 * shown in the Source column. Edits to columns 3 and 4 write into the user's ObjectSecurity,
 * creating it on the first edit, and mark the calculation dirty through the sub-component's
 * calculations table model. Deleting a row removes only the user-specific entry, so that row then
 * resolves through role or default security again.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CalculationSecurityUsersTableModel extends BaseTableModel {

	private ModelAdminDataModel dm;
	private Module module;
	private CalculationsSubComponent calculationsSubComponent;
	private Calculation currentCalculation;
	private SecurityUtilities securityUtilities;

	public CalculationSecurityUsersTableModel(Application application,
			ModelAdminDataModel dm, Module module, 
			CalculationsSubComponent calculationsSubComponent) {
		super(application);
		this.dm = dm;
		this.module = module;
		this.calculationsSubComponent = calculationsSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}

	public void setCalculation(Calculation calculation) {
		// With no calculation the table is disabled, and getValueAt returns null for every column
		// except the user, so only names are shown.
		getBaseTable().setEnabled(calculation != null);
		this.currentCalculation = calculation;
		fireTableDataChanged();
	}

	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}
	
	public TableCellEditor getColumnEditor(int col) {
		
		switch (col) {
			case 0 :
			case 1 :
			case 2 : return null;
			// Execute (column 4) offers the yes/no level set and Definition (column 3) the
			// standard set; columns 0 to 2 get no editor.
			case 4 : return new DefaultCellEditor(
					ComponentFactory.createFixedSizeComboBox(10, 10, 
							securityUtilities.getYesNoSecurityLevels()));  
			default : return new DefaultCellEditor(
					ComponentFactory.createFixedSizeComboBox(10, 10, 
					securityUtilities.getStandardSecurityLevels()));
		}
	}

	public TableCellRenderer getColumnRenderer(int col) {
		return super.getColumnRenderer(col);
	}

	public int getColumnCount() {
		return 5;
	}

	public int getPreferredColumnWidth(int col) {
		if (col == 0) return 115;
		if (col == 1) return 50;
		return 60;
	}

	public String getColumnName(int columnIndex) {
		
		switch (columnIndex) {
		case 0 : return getApplication().getLocalName("User");
		case 1 : return getApplication().getLocalName("Source");
		case 2 : return getApplication().getLocalName("Create\nNew");
		case 3 : return getApplication().getLocalName("Definition");
		case 4 : return getApplication().getLocalName("Execute");
		default: return null;
		}
		
	}

	public int getRowCount() {
		// Pads the table to at least ten rows, so three users give ten rows, seven of them blank;
		// the blank rows are safe because getValueAt, isCellEditable and setValueAt all check
		// getPopulatedRowCount.
		if (getPopulatedRowCount() < 10) return 10;
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() {
		return dm.getCalculationSet().getAllUsers().size();
	}
	
	public ObjectSecurity getRoleDefaultSecurityForUser(User user) {
		if (user == null) return null;
		// Resolves against a new Calculation named "<Default>" and the set's default role security
		// list rather than the selected calculation, so the result is the same whichever
		// calculation is shown.
		return securityUtilities.getRoleSecurityForUser(new Calculation("<Default>"), user, 
				dm.getCalculationSet().getDefaultRoleSecurityCalculations(), 
				dm.getCalculationSet().getUserRoles());
	}

	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) return null;
		User user = dm.getCalculationSet().getAllUsers().elementAt(row); 
		LocalString source = new LocalString(getApplication(), "None");
		// Precedence is user entry, then role entry, then role default, and source records which
		// level matched; if none match, source stays "None" and sec stays null.
		ObjectSecurity sec = 
			securityUtilities.getUserSecurity(currentCalculation, user);
		if (sec == null) {
			// currentCalculation may be null here, so a null role security list is passed in that
			// case.
			sec = securityUtilities.getRoleSecurityForUser(currentCalculation, user,
					currentCalculation == null ? null : currentCalculation.getRoleSecurity(),
					dm.getCalculationSet().getUserRoles());
			if (sec == null) {
				sec = getRoleDefaultSecurityForUser(user);
				if (sec != null) {
					source = new LocalString(getApplication(), "Default");
				}
			} else {
				source = new LocalString(getApplication(), "Role");
			}
		} else {
			source = new LocalString(getApplication(), "User");
		}		
		
		switch (col) {
			case 0 : return user;
			case 1 : {
				if (currentCalculation == null) return null;
				return source;
			}
			case 2: {
				if (currentCalculation == null) return null;
				return new LocalString(getApplication(), "N/A");
			}
			default : {
				if (currentCalculation == null) return null;
				// A user with no security at all shows "No" (id 1) under Execute and "None" (id 0)
				// under Definition.
				if (sec == null) {
					if (col == 4) {
						return new LocalId(getApplication(), 1, "No");
					}
					return new LocalId(getApplication(), 0, "None");
				}
				// Column minus two indexes the context levels: Definition (col 3) reads index 1
				// and Execute (col 4) reads index 2.
				return securityUtilities.getDescriptionForSecurityLevel(
						sec.getContextSecLevels()[col - 2]);
			}
		}
		
	}
	
	public boolean isCellEditable(int row, int col) {
		if (currentCalculation == null) return false;
		if (!isEnabled()) return false;
		if (row < 0 || row >= getPopulatedRowCount()) return false;
		if (col == 0 || col == 1 || col == 2) return false;
		if (!calculationsSubComponent.isCurrentCalculationEditable()) return false;
		// Only users whose major role is 0 or 1 may edit, and below, nobody may edit their own
		// row.
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1) return false;
		User user = dm.getCalculationSet().getAllUsers().elementAt(row); 
		if (user.equals(getApplication().getSessionManager().getUser())) {
			return false;
		}
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) return;
		// Columns 0 and 1 are never written; a chosen LocalId's id is stored at context level col
		// - 2.
		if (col < 2) return;
		
		if (value != null && value instanceof LocalId) {
			LocalId id = (LocalId)value;
			User user = dm.getCalculationSet().getAllUsers().elementAt(row); 
			ObjectSecurity sec = securityUtilities.getUserSecurity(currentCalculation, user);
			if (sec == null) {
				// A first edit creates a ten-level entry with levels 0 and 2 set to 1 and the rest
				// 0, before the edited column is applied. For example, setting Definition to id 2
				// gives levels 1, 2, 1, 0 and so on. The row is refreshed because its Source
				// becomes User.
				int[] securityLevels = new int[10];
				securityLevels[0] = 1;
				securityLevels[2] = 1;
				sec = new ObjectSecurity(user, currentCalculation, securityLevels);
				currentCalculation.getUserSecurity().addElement(sec);
				sec.getContextSecLevels()[col - 2] = id.getId();
				fireTableRowsUpdated(row, row);
			} 
			sec.getContextSecLevels()[col - 2] = id.getId();
			// Marking the calculation dirty in the sub-component's calculations table records that
			// it has unsaved security changes.
			calculationsSubComponent.getCalculationsTableModel().setDirty(currentCalculation);
		}	
		
	}
	

	public boolean canInsertRowAbove(int row) {
		return false;
	}

	public boolean canInsertRowBelow(int row) {
		return false;
	}

	public boolean canDeleteRow(int row) {
		// A row can be deleted only if its Definition cell would be editable and the user has
		// their own entry; role or default security can't be removed here.
		if (!isCellEditable(row, 3)) return false;
		if (!super.canDeleteRow(row)) return false;
		User user = dm.getCalculationSet().getAllUsers().elementAt(row); 
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentCalculation, user);
		if (sec == null) return false;
		return true;
	}

	public void insertRowAbove(int row) {
	}

	public void insertRowBelow(int row) {
	}

	public void deleteRow(int row, boolean warning) {
		User user = dm.getCalculationSet().getAllUsers().elementAt(row); 
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentCalculation, user);
		if (sec == null) return;
		// Removing the entry makes the row resolve through role or default security again on the
		// next repaint.
		currentCalculation.getUserSecurity().removeElement(sec);
		fireTableDataChanged();
		calculationsSubComponent.getCalculationsTableModel().setDirty(currentCalculation);
	}

	public void appendRow(int row) {
	}
	

	public Object getRowObject(int rowIndex) {
		return null;
	}

	public boolean isColumnSortable(int col) {
		return false;
	}

	public void sortColumn(int col) {
	}

	public boolean shouldAppend(int row, int col) {
		return false;
	}

	public void checkRow(int row) {
		super.checkRow(row);
	}

}
