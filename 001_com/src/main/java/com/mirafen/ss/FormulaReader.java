package com.mirafen.ss;

import java.io.IOException;

import com.mirafen.util.OwnerContext;

/**
 * Callback target used while reading BIFF workbooks.
 */
public interface FormulaReader {
    Formula getFormulaFromIndex(int type, int BIFFVersion)
            throws Exception;

    void readFormulas(BiffWorkbookReader book) throws Exception;

    ConsolidationRange readConsolidationRange(BiffWorkbookReader book, boolean s)
            throws OwnerContext, IOException;

    void readSharedVRef(int firstRef, int lastRef);
    
    /**
     * This method is called to read a name based external reference.
     * @param name
     * @param refersTo
     * @param supBookIndex1
     */
    void readExternName(String name, boolean refersTo, int supBookIndex1);

    /**
     * Returns the sheet given a zero based index.
     * 
     * @param oldSheetIndex
     *            an index specified in a BIFF8 formula
     * @return the Sheet object that is being referred to
     */
    Sheet getSheetFromOldIndex(int oldSheetIndex);

    void readSupBook(boolean selfRef, boolean bAddIn, String sheetName,
            String[] names);

    /**
     * This method is called to read a range based external reference
     */
    void readExternSheet(Sheet sheet, int mainSheetIndex, ExternalNameInfo info);

    void readExternSheet(int supBookIndex, int firstSheetIndex,
            int lastSheetIndex, int dimensionIndex1, int dimensionIndex2);

    /**
     * The formula bytes run from start to start+formulaLen.
     */
    Formula readFormula(byte[] formula, int start, int formulaLen,
            int versionNumber, Sheet s, int rows, int cols, int types);

    void readSharedField(String fieldName);

    void readSharedVName(String name);

    void readSharedGrouping(String sharedGrouping);

    void finishGlobals() throws OwnerContext;

    /**
     * Called after the records of each sheet are read. finishGlobals is called for the globals
     * section.
     */
    void finishSheet(Sheet sh) throws OwnerContext;

}
