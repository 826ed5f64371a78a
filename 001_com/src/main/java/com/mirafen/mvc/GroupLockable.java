package com.mirafen.mvc;

import com.mirafen.util.ThreadLocale;

/**
 * Define an interface for objects which have a reference
 * to a lock group.
 */
public interface GroupLockable
{
    /**
     * Tests whether the current thread holds the lock of the
     * receiver.
     * Returns <code>true</code> if the current thread already holds the lock,
     * <code>false</code> otherwise.
     */
    boolean hasLock();

    /**
     * Get the lock group.
     */
    ThreadLocale getGroup();

    /**
     * Acquire the lock.
     */
    void getLock();

    /**
     * Release the lock.
     */
    void releaseLock();

    /**
     * Unwind lock.
     */
    int unwindLock();

    /**
     * Rewind lock.
     */
    void rewindLock(int count);
}
