package com.zalvorio.Client.UIComponents.List;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A scrolling list of check boxes, one for each item. A click or the space bar turns an item's
 * box; the action listeners are then told, the event's id being the index of the item.
 */
public class ScrollableCheckBoxList extends JScrollPane
{
	/**
	 * An item of the list: an object and whether it is checked.
	 */
	public static class SCheckBoxItem
	{
		private Object object;
		private boolean checked;

		public SCheckBoxItem(Object object, boolean checked)
		{
			this.object=object;
			this.checked=checked;
		}

		public Object getObject()
		{
			return object;
		}

		public boolean isChecked()
		{
			return checked;
		}

		public void setChecked(boolean checked)
		{
			this.checked=checked;
		}

		@Override
		public String toString()
		{
			return object==null ? "" : object.toString();
		}
	}

	private Vector<SCheckBoxItem> items=new Vector<SCheckBoxItem>();
	private DefaultListModel model=new DefaultListModel();
	private JList list=new JList(model);
	private ActionListenerManager listeners=new ActionListenerManager(this);

	/**
	 * One item, checked, for each object.
	 */
	public ScrollableCheckBoxList(Vector objects)
	{
		for(Object o : objects) items.add(new SCheckBoxItem(o,true));
		setup();
	}

	public ScrollableCheckBoxList(SCheckBoxItem[] items)
	{
		for(SCheckBoxItem item : items) this.items.add(item);
		setup();
	}

	private void setup()
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new CheckBoxRenderer());
		list.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int index=list.locationToIndex(e.getPoint());
				if (index>=0 && list.getCellBounds(index,index).contains(e.getPoint())) toggle(index);
			}
		});
		list.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode()==KeyEvent.VK_SPACE && list.getSelectedIndex()>=0) toggle(list.getSelectedIndex());
			}
		});
		setViewportView(list);
		updateListFromItems();
	}

	private void toggle(int index)
	{
		if (!isEnabled()) return;
		SCheckBoxItem item=items.elementAt(index);
		item.setChecked(!item.isChecked());
		list.repaint();
		listeners.fireActionListeners(index,"toggled");
	}

	public Vector<SCheckBoxItem> getItemList()
	{
		return items;
	}

	public void appendToList(Object object, boolean checked)
	{
		items.add(new SCheckBoxItem(object,checked));
	}

	/**
	 * Shows the items as they now stand in the item list.
	 */
	public void updateListFromItems()
	{
		model.clear();
		for(SCheckBoxItem item : items) model.addElement(item);
	}

	/**
	 * Checks or clears the items whose object equals the one given.
	 */
	public void setState(Object object, boolean checked)
	{
		for(SCheckBoxItem item : items) if (item.getObject()!=null && item.getObject().equals(object)) item.setChecked(checked);
		list.repaint();
	}

	public void setState(boolean checked)
	{
		for(SCheckBoxItem item : items) item.setChecked(checked);
		list.repaint();
	}

	public void addActionListener(ActionListener listener)
	{
		listeners.addActionListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		list.setEnabled(enabled);
	}

	private class CheckBoxRenderer extends JCheckBox implements ListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			SCheckBoxItem item=(SCheckBoxItem)value;
			setText(item.toString());
			setSelected(item.isChecked());
			setFont(Application.getStandardFont());
			setEnabled(list.isEnabled());
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return this;
		}
	}
}
