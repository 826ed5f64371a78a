/*
 * Holds one note of an element item for a version and year, building on VersionYearNote. Equality
 * and ordering compare the owning item first and then defer to the base class. clone shares the
 * item, version and year references and copies the text. cloneStripped instead strips the item and
 * the version.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

public class ElementItemNote extends VersionYearNote
{

	private static final long serialVersionUID = 50000;
	

	
	private ElementItem elementItem;
	

	public ElementItemNote(ElementItem elementItem, Version version,
			Year year, String note)
	{
		super(version, year, note);
		this.elementItem = elementItem;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ElementItemNote clone()
	{
		
		// The copy refers to the same ElementItem, so changes to that item show through both
		// notes.
		return new ElementItemNote(elementItem, getVersion(), getYear(), new String(getNote()));
	}

	// Make a copy of client side object - omit server side fields
	public ElementItemNote cloneStripped()
	{
		
		// Each call strips the owning item again, so notes stripped separately get separate item
		// copies.
		return new ElementItemNote(elementItem.cloneStripped(),  
				getVersion().cloneStripped(), getYear(), new String(getNote()));
		
	}

	/**
	 * @return the element item
	 */
	public ElementItem getElementItem()
	{
		return elementItem;
	}

	/**
	 * @param elementItem the elementItem to set
	 */
	public void setElementItem(ElementItem elementItem)
	{
		this.elementItem = elementItem;
	}

	

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof ElementItemNote))
			return false;
		
		ElementItemNote in = (ElementItemNote)o;
		// The item comparison uses ElementItem.equals, meaning the same element and the same code
		// ignoring case.
		if(!getElementItem().equals(in.getElementItem()))
			return false;
		
		return super.equals(o);
		
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		if(!(o instanceof ElementItemNote))
			return 0;
		
		ElementItemNote in = (ElementItemNote)o;
		
		int c = getElementItem().compareTo(in.getElementItem());
		if(c != 0)
			return c;
		
		return super.compareTo(o);
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#toXML()
	 */
	@Override
	public String toXML()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.zalvorio.ClientServer.Interfaces.XMLConvert#fromXML(java.lang.String)
	 */
	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

	@Override
	public boolean edit()
	{
		// Accepts every note.
		return true;
	}

}
