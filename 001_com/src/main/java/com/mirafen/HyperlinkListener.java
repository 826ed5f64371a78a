package com.mirafen;

import java.util.EventListener;

/**
 * Told when a hyperlink is clicked; returning true means the listener handled it and the view does not follow the link.
 */
public interface HyperlinkListener extends EventListener
{
	public boolean linkClicked(HyperlinkEvent event);
}
