/*
 * Builds the reforecast operations screen: a table of reforecasts split vertically above a tabbed
 * detail area with an Execute tab, which is a ReforecastExecutePanel, and a read-only Note tab.
 * The table model is given this panel as its row change responder, and rowObjectChanged then
 * retitles the detail border with the reforecast id, shows its comment and hands it to the execute
 * panel. enter re-sorts the table and restores or resets the selection whenever the screen is
 * entered.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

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
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class ReforecastOpsPanel extends JPanel implements TableRowChangeResponder {

    private Application application;
    private Module module;
    private ModelAdminDataModel dm;
    private ReforecastsTableModel reforecastsTableModel;
    private BaseTable reforecastsTable;
    private MenuTextArea note;
    private JPanel reforecastsDetailsPanel;
    private ReforecastExecutePanel reforecastExecutePanel;

    public ReforecastOpsPanel(Application application,Module module,ModelAdminDataModel dm) {

        super(new BorderLayout());
        
        this.application = application;
        this.dm = dm;
        this.module = module;
        initialize();

    }

    public void initialize() {

        JPanel reforecastsPanel = new JPanel(new BorderLayout());
        reforecastsTableModel = new ReforecastsTableModel(getApplication(),dm,getModule(),this);
        reforecastsTable = new BaseTable(reforecastsTableModel);
        // The first column accepts at most 40 characters of input.
        reforecastsTable.setColumnInputLimit(0,40);
        reforecastsTable.setRowHeight(20);
        reforecastsTable.setHeaderHeight(40);

        BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(),reforecastsTable,reforecastsTableModel,getApplication().getImage(UIConstants.PROGRESS_1),getApplication().getLocalName("Executing"));
        // The header renderer is attached by view index before column 3 is removed from the view;
        // after the removal that same column would sit at index 3 instead of 4.
        reforecastsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);        

        // removeColumn only hides the column from the table view; the model still reports it.
        reforecastsTable.removeColumn(reforecastsTable.getColumnModel().getColumn(3));

        BaseTableAssembly reforecastsAssembly = new BaseTableAssembly(getApplication(),reforecastsTable);
        reforecastsPanel.add(reforecastsAssembly, BorderLayout.WEST);        
        reforecastsAssembly.setMenuManager(getModule().getMenuManager());

        note = new MenuTextArea(getModule().getMenuManager());
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // The note scroller is fixed at 527 by 100 and the note allows at most 1000 characters,
        // though it is read-only here.
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527,100,note);

        this.reforecastExecutePanel = new ReforecastExecutePanel(getApplication(),dm,getModule());

        reforecastsDetailsPanel = new JPanel(new BorderLayout());
        JTabbedPane reforecastsTabbedPane = new JTabbedPane( JTabbedPane.TOP);
        reforecastsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        reforecastsTabbedPane.setFont(Application.getStandardFont());
        reforecastsTabbedPane.add(getApplication().getLocalName("Execute"),reforecastExecutePanel);
        reforecastsTabbedPane.add(getApplication().getLocalName("Note"),noteScroller);
        reforecastsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.PROGRESS_1));
        reforecastsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        reforecastsDetailsPanel.add(reforecastsTabbedPane,BorderLayout.WEST);
        
        JPanel tpPanel = new JPanel(new BorderLayout());
        tpPanel.add(reforecastsPanel,BorderLayout.WEST);
        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, reforecastsDetailsPanel);
        // A resize weight of 0.5 shares extra height equally between the table and the detail
        // area.
        splitter.setResizeWeight(0.5);        
        this.add(splitter,BorderLayout.CENTER);

        // Starting with null gives the detail area the plain "Reforecast" title, an empty note and
        // an execute panel with every control reset.
        rowObjectChanged(null);

    }

    public void enter() {
        setTableInitialPos();        
    }
    
    public void setTableInitialPos() {
        // used on entry
        int sr = reforecastsTable.getSelectedRow();
        int sc = reforecastsTable.getSelectedColumn();
        
        // sort data
        reforecastsTable.getBaseTableModel().resetSort();
        reforecastsTable.getBaseTableModel().fireTableDataChanged();
            
        if ( sr < 0 || sc < 0 || sr >= reforecastsTableModel.getPopulatedRowCount() ){
            reforecastsTable.setSelectedCell(0,0);              
        }else{
            reforecastsTable.setSelectedCell(sr,sc);            
        }
        
        reforecastsTable.requestFocusInWindow();

    }
    
    public void rowObjectChanged(Object o) {

        Reforecast ref = null;
        // Any object that is not a Reforecast is handled the same as null.
        if ( o != null && o instanceof Reforecast ){
            ref = (Reforecast) o;
        }
        
        String title = null;
        if ( ref == null ){
            title = getApplication().getLocalName("Reforecast");
        }else{
            title = getApplication().getLocalName("Reforecast")+" "+ref.getReforecastId();
        }

        TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1),title);
        border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
        border.setTitleColor(Color.blue);        
        reforecastsDetailsPanel.setBorder(border);

        // update the panels
        note.setText(ref == null ? null : ref.getComment());
        // Passing the reforecast on clears the execute panel and re-enables its buttons from the
        // new reforecast's state.
        reforecastExecutePanel.setReforecast(ref);

    }

    public ReforecastsTableModel getReforecastsTableModel() {
        return reforecastsTableModel;
    }

    public Application getApplication() {
        return application;
    }

    public Module getModule() {
        return module;
    }

}
