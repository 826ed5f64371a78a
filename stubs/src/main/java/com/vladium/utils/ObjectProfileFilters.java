package com.vladium.utils;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry): the filters
 * that a traversal of a profile tree takes.
 */
public class ObjectProfileFilters {

	/** Accepts the nodes whose size is at least the given fraction of the size of their tree's root. */
	public static IObjectProfileNode.INodeFilter newSizeFractionFilter(final double fraction) {
		return new IObjectProfileNode.INodeFilter() {
			public boolean accept(IObjectProfileNode node) {
				return node.size() >= fraction * ((ObjectProfileNode)node).root().size();
			}
		};
	}
}
