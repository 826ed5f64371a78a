/*
 * Records how one report definition's output is distributed: which pages go out, to which targets,
 * and in which output formats. Targets are held once in a master list. addToTargetMasterList and
 * removeFromTargetMasterList reuse an equal stored target and keep an instance count on it,
 * dropping the target when the count falls to zero. Each page keeps its own target list, which
 * getPagesForTarget reads. Ordering and equality depend only on the owning report definition.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class to store information regarding the physical distribution
 * of a report to the various receipients.
 */
public class ReportDistribution 
  implements Serializable, XMLConvert, Comparable {

  private static final long serialVersionUID = 50000;

  /**
   * The only value compareTo and equals look at, so two distributions for the same definition are
   * equal whatever their pages, targets or formats.
   */
  private ReportDefinition reportDefinition;
  private String           note = "";
  private String           baseFileLocation = "";
  private Vector<ReportDistributionPage>   pages = new Vector<ReportDistributionPage>();
  /**
   * Holds one instance per equal target; each entry's instance count says how many adds are not
   * yet matched by removes.
   */
  private Vector<ReportDistributionTarget> targets = new Vector<ReportDistributionTarget>(); // master list of targets

  /**
   * FWO starts on and the other flags start off; isFormatFWW also reports FWW as on whenever all
   * six other flags are off.
   */
  private boolean     formatFWW = false;
  private boolean     formatXML = false;
  private boolean     formatFWO = true;
  private boolean     formatXLSX = false;
  private boolean     formatXLS = false;
  private boolean     formatPDF = false;
  private boolean     formatPrinter = false;


  public ReportDistribution (ReportDefinition vReportDefinition) {
    this.reportDefinition = vReportDefinition;
  }


  //--------------------------------------------------------
  // Virtual function implementations
  //--------------------------------------------------------

  public String  toXML ()  { return ""; } 
  public boolean fromXML (String sXML) { return false; }
  
  /**
   * A null or non-ReportDistribution argument gives -1; otherwise the result is whatever comparing
   * the two report definitions gives.
   */
  public int compareTo (Object o) {
    if (!(o instanceof ReportDistribution)) {
      return -1;
    }
    ReportDistribution in = (ReportDistribution) o;
    return this.getReportDefinition ().compareTo(in.getReportDefinition ());
  }
  public boolean equals (Object o) {
    return (this.compareTo (o) == 0);
  }
  
  
  //--------------------------------------------------------
  // Business methods
  //--------------------------------------------------------
  
  public boolean isValidDistribution () {
    // Valid means at least one page; targets and format flags are not checked.
    if (this.getPages ().size () > 0)  {
      return true;
    }
    return false;
  }

  
  //--------------------------------------------------------
  // Public data
  //--------------------------------------------------------
  
  public String getNote () {
    return this.note;
  }
  public void setNote (String sNote) {
    this.note = sNote;
  }
  
  
  public String getBaseFileLocation () {
    return this.baseFileLocation;
  }
  public void setBaseFileLocation (String sBaseLocation) {
    this.baseFileLocation = sBaseLocation;
  }
  


  public Vector<ReportDistributionPage> getPages () {
    return this.pages;
  }
  public void setPages (Vector<ReportDistributionPage> pages) {
    this.pages = pages;
  }
  public ReportDefinition getReportDefinition () {
    return this.reportDefinition;
  }
  /**
   * Lookup uses the target's equals. When an equal target is already listed, the stored one is
   * counted and returned instead of the argument, so callers should keep the returned instance.
   * Adding A and then an equal A2 leaves one entry, A, counted up twice and returned both times.
   */
  public ReportDistributionTarget addToTargetMasterList (ReportDistributionTarget itarget) {
    // returns master target 
    ReportDistributionTarget target = itarget;
    int i = this.getTargets ().indexOf(target);
    if (i >= 0) {
      target = this.getTargets ().elementAt(i);
      target.incrementNoInstances ();
    }
    else {
      target.incrementNoInstances ();
      this.getTargets ().add (target);
    }
    return target;
  }
  /**
   * Undoes one add: the stored equal target is counted down and removed once its count is zero or
   * less. A target with no equal entry is ignored.
   */
  public void removeFromTargetMasterList (ReportDistributionTarget itarget) {
    ReportDistributionTarget target = itarget;
    int i = this.getTargets ().indexOf(target);
    if (i >= 0) {
      target = this.getTargets ().elementAt(i);
      target.decrementNoInstances ();
      if (target.getNoInstances () <= 0) {
        this.getTargets ().removeElementAt(i);
      }
    }
  }
  public Vector<ReportDistributionTarget> getTargets () {
    return this.targets;
  }

  
  /**
   * True as soon as any master-list target has an e-mail address that is not blank after trimming.
   */
  public boolean isEMail () {
    for(ReportDistributionTarget rt: this.getTargets ()) {
      if (rt.getEMail ().trim ().length () > 0) {
        return true;
      }
    }
    return false;
  }

  
  /**
   * Builds a new vector of the pages whose own target lists contain an equal target, kept in page
   * order; it is empty when none match.
   */
  public Vector<ReportDistributionPage> getPagesForTarget (ReportDistributionTarget target) {
    Vector<ReportDistributionPage> npages = new Vector<ReportDistributionPage>();
    for(ReportDistributionPage page: this.getPages()) {
      if (page.getPageTargets ().contains(target)) {
        npages.addElement (page);
      }
    }
    return npages;
  }
  
  
  /**
   * FWW acts as the fallback format. With FWO, XML, PDF, printer, XLS and XLSX all off, this
   * returns true even if the FWW flag was set false; otherwise it returns the stored flag.
   */
  public boolean isFormatFWW () {
    if (!this.isFormatFWO() && !this.isFormatXML () && !this.isFormatPDF () && !this.isFormatPrinter () &&
        !this.isFormatXLS() && !this.isFormatXLSX ()) {
      return true;
    }
    
    return this.formatFWW;
  }
  public void setFormatFWW (boolean formatFWW) {
    this.formatFWW = formatFWW;
  }
  public boolean isFormatXML () {
    return formatXML;
  }
  public void setFormatXML (boolean formatXML) {
    this.formatXML = formatXML;
  }
  public boolean isFormatFWO () {
    return formatFWO;
  }
  public void setFormatFWO (boolean formatFWO) {
    this.formatFWO = formatFWO;
  }
  public boolean isFormatXLS () {
    return formatXLS;
  }
  public void setFormatXLS (boolean formatXLS) {
    this.formatXLS = formatXLS;
  }
  public boolean isFormatXLSX () {
    return formatXLSX;
  }
  public void setFormatXLSX (boolean formatXLSX) {
    this.formatXLSX = formatXLSX;
  }
  public boolean isFormatPDF () {
    return formatPDF;
  }
  public void setFormatPDF (boolean formatPDF) {
    this.formatPDF = formatPDF;
  }
  public boolean isFormatPrinter () {
    return formatPrinter;
  }
  public void setFormatPrinter (boolean formatPrinter) {
    this.formatPrinter = formatPrinter;
  }
}
