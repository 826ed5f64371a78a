package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifierImpl;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * The editor's caret. Beside the dot and mark it keeps a depth: the level of the element tree
 * (0 is the root, larger is deeper, clamped to the character run at the dot) at which the caret
 * selects whole elements. It also keeps a selection of table cells (table cell mode), can stay
 * visible while the editor has no focus, and removes a temporary paragraph once the caret has
 * left it.
 */
public class ECaret extends DefaultCaret {

    private final EditorCommandHandler _edCommand;
    private final DocumentModifierImpl _documentModifier;

    private int _depth = Integer.MAX_VALUE;
    /** The depth to take at the next caret update, or -1 to keep the current depth. */
    private int _magicDepth = -1;
    private boolean _tableMode = false;
    private Set _selectedCells = new LinkedHashSet();
    private boolean _showWhenNotFocussed = false;
    /** Set while a temporary paragraph is being inserted, so that update does not remove it. */
    private boolean _nextUpdateTemporary = false;
    private final List _extraDamage = new ArrayList();

    public ECaret(EditorCommandHandler edCommand, DocumentModifierImpl documentModifier) {
        _edCommand = edCommand;
        _documentModifier = documentModifier;
    }

    // ---- depth -------------------------------------------------------------------------------

    public int getDepth() {
        return Math.min(_depth, getLeafDepth(getDot(), getDotBias()));
    }

    /** Sets the depth, clamped to between 0 and the depth of the character run at the dot. */
    public void setDepth(int depth) {
        _depth = Math.max(0, Math.min(depth, getLeafDepth(getDot(), getDotBias())));
        repaintSelection();
    }

    /** The depth that the caret takes at its next move. */
    public void setMagicDepth(int depth) {
        _magicDepth = depth;
    }

    private int getLeafDepth(int pos, Position.Bias bias) {
        JTextComponent c = getComponent();
        if (c == null) {
            return Integer.MAX_VALUE;
        }
        return getDepthOfElement(getElementAt(c.getDocument(), pos, bias, Integer.MAX_VALUE));
    }

    /** The element at pos found by going depth levels down from the root (less at a leaf). */
    public Element getElementAt(int pos, Position.Bias bias, int depth) {
        return getElementAt(getComponent().getDocument(), pos, bias, depth);
    }

    private static Element getElementAt(Document doc, int pos, Position.Bias bias, int depth) {
        Element e = doc.getDefaultRootElement();
        int lookup = (bias == Position.Bias.Backward && pos > 0) ? pos - 1 : pos;
        for (int i = 0; i < depth && !e.isLeaf(); i++) {
            int index = e.getElementIndex(lookup);
            if (index < 0) {
                break;
            }
            e = e.getElement(index);
        }
        return e;
    }

    /** How many levels below the root the element stands. */
    public static int getDepthOfElement(Element element) {
        int depth = 0;
        for (Element e = element.getParentElement(); e != null; e = e.getParentElement()) {
            depth++;
        }
        return depth;
    }

    /** The elements at depth that the range from start to end touches, in document order. */
    public static Collection getElementsAtDepth(LorvoriaHTMLDocument document, int start, int end,
                                                Position.Bias startBias, Position.Bias endBias, int depth) {
        Collection result = new ArrayList();
        Element e = getElementAt(document, start, startBias, depth);
        result.add(e);
        int pos = e.getEndOffset();
        while (pos < end) {
            e = getElementAt(document, pos, Position.Bias.Forward, depth);
            if (e.getEndOffset() <= pos) {
                break;
            }
            result.add(e);
            pos = e.getEndOffset();
        }
        if (end > start) {
            Element last = getElementAt(document, end, endBias, depth);
            if (!result.contains(last) && last.getStartOffset() < end) {
                result.add(last);
            }
        }
        return result;
    }

    public Element getDotElement() {
        return getElementAt(getDot(), getDotBias(), getDepth());
    }

    public Element getMarkElement() {
        return getElementAt(getMark(), getMarkBias(), getDepth());
    }

    /** True when the caret selects whole elements rather than text. */
    public boolean isElementSelectionMode() {
        Element dotElement = getDotElement();
        return dotElement != null && !dotElement.isLeaf();
    }

    /** The elements at the caret's depth that the selection covers; at least the dot's element. */
    public List getSelectedElements() {
        int start = Math.min(getDot(), getMark());
        int end = Math.max(getDot(), getMark());
        Position.Bias startBias = getDot() <= getMark() ? getDotBias() : getMarkBias();
        if (start == end) {
            return new ArrayList(Collections.singleton(getDotElement()));
        }
        return new ArrayList(getElementsAtDepth((LorvoriaHTMLDocument) getComponent().getDocument(), start, end,
                startBias, Position.Bias.Backward, getDepth()));
    }

    /** Selects the whole element: the caret takes its depth and spans it. */
    public void selectElement(Element element) {
        _magicDepth = getDepthOfElement(element);
        setDot(element.getStartOffset(), Position.Bias.Forward);
        _magicDepth = getDepthOfElement(element);
        moveDot(element.getEndOffset(), Position.Bias.Backward);
    }

    /**
     * Brings the dot and the depth back within the document after it changed under the caret.
     */
    public void checkDotIsLegal() {
        JTextComponent c = getComponent();
        if (c == null) {
            return;
        }
        int length = c.getDocument().getLength();
        if (getDot() > length || getMark() > length) {
            setDot(Math.min(getMark(), length));
            moveDot(Math.min(getDot(), length));
        }
        _depth = Math.min(_depth, getLeafDepth(getDot(), getDotBias()));
    }

    /** Elements whose content is blocks, so that typing beside a selected block needs a new paragraph. */
    public static boolean requiresSynthP(Element element) {
        Object tag = element.getAttributes().getAttribute(AttributeSet.NameAttribute);
        return tag == HTML.Tag.BODY || tag == HTML.Tag.TD || tag == HTML.Tag.TH || tag == HTML.Tag.DIV
                || tag == HTML.Tag.BLOCKQUOTE || tag == HTML.Tag.CENTER || tag == HTML.Tag.FORM;
    }

    // ---- table cells -------------------------------------------------------------------------

    public boolean isTableCellMode() {
        return _tableMode && !_selectedCells.isEmpty();
    }

    public void setTableMode(boolean tableMode) {
        if (!tableMode) {
            _selectedCells.clear();
        }
        _tableMode = tableMode;
        repaintSelection();
    }

    public Collection getSelectedCells() {
        return _selectedCells;
    }

    public void setSelectedCells(Collection cells) {
        _selectedCells = new LinkedHashSet(cells);
        _tableMode = !_selectedCells.isEmpty();
        repaintSelection();
    }

    public boolean isCellSelected(Element cell) {
        return isTableCellMode() && _selectedCells.contains(cell);
    }

    /** The selected cells in table cell mode, else the cell that holds the dot (if any). */
    public Collection getSelection() {
        if (isTableCellMode()) {
            return getSelectedCells();
        }
        Element cell = getCellAncestor(getElementAt(getDot(), getDotBias(), Integer.MAX_VALUE));
        return cell == null ? Collections.EMPTY_SET : Collections.singleton(cell);
    }

    /** True when every cell of the table that holds the selection is selected. */
    public boolean isCompleteTableSelected() {
        if (!isTableCellMode()) {
            return false;
        }
        Element table = getTableAncestor((Element) _selectedCells.iterator().next());
        return table != null && _selectedCells.containsAll(getCells(table));
    }

    /** True when the whole table is selected, as all its cells or as a selected element. */
    public boolean isWholeTableSelected() {
        if (isCompleteTableSelected()) {
            return true;
        }
        if (getDot() == getMark()) {
            return false;
        }
        List selected = getSelectedElements();
        return selected.size() == 1 && ((Element) selected.get(0)).getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.TABLE;
    }

    /** True when the last cell of the table is among the selected cells. */
    public boolean lastCellInTableSelected() {
        if (!isTableCellMode()) {
            return false;
        }
        Element table = getTableAncestor((Element) _selectedCells.iterator().next());
        List cells = table == null ? Collections.EMPTY_LIST : getCells(table);
        return !cells.isEmpty() && _selectedCells.contains(cells.get(cells.size() - 1));
    }

    /**
     * After the dot moved to pos with the mark left in place: when dot and mark lie in different
     * cells of one table, the rectangle of cells between them is selected; otherwise table cell
     * mode ends.
     */
    public void checkTableSelectionForMoveTo(int pos) {
        Element dotCell = getCellAncestor(getElementAt(pos, getDotBias(), Integer.MAX_VALUE));
        Element markCell = getCellAncestor(getElementAt(getMark(), getMarkBias(), Integer.MAX_VALUE));
        if (dotCell == null || markCell == null || dotCell == markCell || getTableAncestor(dotCell) != getTableAncestor(markCell)) {
            setTableMode(false);
            return;
        }
        List rows = getRows(getTableAncestor(dotCell));
        int[] dotPlace = findCell(rows, dotCell);
        int[] markPlace = findCell(rows, markCell);
        Set cells = new LinkedHashSet();
        for (int r = Math.min(dotPlace[0], markPlace[0]); r <= Math.max(dotPlace[0], markPlace[0]); r++) {
            Element row = (Element) rows.get(r);
            for (int col = Math.min(dotPlace[1], markPlace[1]); col <= Math.max(dotPlace[1], markPlace[1]) && col < row.getElementCount(); col++) {
                cells.add(row.getElement(col));
            }
        }
        setSelectedCells(cells);
    }

    private static int[] findCell(List rows, Element cell) {
        for (int r = 0; r < rows.size(); r++) {
            Element row = (Element) rows.get(r);
            for (int col = 0; col < row.getElementCount(); col++) {
                if (row.getElement(col) == cell) {
                    return new int[] { r, col };
                }
            }
        }
        return new int[] { 0, 0 };
    }

    private static Element getCellAncestor(Element e) {
        for (; e != null; e = e.getParentElement()) {
            Object tag = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
                return e;
            }
        }
        return null;
    }

    private static Element getTableAncestor(Element e) {
        for (; e != null; e = e.getParentElement()) {
            if (e.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.TABLE) {
                return e;
            }
        }
        return null;
    }

    /** The rows of the table (not of tables nested in it), in document order. */
    private static List getRows(Element table) {
        List rows = new ArrayList();
        collectRows(table, rows);
        return rows;
    }

    private static void collectRows(Element e, List rows) {
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            Object tag = child.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (tag == HTML.Tag.TR) {
                rows.add(child);
            } else if (tag != HTML.Tag.TABLE && !child.isLeaf()) {
                collectRows(child, rows);
            }
        }
    }

    private static List getCells(Element table) {
        List cells = new ArrayList();
        for (Iterator i = getRows(table).iterator(); i.hasNext();) {
            Element row = (Element) i.next();
            for (int col = 0; col < row.getElementCount(); col++) {
                cells.add(row.getElement(col));
            }
        }
        return cells;
    }

    // ---- temporary paragraphs, focus and painting ---------------------------------------------

    public void setNextUpdateTemporary(boolean temporary) {
        _nextUpdateTemporary = temporary;
    }

    /** Removes the last temporary paragraph once the dot has left it. */
    public void removeTemporaryParagraphIfRequired() {
        if (_nextUpdateTemporary) {
            _nextUpdateTemporary = false;
            return;
        }
        if (_documentModifier == null) {
            return;
        }
        Element temporary = _documentModifier.getLastTemporaryParagraph();
        if (temporary != null && (getDot() < temporary.getStartOffset() || getDot() >= temporary.getEndOffset())) {
            try {
                _documentModifier.removeElementAndForgetLastTemporaryParagraphRemovingIt(temporary);
            } catch (javax.swing.text.BadLocationException e) {
                _documentModifier.forgetLastTemporaryParagraph();
            }
        }
    }

    /** Keeps the caret and the selection shown while another window has the focus. */
    public void setShowWhenNotFocussed(boolean show) {
        _showWhenNotFocussed = show;
        if (show && getComponent() != null) {
            setVisible(true);
            setSelectionVisible(true);
        }
    }

    public void focusLost(FocusEvent e) {
        if (!_showWhenNotFocussed) {
            super.focusLost(e);
        }
    }

    /** Adds an area (such as resize handles) to be repainted with the selection. */
    public void addShapeToDamage(Rectangle r) {
        _extraDamage.add(new Rectangle(r));
    }

    private void repaintSelection() {
        JTextComponent c = getComponent();
        if (c != null) {
            c.repaint();
        }
    }

    public void mousePressed(MouseEvent e) {
        _magicDepth = Integer.MAX_VALUE;
        super.mousePressed(e);
    }

    protected void fireStateChanged() {
        if (_magicDepth >= 0) {
            _depth = _magicDepth;
            _magicDepth = -1;
        }
        JTextComponent c = getComponent();
        if (c != null) {
            for (Iterator i = _extraDamage.iterator(); i.hasNext();) {
                c.repaint((Rectangle) i.next());
            }
        }
        _extraDamage.clear();
        super.fireStateChanged();
    }

    // ---- saving and restoring --------------------------------------------------------------

    public CaretState getCaretState() {
        return new CaretState(this);
    }

    public void restoreCaretState(CaretState state) {
        if (state == null || getComponent() == null) {
            return;
        }
        int length = getComponent().getDocument().getLength();
        _magicDepth = state._depth;
        setDot(Math.min(state._mark, length), state._markBias);
        _magicDepth = state._depth;
        moveDot(Math.min(state._dot, length), state._dotBias);
        Set cells = new LinkedHashSet();
        for (int i = 0; i < state._cellOffsets.length; i++) {
            if (state._cellOffsets[i] < length) {
                Element cell = getElementAt(state._cellOffsets[i], Position.Bias.Forward, state._cellDepths[i]);
                if (getCellAncestor(cell) == cell) {
                    cells.add(cell);
                }
            }
        }
        if (state._tableMode && !cells.isEmpty()) {
            setSelectedCells(cells);
        } else {
            setTableMode(false);
        }
    }

    /**
     * Where the caret stood: dot, mark, their biases, the depth and the selected cells (by their
     * start offsets, so that they can be found again after the document was rebuilt).
     */
    public static final class CaretState {
        private final int _dot;
        private final int _mark;
        private final Position.Bias _dotBias;
        private final Position.Bias _markBias;
        private final int _depth;
        private final boolean _tableMode;
        private final int[] _cellOffsets;
        private final int[] _cellDepths;

        CaretState(ECaret caret) {
            _dot = caret.getDot();
            _mark = caret.getMark();
            _dotBias = caret.getDotBias();
            _markBias = caret.getMarkBias();
            _depth = caret._depth;
            _tableMode = caret.isTableCellMode();
            Collection cells = caret.getSelectedCells();
            _cellOffsets = new int[cells.size()];
            _cellDepths = new int[cells.size()];
            int i = 0;
            for (Iterator it = cells.iterator(); it.hasNext(); i++) {
                Element cell = (Element) it.next();
                _cellOffsets[i] = cell.getStartOffset();
                _cellDepths[i] = getDepthOfElement(cell);
            }
        }
    }
}
