/*
 * Backs the editable table of key elements for the selected class. setClass installs the class,
 * and the table then reads and edits that class's ClassKey vector directly. Rows hold an element,
 * a key-generation cell and a read-only physical order number. Inserts, deletes, appends and
 * up/down moves all renumber the sequence numbers through reorderKeys, then refresh the table.
 * Classes flagged as data, critical dependencies or non-critical dependencies keep their elements
 * and physical order fixed.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassKeyTableModel extends BaseTableModel implements ActionListener {
	private ModelAdminDataModel dm;
	private Module module;
	private ClassesSubComponent classSubComponent;
	private ClassOutline currentClass;
	/**
	 * Filled from the shared key generation list in the constructor; not read anywhere else in
	 * this class.
	 */
	private Vector<LocalId> genOptions = new Vector<LocalId>(); 
	private JButton moveUp, moveDown;
	/**
	 * Assigned only inside getColumnEditor(0), so the column editors must be built before setClass
	 * runs.
	 */
	private SearchableComboBox elementsCombo; 
	
	public ClassKeyTableModel(Application application, ModelAdminDataModel dm, Module module, ClassesSubComponent classSubComponent) {
		super(application);
		this.dm = dm; this.module = module; this.classSubComponent = classSubComponent;
		genOptions = CommonListsClient.getKeyGenList(application);
	}	

	/**
	 * Refreshes the combo's element list on each class change, so the editor offers the class
	 * set's current key elements.
	 */
	public void setClass(ClassOutline c) { getBaseTable().setEnabled(c != null); currentClass = c; 
		elementsCombo.setVector(dm.getClassSet().getElementsForKey()); elementsCombo.updateForChangesToModel();
		fireTableDataChanged(); }
	public Class getColumnClass(int col) { return super.getColumnClass(col); }
	public TableCellEditor getColumnEditor(int col)  { 
		switch(col) {
		case 0: elementsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, dm.getClassSet().getElementsForKey());
				return new DefaultCellEditor(elementsCombo);
		// The dialog opens as soon as the cell starts editing, and its text cannot be typed into
		// directly.
		case 1: DialogCellEditor dce = new DialogCellEditor(getApplication(), new ClassKeyGenCellEditorPanel(getApplication()));
				dce.setIsEditable(false); dce.setInvokeDialogImmediately(true);
				return dce;
		}
		return null;
	}
	public TableCellRenderer getColumnRenderer(int col) { 
		if(col == 2) {
			BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
			cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return cr;
		} else return super.getColumnRenderer(col); }
	
	public int getColumnCount() { return 3; }
	public int getPreferredColumnWidth(int col) { if(col == 0) return 200; else if (col == 1) return 150; else return 60; }
	public String getColumnName(int columnIndex) {  
		switch(columnIndex) {
		case 0: return getApplication().getLocalName("Element"); 
		case 1: return getApplication().getLocalName("Generate\nKey Value"); 
		case 2: return getApplication().getLocalName("Physical\nOrder"); 
		default: return null;
		}
	}
	/**
	 * Keeps blank rows below the keys for appending: 5 keys gives 12 rows, 11 keys gives 11 + 2 =
	 * 13.
	 */
	public int getRowCount() { 
		if(getPopulatedRowCount() < 11) return 12; else return getPopulatedRowCount() + 2; 
	}
	public int getPopulatedRowCount() {
		if(currentClass == null) return 0;
		return currentClass.getClassKeys().size();
	}
	public Object getValueAt(int row, int col) { 
		ClassKey key = getClassKey(row);
		if(key == null) return null;
		
		switch(col) { 
		// Column 0 shows the element id, not the Element object.
		case 0: return key.getElement().getElementId();
		// Builds a new ClassKeyGen on every read, so the cell's editable state always follows
		// canEditKeys at that moment.
		case 1: final ClassKeyGen gen = new ClassKeyGen(getApplication(), key); 
				gen.setElements(dm.getClassSet().getElementsForKey()); gen.setAddIns(dm.getClassSet().getAddInsForKeyGen());
				if(!canEditKeys()) gen.setEditable(false); else gen.setEditable(true);
				return gen;
		// Sequence numbers start at 0, so a key with physical seq 0 displays as "1".
		case 2: return Integer.toString(key.getPhysicalSeqNo() + 1);
		}
		return null;
	}
	public boolean isCellEditable(int row, int col) {  
		if(col >= 2) return false; 
		if(!canEditKeys()) return false;
		// For flagged classes the element column is locked, while the generation column stays
		// editable if canEditKeys allows it.
		if(col == 0 && (currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies())) return false; 
		return super.isCellEditable(row, col);
	}
	public void setValueAt(Object value, int row, int col)  { 
		// Rows past the populated keys are blank filler rows and are ignored here.
		if(row < 0 || row >= getPopulatedRowCount()) return;
		ClassKey key = getClassKey(row);
		if(key == null) return; 
		
		switch(col) { 
		case 0: if(value == null || !(value instanceof Element)) return;
				key.setElement((Element)value);  
				break; 
		}
		// Any accepted write marks the owning class dirty in the classes table, even when the
		// column switch changed nothing.
		classSubComponent.getClassesTableModel().setDirty(currentClass);
	}
 
	/**
	 * Shared gate for all edits: a class must be set, the model enabled, and the sub-component
	 * must report the current class as editable.
	 */
	private boolean canEditKeys() {
		if(currentClass == null) return false;
		if(!isEnabled()) return false; 
		if(!classSubComponent.isCurrentClassEditable()) return false;
		return true;
	}
	public boolean canInsertRowAbove(int row) { 
		if(!canEditKeys()) return false;
		if(currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies()) return false;
		return super.canInsertRowAbove(row); }
	public boolean canInsertRowBelow(int row) { 
		if(!canEditKeys()) return false;
		if(currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies()) return false;
		return super.canInsertRowBelow(row); }
	public boolean canDeleteRow(int row) {   
		if(!canEditKeys()) return false;
		if(currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies()) return false;
		return super.canDeleteRow(row);  
	}
	public boolean shouldAppend(int row, int col) { 
		if(!canEditKeys()) return false;
		if(currentClass.isCriticalDependencies() || currentClass.isData() || currentClass.isNonCriticalDependencies()) return false;
		return super.shouldAppend(row, col);
	}		
	public void checkRow(int row) {
		super.checkRow(row); 
		fireTableDataChanged();
	} 
	

	
	/**
	 * Gives the new key a physical seq equal to the current key count, so a class with 3 keys gets
	 * 3. reorderKeys may renumber it after insertion.
	 */
	private ClassKey createClassKey() { 
		ClassKey ck = new ClassKey(currentClass, new Element(""), 0);
		int physicalKeyNo = currentClass.getClassKeys().size();
		ck.setPhysicalSeqNo(physicalKeyNo); 
		return ck;
	}
	public void insertRowAbove(int row) { 
	  	currentClass.getClassKeys().insertElementAt(createClassKey(), row);
	  	reorderKeys(); fireTableDataChanged();
	}
	public void insertRowBelow(int row) { insertRowAbove(row + 1); }
	/**
	 * When warning is true, the user must answer Yes before the key is removed.
	 */
	public void deleteRow(int row, boolean warning) { 
		ClassKey key = getClassKey(row);
		if(key == null) return;
		if(warning) {
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") 
					+ "\n" + key.toString() + getApplication().getLocalName("?"), 
					getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if(ret != JOptionPane.YES_OPTION) return; 
		}
	  	currentClass.getClassKeys().removeElementAt(row);
	  	reorderKeys();
	  	// Only deletions made with a warning, of a key whose element id is not blank, mark the
	  	// class dirty. A blank placeholder row is removed without doing so.
	  	if(key.getElement().getElementId().trim().length() > 0 && warning) classSubComponent.getClassesTableModel().setDirty(currentClass);
	  	fireTableDataChanged();
	} 
	
	/**
	 * Flagged classes keep their stored physical order, and only the display order is renumbered.
	 */
	private void reorderKeys() { 
		if(currentClass.isData() || currentClass.isCriticalDependencies() || currentClass.isNonCriticalDependencies()) reorderKeys(true); else reorderKeys(false); 
	}
	/**
	 * Numbers keys 0..n-1 in vector order. For example, keys with physical seqs 2,0,1 become 0,1,2
	 * unless displaySeqOnly is set.
	 */
	private void reorderKeys(boolean displaySeqOnly) {
		int i = 0;
		for(ClassKey k : currentClass.getClassKeys()) {
			if(!displaySeqOnly) k.setPhysicalSeqNo(i);
			k.setDisplaySeqNo(i);
			i++;
		}
	}

	public void appendRow(int row) { 
		ClassKey key = createClassKey(); 
		row = currentClass.getClassKeys().size();
		// Always adds at the end of the vector, whatever row was passed in.
		currentClass.getClassKeys().addElement(createClassKey());
		reorderKeys(); 
		fireTableDataChanged();
	}
	public Object getRowObject(int row) { 
		if(row < 0 || row >= getPopulatedRowCount()) return null;
		if(currentClass == null) return null; 
		return currentClass.getClassKeys().elementAt(row);
	}
	private ClassKey getClassKey(int row) {
		if(row < 0 || row >= getPopulatedRowCount()) return null;
		if(currentClass == null) return null; 
		return (ClassKey)getRowObject(row);
	}
	public boolean isColumnSortable(int col) {  return false;  	}
	public void sortColumn(int col) { }
	 
	public void rowSelectionChanged(Object ro, int row) { 
		super.rowSelectionChanged(ro, row); setUpDownButtons(row); }
	/**
	 * Both buttons report to actionPerformed on this model and start disabled until a row is
	 * selected.
	 */
	public void createUpDownButtons() { 
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
		getMoveUp().addActionListener(this); getMoveDown().addActionListener(this);
		setUpDownButtons(-1); }
	public void setUpDownButtons(int row) {
		if(getMoveUp() == null ||  getMoveDown() == null) return;  
		boolean up = false; boolean down = false;
		// Both buttons stay off while nothing is selected or the table is disabled, read-only,
		// editing, appending or inserting.
		if(!(row < 0 || getBaseTable() == null || !getBaseTable().isEnabled() || !canEditKeys() || getBaseTable().isEditing() || getBaseTable().isAppending() || getBaseTable().isInserting())) {
			// Calls the base checks directly, so moves are not blocked by the flagged-class rules
			// that the overrides apply.
			if(super.canDeleteRow(row) && super.canInsertRowBelow(row)) down = true;
			if(super.canDeleteRow(row) && super.canInsertRowAbove(row) && row > 0) up = true; }
		getMoveUp().setEnabled(up); getMoveDown().setEnabled(down); }
	public JButton getMoveUp() { return moveUp; }
	public JButton getMoveDown() { return moveDown; }

	/** Move Up and Down   */
	public void actionPerformed(ActionEvent actionEvent) {  
		// Moves the selected key one place in the vector. For example, row 3 moved up is removed
		// at 3 and inserted at 2. The key is renumbered, the class is marked dirty, and the
		// selection follows to row 2.
		int row = getSelectedRow();  
		ClassKey key = getClassKey(row);
		if(key == null) return;
		if(currentClass == null) return;
		int newRow = row;
		if(actionEvent.getSource().equals(getMoveUp())) {
			newRow = row - 1; 
		} else if (actionEvent.getSource().equals(getMoveDown())) {				
			newRow = row + 1; 
		} else { return; }  
		// Rejects moves off either end; the down button itself does not check for the last row.
		if(newRow < 0 || newRow >= getPopulatedRowCount()) return;
		ClassKey ri = getClassKey(newRow); 
		if(ri == null) return; 
		currentClass.getClassKeys().removeElementAt(row); 
		currentClass.getClassKeys().insertElementAt(key, newRow);
		reorderKeys(); classSubComponent.getClassesTableModel().setDirty(currentClass); fireTableDataChanged();
		getBaseTable().setSelectedCell(newRow, 0); getBaseTable().requestFocusInWindow(); 
	} 
	
}
