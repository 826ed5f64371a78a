/*
 * Shows the rendered report under a toolbar whose buttons send the report back to run-time
 * selections or to the designer through the owning ReportViewPanel. While this report is the
 * manager's current report, enter registers the panel as responder for the menu ids that
 * menuSelected maps to mailing, printing, printer setup, preview, save, save as and save as Excel,
 * and exit removes them. Saving picks a file, checks it with checkFile and writes it through
 * saveFile, which wraps save with status feedback, opens spreadsheet and PDF results and updates
 * the save menu state. PDF output is made by printing the content panel into a PrintActionPDF
 * stream.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportIndicatorPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Printing.ReportPrinterClient;
import com.zalvorio.Client.Modules.Reporting.ReportingComponent;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.File.ReportFileManager;
import com.zalvorio.ClientServer.Data.Reporting.Printing.PrintActionPDF;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.OutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

@SuppressWarnings("serial")
public class ReportViewRenderPanel extends ReportPanel implements ActionListener, MenuResponder {

    /**
     * The owning view panel, used both for switching cards and for reaching the ReportManager.
     */
    private ReportViewPanel reportViewPanel;

    private JButton designer;
    private JButton runTime;

    private ReportViewRenderContentPanel contentPanel;
    private ReportingComponent reportingComponent;

    private ReportPrinterClient reportPrinter;

    public ReportViewRenderPanel(Application application, Report report, ReportingDataModel dataModel,
                                 ReportViewPanel reportViewPanel) {
        super(application, report, dataModel);
        this.reportViewPanel = reportViewPanel;

        reportingComponent = reportViewPanel.getReportManager().getReportingComponent();

        initialize();
        // Must come after initialize, because contentPanel is only assigned there and the printer
        // is bound to it.
        reportPrinter = new ReportPrinterClient(contentPanel);
    }

    public void initialize() {
        JLabel reportId = new ReportIndicatorPanel(getApplication(), getReport(), false).getIndicatorLabel();
        JToolBar toolbar = new JToolBar();
        toolbar.setFocusable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        ImageIcon designerImage = getApplication().getImage(UIConstants.DESIGN);
        ImageIcon designerIcon = new CompositeIcon(designerImage, ImageManager.getScaledIcon(
            getApplication().getImage(UIConstants.ARROW_PREV_SMALL), 50.0F), 8);

        designer = new ToolbarButton(designerIcon);
        designer.setToolTipText(getApplication().getLocalName("Switch to designer"));

        ImageIcon runTimeImage = getApplication().getImage(UIConstants.SELECTIONS);
        ImageIcon runTimeIcon = new CompositeIcon(runTimeImage, ImageManager.getScaledIcon(
            getApplication().getImage(UIConstants.ARROW_PREV_SMALL), 50.0F), 8);

        runTime = new ToolbarButton(runTimeIcon);
        runTime.setToolTipText(getApplication().getLocalName("Switch to run-time selections"));

        toolbar.add(runTime);
        toolbar.add(designer);

        toolbar.add(ComponentFactory.createRA(2, 0));
        toolbar.add(reportId);
        this.add(toolbar, BorderLayout.NORTH);

        contentPanel = new ReportViewRenderContentPanel(getApplication(), getReport(), getDataModel());

        this.add(contentPanel, BorderLayout.CENTER);

        // Button states are set here once and set again on every enter, since permissions or data
        // source may differ later.
        setComponentStates();

        runTime.addActionListener(this);
        designer.addActionListener(this);
    }

    public boolean requestFocusInWindow() {
        return contentPanel.requestFocusInWindow();
    }

    public void exit() {
        contentPanel.exit();
        // All seven ids that enter can register are removed, including 264, which enter skips in
        // viewer mode.
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(47);
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(262);
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(38);
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(264);
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(260);
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(261);
        reportingComponent.getModule().getMenuManager().removeMenuItemResponder(133);
    }

    public void enter() {
        setComponentStates();
        contentPanel.enter();
        // Menu responders are registered only when this panel's report equals the manager's
        // current report; otherwise the menus are left as they are.
        Report selectedReport = this.reportViewPanel.getReportManager().getCurrentReport();
        if ((selectedReport != null) && (this.getReport().equals(selectedReport))) {
            reportingComponent.getModule().getMenuManager().addMenuItemResponder(47, this,
                true);
            reportingComponent.getModule().getMenuManager().addMenuItemResponder(262, this,
                true);
            reportingComponent.getModule().getMenuManager().addMenuItemResponder(38, this,
                true);

            if (!getApplication().isReportViewerMode())
                reportingComponent.getModule().getMenuManager().addMenuItemResponder(264, this,
                    true);

            // Save (260) is enabled only for a non-blank file path, because save() builds its File
            // directly from that path.
            reportingComponent.getModule().getMenuManager().addMenuItemResponder(260, this,
                (getReport().getFilePath() != null) && (getReport().getFilePath().trim().length() > 0));

            reportingComponent.getModule().getMenuManager().addMenuItemResponder(261, this, true);

            reportingComponent.getModule().getMenuManager().addMenuItemResponder(133, this,
                true);
        }
    }

    public void endEditing() {
        contentPanel.endEditing();
    }

    public void close() {
        contentPanel.close();
    }

    public void actionPerformed(ActionEvent e) {
        // The report data is dropped on either button press, before the switch is made.
        getReport().setReportData(null);
        if (e.getSource().equals(designer)) {
            this.reportViewPanel.switchToDesigner();
        }
        if (e.getSource().equals(runTime)) {
            this.reportViewPanel.switchToRunTimePanel();
        }
    }

    private void setComponentStates() {
        // Each button is enabled only when the matching permission holds and the data source is
        // not 2; the ternary adds nothing to the boolean.
        designer.setEnabled((getDataModel().canDesignReport(this.getReport()))
                                && (getReport().getDataSource() != 2) ? true : false);
        runTime.setEnabled((getDataModel().canExecuteReport(this.getReport()))
                               && (getReport().getDataSource() != 2) ? true : false);
    }

    public ReportViewRenderContentPanel getContentPanel() {
        return contentPanel;
    }

    /**
     * Ids without a case are ignored.
     */
    public void menuSelected(ActionEvent e, int menuId) {
        switch (menuId) {
        case 264:
            this.getDataModel().getMailer().mailReport(getReport());
            break;
        case 38:
            reportPrinter.print();
            break;
        case 47:
            reportPrinter.printerSetup();
            break;
        case 262:
            reportPrinter.printPreview();
            break;

        case 260:
            save();
            break;
        case 261:
            saveAs();
            break;
        case 133:
            saveAsExcel();
            break;
        }
    }

    public void printToDefaultPrinter() {
        reportPrinter.print(false);
    }

    // save as the same file
    private void save() {
        File file;
        // If the stored path cannot be written or created, the save falls back to the Save As
        // dialog instead of failing.
        file = new File(getReport().getFilePath());
        if (checkFile(file) == false) {
            saveAs();
            return;
        }
        saveFile(file);
    }

    private void saveAs() {
        FileManager fileManager = new FileManager(getApplication());
        SelectiveFileFilter[] filters = {
                                         new SelectiveFileFilter("fwo", getApplication().getLocalName("FMW Web temporary report format")),
                                         new SelectiveFileFilter("xml", getApplication().getLocalName("FMW Web XML report format")),
                                         new SelectiveFileFilter("fww", getApplication().getLocalName("FMW Web portable report format")),
                                         new SelectiveFileFilter("xlsx", getApplication().getLocalName("FMW Web report in Excel format (2007)")),
                                         new SelectiveFileFilter("xls", getApplication().getLocalName("FMW Web report in Excel format (2003)")),
                                         new SelectiveFileFilter("pdf", getApplication().getLocalName("FMW Web report in PDF format")) };
        File file;
        try {
            // Any exception from the dialog is printed and aborts the save with no message to the
            // user.
            file = fileManager.saveAsFile(filters, getReport().getFilePath());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // A null file gets an error message, while a blank path returns silently.
        if (file == null) {
            getApplication().Msg("Invalid file or invalid file extension");
            return;
        }

        if (file.getPath().trim().length() == 0)
            return;

        if (!checkFile(file)) {
            getApplication().Msg("Cannot create or open file");
            return;
        }

        saveFile(file);
    }

    private void saveAsExcel() {

        String currentFolder = getApplication().getPreferencesManager().getCurrentDocumentFolder();
        String fileName = getReport().getReportId();
        fileName = CommonUtilities.cleanFileName(fileName);

        String defExt = getApplication().getPreferencesManager().getDefaultExcelExt();

        // Any preferred extension other than xls or xlsx is replaced, so a preference of "csv"
        // gives a file ending in ".xlsx".
        if (!defExt.equals("xls") && !defExt.equals("xlsx"))
            defExt = "xlsx";

        // The name is built from the document folder, the cleaned report id and the extension,
        // e.g. "Docs/Sales.xlsx".
        File file = new File(currentFolder, fileName + "." + defExt);

        // An unwritable default location falls back to the Save As dialog.
        if (this.checkFile(file) == false) {
            this.saveAs();
            return;
        }

        this.saveFile(file);
    }

    /**
     * An existing, writable file passes without being touched. Otherwise createNewFile is tried:
     * for an existing read-only file it returns false, so the check fails, and an exception such
     * as a missing folder also gives false.
     */
    private boolean checkFile(File file) {

        try {
            if (file.exists() == false || file.canWrite() == false)
                if (file.createNewFile() == false)
                    return false;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean saveFile(File file) {
        // Cursor and message bar are reset right after save(file), before the result is checked.
        getApplication().setMessageBarMessage(getApplication().getLocalName("Saving file..."));
        getApplication().setCursorWait();
        boolean ret = save(file);
        getApplication().setCursorDefault();
        getApplication().setMessageBarMessage(" ");

        String ext = SelectiveFileFilter.getExtension(file);

        if (ret) {
            // The absolute path is stored so a later plain save writes the same file; for example,
            // a successful "report.pdf" is also opened with launchFile.
            getReport().setFilePath(file.getAbsolutePath());
            if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx") || ext.equalsIgnoreCase("pdf"))
                new FileManager(getApplication()).launchFile(file, false);
        } else {
            // The failure text is chosen by extension, with a PDF-specific message for "pdf".
            String message = "Save failed\nCheck that file not open in Excel or another editor";
            if (ext.equalsIgnoreCase("pdf"))
                message = "Save failed\nCheck that file not open in a PDF viewer or another editor\nAlso check with your administrator that necessary pdf libraries are installed";
            getApplication().Msg(message);
        }

        // The save menu item follows the result, so a failed save leaves it disabled until a later
        // save succeeds.
        this.reportingComponent.getModule().getMenuManager().setMenuItemState(260, ret);
        return ret;
    }

    private boolean save(File file) {

        try {
            String ext = SelectiveFileFilter.getExtension(file);
            boolean ret = false;
            // An anonymous ReportFileManager overrides saveAsPDF so PDF output is produced by
            // printing the content panel through reportPrinter into the given stream, which is
            // closed after printing.
            ReportFileManager reportFileManager = new ReportFileManager(getApplication(), getReport()) {
                protected boolean saveAsPDF(OutputStream os) throws Exception {
                    boolean ret = reportPrinter.print(new PrintActionPDF(os), false);
                    os.close();
                    return ret;
                }
            };
            ret = reportFileManager.saveFile(file);

            return ret;

        } catch (Exception ex) {
            // Any exception during writing is printed and returned as false, which saveFile
            // reports to the user.
            ex.printStackTrace();
            return false;
        }

    }
}
