package com.lorvoria.editlive.util.guiutils;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.ui.TristateCheckbox;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Factory support for the creation of the JComponents needed in the EditLive framework.
 */
public class JComponentFactory {

    /**
     * Creates a text area that supports all the accepted
     * keyboard short-cuts and with a right-click menu.
     * @param doc The document to base the text area on.
     * @param text The Default value of the text area.
     * @param rows The Number of visible rows of the text area.
     * @param cols The Number of visible columns in the text area.
     * @return The newly create JTextArea.
     */
    public static JTextArea createTextArea(Document doc, String text, int rows, int cols) {

        // Null doc or text and zero rows or cols fall back to JTextArea defaults.
        final JTextArea jTextArea = new JTextArea(doc, text, rows, cols);
        UIUtils.addKeyboardShortcuts(jTextArea);
        UIUtils.addRightClickMenu(jTextArea);
        return jTextArea;
    }
    
    /**
     * Creates a text field that supports all the accepted<br>
     * keyboard short-cuts and with a right-click menu.
     * @param targetLabel The JLabel that reflects the contents of this component.
     * @return The newly create JTextField.
     */
    public static JTextField createTextField(JLabel targetLabel) {
        // Zero columns lets the layout size the field from its text.
        return createTextField(null, null, 0, targetLabel);
    }
    /**
     * Creates a text field that supports all the accepted<br>
     * keyboard short-cuts and with a right-click menu.
     * @param text The Default value of the text field.
     * @return The newly create JTextField.
     */
    public static JTextField createTextField(String text) {
        return createTextField(null, text, 0, null);
    }
    /**
     * Creates a text field that supports all the accepted<br>
     * keyboard short-cuts and with a right-click menu.
     * @param text The text to place in the text field
     * @param targetLabel The JLabel that reflects the contents of this component.
     * @return The newly create JTextField.
     */
    public static JTextField createTextField(String text, JLabel targetLabel) {
        return createTextField(null, text, 0, targetLabel);
    }

    public static JTextField createTextField() {
        return createTextField(null, null, 0, null);
    }

    public static JTextField createTextField(int cols) {
        return createTextField(null, null, cols, null);
    }

    /**
     * Creates a text area that supports all the accepted<br>
     * keyboard short-cuts and with a right-click menu.<br>
     * @param doc The document to base the text area on.
     * @return The newly create JTextArea.
     */
    public static JTextArea createTextArea(Document doc) {
        return createTextArea(doc, null, 0, 0);
    }

    /**
     * Creates a text area that supports all the accepted<br>
     * keyboard short-cuts and with a right-click menu.<br>
     * @param rows The Number of visible rows of the text area.
     * @param cols The Number of visible columns in the text area.
     * @return The newly create JTextArea.
     */
    public static JTextArea createTextArea(int rows, int cols) {
        return createTextArea(null, null, rows, cols);
    }

    /**
     * Creates a text field that supports all the accepted<br>
     * keyboard short-cuts and with a right-click menu.<br>
     * @param doc The document to base the text field on.
     * @param text The Default value of the text field.
     * @param cols The Number of visible columns in the text field.
     * @param targetLabel The JLabel that reflects the contents of this component.
     * @return The newly create JTextField.
     */
    public static JTextField createTextField(Document doc, String text, int cols, JLabel targetLabel) {

        // A null document gets a default one from JTextField.
        final JTextField textField = new JTextField(doc, text, cols);
        // Without a label no accessible name is set on the field.
        if(targetLabel != null) {
            AccessibilityUtils.setAccessibleNameFromLabel(textField, targetLabel);
        }
        UIUtils.addKeyboardShortcuts(textField);
        UIUtils.addRightClickMenu(textField);
        return textField;
    }

    public static JPanel createButtonPanel(JButton ok, JButton cancel) {
		JPanel buttonPane = new JPanel();
		UIUtils.setComponentOrientation(buttonPane);
		// FlowLayout alignment 4 is TRAILING, with no gaps; spacing between buttons comes from the
		// strut instead.
		buttonPane.setLayout(new FlowLayout(4, 0, 0));
		UIUtils.setButtonPrefSize(ok, cancel);

		// Must run after the preferred sizes are made equal so both buttons are added already
		// sized.
		reorderOkCancelButtonsIfMac(ok, cancel, buttonPane);
		createEmptyBorder(buttonPane);
		return buttonPane;
    }

	public static void reorderOkCancelButtonsIfMac(JButton ok, JButton cancel, JPanel buttonPane) {
		// Mac places Cancel before OK; other platforms place OK first. Both use a 12-pixel gap.
		if(EditorCommandHandler.IS_MAC) {
		    buttonPane.add(cancel);
            buttonPane.add(Box.createHorizontalStrut(12));
			buttonPane.add(ok);
		}
		else {
			buttonPane.add(ok);
            buttonPane.add(Box.createHorizontalStrut(12));
			buttonPane.add(cancel);

		}
	}

    public static void createEmptyBorder(JPanel panel) {
        panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
    }

    /**
     * Returns the same component so callers can cast it back to its own type in one expression.
     */
    public static JComponent setName(final JComponent comp, final String name) {
        comp.setName(name);
        return comp;
    }

	public static JTextField createTextField(int cols, final String name) {
		return createTextField(cols, name, null);
	}
	
	/**
	 * @param cols The number of columns this text field should have.
	 */
	public static JTextField createTextField(int cols, final String name, final JLabel targetLabel) {
		// The name is set after the shortcuts and menu are added; it does not affect them.
		final JTextField textField = createTextField(null, null, cols, targetLabel);
		return (JTextField) JComponentFactory.setName(textField, name);
	}

    public static TristateCheckbox createTristateCheckBox(final String name, final String text) {
        final TristateCheckbox checkbox = new TristateCheckbox(text);
        // The visible text doubles as the accessible name.
        AccessibilityUtils.setAccessibleName(checkbox, text);
        return (TristateCheckbox) JComponentFactory.setName(checkbox, name);
    }

	public static JComboBox createComboBox(final String name, final JLabel targetLabel) {
		final JComboBox combo = (JComboBox) JComponentFactory.setName(new JComboBox(), name);
		AccessibilityUtils.setAccessibleNameFromLabel(combo, targetLabel);
		return combo;
	}

	public static JCheckBox createCheckBox(final String label, boolean selected) {
		// The label text is used as component name, visible text and accessible name.
		final JCheckBox checkbox = (JCheckBox) JComponentFactory.setName(new JCheckBox(label, selected), label);
		AccessibilityUtils.setAccessibleName(checkbox, label);
		return checkbox;		
	}

	public static JRadioButton createRadioButton(final String name) {
		return (JRadioButton) JComponentFactory.setName(new JRadioButton(), name);
	}

	public static JSeparator createSeparator(final String name) {
		return (JSeparator) JComponentFactory.setName(new JSeparator(), name);
	}

	public static JButton createButton(final String name) {
		return (JButton) JComponentFactory.setName(new JButton(), name);
	}

    /**
     * @param name the name to set on the button
     * @param text the button's text
     * @param l an optional action listener, may be null
     */
    public static JButton createButton(String name, String text, ActionListener l) {
        // Unlike the other factory methods, no accessible name is set here.
        final JButton button = new JButton();
        button.setName(name);
        button.setText(text);
        if (l != null) {
            button.addActionListener(l);
        }
        return button;
    }

	public static JScrollPane createScrollPane(final String name) {
		return (JScrollPane) JComponentFactory.setName(new JScrollPane(), name);
	}

	public static JTextArea createTextArea(final String name) {
		return (JTextArea) JComponentFactory.setName(new JTextArea(), name);
	}
}
