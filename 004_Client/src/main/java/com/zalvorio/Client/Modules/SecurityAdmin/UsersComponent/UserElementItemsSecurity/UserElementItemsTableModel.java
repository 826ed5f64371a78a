/*
 * Table model that shows, for one user and one element, the security levels each element item
 * grants in every security context. Rows come either from all of the element's items or only from
 * items that carry user-item security. That second list is rebuilt whenever the element or user
 * changes. getSecurityInfo works out the levels that apply and where they come from, and the cell
 * values, editing, sorting and row colouring all use it. Edits and deletes change the items' user
 * security lists, record deletions in the data model and mark the owning component dirty.
 */
package com.zalvorio.Client.Modules.SecurityAdmin.UsersComponent.UserElementItemsSecurity;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityAdminDataModel;
import com.zalvorio.Client.Modules.SecurityAdmin.SecurityTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class UserElementItemsTableModel extends SecurityTableModel {
	
	// user
	private User user;
	
	// ui
	private Element element;
	/**
	 * True lists every item of the element; false lists only the items in securedElementItems.
	 */
	private boolean sourceAll;
	
	// renderer
	private TableCellRenderer cellRenderer;
	
	// items
	private Vector<ElementItem> securedElementItems = new Vector<ElementItem>();
	
	public UserElementItemsTableModel(Application application, SecurityAdminDataModel dm, ComponentState component) {
		
		// constructor
		super(application, dm, component);
		
		// renderer
		this.cellRenderer = new TableCellRenderer(application);
		
		// show all element items initially
		this.sourceAll = true;
	}
	
	public void setElement(Element element) {
		this.element = element;
		resetSecuredElementItems();
	}
	
	public void setUser(User user) {
		this.user = user;
		resetSecuredElementItems();
	}
	
	/**
	 * Only switches the row source; it fires no table event and does not rebuild the secured list.
	 */
	public void setSourceAll(boolean sourceAll) {
		this.sourceAll = sourceAll;
	}
	
	/**
	 * Does nothing until both an element and a user are set, so the first setter called leaves the
	 * list as it was.
	 */
	private void resetSecuredElementItems() {
		if (element == null || user == null) {
			return;
		}
		
		// clear elementitems that currently have security
		securedElementItems.clear();
		
		// check element items for user security
		for (ElementItem ei : element.getElementItems()) {
			// The probe record carries no levels, so the match depends on how ObjectSecurity
			// defines equality, not on any level values.
			if (ei.getUserSecurity().contains(new ObjectSecurity(user, ei, new int[0]))) {
				securedElementItems.add(ei);
			}
		}
	}
	
	@Override
	public TableCellEditor getColumnEditor(int col) {
		DefaultCellEditor cellEditor;
		switch (col) {
			case 0: return null;
			case 1: return null;
			case 2: return null;
			default:
				if (columnEditors.get(col - 3 + 3) != null) {
					return columnEditors.get(col - 3 + 3);
				}
				cellEditor = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10,
						securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 3 + 3)));
				// When several cells can be selected, a single click only selects and a double
				// click opens the combo box.
				cellEditor.setClickCountToStart(multiCellSelectionEnabled ? 2 : 1);
				// Editors are cached per column, so each context's level list is built once.
				columnEditors.put(col - 3 + 3, cellEditor);
				return cellEditor;
		}
	}
	
	@Override
	public TableCellRenderer getColumnRenderer(int col) {
		// The highlighting renderer is used only in all-items mode, where it separates items with
		// their own user security from items showing inherited levels.
		return sourceAll ? cellRenderer : null;
	}
	
	@Override
	public int getColumnCount() {
		return contexts.size() + 3 - 3;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
			case 0: return getApplication().getLocalName("Element Item");
			case 1: return getApplication().getLocalName("Description");
			case 2: return getApplication().getLocalName("Source");
			default:
				String columnName = contexts.get(columnIndex - 3 + 3).getStandardString();
				// Only the first space becomes a line break, so the header can wrap, for example
				// "Read Access" becomes "Read\nAccess" before localisation; a name that starts
				// with a space or has none is left unchanged.
				int index = columnName.indexOf(" ");
				if (index > 0) {
					columnName = columnName.replaceFirst(" ", "\n");
				}
				return getApplication().getLocalName(columnName);
		}
	}
	
	@Override
	public int getPreferredColumnWidth(int col) {
		if (col == 0)  return 80;
		if (col == 1)  return 190;
		if (col == 2)  return 75;
		return 60;
	}
	
	@Override
	public int getPopulatedRowCount() {
		// In all-items mode the row count follows the element's item list, or is zero with no
		// element.
		if (sourceAll) return element == null ? 0 : element.getElementItems().size();
		return securedElementItems.size();
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		if (row < 0 || row >= getPopulatedRowCount()) return null;
		if (user == null || element == null || objectType == null) {
			return null;
		}
		
		ElementItem currentItem = sourceAll ? element.getElementItems().get(row) : securedElementItems.get(row);
		// Sized to the ten entries that getSecurityInfo copies, so each source level array must
		// hold at least ten values or arraycopy throws.
		int[] contextLevels = new int[10];
		String source = getSecurityInfo(currentItem, contextLevels);
		
		switch (col) {
			case 0:	return currentItem;
			case 1:	return currentItem.getDescription();
			case 2:	return new LocalString(getApplication(), source);
		}
		
		return securityUtilities.getDescriptionForSecurityLevel(contextLevels[col - 3 + 3]);
	}
	
	/**
	 * Resolves the effective levels in a fixed order: the user's record on the item, then the
	 * user's roles on the item, then the user's record on the element, then the user's roles on
	 * the element, then the role defaults for the element, and finally the object type's default
	 * levels. For example, an item with no user record but a role entry yields "Role-Item" and
	 * that role's levels. The label it returns is the text shown in the Source column.
	 */
	private String getSecurityInfo(ElementItem elementItem, int[] contextLevels) {
		String source = "";
		
		// get security object
		ObjectSecurity sec = securityUtilities.getUserSecurity(elementItem, user);
		if ((sec = securityUtilities.getUserSecurity(elementItem, user)) != null) {
			source = "User-Item";
			System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
		} else if ((sec = securityUtilities.getRoleSecurityForUser(elementItem, user,
				elementItem == null ? null : elementItem.getRoleSecurity(), dm.getUserElementItemSet().getUserRoleSet().getUserRoles())) != null) {
			source = "Role-Item";
			System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
		} else if ((sec = securityUtilities.getUserSecurity(element, user)) != null) {
			source = "User-Element";
			System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
		} else if ((sec = securityUtilities.getRoleSecurityForUser(element, user,
				element == null ? null : element.getRoleSecurity(), dm.getUserElementItemSet().getUserRoleSet().getUserRoles())) != null) {
			source = "Role-Element";
			System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
		} else if ((sec = securityUtilities.getRoleDefaultsSecurityForUser(element, user,
				dm.getUserElementItemSet().getUserRoleSet().getUserRoles())) !=  null) {
			source = "Default-Element";
			System.arraycopy(sec.getContextSecLevels(), 0, contextLevels, 0, contextLevels.length);
		} else {
			source = "None";
			System.arraycopy(securityUtilities.createDefaultContextSecLevels(element.getObjectType()), 0, contextLevels, 0, contextLevels.length);
		}
		
		return source;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if (user == null || element == null || objectType == null) {
			return false;
		}
		if (!isEnabled() || row < 0 || row >= getPopulatedRowCount() || col < 3) {
			return false;
		}
		// Only a logged-in user whose major role is 0 or 1 can edit levels.
		if (getApplication().getSessionManager().getUser().getMajorRole() > 1) {
			return false;
		}
		return true;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		// Columns 0 to 2 are item, description and source, which are never written.
		if (row < 0 || row >= getPopulatedRowCount() || col < 3) {
			return;
		}
		if (value == null || !(value instanceof LocalId)) {
			return;
		}
		// Choosing the level the cell already shows is ignored, so no user-item record is created
		// and nothing is marked dirty.
		if (getValueAt(row, col).equals(value)) {
			return;
		}
		
		LocalId id = (LocalId) value;
		ElementItem currentItem = sourceAll ? element.getElementItems().get(row) : securedElementItems.get(row);
		ObjectSecurity sec = securityUtilities.getUserSecurity(currentItem, user);
		
		// Without a user-item record, one is created from the currently effective levels so the
		// other contexts keep their inherited values and only the edited context changes.
		if (sec == null) {
			int[] contextLevels = new int[10];
			getSecurityInfo(currentItem, contextLevels);
			sec = new ObjectSecurity(user, currentItem , contextLevels);
			currentItem.getUserSecurity().addElement(sec);
			securedElementItems.add(currentItem);
			fireTableRowsUpdated(row, row);
		}
		
		// The column index selects the context slot that receives the chosen level id.
		sec.getContextSecLevels()[col - 3 + 3] = id.getId();
		sec.setChanged(true);
		component.setDirty(true);
	}
	
	@Override
	public boolean canDeleteRow(int row) {
		if (!super.canDeleteRow(row)) {
			return false;
		}
		if (!sourceAll) {
			return true;
		}
		// In all-items mode, a deletion is allowed only if every row from this one to the last
		// selected row has a user-item record. In secured mode every row already has one.
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		for (int rowIndex = row; rowIndex <= rowMax; rowIndex++) {
			ObjectSecurity sec = securityUtilities.getUserSecurity((Secureable) element.getElementItems().get(rowIndex), user);
			if (sec == null) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void deleteRow(int row, boolean warning) {
		int rowMax = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		boolean deleted = false;
		List<ElementItem> deletes = new ArrayList<ElementItem>();
		// Only user-item records are removed, and each is queued in the data model's delete list.
		// Inherited role and default security is left alone.
		for (int rowIndex = row; rowIndex <= rowMax; rowIndex++) {
			ElementItem elementItem = sourceAll ? element.getElementItems().get(rowIndex) : securedElementItems.get(rowIndex);
			ObjectSecurity sec = securityUtilities.getUserSecurity(elementItem, user);
			if (sec != null) {
				elementItem.getUserSecurity().removeElement(sec);
				deletes.add(elementItem);
				dm.getUserElementItemSet().getUserElementItemDeletes().add(sec);
				deleted = true;
			}
		}
		if (!deleted) {
			return;
		}
		securedElementItems.removeAll(deletes);
		getBaseTable().getAssembly().setToolBarState(row, 0);
		
		// In all-items mode the rows stay and now show inherited levels, so they are refreshed. In
		// secured mode they leave the list and are reported as deleted.
		if (sourceAll)
			fireTableRowsUpdated(row, rowMax);
		else
			fireTableRowsDeleted(row, rowMax);
		component.setDirty(true);
	}
	
	@Override
	public void sortColumn(int col) {
		super.sortColumn(col);
		if (!isColumnSortable(col)) {
			return;
		}
		// The list backing the rows is reordered in place, so row indexes afterwards refer to the
		// new order.
		Collections.sort(sourceAll ? element.getElementItems() : securedElementItems, new SortUserObjects(col, isColumnSorted(col)));
		fireTableDataChanged();
	}
	
	private class SortUserObjects implements Comparator {
		private int col;
		private int order;
		
		public SortUserObjects(int col, int order) {
			this.col = col;
			this.order = order;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			if (!(o1 instanceof ElementItem && o2 instanceof ElementItem)) {
				return 0;
			}
			// order 0: unsorted, order 1: descending
			if (order == 0) return 0;
			
			ElementItem s1 = (ElementItem) o1;
			ElementItem s2 = (ElementItem) o2;
			if (order == 1) {
				s1 = (ElementItem) o2;
				s2 = (ElementItem) o1;
			}
			String source1;
			String source2;
			switch (col) {
				case 0:
					return s1.getItem().compareTo(s2.getItem());
				case 1:
					return s1.getDescription().compareTo(s2.getDescription());
				case 2:
					// Source labels are compared alphabetically, and only in all-items mode.
					if (!sourceAll) return 0;
					int[] levels = new int[10];
					source1 = getSecurityInfo(s1, levels);
					source2 = getSecurityInfo(s2, levels);
					return source1.compareTo(source2);
			}
			
			// A context with no selectable levels leaves the order unchanged.
			if (securityUtilities.getSecurityLevelsForObjectTypeContext(objectType, col - 3 + 3).size() == 0) {
				return 0;
			}
			
			int[] levels1 = new int[10];
			int[] levels2 = new int[10];
			source1 = getSecurityInfo(s1, levels1);
			source2 = getSecurityInfo(s2, levels2);
			// Levels are compared by their description text, so the order is alphabetical rather
			// than by numeric level.
			return securityUtilities.getDescriptionForSecurityLevel(levels1[col - 3 + 3]).getStandardString().compareTo(
					securityUtilities.getDescriptionForSecurityLevel(levels2[col - 3 + 3]).getStandardString());
		}
	}
	
	private class TableCellRenderer extends BaseTextFieldCellRenderer {
		public TableCellRenderer(Application application) {
			super(application);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object  value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (element == null || user == null) {
				return c;
			}
			if (sourceAll ? element.getElementItems().size() <= row : securedElementItems.size() <= row) {
				return c;
			}
			ElementItem elementItem = sourceAll ? element.getElementItems().get(row) : securedElementItems.get(row);
			// Rows with the user's own item security get the lock colour on the first three
			// columns and a lighter shade on the level columns. For example (200, 230, 250)
			// becomes (230, 255, 255), because each channel is capped at 255.
			if (elementItem.getUserSecurity().contains(new ObjectSecurity(user, elementItem, new int[0]))) {
				Color color = getApplication().getPreferencesManager().getAltRowLockColor();
				if (column < 3) c.setBackground(color);
				else c.setBackground(new Color(Math.min(color.getRed() + 30, 255), Math.min(color.getGreen() + 30, 255), Math.min(color.getBlue() + 30, 255)));
			}
			return c;
		}
	}
}
