package com.mirafen.paint;

/**
 * An object whose changes are reported to ModifyListeners.
 */
public interface Modifiable {
}
