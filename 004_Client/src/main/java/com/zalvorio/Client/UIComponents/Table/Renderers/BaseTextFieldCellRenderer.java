/*
 * Renders a table cell as a borderless, read-only text field that shows the value's text,
 * optionally translated through the application's local names. Each call restyles the one shared
 * field in a fixed order: font (converted when the table paints for print), border and row color
 * from the inherited RendererUtilities helpers, an optional override background, then the text and
 * enabled state. Subclasses rewrite the value before calling this method or restyle the field
 * after it. The field can also be supplied by the caller, in which case its UI is kept.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.table.TableCellRenderer;

public class BaseTextFieldCellRenderer extends RendererUtilities implements TableCellRenderer {

	private JTextField label;
	private Application application;
	private boolean altRowColor = false;
	private Color overrideColor = null;
	private boolean localizeObject = false;

	/**
	 * Uses a caller-supplied field and keeps its existing UI, since setupLabel gets false.
	 */
	public BaseTextFieldCellRenderer(Application application, JTextField label) {
		this.application = application;
		this.setLabel(label);
		getLabel().setFont( application.getStandardFont());	
		setupLabel(false);
	}

	/**
	 * Creates its own field and replaces its UI with BasicTextFieldUI.
	 */
	public BaseTextFieldCellRenderer(Application application) {
		this.application = application;
		this.setLabel(new JTextField());
		getLabel().setFont( application.getStandardFont());	
		setupLabel(true);
	}

	private void setupLabel(boolean replaceUI) {
		getLabel().setBorder(null);
		getLabel().setEditable(false);
		getLabel().setBackground(Color.white);
		if (replaceUI)
			getLabel().setUI(new BasicTextFieldUI());
	}

	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int col) {
		Font f = getApplication().getStandardFont();
		// The font is reset on every call, so cells drawn for print get the converted font and
		// later on-screen cells get the standard one again.
		if (table.isPaintingForPrint())
			f = CommonUtilitiesClient.convertFont(f);
		getLabel().setFont(f);

		setStandardRendererBorder( getApplication(), getLabel(), table,
				value, isSelected, hasFocus, row, col);
		setStandardRendererColor( getApplication(), getLabel(), altRowColor, table, 
				value, isSelected, hasFocus, row, col);

		// The override color is applied after the standard color so it wins, and only in opaque
		// tables.
		if (table.isOpaque() && getOverrideColor() != null)
			getLabel().setBackground(getOverrideColor());

		// A null value shows as empty text; with localizeObject set, the value's text is passed
		// through getLocalName before display.
		if (value != null) { 
			if (localizeObject)
				getLabel().setText( getApplication().getLocalName(value.toString()));
			else
				getLabel().setText( value.toString());
		}	
		else
			getLabel().setText( "");

		if(!table.isEnabled())
			getLabel().setEnabled(false);
		else
			getLabel().setEnabled(true);

		return getLabel();
	}	

	public boolean isAltRowColor() {
		return altRowColor;
	}

	public void setAltRowColor(boolean altRowColor) {
		this.altRowColor = altRowColor;
	}

	public Color getOverrideColor() {
		return overrideColor;
	}

	public void setOverrideColor(Color overrideColor) {
		this.overrideColor = overrideColor;
	}

	public boolean isLocalizeObject() {
		return localizeObject;
	}

	public void setLocalizeObject(boolean localizeObject) {
		this.localizeObject = localizeObject;
	}

	public JTextField getLabel() {
		return label;
	}

	public Application getApplication() {
		return application;
	}

	public void setLabel(JTextField label) {
		this.label = label;
	}


}
