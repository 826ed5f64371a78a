package com.zalvorio.Client.UIComponents.Find;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialogButton;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Point;

/**
 * The search button of a list: it opens a search dialog over its searchable list, placed below
 * the button, or to its right, moved by the open offsets.
 */
public class ListSearcher extends StdDialogButton
{
	// where the dialog opens: below the button, or to its right
	private static final int LOCATION_BELOW=0;

	private SearchableList searchableList;
	private SearchDialog dlg;
	private boolean modalDialog;
	private boolean closeOnSelect=false;
	private boolean draggable=false;
	private int dialogLocation=LOCATION_BELOW;
	private int hopenOffset=0;
	private int vopenOffset=0;
	private StdDialog parentDialog;

	public ListSearcher(Application application)
	{
		this(application,true);
	}

	public ListSearcher(Application application, boolean modalDialog)
	{
		super(application,application.getImage(UIConstants.FIND_SMALL),"Search");
		this.modalDialog=modalDialog;
	}

	public SearchableList getSearchableList()
	{
		return searchableList;
	}

	public void setSearchableList(SearchableList searchableList)
	{
		this.searchableList=searchableList;
	}

	/**
	 * The dialog last opened, which may be closed by now.
	 */
	public SearchDialog getDlg()
	{
		return dlg;
	}

	public SearchDialog createSearchDialog()
	{
		return new SearchDialog(getApplication().getAppFrame(),getApplication(),this,new FindStatus(),searchableList);
	}

	@Override
	public StdDialog createDialog()
	{
		if (searchableList==null) return null;
		dlg=createSearchDialog();
		return dlg;
	}

	@Override
	public void closedDialog(StdDialog.Status status)
	{
		if (parentDialog!=null) parentDialog.toFront();
	}

	/**
	 * Places the dialog by the button, below it or to its right, moved by the open offsets.
	 */
	@Override
	protected void placeDialog(StdDialog dialog)
	{
		if (!isShowing())
		{
			super.placeDialog(dialog);
			return;
		}
		Point p=getLocationOnScreen();
		if (dialogLocation==LOCATION_BELOW) p.y+=getHeight();
		else p.x+=getWidth();
		p.translate(hopenOffset,vopenOffset);
		dialog.setLocation(p);
		dialog.adjustToFrame();
	}

	public boolean isModalDialog()
	{
		return modalDialog;
	}

	public void setModelDialog(boolean modal)
	{
		modalDialog=modal;
	}

	public boolean isCloseOnSelect()
	{
		return closeOnSelect;
	}

	public void setCloseOnSelect(boolean closeOnSelect)
	{
		this.closeOnSelect=closeOnSelect;
	}

	public boolean isDraggable()
	{
		return draggable;
	}

	public void setDraggable(boolean draggable)
	{
		this.draggable=draggable;
	}

	public void setDialogLocation(int location)
	{
		dialogLocation=location;
	}

	public void setHopenOffset(int offset)
	{
		hopenOffset=offset;
	}

	public void setVopenOffset(int offset)
	{
		vopenOffset=offset;
	}

	public void setParentDialog(StdDialog parentDialog)
	{
		this.parentDialog=parentDialog;
	}
}
