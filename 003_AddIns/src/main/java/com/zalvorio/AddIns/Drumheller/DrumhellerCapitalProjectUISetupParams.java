/*
 * Carries the division tree and the department and year-of-initiation elements, with their loaded
 * items, from the server's getProjectSetupParameters to the client setup panel; the fields start
 * as placeholders that the server replaces with loaded values.
 */
package com.zalvorio.AddIns.Drumheller;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

public class DrumhellerCapitalProjectUISetupParams implements CapitalProjectUISetupParams {
    private static final long serialVersionUID = 50000L;
    private Tree tree = Tree.placeHolderTree;
    private Element department = Element.placeHolderElement;
    private Element initYear = Element.placeHolderElement;

    public Tree getTree() {
        return tree;
    }

    public void setTree(Tree tree) {
        this.tree = tree;
    }

    public Element getDepartment() {
        return department;
    }

    public void setDepartment(Element department) {
        this.department = department;
    }

    public Element getInitYear() {
        return initYear;
    }

    public void setInitYear(Element initYear) {
        this.initYear = initYear;
    }
}
