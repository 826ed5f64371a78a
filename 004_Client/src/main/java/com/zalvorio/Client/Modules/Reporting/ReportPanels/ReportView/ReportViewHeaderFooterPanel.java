/*
 * A white, double-buffered panel that draws a report's header or footer by handing its Graphics to
 * an optional ReportHeaderFooterPainter after the normal Swing paint.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportHeaderFooterPainter;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/*
* contains report header and footer painter
*/
public class ReportViewHeaderFooterPanel extends JPanel {

    private Application application;
    private Report report;

    /**
     * Stays null until setPainter is called, and paint then draws only the plain background and
     * children.
     */
    private ReportHeaderFooterPainter painter = null;

    public ReportViewHeaderFooterPanel(Application application, Report report) {
        super();
        this.application = application;
        this.report = report;
        setDoubleBuffered(true);
        setBackground(Color.white);
    }

    public void setPainter(ReportHeaderFooterPainter painter) {
        this.painter = painter;
    }

    public ReportHeaderFooterPainter getPainter() {
        return painter;
    }

    public void paint(Graphics g) {
        // The default paint runs first so the painter draws on top of the cleared background and
        // any child components.
        super.paint(g);
        if (getPainter() != null)
            getPainter().paint(g);
    }

}
