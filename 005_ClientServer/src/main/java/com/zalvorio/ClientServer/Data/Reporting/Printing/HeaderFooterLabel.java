/*
 * Shows a report's page header or footer row as a Swing label, with screen painting handed to a
 * ReportHeaderFooterPainter built at construction for location 0 (header) or 1 (footer). Printing
 * scales the graphics from screen pixels to printer points and prints through super.print. For a
 * footer whose painter has at least one component, it then draws a black rule across the top, and
 * the caller's transform is restored at the end. setScale recomputes the preferred size from a
 * width source chosen by useReportColumnWidth and from the layout's header or footer height.
 */
package com.zalvorio.ClientServer.Data.Reporting.Printing;

import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportHeaderFooterPainter;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

public class HeaderFooterLabel extends JLabel {
    private MessageTranslator translator;
    private Report report;
    private double scale;
    private boolean isHeader;
    private ReportHeaderFooterPainter painter;
    /**
     * When true, widths come from the report's total column width; when false, the imageable width
     * is converted from points to pixels.
     */
    private boolean useReportColumnWidth = true;
    /**
     * 0 means unset, and getImageableWidth then falls back to the painter's total width.
     */
    private double imageableWidth = 0;

    public HeaderFooterLabel(MessageTranslator translator, Report report, double scale, boolean isHeader) {
        this.translator = translator;
        this.report = report;
        this.scale = scale;
        this.isHeader = isHeader;
        createHeaderFooterPainter();
    }

    private void createHeaderFooterPainter() {
        // 0 = header row, 1 = footer row
        int location = isHeader ? 0 : 1;
        painter = new ReportHeaderFooterPainter(translator, report, null, null, null, null, location);
    }

    @Override
    public void paint(final Graphics g) {
        painter.paint(g);
    }
    
    @Override
    public void print(final Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Saved so the scaling below is undone at the end and does not affect whatever the caller
        // prints next.
        AffineTransform oldTrans = g2d.getTransform();

        // Scale from screen pixels to printer points
        double sc = CommonUtilities.pixelsToPoints((float) scale);
        g2d.scale(sc, sc);

        super.print(g2d);

        // The rule is drawn at y=0 in scaled coordinates, so it lies along the footer's top edge.
        if (!isHeader && getPainter().isAnyComponentExists()) {
            g2d.setColor(Color.black);
            int width = useReportColumnWidth ? report.getReportDefinition().getTotalReportColumnWidth() : (int) CommonUtilities.pointsToPixels((float) getImageableWidth());
            g2d.drawLine(0, 0, width, 0);
        }

        g2d.setTransform(oldTrans);
    }

    public void setScale(double scale) {
        this.scale = scale;
        // Only setScale recomputes the preferred size, so setUseReportColumnWidth and
        // setImageableWidth take effect on the size only when setScale is called after them.
        updatePreferredSize();
    }

    private void updatePreferredSize() {
        int width = useReportColumnWidth ? report.getReportDefinition().getTotalReportColumnWidth() : (int) CommonUtilities.pointsToPixels((float) getImageableWidth());
        int height = isHeader ? report.getReportDefinition().getReportPage().getReportPageLayout().getHeaderHeight() : report.getReportDefinition().getReportPage().getReportPageLayout().getFooterHeight();
        double sc = CommonUtilities.pixelsToPoints((float) scale);
        // The int casts truncate: a width of 500 with sc of 0.75 gives 375.
        width = (int) (width * sc);
        height = (int) (height * sc);
        setPreferredSize(new Dimension(width, height));
    }

    public ReportHeaderFooterPainter getPainter() {
        return painter;
    }

    public boolean isUseReportColumnWidth() {
        return useReportColumnWidth;
    }

    public void setUseReportColumnWidth(boolean useReportColumnWidth) {
        this.useReportColumnWidth = useReportColumnWidth;
    }

    public double getImageableWidth() {
        if (imageableWidth == 0)
            return painter.getTotalWidth();
        return imageableWidth;
    }

    public void setImageableWidth(double imageableWidth) {
        this.imageableWidth = imageableWidth;
    }
}
