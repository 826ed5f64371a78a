/*
 * Models one step of a position: its limits (maximum FTE, allotted hours, annual and hourly
 * maxima) and two lists it owns, the step's pay components and its employee assignments. Equality
 * rests only on the trimmed step id, capped at 40 characters, while ordering goes first by owning
 * position and then by raw step id. getPositionStepCompView checks each pay component against the
 * position's current group and keeps only those whose group comp type has update level "Position /
 * Step". clone(Position) copies both lists deeply and points each copied child at the new step.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class PositionStep implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long serialVersionUID = 50000L;

    /**
     * Owning position; compareTo and getPositionStepCompView read it without a null check.
     */
    private Position position;
    private String stepId;
    private String stepDescription;
    private double maxFTE;
    private double allottedHrs;
    private double maxAnnual;
    private double maxHourly;
    private Vector<PositionStepComp> positionStepComp;
    private Vector<EmployeePositionStep> employeePositionSteps;

    /**
     * Defaults are an empty description, a maximum FTE of 1.0 and 0.0 allotted hours; maxAnnual
     * and maxHourly stay at 0 until set.
     */
    public PositionStep(Position position, String stepId) {
        this(position, stepId, "", 1.0, 0.0);
    }

    public PositionStep(Position position, String stepId, String stepDescription, double maxFTE, double allottedHrs) {
        this.position = position;
        this.stepId = stepId;
        this.stepDescription = stepDescription;
        this.maxFTE = maxFTE;
        this.allottedHrs = allottedHrs;
        // Both lists start empty and are never null, so the getters, the view and clone can
        // iterate them without checks.
        positionStepComp = new Vector<>();
        employeePositionSteps = new Vector<>();
    }

    @Override
    public String toString() {
        // With no description the getter returns a single space, and trim drops it, so step id
        // "A1" alone prints as "A1".
        return (getStepId() + " " + getStepDescription()).trim();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PositionStep)) {
            return false;
        }
        PositionStep in = (PositionStep) o;
        // The position plays no part, so two steps with the same id under different positions are
        // equal; ids "S1 " and "S1" also match because the getter trims.
        return in.getStepId().equals(this.getStepId());
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof PositionStep)) {
            return 0;
        }
        PositionStep in = (PositionStep) o;
        // The position decides first, through Position.compareTo.
        int i = this.getPosition().compareTo(in.getPosition());
        if (i != 0) return i;
        // Position same so check stepIds.
        if (in.stepId != null && this.stepId != null)
            return this.stepId.compareTo(in.stepId);
        // A null step id on either side makes the steps rank equal, once the positions match.
        return 0;
    }

    public Position getPosition() {
        return position;
    }

    public String getStepId() {
        if (stepId == null) return "";
        // Ids longer than 40 characters are cut to the first 40 and then trimmed; shorter ids are
        // only trimmed.
        if (stepId.length() > 40)
            return stepId.substring(0, 40).toString().trim();
        else
            return stepId.trim();
    }

    public String getStepDescription() {
        // A null or empty description becomes a single space. Longer than 80 characters, it is cut
        // to the first 80 and then trimmed.
        if (stepDescription == null || stepDescription.length() <= 0)
            return " ";
        else if (stepDescription.length() > 80)
            return stepDescription.substring(0, 80).toString().trim();
        else
            return stepDescription.trim();
    }

    public double getMaxFTE() {
        return maxFTE;
    }

    public double getAllottedHrs() {
        return allottedHrs;
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    public void setPosition(Position position) {
        this.position = position;
    }


    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public void setStepDescription(String stepDescription) {
        this.stepDescription = stepDescription;
    }

    public void setMaxFTE(double maxFTE) {
        this.maxFTE = maxFTE;
    }

    public void setAllottedHrs(double allottedHrs) {
        this.allottedHrs = allottedHrs;
    }

    public Vector<PositionStepComp> getPositionStepComp() {
        return positionStepComp;
    }

    public Vector<EmployeePositionStep> getEmployeePositionSteps() {
        return employeePositionSteps;
    }

    public Vector<PositionStepComp> getPositionStepCompView() {
        // Each call builds a new filtered list, so adding to or removing from the result leaves
        // the stored components unchanged.
        Vector<PositionStepComp> positionStepCompView = new Vector<>();
        for (PositionStepComp psc : getPositionStepComp()) {
            // Check that the GroupCompType has the correct update.
            int index = position.getCurrentGroup().getGroupCompTypes().indexOf(psc.getGroupCompType());
            // The lookup uses GroupCompType.equals, so a component whose comp type is no longer in
            // the current group is left out.
            if (index < 0) continue;
            GroupCompType gct = position.getCurrentGroup().getGroupCompTypes().elementAt(index);
            // The update level is taken from the group's own entry, not from the instance held by
            // the component.
            if (!gct.getCompType().getUpdateLevel().equals("Position / Step")) {
                continue;
            }
            positionStepCompView.add(psc);
        }
        return positionStepCompView;
    }

    public double getMaxAnnual() {
        return maxAnnual;
    }

    public void setMaxAnnual(double maxAnnual) {
        this.maxAnnual = maxAnnual;
    }

    public double getMaxHourly() {
        return maxHourly;
    }

    public void setMaxHourly(double maxHourly) {
        this.maxHourly = maxHourly;
    }

    public PositionStep clone(Position p) throws CloneNotSupportedException {
        // Object.clone copies scalars and string references, which include maxAnnual and
        // maxHourly. The lists are then replaced so the copy does not share them with this step.
        PositionStep ps = (PositionStep) super.clone();
        ps.position = p;
        ps.positionStepComp = new Vector<>();
        ps.employeePositionSteps = new Vector<>();
        // Each child is cloned with the new step as its parent, so the copied tree refers to the
        // copy, not to this step.
        for (PositionStepComp psc : getPositionStepComp())
            ps.positionStepComp.add(psc.clone(ps));
        for (EmployeePositionStep eps : getEmployeePositionSteps())
            ps.employeePositionSteps.add(eps.clone(ps));
        return ps;
    }
}
