/*
 * Lays out the import operations screen: an imports table above and a tabbed detail area below
 * (Execute and Note), split vertically. The table model receives this panel as its
 * TableRowChangeResponder, so selection changes arrive in rowObjectChanged. That method retitles
 * the detail border, shows the import's comment and hands the import to the execute panel. enter
 * resets the table's sort and restores or defaults the selection.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * Class for handling import operations
 * @hidden
 */

public class ImportOpsPanel extends JPanel implements TableRowChangeResponder {

    private Application application;
    private Module module;
    private ModelAdminDataModel dm;
    private ImportsTableModel importsTableModel;
    private BaseTable importsTable;
    private MenuTextArea note;
    private JPanel importsDetailsPanel;
    private ImportExecutePanel importExecutePanel;

    /**
     * Fields are assigned before initialize, which reads them through getApplication and
     * getModule.
     */
    public ImportOpsPanel(Application a, Module m, ModelAdminDataModel dm) {
        super(new BorderLayout());
        this.application = a;
        this.dm = dm;
        this.module = m;
        initialize();
    }

    public boolean save() {
        return true;
    }

    /**
     * Builds the whole component tree, then ends with rowObjectChanged(null). The detail area
     * therefore starts with a plain title, an empty note and all execute controls disabled.
     */
    public void initialize() {

        JPanel importsPanel = new JPanel(new BorderLayout());
        
        // Set up the import management table

        importsTableModel = new ImportsTableModel(getApplication(), dm, getModule(), this);
        importsTable = new BaseTable(importsTableModel);
        importsTable.setRowHeight(20);
        importsTable.setHeaderHeight(40);

        // Add an "executing" icon header
        BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), importsTable, importsTableModel,
        		getApplication().getImage(UIConstants.PROGRESS_1),getApplication().getLocalName("Executing"));
        // The header renderer is set by view index 4 before column 3 is removed. Removing first
        // would shift that column to index 3 and put the icon on the wrong header.
        importsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);

        // removeColumn only hides the column from the view; the model still holds its data.
        importsTable.removeColumn(importsTable.getColumnModel().getColumn(3));
        
        BaseTableAssembly importsAssembly = new BaseTableAssembly(getApplication(),importsTable);
        importsPanel.add(importsAssembly,BorderLayout.WEST);
        importsAssembly.setMenuManager(getModule().getMenuManager());        
        
        // Text area for notes
        note = new MenuTextArea(getModule().getMenuManager());
        // The note is display-only here; it mirrors the selected import's comment, capped at 1000
        // characters.
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527,
                100, note);
        
        // Import execution area
        importExecutePanel = new ImportExecutePanel(getApplication(), 
        		importsTableModel.getWiring(), dm, getModule());

        // Set up the tab panels
        importsDetailsPanel = new JPanel(new BorderLayout());
        JTabbedPane importsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        importsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        importsTabbedPane.setFont(Application.getStandardFont());
        importsTabbedPane.add(getApplication().getLocalName("Execute"), importExecutePanel);
        importsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
        // Icons are assigned by tab index, which follows the order the tabs were added: 0 is
        // Execute and 1 is Note.
        importsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        importsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.PROGRESS_1));
        importsDetailsPanel.add(importsTabbedPane, BorderLayout.WEST);
        
        // Layout the panel
        JPanel tpPanel = new JPanel(new BorderLayout());
        tpPanel.add(importsPanel, BorderLayout.WEST);
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel,
                importsDetailsPanel);
        // A resize weight of 0.5 shares extra height equally between the table and the detail
        // area.
        splitter.setResizeWeight(0.5);
        add(splitter, BorderLayout.CENTER);
        
        // Switch off editing on initialize
        rowObjectChanged(null);
    }

    public void enter() {
        setTableInitialPos();
    }

    /**
     * Remembers the selected cell, resets sorting and refreshes, then restores that cell only if
     * its row is still among the populated rows. Otherwise it selects (0,0). For example, a
     * selection at row 5 with three populated rows falls back to (0,0).
     */
    public void setTableInitialPos() {
        int sr = importsTable.getSelectedRow();
        int sc = importsTable.getSelectedColumn();
        importsTable.getBaseTableModel().resetSort();
        importsTable.getBaseTableModel().fireTableDataChanged();
        if (sr >= 0 && sc >= 0 && (sr < importsTableModel.getPopulatedRowCount())) {
            importsTable.setSelectedCell(sr, sc);
        } else {
            importsTable.setSelectedCell(0, 0);
        }
        importsTable.requestFocusInWindow();
    }

    //Interface: TableRowChangeResponder
    @Override
    public void rowObjectChanged(Object o) {
        // Configure the 'import' tab
        Import imp = null;
        // Any object that is not an Import is treated like null, giving the plain title and an
        // empty note.
        if (o != null && o instanceof Import) {
            imp = (Import) o;
        }

        // Set up the border title
        String title;
        if(imp==null){
        	title = getApplication().getLocalName("Import");        	
        } else {
        	// With an import selected, the title adds its id after the localized word "Import".
        	title = getApplication().getLocalName("Import") + " " + imp.getImportId();        	
        }

        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);
        importsDetailsPanel.setBorder(border);

        note.setText(imp == null ? null : (imp.getComment()));
        // A null import is also passed on, which resets the execute panel and leaves its buttons
        // disabled.
        importExecutePanel.setImport(imp);
    }

    public ImportsTableModel getImportsTableModel() {
    	return importsTableModel;
    }

    public Application getApplication() {
        return application;
    }

    public Module getModule() {
        return module;
    }

}
