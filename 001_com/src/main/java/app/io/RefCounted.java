package app.io;

import java.io.IOException;

/**
 * An object shared by several holders: each holder adds a reference and releases it when done;
 * the last release closes the object.
 */
public interface RefCounted {
    /** Adds a reference and returns the new count. */
    public int addRef();

    /** Drops a reference and returns the new count; at zero the object is closed. */
    public int release() throws IOException;
}
