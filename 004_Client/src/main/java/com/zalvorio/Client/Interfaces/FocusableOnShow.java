package com.zalvorio.Client.Interfaces;

/**
 * A component that takes the focus when it is shown.
 */
public interface FocusableOnShow
{
	public boolean requestFocusInWindow();
}
