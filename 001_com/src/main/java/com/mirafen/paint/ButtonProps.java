package com.mirafen.paint;

/**
 * The properties of a cell fill that may carry a button (Button); its keys are paint keys.
 */
public interface ButtonProps extends PaintPropertySet
{
	public static class EProperty extends PaintPropertySet.EProperty
	{
	}
}
