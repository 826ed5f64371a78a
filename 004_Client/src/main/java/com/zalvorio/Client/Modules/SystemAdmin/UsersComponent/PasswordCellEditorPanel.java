/*
 * Lets the admin enter a new password as a cell editor shown inside a dialog: two password fields,
 * one for the password and one to confirm it, sit above a read-only text of the current password
 * policy. The panel listens for every text change in both fields and re-checks the dialog's OK
 * button each time, enabling it only when both entries match and pass the session's password
 * policy. getData hands back the entered text cut to 30 characters, and toString masks it with
 * asterisks.
 */
package com.zalvorio.Client.Modules.SystemAdmin.UsersComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PasswordCellEditorPanel extends DialogCellEditorPanel implements DocumentListener,FocusListener{

	private JTextField password1TF;
	private JTextField password2TF;

	public PasswordCellEditorPanel(Application application) {

		super(application);

		setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

		setLayout(new SpringLayout());

		// Both fields are password fields of a fixed 200 by 20 pixels.
		password1TF = ComponentFactory.createFixedSizePasswordField(200, 20);
		password2TF = ComponentFactory.createFixedSizePasswordField(200, 20);

		JLabel password1Label = ComponentFactory.createFixedSizeLabel(application.getLocalName("Password") + " ", 75, 20, 11, false);
		password1Label.setLabelFor(password1TF);
		
		JLabel password2Label = ComponentFactory.createFixedSizeLabel(application.getLocalName("Confirm") + " ", 75, 20, 11, false);
		password2Label.setLabelFor(password2TF);
		
		add(password1Label);
		add(password1TF);
		add(password2Label);
		add(password2TF);		
		
		JLabel passwordPolicyLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Password Policy") + " ", 100, 20, 11, false);
		passwordPolicyLabel.setVerticalAlignment(SwingConstants.TOP);

		JTextArea passwordPolicyTA = new JTextArea(){ @Override
		public Insets getInsets(){ return new Insets(2,2,2,2);}	};
		passwordPolicyTA.setEditable(false);
		
		JScrollPane passwordPolicyScroller = ComponentFactory.createFixedSizeTextArea(320, 120, passwordPolicyTA);
		
		// The policy description comes from the session manager and is localised before display.
		String policy = application.getLocalName(application.getSessionManager().getPasswordPolicy().getPolicyDescription());
		passwordPolicyTA.setText(policy);
	
		add(passwordPolicyLabel);
		add(passwordPolicyScroller);		
		
		
		// Six components were added in label/field pairs, so they fill a 3 row by 2 column grid in
		// the order they were added.
		SpringUtilities.makeCompactGrid(this, 3, 2, 15, 20, 10, 10);

		password1TF.getDocument().addDocumentListener(this);
		password2TF.getDocument().addDocumentListener(this);
		password1TF.addFocusListener(this);
		password2TF.addFocusListener(this);

		// When the policy forbids password changes, both fields stay disabled, and
		// setDialogButtons also keeps OK disabled.
		if (!getApplication().getSessionManager().getPasswordPolicy().canChangePassword()) {
			
			password1TF.setEnabled(false);
			password2TF.setEnabled(false);
		}
	}

	/**
	 * Puts the same text into both fields, so they start out matching, then re-checks the OK
	 * button.
	 */
	public void setData(Object data) {

		password1TF.setText(data.toString());
		password2TF.setText(data.toString());
	
		setDialogButtons();
	}

	public void updateData() {
	}

	public void setDialog(StdDialog dlg){

		super.setDialog(dlg);
		
		setDialogButtons();  // only after the dialog has been set.

	}
	
	/**
	 * Returns at most 30 characters; for example, a 35-character entry returns only its first 30.
	 */
	public Object getData() {
		
		String password = password1TF.getText();

		if(password.length() <=30){
			
			return password;
		}
		else{
			
			return password.substring(0, 30);
		}
	}

	/**
	 * Masks the password with one asterisk per character of getData, so at most 30 are shown.
	 */
	public String toString(){
		
		int len = getData().toString().length();
		
		StringBuilder sb = new StringBuilder();
		
		for(int i=0;i<len;i++){
			
			sb.append("*");
		}
		
		return sb.toString();
	}
	
	public String getToolTip(){
		
		return "Password";
	}

	/**
	 * Does nothing until a dialog is attached. OK is disabled if changes are forbidden, the two
	 * entries differ, the first entry begins with "(e)" after trimming, or it fails the policy
	 * check.
	 */
	public void setDialogButtons() {

		if (getDialog() == null)
			return;

		if (!getApplication().getSessionManager().getPasswordPolicy().canChangePassword() || !password1TF.getText().equals(password2TF.getText()) || password1TF.getText().trim().startsWith("(e)") || 
				!getApplication().getSessionManager().getPasswordPolicy().passwordConformsToPolicy(password1TF.getText()))
		{
			getDialog().getOkButton().setEnabled(false);
		}
		else
		{ 
			getDialog().getOkButton().setEnabled(true);
		}
	}

	public void changedUpdate(DocumentEvent e) {

		setDialogButtons();
	}

	public void insertUpdate(DocumentEvent e) {

		setDialogButtons();
	}

	public void removeUpdate(DocumentEvent e) {

		setDialogButtons();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		
		// Selecting all text on focus lets a new entry replace the old one as the user types.
		if( e.getSource().equals(password1TF)){

			password1TF.selectAll();
		}

		if( e.getSource().equals(password2TF)){

			password2TF.selectAll();
		}		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
	}
}
