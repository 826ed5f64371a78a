package com.vladium.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry): the node that
 * ObjectProfiler builds for each object of a profiled graph.
 */
class ObjectProfileNode implements IObjectProfileNode {

	final ObjectProfileNode parent;
	final String name;
	final Class<?> type;
	final long shallowSize;
	final int depth;
	long size;
	final List<ObjectProfileNode> children = new ArrayList<ObjectProfileNode>();

	ObjectProfileNode(ObjectProfileNode parent, String name, Class<?> type, long shallowSize) {
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.shallowSize = shallowSize;
		this.size = shallowSize;
		this.depth = parent == null ? 0 : parent.depth + 1;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	ObjectProfileNode root() {
		ObjectProfileNode n = this;
		while (n.parent != null) {
			n = n.parent;
		}
		return n;
	}

	public int size() {
		return (int)Math.min(Integer.MAX_VALUE, size);
	}

	public String dump() {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		traverse(null, ObjectProfileVisitors.newDefaultNodePrinter(out, null, null, false));
		out.flush();
		return text.toString();
	}

	public void traverse(INodeFilter filter, INodeVisitor visitor) {
		Deque<ObjectProfileNode> pending = new ArrayDeque<ObjectProfileNode>();
		pending.push(this);
		while (!pending.isEmpty()) {
			ObjectProfileNode node = pending.pop();
			if (filter != null && !filter.accept(node)) {
				continue;
			}
			visitor.visit(node);
			for (int i = node.children.size() - 1; i >= 0; i--) {
				pending.push(node.children.get(i));
			}
		}
	}
}
