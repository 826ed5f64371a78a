package com.zalvorio.ClientServer.Data.Operating.Journals;

import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Set of Journals relative to current version & class. 
 */
@SuppressWarnings("serial")
public class JournalsSet implements Serializable, XMLConvert {
	private static final long serialVersionUID=50000L;

	// Main In memory set of journals
	private Vector<Journal> journals = new Vector<Journal>();
	
	// Completely loaded Journals (including cellKey/CellItemBalances)
	private Vector<Journal> allJournals = new Vector<Journal>();
	
	/**
	 * Flag kept as a plain property; this class gives it no other meaning.
	 */
	private boolean allvy = false;
	
	private List<AddIn> addIns = new ArrayList<AddIn>();

	@Override
	public boolean fromXML(String xml) {
		return false;
	}

	@Override
	public String toXML() {
		return "";
	}
	
	/**
	 * @return the journals
	 */
	public Vector<Journal> getJournals() {
		return journals;
	}

	/**
	 * @param journals the journals to set
	 */
	public void setJournals(Vector<Journal> journals) {
		this.journals = journals;
	}

	/**
	 * @return the allJournals
	 */
	public Vector<Journal> getAllJournals() {
		return allJournals;
	}

	/**
	 * @param allJournals the allJournals to set
	 */
	public void setAllJournals(Vector<Journal> allJournals) {
		this.allJournals = allJournals;
	}



	/**
	 * @return the allvy
	 */
	public boolean isAllvy() {
		return allvy;
	}

	/**
	 * @param allvy the allvy to set
	 */
	public void setAllvy(boolean allvy) {
		this.allvy = allvy;
	}

	/**
	 * @return the addIns
	 */
	public List<AddIn> getAddIns() {
		return addIns;
	}

	/**
	 * @param addIns the addIns to set
	 */
	public void setAddIns(List<AddIn> addIns) {
		this.addIns = addIns;
	}
	
}
