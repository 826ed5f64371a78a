package com.zalvorio.Client.UIComponents.Image;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import javax.swing.JLabel;

/**
 * Tells the user that what is shown is locked by another user and can only be viewed: a closed
 * lock and the name of the one holding the lock.
 */
public class LockedIndicator extends JLabel
{
	public LockedIndicator(String lockedBy, Application application)
	{
		super(application.getLocalName("Locked by")+" "+lockedBy+" - "+application.getLocalName("view only"),
				application.getImage(UIConstants.LOCK_CLOSED),LEADING);
		setFont(Application.getStandardFontBold());
	}
}
