/*
 * Builds a Swing tool bar of module buttons that also shows the application name in a large bold
 * label suited to the side the bar is docked on. Each button is stored with its module in a
 * ToolBarItem, so setButtonState and setInitialState can later find the button by module alone.
 * When a TrackableBorderLayout reports a move through positionChanged, the bar swaps in the
 * matching name label and switches its orientation.
 */
package com.zalvorio.Client.UIComponents.Toolbar;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * This class manages the button toolbar.
 */

public class LauncherToolBar extends JToolBar implements Trackable
{
	/**
	 * Holds one ToolBarItem per add(Module, ModuleButton) call, in insertion order; lookups go
	 * through Vector.indexOf, which relies on ToolBarItem.equals.
	 */
	private Vector modules = new Vector();
	private Application application;
	private JLabel horizontalAppName;
	private JLabel verticalAppNameRight;
	private JLabel verticalAppNameLeft;
	private boolean appNameAdded = false;


	public LauncherToolBar(Application application, String name, int orientation)
	{
		super(name, orientation);
		verticalAppNameRight = new JLabel();
		verticalAppNameRight.setFont(new Font("Arial", Font.BOLD, 25));
		verticalAppNameRight.setForeground(new Color(0, 95, 188));
		// The right-hand and left-hand labels share font and color and differ only in the last
		// argument passed to VTextIcon; the name reaches them only through that icon, not as label
		// text.
		VTextIcon vir = new VTextIcon(verticalAppNameRight, "  " + application.getConstantsManager().getAppName(), 4);
		verticalAppNameRight.setIcon(vir);
		verticalAppNameLeft = new JLabel();
		verticalAppNameLeft.setFont(new Font("Arial", Font.BOLD, 25));
		verticalAppNameLeft.setForeground(new Color(0, 95, 188));
		VTextIcon vil = new VTextIcon(verticalAppNameLeft, "  " + application.getConstantsManager().getAppName(), 2);
		verticalAppNameLeft.setIcon(vil);
		horizontalAppName = new JLabel("  " + application.getConstantsManager().getAppName());
		horizontalAppName.setFont(new Font("Arial", Font.BOLD, 25));
		horizontalAppName.setForeground(new Color(0, 95, 188));
	}

	public void add(Module module, ModuleButton modulebutton)
	{
		// Calling super.add bypasses the JLabel-only add(Component) override below, so the button
		// is always placed.
		super.add(modulebutton);
		modules.addElement(new ToolBarItem(module, modulebutton));
	}

	/**
	 * Every add(Component) call, including the label adds in positionChanged, lands here: only
	 * JLabel instances are placed on the bar, anything else is ignored, and null is returned
	 * either way.
	 */
	public java.awt.Component add(java.awt.Component component)
	{
			if (component instanceof JLabel)
				super.add(component);
		return null;
	}

	public void setButtonState(Module module, boolean flag)
	{
		// The probe item has no button but still matches, because ToolBarItem.equals compares
		// modules only; a module never added is silently ignored.
		int i = modules.indexOf(new ToolBarItem(module, null));
		if (i < 0)
			return;
		ToolBarItem toolbaritem = (ToolBarItem)modules.elementAt(i);
		toolbaritem.getModuleButton().setEnabled(flag);
	}

	public void setInitialState(Module module, boolean flag)
	{
		int i = modules.indexOf(new ToolBarItem(module, null));
		if (i < 0)
			return;
		ToolBarItem toolbaritem = (ToolBarItem)modules.elementAt(i);
		toolbaritem.setInitialState(flag);
	}

	/**
	 * Called when the position of the tool bar changes.
	 *
	 * @param oldPos - the old position of the tool bar
	 * @param newPos - the new position of the tool bar, one of "North", "East", "South", "West" or "Floating"
	 */
	public void positionChanged(String oldPos, String newPos)
	{
		// Removing all three labels first keeps at most one name label on the bar; removing a
		// label that is not present does nothing.
		remove(verticalAppNameRight);
		remove(verticalAppNameLeft);
		remove(horizontalAppName);
		if(newPos.equals("East"))
		{
			add(verticalAppNameRight);
			setOrientation(SwingConstants.VERTICAL);
		}
		if(newPos.equals("West"))
		{
			add(verticalAppNameLeft);
			setOrientation(SwingConstants.VERTICAL);
		}
		if(newPos.equals("North") || newPos.equals("South"))
		{
			add(horizontalAppName);
			setOrientation(SwingConstants.HORIZONTAL);
		}
		// A floating bar gets no name label and lays out horizontally.
		if(newPos.equals("Floating"))
		{
			setOrientation(SwingConstants.HORIZONTAL);
		}
	}

	private class ToolBarItem
	{
		private Module module;
		private boolean initialState;
		private ModuleButton moduleButton;

		public ToolBarItem(Module module, ModuleButton modulebutton)
		{
			initialState = true;
			this.module = module;
			moduleButton = modulebutton;
		}

		/**
		 * Equality ignores the button and initial state, so any item with an equal module matches
		 * in lookups.
		 */
		public boolean equals(Object obj)
		{
			if(!(obj instanceof ToolBarItem))
				return false;
			ToolBarItem toolbaritem = (ToolBarItem)obj;
			return toolbaritem.getModule().equals(getModule());
		}

		public Module getModule()
		{
			return module;
		}

		public boolean getInitialState()
		{
			return initialState;
		}

		public void setInitialState(boolean flag)
		{
			initialState = flag;
			moduleButton.setEnabled(flag);
		}

		public ModuleButton getModuleButton()
		{
			return moduleButton;
		}
	}
}
