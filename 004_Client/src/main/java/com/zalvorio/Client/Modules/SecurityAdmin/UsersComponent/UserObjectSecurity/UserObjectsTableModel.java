/*
 * Shows, for one chosen user, every secured object of the selected object type, with where the
 * user's access comes from and one column per security context, and lets an admin change or remove
 * user-level entries. Each cell looks up the user's effective security in the same order: a
 * user-level entry, then one of the object's role entries for the user's roles, then the role
 * defaults, and finally the object type's default levels. A new user-level entry is created the
 * first time a level is set. Deleted entries are queued in the data model's delete list. Edits
 * mark the owning component dirty. setObjectType reloads the row list, and setUser must be called
 * before cells show values or accept edits.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserObjectSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class UserObjectsTableModel extends SecurityTableModel
{
	private User user;
	/**
	 * One row per entry, in display order; sortColumn reorders this vector in place, and
	 * setObjectType swaps in the data model's objects for the chosen type.
	 */
	private Vector<Secureable> securedObjects = new Vector<Secureable>();

	public UserObjectsTableModel(Application application, SecurityAdminDataModel dm, ComponentState component)
	{
		super(application, dm, component);
	}

	@Override
	public int getPopulatedRowCount()
	{
		return securedObjects.size();
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		if (row < 0 || row >= getPopulatedRowCount()) return null;
		// With no user or object type, every cell is null, so the table shows empty rows.
		if (user == null || objectType == null) return null;		// if no user or object type return nulls

		Secureable currentSecurable = securedObjects.get(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentSecurable, user);
		Vector<UserRole> userRoles = dm.getUserObjectSet().getUserRoleSet().getUserRoles();
		LocalString source;
		int[] contextLevels;

		if(null != sec)
		{
			source = new LocalString(getApplication(),"User");
			contextLevels = sec.getContextSecLevels();
		}
		else
		{
			// Falls back from the user-level entry to the role entries, then to role defaults; the
			// first match fixes both the Source label and the levels shown.
			if(null != (sec = securityUtilities.getRoleSecurityForUser(currentSecurable, user, currentSecurable.getRoleSecurity(), userRoles)))
			{
				source = new LocalString(getApplication(),"Role");
				contextLevels = sec.getContextSecLevels();
			}
			else if(null != (sec = securityUtilities.getRoleDefaultsSecurityForUser(currentSecurable, user, userRoles)))
			{
				source = new LocalString(getApplication(),"Default");
				contextLevels = sec.getContextSecLevels();
			}
			else
			{
				source = new LocalString(getApplication(),"None");
				// With no match at all, the object type's default levels are shown under the label
				// None.
				contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
			}
		}
		switch (col)
		{
		case 0:	return securedObjects.get(row);
		case 1: return source;
		case 2: return new LocalString(getApplication(), "N/A");
		// Columns from 3 up read contextLevels[col-2], so column 3 reads index 1 and column 4
		// reads index 2; a context with no defined levels shows N/A instead of a description.
		default:
			if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col-2).size() == 0)
				return new LocalString(getApplication(), "N/A");
			else
				return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col-2]);
		}
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		if (user == null) return false;
		return super.isCellEditable(row, col);
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Only columns 3 and up hold security levels; the object, Source and column 2 cells ignore
		// edits.
		if (row < 0 || row >= getPopulatedRowCount() || col < 3) return;				// leave if out of range or not a security column
		if (value == null || !(value instanceof LocalId)) return;
		if (getValueAt(row, col).equals(value)) return;						// return if value not changing.

		LocalId id = ((LocalId)value);
		Vector<UserRole> userRoles = dm.getUserObjectSet().getUserRoleSet().getUserRoles();
		Secureable currentSecurable = securedObjects.get(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentSecurable, user);

		// Without a user-level entry, one is created first, seeded from the role entry or else the
		// role defaults, so the user keeps their current effective levels for the other contexts.
		// arraycopy copies contextLevels.length items and throws if the source array is shorter.
		if (sec == null)
		{
			int[] contextLevels = securityUtilities.createDefaultContextSecLevels(objectType);
			// copy role default security levels to contextLevels
			if((sec = securityUtilities.getRoleSecurityForUser(currentSecurable, user, currentSecurable.getRoleSecurity(), userRoles)) != null)
				System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
			else if ((sec = securityUtilities.getRoleDefaultsSecurityForUser(currentSecurable, user, userRoles)) != null)
				System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);

			sec = new ObjectSecurity(user, currentSecurable, contextLevels);
			currentSecurable.getUserSecurity().addElement(sec);
			this.fireTableRowsUpdated(row, row);
		}
		// The new level is written into the entry's own array in place, at the same col-2 index
		// that getValueAt reads.
		sec.getContextSecLevels()[col-2] = id.getId();
		sec.setChanged(true);
		component.setDirty(true);
	}

	/**
	 * Deletion is allowed only if every row from this one through the highest selected row has a
	 * user-level entry. For example, with rows 2 to 4 selected, one row without such an entry
	 * blocks the delete.
	 */
	@Override
	public boolean canDeleteRow(int row)
	{
		// If super class says no then return false;
		if(!super.canDeleteRow(row)) return false;

		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		int rowIndex = row;
		ObjectSecurity sec = null;

		while (true)
		{
			if (rowIndex > rowMax)
				break;
			sec = securityUtilities.getUserSecurity(securedObjects.get(rowIndex),user);
			if (sec == null)
				return false;
			rowIndex++;
		}
		return true;
	}

	/**
	 * Removes the user-level entry from each row between row and the highest selected row and
	 * queues it in the data model's delete list for the next save. The rows stay in the table and
	 * then show role, default or None security. If nothing was removed, the toolbar, repaint and
	 * dirty flag are left alone.
	 */
	@Override
	public void deleteRow(int row, boolean warning)
	{
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		int rowIndex = row;
		ObjectSecurity sec = null;
		Secureable securable = null;
		boolean deleted = false;
		while (true)
		{
			if (rowIndex > rowMax)
				break;
			securable = securedObjects.get(rowIndex);
			sec = securityUtilities.getUserSecurity(securable, user);
			if (sec != null)
			{
				securable.getUserSecurity().removeElement(sec);
				dm.getUserObjectSet().getUserObjectDeletes().add(sec);
				deleted = true;
			}
			rowIndex++;
		}
		if(!deleted)
			return;

		getBaseTable().getAssembly().setToolBarState(row, 0);
		this.fireTableRowsUpdated(row, rowMax);
		component.setDirty(true);
	}

	@Override
	public void setObjectType(String objectType)
	{
		super.setObjectType(objectType);
		securedObjects = dm.getUserObjectSet().getObjectsByType(objectType);
	}

	public void setUser(User user)
	{
		this.user = user;
	}

	@Override
	public void sortColumn(int col)
	{
		super.sortColumn(col);
		// Columns that cannot be sorted keep the current order. Because Collections.sort is
		// stable, an order of 0 makes every compare return 0 and leaves rows as they are.
		if (!isColumnSortable(col)) return;
		Collections.sort(securedObjects,new SortUserObjects(col, isColumnSorted(col)));
		this.fireTableDataChanged();
	}

	/**
	 * Compares two secured objects on one column, using the same fallback chain as getValueAt so
	 * the order matches what is displayed.
	 */
	private class SortUserObjects implements Comparator
	{
		private int col;
		private int order;

		public SortUserObjects(int col, int order)
		{
			this.col=col;
			this.order=order;
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			if (!(o1 instanceof Secureable)) return 0;
			if (!(o1 instanceof Secureable)) return 0;
			if (order == 0) return 0;				// not sorted
			Secureable s1;
			Secureable s2;
			// A value of 1 means descending, done by swapping the two operands instead of negating
			// the result.
			if (order == 1)							// reverse order
			{
				s1 = (Secureable) o2;
				s2 = (Secureable) o1;
			}
			else
			{
				s1 = (Secureable) o1;
				s2 = (Secureable) o2;
			}

			Vector<UserRole> userRoles = dm.getUserObjectSet().getUserRoleSet().getUserRoles();
			ObjectSecurity sec = null;
			String source1;
			String source2;
			int[] levels1;
			int[] levels2;
			switch (col)
			{
			case 0:
				return s1.getObjectId().compareTo(s2.getObjectId());
			// The Source column sorts its label text alphabetically, so ascending gives Default,
			// None, Role, User.
			case 1:
				sec = securityUtilities.getUserSecurity(s1,user);

				if ((sec) != null)
					source1 = "User";
				else if((sec = securityUtilities.getRoleSecurityForUser(s1, user, s1.getRoleSecurity(), userRoles)) != null)
					source1 = "Role";
				else if((sec = securityUtilities.getRoleDefaultsSecurityForUser(s1, user, userRoles)) != null)
					source1 = "Default";
				else
					source1 = "None";

				sec = securityUtilities.getUserSecurity(s2,user);
				if ((sec) != null)
					source2 = "User";
				else if((sec = securityUtilities.getRoleSecurityForUser(s2, user, s2.getRoleSecurity(), userRoles)) != null)
					source2 = "Role";
				else if((sec = securityUtilities.getRoleDefaultsSecurityForUser(s2, user, userRoles)) != null)
					source2 = "Default";
				else
					source2 = "None";

				return source1.compareTo(source2);
			case 2:
				return 0;
			// Level columns compare the description text of each level, not the numeric level, so
			// the order is alphabetical by description.
			default:
				if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType,col-2).size() == 0) return 0;

				sec = securityUtilities.getUserSecurity(s1,user);
				if ((sec) != null)
					levels1 = sec.getContextSecLevels();
				else
				if((sec = securityUtilities.getRoleSecurityForUser(s1, user, s1.getRoleSecurity(), userRoles)) != null)
					levels1 = sec.getContextSecLevels();
				else if((sec = securityUtilities.getRoleDefaultsSecurityForUser(s1, user, userRoles)) != null)
					levels1 = sec.getContextSecLevels();
				else
					levels1 = securityUtilities.createDefaultContextSecLevels(objectType);


				sec = securityUtilities.getUserSecurity(s2,user);
				if ((sec) != null)
					levels2 = sec.getContextSecLevels();
				else
				if((sec = securityUtilities.getRoleSecurityForUser(s2, user, s2.getRoleSecurity(), userRoles)) != null)
					levels2 = sec.getContextSecLevels();
				else if((sec = securityUtilities.getRoleDefaultsSecurityForUser(s2, user, userRoles)) != null)
					levels2 = sec.getContextSecLevels();
				else
					levels2 = securityUtilities.createDefaultContextSecLevels(objectType);
				return (securityUtilities.getDescriptionForSecurityLevel(levels1[col - 2]).getStandardString())
								.compareTo(securityUtilities.getDescriptionForSecurityLevel(levels2[col - 2]).getStandardString());
			}
		}
	}
}
