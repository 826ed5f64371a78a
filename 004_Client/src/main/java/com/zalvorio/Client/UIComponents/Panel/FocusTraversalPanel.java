package com.zalvorio.Client.UIComponents.Panel;

import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel whose fields take the focus in the order they were added to it, whatever the layout
 * puts where.
 */
public class FocusTraversalPanel extends JPanel
{
	public FocusTraversalPanel()
	{
		this(new FlowLayout());
	}

	public FocusTraversalPanel(LayoutManager layout)
	{
		super(layout);
		setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());
		setFocusTraversalPolicyProvider(true);
	}
}
