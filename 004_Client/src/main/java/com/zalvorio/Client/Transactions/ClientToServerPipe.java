/*
 * Sends a RequestBatch to an HTTP endpoint as a serialized SealedRequest in a POST body, then
 * reads back a SealedResponse and unseals it into a ResponseBatch with the session's secret key.
 * The synchronized sendRequestBatch is the entry point. On the Swing event thread, with the
 * indicator enabled, it runs the exchange in a SwingWorker and rotates the indicator by hand until
 * the worker is done. Otherwise it runs the exchange inline, starting and stopping the indicator's
 * own thread around it. Exceptions and null responses become a ResponseBatch wrapping a
 * GeneralErrorResponse with code C-0000. Optional size and object-graph profiling prints request
 * and response details to standard output.
 */
package com.zalvorio.Client.Transactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.Utilities.Encryption.SealedRequest;
import com.zalvorio.ClientServer.Utilities.Encryption.SealedResponse;
import com.vladium.utils.IObjectProfileNode;
import com.vladium.utils.ObjectProfileFilters;
import com.vladium.utils.ObjectProfileVisitors;
import com.vladium.utils.ObjectProfiler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class ClientToServerPipe {
	
	/**
	 * Supplies the session manager (secret key, key index, encrypt flag), the network compression
	 * level and the activity indicator, all read during each exchange.
	 */
	private Application application = null;
	
	/**
	 * Parsed into a URL on every call, so a malformed value shows up as the generic connection
	 * error.
	 */
	private String serviceConnectionString;	

	private boolean showActivityIndicator = false;
	
	private boolean showTxnSize = false;
	
	/**
	 * Pipe-wide size report threshold; a request that enables size reporting can only lower it,
	 * because Math.min is applied.
	 */
	private int showTxnSizeThresholdBytes = 100000;
	
	private boolean dumpObjectGraph = false;
	
	private int dumpThresholdBytes = 1000000;
	
	/**
	 * Fraction handed to the profiler's size-fraction filter; 0 prints the full profile dump
	 * instead.
	 */
	private double profileObjectSize = 0.05d;
	
	/**
	 * Used for both buffered streams and also passed to SealedRequest.
	 */
	private int BUFFER_SIZE = 2 * 1024;
	
	/**
	 * When false, each request carries a Connection: close header.
	 */
	private boolean persistent = true;

	public ClientToServerPipe(Application application, String serviceConnectionString){
		setApplication(application);
		setServiceConnectionString(serviceConnectionString);
		// The session's TCP setting overrides the default of true only when application, session
		// manager and session are all non-null.
		if(application != null &&
			application.getSessionManager() != null &&
			application.getSessionManager().getSession() != null){
			setPersistent(application.getSessionManager().getSession().isTcpPersistent());
		}
	}
	
	/**
	 * Synchronized, so only one exchange runs at a time through a given pipe.
	 */
	public synchronized ResponseBatch sendRequestBatch(RequestBatch request){
		ResponseBatch r = null;
		if(SwingUtilities.isEventDispatchThread() && isShowActivityIndicator()){
			SendRequestSwingWorker sw = new SendRequestSwingWorker(request);
			sw.execute();
			getApplication().getPipeActivityIndicator().startManualRotate();
			//prevent thread taking all cpu resources
			while(!sw.isDone()){
				getApplication().getPipeActivityIndicator().rotateImage();
				delay(getApplication().getPipeActivityIndicator().getDelay());
			}
			getApplication().getPipeActivityIndicator().stopManualRotate();
			try{
				// Does not block because the worker is already done; an exception from
				// doInBackground surfaces here wrapped, and the catch below handles it.
				r = sw.get();
				if(r == null) {
					r = new ResponseBatch(new GeneralErrorResponse("C-0000", 
							"Unable to obtain valid response from server", 
							"Check client and server s/w in sync", 
							null, 
							"Client"), true, false);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				r = new ResponseBatch(new GeneralErrorResponse("C-0000", 
						"Unable to connect to server", 
						"Check service is valid and FMW Web server is up", 
						ex, 
						"Client"), true, false);
			}
		}else{
			if(isShowActivityIndicator()){
				getApplication().getPipeActivityIndicator().startThread();
				getApplication().getPipeActivityIndicator().startAnimation();
			}
			// Blocks the calling thread for the whole network round trip.
			r = sendRequestBatchImpl(request);
			if(isShowActivityIndicator()){	
				getApplication().getPipeActivityIndicator().stopAnimation();	
				getApplication().getPipeActivityIndicator().stopThread();
			}
			if(r == null) {
				r = new ResponseBatch(new GeneralErrorResponse("C-0000", 
						"Unable to obtain valid response from server", 
						"Check client and server s/w in sync", 
						null, 
						"Client"), true, false);
			}
		}
		
		return r;
	}
	
	/**
	 * Runs sendRequestBatchImpl on a SwingWorker background thread so the event-thread loop above
	 * can keep animating.
	 */
	private class SendRequestSwingWorker extends SwingWorker<ResponseBatch, Object>{
		private RequestBatch requestBatch = null;
		
		public SendRequestSwingWorker(RequestBatch requestBatch){
			super();
			this.requestBatch = requestBatch;
		}

		@Override
		protected ResponseBatch doInBackground() throws Exception {			
			return sendRequestBatchImpl(requestBatch);
		}	
	};
	
	private void delay(int ms){
		try{
			// An interruption only cuts the wait short; the polling loop simply continues.
			Thread.currentThread().sleep(ms);
		}catch(Exception ex){
		// no action
		}
	}

	/**
	 * Opens a fresh connection per call and releases it in the finally block on every return path,
	 * including the error returns.
	 */
	private ResponseBatch sendRequestBatchImpl(RequestBatch request){
		HttpURLConnection servletConnection = null;
		
		try{
			URL servletURL = new URL(getServiceConnectionString());
			servletConnection = (HttpURLConnection)servletURL.openConnection();
		
		// Towards / from servlet
		servletConnection.setDoInput(true);

		servletConnection.setDoOutput(true);
		
		servletConnection.setRequestMethod("POST");
		
		servletConnection.setAllowUserInteraction(false);
		servletConnection.setUseCaches(false);
		servletConnection.setDefaultUseCaches(false);
		servletConnection.setRequestProperty("fmw-request-desc", request.getRequestDescription());
		if(!isPersistent()){
			servletConnection.setRequestProperty("Connection", "close");
		}
		servletConnection.setRequestProperty("Content-Type",
				"binary/x-java-serialized");

		ObjectOutputStream outputToServlet = 
			new ObjectOutputStream(new BufferedOutputStream(servletConnection.getOutputStream(),BUFFER_SIZE));

		// Write the RequestBatch object to Servlet
		SealedRequest sr = new SealedRequest(request, 
				getApplication().getSessionManager().getServerSecretKeyIndex(), 
				getApplication().getSessionManager().getSecretKey(),
				request.seal() && getApplication().getSessionManager().isEncrypt(),
				getApplication().getNetworkCompressionLevel(),BUFFER_SIZE);

		outputToServlet.writeObject(sr);
		outputToServlet.flush();
		// Closing the object stream also closes the connection's output stream, which completes
		// the request body before the response is read.
		outputToServlet.close();
		
		// Reporting turns on if either the pipe or the request enables it. For example, with the
		// pipe at 100000 and a request threshold of 20000 the limit becomes 20000, but a request
		// threshold of 500000 still leaves 100000.
		boolean showSize = isShowTxnSize() || request.isShowSize();
		int sizeThreshold = getShowTxnSizeThresholdBytes();
		if(request.isShowSize()){
			sizeThreshold = Math.min(getShowTxnSizeThresholdBytes(), request.getShowSizeThreshold());
		}
		boolean showGraph = isDumpObjectGraph() || request.isShowGraph();
		int graphThreshold = getDumpThresholdBytes();
		double graphObjectThreshold = getProfileObjectSize();
		if(request.isShowGraph()){
			graphThreshold = Math.min(getDumpThresholdBytes(), request.getGraphThreshold());
			graphObjectThreshold = Math.min(getProfileObjectSize(), request.getGraphObjectThreshshold());
		}
		// The request is profiled after it has already been written to the connection.
		profileObjectsSizeAndGraph(request, " REQUEST " + request.getRequestDescription(), 
				showSize, sizeThreshold, showGraph, graphThreshold, graphObjectThreshold);

		// Open a connection which will send request to servlet and waits to
		// read the response.
		servletConnection.connect();
		
		// Read the response. The servlet streams the object using an
		// ObjectOutputStream which the client reads back here.
		InputStream is = servletConnection.getInputStream();
		ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(is,BUFFER_SIZE));

		// The following cast and unseal would normally fail if server has not been
		// set up correctly 
		Object o = ois.readObject();
		ResponseBatch response = null;
		// unseal the response batch returned to caller
		response = ((SealedResponse)o).getResponseBatch(getApplication().getSessionManager().getSecretKey());
		ois.close();
		profileObjectsSizeAndGraph(response, " RESPONSE " + request.getRequestDescription(), 
				showSize, sizeThreshold, showGraph, graphThreshold, graphObjectThreshold);
		// A non-blank server message is echoed to the console before the batch is returned.
		if(response != null && response.getMessage() != null && 
				response.getMessage().trim().length() > 0) {
			System.out.println(response.getMessage());
		}
		return response;
		}catch(SSLHandshakeException ssle){
			System.out.println("Unable to connect - SSL Exception");
			ssle.printStackTrace();
			GeneralErrorResponse grr = new GeneralErrorResponse("C-0000", 
				"SSL Exception", 
				"Check that the server is set up for SSL before attempting SSL connection", 
				ssle, 
				"Client");
			ResponseBatch errorResponse = new ResponseBatch(grr, true, false);
			return errorResponse;
		}catch(Exception se){
			System.out.println("Unable to connect - server probably not available");
			se.printStackTrace();
			GeneralErrorResponse grr = new GeneralErrorResponse("C-0000", 
				"Unable to connect to server", 
				"Check service is valid and FMW Web server is up", 
				se, 
				"Client");
			ResponseBatch errorResponse = new ResponseBatch(grr, true, false);
			return errorResponse;

		}finally{
			if(servletConnection != null){
				servletConnection.disconnect();
			}
		}
	}
	
	public boolean isShowActivityIndicator(){
		return showActivityIndicator;
	}
	
	public void setShowActivityIndicator(boolean showActivityIndicator){
		this.showActivityIndicator = showActivityIndicator;
	}

	public boolean isShowTxnSize() {
		return showTxnSize;
	}

	public void setShowTxnSize(boolean showTxnSize) {
		this.showTxnSize = showTxnSize;
	}

	/**
	 * The size check gates everything, so showGraph has no effect unless showSize is also true.
	 * For example, an object of 1,200,000 bytes with the default thresholds (100000 and 1000000)
	 * prints both its size and its graph, while 500,000 bytes prints only the size.
	 */
	public static void profileObjectsSizeAndGraph(Object o, String desc, 
			boolean showSize, int sizeThreshold, 
			boolean showGraph, int graphThreshold, double graphObjectThreshold) {
		if(!showSize){
			return;
		}
		// The size comes from the shared client utility, and both thresholds are compared against
		// it.
		int sz = CommonUtilitiesClient.sizeOfObject(o);
		if (sz > sizeThreshold){
			System.out.println("SIZE IN BYTES " + sz + " " + desc);
		}
		if(sz > graphThreshold && showGraph){
			IObjectProfileNode profile = ObjectProfiler.profile(o);
			// A zero fraction prints the full profile dump; otherwise only nodes passing the
			// size-fraction filter are printed through the default node printer.
			if(graphObjectThreshold == 0){
				System.out.println(profile.dump());
			}else{
				PrintWriter out = new PrintWriter(System.out);
				profile.traverse(
					ObjectProfileFilters.newSizeFractionFilter(graphObjectThreshold),
					ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, true));
			}
		}
	}

	public String getServiceConnectionString() {
		return serviceConnectionString;
	}

	public void setServiceConnectionString(String serviceConnectionString) {
		this.serviceConnectionString = serviceConnectionString;
	}
	private Application getApplication() {
		return application;
	}

	private void setApplication(Application application) {
		this.application = application;
	}

	private int getShowTxnSizeThresholdBytes() {
		return showTxnSizeThresholdBytes;
	}

	public void setShowTxnSizeThresholdBytes(int showTxnSizeThresholdBytes) {
		this.showTxnSizeThresholdBytes = showTxnSizeThresholdBytes;
	}

	public boolean isDumpObjectGraph() {
		return dumpObjectGraph;
	}

	public void setDumpObjectGraph(boolean dumpObjectGraph) {
		this.dumpObjectGraph = dumpObjectGraph;
	}

	public int getDumpThresholdBytes() {
		return dumpThresholdBytes;
	}

	public void setDumpThresholdBytes(int dumpThresholdBytes) {
		this.dumpThresholdBytes = dumpThresholdBytes;
	}

	public double getProfileObjectSize() {
		return profileObjectSize;
	}

	public void setProfileObjectSize(double profileObjectSize) {
		this.profileObjectSize = profileObjectSize;
	}

	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * Calling this after construction replaces the value taken from the session for all later
	 * requests.
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
}
