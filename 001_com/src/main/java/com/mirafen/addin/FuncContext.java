package com.mirafen.addin;

/**
 * What an add-in function sees while it is evaluated: its arguments, and the result it sets.
 * The formula engine's evaluator implements it.
 */
public interface FuncContext
{
	/** The argument at index, 0 being the first. */
	Value getArgument(int index);

	int getArgumentCount();

	void setReturnValue(boolean value);

	void setReturnValue(double value);

	/** Sets an error code as the result. */
	void setReturnValue(short value);

	void setReturnValue(String value);

	void setReturnValue(StringBuffer value);
}
