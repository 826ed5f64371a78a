package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A project's gallery: its images and document links, each with its own changed flag.
 */
public class ProjectGalleryInfo implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private List<ProjectImage> images = new ArrayList<ProjectImage>();
    private List<DocumentLink> documentLinks = new ArrayList<DocumentLink>();
    private boolean imageChanged = false;
    private boolean documentChanged = false;

    public List<ProjectImage> getImages()
    {
        return images;
    }

    public List<DocumentLink> getDocumentLinks()
    {
        return documentLinks;
    }

    public boolean isImageChanged()
    {
        return imageChanged;
    }

    public void setImageChanged(boolean imageChanged)
    {
        this.imageChanged = imageChanged;
    }

    public boolean isDocumentChanged()
    {
        return documentChanged;
    }

    public void setDocumentChanged(boolean documentChanged)
    {
        this.documentChanged = documentChanged;
    }
}
