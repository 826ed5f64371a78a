package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.java2.editor.css.ELengthValue;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

class ColumnIterator extends AbstractLayoutIterator implements LayoutIterator
{

  // if true the right to left layout will be simulated
  private boolean _rtl = isRTL();

  private int[] percentages;
  private int[] offsets;
  private int[] spans;

  ColumnIterator (ETableView tableView)
  {
    super (tableView);
  }

  /**
   * Determine if we want to simulate right to left layout. The result will be true
   * if the table alignment is right to left.
   */
  private boolean isRTL ()
  {
    return _tableView.isRTL();
  }

  private void updatePercentages (int span)
  {
    // Initialize from the percentage widths of the cells
    percentages = new int[_tableView.columnRequirements.length];
    int nrows = _tableView.getRowViews().size();
    boolean noPercentages = true;
    for (int rowIndex = 0;rowIndex < nrows;rowIndex++) {
      ERowView row = _tableView.getRow (rowIndex);
      if (row != null) {
        int ncells = row.getViewCount();
        for (int cell = 0;cell < ncells;cell++) {
          View cellView = row.getView (cell);
          if (cellView instanceof ECellView) {
            int col = ((ECellView) cellView).getColIndex();
            int colSpan = ETableView.getColumnsOccupied (cellView);
            AttributeSet attributes = cellView.getAttributes();
            ELengthValue lv = ELengthValue.parseCSSValue (attributes.getAttribute (CSS.Attribute.WIDTH));

            if (lv != null && lv.isPercentage()) {
              noPercentages = false;
              float val = lv.getValue (span);
              // Handle case where percentages sum to > 100%
              if (_tableView.totalPercent > 100) {
                val = (lv.getValue (100) / _tableView.totalPercent) * span;
              }
              // Cells spanning several columns contribute nothing here, so their columns stay 0
              // and fall back to the column's preferred or maximum requirements.
              if (colSpan == 1) {
                percentages[col] = (int) val;
              }
            }
          }
        }
        // Once any percentage has been seen, every later row is also adjusted, because
        // noPercentages is never reset to true.
        if (!noPercentages) {
          ensureCorrectWidth (row, span);
        }
      }
    }
  }

  /**
   * Adjusts the cell widths, starting from the last cell, so that the
   * total width of the row matches the span.
   */
  private void ensureCorrectWidth(ERowView row, int span)
  {
    int totalRowWidth = 0;
    for (int i = 0; i < percentages.length; i++) {
      totalRowWidth += percentages[i];
    }

    if(totalRowWidth != span) {
      for (int cell = row.getViewCount() - 1;cell >=  0;cell--) {
        View cellView = row.getView(cell);
        if (cellView instanceof ECellView) {
          int col = ((ECellView) cellView).getColIndex();
          if(totalRowWidth > span && percentages[col] > cellView.getMinimumSpan(View.X_AXIS)) {
            int change = totalRowWidth - span;
            change = Math.min(change, (percentages[col] - (int)cellView.getMinimumSpan(View.X_AXIS)));
            percentages[col] -= change;
            totalRowWidth -= change;
          } else if (col < percentages.length && col >= 0 && (int) cellView.getMaximumSpan(View.X_AXIS) > percentages[col]) {
            int change = span - totalRowWidth;
            change = Math.min(change, (int) cellView.getMaximumSpan(View.X_AXIS) - percentages[col]);
            percentages[col] += change;
            totalRowWidth += change;
          }
        }
        if(totalRowWidth == span) {
          break;
        }
      }
    }
  }

  /**
   * The offset and span arrays are stored by reference, so setOffset and setSpan write straight
   * into the caller's arrays. Percentages are recomputed for each new span.
   */
  public void setLayoutArrays (int[] _offsets, int[] _spans, int span)
  {
    offsets = _offsets;
    spans = _spans;
    updatePercentages (span);

  }

  public int getCount ()
  {
    return _tableView.columnRequirements.length;
  }

  /**
   * In RTL mode the cursor starts one past the last offset, so next() walks the columns from the
   * last down to index 0.
   */
  public void reset ()
  {
    if (_rtl) {
      _index = offsets.length;
    }
    else {
      super.reset();
    }
  }

  public boolean next ()
  {
    // Mirrors the left-to-right stepping: each call decrements the index and returns false once
    // index 0 has already been visited.
    if (_rtl) {
      if (_index == 0) {
        return false;
      }
      _index--;
      return true;
    }
    else {
      return super.next();
    }
  }

  public void setOffset (int offset)
  {
    offsets[_index] = offset;
  }

  public int getOffset ()
  {
    return offsets[_index];
  }

  public void setSpan (int span)
  {
    spans[_index] = span;
  }

  public int getSpan ()
  {
    return spans[_index];
  }

  public float getMinimumSpan (float parentSpan)
  {
    return _tableView.columnRequirements[_index].minimum;
  }

  public float getPreferredSpan (float parentSpan)
  {
    // If we have percentage values, ignore those and
    // return % span, but not less than minimum span.
    if (percentages != null && percentages[_index] != 0) {
      return Math.max (percentages[_index], _tableView.columnRequirements[_index].minimum);
    }
    else {
      return _tableView.columnRequirements[_index].preferred;
    }
  }

  public float getMaximumSpan (float parentSpan)
  {
    // If we have percentage values, ignore those and
    // return % span, but not less than minimum span.
    if (percentages != null && percentages[_index] != 0) {
      return Math.max (percentages[_index], _tableView.columnRequirements[_index].minimum);
    }
    else {
      return _tableView.columnRequirements[_index].maximum;
    }
  }
}
