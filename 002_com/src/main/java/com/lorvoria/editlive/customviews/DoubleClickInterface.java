/*
 * Callback a DoubleClickEmptyView calls once its element's attributes have arrived.
 */
package com.lorvoria.editlive.customviews;

public interface DoubleClickInterface {

    public void doubleClick(DoubleClickEmptyView dcev);
}
