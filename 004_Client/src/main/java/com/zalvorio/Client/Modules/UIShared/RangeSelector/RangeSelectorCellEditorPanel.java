/*
 * Cell editor shown in a dialog for choosing a Range from a provider's item list. setData takes a
 * Range, builds a new RangeListPanel from the provider's items and preselects that range, and
 * getData reads the current selection back as a Range. The dialog's OK button is enabled only
 * while the selection covers real items. That state is checked again after setData, after
 * setDialog and on every selection change, so the two setup calls can come in either order.
 */
package com.zalvorio.Client.Modules.UIShared.RangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RangeSelectorCellEditorPanel extends DialogCellEditorPanel implements ListSelectionListener
{
    private RangeItemListProvider            listProvider;
    /**
     * Null until the first setData that gets as far as building a list; each such call replaces
     * it.
     */
    private RangeListPanel          listPanel = null;
    
    public RangeSelectorCellEditorPanel (Application application, RangeItemListProvider listProvider)
    {
        super (application);
        
        this.listProvider = listProvider;
    }
    
    public void updateData ()
    {
        
    }

    public String toString ()
    {
        return "";
    }
    
    public String getToolTip ()
    {
        return "Select range";
    }
    
    /**
     * Null before any list exists; after that, null whenever the selection does not cover items.
     */
    public Object getData ()
    {
        if (listPanel == null)
            return null;
        
        return listPanel.getRange ();
    }
    
    public void setData (Object data)
    {
        // Null and any value that is not a Range are ignored, and the current list stays in place.
        if ((data instanceof Range) == false)
            return;

        // The old panel is taken off the editor and loses this listener, so it can no longer
        // toggle the OK button.
        if (listPanel != null)
        {
            this.remove (listPanel);
            listPanel.removeListSelectionListener (this);
        }

        if (listProvider == null)
            return;
        
        // Shows a wait cursor when the list still has to be fetched; the default cursor is
        // restored after getItemList returns.
        if (!listProvider.isLoaded () || listProvider.isLoadDynamically ())
        {
            getApplication ().setCursorWait ();
        }
        
        Vector<RangeItem> items = listProvider.getItemList ();
        getApplication ().setCursorDefault ();

        RangeElement rangeElement = listProvider.getRangeElement ();
        listPanel = new RangeListPanel (getApplication (), rangeElement, items, listProvider.getDisplayImage ());
        listPanel.addListSelectionListener (this);
        this.add (listPanel);
        
        if (data != null && data instanceof Range)
            listPanel.setRange ((Range) data);
        
        // Runs after setRange so the OK button reflects the preselected range.
        setDialogState ();
    }
    
    public void setDialog (StdDialog dlg)
    {
        super.setDialog (dlg);
        
        setDialogState ();
    }
    
    public void valueChanged (ListSelectionEvent e)
    {
        setDialogState ();
    }
    
    /**
     * Does nothing until both a dialog and a list exist; after that, OK is enabled exactly when
     * getRange is non-null.
     */
    private void setDialogState ()
    {
        if (getDialog () == null)
            return;
        
        if (listPanel == null)
            return;
        
        if (listPanel.getRange () == null)
            getDialog ().getOkButton ().setEnabled (false);
        else
            getDialog ().getOkButton ().setEnabled (true);
    }
}
