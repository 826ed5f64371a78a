/*
 * Pairs a tree with a related flag for one checkbox row; ordering and equality follow only the
 * wrapped tree, so indexOf finds a row by its tree whatever the flag says.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class TreeRelationship implements Comparable
{
	private Tree tree;
	private boolean related = false;
	
	public TreeRelationship( Tree tree )
	{
		this.tree = tree;
	}
	
	public int compareTo( Object o )
	{
		// Anything other than a TreeRelationship compares as equal.
		if( o instanceof TreeRelationship )
			return getTree().compareTo( ((TreeRelationship)o).getTree() );
		else
			return 0;
	}

	public boolean equals( Object o )
	{
		if( o instanceof TreeRelationship )
			return getTree().equals( ((TreeRelationship)o).getTree() );
		else
			return false;
	}
	
	public Tree getTree()
	{
		return tree;
	}

	public boolean isRelated()
	{
		return related;
	}

	public void setRelated( boolean related )
	{
		this.related = related;
	}
}
