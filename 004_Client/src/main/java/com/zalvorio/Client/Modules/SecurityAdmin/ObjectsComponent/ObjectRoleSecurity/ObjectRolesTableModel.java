/*
 * Feeds the roles table with one row per role in the data model's role set, showing that role's
 * security on the selected object. For each row, an explicit record on the object wins, then the
 * role's default for the object type, then generated default levels, and the source column names
 * which one was used. Editing a level creates an explicit record on the object when none exists,
 * seeded from what the row showed. Deleting removes explicit records and queues them in the data
 * model. Both edits and deletes mark the owning component dirty, and sorting reorders the shared
 * role list in place.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ObjectsComponent.ObjectRoleSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.util.Collections;
import java.util.Comparator;

public class ObjectRolesTableModel extends SecurityTableModel
{
	/**
	 * The object whose role security is shown; while it is null, getValueAt returns null and no
	 * cell is editable.
	 */
	private Secureable securedObject;

	public ObjectRolesTableModel(Application application, SecurityAdminDataModel dm, ComponentState component)
	{
		super(application, dm, component);
	}

	public String getColumnName(int columnIndex)
	{
		if (columnIndex == 0)
			return getApplication().getLocalName("Role");

		return super.getColumnName(columnIndex);
	}

	public int getPopulatedRowCount()
	{
		// The row count depends only on the number of roles, not on the selected object.
		return dm.getRoleObjectSet().getRoles().size();
	}

	public Object getValueAt(int row, int col)
	{
		if (row < 0 || row >= getPopulatedRowCount())
			return null;

		if (securedObject == null || objectType == null)
			return null;

		Role currentRole = dm.getRoleObjectSet().getRoles().get(row);
		// The lookup order is the role's own record on the object, then the role's default for the
		// type, then generated default levels.
		ObjectSecurity sec = securityUtilities.getRoleSecurity(securedObject, currentRole);
		LocalString source;
		int[] contextLevels;

		if (sec != null)
		{
			source = new LocalString(getApplication(), "Role");
			contextLevels = sec.getContextSecLevels();
		}
		else
			if ((sec = currentRole.getDefaultsForObjectType(objectType)) != null)
			{
				source = new LocalString(getApplication(), "Default");
				contextLevels = sec.getContextSecLevels();
			}
			else
			{
				source = new LocalString(getApplication(), "None");
				contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
			}

		// Columns from 3 on read contextLevels[col - 2], so column 4 shows contextLevels[2]; index
		// 0 is never shown and column 2 always shows N/A.
		switch (col)
		{
			case 0:
				return dm.getRoleObjectSet().getRoles().get(row);
			case 1:
				return source;
			case 2:
				return new LocalString(getApplication(), "N/A");
			default:
				// A context that has no security levels for this object type is shown as N/A
				// instead of a description.
				if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2).size() == 0)
					return new LocalString(getApplication(), "N/A");

				return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col - 2]);
		}
	}

	/**
	 * Cells are only editable when an object is selected.
	 */
	public boolean isCellEditable(int row, int col)
	{
		if (securedObject == null)
			return false;

		return super.isCellEditable(row, col);
	}

	/**
	 *  A cell has changed its value
	 */
	public void setValueAt(Object value, int row, int col)
	{
		if (row < 0 || row >= getPopulatedRowCount())
			return;

		// Columns 0 to 2 (role, source and the N/A column) never take a value here.
		if (col < 3)
			return;

        if (value == null || !(value instanceof LocalId))
			return;

		// Setting an unchanged value returns early, so no record is created and the component is
		// not marked dirty.
		if (getValueAt(row, col).equals(value))
			return;

		LocalId id = (LocalId) value;
		Role role = dm.getRoleObjectSet().getRoles().get(row);

		ObjectSecurity sec = securityUtilities.getRoleSecurity(securedObject, role);

		if (sec == null)
		{
			// The new record copies the role's default levels when they exist, otherwise the
			// generated defaults, so it starts from exactly what the row showed; the copy length
			// is the length of the generated array.
			int[] contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
			if ((sec = role.getDefaultsForObjectType(objectType)) != null)
				System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
			sec = new ObjectSecurity(role, securedObject, contextLevels);
			securedObject.getRoleSecurity().addElement(sec);
			// Row refresh makes the source column switch to Role for this row.
			fireTableRowsUpdated(row, row);
		}
		// Uses the same col - 2 index as getValueAt, so column 3 writes index 1.
		sec.getContextSecLevels()[col - 2] = id.getId();
		sec.setChanged(true);

		component.setDirty(true);
	}

	public boolean canDeleteRow(int row)
	{
		if (!super.canDeleteRow(row))
			return false;

		// make sure the selected roles all have records to delete
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();

		for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
		{
			ObjectSecurity sec = securityUtilities.getRoleSecurity(securedObject,
				dm.getRoleObjectSet().getRoles().get(rowIndex));
			// A role that shows only defaults has no record on the object, so one such role blocks
			// the whole delete.
			if (sec == null)
				return false;
		}

		return true;
	}

	public void deleteRow(int row, boolean warning)
	{
		// delete the security records of the selected roles
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();

		boolean deleted = false;
		for (int rowIndex = row; rowIndex <= rowMax; rowIndex++)
		{
			Role role = dm.getRoleObjectSet().getRoles().get(rowIndex);

			ObjectSecurity sec = securityUtilities.getRoleSecurity(securedObject, role);
			if (sec != null)
			{
				securedObject.getRoleSecurity().removeElement(sec);
				// Queued so that a save can remove the record; the sub-component's exit clears
				// this list.
				dm.getRoleObjectSet().getRoleObjectDeletes().add(sec);
				deleted = true;
			}
		}

		// If no record was removed, the toolbar and the dirty flag are left alone.
		if (!deleted)
			return;

		getBaseTable().getAssembly().setToolBarState(row, 0);
		// The affected rows now fall back to showing Default or None.
		fireTableRowsUpdated(row, rowMax);

		component.setDirty(true);
	}

	public void setSecurable(Secureable securedObject)
	{
		this.securedObject = securedObject;
	}

	public void sortColumn(int col)
	{
		// The base class updates the sort state first; afterwards the shared role list is
		// reordered in place, so the order also applies when other objects are shown.
		super.sortColumn(col);

		if (!isColumnSortable(col))
			return;

		Collections.sort(dm.getRoleObjectSet().getRoles(), new SortRoleObjects(col, isColumnSorted(col)));

   	 	fireTableDataChanged();
	}

	/**
	 * An order of 0 makes every pair compare equal, an order of 1 swaps the two operands to
	 * reverse the result, and any other value keeps the natural order.
	 */
	private class SortRoleObjects implements Comparator
	{
		private int col;
		private int order;

		public SortRoleObjects(int col, int order)
		{
			this.col = col;
			this.order = order;
		}

		public int compare(Object o1, Object o2)
		{
			if ((!(o1 instanceof Role)) || (!(o1 instanceof Role)))
	            return 0;

	        if (order == 0)
	       		return 0;

        	// is it descending order
          	Role s1 = (Role) o1;
          	Role s2 = (Role) o2;
       		if (order == 1)
       		{
	    		s1 = (Role) o2;
	    		s2 = (Role) o1;
	   		}

	   		// sort on the column selected
   			ObjectSecurity sec;
   			switch(col)
   			{
    			case 0:	// role name
    				// Roles are compared by their role id.
    				return s1.getRoleId().compareTo(s2.getRoleId());
    			case 1:	// source
    			{
    				sec = securityUtilities.getRoleSecurity(securedObject, s1);

					String source1;
					if (sec != null)
						source1 = "Role";
					else
						if (s1.getDefaultsForObjectType(objectType) != null)
							source1 = "Default";
						else
							source1 = "None";

    				sec = securityUtilities.getRoleSecurity(securedObject, s2);

					String source2;
					if (sec != null)
						source2 = "Role";
					else
						if (s2.getDefaultsForObjectType(objectType) != null)
							source2 = "Default";
						else
							source2 = "None";

   					// The labels compare as plain strings, so an ascending sort puts Default
   					// before None before Role.
   					return source1.compareTo(source2);
    			}
    			case 2:
   					return 0;
    			default: // security level for a context
    				// A context with no security levels makes every pair equal, matching the N/A
    				// shown in that column.
    				if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2).size() == 0)
   						return 0;

    				sec = securityUtilities.getRoleSecurity(securedObject, s1);

    				int[] levels1;
					if (sec != null)
						levels1 = sec.getContextSecLevels();
					else
						if ((sec = s1.getDefaultsForObjectType(objectType)) != null)
							levels1 = sec.getContextSecLevels();
						else
							levels1 = securityUtilities.createDefaultContextSecLevels(objectType);

    				sec = securityUtilities.getRoleSecurity(securedObject, s2);

    				int[] levels2;
					if (sec != null)
						levels2 = sec.getContextSecLevels();
					else
						if ((sec = s2.getDefaultsForObjectType(objectType)) != null)
							levels2 = sec.getContextSecLevels();
						else
							levels2 = securityUtilities.createDefaultContextSecLevels(objectType);

					// sort on description
    				return (securityUtilities.getDescriptionForSecurityLevel(
						levels1[col -2])).getStandardString().compareTo(
						securityUtilities.getDescriptionForSecurityLevel(
						levels2[col -2]).getStandardString());
    		}
 		}
	}

}
