package com.vladium.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry). It estimates
 * the memory that an object graph takes by walking it: each object reached once, sized from a
 * 64-bit layout with compressed references (12 byte header, 4 byte references, 8 byte alignment).
 * Objects of the JDK's own classes whose fields Java 17 does not open are walked through their
 * public form (strings, collections and maps).
 */
public class ObjectProfiler {

	private static final int HEADER = 12;
	private static final int ARRAY_HEADER = 16;
	private static final int REFERENCE = 4;

	public static IObjectProfileNode profile(Object object) {
		final long size = sizeOf(object);
		return new IObjectProfileNode() {
			public int size() {
				return (int)Math.min(Integer.MAX_VALUE, size);
			}
		};
	}

	private static long sizeOf(Object root) {
		IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
		Deque<Object> pending = new ArrayDeque<Object>();
		long total = 0;
		if (root != null) {
			pending.push(root);
		}
		while (!pending.isEmpty()) {
			Object o = pending.pop();
			if (seen.put(o, Boolean.TRUE) != null) {
				continue;
			}
			Class<?> c = o.getClass();
			if (c.isArray()) {
				int length = Array.getLength(o);
				Class<?> component = c.getComponentType();
				total += align(ARRAY_HEADER + (long)length * (component.isPrimitive() ? primitiveSize(component) : REFERENCE));
				if (!component.isPrimitive()) {
					for (int i = 0; i < length; i++) {
						push(pending, Array.get(o, i));
					}
				}
			}
			else if (o instanceof String) {
				total += align(HEADER + 12) + align(ARRAY_HEADER + ((String)o).length());
			}
			else if (!walkFields(o, c, pending) ) {
				// a JDK object that Java 17 keeps closed: its shell, then what it holds
				total += align(HEADER + 4L * REFERENCE);
				if (o instanceof Collection) {
					for (Object e : (Collection<?>)o) {
						push(pending, e);
					}
					total += (long)((Collection<?>)o).size() * align(HEADER + 3L * REFERENCE);
				}
				else if (o instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>)o).entrySet()) {
						push(pending, e.getKey());
						push(pending, e.getValue());
					}
					total += (long)((Map<?, ?>)o).size() * align(HEADER + 4L * REFERENCE);
				}
			}
			else {
				total += shallowSize(c);
			}
		}
		return total;
	}

	/** Pushes the objects that o's fields refer to; false when its fields can not be read. */
	private static boolean walkFields(Object o, Class<?> c, Deque<Object> pending) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					push(pending, f.get(o));
				} catch (RuntimeException ex) {
					return false;
				} catch (IllegalAccessException ex) {
					return false;
				}
			}
		}
		return true;
	}

	private static long shallowSize(Class<?> c) {
		long size = HEADER;
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					size += f.getType().isPrimitive() ? primitiveSize(f.getType()) : REFERENCE;
				}
			}
		}
		return align(size);
	}

	private static void push(Deque<Object> pending, Object o) {
		if (o != null && !(o instanceof Class)) {
			pending.push(o);
		}
	}

	private static int primitiveSize(Class<?> c) {
		if (c == long.class || c == double.class) return 8;
		if (c == int.class || c == float.class) return 4;
		if (c == short.class || c == char.class) return 2;
		return 1;
	}

	private static long align(long size) {
		return (size + 7) / 8 * 8;
	}
}
