/*
 * Reads fields of org.w3c.tidy nodes by reflection to walk their tree through parent, content and
 * next links. findFirstRealNode searches depth-first for the first non-implicit node with a
 * nonzero type that is not body, and isWhitespace decodes a node's text bytes.
 */
package com.lorvoria.tidy;

import java.lang.reflect.Field;

import org.w3c.tidy.Node;

public class NodeUtils {
	
	public static Node getParent(Node node) {
		return (Node) read(node, "parent");
	}

	public static String getTagName(Node node) {
		return (String) read(node, "element");
	}
	
	public static Node findFirstRealNode(Node node) {
		// If the node is implicit or fails isReturnable, its children are searched instead, so an
		// implicit body's content can still be found.
		if (!((Boolean) read(node, "implicit")).booleanValue() && isReturnable(node)) {
			return node;
		}
		// No? So search in the children
		Node contentImplicit = getFirstChild(node);
		while (contentImplicit != null) {
			Node result = findFirstRealNode(contentImplicit);
			if (result != null) {
				return result;
			}
			// Siblings are tried in order, so the first match in document order wins; null means
			// no descendant qualifies.
			contentImplicit = (Node) read(contentImplicit, "next");
		}
		return null;
	}
	public static boolean hasNext(Node node) {
		return read(node, "next") != null;
	}
	public static Node getFirstChild(Node node) {
		return (Node) read(node, "content");
	}
	private static boolean isReturnable(Node node) {
		// A type of zero is never returned, and a body element is passed over so the search goes
		// into its children.
		if (node == null || ((Short) read(node, "type")).shortValue() == 0) {
			return false;
		}
		if (getTagName(node) != null) {
			return !getTagName(node).equals("body"); // we don't want an element at the top level
		}
		return true;
	}

	public static boolean isWhitespace(Node node) {
		
		int start = ((Integer) read(node, "start")).intValue();
		// The length is end minus start, so start equal to end gives an empty string, which counts
		// as whitespace.
		String nodeText = Lexer.getString((byte[]) read(node, "textarray"), start,
				((Integer) read(node, "end")).intValue() - start);
		for (int i = 0; i < nodeText.length(); ++i) {
			if (Character.isWhitespace(nodeText.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads a field of a jtidy object (org.w3c.tidy), which keeps its fields to its own package.
	 */
	static Object read(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static void write(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class type, String name) {
		// Walks up the superclasses so an inherited field is found; throws
		// IllegalArgumentException when no class in the chain declares it.
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(type.getName() + " has no field " + name);
	}
}
