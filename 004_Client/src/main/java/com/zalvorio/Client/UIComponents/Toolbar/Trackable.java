/*
 * Callback receiving a component's old and new layout position names.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

public interface Trackable
{
	void positionChanged(String oldPos, String newPos);
}
