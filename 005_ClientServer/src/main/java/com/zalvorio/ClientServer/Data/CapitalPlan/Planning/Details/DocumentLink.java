package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import java.io.Serializable;

/**
 * A link from a project to a document: its id, where the document is and notes on it.
 */
public class DocumentLink implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private String documentId;
    private String documentPath = "";
    private String notes = "";

    public DocumentLink(String documentId)
    {
        this.documentId = documentId;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public String getDocumentPath()
    {
        return documentPath;
    }

    public void setDocumentPath(String documentPath)
    {
        this.documentPath = documentPath;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }
}
