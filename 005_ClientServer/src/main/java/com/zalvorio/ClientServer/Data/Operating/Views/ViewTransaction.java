/*
 * Records one change to view data: a row key insert, delete or change, a cell change on a key, or
 * the same four kinds for line items, together with the view that made it, the time, and source
 * and description text. The constructor is private, so the static create methods are the way in.
 * Each one sets the type, stamps the current time, keeps the source view's class id and view id,
 * and fills only the prior/current fields its type uses. The static helpers then walk groups of
 * these records and collect, without duplicates, the version-class-year per source view or the
 * cell keys touched.
 */
package com.zalvorio.ClientServer.Data.Operating.Views;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

public class ViewTransaction implements Serializable, XMLConvert, Comparable
{   
   
    /** VERSION **/
    private static final long serialVersionUID = 50000L;   
    
    /** ROW inserts, deletes and changes **/
    public static final int KEY_INSERT       = 0;
    public static final int KEY_DELETE       = 1;
    public static final int KEY_CHANGE       = 2;
    public static final int KEY_CELL_CHANGE  = 3;
    
    /** Line item inserts, deletes and changes **/
    public static final int LINE_ITEM_INSERT      = 4;
    public static final int LINE_ITEM_DELETE      = 5;
    public static final int LINE_ITEM_CHANGE      = 6;
    public static final int LINE_ITEM_CELL_CHANGE = 7;

    /** The view that initiated the transaction **/
    private View sourceView;
    
    /**
     * Holds one of the eight constants above. toString, getVersionClassYear and
     * getCellKeysFromTransactions switch on it to decide which prior/current fields they may read.
     */
    private int       transactionType  = KEY_INSERT;
    /**
     * Prior/current pairs: key types fill the keys and the balance items taken from them (inserts
     * and deletes fill only the current side), line item types fill only the items, and cell
     * change types fill only the cells; whatever a type does not fill stays null.
     */
    private CellKey   keyPrior;
    private CellKey   keyCurrent;
    private CellItem  itemPrior;
    private CellItem  itemCurrent;
    private Cell      cellPrior;
    private Cell      cellCurrent;
    /**
     * Set to the construction time by the constructor, so it records when the transaction object
     * was built unless setDateChanged overwrites it.
     */
    private Date      dateChanged;
    private String    updateDescription = "";
    private String    updateSource = "";
    
    /** Contains an ID for grouping undo/redo transactions **/
    private int       undoGroupId = -1;
        
    /** The model that was changed for this transaction **/
    private ViewDataRow modelRow;
    private Cell        modelCell;
    private CellItem    modelCellItem;
    
    /** Flag indication that this balance was caused by a line item update **/
    private boolean  balanceChangeFromLineItem = false;
    
    /** The line item number affected **/
    private int lineItemNo = -1;        
    
    /**
     * ViewTransaction - Constructor
     * 
     */    
    private ViewTransaction(View sourceView, int transactionType)
    {
        // The type is stored before anything else so every factory only has to fill in the data
        // fields afterwards.
        setTransactionType(transactionType);
        this.dateChanged = new Date();
        
        // With a null source view, sourceView simply stays null; nothing else in the constructor
        // depends on it.
        if (sourceView != null)
        {                                      
            // Keeps a new View built from only the class id and the view id instead of holding the
            // caller's View object, so the transaction carries just those two identifiers.
            this.setSourceView(new View(sourceView.getClassOutline().getClassId(), 
                                        sourceView.getViewId()));         
        }
    }
    
    /**
     * The key becomes the current key and its balance item the current item, which lets
     * getVersionClassYear and getCellKeysFromTransactions reach the key through getItemCurrent().
     */
    public static ViewTransaction createKeyInsertTransaction(View sourceView, CellKey cellKey, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, KEY_INSERT);
        
        txn.setKeyCurrent(cellKey);
        txn.setItemCurrent(cellKey.getCellItemBalance());
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
    
    /**
     * Filled the same way as an insert; only the type constant differs, so readers must check
     * getTransactionType to tell them apart.
     */
    public static ViewTransaction createKeyDeleteTransaction(View sourceView, CellKey cellKey, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, KEY_DELETE);
        
        txn.setKeyCurrent(cellKey);
        txn.setItemCurrent(cellKey.getCellItemBalance());
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
        
    /**
     * Both keys contribute their own balance item, so a key change carries prior and current item
     * snapshots as well as the two keys; later lookups use the current side.
     */
    public static ViewTransaction createKeyChangeTransaction(View sourceView, CellKey cellKeyPrior, CellKey cellKeyCurrent, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, KEY_CHANGE);
        
        txn.setKeyPrior(cellKeyPrior);                                
        txn.setKeyCurrent(cellKeyCurrent);        
        txn.setItemPrior(cellKeyPrior.getCellItemBalance());
        txn.setItemCurrent(cellKeyCurrent.getCellItemBalance());
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
    
    /**
     * Stores only the two cells; the key is later reached through
     * getCellCurrent().getCellItem().getCellKey().
     */
    public static ViewTransaction createKeyCellChangeTransaction(View sourceView, Cell cellKeyPrior, Cell cellKeyCurrent, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, KEY_CELL_CHANGE);
        
        txn.setCellPrior(cellKeyPrior);
        txn.setCellCurrent(cellKeyCurrent);
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);        
        
        return txn;
    }
    
    /**
     * Line item transactions set no key, so the key is reached only through the item's own
     * getCellKey().
     */
    public static ViewTransaction createLineItemInsertTransaction(View sourceView, CellItem cellItem, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, LINE_ITEM_INSERT);
        
        txn.setItemCurrent(cellItem);
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
    
    public static ViewTransaction createLineItemDeleteTransaction(View sourceView, CellItem cellItem, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, LINE_ITEM_DELETE);
        
        txn.setItemCurrent(cellItem);
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
    
    /**
     * Prior and current items are both kept so toString can show OLD and NEW; key lookups read
     * only the current item.
     */
    public static ViewTransaction createLineItemChangeTransaction(View sourceView, CellItem cellItemPrior, CellItem cellItemCurrent, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, LINE_ITEM_CHANGE);
        
        txn.setItemPrior(cellItemPrior);
        txn.setItemCurrent(cellItemCurrent);
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
    
    public static ViewTransaction createLineItemCellChangeTransaction(View sourceView, Cell cellPrior, Cell cellCurrent, String source, String description)
    {
        ViewTransaction txn = new ViewTransaction(sourceView, LINE_ITEM_CELL_CHANGE);
        
        txn.setCellPrior(cellPrior);
        txn.setCellCurrent(cellCurrent);
        txn.setUpdateSource(source);
        txn.setUpdateDescription(description);
        
        return txn;
    }
    
    /**
     * fromXML
     * 
     * Read from XML string  
     * 
     * @return boolean
     * @exception none
     */  
    public boolean fromXML(String s)
    {
        return false;
    }
    
    /**
     * toXML
     * 
     * Write to XML string  
     * 
     * @return String
     * @exception none
     */  
    public String  toXML()
    {
        return "";
    }

    public int getTransactionType()
    {
        return transactionType;
    }

    public void setTransactionType(int transactionType)
    {
        this.transactionType = transactionType;
    }

    public Date getDateChanged()
    {
        return dateChanged;
    }

    public void setDateChanged(Date dateChanged)
    {
        this.dateChanged = dateChanged;
    }

    public CellKey getKeyPrior()
    {
        return keyPrior;
    }

    public void setKeyPrior(CellKey keyPrior)
    {
        this.keyPrior = keyPrior;
    }

    public CellKey getKeyCurrent()
    {
        return keyCurrent;
    }

    public void setKeyCurrent(CellKey keyCurrent)
    {
        this.keyCurrent = keyCurrent;
    }

    public CellItem getItemPrior()
    {
        return itemPrior;
    }

    public void setItemPrior(CellItem itemPrior)
    {
        this.itemPrior = itemPrior;
    }

    public CellItem getItemCurrent()
    {
        return itemCurrent;
    }

    public void setItemCurrent(CellItem itemCurrent)
    {
        this.itemCurrent = itemCurrent;
    }

    public Cell getCellPrior()
    {
        return cellPrior;
    }

    public void setCellPrior(Cell cellPrior)
    {
        this.cellPrior = cellPrior;
    }

    public Cell getCellCurrent()
    {
        return cellCurrent;
    }

    public void setCellCurrent(Cell cellCurrent)
    {
        this.cellCurrent = cellCurrent;
    }

    public boolean equals(Object obj)
    {
        boolean retValue;
        
        // Uses Object.equals, so two transactions are equal only when they are the same instance;
        // the duplicate checks in the static helpers therefore compare keys and
        // version-class-years, never transactions.
        retValue = super.equals(obj);
        return retValue;
    }
    
    /**
     * compareTo
     * 
     * @return int 
     */ 
    public int compareTo(Object o)
    {
        return 0;
    }

    public String toString()
    {
        // Each label reads only the fields its factory fills: for example, a LINE_ITEM_CHANGE
        // prints the prior and current items. A type value outside the eight constants falls
        // through to NO TXN.
        switch (getTransactionType())
        {
            case KEY_INSERT:            return "KEY_INSERT "            + getKeyCurrent().toString();
            case KEY_DELETE:            return "KEY_DELETE "            + getKeyCurrent().toString();
            case KEY_CHANGE:            return "KEY_CHANGE (OLD) "      + getKeyPrior().toString() + " (NEW) " + getKeyCurrent().toString();
            case KEY_CELL_CHANGE:       return "KEY_CELL_CHANGE (OLD) " + getCellPrior().toString() + " (NEW) " + getCellCurrent().toString();
            case LINE_ITEM_INSERT:      return "LINE_ITEM_INSERT "      + getItemCurrent().toString();
            case LINE_ITEM_DELETE:      return "LINE_ITEM_DELETE "      + getItemCurrent().toString();
            case LINE_ITEM_CHANGE:      return "LINE_ITEM_CHANGE (OLD) " + getItemPrior().toString() + " (NEW) " + getItemCurrent().toString();
            case LINE_ITEM_CELL_CHANGE: return "LINE_ITEM_CELL_CHANGE (OLD) " + getCellPrior().toString() + " (NEW) " + getCellCurrent().toString();
        }
        
        return "NO TXN";
    }

    public String getUpdateSource()
    {
        return updateSource;
    }

    public void setUpdateSource(String updateSource)
    {
        this.updateSource = updateSource;
    }

    public String getUpdateDescription()
    {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription)
    {
        this.updateDescription = updateDescription;
    }

    /**
     * Stays -1 until setUndoGroupId is called; transactions given the same id can be treated as
     * one group.
     */
    public int getUndoGroupId()
    {
        return undoGroupId;
    }
    
    

    public void setUndoGroupId(int undoGroup)
    {
        this.undoGroupId = undoGroup;
    }
    
    /**
     * Eight cases, two paths: the six key and line item types read the key from the current item,
     * and the two cell change types reach it through the current cell's item. For a key change
     * this is the key behind the current balance item, not the prior one.
     */
    public VersionClassYear getVersionClassYear()
    {   
        CellKey ck;
        
        switch (this.getTransactionType())
        {
            case KEY_INSERT: 
            case KEY_DELETE: 
            case KEY_CHANGE:
            case LINE_ITEM_INSERT:            
            case LINE_ITEM_DELETE:
            case LINE_ITEM_CHANGE:
                ck = this.getItemCurrent().getCellKey(); 
                return new VersionClassYear(ck.getVersion(), ck.getClassOutline(), ck.getYear());
            
            case KEY_CELL_CHANGE:
            case LINE_ITEM_CELL_CHANGE:                
                ck = this.getCellCurrent().getCellItem().getCellKey();
                return new VersionClassYear(ck.getVersion(), ck.getClassOutline(), ck.getYear());
        }
        
        // Reached only when the type is not one of the eight constants.
        return null;
    }

    public ViewDataRow getModelRow()
    {
        return modelRow;
    }

    public void setModelRow(ViewDataRow modelRow)
    {
        this.modelRow = modelRow;
    }

    public Cell getModelCell()
    {
        return modelCell;
    }

    public void setModelCell(Cell modelCell)
    {
        this.modelCell = modelCell;
    }

    public CellItem getModelCellItem()
    {
        return modelCellItem;
    }

    public void setModelCellItem(CellItem modelCellItem)
    {
        this.modelCellItem = modelCellItem;
    }

    public View getSourceView()
    {
        return sourceView;
    }

    public void setSourceView(View sourceView)
    {        
        this.sourceView = sourceView;
    }
    
    /**
     * getTransactionsViewVersionClassYear
     * 
     * Get a list of views that containing the VCYs 
     * 
     * @param TreeMap<Version, Stack<ViewTransaction>> transactions
     * @return TreeMap<View, ArrayList<VersionClassYear>> 
     */
    public static TreeMap<View, ArrayList<VersionClassYear>> getTransactionsViewVersionClassYear(TreeMap<Version, Stack<ViewTransaction>> transactions)
    {
        // Keyed by the source View, so entries follow View's own ordering; each list holds
        // distinct version-class-years in the order they were first seen.
        TreeMap<View, ArrayList<VersionClassYear>> viewVCY = new TreeMap<View, ArrayList<VersionClassYear>>();
        Iterator<Stack<ViewTransaction>> iter;
        Iterator<ViewTransaction> txnIter;
        Stack<ViewTransaction> txnGroup;
        ArrayList<VersionClassYear> vcys;
        ViewTransaction txn;
        View view;
        VersionClassYear vcy;
                
        // Stacks are visited in Version order, and each stack is iterated like a Vector, from its
        // first pushed element to its last.
        iter = transactions.values().iterator();
        while(iter.hasNext())
        {
            txnGroup = iter.next();
            
            txnIter = txnGroup.iterator();
            while(txnIter.hasNext())
            {
                txn = txnIter.next();
                
                view = txn.getSourceView();
                vcy  = txn.getVersionClassYear();
                
                // The list for a view is created the first time that view appears, before the
                // duplicate check, so every source view seen gets an entry.
                vcys = viewVCY.get(view);
                if(vcys == null)
                {
                    vcys = new ArrayList<VersionClassYear>();
                    viewVCY.put(view, vcys);
                }
                
                // contains relies on VersionClassYear.equals. Example: three transactions from
                // view A, two touching X and one touching Y, give A -> [X, Y].
                if(vcys.contains(vcy))
                {
                    continue;
                }
                
                vcys.add(vcy);
            }
        }
        
        return viewVCY;
    }
    
    /**
     * Wraps one vector under a single version key and delegates to the map-based overload. A null
     * vector becomes an empty stack, so the result is an empty map; the version is used only as
     * that key.
     */
    public static TreeMap<View, ArrayList<VersionClassYear>> getTransactionsViewVersionClassYear(Version version, Vector<ViewTransaction> transactions)
    {
        TreeMap<Version, Stack<ViewTransaction>> t = new TreeMap<Version, Stack<ViewTransaction>>();
        Stack<ViewTransaction> s = new Stack<ViewTransaction>();
        if(transactions != null)
        {
            s.addAll(transactions);
        }
        t.put(version, s);
        return getTransactionsViewVersionClassYear(t);
    }
    
    /**
     * getCellKeysFromTransactions
     * 
     * Get the cell keys that apply for this list of transactions
     * 
     * @param Vector<ViewTransaction> transactions
     * @return List<CellKey> keys
     */
    public static List<CellKey> getCellKeysFromTransactions(Vector<ViewTransaction> transactions)
    {
        // Distinct keys in the order of the first transaction that touches each one.
        List<CellKey> keys = new ArrayList<CellKey>();
        Iterator<ViewTransaction> iter = transactions.iterator();
        ViewTransaction txn;
        CellKey ck;
        
        while (iter.hasNext())
        {
            txn = iter.next();
            // Reset for every transaction so a type outside the switch adds nothing rather than
            // repeating the previous key.
            ck = null;
            
            // Same two lookup paths as getVersionClassYear: current item for key and line item
            // types, the current cell's item for cell change types.
            switch (txn.getTransactionType())
            {
                case KEY_INSERT:
                case KEY_DELETE:
                case KEY_CHANGE:
                case LINE_ITEM_INSERT:
                case LINE_ITEM_DELETE:
                case LINE_ITEM_CHANGE:
                    ck = txn.getItemCurrent().getCellKey();
                    break;
                    
                case KEY_CELL_CHANGE:
                case LINE_ITEM_CELL_CHANGE:
                    ck = txn.getCellCurrent().getCellItem().getCellKey();
                    break;
            }
            
            // contains uses CellKey.equals and scans the whole list, so the cost grows with the
            // square of the number of distinct keys. A key touched by five transactions is added
            // once.
            if (ck != null && !keys.contains(ck))
            {
                keys.add(ck);
            }
        }
        
        return keys;
    }

    public boolean isBalanceChangeFromLineItem()
    {
        return balanceChangeFromLineItem;
    }

    public void setBalanceChangeFromLineItem(boolean balanceChangeFromLineItem)
    {
        this.balanceChangeFromLineItem = balanceChangeFromLineItem;
    }

    public int getLineItemNo()
    {
        return lineItemNo;
    }
    
    public void setLineItemNo(int lineItemNo)
    {
        this.lineItemNo = lineItemNo;
    }

}
