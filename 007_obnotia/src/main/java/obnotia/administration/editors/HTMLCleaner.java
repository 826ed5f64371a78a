/*
 * Cleans pasted HTML. cleanHTML keeps a lowercase mirror of the input so searches ignore case,
 * while every edit is applied at the same offset in both buffers. It parses each <style> block
 * with Swing's StyleSheet and turns its rules into inline style='...' attributes that replace
 * matching class references, or deletes those references when styles are discarded. It then strips
 * o:p, tbody and StartFragment/EndFragment markers, and can finally remove all style attributes.
 */
package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class HTMLCleaner 
{
  StringBuffer content;
  /**
   * Lowercase mirror of content: both buffers get the same replacement at the same offset, so they
   * stay the same length and an offset found here also addresses content.
   */
  StringBuffer lowerCaseContent;
  StyleSheet internalStyleSheet;

  public String cleanHTML(String htmlString)
  {		
    try {
      // Both buffers are rebuilt on each call, but styleDefinitions keeps entries from earlier
      // calls on the same instance.
      content = new StringBuffer(htmlString);
      lowerCaseContent = new StringBuffer(htmlString.toLowerCase());
			
		extractStyleSheet();
		clearOPTags();
		clearTBody();
		clearFragments();
	
    // Runs last because it edits content alone, which leaves the lowercase mirror out of step with
    // it.
    if (discardStyles)
      content = discardAllStyleInformation();
    }
    catch(Throwable t) {
      // On failure, the content reached so far is returned instead of an error.
      t.printStackTrace();
    }
    return content.toString();
  }
  
  void clearOPTags() {
    replaceAll(content, "<o:p>", "");
    replaceAll(content, "</o:p>", "");
  }
  
  /**
   * Each pair has equal lengths (<span/<font, </span>/</font>), so the two buffers keep the same
   * length.
   */
  void convertSpanTags() {
    replaceAll(content, "<span", "<font");
    replaceAll(content, "</span>", "</font>");
  }
	
  void clearTBody() {
    replaceAll(content, "<tbody>", "");
    replaceAll(content, "</tbody>", "");
  }

  void clearFragments() {
    replaceAll(content, "<!--StartFragment-->", "");
    replaceAll(content, "<!--EndFragment-->", "");
  }
  
  /**
   * Searches the mirror rather than the content parameter, so case is ignored; each scan restarts
   * at 0 and stops once no occurrence is left. Example: in 'a<TBODY>b', <tbody> is found at 1, and
   * offsets 1 to 8 are deleted in both buffers, giving 'ab'.
   */
  void replaceAll(StringBuffer content, String toReplace, String replaceWith) 
  {
    int foundIndex = 0;
    StringBuffer resultLine = lowerCaseContent;
 
    while(foundIndex != -1)
    {
      int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);         
      if(indexOfXHTMLTag == -1)
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);          
      if(indexOfXHTMLTag == -1)           
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
      if(indexOfXHTMLTag == -1){
        foundIndex = -1;
        continue;
      }
      resultLine.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
      content.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
    }
  }

  /**
   * A match counts only if the text right after it equals one of ifFollows; null accepts every
   * match. With ' ' and '>', 'class=note>' is replaced but 'class=notes' is skipped, so the scan
   * moves one past it.
   */
  void replaceAllIfFollows(StringBuffer content, String toReplace, String replaceWith, String [] ifFollows) 
  {
    int foundIndex = 0;
    StringBuffer resultLine = lowerCaseContent;
 
    while(foundIndex != -1)
    {
      int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);         
      if(indexOfXHTMLTag == -1)
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);          
      if(indexOfXHTMLTag == -1)           
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
      if(indexOfXHTMLTag == -1){
        foundIndex = -1;
        continue;
      }

      if(ifFollows != null){
        boolean follows = false;  
        for(int i = 0; i < ifFollows.length; i++){
          int followsStringLength = ifFollows[i].length();
          if(indexOfXHTMLTag + toReplace.length() + followsStringLength > resultLine.length())
            continue;

          String followingString = resultLine.substring(indexOfXHTMLTag + toReplace.length(), indexOfXHTMLTag + toReplace.length() + followsStringLength);
          if(followingString.equals(ifFollows[i])){
            follows = true;
            break;
          }
        }
        if(!follows){
          foundIndex = indexOfXHTMLTag + 1; 
          continue;
        }
      }
      resultLine.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
      content.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
      foundIndex = indexOfXHTMLTag + toReplace.length();
    }    
  }

  void extractStyleSheet() 
  {
    try {
			// Finds only lowercase <style and </style>, because it searches content, not the
			// mirror.
			int styleStart =  content.indexOf("<style");
			int styleEnd = content.indexOf("</style>");
			if(styleStart == -1 || styleEnd == -1) 
			  return;
			while(styleStart != -1) {
			  // Adding 8, the length of </style>, keeps the closing tag in the text passed to
			  // addRule.
			  String styleContent = content.substring(styleStart, styleEnd + 8);
        // A fresh StyleSheet per block means each getStyleClasses pass sees only that block's
        // rules, while styleDefinitions accumulates them.
        internalStyleSheet = new StyleSheet();
        internalStyleSheet.addRule(styleContent);
        getStyleClasses();  // fill initial value in styleDefinitions
        styleStart = content.indexOf("<style", styleEnd);
			  styleEnd = content.indexOf("</style>", styleStart);
      }
		}
		catch (Throwable except) {
			except.printStackTrace();
		}
  }

  /**
   * Class name mapped to a ready attribute text of the form style='...'.
   */
  Hashtable styleDefinitions = new Hashtable();
  StringBuffer styleBuffer;
  /**
   * writeStyle fills styleBuffer for each rule, and the result is wrapped in style='...'. A name
   * like p.note is stored as note; default is stored but left out of the returned list.
   */
  public Vector getStyleClasses()
  {
    Vector styleClasses = new Vector();
    
    StyleSheet styles = internalStyleSheet;
    String styleString = "";
    Enumeration rules = styles.getStyleNames();
    while (rules.hasMoreElements()) 
    {
      String name = (String)rules.nextElement();
      styleBuffer = new StringBuffer();
      writeStyle(name, styles.getStyle(name), false);
      String styleDefinition = new StringBuffer().append("style=\'").append(styleBuffer.toString()).append("\'").toString();
      if(name.indexOf(".") != -1)
        name = name.substring(name.indexOf(".")+1);
      styleDefinitions.put(name, styleDefinition);
      if(!name.equals("default"))  
        styleClasses.addElement(name);
    }
    replaceClassesWithStyles();
    return styleClasses;
  }

  /**
   * When keeping styles, unquoted class=name and tags named like the class gain the style, then
   * the joiner merges neighbours: style='a' style='b' becomes style='a; b'. When discarding, both
   * are deleted.
   */
  void replaceClassesWithStyles()
  {
    Enumeration enumeration = styleDefinitions.keys();    
    StringBuffer contentStringBuffer = new StringBuffer(content.toString().toLowerCase());
    while(enumeration.hasMoreElements()){
      String currentSearchedClass = (String)enumeration.nextElement();
      String currentStyleDef = (String)styleDefinitions.get(currentSearchedClass);

      if(!discardStyles){
        replaceAllIfFollows(content, new StringBuffer().append("class=").append(currentSearchedClass).toString(), currentStyleDef, new String[]{" ", ">"});
        replaceAllIfFollows(content, new StringBuffer().append("<").append(currentSearchedClass).toString(), new StringBuffer().append("<").append(currentSearchedClass).append(" ").append(currentStyleDef).toString(), new String[]{" ", ">"});
        replaceAll(content, "\' style=\'", "; ");
      }
      else {
        replaceAll(content, new StringBuffer().append("class=").append(currentSearchedClass).toString(), "");
        replaceAll(content, "\' style=\'", "");
      }
    }
  }      
	
  /**
   * Writes each CSS.Attribute as 'name: value', with ';' only between entries, and reports whether
   * any was written.
   */
  boolean writeStyle(String name, Style style, boolean outputStyle) 
  {
	  boolean didOutputStyle = false;
	  if (style == null) 
      return false;
	  Enumeration attributes = style.getAttributeNames();
	  if (attributes != null) {
      while (attributes.hasMoreElements()) {
        Object attribute = attributes.nextElement();
        if (attribute instanceof CSS.Attribute) {
          String value = style.getAttribute(attribute).toString();
          if (value != null) {
            if (!outputStyle) 
              outputStyle = true;
            if (!didOutputStyle) 
              didOutputStyle = true;
            else 
              write(";");
            write(attribute.toString());
            write(": ");
            write(value);
          }
        }
      }
	  }
	  return didOutputStyle;
  }
		
  void write(String output) 
  {
    styleBuffer.append(output);
  }

  /**
   * Must be set before cleanHTML; it switches class handling to deletion and enables the final
   * stripping pass.
   */
  boolean discardStyles = false;
  public void setDiscardStyleInfo(boolean discardStyles)
  {
    this.discardStyles = discardStyles;
  }

  public static void main(String [] args)
  {
    HTMLCleaner htmlClean = new HTMLCleaner();
    htmlClean.cleanHTML("<o:p>kojo e goliam<tbody> pirliak</tbody><o:p>he-he koje");
  }

  /**
   * If any single-quoted style=' exists, only that form is stripped; otherwise style=" is
   * stripped. The closing quote is searched from 8 characters in, which skips ' style=' and its
   * quote, so <p style='color: red'>x becomes <p>x.
   */
  public StringBuffer discardAllStyleInformation()
  {
    int foundIndex = 0;
    StringBuffer resultLine = content;
    String toReplace = " style=\"";
    String endToReplace = "\"";
    String replaceWith = "";
    if(resultLine.indexOf(" style=\'") != -1){
      toReplace = " style=\'";
      endToReplace = "\'";
    }
 
    while(foundIndex != -1)
    {
      int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);         
      if(indexOfXHTMLTag == -1)
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);          
      if(indexOfXHTMLTag == -1)           
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
      if(indexOfXHTMLTag == -1){
        foundIndex = -1;
        continue;
      }

      int indexOfEndXHTMLTag = resultLine.indexOf(endToReplace, indexOfXHTMLTag+8);
      resultLine.replace(indexOfXHTMLTag, indexOfEndXHTMLTag + 1, replaceWith);
    }
    return resultLine;
  }
	
}
