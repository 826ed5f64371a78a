package com.mirafen.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * State of one copy pass. It maps each source object to the object that stands for it in the
 * destination, hands out handles to those links and tells whether the pass saves or rolls back
 * an undo step. Every pass has its own hint; handles from an earlier pass are no longer valid once
 * the context is reset or released.
 */
public class CopyContext
{
	private static int passCounter = 0;

	private int hint;
	private boolean undoSave;
	private boolean undoRollback;
	private final ArrayList<Object> destinations = new ArrayList<Object>();
	private final IdentityHashMap<Object, Object> links = new IdentityHashMap<Object, Object>();
	private Object[] sourceObjects = new Object[0];

	public CopyContext()
	{
		hint = nextPass();
	}

	/**
	 * A context for a copy made within the pass of parent (null for none): it takes the parent's
	 * undo save or rollback state.
	 */
	public CopyContext(CopyContext parent)
	{
		this();
		if (parent != null)
		{
			undoSave = parent.undoSave;
			undoRollback = parent.undoRollback;
		}
	}

	private static synchronized int nextPass()
	{
		if (++passCounter == 0)
		{
			++passCounter;
		}
		return passCounter;
	}

	/**
	 * Returns a context for a new copy pass; the caller releases it when the pass is over.
	 */
	public static CopyContext getCopyInfo()
	{
		return new CopyContext();
	}

	/**
	 * Ends the pass: links are dropped and handles given out so far become invalid.
	 */
	public void release()
	{
		reset();
	}

	public void reset()
	{
		destinations.clear();
		links.clear();
		java.util.Arrays.fill(sourceObjects, null);
		undoSave = false;
		undoRollback = false;
		hint = nextPass();
	}

	public int getHint()
	{
		return hint;
	}

	public boolean isUndo()
	{
		return undoSave || undoRollback;
	}

	public boolean isUndoSave()
	{
		return undoSave;
	}

	public boolean isUndoRollback()
	{
		return undoRollback;
	}

	/**
	 * A handle holds the pass hint in its upper half and the link index in its lower half.
	 */
	public boolean isValidCopyHandle(long handle)
	{
		return handle != 0 && (int) (handle >>> 32) == hint
				&& (int) handle >= 0 && (int) handle < destinations.size();
	}

	/**
	 * Records dst as the destination of src and returns a handle to the link.
	 */
	public long addDstCopy(Object src, Object dst)
	{
		links.put(src, dst);
		destinations.add(dst);
		return ((long) hint << 32) | (destinations.size() - 1);
	}

	/**
	 * Returns the destination the handle points to, or src when the handle is not valid in this
	 * pass.
	 */
	public ReferenceValue getDstCopy(long handle, ReferenceValue src)
	{
		if (isValidCopyHandle(handle))
		{
			return (ReferenceValue) destinations.get((int) handle);
		}
		return src;
	}

	public boolean hasDstCopy(Object src)
	{
		return links.containsKey(src);
	}

	/**
	 * Returns the destination recorded for src, or src itself when none is recorded.
	 */
	public Object getDstCopy(Object src)
	{
		Object dst = links.get(src);
		return (dst != null || links.containsKey(src)) ? dst : src;
	}

	public void setDstCopy(Object src, Object dst)
	{
		links.put(src, dst);
	}

	/**
	 * Records, under a handle handed out by the copy pass's owner, the object a copy is made from,
	 * so that the objects copied with it can find it.
	 */
	public void setSourceObject(int handle, Object source)
	{
		if (handle >= sourceObjects.length)
		{
			Object[] grown = new Object[Math.max(handle + 1, sourceObjects.length * 2)];
			System.arraycopy(sourceObjects, 0, grown, 0, sourceObjects.length);
			sourceObjects = grown;
		}
		sourceObjects[handle] = source;
	}

	public Object getSourceObject(int handle)
	{
		return (handle >= 0 && handle < sourceObjects.length) ? sourceObjects[handle] : null;
	}
}
