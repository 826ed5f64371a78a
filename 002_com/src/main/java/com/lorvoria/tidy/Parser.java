package com.lorvoria.tidy;

/*
 *  Defines an interface for general parsing.
 */
public interface Parser {
  /**
   * Parses content into element; parseTextNodesAs is passed through to tell how text nodes should
   * be handled.
   */
  public void parse(Lexer lexer, Node element, short parseTextNodesAs);
}
