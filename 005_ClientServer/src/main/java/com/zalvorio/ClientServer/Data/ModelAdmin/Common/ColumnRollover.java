/*
 * Describes how one source column's data carries over to a target column, with an action code
 * choosing move, replace, merge or drop. Equality and ordering look only at the source column. Two
 * rollovers with the same source but different targets or actions therefore count as equal and
 * sort together.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ColumnRollover implements Serializable, XMLConvert, Comparable
{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Action codes 0 to 3 are stored as a plain int; setAction and the constructor accept any int
	 * without checking this range.
	 */
	public static final int ACTION_MOVE = 0;
	public static final int ACTION_REPLACE = 1;
	public static final int ACTION_MERGE = 2;
	public static final int ACTION_DROP = 3;
	
	/**
	 * Both columns default to the shared placeholder, so a rollover made with the no-argument
	 * constructor never returns null from its getters.
	 */
	private ClassColumn sourceColumn = ClassColumn.placeHolderClassColumn;
	private ClassColumn targetColumn = ClassColumn.placeHolderClassColumn;
	/**
	 * Defaults to move, matching a rollover whose source and target are the same column.
	 */
	private int action = ACTION_MOVE;

	/**
	 * constructor
	 */
	public ColumnRollover()
	{
		super();
	}

	/**
	 * constructor with parms
	 */
	public ColumnRollover(ClassColumn sourceColumn, ClassColumn targetColumn, int action)
	{
		this.sourceColumn = sourceColumn;
		this.targetColumn = targetColumn;
		this.action = action;
	}

	/**
	 * @return Returns the sourceColumn.
	 */
	public ClassColumn getSourceColumn()
	{
		return sourceColumn;
	}

	/**
	 * @param sourceColumn The sourceColumn to set.
	 */
	public void setSourceColumn(ClassColumn sourceColumn)
	{
		this.sourceColumn = sourceColumn;
	}

	/**
	 * @return Returns the targetColumn.
	 */
	public ClassColumn getTargetColumn()
	{
		return targetColumn;
	}

	/**
	 * @param targetColumn The targetColumn to set.
	 */
	public void setTargetColumn(ClassColumn targetColumn)
	{
		this.targetColumn = targetColumn;
	}

	/**
	 * @return Returns the action.
	 */
	public int getAction()
	{
		return action;
	}

	/**
	 * @param action The action to set.
	 */
	public void setAction(int action)
	{
		this.action = action;
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ColumnRollover))
		{
			return false;
		}
		ColumnRollover in = (ColumnRollover)o;
		// Only the source column is compared: a move from column A and a drop of column A are
		// equal.
		return(getSourceColumn().equals(in.getSourceColumn()));
	}

	public int compareTo(Object o)
	{
		if (!(o instanceof ColumnRollover))
		{
			// A non-ColumnRollover argument sorts after this one.
			return -1;
		}
		ColumnRollover in = (ColumnRollover)o;
		// Sorts by source column alone, so the target and action never affect order.
		return(getSourceColumn().compareTo(in.getSourceColumn()));
	}

}
