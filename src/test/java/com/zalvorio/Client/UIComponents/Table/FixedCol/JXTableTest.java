package com.zalvorio.Client.UIComponents.Table.FixedCol;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * A right-click on a fixed-column table (Operating Plan) finds the column that shows under the
 * point: the fixed columns (150 + 145 pixels) show only in part in their 120 pixel viewport.
 */
public class JXTableTest
{
	@Test
	public void columnAtPointIsTheColumnOnScreen() throws Exception
	{
		final JXTable table=new JXTable(new DefaultTableModel(3,6),2);
		final int[] found=new int[3];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				table.getLockedTable().getColumnModel().getColumn(0).setPreferredWidth(150);
				table.getLockedTable().getColumnModel().getColumn(1).setPreferredWidth(145);
				table.getRowHeader().setPreferredSize(new Dimension(120,0));
				JFrame frame=new JFrame();
				frame.add(table);
				frame.setSize(600,200);
				frame.setVisible(true);
				frame.validate();
				found[0]=table.columnAtPoint(new Point(60,30));
				found[1]=table.columnAtPoint(new Point(130,30));
				table.getRowHeader().setViewPosition(new Point(100,0));
				found[2]=table.columnAtPoint(new Point(60,30));
				frame.dispose();
			}
		});
		assertEquals(0,found[0]);
		assertEquals(2,found[1]);
		assertEquals(1,found[2]);
	}
}
