/*
 * A block view for custom XML tags that keeps the layout and painting of CustomBlockView;
 * createComponent returns a new button labelled "Custom TAG" on each call.
 */
package obnotia.administration.editors;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public class CustomBlockXMLTagView extends CustomBlockView
{
    public CustomBlockXMLTagView(Element elem, int axis)
	{
        super(elem, axis);
    }
    
    protected Component createComponent() 
	{
		AttributeSet attr = getElement().getAttributes();
		Component comp = new JButton("Custom TAG");
		return comp;
    }
	
	public void paint(Graphics g, Shape allocation) 
	{
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();
		super.paint(g, allocation);
    }
}
