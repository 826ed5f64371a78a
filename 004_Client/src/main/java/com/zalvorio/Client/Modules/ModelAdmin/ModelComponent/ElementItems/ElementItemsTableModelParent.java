package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

/**
 * Interface to the ElementItemsTableModel
 */
public interface ElementItemsTableModelParent {

    /**
     * Called by the ElementItemsTableModel whenever row selection changes
     *
     * @param ei ElementItem
     */
 
    public void rowObjectChanged(ElementItem ei);
    
    /**
     * Update the dependencies display for an element item
     * @param ei ElementItem
     */
    
	public void rowObjectChangedDependencies(ElementItem ei);    
    
    /**
     * Return element item notes panel
     * @return ElementItemNotesPanel
     */
 
    public ElementItemNotesPanel getElementItemNotesPanel();
    
    /**
     * Returns true if the current elementItem is editable
     *
     * @return boolean
     */
 
    public boolean isCurrentElementItemEditable();
    
    /**
     * Get current element
     * @return Element
     */
    
    public Element getElement();
    
    /**
     * Get element items table model
     * @return ElementItemsTableModel
     */
    
    public ElementItemsTableModel getElementItemsTableModel();
}
