/*
 * Fetches the extra parameters for one step of a job schedule. The step names a Scheduleable
 * class, which is loaded by name and created with its no-argument constructor. The instance is
 * asked for parameters only if isAdditionalParams() is true. The response carries the result,
 * which stays null when there are none or the class cannot be used.
 */
package com.zalvorio.Server.Responders.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetStepAdditionalParametersRequest;
import com.zalvorio.ClientServer.RequestResponse.JobScheduler.GetStepAdditionalParametersResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.JobScheduler.Scheduleable;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Responder for {@link GetStepAdditionalParametersRequest}.
 */
public class GetStepAdditionalParametersResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		if (!(request instanceof GetStepAdditionalParametersRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");	
		}

		GetStepAdditionalParametersRequest req = (GetStepAdditionalParametersRequest)request;

		JobScheduleStepParams params = null;
		JobScheduleStep step = req.getJobScheduleStep();
		try {
			// Loading without initialization and then calling asSubclass makes a name that is not
			// a Scheduleable fail with ClassCastException before any instance is made.
			Class<? extends Scheduleable> schedClass = Class.forName(step.getSchedulableClass(), false,
					GetStepAdditionalParametersResponder.class.getClassLoader()).asSubclass(Scheduleable.class);
			Scheduleable sched = schedClass.newInstance();

			if (sched.isAdditionalParams()) {

				params = sched.retrieveAdditionalParameters(application, connection, step, session, false);
			}
		}
		catch(Exception ex) {
			// Any failure, from an unknown class name to an exception inside
			// retrieveAdditionalParameters, is logged and swallowed. The client then gets a
			// response with null params rather than an error.
			application.log("Tried to create an invalid Scheduleable(5) " + step.getSchedulableClass());
			ex.printStackTrace();
		}

		return new GetStepAdditionalParametersResponse(params);
	}
}
