package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * Behaves exactly as the standard HTML ParagraphView; it overrides nothing.
 */
public class CustomInputView extends javax.swing.text.html.ParagraphView {
    
    /** Creates a new instance of CustomInputView */
    public CustomInputView(Element elem) {
        super(elem);
    }
    
}
