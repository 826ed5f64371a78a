package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A project's events, in sequence order.
 */
public class ProjectEvents implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private boolean changed = false;
    private List<ProjectEvent> events = new ArrayList<ProjectEvent>();

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public List<ProjectEvent> getEvents()
    {
        return events;
    }
}
