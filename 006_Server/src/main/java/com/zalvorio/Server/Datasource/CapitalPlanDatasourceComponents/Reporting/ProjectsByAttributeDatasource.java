/*
 * Orders the project list by two attributes named in ProjectsByAttributeParams. sortRows wraps
 * each project row with a sort-key and display-text pair for each attribute level, then sorts the
 * wrappers. It writes the project rows back in that order and keeps the wrappers, so both lists
 * share one index per project. getFieldValue reads the current wrapper through the inherited
 * cursor index to supply group titles and level names. Other fields go to ProjectListDatasource.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectsByAttributeParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.Server.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectsByAttributeDatasource extends ProjectListDatasource {
    private ProjectsByAttributeParams params;
    /**
     * After an attribute sort, entry i here wraps the same project as entry i of getProjectRows().
     * getCurrentARow depends on this.
     */
    private List<ProjectByAttributeRow> projectRows;

    public ProjectsByAttributeDatasource(Application application, Locale locale, FreeFormReport report) {

        super(application, locale, report);
        setTitle(getLocalName("Projects by selected attributes"));

    }

    @Override
    protected void sortRows() {
        // When the parameters are of another type, the inherited sort applies and no wrappers are
        // built.
        if (!(getParams() instanceof ProjectsByAttributeParams)) {
            super.sortRows();
            return;
        }

        params = (ProjectsByAttributeParams) getParams();
        projectRows = new ArrayList<ProjectByAttributeRow>();

       // One wrapper is made per project row, carrying the pair for the first level and the pair
       // for the second.
       for (ProjectListRow plRow : getProjectRows()) {

            Pair firstLevelAttribute = getAttributePair(plRow.getCapitalProject(),
                                        params.getFirstLevelAttribute());

            Pair secondLevelAttribute = getAttributePair(plRow.getCapitalProject(),
                                        params.getSecondLevelAttribute());

            projectRows.add(new ProjectByAttributeRow(firstLevelAttribute,
                                                        secondLevelAttribute,plRow));
       }

       // The order is the first-level key, then the second-level key, then the project's own
       // order.
       Collections.sort(projectRows);
       // The base list is refilled from the sorted wrappers so that its order matches projectRows
       // index for index.
       getProjectRows().clear();
       for (ProjectByAttributeRow par : projectRows )
            getProjectRows().add(par.getPlRow());

    }

    /**
     * The first entry of the pair is the sort key and the second is the display text. The text
     * stays an empty string when the project has no value for the attribute. For an attribute of
     * neither type, both entries stay empty strings.
     */
    private Pair getAttributePair(CapitalProject capitalProject, Attribute attribute) {
        Pair attributePair = new Pair("","");
        // element attribute
        if (attribute.getType() == Attribute.TYPE_ELEMENT_REL) {
            // A new ElementItem on the related element is the key when the project has no item for
            // that element.
            attributePair.setFirstEntry(new ElementItem(attribute.getRelatedElement(), "ZZZZZ"));
            // The first relationship on the matching element wins, because the loop breaks there.
            for (ElementItem ei : capitalProject.getElementItemRelationships())
                if (ei.getElement().equals(attribute.getRelatedElement())) {
                    attributePair.setFirstEntry(ei);
                    attributePair.setSecondEntry(ei.getDescription());
                    break;
                }
        }
        // element tree attribute
        if (attribute.getType() == Attribute.TYPE_TREE_REL) {
            // A constructed TreeNode is the key when the project has no node in the related tree.
            TreeNode treeNode = new TreeNode(attribute.getRelatedTree(), -1);
            treeNode.setParentUniqueId(999999);
            attributePair.setFirstEntry(treeNode);
            // There is no break here, so if several nodes match the tree, the last one wins.
            for (TreeNode tn : capitalProject.getElementTreeRelationships()) {
                if (tn.getTree().equals(attribute.getRelatedTree())) {
                    attributePair.setFirstEntry(tn);
                    attributePair.setSecondEntry(tn.toString());
                }
            }
        }
        return attributePair;
    }

    private ProjectByAttributeRow getCurrentARow() {
        final int index = getIndex();
        // Returns null when no attribute sort ran or the cursor is outside the rows.
        if (projectRows == null || index < 0 || index >= projectRows.size())
            return null;
        return projectRows.get(index);
    }


    @Override
    public Object getFieldValue(JRField field) throws JRException {
        String[] keys = super.splitFieldName(field);
        final ProjectByAttributeRow currentRow = getCurrentARow();
        if (currentRow == null)
            return null;

        // "RowTitle" with "Top" or "Grp" returns that level's display text, or a localized
        // placeholder when it is empty. "Level" with "Primary" or "Secondary" returns the
        // attribute's description.
        if (keys[0].equalsIgnoreCase("RowTitle")) {
            if (keys[1].equalsIgnoreCase("Top"))  {
                String s = currentRow.getFirstLevelAttribute().getSecondEntry().toString();
                return s.length() > 0 ? s : getLocalName("<No Primary>");
            }
            else if (keys[1].equalsIgnoreCase("Grp")) {
                String s = currentRow.getSecondLevelAttribute().getSecondEntry().toString();
                return s.length() > 0 ? s : getLocalName("<No Secondary>");
            }
        }
        else if (keys[0].equalsIgnoreCase("Level")) {
            if (keys[1].equalsIgnoreCase("Primary"))
                return params.getFirstLevelAttribute().getDescription();
            else if (keys[1].equalsIgnoreCase("Secondary"))
                return params.getSecondLevelAttribute().getDescription();
        }
        // Any other field name is handled by ProjectListDatasource.
        return super.getFieldValue(field);
    }

    /**
     * Pairs one project row with its two attribute pairs so they can be sorted together.
     */
    private class ProjectByAttributeRow implements Comparable {

        private Pair firstLevelAttribute;
        private Pair secondLevelAttribute;
        private ProjectListRow plRow;

        public ProjectByAttributeRow(Pair firstLevelAttribute, Pair secondLevelAttribute, ProjectListRow plRow)
        {
            this.firstLevelAttribute = firstLevelAttribute;
            this.secondLevelAttribute = secondLevelAttribute;
            this.plRow = plRow;
        }

        public Pair getFirstLevelAttribute() {
            return firstLevelAttribute;
        }

        public Pair getSecondLevelAttribute() {
            return secondLevelAttribute;
        }

        public ProjectListRow getPlRow() {
            return plRow;
        }

        @Override
        public boolean equals(Object o)
        {
           return  compareTo(o) == 0;
        }

        public int compareTo(Object o) {
            if (!(o instanceof ProjectByAttributeRow))
                return -1;
            ProjectByAttributeRow in = (ProjectByAttributeRow)o;
            int ret = getFirstLevelAttribute().compareTo(in.getFirstLevelAttribute());
            if (ret != 0)
                return ret;
            ret = getSecondLevelAttribute().compareTo(in.getSecondLevelAttribute());
            if (ret != 0)
                return ret;

            // A wrapper with a project row sorts before one without. Row order decides only once
            // both attribute levels tie.
            if (getPlRow() != null && in.getPlRow() == null)
                return -1;
            if (getPlRow() == null && in.getPlRow() != null)
                return 1;
            return getPlRow().compareTo(in.getPlRow());
        }

    }

}
