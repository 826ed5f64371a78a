package com.lorvoria.editlive;

/**
 * SourceFilter objects are responsible for converting editor content 
 * between the internal Sweetwater representation and other formatted
 * output such as HTML and XHTML. 
 * For HTML output <code>filterOut</code> should be implemented. 
 * For XHTML  <code>filterIn</code> should convert to HTML and 
 * <code>filterOut</code> to XHTML.
 */
public interface SourceFilter {
  /**
   * Returns the editor content filtered to the desired output format.
   * @param sIn The unformatted editor content.
   * @return The editor content converted to the desired output format.
   */
  public String filterOut (String sIn);

  /**
   * Returns the formatted content filtered into the internal Sweetwater 
   * representation. For HTML output this function should simply return 
   * its parameter ie. this method should not do anything.
   * @param sIn The formatted content to be converted into the internal 
   *   editor content representation.
   * @return The converted internal editor content representation.
   */
  public String filterIn(String sIn);
}
