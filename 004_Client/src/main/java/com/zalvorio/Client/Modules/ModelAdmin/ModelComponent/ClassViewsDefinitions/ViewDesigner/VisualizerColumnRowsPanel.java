package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows.Tables.FixedRowTablesSynchronizer;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTableModel;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Acts as the Visualizer's columns and rows panel
 */
public class VisualizerColumnRowsPanel extends JPanel implements ActionListener {
	private Application application;
	private ViewDefinitionWiring wiring;
	private FixedColBaseTable headerTable;
	private FixedColBaseTable bodyTable;
	private FixedRowTablesSynchronizer synchronizer;
	private ViewVisualizerToolbarManager toolbarManager;

	/**
	 * Constructor for Column/Rows panel
	 * 
	 * @param application
	 *            for Visualizer
	 * @param wiring
	 *            for viewDefinition
	 * @param toolbarManager
	 *            for Visualizer
	 */
	public VisualizerColumnRowsPanel(Application application, ViewDefinitionWiring wiring,
			ViewVisualizerToolbarManager toolbarManager) {
		super(new BorderLayout());
		this.application = application;
		this.wiring = wiring;
		this.toolbarManager = toolbarManager;
		initialize();
	}

	/**
	 * Called to intialize the panel.
	 */
	public void initialize() {
		HeaderTableModel headerTableModel = new HeaderTableModel(application, wiring);
		headerTable = createTable(headerTableModel);
		headerTable.getScrollTable().setFillsViewportHeight(false);
		// Do not make the first and last columns resizeable
		headerTable.getColumnModel().getColumn(0).setResizable(false);
		// The last column index is count - 1. The table model must therefore have at least one
		// column, or this lookup fails.
		headerTable.getColumnModel().getColumn(headerTable.getColumnCount() - 1).setResizable(false);
		// Collapse view columns that are hidden for both balance and line
		for (int i = 2; i < headerTable.getColumnCount(); i++) {
			TableColumn col;
			col = headerTable.getColumnModel().getColumn(i);
			ViewColumn viewColumn = getViewDefinition().getViewColumnAt(i - 2);
			if (viewColumn != null) {
				if (viewColumn.isColumnHideForBalance() && viewColumn.isColumnHideForLine()) {
					// Collapse columns hidden for balance and line, but don't allow expansion.
					col.setPreferredWidth(0);
					col.setResizable(false);
				}
			}
		}
		add(getHeaderTable(), BorderLayout.NORTH);

		BodyTableModel bodyTableModel = new BodyTableModel(application, wiring);
		bodyTable = createTable(bodyTableModel);
		add(getBodyTable(), BorderLayout.CENTER);

		// A header height of zero hides the body table's own header, since the header table above
		// already shows the column titles.
		bodyTable.setHeaderHeight(0);
		bodyTable.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		bodyTable.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		bodyTable.getScrollPane().setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.LIGHT_GRAY));

		// The synchronizer needs both tables to exist already. This panel then listens to it for
		// column-width changes.
		synchronizer = new FixedRowTablesSynchronizer(headerTable, bodyTable, this);
		bodyTable.setShowGrid(wiring.getViewDefinition().getViewControl().isShowGrid());

		getSynchronizer().addActionListener(this);

		// Install the listeners on the panel for row and column actions
		new VisualizerColumnRowActions(application, wiring, headerTableModel, bodyTableModel, toolbarManager,
				synchronizer);
	}

	/**
	 * Creates a FixedColBaseTable based on the provided tableModel
	 * 
	 * @param tableModel
	 *            table model on which table is based
	 * @return table
	 */
	private FixedColBaseTable createTable(FixedColBaseTableModel tableModel) {
		// Every table is built with a fixed-column argument of 1, so the header and body tables
		// share the same column layout.
		FixedColBaseTable table = new FixedColBaseTable(application, tableModel, 1);
		table.getScrollTable().putClientProperty("SSHeaderFont", Application.getSmallFont());
		table.setHeaderHeight(16);
		table.getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		table.getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		table.setResizable(false, false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setShowGrid(false);
		table.getScrollPane().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.setEnterKeyDown(application.getPreferencesManager().isEnterMovesDown());
		table.getScrollPane().getViewport().setBackground(Color.WHITE);

		return table;
	}

	/**
	 * Responsible for responding to 'column-width-change' action or other
	 * callbacks.
	 * 
	 * @param e
	 *            ActionEvent containing callback data.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Width changes are ignored while the definition is read-only, and so are events that did
		// not come from this panel's synchronizer.
		if (!wiring.isEditable()) {
			return;
		}

		if (!(e.getSource().equals(getSynchronizer()))) {
			return;
		}

		if ((e.getActionCommand().equals("column-width-change"))) {
			// The event ID carries the table column index, not a normal AWT event id.
			setColumnWidth(e.getID());
		}

	}

	/**
	 * Responsible for responding to column width change in the visualizer
	 * display.
	 * 
	 * @param tableColNo
	 *            column to be set
	 */
	private void setColumnWidth(int tableColNo) {
		// Table column 1 gives colNo -1, the element description column; table column 0 gives -2
		// and is ignored below.
		int colNo = tableColNo - 2;
		TableColumn tableCol = getHeaderTable().getColumnModel().getColumn(tableColNo);
		if (colNo == -1) { // Element description column
			getViewDefinition().getViewControl().setElementDescColWidth(tableCol.getWidth());
			// On the first override the standard width is set to 65. This keeps the other columns
			// at a fixed width once custom widths are switched on.
			if (!getViewDefinition().getViewControl().isOverrideStandardWidths()) {
				getViewDefinition().getViewControl().setStdColWidth(65);
			}
			getViewDefinition().getViewControl().setOverrideStandardWidths(true);
			wiring.updateWiredComponents(110, 113);
		} else { // Normal column
			Vector<ViewColumn> viewColumns = getViewDefinition().getViewColumns();
			// An index outside the view columns changes nothing, but setDirty still runs
			// afterwards.
			if (!(colNo < 0 || colNo >= viewColumns.size())) {
				ViewColumn viewCol = viewColumns.elementAt(colNo);
				// Change the column width first
				viewCol.setColumnWidth(tableCol.getWidth());

				// Check to see if it is overriding standard formatting. If
				// not, then set the standard formatting for it first, then
				// set the column to be overriding.
				if (!viewCol.isOverrideStandardFormatting()) {
					// Before the column first overrides standard formatting, it gets a copy of the
					// view's current default font and non-updateable cell colour. This way the
					// column keeps its present look.
					FontAndColor standardFont = new FontAndColor();
					standardFont.setFont(getViewDefinition().getViewControl().getDefaultFont());
					standardFont.setBackgroundColor(getViewDefinition().getViewControl().getNonUpdateableCellColor());
					viewCol.setFontAndColor(standardFont.cloneFontAndColor());
				}
				viewCol.setOverrideStandardFormatting(true);
			}
		}

		// Make sure the wiring is set to dirty
		setDirty();
	}

	/**
	 * Responsible for marking the viewDefintion as dirty
	 */
	private void setDirty() {
		// Marks the definition dirty through the wiring; update code 9999 and the empty value
		// carry no other data.
		wiring.updateObject(9999, "");
	}

	// gets the headerTable
	public FixedColBaseTable getHeaderTable() {
		return headerTable;
	}

	// gets the bodyTable
	public FixedColBaseTable getBodyTable() {
		return bodyTable;
	}

	// Gets the synchronizer
	public FixedRowTablesSynchronizer getSynchronizer() {
		return synchronizer;
	}

	// Fetches the ViewDefinition
	public ViewDefinition getViewDefinition() {
		return wiring.getViewDefinition();
	}
}
