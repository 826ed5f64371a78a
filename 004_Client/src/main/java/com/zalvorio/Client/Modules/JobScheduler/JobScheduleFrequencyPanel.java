/*
 * Builds the schedule timing form: an interval type combo box, a seconds spinner, a
 * days-from-month-end spinner, start and end date and time pickers, and a submit-on-save checkbox.
 * Each input is bound to a WiredDataModel key from 100 to 109. The panel also listens to each of
 * them, so any edit calls setComponentStates. That method first applies the key 1 master switch
 * and then enables only the inputs that fit the chosen interval type and checkbox states.
 * updateComponentsFromModel copies stored values back into the inputs.
 */
package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.DateTime.DatePicker;
import com.zalvorio.Client.UIComponents.DateTime.TimePicker;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredSpinner;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles both ChangeListener and ActionListener, because spinners report through change events
 * and combo boxes and most checkboxes report through action events.
 */
public class JobScheduleFrequencyPanel extends FocusTraversalPanel implements 
ChangeListener, ActionListener  {
	
	
	/**
	 * Holds the wrappers in binding order, keys 100 to 109; the update and enable-all loops walk
	 * this list.
	 */
	private Vector<WiredComponent>         wiredComponents;
	private Application                    application;
	private WiredDataModel                 wiredModel;
	
	/**
	 * Holds LocalId items whose ids 0 to 5 match the type codes that setComponentStates tests.
	 */
	private JComboBox                      typeComboBox;
	private JSpinner                       sspinner;    
	private JSpinner                       dspinner;    
	private JCheckBox                      startImmed;
	private DatePicker                     startDate;   
	private TimePicker                     startTime;   
	private JCheckBox                      endIndef;   
	private DatePicker                     endDate;
	private TimePicker                     endTime;
	private JCheckBox                      submitNow;

	///////////////////////////////////////////////////////////////////////
	// Constructor and Initialize Methods
	///////////////////////////////////////////////////////////////////////
	
	public JobScheduleFrequencyPanel (Application application, WiredDataModel wiredModel)	{
		this.setLayout(new BorderLayout());
		
		this.application = application;
		this.wiredComponents = new Vector<WiredComponent>();
		this.wiredModel      = wiredModel;
		setupPanel();
		wireComponents();
	}
	
	/**
	 * Delegates to the superclass, which by standard Swing behaviour changes only this panel and
	 * not its children; the children's states come from setComponentStates.
	 */
	public void setEnabled(boolean state) {
		super.setEnabled(state);
	}
	
	private void setupPanel()	{
		setBorder(BorderFactory.createLineBorder(Color.gray));
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel,BoxLayout.Y_AXIS));
		add(topPanel, BorderLayout.WEST);

		JPanel frequencyTopPanel= new JPanel(new BorderLayout(0,0));
		JPanel frequencyPanel = new JPanel(new SpringLayout());
		frequencyTopPanel.add(frequencyPanel,BorderLayout.WEST);
		topPanel.add(frequencyTopPanel);
		
		JLabel typeLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Interval"),150,20, SwingConstants.RIGHT,false);
		frequencyPanel.add(typeLabel);
		typeComboBox = ComponentFactory.createFixedSizeComboBox(200,20);
		// Each LocalId pairs a numeric id with a label looked up by name, and setComponentStates
		// compares against that id, not the displayed text.
		typeComboBox.addItem(new LocalId(application,0,"One Time"));
		typeComboBox.addItem(new LocalId(application,1,"Every n Seconds"));
		typeComboBox.addItem(new LocalId(application,2,"Daily"));
		typeComboBox.addItem(new LocalId(application,3,"Weekly"));
		typeComboBox.addItem(new LocalId(application,4,"Monthly"));
		typeComboBox.addItem(new LocalId(application,5,"Last Day of Month (+/-)"));
		frequencyPanel.add(typeComboBox);
		
		JLabel secondsLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Interval in seconds"),150,20, SwingConstants.RIGHT,false);
		frequencyPanel.add(secondsLabel);
		JPanel spnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		spnl.setMaximumSize(new Dimension(120, 20));
		spnl.setMinimumSize(new Dimension(120, 20));
		spnl.setPreferredSize(new Dimension(120, 20));
		sspinner = ComponentFactory.createFixedSizeSpinner(60,20);

        // Double model from 0 to 99999 stepping by 1, so the model receives a Double value, for
        // example 30.0 for thirty seconds.
        final SpinnerNumberModel smodel = new SpinnerNumberModel(0d, 0d, 99999d, 1d);
		sspinner.setModel(smodel);

		spnl.add(sspinner);
		frequencyPanel.add(spnl);
		
        JLabel daysLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Days Relative to month end"),150,20, SwingConstants.RIGHT,false);
        frequencyPanel.add(daysLabel);
		
        JPanel dpnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dpnl.setMaximumSize(new Dimension(120, 20));
		dpnl.setMinimumSize(new Dimension(120, 20));
		dpnl.setPreferredSize(new Dimension(120, 20));
        
        dspinner = ComponentFactory.createFixedSizeSpinner(60,20);

        // Integer model from -30 to 30 days, where the sign gives the direction from month end;
        // for example -2 means two days before it.
        final SpinnerNumberModel dmodel = new SpinnerNumberModel(0, -30, 30, 1);
		dspinner.setModel(dmodel);
		
		dpnl.add(dspinner);
		frequencyPanel.add(dpnl);
		
		// Three rows by two columns match the six children added above: the interval, seconds and
		// days label with their fields.
		SpringUtilities.makeCompactGrid (frequencyPanel, 3, 2, 5, 5, 5, 1);
		
		JPanel filler1 = new JPanel();
		// Tall spacers above and below the Start / End strip take up spare height in the vertical
		// BoxLayout, so the fixed-size controls are not stretched.
		filler1.setPreferredSize(new Dimension(10,400));
		filler1.setMaximumSize(new Dimension(10,400));
		filler1.setMinimumSize(new Dimension(0,0));		
		topPanel.add(filler1);
		
		JPanel startEndContainer = new JPanel(new BorderLayout(0,0));
		topPanel.add(startEndContainer);
		JPanel startEndPanel = new JPanel();
		startEndPanel.setLayout(new BoxLayout(startEndPanel, BoxLayout.X_AXIS));
		TitledBorder startEndBorder = BorderFactory.createTitledBorder(application.getLocalName("Start / End"));
		startEndBorder.setTitleFont(com.zalvorio.Client.Application.getStandardFont());
		startEndBorder.setTitleColor(Color.blue);
		startEndPanel.setBorder(startEndBorder);
		// Placed at NORTH so the start, end and submit groups keep their preferred height inside
		// the container.
		startEndContainer.add(startEndPanel,BorderLayout.NORTH);
		
		
		JPanel startPanel = new JPanel(new SpringLayout());
		TitledBorder startBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), application.getLocalName("Start Date and Time"));
		startBorder.setTitleFont(com.zalvorio.Client.Application.getStandardFont());
		startBorder.setTitleColor(Color.black);
		startPanel.setBorder(startBorder);
		startEndPanel.add(startPanel);
		
		// The 150 by 22 wrapper is slightly larger than the 148 by 20 checkbox so the checkbox
		// fits inside its grid cell.
		JPanel startImmedPanel = ComponentFactory.createFixedSizeComponent(150, 22, new JPanel((new FlowLayout(FlowLayout.LEFT, 0, 0))));
		startImmedPanel.setBorder(null);
		startImmed = new JCheckBox(application.getLocalName("Start Immediately"));
		ComponentFactory.createFixedSizeComponent(148, 20, startImmed);
		startImmedPanel.add(startImmed);
		startPanel.add(startImmedPanel);
		
		JCalendar startCalendar = new JCalendar();
		startCalendar.setWeekOfYearVisible(false);
		// Each picker gets its own JCalendar, so the start and end pop-ups do not share state.
		startDate = new DatePicker(application,startCalendar);
		ComponentFactory.createFixedSizeComponent(150, 20, startDate);
		startPanel.add(startDate);
		startTime = new TimePicker(application);
		ComponentFactory.createFixedSizeComponent(150, 20, startTime);
		startPanel.add(startTime);
		
		// Three rows by one column: the start checkbox, date and time.
		SpringUtilities.makeCompactGrid (startPanel, 3, 1, 2, 2, 5, 1);
		
		JPanel endPanel = new JPanel(new SpringLayout());
		TitledBorder endBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), application.getLocalName("End Date and Time"));
		endBorder.setTitleFont(com.zalvorio.Client.Application.getStandardFont());
		endBorder.setTitleColor(Color.black);
		endPanel.setBorder(endBorder);
		startEndPanel.add(endPanel);
		
		JPanel endIndefPanel = ComponentFactory.createFixedSizeComponent(150, 22, new JPanel((new FlowLayout(FlowLayout.LEFT, 0, 0))));
		endIndefPanel.setBorder(null);
		endIndef = new JCheckBox(application.getLocalName("Cycle Indefinitely"));
		ComponentFactory.createFixedSizeComponent(148, 20, endIndef);
		endIndefPanel.add(endIndef);
		endPanel.add(endIndefPanel);
		
		JCalendar endCalendar = new JCalendar();
		endCalendar.setWeekOfYearVisible(false);
		endDate = new DatePicker(application, endCalendar);
		ComponentFactory.createFixedSizeComponent(150, 20, endDate);
		endPanel.add(endDate);
		endTime = new TimePicker(application);
		ComponentFactory.createFixedSizeComponent(150, 20, endTime);
		endPanel.add(endTime);
		
		// Same three-row layout as the start column, so the two columns line up.
		SpringUtilities.makeCompactGrid (endPanel, 3, 1, 2, 2, 5, 1);
		
		JPanel submitPanel = new JPanel(new SpringLayout());
		TitledBorder submitBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.lightGray), application.getLocalName("Submit Job"));
		submitBorder.setTitleFont(com.zalvorio.Client.Application.getStandardFont());
		submitBorder.setTitleColor(Color.black);
		submitPanel.setBorder(submitBorder);
		startEndPanel.add(submitPanel);
		
		JPanel submitNowPanel = ComponentFactory.createFixedSizeComponent(150, 22, new JPanel((new FlowLayout(FlowLayout.LEFT, 0, 0))));
		submitNowPanel.setBorder(null);
		submitNow = new JCheckBox(application.getLocalName("Submit on save"));
		ComponentFactory.createFixedSizeComponent(148, 20, submitNow);
		submitNowPanel.add(submitNow);
		submitPanel.add(submitNowPanel);
		
		// Two more 150 by 20 children fill rows two and three, so the three-row grid below is
		// fully filled and matches the start and end columns.
		submitPanel.add(ComponentFactory.createRA(150, 20));
		submitPanel.add(ComponentFactory.createRA(150, 20));
		
		SpringUtilities.makeCompactGrid (submitPanel, 3, 1, 2, 2, 5, 1);
		
		JPanel filler2 = new JPanel();
		filler2.setPreferredSize(new Dimension(10,2000));
		filler2.setMaximumSize(new Dimension(10,2000));
		filler2.setMinimumSize(new Dimension(0,0));
		topPanel.add(filler2);
		
		
	}
	
	
	private void wireComponents()	{
		// The keys must stay in step with whatever reads this model; each input is stored and read
		// back under the key given here.
		wiredComponents.addElement(new WiredComboBox(typeComboBox, 100, wiredModel));
		typeComboBox.addActionListener(this); 
		wiredComponents.addElement(new WiredSpinner(sspinner, 101, wiredModel));
		sspinner.addChangeListener(this);
		wiredComponents.addElement(new WiredSpinner(dspinner, 102, wiredModel));
		dspinner.addChangeListener(this);
		wiredComponents.addElement(new WiredCheckBox(startImmed, 103, wiredModel));
		startImmed.addActionListener(this);
		// The date picker is bound through its inner spinner, so that spinner, not the picker, is
		// the base component that the enable-all loop reaches.
		wiredComponents.addElement(new WiredSpinner(startDate.getSpinner(), 104, wiredModel));
		startDate.getSpinner().addChangeListener(this);
		wiredComponents.addElement(new WiredSpinner(startTime, 105, wiredModel));
		startTime.addChangeListener(this);
		wiredComponents.addElement(new WiredCheckBox(endIndef, 106, wiredModel));
		endIndef.addActionListener(this);
		wiredComponents.addElement(new WiredSpinner(endDate.getSpinner(), 107, wiredModel));
		endDate.getSpinner().addChangeListener(this);
		wiredComponents.addElement(new WiredSpinner(endTime, 108, wiredModel));
		endTime.addChangeListener(this);
		wiredComponents.addElement(new WiredCheckBox(submitNow, 109, wiredModel));
		// Unlike the other checkboxes, this one is added as a ChangeListener; Swing button models
		// also fire change events on press and rollover, so setComponentStates runs more often.
		submitNow.addChangeListener(this);
	}
	
	
	///////////////////////////////////////////////////////////////////////
   // Public Method to Reset All Components from Model Function
   ///////////////////////////////////////////////////////////////////////
	
	public void updateComponentsFromModel()	{
		// Pushes stored values into all ten inputs in binding order; a later setComponentStates
		// then matches their enabled states to those values.
		for (WiredComponent w : wiredComponents) w.updateComponentFromModel();
	}
	
	///////////////////////////////////////////////////////////////////////
   // Routine to Set All Components States
   ///////////////////////////////////////////////////////////////////////
	
	public void setComponentStates()	{
		
		Object o = wiredModel.getObject(1);
		// A Boolean true under key 1 first enables every bound input, and the checks below then
		// disable the ones that do not apply. For null, a non-Boolean value or false, all inputs
		// are disabled and the method returns before those checks.
		if ((o != null) && (o instanceof Boolean) && ((Boolean) o) == true)	{
			for (WiredComponent w : wiredComponents) w.getBaseComponent().setEnabled(true);
		} else {
			for (WiredComponent w : wiredComponents) w.getBaseComponent().setEnabled(false);
			// The early return keeps the checks below from enabling anything while the master
			// switch is off.
			return;
		}
		
		// Interval type: 0 = one time, 1 = every n seconds, 5 = last day of month (+/-)
		int typeId = ((LocalId) typeComboBox.getSelectedItem()).getId();
		
		// Seconds Spinner
		if (typeId == 1) sspinner.setEnabled(true);
		else             sspinner.setEnabled(false);
		
		// Days Spinner
		if (typeId == 5) dspinner.setEnabled(true);
		else             dspinner.setEnabled(false);
		
		// Start Date
		if (startImmed.isSelected()) { startDate.setEnabled(false); startTime.setEnabled(false); }
		else                         { startDate.setEnabled(true);  startTime.setEnabled(true); }
		
		// End Indefinitely
		if (typeId == 0)  endIndef.setEnabled(false);
		else              endIndef.setEnabled(true);
		
		// For One Time (id 0), the end date and time stay disabled even when Cycle Indefinitely is
		// unticked. For Weekly (id 3) with that box unticked, they are enabled; with it ticked,
		// they are disabled.
		if (endIndef.isSelected() == true || typeId == 0)  { endDate.setEnabled(false); endTime.setEnabled(false); }
		else                                               { endDate.setEnabled(true); endTime.setEnabled(true); }
		
	}
	 
	
	///////////////////////////////////////////////////////////////////////
   // Listeners for Wired Components
   ///////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event) { setComponentStates(); }
	
	/**
	 * Every spinner change and the submit checkbox's state changes come here. setComponentStates
	 * changes only enabled flags, not values, so it does not start another change event.
	 */
	@Override
	public void stateChanged(ChangeEvent event) { setComponentStates(); }
	
	
}
