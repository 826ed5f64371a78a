/*
 * Declares a property set for three cell protection flags: hidden, locked and lock text. Each flag
 * has its own static property key, and the setters for hidden and lock text may throw
 * CellUtilException or CellException. The nested EProperty draws its numbers from one static
 * counter shared by all its instances, so each getNextPosition call returns the current value,
 * starting at 0, and then increments it.
 */
package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.PropertySet;

public interface CellProtection extends PropertySet {
  boolean isHidden();

  boolean isLocked();

  boolean isLockText();

  void setHidden(boolean s) throws CellUtilException,
      CellException;

  void setLocked(boolean s);

  void setLockText(boolean s) throws CellUtilException,
      CellException;

  static final EProperty eHidden = new EProperty();

  static final EProperty eLocked = new EProperty();

  static final EProperty eLockText = new EProperty();

  static final class EProperty extends PropertySet.EProperty {
    private static int position = 0;

    @Override
    public int getNextPosition() {
      return position++;
    }
  }

}
