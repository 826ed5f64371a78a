package com.zalvorio.Client.UIComponents.Panel;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel that shows only a message, centred, under an optional titled border; both texts are
 * translated.
 */
public class MessageLabelPanel extends JPanel
{
	private Application application;
	private JLabel messageLabel=new JLabel("",SwingConstants.CENTER);

	public MessageLabelPanel(Application application)
	{
		super(new BorderLayout());
		this.application=application;
		messageLabel.setFont(Application.getStandardFont());
		add(messageLabel,BorderLayout.CENTER);
	}

	public void setMessageText(String text)
	{
		messageLabel.setText(text==null ? "" : application.getLocalName(text));
	}

	/**
	 * A null text takes the border away.
	 */
	public void setBorderText(String text)
	{
		setBorder(text==null ? null : ComponentFactory.createStandardTitledBorder(application.getLocalName(text)));
	}
}
