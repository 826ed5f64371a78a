package com.zalvorio.Client.UIComponents.Frame;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * The status bar at the foot of the application frame: a message, a progress bar and the
 * activity indicator of the server pipe.
 */
public class AppFrameMessageBar extends JPanel {

	private JLabel messageLabel = new JLabel(" ");
	private JProgressBar progressBar = new JProgressBar(0, 10);

	public AppFrameMessageBar(Application application) {
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		messageLabel.setFont(Application.getSmallFont());
		add(messageLabel, BorderLayout.CENTER);
		JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		progressBar.setPreferredSize(new Dimension(150, 14));
		east.add(progressBar);
		east.add(application.getPipeActivityIndicator().createLabel(application.getImage(UIConstants.PIPE_ACTIVITY_INDICATOR), 64, 16, SwingConstants.RIGHT, ""));
		add(east, BorderLayout.EAST);
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	public void setMessage(String message) {
		messageLabel.setText(message == null || message.length() == 0 ? " " : message);
		messageLabel.paintImmediately(0, 0, messageLabel.getWidth(), messageLabel.getHeight());
	}

	public void setProgressMax(int max) {
		progressBar.setMaximum(max);
	}

	public void setProgressMin(int min) {
		progressBar.setMinimum(min);
	}

	public void setProgressValue(int value) {
		progressBar.setValue(value);
		progressBar.paintImmediately(0, 0, progressBar.getWidth(), progressBar.getHeight());
	}

	public void setProgressIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}

}
