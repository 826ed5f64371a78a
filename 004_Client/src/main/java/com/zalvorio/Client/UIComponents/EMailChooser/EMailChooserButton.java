package com.zalvorio.Client.UIComponents.EMailChooser;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.eMailListCellEditorPanel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextArea;

/**
 * Opens a list of the users to choose e-mail addresses from; the addresses chosen are added to
 * the text area, one on each line.
 */
public class EMailChooserButton extends JButton implements ActionListener
{
	private Application application;
	private Vector users;
	private JTextArea target;

	public EMailChooserButton(Application application, Vector users, JTextArea target)
	{
		super(application.getImage(UIConstants.EMAIL));
		this.application=application;
		this.users=users;
		this.target=target;
		setToolTipText(application.getLocalName("Select e-mail address"));
		addActionListener(this);
	}

	public void setUsers(Vector<User> users)
	{
		this.users=users;
	}

	public void actionPerformed(ActionEvent e)
	{
		eMailListCellEditorPanel panel=new eMailListCellEditorPanel(application);
		panel.setUsers(users);
		StdDialog dlg=new StdDialog(application.getAppFrame(),application,panel.getToolTip(),true);
		try
		{
			dlg.setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(panel,BorderLayout.CENTER);
		panel.setDialog(dlg);
		dlg.setFocusComponentOnClose(target);
		dlg.pack();
		dlg.setLocationRelativeTo(this,0);
		dlg.setVisible(true);
		if (dlg.getStatus().getCode()!=StdDialog.ST_OK) return;
		Object data=panel.getData();
		if (data instanceof List) for(Object address : (List)data) append(address.toString());
		else if (data!=null) append(data.toString());
	}

	private void append(String address)
	{
		if (address.trim().length()==0) return;
		String text=target.getText();
		if (text.trim().length()>0 && !text.endsWith("\n")) target.append("\n");
		target.append(address.trim());
	}
}
