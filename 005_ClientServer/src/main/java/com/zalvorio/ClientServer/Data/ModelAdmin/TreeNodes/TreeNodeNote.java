/*
 * Attaches a note to a TreeNode on top of the version-and-year note of its superclass. Cloning,
 * equality and ordering each handle the tree node first and then defer to the superclass.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

public class TreeNodeNote extends VersionYearNote {

	private static final long serialVersionUID = 50000L;

	private TreeNode treeNode;

	public TreeNodeNote(TreeNode treeNode, Version version, Year year,
			String note) {
		super(version, year, note);
		this.treeNode = treeNode;
	}

	public TreeNodeNote clone() {
		// Shares the tree node, version and year and copies only the note text.
		return new TreeNodeNote(treeNode, this.getVersion(), this.getYear(),
new String(this.getNote()));
	}

	public TreeNodeNote cloneStripped() {
		// Uses stripped copies of the tree node and version but keeps the same year.
		return new TreeNodeNote(treeNode.cloneStripped(), this.getVersion()
				.cloneStripped(), this.getYear(), new String(this.getNote()));
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public boolean equals(Object o) {
		if (!(o instanceof TreeNodeNote))
			return false;

		TreeNodeNote in = (TreeNodeNote) o;

		if (!this.getTreeNode().equals(in.getTreeNode())) {
			return false;
		}

		return super.equals(o);
	}

	public int compareTo(Object o) {
		if (!(o instanceof TreeNodeNote))
			return -1;

		TreeNodeNote in = (TreeNodeNote) o;

		// Notes sort by tree node first; only ties fall through to the superclass order.
		int c = this.getTreeNode().compareTo(in.getTreeNode());

		if (c != 0)
			return c;

		return super.compareTo(o);
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

}
