package @ResponderBase@.@ResponderPackage@;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import @RequestResponseBase@.@RequestResponsePackage@.@Name@Request;
import @RequestResponseBase@.@RequestResponsePackage@.@Name@Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class @Name@Responder implements Responder {

	/**
	 Called by a request batch to process a request.
	
	 @param request the request
	 @param application the Application
	 @param connection the database connection
	 @param locale the calling Locale
	 @param session the logged in session
	 @return the Response
	*/
	@Override
	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale,
		Session session) throws Exception {
		if (!(request instanceof @Name@Request))
			return new GeneralErrorResponse("S-0011", "ERR-S-0011", request.getClass().toString(), null, "Server");
		@Name@Request req = (@Name@Request) request;
		return (new @Name@Response());
	}

}
