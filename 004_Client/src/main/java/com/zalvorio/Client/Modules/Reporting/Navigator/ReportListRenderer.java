/*
 * Renders report list rows by wrapping each navigator node in a fresh ReportListDisplay that
 * shares the single animator, so each report's status decides its icon. Values that are not
 * navigator nodes go to the base renderer unchanged.
 */
package com.zalvorio.Client.Modules.Reporting.Navigator;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.List.ListIconNodeRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;

import java.awt.Component;

import javax.swing.JList;

public class ReportListRenderer extends ListIconNodeRenderer
{
	private Application application;
	private ReportListImageAnimator animator;
	
	public ReportListRenderer(Application application, ReportListImageAnimator animator)
	{
		super(application);
		this.application = application;
		this.animator = animator;
	}
	
	/**
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (value instanceof NavigatorTreeNode)
		{
			NavigatorTreeNode tn = (NavigatorTreeNode)value;
			// Creating a new display on every call means the icon is worked out again on each
			// repaint, which is how animation ticks show the next frame.
			TreeDisplay td = new ReportListDisplay(application, tn, animator);
			tn.getNavigatorObject().getComment();
			return super.getListCellRendererComponent(list, td, index, isSelected, cellHasFocus);
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

}
