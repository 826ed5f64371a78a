/*
 * Returns the stored picture of one employee as a GalleryImage, read through the salary-plan data
 * source and sent back unchanged in a LoadEmployeePictureResponse.
 */
package com.zalvorio.Server.Responders.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureRequest;
import com.zalvorio.ClientServer.RequestResponse.SalaryPlan.EmployeePositionAdmin.LoadEmployeePictureResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

/**
 * Реализация Responder для LoadEmployeePictureResponse.
 */
public class LoadEmployeePictureResponder implements Responder {
    @Override
    public Response processRequest(Request request, Application application, DBConnection dbConnection, Locale locale,
                                   Session session) throws Exception {
        // Other request types are rejected with an error response naming their class, so the cast
        // below cannot throw ClassCastException.
        if (!(request instanceof LoadEmployeePictureRequest)) {
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        LoadEmployeePictureRequest req = (LoadEmployeePictureRequest)request;
        // Unlike the existence checks, only the employee is passed, with no year or version;
        // whatever the data source returns, null included, goes into the response as is.
        GalleryImage picture = application.getSalaryPlanDataSource().loadEmployeePicture(application, dbConnection,
                req.getEmployee());
        return new LoadEmployeePictureResponse(picture);
    }
}
