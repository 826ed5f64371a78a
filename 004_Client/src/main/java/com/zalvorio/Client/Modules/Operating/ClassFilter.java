package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

/**
 * Provides a filter of Classes for the tree
 */
public interface ClassFilter {
    /**
     * Check whether a ClassOutline is valid
     * @param co the class to check for
     * @return true if the class is valid, else false
     */
    public boolean isClassValid(ClassOutline co);
}
