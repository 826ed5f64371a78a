/*
 * Toolbar separator that caps a preset size's height at 3 and, when built with visible false,
 * paints nothing yet still takes its layout space.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JToolBar;

public class ThinSeparator extends JToolBar.Separator
{
	private boolean visible = true;

	public ThinSeparator()
	{
		this(true);
	}

	public ThinSeparator(boolean visible)
	{
		super();
		this.visible = visible;

		if(getSeparatorSize() != null)
		{
			Dimension ss = getSeparatorSize();
			if(ss.height > 3)
				ss.height = 3;
			setSeparatorSize(ss);
		}
	}

	public void paint(Graphics g)
	{
		if(!visible)
			return;
		super.paint(g);
	}
}
