/*
 * Cancels a registered FutureTask when the shared MemoryMonitor reports memory use above a cutoff.
 * The constructor turns the configured protection buffer percent into a fraction, registers as a
 * listener and samples the current state. setFutureTask names the task to cancel, and stop
 * unregisters the watchdog. When the monitor fires, memoryUsageLow rechecks the threshold under
 * the monitor's lock, logs a warning, sets cancelled and cancels the task.
 */
package com.zalvorio.Server.Managers.MemoryManager;

import com.zalvorio.Server.Application;

import java.util.concurrent.FutureTask;

public class FutureTaskMemoryWatchDog implements MemoryMonitor.Listener{
    private Application application;
    private MemoryMonitor mm;
   
    private boolean memoryLow = false;
    private volatile FutureTask task;
    private boolean cancelled = false;
 
    
    public FutureTaskMemoryWatchDog(Application application) {
        this.application = application;
        final double percent = application.getParameters().getOomProtectionBufferPercent();
        // A buffer of 10 percent gives cutoff = (100 - 10) / 100 = 0.9, which is passed to
        // MemoryMonitor.getInstance.
        final double cutoff = (100.0D-percent)/100.0D;
        mm = MemoryMonitor.getInstance(cutoff);
        mm.addListener(this);
        this.memoryLow = mm.isThresholdExceeded();
    }
    
    public void setFutureTask(FutureTask task){
        this.task = task;
    }
    
    public void stop(){
        mm.removeListener(this);
    }
        
    @Override
    public void memoryUsageLow(long usedMemory, long maxMemory) {
        try {
            
            if(task == null) return;
            synchronized (mm){
                // Recheck if threshold is still exceeded
                memoryLow = mm.isThresholdExceeded();
                if (!memoryLow) return;
                warnLowOnMemory(mm.getThreshold());
                cancelled = true;
                // cancel(true) lets the FutureTask interrupt the thread running it, if it has
                // started.
                task.cancel(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void warnLowOnMemory(double threshold) {
        double cutoffThreshold = mm.getMemoryUsage();
        if (cutoffThreshold > threshold){
            String message = "Low on memory - % used "
                    + (cutoffThreshold * 100) + " MAX "
                    + mm.getMaxMemory() + " USED "
                    + mm.getUsedMemory();
            System.out.println(message);
            application.appendDispatchMessage(message);
            application.log(message);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    
}
