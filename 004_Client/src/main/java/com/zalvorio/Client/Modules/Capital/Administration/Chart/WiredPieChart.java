/*
 * Wraps a JFreeChart 3D pie chart as a read-only wired component. Construction builds the chart on
 * a new ChartDataset, and updateComponentFromModel swaps in whatever ChartDataset the wiring holds
 * for this component's id. Nothing flows back, because updateModelFromComponent does nothing.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;

import java.awt.Dimension;

import javax.swing.JComponent;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;

public class WiredPieChart implements WiredComponent
{
   private WiredDataModel wiring;
   private  int componentId;
   private ChartPanel chartPanel;

   public WiredPieChart(WiredDataModel wiring, int componentId, String title)
   {
      this.wiring = wiring;
      this.componentId = componentId;
      // No legend, tooltips on, and no URLs.
      JFreeChart chart = ChartFactory.createPieChart3D(title, new ChartDataset(), false, true, false);
      chartPanel = new ChartPanel(chart);

      // Each label shows the section key, its value and its percentage of the total.
      StandardPieSectionLabelGenerator generator = new StandardPieSectionLabelGenerator("{0} = {1} ({2})");
      getPlot().setLabelGenerator(generator);
      // Sections whose value is zero are not drawn.
      getPlot().setIgnoreZeroValues(true);
      getPlot().setForegroundAlpha(0.6f);
   }

   private PiePlot getPlot()
   {
      if (chartPanel == null) return null;
      return (PiePlot)chartPanel.getChart().getPlot();
   }

   public void updateModelFromComponent(){}

   public void updateComponentFromModel()
   {
      Object object = wiring.getObject(getBaseComponentId());

      // Any other object, including null, leaves the current dataset on screen.
      if (object instanceof ChartDataset)
      {
         getPlot().setDataset((ChartDataset)object);
         chartPanel.invalidate();
         chartPanel.repaint();
      }
   }

   public JComponent getBaseComponent() {return chartPanel;}
   public int getBaseComponentId(){return componentId;}
   public WiredDataModel getDataModel(){return wiring;}
   public ChartPanel getChartPanel() {return chartPanel;}

   /**
    * Minimum, maximum and preferred sizes are set to the same value, so layout managers keep the
    * chart at this size.
    */
   public void setFixedSize(int width, int height)
   {
      Dimension d = new Dimension(width, height);
      chartPanel.setMinimumSize(d);
      chartPanel.setMaximumSize(d);
      chartPanel.setPreferredSize(d);
   }
}
