/*
 * Builds the run-time screen for one report: a toolbar to return to the designer, an
 * execute/cancel box with status, elapsed time and a progress bar, and the version, column, year,
 * page-selection and output choices. Pressing execute copies those choices into the report's page
 * selection, sets the report's status to 2 and hands it to the data model. The data model then
 * calls back through dataModelChanged with progress and completion events. Enabled states are
 * recomputed from the report status, the cancel flag and the current selections after each change.
 * On success the owning view panel switches to its render panel.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportIndicatorPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Image.ImageRotator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the listener for its own buttons and the image rotator, for the data model's report
 * events, and for selection changes in the page-selection panel.
 */
public class ReportViewRunTimePanel extends ReportPanel implements ActionListener, DataModelListener, ListSelectionListener{

	private JButton                         designer;
    private ReportPageSelectionPanel        reportPageSelectionPanel;
    private JComboBox                       versions;
    private JComboBox                       columns;
    private JComboBox                       years;
    private JButton                         execute;
    private JButton                         cancel;
    private JLabel                          progress;
    private JLabel                          duration;
    private JProgressBar                    progressBar;
    private JCheckBox                       autoPrint;
    private JCheckBox                       autoDistribute;
    private JCheckBox                       autoStore;
    private ImageRotator                    imageRotator;
    private ReportViewPanel                 reportViewPanel;
    /**
     * Set by cancel() so the cancel button stays disabled while the report is still at status 2,
     * and so a run that finishes afterwards is not treated as a success; extractComplete() clears
     * it.
     */
    private boolean                         cancelRequested = false;
    private DurationTimer                   durationTimer   = new DurationTimer();

    public ReportViewRunTimePanel(Application application, Report  report, ReportingDataModel dataModel, ReportViewPanel reportViewPanel){
        super(application , report, dataModel);
        this.reportViewPanel = reportViewPanel;
        initialize();
    }

    private void initialize(){

        // Only the indicator label of a new ReportIndicatorPanel is used; the panel is not added
        // to the screen.
        JLabel               reportId       = (new ReportIndicatorPanel(getApplication() , getReport(),false)).getIndicatorLabel();
        JToolBar             toolbar        = new JToolBar();
        ImageIcon            di             = null;

        toolbar.setFocusable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(true);
        toolbar.setFloatable(false);

        ImageIcon icon1 = getApplication().getImage(UIConstants.DESIGN);
        ImageIcon icon2 = ImageManager.getScaledIcon(getApplication().getImage(UIConstants.ARROW_PREV_SMALL),50);
        // The designer icon is overlaid with a half-size back arrow to show this button leaves the
        // run-time view.
        di = new CompositeIcon(icon1 , icon2 , 8);
        designer = new ToolbarButton(di);
        designer.setToolTipText(getApplication().getLocalName("Switch to designer"));

        toolbar.add(designer);
        toolbar.add(ComponentFactory.createRA(2,0));
        toolbar.add(reportId);

        add(toolbar, BorderLayout.NORTH);

        JPanel containerPanel = new JPanel(new BorderLayout());
        add(containerPanel , BorderLayout.CENTER);

        JPanel executeBox = new JPanel(new BorderLayout(2,2));
        containerPanel.add(executeBox , BorderLayout.NORTH);

        executeBox.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Execute report")));

        Box buttonBox = new Box(BoxLayout.X_AXIS);

        executeBox.add(buttonBox, BorderLayout.WEST);

        // The button's icon starts as the first progress frame; while a run is in progress the
        // image rotator swaps it through all four frames.
        execute = new NoDisableIconButton(getApplication().getLocalName("Execute") , getApplication().getImage(UIConstants.PROGRESS_1));
        ComponentFactory.createFixedSizeNoBorderComponent(100,24,execute);
        buttonBox.add(execute);

        cancel = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Cancel"), getApplication().getImage(UIConstants.CANCEL_SMALL), 100, 24);
        buttonBox.add(ComponentFactory.createRA(2, 2));
        buttonBox.add(cancel);

        Box progressBox = new Box(BoxLayout.X_AXIS);

        executeBox.add(progressBox,BorderLayout.CENTER);

        progress = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(""),180,24,JLabel.LEFT,false);
        progress.setToolTipText(getApplication().getLocalName("Status"));
        progressBox.add(progress);

        progressBox.add(Box.createHorizontalStrut(2));

        duration = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(""),55,24,JLabel.LEFT,false);
        duration.setText("00:00:00");
        duration.setToolTipText(getApplication().getLocalName("Duration"));
        progressBox.add(duration);

        progressBox.add(Box.createHorizontalStrut(2));

        progressBar = new JProgressBar(0,100);
        ComponentFactory.createFixedSizeNoBorderComponent(70,24,progressBar);
        progressBar.setToolTipText(getApplication().getLocalName("Progress"));
        progressBox.add(progressBar);

		JPanel runTime = new JPanel(new BorderLayout(0,3));

		runTime.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Run-time selections")));

        containerPanel.add(runTime , BorderLayout.CENTER);

        //Top Section

		JPanel headerPanel = new  JPanel(new SpringLayout());

        runTime.add(headerPanel, BorderLayout.NORTH);

        headerPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"),120,20,JLabel.RIGHT,false));

		// Only versions whose data is viewable are offered, so a run cannot target a version the
		// user cannot see.
		Vector<Version> versionsList = getDataModel().getReportSet().getReportDesignElements().getRelatedVersions(getReport());

		// Iterates over a copy because removing from the vector while looping over it directly
		// would throw ConcurrentModificationException.
		for (Version version : new ArrayList<Version>(versionsList)){
			if (!version.isDataViewable()){
				versionsList.remove(version);
			}
		}

		versions = ComponentFactory.createFixedSizeComboBox(200, 20, versionsList);
        headerPanel.add(versions);

        headerPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("View / Class column"),120,20,JLabel.RIGHT,false));

        Vector              classColumns = new Vector<ClassColumn>();

        // Column source type 0 fills the combo with the class outline's columns and type 1 with
        // the view definition's columns; any other value leaves it empty, which setComponentStates
        // then keeps disabled.
        switch (getReport().getReportDefinition().getReportControl().getColumnSourceType()){
            case 0  : classColumns.addAll(getReport().getReportDefinition().getReportControl().getColumnSourceClassOutline().getClassColumns()); break;
            case 1  : classColumns.addAll(getReport().getReportDefinition().getReportControl().getColumnSourceView().getViewDefinition().getViewColumns());break;
        }

        columns = ComponentFactory.createFixedSizeComboBox(200, 20, classColumns);
        headerPanel.add(columns);

        headerPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year"),120,20,JLabel.RIGHT,false));
        years   = ComponentFactory.createFixedSizeComboBox(75, 20, getDataModel().getReportSet().getReportDesignElements().getYears());
        headerPanel.add(ComponentFactory.createLeftBox(years));

        // Three rows of label and field pairs, matching the six components added above; a
        // different count would break the grid.
        SpringUtilities.makeCompactGrid(headerPanel,
                3, 2,
                0, 0,  
                1, 1);


        //Center Section
        this.reportPageSelectionPanel = new ReportPageSelectionPanel(getApplication(), getReport().getReportDefinition().getReportPage().getReportPageSelection());
        this.reportPageSelectionPanel.setBorder(BorderFactory.createTitledBorder(""));

        // The selection panel is always created, because setComponentStates, initSelection and the
        // listener wiring use it, but it is only loaded and shown when the selection type is not 3
        // and the data source is not 2.
        if (getReport().getReportDefinition().getReportPage().getReportPageSelection().getSelectionType() != 3 && getReport().getDataSource() != 2 ){
        	this.reportPageSelectionPanel.loadSelectionItems(getDataModel());
            runTime.add(ComponentFactory.createLeftPanel(this.reportPageSelectionPanel), BorderLayout.CENTER);
        }

        // Sets the selection list type to 0 after any loading above.
        this.reportPageSelectionPanel.setSelectionListType(0);

        //Bottom Section
        
        JPanel disposition = new JPanel(new SpringLayout());

        // When the page-selection panel is not shown (type 3), the output options take the centre
        // so they are not pushed to the bottom of an empty area.
        if (getReport().getReportDefinition().getReportPage().getReportPageSelection().getSelectionType() != 3){
            runTime.add(disposition, BorderLayout.SOUTH);
        }else{
            runTime.add(disposition, BorderLayout.CENTER);
        }

        autoPrint = ComponentFactory.createFixedSizeCheckBox(250, 20, getApplication().getLocalName("Send to default printer automatically"));
        disposition.add(autoPrint);

        autoDistribute = ComponentFactory.createFixedSizeCheckBox(250, 20, getApplication().getLocalName("Distribute automatically"));
        disposition.add(autoDistribute);

        autoStore = ComponentFactory.createFixedSizeCheckBox(250, 20, getApplication().getLocalName("Store results for future reference"));
        disposition.add(autoStore);

        SpringUtilities.makeCompactGrid(disposition,
                3, 1,
                0, 0,  
                0, 0);

        // The four frames are cycled by the rotator while a report runs, producing an animated
        // execute button.
        ImageIcon[] images = new ImageIcon[4];
        images[0] = getApplication().getImage(UIConstants.PROGRESS_1);
        images[1] = getApplication().getImage(UIConstants.PROGRESS_2);
        images[2] = getApplication().getImage(UIConstants.PROGRESS_3);
        images[3] = getApplication().getImage(UIConstants.PROGRESS_4);

        imageRotator = new ImageRotator(images);

        //Init
        initSelection();
        setComponentStates();
        execute.addActionListener(this);
        cancel.addActionListener(this);
        imageRotator.addActionListener(this);
        this.reportPageSelectionPanel.addListSelectionListener(this);
        // Registration is undone in close(); a panel left registered would keep receiving events
        // for its report.
        getDataModel().addDataModelListener(this);
        designer.addActionListener(this);
    }

    /**
     * Restores the year, version and column choices stored on the report's page selection, falling
     * back to the driver class outline's current year and period. A stored value is only
     * reselected if the combo actually contains it; otherwise the combo keeps its default item.
     */
    public void initSelection(){

        ClassOutline                    co = getReport().getReportDefinition().getReportControl().getDriverClassOutline();
        Year                            currentYear = co.getCurrentYear();
        ClassColumn         currentColumn = co.getCurrentPeriod();

        //Years
        if (getReportPageSelection().getRunTimeYear() != null && !getReportPageSelection().getRunTimeYear().equals(new Year("0000"))){
            years.setSelectedItem(getReportPageSelection().getRunTimeYear());
        }else{
            getReportPageSelection().setRunTimeYear(currentYear);
            years.setSelectedItem(currentYear);
        }

        //Version
        if (getReportPageSelection().getRunTimeVersion() != null && CommonUtilitiesClient.getIndexOfObject(versions,getReportPageSelection().getRunTimeVersion()) >= 0){
            versions.setSelectedItem(getReportPageSelection().getRunTimeVersion());
        }

        //Columns
        if (getReport().getReportDefinition().getReportControl().getColumnSourceType() == 0){
            if (getReportPageSelection().getRunTimeClassColumn() != null && CommonUtilitiesClient.getIndexOfObject(columns, getReportPageSelection().getRunTimeClassColumn()) >= 0){
                columns.setSelectedItem(getReportPageSelection().getRunTimeClassColumn());
            }else if (CommonUtilitiesClient.getIndexOfObject(columns, currentColumn) >= 0){
                columns.setSelectedItem(currentColumn);
                getReportPageSelection().setRunTimeClassColumn(currentColumn);
            }
        }

        if (getReport().getReportDefinition().getReportControl().getColumnSourceType() == 1){
            if (getReportPageSelection().getRunTimeViewColumn() != null && CommonUtilitiesClient.getIndexOfObject(columns, getReportPageSelection().getRunTimeViewColumn()) >= 0){
                columns.setSelectedItem(getReportPageSelection().getRunTimeViewColumn());
            }else{
                // Only view columns of column type 0 are matched against the current period; if
                // several match, the last one wins, since every match overwrites the selection.
                for (ViewColumn viewColumn : getReport().getReportDefinition().getReportControl().getColumnSourceView().getViewDefinition().getViewColumns()){
                    if (viewColumn.getColumnType() == 0){
                        if (viewColumn.getClassColumn().equals(currentColumn) && CommonUtilitiesClient.getIndexOfObject(columns, viewColumn) >= 0){
                            columns.setSelectedItem(viewColumn);
                            getReportPageSelection().setRunTimeViewColumn(viewColumn);
                        }
                    }
                }
            }
        }

        getReportPageSelection().setRunTimeFromStaticSelections();

        // Lets the selection panel refresh from the page selection after the run-time values above
        // are settled.
        this.reportPageSelectionPanel.enter();

        
        autoDistribute.setSelected(getReportPageSelection().isAutoDistribute());
        autoPrint.setSelected(getReportPageSelection().isAutoPrint());
        autoStore.setSelected(getReportPageSelection().isAutoStore());
    }

    /**
     * Redirects focus to the execute button so that it, not the panel, receives focus; the method
     * reports success without checking the button's result.
     */
    public boolean requestFocusInWindow() {
        execute.requestFocusInWindow();
        return true;
    }

    public void exit() {
    }

    public void enter() {
        setComponentStates();
    }

    public void endEditing() {
    }

    /**
     * A report still at status 2 is cancelled when the panel closes unless its page selection asks
     * for results to be stored.
     */
    public void close(){
        if (getReport().getStatus() == 2 && !getReport().getReportDefinition().getReportPage().getReportPageSelection().isAutoStore()){
            getDataModel().cancelReport(getReport());
        }
        getDataModel().removeDataModelListener(this);
    }

    public void actionPerformed(ActionEvent e) {

    	// Rotator ticks only change the execute icon; the other sources start, stop or leave the
    	// run.
    	if (e.getSource().equals(imageRotator)){
            execute.setIcon(imageRotator.getCurrentImage());
            
        }else if (e.getSource().equals(execute)) {

        	execute();
            
        } else if (e.getSource().equals(cancel)) {

        	cancel();
            
        } else if (e.getSource().equals(designer)) {

            // Choices are saved before switching so the designer and a later return to this panel
            // see what the user picked.
            collectRunTimeParams();
            this.reportViewPanel.switchToDesigner();
            
        }
    }

    /**
     * Events for other reports share the same listener list and are ignored by comparing the event
     * source with this panel's report.
     */
    public void dataModelChanged(ActionEvent e){
        if (e.getSource().equals(getReport()) &&  e.getActionCommand().equals("reportextractcomplete")){
            extractComplete();
        }
        if (e.getSource().equals(getReport()) &&  e.getActionCommand().equals("reportprogressupdated")){
            updateProgress();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        setComponentStates();
    }

    /**
     * Most controls are editable only at status 1; each combo also needs its run-time flag on the
     * definition and at least one item. For example a version combo with no viewable versions
     * stays disabled and, if run-time version is on, also blocks execute.
     */
    private void setComponentStates(){

        this.reportPageSelectionPanel.setEnabled(getReportPageSelection().isRunTimeSelection() && getReport().getStatus() == 1);
        versions.setEnabled(getReport().getReportDefinition().isRunTimeVersion() && getReport().getStatus() == 1  && versions.getItemCount() > 0);
        columns.setEnabled(getReport().getReportDefinition().isRunTimeColumns() && getReport().getStatus() == 1  && columns.getItemCount() > 0);
        years.setEnabled(getReport().getReportDefinition().isRunTimeYear() && getReport().getStatus() == 1 && years.getItemCount() > 0);

        autoDistribute.setEnabled(getReport().getStatus() == 1);
        autoPrint.setEnabled(getReport().getStatus() == 1);
        autoStore.setEnabled(getReport().getStatus() == 1);

        if (!getReport().getReportDefinition().getReportDistribution().isValidDistribution()){
            autoDistribute.setEnabled(false);
        }

        execute.setEnabled(getReport().getStatus() == 1);
        // Cancel is offered only at status 2 and only once per run, because cancel() sets the flag
        // that disables it.
        cancel.setEnabled(getReport().getStatus() == 2  && !cancelRequested);

        // Selection types 0, 1 and 2 each require a non-empty list of their own kind of run-time
        // selection; at status 1 with an empty list execute stays disabled.
        if (getReportPageSelection().getSelectionType() == 0 && getReportPageSelection().getRunTimeElementItemSelections().isEmpty()){
            execute.setEnabled(false);
        }

        if (getReportPageSelection().getSelectionType() == 1 && getReportPageSelection().getRunTimeRelatedElementItemSelections().isEmpty()){
            execute.setEnabled(false);
        }

        if (getReportPageSelection().getSelectionType() == 2 && getReportPageSelection().getRunTimeTreeNodeSelections().isEmpty()){
            execute.setEnabled(false);
        }

        if (getReport().getReportDefinition().isRunTimeVersion() && versions.getItemCount() == 0){
            execute.setEnabled(false);
        }

        designer.setEnabled(getReport().getStatus() == 1 && getDataModel().canDesignReport(getReport()));
        
    }

    /**
     * Collects the choices before the status change and the data model call so the run uses what
     * is on screen. setComponentStates runs after the status becomes 2, which disables execute and
     * the choices and enables cancel.
     */
    private void execute(){

        getApplication().setCursorWait();

        imageRotator.startThread();
        imageRotator.startAnimation();
        collectRunTimeParams();
        
        getReport().setStatus(2);

        progress.setText(getApplication().getLocalName("Extracting..."));

        // Progress and completion are reported back through dataModelChanged rather than returned
        // here.
        getDataModel().executeReport(getReport());

        setComponentStates();

        getApplication().setCursorDefault();

        // The duration clock is started only after executeReport returns.
        durationTimer.start();

    }

    /**
     * Copies on-screen choices into the page selection; a null combo selection leaves the stored
     * value unchanged rather than clearing it.
     */
    private void collectRunTimeParams(){

        Version         version = (Version)versions.getSelectedItem();
        Year                year    = (Year)years.getSelectedItem();

        if (version != null){
            getReportPageSelection().setRunTimeVersion(version);
        }

        if (year != null){
            getReportPageSelection().setRunTimeYear(year);
        }

        // The selected item is cast according to the same column source type used to fill the
        // combo, so type 0 always holds ClassColumn items and type 1 ViewColumn items.
        switch (getReport().getReportDefinition().getReportControl().getColumnSourceType()){
            case 0:
            ClassColumn classColumn = (ClassColumn)columns.getSelectedItem();
            if (classColumn != null){
                getReportPageSelection().setRunTimeClassColumn(classColumn);
            }
            break;
            case 1:
            ViewColumn      viewColumn = (ViewColumn)columns.getSelectedItem();
            if (viewColumn != null){
                getReportPageSelection().setRunTimeViewColumn(viewColumn);
            }
            break;
        }

        getReportPageSelection().setAutoDistribute(autoDistribute.isSelected());
        getReportPageSelection().setAutoPrint(autoPrint.isSelected());
        getReportPageSelection().setAutoStore(autoStore.isSelected());

    }

    /**
     * Handles the completion event: shows the last progress, stops animation and the clock, and
     * decides the next status. The process record is read before it is cleared, so this order must
     * be kept.
     */
    private void extractComplete(){

        updateProgress();

        imageRotator.stopAnimation();
        imageRotator.stopThread();

        // Success needs both no cancel request and a process record status of 2; the report then
        // moves to status 3 and the render panel is shown. Any other outcome returns the report to
        // status 1 so it can be run again.
        if (!cancelRequested && getReport().getProcessRecord().getStatus() == 2){
            getReport().setStatus(3);

            reportViewPanel.switchToRenderPanel();
        }else{
            getReport().setStatus(1);
        }

        // Cleared before the states are recomputed so cancel is judged afresh on the next run.
        cancelRequested = false;

        setComponentStates();

        // With the record cleared, later progress events have nothing to show, because
        // updateProgress checks for it first.
        getReport().setProcessRecord(null);

        // The run-time date is stamped whether the run succeeded, failed or was cancelled.
        getReportPageSelection().setRunTimeDate(new Date());

        durationTimer.stop();

        progressBar.setValue(0);

    }

    /**
     * Only requests cancellation; the report stays at status 2 until the data model sends the
     * completion event, which extractComplete then treats as unsuccessful.
     */
    private void cancel(){

        cancelRequested = true;

        getDataModel().cancelReport(getReport());

        setComponentStates();
    }

    /**
     * A blank or missing message keeps the previous status text, while the percentage is applied
     * on every update.
     */
    private void updateProgress(){
        if (getReport().getProcessRecord() != null){
            if (getReport().getProcessRecord().getMessage() != null && getReport().getProcessRecord().getMessage().trim().length() > 0){
                progress.setText(getApplication().getLocalName(getReport().getProcessRecord().getMessage()));
            }
            progressBar.setValue(getReport().getProcessRecord().getPercentComplete());
        }
    }

    /**
     * Every run-time choice in this panel is read from and written to this object.
     */
    public ReportPageSelection getReportPageSelection(){
        return getReport().getReportDefinition().getReportPage().getReportPageSelection();
    }

    /**
     * Shows elapsed run time as HH:MM:SS. Each tick recomputes the span from the fixed start date
     * rather than adding up ticks, so late ticks do not make the display drift.
     */
    private class DurationTimer implements ActionListener{

        private Date        startDate;
        /**
         * A Swing timer fires on the event dispatch thread, so updating the label from its ticks
         * needs no extra thread handling.
         */
        private Timer               timer = new Timer(100 , this);

        public void start(){
            startDate = new Date();
            // Reset here so each run starts from zero; stop() leaves the last value showing until
            // the next start.
            duration.setText("00:00:00");
            timer.start();
        }

        public void stop(){
            timer.stop();
        }

        public void actionPerformed(ActionEvent ae) {

            String          s = CommonUtilities.calcDurationHHMMSS(startDate , new Date());

            duration.setText(s);

        }
    }
}
