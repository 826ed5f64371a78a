package obnotia.administration.editors;

import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ObjectView;

import obnotia.administration.xmlcomponents.GenericEmptyXMLTagComponent;

/**
 * The view of an object element marked use_custom_object_rendering="true". When its classid
 * names a GenericEmptyXMLTagComponent, that class renders the element; any other classid is
 * loaded as a plain object view does.
 */
public class CustomizableObjectView extends ObjectView {

    public CustomizableObjectView(Element elem) {
        super(elem);
    }

    protected Component createComponent() {
        Object classId = getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID);
        if (classId != null) {
            try {
                Object comp = Class.forName(classId.toString()).newInstance();
                if (comp instanceof GenericEmptyXMLTagComponent) {
                    GenericEmptyXMLTagComponent renderer = (GenericEmptyXMLTagComponent) comp;
                    renderer.setElement(getElement());
                    return renderer.getComponent();
                }
            } catch (Throwable throwable) {
                // not a renderer class: the plain object view reports it
            }
        }
        return super.createComponent();
    }
}
