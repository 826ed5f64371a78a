package com.mirafen.ss;

import com.mirafen.util.CopyContext;

// Holds the source and destination of a copy between books, sheets or cells

public abstract class CopyInfo extends com.mirafen.util.CopyContext {

    // 
    // constructors
    //
    public CopyInfo() {
        this((CopyContext)null);
    }

    /**
     * The undo flags are taken from the parent so a nested copy acts as part of the same undo save
     * or rollback; save wins if both are set.
     */
    protected CopyInfo(CopyContext parentContext) {
        super(parentContext);

        copyType = 0;

        if (parentContext != null) {
            if (parentContext.isUndoSave()) {
                copyType |= 0x8000;
            } else {
                if (parentContext.isUndoRollback()) {
                    copyType |= 0x4000;
                }
            }
        }

    }

    public CopyInfo(Book dstBook, Book srcBook) {
        this();

        initBooks(dstBook, srcBook);
    }


    public CopyInfo(Sheet dstSheet, Sheet srcSheet) {
        this();

        initSheets(dstSheet, srcSheet);
    }


    // copy
    public void copy(CopyInfo src) {

        dstSheet = src.dstSheet;
        srcSheet = src.srcSheet;
        srcBook = src.srcBook;
        dstBook = src.dstBook;

        sameBook = src.sameBook;
        sameSheet = src.sameSheet;

        copyType = src.copyType;

    }

    // 
    // tells you if the book the copy is going to differs from the one copying from
    //
    public boolean isCopyBetweenBooks() {
        // Any copy type bit, such as an undo save or rollback, makes this false even when the
        // books differ.
        return (copyType == 0) && (sameBook == 0);
    }

    // 
    // tells you if the sheet the copy is going to differs from the one copying from
    //
    public boolean isCopyBetweenSheets() {
        return (copyType == 0) && (sameSheet == 0);
    }


    // 
    // tells you if the cell the copy is going to differs from the one copying from
    // 
    public boolean isCopyBetweenCells() {
        // sameCell starts at 0, so before initCells or resetCells this is true for a plain copy.
        return (copyType == 0) && (sameCell == 0);
    }
    

    // 
    // checks for null copyInfo
    //
    public final boolean isNullCopyInfo() {
        // A CopyInfo built with no books has a null destination book.
        return (dstBook == null);
    }


    //
    // Sets up bookCopy
    //
    protected void initBooks(Book dstBook, Book srcBook) {
        this.srcBook = srcBook;
        this.dstBook = dstBook;
        sameSheet = 0;
        // The flag is 1 only when both references are the same object, not merely equal books.
        sameBook = (this.srcBook != this.dstBook) ? 0 : 1;
        // The source book is told its copy target only for a copy between two different books.
        if (srcBook != dstBook) {       // we may be using this context inside the same book
            srcBook.setDstCopy(dstBook, this);
        }
    }


    //
    // Sets up sheetCopy
    //
    protected void initSheets(Sheet dstSheet, Sheet srcSheet) {
        // Both sheets must already belong to books; the books are set up first and sameSheet is
        // cleared there, then set again below.
        initBooks(dstSheet.m_book, srcSheet.m_book);

        this.srcSheet = srcSheet; this.dstSheet = dstSheet;
            
        if (srcSheet == dstSheet) {   // we may be using this context inside the same sheet!
            sameSheet = 1;
        } else {
            srcSheet.setDstCopy(dstSheet, this);
        }
    }


    //
    // Sets up cellCopy
    //
    protected void initCells(Cell dstCell, Cell srcCell) {
        // Setting up cells also sets up their sheets and books, so one call fills the whole chain.
        initSheets(dstCell.m_sheet, srcCell.m_sheet);

        this.srcCell = srcCell; this.dstCell = dstCell;
            
        sameCell = (srcCell != dstCell) ? 0 : 1;
    }


    protected void resetCells() {
        srcCell = dstCell = null;

        // With no cells, the copy counts as within the same cell, so isCopyBetweenCells is false.
        sameCell = 1;
    }
    
    // 
    // get the copy type
    //
    protected short getCopyType() {
        return copyType;
    }

    // 
    // set the copy type
    //
    public void setCopyType(short newCopyType) {
        copyType = newCopyType;
    }

    // 
    // test bit mask for UNDO SAVE
    //
    @Override
    public boolean isUndoSave() {
	// Bit 0x8000 marks an undo save, independent of the rollback bit 0x4000.
	return (copyType & 0x8000) != 0;
    }

    //
    // test bit mask for ROLLBACK
    @Override
    public boolean isUndoRollback() {
	return (copyType & 0x4000) != 0;
    }
      
    
    // these returns the sheet we are copying to
    public Sheet getDstSheet() {
        return dstSheet;
    }

    // these returns the sheet we are copying from
    public Sheet getSrcSheet() {
        return srcSheet;
    }

    // these returns the book we are copying from
    public Book getSrcBook() {
        return srcBook;
    }

    // these returns the book we are copying to
    public Book getDstBook() {
        return dstBook;
    }

    //
    // data members....
    //
    private Sheet dstSheet;
    private Sheet srcSheet;
    private Book srcBook;
    private Book dstBook;
    private Cell srcCell;
    private Cell dstCell;
    /**
     * Both start at 1, so a CopyInfo with no books set is not a copy between books or sheets.
     */
    private int sameBook = 1;
    private int sameSheet = 1;
    private int sameCell;
    private short copyType = 0;


} // CopyInfo
