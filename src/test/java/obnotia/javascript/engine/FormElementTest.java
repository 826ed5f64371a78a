package obnotia.javascript.engine;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.Test;

public class FormElementTest {

    @Test
    public void lengthIsTheNumberOfFormControls() throws Exception {
        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        kit.read(new StringReader("<html><body><form action=\"go\">Name <input type=\"text\" name=\"n\">"
                + " <input type=\"submit\"></form></body></html>"), doc, 0);
        ElementIterator iterator = new ElementIterator(doc);
        Element element = iterator.first();
        while (element.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.FORM) {
            element = iterator.next();
        }
        FormElement form = new FormElement((AbstractDocument.AbstractElement) element);
        assertEquals(2, form.length);
    }
}
