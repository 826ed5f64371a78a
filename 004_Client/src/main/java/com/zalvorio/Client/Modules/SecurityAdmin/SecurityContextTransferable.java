/*
 * Wraps one LocalId security level for the clipboard under a single custom flavor, so
 * SecurityTable can copy a cell's level and paste it into other cells.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.UIComponents.Misc.LocalId;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class SecurityContextTransferable implements Transferable
{
	/**
	 * Shared by SecurityTable's copy and paste, which both look up clipboard data by this exact
	 * flavor.
	 */
	static public DataFlavor contextDataFlavor = new DataFlavor(LocalId.class, "ContextData");
	private LocalId contextData;

	public SecurityContextTransferable(LocalId contextData)
	{
		this.contextData = contextData;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { contextDataFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return contextDataFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// SecurityTable's canPaste and paste catch this exception and treat it as "nothing to
		// paste".
		if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
		return contextData;
	}
}
