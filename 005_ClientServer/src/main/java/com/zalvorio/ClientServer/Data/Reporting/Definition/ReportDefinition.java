/*
 * Holds one report's layout and settings and derives from them what building or running the report
 * needs. The parts are a control, a page, a distribution, and ordered lists of columns, levels,
 * cells and charts. Each part is created on demand by its getter, so callers never see it as null.
 * initialize resets the columns and then calls syncModel, which points the page selection back at
 * the key elements of the driver class outline. The query methods scan columns, levels, pivot
 * rows, cells and, when the control's column source type is 1, the source view's columns. From
 * these they collect dependencies, trees, related-element pairs, version/class/year combinations,
 * rate tables, decimal places and page-break sections.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Rate;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class ReportDefinition implements Serializable, XMLConvert, Comparable {
	/**
	 * Fixed serialVersionUID; changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 50000;

	//  XMLConvert override methods
	public String toXML() { return ""; }
	public boolean fromXML(String xmldata) { return false; }

	//  Instance Data

	private Report report;
	/**
	 * These parts start null, and every method in the class reaches them through the getters,
	 * which fill them in on first read.
	 */
	private ReportControl reportControl;
	private ReportPage reportPage;
	private ReportDistribution reportDistribution;
	private Vector<ReportColumn> reportColumns;
	private Vector<ReportLevel> reportLevels;
	private Vector<ReportCell> reportCells;
	private Vector<ReportChart> reportCharts;

	//  Dependent variables

	private ReportHeaderFooterElement currentHeaderFooterElement;
	/**
	 * Transient, so it is not serialized and comes back null after deserialization; the same holds
	 * for currentColumn and currentChart.
	 */
	private transient ReportLevel currentLevel;
	private transient ReportColumn currentColumn;
	private transient ReportChart currentChart;

	//  Constructors

	public ReportDefinition(Report report) {
		super();
		// Only the report is stored here; control, page, distribution and the lists are created
		// lazily by their getters.
		setReport(report);
	}

	//  equals and compareTo

	@Override
	public boolean equals(Object anObject) {
		// Identity rests on the report alone: two definitions with equal reports are equal
		// whatever their columns or levels hold.
		if (!(anObject instanceof ReportDefinition)) return false;
		ReportDefinition in = (ReportDefinition) anObject;
		return this.getReport().equals(in.getReport());
	}

	public int compareTo(Object o) {
		// Ordering also rests on the report, so it agrees with equals; any object that is not a
		// ReportDefinition compares as less, giving -1.
		if (!(o instanceof ReportDefinition)) return -1;
		ReportDefinition in = (ReportDefinition) o;
		return this.getReport().compareTo(in.getReport());
	}

	//  Process Methods

	public void initialize(ReportDesignerElements reportDesignElements) {
		// The first class becomes the column source outline; with an empty class list the previous
		// outline is kept.
		if (reportDesignElements.getClasses().size() > 0)
			getReportControl().setColumnSourceClassOutline(reportDesignElements.getClasses().get(0));
		// Every existing column is dropped, so column settings made before this call are lost.
		getReportColumns().removeAllElements();
		ReportColumn titleColumn = new ReportColumn(this);
		// Type 0 is the type that getTitleColumn, getTitleColumnCount and isOnlyTitleColumn look
		// for.
		titleColumn.setColumnType(0);
		getReportColumns().add(titleColumn);
		syncModel();
	}

	/**
	 * Checks the three elements held by the page selection against the key elements of the driver
	 * class outline and replaces each one that is not among them with the first key element. When
	 * the outline has no key elements, nothing is changed. An element that is still valid keeps
	 * its dependent settings, even if those settings were chosen for it earlier.
	 */
	public void syncModel() {
		ReportPageSelection reportPageSelection = getReportPage().getReportPageSelection();
		ClassOutline co = getReportControl().getDriverClassOutline();
		Vector<Element> elements = co.getKeyElements();
		// A replaced selection element also clears the range flag, the ranges and both
		// item-selection lists, which would otherwise refer to the previous element.
		if (!elements.contains(reportPageSelection.getElement()) && elements.size() > 0) {
			reportPageSelection.setElement(elements.elementAt(0));
			reportPageSelection.setLimitElementRange(false);
			reportPageSelection.getElementRanges().removeAllElements();
			reportPageSelection.getRunTimeElementItemSelections().removeAllElements();
			reportPageSelection.getStaticElementItemSelections().removeAllElements();
		}
		if (!elements.contains(reportPageSelection.getBaseElement()) && elements.size() > 0) {
			reportPageSelection.setBaseElement(elements.elementAt(0));
			// The related element follows the new base element: its first element relationship, or
			// new Element("") when it has none.
			if (elements.elementAt(0).getElementRelationships().size() > 0)
				reportPageSelection.setRelatedElement(elements.elementAt(0).getElementRelationships().elementAt(0));
			else
				reportPageSelection.setRelatedElement(new Element(""));
		}
		if (!elements.contains(reportPageSelection.getTreeElement()) && elements.size() > 0) {
			Element element = elements.elementAt(0);
			reportPageSelection.setTreeElement(element);
			// The tree follows the new tree element: its first tree relationship, with both level
			// settings taking that tree's first level.
			if (element.getTreeRelationships().size() > 0) {
				Tree tree = element.getTreeRelationships().elementAt(0);
				reportPageSelection.setTree(tree);
				if (tree.getLevels().size() > 0) {
					TreeLevel level = tree.getLevels().elementAt(0);
					reportPageSelection.setShowTreeLevelOnly(level);
					reportPageSelection.setAllowSelectionBelowLevel(level);
				}
				else {
					// Each level setting gets its own new TreeLevel, so the two fields never share
					// one object.
					reportPageSelection.setShowTreeLevelOnly(new TreeLevel(new Tree(""), 0));
					reportPageSelection.setAllowSelectionBelowLevel(new TreeLevel(new Tree(""), 0));
				}
			}
			else {
				reportPageSelection.setTree(new Tree(""));
				reportPageSelection.setShowTreeLevelOnly(new TreeLevel(new Tree(""), 0));
				reportPageSelection.setAllowSelectionBelowLevel(new TreeLevel(new Tree(""), 0));
			}
		}
	}

	/**
	 * Gathers the type and id of every model object the report refers to, grouped per type in a
	 * TreeMap so the result is ordered by type and, within a type, by first appearance.
	 * addDependency drops blank values and repeats. For example, two type-1 columns on version V1
	 * plus a type-0 level on element E yield one entry for E and one for V1, each as its own
	 * Dependency.
	 */
	public Vector<Dependency> getReportDependsOn() {
		TreeMap<String, ArrayList<String>> deps = new TreeMap<String, ArrayList<String>>();
		// For column source type 0 only the column source class outline counts, and only when it
		// is set and has a non-blank class id.
		if (getReportControl().getColumnSourceType() == 0) {
			ClassOutline co = getReportControl().getColumnSourceClassOutline();
			if (co != null && co.getClassId().trim().length() > 0)
				addDependency(deps, co.getObjectType(), co.getObjectId());
		}
		else {
			// For any other source type the class outline is added without that check, and the
			// view is added when its id is non-blank.
			ClassOutline co = getReportControl().getColumnSourceClassOutline();
			addDependency(deps, co.getObjectType(), co.getObjectId());
			View view = getReportControl().getColumnSourceView();
			if (view != null && view.getViewId().trim().length() > 0)
				addDependency(deps, view.getObjectType(), view.getObjectId());
		}

		for (ReportColumn rc : getReportColumns()) {
			Version version = rc.getVersion();
			// A column's version counts only for type-1 columns with a fixed (not run-time)
			// version whose id is non-blank and not the literal "<-->".
			if (version != null && !rc.isRunTimeVersion() &&
				version.getVersionId().trim().length() > 0 && rc.getColumnType() == 1 &&
				!version.getVersionId().equals("<-->")) {
				addDependency(deps, version.getObjectType(), version.getVersionId());
			}
			Iterator limitIterator = rc.getLimits().iterator();
			while (limitIterator.hasNext()) {
				ReportColumnLimitation limit = (ReportColumnLimitation) limitIterator.next();
				// Limitation type 0 contributes its element and type 2 the tree of its tree level;
				// other limitation types add nothing.
				switch (limit.getType()) {
					case 0: addDependency(deps, limit.getElement().getObjectType(), limit.getElement().getElementId()); break;
					case 2: addDependency(deps, limit.getTreeLevel().getTree().getObjectType(), limit.getTreeLevel().getTree().getTreeId()); break;
				}
			}
			// Column types 3, 4 and 5 each add two objects: lookup class and element, relationship
			// element and tree, or base and related element.
			switch (rc.getColumnType()) {
				case 3: addDependency(deps, rc.getLookupClass().getObjectType(), rc.getLookupClass().getClassId());
												 addDependency(deps, rc.getLookupElement().getObjectType(), rc.getLookupElement().getElementId());
												 break;
				case 4: addDependency(deps, rc.getTreeElementRelationship().getObjectType(), rc.getTreeElementRelationship().getElementId());
												 		addDependency(deps, rc.getRelationshipTree().getObjectType(), rc.getRelationshipTree().getTreeId());
												 		break;
				case 5: addDependency(deps, rc.getBaseElement().getObjectType(), rc.getBaseElement().getElementId());
															   addDependency(deps, rc.getRelatedElement().getObjectType(), rc.getRelatedElement().getElementId());
															   break;
			}
		}
		for (ReportLevel level : getReportLevels()) {
			// Level type 0 adds its element, type 1 its base and element, and type 2 its tree;
			// other level types, such as type 3, add nothing.
			switch (level.getType()) {
				case 0: addDependency(deps, level.getElement().getObjectType(), level.getElement().getElementId());
										  break;
				case 1: addDependency(deps, level.getBaseElement().getObjectType(), level.getBaseElement().getElementId());
				                      				   addDependency(deps, level.getElement().getObjectType(), level.getElement().getElementId());
	                            					   break;
				case 2: addDependency(deps, level.getTreeLevel().getTree().getObjectType(), level.getTreeLevel().getTree().getTreeId());
									   break;
			}
		}
		ReportPageLayout ly = getReportPage().getReportPageLayout();
		// The notes version counts unless it is chosen at run time or its id is the literal
		// "<-->".
		if (!ly.isRunTimeNotesVersion() && !ly.getNotesVersion().getVersionId().equals("<-->"))
			addDependency(deps, ly.getNotesVersion().getObjectType(), ly.getNotesVersion().getVersionId());
		ReportPageSelection ps = getReportPage().getReportPageSelection();
		// The page selection adds only the objects its selection type uses; other selection types
		// add nothing.
		switch (ps.getSelectionType()) {
			case 0: addDependency(deps, ps.getElement().getObjectType(), ps.getElement().getElementId());
										      break;
			case 1: addDependency(deps, ps.getBaseElement().getObjectType(), ps.getBaseElement().getElementId());
		                      				     			addDependency(deps, ps.getRelatedElement().getObjectType(), ps.getRelatedElement().getElementId());
		                            					break;
			case 2: addDependency(deps, ps.getTree().getObjectType(), ps.getTree().getTreeId());
										   addDependency(deps, ps.getTreeElement().getObjectType(), ps.getTreeElement().getElementId());
										   break;
		}
		// Flattens the map into one Dependency per id, each wrapping a one-element id array; the 0
		// and false arguments are passed the same for every entry.
		Vector<Dependency> dependencies = new Vector<Dependency>();
		for (String type : deps.keySet()) {
			for (String s : deps.get(type)) {
				String[] sa = new String[1];
				sa[0] = s;
				dependencies.add(new Dependency(0, type, sa, false));
			}
		}
		return dependencies;
	}

	private void addDependency(TreeMap<String, ArrayList<String>> deps, String type, String id) {
		// A null or blank type or id is ignored, so callers can pass parts that are not set
		// without checking them first.
		if (type == null || type.trim().length() == 0 || id == null || id.trim().length() == 0) return;
		ArrayList<String> ids = deps.get(type);
		if (ids == null) {
			ids = new ArrayList<String>();
			deps.put(type, ids);
		}
		// Ids are compared with equals in a linear scan, so a repeated id within a type is kept
		// once, in its first position.
		if (ids.contains(id)) return;
		ids.add(id);
	}

	/**
	 * True as soon as any column has type 1, 4 or 5; false for an empty column list.
	 */
	public boolean isClassViewColumns() {
		for (ReportColumn rc : getReportColumns()) {
			if (rc.getColumnType() == 1) return true;
			if (rc.getColumnType() == 4) return true;
			if (rc.getColumnType() == 5) return true;
		}
		return false;
	}

	public boolean isValid(StringBuffer messages) {
		return true;
	}

	//  Getters and setters

	public Report getReport() { return report; }
	public void setReport(Report report) { this.report = report; }
	public ReportControl getReportControl() {
		// Lazily creates a control owned by this definition; because the null check runs on every
		// call, the getter never returns null, even after setReportControl(null).
		if (reportControl == null) setReportControl(new ReportControl(this));
		return reportControl;
	}
	public void setReportControl(ReportControl reportControl) {
		this.reportControl = reportControl;
	}
	public ReportPage getReportPage() {
		if (reportPage == null) setReportPage(new ReportPage(this));
		return reportPage;
	}
	public void setReportPage(ReportPage reportPage) {
		this.reportPage = reportPage;
	}
	public Vector<ReportColumn> getReportColumns() {
		// Each list getter replaces a null list with a new empty Vector, so loops over columns,
		// levels, cells and charts never see null.
		if (reportColumns == null) reportColumns = new Vector<ReportColumn>();
		return reportColumns;
	}
	public void setReportColumns(Vector<ReportColumn> reportColumns) {
		this.reportColumns = reportColumns;
	}
	public Vector<ReportLevel> getReportLevels() {
		if (reportLevels == null) reportLevels = new Vector<ReportLevel>();
		return reportLevels;
	}
	public void setReportLevels(Vector<ReportLevel> reportLevels) {
		this.reportLevels = reportLevels;
	}
	public Vector<ReportCell> getReportCells() {
		if (reportCells == null) reportCells = new Vector<ReportCell>();
		return reportCells;
	}
	public void setReportCells(Vector<ReportCell> reportCells) {
		this.reportCells = reportCells;
	}
	public Vector<ReportChart> getReportCharts() {
    if (reportCharts == null) reportCharts = new Vector<ReportChart>();
		return reportCharts;
	}
  public void setReportCharts(Vector<ReportChart> reportCharts) {
    this.reportCharts = reportCharts;
  }
  public ReportDistribution getReportDistribution() {
    if (reportDistribution == null) setReportDistribution(new ReportDistribution(this));
		return reportDistribution;
	}
  public void setReportDistribution(ReportDistribution reportDestibution) {
		this.reportDistribution = reportDestibution;
	}

	public ReportHeaderFooterElement getCurrentHeaderFooterElement() {
		return currentHeaderFooterElement;
	}
	public void setCurrentHeaderFooterElement(ReportHeaderFooterElement currentHeaderFooterElement) {
		this.currentHeaderFooterElement = currentHeaderFooterElement;
	}
	public ReportLevel getCurrentLevel() {
		return currentLevel;
	}
	public void setCurrentLevel(ReportLevel currentLevel) {
		this.currentLevel = currentLevel;
	}
	public ReportColumn getCurrentColumn() {
		return currentColumn;
	}
	public void setCurrentColumn(ReportColumn currentColumn) {
		this.currentColumn = currentColumn;
	}

	/**
	 * True only when the given column has type 0 and no other column in the list (by equals) has
	 * type 0; the given column need not be in the list. With columns [T1 type 0, D type 1], T1
	 * gives true, while adding a second type-0 column T2 makes it false.
	 */
	public boolean isOnlyTitleColumn(ReportColumn reportColumn) {
		if (reportColumn == null) return false;
		if (reportColumn.getColumnType() != 0) return false;
		for (ReportColumn rc : getReportColumns()) {
			if (rc.equals(reportColumn)) continue;
			if (rc.getColumnType() == 0) return false;
		}
		return true;
	}

	/**
	 * Counts columns of type 0; 0 when the list is empty.
	 */
	public int getTitleColumnCount() {
		int cnt = 0;
		for (ReportColumn rc : getReportColumns()) {
			if (rc.getColumnType() == 0) cnt++;
		}
		return cnt;
	}

	/**
	 * Returns the first type-0 column in list order, or null when none exists.
	 */
	public ReportColumn getTitleColumn() {
		for (ReportColumn rc : getReportColumns()) {
			if (rc.getColumnType() == 0) return rc;
		}
		return null;
	}

	// Level Methods

	public Vector<ReportLevel> getAllAvailableLevels() {
		Vector<ReportLevel> levels = new Vector<ReportLevel>();
		ClassOutline co = getReportControl().getDriverClassOutline();
		for (Element element : co.getKeyElements()) {
			ReportLevel elementLevel = new ReportLevel(this, 0);
			elementLevel.setType(0);
			elementLevel.setElement(element);
			levels.add(elementLevel);
			for (Element relatedElement : element.getElementRelationships()) {
				ReportLevel relatedElementLevel = new ReportLevel(this, 0);
				relatedElementLevel.setType(1);
				relatedElementLevel.setElement(relatedElement);
				relatedElementLevel.setBaseElement(element);
				levels.add(relatedElementLevel);
			}
			for (Tree tree : element.getTreeRelationships()) {
				for (TreeLevel treeLevel : tree.getLevels()) {
					// Tree levels numbered below 1 are skipped, so a tree's level 0 is never
					// offered.
					if (treeLevel.getLevelNo() < 1) continue;
					ReportLevel reportTreeLevel = new ReportLevel(this, 0);
					reportTreeLevel.setType(2);
					reportTreeLevel.setTreeLevel(treeLevel);
					reportTreeLevel.setBaseElement(element);
					levels.add(reportTreeLevel);
				}
			}
		}
		ReportLevel lineItemLevel = new ReportLevel(this, 0);
		lineItemLevel.setType(3);
		levels.add(lineItemLevel);
		Collections.sort(levels, new ReportLevel.ReportLevelSort());
		return levels;
	}

	/**
	 * Returns the first level flagged as pivot, or the first level when none is flagged, so any
	 * non-empty level list has a pivot; null only when there are no levels.
	 */
	public ReportLevel getPivotLevel() {
		if (getReportLevels().isEmpty()) return null;
		for (ReportLevel reportLevel : getReportLevels()) {
			if (reportLevel.isPivot()) return reportLevel;
		}
		return getReportLevels().firstElement();
	}

	public boolean isPivotLevel(int level) {
		if (getPivotLevel() == null) return false;
		// Compares by sequence number, not by list position; getPivotLevel is scanned twice per
		// call.
		return getPivotLevel().getSeqNo() == level;
	}

	public boolean isPivotLevelOrLower(int level) {
		if (getPivotLevel() == null) return false;
		// True when the pivot's sequence number is at or below the given level number: with pivot
		// seqNo 2, level 3 gives true and level 1 gives false.
		return getPivotLevel().getSeqNo() <= level;
	}

	/**
	 * Looks up by sequence number, not by index, and returns null when no level carries that
	 * number.
	 */
	public ReportLevel getReportLevel(int l) {
		if (getReportLevels().isEmpty()) return null;
		for (ReportLevel reportLevel : getReportLevels()) {
			if (reportLevel.getSeqNo() == l) return reportLevel;
		}
		return null;
	}

	/**
	 * Builds a probe row for the pivot and row number, then returns the stored row that equals it
	 * in the pivot's row list, not the probe itself; null for a negative number, no pivot, or no
	 * match.
	 */
	public ReportRow getReportRow(int rowNo) {
		if (rowNo < 0) return null;
		ReportLevel pivot = getPivotLevel();
		if (pivot == null) return null;
		ReportRow reportRow = new ReportRow(pivot, rowNo);
		int i = pivot.getRows().indexOf(reportRow);
		if (i < 0) return null;
		return pivot.getRows().elementAt(i);
	}

	/**
	 * True when any level has type 3, the type getAllAvailableLevels adds once at the end.
	 */
	public boolean isLineItems() {
		for (ReportLevel reportLevel : getReportLevels()) {
			if (reportLevel.getType() == 3) return true;
		}
		return false;
	}

	/**
	 * Only meaningful for column source type 1. A type-1 column marked as run-time period makes
	 * the method return true for whatever view column it is asked about, as soon as the loop
	 * reaches it.
	 */
	private boolean isViewColumnUsed(ViewColumn viewColumn) {
		if (getReportControl().getColumnSourceType() != 1) return false;
		for (ReportColumn column : getReportColumns()) {
			if (column.getColumnType() != 1) continue;
			if (column.isRunTimePeriod()) return true;
			if (column.getViewColumn().equals(viewColumn)) return true;
		}
		return false;
	}

	/**
	 * Finds the first type-1 column bound to the given view column by equals; null when none
	 * matches or the source type is not 1.
	 */
	private ReportColumn getReportColumnForViewColumn(ViewColumn viewColumn) {
		if (getReportControl().getColumnSourceType() != 1) return null;
		for (ReportColumn column : getReportColumns()) {
			if (column.getColumnType() != 1) continue;
			if (column.getViewColumn().equals(viewColumn)) return column;
		}
		return null;
	}

	/**
	 * True when any version the report reads is chosen at run time. For source type 0 this covers
	 * type-1 columns with a run-time version and type-3 columns with a run-time lookup version.
	 * Otherwise it also covers used view columns whose comparative (type 2) or lookup (type 3)
	 * reuses the same version. The notes version counts only when notes are displayed.
	 */
	public boolean isRunTimeVersion() {
		if (getReportControl().getColumnSourceType() == 0) {
			for (ReportColumn column : getReportColumns()) {
				if (column.getColumnType() != 1 && column.getColumnType() != 3) continue;
				if (column.getColumnType() == 1 && column.isRunTimeVersion()) return true;
				if (column.getColumnType() == 3 && column.isLookupRunTimeVersion()) return true;
			}
		}
		else {
			// This branch runs for every source type other than 0, so it needs the control's
			// column source view to be set.
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (!isViewColumnUsed(viewColumn)) continue;
				if (viewColumn.getColumnType() == 2 && viewColumn.isCompSameVersion()) return true;
				if (viewColumn.getColumnType() == 3 && viewColumn.isLookupSameVersion()) return true;
			}
			for (ReportColumn reportColumn : getReportColumns()) {
				if (reportColumn.getColumnType() == 3 && reportColumn.isLookupRunTimeVersion()) return true;
				if (reportColumn.getColumnType() != 1 || !reportColumn.isRunTimeVersion()) continue;
				return true;
			}
		}
		if (getReportPage().getReportPageLayout().isRunTimeNotesVersion() &&
			getReportPage().getReportPageLayout().isDisplayNotes()) return true;
		return false;
	}

	/**
	 * Same structure as isRunTimeVersion, with years in place of versions: run-time column years,
	 * lookup years, same-year view columns, and the notes year when notes are shown.
	 */
	public boolean isRunTimeYear() {
		if (getReportControl().getColumnSourceType() == 0) {
			for (ReportColumn column : getReportColumns()) {
				if (column.getColumnType() != 1 && column.getColumnType() != 3) continue;
				if (column.getColumnType() == 1 && column.isRunTimeYear()) return true;
				if (column.getColumnType() == 3 && column.isLookupRunTimeYear()) return true;
			}
		}
		else {
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (!isViewColumnUsed(viewColumn)) continue;
				if (viewColumn.getColumnType() == 2 && viewColumn.isCompSameYear()) return true;
				if (viewColumn.getColumnType() == 3 && viewColumn.isLookupSameYear()) return true;
			}
			for (ReportColumn reportColumn : getReportColumns()) {
				if (reportColumn.getColumnType() == 3 && reportColumn.isLookupRunTimeYear()) return true;
				if (reportColumn.getColumnType() != 1 || !reportColumn.isRunTimeYear()) continue;
				return true;
			}
		}
		if (getReportPage().getReportPageLayout().isDisplayNotes() &&
			getReportPage().getReportPageLayout().isRunTimeNotesYear()) return true;
		return false;
	}

	/**
	 * True when at least one type-1 column takes its period at run time.
	 */
	public boolean isRunTimeColumns() {
		for (ReportColumn column : getReportColumns()) {
			if (column.getColumnType() != 1 || !column.isRunTimePeriod()) continue;
			return true;
		}
		return false;
	}

	/**
	 * Lists the distinct version/class/year combinations the report reads, all under the driver
	 * class outline. For source types other than 1 each type-1 column adds its effective version
	 * and year, and the TreeSet merges equal combinations. For source type 1 the view bases are
	 * joined by every comparative target.
	 */
	public TreeSet<VersionClassYear> getVersionClassYears() {
		TreeSet<VersionClassYear> vcys = new TreeSet<VersionClassYear>();
		ClassOutline co = getReportControl().getDriverClassOutline();
		if (getReportControl().getColumnSourceType() != 1) {
			for (ReportColumn reportColumn : getReportColumns()) {
				switch(reportColumn.getColumnType()) {
					case 1: vcys.add(new VersionClassYear(reportColumn.getEffectiveVersion(), co, reportColumn.getEffectiveYear())); break;
				}
			}
		}
		else {
			vcys.addAll(getVersionClassYearViewBase());
			vcys.addAll(getVersionClassYearViewComparatives().values());
		}
		return vcys;
	}

    /**
     * Returns one combination per distinct effective version and year of the type-1 columns; empty
     * unless the column source type is 1.
     */
    public TreeSet<VersionClassYear> getVersionClassYearViewBase() {
		TreeSet<VersionClassYear> vcys = new TreeSet<VersionClassYear>();
		if (getReportControl().getColumnSourceType() != 1) return vcys;
		ClassOutline co = getReportControl().getDriverClassOutline();
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 1) continue;
			vcys.add(new VersionClassYear(reportColumn.getEffectiveVersion(), co, reportColumn.getEffectiveYear()));
		}
		return vcys;
	}

    /**
     * For source type 1, maps each pair of base combination and type-2 view column to the
     * combination that column compares against; empty otherwise. The version is the column's
     * comparative version, or the base's when compSameVersion is set. The year is the column's
     * comparative year shifted by compYearOffset, or the base year shifted by that offset when
     * compSameYear is set. With base year Y, compSameYear and offset -1, the result uses
     * Y.getOffsetYear(-1).
     */
    public TreeMap<Pair<VersionClassYear, ViewColumn>, VersionClassYear> getVersionClassYearViewComparatives() {
		TreeMap<Pair<VersionClassYear, ViewColumn>, VersionClassYear> vcys = new TreeMap<Pair<VersionClassYear, ViewColumn>, VersionClassYear>();
		if (getReportControl().getColumnSourceType() != 1) return vcys;
		ClassOutline co = getReportControl().getDriverClassOutline();
		for (VersionClassYear base : getVersionClassYearViewBase()) {
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (viewColumn.getColumnType() != 2) continue;
				Version vcVersion = viewColumn.getCompVersion();
				if (viewColumn.isCompSameVersion()) vcVersion = base.getVersion();
				Year vcYear = viewColumn.getCompYear().getOffsetYear(viewColumn.getCompYearOffset());
				// When compSameYear is set, this assignment replaces the year computed on the line
				// above.
				if (viewColumn.isCompSameYear()) vcYear = base.getYear().getOffsetYear(viewColumn.getCompYearOffset());
				VersionClassYear comp = new VersionClassYear(vcVersion, co, vcYear);
				// Keying by base and column means two bases give two entries for the same view
				// column.
				vcys.put(new Pair<VersionClassYear, ViewColumn>(base, viewColumn), comp);
			}
		}
		return vcys;
	}

	/**
	 * Collects the distinct (tree, base element) pairs that the selection, levels, pivot rows,
	 * columns and view columns use. Each source is checked with contains before adding, so a pair
	 * already present is skipped. Trees read from levels, limits, columns and view columns are
	 * added as cloneStripped copies; the page-selection tree is added as is.
	 */
	public TreeMapSet<Pair<Tree, Element>> getTrees() {
		TreeMapSet<Pair<Tree, Element>> trees = new TreeMapSet<Pair<Tree, Element>>();
		// Only selection type 2 uses a tree, paired with the selection's tree element.
		if (getReportPage().getReportPageSelection().getSelectionType() == 2) {
			Pair<Tree, Element> te = new Pair<Tree, Element>(getReportPage().getReportPageSelection().getTree(), getReportPage().getReportPageSelection().getTreeElement());
			if (!trees.contains(te)) trees.add(te);
		}
		for (ReportLevel reportLevel : getReportLevels()) {
			if (reportLevel.getType() == 2) {
				Pair<Tree, Element> te = new Pair<Tree, Element>(reportLevel.getTreeLevel().getTree().cloneStripped(), reportLevel.getBaseElement());
				if (trees.contains(te)) continue;
				trees.add(te);
			}
			// Row limits are read only from levels whose own pivot flag is set, which have several
			// rows and a non-empty row list; only limitation type 2 carries a tree.
			if (reportLevel.isPivot() && !reportLevel.isSingleRow() && !reportLevel.getRows().isEmpty()) {
				for (ReportRow reportRow : reportLevel.getRows()) {
					if (!reportRow.isLimited() || reportRow.getLimits().isEmpty()) continue;
					Iterator limitIterator = reportRow.getLimits().iterator();
					while (limitIterator.hasNext()) {
						ReportRowLimitation limit = (ReportRowLimitation) limitIterator.next();
						if (limit.getType() != 2) continue;
						Pair<Tree, Element> tx = new Pair<Tree, Element>(limit.getTreeLevel().getTree().cloneStripped(), limit.getBaseElement());
						if (trees.contains(tx)) continue;
						trees.add(tx);
					}
				}
			}
		}
		for (ReportColumn reportColumn : getReportColumns()) {
			if (!reportColumn.isRollup() || reportColumn.getColumnType() != 1) continue;
			// Rollup trees of type-1 columns are paired with new Element(""), not with a base
			// element.
			Pair<Tree, Element> te = new Pair<Tree, Element>(reportColumn.getRollupTreeNode().getTree().cloneStripped(), new Element(""));
			if (trees.contains(te)) continue;
			trees.add(te);
		}
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 4) continue;
			Element baseElement = new Element("");
			// A type-4 column pairs its tree with its relationship element unless it is set to the
			// lowest level, in which case it uses new Element("").
			if (!reportColumn.isLowestLevel())
				baseElement = reportColumn.getTreeElementRelationship();
			Pair<Tree, Element> te = new Pair<Tree, Element>(reportColumn.getRelationshipTree().cloneStripped(), baseElement);
			if (trees.contains(te)) continue;
			trees.add(te);
		}
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 1 || !reportColumn.isLimited() || reportColumn.getLimits().isEmpty()) continue;
			Iterator limitIterator = reportColumn.getLimits().iterator();
			while (limitIterator.hasNext()) {
				ReportColumnLimitation limit = (ReportColumnLimitation) limitIterator.next();
				if (limit.getType() != 2) continue;
				Pair<Tree, Element> te = new Pair<Tree, Element>(limit.getTreeLevel().getTree().cloneStripped(), limit.getBaseElement());
				if (trees.contains(te)) continue;
				trees.add(te);
			}
		}
		// View columns take part only for column source type 1: comparative type 3 contributes its
		// rollup tree, and tree-relationship columns contribute their tree and element.
		if (getReportControl().getColumnSourceType() == 1) {
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (!viewColumn.isComparativeColumn() || viewColumn.getComparativeType() != 3) continue;
				Pair<Tree, Element> te = new Pair<Tree, Element>(viewColumn.getCompRollupTree().cloneStripped(), new Element(""));
				if (trees.contains(te)) continue;
				trees.add(te);
			}
		}
		if (getReportControl().getColumnSourceType() == 1) {
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (!viewColumn.isTreeRelColumn()) continue;
				Pair<Tree, Element> te = new Pair<Tree, Element>(viewColumn.getRelationshipTree().cloneStripped(), viewColumn.getTreeElementRelationship());
				if (trees.contains(te)) continue;
				trees.add(te);
			}
		}
		return trees;
	}

	/**
	 * Collects the distinct (related element, base element) pairs used by the selection (type 1),
	 * type-1 levels, type-1 row limits of a flagged multi-row pivot, type-5 columns, type-1 limits
	 * of type-1 columns and, for source type 1, element-relationship view columns. The base
	 * element is always added as a cloneStripped copy and the related element as is. The contains
	 * check skips repeats.
	 */
	public TreeMapSet<Pair<Element, Element>> getRelatedElements() {
		TreeMapSet<Pair<Element, Element>> relatedElements = new TreeMapSet<Pair<Element, Element>>();
		if (getReportPage().getReportPageSelection().getSelectionType() == 1) {
			Pair<Element, Element> re = new Pair<Element, Element>(getReportPage().getReportPageSelection().getRelatedElement(), getReportPage().getReportPageSelection().getBaseElement().cloneStripped());
			if (!relatedElements.contains(re)) relatedElements.add(re);
		}
		for (ReportLevel reportLevel : getReportLevels()) {
			if (reportLevel.getType() == 1) {
				Pair<Element, Element> re = new Pair<Element, Element>(reportLevel.getElement(), reportLevel.getBaseElement().cloneStripped());
				if (relatedElements.contains(re)) continue;
				relatedElements.add(re);
			}
			if (reportLevel.isPivot() && !reportLevel.isSingleRow() && !reportLevel.getRows().isEmpty()) {
				for (ReportRow reportRow : reportLevel.getRows()) {
					if (!reportRow.isLimited() || reportRow.getLimits().isEmpty()) continue;
					Iterator limitIterator = reportRow.getLimits().iterator();
					while (limitIterator.hasNext()) {
						ReportRowLimitation limit = (ReportRowLimitation) limitIterator.next();
						if (limit.getType() != 1) continue;
						Pair<Element, Element> ex = new Pair<Element, Element>(limit.getElement(), limit.getBaseElement().cloneStripped());
						if (relatedElements.contains(ex)) continue;
						relatedElements.add(ex);
					}
				}
			}
		}
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 5) continue;
			Element relElement = reportColumn.getRelatedElement();
			Element baseElement = reportColumn.getBaseElement();
			Pair<Element, Element> re = new Pair<Element, Element>(relElement, baseElement.cloneStripped());
			if (relatedElements.contains(re)) continue;
			relatedElements.add(re);
		}
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 1 || !reportColumn.isLimited() || reportColumn.getLimits().isEmpty()) continue;
			Iterator limitIterator = reportColumn.getLimits().iterator();
			while (limitIterator.hasNext()) {
				ReportColumnLimitation limit = (ReportColumnLimitation) limitIterator.next();
				if (limit.getType() != 1) continue;
				Pair<Element, Element> re = new Pair<Element, Element>(limit.getElement(), limit.getBaseElement().cloneStripped());
				if (relatedElements.contains(re)) continue;
				relatedElements.add(re);
			}
		}
		if (getReportControl().getColumnSourceType() == 1) {
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (!viewColumn.isElementRelColumn()) continue;
				Pair<Element, Element> re = new Pair<Element, Element>(viewColumn.getRelatedElement(), viewColumn.getBaseElement().cloneStripped());
				if (relatedElements.contains(re)) continue;
				relatedElements.add(re);
			}
		}
		return relatedElements;
	}

	// Methods for Operating Classes

	public TreeMapSet<RateTable> getRateTables() {
		TreeMapSet<RateTable> rateTables = new TreeMapSet<RateTable>();
		rateTables.addAll(getRateTablesView().values());
		rateTables.addAll(getRateTablesReport().values());
		return rateTables;
	}

	/**
	 * For source type 1, builds one rate table per pair of base combination and type-3 view
	 * column; empty otherwise. The year is the base year shifted by lookupYearOffset, or the
	 * column's lookup year shifted by that offset when lookupSameYear is off. The version is the
	 * base version unless lookupSameVersion is off.
	 */
	public TreeMap<Pair<VersionClassYear, ViewColumn>, RateTable> getRateTablesView() {
		TreeMap<Pair<VersionClassYear, ViewColumn>, RateTable> rateTables = new TreeMap<Pair<VersionClassYear, ViewColumn>, RateTable>();
		if (getReportControl().getColumnSourceType() != 1) return rateTables;
		for (VersionClassYear base : getVersionClassYearViewBase()) {
			for (ViewColumn viewColumn : getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()) {
				if (viewColumn.getColumnType() != 3) continue;
				Year year = base.getYear().getOffsetYear(viewColumn.getLookupYearOffset());
				if (!viewColumn.isLookupSameYear())
					year = viewColumn.getLookupYear().getOffsetYear(viewColumn.getLookupYearOffset());
				Version version = base.getVersion();
				if (!viewColumn.isLookupSameVersion())
					version = viewColumn.getLookupVersion();
				ClassOutline classOutline = viewColumn.getLookupClass();
				ClassColumn classColumn = viewColumn.getLookupClassColumn();
				int rateType = 0;
				// Lookup types 0 and 2 map to rate type 1, type 1 maps to 0, and any other type
				// stays 0.
				switch(viewColumn.getLookupType()) {
					case 0: rateType = 1; break;
					case 1: rateType = 0; break;
					case 2: rateType = 1; break;
				}
				Element element = viewColumn.getLookupElement();
				// The rate list starts empty, so these tables carry only the keys of what to read,
				// not rates.
				RateTable rateTable = new RateTable(rateType, version, classOutline, year, classColumn, element, new Vector<Rate>());
				rateTables.put(new Pair<VersionClassYear, ViewColumn>(base, viewColumn), rateTable);
			}
		}
		return rateTables;
	}

	/**
	 * Builds one rate table per type-3 column, keyed by the column itself, so columns that compare
	 * as equal under ReportColumn's ordering share one entry and the later one wins.
	 */
	public TreeMap<ReportColumn, RateTable> getRateTablesReport() {
		TreeMap<ReportColumn, RateTable> rateTables = new TreeMap<ReportColumn, RateTable>();
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 3) continue;
			// Version and year default to the run-time values held by the page selection; a column
			// with a fixed lookup version or year uses its own instead.
			Version version = getReportPage().getReportPageSelection().getRunTimeVersion();
			if (!reportColumn.isLookupRunTimeVersion())
				version = reportColumn.getLookupVersion();
			ClassOutline classOutline = reportColumn.getLookupClass();
			// The lookup year offset is applied in both cases, so a column with offset -1 reads
			// one year step from whichever year is chosen.
			Year year = getReportPage().getReportPageSelection().getRunTimeYear().getOffsetYear(reportColumn.getLookupYearOffset());
			if (!reportColumn.isLookupRunTimeYear())
				year = reportColumn.getLookupYear().getOffsetYear(reportColumn.getLookupYearOffset());
			ClassColumn classColumn = reportColumn.getLookupClassColumn();
			int rateType = 0;
			switch(reportColumn.getLookupType()) {
				case 0: rateType = 1; break;
				case 1: rateType = 0; break;
				case 2: rateType = 1; break;
			}
			Element element = reportColumn.getLookupElement();
			RateTable rateTable = new RateTable(rateType, version, classOutline, year, classColumn, element, new Vector<Rate>());
			rateTables.put(reportColumn, rateTable);
		}
		return rateTables;
	}

	// Cell and decimal related

	public boolean isIgnoreFormula(ReportRow reportRow, ReportColumn reportColumn) {
		if (reportColumn == null || reportRow == null) return false;
		for (ReportCell reportCell : getReportCells()) {
			if (!reportCell.getReportColumn().equals(reportColumn)) continue;
			if (!reportCell.getReportRow().equals(reportRow)) continue;
			if (reportCell.getCondition() != 0) continue;
			if (reportCell.getAction() != 8) continue;
			return true;
		}
		return false;
	}

	/**
	 * Same search as isIgnoreFormula, but it matches action 9.
	 */
	public boolean isRowFormulaTakesPrecendence(ReportRow reportRow, ReportColumn reportColumn) {
		if (reportColumn == null || reportRow == null) return false;
		for (ReportCell reportCell : getReportCells()) {
			if (!reportCell.getReportColumn().equals(reportColumn)) continue;
			if (!reportCell.getReportRow().equals(reportRow)) continue;
			if (reportCell.getCondition() != 0) continue;
			if (reportCell.getAction() != 9) continue;
			return true;
		}
		return false;
	}

	public int getColumnCount() {
		return getReportColumns().size();
	}

	/**
	 * Returns null for an index outside the column list rather than throwing.
	 */
	public ReportColumn getReportColumn(int columnNo) {
		if (columnNo < 0 || columnNo >= getReportColumns().size()) return null;
		return getReportColumns().elementAt(columnNo);
	}

	/**
	 * Sums the widths of all columns in an int; 0 when there are no columns.
	 */
	public int getTotalReportColumnWidth() {
		int totalReportColumnWidth = 0;
		for (ReportColumn reportColumn : getReportColumns()) {
			totalReportColumnWidth += reportColumn.getColumnWidth();
		}
		return totalReportColumnWidth;
	}

	/**
	 * Works out decimal places by applying rules in order, each later rule replacing the earlier
	 * result. The order is class or view column defaults, element overrides, rounding, the
	 * column's own override, then level and row settings. Levels deeper than the pivot inherit
	 * through recursion. For example, with source type 0, a type-1 column whose class column has 2
	 * decimals and a rounding factor of 1, the result is 0, and it is returned as is when there
	 * are no levels.
	 */
	public int getNoDecimalsForCell(ElementItem elementItem, int columnNo, int levelNo, int rowNo) {
		int noDecimals = 0;
		ReportColumn reportColumn = getReportColumn(columnNo);
		if (reportColumn == null) return noDecimals;
		ReportLevel pivot = getPivotLevel();
		// Source type 0: the column's class column, then its effective class column, then the
		// element item's own decimals when its element overrides the defaults.
		if (getReportControl().getColumnSourceType() == 0 && reportColumn.getColumnType() == 1) {
			noDecimals = reportColumn.getClassColumn().getNoDecimals();
			ClassColumn classColumn = reportColumn.getEffectiveClassColumn();     // this overrides
			if (classColumn != null) noDecimals = classColumn.getNoDecimals();
			if (elementItem != null && elementItem.getElement().isOverrideDefaultDecimals()) {
				if (elementItem.getElement().isNaturalAccount()) {
					if (elementItem.isNaturalAccountStatistical()) {
						noDecimals = elementItem.getElement().getNoDecimalsStatistical();
					}
					else {
						noDecimals = elementItem.getElement().getNoDecimalsFinancial();
					}
				}
				else {
					noDecimals = elementItem.getElement().getNoDecimalsNonNatAccount();
				}
			}
		}
		// Source type 1: the base class column, then the class column behind the effective view
		// column when that view has a non-blank id, then the element override, then the view
		// column's own override.
		if (getReportControl().getColumnSourceType() == 1 && reportColumn.getColumnType() == 1) {
			if (reportColumn.getBaseClassColumn() != null) noDecimals = reportColumn.getBaseClassColumn().getNoDecimals();
			ViewColumn viewColumn = reportColumn.getEffectiveViewColumn();
			if (viewColumn != null && viewColumn.getView().getViewId().trim().length() > 0) {
				ClassColumn classColumn = reportColumn.getClassColumnForViewColumn(viewColumn.getSeqNo());
				if (classColumn != null) noDecimals = classColumn.getNoDecimals();
			}
			if (elementItem != null && elementItem.getElement().isOverrideDefaultDecimals()) {
				if (elementItem.getElement().isNaturalAccount()) {
					if (elementItem.isNaturalAccountStatistical()) {
						noDecimals = elementItem.getElement().getNoDecimalsStatistical();
					}
					else {
						noDecimals = elementItem.getElement().getNoDecimalsFinancial();
					}
				}
				else {
					noDecimals = elementItem.getElement().getNoDecimalsNonNatAccount();
				}
			}
			if (reportColumn.getViewColumn().isOverrideClassDecimals()) noDecimals = reportColumn.getViewColumn().getNoDecimals();
		}
		// Any positive rounding factor uses the rounding decimals, except that a factor of exactly
		// 1 forces 0; this applies only to type-1 columns.
		if (getReportControl().getRoundingFactor() > 0 && reportColumn.getColumnType() == 1) {
			noDecimals = getReportControl().getRoundingNoDecimals();
			if (getReportControl().getRoundingFactor() == 1) noDecimals = 0;
		}
		// A column-level override applies to every column type and replaces everything computed so
		// far.
		if (reportColumn.isOverrideClassDecimals()) noDecimals = reportColumn.getNoDecimals();
		if (pivot == null) return noDecimals;

		// For a level deeper than the pivot, the result is replaced by the value for the level
		// above. With pivot seqNo 1 and level 3, the calls step to 2 and then 1, and each step
		// adds its own level settings. The levelNo > 0 guard stops the descent at 0 even if the
		// pivot's seqNo is below 0.
		if (levelNo > 0) {
			if (levelNo > pivot.getSeqNo()) noDecimals = getNoDecimalsForCell(elementItem, columnNo, levelNo - 1, rowNo);
		}
		ReportLevel reportLevel = getReportLevel(levelNo);
		if (reportLevel == null) return noDecimals;
		ReportRow reportRow = getReportRow(rowNo);
		// A non-pivot level, a single-row level or a missing row uses the level's decimals unless
		// the level is set to take them from the column.
		if ((!reportLevel.isPivot() || reportLevel.isSingleRow() || reportRow == null) &&
			!reportLevel.isNoDecimalsFromColumn()) noDecimals = reportLevel.getNoDecimals();
		// On a multi-row pivot the row's decimals apply unless the row takes them from the column.
		// A type-2 row that overrides a type-2 column's formula always uses the row's decimals.
		if (reportLevel.isPivot() && !reportLevel.isSingleRow() && reportRow != null) {
			if (!reportRow.isNoDecimalsFromColumn()) noDecimals = reportRow.getNoDecimals();
			if (reportRow.getRowType() == 2 && reportColumn.getColumnType() == 2 &&
				reportRow.isOverrideColFormula()) noDecimals = reportRow.getNoDecimals();
		}

		return noDecimals;
	}

	// Charting Methods

	public ReportChart getCurrentChart() {
		return currentChart;
	}

	public void setCurrentChart(ReportChart currentChart) {
		this.currentChart = currentChart;
	}

	// Others

	public boolean isForcedBreaksInRows() {
		ReportLevel pivot = getPivotLevel();
		if (pivot == null) return false;
		if (pivot.isSingleRow()) return false;
		for (ReportRow reportRow : pivot.getRows()) {
			if (reportRow.isPageBreak()) return true;
		}
		return false;
	}

	/**
	 * Splits the expanded rows into sections of (start index, row count). A section ends after a
	 * page-break row of a multi-row, flagged pivot level, together with the rows below it. Any
	 * rows left after the last break form a final section, and an empty input gives an empty list.
	 */
	public List<Pair<Integer, Integer>> getPageBreakSections(List<ReportDataRow> expandedRows) {
		List<Pair<Integer, Integer>> sections = new ArrayList<Pair<Integer, Integer>>();
		int start = 0;
		int norows = 0;
		for (int i = 0; i < expandedRows.size(); i++) {
			ReportDataRow row = expandedRows.get(i);
			ReportLevel reportLevel = row.getReportLevel(this);
			// Only rows at a flagged, multi-row pivot level with a sequence number other than -1
			// can start a break; rows whose report row cannot be found are skipped.
			if (reportLevel != null && reportLevel.isPivot() && reportLevel.getSeqNo() != -1 && !reportLevel.isSingleRow()) {
				ReportRow reportRow = row.getReportRow(this);
				if (reportRow == null) continue;
				if (reportRow.isPageBreak()) {
					// calc rows to the next start
					int c = 0;
					// Counts the rows that follow the break row while their level number is deeper
					// than the pivot's, stopping at the first row at or above the pivot level.
					for (int cr = i + 1; cr < expandedRows.size(); cr++) {
						if (cr < expandedRows.size() && expandedRows.get(cr).getReportLevelNo() <= reportLevel.getSeqNo()) break;
						c++;
					}
					// Levels [1,2,2,1,2] with pivot seqNo 1 and a break on row 0 give c = 2 and
					// norows = 0 + 2 - 0 + 1 = 3, so the section is (0,3). The remaining rows then
					// form (3,2).
					norows = i + c - start + 1;
					sections.add(new Pair<Integer, Integer>(start, norows));
					start += norows;
				}
			}
		}
		if (start < expandedRows.size()) {
			norows = expandedRows.size() - start;
			sections.add(new Pair<Integer, Integer>(start, norows));
		}
		return sections;
	}

	public boolean isSortedColumn() {
		return (getSortedColumn() != null);
	}

	/**
	 * Returns the first column with a non-zero sort option, skipping types 0, 6 and 9; null when
	 * none qualifies.
	 */
	public ReportColumn getSortedColumn() {
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() == 6 ||
					 reportColumn.getColumnType() == 0 ||
					 reportColumn.getColumnType() == 9) continue;
			if (reportColumn.getSortOption() != 0) return reportColumn;
		}
		return null;
	}

	/**
	 * Lists the sequence numbers of levels with sort option 2, in list order, but only when some
	 * column is sorted; otherwise the list is empty.
	 */
	public List<Integer> getSortedColumnLevels() {
		List<Integer> sortedLevels = new ArrayList<Integer>();
		if (!isSortedColumn()) return sortedLevels;
		for (ReportLevel reportLevel : getReportLevels()) {
			if (reportLevel.getSortOption() == 2) sortedLevels.add(reportLevel.getSeqNo());
		}
		return sortedLevels;
	}

	/**
	 * Case-insensitive substring search in the formulas of type-2 columns and type-2 pivot rows,
	 * so token "a1" also matches a formula containing "a10"; null gives false.
	 */
	public boolean isTokenInformulas(String token) {
		if (token == null) return false;
		String ltoken = token.toLowerCase();
		for (ReportColumn reportColumn : getReportColumns()) {
			if (reportColumn.getColumnType() != 2) continue;
			if (reportColumn.getFormula().toLowerCase().contains(ltoken)) return true;
		}
		ReportLevel pivot = getPivotLevel();
		if (pivot == null) return false;
		// Pivot rows are searched even when the pivot level is single-row.
		for (ReportRow reportRow : pivot.getRows()) {
			if (reportRow.getRowType() != 2) continue;
			if (reportRow.getFormula().toLowerCase().contains(ltoken)) return true;
		}
		return false;
	}

	/**
	 * True when any level has type 3. Otherwise, for source type 1 only, it is true when the view
	 * calculates columns from line items and some data column is either a run-time period column
	 * or bound to a calculated view column.
	 */
	public boolean isLineItemExtractRequired() {
		if (isLineItems()) return true;
		if (getReportControl().getColumnSourceType() == 1) {
			ViewDefinition viewDefinition = getReportControl().getColumnSourceView().getViewDefinition();
			// A view that does not calculate from line items ends the check at false without
			// looking at the columns.
			if (!viewDefinition.isCalculatedColumnFromLineItems()) return false;
			for (ReportColumn reportColumn : getReportColumns()) {
				if (!reportColumn.isDataColumn()) continue;
				if (reportColumn.isRunTimePeriod()) return true;
				if (reportColumn.getViewColumn().isCalculatedColumn()) return true;
			}
		}
		return false;
	}
}
