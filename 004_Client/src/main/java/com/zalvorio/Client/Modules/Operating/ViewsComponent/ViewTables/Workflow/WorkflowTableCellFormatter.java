package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Workflow;

import com.zalvorio.ClientServer.Data.General.FontAndColor;

/**
 * The text of a workflow table cell and the font and colours to show it in.
 */
public class WorkflowTableCellFormatter
{
    private String displayString;
    private FontAndColor fontAndColor;

    public WorkflowTableCellFormatter(String displayString, FontAndColor fontAndColor)
    {
        this.displayString = displayString;
        this.fontAndColor = fontAndColor;
    }

    public String getDisplayString()
    {
        return displayString;
    }

    public void setDisplayString(String displayString)
    {
        this.displayString = displayString;
    }

    public FontAndColor getFontAndColor()
    {
        return fontAndColor;
    }
}
