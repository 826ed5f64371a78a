/*
 * Shape host whose shape is a FieldButton, supplying FieldButton's view and controller; the
 * controller wraps m_view, which must already be a FieldButton.View.
 */
package com.mirafen.ss;

import com.mirafen.mvc.ComponentView;
import com.mirafen.mvc.ViewComponent;
import com.mirafen.mvc.ViewController;

public class FieldButtonHost extends ShapeHost {

    public FieldButtonHost(SSView view, ViewComponent parent) {
        super(view, parent);
    }

    public FieldButton getFcButton() {
        return (FieldButton) getShape();
    }

    @Override
    ViewController createController(ChartSeries series) {
        return new FieldButton.Controller((FieldButton.View) m_view);
    }

    @Override
    ComponentView createView(ChartSeries series) {
        return new FieldButton.View(this);
    }
}
