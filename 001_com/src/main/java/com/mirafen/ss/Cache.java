package com.mirafen.ss;

/**
 * A virtual reference of formulas to a data extension (the calc engine's shared virtual
 * references): it is resolved to the cells of the extension's data when those are built.
 */
public interface Cache
{
	/** Told of each virtual reference made while data extensions are being resolved. */
	interface BuilderListener
	{
		void onCreate(Cache reference);
	}

	/** Points the formulas that use this reference at region (an error when it is empty). */
	Cache resolve(Region region);
}
