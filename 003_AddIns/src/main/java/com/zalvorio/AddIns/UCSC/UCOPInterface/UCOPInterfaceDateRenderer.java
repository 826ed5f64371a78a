package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.zalvorio.Client.Application;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date cell of the UCOP interface tables in the application's locale, medium style; an
 * empty cell stays blank.
 */
public class UCOPInterfaceDateRenderer extends DefaultTableCellRenderer {

	private Application application;

	public UCOPInterfaceDateRenderer(Application application) {
		this.application = application;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		if (value instanceof Date) {
			setText(DateFormat.getDateInstance(DateFormat.MEDIUM, application.getLocaleManager().getLocale()).format((Date) value));
		} else if (value == null) {
			setText("");
		}
		return this;
	}
}
