/*
 * Chart-level facts a renderer needs: series colours, title and longest category label.
 */
package com.zalvorio.ClientServer.Data.Reporting.Chart;

import java.awt.Paint;

public interface ChartDataset {
	
	public int getColorItemCount();
	public Paint getColorAt(int i);
	public String getTitle();
	public int  getMaxLengthCategoryLabels();
}
