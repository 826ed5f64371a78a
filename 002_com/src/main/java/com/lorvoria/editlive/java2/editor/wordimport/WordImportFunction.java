/*
 * Turns the HTML of a pasted document into editor HTML. getCleanedHTML runs processHTML once and
 * caches the result. processHTML passes the text through HtmlProcessor style removal or filtering,
 * then list conversion, class lowercasing, bullet-entity replacement and image copying, in that
 * order. List conversion rewrites runs of paragraphs that start with bullet glyphs, digits or
 * letters as nested ul or ol elements, then strips leftover mso-list declarations and empty style
 * attributes. Images with file: URLs are copied to temp files and their src rewritten. The static
 * importDocument and importFile entry points hand a chosen file to WordImportRunner.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers.WordAlphaListAttributeHandler;
import com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers.WordListAttributeHandler;
import com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers.WordNumericListAttributeHandler;
import com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter.HtmlProcessor;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.guiutils.FileChooser;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordImportFunction {

  /**
   * Matches one mso-list declaration up to its first semicolon or quote and captures that
   * terminator so removeMsoListStyles can keep it, e.g. style='mso-list:l0 level1 lfo1;color:red'
   * becomes style=';color:red'.
   */
  private final static Pattern REMOVE_MSO_LIST_REGEX =
    Pattern.compile("mso\\-list\\:.*?([\\;\\\"\\'])", Pattern.DOTALL);
  /**
   * Captures the digits after "level" in a style attribute that contains mso-list, e.g.
   * style='mso-list:l0 level2 lfo1' yields 2.
   */
  private static final Pattern LIST_LEVEL_REGEX =
    Pattern.compile("style\\=[\\\"\\'].*?mso\\-list\\:.*?level([0-9]+).*?[\\\"\\']", Pattern.DOTALL);
  private static final Log log =  LogFactory.getLog("com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction");
  /**
   * Null until the first getCleanedHTML call; if cleaning fails it stays null, so each later call
   * retries.
   */
  private String _cleanedHTML;
  private String _cfHTML;
  private boolean _mergeStyles;
  private boolean _xhtmlOutput;
  /**
   * Only stores the inputs; no cleaning happens until getCleanedHTML is called.
   */
  public WordImportFunction(String cfHTML, boolean mergeStyles, boolean outputXHTML)
  {
    _cfHTML = cfHTML;
    _mergeStyles = mergeStyles;
    _xhtmlOutput = outputXHTML;
  }

  public String getCleanedHTML()
  {
    if(_cleanedHTML == null)
      _cleanedHTML = cleanCFHTMLWithFilter();
    return _cleanedHTML;
  }

  /**
   * Outer guard; processHTML already logs its own failures and returns null, which is passed
   * through here.
   */
  private String cleanCFHTMLWithFilter() {
    String filteredHTML = null;
    try {
      filteredHTML = processHTML(_mergeStyles, _xhtmlOutput, _cfHTML);
    }
    catch(Exception e) {
      log.error("Failed to filter Word content.", e);
    }
    return filteredHTML;
  }

  /**
   * Lists must be built before bullets become entities, because the list patterns look for the raw
   * middle-dot character.
   */
  private String processHTML(boolean mergeStyles, boolean xhtmlOutput, String cfHTML) {
    try {
      // By default styles are removed outright; merging keeps them in filtered form.
      int options = HtmlProcessor.CONV_REMOVE_STYLES;
      if(mergeStyles)
        options = HtmlProcessor.CONV_FILTER_STYLES;
      String content = HtmlProcessor.processHtml(cfHTML, options);
      content = importLists(content, mergeStyles);
      // Class names are lowercased only when styles are kept and the output is not XHTML.
      if(mergeStyles && !xhtmlOutput)
        content = lowercaseClassNames(content);

      content = replaceBulletsWithEntities(content);
      content = importImages(content);
      return content;
    } catch (Exception e) {
      log.error("Failed to clean word HTML.", e);
    }
    return null;
  }


  /**
   * Only img tags with a double-quoted src ending in name.extension match: group 1 is everything
   * before the last dot and group 2 is the extension. A match that processImage leaves unreplaced
   * is carried over unchanged by the next appendReplacement or appendTail.
   */
  static String importImages(String content) throws MalformedURLException {
    if(content.toLowerCase().indexOf("<img") != -1) {
      // Maps an image file name without extension to its copied URL, so repeated references to one
      // image share a single copy.
      Hashtable images = new Hashtable();
      //Search for all image urls that contains img extensions
      Pattern pattern = Pattern.compile("<img[^>]*src=\"([^>]*)\\.([^>^\\.\"]*)\"[^>]*>");
      Matcher matcher = pattern.matcher(content);
      /* Use stringbuffer so that $ and \ could be attached to the end and put as is into the buffer with out any extra processing */
      StringBuffer sbSource = new StringBuffer();
      while(matcher.find()) {
        processImage(matcher, images, sbSource);
      }
      matcher.appendTail(sbSource);
      content = sbSource.toString();
    }
    return content;
  }

  private static void processImage(Matcher matcher, Hashtable images, StringBuffer sbSource) throws MalformedURLException {
    String imageUrlWithoutExtension = matcher.group(1);
    String originalUrlWithoutExtension = imageUrlWithoutExtension;
    /* Convert all the back slashes to forward slashes and thus make the string portable */
    imageUrlWithoutExtension = imageUrlWithoutExtension.replace('\\', '/');
    // Non-file URLs (http and others) are left in the tag untouched.
    if(!imageUrlWithoutExtension.startsWith("file:"))
      return;
    String imageExtension = matcher.group(2);
    String imageNameWithoutExtension = imageUrlWithoutExtension.substring(imageUrlWithoutExtension.lastIndexOf("/")+1);
    if(!images.containsKey(imageNameWithoutExtension)) {
        File imageCopy = processFirstInstanceOfImage(imageUrlWithoutExtension, imageExtension);
        // If copying failed, the stored URL is that of the original source file.
        images.put(imageNameWithoutExtension, imageCopy.toURL().toExternalForm());
    }
    replaceImageUrl(matcher, images, sbSource, originalUrlWithoutExtension, imageExtension, imageNameWithoutExtension);
  }

  /**
   * Rewrites only the src text inside the whole matched img tag. Backslashes in the original URL
   * are doubled so the compiled pattern matches them literally. The result goes through
   * quoteReplacement so any $ or \ in the new URL is copied as is.
   */
  private static void replaceImageUrl(Matcher matcher, Hashtable images, StringBuffer sbSource, String originalUrlWithoutExtension, String imageExtension, String imageNameWithoutExtension) {
    /******************* Updating the src urls of the img element to point to the newly created files *************************/
    //Convert the original source without extension from var replacements with \ \, so that Pattern compilation replaces the right string
    String imageUrlWithoutExtension = originalUrlWithoutExtension.replaceAll("\\\\", "\\\\\\\\");
    Pattern pattern2 = Pattern.compile(imageUrlWithoutExtension + "." + imageExtension);
    Matcher matcher2 = pattern2.matcher(matcher.group());
    String sNewImage = matcher2.replaceFirst(images.get(imageNameWithoutExtension).toString());
    matcher.appendReplacement(sbSource, Matcher.quoteReplacement(sNewImage));
  }

  /**
   * Copies the image to a temp file with a randomized prefix and the same extension. On any
   * failure it logs and returns the source file, so the tag then points at the original location.
   */
  private static File processFirstInstanceOfImage(String imageUrlWithoutExtension, String imageExtension)
  {
    String sourceImage = getSourceImageLocation(imageUrlWithoutExtension, imageExtension);
    File currentImageFile = new File(sourceImage);
    String randomizedImageName = ImageUtils.createRandomizedImageName();
    try
    {
      File destinationFile = File.createTempFile(randomizedImageName, new StringBuffer().append(".").append(imageExtension).toString());
      copyFile(currentImageFile, destinationFile);
      return destinationFile;
    }
    catch(Exception e)
    {
      log.error("An exception occured renaming a file while importing from Word.", e);
    }
    return currentImageFile;
  }

  static String getSourceImageLocation(String imageUrlWithoutExtension, String imageExtension) {
    String imageFilenameWithoutExtension;
    if(imageUrlWithoutExtension.indexOf("//") > 0) {
      int endProtocol = imageUrlWithoutExtension.indexOf("//") + "//".length();
        imageFilenameWithoutExtension = imageUrlWithoutExtension.substring(endProtocol);
    }
    else {
      if(imageUrlWithoutExtension.startsWith("file:/")) {
        imageFilenameWithoutExtension = imageUrlWithoutExtension.substring("file:/".length());
      }
      else {
        imageFilenameWithoutExtension = imageUrlWithoutExtension.substring("file:///".length());
      }
    }
    if(imageFilenameWithoutExtension.startsWith("localhost"))
      imageFilenameWithoutExtension = imageFilenameWithoutExtension.substring("localhost".length());

    return new StringBuffer().append(imageFilenameWithoutExtension).append(".").append(imageExtension).toString();
  }

  /**
   * The stream is closed only after writeStreamToFile returns normally.
   */
  private static void copyFile(File source, File destination)
          throws FileNotFoundException, IOException {
    BufferedInputStream bfInStream = new BufferedInputStream(new FileInputStream(source));
    HttpUtils.writeStreamToFile(bfInStream, destination);
    bfInStream.close();
  }

  /**
   * Runs after list import, so only bullets that were not turned into lists become &#8226;
   * entities.
   */
  private String replaceBulletsWithEntities(String content) {
    Pattern pattern = Pattern.compile("\u00b7");
    Matcher matcher = pattern.matcher(content);
    // The find check skips rebuilding the string when no middle dot is present.
    if(matcher.find()) {
      content = matcher.replaceAll("&#8226;");
    }
    return content;
  }

  /**
   * Runs only when styles are merged. It removes font-family:Symbol from spans holding a middle
   * dot followed by another span, so the leftover glyph is not tied to the Symbol font.
   */
  private String importBulletLists(String content) {
    Pattern pattern = Pattern.compile("<span[^>]*font-family:Symbol[^>]*>\u00b7<span");

    Pattern pattern2 = Pattern.compile("font-family:Symbol");
    Matcher matcher = pattern.matcher(content);
    StringBuffer sb = new StringBuffer();
    while(matcher.find())
    {
      Matcher matcher2 = pattern2.matcher(matcher.group());
      String sNewListElement = matcher2.replaceAll("");
      matcher.appendReplacement(sb, sNewListElement);
    }

    matcher.appendTail(sb);
    content = sb.toString();
    return content;
  }

  /**
   * Group 1 is the raw attribute value including any quotes, e.g. class="MsoNormal" becomes
   * class="msonormal".
   */
  private String lowercaseClassNames(String content) {
    Pattern pattern = Pattern.compile("class=([^>\\s]*)");
    Matcher matcher = pattern.matcher(content);
    StringBuffer sb = new StringBuffer();
    while(matcher.find())
    {
      String sLowerCaseClass = matcher.group(1);
      Pattern pattern2 = Pattern.compile(sLowerCaseClass);
      Matcher matcher2 = pattern2.matcher(matcher.group());
      sLowerCaseClass = matcher2.replaceFirst(sLowerCaseClass.toLowerCase());
      matcher.appendReplacement(sb, sLowerCaseClass);
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  /**
   * Unordered lists are handled first, then numeric, then alpha. For numbers and letters the
   * stricter &nbsp; form is tried before the looser "1." or "a)" form.
   */
  String importLists(String content, boolean mergeStyles) {
    log.debug(new StringBuffer().append("Content before importing MS-Word lists:\r\n").append(content).toString());
    /* handle all the lists
     * Merge Styles true
     * p style="" class="MsoNormal" ><span style='mso-list:Ignore'>1&#xD;
     * p style="" class="MsoListParagraphCxSpFirst" ><span style='mso-list:Ignore'>1&#xD;
     * p style="" class="MsoListParagraphCxSpMiddle" ><span style='mso-list:Ignore'>1&#xD;
     * p style="" class="MsoListParagraphCxSpEnd" ><span style='mso-list:Ignore'>1&#xD;
     * p style="" ><span style='mso-list:Ignore'>1&#xD;
     * p style="" class="MsoListParagraph" >1&#xD;
     * p style="" class="MsoNormal"><span>Number</span> List 1&#xD;
     * p style="" class="MsoNormal"><span>Bullet</span> List 1&#xD;
     * Merge Styles false
     * p><span >.1  1&#xD;
     * p><span >\u00B7 1&#xD;
     * p><span >o 1&#xD;
     * p><span >\u00A7 1&#xD;
     */

    //Import Unordered Lists
    content = importUnorderedListsWhenStylesAreUsed(content);
    // The looser pattern runs second and only sees paragraphs the styled pattern left unconverted.
    content = importUnorderedListsWhenCleaningStyles(content);

    //Import Numeric List
    content = importNumericOrderedListsWhenCleaningStyles(content);
    content = importPseudoNumericOrderedListsWhenCleaningStyles(content);

    //Import Alpha List
    content = importAlphaOrderedListsWhenCleaningStyles(content);
    content = importPseudoAlphaListsWhenCleaningStyles(content);


    // Runs over the result of all the list conversions above.
    OrderedAlphaListTransformer transformer = new OrderedAlphaListTransformer();
    content = transformer.transform(content);

    if(mergeStyles) {
      content = importBulletLists(content);
    }
    // This must come after the unordered-list import, which reads levelN values from these
    // mso-list declarations.
    content = removeMsoListStyles(content);

    /* Remove style attributes that are left empty */
    content = removeBlankStyles(content);
    log.debug(new StringBuffer().append("Content after importing MS-Word lists:\r\n").append(content).toString());
    return content;
  }

  /**
   * Matches style with optional spaces before =, then quotes holding nothing or a single
   * semicolon.
   */
  private String removeBlankStyles(String content) {
    Pattern pattern = Pattern.compile("style\\ *?\\=[\\'\\\"](;?)[\\'\\\"]", Pattern.DOTALL);
    Matcher matcher = pattern.matcher(content);
    return matcher.replaceAll("");
  }

  private String removeMsoListStyles(String content) {
    Matcher m3 = REMOVE_MSO_LIST_REGEX.matcher(content);
    return m3.replaceAll("$1");
  }

  /**
   * Accepts "a." or "a)" followed by any whitespace and non-breaking spaces. The item text is
   * group 5 because groups 2 to 4 hold the punctuation alternatives.
   */
  private String importPseudoAlphaListsWhenCleaningStyles(String content) {
     return importAlphaOrderedList(content, "<p[^>]*>([a-zA-Z])((\\.)|(\\)))\\s*\u00a0*(.*?)</p>", 5);
  }

  /**
   * The stricter form needs a period and at least one &nbsp; entity; the item text is group 3.
   */
  private String importAlphaOrderedListsWhenCleaningStyles(String content) {
    return importAlphaOrderedList(content, "<p[^>]*>([a-zA-Z])\\.(&nbsp;)+(.*?)</p>", 3);
  }

  private String importAlphaOrderedList(String content, String listPattern, int itemContentGroupIndex)
  {
    WordListAttributeHandler replacer = new WordAlphaListAttributeHandler();
    return importOrderedList(content, listPattern, itemContentGroupIndex, replacer);
  }

  /**
   * The outer pattern finds runs of two or more consecutive matching paragraphs, so a lone
   * numbered paragraph stays as it is. Runs without any "mso-list" text are skipped and carried
   * over unchanged. In each run the first paragraph opens an ol whose attributes come from its
   * marker, e.g. "<p>3.&nbsp;x</p><p>4.&nbsp;y</p>" becomes "<ol" + attributes for 3 +
   * "><li>x</li><li>y</li></ol>".
   */
  private String importOrderedList(String content, String listPattern, int itemContentGroupIndex, WordListAttributeHandler replacer)
  {
    Matcher m1 = makeMultilineDotAllRegex("(" + listPattern + "\\s*){2,}").matcher(content);
    StringBuffer sb1 = new StringBuffer();
    while(m1.find())
    {
      Pattern p2 = Pattern.compile(listPattern);
      String group = m1.group();
      if(group.indexOf("mso-list") < 0)
        continue;
      Matcher m2 = p2.matcher(group);
      StringBuffer sb2 = new StringBuffer();
      // The condition is m2.find() either way; the first flag is true only on the first pass.
      for(boolean first = true; first ? m2.find() : m2.find(); first = false)
      {
        // Item text is escaped for appendReplacement, and the escape helpers also trim it.
        String txt = m2.group(itemContentGroupIndex);
        if(first)
        {
          String start = m2.group(1);
          start = replacer.getListAttributes(start);
          m2.appendReplacement(sb2, new StringBuffer().append("<ol").append(start).append("><li>").append(escapeDollars(escapeBackslashes(txt))).append("</li>").toString());
        } else
        {
          m2.appendReplacement(sb2, new StringBuffer().append("<li>").append(escapeDollars(escapeBackslashes(txt))).append("</li>").toString());
        }
      }

      // The closing tag is added before appendTail, so it precedes any whitespace trailing the
      // last paragraph.
      sb2.append("</ol>");
      m2.appendTail(sb2);
      String listInstance = sb2.toString();
      // The list is escaped again because the outer appendReplacement consumes one more level of
      // escaping.
      m1.appendReplacement(sb1, escapeDollars(escapeBackslashes(listInstance)));
    }

    m1.appendTail(sb1);
    content = sb1.toString();
    return content;
  }

  /**
   * Compiles with DOTALL only, so . also crosses line breaks inside a run.
   */
  private Pattern makeMultilineDotAllRegex(String repeatRegex)
  {
    return Pattern.compile(repeatRegex, Pattern.DOTALL);
  }

  private String importPseudoNumericOrderedListsWhenCleaningStyles(String content) {

    // Accepts "1." or "1)" followed by optional whitespace and non-breaking spaces; the item text
    // is group 5.
    String listPattern = "<p[^>]*>(\\d+)((\\.)|(\\)))\\s*\u00a0*(.*?)</p>";
    int itemContentGroupIndex = 5;
    return importNumericList(content, listPattern, itemContentGroupIndex);
  }

  private String importNumericOrderedListsWhenCleaningStyles(String content) {
    // The stricter form needs a period and at least one &nbsp; entity after the digits; the item
    // text is group 3.
    String listPattern = "<p[^>]*>(\\d+)\\.(&nbsp;)+(.*?)</p>";
    int itemContentGroupIndex = 3;
    return importNumericList(content, listPattern, itemContentGroupIndex);
  }

  private String importNumericList(String content, String listPattern, int itemContentGroupIndex)
  {
    WordListAttributeHandler replacer = new WordNumericListAttributeHandler();
    return importOrderedList(content, listPattern, itemContentGroupIndex, replacer);
  }

  String importUnorderedListsWhenStylesAreUsed(String content) {
    // After up to three opening spans, a single bullet glyph (middle dot, section sign, bullet,
    // 'o' or '-') is followed by a nested span closed by two or three </span>. Group 1 holds the
    // paragraph attributes, group 2 the glyph and group 3 the item text.
    return importUnorderedLists(content, "<p([^>]*)>(?:</?[^>]*>)*?(?:<span[^>]*?>){1,3}([\u00b7\u00A7\u2022o-])(?:&nbsp;)*[\\r\\n]*<span[^>]*>.*?(?:</span>){2,3}(.*?)(?:</?[^>]*>)*?</p>", 1, 2, 3);
  }

  private String importUnorderedListsWhenCleaningStyles(String content) {
    // The looser form accepts any closing spans after the glyph, then takes the rest as item text.
    return importUnorderedLists(content, "<p([^>]*)>(?:</?[^>]*>)*?(?:<span[^>]*?>){1,3}([\u00B7\u00A7\u2022o-])(?:&nbsp;)*[\\r\\n]*(?:</span[^>]*>)*(.*?)(?:</?[^>]*>)*?</p>", 1, 2, 3);
  }

  /**
   * Each run of one or more matching paragraphs becomes nested ul elements. An item's level is its
   * mso-list levelN or, if it has none, the previous item's level; the first item defaults to 1.
   * Example with levels 1, 2, 1 for a, b, c: <ul><li>a<ul><li>b</li></ul></li><li>c</li></ul>.
   */
  private String importUnorderedLists(String content, String listPattern, int attributesGroupIndex, int bulletCharacterGroupIndex, int itemContentGroupIndex)
  {
    Matcher m1 = makeMultilineDotAllRegex("(" + listPattern + "\\s*)+").matcher(content);
    StringBuffer sb1 = new StringBuffer();
    String listInstance;
    // The update clause applies the outer replacement after each body run, so listInstance is
    // always assigned before it is used.
    for(; m1.find(); appendReplacementKeepingDollarsAndBackslashes(m1, sb1, listInstance))
    {
      Pattern p2 = Pattern.compile(listPattern, Pattern.DOTALL);
      Matcher m2 = p2.matcher(m1.group());
      StringBuffer sb2 = new StringBuffer();
      int level = 0;
      int defaultNewLevel = 1;
      while(m2.find())
      {
        // The glyph's type matters only when indentStart opens new ul levels.
        String bulletType = getBulletTypeFromRegexGroup(m2, bulletCharacterGroupIndex);
        int newLevel = getListLevelFromMsoStyleInRegexGroup(defaultNewLevel, m2, attributesGroupIndex);
        String listStart = indentStart(bulletType, level, newLevel);
        String listContent = m2.group(itemContentGroupIndex);
        appendReplacementKeepingDollarsAndBackslashes(m2, sb2, new StringBuffer().append(listStart).append(listContent).toString());
        level = newLevel;
        defaultNewLevel = level;
      }
      // After the last item, every level still open is closed back to 0.
      sb2.append(indentEnd(level, 0));
      m2.appendTail(sb2);
      listInstance = sb2.toString();
    }

    m1.appendTail(sb1);
    return sb1.toString();
  }

  private void appendReplacementKeepingDollarsAndBackslashes(Matcher m2, StringBuffer sb2, String content)
  {
    // Backslashes must be escaped before dollars; otherwise the backslashes added for each $ would
    // be doubled again.
    content = escapeBackslashes(content);
    content = escapeDollars(content);
    m2.appendReplacement(sb2, content);
  }

  /**
   * Going deeper opens one ul per level jumped, e.g. 0 to 3 opens three. Staying level or going up
   * closes the difference and then starts a sibling li, e.g. 2 to 1 gives "</li></ul></li><li>".
   */
  public static String indentStart(String bulletType, int oldLevel, int newLevel)
  {
    if(newLevel > oldLevel)
      return StringUtils.repeat(new StringBuffer().append("<ul").append(bulletType).append("><li>").toString(), newLevel - oldLevel);
    else
      return new StringBuffer().append(indentEnd(oldLevel, newLevel)).append("</li><li>").toString();
  }

  private static String indentEnd(int oldLevel, int newLevel)
  {
    return StringUtils.repeat("</li></ul>", oldLevel - newLevel);
  }

  /**
   * An index of -1 skips the style lookup and returns the default unchanged.
   */
  static int getListLevelFromMsoStyleInRegexGroup(int defaultLevel, Matcher matcher, int attributesGroupIndex)
  {
    if(attributesGroupIndex != -1)
    {
      String attributesString = matcher.group(attributesGroupIndex);
      defaultLevel = getListLevelFromMsoListStyle(defaultLevel, attributesString);
    }
    return defaultLevel;
  }

  static int getListLevelFromMsoListStyle(int defaultLevel, String attributesString)
  {
    Matcher styleMatcher = LIST_LEVEL_REGEX.matcher(attributesString);
    if(styleMatcher.find())
      defaultLevel = Integer.parseInt(styleMatcher.group(1));
    return defaultLevel;
  }

  private String getBulletTypeFromRegexGroup(Matcher matcher, int bulletCharacterGroupIndex)
  {
    String bulletChar = matcher.group(bulletCharacterGroupIndex);
    return getBulletType(bulletChar);
  }

  /**
   * The section sign maps to square and 'o' to circle. The middle dot, bullet and dash add no type
   * attribute.
   */
  private String getBulletType(String bulletChar)
  {
    String bulletType = "";
    if(bulletChar.equals("\u00A7"))
      bulletType = " type=\"square\"";
    else if(bulletChar.equals("o"))
      bulletType = " type=\"circle\"";
    return bulletType;
  }

  private String escapeDollars(String str) {
    // Prepares text for appendReplacement and also trims surrounding whitespace.
    return str.replaceAll("\\$", "\\\\\\$").trim();
  }

  private String escapeBackslashes(String str) {
    return str.replaceAll("\\\\", "\\\\\\\\").trim();
  }



  /**
   * Returns false without importing when the chooser yields no file.
   */
  public static boolean importDocument(Component parent) throws Exception {
    boolean returnCode = false;
    File importDoc = requestFilename(parent);
    if(importDoc != null)
      returnCode = importFile(parent, importDoc);
    return returnCode;
  }

  public static boolean importFile(Component parent, File importDoc) throws Exception {
    log.debug(new StringBuffer().append("File to import: ").append(importDoc).toString());
    WordImportRunner importer = new WordImportRunner(parent, importDoc);
    importer.start();
    // Reads the Boolean that WordImportRunner.doRun returns.
    boolean returnCode = ((Boolean)importer.getValue()).booleanValue();
    if(returnCode) {
      log.debug("Complete.  Inserting content into editor");
    } else {
      log.debug("Failure getting document contents!");
    }
    return returnCode;
  }

  private static File requestFilename(Component parent) {
    return FileChooser.showFileChooser(parent, Languages.getString(1504), new WordDocFilter(), "open");
  }


}
