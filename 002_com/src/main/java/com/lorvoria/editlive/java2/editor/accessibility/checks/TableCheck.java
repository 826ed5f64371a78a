/*
 * Checks each TABLE element for header-to-cell mapping and always adds four manual-check errors
 * for it. checkElement builds a TableModel and stores the table's start in _currentPosition for
 * every error built afterwards. Unless the table has exactly one cell, it walks the display grid
 * and removes from the cell collection each cell covered by a row or column scope, or carrying an
 * id or headers attribute. Cells left over produce two mapping errors whose type comes from
 * _tableMappingErrorType, which updateSettingsFromConfig or setTableMappingErrorType can change
 * before checking. A rowgroup or colgroup scope, or spans together with any scope, replace that
 * result with one complex-table warning.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class TableCheck implements AccessibilityCheck {
    /**
     * Start of the table being checked, shared by every error builder, so checkElement must set it
     * before any of them run.
     */
    private Position _currentPosition;
    /**
     * Type given to the two mapping errors: 1 by default, 2 after a WARN setting.
     */
    private int _tableMappingErrorType = 1;

    public Collection checkElement(Element el, String encoding, boolean checkOutsideBody) throws BadLocationException {
        // No BODY test is made here, so tables are checked whatever checkOutsideBody says.
        HTML.Tag tag = ElementUtils.getTag(el);
        if (tag == HTML.Tag.TABLE) {
            Collection errors = new ArrayList();
            this._currentPosition = el.getDocument().createPosition(el.getStartOffset());
            TableModel tableModel = new TableModel(el, null);

            // A one-cell table skips the mapping walk but still gets the four manual-check errors.
            if (!isTableWithSingleCell(tableModel))
                errors.addAll(checkForElementsNotCoveredByScopeHeaderOrId(tableModel));
            errors.addAll(this.createManualCheckErrors(el));
            return errors;
        }
        return Collections.EMPTY_LIST;
    }

    Collection createManualCheckErrors(Element el) {
        List errors = new ArrayList();
        errors.add(new AccessibilityError(4, 16, 64, 5, 3,
                Languages.getString(1349),
                Languages.getString(1350), "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-table-for-layout", this._currentPosition, el));
        errors.add(new AccessibilityError(4, 16, 64, 5, 4,
                Languages.getString(1376),
                Languages.getString(1376),
                "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-layout", this._currentPosition, el));
        errors.add(new AccessibilityError(4, 'G', Languages.getString(1366),
                Languages.getString(1400),
                this._currentPosition, el));
        errors.add(new AccessibilityError(4, 'H', Languages.getString(1367),
                Languages.getString(1399),
                this._currentPosition, el));
        return errors;
    }

    Collection checkForElementsNotCoveredByScopeHeaderOrId(TableModel tableModel) {
        boolean tableHasScope = false;
        Collection errors = null;
        // Cells are removed from this collection as they are found covered; whatever remains when
        // the walk ends is reported as unmapped.
        Collection allCellsToCheck = tableModel.getAllCells();
        Element cellEl = null;
        // Example: in a 3x3 table, scope=col on cell (0,1) removes (0,1), (1,1) and (2,1);
        // scope=row on (1,0) removes (1,0), (1,1) and (1,2).
        for (int i = 0; i < tableModel.getDisplayRows(); i++) {
            for (int j = 0; j < tableModel.getDisplayCols(); j++) {
                cellEl = tableModel.getElement(i, j);
                if (cellEl != null) {
                    AttributeSet cellAttributes = cellEl.getAttributes();
                    boolean hasScope = cellAttributes.isDefined("scope");
                    // The span test runs only for the first scoped cell found, so it is done at
                    // most once per table.
                    if (hasScope && !tableHasScope) {
                        tableHasScope = true;
                        // Any COLSPAN or ROWSPAN anywhere in the table, once a scope is seen, ends
                        // the walk with only the complex-table warning and no mapping errors.
                        if (tableIsComplex(tableModel)) {
                            errors = new HashSet();
                            errors.add(getComplexTableWarning(cellEl));
                            return errors;
                        }
                    }
                    // A cell without scope is covered only by its own id or headers attribute and
                    // covers no other cell.
                    if (hasScope) {
                        // Values are lowercased, so ROW acts like row; any value other than row,
                        // col, rowgroup or colgroup removes nothing, and the scoped cell itself
                        // stays unmapped.
                        String scopeAtt = cellAttributes.getAttribute("scope").toString().toLowerCase();
                        if ("row".equals(scopeAtt))
                            allCellsToCheck.removeAll(getRemainingCellsInRow(tableModel, i, j));
                        else if ("col".equals(scopeAtt))
                            allCellsToCheck.removeAll(getRemainingCellsInColumn(tableModel, i, j));
                        else if ("rowgroup".equals(scopeAtt) || "colgroup".equals(scopeAtt)) {
                            errors = new HashSet();
                            errors.add(getComplexTableWarning(cellEl));
                            return errors;
                        }
                    } else if (cellAttributes.isDefined(HTML.Attribute.ID) || cellAttributes.isDefined("headers"))
                        allCellsToCheck.remove(cellEl);
                }
            }
        }
        errors = new HashSet();
        // cellEl is the last grid slot visited, which can be null if that slot was empty, and it
        // is attached to both mapping errors.
        logMappingErrors(errors, allCellsToCheck, cellEl);
        return errors;
    }

    void logMappingErrors(Collection errors, Collection allCellsToCheck, Element cellEl) {
        // An empty collection means every cell was covered, so no error is added.
        if (!allCellsToCheck.isEmpty()) {
            // Both mapping errors use _currentPosition, so they point at the table's start rather
            // than at an uncovered cell.
            errors.add(getWCAG51Error(cellEl, this._tableMappingErrorType));
            errors.add(getWCAG52Error(cellEl, this._tableMappingErrorType));
        }
    }

    private boolean tableIsComplex(TableModel tableModel) {
        Collection allCells = tableModel.getAllCells();
        for (Iterator iterator = allCells.iterator(); iterator.hasNext();) {
            Element cell = (Element) iterator.next();
            AttributeSet cellAttributes = cell.getAttributes();
            if (cellAttributes.isDefined(HTML.Attribute.COLSPAN) || cellAttributes.isDefined(HTML.Attribute.ROWSPAN))
                return true;
        }
        return false;
    }

    /**
     * Starts at colNum, so the scoped header cell itself is removed along with the cells to its
     * right; empty slots add null entries, which match nothing in removeAll.
     */
    private Collection getRemainingCellsInRow(TableModel tableModel, int rowNum, int colNum) {
        Collection cells = new LinkedList();
        for (int i = colNum; i < tableModel.getDisplayCols(); i++) {
            cells.add(tableModel.getElement(rowNum, i));
        }
        return cells;
    }

    /**
     * Works like the row walk but goes down from rowNum, again including the header cell.
     */
    private Collection getRemainingCellsInColumn(TableModel tableModel, int rowNum, int colNum) {
        Collection cells = new LinkedList();
        for (int i = rowNum; i < tableModel.getDisplayRows(); i++) {
            cells.add(tableModel.getElement(i, colNum));
        }
        return cells;
    }

    AccessibilityError getWCAG51Error(Element element, int errorType) {
        return new AccessibilityError(errorType, 8, 64,
                5, 1,
                Languages.getString(1253),
                Languages.getString(1254), "http://www.w3.org/TR/WCAG10-TECHS/#gl-table-markup", this._currentPosition, element);
    }

    AccessibilityError getWCAG52Error(Element element, int errorType) {
        return new AccessibilityError(errorType, 8, 64,
                5, 2,
                Languages.getString(1401),
                Languages.getString(1402), "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-structure", this._currentPosition, element);
    }

    /**
     * Always uses type 2, whatever _tableMappingErrorType holds.
     */
    AccessibilityError getComplexTableWarning(Element element) {
        return new AccessibilityError(2, 8, 64,
                5, 2,
                Languages.getString(1592),
                Languages.getString(1593), "http://www.w3.org/TR/WCAG10-TECHS/#tech-table-structure", this._currentPosition, element);
    }

    private boolean isTableWithSingleCell(TableModel model) {
        int cellCount = model.getCellCount();
        return (cellCount == 1);
    }

    public Collection endDocument(Document doc, String encoding, boolean checkOutsideBody) throws BadLocationException {
        return Collections.EMPTY_LIST;
    }

    public void updateSettingsFromConfig(ConfigItem config) {
        // Only WARN, in any letter case, changes the type, to 2; a missing or other value leaves
        // the current type, so an earlier WARN is not undone.
        String tableMappingIssues = config.getSettingFromFirstChildItem("accessibilityChecks", "tableMappingIssues");
        if ("WARN".equalsIgnoreCase(tableMappingIssues)) {
            this._tableMappingErrorType = 2;
        }
    }

    /**
     * Accepts any int without checking it; the value reaches only the two mapping errors.
     */
    void setTableMappingErrorType(int tableMappingErrorType) {
        this._tableMappingErrorType = tableMappingErrorType;
    }

    public int getTableMappingErrorType() {
        return this._tableMappingErrorType;
    }
}
