package com.zalvorio.AddIns.Whitby.PlanRequestReport;

import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestDetailsReportDatasource;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * A class to produce the Request Details report.
 */

public class WhitbyRequestDetailsReportDatasource  extends RequestDetailsReportDatasource {
  //
  // Members
  //

  private WhitbyRequestDetailsBudgetDatasource budgetDatasource;

  //
  // Constructors
  //

  /**
   * Constructor
   * @param application The application
   * @param locale The locale to perform translations in.
   * @param report The freeform report
   */
  public WhitbyRequestDetailsReportDatasource(Application application, Locale locale, FreeFormReport report) {
    super(application, locale, report);
  }

  // *************************************************************************************************************************************************
  //                                          Sub Reports
  // *************************************************************************************************************************************************

  /**
   * Get the data source for the budget sub report
   * @param subReportType The type of sub report that is being requested for
   * @param subReportCount The sub report level
   * @return The datasource
   */
  @Override
  public WhitbyRequestDetailsBudgetDatasource getBudgetSubReportDataSource(int subReportType, int subReportCount) {
    // Reuses the instance built in next or moveFirst for the current project; otherwise it builds
    // a new, uncached datasource on every call.
    if (budgetDatasource != null) return budgetDatasource;
    
    return new WhitbyRequestDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
  }
  
  @Override
  public boolean next() throws JRException {
    boolean ret =  super.next();
    // Rebuilt for each project row so the budget figures, FTE and position type follow the current
    // project.
    if (getCurrentProject() != null && ret)
      budgetDatasource = new WhitbyRequestDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
    else
      budgetDatasource = null;
    return ret;
  }
  
  @Override
  public void moveFirst() throws JRException {
    super.moveFirst();
    // Unlike next, this builds the datasource without checking whether a row exists.
    if (getCurrentProject() != null)
      budgetDatasource = new WhitbyRequestDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
    else
      budgetDatasource = null;
  }
  
  /**
   * Are we to display this sub report?
   * @param subReportType The type of sub report that is being tested for
   * @param subReportCount The sub report level
   * @return true if the sub report is to be displayed, false if not
   */
  public boolean isBudgetSectionDisplayed(int subReportType, int subReportCount) {
    return isPrintBudget();
  }




  // *************************************************************************************************************************************************
  //                                               Interface implementation
  // *************************************************************************************************************************************************

  /**
   * Get the requested field value.
   * For a detail band report this operation is called once for each field as we form a row.
   * For a grouped report this will be called once for each record on a break and then once for each field as we form a row.
   * @param field The requested field
   * @return The requested value
   * @throws JRException If any report exception
   */
  @Override
  public Object getFieldValue(JRField field) throws JRException {
    String keys[] = splitFieldName (field);

    if (keys[0].equalsIgnoreCase("Hdr") && CommonUtilities.isAllNumerics(keys[1])) {
      int yrIndex = Integer.parseInt(keys[1]);
      // Headers come from the budget datasource, so the columns show only years that have budget
      // data.
      return getBudgetSubReportDataSource(-1, -1).getColumnHeader(yrIndex);
    }
    else if (keys[0].equalsIgnoreCase("FTE")) {
      // FTE is shown only for position requests; otherwise the field is blank.
      if (!getBudgetSubReportDataSource(-1, -1).isPositionType())
        return "";
      double fte = getBudgetSubReportDataSource(-1, -1).getFte();
      // Rounded to 2 places before formatting, for example 1.005 becomes 1.0 or 1.01, depending on
      // CommonUtilities.round.
      fte = CommonUtilities.round(fte, 2);
      String sfte = new CurrencyFormat(2, "", true).format(fte);
      return getTranslator().getLocalName("(FTE = ") + sfte + ")";
    }
    else {
      boolean approved = false;
      // Looked up for every remaining field, so getCurrentProject must not be null when these
      // fields are read.
      ElementItem approvedItem = getCurrentProject().getRelatedElementItem(new Element("PR-Posting"));
      // Posting item "02" marks the request as approved, which replaces the package title and
      // blanks the second title.
      approved = approvedItem != null && approvedItem.getElementItem().equals("02");
      if (keys[0].equalsIgnoreCase("_Operating Decision Package") && approved) {
        return getTranslator().getLocalName("Core Budget Adjustments");
      }
      else if (keys[0].equalsIgnoreCase("SecondTitle")) {
        if (approved)
          return "";
        else if (getBudgetSubReportDataSource(-1, -1).isPositionType())
          return getTranslator().getLocalName("Increased Position Request");
        else
          return getTranslator().getLocalName("Non-Position Request");
      }
      else if (keys[0].equalsIgnoreCase("DescriptionTitle")) {
        if (getBudgetSubReportDataSource(-1, -1).isPositionType())
          return getTranslator().getLocalName("Function of Role");
        else
          return getTranslator().getLocalName("Request details");
      }
      else
        return super.getFieldValue(field);
    }
  }
}
