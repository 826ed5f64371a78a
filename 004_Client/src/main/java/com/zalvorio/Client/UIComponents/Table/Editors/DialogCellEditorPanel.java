/*
 * Base class for the content of DialogCellEditor's dialog. Subclasses hold the value through
 * setData and getData, commit dialog input in updateData, and supply the cell text through
 * toString and the dialog title and tooltip through getToolTip. The editor passes in the open
 * dialog, and cancel is a no-op hook that runs when Cancel is pressed.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class DialogCellEditorPanel extends JPanel {
	private StdDialog dlg;
	private Application application;

	public DialogCellEditorPanel(Application application) {
		super();
		this.application = application;
	}
	
	public Application getApplication() {
		return application;
	}
	
	public void setDialog(StdDialog dlg) {
		this.dlg = dlg;
	}

	public StdDialog getDialog() {
		return dlg;
	}

	public abstract void setData(Object data);

	public abstract Object getData();

	public abstract void updateData();

	public abstract String toString();

	public abstract String getToolTip();

	public void cancel() {
	}

}
