package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassOutlineRanges;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;

import java.util.Vector;

/**
 * Maps numeric field ids from the wired controls to properties of the allocation selected in the
 * allocations table.
 */
public class AllocationWiredDataModel extends AbstractWiredDataModel {
	private ModelAdminDataModel dm;
	private AllocationsTableModel allocationsTableModel;
	private AllocationControlsPanel allocationControlsPanel;

	public AllocationWiredDataModel(ModelAdminDataModel dm, AllocationsTableModel AllocationsTableModel) {
		this.dm = dm;
		this.allocationsTableModel = AllocationsTableModel;
	}

	public void setAllocationControlsPanel(AllocationControlsPanel allocationControlsPanel) {
		this.allocationControlsPanel = allocationControlsPanel;
	}

	/**
	 * Updates the selected allocation with the object received for the given id
	 */
	public void updateObject(int objectId, Object object) {
		// Ignores changes while change registration is off, so filling controls does not mark the
		// allocation dirty.
		if (!isRegisterChange())
			return;
		// allocation may not be selected if tree node selection
		if (allocationsTableModel.getRowObject(allocationsTableModel.getSelectedRow()) == null)
			return;
		Allocation allocation = allocationsTableModel.getAllocation(allocationsTableModel.getSelectedRow());
		if (allocation == null)
			return;

		// Boolean ids read b and string ids read s; a non-Boolean value for ids 203 and 204 sets
		// false.
		double d = 0.0;
		boolean b = false;
		String s = "";
		if (object instanceof Boolean) {
			b = (Boolean) object;
		}
		if (object instanceof String)
			s = object.toString();
		VersionClassYear vcy;
		switch (objectId) {
			case 101: // source version class year
				// Wrong-typed values return before the dirty mark, leaving the allocation
				// unchanged.
				if (!(object instanceof VersionClassYear))
					return;
				vcy = (VersionClassYear) object;
				allocation.setSourceVersionClassYear(vcy);
				// Source and lookup changes resynchronize the controls panel, which must have been
				// set beforehand.
				allocationControlsPanel.synchronize(allocation);
				break;
			case 102: // tree node selection
				if (object instanceof TreeNodeSelection) {
					allocation.setTreeNodeSelection((TreeNodeSelection) object);
				}
				break;

			case 201: // target version class year
				if (!(object instanceof VersionClassYear))
					return;
				vcy = (VersionClassYear) object;
                allocation.setTargetVersionClassYear(vcy);
				break;
			case 202: // lookup version class year
				if (!(object instanceof VersionClassYear))
					return;
				vcy = (VersionClassYear) object;
				allocation.setLookupVersionClassYear(vcy);
				allocationControlsPanel.synchronize(allocation);
				break;
			case 203: // is lookup
				allocation.setIsLookup(b);
				allocationControlsPanel.setComponentStates();
				break;
			case 204: // lookup all columns
				allocation.setLookupAllColumns(b);
				allocationControlsPanel.setComponentStates();
				break;
			case 205: // lookup column
			    // Ids 205, 302 and 600 cast or dereference without a type check, so a value of
			    // another type throws.
			    allocation.setLookupColumn((ClassColumn) object);
			    break;
			case 301: // allocation columns
				if (!(object instanceof Vector))
					return;
				@SuppressWarnings("unchecked")
				Vector<ClassColumn> selections = (Vector<ClassColumn>) object;
				// Replaces the column list in place, keeping the same list object held by the
				// allocation.
				allocation.getAllocationColumns().clear();
				allocation.getAllocationColumns().addAll(selections);
				break;
			case 302: // replace type
				allocation.setReplaceType((Integer) object);
				break;
			case 600: // comment
				allocation.setComment(object.toString().trim());
				break;
		}
		// Any handled or unknown id still marks the allocation dirty.
		allocationsTableModel.setDirty(allocation);
	}

	/**
	 * Returns the object for the id requested
	 */
	public Object getObject(int objectId) {
		// allocation may not be selected if tree node selection
		Allocation allocation = allocationsTableModel.getAllocation(allocationsTableModel.getSelectedRow());
		if (allocation == null)
			return null;

		switch (objectId) {
			case 0: // allocation
				return allocation;
            case 1: // is editable
                if(allocation==null)
                    return new Boolean(false);
                else return new Boolean(dm.isAllocationEditable(allocation));
            case 101: // source version class year
				return allocation.getSourceVersionClassYear();
			case 102: // tree node selection
				return allocation.getTreeNodeSelection();
			case 103: { // class outline ranges
				// get model index
				ClassOutline co = allocation.getSourceVersionClassYear().getClassOutline();
				int index = dm.getAllocationSet().getAllClasses().indexOf(co);
				if (index >= 0)
					co = dm.getAllocationSet().getAllClasses().get(index);
				return new ClassOutlineRanges(co, allocation.getRanges());
			}

			case 201: // target version class year
				return allocation.getTargetVersionClassYear();
			case 202: // lookup version class year
				return allocation.getLookupVersionClassYear();
			case 203: // is lookup
				return allocation.isLookup();
			case 204: // lookup all columns
				return allocation.isLookupAllColumns();
            case 205: // lookup column
                return allocation.getLookupColumn();
            case 206:
                return null;
			case 301: // allocation columns
				return allocation.getAllocationColumns();
			case 302: // replace type
				return allocation.getReplaceType();
			case 600: // comment
				// Comments are returned trimmed, matching how they are stored.
				if (allocation.getComment() == null)
					return null;
				else
					return allocation.getComment().trim();
			default:
				return null;
		}
	}

	/**
	 * Sets the allocation as dirty
	 */
	public void setDirty(Allocation allocation) {
		allocationsTableModel.setDirty(allocation);
	}
}
