package com.zalvorio.AddIns.Test.ClientServer;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

/**
 * The test routine's static parameters: a flag and a text. toString reports both, as the test
 * server sends them back in a dispatch message.
 */
public class TestAddInRoutineStaticParams implements AddInRoutineStaticParams {

    private boolean selected;
    private String string = "";

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String toString() {
        return "selected=" + selected + ", string=" + string;
    }
}
