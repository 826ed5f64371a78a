package com.zalvorio.Server.Managers.MemoryManager;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

/**
 * Watches the heap pool that long-lived objects end in (the tenured pool) through its usage
 * threshold, and tells the registered listeners when its use passes the threshold, a fraction of
 * its maximum. One monitor serves the whole server.
 */
public class MemoryMonitor {

	/** Told when heap use has passed the threshold. */
	public interface Listener {
		public void memoryUsageLow(long usedMemory, long maxMemory);
	}

	private static MemoryMonitor instance;

	private final MemoryPoolMXBean pool;
	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private double threshold = 1;

	/**
	 * The server's monitor, with its threshold set to the given fraction of the maximum (0.9 for
	 * 90 percent).
	 */
	public static synchronized MemoryMonitor getInstance(double threshold) {
		if (instance == null) {
			instance = new MemoryMonitor();
		}
		instance.setThreshold(threshold);
		return instance;
	}

	private MemoryMonitor() {
		pool = findTenuredPool();
		NotificationEmitter emitter = (NotificationEmitter)ManagementFactory.getMemoryMXBean();
		emitter.addNotificationListener(new NotificationListener() {
			public void handleNotification(Notification notification, Object handback) {
				if (MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED.equals(notification.getType())) {
					long used = getUsedMemory();
					long max = getMaxMemory();
					for (Listener listener : listeners) {
						listener.memoryUsageLow(used, max);
					}
				}
			}
		}, null, null);
	}

	private static MemoryPoolMXBean findTenuredPool() {
		MemoryPoolMXBean found = null;
		for (MemoryPoolMXBean p : ManagementFactory.getMemoryPoolMXBeans()) {
			if (p.getType() == MemoryType.HEAP && p.isUsageThresholdSupported()) {
				// the tenured pool is the largest heap pool that supports a usage threshold
				if (found == null || p.getUsage().getMax() > found.getUsage().getMax()) {
					found = p;
				}
			}
		}
		return found;
	}

	public synchronized void setThreshold(double threshold) {
		this.threshold = threshold;
		if (pool != null && getMaxMemory() > 0) {
			pool.setUsageThreshold((long)(getMaxMemory() * threshold));
		}
	}

	public double getThreshold() {
		return threshold;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/** True while the pool's use is above the threshold. */
	public boolean isThresholdExceeded() {
		return getMemoryUsage() > threshold;
	}

	/** The pool's use as a fraction of its maximum. */
	public double getMemoryUsage() {
		long max = getMaxMemory();
		return max <= 0 ? 0 : (double)getUsedMemory() / max;
	}

	public long getUsedMemory() {
		return pool == null ? 0 : pool.getUsage().getUsed();
	}

	/** The pool's maximum, or the heap's where the pool has none. */
	public long getMaxMemory() {
		long max = pool == null ? -1 : pool.getUsage().getMax();
		return max > 0 ? max : Runtime.getRuntime().maxMemory();
	}
}
