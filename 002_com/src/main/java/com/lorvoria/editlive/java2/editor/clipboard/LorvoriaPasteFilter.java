/*
 * Turns clipboard content into HTML the editor can paste, and builds the HTML placed on the
 * clipboard when copying. getWordImportOption picks a paste option code, where 3 is clean, 2
 * merges embedded styles, 1 merges inline styles and 0 is plain text. cleanWordImport or cleanHTML
 * then runs the source through Tidy, trims it to the fragment markers, rebases relative URLs and
 * handles styles for that code. cleanText escapes plain text instead. Two fields carry state
 * between calls: _encoding, which a charset in pasted meta tags can overwrite for later pastes,
 * and _styles, which cleanHTML sets and getStyles reads back. Every cleaned result finally goes
 * through userFilter.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.filter.FilterUtils;
import com.lorvoria.editlive.java2.editor.filter.InlineStyleFilter;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;
import com.lorvoria.tidy.Tidy;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;

/**
 * Instance methods read charset, config, custom tags, the pending paste option and the user paste
 * filter from the command handler given to the constructor.
 */
public class LorvoriaPasteFilter
{
  private static final Log log = LogFactory.getLog(LorvoriaPasteFilter.class.getName());
  /**
   * Handler that supplies the editor charset, config, custom tag list, pending paste option and
   * user paste filter.
   */
  private EditorCommandHandler _edCommand;
  /** Encoding used to read in the HTML from the clipboard*/
  String _encoding;
  /** Styles extracted from the HTML */
  private String _styles;

  /**
   * Constructs a new LorvoriaPasteFilter instance.
   */
  public LorvoriaPasteFilter(EditorCommandHandler edCommand)
  {
    // The handler's charset is the default input encoding; when it is null the JVM's file.encoding
    // property is used instead.
    _edCommand = edCommand;
    _encoding = _edCommand.getCharset();
    if (_encoding == null)
      _encoding = System.getProperty("file.encoding");
  }

  /**
   * Counts the elements from e up to the root, counting e itself, so a root gives 1 and null gives
   * 0.
   */
  private static int getDepth(Element e)
  {
    int ret = 0;
    for (; e != null; ret++)
      e = e.getParentElement();
    return ret;
  }

  /**
   * Lifts whichever element is deeper until both are at the same depth, then lifts both together
   * until they are the same element. For example, with dot at depth 5 and mark at depth 3, dot
   * moves up twice and then both move one step at a time. Returns null if either side runs out of
   * parents first.
   */
  private static Element findCommonParent(Element dot, Element mark)
  {
    while (dot != mark)
    {
      if (dot == null || mark == null)
        return null;

      int dotDepth = getDepth(dot);
      int markDepth = getDepth(mark);

      if (dotDepth == markDepth)
      {
        dot = dot.getParentElement();
        mark = mark.getParentElement();
      }
      else if (dotDepth > markDepth)
        dot = dot.getParentElement();
      else
        mark = mark.getParentElement();
    }

    return dot;
  }

  /**
   * In table cell mode the selected cells are serialized through TableModel; otherwise the
   * selection range is written with LorvoriaHTMLWriter, passed through the filter's user settings,
   * and the tags of the enclosing elements are stripped.
   */
  public static String getCopyHTML(Filter filter, HTMLPane pane, XMLConfig config)
          throws IOException, BadLocationException
  {
    boolean addWordFragmentsFlag = false;
    ECaret caret = ((ECaret)pane.getCaret());
    LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)pane.getDocument();
    if (caret.isTableCellMode())
    {
      log.debug("Copying table selection.");
      Collection cells = caret.getSelectedCells();
      // The first cell from the collection is used to find the enclosing table for the TableModel.
      Element cell = (Element)cells.iterator().next();
      Element table = TableAction.getFirstTableParent(cell);
      TableModel model = new TableModel(table, config);
      return model.serialize(cells);
    }

    Element startEl = caret.getDotElement();
    Element endEl = caret.getMarkElement();

    int start = pane.getSelectionStart();
    int end = pane.getSelectionEnd();

    List parents;

    // When the selection starts and ends in different elements, the parent tags come from their
    // nearest common ancestor rather than from the start element.
    if (startEl != endEl)
    {
      Element parent = findCommonParent(startEl, endEl);

      parents = LorvoriaHTMLWriter.getParentTags(parent);
      // A table cell as common parent has its own tag put at the front of the parent tag list
      // handed to stripParentTags.
      if (ElementUtils.getTag(parent) == HTML.Tag.TH || ElementUtils.getTag(parent) == HTML.Tag.TD)
      {
        parents.add(0, ElementUtils.getTag(parent).toString());
      }
      else if (ElementUtils.getTag(startEl) == HTML.Tag.CONTENT && ElementUtils.getTag(endEl) == HTML.Tag.CONTENT
               && parent == startEl.getParentElement())
      {
        // Copying word fragments
        parents.add(0, ElementUtils.getTag(parent).toString());
        addWordFragmentsFlag = true;
      }
    }
    else
      parents = LorvoriaHTMLWriter.getParentTags(startEl);

    StringWriter sWrite = new StringWriter();
    // The writer is given the selection start and its length, end minus start.
    HTMLWriter wHTML = new LorvoriaHTMLWriter(sWrite, htmlDoc, start, end - start, config);
    wHTML.write();
    String sHTML = filter.filterHTMLUserSettings(sWrite.toString());
    sHTML = LorvoriaHTMLWriter.stripParentTags(sHTML, parents);

    if (addWordFragmentsFlag)
    {
      // These are the same markers cleanHTML looks for, so pasting this HTML back keeps only the
      // text between them.
      sHTML = "<p><!--startfragment-->" + sHTML + "<!--endfragment-->" + "</p>";
    }
    return sHTML;
  }

  /**
   * Finds the first style element case-insensitively and returns its text through
   * Filter.stripStyleTags. Returns an empty string, never null, when there is no opening style tag
   * or no closing one after it.
   */
  private static String extractStyles(String html)
  {
    int iStartStyle, iEndStyle;

    String sStoredStyle = "";
    iStartStyle = html.toLowerCase().indexOf("<style");
    if (iStartStyle >= 0)
    {
      iEndStyle = html.toLowerCase().indexOf("</style", iStartStyle);
      if (iEndStyle >= 0)
      {
        // The end index is moved past the closing tag's '>' so the substring contains the whole
        // style element.
        iEndStyle = html.indexOf(">", html.toLowerCase().indexOf("</style", iStartStyle)) + 1;
        sStoredStyle = Filter.stripStyleTags(html.substring(iStartStyle, iEndStyle));
      }
    }

    return sStoredStyle;
  }

  /**
   * After cleanHTML this is non-null only when the paste option was 2; options 0, 1 and 3 all
   * leave it null.
   */
  public String getStyles()
  {
    return _styles;
  }

  /**
   * Option 3 tells Tidy to strip styles, options 1 and 2 extract the style block, option 2 keeps
   * only the rules the pasted markup uses, and option 1 merges the styles into inline attributes.
   */
  public String cleanHTML(String sourceHTML, String sourceURL, int pasteSpecialOption, StyleSheet currSheet)
  {
    String outputHTML = "";

    Tidy tidy = new Tidy();
    FilterUtils.setCommonSettingsLorvoriaPasteFilterAndFilter(tidy, EditorCommandHandler.getProductName());
    tidy.setEncloseText(false);
    tidy.setEncloseBlockText(false);

    // Custom tags are kept and handled by the parser the same way as comment tags.
    tidy.setIgnoreCustomTags(false);
    tidy.setIgnoreCommentTags(true);

    // Class names are only made lowercase when the output is not XML.
    tidy.setLowerCaseClasses(!_edCommand.getConfig().isXMLOutput());

    tidy.setOutbound(true);
    tidy.setStripStyles(pasteSpecialOption == 3);

    // Scans every meta tag for one naming both http-equiv and content-type and takes the charset
    // up to the next double quote. For example, content="text/html; charset=utf-8" gives utf-8.
    // The value replaces _encoding, so it also applies to later pastes through this instance.
    String sLower = sourceHTML.toLowerCase();
    int iMetaStart = sLower.indexOf("<meta");
    while (iMetaStart >= 0)
    {
      int iMetaEnd = sLower.indexOf(">", iMetaStart);
      if (iMetaEnd >= 0)
      {
        String sTag = sLower.substring(iMetaStart, iMetaEnd);
        if (sTag.indexOf("http-equiv") > 0 && sTag.indexOf("content-type") > 0)
        {
          // get encoding
          int iCharsetStart = sTag.indexOf("charset=");
          if (iCharsetStart > 0)
          {
            int iCharsetEnd = sTag.indexOf("\"", iCharsetStart);
            if (iCharsetEnd > 0)
            {
              String sCharset = sTag.substring(iCharsetStart + "charset=".length(), iCharsetEnd).trim();
              _encoding = sCharset;
              break;
            }
          }
        }
      }

      // The search resumes one character past the current tag, so a meta tag with no usable
      // charset does not stop the loop.
      iMetaStart = sLower.indexOf("<meta", iMetaStart + 1);
    }

    // Source without a "<body" tag (case-sensitive check) is wrapped in a full document. Leading
    // list items are first put inside a ul so Tidy parses them in a list, and the fragment markers
    // later keep only the items.
    if (sourceHTML.indexOf("<body") < 0)
    {
      if (sourceHTML.trim().startsWith("<li"))
      {
        sourceHTML = "<ul><!--startfragment-->" + sourceHTML + "<!--endfragment--></ul>";
      }
      sourceHTML = "<html><head></head><body>" + sourceHTML + "</body></html>";
    }

    Reader in = new StringReader(sourceHTML);

    // Input is decoded with the detected or default encoding, and output uses the handler's
    // charset.
    tidy.setCharEncodingName(_encoding);
    tidy.setOuputCharEncodingName(_edCommand.getCharset());

    StringWriter out = new StringWriter();

    //setting custom tags to preserve while filtering.
    tidy.parse(in, out, _edCommand.getCustomTagController().getCustomTags());

    outputHTML = out.toString();

    // Styles are taken from Tidy's output, not the raw source, and only for options 1 and 2.
    if (pasteSpecialOption == 2 || pasteSpecialOption == 1)
    {
      _styles = extractStyles(outputHTML);
    }

    int iStart = -1;
    int iEnd = -1;
    iStart = outputHTML.toLowerCase().indexOf("<!--startfragment-->")
             + "<!--startfragment-->".length();
    iEnd = outputHTML.toLowerCase().indexOf("<!--endfragment-->");

    // Keeps only the text between the fragment markers. A fragment holding row or cell tags
    // without the table around them is a bad selection; for example, "<td>x</td>" with no table
    // tag keeps the whole Tidy output instead.
    if (iStart > 0 && iEnd > 0)
    {
      String sTemp = outputHTML.substring(iStart, iEnd);
      int iTable = sTemp.toLowerCase().indexOf("<table");
      if (iTable < 0
          ? (sTemp.toLowerCase().indexOf("<tr") >= 0 || sTemp.toLowerCase().indexOf("<td") >= 0)
          : (sTemp.toLowerCase().indexOf("<tr") < iTable || sTemp.toLowerCase().indexOf("<td") < iTable))
      {
        // bad selection
        sTemp = outputHTML;
      }

      outputHTML = sTemp;
    }

    // Every remaining marker is removed, matched case-insensitively, including markers left in
    // when the whole output was kept.
    while (outputHTML.toLowerCase().indexOf("<!--startfragment-->") > -1)
    {
      outputHTML = outputHTML.substring(0, outputHTML.toLowerCase().indexOf("<!--startfragment-->"))
                   + outputHTML.substring(outputHTML.toLowerCase().indexOf("<!--startfragment-->") + "<!--startfragment-->".length(), outputHTML.length());
    }


    while (outputHTML.toLowerCase().indexOf("<!--endfragment-->") > -1)
    {
      outputHTML = outputHTML.substring(0, outputHTML.toLowerCase().indexOf("<!--endfragment-->"))
                   + outputHTML.substring(outputHTML.toLowerCase().indexOf("<!--endfragment-->") + "<!--endfragment-->".length(), outputHTML.length());
    }

    outputHTML = outputHTML.trim();

    // With a source URL, img src and object data values in double quotes that have no protocol are
    // rebased onto it.
    if (sourceURL != null)
    {
      Pattern pImgLook = null;

      if (outputHTML.toLowerCase().indexOf("<img") != -1)
      {
        pImgLook = Pattern.compile("<img[^>]*src=\"([^>\"]*)\"[^>]*>");
        outputHTML = regexFilterURL(sourceURL, outputHTML, pImgLook);
      }

      if (outputHTML.toLowerCase().indexOf("<object") != -1)
      {
        pImgLook = Pattern.compile("<object[^>]*data=\"([^>\"]*)\"[^>]*>.*?</object>",
                                   Pattern.DOTALL | Pattern.MULTILINE);
        outputHTML = regexFilterURL(sourceURL, outputHTML, pImgLook);
      }
    }

    // For option 2, the extracted rules are loaded into a temporary sheet and pruned to those the
    // pasted markup uses. A tag with class="note" inside a p tag records both "p.note" and
    // ".note", and a tag without a class records its tag name.
    if (_styles != null && pasteSpecialOption == 2)
    {
      String sTempSource = outputHTML;

      //get the styles from the clipboard source and put them into the style sheet
      LorvoriaStyleSheet tempSheet = new LorvoriaStyleSheet(null, _edCommand.getConfig().isXMLOutput());
      tempSheet.addRule(_styles);

      Vector vInDoc = new Vector();
      // pTags matches opening tags and captures the tag name; pStyles captures a class value with
      // an optional matching single or double quote.
      Pattern pTags = Pattern.compile("<([^/][^>\\s]*)[^>]*>");
      Pattern pStyles = Pattern.compile("\\sclass=([\"|']?)([^>\"]*)(\\1)[\\s|>]");
      Matcher mTags = pTags.matcher(sTempSource);

      while (mTags.find())
      {
        Matcher mStyle = pStyles.matcher(mTags.group());

        if (mStyle.find())
        {
          String sTemp = mTags.group(1) + "." + mStyle.group(2);
          vInDoc.add(sTemp.toLowerCase());
          sTemp = "." + mStyle.group(2);
          vInDoc.add(sTemp);
        }
        else
        {
          String sTemp = new String(mTags.group(1));
          vInDoc.add(sTemp.toLowerCase());
        }
      }

      Object oName;

      // Selectors the editor's current sheet already defines are dropped from the used list, so
      // their pasted rules are removed below.
      Enumeration enumerator = currSheet.getStyleNames();
      while (enumerator.hasMoreElements())
      {
        oName = enumerator.nextElement();
        vInDoc.removeElement(oName.toString().toLowerCase());
      }

      enumerator = tempSheet.getStyleNames();
      while (enumerator.hasMoreElements())
      {
        oName = enumerator.nextElement();
        // Rules are kept if a used selector names them or if they start with "a:", which keeps
        // link pseudo-class rules even though no such selector is collected.
        if (vInDoc.contains(oName.toString().toLowerCase()) || oName.toString().toLowerCase().startsWith("a:"))
          ; //keep the rule since it will be used in the document
        else
          tempSheet.removeStyle(oName.toString());
      }
      // The "default" rule is always removed before the sheet is written.
      tempSheet.removeStyle("default");
      StringBuffer styleBuf = new StringBuffer();

      // The pruned sheet is written as a style block and passed back through extractStyles, so
      // _styles ends up in the same form as before pruning.
      LorvoriaHTMLWriter.writeStyles(tempSheet, styleBuf, "\n", false, false, _edCommand.getConfig().isXMLOutput());
      _styles = extractStyles(styleBuf.toString());

      log.debug("Styles: " + _styles);
    }
    else if (pasteSpecialOption != 1)
    {
      // Option 1 keeps _styles for the inline merge below; every other option except 2 clears
      // them.
      _styles = null;
    }

    // Only the markup inside the body element is kept; both tag checks are case-sensitive.
    if (outputHTML.indexOf("<body") > -1)
    {
      outputHTML = outputHTML.substring(outputHTML.indexOf(">", outputHTML.indexOf("<body")) + 1, outputHTML.length());
      outputHTML = outputHTML.trim();
      if (outputHTML.indexOf("</body>") >= 0)
        outputHTML = outputHTML.substring(0, outputHTML.indexOf("</body>")).trim();
    }

    // The extracted style rules are applied as inline styles on the matching elements, and _styles
    // is cleared so getStyles returns null.
    if (pasteSpecialOption == 1 && _styles != null)
    {
      // merge inline
      InlineStyleFilter inlineFilter = new InlineStyleFilter(_edCommand.getConfig().isXMLOutput());
      outputHTML = inlineFilter.filter(_styles, outputHTML);
      _styles = null;
    }

    // Set the border attribute to 1 when cleaning pasted html.
    if (pasteSpecialOption == 3)
    {
      // Find all table tags with a border attribute with value 0
      Pattern pt = Pattern.compile("(<table[^>]*) border=['\"]?0['\"]?");
      Matcher mt = pt.matcher(outputHTML);
      outputHTML = mt.replaceAll("$1 border='1'");
    }

    // The user paste filter runs last, on the fully cleaned markup.
    return userFilter(outputHTML);
  }

  /**
   * Group 1 of the pattern must be the URL. A value containing ':' is treated as already absolute
   * and left alone; any other value is combined with sourceURL and replaced wherever it appears in
   * the matched tag.
   */
  private String regexFilterURL(String sourceURL, String outputHTML, Pattern pImgLook)
  {
    Matcher mTags = pImgLook.matcher(outputHTML);
    StringBuffer sb = new StringBuffer();

    while (mTags.find())
    {
      String sOrigImg = mTags.group(0);
      String sURL = mTags.group(1);

      //if there is no protocol on the target (ie. should be relative from source), re-base to source
      if (sURL.indexOf(":") < 0)
      {
        String sNewURL = URLUtils.combineURL(sourceURL, sURL);
        // The URL is matched as literal text, so characters such as "?" or "." match only
        // themselves.
        sOrigImg = sOrigImg.replace(sURL, sNewURL);
      }

      // Dollar signs or backslashes in the tag text are quoted so appendReplacement copies them
      // literally.
      mTags.appendReplacement(sb, Matcher.quoteReplacement(sOrigImg));
    }

    mTags.appendTail(sb);

    outputHTML = sb.toString();
    return outputHTML;
  }

  /**
   * True unless htmlFilter.encloseText is "false" in any letter case, so a missing setting also
   * gives true.
   */
  public boolean getEncloseTextFromConfig()
  {
    XMLConfig config = _edCommand.getConfig();
    String enclose = config.getItem("htmlFilter.encloseText");

    return !"false".equalsIgnoreCase(enclose);
  }

  /**
   * Only an explicit "true" in any letter case turns on the br conversion; anything else gives
   * false.
   */
  public boolean getLinebreakCreatesBR()
  {
    XMLConfig config = _edCommand.getConfig();
    String enclose = config.getItem("textImport.linebreakCreatesBR");

    return "true".equalsIgnoreCase(enclose);
  }

  /**
   * In br mode each \n becomes "<br />" and every \r is dropped. Otherwise a run of line breaks is
   * held back until the next character: a run with more than one break gives "<p>" when
   * encloseText is on, and anything else gives "<br>". For example, "a\n\nb" gives "a<p>b" and
   * "a\r\nb" gives "a<br>b". Breaks at the end produce nothing.
   */
  public String cleanText(String sourceText)
  {
    StringBuffer sbuff = new StringBuffer(sourceText.length());
    boolean lastWasCR = false;
    boolean lastWasNewLine = false;
    boolean multiNewLine = false;
    boolean linebreakUsesBR = getLinebreakCreatesBR();

    // Converts line breaks to markup and escapes XML special chars.
    for (int counter = 0; counter < sourceText.length(); counter++)
    {
      char curChar = sourceText.charAt(counter);

      // look for chars to worry about
      switch (curChar)
      {
        case '\r':
          if (!linebreakUsesBR)
          {
            if (lastWasCR)
            {
              // A second \r in a row counts as a paragraph break on its own, as with old Mac line
              // endings.
              multiNewLine = true;
              lastWasNewLine = true;
              continue;
            }
            else
            {
              lastWasCR = true;
              continue;
            }
          }
          continue;

        case '\n':
          if (linebreakUsesBR)
          {
            sbuff.append("<br />");
            continue;
          }

          if (lastWasNewLine)
            multiNewLine = true;
          lastWasNewLine = true;
          lastWasCR = false;
          //do NOT append anything
          continue;

        default:
          if (!linebreakUsesBR)
          {
            if (lastWasNewLine || lastWasCR )
            {
              // The config is read again for each run of line breaks, not once per call.
              if (getEncloseTextFromConfig() && multiNewLine)
              {
                sbuff.append("<p>");
              }
              else
              {
                sbuff.append("<br>");
              }
              lastWasCR = false;
              lastWasNewLine = false;
              multiNewLine = false;
            }
          }

          // The characters <, >, & and double quote are escaped, so the plain text cannot add
          // markup.
          switch (curChar)
          {
            case '<':
              sbuff.append("&lt;");
              continue;

            case '>':
              sbuff.append("&gt;");
              continue;

            case '&':
              sbuff.append("&amp;");
              continue;

            case '"':
              sbuff.append("&quot;");
              continue;
          }

          sbuff.append(curChar);
          continue;
      }
    }

    return userFilter(sbuff.toString());
  }

  /**
   * An empty source is returned unchanged and leaves _styles as it was. Word output is recognised
   * by the Office namespace string and pre-processed by WordImportFunction, whose second argument
   * is false only for option 3. The result then goes through cleanHTML in both cases.
   */
  public String cleanWordImport(String sourceHTML, String sourceURL, int pasteSpecialOption, StyleSheet stylesheet)
  {
    log.debug("Clean word");
    String outputHTML = sourceHTML;

    if (!sourceHTML.equalsIgnoreCase(""))
    {
      // word normally sets to urn:schemas-microsoft-com:office office
      if (sourceHTML.indexOf("urn:schemas-microsoft-com:office:office") != -1)
      {
        WordImportFunction importFunction = new WordImportFunction(sourceHTML,
          pasteSpecialOption != 3, _edCommand.getConfig().isXMLOutput());
        outputHTML = cleanHTML(importFunction.getCleanedHTML(), sourceURL, pasteSpecialOption, stylesheet);
      }
      else
      {
        outputHTML = cleanHTML(sourceHTML, sourceURL, pasteSpecialOption, stylesheet);
      }

      if (pasteSpecialOption == 3)
      {
        _styles = null;
      }
    }

    return outputHTML;
  }

  /**
   *
   * @param parent the component the prompt dialog is shown for
   * @param isWord true if the import is from word, otherwise false.
   * @return the option paster should perform
   */
  public int getWordImportOption(Component parent, boolean isWord)
  {
    int pasteSpecialOption;

    // A pending option set on the handler is used once and reset to -1, so the next paste reads
    // the config again.
    if (_edCommand.getPasteSpecialOption() != -1)
    {
      pasteSpecialOption = _edCommand.getPasteSpecialOption();
      _edCommand.setPasteSpecialOption(-1);
    }
    else 
    {
      String styleOption = getStyleOptionFromConfig(isWord);

      // "merge" and "merge_embedded_styles" both map to option 2.
      if (styleOption.equalsIgnoreCase("clean"))
      {
        pasteSpecialOption = 3;
      }
      else if (styleOption.equalsIgnoreCase("merge"))
      {
        pasteSpecialOption = 2;
      }
      else if (styleOption.equalsIgnoreCase("merge_embedded_styles"))
      {
        pasteSpecialOption = 2;
      }
      else if (styleOption.equalsIgnoreCase("merge_inline_styles"))
      {
        pasteSpecialOption = 1;
      }
      else if (styleOption.equalsIgnoreCase("plain_text"))
      {
        pasteSpecialOption = 0;
      }
      else if (isWord || styleOption.equalsIgnoreCase("user_prompt"))
      {
        Integer[] promptOptions = LorvoriaPaste.getPromptOptionsFromConfig(_edCommand.getConfig(), isWord);
        pasteSpecialOption = promptForPasteSpecialOption(parent, isWord, promptOptions);
      }
      else
      {
        pasteSpecialOption = 2;
      }
    }

    return pasteSpecialOption;
  }

  private String getStyleOptionFromConfig(boolean isWord)
  {
    XMLConfig config = _edCommand.getConfig();
    String configParent = LorvoriaPaste.getConfigParentForIsWordValue(isWord);

    // The key is wordImport.styleOption or htmlImport.styleOption, depending on isWord.
    return config.getItem(configParent + ".styleOption");
  }
  
  /**
   *
   * @param isWordImport true if the import is from word, otherwise false.
   * @param promptOptions the options offered to the user
   * @return the chosen paste option, or -1 if the dialog was cancelled
   */
  private int promptForPasteSpecialOption(Component parent, boolean isWordImport,Integer[] promptOptions)
  {
    int pasteSpecialOption;

    Frame parentFrame = JOptionPane.getFrameForComponent(parent);
    PasteSpecialDesignViewDialog dialog = new PasteSpecialDesignViewDialog(parentFrame, promptOptions);
    dialog.show();

    // Closing the dialog other than with OK returns -1, the same value the handler uses for no
    // pending option.
    if (dialog.isOk())
    {
      pasteSpecialOption = dialog.getPasteOption();
    }
    else
    {
      pasteSpecialOption = -1;
    }

    return pasteSpecialOption;
  }

  /**
   * Calls the Users Filter's filterIn() method on the parameter String.
   */
  String userFilter(String userHTML)
  {
    if (_edCommand.getPasteFilter() != null)
      return _edCommand.getPasteFilter().filterIn(userHTML);
    return userHTML;
  }
}
