package com.lorvoria.tidy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.CustomTagCSSParser;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.tidy.AttributeTable;
import org.w3c.tidy.Node;

/*
 *  HTML parser and pretty printer.
 */
public class Tidy implements Serializable {
  
  /**
   * Logger for the com.lorvoria.tidy.Tidy class.
   */
  private static final Log log = 
    LogFactory.getLog("com.lorvoria.tidy.Tidy"); 

  /**
   * Set only after init succeeds; while it is false, parse returns null.
   */
  private boolean initialized = false;
  private PrintWriter errout = null; // normal output goes here
  private PrintWriter stderr = null;
  private Configuration configuration = null;
  private String inputStreamName = "InputStream";
  private static final Pattern TAG_NAME = Pattern.compile("</?([A-Za-z][A-Za-z0-9:_.-]*)");
  private static final Pattern BODY_START = Pattern.compile("<body\\b[^>]*>", Pattern.CASE_INSENSITIVE);
  private static final Pattern CUSTOM_TAG = Pattern.compile(
    "<(script|style|textarea)\\b.*?</\\1\\s*>|<!--.*?-->|<!\\[CDATA\\[.*?\\]\\]>|<%.*?%>|<\\?(?!xml\\b).*?\\?>|<#.*?#>",
    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /**
   * Constructor
   */
  public Tidy() {
    init();
  }

  public void addBlockTag(String tagname) {
    // Tag registration goes through static Configuration methods, so it touches all Tidy
    // instances, not just this one.
    Configuration.parseBlockTagNames(tagname);
  }

  public void addInlineTag(String tagname) {
    Configuration.parseInlineTagNames(tagname);
  }

  public void addEmptyTag(String tagname) {
    Configuration.parseEmptyTagNames(tagname);
  }

  public void addCollapsableTag(String tagname) {
    Configuration.parseCollapsableTagNames(tagname);
  }

  /**
   * Set the output writer where messages should be written to.
   */
  public void setErrout(PrintWriter errout) {
    this.errout = errout;
  }

  /**
   * @param x spaces
   */
  public void setSpaces(int x) {
    configuration.spaces = x;
  }

  /**
   * @param stripspace strip space?
   */
  public void setStripSpace(boolean stripspace) {
    configuration.StripSpace = stripspace;
  }
  /**
   * @param hook
   */
  public void setCustomTagCSSParser(CustomTagCSSParser hook) {
    configuration.customTagCSSParser = hook;
  }

  /**
   * @param wraplen
   */
  public void setWraplen(int wraplen) {
    configuration.wraplen = wraplen;
  }

  /**
   * @param ignoreXMLMarkers
   */
  public void setIgnoreXMLMarkers(boolean ignoreXMLMarkers) {
    configuration.ignoreXMLMarkers = ignoreXMLMarkers;
  }

  /**
   * @param charEncodingName used for both input and output
   */
  public void setCharEncodingName(String charEncodingName) {
    // A name that contains "/" is rejected with a RuntimeException.
    if (charEncodingName.indexOf("/") >= 0) {
      throw new RuntimeException("Charset name includes a /");
    }
    // -1 stands apart from the numeric encoding codes, so the named input and output encodings set
    // below are used instead.
    configuration.CharEncoding = -1;
    configuration.inputCharEncodingName = charEncodingName;
    configuration.outputCharEncodingName = charEncodingName;
    log.debug("Set charencoding: " + charEncodingName);
  }

  public void setOuputCharEncodingName(String outputCharEncoding) {
    // A null argument makes output use the input encoding name.
    if (outputCharEncoding == null) {
      configuration.outputCharEncodingName = configuration.inputCharEncodingName;
    } else {
      configuration.outputCharEncodingName = outputCharEncoding;
    }
    log.debug("Set output char encoding: " + outputCharEncoding);
  }

  public String getOutputCharEncodingName() {
    return configuration.outputCharEncodingName;
  }

  /**
   * @param tabsize
   */
  public void setTabsize(int tabsize) {
    configuration.tabsize = tabsize;
  }

  /**
   * @param OnlyErrors errors only?
   */
  public void setOnlyErrors(boolean OnlyErrors) {
    configuration.OnlyErrors = OnlyErrors;
  }

  /**
   * @param ShowWarnings show warnings?
   */
  public void setShowWarnings(boolean ShowWarnings) {
    configuration.ShowWarnings = ShowWarnings;
  }

  /**
   * @param Quiet quiet output?
   */
  public void setQuiet(boolean Quiet) {
    configuration.Quiet = Quiet;
  }

  /**
   * @param IndentContent indent content?
   */
  public void setIndentContent(boolean IndentContent) {
    configuration.IndentContent = IndentContent;
  }

  public boolean getIndentContent() {
    return configuration.IndentContent;
  }

  /**
   * @param HideEndTags suppress optional end tags
   */
  public void setHideEndTags(boolean HideEndTags) {
    configuration.HideEndTags = HideEndTags;
  }

  /**
   * @param XmlTags treat input as XML
   */
  public void setXmlTags(boolean XmlTags) {
    configuration.XmlTags = XmlTags;
    // Also changes the shared default TagTable, so every instance sees this setting.
    TagTable.getDefaultTagTable().setXmlTags(configuration.XmlTags);
  }

  /**
   * @param XmlOut create output as XML
   */
  public void setXmlOut(boolean XmlOut) {
    configuration.XmlOut = XmlOut;
  }

  public boolean getXmlOut() {
    return configuration.XmlOut;
  }

  /**
   * @param xHTML use XHTML
   */
  public void setXHTML(boolean xHTML) {
    configuration.xHTML = xHTML;
  }

  public boolean getXHTML() {
    return configuration.xHTML;
  }

  /**
   * @param UpperCaseTags output tags in upper case
   */
  public void setUpperCaseTags(boolean UpperCaseTags) {
    configuration.UpperCaseTags = UpperCaseTags;
  }

  /**
   * @param UpperCaseAttrs output attributes in upper case
   */
  public void setUpperCaseAttrs(boolean UpperCaseAttrs) {
    configuration.UpperCaseAttrs = UpperCaseAttrs;
  }

  /**
   * @param MakeClean remove presentational clutter
   */
  public void setMakeClean(boolean MakeClean) {
    configuration.MakeClean = MakeClean;
  }

  public void setBreakBeforeBR(boolean BreakBeforeBR) {
    configuration.BreakBeforeBR = BreakBeforeBR;
  }

  /**
   * @param logicalEmphasis logical emphasis
   */
  public void setLogicalEmphasis(boolean logicalEmphasis) {
    configuration.LogicalEmphasis = logicalEmphasis;
  }

  public void setXmlPIs(boolean XmlPIs) {
    configuration.XmlPIs = XmlPIs;
  }

  /**
   * enclose body text
   */
  public void setEncloseText(boolean EncloseText) {
    configuration.EncloseBodyText = EncloseText;
  }

  /**
   * enclose block text
   */
  public void setEncloseBlockText(boolean EncloseBlockText) {
    configuration.EncloseBlockText = EncloseBlockText;
  }

  /**
   * clean up Microsoft Word 2000 markup
   */
  public void setWord2000(boolean Word2000) {
    configuration.Word2000 = Word2000;
  }

  /**
   * add meta element indicating tidy generator
   */
  public void setTidyMark(String TidyMark) {
    configuration.TidyMark = TidyMark;
  }

  public void setXmlSpace(boolean XmlSpace) {
    configuration.XmlSpace = XmlSpace;
  }

  /**
   * output body content only
   */
  public void setBodyOnly(boolean bodyOnly) {
    configuration.bodyOnly = bodyOnly;
  }

  public void setNumEntities(boolean NumEntities) {
    configuration.NumEntities = NumEntities;
  }

  /**
   * output " marks as &quot;
   */
  public void setQuoteMarks(boolean QuoteMarks) {
    configuration.QuoteMarks = QuoteMarks;
  }

  /**
   * output plain ampersands as &amp;
   */
  public void setQuoteAmpersand(boolean QuoteAmpersand) {
    configuration.QuoteAmpersand = QuoteAmpersand;
  }

  public void setUseVipTags(boolean useVipTags) {
    configuration.UseVipTags = useVipTags;
  }

  public void setUseWCMTags(boolean useWCMTags) {
    configuration.UseWCMTags = useWCMTags;
  }

  public void setUseFileNetags(boolean useFileNetTags) {
    configuration.UseFileNetTags = useFileNetTags;
  }

  public void setParsingConfig(boolean parseConfig) {
    configuration.ParsingConfig = parseConfig;
  }

  public void setWrapAttVals(boolean WrapAttVals) {
    configuration.WrapAttVals = WrapAttVals;
  }

  public void setWrapScriptlets(boolean WrapScriptlets) {
    configuration.WrapScriptlets = WrapScriptlets;
  }

  public void setXmlPi(boolean XmlPi) {
    configuration.XmlPi = XmlPi;
  }

  public void setOutbound(boolean outbound) {
    configuration.Outbound = outbound;
  }

  public void setDropFontTags(boolean DropFontTags) {
    configuration.DropFontTags = DropFontTags;
  }

  public void setDropEmptyParas(boolean DropEmptyParas) {
    configuration.DropEmptyParas = DropEmptyParas;
  }

  /**
   * fix comments with adjacent hyphens
   */
  public void setFixComments(boolean FixComments) {
    configuration.FixComments = FixComments;
  }

  public void setWrapAsp(boolean WrapAsp) {
    configuration.WrapAsp = WrapAsp;
  }

  public void setWrapJste(boolean WrapJste) {
    configuration.WrapJste = WrapJste;
  }

  /**
   * Default title
   */
  public void setDefaultTitle(String title) {
    configuration.DefaultTitle = title;
  }

  /**
   * Extra head elements
   */
  public void setExtraHeadElements(org.w3c.dom.Node head) {
    configuration.ExtraHead = head;
  }

  /**
   * Extra body attributes
   */
  public void setExtraBodyArguments(org.w3c.dom.Node body) {
    configuration.ExtraBody = body;
  }

  public void setWrapPhp(boolean WrapPhp) {
    configuration.WrapPhp = WrapPhp;
  }

  public void setIndentAttributes(boolean IndentAttributes) {
    configuration.IndentAttributes = IndentAttributes;
  }

  public void setIgnoreCustomTags(boolean IgnoreCustomTags) {
    configuration.IgnoreCustomTags = IgnoreCustomTags;
  }

  public void setRemoveSmartTags(boolean RemoveSmartTags) {
    configuration.RemoveSmartTags = RemoveSmartTags;
  }

  public void setIgnoreCommentTags(boolean IgnoreCommentTags) {
    configuration.IgnoreCommentTags = IgnoreCommentTags;
  }

  public void setLowerCaseClasses(boolean lowerCaseClasses) {
    configuration.lowerCaseClass = lowerCaseClasses;
  }

  /**
   * Builds the configuration and makes sure the shared attribute, tag and entity tables exist;
   * messages go by default into an in-memory buffer that is never read.
   */
  private void init() {
    configuration = new Configuration();
    if (configuration == null)
      return;
    AttributeTable at = AttributeTable.getDefaultAttributeTable();
    if (at == null)
      return;
    TagTable tt = TagTable.getDefaultTagTable();
    if (tt == null)
      return;
    EntityTable et = EntityTable.getDefaultEntityTable();
    if (et == null)
      return;
    configuration.errfile = null;
    this.stderr = new PrintWriter(new ByteArrayOutputStream());
    this.errout = stderr;
    // We use the following boolean to determine
    // if we can proceed to parse.
    this.initialized = true;
  }

  /**
   * Parse the supplied input and return a document instance. The parsing is jtidy's
   * (org.w3c.tidy); finish then adds what this Tidy adds, and the document is printed to out when
   * no errors were found.
   */
  public Node parse(Reader in, Writer out, Map customTags) {
    if (!initialized) {
      return null;
    }
    if (errout == null)
      return null;
    if (in == null)
      return null;
    org.w3c.tidy.Tidy tidy = configuration.toJTidy(errout);
    if (customTags != null && !configuration.IgnoreCustomTags && !configuration.XmlTags) {
      in = storeCustomTags(read(in), customTags);
    }
    if (configuration.AllowUnknownTags && !configuration.XmlTags) {
      in = allowUnknownTags(tidy, in);
    }
    Document document = tidy.parseDOM(in, null);
    // A broken tree gives null and nothing is printed.
    if (document == null)
      return null;
    finish(document);
    // Output is written only when there were no errors and OnlyErrors is off; the tree is still
    // returned even when there are errors.
    if (out != null && !configuration.OnlyErrors && tidy.getParseErrors() == 0) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      pprint(document, bytes);
      try {
        out.write(bytes.toString(outputCharset()));
        out.flush();
      } catch (IOException e) {
        log.error("Failed to write the tidied document.", e);
      }
    }
    return (Node) NodeUtils.read(document, "adaptee");
  }

  /**
   * Reads the input and defines the tags in it that the tag table does not know as inline tags of
   * this parse, so that they are kept instead of dropped; returns the input to parse.
   */
  private Reader allowUnknownTags(org.w3c.tidy.Tidy tidy, Reader in) {
    String html = read(in);
    StringBuffer unknown = new StringBuffer();
    Matcher tag = TAG_NAME.matcher(html);
    while (tag.find()) {
      String name = tag.group(1).toLowerCase();
      if (TagTable.getDefaultTagTable().lookup(name) == null && unknown.indexOf(" " + name + " ") < 0)
        unknown.append(" ").append(name).append(" ");
    }
    if (unknown.length() > 0) {
      Properties tags = new Properties();
      tags.setProperty("new-inline-tags", unknown.toString());
      tidy.setConfigurationFromProps(tags);
    }
    return new StringReader(html);
  }

  /**
   * Puts custom tags in the body (comments unless IgnoreCommentTags is set, CDATA sections, and
   * ASP, PHP and other server script blocks; not inside scripts, styles and text areas) into
   * customTags, each under a new id, and puts in its place the image element that the editor
   * shows for a custom tag. Filter.restoreCustomTagsToDocument puts them back.
   */
  private Reader storeCustomTags(String html, Map customTags) {
    Matcher body = BODY_START.matcher(html);
    int pos = body.find() ? body.end() : 0;
    StringBuffer result = new StringBuffer(html.substring(0, pos));
    for (Matcher tag = CUSTOM_TAG.matcher(html); tag.find(pos); pos = tag.end()) {
      result.append(html.substring(pos, tag.start()));
      String content = tag.group().substring(1, tag.group().length() - 1);
      if (tag.group(1) != null || (content.startsWith("!--") && configuration.IgnoreCommentTags)) {
        result.append(tag.group());
        continue;
      }
      String id = "elCustomTag" + Lexer.nextCustomID;
      Lexer.nextCustomID++;
      customTags.put(id, content);
      result.append("<img iseljcustomtag=\"true\" alt=\"Custom Tag\" src=\"")
        .append(CustomTagEditor.getCustomTagName(content).replaceAll("\"", "&quot;"))
        .append("\" id=\"").append(id).append("\">");
    }
    result.append(html.substring(pos));
    return new StringReader(result.toString());
  }

  private String read(Reader in) {
    StringBuffer html = new StringBuffer();
    char[] buf = new char[4096];
    try {
      for (int n = in.read(buf); n >= 0; n = in.read(buf))
        html.append(buf, 0, n);
    } catch (IOException e) {
      log.error("Failed to read the document.", e);
    }
    return html.toString();
  }

  /**
   * Adds to a parsed HTML document what the settings ask for beyond jtidy's: the generator
   * element named by TidyMark, the default title, lower case class names, and no styles when
   * StripStyles is set.
   */
  private void finish(Document document) {
    if (configuration.XmlTags)
      return;
    Element head = (Element) document.getElementsByTagName("head").item(0);
    if (head != null && configuration.TidyMark != null && !Configuration.PreserveStructureMode) {
      Element meta = null;
      NodeList metas = head.getElementsByTagName("meta");
      for (int i = 0; i < metas.getLength() && meta == null; i++) {
        if ("generator".equalsIgnoreCase(((Element) metas.item(i)).getAttribute("name")))
          meta = (Element) metas.item(i);
      }
      if (meta == null) {
        meta = document.createElement("meta");
        meta.setAttribute("name", "generator");
        head.insertBefore(meta, head.getFirstChild());
      }
      meta.setAttribute("content", configuration.TidyMark);
    }
    Element title = (Element) document.getElementsByTagName("title").item(0);
    if (title != null && title.getFirstChild() == null && configuration.DefaultTitle != null)
      title.appendChild(document.createTextNode(configuration.DefaultTitle));
    NodeList elements = document.getElementsByTagName("*");
    for (int i = elements.getLength() - 1; i >= 0; i--) {
      Element element = (Element) elements.item(i);
      if (configuration.StripStyles && element.getTagName().equals("style")) {
        element.getParentNode().removeChild(element);
        continue;
      }
      if (configuration.StripStyles)
        element.removeAttribute("style");
      if (configuration.lowerCaseClass && element.getAttributeNode("class") != null)
        element.setAttribute("class", element.getAttribute("class").toLowerCase());
    }
  }

  private String outputCharset() {
    return configuration.outputCharEncodingName != null ? configuration.outputCharEncodingName : "US-ASCII";
  }

  /**
   * Parse the supplied HTML and return a DOM tree.
   */
  public Document parseDOM(Reader in, Writer out, Map customTags) {

    Node document = parse(in, out, customTags);
    // Returns the DOM adapter that wraps the internal document; it is null when parsing failed.
    if (document != null)
      return (Document) NodeUtils.read(document, "adapter");
    else
      return null;
  }

  /**
   * Pretty print the W3C DOM representation of a document to a stream. The printing is jtidy's;
   * the markup of restored custom tags (see Node) is then put in unchanged.
   */
  public void pprint(org.w3c.dom.Node doc, OutputStream out) {
    if (out == null)
      return;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Nodes from other DOM implementations are ignored silently.
    NodeList body = doc instanceof Document ? ((Document) doc).getElementsByTagName("body") : null;
    boolean bodyOnly = configuration.bodyOnly && body != null && body.getLength() > 0;
    configuration.toJTidy(errout).pprint(bodyOnly ? body.item(0) : doc, bytes);
    try {
      String text = bytes.toString(outputCharset());
      if (bodyOnly) {
        // Only what is inside the body element.
        int end = text.toLowerCase().lastIndexOf("</body");
        text = text.substring(text.indexOf('>') + 1, end < 0 ? text.length() : end).trim() + "\n";
      }
      StringBuffer printed = new StringBuffer(text.length());
      String start = "<!--" + com.lorvoria.tidy.Node.RAW_START;
      String end = com.lorvoria.tidy.Node.RAW_END + "-->";
      int pos = 0;
      for (int i = text.indexOf(start); i >= 0 && text.indexOf(end, i) >= 0; i = text.indexOf(start, pos)) {
        printed.append(text.substring(pos, i));
        pos = text.indexOf(end, i);
        printed.append(text.substring(i + start.length(), pos));
        pos += end.length();
      }
      printed.append(text.substring(pos));
      out.write(printed.toString().getBytes(outputCharset()));
      out.flush();
    } catch (IOException e) {
      log.error("Failed to print the document.", e);
    }
  }

  /**
   * Pretty print a Tidy document to a stream.
   */
  public void pprint(Node document, OutputStream out) {
    pprint(new DOMNodeImpl(document), out);
  }

  public void setAllowUnknownTags(boolean bool) {
    configuration.AllowUnknownTags = bool;
  }

  /**
   * The static Preserve flags are set on true but never cleared on false, so they stay on for
   * every instance.
   */
  public void setPreserveStructure(boolean bool) {
    configuration.PreserveStructure = bool;
    if (bool) {
      Configuration.PreserveStructureMode = true;
      Configuration.PreserveStructHTML = true;
      Configuration.PreserveStructHead = true;
      Configuration.PreserveStructBody = true;
    }
  }

  public void setWrapCustomTagsInP(boolean b) {
    configuration.WrapCustomTagsInP = b;
  }

  /**
   * Set whether the input is filtered as an html fragment
   */
  public void setFilteringHtmlFragment(boolean b) {
    configuration.FilteringHtmlFragment = b;
  }

  /**
   * Set whether to strip styles
   */
  public void setStripStyles(boolean b) {
    configuration.StripStyles = b;
  }
  
  public void setAllowLineWrap(boolean lineWrap) {
	  configuration.AllowLineWrap = lineWrap;
	  
	  // turn off indent content as well when line wrapping is disabled
	  if (lineWrap == false) {
		  configuration.IndentContent = false;
	  }
  }

    
}
