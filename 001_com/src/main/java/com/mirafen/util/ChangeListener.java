package com.mirafen.util;

import com.mirafen.CellException;

import java.util.EventListener;

/**
 * Told when the object it listens to has changed.
 */
public interface ChangeListener extends EventListener
{
	/** source is the object that changed (its public view). */
	void changed(Object source) throws CellException;
}
