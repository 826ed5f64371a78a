package com.lorvoria.tidy;

import java.io.UnsupportedEncodingException;

/**
 * A jtidy node (org.w3c.tidy.Node) made from a stored custom tag, so that it can be put back into
 * a parsed document. The type codes are the editor's: 2 comment, 3 processing instruction,
 * 8 CDATA, 10 ASP, 11 section, 12 PHP, 15 JSTE, 13 any other tag. Whatever the type, the node
 * prints its markup unchanged: it is held as a comment marked with RAW_START and RAW_END, which
 * Tidy.pprint replaces by the markup.
 */
public class Node extends org.w3c.tidy.Node {

  static final String RAW_START = "eljRawMarkup[";
  static final String RAW_END = "]eljRawMarkup";

  public Node(short type, byte[] textarray, int start, int end, String element) {
    this(rawBytes(type, textarray, start, end), element);
  }

  private Node(byte[] raw, String element) {
    super(COMMENT_TAG, raw, 0, raw.length);
    this.element = element;
  }

  private static byte[] rawBytes(short type, byte[] textarray, int start, int end) {
    String text = Lexer.getString(textarray, start, end - start);
    String markup;
    switch (type) {
      case 2: markup = "<!--" + text + "-->"; break;
      case 3: markup = "<?" + text + "?>"; break;
      case 8: markup = "<![CDATA[" + text + "]]>"; break;
      case 10: markup = "<%" + text + "%>"; break;
      case 11: markup = "<#" + text + "#>"; break;
      case 12: markup = "<?" + text + "?>"; break;
      case 15: markup = "<{" + text + "}>"; break;
      default: markup = "<" + text + ">"; break;
    }
    try {
      return (RAW_START + markup + RAW_END).getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
