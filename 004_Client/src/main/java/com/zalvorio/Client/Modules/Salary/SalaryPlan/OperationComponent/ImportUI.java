/*
 * Builds import parameters for the data model's selected year and version from the choices in
 * ImportPanel, and shows the returned messages after the import. A database import carries only
 * the source flag, while an Excel import also carries the whole file read into a byte array. Any
 * failure while getting the file is shown to the user and null is returned instead of parameters.
 * getUIPanel returns an empty placeholder until the instance is initialized, and after that it
 * creates and caches one ImportPanel.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ImportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JPanel;

public class ImportUI extends SPOperationUIStd {

    private ImportPanel panel;


    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
        return new ImportUI().init(application, operation, dataModel, componentState);
    }

    public JPanel getUIPanel() {
        if (!isInitialized())
            return new JPanel();
        if (panel != null)
            return panel;
        panel = new ImportPanel(getApplication());
        return panel;
    }

    public boolean isInitData() {
        return false;
    }

    public void setInitData(SPOperationParameters data) {

    }

    public void setInitState() {
        if (isInitialized() && panel != null) {
            getComponentState().rowObjectChanged(true);
        }
    }


    public SPOperationParameters getRunTimeParams() {
        if (isInitialized() && panel != null) {
            ImportParameters parameters = new ImportParameters(getOperation(), getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
            parameters.setImportFromExcel(panel.isImportFromExcel());

            // Database imports need no file, so they return here without reading the Excel path.
            if (!parameters.isImportFromExcel())
                return parameters;

            File file = panel.getExcelFile();
            try {
                if (file == null)
                    throw new Exception(getApplication().getLocalName("No Excel file specified"));

                FileInputStream is = new FileInputStream(file);
                // Get the size of the file
                long length = file.length();
                // You cannot create an array using a long type.
                // It needs to be an int type.
                // Before converting to an int type, check
                // to ensure that file is not larger than Integer.MAX_VALUE.
                if (length > Integer.MAX_VALUE)
                    throw new Exception(getApplication().getLocalName("File is too large"));

                // Create the byte array to hold the data
                byte[] bytes = new byte[(int) length];

                // Read in the bytes
                int offset = 0;
                int numRead = 0;
                // A single read can return fewer bytes than asked for, so the loop keeps filling
                // the remaining space until the array is full or read returns -1 at end of stream.
                while (offset < bytes.length
                        && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                    offset += numRead;
                }

                // Ensure all the bytes have been read in
                if (offset < bytes.length) {
                    // Reached when the stream ends before the expected length, for example if the
                    // file became shorter after its length was taken.
                    throw new Exception(getApplication().getLocalName("Could not completely read file " + file.getName()));
                }
                // Close the input stream
                is.close();

                parameters.setExcelData(bytes);
                return parameters;
            } catch (Exception ex) {
                getApplication().getErrorManager().showInformationMessage(ex.getMessage());
            }
        }
        // Also reached when the instance is not initialized or the panel was never created, so the
        // caller gets null in those cases too.
        return null;
    }

    public void afterExecute(SPOperationStatus status) {
        if (isInitialized() && panel != null) {
            // Replaces the status table with the messages carried by the returned status.
            panel.setMessages(status.getMessages());
        }
    }
}
