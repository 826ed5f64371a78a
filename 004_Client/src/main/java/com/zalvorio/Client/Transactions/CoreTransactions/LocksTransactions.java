/*
 * Queries, creates and releases locks on Lockable objects through the server. Every method sends a
 * batch in DB_NO_CONNECTION mode on the given pipe and passes the reply to the error manager. The
 * create methods copy the server's lock holder back onto the caller's own objects with setLock, so
 * callers keep working with their own instances. getLock instead returns an object and falls back
 * to the one passed in. The single-object methods wrap their argument in a one-element collection
 * and reuse the multi-object requests.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.RequestResponse.Locking.CreateAndReleaseLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.CreateAndReleaseLocksResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.CreateLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.CreateLocksResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLockRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLockResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.Locking.GetLocksResponse;
import com.zalvorio.ClientServer.RequestResponse.Locking.ReleaseLocksRequest;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LocksTransactions
{
	private Application application;
	
	public LocksTransactions(Application application)
	{
		this.application = application;
	}
	
	/**
	 * Returns the server's copy of the lockable with its current lock state. On errors or an
	 * unexpected response, the argument is returned as it was.
	 */
	public Lockable getLock(ClientToServerPipe pipe, Lockable lockable)
	{
		
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new GetLockRequest(lockable), RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Get Lock");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		if (application.getErrorManager().processErrors(responseBatch))
		{
			return lockable;
		}
		if (responseBatch.getFirstResponse() != null && responseBatch.getFirstResponse() instanceof GetLockResponse)
		{
			GetLockResponse resp = (GetLockResponse)responseBatch.getFirstResponse();
			return resp.getLockable();
		}
		return lockable;
	}
	
	/**
	 * Returns the locks the server reports, or a new empty vector on errors or when the batch
	 * holds no responses.
	 */
	public Vector<Lockable> getLocks(ClientToServerPipe pipe)
	{	
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new GetLocksRequest(), RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Get Locks");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		if (application.getErrorManager().processErrors(responseBatch))
		{
			return new Vector<Lockable>();
		}
		// Guards the get(0) below, which would throw on an empty response list.
		if (responseBatch.getResponses().size() == 0)
		{
			return new Vector<Lockable>();
		}
						
		GetLocksResponse lr = (GetLocksResponse)responseBatch.getResponses().get(0);
		return lr.getLocks();			
	}

	/**
	 * Releases with honorSessionAlways set to false.
	 */
	public void releaseLock(ClientToServerPipe pipe, Lockable lockable)
	{
		releaseLock(pipe, lockable, false);		
	}	
	
	public void releaseLock(ClientToServerPipe pipe, Lockable lockable, boolean honorSessionAlways)
	{
		// The request takes a collection, so the single lockable goes into a one-element vector.
		Vector v = new Vector();
		v.addElement(lockable);
		
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new ReleaseLocksRequest(v,honorSessionAlways), RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Release Lock");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		application.getErrorManager().processErrors(responseBatch);			
	}
	
	public void releaseLocks(ClientToServerPipe pipe, Vector<? extends Lockable> lockables, boolean honorSessionAlways)
	{
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new ReleaseLocksRequest((Vector)lockables,honorSessionAlways), RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Release Locks");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		application.getErrorManager().processErrors(responseBatch);			
	}
	
	/**
	 * Passes the release type and the object type, id, context and item unchanged to
	 * ReleaseLocksRequest along with the lockables.
	 */
	public void releaseLocks(ClientToServerPipe pipe, Vector<? extends Lockable> lockables, int releaseType, String objectType, String objectId, String objectContext, String objectItem)
	{
		ReleaseLocksRequest req = new ReleaseLocksRequest(releaseType, (Vector)lockables, objectType, objectId, objectContext, objectItem);
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(req, RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Release Locks");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		application.getErrorManager().processErrors(responseBatch);			
	}
	
	public void createLock(ClientToServerPipe pipe, Lockable lockable)
	{
		Vector<Lockable> lockables = new Vector<Lockable>();
		lockables.add(lockable);
		
		createLocks(pipe, lockables);
	}

	/**
	 * Asks the server to lock each object, then sets each caller object's lock from whoHasLock on
	 * the returned object at the same position.
	 */
	public void createLocks(ClientToServerPipe pipe, Vector<Lockable> lockables)
	{
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new CreateLocksRequest(lockables), RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Create Locks");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		if (application.getErrorManager().processErrors(responseBatch))
		{
			return;
		}
		Response response = responseBatch.getFirstResponse();
		if (response != null && response instanceof CreateLocksResponse)
		{
			CreateLocksResponse resp = (CreateLocksResponse)response;
			Vector<Lockable> v = resp.getLockables();
			
			// When the counts differ the positions cannot be paired, so no lock is updated. For
			// example, two sent and one returned leaves both unchanged.
			if (v.size() != lockables.size())
			{
				return;
			}
			
			for (int i=0; i<lockables.size(); i++)
			{
				lockables.get(i).setLock(v.get(i).whoHasLock());
			}
		}
	}	
	
	/**
	 * Releases one lock and creates another in a single request. Either argument may be null, and
	 * a null argument is left out of its list.
	 */
	public void createAndReleaseLock(ClientToServerPipe pipe, Lockable lockableToRelease, Lockable lockableToCreate)
	{
		List<Lockable> locksToRelease = new ArrayList<Lockable>();
		List<Lockable> locksToCreate = new ArrayList<Lockable>();
		
		if (lockableToRelease != null)
		{
			locksToRelease.add(lockableToRelease);
		}
		if (lockableToCreate != null)
		{
			locksToCreate.add(lockableToCreate);
		}
		
		RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new CreateAndReleaseLocksRequest(locksToRelease, locksToCreate), RequestBatch.DB_NO_CONNECTION);
		requestBatch.setRequestDescription("Create And Release Lock");
		ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
		if (application.getErrorManager().processErrors(responseBatch))
		{
			return;
		}
		Response response = responseBatch.getFirstResponse();
		if (response != null && response instanceof CreateAndReleaseLocksResponse)
		{
			CreateAndReleaseLocksResponse resp = (CreateAndReleaseLocksResponse)response;
			locksToCreate = resp.getLocksToCreate();
			
			// Only a reply with exactly one lock to create is applied to lockableToCreate; a reply
			// with zero or several leaves it untouched.
			if (locksToCreate.size() != 1)
			{
				return;
			}
			
			lockableToCreate.setLock(locksToCreate.get(0).whoHasLock());
		}
	}	
	
}
