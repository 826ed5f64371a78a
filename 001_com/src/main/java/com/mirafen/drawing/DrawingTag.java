/*
 * Marker type for shape anchors exchanged with drawing clients.
 */
package com.mirafen.drawing;

 public interface DrawingTag { }
