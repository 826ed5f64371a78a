package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Executes a list of allocations one after another on a background thread, sharing a single
 * progress checker.
 */
public class AllocationSwingWorker extends SwingWorker<String, Object> implements PropertyChangeListener {
	private List<Allocation> allocations;
	private ModelAdminDataModel dataModel;
	private ModelAdminProgressChecker progressChecker;
	private Allocation currentAllocation;

	public AllocationSwingWorker(List<Allocation> allocations, ModelAdminDataModel dataModel) {
		this.allocations = allocations;
		this.dataModel = dataModel;
		addPropertyChangeListener(this);
	}

	/**
	 * doInBackground() is where our thread will do it's processing
	 */
	@Override
	protected String doInBackground() throws Exception {
		// this routine will execute the allocations, one at a time
		for (Allocation allocation : allocations) {
			// new allocation being executed
			currentAllocation = allocation;

			// set process record to null allocation initialization will create a new process record
			allocation.setProcessRecord(null);
			allocation.getProcessRecord().setPercentComplete(0);
			allocation.setExecuting(true);
            dataModel.addExecutingAllocation(allocation, this);
			// if this is the first allocation to execute, setup progress checker
			if (progressChecker == null) {
				progressChecker = new ModelAdminProgressChecker(dataModel, allocation);
				new Thread(progressChecker).start();
				dataModel.processStarted(allocation);
			} else {
			    progressChecker.replaceMonitorable(allocation);
			}

			// request server to execute allocation
			try {
				dataModel.execute(allocation);
			} finally {
				// execution of allocation is complete
				allocationExecutingDone(currentAllocation);
			}

			// check if cancel was requested
			if (currentAllocation.isCancelRequested())
			    break;
		}
		return "";
	}

	public void propertyChange(PropertyChangeEvent evt) {
	}

	/*
	 * called on the EDT once the processing is done, successfully or not
	 */
	@Override
	protected void done() {
		// shutdown process checker
		progressChecker.stop();
		dataModel.processComplete(currentAllocation);
		// Clears the cancel flag so the allocation can be executed again later.
		currentAllocation.setCancelRequested(false);
		// a run that threw is reported to the user
		try {
			get();
		} catch (Exception ex) {
			dataModel.getApplication().getErrorManager().processErrors(new ResponseBatch(new GeneralErrorResponse("C-0000", "Execute Allocation", null, ex, "Client"), true, false));
		}
	}


	private void allocationExecutingDone(Allocation allocation) {
		// allocation executing is done
		dataModel.removeExecutingAllocation(allocation);
		allocation.setExecuting(false);
	}

	public void replaceAllocation(Allocation allocation) {
		progressChecker.replaceMonitorable(allocation);
	}

	public Allocation getCurrentAllocation() {
	    return currentAllocation;
	}
}
