/*
 * Hosts the reports module screen: a splitter with a report navigator tree in its menu area and a
 * report manager panel below, both sharing one reporting data model. The module framework calls
 * initialize once to build the parts, enter and exit to register and remove menu responders, and
 * canExit or canClose before anything is discarded. Report actions from the navigator, menu
 * commands and data model events all come back into this component, which then loads definitions,
 * opens designers or rendered reports, and locks or unlocks them through the model. Reports read
 * from local files go through the same displayReport path as stored reports.
 */
package com.zalvorio.Client.Modules.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Interfaces.FocusableOnShow;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.Reporting.Navigator.ReportEventListener;
import com.zalvorio.Client.Modules.Reporting.Navigator.ReportNavigator;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDataStore.StoredReportsManager;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeListener;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;
import com.zalvorio.ClientServer.Data.Reporting.File.ReportFileManager;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Besides being the module's panel, it listens to report actions from the navigator, to data model
 * events and to folder tree clicks, and it answers the module's menu commands.
 */
public class ReportingComponent extends ModuleComponentBase implements ReportEventListener, FocusableOnShow, DataModelListener, NavigatorTreeListener
{
	/**
	 * The same model is passed to the navigator, the report manager and the stored-reports opener,
	 * so locks, executing-report tracking and dirty state are kept in one place.
	 */
	protected ReportingDataModel dataModel;
	protected MenuSplitter menuSplitter;
	/**
	 * Null until initialize runs, which is why several methods check getReportNavigator() before
	 * using it.
	 */
	protected ReportNavigator reportNavigator;
	protected ReportManager reportManager;



	public ReportingComponent(Application application, ReportingModule module, ReportingDataModel dataModel, LayoutManager lm)
	{
		super(application, module, lm);
		this.dataModel = dataModel;
		// Registers before initialize has built the navigator, so dataModelChanged relies on
		// initialize having run before the model fires events.
		dataModel.addDataModelListener(this);
	}



	@Override
	public void initialize()
	{
		// build report navigator
		menuSplitter = new MenuSplitter(getApplication(), 170, true);
                
		// pin the menu splitter only when the application window is wider than 800 pixels
		boolean pin = false;
		// Pinning is decided once, from the frame width at build time; a frame 801 pixels wide
		// pins, one exactly 800 wide does not.
		if(getApplication().getAppFrame().getSize().width > 800)
		    pin = true;

		menuSplitter.setPinned(pin);
		add(menuSplitter, BorderLayout.CENTER);
		reportNavigator = new ReportNavigator(getApplication(), dataModel);
		menuSplitter.addMenuComponent(getReportNavigator());
		
		// add report finder
		if(getApplication() != null && !getApplication().isReportViewerMode())
		    	menuSplitter.addToolbarComponent(reportNavigator.getFoldersDiagram().getSearcher(), BorderLayout.WEST);
		
		
		// build report manager
		reportManager = new ReportManager(getApplication(), this, dataModel);
		// The report manager is built after the navigator and gets this component, so canClose and
		// other callbacks can reach the prompts defined here.
		menuSplitter.add(reportManager, "bottom");
		getReportNavigator().addReportEventListener(this);
		
		// Folder tree clicks come back through navigatorTreeNodeClicked, which keeps the duplicate
		// menu item's state in step with the navigator.
		getReportNavigator().getFoldersDiagram().addNavigatorTreeListener(this);
	}



	/**
	 * Sends focus to the report manager once initialize has created it; before that the default
	 * component behaviour applies.
	 */
	public boolean requestFocusInWindow()
	{
		if (reportManager != null)
			return reportManager.requestFocusInWindow();
		else
			return super.requestFocusInWindow();
	}



	public void enter()
	{
		// Every responder added here is removed in exit, so the menu manager only routes these ids
		// to this component while the module is active.
		getModule().getMenuManager().addMenuItemResponder(168, this, true);
		getModule().getMenuManager().addMenuItemResponder(170, this, true);
		getModule().getMenuManager().addMenuItemResponder(126, this, true);
		getModule().getMenuManager().addMenuItemResponder(259, this, true);
		getModule().getMenuManager().addMenuItemResponder(258
								, this, true);
		// Registers id 185, which menuSelected turns into a "duplicate" action; its third argument
		// differs from the other five.
		getModule().getMenuManager().addMenuItemResponder(185, this, false);

		if (reportManager != null)
			reportManager.requestFocusInWindow();
		
		if(getReportNavigator() != null)
		    getReportNavigator().startAnimator();
		
		// Base entry logic runs last, after responders, focus and the navigator animator are set
		// up.
		enterBase();
	}



	/**
	 * Final and calling super.enter directly, so a subclass that overrides enter can still run
	 * only the base class logic and skip this class's menu and animator setup.
	 */
	public final void enterBase()
	{
		super.enter();
	}



	/**
	 * Two prompts can appear in turn: first about reports still executing on the server, then a
	 * Save question if the module is dirty. Yes saves through the module, No abandons all changes,
	 * and Cancel or closing the dialog keeps the module open.
	 */
	public boolean canExit()
	{
		if (!super.canExit())
			return false;

		// make sure no reports are executing on the server
		if (dataModel.getRunningReportCount() > 0)
		{
			int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
								getApplication().getLocalName("Report(s) are executing\nClosing this module will terminate executing reports\nContinue") + getApplication().getLocalName("?"),
								getDisplayName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIcon());
			getApplication().repaintAppPanelNow();
			if(ret != JOptionPane.YES_OPTION)
				return false;
		}

		// get dirty state of model
		if (!getModule().isDirty())
		{
			// model not changed
			dataModel.resetRunningReportCount();
			// Only the clean path resets the running count here; the No path resets it inside
			// abandon.
			return true;
		}

		// model changed
		int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
							getApplication().getLocalName("Save") + getApplication().getLocalName("?"),
							getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIcon());
		getApplication().repaintAppPanelNow();
		if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
			return false;

		if (ret == JOptionPane.NO_OPTION)
		{
			abandon();
			return true;
		}

		return getModule().save();
	}



	// module exit
	public void exit()
	{
		getModule().getMenuManager().removeMenuItemResponder(170);
		getModule().getMenuManager().removeMenuItemResponder(168);
		getModule().getMenuManager().removeMenuItemResponder(126);
		getModule().getMenuManager().removeMenuItemResponder(259);
		getModule().getMenuManager().removeMenuItemResponder(258);
		getModule().getMenuManager().removeMenuItemResponder(185);

		if(getReportNavigator() != null)
			getReportNavigator().stopAnimator();

		exitBase();
	}



	/**
	 * Mirror of enterBase: runs only the base class exit logic.
	 */
	public final void exitBase()
	{
		super.exit();
	}



	// module abandon
	public void abandon()
	{
		// Unlocks before releasing the cache and abandoning changes, and closes the open reports
		// last, once the model has been returned to its unmodified state.
		getApplication().setMessageBarMessage("Unlocking and abandoning data...");
		getApplication().setCursorWait();

		// unlock all locked reports
		dataModel.unlockReports();

		dataModel.releaseCache();

		// clear up cache and abandon model data changes
		dataModel.abandonChanges();

		dataModel.resetRunningReportCount();

		// close all the reports
		getReportNavigator().closeAllReports(true);

		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}



	/**
	 * Decides whether one report may close. When it is not executing, or its page selection is
	 * auto-store, only the unsaved-changes question is asked. Otherwise the user must first agree
	 * to cancel execution, and then the same save question follows. Yes saves, No resets the
	 * report's dirty state, and Cancel or closing the dialog refuses the close.
	 */
	public boolean canClose(Report report)
	{
		// make sure no reports are executing on the server
		if (!dataModel.isReportExecuting(report) || report.getReportDefinition().getReportPage().getReportPageSelection().isAutoStore())
			// there not executing or retrieving reports
			if (!report.isChanged())
			{
				// Clean reports are dropped from executing-report tracking before the close goes
				// ahead.
				dataModel.removeExecutingReport(report);
				return true;
			}
			else
			{
				// model changed
				int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
									getApplication().getLocalName("Save ") + report + " " + getApplication().getLocalName("?"),
									getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIcon());
				getApplication().repaintAppPanelNow();
				if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
					return false;

				if (ret == JOptionPane.NO_OPTION)
				{
					// model reload
					dataModel.resetDirtyReport(report);
					return true;
				}

				// status bars
				getApplication().setMessageBarMessage("Saving report definition...");
				getApplication().setCursorWait();
				dataModel.removeExecutingReport(report);
				// The report leaves executing-report tracking before it is saved, and the result
				// of the save decides whether the close proceeds.
				boolean b = dataModel.save(report);
				getApplication().setCursorDefault();
				getApplication().setMessageBarReset();

				return b;
			}
 
		else
		{
			// The else above binds to the outer if, so this branch handles a report that is
			// executing and not auto-store.
			int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
								getApplication().getLocalName("Closing this report will cancel execution\nContinue")
								+ getApplication().getLocalName("?"),
								getDisplayName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIcon());
			getApplication().repaintAppPanelNow();
			if (ret == JOptionPane.YES_OPTION)
			{
				if (!report.isChanged())
				{
					dataModel.removeExecutingReport(report);
					return true;
				}
				else
				{
					// model changed
					ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
										getApplication().getLocalName("Save ") + report + " " + getApplication().getLocalName("?"),
										getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, getImageIcon());
					getApplication().repaintAppPanelNow();
					if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
						return false;

					if (ret == JOptionPane.NO_OPTION)
					{
						// model reload
						dataModel.resetDirtyReport(report);
						return true;
					}

					// status bars
					getApplication().setMessageBarMessage("Saving report definition...");
					getApplication().setCursorWait();
					dataModel.removeExecutingReport(report);
					boolean b = dataModel.save(report);
					getApplication().setCursorDefault();
					getApplication().setMessageBarReset();

					return b;
				}
			}
			else
			{
				// Declining to cancel execution keeps the report open.
				return false;
			}
		}
	}



	public void endEditing()
	{
		// close report cell editor if applicable
		if (reportManager != null)
			reportManager.endEditing();
	}



	/**
	 * Loads reports from the model and refills the navigator, then expands the splitter so the
	 * tree is visible on entry.
	 */
	public void enterModule()
	{
		getApplication().setMessageBarMessage("Loading reports...");
		getApplication().setCursorWait();

		loadReports();

		menuSplitter.expand();

		getApplication().setCursorDefault();
		getApplication().setMessageBarReset();
	}



	public void exitModule()
	{
		// close all the reports
		getReportNavigator().closeAllReports(true);
	}



	/**
	 * The model must be loaded before the navigator reloads, since the navigator draws its tree
	 * from the model.
	 */
	private void loadReports()
	{
		dataModel.loadReports();

		getReportNavigator().reload();
	}



	public String getDisplayName()
	{
		return getApplication().getLocalName("Reports");
	}



	public String getId()
	{
		return "Reports";
	}



	public ImageIcon getImageIcon()
	{
		return getApplication().getImage(UIConstants.REPORT);
	}



	/**
	 * Handles the menu ids registered in enter. Cases that need the navigator return early when it
	 * has not been built.
	 */
	public void menuSelected(ActionEvent e, int actionId)
	{
		switch (actionId)
		{
			case 185:
				{
					if (getReportNavigator() == null)
						return;

					getReportNavigator().performAction("duplicate");
					break;
				}



			case 259:
				{
					// Opening stored reports goes through a short-lived manager; an empty result,
					// such as when nothing was chosen, leaves the screen unchanged.
					List<Report> openReports = new StoredReportsManager(getApplication(), dataModel, reportManager).openStoredReports();
					if(openReports.isEmpty())
						return;
					
					getApplication().setMessageBarMessage("Opening report(s)...");
					getApplication().setCursorWait();
					
					displayReports(openReports);
					
					getApplication().setCursorDefault();
					getApplication().setMessageBarReset();
					
					break;
				}
				
			case 258:
		    	{
		    	    	// openReportFile() already shows its own message or logs the error, so a
		    	    	// null result simply ends the command.
		    	    	Report report = openReportFile();
		    	    	if(report == null)
		    	    	    return;

		    	    	getApplication().setCursorWait();

		    	    	displayReport(report);

		    	    	getApplication().setCursorDefault();
		    		
				break;
		    	}
		    	    
			case 126:
				{
					if (getReportNavigator() == null)
						return;

					// Reloading reuses the exit checks, so running reports and unsaved changes are
					// settled, or the user backs out, before locks are released and reports are
					// fetched again.
					if (!canExit())
						return;

					getApplication().setMessageBarMessage("Reloading reports...");
					getApplication().setCursorWait();

					// unlock all locked reports
					dataModel.releaseLocks();

					// get reports from server
					loadReports();

					getApplication().setCursorDefault();
					getApplication().setMessageBarReset();
					break;
				}



			case 168:
				{
					if (getReportNavigator() != null)
						getReportNavigator().getFoldersDiagram().expandAll();
					break;
				}



			case 170:
				{
					if (getReportNavigator() != null)
						getReportNavigator().getFoldersDiagram().collapseAll();
					break;
				}



			default:
				break;
		}
	}



	/**
	 * Always reports success; module saving is handled through getModule().save() in canExit.
	 */
	public boolean save()
	{
		return true;
	}



	public void setIsDirty()
	{
		getModule().setIsDirty(true);
	}



	/**
	 * The action checks are separate ifs, not a chain, so exactly one block matches a given action
	 * string. Design, execute and activate first fold the navigator away when it is not pinned.
	 */
	public void actionPerformed(Report report, String action)
	{
		if(action.equals("design") || action.equals("execute") || action.equals("activate"))
			menuSplitter.collapseIfNotPinned();
		
		// action has been a "design"
		if (action.equals("design"))
		{
			// get definition from server
			getApplication().setMessageBarMessage("Loading report definition...");
			getApplication().setCursorWait();
			// The definition is fetched with true for design and false for execute. Status 0 set
			// here is the value displayReport later reads as a loaded designer.
			dataModel.retrieveReportDefinition(report, true);
			report.setStatus(0);
			getApplication().setMessageBarMessage("Creating designer...");
			reportManager.addDesigner(report);
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}
		
		// action has been an "execute"
		if (action.equals("execute"))
		{
			// get definition from server
			getApplication().setMessageBarMessage("Loading report definition...");
			getApplication().setCursorWait();
			dataModel.retrieveReportDefinition(report, false);
			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();

			// Status 1 marks an executed report; displayReport treats a loaded report with status
			// 1 or 3 the same way, closing it and reopening it.
			report.setStatus(1);
			reportManager.addReport(report);
		}



		// action has been a "duplicate"
		if (action.equals("duplicate"))
		{
			getApplication().setMessageBarMessage("Duplicating report...");
			getApplication().setCursorWait();

			reportNavigator.duplicateReport(report);

			getApplication().setCursorDefault();
			getApplication().setMessageBarReset();
		}



		if (action.equals("activate"))
			reportManager.showReportPanel(report);



		// The lock is released before the panel is removed.
		if (action.equals("close"))
		{
			// unlock report
			dataModel.unlockReport(report);

			reportManager.removeReportPanel(report);
		}
	}



	/**
	 * Reacts to two model commands, compared without regard to case: after a model save it
	 * refreshes the action states of the selected folder node, and after a report extract
	 * completes it refreshes the navigator's list.
	 */
	public void dataModelChanged(ActionEvent e)
	{
		if(e.getActionCommand().equalsIgnoreCase("savemodel"))
		{
            		NavigatorTreeNodeContainer tnc = getReportNavigator().getFoldersDiagram().getSelectedTreeNodeContainer();
			if( tnc != null)
		    	    getReportNavigator().getFoldersDiagram().setActionStates(tnc);
		}
		if(e.getActionCommand().equalsIgnoreCase("reportextractcomplete"))
		    getReportNavigator().refreshList();
	}



	public ReportNavigator getReportNavigator()
	{
		return reportNavigator;
	}
	
	private void displayReports(List<Report> reports)
	{
	    for (Report report : reports)
	    {
		displayReport(report);
	    }
	}
	
	/**
	 * Maps the manager's status for an already-loaded copy to a mode. Status 0 gives designer, 1
	 * or 3 gives rendered and idle, 2 gives executing, and anything else is treated as not loaded.
	 * For example, a loaded copy with status 2 leads to the default case, so nothing is replaced.
	 */
	private void displayReport(Report report)
	{
	    	final int    NOT_LOADED  = 0;
		final int    DESIGNER    = 1;
		final int    RENDER_EXECUTING  = 2;
		final int    RENDER_NOT_EXECUTING = 3;

		int mode = NOT_LOADED;
    	    
		if (reportManager.isReportLoaded(report))
		{
		    int status = reportManager.getReportStatus(report);
		    switch(status)
		    {
			case 0:
			    mode = DESIGNER;
			    break;
		    
			case 1:
			case 3:
			    mode = RENDER_NOT_EXECUTING;
			    break;
			
			case 2:
			    mode = RENDER_EXECUTING;
			    break;
			
			default:
			    mode = NOT_LOADED;
		    }
		}

		switch (mode)
		{
			case NOT_LOADED:
			{
			    	// A new report is shown with status 3. Data source 2, which
			    	// openReportFile(File) gives to file-loaded reports, is kept, and every other
			    	// report is set to 1.
			    	report.setStatus(3);
				if(report.getDataSource() != 2)
				    report.setDataSource(1);
				reportManager.addReport(report, true);
			    	reportNavigator.addReportToList(report);
				break;
			}
			// This case has no break, so once the designer copy is saved if changed and unlocked,
			// control falls into the next case, which closes that copy and opens the incoming
			// report in its place.
			case DESIGNER :
			{
				// save and unlock the loaded designer, then reopen it as a rendered report
				Report sreport = reportManager.getLoadedReport(report);
			    	getApplication().setCursorWait();
				if(sreport.isChanged())
				    dataModel.save(sreport);
				dataModel.unlockReport(sreport);
			    	getApplication().setCursorDefault();
			}
			case RENDER_NOT_EXECUTING :
			{
			    	report.setStatus(3);
				if(report.getDataSource() != 2)
				    report.setDataSource(1);
				// The incoming report replaces the loaded copy: the copy is closed through the
				// navigator before the new one is added and listed.
				Report lreport = reportManager.getLoadedReport(report);
				reportNavigator.closeReport(lreport, true);
		    		reportManager.addReport(report, true);
			    	reportNavigator.addReportToList(report);
				break;
			}
			default:
		    	    break;
		}
	}
	
	/**
	 * Lets the user pick a file through three extension filters. It returns null, usually after a
	 * message, when the chooser throws, returns no file, gives a blank path, gives a file with an
	 * unrecognised extension, or gives one that cannot be read. A blank path is the only case that
	 * gives no message.
	 */
	private Report openReportFile()
    	{
	    	FileManager fileManager = new FileManager(getApplication());
	    	SelectiveFileFilter[] filters = new SelectiveFileFilter[3];
	    	filters[0] = new SelectiveFileFilter("fwo", getApplication().getLocalName("FMW Web temporary report format"));
	    	filters[1] = new SelectiveFileFilter("xml", getApplication().getLocalName("FMW Web XML report format"));
	    	filters[2] = new SelectiveFileFilter("fww", getApplication().getLocalName("FMW Web portable report format"));

	    	File file;

	    	try
		{
		    file = fileManager.chooseFile(filters);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}

		if (file == null)
		{
			getApplication().Msg("Invalid file");
			return null;
		}

		if (file.getPath().trim().length() == 0)
			return null;

		if (!FileManager.isFileCorrectExtension(file, filters))
		{
			getApplication().Msg("File is not of a recognized type");
			return null;
		}

		if (!checkFile(file))
		{
			getApplication().Msg( "Cannot open or read file");
			return null;
		}

		return openReportFile(file);
    	}
    	
    	/**
    	 * Loads a report from a file and marks it as data source 2, together with its absolute
    	 * path and the current viewer mode. Any exception resets the message bar and cursor, shows
    	 * a message and yields null.
    	 */
    	private Report openReportFile(File file)
    	{
    	    	try
		{
			getApplication().setCursorWait();
			getApplication().setMessageBarMessage(getApplication().getLocalName("Retrieving report from file..."));

	    	    	Report report = new ReportFileManager().retrieveReport(file);
	    		report.setDataSource(2);
			report.setFilePath(file.getAbsolutePath());
			report.setReportViewerMode(getApplication().isReportViewerMode());
			
			// Each page's root node is set to store summary values and linked to the report's
			// definition before the report is returned.
			for (ReportPageData page : report.getReportData().getPages())
        		{
        		    	page.getRoot().setStoreSummaryValues(true);
        		    	page.getRoot().setReportDefintion(report.getReportDefinition());
        		}
			
			
			getApplication().setMessageBarMessage(" ");
			getApplication().setCursorDefault();
			
			return report;
    		}
		catch (Exception ex)
    		{
    		    getApplication().setMessageBarMessage(" ");
    		    getApplication().setCursorDefault();
    		    
    		    getApplication().Msg("Report could not be extracted from file");
    		    ex.printStackTrace();
    		    return null;
    		}
    	}
    	
    	/**
    	 * A null list is ignored. A file that fails to load is skipped, so the files after it
    	 * still open.
    	 */
    	public void openReportFiles(List<File> files)
    	{
    	    if(files == null)
    		return;

    	    for (File file : files)
    	    {
    		Report report = openReportFile(file);
    		if(report == null)
    			continue;

    		displayReport(report);
    	    }
    	}


	/**
	 * Any exception from the existence or read checks is logged and treated as unreadable.
	 */
	private boolean checkFile(File file)
	{
		try
		{
			if (!file.exists() || !file.canRead())
				return false;

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Tree changes and selections need no handling here; only clicks are acted on.
	 */
	public void navigatorTreeChanged(NavigatorTreeNode node)
	{
	}
	
	public void navigatorTreeNodeSelected(NavigatorTreeNode node)
	{
	}
	
	public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button)
	{
	    // After each click, menu item 185, the duplicate command, is enabled or disabled to match
	    // the navigator's duplicate action.
	    getModule().getMenuManager().setMenuItemState(185, getReportNavigator().getReportDuplicateAction().isEnabled());
	}
}
