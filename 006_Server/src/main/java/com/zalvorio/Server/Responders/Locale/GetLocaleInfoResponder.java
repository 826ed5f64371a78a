/*
 * Answers a locale-info request with the localized strings for the client's locale, looked up
 * through the application's locale manager. The request, database connection and session are not
 * read.
 */
package com.zalvorio.Server.Responders.Locale;

import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.Locale.GetLocaleInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetLocaleInfoResponder implements Responder {
  @Override
  public Response processRequest(Request request,
                                 Application application,
                                 DBConnection db,
                                 Locale clientLocale,
                                 Session session) throws Exception {
    // The locale given by the caller, not anything inside the request, decides which strings come
    // back; the response pairs that locale with its strings.
    LocaleInfo li = application.getLocaleManager().getLocaleStrings(clientLocale);
    return new GetLocaleInfoResponse(clientLocale, li);
  }
}
