package com.zalvorio.AddIns.Test.ClientServer;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;

/**
 * The test routine's run-time parameter: a text.
 */
public class TestAddInRoutineRunTimeParams implements AddInRoutineRunTimeParams {

    private String string = "";

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
