/*
 * Selects the drawing pen from the series style held in seriesStyle, which setSeriesStyle must
 * supply before selectPen runs, and reports that style as the line format.
 */
package chart;

public class PieSlicePen extends SeriesLinesPainter {
  SeriesSource seriesStyle;

  PieSlicePen(AxisInfo index) {
    super(index.m_painter);
  }

  @Override
  public void selectPen(com.mirafen.paint.DeviceContext dc) {
    m_painter.selectPen(dc, seriesStyle.getLineStyle(),
      seriesStyle.getAutoPaletteIndex(), seriesStyle.getAutoLineWidth());
  }

  @Override
  ChartObject getLineFormat() {
    return seriesStyle;
  }

  void setSeriesStyle(SeriesSource source) {
    seriesStyle = source;
  }
}
