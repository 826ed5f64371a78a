/*
 * Stores a new picture for one employee through the salary-plan data source and acknowledges with
 * an empty UpdateEmployeePictureResponse.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePictureRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.UpdateEmployeePictureResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Реализация Responder для UpdateEmployeePictureResponse.
 */
public class UpdateEmployeePictureResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
                                   Session session) throws Exception {
        // Wrong request types are answered with an error response naming their class rather than
        // reaching the cast.
        if (!(request instanceof UpdateEmployeePictureRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        UpdateEmployeePictureRequest req = (UpdateEmployeePictureRequest)request;
        // The picture is keyed only by employee, with no year, version or user; any exception from
        // the data source propagates out of processRequest, so the empty acknowledgement is sent
        // only after the update returns.
        application.getSalaryPlanDataSource().updateEmployeePicture(application, dbConnection, req.getEmployee(),
                req.getPicture());
        return new UpdateEmployeePictureResponse();
    }
}
