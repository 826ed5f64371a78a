/*
 * Restricts the capital template fill to credit objects plus code 29511: the parent getObjects
 * supplies the object list, and this override keeps the items whose isNaturalAccountCredit is true
 * or that equal an item built with 29511, so the inherited onload step adds one row per project
 * for each kept object.
 */
package com.zalvorio.AddIns.Kamloops;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;

import java.util.ArrayList;
import java.util.List;

public class KamloopsCapitalFillTemplateFunding extends KamloopsCapitalFillTemplateAll {

	protected List<ElementItem> getObjects( Application application,
            DBConnection connection, Session session)throws Exception {

		List<ElementItem> allobjects = super.getObjects(application,connection, session);
		
		List<ElementItem> validObjects = new ArrayList<ElementItem>();

		Element element = new Element("Capital Object.Subsidiary");

		ElementItem budget = new ElementItem(element,"29511");
		
		for (ElementItem object : allobjects) {
			
			//Only add credit & Budget accounts
			if(object.isNaturalAccountCredit()|| object.equals(budget)) {
				validObjects.add(object);
			}
		}
		return validObjects;
	}
}
