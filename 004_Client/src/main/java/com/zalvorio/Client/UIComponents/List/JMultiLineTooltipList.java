package com.zalvorio.Client.UIComponents.List;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list whose rows may have tooltips of several lines: the line breaks of a row's tooltip are
 * kept by showing it as HTML.
 */
public class JMultiLineTooltipList extends JList
{
	public JMultiLineTooltipList(ListModel model)
	{
		super(model);
		setToolTipText("");
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		int index=locationToIndex(e.getPoint());
		if (index<0 || !getCellBounds(index,index).contains(e.getPoint())) return null;
		Component c=getCellRenderer().getListCellRendererComponent(this,getModel().getElementAt(index),index,
				isSelectedIndex(index),false);
		if (!(c instanceof JComponent)) return null;
		String tip=((JComponent)c).getToolTipText();
		if (tip==null || tip.indexOf('\n')<0 || tip.startsWith("<html>")) return tip;
		return "<html>"+tip.replace("&","&amp;").replace("<","&lt;").replace("\n","<br>")+"</html>";
	}
}
