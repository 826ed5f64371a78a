/*
 * Stops a given thread when the shared MemoryMonitor reports memory use above a cutoff taken from
 * the configured protection buffer percent. The constructor registers with the monitor only when
 * that cutoff is below 1. Otherwise mm stays null and the other methods do nothing or return
 * false. On a low-memory callback the threshold is rechecked under the monitor's lock, a warning
 * is logged, and the thread is interrupted and then stopped. The confirmed flag lets callers
 * record, under the same lock, that the interruption was seen.
 */
package com.zalvorio.Server.Managers.MemoryManager;

import com.zalvorio.Server.Application;

public class ThreadMemoryWatchDog implements MemoryMonitor.Listener{
    private Application application;
    private final MemoryMonitor mm;
   
    private boolean memoryLow = false;
    private volatile Thread thread;
    private boolean threadInterrupted = false;
    private boolean threadInterrupedConfirmed = false;
 
    
    public ThreadMemoryWatchDog(Application application, Thread thread) {
        this.application = application;
        this.thread = thread;
        
        final double percent = application.getParameters().getOomProtectionBufferPercent();
        final double cutoff = (100.0D-percent)/100.0D;
        // A buffer of 0 percent gives (100 - 0) / 100 = 1, so no monitoring happens; a buffer of
        // 15 gives 0.85, so the watchdog registers.
        if(cutoff < 1){
            mm = MemoryMonitor.getInstance(cutoff);
            mm.addListener(this);
            this.memoryLow = mm.isThresholdExceeded();
        }
        else {
            mm = null;
        }
    }
    
    public void stop(){
        if(mm != null){
            mm.removeListener(this);
        }
    }
        
    @Override
    public void memoryUsageLow(long usedMemory, long maxMemory) {
        try {
            if(mm == null) return;
            if(!thread.isAlive()) return;
            // The reference is copied because thread is set to null below, and the interrupt and
            // stop must still reach the original thread.
            Thread xthread = thread;
            synchronized (mm){
                // Recheck if threshold is still exceeded
                memoryLow = mm.isThresholdExceeded();
                if (!memoryLow) return;
                warnLowOnMemory(mm.getThreshold());
                threadInterrupted = true;
                thread = null;
                // Interrupt first so blocking calls can end; stop then throws ThreadDeath inside
                // the thread (Java 17 no longer lets stop throw a given MemoryLowException).
                xthread.interrupt();
                xthread.stop();
            }
                
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void warnLowOnMemory(double threshold) {
        if(mm == null) return;
        double cutoffThreshold = mm.getMemoryUsage();
        // The usage is read again here, so the message is written only if usage is still above the
        // threshold at this moment.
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



    public boolean isThreadInterrupted() {
        return threadInterrupted;
    }

    public boolean isThreadInterrupedConfirmed() {
        if(mm == null) return false;
        synchronized (mm){
            return threadInterrupedConfirmed;
        }
    }

    public void setThreadInterrupedConfirmed(boolean threadInterrupedConfirmed) {
        if(mm == null) return;
        synchronized (mm){
            this.threadInterrupedConfirmed = threadInterrupedConfirmed;
        }
    }

}
