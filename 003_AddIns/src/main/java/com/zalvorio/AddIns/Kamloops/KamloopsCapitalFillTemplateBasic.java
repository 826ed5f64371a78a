/*
 * Narrows the capital template fill to two object items: it takes every object the parent
 * getObjects returns and keeps only those equal to items built with codes 29511 and 29971, so the
 * inherited onload step adds at most two rows per project.
 */
package com.zalvorio.AddIns.Kamloops;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.ArrayList;
import java.util.List;

public class KamloopsCapitalFillTemplateBasic extends KamloopsCapitalFillTemplateAll {

	protected List<ElementItem> getObjects( Application application,
            DBConnection connection, Session session)throws Exception {

		List<ElementItem> allobjects = super.getObjects(application,connection, session);
		
		List<ElementItem> validObjects = new ArrayList<ElementItem>();

		Element element = new Element("Capital Object.Subsidiary");

		ElementItem budget = new ElementItem(element,"29511");
		ElementItem unallocrev = new ElementItem(element,"29971");
		
		// The parent's order is kept, and a code the parent did not return produces no row.
		for (ElementItem object : allobjects) {
			
			//Only add budget and unallocated revenue
			if(object.equals(unallocrev) || object.equals(budget)) {
				validObjects.add(object);
			}
		}
		return validObjects;
	}
}
