package com.zalvorio.Client.UIComponents.Table.FixedCol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * A right-click on a fixed-column table (Operating Plan) finds the cell that shows under it: the
 * fixed columns (150 + 145 pixels) show only in part in their 120 pixel viewport. A listener of
 * the JXTable hears the click from the table under it, at a point of the whole table (the
 * scrolling table's x after the fixed table's width), where Operating shows its pop-up.
 */
public class JXTableTest
{
	@Test
	public void aRightClickFindsTheCellOnScreen() throws Exception
	{
		final JXTable table=new JXTable(new DefaultTableModel(3,6),2);
		final int[] found=new int[6];
		final Component[] source=new Component[2];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				table.getLockedTable().getColumnModel().getColumn(0).setPreferredWidth(150);
				table.getLockedTable().getColumnModel().getColumn(1).setPreferredWidth(145);
				table.getRowHeader().setPreferredSize(new Dimension(120,0));
				table.addMouseListener(new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						int i=source[0]==null ? 0 : 1;
						source[i]=(Component)e.getSource();
						found[3*i]=table.rowAtPoint(e.getPoint());
						found[3*i+1]=table.columnAtPoint(e.getPoint());
						found[3*i+2]=e.getX();
					}
				});
				JFrame frame=new JFrame();
				frame.add(table);
				frame.setSize(600,200);
				frame.setVisible(true);
				frame.validate();
				rightClick(table.getScrollTable(),10,30);
				table.getRowHeader().setViewPosition(new Point(100,0));
				rightClick(table.getLockedTable(),160,30);
				frame.dispose();
			}
		});
		assertTrue("from the scrolling table",table.getScrollTable()==source[0]);
		assertEquals("row",1,found[0]);
		assertEquals("column",2,found[1]);
		assertEquals("x less the fixed table's width",10,found[2]-table.getLockedTable().getWidth());
		assertTrue("from the fixed table",table.getLockedTable()==source[1]);
		assertEquals("row",1,found[3]);
		assertEquals("column",1,found[4]);
		assertEquals("x",160,found[5]);
	}

	/**
	 * A fixed column removed from the fixed table itself, as the report viewer hides a sheet's
	 * hidden fixed columns: the fixed area narrows to the column left, and a cell chosen in the
	 * scrolling table is the whole table's column after it.
	 */
	@Test
	public void aFixedColumnRemovedFromTheFixedTableLeavesTheOthersInPlace() throws Exception
	{
		final JXTable table=new JXTable(new DefaultTableModel(3,5),2);
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				table.getLockedTable().removeColumn(table.getLockedTable().getColumnModel().getColumn(1));
				table.getScrollTable().changeSelection(0,0,false,false);
			}
		});
		assertEquals("the fixed area's width",75,table.getRowHeader().getPreferredSize().width);
		assertEquals("the model column chosen",2,table.convertColumnIndexToModel(table.getSelectedColumn()));
	}

	private static void rightClick(Component c, int x, int y)
	{
		c.dispatchEvent(new MouseEvent(c,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,x,y,1,false,MouseEvent.BUTTON3));
	}
}
