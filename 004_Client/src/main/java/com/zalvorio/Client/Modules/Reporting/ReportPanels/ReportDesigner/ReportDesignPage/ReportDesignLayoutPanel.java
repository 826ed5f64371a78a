/*
 * Builds the layout page of the report designer as one scrolling column: a dimensions block, a
 * tabbed pane for page header, notes and charts, and a fixed-columns block. Each editing control
 * is handed to addWiredComponent with a numeric id from 2310 to 2390. setComponentStates is run on
 * enter: it enables or disables dependent controls from the current checkbox selections and caps
 * the fixed-column spinner at the report's column count minus one. actionPerformed writes the
 * chosen notes year or version into the page layout when its run-time or all-years box is cleared,
 * then passes every event to the superclass.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class ReportDesignLayoutPanel extends ReportAbstractDesignComponentPanel
{
    /**
     * Page header and footer heights, each 0 to 300 in steps of 10.
     */
    private    JSpinner         headerHeight,footerHeight;
    /**
     * Always three spinners, one per column header level, wired as ids 2312 to 2314.
     */
    private    JSpinner[ ]      columnHeaderHeights;
    private    JSpinner         noFixedColumns;
    private    JCheckBox        displayPageNotes,displayNotesAbove,pageBreakForNotes,allYears,runTimeYear;
    private    JComboBox        years,versions;
    private    JCheckBox        runTimeVersion;
    /**
     * Two mutually exclusive header styles that share one ButtonGroup, so the group rather than
     * each button is wired.
     */
    private    JRadioButton[ ]  pageHeaderOptions;
    private    LimitedTextField mask;
    private    JCheckBox        displayCharts,displayChartsAbove,pageBreakForCharts;
    private    JSpinner         chartWidth,chartHeight,noChartsPerRow;
    private    JCheckBox        chartToExcelAsImages;

    public ReportDesignLayoutPanel(Application app,ReportDesignWiredDataModel w)
    {
        super(app,w);
    }

    /**
     * The three children of topPanel must match the 3 x 1 grid given to makeCompactGrid below,
     * with 20 pixels of vertical padding between the rows.
     */
    protected void setupPanel ( )
    {
        JPanel                    topPanel;
        JTabbedPane               headerNotesPane;

        topPanel = new JPanel(new SpringLayout( ));
        topPanel.add(createDimensionsPanel( )); //row 0
        headerNotesPane = new JTabbedPane(JTabbedPane.TOP);
        headerNotesPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        headerNotesPane.setFont(Application.getStandardFont( ));
        headerNotesPane.add(getApplication( ).getLocalName("Page Header"),createHeaderPanel( ));
        headerNotesPane.add(getApplication( ).getLocalName("Page Notes"),createNotesPanel( ));
        headerNotesPane.add(getApplication( ).getLocalName("Page Charts"),createChartsPanel( ));
        // The icon indexes follow the order of the add calls above (0 header, 1 notes, 2 charts),
        // so reordering the tabs means changing these indexes too.
        headerNotesPane.setIconAt(0,getApplication( ).getImage(UIConstants.PAGES));
        headerNotesPane.setIconAt(1,getApplication( ).getImage(UIConstants.NOTE_EDIT));
        headerNotesPane.setIconAt(2,getApplication( ).getImage(UIConstants.LINE_CHART));
        topPanel.add(headerNotesPane); //row 1
        topPanel.add(createFixedColumnsPanel( )); //row 2
        SpringUtilities.makeCompactGrid(topPanel,3,1,0,0,0,20);
        add(new JScrollPane(ComponentFactory.createTopLeftPanel(topPanel)),BorderLayout.CENTER);
    }

    /**
     * Places the header and footer spinners in one sub-grid and the three column header spinners
     * in another, then lays the two side by side in a single row.
     */
    private JPanel createDimensionsPanel ( )
    {
        JPanel    panel,headerFooter,columnHeader;

        panel = new JPanel(new SpringLayout( )); //headerFooter,columnHeadings
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication( ).getLocalName("Dimensions")));
        headerFooter = new JPanel(new SpringLayout( )); //col 0
        panel.add(headerFooter);
        headerFooter.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Header height"),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false)); //row 0
        headerHeight = ComponentFactory.createFixedSizeSpinner(40,STD_COMPONENT_HEIGHT);
        headerHeight.setModel(new SpinnerNumberModel(0,0,300,10));
        headerFooter.add(headerHeight);
        headerFooter.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Footer height"),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        footerHeight = ComponentFactory.createFixedSizeSpinner(40,STD_COMPONENT_HEIGHT);
        footerHeight.setModel(new SpinnerNumberModel(0,0,300,10));
        headerFooter.add(footerHeight);
        // Two rows of label plus spinner make the 2 x 2 grid.
        SpringUtilities.makeCompactGrid(headerFooter,2,2,0,0,1,1);

        columnHeader = new JPanel(new SpringLayout( )); //col 1
        panel.add(columnHeader);
        columnHeaderHeights = new JSpinner[3];
        // Labels are numbered from 1, so i = 0 gives "Column header height 1"; each spinner allows
        // 0 to 100 in steps of 5.
        for(int i = 0;i <= 2;i++)
        {
            columnHeader.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Column header height")+ " " + (i + 1),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
            columnHeaderHeights[i] = ComponentFactory.createFixedSizeSpinner(40,STD_COMPONENT_HEIGHT);
            columnHeaderHeights[i].setModel(new SpinnerNumberModel(0,0,100,5));
            columnHeader.add(columnHeaderHeights[i]);
        }
        SpringUtilities.makeCompactGrid(columnHeader,3,2,0,0,1,1);

        // One row, two columns: headerFooter on the left and columnHeader on the right, 5 pixels
        // apart.
        SpringUtilities.makeCompactGrid(panel,1,2,0,0,5,1);
        addWiredComponent(headerHeight,2310);
        addWiredComponent(footerHeight,2311);
        // i runs 0 to 2, giving ids 2312, 2313 and 2314, which sit below the notes ids that start
        // at 2320.
        for(int i = 0;i <= 2;i++) addWiredComponent(columnHeaderHeights[i],2312 + i);
        return(panel);
    }

    /**
     * The spinner starts with a maximum of 300; setComponentStates later lowers it to the report's
     * column count minus one.
     */
    private JPanel createFixedColumnsPanel ( )
    {
        JPanel    panel;
        panel = new JPanel(new SpringLayout( ));
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication( ).getLocalName("Fixed columns")));
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("No. Fixed columns"),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        noFixedColumns = ComponentFactory.createFixedSizeSpinner(40,STD_COMPONENT_HEIGHT);
        panel.add(noFixedColumns);
        // changing the maximum does not notify listeners
        noFixedColumns.setModel(new SpinnerNumberModel(0,0,300,1)
        {
            // While false, fireStateChanged drops the event, so nothing listening to the model
            // hears about it.
            private boolean fire;

            {
                fire = true;
            }

            // Lowering the maximum here does not change the current value, so the value can end
            // above the new cap; setComponentStates refreshes id 2390 afterwards to deal with
            // that.
            public void setMaximum (Comparable x)
            {
                fire = false;
                super.setMaximum(x);
                fire = true;
            }

            protected void fireStateChanged( )
            {
                if(!fire) return;
                super.fireStateChanged( );
            }
        }
        );
        SpringUtilities.makeCompactGrid(panel,1,2,0,0,1,1);
        addWiredComponent(noFixedColumns,2390);
        return(panel);
    }

    /**
     * Five rows in one column: three checkboxes, the year block and the version block, matching
     * the 5 x 1 grid at the end.
     */
    private JPanel createNotesPanel ( )
    {
        JPanel                    panel,yearsPanel,versionsPanel;
        Year                      current;
        Box                       yearBox,versionBox;
        Vector<Year>              yrs;
        Vector<Version>           vns;
        Version                   generalVersion;

        panel = new JPanel(new SpringLayout( ));
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        displayPageNotes = new JCheckBox(getApplication( ).getLocalName("Display page notes"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,displayPageNotes));
        displayNotesAbove = new JCheckBox(getApplication( ).getLocalName("Print page notes above content"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,displayNotesAbove));
        pageBreakForNotes = new JCheckBox(getApplication( ).getLocalName("Page break for notes"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,pageBreakForNotes));

        yearsPanel = new JPanel(new SpringLayout( ));
        yearsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication( ).getLocalName("Year"),Color.black));
        panel.add(yearsPanel);
        allYears = new JCheckBox(getApplication( ).getLocalName("All years"));
        yearsPanel.add(ComponentFactory.createFixedSizeComponent(120,STD_COMPONENT_HEIGHT,allYears));
        runTimeYear = new JCheckBox(getApplication( ).getLocalName("Run-time year"));
        yearsPanel.add(ComponentFactory.createFixedSizeComponent(120,STD_COMPONENT_HEIGHT,runTimeYear));
        yearBox = new Box(BoxLayout.X_AXIS);
        yearsPanel.add(yearBox);
        yearBox.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Year"),50,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        // The year choices come from the design elements of the report set in the wired data
        // model.
        yrs = getWiring( ).getDataModel( ).getReportSet( ).getReportDesignElements( ).getYears( );
        years = ComponentFactory.createFixedSizeComboBox(70,STD_COMPONENT_HEIGHT,yrs);
        yearBox.add(ComponentFactory.createRA(1,1));
        yearBox.add(years);
        // The current year is preselected only when getCurrentYear finds one and it is in the
        // list; otherwise the combo keeps its default selection.
        current = Year.getCurrentYear(yrs);
        if(current != null && yrs.contains(current)) years.setSelectedItem(current);
        // Three rows: All years, Run-time year, and the label plus combo box.
        SpringUtilities.makeCompactGrid(yearsPanel,3,1,0,0,0,0);

        versionsPanel = new JPanel(new SpringLayout( ));
        versionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication( ).getLocalName("Version"),Color.black));
        panel.add(versionsPanel);
        runTimeVersion = new JCheckBox(getApplication( ).getLocalName("Run-time version"));
        versionsPanel.add(ComponentFactory.createFixedSizeComponent(120,STD_COMPONENT_HEIGHT,runTimeVersion));
        versionBox = new Box(BoxLayout.X_AXIS);
        versionsPanel.add(versionBox);
        versionBox.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Version"),50,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        vns = getWiring( ).getDataModel( ).getReportSet( ).getReportDesignElements( ).getVersions( );
        // The "<-->" version is put at index 0 only when an equal Version is not already in the
        // list, so building the panel again does not add a second one. The insertion is made on
        // the vector returned by getVersions, not on a copy of it.
        generalVersion = new Version("<-->");
        if(!vns.contains(generalVersion)) vns.insertElementAt(generalVersion,0);
        versions = ComponentFactory.createFixedSizeComboBox(200,STD_COMPONENT_HEIGHT,vns);
        versionBox.add(ComponentFactory.createRA(1,1));
        versionBox.add(versions);
        // Two rows: the Run-time version checkbox and the label plus combo box.
        SpringUtilities.makeCompactGrid(versionsPanel,2,1,0,0,0,0);

        SpringUtilities.makeCompactGrid(panel,5,1,0,0,1,1);
        // Notes ids run 2320 to 2326, while pageBreakForNotes uses 2332, after the header ids 2330
        // and 2331.
        addWiredComponent(displayPageNotes,2320);
        addWiredComponent(allYears,2321);
        addWiredComponent(runTimeYear,2322);
        addWiredComponent(years,2323);
        addWiredComponent(runTimeVersion,2324);
        addWiredComponent(versions,2325);
        addWiredComponent(displayNotesAbove,2326);
        addWiredComponent(pageBreakForNotes,2332);
        return(panel);
    }

    /**
     * Four rows: two radio buttons, the mask field, and a column of labels that explain the mask
     * symbols.
     */
    private JPanel createHeaderPanel ( )
    {
        JPanel                    panel;
        ButtonGroup               grp;
        JLabel[ ]                 exLabels;

        panel = new JPanel(new SpringLayout( ));
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        pageHeaderOptions = new JRadioButton[2];
        pageHeaderOptions[0] = new JRadioButton(getApplication( ).getLocalName("Description only"));
        pageHeaderOptions[1] = new JRadioButton(getApplication( ).getLocalName("Id and Description"));
        grp = new ButtonGroup( );
        for(int i = 0;i <= 1;i++)
        {
            panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,pageHeaderOptions[i]));
            grp.add(pageHeaderOptions[i]);
        }
        Box maskBox = new Box(BoxLayout.X_AXIS);
        panel.add(maskBox);
        maskBox.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Mask"),50,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        // The mask field accepts at most 100 characters.
        mask = new LimitedTextField(0);
        mask.setMaxChars(100);
        ComponentFactory.createFixedSizeTextField(250,STD_COMPONENT_HEIGHT,mask);
        maskBox.add(ComponentFactory.createRA(1,1));
        maskBox.add(mask);
        Box maskExplainBox = new Box(BoxLayout.X_AXIS);
        panel.add(maskExplainBox);
        maskExplainBox.add(ComponentFactory.createRA(50,1));
        Box symbols = new Box(BoxLayout.Y_AXIS);
        maskExplainBox.add(symbols);
        exLabels = new JLabel[3];
        exLabels[0] = ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("space - underlying character"),200,STD_COMPONENT_HEIGHT);
        exLabels[1] = ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("^x - insert character"),200,STD_COMPONENT_HEIGHT);
        exLabels[2] = ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("# - delete character"),200,STD_COMPONENT_HEIGHT);
        for(int i = 0;i <= 2;i++)
        {
            symbols.add(exLabels[i]);
            exLabels[i].setHorizontalAlignment(SwingConstants.LEFT);
            // The explanation labels are left-aligned with their borders removed, so they read as
            // plain text under the mask field.
            exLabels[i].setBorder(null);
        }
        SpringUtilities.makeCompactGrid(panel,4,1,0,0,1,1);
        // The whole ButtonGroup is wired as id 2330, so the selected radio button is handled as
        // one value.
        addWiredComponent(grp,2330);
        addWiredComponent(mask,2331);
        return(panel);
    }

    /**
     * Builds a 7 x 2 grid. Each of the four checkboxes is paired with an empty createRA(0,0)
     * filler to occupy the second column, followed by three label and spinner rows: 14 children in
     * all.
     */
    private JPanel createChartsPanel ( )
    {
        JPanel                    panel;

        panel = new JPanel(new SpringLayout( ));
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        displayCharts = new JCheckBox(getApplication( ).getLocalName("Display charts (if defined)"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,displayCharts));
        panel.add(ComponentFactory.createRA(0,0));
        displayChartsAbove = new JCheckBox(getApplication( ).getLocalName("Print charts above content"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,displayChartsAbove));
        panel.add(ComponentFactory.createRA(0,0));
        pageBreakForCharts = new JCheckBox(getApplication( ).getLocalName("Page break for charts"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,pageBreakForCharts));
        panel.add(ComponentFactory.createRA(0,0));
        chartToExcelAsImages = new JCheckBox(getApplication( ).getLocalName("Render charts to Excel as images"));
        panel.add(ComponentFactory.createFixedSizeComponent(200,STD_COMPONENT_HEIGHT,chartToExcelAsImages));
        panel.add(ComponentFactory.createRA(0,0));
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Chart width"),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        chartWidth = ComponentFactory.createFixedSizeSpinner(60,STD_COMPONENT_HEIGHT);
        // Chart width defaults to 600, range 200 to 1200 in steps of 10; height defaults to 400,
        // range 100 to 800; charts per row default to 2, range 1 to 5.
        chartWidth.setModel(new SpinnerNumberModel(600,200,1200,10));
        panel.add(chartWidth);
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Chart height"),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        chartHeight = ComponentFactory.createFixedSizeSpinner(60,STD_COMPONENT_HEIGHT);
        chartHeight.setModel(new SpinnerNumberModel(400,100,800,10));
        panel.add(chartHeight);
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication( ).getLocalName("Number of charts per row"),150,STD_COMPONENT_HEIGHT,SwingConstants.RIGHT,false));
        noChartsPerRow = ComponentFactory.createFixedSizeSpinner(60,STD_COMPONENT_HEIGHT);
        noChartsPerRow.setModel(new SpinnerNumberModel(2,1,5,1));
        panel.add(noChartsPerRow);

        SpringUtilities.makeCompactGrid(panel,7,2,0,0,1,1);
        // Ids run 2340 to 2346. chartToExcelAsImages takes 2346 even though it is the fourth
        // checkbox on screen.
        addWiredComponent(displayCharts,2340);
        addWiredComponent(displayChartsAbove,2341);
        addWiredComponent(pageBreakForCharts,2342);
        addWiredComponent(chartWidth,2343);
        addWiredComponent(chartHeight,2344);
        addWiredComponent(noChartsPerRow,2345);
        addWiredComponent(chartToExcelAsImages,2346);
        return(panel);
    }

    /**
     * When the report cannot be designed, the whole panel is disabled and nothing else is checked.
     * The steps below only ever disable controls; none of them is re-enabled individually here.
     */
    protected void setComponentStates( )
    {
        if(!getDataModel( ).canDesignReport(getWiring( ).getReport( )))
        {
            setEnabled(false);
            return;
        }
        setEnabled(true);
        // With charts turned off, every chart setting is disabled. Their values are left as they
        // are.
        if(!displayCharts.isSelected( ))
        {
            displayChartsAbove.setEnabled(false);
            pageBreakForCharts.setEnabled(false);
            chartWidth.setEnabled(false);
            chartHeight.setEnabled(false);
            noChartsPerRow.setEnabled(false);
            chartToExcelAsImages.setEnabled(false);
        }

        // With notes turned off, every notes option is disabled. Otherwise the year and version
        // choices follow their run-time and all-years boxes.
        if(!displayPageNotes.isSelected( ))
        {
            allYears.setEnabled(false);
            runTimeYear.setEnabled(false);
            years.setEnabled(false);
            runTimeVersion.setEnabled(false);
            versions.setEnabled(false);
            displayNotesAbove.setEnabled(false);
            pageBreakForNotes.setEnabled(false);
        }
        else
        {
            // All years overrides both the run-time box and the year combo. Run-time year alone
            // disables only the combo. Example: All years clear and Run-time year set leaves just
            // the year combo disabled.
            if(allYears.isSelected( ))
            {
                runTimeYear.setEnabled(false);
                years.setEnabled(false);
            }
            if(runTimeYear.isSelected( ))
                years.setEnabled(false);
            if(runTimeVersion.isSelected( ))
                versions.setEnabled(false);
        }
        // With fewer than two columns, the number of fixed columns cannot be edited.
        if(getWiring( ).getReport( ).getReportDefinition( ).getColumnCount( ) < 2)
            noFixedColumns.setEnabled(false);
        int                       maxFixedCols;

        // At least one column is always left unfixed. For example, 5 columns give a maximum of 4
        // fixed columns.
        maxFixedCols = getWiring( ).getReport( ).getReportDefinition( ).getColumnCount( ) - 1;
        // The guard skips the cap if the spinner's model has been replaced by something other than
        // a SpinnerNumberModel; for the model built above, setMaximum raises no change event.
        if(noFixedColumns.getModel( ) instanceof SpinnerNumberModel)
            ((SpinnerNumberModel)noFixedColumns.getModel( )).setMaximum(maxFixedCols);
        // The refresh of id 2390 runs between processChange(false) and processChange(true), and
        // change processing is left switched on afterwards.
        getWiring( ).processChange(false);
        getWiring( ).updateWiredComponent(2390); //to set it correctly on the panel if it is now greater than the max
        getWiring( ).processChange(true);
    }

    protected void setComponentLists( )
    {
    }

    public int getIndex( )
    {
        return(4);
    }

    /**
     * Each call recomputes enablement and the fixed-column cap from the report currently wired.
     */
    public void enter( )
    {
        setComponentStates( );
    }

    /**
     * Runs before the superclass handling. When a toggle of All years or Run-time year leaves both
     * boxes cleared, the year showing in the combo is written as the notes year, so the visible
     * choice takes effect without being picked again. Clearing Run-time version works the same way
     * for the notes version. A null selection is skipped.
     */
    public void actionPerformed (ActionEvent e)
    {
        Year                      year;
        Version                   version;

        if((e.getSource( ).equals(allYears) || e.getSource( ).equals(runTimeYear)) && !allYears.isSelected( ) && !runTimeYear.isSelected( ) )
        {
            year = (Year)years.getSelectedItem( );
            if(year != null)
                getWiring( ).getReport( ).getReportDefinition( ).getReportPage( ).getReportPageLayout( ).setNotesYear(year);
        }
        if((e.getSource( ).equals(runTimeVersion)) && !runTimeVersion.isSelected( ) )
        {
            version = (Version)versions.getSelectedItem( );
            if(version != null)
                getWiring( ).getReport( ).getReportDefinition( ).getReportPage( ).getReportPageLayout( ).setNotesVersion(version);
        }
        // Every event, including the ones handled above, is passed on to the superclass.
        super.actionPerformed(e);
    }

    public void exit( )
    {
    }

}
