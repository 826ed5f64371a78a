/*
 * Chat window for one Conversation: a message table on top (text plus a GoTo button column), a
 * text area and a send button. Sending passes one Message to the messenger, addressed to the
 * conversation's other user. It then appends a copy flagged isFromMe to the conversation's shared
 * vector and tells the table model about the new row. Plain Enter sends. Ctrl/Cmd+Enter is passed
 * back to the text area as a plain Enter, which a text area turns into a line break. The send
 * button depends only on non-empty trimmed text.
 */
package com.zalvorio.Client.Messenger;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Headers.BaseIconHeaderRenderer;
import com.zalvorio.Client.UIComponents.Text.ETextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.GoTo;
import com.zalvorio.ClientServer.Data.Messenger.Message;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

/**
 * A panel for a messenger conversation.
 *
 */

public class ConversationPanel extends JPanel implements DocumentListener, ActionListener, KeyListener
{
	private BaseTable						table;
	private ConversationTableModel			tableModel;
	private Messenger						messenger;
	private ETextArea  		                ta;
	private JButton							sendButton;
	private Application						application;
	private Conversation					conversation;
	/**
	 * Constant false, so sendMessage skips the branch that attaches a GoTo to messages containing
	 * "goto".
	 */
	private static final boolean			TEST_GOTO = false;
	
    
	public ConversationPanel(Application 	application,
							 Conversation	conversation,
						  	 Messenger		messenger)
	{
		super(new java.awt.BorderLayout(0, 0));
		this.messenger = messenger;
		this.application = application;
		this.conversation = conversation;
		
		// Create a panel to display the conversation
		JPanel conversationPanel = new JPanel();
		conversationPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Conversation")));
		
		tableModel = new ConversationTableModel(application, conversation);
		setTable(new BaseTable(tableModel));
		
		getTable().setRowHeight(20);
		getTable().setPreferredHeight(200);		
		getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTable().setCellSelectionEnabled(true);
		// Column 1, the GoTo button column, gets a header that shows the drill-down icon and the
		// localized "GoTo" label.
		BaseIconHeaderRenderer headerRenderer = new BaseIconHeaderRenderer(application, getTable(), tableModel, 
				application.getImage(UIConstants.DRILL_DOWN),
				application.getLocalName("GoTo"));
		
		TableColumn column = table.getColumnModel().getColumn(1);
		column.setHeaderRenderer(headerRenderer);

		BaseTableAssembly assembly = new BaseTableAssembly(application, getTable());
		assembly.removeToolBar();
		assembly.removeRowSelectionIndicator();
		
		conversationPanel.add(assembly);
		
		add(conversationPanel, BorderLayout.NORTH);

		// Create a panel to display the message panel
		JPanel messagePanel = new JPanel();
		messagePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Message")));
		
		ta = new ETextArea();
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.requestFocusInWindow();
	
		
		JScrollPane sp = ComponentFactory.createFixedSizeTextArea(290, 80, ta);		
		
		messagePanel.add(sp);
		
		add(messagePanel, BorderLayout.CENTER);		
		
		// Create a panel to send the message		
		JPanel sendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		sendButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Send Message"), application.getImage(UIConstants.SEND_MESSAGE_SMALL), 200, 25);
		sendPanel.add(sendButton);
		
		add(sendPanel, BorderLayout.SOUTH);		
		
		// Add listeners		
		ta.getDocument().addDocumentListener(this);
		ta.addKeyListener(this);
		table.addKeyListener(this);
		sendButton.addActionListener(this);
		// The text area starts empty, so this first call disables the button.
		setSendButtonState();
		
	}

	
	
	public void adjustScroller()
	{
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
	

	/**
	 * No selection is checked, because the recipient is fixed by the conversation.
	 */
	private void setSendButtonState()
	{
		if (ta.getText().trim().length() > 0) sendButton.setEnabled(true);
		else								  sendButton.setEnabled(false);
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		sendMessage();
	}
	
	
	private void sendMessage()
	{
		application.setCursorWait();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		ta.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// The recipient is getFromUser, the other party of this conversation, so replies go back
		// to that person.
		Message message = new Message(application.getSessionManager().getSession().getUser(), conversation.getFromUser(),
				ta.getText().trim());
	
		// For testing only
		if (TEST_GOTO && message.getMessage().indexOf("goto") >= 0)
		{
			System.out.println("Send goto message");
			message.setGoTo(true);
			GoTo gt = message.getGoTo();
			gt.setGoToClass("com.zalvorio.Client.UIComponents.GoTo.GoToTest");
			gt.setToolTip("Test goto tooltip");
		}

		messenger.sendMessage(message);
		
		// Echo the message locally
		Message echo = new Message(message.getFromUser(), message.getToUser(),message.getMessage());
		// The stored copy has isFromMe set, and ConversationTableModel turns that into the isMe
		// flag of ConversationLine. The copy carries only the sender, recipient and text given to
		// the constructor.
		echo.setIsFromMe(true);
		
		conversation.getMessages().addElement(echo);

		// The new message is the last element, so its row is size - 1. For example, with 4
		// messages the model is told that row 3 was inserted.
		int row = conversation.getMessages().size() - 1;
		tableModel.fireTableRowsInserted(row, row);
		
		// The populated count is the index of the first padding row just after the new message. It
		// always exists because the model adds 10 extra rows.
		table.setRowVisible(tableModel.getPopulatedRowCount());
		
		// Clearing the text fires removeUpdate, which disables the button until more text is
		// typed.
		ta.setText(null);
		ta.requestFocusInWindow();
		
		ta.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		application.setCursorDefault();
	}


	public void keyTyped(KeyEvent keyEvent)
	{

	}


	public void keyReleased(KeyEvent keyEvent)
	{
		
	}


	/**
	 * Plain Enter sends when the button is enabled. It is consumed in every case, so it never puts
	 * a line break into the text.
	 */
	public void keyPressed(KeyEvent keyEvent)
	{
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && !CommonUtilitiesClient.isCtrlCmdDown(keyEvent))
		{
			if (sendButton.isEnabled())	sendButton.doClick();
			keyEvent.consume();
		}
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && CommonUtilitiesClient.isCtrlCmdDown(keyEvent))
		{
			// Ctrl/Cmd+Enter is rebuilt with modifiers set to 0. The listener is removed while the
			// copy is processed, so the copy is handled as a plain Enter by the text area and does
			// not trigger a send. From the table the key is left as it is and not consumed.
			KeyEvent newEvent = new KeyEvent((JComponent)keyEvent.getSource(), keyEvent.getID(), keyEvent.getWhen(), 0, 
					keyEvent.getKeyCode(), keyEvent.getKeyChar());
			
			if (keyEvent.getSource().equals(ta))
			{
				ta.removeKeyListener(this);			
				ta.processKeyEvent(newEvent);		
				ta.addKeyListener(this);
				keyEvent.consume();
			}
		}
	}


	public ConversationTableModel getTableModel()
	{
		return tableModel;
	}
	public ETextArea getTextArea()
	{
		return ta;
	}
}
