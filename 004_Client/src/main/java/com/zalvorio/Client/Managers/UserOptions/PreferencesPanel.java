/*
 * Builds a Preferences tab as six titled sections in one SpringLayout column, with each control
 * seeded from the PreferencesManager. Control events reach actionPerformed or a
 * DirectoryChooserAction, and both call setChanged(true) to enable the parent dialog's OK button.
 * save then copies every control's value back into the PreferencesManager and persists it, but
 * only when a change was recorded. The owning dialog code calls save after the dialog is accepted.
 */
package com.zalvorio.Client.Managers.UserOptions;

import com.l2fprod.common.swing.JDirectoryChooser;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.PreferencesManager;
import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PreferencesPanel extends JPanel implements ActionListener {
	private Application application;

	/**
	 * These color pickers stay null when building them fails, and initialize and save both check
	 * for that.
	 */
	private JColorComboBox lccColor;
	private JColorComboBox alcColor;
	private JColorComboBox cellOutlineColor;
	private JButton defaultLockButton;
	private JButton defaultAltButton;
	private JButton defaultCellOutlineButton;
	private JRadioButton enterDownButton;
	private JRadioButton enterRightButton;
	private JRadioButton twoColumnJE;
	private JRadioButton singleColumnJE;
	private JRadioButton xlsx;
	private JRadioButton xls;

	private JCheckBox useSSOIfAvailable;

	/**
	 * These hold the two folder text fields, and save reads the chosen folders back through them.
	 */
	private DirectoryChooserAction startupAction;
	private DirectoryChooserAction currentAction;

	/**
	 * Set by any control event and cleared after a save; save does nothing while it is false.
	 */
	private boolean changed = false;
	/**
	 * Supplies the OK and Cancel buttons that setChanged updates.
	 */
	private StdDialog parentDlg;

	public PreferencesPanel(Application application, StdDialog parentDlg) {
		this.application = application;
		this.parentDlg = parentDlg;

		initialize();
	}

	private void initialize() {
		setLayout(new SpringLayout());

		// The add order fixes the row order, and the grid below expects exactly six rows. Adding
		// or removing a section means changing its row count.
		add(createLockedCellColorPanel());
		add(createEnterMovesPanel());
		add(createJEOptionsPanel());
		add(createExcelOptionsPanel());
		add(createLogonOptionsPanel());
		add(createDocumentFolderPanel());

		SpringUtilities.makeCompactGrid(this,
				6, 1, // rows, cols
				0, 0, // initX, initY
				2, 1); // xPad, yPad

		// In report-viewer mode only the Excel format and document folders stay editable. The color
		// boxes are null here if the color panel hit its early return, so they are skipped then.
		if (application.isReportViewerMode()) {
			if (lccColor != null) lccColor.setEnabled(false);
			if (alcColor != null) alcColor.setEnabled(false);
			if (cellOutlineColor != null) cellOutlineColor.setEnabled(false);
			// The default buttons, radio buttons and checkbox are created even when the color
			// panel returns early, so they need no null check here.
			defaultLockButton.setEnabled(false);
			defaultAltButton.setEnabled(false);
			defaultCellOutlineButton.setEnabled(false);
			enterDownButton.setEnabled(false);
			enterRightButton.setEnabled(false);
			twoColumnJE.setEnabled(false);
			singleColumnJE.setEnabled(false);
			useSSOIfAvailable.setEnabled(false);
		}
	}

	private JPanel createLockedCellColorPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Table Colors")));
		// Shared row height for the labels, combos and default buttons in this grid.
		final int stdHeight = 31;
		// The buttons are created before the try, so these fields are set even if building the
		// combos fails.
		defaultLockButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Default"), null, 70, stdHeight);
		defaultLockButton.addActionListener(this);
		defaultAltButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Default"), null, 70, stdHeight);
		defaultAltButton.addActionListener(this);
		defaultCellOutlineButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Default"), null, 70, stdHeight);
		defaultCellOutlineButton.addActionListener(this);

		ImageIcon colorComboIcon = application.getImage(UIConstants.COLOR_FILL);
		try {
			lccColor = new JColorComboBox(application, colorComboIcon);
			lccColor.setSelectedItem(application.getPreferencesManager().getLockColor());
			// The listener is attached only after the stored color is selected, so seeding the
			// combo cannot reach actionPerformed and mark the panel changed.
			lccColor.addActionListener(this);
			alcColor = new JColorComboBox(application, colorComboIcon);
			alcColor.setSelectedItem(application.getPreferencesManager().getAltRowLockColor());
			alcColor.addActionListener(this);
			cellOutlineColor = new JColorComboBox(application, colorComboIcon);
			cellOutlineColor.setSelectedItem(application.getPreferencesManager().getTableSelCellOutlineColor());
			cellOutlineColor.addActionListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure all three combos are nulled and the panel returns with only its border.
			// The default buttons are then never added, so they cannot be clicked to reset a null
			// combo.
			lccColor = null;
			alcColor = null;
			cellOutlineColor = null;
			return panel;
		}

		// Each row is a label, a combo and a default button, matching the 3 by 3 grid below, so
		// nine adds are required.
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Locked Cell Color"), 150, stdHeight, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createFixedSizeComponent(65, stdHeight, lccColor));
		panel.add(defaultLockButton);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Alternative Locked Cell Color"), 150, stdHeight, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createFixedSizeComponent(65, stdHeight, alcColor));
		panel.add(defaultAltButton);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Selected Cell Border Color"), 150, stdHeight, SwingConstants.RIGHT, false));
		panel.add(ComponentFactory.createFixedSizeComponent(65, stdHeight, cellOutlineColor));
		panel.add(defaultCellOutlineButton);

		SpringUtilities.makeCompactGrid(panel,
				3, 3, //rows, cols
				0, 0,        //initX, initY
				2, 1);       //xPad, yPad

		return panel;
	}

	private JPanel createEnterMovesPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Enter Key")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		ButtonGroup buttonGroup = new ButtonGroup();
		enterDownButton = new JRadioButton(application.getLocalName("Enter Moves Down"));
		enterRightButton = new JRadioButton(application.getLocalName("Enter Moves Right"));
		// Exactly one button of the pair starts selected. Only enterDownButton is read on save, so
		// choosing Enter-right is stored as false.
		if (application.getPreferencesManager().isEnterMovesDown()) enterDownButton.setSelected(true);
		else enterRightButton.setSelected(true);
		enterDownButton.addActionListener(this);
		enterRightButton.addActionListener(this);
		buttonGroup.add(enterDownButton);
		buttonGroup.add(enterRightButton);
		panel.add(ComponentFactory.createFixedSizeComponent(150, 15, enterDownButton));
		panel.add(ComponentFactory.createFixedSizeComponent(150, 15, enterRightButton));
		return panel;
	}

	private JPanel createJEOptionsPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Journal Entry Options")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		ButtonGroup buttonGroup = new ButtonGroup();
		twoColumnJE = new JRadioButton(application.getLocalName("J/E uses DR / CR columns"));
		singleColumnJE = new JRadioButton(application.getLocalName("J/E uses single column"));
		// As with the Enter pair, only twoColumnJE is read on save.
		if (application.getPreferencesManager().isTwoColumnJE()) twoColumnJE.setSelected(true);
		else singleColumnJE.setSelected(true);
		twoColumnJE.addActionListener(this);
		singleColumnJE.addActionListener(this);
		buttonGroup.add(twoColumnJE);
		buttonGroup.add(singleColumnJE);
		panel.add(ComponentFactory.createFixedSizeComponent(150, 15, twoColumnJE));
		panel.add(ComponentFactory.createFixedSizeComponent(150, 15, singleColumnJE));
		return panel;
	}

	private JPanel createExcelOptionsPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Default Excel format")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		ButtonGroup buttonGroup = new ButtonGroup();
		xlsx = new JRadioButton(application.getLocalName(".xlsx (2007)"));
		xls = new JRadioButton(application.getLocalName(".xls (2003)"));
		// Only an exact "xlsx" selects the 2007 format, and any other stored value, such as "xls"
		// or an unknown string, selects .xls. The stored value must not be null.
		if (application.getPreferencesManager().getDefaultExcelExt().equals("xlsx")) xlsx.setSelected(true);
		else xls.setSelected(true);
		xlsx.addActionListener(this);
		xls.addActionListener(this);
		buttonGroup.add(xlsx);
		buttonGroup.add(xls);
		panel.add(ComponentFactory.createFixedSizeComponent(150, 15, xlsx));
		panel.add(ComponentFactory.createFixedSizeComponent(150, 15, xls));

		return panel;
	}

	private JPanel createLogonOptionsPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Logon Options")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		useSSOIfAvailable = ComponentFactory.createFixedSizeCheckBox(300, 15, application.getLocalName("Use SSO (Single sign on) if available"));
		panel.add(useSSOIfAvailable);
		useSSOIfAvailable.addActionListener(this);
		// Setting the state after adding the listener does not mark a change, because programmatic
		// selection fires item and change events, not action events.
		useSSOIfAvailable.setSelected(application.getPreferencesManager().isUseSSO());
		// The box is disabled when the application is not attempting SSO, yet save still writes
		// its state, so it keeps the stored value.
		if (!application.isAttemptSSO()) useSSOIfAvailable.setEnabled(false);

		return panel;
	}

	private JPanel createDocumentFolderPanel() {
		JPanel panel = new JPanel(new SpringLayout());

		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Document Folder")));

		final JTextField startupFolder = ComponentFactory.createFixedSizeTextField(280, 20);
		startupFolder.setText(application.getPreferencesManager().getStartupDocumentFolder());
		// The field is read-only, so the path can only change through the chooser button.
		startupFolder.setEditable(false);
		startupFolder.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e)
			{
				// With the standard caret, a non-editable field hides the caret on focus, so it is
				// made visible here to show the caret position inside the path.
				startupFolder.getCaret().setVisible(true);
			}

			public void focusLost(FocusEvent e)
			{
				startupFolder.getCaret().setVisible(false);
			}
		});

		final JTextField currentFolder = ComponentFactory.createFixedSizeTextField(280, 20);
		currentFolder.setText(application.getPreferencesManager().getCurrentDocumentFolder());
		currentFolder.setEditable(false);
		currentFolder.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e)
			{
				currentFolder.getCaret().setVisible(true);
			}

			public void focusLost(FocusEvent e)
			{
				currentFolder.getCaret().setVisible(false);
			}
		});
		final Window window = SwingUtilities.getWindowAncestor(this);
		// Each action owns one field, its button shows "...", and its getDirectory value is what
		// save persists.
		startupAction = new DirectoryChooserAction(startupFolder, window);
		currentAction = new DirectoryChooserAction(currentFolder, window);

		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Startup Document Folder"), 140, 20, SwingConstants.RIGHT, false));
		panel.add(startupFolder);
		panel.add(new JButton(startupAction));
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Current Document Folder"), 140, 20, SwingConstants.RIGHT, false));
		panel.add(currentFolder);
		panel.add(new JButton(currentAction));

		// Two rows of label, field and button, so the six adds must match the 2 by 3 grid.
		SpringUtilities.makeCompactGrid(panel,
				2, 3, //rows, cols
				0, 0,        //initX, initY
				2, 1);       //xPad, yPad
		return panel;
	}

	/**
	 * Only a true value touches the dialog, enabling OK and relabeling Cancel. Clearing the flag
	 * after a save leaves both buttons as they are.
	 */
	private void setChanged(boolean changed) {
		this.changed = changed;
		if (changed) {
			parentDlg.getOkButton().setEnabled(true);
			parentDlg.getCancelButton().setText(application.getLocalName("Cancel"));
		}
	}

	/**
	 * Every event counts as a change, including plain radio and checkbox clicks. The three default
	 * buttons also reset their combo to the PreferencesManager default, and each source matches at
	 * most one test.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == defaultLockButton) lccColor.setSelectedItem(PreferencesManager.DEFAULT_LOCK_COLOR);
		if (e.getSource() == defaultAltButton) alcColor.setSelectedItem(PreferencesManager.DEFAULT_ALT_ROW_COLOR);
		if (e.getSource() == defaultCellOutlineButton) cellOutlineColor.setSelectedItem(PreferencesManager.DEFAULT_SEL_TABLE_CELL_OUTLINE_COLOR);

		setChanged(true);
	}

	public void save() {
		// Without a recorded change, nothing is written or persisted.
		if (!changed) return;
		// A null combo skips its setter, so the stored color stays as it was.
		if (lccColor != null) application.getPreferencesManager().setLockColor((Color)lccColor.getSelectedItem());
		if (alcColor != null) application.getPreferencesManager().setAltRowLockColor((Color)alcColor.getSelectedItem());
		if (cellOutlineColor != null) application.getPreferencesManager().setTableSelCellOutlineColor((Color)cellOutlineColor.getSelectedItem());
		application.getPreferencesManager().setEnterMovesDown(enterDownButton.isSelected());
		application.getPreferencesManager().setTwoColumnJE(twoColumnJE.isSelected());
		application.getPreferencesManager().setStartupDocumentFolder(startupAction.getDirectory());
		application.getPreferencesManager().setCurrentDocumentFolder(currentAction.getDirectory());
		application.getPreferencesManager().setUseSSO(useSSOIfAvailable.isSelected());
		// A selected .xlsx stores "xlsx", and anything else stores "xls".
		application.getPreferencesManager().setDefaultExcelExt(xlsx.isSelected() ? "xlsx" : "xls");

		// All setters run first, followed by one persist call. Clearing the flag afterward makes a
		// second save a no-op until another change.
		application.getPreferencesManager().saveGeneralPreferences();
		setChanged(false);
	}

	private class DirectoryChooserAction extends AbstractAction {
		private JTextField directoryField;
		private Window window;

		DirectoryChooserAction(JTextField directoryField, Window window) {
			super("...");
			this.directoryField = directoryField;
			this.window = window;
		}

		public void actionPerformed(ActionEvent e) {
			JDirectoryChooser chooser = new JDirectoryChooser();
			chooser.setSelectedFile(new File(directoryField.getText()));
			// Any result other than approval, such as cancel, leaves the field and the changed
			// flag untouched. The approve button is labeled with the localized Save.
			if (chooser.showDialog(window, application.getLocalName("Save")) != JFileChooser.APPROVE_OPTION) return;
			// The absolute path is stored, so a relative starting path comes back absolute once a
			// folder is approved.
			directoryField.setText(chooser.getSelectedFile().getAbsolutePath());
			setChanged(true);
		}

		String getDirectory() {
			return directoryField.getText();
		}
	}
}
