/*
 * Keeps an in-memory list of process records mirrored to the core data source, hands out
 * increasing ids to new records, and removes records on request or once they pass an age limit.
 * startMonitor loads the records and parameters from the database, can sweep old records once,
 * then starts a background runnable that repeats the age sweep every 60 seconds until stopMonitor
 * is called. Each database call opens its own connection, commits on success, or rolls back and
 * closes before rethrowing on failure. Separate polling runnables refresh single records from the
 * database at a chosen interval; they are tracked under integer handles. The record list is only
 * touched under the monitor's own lock, and the polling runnables take that same lock when they
 * apply updates.
 */
package com.zalvorio.Server.Managers;

import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class ProcessMonitor
{
    private Application application;
    /**
     * Highest id issued so far; new records take the incremented value, so after a load of ids 3
     * and 7 the next record gets 8. It is reset to 0 by loadProcessRecords and by
     * clearProcessMonitor().
     */
    private int lastUniqueId = 0;
    /**
     * Holds ProcessRecord objects; loadProcessRecords replaces the whole list object, so callers
     * get copies rather than this reference.
     */
    private ArrayList processRecords = new ArrayList();
    /**
     * When true, created and updated records are written to the application log through toString.
     */
    private boolean logging = false;
    private boolean isStarted = false;
    /**
     * Created once in the constructor and handed to a new Thread by each startMonitor call.
     */
    private MonitorElapsedDaysThread elapsedDaysThread;
    private ProcessMonitorParams params = new ProcessMonitorParams();

    /**
     * Maps Integer handles returned by startMonitoringProcessRecord to their polling runnables;
     * guarded by its own lock rather than by this.
     */
    private final TreeMap dataSourceMonitorThreads = new TreeMap();

    public ProcessMonitor(Application application)
    {
        this.application = application;
        this.elapsedDaysThread = new MonitorElapsedDaysThread(this);
    }

    /**
     * Records must be loaded before the sweep, since the sweep only removes what is in memory.
     */
    public void startMonitor() throws Exception
    {
        synchronized (this)
        {
            loadProcessRecords();
            loadProcessMonitorParams();

            if (params.isAutoClear())
            {
                elapsedDaysThread.setNoDays(params.getNoDays());
                // Runs the sweep once using the stored day count, before the background thread
                // takes over.
                clearProcessMonitorByElapsedDays(params.getNoDays());
            }
            else
            {
                // With auto-clear off, the background sweep still runs, but only records at least
                // 99 days old are removed.
                elapsedDaysThread.setNoDays(99);
            }

            new Thread(this.elapsedDaysThread).start();

            isStarted = true;
            application.log("FMW Process Monitor started");
        }
    }

    public void stopMonitor()
    {
        synchronized (this)
        {
            elapsedDaysThread.stop();
            isStarted = false;
            application.log("FMW Process Monitor Stopped");
        }
    }

    public void setLogging(boolean logging)
    {
        this.logging = logging;
    }

    /**
     * Returns a snapshot: later list changes are not reflected, though the record objects are
     * shared with the monitor.
     */
    public Vector getProcessRecords()
    {
        synchronized (this)
        {
            return new Vector(processRecords);
        }
    }

    /**
     * Builds a new Vector of the records whose session user equals the given user; an empty Vector
     * means none matched.
     */
    public Vector getProcessRecords(User user)
    {
        synchronized (this)
        {
            Vector userRecs = new Vector();
            for (Iterator e = processRecords.iterator(); e.hasNext();)
            {
                ProcessRecord pr = (ProcessRecord)e.next();
                if (pr.getSession().getUser().equals(user))
                {
                    userRecs.addElement(pr);
                }
            }

            return userRecs;
        }
    }

    /**
     * The argument only acts as a key for indexOf, so the result depends on ProcessRecord.equals;
     * null means no stored record matched.
     */
    public ProcessRecord getProcessRecord(ProcessRecord record)
    {
        synchronized (this)
        {
            int i = processRecords.indexOf(record);

            if (i < 0)
            {
                return null;
            }

            return (ProcessRecord)processRecords.get(i);
        }
    }

    /**
     * The list is cleared before the read, so if the data source fails the monitor is left with no
     * records and lastUniqueId at 0.
     */
    public void loadProcessRecords() throws Exception
    {
        synchronized (this)
        {
            lastUniqueId = 0;
            processRecords.clear();

            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                processRecords = application.getCoreDataSource().getProcessRecords(application, connection);
            }
            catch (Exception exception)
            {
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
            }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }

            // Recomputes the id counter from the loaded records so new ids continue past the
            // highest stored one.
            for (Iterator e = processRecords.iterator(); e.hasNext();)
            {
                ProcessRecord pr = (ProcessRecord)e.next();
                if (pr.getUniqueId() > lastUniqueId)
                {
                    lastUniqueId = pr.getUniqueId();
                }
            }
        }
    }

    /**
     * Not synchronized; replaces params with what the data source returns and commits only after a
     * successful read.
     */
    public void loadProcessMonitorParams() throws Exception
    {
        DBConnection connection = null;
        try
        {
            connection = application.createConnection();
            this.params = application.getCoreDataSource().getProcessParams(application, connection);
        }
        catch (Exception exception)
        {
            if (connection != null)
            {
                connection.rollback();
                connection.close();
            }

            throw exception;
        }

        if (connection != null)
        {
            connection.commit();
            connection.close();
        }
    }

    public ProcessMonitorParams getProcessMonitorParams()
    {
        return this.params;
    }

    /**
     * The in-memory params and the sweep threshold change before the write, so a failed write
     * leaves them changed while the database keeps the old values.
     */
    public void updateProcessMonitorParams(ProcessMonitorParams params) throws Exception
    { this.params = params;

        if (params.isAutoClear())
        {
            elapsedDaysThread.setNoDays(params.getNoDays());
        }
        else
        {
            elapsedDaysThread.setNoDays(99);
        }

        DBConnection connection = null;
        try
        {
            connection = application.createConnection();
            application.getCoreDataSource().updateProcessParams(application, connection, params);
        }
        catch (Exception exception)
        {
            if (connection != null)
            {
                connection.rollback();
                connection.close();
            }

            throw exception;
        }

        if (connection != null)
        {
            connection.commit();
            connection.close();
        }
    }

    /**
     * Adds the record to memory first and then writes it with replace set to true; if the write
     * fails, the exception is logged and rethrown but the record stays in memory.
     */
    public ProcessRecord createProcessRecord(Session session, Monitorable monitoredObject) throws Exception
    {
        synchronized (this)
        {
            ProcessRecord processRecord = createProcessRecordOnMonitor(session, monitoredObject);

            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                application.getCoreDataSource().updateProcessRecord(application, connection, processRecord, true);
            }
            catch (Exception exception)
            {
                application.log(exception);
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
           }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }

            return processRecord;
        }
    }

    /**
     * Returns null when the monitor has not been started, so no id is consumed and nothing is
     * added.
     */
    private ProcessRecord createProcessRecordOnMonitor(Session session,
                                                       Monitorable monitoredObject) throws Exception
    {
        if (isStarted == false)
        {
            return null;
        }

        synchronized (this)
        {
            lastUniqueId++;

            ProcessRecord processRecord = new ProcessRecord(lastUniqueId,
                                                            session,
                                                            monitoredObject);
            processRecords.add(processRecord);
            // Links the monitored object back to its record so it can refer to it later.
            monitoredObject.setProcessRecord(processRecord);

            if (logging)
            {
                application.log(processRecord.toString());
            }

            return processRecord;
        }
    }

    /**
     * Empties memory and restarts ids at 0, then calls deleteProcessRecords with a null list and 2
     * as the final argument, unlike the selective clears, which pass the removed records with 0.
     */
    public void clearProcessMonitor() throws Exception
    {
        synchronized (this)
        {
            lastUniqueId = 0;
            processRecords.clear();

            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                application.getCoreDataSource().deleteProcessRecords(application, connection, null, 2);
            }
            catch (Exception exception)
            {
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
            }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }
        }
    }

    /**
     * Removes every record owned by the user from memory, then deletes the same records from the
     * database; with no matches it returns without opening a connection.
     */
    public void clearProcessMonitor(User user) throws Exception
    {
        synchronized (this)
        {
            Vector removeRecs = new Vector();
            // Java monitors are reentrant, so this inner block on the same object adds no further
            // locking.
            synchronized (this)
            {
                for (Iterator e = processRecords.iterator(); e.hasNext();)
                {
                    ProcessRecord pr = (ProcessRecord)e.next();
                    if (pr.getSession().getUser().equals(user))
                    {
                        removeRecs.addElement(pr);
                    }
                }

                if (removeRecs.isEmpty())
                {
                    return;
                }

                processRecords.removeAll(removeRecs);
            }

            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                application.getCoreDataSource().deleteProcessRecords(application, connection, removeRecs, 0);
            }
            catch (Exception exception)
            {
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
            }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }
        }
    }

    /**
     * Builds a probe record carrying only the id and finds the stored one through indexOf; an
     * unknown id returns quietly.
     */
    public void clearProcessMonitor(int uniqueId) throws Exception
    {
        synchronized (this)
        {
            int i = -1;

            ProcessRecord pr = new ProcessRecord(uniqueId, null, null);
            i = processRecords.indexOf(pr);

            if (i < 0)
            {
                return;
            }

            pr = (ProcessRecord)processRecords.get(i);
            // Removal from memory happens before the database delete, so a failed delete leaves
            // the record gone from memory but still stored.
            processRecords.remove(i);

            Vector deletes = new Vector();
            deletes.addElement(pr);

            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                application.getCoreDataSource().deleteProcessRecords(application, connection, deletes, 0);
            }
            catch (Exception exception)
            {
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
            }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }
        }
    }

    /**
     * Removes records whose age in whole seconds is at least noDays days. Example: noDays 2 gives
     * 172800 seconds; a record started 50 hours ago is 180000 seconds old and is removed, while
     * one started 47 hours ago stays. With noDays 0, any record whose start date is not in the
     * future is removed.
     */
    public void clearProcessMonitorByElapsedDays(int noDays) throws Exception
    {
        synchronized (this)
        {
            Vector removeRecs = new Vector();
            synchronized (this)
            {
                for (Iterator e = processRecords.iterator(); e.hasNext();)
                {
                    ProcessRecord pr = (ProcessRecord) e.next();
                    Date currentDate = new Date();
                    Date processDate = pr.getStartDate();

                    long elapsedTimeSecs = (currentDate.getTime() - processDate.getTime() ) / 1000;
                    // The product is computed in int before widening, so noDays must stay at or
                    // below 24855 for the limit to be exact.
                    long allowedElapsedTimeSecs = noDays * 24 * 60 * 60;

                    if (elapsedTimeSecs >= allowedElapsedTimeSecs)
                    {
                        removeRecs.addElement(pr);
                    }
                }

                if (removeRecs.isEmpty())
                {
                    return;
                }

                processRecords.removeAll(removeRecs);
            }

            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                application.getCoreDataSource().deleteProcessRecords(application, connection, removeRecs, 0);
            }
            catch (Exception exception)
            {
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
            }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }
        }
    }

    /**
     * Writes the record to the data source only; the in-memory list is not changed, and logging
     * happens after the commit.
     */
    public void updateProcessRecord(ProcessRecord processRecord, boolean replace) throws Exception
    {
        synchronized (this)
        {
            DBConnection connection = null;
            try
            {
                connection = application.createConnection();
                application.getCoreDataSource().updateProcessRecord(application, connection, processRecord, replace);
            }
            catch (Exception exception)
            {
                if (connection != null)
                {
                    connection.rollback();
                    connection.close();
                }

                throw exception;
            }

            if (connection != null)
            {
                connection.commit();
                connection.close();
            }

            if (logging)
            {
                application.log(processRecord.toString());
            }
        }
    }

    /**
     * Loops running the age sweep and then sleeping; any exception from the sweep ends the loop
     * silently, so auto-clearing stops until a new thread is started.
     */
    private class MonitorElapsedDaysThread implements Runnable
    {
        /**
         * Sweep period; the value is multiplied by 1000 to get milliseconds for Thread.sleep.
         */
        private long intervalSeconds = 60;
        /**
         * Volatile so a stop() call on another thread is seen by the loop, which checks it only
         * after the current sleep, so the thread can keep running up to a minute.
         */
        private volatile boolean stop = false;
        private ProcessMonitor pm;
        /**
         * Starting threshold in days; startMonitor replaces it before the thread runs.
         */
        private int noDays = 2560;

        public MonitorElapsedDaysThread(ProcessMonitor pm)
        {
            this.pm = pm;
        }

        /**
         * Takes effect on the next pass of the loop.
         */
        public void setNoDays(int noDays)
        {
            this.noDays = noDays;
        }

        public void run()
        {
            try
            {
                while (stop == false)
                {
                    pm.clearProcessMonitorByElapsedDays(noDays);
                    Thread.sleep(intervalSeconds * 1000); // Sleep for 1 minute
                }
            }
            catch (Exception ex)
            {
            }
        }

        public void stop()
        {
            stop = true;
        }
    }

    /**
     * The runnable starts polling at once, before the caller has stored it under a handle.
     */
    private MonitorDataSourceThread createAndStartMonitorDataSourceThread(ProcessRecord processRecord,
                                                                          long interval)
    {
        MonitorDataSourceThread mt = new MonitorDataSourceThread(application, this, processRecord, interval);
        new Thread(mt).start();

        return mt;
    }

    /**
     * The handle is the lowest non-negative integer not in use: with keys 0, 1 and 3 present, the
     * new thread gets 2, and handles freed by stopMonitoringProcessRecord are reused.
     */
    public int startMonitoringProcessRecord(ProcessRecord record,
                                            long intervalInSeconds)
    {
        synchronized (dataSourceMonitorThreads)
        {
            MonitorDataSourceThread thread = createAndStartMonitorDataSourceThread(record, intervalInSeconds);

            int index = 0;
            while(dataSourceMonitorThreads.containsKey(index))
            {
                index++;
            }
            dataSourceMonitorThreads.put(index, thread);
            return index;
        }
    }

    /**
     * An unknown handle is ignored; otherwise the runnable is told to stop and its handle is freed
     * for reuse.
     */
    public void stopMonitoringProcessRecord(int threadId)
    {
        synchronized (dataSourceMonitorThreads)
        {
            if (dataSourceMonitorThreads.containsKey(threadId) == false)
            {
                return;
            }

            MonitorDataSourceThread thread =
               (MonitorDataSourceThread)dataSourceMonitorThreads.get(threadId);

            thread.stop();
            dataSourceMonitorThreads.remove(threadId);
        }
    }

    /**
     * Reads one record by id through the caller's connection, without committing or closing it.
     */
    private ProcessRecord loadProcessRecord(Application application,
                                            int recordId,
                                            DBConnection xConnection) throws Exception
    {
       return application.getCoreDataSource().getProcessRecord(application, xConnection, recordId);
    }

    /**
     * Owns one auto-commit connection for its whole life, reloading its record from the database
     * every interval seconds; any exception ends the loop and closes the connection.
     */
    private class MonitorDataSourceThread implements Runnable
    {
        private Application application;
        private ProcessRecord processRecord;
        private long interval;
        private boolean stop = false;
        private final ProcessMonitor pm;
        private DBConnection connectionx = null;

        public MonitorDataSourceThread(Application application,
                                       ProcessMonitor pm,
                                       ProcessRecord processRecord,
                                       long intervalSeconds)
        {
            this.application = application;
            this.processRecord = processRecord;
            this.interval = intervalSeconds;
            this.pm = pm;
        }

        public void run()
        {
            try
            {
                connectionx = application.createConnection();
                connectionx.setAutoCommit(true);
                while (stop == false)
                {
                    load(connectionx);
                    Thread.sleep(interval * 1000);
                }
                connectionx.close();
            }
            catch (Exception ex)
            {
                if (connectionx != null)
                {
                    connectionx.close();
                }
            }
        }

        /**
         * The read happens outside the lock; only the copy into the shared record happens while
         * holding the monitor's lock, so it does not interleave with the monitor's synchronized
         * methods. The copy is skipped if the ids differ or the runnable has stopped.
         */
        private void load(DBConnection connectionx) throws Exception
        {
            ProcessRecord dbRecord = loadProcessRecord(application, processRecord.getUniqueId(), connectionx);
            synchronized(pm)
            {
                if (dbRecord.getUniqueId() == processRecord.getUniqueId())
                {
                    if (stop == false)
                    {
                        processRecord.update(dbRecord);
                    }
                }
            }
        }

        /**
         * Does one last reload before setting the flag, so the record gets its final database
         * state; since stop is still false during that reload the update is applied, and any error
         * from it is ignored.
         */
        public void stop()
        {
            try
            {
                if (connectionx != null)
                {
                    load(connectionx);
                }
            }
            catch (Exception ex)
            {
            }

            stop = true;
        }
    }
}
