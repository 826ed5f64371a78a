/*
 * Shows one ProjectImage in a centred label inside a scroll pane, either at full size or scaled to
 * the viewport through GalleryImage. While shrinking is on, every viewport change forces a reload,
 * so the picture follows the panel's size.
 */
package com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.General.GalleryImage;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImagePanel extends JPanel implements ChangeListener
{
	private Application application;
	private JLabel imageLabel;
	private JScrollPane scrollPane;
	private ProjectImage projectImage;
	private boolean shrinkToFit;

	public ImagePanel(Application application)
	{
		super(new BorderLayout());
		this.application = application;
		setupPanel();
	}
	
	private void setupPanel()
	{
		imageLabel = new JLabel("", SwingConstants.CENTER);
		// projectImage is still null during construction, so the label starts with no icon.
		if (projectImage != null) imageLabel.setIcon(new ImageIcon(projectImage.getImage().getImageData()));

		scrollPane = new JScrollPane(imageLabel);
		scrollPane.getViewport().addChangeListener(this);
		
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * validate true skips the work when the same image instance is already shown; false forces a
	 * reload, which the fit toggle and viewport changes rely on. shrinkToFit is stored before the
	 * early return, so later viewport changes use the latest setting.
	 */
	public void setProjectImage(ProjectImage projectImage, boolean validate, boolean shrinkToFit)
	{
		this.shrinkToFit = shrinkToFit;
		
		if (validate && this.projectImage == projectImage) return;
		this.projectImage = projectImage;
		
		if (projectImage != null)
		{
			ImageIcon originalImage = new ImageIcon(projectImage.getImage().getImageData());
			
			if (!shrinkToFit)
			{
				imageLabel.setIcon(originalImage);
			} else
			{
				int width = scrollPane.getViewport().getWidth();
				int height = scrollPane.getViewport().getHeight();
				GalleryImage galleryImage = new GalleryImage(projectImage.getImage().getImageData(), width, height);
				imageLabel.setIcon(galleryImage.getImageIcon());
			}

			// The tooltip always gives the original pixel size, even while a scaled copy is shown.
			String toolTipText = application.getLocalName("Dimensions:") + " " + originalImage.getIconWidth() + " x " + originalImage.getIconHeight();
			imageLabel.setToolTipText(toolTipText);
		} else
		{
			imageLabel.setIcon(null);
		}
		
		validate();
	}
	
	public void stateChanged(ChangeEvent e)
	{
		// Viewport size changes redo the scaling only while shrinking is on and an image is shown.
		if (shrinkToFit && projectImage != null)
		{
			setProjectImage(projectImage, false, shrinkToFit);
			return;
		}
	}
}
