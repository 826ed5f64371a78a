package com.lorvoria.editlive.common;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A TreeMap containing values wrapped in a WeakReference. No
 * constraints are imposed upon the keys, which are held strongly.<br>
 *
 * This allows an entry to be removed once its value is no longer
 * referenced by user code and has been garbage-collected.
 */
public class WeakRefValueMap extends TreeMap
{
    /**
     * Entries whose values have been collected are enqueued here and purged by checkEntries before
     * each map operation.
     */
    private final ReferenceQueue _refQueue = new ReferenceQueue();

    /**
     * Same as {@link java.util.TreeMap#TreeMap()} only returned map
     * weak valued
     */
    public WeakRefValueMap()
    {
        super();
    }

    /**
     * Same as {@link java.util.TreeMap#TreeMap(Map)} only returned map
     * weak valued
     */
    public WeakRefValueMap(Map m)
    {
        super();
        // Each entry goes through put once the queue is set, so every value is wrapped.
        for (Iterator i = m.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry) i.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Same as {@link java.util.TreeMap#put(Object, Object)} only only value
     * is weak referenced. Note that the key is NOT weak referenced.
     */
    public Object put(Object key, Object value)
    {
        checkEntries();
        // The key is also stored in the reference so a purged entry can be located after its
        // referent is gone.
        Object previous = super.put(key, new KeyedWeakReference(key, value, _refQueue));
        return previous == null ? null : ((WeakReference) previous).get();
    }

    /**
     * Same as {@link java.util.TreeMap#get(Object)} only only value
     * is weak referenced. Note that the key is NOT weak referenced.
     */
    public Object get(Object key)
    {
        checkEntries();

        // The stored value is always a weak reference, so a present key may still yield null once
        // its value has been collected.
        WeakReference ref = (WeakReference) super.get(key);

        if (ref != null)
        {
            return ref.get();
        }

        return null;
    }

    /**
     * Returns the values with their weak references unwrapped.
     * @return all values that are still in the TreeMap
     * (note that they might already be garbage collected)
     */
    public Collection values()
    {
        checkEntries();
        // The returned collection is a live proxy over the wrapped values, and its iterator
        // unwraps each reference as it goes.
        return (Collection) WeakRefUnwrapper.wrap(super.values());
    }

    /**
     * Same as {@link java.util.TreeMap#containsValue(Object)} only the unwrapped values are 
     * iterated.
     */
    public boolean containsValue(Object value)
    {
        checkEntries();
        for(Iterator i = values().iterator();i.hasNext();)
        {
            Object next = i.next();
            // A collected value reads as null, so a null argument matches any entry whose value
            // has already been collected.
            if((next != null && next.equals(value)) || next == value)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as {@link java.util.TreeMap#remove(Object)} only returns the
     * value associated with the key.
     */
    public Object remove(Object key)
    {
        checkEntries();
        Object removedValue = null;
        Object removedWeakReference = super.remove(key);
        if(removedWeakReference != null)
        {
            WeakReference ref = (WeakReference) removedWeakReference;
            removedValue = ref.get();
            // The reference is cleared so it can never reach the queue later and trigger another
            // purge of the same key.
            ref.clear();
        }
        return removedValue;
    }

    /**
     * Only the queue polling is guarded by this lock, and the map itself is not synchronized.
     */
    private synchronized void checkEntries()
    {
        // check queue for weak references that have been nulled out
        for
                (
                KeyedWeakReference ref = (KeyedWeakReference) _refQueue.poll();
                ref != null;
                ref = (KeyedWeakReference) _refQueue.poll()
                )
        {
            // cleanup map, unless the key has since been given a new value
            if (super.get(ref.getKey()) == ref)
            {
                // An entry is removed only while it still holds this exact reference, so a newer
                // value under the same key survives the purge.
                super.remove(ref.getKey());
            }
        }
    }

    /**
     * Unwraps the first level of WeakReferences contained.
     */
    private static class WeakRefUnwrapper implements InvocationHandler
    {
        private Object _object;

        private WeakRefUnwrapper(Object object)
        {
            _object = object;
        }

        /**
         * Used only in this class.
         */
        public static Object wrap(Object obj)
        {
            List interfaces = new ArrayList();
            // All interfaces up the class chain are collected, because getInterfaces covers only
            // those a class declares itself.
            for (Class clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass())
            {
                for (int i = 0; i < clazz.getInterfaces().length; i++)
                {
                    interfaces.add(clazz.getInterfaces()[i]);
                }
            }
            Class[] implemented = (Class[]) interfaces.toArray(new Class[interfaces.size()]);
            return Proxy.newProxyInstance(obj.getClass().getClassLoader(), implemented, new WeakRefUnwrapper(obj));
        }

        public Object invoke(Object proxy, Method method, Object[] args)
        {
            try
            {
                if (method.getReturnType().equals(Void.TYPE))
                    return invoke(method, args);
                else
                {
                    Object value = invoke(method, args);
                    // Only the first level is unwrapped: references become their referents and
                    // iterators get a proxy of their own, while other results pass through.
                    if (value instanceof Reference)
                        return ((Reference) value).get();
                    else if (value instanceof Iterator)
                        return wrap(value);
                    else
                    {
                        return value;
                    }
                }
            }
            catch(InvocationTargetException e)
            {
                System.err.println("Failed to invoke method.");
                e.printStackTrace();
                // The cause is printed but not chained, so callers see only this message.
                throw new RuntimeException("Failed to invoke method.");
            }
            catch(IllegalAccessException e)
            {
                System.err.println("Failed to invoke method.");
                e.printStackTrace();
                throw new RuntimeException("Failed to invoke method.");
            }
        }

        private Object invoke(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException
        {
            return method.invoke(_object, args);
        }
    }

    /**
     * Stores a weak reference and the key for the reference.
     */
    protected static class KeyedWeakReference extends WeakReference
    {
        private Object _key;

        public KeyedWeakReference(Object key, Object ref, ReferenceQueue queue)
        {
            super(ref, queue);
            _key = key;
        }

        public Object getKey()
        {
            return _key;
        }
    }
}
