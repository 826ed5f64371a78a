/*
 * Lays out the export operations view: a table of exports on top and, below a vertical split, tabs
 * for running the selected export and reading its note. The table model receives this panel as its
 * row-change responder. Each selection change calls rowObjectChanged, which retitles the details
 * border, shows the export's comment and passes the export to the execute panel. enter restores a
 * valid table selection each time the view is shown.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ExportOpsPanel extends JPanel implements TableRowChangeResponder {
    private Application application;
    private Module module;
	private ModelAdminDataModel dm;
	
	//	Table for display of exports
    private ExportsTableModel exportsTableModel;
	private BaseTable exportsTable;
	private MenuTextArea note;
	private JPanel exportsDetailsPanel;
	private ExportExecutePanel exportExecutePanel;
			
	public ExportOpsPanel(Application application, Module module, ModelAdminDataModel dm) { 
		super(new BorderLayout());
		this.application = application;
		this.dm = dm;
		this.module = module;		
		initialize();
	}
    public void initialize() {
		//	Create table for exports
		JPanel exportsPanel = new JPanel(new BorderLayout());
		// The table model gets this panel as responder, which is how row selection reaches
		// rowObjectChanged.
		exportsTableModel = new ExportsTableModel(getApplication(), dm, getModule(), this);
		exportsTable= new BaseTable(exportsTableModel);
		// Column 0 (the name) accepts at most 40 characters.
		exportsTable.setColumnInputLimit(0, 40);  // name
		exportsTable.setRowHeight(20);
		exportsTable.setHeaderHeight(40);
		
		// Add icon header to the executing column
		BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), exportsTable, exportsTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));
		// The header renderer must be set before column 3 is removed. After the removal, index 4
		// would name the column after the executing one.
		exportsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);		
		
		//	Remove extra columns before assembly of table
		exportsTable.removeColumn(exportsTable.getColumnModel().getColumn(3));
		
		BaseTableAssembly exportsAssembly = new BaseTableAssembly(getApplication(), exportsTable);
		exportsPanel.add(exportsAssembly, BorderLayout.WEST);
		exportsAssembly.setMenuManager(getModule().getMenuManager());
		
		// Note
		note = new MenuTextArea(getModule().getMenuManager());
		note.setEditable(false);
		note.setCharLimit(1000);
		note.setFont(new Font("SansSerif", Font.PLAIN, 12));

		JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);
		
		// Execution panel
		exportExecutePanel = new ExportExecutePanel(getApplication(), exportsTableModel.getWiring(), dm, getModule());

		exportsDetailsPanel = new JPanel(new BorderLayout());
		
		JTabbedPane exportsTabbedPane = new JTabbedPane(SwingConstants.TOP);
		exportsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		exportsTabbedPane.setFont(Application.getStandardFont());
		exportsTabbedPane.add(getApplication().getLocalName("Execute"), exportExecutePanel);
		exportsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
		// Icon indexes follow the order the tabs were added: 0 is Execute and 1 is Note.
		exportsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.PROGRESS_1));
		exportsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));

		exportsDetailsPanel.add(exportsTabbedPane, BorderLayout.WEST);
		
		JPanel tpPanel = new JPanel(new BorderLayout());
		tpPanel.add(exportsPanel, BorderLayout.WEST);
		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, exportsDetailsPanel);
		splitter.setResizeWeight(0.5d);
		add(splitter, BorderLayout.CENTER);
		

		// Update the details panel
		rowObjectChanged(null);
    }

    public void enter() {
		setTableInitialPos();
    }
    public void setTableInitialPos() {
		// The selection is read before the sort reset, so it can be restored by position
		// afterwards.
		int sr = exportsTable.getSelectedRow();
		int sc = exportsTable.getSelectedColumn();
		exportsTable.getBaseTableModel().resetSort();
		exportsTable.getBaseTableModel().fireTableDataChanged();  // just in case
		// A missing selection, or one past the populated rows, falls back to cell (0, 0). With row
		// 7 selected but only 5 populated rows, the first cell is selected.
		if((sr < 0) || (sc < 0) || (sr >= exportsTableModel.getPopulatedRowCount())) {
			exportsTable.setSelectedCell(0, 0);
		} else {
			exportsTable.setSelectedCell(sr, sc);
		}
    	exportsTable.requestFocusInWindow();
    }
    
    
	public void rowObjectChanged(Object o) { 
		// Update the details panel for the selected export
		Export exp = null;
		// Any object that is not an Export is treated as no selection.
		if((o!= null) && (o instanceof Export)) {
			exp = (Export) o;
		}
		String title;
		if(exp == null) { 
			title = getApplication().getLocalName("Export");
		} else { 
			// The title is the localized word plus the id, for example "Export 12".
			title = getApplication().getLocalName("Export") + " " + exp.getExportId();
		}
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);
		
		exportsDetailsPanel.setBorder(border);
		note.setText((exp == null)? null : exp.getComment());
		exportExecutePanel.setExport(exp);
		
	}
	
	public ExportsTableModel getExportsTableModel() {
		return exportsTableModel;
	}
	public Application getApplication() {
		return application;
	}
	public Module getModule() {
		return module;
	}
	
	
	
}
