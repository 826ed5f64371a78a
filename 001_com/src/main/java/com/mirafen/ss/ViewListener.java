/*
 * Declares three callbacks: cancel, selection, and show at an x, y position.
 */
package com.mirafen.ss;

public interface ViewListener {
    void onCancel();

    void onSelection();

    void onShow(int x, int y);
}
