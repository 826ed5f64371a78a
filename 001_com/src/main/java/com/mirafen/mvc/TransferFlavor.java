package com.mirafen.mvc;

/**
 * Describes a kind of transferable data.
 */
public class TransferFlavor
{
	/**
	 * These two constants share the same null class and presentation, so they differ only by
	 * identity.
	 */
	public final static TransferFlavor eStringFlavor = new TransferFlavor();

	public final static TransferFlavor eImageFlavor = new TransferFlavor();

	private Class representationClass;

	private String presentation;

	public TransferFlavor()
	{
		this(null);
	}

	public TransferFlavor(Class representationClass)
	{
		// A flavor built with only a class gets "Workbook" as its presentation.
		this(representationClass, "Workbook");
	}

	public TransferFlavor(Class representationClass, String initValue)
	{
		this.representationClass = representationClass;
		this.presentation = initValue;
	}

	/**
	 * Return the Class which objects 
	 * of this flavor will use.
	 */
	public Class getRepresentationClass()
	{
		return representationClass;
	}

	/**
	 * Get a human readable description of the class.
	 */
	public String getPresentation()
	{
		return presentation;
	}
}
