/*
 * Gathers all locale strings and the available locales from the locale manager into one response,
 * then tries to take the localization component lock for the calling session. The lock outcome and
 * holder name are set on the response after it is built.
 */
package com.zalvorio.Server.Responders.SystemAdmin;

import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.Data.Locking.LocalizationComponentLock;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAllLocaleInfoRequest;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAllLocaleInfoResponse;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.Locale;
import java.util.Vector;

public class GetAllLocaleInfoResponder implements com.zalvorio.Server.Responders.Responder
{
    @Override
    public Response processRequest(Request request, Application app, DBConnection dbConn, Locale clientLocale, Session sess) throws Exception
    {
        if (!(request instanceof GetAllLocaleInfoRequest))
            return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");

        GetAllLocaleInfoRequest req = (GetAllLocaleInfoRequest) request;

        // Both values are read before any locking, so the client receives them even when the lock
        // is refused.
        LocaleInfo li = app.getLocaleManager().getLocaleStrings();
        Vector al = app.getLocaleManager().getAvailableLocales();
        GetAllLocaleInfoResponse resp = new GetAllLocaleInfoResponse(li, al);
        LocalizationComponentLock lock = new LocalizationComponentLock();
        boolean locked = app.getLockManager().createObjectLock(lock, sess, false);

        resp.setLocked(locked);
        // An empty string means whoHasLock returned null; otherwise the holder's user name is
        // sent.
        String lockedBy = "";
        if(lock.whoHasLock() != null)
            lockedBy = lock.whoHasLock().getUser().getUserName();
        resp.setLockedBy(lockedBy);

        return resp;
    }
}
