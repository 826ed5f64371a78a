package formula;

import com.mirafen.ss.Book;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.CalcResult;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.RelatedBooks;
import com.mirafen.ss.CellArray;
import com.mirafen.ss.Cell;
import com.mirafen.util.ThreadLocale;

public class RecalcEngine extends RelatedBooks {
    static CalcValue errorValue;
    short state;
    boolean allowInterrupts;
    FormulaRefFixer calcEngine;
    FormulaEvaluator worker;
    boolean evaluating;
    int lastChangeCount;
    short currentList;
    FormulaCellList[] cellLists;
    FormulaCellList constantCells;
    FormulaCellList dirtyCells;
    FormulaCellList alwaysCalcCells;
    FormulaCell nextCell;
    int iterations;
    boolean hasCircular;
    int pendingColumn;
    int pendingRow;
    double savedValueA;
    double savedValueB;
    /** Set to recheck the cells that did not change: the next recalc starts again at the dirty list. */
    public boolean m_bLookAtStableCells;

    public RecalcEngine(Book book) {
        super(book);
        this.cellLists = new FormulaCellList[3];
        this.cellLists[0] = this.constantCells = new FormulaCellList((short)0);
        this.cellLists[1] = this.dirtyCells = new FormulaCellList((short)1);
        this.cellLists[2] = this.alwaysCalcCells = new FormulaCellList((short)2);
        this.lastChangeCount = 0;
        if (book.m_relatedBooks != null) {
            book.m_bForceRecalc = true;
        }

    }

    /** A cell changed: the cells that did not change in the last recalc must look at it again. */
    @Override
    public int getNewChangeCount() {
        this.m_bLookAtStableCells = true;
        return super.getNewChangeCount();
    }

    public void add(Book book) {
        RecalcEngine other = (RecalcEngine)book.m_relatedBooks;
        Book[] otherBooks = other.m_books;
        int count = this.m_books.length;
        Book[] books = new Book[count + otherBooks.length];
        System.arraycopy(this.m_books, 0, books, 0, this.m_books.length);

        for(int i = 0; i < count; ++i) {
            books[i].m_bForceRecalc = true;
        }

        for(int i = 0; i < otherBooks.length; ++i) {
            Book otherBook = otherBooks[i];
            books[this.m_books.length + i] = otherBook;
            otherBook.m_relatedBooks = this;
            otherBook.m_bForceRecalc = true;
        }

        this.m_books = books;
        this.state = 0;
        this.lastChangeCount = 0;
        this.invalidateRecalc();
    }

    public void initialize() throws InterruptedException {
        if (this.m_iChangeCount >= 32767) {
            this.state = 0;
        }

        if (this.state < 2) {
            if (this.worker != null) {
                this.calcEngine.release(this.worker);
                this.worker = null;
            }

            this.nextCell = null;
            int previousChangeCount = this.lastChangeCount;
            this.lastChangeCount = 0;
            ThreadLocale group = null;
            if (this.allowInterrupts) {
                group = this.calcEngine.m_group;
            }

            this.currentList = 0;
            this.constantCells.clear();
            this.dirtyCells.clear();
            this.alwaysCalcCells.clear();

            for(int bookIndex = 0; bookIndex < this.m_books.length; ++bookIndex) {
                Book book = this.m_books[bookIndex];
                boolean forceRecalc = book.m_bForceRecalc;
                int threshold;
                if (forceRecalc) {
                    threshold = -1;
                } else {
                    threshold = previousChangeCount;
                }

                int sheetCount = book.getSheetCount();

                for(int sheetIndex = 0; sheetIndex < sheetCount; ++sheetIndex) {
                    Sheet sheet = book.getSheetImpl(sheetIndex);
                    int rowCount = sheet.getRowCount();

                    for(int row = 0; row < rowCount; ++row) {
                        if (group != null) {
                            group.checkForInterrupt();
                        }

                        CellArray rowCells = sheet.getUncheckedRow(row);
                        if (rowCells != null) {
                            int colCount = rowCells.getColCount();
                            Cell[] cells = rowCells.m_cells;

                            for(int col = 0; col < colCount; ++col) {
                                Cell cell = cells[col];
                                if (cell != null) {
                                    if (!cell.isNonMacroFormula()) {
                                        cell.setLastChangeCount(forceRecalc ? 0 : (cell.getLastChangeCount() > threshold ? 1 : 0));
                                    } else {
                                        FormulaCell formulaCell = (FormulaCell)cell;
                                        Formula formula = formulaCell.m_formula;
                                        int cellChangeCount = formulaCell.getLastChangeCount();
                                        boolean changed = cellChangeCount > threshold || formula.isPositional();
                                        formulaCell.setLastChangeCountChecked(0);
                                        formulaCell.setLastChangeCount(changed ? '\uffff' : '\u0000');
                                        formulaCell.resetBusyAndCircular();
                                        if (formula.isConstant()) {
                                            if (!changed) {
                                                formulaCell.setLastChangeCountChecked('\uffff');
                                            }

                                            this.constantCells.append(formulaCell);
                                        } else if (!formula.isAlwaysCalc()) {
                                            this.dirtyCells.append(formulaCell);
                                        } else {
                                            this.alwaysCalcCells.append(formulaCell);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                int nameCount = book.getDefinedNameCount();

                for(int nameIndex = 0; nameIndex < nameCount; ++nameIndex) {
                    DefinedName name = book.getDefinedName(nameIndex);
                    Formula nameFormula = (Formula)name.getFormula();
                    name.setLastChangeCountChecked(nameFormula == null ? '\uffff' : 0);
                    boolean nameChanged = nameFormula != null && (name.getLastChangeCount() > threshold || nameFormula.isPositional());
                    name.setLastChangeCount(nameChanged ? '\uffff' : 0);
                    if (nameFormula == null) {
                        if (errorValue == null) {
                            CalcValue value = new CalcValue(null, null);
                            value.setError((short)5);
                            errorValue = value;
                        }

                        if (name.m_value != errorValue) {
                            name.m_value = errorValue;
                            name.setLastChangeCount('\uffff');
                        }
                    } else if ((nameFormula.m_iFlags & 435) == 0) {
                        if (name.m_value == null || ((CalcValue) name.m_value).isError()) {
                            name.m_value = new CalcValue(null, null);
                        }
                    } else {
                        name.m_value = null;
                    }
                }

                book.m_bForceRecalc = false;
            }

            this.pendingRow = -1;
            this.pendingColumn = -1;
            this.m_iCellsClearedChangeCount = this.m_iCellsClearedChangeCount <= previousChangeCount ? 0 : 1;
            this.m_iChangeCount = 2;
            this.state = 2;
        }

    }

    public CalcResult evaluate(com.mirafen.ss.Formula formula, Sheet sheet, int row, int col, boolean checkResult, boolean hyperlink) {
        CalcValue result = null;
        if (!this.evaluating) {
            this.evaluating = true;
            boolean failed = false;

            try {
                this.calcEngine = (FormulaRefFixer)this.m_books[0].getCalcEngine();
                this.allowInterrupts = false;
                this.initialize();
                if (this.worker == null) {
                    this.worker = this.calcEngine.borrowCalcState(this);
                }

                this.worker.m_bHyperlink = hyperlink;
                this.worker.m_val = this.worker.stackBase;
                result = this.worker.m_val.m_next;
                this.worker.m_iCalcChangeCount = this.m_iChangeCount;
                this.worker.m_iChangeCountForForcedRecalc = this.m_iChangeCount;
                this.worker.evaluate((Formula)formula, sheet, row, col);
                if (checkResult) {
                    result.checkValue(this.worker);
                }
            } catch (Throwable e) {
                result.setError((short)8);
                failed = true;
            } finally {
                if (this.worker != null) {
                    this.worker.m_bHyperlink = false;
                    if (!failed) {
                        this.calcEngine.release(this.worker);
                    }

                    this.worker = null;
                }

                this.calcEngine = null;
                this.evaluating = false;
            }
        }

        return result;
    }

    public void recalc(Sheet sheet, int row, int col) {
        if (!this.evaluating) {
            this.evaluating = true;
            boolean failed = false;
            FormulaCell cell = (FormulaCell)sheet.getCell(row, col);

            try {
                this.calcEngine = (FormulaRefFixer)this.m_books[0].getCalcEngine();
                if (this.worker == null) {
                    this.worker = this.calcEngine.borrowCalcState(this);
                }

                this.worker.m_iCalcChangeCount = this.m_iChangeCount;
                this.worker.m_iChangeCountForForcedRecalc = this.m_iChangeCount;
                this.worker.calcCellOnce(cell);
            } catch (Throwable e) {
                cell.setError((short)8);
                failed = true;
            } finally {
                if (this.worker != null) {
                    if (!failed) {
                        this.calcEngine.release(this.worker);
                    }

                    this.worker = null;
                }

                this.calcEngine = null;
                this.evaluating = false;
            }
        }

    }

    public void recalc(boolean allowInterrupts, boolean resetModified) throws InterruptedException {
        if (this.lastChangeCount != this.m_iChangeCount || this.state < 2) {
            if (!this.evaluating) {
                boolean interrupted = false;
                boolean done = false;
                boolean failed = false;

                try {
                    this.evaluating = true;
                    this.calcEngine = (FormulaRefFixer)this.m_books[0].getCalcEngine();
                    int bookIndex = this.m_books.length;

                    while(bookIndex-- > 0) {
                        try {
                            this.m_books[bookIndex].notifyStartRecalc();
                        } catch (Throwable ignored) {
                        }
                    }

                    this.allowInterrupts = allowInterrupts;
                    this.initialize();
                    if (this.m_bLookAtStableCells) {
                        if (this.currentList > 1) {
                            this.currentList = 1;
                            this.nextCell = null;
                        }

                        this.m_bLookAtStableCells = false;
                    }

                    if (this.worker == null) {
                        this.worker = this.calcEngine.borrowCalcState(this);
                    }

                    if (this.nextCell == null) {
                        this.iterations = 1;
                        this.hasCircular = false;
                    }

                    this.worker.m_bAllowInterrupts = allowInterrupts;

                    // The lists are calculated in order; the last one is repeated while hasCircular is set.
                    while(true) {
                        this.worker.m_iCalcChangeCount = this.m_iChangeCount;
                        if (this.nextCell == null) {
                            this.nextCell = this.cellLists[this.currentList].head;
                        }

                        this.worker.m_eCurFormulaCellList = this.currentList;
                        this.worker.m_iChangeCountForForcedRecalc = this.m_iChangeCount > 2 || this.currentList == 2 ? this.m_iChangeCount : 1;
                        this.worker.m_nextCell = this.nextCell;
                        this.worker.calcPending();
                        this.nextCell = null;
                        if (this.currentList < 2) {
                            this.markFirstListDirty();
                            ++this.currentList;
                        } else {
                            if (!this.hasCircular) {
                                done = !failed;
                                break;
                            }

                            this.hasCircular = false;
                            ++this.iterations;
                            ++this.m_iChangeCount;

                            for(FormulaCell cell = this.alwaysCalcCells.head; cell != null; cell = cell.m_next) {
                                if (!cell.isCircular()) {
                                    cell.setLastChangeCountChecked(this.m_iChangeCount);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                    throw e;
                } catch (Throwable e) {
                    if (this.nextCell != null) {
                        this.nextCell.setError((short)8);
                        this.nextCell = null;
                    }

                    done = failed = true;
                } finally {
                    if (interrupted) {
                        this.nextCell = this.worker == null ? null : this.worker.m_nextCell;
                    } else {
                        if (this.worker != null) {
                            if (!failed) {
                                this.calcEngine.release(this.worker);
                            }

                            this.worker = null;
                        }

                        if (done) {
                            this.lastChangeCount = this.m_iChangeCount;
                        }
                    }

                    int bookIndex = this.m_books.length;

                    while(bookIndex-- > 0) {
                        Book book = this.m_books[bookIndex];

                        try {
                            book.notifyEndRecalc(interrupted, resetModified);
                            if (resetModified) {
                                book.modified(false);
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    this.m_bNeedsRecalc = interrupted;
                    this.calcEngine = null;
                    this.evaluating = false;
                }
            }

        }
    }

    private void markFirstListDirty() {
        if (this.currentList == 0) {
            for(FormulaCell cell = this.constantCells.head; cell != null; cell = cell.m_next) {
                cell.setLastChangeCountChecked('\uffff');
            }
        }

    }

    // Doubly linked list of formula cells, tagged with its list id.
    static class FormulaCellList {
        short listId;
        FormulaCell head;
        FormulaCell tail;

        void append(FormulaCell cell) {
            cell.setFormulaCellList(this.listId);
            if (this.tail == null) {
                this.head = cell;
                this.tail = cell;
                cell.m_prev = null;
                cell.m_next = null;
            } else {
                this.tail.m_next = cell;
                cell.m_prev = this.tail;
                cell.m_next = null;
                this.tail = cell;
            }

        }

        void unlink(FormulaCell cell) {
            if (this.head != cell) {
                cell.m_prev.m_next = cell.m_next;
            } else {
                this.head = cell.m_next;
            }

            if (this.tail != cell) {
                cell.m_next.m_prev = cell.m_prev;
            } else {
                this.tail = cell.m_prev;
            }

            cell.m_prev = null;
            cell.m_next = null;
        }

        void insertBefore(FormulaCell next, FormulaCell cell) {
            cell.setFormulaCellList(this.listId);
            FormulaCell previous = next.m_prev;
            next.m_prev = cell;
            cell.m_next = next;
            cell.m_prev = previous;
            if (previous != null) {
                previous.m_next = cell;
            } else {
                this.head = cell;
            }

        }

        void clear() {
            this.tail = null;
            this.head = null;
        }

        FormulaCellList(short listId) {
            this.listId = listId;
        }
    }
}
