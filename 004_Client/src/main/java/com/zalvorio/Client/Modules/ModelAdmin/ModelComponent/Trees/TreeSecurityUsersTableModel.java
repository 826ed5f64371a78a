package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityUtilities;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TreeSecurityUsersTableModel extends BaseTableModel
{
	private ModelAdminDataModel dm;
	private Module module;
	private TreesSubComponent treesSubComponent;
	private Tree currentTree;
	private SecurityUtilities securityUtilities;

	public TreeSecurityUsersTableModel(Application application, ModelAdminDataModel dm, Module module, TreesSubComponent treesSubComponent)
	{
		super(application);
		this.dm = dm;
		this.module = module;
		this.treesSubComponent = treesSubComponent;
		securityUtilities = new SecurityUtilities(application);
	}

	public void setTree(Tree t)
	{
		// A null tree disables the table, and every cell then reads as null.
		getBaseTable().setEnabled((t != null));
		currentTree = t;
		fireTableDataChanged();
	}

	public Class getColumnClass(int col)
	{
		return super.getColumnClass(col);
	}

	public TableCellEditor getColumnEditor(int col)
	{
		switch (col)
		{
		// No Editor required
			case 0:
			case 1:
				return null;

				// YesNo Special cases
			case 2:
			case 4:
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getYesNoSecurityLevels()));

				// NodeDefinition Special cases
			case 5:
				// Node definitions use the tree context 3 level list, which differs from the
				// standard list.
				return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getSecurityLevelsForObjectTypeContext("Tree", 3)));
		}
		// Columns 3, 6 and 7 use the standard level list; column 6 is never editable, so its
		// editor is not used in practice.
		return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, securityUtilities.getStandardSecurityLevels()));
	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		return super.getColumnRenderer(col);
	}

	public int getColumnCount()
	{
		return 8;
	}

	public int getPreferredColumnWidth(int col)
	{
		if (col == 0)
			return 115;
		else if (col == 1)
			return 50;
		else
			return 50;
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return getApplication().getLocalName("User");
			case 1:
				return getApplication().getLocalName("Source");
			case 2:
				return getApplication().getLocalName("Create\nNew");
			case 3:
				return getApplication().getLocalName("Definition");
			case 4:
				return getApplication().getLocalName("Create\nNew Node");
			case 5:
				return getApplication().getLocalName("Node\nDefinitions");
			case 6:
				return getApplication().getLocalName("Node\nData");
			case 7:
				return getApplication().getLocalName("Node\nNotes");
		}
		return null;
	}

	public int getRowCount()
	{
		// At least 10 rows are always shown, so the table keeps its height with few users; rows 0
		// to 9 may have no user behind them.
		if (getPopulatedRowCount() < 10)
			return 10;
		else
			return getPopulatedRowCount();
	}

	public int getPopulatedRowCount()
	{
		return dm.getTreeSet().getAllUsers().size();
	}

	/**
	 * Returns the applicable role default security for the given user.
	 */
	public ObjectSecurity getRoleDefaultSecurityForUser(User user)
	{
		if (user == null)
			return null;
		// The default lookup uses a placeholder tree named "<Default>" against the tree set's
		// default role security trees, not the current tree.
		return securityUtilities.getRoleSecurityForUser(new Tree("<Default>"), user, dm.getTreeSet().getDefaultRoleSecurityTrees(), dm.getTreeSet().getUserRoles());
	}

	public Object getValueAt(int row, int col)
	{
		// Rows past the real user list are padding from getRowCount and render as empty.
		if ((row >= 0) && (row < getPopulatedRowCount()))
		{
			User user = dm.getTreeSet().getAllUsers().elementAt(row);
			LocalString source = new LocalString(getApplication(), "None");

			// Get the user specific security - if it is not specific, then get
			// role based security
			ObjectSecurity sec = securityUtilities.getUserSecurity(currentTree, user);
			// Precedence is user record, then the tree's role security, then the role default
			// security; source records which one was found.
			if (sec == null)
			{
				sec = securityUtilities.getRoleSecurityForUser(currentTree, user, (currentTree == null) ? null : currentTree.getRoleSecurity(), dm.getTreeSet().getUserRoles());
				if (sec == null)
				{
					sec = getRoleDefaultSecurityForUser(user);
					if (sec != null)
						source = new LocalString(getApplication(), "Default");
				}
				else
					source = new LocalString(getApplication(), "Role");
			}
			else
				source = new LocalString(getApplication(), "User");

			switch (col)
			{
				case 0:
					return user;
				case 1:
					if (currentTree == null)
						return null;
					else
						return source;
				// Columns 2 and 6 always show "N/A" and are never editable, though setValueAt
				// still accepts writes to them.
				case 2:
				case 6:
					if (currentTree == null)
						return null;
					else
						return new LocalString(getApplication(), "N/A");
				default:
					// Columns 3 to 7 map to context levels by col - 2, so column 3 reads slot 1
					// and column 7 reads slot 5.
					if (currentTree == null)
						return null;
					else
					{
						// With no user, role or default record, the YesNo columns show "No" (id 1)
						// and the others show "None" (id 0), matching the lists their editors
						// offer.
						if (sec == null)
						{
							// The NONE security - if the context does not allow this, send back NO value
							if ((col == 2) || (col == 4))
								return new LocalId(getApplication(), 1, "No");
							else
								return new LocalId(getApplication(), 0, "None");
						}
						else
							return securityUtilities.getDescriptionForSecurityLevel(sec.getContextSecLevels()[col - 2]);
					}
			}
		}
		return null;
	}

	public boolean isCellEditable(int row, int col)
	{
		// Must have a tree set
		if (currentTree == null)
			return false;

		// Table must be enabled
		if (!isEnabled())
			return false;

		// There must be a valid row
		if ((row < 0) || (row >= getPopulatedRowCount()))
			return false;

		// Check that the column is valid
		if ((col == 0) || (col == 1) || (col == 2) || (col == 6))
			return false;

		// Is the Tree to edit security for Editable in the first place
		if (!treesSubComponent.isCurrentTreeEditable())
			return false;

		// Not editable by a normal App User
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
			return false;

		// Get the user from the list
		User user = dm.getTreeSet().getAllUsers().elementAt(row);

		// Cannot edit the Users own security
		if (user.equals(getApplication().getSessionManager().getUser()))
			return false;

		return true;
	}

	public void setValueAt(Object value, int row, int col)
	{
		// Data must be present
		if ((row < 0) || (row >= getPopulatedRowCount()))
			return;

		// ColumnIndex - must be in the security editable cols
		if (col < 2)
			return;

		// Null clears nothing; a null value from the editor leaves the stored level unchanged.
		if (value == null)
			return;

		// Only LocalId values carry a numeric level id, so text or other objects typed into a cell
		// are ignored.
		if (!(value instanceof LocalId))
			return;

		LocalId id = (LocalId) value;

		User user = dm.getTreeSet().getAllUsers().elementAt(row);

		// Obtain the specific user ObjectSecurity record if it exists
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentTree, user);
		// Update/Add the UserSecurity
		if (sec == null)
		{
			// User specific does not exist - add it with initial levels
			int[] cs = new int[10];
			// A new user record starts as a copy of nothing: every context is 0 except contexts 0
			// and 2, which start at 1, then the edited column overwrites its own slot.
			cs[0] = 1;
			cs[2] = 1;
			// Create the new record
			sec = new ObjectSecurity(user, currentTree, cs);
			// Add to the tree
			currentTree.getUserSecurity().addElement(sec);
			// Set the value in the new record
			sec.getContextSecLevels()[col - 2] = id.getId();
			// We have inserted a user specific record - we need to force a refresh of the table display
			fireTableRowsUpdated(row, row);
		}
		// The user specific already exists, just update the contextLevel
		sec.getContextSecLevels()[col - 2] = id.getId();
		// Update the treesSubComponent dirty status and controls
		treesSubComponent.getTreesTableModel().setDirty(currentTree);
	}

	public boolean canInsertRowAbove(int row)
	{
		return false;
	}

	public boolean canInsertRowBelow(int row)
	{
		return false;
	}

	public boolean canDeleteRow(int row)
	{
		// We must have power
		if (!isCellEditable(row, 3))
			return false;

		// Can we delete?
		if (!super.canDeleteRow(row))
			return false;

		// Get the user specific security
		User user = dm.getTreeSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentTree, user);
		// If it does not exist you cant delete it
		if (sec == null)
			return false;

		// ok it exists so we can delete it
		return true;
	}

	public boolean shouldAppend(int row, int col)
	{
		return false;
	}

	public void checkRow(int row)
	{
		super.checkRow(row);
	}

	public void insertRowAbove(int row)
	{
	}

	public void insertRowBelow(int row)
	{
	}

	public void deleteRow(int row, boolean warning)
	{
		// Get the user specific security
		User user = dm.getTreeSet().getAllUsers().elementAt(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentTree, user);
		// If it does not exist we need not delete it
		if (sec == null)
			return;

		// It exists - we can delete it
		currentTree.getUserSecurity().removeElement(sec);
		// Removing the user record changes the row to role or default security, so the whole table
		// is refreshed.
		fireTableDataChanged();
		// Flag the Tree as dirty
		treesSubComponent.getTreesTableModel().setDirty(currentTree);
	}

	public void appendRow(int row)
	{
	}

	public Object getRowObject(int rowIndex)
	{
		return null;
	}

	public boolean isColumnSortable(int index)
	{
		return false;
	}

	public void sortColumn(int index)
	{
	}
}
