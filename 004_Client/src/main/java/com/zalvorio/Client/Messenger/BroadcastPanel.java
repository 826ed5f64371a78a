/*
 * Shows a panel for sending one text to several users: a multi-select user table on top, a
 * wrapping text area in the middle and a send button below. Table selection, text edits and key
 * presses all lead to setSendButtonState. That method enables the button only when a real user row
 * is selected and the trimmed text is non-empty. Sending builds one Message for each selected
 * populated row and passes it to the messenger, then clears the text. Ctrl/Cmd+Enter clicks the
 * button, while plain Enter is passed on again to the component without modifiers.
 */
package com.zalvorio.Client.Messenger;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.ETextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Creates a panel which allows the user to select which users to send a broadcast
 * message to.
 *
 */

public class BroadcastPanel extends JPanel implements ListSelectionListener, DocumentListener, ActionListener, KeyListener
{
	/**
	 * Set once through setTable in the constructor. The listeners use this field directly, so it
	 * must be set before they are registered.
	 */
	private BaseTable				        table;
	private BroadcastTableModel 			tableModel;
	private Messenger						messenger;
	private ETextArea  		                ta;
	private JButton							sendButton;
	private Application						application;

    
	public BroadcastPanel(Application	 	application,
						  Vector<MessengerUser> users,
						  Messenger			messenger)
	{
		// Zero-gap BorderLayout with the users panel in NORTH, the message panel in CENTER and the
		// send panel in SOUTH.
		super(new java.awt.BorderLayout(0, 0));
		this.messenger = messenger;
		this.application = application;
		
		// Create a panel to display the table of users
		JPanel usersPanel = new JPanel();
		usersPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Users")));
		
		// The model keeps the given vector itself, so sorting in the model reorders the caller's
		// vector as well.
		tableModel = new BroadcastTableModel(application, users);
		setTable(new BaseTable(tableModel));
		
		getTable().setRowHeight(20);
		getTable().setPreferredHeight(200);		
		// Multiple-interval selection lets the user pick any set of recipients, not only a
		// contiguous range.
		getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTable().setCellSelectionEnabled(false);
		getTable().setRowSelectionAllowed(true);		
		
		BaseTableAssembly assembly = new BaseTableAssembly(application, getTable());
		assembly.removeToolBar();
		
		usersPanel.add(assembly);
		
		add(usersPanel, BorderLayout.NORTH);

		// Create a panel to display the message panel
		JPanel messagePanel = new JPanel();
		messagePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Message")));
		
		ta = new ETextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		
		JScrollPane sp = ComponentFactory.createFixedSizeTextArea(290, 80, ta);		
		
		messagePanel.add(sp);
		
		add(messagePanel, BorderLayout.CENTER);		
		
		// Create a panel to send the message		
		JPanel sendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		sendButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Send Message"), application.getImage(UIConstants.SEND_MESSAGE_SMALL), 200, 25);
		sendPanel.add(sendButton);
		add(sendPanel, BorderLayout.SOUTH);
		
		// Add listeners
		table.getSelectionModel().addListSelectionListener(this);
		// Listeners are added only after the table, text area and button all exist, because every
		// handler calls setSendButtonState, which reads all three.
		ta.getDocument().addDocumentListener(this);
		ta.addKeyListener(this);
		table.addKeyListener(this);
		sendButton.addActionListener(this);
		// The text area starts empty, so this first call leaves the button disabled.
		setSendButtonState();
		
	}

	
	public BaseTable getTable()
	{
		return table;
	}
	public void setTable(BaseTable table)
	{
		this.table = table;
	}	
	
	public void removeUpdate(DocumentEvent documentEvent)
	{
		setSendButtonState();
	}

	public void insertUpdate(DocumentEvent documentEvent)
	{
		setSendButtonState();
	}

	public void changedUpdate(DocumentEvent documentEvent)
	{
		setSendButtonState();
	}

	public void valueChanged(ListSelectionEvent listSelectionEvent)
	{
		setSendButtonState();
	}

	/**
	 * Only rows below getPopulatedRowCount are checked, because the model pads the table to at
	 * least 10 rows. With 3 users and only row 7 selected, sel stays false and the button stays
	 * disabled.
	 */
	private void setSendButtonState()
	{
		boolean sel = false;
		
		ListSelectionModel lsm = table.getSelectionModel();
		for (int r=0; r<tableModel.getPopulatedRowCount(); r++)
		{			
			if (lsm.isSelectedIndex(r))
			{
				sel = true;
				break;
			}
		}		
		// Trimming makes text of only spaces or newlines count as empty.
		if (sel && ta.getText().trim().length() > 0)	sendButton.setEnabled(true);
		else											sendButton.setEnabled(false);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		sendMessage();
	}
	
	
	/**
	 * For each selected populated row, one Message goes from the session user to that row's user,
	 * all with the same trimmed text. With rows 0 and 2 selected, two messages are sent and
	 * padding rows are skipped. The wait cursor is set on the application, the panel and the text
	 * area, and is reset after the loop.
	 */
	private void sendMessage()
	{
		application.setCursorWait();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		ta.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		ListSelectionModel lsm = table.getSelectionModel();
		for (int r=0; r<tableModel.getPopulatedRowCount(); r++)
		{			
			if (lsm.isSelectedIndex(r))
			{
				// The loop bound keeps r below users.size(), so getRowObject does not reach its
				// null case here.
				MessengerUser user = (MessengerUser)tableModel.getRowObject(r);
				
				Message message = new Message(application.getSessionManager().getSession().getUser(), user.getUser(),
						ta.getText().trim());

				messenger.sendMessage(message);
			}
		}		
		
		// Clearing the text fires removeUpdate, which disables the button again until new text is
		// typed.
		ta.setText(null);
		ta.requestFocusInWindow();
				
		application.setCursorDefault();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		ta.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}


	public void keyTyped(KeyEvent keyEvent)
	{

	}


	public void keyReleased(KeyEvent keyEvent)
	{
		
	}


	/**
	 * Ctrl/Cmd+Enter sends only when the button is enabled. The event is consumed either way, so
	 * the key is not processed further.
	 */
	public void keyPressed(KeyEvent keyEvent)
	{
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && CommonUtilitiesClient.isCtrlCmdDown(keyEvent))
		{
			if (sendButton.isEnabled())	sendButton.doClick();
			keyEvent.consume();
		}
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && !CommonUtilitiesClient.isCtrlCmdDown(keyEvent))
		{
			// Plain Enter is rebuilt with modifiers set to 0. Any modifier other than Ctrl/Cmd,
			// for example Shift, is dropped before the copy is processed.
			KeyEvent newEvent = new KeyEvent((JComponent)keyEvent.getSource(), keyEvent.getID(), keyEvent.getWhen(), 0, 
					keyEvent.getKeyCode(), keyEvent.getKeyChar());
			
			if (keyEvent.getSource().equals(ta))
			{
				// The listener is removed around processKeyEvent so the copied event does not come
				// back into keyPressed and repeat. The original event is then consumed so only the
				// copy is handled.
				ta.removeKeyListener(this);			
				ta.processKeyEvent(newEvent);		
				ta.addKeyListener(this);
				keyEvent.consume();
			}
			if (keyEvent.getSource().equals(table))
			{
				table.removeKeyListener(this);
				table.processKeyEvent(newEvent);		
				table.addKeyListener(this);
				keyEvent.consume();
			}			
		}
	}
}
