package com.zalvorio.Client.UIComponents.DateTime;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;

import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date in a spinner, with a button beside it that opens a calendar to pick the date from.
 */
public class DatePicker extends JPanel implements ActionListener
{
	private Application application;
	private JCalendar calendar;
	private JSpinner spinner=new JSpinner(new SpinnerDateModel(new Date(),null,null,Calendar.DAY_OF_MONTH));
	private JButton button;

	public DatePicker(Application application)
	{
		this(application,new JCalendar());
	}

	public DatePicker(Application application, JCalendar calendar)
	{
		super(new BorderLayout());
		this.application=application;
		this.calendar=calendar;
		setDateFormatString(((SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)).toPattern());
		spinner.setFont(Application.getStandardFont());
		button=new JButton("...");
		button.setPreferredSize(new Dimension(22,20));
		button.setFocusable(false);
		button.addActionListener(this);
		add(spinner,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);
	}

	public JSpinner getSpinner()
	{
		return spinner;
	}

	public Date getDate()
	{
		return (Date)spinner.getValue();
	}

	public void setDate(Date date)
	{
		if (date!=null) spinner.setValue(date);
	}

	public void setDateFormatString(String format)
	{
		spinner.setEditor(new JSpinner.DateEditor(spinner,format));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	/**
	 * Opens the calendar on the date shown; OK takes the date picked.
	 */
	public void actionPerformed(ActionEvent e)
	{
		StdDialog dlg=new StdDialog(application.getAppFrame(),application,application.getLocalName("Choose Date"),true);
		try
		{
			dlg.setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		calendar.setDate(getDate());
		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(calendar,BorderLayout.CENTER);
		dlg.pack();
		dlg.setLocationRelativeTo(this,0);
		dlg.setVisible(true);
		dlg.getTopPanel().remove(calendar);
		if (dlg.getStatus().getCode()==StdDialog.ST_OK) setDate(calendar.getDate());
	}
}
