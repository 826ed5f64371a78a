/*
 * Supplies the range items of one Element as a cached list, loading them through the data model on
 * the first request, or on every request when dynamic loading is on. getItemList empties both the
 * element's own item collection and the cached vector, has the data model fill the element, and
 * copies the result. By default it then empties the element again. Listeners registered here hear
 * "loadinglist" before each load and "finishloadinglist" after it.
 */
package com.zalvorio.Client.Modules.ModelAdmin.UIShared;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeItemListProvider;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Gets list items for element items
 */
public class ElementItemListProvider implements RangeItemListProvider {
    private Application application;
    private ModelAdminDataModel dm;
    private Element element;
    private Vector<RangeItem> items = new Vector<RangeItem>();
    private boolean loadDynamically = false;
    private ActionListenerManager listenerManager;
    private boolean removeItemsFromElement;
    /**
     * Set after the first load; while loadDynamically is false, later getItemList calls return the
     * cached vector without touching the data model.
     */
    private boolean loaded = false;

    public ElementItemListProvider(Application app, ModelAdminDataModel dm, Element element) {
        // Defaults removeItemsFromElement to true, so loaded items are stripped from the element
        // once they are copied.
        this(app, dm, element, true);
    }
    
    public ElementItemListProvider(Application app, ModelAdminDataModel dm, Element element, boolean removeItemsFromElement) {
        this.application = app;
        this.dm = dm;
        this.element = element;
        this.removeItemsFromElement = removeItemsFromElement;
        listenerManager = new ActionListenerManager(this);
    }
    
    public void addActionListener(ActionListener list) {
        listenerManager.addActionListener(list);
    }

    public void removeActionListener(ActionListener list) {
        listenerManager.removeActionListener(list);
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof ElementItemListProvider))
            return false;
        ElementItemListProvider in = (ElementItemListProvider)o;
        // Providers count as equal when their elements are equal, whatever their flags or cached
        // items.
        return this.getElement().equals(in.getElement());
    }
    
    public Vector<RangeItem> getItemList() {
        if (isLoadDynamically() || !loaded) { 
            listenerManager.fireActionListeners(0, "loadinglist");
            // reset all element items
            element.getElementItems().removeAllElements();
            items.removeAllElements();
            // load the element items from the data model
            dm.loadElementItems(element, false, 4);
            // The copy must happen before the element is emptied below; reversing the order would
            // leave the cached list empty.
            items.addAll(element.getElementItems());
            // now remove the items from our UI element
            if (removeItemsFromElement) {
                element.getElementItems().removeAllElements();
                // Marks the element as no longer holding its items, matching its now empty
                // collection.
                element.setItemsLoaded(false);
            }
            loaded = true;
            listenerManager.fireActionListeners(0, "finishloadinglist");
        }
        // The same Vector instance is returned on every call, so a reload changes the contents a
        // caller already holds.
        return items;
    }

    public boolean isLoadDynamically() {
        return loadDynamically;
    }

    public void setLoadDynamically(boolean loadDynamically) {
        this.loadDynamically = loadDynamically;
    }
    
    public Element getElement() {
        return element;
    }

    public ImageIcon getDisplayImage() {
        return application.getImage(UIConstants.ELEMENT_SMALL); 
    }

    public boolean isLoaded() {
        return loaded;
    }

    public RangeElement getRangeElement() {
        return element;
    }
}
