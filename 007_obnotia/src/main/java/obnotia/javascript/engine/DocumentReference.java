/*
 * Acts as a script-side document object bound to an HTMLEditor. Every lookup takes the document of
 * the editor's currently selected editor component, casts it to EditorHTMLDocument, and walks all
 * elements in document order with ElementIterator. Each match is wrapped in a new DocumentElement
 * or FormElement, so repeated calls return fresh objects. forms() runs at construction and again
 * on each updateReferences to refresh the forms field. write and writeln pass text straight to the
 * editor's insertContent.
 */
package obnotia.javascript.engine;

import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.EditorHTMLDocument;
import obnotia.administration.editors.HTMLEditor;

public class DocumentReference {

  /**
   * The editor is assigned before forms() runs, because forms() reads it immediately.
   */
  public DocumentReference (HTMLEditor htmlEditor) {
    this.htmlEditor = htmlEditor;
    forms();
  }

  HTMLEditor htmlEditor;

  /**
   * Rebuilds the forms snapshot from whatever document is selected at the time of the call.
   */
  public void updateReferences() {
    forms();
  }

  public String activeElement;
  public String alinkColor;
  public String[] anchors;
  public String[] applets;
  public String background;
  public String bgColor;
  public String body;

  public String characterset;
  public String charset;
  public String[] classes;
  public String cookie;

  public String defaultCharset;

  public String designMode;

  public String doctype;
  public String documentElement;
  public String domain;

  public String embeds[];
  public String expando;

  public String fgColor;

  /**
   * Holds the array from the last scan that found forms. A later scan that finds none or fails
   * returns null but leaves this field as it was.
   */
  public FormElement forms[];
  public String form_name;
  public String[] frames;
  public String[] ids;

  public String[] images;

  public String[] links;

  public String lastModified;

  public String linkColor;

  public String location;

  public String fileCreatedDate;
  public String fileModifiedDate;
  public String fileSize;
  public String height;
  public String implementation;
  public String parentWindow;
  public String plugins[];
  public String protocol;
  public String readyState;
  public String referrer;
  public String scripts[];
  public String selection;
  public String styleSheets[];
  public String tags[];
  public String title;
  public String uniqueID;
  public String URL;
  public String vlinkColor;
  public String width;
  public String all[];
  public String layers[];

  /**
   * Any Throwable, including a failed cast when the selected document is not an
   * EditorHTMLDocument, makes this return null. It also returns null, not an empty array, when no
   * form exists.
   */
  public DocumentElement[] forms() {
    Vector vec = null;
    try {
      HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();
      ElementIterator iterator = new ElementIterator(htdoc);
      AbstractDocument.AbstractElement currentElement = null;
      while ((currentElement = (AbstractDocument.AbstractElement)iterator.next()) !=null ) {
        // Identity comparison with the shared HTML.Tag.FORM constant matches form elements of the
        // HTML document.
        if (currentElement.getAttribute(StyleConstants.NameAttribute)==HTML.Tag.FORM) {
          if (vec==null) {
             vec = new Vector();
          }
          // Each FormElement scans its own subtree for controls while it is being built.
          vec.addElement(new FormElement(currentElement));
        }
      }
      if (vec == null) {
        return null;
      } else {
         FormElement elements[] = new FormElement[vec.size()];
         vec.copyInto(elements);
         forms = elements;
         return elements;
      }
    } catch (Throwable t) {
      return null;
    }
  }

  public void attachEvent () {
  };

  public void clear () {
  };

  public void close() {
  };
  public void contextual() {
  };

  public void createAttribute () {
  };

  public void createCDATASection () {
  };

  public void createComment() {
  };

  public void createDocumentFragment () {
  };

  public void createElement () {
  };

  public void createEntityReference () {
  };

  public void createProcessingInstruction () {
  };

  public void createStyleSheet () {
  };

  public void createTextNode () {
  };

  public void detachEvent () {
  };

  public void elementFromPoint () {
  };

  public void execCommand () {
  };

  public void getSelection () {
  };

  public void open() {
  };

  public void queryCommandEnabled () {
  };

  public void queryCommandIndeterm () {
  };

  public void queryCommandState () {
  };

  public void queryCommandSupported () {
  };

  public void queryCommandText () {
  };

  public void queryCommandValue () {
  };
  public void recalc() {
  };

  public void write (String content) {
    htmlEditor.insertContent(content);
  }

  /**
   * Sends the same text to insertContent as write does, without adding a line break.
   */
  public void writeln (String content) {
    htmlEditor.insertContent(content);
  }

  /**
   * Returns the first element in document order whose id matches the argument case-insensitively,
   * or null. Unlike forms(), it has no try/catch, so a failing cast or a missing editor component
   * propagates to the caller.
   */
  public DocumentElement getElementById (String ID) {
    HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();
    ElementIterator iterator = new ElementIterator(htdoc);
    AbstractDocument.AbstractElement currentElement = null;
    while ((currentElement = (AbstractDocument.AbstractElement)iterator.next()) !=null ) {
      if (currentElement.getAttribute(HTML.Attribute.ID)!=null && currentElement.getAttribute(HTML.Attribute.ID).toString().equalsIgnoreCase(ID))
        return new DocumentElement(currentElement);
    }
    return null;
  }

  /**
   * Matches the name attribute case-insensitively and returns null rather than an empty array when
   * there are no matches.
   */
  public DocumentElement[] getElementsByName(String name) {
    Vector vec = null;
    HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();
    ElementIterator iterator = new ElementIterator(htdoc);
    AbstractDocument.AbstractElement currentElement = null;
    while ((currentElement = (AbstractDocument.AbstractElement)iterator.next()) !=null ) {
      if (currentElement.getAttribute(HTML.Attribute.NAME)!=null && currentElement.getAttribute(HTML.Attribute.NAME).toString().equalsIgnoreCase(name)) {
        if (vec==null) {
           vec = new Vector();
        }
        vec.addElement(new DocumentElement(currentElement));
      }
    }
    if (vec == null) {
      return null;
    } else {
      DocumentElement elements[] = new DocumentElement[vec.size()];
      vec.copyInto(elements);
      return elements;
    }
  }

  public DocumentElement[] getElementsByTagName(String tagName) {
    Vector vec = null;
    HTMLDocument htdoc = (EditorHTMLDocument)htmlEditor.getSelectedEditorComponent().getDocument();
    ElementIterator iterator = new ElementIterator(htdoc);
    AbstractDocument.AbstractElement currentElement = null;
    while ((currentElement = (AbstractDocument.AbstractElement)iterator.next()) !=null ) {
      // Compares the tag's string form case-insensitively, so "DIV" matches elements whose
      // NameAttribute prints as "div", and "content" matches text runs.
      if (currentElement.getAttribute(StyleConstants.NameAttribute)!=null && currentElement.getAttribute(StyleConstants.NameAttribute).toString().equalsIgnoreCase(tagName)) {
        if (vec==null) {
           vec = new Vector();
        }
        vec.addElement(new DocumentElement(currentElement));
      }
    }
    if (vec == null) {
      return null;
    } else {
      DocumentElement elements[] = new DocumentElement[vec.size()];
      vec.copyInto(elements);
      return elements;
    }
  }

  int mode = JavaScriptEmulatorEngine.VISUAL_EDITOR_MODE;

}
