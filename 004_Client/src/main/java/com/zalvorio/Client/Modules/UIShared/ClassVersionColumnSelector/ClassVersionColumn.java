/*
 * Holds one selection made of a class outline, a version and a class column, the object the
 * selector table stores in and reads from its wired data model. Each part is replaced on its own
 * by its setter, with no check that the version or column belongs to the class.
 */
package com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

public class ClassVersionColumn {
    
    private ClassOutline classOutline;
    private Version version;
    private ClassColumn classColumn;
    
    /**
     * Builds a placeholder with empty names whose column is created against the same class outline
     * object that this instance holds.
     */
    public ClassVersionColumn() {
        classOutline = new ClassOutline("");
        version = new Version("");
        classColumn = new ClassColumn(classOutline, "", -1);
    }
    
    public ClassVersionColumn(ClassOutline classOutline, Version version, ClassColumn classColumn) {
        this.classOutline = classOutline;
        this.version = version;
        this.classColumn = classColumn;
    }

    public ClassOutline getClassOutline() {
        return classOutline;
    }

    public void setClassOutline(ClassOutline classOutline) {
        this.classOutline = classOutline;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public ClassColumn getClassColumn() {
        return classColumn;
    }

    public void setClassColumn(ClassColumn classColumn) {
        this.classColumn = classColumn;
    }
}
