package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A table as a grid of display slots: a cell spanning rows or columns fills several slots. The
 * model reads a table element, can take cells pasted from another model (into selected cells,
 * below a row or after a column), and writes the table, or some of its cells, back as HTML.
 */
public class TableModel {

    /** One cell: where it starts in the grid, its span, and its tag, attributes and content as HTML. */
    private static final class Cell {
        Element element;
        HTML.Tag tag;
        String attributes;
        String content;
        int rowSpan;
        int colSpan;
        int row;
        int col;

        Cell copy() {
            Cell c = new Cell();
            c.tag = tag;
            c.attributes = attributes;
            c.content = content;
            c.rowSpan = rowSpan;
            c.colSpan = colSpan;
            return c;
        }
    }

    private final XMLConfig _config;
    private final ETableView _view;
    private String _tableAttributes = "";
    /** Per row: the attributes of the TR and the cells that start in it, left to right. */
    private final List _rowAttributes = new ArrayList();
    private final List _rows = new ArrayList();
    /** The display grid, rebuilt after each change: _grid[row][col]. */
    private Cell[][] _grid = new Cell[0][0];

    public TableModel(Element table, XMLConfig config) {
        this(table, config, null);
    }

    public TableModel(ETableView view, XMLConfig config) {
        this(view.getElement(), config, view);
    }

    private TableModel(Element table, XMLConfig config, ETableView view) {
        _config = config;
        _view = view;
        _tableAttributes = LorvoriaHTMLWriter.getAttributesAsString(table.getAttributes(), config);
        readRows(table);
        layout();
    }

    private void readRows(Element e) {
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            Object tag = tagOf(child);
            if (tag == HTML.Tag.TR) {
                _rowAttributes.add(LorvoriaHTMLWriter.getAttributesAsString(child.getAttributes(), _config));
                List cells = new ArrayList();
                for (int j = 0; j < child.getElementCount(); j++) {
                    Element cellEl = child.getElement(j);
                    Object cellTag = tagOf(cellEl);
                    if (cellTag == HTML.Tag.TD || cellTag == HTML.Tag.TH) {
                        cells.add(readCell(cellEl, (HTML.Tag) cellTag));
                    }
                }
                _rows.add(cells);
            } else if (tag != HTML.Tag.TABLE && !child.isLeaf()) {
                readRows(child);
            }
        }
    }

    private Cell readCell(Element cellEl, HTML.Tag tag) {
        Cell cell = new Cell();
        cell.element = cellEl;
        cell.tag = tag;
        cell.attributes = LorvoriaHTMLWriter.getAttributesAsString(cellEl.getAttributes(), _config);
        cell.rowSpan = getSpan(cellEl.getAttributes(), HTML.Attribute.ROWSPAN);
        cell.colSpan = getSpan(cellEl.getAttributes(), HTML.Attribute.COLSPAN);
        try {
            cell.content = LorvoriaHTMLWriter.getInnerHTML((HTMLDocument) cellEl.getDocument(), cellEl, _config);
        } catch (Exception e) {
            cell.content = "";
        }
        return cell;
    }

    private static int getSpan(AttributeSet attrs, HTML.Attribute key) {
        Object value = attrs.getAttribute(key);
        try {
            return value == null ? 1 : Math.max(1, Integer.parseInt(value.toString().trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Object tagOf(Element e) {
        return e.getAttributes().getAttribute(AttributeSet.NameAttribute);
    }

    /** Places each cell in the first free slot of its row and fills the slots it spans. */
    private void layout() {
        List grid = new ArrayList();
        for (int r = 0; r < _rows.size(); r++) {
            int col = 0;
            for (Iterator i = ((List) _rows.get(r)).iterator(); i.hasNext();) {
                Cell cell = (Cell) i.next();
                while (slot(grid, r, col) != null) {
                    col++;
                }
                cell.row = r;
                cell.col = col;
                for (int dr = 0; dr < cell.rowSpan; dr++) {
                    for (int dc = 0; dc < cell.colSpan; dc++) {
                        setSlot(grid, r + dr, col + dc, cell);
                    }
                }
                col += cell.colSpan;
            }
        }
        int cols = 0;
        for (Iterator i = grid.iterator(); i.hasNext();) {
            cols = Math.max(cols, ((List) i.next()).size());
        }
        int rows = Math.min(grid.size(), _rows.size());
        _grid = new Cell[rows][cols];
        for (int r = 0; r < rows; r++) {
            List row = (List) grid.get(r);
            for (int c = 0; c < row.size(); c++) {
                _grid[r][c] = (Cell) row.get(c);
            }
        }
    }

    private static Cell slot(List grid, int r, int c) {
        if (r >= grid.size()) {
            return null;
        }
        List row = (List) grid.get(r);
        return c < row.size() ? (Cell) row.get(c) : null;
    }

    private static void setSlot(List grid, int r, int c, Cell cell) {
        while (grid.size() <= r) {
            grid.add(new ArrayList());
        }
        List row = (List) grid.get(r);
        while (row.size() <= c) {
            row.add(null);
        }
        row.set(c, cell);
    }

    public int getDisplayRows() {
        return _grid.length;
    }

    public int getDisplayCols() {
        return _grid.length == 0 ? 0 : _grid[0].length;
    }

    /** The cell element covering the slot, or null for an empty slot or a pasted cell. */
    public Element getElement(int row, int col) {
        Cell cell = getCell(row, col);
        return cell == null ? null : cell.element;
    }

    private Cell getCell(int row, int col) {
        if (row < 0 || col < 0 || row >= _grid.length || col >= _grid[row].length) {
            return null;
        }
        return _grid[row][col];
    }

    /** The view of the cell covering the slot, when the model was made from a table view. */
    public View getView(int row, int col) {
        Element el = getElement(row, col);
        return (_view == null || el == null) ? null : findView(_view, el);
    }

    private static View findView(View parent, Element el) {
        for (int i = 0; i < parent.getViewCount(); i++) {
            View child = parent.getView(i);
            if (child.getElement() == el) {
                return child;
            }
            View found = findView(child, el);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where the cell stands: x and y are its first column and row, width and height its spans. */
    public Rectangle find(Element cellElement) {
        for (int r = 0; r < _grid.length; r++) {
            for (int c = 0; c < _grid[r].length; c++) {
                Cell cell = _grid[r][c];
                if (cell != null && cell.element == cellElement) {
                    return new Rectangle(cell.col, cell.row, cell.colSpan, cell.rowSpan);
                }
            }
        }
        return null;
    }

    /** The cell elements in grid order, each once. */
    public Collection getAllCells() {
        Collection cells = new LinkedHashSet();
        for (int r = 0; r < _grid.length; r++) {
            for (int c = 0; c < _grid[r].length; c++) {
                if (_grid[r][c] != null && _grid[r][c].element != null) {
                    cells.add(_grid[r][c].element);
                }
            }
        }
        return cells;
    }

    public int getCellCount() {
        int count = 0;
        for (Iterator i = _rows.iterator(); i.hasNext();) {
            count += ((List) i.next()).size();
        }
        return count;
    }

    /**
     * Pastes source into the selected cells: source's top left cell goes into the top left
     * selected cell, and each other source cell into the selected cell at the same offset. Source
     * cells that fall on no selected cell are dropped.
     */
    public void replace(TableModel source, Collection selectedCells) {
        int top = Integer.MAX_VALUE;
        int left = Integer.MAX_VALUE;
        for (Iterator i = selectedCells.iterator(); i.hasNext();) {
            Rectangle r = find((Element) i.next());
            if (r != null) {
                top = Math.min(top, r.y);
                left = Math.min(left, r.x);
            }
        }
        if (top == Integer.MAX_VALUE) {
            return;
        }
        for (Iterator rows = source._rows.iterator(); rows.hasNext();) {
            for (Iterator i = ((List) rows.next()).iterator(); i.hasNext();) {
                Cell from = (Cell) i.next();
                Cell to = getCell(top + from.row, left + from.col);
                if (to != null && selectedCells.contains(to.element)) {
                    to.content = from.content;
                }
            }
        }
    }

    /** Inserts source's rows below the given row (below every cell that spans down from it). */
    public void pasteBelowRow(TableModel source, int rowIndex) {
        int insertAt = Math.min(rowIndex + 1, _rows.size());
        for (int c = 0; rowIndex < _grid.length && c < _grid[rowIndex].length; c++) {
            Cell cell = _grid[rowIndex][c];
            if (cell != null) {
                insertAt = Math.max(insertAt, Math.min(cell.row + cell.rowSpan, _rows.size()));
            }
        }
        for (int r = source._rows.size() - 1; r >= 0; r--) {
            List copies = new ArrayList();
            for (Iterator i = ((List) source._rows.get(r)).iterator(); i.hasNext();) {
                copies.add(((Cell) i.next()).copy());
            }
            _rows.add(insertAt, copies);
            _rowAttributes.add(insertAt, source._rowAttributes.get(r));
        }
        layout();
    }

    /**
     * Inserts source's first column after the given column: row i of this table gets source's
     * cell of row i, or an empty cell when source has fewer rows.
     */
    public void pasteAfterColumn(TableModel source, int colIndex) {
        for (int r = 0; r < _rows.size(); r++) {
            List cells = (List) _rows.get(r);
            Cell pasted;
            if (r < source._rows.size() && !((List) source._rows.get(r)).isEmpty()) {
                pasted = ((Cell) ((List) source._rows.get(r)).get(0)).copy();
                pasted.rowSpan = 1;
            } else {
                pasted = new Cell();
                pasted.tag = HTML.Tag.TD;
                pasted.attributes = "";
                pasted.content = "";
                pasted.rowSpan = 1;
                pasted.colSpan = 1;
            }
            int index = 0;
            while (index < cells.size() && ((Cell) cells.get(index)).col <= colIndex) {
                index++;
            }
            cells.add(index, pasted);
        }
        layout();
    }

    /** The whole table as HTML. */
    public String serialize() {
        return serialize(null);
    }

    /** A table of only the given cells (all cells when null), keeping their rows. */
    public String serialize(Collection onlyCells) {
        StringBuffer html = new StringBuffer();
        html.append("<table").append(_tableAttributes).append(">");
        for (int r = 0; r < _rows.size(); r++) {
            StringBuffer row = new StringBuffer();
            for (Iterator i = ((List) _rows.get(r)).iterator(); i.hasNext();) {
                Cell cell = (Cell) i.next();
                if (onlyCells == null || onlyCells.contains(cell.element)) {
                    row.append("<").append(cell.tag).append(cell.attributes).append(">")
                       .append(cell.content == null ? "" : cell.content)
                       .append("</").append(cell.tag).append(">");
                }
            }
            if (onlyCells == null || row.length() > 0) {
                html.append("<tr").append(_rowAttributes.get(r)).append(">").append(row).append("</tr>");
            }
        }
        html.append("</table>");
        return html.toString();
    }
}
