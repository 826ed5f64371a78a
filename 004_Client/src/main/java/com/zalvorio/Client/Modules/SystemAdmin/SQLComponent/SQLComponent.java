package com.zalvorio.Client.Modules.SystemAdmin.SQLComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* This class holds a table of executable objects and the standard and
* localized SQL of the selected object.
*/

public class SQLComponent extends ModuleComponentBase implements  ChangeListener, FocusListener
{
  private SystemAdminDataModel dm;
  private MenuTextArea sqlStandard;
  private MenuTextArea sqlLocal;
  private JPanel sqlPanel;
  private WiredTextArea sqlStandardWiring;
  private WiredTextArea sqlLocalWiring;
  private Module module;
	private BaseTable exObjectsTable;
	private JTabbedPane sqlTabbedPane;
  
  private boolean isLocked = false;
  private String lockedBy = "";
  private LockedIndicator lockedLabel =null;

  public SQLComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager lm)
  {
    super(application, module, lm);
    this.dm = dm;
    this.module = module;
  }

  public void initialize()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    
    Application application = getApplication();
    
    ExecutableObjectsTableModel tm = new ExecutableObjectsTableModel (application, dm, this);
    exObjectsTable = new BaseTable (tm);
    exObjectsTable.setColumnInputLimit(0, 50);
    exObjectsTable.setRowHeight(20);
    exObjectsTable.setHeaderHeight(40);

    BaseTableAssembly exObjectsAssembly = new BaseTableAssembly(application, exObjectsTable);
    tablePanel.add(exObjectsAssembly, BorderLayout.WEST);
    exObjectsAssembly.setMenuManager(module.getMenuManager());
    
    sqlPanel = new JPanel(new BorderLayout());
    // Runs before the text areas and wirings exist, so only the border is set; the null checks in
    // rowObjectChanged cover this first call.
    rowObjectChanged(null);
  
    // The text areas are sized from a 675 pixel base plus the table toolbar and a scroll bar
    // width, so the tabs line up with the table assembly above.
    int taWidth = 675 + exObjectsAssembly.getToolBar().getPreferredSize().width + (new JScrollBar()).getPreferredSize().width;
    
    sqlStandard = new MenuTextArea(module.getMenuManager());
    sqlStandard.addFocusListener(this);
    sqlStandard.setCharLimit(4000);
    sqlStandard.setEditable(false);
    sqlStandardWiring = new WiredTextArea(sqlStandard, 100, tm);
    JScrollPane sqlStandardScroller = ComponentFactory.createFixedSizeTextArea( taWidth, 150, sqlStandard);
    sqlStandard.setFont(new Font("SansSerif", Font.PLAIN, 12));

    sqlLocal = new MenuTextArea(module.getMenuManager());
    sqlLocal.addFocusListener(this);
    sqlLocal.setCharLimit(4000);
    sqlLocal.setEditable(false);
    sqlLocalWiring = new WiredTextArea(sqlLocal, 200, tm);
    JScrollPane sqlLocalScroller = ComponentFactory.createFixedSizeTextArea( taWidth, 150, sqlLocal);
    sqlLocal.setFont(new Font("SansSerif", Font.PLAIN, 12));

    sqlTabbedPane = new JTabbedPane(JTabbedPane.TOP);
    sqlTabbedPane.setFont(Application.getStandardFont());
    sqlTabbedPane.add(getApplication().getLocalName("Standard Query"), sqlStandardScroller);
    sqlTabbedPane.add(getApplication().getLocalName("Localized Query"), sqlLocalScroller);
    sqlPanel.add(sqlTabbedPane, BorderLayout.WEST);
    sqlTabbedPane.setIconAt(0, application.getImage(UIConstants.SQL_STANDARD));
    sqlTabbedPane.setIconAt(1, application.getImage(UIConstants.SQL_LOCAL));
    sqlTabbedPane.addChangeListener(this);
  
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, sqlPanel);
    splitter.setResizeWeight(1.0);

    add(splitter, BorderLayout.CENTER);
    exObjectsTable.setSelectedCell(0, 0);
    exObjectsTable.requestFocusInWindow();
  }

  /**
   * Refreshes the SQL panel for the selected object; a null object clears both text areas and
   * titles the border with just the local name of "SQL".
   */
  public void rowObjectChanged(ExecutableObject eo)
  {
    if (sqlStandard != null)
    {
      sqlStandard.setEditable(false);
      if (eo == null)
        sqlStandard.setText(null);
    }
    if (sqlLocal != null)
    {
      sqlLocal.setEditable(false);
      if (eo == null)
        sqlLocal.setText(null);
    }
    
    String title;
    
    if (eo == null)
      title = getApplication().getLocalName("SQL");
    else
      title = getApplication().getLocalName("SQL") + " " + eo.getKey();

    TitledBorder sqlBorder = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
    sqlBorder.setTitleColor(Color.blue);
    sqlBorder.setTitleFont(Application.getStandardFont());
    sqlPanel.setBorder(sqlBorder);
    // The standard text is reloaded for any selected object, but it becomes editable only while
    // this client holds the lock.
    if (sqlStandardWiring != null && eo != null)
    {
      sqlStandardWiring.updateComponentFromModel();
      sqlStandard.setEditable(isLocked());
    }
    // The localized text is reloaded for any selected object, but it becomes editable only while
    // this client holds the lock.
    if (sqlLocalWiring != null && eo != null)
    {
      sqlLocalWiring.updateComponentFromModel();
      sqlLocal.setEditable(isLocked());
    }
  }
  
	/**
	 * Loads the data and takes the lock only if not already locked; if the load leaves it
	 * unlocked, a locked indicator naming the holder is shown at the top.
	 */
	public void enter()
	{
    if (!isLocked())
      dm.loadSQLComponent(this);
    // Still not locked after loading: show who holds the lock.
    if (!isLocked())
    {
      lockedLabel = new LockedIndicator(getLockedBy(), getApplication());
      add(lockedLabel, BorderLayout.NORTH);
    }
	    
    super.enter();
	    
		if (exObjectsTable != null)
		{
			exObjectsTable.getBaseTableModel().resetSort();
		  // The table is told the lock state so it can allow or block edits to match.
		  exObjectsTable.getBaseTableModel().setIsLockedForUpdate(isLocked);
			exObjectsTable.getBaseTableModel().fireTableDataChanged();
      // A negative row or column means nothing is selected, so the first cell is selected again.
      if (exObjectsTable.getSelectedColumn() < 0 || exObjectsTable.getSelectedRow() < 0)
			  exObjectsTable.setSelectedCell(0, 0);
			exObjectsTable.requestFocusInWindow();
		}
	}

  public void endEditing()
  {
    exObjectsTable.cancelEdit();
  }

  /**
   * Called when this component leaves the view.
   */
	public void exit()
	{
    if (exObjectsTable != null)
      exObjectsTable.endEdit();
    // The lock is released on leaving only when there are no unsaved changes; a dirty component
    // keeps it so that save can still write.
    if (!isDirty() && isLocked())
      unLock();
  	// The indicator is removed here so that the next enter, which may add a new one, never leaves
  	// two at the top.
  	if (lockedLabel != null)
    {
      remove(lockedLabel);
      lockedLabel = null;
    }
		super.exit();
	}

	/**
	 * This method returns the text to use for the menu based on name space.
	 */
	public String getDisplayName()
	{
		return getApplication().getLocalName("SQL");
	}

  /**
   * This method returns the Id used for the menu in name space.
   */
	public String getId()
	{
		return "SQL";
	}

  /**
   * This method returns the image.
   */
  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.SYSADMIN_SQL);
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
  }
  
  /**
   * This method goes back to the model to do any work that is required
   * for the Component to synchronize with the next save.
   */
  public boolean save()
  {
    if (!isDirty())
      return true;
    boolean ret = dm.saveSQLComponent();
    if (ret)
      setIsDirty(false);
    // When the component is not in view, exit skipped the unlock because it was dirty, so the lock
    // is released here instead once the save succeeds.
    if (ret && !isSelected())
      unLock();
    return ret;
  }

  /**
   * This method sets the dirty bit for this component.  If the dirty bit is set,
   * then the edit session for the model is also set dirty.
   * @param state a boolean state indicating the new state.
   */
  public void setIsDirty(boolean state)
  {
    super.setIsDirty(state);
    // Only a true state is passed to the model; clearing the flag here never clears the model's
    // executable objects updated flag.
    if (state)
      dm.setIsExecutableObjectsUpdated(true);
  }

  /**
   * This method is used to handle selected Tabbed panes.
   */
  public void stateChanged(ChangeEvent e)
  {
    int index = sqlTabbedPane.getSelectedIndex();
    if (index == 0)
      sqlStandard.requestFocusInWindow();
    if (index == 1)
      sqlLocal.requestFocusInWindow();
  }
      
  public void setLockedBy(String lockedBy)
  {
    this.lockedBy = lockedBy;
  }
  
  public void setLocked(boolean isLocked)
  {
    this.isLocked = isLocked;
  }
  
  public String getLockedBy()
  {
		return lockedBy;
  }
  
  /**
   * Returns true if the SQL component is locked.
   */  
  public boolean isLocked()
  {
		return isLocked;
  }
  
  private void unLock()
  {
		dm.unlockSQLComponent();
		setLocked(false);
	}

  public void focusLost(FocusEvent focusEvent)
  {
  }

  public void focusGained(FocusEvent focusEvent)
  {
		if (exObjectsTable.isEditing())
			exObjectsTable.endEdit();
	}
}
