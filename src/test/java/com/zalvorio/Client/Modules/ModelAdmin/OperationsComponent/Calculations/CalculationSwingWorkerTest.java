package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ErrorManager;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.Test;

/**
 * Model admin's calculations: a run that throws on the client is reported as an error once the
 * worker is done, and the calculation is no longer executing.
 */
public class CalculationSwingWorkerTest
{
	private ModelAdminDataModel dataModel;

	@Test
	public void aCalculationRunThatThrowsIsReported() throws Exception
	{
		final List<String> errors = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application application = new Application()
				{
					public ClientToServerPipe getMainPipe()
					{
						return new ClientToServerPipe(this, "");
					}
				};
				try
				{
					Field field = Application.class.getDeclaredField("errorManager");
					field.setAccessible(true);
					field.set(application, new ErrorManager(application)
					{
						public boolean processErrors(ResponseBatch responseBatch, boolean show, boolean simpleDialog)
						{
							for (ErrorResponse er : responseBatch.getErrors())
								errors.add(er.getErrorException().getMessage());
							return true;
						}
					});
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
				dataModel = new ModelAdminDataModel(application)
				{
					public void execute(Calculation calculation)
					{
						throw new IllegalStateException("calculation run failed");
					}

					public void updateProcessRecord(ClientToServerPipe progressPipe, Monitorable monitorable, boolean remove)
					{
					}
				};
			}
		});
		Calculation calculation = new Calculation("CALC");
		CalculationSwingWorker sw = new CalculationSwingWorker(Collections.singletonList(calculation), dataModel);
		final CountDownLatch done = new CountDownLatch(1);
		sw.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (SwingWorker.StateValue.DONE.equals(evt.getNewValue()))
					done.countDown();
			}
		});
		sw.execute();
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).contains("calculation run failed"));
		assertTrue(!calculation.isExecuting() && !dataModel.isCalculationExecuting(calculation));
	}
}
