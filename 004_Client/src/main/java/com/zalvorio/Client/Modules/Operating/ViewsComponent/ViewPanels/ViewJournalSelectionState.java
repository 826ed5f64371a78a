package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;

/**
 * Holds the user's current journal-view choices; fields start as placeholder objects rather than
 * null so they can be read before a real selection is made.
 */
public class ViewJournalSelectionState
{
	// True if the current state is valid. State is invalid on initial startup.
	public boolean valid = false;
	
	// The current classOutline chosen. Initial value is a dummy object.
	private ClassOutline classOutline = ClassOutline.placeHolderClassOutline;
	
	// The current journal chosen. Initial value is a dummy object.
	private Journal journal = new Journal();
	
	// The current view chosen. Initial value is a dummy object.
	private View view = View.placeHolderView;

	// The current time period chosen.
	private Object selection;

	// The current year chosen. Initial value is a dummy object.
	private Year year = Year.placeHolderYear;
	
	
	public boolean isValid()
	{
		return valid;
	}
	
	public void setValid(boolean state)
	{
		valid = state;
	}
	
	public ClassOutline getClassOutline()
	{
		return classOutline;
	}
	
	public void setClassOutline(ClassOutline classOutline)
	{
		this.classOutline = classOutline;
	}
	
	public Journal getJournal()
	{
		return journal;
	}
	
	public void setJournal(Journal journal)
	{
		this.journal = journal;
	}
	
	public View getView()
	{
		return view;
	}
	
	public void setView(View view)
	{
		this.view = view;
	}
	
	public Object getSelection()
	{
		return selection;
	}
	
	public void setSelection(Object selection)
	{
		this.selection = selection;
	}
	
	public Year getYear()
	{
		return year;
	}
	
	public void setYear(Year year)
	{
		this.year = year;
	}
}
