/*
 * A block view for HTML forms that paints the block normally, then outlines its allocation with a
 * dashed black rectangle and restores the previous stroke.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.Element;
import javax.swing.text.html.BlockView;

public class CustomFormView extends BlockView
{
	public CustomFormView(Element elem, int axis)
	{
		super(elem, axis);
	}
	
	static float dashPattern[] = { 10 };
	/**
	 * Shared by all instances: 1 pixel wide, with dashes 10 on and 10 off, since a one-element
	 * pattern serves for both.
	 */
	static BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);
	
  	public void paint(Graphics g, Shape allocation)
	{
		if (!isVisible())
		{
			return;
		}
		
		Rectangle a = (Rectangle)allocation;
		
		super.paint(g, a);
		
		if (g instanceof Graphics2D)
		{
			Stroke stroke = ((Graphics2D)g).getStroke();
			
			((Graphics2D)g).setStroke(dashed);
	    
			g.setColor(Color.black);
			g.drawRect(a.x, a.y, a.width, a.height);
			
			((Graphics2D)g).setStroke(stroke);
		}
	}
	
	/**
	 * Any exception from the block layout yields offset 0 instead of propagating.
	 */
	public int getOffset(int axis, int childIndex)
	{
		try
		{
			return super.getOffset(axis, childIndex);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
