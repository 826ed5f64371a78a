/*
 * Renders a table header cell as a panel holding one centred icon label with a tooltip, styled
 * with the header colours and border from UIAttributes. The icon and tip are fixed at
 * construction, so every column drawn with one instance shows the same picture. At paint time only
 * the label's enabled state follows the table.
 */
package com.zalvorio.Client.UIComponents.Table.Headers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BaseIconHeaderRenderer extends JPanel implements TableCellRenderer {

	private JLabel label = new JLabel();
	private Application application;
	private BaseTableModel tableModel;
	private JTable table;

	public BaseIconHeaderRenderer(Application application, JTable table, BaseTableModel tableModel, ImageIcon image, String tip) {
		super();
		this.application = application;
		this.tableModel = tableModel;
		this.table = table;

		// Zero gaps let the label in CENTER fill the whole cell.
		setLayout(new BorderLayout(0, 0));

		label.setIcon(image);
		label.setToolTipText(tip);
		// The header asks the returned component, this panel, for its tooltip, so the tip is set
		// on the panel as well as on the label.
		setToolTipText(tip);

		setFont(new Font("SansSerif", Font.PLAIN, 11));

		add(label, BorderLayout.CENTER);
		setup();
	}

	/**
	 * Makes the panel opaque so it paints its own background behind the label.
	 */
	public void setup() {
		setOpaque(true);
		label.setForeground(UIAttributes.getTableHeaderForeground());
		label.setBackground(UIAttributes.getTableHeaderBackground());
		label.setBorder(null);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		setBorder(UIAttributes.getTableHeaderCellBorder());
	}

	/**
	 * Value, selection, focus and row are ignored; the one shared panel is returned for every
	 * call.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		label.setEnabled(table.isEnabled());
		label.doLayout();
		doLayout();
		return this;
	}
}
