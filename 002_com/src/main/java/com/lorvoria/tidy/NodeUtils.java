package com.lorvoria.tidy;

public class NodeUtils {
	
	public static Node getParent(Node node) {
		return node.parent;
	}

	public static String getTagName(Node node) {
		return node.element;
	}
	
	/**
	 * Depth-first search for the first non-implicit node that isReturnable accepts; returns null
	 * if none is found in the subtree.
	 */
	public static Node findFirstRealNode(Node node) {
		if (node.implicit == false && isReturnable(node)) {
			return node;
		}
		// No? So search in the children
		Node contentImplicit = node.content;
		while (contentImplicit != null) {
			Node result = findFirstRealNode(contentImplicit);
			if (result != null) {
				return result;
			}
			contentImplicit = contentImplicit.next;
		}
		return null;
	}
	public static boolean hasNext(Node node) {
		return node.next != null;
	}
	public static Node getFirstChild(Node node) {
		return node.content;
	}
	private static boolean isReturnable(Node node) {
		// A null node or a node of type 0 is never returned.
		if (node == null || node.type == 0) {
			return false;
		}
		if (node.element != null) {
			// A body element is skipped, so the search goes on into its children.
			return !node.element.equals("body"); // we don't want an element at the top level
		}
		return true;
	}

	public static boolean isWhitespace(Node node) {
		
		// Reads the node's text span [start, end); an empty span counts as whitespace and gives
		// true.
		String nodeText = Lexer.getString(node.textarray, node.start,
				node.end - node.start);
		for (int i = 0; i < nodeText.length(); ++i) {
			if (Character.isWhitespace(nodeText.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}
}
