/*
 * Adds move-up and move-down buttons to the inherited vertical action toolbar of the line-item
 * table and drops the inherited insert-row button. Button enabling is recomputed in
 * setToolBarState by asking the responder whether the selected rows can move. Clicks are forwarded
 * to the responder's moveUp and moveDown after the superclass has handled the event.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class ViewLineItemActionToolbarManager extends ViewActionToolbarManager {

    private JButton upButton;
    private JButton downButton;

    public ViewLineItemActionToolbarManager(Application application) {
        super(application);

        this.getVerticalToolBar().add(new ThinSeparator());

        upButton = createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move up", getVerticalToolBar());
        downButton = createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move down", getVerticalToolBar());
        // The removal comes after the new buttons are added, so the toolbar ends up with the
        // separator and arrows but no insert-row button.
        this.getVerticalToolBar().remove(this.getInsertRowButton());

        setToolBarState();
    }

    public JToolBar getToolBar() {
        return this.getVerticalToolBar();
    }

    public void setToolBarState() {
        super.setToolBarState();
        if (getResponder() == null)
            return;
        // Each early return leaves the arrow buttons in their current enabled state.
        if (!isViewTableFocused())
            return;
        if (!isEnabled())
            return;

        // The null checks let this run while the button fields are still unassigned.
        if (this.upButton != null)
            this.upButton.setEnabled(getResponder().canMoveUp());
        if (this.downButton != null)
            this.downButton.setEnabled(getResponder().canMoveDown());
    }

    protected void initStates() {
        super.initStates();
        if (this.upButton != null)
            this.upButton.setEnabled(false);
        if (this.downButton != null)
            this.downButton.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (e.getSource().equals(upButton))
            getResponder().moveUp();
        if (e.getSource().equals(downButton))
            getResponder().moveDown();
    }

    public JButton getUpButton() {
        return upButton;
    }

    public JButton getDownButton() {
        return downButton;
    }
}
