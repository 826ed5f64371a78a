/*
 * Runs one import's execution on a SwingWorker background thread and keeps the data model informed
 * of its lifecycle. A listener registered on the worker itself catches the switch to STARTED,
 * marks the import executing, registers it with the data model, starts a progress checker thread
 * and reports the start. done() then stops that checker, unregisters the import and reports
 * completion. It relies on started() having already created the checker.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public class ImportSwingWorker extends SwingWorker<String, Object> implements PropertyChangeListener {
  private Import imp;
  private ModelAdminDataModel dataModel;
  private ModelAdminProgressChecker progressChecker;

  public ImportSwingWorker(Import imp,ModelAdminDataModel dataModel) {
   this.imp=imp;
   this.dataModel=dataModel;
   addPropertyChangeListener(this);
  }

  protected String doInBackground() throws Exception {
    dataModel.execute(imp);
    return "";
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // SwingWorker delivers property changes on the event dispatch thread, so this start
    // bookkeeping runs there rather than in doInBackground.
    if (evt.getPropertyName().equals("state")) {
      if (evt.getNewValue().equals(SwingWorker.StateValue.STARTED)) {
        started();
      }
    }
  }

  private void started() {
    imp.setExecuting(true);
    dataModel.addExecutingImport(imp,ImportSwingWorker.this);
    progressChecker=new ModelAdminProgressChecker(dataModel,imp);
    new Thread(progressChecker).start();
    dataModel.processStarted(imp);
  }

  protected void done() {
    progressChecker.stop();
    dataModel.removeExecutingImport(imp);
    imp.setExecuting(false);
    dataModel.processComplete(imp);
  }

  /**
   * Lets a running worker follow a replacement import object, and points the progress checker at
   * the new import as well.
   */
  public void replaceImport(Import imp) {
    // carry the executing state of the replaced import over to the new one
    boolean executing=this.imp.isExecuting();
    this.imp=imp;
    progressChecker.replaceMonitorable(imp);
    imp.setExecuting(executing);
  }

}
