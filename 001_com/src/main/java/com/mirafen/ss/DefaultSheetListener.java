/*
 * Implements BookListener, BookEventListener and CellEditListener with methods that do nothing.
 * Queries give null or false, while startEdit, endEdit and validationFailed return the flag or
 * option they were passed, so the caller's choice stands. The two-argument modified is the one
 * method that does work: it forwards to the eight-argument form.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.paint.FallbackMeasure;
import com.mirafen.paint.Palette;
import com.mirafen.util.CharBuffer;

public class DefaultSheetListener implements BookListener, BookEventListener, CellEditListener {
    public void bookInited() {
    }

    public void bookUpdate(boolean isUndoable) throws InterruptedException {
    }

    public void cancelEdit() {
    }

    public Palette createPalette() {
        return null;
    }

    public FallbackMeasure createTextLayout() {
        return null;
    }

    public void endClipboard() {
    }

    public boolean endEdit(CharBuffer text, boolean success) {
        return success;
    }

    public void endRecalc(boolean success) {
    }

    public void modified() {
    }

    public void modified(int row, int col) {
        // Forwards with fixed values 16384, 1048576 and 16384, and -2 for the last three
        // arguments, so a subclass that overrides only the eight-argument form also receives these
        // calls.
        modified(row, col, 16384, 1048576, 16384, -2, -2, -2);
    }

    public void modified(int row, int col, int top, int left, int bottom, int sheetOffset, int tableIndex, int count) {
    }

    public boolean hyperlinkClicked(String address, int i) {
        return false;
    }

    public void selectionChanged() {
    }

    public void showError(String error) {
    }

    public boolean startEdit(CharBuffer defaultText, boolean success) {
        return success;
    }

    public void objectClicked(GRObject grobject) {
    }

    public void objectDblClicked(GRObject grobject) {
    }

    public void objectGotFocus(GRObject grobject) {
    }

    public void objectLostFocus(GRObject grobject) {
    }

    public void objectValueChanged(GRObject grobject) {
    }

    public void startRecalc() {
    }

    /**
     * Returns the option it was given unchanged.
     */
    public short validationFailed(Sheet sheet, int row, int col, short option, CharBuffer title, CharBuffer message) {
        return option;
    }

    public void viewChanged() {
    }

    public void viewUpdate() {
    }

    public boolean setColumnWidthAuto(Sheet sheet, int col, int newWidthStatus, int startPixel, int endPixel, boolean forAll) throws CellException {
        return false;
    }

    public boolean setRowHeightAuto(Sheet sheet, int row, int newHeightStatus, int startPixel, int endPixel, boolean forAll) throws CellException {
        return false;
    }

    public void setColumnWidthAuto(Sheet sheet, MultiAreaRange area) throws CellException {

    }

    public Object getBookModel() {
        return null;
    }

}
