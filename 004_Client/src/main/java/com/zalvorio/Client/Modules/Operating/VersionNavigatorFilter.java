/*
 * Answers both the version filter and the class filter from a capital mapping and a request
 * mapping. Versions flagged in either mapping are merged into one exclusion list. getRemoveType
 * asks for that list to be removed unless both mappings cover all versions or the list is empty. A
 * class is rejected when a mapping's exclusion flag is set and the class equals the class that
 * mapping resolves from the supplied class list.
 */
package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.Requests.SystemAdmin.RequestMapping;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters versions for the Operating Plan module
 */
public class VersionNavigatorFilter implements VersionFilter, ClassFilter {
    private Mapping capitalMapping;
    private RequestMapping requestMapping;
    private List<ClassOutline> classes;
    private List<Version> versions;
    
    public VersionNavigatorFilter(Mapping capitalMapping,
                                  RequestMapping requestMapping,
                                  List<ClassOutline> classes,
                                  List<Version> versions) {
        this.capitalMapping = capitalMapping;
        this.requestMapping = requestMapping;
        this.classes = classes;
        this.versions = versions;
    }
    
    // VERSION FILTER
    public boolean removeEmptyFolders() {
        // Empty folders are always removed, whatever the mappings hold.
        return true;
    }

    public List<Version> getVersionList() {
        // the versions excluded from the Operating Plan in the capital and request mappings
        return getVersionExcludedFromOperating();
    }
    
    public int getRemoveType() {
        // When both mappings cover all versions, nothing is filtered, even if some versions are
        // flagged.
        if (capitalMapping.isAllVersions() && requestMapping.isAllVersions()) {
            return LEAVE_ALL;
        }
        // Only LEAVE_ALL or REMOVE_LIST is ever returned. For example, capital flags v1, request
        // flags none and neither covers all versions: the list has size 1, so REMOVE_LIST.
        if (getVersionExcludedFromOperating().size() == 0)
            return LEAVE_ALL;
        return REMOVE_LIST;
    }

    /**
     * Builds a fresh list on every call. Example: capital pairs (A,true),(B,false) and request
     * pairs (A,true),(C,true) give [A, C].
     */
    private List<Version> getVersionExcludedFromOperating() {
        List<Version> exclVersions = new ArrayList<Version>();
        for (Pair<Version, Boolean> pair : capitalMapping.getCapitalVersions()) {
            if (pair.getSecondEntry()) {
                exclVersions.add(pair.getFirstEntry());
            }
        }
        for (Pair<Version, Boolean> pair : requestMapping.getRequestVersions()) {
            // Request versions are checked with contains (equals) against what is already
            // collected, so A is added once. Duplicates within the capital pairs are not filtered.
            if (pair.getSecondEntry() && !exclVersions.contains(pair.getFirstEntry()))
                exclVersions.add(pair.getFirstEntry());
        }
        return exclVersions;
    }
    
    // CLASS FILTER
    public boolean isClassValid(ClassOutline co) {
        // may be excluded from the mapping
        if (capitalMapping.isExcludeCapitalClassFromOperating() && co.equals(capitalMapping.getTargetClass(classes)))
            return false;
        if (capitalMapping.isExcludeOperatingImpactClassFromOperating() && co.equals(capitalMapping.getOperatingImpactClass(classes)))
            return false;
        if (capitalMapping.isExcludeFundManagerClassFromOperating() && co.equals(capitalMapping.getFundManagerClass(classes)))
            return false;
        // The request mapping contributes only its target-class exclusion.
        if (requestMapping.isExcludeCapitalClassFromOperating() && co.equals(requestMapping.getTargetClass(classes)))
            return false;
        // Any class not matched by an enabled exclusion is valid.
        return true;
    }
}
