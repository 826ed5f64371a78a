package com.lorvoria.tidy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.CustomTagCSSParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Map;

import org.w3c.dom.Document;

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
   * Parse the supplied input and return a document instance.
   */
  public Node parse(Reader in, Writer out, Map customTags) {
    Lexer lexer;
    Out o;
    Node document = null;
    // The writer is wrapped before the checks below, so out may be null; printing is only done
    // when out is non-null.
    o = new WriterOutImpl(out);
    if (!initialized) {
      return null;
    }
    if (errout == null)
      return null;
    // Derives dependent settings from the options before the lexer reads them.
    configuration.adjust();
    if (in != null) {
      // A null reader skips all parsing and the method returns null.
      StreamIn fin = new ReaderStreamInImpl(in, configuration.tabsize);
      lexer = new Lexer(fin, configuration, customTags);
      lexer.errout = errout;
      // The stream needs a link back to the lexer that reads it.
      lexer.in.lexer = lexer;

      if (configuration.XmlTags) {
        document = ParserImpl.parseXMLDocument(lexer);
      } else {
        lexer.warnings = 0;
        if (!configuration.Quiet) {
          Report.helloMessage(errout, "4th August 2000", inputStreamName);
        }
        document = ParserImpl.parseDocument(lexer);
        // Integrity is checked both before and after cleaning; a broken tree gives null and
        // nothing is printed.
        if (!document.checkNodeIntegrity()) {
          Report.badTree(errout);
          return null;
        }

        // These clean-up passes always run on HTML input, whatever the options are.
        Clean.nestedEmphasis(document);
        Clean.list2BQ(document);
        Clean.bQ2Div(document);
        if (configuration.LogicalEmphasis) {
          Clean.emFromI(document);
        }
        if (configuration.Word2000) {
          // Word clean-up runs if the document looks like Word 2000 output or if the lexer has
          // already flagged it as such.
          if (Clean.isWord2000(document) || configuration.foundWord2000) {
            Clean.dropSections(lexer, document);
            Clean.cleanWord2000(lexer, document);
          }
        }

        if (configuration.MakeClean || configuration.DropFontTags) {
          Clean cleaner = new Clean();
          cleaner.cleanTree(lexer, document);
        }
        if (!document.checkNodeIntegrity()) {
          Report.badTree(errout);
          return null;
        }
        // In preserve-structure mode no generator element is added.
        if (document.content != null && configuration.TidyMark != null
          && !Configuration.PreserveStructureMode) {
          lexer.addGenerator(document);
        }
        if (configuration.XmlOut) {
          if (configuration.XmlPi) {
            lexer.fixXMLPI(document);
          }
        }
      }
      if (lexer.errors > 0)
        Report.needsAuthorIntervention(errout);
      if (out != null) {
        // Output is written only when the lexer reported no errors and OnlyErrors is off; the tree
        // is still returned even when there are errors.
        if (!configuration.OnlyErrors && lexer.errors == 0) {
          PPrint pprint = new PPrint(configuration);
          if (configuration.XmlTags) {
            pprint.printXMLTree(o, (short) 0, 0, lexer, document);
          } else {
            pprint.printTree(o, (short) 0, 0, lexer, document);
          }
          pprint.flushLine(o, 0);
          o.close();
        }
      }
      Report.errorSummary(lexer);
    }
    return document;
  }

  /**
   * Parse the supplied HTML and return a DOM tree.
   */
  public Document parseDOM(Reader in, Writer out, Map customTags) {

    Node document = parse(in, out, customTags);
    // Returns the DOM adapter that wraps the internal document; it is null when parsing failed.
    if (document != null)
      return (Document) document.getAdapter();
    else
      return null;
  }

  /**
   * Pretty print the W3C DOM representation of a document to a stream.
   */
  public void pprint(org.w3c.dom.Node doc, OutputStream out) {

    // Nodes from other DOM implementations are ignored silently.
    if (!(doc instanceof DOMNodeImpl)) {
      return;
    }
    Node document = ((DOMNodeImpl) doc).adaptee;

    pprint(document, out);
  }

  /**
   * Pretty print a Tidy document to a stream.
   */
  public void pprint(Node document, OutputStream out) {
    PPrint pprint;
    Out o = null;
    Writer writer = null;
    // With an output encoding name the output goes through a Writer; without one it uses byte
    // output with the numeric CharEncoding.
    if (out != null && configuration.outputCharEncodingName != null) {
      try {
        writer = new OutputStreamWriter(out, configuration.outputCharEncodingName) {
        };
      } catch (UnsupportedEncodingException uee) {
        System.err.println("Tidy.pprint: " + uee.toString());
        // An unknown encoding name falls back to the platform default charset.
        writer = new OutputStreamWriter(out); // Fall back to default
      }
      o = new WriterOutImpl(writer);
    } else {
      o = new OutImpl();
      o.out = out;
      o.state = 0;
      o.encoding = configuration.CharEncoding;
    }
    if (out != null) {
      pprint = new PPrint(configuration);
      // Sets the raw stream on either output kind as well.
      o.out = out;
      if (configuration.XmlTags) {
        pprint.printXMLTree(o, (short) 0, 0, null, document);
      } else {
        pprint.printTree(o, (short) 0, 0, null, document);
      }
      pprint.flushLine(o, 0);
      o.close();
    }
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
