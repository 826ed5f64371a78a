/*
 * Reports elapsed time between checkpoints to the application's dispatch messages. The clock
 * starts at construction and restarts on reset, and each Msg call logs the milliseconds since the
 * previous mark.
 */
package com.zalvorio.Server.Utilities;

import com.zalvorio.ClientServer.Interfaces.IntervalTracker;
import com.zalvorio.Server.Application;

import java.util.Date;

public class IntervalTrackerServer implements IntervalTracker {

    private Application application;

    private Date time = new Date();

    public IntervalTrackerServer() {
        this(Application.getInstance());
    }

    public IntervalTrackerServer(Application application) {
        this.application = application;
    }


    public void reset() {
        time     = new Date();
    }

    public void Msg(String msg) {
        Date nd  = new Date();
        long ms  = nd.getTime() - time.getTime();
        application.appendDispatchMessage(ms + " " + msg);
        // Reusing nd as the new mark makes consecutive spans add up to the total elapsed time.
        time    = nd;
    }
}
