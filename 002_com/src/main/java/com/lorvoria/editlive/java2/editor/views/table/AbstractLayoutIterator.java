/*
 * Holds a cursor, _index, over getCount() slots defined by subclasses; reset places it before slot
 * 0 and next advances it. Both collapse spans return the table's cellSpacing.
 */
package com.lorvoria.editlive.java2.editor.views.table;

/**
 * A basic implementation of LayoutIterator, that may serve as a base class.
 */

public abstract class AbstractLayoutIterator implements LayoutIterator {

  protected final ETableView _tableView;
  protected int _index;

  public AbstractLayoutIterator(ETableView tableView) {
    _tableView = tableView;
  }

  public float getTrailingCollapseSpan()
  {
    return _tableView.cellSpacing;  
  }

  public float getLeadingCollapseSpan() {
    return _tableView.cellSpacing;  
  }

  public int getIndex() {
    return _index;
  }

  public void setIndex(int i) { 
    _index = i;
  }

  public void reset() { 
    _index = -1; 
  }

  /**
   * For getCount() 3, next yields 0, 1, 2, then returns false, leaving _index at 2.
   */
  public boolean next() {
    if (_index < getCount() - 1) {
      _index++;
      return true;
    }
    return false;
  }
}
