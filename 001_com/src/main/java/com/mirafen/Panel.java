package com.mirafen;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The Swing container of a spreadsheet view. It holds the view's adapter, which draws the sheet
 * and turns the container's input into the view's commands.
 */
public class Panel extends JPanel
{
	protected BookAdapter adapter;

	public Panel()
	{
		super(new BorderLayout());
	}

	/**
	 * A container showing the given adapter's component.
	 */
	public Panel(BookAdapter adapter)
	{
		this();
		init(adapter);
	}

	/**
	 * Takes the adapter that the view works through and shows its component.
	 */
	protected void init(BookAdapter newAdapter)
	{
		if (adapter != null)
		{
			adapter.destroy();
		}
		removeAll();
		adapter = newAdapter;
		Component component = adapter.getComponent();
		if (component != null)
		{
			add(component, BorderLayout.CENTER);
		}
		revalidate();
	}

	public BookAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * Lets go of the adapter when the view is discarded.
	 */
	public void destroy()
	{
		if (adapter != null)
		{
			adapter.destroy();
			adapter = null;
		}
		removeAll();
	}
}
