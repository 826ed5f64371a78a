/*
 * Standard SPOperation: an operation id, the names of its UI and server classes, and a required
 * access level, all fixed at construction. The two follow-up flags, reloading employee position
 * steps and resetting the report list, start false and are turned on through their setters.
 * Ordering and equality come from the operation id alone, so two operations with the same id count
 * as equal even when their classes or access levels differ. The public String constants give fixed
 * operation labels.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

public class SPOperationStd implements SPOperation {
    private static final long serialVersionUID = 50000;
    public static final String MODEL_COMP = "Model compensation";
    public static final String MOVE_EMP = "Move Employees between position-steps";
    public static final String COPY_DATA = "Copy data to another Version / Year";

    //>---------------------------------------------------------
    //> Declare new Operations here
    //>---------------------------------------------------------
    public static final String DELETE_DATA = "Delete data / model from this Version / Year";
    public static final String IMPORT_DATA = "Import data";
    public static final String EXPORT_DATA = "Export data";
    public static final String MAX_ADJUST = "Adjust Position / Step maximums";
    //>---------------------------------------------------------


    private String operationId;
    private String uiClass;
    private String serverClass;
    private int accessLevel;

    private boolean reloadEmployeePositionSteps = false;
    private boolean resetReportList = false;

    /**
     * Class names are stored as plain strings and returned unchanged by the getters. The two flags
     * are not constructor arguments and must be set afterwards.
     */
    public SPOperationStd(String operationId, String uiClass, String serverClass, int accessLevel) {
        this.operationId = operationId;
        this.uiClass = uiClass;
        this.serverClass = serverClass;
        this.accessLevel = accessLevel;
    }

    public String getSPOperationUIClass() {
        return uiClass;
    }

    public String getSPOperationServerClass() {
        return serverClass;
    }

    public String getOperationId() {
        return operationId;
    }


    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * Uses lexicographic String order on operation ids, and accepts any SPOperation
     * implementation, not only this class. For example, "Copy data to another Version / Year"
     * sorts before "Export data". Any argument that is not an SPOperation gives -1.
     */
    public int compareTo(Object o) {
        if (! (o instanceof SPOperation)) return -1;
        SPOperation in = (SPOperation) o;
        return getOperationId().compareTo(in.getOperationId());
    }

    /**
     * Equal exactly when compareTo returns 0, that is, when the operation ids match.
     */
    public boolean equals(Object o) {
        return compareTo(o) == 0;
    }

    public boolean reloadEmployeePositionSteps() {
        return reloadEmployeePositionSteps;
    }

    public boolean resetReportList() {
        return resetReportList;
    }

    public void setReloadEmployeePositionSteps(boolean reloadEmployeePositionSteps) {
        this.reloadEmployeePositionSteps = reloadEmployeePositionSteps;
    }

    public void setResetReportList(boolean resetReportList) {
        this.resetReportList = resetReportList;
    }
}
