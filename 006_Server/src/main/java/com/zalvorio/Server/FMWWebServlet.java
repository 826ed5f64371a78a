package com.zalvorio.Server;

import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.Utilities.Encryption.SealedRequest;
import com.zalvorio.ClientServer.Utilities.Encryption.SealedResponse;
import com.zalvorio.Server.Managers.Dispatcher;
import com.zalvorio.Server.Managers.MemoryManager.ThreadMemoryWatchDog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.crypto.SecretKey;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FMWWebServlet extends HttpServlet 
{
	private Application						application;
	
	private int BUFFER_SIZE = 2048;
	
	public void init()
	{		System.clearProperty("sun.java2d.d3d");
	System.setProperty("sun.java2d.d3d", "false");
	try {
	    // Check that a temporary file can be created
	    File tmp = File.createTempFile("XXX", ".txt");
	    tmp.deleteOnExit();
	} catch (IOException e) {
	    // Force ImageIO to not use disk caching.
	    ImageIO.setUseCache(false);
	}
		
		log("Initializing FMW Web Servlet");
			application = new Application(this);
	}

	@Override
	public void destroy()
	{
		application.destroy();
		
		log("FMW Web Servlet Destroyed");
	}


	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		ThreadMemoryWatchDog watchDog = new ThreadMemoryWatchDog(application, Thread.currentThread());
		String requestBatchDescription = "<Unknown>";
		SecretKey secretKey = null;
		
		try
		{
			// The request may arrive sealed (encrypted with a session secret key) or unsealed.

			ObjectInputStream inputFromClient = new ObjectInputStream(new BufferedInputStream(req.getInputStream(),BUFFER_SIZE));
			inputFromClient.setObjectInputFilter(SealedRequest.FILTER);

			Object requestObject = inputFromClient.readObject();

			if (requestObject == null)
			{
				inputFromClient.close();

				return;
			}

			SealedRequest sealedRequest = (SealedRequest)requestObject;

			RequestBatch reqBatch = null;
			ResponseBatch respBatch = null;
			
			if (sealedRequest.isSealed())
			{
				secretKey = application.getSessionManager().getSecretKey(sealedRequest.getSecretKeyIndex());
				
				if (secretKey == null)
				{	// Invalid secret key, generate a reject message
							
					respBatch = new ResponseBatch(false);
					
					respBatch.addResponse(
							new GeneralErrorResponse("S-0003",
							
									"Request rejected because session OR encryption key not valid",
									"",
									null,
									"Server"), true);
					
					application.log("Request rejected because session OR encryption key not valid");					
				}
				else
				{
					// Decrypt the request batch

					reqBatch = sealedRequest.getRequestBatch(secretKey);
				}
			}
			else
			{
				reqBatch = sealedRequest.getRequestBatch(null);
			}

			if (reqBatch != null)
			{
				requestBatchDescription = reqBatch.getRequestDescription();
			}
			
			inputFromClient.close();	// All done with the request object so close the input stream.

			if ((respBatch == null) && (reqBatch != null))
			{
				try
				{
					respBatch = Dispatcher.dispatch(reqBatch, application, watchDog);
				}
				catch(Exception Ex)
				{
					respBatch = new ResponseBatch(
							
							new GeneralErrorResponse("S-0000",
									"Dispatch of Request Failed",
									"Request : " + requestBatchDescription,
									Ex,
									"Server"),
							true, reqBatch.seal());
				}
			}

			res.setBufferSize(BUFFER_SIZE);
			res.setContentType("binary/x-java-serialized");

			OutputStream output = res.getOutputStream();
			ObjectOutputStream outputToClient = new ObjectOutputStream(new BufferedOutputStream(output, BUFFER_SIZE));
			
			outputToClient.writeObject(new SealedResponse(respBatch, secretKey, respBatch.seal(), application.getParameters().getNetworkCompressionLevel(), BUFFER_SIZE));
			// Use the flushBuffer() method to force any response text in the servlet's output buffer to be sent
			// to the client.
			res.flushBuffer();
			
			outputToClient.flush();
			outputToClient.close();
		}
		catch(Throwable Ex)
		{
			Ex.printStackTrace();

			application.log("Request " + requestBatchDescription);
			application.log(Ex);
		}

		watchDog.stop();
	}
	
	 /**
	   * Handle HTTP GET requests 
	   **/
	  public void doGet(HttpServletRequest req, HttpServletResponse response)
	         throws ServletException, IOException 
	  {
	    // Use "response" to specify the HTTP response status code
	    // and headers. For example, to specify that the response
	    // data is HTML, you must set the Content-Type header.
	    // Next, get the PrintWriter output stream from the
	    // response object. Finally, write the response data.
	    // NOTE: Do all of this BEFORE you write any data!
		
	    response.setContentType("text/html");
	    PrintWriter out = response.getWriter();
	    out.println("<HTML><HEAD><TITLE>");
	    out.println("FMW Web");
	    out.println("</TITLE></HEAD><BODY>");
	    out.println("<H1>FMW Web Application</H1>");
	    out.println("<P>This application should be accessed via an FMW application<P>");
	    out.println("</BODY></HTML>");
	    out.close();
	  }
}
