/*
 * Factory that the sheet views use for toolkit-specific controls and image decoding; EditBarView
 * casts its controller's adapter to it to build its text area.
 */
package com.mirafen.ss;

import graphics.EditBarTextArea;

import app.controls.SyncedTextArea;

import chart.ChartListener;

import com.mirafen.mvc.NumberValue;

public interface ViewFactory extends com.mirafen.drawing.ImageDecoder {
  ChartListener getChartViewListener();

  SelectionList createComboBoxPopup(FormControlShape.View view);

  SyncedTextArea createInCellTextArea(SSView pWindow, NumberValue pValue, int pDataLen, boolean wrapTextMode);

  EditBarTextArea createEditBarTextArea(EditBarView pWindow);
}
