package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.html.ObjectView;

/**
 * The view of an object or applet element: the component named by its classid.
 */
public class CustomObjectView extends ObjectView {

    public CustomObjectView(Element elem) {
        super(elem);
    }
}
