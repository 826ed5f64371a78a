package app.io;

/**
 * Marks an object whose lifetime is governed by reference counts held on it or on what it reads.
 */
public interface ReferenceCounted {
}
