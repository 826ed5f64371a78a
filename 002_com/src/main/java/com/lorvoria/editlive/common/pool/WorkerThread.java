package com.lorvoria.editlive.common.pool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkerThread extends Thread
{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.pool.WorkerThread");

    private Runnable     _task   = null;
    private boolean      _stop   = false;

    // the pool this worker thread returns itself to (can be null)
    private ThreadPool _pool;

    /**
     * Constructs a new worker thread that is associated with the
     * specified thread pool.
     */
    public WorkerThread(ThreadPool pool)
    {
        // we make all worker threads daemon threads so they
        // won't keep us from exiting if they are still around
        setDaemon(true);
        
        // worker threads run at a priority slightly lower than
        // the creating thread
        setPriority(getPriority() - 1);
        _pool = pool;
    }


    public void run()
    {
        while(!_stop)
        {

            // synchronize on the worker thread so we can wait for
            // new tasks being assigned.
            synchronized(this)
            {

                // there are just two ways we can get out of here:
                //   1. there is work and we're getting it
                //   2. we've been stopped
                while(_task == null && !_stop)
                {
                    try
                    {
                        wait();
                    }
                    catch(InterruptedException e)
                    {
                        // we have been interrupted so reevaluate
                        // what we should do next
                    }
                }

                // if there's work todo then let's do it!
                if(_task != null)
                {
                    // run the task
                    try
                    {
                        // give another thread a chance to run
                        Thread.yield();
                        // The task runs while this thread's monitor is held, so a setTask call
                        // from another thread blocks until the task finishes.
                        _task.run();
                    }
                    catch(Exception e)
                    {
                        // log this, but continue to run
                        log.error("Worker thread caught an exception.", e);
                    }

                    // zero out the task
                    _task = null;

                    // notify our pool that this worker thread is again
                    // available for work
                    if(_pool != null)
                    {
                        // This is called while the worker's monitor is held and takes the pool
                        // lock, so lock order is worker then pool.
                        _pool.returnObject(this);

                    }
                    else
                    {
                        // no pool to notify that we're stopping
                        // so set our own stop flag
                        _stop = true;
                    }
                }
            }
        }

        log.debug("Worker thread terminating normally.");
        // if we fall out here it is normal flow of control
    }

    /**
     * Stops this worker thread.
     */
    public void stopThread()
    {
        // The flag is set before the lock is taken and is not volatile, so the wake-up below is
        // what makes the worker check it again.
        _stop = true;

        synchronized(this)
        {
            notifyAll();
        }
    }

    /**
     * Sets the task that this worker thread must run.
     */
    public synchronized void setTask(Runnable task)
    {
        // set the task and notify anybody that may be waiting
        _task = task;
        notifyAll();
    }
}
