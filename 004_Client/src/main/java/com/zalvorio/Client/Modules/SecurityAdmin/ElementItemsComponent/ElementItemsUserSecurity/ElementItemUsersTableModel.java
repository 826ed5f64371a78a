/*
 * Shows, for one element item, every user's effective security levels as a table: a user column, a
 * column naming where the levels came from, then one column per security context from the fourth
 * on. Each cell read works out the user's levels through getSecurityInfo, which tries sources in a
 * fixed order of precedence. Editing a level cell writes into the user's own entry on the element
 * item, creating that entry first if it is missing, and marks the owning component dirty. Deleting
 * rows removes those direct entries and queues them in the data model. Sorting reorders the data
 * model's shared user list.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.ElementItemsComponent.ElementItemsUserSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.table.TableCellEditor;

public class ElementItemUsersTableModel extends SecurityTableModel {
	/**
	 * Data is returned and cells can be edited only once element, elementItem and the inherited
	 * objectType are all set.
	 */
	private Element element;
	private ElementItem elementItem;
	public ElementItemUsersTableModel(Application application, SecurityAdminDataModel dm, ComponentState component) {
		super(application, dm, component);
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setElementItem(ElementItem elementItem) {
		this.elementItem = elementItem;
	}


    //<----------------------------- Base Method Overrides ---------------------------->

	public TableCellEditor getColumnEditor(int col) {
		switch (col) {
			case 0:
			case 1:
				return null;

			default: {
				// Editors are cached in columnEditors under the context index col + 1, so each
				// context's combo box of levels is built once; for example, column 2 edits context
				// 3.
				if (columnEditors.get(col - 2 + 3) != null)
					return (TableCellEditor) columnEditors.get(col - 2 + 3);

				DefaultCellEditor cellEditor = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
					securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2 + 3)));
				
				// With multi-cell selection on, a single click can extend the selection, so
				// opening the combo box takes a double click.
				cellEditor.setClickCountToStart(multiCellSelectionEnabled ? 2 : 1);
				columnEditors.put(new Integer(col - 2 + 3), cellEditor);

				return cellEditor;
			}
		}
	}

	// Two fixed columns (user, source); the first three contexts are not shown
	public int getColumnCount() {
		return contexts.size() + 2 - 3;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return getApplication().getLocalName("User");
		case 1:
			return getApplication().getLocalName("Source");
		default: {
			// The first space becomes a line break so the header wraps onto two lines before it is
			// localized.
			String columnName = contexts.get(col - 2 + 3).getStandardString();

			int index = columnName.indexOf(" ");
			if (index > 0)
				columnName = columnName.replaceFirst(" ", "\n");

			return getApplication().getLocalName(columnName);
		}
		}
	}

	public int getPreferredColumnWidth(int col) {
		if (col == 0)
			return 150;
		if (col == 1)
			return 90;
		return 70;
	}

	public int getPopulatedRowCount() {
		return dm.getUserElementItemSet().getUserRoleSet().getUsers().size();
	}

	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) 
			return null;

		if (element == null || elementItem == null || objectType == null)
			return null;

		User currentUser = dm.getUserElementItemSet().getUserRoleSet().getUsers().get(row);

		// getSecurityInfo fills these slots for the row's user, and every cell read recomputes
		// them.
		int[] contextLevels = new int[10];

		String source = getSecurityInfo(currentUser, contextLevels);

		switch (col) {
		case 0: // user
			return dm.getUserElementItemSet().getUserRoleSet().getUsers().get(row);
		case 1: // source
			return new com.zalvorio.Client.UIComponents.Misc.LocalString(getApplication(), source);
		default: {
			// Column col reads context col + 1 of the effective levels, matching the offset used
			// by getColumnEditor.
			return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col - 2 + 3]);
		}
		}
	}

	/**
	 * Levels are taken from the first non-null source in this order: the user's entry on the item,
	 * then the user's roles on the item, the user's entry on the element, the user's roles on the
	 * element, role defaults for the element, and finally the object type's default levels. The
	 * returned label names the source that won.
	 */
	private String getSecurityInfo(User user, int[] contextLevels) { 


		String source = "";
		ObjectSecurity[] sec = new ObjectSecurity[6];

		sec[0] = securityUtilities.getUserSecurity(elementItem, user);

		sec[1] = securityUtilities.getRoleSecurityForUser(elementItem, user,
			 (elementItem == null ? null : elementItem.getRoleSecurity()), dm.getUserElementItemSet().getUserRoleSet().getUserRoles());

		sec[2] = securityUtilities.getUserSecurity(element, user);

		sec[3] = securityUtilities.getRoleSecurityForUser(element, user,
			 (element == null ? null : element.getRoleSecurity()), dm.getUserElementItemSet().getUserRoleSet().getUserRoles());

		sec[4] = securityUtilities.getRoleDefaultsSecurityForUser(element, user, dm.getUserElementItemSet().getUserRoleSet().getUserRoles());

		// This last entry is built directly, so the search ends with a usable entry. It reads
		// element, so element must be set before this is called.
		sec[5] = new ObjectSecurity(null, null, securityUtilities.createDefaultContextSecLevels(element.getObjectType()));

		ObjectSecurity os = null;
		for (int i = 0; i <= 5; ++i) {
			if (i == 0) source = "User-Item";
			if (i == 1) source = "Role-Item";
			if (i == 2) source = "User-Element";
			if (i == 3) source = "Role-Element";
			if (i == 4) source = "Default-Element";
			if (i == 5) source = "None";

			os = sec[i];

			if (os == null)
				continue;
			else
				break;
		}

		// Only the first ten levels are copied, which matches the size of the arrays every caller
		// passes in.
		System.arraycopy(os.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);

		return source;		
	}

	public boolean isCellEditable(int row, int col) {
		if (element == null || elementItem == null || objectType == null)
			return false;
		
		if (!isEnabled())
			return false;

		if (row < 0 || row >= getPopulatedRowCount())
			return false;

		if (col < 2)
			return false;

		// Editing is allowed only for sessions whose user has a major role value of 1 or lower.
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1)
			return false;

		return true;
	}

	public void setValueAt(Object value, int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount())
			return;
		if (col < 2)
			return;
		if (value == null || !(value instanceof LocalId))
			return;
		// If the chosen level equals the level already shown, nothing is changed and nothing is
		// marked dirty.
		if (getValueAt(row, col).equals(value))
			return;

		LocalId id = (LocalId) value;

		User user = dm.getUserElementItemSet().getUserRoleSet().getUsers().get(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(elementItem, user);
		// A user who only inherits levels gets a new direct entry seeded with the current
		// effective levels, so the contexts that are not edited keep the values they showed. For
		// example, a user showing Role-Element levels gets a copy of those levels, and then only
		// the edited context is overwritten.
		if (sec == null) {
			int[] contextLevels = new int[10];
			getSecurityInfo(user, contextLevels);
			sec = new ObjectSecurity(user, elementItem, contextLevels);
			elementItem.getUserSecurity().addElement(sec);
			fireTableRowsUpdated(row, row);
		}

		// The changed flag and the dirty state let the component's save pick up this entry.
		sec.getContextSecLevels()[col - 2 + 3] = id.getId();
		sec.setChanged(true);
		component.setDirty(true);
	}

	public boolean canDeleteRow(int row) {

		if (!super.canDeleteRow(row))
			return false;

		// Every row from row through the highest selected index must have a direct user-item
		// entry, so one inherited row in that range blocks the delete.
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		for (int rowIndex = row; rowIndex <= rowMax; ++rowIndex) {
			ObjectSecurity sec = securityUtilities.getUserSecurity(elementItem,
				dm.getUserElementItemSet().getUserRoleSet().getUsers().get(rowIndex));
			if (sec == null)
				return false;

		}

		return true;
	}

	public void deleteRow(int row, boolean warning) {
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		boolean deleted = false;
		for (int rowIndex = row; rowIndex <= rowMax; ++rowIndex) {
			User user = dm.getUserElementItemSet().getUserRoleSet().getUsers().get(rowIndex);
			ObjectSecurity sec = securityUtilities.getUserSecurity(elementItem, user);
			if (sec != null) {
				// The removed entry is recorded in the data model's delete list. After removal the
				// row shows the next source in the precedence order.
				elementItem.getUserSecurity().removeElement(sec);
				dm.getUserElementItemSet().getUserElementItemDeletes().add(sec);
				deleted = true;
			}
		}

		if (!deleted)
			return;

		getBaseTable().getAssembly().setToolBarState(row, 0);
		fireTableRowsUpdated(row, rowMax);
		component.setDirty(true);

	}

	public void sortColumn(int col) {
		super.sortColumn(col);
		if (!isColumnSortable(col))
			return;
		// Sorting reorders the data model's user list itself, so the row indexes used by
		// getValueAt and setValueAt follow the new order.
		Collections.sort(dm.getUserElementItemSet().getUserRoleSet().getUsers(), new SortUserObjects(col, isColumnSorted(col)));
		fireTableDataChanged();
	}

	//<-------------------------------- Helper Classes ------------------------------>
	private class SortUserObjects  implements java.util.Comparator {
		private int col;
		private int order;

		public SortUserObjects(int col, int order) {
			this.col = col;
			this.order = order;
		}

		public int compare(Object o1, Object o2) {
			if (o1 instanceof User && o1 instanceof User) {

				// 0 = unsorted, 1 = reversed order
				if (order == 0)
					return 0;

				User s1, s2;
				// Swapping the operands turns the ascending comparisons below into a descending
				// sort.
				if (order == 1) {
					s1 = (User) o2;
					s2 = (User) o1;
				}
				else {
					s1 = (User) o1;
					s2 = (User) o2;
				}

				String source1;
				String source2;
				switch (col) {
				case 0: // User
					return s1.toString().compareTo(s2.toString());
					
				case 1: { // Source

					// Rows are sorted by source label alphabetically, so "None" comes before
					// "Role-Item". The array is scratch space only.
					int[] levels = new int[10];
					source1 = getSecurityInfo(s1, levels);
					source2 = getSecurityInfo(s2, levels);		
					return source1.compareTo(source2);
				}
				default:
					// A context that offers no levels leaves the order unchanged.
					if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 2 + 3).size() == 0)
						return 0;

					int[] levels1 = new int[10];
					int[] levels2 = new int[10];

					source1 = getSecurityInfo(s1, levels1);
					source2 = getSecurityInfo(s2, levels2);

					// The comparison uses the standard strings of the level descriptions, not the
					// numeric levels.
					return securityUtilities.getDescriptionForSecurityLevel(levels1[col - 2 + 3]).getStandardString().compareTo(
						securityUtilities.getDescriptionForSecurityLevel(levels2[col - 2 + 3]).getStandardString());
				}

			}

			return 0;
		}
	}
}
