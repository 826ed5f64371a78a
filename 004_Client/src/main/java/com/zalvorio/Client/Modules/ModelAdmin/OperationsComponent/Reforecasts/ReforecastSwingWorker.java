/*
 * Runs a reforecast on a background thread through the data model's execute and wraps that run
 * with bookkeeping before and after. When the worker's own state change to STARTED arrives, it
 * flags the reforecast as executing, registers this worker with the data model, starts a progress
 * checker thread and reports the start. done stops the checker, unregisters the worker, clears the
 * flag and reports completion. replaceReforecast lets another Reforecast object take over mid-run
 * without losing the executing flag.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Reforecasts;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Reforecast;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public class ReforecastSwingWorker extends SwingWorker<String, Object> implements PropertyChangeListener{
   private Reforecast ref;
   private ModelAdminDataModel dataModel;
   private ModelAdminProgressChecker progressChecker;
   
   public ReforecastSwingWorker(Reforecast ref, ModelAdminDataModel dataModel) {
      this.ref=ref;
      this.dataModel=dataModel;
      // Listens to itself so that started() runs when the worker's state becomes STARTED.
      this.addPropertyChangeListener(this);
   }

   @Override
   protected String doInBackground() throws Exception {
      this.dataModel.execute(ref);
      
      return "";
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("state") && evt.getNewValue().equals(SwingWorker.StateValue.STARTED) ) {
         started();
      }
   }
   
   private void started() {
      ref.setExecuting(true);
      
      dataModel.addExecutingReforecast(ref, this);
      
      progressChecker = new ModelAdminProgressChecker(dataModel,ref);
      new Thread(progressChecker).start();
      
      dataModel.processStarted(ref);
   }
   
   /**
    * Runs once the background work ends, whether it finished or threw, and relies on started()
    * having already created the progress checker.
    */
   @Override
   protected void done() {
      progressChecker.stop();
      dataModel.removeExecutingReforecast(ref);
      
      ref.setExecuting(false);
      dataModel.processComplete(ref);
   }
   
   /**
    * Carries the old object's executing flag over to the new one and points the progress checker
    * at it, so progress and completion are reported against the replacement.
    */
   public void replaceReforecast(Reforecast ref) {
      boolean executing = this.ref.isExecuting();
      this.ref = ref;
      
      progressChecker.replaceMonitorable(ref);
      //Restore runtime status
      ref.setExecuting(executing);
   }
}
