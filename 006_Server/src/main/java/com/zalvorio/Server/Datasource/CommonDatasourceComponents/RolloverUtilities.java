/*
 * Checks and carries out a rollover, which copies cell data from a source version and year into a
 * target version and year for one class outline, and reports the outcome in a caller-supplied
 * message buffer. executeRollover runs the lock and security checks first. It then calls
 * getLimitedSourceData to load and filter the source keys, and createRollover to build the target
 * cells; createRollover uses rolloverKey and getColumnRollover to map each source column onto its
 * target column. The result is written to a staging table and imported through
 * OperationsUtilities, using a shared run id. updateRelatedElementItems is a separate entry point
 * that adds missing related element item links. The rollover and classOutline fields can be
 * replaced through setters between calls.
 */
package com.zalvorio.Server.Datasource.CommonDatasourceComponents;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Rollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.OperationsUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds the context for one rollover; every method reads the fields set by the constructor rather
 * than taking them as parameters.
 */
public class RolloverUtilities {
	protected Application application;
	protected DBConnection connection;
	protected Session session;
	protected Locale locale;
	/**
	 * Owned by the caller and only ever appended to: each failure path adds a translated reason
	 * followed by the translated "Rollover failed." text, and success adds "Rollover successful.".
	 */
	protected StringBuffer messages;
	protected Rollover rollover;
	protected ClassOutline classOutline;
	
	public RolloverUtilities(Application application,
			DBConnection connection, Session session, Locale locale,
			Rollover rollover, ClassOutline classOutline, StringBuffer messages) {
		this.application = application;
		this.connection = connection;
		this.session = session;
		this.locale = locale;
		this.rollover = rollover;
		this.classOutline = classOutline;
		this.messages = messages;
	}



	/**
	 * Returns false at the first failed check and true only once the staging import succeeds; no
	 * check that fails before the staging insert has written anything through this method.
	 */
	public boolean executeRollover() throws Exception
	{
		/**
		 * This method rolls the source version/class/year data over into the
		 * target version/class/year according to the fields set on the rollover.
		 */
		this.connection.setAutoCommit(true);
		CoreDatasource ds = this.application.getCoreDataSource();		
		Translator translator = new Translator(this.application, this.locale);

		User user = this.session.getUser();
		Version sourceVersion = rollover.getSourceVcy().getVersion();
		Year sourceYear = rollover.getSourceVcy().getYear();
		Version targetVersion = rollover.getTargetVcy().getVersion();
		Year targetYear = rollover.getTargetVcy().getYear();
		
		// The current period is set only when one is found, so a null lookup leaves whatever
		// period classOutline already held.
		ClassColumn cc = ds.getCurrentPeriod(this.application, this.connection, user, classOutline, true);		
		if (cc != null) 
			classOutline.setCurrentPeriod(cc);
			
		String failedString = translator.getLocalName("Rollover failed.");
		// Only version and year are compared, so version V year A to version V year B is allowed,
		// while V/A to V/A is refused whatever the columns.
		if (sourceVersion.equals(targetVersion) && sourceYear.equals(targetYear))
		{
			messages.append(translator.getLocalName("Source and target overlap.")).append(failedString);
			return false;
		}
		
		// The target version is reloaded from the datasource so the lock test uses the stored
		// version rather than the object carried on the rollover.
		targetVersion = ds.getVersion(this.application, this.connection, user, targetVersion);
		if (targetVersion.isFunctionLocked(4, classOutline, targetYear))
		{
			messages.append(translator.getLocalName("Target version-class-year locked against rollover.")).append(failedString);
			return false;
		}
			
		// 7 = UNLIMITED access, 5 = ADD access.
		int access = rollover.isClearExistingTargetData() ? 7 : 5;
		ObjectSecurity os = ds.getObjectSecurityForUser(this.application, this.connection, user, targetVersion);
		// The version is checked in context 2 and the class outline below in context 4, both
		// against the same threshold chosen above.
		if (os.getContextSecLevel(2) < access)
		{
			if (access == 7)
				messages.append(translator.getLocalName("User must have UNLIMITED security on target version (DATA) to rollover.")).append(failedString);
			else
				messages.append(translator.getLocalName("User must have ADD security on target version (DATA) to rollover.")).append(failedString);
			
			return false;
		}

		ObjectSecurity osc = ds.getObjectSecurityForUser(this.application, this.connection, user, classOutline);
		if (osc.getContextSecLevel(4) < access)
		{
			if (access == 7)
				messages.append(translator.getLocalName("User must have UNLIMITED security on target version (DATA) to rollover.")).append(failedString);
			else
				messages.append(translator.getLocalName("User must have ADD security on target version (DATA) to rollover.")).append(failedString);
			
			return false;
		}
		
		// Check Target Elements security.
		if (rollover.isClearExistingTargetData())
		{
			List<ElementItem> vcyElementItems = OperationsUtilities.getElementItemSecurity(this.application, this.connection, user, rollover.getTargetVcy());
			TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(vcyElementItems, 4, 7, translator);	
			if (rejects.size() > 0)
			{
				messages.append(translator.getLocalName("User must have UNLIMITED security access to all elements in target.")).append(failedString);	
				return false;
			}
		}
		
		// The ADD check (level 5) covers only the element items of the keys left after limiting,
		// so filtered-out source keys do not need access.
		CellData sourceCellData = getLimitedSourceData();
		TreeMap<ElementItem, String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold(sourceCellData.getElementItemsList(), 4, 5, translator);
		if (rejects.size() > 0)
		{
			messages.append(translator.getLocalName("User Must have ADD security access to all key elements.")).append(failedString);
			return false;
		}
		
		// Check for locked keys.
		if (OperationsUtilities.isTargetDataLocked(this.application, true, rollover.getTargetVcy(), sourceCellData))
		{
			messages.append(translator.getLocalName("Target has locked keys.")).append(failedString);
			return false;
		}
		

		// Rollover...
		CellData targetCellData = createRollover(sourceCellData);

		// insert into staging and perform import of staging data...
		int runId = (int)(Math.random() * 100000);	
		// Autocommit is off so that a failed staging insert can be rolled back as a unit;
		// autocommit is restored before the staging rows are cleared.
		this.connection.setAutoCommit(false);

		// The run id, a random value from 0 to 99999, is the key shared by the insert, the import
		// and clearStagingTable to pick out this run's rows.
		boolean ret = OperationsUtilities.insertDataIntoStaging(this.application, this.connection, "Rollover", runId, targetCellData, rollover.getTargetVcy());
		if (!ret)
		{
			this.connection.rollback();
			this.connection.setAutoCommit(true);
			OperationsUtilities.clearStagingTable(this.application, this.connection, "Rollover", runId);
			messages.append(translator.getLocalName("Insert into staging table failed.")).append(failedString);
			return false;
		}
		else
			this.connection.commit();
		
		// The import runs with autocommit back on, after the staging insert has been committed.
		this.connection.setAutoCommit(true);
		// import to table...
		StringBuffer importMessages = new StringBuffer();
		// Replace option 2 is used when existing target data is to be cleared and 1 otherwise; it
		// is passed straight to importStagingData.
		int replaceOption = rollover.isClearExistingTargetData() ? 2 : 1;

		ret = OperationsUtilities.importStagingData(this.application, this.connection, 
				user, rollover.getTargetVcy(), "Rollover", runId, 
				replaceOption, importMessages, this.locale, new ProcessRecord(0, session, null));
		if (!ret)
		{
			// This method clears the staging rows only on failure paths.
			OperationsUtilities.clearStagingTable(this.application, this.connection, "Rollover", runId);
			messages.append(importMessages.toString()).append(failedString);
			return false;
		}
		

		// Finished all good messages.
		messages.append(translator.getLocalName("Rollover successful."));
		return true;
	}


	/**
	 * Filters the source keys only when a limit list is set and the rollover is not for all source
	 * data. An empty list removes every key, and a null list keeps them all. For example, with
	 * limited items {A, B}, a key whose segment item is C is removed.
	 */
	protected CellData getLimitedSourceData() throws Exception {
		CellData sourceCellData = OperationsUtilities.getLimitedCellData(this.application, this.connection, this.session, rollover.getSourceVcy(), null, new ArrayList<ClassElementRange>(), false);
		List<? extends ElementItem> limitedItems = rollover.getLimitedElementItems();

		if (limitedItems != null && !rollover.isRolloverAllSourceData()){
			List<CellKey> removes = new ArrayList<CellKey>();
			if (limitedItems.size() > 0)
			{
				// The element of the first limited item is the one whose segment is matched for
				// every key, so the list is treated as items of a single element.
				Element element = limitedItems.get(0).getElement();
				for (CellKey cellKey : sourceCellData.getCellKeysList())
					if (!limitedItems.contains(cellKey.getSegmentItem(element)))
						removes.add(cellKey);
			}
			else
				removes.addAll(sourceCellData.getCellKeysList());

			sourceCellData.removeCellKeys(removes);				
		}
		
		return sourceCellData;
	}

	/**
	 * Clones each source key into the target version and year, copies the mapped column values
	 * into those clones, then drops unmapped columns and any keys left without cells.
	 */
	private CellData createRollover(CellData source) throws Exception
	{
		CellData target = new CellData(rollover.getTargetVcy().getVersion(), classOutline, rollover.getTargetVcy().getYear());
		
		// The TreeMapSet collects the cloned keys; keys that clone to the same target key are
		// gathered there before any values are copied.
		TreeMapSet<CellKey> allKeys = new TreeMapSet<CellKey>();

		List<CellKey> keys = new ArrayList<CellKey>(source.getCellKeysList());
		for (CellKey key : keys)
		{
			CellKey cellKey = key.clone(target.getVersion(), classOutline);
			cellKey.setYear(target.getYear());
			allKeys.add(cellKey);
		}

		// Each target key is cloned back to the source version and year to find the stored source
		// key. If none is found, the bare clone is used and it contributes no items.
		for (CellKey targetKey : allKeys.values())
		{
			CellKey sKey = targetKey.clone(source.getVersion(), classOutline);
			sKey.setYear(source.getYear());
			CellKey sourceKey = source.getCellKey(sKey);

			if (sourceKey == null)
				sourceKey = sKey;
			rolloverKey(sourceKey, targetKey);
		}

		target.addCellKeys(allKeys.values());
		// Keeps the distinct target column numbers. For example, class columns 1, 2 and 3 with
		// rollovers 1→2 and 3→2 give [2], so columns 1 and 3 are removed from the target.
		List<Integer> targetCols = new ArrayList<Integer>();
		
		for (ColumnRollover cr : rollover.getColumnRollovers())
		{
			int colNo = cr.getTargetColumn().getPhysicalColNo();
			if (!targetCols.contains(colNo))
				targetCols.add(colNo);
		}
		
		List<Integer> removeCols = new ArrayList<Integer>();
		
		for (ClassColumn cc : classOutline.getClassColumns())
		{
			if (!targetCols.contains(cc.getPhysicalColNo()))
				removeCols.add(Integer.valueOf(cc.getPhysicalColNo()));
		}
		
		target.removeCells(removeCols);
		
		// Remove any blank keys.
		for (CellKey cellKey : new ArrayList<CellKey>(target.getCellKeysList()))
		{
			if (cellKey.getCellCount() > 0) continue;
			target.removeCellKey(cellKey);
		}
		return target;
	}	

	/**
	 * Copies values column by column: for each class column that has a rollover, every balance and
	 * line item of the source key has its cells in that column written to the rollover's target
	 * column.
	 */
	private void rolloverKey(CellKey sourceKey, CellKey targetKey) throws Exception
	{
		if (classOutline.getClassColumns().isEmpty()) return;
		
		List<CellItem> sourceCellItems = new ArrayList<CellItem>();
		sourceCellItems.addAll(sourceKey.getBalanceItems().values());
		sourceCellItems.addAll(sourceKey.getLineItems().values());

		for (ClassColumn cc : classOutline.getClassColumns())
		{
			ColumnRollover columnRollover = getColumnRollover(cc);
			if (columnRollover == null) continue;
			
			for (CellItem sourceCellItem : sourceCellItems)
			{
				// The item is matched on level, item number and display order, so a second mapped
				// column reuses the target item made by the first.
				CellItem newCellItem = new CellItem(targetKey, sourceCellItem.getLevelNo(), sourceCellItem.getItemNo(), sourceCellItem.getDisplayOrder());
				newCellItem.setDescription(sourceCellItem.getDescription());
				
				CellItem targetCellItem = targetKey.getCellItem(newCellItem);
				if (targetCellItem == null)
				{
					targetKey.addCellItem(newCellItem);
					targetCellItem = newCellItem;
				}

				for (Cell sourceCell : sourceCellItem.getCells())
				{
					if (sourceCell.getPhysicalColNo() == cc.getPhysicalColNo())
					{
						// An existing target cell is reused, so with action 2, source columns 1
						// (10) and 3 (5) both mapped into column 2 give 15 on top of the amount
						// already on the cell; with actions 0 or 1, the last column processed
						// wins.
						Cell newCell = new Cell(targetCellItem, columnRollover.getTargetColumn().getPhysicalColNo());
						Cell targetCell = targetCellItem.getCell(newCell);
						if (targetCell == null)
						{
							targetCellItem.addCell(newCell);
							targetCell = newCell;
						}

						// 2 adds the source amount to the target; 0 and 1 overwrite the target.
						switch (columnRollover.getAction())
						{
						// An action other than 0, 1 or 2 matches no case, so the cell added above
						// keeps its initial values.
						case 2:
							targetCell.setAmount(targetCell.getAmount() + sourceCell.getAmount());
							// A null source date is carried over as null instead of reading
							// getDate.
							targetCell.setDate(sourceCell.isDateNull() ? null : sourceCell.getDate());
							targetCell.setText(sourceCell.getText());
							targetCell.setCellNote(sourceCell.getCellNote());
							break;
						case 1:
						case 0:							
							targetCell.setAmount(sourceCell.getAmount());
							targetCell.setDate(sourceCell.isDateNull() ? null : sourceCell.getDate());
							targetCell.setText(sourceCell.getText());
							targetCell.setCellNote(sourceCell.getCellNote());
							break;
						}
					}	
				}
			}
		}
	}
	
	/**
	 * The probe carries only the source column, so matching depends on how ColumnRollover equality
	 * treats these fields; indexOf returns the first match, and null is returned when there is
	 * none.
	 */
	private ColumnRollover getColumnRollover(ClassColumn sourceColumn) {
		int i = rollover.getColumnRollovers().indexOf(new ColumnRollover(sourceColumn, null, 0));
		if (i < 0)
			return null;

		return rollover.getColumnRollovers().get(i);
	}

	

	/**
	 * @return the rollover
	 */
	public Rollover getRollover() {
		return rollover;
	}

	/**
	 * @param rollover the rollover to set
	 */
	public void setRollover(Rollover rollover) {
		this.rollover = rollover;
	}

	/**
	 * @return the classOutline
	 */
	public ClassOutline getClassOutline() {
		return classOutline;
	}

	/**
	 * @param classOutline the classOutline to set
	 */
	public void setClassOutline(ClassOutline classOutline) {
		this.classOutline = classOutline;
	}
	
	

	/**
	 * Gathers the related elements whose default item is real and exists. For each base item with
	 * no related item for such an element, it inserts a link to that element's default item. Each
	 * insert is attempted separately, so one that throws does not stop the rest.
	 */
	public void updateRelatedElementItems(List<? extends ElementItem> baseItems,
			Element baseElement) throws Exception {
		CoreDatasource ds = this.application.getCoreDataSource();		
		List<Element> relatedElements = new ArrayList<Element>();
		for (Element relatedElement : baseElement.getElementRelationships())
		{
			// The relationship entry is replaced by the element loaded from the datasource, so its
			// default item is available.
			relatedElement = ds.getElement(this.application, this.connection, this.session.getUser(), relatedElement);
			ElementItem item = relatedElement.getDefaultElementItem();
			// Placeholder defaults and defaults missing from storage are skipped, so links are
			// only inserted to existing items.
			if (item.equals(ElementItem.getPlaceHolder())) continue;
			if (!ds.isElementItemExisting(this.application, this.connection, item)) continue;
			relatedElements.add(relatedElement);
		}
		
		// Relationship info for all base items is loaded in one call before the per-item checks
		// below read it.
		ds.getElementItemRelationshipInfo(this.application, this.connection, baseElement, new Vector<ElementItem>(baseItems), this.session.getUser());
		for (ElementItem elementItem : baseItems)
		{
			elementItem.setRelationshipInfoLoaded(false);
			for (Element relatedElement : relatedElements)
			{
				// An existing link for this related element is left alone, so only the missing
				// ones are inserted.
				if (elementItem.getRelatedElementItem(relatedElement) != null) continue;

				try{
					DBStatement stmt = this.connection.createStatement(0, "ELEMENT_ITEM_ELREL_INSERT");
					stmt.addParameter(elementItem.getElement().getElementId());
					stmt.addParameter(elementItem.getElementItem());
					stmt.addParameter(relatedElement.getElementId());
					stmt.addParameter(relatedElement.getDefaultElementItem().getElementItem());
					stmt.execute();
				}
				catch (Exception ex){}
			}
		}
	}
	
	
}
