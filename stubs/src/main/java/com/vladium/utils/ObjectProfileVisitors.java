package com.vladium.utils;

import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * Stand-in for the com.vladium.utils object profiler (not served by any registry): the visitors
 * that a traversal of a profile tree takes.
 */
public class ObjectProfileVisitors {

	/**
	 * Prints each node on a line of its own, indented by its depth: its size, its share of the root's
	 * size, the field or slot it was reached through and its class.
	 * @param indent what each level of depth indents by; null for two blanks
	 * @param format the format of the share; null for one decimal place
	 * @param shortClassNames class names without their package
	 */
	public static IObjectProfileNode.INodeVisitor newDefaultNodePrinter(final PrintWriter out, String indent,
			DecimalFormat format, final boolean shortClassNames) {
		final String step = indent == null ? "  " : indent;
		final DecimalFormat percent = format == null ? new DecimalFormat("0.0") : format;
		return new IObjectProfileNode.INodeVisitor() {
			public void visit(IObjectProfileNode node) {
				ObjectProfileNode n = (ObjectProfileNode)node;
				StringBuilder line = new StringBuilder();
				for (int i = 0; i < n.depth; i++) {
					line.append(step);
				}
				long rootSize = n.root().size;
				line.append(n.size).append(" (").append(percent.format(rootSize == 0 ? 100.0 : 100.0 * n.size / rootSize))
						.append("%) ").append(n.name).append(" : ");
				String type = n.type.getTypeName();
				if (shortClassNames) {
					type = type.substring(type.lastIndexOf('.') + 1);
				}
				line.append(type);
				if (n.shallowSize != n.size) {
					line.append(" [own ").append(n.shallowSize).append("]");
				}
				out.println(line);
				out.flush();
			}
		};
	}
}
