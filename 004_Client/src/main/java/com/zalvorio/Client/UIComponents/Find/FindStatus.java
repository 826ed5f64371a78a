package com.zalvorio.Client.UIComponents.Find;

/**
 * What is searched for, and where the last search found it, so that a find next goes on from
 * there.
 */
public class FindStatus
{
	private String searchString="";
	private boolean caseSensitive=false;
	private boolean startsWith=false;
	private int lastRowFound=-1;
	private int lastColFound=-1;
	private Object lastFoundObject=null;

	public String getSearchString()
	{
		return searchString;
	}

	public void setSearchString(String searchString)
	{
		this.searchString=searchString==null ? "" : searchString;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive)
	{
		this.caseSensitive=caseSensitive;
	}

	public boolean isStartsWith()
	{
		return startsWith;
	}

	public void setStartsWith(boolean startsWith)
	{
		this.startsWith=startsWith;
	}

	public int getLastRowFound()
	{
		return lastRowFound;
	}

	public void setLastRowFound(int lastRowFound)
	{
		this.lastRowFound=lastRowFound;
	}

	public int getLastColFound()
	{
		return lastColFound;
	}

	public void setLastColFound(int lastColFound)
	{
		this.lastColFound=lastColFound;
	}

	public Object getLastFoundObject()
	{
		return lastFoundObject;
	}

	public void setLastFoundObject(Object lastFoundObject)
	{
		this.lastFoundObject=lastFoundObject;
	}

	/**
	 * Forgets where the last search stopped, so the next one starts from the top.
	 */
	public void reset()
	{
		lastRowFound=-1;
		lastColFound=-1;
		lastFoundObject=null;
	}
}
