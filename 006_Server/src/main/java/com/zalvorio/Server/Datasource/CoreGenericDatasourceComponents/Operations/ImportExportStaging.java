/*
 * Holds one row for the import/export staging table and binds it to the
 * IMPORT_EXPORT_STAGING_INSERT statement. Each constructor fills the fields for one kind of
 * record: a cell key or a cell item gives record type 7, a cell key with an element item gives
 * type 6, and a cell with its values gives type 8. Fields a record type does not use get blank,
 * zero, null or "N" defaults. executeBatch writes many rows through one batched statement and
 * executeStatement writes a single row; both depend on addParameters binding the fields in the
 * statement's fixed order.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Date;
import java.util.List;

public class ImportExportStaging
{
	
	/**
	 * Every row carries the import/export id and run id it belongs to, plus the record type chosen
	 * by its constructor (6, 7 or 8).
	 */
	private String importExportId;
	private int runId;
	private int recType;
				
	/**
	 * Ids copied from the VersionClassYear given to each constructor.
	 */
	private String version;
	private String classOutline;
	private String year;
	
	private String keyId;
	
	/**
	 * Zero on rows built from a bare cell key; set from the cell item on item and cell rows.
	 */
	private int levelNo;
	private int itemNo;
	
	/**
	 * One-based column of a cell row; the key and item rows keep 0.
	 */
	private int columnNo;
	
	private double cellAmount;
	private Date cellDate;
	private String cellText;
	private byte[] cellBlob;
	private String cellNote;
	
	private int displaySeq;
	private String keyDescription;
	private String keyNotes;
		
	/**
	 * Only element and elementItem are ever set, by the type 6 constructor; every constructor
	 * leaves the other element fields at blank, 0 or "N".
	 */
	private String element;
	private String elementItem;
	private String elementItemDesc;
	private String natAcctType;
	private int displayOrder;
	private String disable;
	private String relElement;
	private String relElementItem;
	private String tree;
	
	/**
	 * Every constructor leaves these at 0 or blank.
	 */
	private int nodeUniqueId;
	private String userOrRole;
	private int secLevelDef;
	private int secLevelData;
	private int secLevelNote;
	private int secLevelOth1;
	private int secLevelOth2;
	
	/**
	 * Key row of type 7: only the key id and key notes come from the cell key, and level, item and
	 * column stay 0.
	 */
	public ImportExportStaging( CellKey cellKey, String importExportId, int runId, VersionClassYear vcy )
	{
		
		this.importExportId = importExportId;
		this.runId = runId;
		this.recType = 7;
		
		this.version = vcy.getVersion().getVersionId();
		this.classOutline = vcy.getClassOutline().getClassId();
		this.year = vcy.getYear().getYear();
		
		this.keyId = cellKey.getKeyId();
		
		this.levelNo = 0;
		this.itemNo = 0;
		
		this.columnNo = 0;
		
		this.cellAmount = 0;
		this.cellDate = null;
		this.cellText = "";
		this.cellBlob = null;
		this.cellNote = "";
		
		this.displaySeq = 0;
		this.keyDescription = "";
		this.keyNotes = cellKey.getNote();
		
		this.element = "";
		this.elementItem = "";
		this.elementItemDesc = "";
		this.natAcctType = "";
		this.displayOrder = 0;
		this.disable = "N";
		this.relElement = "";
		this.relElementItem = "";
		this.tree = "";
		
		this.nodeUniqueId = 0;
		this.userOrRole = "";
		this.secLevelDef = 0;
		this.secLevelData = 0;
		this.secLevelNote = 0;
		this.secLevelOth1 = 0;
		this.secLevelOth2 = 0;
		
	}
	
	/**
	 * Item row, also type 7, told apart from a key row by its level and item numbers; display
	 * sequence, description and notes come from the cell item.
	 */
	public ImportExportStaging( CellItem cellItem, String importExportId, int runId, VersionClassYear vcy )
	{
		
		this.importExportId = importExportId;
		this.runId = runId;
		this.recType = 7;
		
		this.version = vcy.getVersion().getVersionId();
		this.classOutline = vcy.getClassOutline().getClassId();
		this.year = vcy.getYear().getYear();
		
		this.keyId = cellItem.getCellKey().getKeyId();
		
		this.levelNo = cellItem.getLevelNo();
		this.itemNo = cellItem.getItemNo();
		
		this.columnNo = 0;
		
		this.cellAmount = 0;
		this.cellDate = null;
		this.cellText = "";
		this.cellBlob = null;
		this.cellNote = "";
		
		this.displaySeq = cellItem.getDisplayOrder();
		this.keyDescription = cellItem.getDescription();
		this.keyNotes = cellItem.getNotes();
		
		this.element = "";
		this.elementItem = "";
		this.elementItemDesc = "";
		this.natAcctType = "";
		this.displayOrder = 0;
		this.disable = "N";
		this.relElement = "";
		this.relElementItem = "";
		this.tree = "";
		
		this.nodeUniqueId = 0;
		this.userOrRole = "";
		this.secLevelDef = 0;
		this.secLevelData = 0;
		this.secLevelNote = 0;
		this.secLevelOth1 = 0;
		this.secLevelOth2 = 0;
		
	}
	
	/**
	 * The delegated constructor sets type 7 and blank element fields, so these assignments must
	 * come after it to turn the row into type 6 with the element id and item.
	 */
	public ImportExportStaging( CellKey cellKey, ElementItem elementItem, String importExportId, int runId, VersionClassYear vcy )
	{
		this( cellKey, importExportId, runId, vcy );
		this.recType = 6;
		
		this.element = elementItem.getElement().getElementId();
		this.elementItem = elementItem.getItem();
		
	}
	
	/**
	 * Cell value row of type 8: key, level and item come through the cell's item, and amount,
	 * date, text and note from the cell itself.
	 */
	public ImportExportStaging( Cell cell, String importExportId, int runId, VersionClassYear vcy )
	{
		
		this.importExportId = importExportId;
		this.runId = runId;
		this.recType = 8;
		
		this.version = vcy.getVersion().getVersionId();
		this.classOutline = vcy.getClassOutline().getClassId();
		this.year = vcy.getYear().getYear();
		
		this.keyId = cell.getCellItem().getCellKey().getKeyId();
		
		this.levelNo = cell.getCellItem().getLevelNo();
		this.itemNo = cell.getCellItem().getItemNo();
		
		// The physical column is shifted by one, so physical column 0 is stored as 1, leaving 0
		// for key and item rows.
		this.columnNo = cell.getPhysicalColNo() + 1;
		
		this.cellAmount = cell.getAmount();
		// The date is read only when the cell reports it as set; otherwise the field stays null
		// and a null date is bound.
		if ( !cell.isDateNull() ) {
			this.cellDate = cell.getDate();
		} else {
			this.cellDate = null;
		}
		this.cellText = cell.getText();
		this.cellBlob = null;
		this.cellNote = cell.getCellNote();
		
		this.displaySeq = 0;
		this.keyDescription = "";
		this.keyNotes = "";
		
		this.element = "";
		this.elementItem = "";
		this.elementItemDesc = "";
		this.natAcctType = "";
		this.displayOrder = 0;
		this.disable = "N";
		this.relElement = "";
		this.relElementItem = "";
		this.tree = "";
		
		this.nodeUniqueId = 0;
		this.userOrRole = "";
		this.secLevelDef = 0;
		this.secLevelData = 0;
		this.secLevelNote = 0;
		this.secLevelOth1 = 0;
		this.secLevelOth2 = 0;
		
	}
	
	/**
	 * Batched and single-row writes both go through this one statement name, so they hit the same
	 * insert.
	 */
	private static DBStatement createStatement( DBConnection connection ) throws Exception {
		return connection.createStatement( 0, "IMPORT_EXPORT_STAGING_INSERT" );
	}
	
	/**
	 * The row's parameters are bound first so that addBatch queues this row's values.
	 */
	private void addBatch( DBStatement stmt ) throws Exception {
		
		this.addParameters( stmt );
		stmt.addBatch();
		
	}
	
	/**
	 * An empty list returns before any statement is created. Otherwise all rows share one
	 * statement and a single executeBatch; an exception while binding any row stops before
	 * executeBatch is called.
	 */
	public static void executeBatch( DBConnection connection, List<ImportExportStaging> recs ) throws Exception {
		
		if ( recs.isEmpty() ) {
			return;
		}
		
		DBStatement stmt = createStatement( connection );
		for ( ImportExportStaging rec : recs ) {
			rec.addBatch( stmt );
		}
		stmt.executeBatch();
		
	}
	
	/**
	 * Writes just this row through its own new statement and executes it at once.
	 */
	public void executeStatement( DBConnection connection ) throws Exception {
		
		DBStatement stmt = createStatement( connection );
		this.addParameters( stmt );
		stmt.execute();
		
	}
		
	/**
	 * Binds 34 values in the insert's column order; a new field needs its parameter at the
	 * matching position, or every later value shifts by one column.
	 */
	public void addParameters( DBStatement stmt ) throws Exception {
		
		stmt.addParameter( this.importExportId );
		stmt.addParameter( this.runId );
		stmt.addParameter( this.recType );
		
		stmt.addParameter( this.version );
		stmt.addParameter( this.classOutline );
		stmt.addParameter( this.year );
		
		stmt.addParameter( this.keyId );
		
		stmt.addParameter( this.levelNo );
		stmt.addParameter( this.itemNo );
		
		stmt.addParameter( this.columnNo );
		
		stmt.addParameter( this.cellAmount );
		stmt.addParameter( this.cellDate );
		stmt.addParameter( this.cellText );
		// the cell blob is always written as null
		stmt.addNullParameter( -3 );
		stmt.addParameter( this.cellNote );
		
		stmt.addParameter( this.displaySeq );
		stmt.addParameter( this.keyDescription );
		stmt.addParameter( this.keyNotes );
		
		stmt.addParameter( this.element );
		stmt.addParameter( this.elementItem );
		stmt.addParameter( this.elementItemDesc );
		stmt.addParameter( this.natAcctType );
		stmt.addParameter( this.displayOrder );
		stmt.addParameter( this.disable );
		stmt.addParameter( this.relElement );
		stmt.addParameter( this.relElementItem );
		stmt.addParameter( this.tree );
		
		stmt.addParameter( this.nodeUniqueId );
		stmt.addParameter( this.userOrRole );
		stmt.addParameter( this.secLevelDef );
		stmt.addParameter( this.secLevelData );
		stmt.addParameter( this.secLevelNote );
		stmt.addParameter( this.secLevelOth1 );
		stmt.addParameter( this.secLevelOth2 );
		
	}

}
