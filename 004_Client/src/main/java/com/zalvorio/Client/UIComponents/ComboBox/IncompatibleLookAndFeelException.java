package com.zalvorio.Client.UIComponents.ComboBox;

/**
 * Thrown when the look and feel's combo box has no popup that another component can be shown in.
 */
public class IncompatibleLookAndFeelException extends Exception
{
	public IncompatibleLookAndFeelException(String message)
	{
		super(message);
	}
}
