/*
 * Uses the tree level described as "Sub Department" for the inherited variance summary, falling
 * back to level 4 when no level has that description.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;

/**
 *	Variance Summary Sub Department
 */
public class VarianceSummarySubDepartmentView extends VarianceSummaryCommissionView
{

	@Override
	protected int getTreeLevelNo(Tree tree) {
		//	determine appropriate tree level
		for (TreeLevel level : tree.getLevels())
			if (level.getLevelDescription().equals("Sub Department"))
				return level.getLevelNo();
		return 4;
	}

}
