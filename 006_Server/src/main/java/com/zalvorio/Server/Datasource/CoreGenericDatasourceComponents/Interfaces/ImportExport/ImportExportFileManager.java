/*
 * Moves the staging rows of one import/export id and run between the database and files. writeFile
 * opens each requested output (XML through XStream, flat text and Excel), and write then queries
 * IMPORT_EXPORT_STAGING_GET for record types 0 to 8. It maps each row into a record object,
 * addRecord sends that record to every open output, and afterWrite closes them. readFile picks one
 * input format, turns each record into a 32-column array and passes it to insertData, which runs
 * IMPORT_EXPORT_STAGING_INSERT. importExportId, set by writeFile or readFile, and runId key both
 * directions, and problems are reported as translated text appended to messages.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportExport;

import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.Translator;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.DataFormatException;

public class ImportExportFileManager
{
	/**
	 * Only used to log exceptions raised while reading a file.
	 */
	private Application application;
    private DBConnection connection;
    private int runId;
    private Translator translator;
	private ProcessRecord processRecord;	
	/**
	 * Caller's buffer. Failures are appended here rather than thrown, so callers should read it
	 * together with the returned flag.
	 */
	private StringBuffer messages;
	/**
	 * Set at the start of each writeFile or readFile and read by every query and insert, so calls
	 * on one instance must not overlap.
	 */
	private String importExportId;
	
	
	//for writing (export)
	private ObjectOutputStream outXml = null;
	/**
	 * This field, outXml and ieAsExcel are each non-null only between a successful beforeWrite and
	 * afterWrite, and addRecord writes to whichever are set.
	 */
	private FileOutputStream outFlat = null;
	private ImportExportExcel ieAsExcel = null;
	
    public ImportExportFileManager(Application application, DBConnection connection, int runId, Translator translator,  ProcessRecord processRecord, StringBuffer messages)
    {
    	this.application = application;
    	this.connection = connection;
        this.runId = runId;
        this.translator = translator;
    	this.processRecord = processRecord;	
    	this.messages = messages;
    }    
    
    /**
     * Returns true when no format is requested. Each requested format is prepared separately, and
     * one that fails clears success without stopping the others. With a valid XML path and an
     * empty flat path, for example, the XML file is still written, a message is added and false is
     * returned.
     */
    public boolean writeFile(Export exp) {
    	boolean success = true;
    	importExportId = exp.getExportId();
    	
    	if (!exp.isXmlFile() && !exp.isFlatFile() && !exp.isExeclFile()) {
    		return success;
    	}
    	
    	boolean canWriteXml = false, canWriteFlat = false, canWriteExcel = false;

    	if (exp.isXmlFile()) {
    		canWriteXml = beforeWrite(exp.getXmlPath(), "xml");
    		success &= canWriteXml;
    	}
    	
    	if (exp.isFlatFile()) {
    		canWriteFlat = beforeWrite(exp.getFlatPath(), "txt");
    		success &= canWriteFlat;
    	}
    	
    	if (exp.isExeclFile()) {
    		// Excel output gets .xls only when the path has no extension.
    		canWriteExcel = beforeWrite(exp.getExcelPath(), "xls");
    		success &= canWriteExcel;
    	}
    	
    	// Querying is skipped only when no output could be opened.
    	if (!canWriteXml && !canWriteFlat && !canWriteExcel) {
    		return success;
    	}
    	
    	try {
    		write();
    		afterWrite();
    	} catch (Exception e) {
    		// Errors during querying or writing are reported through messages and the return
    		// value, not thrown.
    		messages.append(translator.getLocalName("Export file failed: ")).append(e.getMessage());
    		success = false;
    	}
    	
    	return success;
    }
    
    //readFile method will import to staging tables
    public boolean readFile(Import imp) {
    	boolean success = false;
    	importExportId = imp.getImportId();
    	
    	// Options 2, 3 and 4 select XML, flat and Excel input; any other value returns false
    	// without a message.
    	switch (imp.getPreProcessingOption() ) {
    	case 2: 
    		success = read(imp.getXmlPath(), "xml");
    		break;
    	case 3: 
    		success = read(imp.getFlatPath(), "txt");
    		break;
    	case 4: 
    		// WorkbookFactory detects the workbook format, so this path accepts both .xls and
    		// .xlsx content.
    		success = read(imp.getExcelPath(), "xls");
    		break;
    	}
    	
    	return success;
    }
    
    /**
     * ext both fills in a missing extension and selects the writer. Excel output is therefore
     * chosen by ext even when the path ends in .xlsx, and ImportExportExcel then picks XSSF from
     * that path.
     */
    private boolean beforeWrite(String filePath, String ext) {
    	boolean success = false;
    	
    	if (filePath == null || filePath.trim().length() == 0) {
    		messages.append(translator.getLocalName("Output ")).append(ext).append(" ").append( translator.getLocalName("file is not specified\n"));
    		return success;
    	}

    	String extension = getExtension( filePath);
    	// Only paths without a usable extension are extended: "out" becomes "out.xml", while
    	// "out.csv" is kept as given.
    	if ( extension == null) {
    		filePath += ("." + ext);    		
    	}
    	
    	File file = new File(filePath);
    	
    	try {
    		// Evaluated as (exists and writable) or newly created. createNewFile is tried only
    		// when the first test fails, and it returns false for an existing read-only file.
    		if (file.exists() && file.canWrite() || file.createNewFile()) {
    			if (ext.equals("xml")) {    				
    				prepareXML(file);
    			}
    			
    			if (ext.equals("xls")) {    				
    				prepareXLS(file);
    			}
    			
    			if (ext.equals("txt")) {    				
    				prepareFlat(file);
    			}
    			
    			success = true;
    		}    		
    	} catch (Exception e) {    		
    	}
    	
    	// A failed check and an exception while preparing, such as a missing directory, both end
    	// here with the same message.
    	if (!success) {
    		messages.append(translator.getLocalName("File ")).append(filePath).append( translator.getLocalName(" is not found or cannot be written\n"));
    	}
    	
    	return success;
    	
    }

    private void prepareXML(File file) throws Exception {
    	XStream xstream = new XStream();
		configure(xstream);
		
		// Objects written to this stream are wrapped in a root element named ImportExport.
		outXml = xstream.createObjectOutputStream( new FileWriter( file), "ImportExport");
    }
    
    private void prepareXLS(File file) throws Exception {
    	ieAsExcel = new ImportExportExcel(file, translator);
    }
    
    private void prepareFlat(File file) throws Exception {
    	// Raw byte stream; the record classes supply the whole text of each entry through
    	// toString.
    	outFlat = new FileOutputStream(file);
    }

    private void write() throws Exception {     
        DBStatement stmt;
        DBResults results;
        DBRow row;
        
    	// The header goes first to every output, and on import insertData skips it.
    	addRecord( new IEHeader(importExportId, runId));
        
        // Types 0 to 8 match the sheet order in ImportExportExcel and the record classes mapped
        // below.
        for (int recordType = 0; recordType < 9; recordType++) {
        	processRecord.setMessage("Querying records for data type " + recordType);
        	
            // One query per type, filtered by id, run and type.
            stmt = connection.createStatement(0, "IMPORT_EXPORT_STAGING_GET");
 
            stmt.addParameter(importExportId);
            stmt.addParameter(runId);
            stmt.addParameter(recordType);
        
            results = stmt.execute();
            // A null result, or one without result sets, leaves that type empty in every output.
            if (results != null && results.getNoResultSets() > 0) {
                // Only going to be one results set
            	int i = 0;
                while (results.getResultSet(0).hasMoreRows()) {
                    row = results.getResultSet(0).getNextRow();
                    ImportExport record = null;

                    switch (recordType) {
                    
                    case 0:
                    	IEElementItem elementItem = new IEElementItem();
                    	
                    	// Fields 18 and 19 carry element and element item for types 0 to 4 and 6;
                    	// the other field indices are specific to each type.
                    	elementItem.setElement(row.getField(18).getSData());
                    	elementItem.setElementItem(row.getField(19).getSData());
                    	elementItem.setElementItemDescription(row.getField(20).getSData());
                    	elementItem.setNatAccountType(row.getField(21).getSData());
                    	elementItem.setDisplayOrder(row.getField(22).getIData());
                    	
                    	String s = row.getField(23).getSData();
                    	// Only an exact "Y" in field 23 marks the item disabled; null or any other
                    	// value means enabled.
                    	elementItem.setDisabled(s != null && s.equals("Y"));
                    	
                    	record = elementItem;
                    	break;
                    
                    case 1:
                    	IEElementItemRelationship eiRelationship = new IEElementItemRelationship();                		
                		
                		eiRelationship.setElement(row.getField(18).getSData());
                		eiRelationship.setElementItem(row.getField(19).getSData());
                		eiRelationship.setRelatedElement(row.getField(24).getSData());
            	    	eiRelationship.setRelatedElementItem(row.getField(25).getSData());

                		record = eiRelationship;
                    	break;
                        
                    case 2:
                    	IEElementItemTreeRelationship eiTreeRelationship = new IEElementItemTreeRelationship();

                    	eiTreeRelationship.setElement(row.getField(18).getSData());
                    	eiTreeRelationship.setElementItem(row.getField(19).getSData());
                		eiTreeRelationship.setTree(row.getField(26).getSData());
                		eiTreeRelationship.setNodeUniqueId(row.getField(27).getIData());
                    	
                		record = eiTreeRelationship;
                		break;           		
                		
                    case 3:
                    	IEElementItemRoleSecurity roleSecurity = new IEElementItemRoleSecurity();
                    	roleSecurity.setElement(row.getField(18).getSData());
                    	roleSecurity.setElementItem(row.getField(19).getSData());
                    	roleSecurity.setRoleId(row.getField(28).getSData());
                    	
                    	roleSecurity.setSecLevelDef(row.getField(29).getIData());
                    	roleSecurity.setSecLevelData(row.getField(30).getIData());
                    	roleSecurity.setSecLevelNote(row.getField(31).getIData());
                    	roleSecurity.setSecLevelOther1(row.getField(32).getIData());
                    	roleSecurity.setSecLevelOther2(row.getField(33).getIData());

                    	record = roleSecurity;                 		
                		break;  
                		
                    case 4:
                    	IEElementItemUserSecurity userSecurity = new IEElementItemUserSecurity();
                    	userSecurity.setElement(row.getField(18).getSData());
                    	userSecurity.setElementItem(row.getField(19).getSData());
                    	userSecurity.setUserId(row.getField(28).getSData());
                    	
                    	userSecurity.setSecLevelDef(row.getField(29).getIData());
                    	userSecurity.setSecLevelData(row.getField(30).getIData());
                    	userSecurity.setSecLevelNote(row.getField(31).getIData());
                    	userSecurity.setSecLevelOther1(row.getField(32).getIData());
                    	userSecurity.setSecLevelOther2(row.getField(33).getIData());
                   		
                		record = userSecurity;
                		break;                		
                		
                    case 5:
                    	IEValidCombination vc = new IEValidCombination();
                    	vc.setClassId(row.getField(4).getSData());
                    	vc.setKeyId(row.getField(6).getSData());
                    	
                		record = vc;
                		break;
                		
                    case 6:
                    	IECellKeyElement cellKeyElement = new IECellKeyElement();
                    	
                    	cellKeyElement.setVersionId(row.getField(3).getSData());
                    	cellKeyElement.setClassId(row.getField(4).getSData());
                    	cellKeyElement.setYear(row.getField(5).getSData());
                    	cellKeyElement.setKeyId(row.getField(6).getSData());
                    	cellKeyElement.setElement(row.getField(18).getSData());
                    	cellKeyElement.setElementItem(row.getField(19).getSData());
                    	
                		record = cellKeyElement;                		
                		break;
                		
                    case 7:
                    	IECellKey cellKey = new IECellKey();
                    	cellKey.setVersionId(row.getField(3).getSData());
                    	cellKey.setClassId(row.getField(4).getSData());
                    	cellKey.setYear(row.getField(5).getSData());
                    	cellKey.setKeyId(row.getField(6).getSData());
                    	cellKey.setLevelNo(row.getField(7).getIData());
                    	cellKey.setItemNo(row.getField(8).getIData());
                    	cellKey.setDisplaySeq(row.getField(15).getIData());
                    	cellKey.setDescription(row.getField(16).getSData());
                    	cellKey.setNote(row.getField(17).getSData());
                		
                		record = cellKey;
                		break;
                		
                    case 8:
                    	IECell cell = new IECell();
                    	cell.setVersionId(row.getField(3).getSData());
                    	cell.setClassId(row.getField(4).getSData());
                    	cell.setYear(row.getField(5).getSData());
                    	cell.setKeyId(row.getField(6).getSData());
                    	cell.setLevelNo(row.getField(7).getIData());
                    	cell.setItemNo(row.getField(8).getIData());
                    	cell.setColumnNo(row.getField(9).getIData());
                    	cell.setAmount(row.getField(10).getFData());
                    	// Null is checked first so a missing date stays null instead of going
                    	// through getDData.
                    	Date date = row.getField(11).isNull() ? null : row.getField(11).getDData();
                    	cell.setDate(date);
                    	cell.setText(row.getField(12).getSData());
                    	cell.setNote(row.getField(14).getSData());
                		
                		record = cell;
                		break;
                    }
                    
                	addRecord(record);
    		        // i counts records within the current type only.
    		        processRecord.setMessage("Writing records to file. Record number " + i++);
                 } 
            	// Progress stays at 60 for types 0 to 4, then rises by 10 per type: 70 after type
            	// 5, up to 100 after type 8.
            	processRecord.setPercentComplete((recordType > 4) ? ((recordType-4) * 10) + 60 : 60 );
            }
        }         
    }
    
    /**
     * Flat output is each record's toString encoded with the platform default charset, so line and
     * field separators come from the record classes.
     */
    private void addRecord(ImportExport record) throws Exception {
		if (outXml != null) outXml.writeObject(record);
		if (outFlat != null) outFlat.write(record.toString().getBytes());
		if (ieAsExcel != null) ieAsExcel.addRecord(record);
	}
    
    /**
     * Clearing the fields keeps a later writeFile on this instance from writing to closed streams
     * or to formats it did not request.
     */
    private void afterWrite() throws Exception {
    	if (outXml != null) outXml.close();
    	if (outFlat != null) outFlat.close();
    	if (ieAsExcel != null) ieAsExcel.save(); 
    	
    	outXml = null;
    	outFlat = null;
    	ieAsExcel = null;
    }
    
    /**
     * Returns the lower-cased text after the last dot, or null when there is no dot or the dot is
     * the first or last character: "A.TXT" gives "txt", while ".profile" and "name." give null.
     */
    public static String getExtension(String fileName) {
    	int i;
    	
		if ( fileName != null ) {
			i = fileName.lastIndexOf('.');

			if ( i > 0 &&  i < fileName.length() - 1 ) {
				return fileName.substring(i+1).toLowerCase();
			}
		}

		return null;
    }
    
    /**
     * Used for both writing and reading, so element names and attribute layout on import match
     * what export wrote.
     */
    private void configure(XStream xstream) {
    	xstream.setMode(XStream.XPATH_ABSOLUTE_REFERENCES);
    	xstream.useAttributeFor(int.class);
    	xstream.useAttributeFor(boolean.class);    	
    	xstream.alias("IEHeader", IEHeader.class);
        xstream.alias("IECell", IECell.class);
        xstream.alias("IECellKey", IECellKey.class);
        xstream.alias("IECellKeyElement", IECellKeyElement.class);
        xstream.alias("IEElementItem", IEElementItem.class);
        xstream.alias("IEElementItemRelationship", IEElementItemRelationship.class);
        xstream.alias("IEElementItemTreeRelationship", IEElementItemTreeRelationship.class);
        xstream.alias("IEElementItemRoleSecurity", IEElementItemRoleSecurity.class);
        xstream.alias("IEElementItemUserSecurity", IEElementItemUserSecurity.class);
        xstream.alias("IEValidCombination", IEValidCombination.class);
        
    }
    
    /**
     * Any exception while reading, including a failed insert, is logged and reported as a badly
     * formatted file, and false is returned.
     */
    private boolean read(String filePath, String ext) {
    	boolean success = false;
    	
    	if (filePath == null || filePath.trim().length() == 0) {
    		messages.append(translator.getLocalName("Import ")).append(ext).append(" ").append( translator.getLocalName("file is not specified\n"));
    		return success;
    	}
    	
    	try {
    		File file = new File(filePath);
    		// A missing or unreadable file is reported here without an exception, and false is
    		// returned.
    		if (file.exists() && file.canRead())  {
    			if (ext.equals("xml")) {
    				success = readXMLFile(file);
    			}
    			
    			if (ext.equals("xls")) {
    				success = readXlsFile(file);
    			}
    			
    			if (ext.equals("txt")) {
    				success = readFlatFile(file);
    			}    			
    			    			
    		} else {
    			messages.append(translator.getLocalName("File ")).append(file.getName()).append(translator.getLocalName(" is not found or cannot be read\n"));
    		}
		} catch (Exception e) {
			application.log(e);
			messages.append(ext).append(" ").append(translator.getLocalName("import file")).append(" ").append(filePath).append(translator.getLocalName(" is not properly formatted"));
		}
    	
    	return success;
    	
    }
    
    /**
     * Reads objects until the stream ends; EOFException is the normal end signal and the only way
     * this returns true.
     */
    private boolean readXMLFile(File file) throws Exception {
    	FileReader fileReader = new FileReader(file);   

    	XStream xstream = new XStream();
    	configure(xstream);
    	restrictTypes(xstream);
    	
    	ObjectInputStream in = xstream.createObjectInputStream(fileReader);
        try {
            while (true) {
               Object obj = in.readObject();
               if (obj instanceof ImportExport) {
            	   insertData( (ImportExport) obj);
               }
            }
        } catch (EOFException e) {
        	in.close();
        	return true;
        }
    }
    
    /**
     * Denies every type first, then allows null, primitives, String, Date and its subclasses, and
     * classes in the ImportExport record package. An XML element naming any other class makes
     * reading fail.
     */
    private void restrictTypes(XStream xstream) {
    	xstream.addPermission(NoTypePermission.NONE);
    	xstream.addPermission(NullPermission.NULL);
    	xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    	xstream.allowTypes(new Class[] { String.class });
    	xstream.allowTypeHierarchy(Date.class);
    	xstream.allowTypesByWildcard(new String[] { ImportExport.class.getPackage().getName() + ".*" });
    }
    
    private boolean readXlsFile(File file) throws Exception {
    	// Passing this lets ImportExportExcel.read call insertData(Object[]) for each row.
    	ImportExportExcel importExcel = new ImportExportExcel(file, translator, this);
    	importExcel.read();
    	return true;
    }
    
    private boolean readFlatFile(File file) throws Exception {
    	BufferedReader input = new BufferedReader(new FileReader(file));
    	String line = null;

    	while (( line = input.readLine ()) != null) {
    		// Blank lines are skipped rather than rejected.
    		if (line.trim().length() == 0) continue;
    		
    		// The -1 limit keeps trailing empty fields, so a line with 31 tabs yields 32 fields
    		// even when the last ones are empty.
    		String[] columns = line.split("\t", -1);
    		// A line with any other field count aborts the whole file through the exception
    		// handler in read.
    		if (columns == null || columns.length != 32) {
    			throw new DataFormatException(translator.getLocalName("Each line must have 32 fields"));
    		}
    		
    		// A non-numeric type field gives 0 through getNumber.
    		int recordType = (int) getNumber( columns[0] );
    		// For types 7 and 8, columns 10, 12, 14 and 15 go through ImportExport.uncheckString
    		// before insertion; other types are inserted as split.
    		if (recordType == 7 || recordType == 8) {
    			columns[10] = ImportExport.uncheckString( getString(columns[10], true));
    			columns[12] = ImportExport.uncheckString( getString(columns[12], true));
    			columns[14] = ImportExport.uncheckString( getString(columns[14], false));
    			columns[15] = ImportExport.uncheckString( getString(columns[15], true));
    		}

    		insertData( columns );
    	}
    	input.close();
    	return true;
    }
        
    /**
     * The header carries no staging data and is skipped. Every other record is flattened with
     * toArray into the same 32-column layout that flat and Excel input use.
     */
    private void insertData( ImportExport importExport) throws Exception {
    	if (importExport == null || importExport instanceof IEHeader) return;

   		Object[] columns = importExport.toArray();
   		insertData(columns);
    }
    
    /**
     * Public so ImportExportExcel can call it, and needs at least 32 entries. Parameters go in
     * fixed order: id, run, then columns 0 to 31. Numbers default to 0 and most strings to empty
     * text; besides columns 9 and 11, only columns 12 and 15 may be passed as null.
     */
    public void insertData( Object[] columns) throws Exception {

   		DBStatement stmt = connection.createStatement(0, "IMPORT_EXPORT_STAGING_INSERT");
   		stmt.addParameter(importExportId);
   		stmt.addParameter(runId);	
   		stmt.addParameter( getNumber(columns[0]) );	 
   		stmt.addParameter( getString(columns[1], false));
   		stmt.addParameter( getString(columns[2], false));
   		stmt.addParameter( getString(columns[3], false));
   		stmt.addParameter( getString(columns[4], false));
        stmt.addParameter( getNumber(columns[5]) );
   		stmt.addParameter( getNumber(columns[6]) );
   		stmt.addParameter( getNumber(columns[7]) );
   		stmt.addParameter( getNumber(columns[8]) );
   		stmt.addParameter( getDate(columns[9]) );
   		stmt.addParameter( getString(columns[10], false));
   		
   		// column 11 is always inserted as null
   		stmt.addParameter((byte[]) null); 	
   		
   		stmt.addParameter( getString(columns[12], true));
        stmt.addParameter( getNumber(columns[13]) );
   		stmt.addParameter( getString(columns[14], false));
   		stmt.addParameter( getString(columns[15], true));
   		stmt.addParameter( getString(columns[16], false));
   		stmt.addParameter( getString(columns[17], false));
   		stmt.addParameter( getString(columns[18], false));
   		stmt.addParameter( getString(columns[19], false));
        stmt.addParameter( getNumber(columns[20]) );
        String b = getString(columns[21], false);
   		// Column 21 is stored as "Y" only for "true" in any letter case; anything else, including
   		// empty text, becomes "N".
   		stmt.addParameter( b.equalsIgnoreCase("true")? "Y": "N" );
   		stmt.addParameter( getString(columns[22], false));
   		stmt.addParameter( getString(columns[23], false));
   		stmt.addParameter( getString(columns[24], false));
        stmt.addParameter( getNumber(columns[25]) );

   		stmt.addParameter( getString(columns[26], false));
   		stmt.addParameter( getNumber(columns[27]) );
        stmt.addParameter( getNumber(columns[28]) );
   		stmt.addParameter( getNumber(columns[29]) );
   		stmt.addParameter( getNumber(columns[30]) );
   		stmt.addParameter( getNumber(columns[31]) );

   		stmt.execute();
   		
    }
    
    /**
     * Parses the value's text: 12.5 and "12.5" both give 12.5, while null or "x" give 0, so a
     * missing number cannot be told apart from zero.
     */
    private double getNumber(Object obj) {
    	double value = 0;
    	
		if (obj == null) return value;
		
		try { 
			value = Double.parseDouble(obj.toString());
		}
        catch(NumberFormatException nfe) { 
        }
		
		return value;
    }
    
    /**
     * allowNull chooses between null and empty text for a missing value; non-null values use
     * toString.
     */
    private String getString(Object obj, boolean allowNull) {
		if (obj == null) {
			if (allowNull) {
				return null;
			} else {
				return "";
			}
		}
		
		return obj.toString();
    }
    
    /**
     * Dates pass through unchanged. Strings are parsed with the US medium date-time format and
     * give null when empty or unparseable. Any other type, such as a Double from a numeric Excel
     * cell, gives null.
     */
    private Date getDate(Object obj) {
		if (obj == null) return null;
		
		if (obj instanceof java.util.Date) {
			return (java.util.Date) obj;
		} else if (obj instanceof String) {
			String dateString = (String) obj;
			if (dateString.length() == 0) return null;
			
			SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
			java.util.Date date = null;
			
			try {
				date = dateFormat.parse(dateString);
			} catch (ParseException ex) {				
			}

			return date;
		} else {
			return null;
		}
    }
    
}
