/*
 * Supplies Whitby settings to the common capital shift UI: columns 5 to 24, plus the capital class
 * and project element names.
 */
package com.zalvorio.AddIns.Whitby.CapitalShift;

public class CapitalShiftUI extends com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftUI {
	public int getMinCol() {
		return 5;
	}
	
	public int getMaxCol() {
		return 24;
	}
	
	public String getCapitalClass() {
		return "Capital Plan";
	}
	
	public String getCapitalProjectElement() {
		return "Capital Job Code";
	}
}
