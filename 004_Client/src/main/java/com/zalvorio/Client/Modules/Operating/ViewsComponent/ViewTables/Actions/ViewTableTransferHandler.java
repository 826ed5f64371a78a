/*
 * Routes Swing copy, cut and paste on a view table to the owning module's menu actions instead of
 * moving data itself. Each operation builds an ActionEvent with source "viewtable" and hands it to
 * the listener of a numbered action item from the module's menu manager.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ViewTableTransferHandler extends TransferHandler {

    private Application application;
    /**
     * The module whose menu actions this handler delegates to.
     */
    private Module module;

    public ViewTableTransferHandler(Application application, Module module) {
        this.module = module;
        this.application = application;

    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        // Delegate to the module's copy and cut menu actions
        if (action == COPY) {
            // The event id is the TransferHandler action code itself, and the command string names
            // the operation.
            ActionEvent ae = new ActionEvent("viewtable", action, "copy");
            module.getMenuManager().getActionItem(33).listener.actionPerformed(ae);
        }

        if (action == MOVE) {
            ActionEvent ae = new ActionEvent("viewtable", action, "cut");
            module.getMenuManager().getActionItem(32).listener.actionPerformed(ae);
        }

    }

    public boolean importData(JComponent comp, Transferable t) {
        // Delegate to the module's paste menu action
        ActionEvent ae = new ActionEvent("viewtable", -1, "paste");
        module.getMenuManager().getActionItem(34).listener.actionPerformed(ae);
        // Returns true without looking at comp or t.
        return true;
    }
}
