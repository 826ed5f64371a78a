package com.zalvorio.ClientServer.RequestResponse.Generator;

import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * The window of the request-response generator. It has a fixed starting size, as the generator
 * validates rather than packs it.
 */
public class GeneratorFrame extends JFrame
{
	private static final long serialVersionUID = 50000L;

	public GeneratorFrame()
	{
		setTitle("Request-Response Generator");
		setSize(new Dimension(640, 480));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
