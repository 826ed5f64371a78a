package com.vladium.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry). It estimates
 * the memory that an object graph takes by walking it: each object reached once, sized from a
 * 64-bit layout with compressed references (12 byte header, 4 byte references, 8 byte alignment),
 * and counted in the tree of the field or slot that reached it first.
 * Objects of the JDK's own classes whose fields Java 17 does not open are walked through their
 * public form (strings, collections and maps).
 */
public class ObjectProfiler {

	private static final int HEADER = 12;
	private static final int ARRAY_HEADER = 16;
	private static final int REFERENCE = 4;

	public static IObjectProfileNode profile(Object object) {
		if (object == null) {
			return new ObjectProfileNode(null, "<root>", Object.class, 0);
		}
		IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
		Deque<Object[]> pending = new ArrayDeque<Object[]>();
		List<ObjectProfileNode> nodes = new ArrayList<ObjectProfileNode>();
		pending.push(new Object[] {null, "<root>", object});
		while (!pending.isEmpty()) {
			Object[] next = pending.pop();
			Object o = next[2];
			if (seen.put(o, Boolean.TRUE) != null) {
				continue;
			}
			Class<?> c = o.getClass();
			List<Object[]> reached = new ArrayList<Object[]>();
			long own;
			if (c.isArray()) {
				int length = Array.getLength(o);
				Class<?> component = c.getComponentType();
				own = align(ARRAY_HEADER + (long)length * (component.isPrimitive() ? primitiveSize(component) : REFERENCE));
				if (!component.isPrimitive()) {
					for (int i = 0; i < length; i++) {
						reached.add(new Object[] {"[" + i + "]", Array.get(o, i)});
					}
				}
			}
			else if (o instanceof String) {
				own = align(HEADER + 12) + align(ARRAY_HEADER + ((String)o).length());
			}
			else if (walkFields(o, c, reached)) {
				own = shallowSize(c);
			}
			else {
				// a JDK object that Java 17 keeps closed: its shell, then what it holds
				reached.clear();
				own = align(HEADER + 4L * REFERENCE);
				if (o instanceof Collection) {
					int i = 0;
					for (Object e : (Collection<?>)o) {
						reached.add(new Object[] {"<element " + i++ + ">", e});
					}
					own += (long)((Collection<?>)o).size() * align(HEADER + 3L * REFERENCE);
				}
				else if (o instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>)o).entrySet()) {
						reached.add(new Object[] {"<key>", e.getKey()});
						reached.add(new Object[] {"<value>", e.getValue()});
					}
					own += (long)((Map<?, ?>)o).size() * align(HEADER + 4L * REFERENCE);
				}
			}
			ObjectProfileNode node = new ObjectProfileNode((ObjectProfileNode)next[0], (String)next[1], c, own);
			nodes.add(node);
			for (int i = reached.size() - 1; i >= 0; i--) {
				Object[] r = reached.get(i);
				if (r[1] != null && !(r[1] instanceof Class)) {
					pending.push(new Object[] {node, r[0], r[1]});
				}
			}
		}
		// a node comes after its parent: adding up backwards gives each parent its whole tree
		for (int i = nodes.size() - 1; i > 0; i--) {
			ObjectProfileNode node = nodes.get(i);
			node.parent.size += node.size;
		}
		return nodes.get(0);
	}

	/** Adds the field name and value of each field of o; false when its fields can not be read. */
	private static boolean walkFields(Object o, Class<?> c, List<Object[]> reached) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				try {
					f.setAccessible(true);
					reached.add(new Object[] {f.getName(), f.get(o)});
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
