package com.zalvorio.Client.UIComponents.Misc;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Toolbar.PinnedButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A split pane with the module's menu on the left and its work area on the right. A collapsible
 * splitter has a pin above the menu: unpinned, the menu folds away once the user has chosen from
 * it, and opens again on expand.
 */
public class MenuSplitter extends JSplitPane implements ActionListener
{
	private Application application;
	private int menuWidth;
	private JPanel menuPanel=new JPanel(new BorderLayout());
	private JPanel toolbarPanel=new JPanel(new BorderLayout());
	private PinnedButton pinnedButton;

	public MenuSplitter(Application application, int menuWidth)
	{
		this(application,menuWidth,false);
	}

	public MenuSplitter(Application application, int menuWidth, boolean collapsible)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.application=application;
		this.menuWidth=menuWidth;
		setOneTouchExpandable(collapsible);
		setContinuousLayout(true);
		menuPanel.setMinimumSize(new Dimension(0,0));
		menuPanel.add(toolbarPanel,BorderLayout.NORTH);
		if (collapsible)
		{
			pinnedButton=new PinnedButton(application,true);
			pinnedButton.addActionListener(this);
			toolbarPanel.add(pinnedButton,BorderLayout.EAST);
		}
		setLeftComponent(menuPanel);
		setDividerLocation(menuWidth);
	}

	public void addMenuComponent(Component component)
	{
		menuPanel.add(component,BorderLayout.CENTER);
	}

	public void addToolbarComponent(Component component, String constraints)
	{
		toolbarPanel.add(component,constraints);
	}

	public boolean isPinned()
	{
		return pinnedButton==null || pinnedButton.isSelected();
	}

	public void setPinned(boolean pinned)
	{
		if (pinnedButton!=null) pinnedButton.setSelected(pinned);
	}

	public void expand()
	{
		setDividerLocation(menuWidth);
	}

	public void collapseIfNotPinned()
	{
		if (!isPinned()) setDividerLocation(0);
	}

	/**
	 * Pinning opens the menu.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (isPinned()) expand();
	}
}
