package com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.Common.DeletionMessagePanel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionData;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.CopyYearVersionDataParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperation;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  Operation to specify all parameters and execute Copy year / version data operation
 *
 */
public class CopyYearVersionDataUI extends SPOperationUIStd {
    
    // centre panel to collect parameters included in the CopyYearVersionDataParameters Data object
    private CopyYearVersionDataPanel panel;
    
    
    public SPOperationUI getInstance(Application application, SPOperation operation, SalaryPlanDataModel dataModel, ComponentState componentState) {
        return new CopyYearVersionDataUI().init(application, operation, dataModel, componentState);
    }
    
    
    /**
     *  Return the collection component which will collect parameters used to specify the operations
     *  actions at run time
     *
     */
    public JPanel getUIPanel() {
        
        // Without initialization there is no data model yet, so a blank placeholder is returned
        // and not cached.
        if (!isInitialized()) return new JPanel();			// don't load a component if not yet initailised
        // The panel is built once and reused so its selections survive repeated display.
        if (panel!=null) return panel;
        
        panel = new CopyYearVersionDataPanel(getApplication(), getDataModel(), getComponentState());
    
        return panel;
    }
    
    
    /**
     *  initialise data and state of innser centre component
     */
    public void setInitState() {
        if (!isInitialized()) return;
        // Assumes getUIPanel already built the panel; otherwise this line throws.
        panel.setInitPosition();
    }
    
    
    /**
     *  return the assembled parameters object used for run time details of the operation
     *
     */
    public SPOperationParameters getRunTimeParams() {
        
        
        // Returning null from this method cancels the run.
        CopyYearVersionData copyYearVersionData = panel.getCopyYearVersionData();
        
        
        // check completed component data
        if (copyYearVersionData == null) {
            // currently not possible
            return null;
        }
        
        
        // Warn users if they are going to clear any existing data accidentally
        if (copyYearVersionData.isSelectAllDepartments()) {
            // get confirmation of select all
            String message = getApplication().getLocalName("This will clear ALL data in target Version / Year before copying.\n\nContinue?");
            DeletionMessagePanel messagePanel = new DeletionMessagePanel(getApplication(), message, true, false, null);
            
            int ret  = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    messagePanel,
                    getApplication().getLocalName("Warning"),
                    JOptionPane.YES_NO_OPTION);
            
            
            // Closing the dialog counts as No and cancels the operation.
            if (ret != JOptionPane.YES_OPTION) return null;
        }
      
        
        // return the parameter object
        return new CopyYearVersionDataParameters( getOperation(), copyYearVersionData, getDataModel().getSelectedYear(), getDataModel().getSelectedVersion());
        
        
    }
    
    
    
    /**
     *  ok message display before closing
     *
     */
    public void afterExecute(SPOperationStatus status) {
        JOptionPane.showMessageDialog(getApplication().getFrame(), getApplication().getLocalName("Copy Done!\n\nPlease adjust pay cycles as required"));
       
    }
    
    public boolean isInitData() {
        return false;
    }
    public void setInitData(SPOperationParameters data) {
        
    }
    
}
