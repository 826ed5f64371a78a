/*
 * Adjusts the standard MoveToJan settings for the Operating class: the base column is <Year>,
 * which is not a view column, and work is not at line-item level.
 */
package com.zalvorio.AddIns.GrandPrarie;

import com.zalvorio.AddIns.Common.MoveToJanStandard;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;

import java.util.Arrays;
import java.util.List;

public class MoveToJan extends MoveToJanStandard {
	
	public List<String> getClasses() {
		return Arrays.asList("Operating"); 
	}
	
	public String getBaseColumnId(ClassOutline classOutline) {
		return "<Year>" ;
	}
	
	public boolean isBaseColumnViewColumn(ClassOutline classOutline) {
		return false;
	}
	
	public boolean isLineItemLevel(ClassOutline classOutline) {
		return false;
	}
}
