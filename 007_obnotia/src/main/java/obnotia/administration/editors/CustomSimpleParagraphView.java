package obnotia.administration.editors;

import javax.swing.text.Element;
import javax.swing.text.html.ParagraphView;

/**
 * The paragraph view used on 1.3 runtimes, where CustomParagraphView's image alignment is not
 * available.
 */
public class CustomSimpleParagraphView extends ParagraphView {

    public CustomSimpleParagraphView(Element elem) {
        super(elem);
    }
}
