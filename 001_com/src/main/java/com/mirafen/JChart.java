package com.mirafen;

import chart.Chart;
import chart.ChartFacade;

import com.mirafen.util.ThreadLocale;

/**
 * The public handle of a chart: the chart model (or its facade, as chart events carry it), the
 * locale group it works in and, for a handle made by create, the plot group and annotation it is
 * about (-1 for the whole chart).
 */
public class JChart
{
  private final Chart chart;
  private final ChartFacade model;
  private final ThreadLocale group;
  private final int plotIndex;
  private final int annotationIndex;

  JChart(Chart chart, ThreadLocale group)
  {
    this(chart, null, group, -1, -1);
  }

  JChart(ChartFacade model)
  {
    this(null, model, null, -1, -1);
  }

  private JChart(Chart chart, ChartFacade model, ThreadLocale group, int plotIndex, int annotationIndex)
  {
    this.chart = chart;
    this.model = model;
    this.group = group;
    this.plotIndex = plotIndex;
    this.annotationIndex = annotationIndex;
  }

  /** A handle on plot group plotIndex and annotation annotationIndex of the chart. */
  static JChart create(Chart chart, int plotIndex, int annotationIndex)
  {
    return new JChart(chart, null, null, plotIndex, annotationIndex);
  }
}
