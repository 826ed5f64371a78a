/*
 * Walks the formula holders of a book in a fixed order: first the formula cells of each sheet
 * through a SheetFormulaIterator, then defined names, then validation rules. Names and rules are
 * visited only when byDependency is false. first resets the counts and indexes and returns the
 * first result, after which next advances; the getters describe the current item. Cell row, column
 * and cell are -1 or null outside the sheet phase. The counts start at -1, so calling next before
 * any first call returns false without touching a book.
 */
package com.mirafen.ss;

public final class ReferenceIterator {

    private Book book;

    private boolean byDependency;

    private int sheetCount = -1;

    private int sheetIndex;

    private Sheet sheet;

    private int nameCount = -1;

    private int nameIndex;

    private DefinedName definedName;

    private int ruleCount = -1;

    private int ruleIndex;

    FormulaHolder formulaContainer;
    
    private SheetFormulaIterator cellIterator = new SheetFormulaIterator();

    public Sheet getSheet() {
        return sheet != null ? sheet :
                definedName != null ? definedName.m_sheet : null;
    }

    public Cell getCell() {
        return sheet != null ? cellIterator.getCell()
                : null;
    }

    public int getRow() {
        return sheet != null ? cellIterator.getRow()
                : -1;
    }

    public int getCol() {
        return sheet != null ? cellIterator.getCol()
                : -1;
    }
    
    public FormulaHolder getFormulaContainer() {
        return sheet != null ? cellIterator.getFormulaContainer()
                : formulaContainer;
    }

    /**
     * Counts are read once here, so sheets, names or rules added during the walk are not visited.
     */
    public boolean first(Book book, boolean byDependency) {
        this.book = book;
        this.byDependency = byDependency;
        sheetCount = book.getSheetCount();
        sheetIndex = -1;
        nameCount = book.getDefinedNameCount();
        nameIndex = -1;
        ruleCount = book.getValidationRuleCount();
        ruleIndex = -1;
        return next();
    }

    public boolean next() {

        if (sheetIndex < sheetCount) {
            if (cellIterator.next()) {
                return true;
            }
            // Indexes start at -1, so the pre-increment visits index 0 first; a sheet whose cell
            // iterator finds nothing is skipped.
            while (++sheetIndex < sheetCount){
                sheet = book.getSheetImpl(sheetIndex);
                if (cellIterator.first(sheet, byDependency)){
                    return true;
                }
            }
        }
        // Clearing sheet switches the getters to the name and rule phase.
        sheet = null;

        if (byDependency) {
            return false;
        }
        // Null names are skipped; a found name is both the current holder and the source of
        // getSheet's result.
        while (++nameIndex < nameCount) {
            formulaContainer = definedName = book
                    .getDefinedName(nameIndex);
            if (formulaContainer != null)
                return true;
        }
        // Cleared so that getSheet returns null while rules are visited.
        definedName = null;

        while (++ruleIndex < ruleCount) {
            formulaContainer = book.getValidationRule(ruleIndex);
            if (formulaContainer != null)
                return true;
        }
        return false;
    }
}
