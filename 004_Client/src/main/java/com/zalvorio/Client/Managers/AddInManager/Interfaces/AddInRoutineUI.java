/*
 * Declares the UI contract for an add-in routine, with run-time and static parameter sets. For
 * each set, a flag reports whether it exists, a method supplies a dialog panel, a setter receives
 * the hosting StdDialog and a getter returns the typed parameters. A final hook takes the routine
 * once more.
 */
package com.zalvorio.Client.Managers.AddInManager.Interfaces;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import javax.swing.JPanel;

public interface AddInRoutineUI {
	
	/**
	 * Every method takes the routine itself, so one implementation can answer differently per
	 * routine.
	 */
	public boolean isRunTimeParameters(AddInRoutine routine);
	
	public boolean isStaticParameters(AddInRoutine routine);
	
	public JPanel getRunTimeDialogPanel(Application application, AddInRoutine routine);
	
	public JPanel getStaticDialogPanel(Application application, AddInRoutine routine);
	
	public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine routine);
	
	public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine routine);
	
	public void setRunTimeDialog(Application application, AddInRoutine routine, StdDialog dlg);
	
	public void setStaticDialog(Application application, AddInRoutine routine, StdDialog dlg);
	
	public void processPostAddInRoutine(Application application, AddInRoutine routine);
}
