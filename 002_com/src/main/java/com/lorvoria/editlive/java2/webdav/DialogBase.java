package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * The functionality that is common to all of the WebDAV dialogs. This includes displaying the ok
 * and cancel buttons and placing them in the correct order depending on the operating system.
 */
public class DialogBase extends JDialog {

	/**
	 * dialog results
	 */
	protected boolean _okay = false;

	/**
	 * buttons for dialog
	 */
	protected JButton _ok;

	/**
	 * Kept private; subclasses place it through the left and right buttons.
	 */
	private JButton _cancel;

	/**
	 * ok and cancel buttons positioned according to platform
	 */
	protected JButton _leftButton;

	protected JButton _rightButton;

	public DialogBase(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	protected GridBagConstraints initializeGUIComponents(final WebDAVBrowser browser,
		String okLabel) {
		_ok = new JButton(okLabel);
		_cancel = new JButton(Languages.getString(29));
		UIUtils.setButtonPrefSize(_ok, _cancel);

		// Set up the event handlers
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set before dispose so the result can be read once the modal dialog returns.
				_okay = true;
				dispose();
			}
		};

		_ok.addActionListener(okListener);
		if (browser != null) {
			// The browser's own action, such as a double click, confirms the dialog like OK.
			browser.setActionListener(okListener);
		}

		ActionListener cancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_okay = false;
				dispose();
			}
		};
		_cancel.addActionListener(cancelListener);
		// Escape acts as cancel.
		UIUtils.registerEscape(this, cancelListener);

		// On Mac, cancel goes on the left and OK on the right; other platforms reverse them.
		if (EditorCommandHandler.IS_MAC) {
			_leftButton = _cancel;
			_rightButton = _ok;
		} else {
			_leftButton = _ok;
			_rightButton = _cancel;
		}

		getContentPane().setLayout(new GridBagLayout());

		// Fresh constraints for the subclass's own layout.
		GridBagConstraints gbc = new GridBagConstraints();

		return gbc;
	}
}
