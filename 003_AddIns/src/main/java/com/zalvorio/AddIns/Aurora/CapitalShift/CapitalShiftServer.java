/*
 * Aurora capital shift server that only supplies its own add-in procedure name; all other
 * behaviour comes from the common server.
 */
package com.zalvorio.AddIns.Aurora.CapitalShift;

public class CapitalShiftServer extends com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftServer
{
    @Override
    public String getAddInProcName()
    {
        return "aurora_cp_shift_project_sp";
    }

}
