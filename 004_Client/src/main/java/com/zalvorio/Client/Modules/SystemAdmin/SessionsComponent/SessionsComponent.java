package com.zalvorio.Client.Modules.SystemAdmin.SessionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Session.Session;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
* This class holds a table of sessions with buttons to select or deselect
* the inactive ones for deletion from the log.
*/

public class SessionsComponent extends ModuleComponentBase implements  ActionListener
{
  private SystemAdminDataModel dm;
  private Module module;
	private BaseTable sessionsTable;
  private JButton selectAll;
  private JButton selectNone;

  public SessionsComponent (Application application, Module module, SystemAdminDataModel dm, LayoutManager lm)
  {
    super(application, module, lm);
    this.dm = dm;
    this.module = module;
  }

  public void initialize()
  {
    JPanel tablePanel = new JPanel(new BorderLayout());
    
    Application application = getApplication();
    
    SessionsTableModel tm = new SessionsTableModel (application, dm, this);
    sessionsTable = new BaseTable (tm);
    sessionsTable.setRowHeight(20);
    sessionsTable.setHeaderHeight(40);

    BaseTableAssembly sessionsAssembly = new BaseTableAssembly(application, sessionsTable);
    tablePanel.add(sessionsAssembly, BorderLayout.WEST);
    sessionsAssembly.setMenuManager(module.getMenuManager());
    
    add(tablePanel, BorderLayout.CENTER);

		// Create Extra buttons
		selectAll = sessionsAssembly.createToolBarButton(UIConstants.SELECT_ALL_SMALL,"Select All");
		selectNone = sessionsAssembly.createToolBarButton(UIConstants.SELECT_ALL_OFF_SMALL,"Select None");
		JToolBar tb = sessionsAssembly.getToolBar();
		tb.add(new ThinSeparator(), 0);
		tb.add(selectNone,0);
		tb.add(selectAll,0);
		setExtraButtonState();
		selectNone.addActionListener(this);
		selectAll.addActionListener(this);

    sessionsTable.setSelectedCell(0, 0);
    sessionsTable.requestFocusInWindow();
  }

	/**
	 * Enables Select All and Select None from the delete from log flags of the inactive sessions
	 * only; active sessions are never counted.
	 */
	public void setExtraButtonState()
	{
		// Get the vector of sessions from the DM
		Vector sessions = dm.getSessions();
		// With no sessions, or the component disabled, both buttons stay off whatever the flags
		// are.
		if (sessions.size() == 0 || isEnabled() == false)
		{
				selectAll.setEnabled(false);
				selectNone.setEnabled(false);
		}
		else
		{
			boolean allButtonsOn = true;
			boolean allButtonsOff = true;
			Enumeration e = sessions.elements();
			int noEligableSessions = 0;
			while (e.hasMoreElements())
			{
				// Get the session
				Session session = (Session)e.nextElement();
				if (session.isActive())
					continue;
				noEligableSessions++;
				if (session.getDeleteFromLog() == true)
				{
					allButtonsOff = false;
				}
				else
				{
					allButtonsOn = false;
				}
			}
			// Sessions that are all active leave nothing to select, so both buttons are turned
			// off.
			if (noEligableSessions == 0)
			{
				selectAll.setEnabled(false);
				selectNone.setEnabled(false);
			}
			else if (allButtonsOn)
			{
				selectAll.setEnabled(false);
				selectNone.setEnabled(true);
			}
			else if (allButtonsOff)
			{
				selectAll.setEnabled(true);
				selectNone.setEnabled(false);
			}
			else
			{
				selectAll.setEnabled(true);
				selectNone.setEnabled(true);
			}
		}
	}

	public void enter()
	{
    // A reload would throw away unsaved deletion marks, so the sessions are fetched again only
    // when the component is clean.
    if (!isDirty())
      dm.loadSessionsComponent(this);
	    
    super.enter();
	    
		if (sessionsTable != null)
		{
			sessionsTable.getBaseTableModel().resetSort();
			sessionsTable.getBaseTableModel().fireTableDataChanged();
      if (sessionsTable.getSelectedColumn() < 0 || sessionsTable.getSelectedRow() < 0)
			  sessionsTable.setSelectedCell(0, 0);
			setExtraButtonState();
			sessionsTable.requestFocusInWindow();
		}

		// Add as menu item responder for discarding respective components.
		module.getMenuManager().addMenuItemResponder(126, this, true);
	}

  public void endEditing()
  {
  }

  /**
   * Called when this component leaves the view.
   */
	public void exit()
	{
    if (sessionsTable != null)
      sessionsTable.endEdit();

		module.getMenuManager().removeMenuItemResponder(126);
		super.exit();
	}

	/**
	 * This method returns the text to use for the menu based on name space.
	 */
	public String getDisplayName()
	{
		return getApplication().getLocalName("Sessions");
	}

  /**
   * This method returns the Id used for the menu in name space.
   */
	public String getId()
	{
		return "Sessions";
	}

  /**
   * This method returns the image.
   */
  public ImageIcon getImageIcon()
  {
    return getApplication().getImage(UIConstants.SYSADMIN_SESSIONS);
  }

  public void menuSelected(ActionEvent e, int actionId)
  {
    // Action 126 discards changes: it reloads the sessions even when dirty and then clears the
    // dirty flag.
    if (actionId == 126)
    {
      dm.loadSessionsComponent(this);
      setIsDirty(false);
      if (sessionsTable != null)
      {
        sessionsTable.getBaseTableModel().resetSort();
        sessionsTable.getBaseTableModel().fireTableDataChanged();
        if (sessionsTable.getSelectedColumn() < 0 || sessionsTable.getSelectedRow() < 0)
          sessionsTable.setSelectedCell(0, 0);
        setExtraButtonState();
        sessionsTable.requestFocusInWindow();
      }
    }
  }
  
  /**
   * This method goes back to the model to do any work that is required
   * for the Component to synchronize with the next save.
   */
  public boolean save()
  {
    // Dirty sessions are sent to the data model first; the list is then reloaded only when the
    // component is in view and no unsaved changes remain.
    if (isDirty())
    {
      boolean ret = dm.releaseSessions();
      if (ret)
        setIsDirty(false);
    }
    if (isSelected() && !isDirty())
      dm.loadSessionsComponent(this);
    if (sessionsTable != null)
    {
      sessionsTable.getBaseTableModel().resetSort();
      sessionsTable.getBaseTableModel().fireTableDataChanged();
      if (sessionsTable.getSelectedColumn() < 0 || sessionsTable.getSelectedRow() < 0)
        sessionsTable.setSelectedCell(0, 0);
      sessionsTable.requestFocusInWindow();
      // The buttons are updated after the reload, so they match the fresh list of sessions.
      setExtraButtonState();
    }
    return true;
  }

  /**
   * This method sets the dirty bit for this component.  If the dirty bit is set,
   * then the edit session for the model is also set dirty.
   * @param state a boolean state indicating the new state.
   */
  public void setIsDirty(boolean state)
  {
    super.setIsDirty(state);
    if (state)
      dm.setIsSessionsUpdated(true);
  }
      
	public void actionPerformed(ActionEvent e)
	{
		boolean state = false;
		// Check for Select All else assume Select None.
		if (e.getSource().equals(selectAll))
		{
			state = true;
		}
		// Set the deleteFromLog of every inactive session
		Vector sessions = dm.getSessions();
		Enumeration le = sessions.elements();
		while (le.hasMoreElements())
		{
			Session session = (Session)le.nextElement();
			if (session.isActive())
				continue;
			session.setDeleteFromLog(state);
		}
		setExtraButtonState();
		// Marks the component dirty even when no flag actually changed, so the next save always
		// calls releaseSessions.
		setIsDirty(true);
		sessionsTable.getBaseTableModel().fireTableDataChanged();
	}
}
