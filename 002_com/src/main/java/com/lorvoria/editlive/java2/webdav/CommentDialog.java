/*
 * Modal prompt for a comment when checking files in or out: one labelled text field above the OK
 * and Cancel buttons that DialogBase orders by platform. initGUI depends on
 * initializeGUIComponents having created _ok, _leftButton and _rightButton and installed the
 * GridBagLayout these constraints target. Once the dialog closes, getComment reads _okay, which
 * only the OK listener sets to true.
 */
package com.lorvoria.editlive.java2.webdav;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog that prompts the user when they check files in and out of a WebDAV
 * server
 */
public class CommentDialog extends DialogBase {
	private JTextField _description;

	public CommentDialog(Frame owner) {
		super(owner, Languages.getString(1022), true);
		initGUI();
	}

	private void initGUI() {
		// No browser is passed, so the OK button is the only thing that sets _okay.
		GridBagConstraints gbc =
			initializeGUIComponents(
				null,
				Languages.getString(218));
		JLabel descriptionLabel =
			new JLabel(Languages.getString(1112));
		_description = JComponentFactory.createTextField();
		// Width 1 for the label followed by REMAINDER for the field keeps both on one row, with
		// the field stretching horizontally.
		gbc.gridwidth = 1;
		gbc.insets.top = 4;
		gbc.insets.left = 5;
		gbc.insets.right = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		getContentPane().add(descriptionLabel, gbc);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 1;
		gbc.insets.right = 5;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(_description, gbc);

		JPanel buttons = new JPanel();
		buttons.add(_leftButton);
		buttons.add(_rightButton);
		// Add the button panel
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets.top = 4;
		gbc.insets.left = 20;
		gbc.insets.bottom = 4;
		gbc.insets.right = 20;
		getContentPane().add(buttons, gbc);
		_ok.setDefaultCapable(true);
		// Makes Enter in the text field act as OK.
		getRootPane().setDefaultButton(_ok);
		pack();
		UIUtils.positionDialog(this);
	}

	/**
	 * 
	 * @return The comment entered, or null if the dialog was cancelled
	 */
	public String getComment() {
		// A cancelled dialog yields null rather than any partially typed text.
		if (_okay) {
			return _description.getText();
		} else {
			return null;
		}
	}
}
