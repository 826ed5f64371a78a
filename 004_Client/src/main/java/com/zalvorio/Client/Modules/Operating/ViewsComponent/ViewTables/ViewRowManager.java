/*
 * Adds and deletes rows of a balance view table and builds a cell key from per-level selectors.
 * insertRow shows a dialog with a combo box for each upper view level and a multi-select list for
 * the lowest visible level. processCellData then turns those choices into cell keys, fills
 * generated key segments, drops keys the view already has, has the data model create balance rows
 * and merges them into the cached view data. deleteRow removes the selected rows locally, sends
 * their balance keys to dataModel.deleteBalanceRows and reloads the table. The combos, searchers
 * and listbox fields are shared state: a panel builder must fill them before createDataFromDialog,
 * updateCombos or createKeySelectionData reads them.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInKeySegmentGeneratorClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.Find.SearchableList;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKeyConcatElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataCell;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Handles manipulations to view rows
 *  Insert Row(s)
 *  Delete Row(s)
 *  Key selection
 */
public class ViewRowManager {

    private Application application;
    private ViewBalanceTableModel tableModel;
    private OperatingDataModel dataModel;
    /**
     * Selector for each shown non-list level, keyed by the level's element. Both panel builders
     * clear and refill it. createDataFromDialog, updateCombos and createKeySelectionData read it.
     */
    private HashMap<Element, SearchableComboBox> combos = new HashMap<Element, SearchableComboBox>();
    /**
     * Searcher for each combo, filled only by createKeySelectionPanel. updateCombos expects an
     * entry here for every key in combos.
     */
    private HashMap<Element, ListSearcher> searchers = new HashMap<Element, ListSearcher>();
    /**
     * Starts as an empty list, so createDataFromDialog yields no keys until createInsertRowPanel
     * stores the lowest-level list here. If several levels took the list branch, the last one
     * built is the one read.
     */
    private SearchableListBox listbox = new SearchableListBox(new Vector());
    /**
     * Row height for the insert dialog's labels, combos and searcher buttons. The key selection
     * panel uses 20 instead.
     */
    private int componentHeight = 24;

    /**
     * Only stores collaborators. No UI is built until insertRow or createKeySelectionPanel runs.
     */
    public ViewRowManager(Application application, ViewBalanceTableModel tableModel, OperatingDataModel dataModel) {
        this.application = application;
        this.tableModel = tableModel;
        this.dataModel = dataModel;
    }

    /** Inserts row.
     *  @param trigger The trigger.
     */
    public void insertRow(JComponent trigger) {
        // The wait cursor and message cover the element item preload, which createInsertRowPanel
        // then reads level by level through getElementItemsForInsert. Both are reset before the
        // dialog is shown.
        getApplication().setCursorWait(trigger);
        getApplication().setMessageBarMessage(getApplication().getLocalName("Loading element items...")); // NON-NLS
        dataModel.loadElementItemsForInsert(tableModel.getView());
        StdDialog dlg = new StdDialog(application.getAppFrame(), application,
                application.getLocalName("Add Row(s)"), true); // NON-NLS
        dlg.setDraggable(true);
        dlg.setUndecorated(true);
        // A setupWindow failure is only printed, and the dialog is still built and shown.
        try {
            dlg.setupWindow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JPanel panel = createInsertRowPanel(dlg);
        // The dialog's tabbed pane is swapped for the selection panel in the centre of its top
        // panel.
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel, BorderLayout.CENTER);
        dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
        ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
        ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);
        dlg.pack();
        dlg.setLocationRelativeTo(tableModel.getFixedColBaseTable().getScrollPane());
        getApplication().setMessageBarReset();
        getApplication().setCursorDefault(trigger);
        // show dialog
        dlg.setVisible(true);
        // Any status other than ST_OK returns before any key is built or data is changed.
        if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
            return;
        }
        // Repaints right away so the area under the closed dialog is redrawn before the row insert
        // work starts.
        application.repaintAppPanelNow();
        processCellData();
    }

    /** Processes cell data.
     */
    private void processCellData() {
        // Runs only after the dialog closed with OK. It turns the dialog choices into keys,
        // filters them, creates balance rows and merges them, collecting every problem into one
        // message text that is shown at the end.
        getApplication().setCursorWait();
        getApplication().setMessageBarMessage(getApplication().getLocalName("Inserting rows...")); // NON-NLS
        StringBuffer messages = new StringBuffer();
        //// get data from dialog
        CellData cellData = createDataFromDialog();
        //// generate missing key segments and drop rows already in the view
        generateConcatenatedSegments(cellData, messages);
        // Add-in generation runs after concatenation, and the existing-row check runs after both.
        // That way the duplicate test sees keys with all generated segments filled in.
        generateAddInSegments(cellData, messages);
        removeExistingViewKeys(cellData, messages);
        // If every key was dropped as a duplicate, no rows are created and only the collected
        // messages are shown.
        if (cellData.getKeyCount() > 0) {
            View view = tableModel.getView();
            // The source view wraps a stripped clone of the class outline under the same view id.
            View sourceView = new View(view.getClassOutline().cloneStripped(), view.getViewId());
            ViewData fullViewData = dataModel.getData(tableModel.getVersion());
            //// With a client/server add-in of type 2, pass clones of the existing view keys along
            List<CellKey> existingKeys = new ArrayList();
            // existingKeys stays empty unless some add-in has type 2 and tier 1. Then each key of
            // the current view data is cloned onto the new cell data's version and class outline.
            // The break makes sure the copy happens once, even if several add-ins match.
            for (AddIn addin : view.getViewDefinition().getViewControl().getAddIns()) {
                if (addin.getType() != 2
                    || addin.getTier() != 1) {
                    continue;
                }
                for (CellKey k : fullViewData.getCellData().getCellKeysList()) {
                    existingKeys.add(k.clone(cellData.getVersion(), cellData.getClassOutline()));
                }
                break;
            }
            ////
            ViewData viewData = dataModel.createBalanceRows(sourceView, cellData, view, 
                application.getLocalName("View - Create Balance Row"), view.getViewId(), existingKeys);
            // From here cellData holds the keys returned by createBalanceRows, not the keys built
            // from the dialog.
            messages.append(viewData.getMessages().toString().trim());
            cellData = viewData.getCellData();
            //// Reject all new keys if any of them has its whole sibling group locked for workflow
            if (fullViewData != null && fullViewData.getCellData() != null) {
                for (CellKey newKey : cellData.getCellKeysList()) {
                    if (!fullViewData.isAllSiblingKeysLockedForWorkflow(newKey)) {
                        continue;
                    }
                    messages.append(application.getLocalName("Cannot insert lines where whole group is locked for workflow")).append("\n");
                    cellData.removeAllCellKeys();
                    break;
                }
            }
            //// Merge new rows into the view
            if (cellData.getKeyCount() > 0) {
                mergeNewRows(viewData);
            }
        }
        getApplication().setMessageBarReset();
        getApplication().setCursorDefault();
        // The information box appears only when there is text to show. The panel is repainted
        // afterwards so the closed box leaves no trace.
        if (messages.length() > 0) {
            application.getErrorManager().showInformationMessage(messages.toString());
            getApplication().repaintAppPanelNow();
        }
        // Focus goes back to the table on every path through this method.
        tableModel.getFixedColBaseTable().requestFocusInWindow();
    }

    /** Creates insert row panel.
     *  @param dlg The dialog (StdDialog)
     *  @return The insert row panel (JPanel[SpringLayout])
     */
    private JPanel createInsertRowPanel(StdDialog dlg) {
        // Builds a three-column grid (label, selector, searcher button) with one row per shown
        // level. It fills combos, listbox and an OK-state listener shared by all selectors.
        Vector<SearchableList> lists = new Vector();
        OkButtonStateSetter okSS = new OkButtonStateSetter(dlg.getOkButton(), lists);
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
                application.getLocalName("Select elements making up row(s)"))); // NON-NLS
        // Counts grid rows, so that makeCompactGrid receives the same row count as the number of
        // label, selector and searcher triples added.
        int rows = 0;
        combos.clear();
        // get selected elements
        Vector<ElementItemComboDisplay> selectedItems = wrapItems(getSelectedElementItemPath(), null);
        // order levels, putting the selection element first
        List<ViewLevel> levels = new ArrayList();
        // Puts the selection element's level first when the selection type is 0 and keeps the
        // others in order. For example, levels A, B, C with selection element C give C, A, B.
        for (ViewLevel viewLevel : tableModel.getView().getViewDefinition().getViewLevels()) {
            ViewSelection viewSelection = tableModel.getView().getViewDefinition().getViewSelection();
            if (viewSelection.getSelectionType() == 0
                && viewSelection.getSelectionElement().equals(viewLevel.getElement())) {
                levels.add(0, viewLevel);
            } else {
                levels.add(viewLevel);
            }
        }
        // go through levels and add combo boxes
        for (ViewLevel viewLevel : levels) {
            boolean selectionElement = false;
            ViewSelection viewSelection = tableModel.getView().getViewDefinition().getViewSelection();
            if (viewSelection.getSelectionType() == 0
                && viewSelection.getSelectionElement().equals(viewLevel.getElement())) {
                selectionElement = true;
            }
            // Hidden levels below the pivot are left out, except the selection element, which is
            // always shown.
            if (viewLevel.isHidden() && viewLevel.getView().getViewDefinition().isBelowPivot(viewLevel)
                && !selectionElement) {
                continue;
            }
            // Upper levels get a single-choice combo. The lowest visible level gets a list, and
            // each item selected in it becomes one new key in createDataFromDialog.
            if (!viewLevel.getView().getViewDefinition().isLowestVisibleLevel(viewLevel)) {
                panel.add(ComponentFactory.createFixedSizeLabel(viewLevel.getElement().getElementId(),
                    180, componentHeight, 4, false));
                Vector<ElementItem> list = dataModel.
                    getElementItemsForInsert(tableModel.getView(), viewLevel.getElement(), tableModel.getVersion());
                int[] w = getCellWidthsElementItems(viewLevel.getElement());
                SearchableComboBox cb = ComponentFactory.createFixedSizeComboBox(
                    300, componentHeight, wrapItems(list, w));
                MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(
                    application, w, cb);
                cb.setRenderer(renderer);
                panel.add(cb);
                initSelection(cb, viewLevel.getElement(), selectedItems);
                cb.addActionListener(okSS);
                lists.add(cb);
                combos.put(viewLevel.getElement(), cb);
                ListSearcher searcher = new ListSearcher(application);
                searcher.setParentDialog(dlg);
                searcher.setModelDialog(true);
                searcher.setDraggable(true);
                ComponentFactory.createFixedSizeButton(searcher, componentHeight, componentHeight);
                searcher.setSearchableList(cb);
                panel.add(searcher);
                // A selector with zero or one item is disabled. initSelection has already picked
                // the single item, so it still counts as selected for the OK button.
                if (cb.getItemCount() <= 1) {
                    cb.setEnabled(false);
                    searcher.setEnabled(false);
                }
            } else {
                // The label and the searcher sit in the NORTH of their own panels so they stay at
                // the top beside the taller ten-row list.
                JPanel labelPanel = new JPanel(new BorderLayout());
                labelPanel.add(ComponentFactory.createFixedSizeLabel(viewLevel.getElement().getElementId(),
                    120, componentHeight, 4, false), BorderLayout.NORTH);
                panel.add(labelPanel);
                Vector<ElementItem> list = dataModel.
                    getElementItemsForInsert(tableModel.getView(), viewLevel.getElement(), tableModel.getVersion());
                int[] w = getCellWidthsElementItems(viewLevel.getElement());
                SearchableListBox lb = new SearchableListBox(wrapItems(list, w));
                lb.setVisibleRowCount(10);
                MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(
                    application, w, null);
                lb.setCellRenderer(renderer);
                panel.add(new JScrollPane(lb));
                initSelection(lb, viewLevel.getElement(), selectedItems);
                lb.getSelectionModel().addListSelectionListener(okSS);
                lists.add(lb);
                listbox = lb;
                //// searcher
                ListSearcher searcher = new ListSearcher(application);
                // Unlike the combo searchers, the list's searcher is set not to close on select.
                searcher.setCloseOnSelect(false);
                searcher.setParentDialog(dlg);
                searcher.setModelDialog(true);
                searcher.setDraggable(true);
                ComponentFactory.createFixedSizeButton(searcher, componentHeight, componentHeight);
                searcher.setSearchableList(lb);
                JPanel searcherPanel = new JPanel(new BorderLayout());
                searcherPanel.add(searcher, BorderLayout.NORTH);
                panel.add(searcherPanel);
                if (lb.getItemCount() <= 1) {
                    lb.setEnabled(false);
                    searcher.setEnabled(false);
                }
            }
            rows++;
        }
        // update ok state
        okSS.setOkState();
        // Lays out rows by 3 columns, starting at 0,0, with 3 pixel gaps both ways.
        SpringUtilities.makeCompactGrid(panel, rows, 3, 0, 0, 3, 3);
        return panel;
    }

    /** Inits selection for combo.
     *  @param cb The combo box (SearchableComboBox)
     *  @param element The element (Element)
     *  @param selectedItems The selected items (Vector)
     */
    private void initSelection(SearchableComboBox cb, Element element,
            Vector<ElementItemComboDisplay> selectedItems) {
        // Selects index 0 first. With more than one item, it looks for the first path item of this
        // element and selects it if present. For example, path [A1, B7] for element B, with B7 at
        // index 4, selects index 4. If B7 is missing, index 0 stays, because the break ends the
        // search at the first item of the element.
        if (cb.getItemCount() > 0) {
            cb.setSelectedIndex(0);
        }
        if (cb.getItemCount() <= 1) {
            return;
        }
        for (ElementItemComboDisplay item : selectedItems) {
            if (!item.getElementItem().getElement().equals(element)) {
                continue;
            }
            int i = cb.indexOf(item);
            if (i >= 0) {
                cb.setSelectedIndex(i);
            }
            break;
        }
    }

    /** Inits selection for listbox.
     *  @param lb The listbox (SearchableListBox)
     *  @param element The element (Element)
     *  @param selectedItems The selected items (Vector)
     */
    private void initSelection(SearchableListBox lb, Element element,
            Vector<ElementItemComboDisplay> selectedItems) {
        // Works the same as the combo version. It also scrolls so the preselected entry is visible
        // among the ten shown rows.
        if (lb.getItemCount() > 0) {
            lb.setSelectedIndex(0);
        }
        if (lb.getItemCount() <= 1) {
            return;
        }
        for (ElementItemComboDisplay item : selectedItems) {
            if (!item.getElementItem().getElement().equals(element)) {
                continue;
            }
            int i = lb.indexOf(item);
            if (i >= 0) {
                lb.setSelectedIndex(i);
                lb.ensureIndexIsVisible(i);
            }
            break;
        }
    }

    /** Enables the OK button only while every list has a selection. **/
    private class OkButtonStateSetter implements ActionListener,
            ListSelectionListener {

        /**
         * Listens to combo action events and list selection events alike, so any change in any
         * selector re-evaluates the button.
         */
        private JButton ok;
        private Vector<SearchableList> lists;

        public OkButtonStateSetter(JButton ok, Vector<SearchableList> lists) {
            this.ok = ok;
            this.lists = lists;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            setOkState();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            setOkState();
        }

        /** Sets ok state. */
        public void setOkState() {
            // OK is enabled only when each registered list reports at least one selected item. For
            // example, two combos set and an empty list selection disable it. With no lists
            // registered, it stays enabled.
            boolean enabled = true;
            for (SearchableList sl : lists) {
                if (sl.getSelectedItemCount() == 0) {
                    enabled = false;
                    break;
                }
            }
            ok.setEnabled(enabled);
        }

    }

    //// Utility methods

    /** Returns cell widths element items.
     *  @param element The element (Element)
     *  @return Cell widths element items (int[])
     */
    private int[] getCellWidthsElementItems(Element element) {
        // Returns the code column width and the description column width. A null element gives
        // {40, 0}. Otherwise the first width comes from the element's maximum length, mask flag,
        // mask and the standard font, and the second is fixed at 260.
        int[] widths = new int[2];
        widths[0] = 40;
        if (element == null) {
            return widths;
        }
        int maxLength = element.getMaxLength();
        widths[0] = CommonUtilitiesClient.getDisplayWidthForMaskedString(maxLength,
                Application.getStandardFont(), element.isMasked(), element.getMask());
        widths[1] = 260;
        return widths;
    }

    /**
     * Wraps items.
     *
     * @param items
     *            The items (Vector)
     * @param widths
     *            The cell widths (int[])
     * @return Items wrapped as element item display (Vector)
     */
    private Vector<ElementItemComboDisplay> wrapItems(Vector<ElementItem> items, int[] widths) {
        // Each item becomes a display wrapper carrying the given widths. widths may be null, as
        // for the path lookup items.
        Vector<ElementItemComboDisplay> wrappedItems = new Vector();
        for (ElementItem item : items) {
            ElementItemComboDisplay display = new ElementItemComboDisplay(application, item);
            display.setWidths(widths);
            wrappedItems.addElement(display);
        }
        return wrappedItems;
    }

    /** Returns selected element item path. 
     *  @return Selected element item path (Vector)
     */
    private Vector<ElementItem> getSelectedElementItemPath() {
        // Falls back to the data model's default path when no row is selected or the selected row
        // has an empty path.
        ViewDataRow row = tableModel.getSelectedViewDataRow();
        if (row != null && !row.getElementItemPath().isEmpty()) {
            return row.getElementItemPath();
        }
        return dataModel.getDefaultSelectedElementItemPath();
    }

    /** Creates data from dialog.
     *  @return The data from dialog (CellData)
     */
    private CellData createDataFromDialog() {
        // Builds one key per item selected in listbox, plus each combo's current item. For
        // example, list picks X1 and X2 with combos at A3 and B5 give keys {X1,A3,B5} and
        // {X2,A3,B5}. With no list selection, the returned CellData has no keys.
        ClassOutline co = tableModel.getView().getClassOutline().cloneStripped();
        Version version = tableModel.getVersion().cloneStripped();
        Year year = tableModel.getSelectedYear();
        CellData cellData = new CellData(version, co, year);
        Object[] selected = listbox.getSelectedValues();
        for (int i = 0; selected != null && i < selected.length; i++) {
            // Each key starts with an empty id that updateKeyIdFromItems fills once all segments
            // are added.
            CellKey cellKey = new CellKey(version, co, year, ""); // NON-NLS
            // Items are stripped clones, so the new keys do not share element item objects with
            // the dialog's models.
            ElementItem mei = ((ElementItemComboDisplay) selected[i]).
                getElementItem().cloneStripped();
            cellKey.addKeySegmentItem(mei, co);
            cellData.addElementItem(mei);
            for (SearchableComboBox cb : combos.values()) {
                if (cb.getSelectedItem() == null) {
                    continue;
                }
                ElementItem ei = ((ElementItemComboDisplay) cb.getSelectedItem()).
                    getElementItem().cloneStripped();
                cellKey.addKeySegmentItem(ei, co);
                cellData.addElementItem(ei);
            }
            cellKey.updateKeyIdFromItems();
            cellData.addCellKey(cellKey);
        }
        return cellData;
    }

    /** Removes existing view keys.
     *  @param cellData The new cell data (CellData)
     *  @param messages The messages (StringBuffer)
     */
    private void removeExistingViewKeys(CellData cellData, StringBuffer messages) {
        // Marks every new key that isPartialMatch finds in the view's current cell data and adds
        // one line per key to messages. Keys are gathered first and removed after the loop, so the
        // key iterator is not changed while it runs.
        CellData viewCellData = dataModel.getData(tableModel.getVersion()).getCellData();
        Vector<CellKey> deleteKeys = new Vector();
        for (Iterator<CellKey> it = cellData.getCellKeys(); it.hasNext();) {
            CellKey key = it.next();
            if (viewCellData.isPartialMatch(key)) {
                deleteKeys.addElement(key);
                messages.append(key.getClassOutline()).append(" ").append(
                    key.getKeyId()).append(" ").append(application.getLocalName(
                    "Row already exists in view")).append("\n"); // NON-NLS
            }
        }
        if (deleteKeys.size() > 0) {
            cellData.removeCellKeys(deleteKeys);
        }
    }

    /** Generates concatenated segments.
     *  @param cellData The cell data (CellData)
     *  @param messages The messages (StringBuffer)
     */
    public void generateConcatenatedSegments(CellData cellData,
            StringBuffer messages) {
        // Uses the view's own class outline, not a stripped clone.
        ClassOutline co = tableModel.getView().getClassOutline();
        generateConcatenatedSegments(getApplication(), cellData, messages, co);
    }

    /** Generates concatenated segments.
     *  @param application The application (Application)
     *  @param cellData The cell data (CellData)
     *  @param messages The messages (StringBuffer)
     *  @param co The class outline (ClassOutline)
     */
    public static void generateConcatenatedSegments(Application application,
            CellData cellData, StringBuffer messages, ClassOutline co) {
        // For each class key with the concatenate option, fills that key's segment in each cell
        // key that lacks one, keyed by the physical sequence number. Items of the concat elements
        // are joined in sorted order. Elements whose maximum length exceeds their minimum go
        // through CommonUtilities.rpad to the maximum length. For example, "AB" with max length 4
        // and "7" with max length 3 give "AB  7  ", which is trimmed to "AB  7".
        boolean concat = false;
        for (ClassKey ck : co.getClassKeys()) {
            if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_CONCATENATE_ELEMENTS) {
                continue;
            }
            concat = true;
            for (Iterator<CellKey> it = cellData.getCellKeys(); it.hasNext();) {
                CellKey cellKey = it.next();
                Integer phy = new Integer(ck.getPhysicalSeqNo());
                if (cellKey.getKeySegmentItems().containsKey(phy)) {
                    continue;
                }
                StringBuilder itemId = new StringBuilder();
                StringBuilder desc = new StringBuilder();
                String natAccountType = "";
                // Sorts the class key's own concat element list in place before reading it.
                Collections.sort(ck.getConcatElements());
                for (ClassKeyConcatElement concatElement : ck.getConcatElements()) {
                    ElementItem item = cellKey.getSegmentItem(concatElement.getElement());
                    String citem = item.getElementItem();
                    // pad to max length when the element has variable length
                    if (concatElement.getElement().getMaxLength() >
                        concatElement.getElement().getMinLength()) {
                        citem = CommonUtilities.rpad(citem, " ", concatElement.getElement().getMaxLength());
                    }
                    itemId.append(citem);
                    // Descriptions of flagged elements are joined with spaces. Natural account
                    // type comes from the last natural account element in the order.
                    if (concatElement.isUseDescription()) {
                        desc.append(item.getElementItemDescription()).append(" ");
                    }
                    if (concatElement.getElement().isNaturalAccount()) {
                        natAccountType = item.getNatAccountType();
                    }
                }
                // An id that passes the element's isItemValid check becomes a new segment item,
                // its description cut to 256 characters. Otherwise a message is added and the key
                // keeps its gap.
                if (ck.getElement().isItemValid(itemId.toString().trim())) {
                    ElementItem newItem = new ElementItem(ck.getElement().cloneStripped(),
                        itemId.toString().trim());
                    if (desc.length() > 256) desc.setLength(256);
                    newItem.setElementItemDescription(desc.toString().trim());
                    newItem.setNatAccountType(natAccountType);
                    // Generated items get unlimited security for the session user.
                    newItem.setSecurityUnlimited(application.getSessionManager().getUser());
                    cellKey.addKeySegmentItem(newItem, co);
                    cellKey.updateKeyIdFromItems();
                } else {
                    messages.append(ck.getElement()).append(" ").append(itemId.toString().trim()).
                        append(" - ").append(application.
                        getLocalName("Item generated through concatenation does not conform to Element constraints\n"));
                }
            }
        }
        // The cell data's item list is refreshed from the keys once, only if some class key used
        // concatenation.
        if (concat) {
            cellData.updateElementItemsFromKeys();
        }
    }

    /** Generates add in segments.
     *  @param cellData The cell data (CellData)
     *  @param messages The messages (StringBuffer)
     */
    public void generateAddInSegments(CellData cellData,
            StringBuffer messages) {
        // Uses the view's own class outline for the add-in generators.
        ClassOutline co = tableModel.getView().getClassOutline();
        generateAddInSegments(getApplication(), cellData, messages, co);
    }

    /** Generates add in segments.
     *  @param application The application (Application)
     *  @param cellData The cell data (CellData)
     *  @param messages The messages (StringBuffer)
     *  @param co The class outline (ClassOutline)
     */
    public static void generateAddInSegments(Application application,
            CellData cellData, StringBuffer messages, ClassOutline co) {
        // load add ins
        Vector<AddIn> addIns = new Vector();
        // Collects each distinct add-in that is attached to a class key with the add-in option,
        // has the class key generator type and has a non-blank client object.
        for (ClassKey ck : co.getClassKeys()) {
            if (ck.getGenerateOption() != ClassKey.GENERATE_OPTION_ADD_IN ||
                ck.getAddIn() == null ||
                ck.getAddIn().getType() != AddIn.ADDIN_TYPE_CLASS_KEY_GENERATOR ||
                ck.getAddIn().getClientObject() == null ||
                ck.getAddIn().getClientObject().trim().length() <= 0) {
                continue;
            }
            if (!addIns.contains(ck.getAddIn())) {
                addIns.addElement(ck.getAddIn());
            }
        }
        // get add ins
        for (AddIn addin : addIns) {
            // A null generator from the add-in manager skips that add-in's key pass.
            AddInKeySegmentGeneratorClient kg = application.getAddInManager().
                createAddInKeySegmentGeneratorClient(addin);
            if (kg != null) {
                for (Iterator<CellKey> it = cellData.getCellKeys(); it.hasNext();) {
                    CellKey cellKey = it.next();
                    // A snapshot of each key's segments before the generator runs lets the loop
                    // below give unlimited security only to the items the add-in added.
                    Vector<ElementItem> beforeAddIn = new Vector();
                    beforeAddIn.addAll(cellKey.getKeySegmentItemsList());
                    kg.genMissingKeySegments(application, co, cellKey);
                    cellKey.updateKeyIdFromItems();
                    for (ElementItem ei : cellKey.getKeySegmentItemsList()) {
                        if (beforeAddIn.contains(ei))
                            continue;
                        ei.setSecurityUnlimited(application.getSessionManager().getUser());
                    }
                }
            }
            // The cell data's item list is refreshed from the keys after each add-in's pass.
            if (addIns.size() > 0) {
                cellData.updateElementItemsFromKeys();
            }
        }
    }

    /** Merge new rows.
     *  @param viewData The new view data (ViewData)
     */
    private void mergeNewRows(ViewData viewData) {
        // Returns without change when no data is cached for the version. The existing rows are
        // flattened once before merging, so rows attached during this merge are not found by later
        // lookups.
        ViewData fullViewData = dataModel.getData(tableModel.getVersion());
        if (fullViewData == null) {
            return;
        }
        ArrayList<ViewDataRow> allExistingRows = fullViewData.getRootRow().getAllChildRows();
        for (ViewDataRow child : viewData.getRootRow().getChildRows().values()) {
            // Top-level new rows whose type is neither 0 nor 1 are skipped, unless the view has no
            // rows yet, in which case every top-level row is merged.
            if (child.getRowType() != 1 
                && child.getRowType() != 0 && allExistingRows.size() > 0) { 
                continue;
            }
            mergeNewRow(fullViewData.getRootRow(), child, allExistingRows);
        }
        // Row count and exploded rows are rebuilt before reload, so the expanded row list used for
        // selection includes the new rows.
        fullViewData.updateRowCount();
        fullViewData.explodeRows();
        tableModel.reload(-1);
        // select new row
        ArrayList<ViewDataRow> rows = viewData.getRootRow().getAllChildBalanceRows();
        if (rows.size() > 0) {
            int r = tableModel.getExpandedRows().indexOf(rows.get(0));
            if (r >= 0) {
                tableModel.getFixedColBaseTable().setSelectedCell(r, 3);
            }
            tableModel.getFixedColBaseTable().requestFocusInWindow();
        }
        // merge cell data
        CellData viewCellData = fullViewData.getCellData();
        if (viewCellData != null) {
            viewCellData.addCellKeys(viewData.getCellData().getCellKeysList());
        }
        // merge item notes
        for (ArrayList<ElementItemNote> notesList : viewData.getItemNotes().values()) {
            for (ElementItemNote note : notesList) {
                note.setPlainTextLength(Application.getPlainTextLengthForHTML(note.getNote()));
                ArrayList<ElementItemNote> fullNotesList = fullViewData.getItemNotes().get(note.getElementItem());
                if (fullNotesList == null) {
                    fullNotesList = new ArrayList();
                    fullNotesList.add(note);
                    fullViewData.getItemNotes().put(note.getElementItem(), fullNotesList);
                } else {
                    if (!fullNotesList.contains(note)) {
                        fullNotesList.add(note);
                    }
                }
            }
        }
    }

    /** Merge new row.
     *  @param parent The existing parent row (ViewDataRow)
     *  @param row The row (ViewDataRow)
     *  @param allExistingRows Array list of all existing rows (ArrayList[ViewDataRow])
     */
    private void mergeNewRow(ViewDataRow parent, ViewDataRow row, 
            ArrayList<ViewDataRow> allExistingRows) {
        // A row equal to an existing one is not added. Instead its type 0 and 1 children are
        // merged under the existing row. For example, existing Region>Dept with new
        // Region>Dept>Acct finds Region and Dept and attaches only Acct under the existing Dept.
        int i = allExistingRows.indexOf(row);
        if (i >= 0) {
            ViewDataRow newParent = allExistingRows.get(i);
            for (ViewDataRow child : row.getChildRows().values()) {
                if (child.getRowType() != 1 
                    && child.getRowType() != 0) { 
                    continue;
                }
                mergeNewRow(newParent, child, allExistingRows);
            }
        } else {
            // A row not found is attached with its whole subtree. Numeric rollup columns link its
            // cells to parent totals, every cell flags its related cells for recalculation, and
            // the full path is expanded so the row shows.
            parent.addChildRow(row);
            for (ViewDataCell cell : row.getViewCells().values()) {
                ViewColumn vc = tableModel.getView().getViewDefinition().getViewColumns().elementAt(cell.getViewColumn());
                if (vc == null) {
                    continue;
                }
                if (vc.isRollupColumnAmts() && vc.isNumericColumn()) {
                    row.addReferencesToParents(cell);
                }
                cell.setRelatedCellsToRecalc();
            }
            row.expandFullPath();
        }
    }

    /** Deletes row.
     */
    public void deleteRow() {
        // Returns without asking when the table model says no row can be deleted. Choosing
        // anything but Yes returns focus to the table and changes nothing.
        if (!tableModel.canDeleteRow()) {
            return;
        }
        int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
            getApplication().getLocalName("Are you sure you want to delete selected row(s)?"),
            getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION); // NON-NLS
        if (ret != JOptionPane.YES_OPTION) {
            tableModel.getFixedColBaseTable().requestFocusInWindow();
            return;
        }
        getApplication().repaintAppPanelNow();
        getApplication().setCursorWait();
        // get range of selected rows
        int r1 = tableModel.getFixedColBaseTable().getSelectionModel().getMinSelectionIndex();
        int r2 = tableModel.getFixedColBaseTable().getSelectionModel().getMaxSelectionIndex();
        // delete selected rows
        Vector<ViewDataRow> deletes = new Vector();
        for (int r = r1; r <= r2; r++) {
            ViewDataRow row = tableModel.getViewDataRowAt(r);
            deletes.addElement(row);
        }
        for (ViewDataRow row : deletes) {
            ViewDataRow delete = row;
            ViewDataRow parent = row.getParentRow();
            // Climbs while the parent has type 0, a non-zero level type, and the current row as
            // its only balance or summary child. For example, deleting the sole account under a
            // department removes the department too, so no empty group remains.
            while (parent != null && parent.getRowType() == 0
                && parent.getLevelType() != 0 
                && parent.isOnlyBalanceOrSummaryChild(delete)) {
                delete = parent;
                parent = parent.getParentRow();
            }
            if (delete.getParentRow() != null) {
                delete.getParentRow().removeChildRow(delete);
            }
        }
        // update data model
        dataModel.getData(tableModel.getVersion()).updateRowCount();
        dataModel.getData(tableModel.getVersion()).explodeRows();
        //// delete from server
        // create cell data for deleted balance rows 
        CellData deleteCellData = new CellData(tableModel.getVersion(),
            tableModel.getView().getClassOutline(), tableModel.getSelectedYear());
        Vector<ViewDataRow> deletedBalanceRows = new Vector();
        for (ViewDataRow delete : deletes) {
            if (delete.getRowType() == 1) {
                deletedBalanceRows.addElement(delete);
            } else {
                // Any balance row in this node's tree is a deleted row, add to collection
                deletedBalanceRows.addAll(delete.getAllChildBalanceRows());
            }
        }
        for (ViewDataRow deletedBalanceRow : deletedBalanceRows) {
            CellItem cellItem = deletedBalanceRow.getCellItem();
            if (cellItem != null && cellItem.getCellKey() != null) {
                CellKey cellKey = cellItem.getCellKey();
                // skip keys that were already collected
                if (deleteCellData.containsCellKey(cellKey)) {
                    continue;
                }
                deleteCellData.addCellKey(cellKey);
            }
        }
        dataModel.deleteBalanceRows(tableModel.getView(), deleteCellData,
            application.getLocalName("View - Delete Balance Row"), // NON-NLS
            tableModel.getView().getViewId());
        // The deleted keys are also removed from the cached cell data, so a later insert of the
        // same key is not reported as already existing.
        CellData viewCellData = dataModel.getData(tableModel.getVersion()).getCellData();
        viewCellData.removeCellKeys(deleteCellData.getCellKeysList());
        tableModel.reload(-1);
        tableModel.getFixedColBaseTable().requestFocusInWindow();
        // select the row above the first deleted one
        if (--r1 < 0) r1 = 0;
        if (r1 < tableModel.getRowCount()) {
            tableModel.getFixedColBaseTable().setSelectedRow(r1, 1);
        }
        getApplication().setCursorDefault();
    }
    
    /** Gets the application. 
     *  @return The application (Application)
     */
    public Application getApplication() {
        return application;
    }

    /** Creates key selection panel.
     *  @param dlg The dialog (StdDialog)
     *  @return The key selection panel (JPanel[SpringLayout])
     */
    public JPanel createKeySelectionPanel(StdDialog dlg) {
        // Like the insert panel, but every shown level gets a 20-pixel combo, with no list box and
        // no OK-state listener. Hidden levels below the pivot are always skipped. It also records
        // each searcher for updateCombos.
        Vector<SearchableList> lists = new Vector();
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            application.getLocalName("Select elements making up key"))); // NON-NLS
        int rows = 0;
        combos.clear();
        // get selected elements
        Vector<ElementItemComboDisplay> selectedItems = wrapItems(getSelectedElementItemPath(), null);
        // go through levels and add combo boxes
        for (ViewLevel viewLevel : tableModel.getView().getViewDefinition().getViewLevels()) {
            if (viewLevel.isHidden() && viewLevel.getView().getViewDefinition().isBelowPivot(viewLevel)) {
                continue;
            }
            panel.add(ComponentFactory.createFixedSizeLabel(viewLevel.getElement().getElementId(), 180, 20,
                4, false));
            Vector<ElementItem> list = dataModel.
                getElementItemsForInsert(tableModel.getView(), viewLevel.getElement(), tableModel.getVersion());
            int[] w = getCellWidthsElementItems(viewLevel.getElement());
            SearchableComboBox cb = ComponentFactory.createFixedSizeComboBox(300, 20, wrapItems(list, w));
            MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(application, w, cb);
            cb.setRenderer(renderer);
            panel.add(cb);
            initSelection(cb, viewLevel.getElement(), selectedItems);
            lists.add(cb);
            combos.put(viewLevel.getElement(), cb);
            ListSearcher searcher = new ListSearcher(application);
            searcher.setModelDialog(true);
            searcher.setDraggable(true);
            ComponentFactory.createFixedSizeButton(searcher, 20, 20);
            searcher.setSearchableList(cb);
            searcher.setParentDialog(dlg);
            panel.add(searcher);
            searchers.put(viewLevel.getElement(), searcher);
            if (cb.getItemCount() <= 1) {
                cb.setEnabled(false);
                searcher.setEnabled(false);
            }
            rows++;
        }
        SpringUtilities.makeCompactGrid(panel, rows, 3, 0, 0, 3, 3);
        return panel;
    }

    /** Update combos. */
    public void updateCombos() {
        // Reloads each combo's backing vector in place from the data model, then tries to restore
        // the previous selection. A combo is enabled whenever it has at least one item, so a
        // single-item combo disabled at build time becomes enabled here.
        Element element;
        SearchableComboBox cb;
        for (Iterator<Element> it = combos.keySet().iterator(); it.hasNext();) {
            element = it.next();
            cb = combos.get(element);
            Object s = cb.getSelectedItem();
            Vector v = cb.getVector();
            v.clear();
            int[] w = getCellWidthsElementItems(element);
            Vector list = wrapItems(dataModel.getElementItemsForInsert(tableModel.getView(), element, tableModel.getVersion()), w);
            v.addAll(list); // fill vector
            cb.updateForChangesToModel();
            if (s != null) {
                cb.setSelectedItem(s);
            }
            if (cb.getItemCount() > 0) {
                cb.setEnabled(true);
                searchers.get(element).setEnabled(true);
            } else {
                cb.setEnabled(false);
                searchers.get(element).setEnabled(false);
            }
        }
    }

    /** Creates key selection data.
     *  @return The key selection data (CellKey)
     */
    public CellKey createKeySelectionData() {
        // Builds one key from the current item of each combo, using stripped clones of the items,
        // outline and version. Combos without a selection add no segment. After
        // createInsertRowPanel, combos lacks the list level.
        ClassOutline co = tableModel.getView().getClassOutline().cloneStripped();
        Version version = tableModel.getVersion().cloneStripped();
        Year year = tableModel.getSelectedYear();
        CellKey cellKey = new CellKey(version, co, year, ""); // NON-NLS
        for (SearchableComboBox cb : combos.values()) {
            if (cb.getSelectedItem() == null) {
                continue;
            }
            ElementItem ei = ((ElementItemComboDisplay) cb.getSelectedItem()).
                getElementItem().cloneStripped();
            cellKey.addKeySegmentItem(ei, co);
        }
        cellKey.updateKeyIdFromItems();
        return cellKey;
    }

}
