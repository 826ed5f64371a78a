/*
 * Supplies the Swing table model that lists, edits, inserts, deletes, reorders and searches the
 * items of one element, for the model admin module. The element comes from the shared
 * ModelAdminDataModel, and the table reads the element's item vector directly, so every edit
 * changes those ElementItem objects in place. Each accepted edit goes through setDirty, which
 * stamps the item and raises the dirty flags on both the module and the data model. Row selection
 * and item edits are reported to the parent panel. The wiring methods let a notes panel read and
 * write the note for the selected row's chosen version and year. When the note column is enabled,
 * a background task refreshes that column.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ElementItems;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.FindStatus;
import com.zalvorio.Client.UIComponents.Misc.LocalString;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonLists;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

/**
 * Implements WiredDataModel so linked panels can read and write the selected item by object id. It
 * also listens for its own move-up and move-down toolbar buttons.
 */
public class ElementItemsTableModel extends BaseTableModel implements WiredDataModel, ActionListener {

    private ModelAdminDataModel dm;
    private Module module;
    private ElementItemsTableModelParent elementItemsTableModelParent;
    private User sessionUser;
    private Element element;
    private Vector<ElementItem> elementItems;
    /**
     * Kept for the model's lifetime, so the same attribute set is handed to every print call and
     * its print dialog.
     */
    private PrintRequestAttributeSet printerAttr;
    private JButton moveUp;
    private JButton moveDown;
    /**
     * When false, updateObject still stores note text but does not mark the item or module dirty.
     */
    private boolean registerChange = true;

    /**
     * Adds a sixth column (index 5) that shows whether an item has notes; it also decides whether
     * a NotesStatusSetter is created.
     */
    private boolean includeNoteIndicator = false;

    /**
     * Null unless includeNoteIndicator was true at construction; exit() relies on that null check.
     */
    private NotesStatusSetter notesStatusSetter;

    public ElementItemsTableModel(Application application, ModelAdminDataModel dm, Module module,
                                  ElementItemsTableModelParent elementItemsTableModelParent, boolean includeNoteIndicator) {
        super(application);
        this.dm = dm;
        this.module = module;
        this.elementItemsTableModelParent = elementItemsTableModelParent;
        this.includeNoteIndicator = includeNoteIndicator;
        sessionUser = getApplication().getSessionManager().getSession().getUser();
        // Must run before markDefaultElementItem and before any column query, since nearly every
        // method reads element or elementItems.
        setElement(dm.getElementForItems());
        printerAttr = new HashPrintRequestAttributeSet();
        if (includeNoteIndicator) {
            notesStatusSetter = new NotesStatusSetter();
        }

        markDefaultElementItem();
    }

    /**
     * Rows are read from the element's own vector, so inserts and deletes made through
     * getElement().getElementItems() and through getElementItems() reach the same list.
     */
    public void setElement(Element element) {
        this.element = element;
        this.elementItems = element.getElementItems(); // elements viewable by user
    }

    /**
     * Finds the element's default item in the displayed list by equality, then flags that list
     * instance and makes it the element's default. The element's reference then points at the
     * displayed object, so setValueAt can clear the old default's flag on the row the user sees.
     */
    public void markDefaultElementItem() {
        ElementItem di = element.getDefaultElementItem();
        if (di != null) {
            int i = elementItems.indexOf(di);
            if (i >= 0) {
                elementItems.elementAt(i).setDefaultItem(true);
                element.setDefaultElementItem(elementItems.elementAt(i));
            }
        }
    }

    /* --------------- Render Methods -------------- */

    @Override
    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        // Returning null, including after a break, leaves the column with the table's default
        // editor.
        switch (col) {
            case 0: // item code
                // A masked element gets a formatted field that enforces the mask while typing. If
                // the mask text cannot be parsed, the stack trace is printed and the column falls
                // back to the default editor.
                if (getElement().isMasked()) {
                    try {
                        MaskFormatter mf = new MaskFormatter(getElement().getMask().trim());
                        JFormattedTextField mtf = new JFormattedTextField(mf);
                        BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), mtf);
                        return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Unmasked codes are limited only by length, capped at the element's maximum.
                    getBaseTable().setColumnInputLimit(0, getElement().getMaxLength());
                }
                break;
            case 2: { // nat acc type
                // The natural account type column takes a combo editor only for natural account
                // elements; for other elements it stays read-only through isCellEditable.
                if (!getElement().isNaturalAccount()) {
                    break;
                }
                // Each list entry wraps a key in a LocalString, so the combo shows localized text
                // while setValueAt stores only the key.
                Vector<LocalString> naList = new Vector();
                for (String na : CommonLists.getNaturalAccountList()) {
                    naList.addElement(new LocalString(na, getApplication()));
                }
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, naList));
            }
            case 3:
            case 4:
                JCheckBox cb = new JCheckBox();
                cb.setHorizontalAlignment(SwingConstants.CENTER);
                return new DefaultCellEditor(cb);
        }
        return null;
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
            case 3: // disabled
            case 4: // default
                return new CheckBoxCellRenderer(getApplication());
            // The note column shows a fixed note icon. getValueAt returns non-null for this column
            // only when the item has notes.
            case 5: // note
                RowLockCellRenderer cr = new RowLockCellRenderer(getApplication());
                cr.setIcon(getApplication().getImage(UIConstants.NOTE_INDICATOR));
                return cr;
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        // Gives five columns, or six with the note indicator; column index 5 exists only in the
        // second case.
        return 5 + (includeNoteIndicator ? 1 : 0);
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                int maxWidth = getElement().getMaxLength();
                Font font = getApplication().getStandardFont();
                // Width comes from the mask-aware display width of one character more than the
                // maximum code length. It never goes below 50 pixels, so a short code such as a
                // 2-character one still gets a usable column.
                int w = CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth + 1, font, getElement().isMasked(), getElement().getMask());
                if (w < 50) {
                    w = 50;
                }
                return w;
            case 1:
                return 300;
            case 2:
                return 80;
            case 3:
                return 50;
            case 4:
                return 50;
            case 5:
                return 28;
        }
        return -1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                if (getElement() == null) {
                    return getApplication().getLocalName("Element\nItem");
                } else {
                    // Turns the first space of the element id into a line break for a two-line
                    // header: "Cost Centre" becomes "Cost\nCentre". An id with no space stays on
                    // one line.
                    return getElement().getElementId().replaceFirst(" ", "\n");
                }
            case 1:
                return getApplication().getLocalName("Item\nDescription");
            case 2:
                return getApplication().getLocalName("Natural\nAccount Type");
            case 3:
                return getApplication().getLocalName("Disable");
            case 4:
                return getApplication().getLocalName("Default");
            case 5:
                return getApplication().getLocalName("Note");
        }
        return null;
    }

    @Override
    public int getRowCount() {
        // Shows ten blank rows past the last item, with a floor of 20 rows. 3 items give 20 rows,
        // since 13 is below 20; 15 items give 25 rows.
        if ((getPopulatedRowCount() + 10) < 20) {
            return 20;
        }
        return getPopulatedRowCount() + 10;
    }

    @Override
    public int getPopulatedRowCount() {
        // Counts the element's vector rather than the elementItems field, so the two must be the
        // same vector for counts and row lookups to agree.
        return getElement().getElementItems().size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return isCellEditable(rowIndex, columnIndex, false);
    }

    /**
     * Checks run from broad to narrow and the first failure ends the search: module enabled, lock
     * held by another session, natural account column, item security, default column lock,
     * creation rights for the code column, then the fixed read-only note column. bypasslockcheck
     * skips only the other-session lock test.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex, boolean bypasslockcheck) {
        if (!isEnabled()) {
            return false;
        }

        // check context for locked elements
        if (!bypasslockcheck && CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getElement())) {
            return false;
        }

        // check natural account
        if (!getElement().isNaturalAccount() && columnIndex == 2) {
            return false;
        }

        // check security
        ElementItem ei = getElementItem(rowIndex);
        if (ei != null) {
            // An item with no security access object is read-only. An item whose context level for
            // index 3 is 2 or less is also read-only.
            if (ei.getSecurityAccess() == null) {
                return false;
            }
            // check context security
            if (ei.getSecurityAccess().getContextSecLevel(3) <= 2) {
                return false;
            }
        }

        // check element locks
        // check context locks
        if (columnIndex == 4 && !isElementEditable()) {
            return false;
        }

        // check is new items creation is OK
        if (columnIndex == 0 && !canCreateItems()) {
            return false;
        }

        if (columnIndex == 5) {
            return false;
        }

        return super.isCellEditable(rowIndex, columnIndex);
    }

    protected boolean isElementEditable() {
        // is there a lock
        return getModelAdminDataModel().isElementEditable(getElement());
    }

    /**
     * This is used to determine whether the Element (not ElementItem) passed in
     * the constructor allow generation of new items
     */
    protected boolean canCreateItems() {
        return getElement().canCreateItems();
    }

    /**
     * Treats the table as locked when the module is disabled or another session holds the element.
     * Insert, append and delete all consult this.
     */
    private boolean isTableLocked() {
        // check module
        if (!isEnabled()) {
            return true;
        }

        // check context for locked elements
        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), getElement())) {
            return true;
        }

        return false;
    }

    /**
     * Blank rows are ignored. Both rejected code entries return before setDirty, so they leave the
     * item unchanged and not dirty.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        ElementItem ei = getElementItem(rowIndex);
        if (ei == null) {
            return;
        }
        switch (colIndex) {
            case 0:
                String eiStr = "";
                if (getElement().isMasked()) {
                    // With literal characters excluded, stringToValue strips the mask's fixed
                    // characters: under a "##-##" mask, "12-34" is stored as "1234". Text that
                    // does not fit the mask raises an exception and shows the message.
                    try {
                        MaskFormatter mf = new MaskFormatter(getElement().getMask().trim());
                        mf.setValueContainsLiteralCharacters(false);
                        eiStr = CommonUtilities.rtrim(mf.stringToValue(value.toString()).toString());
                    } catch (Exception ex) {
                        getApplication().Msg("Item does not conform to mask");
                        return;
                    }
                } else {
                    eiStr = CommonUtilities.rtrim(value.toString());
                }
                int len = eiStr.length();
                // The right-trimmed code must fall within the element's inclusive length range.
                // With a minimum of 2 and a maximum of 6, "AB" and "ABCDEF" pass, while "A" and
                // "ABCDEFG" are refused.
                if (len <= getElement().getMaxLength() && len >= getElement().getMinLength()) {
                    ei.setElementItem(eiStr);
                    // The parent hears about a code change through rowObjectChanged, and about a
                    // description change through rowObjectChangedDependencies.
                    elementItemsTableModelParent.rowObjectChanged(ei);
                } else {
                    getApplication().Msg("Item is incorrect length");
                    return;
                }
                break;
            case 1:
                ei.setElementItemDescription(value.toString());
                elementItemsTableModelParent.rowObjectChangedDependencies(ei);
                break;
            case 2:
                // The combo editor hands back a LocalString, and only its key is stored on the
                // item.
                LocalString ls = (LocalString) value;
                ei.setNatAccountType(ls.getKey());
                break;
            case 3:
                ei.setDisabled((Boolean) value);
                break;
            // Only one default at a time: the old default is unflagged and its row repainted. If
            // the old default is at row 2 and the user ticks row 5, row 2 is refreshed and row 5
            // becomes the default. Re-ticking the current default skips the extra repaint.
            case 4:
                ElementItem currDef = getElement().getDefaultElementItem();
                if (currDef != null) {
                    currDef.setDefaultItem(false);
                }
                int i = getElementItems().indexOf(currDef);
                if (i >= 0 && i != rowIndex) {
                    fireTableCellUpdated(i, 4);
                }
                getElement().setDefaultElementItem(ei);
                ei.setDefaultItem(true);
                break;
        }
        setDirty(ei);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ElementItem ei = getElementItem(rowIndex);
        if (ei == null) {
            return null;
        }
        switch (columnIndex) {
            case 0:
                // A new item whose code is blank shows an empty cell instead of an empty masked
                // pattern.
                if (CommonUtilities.rtrim(ei.getElementItem()).length() == 0) {
                    return "";
                }
                return ei.getMaskedElementItem();
            case 1:
                return ei.getElementItemDescription();
            case 2:
                if (!getElement().isNaturalAccount()) {
                    return null;
                }
                return new LocalString(ei.getNatAccountType(), getApplication());
            case 3:
                // Boolean.TRUE and Boolean.FALSE are returned so the checkbox renderer and editor
                // receive Boolean objects.
                return ei.isDisabled() ? Boolean.TRUE : Boolean.FALSE;
            case 4:
                return ei.isDefaultItem() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return ei.isNotes() ? getApplication().getLocalName("Valid notes") : null;
        }
        return null;
    }

    /* --------------- Insert Row Methods -------------- */
    @Override
    public boolean canInsertRowAbove(int row) {
        // Inserting rows needs item creation rights and an unlocked table. Only after both pass
        // does the base table's own rule apply.
        if (!getElement().canCreateItems()) {
            return false;
        }
        if (isTableLocked()) {
            return false;
        }
        return super.canInsertRowAbove(row);
    }

    @Override
    public boolean canInsertRowBelow(int row) {
        if (!getElement().canCreateItems()) {
            return false;
        }
        if (isTableLocked()) {
            return false;
        }
        return super.canInsertRowBelow(row);
    }

    /* --------------- Delete Row Methods -------------- */
    @Override
    public boolean canDeleteRow(int row) {
        // Deletion is judged over the whole selected block, clamped to populated rows. One
        // undeletable item blocks the whole delete.
        if (getPopulatedRowCount() <= 0) {
            return false;
        }

        // check locks
        if (isTableLocked()) {
            return false;
        }

        // check each row in selected table block
        int[] selRange = getSelectedRange();
        int selFirstRow = selRange[0];
        int selLastRow = selRange[1];

        // no valid selection
        if (selFirstRow < 0 || selLastRow < selFirstRow) {
            return false;
        }

        // check each row in table - if one fails bug out
        for (int r = selFirstRow; r <= selLastRow; r++) {
            ElementItem ei = getElementItem(r);
            if (!canDeleteElementItem(ei)) {
                return false;
            }
        }

        return true;
    }

    // returns smallest selected row and largest selected row
    private int[] getSelectedRange() {
        ListSelectionModel rowModel = getBaseTable().getSelectionModel();
        int selFirstRow = rowModel.getMinSelectionIndex();
        int selLastRow = rowModel.getMaxSelectionIndex();

        if (selLastRow >= getPopulatedRowCount()) {
            selLastRow = getPopulatedRowCount() - 1;
        }

        int[] selRange = new int[2];
        selRange[0] = selFirstRow;
        selRange[1] = selLastRow;
        return selRange;
    }

    /**
     * A blank-code item has never been given a code, so it is deletable without any security
     * check. Otherwise the item needs security access with context level 7 or more at index 3, and
     * no critical dependencies.
     */
    protected boolean canDeleteElementItem(ElementItem ei) {
        if (ei == null) {
            return false;
        }

        if (ei.getElementItem().length() == 0) {
            return true;
        }

        // check object security for this element item
        if (ei.getSecurityAccess() == null) {
            return false;
        }

        // check context security
        if (ei.getSecurityAccess().getContextSecLevel(3) < 7) {
            return false;
        }

        // check if this item is being used
        if (ei.isCriticalDependencies()) {
            return false;
        }

        return true;
    }

    /**
     * Appending a row from the blank area follows the same creation and lock rules as inserting.
     */
    @Override
    public boolean shouldAppend(int row, int col) {
        if (!getElement().canCreateItems()) {
            return false;
        }
        if (isTableLocked()) {
            return false;
        }
        return super.shouldAppend(row, col);
    }

    /**
     * Runs after a row is edited. It silently drops a row still without a code, and drops a row
     * that matches an item hidden from this user or another displayed item. Matching uses
     * ElementItem equality through indexOf.
     */
    @Override
    public void checkRow(int row) {
        Object o = getValueAt(row, 0);
        if (o == null) {
            return;
        }
        ElementItem ei = getElementItem(row);
        // Row removal here uses deleteRow without a warning, so the row leaves the list without
        // entering the deleted-items list and without being marked dirty.
        if (ei.getElementItem().length() == 0) {
            deleteRow(row, false);
            fireTableDataChanged();
            return;
        }

        // check existence
        if (getElement().getNonViewableElementItems().indexOf(ei) >= 0) {
            getApplication().Msg("Element Item already exists but is not viewable by you");
            deleteRow(row, false);
            fireTableDataChanged();
            return;
        }

        // If the first and last matching positions differ, at least two entries are equal, and the
        // row just edited is the one removed.
        int li = getElementItems().lastIndexOf(ei);
        int fi = getElementItems().indexOf(ei);
        if (fi != li) {
            getApplication().Msg("Duplicate Element Item");
            deleteRow(row, false);
            fireTableDataChanged();
            return;
        }

        fireTableDataChanged();
    }

    /**
     * Each new item starts blank, with relationship info marked as loaded so dependency checks
     * work before any save. Its display order is the row it was created at, and it is already
     * flagged as changed.
     */
    protected ElementItem createElementItem(int row) {
        ElementItem ei = new ElementItem(getElement(), "");
        ei.setRelationshipInfoLoaded(true); // new - set all relationship variables to allow dependency checking
        ei.setDisplayOrder(row);
        // get default security elements
        int[] sc = new int[10];
        // Entries 0 and 2 get 6, entries 1 and 3 through 8 get 7, and entry 9 keeps Java's default
        // of 0.
        for (int i = 0; i < 9; i++) {
            sc[i] = 7;
            if (i == 0 || i == 2) {
                sc[i] = 6;
            }
        }
        // The session user's ObjectSecurity becomes the item's access record and is also added to
        // its user security list. This gives the new row the access that isCellEditable and
        // canDeleteElementItem check.
        ObjectSecurity os = new ObjectSecurity(sessionUser, ei, sc);
        ei.setSecurityAccess(os);
        ei.getUserSecurity().addElement(os);
        ei.setSecurityChanged(true);
        ei.setWhoLastUpdated(sessionUser);
        ei.setWhenLastUpdated(new Date());
        ei.setChanged(true);
        return ei;
    }

    public void insertRowAbove(int row) {
        getElement().getElementItems().insertElementAt(createElementItem(row), row);
        fireTableDataChanged();
    }

    /**
     * Inserting below row r is inserting above r + 1, which also becomes the new item's display
     * order.
     */
    public void insertRowBelow(int row) {
        insertRowAbove(row + 1);
    }

    /* --------------- Deletes Row Methods -------------- */
    @Override
    public void deleteRow(int row, boolean warning) {
        ElementItem ei = getElementItem(row);
        if (ei == null) {
            return;
        }

        if (warning) {

            int[] selRange = getSelectedRange();

            String message = getApplication().getLocalName("Are you sure you want to delete") + "\n"
                    + ei.getMaskedElementItem() + getApplication().getLocalName("?");

            // A single-row selection names the item in the prompt; a multi-row selection gets a
            // general question.
            if (selRange[0] != selRange[1]) {
                message = getApplication().getLocalName("Are you sure you want to delete selected items") + getApplication().getLocalName("?");
            }

            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                    message, getApplication().getLocalName("Warning"),
                    JOptionPane.YES_NO_OPTION);

            if (ret != JOptionPane.YES_OPTION) {
                return;
            }

            // build up vector of items we wish to delete
            Vector<ElementItem> currentDeletes = new Vector();
            for (int r = selRange[0]; r <= selRange[1]; r++) {
                ei = getElementItem(r);
                if (ei != null) {
                    // Saved rows added to the list of deleted rows
                    // New Rows just waiting to be committed
                    if (CommonUtilities.rtrim(ei.getElementItem()).length() > 0) {
                        getElement().getDeletedElementItems().addElement(ei);
                    }

                    // remove element item data from displayed table
                    currentDeletes.addElement(ei);
                }
            }

            // Removal happens in one step after the loop, so row indexes stay stable while the
            // selection is walked.
            getElement().getElementItems().removeAll(currentDeletes);
        } else {
            getElement().getElementItems().removeElementAt(row);
        }

        // mark dirty
        if (warning) {
            // No remaining row was edited, so a clone of the placeholder item is passed. That lets
            // setDirty raise the module and data model flags.
            setDirty(ElementItem.getPlaceHolder().cloneStripped());
        }
        fireTableDataChanged();
    }

    /* --------------- Append Row Methods -------------- */
    public void appendRow(int row) {
        // Appended items go at the end of the list, with the given row as their display order.
        getElementItems().addElement(createElementItem(row));
        fireTableDataChanged();
    }

    /* --------------- Get/Set Row Object -------------- */
    @Override
    public Object getRowObject(int rowIndex) {
        // Any index outside the list, including the blank trailing rows and -1 for no selection,
        // yields null. Callers treat null as "no item".
        if (rowIndex < getElementItems().size() && rowIndex >= 0) {
            ElementItem ei = getElementItems().elementAt(rowIndex);
            return ei;
        }
        return null;
    }

    public ElementItem getElementItem(int rowIndex) {
        Object ro = getRowObject(rowIndex);
        if (ro == null) {
            return null;
        } else {
            return (ElementItem) ro;
        }
    }

    /**
     * Same lookup as getElementItem(int), but for the table's currently selected row.
     */
    public ElementItem getElementItem() {
        int rowIndex = getSelectedRow();
        Object ro = getRowObject(rowIndex);
        if (ro == null) {
            return null;
        } else {
            return (ElementItem) ro;
        }
    }

    @Override
    public void rowSelectionChanged(Object ro, int row) {
        // A blank row or no row clears the parent's current item and disables both move buttons.
        if (ro == null || !(ro instanceof ElementItem)) {
            elementItemsTableModelParent.rowObjectChanged(null);
            setUpDownButtons(-1);
        } else {
            elementItemsTableModelParent.rowObjectChanged((ElementItem) ro);
            setUpDownButtons(row);
        }
    }

    /* --------------- Dirty Methods -------------- */
    /**
     * This is called by the integrator / table model when the col is committed
     */
    public void setDirty(ElementItem ei) {
        // A null item is ignored. Otherwise the item is stamped with the current time and session
        // user, and the module and data model are flagged so they know there is unsaved item data.
        if (ei == null) {
            return;
        }
        ei.setChanged(true);
        ei.setWhenLastUpdated(new Date());
        ei.setWhoLastUpdated(sessionUser);
        module.setIsDirty(true);
        getModelAdminDataModel().setElementItemsDirty(true);
    }

    /* --------------- Sort Column Methods -------------- */
    @Override
    public boolean isColumnSortable(int col) {
        return false;
    }

    @Override
    public void sortColumn(int col) {
        super.sortColumn(col);
    }

    /* --------------- getElement / getElementItems -------------- */
    public Element getElement() {
        return element;
    }

    public Vector<ElementItem> getElementItems() {
        return elementItems;
    }

    /**
     * Replaces only this field. getPopulatedRowCount keeps counting the element's vector.
     */
    public void setElementItems(Vector<ElementItem> elementItems) {
        this.elementItems = elementItems;
    }

    /* --------------- Find Method -------------- */
    public void find(FindStatus findStatus) {
        int startRow = findStatus.getLastRowFound() + 1;
        if (startRow < 0) {
            startRow = 0;
        }

        boolean found = false;
        // Runs one row past the last item; getElementItem returns null there and the row is
        // skipped.
        for (int r = startRow; r <= getPopulatedRowCount(); r++) {
            ElementItem ei = getElementItem(r);
            if (ei == null) {
                continue;
            }
            String ss = findStatus.getSearchString().trim();
            String elementItem = ei.getElementItem();
            String elementItemMasked = ei.getMaskedElementItem();
            String elementItemDesc = ei.getElementItemDescription();

            // For a case-insensitive search, the query and all three fields are upper-cased before
            // comparing.
            if (!findStatus.isCaseSensitive()) {
                ss = ss.toUpperCase();
                elementItem = elementItem.toUpperCase();
                elementItemMasked = elementItemMasked.toUpperCase();
                elementItemDesc = elementItemDesc.toUpperCase();
            }

            if (findStatus.isStartsWith()) {
                if (elementItem.startsWith(ss) || elementItemMasked.startsWith(ss)) {
                    found = true;
                    findStatus.setLastColFound(0);
                    findStatus.setLastRowFound(r);
                } else if (elementItemDesc.startsWith(ss)) {
                    found = true;
                    findStatus.setLastColFound(1);
                    findStatus.setLastRowFound(r);
                }
            } else {
                if (elementItem.indexOf(ss) >= 0 || elementItemMasked.indexOf(ss) >= 0) {
                    found = true;
                    findStatus.setLastColFound(0);
                    findStatus.setLastRowFound(r);
                } else if (elementItemDesc.indexOf(ss) >= 0) {
                    found = true;
                    findStatus.setLastColFound(1);
                    findStatus.setLastRowFound(r);
                }
            }

            if (found) {
                getBaseTable().setSelectedCell(findStatus.getLastRowFound(), findStatus.getLastColFound());
                getBaseTable().setRowVisible(findStatus.getLastRowFound());
                return;
            }
        }

        // On no match the search beeps and resets both positions to -1, so the next search starts
        // again from row 0.
        Toolkit.getDefaultToolkit().beep();
        findStatus.setLastColFound(-1);
        findStatus.setLastRowFound(-1);
    }

    /* --------------- Printing Methods -------------- */
    public void print() throws Exception {
        getApplication().setCursorWait();
        // The header shows the element id and today's date in the long format for the
        // application's locale. The footer's {0} is filled with the page number during printing.
        String hs = getApplication().getLocalName("Element") + ": " + getElement().getElementId()
                + "    " + getApplication().getLocalName("Date") + ": "
                + DateFormat.getDateInstance(DateFormat.LONG, getApplication().getLocaleManager().getLocale()).format(new Date());

        MessageFormat hdr = new MessageFormat(hs);
        MessageFormat ftr = new MessageFormat(getApplication().getLocalName("Page No") + ":" + " {0}");
        // The table is printed scaled to page width, with a print dialog shown, using the shared
        // attribute set.
        getBaseTable().print(JTable.PrintMode.FIT_WIDTH, hdr, ftr, true, printerAttr, true);
        getApplication().setCursorDefault();
    }

    public PrintRequestAttributeSet getPrinterAttr() {
        return printerAttr;
    }

    /* --------------- Up/Down Button Methods -------------- */
    public void createUpDownButtons() {
        setMoveUp(getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Item Up"));
        setMoveDown(getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Item Down"));
        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        setUpDownButtons(-1);
    }

    public void setUpDownButtons(int row) {
        if (getMoveUp() == null || getMoveDown() == null) {
            return;
        }
        boolean up = false;
        boolean down = false;
        // Reordering needs creation rights, no items hidden from the user, reordering enabled on
        // the element, and the table not editing, appending or inserting. Hidden items are
        // excluded because moving visible rows would change display orders around them.
        if (getBaseTable() != null && getElement().canCreateItems() && getElement().getNonViewableElementItems().size() <= 0
                && getElement().isEnableDisplayReordering() && !getBaseTable().isEditing() && !getBaseTable().isAppending() && !getBaseTable().isInserting()) {
            // Moving needs the row to pass both the delete and the insert checks. Up is also
            // refused on row 0; a move past the last item is refused in actionPerformed.
            if (getBaseTable().canDeleteRow(row) && getBaseTable().canInsertRowBelow(row)) {
                down = true;
            }
            if (getBaseTable().canDeleteRow(row) && getBaseTable().canInsertRowAbove(row) && row > 0) {
                up = true;
            }
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
        } else {
            getMoveUp().setEnabled(up);
            getMoveDown().setEnabled(down);
        }
    }

    public JButton getMoveUp() {
        return moveUp;
    }

    public void setMoveUp(JButton moveUp) {
        this.moveUp = moveUp;
    }

    public JButton getMoveDown() {
        return moveDown;
    }

    public void setMoveDown(JButton moveDown) {
        this.moveDown = moveDown;
    }

    /**
     * Moves the selected item one place by swapping both its display order and its list position
     * with its neighbour. For example, moving the item at row 4 up swaps it with row 3, marks both
     * dirty, and reselects row 3.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        int row = getSelectedRow();
        ElementItem ei = getElementItem(row);
        if (ei == null) {
            return;
        }
        int newRow = row;
        if (actionEvent.getSource().equals(getMoveUp())) {
            newRow = row - 1;
        } else if (actionEvent.getSource().equals(getMoveDown())) {
            newRow = row + 1;
        } else {
            return;
        }
        // Rejects moves past either end of the item list, including down from the last item.
        if (newRow < 0 || newRow >= getElementItems().size()) {
            return;
        }

        // move row
        ElementItem ri = getElementItem(newRow);
        if (ri == null) {
            return;
        }
        int ep = ei.getDisplayOrder();
        int rp = ri.getDisplayOrder();
        ei.setDisplayOrder(rp);
        ri.setDisplayOrder(ep);
        // Removing and then inserting at the neighbour's index swaps the two adjacent entries in
        // either direction.
        getElementItems().removeElementAt(row);
        getElementItems().insertElementAt(ei, newRow);
        setDirty(ei);
        setDirty(ri);
        fireTableDataChanged();
        getBaseTable().setSelectedCell(newRow, 0);
        getBaseTable().requestFocusInWindow();
    }

    /*--------------------- Wiring Methods ----------------*/
    @Override
    public void registerChange(boolean state) {
        registerChange = state;
    }

    @Override
    public void updateObject(int objectId, Object object) {
        ElementItem ei = getElementItem(getSelectedRow());
        if (ei == null) {
            return;
        }
        String s = "";
        if (object instanceof String) {
            s = object.toString();
        }
        switch (objectId) {
            case 600: // current element item note
                Version version = elementItemsTableModelParent.getElementItemNotesPanel().getSelectedVersion();
                Year year = elementItemsTableModelParent.getElementItemNotesPanel().getSelectedYear();
                if (year == null || version == null) {
                    return;
                }
                // Makes the note for this version and year current on the item, then writes the
                // text to it.
                ei.setCurrentNote(version, year);
                ei.getCurrentNote().setNote(s);
                ei.setNotesChanged(true);
                // Queues a delayed refresh of the note indicator for this item.
                if (includeNoteIndicator && notesStatusSetter != null) {
                    notesStatusSetter.setStatus(ei);
                }
                break;
        }
        if (registerChange) {
            setDirty(ei);
        }
    }

    @Override
    public Object getObject(int objectId) {
        ElementItem ei = getElementItem(getSelectedRow());
        if (ei == null) {
            return null;
        }
        switch (objectId) {
            case 0: // current element item
                return ei;
            case 1: // is panel editable
                if (ei == null) {
                    return Boolean.FALSE;
                }
                return elementItemsTableModelParent.isCurrentElementItemEditable() ? Boolean.TRUE : Boolean.FALSE;
            case 600: // current element item note
                Version version = elementItemsTableModelParent.getElementItemNotesPanel().getSelectedVersion();
                Year year = elementItemsTableModelParent.getElementItemNotesPanel().getSelectedYear();
                if (year == null || version == null) {
                    return null;
                }
                ElementItemNote n = ei.findNote(version, year);
                if (n == null) {
                    return null;
                }
                return n.getNote();
        }
        return null;
    }
    /*--------------------- End Wiring Methods ----------------*/

    public ModelAdminDataModel getModelAdminDataModel() {
        return dm;
    }

    /**
     * Stops the notes executor so its thread ends when the view closes; it does nothing when the
     * note column was never enabled.
     */
    public void exit() {
        if (notesStatusSetter != null) {
            notesStatusSetter.shutdown();
        }
    }

    /**
     * Updates the note indicator off the Swing thread through one single-thread scheduled
     * executor. While a check is still pending, further requests are ignored. A burst of note
     * edits therefore yields one check, two seconds after the first edit.
     */
    private class NotesStatusSetter {

        private ScheduledFuture lastTaskFuture;
        private ScheduledExecutorService es = Executors.newScheduledThreadPool(1);

        public NotesStatusSetter() {
        }

        public void setStatus(ElementItem elementItem) {
            if (lastTaskFuture != null && !lastTaskFuture.isDone()) {
                return;
            }
            SetStatusTask task = new SetStatusTask(elementItem);
            lastTaskFuture = es.schedule(task, 2, TimeUnit.SECONDS);
        }

        public void shutdown() {
            if (es != null) {
                es.shutdownNow();
            }
        }

        /**
         * Runs on the executor thread. Only the repaint of the note cell goes back to the Swing
         * thread.
         */
        private class SetStatusTask implements Runnable {

            private ElementItem elementItem;

            public SetStatusTask(ElementItem elementItem) {
                this.elementItem = elementItem;
            }

            @Override
            public void run() {
                try {
                    // setNotesFlag reports whether a repaint is needed. The cell repainted is the
                    // row selected when the repaint runs, which may differ from the row that was
                    // edited.
                    if (elementItem.setNotesFlag()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                fireTableCellUpdated(getSelectedRow(), 5);
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Do nothing if you need to terminate
                }
            }
        }
    }
}
