package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import java.io.Serializable;
import java.util.Date;

/**
 * An entry in a project's event log. Type 0 is an event entered by a user; type 1 is one the
 * program adds, which users cannot edit.
 */
public class ProjectEvent implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private int seqNo;
    private int type;
    private Date date = new Date();
    private String author = "";
    private String description = "";
    private Double amount = 0.0;
    private String comment = "";

    public ProjectEvent(int seqNo, int type)
    {
        this.seqNo = seqNo;
        this.type = type;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public int getType()
    {
        return type;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Double getAmount()
    {
        return amount;
    }

    public void setAmount(Double amount)
    {
        this.amount = amount;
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
