/*
 * Wraps a two-row table for choosing an element and one of its related elements. The element list
 * and every wiring call are forwarded to ElementRelTableModel, which does the work.
 */
package com.zalvorio.Client.Modules.UIShared.ElementRelSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ElementRelPanel extends JPanel implements WiredComponent {
    private ElementRelTableModel elementRelTableModel;

    public ElementRelPanel(Application application,int id,WiredDataModel dataModel) {
        super(new BorderLayout());
        elementRelTableModel = new ElementRelTableModel(application,id,dataModel);
        BaseTable table = new BaseTable(elementRelTableModel);
        table.setIntercellSpacing(new Dimension(2,2));
        table.setShowGrid(false);
        table.setOpaque(false);
        table.setRowHeight(22);        
        // On the west side the table keeps its preferred width instead of stretching across the
        // panel.
        add(table,BorderLayout.WEST);
    }    
    
    public void setElements(Vector<Element> elements) {
        // This fills the base combo, so the table's column editor must already have been created.
        elementRelTableModel.setElements(elements);
    }
    

	/* Wiredcomponent interface */

    public void updateModelFromComponent() {
        elementRelTableModel.updateModelFromComponent();
    }

    public void updateComponentFromModel() {
        elementRelTableModel.updateComponentFromModel();
    }

    public WiredDataModel getDataModel() {
        return elementRelTableModel.getDataModel();
    }

    public int getBaseComponentId() {
        return elementRelTableModel.getBaseComponentId();
    }

    public JComponent getBaseComponent() {
        return elementRelTableModel.getBaseComponent();
    }

    public ElementRelTableModel getClassVersionColumnTableModel() {
        return elementRelTableModel;
    }

    public void setEnabled(boolean state) {
        // Only the inner table is toggled, and isCellEditable reads that flag to block edits; the
        // panel's own enabled state stays as it is.
        elementRelTableModel.getBaseTable().setEnabled(state);
    }
}
