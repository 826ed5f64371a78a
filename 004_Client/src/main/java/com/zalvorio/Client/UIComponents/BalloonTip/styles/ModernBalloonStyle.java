package com.zalvorio.Client.UIComponents.BalloonTip.styles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * The look of a balloon tip: a body with rounded corners, or square ones where asked, filled
 * from a top colour down to a bottom colour and framed in a border colour.
 */
public class ModernBalloonStyle
{
	private int arcWidth;
	private int arcHeight;
	private Color topFillColor;
	private Color bottomFillColor;
	private Color borderColor;
	private boolean[] roundCorners={true,true,true,true};
	private int borderThickness=1;
	private boolean antiAliasing=false;

	public ModernBalloonStyle(int arcWidth, int arcHeight, Color topFillColor, Color bottomFillColor, Color borderColor)
	{
		this.arcWidth=arcWidth;
		this.arcHeight=arcHeight;
		this.topFillColor=topFillColor;
		this.bottomFillColor=bottomFillColor;
		this.borderColor=borderColor;
	}

	/**
	 * Which corners are rounded: top left, top right, bottom left, bottom right.
	 */
	public void setCornerStyles(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight)
	{
		roundCorners=new boolean[]{topLeft,topRight,bottomLeft,bottomRight};
	}

	public void setBorderThickness(int borderThickness)
	{
		this.borderThickness=borderThickness;
	}

	public void enableAntiAliasing(boolean antiAliasing)
	{
		this.antiAliasing=antiAliasing;
	}

	public Insets getInsets()
	{
		int i=borderThickness+arcHeight/2;
		return new Insets(i,i,i,i);
	}

	/**
	 * Paints the balloon's body in the rectangle given.
	 */
	public void paintBalloon(Graphics2D g, int x, int y, int width, int height)
	{
		if (antiAliasing) g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		float half=borderThickness/2f;
		float bx=x+half;
		float by=y+half;
		float bw=width-borderThickness;
		float bh=height-borderThickness;
		Area body=new Area(new RoundRectangle2D.Float(bx,by,bw,bh,arcWidth,arcHeight));
		float cw=arcWidth;
		float ch=arcHeight;
		// a corner that is not rounded is filled in square
		if (!roundCorners[0]) body.add(new Area(new Rectangle2D.Float(bx,by,cw,ch)));
		if (!roundCorners[1]) body.add(new Area(new Rectangle2D.Float(bx+bw-cw,by,cw,ch)));
		if (!roundCorners[2]) body.add(new Area(new Rectangle2D.Float(bx,by+bh-ch,cw,ch)));
		if (!roundCorners[3]) body.add(new Area(new Rectangle2D.Float(bx+bw-cw,by+bh-ch,cw,ch)));
		g.setPaint(new GradientPaint(0,y,topFillColor,0,y+height,bottomFillColor));
		g.fill(body);
		g.setColor(borderColor);
		g.setStroke(new BasicStroke(borderThickness));
		g.draw(body);
	}
}
