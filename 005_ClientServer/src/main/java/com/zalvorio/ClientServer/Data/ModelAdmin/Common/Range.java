/*
 * One range entry of an element, holding a wildcard or a from/to pair plus an account type,
 * positioned by a sequence number. Equality compares the four text fields and does not look at
 * seqNo. Ordering uses seqNo alone. toString prints just the sequence number.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Common;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

/**
 *	Range object for elements.  Elements can contain multiple ranges.
 */
public class Range implements Serializable, XMLConvert, Comparable, Cloneable
{
	private static final long serialVersionUID = 50000L;
	private int 	seqNo; 
	private String 	wildCard 			= "";
	private String 	fromRange 			= "";
	private String 	toRange 			= "";
	/**
	 * Defaults to "N/A", so a new range compares equal only to ranges whose account type is still
	 * "N/A" or set to that text.
	 */
	private String 	natAccountType		= "N/A";
    

	public boolean equals(Object o)
	{
		if (!(o instanceof Range))
		{
			return false;
		}

		Range in = (Range)o;

		// Text fields are compared with equals on this object's values, so a null field here
		// throws, while a null field only on the other side just returns false.
		if (!getFromRange().equals(in.getFromRange()))
		{
			return false;
		}

		if (!getToRange().equals(in.getToRange()))
		{
			return false;
		}

		if (!getWildCard().equals(in.getWildCard()))
		{
			return false;
		}

		if (!getNatAccountType().equals(in.getNatAccountType())) 
		{
			return false;
		}
		
		return true;
	}

	public int compareTo(Object o)
	{
		if (!(o instanceof Range))
		{
			return -1;
		}

		Range in = (Range)o;

		// Sequence numbers alone decide order: seqNo 2 against 5 returns -1, 5 against 2 returns
		// 1, and equal numbers return 0 whatever the ranges hold.
		if (getSeqNo() == in.getSeqNo())
		{
			return 0;
		}

		if (getSeqNo() > in.getSeqNo())
		{
			return 1;
		}

		return -1;
	}

	public boolean fromXML(String xml)
	{
		return false;
	}

	public String toXML()
	{
		return "";
	}

	public String toString()
	{
		return "" + seqNo;
	}

	public int getSeqNo()
	{
		return seqNo;
	}

	public void setSeqNo(int seqNo)
	{
		this.seqNo = seqNo;
	}

	public String getWildCard()
	{
		return wildCard;
	}

	public boolean isWildcard()
	{
		// Null, empty or blank wildcards all count as no wildcard: "  " trims to length 0 and
		// returns false, while "*" returns true.
		if (getWildCard() == null || getWildCard().trim().length() == 0)
		{
			return false;
		}

		return true;
	}

	public void setWildCard(String wildCard)
	{
		this.wildCard = wildCard;
	}

	public String getFromRange()
	{
		return fromRange;
	}

	public void setFromRange(String fromRange)
	{
		this.fromRange = fromRange;
	}

	public String getToRange()
	{
		return toRange;
	}

	public void setToRange(String toRange)
	{
		this.toRange = toRange;
	}

	public String getNatAccountType() {
		return natAccountType;
	}

	public void setNatAccountType(String natAccountType) {
		this.natAccountType = natAccountType;
	}

	public Range clone() throws CloneNotSupportedException
	{
		// The copy is field by field; since the fields are an int and immutable strings, changing
		// the copy through its setters leaves the original unchanged.
		return (Range)super.clone();
	}
}
