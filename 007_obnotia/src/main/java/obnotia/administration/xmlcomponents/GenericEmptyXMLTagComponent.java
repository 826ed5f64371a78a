/*
 * Builds a flat Swing button that shows an empty XML tag as text, for example "<name />", in blue
 * with no border or filled background. getComponent picks the label source: the tag name of the
 * Element given through setElement, or a fixed placeholder when none has been set.
 */
package obnotia.administration.xmlcomponents;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

public class GenericEmptyXMLTagComponent {

    public GenericEmptyXMLTagComponent () {};

    public Element element;

    public String tagName;

    public void setElement (Element elem) {
      this.element = elem;
    }
    public Element getElement() {
      return element;
    }

    public GenericEmptyXMLTagComponent (String tagName) {
       this.tagName=tagName;
    };

    public Component getComponent() {
        if (element!=null) {
            return getDefaultComponent();
        } else {
            return getDefaultNullComponent("Unspecified custom tag");
        }
    };


    public Component getDefaultComponent() {
      // The label comes from the element's NameAttribute, so this must only be called once an
      // element is set; getComponent guarantees that, but a direct caller does not.
      JButton component = new JButton("<"+getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString()+" />");
      // Installing BasicButtonUI, then turning off opacity and border painting, makes the button
      // draw as plain coloured text.
      component.setUI(new BasicButtonUI());
      component.setOpaque(false);
      component.setBorderPainted(false);
      component.setForeground(Color.blue);
      return component;
    }

    /**
     * Same styling as getDefaultComponent, but the label is the given message, e.g. "Unspecified
     * custom tag" becomes "<Unspecified custom tag />".
     */
    Component getDefaultNullComponent(String message) {
      JButton component = new JButton("<"+message+" />");
      component.setUI(new BasicButtonUI());
      component.setOpaque(false);
      component.setBorderPainted(false);
      component.setForeground(Color.blue);
      return component;
    }

}
