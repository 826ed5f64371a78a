package com.zalvorio.Client.Interfaces;

import java.awt.event.ActionEvent;

/**
 * Told when the data model it listens to has changed.
 */
public interface DataModelListener
{
	public void dataModelChanged(ActionEvent e);
}
