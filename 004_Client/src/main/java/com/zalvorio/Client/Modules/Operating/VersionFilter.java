package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.List;

/**
 * Provides an interface for filtering versions
 */
public interface VersionFilter {
    /**
     * Leave all versions
     */
    public static final int LEAVE_ALL = 0;
    /**
     * Remove only the versions in the list
     */
    public static final int REMOVE_LIST = 1;
    /**
     * Remove all versions except ones in the list
     */
    public static final int REMOVE_EXCEPT_LIST = 2;
        
    /**
     * Whether to remove empty folders or not
     * @return true if we should remove them, else false
     */
    public boolean removeEmptyFolders();

    /**
     * Gets all the versions to exclude / include
     * @return a list of versions
     */
    public List<Version> getVersionList();
    
    /**
     * Gets a flag to identify how to treat the list of versions
     * @return the action to  perform
     */
    public int getRemoveType();
}
