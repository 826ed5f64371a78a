/*
 * Inserts a string with given attributes at an offset as a track-changes insert, sizing the
 * affected range to the string's length at construction. doOperation marks the operation applied,
 * then either inserts the text directly or, when the offset is one past the document length,
 * builds a new paragraph holding the text at the end of the document.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class InsertStringOperation extends InsertOperation
{

  private SimpleAttributeSet _inputAttributes;
  private String _content;

  public InsertStringOperation(final int offset,
                               final AttributeSet inputAttributes,
                               final String content,
                               final XMLConfig config)
  {
    super(config);
    // The start must be set before setAffectedLength, since the end is computed from it; e.g.
    // offset 5 and content "abc" give 5..8.
    setStartAffectedRange(offset);
    // A copy of the caller's attributes is kept, so later edits to their set don't change this
    // operation.
    _inputAttributes = new SimpleAttributeSet(inputAttributes);
    _content = content;
    setAffectedLength(_content.length());
  }

  public void doOperation(final LorvoriaHTMLDocument _document)
          throws BadLocationException
  {
    setApplied(true);
    // An offset one past the document length is handled separately: the rules engine pops to body
    // depth, wraps the text in a P element at the end, and the body's last element is then passed
    // to removeElementAtEndOfDocument.
    if (getStartAffectedRange() == _document.getLength() + 1)
    {
      int insertAt = _document.getLength();
      final int popDepth = _document.getDepthFromBody(insertAt);
      final ElementSpecRulesEngine engine = new ElementSpecRulesEngine(_document, popDepth, 0);
      engine.generateSpecsForPopAndPush(insertAt);
      engine.openTag(HTML.Tag.P, new SimpleAttributeSet());
      engine.insertText(_inputAttributes, _content.toCharArray(), 0, _content.length(), false);
      engine.closeTag(HTML.Tag.P);
      engine.flush(insertAt, false, false, false);
      Element body = _document.getBodyElement();
      Element lastElement = body.getElement(body.getElementCount() - 1);
      _document.removeElementAtEndOfDocument(lastElement);
    }
    else
    {
      _document.insertString(getStartAffectedRange(), _content, _inputAttributes);
    }
  }

  public String toString()
  {
    return new StringBuffer().append("InsertStringOperation(")
        .append(getStartAffectedRange())
        .append(", ")
        .append(getEndAffectedRange())
        .append(")")
        .toString();
  }

}
