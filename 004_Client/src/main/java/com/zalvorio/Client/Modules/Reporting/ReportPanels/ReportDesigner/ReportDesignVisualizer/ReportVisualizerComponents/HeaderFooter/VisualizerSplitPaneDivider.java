package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.HeaderFooter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The divider between a report's header, body and footer in the visualizer: a dashed line, as the
 * edge of a page region, with no border or one-touch buttons.
 */
public class VisualizerSplitPaneDivider extends BasicSplitPaneDivider
{
	public VisualizerSplitPaneDivider(BasicSplitPaneUI ui)
	{
		super(ui);
		setBorder(null);
	}

	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));
		if (getWidth() >= getHeight())
			g2.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
		else
			g2.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight());
		g2.dispose();
	}
}
