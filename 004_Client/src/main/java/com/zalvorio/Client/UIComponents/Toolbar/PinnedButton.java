/*
 * Toggle button whose icon follows its selection state, showing the pinned image when selected and
 * the unpinned one otherwise. Both images come from the application and, when the small flag is
 * set, are scaled once in setup through getScaledIcon with factor 62.5.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * Toggle button that shows a pinned or unpinned icon depending on its
 * selection state.
 */
public class PinnedButton extends JToggleButton implements ActionListener
{
	private Application application;
	private boolean previousState = false;
	private ImageIcon pinned;
	private ImageIcon unpinned;

	public PinnedButton(Application application, Action action, boolean small)
	{
		super(action);
		this.application = application;
		setup(small);
	}

	public PinnedButton(Application application, boolean small)
	{
		this.application = application;
		setup(small);
	}

	private void setup(boolean small)
	{
		this.setBorderPainted(true);
		this.setRolloverEnabled(true);
		this.setFocusPainted(false);
		this.setFocusable(false);
		this.setText(null);

		// Both icons must be loaded before setSelected(false) below, since that call sets the icon
		// from them.
		pinned = application.getImage(UIConstants.PINNED);
		if(small)
			pinned = application.getImageManager().getScaledIcon(pinned, (float)62.5);
		unpinned = application.getImage(UIConstants.UNPINNED);
		if(small)
			unpinned = application.getImageManager().getScaledIcon(unpinned, (float)62.5);

		this.setIcon(unpinned);
		this.setSelected(false);

		this.addActionListener(this);
	}


	public void actionPerformed(ActionEvent e)
	{
		if(isSelected())
			this.setIcon(pinned);
		else
			this.setIcon(unpinned);
	}

	/**
	 * Calling actionPerformed here keeps the icon in step when selection is changed in code, not
	 * only by a click; the event argument is unused, so null is passed.
	 */
	public void setSelected(boolean b)
	{
		super.setSelected(b);
		actionPerformed(null);
	}
}
