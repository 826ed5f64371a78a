/*
 * Decides whether a class passes the capital-plan filter by listing the classes the mapping refers
 * to and testing membership. The target, operating impact and fund manager classes count once a
 * real target is set, and the class relationships of flagged versions are added when the mapping
 * is not for all versions.
 */
package com.zalvorio.Client.Modules.Capital;

import com.zalvorio.Client.Modules.Operating.ClassFilter;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.ArrayList;
import java.util.List;

public class CapitalClassFilter implements ClassFilter {

    private Mapping mapping;
    private List<ClassOutline> allClasses;

    public CapitalClassFilter(Mapping mapping, List<ClassOutline> allClasses) {
        this.mapping = mapping;
        this.allClasses = allClasses;
    }

    public boolean isClassValid(ClassOutline classOutline) {
        // No mapping, or a placeholder target class, rejects every class.
        if (this.mapping == null)
            return false;
        if (this.mapping.getTargetClass(allClasses).equals(ClassOutline.placeHolderClassOutline))
            return false;

        List<ClassOutline> validClasses = new ArrayList<ClassOutline>();
        validClasses.add(this.mapping.getTargetClass(allClasses));
        validClasses.add(this.mapping.getOperatingImpactClass(allClasses));
        validClasses.add(this.mapping.getFundManagerClass(allClasses));

        if (!mapping.isAllVersions()) {
            List<Pair<Version, Boolean>> capitalVersions = this.mapping.getCapitalVersions();
            for (Pair<Version, Boolean> pair : capitalVersions) {
                // Only pairs whose second entry is true add their version's class relationships.
                if (!pair.getSecondEntry()) continue;
                validClasses.addAll(pair.getFirstEntry().getClassRelationships());
            }
        }

        // Membership uses equals on ClassOutline.
        return validClasses.contains(classOutline);
    }
}
