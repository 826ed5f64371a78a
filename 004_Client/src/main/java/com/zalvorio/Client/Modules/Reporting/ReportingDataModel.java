/*
 * Holds the client-side state of the reporting module: the loaded report set, dirty flags for
 * reports and for the navigator tree, the navigator lock and the set of reports being extracted.
 * Synchronous calls go through transaction helpers over the application's main pipe, while
 * background work (designer elements, extraction, progress polling, cancelling, mailing) opens new
 * pipes from the same connection string. Each change is announced to registered DataModelListener
 * objects as an ActionEvent with an action string such as "reportchanged" or "savemodel", unless
 * listener processing is switched off. Saving writes the navigator first, then the reports, and
 * exiting releases locks and server caches before marking the model exited.
 */
package com.zalvorio.Client.Modules.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.EMail.Mailer;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ProcessMonitorTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ReportingTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SessionTransactions;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorEntranceLock;
import com.zalvorio.ClientServer.Data.Locking.ReportsNavigatorLock;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Lockable;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ReportingDataModel
{
    private Application application;
    private ReportSet reportSet;
    /**
     * Set by setDirty when it gets a null report; cleared by saveNavigator and abandonChanges.
     */
    private boolean reportNavigatorDirty;
    /**
     * Set by setDirty when it gets a report; cleared by saveReports and abandonChanges, and by
     * setModuleIsDirtyFlag when no report is marked changed.
     */
    private boolean reportsDirty;
    private Module module;
    private ClientToServerPipe pipe;
    /**
     * Also read by the designer-elements thread started in loadReports, which releases the cache
     * again if the module was exited while it ran.
     */
    private boolean exited;
    /**
     * Guarded by synchronized(this) in every accessor, because extraction threads add and remove
     * entries while other threads query them.
     */
    private TreeMapSet <Report> executingReports;
    /**
     * Null until attemptNavigatorLock or getNavigatorLock sets it; releaseLocks sets it back to
     * null.
     */
    private ReportsNavigatorLock navigatorLock;
    private LocksTransactions ltn;
    private ReportingTransactions rtn;
    private SessionTransactions sst;
    private ProcessMonitorTransactions pmt;
    private Vector <DataModelListener> listeners;
    /**
     * When false, processDataModelListeners returns without notifying anyone.
     */
    private boolean processListeners;
    private Mailer mailer;

    /**
     * The main pipe taken here is shared by every synchronous call in the model.
     */
    public ReportingDataModel(Application application, Module module)
    {
        reportSet = new ReportSet();
        reportNavigatorDirty = false;
        reportsDirty = false;
        exited = false;
        executingReports = new TreeMapSet <Report> ();
        navigatorLock = null;
        listeners = new Vector <DataModelListener> ();
        processListeners = true;
        this.application = application;
        this.module = module;
        pipe = application.getMainPipe();
        ltn = new LocksTransactions(application);
        rtn = new ReportingTransactions(application);
        sst = new SessionTransactions(application);
        pmt = new ProcessMonitorTransactions(application);
        mailer = new Mailer(application, this);
    }

    public Application getApplication()
    {
        return application;
    }

    public boolean isNavigatorLockedByThisSession()
    {
        // navigatorLock can still be null here if no lock has been requested yet.
        return CommonUtilitiesClient.isObjectLockedByThisSession(application, navigatorLock);
    }

    public boolean attemptNavigatorLock()
    {
        // The stored object is whatever the server returns, so it may name another session as
        // holder and replaces any earlier lock.
        navigatorLock = rtn.getReportNavigatorLock(pipe);
        return isNavigatorLockedByThisSession();
    }

    public ReportsNavigatorLock getNavigatorLock()
    {
        // With no lock fetched yet, a placeholder held by session 0 is built and stored, so later
        // calls reuse it until releaseLocks clears the field.
        if (navigatorLock == null)
        {
            navigatorLock = new ReportsNavigatorLock();
            navigatorLock.setLock(new Session(0, new User(application.getLocalName("UNKNOWN"), "")));
        }
        return navigatorLock;
    }

    public void addDataModelListener(DataModelListener list)
    {
        // Null is ignored and duplicates are not checked, so a listener added twice receives each
        // event twice.
        if (list == null)
            return;
        else
        {
            listeners.addElement(list);
            return;
        }
    }

    public void removeDataModelListener(DataModelListener list)
    {
        if (list == null)
            return;
        else
        {
            // Vector.removeElement removes only the first matching occurrence.
            listeners.removeElement(list);
            return;
        }
    }

    /**
     * Delivers on the calling thread, with a fresh ActionEvent (id 0) for each listener; worker
     * threads reach this through SwingUtilities.invokeLater.
     */
    private void processDataModelListeners(Object source, String action)
    {
        if (!isProcessListeners())
            return;
        ActionEvent e;
        for (Iterator <DataModelListener> iterator = listeners.iterator(); iterator.hasNext();)
        {
            DataModelListener list = iterator.next();
            // A null source is replaced by this model, so setDirty(null) reports the model itself
            // as the source.
            if (source == null)
                source = this;
            e = new ActionEvent(source, 0, action);
            list.dataModelChanged(e);
        }

    }

    public boolean isProcessListeners()
    {
        return processListeners;
    }

    public void setProcessListeners(boolean processListeners)
    {
        this.processListeners = processListeners;
    }

    public void loadReports()
    {
        // Replaces the whole report set synchronously before the background thread starts, so that
        // thread fills in this new set.
        reportSet = rtn.getReports(pipe);
        // Designer elements are fetched in the background on a separate pipe
        (new Thread(new Runnable() {

            public void run()
            {
                application.sleep(1000);
                // A separate pipe keeps this thread off the main pipe used by foreground calls.
                ClientToServerPipe elementsPipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());
                rtn.getReportDesignerElements(elementsPipe, reportSet);
                if (exited)
                    releaseCache();
            }

        })).start();
        // This pruning runs on the caller's thread and does not wait for the designer-elements
        // thread.
        if (!reportSet.canChangeReportsNavigator())
            reportSet.getNavigatorTree().removeEmptyPaths();
    }

    public void retrieveReportDefinition(Report report, boolean requestLock)
    {
        rtn.getReportDefinition(pipe, getReportSet(), report, requestLock);
    }

    /**
     * Checks run in order: null, data source 2, context-1 security level below 4, a lock held by
     * another session; only then does the user's major role decide. Example: level 4 with role 1
     * gives true, with role 3 gives false.
     */
    public boolean canDesignReport(Report report)
    {
        if (report == null)
            return false;
        if (report.getDataSource() == 2)
            return false;
        if (report.getSecurityAccess().getContextSecLevel(1) < 4)
            return false;
        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(application, report))
            return false;
        return application.getSessionManager().getUser().getMajorRole() <= 2;
    }

    public boolean canDesignCharts(Report report)
    {
        // The && chain stops before dereferencing a null pivot level; charts also need a multi-row
        // pivot with at least one row.
        return canDesignReport(report) && report.getReportDefinition().getPivotLevel() != null && !report.getReportDefinition().getPivotLevel().isSingleRow() && !report.getReportDefinition().getPivotLevel().getRows().isEmpty();
    }

    /**
     * Unlike canDesignReport there is no null check; data source 2 is refused, then a context-2
     * level of at least 3 and a valid report are needed.
     */
    public boolean canExecuteReport(Report report)
    {
        if (report.getDataSource() == 2)
            return false;
        if (report.getSecurityAccess().getContextSecLevel(2) < 3)
            return false;
        return report.isValid();
    }

    /**
     * A report argument marks that report changed and stamps the current user and time; null means
     * the navigator tree changed. Either way the module turns dirty and listeners get
     * "reportchanged".
     */
    public void setDirty(Report report)
    {
        if (report != null)
        {
            report.setChanged(true);
            report.getReportDefinition().getReportControl().setWhoLastUpdated(application.getSessionManager().getUser());
            report.getReportDefinition().getReportControl().setWhenLastUpdated(new Date());
            setReportsDirty(true);
        } else
        {
            setReportNavigatorDirty(true);
        }
        getModule().setIsDirty(true);
        processDataModelListeners(report, "reportchanged");
    }

    /**
     * Recomputes the module flag from current state: any changed report keeps it dirty (and leaves
     * reportsDirty as it is); otherwise reportsDirty is cleared and only a dirty navigator keeps
     * the module dirty.
     */
    public void setModuleIsDirtyFlag()
    {
        if (isAnyReportsDirty())
        {
            getModule().setIsDirty(true);
            return;
        }
        setReportsDirty(false);
        if (isReportNavigatorDirty())
        {
            getModule().setIsDirty(true);
            return;
        } else
        {
            getModule().setIsDirty(false);
            return;
        }
    }

    private boolean isAnyReportsDirty()
    {
        Report report;
        for (Iterator <Report> iterator = getReportSet().getReports().iterator(); iterator.hasNext();)
        {
            report = iterator.next();
            if (report.isChanged())
                return true;
        }

        return false;
    }

    /**
     * saveReports calls saveNavigator again, but by then the navigator flag is clear, so the
     * second call returns at once. Always returns true.
     */
    public boolean save()
    {
        saveNavigator();
        saveReports();
        getModule().setIsDirty(false);
        processDataModelListeners(this, "savemodel");
        return true;
    }

    /**
     * Relies on reportsDirty alone, not on the per-report flags, and sends every report in the
     * set, not just the changed ones.
     */
    private boolean saveReports()
    {
        saveNavigator();
        if (!reportsDirty)
        {
            return true;
        } else
        {
            // The flag is cleared before the server call.
            reportsDirty = false;
            rtn.updateReports(pipe, getReportSet().getReports());
            Report r;
            // The increment clause runs r.setChanged(false) after each r = iterator.next(), so
            // every report is cleared.
            for (Iterator <Report> iterator = getReportSet().getReports().iterator(); iterator.hasNext(); r.setChanged(false))
                r = iterator.next();

            processDataModelListeners(this, "savereports");
            return true;
        }
    }

    public boolean save(Report report)
    {
        // Only this report is sent, so setModuleIsDirtyFlag afterwards keeps the module dirty if
        // other reports are still changed.
        saveNavigator();
        Vector <Report> v = new Vector <Report> ();
        v.add(report);
        rtn.updateReports(pipe, v);
        report.setChanged(false);
        setModuleIsDirtyFlag();
        processDataModelListeners(report, "savereport");
        return true;
    }

    public void updateReportFolder(Report report)
    {
        // Pending navigator changes are written before the report's folder is updated.
        saveNavigator();
        rtn.updateReportFolder(pipe, report);
        setModuleIsDirtyFlag();
        processDataModelListeners(report, "updatereportfolder");
    }

    public void deleteReport(Report report)
    {
        rtn.deleteReport(pipe, report);
        setModuleIsDirtyFlag();
        processDataModelListeners(report, "deletereport");
    }

    /**
     * Discards only the changed mark of one report, without contacting the server.
     */
    public void resetDirtyReport(Report report)
    {
        report.setChanged(false);
        setModuleIsDirtyFlag();
    }

    /**
     * Only flags are cleared; nothing is reloaded, so report objects keep their edited values.
     */
    public void abandonChanges()
    {
        Report r;
        for (Iterator <Report> iterator = getReportSet().getReports().iterator(); iterator.hasNext(); r.setChanged(false))
            r = iterator.next();

        setReportsDirty(false);
        setReportNavigatorDirty(false);
        getModule().setIsDirty(false);
    }

    private boolean saveNavigator()
    {
        if (!isReportNavigatorDirty())
        {
            return true;
        } else
        {
            // Sends the whole navigator tree; setModuleIsDirtyFlag afterwards keeps the module
            // dirty when reports are still changed.
            rtn.updateReportsFolders(pipe, getReportSet().getNavigatorTree());
            setReportNavigatorDirty(false);
            setModuleIsDirtyFlag();
            processDataModelListeners(this, "savereportnavigator");
            return true;
        }
    }

    public boolean isReportNavigatorDirty()
    {
        return reportNavigatorDirty;
    }

    public void setReportNavigatorDirty(boolean reportNavigatorDirty)
    {
        this.reportNavigatorDirty = reportNavigatorDirty;
    }

    public boolean isReportsDirty()
    {
        return reportsDirty;
    }

    public void setReportsDirty(boolean reportsDirty)
    {
        this.reportsDirty = reportsDirty;
    }

    /**
     * exited is set last, so a designer-elements thread that finishes afterwards releases the
     * cache once more.
     */
    public void exit()
    {
        releaseLocks();
        releaseCache();
        exited = true;
    }

    public void enter()
    {
        exited = false;
    }

    public void requestLock(Report report)
    {
        // A stripped clone is sent, and the report records whoever holds the lock, which may be
        // another session.
        Lockable lockable = ltn.getLock(pipe, report.cloneStripped());
        report.setLock(lockable.whoHasLock());
    }

    /**
     * Releases report locks, the navigator lock only when this session holds it, and the entrance
     * lock for the current session every time. Clearing the field makes getNavigatorLock return a
     * placeholder next time.
     */
    public void releaseLocks()
    {
        unlockReports();
        if (isNavigatorLockedByThisSession())
            ltn.releaseLock(pipe, getNavigatorLock());
        ltn.releaseLock(pipe, new ReportsNavigatorEntranceLock(application.getSessionManager().getSession()));
        navigatorLock = null;
    }

    public void releaseCache()
    {
        // Names five server-side caches to drop, then notifies "releasecache".
        sst.releaseCache(pipe, new Object[] {"reports", "treesforviews", "elementsforviews", "ratesforviews", "classesforviews"});
        processDataModelListeners(this, "releasecache");
    }

    public void unlockReports()
    {
        // The object type comes from a throwaway Report, and the "*" arguments are wildcards
        // covering all report locks.
        ltn.releaseLocks(pipe, null, 2, (new Report("")).getObjectType(), "*", "*", "*");
    }

    public void unlockReport(Report report)
    {
        // Data source 2 is skipped, matching the reports that canDesignReport and canExecuteReport
        // refuse.
        if (report.getDataSource() == 2)
            return;
        else
        {
            // A new Report carrying only the id is enough to identify the lock.
            ltn.releaseLock(pipe, new Report(report.getReportId()));
            return;
        }
    }

    public void loadReportPageSelectionItems(ReportPageSelection reportPageSelection)
    {
        rtn.getReportPageSelectionItems(pipe, reportPageSelection);
    }

    /**
     * Sets data source 0, then starts two threads: one runs the extract, the other polls progress.
     * They share the ExtractProgress, so the extract thread can stop the polling when it finishes.
     */
    public void executeReport(Report report)
    {
        report.setDataSource(0);
        
        ExtractProgress ep = new ExtractProgress(report);
        (new Thread(new ExtractRunnable(report, ep))).start();
        (new Thread(ep)).start();
    }

    public void cancelReport(final Report report)
    {
        // Built before the thread starts so the cancel request does not queue behind the extract
        // on its own pipe or on the main pipe.
        final ClientToServerPipe cancelPipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());
        (new Thread(new Runnable() {

            public void run()
            {
                rtn.cancelReportExtract(cancelPipe, report);
            }

        })).start();
    }

    protected void extract(ClientToServerPipe extractPipe, Report report)
    {
        rtn.extractReportData(extractPipe, report);
    }

    protected void updateProcessRecord(ClientToServerPipe progressPipe, Report report, boolean remove)
    {
        // A null record leaves the report's previous process record in place.
        ProcessRecord processRecord = pmt.getProcessRecord(progressPipe, report.cloneStripped(), remove);
        if (processRecord == null)
        {
            return;
        } else
        {
            report.setProcessRecord(processRecord);
            return;
        }
    }

    public void addExecutingReport(Report report)
    {
        synchronized (this)
        {
            executingReports.add(report);
        }
    }

    public void removeExecutingReport(Report report)
    {
        synchronized (this)
        {
            executingReports.remove(report);
        }
    }

    public int getRunningReportCount()
    {
        synchronized (this)
        {
            return executingReports.size();
        }
    }

    /**
     * A running ExtractRunnable then finds its report missing after the extract and skips the
     * completion notice.
     */
    public void resetRunningReportCount()
    {
        synchronized (this)
        {
            executingReports.clear();
        }
    }

    public boolean isReportExecuting(Report report)
    {
        synchronized (this)
        {
            if (executingReports.contains(report))
                return true;
            else
                return false;
        }
    }

    public List <Report> getStoredReportsList()
    {
        return rtn.getStoredReportsList(pipe);
    }

    public void deleteStoredReports(List <Report> reports)
    {
        rtn.deleteStoredReports(pipe, reports);
    }

    /**
     * Pending report and navigator changes are saved first. Each loaded report then replaces any
     * equal entry in the set (remove, then add), so the set holds the loaded copy.
     */
    public List <Report> loadStoredReports(List <Report> reports)
    {
        saveReports();
        List <Report> loadedReports = rtn.loadStoredReports(pipe, reports);
        for (Iterator <Report> iterator = loadedReports.iterator(); iterator.hasNext();)
        {
            Report report = iterator.next();
            getReportSet().getReports().remove(report);
            getReportSet().getReports().add(report);
        }

        return loadedReports;
    }

    public void distributeStoredReports(List <Report> reports)
    {
        rtn.distributeStoredReports(pipe, reports);
    }

    public boolean mailReport(Report report, String to, List <String> suffixes, String message)
    {
        // Each mail call opens its own pipe.
        ClientToServerPipe npipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());
        return rtn.mailReport(npipe, report, to, suffixes, message);
    }

    public void setReportSet(ReportSet reportSet)
    {
        this.reportSet = reportSet;
    }

    public ReportSet getReportSet()
    {
        // The lock covers only the read, on whichever set is current; the same object is returned.
        synchronized (reportSet)
        {
            return reportSet;
        }
    }

    public Module getModule()
    {
        return module;
    }

    public Mailer getMailer()
    {
        return mailer;
    }

    /**
     * Polls the server's process record for one report every second until stopped, turning each
     * update into a "reportprogressupdated" event.
     */
    private class ExtractProgress
        implements Runnable
    {
        private Report report;
        /**
         * Volatile because the extract thread writes these while the polling thread reads them.
         */
        private volatile boolean stop;
        private volatile boolean pause;
        private ClientToServerPipe progressPipe;

        /**
         * stop is checked both before and after each update, so a stop that arrives during an
         * update ends the loop without sleeping. An interrupt also ends it.
         */
        public void run()
        {
            do
            {
                try
                {
                    if (stop)
                        return;
                    if (!pause)
                        update(false);
                    if (stop)
                        break;
                    Thread.currentThread(); Thread.sleep(1000L);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                    return;
                }
            } while (true);
        }

        /**
         * pause is set first so the polling loop skips further updates. A final update with remove
         * true follows; because update is synchronized, it waits for any poll in progress. stop is
         * still false during that call, so it can post one last progress event.
         */
        public void stop()
        {
            pause = true;
            update(true);
            stop = true;
        }

        /**
         * Refreshes the record first; no event is posted once stop is set or after the report is
         * no longer registered as executing.
         */
        private synchronized void update(boolean remove)
        {
            updateProcessRecord(progressPipe, report, remove);
            if (stop)
                return;
            if (!isReportExecuting(report))
            {
                return;
            } else
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        processDataModelListeners(report, "reportprogressupdated");
                    }
                });
                return;
            }
        }

        public ExtractProgress(Report report)
        {
            stop = false;
            pause = false;
            // A separate pipe, so polling does not share the extract pipe, which is busy while
            // data is extracted.
            progressPipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());
            this.report = report;
        }
    }

    /**
     * Registers the report as executing, runs the blocking extract, stops the progress polling,
     * then posts "reportextractcomplete" and unregisters the report.
     */
    private class ExtractRunnable
        implements Runnable
    {

        private Report report;
        private ExtractProgress ep;
        private ClientToServerPipe extractPipe;

        public void run()
        {
            addExecutingReport(report);
            extract(extractPipe, report);
            ep.stop();
            // Reaches here false when the executing set was reset or the report was removed during
            // the extract; in that case no completion event is sent.
            if (!isReportExecuting(report))
            {
                return;
            } else
            {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run()
                    {
                        processDataModelListeners(report, "reportextractcomplete");
                    }
                });
                // Runs right after invokeLater on the worker thread, so listeners handling the
                // completion event may already see the report as not executing.
                removeExecutingReport(report);
                return;
            }
        }

        public ExtractRunnable(Report report, ExtractProgress ep)
        {
            extractPipe = new ClientToServerPipe(application, pipe.getServiceConnectionString());
            this.report = report;
            this.ep = ep;
        }
    }

}
