/*
 * Lets the signed-in user change their own password. Both fields start out holding the session
 * user's stored password. Every edit in either field runs setApplyButton, which enables the Change
 * button only when the policy allows a change and the entry is acceptable. Pressing Change copies
 * the first field into newPassword, sets changed and calls save, which sends the update through
 * SystemAdminTransactions. The parent dialog's cancel button reads "Cancel" while a valid change
 * is pending and "Close" after a save.
 */
package com.zalvorio.Client.Managers.UserOptions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.CoreTransactions.SystemAdminTransactions;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserPasswordPanel extends JPanel implements DocumentListener, ActionListener
{
  private Application application;
  private StdDialog parentDlg;
  private JPasswordField password1TF;
  private JPasswordField password2TF;
  private JButton applyButton;
  private String newPassword;
  /**
   * True only while actionPerformed is calling save, so a call to save from anywhere else does
   * nothing.
   */
  private boolean changed = false;

  public UserPasswordPanel( Application application, StdDialog parentDlg)
  {
    this.application = application;
    this.parentDlg=parentDlg;
    initialize();
  }

  private void initialize()
  {
      //layout
      setLayout(new BorderLayout());
      setBorder(ComponentFactory.createStandardTitledBorder(""));
      //components
      password1TF = ComponentFactory.createFixedSizePasswordField(200, 20);
      password2TF = ComponentFactory.createFixedSizePasswordField(200, 20);
      JLabel password1Label = ComponentFactory.createFixedSizeLabel(application.getLocalName("Password")+" ", 75, 20, JLabel.TRAILING, false);
      JLabel password2Label = ComponentFactory.createFixedSizeLabel(application.getLocalName("Confirm")+" ", 75, 20, JLabel.TRAILING, false);
      // The fields are filled before the document listeners are added, so this prefill triggers no
      // check and the button stays disabled until the user edits.
      this.password1TF.setText(application.getSessionManager().getUser().getPassword());
      this.password2TF.setText(application.getSessionManager().getUser().getPassword());
      this.password1TF.getDocument().addDocumentListener(this);
      this.password2TF.getDocument().addDocumentListener(this);
      applyButton=new JButton(application.getLocalName("Change"));
      this.applyButton.addActionListener(this);
      this.applyButton.setEnabled(false);
      //make compact grid
      JPanel passwordPanel = new JPanel(new SpringLayout());
      passwordPanel.add(password1Label);
      passwordPanel.add(password1TF);
      passwordPanel.add(password2Label);
      passwordPanel.add(password2TF);
      // The fields are disabled here, and setApplyButton checks the same policy flag again.
      if (!application.getSessionManager().getPasswordPolicy().canChangePassword())
      {
          password1TF.setEnabled(false);
          password2TF.setEnabled(false);
      }

      JLabel passwordPolicyLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Password Policy")+" ", 100, 20, JLabel.TRAILING, false);
      passwordPolicyLabel.setVerticalAlignment(SwingConstants.TOP);
      // Overrides the insets so the read-only policy text gets a fixed 2-pixel margin.
      JTextArea passwordPolicyTA = new JTextArea()
      {
          public Insets getInsets()
            {
                  return new Insets(2, 2, 2, 2);
            }
      };
      passwordPolicyTA.setEditable(false);
      JScrollPane passwordPolicyScroller = ComponentFactory.createFixedSizeTextArea(320, 120, passwordPolicyTA);
      String policy = application.getLocalName(application.getSessionManager().getPasswordPolicy().getPolicyDescription());
      passwordPolicyTA.setText(policy);

      passwordPanel.add(passwordPolicyLabel);
      passwordPanel.add(passwordPolicyScroller);

      // The grid is 3 rows by 2 columns, filled row by row: password, confirm, then policy. The
      // add calls above must stay in that label/field order.
      SpringUtilities.makeCompactGrid(passwordPanel, 3, 2, 0, 0, 2, 2);
      Box box=new Box(BoxLayout.Y_AXIS);
      box.add(passwordPanel);
      box.add(applyButton);
      add(box,BorderLayout.WEST);
  }

  public void setApplyButton()
  {
      String password1 = String.valueOf(password1TF.getPassword());
      String password2 = String.valueOf(password2TF.getPassword());
      // All four tests must pass: changes are allowed, both entries are equal, the trimmed entry
      // does not start with "(e)", and the policy accepts it. A prefilled value starting with
      // "(e)" therefore never enables the button until it is retyped.
      if (application.getSessionManager().getPasswordPolicy().canChangePassword()
   &&( password1.equals(password2))
   &&(!password1.trim().startsWith("(e)"))
   &&( application.getSessionManager().getPasswordPolicy().passwordConformsToPolicy(password1)))
      {
        applyButton.setEnabled(true);
        // Disabling the button below does not restore "Close", so once the label is set to
        // "Cancel" it stays that way until a save.
        parentDlg.getCancelButton().setText(application.getLocalName("Cancel"));
      }
      else
      {
         applyButton.setEnabled(false);
      }
  }


  //document listener
  public void insertUpdate(DocumentEvent e)
  {
     // insertUpdate, removeUpdate and changedUpdate all recheck, so typing, deleting and attribute
     // changes each update the button.
     setApplyButton();
  }
  public void removeUpdate(DocumentEvent e)
  {
     setApplyButton();
  }
  public void changedUpdate(DocumentEvent e)
  {
     setApplyButton();
  }

  public void actionPerformed(ActionEvent e)
  {
      // Only the first field is read; the match with the confirm field was already required to
      // enable the button.
      newPassword = String.valueOf(password1TF.getPassword());
      changed = true;
      save();
      // Reset again because save clears the flag only when it actually sends the update.
      changed=false;
      applyButton.setEnabled(false);
  }

  /**
   * Sends nothing unless changed is set, newPassword is non-null and the policy still allows a
   * change.
   */
  public void save()
  {
      if (changed
   && newPassword != null
   && application.getSessionManager().getPasswordPolicy().canChangePassword())
      {
          SystemAdminTransactions sat = new SystemAdminTransactions(application);
          sat.updateOwnPassword(application.getMainPipe(), application, newPassword);
          changed = false;
          parentDlg.getCancelButton().setText(application.getLocalName("Close"));
      }
  }
}
