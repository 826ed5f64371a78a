/*
 * Shows one view row's modelling columns as a 3D bar chart and lets the user reshape those amounts
 * before writing them back to the table. initModelValues copies the row's amounts into
 * modelValues, which the chart data model draws and which drags and comparative spreads change;
 * the table itself changes only in apply. A drag on one bar changes that column and offsets the
 * difference in the last other editable column, so the row total is kept. Choosing a version,
 * year, key or rounding retrieves comparative cells and spreads the current row total in their
 * proportions. signReversed is set when most nonzero values are negative, and it flips the sign of
 * drag adjustments and the bar colour.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewRowManager;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewTableFactory;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.title.TextTitle;

public class ViewChart extends JPanel implements ActionListener {
    private Application application;
    private View view;
    private ViewDataRow row;
    /**
     * Table holding the row; every table column index in this class is the view column's sequence
     * number plus 4.
     */
    private ViewBalanceTableModel tableModel; 
    private OperatingDataModel dataModel;
    private ViewTableFactory factory;
    private ViewChartDataModel chartDataModel; 
    private JFreeChart chart; 
    
    /**
     * Axis labels group thousands and show negatives in parentheses, so -1234 reads (1,234).
     */
    private DecimalFormat valueAxisFormat = new DecimalFormat( "#,##0;(#,##0)" );
    /**
     * Formats the running value during a drag; startDrag replaces it with one using the dragged
     * column's decimals.
     */
    private CurrencyFormat currencyFormat = new CurrencyFormat( 2, "" );
    
    private ViewRowManager rowManager;
    private JComboBox versionsCombo;
    private JComboBox yearsCombo;
    private JButton keyButton;
    private JComboBox roundingCombo;
    private JButton applyButton;
    private JPanel keyPanel;
    private JLabel retrieveIndicator;

    /**
     * Key of the row's own cell item, as read at construction.
     */
    private CellKey inCellKey; 
    /**
     * Working key for comparative retrieval; the combos change its version and year, and the key
     * dialog replaces it.
     */
    private CellKey cellKey; 

    /**
     * Columns eligible for modelling, rebuilt in place by initModelValues.
     */
    private Vector<ViewColumn> modelViewColumns = new Vector<ViewColumn>();
    /**
     * Working amount per modelling column, in the TreeMap's ViewColumn order; spreads and drag
     * offsets both send remainders to the last editable key in this order.
     */
    private TreeMap<ViewColumn, Double> modelValues = new TreeMap<ViewColumn, Double>();
    /**
     * True when more nonzero row values are negative than positive; drag adjustments are negated
     * while it holds.
     */
    private boolean signReversed = false;

    /**
     * Set by startDrag only when canDrag allows; while set, the renderer paints dragColumn yellow.
     */
    private boolean dragging = false;
    private ViewColumn dragColumn;

    public ViewChart(Application application, View view, ViewDataRow row, ViewBalanceTableModel tableModel, OperatingDataModel dataModel, ViewTableFactory factory) {
    	super( new BorderLayout() );
    	this.application = application;
    	this.view = view;
    	this.row = row;
        this.tableModel = tableModel;
    	this.dataModel = dataModel;
    	this.factory = factory;
    	
        // work on a stripped copy of the row's key
    	inCellKey = row.getCellItem().getCellKey();
    	// The working key starts as a clone of the row key built from cloneStripped copies of its
    	// version and class outline; later choices modify or replace it.
    	setCellKey(inCellKey.clone(inCellKey.getVersion().cloneStripped(), inCellKey.getClassOutline().cloneStripped()));

        // Created before initModelValues and the chart, so values and the sign flag can be pushed
        // to it and the chart factory can draw from it.
        chartDataModel = new ViewChartDataModel( this );
        
        initModelValues();
        chartDataModel.setSignReversed(signReversed);
        String title = row.getItem() + " " + row.getDescription();
        chart = ChartFactory.createBarChart3D( title,
        		application.getLocalName(""), application.getLocalName("Amounts"),
        		chartDataModel, PlotOrientation.VERTICAL, true, true, false );
        // Runs after the chart exists, since it reads the chart's plot and axes.
        customizeChart();

        ViewChartPanel panel = new ViewChartPanel( chart, this );

        // Used later by the key dialog in getKeyPanel and getKeyData.
        this.rowManager = new ViewRowManager(application, tableModel, dataModel);
        
        JPanel selectionPanel = createSelectionPanel();
        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitter.setLeftComponent(new JScrollPane(selectionPanel));
        splitter.setRightComponent(panel);
        // Weight 0 gives any extra width to the chart on the right, leaving the selection panel at
        // its preferred size.
        splitter.setResizeWeight(0.);
        add(splitter, BorderLayout.WEST);
    }
    
    /**
     * Reloads modelling columns and values from the row, discarding any drag or spread not yet
     * applied; enter calls it again.
     */
    public void initModelValues() {
    	this.modelValues.clear();
        this.getModelViewColumns().clear();

        // set editable columns
        for(ViewColumn viewColumn : getView().getViewDefinition().getViewColumns()) {
        	if(viewColumn.isAddInColumn())          continue; // skip add-in columns
        	if(!viewColumn.isNumericColumn())       continue;
        	// Only column type 0 is modelled, the same type findValues accepts.
        	if(viewColumn.getColumnType() != 0)     continue;
        	if(!viewColumn.getClassColumn().isIncludeInModeling())       continue;
        	if(viewColumn.isColumnHideForBalance()) continue; // don't include hidden columns
        	getModelViewColumns().addElement(viewColumn);
        }

        // get model values and determine sign
        int neg = 0;
        int pos = 0;
        for(ViewColumn viewColumn : modelViewColumns) {
        	// Values are read from the row object by sequence number, not from the table model.
        	double value = row.getValueAt(viewColumn.getSeqNo());
	     	this.modelValues.put(viewColumn, value);
            if(value < 0) neg++;
            else if(value > 0) pos++;
        }
        signReversed = (neg > pos);
        
        // chartDataModel is null only before the constructor creates it; otherwise the chart
        // redraws with the new values and flag.
        if(this.chartDataModel != null) {
        	this.chartDataModel.setSignReversed(signReversed);
        	this.chartDataModel.dataChanged();
        }
    }

    /**
     * True when the row is still in the table and at least one modelling column's table cell is
     * editable; this decides whether Apply may be enabled.
     */
    private boolean isAnyCellUpdateable() {
		int r = tableModel.getRowIndexOf(getRow());
		if(r < 0) return false;
        for(ViewColumn viewColumn : modelValues.keySet()) {
    		int c = viewColumn.getSeqNo() + 4;
    		if(tableModel.isCellEditable(r, c))
    			return true;
        }
    	return false;
    }

	private void customizeChart() {
		chart.setBackgroundPaint( this.getBackground() );
		
        // match titles with application
        TextTitle title = chart.getTitle();
		title.setFont(Application.getStandardFontBold());

        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint( Color.lightGray );
        plot.setDomainGridlinePaint( Color.darkGray );
        plot.setDomainGridlinesVisible( true );
        plot.setRangeGridlinePaint( Color.darkGray );
        NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();
        // Integer tick units and an auto range that includes zero keep bars measured from a zero
        // baseline.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setAutoRange(true);
        rangeAxis.setAutoRangeIncludesZero(true);
        rangeAxis.setNumberFormatOverride(valueAxisFormat);

        // The renderer reads signReversed and the drag state from this panel at each paint, so
        // colours follow later re-inits and drags without replacing it.
        plot.setRenderer( new ViewBarRenderer(signReversed) );
        CategoryAxis domainAxis = plot.getDomainAxis();
        // Category labels tilt upward by pi/5 radians, 36 degrees.
        domainAxis.setCategoryLabelPositions( CategoryLabelPositions.createUpRotationLabelPositions( Math.PI / 5.0 ) ); 
    }

    /**
     * Bar renderer highlighting the dragged column and coloring by sign
     */
    private class ViewBarRenderer extends BarRenderer3D {
        private Paint blue = Color.blue;
        private Paint red = Color.red;
        private Paint yellow = Color.yellow;
        public ViewBarRenderer(boolean signReversed) {
            // Caps each bar at 4% of the available axis width.
            setMaximumBarWidth(0.04);
        }

        /**
         * Colour depends only on the category column: during a drag the bar at the dragged
         * column's index is yellow, and every other bar is red when signReversed is set, blue
         * otherwise.
         */
        public Paint getItemPaint(int row, int col) {
        	if(dragging && dragColumn != null) {
                int columnIndex = chartDataModel.getColumnIndex(dragColumn);
                if(columnIndex == col)
                	return yellow;
        	}
        	if(signReversed) return red;
        	else             return blue;
        }
    }

    /**
     * Builds the left panel as four stacked grid rows: version, year and key pickers, the rounding
     * combo, the Apply button and the retrieval indicator.
     */
    private JPanel createSelectionPanel() {
        // build versions combo
    	ClassOutline co = tableModel.getView().getClassOutline();
        Vector<Version> versions = new Vector<Version>();
        // Only versions whose class relationships include the view's class outline are offered.
        for(Version version : dataModel.getVersionSet().getVersions()) {
            int i = version.getClassRelationships().indexOf(co);
            if(i >= 0) versions.addElement(version);
        }
        Vector<Year> years = dataModel.getVersionSet().getAllYears();
        
        // set current version and year
        Year year = tableModel.getSelectedYear();
        Version version = tableModel.getVersion();
        
        // create indicator components
        versionsCombo = ComponentFactory.createFixedSizeComboBox(140, 20, versions);
        yearsCombo = ComponentFactory.createFixedSizeComboBox( 75, 20, years );
        
        Version compVersion = tableModel.getVersion();
        Year compYear = tableModel.getSelectedYear();

        // The table's current version and year are preselected when the lists offer them;
        // otherwise the combo is disabled.
        if(compVersion != null && versions.contains(compVersion))
            versionsCombo.setSelectedItem(compVersion);
        else if(versions.size() > 0 && versions.contains(version)) 
            versionsCombo.setSelectedItem(version);
        else
            versionsCombo.setEnabled(false);
        
        if(compYear != null && years.contains(compYear))
        	yearsCombo.setSelectedItem(compYear);
        else if(years.size() > 0 && years.contains(year)) 
        	yearsCombo.setSelectedItem(year);
        else yearsCombo.setEnabled(false);

        // Listeners are added after preselection because setSelectedItem fires an action event,
        // which would otherwise start a comparative retrieval while the panel is still being
        // built.
        versionsCombo.addActionListener(this);
        yearsCombo.addActionListener(this);
        
        JPanel selPanel = new JPanel(new SpringLayout());
        selPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Specify data for comparative spread")));

        selPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Version"), 55, 20, SwingConstants.RIGHT, false));
        selPanel.add(versionsCombo);
        
        selPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year"), 55, 20, SwingConstants.RIGHT, false));
        Box box = new Box(BoxLayout.X_AXIS); 
        box.add(yearsCombo);
        selPanel.add(box);
        
        selPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Key"), 55, 20, SwingConstants.RIGHT, false));
        keyButton = ComponentFactory.createFixedSizeButton(application.getLocalName("..."), null, 20, 20);
        keyButton.addActionListener(this);
        Box keybox = new Box(BoxLayout.X_AXIS); 
        keybox.add(keyButton);
        selPanel.add(keybox);
        
        // Three rows of label and field pairs, so the grid needs exactly six children in this
        // order.
        SpringUtilities.makeCompactGrid(selPanel, 3, 2, 0, 0, 2, 2);
        
        JPanel roundingPanel = new JPanel(new SpringLayout());
        roundingPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("")));
        roundingCombo = ComponentFactory.createFixedSizeComboBox( 100, 20,
        		CommonListsClient.getRoundingFactorsList(application) );
		// Preselects the rounding factor stored in the factory, matched as a LocalId; when nothing
		// matches, the combo keeps its default selection.
		LocalId lid = new LocalId(application, factory.getModelRoundingFactor(), "");
		int i = CommonUtilitiesClient.getIndexOfObject(roundingCombo, lid);
		if(i >= 0) roundingCombo.setSelectedIndex(i); 
        roundingCombo.addActionListener( this );
        
		roundingPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Rounding"), 55, 20, SwingConstants.RIGHT, false));
        roundingPanel.add(roundingCombo);

        SpringUtilities.makeCompactGrid(roundingPanel, 1, 2, 0, 0, 2, 2);
        
        
        JPanel applyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        applyButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Apply"), null, 100, 25);
        applyPanel.add(applyButton);
        applyButton.addActionListener(this);
        // Apply stays disabled until a spread or drag produces values while some cell is editable.
        applyButton.setEnabled(false);

        // Shows the retrieval result, and the running value during a drag.
        retrieveIndicator = ComponentFactory.createFixedSizeLabel("", 200, 20, SwingConstants.CENTER, true);

        JPanel indicatorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        indicatorPanel.add(retrieveIndicator);

        JPanel mainPanel = new JPanel(new SpringLayout());
        mainPanel.add(selPanel);
        mainPanel.add(roundingPanel);
        mainPanel.add(applyPanel);
        mainPanel.add(indicatorPanel);
        SpringUtilities.makeCompactGrid(mainPanel, 4, 1, 0, 0, 4, 4);

        return mainPanel;
    }

    /**
     * Handle button and combo box actions
     * @param e the event
    */
    @Override
    public void actionPerformed(ActionEvent e) {
       if(e.getSource().equals(applyButton)) {
            apply();
       }
       else if(e.getSource().equals(keyButton)) {
            getKeyData();
       }
       else {
           // Any other source is one of the three combos: the working key takes the chosen version
           // as a stripped clone and the chosen year, comparative data is retrieved and spread,
           // and the rounding choice is stored in the factory.
           if(versionsCombo.getSelectedIndex() >= 0)
                getCellKey().setVersion(((Version)versionsCombo.getSelectedItem()).cloneStripped());
           if(yearsCombo.getSelectedIndex() >= 0)
                getCellKey().setYear((Year)yearsCombo.getSelectedItem());

           retrieveModelData();

           // Stored after the spread, which reads the factor straight from the combo, so this
           // order does not change the spread result.
           int factor = ((LocalId)roundingCombo.getSelectedItem()).getId();
   		   factory.setModelRoundingFactor(factor);
       }
    }

    /**
     * Retrieve comparative data for the current key and spread it
     */
    private void retrieveModelData() {
        // The wait cursor and message are set and open popups closed, then the panel is repainted
        // at once so they show during the fetch.
        getApplication().setCursorWait();
        getApplication().setMessageBarMessage(getApplication().getLocalName("Loading comparative data..."));
        versionsCombo.setPopupVisible(false);
        yearsCombo.setPopupVisible(false);
        getApplication().repaintAppPanelNow();
        // A request holding only the working key is built and passed to getCellsForKeys.
        CellData cellDataComp = new CellData(getCellKey().getVersion(), getCellKey().getClassOutline(), getCellKey().getYear());
        cellDataComp.addCellKey(getCellKey());
        cellDataComp.updateElementItemsFromKeys();

        cellDataComp = dataModel.getCellsForKeys(cellDataComp, true);
	    // Data counts as valid only when the first returned key has balance items and its first
	    // balance item has cells; anything else falls through to the no-data message.
	    if(!cellDataComp.getCellKeysList().isEmpty()) {
	    	if(new ArrayList<CellKey>(cellDataComp.getCellKeysList()).get(0).getBalanceItems().size() != 0) {
			    if(!new ArrayList<CellKey>(cellDataComp.getCellKeysList()).get(0).getBalanceItems().firstKey().getCells().isEmpty()) {
					CellKey newKey = new ArrayList<CellKey>(cellDataComp.getCellKeysList()).get(0);
					modelSpread(newKey);
					retrieveIndicator.setText(application.getLocalName("Valid comparative data retrieved"));
					// Apply is only enabled here, never disabled, so a later failed retrieval
					// leaves its state unchanged.
					if(isAnyCellUpdateable()) applyButton.setEnabled(true);
					getApplication().setMessageBarReset();
					getApplication().setCursorDefault();
					return;
			    }
	    	}
	    }

		// Both paths reset the message bar and cursor.
		getApplication().setMessageBarReset();
		getApplication().setCursorDefault();
	    retrieveIndicator.setText(application.getLocalName("No comparative data retrieved"));
    }
    		
    /**
     * Model spread comparative cost
     * @param compKey the comparative key with its cells
     */
	private void modelSpread(CellKey compKey) {
		// Spreads the row's current table total over the editable modelling columns in the
		// proportions of the comparative amounts; results go only into modelValues, and the table
		// changes only on apply.
		int r = tableModel.getRowIndexOf(getRow());
		if(r < 0) return;
		
        // get target sum and spread key sum
        TreeMap<ViewColumn, Double> compValues = new TreeMap<ViewColumn, Double>();
        double rowTotal = 0.0;
        double compTotal = 0.0;
        for(ViewColumn viewColumn : modelValues.keySet()) {
    		int c = viewColumn.getSeqNo() + 4;
    		if(tableModel.isCellEditable(r, c) == false)           continue; // reject if cell not updatable
            int physicalColNo = viewColumn.getClassColumn().getPhysicalColNo();
            // rowTotal sums the table's current numbers, not modelValues, so unapplied drags are
            // not part of the total.
            rowTotal = rowTotal + tableModel.getNumberAt(r, c);
            double compValue = 0.0;
            // The comparative amount is the first cell with the same physical column number, or 0
            // when none matches.
            for(Cell compCell : compKey.getCellItemBalance().getCells()) {
            	if(compCell.getPhysicalColNo() == physicalColNo) {
    	    			compValue = compCell.getAmount();
    	    			break;
            	}
            }
            compTotal = compTotal + compValue;
            compValues.put(viewColumn, new Double(compValue));
        }
        // Returns with nothing changed when no column is editable or either total is 0; a zero
        // comparative total would otherwise divide by zero.
        if(compValues.size() == 0) return;
        if(rowTotal == 0) return; // could not create in null cases
        if(compTotal == 0) return; // could not create in null cases
        
        // spread amounts and insert
        int lastCol = compValues.lastKey().getSeqNo() + 4;
        double accVal = 0.0;
        for(ViewColumn viewColumn : compValues.keySet()) {
    		int c = viewColumn.getSeqNo() + 4;
        	int decimals = getNoDecimals(r, c);
            double insVal = 0.0;
            if(c != lastCol) {
            	double ratio = compValues.get(viewColumn).doubleValue() / compTotal;
            	double colVal = ratio * rowTotal;
                // Each non-last share is rounded to the cell's decimals and then by the rounding
                // factor before it is added to accVal.
                insVal = CommonUtilities.round(colVal, decimals);
                insVal = round(insVal);
                accVal = accVal + insVal;
            }
            else {
                // last column takes the remainder
                double colVal = rowTotal - accVal;
                insVal = CommonUtilities.round(colVal, decimals);
                insVal = colVal;
            }
            
            // insert if updateable
    		if(tableModel.isCellEditable(r, c) == false)           continue; // reject if cell not updatable
    		getModelValues().put(viewColumn, new Double(insVal));
        }

        // Redraws the chart from the new modelValues.
        if(this.chartDataModel != null)
        	this.chartDataModel.dataChanged();
	}

	private int getNoDecimals(int r, int c) {
        // Decimals come from the cell object only when it is a ViewDataCellFormatter; a null or
        // any other value gives 0.
        Object v = tableModel.getValueAt(r, c);
		if(v == null) return 0;
		if(!(v instanceof ViewDataCellFormatter)) return 0;
		return ((ViewDataCellFormatter)v).getNoDecimals();
	}

	private double round(double val) {
		// Applies the rounding combo's factor: 1 rounds to whole units, and 2, 3 and 4 round to
		// multiples of 10, 100 and 1000 by scaling, rounding and scaling back; zero values, factor
		// 0 and any other factor return the value unchanged.
		if(val == 0) return val;
	    int factor = ((LocalId)roundingCombo.getSelectedItem()).getId();
	    if(factor == 0) return val; 
	    if(factor == 1) return CommonUtilities.round(val, 0);
	    if(factor == 2) return CommonUtilities.round(val / 10d, 0) * 10d;
	    if(factor == 3) return CommonUtilities.round(val / 100d, 0) * 100d;
	    if(factor == 4) return CommonUtilities.round(val / 1000d, 0) * 1000d;
		return val;
	}

	private void apply() {
		// Writes every editable modelling column's value into the table row; non-editable columns
		// keep their table values.
		int r = tableModel.getRowIndexOf(getRow());
		if(r < 0) return;

		// Every write is made between setAnchorUndoGroupId(true) and the matching false call
		// below.
		dataModel.setAnchorUndoGroupId(true);
        for(ViewColumn viewColumn : modelValues.keySet()) {
    		int c = viewColumn.getSeqNo() + 4;
    		if(tableModel.isCellEditable(r, c) == false)
    			continue; // reject if cell not updatable
			double val = modelValues.get(viewColumn).doubleValue();

			tableModel.setValueAt(new Double(val), r, c);
        }
    	// A single row-update event follows all the writes rather than one per cell.
    	tableModel.fireTableRowsUpdated(r, r);
		dataModel.setAnchorUndoGroupId(false);
	}

    /**
     * Find the amount of the cell matching the column's physical column
     * @return the amount, or 0 if none
     */
	private double findValues(ViewColumn viewColumn, CellItem cellItem, Vector<Cell> cells) {
        if(viewColumn.getColumnType() != 0)
        	return 0.0;
        int phyColNo = viewColumn.getClassColumn().getPhysicalColNo();
        for(Cell cell : cells) {
        	if(cell.getPhysicalColNo() == phyColNo)
        		return cell.getAmount();
        }
        return 0.0;
	}

    /**
     * Obtain panel to key data selection
     * @return the panel
     */
    private JPanel getKeyPanel(StdDialog dlg) {

        // Built once and cached: element items load only on the first call, and later calls return
        // the same panel even when handed a new dialog.
        if(keyPanel != null) return keyPanel;
        getApplication().setCursorWait();
  		getApplication().setMessageBarMessage(getApplication().getLocalName("Loading element items..."));
        dataModel.loadElementItemsForInsert(tableModel.getView());
		getApplication().setMessageBarReset();
		getApplication().setCursorDefault();
        keyPanel = rowManager.createKeySelectionPanel(dlg);
        return keyPanel;
    }

    /**
     * Obtain and distribute key data
     */
    private void getKeyData() {

        // Status is read once setVisible returns, and any result other than OK leaves the working
        // key unchanged.
        StdDialog dlg = new StdDialog(application.getAppFrame(), application, application.getLocalName("Add Row(s)"), true);
        dlg.setDraggable(true);
        dlg.setUndecorated(true); 
        try {   dlg.setupWindow(); }
        catch(Exception ex) { ex.printStackTrace(); }

        JPanel panel = getKeyPanel(dlg);
        
        // The dialog's tabbed pane is swapped out for the key selection panel.
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel, BorderLayout.CENTER);
        dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));

        // fix buttons sizes
        ComponentFactory.createFixedSizeButton(dlg.getOkButton(),  70, 20);
        ComponentFactory.createFixedSizeButton(dlg.getCancelButton(),  70, 20);
        dlg.pack();
        dlg.setLocationRelativeTo( keyButton );
        dlg.setVisible(true);
        
        if(dlg.getStatus().getCode() != StdDialog.ST_OK) {
            return;
        }
        
		getApplication().repaintAppPanelNow();
        
        // After OK the row manager builds a key from the selections; concatenated and add-in
        // segments are generated on a CellData wrapping it, with any messages printed to standard
        // output, before it becomes the working key for retrieval.
        CellKey sKey = rowManager.createKeySelectionData();
        
        CellData cellData = new CellData(sKey.getVersion(), sKey.getClassOutline(), sKey.getYear());
        cellData.addCellKey(sKey);
        StringBuffer messages = new StringBuffer();
        
        // check for concatenated elements
        rowManager.generateConcatenatedSegments(cellData, messages);
        
        // check for inserted elements
        rowManager.generateAddInSegments(cellData, messages);

        if(messages.length() > 0)
        	System.out.println(messages.toString());
        
        setCellKey(sKey);
        retrieveModelData();
    }
    
    public void startDrag(ViewColumn viewColumn) {
    	// Begins a drag only when canDrag allows; the chart is redrawn so the renderer paints the
    	// bar yellow, and the display format takes the column's decimal count.
    	retrieveIndicator.setText("");
    	dragging = canDrag(viewColumn);
    	if(!dragging) return;
    	dragColumn = viewColumn;
		this.chart.fireChartChanged();
		int r = tableModel.getRowIndexOf(getRow());
		int c = viewColumn.getSeqNo() + 4;
    	int d = this.getNoDecimals(r, c);
    	this.currencyFormat = new CurrencyFormat(d, "");
    }

    public void drag(ViewColumn viewColumn, double adjustment) {
    	// Shows the would-be value without storing it; under signReversed a stored -500 with
    	// adjustment 50 becomes -550 and is shown as its negation, 550.
    	if(!dragging) return;
		double adjustedValue = getAdjustedValue(viewColumn, adjustment, true);
    	if(signReversed) adjustedValue = -adjustedValue;
    	retrieveIndicator.setText(currencyFormat.format(adjustedValue));
    }

    /**
     * Apply the drag to the column and offset the difference in the adjust column
     */
    public void endDrag(ViewColumn viewColumn, double adjustment) {
    	retrieveIndicator.setText("");
    	// A drag that canDrag refused ends here with only the indicator cleared.
    	if(!dragging) return; 
    	dragging = false;
    	dragColumn = null;
		double originalValue = modelValues.get(viewColumn).doubleValue();
		double adjustedValue = getAdjustedValue(viewColumn, adjustment, true);
		// Keeps the row total: dragging A from 100 to 150 gives adjustmentValue 50, and adjust
		// column B moves from 200 to 150. Under signReversed the value is negated here because
		// getAdjustedValue negates it again, so A moving from -100 to -150 moves B from -200 to
		// -150.
		double adjustmentValue = adjustedValue - originalValue;
    	if(signReversed) adjustmentValue = -adjustmentValue;
		modelValues.put(viewColumn, new Double(adjustedValue));

    	// startDrag set dragging only when such a column existed; it is rounded to its decimals
    	// but not by the rounding factor, so it absorbs the dragged change.
    	ViewColumn adjustColumn = getAdjustColumn(viewColumn);
		adjustedValue = getAdjustedValue(adjustColumn, -adjustmentValue, false);
		modelValues.put(adjustColumn, new Double(adjustedValue));

        if(this.chartDataModel != null)
        	this.chartDataModel.dataChanged();
        if(isAnyCellUpdateable()) applyButton.setEnabled(true);
    }

    private double getAdjustedValue(ViewColumn viewColumn, double adjustment, boolean useRoundFactor) {
		// Adds the adjustment, negated when signReversed, to the stored value, rounds to the
		// cell's decimals and then, if asked, by the rounding factor.
		double currentValue = modelValues.get(viewColumn).doubleValue();
		double adjustedValue = currentValue + (signReversed ? -adjustment : adjustment);
		// round to the column's decimals
		int r = tableModel.getRowIndexOf(getRow());
		int c = viewColumn.getSeqNo() + 4;
    	int d = this.getNoDecimals(r, c);
		adjustedValue = CommonUtilities.round(adjustedValue, d);
    	if(!useRoundFactor) return adjustedValue;
    	return round(adjustedValue);
    }

    private boolean isColumnEditable(ViewColumn viewColumn) {
		int r = tableModel.getRowIndexOf(getRow());
		// Same sequence-number-plus-4 mapping as the rest of the class.
		int c = viewColumn.getSeqNo() + 4;
		return tableModel.isCellEditable(r, c);
    }

    /**
     * Find the last editable column other than the given one
     * @param viewColumn the dragged column
     * @return the column, or null if none
     */
    private ViewColumn getAdjustColumn(ViewColumn viewColumn) {
    	// Reversing the TreeMap key order makes the first match the last editable column other
    	// than the given one.
    	ArrayList<ViewColumn> columns = new ArrayList<ViewColumn>(modelValues.keySet());
    	Collections.reverse(columns);
        for(ViewColumn adjustColumn : columns) {
			if(adjustColumn.equals(viewColumn))        continue;
			if(!isColumnEditable(adjustColumn))        continue;
			return adjustColumn;
        }
        return null;
    }

    public boolean canDrag(ViewColumn viewColumn) {
    	// A column can be dragged only when it is editable and another editable column exists to
    	// take the offset.
    	if(isColumnEditable(viewColumn)) {
    		if(getAdjustColumn(viewColumn) != null)
    			return true;
    	}
        return false;
    }

	public Application getApplication() {
		return application;
	}

	public View getView() {
		return view;
	}

	public ViewDataRow getRow() {
		return row;
	}

	public ViewAbstractTableModel getTableModel() {
		return tableModel;
	}

	public OperatingDataModel getDataModel() {
		return dataModel;
	}

	public ViewTableFactory getFactory() {
		return factory;
	}

	public JFreeChart getChart() {
		return chart;
	}

	public CellKey getCellKey() {
		// The working key, not the row's own; setCellKey replaces it without cloning.
		return cellKey;
	}

	public void setCellKey(CellKey cellKey) {
		this.cellKey = cellKey;
	}

	public void enter() {
        // Re-reads the row, dropping unapplied changes.
        initModelValues();
	}

	public TreeMap<ViewColumn, Double> getModelValues() {
		// Returns the live map, so changes made by callers reach the chart and apply.
		return modelValues;
	}

	public Vector<ViewColumn> getModelViewColumns() {
		// Live vector that initModelValues clears and refills in place.
		return modelViewColumns;
	}
}
