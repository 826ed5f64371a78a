/*
 * Moves the caret one visual step in a fixed compass direction, either extending the selection or
 * placing the caret, and may edit the document so the caret can land between block elements.
 * actionPerformed reads the document modifier's last temporary paragraph and suspends requests for
 * it while updateCaret asks the text UI for the next position. Afterwards it removes that older
 * paragraph unless the caret still relies on it. When not selecting,
 * modifyDocumentFromNavigationIfRequired compares the div or table blocks around the old and new
 * paragraphs and, for several layouts, inserts an empty temporary paragraph before or after a
 * block, returning its offset as the new dot.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifierImpl;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class NextVisualPositionAction extends TextAction {

    private static final Log log = LogFactory.getLog(NextVisualPositionAction.class);

    /**
     * When true the move extends the selection with moveDot and never edits the document; when
     * false the caret is placed with setDot and temporary paragraphs may be inserted.
     */
    private boolean select;

    /**
     * A SwingConstants direction; NORTH and SOUTH get magic-position handling, and in the
     * adjacent-block, nested-ancestor and next-row cases any direction other than NORTH takes the
     * else branch.
     */
    private int _direction;

    /**
     * Holds the temporary paragraph bookkeeping used here: the last temporary paragraph, its
     * insertion and removal, and the flag that suspends requests for it during a move.
     */
    private DocumentModifierImpl _documentModifier;

    /**
     * <p> See {@link TextAction#TextAction(String) } </p>
     */
    public NextVisualPositionAction(String nm, boolean select, int direction, DocumentModifierImpl documentModifier) {
        super(nm);
        _documentModifier = documentModifier;
        this.select = select;
        _direction = direction;
    }

    // <p> See {@link java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) }
    //     </p>
    public void actionPerformed(ActionEvent e) {
        final HTMLPane target = (HTMLPane)getTextComponent(e);
        if( target != null ) {
            ECaret caret = target.getECaret();

            int dot = caret.getDot();
            int oldDot = dot;

            // Every visual move resets the magic depth to the maximum, whereas the current-depth
            // action pins it to the caret's depth.
            caret.setMagicDepth(Integer.MAX_VALUE);
            if (caret.getDotElement().getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.CONTENT) {//outside a content element, reset the depth and bail out if it had to change
                int origDepth = caret.getDepth();
                caret.setDepth(Integer.MAX_VALUE);
                if (caret.getDepth() != origDepth)//depth had to be reset because we were in an unsupported element
                    return;
            }
            // One-slot out parameter that getNextVisualPositionFrom fills with the bias of the new
            // position; updateCaretLocation falls back to Forward if it stays null.
            Position.Bias[] bias = new Position.Bias[1];
            Point magicPosition = caret.getMagicCaretPosition();

            try{
                // Read before the move so the older temporary paragraph can be judged after the
                // caret has moved.
                Element lastTemporaryParagraph = _documentModifier.getLastTemporaryParagraph();

                // Requests for the last temporary paragraph are ignored while the caret moves; the
                // finally block turns this off again even if the move throws.
                _documentModifier.ignoreRequestForLastTemporaryParagraph(true);
                updateCaret(target, caret, dot, oldDot, bias, magicPosition);
                // A temporary paragraph that is the body's final child is kept. Otherwise it is
                // removed unless it sits directly in the body, the move started at the body's
                // start and the caret did not move; a zero-length paragraph is never removed here.
                // dot is still the pre-move offset, because updateCaret works on its own copy.
                if (lastTemporaryParagraph != null && notTemporaryParagraphAtEndOfBody(lastTemporaryParagraph)) {
                    Element body = ElementUtils.getAncestorWithTag(HTML.Tag.BODY, lastTemporaryParagraph);
                    if ((lastTemporaryParagraph.getParentElement() != body || dot != body.getStartOffset() || dot != caret.getDot()) &&
                         (lastTemporaryParagraph.getStartOffset() != lastTemporaryParagraph.getEndOffset()))
                        _documentModifier.removeElementAndForgetLastTemporaryParagraphRemovingIt(lastTemporaryParagraph);
                }
            } catch (BadLocationException ex) {
                // Only the UI position lookups throw here, and they run before
                // updateCaretLocation, so on failure the caret is not moved.
                log.debug("Failed to determine next visual position.", ex);
            } finally {
                _documentModifier.ignoreRequestForLastTemporaryParagraph(false);
            }
        }
    }

    /**
     * False only when the paragraph's parent is the body and both end at the same offset, that is
     * when it is the body's last element.
     */
    private boolean notTemporaryParagraphAtEndOfBody(Element lastTemporaryParagraph) {
        Element parent = lastTemporaryParagraph.getParentElement();
        return ElementUtils.getTag(parent) != HTML.Tag.BODY || parent.getEndOffset() != lastTemporaryParagraph.getEndOffset();
    }

    /**
     * The magic point is taken from the original dot before the UI computes the new one, the
     * document may then be edited, and the caret is placed before the magic point is stored again.
     */
    private void updateCaret(HTMLPane target, ECaret caret, int dot, int oldDot, Position.Bias[] bias, Point magicPosition) throws BadLocationException {
        TextUI ui = target.getUI();
        /* The original caret bias */
        Position.Bias dotBias = caret.getDotBias();

        // Only the first of a run of vertical moves computes a magic point; later moves reuse the
        // caret's stored point, so the horizontal column stays fixed across lines of different
        // length.
        if(noMagicPositionAndMovingNorthOrSouth(magicPosition))
            magicPosition = getMagicPosition(target, dot, ui, dotBias);

        /* The new caret location */
        dot = ui.getNextVisualPositionFrom(
            target, dot, dotBias, _direction, bias);

        // Moves that extend a selection never insert temporary paragraphs.
        if (!select)
            dot = modifyDocumentFromNavigationIfRequired(target, caret, dot, oldDot);
        updateCaretLocation(caret, dot, bias);
        // Re-applied after the dot has moved, so the next NORTH or SOUTH move starts from the same
        // point.
        setMagicPositionIfRequired(target, magicPosition);
    }

    private Point getMagicPosition(HTMLPane target, int dot, TextUI ui, Position.Bias dotBias) throws BadLocationException {
        // modelToView gives the caret rectangle at the original dot; only its top-left corner is
        // kept.
        Rectangle r = ui.modelToView(target, dot, dotBias);
        Point magicPosition = new Point(r.x, r.y);
        return magicPosition;
    }

    private void setMagicPositionIfRequired(HTMLPane target, Point magicPosition) {
        if (magicPositionAndMovingNorthOrSouth(magicPosition))
            target.getCaret().setMagicCaretPosition(magicPosition);
    }

    private boolean noMagicPositionAndMovingNorthOrSouth(Point magicPosition) {
        return magicPosition == null &&
            (_direction == SwingConstants.NORTH || _direction == SwingConstants.SOUTH);
    }

    private boolean magicPositionAndMovingNorthOrSouth(Point magicPosition) {
        return magicPosition != null &&
            (_direction == SwingConstants.NORTH || _direction == SwingConstants.SOUTH);
    }

    /**
     * A null bias means the UI reported none, so Forward is used.
     */
    private void updateCaretLocation(ECaret caret, int dot, Position.Bias[] bias) {
        if(bias[0] == null)
            bias[0] = Position.Bias.Forward;
        if(select)
            caret.moveDot(dot, bias[0]);
        else
            caret.setDot(dot, bias[0]);
    }

    /**
     * Returns the dot to use after a non-selecting move, inserting a temporary paragraph when
     * needed. The checks run in order and the first match wins: three cases keep the UI's dot,
     * three insert a paragraph relative to a block, and the rest depend on the depth between the
     * two blocks and on the direction. Any exception is logged and the dot computed so far is
     * returned.
     */
    private int modifyDocumentFromNavigationIfRequired(final HTMLPane target, ECaret caret, int dot, int oldDot) {
        int dotBeforeModify = dot;
        try{
            LorvoriaHTMLDocument document = target.getLorvoriaDocument();
            Element startParagraphElement = document.getParagraphElement(oldDot);
            Element endParagraphElement = document.getParagraphElement(dot);
            // origin and destination are the nearest div or table around the old and new
            // paragraphs; the code treats null as not being inside such a block.
            Element originElement = ElementUtils.getAncestorDivOrTable(startParagraphElement);
            Element destinationElement = ElementUtils.getAncestorDivOrTable(endParagraphElement);

            if (noNeedToModifyDot(originElement, destinationElement, dot, oldDot, document))
                return dot;

            // Moving between two paragraphs at sibling or near-sibling depth that both hold text
            // needs no placeholder.
            if (startAndEndParagraphsBothHaveContentAndAreDifferentElements(startParagraphElement, endParagraphElement))
                return dot;

            // An empty start paragraph can serve as the caret stop itself while no temporary
            // paragraph is recorded.
            if (elementsAreAtSameDepthOrOneApart(startParagraphElement, endParagraphElement) &&
                    elementIsEmptyAndNotTemporary(startParagraphElement) &&
                    startParagraphElement != endParagraphElement)
                return dot;

            // For example, moving NORTH out of a div into an adjacent block inserts a temporary
            // paragraph at the div's start offset, and that offset becomes the dot.
            if (movingOutOfBlockIntoAdjacentBlock(originElement, destinationElement)) {
                if(_direction == SwingConstants.NORTH)
                    return insertTemporaryPBefore(originElement, caret, document);
                else
                    return insertTemporaryPAfter(originElement, caret, document);
            }

            if (movingOutOfBlockWithBlockAncestor(originElement, destinationElement, oldDot, dot)) {
                if(_direction == SwingConstants.NORTH)
                    return maybeInsertEmptyParaBefore(originElement, destinationElement, caret, dot, document);
                else
                    return maybeInsertEmptyParaAfter(originElement, caret, dot, document);
            }

            // NORTH puts the paragraph after the nested table or div found in the row at the new
            // dot, other directions before it.
            if (movingOutOfIntoNextTableRowWithNestedBlock(originElement, oldDot, dot)) {
                Element tableOrDivInNextRow = getFirstCellChildInNextRow(originElement, dot);
                if(_direction == SwingConstants.NORTH)
                    return insertTemporaryPAfter(tableOrDivInNextRow, caret, document);
                else
                    return insertTemporaryPBefore(tableOrDivInNextRow, caret, document);
            }

            boolean clearOrigin = false;
            int depthDifference = getDepthDifference(originElement, destinationElement);
            if (depthDifference >= 1) {
                // Walks up the destination's enclosing blocks until origin or the top is reached.
                // For destination D inside A inside B inside origin, the loop visits A then B,
                // leaves destination as A and clears origin; for D directly inside origin it never
                // runs and origin is kept.
                Element temp = ElementUtils.getAncestorDivOrTable(destinationElement.getParentElement());
                Element parent;
                while (temp != null && temp != originElement) {
                    clearOrigin = true;
                    parent = ElementUtils.getAncestorDivOrTable(temp.getParentElement());
                    if (parent != null && parent != originElement)
                        destinationElement = temp;
                    temp = parent;
                }

                if (clearOrigin)
                    originElement = null;
            }

            // Used to tell whether the origin block starts or ends its enclosing table or body.
            Element enclosingTableOrBody = ElementUtils.getAncestorTableOrBody(startParagraphElement);

            if (originElement != null) {
                if(_direction == SwingConstants.NORTH) {
                    if (dot > originElement.getStartOffset() && originElement.getStartOffset() != enclosingTableOrBody.getStartOffset()) {//if the previous sibling is a floated div, insert the blank paragraph
                        Element previous = originElement.getParentElement().getElement(ElementUtils.getIndexInParent(originElement) - 1);
                        if (isFloatedDiv(document, previous))
                            dot = maybeInsertEmptyParaBefore(originElement, destinationElement, caret, dot, document);
                    }
                    else//either we are moving above the block, or it starts the enclosing table or body - either way, insert the blank paragraph
                       dot = maybeInsertEmptyParaBefore(originElement, destinationElement, caret, dot, document);
                }
                else if (_direction == SwingConstants.SOUTH) {//if we're inside the very last block element, insert a blank paragraph after it

                    int endOffset = originElement.getEndOffset();
                    if (dot >= endOffset ||         //if we're beyond the element, or if we are before the final </div> right at the end of the document
                       (endOffset == enclosingTableOrBody.getEndOffset() && depthDifference == 0)) {
                        if (VersionUtils.isJava4() && endOffset >= originElement.getDocument().getLength()) {//if we are about to navigate past the end of the document, put a paragraph in
                            // A real paragraph is inserted at the document end, and the paragraphs
                            // and blocks are looked up again because the insert changes the
                            // structure the earlier lookups came from.
                            _documentModifier.insertHtml(endOffset, "<p></p>");
                            dot = endOffset;
                            startParagraphElement = document.getParagraphElement(oldDot);
                            endParagraphElement = document.getParagraphElement(dot);
                            originElement = ElementUtils.getAncestorDivOrTable(startParagraphElement);
                            destinationElement = ElementUtils.getAncestorDivOrTable(endParagraphElement);
                            if (originElement == null )//the start offset is outside a div - nothing more to do
                                return dot;
                        }
                        dot = maybeInsertEmptyParaAfter(originElement, caret, dot, document);
                    }
                }
            }
            else {
                // Reached after the depth walk cleared origin: the paragraph goes on the side of
                // the destination block the caret came from, after it for NORTH and before it for
                // SOUTH; other directions insert nothing.
                if (clearOrigin && destinationElement != null) {
                    if(_direction == SwingConstants.NORTH)
                        dot = insertTemporaryPAfter(destinationElement, caret, document);
                    else if(_direction == SwingConstants.SOUTH)
                        dot = insertTemporaryPBefore(destinationElement, caret, document);
                }
                else { //navigating to the beginning of the document - if it starts with an implied HR, insert a blank paragraph for the nav point
                    if(_direction == SwingConstants.NORTH) {
                        Element previousParagraph = ElementUtils.getPreviousSibling(startParagraphElement);
                        if (previousParagraph.getStartOffset() == enclosingTableOrBody.getStartOffset() && ElementUtils.isImpliedHR(previousParagraph))
                            dot = insertTemporaryPBefore(previousParagraph, caret, document);
                    }
                }
            }
        } catch (Exception exception) {
            log.error("Unable to insert temporary paragraph", exception);
        }

        if (dotBeforeModify != dot) {//if we insert a temporary paragraph, the areas for hit detection of the mouse mean a click param might not actual be selectable via mouse, so get the view to update itself
            final int newDot = dot;
            // Runs once the current event has finished; preferenceChanged on both axes makes the
            // view at the new dot lay itself out again around the inserted paragraph.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    View changed = target.getViewAt(newDot);
                    changed.preferenceChanged(changed, true, true);
                }
            });
        }
        return dot;
    }

    /**
     * True when the paragraph holds no text and the modifier has no last temporary paragraph
     * recorded.
     */
    private boolean elementIsEmptyAndNotTemporary(Element element) {
        return !hasContent(element) && _documentModifier.getLastTemporaryParagraph() == null;
    }

    private boolean startAndEndParagraphsBothHaveContentAndAreDifferentElements(Element startParagraphElement, Element endParagraphElement) {
        return elementsAreAtSameDepthOrOneApart(startParagraphElement, endParagraphElement) && hasContent(startParagraphElement) &&
                hasContent(endParagraphElement) && startParagraphElement != endParagraphElement;
    }

    /**
     * Depths are counted from the common parent and only (1,1), (2,1) and (1,2) pass. Two sibling
     * paragraphs qualify, as does a paragraph beside one nested a level deeper, while (2,2) does
     * not.
     */
    private boolean elementsAreAtSameDepthOrOneApart(Element startParagraphElement, Element endParagraphElement) {
        Element commonParent = ElementUtils.getCommonParent(startParagraphElement, endParagraphElement);
        int startDepth = ElementUtils.getDepthBetween(commonParent, startParagraphElement);
        int endDepth =   ElementUtils.getDepthBetween(commonParent, endParagraphElement);
        if ((startDepth == 1 && endDepth == 1) || (startDepth == 2 && endDepth == 1) ||
                (startDepth == 1 && endDepth == 2))
            return true;
        return false;
    }

    /**
     * A Swing paragraph's range includes its closing newline, so a length of 1 means no text,
     * while a paragraph holding one character has length 2.
     */
    private boolean hasContent(Element paragraphElement) {
        return paragraphElement.getEndOffset() - paragraphElement.getStartOffset() > 1;
    }

    /**
     * True only when the dot moved into a different child of origin while staying inside origin,
     * and the first child of the cell found at the dot in that child is a table or div.
     */
    private boolean movingOutOfIntoNextTableRowWithNestedBlock(Element originElement, int oldDot, int dot) {
        if (originElement == null || dot == oldDot) {
            return false;
        } else {
            if (getChildAtIndex(originElement, oldDot) == getChildAtIndex(originElement, dot))
                return false;

            if (movingIntoElement(originElement, dot)) {
                Element firstCellChildInNextRow = getFirstCellChildInNextRow(originElement, dot);
                HTML.Tag tag = ElementUtils.getTag(firstCellChildInNextRow);
                return tag == HTML.Tag.TABLE || tag == HTML.Tag.DIV;
            } else
                return false;
        }
    }

    /**
     * Descends three levels by offset: the element's child at dot, that child's child at dot, and
     * its child at dot; the local names take these to be a row, a cell and the cell's content.
     */
    private Element getFirstCellChildInNextRow(Element element, int dot) {
        Element nextRow = getChildAtIndex(element, dot);
        Element cellInNextRow = getChildAtIndex(nextRow, dot);
        Element cellsChild = getChildAtIndex(cellInNextRow, dot);
        return cellsChild;
    }

    /**
     * getElementIndex gives the index of the child covering the offset, so the child is chosen by
     * offset, not by position.
     */
    private Element getChildAtIndex(Element element, int dot) {
        return element.getElement(element.getElementIndex(dot));
    }

    /**
     * True when the dot lands outside origin and origin itself sits inside another div or table.
     */
    private boolean movingOutOfBlockWithBlockAncestor(Element originElement, Element destinationElement, int oldDot, int dot) {
        if (originElement == null)
            return false;
        else if (movingOutOfElement(originElement, dot)) {
            return ElementUtils.getAncestorDivOrTable(originElement.getParentElement()) != null;
        } else {
            return false;
        }
    }

    /**
     * Element ranges are half-open, so a dot exactly at getEndOffset counts as having left the
     * block.
     */
    private boolean movingOutOfElement(Element originElement, int dot) {
        return dot < originElement.getStartOffset() || originElement.getEndOffset() <= dot;
    }

    private boolean movingIntoElement(Element element, int dot) {
        return !movingOutOfElement(element, dot);
    }

    /**
     * Compares origin with the destination block and then with each enclosing div or table in
     * turn, stopping at the first one adjacent to origin.
     */
    private boolean movingOutOfBlockIntoAdjacentBlock(Element originElement, Element destinationElement) {
        if (originElement == null)
            return false;
        while (destinationElement != null) {
            if (ElementUtils.areAdjacentElements(originElement, destinationElement))
                return true;
            destinationElement = ElementUtils.getAncestorDivOrTable(destinationElement.getParentElement());
        }
        return false;
    }

    /**
     * Three early outs: the move stayed inside one block, origin is a floated div, or the two
     * blocks have a list element as their common parent.
     */
    private boolean noNeedToModifyDot(Element originElement, Element destinationElement, int dot, int oldDot, LorvoriaHTMLDocument document) {
        if (originElement == destinationElement && dot != oldDot)
            return true;

        if (ElementUtils.getTag(originElement) == HTML.Tag.DIV) {
            if (isFloatedDiv(document, originElement)) {
                return true;
            }
        }

        if (originElement != null && destinationElement != null) {
            Element commonDivParent = ElementUtils.getCommonParent(originElement, destinationElement);
            if (ListActions.isListElement(commonDivParent))
                return true;
        }

        return false;
    }

    /**
     * Reads the float property from the style sheet's attributes for the element; only the strings
     * left and right count, so none or a missing value gives false.
     */
    private boolean isFloatedDiv(LorvoriaHTMLDocument document, Element originElement){
        LorvoriaStyleSheet stylesheet = (LorvoriaStyleSheet) document.getStyleSheet();
        ViewAttributeSet styledAttributes = stylesheet.getStyleAttributesFor(originElement);
        Object floatValue = styledAttributes.getAttribute(CSS.Attribute.FLOAT);
        if ("left".equals(floatValue) || "right".equals(floatValue))
            return true;
        return false;
    }

    /**
     * Returns -1 when there is no destination block, 1 when only the origin is missing, and
     * otherwise the absolute difference of their depths below the common parent; depths 3 and 1
     * give 2.
     */
    private int getDepthDifference(Element originElement, Element destinationElement) {
        int depthDifference = 0;
        if (destinationElement == null)
            depthDifference = -1;
        else if (originElement == null)
            depthDifference = 1;
        else {
            Element commonParent = ElementUtils.getCommonParent(originElement, destinationElement);
            int oDepth = ElementUtils.getDepthBetween(commonParent, originElement);
            int mDepth = ElementUtils.getDepthBetween(commonParent, destinationElement);
            depthDifference = Math.abs(oDepth - mDepth);
        }
        return depthDifference;
    }

    /**
     * Nothing is inserted when the destination's nearest enclosing block is origin itself, meaning
     * the caret is entering a block nested directly in origin, or when a paragraph already
     * precedes origin in its parent.
     */
    private int maybeInsertEmptyParaBefore(Element originElement, Element destinationElement, ECaret caret, int dot, LorvoriaHTMLDocument document) throws Exception {
        if (destinationElement != null && originElement == ElementUtils.getAncestorDivOrTable(destinationElement.getParentElement()))
            return dot;
        if (noPreviousP(originElement))
            return insertTemporaryPBefore(originElement, caret, document);
        return dot;
    }

    private boolean noPreviousP(Element start) {
        return ElementUtils.noPreviousP(start.getParentElement(), ElementUtils.getIndexInParent(start));
    }

    /**
     * Inserts after origin only when no paragraph follows it in its parent; otherwise the UI's dot
     * stands.
     */
    private int maybeInsertEmptyParaAfter(Element originElement, ECaret caret, int dot, LorvoriaHTMLDocument document) throws Exception {
        if (noSubsequentP(originElement))
            return insertTemporaryPAfter(originElement, caret, document);
        return dot;
    }

    private boolean noSubsequentP(Element start) {
        return ElementUtils.noSubsequentP(start.getParentElement(), ElementUtils.getIndexInParent(start));
    }

    private static SimpleAttributeSet _toImplied = new SimpleAttributeSet();

    static {
        _toImplied.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
    }

    /**
     * Marks the caret's next update as temporary, inserts the placeholder into the element's
     * parent at the element's start offset, and returns that offset so the caret lands in the new
     * paragraph.
     */
    private int insertTemporaryPBefore(Element start,
                                       ECaret caret,
                                       LorvoriaHTMLDocument document)
            throws Exception {
        caret.setNextUpdateTemporary(true);
        int startOffset = start.getStartOffset();
        Element parentElement = start.getParentElement();
        _documentModifier.insertTemporaryParagraph(startOffset, parentElement);
        return startOffset;
    }

    /**
     * Same as the before variant but at the element's end offset, the first offset past the
     * element.
     */
    private int insertTemporaryPAfter(Element start,
                                       ECaret caret,
                                       LorvoriaHTMLDocument document)
            throws Exception{

        caret.setNextUpdateTemporary(true);
        int endOffset = start.getEndOffset();
        Element parentElement = start.getParentElement();
        _documentModifier.insertTemporaryParagraph(endOffset, parentElement);
        return endOffset;
    }

}
