/*
 * Supplies the table behind the localization screen. Each row is a LocaleStringKey from
 * dm.getLocaleStringKeys(), shown as its key, its en_US string, and the string and terminology for
 * the locale selected in the combo. Edits go into the selected locale's LocaleString, which is
 * created when missing; they are passed to the data model and mark the owning
 * LocalizationComponent dirty. New rows set isNewKey, which holds back the data-model update until
 * checkRow validates the key and removes blank or duplicate keys. Rows can be inserted, deleted or
 * appended only while the model is locked for update, and sorting reorders the shared key vector
 * in place.
 */
package com.zalvorio.Client.Modules.SystemAdmin.LocalizationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextAreaCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextAreaCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Locale.LocaleStringKey;
import com.zalvorio.ClientServer.Data.Locale.XLocale;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class LocalizationTableModel extends BaseTableModel implements WiredDataModel {
	private SystemAdminDataModel dm = null;
    private LocalizationComponent localizationComponent = null;

	/**
	 * Locale shown in columns 2 and 3. It starts as the application locale and changes through
	 * updateObject.
	 */
	private java.util.Locale selectedLocale;
    private java.util.Locale usLocale = new java.util.Locale("en", "US");

    /**
     * Set by insertRowAbove or appendRow and cleared by the next checkRow; while it is true,
     * setValueAt skips dm.updateLocaleString.
     */
    private boolean isNewKey = false;
	
	private boolean isUSColHidden = false;
	private int lastUCColWidth = 180;
	
	public LocalizationTableModel(Application application, SystemAdminDataModel dm, LocalizationComponent localizationComponent) {
		super(application);
		this.dm = dm;
        this.localizationComponent = localizationComponent;
        this.selectedLocale = application.getLocaleManager().getLocale();
	}

	public Class getColumnClass(int col) {
		return super.getColumnClass(col);
	}

	public TableCellEditor getColumnEditor(int col) {
		// Columns 1 to 3 get a text-area editor; column 0 returns null.
		if(col > 0) {
			return new BaseTextAreaCellEditor(getApplication(), getBaseTable(), 5);
		}
		return null;
	}

	public TableCellRenderer getColumnRenderer(int col) {
        if(col > 0) {
			return new BaseTextAreaCellRenderer(getApplication(), getBaseTable(), 5);
		}
		return null;
	}

	public int getColumnCount() {
		return 4;
	}
	
	public int getPreferredColumnWidth(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return 150;
            case 1:
                return 180;
			case 2:
				return 180;
			case 3:
				return 180;
		}
		
		return -1;
	}

	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return getApplication().getLocalName("Key");
            case 1:
                return getApplication().getLocalName("English (United States)");
			case 2:
				return getApplication().getLocalName("Local Base");
			case 3:
				return getApplication().getLocalName("Local Terminology");
		}
		return null;
	}

	public int getRowCount() {
        // Ten spare rows follow the populated ones so that new keys can be typed below the end.
        // For example, with 25 keys the table shows 35 rows, and getValueAt returns null for rows
        // 25 to 34.
        return getPopulatedRowCount() + 10;
	}

    public int getPopulatedRowCount() {
        return dm.getLocaleStringKeys().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
		if(rowIndex >= dm.getLocaleStringKeys().size() || rowIndex < 0)
			return null;
		
		LocaleStringKey key = (LocaleStringKey) dm.getLocaleStringKeys().elementAt(rowIndex);
		if(key == null)
			return null;
		
		// Either lookup may return null when the key has no string for that locale, which leaves
		// the cell empty.
		LocaleString ls = key.getLocaleString(selectedLocale);
		LocaleString usls = key.getLocaleString(usLocale);

		switch(columnIndex) {
			case 0:
				return key.getKey();
            case 1:
                if(usls != null)
                    return usls.getLocalString().trim();
                else
                    return null;
			case 2:
                if(ls != null)
				    return ls.getLocalString().trim();
                else
                    return null;
			case 3:
                if(ls != null)
                    return ls.getLocalTerminology().trim();
                else
                    return null;
		}
		
		return null;
	}

	public boolean isCellEditable(int rowIndex, int colIndex) {
        // The US English column is read-only for existing keys
        if(rowIndex < dm.getLocaleStringKeys().size() && rowIndex >= 0 && colIndex == 1)
			return false;
		
		return super.isCellEditable(rowIndex, colIndex);
    }

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Spare rows beyond the key list are ignored; appendRow must add a key there first.
        if(rowIndex >= dm.getLocaleStringKeys().size() || rowIndex < 0)
            return;

		LocaleStringKey key = (LocaleStringKey)getRowObject(rowIndex);
		if(key == null)
			return;
		
		// A missing string for the selected locale is created empty and attached to the key, so
		// the first edit in a new locale creates the entry.
		LocaleString ls = key.getLocaleString(selectedLocale);
        if (ls == null) {
            ls = new LocaleString(key.getKey(), selectedLocale, "", "");
            key.addLocaleString(ls);
        }

        switch (columnIndex) {
		case 0:
            // Renaming also writes the new key into the selected locale's LocaleString.
            key.setKey(value.toString().trim());
            ls.setKey(value.toString().trim());
			break;
		case 2:
			// Values are trimmed, then cut to 2000 characters; for example, a 2,500-character
			// entry keeps only its first 2000 characters.
			if(value.toString().trim().length() > 2000)
				ls.setLocalString(value.toString().trim().substring(0, 2000));
			else
				ls.setLocalString(value.toString().trim());
            // Column 1 is repainted along with the edited cell.
            fireTableCellUpdated(rowIndex, 1);
			break;
		case 3:
			if(value.toString().trim().length() > 2000)
				ls.setLocalTerminology(value.toString().trim().substring(0, 2000));
			else
				ls.setLocalTerminology(value.toString().trim());
			break;
		}
        
        // New keys are not sent to the data model until checkRow accepts them.
        if(!isNewKey) dm.updateLocaleString(ls);
        localizationComponent.setIsDirty(true);
	}

	public boolean canInsertRowAbove(int row) {
		// Structural edits are refused unless LocalizationComponent.enter has set the model as
		// locked for update.
		if(!isLockedForUpdate())
			return false;
		else
			return super.canInsertRowAbove(row);
	}

	public boolean canInsertRowBelow(int row) {
		if(!isLockedForUpdate())
			return false;
		else
			return super.canInsertRowBelow(row);
	}

	public boolean canDeleteRow(int row) {
		if(!isLockedForUpdate())
			return false;
		else
			return super.canDeleteRow(row);
	}

	public boolean shouldAppend(int row, int col) {
		if(!isLockedForUpdate())
			return false;
		else
			return super.shouldAppend(row, col);
	}

    public void checkRow(int row) {
        isNewKey = false;
        
		// Validates a row after an edit. A null key means a spare row and is skipped, and a blank
		// key removes the row without a prompt.
		Object o = getValueAt(row, 0);
		
		if(o == null)
			return;

		if(o.toString().trim().length() == 0) {
			deleteRow(row, false);
			return;
		}
		
		// Scans for the same key string, stopping at the first null key, which marks the start of
		// the spare rows. A duplicate shows a message and removes the row just checked.
		for(int r = 0; r <= getRowCount() - 1; r++) {
			if(r != row ) {
				Object key = getValueAt(r, 0);
				if(key == null)
					break;
				
				if(key.equals(o)) {
					getApplication().Msg("Duplicate row");
					deleteRow(row, false);
					return;
				}
			}
		}

        // The accepted row's string for the selected locale is sent to the data model, which
        // covers new keys whose edits setValueAt held back.
        LocaleStringKey lsk = (LocaleStringKey)getRowObject(row);
        LocaleString ls = lsk.getLocaleString(selectedLocale);
        if (ls != null) dm.updateLocaleString(ls);
        
        fireTableRowsUpdated(row,row);
    }

	public void insertRowAbove(int row) {
        // A new key starts empty, with an empty string for the selected locale only.
        LocaleStringKey lsk = new LocaleStringKey("");
        lsk.addLocaleString(new LocaleString("", selectedLocale, "", ""));
        dm.getLocaleStringKeys().insertElementAt(lsk, row);
        localizationComponent.setIsDirty(true);
        fireTableRowsInserted(row,row);
        isNewKey = true;
	}

	public void insertRowBelow(int row) {
        // Inserting below row r is the same as inserting above row r + 1.
        insertRowAbove(row + 1); 
	}

	public void deleteRow(int row, boolean deletingExisting) {
		Object o = getRowObject(row);
		if(o == null) return;
		
		LocaleStringKey lsk = (LocaleStringKey)o;

        // When deletingExisting is true, the user must confirm, and the key is deleted through the
        // data model from every locale. When it is false, the row is dropped from the vector
        // without asking, as checkRow does for blank and duplicate keys.
        if (deletingExisting) {
            // Display a Yes/No confirmation box
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    getApplication().getLocalName("Are you sure you want to delete") + '\n'
                    + lsk.getKey() + getApplication().getLocalName("?") + '\n'
                    + getApplication().getLocalName("THIS WILL REMOVE THIS KEY FROM ALL LOCALES!"),
                    getApplication().getLocalName("Warning"),
                    JOptionPane.YES_NO_OPTION
            );

            if (ret != JOptionPane.YES_OPTION) {
                return;
            }
        }

        if(deletingExisting)
		    dm.deleteLocaleKey(lsk.getKey());
        else
            dm.getLocaleStringKeys().removeElementAt(row);
        localizationComponent.setIsDirty(true);
        fireTableRowsDeleted(row, row);
	}
	
	public void appendRow(int row) {
        // Adds the key at the end of the vector without a row-inserted event; it takes the first
        // of the spare rows that getRowCount already counts.
        LocaleStringKey lsk = new LocaleStringKey("");
        lsk.addLocaleString(new LocaleString("", selectedLocale, "", ""));
        dm.getLocaleStringKeys().addElement(lsk);
        localizationComponent.setIsDirty(true);
        isNewKey = true;
	}

	public void registerChange(boolean state) {
	}

	public void updateObject(int objectId, Object newObject) {
		if(newObject == null)
			return;

        switch(objectId) {
            case 0:
                // Ends any open edit before the locale switches, then redraws every row for the
                // new locale.
                getBaseTable().endEdit();
                // Object id 0 is the locale combo wired in LocalizationComponent.initialize, so
                // the object is cast to XLocale.
                XLocale xLocale = (XLocale) newObject;
                selectedLocale = xLocale.getLocale();
				fireTableDataChanged();
                break;
		}
	}

    public void fireTableDataChanged() {
        super.fireTableDataChanged();
    }

	public Object getObject(int objectId) {
		return null;
	}
	
	public Object getRowObject(int rowIndex) {
		if(rowIndex >= dm.getLocaleStringKeys().size() || rowIndex < 0)
			return null;

		LocaleStringKey key = (LocaleStringKey) dm.getLocaleStringKeys().elementAt(rowIndex);
        return key;
	}

	public void rowSelectionChanged(Object ro, int row) {
		super.rowSelectionChanged(ro, row);
	}

    public boolean isColumnSortable(int col) {
        return true; 
    }

    public void sortColumn(int col) {
        super.sortColumn(col);

        // Sorts the shared key vector itself, so the row indexes and the data model's order change
        // together. The order value comes from isColumnSorted after super.sortColumn.
        Collections.sort(dm.getLocaleStringKeys(), new SortLocaleStringKeys(col, isColumnSorted(col)));
        fireTableDataChanged();
    }

    /**
     * Comparator for sortColumn. col selects the key, the en_US string, the selected-locale string
     * or its terminology, and order 1 swaps the operands to reverse the order.
     */
    private class SortLocaleStringKeys implements Comparator {
        private int col;
        private int order;

        public SortLocaleStringKeys(int col, int order) {
            this.col = col;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            if(!(o1 instanceof LocaleStringKey && o1 instanceof LocaleStringKey)) {
                return 0;
            }

            // order 0: not sorted
            if (order == 0) {
                return 0;
            }

            LocaleStringKey s1 = (LocaleStringKey) o1;
            LocaleStringKey s2 = (LocaleStringKey) o2;

            // order 1: reversed comparison
            if(order == 1) {
                s1 = (LocaleStringKey) o2;
                s2 = (LocaleStringKey) o1;
            }

            // Exceptions during comparison yield 0, so the pair counts as equal, and
            // Collections.sort, being stable, leaves such pairs in their current order.
            try {
                if(col == 0) {
                    return s1.getKey().compareTo(s2.getKey());
                }

                if(s1.getLocaleString(usLocale) == null || s1.getLocaleString(usLocale) == null) { 
                    return 0;
                }

                if(col == 1) {
                    return s1.getLocaleString(usLocale).getLocalString().compareTo(s2.getLocaleString(usLocale).getLocalString());
                }

                if(s1.getLocaleString(selectedLocale) == null || s1.getLocaleString(selectedLocale) == null) {
                    return 0;
                }

                if(col == 2) {
                    return s1.getLocaleString(selectedLocale).getLocalString().
                                compareTo(s2.getLocaleString(selectedLocale).getLocalString());
                }

                if(col == 3) {
                    return s1.getLocaleString(selectedLocale).getLocalTerminology().
                                compareTo(s2.getLocaleString(selectedLocale).getLocalTerminology());
                }

                return 0;
            } catch (Exception ex) {
                return 0;
            }
        }
    }
}
