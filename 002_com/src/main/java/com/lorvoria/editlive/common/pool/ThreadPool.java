/*
 * Keeps at most two idle WorkerThread instances for reuse. borrowObject hands out an idle thread
 * or starts a new one. WorkerThread calls returnObject after each task, and the thread is either
 * pooled again or stopped. clear turns pooling off for good and stops the idle threads. All three
 * methods lock on _threads.
 */
package com.lorvoria.editlive.common.pool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ThreadPool
{
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.pool.ThreadPool");
    private List _threads = new LinkedList();

    private boolean _poolEnabled = true;

    public ThreadPool()
    {
    }

    public WorkerThread borrowObject()
    {
        synchronized (_threads)
        {
            if (_threads.size() > 0)
            {
                log.debug("Reusing thread.");
                // Idle threads are taken from the front of the list, and returnObject adds them at
                // the back.
                return (WorkerThread) _threads.remove(0);
            }
            else
            {
                log.debug("Creating new thread.");
                WorkerThread t = new WorkerThread(this);
                t.setPriority(Thread.NORM_PRIORITY);
                t.start();
                return t;
            }
        }
    }

    public void returnObject(WorkerThread obj)
    {
        synchronized (_threads)
        {
            // The pool keeps at most two idle threads. A thread is stopped instead of pooled when
            // a third would be added, when it is no longer alive, or after clear.
            if (_poolEnabled && obj.isAlive() && _threads.size() < 2)
            {
                log.debug("Returned thread.");
                _threads.add(obj);
            }
            else
            {
                log.debug("Disposing of thread.");
                obj.stopThread();
            }
        }
    }

    /**
     * Stops all WorkerThreads in the pool.
     */
    public synchronized void clear()
    {
        synchronized (_threads)
        {
            // Because this flag is never set back to true, threads that are still busy when clear
            // runs are stopped as soon as they return.
            _poolEnabled = false;
            Iterator i = _threads.iterator();
            while (i.hasNext())
            {
                WorkerThread thr = (WorkerThread) i.next();
                thr.stopThread();
                i.remove();
            }
        }
    }

}
