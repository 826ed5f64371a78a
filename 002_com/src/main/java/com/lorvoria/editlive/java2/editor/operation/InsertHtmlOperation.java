/*
 * Inserts an HTML fragment at a document offset after passing it through an insert filter that is
 * given the names of the enclosing elements. The filter's result has its html and body wrapper
 * stripped and decides the first tag to insert and the parent tag the fragment needs. With a
 * preset target element the fragment is inserted straight away and the affected length is the
 * change in document length. Otherwise the nearest suitable ancestor is found, the operation
 * registers itself as the document's element-spec listener for the insert so its offsets come from
 * the reported specs, then unregisters and moves the caret of the text component.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.DocumentInfo;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.ElementSpecListener;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.filter.InsertHTMLFilter;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

public class InsertHtmlOperation extends InsertOperation implements ElementSpecListener {

  private static final Log log = LogFactory.getLog(InsertHtmlOperation.class);

  protected JTextComponent _textComponent;
  private String _value;
  private InsertHTMLFilter _filter;
  private boolean _expectedCaretPositionIsLeftByOne = false;
  private HTML.Tag _firstTag;
  private Element _targetElement;

  public InsertHtmlOperation(final JTextComponent pane, int caretPosition, final String html, DocumentInfo documentInfo, XMLConfig config) {
    super(config);
    _textComponent = pane;
    _value = html;
    setStartAffectedRange(caretPosition);

    createFilter(documentInfo, config);
  }

  public InsertHtmlOperation(int caretPosition, String html, HTML.Tag firstTag, Element targetElement, DocumentInfo documentInfo, XMLConfig config) {
    super(config);
    setStartAffectedRange(caretPosition);
    _value = html;
    _firstTag  = firstTag;
    _targetElement = targetElement;

    createFilter(documentInfo, config);
  }

  private void createFilter(DocumentInfo documentInfo, XMLConfig config) {
    if (null != documentInfo && null != config) {
      _filter = new InsertHTMLFilter(documentInfo, config);
    }
  }

  public void doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
    if (_value == null) _value = "";

    String filteredText = filterContent(document).trim();

    // The filter reports the parent tag the filtered fragment must sit in; that tag is used to
    // pick the target element below.
    HTML.Tag targetTag = ETag.getDeclaredETag(_filter.getParentRequired());

    HTML.Tag firstTag = determineFirstTagToInsert();

    if (log.isDebugEnabled()) {
      log.debug("Filtered content: " + filteredText);
      log.debug("Target parent tag: " + targetTag);
      log.debug("First tag to insert: " + firstTag);
    }

    if (_targetElement != null) {
      int originalLength = document.getLength();
      doInsert(document, filteredText);
      // For example, a document that grows from 100 to 107 characters records an affected length
      // of 7.
      int lengthDifference = document.getLength() - originalLength;
      setAffectedLength(lengthDifference);

      setApplied(true);
    } else {
      // A fragment that starts with a table row is not inserted on this path, and the operation
      // stays unapplied.
      if (firstTag == HTML.Tag.TR) return;

      Element targetElement = determineTargetElement(document, targetTag);
      if (null != targetElement) {
        if (log.isDebugEnabled()) {
          log.debug("Selected target element: " + targetElement);
        }

        _value = filteredText;
        _firstTag = firstTag;
        _targetElement = targetElement;

        // The listener must be registered before the insert so insertedSpecs and
        // removedNewLineFromSpecs can set the offsets used by adjustOffsets.
        setOperationListener(document);
        doInsert(document, filteredText);
        adjustOffsets(document);
      } else {
        log.error("Failed to find a suitable element to insert into. The insert will not be performed.");
      }
    }
  }

  private Element determineTargetElement(LorvoriaHTMLDocument document, HTML.Tag targetTag) {
    Element targetElement = ElementUtils.getAncestorWithTag(targetTag, document.getCharacterElement(getStartAffectedRange()));
    // Text in a paragraph that has no tag of its own sits under an implied element, so that is
    // accepted when a p is required.
    if (targetElement == null && targetTag == HTML.Tag.P) {
      targetElement = ElementUtils.getAncestorWithTag(HTML.Tag.IMPLIED, document.getCharacterElement(getStartAffectedRange()));
    }
    return targetElement;
  }

  private HTML.Tag determineFirstTagToInsert() {
    HTML.Tag firstTag;
    if (_filter.getFirstTagName() == null) {
      // With no first tag from the filter the fragment is treated as inline content, which also
      // sets the flag passed to insertHTML.
      firstTag = HTML.Tag.CONTENT;
    } else {
      firstTag = ETag.getDeclaredETag(_filter.getFirstTagName());
    }
    return firstTag;
  }

  private String filterContent(LorvoriaHTMLDocument document) {

    _filter.parse(_value, getExistingTagNames(document));
    String filteredContent = _filter.getFilteredContent();

    // The filtered content is of the form <html><body>content</body></html>

    // Strip the initial tags up to and including the first > after <body
    filteredContent = filteredContent.substring(filteredContent.indexOf(">", filteredContent.indexOf("<body")) + 1);

    // Strip       </body></html>
    filteredContent = filteredContent.substring(0, filteredContent.lastIndexOf("</body"));

    return filteredContent;
  }

  private void doInsert(LorvoriaHTMLDocument document, String html) throws BadLocationException {
    try {
      document.insertHTML(getStartAffectedRange(), html, _firstTag, _firstTag == HTML.Tag.CONTENT, _targetElement);
    } catch (IOException e) {
      log.error("Failed to insert html.", e);
    }
  }

  private void adjustOffsets(LorvoriaHTMLDocument document) {
    // The listener is removed first so later document changes no longer rewrite this operation's
    // offsets.
    resetOperationListener(document);

    // Adjust caret position in case the leading new line was not inserted
    int caretPosition = Math.min(document.getLength(), getEndAffectedRange());

    if (_expectedCaretPositionIsLeftByOne) {
      caretPosition--;
    }

    _textComponent.setCaretPosition(caretPosition);
  }

  void resetOperationListener(LorvoriaHTMLDocument document) {
    document.setOperationListener(null);
  }

  void setOperationListener(LorvoriaHTMLDocument document) {
    document.setOperationListener(this);
  }

  List getExistingTagNames(LorvoriaHTMLDocument doc) {
    // Names of the elements from the insert position up to the root
    ArrayList elementList = new ArrayList();
    // The names are collected innermost first, ending with the root element's name.
    for (Element el = doc.getCharacterElement(getStartAffectedRange()); el != null; el = el.getParentElement()) {
      elementList.add(el.getName());
    }
    return elementList;
  }

  public void insertedSpecs(int offset, DefaultStyledDocument.ElementSpec[] specs) {
    setApplied(true);

    setStartAffectedRange(offset);
    // Only content specs add characters, so start and end tag specs count for nothing; content
    // specs of 3 and 1 at offset 10 give an end of 14.
    _insertEndOffset = offset + calculateLengthFromElementSpecs(specs);
  }

  public void removedNewLineFromSpecs() {
    // The dropped newline shifts the start one position right and shortens the insert by one.
    setStartAffectedRange(getStartAffectedRange() + 1);
    _expectedCaretPositionIsLeftByOne = true;
    _insertEndOffset--;
  }

  int calculateLengthFromElementSpecs(DefaultStyledDocument.ElementSpec[] specs) {
    int length = 0;
    for (int index = 0; index < specs.length; index++) {
      if (specs[index].getType() == DefaultStyledDocument.ElementSpec.ContentType) {
        length += specs[index].getLength();
      }
    }
    return length;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("InsertOperation. Insert: ").append(_value).append( "  Start offset: ").append(getStartAffectedRange()).append( " End offset: ").append(_insertEndOffset);
    return sb.toString();
  }
}
