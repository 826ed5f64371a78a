package com.zalvorio.Client.UIComponents.Image;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel with an image painted over its whole area, under its components.
 */
public class ImageBackgroundPanel extends JPanel
{
	private ImageIcon image;

	public ImageBackgroundPanel(ImageIcon image)
	{
		this.image=image;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image!=null) g.drawImage(image.getImage(),0,0,getWidth(),getHeight(),this);
	}
}
