package com.lorvoria.tidy;

/**
 * jtidy's lexer (org.w3c.tidy.Lexer) with the counter that numbers the ids of custom tags
 * ("elCustomTag" + nextCustomID), shared by everything that stores a custom tag.
 */
public class Lexer extends org.w3c.tidy.Lexer {

  public static int nextCustomID = 0;

  public Lexer(org.w3c.tidy.StreamIn in, org.w3c.tidy.Configuration configuration, org.w3c.tidy.Report report) {
    super(in, configuration, report);
  }

  public static String getString(byte[] bytes, int offset, int length) {
    return org.w3c.tidy.TidyUtils.getString(bytes, offset, length);
  }
}
