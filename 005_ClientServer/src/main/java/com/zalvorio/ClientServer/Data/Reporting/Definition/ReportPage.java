package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * The report page specifies the appearance of the report in terms
 * of layout, selection and printing. There are also header and footer elements.
 */
public class ReportPage implements Serializable, XMLConvert {

    /** uid. */
    private static final long serialVersionUID = 50000L;

    /** report definition. */
    private ReportDefinition reportDefinition;
    
    /** page layout. */
    private ReportPageLayout reportPageLayout;
    
    /** page selection. */
    private ReportPageSelection reportPageSelection;
    
    /** page printing.*/
    private ReportPagePrinting reportPagePrinting;
    
    /** header/footer elements. */
    private Vector<ReportHeaderFooterElement> headerFooterElements = new Vector<ReportHeaderFooterElement>();

    
    /**
     * Instantiates a new report page.
     *
     * @param reportDefinition the report definition
     */
    public ReportPage (ReportDefinition reportDefinition) {
        // The definition must be set before the children are built, because each child receives
        // this page and may reach the definition through it.
        this.reportDefinition = reportDefinition;
        setReportPageLayout(new ReportPageLayout(this));
        setReportPageSelection(new ReportPageSelection(this));
        setReportPagePrinting(new ReportPagePrinting(this));
    }
    
    
    /* (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#toXML()
     */
    public String toXML() {
        return "";
    }
    
    /* (non-Javadoc)
     * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#fromXML(java.lang.String)
     */
    public boolean fromXML(String s) {
        return false;
    }

    
    /**
     * Gets the report definition.
     *
     * @return the report definition
     */
    public ReportDefinition getReportDefinition() {
        return reportDefinition;
    }

    
    /**
     * Gets the report page layout.
     *
     * @return the report page layout
     */
    public ReportPageLayout getReportPageLayout() {
        return reportPageLayout;
    }

    
    /**
     * Sets the report page layout.
     *
     * @param reportPageLayout the new report page layout
     */
    public void setReportPageLayout(ReportPageLayout reportPageLayout) {
        this.reportPageLayout = reportPageLayout;
    }

    
    /**
     * Gets the report page selection.
     *
     * @return the report page selection
     */
    public ReportPageSelection getReportPageSelection() {
        return reportPageSelection;
    }

    
        /**
     * Sets the report page selection.
     *
     * @param reportPageSelection the new report page selection
     */
    public void setReportPageSelection(ReportPageSelection reportPageSelection) {
        this.reportPageSelection = reportPageSelection;
    }

    /**
     * Gets the report page printing.
     *
     * @return the report page printing
     */
    public ReportPagePrinting getReportPagePrinting() {
        return reportPagePrinting;
    }

    
        /**
     * Sets the report page printing.
     *
     * @param reportPagePrinting the new report page printing
     */
    public void setReportPagePrinting(ReportPagePrinting reportPagePrinting) {
        this.reportPagePrinting = reportPagePrinting;
    }


    
    /**
     * Gets the header footer elements.
     *
     * @return the header footer elements
     */
    public Vector<ReportHeaderFooterElement> getHeaderFooterElements() {
        return headerFooterElements;
    }


    
    /**
     * Sets the header footer elements.
     *
     * @param headerFooterElements the new header footer elements
     */
    public void setHeaderFooterElements(Vector<ReportHeaderFooterElement> headerFooterElements) {
        this.headerFooterElements = headerFooterElements;
    }
    
    
}
