/*
 * Splits preformatted text at each newline, inserting each line together with its newline and then
 * closing the implied element, so each source line ends its own paragraph.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.html.HTML;

/**
 * PreAction handles the pre tags.
 */
public class PreAction extends TagAction {
  public void actionText(ElementSpecRulesEngine engine, char[] data) {
    int startRange = 0;

    for (int i = 0; i < data.length; i++) {
      if (data[i] == '\n') {
        // For "ab\ncd", this inserts "ab\n" (start 0, length 3) and closes the implied element;
        // the trailing "cd" is inserted below.
        engine.insertText(data, startRange, i - startRange + 1, true);
        startRange = i + 1;
        // implied </p>
        engine.closeTag(HTML.Tag.IMPLIED);
      }
    }
    if (data.length - startRange > 0) {
      engine.insertText(data, startRange, data.length - startRange, true);
    }
  }
}
