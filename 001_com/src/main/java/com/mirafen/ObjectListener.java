package com.mirafen;

import java.util.EventListener;

/**
 * Told when a graphical object in the view is clicked, gains or loses the focus, or changes its
 * value (a form control such as a check box or list box).
 */
public interface ObjectListener extends EventListener
{
	public void objectClicked(ObjectEvent event);

	public void objectDblClicked(ObjectEvent event);

	public void objectGotFocus(ObjectEvent event);

	public void objectLostFocus(ObjectEvent event);

	public void objectValueChanged(ObjectEvent event);
}
