/*
 * Extends Swing's StyleSheet so that rule parsing, imports, colour values and selector lookup go
 * through the editor's own code, and adds queries used when rendering tracked changes. Text from
 * addRule, loadRules, getDeclaration and importStyleSheet passes through the inner ECssParser
 * callback. That callback splits selectors, normalises values through addCSSAttribute, and hands
 * each finished rule to StyleSheet's private addRule through a reflected Method. Imports recurse
 * through importStyleSheet, and a set of in-progress URLs breaks cycles. Named styles are kept in
 * a map plus an insertion-ordered name list. The track-changes methods read operations from an
 * OperationManager that must be set first; without one they report nothing.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.BoxPainterAttributeSet;
import com.lorvoria.editlive.java2.editor.css.ECSSParser;
import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.css.URLValue;
import com.lorvoria.editlive.java2.editor.css.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.SetPropertiesOperation;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.util.CSSUtils;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/** Lorvoria version of StyleSheet.
 * 
 */

public class LorvoriaStyleSheet extends StyleSheet {
  /**
   * Shared zero-length result that getTrackChangesSplitPoints returns when no operation manager
   * has been set.
   */
  private static final int[] EMPTY_INT_ARRAY = new int[0];

  private static final Log log = LogFactory.getLog(LorvoriaStyleSheet.class);
    
  /**
   * Created lazily, together with _orderedStyleNames, by whichever of addStyle, removeStyle or
   * getStyle runs first.
   */
  private Map _styles;
  private Vector _orderedStyleNames;
  /**
   * Passed to LorvoriaHTMLWriter.correctCapitalization whenever a selector is parsed.
   */
  private boolean _outputXML;
  
  /**
   * Consulted only by addCSSAttribute, for colour keys, before the short-hex expansion is tried.
   */
  private static Map _colorNames;

  /**
   * Source of the operations behind every track-changes query; stays null until
   * setOperationManager is called.
   */
  private OperationManager _manager;

  private List _imports = new ArrayList();

  // The URLs of the sheets being imported further up the import chain.
  private Set _importing = new HashSet();

  static {
          // put the colours in.... enough of them anyway...
      _colorNames = new HashMap();
      // Keys are lower case and addCSSAttribute looks the value up exactly as given, so a
      // mixed-case name misses this map and goes straight to short-hex expansion and
      // stringToColor.
      _colorNames.put("aliceblue", "#F0F8FF");
      _colorNames.put("antiquewhite", "#FAEBD7");
      _colorNames.put("aquamarine", "#7FFFD4");
      _colorNames.put("azure", "#F0FFFF");
      _colorNames.put("beige", "#F5F5DC");
      _colorNames.put("bisque", "#FFE4C4");
      _colorNames.put("blanchedalmond", "#FFEBCD");
      _colorNames.put("blueviolet", "#8A2BE2");
      _colorNames.put("brown", "#A52A2A");
      _colorNames.put("burlywood", "#DEB887");
      _colorNames.put("cadetblue", "#5F9EA0");
      _colorNames.put("chartreuse", "#7FFF00");
      _colorNames.put("chocolate", "#D2691E");
      _colorNames.put("coral", "#FF7F50");
      _colorNames.put("cyan", "#00FFFF");
      _colorNames.put("darkblue", "#00008B");
      _colorNames.put("darkcyan", "#008B8B");
      _colorNames.put("darkgoldenrod", "#B8860B");
      _colorNames.put("darkgray", "#A9A9A9");
      _colorNames.put("darkgreen", "#006400");
      _colorNames.put("darkkhaki", "#BDB76B");
      _colorNames.put("darkmagenta", "#8B008B");
      _colorNames.put("darkolivegreen", "#556B2F");
      _colorNames.put("darkorange", "#FF8C00");
      _colorNames.put("darkorchid", "#9932CC");
      _colorNames.put("darkred", "#8B0000");
      _colorNames.put("darksalmon", "#E9967A");
      _colorNames.put("darkseagreen", "#8FBC8F");
      _colorNames.put("darkslateblue", "#483D8B");
      _colorNames.put("darkslategray", "#2F4F4F");
      _colorNames.put("darkturquoise", "#00CED1");
      _colorNames.put("darkviolet", "#9400D3");
      _colorNames.put("deeppink", "#FF1493");
      _colorNames.put("deepskyblue", "#00BFFF");
      _colorNames.put("lightblue", "#ADD8E6");
      _colorNames.put("lightcoral", "#F08080");
      _colorNames.put("lightcyan", "#E0FFFF");
      _colorNames.put("lightgoldenrodyellow", "#FAFAD2");
      _colorNames.put("lightgreen", "#90EE90");
      _colorNames.put("lightgrey", "#D3D3D3");
      _colorNames.put("lightpink", "#FFB6C1");
      _colorNames.put("lightsalmon", "#FFA07A");
      _colorNames.put("lightseagreen", "#20B2AA");
      _colorNames.put("lightskyblue", "#87CEFA");
      _colorNames.put("lightslategray", "#778899");
      _colorNames.put("lightsteelblue", "#B9C4DE");
      _colorNames.put("lightyellow", "#FFFFE0");
      _colorNames.put("limegreen", "#32CD32");
      _colorNames.put("orange", "#FFA500");
      _colorNames.put("", "black");
      
      
  }
  
  /** Construct a Lorvoria Style Sheet object - the default styles for the HTML editor should go in when
   * the method is called. */
  
  public LorvoriaStyleSheet(StyleSheet defaultStyles, boolean xmlOutput) {
    _outputXML = xmlOutput;
    // With null defaults, _defaultStyles stays unset and getDefaultFontSize returns null.
    if (defaultStyles != null) {
      _defaultStyles = defaultStyles;
      // The defaults are linked as a child sheet, so their rules take part in lookups, and the
      // same sheet is also kept for getDefaultFontSize.
      this.addStyleSheet(defaultStyles);
    }
  }
  
  
  public LorvoriaStyleSheet(boolean xmlOutput) {
    _outputXML = xmlOutput;
  }
    
  /** Get the font size of the body rule of the default styles.
   * @return - the font size, or null if there is none.
   */
  
  
  public Object getDefaultFontSize() {
    // Reads the raw CSS font-size of the default sheet's body rule, not a value resolved through
    // this sheet.
    if (_defaultStyles != null) {
      Style style = _defaultStyles.getRule("body");
      if(style != null) {
        Object tmp = style.getAttribute(CSS.Attribute.FONT_SIZE);
        return tmp;
      }
    }
    return null;
  }
  
  /** This actually adds a named style in and also updates our internal store of data. */
  public Style addStyle(String nm, Style parent) {
    // A null name still yields a style, but it is not recorded and so can't be found through
    // getStyle or getStyleNames. Adding a name twice replaces its map entry but appends the name
    // to the ordered list again.
    Style style = new StyleContext.NamedStyle(nm, parent);
    if (nm != null) {
      if (_styles == null) {
        _styles = new HashMap();
        _orderedStyleNames = new Vector();
      }
      _styles.put(nm, style);
      _orderedStyleNames.add(nm);
    }
    return style;
  }
  
  public void removeStyle(String nm) {
    if (_styles == null) {
      _styles = new HashMap();
      _orderedStyleNames = new Vector();
    }
    // Only the map entry is removed; the ordered name list keeps the name.
    _styles.remove(nm);
  }
  
  
  public Style getStyle(String nm) {
    if (_styles == null) {
      _styles = new HashMap();
      _orderedStyleNames = new Vector();
    }
    return (Style)_styles.get(nm);
  }
  
  public Enumeration getStyleNames() {
    // Needs one of addStyle, removeStyle or getStyle to have run first, since _orderedStyleNames
    // is only created by them.
    return _orderedStyleNames.elements();
  }
    
  /**
   * Receives callbacks from ECSSParser and collects selectors and property/value pairs until
   * endRule turns them into stylesheet rules. Each public entry point builds a fresh instance, and
   * parse resets its state, so one instance handles one input at a time.
   */
  protected class ECssParser implements ECSSParser.CSSParserCallback {
    /**
     * Each element is a String[] holding the tokens of one comma-separated selector, built by
     * endSelector.
     */
    Vector selectors = new Vector();
    Vector selectorTokens = new Vector();
    String propertyName;
    MutableAttributeSet declaration = new SimpleAttributeSet();
    boolean parsingDeclaration;
    boolean isLink;
    URL base;
    ECSSParser parser = new ECSSParser();
    
    public AttributeSet parseDeclaration(String string) {
      // An IOException is logged and turned into a null result rather than thrown.
      try {
        return parseDeclaration(new StringReader(string));
      } catch (IOException ioe) {
        log.debug("Failed to parse declaration: " + string, ioe);
        return null;
      }
    }
    
    public AttributeSet parseDeclaration(Reader r) throws IOException {
      // Reuses the current base field; for a fresh parser, such as the one getDeclaration creates,
      // this is null. Passing true makes ECSSParser treat the input as a bare list like "color:
      // red; margin: 0".
      parse(base, r, true, false);
      return declaration.copyAttributes();
    }
    
    public void parse(URL base, Reader r, boolean parseDeclaration,
                            boolean isLink) throws IOException {
      this.base = base;
      this.isLink = isLink;
      this.parsingDeclaration = parseDeclaration;
      
      // Clears anything left from an earlier parse so that selectors and values never leak between
      // inputs.
      declaration.removeAttributes(declaration);
      selectorTokens.removeAllElements();
      selectors.removeAllElements();
      propertyName = null;
      
      parser.parse(r, this, parseDeclaration);
    }
    
    public void handleImport(String importString) {
      // CSSUtils resolves the @import argument against the base of the sheet currently being read,
      // so nested imports resolve relative to their own file.
      URL url = CSSUtils.getImportURL(base, importString);
      if (url != null) {
        importStyleSheet(url);        
        // A reference comparison: only imports written directly in this sheet's own text are
        // recorded, not imports found inside imported files.
        if (base == getBase()) {
          addImportedStyleSheet(importString);
        }
      }
    }

    public void handleSelector(String selector) {
      // need to correct the case
      selector = LorvoriaHTMLWriter.correctCapitalization(selector, false, _outputXML);
      // split the selector string on commas into separate selectors
      StringBuffer part = new StringBuffer();      
      // Commas close a selector: the text before each comma becomes a token and endSelector seals
      // the group. For "h1,h2", ["h1"] is sealed at the comma and "h2" waits in selectorTokens
      // until startRule seals it.
      for(int i = 0; i < selector.length(); i++) {
        char c = selector.charAt(i);
        
        if(c == ',') {
          selectorTokens.addElement(part.toString());
          endSelector();
          part.setLength(0);
        }
        else {
          part.append(c);
        }
      }
      // Text after the last comma stays pending, so selectors can keep accumulating tokens across
      // several handleSelector calls.
      if(part.length() > 0) {
        selectorTokens.add(part.toString());
      }
    }
    
    public void startRule() {
      // Seals any selector still pending from handleSelector before declarations begin.
      if(selectorTokens.size() > 0)
        endSelector();
      propertyName = null;
    }
    
    public void handleProperty(String property) {
      // Lower-cased so CSS.getAttribute and LorvoriaCSSAttributes match regardless of how the
      // property was written.
      propertyName = property.toLowerCase();
    }
    
    public void handleValue(String value) {
      
      if (propertyName != null) {
        // Values read from a sheet whose base differs from this sheet's own, such as imported or
        // linked sheets, are passed through CSSUtils.updateURLValue with that base.
        if (base != getBase()) {
          value = CSSUtils.updateURLValue(base, value);
        }
        CSS.Attribute cssKey = CSS.getAttribute(propertyName);
        // Property names unknown to CSS.Attribute fall back to the Lorvoria attribute set.
        if (cssKey == null) {
          // could be one of our LorvoriaAttributes
          cssKey = LorvoriaCSSAttributes.getCSSAttribute(propertyName, Boolean.FALSE);
        }
        Object parsedValue = value;
        // These shorthand keys are stored as a nested attribute set of longhands instead of a
        // plain string.
        if (cssKey == CSS.Attribute.MARGIN || cssKey == CSS.Attribute.PADDING || cssKey == CSS.Attribute.FONT || cssKey == CSS.Attribute.BACKGROUND || cssKey == CSS.Attribute.BORDER_WIDTH || cssKey == CSS.Attribute.LIST_STYLE) {
          parsedValue =  expandShorthand(value, cssKey);
        }
        declaration.addAttribute(cssKey, parsedValue);
        // Cleared so that a stray value with no preceding property is ignored.
        propertyName = null;
      }
    }
    
    /** Expand shorthand value such as margin or padding.
     * 
     * @param value - a shorthand, eg. 1px 2px 3px 4px.
     * @param cssKey - the attribute, eg. <code>CSS.Attribute.PADDING</code>
     * @return the attribute set with longhands :-).
     */
    
    private SimpleAttributeSet expandShorthand(String value, CSS.Attribute cssKey) {
      final String stringValue = value;
      // Overriding toString keeps the original shorthand text available, for example "1px 2px",
      // while the set's contents hold the expanded longhands.
      SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet() {
        public String toString() {
          return stringValue;
        }
      };
      
      addCSSAttribute(simpleAttributeSet, cssKey, value);
      return simpleAttributeSet;
    }
    
    
    public void endRule() {
      // Every selector collected for the rule receives the same declaration. An empty token array
      // is skipped.
      int n = selectors.size();
      for (int i = 0; i < n; i++) {
        String[] selector = (String[])selectors.elementAt(i);
        if(selector.length > 0) {
          try {
            Boolean bIsLink;
            if(isLink) {
              bIsLink = Boolean.TRUE;
            }
            else {
              bIsLink = Boolean.FALSE;
            }
            Object[] params = {selector, declaration, bIsLink};
            // Calls StyleSheet's private addRule(String[], AttributeSet, boolean). If the static
            // lookup failed, ADD_RULE_METHOD is null and the resulting exception is caught and
            // logged, so the rule is dropped.
            ADD_RULE_METHOD.invoke(LorvoriaStyleSheet.this, params);
          } 
          catch(Exception e) {
            log.error("Failed to add stylesheet rule.", e);
          }
        }
      }
      // Reset only after all selectors of the rule have been added, ready for the next rule.
      declaration.removeAttributes(declaration);
      selectors.removeAllElements();
    }
    
    public void endSelector() {
      // Freezes the pending tokens into one selector array and empties the token list for the next
      // selector.
      String[] selector = new String[selectorTokens.size()];
      selectorTokens.copyInto(selector);
      selectors.addElement(selector);
      selectorTokens.removeAllElements();
    }
  }
  
  public void addRule(String rule) {
    if(rule != null) {
      // Parses with this sheet's base, so handleValue leaves URLs unchanged. Any exception, not
      // only an IOException, is logged and swallowed.
      ECssParser parser = new ECssParser();
      try {
        parser.parse(getBase(), new StringReader(rule), false, false);
      } catch (Exception ioe) {
        log.debug("Exception while parsing stylesheet rule.", ioe);
      }
    }
  }
  
  public AttributeSet getDeclaration(String decl) {
    // A null declaration yields the shared empty set instead of being parsed.
    if(decl == null)
      return javax.swing.text.SimpleAttributeSet.EMPTY;
    ECssParser parser = new ECssParser();
    return parser.parseDeclaration(decl);
  }
  
  public void loadRules(Reader in, URL ref) throws IOException {
    // When ref differs from getBase(), url values in the loaded rules are passed through
    // CSSUtils.updateURLValue with ref.
    ECssParser parser = new ECssParser();
    parser.parse(ref, in, false, false);
  }

  /** Download a stylesheet form the url.
   * 
   * @param url - the url to access the text from.
   * @return a string containing the stylesheet - null if there was an exception.
   */

  public static String downloadStylesheet(URL url) {
    String css = null;    
    try {
      log.debug("Downloading Stylesheet.");
      // Any Throwable, including errors, is logged at debug level and turns into a null result,
      // which callers treat as nothing to import.
      css = new HttpManagerImpl().getText(url);
    } catch (Throwable e) {
      log.debug("Failed to load stylesheet.", e);
    }
    return css;
  }

  public void importStyleSheet(URL url) {
    // A sheet that is already being imported further up the chain is skipped.
    String href = url.toExternalForm();
    // HashSet.add returns false for an href already in progress. If A imports B and B imports A,
    // the inner import of A returns here instead of recursing forever.
    if (!_importing.add(href)) {
      return;
    }
    String css = downloadStylesheet(url);
    if (css != null) {    
      try {
        Reader r = new StringReader(css);
        ECssParser parser = new ECssParser();
        // isLink true is passed through endRule to StyleSheet's addRule for every rule of the
        // downloaded sheet.
        parser.parse(url, r, false, true);
        r.close();
      } catch (Throwable e) {
        log.debug("Failed to load stylesheet.", e);
      }
    }
    // Removed once this import is finished, so a later, non-nested import of the same URL is read
    // again.
    _importing.remove(href);
  }

  /** Add the various attributes to the the collection of attributes controlling a
   * view.
   */
  public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String string) {
    // Colour values are normalised first: a known name becomes its hex form, otherwise "#abc" is
    // widened to "#aabbcc".
    if(key == CSS.Attribute.COLOR || key == CSS.Attribute.BACKGROUND_COLOR || key == CSS.Attribute.BORDER_COLOR) {
      String convertedValue = (String)_colorNames.get(string);
      if(convertedValue != null)
        string = convertedValue;
      else
        string = convertShortColors(string);
      
      // if the colour can't be parsed, store the raw value under the
      // attribute's name and stop here.
      Color color = stringToColor(string);
      // An unparsable colour is stored under the attribute's name string rather than the
      // CSS.Attribute key, and no further processing happens.
      if(color == null) {
        attr.addAttribute(key.toString(), string);
        return;
      }
    }
    
      // only attributes known to CSS are handled here
    if(CSS.getAttribute(key.toString()) != null) {
      
      // Lengths containing "em" drop their last two characters before parsing, so "2em" gives 2.0.
      if(key == CSS.Attribute.WIDTH || key == CSS.Attribute.HEIGHT) {
        if(string.toLowerCase().indexOf("em") > 0) {
          try {
            float value = Float.valueOf(string.substring(0, string.length() - 2));
            
            // Builds a CSS length value through reflection on the private
            // value classes nested in javax.swing.text.html.CSS.
            
            Class[] cssArray = (cssClass == null ? (cssClass = loadClass("javax.swing.text.html.CSS")) : cssClass).getDeclaredClasses();
            // Finds the nested CssValue class, which declares the svalue field that LengthValue
            // inherits.
            Class cvClass = null;
            for(int i = 0; i < cssArray.length; i++) {
              if(cssArray[i].getName().equalsIgnoreCase("javax.swing.text.html.CSS$CssValue"))
                cvClass = cssArray[i];
            }
            if(cvClass != null) {
              for(int i = 0; i < cssArray.length; i++) {
                if(cssArray[i].getName().equalsIgnoreCase("javax.swing.text.html.CSS$LengthValue")) {
                  Class lvClass = cssArray[i];
                  // The LengthValue is built through its no-argument constructor, then span gets
                  // the number and svalue the original text. For "2em" these are 2.0 and "2em".
                  Constructor lvCons = lvClass.getDeclaredConstructor(new Class[0]);
                  lvCons.setAccessible(true);
                  Object lv = lvCons.newInstance(new Object[0]);
                  
                  Field span = lvClass.getDeclaredField("span");
                  span.setAccessible(true);
                  Field svalue =  cvClass.getDeclaredField("svalue");
                  svalue.setAccessible(true);
                  span.setFloat(lv, value);
                  svalue.set(lv, string);
                  attr.addAttribute(key, lv);
                }
              }
            }
          }
          catch(Exception e) {
            e.printStackTrace();
          }
        }
      }
      
    
      
      // For background shorthands, spaces are stripped between "rgb" and the first ")" after it.
      // "url(a) rgb(1, 2, 3) repeat" becomes "url(a) rgb(1,2,3) repeat".
      if (key == CSS.Attribute.BACKGROUND) {
          if (string.indexOf("rgb") >=0) {
            //Parse for color rgb(255, 255, 255) and making the color value
            //rgb(255,255,255)
              int rgbStart = string.indexOf("rgb");
              int rgbEnd = string.indexOf(")", string.indexOf("rgb"));
              String newString = string.substring(0, rgbStart);
              for (int i=rgbStart; i<rgbEnd; i++) {
                  if (string.charAt(i) != ' ') newString += string.charAt(i);
              }

              string = newString+string.substring(rgbEnd,string.length());

          } 
          else if (string.indexOf("#") >= 0) {
              int index = string.indexOf("#");
              // Only the first '#' is examined. "#fff repeat" becomes "#ffffff repeat", while
              // "#ffffff repeat" is left alone because no whitespace follows the first four
              // characters.
              if (isShorthandColor(string, index)) {
                  // only do this if we actually find a shorthand
                  String longColor = convertShortColors(string.substring(index, index + SHORTHAND_COLOR_SIZE));
                  string = string.substring(0, index) + longColor + string.substring(index + SHORTHAND_COLOR_SIZE);
              }
          }
      }
            
      // The list-style properties bypass StyleSheet's own handling: type is stored raw, the
      // shorthand is split by parseListStyle, and image is wrapped in URLValue except for none and
      // inherit.
      if (key == CSS.Attribute.LIST_STYLE_TYPE) {
          attr.addAttribute(key, string);
      } else if (key == CSS.Attribute.LIST_STYLE) {
          parseListStyle(attr, string);
      } else if (key == CSS.Attribute.LIST_STYLE_IMAGE) {
        if (string != null && !string.equalsIgnoreCase("none") && !string.equalsIgnoreCase("inherit")) {
          attr.addAttribute(key, new URLValue(string));
        } else {
          attr.addAttribute(key, string);
        }
      } else
      {
        // Every other known CSS key, including colours that parsed, falls back to StyleSheet's own
        // conversion.
        super.addCSSAttribute(attr, key, string);
      }   
    }
    else {
      // Keys CSS.getAttribute does not recognise, such as LorvoriaCSSAttributes, are stored as the
      // raw string.
      attr.addAttribute(key, string);
    }
      
  }
  
  private boolean isShorthandColor(String string, int index) {
    // True only when the four characters at index are bounded by start or whitespace on the left
    // and by end or whitespace on the right. "x#abc" fails, "#abc" and "a #abc b" pass.
    return index >= 0 && index + SHORTHAND_COLOR_SIZE <= string.length() && (index == 0 || Character.isWhitespace(string.charAt(index - 1))) && (index + SHORTHAND_COLOR_SIZE == string.length() 
          || Character.isWhitespace(string.charAt(index + SHORTHAND_COLOR_SIZE)));
  }

  private final static String SHORTHAND_COLOR = "#FFF";
  /**
   * Four, the length of a "#rgb" colour including the '#'.
   */
  private final static int SHORTHAND_COLOR_SIZE = SHORTHAND_COLOR.length();

  String convertShortColors(String string) {
    if (string.startsWith("#")) {
      // Only exactly four-character "#" strings are doubled; every other input, names included,
      // comes back unchanged.
      if (string.length() == 4) {
        // Translate #FFF to #FFFFFF
        string = "#" + 
            string.charAt(1) + string.charAt(1) +
            string.charAt(2) + string.charAt(2) + 
            string.charAt(3) + string.charAt(3);
        
        return string;
      }
    }
    return string;
  }

  /** Convert a string to color considering all the possible values.
   * 
   * @param color - a hex value, a short rgb or one of the colour names, black, yellow, etc.
   * @return the colour represented by the string.
   */

  public Color stringToColor(String color) {
    // Named colours are not looked up here; only short-hex expansion happens before EColorValue
    // parses the text.
    return EColorValue.parseCSSValue(convertShortColors(color));
  }
  
   
  //Sample format. <ul><li>abc</li></ul> <ul type=circle><li>abc</li></ul> <ul type=image url(image.jpg)><li>abc</li></ul> 
  private void parseListStyle(MutableAttributeSet attr, String value) {
      // Tokens are whitespace-separated. "square inside" sets type square and position inside.
      StringTokenizer st = new StringTokenizer(value);
      while(st.hasMoreTokens()) {
          String token = st.nextToken();
          // Once type is "none", every later token is ignored. "none square" sets type, image and
          // position to none, and square is skipped.
          if(attr.containsAttribute(CSS.Attribute.LIST_STYLE_TYPE, "none"))
              continue;
          
          if( token.equalsIgnoreCase("outside") || token.equalsIgnoreCase("inside") ) {
              attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, token);
          } else if( token.equalsIgnoreCase("none") ) {
              attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, token);
              attr.addAttribute(CSS.Attribute.LIST_STYLE_IMAGE, token);
              attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, token);
              
          } else if( token.toLowerCase().startsWith("url") ) {
              // defer to addCSSAttribute so the image url is wrapped in a URLValue
              addCSSAttribute(attr, CSS.Attribute.LIST_STYLE_IMAGE, token);
          } else if( token.equalsIgnoreCase("inherit") ) {
              attr.addAttribute(CSS.Attribute.LIST_STYLE, token);
          }
          else {
			// Any token not matched above is taken as the list style type, so a later unrecognised
			// token overwrites an earlier one.
			attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, token);
          }
      }
  }
  
  /** Override <code>addAttribute</code> so that a justified alignment is added as left alignment.
   * 
   * @param old - the old attributes
   * @param key - the key
   * @param value - the new value
   * @return an Attribute set that contains the original attributes plus the added one.
   */
  
  public AttributeSet addAttribute(AttributeSet old, Object key, Object value) {

    if(key == StyleConstants.Alignment) {
      // 3 and 0 are StyleConstants.ALIGN_JUSTIFIED and ALIGN_LEFT.
      if(value != null && value.equals(new Integer(3))) {
        value = new Integer(0);
      }
    }

    return super.addAttribute(old, key, value);
  }

  public ViewAttributeSet getStyleAttributesFor(Element elem) {
    // Each call builds a new ViewAttributeSet tied to this sheet and the element.
    return new ViewAttributeSet(this, elem);
  }

  public AttributeSet getViewAttributes(View v) {
    // Same as getStyleAttributesFor, using the view's element.
    Element element = v.getElement();
    return new ViewAttributeSet(this, element);
  }

  /**
   * The attributes used to render a given tag against
   * the current set of rules.  This is implemented to
   * fetch the attributes from the StyleSheet that apply
   * based upon the ancestory of the given element and
   * the element itself.  If there are no rules for this
   * context, this will return the empty set.
   *
   * @param t the tag
   * @param e the element
   * @return the set of CSS attributes.
   */
  public Style getRule(HTML.Tag t, Element e) {
      // Builds a descendant selector from the root down to the element. An attribute set stored
      // under the tag itself, as for character-level tags, is pushed first so that it pops last.
      Stack elementStack = new Stack();
      Object tagValue = e.getAttributes().getAttribute(t);
      if (tagValue instanceof AttributeSet) {
          elementStack.push(tagValue);
      }
      // Pushed from the element up to the root, so popping yields the root first. A p inside body
      // inside html gives " html body p".
      for (Element tmp = e; tmp != null; tmp = tmp.getParentElement()) {
          elementStack.push(tmp.getAttributes());
      }
      StringBuffer finalKey = new StringBuffer();
      while (!elementStack.isEmpty()) {
          AttributeSet attr = (AttributeSet)elementStack.pop();
          finalKey.append(" ");
          // A level without its own tag uses the requested tag name instead.
          HTML.Tag tag = ElementUtils.getTag(attr);
          if (tag == null) {
              // no tag associated with this level, use the specified
              finalKey.append(t);
          } else {
              finalKey.append(tag);
          }
          // Append the ID and CLASS attributes.
          if (attr.isDefined(HTML.Attribute.ID)) {
              // Gives keys such as " body p#intro.note". The separators are swapped under Java 4,
              // matching the rewriting done by getRule(String).
              finalKey.append(ID_SELECTOR);
              finalKey.append(attr.getAttribute(HTML.Attribute.ID));
          }
          if (attr.isDefined(HTML.Attribute.CLASS)) {
              finalKey.append(CLASS_SELECTOR);
              finalKey.append(attr.getAttribute(HTML.Attribute.CLASS));
          }
      }
      // Goes to StyleSheet directly, so this already-built key skips getRule(String)'s separator
      // swap.
      return super.getRule(finalKey.toString());
  }

  private static String ID_SELECTOR = "#";
  private static String CLASS_SELECTOR = ".";
  static {
    // Under Java 4, '.' marks ids and '#' marks classes in keys passed to StyleSheet.
    if (VersionUtils.isJava4()) {
      ID_SELECTOR = ".";
      CLASS_SELECTOR = "#";
    }
  }

    /** Get the rule for this particular selector.
     *
     * @param selector - a valid selector.
     * @return the rule or null if there isn't one.
     */

    public Style getRule(String selector) {
      if (VersionUtils.isJava4()) {
        StringBuffer buf = new StringBuffer(selector);
        // Each separator is replaced by another single character, so indexes in buf stay aligned
        // with selector. "p.note#x" becomes "p#note.x".
        for (int i = 0; i < selector.length(); i++) {
          char c = selector.charAt(i);
          if (c == '.') {
            replaceCharacterInBuffer(buf, i, CLASS_SELECTOR);
          } else if (c == '#') {
            replaceCharacterInBuffer(buf, i, ID_SELECTOR);
          }
        }
        selector = buf.toString();
      }
        return super.getRule(selector);
    }

  private void replaceCharacterInBuffer(StringBuffer buf, int i, String selector) {
    buf.replace(i, i + 1, selector);
  }

   public BoxPainter getBoxPainter(AttributeSet a) {
       // Wraps the attributes in BoxPainterAttributeSet before StyleSheet builds its painter from
       // them.
       AttributeSet boxAttributeSet = new BoxPainterAttributeSet(a);
       return super.getBoxPainter(boxAttributeSet);
   } 

  public void setOperationManager(OperationManager manager) {
    // Must be called before the track-changes queries return anything; passing null switches them
    // off again.
    _manager = manager;
  }
  
  public int[] getTrackChangesSplitPoints(int start, int end) {
    if (_manager != null) {
      // A TreeSet sorts and removes duplicates, so the result is in ascending order. For start 10
      // and end 50, an operation spanning 20 to 60 adds only 20, because bounds must lie strictly
      // inside the range.
      Set splitPoints = new TreeSet();
      Collection operations = _manager.getOperationsToRenderInRange(start, end);
      Iterator i = operations.iterator();
      while (i.hasNext()) {
        Operation op = (Operation) i.next();
        
        int startAffectedRange = op.getStartAffectedRange();
        if (start < startAffectedRange && startAffectedRange < end) {
          splitPoints.add(new Integer(startAffectedRange));
        }
        
        int endAffectedRange = op.getEndAffectedRange();
        if (start < endAffectedRange && endAffectedRange < end) {
          splitPoints.add(new Integer(endAffectedRange));
        }
      }
      return convertToIntArray(splitPoints);
    } else {
      return EMPTY_INT_ARRAY;
    }
    
  }

  private int[] convertToIntArray(Collection integers) {
    // Copies the values in iteration order, which for the TreeSet above is ascending.
    int[] splitPointArray = new int[integers.size()];
    int offset = 0;
    Iterator i = integers.iterator();      
    while (i.hasNext()) {
      Integer split = (Integer) i.next();
      splitPointArray[offset] = split.intValue();
      offset++;
    }
    return splitPointArray;
  }

  public Color getTrackChangesColor(int startOffset, int endOffset) {
    // get the first operation
    Operation firstOperation = getFirstOperation(startOffset, endOffset);
  	
  	// if we find that operation
  	if (firstOperation != null) {
  	    // Colour comes only from the first operation in the range, as chosen by getFirstOperation.
  	    Color color = _manager.getColorForUser(firstOperation);
  	    // property changes get a translucent colour.
  	    if (firstOperation instanceof SetPropertiesOperation) {
          // Property changes keep the user's colour with alpha 150 out of 255, so they draw
          // translucently.
          color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 150);
  	    }
  	    return color;
      }
    return null;
  }
  
  public boolean isTrackChangesUnderline(int startOffset, int endOffset) {
    Operation firstOperation = getFirstOperation(startOffset, endOffset);
  	if (firstOperation != null) {
  		return firstOperation.isUnderline();
      }
    return false;
  }
  
  public boolean isTrackChangesStrikeThrough(int startOffset, int endOffset) {
    // Unlike the other track-changes queries, this checks every operation in the range, not just
    // the first.
    if (_manager == null) {
      return false;
    }
    Iterator i = _manager.getOperationsToRenderInRange(startOffset, endOffset).iterator();
    while (i.hasNext()) {
      Operation operation = (Operation) i.next();
      if (operation.isStrikeThrough()) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isTrackChangesBackgroundPainted(int startOffset, int endOffset) {
    Operation firstOperation = getFirstOperation(startOffset, endOffset);
    if (firstOperation != null) {
      return firstOperation.isBackgroundColorPainted();
    }
    return false;
  }

  private Operation getFirstOperation(int startOffset, int endOffset) {
    // in the event of an overlapping operation, we only get the first one
    if (_manager != null) {
      Collection operations = _manager.getOperationsToRenderInRange(startOffset, endOffset);
      if (operations.size() > 0) {
        // First in the manager's collection order; later overlapping operations are ignored.
        return (Operation) operations.iterator().next();
      }
    }
    return null;
  }

  void addImportedStyleSheet(String url) {
    // When CSSUtils.extractURLValue yields a value, it replaces the raw @import argument;
    // otherwise the argument is kept as is.
    String extractedURLValue = CSSUtils.extractURLValue(url);
    if (extractedURLValue != null) {
      url = extractedURLValue;
    }
    _imports.add(url);
  }

  public Collection getImportedStyles() {
    // Returns the live list, so later imports show up in a collection already handed out.
    return _imports;
  }

	/** Loads a class by name.
   * 
   * @param className
   * @return the Class object for this class name.
   * @throws NoClassDefFoundError - if the class can't be found.
   */
  
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// Turns the checked exception into an error so the method can be used inside static
			// field initialisers.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

  static final Method ADD_RULE_METHOD;
  static Class cssClass;
  static Class stringArrayClass;
  static Class attributeSetClass;
  static Class styleSheetClass;

  static {
    Method addRule = null;
    // Parameter types of StyleSheet.addRule(String[], AttributeSet, boolean), with the classes
    // cached in static fields on first use.
    Class[] paramTypes = {stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass, attributeSetClass == null ? (attributeSetClass = loadClass("javax.swing.text.AttributeSet")) : attributeSetClass, boolean.class};

    try {
      Class ssClass = styleSheetClass == null ? (styleSheetClass = loadClass("javax.swing.text.html.StyleSheet")) : styleSheetClass;
      // getDeclaredMethod plus setAccessible reach a method that is not public in StyleSheet.
      addRule = ssClass.getDeclaredMethod("addRule", paramTypes);
      addRule.setAccessible(true);
    } catch (Exception e) {
      log.fatal("Failed to retrieve StyleSheet.addRule method.", e);
    }
    // Remains null if the lookup failed; endRule then logs an error for every rule instead of
    // adding it.
    ADD_RULE_METHOD = addRule;
  }
  /**
   * Set only by the constructor that takes default styles; read by getDefaultFontSize.
   */
  StyleSheet  _defaultStyles;

}
