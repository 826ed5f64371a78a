/*
 * Renders a sortable table header whose text may span several lines, one line per JList row, with
 * a small label on the right carrying an up or down arrow for the model's sort state. The same
 * object listens to the header's mouse events. Mouse motion stores the model column under the
 * pointer in currentColumn and repaints, so the next paint gives that column the drop highlight
 * border; leaving the header clears it. A press on a sortable column asks the model to sort it.
 * Sort direction is read from the model on each paint, not kept here.
 */
package com.zalvorio.Client.UIComponents.Table.Headers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;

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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class BaseMultiLineSortableHeaderRenderer extends JPanel implements TableCellRenderer, MouseListener, MouseMotionListener, UIResource {
	/**
	 * Codes compared with the result of BaseTableModel.isColumnSorted: descending is 1, ascending
	 * is -1.
	 */
	public static final int SORT_NONE = 0;
	public static final int SORT_DECENDING = 1;
	public static final int SORT_ASCENDING = -1;

	private JList list = new JList();
	private JLabel label = new JLabel();
	private Application application;
	private BaseTableModel tableModel;
	private JTable table;
	private int sortState = SORT_NONE;
	private boolean headerClicked = false;
	private boolean isSortLabelInstalled = false;
	/**
	 * Model index of the column under the pointer, -1 when none, so it stays right after columns
	 * are dragged into a new order.
	 */
	private int currentColumn = -1;
	private Border dropHiLiteBorder;
	private JTableHeader stdTH;
	private Color bg;

	public BaseMultiLineSortableHeaderRenderer(Application application, JTable table, BaseTableModel tableModel) {
		this(application, table, tableModel, SwingConstants.CENTER);
	}

	public BaseMultiLineSortableHeaderRenderer(Application application, JTable table, BaseTableModel tableModel, int alignment) {
		super();
		this.application = application;
		this.tableModel = tableModel;
		this.table = table;

		setLayout(new BorderLayout(1, 1));
		add(list, BorderLayout.CENTER);

		// At paint time the text becomes a space beside an arrow, or empty when unsorted so the
		// label shrinks to nothing.
		label.setText(" ");
		label.setBorder(null);
		add(label, BorderLayout.EAST);

		list.setFont(Application.getStandardFont());
		// The list's default renderer is cast to JLabel and centred, borderless and transparent,
		// so the header background shows through each line.
		ListCellRenderer renderer = list.getCellRenderer();
		JLabel lcr = (JLabel) renderer;
		lcr.setHorizontalAlignment(alignment);
		list.setCellRenderer(renderer);

		lcr.setBorder(null);
		lcr.setOpaque(false);

		bg = UIAttributes.getTableHeaderBackground();
		lcr.setBackground(bg);

		// These listeners tie the instance to the table passed in; each new renderer adds its own
		// pair.
		table.getTableHeader().addMouseListener(this);
		table.getTableHeader().addMouseMotionListener(this);

		setup();
	}

	/**
	 * JPanel's constructor calls this before the field initialisers run, which is why setup checks
	 * list and label for null.
	 */
	@Override
	public void updateUI() {
		setup();
		super.updateUI();
	}

	/**
	 * Colours and border are read from UIManager on each call, so a look-and-feel change through
	 * updateUI picks them up.
	 */
	public void setup() {
		setOpaque(true);
		if (list != null) list.setOpaque(false);
		if (label != null) label.setOpaque(false);
		setForeground(UIAttributes.getTableHeaderForeground());
		setBackground(UIAttributes.getTableHeaderBackground());
		setBorder(UIAttributes.getTableHeaderCellBorder());
		dropHiLiteBorder = new DropHiLiteBorder();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setFont(new Font("SansSerif", Font.PLAIN, 11));

		// Each line from readLine becomes one list row, e.g. "Net\nAmount" gives "Net" and
		// "Amount"; null or empty text gives an empty list.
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

		// Sort state and currentColumn are in model terms, so the view index is converted first.
		int col = table.convertColumnIndexToModel(column);
		int sort = tableModel.isColumnSorted(col);
		if (sort == SORT_DECENDING) {
			label.setIcon(application.getImage(UIConstants.NAVIGATE_DOWN_SMALL));
			label.setText(" ");
		}
		else if (sort == SORT_ASCENDING) {
			label.setIcon(application.getImage(UIConstants.NAVIGATE_UP_SMALL));
			label.setText(" ");
		}
		else {
			// Any value other than the two sort codes clears both icon and text.
			label.setIcon(null);
			label.setText("");
		}
		list.setEnabled(table.isEnabled());
		label.setEnabled(table.isEnabled());

		if (currentColumn == col) {
			setHLBorder(true);
		}
		else {
			setHLBorder(false);
		}
		return this;
	}

	/**
	 * The panel is shared by all columns, so the border is set on every paint, either the rollover
	 * border or the normal header border.
	 */
	public void setHLBorder(boolean hiLighted) {
		Border border;
		border = UIAttributes.getTableHeaderCellBorder();

		if (hiLighted) {
			border = dropHiLiteBorder;
		}
		setBorder(border);
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Clearing the column and repainting removes the rollover border once the pointer leaves.
	 */
	public void mouseExited(MouseEvent e) {
		currentColumn = -1;
		table.getTableHeader().repaint();
	}

	public void mousePressed(MouseEvent e) {
		Point pt;
		int viewCol = table.getTableHeader().columnAtPoint(e.getPoint());
		int col = table.convertColumnIndexToModel(viewCol);

		if (!tableModel.isColumnSortable(col)) return;

		// A press within 3 px of either edge of a column does not sort. For example, in a column
		// spanning x 0 to 99, a press at x 98 checks x 101, which is in the next column, so the
		// method returns.
		pt = new Point(e.getPoint()); // Check 3 px to the right
		pt.x += 3;
		int ncol = table.getTableHeader().columnAtPoint(pt);
		if (ncol != viewCol) return;

		pt = new Point(e.getPoint()); // Check 3 px to the left
		pt.x -= 3;
		ncol = table.getTableHeader().columnAtPoint(pt);
		if (ncol != viewCol) return;

		// Each accepted press calls sortColumn; which direction follows is left to the model.
		tableModel.sortColumn(col);
		table.getTableHeader().repaint();
	}

	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * Every move updates the highlighted column and repaints the whole header.
	 */
	public void mouseMoved(MouseEvent e) {
		int col = table.getTableHeader().columnAtPoint(e.getPoint());
		currentColumn = table.convertColumnIndexToModel(col);
		table.getTableHeader().repaint();
	}

	public void mouseDragged(MouseEvent e) {
	}
}
