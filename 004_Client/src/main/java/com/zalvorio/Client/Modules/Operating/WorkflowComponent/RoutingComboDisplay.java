/*
 * Wraps one WorkflowRouting as a combo box entry through the ComboDisplay callbacks. Its text is
 * the routing id, every entry shows the same small workflow icon in the standard font, and its
 * tooltip is empty. The colour and cell width callbacks return null. Two entries are equal when
 * their routings are equal. A highlight flag can be set and read by callers.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JList;

public class RoutingComboDisplay implements ComboDisplay
{
    private Application application;
    private WorkflowRouting routing;
    private boolean hilite;

    public RoutingComboDisplay(Application application, WorkflowRouting routing)
    {
        super();
        this.hilite = false;
        this.application = application;
        this.routing = routing;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof RoutingComboDisplay))
        {
            return false;
        }

        RoutingComboDisplay in = (RoutingComboDisplay)o;
        // Equality rests on WorkflowRouting.equals, so two wrappers made separately around equal
        // routings match.
        return getRouting().equals(in.getRouting());
    }

    /**
     * The routing id is the text the list shows for this entry.
     */
    public String toString()
    {
        return getRouting().getRoutingId();
    }

    public String getToolTipText(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        return "";
    }

    public ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        return application.getImage(UIConstants.WORKFLOW_SMALL);
    }

    public Color getForegroundColor(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        return null;
    }

    public Font getFont(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        return Application.getStandardFont();
    }

    public int[] getCellWidths(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        // No per-cell widths are supplied by this entry.
        return null;
    }

    public Color getBackgroundColor(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
    {
        return null;
    }

    public WorkflowRouting getRouting()
    {
        return routing;
    }

    /**
     * Starts false; only setHighlighted changes it, and nothing in this class reads it when
     * drawing.
     */
    public boolean isHighlighted()
    {
        return hilite;
    }

    public void setHighlighted(boolean in)
    {
        hilite = in;
    }
}
