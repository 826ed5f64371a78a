package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

/**
 * The view of an img element. Row treats it apart from other inline views when the image floats
 * left or right.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Element elem) {
        super(elem);
    }
}
