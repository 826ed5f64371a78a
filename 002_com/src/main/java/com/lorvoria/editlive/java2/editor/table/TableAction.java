package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The table commands: inserting a table, rows, columns and cells, deleting them, merging and
 * splitting cells, moving between cells with the tab key, and working out which cells a selection
 * covers. Positions in a table are worked out with TableModel's display grid.
 */
public final class TableAction {

    private static final Log log = LogFactory.getLog(TableAction.class);

    /** An empty cell; the space keeps the new cell from collapsing. */
    private static final String EMPTY_CELL = "<td>&nbsp;</td>";

    private TableAction() {
    }

    // ---- where the caret is ------------------------------------------------------------------

    public static boolean isTable(HTMLPane pane) {
        return isTable((LorvoriaHTMLDocument) pane.getDocument(), pane.getCaretPosition());
    }

    /** True when pos lies in a table cell. */
    public static boolean isTable(LorvoriaHTMLDocument doc, int pos) {
        return getCell(doc.getCharacterElement(pos)) != null;
    }

    /** The table that holds the element, or the element itself when it is a table. */
    public static Element getFirstTableParent(Element element) {
        return getAncestor(element, HTML.Tag.TABLE);
    }

    private static Element getCell(Element e) {
        for (; e != null; e = e.getParentElement()) {
            Object tag = tagOf(e);
            if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
                return e;
            }
        }
        return null;
    }

    private static Element getAncestor(Element e, HTML.Tag tag) {
        for (; e != null; e = e.getParentElement()) {
            if (tagOf(e) == tag) {
                return e;
            }
        }
        return null;
    }

    private static Object tagOf(Element e) {
        return e.getAttributes().getAttribute(AttributeSet.NameAttribute);
    }

    private static Element getCaretCell(JTextComponent pane) {
        return getCell(((LorvoriaHTMLDocument) pane.getDocument()).getCharacterElement(pane.getCaretPosition()));
    }

    // ---- selections --------------------------------------------------------------------------

    /** Adds to cells every cell of the rectangle that the two cells of one table span. */
    public static void getCellsInRange(Collection cells, Element first, Element last, XMLConfig config) {
        Element table = getFirstTableParent(first);
        if (table == null || table != getFirstTableParent(last)) {
            return;
        }
        TableModel model = new TableModel(table, config);
        Rectangle a = model.find(getCell(first));
        Rectangle b = model.find(getCell(last));
        if (a == null || b == null) {
            return;
        }
        Rectangle area = a.union(b);
        for (int r = area.y; r < area.y + area.height; r++) {
            for (int c = area.x; c < area.x + area.width; c++) {
                Element cell = model.getElement(r, c);
                if (cell != null && !cells.contains(cell)) {
                    cells.add(cell);
                }
            }
        }
    }

    /** Adds to cells every cell of the column(s) that the cell stands in. */
    public static void getCellsInColumn(Collection cells, Element cell, XMLConfig config) {
        Element table = getFirstTableParent(cell);
        if (table == null) {
            return;
        }
        TableModel model = new TableModel(table, config);
        Rectangle place = model.find(cell);
        if (place == null) {
            return;
        }
        for (int r = 0; r < model.getDisplayRows(); r++) {
            for (int c = place.x; c < place.x + place.width; c++) {
                Element e = model.getElement(r, c);
                if (e != null && !cells.contains(e)) {
                    cells.add(e);
                }
            }
        }
    }

    /** True when every cell of some row is in the selection. */
    public static boolean isAtLeastOneRowSelected(Collection selection) {
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Element row = ((Element) i.next()).getParentElement();
            if (row != null && tagOf(row) == HTML.Tag.TR) {
                boolean all = true;
                for (int c = 0; c < row.getElementCount() && all; c++) {
                    all = selection.contains(row.getElement(c));
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when every cell of some column is in the selection. */
    public static boolean isAtLeastOneColumnSelected(Collection selection, XMLConfig config) {
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Collection column = new ArrayList();
            getCellsInColumn(column, (Element) i.next(), config);
            if (!column.isEmpty() && selection.containsAll(column)) {
                return true;
            }
        }
        return false;
    }

    // ---- inserting ---------------------------------------------------------------------------

    /**
     * Inserts a table at the caret. settings: rowcount, colcount, border, cellpadding,
     * cellspacing, width and widthtype ("2" for a percentage, else pixels); missing ones are left
     * out of the table's attributes.
     */
    public static void insertTable(EditorCommandHandler edCommand, DocumentModifier modifier, HTMLPane pane,
                                   LorvoriaHTMLDocument doc, Hashtable settings) {
        int rows = parse(settings.get("rowcount"), 1);
        int cols = parse(settings.get("colcount"), 1);
        StringBuffer html = new StringBuffer("<table");
        appendSetting(html, settings, "border");
        appendSetting(html, settings, "cellpadding");
        appendSetting(html, settings, "cellspacing");
        Object width = settings.get("width");
        if (width != null && width.toString().length() > 0) {
            html.append(" width=\"").append(width).append("2".equals(settings.get("widthtype")) ? "%" : "").append("\"");
        }
        html.append(">");
        for (int r = 0; r < rows; r++) {
            html.append("<tr>");
            for (int c = 0; c < cols; c++) {
                html.append(EMPTY_CELL);
            }
            html.append("</tr>");
        }
        html.append("</table>");
        try {
            modifier.insertHtml(pane.getCaretPosition(), html.toString());
        } catch (Exception e) {
            log.error("Failed to insert table.", e);
        }
    }

    private static void appendSetting(StringBuffer html, Hashtable settings, String name) {
        Object value = settings.get(name);
        if (value != null && value.toString().length() > 0) {
            html.append(" ").append(name).append("=\"").append(value).append("\"");
        }
    }

    private static int parse(Object value, int fallback) {
        try {
            return value == null ? fallback : Math.max(1, Integer.parseInt(value.toString().trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Inserts number empty rows above (location 0) or below (otherwise) the caret's row, each
     * with as many cells as the table has columns.
     */
    public static void insertRow(OperationManager operationManager, HTMLPane pane, LorvoriaHTMLDocument doc,
                                 int location, int number, XMLConfig config) {
        Element cell = getCaretCell(pane);
        if (cell == null) {
            return;
        }
        Element row = cell.getParentElement();
        TableModel model = new TableModel(getFirstTableParent(cell), config);
        StringBuffer html = new StringBuffer();
        for (int n = 0; n < number; n++) {
            html.append("<tr>");
            for (int c = 0; c < model.getDisplayCols(); c++) {
                html.append(EMPTY_CELL);
            }
            html.append("</tr>");
        }
        try {
            if (location == 0) {
                doc.insertBeforeStart(row, html.toString());
            } else {
                doc.insertAfterEnd(row, html.toString());
            }
        } catch (Exception e) {
            log.error("Failed to insert row.", e);
        }
    }

    /** Inserts number empty columns before (location 0) or after (otherwise) the caret's column. */
    public static void insertColumn(DocumentModifier modifier, HTMLPane pane, int location, int number) {
        Element cell = getCaretCell(pane);
        if (cell == null) {
            return;
        }
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        TableModel model = new TableModel(getFirstTableParent(cell), null);
        Rectangle place = model.find(cell);
        int column = location == 0 ? place.x : place.x + place.width - 1;
        StringBuffer cells = new StringBuffer();
        for (int n = 0; n < number; n++) {
            cells.append(EMPTY_CELL);
        }
        Set done = new LinkedHashSet();
        // Rows are changed from the last up, so that earlier offsets stay valid.
        for (int r = model.getDisplayRows() - 1; r >= 0; r--) {
            Element target = model.getElement(r, column);
            if (target == null || !done.add(target)) {
                continue;
            }
            try {
                if (location == 0) {
                    doc.insertBeforeStart(target, cells.toString());
                } else {
                    doc.insertAfterEnd(target, cells.toString());
                }
            } catch (Exception e) {
                log.error("Failed to insert column.", e);
            }
        }
    }

    /** Inserts an empty cell after the caret's cell. */
    public static void insertCell(DocumentModifier modifier, HTMLPane pane) {
        Element cell = getCaretCell(pane);
        if (cell != null) {
            try {
                ((LorvoriaHTMLDocument) pane.getDocument()).insertAfterEnd(cell, EMPTY_CELL);
            } catch (Exception e) {
                log.error("Failed to insert cell.", e);
            }
        }
    }

    // ---- deleting ----------------------------------------------------------------------------

    /** Deletes the caret's cell; the last cell of a row takes the row, the last row the table. */
    public static void delCell(HTMLPane pane, LorvoriaHTMLDocument doc, DocumentModifier modifier) {
        Element cell = getCaretCell(pane);
        if (cell == null) {
            return;
        }
        Element target = cell;
        Element row = cell.getParentElement();
        if (row.getElementCount() == 1) {
            target = row;
            Element table = getFirstTableParent(row);
            if (table != null && new TableModel(table, null).getDisplayRows() == 1) {
                target = table;
            }
        }
        remove(modifier, Collections.singleton(target));
    }

    /** Deletes the rows that hold the selected cells (the caret's row when nothing is selected). */
    public static void delRow(DocumentModifier modifier, Collection selection, XMLConfig config) {
        Set rows = new LinkedHashSet();
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Element row = getAncestor((Element) i.next(), HTML.Tag.TR);
            if (row != null) {
                rows.add(row);
            }
        }
        remove(modifier, rows);
    }

    /** Deletes the columns that hold the selected cells (the caret's column when nothing is selected). */
    public static void delCol(HTMLPane pane, DocumentModifier modifier, Collection selection) {
        Collection cells = selection;
        if (cells == null || cells.isEmpty()) {
            Element cell = getCaretCell(pane);
            cells = cell == null ? Collections.EMPTY_SET : Collections.singleton(cell);
        }
        Set columnCells = new LinkedHashSet();
        for (Iterator i = cells.iterator(); i.hasNext();) {
            getCellsInColumn(columnCells, (Element) i.next(), null);
        }
        remove(modifier, columnCells);
    }

    /** Removes the elements, the last in the document first, so that earlier offsets stay valid. */
    private static void remove(DocumentModifier modifier, Collection elements) {
        List sorted = new ArrayList(elements);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Element) o2).getStartOffset() - ((Element) o1).getStartOffset();
            }
        });
        for (Iterator i = sorted.iterator(); i.hasNext();) {
            try {
                modifier.remove((Element) i.next());
            } catch (Exception e) {
                log.error("Failed to remove table element.", e);
            }
        }
    }

    // ---- merging and splitting ---------------------------------------------------------------

    /**
     * Merges the selected cells into the top left one, which then spans the selection's
     * rectangle and holds the content of all of them.
     */
    public static void mergeCells(OperationManager operationManager, DocumentModifier modifier, HTMLPane pane, XMLConfig config) {
        ECaret caret = (ECaret) pane.getCaret();
        Collection selected = caret.getSelectedCells();
        if (selected.size() < 2) {
            return;
        }
        Element first = (Element) selected.iterator().next();
        TableModel model = new TableModel(getFirstTableParent(first), config);
        Rectangle area = null;
        Element topLeft = null;
        for (Iterator i = selected.iterator(); i.hasNext();) {
            Element cell = (Element) i.next();
            Rectangle place = model.find(cell);
            if (place == null) {
                continue;
            }
            area = area == null ? new Rectangle(place) : area.union(place);
            if (topLeft == null || place.y < model.find(topLeft).y
                    || (place.y == model.find(topLeft).y && place.x < model.find(topLeft).x)) {
                topLeft = cell;
            }
        }
        if (topLeft == null) {
            return;
        }
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        StringBuffer content = new StringBuffer();
        List others = new ArrayList();
        for (Iterator i = selected.iterator(); i.hasNext();) {
            Element cell = (Element) i.next();
            if (cell != topLeft) {
                others.add(cell);
                try {
                    content.append(LorvoriaHTMLWriter.getInnerHTML(doc, cell, config));
                } catch (Exception e) {
                    log.error("Failed to read cell content.", e);
                }
            }
        }
        remove(modifier, others);
        SimpleAttributeSet spans = new SimpleAttributeSet();
        spans.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(area.width));
        spans.addAttribute(HTML.Attribute.ROWSPAN, String.valueOf(area.height));
        modifier.setElementAttributes(topLeft, spans, Collections.EMPTY_LIST);
        try {
            if (content.length() > 0) {
                doc.insertBeforeEnd(topLeft, content.toString());
            }
        } catch (Exception e) {
            log.error("Failed to merge cell content.", e);
        }
    }

    /**
     * Splits the caret's cell, when it spans several rows or columns, back into single cells: the
     * cell keeps its content and empty cells fill the rest of its area.
     */
    public static void splitCells(HTMLPane pane, DocumentModifier modifier) {
        Element cell = getCaretCell(pane);
        if (cell == null) {
            return;
        }
        TableModel model = new TableModel(getFirstTableParent(cell), null);
        Rectangle place = model.find(cell);
        if (place == null || (place.width == 1 && place.height == 1)) {
            return;
        }
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        List rows = new ArrayList();
        for (int r = place.y + 1; r < place.y + place.height; r++) {
            rows.add(Integer.valueOf(r));
        }
        Collections.reverse(rows);
        // Rows below first, from the last up, so that the offsets of the rows above stay valid.
        for (Iterator i = rows.iterator(); i.hasNext();) {
            int r = ((Integer) i.next()).intValue();
            String cells = repeat(EMPTY_CELL, place.width);
            try {
                Element before = null;
                for (int c = place.x - 1; c >= 0 && before == null; c--) {
                    Element e = model.getElement(r, c);
                    if (e != null && model.find(e).y == r) {
                        before = e;
                    }
                }
                if (before != null) {
                    doc.insertAfterEnd(before, cells);
                } else {
                    Element row = findRow(getFirstTableParent(cell), r);
                    if (row != null) {
                        doc.insertAfterStart(row, cells);
                    }
                }
            } catch (Exception e) {
                log.error("Failed to split cell.", e);
            }
        }
        try {
            if (place.width > 1) {
                doc.insertAfterEnd(cell, repeat(EMPTY_CELL, place.width - 1));
            }
        } catch (Exception e) {
            log.error("Failed to split cell.", e);
        }
        modifier.setElementAttributes(cell, SimpleAttributeSet.EMPTY,
                java.util.Arrays.asList(new Object[] { HTML.Attribute.COLSPAN, HTML.Attribute.ROWSPAN }));
    }

    private static Element findRow(Element table, int index) {
        List rows = new ArrayList();
        collectRows(table, rows);
        return index < rows.size() ? (Element) rows.get(index) : null;
    }

    private static void collectRows(Element e, List rows) {
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            if (tagOf(child) == HTML.Tag.TR) {
                rows.add(child);
            } else if (tagOf(child) != HTML.Tag.TABLE && !child.isLeaf()) {
                collectRows(child, rows);
            }
        }
    }

    private static String repeat(String s, int times) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < times; i++) {
            buf.append(s);
        }
        return buf.toString();
    }

    // ---- the tab key -------------------------------------------------------------------------

    /**
     * Moves the caret to the next cell (the previous one with shift) and selects its content.
     * Tab in the last cell adds a row below it first.
     */
    public static void tabPressed(EditorCommandHandler edCommand, OperationManager operationManager, KeyEvent e) {
        HTMLPane pane = (HTMLPane) edCommand.getStoredEditor().getHTMLPane();
        Element cell = getCaretCell(pane);
        if (cell == null) {
            return;
        }
        Element table = getFirstTableParent(cell);
        List cells = new ArrayList(new TableModel(table, edCommand.getConfig()).getAllCells());
        int index = cells.indexOf(cell);
        int next = e.isShiftDown() ? index - 1 : index + 1;
        if (next < 0) {
            return;
        }
        if (next >= cells.size()) {
            insertRow(operationManager, pane, (LorvoriaHTMLDocument) pane.getDocument(), 1, 1, edCommand.getConfig());
            table = getFirstTableParent(getCaretCell(pane));
            cells = new ArrayList(new TableModel(table, edCommand.getConfig()).getAllCells());
            if (next >= cells.size()) {
                return;
            }
        }
        Element target = (Element) cells.get(next);
        pane.setCaretPosition(target.getStartOffset());
        pane.moveCaretPosition(Math.max(target.getStartOffset(), target.getEndOffset() - 1));
    }
}
