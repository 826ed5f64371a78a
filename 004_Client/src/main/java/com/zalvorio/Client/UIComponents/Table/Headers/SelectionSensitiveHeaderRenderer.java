/*
 * Renders table headers with multiline text shown in a JList. The column under the pointer gets a
 * drop highlight border. Every view column inside the column selection range gets a fixed
 * selection background. The renderer listens to header mouse events and to the column selection
 * model, and repaints the header whenever either changes. A font stored on the table under the
 * client property "SSHeaderFont" overrides the list's standard font.
 */
package com.zalvorio.Client.UIComponents.Table.Headers;

import com.zalvorio.Client.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SelectionSensitiveHeaderRenderer extends JPanel implements TableCellRenderer, MouseListener, MouseMotionListener, ListSelectionListener, UIResource {
	private Application application;
	private JList list = new JList();
	private JTable table;
	private int currentColumn = -1;
	private Border dropHiLiteBorder;
	private JTableHeader stdTH;
	/**
	 * Static, so every instance shares it and each setup call overwrites it with the current
	 * header border.
	 */
	static protected Border stdBorder;
	private Color bg;
	private Color fg;
	private Color selColor;

	public SelectionSensitiveHeaderRenderer(Application application, JTable table) {
		this(application, table, SwingConstants.CENTER);
	}

	public SelectionSensitiveHeaderRenderer(Application application, JTable table, int alignment) {
		super();
		this.application = application;
		this.table = table;

		setLayout(new BorderLayout(1, 1));
		setOpaque(true);

		// This class does not override updateUI, so colours and borders are read only here, once.
		setup();
		list.setFont(Application.getStandardFont());

		ListCellRenderer renderer = list.getCellRenderer();
		JLabel lcr = (JLabel) renderer;
		lcr.setHorizontalAlignment(alignment);
		list.setCellRenderer(renderer);

		lcr.setBorder(null);
		lcr.setOpaque(false);
		list.setOpaque(false);
		add(list, BorderLayout.CENTER);

		table.getTableHeader().addMouseListener(this);
		table.getTableHeader().addMouseMotionListener(this);

		// Selection changes repaint the header so the selection background follows the selected
		// columns.
		table.getColumnModel().getSelectionModel().addListSelectionListener(this);
	}

	public void setup() {
		// A fixed selection colour, not read from UIManager.
		selColor = new Color(0xFF, 0xDC, 0xB9);
		fg = UIAttributes.getTableHeaderForeground();
		bg = UIAttributes.getTableHeaderBackground();
		stdBorder = UIAttributes.getTableHeaderCellBorder();

		setForeground(fg);
		setBackground(bg);
		setBorder(stdBorder);

		dropHiLiteBorder = new DropHiLiteBorder();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Font font = (Font) table.getClientProperty("SSHeaderFont");
		// The list is shared, so a font once applied stays after the property is removed.
		if (font != null) list.setFont(font);

		String str = (value == null) ? "" : value.toString();
		BufferedReader br = new BufferedReader(new StringReader(str));
		String line;
		Vector v = new Vector();
		try {
			while ((line = br.readLine()) != null) {
				v.addElement(line);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		list.setListData(v);

		// The rollover check uses the model index, while the selection range below is compared
		// with the view index column.
		int col = table.convertColumnIndexToModel(column);

		if (currentColumn == col) {
			setHLBorder(true);
		}
		else {
			setHLBorder(false);
		}

		ListSelectionModel colSelModel = table.getColumnModel().getSelectionModel();
		int firstSelColumn = colSelModel.getMinSelectionIndex();
		int lastSelColumn = colSelModel.getMaxSelectionIndex();
		// With nothing selected both indexes are -1, so no view column falls in the range.
		// Every column between the lowest and highest selected view index is coloured, including
		// unselected ones in a gap; e.g. selecting view columns 1 and 3 also colours 2.
		if (column >= firstSelColumn && column <= lastSelColumn) {
			setBackground(selColor);
		}
		else {
			setBackground(bg);
		}

		return this;
	}

	public void setHLBorder(boolean hiLighted) {
		Border border = stdBorder;
		if (hiLighted) {
			border = dropHiLiteBorder;
		}
		setBorder(border);
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Setting the highlight on entry shows it before any motion.
	 */
	public void mouseEntered(MouseEvent e) {
		setHighlight(e.getPoint());
	}

	public void mouseExited(MouseEvent e) {
		currentColumn = -1;
		table.getTableHeader().repaint();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		setHighlight(e.getPoint());
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Repaints on every selection event, including those fired while a selection is still being
	 * adjusted.
	 */
	public void valueChanged(ListSelectionEvent e) {
		table.getTableHeader().repaint();
	}

	private void setHighlight(Point pt) {
		// Outside any column, columnAtPoint gives -1, and convertColumnIndexToModel returns
		// negative indexes unchanged, so no column is highlighted.
		int col = table.getTableHeader().columnAtPoint(pt);
		currentColumn = table.convertColumnIndexToModel(col);
		table.getTableHeader().repaint();
	}
}
