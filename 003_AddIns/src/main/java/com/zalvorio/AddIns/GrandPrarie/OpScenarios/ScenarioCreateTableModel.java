/*
 * A scenario table model for the create panel, with no behaviour beyond ScenarioTableModel.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.Client.Application;

public class ScenarioCreateTableModel extends ScenarioTableModel
{
    public ScenarioCreateTableModel(Application application)
    {
        super(application);
    }
}
