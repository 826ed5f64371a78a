/*
 * Drives a fixed two-by-two table: column 0 holds localized labels, and column 1 holds combo boxes
 * for a base element and one of its related elements. The chosen pair lives in the wired data
 * model as an ElementRel under this component's id; getValueAt reads it and setValueAt writes it
 * back. getColumnEditor creates the combos, so it must run before setElements, isCellEditable or
 * any sync. Picking a new base refills the related combo from that element's relationships and
 * resets the pair to its first relationship.
 */
package com.zalvorio.Client.Modules.UIShared.ElementRelSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleComboBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleLabelCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementRelTableModel extends BaseTableModel implements WiredComponent {
    private int id;
    private WiredDataModel dataModel;
    private Vector<Element> elements = new Vector<Element>();
    private SearchableComboBox baseCombo;
    private SearchableComboBox relCombo;
    /**
     * These flags are checked last in isCellEditable, after the enabled and empty-combo checks.
     */
    private boolean canEditBase = true;
    private boolean canEditRel = true;
    /**
     * The last base seen. It lets a repeat pick of the same base keep the current related element
     * instead of resetting it.
     */
    private Element base;


    public ElementRelTableModel(Application application,int id, WiredDataModel dataModel) {
        super(application);
        this.id = id;
        this.dataModel = dataModel;
    }
    
    public void setElements(Vector<Element> elements) {
        this.elements = elements;
        baseCombo.setVector(elements);        
        fireTableDataChanged();
    }
    
    /**
     * Refills the related combo from the element's relationships and restores the earlier
     * selection only if it is still among them. For example, with R2 selected and new
     * relationships R1, R2 and R3, R2 stays selected.
     */
    private void syncCombos(Element element) {
        if (element == null) return;
        Element ee = (Element)relCombo.getSelectedItem();
        relCombo.setVector(element.getElementRelationships());
        if (element.getElementRelationships().contains(ee)) 
            relCombo.setSelectedItem(ee);                
    }
    
    public Vector<Element> getElements() {
        return elements;
    }


    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        if (columnIndex != 1) return;
        if (o == null) return;
        
        switch (rowIndex) {
            case 0: 
                if (!(o instanceof Element)) break;
                                                                               
                Element element = (Element)o;            
                // Example: base A with related R2 is selected. Choosing A again stops here and
                // keeps R2. Choosing B goes on and pairs B with its first relationship, or with
                // the empty element if B has none.
                if (element.equals(base)) break;
                base = element;
                syncCombos(element);
                ElementRel er = new ElementRel();
                er.setBaseElement(element);
                if (element.getElementRelationships().size() > 0) {
                    er.setRelatedElement(element.getElementRelationships().elementAt(0));
                    relCombo.setSelectedItem(er.getRelatedElement());
                }
                    
                // A new ElementRel replaces whatever the data model held, and cell (1,1) is then
                // repainted to show the new related element.
                dataModel.updateObject(getBaseComponentId(), er);                
                fireTableCellUpdated(1,1);                

            break;

            case 1:            
                if (!(o instanceof Element)) break;
                Element relElement = (Element)o;
            
                Object vo = dataModel.getObject(getBaseComponentId());
                // A related element can only be set once a pair exists in the data model;
                // otherwise the edit is dropped.
                if (!(vo instanceof ElementRel)) break;
            
                ElementRel rer = (ElementRel)vo;
                rer.setRelatedElement(relElement);
                dataModel.updateObject(getBaseComponentId(),rer);
            break;
            
        }

    }

    public Object getValueAt(int rowIndex, int columnIndex) {               
        switch(columnIndex) {        
        case 0:
            if (rowIndex == 0)
                return getApplication().getLocalName("Element");
            else if (rowIndex == 1)
                return getApplication().getLocalName("Related Element");    
        
        case 1:
            Object o = dataModel.getObject(getBaseComponentId());
            // With no stored pair, both value cells are empty.
            if (!(o instanceof ElementRel)) return null;
            ElementRel er = (ElementRel)o;
            
            switch(rowIndex) {
                case 0:
                    return er.getBaseElement();
                case 1:
                    return er.getRelatedElement();
            }
    
    }
    return null;
}

    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Both the table's enabled state and this model's must be on.
        if (!getBaseTable().isEnabled() || !isEnabled()) return false;
    
        if (colIndex == 0) return false;    
    // Comboboxes with no items are not editable        
        if (rowIndex == 0 && baseCombo.getItemCount() == 0) return false;
        if (rowIndex == 1 && relCombo.getItemCount() == 0) return false;        
        
        if (rowIndex == 0) return canEditBase();
        if (rowIndex == 1) return canEditRel();    
    
        return false;
    }

    public TableCellEditor getColumnEditor(int col) {
        if (col == 1) {
            // Each call creates new combos that replace the fields, so the editor returned last
            // owns the combos the rest of the class updates.
            baseCombo = ComponentFactory.createFixedSizeComboBox(10,10,new Vector());
            relCombo = ComponentFactory.createFixedSizeComboBox(10,10,new Vector());            
            // The row editor gives row 0 the base combo and row 1 the related combo, both in the
            // same column.
            VariableRowEditor ed = new VariableRowEditor(getBaseTable());
            ed.setEditorAt(0,new DefaultCellEditor(baseCombo));
            ed.setEditorAt(1,new DefaultCellEditor(relCombo));
            return ed;
        }
        return null;
    }

    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0)
            return new SimpleLabelCellRenderer(getApplication(), 4);
        if (col == 1)
            return new SimpleComboBoxCellRenderer(getApplication());
        return null;
    }

    public String getColumnName(int columnIndex) {
        return "";
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    /**
     * The row count is fixed at two, so the insert, append and delete hooks do nothing.
     */
    public int getRowCount() {
        return 2;
    }

    public void insertRowBelow(int row) {}
    public void insertRowAbove(int row) {}

    public Object getRowObject(int rowNo) {
        return null;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        if (columnIndex == 0) return 100;
        if (columnIndex == 1) return 180;        
        return 0;
    }


    public void appendRow(int row) {

    }

    public void deleteRow(int row, boolean warning) {
    }

    public int getPopulatedRowCount() {
        return 2;
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Left empty because setValueAt already writes each edit into the data model.
     */
    public void updateModelFromComponent() {
    }

    public void updateComponentFromModel() {
        Object o = getValueAt(0,1);
        // The cached base follows the data model and becomes null when no element is stored there.
        base = (o instanceof Element) ? (Element)o : null;
        if (o == null) return;
        if (!(o instanceof Element)) return;
        
        Element element = (Element)o;
        int i = elements.indexOf(element);        
        // If the element list holds a matching instance, that instance is used, so the related
        // combo is filled from its relationships rather than from the object stored in the data
        // model.
        if (i >= 0) element = elements.elementAt(i);        
        syncCombos(element);
        fireTableDataChanged();
    }


    /* Wirecomponent interface */

    public WiredDataModel getDataModel() {
        return dataModel;
    }

    public int getBaseComponentId() {
        return id;
    }

    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    public boolean canEditBase() {
        return canEditBase;
    }

    public void setCanEditBase(boolean canEditBase) {
        this.canEditBase = canEditBase;
    }

    public boolean canEditRel() {
        return canEditRel;
    }

    public void setCanEditRel(boolean canEditRel) {
        this.canEditRel = canEditRel;
        fireTableDataChanged();
    }
}
