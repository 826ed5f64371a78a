/*
 * Wraps an image rotator over four progress images and turns each rotator tick into list repaints.
 * On each tick, actionPerformed scans the shared list model and fires a change for every report
 * row with status 2. The renderer then redraws just those cells with the rotator's next frame.
 * start launches the rotator's thread before its animation, and stop reverses that order.
 */
package com.zalvorio.Client.Modules.Reporting.Navigator;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Image.ImageRotator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class ReportListImageAnimator implements ActionListener
{
	private ReportListModel model;
	private ImageRotator rotator;
	
	public ReportListImageAnimator(Application application, ReportListModel model)
	{
		super();
		this.model = model;
		ImageIcon[] images = new ImageIcon[4];
		images[0] = application.getImage(UIConstants.PROGRESS_1);
		images[1] = application.getImage(UIConstants.PROGRESS_2);
		images[2] = application.getImage(UIConstants.PROGRESS_3);
		images[3] = application.getImage(UIConstants.PROGRESS_4);
		rotator = new ImageRotator(images);
		// Registering as the rotator's listener is what ties each tick to repainting the list
		// rows.
		rotator.addActionListener(this);
	}
	
	public void start()
	{
		rotator.startThread();
		rotator.startAnimation();
	}

	public void stop()
	{
		rotator.stopAnimation();
		rotator.stopThread();
	}
	
	public ImageIcon getCurrentImage()
	{
		return rotator.getCurrentImage();
	}
	
	public ImageIcon getImage(int image)
	{
		return rotator.getImage(image);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Each tick checks every row, skipping any value that is not a navigator node holding a
		// report.
		for (int i = 0; i < model.size(); i++)
		{
			Object object = model.elementAt(i);
			if (!(object instanceof NavigatorTreeNode))
				continue;
			NavigatorTreeNode ntn = (NavigatorTreeNode)object;
			if (!ntn.isNavigatorObject())
				continue;
			if (!(ntn.getNavigatorObject() instanceof Report))
				continue;
			Report report = (Report)ntn.getNavigatorObject();
			if (report.getStatus() == 2)
				model.renderItem(this, i);
		}
	}
}
