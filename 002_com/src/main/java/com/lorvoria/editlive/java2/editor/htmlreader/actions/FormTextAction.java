/*
 * Builds the Swing model that a form input element carries in its attributes. A simple tag of type
 * radio gets a toggle button model, which is registered with the shared grouper under its name
 * attribute. A simple tag of type text, or with no type, gets a PlainDocument filled from its
 * value attribute. For an element with content, actionStartTag copies the attributes and creates
 * the document, actionText appends each text chunk, and actionEndTag emits one simple tag carrying
 * the copied attributes. These calls share _document and _attrs, so they must come in start, text,
 * end order.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.RadioButtonGrouper;

import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * FormTextAction converts form text tags.
 */
public class FormTextAction extends HandleBeingFirstTagAction {
  private static final Log log = LogFactory.getLog(FormTextAction.class);
  
  /**
   * Model currently being filled; it is replaced by each text-type simple tag and by each start
   * tag.
   */
  private Document _document;
  private MutableAttributeSet _attrs;
  private RadioButtonGrouper _grouper;
  
  public FormTextAction(RadioButtonGrouper grouper) {
    _grouper = grouper;
  }
  
  public void actionSimpleTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    String type = (String) attrs.getAttribute(HTML.Attribute.TYPE);

    if ("radio".equalsIgnoreCase(type)) {
      JToggleButton.ToggleButtonModel toggleButtonModel = new JToggleButton.ToggleButtonModel();
      // The name attribute is passed as found, so it is null when the input has no name.
      _grouper.addButton(toggleButtonModel, (String) attrs.getAttribute(HTML.Attribute.NAME));
      attrs.addAttribute(StyleConstants.ModelAttribute, toggleButtonModel);
    } else if (type == null || type.equalsIgnoreCase("text")) {
      _document = createDocument(attrs);
      String value = (String) attrs.getAttribute(HTML.Attribute.VALUE);
      insertContentIntoDocument(value);
      // An input with no type is given type text, so the stored attributes match the document
      // model just attached.
      attrs.addAttribute(HTML.Attribute.TYPE, "text");
    }
    super.actionSimpleTag(engine, tag, attrs);
  }

  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    // The copy receives the model attribute, and it is the set that actionEndTag later emits, so
    // the caller's set is left unchanged.
    _attrs = new SimpleAttributeSet(attrs);
    _document = createDocument(_attrs);
  }

  public void actionText(ElementSpecRulesEngine engine, char[] data) {
    insertContentIntoDocument(new String(data));
  }

  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    // Calls the inherited simple-tag handling directly, so the type checks in this class's
    // actionSimpleTag do not run again and the document filled from the text is kept.
    super.actionSimpleTag(engine, tag, _attrs);
  }

  private void insertContentIntoDocument(String value) {
    // A null value, as from an input with no value attribute, leaves the document empty.
    if (value != null) {
      try {
        _document.insertString(_document.getLength(), value, new SimpleAttributeSet());
      } catch (BadLocationException e) {
        log.error("Couldn't insert value into model", e);
      }
    }
  }

  /**
   * Create a document to store the form text item's model in.
   *
   * @param attrs (IN) These are the attributes for the form element in the
   *              HTML document
   * @return The document to put in the attribute set passed as an argument
   */
  protected Document createDocument(MutableAttributeSet attrs) {
    // Protected so a subclass can supply another Document; the model is attached to attrs before
    // it is returned.
    Document doc = new PlainDocument();
    attrs.addAttribute(StyleConstants.ModelAttribute, doc);
    return doc;
  }
}
