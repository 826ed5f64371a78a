/*
 * Carries one client-to-server batch: credentials, session number, locale, a database connection
 * mode and an ordered list of Request objects. Adding a request through addRequest also points
 * that request back at this batch, so the request can reach the batch's user, session and locale.
 * The other fields are size and graph display settings and a seal flag, each with a default set at
 * declaration.
 */
package com.zalvorio.ClientServer.RequestResponse;

import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.SoftwareVersionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Represents a batch of request sent from a client to the server.  May contain one or more
 * requests. 
 *
 */
public class RequestBatch implements Serializable, XMLConvert
{
	private static final long serialVersionUID = 50000L;

	/**
	 * These are the allowed values for dbConnectionBehavior, but the setter stores any int without
	 * checking that it falls in 0 to 3.
	 */
	public static int DB_NO_CONNECTION = 0;
	public static int DB_AUTO_COMMIT   = 1;
	public static int DB_COMMIT_AFTER_ALL_REQUESTS = 2;
	public static int DB_COMMIT_AFTER_EACH_REQUEST = 3;
	
	private int dbConnectionBehavior;
	private String userName;
	private String password;
	private int sessionNo;
	private Locale locale;
	/**
	 * Neither constructor sets this, so it stays null until setSession is called.
	 */
	private Session session;
	
	private String requestDescription = "";
	/**
	 * Created at declaration so that addRequest can run from inside the second constructor.
	 */
	private ArrayList<Request> requests = new ArrayList<Request>();
	
	private boolean showSize = false;
	private int showSizeThreshold = 0;
	private boolean showGraph = false;
	private int graphThreshold = 0;
	/**
	 * Defaults to 0.05, while the other thresholds default to 0 and the show flags default to
	 * false.
	 */
	private double graphObjectThreshshold = .05;
	private boolean seal = true;  // Should this request be sealed?
	
	/**
	 * The user name is stored upper-cased, so a null userName throws NullPointerException here,
	 * and no request is added.
	 */
	public RequestBatch(String userName, String password, int sessionNo, int dbConnectionBehavior, Locale locale)
	{
		setUserName(userName.toUpperCase());
		setPassword(password);
		setSessionNo(sessionNo);
		setDbConnectionBehavior(dbConnectionBehavior);
		setLocale(locale);
	}
	
	/**
	 * Unlike the other constructor, this one stores the user name as given. The request is added
	 * before the locale is set, and r must not be null because addRequest calls into it.
	 */
	public RequestBatch(Request r, String userName, String password, int sessionNo, int dbConnectionBehavior, Locale locale)
	{
		setUserName(userName);
		setPassword(password);
		setSessionNo(sessionNo);
		setDbConnectionBehavior(dbConnectionBehavior);
		addRequest(r);
		setLocale(locale);
	}	
	
	/**
	 * Appends r and sets its batch back-reference. Adding the same request twice lists it twice.
	 */
	public void addRequest(Request r) 
	{
		getRequests().add(r);
		r.setRequestBatch(this);
	}
	
	public void setSession(Session session)
	{
		this.session = session;
	}
	
	public Session getSession()
	{
		return session;
	}

	public String toXML()
	{
		return "";
	}
	
	public boolean fromXML(String xml)
	{
		return false;
	}

	public int getDbConnectionBehavior() 
	{
		return dbConnectionBehavior;
	}

	public void setDbConnectionBehavior(int dbConnectionBehavior) 
	{
		this.dbConnectionBehavior = dbConnectionBehavior;
	}

	public String getUserName() 
	{
		return userName;
	}

	public void setUserName(String userName) 
	{
		this.userName = userName;
	}

	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public int getSessionNo() 
	{
		return sessionNo;
	}

	public void setSessionNo(int sessionNo) 
	{
		this.sessionNo = sessionNo;
	}

	/**
	 * The version is not stored in the batch: each call asks SoftwareVersionInfo, so the value
	 * comes from the JVM that makes the call.
	 */
	public String getVersion()
	{
		return SoftwareVersionInfo.getVersion();
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public String getRequestDescription() 
	{
		return requestDescription;
	}

	public void setRequestDescription(String requestDescription) 
	{
		this.requestDescription = requestDescription;
	}

	public ArrayList<Request> getRequests() 
	{
		return requests;
	}

	/**
	 * Replaces the list as it is, without setting any request's batch back-reference the way
	 * addRequest does.
	 */
	public void setRequests(ArrayList<Request> requests) 
	{
		this.requests = requests;
	}
	
	/**
	 * Counts the current list, including any requests supplied through setRequests.
	 */
	public int getNoRequests()
	{
		return requests.size();
	}

	public boolean isShowSize() 
	{
		return showSize;
	}

	public void setShowSize(boolean showSize) 
	{
		this.showSize = showSize;
	}

	public int getShowSizeThreshold() 
	{
		return showSizeThreshold;
	}

	public void setShowSizeThreshold(int showSizeThreshold) 
	{
		this.showSizeThreshold = showSizeThreshold;
	}

	public boolean isShowGraph() 
	{
		return showGraph;
	}

	public void setShowGraph(boolean showGraph) 
	{
		this.showGraph = showGraph;
	}

	public int getGraphThreshold() 
	{
		return graphThreshold;
	}

	public void setGraphThreshold(int graphThreshold) 
	{
		this.graphThreshold = graphThreshold;
	}

	public double getGraphObjectThreshshold() 
	{
		return graphObjectThreshshold;
	}

	public void setGraphObjectThreshshold(double graphObjectThreshshold) 
	{
		this.graphObjectThreshshold = graphObjectThreshshold;
	}
	
	/**
	 * Defaults to true from the field initialiser.
	 */
	public boolean seal()
	{
		return seal;
	}
	
	public void setSeal(boolean seal)
	{
		this.seal = seal;
	}
}
