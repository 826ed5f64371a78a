/*
 * Picks the list icon for a navigator node. Any node that does not hold a report keeps the
 * inherited tree-node icon. For reports, status 1 shows the animator's first progress frame and
 * status 2 shows its current frame, so each repaint of a status-2 row follows the shared rotation.
 * Status 3 chooses an icon by data source.
 */
package com.zalvorio.Client.Modules.Reporting.Navigator;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeNodeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import javax.swing.ImageIcon;

public class ReportListDisplay extends NavigatorTreeNodeDisplay
{
	private ReportListImageAnimator animator;
	private ImageIcon schedReportIcon;
	private ImageIcon fileReportIcon;
	
	
	public ReportListDisplay(Application application, NavigatorTreeNode treeNode, ReportListImageAnimator animator)
	{
		super(application, treeNode);
		this.animator = animator;
		// Both composites lay an image scaled with factor 65.0F over the small report image. The
		// renderer builds a new display for every cell it paints, so these composites are rebuilt
		// on each paint.
		schedReportIcon = 
			new CompositeIcon(getApplication().getImage(UIConstants.REPORT_SMALL),
			CommonUtilitiesClient.scaleIcon(getApplication().getImage(UIConstants.WORKFLOW_CURRENT), 65.0F), 8);			
		fileReportIcon = 
			new CompositeIcon(getApplication().getImage(UIConstants.REPORT_SMALL),
			CommonUtilitiesClient.scaleIcon(getApplication().getImage(UIConstants.FOLDER), 65.0F), 8);			
	}
	
	public ImageIcon getIcon(boolean button)
	{
		// Nodes that are not navigator objects or not reports, and any status outside 0 to 3, fall
		// through to the superclass icon.
		if (!getTreeNode().isNavigatorObject())
			return super.getIcon(button);
		if (!(getTreeNode().getNavigatorObject() instanceof Report))
			return super.getIcon(button);
		Report report = (Report)getTreeNode().getNavigatorObject();
		switch (report.getStatus())
		{
			case 0:
				return getApplication().getImage(UIConstants.DESIGN);
			case 1:
				return animator.getImage(0);
			case 2:
				return animator.getCurrentImage();
			case 3:
				// scheduled report
				if (report.getDataSource() == 1)
					return schedReportIcon;
				else 
				// file report
				if (report.getDataSource() == 2)
					return fileReportIcon;
				else
					return getApplication().getImage(UIConstants.REPORT_SMALL);
			default:
				return super.getIcon(button);
		}
	}
	
}
