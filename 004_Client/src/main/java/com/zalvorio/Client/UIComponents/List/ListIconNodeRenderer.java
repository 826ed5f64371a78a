package com.zalvorio.Client.UIComponents.List;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeNodeDisplay;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws the navigator nodes held in a list with the icon, font and tooltip of their display.
 */
public class ListIconNodeRenderer extends DefaultListCellRenderer
{
	private Application application;

	public ListIconNodeRenderer(Application application)
	{
		this.application=application;
	}

	public Application getApplication()
	{
		return application;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (value instanceof NavigatorTreeNode) value=new NavigatorTreeNodeDisplay(application,(NavigatorTreeNode)value);
		super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
		setFont(Application.getStandardFont());
		setToolTipText(null);
		if (value instanceof NavigatorTreeNodeDisplay)
		{
			NavigatorTreeNodeDisplay display=(NavigatorTreeNodeDisplay)value;
			setText(display.getTreeNode().toString());
			setIcon(display.getIcon(false));
			Font font=display.getFont();
			if (font!=null) setFont(font);
			setToolTipText(display.getToolTipText());
		}
		return this;
	}
}
