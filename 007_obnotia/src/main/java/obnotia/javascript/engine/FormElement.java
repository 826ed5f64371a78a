/*
 * Extends the element wrapper for HTML form elements. After the base constructor has filled the
 * common fields, it copies method, action, target, name and enctype, mirrors enctype into
 * encoding, and then calls elements(). elements() collects the input, select and textarea controls
 * inside the form into the elements and length fields.
 */
package obnotia.javascript.engine;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class FormElement extends DocumentElement {


  public FormElement(AbstractDocument.AbstractElement element) {
    super(element);
    if (element.getAttribute(HTML.Attribute.METHOD)!=null) {
      method = element.getAttribute(HTML.Attribute.METHOD).toString();
    }
    if (element.getAttribute(HTML.Attribute.ACTION)!=null) {
      action = element.getAttribute(HTML.Attribute.ACTION).toString();
    }
    if (element.getAttribute(HTML.Attribute.TARGET)!=null) {
      target = element.getAttribute(HTML.Attribute.TARGET).toString();
    }
    if (element.getAttribute(HTML.Attribute.NAME)!=null) {
      name = element.getAttribute(HTML.Attribute.NAME).toString();
    }
    if (element.getAttribute(HTML.Attribute.ENCTYPE)!=null) {
      enctype = element.getAttribute(HTML.Attribute.ENCTYPE).toString();
    }
    // encoding always equals enctype here, so both are null when the form has no enctype
    // attribute.
    encoding = enctype;
    // Runs last so the field copies above are complete; a form with no controls keeps elements
    // null and length 0.
    elements();
  }

  public int length;

  public DocumentElement elements[];
  public String action;
  public boolean acceptCharset;
  public String encoding;
  public String enctype;
  public String method;
  public String name;
  public String tabIndex;
  public String target;

  public DocumentElement[] elements() {
    Vector vec = null;
    // The iterator is rooted at this form, so it visits the form itself and then descendants at
    // any depth; the form never matches the control tags.
    ElementIterator iterator = new ElementIterator(element);
    AbstractDocument.AbstractElement currentElement = null;
    while ((currentElement = (AbstractDocument.AbstractElement)iterator.next()) !=null ) {
      // Identity comparisons against the shared HTML.Tag constants; controls are wrapped as plain
      // DocumentElements, not as form-specific types.
      if (currentElement.getAttribute(StyleConstants.NameAttribute)==HTML.Tag.INPUT || currentElement.getAttribute(StyleConstants.NameAttribute)==HTML.Tag.SELECT || currentElement.getAttribute(StyleConstants.NameAttribute)==HTML.Tag.TEXTAREA) {
        if (vec==null) {
           vec = new Vector();
        }
        vec.addElement(new DocumentElement(currentElement));
      }
    }
    // With no controls found the elements field and length are left unchanged.
    if (vec == null) {
      return null;
    } else {
      DocumentElement elements[] = new DocumentElement[vec.size()];
      vec.copyInto(elements);
      this.elements = elements;
      this.length = elements.length;
      return elements;
    }
  }

}
