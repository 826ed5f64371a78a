/*
 * A searchable, multi-select list of element items used on both sides of the archiving screen,
 * with the archived flag fixed at construction deciding what setListData loads. The archived
 * variant builds its own vector from the element's non-viewable items that are archived and pass a
 * security check, while the current variant adopts the element's own item vector. dataChanged adds
 * or removes moved items and selects them, and getListTransferable wraps the present selection for
 * drag and drop.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Archiving;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

public class ArchivesList extends SearchableListBox {

    private Application application;
    private boolean archived;
    /**
     * Backing vector of the list; in the current variant it is replaced by the element's own item
     * vector, so dataChanged then edits that collection directly.
     */
    private Vector<ElementItem> listData = new Vector<ElementItem>();

    public ArchivesList(Application application, boolean archived) {
        // The superclass gets an empty vector and listData is swapped in right after.
        super(new Vector());
        setVector(listData);
        this.application = application;
        this.archived = archived;
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDragEnabled(true);
        setFont(Application.getStandardFont());
    }

    public void setListData(Element e, ImageIcon imageIcon) {

        int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, e);
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, widths, null);
        comboRenderer.setImage(imageIcon);
        setCellRenderer(comboRenderer);
        ObjectSecurity os;
        if (archived) {
            //load only the archived items the user has sufficient security access to
            listData.clear();
            for (ElementItem ei : e.getNonViewableElementItems()) {
                if (ei.isArchived()) {
                    os = ei.getSecurityAccess();
                    // An item is kept only when getContextSecLevel(3) returns 2 or more.
                    if (os.getContextSecLevel(3) >= 2) {
                        listData.add(ei);
                    }
                }
            }
        } else {
            // No copy is made: later adds and removes in dataChanged change the element's item
            // collection itself.
            listData = e.getElementItems();
        }
        setVector(listData);
    }

    public void dataChanged(Vector<ElementItem> changedData, boolean add) {
        // Null or empty changes leave the contents and selection as they were.
        if (changedData == null || changedData.isEmpty())
            return;
        if (add) {
            listData.addAll(changedData);
            // Added items are placed in ElementItem's natural order.
            Collections.sort(listData);
        } else {
            listData.removeAll(changedData);
        }
        setVector(listData);
        // After the vector is refreshed, the moved items are selected.
        setSelectedValues(changedData, true);
    }

    public Transferable getListTransferable() {
        // Arrays.asList gives a fixed-size list view over the selection array taken at this
        // moment.
        List selectedItems = Arrays.asList(getSelectedValues());
        return new ElementItemsTransferable(selectedItems);
    }

    /*
     * inner private class to handle element item transfer dnd
     */
    private class ElementItemsTransferable implements Transferable {
        private List entities;
        /**
         * Matching uses DataFlavor.equals, so the handler's dataFlavor must equal this flavor for
         * its drops to be accepted.
         */
        private DataFlavor[] flavors = {
                new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "ElementItem")
        };

        public ElementItemsTransferable(List entities) {
            this.entities = entities;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return Arrays.asList(flavors).contains(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (isDataFlavorSupported(flavor)) {
                return entities;
            }
            // An unsupported flavor yields null instead of an exception.
            return null;
        }
    }
}
