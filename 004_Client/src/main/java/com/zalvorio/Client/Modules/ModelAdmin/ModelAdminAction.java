/*
 * A Swing action for one task-pane entry: it stores a tab component index and a sub-component
 * index and, when fired, passes both with the event to ModelAdminModule.taskMenuSelected, which
 * switches to that screen.
 */
package com.zalvorio.Client.Modules.ModelAdmin;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ModelAdminAction extends AbstractAction
{
    private int componentIndex;
    private int subComponentIndex;
    private ModelAdminModule module;
    
    public ModelAdminAction(ModelAdminModule module, int componentIndex, int subComponentIndex, String text, Icon icon) 
    {
        super(text, icon);
        this.module = module;
        this.componentIndex = componentIndex;
        this.subComponentIndex = subComponentIndex;
    }

    public void actionPerformed(ActionEvent e) 
    {
        module.taskMenuSelected(componentIndex, subComponentIndex, e);
    }
}
