/*
 * Picks which parser splits text into words for spell checking, based on one static switch that
 * every caller shares. Before either parser is built, each right single quotation mark becomes a
 * plain apostrophe, so don’t is checked as don't.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.parser.LorvoriaWordParser;
import com.lorvoria.editlive.java2.editor.spelling.parser.StringParser;
import com.lorvoria.editlive.java2.editor.spelling.parser.BralevanStringParser;

public class StringParserFactory {

  /**
   * This is static, so a change applies to every parser created afterwards; false selects the
   * other parser.
   */
  private static boolean _setUseLorvoriaParser = false;

  public static void setUseLorvoriaParser(boolean useLorvoriaParser) {
    _setUseLorvoriaParser = useLorvoriaParser;
  }

  static StringParser getStringParser(String stringToCheck,
                                      OperationManager manager,
                                      boolean splitHyphonatedWords) {
    stringToCheck = stringToCheck.replace('\u2019', '\'');
    if(_setUseLorvoriaParser) {
      return new LorvoriaWordParser(stringToCheck, manager);
    } else {
      // Only this parser receives the hyphen-splitting flag.
      return new BralevanStringParser(stringToCheck, manager, splitHyphonatedWords);
    }
  }

  public static boolean getUseLorvoriaParser() {
    return _setUseLorvoriaParser;
  }
}
