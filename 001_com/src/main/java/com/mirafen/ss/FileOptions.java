/*
 * Marker interface with no members of its own, implemented by the load, save and workbook settings
 * classes.
 */
package com.mirafen.ss;

public interface FileOptions extends com.mirafen.mvc.Options {
}
