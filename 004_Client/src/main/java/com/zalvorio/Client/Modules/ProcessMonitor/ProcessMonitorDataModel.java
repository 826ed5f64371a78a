/*
 * Keeps the process monitor's list of process records, fetches them from the server, sorts them
 * and pushes fresh copies to a table on a background timer. Records travel through
 * ClientToServerPipe and ProcessMonitorTransactions for loading, deleting and canceling.
 * SortProcessRecords orders them by a sort column and direction that the table model sets.
 * startPolling runs PollProcessMonitor on its own thread, which loads and sorts each batch off the
 * Swing thread. It then hands the batch to UpdateProcessMonitorUI on the event thread, which swaps
 * it in and restores the table selection.
 */
package com.zalvorio.Client.Modules.ProcessMonitor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.ProcessMonitorTransactions;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * A data model class for storing process monitor information.
 */
public class ProcessMonitorDataModel
{
    private Application application;
    private ClientToServerPipe pipe;
    private ProcessMonitorTransactions pmt;
    /**
     * Live record list read by the table model; polling replaces the whole vector on the event
     * thread instead of editing it in place.
     */
    private Vector<ProcessRecord> processRecords = new Vector<ProcessRecord>();
    private int majorRole;
    /**
     * Defaults to column 6 (start date) with order 1, which the comparator treats as descending,
     * so the newest processes sort first.
     */
    private int sortCol = 6;
    private int sortColOrder = 1;
    private PollProcessMonitor pollProcessMonitor = null;
    private int intervalInSeconds = 3;

    public ProcessMonitorDataModel(Application application)
    {
        this.application = application;
        pipe = application.getSessionManager().createPipe();
        pmt = new ProcessMonitorTransactions(application);
        // Read once at construction, so later role changes do not affect what load requests.
        majorRole = application.getSessionManager().getSession().getUser().getMajorRole();
    }

    public Vector<ProcessRecord> load() {
        // Passes whether the user's major role is 0 as the flag to the server query; returns a
        // fresh vector without touching processRecords.
        Vector<ProcessRecord> records = pmt.getProcessMonitorRecords(pipe, majorRole == 0);
        return records;
    }

    public Vector<ProcessRecord> getProcessRecords() {
        return processRecords;
    }

    public void setProcessRecords(Vector<ProcessRecord> processRecords) {
        this.processRecords = processRecords;
    }

    /**
     * Inclusive index range into processRecords; indices outside the list are skipped, so
     * first=-1, last=2 on a 2-record list deletes indices 0 and 1.
     */
    public void deleteProcessRecords(int first, int last)
    {
        application.setCursorWait();
        application.setMessageBarMessage("Deleting process records...");
        Vector<ProcessRecord> deletes = new Vector<ProcessRecord>();
        for (int i = first; i <= last; i++)
        {
            if (i < 0 || i > processRecords.size() - 1)
            {
                continue;
            }
            deletes.addElement(processRecords.elementAt(i));
        }

        // The server delete runs before local removal; removeAll then drops the same objects from
        // the shown list.
        pmt.deleteProcessMonitorRecords(pipe, deletes);
        processRecords.removeAll(deletes);

        application.setCursorDefault();
        application.setMessageBarReset();
    }

    public void cancelProcess(ProcessRecord processRecord)
    {
        application.setCursorWait();
        application.setMessageBarMessage("Canceling process record...");
        pmt.updateProcessMonitorRecord(pipe, processRecord);
        application.setCursorDefault();
        application.setMessageBarReset();
    }

    /**
     * Sorts the given vector in place by the current sortCol and sortColOrder.
     */
    public void sort(Vector<ProcessRecord> records) {
        Collections.sort(records, new SortProcessRecords(sortCol, sortColOrder));
    }

    //
    // sorting accessors
    //
    public int getSortCol()
    {
        return (sortCol);
    }

    public void setSortCol(int sortCol)
    {
        this.sortCol = sortCol;
    }

    public int getSortColOrder()
    {
        return (sortColOrder);
    }

    public void setSortColOrder(int sortColOrder)
    {
        this.sortColOrder = sortColOrder;
    }

    //
    // Inner class to sort vector of ProcessRecords.
    //
    private class SortProcessRecords implements Comparator
    {
        private int col;
        private int order;

        /**
         * col uses the table's column numbers (2 to 9); order 0 means unsorted, 1 descending,
         * anything else ascending.
         */
        public SortProcessRecords(int col, int order)
        {
            this.col = col;
            this.order = order;
        }

        public int compare(Object o1, Object o2)
        {
            if (!(o1 instanceof ProcessRecord) || !(o1 instanceof ProcessRecord))
            {
                return (0);
            }
            // Returning 0 for every pair leaves the list as it is, because Collections.sort is
            // stable.
            if (order == 0)
            {
                return (0);
            }
            ProcessRecord s1 = (ProcessRecord) o1;
            ProcessRecord s2 = (ProcessRecord) o2;
            // Swapping the operands reverses every comparison below, giving descending order.
            if (order == 1)
            {
                s1 = (ProcessRecord) o2;
                s2 = (ProcessRecord) o1;
            }
            if (col == 2)
            {
                return (s1.getSession().getUser().getUserName().compareTo(s2.getSession().getUser().getUserName()));
            }
            else if (col == 3) // Process
            {
                return (s1.getMonitoredObject().getObjectType().compareTo(s2.getMonitoredObject().getObjectType()));
            }
            else if (col == 4)
            {
                return (s1.getMonitoredObject().getObjectId().compareTo(s2.getMonitoredObject().getObjectId()));
            }
            else if (col == 5)
            {
                return (new Integer(s1.getStatus()).compareTo(new Integer(s2.getStatus())));
            }
            else if (col == 6)
            {
                Date s1Date = s1.getStartDate();
                Date s2Date = s2.getStartDate();
                // A missing start date compares as the epoch, so records without one land at the
                // end in descending order.
                if (s1Date == null)
                {
                    s1Date = new Date(0L);
                }
                if (s2Date == null)
                {
                    s2Date = new Date(0L);
                }
                return (s1Date.compareTo(s2Date));
            }
            else if (col == 7)
            {
                Date s1Date = s1.getEndDate();
                Date s2Date = s2.getEndDate();
                if (s1Date == null)
                {
                    s1Date = new Date(0L);
                }
                if (s2Date == null)
                {
                    s2Date = new Date(0L);
                }
                return (s1Date.compareTo(s2Date));
            }
            else if (col == 8)
            {
                // Duration in milliseconds is end minus start, for example 10:00:00 to 10:00:05
                // gives 5000; a missing date on either end counts as 0.
                Long s1i = new Long(0L);
                Long s2i = new Long(0L);
                if (s1.getEndDate() != null && s1.getStartDate() != null)
                {
                    s1i = new Long(s1.getEndDate().getTime() - s1.getStartDate().getTime());
                }
                if (s2.getEndDate() != null && s2.getStartDate() != null)
                {
                    s2i = new Long(s2.getEndDate().getTime() - s2.getStartDate().getTime());
                }
                return (s1i.compareTo(s2i));
            }
            else if (col == 9)
            {
                return (s1.getMessage().compareTo(s2.getMessage()));
            }
            // Columns 0 and 1 (buttons) and unknown columns compare equal, keeping the current
            // order.
            return (0);
        }
    }

    /**
     * The interval is copied when polling starts, so setIntervalInSeconds only takes effect on the
     * next startPolling.
     */
    public void startPolling(ProcessMonitorTableModel tm)
    {
        pollProcessMonitor = new PollProcessMonitor(this, tm, getIntervalInSeconds());
        Thread pollThread = new Thread(pollProcessMonitor);
        pollThread.start();
    }

    /**
     * Only sets the stop flag; the thread exits at its next check, and an update already posted to
     * the event thread still runs.
     */
    public void stopPolling()
    {
        if (pollProcessMonitor == null)
        {
            return;
        }
        pollProcessMonitor.stop();
        pollProcessMonitor = null;
    }

    //
    // Inner class to perform process monitor polling at periodic intervals
    //
    private class PollProcessMonitor implements Runnable
    {
        private ProcessMonitorDataModel dm;
        private ProcessMonitorTableModel tm;
        private int intervalInSeconds;
        /**
         * volatile so the flag written by stopPolling on another thread is seen by the polling
         * loop.
         */
        private volatile boolean stop = false;

        public PollProcessMonitor(ProcessMonitorDataModel dm, ProcessMonitorTableModel tm, int intervalInSeconds)
        {
            this.dm = dm;
            this.tm = tm;
            this.intervalInSeconds = intervalInSeconds;
        }

        public void run()
        {
            while (!stop)
            {
                // Load the process records.
                Vector<ProcessRecord> newProcessRecords = dm.load();

                // resort the table on each new vector of records.
                dm.sort(newProcessRecords);

                // Checked again after the slow load so a stopped poller does not post stale data
                // to the table.
                if (stop)
                {
                    return;
                }
                SwingUtilities.invokeLater(new UpdateProcessMonitorUI(dm, tm, newProcessRecords));

                if (stop)
                {
                    return;
                }

                // Pause for the polling interval and
                // then repeat
                try
                {
                    // 3 seconds becomes 3000 ms; an interrupt or other exception is swallowed and
                    // the loop goes on, stopping only when the flag is set.
                    Thread.sleep(intervalInSeconds * 1000);
                }
                catch (Exception x)
                {
                }
            }
        }

        public void stop()
        {
            stop = true;
        }
    }

    /**
     * Runs on the event thread and swaps a new record vector into the data model without losing
     * the user's row and column selection.
     */
    private class UpdateProcessMonitorUI implements Runnable
    {
        private ProcessMonitorDataModel dm;
        private ProcessMonitorTableModel tm;
        private Vector<ProcessRecord> newRecords;

        public UpdateProcessMonitorUI(ProcessMonitorDataModel dm, ProcessMonitorTableModel tm, Vector<ProcessRecord> newRecords)
        {
            this.dm = dm;
            this.tm = tm;
            this.newRecords = newRecords;
        }

        public void run()
        {
            // disable redrawing
            tm.getBaseTable().setRepaint(false);

            // get current selections
            ListSelectionModel rowModel = tm.getBaseTable().getSelectionModel();
            ListSelectionModel colModel = tm.getBaseTable().getColumnModel().getSelectionModel();
            // Min and max are -1 when nothing is selected; only the bounds are kept, so a
            // multi-range selection comes back as one block.
            int selFirstRow = rowModel.getMinSelectionIndex();
            int selLastRow = rowModel.getMaxSelectionIndex();
            int selFirstCol = colModel.getMinSelectionIndex();
            int selLastCol = colModel.getMaxSelectionIndex();

            // resort the table on each new vector of records.
            dm.sort(newRecords);

            // Set the table's record set.
            dm.setProcessRecords(newRecords);

            // Repaint and reset selections
            tm.getBaseTable().setRepaint(true);
            // This clears the table's selection in Swing, which is why the bounds were captured
            // first.
            tm.fireTableDataChanged();

            // Reset previous selections
            if (selFirstCol >= 0 && selLastCol >= selFirstCol &&
                    selFirstRow >= 0 && selLastRow >= selFirstRow)
            {
                rowModel.setSelectionInterval(selFirstRow, selLastRow);
                colModel.setSelectionInterval(selFirstCol, selLastCol);
            }
        }
    }

    public int getIntervalInSeconds()
    {
        return intervalInSeconds;
    }

    public void setIntervalInSeconds(int intervalInSeconds)
    {
        this.intervalInSeconds = intervalInSeconds;
    }
}
