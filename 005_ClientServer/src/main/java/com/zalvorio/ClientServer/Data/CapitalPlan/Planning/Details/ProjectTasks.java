package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A project's tasks, in sequence order.
 */
public class ProjectTasks implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private boolean changed = false;
    private List<ProjectTask> tasks = new ArrayList<ProjectTask>();

    public boolean isChanged()
    {
        return changed;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public List<ProjectTask> getTasks()
    {
        return tasks;
    }
}
