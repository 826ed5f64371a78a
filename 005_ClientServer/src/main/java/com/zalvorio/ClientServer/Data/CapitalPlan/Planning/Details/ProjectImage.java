package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.General.GalleryImage;

import java.io.Serializable;

/**
 * An image in a project's gallery, with its description.
 */
public class ProjectImage implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private int seqNo = 0;
    private String description = "";
    private GalleryImage image = new GalleryImage();

    public ProjectImage(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public ProjectImage(GalleryImage image)
    {
        this.image = image;
    }

    public int getSeqNo()
    {
        return seqNo;
    }

    public void setSeqNo(int seqNo)
    {
        this.seqNo = seqNo;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public GalleryImage getImage()
    {
        return image;
    }

    public void setImage(GalleryImage image)
    {
        this.image = image;
    }
}
