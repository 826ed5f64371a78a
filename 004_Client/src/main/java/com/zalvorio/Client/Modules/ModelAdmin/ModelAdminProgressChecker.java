/*
 * Polls progress for one Monitorable on a background thread: every 2000 ms run() calls
 * update(false), which writes the process record through its own ClientToServerPipe and then tells
 * the data model progress changed. stop() and the polling step share this object's lock, so the
 * final update(true) and the stop flag are set with no poll in between; after that the loop ends
 * and later updates skip the progress notice.
 */
package com.zalvorio.Client.Modules.ModelAdmin;

import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Interfaces.Monitorable;

public class ModelAdminProgressChecker implements Runnable
{
    /**
     * Volatile so the polling thread sees a stop set from another thread, even where it reads the
     * flag outside the lock.
     */
    private volatile boolean stop = false;
    private ClientToServerPipe pipe;
    private ModelAdminDataModel dataModel;
    private Monitorable monitorable;

    public ModelAdminProgressChecker(ModelAdminDataModel dataModel, Monitorable monitorable)
    {
        this.dataModel = dataModel;
        this.monitorable = monitorable;
        this.pipe = new ClientToServerPipe(this.dataModel.getApplication(), this.dataModel.getApplication().getMainPipe().getServiceConnectionString());
    }

    public void run()
    {
        try
        {
            while(true)
            {
                synchronized(this)
                {
                    if(this.stop) return;

                    update(false);
                }

                // Checked again after leaving the lock, so a stop during the update skips the
                // sleep.
                if(this.stop) return;
                
                Thread.currentThread().sleep(2000);
            }
        }
        catch(InterruptedException ie)
        {
            // An interrupt ends the polling loop.
            ie.printStackTrace();
        }
    }
    
    public void stop()
    {
        synchronized(this)
        {
            update(true);
            this.stop = true;
        }
    }

    private void update(boolean remove)
    {
        this.dataModel.updateProcessRecord(pipe, this.monitorable, remove);
        if(this.stop) return;
        this.dataModel.progressUpdated(this.monitorable);   
    }
    
    public void replaceMonitorable(Monitorable monitorable)
    {
        //remove existing monitorable record if exists
        if(this.monitorable != null) 
        {
            // The old record is removed before the new monitorable is stored, and the new one is
            // registered only while polling has not stopped.
            update(true);
        }
        
        this.monitorable = monitorable;
        
        if(!this.stop)
        {
            update(false);
        }
    }
}
