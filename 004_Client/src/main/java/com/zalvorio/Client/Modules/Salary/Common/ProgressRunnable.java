/*
 * Polls the process monitor every 200 ms for one Monitorable and copies the record's message and
 * percent complete into the application message bar. The constructor opens a separate pipe and
 * sets the bar's range to 0–100. run loops on its own thread until stop is called; stop makes one
 * last fetch with remove set to true and then sets the flag.
 */
package com.zalvorio.Client.Modules.Salary.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.ProcessMonitorTransactions;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Interfaces.Monitorable;

/**
 * Utility class used to display cube updates.  Starts a runnable which
 * periodically updates the application message bar with the current update
 * log status, until stopped.
 */
public class ProgressRunnable implements Runnable {
  private Application application;
  private ProcessMonitorTransactions pmt; 
  private Monitorable monitorable;
  /**
   * Volatile because stop() is called from a thread other than the one running run().
   */
  private volatile boolean stop = false;
  private ClientToServerPipe extractPipe;
  
  public ProgressRunnable(Application application, Monitorable monitorable) {
    this.application = application;
    this.monitorable = monitorable;
    // Polling uses its own pipe, built from the main pipe's service connection string, rather than
    // the main pipe itself.
    this.extractPipe = new ClientToServerPipe(application, application.getMainPipe().getServiceConnectionString());
    
    pmt = new ProcessMonitorTransactions(application); 
    
    // A 0–100 range lets percentComplete go straight into setMessageBarVal.
    application.setMessageBarMin(0);
    application.setMessageBarMax(100);
  }
  
  public void run() {
    while (!stop) {
      try {
        if (stop) return;
        
        update(false);
        
        // The flag is checked again after the update, so a stop that arrives during the server
        // call ends the loop without sleeping.
        if (!stop) {
          Thread.currentThread().sleep(200);
        } else
          return;
      } catch (InterruptedException ex) {
        // An interrupt ends polling for good; the loop does not resume.
        ex.printStackTrace();
        return;
      }
    }
  }
  
  public void stop() {
    // This final fetch is the only one made with remove true, and it runs on the caller's thread
    // before the flag is set.
    update(true);
    stop = true;
  }
  
  private void update(boolean remove) {
    ProcessRecord processRecord = getProcessRecord(remove);
    
    // A null record leaves the message bar as it was.
    if (processRecord == null) {
      System.out.println("NULL process record returned from thread");
      return;
    }
    
    application.setMessageBarMessage(processRecord.getMessage());
    application.setMessageBarVal(processRecord.getPercentComplete());    
  }
  
  private ProcessRecord getProcessRecord(boolean remove) {
    return pmt.getProcessRecord(extractPipe, monitorable, remove);
  }  
}
