/*
 * Filters versions using a capital plan Mapping. When the mapping covers all versions, the remove
 * type is 0 and the version list is empty. Otherwise, the remove type is 2 and the list holds
 * every capital version from the mapping.
 */
package com.zalvorio.Client.Modules.Capital;

import com.zalvorio.Client.Modules.Operating.VersionFilter;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.ArrayList;
import java.util.List;

public class CapitalVersionFilter implements VersionFilter {
	private Mapping mapping;

	public CapitalVersionFilter(Mapping mapping) {
		this.mapping = mapping;
	}

	public boolean removeEmptyFolders() {
		return true;
	}

	public List<Version> getVersionList() {
		// The list is empty exactly when getRemoveType is 0, which happens when the mapping covers
		// all versions.
		if (getRemoveType() == 0) {
			return new ArrayList<Version>();
		}
		List<Version> includedVersions = new ArrayList<Version>();
		for (Pair<Version, Boolean> pair : mapping.getCapitalVersions()) {
			// Only the version of each pair is kept and its Boolean is ignored, so pairs flagged
			// false are included too.
			includedVersions.add(pair.getFirstEntry());
		}
		return includedVersions;
	}

	// 0 when all versions are mapped, 2 to keep only the mapped capital versions
	public int getRemoveType() {
		if (mapping.isAllVersions()) {
			return 0;
		}
		return 2;
	}
}
