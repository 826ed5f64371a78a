/*
 * Holds one allocation definition: a source version, class and year, a tree node selection,
 * element ranges, a target, an optional lookup, the allocation lines and columns, and a replace
 * mode. It also carries edit, lock and execution flags and per-role and per-user security.
 * allocate runs every line over the source keys and merges their output so each cell key appears
 * once, with the amounts of matching cells added together. clone makes an independent copy under a
 * new id and sequence number. securityAccess has no default, so it must be set before isViewable,
 * isExecutable or clone is called.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.Locking.StandardLockable;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Interfaces.OpsProcess;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class Allocation extends StandardLockable implements Serializable,XMLConvert,Comparable,Secureable,Monitorable,
	OpsProcess, Cloneable, NavigatorObject
{
	private static final long serialVersionUID = 50000L;
	
	/**
	 * Context indexes passed to ObjectSecurity.getContextSecLevel; isViewable reads the definition
	 * context and isExecutable reads the execute context.
	 */
	public static final int SECURITY_CONTEXT_CREATE = 0;
	public static final int SECURITY_CONTEXT_DEFINITION = 1;
	public static final int SECURITY_CONTEXT_EXECUTE = 2;
	
	private String allocationId;
	
	/**
	 * Primary sort key in compareTo; ties fall back to the id.
	 */
	private int allocationSeqNo = 0;
	
	private String comment = "";
	
	private int folderId = 0;
	
	private User whoLastUpdated = new User();
	private Date whenLastUpdated = new Date();

	private User whoLastExecuted = new User();
	/**
	 * Unlike whenLastUpdated, this starts null and stays null until setWhenLastExecuted is called.
	 */
	private Date whenLastExecuted;
	
	private VersionClassYear sourceVersionClassYear = new VersionClassYear();
	private TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
	
	private List<ClassElementRange> ranges = new ArrayList<ClassElementRange>();
	
	private VersionClassYear targetVersionClassYear = new VersionClassYear();
	
	private boolean isLookup = false;
	
	private VersionClassYear lookupVersionClassYear = new VersionClassYear();
	private boolean lookupAllColumns = false;
	/**
	 * Default built from an empty-named outline, so getLookupColumn returns an object rather than
	 * null before a column is chosen.
	 */
	private ClassColumn lookupColumn = new ClassColumn(new ClassOutline(""),"",0);
	
	private List<AllocationLine> allocationLines = new ArrayList<AllocationLine>();
	
	private List<ClassColumn> allocationColumns = new ArrayList<ClassColumn>();
	
	/**
	 * Allowed values for replaceType, which starts as REPLACE.
	 */
	public static final int REPLACE = 0;
	public static final int REPLACE_KEY = 1;
	public static final int ADD = 2;
	
	private int replaceType = REPLACE;
	
	private boolean retainLock = false;
	
	private boolean changed = false;
	
	/**
	 * Set together with changed by clone, since the copy gets a new sequence number.
	 */
	private boolean seqNoChanged = false;
	
	private boolean criticalDependencies = false;
	
	private boolean executing = false;
	
	private boolean cancelRequested = false;
	
	/**
	 * Created lazily by getProcessRecord; clone clears it so the copy builds its own record.
	 */
	private ProcessRecord processRecord;
	
	private boolean attached = false;
	
	private Vector<Dependency> dependencies = new Vector<Dependency>();
	
	private ObjectSecurity securityAccess;
	private Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>();
	private Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>();
	
	public Allocation(String allocationId)
	{
		setAllocationId(allocationId);
	}
	
	/**
	 * Starts from the shallow field copy made by super.clone, then gives the copy its own id,
	 * sequence number and update stamp and marks it changed. Every mutable container is replaced,
	 * because a shallow copy would share the original's lists and adding to them would alter the
	 * original. lookupColumn and the plain flags such as executing and attached keep the values
	 * copied from the original.
	 */
	public Allocation clone(String id, int seqNo, User user) throws CloneNotSupportedException
	{
		Allocation allocation = (Allocation)super.clone();
		
		allocation.setAllocationId(id);
		allocation.setAllocationSeqNo(seqNo);
		allocation.setChanged(true);
		allocation.setSeqNoChanged(true);
		allocation.setProcessRecord(null);
		allocation.setWhoLastUpdated(user);
		allocation.setWhenLastUpdated(new Date());

		allocation.setSourceVersionClassYear(getSourceVersionClassYear().clone());
		allocation.setTreeNodeSelection(getTreeNodeSelection().clone());
		// A fresh list is required here; reusing the shallow-copied reference would add the cloned
		// ranges to the original's list too.
		allocation.setRanges(new ArrayList<ClassElementRange>());
		for(ClassElementRange range:getRanges())
			allocation.getRanges().add(range.clone());
		
		allocation.setTargetVersionClassYear(getTargetVersionClassYear().clone());
		allocation.setLookupVersionClassYear(getLookupVersionClassYear().clone());
		
		allocation.setAllocationLines(new ArrayList<AllocationLine>());
		// Each line is cloned with the new allocation as its owner, so copied lines point at the
		// copy and not the original.
		for(AllocationLine line:getAllocationLines())
			allocation.getAllocationLines().add(line.clone(allocation));
		
		allocation.setAllocationColumns(new ArrayList<ClassColumn>());
		// Only the list is new; the ClassColumn elements themselves are shared with the original,
		// as are the Dependency elements below.
		for(ClassColumn cc:getAllocationColumns())
			allocation.getAllocationColumns().add(cc);
		
		allocation.setDependencies(new Vector<Dependency>());
		for(Dependency dp:getDependencies())
			allocation.getDependencies().add(dp);
		
		// Fails if securityAccess was never set; the security entries are re-cloned against the
		// new owner like the lines.
		allocation.setSecurityAccess(getSecurityAccess().clone(allocation));
		
		allocation.setUserSecurity(new Vector<ObjectSecurity>());
		for(ObjectSecurity os:getUserSecurity())
			allocation.getUserSecurity().add(os.clone(allocation));
		
		allocation.setRoleSecurity(new Vector<ObjectSecurity>());
		for(ObjectSecurity os:getRoleSecurity())
			allocation.getRoleSecurity().add(os.clone(allocation));

		return allocation;
	}
	
	/**
	 * Orders by sequence number, then by id ignoring case. For example, seqNo 3 against 5 gives
	 * -2; with equal seqNo, "alpha" against "Beta" gives a negative value. Any non-Allocation
	 * argument sorts after, returning -1.
	 */
	public int compareTo(Object o)
	{
		if(!(o instanceof Allocation))
			return -1;
		Allocation in = (Allocation)o;
	
		int ret = getAllocationSeqNo() - in.getAllocationSeqNo();
		return ret != 0?ret:getAllocationId().compareToIgnoreCase(in.getAllocationId());
	}
	
	/**
	 * Looks only at the id, ignoring case, so two allocations with the same id but different
	 * sequence numbers are equal even though compareTo does not return 0 for them.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof Allocation))
			return false;
		return getAllocationId().equalsIgnoreCase(((Allocation)o).getAllocationId());
	}
		
	public String getObjectType()
	{
		return "Allocation";
	}
	
	public String getObjectItem()
	{
		return "";
	}
	
	public String getObjectId()
	{
		return getAllocationId();
	}
	
	public String getObjectContext()
	{
		return "";
	}
	
	public void stripDataNotNeededForLock()
	{};
	
	public Vector<ObjectSecurity> getUserSecurity()
	{
		return userSecurity;
	}
	
	public Vector<ObjectSecurity> getRoleSecurity()
	{
		return roleSecurity;
	}
	
	/**
	 * Builds the record on first use with this allocation as its monitored object; later calls
	 * return the same instance until setProcessRecord replaces it.
	 */
	public ProcessRecord getProcessRecord()
	{
		if(processRecord == null)
			processRecord = new ProcessRecord(0,null,(Monitorable)this);
		return processRecord;
	}
	
	public void setProcessRecord(ProcessRecord processRecord)
	{
		this.processRecord = processRecord;
	}
	
	public void setObjectId(String id)
	{
		setAllocationId(id);
	}
	
	public void setUserSecurity(Vector<ObjectSecurity> us)
	{
		userSecurity = us;
	}
	
	public void setRoleSecurity(Vector<ObjectSecurity> rs)
	{
		roleSecurity = rs;
	}
	
	public String toXML()
	{
		return "";
	}
	
	public boolean fromXML(String xml)
	{
		return false;
	}
	
	public String getAllocationId()
	{
		return allocationId;
	}
	
	public void setAllocationId(String allocationId)
	{
		this.allocationId = allocationId;
	}
	
	
	public String getComment()
	{
		return comment;
	}
	
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public User getWhoLastUpdated()
	{
		return whoLastUpdated;
	}
	
	public void setWhoLastUpdated(User whoLastUpdated)
	{
		this.whoLastUpdated = whoLastUpdated;
	}
	
	public Date getWhenLastUpdated()
	{
		return whenLastUpdated;
	}
	
	public void setWhenLastUpdated(Date whenLastUpdated)
	{
		this.whenLastUpdated = whenLastUpdated;
	}
	
	public User getWhoLastExecuted()
	{
		return whoLastExecuted;
	}
	
	public void setWhoLastExecuted(User whoLastExecuted)
	{
		this.whoLastExecuted = whoLastExecuted;
	}
	
	public Date getWhenLastExecuted()
	{
		return whenLastExecuted;
	}
	
	public void setWhenLastExecuted(Date whenLastExecuted)
	{
		this.whenLastExecuted = whenLastExecuted;
	}
	
	public boolean isRetainLock()
	{
		return retainLock;
	}
	
	public void setRetainLock(boolean retainLock)
	{
		this.retainLock = retainLock;
	}
	
	public boolean isChanged()
	{
		return changed;
	}
	
	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}
	
	public boolean isCriticalDependencies()
	{
		return criticalDependencies;
	}
	
	public void setCriticalDependencies(boolean criticalDependencies)
	{
		this.criticalDependencies = criticalDependencies;
	}
	
	public boolean isExecuting()
	{
		return executing;
	}
	
	public void setExecuting(boolean executing)
	{
		this.executing = executing;
	}
	
	public boolean isCancelRequested()
	{
		return cancelRequested;
	}
	
	public void setCancelRequested(boolean cancelRequested)
	{
		this.cancelRequested = cancelRequested;
	}
	
	public Vector<Dependency> getDependencies()
	{
		return dependencies;
	}
	
	public void setDependencies(Vector<Dependency> dependencies)
	{
		this.dependencies = dependencies;
	}
	
	public ObjectSecurity getSecurityAccess()
	{
		return securityAccess;
	}
	
	public void setSecurityAccess(ObjectSecurity securityAccess)
	{
		this.securityAccess = securityAccess;
	}
	
	/**
	 * Viewable when the definition-context level is at least 2; executable below needs an
	 * execute-context level of at least 6. A user at level 4 in both contexts can view but not
	 * execute.
	 */
	public boolean isViewable()
	{
		if(getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_DEFINITION) >= 2)
			return true;
		return false;
	}
	
	public boolean isExecutable()
	{
		if(getSecurityAccess().getContextSecLevel(SECURITY_CONTEXT_EXECUTE) >= 6)
			return true;
		return false;
	}
	
	public boolean isUpdateData()
	{
		return true;
	}
	
	/**
	 * The monitored version, class and year is the target, not the source.
	 */
	public VersionClassYear getVersionClassYear()
	{
		return getTargetVersionClassYear();
	}
	
	public VersionClassYear getSourceVersionClassYear()
	{
		return sourceVersionClassYear;
	}
	
	public void setSourceVersionClassYear(VersionClassYear sourceVersionClassYear)
	{
		this.sourceVersionClassYear = sourceVersionClassYear;
	}
	
	public VersionClassYear getTargetVersionClassYear()
	{
		return targetVersionClassYear;
	}
	
	public void setTargetVersionClassYear(VersionClassYear targetVersionClassYear)
	{
		this.targetVersionClassYear = targetVersionClassYear;
	}
	
	public TreeNodeSelection getTreeNodeSelection()
	{
		return treeNodeSelection;
	}
	
	public void setTreeNodeSelection(TreeNodeSelection treeNodeSelection)
	{
		this.treeNodeSelection = treeNodeSelection;
	}
	
	public List<ClassElementRange> getRanges()
	{
		return ranges;
	}
	
	/**
	 * Keeps only ranges that actually limit the selection. Ranges flagged as all, or with a blank
	 * from or to after trimming, are dropped. For example, from "100" and to " " is skipped, while
	 * from "100" and to "199" is kept. The result is a new list, so changes to it do not touch
	 * ranges.
	 */
	public List<ClassElementRange> getLimitRanges()
	{
		List<ClassElementRange> validRanges = new ArrayList<ClassElementRange>();
		for(ClassElementRange range:getRanges())
		{
			if(range.isAll() ||
					range.getRange().getFromRange().trim().length() == 0 ||
					range.getRange().getToRange().trim().length() == 0)
				continue;
			validRanges.add(range);
		}
		return validRanges;
	}
	
	public void setRanges(List<ClassElementRange> ranges)
	{
		this.ranges = ranges;
	}
	
	public String toString()
	{
		return getAllocationId();
	}
	
	public boolean isLookupAllColumns()
	{
		return lookupAllColumns;
	}
	
	public void setLookupAllColumns(boolean lookupAllColumns)
	{
		this.lookupAllColumns = lookupAllColumns;
	}
	
	public int getAllocationSeqNo()
	{
		return allocationSeqNo;
	}
	
	public void setAllocationSeqNo(int allocationSeqNo)
	{
		this.allocationSeqNo = allocationSeqNo;
	}
	
	public boolean isLookup()
	{
		return isLookup;
	}
	
	public void setIsLookup(boolean isLookup)
	{
		this.isLookup = isLookup;
	}
	
	public VersionClassYear getLookupVersionClassYear()
	{
		return lookupVersionClassYear;
	}
	
	public void setLookupVersionClassYear(VersionClassYear lookupVersionClassYear)
	{
		this.lookupVersionClassYear = lookupVersionClassYear;
	}
	
	public int getReplaceType()
	{
		return replaceType;
	}
	
	public void setReplaceType(int replaceType)
	{
		this.replaceType = replaceType;
	}
	
	public List<ClassColumn> getAllocationColumns()
	{
		return allocationColumns;
	}
	
	public List<AllocationLine> getAllocationLines()
	{
		return allocationLines;
	}
	
	public ClassColumn getLookupColumn()
	{
		return lookupColumn;
	}
	
	public void setLookupColumn(ClassColumn lookupColumn)
	{
		this.lookupColumn = lookupColumn;
	}
	
	public boolean isSeqNoChanged()
	{
		return seqNoChanged;
	}
	
	public void setSeqNoChanged(boolean seqNoChanged)
	{
		this.seqNoChanged = seqNoChanged;
	}
	
	/**
	 * Collects each line's lookup match item in line order, skipping items whose element id is
	 * blank after trimming; it expects every line to return a non-null item.
	 */
	public List<ElementItem> getLookupItems()
	{
		List<ElementItem> items = new ArrayList<ElementItem>();
		for(AllocationLine line:getAllocationLines())
		{
			ElementItem item = line.getLookupMatchItem();
			if(item.getElementItem().trim().length() == 0)
				continue;
			items.add(item);
		}
		return items;
	}
	
	/**
	 * Each line turns the source keys into output keys, with the same pool and rate tables passed
	 * to every line. Keys are then merged through a TreeMapSet. The first occurrence of a key is
	 * kept, and cells from later duplicates are folded into it. With no lines, the result is an
	 * empty list.
	 */
	public List<CellKey> allocate(List<CellKey> sourceKeys, ClassOutline classOutline,
		VersionClassYear targetVCY,TreeMap<Integer,Double> pool,TreeMap<Integer,RateTable> rateTables)
	{
		List<CellKey> outputKeys = new ArrayList<CellKey>();
		
		for(AllocationLine line:getAllocationLines())
			outputKeys.addAll(line.createAllocationKeys(sourceKeys,classOutline,targetVCY,pool,rateTables));
		
		// Merge keys produced by several lines, summing the amounts of matching cells
		TreeMapSet<CellKey> uniqueKeys = new TreeMapSet<CellKey>();
		
		for(CellKey outputKey:outputKeys)
		{
			if(!uniqueKeys.contains(outputKey))
				uniqueKeys.add(outputKey);
			else
			{			
				// The kept key is modified in place. For example, if line A yields key K with a
				// cell of 100 and line B yields K with the same cell at 50, the single K returned
				// holds 150.
				CellKey prevKey = uniqueKeys.get(outputKey);
			
				for(Cell outputCell:outputKey.getCellItemBalance().getCells())
				{
					Cell prevCell = prevKey.getCellItemBalance().getCell(outputCell);
					// A cell present only in the later duplicate is attached to the kept key
					// instead of being summed.
					if(prevCell == null)
						prevKey.getCellItemBalance().addCell(outputCell);
					else
						prevCell.setAmount(prevCell.getAmount()+outputCell.getAmount());
				}
			}
		}
		// Copies the merged values into a new list, so callers can change the result without
		// affecting uniqueKeys.
		return new ArrayList<CellKey>(uniqueKeys.values());
	}
	
	public void setAllocationLines(List<AllocationLine> allocationLines)
	{
		this.allocationLines = allocationLines;
	}
	
	public void setAllocationColumns(List<ClassColumn> allocationColumns)
	{
		this.allocationColumns = allocationColumns;
	}
	
	/**
	 * Parent folder id and folderId are the same field; both setters write it.
	 */
	public int getParentFolderId()
	{
		return folderId;
	}
	
	public void setParentFolderId(int folderId)
	{
		setFolderId(folderId);
	}
	
	public boolean edit()
	{
		return edit(new StringBuffer());
	}
	
	/**
	 * Valid only when the trimmed id is 1 to 80 characters long. An id of "   " trims to length 0
	 * and fails, with the reason appended to message. The no-argument edit discards the message. A
	 * null id throws instead of failing.
	 */
	public boolean edit(StringBuffer message)
	{
		if(getAllocationId().trim().length() == 0 || getAllocationId().trim().length() > 80)
		{
			message.append("Object Id is incorrect length");
			return false;
		}
		
		
		return true;
	}
	
	@Override
	public boolean isAttached()
	{
		return attached;
	}
	
	@Override
	public void setAttached(boolean attached)
	{
		this.attached = attached;
	}

	public int getFolderId()
	{
		return folderId;
	}

	public void setFolderId(int folderId)
	{
		this.folderId = folderId;
	}
}
