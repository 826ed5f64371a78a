package com.mirafen;

import java.util.EventListener;

/**
 * Told when a graphical object in the view is clicked or gains or loses the focus.
 */
public interface ObjectListener extends EventListener
{
	public void objectClicked(ObjectEvent event);

	public void objectDblClicked(ObjectEvent event);

	public void objectGotFocus(ObjectEvent event);

	public void objectLostFocus(ObjectEvent event);
}
