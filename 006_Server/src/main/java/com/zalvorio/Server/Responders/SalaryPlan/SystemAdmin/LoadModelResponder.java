/*
 * Loads a model data set for the session's user. The year, version and element mapping carried by
 * the request are passed to the salary plan data source, and the set it returns goes straight into
 * a load-model response. Exceptions from the data source are not caught here and leave through the
 * throws clause.
 */
package com.zalvorio.Server.Responders.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.SystemAdmin.LoadModelResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class LoadModelResponder implements Responder {
  @Override
  public Response processRequest(
      Request pRequest,
      Application pApplication,
      DBConnection pConnection,
      Locale pLocale,
      Session pSession)
      throws Exception {
    // Type guard: a mismatched request gets an error response holding its class name, so the cast
    // on the next lines cannot fail.
    if (!(pRequest instanceof LoadModelRequest)) {
      return new GeneralErrorResponse(
          "S-0011", "ERR-S-0011", pRequest.getClass().toString(), null, "Server");
    }
    LoadModelRequest req = (LoadModelRequest) pRequest;

    ModelDataSet modelDataSet =
        pApplication
            .getSalaryPlanDataSource()
            .getModelDataSet(
                pApplication,
                pConnection,
                pSession.getUser(),
                req.getYear(),
                req.getVersion(),
                req.getElementMapping());
    return new LoadModelResponse(modelDataSet);
  }
}
