/*
 * Holds one operating-plan scenario, identified by version, class outline, year, element item and
 * scenario id. It also carries a mutable description, a current flag and a transaction type that
 * tells the server what to do with it. Ordering compares the five key fields in that sequence, and
 * equality means a comparison result of zero, so description, current flag and transaction type
 * never affect equality. The table models clone a scenario to queue a pending transaction that has
 * its own transaction type and description snapshot.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.io.Serializable;

public class Scenario implements Serializable, Comparable, Cloneable
{
    /**
     * These codes are stored in txnType and mark what a queued copy asks for.
     */
    public static final short RETRIEVE = 0;
    public static final short CHANGE_CURRENT = 1;
    public static final short CHANGE_DESCRIPTION = 2;
    public static final short DELETE = 3;

    /**
     * A new scenario defaults to a plain retrieve until a table model marks a clone otherwise.
     */
    private short txnType = RETRIEVE;

    private Version version;
    private ClassOutline classOutline;
    private Year year;
    private ElementItem elementItem;
    private String scenarioId = "";
    private String description = "";
    private boolean current = false;

    public Scenario(Version version, ClassOutline classOutline, Year year, ElementItem elementItem, String scenarioId)
    {
        this.version = version;
        this.classOutline = classOutline;
        this.year = year;
        this.elementItem = elementItem;
        this.scenarioId = scenarioId;
    }

    @Override
    public Scenario clone()
    {
        try
        {
            // The clone is shallow, so the key objects are shared, while the primitive fields and
            // string references are copied; setting a new description on one copy leaves the other
            // unchanged.
            Scenario scenario = (Scenario) super.clone();
            return scenario;
        }
        catch(CloneNotSupportedException ex)
        {
            // The class implements Cloneable, so this branch is not expected to run.
            return null;
        }
    }

    public short getTxnType()
    {
        return txnType;
    }

    public void setTxnType(short txnType)
    {
        this.txnType = txnType;
    }

    public Version getVersion()
    {
        return version;
    }

    public ClassOutline getClassOutline()
    {
        return classOutline;
    }

    public Year getYear()
    {
        return year;
    }

    public ElementItem getElementItem()
    {
        return elementItem;
    }

    public String getScenarioId()
    {
        return scenarioId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isCurrent()
    {
        return current;
    }

    public void setCurrent(boolean current)
    {
        this.current = current;
    }

    /**
     * Any non-Scenario, including null, sorts before this one; a scenario whose key field is null
     * throws when compared.
     */
    public int compareTo(Object object)
    {
        if(!(object instanceof Scenario)) return -1;

        Scenario in = (Scenario)object;
        int i;
        if((i = this.getVersion().compareTo(in.getVersion())) != 0) return i;
        if((i = this.getClassOutline().compareTo(in.getClassOutline())) != 0) return i;
        if((i = this.getYear().compareTo(in.getYear())) != 0) return i;
        if((i = this.getElementItem().compareTo(in.getElementItem())) != 0) return i;
        if((i = this.getScenarioId().compareTo(in.getScenarioId())) != 0) return i;
        
        // Every key matched, so i is 0 here.
        return i;
    }

    /**
     * Two scenarios with the same five keys are equal even when their descriptions or flags
     * differ, which lets a list remove an earlier queued copy.
     */
    @Override
    public boolean equals(Object object)
    {
        return this.compareTo(object) == 0;
    }

    @Override
    public String toString()
    {
        // The combo boxes and lists show the id followed by the description.
        return scenarioId + " " + description;
    }
}
