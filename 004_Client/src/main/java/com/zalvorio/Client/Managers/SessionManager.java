package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.SessionTransactions;
import com.zalvorio.ClientServer.Data.SecurityAdmin.DefaultPasswordPolicy;
import com.zalvorio.ClientServer.Data.Session.KeyExchange;
import com.zalvorio.ClientServer.Data.Session.Service;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.PasswordPolicy;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionResponse;
import com.zalvorio.ClientServer.Utilities.Encryption.DH;

import java.util.Locale;

import javax.crypto.SecretKey;

public class SessionManager {
	

	// This class handles all fields and methods concerning the connection to the server
	// --------------------------------------------------------------------------------

	private Application application;

	// Fields required to execute a server transaction
	private boolean isConnected     = false;
	private Service connectedService;
    private String connectedUserName = "";
    private String connectedPassword = "";
    private Locale connectedLocale;
    private int connectedSessionNo  = -1;
    private Session connectedSession = null;
	
	// The various physical connections to the server
	// The main is for data 
	private ClientToServerPipe mainPipe;

	private User connectedUser;
	private SessionTransactions sessionTransactions;

	private int checkInterval = 1000;

	// Thread to ensure the session stays alive
	private KeepSessionAlive keepSessionAlive;
	private PasswordPolicy passwordPolicy = new DefaultPasswordPolicy();
	

	//Encryption
	private SecretKey secretKey = null;
	private long serverSecretKeyIndex = -1;
	private boolean encrypt = true;

	public SessionManager(Application application)
	{
		this.application = application;
		this.sessionTransactions = new SessionTransactions(application);
	}
  
	public boolean connect(Service service, String userName, String password, byte[] serviceTicket, boolean useServiceTicket, Locale locale, boolean cloned)
	{
		// First disconnect, just in case
		disconnect();
		
		mainPipe = new ClientToServerPipe(application, service.getConnectString());

		mainPipe.setShowActivityIndicator(false);

		// Firsly set the session to non - persistent this will become persistent if the main session is found
		mainPipe.setPersistent(false);


		//Exchange public keys
		//The password will only be sent encrypted if the keys are exchanged successfully
		try
		{
            DH dh = new DH(1);
			KeyExchange ke = sessionTransactions.exchangePublicKeys(mainPipe, userName, dh.getDHPublicKey(), locale);
			if(ke == null) return false;
			// The shared key is derived locally from our DH pair and the server's public key; only
			// the public halves travel.
			setSecretKey(dh.getSecretKey(ke.getPublicKey()));
			setServerSecretKeyIndex(ke.getSecretKeyIndex());
			setEncrypt(ke.isEncrypt());
			
		} 
		catch (Exception e) 
		{

			setEncrypt(true);
			e.printStackTrace();
			return false;
		} 
		
		int sessionNo;

		// The key index from the exchange above tells the server which shared key encrypted the
		// password.
		GetSessionResponse sr = sessionTransactions.getSession(mainPipe, userName, password, serviceTicket, useServiceTicket, service, locale, cloned, getServerSecretKeyIndex());
		if(sr == null)
		{
			setEncrypt(true);
			setSecretKey(null);
			setServerSecretKeyIndex(-1);			
			return false;
		}
		sessionNo = sr.sessionNo;

		// These are stored before the sign check, so after a rejected login they hold the negative
		// number and whatever session the response carried.
		connectedSessionNo = sessionNo;
		connectedSession = sr.session;

		// A negative number means the server refused the session; key state is reset so the next
		// attempt starts a fresh exchange.
		if (sessionNo < 0)
		{
			setEncrypt(true);
			setSecretKey(null);
			setServerSecretKeyIndex(-1);
			return false;
		}
		// Session has been created
		mainPipe.setPersistent(connectedSession.isTcpPersistent());
		
		// Retrieve service and user information
		connectedService = service;
		// Stored upper-cased, and every RequestBatch is built from this form.
		connectedUserName = userName.toUpperCase();
		if (useServiceTicket == false)
		{
			setConnectedPassword(password);
		}
		else
		{
			// With a service ticket the caller's password is not used; the server supplies the one
			// for later requests.
			setConnectedPassword(sr.getSSOPassword());
		}
			
		connectedLocale = locale;
		connectedUser = sr.user;

		// Keep-alive interval is a quarter of the session timeout
		checkInterval = (sr.timeoutMins == 0 ? 1 : sr.timeoutMins) * 60 * 250;

		application.setNetworkCompressionLevel(sr.getNetworkCompressionLevel());
		
		// Must be set before KeepSessionAlive is created below, since its constructor and its run
		// loop both test isConnected().
		isConnected = true;

		passwordPolicy = sr.getPasswordPolicy();
		if(passwordPolicy == null)
			passwordPolicy = new DefaultPasswordPolicy();


		
		try
		{
			// Locale failure is printed but does not fail the login.
			application.getLocaleManager().loadServerLocaleInfo();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (keepSessionAlive != null)
		{
			keepSessionAlive.stopThread();
		}
		// checkInterval is in milliseconds, e.g. a 20 minute timeout gives 20 * 60 * 250 = 300000
		// ms (5 min); a zero timeout is treated as one minute, giving 15000 ms.
		keepSessionAlive = new KeepSessionAlive(checkInterval);
		keepSessionAlive.start();
		
		application.login();

		//Wait until login is processed before switching on  other connections (note to do with encryption)
		//By the way if we switch it on later like this, then all connections that get opened are also marked
		//as not showing the activity indicator.
		mainPipe.setShowActivityIndicator(true);
		return true;
	}
	

	public User getUser()
	{
		return connectedUser;
	}

	public int getSessionNo()
	{
		return connectedSessionNo;
	}
	
	public Session getSession()
	{
		return connectedSession;
	}
	
	public void disconnect()
	{
		if (!isConnected)
		{
			return;
		}
		
		// Close the keep session alive thread
		if (keepSessionAlive != null)
		{
			keepSessionAlive.stopThread();
		}
		
		sessionTransactions.releaseSession(mainPipe);
		
		isConnected = false;
		
		// The key and its index are dropped so a stale key is never reused on the next connect.
		serverSecretKeyIndex = -1;
		secretKey = null;
	}
	

	//Method to get a pipe 
	public ClientToServerPipe getMainPipe()
	{
		// Callers get null rather than a pipe whose session has been released.
		if (!isConnected())
		{
			return null;
		}
		
		return mainPipe;
	}
	
	public ClientToServerPipe createPipe()
	{
		if (!isConnected())
		{
			application.getErrorManager().processInvalidSession();
			return null;						
		}
		

		return new ClientToServerPipe(application, getConnectedService().getConnectString());
	}

	// Check if session has been initialized
	public boolean isConnected()
	{
		return isConnected;
	}

	public RequestBatch createRequestBatch(int dbConnectionBehavior)
	{
		if (!isConnected())
		{
			application.getErrorManager().processInvalidSession();
			return null;						
		}
		return new RequestBatch(connectedUserName, connectedPassword, connectedSessionNo, dbConnectionBehavior, connectedLocale);
	}
	

	public RequestBatch createRequestBatch(Request request, int dbConnectionBehavior)
	{
		if (!isConnected())
		{
			application.getErrorManager().processInvalidSession();						
			return null;						
		}
		return new RequestBatch(request, connectedUserName, connectedPassword, connectedSessionNo, dbConnectionBehavior, connectedLocale);
	}
	
	public void setConnectedPassword(String connectedPassword) {
		this.connectedPassword = connectedPassword;
	}

	public String getConnectedPassword() {
		return connectedPassword;
	}

	public Service getConnectedService() {
		return connectedService;
	}

	public PasswordPolicy getPasswordPolicy()
	{
		if(passwordPolicy == null)
			passwordPolicy = new DefaultPasswordPolicy();
		return passwordPolicy;
	}

	public SecretKey getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(SecretKey secretKey) {
		this.secretKey = secretKey;
	}

	public long getServerSecretKeyIndex() {
		return serverSecretKeyIndex;
	}

	public void setServerSecretKeyIndex(long serverSecretKeyIndex) {
		this.serverSecretKeyIndex = serverSecretKeyIndex;
	}

	public boolean isEncrypt() {
		// Before any successful connect there is no service, so the flag alone applies and
		// defaults to true for the key exchange.
		if(getConnectedService() == null) return encrypt; // Encryption is required during connection phase
		// disconnect leaves connectedService set, so the SSL check still applies after a
		// disconnect.
		return  (encrypt && !getConnectedService().isSSL()); // If the connection is over ssl it is automatically secure... lets respect that
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}
	
	private class KeepSessionAlive extends Thread
	{
		private int checkInterval;
		/**
		 * Volatile because stopThread is called from another thread while run polls it.
		 */
		private volatile boolean stop = false;
		private ClientToServerPipe pipe;
		private int noFailures = 0;
		private int stopAfterFailures = 10;
		
		public KeepSessionAlive(final int checkInterval)
		{
			int time = checkInterval;
			this.checkInterval = checkInterval;
			if (time < 15 * 1000)
			{
				time = 15 * 1000;
			}
			// Window is a fixed ten minutes, with the interval floored at 15 s, so the limit is at
			// most 40; e.g. a 300000 ms interval gives 600000 / 300000 = 2.
			stopAfterFailures = (10 * 60 * 1000) / time;
			if (stopAfterFailures < 2)
			{
				stopAfterFailures = 2;
			}
			// createPipe returns null unless the manager is already connected, and run then exits
			// at once; connect therefore sets isConnected before building this thread.
			pipe = createPipe();
		}
		
		public void stopThread()
		{
			stop = true;
		}
		
		@Override
		public void run()
		{
			setPriority(Thread.MIN_PRIORITY);
			while (isConnected() && !stop && pipe != null)
			{
				try
				{
					boolean success = sessionTransactions.keepSessionAlive(pipe);
					if (!success)
					{
						noFailures++;
					}
					else
					{
						noFailures = 0;
					}
					// The thread stops only after stopAfterFailures + 1 consecutive failures,
					// because any success resets the count to zero.
					if (noFailures > stopAfterFailures)
					{
						System.out.println(application.getLocalName("Stopped sending KeepAlive messages"));
						stop = true;
					}
					
					// Yield
					sleep(checkInterval);
				}
				catch (Exception ex)
				{
				}
			}
		}

	}

}
