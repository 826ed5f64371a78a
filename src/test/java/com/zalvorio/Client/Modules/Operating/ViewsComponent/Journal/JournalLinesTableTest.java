package com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;
import com.zalvorio.ClientServer.Data.Operating.Journals.JournalLine;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * Journal entry's lines table as JournalPanel builds it: a click on a line's amount (0.00) starts
 * the edit, and the 5 typed then is the amount, not 50.
 */
public class JournalLinesTableTest
{
	@Test
	public void aClickedAmountTakesTheNumberTyped() throws Exception
	{
		final BaseTable[] table=new BaseTable[1];
		final JFrame[] frame=new JFrame[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app=new Application();
				Journal journal=new Journal(new Version("V"),new ClassOutline("C"),new Year("Y"),"J1");
				journal.getLines().add(new JournalLine(journal,0));
				table[0]=new BaseTable(new JournalLinesTableModel(app,new OperatingDataModel(app),journal,true));
				frame[0]=new JFrame();
				frame[0].add(new BaseTableAssembly(app,table[0]));
				frame[0].setSize(600,200);
				frame[0].setVisible(true);
				frame[0].validate();
			}
		});
		// the amount is the column after the description; clicked in its middle
		Rectangle r=table[0].getCellRect(0,1,false);
		EventQueue queue=Toolkit.getDefaultToolkit().getSystemEventQueue();
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED,MouseEvent.MOUSE_RELEASED,MouseEvent.MOUSE_CLICKED})
			queue.postEvent(new MouseEvent(table[0],id,System.currentTimeMillis(),id==MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
					r.x+r.width/2,r.y+r.height/2,1,false,MouseEvent.BUTTON1));
		final Object[] value=new Object[1];
		// the click and what it leaves pending are handled before the key
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JTextComponent field=(JTextComponent)table[0].getEditorComponent();
				field.dispatchEvent(new KeyEvent(field,KeyEvent.KEY_TYPED,System.currentTimeMillis(),0,KeyEvent.VK_UNDEFINED,'5'));
				value[0]=table[0].getCellEditor().getCellEditorValue();
				frame[0].dispose();
			}
		});
		assertEquals("5.0",value[0]);
	}
}
