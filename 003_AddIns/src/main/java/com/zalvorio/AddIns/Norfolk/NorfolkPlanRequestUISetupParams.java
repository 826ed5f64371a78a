/*
 * Carries the option sources that the Norfolk plan request form reads when it builds its combos:
 * plain elements for list choices, trees for the division and strategic goal pickers, and a list
 * of tree nodes for functions. Every field starts as a shared placeholder element or tree, or as
 * an empty list, so the getters return a usable object unless a setter was given null. The form
 * calls getElementItems on each element and copies the result before adding its own "<Select>"
 * row, so it does not change the stored options.
 */
package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Some parameters to be passed to the request creation UI.
 */
public class NorfolkPlanRequestUISetupParams implements RequestUISetupParams {

    /**
     * Placeholder defaults mean an unset list gives a combo holding only "<Select>", rather than a
     * failure; setting null instead would make the form's getElementItems call throw
     * NullPointerException.
     */
    private Element departments = Element.placeHolderElement;
    /**
     * Trees feed the tree-based DepartmentSelector pickers rather than flat combos.
     */
    private Tree divisions = Tree.placeHolderTree;
    /**
     * Function choices come as tree node containers rather than an Element; the form copies this
     * list before inserting its "<Select>" node at index 0.
     */
    private List<TreeNodeContainer> functions = new ArrayList<TreeNodeContainer>();
    private Element years = Element.placeHolderElement;
    private Element newExisting = Element.placeHolderElement;
    private Element endDates = Element.placeHolderElement;
    private Element requestTypes = Element.placeHolderElement;
    private Element requestNeeds = Element.placeHolderElement;
    private Element strategicThemes = Element.placeHolderElement;
    private Element strategicIssues = Element.placeHolderElement;
    private Tree strategicGoals = Tree.placeHolderTree;
    private Element includedBusinessPlan = Element.placeHolderElement;

    public Element getDepartments() {
        return departments;
    }

    public void setDepartments(Element departments) {
        this.departments = departments;
    }

    public Tree getDivisions() {
        return divisions;
    }

    public void setDivisions(Tree divisions) {
        this.divisions = divisions;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's contents.
     */
    public List<TreeNodeContainer> getFunctions() {
        return functions;
    }

    /**
     * Stores the reference as given, with no copy and no null check.
     */
    public void setFunctions(List<TreeNodeContainer> functions) {
        this.functions = functions;
    }

    public Element getYears() {
        return years;
    }

    public void setYears(Element years) {
        this.years = years;
    }

    public Element getNewExisting() {
        return newExisting;
    }

    public void setNewExisting(Element newExisting) {
        this.newExisting = newExisting;
    }

    public Element getEndDates() {
        return endDates;
    }

    public void setEndDates(Element endDates) {
        this.endDates = endDates;
    }

    public Element getRequestTypes() {
        return requestTypes;
    }

    public void setRequestTypes(Element requestTypes) {
        this.requestTypes = requestTypes;
    }

    public Element getRequestNeeds() {
        return requestNeeds;
    }

    public void setRequestNeeds(Element requestNeeds) {
        this.requestNeeds = requestNeeds;
    }

    public Element getStrategicThemes() {
        return strategicThemes;
    }

    public void setStrategicThemes(Element strategicThemes) {
        this.strategicThemes = strategicThemes;
    }

    public Element getStrategicIssues() {
        return strategicIssues;
    }

    public void setStrategicIssues(Element strategicIssues) {
        this.strategicIssues = strategicIssues;
    }

    public Tree getStrategicGoals() {
        return strategicGoals;
    }

    public void setStrategicGoals(Tree strategicGoals) {
        this.strategicGoals = strategicGoals;
    }

    public Element getIncludedBusinessPlan() {
        return includedBusinessPlan;
    }

    public void setIncludedBusinessPlan(Element includedBusinessPlan) {
        this.includedBusinessPlan = includedBusinessPlan;
    }
}
