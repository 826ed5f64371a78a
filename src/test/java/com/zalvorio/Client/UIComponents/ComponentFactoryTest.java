package com.zalvorio.Client.UIComponents;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * A fixed-size field with a character limit (the System admin detail fields) is as big as its
 * caller asks, whatever the limit, and still takes no more than the limit.
 */
public class ComponentFactoryTest
{
	@Test
	public void limitedFieldHasTheAskedSizeAndKeepsItsLimit()
	{
		JTextField field=ComponentFactory.createFixedSizeTextField(250,20,500);
		assertEquals(new Dimension(250,20),field.getPreferredSize());

		field=ComponentFactory.createFixedSizeTextField(250,20,5);
		field.setText("ABCDEFGH");
		assertEquals("ABCDE",field.getText());
	}
}
