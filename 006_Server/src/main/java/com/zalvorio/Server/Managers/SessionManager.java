/*
 * Keeps the server's in-memory list of client sessions and the data tied to each one: cached
 * items, running monitorables and Diffie-Hellman secret keys. createSecretKey performs a key
 * exchange and stores an unbound key under an index. createSession authenticates the user, applies
 * the concurrent-licence and one-session-per-user rules, numbers the new session and binds that
 * key to it. Request handling maps client copies to stored sessions by equality, updating usage
 * counts and activity dates. A background thread started by startMonitor sweeps timed-out
 * sessions, logs closed ones to the database and frees their cache, key and locks; most shared
 * state is changed inside synchronized (sessions) blocks.
 */
package com.zalvorio.Server.Managers;

import com.zalvorio.ClientServer.Data.Session.KeyExchange;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.CachedItem;
import com.zalvorio.ClientServer.Interfaces.Cacheable;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.PasswordPolicy;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.General.UndefinedErrorResponse;
import com.zalvorio.ClientServer.Utilities.Encryption.DH;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.vladium.utils.ObjectProfiler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Built with the application and its session parameters; nothing runs in the background until
 * startMonitor is called, so until then sweeps happen only when sessions are created or released.
 */
public class SessionManager
{

    /*====================================================================*/
    /* Fields                                                             */
    /*====================================================================*/
    public static boolean INCREMENT_USAGE=true;
    /**
     * With INCREMENT_USAGE above, gives readable values for the increment argument of
     * updateUsageCount, where false means decrement. Both are public and non-final, so any code
     * can reassign them.
     */
    public static boolean DECREMENT_USAGE=false;

    /**
     * Set by stopMonitor and polled by the monitor loop in its outer condition and after each
     * short sleep, so the thread ends within about a tenth of a sweep interval after the flag is
     * set.
     */
    protected boolean                               stopSessionThread=false;
    private   Thread                                sessionMonitorThread;
    private   Application                           application;
    /**
     * Highest session number handed out so far; both creation methods pre-increment it, so the
     * first session is numbered 1.
     */
    private   int                                   lastSessionNo=0;
    private   Parameters.SessionParameters          sessionParams;
    /**
     * Holds live sessions and closed ones not yet logged; its monitor is the main lock of this
     * class. Lookups use indexOf, which relies on Session.equals, so a client's copy is mapped to
     * the stored instance.
     */
    private   final Vector<Session>                          sessions=new Vector();
    /**
     * Cached items per session. As a TreeMap it finds keys through Session's compareTo, while the
     * sessions vector finds them through equals.
     */
    private   final TreeMap<Session,Vector<CachedItem>>  cache = new TreeMap();
    /**
     * Monitorables registered per session, guarded by this map's own monitor rather than the
     * sessions lock.
     */
    private   final TreeMap<Session,Vector<Monitorable>> runningMonitorables=
                  new TreeMap();
    /**
     * Id given to each cached item that is actually stored; releaseCachedItem(int) removes items
     * by this id. Refused items use no id.
     */
    private   int                                   cachedItemId=0;
    /**
     * Shared keys from the key exchange, indexed by the number returned to the client in
     * KeyExchange. A wrapper starts with no session and is bound by createSession through
     * updateSecretKey.
     */
    private   final TreeMap<Long,SecretKeyWrapper>       secretKeys=new TreeMap();

    /*====================================================================*/
    /* Constructor                                                        */
    /*====================================================================*/
    public SessionManager(Application application,
                          Parameters.SessionParameters sessionParams)
    {
        super();
        this.application=application;
        this.sessionParams=sessionParams;
        // The thread is only built here and started by startMonitor; a Thread can be started once,
        // so the manager cannot be restarted after stopMonitor.
        sessionMonitorThread=new Thread(new SessionMonitor());
    }

    /*====================================================================*/
    /* Lifecycle methods                                                  */
    /*====================================================================*/
    public void startMonitor()
    {
        // Must be called once for timeouts to be applied regularly.
        sessionMonitorThread.start();
        application.getServlet().log("FMW Session Manager Started");
    }

    /**
     * Raises the stop flag, waits for the monitor thread to end, then releases every session. The
     * wait polls at most 100 times, each for a tenth of the sweep interval, so it gives up after
     * about ten intervals; with a 30-second sweep that is at most 300 seconds. An interrupt ends
     * the wait early.
     */
    public void stopMonitor()
    {
        this.stopSessionThread=true;
        int count=0;
        while (sessionMonitorThread.isAlive()  &&  count < 100)
        {
            try
               {
                   // sleep is static on Thread, so this pauses the calling thread; the monitor
                   // thread is only watched through isAlive.
                   sessionMonitorThread.sleep(sessionParams.getSessionSweepSecs()*100);
                   count++;
               }
            catch (Exception ex)
               {
                   break;
               }
        }
        // Runs even if the monitor thread is still alive after the wait, so sessions are released
        // in every case.
        releaseAllSessions();
        application.getServlet().log("FMW Session Manager Stopped");
    }

    /*====================================================================*/
    /* Get Methods                                                        */
    /*====================================================================*/
    /*--------------------------------------------------------------------*/
    /* getCurrentSessions()                                               */
    /*--------------------------------------------------------------------*/
    public Vector<Session> getCurrentSessions()
    {
        // Returns the live vector itself, so changes made by the caller act on the manager
        // directly, and iteration should hold its monitor as this class does.
        return sessions;
    }

    /*--------------------------------------------------------------------*/
    /* getAllSessions()                                                   */
    /*--------------------------------------------------------------------*/
    public Vector<Session> getAllSessions()
    {
        // Combines the in-memory sessions not marked as written to the log with the sessions read
        // back from the database log. If the database read fails, the result holds only the
        // in-memory part. The query runs while the sessions lock is held, so sweeps and new logons
        // wait for it.
        Vector<Session> allSessions=new Vector();
        synchronized (sessions)
        {
            Enumeration<Session> e=sessions.elements();
            while (e.hasMoreElements())
            {
                Session session=e.nextElement();
                if (!session.isWrittenToLog()) allSessions.addElement(session);
            }
            DBConnection connection=null;
            try
               {
                   connection=application.createConnection();
                   Vector<Session> log=application.getCoreDataSource().getSessionsLog(application,connection);
                   // The log is added only after commitAndClose succeeds; on failure the
                   // connection is closed without commit.
                   connection.commitAndClose();
                   allSessions.addAll(log);
               }
            catch (Exception ex)
               {
                   ex.printStackTrace();
                   application.log(ex);
                   if (connection!=null) connection.close();
               }
        }
        return allSessions;
    }

    /*--------------------------------------------------------------------*/
    /* validateSession()                                                  */
    /*--------------------------------------------------------------------*/
    public boolean validateSession(Session session, int[] appAreas)
    {
        // Checks the stored session, found by equality with the caller's copy: its user must
        // validate the caller's user for the given application areas, and it must still be active.
        // A session no longer in the list, for example one already swept, fails.
        synchronized (sessions)
        {
            int index=sessions.indexOf(session);
            if (index<0) return false;

            Session existSession=sessions.elementAt(index);
            if (!(existSession.getUser().validate(session.getUser(), existSession, appAreas)  &&
                  existSession.isActive())) return false;
        }
        return true;
    }

    /*==================================================================*/
    /* getSession()                                                     */
    /*==================================================================*/
    public Session getSession(Session session) {
        // Maps a client-supplied session to the stored instance, whose usage count and dates are
        // the ones the sweep reads; null once the session has been removed.
        synchronized (sessions) {
          int index = sessions.indexOf(session);
          if (index < 0) return null;
          return sessions.elementAt(index);
        }
    }

    /*--------------------------------------------------------------------*/
    /* updateUsageCount()                                                 */
    /*--------------------------------------------------------------------*/
    public void updateUsageCount(Session session,
                                 boolean increment)
    {
        // The usage count tracks requests in progress: the sweep only times out a session whose
        // count is zero or below, so each increment needs a matching decrement. A session not in
        // the list is ignored.
        synchronized (sessions)
        {
            int i=sessions.indexOf(session);
            if (i<0) return;

            Session esession=sessions.elementAt(i);
            if (increment) esession.incrementUsageCount();
            else esession.decrementUsageCount();
            // Both the stored and the caller's copy get the same activity date, so the caller's
            // copy matches the stored one.
            Date ad=new Date();
            esession.setLastActivity(ad);
            session.setLastActivity(ad);
        }
    }

    /*--------------------------------------------------------------------*/
    /* updateSessionActivityDate()                                        */
    /*--------------------------------------------------------------------*/
    public void updateSessionActivityDate(Session session)
    {
        // Like updateUsageCount but touches only the activity date, which restarts the idle clock
        // used by sweepSessions.
        synchronized (sessions)
        {
            int i=sessions.indexOf(session);
            if (i<0) return;

            Session esession=sessions.elementAt(i);
            Date ad=new Date();
            esession.setLastActivity(ad);
            session.setLastActivity(ad);
        }
    }

    /*====================================================================*/
    /* Internal methods                                                   */
    /*====================================================================*/
    /*--------------------------------------------------------------------*/
    /* sweepSessions()                                                    */
    /*--------------------------------------------------------------------*/
    private void sweepSessions()
    {
        // Called from the monitor thread, createSession, releaseSession and releaseAllSessions.
        // Java monitors are reentrant, so the calls from releaseSession and releaseAllSessions,
        // made while already holding this lock, do not block.
        synchronized (sessions)
        {
            Vector<Session> closedSessions=new Vector();
            int lastUsedSessionNo=0;
            long noMSNow=new Date().getTime();
            // With a 20-minute timeout this is 20*60*1000 = 1,200,000 ms. The product is computed
            // in int before widening to long, so it stays correct only while the minutes value is
            // below 35,792.
            long noMSAllowed=(sessionParams.getSessionTimeOutMins()*60)*1000;
            Enumeration<Session> e=sessions.elements();
            while (e.hasMoreElements())
            {
                Session session=e.nextElement();
                // Sessions with sweep turned off, such as scheduler sessions, never time out here,
                // but are still cleaned below once they are inactive.
                if (session.isActive()  &&  session.isSweep())
                {
                    long noMSLastActivity=session.getLastActivityDate().getTime();
                    // Example: with a 1,200,000 ms timeout, a session idle for 1,250,000 ms with
                    // usage count 0 times out, while the same idle time with count 1, a request
                    // still running, keeps it active.
                    if ((noMSNow-noMSLastActivity)>noMSAllowed  &&
                        session.getUsageCount()<=0)
                    {
                        session.setIsActive(false);
                        session.setDateRemoved(new Date());
                        session.setUsageCount(0);
                        application.getServlet().log("Session Timed out "+session.toString());
                    }
                }
                // Inactive sessions, whether timed out just now or released earlier, have their
                // cache, key and locks freed; these calls repeat on every sweep for as long as the
                // session stays in the list.
                if (!session.isActive())
                {
                    closedSessions.addElement(session);
                    clearCache(session);
                    removeSecretKey(session);
                    application.getLockManager().releaseLocks(session);
                }
                else if (session.getSessionNo()>lastUsedSessionNo)
                {
                    lastUsedSessionNo=session.getSessionNo();
                }
            }
            // Closed sessions are removed from the list once they have been written to the
            // database, or at once when logging to the database is off. When the write fails, they
            // stay in the list as inactive entries and are cleaned again on the next sweep.
            if (closedSessions.size()>0  &&
                sessionParams.isLogInDB())
            {
                DBConnection connection=null;
                try
                   {
                       connection=application.createConnection();
                       application.getCoreDataSource().logSessions(application,
                                                                  connection,
                                                                  closedSessions);
                       connection.commitAndClose();
                       // Cleared after a successful commitAndClose so the catch block does not
                       // close the connection again if removeAll throws.
                       connection=null;
                       sessions.removeAll(closedSessions);
                   }
                catch (Exception ex)
                   {
                       if (connection!=null) connection.close();
                       ex.printStackTrace();
                   }
            }
            else sessions.removeAll(closedSessions);
            // The counter is raised to the highest number among active sessions and never lowered,
            // so numbers of closed sessions are not handed out again. With active sessions 3 and 7,
            // the next new session gets at least 8.
            if (lastUsedSessionNo>lastSessionNo) lastSessionNo=lastUsedSessionNo;
        }
    }

    /**
     * Counts sessions that use a licence: active and not cloned, so cloned and scheduler sessions
     * are free. It takes no lock itself; createSession calls it while holding the sessions lock.
     */
    private int getActiveSessionsCount() {
      int s = 0;
      for (Session session : sessions)
        if (session.isActive()  &&  !session.isCloned())
          s++;

      return s;
    }

    /*--------------------------------------------------------------------*/
    /* createSession()                                                    */
    /*--------------------------------------------------------------------*/
    public CreateSession createSession(Application application,
                                       DBConnection db,
                                       String userName,
                                       String password,
                                       byte[] ssoServiceTicket,
                                       boolean useSSOServiceTicket,
                                       String ssoServiceName,
                                       boolean cloned,
                                       long secretKeyIndex,
                                       String osName)
    {
        // Reports the outcome in a CreateSession instead of throwing: on refusal sessionNo and
        // timeOut are 0, sessionCreated is false and an error is set; on success it carries the
        // new session and the timeout in minutes. The checks run in order: external
        // authentication, local user validation, concurrent-licence limit, then one session per
        // user, and the first failure returns. Every refusal also removes the key at
        // secretKeyIndex prepared for this logon.
        CreateSession cs=null;
        Session newSession=null;
        // Sweeping first drops timed-out sessions and raises lastSessionNo to at least the highest
        // number still in use, so the count of active sessions and the next session number below see the
        // current state.
        sweepSessions();
        synchronized (sessions)
        {
            PasswordPolicy passwordPolicy=application.getPasswordPolicy();
            // With external authentication, a rejection returns at once; a pass, or a user missing
            // from the local list, returns null and goes on to local validation. Without it, the
            // ticket flag is forced off, so the password is checked locally and no ticket is
            // stored.
            if (passwordPolicy.isExternalAuthentication()) {
              // The user name is uppercased, and null becomes an empty string, before the external
              // check.
              CreateSession ecs=authenticateExternal(passwordPolicy,ssoServiceName,useSSOServiceTicket,userName==null?"":userName.toUpperCase(),password,ssoServiceTicket, secretKeyIndex);
              if (ecs!=null) return ecs;
            } else useSSOServiceTicket = false;

            User user=null;
            try
            {

              // Logon validation checks the single application area 0.
              int[] areas=new int[1];
              areas[0] = 0;

              // validatePwd is false when a service ticket was accepted externally, so the local
              // check then skips the password; no session exists yet, so null is passed.
              user = validateUser(null,userName, password, areas, !useSSOServiceTicket);
            }
            catch (Exception ex)
               {
                   // Any exception leaves user null, which the next step treats as an
                   // authentication failure.
                   ex.printStackTrace();
               }
            if (user==null || !user.isValidated())
            {
                cs=new CreateSession(0,
                                     0,
                                     false,
                                     null);
                GeneralErrorResponse error=new GeneralErrorResponse("S-0004",
                                                                    "ERR-S-0004",
                                                                    "User could not be authenticated",
                                                                    null,
                                                                    "Server");
                application.log("Get Session Request rejected because user not authenticated "+(user==null?userName:user.getUserName()));
                cs.setError(error);
                removeUnboundSecretKey(secretKeyIndex);
                return cs;
            }
            else if (!cloned && application.getParameters().getLicense().getLicenseType()==Parameters.License.CONCURRENT_USERS  &&
                getActiveSessionsCount()+1>application.getParameters().getLicense().getNoLicenses())
            {
                cs=new CreateSession(0,0,false,null);
                GeneralErrorResponse error=new GeneralErrorResponse("S-0005",
                                                                    "ERR-S-0005",
                                                                    "Licenses exceeded",
                                                                    null,
                                                                    "Server");
                cs.setError(error);
                application.getServlet().log("Create session request rejected because concurrent licenses exceeded - no. licences "+application.getParameters().getLicense().getNoLicenses());
                // Unlike the other refusals, this one removes the key by index whether or not a
                // session is bound to it.
                removeSecretKey(secretKeyIndex);
                return cs;
            }
            else if (!sessionParams.isAllowMultipleSessionsPerUser() && !cloned)
            {
                // Only active sessions match, so a closed session that has not yet been logged
                // and removed does not refuse the user.
                Enumeration<Session> es=sessions.elements();
                while (es.hasMoreElements())
                {
                    Session session=(Session)es.nextElement();
                    if (session.isActive()  &&
                        session.getUser().getUserName().equalsIgnoreCase(userName))
                    {
                        cs=new CreateSession(0,0,false,null);
                        GeneralErrorResponse error=new GeneralErrorResponse("S-0006",
                                                                            "ERR-S-0006",
                                                                            "User already logged on",
                                                                            null,
                                                                            "Server");
                        cs.setError(error);
                        removeUnboundSecretKey(secretKeyIndex);
                        return cs;
                    }
                }
            }
            // The new session is added and its key bound inside the same lock, so a sweep or
            // lookup on another thread sees both steps or neither.
            lastSessionNo++;
            newSession=new Session(lastSessionNo,
                                   user);
            newSession.setTcpPersistent(application.getParameters().getSessionParameters().isTcpPersistent());
            newSession.setCloned(cloned);
            newSession.setOsName(osName);
            sessions.addElement(newSession);

            // Binds the key prepared by createSecretKey to this session, so the sweep and
            // releaseSession remove it with the session; an unknown index is ignored.
            updateSecretKey(newSession, secretKeyIndex);

            // The service ticket is kept on the session only when it was used for this logon;
            // otherwise the field is set to null.
            if (useSSOServiceTicket) newSession.setSSOPassword(ssoServiceTicket);
            else newSession.setSSOPassword(null);
        }
        // The number is taken from the new session itself, so a creation running at the same
        // moment cannot change it.
        cs=new CreateSession(newSession.getSessionNo(),
                             sessionParams.getSessionTimeOutMins(),
                             true,
                             newSession);
        return cs;
    }

    /**
     * Returns null when processing should go on (external check not configured, user not in the
     * local list, or the external source accepted the user) and a failed CreateSession only when
     * the external source rejects the user. On acceptance, if the policy asks for it, the local
     * user's password is replaced by the one just accepted, and its last-updated date is restored
     * to the value it had before the change.
     */
    private CreateSession authenticateExternal(PasswordPolicy passwordPolicy,
                                               String ssoServiceName,
                                               boolean useSSOServiceTicket,
                                               String userName,
                                               String password,
                                               byte[] ssoServiceTicket, long secretKeyIndex) {
      if (!passwordPolicy.isExternalAuthentication()) return null;

      CreateSession cs;
      StringBuilder messages=new StringBuilder();
      // The local list is searched with a User built from the name and password, so the match
      // depends on User.equals.
      int i=application.getUserList().indexOf(new User(userName,password));
      if (i<0) return null;

      if (passwordPolicy.authenticateExternal(ssoServiceName,
                                              useSSOServiceTicket,
                                              userName,
                                              password,
                                              ssoServiceTicket,
                                              messages)) {
        if (passwordPolicy.updatePassword()) {
          User user=application.getUserList().get(i);
          Date plu=user.getPasswordLastUpdated();
          user.setPassword(password);
          user.setPasswordLastUpdated(plu);
        }
        if (messages.length()>0  &&  passwordPolicy.logAuthenicationExceptions()) application.log(messages.toString());
        return null;
      }
      else
      {
        cs=new CreateSession(0,0,false,null);
        Exception authenticationException=passwordPolicy.getAuthenticationException();
        // When the policy reports an exception, a generic message replaces the collected messages;
        // the exception itself is attached only when the policy asks for exceptions to be logged.
        String message=authenticationException==null?messages.toString():"User could not be authenticated against external source";
        GeneralErrorResponse error=new GeneralErrorResponse("S-0004",
                                                            "ERR-S-0004",
                                                            message,
                                                            passwordPolicy.logAuthenicationExceptions()?authenticationException:null,
                                                            "Server");
        application.log("Get Session Request rejected because user not authenticated against external source "+application.getUserList().get(i).getUserName());
        if (authenticationException!=null  &&  passwordPolicy.logAuthenicationExceptions()) application.log(authenticationException);
        if (messages.length()>0  &&  passwordPolicy.logAuthenicationExceptions()) application.log(messages.toString());
        cs.setError(error);
        removeUnboundSecretKey(secretKeyIndex);
        return cs;
      }
    }

    /**
     * Creates a session for the scheduler without authentication, licence or one-per-user checks
     * and without a key. It is cloned, so it uses no licence, and not swept, so it never times out
     * and stays until released. The user is replaced by the application's copy with a password,
     * and no sweep runs first, so numbering continues from the current lastSessionNo.
     */
    public Session createSessionForScheduler(Application application,
                                             DBConnection connection,
                                             User user) {
      Session session;
      synchronized (sessions) {
        User auser=application.getUserWithPassword(user);
        lastSessionNo++;
        session=new Session(lastSessionNo, auser);
        session.setSweep(false);
        session.setCloned(true);
        session.setOsName(System.getProperty("os.name"));
        sessions.addElement(session);
      }

      return session;
    }

    /*--------------------------------------------------------------------*/
    /* releaseSession()                                                   */
    /*--------------------------------------------------------------------*/
    public void releaseSession(Session session)
    {
        // Ends a session on request: the stored copy becomes inactive with usage count 0 and a
        // removal date, and its locks, cache and key are freed before the sweep logs and removes
        // it. A null session, or one not in the list, is ignored.
        if (session==null) return;

        synchronized (sessions)
        {
            int i=sessions.indexOf(session);
            if (i<0) return;

            Session esession=sessions.elementAt(i);
            esession.setUsageCount(0);
            esession.setDateRemoved(new Date());
            esession.setIsActive(false);
            esession.setSweep(true);
            // Locks, cache and key are freed with the caller's copy, which each store finds by
            // equality or ordering; the sweep then repeats the cleanup on the stored copy.
            application.getLockManager().releaseLocks(session);
            clearCache(session);
            removeSecretKey(session);

            // The sweep runs inside the same lock and removes the now inactive session from the
            // list, unless logging it to the database fails.
            sweepSessions();
        }
    }

    /*--------------------------------------------------------------------*/
    /* releaseAllSessions()                                               */
    /*--------------------------------------------------------------------*/
    private void releaseAllSessions()
    {
        // Called only by stopMonitor at shutdown. Marks every active session inactive, then clears
        // the whole cache, every key and every lock before one final sweep, which logs the
        // sessions to the database and drops them from the list; if that write fails, they stay in
        // the list as inactive entries.
        synchronized (sessions)
        {
            Enumeration<Session> e=sessions.elements();
            while (e.hasMoreElements())
            {
                Session session=e.nextElement();
                if (!session.isActive()) continue;

                session.setIsActive(false);
                session.setDateRemoved(new Date());
            }
            clearCache();
            clearSecretKeys();
            application.getLockManager().releaseLocks();
            sweepSessions();
        }
    }

    /*====================================================================*/
    /* Inner classes                                                      */
    /*====================================================================*/
    public static class CreateSession
    {
        /**
         * Result of createSession: the public fields hold the session number, the timeout in
         * minutes, the success flag and the new session, and are 0, false and null on refusal.
         */
        public  int                   sessionNo;
        public  int                   timeOut;
        private GeneralErrorResponse  error;
        public  boolean               sessionCreated;
        public  Session               session;

        public CreateSession(int sessionNo,
                             int timeOut,
                             boolean sessionCreated,
                             Session session)
        {
            super();
            this.sessionNo=sessionNo;
            this.sessionCreated=sessionCreated;
            this.timeOut=timeOut;
            this.session=session;
        }

        public void setError(GeneralErrorResponse error)
        {
            this.error=error;
        }
        public GeneralErrorResponse getError()
        {
            // Never returns null: without a stored error it yields an UndefinedErrorResponse, so
            // callers tell success from failure by sessionCreated, not by testing the error.
            if (error!=null) return this.error;
            else return new UndefinedErrorResponse();
        }
    }

    /**
     * Looks the user up in the application's list using a User built from the id and password. If
     * none is found or validate rejects it, this probe is returned with its validated flag false;
     * otherwise the stored user is returned with the flag set to true. That flag lives on the
     * shared stored User, so it stays true after this call.
     */
    private User validateUser(Session session, String userId, String password, int[] appAreas, boolean validatePwd) {
      User user = new User(userId, password);
      user.setIsValidated(false);
      int i = application.getUserList().indexOf(user);
      if (i < 0)
        return user;

      User luser = application.getUserList().elementAt(i);
      if (!luser.validate(user, session, appAreas, validatePwd))
        return user;

      luser.setIsValidated(true);

      return luser;
    }

    /**
     * Loop of the monitor thread: sweep, then wait one sweep interval in slices of a tenth of it,
     * so a stop request is noticed quickly. Example: with a 30-second interval it sleeps 3 seconds
     * at a time, up to ten times, checking the stop flag after each slice. Any exception,
     * including an interrupt, ends the loop and with it the regular sweeps.
     */
    private class SessionMonitor implements Runnable
    {
        public void run()
        {
            while (!stopSessionThread)
            {
                sweepSessions();
                try
                   {
                       long current=new Date().getTime();
                       long end=current+sessionParams.getSessionSweepSecs()*1000;
                       while (current<end)
                       {
                           sessionMonitorThread.sleep(sessionParams.getSessionSweepSecs()*100);
                           if (stopSessionThread) break;
                           current=new Date().getTime();
                       }
                   }
                catch (Exception ex)
                   {
                       ex.printStackTrace();
                       break;
                   }
            }
        }
    }

    /**
     * Empties both per-session maps for all sessions; releaseAllSessions calls it while holding
     * the sessions lock.
     */
    public void clearCache() {
      cache.clear();
      runningMonitorables.clear();
    }


    /**
     * Drops one session's cached items and monitorables; the sweep and releaseSession call it
     * under the sessions lock, and the monitorables map also takes its own lock, as its other
     * users do.
     */
    public void clearCache(Session session) {
      cache.remove(session);
      synchronized (runningMonitorables) {
        runningMonitorables.remove(session);
      }
    }

    /**
     * Stores an item only for a session still in the list. Its size is measured with
     * ObjectProfiler, and it is refused if the total over all sessions would pass the configured
     * limit. An equal item already cached is removed first, so a refused replacement leaves
     * neither copy. Example: a 2 MB limit is 2,097,152 bytes; with 2,000,000 bytes cached and a
     * new 120,000-byte item, 2,120,000 is over and the item is dropped.
     */
    public void addCachedItem(Session session,
                              Object context,
                              Object subContext,
                              Cacheable item) {
      synchronized (sessions) {
        if (!sessions.contains(session))
          return;

        Vector<CachedItem> cachedItems=new Vector();
        if (cache.containsKey(session))
          cachedItems=cache.get(session);
        else
          cache.put(session,cachedItems);
        CachedItem cachedItem=new CachedItem(context,subContext,item);
        // Measured on the CachedItem wrapper, so the context and subcontext are counted along with
        // the item.
        int size=ObjectProfiler.profile(cachedItem).size();
        cachedItem.setSize(size);
        if (cachedItems.contains(cachedItem))
          cachedItems.remove(cachedItem);
        // Converts megabytes to bytes; intValue caps the result at Integer.MAX_VALUE, so limits of
        // 2048 MB or more all act as about 2 GB.
        int maxSize=new Double(sessionParams.getCacheSizeMB()*1024.0*1024.0).intValue();
        int currentSize=getCacheSize()+size;
        if (currentSize>maxSize) {
          // A limit of 0 or below refuses every item without a message; only a positive limit logs
          // and reports the rejection.
          if (maxSize>0) {
            String message=session.getUser().getUserName() + " Item rejected from cache because cache size limit reached "+context.toString();
            application.log(message);
            application.appendDispatchMessage(message);
          }
          return;
        }
        cachedItem.setItemId(cachedItemId);
        cachedItemId++;
        cachedItems.addElement(cachedItem);
      }
    }

    /**
     * Sums the recorded sizes over every session, recomputed on each call; addCachedItem calls it
     * under the sessions lock.
     */
    private int getCacheSize() {
      int s=0;
      for(Vector<CachedItem> items: cache.values())
        for (CachedItem item : items)
          s+=item.getSize();

      return s;
    }

    /**
     * Finds an item by building a probe CachedItem from the same three arguments and matching it
     * with CachedItem.equals; returns the stored Cacheable, or null if the session has no cache
     * entry or no match.
     */
    public Cacheable getCachedItem(Session session,
                                   Object context,
                                   Object subContext,
                                   Cacheable item) {
      synchronized (sessions) {
        if (!cache.containsKey(session)) return null;

        Vector<CachedItem> cachedItems=cache.get(session);
        CachedItem cachedItem=new CachedItem(context,subContext,item);
        int i=cachedItems.indexOf(cachedItem);
        if (i<0) return null;

        return cachedItems.elementAt(i).getCachedItem();
      }
    }

    public boolean isItemCached(Session session,
                                Object context,
                                Object subContext,
                                Cacheable item) {
      // Delegates to getCachedItem, so it takes the same lock and uses the same matching.
      Cacheable o=getCachedItem(session,context,subContext,item);
      if (o==null) return false;

      return true;
    }

    /**
     * Removes one matching item and drops the session's map entry once its list is empty; the
     * other release methods leave an emptied list in the map.
     */
    public void releaseCachedItem(Session session,
                                  Object context,
                                  Object subContext,
                                  Cacheable item) {
      synchronized (sessions) {
        if (!cache.containsKey(session)) return;

        Vector<CachedItem> cachedItems=cache.get(session);
        CachedItem cachedItem=new CachedItem(context, subContext, item);
        int i=cachedItems.indexOf(cachedItem);
        if (i<0) return;

        cachedItems.removeElementAt(i);
        if (cachedItems.isEmpty()) {
          cache.remove(session);
        }
      }
    }

    /**
     * Removes every item of the session whose context equals the given one; matches are collected
     * first and removed afterwards, so the list is not changed while it is iterated.
     */
    public void releaseCachedItem(Session session,
                                  Object context) {
      synchronized (sessions) {
        if (!cache.containsKey(session)) return;

        Vector<CachedItem> cachedItems=cache.get(session);
        Vector<CachedItem> removedItems=new Vector();
        for (CachedItem ci : cachedItems)
          if (ci.getContext().equals(context))
            removedItems.addElement(ci);

        cachedItems.removeAll(removedItems);
      }
    }

    /**
     * Empties the session's list but keeps its map entry, so lookups still find a cache for that
     * session, now with no items.
     */
    public void releaseCachedItems(Session session) {
      synchronized (sessions) {
        if (!cache.containsKey(session)) return;

        cache.get(session).removeAllElements();
      }
    }

    /**
     * Both context and subcontext must be equal; equals is called on each stored item's context
     * and subcontext, so these must be non-null.
     */
    public void releaseCachedItem(Session session,
                                  Object context,
                                  Object subContext) {
      synchronized (sessions) {
        if (!cache.containsKey(session)) return;

        Vector<CachedItem> cachedItems=cache.get(session);
        Vector<CachedItem> removedItems=new Vector();
        for (CachedItem ci : cachedItems)
          if (ci.getContext().equals(context) &&
              ci.getSubContext().equals(subContext))
            removedItems.addElement(ci);

        cachedItems.removeAll(removedItems);
      }
    }

    /**
     * Applies the session-specific release to every session that has a cache entry, taking the
     * sessions lock once per session.
     */
    public void releaseCachedItem(Object context, Object subContext) {
      for (Session session : cache.keySet())
        releaseCachedItem(session,context, subContext);
    }

    /**
     * Removes items with this context from every session's cache in one locked pass, collecting
     * matches before removing them.
     */
    public void releaseCachedItem(Object context) {
      synchronized (sessions) {
        for (Session session : cache.keySet()) {
          Vector<CachedItem> cachedItems=cache.get(session);
          Vector<CachedItem> removedItems=new Vector();
          for (CachedItem item : cachedItems)
            if (item.getContext().equals(context))
              removedItems.add(item);

          cachedItems.removeAll(removedItems);
        }
      }
    }

    /**
     * Removes the item with this id from whichever session holds it; ids are assigned in
     * addCachedItem from a rising counter.
     */
    public void releaseCachedItem(int id) {
      synchronized (sessions) {
        for (Session session : cache.keySet()) {
          Vector<CachedItem> cachedItems=cache.get(session);
          Vector<CachedItem> removedItems=new Vector();
          for (CachedItem item : cachedItems)
            if (item.getItemId()==id)
              removedItems.add(item);

          cachedItems.removeAll(removedItems);
        }
      }
    }

    /**
     * Builds a display copy of the cache: for each session, a new list of each item's
     * toStringRepresentation, so callers can show the cache without the stored items. A session
     * whose list is empty gets no entry, because entries are created only when an item is copied.
     */
    public TreeMap<Session,Vector<CachedItem>> getAllCachedItemsStringRep() {
      TreeMap<Session,Vector<CachedItem>> ocache=new TreeMap();
      for (Session session : cache.keySet()) {
        Vector<CachedItem> cachedItems=cache.get(session);
        for (CachedItem item : cachedItems) {
          Vector<CachedItem> oitems=ocache.get(session);
          if (oitems==null) {
            oitems=new Vector();
            ocache.put(session,oitems);
          }
          oitems.add(item.toStringRepresentation());
        }
      }

      return ocache;
    }

    /**
     * Registers a monitorable under a session, replacing an equal one already present, so the
     * newest instance is stored and moves to the end of the list.
     */
    public void addRunningMonitorable(Session session,
                                      Monitorable monitorable) {
      synchronized (runningMonitorables) {
        Vector<Monitorable> monitorables=new Vector();
        if (runningMonitorables.containsKey(session))
          monitorables=runningMonitorables.get(session);
        else
          runningMonitorables.put(session,monitorables);
        if (monitorables.contains(monitorable))
          monitorables.remove(monitorable);
        monitorables.add(monitorable);
      }
    }

    public void removeRunningMonitorable(Session session,
                                         Monitorable monitorable) {
      synchronized (runningMonitorables) {
        if (runningMonitorables.containsKey(session)) {
          runningMonitorables.get(session).remove(monitorable);
        }
      }
    }

    /**
     * Returns the registered monitorable equal to the argument, or the argument itself when the
     * session has none or no match.
     */
    public Monitorable getRunningMonitorable(Session session, Monitorable monitorable) {
      synchronized (runningMonitorables) {
        if (runningMonitorables.containsKey(session)) {
          Vector<Monitorable> monitorables=runningMonitorables.get(session);
          int i=monitorables.indexOf(monitorable);
          if (i>=0)
            return monitorables.elementAt(i);
        }
        return monitorable;
      }
    }

    //----------------
    // SECURITY METHODS
    //----------------

    public KeyExchange createSecretKey(DHPublicKey clientPublicKey) {
      // Server side of the key exchange: a DH helper built from the client's parameters derives
      // the shared key and the server's public key. The key is stored unbound under an index one
      // above the highest in use, and the index and server key go back to the client. Example:
      // with indexes 0, 1 and 4 stored the new key gets 5; an empty map gives 0, and removing the
      // top index lets it be handed out again. Any failure is logged and returns null.
      synchronized (sessions) {
        try {
          DH dh=new DH(clientPublicKey.getParams());
          SecretKey secretKey=dh.getSecretKey(clientPublicKey);
          DHPublicKey serverPublicKey=dh.getDHPublicKey();
          long index=-1;
          for (long w:secretKeys.keySet())
            if (w>index) index=w;
          index++;
          secretKeys.put(index,new SecretKeyWrapper(secretKey));
          return new KeyExchange(index,serverPublicKey);
        }
        catch(Exception ex) {
          application.log(ex);
        }

        return null;
      }
    }

    public SecretKey getSecretKey(long index) {
      synchronized (sessions) {
        // Null for an index never created or already removed.
        SecretKeyWrapper w = secretKeys.get(index);
        if (w==null)
          return null;

        return w.getSecretKey();
      }
    }

    /**
     * Removes the first key bound to an equal session; looping over a copy of the key set lets the
     * entry be removed during the loop. Both callers hold the sessions lock.
     */
    private void removeSecretKey(Session session) {
      for (long index : new ArrayList<>(secretKeys.keySet())) {
        SecretKeyWrapper w=secretKeys.get(index);
        if (w.getSession()!=null  &&
            w.getSession().equals(session)) {
          secretKeys.remove(index);
          break;
        }
      }
    }

    /**
     * Removes by index whether or not a session is bound to the key.
     */
    public void removeSecretKey(long index) {
      synchronized (sessions) {
        secretKeys.remove(index);
      }
    }

    /**
     * Removes the key only while no session is bound to it, so a refused logon cannot delete a key
     * that already belongs to an existing session.
     */
    private void removeUnboundSecretKey(long index) {
      SecretKeyWrapper w=secretKeys.get(index);
      if (w!=null  &&  w.getSession()==null) secretKeys.remove(index);
    }

    /**
     * Binds the key to the session, replacing any earlier binding; an unknown index is ignored.
     */
    private void updateSecretKey(Session session, long index) {
      SecretKeyWrapper w=secretKeys.get(index);
      if (w==null) return;

      w.setSession(session);
    }

    /**
     * Used only by releaseAllSessions at shutdown.
     */
    private void clearSecretKeys() {
      secretKeys.clear();
    }

    /**
     * Pairs a shared key with the session that owns it; session stays null from createSecretKey
     * until a successful createSession, and removeUnboundSecretKey depends on that.
     */
    private class SecretKeyWrapper {
      private SecretKey secretKey;
      private Session session = null;

      public SecretKeyWrapper(SecretKey secretKey) {
        this.secretKey=secretKey;
      }

      public SecretKey getSecretKey() {
        return secretKey;
      }


      public Session getSession() {
        return session;
      }

      public void setSession(Session session) {
        this.session=session;
      }

      /**
       * Unbound keys are labelled NO SESSION; printSecretKeys uses this text.
       */
      public String toString() {
        if (session==null)
          return "NO SESSION " + getSecretKey().getEncoded();
        return session.toString() + " " + getSecretKey().getEncoded();
      }
    }

    /**
     * Writes one line per key, index first, to the application's dispatch messages.
     */
    private void printSecretKeys() {
      for (long i : secretKeys.keySet())
        application.appendDispatchMessage(i + " " + secretKeys.get(i).toString());

    }
}
