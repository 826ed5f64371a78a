/*
 * Shows a list of range items in a non-editable table with a search field above it. Typing in the
 * field selects the first item that matches. setRange turns a from/to pair into a selected block
 * of rows, and getRange turns the selection back into a Range. The panel and its
 * RangeListTableModel read the same item vector, so table row indexes are positions in that
 * vector. setRangeItems swaps the vector in both places together.
 */
package com.zalvorio.Client.Modules.UIShared.RangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

public class RangeListPanel extends JPanel implements DocumentListener
{
    private Application              application;
    private RangeListTableModel      model;
    private JTextField               searchField;
    /**
     * Shared with the model, so a selected row index is also an index into this vector; setRange,
     * getRange, search and getItem all rely on that.
     */
    private Vector<? extends RangeItem>      rangeItems;

    private BaseTable                table;
    
    public RangeListPanel (Application application, RangeElement rangeElement, Vector<? extends RangeItem> rangeItems, ImageIcon displayIcon)
    {
        super (new BorderLayout ());
        
        this.application = application;
        this.rangeItems = rangeItems;
        
        model = new RangeListTableModel (application, rangeElement, rangeItems, displayIcon);
        table = new BaseTable (model);
        
        getTable ().setRowHeight (20);
        getTable ().setHeaderHeight (20);
        getTable ().setPreferredHeight (300);
        
        getTable ().setShowGrid (false);
        getTable ().setIntercellSpacing (new Dimension (0, 0));
        // Allows one contiguous block of several rows, which is what lets setRange select a whole
        // span from one bound to the other.
        getTable ().setSelectionMode (ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        getTable ().setRowSelectionAllowed (true);
        getTable ().setColumnSelectionAllowed (false);
        
        BaseTableAssembly assembly = new BaseTableAssembly (application, getTable ());
        assembly.removeToolBar ();
        assembly.removeRowSelectionIndicator ();
        add (assembly, BorderLayout.CENTER);
        
        searchField = ComponentFactory.createFixedSizeTextField (100, 20);
        // The panel listens to its own search field, so every edit to the text runs searchList
        // again.
        searchField.getDocument ().addDocumentListener (this);
        searchField.setBorder (BorderFactory.createLineBorder (Color.gray));
        searchField.setToolTipText (application.getLocalName ("Search"));
        add (searchField, BorderLayout.NORTH);
    }

    public RangeListTableModel getModel ()
    {
        return model;
    }
    
    /**
     * Only modes that produce one contiguous block are accepted, and any other mode is ignored, so
     * the min and max indexes read in getRange bound a single run of rows.
     */
    public void setSelectionMode (int mode)
    {
        if (mode != ListSelectionModel.SINGLE_INTERVAL_SELECTION && mode != ListSelectionModel.SINGLE_SELECTION)
            return;
        
        model.getBaseTable ().setSelectionMode (mode);
    }
    
    public void addListSelectionListener (ListSelectionListener list)
    {
        model.getBaseTable ().getSelectionModel ().addListSelectionListener (list);
    }
    
    public void removeListSelectionListener (ListSelectionListener list)
    {
        model.getBaseTable ().getSelectionModel ().removeListSelectionListener (list);
    }

    /**
     * The first scan takes the first item at or above the from bound and the second scan takes the
     * last item at or below the to bound, comparing case-insensitively, so the span is right only
     * when the items are in ascending order. Example: for items A10, A20 and A30, the range
     * A15..A25 gives l=1 and u=1 and selects A20; the range A35..A40 finds no l and changes
     * nothing.
     */
    public void setRange (com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range range)
    {
        if (range == null)
            return;
        // A blank bound on either side leaves the current selection as it is.
        if (range.getFromRange ().trim ().length () == 0)
            return;
        if (range.getToRange ().trim ().length () == 0)
            return;
        
        model.fireTableDataChanged ();

        int l = -1;
        int u = -1;
        int r = 0;
        for (int i=0;i<rangeItems.size ();i++)
        {
            RangeItem item = rangeItems.elementAt (i);
            if (item.getItem ().compareToIgnoreCase (range.getFromRange ()) >= 0)
            {
                l = i;
                break;
            }
        }
        
        for (int i=rangeItems.size ()-1;i>=0;i--)
        {
            RangeItem item = rangeItems.elementAt (i);
            if (item.getItem ().compareToIgnoreCase (range.getToRange ()) <= 0)
            {
                u = i;
                break;
            }
        }

        if (u < 0 || l < 0)
            return;
        // Crossed bounds give u < l. Example: the range A25..A15 over A10, A20, A30 gives l=2 and
        // u=0, so nothing is selected.
        if (u < l)
            return;

        // In single-selection mode only the row at the from bound is selected.
        if (model.getBaseTable ().getSelectionModel ().getSelectionMode () == ListSelectionModel.SINGLE_SELECTION)
            u = l;
        
        model.getBaseTable ().getSelectionModel ().setSelectionInterval (l, u);
        model.getBaseTable ().setRowVisible (l);
    }

    /**
     * Returns null when nothing is selected or when the selection reaches the blank padding rows.
     * Example: with 5 items the model still shows 15 rows, and clicking row 10 gives null.
     */
    public com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range getRange ()
    {
        int l = model.getBaseTable ().getSelectionModel ().getMinSelectionIndex ();
        int u = model.getBaseTable ().getSelectionModel ().getMaxSelectionIndex ();
        if (l < 0 || u < 0 || l >= rangeItems.size () || u >= rangeItems.size ())
            return null;
        Range range = new Range ();
        range.setFromRange (rangeItems.elementAt (l).getItem ());
        range.setToRange (rangeItems.elementAt (u).getItem ());
        return range;
    }
    
    /**
     * All three document events go to searchList, so typing, deleting and attribute changes each
     * run the search again.
     */
    public void changedUpdate (DocumentEvent e)
    {
        searchList ();
    }
    
    public void insertUpdate (DocumentEvent e)
    {
        searchList ();
    }
    
    public void removeUpdate (DocumentEvent e)
    {
        searchList ();
    }

    /**
     * When nothing matches, the previous selection and scroll position stay as they were.
     */
    private void searchList ()
    {
        int r = search (searchField.getText ());
        if (r < 0)
            return;
        
        model.getBaseTable ().setRowSelectionInterval (r, r);
        model.getBaseTable ().setRowVisible (r);
    }
    
    /**
     * The query has hyphens and spaces removed and is uppercased. A leading '*' means the rest of
     * the text may appear anywhere in the item code or description; without it, the code or
     * description must start with the text. Example: "ab 1" becomes "AB1" and matches item
     * "AB100", and "*100" matches "XAB100". The result is the index of the first matching item, or
     * -1.
     */
    private int search (String ss)
    {
        String sm = ss.replaceAll ("-", "").replaceAll (" ", "").toUpperCase ().trim ();

        // if its empty or just wild card return
        if (sm.length () == 0 || (sm.charAt (0) == '*' && sm.length () == 1))
            return -1;
        
        // Counts positions by hand because the for-each loop has no index; it is incremented only
        // after both checks fail.
        int r = 0;
        for (RangeItem item : rangeItems)
        {
            if (sm.charAt (0) == '*')
            {
                int i = item.getItem ().toUpperCase ().indexOf (sm.substring (1));
                if (i >= 0)
                    return r;
             
                i = item.getDescription ().toUpperCase ().indexOf (sm.substring (1));
                if (i >= 0)
                    return r;
            }
            else
            {
                int i = item.getItem ().toUpperCase ().indexOf (sm);
                if (i == 0)
                    return r;

                i = item.getDescription ().toUpperCase ().indexOf (sm);
                if (i == 0)
                    return r;
            }
            r++;
        }
        return -1;
    }

    public BaseTable getTable ()
    {
        return table;
    }
    
    /**
     * Returns null for indexes outside the items, and that includes the blank padding rows the
     * model adds.
     */
    public RangeItem getItem (int index)
    {
        if (index < 0 || index >= rangeItems.size ())
            return null;
        
        return rangeItems.get (index);
    }

    /**
     * Sets the vector in the panel and in the model together so row indexes stay in step, then
     * tells the table that its data changed.
     */
    public void setRangeItems (Vector<RangeItem> rangeItems)
    {
        this.rangeItems = rangeItems;
        getModel ().setRangeItems (rangeItems);
        getModel ().fireTableDataChanged ();
    }
}
