/*
 * Shows an empty custom XML tag as an embedded Swing component. The tag name is mapped through
 * CustomXMLTagsGrammarSpecification to a class name, which is created by reflection. When that
 * object is a GenericEmptyXMLTagComponent, it receives the element and supplies the component.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import obnotia.administration.xmlcomponents.GenericEmptyXMLTagComponent;

public class CustomEmptyXMLTagView extends ComponentView
{
	public CustomEmptyXMLTagView(Element elem)
	{
		super(elem);
	}
	
	protected Component createComponent()
	{
		String tagName = getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString();
		
		String className = (String)CustomXMLTagsGrammarSpecification.getGrammarComponentMapping().get(tagName);
		
    	if (className != null)
    	{
    		try
    		{
    			Object comp = Class.forName(className).newInstance();
    			if (comp instanceof GenericEmptyXMLTagComponent)
    			{
    				GenericEmptyXMLTagComponent currComponent = (GenericEmptyXMLTagComponent)comp;
    				currComponent.setElement(getElement());
    				return currComponent.getComponent();
    			}
    		}
        	catch(Throwable throwable)
        	{
        		throwable.printStackTrace();
        	}
    	}
		
	    // This is the fallback when the tag has no mapping, the class is not a
	    // GenericEmptyXMLTagComponent, or loading fails. It shows a flat red button with the tag,
	    // such as "<br />" for tag br.
	    JButton component = new JButton("<"+tagName+" />");
	    component.setUI(new BasicButtonUI());
	    component.setOpaque(false);
	    component.setBorderPainted(false);
		component.setForeground(Color.red);
		
		return component;
	}
}
