/*
 * Undo record that snapshots the target chart's contents when created; undo and redo both swap the
 * live contents with the snapshot, so each call toggles the chart between the two states.
 */
package chart;

import com.mirafen.mvc.UndoableEdit;

public class ChartEdit implements UndoableEdit {
  private Chart m_dst, m_src;
  private String presentationName;

  public ChartEdit(Chart dst, String presentationName) {
    m_dst = dst;
    m_src = new Chart();
    m_src.copy(m_dst);
    this.presentationName = presentationName;
  }

  public void die() {
    m_src = null;
    m_dst = null;
  }

  public String getPresentationName() {
    return presentationName;
  }

  public void redo() {
    swapState();
  }

  public void undo() {
    swapState();
  }

  public void setSecondaryUndo(UndoableEdit next) {
  }

  public UndoableEdit getSecondaryUndo(){
    return null;
  }

  private void swapState() {
    // The three-way copy through a temporary chart runs while the live chart's lock is held.
    m_dst.getLock();
    Chart tmp = new Chart();
    tmp.copy(m_dst);
    m_dst.copy(m_src);
    m_src.copy(tmp);
    m_dst.releaseLock();
  }
}
