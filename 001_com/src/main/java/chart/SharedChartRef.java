/*
 * Chart object that defers to an AxisOwner: getChart returns the owner's chart, and notifyChanged
 * marks the owner's scale invalid. sharedCopy maps the source's owner to its counterpart in the
 * copy context, so a copy points into the copied graph.
 */
package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class SharedChartRef extends ChartObject {
  private AxisOwner chartSource;

  SharedChartRef(AxisOwner chartSource) {
    this.chartSource = chartSource;
  }

  protected SharedChartRef(SharedChartRef b, CopyContext cc) {
    super(b, cc);
  }

  @Override
  public CloneableNode sharedNewInstance(CopyContext cc) {
    return new SharedChartRef(this, cc);
  }

  @Override
  public void sharedCopy(BufferKey src, CopyContext cc) {
    SharedChartRef axis = (SharedChartRef) src;
    super.sharedCopy(src, cc);
    // The copy constructor leaves chartSource unset; it is assigned only here.
    chartSource = (AxisOwner)ChartValidator.getDstCopy(axis.chartSource, cc);
  }


  @Override
  Chart getChart() {
    return chartSource.getChart();
  }

  /**
   * notify the underlying axis of change.
   */
  @Override
  void notifyChanged() {
    chartSource.m_scale.setValid(false);
  }
}
