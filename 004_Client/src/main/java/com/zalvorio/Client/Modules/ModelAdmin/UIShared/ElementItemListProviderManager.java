package com.zalvorio.Client.Modules.ModelAdmin.UIShared;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeSelectorCellEditorPanel;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.table.TableCellEditor;

/**
 * Caches and manages RangeItemListProvider objects for
 * elements, and creates table cell editors for its elements
 */
public class ElementItemListProviderManager implements ActionListener {
    private Application             application;
    private ModelAdminDataModel     modelAdminDataModel;
    private ActionListenerManager   listenerManager;
    /**
     * TreeMap keys on the element's ordering, so Element must be comparable and two elements
     * comparing equal share one provider.
     */
    private TreeMap<Element, ElementItemListProvider> listProviders = new TreeMap<Element, ElementItemListProvider>();

    /**
     * Initialize the class
     * @param application a pointer to the Application instance
     * @param modelAdminDataModel a pointer to the ModelAdminDataModel
     */
    public ElementItemListProviderManager(Application application, 
                                          ModelAdminDataModel modelAdminDataModel) {
        this.application = application;
        this.modelAdminDataModel = modelAdminDataModel;
        listenerManager = new ActionListenerManager(this);
    }
    
    /**
     * Remove all cached listProviders
     */
    public void resetListProviders() {
        // Listeners are detached before clearing, so dropped providers no longer forward their
        // loading events through this manager.
        for (ElementItemListProvider lp : listProviders.values()) {
            lp.removeActionListener(this);
        }
        listProviders.clear();
    }

    /**
     * Gets a ElementItemListProvider for an element
     * @param element the element to return the LP for
     * @return the created ElementItemListProvider
     */
    public ElementItemListProvider getListProvider(Element  element) {
        // Only the first call for an element creates a provider and registers as its listener, so
        // each cached provider forwards its events once.
        if (listProviders.containsKey(element))
            return listProviders.get(element);
        ElementItemListProvider lp = 
            new ElementItemListProvider(application, modelAdminDataModel, element);
        listProviders.put(element, lp);
        lp.addActionListener(this);
        return lp;
    }
    
    /**
     * Listen to events from our ElementItemListProvider objects,
     * and then fire events from our ElementItemListProviderManager
     * so application can determine when a list is being loaded
     * @param ae the event 
     */
    public void actionPerformed(ActionEvent ae) {
        // Relays the provider's id and command unchanged, so listeners here see the same
        // "loadinglist" and "finishloadinglist" events.
        listenerManager.fireActionListeners(ae.getID(), ae.getActionCommand());
    }

    public ActionListenerManager getListenerManager() {
        return listenerManager;
    }
    
    /**
     * Creates a dialog cell editor for an Element
     * @param element the element to create the editor for
     * @return a TableCellEditor
     */
    public TableCellEditor createListProviderEditor(Element element) {
        // create and initialize the cell editor
        ElementItemListProvider lp  = getListProvider(element);
        RangeSelectorCellEditorPanel panel = new RangeSelectorCellEditorPanel(application, lp);
        DialogCellEditor dce = new DialogCellEditor(application, panel);
        // move the button to occupy the whole area of the editor
        dce.getEditorComponent().remove(dce.getEditorComponent().getTextField());
        dce.getEditorComponent().remove(dce.getEditorComponent().getButton());
        dce.getEditorComponent().add(dce.getEditorComponent().getButton(), BorderLayout.CENTER);
        dce.setButtonImage(lp.getDisplayImage());
        dce.getEditorComponent().getButton().setText(null);
        dce.setIsEditable(false);
        // The dialog opens as soon as editing starts and the cell cannot be typed into.
        dce.setInvokeDialogImmediately(true);
        return dce;
    }
}
