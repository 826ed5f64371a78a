package com.zalvorio.Client.UIComponents.DateTime;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a list of dates: a date picked is added in order, the dates selected are removed. The
 * list edits the Vector it is given, and tells its change listeners of each edit.
 */
public class DateSelectorList extends JPanel implements ActionListener
{
	private Application application;
	private Vector<Date> dates=new Vector<Date>();
	private DatesModel model=new DatesModel();
	private JList list=new JList(model);
	private DatePicker picker;
	private JButton add;
	private JButton remove;
	private Vector<ChangeListener> listeners=new Vector<ChangeListener>();

	public DateSelectorList(Application application, String title)
	{
		super(new BorderLayout());
		this.application=application;
		setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName(title)));
		picker=new DatePicker(application);
		add=new JButton(application.getLocalName("Add"));
		remove=new JButton(application.getLocalName("Remove"));
		add.addActionListener(this);
		remove.addActionListener(this);
		JPanel controls=new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
		controls.add(ComponentFactory.createFixedSizeComponent(150,20,picker));
		controls.add(add);
		controls.add(remove);
		add(controls,BorderLayout.NORTH);
		add(new JScrollPane(list),BorderLayout.CENTER);
	}

	public void setDates(Vector dates)
	{
		this.dates=dates==null ? new Vector<Date>() : dates;
		model.changed();
	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		list.setEnabled(enabled);
		picker.setEnabled(enabled);
		add.setEnabled(enabled);
		remove.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource()==add)
		{
			Date date=picker.getDate();
			if (date==null || dates.contains(date)) return;
			dates.add(date);
			Collections.sort(dates);
		}
		else
		{
			int[] selected=list.getSelectedIndices();
			if (selected.length==0) return;
			for(int i=selected.length-1;i>=0;i--) dates.remove(selected[i]);
			list.clearSelection();
		}
		model.changed();
		ChangeEvent ce=new ChangeEvent(this);
		for(ChangeListener l : new Vector<ChangeListener>(listeners)) l.stateChanged(ce);
	}

	private class DatesModel extends AbstractListModel
	{
		public int getSize()
		{
			return dates.size();
		}

		public Object getElementAt(int index)
		{
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(dates.get(index));
		}

		public void changed()
		{
			fireContentsChanged(this,0,Math.max(0,dates.size()-1));
		}
	}
}
