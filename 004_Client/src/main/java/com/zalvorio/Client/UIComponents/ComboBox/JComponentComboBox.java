package com.zalvorio.Client.UIComponents.ComboBox;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A combo box whose popup shows a component of its own, such as a chooser, in place of the list
 * of items. It needs a look and feel whose combo box popup is a BasicComboPopup.
 */
public class JComponentComboBox extends JComboBox
{
	private JComponent popupComponent;

	public JComponentComboBox() throws IncompatibleLookAndFeelException
	{
		super();
		if (getComboPopup()==null) throw new IncompatibleLookAndFeelException(getUI().getClass().getName());
	}

	private BasicComboPopup getComboPopup()
	{
		ComboBoxUI ui=getUI();
		if (ui==null) return null;
		for(int i=0;i<ui.getAccessibleChildrenCount(this);i++)
		{
			Object child=ui.getAccessibleChild(this,i);
			if (child instanceof BasicComboPopup) return (BasicComboPopup)child;
		}
		return null;
	}

	public void setPopupComponent(JComponent component)
	{
		popupComponent=component;
		installPopupComponent();
	}

	public JComponent getPopupComponent()
	{
		return popupComponent;
	}

	private void installPopupComponent()
	{
		BasicComboPopup popup=getComboPopup();
		if (popup==null || popupComponent==null) return;
		popup.removeAll();
		popup.setLayout(new BorderLayout());
		popup.add(popupComponent,BorderLayout.CENTER);
		popup.pack();
	}

	/**
	 * A new look and feel brings a new popup, which is given the component again.
	 */
	@Override
	public void setUI(ComboBoxUI ui)
	{
		super.setUI(ui);
		installPopupComponent();
	}
}
