package com.lorvoria.editlive.java2.editor.ui;

import com.lorvoria.editlive.languages.Languages;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Returns the "name" to be shown in GUI elements for a given HTML element tag.
 *
 */
public class ElementNamer {
  /**
   * Values are either Integer resource ids, resolved through Languages at lookup time, or plain
   * Strings registered by putName.
   */
  private final Map _names = new HashMap();


  public ElementNamer() {
    // Integer values are resource ids looked up through Languages
    _names.put("content", new Integer(1555));
    _names.put("p", new Integer(1425)); // Paragraph
    _names.put("h1", new Integer(1424)); // Heading 1
    _names.put("h2", new Integer(1423)); // Heading 2
    _names.put("h3", new Integer(1422)); // Heading 3
    _names.put("h4", new Integer(1421)); // Heading 4
    _names.put("h5", new Integer(1420)); // Heading 5
    _names.put("h6", new Integer(1419)); // Heading 6
    _names.put("pre", new Integer(1418)); // Preformatted
    _names.put("address", new Integer(1417)); // Address
    _names.put("td", new Integer(1416)); // Table cell
    _names.put("th", new Integer(1415)); // Table header
    _names.put("tr", new Integer(1414)); // Table row
    _names.put("table", new Integer(1413)); // Table
    _names.put("li", new Integer(1412)); // List item
    _names.put("ol", new Integer(1411)); // Ordered list
    _names.put("ul", new Integer(1410)); // Unordered list
    _names.put("dd", new Integer(1409)); // Definition listing
    _names.put("dt", new Integer(1408)); // Definition title
    _names.put("dir", new Integer(1407)); // Directory list
    _names.put("menu", new Integer(1406)); // Menu
    _names.put("dl", new Integer(1405)); // Definition list
    _names.put("div", new Integer(1545));
  }


  /**
   * Registers a particular name against an element - this name
   * will be used in preference to the tags own name for this element.
   */
  public void putName(String tag, String tagName) {
    // Keys are lower-cased so lookups in getNameFor match regardless of tag case; a String here
    // replaces any built-in Integer id for that tag.
    _names.put(tag.toLowerCase(), tagName);
  }


  /**
   * Returns the given element 'name' (as appropriate for GUI
   * elements like the paragraph styles combobox etc).
   */
  public String getNameFor(String elementName) {
    elementName = elementName.toLowerCase();
    if (_names.containsKey(elementName)) {
      Object tagName = _names.get(elementName);
      // An Integer is translated on every call, so a language change is picked up without
      // rebuilding the map.
      return (tagName instanceof Integer) ? Languages.getString(((Integer) tagName).intValue()) : tagName.toString();
    } else {
      // Unknown tags fall back to the lower-cased tag itself, e.g. "BLOCKQUOTE" gives
      // "blockquote".
      return elementName;
    }
  }


  /**
   * Returns the given such that it is appropriate to be displayed in
   * the GUI, this version is for styles (which may be tag.class
   * syntax.
   */
  public String getStyleNameFor(String elementName) {
    // A dot at index 0 (".foo") or no dot at all is not treated as tag.class syntax, and neither
    // is a full name that was registered directly.
    int dot= elementName.indexOf('.');
    if (
      dot > 0 &&
      ! _names.containsKey(elementName.toLowerCase())
    ) {
      String tag= elementName.substring(0, dot);
      String styleClass= elementName.substring(dot + 1);
      if (HTML.Tag.SPAN.toString().equals(tag)) {
        // Span styles show only the class, e.g. "span.note" gives ".note".
        return new StringBuffer().append(".").append(styleClass).toString();
      } else {
        // Other tags show the display name of the tag with the class in brackets, e.g. "p.intro"
        // gives the paragraph name followed by " (intro)".
        return new StringBuffer().append(getNameFor(tag)).append(" (").append(styleClass).append(")").toString();
      }
    } else {
      if ("p".equalsIgnoreCase(elementName)) {
        return getTranslationForP();
      } else {
        return getNameFor(elementName);
      }
    }
  }

  /**
   * Uses resource 1503 rather than the 1425 that getNameFor uses, unless a custom String name was
   * registered for "p".
   */
  private String getTranslationForP() {
    Object pName= _names.get("p");
    if (pName instanceof Integer) {
      return Languages.getString(1503);
    } else {
      return (String) pName;
    }
  }

}
