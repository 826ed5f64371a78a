/*
 * Builds the fixed option lists that client code offers for choices such as key generation, column
 * and row types, add-in types, report layout, conditions and roles. Each static method creates a
 * fresh Vector on every call, so a caller may reorder or edit its copy without affecting other
 * callers. Each entry is a LocalId built from the application, an integer id and an English label.
 * In several lists the display order differs from the id order or ids are skipped, so an entry's
 * index cannot stand in for its id.
 */
package com.zalvorio.Client.Utilities;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalId;

import java.util.Vector;

/**
 * Holds only static factories and no state, so nothing needs to be set up before calling them.
 */
public class CommonListsClient {

    /**
     * Returns three key generation options with ids 0 to 2 in id order, so here the index equals
     * the id, e.g. index 1 is "Concatenated".
     */
    public static Vector<LocalId> getKeyGenList(Application application) {

        Vector<LocalId> genOptions  = new Vector<>();

        genOptions.addElement(new LocalId(application, 0, "Predefined"));
        genOptions.addElement(new LocalId(application, 1, "Concatenated"));
        genOptions.addElement(new LocalId(application, 2, "Add-In"));
        return genOptions;
    }




    /**
     * Returns six column types, ids 0 to 5 in order. Its labels overlap with
     * getAddinReturnTypesList but the ids differ, e.g. "Date" is 4 here and 2 there.
     */
    public static Vector<LocalId> getColumnTypeList (Application application) {

        Vector<LocalId> colTypes = new Vector<>();

        colTypes.addElement(new LocalId(application, 0, "Numeric"));
        colTypes.addElement(new LocalId(application, 1, "Text"));
        colTypes.addElement(new LocalId(application, 2, "Element List"));
        colTypes.addElement(new LocalId(application, 3, "Check Box"));
        colTypes.addElement(new LocalId(application, 4, "Date"));
        colTypes.addElement(new LocalId(application, 5, "Add-in"));

        return colTypes;
    }


    /**
     * Returns nine function groups, ids 0 to 8 in order, ending with a catch-all "Other Functions"
     * entry at id 8.
     */
    public static Vector<LocalId> getFunctionsList(Application application) {

        Vector<LocalId> functionsList = new Vector<>();

        functionsList.addElement(new LocalId(application, 0, "Allocations"));
        functionsList.addElement(new LocalId(application, 1, "Reforecasts"));
        functionsList.addElement(new LocalId(application, 2, "Add-Ins"));
        functionsList.addElement(new LocalId(application, 3, "Calculations"));
        functionsList.addElement(new LocalId(application, 4, "Copies"));
        functionsList.addElement(new LocalId(application, 5, "Deletes"));
        functionsList.addElement(new LocalId(application, 6, "Imports"));
        functionsList.addElement(new LocalId(application, 7, "Exports"));
        functionsList.addElement(new LocalId(application, 8, "Other Functions"));

        return functionsList;
    }


    /**
     * Returns 21 add-in kinds using each id from 0 to 20 once, but three pairs appear swapped
     * against id order.
     */
    public static Vector<LocalId> getAddInTypesList(Application application) {

        Vector<LocalId> addInsList = new Vector<>();

        addInsList.addElement(new LocalId(application, 0, "Cell editor"));
        addInsList.addElement(new LocalId(application, 1, "Class key generator"));
        addInsList.addElement(new LocalId(application, 2, "Fired after view data loaded"));
        addInsList.addElement(new LocalId(application, 3, "Fired after cell changed"));
        // Listed before id 4, so index 4 holds id 5 and index 5 holds id 4.
        addInsList.addElement(new LocalId(application, 5, "Fired after view data saved"));
        addInsList.addElement(new LocalId(application, 4, "Fired before view data saved"));
        addInsList.addElement(new LocalId(application, 6, "Custom behavior for Journals"));
        addInsList.addElement(new LocalId(application, 7, "Fired before or after import"));
        addInsList.addElement(new LocalId(application, 8, "Fired after export"));
        addInsList.addElement(new LocalId(application, 9, "Custom routine"));
        addInsList.addElement(new LocalId(application, 10, "Custom routine UI"));
        addInsList.addElement(new LocalId(application, 11, "Custom routine persistence"));
        addInsList.addElement(new LocalId(application, 12, "Capital Project UI"));
        addInsList.addElement(new LocalId(application, 13, "Capital Project Generate"));
        // Id 15 precedes 14 here, and further down 20 precedes 19, so index and id also drift
        // apart for these entries.
        addInsList.addElement(new LocalId(application, 15, "Plan Request UI"));
        addInsList.addElement(new LocalId(application, 14, "Plan Request Generate"));
        addInsList.addElement(new LocalId(application, 16, "Plan Request Posting"));
        addInsList.addElement(new LocalId(application, 17, "Salary Plan Operation"));
        addInsList.addElement(new LocalId(application, 18, "Salary Plan Report"));
        addInsList.addElement(new LocalId(application, 20, "Fired after Fund Manager data saved"));
        addInsList.addElement(new LocalId(application, 19, "Fired before Fund Manager data saved"));
        return addInsList;

    }


    /**
     * Returns seven view column types; ids 0 to 5 run in order, then the list jumps to 9 for
     * "Undefined", leaving 6 to 8 without an entry.
     */
    public static Vector<LocalId> getViewColumnTypesList(Application application) {


        Vector<LocalId> colTypesList = new Vector<>();

        colTypesList.addElement(new LocalId(application, 0, "Class column" ));
        colTypesList.addElement(new LocalId(application, 1, "Calculated" ));
        colTypesList.addElement(new LocalId(application, 2, "Comparative" ));
        colTypesList.addElement(new LocalId(application, 3, "Lookup" ));
        colTypesList.addElement(new LocalId(application, 4, "Tree relationship" ));
        colTypesList.addElement(new LocalId(application, 5, "Element Relationship" ));
        colTypesList.addElement(new LocalId(application, 9, "Undefined" ));

        return colTypesList;

    }


    /**
     * Returns four view row types, ids 0 to 3 in order.
     */
    public static Vector<LocalId> getViewRowTypesList(Application application) {
        Vector<LocalId> rowTypesList = new Vector<>();


        rowTypesList.addElement(new LocalId(application, 0, "Data"));
        rowTypesList.addElement(new LocalId(application, 1, "Calculated"));
        rowTypesList.addElement(new LocalId(application, 2, "Title"));
        rowTypesList.addElement(new LocalId(application, 3, "Blank"));

        return rowTypesList;
    }


    /**
     * Returns six conditions with ids 0 to 5; getReportCellExceptionConditionList uses the same
     * ids and labels for these and adds ids 7 and 8.
     */
    public static Vector<LocalId> getConditionalFormatsList(Application application) {
        Vector<LocalId> conditionsList = new Vector<>();

        conditionsList.addElement(new LocalId(application, 0, "Any condition"));
        conditionsList.addElement(new LocalId(application, 1, "Equals"));
        conditionsList.addElement(new LocalId(application, 2, "Not Equals"));
        conditionsList.addElement(new LocalId(application, 3, "Greater than"));
        conditionsList.addElement(new LocalId(application, 4, "Less than"));
        conditionsList.addElement(new LocalId(application, 5, "Value exists"));

        return conditionsList;
    }

    /**
     * Returns six rounding choices, with id 0 meaning none. The id is an ordinal, not the factor
     * itself: id 3 carries the "$100" label.
     */
    public static Vector<LocalId> getRoundingFactorsList(Application application) {
        Vector<LocalId> factorsList = new Vector<>();

        factorsList.addElement(new LocalId(application, 0, "<None>" ));
        factorsList.addElement(new LocalId(application, 1, "$1" ));
        factorsList.addElement(new LocalId(application, 2, "$10" ));
        factorsList.addElement(new LocalId(application, 3, "$100" ));
        factorsList.addElement(new LocalId(application, 4, "$1000" ));
        factorsList.addElement(new LocalId(application, 5, "$1000,000" ));


        return factorsList;
    }


    /**
     * Returns two placements, 0 for header and 1 for footer.
     */
    public static Vector<LocalId> getReportHeaderFooterLocationList(Application application) {
        Vector<LocalId> list = new Vector<>();

        list.addElement(new LocalId(application, 0, "Header"));
        list.addElement(new LocalId(application, 1, "Footer"));

        return list;
    }


    /**
     * Returns eleven header or footer content types; id 10 ("Report ID") is listed before id 9
     * ("Graphic"), so the last two indexes hold ids 10 then 9.
     */
    public static Vector<LocalId> getReportHeaderFooterTypesList(Application application) {
        Vector<LocalId> list = new Vector<>();

        list.addElement(new LocalId(application, 0, "Text"));
        list.addElement(new LocalId(application, 1, "Run date"));
        list.addElement(new LocalId(application, 2, "Run date / time"));
        list.addElement(new LocalId(application, 3, "Page header"));
        list.addElement(new LocalId(application, 4, "Current month"));
        list.addElement(new LocalId(application, 5, "Current year"));
        list.addElement(new LocalId(application, 6, "Page number"));
        list.addElement(new LocalId(application, 7, "As at current month / year"));
        list.addElement(new LocalId(application, 8, "Period ending current month / year"));
        list.addElement(new LocalId(application, 10, "Report ID"));
        list.addElement(new LocalId(application, 9, "Graphic"));

        return list;
    }


    /**
     * Returns four alignments in display order Absolute, Center, Left, Right while their ids are
     * 0, 3, 1, 2, so index 1 holds id 3.
     */
    public static Vector<LocalId> getReportHeaderFooterAlignmentList(Application application) {
        Vector<LocalId> list = new Vector<>();

        list.addElement(new LocalId(application, 0, "Absolute"));
        list.addElement(new LocalId(application, 3, "Center"));
        list.addElement(new LocalId(application, 1, "Left"));
        list.addElement(new LocalId(application, 2, "Right"));

        return list;
    }


    /**
     * Returns five report row types, ids 0 to 4 in order; unlike getViewRowTypesList, "Calculated"
     * is 2 here rather than 1, so ids from the two lists do not line up.
     */
    public static Vector<LocalId> getReportRowTypesList(Application application) {

        Vector<LocalId> rowTypesList = new Vector<>();


        rowTypesList.addElement(new LocalId(application, 0, "Detailed"));
        rowTypesList.addElement(new LocalId(application, 1, "Consolidated"));
        rowTypesList.addElement(new LocalId(application, 2, "Calculated"));
        rowTypesList.addElement(new LocalId(application, 3, "Title"));
        rowTypesList.addElement(new LocalId(application, 4, "Blank"));

        return rowTypesList;

    }



    /**
     * Returns seven report column types; ids 5, 4 and 3 are listed in reverse, so index 3 holds id
     * 5 and index 5 holds id 3, while ids 0 to 2 and 6 match their indexes.
     */
    public static Vector<LocalId> getReportColumnTypesList(Application application) {

        Vector<LocalId> typesList = new Vector<>();

        typesList.addElement(new LocalId(application, 0, "Row Title" ));
        typesList.addElement(new LocalId(application, 1, "Class / View Column" ));
        typesList.addElement(new LocalId(application, 2, "Calculated" ));
        typesList.addElement(new LocalId(application, 5, "Element Relationship" ));
        typesList.addElement(new LocalId(application, 4, "Tree Relationship" ));
        typesList.addElement(new LocalId(application, 3, "Lookup" ));
        typesList.addElement(new LocalId(application, 6, "Blank" ));

        return typesList;
    }

    /**
     * Returns fifteen actions whose ids cover 0 to 15 except 3, arranged by display order rather
     * than id: index 0 is id 1, index 1 is id 0 and index 2 is id 15.
     */
    public static Vector<LocalId> getReportCellExceptionActionsList(Application application) {

        Vector<LocalId> list = new Vector<>();

        list.addElement(new LocalId(application, 1, "Do not display cell value"));
        list.addElement(new LocalId(application, 0, "Hide row"));
        list.addElement(new LocalId(application, 15, "Drop row"));
        list.addElement(new LocalId(application, 2, "Reverse sign"));
        list.addElement(new LocalId(application, 10, "Absolute value"));
        list.addElement(new LocalId(application, 4, "Change color / font"));
        list.addElement(new LocalId(application, 8, "Ignore formula"));
        list.addElement(new LocalId(application, 9, "Rows formula takes precendence"));
        list.addElement(new LocalId(application, 5, "Up indicator"));
        list.addElement(new LocalId(application, 6, "Down indicator"));
        list.addElement(new LocalId(application, 7, "Neutral indicator"));
        list.addElement(new LocalId(application, 11, "Show zeros"));
        list.addElement(new LocalId(application, 12, "Show zeros as dash"));
        list.addElement(new LocalId(application, 13, "Hide overscore"));
        list.addElement(new LocalId(application, 14, "Hide underscore"));

        return list;
    }


    /**
     * Returns eight conditions; the inclusive comparisons use ids 7 and 8 and sit right after
     * their strict forms, so index 4 holds id 7 and "Value exists" (id 5) is last at index 7,
     * while id 6 is unused.
     */
    public static Vector<LocalId> getReportCellExceptionConditionList(Application application) {

        Vector<LocalId> conditionsList = new Vector<>();

        conditionsList.addElement(new LocalId(application, 0, "Any condition"));
        conditionsList.addElement(new LocalId(application, 1, "Equals"));
        conditionsList.addElement(new LocalId(application, 2, "Not Equals"));
        conditionsList.addElement(new LocalId(application, 3, "Greater than"));
        conditionsList.addElement(new LocalId(application, 7, "Greater than / equals"));
        conditionsList.addElement(new LocalId(application, 4, "Less than"));
        conditionsList.addElement(new LocalId(application, 8, "Less than / equals"));
        conditionsList.addElement(new LocalId(application, 5, "Value exists"));

        return conditionsList;
    }



    /**
     * Returns five add-in return types, ids 0 to 4 in order.
     */
    public static Vector<LocalId> getAddinReturnTypesList(Application application) {


        Vector<LocalId>  typesList = new Vector<>();

        typesList.addElement(new LocalId(application, 0, "Numeric"));
        typesList.addElement(new LocalId(application, 1, "Text"));
        typesList.addElement(new LocalId(application, 2, "Date"));
        typesList.addElement(new LocalId(application, 3, "Checkbox"));
        typesList.addElement(new LocalId(application, 4, "Element Item"));

        return typesList;
    }

    /**
     * Returns four roles with ids 0 to 3; getPlanRequestRoles uses the same ids and labels except
     * that id 2 is a request administrator instead of a project administrator.
     */
    public static Vector<LocalId> getCapitalPlanRoles(Application application) {


        Vector<LocalId>  roles = new Vector<>();

        roles.addElement(new LocalId(application, 0, "System Administrator"));
        roles.addElement(new LocalId(application, 1, "Model Administrator"));
        roles.addElement(new LocalId(application, 2, "Project Administrator"));
        roles.addElement(new LocalId(application, 3, "Planner"));

        return roles;
    }

    /**
     * Returns six detail report sections, ids 0 to 5 in order.
     */
    public static Vector<LocalId> getCapitalPlanDetailReportSectionOptions(Application application) {


        Vector<LocalId>  selections = new Vector<>();

        selections.addElement(new LocalId(application, 0, "Description"));
        selections.addElement(new LocalId(application, 1, "Priority"));
        selections.addElement(new LocalId(application, 2, "Budget"));
        selections.addElement(new LocalId(application, 3, "Operating Impact"));
        selections.addElement(new LocalId(application, 4, "Attributes"));
        selections.addElement(new LocalId(application, 5, "Gallery"));

        return selections;
    }

    /**
     * Returns two ad hoc report types whose ids start at 1, not 0, so index 0 holds id 1.
     */
    public static Vector<LocalId> getAdhocReportTypes(Application application) {


        Vector<LocalId>  reportTypes = new Vector<>();

        reportTypes.addElement(new LocalId(application, 1, "Capital"));
        reportTypes.addElement(new LocalId(application, 2, "Request"));


        return reportTypes;
    }

    /**
     * Returns four rollover actions, ids 0 to 3 in order.
     */
    public static Vector<LocalId> getRolloverActionTypes(Application application) {


        Vector<LocalId>  actionTypes = new Vector<>();

        actionTypes.addElement(new LocalId(application, 0, "Move"));
        actionTypes.addElement(new LocalId(application, 1, "Replace"));
        actionTypes.addElement(new LocalId(application, 2, "Merge"));
        actionTypes.addElement(new LocalId(application, 3, "Drop"));

        return actionTypes;
    }

    /**
     * Returns four roles, ids 0 to 3 in order, mirroring getCapitalPlanRoles.
     */
    public static Vector<LocalId> getPlanRequestRoles(Application application) {


        Vector<LocalId>  roles = new Vector<>();

        roles.addElement(new LocalId(application, 0, "System Administrator"));
        roles.addElement(new LocalId(application, 1, "Model Administrator"));
        roles.addElement(new LocalId(application, 2, "Request Administrator"));
        roles.addElement(new LocalId(application, 3, "Planner"));

        return roles;
    }

    /**
     * Matches getCapitalPlanDetailReportSectionOptions but has no id 3 ("Operating Impact"), so
     * from "Attributes" on the index is one below the id: index 3 holds id 4.
     */
    public static Vector<LocalId> getPlanRequestDetailReportSectionOptions(Application application) {


        Vector<LocalId>  selections = new Vector<>();

        selections.addElement(new LocalId(application, 0, "Description"));
        selections.addElement(new LocalId(application, 1, "Priority"));
        selections.addElement(new LocalId(application, 2, "Budget"));
        selections.addElement(new LocalId(application, 4, "Attributes"));
        selections.addElement(new LocalId(application, 5, "Gallery"));


        return selections;
    }


    /**
     * Returns nine chart types grouped by kind; the ids run 0 to 2, then 10, 11, 14, 13, 15, 16,
     * which leaves 3 to 9 and 12 without an entry and places Area (14) before Stacked Bar (13).
     */
    public static Vector<LocalId> getReportChartTypes(Application application) {

        Vector<LocalId>  chartTypes = new Vector<>();

        chartTypes.addElement(new LocalId(application, 0,"Pie Chart"));
        chartTypes.addElement(new LocalId(application, 1, "3D Pie Chart"));
        chartTypes.addElement(new LocalId(application, 2, "Ring Chart"));
        chartTypes.addElement(new LocalId(application, 10, "Bar Chart"));
        chartTypes.addElement(new LocalId(application, 11, "3D Bar Chart"));
        chartTypes.addElement(new LocalId(application, 14, "Area Chart"));
        chartTypes.addElement(new LocalId(application, 13, "Stacked Bar Chart"));
        chartTypes.addElement(new LocalId(application, 15, "2D Line Chart"));
        chartTypes.addElement(new LocalId(application, 16, "3D Line Chart"));

        return chartTypes;
    }

    /**
     * Returns two units of measure for reports, 0 for inches and 1 for millimetres, with uppercase
     * labels.
     */
    public  static Vector<LocalId> getReportUOM(Application application) {

        Vector<LocalId>  uom = new Vector<>();

        uom.addElement(new LocalId(application, 0, "INCHES"));
        uom.addElement(new LocalId(application, 1, "MM"));

        return uom;
    }


}
