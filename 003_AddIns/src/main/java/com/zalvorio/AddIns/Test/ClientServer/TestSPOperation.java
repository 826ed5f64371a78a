/*
 * Defines a salary plan operation named "Test SP Operation" by giving the standard base class the
 * class names of its UI and of its server implementation, TestSPOperationServer.
 */
package com.zalvorio.AddIns.Test.ClientServer;

import com.zalvorio.AddIns.Test.Client.TestSPOperationUI;
import com.zalvorio.AddIns.Test.Server.TestSPOperationServer;

public class TestSPOperation extends com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStd implements com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInSPOperation {

    public TestSPOperation() {
        // Class names are passed rather than instances.
        super("Test SP Operation", TestSPOperationUI.class.getName(), TestSPOperationServer.class.getName(), 3);
    }
    
}
