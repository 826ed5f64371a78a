/*
 * Holds the source version picked in the budget rollover dialog so the server routine can read it;
 * until a version is set it holds Version.placeHolderVersion.
 */
package com.zalvorio.AddIns.Waterloo.BudgetRollover;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

public class BudgetRollParams implements AddInRoutineRunTimeParams {

	private Version sourceVersion = Version.placeHolderVersion;

	public Version getSourceVersion() {
		return sourceVersion;
	}

	public void setSourceVersion(Version sourceVersion) {
		this.sourceVersion = sourceVersion;
	}

}
