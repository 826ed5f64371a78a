/*
 * Preview component that rebuilds its content from the designer's current chart on each
 * updateComponentFromModel call: the chart panel of a fresh ReportChartUIRenderer when a chart is
 * current, otherwise a blank white label. As a wired component it only reads the model, since
 * updateModelFromComponent does nothing.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignChart;

import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Chart.ReportChartUIRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportChart;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WiredChartPanel extends JPanel implements WiredComponent {

    private ReportDesignWiredDataModel wiring;
    private int componentId;
    private JLabel label;
    private ReportChartUIRenderer reportChartRenderer;

    public WiredChartPanel(ReportDesignWiredDataModel wiring, int componentId) {
        this.wiring = wiring;
        this.componentId = componentId;
        setLayout(new BorderLayout());
        // Placeholder shown when no chart is current; the same label is re-added on each such
        // update.
        label = new JLabel("");
        label.setBackground(Color.WHITE);
        label.setOpaque(true);
        add(label, BorderLayout.WEST);
    }

    public void updateModelFromComponent() {
    }

    public void updateComponentFromModel() {
        // Clearing the panel first drops the previous chart or label, so each update leaves
        // exactly one child in the WEST slot.
        this.removeAll();
        ReportChart currentChart = wiring.getReport().getReportDefinition().getCurrentChart();
        if (currentChart != null) {
            // A new renderer is built on each call, so the preview reflects the definition's
            // latest edits rather than a cached chart.
            reportChartRenderer = new ReportChartUIRenderer(wiring.getApplication(), wiring.getReport().getReportDefinition(), currentChart);
            this.add(reportChartRenderer.getChartPanel(), BorderLayout.WEST);
        }
        else {
            reportChartRenderer = null;
            this.add(label, BorderLayout.WEST);
        }
        // validate lays out the newly added child and repaint redraws it; without them a swapped
        // child may not appear until the next layout pass.
        this.validate();
        this.repaint();
    }

    public JComponent getBaseComponent() {
        return this;
    }

    public int getBaseComponentId() {
        return componentId;
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }
}
