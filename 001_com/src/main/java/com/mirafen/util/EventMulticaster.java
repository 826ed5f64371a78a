/*
 * Keeps an ordered list of listener entries (XC objects) without duplicates and delivers an event
 * to each entry's listener through the subclass's notifyListener. A Source hands out its
 * multicaster so callers can register there. The list's element class is resolved once by name and
 * cached in a static field shared by all instances. Copies carry the listener list across only for
 * undo copies, and newInstance refuses cloning.
 */
package com.mirafen.util;

import com.mirafen.CellException;

import java.util.EventListener;
import java.util.EventObject;

public abstract class EventMulticaster extends BufferBase
{
	/** An event source: it hands out the list its listeners register with. */
	public interface Source
	{
		EventMulticaster getListenerList();
	}

	private final MediatorArray listeners;
	private final Class listenerType;
	static Class listenerClass;
	
	@Override
	public final CloneableNode newInstance(final CopyContext copyContext) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void copy(final BufferKey bufferKey, final CopyContext copyContext) {
		super.copy(bufferKey, copyContext);
		// Only undo copies bring the source's listeners along; other copies keep this instance's
		// own list.
		if (copyContext.isUndo()) {
			this.listeners.directCopy(((EventMulticaster)bufferKey).listeners, copyContext);
		}
	}
	
	public EventMulticaster(final Class listenerType) {
		this.listeners = new MediatorArray();
		this.listenerType = listenerType;
	}
	
	public final void add(final XC listenerEntry) {
		// Adding an entry that is already present does nothing, so each entry appears once.
		if (!this.contains(listenerEntry)) {
			this.listeners.add(listenerEntry);
		}
	}

	@Override
	public void clear() {
		this.listeners.clear();
	}
	
	public final void remove(final XC listenerEntry) {
		// Removes the entry at the index find reports; a missing entry is ignored.
		final int find = this.listeners.find(listenerEntry);
		if (find != -1) {
			this.listeners.delete(find, 1);
		}
	}
	
	public final boolean contains(final XC listenerEntry) {
		return this.listeners.contains(listenerEntry);
	}
	
	public final int size() {
		return this.listeners.getSize();
	}
	
	public void notifyAll(final EventObject eventObject) throws CellException {
		// Notifies in insertion order and rereads the size on every step; an exception from
		// notifyListener stops delivery to the remaining listeners.
		for (int i = 0; i < this.listeners.getSize(); ++i) {
			this.notifyListener(this.listeners.get(i).getListener(), eventObject);
		}
	}
	
	protected abstract void notifyListener(final EventListener p0, final EventObject p1) throws CellException;
	
	static Class classForName(final String name) {
		try {
			// Prints the stack trace and returns null when the class cannot be found.
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private class MediatorArray extends Array
	{
		XC[] items;
		
		XC get(final int n) {
			return this.items[n];
		}
		
		@Override
		protected void setArray(final Object[] array) {
			super.setArray(array);
			this.items = (XC[])array;
		}
		
		public boolean contains(final XC listenerEntry) {
			return super.contains((Object)listenerEntry);
		}
		
		MediatorArray() {
			// The first array created resolves the element class and stores it in the shared
			// static field; later arrays reuse it.
			super((EventMulticaster.listenerClass != null) ? EventMulticaster.listenerClass : (EventMulticaster.listenerClass = classForName("com.mirafen.util.XC")));
		}
	}
}
