/*
 * Saves the held Report to an output stream in a format chosen by a file extension, and reads a
 * Report back from a file. The extension is the lowercased text after the last dot, and it selects
 * the path. fww is XStream XML inside GZIP, xml is plain XStream XML, and fwo is Java
 * serialization inside GZIP. xls and xlsx go through ReportAsExcel, and pdf goes through
 * ReportPrinterServer with a PrintActionPDF. Writing and reading XML share one XStream setup in
 * configure, so its aliases, attribute rules and converters must stay identical on both sides.
 * Only fww, fwo and xml are read back; the other formats are export only.
 */
package com.zalvorio.ClientServer.Data.Reporting.File;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.ScaledGraphic;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumnDescriptor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewControl;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKeyConcatElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ClassVersion;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearColumnLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYearFunctionLock;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionFolder;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevelUser;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.Data.Operating.Views.Rate;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataBuilder;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataItemNode;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowKeySubmission;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowReportSet;
import com.zalvorio.ClientServer.Data.Operating.Workflow.WorkflowSubmission;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportCell;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChartRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnHeader;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportControl;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistribution;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageHeader;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageLayout;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPagePrinting;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRowLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Printing.PrintActionPDF;
import com.zalvorio.ClientServer.Data.Reporting.Printing.ReportPrinterServer;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportData;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataCell;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.SecurityConstants;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds one Report plus an optional MessageTranslator that is handed to the Excel and PDF writers;
 * all save methods write this Report.
 */
public class ReportFileManager {
	private static final long serialVersionUID = 50000;

	/**
	 * Only the Excel and PDF paths use this; the no-argument constructor leaves it null.
	 */
	private MessageTranslator translator;
	private Report report;

	public ReportFileManager (MessageTranslator translator, Report report) {
		this.translator = translator;
		this.report = report;
	}
	/**
	 * Starts from an empty Report built with an empty name. retrieveReport returns what it loads
	 * without storing it here, so save methods still write this empty Report.
	 */
	public ReportFileManager () {
		this.report = new Report("");
	}
	
    /**
     * Returns the lowercased text after the last dot, or null when the file is null, has no dot,
     * starts with its only dot, or ends in a dot.
     */
    private static String getExtension(File f) {
        String ext = null;
        
        if ( f != null) {
	        String s = f.getName();
	        int i = s.lastIndexOf('.');
	
	        // Requiring i > 0 rejects a leading dot, and requiring i < length - 1 rejects a
	        // trailing one. For example "Sales.Q1.FWW" gives "fww", ".profile" gives null because
	        // i is 0, and "report." gives null because nothing follows the dot.
	        if (i > 0 &&  i < s.length() - 1) {
	            ext = s.substring(i+1).toLowerCase();
	        }
        }
        
        return ext;
    }
    
    /**
     * Returns false without touching the file when its name yields no extension; otherwise the
     * stream overload decides the format.
     */
    public boolean saveFile (File file) throws Exception {
    	boolean ret = false;
		String ext = getExtension(file);
		
		if ( ext == null ) 
				return false;

		// The file is opened, and so created or emptied, before the stream overload checks the
		// extension, so an extension it does not know still leaves an empty file behind while
		// false is returned.
		ret = saveFile(new FileOutputStream(file), ext); 
		
		return ret;
    }
    
    /**
     * Matching ignores case, so "PDF" and "pdf" both reach saveAsPDF. A null or unknown extension
     * returns false without writing to or closing the stream.
     */
    public boolean saveFile (OutputStream os, String ext) throws Exception {

    	if ( ext == null) 
    		return false;

    	// Each branch returns the writer's own result; most writers close the stream themselves on
    	// success, but the xls and xlsx paths leave that to ReportAsExcel.
    	try {
	        if (ext.equalsIgnoreCase("fww")) {
	            return saveAsFWW(os);
	        }
	        else if (ext.equalsIgnoreCase("fwo")) {
	            return saveAsObject(os);
	        }
	        else if (ext.equalsIgnoreCase("xml")) {
	            return saveAsXML(os);
	        }
	        else if (ext.equalsIgnoreCase("xls")) {
	            return saveAsXLS(os);
	        }
	        else if (ext.equalsIgnoreCase("xlsx")) {
	            return saveAsXLSX(os);
	        }
	        else if (ext.equalsIgnoreCase("pdf")) {
	            return saveAsPDF(os);
	        }
	        else {
    	    	return false;
	        }
    	}
    	catch ( Exception ex) {
    		if ( os != null ) os.close();
    		throw ex;
    	}
    }

    
    /**
     * Returns the Report read from an fww, fwo or xml file, and null for any other or absent
     * extension. The result is handed back to the caller and does not replace this manager's
     * Report.
     */
    public Report retrieveReport (File file) throws Exception {
        String ext = getExtension(file);
        InputStream is;
        
        if ( ext == null ) 
        	return null;

        if (ext.equalsIgnoreCase("fww")) {
	        is = new GZIPInputStream(new FileInputStream(file));                   
	        return fromXML(is);
        }
        else if (ext.equalsIgnoreCase("fwo")) {
	        // fwo is read straight from the file so fromObject can build its own GZIP and object
	        // stream chain.
	        return fromObject(file);
        }
        else if (ext.equalsIgnoreCase("xml")) {
	        is = new FileInputStream(file);                   
            return fromXML(is);
        }
    	return null;
    }
    /**
     * The caller's stream is wrapped in GZIP with a 2048-byte buffer, with a BufferedOutputStream
     * on top. toXML writes uncompressed XML into that chain.
     */
    protected boolean saveAsFWW (OutputStream osi) throws Exception {
        OutputStream os = new BufferedOutputStream(new GZIPOutputStream(osi, 2048));
    	boolean ret;
    	ret = toXML(os);
        // Closing the outer stream flushes the buffer and writes the GZIP trailer; without it the
        // compressed file is truncated. The caller's stream is closed through the chain as well.
        os.close();
        return ret;
    }

    /**
     * Same XML as saveAsFWW without compression; the caller's stream is closed afterwards and
     * cannot be reused.
     */
    protected boolean saveAsXML (OutputStream os) throws Exception {
    	boolean ret;
    	ret = toXML(os);
        os.close();
    	return ret;
    }

    /**
     * Serializes the whole Report object graph through GZIP with a 2048-byte buffer and buffering;
     * fromObject reads it back through the same layers in reverse order.
     */
    protected boolean saveAsObject (OutputStream osi) throws Exception {
        ObjectOutputStream os =
            new ObjectOutputStream(
                    new BufferedOutputStream(new GZIPOutputStream(osi, 2048)));
        // A single writeObject holds the entire graph, so any object reachable from the Report is
        // written with it.
        os.writeObject(report);
        os.close();
        
        // Returns true whenever writeObject and close do not throw; failures surface only as
        // exceptions.
        return true;
    }
    
    /**
     * Hands the stream, translator and report to ReportAsExcel with the format name "xls"; its
     * boolean result is returned unchanged.
     */
    protected boolean saveAsXLS (OutputStream os) throws Exception {
    	ReportAsExcel reportAsExcel = new ReportAsExcel(translator, report);
   	
    	return reportAsExcel.saveAsExcel(os,"xls");
    }

    /**
     * Same as saveAsXLS but passes "xlsx".
     */
    protected boolean saveAsXLSX (OutputStream os) throws Exception {
    	ReportAsExcel reportAsExcel = new ReportAsExcel(translator, report);
   	
    	return reportAsExcel.saveAsExcel(os,"xlsx");
    }

    /**
     * Prints the report into a PrintActionPDF that wraps the caller's stream, then closes that
     * stream. The print result becomes the return value.
     */
    protected boolean saveAsPDF (OutputStream os) throws Exception {
		ReportPrinterServer reportPrinter = new ReportPrinterServer (report, translator);
		boolean ret = reportPrinter.print(new PrintActionPDF(os), false);
		
		os.close();
		
		return ret;
    }

    /**
     * Writes uncompressed XML of the held Report to any stream and does not close it, which leaves
     * compression and closing to saveAsFWW and saveAsXML. It returns true unless XStream throws.
     */
    public boolean toXML(OutputStream os) throws Exception {

    	// A fresh XStream is built per call, and configure must run before toXML so the aliases,
    	// attribute rules and converters shape the output.
    	XStream xstream = new XStream();
        configure(xstream);
        xstream.toXML(report, os);
        
        return true;
    }

    /**
     * Uses the same configure as toXML so that element names and converters resolve back to the
     * classes they were written from.
     */
    private Report fromXML(InputStream is) throws Exception {
	    
    	XStream xstream = new XStream();
        configure(xstream);
            	  
        // The cast throws ClassCastException if the root element resolves to a type other than
        // Report.
        Report xreport = (Report)xstream.fromXML(is);  
 
	    // Closes the stream passed in, including any GZIP wrapper that retrieveReport placed
	    // around the file stream.
	    is.close();
	    
        return xreport;
    }
    
    /**
     * Reverses saveAsObject: file, then GZIP with a 2048-byte buffer, then buffering, then
     * ReportObjectInputStream to deserialize.
     */
    private Report fromObject(File file) throws Exception {
        ObjectInputStream is =
            new ReportObjectInputStream(
            		new BufferedInputStream(new GZIPInputStream(new FileInputStream(file), 2048)));
	    
        Report xreport = (Report) is.readObject();
 
        // Closing the object stream also closes the file stream beneath it.
        is.close();
        
        return xreport;
    }

    /**
     * Shared by toXML and fromXML; any change here changes the XML layout, so files written with
     * the earlier setup may no longer read back.
     */
    private void configure(XStream xstream) {
    	// Starts from XStream's default security and then permits deserialization of the listed
    	// patterns only.
    	XStream.setupDefaultSecurity(xstream);
    	// "**" allows every class under com.zalvorio at any package depth, while a single "*"
    	// allows only classes directly inside java.awt, javax.swing.plaf and javax.swing.tree, not
    	// their subpackages.
    	xstream.allowTypesByWildcard(new String[] {
    			"com.zalvorio.**",
    			"java.awt.*",
    			"javax.swing.plaf.*",
    			"javax.swing.tree.*"
    	});
    	// When the same object is reached twice, later occurrences are written as a reference
    	// attribute holding the absolute XPath of the first. Reading then restores one shared
    	// instance instead of two copies.
    	xstream.setMode(XStream.XPATH_ABSOLUTE_REFERENCES);
        // int and boolean fields are written as attributes of their owner's element instead of as
        // child elements, which changes the layout both writer and reader expect.
        xstream.useAttributeFor(int.class);
        xstream.useAttributeFor(boolean.class);
	    // ScaledGraphic's imageIcon field is neither written nor read, so it comes back unset
	    // after loading.
	    xstream.omitField(ScaledGraphic.class, "imageIcon");
	    // Each alias replaces a fully qualified class name with the short element name, on both
	    // writing and reading. Renaming or removing an alias makes XML that uses the old name fail
	    // to resolve for that type.
	    xstream.alias("FontAndColor", FontAndColor.class);
	    xstream.alias("ScaledGraphic", ScaledGraphic.class);
	    xstream.alias("ClassColumn", ClassColumn.class);
	    xstream.alias("ClassKey", ClassKey.class);
	    xstream.alias("ClassKeyConcatElement", ClassKeyConcatElement.class);
	    xstream.alias("ClassOutline", ClassOutline.class);
	    xstream.alias("View", View.class);
	    xstream.alias("ViewCell", ViewCell.class);
	    xstream.alias("ViewColumn", ViewColumn.class);
	    xstream.alias("ViewColumnDescriptor", ViewColumnDescriptor.class);
	    xstream.alias("ViewControl", ViewControl.class);
	    xstream.alias("ViewData", ViewData.class);
	    xstream.alias("ViewDefinition", ViewDefinition.class);
	    xstream.alias("ViewLevel", ViewLevel.class);
	    xstream.alias("ViewRow", ViewRow.class);
	    xstream.alias("ViewSelection", ViewSelection.class);
	    xstream.alias("ClassVersion", ClassVersion.class);
	    xstream.alias("Dependency", Dependency.class);
	    xstream.alias("Range", Range.class);
	    xstream.alias("VersionYearNote", VersionYearNote.class);
	    xstream.alias("ElementItem", ElementItem.class);
	    xstream.alias("ElementItemNote", ElementItemNote.class);
	    xstream.alias("Element", Element.class);
	    xstream.alias("TreeNode", TreeNode.class);
	    xstream.alias("TreeNodeContainer", TreeNodeContainer.class);
	    xstream.alias("TreeNodeNote", TreeNodeNote.class);
	    xstream.alias("Tree", Tree.class);
	    xstream.alias("TreeLevel", TreeLevel.class);
	    xstream.alias("Version", Version.class);
	    xstream.alias("VersionClassYear", VersionClassYear.class);
	    xstream.alias("VersionClassYearColumnLock", VersionClassYearColumnLock.class);
	    xstream.alias("VersionClassYearFunctionLock", VersionClassYearFunctionLock.class);
	    xstream.alias("VersionFolder", VersionFolder.class);
	    xstream.alias("WorkflowContext", WorkflowContext.class);
	    xstream.alias("WorkflowMapping", WorkflowMapping.class);
	    xstream.alias("WorkflowMappingNode", WorkflowMappingNode.class);
	    xstream.alias("WorkflowRouting", WorkflowRouting.class);
	    xstream.alias("WorkflowRoutingLevel", WorkflowRoutingLevel.class);
	    xstream.alias("WorkflowRoutingLevelUser", WorkflowRoutingLevelUser.class);
	    xstream.alias("UserPeriod", UserPeriod.class);
	    xstream.alias("UserYear", UserYear.class);
	    xstream.alias("Year", Year.class);
	    xstream.alias("NavigatorTree", NavigatorTree.class);
	    xstream.alias("NavigatorTreeNode", NavigatorTreeNode.class);
	    xstream.alias("NavigatorTreeNodeContainer", NavigatorTreeNodeContainer.class);
	    xstream.alias("Cell", Cell.class);
	    xstream.alias("CellData", CellData.class);
	    xstream.alias("CellItem", CellItem.class);
	    xstream.alias("CellKey", CellKey.class);
	    xstream.alias("CellTransaction", CellTransaction.class);
	    xstream.alias("Rate", Rate.class);
	    xstream.alias("RateTable", RateTable.class);
	    xstream.alias("ViewDataBuilder", ViewDataBuilder.class);
	    xstream.alias("ViewDataCell", ViewDataCell.class);
	    xstream.alias("ViewDataItemNode", ViewDataItemNode.class);
	    xstream.alias("ViewDataRow", ViewDataRow.class);
	    xstream.alias("ViewTransaction", ViewTransaction.class);
	    xstream.alias("WorkflowKeySubmission", WorkflowKeySubmission.class);
	    xstream.alias("WorkflowReportSet", WorkflowReportSet.class);
	    xstream.alias("WorkflowSubmission", WorkflowSubmission.class);
	    xstream.alias("ProcessRecord", ProcessRecord.class);
	    xstream.alias("ReportCell", ReportCell.class);
	    xstream.alias("ReportColumn", ReportColumn.class);
	    xstream.alias("ReportColumnHeader", ReportColumnHeader.class);
	    xstream.alias("ReportColumnLimitation", ReportColumnLimitation.class);
	    xstream.alias("ReportControl", ReportControl.class);
	    xstream.alias("ReportDefinition", ReportDefinition.class);
	    xstream.alias("ReportDistribution", ReportDistribution.class);
	    xstream.alias("ReportDistributionPage", ReportDistributionPage.class);
	    xstream.alias("ReportDistributionTarget", ReportDistributionTarget.class);
	    xstream.alias("ReportHeaderFooterElement", ReportHeaderFooterElement.class);
	    xstream.alias("ReportLevel", ReportLevel.class);
	    xstream.alias("ReportPage", ReportPage.class);
	    xstream.alias("ReportPageHeader", ReportPageHeader.class);
	    xstream.alias("ReportPageLayout", ReportPageLayout.class);
	    xstream.alias("ReportPagePrinting", ReportPagePrinting.class);
	    xstream.alias("ReportPageSelection", ReportPageSelection.class);
	    xstream.alias("ReportRow", ReportRow.class);
	    xstream.alias("ReportRowLimitation", ReportRowLimitation.class);
	    xstream.alias("Report", Report.class);
	    xstream.alias("ReportDesignerElements", ReportDesignerElements.class);
	    xstream.alias("ObjectSecurity", ObjectSecurity.class);
	    xstream.alias("Role", Role.class);
	    xstream.alias("RoleElementItemSet", RoleElementItemSet.class);
	    xstream.alias("RoleObjectSet", RoleObjectSet.class);
	    xstream.alias("SecurityConstants", SecurityConstants.class);
	    xstream.alias("UserElementItemSet", UserElementItemSet.class);
	    xstream.alias("UserObjectSet", UserObjectSet.class);
	    xstream.alias("UserRole", UserRole.class);
	    xstream.alias("Session", Session.class);
	    xstream.alias("User", User.class);
	    xstream.alias("AddIn", AddIn.class);
	    // The nested AppArea class gets its own alias so its element reads UserAppArea instead of
	    // the qualified name of a nested class.
	    xstream.alias("UserAppArea", User.AppArea.class);
	    xstream.alias("ReportPageData", ReportPageData.class);
	    xstream.alias("ReportDataRow", ReportDataRow.class);
	    xstream.alias("ReportDataCell", ReportDataCell.class);
	    xstream.alias("ReportData", ReportData.class);  
	    xstream.alias("ReportChart", ReportChart.class);
	    xstream.alias("ReportChartColumn", ReportChartColumn.class);
	    xstream.alias("ReportChartRow", ReportChartRow.class);

	    xstream.omitField(ScaledGraphic.class, "imageIcon");
        // Fonts are reduced to name, style and size by XFontConverter instead of being written
        // field by field.
        xstream.registerConverter(new XFontConverter());
        // ScaledGraphic is registered as its own XStream converter, so it controls how its
        // instances are written and rebuilt.
        xstream.registerConverter(new ScaledGraphic());
        
 
    }
    
    private String toXML() {
    	return "";
    }

}
