/*
 * Wraps a Swing text element as a script-facing object with DOM-style public fields. The
 * constructor copies the tag name, class, style, id and title attributes into fields and sets
 * nodeType and the child flags. It then calls initAttributes, which stores every attribute of the
 * element as an ElementAttribute. getAttribute searches that stored array and toString prints it.
 * Values are copied once at construction, so later edits to the element do not show up in an
 * existing wrapper.
 */
package obnotia.javascript.engine;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class DocumentElement {

  public String clientHeight;
  public String clientLeft;
  public String clientTop;
  public String clientWidth;
  public String currentStyle;
  public String document;
  public String firstChild;
  public String isContentEditable;
  public String isDisabled;
  public String isTextEdit;
  public String lastChild;
  public String nextSibling;
  public String nodeValue;
  public String offsetHeight;
  public String offsetLeft;
  public String offsetParent;
  public String offsetTop;
  public String offsetWidth;
  public String ownerDocument;
  public String parentNode;
  public String parentTextEdit;
  public String previousSibling;
  public String readyState;
  public String runtimeStyle;
  public String scopeName;
  public String scrollHeight;
  public String scrollLeft;
  public String scrollTop;
  public String scrollWidth;


  public AbstractDocument.AbstractElement element;

  public DocumentElement(AbstractDocument.AbstractElement element) {
    this.element = element;
    // The element must carry a NameAttribute, since toString is called on it directly; its string
    // form becomes both tagName and nodeName.
    tagName = element.getAttribute(StyleConstants.NameAttribute).toString();
    // Swing HTML documents name text-run leaves "content", so these get DOM text node type 3 and
    // every other element gets element type 1.
    if (tagName.equals("content")) {
      nodeType=3;
    } else {
      nodeType=1;
    }
    // Each optional attribute is copied only when present; otherwise its field stays null.
    if (element.getAttribute(HTML.Attribute.CLASS)!=null) {
      className = element.getAttribute(HTML.Attribute.CLASS).toString();
    }
    if (element.getAttribute(HTML.Attribute.STYLE)!=null) {
      style = element.getAttribute(HTML.Attribute.STYLE).toString();
    }
    if (element.getAttribute(HTML.Attribute.ID)!=null) {
      id = element.getAttribute(HTML.Attribute.ID).toString();
    }
    // Both flags are the negation of isLeaf, so they are true only for branch elements.
    canHaveChildren = !element.isLeaf();
    canHaveHTML = !element.isLeaf();

    if (element.getAttribute(HTML.Attribute.TITLE)!=null) {
      title = element.getAttribute(HTML.Attribute.TITLE).toString();
    }

    nodeName = tagName;

    initAttributes();
  }


  public ElementAttribute attributes[];

  public String all[];
  public String behaviorUrns[];
  public String children[];
  public String childNodes[];
  public String className;

  public String contentEditable;
  public String dir;
  public String filters[];
  public String hideFocus;

  public boolean canHaveChildren;
  public boolean canHaveHTML;

  public String id;

  public String innerHTML;
  public String innerText;

  public String lang;
  public String language;
  public String nodeName;

  public int nodeType;

  public String onevent;
  public String outerHTML;

  public String outerText;

  public String parentElement;
  public String sourceIndex;

  public String style;
  public String tagName;
  public String tagUrn;
  public String title;

  public String uniqueID;


  /**
   * Walks only the names the element's attribute set reports and stores each name and value as
   * strings, in enumeration order.
   */
  void initAttributes() {
    AttributeSet attribs = element.getAttributes();
    Enumeration names = attribs.getAttributeNames();

    Object name;
    Object value;
    Vector vec = null;
    while (names.hasMoreElements()) {
      name = names.nextElement();
      value = attribs.getAttribute(name);
      if (vec==null) {
         vec = new Vector();
      }
      // Identity comparison works because NameAttribute is a single shared key object; renaming it
      // lets getAttribute("tagName") return the tag, e.g. "p".
      if (name==StyleConstants.NameAttribute) {
        name = "tagName";
      }
      // This check comes after the vector is created, so an element whose only attribute is
      // ModelAttribute still gets an empty array rather than a null one.
      if (name==StyleConstants.ModelAttribute) {continue;}
      ElementAttribute attribute = new ElementAttribute(name.toString(),value.toString());
      vec.addElement(attribute);
    }

    attributes = new ElementAttribute[vec.size()];
    vec.copyInto(attributes);
  }


  public ElementAttribute[] getAttributes() {
    return attributes;
  }

  /**
   * Case-insensitive linear search where the first match wins, e.g. "ID" finds an attribute stored
   * as "id". It returns null when nothing matches or when no array was built.
   */
  public String getAttribute(String attributeName) {
    if (attributes==null) {
       return null;
    }
    for (int i=0;i<attributes.length;i++) {
      if (attributes[i].getName().equalsIgnoreCase(attributeName)) {
         return attributes[i].getValue();
      }
    }
    return null;
  }

  /**
   * Produces one "name = value" line per stored attribute, e.g. "tagName = p\n".
   */
  public String toString() {
    String elementString = "";
    for (int i=0;i<attributes.length;i++) {
      elementString+=attributes[i].nodeName+" = "+attributes[i].nodeValue+"\n";
    }
    return elementString;
  }

}
