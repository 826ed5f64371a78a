package graphics;

import com.mirafen.JChart;

import java.util.EventObject;

/**
 * A chart event as chart observers see it: the chart it is about.
 */
public class ChartDelegate extends EventObject {
    private final JChart chart;

    public ChartDelegate(JChart chart) {
        super(chart);
        this.chart = chart;
    }

    public JChart getChart() {
        return chart;
    }
}
