/*
 * Shows one row per role in the model's class set, with that role's security levels for the
 * selected class. Each row's levels come from the class's own role entry if it has one, else from
 * the role's default security. The Source column reports which of these applied, or that neither
 * did. Editing a level creates a class-specific entry when needed. Deleting a row removes that
 * entry so the role falls back to the default again. All changes mark the class dirty in the
 * classes table.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassSecurityRolesTableModel extends BaseTableModel { 
	private ModelAdminDataModel dm;
	private Module module;
	private ClassesSubComponent classSubComponent;
	private ClassOutline currentClass;
	private SecurityUtilities securityUtilities;
	
	public ClassSecurityRolesTableModel(Application application, ModelAdminDataModel dm, Module module, ClassesSubComponent classSubComponent) {
		super(application); 
		this.dm = dm; this.module = module; this.classSubComponent = classSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}	

	public void setClass(ClassOutline c) {  getBaseTable().setEnabled(c != null); currentClass = c;  
		fireTableDataChanged();  }
	public Class getColumnClass(int col) { return super.getColumnClass(col); }
	public TableCellEditor getColumnEditor(int col)  { 
		switch(col) {
		case 0: 
		case 1: return null;
		case 2:
		// Columns 2 and 4 offer yes/no levels, and columns 3, 5 and 6 offer the standard levels.
		case 4: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));
		default: return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
		}
	}
	public TableCellRenderer getColumnRenderer(int col) { return super.getColumnRenderer(col); }
	
	public int getColumnCount() { return 7; }
	public int getPreferredColumnWidth(int col) { if(col == 0) return 115; else if (col == 1) return 50; else return 60; }
	public String getColumnName(int columnIndex) {  
		switch(columnIndex) {
		case 0: return getApplication().getLocalName("Role"); 
		case 1: return getApplication().getLocalName("Source"); 
		case 2: return getApplication().getLocalName("Create\nNew"); 
		case 3: return getApplication().getLocalName("Definition"); 
		case 4: return getApplication().getLocalName("Views\nAvailable"); 
		case 5: return getApplication().getLocalName("View\nDefinitions"); 
		case 6: return getApplication().getLocalName("Data"); 
		default: return null;
		}
	}
	public int getRowCount() { 
		// Shows at least 10 rows; the role count beyond that adds no blank rows.
		if(getPopulatedRowCount() < 10) return 10; else return getPopulatedRowCount(); 
	}

	public int getPopulatedRowCount() { return dm.getClassSet().getAllRoles().size(); }

	/**
	 * Looks the role up among the class set's default role security classes, using a placeholder
	 * class outline named "<Default>".
	 */
	public ObjectSecurity getRoleDefaultSecurity(Role role) {
		if(role == null) return null;
		return securityUtilities.getRoleSecurity(new ClassOutline("<Default>"), role, dm.getClassSet().getDefaultRoleSecurityClasses());
	}
	
	public Object getValueAt(int row, int col) { 
		if(row < 0 || row >= getPopulatedRowCount()) return null; 
		final Role role = dm.getClassSet().getAllRoles().elementAt(row);
		LocalString source = new LocalString(getApplication(), "None"); 
		// Source becomes "Role" when the class has its own entry, "Default" when only the default
		// applies, and otherwise stays "None".
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentClass, role);
		if(sec == null){ 
			sec = getRoleDefaultSecurity(role);
			if(sec != null) source = new LocalString(getApplication(), "Default"); 
		} else {
			source = new LocalString(getApplication(), "Role"); 
		}		
		switch(col) { 
		case 0: return role;  
		case 1: if(currentClass == null) return null;
				return source;
		case 2: if(currentClass == null) return null;
				return new LocalString(getApplication(), "N/A");
		// Columns 3 to 6 read contextSecLevels[col - 2], so column 3 reads slot 1 and column 6
		// reads slot 4. With no class selected, every column except the role is blank.
		default: if(currentClass == null) return null;
				if(sec == null) {
					// With no security at all, yes/no columns show id 1 "No" and the others show
					// id 0 "None".
					if(col == 2 || col == 4) return new LocalId(getApplication(), 1, "No");
					else return new LocalId(getApplication(), 0, "None");  
				}
				else return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]) ;
		}
	}
	public boolean isCellEditable(int row, int col) {  
		if(currentClass == null) return false;
		if(!isEnabled()) return false; 
		if(row < 0 || row >= getPopulatedRowCount()) return false; 
		// Role, source and the create-new column are always read-only.
		if(col == 0 || col == 1 || col == 2) return false;
		if(!classSubComponent.isCurrentClassEditable()) return false;
		// Editing is also refused for users whose major role number is above 1.
		if(getApplication().getSessionManager().getUser().getMajorRole() > 1) return false; 
		return true;
	}
	public void setValueAt(Object value, int row, int col)  { 
		if(row < 0 || row >= getPopulatedRowCount()) return;
		// Only LocalId values from the level combos are accepted, and they go into slot col - 2.
		if(col < 2) return;
		if(value == null || !(value instanceof LocalId)) return;
		LocalId id = (LocalId)value;
		
		final Role role = dm.getClassSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentClass, role);
		if(sec == null){
			// new role security entry with initial levels for slots 0 and 2
			int[] cs = new int[10]; 
			cs[0] = 1; 
			cs[2] = 1; 
			sec = new ObjectSecurity(role, currentClass, cs);
			// The new entry is appended to the class's role security, so later lookups for this
			// role find it and report "Role".
			currentClass.getRoleSecurity().addElement(sec);
			sec.getContextSecLevels()[col - 2] = id.getId();
			fireTableRowsUpdated(row, row);
		}
		sec.getContextSecLevels()[col - 2] = id.getId();
		classSubComponent.getClassesTableModel().setDirty(currentClass);
	}

	public boolean canInsertRowAbove(int row) { return false; }
	public boolean canInsertRowBelow(int row) { return false; }
	/**
	 * A row can be deleted only when its levels are editable and the role has a class-specific
	 * entry to remove.
	 */
	public boolean canDeleteRow(int row) {  
		if(!isCellEditable(row, 3)) return false; 
		if(!super.canDeleteRow(row)) return false;
		final Role role = dm.getClassSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentClass, role);
		if(sec == null) return false; 
		return true; 
	}
	public boolean shouldAppend(int row, int col) { return false; }	
	public void checkRow(int row) { super.checkRow(row); } 
	
	public void insertRowAbove(int row) { }
	public void insertRowBelow(int row) { }	
	public void deleteRow(int row, boolean warning) { 
		final Role role = dm.getClassSet().getAllRoles().elementAt(row);
		ObjectSecurity sec = securityUtilities.getRoleSecurity(currentClass, role);
		if(sec == null) return; 
		// Removes only the class's own entry, so the row then shows the role's default levels or
		// "None".
		currentClass.getRoleSecurity().removeElement(sec); fireTableDataChanged(); 
		classSubComponent.getClassesTableModel().setDirty(currentClass); 
	}
	public void appendRow(int row) { } 
	
	/**
	 * Rows are not backed by objects here, so row-object lookups always get null.
	 */
	public Object getRowObject(int rowIndex) { return null; }
	public boolean isColumnSortable(int col) { return false; }
	public void sortColumn(int col) { }
}
