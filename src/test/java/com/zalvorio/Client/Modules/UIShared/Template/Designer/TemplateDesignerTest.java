package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * The description template designer on a new template (one row 90 pixels high, one column 500
 * pixels wide), its table holding the focus, grows by its headers and tool bar: row header "1" and
 * "Insert row after", then row header "2" clicked near its top and "Insert row after" again give
 * three rows; a click below the rows clears the selection; with the columns scrolled, column
 * header "1" and "Insert column after" give a second column.
 */
public class TemplateDesignerTest
{
	private TemplateDesigner designer;
	private FixedColBaseTable table;

	@Test
	public void aRowAndAColumnAreInsertedThroughTheHeadersAndTheToolBar() throws Exception
	{
		final TemplateDefinition template=new TemplateDefinition();
		final JFrame frame=new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			template.createInitialDefault();
			designer=new TemplateDesigner(new Application());
			designer.setTemplateDefinition(template);
			table=(FixedColBaseTable)designer.getBaseComponent();
			frame.add(designer);
			frame.setSize(400,400);
			frame.setVisible(true);
			frame.validate();
		});
		for(int i=0;i<50 && !frame.isFocused();i++) Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> table.getLockedTable().requestFocusInWindow());
		SwingUtilities.invokeAndWait(() -> {});
		try
		{
			click(table.getLockedTable(),table.getLockedTable().getCellRect(0,0,false));
			SwingUtilities.invokeAndWait(() -> toolBarButton("Insert row after").doClick());
			Rectangle second=table.getLockedTable().getCellRect(1,0,false);
			click(table.getLockedTable(),new Rectangle(second.x,second.y,second.width,4));
			assertEquals("row header 2",1,table.getSelectedRow());
			SwingUtilities.invokeAndWait(() -> toolBarButton("Insert row after").doClick());
			assertEquals("rows",3,template.getRows().size());
			assertEquals("rows shown",3,table.getRowCount());

			click(table.getViewport(),new Rectangle(0,table.getViewport().getHeight()-10,10,10));
			assertEquals("cleared",-1,table.getSelectedRow());
			SwingUtilities.invokeAndWait(() -> table.getViewport().setViewPosition(new Point(200,0)));
			JTableHeader header=table.getScrollTable().getTableHeader();
			click(header,new Rectangle(300,0,100,16));
			SwingUtilities.invokeAndWait(() -> toolBarButton("Insert column after").doClick());
			assertEquals("columns",2,template.getColumns().size());
			assertEquals("columns shown",2,table.getScrollTable().getColumnCount());

			SwingUtilities.invokeAndWait(() -> table.getViewport().setViewPosition(new Point(0,0)));
			for(int c=1;c<4;c++)
			{
				click(table.getViewport(),new Rectangle(0,table.getViewport().getHeight()-10,10,10));
				click(header,header.getHeaderRect(c));
				assertEquals("column header "+(c+1),c+1,table.getSelectedColumn());
				SwingUtilities.invokeAndWait(() -> toolBarButton(template.getColumns().size()<4 ? "Insert column after" : "Delete").doClick());
			}
			assertEquals("columns after the delete",3,template.getColumns().size());
			assertEquals("whole table's columns",4,table.getColumnCount());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/**
	 * A left click (pressed, released, clicked) in the middle of the area, on the event queue as
	 * the mouse gives it.
	 */
	private static void click(Component c, Rectangle r) throws Exception
	{
		for(int id : new int[]{MouseEvent.MOUSE_PRESSED,MouseEvent.MOUSE_RELEASED,MouseEvent.MOUSE_CLICKED})
			SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c,id,System.currentTimeMillis(),
					id==MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,r.x+r.width/2,r.y+r.height/2,1,false,MouseEvent.BUTTON1)));
	}

	private JButton toolBarButton(String name)
	{
		for(Component c : designer.getToolbarManager().getToolBar().getComponents())
			if (c instanceof JButton && name.equals(((JButton)c).getAction().getValue(Action.NAME))) return (JButton)c;
		throw new AssertionError(name);
	}
}
