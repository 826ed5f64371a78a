package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import java.io.Serializable;
import java.util.Date;

/**
 * A task on a project's task list.
 */
public class ProjectTask implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private int seqNo;
    private String taskNo = "";
    private String description = "";
    private String responsibility = "";
    private Date date = null;
    private String comment = "";

    public ProjectTask(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public String getTaskNo()
    {
        return taskNo;
    }

    public void setTaskNo(String taskNo)
    {
        this.taskNo = taskNo;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getResponsibility()
    {
        return responsibility;
    }

    public void setResponsibility(String responsibility)
    {
        this.responsibility = responsibility;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }
}
