/*
 * Toggles a character style on or off at the caret, on the selection or on selected table cells,
 * while subclasses define the style through isApplied, apply, unapply and getRemoveVector.
 * performAction stores the pane in _htmlPane, and getDocument reads it, so subclass hooks that
 * call getDocument work only after performAction or isApplied(HTMLPane) has set it. In table cell
 * mode the first cell decides on or off and all selected cells go to the modifier together.
 * Otherwise, with a collapsed caret that is not on whitespace, the word is selected first, and
 * then either the pane's input attributes or the selected range are changed, with the caret state
 * saved before and restored after.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public abstract class BasicFormattingUtils implements Toggle
{
  private static final Log log = LogFactory.getLog(BasicFormattingUtils.class.getName());
  /**
   * Pane from the latest performAction or isApplied(HTMLPane) call; getDocument reads it, so it is
   * null until one of those has run.
   */
  protected HTMLPane _htmlPane;

  protected LorvoriaHTMLDocument getDocument()
  {
    return (LorvoriaHTMLDocument) _htmlPane.getDocument();
  }

  public void performAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit)
  {
    _htmlPane = htmlPane;
    ECaret caret = (ECaret) htmlPane.getCaret();
    if (caret.isTableCellMode())
    {
      handleTableCellMode(modifier, htmlPane, caret);
    }
    else
    {
      // Captured before the word selection below can move the caret or the selection, and restored
      // at the very end so the caret returns to where the user left it.
      ECaret.CaretState caretState = caret.getCaretState();

      boolean isSpace = false;
      try
      {
        int position = htmlPane.getCaretPosition();

        // Caret position is sometimes 1 greater than the size of the document, but not always.
        if (position > htmlPane.getDocument().getLength())
        {
          position = htmlPane.getDocument().getLength();
        }
        // Reads the single character at the caret; if the read throws, the trace is printed and
        // isSpace stays false, so a collapsed caret still triggers the word selection.
        isSpace = Character.isWhitespace(htmlPane.getText(position, 1).charAt(0));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (htmlPane.getSelectionStart() == htmlPane.getSelectionEnd() && !isSpace)
      {
        // no selection and not on whitespace: select the word under the caret
         Action selectWord = new SelectWordAction();
        selectWord.actionPerformed(new ActionEvent(htmlPane, 1, "selectWordAction"));
      }
      // No text is selected (the caret sat on whitespace or no word was selected), so the toggle
      // goes into the pending input attributes and affects only text typed next.
      if (htmlPane.getSelectedText() == null)
      {


        MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
        // The style counts as on if either the text at the caret or the pending input attributes
        // carry it; it is applied only when neither does, otherwise removed.
        if (!isApplied(htmlPane) && !isApplied(inputAttributes))
        {
          apply(inputAttributes);
        }
        else
        {

          unapply(inputAttributes);

          // The style can also sit in a set nested under the span tag, as applyCSSTextDecoration
          // stores it; that nested set is copied before unapply so the set held by inputAttributes
          // is not changed in place, then put back, or dropped entirely when unapply leaves it
          // empty.
          MutableAttributeSet spanAttr = (MutableAttributeSet) inputAttributes.getAttribute(HTML.Tag.SPAN);
          if (spanAttr != null)
          {
            spanAttr = new SimpleAttributeSet(spanAttr);
            unapply(spanAttr);
            if (spanAttr.getAttributeCount() == 0)
            {
              inputAttributes.removeAttribute(HTML.Tag.SPAN);
            }
            else
            {
              inputAttributes.addAttribute(HTML.Tag.SPAN, spanAttr);
            }
          }
        }
        htmlPane.requestFocus();
      }
      else
      {
        // The on or off choice here is made from the character at the caret only, not from the
        // whole selection; unapply on this fresh set leaves it empty, so turning off works through
        // the remove list alone.
        SimpleAttributeSet sas = new SimpleAttributeSet();
        if (!isApplied(htmlPane))
        {
          apply(sas);
        }
        else
        {
          unapply(sas);
        }
        List remove = getRemoveVector();
        int selectionStart = htmlPane.getSelectionStart();
        int selectionEnd = htmlPane.getSelectionEnd();
        if (selectionStart != selectionEnd)
        {
          try
          {
            modifier.adjustCharacterAttributes(selectionStart, selectionEnd, sas, remove);
          }
          catch (BadLocationException e)
          {
            log.error("Failed to apply formatting change.", e);
          }
        }
        htmlKit.updateInputAttributes(htmlPane);
        htmlPane.requestFocus();
      }
      caret.restoreCaretState(caretState);
    }
  }

  private void handleTableCellMode(DocumentModifier modifier, HTMLPane htmlPane, ECaret caret)
  {
    SimpleAttributeSet applied = new SimpleAttributeSet();
    List remove = getRemoveVector();
    // Needs at least one selected cell, since next() on an empty collection throws; the first cell
    // returned by the collection's iterator decides the toggle for all of them.
    Element firstTD = (Element) caret.getSelectedCells().iterator().next();
    Element characterElement = ((LorvoriaHTMLDocument) htmlPane.getDocument()).getCharacterElement(firstTD.getStartOffset());
    if (isApplied(characterElement.getAttributes()))
    {
      unapply(applied);
    }
    else
    {
      apply(applied);
    }
    try
    {
      modifier.adjustCharacterAttributesForElementSelection(caret.getSelectedCells(), applied, remove);
    }
    catch (BadLocationException e)
    {
      log.error("Failed to apply formatting to table selection.", e);
    }
  }

  /**
   * Unlike isApplied(HTMLPane), this resolves attributes through the style sheet, so a style that
   * comes from CSS rules counts. When the element resolves to no style attributes, a temporary run
   * element carrying the pending input attributes over the same offsets is resolved instead, under
   * the document lock, so a style chosen for typing but not yet inserted is found.
   */
  protected boolean isStyleApplied(HTMLPane htmlPane)
  {

    LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();

    Element elem = getCharacterElementForPosition(htmlPane);
    LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) doc.getStyleSheet();
    ViewAttributeSet attrs = styleSheet.getStyleAttributesFor(elem);

    if (attrs.getAttributeCount() == 0)
    {
      doc.lockDocument();
      try
      {
        Element tempEl = doc.new RunElement(elem.getParentElement(), htmlPane.getInputAttributes(), elem.getStartOffset(), elem.getEndOffset());
        attrs = styleSheet.getStyleAttributesFor(tempEl);
      }
      finally
      {
        doc.unlockDocument();
      }
    }
    return isApplied(attrs);
  }

  /**
   * Looks only at the character element's own attributes at the caret; a null pane counts as not
   * applied. Setting _htmlPane here lets subclass hooks that call getDocument work when this is
   * called outside performAction.
   */
  protected boolean isApplied(HTMLPane htmlPane)
  {
    if (htmlPane == null) return false;
    _htmlPane = htmlPane;

    Element elem = getCharacterElementForPosition(htmlPane);
    return isApplied(elem.getAttributes());
  }

  private Element getCharacterElementForPosition(HTMLPane htmlPane)
  {
    LorvoriaEditorKit editorKit = (LorvoriaEditorKit) htmlPane.getEditorKit();
    return editorKit.getCharacterElementForPosition(htmlPane.getECaret(), htmlPane.getLorvoriaDocument());
  }

  protected abstract boolean isApplied(AttributeSet attr);

  protected abstract void apply(MutableAttributeSet attr);

  protected abstract void unapply(MutableAttributeSet attr);

  /**
   * Attribute keys removed from the selected range or cells, used together with the set that apply
   * or unapply filled.
   */
  protected abstract List getRemoveVector();

  /**
   * NOOP Policy.
   */
  public void invalidateState()
  {
  }

  /**
   * Puts the text-decoration value into a set nested under the span tag, copying any existing span
   * set so its other entries, such as a colour, are kept while an earlier decoration value is
   * replaced.
   */
  protected void applyCSSTextDecoration(MutableAttributeSet attr, String cssValue)
  {
    MutableAttributeSet oldFontAttrs = (MutableAttributeSet) attr.getAttribute(HTML.Tag.SPAN);
    attr.removeAttribute(HTML.Tag.SPAN);
    MutableAttributeSet fontAttrs;
    if (oldFontAttrs == null)
    {
      fontAttrs = new SimpleAttributeSet();
    }
    else
    {
      fontAttrs = new SimpleAttributeSet(oldFontAttrs);
      fontAttrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);
      attr.removeAttribute(HTML.Tag.SPAN);
    }
    fontAttrs.addAttribute(CSS.Attribute.TEXT_DECORATION, cssValue);
    attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
  }
}
