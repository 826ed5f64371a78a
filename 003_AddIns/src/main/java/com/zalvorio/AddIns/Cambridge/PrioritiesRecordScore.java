/*
 * Configures the inherited MoveToJan behaviour for the "Priority" class, using the "Score" column
 * as a view column at balance level rather than line-item level. Class column 1 serves as both the
 * Jan column and the only spread column, and the excluded-versions list holds a single space.
 */
package com.zalvorio.AddIns.Cambridge;

import com.zalvorio.AddIns.Common.MoveToJan;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class PrioritiesRecordScore extends MoveToJan {

    @Override
    public List<String> getClasses() {
        return Arrays.asList("Priority"); 
    }

    @Override
    public List<String> getExcludedVersions(ClassOutline classOutline) {
        return Arrays.asList(" ");
    }

    @Override
    public String getBaseColumnId(ClassOutline classOutline) {
        return "Score";
    }

    @Override
    public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
        return true;
    }

    @Override
    public boolean isBalanceLevel(ClassOutline classOutline) {
        return true;
    }

    @Override
    public boolean isLineItemLevel(ClassOutline classOutline) {
        return false;
    }

    @Override
    public int getJanClassColumnNo(ClassOutline classOutline) {
        return 1;
    }

    @Override
    public List<Integer> getSpreadClassColumnNos(ClassOutline classOutline) {
        return Arrays.asList(1);
    }

}
