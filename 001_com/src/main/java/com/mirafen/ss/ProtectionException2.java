package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.LocaleResources;

/** An operation refused because of how cells are bound together (array formulas, objects, panes). */
public class ProtectionException2 extends CellException
{
	/** A part of an array formula cannot be changed on its own. */
	public static final CellException.EType ePartialArrayFormula = new CellException.EType(LocaleResources.class, 1073741883, (short) 49);

	/** The object is not valid for the operation. */
	public static final CellException.EType eInvalidObject = new CellException.EType(LocaleResources.class, 1073741921, (short) 87);

	/** Frozen panes conflict with the split asked for. */
	public static final CellException.EType eFreezePanesConflict = new CellException.EType(LocaleResources.class, 1073741918, (short) 84);

	/** Inserting would shift cells off the sheet. */
	public static final CellException.EType eInsertShiftOffWorkbook = new CellException.EType(LocaleResources.class, 1073741847, (short) 13);

	public ProtectionException2()
	{
		super(ePartialArrayFormula);
	}

	public ProtectionException2(CellException.EType type)
	{
		super(type);
	}
}
