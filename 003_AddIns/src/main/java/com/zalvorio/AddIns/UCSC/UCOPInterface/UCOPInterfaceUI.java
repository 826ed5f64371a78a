/*
 * Client side of a folder export add-in: a directory chooser picks a target folder, its path goes
 * to the server as run-time parameters, and the three record lists the server returns are written
 * into fixed-name text files there, each opened after writing. getRunTimeDialogPanel must run
 * before getRunTimeParameters, since it creates the chooser the latter reads. setRunTimeDialog
 * strips the dialog's own buttons, so actionPerformed turns the chooser's Select and Cancel into
 * the dialog's OK and Cancel.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.l2fprod.common.swing.JDirectoryChooser;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class UCOPInterfaceUI implements ActionListener, AddInRoutineUI
{

	/**
	 * Created anew on each getRunTimeDialogPanel call and read by getRunTimeParameters; null
	 * before the first panel is built.
	 */
	private JDirectoryChooser fc;
	/**
	 * The dialog from the latest setRunTimeDialog or setStaticDialog call; while it is null,
	 * chooser events are ignored.
	 */
	private StdDialog dlg;
	private UCOPInterfaceStaticParamsPanel staticPanel;


	public boolean isRunTimeParameters(AddInRoutine addInRoutine)
	{
		return true;
	}
	public boolean isStaticParameters(AddInRoutine addInRoutine)
	{
		return true;
	}


	public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine)
	{
		// Opens on the remembered document folder only if it still exists as a directory;
		// otherwise the chooser's default location is used.
		String currentFolder = application.getPreferencesManager().getCurrentDocumentFolder();
		File file = new File (currentFolder);
		if ((file.exists()) && (file.isDirectory()))
		{
			fc = new JDirectoryChooser( currentFolder );
		}
		else
		{
			fc = new JDirectoryChooser();
		}
		JPanel panel = new JPanel();
		fc.setMinimumSize( new Dimension( 500, 300 ) );
		fc.setPreferredSize( new Dimension( 500, 300 ) );
		panel.add( fc );
		fc.addActionListener( this );
		fc.setApproveButtonText( "Select" );
		return panel;
	}


	public void actionPerformed (ActionEvent e)
	{
		// Needed because setRunTimeDialog removes the dialog's OK and Cancel buttons, so the
		// chooser's own buttons must stand in for them.
		if (e.getActionCommand().equals( JFileChooser.APPROVE_SELECTION ) && dlg != null)
		{
			dlg.jOK_actionPerformed( null );
		}
		if (e.getActionCommand().equals( JFileChooser.CANCEL_SELECTION ) && dlg != null)
		{
			dlg.jCancel_actionPerformed( null );
		}
	}


	public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine)
	{
		//
		//  If a previous execution we will have saved static parameters.
		//
		if ((addInRoutine.getStaticParams() != null)
			&& (addInRoutine.getStaticParams() instanceof UCOPInterfaceParams))
		{
			// The panel edits a clone, so the routine's stored parameters change only when
			// getStaticParameters returns the edited copy.
			UCOPInterfaceParams params = ((UCOPInterfaceParams)addInRoutine.getStaticParams()).clone();
			staticPanel = new UCOPInterfaceStaticParamsPanel( application, params );
			return staticPanel;
		}
		return new JPanel();
	}


	public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine)
	{
		File dir = fc.getSelectedFile();
		if (!dir.exists() || !dir.isDirectory())
		{
			return null;
		}
		// Remembered so that the next run's chooser opens on this folder.
		application.getPreferencesManager().setCurrentDocumentFolder( dir.getPath() );
		//
		//  New parameters carrying the selected path are transmitted to the server
		//
		UCOPInterfaceParams params = new UCOPInterfaceParams();
		params.setPath( dir.getPath() );
		return params;
	}

	public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine)
	{
		if (staticPanel == null)
			return new UCOPInterfaceParams();
		UCOPInterfaceParams params = staticPanel.getParams();
		return params;
	}


	public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
	{
		this.dlg = dlg;
		//
		//  Remove the Ok and Cancel buttons since we want standard file operations
		//
		dlg.getTopPanel().remove( dlg.getButtonPanel() );
	}

	public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
	{
		this.dlg = dlg;
	}


	public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine)
	{
		//
		//  The server returns the records to be written to files
		//
		if (!(addInRoutine.getReturnValue() instanceof UCOPInterfaceParams))
			return;
		UCOPInterfaceParams params = (UCOPInterfaceParams)addInRoutine.getReturnValue();

		String path = params.getPath();

		File file = new File(path);
		// Checked again on the client; a missing or non-directory path shows a message and no file
		// is written.
		if (!file.exists() || !file.isDirectory())
		{
			application.Msg("Invalid folder " + path );
			return;
		}
		// Adds a separator unless the path already ends with either style, e.g. "C:\out" becomes
		// "C:\out\" and then "C:\out\bud100.txt".
		if (!path.endsWith("/") && !path.endsWith("\\"))
		{
			path += File.separator;
		}

		// Each writeFile call catches its own failure, so one file failing does not stop the other
		// two.
		writeFile( application, path + "bud100.txt", params.getMfRecords() );
		writeFile( application, path + "stf100.txt", params.getSlmfRecords() );
		writeFile( application, path + "stf200.txt", params.getSlprvmfRecords() );

		// Copies the returned cycle number into the stored static parameters, which
		// getStaticDialogPanel clones on its next call.
		if (addInRoutine.getStaticParams() instanceof UCOPInterfaceParams)
		{
			int cycleNo = params.getCycleNo();
			((UCOPInterfaceParams)addInRoutine.getStaticParams()).setCycleNo( cycleNo );
		}

	}

	/**
	 * Replaces the file at path with one record per line, then opens it through FileManager; any
	 * exception, such as a null record list, is printed and reported to the user with the path.
	 */
	private void writeFile(Application application, String path, List<String> records)
	{
		try
		{
			File file = new File(path);
			file.delete();
			PrintWriter pw = new PrintWriter(file);
			for (String record : records)
			{
				pw.println(record);
			}
			pw.flush();
			pw.close();
			new FileManager(application).launchFile(path, true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			application.Msg( "Writing of file " + path + " failed" );
		}
	}

}
