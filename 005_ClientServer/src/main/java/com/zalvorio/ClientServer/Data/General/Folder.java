/*
 * Represents a file or directory as a node in a tree that loads lazily. Name, path and the
 * directory flag are read from java.io.File once, at construction. Children come from a
 * FolderProvider on the first loadChildren call and stay cached until setChildrenLoaded(false)
 * clears the loaded flag. Equality and hashing use the path string, while sorting puts directories
 * before files and then orders by path. The display name starts as the file name and is what
 * toString shows.
 */
package com.zalvorio.ClientServer.Data.General;

import com.zalvorio.ClientServer.Interfaces.FolderProvider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class Folder implements Serializable, Comparable {

    private static final long serialVersionUID = 50000L;

    private String path;
    private String name;
    private String displayName = "";
    private File file;
    private List<Folder> children = new ArrayList<Folder>();
    private boolean isChildrenLoaded = false;
    private Folder parent;
    private Icon image;
    private boolean root = false;
    private boolean isDirectory = false;

    /**
     * The directory flag is checked only here, so later changes on disk are not reflected.
     */
    public Folder(File directory) throws Exception {
        path = directory.getPath();
        name = directory.getName();
        setDisplayName(name);
        file = directory;
        isDirectory = file.isDirectory();
    }

    /**
     * Builds the File from the string; the resulting state matches the File-based constructor.
     */
    public Folder(String path) {
        file = new File(path);
        this.path = path;
        this.isDirectory = file.isDirectory();
        this.name = file.getName();
        setDisplayName(name);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Folder))
            return false;
        Folder in = (Folder) o;
        return this.getPath().equals(in.getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    /**
     * Directories sort before files, so directory "/b" comes before file "/a". Within the same
     * kind, "/a" sorts before "/b" by path string. A non-Folder argument gives -1.
     */
    public int compareTo(Object o) {
        if (!(o instanceof Folder))
            return -1;
        Folder in = (Folder) o;
        if (isDirectory() && !in.isDirectory())
            return -1;
        if (!isDirectory() && in.isDirectory())
            return 1;
        return getPath().compareTo(in.getPath());
    }


    public boolean isFile() {
        return !isDirectory();
    }

    public boolean isDirectory() {
        return this.isDirectory;
    }

    /**
     * Sets the back-link that getParentAndSiblings walks up.
     */
    private void addChildFolder(Folder child) {
        children.add(child);
        child.setParent(this);
    }

    /**
     * The provider is asked only when the loaded flag is false. Clearing the list first means a
     * reload after setChildrenLoaded(false) does not duplicate children.
     */
    public void loadChildren(FolderProvider provider) {
        if (isChildrenLoaded())
            return;

        getChildren().clear();

        for (Folder child : provider.getChildFolders(this)) {
                addChildFolder(child);
        }

        setChildrenLoaded(true);
    }

    /**
     * Returns the grandparent's child list, which holds this folder's parent and the parent's
     * siblings. It returns null when there is no parent or no grandparent.
     */
    public List<Folder> getParentAndSiblings() {
        Folder parent = getParent();
        if (parent == null)
            return null;
        parent = parent.getParent();
        if (parent == null)
            return null;
        return parent.getChildren();
    }


    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, which loadChildren clears and refills.
     */
    public List<Folder> getChildren() {
        return children;
    }

    public boolean isChildrenLoaded() {
        return isChildrenLoaded;
    }

    public void setChildrenLoaded(boolean isChildrenLoaded) {
        this.isChildrenLoaded = isChildrenLoaded;
    }

    public Folder getParent() {
        return parent;
    }

    public void setParent(Folder parent) {
        this.parent = parent;
    }

    public Icon getImage() {
        return image;
    }

    public void setImage(Icon image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public File getFile() {
        return file;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
