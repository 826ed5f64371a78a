/*
 * Declares a reference-counted storage tree. Named child storages and streams are created or
 * opened by name with an integer open mode, listed, and moved between storages under a new name. A
 * whole storage can also be copied, flushed and tagged with a class Uuid.
 */
package app.io;

import com.mirafen.util.Uuid;

/** This is an interface that wraps a compound storage. */
public interface CompoundStorage extends ReferenceCounted, RefCounted {
	void copyTo(CompoundStorage dest) throws Exception;

	CompoundStorage createStorage(String name, int openMode) throws Exception;

	RandomAccessStream createStream(String name, int openMode) throws Exception;

	void flush() throws Exception;

	String[] getElementNames() throws Exception;

	void moveElementTo(String name, CompoundStorage dest, String newName, int openMode)
		throws Exception;

	CompoundStorage openStorage(String name, int openMode) throws Exception;

	RandomAccessStream openStream(String name, int openMode) throws Exception;

	void setClass(Uuid uuid) throws Exception;
}
