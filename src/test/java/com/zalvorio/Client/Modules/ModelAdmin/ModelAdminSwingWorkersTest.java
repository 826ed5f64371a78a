package com.zalvorio.Client.Modules.ModelAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ErrorManager;
import com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports.ExportSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations.AllocationSwingWorker;
import com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations.CalculationSwingWorker;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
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

import org.junit.Before;
import org.junit.Test;

/**
 * Model admin's allocations, calculations and exports: a run that throws on the client is reported
 * as an error once its worker is done, and the item is no longer executing.
 */
public class ModelAdminSwingWorkersTest
{
	private final List<String> errors = new ArrayList<String>();
	private ModelAdminDataModel dataModel;

	@Before
	public void setUp() throws Exception
	{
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
					public void execute(Allocation allocation)
					{
						throw new IllegalStateException("allocation run failed");
					}

					public void execute(Calculation calculation)
					{
						throw new IllegalStateException("calculation run failed");
					}

					public void execute(Export exp)
					{
						throw new IllegalStateException("export failed");
					}

					public void updateProcessRecord(ClientToServerPipe progressPipe, Monitorable monitorable, boolean remove)
					{
					}
				};
			}
		});
	}

	/** Runs the worker to its end and checks that the one error reported is the run's. */
	private void runAndCheckReported(SwingWorker<?, ?> sw, String message) throws Exception
	{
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
		assertTrue(errors.get(0), errors.get(0).contains(message));
	}

	@Test
	public void anAllocationRunThatThrowsIsReported() throws Exception
	{
		Allocation allocation = new Allocation("ALLOC");
		runAndCheckReported(new AllocationSwingWorker(Collections.singletonList(allocation), dataModel), "allocation run failed");
		assertTrue(!allocation.isExecuting() && !dataModel.isAllocationExecuting(allocation));
	}

	@Test
	public void aCalculationRunThatThrowsIsReported() throws Exception
	{
		Calculation calculation = new Calculation("CALC");
		runAndCheckReported(new CalculationSwingWorker(Collections.singletonList(calculation), dataModel), "calculation run failed");
		assertTrue(!calculation.isExecuting() && !dataModel.isCalculationExecuting(calculation));
	}

	@Test
	public void anExportThatThrowsIsReported() throws Exception
	{
		Export exp = new Export("EXP");
		runAndCheckReported(new ExportSwingWorker(exp, dataModel), "export failed");
		assertTrue(!exp.isExecuting() && !dataModel.isExportExecuting(exp));
	}
}
