/*
 * Loads add-in classes by the class name stored on an AddIn (or on an SPOperation) and either
 * returns the new instance or calls one hook on it for view, journal and salary-plan screens. Each
 * dispatch method first checks the add-in's numeric type and gives a fixed default if it does not
 * match. It then switches on the tier: tier 0 runs a freshly created client object in this
 * process, and tiers 1 and 2 either go through AddInTransactions to the main pipe or return a
 * default. Failures are caught, printed to standard output and turned into a null, empty or
 * default result, so callers never see an exception from here.
 */
package com.zalvorio.Client.Managers.AddInManager;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInJournalClient;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorClient;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellChangedClient;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewOnLoadClient;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewOnSaveClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.SPOperationUI;
import com.zalvorio.Client.Transactions.CoreTransactions.AddInTransactions;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds no per-add-in state: every call builds a new add-in instance through reflection, so
 * nothing is cached between calls.
 */
public class AddInManagerClient
{
	/**
	 * Only handed out by getApplication; the process methods use their own Application parameter,
	 * which shadows this field inside them.
	 */
	private Application application;
	/**
	 * Built once from the application and reused for each tier 1 and 2 call in
	 * processCellChangedAddIn and processOnSaveAddIn.
	 */
	private AddInTransactions addInTransactions;
	
	public AddInManagerClient(Application application)
	{
		this.application = application;
		addInTransactions = new AddInTransactions(application);
	}
	
	public Application getApplication()
	{
		return application;
	}
	
	/**
	 * Reflection needs a public no-argument constructor on the named class. A missing class, a
	 * failed constructor or a class that does not implement the interface (ClassCastException) all
	 * end in the catch and give null, so callers must check for null.
	 */
	public AddInViewCellEditor createAddInViewCellEditor(AddIn addIn)
	{
		try
		{
			AddInViewCellEditor ai = (AddInViewCellEditor)Class.forName(addIn.getClientObject()).newInstance();
			return ai;
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getClientObject() + " Add-in class cannot be created");
			return null;
		}
	}
	
	/**
	 * Works like createAddInViewCellEditor but casts to the key-segment generator interface, and
	 * returns null on any failure.
	 */
	public AddInKeySegmentGeneratorClient createAddInKeySegmentGeneratorClient(AddIn addIn)
	{
		try
		{
			AddInKeySegmentGeneratorClient ai = (AddInKeySegmentGeneratorClient)Class.forName(addIn.getClientObject()).newInstance();
			return ai;
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getClientObject() + " Add-in class cannot be created");
			return null;
		}
	}	
	
	/**
	 * Lets a type 3 client add-in read its settings from the table model before cell changes
	 * arrive. Other types, tiers other than 0, and any exception all end without effect.
	 */
	public void processCellChangedLoadParameters(Application application, AddIn addIn, ViewAbstractTableModel tableModel)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 3)
		{
			return;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInViewCellChangedClient cellChangedProcessor = (AddInViewCellChangedClient)Class.forName(addIn.getClientObject()).newInstance();
					cellChangedProcessor.loadParameters(application, tableModel);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed");
		}
	}
	
	/**
	 * Returns the extra cells the add-in wants changed after the edit at (row, col). The list is
	 * empty when the type is not 3, when the tier is not 0, 1 or 2, or when processing fails.
	 */
	public ArrayList<Cell> processCellChangedAddIn(Application application, AddIn addIn, ViewAbstractTableModel tableModel, int row, int col,
		Cell beforeChange, Cell afterChange)
	{
		// The table coordinates are stamped on both cells before the type check, so the caller's
		// cells carry row and column even when no add-in runs.
		beforeChange.setTableModelColNo(col);
		beforeChange.setTableModelRowNo(row);
		afterChange.setTableModelColNo(col);
		afterChange.setTableModelRowNo(row);
		ArrayList<Cell> updates = new ArrayList<>();
		
		// check the addIn item type is valid
		if (addIn.getType() != 3)
		{
			return updates;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInViewCellChangedClient cellChangedProcessor = (AddInViewCellChangedClient)Class.forName(addIn.getClientObject()).newInstance();
					// Tier 0 returns the add-in's own list as is. The empty list built above is
					// not used on this path.
					return cellChangedProcessor.processCellChange(application, tableModel, row, col, beforeChange, afterChange);
				}
				case 1:
				case 2:
				{
					// Tiers 1 and 2 send stripped clones instead of the live table objects. The
					// View is rebuilt from the cloned outline and the view id only.
					Version version = tableModel.getClonedVersion();
					ClassOutline co = tableModel.getClonedClassOutline();
					Year year = tableModel.getSelectedYear();
					View view = new View(co, tableModel.getView().getViewId());
					Cell before = beforeChange.cloneStripped(version, co);
					Cell after = afterChange.cloneStripped(version, co);
					
					// load the row cells
					ArrayList<Cell> rowCells = new ArrayList<>();
					// Collects the edited row as the remote add-in's context. A column is skipped
					// when it has no ViewColumn or when its cell is null, so rowCells can be
					// shorter than getColumnCount().
					for (int c=0; c<tableModel.getColumnCount(); c++)
					{
						ViewColumn viewColumn = tableModel.getViewColumn(c);
						if (viewColumn == null)
						{
							continue;
						}

						Cell cell = tableModel.getCellAt(row, c);
						if (cell == null)
						{
							continue;
						}

						Cell oCell = cell.cloneStripped(version, co);
						rowCells.add(oCell);
					}
										
					// The parameter application, not the field, supplies the pipe. If this call
					// throws, updates stays the empty list from earlier and is returned after the
					// catch.
					updates = addInTransactions.addInViewCellChanged(application.getMainPipe(), addIn, view, version, co, year,
						row, col, before, after, rowCells);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed");
			ex.printStackTrace();
		}
		
		return updates;
	}
	
	/**
	 * Returns the action code from the add-in. It is 2 when the type is not one of 4, 5, 19 or 20,
	 * and 0 when the tier is unknown or processing fails.
	 */
	public int processOnSaveAddIn(Application application, AddIn addIn, View view, Version version, ClassOutline co, Year year,
		List<CellKey> keys)
	{
		int action = 2;
		
		// check the addIn item type is valid
		if (addIn.getType() != 4 &&
			addIn.getType() != 5 &&
			addIn.getType() != 19 && 
			addIn.getType() != 20)
		{
			return action;
		}
		
		// Types 5 and 20 set before to false and types 4 and 19 leave it true. For example, a type
		// 20 add-in at tier 0 gets processOnSave(..., keys, false).
		boolean before = true;
		if (addIn.getType() == 5 || 
			addIn.getType() == 20)
		{
			before = false;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			// Tier 0 passes the before flag to the client object. Tiers 1 and 2 call
			// addInViewOnSave, whose arguments do not include it.
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInViewOnSaveClient onSaveProcessor = (AddInViewOnSaveClient)Class.forName(addIn.getClientObject()).newInstance();
					action = onSaveProcessor.processOnSave(application, view, version, co, year, keys, before);
					break;
				}
				case 1:
				case 2:
				{
					// Client/Server (CS)
					// or
					// Server (S)
					Version oversion = version.cloneStripped();
					ClassOutline oco = co.cloneStripped();
					View oview = new View(oco, view.getViewId());
					action = addInTransactions.addInViewOnSave(application.getMainPipe(), addIn, oview, oversion, oco, year, keys);
					break;
				}
				// Any tier other than 0, 1 or 2 returns 0 at once, not the default 2.
				default:
				{
					return 0;
				}
			}
		}
		catch (Exception ex)
		{
			// A failure on either path, including a failed remote call, gives action 0.
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
			action = 0;
		}
		
		return action;
	}
	
	/**
	 * Runs a type 2 add-in right after view data loads, so it can change dataModel or viewData in
	 * place. Only tier 0 does anything; tiers 1 and 2 return at once.
	 */
	public void processOnLoadAddIn(Application application, AddIn addIn, OperatingDataModel dataModel, View view, Version version,
		ClassOutline co, Year year, ViewData viewData)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 2)
		{
			return;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInViewOnLoadClient onLoadProcessor = (AddInViewOnLoadClient)Class.forName(addIn.getClientObject()).newInstance();
					onLoadProcessor.processOnLoad(application, dataModel, view, version, co, year, viewData);
					break;
				}
				case 1:
				case 2:
				{
					return;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
			return;
		}
	}
	
	/**
	 * Same reflection pattern as the other factories; gives null if the class cannot be loaded,
	 * built or cast.
	 */
	public AddInRoutineUI createAddInRoutineUI(AddIn addIn)
	{
		try
		{
			AddInRoutineUI ai = (AddInRoutineUI)Class.forName(addIn.getClientObject()).newInstance();
			return ai;
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getClientObject() + " Add-in class cannot be created");
			return null;
		}
	}	
	
	public AddInCapitalProjectUI createCapitalProjectUI(AddIn addIn)
	{
		try
		{
			AddInCapitalProjectUI ai = (AddInCapitalProjectUI)Class.forName(addIn.getClientObject()).newInstance();
			return ai;
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getClientObject() + " Add-in class cannot be created");
			return null;
		}
	}
	
	/**
	 * Unlike the sibling factories, this one also prints the stack trace before returning null.
	 */
	public AddInPlanRequestUI createPlanRequestUI(AddIn addIn)
	{
		try
		{
			AddInPlanRequestUI ai = (AddInPlanRequestUI)Class.forName(addIn.getClientObject()).newInstance();
			return ai;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println(addIn + " " + addIn.getClientObject() + " Add-in class cannot be created");
			return null;
		}
	}
	
	/**
	 * Takes the class name from the SPOperation, not from an AddIn, and includes the operation id
	 * in the failure message; gives null on failure.
	 */
	public SPOperationUI createSPOperationUI(SPOperation op)
	{
		try
		{
			return (SPOperationUI)Class.forName(op.getSPOperationUIClass()).newInstance();
		}
		catch (Exception ex)
		{
			String message = op.getOperationId() + " " + op.getSPOperationUIClass() + " class cannot be created";
			System.out.println(message);
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * For anything other than a tier 0 type 6 add-in this returns true, and an exception also
	 * gives true. Any text the add-in writes goes into the caller's messages buffer.
	 */
	public boolean isJournalIdValid(Application application, AddIn addIn, OperatingDataModel dataModel, Version version,
		ClassOutline co, Year year, Journal journal, StringBuffer messages)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInJournalClient addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.isJournalIdValid(application, dataModel, version, co, year, journal, messages);
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
			return true;
		}
		
		return true;
	}
	
	/**
	 * Gives true for other types and for tiers 1 and 2. The final false is reached only for an
	 * unknown tier or after an exception.
	 */
	public boolean isAllowColumnSelection(AddIn addIn, ClassOutline co)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			AddInJournalClient addinJournalClient = null;
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.isAllowColumnSelection(co);
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
		}
		
		return false;
	}
	
	/**
	 * Same return pattern as isAllowColumnSelection: true for other types and for tiers 1 and 2,
	 * the add-in's answer for tier 0, and false for an unknown tier or any failure.
	 */
	public boolean isGenerateJournalIdClientAddin(AddIn addIn)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			AddInJournalClient addinJournalClient = null;
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.isGenerateJournalIdClientAddin();
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
		}
		
		return false;
	}
	
	/**
	 * Same pattern as isGenerateJournalIdClientAddin, but asks the tier 0 add-in about server-side
	 * id generation.
	 */
	public boolean isGenerateJournalIdServerAddin(AddIn addIn)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			AddInJournalClient addinJournalClient = null;
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.isGenerateJournalIdServerAddin();
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
		}
		
		return false;
	}
	
	/**
	 * Lets a tier 0 type 6 add-in assign an id to journal, with existingJournals passed in as
	 * context. Other types and tiers 1 and 2 give true; an exception or an unknown tier gives
	 * false.
	 */
	public boolean generateJournalId(Application application, AddIn addIn, OperatingDataModel dataModel, Version version,
		ClassOutline co, Year year, Journal journal, List<Journal> existingJournals)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInJournalClient addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.generateJournalId(application, dataModel, version, co, year, journal, 
						existingJournals);
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
			return false;
		}
		
		return false;
	}
	
	/**
	 * Same true and false pattern as isGenerateJournalIdClientAddin; the tier 0 add-in decides per
	 * class outline.
	 */
	public boolean isAutoGenerateJournalLinesClientAddin(AddIn addIn, ClassOutline co)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			AddInJournalClient addinJournalClient = null;
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.isAutoGenerateJournalLinesClient(co);
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
		}
		
		return false;
	}
	
	/**
	 * Server-side counterpart of isAutoGenerateJournalLinesClientAddin, with the same defaults.
	 */
	public boolean isAutoGenerateJournalLinesServerAddin(AddIn addIn, ClassOutline co)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			AddInJournalClient addinJournalClient = null;
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.isAutoGenerateJournalLinesServer(co);
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
		}
		
		return false;
	}
	
	/**
	 * The tier 0 add-in may add lines to journal and write text to messages. Other types and tiers
	 * 1 and 2 give true, and failure gives false.
	 */
	public boolean autoGenerateJournalLines(Application application, AddIn addIn, OperatingDataModel dataModel, Version version,
		ClassOutline co, Year year, Journal journal, StringBuffer messages)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return true;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInJournalClient addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.autoGenerateJournalLines(application, dataModel, version, co, year, journal, messages);
				}
				case 1:
				case 2:
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
			return false;
		}
		
		return false;
	}
	
	/**
	 * -1 is returned in every case except a tier 0 type 6 add-in that loads and answers, so
	 * callers can treat -1 as having no add-in limit.
	 */
	public int getMaxJournalLineDescriptionChars(AddIn addIn, ClassOutline co)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return -1;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInJournalClient addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.getMaxLineDescriptionChars(co);
				}
				case 1:
				case 2:
				{
					return -1;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Each fallback path gives a new empty TreeMap rather than null, so callers can look up column
	 * names without a null check. Only a tier 0 type 6 add-in can supply entries.
	 */
	public TreeMap<String, Integer> getJournalColumnWidths(AddIn addIn, ClassOutline co)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 6)
		{
			return new TreeMap<>();
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in, return the result
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInJournalClient addinJournalClient = (AddInJournalClient)Class.forName(addIn.getClientObject()).newInstance();
					return addinJournalClient.getOverrideColumnWidths(co);
				}
				case 1:
				case 2:
				{
					return new TreeMap<>();
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed (Client)");
		}
		
		return new TreeMap<>();
	}
	
	// Cell Editor Addins
	
	public void processCustomViewCellEditorLoadParameters(Application application, AddIn addIn, ViewAbstractTableModel tableModel)
	{
		// check the addIn item type is valid
		if (addIn.getType() != 0)
		{
			// Only type 0 add-ins are handled here, and only tier 0 loads parameters. Unlike
			// createAddInViewCellEditor, the instance made here is thrown away after
			// loadParameters, so any state it builds stays only in what it writes to the
			// application or the table model.
			return;
		}
		
		try
		{
			// process as appropriate for the tier of the Add-in
			int tier = addIn.getTier();
			switch (tier)
			{
				case 0:
				{
					// Client (C)
					AddInViewCellEditor cellEditor = (AddInViewCellEditor)Class.forName(addIn.getClientObject()).newInstance();
					cellEditor.loadParameters(application, tableModel);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(addIn + " " + addIn.getObject() + " Add-in could not be processed");
		}
	}
}
