/*
 * Runs one add-in routine through the data model on a SwingWorker background thread and brackets
 * the run with bookkeeping. The worker listens to its own state changes. On STARTED it marks the
 * routine executing, registers itself with the data model, starts a progress-checking thread and
 * reports the start. done, which SwingWorker calls on the event dispatch thread after
 * doInBackground finishes, stops the checker, unregisters, clears the flag and reports completion.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.AddInRoutines;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public class AddInRoutineSwingWorker extends SwingWorker<AddInRoutineReturnValue, Object> implements PropertyChangeListener
{
  private AddInRoutine addInRoutine;
  private ModelAdminDataModel dataModel;
  private ModelAdminProgressChecker progressChecker;
  
  public AddInRoutineSwingWorker(AddInRoutine addInRoutine, ModelAdminDataModel dataModel)
  {
    super();
    this.addInRoutine = addInRoutine;
    this.dataModel = dataModel;
    // Listening to itself is what triggers started(), so this registration has to be in place
    // before the worker is executed.
    addPropertyChangeListener(this);
  }

  protected AddInRoutineReturnValue doInBackground() throws Exception
  {
    return dataModel.executeAddInRoutine(addInRoutine);
  }


  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equals("state"))
    {
      if (evt.getNewValue().equals(SwingWorker.StateValue.STARTED))
      {
        started();
      }
    }
  }

  private void started()
  {
    addInRoutine.setExecuting(true);
    dataModel.addExecutingAddInRoutine(addInRoutine, this);

    progressChecker = new ModelAdminProgressChecker(dataModel, addInRoutine);
    (new Thread(progressChecker)).start();

    dataModel.processStarted(addInRoutine);
  }

  protected void done()
  {
    progressChecker.stop();
    dataModel.removeExecutingAddInRoutine(addInRoutine);
    addInRoutine.setExecuting(false);
    dataModel.processComplete(addInRoutine);
  }
  
  /**
   * Swaps in a new routine object mid-run and points the progress checker at it. progressChecker
   * is assigned only in started(), so this needs the worker to have started.
   */
  public void replaceAddInRoutine(AddInRoutine addInRoutine)
  {
    // Carry the executing state of the replaced routine over to the new one
    boolean executing = this.addInRoutine.isExecuting();
    this.addInRoutine = addInRoutine;
    progressChecker.replaceMonitorable(addInRoutine);
    addInRoutine.setExecuting(executing);
  }
}
