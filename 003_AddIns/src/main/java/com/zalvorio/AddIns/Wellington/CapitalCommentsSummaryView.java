/*
 * Rewrites the cell keys of the summarized data. Credit keys are kept as they are. Every other key
 * takes the given default segment items, marked as Expense. Keys that end up matching an existing
 * key are consolidated into it instead of being added twice.
 */
package com.zalvorio.AddIns.Wellington;

import com.zalvorio.AddIns.Common.SummarizeView;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.util.ArrayList;
import java.util.List;

/**
 * SummarizeView for the Capital view
 */
public class CapitalCommentsSummaryView extends SummarizeView {

	@Override
	protected void summarize(ClassOutline co, CellData data,
			List<ElementItem> defaults) throws Exception {

		// With no defaults there is nothing to substitute, so the data is left untouched.
		if( defaults.isEmpty() ){
			return;
		}
		
		//Variables
		List<CellKey> transformed = new ArrayList<CellKey>();
		
		//Iterate over data
		List<CellKey> keys = new ArrayList<CellKey>(data.getCellKeysList());
		// Loops over a copy of the key list, because every key is removed from the data inside the
		// loop.
		for (CellKey cellKey : keys) {
			if (cellKey.isNaturalAccountCredit()) {
				data.removeCellKey(cellKey);
				transformed.add(cellKey);
			} else {
				data.removeCellKey(cellKey);
				for (ElementItem defItem : defaults) {
					// Sets the account type on the shared default items themselves, so every key
					// that receives one carries Expense.
					defItem.setNatAccountType("Expense");
					ElementItem ei = cellKey.getSegmentItem(defItem.getElement());
					// A default replaces the key's segment only when the key's current item for
					// that element differs from it.
					if (!ei.equals(defItem)) {
						cellKey.addKeySegmentItem(defItem, co);
					}
				}
				// Rebuilds the id from the changed segments, so the containment check below sees
				// the new key.
				cellKey.updateKeyIdFromItems();
				transformed.add(cellKey);
			}
		}
		
		// Re-adds every key. When two keys now collapse to the same segments, the later one is
		// consolidated into the first.
		for (CellKey tKey : transformed) {
			if (data.containsCellKey(tKey)) {
				CellKey cKey = data.getCellKey(tKey);
				cKey.consolidate(tKey);
			} else {
				data.addCellKey(tKey);	
			}
		}
		data.updateElementItemsFromKeys();
	}
}
