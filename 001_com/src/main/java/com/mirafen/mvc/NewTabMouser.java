/*
 * Handles the mouse over a tab view's new-tab area. It highlights the area while the pointer is
 * over it and asks the controller for a new tab when button 1 is released inside.
 */
package com.mirafen.mvc;

class NewTabMouser extends Mouser {

    final TabView mapView;

    NewTabMouser(AbstractTabController controller) {
        super(controller, (short) 0, false);
        mapView = (TabView) controller.getView();
    }
    
    @Override
    public boolean hit() {
        return mapView.isInNewTab(getX(), getY());
    }
    
    @Override
    public boolean wantDblClk() {
        return false;
    }
    
    @Override
    public boolean down() {
        if (getButton() == 1) {
            mapView.setNewTabHighlight(true);
        }
        return true;
    }
    
    @Override
    public boolean move() {
        mapView.setNewTabHighlight(hit());
        return true;
    }
    @Override
    public boolean up() {
        mapView.setNewTabHighlight(false);
        // Releasing outside the area clears the highlight without opening a tab.
        if ((getButton() == 1) && hit()) {
            ((AbstractTabController) controller).onNewTab();
        }
        return true;
    }
    
    @Override
    public String getToolTipText() {
        return ((AbstractTabController) controller).getNewTabTooltipText();
    }
    
}
