package com.lorvoria.tidy;

import com.lorvoria.editlive.java2.editor.css.CustomTagCSSParser;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The settings of one Tidy. The parsing and printing engine is jtidy's (org.w3c.tidy): toJTidy
 * hands these settings on to a jtidy instance; the settings jtidy does not have are applied by
 * Tidy itself or kept here. Tag names registered through the static parse*TagNames methods go
 * into the shared default TagTable, so they apply to every Tidy.
 */
public class Configuration implements Serializable {

  public static boolean PreserveStructureMode = false;
  public static boolean PreserveStructHTML = false;
  public static boolean PreserveStructHead = false;
  public static boolean PreserveStructBody = false;

  public int spaces = 2;
  public int wraplen = 68;
  public int tabsize = 8;
  public int CharEncoding = 0;
  public String inputCharEncodingName = null;
  public String outputCharEncodingName = null;
  public String errfile = null;
  public boolean StripSpace = false;
  public boolean ignoreXMLMarkers = false;
  public boolean OnlyErrors = false;
  public boolean ShowWarnings = true;
  public boolean Quiet = false;
  public boolean IndentContent = false;
  public boolean HideEndTags = false;
  public boolean XmlTags = false;
  public boolean XmlOut = false;
  public boolean xHTML = false;
  public boolean UpperCaseTags = false;
  public boolean UpperCaseAttrs = false;
  public boolean MakeClean = false;
  public boolean BreakBeforeBR = false;
  public boolean LogicalEmphasis = false;
  public boolean XmlPIs = false;
  public boolean EncloseBodyText = false;
  public boolean EncloseBlockText = false;
  public boolean Word2000 = false;
  public boolean foundWord2000 = false;
  public String TidyMark = null;
  public boolean XmlSpace = false;
  public boolean bodyOnly = false;
  public boolean NumEntities = false;
  public boolean QuoteMarks = false;
  public boolean QuoteAmpersand = true;
  public boolean UseVipTags = false;
  public boolean UseWCMTags = false;
  public boolean UseFileNetTags = false;
  public boolean ParsingConfig = false;
  public boolean WrapAttVals = false;
  public boolean WrapScriptlets = false;
  public boolean XmlPi = false;
  public boolean Outbound = false;
  public boolean DropFontTags = false;
  public boolean DropEmptyParas = true;
  public boolean FixComments = true;
  public boolean WrapAsp = true;
  public boolean WrapJste = true;
  public boolean WrapPhp = true;
  public String DefaultTitle = null;
  public org.w3c.dom.Node ExtraHead = null;
  public org.w3c.dom.Node ExtraBody = null;
  public boolean IndentAttributes = false;
  public boolean IgnoreCustomTags = false;
  public boolean RemoveSmartTags = false;
  public boolean IgnoreCommentTags = false;
  public boolean lowerCaseClass = false;
  public boolean AllowUnknownTags = true;
  public boolean PreserveStructure = false;
  public boolean WrapCustomTagsInP = true;
  public boolean FilteringHtmlFragment = false;
  public boolean StripStyles = false;
  public boolean AllowLineWrap = true;
  public transient CustomTagCSSParser customTagCSSParser = null;

  public static void parseBlockTagNames(String names) {
    for (StringTokenizer t = new StringTokenizer(names, " \t\n\r,"); t.hasMoreTokens();)
      TagTable.getDefaultTagTable().defineBlockTag(t.nextToken());
  }

  public static void parseInlineTagNames(String names) {
    for (StringTokenizer t = new StringTokenizer(names, " \t\n\r,"); t.hasMoreTokens();)
      TagTable.getDefaultTagTable().defineInlineTag(t.nextToken());
  }

  public static void parseEmptyTagNames(String names) {
    for (StringTokenizer t = new StringTokenizer(names, " \t\n\r,"); t.hasMoreTokens();)
      TagTable.getDefaultTagTable().defineEmptyTag(t.nextToken());
  }

  public static void parseCollapsableTagNames(String names) {
    for (StringTokenizer t = new StringTokenizer(names, " \t\n\r,"); t.hasMoreTokens();)
      TagTable.getDefaultTagTable().defineCollapsableTag(t.nextToken());
  }

  /** A jtidy instance set up with these settings and the registered tag names. */
  org.w3c.tidy.Tidy toJTidy(PrintWriter errout) {
    org.w3c.tidy.Tidy t = new org.w3c.tidy.Tidy();
    t.setErrout(errout);
    t.setSpaces(spaces);
    t.setWraplen(AllowLineWrap ? wraplen : 0);
    t.setTabsize(tabsize);
    t.setOnlyErrors(OnlyErrors);
    t.setShowWarnings(ShowWarnings);
    t.setQuiet(Quiet);
    t.setIndentContent(IndentContent);
    t.setHideEndTags(HideEndTags);
    t.setXmlTags(XmlTags);
    t.setXmlOut(XmlOut || XmlTags); // XML input is printed as XML, in pprint as in parse
    t.setXHTML(xHTML);
    t.setUpperCaseTags(UpperCaseTags);
    t.setUpperCaseAttrs(UpperCaseAttrs);
    t.setMakeClean(MakeClean);
    t.setBreakBeforeBR(BreakBeforeBR);
    t.setLogicalEmphasis(LogicalEmphasis);
    t.setXmlPIs(XmlPIs);
    t.setEncloseText(EncloseBodyText);
    t.setEncloseBlockText(EncloseBlockText);
    t.setWord2000(Word2000);
    t.setTidyMark(false); // Tidy adds its own generator element named by TidyMark
    t.setDocType("omit"); // the editor keeps and puts back the document's own doctype
    t.setXmlSpace(XmlSpace);
    t.setPrintBodyOnly(bodyOnly);
    t.setNumEntities(NumEntities);
    t.setQuoteMarks(QuoteMarks);
    t.setQuoteAmpersand(QuoteAmpersand);
    t.setWrapAttVals(WrapAttVals);
    t.setWrapScriptlets(WrapScriptlets);
    t.setXmlPi(XmlPi);
    t.setDropFontTags(DropFontTags);
    t.setDropEmptyParas(DropEmptyParas);
    t.setFixComments(FixComments);
    t.setWrapAsp(WrapAsp);
    t.setWrapJste(WrapJste);
    t.setWrapPhp(WrapPhp);
    t.setIndentAttributes(IndentAttributes);
    if (inputCharEncodingName != null)
      t.setInputEncoding(inputCharEncodingName);
    if (outputCharEncodingName != null)
      t.setOutputEncoding(outputCharEncodingName);
    Properties tags = TagTable.getDefaultTagTable().getDefinedTagNames();
    if (!tags.isEmpty())
      t.setConfigurationFromProps(tags);
    t.getConfiguration().adjust(); // as jtidy's parse does; its pprint alone would not (wraplen 0 is no wrap)
    return t;
  }
}
