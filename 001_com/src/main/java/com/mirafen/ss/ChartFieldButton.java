package com.mirafen.ss;

import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.Drawing;

/**
 * A field button of a pivot chart: a FieldButton that knows the chart it is shown on. A
 * ChartButtonHost shows it.
 */
public class ChartFieldButton extends FieldButton {
    private final chart.Chart chart;

    public ChartFieldButton(Sheet sheet, Drawing drawing, ClientAnchor anchor, chart.Chart chart) {
        super(sheet, drawing, anchor, false);
        this.chart = chart;
    }

    /** The chart the button belongs to. */
    public chart.Chart getChart() {
        return chart;
    }

    /** The face of the button; its host is a ChartButtonHost. */
    public static class View extends FieldButton.View {
        public View(ChartButtonHost host) {
            super(host);
        }
    }

    public static class Controller extends FieldButton.Controller {
        public Controller(View view) {
            super(view);
        }
    }
}
