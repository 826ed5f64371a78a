/*
 * Describes one move from a source position step to a destination step, with an anniversary flag
 * and an effective date. Unlike the other request holders it has no explicit constructor, so every
 * field starts as null or false until set.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;

public class MovePositionStep implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    private PositionStep fromPosStep;
    private PositionStep toPosStep;
    private boolean isAnnivDate;
    private Date effectiveDate;

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public PositionStep getFromPosStep() {
        return fromPosStep;
    }

    public void setFromPosStep(PositionStep fromPosStep) {
        this.fromPosStep = fromPosStep;
    }

    public PositionStep getToPosStep() {
        return toPosStep;
    }

    public void setToPosStep(PositionStep toPosStep) {
        this.toPosStep = toPosStep;
    }

    public boolean isAnnivDate() {
        return isAnnivDate;
    }

    public void setAnnivDate(boolean isAnnivDate) {
        this.isAnnivDate = isAnnivDate;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    /**
     * Stores the Date reference as given, so later changes to the caller's mutable Date object
     * also change this value.
     */
    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
}
