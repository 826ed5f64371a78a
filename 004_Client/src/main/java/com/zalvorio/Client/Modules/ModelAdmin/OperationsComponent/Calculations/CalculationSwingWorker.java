/*
 * Runs a list of calculations one after another on a SwingWorker background thread, sharing a
 * single progress-checker thread across them. For each calculation it resets progress, flags the
 * calculation as executing, registers it with the data model and calls the blocking execute; a
 * finally block always unregisters it afterwards. The loop stops after the first calculation whose
 * cancel was requested. done(), on the event thread, stops the checker, reports completion for the
 * last calculation run, clears its cancel flag and passes any exception from the background work
 * to the error manager.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingWorker;

public class CalculationSwingWorker extends SwingWorker<String, Object> implements PropertyChangeListener {
    private List<Calculation> calculations;
    private ModelAdminDataModel dataModel;
    private ModelAdminProgressChecker progressChecker;
    private Calculation currentCalculation;
    
    public CalculationSwingWorker(List<Calculation> calculations, ModelAdminDataModel dataModel) {
        this.calculations = calculations;
        this.dataModel = dataModel;
        addPropertyChangeListener(this);
    }

    @Override
    protected String doInBackground() throws Exception {
        for (Calculation calculation : calculations) {
            // currentCalculation is read by done() once the loop ends, so it must hold the last
            // calculation that was started.
            currentCalculation = calculation;
            calculation.getProcessRecord().setPercentComplete(0);
            calculation.setExecuting(true);
            dataModel.addExecutingCalculation(calculation, this);
            
            // Only the first calculation creates and starts the checker thread and calls
            // processStarted; each later one just retargets the running checker.
            if (progressChecker == null) {
                progressChecker = new ModelAdminProgressChecker(
                        dataModel, calculation);
                new Thread(progressChecker).start();
                dataModel.processStarted(calculation);
            } else {
                progressChecker.replaceMonitorable(calculation);
            }
            
            try {
                dataModel.execute(calculation);
            } finally {
                // The finally block clears the executing state even when execute throws; the
                // exception then ends the loop, and done() reports it through get().
                calculationExecutingDone(currentCalculation);
            }
            
            if (currentCalculation.isCancelRequested()) {
                break;
            }
        }
        
        return "";
    }
    
    public void propertyChange(PropertyChangeEvent evt) {

    }
    
    @Override
    protected void done() {
        progressChecker.stop();
        dataModel.processComplete(currentCalculation);
        currentCalculation.setCancelRequested(false);
        // a run that threw is reported to the user
        try {
            get();
        } catch (Exception ex) {
            dataModel.getApplication().getErrorManager().processErrors(new ResponseBatch(new GeneralErrorResponse("C-0000", "Execute Calculation", null, ex, "Client"), true, false));
        }
    }
    
    private void calculationExecutingDone(Calculation calculation) {
        dataModel.removeExecutingCalculation(calculation);
        calculation.setExecuting(false);
    }
    
    /**
     * Points the running checker at another calculation; the checker exists only after
     * doInBackground has started the first calculation.
     */
    public void replaceCalculation(Calculation calculation) {
        progressChecker.replaceMonitorable(calculation);
    }
    
}
