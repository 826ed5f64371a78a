/*
 * Declares only a public no-argument constructor with an empty body and holds no state.
 */
package com.zalvorio.AddIns.Oakville;

public class CapitalDCCalcs
{

    public CapitalDCCalcs()
    {
    }
}
