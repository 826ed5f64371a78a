package com.zalvorio.ClientServer.Interfaces;

/**************************************************************************
 * <PRE>
 * 
 * This interface is used for Javascript programs where the following is required:
 * - An object's formula can be updated to reflect the value as determined by the 
 *   calculation dependency engine.
 * - The token by which the formula cell is referred to needs to be used to update the formula
 * </PRE>
 *
 *****************************************************************************/
public interface FormulaAdjustable
{
	//----------------------------------------------------------------------------------------------
	public abstract String 	getFormula();
	//----------------------------------------------------------------------------------------------
	public abstract void 	setFormula(String formula);
	//----------------------------------------------------------------------------------------------
	// Method below returns the token to be used to reference this object
	public abstract String 	getFormulaCellToken();
	//----------------------------------------------------------------------------------------------
}
