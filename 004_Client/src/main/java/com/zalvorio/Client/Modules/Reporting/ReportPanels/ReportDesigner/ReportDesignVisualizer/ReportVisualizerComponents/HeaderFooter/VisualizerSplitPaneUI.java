/*
 * Supplies a BasicSplitPaneUI whose divider is a VisualizerSplitPaneDivider: createUI returns a
 * fresh instance per component, and createDefaultDivider, which BasicSplitPaneUI calls when
 * building its divider, returns that class bound to this UI.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.HeaderFooter;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane UI that uses a {@link VisualizerSplitPaneDivider} as its divider
 *
 */
public class VisualizerSplitPaneUI extends BasicSplitPaneUI 
{
	
	public static ComponentUI createUI(JComponent x)
	{
		return new VisualizerSplitPaneUI();
	}

	@Override
	public BasicSplitPaneDivider createDefaultDivider() 
	{
		BasicSplitPaneDivider divider = new VisualizerSplitPaneDivider(this);
		return divider;
	}

}
