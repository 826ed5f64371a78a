/*
 * Toggles subscript and superscript formatting in an HTMLPane and reports the current toggle
 * state. Each static action takes one of three paths. In table-cell mode it sets or clears its tag
 * across every selected cell. When the caret has no selection, even after trying to select the
 * word under it, it changes the pane's input attributes so that newly typed text picks up or drops
 * the tag. Otherwise it strips the opposite tag and vertical-align over the selection, then adds
 * or strips its own tag through the DocumentModifier. The state tests read the SUB or SUP tag, or
 * whitespace-separated tokens of the CSS vertical-align value.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * An instance is a Toggle tracker bound by its constructor flag to one of the two states; all
 * formatting work is done by static methods that need no instance.
 */
public class SupSubUtils implements Toggle {

    private static final Log log = LogFactory.getLog(SupSubUtils.class);

    /**
     * checkForSup true makes getUpdateEvent report superscript state, false makes it report
     * subscript state.
     */
    public SupSubUtils(boolean checkForSup) {
      _checkForSup = checkForSup;
    }
    /**
     * The pane's caret must be an ECaret and its document a LorvoriaHTMLDocument, or the casts
     * throw ClassCastException.
     */
    public static void subAction(DocumentModifier modifier, HTMLPane htmlPane) {
        ECaret caret = (ECaret)htmlPane.getCaret();

        // The first character of the first selected cell decides the direction for all cells, so
        // mixed cells come out uniform. When that character is already subscript, applied stays
        // empty and the cells only lose vertical-align, SUP and SUB.
        if (caret.isTableCellMode()) {
            SimpleAttributeSet applied = new SimpleAttributeSet();
            List remove = new ArrayList();
            remove.add(CSS.Attribute.VERTICAL_ALIGN);
            remove.add(HTML.Tag.SUP);
            remove.add(HTML.Tag.SUB);

            // Needs at least one selected cell; next() throws on an empty cell collection.
            Element firstTD = ((Element)caret.getSelectedCells().iterator().next());
            AttributeSet attrs = ((LorvoriaHTMLDocument)htmlPane.getDocument()).getCharacterElement(firstTD.getStartOffset()).getAttributes();
            if (!isSub(attrs)) {
                applied.addAttribute(HTML.Tag.SUB, new SimpleAttributeSet());
            }
            applyToCells(modifier, caret, applied, remove);
            return;
        }

        // Outside table-cell mode, nothing happens when the caret paragraph's style-sheet
        // attributes already hold a sub token in vertical-align.
        if (!isStyleSub(htmlPane)) {
            // The position is saved because selectWordIfRequired may expand the selection to the
            // word under the caret; the no-selection path puts the caret back.
            int initCaretPos = htmlPane.getCaretPosition();
            selectWordIfRequired(htmlPane, initCaretPos);

            // Still no selection means the caret is before whitespace or at an unreadable offset,
            // so only the attributes for the next typed text change.
            if (htmlPane.getSelectedText() == null){
                if (!isSub(htmlPane))
                {
                    MutableAttributeSet attr = new SimpleAttributeSet();
                    attr.addAttribute(HTML.Tag.SUB, new SimpleAttributeSet());
                    MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();

                    // SUP is dropped before SUB is added so typed text never carries both.
                    inputAttributes.removeAttribute(HTML.Tag.SUP);
                    
                    inputAttributes.addAttributes(attr);
                }
                else {
                	MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
                    inputAttributes.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                    inputAttributes.removeAttribute(HTML.Tag.SUB);
                    inputAttributes.removeAttribute(HTML.Tag.SUP);
                    // A SPAN entry can hold its own vertical-align. Its set is stripped of that
                    // key and then dropped when empty or put back, so turning subscript off also
                    // clears span-level alignment.
                    MutableAttributeSet spanAttrs = (MutableAttributeSet)inputAttributes.getAttribute(HTML.Tag.SPAN);
                    if (spanAttrs != null) {
                        // copy attrs becuase we can't edit them
                        spanAttrs = new SimpleAttributeSet(spanAttrs);
                        spanAttrs.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                        if (spanAttrs.getAttributeCount() == 0)
                            inputAttributes.removeAttribute(HTML.Tag.SPAN);
                        else
                            inputAttributes.addAttribute(HTML.Tag.SPAN, spanAttrs);
                    }
                }
                htmlPane.setCaretPosition(initCaretPos);
                htmlPane.requestFocus();
            }
            else
            {
                // Selection path: an empty add set with this list first clears vertical-align and
                // SUP over the range, so superscript does not survive alongside the new subscript.
                Vector vec  = new Vector();
                vec.add(CSS.Attribute.VERTICAL_ALIGN);
                vec.add(HTML.Tag.SUP);
                adjustCharacterAttributes(modifier, new SimpleAttributeSet(), vec,htmlPane.getSelectionStart(),
                                          htmlPane.getSelectionEnd());

                // Toggle direction from the pane's input attributes. On plain text sub is true and
                // SUB goes into sas; on text already subscript sas stays empty, so the next call
                // only removes.
                boolean sub = !isSub(htmlPane);

                SimpleAttributeSet sas = new SimpleAttributeSet();

                sas.removeAttribute(new String("sub"));
                sas.removeAttribute(HTML.Tag.SUB);
                if (!sub) {
                    sas.removeAttribute(HTML.Tag.SUB);
                }
                else {
                    sas.addAttribute(HTML.Tag.SUB, new SimpleAttributeSet());
                }

                // SUB and vertical-align are passed for removal in the same call that adds sas.
                Vector remove = new Vector();
                remove.add(HTML.Tag.SUB);
                remove.add(CSS.Attribute.VERTICAL_ALIGN);
                remove.add(HTML.Tag.SUB);

                int selectionStart = htmlPane.getSelectionStart();
                int selectionEnd = htmlPane.getSelectionEnd();
                adjustCharacterAttributes(modifier, sas, remove,
                                          selectionStart, selectionEnd);
                ((LorvoriaEditorKit)htmlPane.getEditorKit()).updateInputAttributes(htmlPane);
            }
            htmlPane.requestFocus();
        }
    }

    /**
     * Each selected cell's whole offset range gets the same add set and removal list, one
     * adjustCharacterAttributes call per cell.
     */
    private static void applyToCells(DocumentModifier modifier, ECaret caret, SimpleAttributeSet applied, List remove) {
        Iterator i = caret.getSelectedCells().iterator();
        while (i.hasNext()) {
            Element td = (Element)i.next();
            adjustCharacterAttributes(modifier, applied, remove, td.getStartOffset(), td.getEndOffset());
        }
    }

    /**
     * Mirrors subAction with SUP and SUB swapped. Here the style check runs before the table-cell
     * branch, so a paragraph style with a super or sup vertical-align also blocks the cell path.
     */
    public static void supAction(DocumentModifier modifier, HTMLPane htmlPane) {
        if (!isStyleSup(htmlPane)) {
            ECaret caret = (ECaret)htmlPane.getCaret();

            if (caret.isTableCellMode()) {
                SimpleAttributeSet applied = new SimpleAttributeSet();
                List remove = new ArrayList();
                remove.add(CSS.Attribute.VERTICAL_ALIGN);
                remove.add(HTML.Tag.SUP);
                remove.add(HTML.Tag.SUB);

                Element firstTD = ((Element)caret.getSelectedCells().iterator().next());
                AttributeSet attrs = ((LorvoriaHTMLDocument)htmlPane.getDocument()).getCharacterElement(firstTD.getStartOffset()).getAttributes();
                if (!isSup(attrs)) {
                    applied.addAttribute(HTML.Tag.SUP, new SimpleAttributeSet());
                }
                applyToCells(modifier, caret, applied, remove);
                return;
            }

            int initCaretPos = htmlPane.getCaretPosition();
            selectWordIfRequired(htmlPane, initCaretPos);

            if (htmlPane.getSelectedText() == null){
                if (!isSup(htmlPane))
                {
                    MutableAttributeSet attr = new SimpleAttributeSet();
                    attr.addAttribute(HTML.Tag.SUP, new SimpleAttributeSet());
                    MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();

                    inputAttributes.removeAttribute(HTML.Tag.SUB);
                    
                    inputAttributes.addAttributes(attr);
                }
                else {
                	// need to reset any span code
                	MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();
                    // The span-level vertical-align is cleared before the top-level keys, matching
                    // the order used for subscript.
                    MutableAttributeSet spanAttrs = (MutableAttributeSet)inputAttributes.getAttribute(HTML.Tag.SPAN);
                    if (spanAttrs != null) {
                        // copy attrs becuase we can't edit them
                        spanAttrs = new SimpleAttributeSet(spanAttrs);
                        spanAttrs.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                        if (spanAttrs.getAttributeCount() == 0)
                            inputAttributes.removeAttribute(HTML.Tag.SPAN);
                        else
                            inputAttributes.addAttribute(HTML.Tag.SPAN, spanAttrs);
                    }
                    inputAttributes.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                    inputAttributes.removeAttribute(HTML.Tag.SUP);
                    inputAttributes.removeAttribute(HTML.Tag.SUB);
                }
                htmlPane.setCaretPosition(initCaretPos);
            }
            else
            {
                Vector vec  = new Vector();
                vec.add(CSS.Attribute.VERTICAL_ALIGN);
                vec.add(HTML.Tag.SUB);
                adjustCharacterAttributes(modifier, new SimpleAttributeSet(), vec,htmlPane.getSelectionStart(),
                                          htmlPane.getSelectionEnd());

                // On plain text sup is true and SUP is added; on superscript text sas stays empty
                // and only the removal list applies.
                boolean sup = !isSup(htmlPane);

                SimpleAttributeSet sas = new SimpleAttributeSet();

                sas.removeAttribute("sup");

                sas.removeAttribute(HTML.Tag.SUP);
                if (!sup) {
                    sas.removeAttribute(HTML.Tag.SUP);
                }
                else {
                    sas.addAttribute(HTML.Tag.SUP, new SimpleAttributeSet());
                }

                Vector remove = new Vector();
                remove.add(HTML.Tag.SUP);
                remove.add(CSS.Attribute.VERTICAL_ALIGN);
                remove.add(HTML.Tag.SUP);

                int selectionStart = htmlPane.getSelectionStart();
                int selectionEnd = htmlPane.getSelectionEnd();
                adjustCharacterAttributes(modifier, sas, remove,
                                          selectionStart, selectionEnd);
                ((LorvoriaEditorKit)htmlPane.getEditorKit()).updateInputAttributes(htmlPane);
            }
            htmlPane.requestFocus();
        }
    }

    /**
     * Selects the word under the caret only when the selection is empty and the character after
     * the caret is neither whitespace nor '\240'.
     */
    private static void selectWordIfRequired(HTMLPane htmlPane, int initCaretPos) {
        if (htmlPane.getSelectionStart() == htmlPane.getSelectionEnd()) {
            boolean bSpace;
            try {
                // Reading at the document end throws BadLocationException; that case counts as
                // non-space, so a word selection is still attempted.
                char c = htmlPane.getDocument().getText(initCaretPos, 1).charAt(0);
                bSpace = Character.isWhitespace(c) || c == '\240';
            }
            catch (BadLocationException ble) {
                ble.printStackTrace();
                bSpace = false;
            }
            if ( !bSpace)
                (new SelectWordAction()).actionPerformed(new ActionEvent(htmlPane, 1, "selectWordAction"));
        }
    }

    /**
     * An empty range returns without calling the modifier, and a BadLocationException is logged
     * rather than thrown, so the calling action carries on.
     */
    private static void adjustCharacterAttributes(DocumentModifier modifier, AttributeSet sas, Collection remove, int selectionStart, int selectionEnd) {
        if (selectionStart == selectionEnd) {
            return; // nothing to apply to an empty range
        }

        try {
            modifier.adjustCharacterAttributes(selectionStart, selectionEnd, sas, remove);
        } catch (BadLocationException e) {
            log.error("Failed to apply sub.", e);
        }
    }

    public static boolean isSup(HTMLPane htmlPane) {
        AttributeSet attr = htmlPane.getInputAttributes();
        return isSup(attr);
    }

    /**
     * Superscript is a SUP tag or a vertical-align token of sup or super, compared ignoring case.
     */
    private static boolean isSup(AttributeSet attr) {
        if (attr.getAttribute(HTML.Tag.SUP) != null) return true;

        return (isSpecifiedInVerticalAlign("sup", attr) || isSpecifiedInVerticalAlign("super", attr));
    }
    /**
     * Returns true if the pane's input attributes specify subscript.
     * @param htmlPane HTMLPane
     * @return boolean
     */
    public static boolean isSub(HTMLPane htmlPane) {
        AttributeSet attr = htmlPane.getInputAttributes();
        return isSub(attr);
    }

    /**
     * Subscript is a SUB tag or a sub token; unlike isSup, only one spelling is accepted.
     */
    private static boolean isSub(AttributeSet attr) {
        if (attr.getAttribute(HTML.Tag.SUB) != null) return true;

        return isSpecifiedInVerticalAlign("sub", attr);
    }

    /**
     * Reads the style-sheet attributes of the caret's paragraph element rather than the
     * characters, so character-level SUP markup is not counted here.
     */
    public static boolean isStyleSup(HTMLPane htmlPane) {
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
        Element eCurrentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        AttributeSet attrs = ((LorvoriaStyleSheet)htmlDoc.getStyleSheet()).getStyleAttributesFor(eCurrentElement);
        return (isSpecifiedInVerticalAlign("super", attrs) || isSpecifiedInVerticalAlign("sup", attrs));
    }

    public static boolean isStyleSub(HTMLPane htmlPane) {
        LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)htmlPane.getDocument();
        Element eCurrentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        AttributeSet attrs = ((LorvoriaStyleSheet)htmlDoc.getStyleSheet()).getStyleAttributesFor(eCurrentElement);
        return isSpecifiedInVerticalAlign("sub", attrs);
    }

    /**
     * Splits the string form of the value on whitespace and matches any token ignoring case; for
     * example "SUPER" matches "super". A missing attribute gives false.
     */
    private static boolean isSpecifiedInVerticalAlign(String val, AttributeSet attrs) {
        Object verticalAlign = attrs.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        if (verticalAlign != null) {
            StringTokenizer tok = new StringTokenizer(String.valueOf(verticalAlign));
            while (tok.hasMoreElements()) {
                if (tok.nextToken().equalsIgnoreCase(val)) return true;
            }
        }
        return false;
    }

    private boolean _checkForSup;

    /**
     * Builds one TextEvent from the pane's input attributes only. The ids come in pairs: 102 or
     * 101 for superscript on or off, and 103 or 285 for subscript on or off.
     */
    public Collection getUpdateEvent(HTMLPane pane) {
        int event;
        if (_checkForSup) {
            if (isSup(pane)) event = 102;
            else             event = 101;
        } else {
            if (isSub(pane)) event = 103;
            else             event = 285;
        }
        return Collections.singleton(new TextEvent(this, event, null, -1));
    }

    public void invalidateState() {
        // We don't do any caching here, so this method is a no-op.
    }
}
