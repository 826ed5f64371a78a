/*
 * Extends the standard operation parameters with a choice of spreadsheet import and the raw bytes
 * of that spreadsheet.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;

public class ImportParameters extends SPOperationParametersStd {
    private boolean importFromExcel;
    private byte[] excelData;

    /**
     * Defaults to not importing from a spreadsheet and to a zero-length byte array, so
     * getExcelData does not return null unless setExcelData is given null.
     */
    public ImportParameters(SPOperation operation, SalaryPlanYear year, SalaryPlanVersion version) {
        super(operation, year, version);
        importFromExcel = false;
        excelData = new byte[0];
    }

    public boolean isImportFromExcel() {
        return importFromExcel;
    }

    public void setImportFromExcel(boolean importFromExcel) {
        this.importFromExcel = importFromExcel;
    }

    public byte[] getExcelData() {
        return excelData;
    }

    /**
     * Keeps the caller's array reference without copying, so later writes to that array change the
     * data held here.
     */
    public void setExcelData(byte[] excelData) {
        this.excelData = excelData;
    }
}
