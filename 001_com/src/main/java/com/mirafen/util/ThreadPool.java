package com.mirafen.util;

public final class ThreadPool implements Runnable
{
    int minThreads;
    int maxThreads;
    int threadCount;
    int idleCount;
    int head;
    int tail;
    int count;
    long nextId;
    long killSeq;

    Runnable[] queue = new Runnable[8];

    public ThreadPool(int min, int max)
    {
        minThreads = min;
        maxThreads = max;

        // ensure that the minimum number of threads are running
        while(threadCount < minThreads)
        addWorker();
    }

    // Call this to make all threads which have already been started
    // go away when they next become idle.
    public synchronized void killThreads()
    {
        killSeq = nextId;
        notifyAll();
    }

    private void addWorker()
    {
        Thread thread = new Thread(this);
        thread.start();
        threadCount++;
    }

    public synchronized void invokeLater(Runnable runnable)
    {
        if(count == queue.length)
        {
            Runnable[] q = new Runnable[queue.length * 2];

            for(int i = 0; i < count; i++)
            q[i] = queue[(i + head) % queue.length];

            queue = q;
            head = 0;
            tail = count;
        }

        queue[tail++] = runnable;

        if(tail == queue.length)
        tail = 0;

        count++;

        // add a thread if there is no one to run this:
        if(count > idleCount && threadCount < maxThreads)
        addWorker();

        // notify one thread
        notify();
    }

    public void run()
    {
        Runnable runnable;
        long now = System.currentTimeMillis();
        long me;

        synchronized(this)
        {
            me = ++nextId;
        }

        while(true)
        {
            now = System.currentTimeMillis();

            synchronized(this)
            {
                // the thread dies if a killThreads was called after
                // this worker was started:
                if(me <= killSeq)
                {
                    threadCount--;
                    break;
                }

                // wait for a new runnable to be added,
                // or if none appears after 2.5 seconds,
                // release idle thread resources.
                idleCount++;

                if(count == 0)
                {
                    try
                    {
                        wait(2500);
                    }
                    catch(Throwable ktae)
                    {
                    }
                }

                idleCount--;

                //
                // if nothing was added to the queue,
                // and this worker has been idle for 2.5 seconds,
                // time to tidy up and go away....
                //
                if(count == 0)
                {
                    if((System.currentTimeMillis() - now) >= 2500)
                    {
                        threadCount--;
                        break;
                    }
                    else
                    {
                        // loop until there is something to work on.
                        continue;
                    }
                }

                runnable = queue[head];
                queue[head++] = null;

                if(head == queue.length)
                head = 0;

                count--;
            }

            try
            {
                runnable.run();
            }
            catch(Throwable ktae)
            {
            }
        }

        // call gc if we're the last thread
        if(count == 0 && threadCount == 0)
        System.gc();
    }
}
