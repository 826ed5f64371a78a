package com.mirafen.addin;

/**
 * An argument handed to an add-in function (FuncContext.getArgument): its type and its value as
 * a number, logical or error code. The formula engine's stack values implement it.
 */
public interface Value
{
	boolean isEmpty();

	boolean isNumber();

	boolean isText();

	boolean isLogical();

	boolean isError();

	double getNumber();

	boolean getLogical();

	short getError();
}
