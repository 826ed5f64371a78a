/*
 * Holds one row of a capital project list report: the project, an expenditure total, per-fund
 * amounts and a department. The department is identified by either a tree node or an element item,
 * and a flag records which of the two setters ran last. The amount methods add into the row, so
 * callers can merge rows; fund columns out of range read as zero and are skipped on add. Natural
 * order and equality follow the project's own ordering, and the nested comparators order rows by
 * priority, global rank, department, or department then priority or rank.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class ProjectListRow implements Comparable {

    private CapitalProject capitalProject;
    /**
     * Null when the row was built with a fund count of zero or less. Every fund accessor checks
     * for null, so such a row reports zero columns and a fund total of 0.
     */
    private double fundColumns[];
    private double expAmt = 0D;
    private String department = "";
    private int priority = 0;
    /**
     * Both department fields start as placeholder objects rather than null, so DeptComparator can
     * compare rows whose department was never set.
     */
    private TreeNode deptNode = TreeNode.getPlaceHolder();
    private ElementItem deptItem = ElementItem.getPlaceHolder();
    /**
     * Selects whether DeptComparator uses deptNode or deptItem. setDeptNode sets it true and
     * setDeptItem sets it false, so whichever of the two was called last decides.
     */
    private boolean isTreeNode = false;

    private Collection<CellKey> keys = new ArrayList<CellKey>();

    public ProjectListRow(CapitalProject capitalProject, int fundsCount) {
        setCapitalProject(capitalProject);
        // With a count of 0 or less the array is left null, not created empty.
        if (fundsCount > 0) {
            setFundColumns(new double[fundsCount]);
            Arrays.fill(fundColumns, 0D);
        }
    }

    /**
     * True only when expenditure and every fund column are exactly 0. A row with no fund columns
     * counts as zero when its expenditure is 0.
     */
    public boolean isZeroRow() {
        if (expAmt != 0D)
            return false;
        if (fundColumns != null)
            for (double d : fundColumns)
                if (d != 0D)
                    return false;
        return true;
    }

    public void addExpenditure(double amount) {
        expAmt += amount;
    }

    /**
     * Negative or out-of-range columns are ignored. A 3-column row that adds column 3 from a
     * 4-column row keeps its sum unchanged.
     */
    public void addFundAmount(int column, double amount) {
        if (fundColumns != null && column >= 0 && column < fundColumns.length)
            fundColumns[column] += amount;
    }

    public double getFundValueAt(int column) {
        if (fundColumns != null && column >= 0 && column < fundColumns.length)
            return fundColumns[column];
        return 0;
    }

    /**
     * Defers to CapitalProject ordering. Any argument that is not a ProjectListRow gives -1.
     */
    public int compareTo(Object o) {
        if (!(o instanceof ProjectListRow))
            return -1;
        ProjectListRow that = (ProjectListRow) o;
        return getCapitalProject().compareTo(that.getCapitalProject());
    }

    /**
     * Two rows are equal when their projects compare as 0.
     */
    public boolean equals(Object o) {
        return compareTo(o) == 0;
    }

    public CapitalProject getCapitalProject() {
        return capitalProject;
    }

    public void setCapitalProject(CapitalProject capitalProject) {
        this.capitalProject = capitalProject;
    }

    public double[] getFundColumns() {
        return fundColumns;
    }

    public void setFundColumns(double[] fundColumns) {
        this.fundColumns = fundColumns;
    }

    public double getExpAmt() {
        return expAmt;
    }

    public void setExpAmt(double expAmt) {
        this.expAmt = expAmt;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Walks the project's info and rankings chain, so the row must hold a project.
     */
    public int getDeptRanking() {
        return capitalProject.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
    }

    public int getGlobalRanking() {
        return capitalProject.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
    }

    public int getFundColumnCount() {
        if (fundColumns == null)
            return 0;
        return fundColumns.length;
    }

    /**
     * Adds the values column by column, so fund columns of 100, 250 and 0 give 350.
     */
    public double getFundTotal() {
        if (fundColumns == null)
            return 0;
        double val = 0D;
        for (int i = 0; i < getFundColumnCount(); i++)
            val += getFundValueAt(i);
        return val;
    }

    public TreeNode getDeptNode() {
        return deptNode;
    }

    /**
     * Also marks the row as tree-node based, so DeptComparator switches to tree position.
     */
    public void setDeptNode(TreeNode deptNode) {
        this.deptNode = deptNode;
        setIsTreeNode(true);
    }

    public ElementItem getDeptItem() {
        return deptItem;
    }

    public void setDeptItem(ElementItem deptItem) {
        this.deptItem = deptItem;
        setIsTreeNode(false);
    }

    public boolean isTreeNode() {
        return isTreeNode;
    }

    public void setIsTreeNode(boolean isTreeNode) {
        this.isTreeNode = isTreeNode;
    }

    public Collection<CellKey> getKeys() {
        return keys;
    }

    public void setKeys(Collection<CellKey> keys) {
        this.keys = keys;
    }

    //
    // nested types
    //

    public static final class PriorityComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ProjectListRow))
                return -1;
            if (!(o2 instanceof ProjectListRow))
                return -1;
            ProjectListRow p1 = (ProjectListRow) o1;
            ProjectListRow p2 = (ProjectListRow) o2;
            return p2.getPriority() - p1.getPriority();
        }

    }

    public static final class GlobalRankComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ProjectListRow))
                return -1;
            if (!(o2 instanceof ProjectListRow))
                return -1;
            ProjectListRow p1 = (ProjectListRow) o1;
            ProjectListRow p2 = (ProjectListRow) o2;
            // Lower global ranking sorts first: ranks 3 and 7 give -4, so rank 3 leads.
            return p1.getGlobalRanking() - p2.getGlobalRanking();
        }

    }

    public static final class DeptComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ProjectListRow))
                return -1;
            if (!(o2 instanceof ProjectListRow))
                return -1;
            ProjectListRow p1 = (ProjectListRow) o1;
            ProjectListRow p2 = (ProjectListRow) o2;
            // Two tree-node rows compare by tree position and two element-item rows compare by
            // item order. In a mixed pair the tree-node row always sorts first. When the
            // department objects tie, the department strings decide.
            if (p1.isTreeNode() && p2.isTreeNode()) {
                int i = new TreeNode.TreePositionComparator().compare(p1.getDeptNode(), p2.getDeptNode());
                if (i != 0)
                    return i;
            } else if (!p1.isTreeNode() && !p2.isTreeNode()) {
                int i = p1.getDeptItem().compareTo(p2.getDeptItem());
                if (i != 0)
                    return i;
            } else if (p1.isTreeNode() && !p2.isTreeNode())
                return -1;
            else if (!p1.isTreeNode() && p2.isTreeNode())
                return 1;
            // Breaks ties by the plain department string, so "Fire" sorts before "Parks" when
            // their nodes or items compare equal.
            return p1.getDepartment().compareTo(p2.getDepartment());
        }

    }

    public static final class DeptPriorityComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ProjectListRow))
                return -1;
            if (!(o2 instanceof ProjectListRow))
                return -1;
            ProjectListRow p1 = (ProjectListRow) o1;
            ProjectListRow p2 = (ProjectListRow) o2;
            // Groups rows by department first. Within a department, higher priority sorts first,
            // the same as PriorityComparator.
            int i = new DeptComparator().compare(p1, p2);
            if (i != 0)
                return i;
            return p2.getPriority() - p1.getPriority();
        }

    }

    public static final class DeptRankComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            if (!(o1 instanceof ProjectListRow))
                return -1;
            if (!(o2 instanceof ProjectListRow))
                return -1;
            ProjectListRow p1 = (ProjectListRow) o1;
            ProjectListRow p2 = (ProjectListRow) o2;
            int i = new DeptComparator().compare(p1, p2);
            if (i != 0)
                return i;
            // Within a department, a lower department ranking sorts first, e.g. 1 before 4.
            return p1.getDeptRanking() - p2.getDeptRanking();
        }

    }

}
