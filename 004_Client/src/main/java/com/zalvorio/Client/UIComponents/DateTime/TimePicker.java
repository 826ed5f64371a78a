package com.zalvorio.Client.UIComponents.DateTime;

import com.zalvorio.Client.Application;

import java.util.Calendar;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A spinner of the time of day, in hours and minutes.
 */
public class TimePicker extends JSpinner
{
	public TimePicker(Application application)
	{
		super(new SpinnerDateModel(new java.util.Date(),null,null,Calendar.MINUTE));
		setEditor(new JSpinner.DateEditor(this,"HH:mm"));
		setFont(Application.getStandardFont());
	}
}
