/*
 * Limits the funds the base fund-manager cell update uses to those whose item id contains "9611"
 * anywhere. Input order is kept, and an empty input gives an empty vector.
 */
package com.zalvorio.AddIns.Nanaimo;

import com.zalvorio.AddIns.Common.UpdateFundManagerCells;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.util.Vector;

public class RDNUpdateFundManagerCells extends UpdateFundManagerCells {

	@Override
	protected Vector<ElementItem> getValidFunds(Vector<ElementItem> allfunds) {
		Vector<ElementItem> validFunds = new Vector<ElementItem>();
		for (ElementItem fund : allfunds) {
			if (!fund.getElementItem().contains("9611")) continue;
			validFunds.add(fund) ;
		}
		return validFunds;
	}

}
