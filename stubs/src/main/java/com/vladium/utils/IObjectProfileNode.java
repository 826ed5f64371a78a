package com.vladium.utils;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry): a node of the
 * tree that ObjectProfiler.profile returns. Each node is one object of the profiled graph, reached
 * through a field or an array slot of its parent, with the size in bytes of the objects below it.
 */
public interface IObjectProfileNode {

	/** The estimated size in bytes of the object and everything it reaches (and no node above reaches first). */
	public int size();

	/** The tree below this node, one line a node, as the default node printer writes it. */
	public String dump();

	/** Visits this node and, depth first, every node below it that the filter accepts. */
	public void traverse(INodeFilter filter, INodeVisitor visitor);

	/** Decides which nodes a traversal enters: a node it refuses is skipped with all below it. */
	public interface INodeFilter {
		public boolean accept(IObjectProfileNode node);
	}

	/** Is given each node of a traversal. */
	public interface INodeVisitor {
		public void visit(IObjectProfileNode node);
	}
}
