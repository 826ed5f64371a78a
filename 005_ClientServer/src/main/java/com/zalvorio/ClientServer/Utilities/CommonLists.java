package com.zalvorio.ClientServer.Utilities;

import java.util.Vector;

/**
 * Utilities for quickly getting commonly used lists of values for column choices and data.
 */
public class CommonLists {
	/**
	 * Get the standard order list of natural account choices.
	 * 
	 * @return List of natural accounts
	 */
	public static Vector<String> getNaturalAccountList() {
		Vector<String> naList = new Vector<String>();

		naList.addElement("Asset");
		naList.addElement("Liability");
		naList.addElement("Equity");
		naList.addElement("Revenue");
		naList.addElement("Expense");
		naList.addElement("Statistical");

		return naList;
	}

	/**
	 * Get the standard list of function choices.
	 * 
	 * @return List of functions
	 */
	public static Vector<String> getFunctionList() {
		Vector<String> fList = new Vector<String>();

		fList.addElement("Reforecasts");
		fList.addElement("Allocations");
		fList.addElement("Calculations");
		fList.addElement("Imports");
		fList.addElement("Exports");
		fList.addElement("Copies");
		fList.addElement("AddIns");

		return fList;
	}

	/**
	 * Get a list of months
	 *	
	 * @return List of months
	 */
	public static Vector<String> getMonthsList() {
		Vector<String> monthsList = new Vector<String>();

		monthsList.addElement("January");
		monthsList.addElement("February");
		monthsList.addElement("March");
		monthsList.addElement("April");
		monthsList.addElement("May");
		monthsList.addElement("June");
		monthsList.addElement("July");
		monthsList.addElement("August");
		monthsList.addElement("September");
		monthsList.addElement("October");
		monthsList.addElement("November");
		monthsList.addElement("December");
		
		return monthsList;
	}
}
