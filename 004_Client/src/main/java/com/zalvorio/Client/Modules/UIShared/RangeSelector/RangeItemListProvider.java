/*
 * Supplies a range selector with its element definition, the selectable items, a row icon, and two
 * flags that the editor checks to decide whether fetching the item list may take time.
 */
package com.zalvorio.Client.Modules.UIShared.RangeSelector;

import com.zalvorio.ClientServer.Interfaces.RangeElement;
import com.zalvorio.ClientServer.Interfaces.RangeItem;

import java.util.Vector;

import javax.swing.ImageIcon;

public interface RangeItemListProvider
{
     public RangeElement getRangeElement ();
     public Vector<RangeItem> getItemList ();
     public ImageIcon getDisplayImage ();
     
     public boolean isLoaded ();
     
     public boolean isLoadDynamically ();
}
