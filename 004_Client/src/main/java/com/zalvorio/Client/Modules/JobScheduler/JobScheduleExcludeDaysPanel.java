/*
 * Shows seven day-of-week checkboxes, each bound to its own entry in a shared WiredDataModel. The
 * constructor builds the boxes and then wires them to model keys 200 to 206.
 * updateComponentsFromModel copies model values into the boxes. setComponentStates enables or
 * disables all seven together from the model entry under key 1, and every checkbox click calls it
 * again.
 */
package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own ActionListener, so every registered checkbox reports to the one actionPerformed
 * method.
 */
public class JobScheduleExcludeDaysPanel extends FocusTraversalPanel implements
ActionListener  {
	
	/**
	 * Holds one wrapper per day checkbox, in days order; both model sync and enabling loop over
	 * this list.
	 */
	private Vector<WiredComponent>    wiredComponents;
	private Application               application;
	private WiredDataModel            wiredModel;
	/**
	 * The array starts with Saturday: index d is bound to model key 200 + d, so Saturday is key
	 * 200, Monday is key 202 and Friday is key 206.
	 */
	private JCheckBox[]               days = new JCheckBox[7];
	
	///////////////////////////////////////////////////////////////////////
	// Constructor and Initialize Methods
	///////////////////////////////////////////////////////////////////////
	
	public JobScheduleExcludeDaysPanel (Application application, WiredDataModel wiredModel)	{
		this.setLayout(new BorderLayout());
		
		this.application = application;
		this.wiredComponents = new Vector<WiredComponent>();
		this.wiredModel      = wiredModel;
		// setupPanel must run first, because wireComponents reads every days entry and would get
		// null without it.
		setupPanel();
		wireComponents();
	}
	
	
	private void setupPanel()	{
		setBorder(BorderFactory.createLineBorder(Color.gray));

		JPanel DaysPanel = new JPanel();
		DaysPanel.setLayout(new BoxLayout(DaysPanel, BoxLayout.Y_AXIS));
		DaysPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		add(DaysPanel, BorderLayout.WEST);
		TitledBorder DaysBorder = BorderFactory.createTitledBorder(application.getLocalName("Exclude days from schedule"));
		DaysBorder.setTitleFont(com.zalvorio.Client.Application.getStandardFont());
		DaysBorder.setTitleColor(Color.blue);
		DaysPanel.setBorder(DaysBorder);
		days[0] = new JCheckBox(application.getLocalName("Saturday"), false);
		days[1] = new JCheckBox(application.getLocalName("Sunday"), false);
		days[2] = new JCheckBox(application.getLocalName("Monday"), false);
		days[3] = new JCheckBox(application.getLocalName("Tuesday"), false);
		days[4] = new JCheckBox(application.getLocalName("Wednesday"), false);
		days[5] = new JCheckBox(application.getLocalName("Thursday"), false);
		days[6] = new JCheckBox(application.getLocalName("Friday"), false);
		// Gives each day box the same 200 by 20 size so the vertical BoxLayout lines them up
		// evenly.
		ComponentFactory.createFixedSizeComponent(200, 20, days[0]);
		ComponentFactory.createFixedSizeComponent(200, 20, days[1]);
		ComponentFactory.createFixedSizeComponent(200, 20, days[2]);
		ComponentFactory.createFixedSizeComponent(200, 20, days[3]);
		ComponentFactory.createFixedSizeComponent(200, 20, days[4]);
		ComponentFactory.createFixedSizeComponent(200, 20, days[5]);
		ComponentFactory.createFixedSizeComponent(200, 20, days[6]);
		DaysPanel.add(days[0]);
		DaysPanel.add(days[1]);
		DaysPanel.add(days[2]);
		DaysPanel.add(days[3]);
		DaysPanel.add(days[4]);
		DaysPanel.add(days[5]);
		DaysPanel.add(days[6]);
	}	
	
	private void wireComponents()	{
		
		for (int d = 0; d <= 6; d++)	{
			// The loop bound of 6 matches the seven array slots; any other bound would skip a day
			// or run past the array.
			wiredComponents.addElement(new WiredCheckBox(days[d], 200 + d, wiredModel));	
			days[d].addActionListener(this);
		} 
	}
	
	///////////////////////////////////////////////////////////////////////
   // Public Method to Reset All Components from Model Function
   ///////////////////////////////////////////////////////////////////////
	
	public void updateComponentsFromModel()	{
		// Copies model values into the checkboxes. Call it after the model is loaded, and follow
		// it with setComponentStates, which reads the model as well.
		for (WiredComponent w : wiredComponents) w.updateComponentFromModel();
	}
	
	///////////////////////////////////////////////////////////////////////
   // Routine to Set All Components States
   ///////////////////////////////////////////////////////////////////////
	
	public void setComponentStates()	{
		
		Object o = wiredModel.getObject(1);
		// Only a Boolean true under key 1 enables the boxes; null, a non-Boolean value or false
		// disables all seven. The boxes' own ticks never change this.
		if ((o != null) && (o instanceof Boolean) && ((Boolean) o) == true)	{
			for (WiredComponent w : wiredComponents) w.getBaseComponent().setEnabled(true);
		} else {
			for (WiredComponent w : wiredComponents) w.getBaseComponent().setEnabled(false);			
		}
	}	
	
	
	///////////////////////////////////////////////////////////////////////
   // Listeners for Wired Checkboxes
   ///////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event) { setComponentStates(); }	
}
