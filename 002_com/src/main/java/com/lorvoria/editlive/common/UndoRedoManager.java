/*
 * Keeps two bounded stacks of UndoObject snapshots, one for undo and one for redo, each appended
 * and popped at its end so the newest entry comes back first. When a stack is empty, undo() and
 * redo() return a fresh placeholder holding a message as its HTML and a null caret state, so
 * callers should check canUndo or canRedo first.
 */
package com.lorvoria.editlive.common;

import java.util.ArrayList;
import java.util.List;

public class UndoRedoManager
{
  // Each buffer keeps at most 50 entries; the oldest is dropped first.
  private List undoBuf = new ArrayList(51);
  private List redoBuf = new ArrayList(51);

  public void addUndo(UndoObject undoObj, boolean clearRedo)
  {
    if(undoObj==null)
    {
      throw new IllegalArgumentException("UndoObject must not be null.");
    }
    undoBuf.add(undoObj);
    // Removing index 0 shifts the remaining entries down, dropping the oldest.
    if(undoBuf.size()>50)
    {
      undoBuf.remove(0);
    }
    // True discards every redo entry; false leaves them in place.
    if(clearRedo)
    {
      redoBuf.clear();
    }
  }

  public void addRedo(UndoObject obj)
  {
    if(obj==null)
    {
      throw new IllegalArgumentException("UndoObject must not be null.");
    }
    redoBuf.add(obj);
    if(redoBuf.size()>50)
    {
      redoBuf.remove(0);
    }
  }

  public UndoObject redo() {
    UndoObject undoObj;

    if(redoBuf.size() != 0) {
      undoObj = (UndoObject) redoBuf.remove(redoBuf.size() - 1);
    }
    else {
      undoObj = new UndoObject("Cannot Redo",null);
    }
    return undoObj;
  }

  public UndoObject undo() {
    UndoObject undoObj;

    if(undoBuf.size() != 0) {
      undoObj = (UndoObject) undoBuf.remove(undoBuf.size() - 1);
    }
    else {
      undoObj = new UndoObject("Cannot Undo",null);
    }
    return undoObj;
  }

  public boolean canUndo()
  {
    return undoBuf.size()>0;
  }

  public boolean canRedo()
  {
    return redoBuf.size()>0;
  }

  public void clearRedos()
  {
    redoBuf.clear();
  }

  public void clear()
  {
    undoBuf.clear();
    redoBuf.clear();
  }
}
