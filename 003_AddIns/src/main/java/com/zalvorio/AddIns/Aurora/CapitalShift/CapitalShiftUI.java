/*
 * Aurora capital shift UI that only overrides four values: a column range from 4 to 13, the
 * capital class name and the capital project element name.
 */
package com.zalvorio.AddIns.Aurora.CapitalShift;

public class CapitalShiftUI extends com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftUI
{
    @Override
    public int getMinCol()
    {
        return 4;
    }
    
    @Override
    public int getMaxCol()
    {
        return 13;
    }
    
    @Override
    public String getCapitalClass()
    {
        return "Capital";
    }
    
    @Override
    public String getCapitalProjectElement()
    {
        return "Capital Project";
    }
}
