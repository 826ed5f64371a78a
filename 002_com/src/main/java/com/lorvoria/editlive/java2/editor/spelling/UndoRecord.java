/*
 * Holds one text replacement: its offset, old and new text, and component position.
 */
package com.lorvoria.editlive.java2.editor.spelling;

class UndoRecord {
  int offset;
  String origText;
  String newText;
  int componentPos;
}
