/*
 * Links wired UI components to the calculation selected in the calculations table through numeric
 * object ids. getObject reads fields of that calculation or of the current calculation line, and
 * updateObject writes them back, but only while change registration is on, then marks the
 * calculation dirty. A change to the source version/class/year runs synchronize, which moves
 * source and target to versions, classes and years present in the calculation set, refreshes the
 * target panel and the lines table, and rebuilds dependencies; a target change only rebuilds
 * dependencies. The calculation line and the controls panel are set from outside and must be
 * present before the ids and methods that use them are called.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProviderManager;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassOutlineRanges;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.util.Vector;

public class CalculationWiredDataModel extends AbstractWiredDataModel {
	
	private ModelAdminDataModel dm;
	private CalculationsTableModel calculationsTableModel;
	private CalculationControlsPanel calculationControlsPanel;
	private CalculationLine calculationLine;
	private ElementItemListProviderManager listProviderManager;
	
	public CalculationWiredDataModel(ModelAdminDataModel dm,
			CalculationsTableModel calculationsTableModel) {
		super();
		this.dm = dm;
		this.calculationsTableModel = calculationsTableModel;
		listProviderManager = new ElementItemListProviderManager(
				dm.getApplication(),
				dm);
	}
	
	public CalculationLine getCalculationLine() {
		return calculationLine;
	}
	
	public void setCalculationLine(CalculationLine calculationLine) {
		this.calculationLine = calculationLine; 
	}
	
	public void setCalculationControlsPanel(CalculationControlsPanel calculationControlsPanel) {
		this.calculationControlsPanel = calculationControlsPanel;
	}
	
	public ElementItemListProviderManager getListProviderManager() {
		return listProviderManager;
	}

	public void updateObject(int objectId, Object object) {
		
		if (!isRegisterChange()) return;

		// Nothing is written when the selected row has no row object, e.g. when no calculation is
		// selected.
		if (calculationsTableModel.getRowObject(calculationsTableModel.
				getSelectedRow()) == null) return;
		Calculation calculation = calculationsTableModel.getCalculation(
				calculationsTableModel.getSelectedRow());
		if (calculation == null) return;

		VersionClassYear vcy;
		
		// A value of the wrong type returns before setDirty, so the calculation is not marked
		// dirty; an unknown id falls through and still marks it dirty.
		switch (objectId) {
			case 101: { // source version/class/year
				if (!(object instanceof VersionClassYear)) return;
				vcy = (VersionClassYear)object;
				calculation.setSourceVersionClassYear(vcy);
				synchronize(calculation);
				break;
			}
			case 102: { // target version/class/year
				if (!(object instanceof VersionClassYear)) return;
				calculation.setTargetVersionClassYear((VersionClassYear)object);
				synchronizeDependencies(calculation);
				break;
			}	
			case 103: { // replace option
				if (!(object instanceof Integer)) return;
				calculation.setReplaceOption((Integer)object);
				break;
			}	
			case 104: { // formula
				if (!(object instanceof String)) return;
				calculation.setFormula(object.toString().trim());
				break;
			}	
			case 301 : { // calculation line element tree
				if (calculationLine == null) return;
				if (!(object instanceof TreeNodeSelection)) return;
				calculationLine.setTreeNodeSelection((TreeNodeSelection)object);
				break;
			}	
			case 600: { // comment
				// The comment case has no type check and stores the trimmed toString of whatever
				// object is passed.
				calculation.setComment(object.toString().trim());	
				break;
			}
			
		}
		
		calculationsTableModel.setDirty(calculation);
	}

	public Object getObject(int objectId) {

		Calculation calculation = calculationsTableModel.getCalculation(
				calculationsTableModel.getSelectedRow());
		if (calculation == null) return null;
		
		switch (objectId) {
			case 0 : { // selected object
				return calculation;
			}
			case 1 : { // editable flag
				if (calculation == null) return Boolean.FALSE;
				return dm.isCalculationEditable(calculation) ? Boolean.TRUE : Boolean.FALSE;
			}
			case 101 : {
				return calculation.getSourceVersionClassYear();
			}
			case 102 : {
				return calculation.getTargetVersionClassYear();
			}	
			case 103: {
				return calculation.getReplaceOption();
			}
			case 104: {
				return calculation.getFormula();
			}
			case 301 : {
				if (calculationLine == null) return null;
				return calculationLine.getTreeNodeSelection();
			}
			case 302 : { // calculation line ranges
				if (calculationLine == null) return null;
				// The line's class is swapped for the calculation set's instance that equals it,
				// when there is one, so the ranges are built from the set's class; otherwise the
				// line's own outline is used.
				ClassOutline co = calculationLine.getVersionClassYear().getClassOutline();
				int index = dm.getCalculationSet().getAllClasses().indexOf(co);
				if (index >= 0) co = dm.getCalculationSet().getAllClasses().get(index);
				return new ClassOutlineRanges(co, calculationLine.getRanges());
			}
			case 600: {
				if (calculation.getComment() == null) return null;
				return calculation.getComment().trim();	
			}
		}
		return null;
	}
	
	public void setDirty(Calculation calculation) {
		calculationsTableModel.setDirty(calculation);
	}
	
	public void synchronize(Calculation calculation) {
		if (calculation == null) return;
		VersionClassYear source = calculation.getSourceVersionClassYear();
		if (source == null) return;
		Version sourceVersion = source.getVersion();
		// indexOf matches by equals; when found, the set's instance is used, so the class
		// relationships checked next come from it.
		int index = dm.getCalculationSet().getAllVersions().indexOf(sourceVersion);
		if (index >= 0) sourceVersion = dm.getCalculationSet().getAllVersions().get(index);

		// If the source class isn't related to the source version, the first related class is
		// used, or a new empty ClassOutline if the version has none.
		if (!sourceVersion.getClassRelationships().contains(
				source.getClassOutline())) {
			if (sourceVersion.getClassRelationships().size() > 0) {
				source.setClassOutline(sourceVersion.getClassRelationships().get(0));
			} else {
				source.setClassOutline(new ClassOutline(""));
			}
		}
		// A year missing from the set is replaced by Year.getCurrentYear over the set's years, or
		// by a "<-->" Year when the set has no years.
		if (!dm.getCalculationSet().getAllYears().contains(
				source.getYear())) {
			if (dm.getCalculationSet().getAllYears().size() > 0) {
				source.setYear(Year.getCurrentYear(dm.getCalculationSet().getAllYears()));
			} else {
				source.setYear(new Year("<-->"));
			}
		}

		ClassOutline sourceClass = source.getClassOutline();
		index = dm.getCalculationSet().getAllClasses().indexOf(sourceClass);
		if (index >= 0) sourceClass = dm.getCalculationSet().getAllClasses().get(index);
		Vector<Version> cversions = sourceClass.getVersionRelationships();
		
		VersionClassYear target = calculation.getTargetVersionClassYear();
		if (target == null) return;
		// The target always takes the source class. It keeps its version only if that class
		// relates to it, otherwise it copies the source version, and it keeps its year only if the
		// set contains it. For example, source V1/C1/Y1 and target V9/C5/Y2, with C1 related only
		// to V1 and Y2 in the set, gives a target of V1/C1/Y2.
		target.setClassOutline(source.getClassOutline());
		if (!cversions.contains(target.getVersion())) {
			target.setVersion(source.getVersion());
		}
		if (!dm.getCalculationSet().getAllYears().contains(target.getYear())) {
			target.setYear(source.getYear());
		}	
		
		// Needs setCalculationControlsPanel to have been called, since it is reached whenever the
		// calculation has a target.
		calculationControlsPanel.getTargetVcyPanel().updateComponentFromModel();
		
		calculationControlsPanel.getCalculationLinesPanel().getTableModel().
			setCalculation(calculation);
		
		synchronizeDependencies(calculation);
	}
	
	public void synchronize(CalculationLine calculationLine) {
		if (calculationLine == null ||
			calculationLine.getCalculation() == null) return;
		VersionClassYear vcy = calculationLine.getVersionClassYear();
		if (vcy == null) return;
		
		ClassOutline co = vcy.getClassOutline();
	
		int index = dm.getCalculationSet().getAllClasses().indexOf(co);
		if (index >= 0) co = dm.getCalculationSet().getAllClasses().get(index);
		
		// A line's version must be one its class relates to; otherwise the first related version
		// is used, or a new empty Version.
		if (!co.getVersionRelationships().contains(vcy.getVersion())) {
			if (co.getVersionRelationships().size() > 0) {
				vcy.setVersion(co.getVersionRelationships().get(0));
			} else {
				vcy.setVersion(new Version(""));
			}
		}
		
		synchronizeDependencies(calculationLine.getCalculation());
	}
	
	public void synchronizeDependencies(Calculation calculation) {
		
		// These are always the dependencies for a Calculation.
		
		Dependency.removeByObjectType("Version", 
				calculation.getDependencies());
		// Version and Class dependencies are cleared first, so each call rebuilds them from
		// scratch and entries from earlier selections don't linger.
		Dependency.removeByObjectType("Class", 
				calculation.getDependencies());
		
		// The source adds its version and class without a contains check, because both types were
		// just cleared; blank ids add nothing.
		VersionClassYear vcy = calculation.getSourceVersionClassYear();
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			calculation.getDependencies().add(
					new Dependency(0, "Version", 
							vcy.getVersion().getVersionId(), false));
		}
		if (vcy.getClassOutline().getClassId().trim().length() > 0) {
			calculation.getDependencies().add(
					new Dependency(0, "Class", 
							vcy.getClassOutline().getClassId(), false));
		}
		
		// The target adds only its version. Lines add their version and class, each de-duplicated
		// by equals; for example, source V1/C1, target V2 and a line with V1/C2 give Version V1,
		// Class C1, Version V2, Class C2.
		vcy = calculation.getTargetVersionClassYear();
		if (vcy.getVersion().getVersionId().trim().length() > 0) {
			Dependency dep = new Dependency(0, "Version", 
					vcy.getVersion().getVersionId(), false);
			if (!calculation.getDependencies().contains(dep)) {
				calculation.getDependencies().add(dep);
			}
		}		
		
		for (CalculationLine line : calculation.getCalculationLines()) {
			vcy = line.getVersionClassYear();
			if (vcy.getVersion().getVersionId().trim().length() > 0) {
				Dependency dep = new Dependency(0, "Version", 
						vcy.getVersion().getVersionId(), false);
				if (!calculation.getDependencies().contains(dep)) {
					calculation.getDependencies().add(dep);
				}
			}
			if (vcy.getClassOutline().getClassId().trim().length() > 0) {
				Dependency dep = new Dependency(0, "Class", 
						vcy.getClassOutline().getClassId(), false);
				if (!calculation.getDependencies().contains(dep)) {
					calculation.getDependencies().add(dep);
				}
			}
		}
		
		
	}
	
}
