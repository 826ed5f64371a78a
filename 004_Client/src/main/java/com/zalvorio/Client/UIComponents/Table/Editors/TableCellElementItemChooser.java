/*
 * Shows a modal picker for one element item while a table cell is being edited, and returns the
 * chosen item or null on cancel. chooseElementItem builds a single-selection RangeListPanel,
 * preselects any existing item, then opens and runs the dialog through DialogInCell. A
 * SelectionDialogListener tied to the panel's table enables OK only while a populated row is
 * selected, and closes the dialog with OK on a double click. After OK, the from end of the panel's
 * range becomes the new ElementItem.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeListPanel;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * class to choose an element item when in a table cell edit mode
 */
public class TableCellElementItemChooser
{
    /**
     * do the static picking
     * @param application
     * @param tableModel
     * @param element
     * @param items
     * @param existingItem
     * @return
     */
    public static ElementItem chooseElementItem(Application application, BaseTableModel tableModel, Element element, Vector<ElementItem> items, ElementItem existingItem)
    {
        RangeListPanel panel = new RangeListPanel(application,element,(Vector) items,application.getImage(UIConstants.ELEMENT_SMALL));
        panel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (existingItem != null)
        {
            // A range whose from and to are the same item value marks just that one item, so the
            // panel opens on the cell's current value.
            Range range = new Range();
            range.setFromRange(existingItem.getElementItem());
            range.setToRange(existingItem.getElementItem());
            panel.setRange(range);
        }
        StdDialog dlg = DialogInCell.createDialog(application, panel, null, tableModel.getBaseTable());
        dlg.setFocusComponentOnOpen(panel.getTable());
        // The listener registers itself on the table in its constructor, so no reference is kept;
        // it must exist before runDialog so the OK state is set when the dialog opens.
        new SelectionDialogListener(panel.getTable(),dlg);

        // do the modal thing
        if (DialogInCell.runDialog(dlg) == StdDialog.ST_OK)
        {
            // Only the from end is read, since single selection mode lets the range name one item.
            String item = panel.getRange().getFromRange();
            return new ElementItem(element, item);
        } else
        {
            return null;
        }
    }

    /**
     * helper class to adjust the dialog
     */
    private static class SelectionDialogListener extends MouseAdapter implements ListSelectionListener
    {
        // member vars
        private BaseTable table;
        private StdDialog dlg;

        /**
         * constructor
         * @param table
         * @param dlg
         */
        public SelectionDialogListener(BaseTable table, StdDialog dlg)
        {
            this.table = table;
            this.dlg = dlg;
            table.addMouseListener(this);
            table.getSelectionModel().addListSelectionListener(this);
            // Column selection changes are also heard, so the OK state is refreshed on those
            // events too.
            table.getColumnModel().getSelectionModel().addListSelectionListener(this);
            // Sets the OK state at once, so OK starts disabled when no row is selected yet.
            setDlgState();
        }

        /**
         * mouse with doubleclick
         * @param e
         */
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2 && table.getSelectedRowCount() > 0)
            {
                dlg.closeOK();
            }
        }

        /**
         * value changed in selection
         * @param e
         */
        public void valueChanged(ListSelectionEvent e)
        {
            setDlgState();
        }

        /**
         * set dlg button state
         */
        private void setDlgState()
        {
            // for 1 row only
            int r               = table.getSelectedRow();
            // Rows at or past the populated count are empty rows; with 5 populated rows, selecting
            // row 5 disables OK.
            if ((r < 0) || (r >= table.getBaseTableModel().getPopulatedRowCount()))
            {
                dlg.getOkButton().setEnabled(false);
            } else
            {
                dlg.getOkButton().setEnabled(true);
            }
        }

    }
}
