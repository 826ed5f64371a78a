/*
 * Client-side wrappers for session calls to a server. Each method builds a RequestBatch holding
 * one or more session requests, sends it through the given ClientToServerPipe, and hands the
 * returned ResponseBatch to the application's error manager. Where data is expected, it then takes
 * the first response of the expected type. exchangePublicKeys and getSession build their batch
 * directly from user name, password and locale. The other methods get their batch from the
 * application's session manager. Methods that return data give null when the error manager reports
 * errors; most also give null when the expected response is absent.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.Session.KeyExchange;
import com.zalvorio.ClientServer.Data.Session.Service;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.SystemAdmin.CachedItem;
import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.Session.DeleteLoggedSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.ExchangePublicKeyRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.ExchangePublicKeyResponse;
import com.zalvorio.ClientServer.RequestResponse.Session.GetCacheRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetCacheResponse;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionResponse;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionsRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.GetSessionsResponse;
import com.zalvorio.ClientServer.RequestResponse.Session.ReleaseCacheRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.ReleaseOtherSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.ReleaseSessionRequest;
import com.zalvorio.ClientServer.RequestResponse.Session.UpdateSessionRequest;

import java.util.Enumeration;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.interfaces.DHPublicKey;

public class SessionTransactions {
    /**
     * Shared by every method: supplies the error manager that shows errors, the session manager
     * that builds batches for an existing session, and Msg for plain messages.
     */
    private Application application;

    public SessionTransactions(Application application) {
        this.application = application;
    }

    /**
     * Sends the client's Diffie-Hellman public key with an empty password and no database
     * connection. On success, returns a KeyExchange built from the server's secret key index and
     * public key, plus the server's encrypt flag. Returns null after reported errors or when no
     * ExchangePublicKeyResponse came back.
     */
    public KeyExchange exchangePublicKeys(ClientToServerPipe pipe,
                                          String userName,
                                          DHPublicKey publicKey, Locale locale) {
        RequestBatch reqBatch = new RequestBatch(new ExchangePublicKeyRequest(publicKey), userName, "", 0, RequestBatch.DB_NO_CONNECTION, locale);
        reqBatch.setRequestDescription("Exchange public keys");
        reqBatch.setSeal(false);
        ResponseBatch responseBatch = pipe.sendRequestBatch(reqBatch);
        boolean simpleDialog = false;
        if (responseBatch.containsErrors()) {
            // Only the first error decides the dialog style; the error manager still receives the
            // whole batch.
            ErrorResponse er = responseBatch.getErrors().elementAt(0);
            // an S-0004 error is reported in a simple dialog
            if (er.getErrorNumber().equals("S-0004")) {
                simpleDialog = true;
            }
        }
        // A true result from processErrors makes this method return null, so callers must check
        // for null before using the key exchange.
        if (application.getErrorManager().processErrors(responseBatch, true, simpleDialog)) {
            return null;
        }
        Vector rsps = responseBatch.getResponsesByType("ExchangePublicKeyResponse");
        if (rsps.isEmpty()) {
            application.Msg("Unable to exchange public keys");
            return null;
        }
        // Only the first matching response is used; any further ones are ignored.
        ExchangePublicKeyResponse sr = (ExchangePublicKeyResponse) rsps.elementAt(0);
        KeyExchange ke = new KeyExchange(sr.getSecretKeyIndex(), sr.getPublicKey());
        ke.setEncrypt(sr.isEncrypt());
        return ke;
    }

    /**
     * Opens a session using either the password or the service ticket, as selected by
     * useServiceTicket. The service is sent as its Kerberos service name, and the batch runs in
     * auto-commit database mode. Returns the raw GetSessionResponse, or null after reported errors
     * or when no such response arrived.
     */
    public GetSessionResponse getSession(ClientToServerPipe pipe,
                                         String userName,
                                         String password,
                                         byte[] serviceTicket,
                                         boolean useServiceTicket,
                                         Service service,
                                         Locale locale,
                                         boolean cloned,
                                         long secretKeyIndex
    ) {
        RequestBatch reqBatch = new RequestBatch(new GetSessionRequest(cloned, secretKeyIndex, serviceTicket, useServiceTicket, service.toKerberosServiceName()), userName, password, 0, RequestBatch.DB_AUTO_COMMIT, locale);
        reqBatch.setRequestDescription("Get Session");
        ResponseBatch responseBatch = pipe.sendRequestBatch(reqBatch);

        boolean simpleDialog = false;
        if (responseBatch.containsErrors()) {
            // Unlike exchangePublicKeys, an S-0004 error that carries an exception still gets the
            // normal dialog here.
            ErrorResponse er = responseBatch.getErrors().elementAt(0);
            // an S-0004 error without an exception is reported in a simple dialog
            if (er.getErrorNumber().equals("S-0004") && er.getErrorException() == null) {
                simpleDialog = true;
            }
        }
        if (application.getErrorManager().processErrors(responseBatch, true, simpleDialog)) {
            return null;
        }
        Vector rsps = responseBatch.getResponsesByType("GetSessionResponse");
        if (rsps.isEmpty()) {
            application.Msg("Unable to get session");
            return null;
        }
        GetSessionResponse sr = (GetSessionResponse) rsps.elementAt(0);
        return sr;
    }

    /**
     * Fire-and-forget: any errors are shown by the error manager, but its result is ignored and
     * nothing is returned to the caller.
     */
    public void releaseSession(ClientToServerPipe pipe) {
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new ReleaseSessionRequest(), RequestBatch.DB_AUTO_COMMIT);
        requestBatch.setRequestDescription("Release Session");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    /**
     * All given sessions are released in one batch and so in one round trip. An empty vector
     * returns early without contacting the server. Each element must be a Session, or the cast
     * below throws ClassCastException.
     */
    public void releaseOtherSessions(ClientToServerPipe pipe, Vector sessions) {
        if (sessions.isEmpty()) {
            return;
        }
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_NO_CONNECTION);
        requestBatch.setRequestDescription("Release Other Sessions");
        Enumeration e = sessions.elements();
        while (e.hasMoreElements()) {
            Session session = (Session) e.nextElement();
            requestBatch.addRequest(new ReleaseOtherSessionRequest(session));
        }
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    /**
     * Same pattern as releaseOtherSessions, but the batch uses DB_COMMIT_AFTER_ALL_REQUESTS
     * instead of DB_NO_CONNECTION, because these requests act on stored session records.
     */
    public void deleteLoggedSessions(ClientToServerPipe pipe, Vector sessions) {
        if (sessions.isEmpty()) {
            return;
        }
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        requestBatch.setRequestDescription("Delete Logged Sessions");
        Enumeration e = sessions.elements();
        while (e.hasMoreElements()) {
            Session session = (Session) e.nextElement();
            requestBatch.addRequest(new DeleteLoggedSessionRequest(session));
        }
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    /**
     * Returns the session list carried by the first GetSessionsResponse. Returns null either after
     * reported errors or when that response is missing.
     */
    public Vector getSessions(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetSessionsRequest(), RequestBatch.DB_NO_CONNECTION);
        reqBatch.setRequestDescription("Get Sessions");
        ResponseBatch responseBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(responseBatch)) {
            return null;
        }
        Vector rsps = responseBatch.getResponsesByType("GetSessionsResponse");
        if (rsps.isEmpty()) {
            application.Msg("Unable to get sessions");
            return null;
        }
        GetSessionsResponse sr = (GetSessionsResponse) rsps.elementAt(0);
        return sr.getSessions();
    }

    /**
     * Bypasses the error manager entirely: errors produce no dialog and only turn the result to
     * false. A batch without errors yields true, even if it holds no response.
     */
    public boolean keepSessionAlive(ClientToServerPipe pipe) {
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(new UpdateSessionRequest(), RequestBatch.DB_NO_CONNECTION);
        requestBatch.setRequestDescription("Keep Session Alive");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        if (responseBatch.containsErrors()) {
            return false;
        }
        return true;
    }

    /**
     * Returns null after reported errors but an empty map when no GetCacheResponse came back. A
     * caller can therefore tell a failed call (null) from an empty cache.
     */
    public TreeMap<Session, Vector<CachedItem>> getCache(ClientToServerPipe pipe) {
        RequestBatch reqBatch = application.getSessionManager().createRequestBatch(new GetCacheRequest(), RequestBatch.DB_NO_CONNECTION);
        reqBatch.setRequestDescription("Get Cache");
        ResponseBatch responseBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(responseBatch)) {
            return null;
        }
        Vector rsps = responseBatch.getResponsesByType("GetCacheResponse");
        if (rsps.isEmpty()) {
            return new TreeMap<Session, Vector<CachedItem>>();
        }
        GetCacheResponse cr = (GetCacheResponse) rsps.elementAt(0);
        return cr.getCache();
    }

    /**
     * Queues one ReleaseCacheRequest per item id. There is no empty check, so an empty vector
     * still sends a batch containing no requests.
     */
    public void releaseCache(ClientToServerPipe pipe, Vector<CachedItem> releaseCache) {
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_NO_CONNECTION);
        for (CachedItem item : releaseCache) {
            requestBatch.addRequest(new ReleaseCacheRequest(item.getItemId()));
        }
        requestBatch.setRequestDescription("Release Cache");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }

    /**
     * Overload that passes each context object as is to ReleaseCacheRequest, instead of extracting
     * an item id. Like the other overload, it sends even when the array is empty.
     */
    public void releaseCache(ClientToServerPipe pipe, Object[] contexts) {
        RequestBatch requestBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_NO_CONNECTION);
        for (int i = 0; i < contexts.length; i++) {
            requestBatch.addRequest(new ReleaseCacheRequest(contexts[i]));
        }
        requestBatch.setRequestDescription("Release Cache");
        ResponseBatch responseBatch = pipe.sendRequestBatch(requestBatch);
        application.getErrorManager().processErrors(responseBatch);
    }
}
