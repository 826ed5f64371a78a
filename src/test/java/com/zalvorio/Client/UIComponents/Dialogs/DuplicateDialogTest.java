package com.zalvorio.Client.UIComponents.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvorio.Client.Application;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Model admin's Rename... of a class column (a DuplicateDialog for ids of up to 256 characters)
 * fits a 1024 pixel screen, and its new-name field still takes 256 characters and no more.
 */
public class DuplicateDialogTest
{
	@Test
	public void theRenameDialogFitsTheScreenAndKeepsItsLimit() throws Exception
	{
		final char[] id=new char[300];
		Arrays.fill(id,'C');
		final int[] width=new int[1];
		final String[] typed=new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DuplicateDialog dlg=new DuplicateDialog(null,new Application(),null,null,"Class Column",new String(id,0,256),256,new Vector(),true);
			width[0]=dlg.getWidth();
			dlg.getDuplicateObjectIdTF().setText(new String(id));
			typed[0]=dlg.getDuplicateObjectId();
			dlg.dispose();
		});
		assertTrue("width "+width[0],width[0]<=1024);
		assertEquals(256,typed[0].length());
	}
}
