/*
 * Reports table context: each call returns a single TextEvent whose code is 12 when
 * TableAction.isTable finds a table at the pane and 11 otherwise, carrying "true" or "false" for
 * whether the caret is in table cell mode. No state is kept, so invalidateState has nothing to
 * clear.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.Collections;

public class TableToggle implements Toggle {
  public TableToggle() {
  }

  public Collection getUpdateEvent (HTMLPane pane) {
    int event;
    if (TableAction.isTable(pane)) {
      event = 12;
    }
    else {
      event = 11;
    }

    // signal whether the user is selecting cells (and not just a table)
    boolean tableSelection = ((ECaret)pane.getCaret()).isTableCellMode();
    return Collections.singleton(new TextEvent(this, event, String.valueOf(tableSelection), -1));
  }

  public void invalidateState () {
  }
}
