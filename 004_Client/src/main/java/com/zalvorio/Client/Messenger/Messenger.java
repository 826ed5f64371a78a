/*
 * Polls the server for messenger messages, animates a toolbar button and shows a balloon tip while
 * received messages wait, and on a button click opens a dialog with a broadcast tab plus one tab
 * per sender. initialize() must run before start(), because start() reads the params that
 * initialize() fetches through a pipe of its own. start() launches two threads: MessagesFromServer
 * fills the shared messages vector, and SetAnimation watches it. Opening the dialog starts
 * MessagesToConversations, which drains that vector into Conversation tabs through
 * SwingUtilities.invokeLater. Each method that reads or changes the vector synchronizes on this
 * Messenger.
 */
package com.zalvorio.Client.Messenger;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.MessengerTransactions;
import com.zalvorio.Client.UIComponents.BalloonTip.BalloonTip;
import com.zalvorio.Client.UIComponents.BalloonTip.styles.ModernBalloonStyle;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Image.AnimatedComponent;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Messenger.Message;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.Messenger.MessengerUser;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class Messenger implements ActionListener, WindowListener {
	private Application application;
	private ClientToServerPipe pipe; 
	private MessengerTransactions mtx;
	private MessengerParams params;
	private AnimatedComponent buttonController;
	/**
	 * Pending messages, received but not yet moved into a conversation. The poller appends to it;
	 * updateConversations and stopRetrievingMessages empty it. Whether it is empty decides the
	 * button animation.
	 */
	private Vector<Message> messages = new Vector<Message>();
	private MessagesFromServer retrieveMessages;
	private MessagesToConversations messagesToConversations;
	private SetAnimation setAnimation;
	private boolean isStarted = false;
	/**
	 * One entry per sender. Entries are found with indexOf against a new Conversation for the
	 * sender, so matching depends on Conversation's equals.
	 */
	private Vector<Conversation> conversations = new Vector<Conversation>();  
	/**
	 * Set once the dialog is visible and cleared in windowClosed; actionPerformed ignores clicks
	 * while it is true, so only one dialog is open at a time.
	 */
	private boolean isDialogUp = false;
	private StdDialog dlg = null;
	private BalloonTip balloonTip;
	

	public Messenger(Application application) {
		this.application = application;
		mtx = new MessengerTransactions(application);
		buttonController = new AnimatedComponent();
		JButton messengerButton = buttonController.createButton(application.getImage(UIConstants.MESSENGER), 96, 24, SwingConstants.RIGHT, application.getLocalName("Messenger"));
		// The button stays disabled until start() finds the params enabled.
		messengerButton.setEnabled(false);
		messengerButton.addActionListener(this);	
		createBalloonTip();		
	}
	
	private void createBalloonTip() {
		ModernBalloonStyle style = new ModernBalloonStyle(10, 10, new Color(255, 255, 210, 200), Color.WHITE, Color.RED);
		style.setCornerStyles(true, true, true, true);
		style.setBorderThickness(3);
		style.enableAntiAliasing(true);
		// The balloon is anchored to the messenger button and starts with empty text;
		// retrieveMessagesfromServer fills in the text and shows it.
		balloonTip = new BalloonTip(buttonController.getButton(), "", style, BalloonTip.Orientation.LEFT_BELOW, BalloonTip.AttachLocation.ALIGNED, 25, 15, false);
		balloonTip.setVisible(false);
		balloonTip.setIcon(buttonController.getButton().getIcon());
		balloonTip.enableClickToHide(true);
	}

	public MessengerTransactions getMtx() {
		return mtx;
	}

	public JButton getButton() {
		return buttonController.getButton();
	}
	
	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Without this call params stays null, and start() then leaves the button disabled and starts
	 * no threads.
	 */
	public void initialize() {
		pipe = application.getSessionManager().createPipe(); 
		params = mtx.getMessengerParams(pipe);
	}
	
	public void start() {
		// Repeated calls do nothing once started, so callers may call start() on every module
		// entry.
		if (isStarted) {
			return;
		}
		// The enabled state is set before the early return, so the button also reflects disabled
		// or missing params.
		buttonController.getButton().setEnabled(params != null && params.isEnabled());			
		if (params == null || !params.isEnabled()) {
			return;
		}
		buttonController.startThread();
		startRetrievingMessages();
		isStarted = true;
	}
	
	public void stop() {
		if (!isStarted) {
			return;
		}
		// The lock is the one the poller, the animation check and updateConversations take, so
		// pending messages are not cleared in the middle of one of those updates.
		synchronized(this) {
			isStarted = false;
			stopRetrievingMessages();		
			buttonController.stopThread();
			if (isDialogUp && dlg != null) { 
				dlg.closeOK();
			}			
		}
	}	
	
	public void sendMessage(Message msg) {
		mtx.sendMessage(pipe, msg);
	}
	
	/**
	 * New Runnables are created on every call, because a stopped instance keeps its stop flag set
	 * and would exit at once.
	 */
	public void startRetrievingMessages() {
		retrieveMessages = new MessagesFromServer();
		setAnimation = new SetAnimation();
		new Thread(retrieveMessages).start();
		new Thread(setAnimation).start();	
	}
	
	public void stopRetrievingMessages() {
		synchronized(this) {
			// After this clear, the final setAnimation() pass of SetAnimation finds no messages,
			// stops the animation and hides the balloon.
			messages.removeAllElements();
			retrieveMessages.stop();
			setAnimation.stop();
		}
	}
	
	/**
	 * Returns false when the fetch yields null (the poller counts this as a failure), and false
	 * after stopping the messenger when params report it disabled. When messages arrive, they are
	 * appended and the balloon shows the newest one, but only while no dialog is draining
	 * messages. Example: one message is pending and two more arrive, so the balloon shows the
	 * third.
	 */
	protected boolean retrieveMessagesfromServer() {
		synchronized(this) {
			Vector<Message> newMessages = mtx.getMessages(pipe, params);
			if (newMessages == null) {
				return false;
			}
			if (!params.isEnabled()) {
				stop();
				return false;
			}
			if (newMessages.size() > 0) {
				application.doNotify();
				messages.addAll(newMessages);
				if (messagesToConversations == null || messagesToConversations.stop) {
					balloonTip.setText(getLimitedMessageString(messages.get(messages.size() - 1)));
					balloonTip.setVisible(true);				
				}
			}
			return true;
		}
	}
	
	private class MessagesFromServer implements Runnable {
		private boolean stop = false;
		private int noFailures = 0;
		/**
		 * The check is noFailures > 25, so polling ends after 26 consecutive failed fetches; any
		 * success resets the count.
		 */
		private int stopAfterFailures = 25;
	
		public void stop() {
			stop = true;
		}
			
		public void run() {
			while(true) {
				if (stop) {
					break;
				}
				// While the messenger is not started the loop still sleeps each round but skips
				// the fetch.
				if (isStarted) {
					boolean success = retrieveMessagesfromServer();
					if (!success) {
						noFailures++;
					} else {
						noFailures = 0;					
					}
					if (noFailures > stopAfterFailures) {
						System.out.println(application.getLocalName("Stopped sending Messenger requests"));
						stop = true;
					}
				}
				// The interval is floored at one second: 0 gives 1000 ms and 5 gives 5000 ms. Any
				// exception during the sleep, interruption included, is ignored.
				try {Thread.sleep(Math.max(1, params.getPollIntervalInSeconds()) * 1000);} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Starts the animation when messages are pending and it is not running; when none are pending
	 * and it is running, it stops, resets to frame 0 and hides the balloon. Other states are left
	 * unchanged.
	 */
	protected void setAnimation() {
		synchronized(this) {
			if (messages.size() > 0 && !buttonController.isAnimated()) {
				buttonController.startAnimation();
			} else if (messages.isEmpty() && buttonController.isAnimated()) {
				buttonController.stopAnimation();
				buttonController.setImage(0);
				balloonTip.setVisible(false);
			}
		}
	}	
	
	/**
	 * Cuts the text at the first space at index 20 or later; if there is none, it cuts text longer
	 * than 30 characters at 30. Example: "Hello there, this is a longer note" has a space at index
	 * 20 and becomes "Hello there, this is...". Truncation runs on the raw text before escaping,
	 * so an entity is never cut in half.
	 */
	private String getLimitedMessageString(Message message) {
		if (message == null) {
			return "";
		}
		String msg = message.getMessage();
		int i = msg.indexOf(" ", 20);
		if (i >= 0) {
			msg = msg.substring(0, i) + "...";
		} else if (msg.length() > 30) {
			msg = msg.substring(0, 30) + "...";
		}
		// The balloon renders this string as HTML, so the sender name and the text are escaped;
		// the localized label is inserted as is.
		String s = application.getLocalName("From") + " " + escapeHtml(message.getFromUser().toString()) + ":<br>"; 
		s = "<html><body><font face=\"Comic Sans MS\">" + s + escapeHtml(msg) + "</font></body></html>";
		return s;
	}
	
	/**
	 * Null gives an empty string; the five HTML-significant characters become entities.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Re-checks the animation state every 500 ms.
	 */
	private class SetAnimation implements Runnable {
		private boolean stop = false;
	
		public void stop() {
			stop = true;
		}

		public void run() {
			while(true) {
				if (stop) {
					break;
				}
				setAnimation();
				try {Thread.sleep(500);} catch(Exception ex) {}
			}
			// One last check after stopping, so messages cleared by stopRetrievingMessages still
			// end the animation.
			setAnimation();
		}
	}
	
	/**
	 * Each pending message is added to its sender's conversation. An existing conversation gets a
	 * table refresh scheduled; a new one gets a ConversationPanel and a new tab scheduled in the
	 * current dialog. Emptying the vector afterwards delivers each message once and lets
	 * SetAnimation stop the animation.
	 */
	protected void updateConversations() {
		synchronized(this) {
			Conversation conversation;
			for(Message message : messages) {
				conversation = new Conversation(message.getFromUser());
				int i = conversations.indexOf(conversation);
				if (i >= 0) {
					conversation = conversations.elementAt(i);
					conversation.addMessage(message);
					SwingUtilities.invokeLater(new UpdateConversationPanel(conversation));
				} else {
					conversations.addElement(conversation);
					conversation.addMessage(message);
					ConversationPanel panel = new ConversationPanel(application, conversation, this);
					conversation.setConversationPanel(panel);
					SwingUtilities.invokeLater(new AddConversationToDialog(application, this, dlg, conversation));
				}
			}
			messages.removeAllElements();
		}
	}
	
	
	private class AddConversationToDialog implements Runnable {
		private StdDialog dlg;
		private Conversation conversation;
		private Application application;
		private Messenger messenger;
		
		public AddConversationToDialog(Application application, Messenger messenger, StdDialog dlg, Conversation conversation) {
			this.dlg = dlg;
			this.conversation = conversation;
			this.application = application;
			this.messenger = messenger;
		}
		
		public void run() {
			// The tab is titled with the user name, its tooltip shows the full user string, and
			// the new tab is selected. The index is count - 1 because add() appends at the end.
			dlg.getTabbedPane().add(conversation.getConversationPanel(), conversation.getFromUser().getUserName());
			int i = dlg.getTabbedPane().getComponentCount() - 1;
			dlg.getTabbedPane().setToolTipTextAt(i, conversation.getFromUser().toString());
			dlg.getTabbedPane().setSelectedIndex(i);
		}
	}
		
	
	private class UpdateConversationPanel implements Runnable {
		private Conversation conversation;
		
		public UpdateConversationPanel(Conversation conversation) {
			this.conversation = conversation;
		}
		
		public void run() {
			// The inserted row is the last message: with 4 messages, row 3 is announced. The table
			// then scrolls to the populated rows and focus moves to the text area.
			ConversationTableModel tm = conversation.getConversationPanel().getTableModel();
			int row = conversation.getMessages().size() - 1;
			tm.fireTableRowsInserted(row, row);
			tm.getBaseTable().setRowVisible(tm.getPopulatedRowCount());
			conversation.getConversationPanel().getTextArea().requestFocusInWindow();
		}
	}
	

	private class MessagesToConversations implements Runnable {
		/**
		 * volatile, because windowClosed sets the flag from another thread while this loop reads
		 * it.
		 */
		private volatile boolean stop = false;
	
		public void stop() {
			stop = true;
		}
			
		public void run() {
			while(true) {
				if (stop) {
					break;
				}
				if (isStarted) {
					updateConversations();
				}
				try {Thread.sleep(500);} catch (Exception ex) {}
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		if (isDialogUp) {
			return;
		}
		dlg = new StdDialog(application.getAppFrame(), application, application.getLocalName("Messenger"), false);
		try {
			application.setCursorWait();
			dlg.addWindowListener(this);
			dlg.setupWindow();
			Vector<MessengerUser> users = mtx.getUsers(pipe);
			// The broadcast panel is the first tab, which is why setIconAt(0) below decorates it
			// with a scaled copy of the button's first frame.
			dlg.getTabbedPane().add(new BroadcastPanel(application, users, this), application.getLocalName("Broadcast"));
			// The dialog keeps a single button, relabelled Close.
			dlg.getButtonPanel().remove(dlg.getOkButton());
			dlg.getCancelButton().setText(application.getLocalName("Close"));
			ImageIcon image = buttonController.getImage(0);
			image = ImageManager.getScaledIcon(image, 66.666f);
			dlg.getTabbedPane().setIconAt(0, image);
			dlg.pack();
			dlg.centerDialog();	
			application.setCursorDefault();
			dlg.setVisible(true);
			// Set only after the dialog is shown. From here on, new messages go to tabs through
			// the thread started below, and the balloon stays hidden (see
			// retrieveMessagesfromServer).
			isDialogUp = true;
			application.repaintAppPanelNow();
			dlg.repaint();
			messagesToConversations = new MessagesToConversations();
			new Thread(messagesToConversations).start();
		} catch(Exception ex) {
			ex.printStackTrace();	
			application.setCursorDefault();
		}		
	}

	
	@Override
	public void windowOpened(WindowEvent arg0) {

	}

	@Override
	public void windowIconified(WindowEvent arg0) {

	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {

	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {

	}

	@Override
	public void windowClosing(WindowEvent arg0) {

	}

	/**
	 * Stops draining, allows a new dialog and drops the conversations, so the next dialog starts
	 * with only the broadcast tab. Messages that arrive later stay pending and drive the button
	 * animation again.
	 */
	@Override
	public void windowClosed(WindowEvent arg0) {
		messagesToConversations.stop();
		isDialogUp = false;
		dlg = null;
		conversations.removeAllElements();
	}

	@Override
	public void windowActivated(WindowEvent arg0) {

	}
	
	public MessengerParams getParams() {
		return params;
	}

	/**
	 * The poller reads params on every round, so a replacement takes effect on its next fetch and
	 * sleep.
	 */
	public void setParams(MessengerParams params) {
		this.params = params;
	}
	
}
