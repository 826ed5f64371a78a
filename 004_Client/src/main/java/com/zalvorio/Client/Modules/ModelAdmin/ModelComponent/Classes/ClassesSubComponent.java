/*
 * Builds and runs the Classes screen: a classes table above a vertical split, with a tabbed detail
 * area below. The detail area holds key, columns and controls tabs, plus note, related versions,
 * dependencies and role/user security. rowObjectChanged pushes one class (or null) into every
 * detail model, and those models call back through isCurrentClassEditable and getClassesTableModel
 * to check edit rights and mark classes dirty. enter loads the classes and registers menu action
 * 126 for reload. exit and reload clear the dirty flag and deleted list and unlock classes in the
 * data model. switchViews hands an unchanged class to the views screen while its lock is kept.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminModule;
import com.zalvorio.Client.Modules.ModelAdmin.ModelSubComponentBase;
import com.zalvorio.Client.Modules.UIShared.DependenciesTree.DependenciesTree;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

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
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

public class ClassesSubComponent extends ModelSubComponentBase
{
    private ModelAdminDataModel dm;
    private ClassesTableModel classesTableModel;
    private BaseTable classesTable;
    private MenuTextArea note;
    private WiredTextArea wiredNote;
    private JPanel classesDetailsPanel;
    private VersionRelationshipsTableModel versionRelationshipsTableModel;
    private DependenciesTree dependenciesTree;
    private ClassSecurityRolesTableModel securityRolesTableModel;
    private ClassSecurityUsersTableModel securityUsersTableModel;
    private ClassKeyTableModel classKeyTableModel;
    private ClassColumnsTableModel classColumnsTableModel;
    private ClassControlsPanel classControlsPanel;

    /**
     * initialize runs inside the constructor, so dm must be assigned before it.
     */
    public ClassesSubComponent(Application application, ModelAdminModule module, ModelAdminDataModel dm)
    {
        super(application, module);
        this.dm = dm;
        initialize();
    }
    
    public boolean save() {
        
        return true;
    }

    /**
     * Every detail model and classesDetailsPanel must exist before the rowObjectChanged(null) call
     * near the end, because that call touches all of them.
     */
    public void initialize()
    {
        JPanel classesPanel = new JPanel(new BorderLayout());
        classesTableModel = new ClassesTableModel(getApplication(), dm, getModule(), this);
        classesTable = new BaseTable(classesTableModel);
        // User input in column 0 of the classes table is capped at 40 characters.
        classesTable.setColumnInputLimit(0, 40);
        classesTable.setRowHeight(20);
        classesTable.setHeaderHeight(40);
        
        BaseIconHeaderRenderer bihr = 
            new BaseIconHeaderRenderer(getApplication(), classesTable, classesTableModel, 
        		    getApplication().getImage(UIConstants.LOCKED_SMALL), getApplication().getLocalName("Locked by another session"));
		// The header of classes table column 4 gets an icon renderer that shows the locked image
		// with the text "Locked by another session".
		TableColumn tc = classesTable.getColumnModel().getColumn(4);
		tc.setHeaderRenderer(bihr);
                
        BaseTableAssembly classesAssembly = new BaseTableAssembly(getApplication(), classesTable);
        classesPanel.add(classesAssembly, BorderLayout.WEST);
        classesAssembly.setMenuManager(getModule().getMenuManager());

        JPanel classKeyPanel = new JPanel(new BorderLayout());
        classKeyTableModel = new ClassKeyTableModel(getApplication(), dm, getModule(), this);
        BaseTable classKeyTable = new BaseTable(classKeyTableModel);
        classKeyTable.setRowHeight(20);
        classKeyTable.setHeaderHeight(40);
        BaseTableAssembly classKeyAssembly = new BaseTableAssembly(getApplication(), classKeyTable);
        classKeyAssembly.setMenuManager(getModule().getMenuManager());
        classKeyPanel.add(classKeyAssembly, BorderLayout.WEST);
        // The up/down buttons must be created before getMoveUp and getMoveDown are added to the
        // toolbar. Cut and paste are then removed from this toolbar only.
        classKeyTableModel.createUpDownButtons();
        JToolBar tb = classKeyAssembly.getToolBar();
        tb.add(new ThinSeparator());
        tb.add(classKeyTableModel.getMoveUp());
        tb.add(classKeyTableModel.getMoveDown());
        tb.remove(classKeyAssembly.getCutButton());
        tb.remove(classKeyAssembly.getPasteButton());

        
        JPanel classColumnsPanel = new JPanel(new BorderLayout());
        classColumnsTableModel = new ClassColumnsTableModel(getApplication(), dm, getModule(), this);
        BaseTable classColumnsTable = new BaseTable(classColumnsTableModel);
        classColumnsTable.setRowHeight(20);
        classColumnsTable.setHeaderHeight(40);
        // Column 0 input in the columns table is capped at 256 characters, unlike the 40 allowed
        // for class names.
        classColumnsTable.setColumnInputLimit(0, 256);
        BaseTableAssembly classColumnsAssembly = new BaseTableAssembly(getApplication(), classColumnsTable);
        classColumnsAssembly.setMenuManager(getModule().getMenuManager());
        classColumnsPanel.add(classColumnsAssembly, BorderLayout.WEST);
		classColumnsTableModel.createUpDownButtons();
	    tb = classColumnsAssembly.getToolBar();
	    tb.add(new ThinSeparator());
		tb.add(classColumnsTableModel.getMoveUp());
		tb.add(classColumnsTableModel.getMoveDown());
        tb.remove(classColumnsAssembly.getCutButton());
        tb.remove(classColumnsAssembly.getPasteButton());
        

        // The controls panel is bound to the classes table model and is reloaded from it in
        // rowObjectChanged.
        classControlsPanel = new ClassControlsPanel(getApplication(), classesTableModel);

        // This contains the tabbedPane for 'Key' 'Columns' and 'Controls'
        JTabbedPane kcctp = ComponentFactory.createStandardTabbedPane();
        kcctp.setTabPlacement(JTabbedPane.TOP);
        kcctp.add(getApplication().getLocalName("Key"), classKeyPanel);
        kcctp.add(getApplication().getLocalName("Columns"), classColumnsPanel);
        kcctp.add(getApplication().getLocalName("Controls"), classControlsPanel);
        kcctp.setIconAt(0, getApplication().getImage(UIConstants.CLASS_KEYS));
        kcctp.setIconAt(1, getApplication().getImage(UIConstants.CLASS_COLUMNS));
        kcctp.setIconAt(2, getApplication().getImage(UIConstants.CLASS_CONTROLS));

        JPanel kccp = new JPanel(new BorderLayout(0, 0));
        kccp.add(kcctp, BorderLayout.WEST);

        // The note starts read-only. rowObjectChanged makes it editable only for an editable
        // class, and it is capped at 1000 characters.
        note = new MenuTextArea(getModule().getMenuManager());
        note.setEditable(false);
        note.setCharLimit(1000);
        note.setFont(new Font("SansSerif", Font.PLAIN, 12));
        // The wired area links the note to the classes table model and is refreshed through
        // updateComponentFromModel on every class change.
        wiredNote = new WiredTextArea(note, 600, classesTableModel);
        JScrollPane noteScroller = ComponentFactory.createFixedSizeTextArea(527, 100, note);
        
        versionRelationshipsTableModel = new VersionRelationshipsTableModel(getApplication(), dm, getModule(), this);
        BaseTable versionRelationshipsTable = new BaseTable(versionRelationshipsTableModel);
        versionRelationshipsTable.setRowHeight(20);
        versionRelationshipsTable.setHeaderHeight(40);
        // A null column renderer makes JTable fall back to its default renderer for the column's
        // class.
        versionRelationshipsTable.getColumnModel().getColumn(0).setCellRenderer(null);
        BaseTableAssembly versionRelationshipsAssembly = new BaseTableAssembly(getApplication(), versionRelationshipsTable);
        // Remove the toolbar
        versionRelationshipsAssembly.removeToolBar();
        JPanel versionRelationshipsPanel = new JPanel(new BorderLayout());
        versionRelationshipsPanel.add(versionRelationshipsAssembly, BorderLayout.WEST);
        
        dependenciesTree = new DependenciesTree(getApplication());
        
        securityRolesTableModel = new ClassSecurityRolesTableModel(getApplication(), dm, getModule(), this);
        BaseTable securityRolesTable = new BaseTable(securityRolesTableModel);
        securityRolesTable.setRowHeight(20);
        securityRolesTable.setHeaderHeight(40);
        BaseTableAssembly securityRolesAssembly = new BaseTableAssembly(getApplication(), securityRolesTable);
        JPanel securityRolesPanel = new JPanel(new BorderLayout());
        securityRolesPanel.add(securityRolesAssembly, BorderLayout.WEST);
        
        securityUsersTableModel = new ClassSecurityUsersTableModel(getApplication(), dm, getModule(), this);
        BaseTable securityUsersTable = new BaseTable(securityUsersTableModel);
        securityUsersTable.setRowHeight(20);
        securityUsersTable.setHeaderHeight(40);
        BaseTableAssembly securityUsersAssembly = new BaseTableAssembly(getApplication(), securityUsersTable);
        JPanel securityUsersPanel = new JPanel(new BorderLayout());
        securityUsersPanel.add(securityUsersAssembly, BorderLayout.WEST);
        
        
        JTabbedPane stp = ComponentFactory.createStandardTabbedPane();
        stp.setTabPlacement(JTabbedPane.TOP);
        stp.add(getApplication().getLocalName("Roles"), securityRolesPanel);
        stp.add(getApplication().getLocalName("Users"), securityUsersPanel);
        stp.setIconAt(0, getApplication().getImage(UIConstants.ROLES_SMALL));
        stp.setIconAt(1, getApplication().getImage(UIConstants.USERS_SMALL));

        JPanel sp = new JPanel(new BorderLayout(0, 0));
        sp.add(stp, BorderLayout.WEST);

        classesDetailsPanel = new JPanel(new BorderLayout());

        JTabbedPane classesTabbedPane = new JTabbedPane(JTabbedPane.TOP);
        classesTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        classesTabbedPane.setFont(Application.getStandardFont());
        classesTabbedPane.add(getApplication().getLocalName("Details"), kccp);
        classesTabbedPane.add(getApplication().getLocalName("Note"), noteScroller);
        classesTabbedPane.add(getApplication().getLocalName("Related Versions"), versionRelationshipsPanel);
        classesTabbedPane.add(getApplication().getLocalName("Dependencies"), new JScrollPane(dependenciesTree));
        classesTabbedPane.add(getApplication().getLocalName("Security"), sp);
        
        classesTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.DETAILS_SMALL));
        classesTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.NOTE));
        classesTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.VERSION_SMALL));
        classesTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
        classesTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.SECURITY_SMALL));

        classesDetailsPanel.add(classesTabbedPane, BorderLayout.WEST);

        // Starts in the no-class state: the border title is plain "Class", the detail tables are
        // given no class, and the dependencies tree is empty.
        rowObjectChanged(null);

        JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, classesPanel,
                classesDetailsPanel);
        // A resize weight of 0.5 shares extra height equally between the classes table and the
        // details.
        splitter.setResizeWeight(0.50);
        add(splitter, BorderLayout.CENTER);
    }

    /**
     * Pending edits in the classes, key and columns tables are discarded rather than committed.
     */
    public void endEditing()
    {
		classesTable.cancelEdit();
		classKeyTableModel.cancelEdit();
		classColumnsTableModel.cancelEdit();
    }

    /**
     * The classes are loaded before super.enter and before selection is restored, so
     * setTableInitialPos sees the fresh row count. Action 126 is registered last.
     */
    public void enter()
    {
        getApplication().setMessageBarMessage("Loading classes...");
        getApplication().setCursorWait();
        dm.loadClasses();
        
        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
        
        super.enter();
        
        setTableInitialPos();
        
        getModule().getMenuManager().addMenuItemResponder(126, this, true);
    }
    
    /**
     * The sort is reset and the data refreshed, then the previous cell is reselected if it is
     * still inside the populated rows, otherwise cell 0,0. For example, a selection at row 12
     * after a reload with 8 classes moves to 0,0.
     */
    public void setTableInitialPos()
    {
        int sr = classesTable.getSelectedRow();
        int sc = classesTable.getSelectedColumn();
        classesTable.getBaseTableModel().resetSort();
        classesTable.getBaseTableModel().fireTableDataChanged();
        if ((sr < 0) || (sc < 0) || (sr >= classesTableModel.getPopulatedRowCount()))
   			classesTable.setSelectedCell(0, 0);
   	    else
   	   		classesTable.setSelectedCell(sr, sc);
   	    classesTable.requestFocusInWindow();

    }

    public boolean canExit()
    {
    	// Save current change, so Dirty will be set if so
        classesTable.endEdit();
        return super.canExit();
    }

    /**
     * The reload responder is removed and the dirty flag is cleared before unlocking, then the
     * base exit runs.
     */
    public void exit()
    {
        getModule().getMenuManager().removeMenuItemResponder(126);
    	
        dm.setClassesDirty(false);

        unlockAll();

        super.exit();
    }
    
    /**
     * Besides unlocking, the deleted-classes list is emptied, so deletions not yet saved are
     * dropped.
     */
    private void unlockAll()
    {
        getApplication().setMessageBarMessage("Unlocking classes...");
        dm.unlockClasses();
        dm.getClassSet().getDeletedClasses().removeAllElements();
        getApplication().setMessageBarReset();
    }

    public ImageIcon getImageIcon()
    {
        return getApplication().getImage(UIConstants.CLASS_SMALL);
    }

    public String getId()
    {
        return "Classes";
    }

    public String getDisplayName()
    {
        return getApplication().getLocalName("Classes");
    }

    /**
     * Returns true only when a populated row of the classes table is selected, it holds a class,
     * and the data model reports that class as editable.
     */
    public boolean isCurrentClassEditable()
    {
    	if (classesTableModel == null) return false;
        int row = classesTableModel.getSelectedRow();
        if ((row < 0) || (row >= classesTableModel.getPopulatedRowCount()))
            return false;
        ClassOutline c = (ClassOutline)classesTableModel.getRowObject(row);
        if (c == null) return false;
        
        return dm.isClassEditable(c);
    }
    
    /**
     * The border title shows the class id, for example "Class" followed by the id, or just "Class"
     * for null.
     */
    public void rowObjectChanged(ClassOutline c)
    {
    	String title;
    	if (c == null) title = getApplication().getLocalName("Class");
    	else title = getApplication().getLocalName("Class") + " " + c.getClassId();
		TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
		border.setTitleFont(new Font("SansSerif", Font.PLAIN, 11));
		border.setTitleColor(Color.blue);

		classesDetailsPanel.setBorder(border);

		// Edits in the key and columns tables are ended before those tables switch class, so
		// pending input lands on the class that was being edited.
		classKeyTableModel.endEdit();
		classColumnsTableModel.endEdit();
    	classKeyTableModel.setClass(c);
    	classColumnsTableModel.setClass(c);

		// Suspend change tracking while the controls are loaded from the model
		classesTableModel.registerChange(false);

		classControlsPanel.updateComponentsFromModel();
    	classControlsPanel.setComponentStates(null);

		// Change tracking is restored only after both control updates, so filling the controls
		// does not mark the class changed.
		classesTableModel.registerChange(true);

		versionRelationshipsTableModel.setClass(c);

		if (c != null)
			dependenciesTree.setTreeData("Class", c.getClassId(), c.getDependencies());
		else
			dependenciesTree.setTreeData("Class", "", new Vector<>());

		boolean cEditable = dm.isClassEditable(c);
		// The note is reset to read-only first, so it cannot stay editable when a read-only class
		// or null is selected.
		note.setEditable(false);
		if (c != null && note != null && cEditable) note.setEditable(true);
    	
		wiredNote.updateComponentFromModel();
        
        securityRolesTableModel.setClass(c);
        securityUsersTableModel.setClass(c);
    }
    
    public ClassesTableModel getClassesTableModel()
    {
        return classesTableModel;
    }
    
    public DependenciesTree getDependenciesTree()
    {
        return dependenciesTree;
    }
    
    /**
     * Reload for action 126 runs only when canExit allows it. It discards the dirty flag and
     * deleted list, unlocks, reloads and restores the selection, and the responder stays
     * registered.
     */
    public void menuSelected  (ActionEvent e, int actionId)
    {
      if (actionId == 126)
	  {
    	if (!canExit()) return;

       	getApplication().setMessageBarMessage("Reloading classes...");
       	
       	getApplication().setCursorWait();

      	dm.setClassesDirty(false);
        dm.getClassSet().getDeletedClasses().removeAllElements();
        
      	dm.unlockClasses();
       	dm.loadClasses();
       	setTableInitialPos();
       	
      	getApplication().setCursorDefault();
       	getApplication().setMessageBarReset();
      }
    }
    
    /**
     * Nothing happens for null, changed classes or a blocked exit. The class is looked up in the
     * class set with indexOf, which uses equals, and the set's own instance is the one passed on.
     */
    public void switchViews(ClassOutline c)
    {
	    if (c==null) return;
	    if (c.isChanged()) return;
	    if (!canExit()) return;

	    int i = dm.getClassSet().getClasses().indexOf(c);
	    if (i < 0) return;
	    
	    ClassOutline classForViews = dm.getClassSet().getClasses().elementAt(i);
	    // Retain-lock is set before the views are loaded and the task is switched, and it is
	    // cleared only after both finish.
	    classForViews.setRetainLock(true);
	    dm.setClassForViews(classForViews);

	    // This screen's reload responder is removed before the task switch to the views.
	    getModule().getMenuManager().removeMenuItemResponder(126);

	    getApplication().setMessageBarMessage("Loading views...");
	    getApplication().setCursorWait();
	    
 	    dm.loadViews(classForViews);
       	getModelAdminModule().taskMenuSelected(0, 6, null);
       	
       	getApplication().setCursorDefault();
       	getApplication().setMessageBarReset();
       	
       	classForViews.setRetainLock(false);
    }
}
