/*
 * Creates and holds the server state for one servlet: it registers itself in a static map of
 * instances, loads parameters, creates datasources by class name, and checks the database over one
 * connection. It then loads users and locales and starts the session, process, messenger and job
 * scheduler components, in that order. When most of these steps fail, init logs the failure,
 * closes the connection and returns, so the later steps never run and isInitialized stays false.
 * Users are cached in a list that is locked by synchronizing on it; edits change the cache first
 * and then go to the core datasource. destroy unregisters the instance and stops the running
 * components.
 */
package com.zalvorio.Server;

import com.zalvorio.ClientServer.Data.SecurityAdmin.DefaultPasswordPolicy;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.PasswordPolicy;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SoftwareVersionInfo;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Datasource.SalaryPlanDatasource;
import com.zalvorio.Server.JobScheduler.JobSchedulerManager;
import com.zalvorio.Server.Managers.LocaleManager;
import com.zalvorio.Server.Managers.LockManager;
import com.zalvorio.Server.Managers.Parameters;
import com.zalvorio.Server.Managers.ProcessMonitor;
import com.zalvorio.Server.Managers.SessionManager;
import com.zalvorio.Server.Messenger.Messenger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class Application
{
	private static final long					serialVersionUID			= 50000L;

	private SessionManager				sessionManager;							// class that manages sessions
	private LocaleManager					localeManager;							// class that manages locale info
	private LockManager						lockManager;
	private JobSchedulerManager		jobSchedulerManager;				// class that manages scheduling of Jobs
	/**
	 * Supplies the init parameter, the names used in the instance key, and the log output.
	 */
	private FMWWebServlet					servlet;										// the webservlet that instantiated this application

	/**
	 * Set to true only at the end of init, after every step has succeeded.
	 */
	public boolean								isInitialized;
	private Parameters						params									= new Parameters();

	private CoreDatasource				coreDataSource;
	private CapitalPlanDatasource	capitalPlanDataSource;
	private SalaryPlanDatasource	salaryPlanDataSource;
	private PlanRequestDatasource	planRequestDataSource;

	private PasswordPolicy				passwordPolicy;
	private Vector<DBExecutableObject> executableDBObjects;
	private final Vector<User>		userList								= new Vector<User>();
	private ProcessMonitor				processMonitor;
	private Messenger							messenger;

	/**
	 * This field is static, so every Application in the JVM shares one message, and a set from any
	 * instance replaces it for all.
	 */
	private static String							dispatchMessage	= "";

	/**
	 * Both log methods check this flag; nothing shown ever changes it.
	 */
	private boolean				dolog								= true;
	
	// The dispatch message represents the message we want to send back to the client along with the last response that was sent back
	
	private static Application lastInstance; // The application for the last Servlet instance
	/**
	 * A TreeMap, so enumRunningInstances returns the keys in sorted order; access to it is not
	 * synchronized.
	 */
	private static TreeMap<String, Application> instances = new TreeMap<String, Application>(); // Collection of running instances

	/**
	 * Stays null until setAddInList is called.
	 */
	private Vector<AddIn> addInList = null;
	
	/**
	 * The instance is registered as lastInstance and in the map before init runs, so a failed
	 * instance can still be looked up; callers must check isApplicationInitialized.
	 */
	public Application(FMWWebServlet servlet)
	{
		lastInstance = this;
		
		// This must be assigned before the key is computed below, because getApplicationKey reads
		// the servlet.
		this.servlet = servlet;
		
		// Put this application object into the list of instances
		
		instances.put(getApplicationKey(), this);
		
		isInitialized = false;
		// Catches whatever init lets escape, such as failures from the locale manager, session
		// manager or lock manager setup, or from the final commitAndClose, none of which init
		// guards itself.
		try
		{
			log("Server JVM " + System.getProperty("java.version"));
			log("FMW Application Instance " + getApplicationKey());

			// The path comes from the servlet's "paramsFile" init parameter and is null when that
			// parameter is absent.
			String paramPath = servlet.getInitParameter("paramsFile");

			init(paramPath);
		}
		catch(Exception Ex)
		{
			this.log("FMW Application Initialization Failed");
			Ex.printStackTrace();
		}
	}

	public String getApplicationKey()
	{
		// For a context named "fmw" and a servlet named "Main", the key is "fmw-Main"; two
		// servlets with the same names replace each other in the map.
		return getServlet().getServletContext().getServletContextName()+"-"+getServletName();
	}
	
	public static Application getInstance()
	{
		// Returns the most recently constructed instance whether or not its init succeeded, or
		// null if none has been constructed.
		return lastInstance;
	}
	
	public static Application getInstance(String applicationKey)
	{
		// Returns null for an unknown key or for an instance whose destroy has already run.
		return instances.get(applicationKey);
	}
	
	public static List<String> enumRunningInstances()
	{
		// Returns a copy, so a caller can change the list without touching the registry.
		return new ArrayList<String>(instances.keySet()); // return the key for each running instance
	}
	
	/**
	 * The order matters: the datasource class names come from the parameters, and the core
	 * datasource must exist before the connection is used for executable objects, version checks
	 * and users; one connection serves every step.
	 */
	private void init(String paramPath) throws Exception
	{
		DBConnection dbConnection = null;

		log("FMW Application Initialization Started"); 

		try
		{
			this.params.getParametersFromFile(this, paramPath);
			// The policy is built right after loading because its class name and attributes come
			// from the parameters.
			this.createPasswordPolicy();
			
			log("FMW Parameters file loaded");
		}
		catch(Exception Ex)
		{
			this.isInitialized = false;

			this.log("Could not load parameters file");
			Ex.printStackTrace();

			return;
		}
		
		try
		{
			// Class.forName(...).newInstance() needs a public no-argument constructor; a class of
			// the wrong type fails the cast and is handled by the same catch.
			this.coreDataSource = (CoreDatasource)(Class.forName(params.getCoreDataSourceClass()).newInstance()); // load core datasource class
			
			this.log("FMW Core Datasource loaded");
		}
		catch(Exception Ex) // if no datasource, get out
		{
			this.isInitialized = false;

			this.log("Could not create Core datasource");
			Ex.printStackTrace();

			return;
		}

		try
		{
			this.capitalPlanDataSource = (CapitalPlanDatasource)(Class.forName(params.getCapitalPlanDataSourceClass()).newInstance()); // load CP  datasource class
			
			this.log("FMW Capital Plan Datasource loaded");
		}
		catch(Exception Ex) 
		{
			this.isInitialized = false;

			this.log("Could not create Capital Plan datasource");
			Ex.printStackTrace();

			return;
		}
		
		
		try
		{
			this.salaryPlanDataSource = (SalaryPlanDatasource)(Class.forName(params.getSalaryPlanDataSourceClass()).newInstance()); // load SP datasource class
			
			this.log("FMW Salary Plan Datasource loaded");
		}
		catch(Exception Ex) // if no datasource, get out
		{
			this.isInitialized = false;

			this.log("Could not create Salary Plan datasource");
			Ex.printStackTrace();

			return;
		}

		try
		{
			this.planRequestDataSource = (PlanRequestDatasource)(Class.forName(params.getPlanRequestDataSourceClass()).newInstance()); // load PR datasource class
			
			this.log("FMW Plan Requests Datasource loaded");
			
			dbConnection = null;
		}
		catch(Exception Ex) // if no datasource, get out
		{
			this.isInitialized = false;

			this.log("Could not create Plan Requests datasource");
			Ex.printStackTrace();

			return;
		}		
		
		try
		{
			dbConnection = createConnection();
			dbConnection.setAutoCommit(true);
		}
		catch(Exception Ex) // if no connection, get out
		{
			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not create initial database connection to validate database");
			this.log(Ex.getMessage());
			this.log(Ex);
			// The connection is null if createConnection threw, and non-null if only setAutoCommit
			// failed.
			if (dbConnection != null) // is there database connection?
			{
				dbConnection.close();
			}

			return;
		}

		try
		{	// get executable database objects
			executableDBObjects = this.coreDataSource.getExecutableObjects(this, dbConnection);
			// The connection receives the objects; on failure the field is replaced with an empty
			// vector, so getExecutableDBObjects returns an empty vector instead of null.
			dbConnection.setExecutableDBObjects(this.executableDBObjects);
			
			dbConnection.commit();
		}
		catch(Exception Ex)
		{
			this.executableDBObjects = new Vector<DBExecutableObject>();

			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not load executable objects");
			this.log(Ex.getMessage());

			if (dbConnection != null)
			{
				dbConnection.close();
			}

			return;
		}

		// check that server and database have same version
		
		try
		{
			// Compares the version from SoftwareVersionInfo with the one the database reports; a
			// mismatch stops init without throwing.
			boolean versionMatches = coreDataSource.validateVersion(this, dbConnection, getVersion());
			dbConnection.commit();
			
			if (!versionMatches)
			{
				isInitialized = false;
				log("FMW Server and Database version out of sync");
				dbConnection.close();
				return;
			}

			this.log("FMW Server to database version validated");
		}
		catch(Exception Ex)
		{
			this.isInitialized = false;

			this.log("FMW Server could not be validated against database");
			Ex.printStackTrace();
			
			if (dbConnection != null)
			{
				dbConnection.close();
			}

			return;
		}

		// get user list
		
		try
		{
			this.loadUserList(dbConnection);
			
			dbConnection.commit();
		}
		catch(Exception Ex)
		{
			// Cleared so that a failed load leaves no users cached.
			this.userList.clear();
			
			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not load user list");
			this.log(Ex.getMessage());
			
			if (dbConnection != null)
			{
				dbConnection.close();
			}

			return;
		}

// locale manager
		
		this.localeManager = new LocaleManager();
		// The default server locale comes from the parameters and is set before the locale data is
		// loaded from the database.
		this.localeManager.setDefaultServerLocale(this.getParameters().getLocale());
		
		this.log("FMW Locale Manager Created");

		try
		{
			this.localeManager.loadLocaleInfo(this, dbConnection);
			dbConnection.commit();
		}
		catch(Exception Ex)
		{
			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not load locale manager");
			this.log(Ex.getMessage());
			
			if (dbConnection != null)
			{
				dbConnection.close();
			}

			return;
		}

// session manager

		this.sessionManager = new SessionManager(this, this.params.getSessionParameters());

		this.log("FMW Session Manager Created");

		// This is not inside a try, so an exception here goes to the constructor's catch.
		this.sessionManager.startMonitor();

// process monitor
		
		try
		{
			this.processMonitor = new ProcessMonitor(this);

			this.log("FMW Process Monitor Created");

			this.processMonitor.startMonitor();
		}
		catch(Exception Ex)
		{
			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not start process monitor");
			this.log(Ex.getMessage());
			
			if (dbConnection != null)
			{
				dbConnection.close();
			}

			return;
		}

		this.lockManager = new LockManager(this);
		
		this.log("FMW Lock Manager Created");
		
		// Start the messenger

		try
		{
			this.messenger = new Messenger(this);
			
			this.log("FMW Messenger Created");
			
			this.messenger.start(dbConnection);
		}
		catch(Exception Ex)
		{
			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not start messenger");
			this.log(Ex.getMessage());
			
			if (dbConnection != null)
			{
				dbConnection.close();
			}

			return;
		}		

		
// start job scheduler
		
		try
		{
			this.jobSchedulerManager = new JobSchedulerManager(this, this.params.getSchedulerParameters());
			this.jobSchedulerManager.initialize(dbConnection);
			
			this.log("FMW Job Scheduler Manager Created");
			
			dbConnection.commit();
			
			// Start the scheduler automatically
			
			if (this.params.getSchedulerParameters().isStartSchedulerAutomatically())
			{
				this.jobSchedulerManager.start();
			}
		}
		catch(Exception Ex)
		{
			this.isInitialized = false;

			Ex.printStackTrace();
			this.log("FMW Could not start Job Scheduler");
			this.log(Ex.getMessage());
			
			if (dbConnection != null)
			{
				dbConnection.close();
			}
			
			return;
		}

		// close database connection
			
		this.isInitialized = true;
		
		dbConnection.commitAndClose();
		
		this.log("FMW Application Initialized Successfully");
	}

	public void destroy() 
	{
		// Removal happens before the initialization check, because the constructor registers every
		// instance, including failed ones.
		instances.remove(getApplicationKey());
		
		if (!this.isApplicationInitialized())
		{
			return;
		}
		
		this.getSessionManager().stopMonitor();
		
		if (this.getParameters().getSessionParameters().isLogInDB()) // log current sessions on destroy
		{
			DBConnection dbConnection = null;
	
			try
			{	
				// Sessions are logged over a separate connection with auto-commit off, committed
				// once and then closed.
				dbConnection = this.createConnection();
				dbConnection.setAutoCommit(false);
	
				this.coreDataSource.logSessions(this, dbConnection, this.getSessionManager().getCurrentSessions());
	
				dbConnection.commit();
				dbConnection.close();
			}
			catch(Exception Ex)
			{
				if (dbConnection != null)
				{
					dbConnection.close();
				}

				Ex.printStackTrace();
				this.log(Ex);
			}
		}

		// All three stops share one try with an empty catch, so if the scheduler's stop throws,
		// the process monitor and messenger are not stopped.
		try
		{
			this.jobSchedulerManager.stop();
			this.processMonitor.stopMonitor(); // stop process monitor
			this.messenger.stop();
		}
		catch(Exception Ex)
		{
		}
	}

	public boolean isApplicationInitialized()
	{
		return this.isInitialized;
	}

	public String getVersion()
	{
		return SoftwareVersionInfo.getVersion();
	}
	
	public FMWWebServlet getServlet()
	{
		return this.servlet;
	}

	public String getServletName()
	{
		return getServlet().getServletName();
	}
	
	public SessionManager getSessionManager()
	{
		return this.sessionManager;
	}

	public LocaleManager getLocaleManager()
	{
		return this.localeManager;
	}

	public Parameters getParameters()
	{
		return params;
	}
	
	public String getDatabaseClass()
	{
		return params.getDatabaseClass();
	}

	public String getJDBCDataSourceClass()
	{
		return params.getJdbcDatasource();
	}
	
	public JobSchedulerManager getJobSchedulerManager()
	{
		return jobSchedulerManager;
	}

	public LockManager getLockManager()
	{
		return lockManager;
	}

	public Vector<DBExecutableObject> getExecutableDBObjects()
	{
		return executableDBObjects;
	}

	public User getUserNoPassword(User user)
	{
		// indexOf matches through User.equals; a match returns a clone of the cached user, and no
		// match returns the argument unchanged.
		int i = getUserList().indexOf(user);

		if (i >= 0)
		{
			return getUserList().elementAt(i).clone();
		}

		return user;
	}

	public User getUserWithPassword(User user) // get user AND their password
	{
		int i = getUserList().indexOf(user);

		if (i >= 0)
		{
			// Returns the cached object itself, so any change to it changes the cache.
			return getUserList().elementAt(i);
		}

		return user;
	}

	public Vector<User> getUserList()
	{
		return getUserList(true);
	}

	public Vector<User> getUserList(boolean includePassword)
	{
		synchronized(userList)
		{
			if (includePassword)
			{
				// Returns the internal list itself; the lock covers only this return, so callers
				// that iterate it need their own locking.
				return this.userList;
			}
			else
			{
				Vector<User> clonedUsers = new Vector<User>();

				for (User user : this.userList)
				{
					clonedUsers.addElement(user.clone());
				}

				return clonedUsers;
			}
		}
	}
	
	public void loadUserList(DBConnection dbConnection) throws Exception
	{
		synchronized(this.userList)
		{
			// Users are fetched before the list is emptied, so if getUsers throws, the previous
			// list is left unchanged.
			Vector<User> users = this.getCoreDataSource().getUsers(this, dbConnection, true);

			this.userList.removeAllElements();
			this.userList.addAll(users);
		}
	}

	public int getMaxNamedUsers() throws Exception // checks license
	{
		if (this.getParameters().getLicense().getLicenseType() == Parameters.License.NAMED_USERS)
		{
			return this.getParameters().getLicense().getNoLicenses();
		}
		else
		{
			// Other license types get this large value, which works as no practical limit.
			return 999999;
		}
	}

	public boolean updateUser(DBConnection dbConnection, User user) throws Exception
	{
		synchronized(userList)
		{
			// The policy is checked before the lookup, so a weak password rejects both new and
			// existing users with false and changes nothing.
			if (!this.checkPasswordPolicy(user.getPassword())) // checks password against policy
			{
				return false;
			}

			boolean newUser = false;
			int i = userList.indexOf(user);

			if (i >= 0)
			{
				User eUser = (User)userList.elementAt(i);
				
				if (this.getPasswordPolicy().isExternalAuthentication() && this.getPasswordPolicy().canChangePassword())
				{
					this.getPasswordPolicy().changePasswordExternal(user.getId(), eUser.getPassword(), user.getPassword()); // change password if necessary
				}

				// The cached entry is updated in place, and that entry, not the argument, is what
				// gets persisted below.
				eUser.update(user);
				
				user = eUser;
			}
			else
			{
				newUser = true;

				// If adding users, check if the number of logins already obtained + 1 exceeds the allowed amount
				
				if (this.getParameters().getLicense().getLicenseType() == Parameters.License.NAMED_USERS &&
						userList.size() + 1 > this.getParameters().getLicense().getNoLicenses())
				{
					return false;
				}

				// The user joins the cache before the external add and the database write; if
				// either of those throws, the user stays in the list.
				userList.addElement(user);

				if (getPasswordPolicy().isExternalAuthentication())
				{
					this.getPasswordPolicy().addUserExternal(user);
				}
			}

			this.getCoreDataSource().updateUser(this, dbConnection, user, newUser);
			
			return true;
		}
	}
	
	public boolean updateUserPassword(DBConnection dbConnection, User user) throws Exception
	{
		synchronized(userList)
		{
			// Unlike updateUser, an unknown user returns false here before the policy is checked.
			int i = userList.indexOf(user);

			if (i >= 0)
			{
				if (!this.checkPasswordPolicy(user.getPassword()))
				{
					return false;
				}

				User eUser = userList.elementAt(i);
				
				if (this.getPasswordPolicy().isExternalAuthentication() && this.getPasswordPolicy().canChangePassword())
				{
					this.getPasswordPolicy().changePasswordExternal(user.getId(), eUser.getPassword(), user.getPassword());
				}
				
				eUser.setPassword(user.getPassword());
				// The update time is stamped on the server side, whatever the incoming user
				// carries.
				eUser.setPasswordLastUpdated(new Date());
				
				this.getCoreDataSource().updateUser(this, dbConnection, eUser, false);
				
				return true;
			}
		}
		
		return false;
	}

	private boolean checkPasswordPolicy(String password) // checks password against policy
	{
		if (passwordPolicy == null)
		{
			// Creating the policy here never leaves it null, because createPasswordPolicy falls
			// back to the default.
			createPasswordPolicy();
		}

		return passwordPolicy.passwordConformsToPolicy(password);
	}
	
	private void createPasswordPolicy()
	{
		try
		{
			this.passwordPolicy = (PasswordPolicy)(Class.forName(getParameters().getPasswordPolicyClass()).newInstance());
			this.passwordPolicy.setProperties(getParameters().getPasswordPolicyAttributes());
		}
		catch(Exception Ex) /// goes to default policy if no external policy
		{
			// The fallback policy is not given the configured attributes.
			this.passwordPolicy = new DefaultPasswordPolicy();

			log(Ex);
		}
	}

	public PasswordPolicy getPasswordPolicy() // return policy
	{
		if (passwordPolicy == null)
		{
			createPasswordPolicy();
		}
		
		return passwordPolicy;
	}

	public void deleteUser(DBConnection dbConnection, User user) throws Exception
	{
		synchronized(userList)
		{
			int i = userList.indexOf(user);

			if (i >= 0)
			{
				User eUser = userList.elementAt(i);

				// The user leaves the cache before the database delete runs.
				userList.removeElementAt(i);

				getCoreDataSource().deleteUser(this, dbConnection, eUser);
			}
		}
	}// end delete user

	public ProcessMonitor getProcessMonitor()
	{
		return this.processMonitor;
	}

	public Messenger getMessenger()
	{
		return this.messenger;
	}
	
	public DBConnection createConnection() throws Exception
	{
		// Each call opens a new connection, which the caller must close.
		return new DBConnection(this);
	}

	public void log(Throwable Ex)
	{
		if (dolog && (Ex != null))
		{
			// ExceptionToString may return null, and in that case nothing is logged.
			String sEx = CommonUtilities.ExceptionToString(Ex);

			if (sEx != null)
			{
				this.getServlet().log(sEx);
			}
		}
	}

	public void log(String s)
	{
		if (dolog == false)
		{
			return;
		}

		if (s != null)
		{
			this.getServlet().log(s);
		}
	}

	public void sleep(int millis)
	{
		try
		{
			// Thread.sleep is static and acts on the current thread; an interruption is swallowed,
			// so the call can return early.
			Thread.currentThread().sleep(millis);
		}
		catch(Exception Ex)
		{
		}
		
	}
	
	public String getDispatchMessage()
	{
		if (dispatchMessage == null)
		{
			// setDispatchMessage(null) can store null, so the getter turns it into an empty
			// string.
			dispatchMessage = "";
		}
		return dispatchMessage;
	}
	
	public void setDispatchMessage(Object msg)
	{
		if (msg == null)
		{
			dispatchMessage = null;
		}
		else
		{
			dispatchMessage = msg.toString();
		}
	}

	public void appendDispatchMessage(Object msg)
	{
		if (msg == null)
		{
			return;
		}
		
		// Example: if the message is "A\n", appending "B" gives "A\nB\n"; this read-then-set on
		// the static field is not synchronized.
		setDispatchMessage(getDispatchMessage() + msg.toString() + "\n");
	}
	
	public CoreDatasource getCoreDataSource()
	{
		return this.coreDataSource;
	}
	
	public SalaryPlanDatasource getSalaryPlanDataSource()
	{
		return this.salaryPlanDataSource;
	}
	
	public CapitalPlanDatasource getCapitalPlanDataSource()
	{
		return this.capitalPlanDataSource;
	}
	
	public PlanRequestDatasource getPlanRequestDataSource()
	{
		return this.planRequestDataSource;
	}

	public Vector<AddIn> getAddInList()
	{
		return addInList;
	}

	public void setAddInList(Vector<AddIn> addInList)
	{
		this.addInList = addInList;
	}
}
