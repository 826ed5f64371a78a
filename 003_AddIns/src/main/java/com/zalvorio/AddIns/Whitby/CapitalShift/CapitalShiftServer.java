/*
 * Makes the common capital shift server call the Whitby stored procedure.
 */
package com.zalvorio.AddIns.Whitby.CapitalShift;

public class CapitalShiftServer extends com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftServer {
	public String getAddInProcName() {
		return "whitby_cp_shift_project_sp";
	}
}
