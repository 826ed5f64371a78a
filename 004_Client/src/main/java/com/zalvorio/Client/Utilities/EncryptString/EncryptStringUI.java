/*
 * A standalone Swing tool whose main sets the system look and feel and shows a centred frame with
 * a three-row form. Every edit to the plain-text field encrypts the trimmed text with
 * PasswordUtil, then decrypts that result with the same key string, so the read-only third field
 * shows the round trip.
 */
package com.zalvorio.Client.Utilities.EncryptString;

import com.zalvorio.ClientServer.Utilities.PwdEncryption.PasswordUtil;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EncryptStringUI {
	public static void main(String[] params) {
		System.out.println("Running encrypt string UI..");
		// If the look and feel cannot be set, the trace is printed and the default one stays.
		try {
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		new EncryptStringUI();
	}

	public EncryptStringUI() {

		EncryptStringFrame frame = new EncryptStringFrame();
		// set the content pane
		frame.getContentPane().add(createPanel(), java.awt.BorderLayout.CENTER);
		// Packing first makes getSize return the preferred size, and clamping it to the screen
		// keeps the centring offsets from going negative.
		frame.pack();
		frame.validate();
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension frameSize = frame.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}

		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		// Example: on a 1920x1080 screen, a 400x120 frame lands at (760, 480).
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	public JPanel createPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		panel.add(new JLabel("Plain Text"));
		final JTextField plainText = new JTextField();
		panel.add(plainText);
		plainText.setMinimumSize(new java.awt.Dimension(200, 22));
		plainText.setPreferredSize(new java.awt.Dimension(200, 22));

		panel.add(new JLabel("Encrypted Text"));
		final JTextField encryptText = new JTextField();
		panel.add(encryptText);
		encryptText.setEditable(false);

		panel.add(new JLabel("Decrypted Text"));
		final JTextField decryptText = new JTextField();
		panel.add(decryptText);
		decryptText.setEditable(false);

		// Three rows and two columns match the six components added as label/field pairs, so
		// adding a field means changing the row count.
		SpringUtilities.makeCompactGrid(panel, 3, 2, 2, 2, 2, 2);

		// All three document events call encrypt, so typing, deleting and attribute changes all
		// recompute both outputs.
		plainText.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				encrypt();
			}

			public void removeUpdate(DocumentEvent e) {
				encrypt();
			}

			public void changedUpdate(DocumentEvent e) {
				encrypt();
			}

			private void encrypt() {
				String plainString = plainText.getText().trim();
				String encryptString = PasswordUtil.encrypt(plainString, "ENCRYPTION_KEY_PLACEHOLDER");
				encryptText.setText(encryptString);
				// This decrypts the freshly produced ciphertext instead of reading it back from
				// the field.
				String decryptString = PasswordUtil.decrypt(encryptString, "ENCRYPTION_KEY_PLACEHOLDER");
				decryptText.setText(decryptString);
			}
		});
		
		return panel;
	}
}
