package com.zalvorio.ClientServer.Data.ModelAdmin.Common;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Rollover implements Serializable, XMLConvert
{
	private static final long serialVersionUID = 50000L;
	
	private VersionClassYear sourceVcy = new VersionClassYear();
    private VersionClassYear targetVcy = new VersionClassYear();
    private List<ColumnRollover> columnRollovers = new ArrayList<ColumnRollover>();
    /**
     * By default the target data is cleared and all source data is rolled over.
     */
    private boolean clearExistingTargetData = true;
    private boolean rolloverAllSourceData = true;
    private boolean changed = false;

	public Rollover()
	{
		super();
	}

	/**
	 * Starts with a one-to-one move for each column of the given class, mapping every column to
	 * itself.
	 */
	public Rollover(ClassOutline capitalClass)
	{
		super();

	    // The constructor throws if capitalClass is null.
	    for (ClassColumn cc : capitalClass.getClassColumns())
	    {
	        columnRollovers.add(new ColumnRollover(cc, cc, ColumnRollover.ACTION_MOVE));
	    }
	}

	/**
	 * @param sourceColumn
	 * @return the column rollover for the source column, or null if none
	 */
	public ColumnRollover getColumnRollover(ClassColumn sourceColumn)
	{
		// Returns the first match in list order; duplicate source columns after it are never
		// returned.
		for (ColumnRollover cr : columnRollovers)
		{
			if (cr.getSourceColumn().equals(sourceColumn))
			{
				return cr;	
			}
		}
		
		return null;
	}
	
    /**
	 * @return Returns the sourceVcy.
	 */
	public VersionClassYear getSourceVcy()
	{
		return sourceVcy;
	}

	/**
	 * @param sourceVcy The sourceVcy to set.
	 */
	public void setSourceVcy(VersionClassYear sourceVcy)
	{
		this.sourceVcy = sourceVcy;
	}

	/**
	 * @return Returns the targetVcy.
	 */
	public VersionClassYear getTargetVcy()
	{
		return targetVcy;
	}

	/**
	 * @param targetVcy The targetVcy to set.
	 */
	public void setTargetVcy(VersionClassYear targetVcy)
	{
		this.targetVcy = targetVcy;
	}

	/**
	 * @return Returns the columnRollovers.
	 */
	public List<ColumnRollover> getColumnRollovers()
	{
		return columnRollovers;
	}

	/**
	 * @param columnRollovers The columnRollovers to set.
	 */
	public void setColumnRollovers(List<ColumnRollover> columnRollovers)
	{
		// Keeps the caller's list itself rather than a copy.
		this.columnRollovers = columnRollovers;
	}
	
	/**
	 * @return Returns the changed.
	 */
	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * @param changed The changed to set.
	 */
	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public String toXML()
	{
		return "";
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * @return Returns the clearExistingTargetData.
	 */
	public boolean isClearExistingTargetData()
	{
		return clearExistingTargetData;
	}

	/**
	 * @param clearExistingTargetData The clearExistingTargetData to set.
	 */
	public void setClearExistingTargetData(boolean clearExistingTargetData)
	{
		this.clearExistingTargetData = clearExistingTargetData;
	}

	/**
	 * @return Returns the rolloverAllSourceData.
	 */
	public boolean isRolloverAllSourceData()
	{
		return rolloverAllSourceData;
	}

	/**
	 * @param rolloverAllSourceData The rolloverAllSourceData to set.
	 */
	public void setRolloverAllSourceData(boolean rolloverAllSourceData)
	{
		this.rolloverAllSourceData = rolloverAllSourceData;
	}
	
	/**
	 * Always returns null here, so callers must handle a null result.
	 */
	public List<? extends ElementItem> getLimitedElementItems()
	{
		return null;
	}
	

}
