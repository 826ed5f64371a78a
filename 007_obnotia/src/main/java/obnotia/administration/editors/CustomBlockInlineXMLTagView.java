/*
 * An inline HTML view that fills its whole allocation with red and then paints the normal inline
 * content on top. Its attributes are looked up from the HTMLDocument's style sheet on every call,
 * with nothing cached, so the view must belong to an HTMLDocument.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

public class CustomBlockInlineXMLTagView extends InlineView
{
    public CustomBlockInlineXMLTagView(Element elem, int axis)
	{
        super(elem);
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
		g.setColor(Color.red);
		// Red is filled first so the text painted by super lands on top of it.
		g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height); 
		super.paint(g, allocation);
    }
    
    protected StyleSheet getStyleSheet() 
    {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }
    
    public AttributeSet getAttributes() 
    {
		AttributeSet attr = null;
		if (attr == null) 
		{
			StyleSheet sheet = getStyleSheet();
			attr = sheet.getViewAttributes(this);
		}
		return attr;
    }
}
