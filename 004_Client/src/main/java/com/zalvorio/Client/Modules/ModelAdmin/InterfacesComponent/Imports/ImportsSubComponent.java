/*
 * Runs the imports administration screen, with a table of imports above a tabbed details area
 * holding controls, a note, a dependency tree, role and user security tables and an execute panel.
 * The table model reports the selected row object through rowObjectChanged, which retitles the
 * details border, refreshes the tree, sets whether the note can be edited and hands the import to
 * every detail component through setImport. enter loads imports and registers for menu action 126,
 * which reloads them. exit clears the details, deregisters, drops the dirty flag and unlocks
 * imports through the data model. The same ModelAdminDataModel instance is passed to each table
 * model and panel built here.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the row-change responder for its three table models and as the change listener for the
 * details tab pane.
 */
public class ImportsSubComponent extends ModelSubComponentBase implements ChangeListener, TableRowChangeResponder 
{
  private ModelAdminDataModel dm;
  private ImportsTableModel importsTableModel;
  private BaseTable importsTable;
  private MenuTextArea note;
  /**
   * Binds the note area to the imports table model; rowObjectChanged calls
   * updateComponentFromModel so the note shows the selected import's text.
   */
  private WiredTextArea wiredNote;
  private JPanel importsDetailsPanel;
  private DependenciesTree dependenciesTree;
  private ImportSecurityRolesTableModel securityRolesTableModel;  
  private ImportSecurityUsersTableModel securityUsersTableModel;  
  private JTabbedPane importsTabbedPane;
  private ImportControlsPanel importControlsPanel;  
  private ImportExecutePanel importExecutePanel;
	
  public ImportsSubComponent(
      Application application,
      ModelAdminModule module,
      ModelAdminDataModel dm) {
    super(application, module);
    this.dm = dm;
    initialize();
  }
  
  /**
   * Always reports success and writes nothing itself.
   */
  public boolean save() 
  {
    return true;
  }
  
  /**
   * Called once from the constructor, so every field is set before enter or any callback can run.
   */
  public void initialize() 
  {
    JPanel importsPanel = new JPanel(new BorderLayout());
    importsTableModel = new ImportsTableModel(getApplication(), dm, getModule(), this);
    importsTable = new BaseTable(importsTableModel);
    importsTable.setColumnInputLimit(0,40);
    importsTable.setRowHeight(20);
    importsTable.setHeaderHeight(40);
    BaseIconHeaderRenderer lkhr = new BaseIconHeaderRenderer(getApplication(), importsTable, importsTableModel, getApplication().getImage(UIConstants.LOCKED_SMALL), getApplication().getLocalName("Locked by another session"));    
    BaseIconHeaderRenderer exhr = new BaseIconHeaderRenderer(getApplication(), importsTable, importsTableModel, getApplication().getImage(UIConstants.PROGRESS_1), getApplication().getLocalName("Executing"));    
    // Columns 3 and 4 show icon headers for the locked-by-another-session and executing states
    // instead of text.
    importsTable.getColumnModel().getColumn(3).setHeaderRenderer(lkhr);
    importsTable.getColumnModel().getColumn(4).setHeaderRenderer(exhr);
    BaseTableAssembly importsAssembly = new BaseTableAssembly(getApplication(), importsTable);
    importsPanel.add(importsAssembly, BorderLayout.WEST);
    
    importsAssembly.setMenuManager(getModule().getMenuManager());
    
    note = new MenuTextArea(getModule().getMenuManager());
    note.setEditable(false);
    note.setCharLimit(1000);
    note.setFont(new Font("SansSerif", Font.PLAIN, 12));    
    wiredNote = new WiredTextArea(note, 600, importsTableModel);
    JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527,100,note);
    
    // The controls panel and the execute panel share the imports table model's wiring, so the
    // fields they show follow the selected row.
    importControlsPanel = new ImportControlsPanel(getApplication(), importsTableModel.getWiring(), dm);
    
    dependenciesTree = new DependenciesTree(getApplication());
    
    securityRolesTableModel = new ImportSecurityRolesTableModel(getApplication(), dm, getModule(), this);
    BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
    securityRolesTable.setRowHeight(20);
    securityRolesTable.setHeaderHeight(40);
    BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
    JPanel securityRolesPanel = new JPanel(new BorderLayout());
    securityRolesPanel.add(securityRolesAssembly,BorderLayout.WEST);
  
    securityUsersTableModel = new ImportSecurityUsersTableModel(getApplication(), dm, getModule(), this);
    BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
    securityUsersTable.setRowHeight(20);
    securityUsersTable.setHeaderHeight(40);
    BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
    JPanel securityUsersPanel = new JPanel(new BorderLayout());  
    securityUsersPanel.add(securityUsersAssembly,BorderLayout.WEST);
    
    JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
    stp.setTabPlacement(JTabbedPane.TOP);
    stp.add(getApplication().getLocalName("Roles"),securityRolesPanel);
    stp.add(getApplication().getLocalName("Users"),securityUsersPanel);
    stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
    stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));
    JPanel sp = new JPanel(new BorderLayout(0,0));
    sp.add(stp,BorderLayout.WEST);
    
    importExecutePanel = new ImportExecutePanel(getApplication(), importsTableModel.getWiring(), dm, getModule());
    
    importsDetailsPanel = new JPanel(new BorderLayout());
    
    importsTabbedPane = new JTabbedPane(JTabbedPane.TOP);
    // Each switch of the details tab calls stateChanged, which rebuilds the dependency tree from
    // the current table selection.
    importsTabbedPane.addChangeListener(this);
    importsTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    importsTabbedPane.setFont(Application.getStandardFont());
    importsTabbedPane.add(getApplication().getLocalName("Details"), importControlsPanel);
    importsTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
    importsTabbedPane.add(getApplication().getLocalName("Dependencies"),new JScrollPane(dependenciesTree));
    importsTabbedPane.add(getApplication().getLocalName("Security"),sp);
    importsTabbedPane.add(getApplication().getLocalName("Execute"),importExecutePanel);
    importsTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
    importsTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
    importsTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
    importsTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.SECURITY_SMALL));
    importsTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.PROGRESS_1));
    importsDetailsPanel.add(importsTabbedPane, BorderLayout.WEST);
    
    JPanel tpPanel = new JPanel(new BorderLayout());
    tpPanel.add(importsPanel, BorderLayout.WEST);
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tpPanel, importsDetailsPanel);
    // A weight of .5 gives half of any extra height to the table and half to the details.
    splitter.setResizeWeight(.5);
    add(splitter, BorderLayout.CENTER);    
        
    // Starts the details in the empty state: a plain "Import" title, an empty tree, a read-only
    // note and null passed to each detail component.
    rowObjectChanged(null);
  }
  
  public void endEditing()
  {
    importsTable.cancelEdit();
  }
  
  /**
   * Data is loaded before super.enter and setTableInitialPos so that the table repaints and
   * selects against the fresh rows; the responder for menu action 126 is added last.
   */
  public void enter()
  {
    getApplication().setMessageBarMessage("Loading imports...");
    getApplication().setCursorWait();
    loadImports();
    getApplication().setCursorDefault();
    getApplication().setMessageBarReset();
    super.enter();
    setTableInitialPos();    
    getModule().getMenuManager().addMenuItemResponder(126, this, true);
  }
  
  /**
   * setComponentLists runs after dm.loadImports, so the controls panel builds its lists from the
   * loaded data.
   */
  private void loadImports()
  {
    dm.loadImports();
    importControlsPanel.setComponentLists();    
  }
  
  /**
   * Keeps the selection across a re-sort and data refresh when it is still valid. For example, row
   * 5 stays selected if at least 6 rows are populated; if a reload leaves only 3, or nothing was
   * selected (-1), the cursor moves to cell (0,0).
   */
  public void setTableInitialPos()
  {
    int sr = importsTable.getSelectedRow();
    int sc = importsTable.getSelectedColumn();
    importsTable.getBaseTableModel().resetSort();
    importsTable.getBaseTableModel().fireTableDataChanged();    
    // The bounds check uses the values read before fireTableDataChanged, because that refresh can
    // alter the table's selection.
    if(sr >= 0 && sc >= 0 && sr < importsTableModel.getPopulatedRowCount())
      importsTable.setSelectedCell(sr,sc);
    else
      importsTable.setSelectedCell(0,0);
    importsTable.requestFocusInWindow();    
  }
  
  /**
   * Ends any cell edit before the base class decides, so a pending value is not lost when leaving.
   */
  public boolean canExit()
  {
    importsTable.endEdit();
    return super.canExit();
  }
  
  /**
   * The detail components are cleared before unlocking, so none of them keeps an import after the
   * screen is left.
   */
  public void exit()
  {
    setImport(null);
    getModule().getMenuManager().removeMenuItemResponder(126);
    dm.setImportsDirty(false);
    unlockAll();
    super.exit();
  }
 
  /**
   * Empties the deleted-imports list as well, so the next load does not carry over deletions from
   * this visit.
   */
  private void unlockAll()
  {
    getApplication().setMessageBarMessage("Unlocking imports...");
    dm.unlockImports();
    dm.getImportSet().getDeletedImports().removeAllElements();
    getApplication().setMessageBarReset(); 
  }
    
  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.IMPORT_SMALL);
  }
  
  public String getId()
  {
    return "Imports";
  }
  
  public String getDisplayName()
  {
    return getApplication().getLocalName("Imports");
  }
  
  /**
   * Returns null when there is no model, no selected row (-1), or the selection lies at or past
   * the populated row count.
   */
  private Import getCurrentImport()
  {
    if(importsTableModel == null)
      return null; 
    int row = importsTableModel.getSelectedRow();
    if(row >= 0 && row < importsTableModel.getPopulatedRowCount())
      return (Import)importsTableModel.getRowObject(row);
    else
      return null;
  }
  
  /**
   * Uses the same row bounds as getCurrentImport; a selected row whose object is null counts as
   * not editable, and otherwise the data model decides.
   */
  public boolean isCurrentImportEditable() 
  {
    if(getImportsTableModel() == null)
      return false; 
    int row = getImportsTableModel().getSelectedRow();
    if(row >= 0 && row < getImportsTableModel().getPopulatedRowCount()) 
    {
      Import imp = (Import)getImportsTableModel().getRowObject(row);
      if(imp == null)
        return false;
      return dm.isImportEditable(imp);
    }
    else
      return false;
  }
  
  /**
   * Any argument that is null or not an Import is handled as null, so the details return to their
   * empty state.
   */
  public void rowObjectChanged(Object o) 
  {
    Import imp = null;
    if(o != null) 
      if(o instanceof Import)
        imp = (Import)o;
    
    String title;
    if(imp == null)
      title = getApplication().getLocalName("Import");
    else
      title = getApplication().getLocalName("Import")+ " "+ imp.getImportId();
    final TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);    
    border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
    border.setTitleColor(Color.blue);
    importsDetailsPanel.setBorder(border);
    
    updateDependenciesTree(imp);
    
    boolean cEditable = dm.isImportEditable(imp);
    // The note is first set read-only and then made editable only when an import is present and
    // the data model allows editing it.
    note.setEditable(false);
    if(imp != null && note != null && cEditable)
      note.setEditable(true);
    // Runs after editability is set, so the new text appears in a note that already has the right
    // state.
    wiredNote.updateComponentFromModel();

    // Handing over the selection is the last step, after the border, tree and note are updated.
    setImport(imp);
  }
  
  /**
   * With no import the tree gets an empty id and an empty Vector, which clears it.
   */
  private void updateDependenciesTree(Import imp)
  {
    if(imp != null) 
    {
      dependenciesTree.setTreeData("Import", imp.getImportId(),imp.getDependencies());
    } 
    else
      dependenciesTree.setTreeData("Import", "", new Vector());    
  }

  public DependenciesTree getDependenciesTree()
  {
    return dependenciesTree;    
  }
  
  /**
   * Pushes one import, or null to clear, to the controls, execute panel and both security table
   * models.
   */
  private void setImport(Import imp) 
  {
    importControlsPanel.setImport(imp);
    importExecutePanel.setImport(imp);
    securityRolesTableModel.setImport(imp);
    securityUsersTableModel.setImport(imp);
  }
  
  public ImportsTableModel getImportsTableModel() 
  {
    return importsTableModel;
  }
  
  /**
   * Action 126 discards local changes and reloads: it clears the dirty flag and deleted list,
   * unlocks, reloads and restores the table position, in that order.
   */
  public void menuSelected(ActionEvent e, int actionId)
  {
    if(actionId == 126)
    {
      // Returns without reloading when canExit refuses, and the wait cursor has not been set yet
      // at that point.
      if(!canExit())
        return;
      getApplication().setMessageBarMessage("Reloading imports...");
      getApplication().setCursorWait();
      dm.setImportsDirty(false);
      dm.getImportSet().getDeletedImports().removeAllElements();
      dm.unlockImports();
      loadImports();
      setTableInitialPos();      
      getApplication().setCursorDefault();
      getApplication().setMessageBarReset(); 
    }    
  }  
  
  /**
   * Reads the selection from the table model instead of a stored import, so the tree matches the
   * row selected when the tab changes.
   */
  public void stateChanged(ChangeEvent e)
  {
    Import imp = importsTableModel.getSelectedImport();
    updateDependenciesTree(imp);    
  }
    
}
