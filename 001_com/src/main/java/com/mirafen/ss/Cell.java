/*
 * Holds one spreadsheet cell: its value (inherited from CellValue), the sheet it belongs to, its
 * extended format, and a 16-bit flag word that packs formula, matrix, shared-formula, hyperlink,
 * rich-text, circular and busy states. Undo copies go through the copy constructor or the undo
 * branch of copy, which keep every flag and map the format with Helpers.getDstCopy. Sheet copies
 * build an empty cell on the destination sheet and keep only some flags. They share the source
 * format and runs within one book, and rebuild them when copying between books. Rich text with two
 * or more fonts is stored by swapping m_text for an EmptyValue that carries FontRuns and setting
 * bit 0x800. A single font is folded into the format through setFont.
 */
package com.mirafen.ss;

import com.mirafen.paint.EmptyValue;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontRuns;
import com.mirafen.util.BufferKey;
import com.mirafen.util.ObjectUtil;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ValueFormat;

public class Cell extends CellValue {
    /**
     * Change counts are stored as char, so the (char) casts in the setters keep only the low 16
     * bits; for example, 65537 is stored as 1.
     */
    public char m_iLastChangeCount;
    public char m_iLastChangeCountChecked;
    /*
     * Bit flags: 0x3 formula cell list state, 0x80 matrix, 0x100 shared formula,
     * 0x200 needs attention, 0x400 hyperlink followed, 0x800 text with font runs,
     * 0x1000 macro, 0x2000 formula, 0x4000 circular, 0x8000 busy.
     */
    public short m_nBits;
    /**
     * Not serialized; copies resolve the destination sheet through Helpers.getDstCopy rather than
     * reusing this reference.
     */
    public transient final Sheet m_sheet;
    public ExtendedFormat m_format;

    public Cell(Sheet sheet, ExtendedFormat format) {
        m_sheet = sheet;
        m_format = format;
        // 0xFFFF is the starting checked count, and the copy constructor carries over only this
        // value.
        m_iLastChangeCountChecked = '\uffff';
    }

    /**
     * Used by newInstance for undo contexts; the superclass copies the value, and this cell's
     * format and flags are left to copy.
     */
    protected Cell(Cell src, CopyContext copyContext) {
        super(src, copyContext);
        m_sheet = (Sheet)Helpers.getDstCopy(src.m_sheet, copyContext);
        // Only the invalid change-count marker is taken over from the source.
        if (src.m_iLastChangeCountChecked == '\uffff') {
            m_iLastChangeCountChecked = src.m_iLastChangeCountChecked;
        }
    }

    public void clearValue() {
        m_text = null;
        m_eType = 0;
        m_nNumber = 0;
        // The mask 0xf7ff clears only the rich-text bit, so getTextRuns and setUsed stop treating
        // m_text as an EmptyValue.
        m_nBits &= 0xf7ff;
    }

    public final int getFormulaCellList() {
        return m_nBits & (0x1 | 0x2);
    }

    /**
     * The value n is not masked, so it must lie in 0..3; a larger n would be ORed into the other
     * flag bits.
     */
    public final void setFormulaCellList(int n) {
        m_nBits = (short)((m_nBits & ~(0x1 | 0x2)) | n);
    }

    public final int getLastChangeCount() {
        return m_iLastChangeCount;
    }

    public final void setLastChangeCount(int changeCount) {
        m_iLastChangeCount = (char)changeCount;
    }

    public final int getLastChangeCountChecked() {
        return m_iLastChangeCountChecked;
    }

    public final void setLastChangeCountChecked(int n) {
        m_iLastChangeCountChecked = (char)n;
    }

    /**
     * Marks the format as used and, for rich text, flags every run font as well; the loop counts
     * down from getNumFonts()-1 to 0.
     */
    public void setUsed() {
        m_format.setUsed();
        if ((m_nBits & 0x800) != 0) {
            FontRuns textRuns;
            // The cast relies on the rule that bit 0x800 is only set while m_text is an
            // EmptyValue.
            if ((textRuns = ((EmptyValue)m_text).getTextRuns()) != null) {
                for (int i = textRuns.getNumFonts(); i-- > 0;) {
                    textRuns.getFont(i).setUsedIndexFlag();
                }
            }
        }
    }

    @Override
    protected final BufferKey createCopy(CopyContext copyContext) {
        // Undo copies use the base implementation; any other copy gets a fresh instance from
        // newInstance, which copyInto then fills.
        if (copyContext.isUndo())
            return super.createCopy(copyContext);
        return copyInto((Cell)(newInstance(copyContext)), copyContext);
    }

    protected Cell copyInto(Cell cell, CopyContext copyContext) {
        cell.copy(this, copyContext);
        return cell;
    }

    @Override
    public CloneableNode newInstance(CopyContext context) {
        // In an undo context, the copy constructor builds the cell directly. Otherwise the context
        // is cast to SheetCopyInfo and a blank cell with a null format is made on the destination
        // sheet, for copy to fill.
        if (context != null && context.isUndo())
            return new Cell(this, context);
        SheetCopyInfo sci = (SheetCopyInfo)context;
        return new Cell(sci.getDstSheet(), (ExtendedFormat)null);
    }

    @Override
    public void copy(BufferKey src_, CopyContext context) {
        // Undo copies take every flag bit verbatim, then the value, then the mapped format. On an
        // undo rollback they are also stamped with a new change count from the book's related
        // books.
        if (context != null && context.isUndo()) {
            Cell src = (Cell)src_;
            m_nBits = src.m_nBits;
            super.copy(src_, context);
            m_format = (ExtendedFormat)Helpers.getDstCopy(src.m_format, context);
            if (context != null && context.isUndoRollback()) {
                setLastChangeCount(m_sheet.m_book.m_relatedBooks.getNewChangeCount());
            }
        }
        else {
            copy((Cell)src_, context);
        }
    }

    private void copy(Cell src, CopyContext copyContext_) {
        SheetCopyInfo scci = (SheetCopyInfo)copyContext_;
        // With a SheetCopyInfo, the copy is bracketed by initCells and resetCells so the
        // context knows which cell pair is in progress.
        if (scci != null) {
            scci.initCells(this, src);
            copyFields(src, scci);
            scci.resetCells();
        }
        else {
            copyFields(src, scci);
        }
    }

    /**
     * The mask 0x3080 keeps only the matrix, macro and formula bits. For example, a source with
     * 0xA880 (busy, formula, rich text, matrix) yields 0x2080. The hyperlink and rich-text states
     * are set again in copyFormatAndRuns.
     */
    protected void copyFields(Cell src, SheetCopyInfo scci) {
        super.copy(src);
        m_nBits = (short)(src.m_nBits & 0x3080);
        if (scci != null && scci.isUndoRollback()) {
            setLastChangeCount(m_sheet.m_book.m_relatedBooks.getNewChangeCount());
        }
        copyFormatAndRuns(src, scci);
    }

    /**
     * This method dereferences copyInfo, so it needs a non-null SheetCopyInfo.
     */
    private void copyFormatAndRuns(Cell src, SheetCopyInfo copyInfo) {
        // Between books or for undo, the format is mapped into the destination, and the runs are
        // rebuilt with fonts registered in this cell's book. Within one book, the format and run
        // object are shared with the source.
        if (copyInfo.isCopyBetweenBooks()
            ||
            copyInfo.isUndo()
            ) {
            m_format = (ExtendedFormat)(src.getFormat()
                                   .getDstCopy(copyInfo));
            // Because m_nBits was just masked, the 0x800 bit in this test comes from the source's
            // rich-text state.
            if (((src.m_nBits | m_nBits) & 0x800) != 0) {
                // Runs are cleared first, so a source with no runs leaves none behind.
                setTextRuns((FontRuns)null);
                FontRuns srcRuns = src.getTextRuns();
                if (srcRuns != null) {
                    copyTextRuns(srcRuns, copyInfo);
                }
            }
        }
        else {
            m_format = src.m_format;
            if (((src.m_nBits | m_nBits) & 0x800) != 0) {
                setTextRuns(src.getTextRuns());
            }
        }
        // The hyperlink-followed bit is restored from the source after the 0x3080 mask dropped it.
        setHyperlinkFollowed((src.m_nBits & 0x400) != 0);
    }

    /**
     * Copies the runs and replaces each font with the result of book.newFont, so the runs refer to
     * fonts of this cell's book and not of the source's book.
     */
    public void copyTextRuns(FontRuns src, SheetCopyInfo copyInfo) {
        FontRuns runs = new FontRuns();
        runs.copy(src);
        for (int i = runs.getNumFonts(); i-- > 0;)
            runs.setFont(i, m_sheet.m_book.newFont(runs.getFont(i)));
        setTextRuns(runs);
    }

    /**
     * Copies only the value. If this cell is flagged as rich text, the runs on the resulting
     * EmptyValue are detached, so the copied text carries no fonts.
     */
    public void copyValue(CellValue src) {
        super.copy(src);
        if ((m_nBits & 0x800) != 0) {
            ((EmptyValue)m_text).setTextRuns((FontRuns)null);
        }
    }

    public int getCol() {
        return -1;
    }

    /**
     * Writes the cell value into the given byte array at <code>offset</code>:
     * numbers as a double, otherwise a tagged 8-byte record for logical and
     * error values.
     */
    public void getExcelValue(byte[] bytes, int offset) {
        if (isNumber()) {
            getBytesFromDouble(bytes, offset);
        }
        else {
            // For a non-number, the result is 8 bytes starting at offset. Bytes 0 to 5 are zero
            // and bytes 6 and 7 are 0xFF, with byte 0 as the tag and byte 2 as the payload. For
            // example, TRUE gives 01 00 01 00 00 00 FF FF. Text keeps tag 0.
            ObjectUtil.memset(bytes, offset, 6, (byte)0);
            bytes[offset + 7] = (byte)0xFF;
            bytes[offset + 6] = (byte)0xFF;
            if (isText()) {
                return;
            }
            if (isLogical()) {
                bytes[offset] = 1;
                bytes[offset + 2] = (byte)(m_nNumber == 0.d ? 0 : 1);
            }
            else if (isError()) {
                bytes[offset] = 2;
                bytes[offset + 2] = (byte)getExcelError();
            }
        }
    }

    public final ExtendedFormat getFormat() {
        return m_format;
    }

    public Formula getFormula() {
        return null;
    }

    public int getRow() {
        return -1;
    }

    @Override
    public final ValueFormat getValueFormat() {
        return m_format.m_valueFormat;
    }

    @Override
    public final boolean isLogicalShownAsNumeric() {
        return m_sheet.m_bLotusEvaluation;
    }

    public boolean hasSubtotal() {
        return false;
    }

    public boolean isAlwaysCalc() {
        return false;
    }

    public boolean isArrayFormula() {
        return false;
    }

    public final boolean isBusy() {
        // m_nBits is sign-extended to int, and ~0x7fff is 0xFFFF8000, so the test is true exactly
        // when bit 15 (busy) is set.
        return (m_nBits & ~0x7fff) != 0;
    }

    public final boolean isBusyOrCircular() {
        // ~0x3fff covers bits 14 and 15, so the test is true when either the circular or the busy
        // bit is set.
        return (m_nBits & ~0x3fff) != 0;
    }

    public final boolean isCircular() {
        return (m_nBits & 0x4000) != 0;
    }

    public final boolean isFormula() {
        return (m_nBits & 0x2000) != 0;
    }

    public final boolean isHyperlinkFollowed() {
        return (m_nBits & 0x400) != 0;
    }

    public final boolean isMatrix() {
        return (m_nBits & 0x80) != 0;
    }

    public final boolean isExtendedCell() {
        return (m_nBits & 0x2080) != 0;
    }

    public final boolean isNonMacroFormula() {
        // Requires the formula bit with the macro bit clear; for example, 0x3000 gives false.
        return (m_nBits & 0x3000) == 0x2000;
    }

    public final boolean isSharedFormula() {
        return (m_nBits & 0x100) != 0;
    }

    public final boolean isUnsharedFormula() {
        // Requires the formula bit with the shared bit clear.
        return (m_nBits & 0x2100) == 0x2000;
    }

    public final boolean needsAttention() {
        return (m_nBits & 0x200) != 0;
    }

    public final void resetBusy() {
        // The compound assignment narrows the int result back to short, and the mask keeps
        // everything except bit 15.
        m_nBits &= 0x7fff;
    }

    public final void resetBusyAndCircular() {
        m_nBits &= 0x3fff;
    }

    public final void setBusy() {
        m_nBits |= 0x8000;
    }

    public final void setCircular() {
        m_nBits |= 0x4000;
    }

    public void setFormula(Formula formula) {
    }

    public final void setSharedFormula() {
        m_nBits |= 0x100;
    }

    public void visitFormula(boolean isLite, boolean isSharedFormulaAware) {
        // The mask 0xfeff clears only the shared-formula bit.
        if (isSharedFormulaAware) {
            m_nBits &= 0xfeff;
        }

    }

    public final void setHyperlinkFollowed(boolean on) {
        if (on) {
            m_nBits |= 0x400;
        }
        else {
            m_nBits &= ~0x400;
        }
    }

    public final void setNeedsAttention(boolean on) {
        if (on) {
            m_nBits |= 0x200;
        }
        else {
            m_nBits &= ~0x200;
        }
    }

    public void setRC(int row, int col) {
    }

    /**
     * Installs a rich-text buffer directly, setting value type 2 and the rich-text bit without
     * checking the run count.
     */
    public void setMFCharBuffer(EmptyValue buffer) {
        m_text = buffer;
        m_eType = 2;
        m_nBits |= 0x800;
    }

    public void setTextRuns(FontRuns runs) {
        // With two or more fonts, the runs are attached to the existing EmptyValue, or the current
        // chars are wrapped in a new one; that path needs a non-null m_text. Otherwise any runs
        // are detached, and a single differing font is folded into the format. A null run set or
        // zero fonts only detaches.
        if (runs != null && runs.getNumFonts() > 1) {
            if ((m_nBits & 0x800) != 0 &&
                m_text instanceof EmptyValue) {
                EmptyValue ki = (EmptyValue)m_text;
                ki.setTextRuns(runs);
            }
            else {
                EmptyValue mfk = new EmptyValue();
                mfk.m_chars = m_text.m_chars;
                mfk.m_nLength = m_text.m_nLength;
                mfk.m_textRuns = runs;
                m_text = mfk;
                m_nBits |= 0x800;
            }
        }
        else {
            if (m_text != null && (m_nBits & 0x800) != 0 &&
                m_text instanceof EmptyValue) {
                EmptyValue ki = (EmptyValue)m_text;
                ki.setTextRuns(null);
            }
            if (runs != null && runs.getNumFonts() == 1) {
                Font font = runs.getFont(0);
                if (!m_format.m_font.equals(font)) {
                    setFont(font);
                }
            }
        }
    }

    public void setFont(Font font) {
        // The format is cloned, given the new font, and passed to the book's newFormat. If
        // anything throws, the cell keeps its old format.
        try {
            ExtendedFormat clone = (ExtendedFormat)m_format.clone(this.m_sheet.m_book.
                getNullCopyInfo());
            clone.m_font = font;
            m_format = this.m_sheet.m_book.newFormat(clone);
        }
        catch (Throwable e) {
        }
    }

    /**
     * Returns null unless the value is text and the rich-text bit is set.
     */
    public FontRuns getTextRuns() {
        return (isText() && (m_nBits & 0x800) != 0) ?
            ( (EmptyValue)m_text).getTextRuns() : null;
    }

    final boolean hasValidationFormula() {
        return m_format.getValidationRule().m_formula != null;
    }

    public final void setFormat(ExtendedFormat format) {
        m_format = format;
    }

    /**
     * Returns 32 when the prefix setting changed and 0 when it already matched. The change uses
     * the same clone-and-newFormat path as setFont.
     */
    public int set123Prefix(boolean enable) {
        int changes = 0;
        if (is123Prefix() != enable) {
            ExtendedFormat clone = (ExtendedFormat)m_format.clone(this.m_sheet.m_book.
                getNullCopyInfo());
            clone.set123Prefix(enable);
            m_format = this.m_sheet.m_book.newFormat(clone);
            changes = 32;
        }
        return changes;
    }

    public boolean is123Prefix() {
        return m_format.is123Prefix();
    }

    public void setEntry(CellData entry) {
        CellValue value = entry.m_value;
        FontRuns runs = entry.m_runs;
        CharBuffer buf = value.m_text;
        // The rich-text bit is cleared up front, so only an entry with two or more fonts sets it
        // again. A single font changes the format instead, and the entry's type, text and number
        // are then stored as given.
        m_nBits &= 0xf7ff;
        if (runs != null) {
            int i = runs.getNumFonts();
            if (i > 1) {
                m_nBits |= 0x800;
                buf = (CharBuffer)new EmptyValue(value.m_text, runs);
            }
            else if (i == 1) {
                Font font = runs.getFont(0);
                if (!m_format.m_font.equals(font)) {
                    setFont(font);
                }
            }
        }
        super.setValueDirect(value.m_eType, buf, value.m_nNumber);
    }

    /**
     * The row and col arguments are ignored. A cell counts as simple unless its formula or matrix
     * bit is set.
     */
    public static class Factory {
        protected Cell createCell(Sheet sheet, ExtendedFormat format, int row,
                                  int col) {
            return new Cell(sheet, format);
        }

        protected boolean isSimpleCell(Cell cell) {
            return cell.isExtendedCell() ? false : true;
        }
    }
}
