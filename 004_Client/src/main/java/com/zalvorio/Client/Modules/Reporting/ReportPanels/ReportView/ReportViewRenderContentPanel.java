/*
 * Shows a rendered report one page at a time: a toolbar to pick the page, painted header and
 * footer strips, a column-header table above the cells table, and, when enabled, notes and charts
 * on vertical tabs. The constructor and initialize build every component once, with an empty page
 * combo. enter then fills the combo from the report's pages according to the page selection type
 * and selects the first entry. Page changes reach changePage through the combo's own action event;
 * changePage repaints the header and footer and swaps in the page's cells, notes and charts. A
 * ScrollingSynchronizer keeps the header, footer and column header scrolling horizontally with the
 * cells.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions.ViewTableTransferHandler;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Tables.ReportViewActionToolbarManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Tables.ReportViewActionToolbarResponder;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.TreeNodeComboDisplay;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.VTextIcon;
import com.zalvorio.Client.UIComponents.Misc.ScrollingSynchronizer;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.VersionYearNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ChartsDisplayTable;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportTableFactory;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellsTableModel;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewColumnHeaderTableModel;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportHeaderFooterPainter;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTable;
import com.zalvorio.ClientServer.UIComponents.Table.Core.CoreTableModel;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to the previous and next buttons and the page combo; any event that does not come from a
 * button is treated as a page selection.
 */
public class ReportViewRenderContentPanel extends ReportPanel implements ActionListener {

    /**
     * One entry per report page, in the order of getReport().getReportData().getPages(), so a
     * combo index is also the page index passed to changePage.
     */
    private SearchableComboBox pagesCombo;
    private JButton prevButton;
    private JButton nextButton;
    /**
     * Holds the starting number for printed pages as a Double from 1 to 999 in steps of 1;
     * getStartPrintPageNumber reads it.
     */
    private JSpinner pageNumberSpinner;

    /**
     * Each painter is shared with its header or footer panel and is refreshed with every page
     * change, so repainting the panel shows the new page's text.
     */
    private ReportHeaderFooterPainter headerPainter;
    private ReportHeaderFooterPainter footerPainter;
    private ReportViewHeaderFooterPanel headerPanel;
    private ReportViewHeaderFooterPanel footerPanel;

    /**
     * Every table the factory builds gets the clipboard and transfer-handler setup below. It must
     * exist before initialize runs, because createColumnHeaderTable and createCellsTable go
     * through it.
     */
    ReportTableFactory factory;
    ReportViewCellsTableModel cellsTableModel;

    private ChartsDisplayTable chartsTable;
    private HTMLEditorComponent notesPane;
    private ReportViewActionToolbarResponder responder;

    public ReportViewRenderContentPanel(Application application, Report report, ReportingDataModel dataModel) {
	super(application, report, dataModel);
	this.setLayout(new BorderLayout(0, 1));
	// The anonymous subclass hooks table creation, so the column-header table and the cells table
	// both share this setup.
	factory = new ReportTableFactory(application, report) {
		@Override
		protected CoreTable createTable(CoreTableModel tableModel) {
		    CoreTable table = super.createTable(tableModel);
		    // External clipboard actions plus the ViewTableTransferHandler bound to the data
		    // model's module route copy and paste through that handler rather than the table's
		    // defaults.
		    table.setUseExternalClipboardActions(true);
		    table.setTransferHandler(new ViewTableTransferHandler(ReportViewRenderContentPanel.this.getApplication(),
		    							  ReportViewRenderContentPanel.this.getDataModel().getModule()));
		    return table;
		}
	    };
	// Runs after factory is assigned because initialize creates the tables through it.
	initialize();
    }

    private void initialize() {
	// TOOLBAR
	//
	JToolBar toolbar = createToolBar();
	add(toolbar, BorderLayout.NORTH);
	//
	// TOOLBAR

	// REPORT
	//
	JPanel reportPanel = new JPanel(new BorderLayout());
	add(reportPanel, BorderLayout.CENTER);
	// A gray rule along the top separates the report area from the toolbar.
	reportPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
	//
	// Header
	Pair<ReportViewHeaderFooterPanel, JScrollPane> pair = createHeaderFooterPanel(0,
										      getReportDefinition().getReportPage().getReportPageLayout().getHeaderHeight());
	headerPainter = pair.getFirstEntry().getPainter();
	headerPanel = pair.getFirstEntry();
	reportPanel.add(pair.getSecondEntry(), BorderLayout.NORTH);
	//
	// Footer
	Pair<ReportViewHeaderFooterPanel, JScrollPane> footerPair = createHeaderFooterPanel(1,
				       getReportDefinition().getReportPage().getReportPageLayout().getFooterHeight());
	footerPainter = footerPair.getFirstEntry().getPainter();
	footerPanel = footerPair.getFirstEntry();
	reportPanel.add(footerPair.getSecondEntry(), BorderLayout.SOUTH);
	//
	// BODY
	JPanel bodyPanel = new JPanel(new BorderLayout());
	bodyPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.gray));
	//
	// Column Headers
	Pair<ReportViewColumnHeaderTableModel, JScrollPane> columnHeaderPair = createColumnHeaderTable();
	bodyPanel.add(columnHeaderPair.getSecondEntry(), BorderLayout.NORTH);
	//
	// Cells
	//
	Pair<ReportViewCellsTableModel, JScrollPane> cellsPair = createCellsTable();
	// Makes Enter follow the user's preference for whether it moves the cell selection down.
	cellsPair.getFirstEntry().getBaseTable().setEnterKeyDown(getApplication().getPreferencesManager().isEnterMovesDown());
	bodyPanel.add(cellsPair.getSecondEntry(), BorderLayout.CENTER);
	cellsTableModel = cellsPair.getFirstEntry();
	cellsPair.getSecondEntry().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
	//
	// Scrolling Synchronizer
	//
	ScrollingSynchronizer ss = new ScrollingSynchronizer(cellsTableModel.getBaseTable(), cellsPair.getSecondEntry(), 0);
	// Padding for the vertical scroll bar keeps the following strips aligned with the cells when
	// the cells pane shows its scroll bar.
	ss.setPadVerticalScrollBar(true);
	int fixedWidth = getReportDefinition().getReportPage().getReportPageLayout().getFixedColumnsTotalWidth();
	ss.add(headerPanel, pair.getSecondEntry(), true, fixedWidth);
	ss.add(footerPanel, footerPair.getSecondEntry(), true, fixedWidth);
	ss.add(columnHeaderPair.getFirstEntry().getBaseTable(), columnHeaderPair.getSecondEntry(), true, 0);

	//
	// NOTES
        JPanel notesPanel = new JPanel(new BorderLayout());
        notesPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.gray));
        notesPane = HTMLEditorComponentFactory.createDefaultInstance(getApplication(), null, false);
	notesPane.getTextComponent().setBorder(null); // remove default border
        JScrollPane notesScroller = new JScrollPane(notesPane.getTextComponent());
	notesScroller.setBorder(null);
        notesPanel.add(notesScroller, BorderLayout.CENTER);

	// CHARTS
	chartsTable = new ChartsDisplayTable(getApplication(), getReportDefinition()); 
        JScrollPane chartsScroller = new JScrollPane(chartsTable);
        JPanel chartsPanel = new JPanel(new BorderLayout());
	chartsScroller.setBorder(null);
        chartsPanel.add(chartsScroller, BorderLayout.CENTER);
	chartsPanel.setBackground(Color.white);
	// The chart table's parent exists only once it is wrapped in the scroll pane above (it is the
	// viewport), so this must stay after that line.
	chartsTable.getParent().setBackground(Color.white);
	
	// Places the body either directly in the report panel or in a tabbed pane with notes and
	// charts, depending on isDisplayNotes and isDisplayCharts.
	createReportViewComponentsPanel(reportPanel, bodyPanel, notesPanel, chartsPanel);
	//
	// REPORT

	// Toolbar Manager
	ReportViewActionToolbarManager toolbarManager = new ReportViewActionToolbarManager(getApplication());
	// The toolbar manager learns through focus events when the cells table gains or loses focus.
	cellsTableModel.getBaseTable().addFocusListener(toolbarManager);
	toolbar.add(toolbarManager.getToolBar());
	responder = new ReportViewActionToolbarResponder(toolbarManager, cellsPair.getFirstEntry());
	toolbarManager.setReportViewActionToolbarResponder(responder);
	toolbarManager.setMenuManager(this.getDataModel().getModule().getMenuManager());
	// The responder watches both row and column selection, so its toolbar state follows any change
	// of selected cells.
	cellsTableModel.getBaseTable().getSelectionModel().addListSelectionListener(responder);
	cellsTableModel.getBaseTable().getColumnModel().getSelectionModel().addListSelectionListener(responder);

	// Page number spinner
	pageNumberSpinner = ComponentFactory.createFixedSizeSpinner(40, 20);
        // Double values are used, so getStartPrintPageNumber parses and truncates the value
        // instead of casting it.
        pageNumberSpinner.setModel(new SpinnerNumberModel(Double.valueOf(1.0d),
                                                          Double.valueOf(1.0d),
                                                          Double.valueOf(999d),
                                                          Double.valueOf(1.0d)));
        pageNumberSpinner.setToolTipText(getApplication().getLocalName("Start Print Page Number"));
	toolbar.addSeparator();
	toolbar.add(pageNumberSpinner);
	
	// Listeners
	prevButton.addActionListener(this);
	pagesCombo.addActionListener(this);
	nextButton.addActionListener(this);

	// The listener registers itself on both tables in its constructor, so no reference to it needs
	// to be kept.
	new ExclusiveSelectionListener(cellsPair.getFirstEntry().getBaseTable(),
				       columnHeaderPair.getFirstEntry().getBaseTable());
	// The combo is still empty here, so this disables both navigation buttons and the combo until
	// enter fills it.
	setComponentStates();
    }

    public void close() {
    }

    /**
     * Reports success without moving focus; changePage focuses the cells table itself.
     */
    @Override
    public boolean requestFocusInWindow() {
	return true;
    }

    public void exit() {
    }

    private ReportPageSelection getReportPageSelection() {
	return getReport().getReportDefinition().getReportPage().getReportPageSelection();
    }

    private ReportDefinition getReportDefinition() {
	return getReport().getReportDefinition();
    }

    /**
     * Fills the page combo from the report data and selects the first page. Types 0 and 1 list
     * element items, type 2 lists tree nodes, and type 3 has a single blank entry for a report
     * without page selection. Any other type leaves the combo as it was.
     */
    public void enter() {
	ReportPageSelection reportPageSelection = getReport().getReportDefinition().getReportPage().getReportPageSelection();
	switch (reportPageSelection.getSelectionType()) {
	    case 0 :
	    case 1 :
		Element element = reportPageSelection.getElement();
		Vector<ElementItemComboDisplay> elementItemsVector = new Vector<ElementItemComboDisplay>();
		// For type 1 the related element is used only to compute column widths; each entry still
		// shows the page's own element item.
		if (reportPageSelection.getSelectionType() == 1)
		    element = reportPageSelection.getRelatedElement();
		int[] widths = CommonUtilitiesClient.getCellWidthsElementItems(element,
									       Application.getStandardFont());
		// Widths are computed once per element and shared by every entry, so all rows of the
		// drop-down line up.
		for (ReportPageData pageData : getReport().getReportData().getPages()) {
		    ElementItem elementItem = pageData.getElementItem();
		    ElementItemComboDisplay cd = new ElementItemComboDisplay(getApplication(), elementItem);
		    cd.setWidths(widths);
		    elementItemsVector.addElement(cd);
		}
		pagesCombo.setVector(elementItemsVector);
		// With no pages, no index is selected and no page is loaded.
		if (elementItemsVector.size() > 0)
		    pagesCombo.setSelectedIndex(0);
		break;
	    case 2 :
		Vector<TreeNodeComboDisplay> treeNodesVector = new Vector<TreeNodeComboDisplay>();
		Tree tree = reportPageSelection.getTree();
		Element treeElement = reportPageSelection.getTreeElement();
		int[] ew = CommonUtilitiesClient.getCellWidthsElementItems(treeElement,
									   Application.getStandardFont());
		for (ReportPageData pageData : getReport().getReportData().getPages()) {
		    TreeNode treeNode = pageData.getTreeNode();
		    // Builds a probe level from the tree and level number. If an equal level exists in the
		    // tree's list, that stored instance replaces the probe; otherwise the bare probe is
		    // used for the width calculation.
		    TreeLevel treeLevel = new TreeLevel(tree, treeNode.getLevelNo());
		    int i = tree.getLevels().indexOf(treeLevel);
		    if (i >= 0)
			treeLevel = tree.getLevels().elementAt(i);
		    int[] nw = CommonUtilitiesClient.getCellWidthsTreeNodes(false, ew, treeLevel,
									    Application.getStandardFont());
		    TreeNodeComboDisplay cd = new TreeNodeComboDisplay(getApplication(), treeNode);
		    cd.setWidthsElementItem(ew);
		    cd.setWidthsTreeNode(nw);
		    treeNodesVector.addElement(cd);
		}
		pagesCombo.setVector(treeNodesVector);
		if (treeNodesVector.size() > 0)
		    pagesCombo.setSelectedIndex(0);
		break;
	    case 3 :
		Vector<String> noneVector = new Vector<String>();
		// A single empty string gives the combo one entry, so index 0 loads the only page. With
		// one item the combo is disabled.
		noneVector.add("");
		pagesCombo.setVector(noneVector);
		pagesCombo.setSelectedIndex(0);
		break;
	}
	setComponentStates();
    }

    public void endEditing() {
    }

    /**
     * With 3 pages and index 0 selected, previous is disabled, next is enabled and the combo is
     * enabled. At index 2 only next turns off. With a single page both buttons and the combo are
     * disabled.
     */
    private void setComponentStates() {
	prevButton.setEnabled(pagesCombo.getItemCount() > 0 && pagesCombo.getSelectedIndex() >= 1);
	nextButton.setEnabled(pagesCombo.getItemCount() > 0 && pagesCombo.getSelectedIndex() < pagesCombo.getItemCount() - 1);
	pagesCombo.setEnabled(pagesCombo.getItemCount() > 1);
    }

    /**
     * The buttons only move the combo selection and return. Loading the page relies on the combo's
     * own action event coming back here and falling through to changePage.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource().equals(prevButton)) {
	    int index = pagesCombo.getSelectedIndex() - 1;
	    if (index >= 0)
		pagesCombo.setSelectedIndex(index);
	    return;
	}
	if (e.getSource().equals(nextButton)) {
	    int index = pagesCombo.getSelectedIndex() + 1;
	    // The bound check keeps next from stepping past the last entry. Previous is kept from
	    // going below 0 by its own check.
	    if (index <= (pagesCombo.getItemCount() - 1))
		pagesCombo.setSelectedIndex(index);
	    return;
	}
	changePage(pagesCombo.getSelectedIndex());
	setComponentStates();
    }

    /**
     * Marks the cells model as refreshing and shows a wait cursor on the navigation controls while
     * the page loads. Both are restored at the end, including on the early return.
     */
    private void changePage(int index) {
	cellsTableModel.setRefreshing(true);
	getApplication().setCursorWait(new JComponent[] {
		pagesCombo, prevButton, nextButton
		    });

	ReportPageData pageData = getReport().getReportData().getPages().get(index);
	// A null page entry restores the cursor and refresh flag and returns, so the previously shown
	// page stays on screen.
	if(pageData == null) {
	    	// TODO: empty page
	        getApplication().setCursorDefault(new JComponent[] {
		pagesCombo, prevButton, nextButton
		    });
	        cellsTableModel.setRefreshing(false);
		return;
	}

	// The page index goes to both painters along with the page data.
	headerPainter.updateHeaderFooter(getReport().getReportDefinition().getReportPage(), pageData, index);
	footerPainter.updateHeaderFooter(getReport().getReportDefinition().getReportPage(), pageData, index);

	headerPanel.repaint();
	footerPanel.repaint();

	updateCells(pageData, index);
	updateNotes(pageData, index);
	updateCharts(pageData);

	getApplication().setCursorDefault(new JComponent[] {
		pagesCombo, prevButton, nextButton
	    });
	cellsTableModel.setRefreshing(false);
        // Deferred so that focus and the toolbar reset run after the current event and the table
        // refresh are finished.
        SwingUtilities.invokeLater(new Runnable(){
	    public void run(){
	    	cellsTableModel.getBaseTable().requestFocusInWindow();
	    	responder.resetToolbar();
	    }
        });
    }

    /**
     * A null page gets an empty ReportDataRow as root, so the table shows no rows instead of
     * keeping old ones.
     */
    private void updateCells(ReportPageData pageData, int index) {
	if (pageData == null)
	    cellsTableModel.setRoot(new ReportDataRow());
	else
	    cellsTableModel.setRoot(pageData.getRoot());
	
    }

    /**
     * Merges the page's notes for the run-time version and year into one HTML document. If merging
     * throws, the empty document is shown.
     */
    private void updateNotes(ReportPageData pageData, int index) {
	if(!isDisplayNotes())
	    return;
	String html = "<html></html>";
	try {
	    html = VersionYearNote.mergeHTML(getApplication(), pageData.getNotes(getReportDefinition().getReportPage().getReportPageLayout(),
										 getReportPageSelection().getRunTimeVersion(),
										 getReportPageSelection().getRunTimeYear()));
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	}
	// Page-break markers are removed, the paragraph form first, so "<p>--pagebreak--</p>" leaves
	// no empty paragraph. A bare marker inside other text is removed too.
	notesPane.setContent(html.replace("<p>--pagebreak--</p>", "").replace("--pagebreak--", ""));
    }

    private void updateCharts(ReportPageData pageData) {
	if(!isDisplayCharts())
	    return;
	// Skipped when charts are not displayed, so the table keeps whatever data it had.
	chartsTable.setReportPageData(pageData);
    }

    /**
     * Builds the toolbar as previous button, page combo, next button. The previous icon is the
     * next icon flipped, and the combo is a fixed 400 by 24 pixels.
     */
    private JToolBar createToolBar() {
	JToolBar toolbar = new JToolBar();
	toolbar.setFocusable(false);
	toolbar.setBorderPainted(true);
	toolbar.setRollover(true);
	toolbar.setFloatable(false);
	prevButton = createToolBarButton(-1, "Previous page");
	nextButton = createToolBarButton(-1, "Next page");
	ImageIcon nextIcon = getApplication().getImage(UIConstants.NAVIGATE_NEXT);
	ImageIcon prevIcon = ImageManager.getFlippedIcon(nextIcon, false, true);
	prevButton.setIcon(prevIcon);
	nextButton.setIcon(nextIcon);
	pagesCombo = ComponentFactory.createFixedSizeComboBox(400, 24, new Vector());
	pagesCombo.setMaximumRowCount(30);
	// Segment widths for the combo renderer: 40 pixels for the first segment and 260 for the
	// second.
	int[] widths = {
	    40, 260
	};
	pagesCombo.setRenderer(new MultiSegmentComboBoxRenderer(getApplication(), widths, pagesCombo));

	toolbar.add(prevButton);
	toolbar.add(pagesCombo);
	toolbar.add(nextButton);
	return toolbar;
    }

    /**
     * A negative image id gives a button without an icon, which is how both navigation buttons are
     * made before their icons are set. Buttons are a fixed 22 by 22 pixels and never take focus.
     */
    private JButton createToolBarButton(int imageId, String tooltip) {
	JButton btn = new JButton ();
	if(imageId>=0) {
	    btn = new JButton(getApplication().getImage(imageId));
	}
	btn.setToolTipText(getApplication().getLocalName(tooltip));
	btn.setBorderPainted(true);
	btn.setRolloverEnabled(true);
	btn.setFocusPainted(true);
	btn.setRequestFocusEnabled(false);
	btn.setFocusable(false);
	btn.setOpaque(false);
	Dimension btnSize = new Dimension(22, 22);
	btn.setMaximumSize(btnSize);
	btn.setPreferredSize(btnSize);
	btn.setMinimumSize(btnSize);
	return btn;
    }

    private Pair<ReportViewHeaderFooterPanel, JScrollPane> createHeaderFooterPanel(int location, int height) {
	ReportHeaderFooterPainter painter = new ReportHeaderFooterPainter(getApplication(),
									  getReport(),
									  getReportPageSelection().getRunTimeDate(),
									  getReportPageSelection().getRunTimeYear(),
									  getReportPageSelection().getEffectiveRunTimeClassColumn(),
									  getReportPageSelection().getRunTimeVersion(),
									  location);
	ReportViewHeaderFooterPanel panel = new ReportViewHeaderFooterPanel(getApplication(), getReport());
	panel.setPainter(painter);
	// The 2000-pixel preferred width lets the strip extend past the visible area so it can scroll
	// horizontally with the cells.
	Dimension size = new Dimension(2000, height);
	panel.setPreferredSize(size);
	JScrollPane scrollPane = new JScrollPane(panel);
	scrollPane.setBorder(null);
	// Both scroll bars are hidden; the scroll position is set only by the ScrollingSynchronizer.
	scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        return new Pair(panel, scrollPane);
    }

    public Pair<ReportViewColumnHeaderTableModel, JScrollPane> createColumnHeaderTable() {
	// The number of fixed columns from the page layout is passed to the factory, as it is for the
	// cells table below, so both tables split fixed and scrolling columns the same way.
	return factory.createColumnHeaderTable(getReportDefinition().getReportPage().getReportPageLayout().getNoFixedColumns());
    }

    public Pair<ReportViewCellsTableModel, JScrollPane> createCellsTable() {
	return factory.createCellsTable(getReportDefinition().getReportPage().getReportPageLayout().getNoFixedColumns());
    }

    /**
     * Charts show only when the report defines at least one chart and the page layout turns charts
     * on.
     */
    private boolean isDisplayCharts() {
	return getReportDefinition().getReportCharts().size() > 0 &&
	    getReportDefinition().getReportPage().getReportPageLayout().isDisplayCharts();
    }

    /**
     * Notes are never shown for selection type 3, even when the layout enables them.
     */
    private boolean isDisplayNotes() {
	return getReportDefinition().getReportPage().getReportPageLayout().isDisplayNotes() &&
	    getReportPageSelection().getSelectionType() !=  3;
    }

    /**
     * Uses the body alone when neither notes nor charts are shown. Otherwise it builds a
     * right-side tabbed pane with the body as tab 0, then notes, then charts, each labelled by a
     * vertical text icon.
     */
    private void createReportViewComponentsPanel(JPanel reportPanel,
						      JPanel bodyPanel, JPanel notesPanel,
						      JPanel chartsPanel) {
	if(!isDisplayNotes() && !isDisplayCharts())
	    reportPanel.add(bodyPanel, BorderLayout.CENTER);
	else {
	    // Saves the current look-and-feel values so they can be restored after this tabbed pane is
	    // created.
	    Integer textGap = (Integer)javax.swing.UIManager.getInt("TabbedPane.textIconGap");
	    Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
	    Insets contentBorderInsets = UIManager.getInsets("TabbedPane.contentBorderInsets");
	    
	    // The compact gap and insets are taken when the tabbed pane is built, then restored at
	    // once, so only this pane looks compact and later tabbed panes keep the defaults.
	    javax.swing.UIManager.put("TabbedPane.textIconGap", new Integer(0));
	    javax.swing.UIManager.put("TabbedPane.tabInsets", new Insets(1,1,1,1));
	    javax.swing.UIManager.put("TabbedPane.contentBorderInsets", new Insets(0,0,0,1));
	    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.RIGHT);
	    Font font = new Font("SansSerif", Font.PLAIN, 9);
	    tabbedPane.setFont(font);
	    tabbedPane.setForeground(Color.black);
	    tabbedPane.setBackground(Color.white);
	    tabbedPane.setBorder(new EmptyBorder(0,0,0,0));
	    javax.swing.UIManager.put("TabbedPane.textIconGap", textGap);
	    javax.swing.UIManager.put("TabbedPane.tabInsets", tabInsets);
	    javax.swing.UIManager.put("TabbedPane.contentBorderInsets", contentBorderInsets);
	    
	    tabbedPane.add(bodyPanel);
	    if (isDisplayNotes()) {
		tabbedPane.add(notesPanel);
	    }
	    if (isDisplayCharts()) {
		tabbedPane.add(chartsPanel);
	    }
	    VTextIcon definitionsIcon = new VTextIcon(tabbedPane, getApplication().getLocalName("Report"), 4);
	    VTextIcon foldersIcon = new VTextIcon(tabbedPane, getApplication().getLocalName("Notes"), 4);
	    VTextIcon chartsIcon = new VTextIcon(tabbedPane, getApplication().getLocalName("Charts"), 4);
	    
	    tabbedPane.setIconAt(0, definitionsIcon);
	    if (isDisplayNotes())
		tabbedPane.setIconAt(1, foldersIcon);
	    if (isDisplayCharts())
		tabbedPane.setIconAt(isDisplayNotes() ? 2 : 1, chartsIcon);
	    reportPanel.add(tabbedPane, BorderLayout.CENTER);
	}
    }

    /**
     * Keeps the cells table and the column-header table from holding a selection at the same time:
     * any row or column selection change in one clears the other.
     */
    private class ExclusiveSelectionListener implements ListSelectionListener {

	private JTable opposite;
	private JTable source;
	private boolean ignore = false;

	public ExclusiveSelectionListener(JTable source, JTable opposite) {
	    this.opposite = opposite;
	    this.source = source;
	    source.getSelectionModel().addListSelectionListener(this);
	    source.getColumnModel().getSelectionModel().addListSelectionListener(this);
	    opposite.getSelectionModel().addListSelectionListener(this);
	    opposite.getColumnModel().getSelectionModel().addListSelectionListener(this);
	}
	
	public void valueChanged(ListSelectionEvent e) {
	    // clearSelection fires events on the other table's models, which this listener also
	    // watches. The flag stops those events from clearing back and wiping the selection that
	    // was just made.
	    if (ignore)
		return;
	    ignore = true;

	    if (e.getSource().equals(source.getSelectionModel()))
		opposite.clearSelection();
	    if (e.getSource().equals(source.getColumnModel().getSelectionModel()))
		opposite.clearSelection();
	    if (e.getSource().equals(opposite.getSelectionModel()))
		source.clearSelection();
	    if (e.getSource().equals(opposite.getColumnModel().getSelectionModel()))
		source.clearSelection();

	    ignore = false;
	}

    }

    public ReportHeaderFooterPainter getHeaderPainter() {
        return headerPainter;
    }

    public ReportHeaderFooterPainter getFooterPainter() {
        return footerPainter;
    }

    /**
     * The spinner holds a Double. Parsing its text and casting truncates it, so 3.0 gives 3.
     */
    public int getStartPrintPageNumber() {
	return (int)Double.parseDouble(pageNumberSpinner.getValue().toString());
    }

}
