/*
 * Builds printing and print preview for a report on top of the J2PrinterWorks library. The
 * constructor turns the report's page settings into a shared print attribute set holding printable
 * area and orientation, and printerSetup, print and printPreview drive the standard PrinterJob
 * dialogs with that set. prepareJ2Printer walks the chosen report pages and turns each one into a
 * flow of notes, charts and cell tables. It adds those flows to a J2Printer either as one pageable
 * per report page or as a single continuous flow. For each report page it records the page data,
 * scale and column-width mode in printPageInfo, and PrintableWrapper uses that record to update
 * the header and footer labels just before each physical page is drawn. Subclasses supply the
 * UI-specific hooks: packing components, cursors, look and feel, the chosen print service and
 * disposal of the previous run.
 */
package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.zalvorio.ClientServer.Data.General.Template.ToImage.HTMLPrintComponent;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.HTMLPrintComponentFactory;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageLayout;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPagePrinting;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ChartsDisplayTable;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportCellRenderer;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportTableFactory;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellsTableModel;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewColumnHeaderTableModel;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportDataRow;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportPageData;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2Printer14;
import com.wildcrest.j2printerworks.J2TablePrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;
import com.wildcrest.j2printerworks.PageEject;
import com.wildcrest.j2printerworks.PrintingEventHandler;
import com.wildcrest.j2printerworks.VerticalGap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public abstract class ReportAbstractPrinter {

    protected MessageTranslator translator;
    protected Report report = null;
    /**
     * Shared by the page dialog, the print dialog and every J2Printer built here, so choices
     * written into it by a dialog, such as copies or page ranges, carry into the next print or
     * preview.
     */
    protected PrintRequestAttributeSet printerAttr;

    /**
     * One header and one footer label serve every page; their scale, column-width mode and page
     * number are rewritten before each page is drawn.
     */
    protected HeaderFooterLabel headerLabel;
    protected HeaderFooterLabel footerLabel;
    /**
     * Filled in report-page order by prepareJ2Printer and cleared at the start of each print or
     * preview; PrintableWrapper reads it to find the report page a physical page belongs to.
     */
    protected List<PrintPageInfo> printPageInfo;

    /**
     * The printer built by the most recent print or preview run.
     */
    protected J2Printer j2printer;

    /**
     * Offset added to the zero-based physical page index to get the page number shown in headers
     * and footers; refreshed from the subclass on each build.
     */
    protected int startPrintPageNumber;

    protected ReportPagePrinting printerSetting;
    protected ReportPageLayout pageLayout;
    protected ReportPageSelection pageSelection;

    //constructor
    public ReportAbstractPrinter(Report report, MessageTranslator translator) {
        this.translator = translator;
        this.report = report;
        printerSetting = report.getReportDefinition().getReportPage().getReportPagePrinting();
        pageLayout = report.getReportDefinition().getReportPage().getReportPageLayout();
        pageSelection = report.getReportDefinition().getReportPage().getReportPageSelection();

        headerLabel = new HeaderFooterLabel(translator, report, 1.0, true);
        footerLabel = new HeaderFooterLabel(translator, report, 1.0, false);
        printPageInfo = new ArrayList<PrintPageInfo>();

        printerAttr = new HashPrintRequestAttributeSet();
        // The margins are copied so the rotation below does not alter the stored settings. For any
        // orientation other than portrait (1) the values shift one place left: rotating by 3 moves
        // element i to (i+3)%4, so {0.5, 1.0, 0.75, 0.25} becomes {1.0, 0.75, 0.25, 0.5}.
        float[] margins = printerSetting.getMarginsInches().clone();
        if (printerSetting.getDefaultOrientation() != 1) {
            //swap margins
            List<Float> list = Arrays.asList(margins[0], margins[1], margins[2], margins[3]);
            Collections.rotate(list, 3);
            for (int i = 0; i <= 3; i++) {
                margins[i] = list.get(i).floatValue();
            }
        }
        // The area is laid out on an 8.5 by 11 inch sheet. If the margins leave less than one inch
        // across, both side margins fall back to 2 inches, which gives a 4.5 inch width; the
        // vertical check does the same and leaves 7 inches of height.
        if (8.5f - margins[0] - margins[2] < 1.0) {
            margins[0] = 2.0f;
            margins[2] = 2.0f;
        }
        if (11f - margins[1] - margins[3] < 1.0) {
            margins[1] = 2.0f;
            margins[3] = 2.0f;
        }
        // MediaPrintableArea takes x, y, width and height, so margins[0] and margins[1] act as
        // left and top offsets, and margins[2] and margins[3] are only subtracted from the sheet
        // size.
        printerAttr.add(new MediaPrintableArea(margins[0], margins[1], 8.5f - margins[0] - margins[2], 11f - margins[1] - margins[3], MediaPrintableArea.INCH));
        prepareOrientationAttribute();
    }

    protected MessageTranslator getMessageTranslator() {
        return translator;
    }

    /**
     * Maps the setting 0, 1 and 2 to landscape, portrait and reverse landscape; any other value
     * also gives landscape. Adding it replaces any earlier orientation, since an attribute set
     * holds one value per category.
     */
    private void prepareOrientationAttribute() {
        OrientationRequested orientation;
        switch (printerSetting.getDefaultOrientation()) {
            case 0:
                orientation = OrientationRequested.LANDSCAPE;
                break;
            case 1:
                orientation = OrientationRequested.PORTRAIT;
                break;
            case 2:
                orientation = OrientationRequested.REVERSE_LANDSCAPE;
                break;
            default:
                orientation = OrientationRequested.LANDSCAPE;
        }
        printerAttr.add(orientation);
    }

    /**
     * PrinterJob.getPrinterJob returns a new job on each call, so settings travel from one call to
     * the next only through printerAttr and the stored print service.
     */
    public PrinterJob getPrinterJob() {
        return PrinterJob.getPrinterJob();
    }

    // Using standard PrinterJob
    public void printerSetup() {
        setCursorWait();
        try {
            getPrinterJob().pageDialog(printerAttr);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        setCursorDefault();
    }

    public void printPreview() {
        setCursorWait();
        printPageInfo.clear();
        PrinterJob printerJob = getPrinterJob();

        //  Use page selection by default
        int startPage = 0;
        // Preview covers every report page from index 0 to the last; with no pages endPage is -1
        // and no page is laid out.
        int endPage = report.getReportData().getPages().size() - 1;

        // Resets any page range left in the shared set by an earlier print dialog back to all
        // pages.
        printerAttr.add(new PageRanges(1, Integer.MAX_VALUE));

        //put J2Printer in preview mode
        j2printer = prepareJ2Printer(printerJob, startPage, endPage);

        //allow only forward and backward
        j2printer.getPrintPreviewToolBar().getComponent(2).setVisible(false);
        // The preview toolbar is addressed by component index, so hiding positions 1 and 2 depends
        // on the library's toolbar layout.
        j2printer.getPrintPreviewToolBar().getComponent(1).setVisible(false);

        //show dialog
        j2printer.showPrintPreviewDialog();
        // Preview passes null here, while print passes the look and feel it saved before
        // switching.
        resetLookAndFeel(null);
        setCursorDefault();
    }

    /**
     * Returns false when the dialog is cancelled, when the chosen range is missing or reversed, or
     * when preparing or printing throws; otherwise it returns what printAction reports.
     */
    public boolean print(PrintAction printAction, boolean showPrintDialog) {

        printPageInfo.clear();
        PrinterJob printerJob = getPrinterJob();
        boolean ret = false;
        //first, reset to default printer
        if (printerJob != null && getPrintService() != null) {
            try {
                // A failure to select the stored service is ignored, and the job stays on whatever
                // service it already had.
                printerJob.setPrintService(getPrintService());
            }
            catch (Exception ex) {
                //if error occurs, unable to set PrintService, then use default printer
            }
        }
        // Both the attribute set and the job get the report id, cleaned with cleanFileName, as the
        // job name.
        String jobName = report.getReportId();
        //clean up the job name
        jobName = CommonUtilities.cleanFileName(jobName);
        // Replace the job name
        printerAttr.remove(JobName.class);
        printerAttr.add(new JobName(jobName, getLocale()));
        if (printerJob != null) {
            printerJob.setJobName(jobName);
        }

        if (printerJob != null && showPrintDialog) {
            setCursorWait();
            //Print Dialog
            if (!printerJob.printDialog(printerAttr)) {
                setCursorDefault();
                return false;
            }
            // The service picked in the dialog is handed to the subclass so the next call starts
            // with it.
            setPrintService(printerJob.getPrintService());
        }
        setCursorWait();
        try {
            // The current look and feel is saved and the system one is installed while the print
            // components are built; the saved one is restored after printing.
            LookAndFeel lf = UIManager.getLookAndFeel();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            // Only the first range the user selected is used. The dialog's one-based pages become
            // zero-based indices, so pages 2 to 4 give startPage 1 and endPage 3. With no range in
            // the set, all report pages are printed.
            PageRanges pageRanges = (PageRanges) printerAttr.get(PageRanges.class);
            int[] range;
            if (pageRanges == null) {
                range = new int[]{1, report.getReportData().getPages().size()};
            }
            else {
                range = pageRanges.getMembers()[0];
            }
            if (range == null || range.length < 2) {
                setCursorDefault();
                return false;
            }
            int startPage = range[0] - 1;
            int endPage = range[1] - 1;
            if (endPage < startPage) {
                setCursorDefault();
                return false;
            }

            //set to a single range for simple distribution
            printerAttr.add(new PageRanges(1, Integer.MAX_VALUE));

            //put J2Printer in print mode
            j2printer = prepareJ2Printer(printerJob, startPage, endPage);
            // Transfer to the J2Printer
            if (printerAttr.containsKey(Copies.class)) {
                Copies copies = (Copies) printerAttr.get(Copies.class);
                int nocopies = copies.getValue();
                j2printer.setNumberOfCopies(nocopies);
            }

            // The action decides how the prepared printer is used; the overloads below pass
            // PrintActionStandard.
            ret = printAction.print(j2printer);

            resetLookAndFeel(lf);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }
        setCursorDefault();
        return ret;
    }

    /**
     * Prints with the standard action and shows the dialog only if asked; the no-argument form
     * below always shows it.
     */
    public boolean print(boolean showPrintDialog) {
        return print(new PrintActionStandard(), showPrintDialog);
    }

    public boolean print() {
        return print(new PrintActionStandard(), true);
    }

    /**
     * Builds a new J2Printer and adds report pages startPage to endPage, zero-based and inclusive,
     * stopping at the last page that exists. For each report page it composes a logical page flow
     * of notes, charts and body tables, picks a scale for the header and footer, and records a
     * PrintPageInfo. Page break option 0 adds each logical page as its own pageable, option 2 does
     * the same with one table per row, and option 1 chains all logical pages into one continuous
     * flow.
     */
    private J2Printer prepareJ2Printer(PrinterJob printerJob, int startPage, int endPage) {
        J2Printer14 printer = createJ2Printer(printerJob);

        // The header model is switched to printing and wrapped; the resulting renderer becomes the
        // column header of every cells table built below.
        ReportViewColumnHeaderTableModel headerTableModel = new ReportViewColumnHeaderTableModel(getMessageTranslator(), report);
        headerTableModel.setPrinting(true);
        PrintColumnHeaderTableModel printHeaderTableModel = new PrintColumnHeaderTableModel(headerTableModel);
        PrintColumnHeaderCellRenderer headerCellRenderer = new PrintColumnHeaderCellRenderer(report, printHeaderTableModel);

        startPrintPageNumber = getStartPrintPageNumber();

        //calculate scaling
        double fitToWidthScale = CommonUtilities.pointsToPixels((float) printer.getPageFormat().getImageableWidth()) / headerTableModel.getTotalPreferredColumnWidth();
        if (fitToWidthScale > 1.0) {
            fitToWidthScale = 1.0;
        }

        boolean fitWidth = printerSetting.isFitWidthToPage();
        boolean fitHeight = printerSetting.isFitHeightToPage();

        //disable fitHeight for fitToPageContinuous
        if (printerSetting.getPageBreakOption() == 1) {
            fitHeight = false;
        }

        //disable fitHeight on RowBreaks, fitWidth is not affected
        if (printerSetting.getPageBreakOption() == 2) {
            fitHeight = false;
        }

        LogicalPageJ2FlowPrinter continuousFlowPrinter = null;

        // Only the continuous option uses a shared flow, which is added to the printer after the
        // loop.
        if (printerSetting.getPageBreakOption() == 1) {
            continuousFlowPrinter = new LogicalPageJ2FlowPrinter();
        }

        for (int i = startPage; i <= endPage && i < report.getReportData().getPages().size(); i++) {

            LogicalPageJ2FlowPrinter logicalPagePrinter = new LogicalPageJ2FlowPrinter();

            J2TextPrinter notesPrinter = null;
            J2TablePrinter chartsPrinter = null;
            J2FlowPrinter bodyPrinter = new J2FlowPrinter();

            ReportPageData pageData = report.getReportData().getPages().get(i);
            // A null page still gets an empty root, so a body printer is produced, while notes and
            // charts are skipped for it.
            ReportDataRow root = (pageData != null) ? pageData.getRoot() : new ReportDataRow();

            if (printerSetting.getPageBreakOption() == 2) {
                //ROW BREAKS, each row starts in a NEW PAGE
                List<ReportDataRow> childRowsList = root.getChildRowsList();
                for (ReportDataRow childRow : childRowsList) {
                    ReportDataRow cRoot = new ReportDataRow();
                    cRoot.addChildRow(childRow);
                    J2TablePrinter tablePrinter = createCellsTablePrinter(cRoot, headerCellRenderer, true).get(0);

                    if (fitWidth) {
                        tablePrinter.setHorizontalPageRule(0); 
                    }
                    // A scale of one pixel expressed in points, applied to each table printer.
                    tablePrinter.setScale(CommonUtilities.pixelsToPoints(1.0f));

                    bodyPrinter.addFlowable(tablePrinter);
                    bodyPrinter.addFlowable(new PageEject());
                }
            }
            else {
                // Forced row breaks can split the body into several tables, and page ejects go
                // only between them: three tables flow as table, eject, table, eject, table.
                List<J2TablePrinter> tablePrinters = createCellsTablePrinter(root, headerCellRenderer, false);
                int b=0;
                for (J2TablePrinter tablePrinter : tablePrinters) {
                    if (fitWidth) {
                        tablePrinter.setHorizontalPageRule(0);
                    }
                    if (fitHeight) {
                        tablePrinter.setVerticalPageRule(0);
                    }
                    tablePrinter.setScale(CommonUtilities.pixelsToPoints(1.0f));
                    bodyPrinter.addFlowable(tablePrinter);
                    if (tablePrinters.size() > 1 && b != tablePrinters.size()-1) {
                        bodyPrinter.addFlowable(new PageEject());
                    }
                    b++;
                }
            }

            //create notes printers
            String noteString = null;
            // Notes are built only when they are shown and the selection type is not 3.
            if (pageData != null &&
                    pageLayout.isDisplayNotes() &&
                    report.getReportDefinition().getReportPage().getReportPageSelection().getSelectionType() != 3) {
                noteString = pageData.getNotesString(getMessageTranslator(),
                        pageLayout,
                        pageSelection.getRunTimeVersion(),
                        pageSelection.getRunTimeYear());
                double imageableWidth = printer.getPageFormat().getImageableWidth();
                notesPrinter = createNotesPrinter(noteString, imageableWidth);
                if (notesPrinter != null) {
                    // When fitting width, notes use the same scale as the body; otherwise they
                    // keep their natural size.
                    double fitNotesWidthScale = fitToWidthScale;
                    if (fitWidth) {
                        notesPrinter.setScale(fitNotesWidthScale);
                    }
                } else {
                    // Blank notes, or HTML notes with no plain text, produce no printer, and
                    // noteString is cleared to match.
                    noteString = null;
                }
            }

            //create charts printer
            if (pageData != null &&
                    pageLayout.isDisplayCharts() &&
                    report.getReportDefinition().getReportCharts().size() > 0) {

                chartsPrinter = createChartsTablePrinter(pageData);
                if (fitWidth) {
                    chartsPrinter.setHorizontalPageRule(0);
                }
                if (fitHeight) {
                    chartsPrinter.setVerticalPageRule(0);
                } else {
                    // enable 90% split pagination on charts
                    chartsPrinter.setVerticalPageRule(5);
                    chartsPrinter.setMaximumPaginationGap(0.9);
                }
                chartsPrinter.setScale(CommonUtilities.pixelsToPoints(1.0f));
            }

            //merge these flows together

            //NOTES
            if (notesPrinter != null && pageLayout.isDisplayNotesAbove() && pageLayout.isDisplayNotes()) {
                logicalPagePrinter.addFlowable(notesPrinter);
                if (pageLayout.isPageBreakForNotes()) {
                    logicalPagePrinter.addFlowable(new PageEject());
                } 
                else {
                    //add a small gap after the notes
                    logicalPagePrinter.addFlowable(new VerticalGap(0.2));
                }
            }

            //CHARTS
            if (chartsPrinter != null && pageLayout.isDisplayChartsAbove()) {
                logicalPagePrinter.addFlowable(chartsPrinter);
                if (pageLayout.isPageBreakForCharts()) {
                    logicalPagePrinter.addFlowable(new PageEject());
                } 
                else {
                    //add a small gap after the charts
                    logicalPagePrinter.addFlowable(new VerticalGap(0.2));
                }
            }

            //BODY
            logicalPagePrinter.addFlowable(bodyPrinter);

            //CHARTS
            if (chartsPrinter != null && !pageLayout.isDisplayChartsAbove()) {
                if (pageLayout.isPageBreakForCharts()) {
                    logicalPagePrinter.addFlowable(new PageEject());
                } 
                else {
                    //add a small gap before the charts
                    logicalPagePrinter.addFlowable(new VerticalGap(0.2));
                }
                logicalPagePrinter.addFlowable(chartsPrinter);
            }

            //NOTES
            if (notesPrinter != null && !pageLayout.isDisplayNotesAbove() && pageLayout.isDisplayNotes()) {
                if (pageLayout.isPageBreakForNotes()) {
                    logicalPagePrinter.addFlowable(new PageEject());
                } else {
                    //add a small gap before the notes
                    logicalPagePrinter.addFlowable(new VerticalGap(0.2));
                }
                logicalPagePrinter.addFlowable(notesPrinter);
            }

            // The scale given to the header and footer labels. With fitWidth it follows
            // fitToWidthScale. Otherwise it stays 1.0 unless the report columns are wider than the
            // printable width. In that case it takes the smaller of the header and footer fit
            // ratios, each capped at 1.0, and the labels stop using report column widths; ratios
            // 0.8 and 0.6 give 0.6.
            double scale = 1.0; //scale factor to print body without any changes
            boolean useReportColumnWidth = true; //use report column width by default
            if (fitWidth) {
                //scale to page width
                scale = fitToWidthScale;
            }
            else {
                //if fitWidth is false...
                //check which one is the limit? Body or Header/Footer? 
                //Think about fitting the widest one in the page width

                double headerScale = CommonUtilities.pointsToPixels((float) printer.getPageFormat().getImageableWidth()) / getHeaderTotalWidth();
                double footerScale = CommonUtilities.pointsToPixels((float) printer.getPageFormat().getImageableWidth()) / getFooterTotalWidth();
                if (headerScale > 1.0) {
                    headerScale = 1.0;
                }
                if (footerScale > 1.0) {
                    footerScale = 1.0;
                }
                double headerFooterScale = (headerScale < footerScale) ? headerScale : footerScale;

                //check whether the report column width is larger than imageable area of page width
                boolean wideTable = CommonUtilities.pointsToPixels((float) printer.getPageFormat().getImageableWidth()) /
                        report.getReportDefinition().getTotalReportColumnWidth() < 1.0f;

                if (wideTable) {
                    //set the scale to headerFooterScale
                    scale = headerFooterScale;
                    useReportColumnWidth = false;
                }
            }

            // Set here for the build; PrintableWrapper sets them again from the stored
            // PrintPageInfo when each page is drawn, since one pair of labels serves all pages.
            headerLabel.setUseReportColumnWidth(useReportColumnWidth);
            footerLabel.setUseReportColumnWidth(useReportColumnWidth);
            headerLabel.setScale(scale);
            footerLabel.setScale(scale);

            int pageBreakOption = printerSetting.getPageBreakOption();

            // Options 0 and 2 make each logical page its own pageable. Its PrintPageInfo holds
            // that page's own page count and is attached to the flow, so its wrapper returns it
            // directly without searching the list.
            if (pageBreakOption == 0 || pageBreakOption == 2) {
                printer.addPageable(logicalPagePrinter);

                //need to keep PageData along with the actual page, when separate pages option is being set
                PrintPageInfo iPageInfo = new PrintPageInfo(pageData, logicalPagePrinter.getNumberOfPages(), scale, useReportColumnWidth);
                printPageInfo.add(iPageInfo);
                logicalPagePrinter.setPrintPageInfo(iPageInfo);
            }

            // Option 1 adds the logical page to the shared flow. The stored count is the flow's
            // running total after this page and its separator are added, so the counts in
            // printPageInfo are cumulative.
            if (pageBreakOption == 1) {
                continuousFlowPrinter.addFlowable(logicalPagePrinter);

                //add page break based on page layout
                boolean addPageBreak = false;
                // A page eject between logical pages is used only when notes are shown with page
                // breaks and this is not the last page printed. With notes above, it is used when
                // the next report page yields a notes string; with notes below, it is used when
                // this page printed notes. In every other case a 0.2 gap separates the pages.
                if (i < endPage && i + 1 < report.getReportData().getPages().size()
                        && pageLayout.isPageBreakForNotes() && pageLayout.isDisplayNotes()) {
                    ReportPageData nextPageData = report.getReportData().getPages().get(i + 1);
                    String nextNoteString = null;
                    if (nextPageData != null) {
                        nextNoteString = nextPageData.getNotesString(getMessageTranslator(),
                                pageLayout,
                                pageSelection.getRunTimeVersion(),
                                pageSelection.getRunTimeYear());
                    }

                    if (pageLayout.isDisplayNotesAbove() && nextNoteString != null) {
                        addPageBreak = true;
                    }

                    if (!pageLayout.isDisplayNotesAbove() && notesPrinter != null) {
                        addPageBreak = true;
                    }
                }

                if (addPageBreak) {
                    continuousFlowPrinter.addFlowable(new PageEject());
                } 
                else {
                    //add a small gap between logical pages
                    continuousFlowPrinter.addFlowable(new VerticalGap(0.2));
                }
                
                PrintPageInfo iPageInfo = new PrintPageInfo(pageData, continuousFlowPrinter.getNumberOfPages(), scale, useReportColumnWidth);
                printPageInfo.add(iPageInfo);
            }
        }

        //for fitToPageContinuous, continuousFlowPrinter should be added to J2Printer
        if (continuousFlowPrinter != null) {
            printer.addPageable(continuousFlowPrinter);
        }
        
        return printer;
    }

    private J2Printer14 createJ2Printer(PrinterJob printerJob) {

        // The subclass disposes of objects from the previous run before a new printer is created.
        disposeOldObjects();

        J2Printer14 printer = null;

        String lic = "J2PRINTERWORKS-LICENSE-KEY";

        if (printerJob == null) {
            printer = new J2Printer14(lic);
        }
        else {
            printer = new J2Printer14(lic, printerJob);
        }
        // The library's own print dialog is turned off because print() shows the standard dialog
        // itself. printerAttr is handed over so that orientation, printable area, copies and job
        // name apply.
        printer.setPrintDialogUsed(false);
        printer.setPrintRequestAttributeSet(printerAttr);
        printer.setCrossPlatformDialogs(true);
        PrintingEventHandler peh = getPrintingEventHandler(printer);
        if (peh != null)  {
            printer.addPropertyChangeListener(peh);
        }
        
        // All six header and footer slots are emptied first. The shared labels then go into one
        // slot pair chosen by horizontal alignment: 0 is left, 1 is center, 2 is right, and any
        // other value is left.
        printer.setLeftHeader("");
        printer.setLeftFooter("");
        printer.setCenterHeader("");
        printer.setCenterFooter("");
        printer.setRightHeader("");
        printer.setRightFooter("");

        // The labels take their width from the printer's page format, which is read after the
        // attribute set is applied.
        double imageableWidth = printer.getPageFormat().getImageableWidth();

        headerLabel.setImageableWidth(imageableWidth);
        footerLabel.setImageableWidth(imageableWidth);

        //inspect the printerSetting to setup header and footer alignment
        switch (printerSetting.getHorzAlignment()) {
            case 0:
                printer.setLeftHeader(headerLabel);
                printer.setLeftFooter(footerLabel);
                break;
            case 1:
                printer.setCenterHeader(headerLabel);
                printer.setCenterFooter(footerLabel);
                break;
            case 2:
                printer.setRightHeader(headerLabel);
                printer.setRightFooter(footerLabel);
                break;
            default:
                printer.setLeftHeader(headerLabel);
                printer.setLeftFooter(footerLabel);
        }

        printer.setHeaderStyle(0);
        printer.setFooterStyle(0);

        return printer;
    }

    /**
     * Returns null for notes that are null, blank, or HTML with no plain text. Otherwise it
     * renders the HTML in an editor pane sized for printing and wraps that pane in a
     * J2TextPrinter.
     */
    private J2TextPrinter createNotesPrinter(String noteString, double imageableWidth) {
        if (noteString == null || noteString.trim().length() == 0 ||
                CommonUtilities.getPlainTextLengthForHTML(noteString) == 0) {
            return null;
        }
        //turn page break markers into form feed paragraphs
        noteString = noteString.replace("<p>--pagebreak--</p>", "<p>&#12;</p>");
        noteString = noteString.replace("--pagebreak--", "<p>&#12;</p>");
        HTMLPrintComponent htmlEC = HTMLPrintComponentFactory.createDefaultInstance();
        htmlEC.setContent(noteString);
        JEditorPane notesPane = htmlEC.getTextComponent();
        notesPane.setBorder(null);
        JScrollPane notesScroller = new JScrollPane(notesPane);
        notesScroller.setBorder(null);

        // Notes are as wide as the report columns. Only when that width is narrower than the
        // printable width in pixels, and stretching is enabled, do they take the full printable
        // width and align left.
        int width = report.getReportDefinition().getTotalReportColumnWidth();
        int horzAlignment = translateAlignment(printerSetting.getHorzAlignment());

        //override to only stretch across page
        if ((width < CommonUtilities.pointsToPixels((float) imageableWidth)) &&
                printerSetting.isStretchNotesAcrossPage()) {
            width = (int) CommonUtilities.pointsToPixels((float)imageableWidth);
            // override to left justify this good size
            horzAlignment = translateAlignment(0);
        }
        // Set large sizes, so that j2printer will prorate and create multiple pages when necessary
        notesScroller.getViewport().setPreferredSize(new Dimension(width, 20000));
        notesScroller.getViewport().setMaximumSize(new Dimension(width, 20000));
        notesPane.setPreferredSize(new Dimension(width, 20000));
        notesPane.setMaximumSize(new Dimension(width, 20000));

        //pack the notes scroller before reading out the notesPane's preferred size.
        pack(notesScroller);
        // The pane is then sized to the preferred size it reports after packing at the chosen
        // width.
        notesPane.setSize(notesPane.getPreferredSize());

        //create a J2TextPrinter with proper notesPane
        J2TextPrinter notesPrinter = new J2TextPrinter(notesPane) {

            // After normal drawing it adds a black line of width aw along the top edge, but only
            // when a graphics context is present and ah equals nh.
            public void printFlowable(Graphics g, int aw, int ah, int nw, int nh) {
                // Draw a single line at the top to separate pages
                super.printFlowable(g, aw, ah, nw, nh);
                if (g != null && ah == nh) {
                    Graphics2D g2d = (Graphics2D) g;
                    g2d.setColor(Color.black);
                    g2d.drawLine(0, 0, aw, 0);
                }
            }
        };
        notesPrinter.setCloningUsed(false);
        notesPrinter.setHorizontalAlignment(horzAlignment);
        notesPrinter.setDirectPrint(true);
        notesPrinter.setWYSIWYG(true);
        notesPrinter.setPrintHTMLComments(false);
        //J2Printer splits notes onto two pages, if remaining area for notes is, say,
        //10% of the page. That leaves only 10% on second page, which can be lost if the report
        //has footers on the printouts. We'll demand that at least 50% of the first page
        //is filled with notes
        notesPrinter.setMaximumPaginationGap(0.5);
        return notesPrinter;
    }

    /**
     * Builds a cells table for the given root through the report's table factory, prepares it for
     * printing and returns table printers over it. With singleTable, or when the report has no
     * forced row breaks, the list holds exactly one printer. Otherwise it holds one printer per
     * page-break section, and all of them share the same JTable.
     */
    private List<J2TablePrinter> createCellsTablePrinter(ReportDataRow root,
            PrintColumnHeaderCellRenderer headerCellRenderer, boolean singleTable) {
        Pair<ReportViewCellsTableModel, JScrollPane> cellsPair = new ReportTableFactory(getMessageTranslator(), report).createCellsTable(0);
        ReportViewCellsTableModel cellsTableModel = cellsPair.getFirstEntry();
        // Auto-resize is off so columns keep their own widths instead of being fitted to the
        // viewport.
        cellsTableModel.getBaseTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        cellsTableModel.setRoot(root);
        // Indicate that we are printing
        cellsTableModel.setPrinting(true);
        // Set color of grid lines
        TableCellRenderer cellRenderer = cellsTableModel.getColumnRenderer(0);
        if (cellRenderer instanceof ReportCellRenderer) {
            ((ReportCellRenderer) cellRenderer).setGridColor(Color.darkGray);
            // Indicate that we are printing
            ((ReportCellRenderer) cellRenderer).setPrinting(true);
        }
        //set every column's header renderer to the print header cell renderer
        int i=0;
        while (i < cellsTableModel.getBaseTable().getColumnModel().getColumnCount()) {
            cellsTableModel.getBaseTable().getColumnModel().getColumn(i).setHeaderRenderer(headerCellRenderer);
            i++;
        }
        cellsTableModel.getBaseTable().setHeaderHeight(headerCellRenderer.getHeaderHeight());
        setTableBorder(cellsTableModel.getBaseTable());
        // The scroll pane is packed through the subclass hook before any table printer is created
        // over the table.
        pack(cellsPair.getSecondEntry());
        List<J2TablePrinter> printers = new ArrayList<J2TablePrinter>();
        if (singleTable || !report.getReportDefinition().isForcedBreaksInRows()) { 
            J2TablePrinter cellsTable = new J2TablePrinter(cellsTableModel.getBaseTable());
            cellsTable.setOutsideLines(false);
            cellsTable.setHorizontalAlignment(translateAlignment(printerSetting.getHorzAlignment()));
            printers.add(cellsTable);
        }
        else {
            for (Pair<Integer, Integer> section : cellsTableModel.getPageBreakSections()) {
                J2TablePrinter cellsTable = new J2TablePrinter(cellsTableModel.getBaseTable());
                cellsTable.setOutsideLines(false);
                cellsTable.setHorizontalAlignment(translateAlignment(printerSetting.getHorzAlignment()));
                // Each printer covers all columns and the rows given by the section's first and
                // second entries.
                cellsTable.setPrintArea(0, section.getFirstEntry(), cellsTableModel.getColumnCount(), section.getSecondEntry());
                printers.add(cellsTable);
            }
        }
        return printers;
    }

    /**
     * Builds the charts table for one report page, packs it through its scroll pane and prints it
     * without outside lines, aligned like the body.
     */
    private J2TablePrinter createChartsTablePrinter(ReportPageData pageData) {
        ChartsDisplayTable table = new ChartsDisplayTable(getMessageTranslator(), report.getReportDefinition());
        table.setReportPageData(pageData);
        pack(new JScrollPane(table));
        J2TablePrinter tablePrinter = new J2TablePrinter(table);
        tablePrinter.setOutsideLines(false);
        tablePrinter.setHorizontalAlignment(translateAlignment(printerSetting.getHorzAlignment()));
        return tablePrinter;
    }

    /**
     * Maps the 0/1/2 alignment setting to the -1/0/1 values passed to the J2 printers; any other
     * value gives -1, the same as 0.
     */
    private int translateAlignment(int alignment) {
        switch (alignment) {
            case 0: return -1;
            case 1: return 0;
            case 2: return 1;
        }
        return -1;
    }

    /**
     * Draws outer lines to match the grid options: horizontal only gives a bottom line, vertical
     * only gives left and right lines, and both give left, bottom and right lines. With neither,
     * the table's border is left unchanged, and no top line is drawn in any case.
     */
    private void setTableBorder(JTable table) {
        boolean vert = report.getReportDefinition().getReportControl().isVerticalGrid();
        boolean horz = report.getReportDefinition().getReportControl().isHorizontalGrid();
        if (horz && !vert)
            table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
        if (!horz && vert)
            table.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.BLACK));
        if (horz && vert)
            table.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.BLACK));
    }
    
    /**
     * The translator's locale is used for the job name attribute.
     */
    protected Locale getLocale() {
        return translator.getLocale(); 
    }
    
    /**
     * Wraps one page's Printable so that, before the page is drawn, the shared header and footer
     * labels receive the page number and the settings of the report page that physical page
     * belongs to.
     */
    private class PrintableWrapper implements Printable {

        private Printable printable;
        private PrintPageInfo iPageInfo = null;

        public PrintableWrapper(Printable printable) {
            this.printable = printable;
        }

        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

            // The shown page number is pageIndex + startPrintPageNumber, while updateHeaderFooter
            // receives one less. With a start of 1, index 0 shows page 1 and passes 0.
            headerLabel.getPainter().setPageNo(pageIndex + startPrintPageNumber);
            footerLabel.getPainter().setPageNo(pageIndex + startPrintPageNumber);
            // When no info is found, the labels keep the data, scale and width mode set for the
            // page drawn before.
            PrintPageInfo pageInfo = getPrintPageInfo(pageIndex);
            if (pageInfo != null) {
                headerLabel.getPainter().updateHeaderFooter(report.getReportDefinition().getReportPage(), pageInfo.pageData, pageIndex + startPrintPageNumber - 1);
                footerLabel.getPainter().updateHeaderFooter(report.getReportDefinition().getReportPage(), pageInfo.pageData, pageIndex + startPrintPageNumber - 1);
                headerLabel.setUseReportColumnWidth(pageInfo.useReportColumnWidth);
                footerLabel.setUseReportColumnWidth(pageInfo.useReportColumnWidth);
                headerLabel.setScale(pageInfo.pageScale);
                footerLabel.setScale(pageInfo.pageScale);
            }
            return printable.print(graphics, pageFormat, pageIndex);
        }

        public void setPrintPageInfo(PrintPageInfo iPageInfo) {
            this.iPageInfo = iPageInfo;
        }

        /**
         * An attached info, as set in options 0 and 2, is returned first. Otherwise the list is
         * scanned with a running count, and an entry matches only when the count before it equals
         * pageIndex. With continuous counts 2 and 5, index 0 gives the first entry, index 2 gives
         * the second, and indices 1, 3 and 5 give null.
         */
        public PrintPageInfo getPrintPageInfo(int pageIndex) {
            if (iPageInfo != null) {
                return iPageInfo;
            }

            int numberOfPages = 0;
            for (PrintPageInfo pageInfo : printPageInfo) {
                if (numberOfPages == pageIndex) {
                    return pageInfo;
                }

                if (report.getReportDefinition().getReportPage().getReportPagePrinting().getPageBreakOption() == 1) {
                    //in a continuous flow the stored page count is already cumulative
                    numberOfPages = pageInfo.numberOfPages;
                }
                else {
                    numberOfPages += pageInfo.numberOfPages;
                }
            }
            return null;
        }
    }

    /**
     * Record for one report page: its data for headers and footers, a page count, and the scale
     * and column-width mode chosen for its labels. The count is the logical page's own count in
     * options 0 and 2 and the continuous flow's running total in option 1.
     */
    private class PrintPageInfo {

        private ReportPageData pageData;
        private int numberOfPages;
        private double pageScale;
        private boolean useReportColumnWidth;

        PrintPageInfo(ReportPageData pageData, int numberOfPages, double pageScale, boolean useReportColumnWidth) {
            this.pageData = pageData;
            this.numberOfPages = numberOfPages;
            this.pageScale = pageScale;
            this.useReportColumnWidth = useReportColumnWidth;
        }
    }
    /**
     * Flow printer that wraps each Printable it returns in a PrintableWrapper carrying this flow's
     * attached PrintPageInfo. That info is null when none was attached, as for the continuous
     * flow.
     */
    private class LogicalPageJ2FlowPrinter extends J2FlowPrinter {

        private PrintPageInfo iPageInfo = null;

        public void setPrintPageInfo(PrintPageInfo iPageInfo) {
            this.iPageInfo = iPageInfo;
        }

        public Printable getPrintable(int pageIndex) {
            PrintableWrapper wrapper = new PrintableWrapper(super.getPrintable(pageIndex));
            wrapper.setPrintPageInfo(this.iPageInfo);
            return wrapper;
        }
    }

    /**
     * Hooks supplied by subclasses. pack is called on each notes, cells or charts component before
     * a J2 printer is made for it, and disposeOldObjects runs at the start of each printer build.
     */
    protected abstract void pack(Component c);
    protected abstract int getStartPrintPageNumber();
    protected abstract int getHeaderTotalWidth();
    protected abstract int getFooterTotalWidth();    
    protected abstract PrintingEventHandler getPrintingEventHandler(J2Printer p);
    protected abstract void setCursorWait();
    protected abstract void setCursorDefault();
    protected abstract void resetLookAndFeel(LookAndFeel laf);
    protected abstract PrintService getPrintService();
    protected abstract void setPrintService(PrintService ps);    
    protected abstract void disposeOldObjects();
}
