package obnotia.administration.editors;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Writer used for the editor's own HTML output: no indentation, and line breaks only inside
 * preformatted text.
 */
public class InternalHTMLWriter extends XHTMLWriter {
    
    public InternalHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
        super(w, doc, pos, len);
    }
    
    /**
     * <p>Writes the attributes, merging CSS attributes into a style attribute when CSS generation is forced.</p>
     *
     * @param attr a {@link javax.swing.text.AttributeSet} object
     * @throws java.io.IOException if any.
     */
    public void writeAttributes(AttributeSet attr) throws IOException {
        
        AttributeSet convAttr = attr;
            
            // Translate
            if (HTMLEditor.isForcedCSSGeneration()) {
                convAttr = new SimpleAttributeSet();
                convertToHTML40(attr, (MutableAttributeSet)convAttr);

                Enumeration names = convAttr.getAttributeNames();
                while (names.hasMoreElements()) {
                    Object name = names.nextElement();
                    // Tag names, StyleConstants keys and the end-tag marker are internal to the
                    // document model and are left out of the markup.
                    if ((!(name instanceof HTML.Tag)) && (!(name instanceof StyleConstants)) &&
                        (name != HTML.Attribute.ENDTAG)) {
                        // Attributes go out as name="value" with the value written as is, so
                        // quotes or ampersands in a value are not escaped here.
                        write(" " + name + "=\"" + convAttr.getAttribute(name) + "\"");
                    }
                }
            } else {
                super.writeAttributes(convAttr);
            }
    }
    
    /**
     * A newline is only written inside preformatted text.
     *
     * @throws java.io.IOException if any.
     */
    protected void writeLineSeparator() throws IOException {
        // Outside preformatted text a line break would change nothing in the rendered page, so
        // output stays on one line; inside pre it is part of the content and must be kept.
        if (inPre) {
            super.writeLineSeparator();
        }
    }
    
    /**
     * <p>Writes no indentation.</p>
     *
     * @throws java.io.IOException if any.
     */
    protected void indent() throws IOException {
    }
    
    /**
     * <p>Copies the attributes, collecting CSS attributes into a single style attribute.</p>
     *
     * @param from a {@link javax.swing.text.AttributeSet} object
     * @param to a {@link javax.swing.text.MutableAttributeSet} object
     */
    private static void convertToHTML40(AttributeSet from, MutableAttributeSet to) {
        Enumeration keys = from.getAttributeNames();
        Object key;
        String value = "";
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (key instanceof CSS.Attribute) {
                // When an HTML align attribute is present it is kept and the CSS text-align is
                // dropped, so the alignment is not written twice.
                if ((key == CSS.Attribute.TEXT_ALIGN) && (from.getAttribute(HTML.Attribute.ALIGN) != null)) {
                    continue;
                }
                // Inside this branch the key is always a CSS.Attribute, so every CSS attribute is
                // appended; the empty-value test never decides anything.
                if ((key instanceof CSS.Attribute) || (value.equals(""))) {
                    // For example, color red and font-weight bold give
                    // "color:red;font-weight:bold;".
                    value += key + ":" + from.getAttribute(key) + ";";
                }
            } else {
                to.addAttribute(key, from.getAttribute(key));
            }
        }
        
        // Without CSS attributes no style attribute is added, and an existing style from the
        // source is copied through unchanged as an ordinary attribute.
        if (value.length() > 0) {
            to.addAttribute(HTML.Attribute.STYLE, value);
        }
    }
    
    /**
     * Here is an explanation of the approach taken when exporting to HTML Extended:
     * Typically when pages are written out, they have the following general format:
     * <tag_name attribute_name=attribute_value attribute_name=atribute_value>
     * Here we are translating each CSS attribute name as an attribute name and each CSS attribute value as a attribute value:
     * <tag_name attribute_name=attribute_value csstag1=csstagvalue1; csstag2=csstagvalue2;...>
     *
     * @param from a {@link javax.swing.text.AttributeSet} object
     * @param to a {@link javax.swing.text.MutableAttributeSet} object
     */
    private void convertToExtendedAttributesMode(AttributeSet from, MutableAttributeSet to) {
        Enumeration keys = from.getAttributeNames();
        Object key;
        String value="";
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (key instanceof CSS.Attribute) {
                // Each CSS attribute becomes " name=value;", for example " color=red;
                // font-size=12pt;".
                value+=" " + key + "=" + from.getAttribute(key) + ";";
            } else {
                Object attrValue=from.getAttribute(key);
                if (key==HTML.Attribute.SIZE) {
                    // Removing first means a value from an earlier key is replaced by the one
                    // derived from the HTML attribute.
                    to.removeAttribute(CSS.Attribute.FONT_SIZE);
                    // The HTML size value goes through the style sheet's point-size mapping, so
                    // the font-size written is in points, not the raw size value.
                    to.addAttribute(CSS.Attribute.FONT_SIZE, ((HTMLDocument)getDocument()).getStyleSheet().getPointSize(""+attrValue) + "pt");
                    to.addAttribute(key, attrValue);
                } else if (key==HTML.Attribute.FACE) {
                    to.removeAttribute(CSS.Attribute.FONT_FAMILY);
                    to.addAttribute(CSS.Attribute.FONT_FAMILY, attrValue);
                    to.addAttribute(key, attrValue);
                } else if (key==HTML.Attribute.BORDER) {
                    to.removeAttribute("cellborder");
                    to.addAttribute("cellborder", attrValue);
                    to.addAttribute(key, attrValue);
                } else if (key==HTML.Attribute.CELLSPACING) {
                    to.removeAttribute("cellmargin");
                    to.addAttribute("cellmargin", attrValue);
                    to.addAttribute(key, attrValue);
                } else if ((key.equals("font-size")) || (key.equals("font-family")) ||
                (key.equals("cellmargin")) ||
                (key.equals("cellborder"))) {
                    // These keys are not copied.
                } else {
                    to.addAttribute(key, attrValue);
                }
            }
        }
        if (value.length() > 0) {
            to.addAttribute(HTML.Attribute.STYLE, value);
        }
    }
}
