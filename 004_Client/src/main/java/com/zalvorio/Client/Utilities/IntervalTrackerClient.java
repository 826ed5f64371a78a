/*
 * Measures wall-clock time between marks: the constructor, reset and each Msg start a new
 * interval, and Msg prints the elapsed milliseconds before the message.
 */
package com.zalvorio.Client.Utilities;

import com.zalvorio.ClientServer.Interfaces.IntervalTracker;

import java.util.Date;

public class IntervalTrackerClient implements IntervalTracker {
	private Date time = new Date();

	public IntervalTrackerClient() {
	}

	public void reset() {
		this.time = new Date();
	}

	public void Msg(String msg) {
		Date nd = new Date();
		long ms = nd.getTime() - time.getTime();
		System.out.println(ms + " " + msg);
		this.time = nd;
	}
}
