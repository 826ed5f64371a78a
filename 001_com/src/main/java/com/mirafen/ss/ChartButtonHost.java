/*
 * Field-button host for chart buttons: its shape is a ChartFieldButton, and it supplies that
 * class's view and controller in place of the plain field-button ones.
 */
package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;

public class ChartButtonHost extends FieldButtonHost {

    public ChartButtonHost(SSView view, ViewComponent parent) {
        super(view, parent);
    }

    public chart.Chart getChart() {
        return getFcFieldButton().getChart();
    }

    public ChartFieldButton getFcFieldButton() {
        return (ChartFieldButton) getShape();
    }

    /**
     * Wraps the current m_view, which must already be a ChartFieldButton.View, such as the one
     * createView returns, or the cast fails.
     */
    @Override
    ViewController createController(ChartSeries series) {
        return new ChartFieldButton.Controller((ChartFieldButton.View) m_view);
    }

    @Override
    ComponentView createView(ChartSeries series) {
        return new ChartFieldButton.View(this);
    }
}
