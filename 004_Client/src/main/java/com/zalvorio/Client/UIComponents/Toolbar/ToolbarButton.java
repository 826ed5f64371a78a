/*
 * Button preset for toolbars: border and rollover on, no focus painting or focus, not opaque, and
 * its text cleared when built from an Action so it shows no label text.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolbarButton extends JButton
{
	public ToolbarButton()
	{
		super();
		setup();
	}

	public ToolbarButton(Icon icon)
	{
		super(icon);
		setup();
	}

	public ToolbarButton(Action action)
	{
		super(action);
		setText(null);
		setup();
	}

	public ToolbarButton(String txt, Icon icon)
	{
		super(txt, icon);
		setup();
	}

	protected void setup()
	{
		this.setBorderPainted(true);
		this.setRolloverEnabled(true);

		this.setFocusPainted(false);
		this.setFocusable(false);

		this.setRequestFocusEnabled(false);
		this.setOpaque(false);
	}
}
