/*
 * Builds a budget feed for one version and year, plus a spreadsheet reconciliation report.
 * processExport reads the current version's rows and the previous version's rows from database
 * views through getRecords. mergeRecords turns the two sets into change records, and
 * addHeaderRecord puts a totals header in front of them. report writes the spreadsheet next to the
 * feed, and writeFile serializes the feed records to XML with XStream. The GurFeed objects are
 * shared and changed in place at each step, so the steps must run in the order processExport calls
 * them.
 */
package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.io.xml.XmlFriendlyReplacer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.text.DateFormatter;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Holds only static methods and no fields, so each call works on its own lists and files.
 */
public class ExportProcessor
{

    /**
     * Drives the whole export and updates the process record as it goes; any database or file
     * failure propagates as an exception. Between the merge and the XML write, it sets the budget
     * period and transaction date of each detail record and flips the sign on credit natural
     * accounts.
     */
    public static void processExport(Application app, DBConnection dbc, User user, Export export, int runId,
            StringBuffer exceptionBuffer, Locale theLocale, ProcessRecord pr, boolean originalBudget) throws Exception
    {
        // Initialize monitor
        pr.setLastStepEndDate(new Date());
        pr.setMessage("Retrieving budget data...");

        String version = export.getVersionClassYear().getVersion().getVersionId();
        Year year = export.getVersionClassYear().getYear();
        String path = export.getAddInFilePath();
               
        File file = new File(path);
        // The output name is the first three characters of the version id, the year and the
        // configured file name, so the version id needs at least three characters. For example,
        // version "REVMAY" with file "feed.xml" gives "REV <year> feed.xml".
        String filename = version.substring(0,3) + " "+ year + " "+file.getName();
        // An original budget leaves out the version prefix, giving "<year> feed.xml".
        if (originalBudget)
            filename = year + " "+file.getName();
        // getParent is null when the configured path has no directory part; the output path is
        // then just the bare file name.
        path = file.getParent();
        if (path == null)
            path = filename;
        else path += (File.separator + filename);
        
        // Stays as a single space when the relation view has no row for this version; the
        // previous-version query then runs with that value.
        String previousVersion = " ";
        String prevquery = "select ver_previous" +
        		" from leth_sp_version_rel_vw where ver_current = ?";
        
        DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 1, true, 1, 1, prevquery,"");
        
        DBStatement stmt = dbc.createStatement(eo);
        stmt.addParameter(export.getVersionClassYear().getVersion().getVersionId());
        
        DBResults results = stmt.execute();
    
        // Reads every row, so when the view returns several rows the last one read wins.
        while (results != null && results.getNoResultSets() >= 0 &&
               results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            previousVersion = row.getField(0).getSData();            
        }
                
        Date date = new Date();
        // Shared by every detail record and by the header, for example "FMW Budget Feed REVMAY
        // <year>".
        String transDesc = "FMW Budget Feed " + export.getVersionClassYear().getVersion().getVersionId() +
        			       " " + export.getVersionClassYear().getYear().getYear();
        
        // Retrieve all records from budget (cumulative and adjusting entries)
        List<GurFeed> baseRecords = getRecords(dbc, date, transDesc, export.getVersionClassYear().getVersion().getVersionId(), 
        									   export.getVersionClassYear().getYear().getYear(), pr, originalBudget,true); 
        
        // Retrieve the records of the previous version
        List<GurFeed> previousRecords = getRecords(dbc, date, transDesc, previousVersion, 
        		export.getVersionClassYear().getYear().getYear(), pr, originalBudget,false);  
        
        // Merge records between baselines and generate corrections
        List<ExportReport> report = new ArrayList<ExportReport>();
        // Produces only the changed, removed and new records, each carrying the change amount
        // rather than the full budget amount.
        List<GurFeed> records = mergeRecords(baseRecords, previousRecords, report);
        
        // Create header record and add to records
        addHeaderRecord(records, date, transDesc);
        
        // Write report
        report(path, report, originalBudget, export.getVersionClassYear().getVersion().getVersionId(), export.getVersionClassYear().getYear().getYear());
        
        // Load natural accounts to reverse the sign of credit accounts
        Element e = new Element("Account");
        e.setNaturalAccount(true);
        
        // Sorted with NaturalSort because the binarySearch inside the record loop must use that
        // same comparator on a list sorted by it.
        List<ElementItem> elementItems = app.getCoreDataSource().getElementItems(app, dbc, e, user, false, true, -1).getAllElementItems();
        ElementItem.NaturalSort natSort = new ElementItem.NaturalSort(); 
        Collections.sort(elementItems, natSort);
        
		// 1 - April
		String period = "01";
		String transDate = "01-APR-" + year.getOffsetYear(-1).toString();
		// Each check is separate, so when several month codes appear the last matching check wins.
		// For example, "REVAPR" gives period "02" with "01-MAY-" and the prior year. DEC rolls
		// into January of the fiscal year itself.
		if (version.contains("APR"))
		{
			period = "02";
			transDate = "01-MAY-" + year.getOffsetYear(-1).toString();
		}
		if (version.contains("MAY"))
		{
			period = "03";
			transDate = "01-JUN-" + year.getOffsetYear(-1).toString();
		}
		if (version.contains("JUN"))
		{
			period = "04";
			transDate = "01-JUL-" + year.getOffsetYear(-1).toString();
		}	
		if (version.contains("JUL"))
		{
			period = "05";
			transDate = "01-AUG-" + year.getOffsetYear(-1).toString();
		}	
		if (version.contains("AUG"))
		{
			period = "06";
			transDate = "01-SEP-" + year.getOffsetYear(-1).toString();
		}	
		if (version.contains("SEP"))
		{
			period = "07";
			transDate = "01-OCT-" + year.getOffsetYear(-1).toString();
		}	
		if (version.contains("OCT"))
		{
			period = "08";
			transDate = "01-NOV-" + year.getOffsetYear(-1).toString();
		}
		if (version.contains("NOV"))
		{
			period = "09";
			transDate = "01-DEC-" + year.getOffsetYear(-1).toString();
		}
		if (version.contains("DEC"))
		{
			period = "10";
			transDate = "01-JAN-" + year.toString();
		}
		if (version.contains("JAN"))
		{
			period = "11";
			transDate = "01-FEB-" + year.toString();
		}
		// FEB and MAR both map to period 12 dated March 1 of the fiscal year.
		if (version.contains("FEB")  || version.contains("MAR"))
		{
			period = "12";
			transDate = "01-MAR-" + year.toString();
		}	
        
		for (GurFeed feed : records)
		{
			// Replaces the run-date transaction date set in getRecords; the header gets it too.
			feed.setTransDate(transDate);
			// The header (record type "1") keeps its blank budget period and is never
			// sign-flipped.
			if (feed.getRecType().equals("1"))
				continue;
			feed.setBudgetPeriod(period);
			// Trimmed because getRecords padded the account code; the lookup key must match the
			// element item codes.
			ElementItem elt = new ElementItem(new Element("Account"),feed.getAcctCode().trim());
			int i = Collections.binarySearch(elementItems,elt,natSort);
			// Credit natural accounts have their sign reversed. The old sign is held in a local
			// variable, so the second test cannot undo the first: "+" becomes "-", and "-" becomes
			// "+".
			if (i >= 0 && elementItems.get(i).isNaturalAccountCredit())
			{
				String sign = feed.getDrCrInd();
				if (sign.equals("+"))
					feed.setDrCrInd("-");
				if (sign.equals("-"))
					feed.setDrCrInd("+");
			}
		}
		
        ProcessMonitorUtilities.updateProcessRecord(app, pr, pr.getMessage(), true);
        
        // Store everything
        pr.setLastStepEndDate(new Date());
        pr.setPercentComplete(90);
        pr.setMessage("Writing xml output files...");      
        // Computed the same way as in getRecords, so the XML doc code matches the one on the
        // records: "FB" followed by the two-digit year, month and day of the run.
        String docCode = "FB" + (new DateFormatter(new SimpleDateFormat("yyMMdd"))).valueToString(date);
        writeFile(path, records, docCode);
        
        ProcessMonitorUtilities.updateProcessRecord(app, pr, pr.getMessage(), true);
    }
        
    /**
     * Turns each budget-view row for one version and year into a detail record with type "2". Rows
     * whose rounded amount is zero are dropped.
     */
    private static List<GurFeed> getRecords(DBConnection dbc, Date date, String transDesc, 
    								 String version, String year, ProcessRecord pr, boolean originalBudget, boolean isBase) throws Exception
	{
    	List<GurFeed> records = new ArrayList<GurFeed>();
    	
    	// Starts at 2 to leave 1 for the header; mergeRecords and writeFile renumber the records
    	// afterward anyway.
    	int seqNum = 2;
    	// In SimpleDateFormat, "hh" is the 12-hour clock hour, so the timestamp has no AM/PM
    	// marker.
    	String timeStamp = (new DateFormatter(new SimpleDateFormat("yyyyMMddhhmmss"))).valueToString(date);
        String docCode = "FB" + (new DateFormatter(new SimpleDateFormat("yyMMdd"))).valueToString(date);
        // The month abbreviation comes from the default locale; uppercasing matches the "01-APR-"
        // style used in processExport.
        String transDate = (new DateFormatter(new SimpleDateFormat("dd-MMM-yyyy"))).valueToString(date).toUpperCase();
    	    	
        // Get budget records
        String query = 
        	"select * from leth_sp_budget_vw where version = ? and year = ? order by 1,2,3,4,5,6,7";
        
        DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 2, true, 1, 1000, query,"");
        
        DBStatement stmt = dbc.createStatement(eo);
        stmt.addParameter(version);
        stmt.addParameter(year);
        
        DBResults results = stmt.execute();
        pr.setPercentComplete(50);
    
        while (results != null && results.getNoResultSets() >= 0 &&
               results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();
            
            // Column 7 is the amount and column 10 is the adjustment, both rounded to cents. For
            // the base version the adjustment is folded in: 100.00 with an adjustment of -100.00
            // gives 0 and the row is skipped. For the previous version, that same row is kept at
            // 100.00.
            double amt = CommonUtilities.round(row.getField(7).getFData(),2);
            double adj = CommonUtilities.round(row.getField(10).getFData(),2);
            if (isBase)
            	amt += adj;
            if (amt == 0.0)
            	continue;
            
	        GurFeed record = new GurFeed();
	        records.add(record);
		       	
			record.setSystemId("FMWBUDG");
			record.setSystemTimeStamp(timeStamp);
			record.setDocCode(docCode);
			record.setRecType("2");
			record.setSeqNum(Integer.toString(seqNum));
			// BD01 marks an original budget and BD02 any other run.
			record.setRuclCode(originalBudget ? "BD01" : "BD02");
			record.setTransDate(transDate);
			// The amount is stored unsigned, and the sign goes into the debit/credit indicator.
			// The "##0.00" pattern has no grouping, so -1234.5 becomes "1234.50" with "-".
			String transAmt = (new DecimalFormat("##0.00")).format(Math.abs(amt));
			record.setTransAmt(transAmt);
			record.setDrCrInd(amt < 0.0 ? "-" : "+");
			record.setTransDesc(transDesc);
			record.setCoasCode("9");
			// Fund, organization, program and account come from columns 2 to 5, passed through
			// rpad with a space and a width of 6 for fund and 5 for the others.
			record.setFundCode(CommonUtilities.rpad(row.getField(2).getSData()," ",6));
			record.setOrgnCode(CommonUtilities.rpad(row.getField(3).getSData()," ",5));
			record.setProgCode(CommonUtilities.rpad(row.getField(4).getSData()," ",5));
			record.setAcctCode(CommonUtilities.rpad(row.getField(5).getSData()," ",5));
			// Overwritten in processExport for every detail record.
			record.setBudgetPeriod(row.getField(6).getSData());
			record.setExpense(CommonUtilities.round(row.getField(8).getFData(),2));
			record.setFunding(CommonUtilities.round(row.getField(9).getFData(),2));
			// Kept only for the report's opening-balance adjustment column.
			record.setObalAdj(adj);
      
            seqNum++;
        }
        
        return records;
	}

	/**
	 * Inserts a type "1" header at the front of the list. It must run after mergeRecords, which
	 * re-sorts and renumbers the list.
	 */
	private static GurFeed addHeaderRecord(List<GurFeed> records, Date date, String transDesc) throws Exception
	{
		String timeStamp = (new DateFormatter(new SimpleDateFormat("yyyyMMddhhmmss"))).valueToString(date);
        String docCode = "FB" + (new DateFormatter(new SimpleDateFormat("yyMMdd"))).valueToString(date);
        String transDate = (new DateFormatter(new SimpleDateFormat("dd-MMM-yyyy"))).valueToString(date).toUpperCase();
		
        double headerValue = 0.0;
		
        // Sums the unsigned amount strings, so the header total is the sum of magnitudes. For
        // example, "+100.00" and "-40.00" give 140.00.
        for (GurFeed record : records)
			headerValue += Double.parseDouble(record.getTransAmt());
        
        GurFeed header = new GurFeed();
        header.setSystemId("FMWBUDG");
		header.setSystemTimeStamp(timeStamp);
		header.setDocCode(docCode);
		header.setRecType("1");
		header.setSeqNum("1");
		// Four spaces, with blank coding fields, so the header has no rule code or accounting key.
		header.setRuclCode("    ");
		header.setTransDate(transDate);
		String transAmt = (new DecimalFormat("##0.00")).format(headerValue);
		header.setTransAmt(transAmt);
		header.setDrCrInd(" ");
		header.setTransDesc(transDesc);
		header.setCoasCode(" ");
		header.setFundCode(CommonUtilities.rpad(" "," ",6));
		header.setOrgnCode(CommonUtilities.rpad(" "," ",5));
		header.setProgCode(CommonUtilities.rpad(" "," ",5));
		header.setAcctCode(CommonUtilities.rpad(" "," ",5));
		header.setBudgetPeriod(" ");
		
		// Index 0 makes the header the first XML element, so writeFile numbers it 1.
		records.add(0,header);
		
		return header;
	}

	/**
	 * Compares the two versions record by record, matched on the key defined by
	 * GurFeed.FOAPAComparator. It fills the report with one line per key and returns the records
	 * the feed must post.
	 */
	private static List<GurFeed> mergeRecords(List<GurFeed> base, List<GurFeed> prev, List<ExportReport> report)
	{
		// sort lists		
		GurFeed.FOAPAComparator comp = new GurFeed.FOAPAComparator();
		// Both lists must be sorted with the same comparator for the binarySearch calls below to
		// be valid. binarySearch returns whichever equal element it lands on, so each key is
		// expected once per list.
		Collections.sort(base,comp);
		Collections.sort(prev,comp);
		
		List<GurFeed> merged = new ArrayList<GurFeed>();
		List<GurFeed> zeros = new ArrayList<GurFeed>();
		
		for (GurFeed prevRecord : prev)
		{
			int i = Collections.binarySearch(base,prevRecord,comp);
			// The key exists only in the previous version. The record is reported with a current
			// value of zero, and its sign is reversed so that posting it cancels the old amount.
			if (i < 0)
			{
				double amt = Double.parseDouble(prevRecord.getTransAmt());
				amt = (prevRecord.getDrCrInd().equals("-") ? -amt : amt);
				double eamt = prevRecord.getExpense();
				double famt = prevRecord.getFunding();
				
				report.add(new ExportReport(prevRecord, 0.0, amt, 0.0, eamt, 0.0, famt, 0.0, 0.0));
				prevRecord.setDrCrInd(!prevRecord.getDrCrInd().equals("+") ? "+" : "-");
				merged.add(prevRecord);
			}
			else
			{
				GurFeed currentRecord = base.get(i);
				double currentAmount = Double.parseDouble(currentRecord.getTransAmt());
				double currentAmountExp = currentRecord.getExpense();
				double currentAmountFund = currentRecord.getFunding();
				double currentAdjustment = currentRecord.getObalAdj();
				if (currentRecord.getDrCrInd().equals("-"))
					currentAmount = -currentAmount;
				double previousAmount = Double.parseDouble(prevRecord.getTransAmt());
				double previousAmountExp = prevRecord.getExpense();
				double previousAmountFund = prevRecord.getFunding();
				if (prevRecord.getDrCrInd().equals("-"))
					previousAmount = -previousAmount;
				// The signed change from the previous to the current version. For example, current
				// "+500.00" and previous "-200.00" give 700, written as "700.00" with "+".
				double amount = currentAmount - previousAmount;
				
				report.add(new ExportReport(prevRecord, 0.0, previousAmount, currentAmount, previousAmountExp, 
								currentAmountExp, previousAmountFund, currentAmountFund, currentAdjustment));
				
				if (amount != 0.0)
				{
					String transAmt = (new DecimalFormat("##0.00")).format(Math.abs(amount));
					// Overwrites the base record's amount in place, so it now holds the change
					// rather than the full budget.
					currentRecord.setTransAmt(transAmt);
					currentRecord.setDrCrInd(amount < 0.0 ? "-" : "+");
					merged.add(currentRecord);
				}
				else
				{
					// Unchanged keys go to the report but not to the feed. They are tracked here
					// so the second pass does not treat them as new.
					zeros.add(currentRecord);
				}
			}
		}
				
		// Sorted so the binarySearch calls in the next loop can find base keys already handled.
		Collections.sort(zeros,comp);
		Collections.sort(merged,comp);
		
		List<GurFeed> added = new ArrayList<GurFeed>();	
		
		for (GurFeed currentRecord : base)
		{
			int i = Collections.binarySearch(merged,currentRecord,comp);
			int j = Collections.binarySearch(zeros,currentRecord,comp);
			// A base key found in neither list had no previous record. It is posted at its full
			// amount and reported with previous values of zero.
			if (i < 0 && j < 0)
			{
				added.add(currentRecord);	
				double amt = Double.parseDouble(currentRecord.getTransAmt());
				amt = (currentRecord.getDrCrInd().equals("-") ? -amt : amt);
				
				report.add(new ExportReport(currentRecord, 0.0, 0.0, amt, 0.0, currentRecord.getExpense(), 0.0, currentRecord.getFunding(), currentRecord.getObalAdj()));
			}
		}

		merged.addAll(added);
		// Re-sorted so removed, changed and new records come out in key order.
		Collections.sort(merged,comp);
		
		// Renumbered from 2, because the header added next takes 1.
		int r = 2;
		
		for (GurFeed record : merged)
		{
			record.setSeqNum(Integer.toString(r));
			r++;
		}
	
		return merged;
	}

	
	/**
	 * Writes the records as an XML file of GURFEED elements at the given path, replacing any
	 * existing file.
	 */
	private static void writeFile(String path, List<GurFeed> records, String docCode) throws Exception
    {
    	
    	// An empty list produces a file holding the plain text NO DATA instead of XML.
    	if (records.size() == 0)
    	{
    		FileWriter fr = new FileWriter(new File(path));
    		fr.write("NO DATA");
    		return;
    	}
    	
    	XStream xstream = new XStream();
    	// Maps the class and each field to upper-case GURFEED_ element names.
    	xstream.alias("GURFEED", GurFeed.class);
    	xstream.aliasField("GURFEED_SYSTEM_ID",GurFeed.class, "systemId");
    	xstream.aliasField("GURFEED_SYSTEM_TIME_STAMP",GurFeed.class, "systemTimeStamp");
    	xstream.aliasField("GURFEED_DOC_CODE",GurFeed.class, "docCode");
    	xstream.aliasField("GURFEED_REC_TYPE",GurFeed.class, "recType");
    	xstream.aliasField("GURFEED_SEQ_NUM",GurFeed.class, "seqNum");
    	xstream.aliasField("GURFEED_RUCL_CODE",GurFeed.class, "ruclCode");
    	xstream.aliasField("GURFEED_TRANS_DATE",GurFeed.class, "transDate");
    	xstream.aliasField("GURFEED_TRANS_AMT",GurFeed.class, "transAmt");
    	xstream.aliasField("GURFEED_TRANS_DESC",GurFeed.class, "transDesc");
    	xstream.aliasField("GURFEED_DR_CR_IND",GurFeed.class, "drCrInd");
    	xstream.aliasField("GURFEED_COAS_CODE",GurFeed.class, "coasCode");
    	xstream.aliasField("GURFEED_FUND_CODE",GurFeed.class, "fundCode");
    	xstream.aliasField("GURFEED_ORGN_CODE",GurFeed.class, "orgnCode");
    	xstream.aliasField("GURFEED_ACCT_CODE",GurFeed.class, "acctCode");
    	xstream.aliasField("GURFEED_PROG_CODE",GurFeed.class, "progCode");
    	xstream.aliasField("GURFEED_ACTV_CODE",GurFeed.class, "actvCode");
    	xstream.aliasField("GURFEED_ABAL_OVERRIDE",GurFeed.class, "abalOverride");
    	xstream.aliasField("GURFEED_BUDGET_PERIOD",GurFeed.class, "budgetPeriod");
    	// Expense and funding are left out of the XML; they are used only by the report.
    	xstream.omitField(GurFeed.class,"expense");
    	xstream.omitField(GurFeed.class,"funding");
    	
    	// Keeps underscores in element names as written; otherwise XStream escapes "_" as a double
    	// underscore.
    	XmlFriendlyReplacer xmlr = new XmlFriendlyReplacer("_","_");
    	FileWriter fr = new FileWriter(new File(path));
    	// Each writeObject call produces one child element under the GURFEED_FILE root element.
    	ObjectOutputStream out = xstream.createObjectOutputStream(new PrettyPrintWriter(fr,xmlr),"GURFEED_FILE");
    	// The XML declaration and the DOCTYPE that names gurfeed.dtd are written straight to the
    	// underlying writer, not through XStream.
    	fr.append("<?xml version = '1.0' encoding=\"UTF-8\"?>\n<!DOCTYPE GURFEED_FILE SYSTEM \"gurfeed.dtd\">\n");
    	    	
    	int seqNo = 1;
    	for (GurFeed record : records)
    	{
    		// Final numbering starts at 1, so the header is 1 and the detail records follow in
    		// list order.
    		record.setSeqNum(Integer.toString(seqNo));
    		// A blank or null doc code leaves each record's own code in place.
    		if (docCode != null && docCode.trim().length() > 0)
    			record.setDocCode(docCode);
    		out.writeObject(record);
    		seqNo++;
    	}
    	
    	out.flush();
    	// Closing the object stream ends the root element and closes the file writer.
    	out.close();
    }
    
    /**
     * Writes one spreadsheet sheet with a line per report entry and a totals row. It saves the
     * sheet next to the feed with the same name and an .xls extension.
     */
    private static void report(String path, List<ExportReport> report, boolean original, String version, String year) throws Exception
    {
    	HSSFWorkbook wb = new HSSFWorkbook();
    	HSSFSheet sheet = wb.createSheet("Budget Entry");
    	
    	// Column widths are in 1/256ths of a character, so each of the 16 columns is 15 characters
    	// wide.
    	for (short c = 0; c <= 15; c++)
    		sheet.setColumnWidth(c, (short) (256*15));
    	
        HSSFCellStyle ns = wb.createCellStyle();
        ns.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        // Shows two decimals with thousands grouping and puts negative numbers in parentheses.
        String sformat = "#,##0.00;(#,##0.00)";
        ns.setDataFormat(wb.createDataFormat().getFormat(sformat));
        
        HSSFCellStyle bs = wb.createCellStyle();
        HSSFFont font = wb.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        bs.setFont(font);
        
        // The numeric format combined with bold, used for formula and total cells.
        HSSFCellStyle nsbs = wb.createCellStyle();
        nsbs.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        nsbs.setDataFormat(wb.createDataFormat().getFormat(sformat));
        nsbs.setFont(font);
        
        HSSFRow row = sheet.createRow((short) 0);
        HSSFCell cell = row.createCell((short) 0);
        cell.setCellValue(new HSSFRichTextString("Banner Version"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 1);
        cell.setCellValue(new HSSFRichTextString(original ? "Original" : "Revised"));
        cell.setCellStyle(bs);
        
        row = sheet.createRow((short) 1);
        cell = row.createCell((short) 0);
        cell.setCellValue(new HSSFRichTextString("Fiscal Year"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 1);
        cell.setCellValue(new HSSFRichTextString(year));
        cell.setCellStyle(bs);
        
        row = sheet.createRow((short) 2);
        cell = row.createCell((short) 0);
        cell.setCellValue(new HSSFRichTextString("FMW Version"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 1);
        cell.setCellValue(new HSSFRichTextString(version));
        cell.setCellStyle(bs);
        
        // Rows 0 to 2 describe the run, row 3 is blank, row 4 holds the column titles, and data
        // starts at row 6.
        row = sheet.createRow((short) 4);
        cell = row.createCell((short) 0);
        cell.setCellValue(new HSSFRichTextString("Fund"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 1);
        cell.setCellValue(new HSSFRichTextString("Organization"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 2);
        cell.setCellValue(new HSSFRichTextString("Account"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 3);
        cell.setCellValue(new HSSFRichTextString("Program"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 4);
        cell.setCellValue(new HSSFRichTextString(" "));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 5);
        cell.setCellValue(new HSSFRichTextString("Previous"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 6);
        cell.setCellValue(new HSSFRichTextString("Current"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 7);
        cell.setCellValue(new HSSFRichTextString("Adjustment"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 8);
        cell.setCellValue(new HSSFRichTextString("Previous Exp"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 9);
        cell.setCellValue(new HSSFRichTextString("Current Exp"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 10);
        cell.setCellValue(new HSSFRichTextString("Adjustment Exp"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 11);
        cell.setCellValue(new HSSFRichTextString("Previous Fund"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 12);
        cell.setCellValue(new HSSFRichTextString("Current Fund"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 13);
        cell.setCellValue(new HSSFRichTextString("O/Balance Adjustment"));
        cell.setCellStyle(bs);
        cell = row.createCell((short) 14);
        cell.setCellValue(new HSSFRichTextString("Adjustment Fund"));
        cell.setCellStyle(bs);
        
        int r = 6;
        
        // Uses ExportReport's natural order, which is independent of the order in which
        // mergeRecords added the entries.
        Collections.sort(report);
        
        for (ExportReport record : report)
        {
        	row = sheet.createRow((short) r);
        	cell = row.createCell((short) 0);
            cell.setCellValue(new HSSFRichTextString(record.getFund()));
            cell = row.createCell((short) 1);
            cell.setCellValue(new HSSFRichTextString(record.getOrganization()));
            cell = row.createCell((short) 2);
            cell.setCellValue(new HSSFRichTextString(record.getAccount()));
            cell = row.createCell((short) 3);
            cell.setCellValue(new HSSFRichTextString(record.getProgram()));
            cell = row.createCell((short) 4);
            cell.setCellValue(new HSSFRichTextString(" "));
            cell = row.createCell((short) 5);
            cell.setCellValue(record.getPreviousAmt());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 6);
            cell.setCellValue(record.getRevisedAmt());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 7);
            // The difference column is a live formula, current minus previous, built from cell
            // references for columns 6 and 5 of this row. Edited values then update the change.
            String pr = CommonUtilities.translateToExcelStyleReference(r, 5);
            String rv = CommonUtilities.translateToExcelStyleReference(r, 6);
            String formula = rv + "-" + pr;
            cell.setCellFormula(formula);
            cell.setCellStyle(nsbs);
            cell = row.createCell((short) 8);
            cell.setCellValue(record.getPreviousExpenseAmt());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 9);
            cell.setCellValue(record.getRevisedExpenseAmt());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 10);
            pr = CommonUtilities.translateToExcelStyleReference(r, 8);
            rv = CommonUtilities.translateToExcelStyleReference(r, 9);
            formula = rv + "-" + pr;
            cell.setCellFormula(formula);
            cell.setCellStyle(nsbs);
            cell = row.createCell((short) 11);
            cell.setCellValue(record.getPreviousFundingAmt());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 12);
            cell.setCellValue(record.getRevisedFundingAmt());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 13);
            cell.setCellValue(record.getObalAdj());
            cell.setCellStyle(ns);
            cell = row.createCell((short) 14);
            pr = CommonUtilities.translateToExcelStyleReference(r, 11);
            rv = CommonUtilities.translateToExcelStyleReference(r, 12);
            String adj = CommonUtilities.translateToExcelStyleReference(r, 13);
            // The funding change adds the opening-balance adjustment: current funding minus
            // previous funding plus column 13.
            formula = rv + "-" + pr + "+" + adj;
            cell.setCellFormula(formula);
            cell.setCellStyle(nsbs);
            
        	r++;
        }
        
        // Leaves one blank row after the last data row. Then, for columns 5 to 14, it sums from
        // the first data row to the row index just past the data.
        row = sheet.createRow((short)r + 1);
        for (int i = 5; i <= 14; i++)
        {
	        cell = row.createCell((short) i);
	        String f = CommonUtilities.translateToExcelStyleReference(6, i);
	        String l = CommonUtilities.translateToExcelStyleReference(r, i);
	        String fm = "sum(" + f + ":" + l + ")";
	        cell.setCellFormula(fm);
	        cell.setCellStyle(nsbs);
        }
        
        // Replaces the text after the last dot with "xls", for example "out/feed.xml" becomes
        // "out/feed.xls". A path with no dot gets ".xls" appended.
        int i = path.lastIndexOf(".");
        String reportPath = "";
        if (i < 0)
        	reportPath = path + ".xls";
        else
        	reportPath = path.substring(0,i) + ".xls";
        
    	FileOutputStream os = new FileOutputStream(new File(reportPath));
        wb.write(os);
        os.close();       
    }
    

}
