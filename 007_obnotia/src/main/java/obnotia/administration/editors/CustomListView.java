package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.html.ListView;

/**
 * The view of an ol or ul element.
 */
public class CustomListView extends ListView {

    public CustomListView(Element elem) {
        super(elem);
    }
}
