/*
 * Handles a report that a cell changed in a view with an add-in attached. It passes the add-in,
 * view, version, class outline, year, row, column, before and after values and row cells to a new
 * AddInManagerServer. It then returns the cells that the manager reports as updated. Any other
 * request type gets the generic S-0011 error response naming the received class.
 */
package com.zalvorio.Server.Responders.AddIns;

import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInCellChangedRequest;
import com.zalvorio.ClientServer.RequestResponse.AddIns.UpdateAddInCellChangedResponse;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Managers.AddInManager.AddInManagerServer;
import com.zalvorio.Server.Responders.Responder;

import java.util.ArrayList;
import java.util.Locale;

public class UpdateAddInCellChangedResponder implements Responder
{

    @Override
    public Response processRequest(Request request, Application application, DBConnection sourceDBConnection, Locale locale, Session session)
            throws Exception
    {
        Response result;
        
        // The type check guards the cast below, so a request routed here by mistake is answered
        // rather than thrown.
        if (request instanceof UpdateAddInCellChangedRequest)
        {
            UpdateAddInCellChangedRequest req = (UpdateAddInCellChangedRequest) request;
            
            // A new manager is built for each request. Only the session's user is passed here,
            // whereas the on-save responder passes the whole session.
            ArrayList<Cell> updates = new AddInManagerServer(application).processCellChangedAddIn(application,sourceDBConnection, session.getUser(),
                    req.getAddIn(), req.getView(), req.getVersion(), req.getClassOutline(), req.getYear(), req.getRow(), req.getCol(),req.getBefore(),req.getAfter(),req.getRowCells());
            
            result = new UpdateAddInCellChangedResponse(updates);           
        }
        else
        {
            result = new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
        }
        
        return result;
    }

}
