package com.zalvorio.Client.UIComponents.Image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * An icon drawn from two: the overlay painted over the base at one of its corners or sides, given
 * as a SwingConstants compass position (NORTH_EAST, SOUTH_WEST, ...), or over its centre.
 */
public class CompositeIcon extends ImageIcon
{
	public CompositeIcon(ImageIcon base, ImageIcon overlay, int position)
	{
		int w=Math.max(1,Math.max(base.getIconWidth(),overlay.getIconWidth()));
		int h=Math.max(1,Math.max(base.getIconHeight(),overlay.getIconHeight()));
		BufferedImage image=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g=image.createGraphics();
		g.drawImage(base.getImage(),(w-base.getIconWidth())/2,(h-base.getIconHeight())/2,null);
		int ow=overlay.getIconWidth();
		int oh=overlay.getIconHeight();
		int x=(w-ow)/2;
		int y=(h-oh)/2;
		switch(position)
		{
			case SwingConstants.NORTH: y=0; break;
			case SwingConstants.NORTH_EAST: x=w-ow; y=0; break;
			case SwingConstants.EAST: x=w-ow; break;
			case SwingConstants.SOUTH_EAST: x=w-ow; y=h-oh; break;
			case SwingConstants.SOUTH: y=h-oh; break;
			case SwingConstants.SOUTH_WEST: x=0; y=h-oh; break;
			case SwingConstants.WEST: x=0; break;
			case SwingConstants.NORTH_WEST: x=0; y=0; break;
		}
		g.drawImage(overlay.getImage(),x,y,null);
		g.dispose();
		setImage(image);
	}
}
