/*
 * Records one project's score and comment for a priority. The score starts at the priority's
 * lowest range value and is clamped into the priority's range when read. isValidPriority treats
 * that lowest value with a blank comment as not set. Equality and ordering use only the priority.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;

import java.io.Serializable;

public class ProjectPriority implements Serializable, Comparable
{
    private static final long serialVersionUID = 50000L;

    private Priority priority;
    private int value = 0;
    private String comment = "";

    public ProjectPriority(Priority priority)
    {
        setPriority(priority);
        setValue(priority.getLowestRange());
    }

    /**
     * Because getValue clamps, a stored score below the range reads as the lowest value, so it
     * counts as not set unless a comment is present.
     */
    public boolean isValidPriority()
    {
        if (getValue() != priority.getLowestRange()) return true;
        if (getComment() != null && getComment().trim().length() > 0) return true;
        return false;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ProjectPriority)) return false;
        ProjectPriority that = (ProjectPriority)o;
        return getPriority().equals(that.getPriority());
    }

    public int compareTo(Object o)
    {
        if (!(o instanceof ProjectPriority)) return -1;
        ProjectPriority that = (ProjectPriority)o;
        return (getPriority().compareTo(that.getPriority()));
    }

    /**
     * For example, with a range of 1 to 5 a stored 9 reads as 5 and a stored 0 reads as 1.
     */
    public int getValue()
    {
        if (value < getPriority().getLowestRange())
            return(getPriority().getLowestRange());
        if (value > getPriority().getHighestRange())
            return(getPriority().getHighestRange());
        return(value);
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public int getWeight()
    {
        return (value * getPriority().getWeighting());
    }

    public Priority getPriority()
    {
        return priority;
    }

    public void setPriority(Priority priority)
    {
        this.priority = priority;
    }
}
