/*
 * Runs one export's execution on a SwingWorker background thread and keeps the data model's record
 * of executing exports in step with it. When the worker reports STARTED, it marks the export
 * executing, registers itself and starts a progress-checker thread. done undoes that, signals
 * completion and reports any exception the execution threw.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminProgressChecker;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingWorker;

public class ExportSwingWorker
		extends
			SwingWorker<String, Object>
		implements
			PropertyChangeListener
{
	private Export exp;
	private ModelAdminDataModel dataModel;
	private ModelAdminProgressChecker progressChecker;

	public ExportSwingWorker(Export exp, ModelAdminDataModel dataModel)
	{
		super();
		this.exp = exp;
		this.dataModel = dataModel;

		// Listening to its own events is what calls started() once the state becomes STARTED.
		this.addPropertyChangeListener(this);
	}

	@Override
	protected String doInBackground() throws Exception
	{
		dataModel.execute(exp);
		// The result string is not used; get() in done only serves to surface exceptions.
		return "";
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("state")) //$NON-NLS-1$
		{
			if (evt.getNewValue().equals(SwingWorker.StateValue.STARTED))
			{
				started();
			}
		}
	}

	private void started()
	{
		exp.setExecuting(true);
		dataModel.addExecutingExport(exp, this);

		progressChecker = new ModelAdminProgressChecker(dataModel, exp);
		new Thread(progressChecker).start();

		dataModel.processStarted(exp);
	}

	@Override
	protected void done()
	{
		// Runs after execution ends, whether it succeeded or threw; it relies on started() having
		// created progressChecker.
		progressChecker.stop();
		dataModel.removeExecutingExport(exp);
		exp.setExecuting(false);

		dataModel.processComplete(exp);
		// an export that threw is reported to the user
		try
		{
			get();
		}
		catch (Exception ex)
		{
			dataModel.getApplication().getErrorManager().processErrors(new ResponseBatch(new GeneralErrorResponse("C-0000", "Execute Export", null, ex, "Client"), true, false));
		}
	}

	public void replaceExport(Export exp)
	{
		// carry the executing state over from the export being replaced
		boolean executing = this.exp.isExecuting();
		this.exp = exp;
		// The progress checker switches to the new export so progress keeps being reported.
		progressChecker.replaceMonitorable(exp);
		exp.setExecuting(executing);
	}
}
