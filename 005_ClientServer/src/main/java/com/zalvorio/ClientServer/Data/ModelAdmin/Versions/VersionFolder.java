/*
 * Describes a folder by its unique id, its parent's id, a name, a description and a sequence
 * number within the parent. Equality and ordering use different fields. equals matches on the
 * unique id alone, while compareTo orders by seqWithinParent alone. As a result, two different
 * folders with the same sequence compare as 0. toString returns the folder name.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class VersionFolder implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000L;
    private int folderUniqueId;
    /**
     * Stays 0 until setFolderParentUniqueId is called.
     */
    private int folderParentUniqueId = 0;
    private String folderName = "";
    private String folderDescription = "";
    private int seqWithinParent = 0;

    public VersionFolder(int folderUniqueId) {
        setFolderUniqueId(folderUniqueId);
    }

    /**
     * Two folders with the same id are equal even if their names, parents or sequence numbers
     * differ.
     */
    public boolean equals(Object o) {
        if (!(o instanceof VersionFolder))
            return false;
        VersionFolder in = (VersionFolder) o;
        if (in.getFolderUniqueId() != getFolderUniqueId())
            return false;
        return true;
    }

    /**
     * Only the sequence number is used, for example seq 2 against seq 5 gives -1. The unique id
     * and the parent are not considered.
     */
    public int compareTo(Object o) {
        if (!(o instanceof VersionFolder)) {
            return -1;
        }
        VersionFolder in = (VersionFolder) o;

        if (getSeqWithinParent() > in.getSeqWithinParent()) {
            return 1;
        } else if (getSeqWithinParent() < in.getSeqWithinParent()) {
            return -1;
        } else {
            return 0;
        }
    }

    public String toXML() {
        String xml = "";
        return xml;
    }

    /**
     * Returns the name alone, so any component that displays folders through toString shows just
     * the name.
     */
    public String toString() {
        return getFolderName();
    }

    public boolean fromXML(String xml) {
        boolean success = false;
        return success;
    }

    public int getFolderUniqueId() {
        return folderUniqueId;
    }

    public void setFolderUniqueId(int folderUniqueId) {
        this.folderUniqueId = folderUniqueId;
    }

    public int getFolderParentUniqueId() {
        return folderParentUniqueId;
    }

    public void setFolderParentUniqueId(int folderParentUniqueId) {
        this.folderParentUniqueId = folderParentUniqueId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderDescription() {
        return folderDescription;
    }

    public void setFolderDescription(String folderDescription) {
        this.folderDescription = folderDescription;
    }

    public int getSeqWithinParent() {
        return seqWithinParent;
    }

    public void setSeqWithinParent(int seqWithinParent) {
        this.seqWithinParent = seqWithinParent;
    }
}
