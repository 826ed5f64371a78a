package com.zalvorio.Client.UIComponents.Dialogs;

import com.zalvorio.Client.Application;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A button that opens the dialog its subclass creates, and hands the dialog's status back to the
 * subclass once the dialog has closed, modal or not.
 */
public abstract class StdDialogButton extends JButton implements ActionListener
{
	private Application application;
	private StdDialog dialog;

	public StdDialogButton(Application application, Icon icon, String toolTip)
	{
		super(icon);
		this.application=application;
		setToolTipText(application.getLocalName(toolTip));
		addActionListener(this);
	}

	public Application getApplication()
	{
		return application;
	}

	/**
	 * Gives the dialog to open, or null for none.
	 */
	public abstract StdDialog createDialog();

	public abstract void closedDialog(StdDialog.Status status);

	public StdDialog getDialog()
	{
		return dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		final StdDialog dlg=createDialog();
		if (dlg==null) return;
		dialog=dlg;
		dlg.init();
		dlg.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				if (dialog==dlg) dialog=null;
				closedDialog(dlg.getStatus());
			}
		});
		dlg.pack();
		placeDialog(dlg);
		dlg.setVisible(true);
	}

	/**
	 * Puts the dialog over the button.
	 */
	protected void placeDialog(StdDialog dialog)
	{
		dialog.setLocationRelativeTo(this,SwingConstants.CENTER);
	}

	/**
	 * Cancels the open dialog, if any.
	 */
	public void closeDialog()
	{
		if (dialog!=null && dialog.isDisplayable()) dialog.jCancel_actionPerformed(null);
		dialog=null;
	}
}
