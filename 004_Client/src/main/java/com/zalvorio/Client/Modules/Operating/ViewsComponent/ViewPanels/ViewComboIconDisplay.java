/*
 * Wraps one View for display in a combo box. It supplies a fixed class-view icon, uses the view's
 * comment as the tooltip and its id as the text, and holds a highlight flag. Two displays are
 * equal when they wrap equal views.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ComboDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Class for rendering views in ComboIconBoxes.
 */
public class ViewComboIconDisplay
	implements ComboDisplay
{
	private Application application;
	private View view;
	private boolean hilite = false;
	
	public ViewComboIconDisplay(Application application, View view)
	{
		this.application = application;
		this.view = view;
	}
	
	/**
	 * The colour, width and font hooks all return null instead of a value.
	 */
	public Color getBackgroundColor(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}
	
	public int[] getCellWidths(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}
	
	public Font getFont(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}
	
	public Color getForegroundColor(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return null;
	}
	
	public ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		return application.getImage(UIConstants.CLASS_VIEWS_SMALL);
	}
	
	public String getToolTipText(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
	{
		// A null comment or one of only whitespace, such as "  ", which trims to length 0, falls
		// back to the localized word "View".
		if(view.getComment() == null || view.getComment().trim().length() == 0)
		{
			return application.getLocalName("View");
		}
		return view.getComment();
	}
	
	public String toString()
	{
		return view.getViewId();
	}

	public View getView() { return view; }	
	
	/**
	 * Equality goes by the wrapped View alone, so the highlight flag plays no part.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof ViewComboIconDisplay)) return false;
		ViewComboIconDisplay in = (ViewComboIconDisplay)o;
		return in.getView().equals(getView());
	}

	@Override
	public boolean isHighlighted()
	{
		return hilite;
	}

	@Override
	public void setHighlighted(boolean hilite)
	{
		this.hilite = hilite;
	}
}
