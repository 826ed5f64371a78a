/*
 * Static helpers for a Swing HTML editor built on HTMLDocument and its View tree. One group maps
 * Elements to Views and to embedded form components, and back again, by depth-first walks from the
 * editor's root view. Another answers layout questions (float, display, alignment, layering, image
 * and comment views) by resolving CSS values through style sheet rules. Others rewrite HTML markup
 * as plain strings, or splice element children in an EditorHTMLDocument while posting document and
 * undo events. For table cells, paintViewBorder feeds the per-edge size, color and style resolvers
 * into getBorderStroke and draws each edge as a line; apart from the two dash arrays read there,
 * the class holds no state, so calls need no order.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;

import obnotia.javascript.engine.DocumentElement;

public class ObnotiaUtilities {

  /**
   * Each call starts at offset 0, so it replaces the earliest match present in the document. The
   * search runs paragraph by paragraph: pos is mapped to its paragraph element, and that
   * paragraph's text is scanned from pos - start. On a miss pos advances one character, so the
   * same paragraph is scanned again from each later offset until pos crosses into the next
   * paragraph. Once pos reaches the document's end position the method returns with nothing
   * replaced. Exceptions are printed and end the search.
   */
  static public void findNextOccuranceAndRepalce(String word, String replacement, JTextComponent textComponent, boolean matchCase) {
    int index = -1, pos = -1;

    try {
      while (index == -1) {

        if (pos == -1) {
          pos = 0;
        } else if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
          return;
        }

        Element paragraph = Utilities.getParagraphElement(textComponent, pos);
        int start = paragraph.getStartOffset();

        int end = paragraph.getEndOffset();

        String text = textComponent.getText(start, end - start);

        // With matchCase false, both the paragraph text and word are lowercased, and the index
        // found in the lowered text is used as the offset into the original. For example, word
        // "Cat" matches "cAT", and that span is replaced.
        if (matchCase) {
          index = text.indexOf(word, pos - start);
        } else {
          index = text.toLowerCase().indexOf(word.toLowerCase(), pos - start);
        }

        // The match offset is the paragraph start plus index. The span replaced is word.length()
        // characters long, whatever the length of the replacement.
        if (index != -1) {
          ((AbstractDocument) textComponent.getDocument()).replace(start + index, word.length(), replacement, null);
          pos = start + index + word.length();
          return;
        } else {
          pos++; // Force progress in case word has no match
        }

      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * Builds a debug dump of every attribute name and value. A plain entry is written as a newline,
   * then key=value and a space. A value that is itself an AttributeSet is written as
   * key=**AttributeSet**, then "\n==Inner Set==>" and a recursive dump of that set.
   */
  static public String printAttributeSet(AttributeSet attributes) {
    String s = "";
    Enumeration names = attributes.getAttributeNames();
    while (names.hasMoreElements()) {
      Object key = names.nextElement();
      Object value = attributes.getAttribute(key);
      if (value instanceof AttributeSet) {
        s += key + "=**AttributeSet** ";
        s += "\n==Inner Set==>" + printAttributeSet((MutableAttributeSet) value);
      } else {
        s += "\n" + key + "=" + value + " ";
      }

    }

    return s;
  }

  /**
   * Returns the View associated with a certain element.
   * @param elem the Element for which the View is sought.
   * @param textComponent the JEditorPane which holds the View.
   * @return View associated with the Element.
   */
  static public View getViewForElement(Element elem, JEditorPane textComponent) {
    // Searches the editor's view tree depth-first from the UI root view, visiting children in
    // order, and returns the first view whose element is the same object as elem. Deeper levels
    // are handled by the protected overload below. A parent view is checked before its children,
    // so a view mapping to elem is returned ahead of any descendant that shares the same element.
    // Returns null when no view maps to elem.
    View rootView = textComponent.getUI().getRootView(textComponent);
    for (int i = 0; i < rootView.getViewCount(); i++) {
      View childView = rootView.getView(i);
      if (childView.getElement() == elem) {
        return childView;
      } else if (childView.getViewCount() > 0) {
        View view = getViewForElement(childView, elem);
        if (view != null) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Gets the view associated with this element starting from the root view.
   */
  static protected View getViewForElement(View rootView, Element elem) {
    // Recursive step of the search above. It tests for an identity match first, then descends into
    // any child that has children, and returns the first non-null hit.
    for (int i = 0; i < rootView.getViewCount(); i++) {
      View childView = rootView.getView(i);
      if (childView.getElement() == elem) {
        return childView;
      } else if (childView.getViewCount() > 0) {
        View view = getViewForElement(childView, elem);
        if (view != null) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * True only when the resolved display value, as text, equals "inline" ignoring case. The value
   * is looked up through getStyleSheetCSSValueForElement, so a class or id rule can supply it as
   * well as the set's own attribute.
   */
  static public boolean isDisplayLikeInlineView(AttributeSet attribs, StyleSheet styleSheet) {
    return getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null &&
            getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("inline");
  }

  /**
   * Recognises an image wrapped in two implied blocks. The view's element must be IMPLIED, its
   * first child's element must also be IMPLIED, and that child's first child must be an IMG. Only
   * the first child at each level is inspected, so an image that follows text in the same implied
   * block is not reported.
   */
  static public boolean isItAImageView(View view) {
    if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED)) {
      view = view.getView(0);
      if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0 && matchNameAttribute(view.getView(0).getElement(), HTML.Tag.IMG)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Decides centering in this order: a present align attribute answers alone, then a present
   * text-align answers alone, so align="left" returns false without looking further. Only when
   * neither is set does a CENTER tag return true, and last comes a resolved float value equal to
   * "center", ignoring case.
   */
  static public boolean isFloatCenterView(AttributeSet attribs, StyleSheet styleSheet) {
    if (attribs.getAttribute(HTML.Attribute.ALIGN) != null && attribs.containsAttribute(HTML.Attribute.ALIGN, attribs.getAttribute(HTML.Attribute.ALIGN))) {
      return attribs.getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase("center");
    } else if (attribs.getAttribute(CSS.Attribute.TEXT_ALIGN) != null && attribs.containsAttribute(CSS.Attribute.TEXT_ALIGN, attribs.getAttribute(CSS.Attribute.TEXT_ALIGN))) {
      return attribs.getAttribute(CSS.Attribute.TEXT_ALIGN).toString().equalsIgnoreCase("center");
    }

    if (matchNameAttribute(attribs, HTML.Tag.CENTER)) {
      return true;
    }

    return getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT) != null &&
            getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT).toString().equalsIgnoreCase("center");
  }

  /**
   * An align attribute decides only for TABLE, DIV and IMG elements, and there the test is a
   * case-sensitive search for "left" anywhere in the value. Other tags, or those without align,
   * fall back to the resolved float value, also searched case-sensitively for "left".
   */
  static public boolean isFloatLeftView(AttributeSet attribs, StyleSheet styleSheet) {
    if ((matchNameAttribute(attribs, HTML.Tag.TABLE) || matchNameAttribute(attribs, HTML.Tag.DIV) || matchNameAttribute(attribs, HTML.Tag.IMG))
            && attribs.getAttribute(HTML.Attribute.ALIGN) != null && attribs.containsAttribute(HTML.Attribute.ALIGN, attribs.getAttribute(HTML.Attribute.ALIGN))) {
      return attribs.getAttribute(HTML.Attribute.ALIGN).toString().indexOf("left") != -1;
    }

    return getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT) != null &&
            getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT).toString().indexOf("left") != -1;
  }

  /**
   * Works like isFloatLeftView, except that align is consulted only for TABLE and DIV, not IMG.
   * The float value is lowercased before searching for "right", so float: RIGHT counts while
   * align="RIGHT" does not.
   */
  static public boolean isFloatRightView(AttributeSet attribs, StyleSheet styleSheet) {
    if ((matchNameAttribute(attribs, HTML.Tag.TABLE) || matchNameAttribute(attribs, HTML.Tag.DIV)) && attribs.getAttribute(HTML.Attribute.ALIGN) != null && attribs.containsAttribute(HTML.Attribute.ALIGN, attribs.getAttribute(HTML.Attribute.ALIGN))) {
      return attribs.getAttribute(HTML.Attribute.ALIGN).toString().indexOf("right") != -1;
    }

    if (getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT) != null) {
      String value = getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.FLOAT).toString();
      if (value.toLowerCase().indexOf("right") != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Block counterpart of isDisplayLikeInlineView: true only for a resolved display of "block",
   * compared ignoring case.
   */
  static public boolean isDisplayLikeBlockView(AttributeSet attribs, StyleSheet styleSheet) {
    return getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY) != null &&
            getStyleSheetCSSValueForElement(styleSheet, attribs, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("block");
  }

  /**
   * Resolves display through the Element overload, which reads the style sheet from the element's
   * own document and also consults the rule for the bare tag name. The result can therefore differ
   * from the AttributeSet overload for the same element.
   */
  static public boolean isDisplayLikeBlockView(Element attribs, StyleSheet styleSheet) {
    return getStyleSheetCSSValueForElement(attribs, CSS.Attribute.DISPLAY) != null &&
            getStyleSheetCSSValueForElement(attribs, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("block");
  }

  /**
   * Convenience overloads that unwrap the DocumentElement's element field. For an HTMLEditor, they
   * search its selected editor component.
   */
  static public JComponent getJavaFormItemComponent(DocumentElement elem, HTMLEditor htmlEditor) {
    return getJavaFormItemComponent(elem.element, htmlEditor.getSelectedEditorComponent());
  }

  static public JComponent getJavaFormItemComponent(DocumentElement elem, JEditorPane htmlEditor) {
    return getJavaFormItemComponent(elem.element, htmlEditor);
  }

  /**
   * Finds the element's view and, when that view is a ComponentView, returns the Swing component
   * it hosts. Any other view type, or no view at all, yields null.
   */
  static public JComponent getJavaFormItemComponent(Element elem, JEditorPane htmlEditor) {
    View view = getViewForElement(elem, htmlEditor);
    if (view instanceof ComponentView) {
      return (JComponent) ((ComponentView) view).getComponent();
    } else {
      return null;
    }
  }

  /**
   * Reverse of getJavaFormItemComponent: locates the ComponentView hosting component and returns
   * its element, or null.
   */
  static public Element getElementForJavaFormItemComponent(JComponent component, HTMLEditor htmlEditor) {
    return getElementForJavaFormItemComponent(component, htmlEditor.getSelectedEditorComponent());
  }

  static public Element getElementForJavaFormItemComponent(JComponent component, JEditorPane htmlEditor) {
    View view = getViewForComponent(component, htmlEditor);

    if (view != null) {
      return view.getElement();
    } else {
      return null;
    }
  }

  /**
   * Depth-first search of the pane's view tree for the ComponentView hosting component. A view
   * matches when its component is the target itself, or a JScrollPane whose viewport view is the
   * target, so a widget embedded in a scroll pane is found through its wrapper. Any Throwable
   * raised during the walk, including one from the JComponent cast, makes the whole search return
   * null.
   */
  static public View getViewForComponent(JComponent component, JEditorPane textComponent) {
    try {
      View rootView = textComponent.getUI().getRootView(textComponent);
      for (int i = 0; i < rootView.getViewCount(); i++) {
        View childView = rootView.getView(i);
        if (childView instanceof ComponentView) {
          JComponent viewComponent = (JComponent) ((ComponentView) childView).getComponent();
          if (viewComponent == component) {
            return childView;
          } else if (viewComponent instanceof JScrollPane && ((JScrollPane) viewComponent).getViewport().getView() == component) {
            return childView;
          }
        }

        // Descent continues even below a ComponentView that did not match, so its nested children
        // are still searched.
        if (childView.getViewCount() > 0) {
          View view = getViewForComponent(childView, component);
          if (view != null) {
            return view;
          }
        }
      }
      return null;
    } catch (Throwable thr) {
      return null;
    }

  }

  /**
   * Gets the view associated with this component starting from the root view.
   */
  static protected View getViewForComponent(View rootView, JComponent component) {
    // Recursive step of getViewForComponent, with the same two matching rules. It has no catch of
    // its own, so a failure propagates to the public overload, which turns it into null.
    for (int i = 0; i < rootView.getViewCount(); i++) {
      View childView = rootView.getView(i);
      if (childView instanceof ComponentView) {
        JComponent viewComponent = (JComponent) ((ComponentView) childView).getComponent();
        if (viewComponent == component) {
          return childView;
        } else if (viewComponent instanceof JScrollPane && ((JScrollPane) viewComponent).getViewport().getView() == component) {
          return childView;
        }
      }
      if (childView.getViewCount() > 0) {
        View view = getViewForComponent(childView, component);
        if (view != null) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Walks up from the container's parent, not from the container itself, so passing an HTMLEditor
   * returns the HTMLEditor enclosing it, if any. The first ancestor that is an HTMLEditor is
   * returned. Reaching the top of the hierarchy returns null, as does a null container.
   */
  static public HTMLEditor getHostHTMLEditor(Container container) {
    HTMLEditor htmlEditor = null;
    Container parent = container;
    // Search up the containment hierarchy until we find an
    // HTMLEditor or nothing
    if (container == null) {
      return null;
    }
    while ((parent = parent.getParent()) != null) {
      if (parent instanceof HTMLEditor) {
        htmlEditor = (HTMLEditor) parent;
        return htmlEditor;
      }
      if (parent == null) {
        return null;
      }
    }

    return null;
  }

  /**
   * Same upward walk, starting from the parent of the container that hosts the view. A view that
   * has no container gives null.
   */
  static public HTMLEditor getHostHTMLEditor(View view) {
    Container container = view.getContainer();
    HTMLEditor htmlEditor = null;
    Container parent = container;
    // Search up the containment hierarchy until we find an
    // HTMLEditor or nothing
    if (container == null) {
      return null;
    }
    while ((parent = parent.getParent()) != null) {
      if (parent instanceof HTMLEditor) {
        htmlEditor = (HTMLEditor) parent;
        return htmlEditor;
      }
      if (parent == null) {
        return null;
      }
    }

    return null;
  }

  /**
   * Replaces all occurances of specified string if it is not followed by some
   * another content
   *
   * @param content String
   * @param toReplace String
   * @param replaceWith String
   * @param ifNotFollows String
   * @return String
   */
  static public String replaceAllIfNotFollows(String content, String toReplace, String replaceWith, String ifNotFollows) {
    // Each pass looks for toReplace from foundIndex, trying the exact text first, then its
    // all-lowercase form, then its all-uppercase form. Mixed-case forms other than these are not
    // found. When none of the three occurs, the loop ends.
    int foundIndex = 0;
    String resultLine = content;
    try {
      while (foundIndex != -1) {
        int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
        if (indexOfXHTMLTag == -1) {
          indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
        }
        if (indexOfXHTMLTag == -1) {
          indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
        }
        if (indexOfXHTMLTag == -1) {
          foundIndex = -1;
          continue;
        }
        if (ifNotFollows != null) {
          int followsStringLength = ifNotFollows.length();
          if (followsStringLength <= resultLine.length()) {
            // The text compared starts one character after the match start, not after the end of
            // toReplace. Example: content "<p/>", toReplace "<" and ifNotFollows "p/" compare
            // substring(1, 3) = "p/", so this occurrence is kept and the search moves on one
            // character. When the occurrence is too close to the end, substring throws and the
            // empty catch below returns the text as rewritten so far.
            String followingString = resultLine.substring(indexOfXHTMLTag + 1, indexOfXHTMLTag + 1 + followsStringLength);
            if (followingString.equals(ifNotFollows)) {
              foundIndex = indexOfXHTMLTag + 1;
              continue;
            }
          }
        }

        String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
        String afterTagLine = "";
        afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
        String newLine = beforeTagLine + replaceWith + afterTagLine;
        // Resuming just after the inserted replacement keeps the replacement text from being
        // searched again. Replacing "a" with "aa" in "xa" gives "xaa" and resumes at index 3,
        // which ends the loop instead of repeating forever.
        foundIndex = beforeTagLine.length() + replaceWith.length();
        resultLine = newLine;

      }
    } catch (Throwable thr) {
    }
    return resultLine;
  }

  /**
   * Replaces all occurances of specified string if it is followed by some
   * content
   *
   * @param content String
   * @param toReplace String
   * @param replaceWith String
   * @param ifFollows String[]
   * @return String
   */
  static public String replaceAllIfFollows(String content, String toReplace, String replaceWith, String[] ifFollows) {
    // Replaces an occurrence only when one of the ifFollows strings starts right after it. A null
    // array replaces every occurrence, and an empty array replaces none. Failures are printed, and
    // the partly rewritten text is returned.
    int foundIndex = 0;
    String resultLine = content;
    try {
      while (foundIndex != -1) {
        int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
        if (indexOfXHTMLTag == -1) {
          indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
        }
        if (indexOfXHTMLTag == -1) {
          indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
        }
        if (indexOfXHTMLTag == -1) {
          foundIndex = -1;
          continue;
        }
        if (ifFollows != null) {
          boolean follows = false;
          int followsStringLength;
          for (int i = 0; i < ifFollows.length; i++) {
            followsStringLength = ifFollows[i].length();
            if (followsStringLength <= resultLine.length()) {
              // The candidate suffix begins at the end of the match. Example: content
              // "<br>a<br/>", toReplace "<br", ifFollows {">"}. The first occurrence is followed
              // by ">" and is replaced; the second is followed by "/" and is skipped by advancing
              // foundIndex one character.
              String followingString = resultLine.substring(indexOfXHTMLTag + toReplace.length(), indexOfXHTMLTag + toReplace.length() + followsStringLength);
              // The first matching entry is enough; later entries are not checked.
              if (followingString.equals(ifFollows[i])) {
                follows = true;
                break;

              }
            }

          }
          if (!follows) {
            foundIndex = indexOfXHTMLTag + 1;
            continue;
          }
        }
        String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
        String afterTagLine = "";
        afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
        String newLine = beforeTagLine + replaceWith + afterTagLine;
        foundIndex = beforeTagLine.length() + replaceWith.length();
        resultLine = newLine;

      }
    } catch (Throwable thr) {
      thr.printStackTrace();
    }
    return resultLine;
  }

  /**
   * Replaces all occurances of specified string
   *
   * @param content String
   * @param toReplace String
   * @param replaceWith String
   * @return String
   */
  static public String replaceAll(String content, String toReplace, String replaceWith) {
    // Unlike the conditional variants, this has no catch, so a failure such as a null argument
    // reaches the caller. It uses the same exact, lowercase, uppercase search order and the same
    // rule of resuming after the replacement.
    int foundIndex = 0;
    String resultLine = content;
    while (foundIndex != -1) {
      int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
      if (indexOfXHTMLTag == -1) {
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
      }
      if (indexOfXHTMLTag == -1) {
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
      }

      if (indexOfXHTMLTag == -1) {
        foundIndex = -1;
        continue;

      }
      String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
      String afterTagLine = "";
      afterTagLine = resultLine.substring(indexOfXHTMLTag + toReplace.length());
      String newLine = beforeTagLine + replaceWith + afterTagLine;
      foundIndex = beforeTagLine.length() + replaceWith.length();
      resultLine = newLine;
    }
    return resultLine;
  }

  static public String replaceAllStartTagOccurances(String content, String toReplace, String replaceWith) {
    int foundIndex = 0;
    String resultLine = content;
    // Turns the name into an opening-tag prefix, so "p" is searched as "<p", then in its lowercase
    // and uppercase forms.
    toReplace = "<" + toReplace;
    while (foundIndex != -1) {
      int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
      if (indexOfXHTMLTag == -1) {
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
      }
      if (indexOfXHTMLTag == -1) {
        indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);
      }

      if (indexOfXHTMLTag == -1) {
        foundIndex = -1;
        continue;

      }
      int indexOfEndOfName = indexOfXHTMLTag + toReplace.length();
      // The name must end at whitespace, "/", ">" or the end of the text, so "<p" does not match
      // inside "<pre". A rejected hit moves the search on by one character.
      if (indexOfEndOfName < resultLine.length() && " \t\r\n/>".indexOf(resultLine.charAt(indexOfEndOfName)) == -1) {
        foundIndex = indexOfXHTMLTag + 1;
        continue;
      }
      String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
      String afterTagLine = "";
      // The replaced span runs from "<" through the first ">" after it, taking the whole start tag
      // with its attributes. Example: "<p class=x>hi</p>" with toReplace "p" and replaceWith
      // "<div>" becomes "<div>hi</p>". The end tag is left alone because "</p" does not start with
      // "<p".
      int indexOfEndOfTag = resultLine.indexOf(">", indexOfXHTMLTag);
      // The offset expression reduces to indexOfEndOfTag + 1, the character after ">".
      afterTagLine = resultLine.substring(indexOfXHTMLTag + (indexOfEndOfTag - indexOfXHTMLTag) + 1);
      String newLine = beforeTagLine + replaceWith + afterTagLine;
      foundIndex = beforeTagLine.length() + replaceWith.length();
      resultLine = newLine;
    }
    return resultLine;
  }

  /**
   * Rewrites each self-closing "/>" as ">", so "<br/>" becomes "<br>" and "<br />" becomes "<br
   * >". Only the two-character sequence is looked at, so a "/>" inside attribute values or text is
   * rewritten too.
   */
  static public String convertFromXHTMLtoHTML(String line) {
    int foundIndex = 0;
    String resultLine = line;
    while (foundIndex != -1) {
      int indexOfXHTMLTag = resultLine.indexOf("/>", foundIndex);
      if (indexOfXHTMLTag == -1) {
        foundIndex = -1;
        continue;

      }
      String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);
      String afterTagLine = "";
      if (line.length() > indexOfXHTMLTag + 2) {
        afterTagLine = resultLine.substring(indexOfXHTMLTag + 2);
      }
      String newLine = beforeTagLine + ">" + afterTagLine;
      foundIndex = indexOfXHTMLTag + 2;
      resultLine = newLine;
    }
    return resultLine;
  }

  /**
   * Serialises the element with SimpleHTMLWriter.write, bounded to the element's own start and end
   * offsets. The document must be an HTMLDocument. A write failure is printed, and whatever
   * reached the buffer is returned, possibly an empty string.
   */
  static public String dumpDocumentElement(Element elem) {
    HTMLDocument htdoc = (HTMLDocument) elem.getDocument();
    int start = elem.getStartOffset();
    int end = elem.getEndOffset();
    StringWriter buf = new StringWriter();
    SimpleHTMLWriter htmlw = new SimpleHTMLWriter(buf, htdoc, start, end - start);
    try {
      htmlw.write(elem);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    String origHtml = buf.toString();

    return origHtml;
  }

  /**
   * An element counts as layered when a "position" attribute equal to "absolute" is found. The
   * element's own attributes are checked first, then the style sheet rule resolved for its tag and
   * the element. Both lookups use the plain String key "position", so only values stored under
   * that key are seen.
   */
  static public boolean isLayered(Element elem) {
    if (elem.getAttributes().getAttribute("position") != null && elem.getAttributes().getAttribute("position").equals("absolute")) {
      return true;
    }

    AttributeSet attr = ((HTMLDocument) elem.getDocument()).getStyleSheet().getRule((HTML.Tag) elem.getAttributes().getAttribute(StyleConstants.NameAttribute), elem);

    if (attr != null && attr.getAttribute("position") != null && attr.getAttribute("position").equals("absolute")) {
      return true;
    }

    return false;
  }

  /**
   * Prints one "[index]=value" line per entry to standard output. A null array prints nothing.
   */
  static public void printStringArray(String[] array) {
    if (array == null) {
      return;
    }
    for (int i = 0; i < array.length; i++) {
      System.out.println("[" + i + "]=" + array[i]);
    }
  }

  static public boolean isRightToLeft(JEditorPane editor) {
    // Only the bidi level at offset 0 is consulted, and only level 1 counts. A document whose
    // first run has level 0, or a deeper embedding such as 2, returns false.
    if (getBibiLevel(0, editor) == 1) {
      return true;
    }

    return false;
  }

  static public boolean isRightToLeft(HTMLDocument doc) {
    if (getBibiLevel(0, doc) == 1) {
      return true;
    }

    return false;
  }

  /**
   * Finds the child of the document's bidi root that contains pos and returns the bidi level
   * stored in its attributes.
   */
  static public int getBibiLevel(int pos, HTMLDocument doc) {
    HTMLDocument htdoc = doc;
    Element bidiRoot = htdoc.getBidiRootElement();
    int index = bidiRoot.getElementIndex(pos);
    Element bidiElem = bidiRoot.getElement(index);
    AttributeSet bidiAttrs = bidiElem.getAttributes();
    return StyleConstants.getBidiLevel(bidiAttrs);
  }

  /**
   * The pane's document must be an HTMLDocument.
   */
  static public int getBibiLevel(int pos, JEditorPane editor) {
    HTMLDocument htdoc = (HTMLDocument) editor.getDocument();
    return getBibiLevel(pos, htdoc);
  }

  /**
   * Uses the same IMPLIED, IMPLIED, IMG shape as isItAImageView, but checks at each level that
   * children exist before indexing. An align attribute on the IMG decides alone, compared with
   * "right" ignoring case. Without one, the float value resolved from the image view's attributes
   * must equal "right". Any Throwable is printed and gives false.
   */
  static public boolean isItARightImageView(View view) {
    try {
      if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
        view = view.getView(0);
        if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
          if (matchNameAttribute(view.getView(0).getElement(), HTML.Tag.IMG)) {

            if (matchNameAttribute(view.getView(0).getElement().getAttributes(), HTML.Tag.IMG) && view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null && view.getView(0).getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN))) {
              return view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase("right");
            }

            StyleSheet styleSheet = ((HTMLDocument) view.getElement().getDocument()).getStyleSheet();
            return getStyleSheetCSSValueForElement(styleSheet, view.getView(0).getAttributes(), CSS.Attribute.FLOAT) != null && getStyleSheetCSSValueForElement(styleSheet, view.getView(0).getAttributes(), CSS.Attribute.FLOAT).toString().equalsIgnoreCase("right");
          } else {
            return false;
          }
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (Throwable thr) {
      thr.printStackTrace();
      return false;
    }
  }

  /**
   * Left counterpart of isItARightImageView. The style sheet is fetched before the try block, so a
   * view whose document is not an HTMLDocument throws a ClassCastException to the caller instead
   * of yielding false.
   */
  static public boolean isItALeftImageView(View view) {
    StyleSheet styleSheet = ((HTMLDocument) view.getElement().getDocument()).getStyleSheet();
    try {
      if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
        view = view.getView(0);
        if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
          if (matchNameAttribute(view.getView(0).getElement(), HTML.Tag.IMG)) {

            if (matchNameAttribute(view.getView(0).getElement().getAttributes(), HTML.Tag.IMG) && view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null && view.getView(0).getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN))) {
              return view.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase("left");
            } else {
              return getStyleSheetCSSValueForElement(styleSheet, view.getView(0).getAttributes(), CSS.Attribute.FLOAT) != null && getStyleSheetCSSValueForElement(styleSheet, view.getView(0).getAttributes(), CSS.Attribute.FLOAT).toString().equalsIgnoreCase("left");
            }
          } else {
            return false;
          }
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (Throwable thr) {
      thr.printStackTrace();
      return false;
    }
  }

  /**
   * Null gives false. Matches the IMPLIED, IMPLIED, COMMENT shape, checking only the first child
   * at each level.
   */
  static public boolean isItACommentView(View view) {
    if (view == null) {
      return false;
    }

    if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED)) {
      view = view.getView(0);
      if (matchNameAttribute(view.getElement(), HTML.Tag.IMPLIED) && view.getViewCount() > 0) {
        if (matchNameAttribute(view.getView(0).getElement(), HTML.Tag.COMMENT)) {
          return true;
        }
      }
    }
    return false;

  }

  /**
   * Compares the element's NameAttribute with tag by reference. A missing name, or one that is not
   * an HTML.Tag, gives false.
   */
  static public boolean matchNameAttribute(Element elem,
          HTML.Tag tag) {
    AttributeSet attr = elem.getAttributes();
    Object o = attr.getAttribute(StyleConstants.NameAttribute);
    if (o instanceof HTML.Tag) {
      HTML.Tag name = (HTML.Tag) o;
      if (name == tag) {
        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * AttributeSet form of the same test, used where only attributes are at hand, as in the float
   * and center checks above.
   */
  static public boolean matchNameAttribute(AttributeSet attr,
          HTML.Tag tag) {
    Object o = attr.getAttribute(StyleConstants.NameAttribute);
    if (o instanceof HTML.Tag) {
      HTML.Tag name = (HTML.Tag) o;
      if (name == tag) {
        return true;
      }
      return false;
    }

    return false;
  }

  /**
   * Delegates to the XHTMLWriter-based dump, converting the window from start and end to start and
   * length.
   */
  static public String writeEntireElementContent(Element elem, int start, int end) {
    String content = "";
    content = dumpElementContent(elem, start, end - start);

    return content;
  }

  /**
   * Concatenates the XHTMLWriter dump of each direct child in order. Every child is written with
   * the same start and length window, not with its own offsets.
   */
  static public String writeInternalElementContent(Element elem, int start, int end) {
    String content = "";
    for (int i = 0; i < elem.getElementCount(); i++) {
      Element internalElement = elem.getElement(i);
      content = content + dumpElementContent(elem.getElement(i), start, end - start);
    }

    return content;
  }

  /**
   * Writes elem with XHTMLWriter.writeElementContent, limited to start and length. Errors are
   * printed, and the partial buffer is returned.
   */
  static public String dumpElementContent(Element elem, int start, int length) {
    HTMLDocument htdoc = (HTMLDocument) elem.getDocument();
    StringWriter buf = new StringWriter();
    XHTMLWriter htmlw = new XHTMLWriter(buf, htdoc, start, length);
    try {
      htmlw.writeElementContent(elem);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    String origHtml = buf.toString();

    return origHtml;
  }

  /**
   * Concatenates the SimpleHTMLWriter dump of each direct child, each bounded to that child's own
   * offsets. A leaf element gives an empty string, since it has no children.
   */
  static public String writeInternalElementContent(Element elem) {
    String content = "";
    for (int i = 0; i < elem.getElementCount(); i++) {
      content = content + dumpElementContent(elem.getElement(i));
    }

    return content;
  }

  /**
   * Has the same bounds and error handling as dumpDocumentElement, but calls writeElementContent
   * rather than write on the SimpleHTMLWriter.
   */
  static public String dumpElementContent(Element elem) {
    HTMLDocument htdoc = (HTMLDocument) elem.getDocument();
    int start = elem.getStartOffset();
    int end = elem.getEndOffset();
    StringWriter buf = new StringWriter();
    SimpleHTMLWriter htmlw = new SimpleHTMLWriter(buf, htdoc, start, end - start);
    try {
      htmlw.writeElementContent(elem);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    String origHtml = buf.toString();

    return origHtml;
  }

  /**
   * Inserts child into parent's child list by rebuilding the whole list. The old and new arrays
   * are recorded in a single ElementEdit, so that undo can restore the previous children. An index
   * past the end appends the child, and the recorded index is 0, where the rebuilt list starts.
   * parent must be a BranchElement in an EditorHTMLDocument. Any failure is only printed.
   */
  static public void insertElementAtIndex(Element parent, Element child, int index) {
    // The steps run in this order: copy the old children, build the new list, open the event,
    // touch the content, swap the children with BranchElement.replace, record the ElementEdit,
    // then end the event. toArray receives an array whose length equals the vector's size,
    // elementCount + 1, so it fills that array in place.
    try {
      int elementCount = parent.getElementCount();
      Element[] newElementArray = new Element[elementCount + 1];
      Element[] oldElementArray = new Element[elementCount];
      Vector tempVec = new Vector();
      //Saving the old elements to the tempVec
      for (int i = 0; i < elementCount; i++) {
        tempVec.addElement(parent.getElement(i));
        oldElementArray[i] = parent.getElement(i);
      }

      //Modyfying the tempVec
      if (index < tempVec.size()) {
        tempVec.insertElementAt(child, index);
      } else {
        tempVec.addElement(child);
        index = elementCount;
      }

      //Copying the modified tempVec to newElementArray
      newElementArray = (Element[]) tempVec.toArray(newElementArray);

      //Creating a default document event
      AbstractDocument.DefaultDocumentEvent dde = ((EditorHTMLDocument) parent.getDocument()).getDefautInsertEvent(parent);

      //Faking the content insert (directly to document content)
      UndoableEdit u = ((EditorHTMLDocument) parent.getDocument()).getDocumentContent().insertString(parent.getEndOffset() + 1, "");

      //Replacing the old child elements of the parent with the new ones
      ((AbstractDocument.BranchElement) parent).replace(0, elementCount, newElementArray);

      //Making a ElementEdit with added and removed values and add it to DocumentEvent
      dde.addEdit(new AbstractDocument.ElementEdit(parent, 0, oldElementArray, newElementArray));
      // The content edit returned by the empty insert controls both its addition to the event and
      // the undoable-edit notification below. When the content returns null, listeners receive no
      // undoable edit even though the element swap happened.
      if (u != null) {
        dde.addEdit(u);
      }
      //Finishing all the assisting stuff
      dde.end();
      // Notifying the undoable edit listeners
      if (u != null) {
        ((EditorHTMLDocument) parent.getDocument()).fireUndoableEditUpdate(new UndoableEditEvent((EditorHTMLDocument) parent.getDocument(), dde));
      }
    } catch (Throwable thr) {
      thr.printStackTrace();
    }
  }

  /**
   * Removes one child together with exactly the text it spans, by passing the child's own start
   * and end offsets to the five-argument removeElements. The index comes from TreeNode.getIndex,
   * so parent and child must implement TreeNode, as AbstractDocument's elements do. Failures are
   * printed.
   */
  static public void removeElement(Element parent, Element child) {
    try {
      int index = ((TreeNode) parent).getIndex((TreeNode) child);
      int start = child.getStartOffset();
      int end = child.getEndOffset();
      removeElements(parent, index, 1, start, end);
    } catch (Throwable thr) {
      thr.printStackTrace();
    }
  }

  /**
   * Returns the element preceding the specified element in the same parent,
   * or null if there is no element preceeding our element.
   * @param child Element
   * @return Element
   */
  static public Element getPreviousElementFromSameParent(Element child) {
    // child must have a parent. Index 0 gives null; otherwise the sibling just before child is
    // returned.
    int index = getElementIndex(child);
    Element parent = child.getParentElement();
    if (index == 0) {
      return null;
    }
    return parent.getElement(index - 1);
  }

  /**
   * Returns element index of specified element.
   * @param child Element
   * @return int
   */
  static public int getElementIndex(Element child) {
    // TreeNode.getIndex returns -1 when child is not among its parent's children. The element must
    // have a parent.
    int index = ((TreeNode) child.getParentElement()).getIndex((TreeNode) child);
    return index;
  }

  /**
   * Delegates to the three-argument removeElements, so the text removed spans from the first
   * removed child's start to the last one's end.
   */
  static public void removeListElements(Element parent, int startIndex, int count) throws BadLocationException {
    EditorHTMLDocument htdoc = (EditorHTMLDocument) parent.getDocument();
    removeElements(parent, startIndex, count);
  }

  /**
   * Removes the elements at <code>index</code> for <code>length</code> number
   * of elements.
   *
   * @param e  BranchElement to remove the elements from
   * @param index  Starting index of elements to remove
   * @param count  Number of elements to remove
   */
  public static void removeElements(Element e, int index, int count)
          throws BadLocationException {
    // Nothing is removed when the range runs past the last child. For example, with 3 children,
    // index 2 and count 2 gives 4 > 3, so the call is ignored. A count of 0 does not reach the
    // removed[0] access unless index is below count. Callers must pass count >= 1.
    if (count + index > e.getElementCount()) {
      return;
    }
    // Children are collected in order before anything changes, so the text range can be read from
    // them. Example: children spanning [0,5), [5,9) and [9,14), with index 1 and count 2, remove
    // offsets 5 to 14, nine characters.
    Element[] removed = new Element[count];
    Element[] added = new Element[0];
    for (int counter = 0; counter < count; counter++) {
      removed[counter] = e.getElement(counter + index);
    }
    int start = removed[0].getStartOffset();
    int end = removed[removed.length - 1].getEndOffset();
    // The event is created before the structure changes, so it can collect both the element edit
    // and the content edit. The sequence that follows is: swap the children out, record the
    // ElementEdit, remove the text, add its undo edit, run postRemoveUpdate, end the event, then
    // notify remove listeners and undo listeners.
    AbstractDocument.DefaultDocumentEvent dde = ((EditorHTMLDocument) e.getDocument()).getDefautRemoveEvent(e);
    ((AbstractDocument.BranchElement) e).replace(index, removed.length, added);
    dde.addEdit(new AbstractDocument.ElementEdit(e, index, removed, added));
    UndoableEdit u =
            ((EditorHTMLDocument) e.getDocument()).getDocumentContent().remove(start, end - start);
    if (u != null) {
      dde.addEdit(u);
    }
    ((EditorHTMLDocument) e.getDocument()).postRemoveUpdate(dde);

    // Ending the event before firing means listeners receive a closed compound edit; after end(),
    // further edits are no longer accepted into it.
    dde.end();
    ((EditorHTMLDocument) e.getDocument()).fireRemoveUpdate(dde);
    // Only fire following if u is non-null. It is possible for null to
    // be returned if the Content implementation does not support undo.
    if (u != null) {
      ((EditorHTMLDocument) e.getDocument()).fireUndoableEditUpdate
              (new UndoableEditEvent((EditorHTMLDocument) e.getDocument(), dde));
    }
  }

  /**
   * Removes the elements at <code>index</code> for <code>length</code> number
   * of elements.
   *
   * @param e  BranchElement to remove the elements from
   * @param index  Starting index of elements to remove
   * @param count  Number of elements to remove
   */
  public static void removeElements(Element e, int index, int count, int start, int end)
          throws BadLocationException {
    // Runs the same sequence as the three-argument form, but the text range comes from the caller
    // rather than from the removed children, so the caller decides how much content goes. Here
    // count 0 passes the guard and still removes start to end, while recording an empty element
    // edit.
    if (count + index > e.getElementCount()) {
      return;
    }
    Element[] removed = new Element[count];
    Element[] added = new Element[0];
    for (int counter = 0; counter < count; counter++) {
      removed[counter] = e.getElement(counter + index);
    }
    AbstractDocument.DefaultDocumentEvent dde = ((EditorHTMLDocument) e.getDocument()).getDefautRemoveEvent(e);
    ((AbstractDocument.BranchElement) e).replace(index, removed.length, added);
    dde.addEdit(new AbstractDocument.ElementEdit(e, index, removed, added));
    UndoableEdit u =
            ((EditorHTMLDocument) e.getDocument()).getDocumentContent().remove(start, end - start);
    if (u != null) {
      dde.addEdit(u);
    }
    ((EditorHTMLDocument) e.getDocument()).postRemoveUpdate(dde);

    dde.end();
    ((EditorHTMLDocument) e.getDocument()).fireRemoveUpdate(dde);
    // Only fire following if u is non-null. It is possible for null to
    // be returned if the Content implementation does not support undo.
    if (u != null) {
      ((EditorHTMLDocument) e.getDocument()).fireUndoableEditUpdate
              (new UndoableEditEvent((EditorHTMLDocument) e.getDocument(), dde));
    }
  }

  /**
   * Finds v's position among its parent's children by identity, returning -1 when it is not one of
   * them. v must have a parent view.
   */
  static public int indexOfView(View v) {
    View parent = v.getParent();
    int n = parent.getViewCount();
    for (int i = 0; i < n; i++) {
      View currView = parent.getView(i);
      if (currView == v) {
        return i;
      }
    }
    return -1; // Not Found
  }

  /**
   * Strips leading characters whose code is at most that of a space, which covers tabs, newlines
   * and other control characters. Example: "\t a " gives "a ". When nothing is stripped, the same
   * String instance is returned; an all-blank string gives an empty string.
   */
  static public String trimLeft(String string) {
    int len = string.length();
    int count = string.length();
    int st = 0;
    int off = 0;
    char[] val = string.toCharArray();

    while ((st < len) && (val[off + st] <= ' ')) {
      st++;
    }
    return ((st > 0) || (len < count)) ? string.substring(st, len) : string;
  }

  /**
   * Merges every style sheet style whose name contains "." + styleClass followed by a space or a
   * comma, or ends with it. For styleClass "box", the names "div.box", ".box p" and "h1.box, p"
   * match, while ".boxed" does not. Styles are merged in the order getStyleNames returns them, and
   * a later one overwrites an attribute already added by an earlier one.
   */
  static public AttributeSet searchForAdditionalStyleDefinitions(String styleClass, StyleSheet styleSheet) {
    StyleSheet styles = styleSheet;
    SimpleAttributeSet sas = new SimpleAttributeSet();
    Enumeration rules = styles.getStyleNames();
    while (rules.hasMoreElements()) {
      String name = (String) rules.nextElement();
      Style rule = styles.getStyle(name);
      if (rule.getName().indexOf("." + styleClass + " ") != -1 || rule.getName().indexOf("." + styleClass + ",") != -1 || rule.getName().endsWith("." + styleClass)) {
        sas.addAttributes(rule);
      }
    }
    return sas;
  }

  /**
   * Returns the resolved width as a number, or -1 when there is none, when it is a percentage, or
   * when it cannot be parsed. For example, "120px" gives 120 and "50%" gives -1.
   */
  static public float getStyleSheetCSSWidthForElement(StyleSheet styleSheet, AttributeSet attributes) {
    try {
      Object width_obj = getStyleSheetCSSValueForElement(styleSheet, attributes, CSS.Attribute.WIDTH);
      if (width_obj == null) {
        return -1;
      }
      float width = getNumberFromCSString(width_obj.toString());
      return width;
    } catch (Throwable thr) {
      return -1;
    }
  }

  /**
   * Height counterpart of the width lookup, with the same -1 cases; unlike the width lookup, an
   * unexpected failure here is printed.
   */
  static public float getStyleSheetCSSHeightForElement(StyleSheet styleSheet, AttributeSet attributes) {
    try {
      Object height_obj = getStyleSheetCSSValueForElement(styleSheet, attributes, CSS.Attribute.HEIGHT);
      if (height_obj == null) {
        return -1;
      }

      float height = getNumberFromCSString(height_obj.toString());
      return height;
    } catch (Throwable thr) {
      thr.printStackTrace();
      return -1;
    }
  }

  static public float getNumberFromCSString(String value) {
    try {
      // In this method we parse strings like: 100px, 12pt
      // if the string is just a number, but not in % units return number
      if (value.indexOf("px") != -1) {
        // px and pt values are returned as the number written before the first unit: "100px" gives
        // 100, "12pt" gives 12 and "3px solid" gives 3. Text that does not parse, such as "auto",
        // falls into the catch and gives -1.
        value = value.substring(0, value.indexOf("px"));
        int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
        double scale = resolution / 72f;

        return Float.valueOf(value).floatValue();
      } else if (value.indexOf("pt") != -1) {
        value = value.substring(0, value.indexOf("pt"));
        return Float.valueOf(value).floatValue();
      } else if (value.indexOf("%") != -1) {
        return -1;
      } else {
        return Float.valueOf(value).floatValue();
      }
    } catch (Throwable thr) {
      return -1;
    }
  }

  /**
   * Resolves one CSS attribute for an element described by its attribute set, returning the first
   * non-null value in this order: the tag.class rule; the ".class tag" rule; the "#id" rule, only
   * when that rule defines the attribute itself; a rule named by the tag, "." and the id; and
   * finally the attribute held in the set. Example: for a p with class note, asking for width
   * tries getRule("p.note"), then getRule(".note p"). null means no source supplied a value.
   */
  static public Object getStyleSheetCSSValueForElement(StyleSheet styleSheet, AttributeSet attributes, CSS.Attribute attrib) {
    String className = (String) attributes.getAttribute(HTML.Attribute.CLASS);
    String idName = (String) attributes.getAttribute(HTML.Attribute.ID);

    if (className != null && attributes.containsAttribute(HTML.Attribute.CLASS, className)) {
      AttributeSet attribs = styleSheet.getRule(attributes.getAttribute(StyleConstants.NameAttribute) + "." + className);
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }

      attribs = styleSheet.getRule("." + className + " " + attributes.getAttribute(StyleConstants.NameAttribute));
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }

    }
    if (idName != null && attributes.containsAttribute(HTML.Attribute.ID, idName)) {
      AttributeSet attribs = styleSheet.getRule("#" + idName);
      if (attribs != null && attribs.getAttribute(attrib) != null && attribs.isDefined(attrib)) {
        return attribs.getAttribute(attrib);
      }
      attribs = styleSheet.getRule(attributes.getAttribute(StyleConstants.NameAttribute) + "." + idName);
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
    }
    // Last resort: the value carried by the set itself, reached only when no rule supplied one, so
    // class and id rules take precedence over it.
    Object styleAttribute = attributes.getAttribute(attrib);
    if (styleAttribute != null && attributes.containsAttribute(attrib, styleAttribute)) {
      return styleAttribute;
    }
    return null;
  }

  /**
   * Element form of the lookup; the style sheet comes from the element's HTMLDocument. The order
   * is the tag.class rule, the ".class tag" rule, the "#id" rule, the rule for the bare tag name,
   * then the element's own attribute. Unlike the AttributeSet form, it has no tag-plus-id rule and
   * no isDefined test. The element must carry a NameAttribute, since its text names the bare tag
   * rule.
   */
  static public Object getStyleSheetCSSValueForElement(Element elem, CSS.Attribute attrib) {
    HTMLDocument doc = (HTMLDocument) elem.getDocument();
    StyleSheet styleSheet = doc.getStyleSheet();
    String className = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
    String idName = (String) elem.getAttributes().getAttribute(HTML.Attribute.ID);
    if (className != null && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, className)) {
      AttributeSet attribs = styleSheet.getRule(elem.getAttributes().getAttribute(StyleConstants.NameAttribute) + "." + className);
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
      attribs = styleSheet.getRule("." + className + " " + elem.getAttributes().getAttribute(StyleConstants.NameAttribute));
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
    }
    if (idName != null && elem.getAttributes().containsAttribute(HTML.Attribute.ID, idName)) {
      AttributeSet attribs = styleSheet.getRule("#" + idName);
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
    }
    if (className == null) {
      className = elem.getAttributes().getAttribute(StyleConstants.NameAttribute).toString();
    }

    AttributeSet attribs = styleSheet.getRule(elem.getAttributes().getAttribute(StyleConstants.NameAttribute).toString());
    if (attribs != null && attribs.getAttribute(attrib) != null) {
      return attribs.getAttribute(attrib);
    }

    Object styleAttribute = elem.getAttributes().getAttribute(attrib);
    if (styleAttribute != null && elem.getAttributes().containsAttribute(attrib, styleAttribute)) {
      return styleAttribute;
    }
    return null;
  }

  /**
   * Follows the same order as the CSS.Attribute element form, without the bare tag-name rule. The
   * key is a plain String, so only entries stored under that exact String key are found.
   */
  static public Object getStyleSheetCSSValueForElement(Element elem, String attrib) {
    HTMLDocument doc = (HTMLDocument) elem.getDocument();
    StyleSheet styleSheet = doc.getStyleSheet();
    String className = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
    String idName = (String) elem.getAttributes().getAttribute(HTML.Attribute.ID);
    if (className != null && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, className)) {
      AttributeSet attribs = styleSheet.getRule(elem.getAttributes().getAttribute(StyleConstants.NameAttribute) + "." + className);
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
      attribs = styleSheet.getRule("." + className + " " + elem.getAttributes().getAttribute(StyleConstants.NameAttribute));
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
    }
    if (idName != null && elem.getAttributes().containsAttribute(HTML.Attribute.ID, idName)) {
      AttributeSet attribs = styleSheet.getRule("#" + idName);
      if (attribs != null && attribs.getAttribute(attrib) != null) {
        return attribs.getAttribute(attrib);
      }
    }

    Object styleAttribute = elem.getAttributes().getAttribute(attrib);
    if (styleAttribute != null && elem.getAttributes().containsAttribute(attrib, styleAttribute)) {
      return styleAttribute;
    }
    return null;
  }

  static public String trimRight(String string) {
    int len = string.length();
    int count = string.length();
    int st = 0;
    int off = 0;
    char[] val = string.toCharArray();

    while ((st < len) && (val[off + len - 1] <= ' ')) {
      len--;
    }
    return ((st > 0) || (len < count)) ? string.substring(st, len) : string;
  }

  /**
   * This will search whole view hierarchy and returns table view for this table element.
   * @param elem
   * @param container
   * @return
   */
  static public View getGhostViewForTableElement(Element elem, JEditorPane container) {
    // Depth-first search like getViewForElement, but a view counts only when it maps to elem and
    // is a CustomTableView. Other views for the same element are passed over, while their children
    // are still searched.
    View rootView = container.getUI().getRootView(container);
    for (int i = 0; i < rootView.getViewCount(); i++) {
      View childView = rootView.getView(i);
      if (childView.getElement() == elem &&
              childView instanceof CustomTableView) {
        return childView;
      } else if (childView.getViewCount() > 0) {
        View view = getGhostViewForTableElement(childView, elem);
        if (view != null && view instanceof CustomTableView) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Gets the table view associated with this element starting from the root view.
   */
  static public View getGhostViewForTableElement(View rootView, Element elem) {
    // Recursive step of the table-view search, with the same two conditions.
    for (int i = 0; i < rootView.getViewCount(); i++) {
      View childView = rootView.getView(i);
      if (childView.getElement() == elem &&
              childView instanceof CustomTableView) {
        return childView;
      } else if (childView.getViewCount() > 0) {
        View view = getGhostViewForTableElement(childView, elem);
        if (view != null && view instanceof CustomTableView) {
          return view;
        }
      }
    }
    return null;
  }

  /**
   * Draws each cell edge as a single line along childRect: bottom at y + height, top at y, right
   * at x + width, left at x. Edges are drawn in that order, so later edges draw over the corners
   * of earlier ones. Each edge's width, color and style come from the matching size, color and
   * style helpers, and an edge whose width is 0 is skipped. g must be a Graphics2D.
   */
  static public void paintViewBorder(View cellView, Rectangle childRect, Graphics g) {
    int difference = 0;

    int bottomMargin = 0;
    bottomMargin = (int) ((HTMLDocument) cellView.getElement().getDocument()).getStyleSheet().getBoxPainter(cellView.getElement().getAttributes()).getInset(SwingConstants.BOTTOM, cellView);
    int topMargin = 0;
    topMargin = (int) ((HTMLDocument) cellView.getElement().getDocument()).getStyleSheet().getBoxPainter(cellView.getElement().getAttributes()).getInset(SwingConstants.TOP, cellView);

    int bottomBorderWidth = getCellBottomBorderSize(cellView.getAttributes(), cellView.getElement());
    if (bottomBorderWidth > 0) {
      // The current stroke is saved here and restored after the edge, while the color set below
      // stays in place afterwards.
      Stroke origStroke = ((Graphics2D) g).getStroke();
      g.setColor(getBottomBorderColor(cellView.getElement(), cellView.getAttributes()));
      String style = getBottomBorderStyle(cellView.getAttributes());
      Stroke stroke = origStroke;
      stroke = getBorderStroke(stroke, bottomBorderWidth, style);
      ((Graphics2D) g).setStroke(stroke);
      ((Graphics2D) g).drawLine(childRect.x, childRect.y - difference + childRect.height, childRect.x + childRect.width, childRect.y - difference + childRect.height);
      // For double borders, a second line is drawn 2 × width outside the first. With width 3 and
      // childRect.y + height at 40, the lines sit at y 40 and 46.
      if (style.equals("double")) {
        ((Graphics2D) g).drawLine(childRect.x, childRect.y - difference + childRect.height + 2 * bottomBorderWidth, childRect.x + childRect.width, childRect.y - difference + childRect.height + 2 * bottomBorderWidth);
      }
      ((Graphics2D) g).setStroke(origStroke);
    }
    int topBorderWidth = getCellTopBorderSize(cellView.getAttributes(), cellView.getElement());
    if (topBorderWidth > 0) {
      Stroke origStroke = ((Graphics2D) g).getStroke();
      g.setColor(getTopBorderColor(cellView.getElement(), cellView.getAttributes()));
      String style = getTopBorderStyle(cellView.getAttributes());
      Stroke stroke = origStroke;
      stroke = getBorderStroke(stroke, topBorderWidth, style);
      ((Graphics2D) g).setStroke(stroke);
      ((Graphics2D) g).drawLine(childRect.x, childRect.y - difference, childRect.x + childRect.width, childRect.y - difference);
      // Top doubles go upward: width 2 at y 10 adds a line at y 6.
      if (style.equals("double")) {
        ((Graphics2D) g).drawLine(childRect.x, childRect.y - difference - 2 * topBorderWidth, childRect.x + childRect.width, childRect.y - difference - 2 * topBorderWidth);
      }
      ((Graphics2D) g).setStroke(origStroke);
    }
    int rightBorderWidth = getCellRightBorderSize(cellView.getAttributes(), cellView.getElement());
    if (rightBorderWidth > 0) {
      Stroke origStroke = ((Graphics2D) g).getStroke();
      g.setColor(getRightBorderColor(cellView.getElement(), cellView.getAttributes()));
      String style = getRightBorderStyle(cellView.getAttributes());
      Stroke stroke = origStroke;
      stroke = getBorderStroke(stroke, rightBorderWidth, style);
      ((Graphics2D) g).setStroke(stroke);
      ((Graphics2D) g).drawLine(childRect.x + childRect.width, childRect.y - difference, childRect.x + childRect.width, childRect.y - difference + childRect.height);
      // Right doubles are offset 2 × width to the right; left doubles, below, are offset 2 × width
      // to the left.
      if (style.equals("double")) {
        ((Graphics2D) g).drawLine(childRect.x + childRect.width + 2 * rightBorderWidth, childRect.y - difference, childRect.x + childRect.width + 2 * rightBorderWidth, childRect.y - difference + childRect.height);
      }

      ((Graphics2D) g).setStroke(origStroke);
    }
    int leftBorderWidth = getCellLeftBorderSize(cellView.getAttributes(), cellView.getElement());
    if (leftBorderWidth > 0) {
      String style = getLeftBorderStyle(cellView.getAttributes());
      Stroke origStroke = ((Graphics2D) g).getStroke();
      g.setColor(getLeftBorderColor(cellView.getElement(), cellView.getAttributes()));
      Stroke stroke = origStroke;
      stroke = getBorderStroke(stroke, leftBorderWidth, style);
      ((Graphics2D) g).setStroke(stroke);
      ((Graphics2D) g).drawLine(childRect.x, childRect.y - difference, childRect.x, childRect.y - difference + childRect.height);
      if (style.equals("double")) {
        ((Graphics2D) g).drawLine(childRect.x - 2 * leftBorderWidth, childRect.y - difference, childRect.x - 2 * leftBorderWidth, childRect.y - difference + childRect.height);
      }
      ((Graphics2D) g).setStroke(origStroke);
    }

  }
  /**
   * Dash patterns for getBorderStroke. A single-element array makes the on and off segments equal,
   * giving 2-unit dots and 7-unit dashes.
   */
  static float dotted_dash[] = {2.0f};
  static float dashed_dash[] = {7.f};

  /**
   * "dashed" and "dotted" get butt caps, miter joins, a miter limit of 1 and phase 0, with the
   * shared patterns. Every other style, including "double", "solid" and "none", becomes a plain
   * solid stroke of the given width.
   */
  static public Stroke getBorderStroke(Stroke stroke, int borderWidth, String style) {
    if (style.equals("dashed")) {
      stroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashed_dash, 0);
    } else if (style.equals("dotted")) {
      stroke = new BasicStroke(borderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dotted_dash, 0);
    } else {
      stroke = new BasicStroke(borderWidth);
    }

    return stroke;
  }

  /**
   * Uses border-color unless it is missing or its text is "gray"; otherwise the border shorthand
   * is handed to getColor, and both remaining branches choose it. With neither present, getColor
   * returns Color.gray.
   */
  static public Color getBorderColor(Element elem, AttributeSet attribs) {
    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
      attribute_class = CSS.Attribute.BORDER_COLOR;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
      attribute_class = CSS.Attribute.BORDER;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getColor(elem, attribs, attribute_class);
  }

  /**
   * border-top wins when getColor finds a color in it. The check is by reference against
   * Color.gray, the constant getColor returns when nothing was found. That fallback moves on to
   * border-color, then the border shorthand, chosen as in getBorderColor.
   */
  static public Color getTopBorderColor(Element elem, AttributeSet attribs) {

    if (attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
      Object attribute_class = CSS.Attribute.BORDER_TOP;
      Color color = getColor(elem, attribs, attribute_class);
      if (color != Color.gray) {
        return color;
      }
    }

    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
      attribute_class = CSS.Attribute.BORDER_COLOR;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
      attribute_class = CSS.Attribute.BORDER;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    Color color = getColor(elem, attribs, attribute_class);
    return color;
  }

  /**
   * Bottom edge, resolved like getTopBorderColor, with border-bottom tried first.
   */
  static public Color getBottomBorderColor(Element elem, AttributeSet attribs) {
    if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
      Object attribute_class = CSS.Attribute.BORDER_BOTTOM;
      Color color = getColor(elem, attribs, attribute_class);
      if (color != Color.gray) {
        return color;
      }
    }

    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
      attribute_class = CSS.Attribute.BORDER_COLOR;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
      attribute_class = CSS.Attribute.BORDER;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    Color color = getColor(elem, attribs, attribute_class);
    return color;
  }

  /**
   * Right edge, resolved like getTopBorderColor, with border-right tried first.
   */
  static public Color getRightBorderColor(Element elem, AttributeSet attribs) {
    if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
      Object attribute_class = CSS.Attribute.BORDER_RIGHT;
      Color color = getColor(elem, attribs, attribute_class);
      if (color != Color.gray) {
        return color;
      }
    }

    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
      attribute_class = CSS.Attribute.BORDER_COLOR;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
      attribute_class = CSS.Attribute.BORDER;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    Color color = getColor(elem, attribs, attribute_class);
    return color;
  }

  /**
   * Left edge, resolved like getTopBorderColor, with border-left tried first.
   */
  static public Color getLeftBorderColor(Element elem, AttributeSet attribs) {
    if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
      Object attribute_class = CSS.Attribute.BORDER_LEFT;
      Color color = getColor(elem, attribs, attribute_class);
      if (color != Color.gray) {
        return color;
      }
    }

    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_COLOR) != null && !attribs.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase("gray")) {
      attribute_class = CSS.Attribute.BORDER_COLOR;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER) != null) {
      attribute_class = CSS.Attribute.BORDER;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    Color color = getColor(elem, attribs, attribute_class);
    return color;
  }

  /**
   * Returns Color.gray when attribute_class is absent or no color can be read. A border-color
   * value is converted whole by the style sheet's stringToColor. Any other value is treated as a
   * shorthand such as "2px dashed navy": an rgb(...) group is taken first; otherwise the
   * whitespace-separated tokens are scanned, and the first one that starts with "#" or matches a
   * listed color name, ignoring case, decides.
   */
  static public Color getColor(Element elem, AttributeSet attribs, Object attribute_class) {
    if (attribs.getAttribute(attribute_class) != null) {
      String wholeAttributeString = attribs.getAttribute(attribute_class).toString();
      if (attribute_class == CSS.Attribute.BORDER_COLOR) {
        return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor(wholeAttributeString);
      } else {
        // rgb(...) is cut out before tokenizing, because "rgb(1, 2, 3)" contains spaces and would
        // be split into pieces. The slice runs from "rgb(" through the next ")".
        if (wholeAttributeString.indexOf("rgb(") != -1) {
          int start = wholeAttributeString.indexOf("rgb(");
          int end = wholeAttributeString.indexOf(")", start);
          return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor(wholeAttributeString.substring(start, end + 1));
        }
        // Example: "1px solid Navy" yields the tokens "1px", "solid" and "Navy". The first two
        // match nothing, and "Navy" passes "000080" to stringToColor. Names not in this list, such
        // as "brown", match nothing, and the method ends with Color.gray.
        StringTokenizer st = new StringTokenizer(wholeAttributeString);
        while (st.hasMoreTokens()) {
          String token = st.nextToken();
          if (token.startsWith("#")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor(token);
          } else if (token.equalsIgnoreCase("Black")) {

            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("000000");
          } else if (token.equalsIgnoreCase("Silver")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("C0C0C0");
          } else if (token.equalsIgnoreCase("Gray")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("808080");
          } else if (token.equalsIgnoreCase("White")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FFFFFF");
          } else if (token.equalsIgnoreCase("Maroon")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("800000");
          } else if (token.equalsIgnoreCase("Red")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FF0000");
          } else if (token.equalsIgnoreCase("Purple")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("800080");
          } else if (token.equalsIgnoreCase("Fuchsia")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FF00FF");
          } else if (token.equalsIgnoreCase("Green")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("008000");
          } else if (token.equalsIgnoreCase("Lime")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("00FF00");
          } else if (token.equalsIgnoreCase("Olive")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("808000");
          } else if (token.equalsIgnoreCase("Yellow")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FFFF00");
          } else if (token.equalsIgnoreCase("Navy")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("000080");
          } else if (token.equalsIgnoreCase("Blue")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("0000FF");
          } else if (token.equalsIgnoreCase("Teal")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("008080");
          } else if (token.equalsIgnoreCase("Aqua")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("00FFFF");
          } else if (token.equalsIgnoreCase("Orange")) {
            return ((HTMLDocument) elem.getDocument()).getStyleSheet().stringToColor("FFA500");
          }

        }

      }
    } else {
      return Color.gray;
    }
    return Color.gray;
  }

  /**
   * Picks the source of the top style: a value stored under the String key "border-top-style",
   * then the border-top shorthand, then the border shorthand. getBorderStlyeValue then extracts
   * the keyword; the other three edges below follow the same pattern.
   */
  static public String getTopBorderStyle(AttributeSet attribs) {
    Object attribute_class;
    if (attribs.getAttribute("border-top-style") != null) {
      attribute_class = "border-top-style";
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
      attribute_class = CSS.Attribute.BORDER_TOP;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderStlyeValue(attribs, attribute_class);
  }

  static public String getBottomBorderStyle(AttributeSet attribs) {
    Object attribute_class;
    if (attribs.getAttribute("border-bottom-style") != null) {
      attribute_class = "border-bottom-style";
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
      attribute_class = CSS.Attribute.BORDER_BOTTOM;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderStlyeValue(attribs, attribute_class);
  }

  static public String getLeftBorderStyle(AttributeSet attribs) {
    Object attribute_class;
    if (attribs.getAttribute("border-left-style") != null) {
      attribute_class = "border-left-style";
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
      attribute_class = CSS.Attribute.BORDER_LEFT;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderStlyeValue(attribs, attribute_class);
  }

  static public String getRightBorderStyle(AttributeSet attribs) {
    Object attribute_class;
    if (attribs.getAttribute("border-right-style") != null) {
      attribute_class = "border-right-style";
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
      attribute_class = CSS.Attribute.BORDER_RIGHT;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderStlyeValue(attribs, attribute_class);
  }

  /**
   * Returns the first of these keywords found anywhere in the value, testing in this order: none,
   * hidden, dotted, dashed, solid, double, groove, ridge, inset, outset. A missing value, or one
   * containing none of them, gives "none". Example: "1px solid red" gives "solid", and "dotted
   * solid" gives "dotted" because dotted is tested first.
   */
  static public String getBorderStlyeValue(AttributeSet attribs, Object attribute_class) {
    if (attribs.getAttribute(attribute_class) == null) {
      return "none";
    }
    String border_width_str = attribs.getAttribute(attribute_class).toString();
    if (border_width_str.indexOf("none") != -1) {
      return "none";
    }
    if (border_width_str.indexOf("hidden") != -1) {
      return "hidden";
    }
    if (border_width_str.indexOf("dotted") != -1) {
      return "dotted";
    }
    if (border_width_str.indexOf("dashed") != -1) {
      return "dashed";
    }
    if (border_width_str.indexOf("solid") != -1) {
      return "solid";
    }
    if (border_width_str.indexOf("double") != -1) {
      return "double";
    }
    if (border_width_str.indexOf("groove") != -1) {
      return "groove";
    }
    if (border_width_str.indexOf("ridge") != -1) {
      return "ridge";
    }
    if (border_width_str.indexOf("inset") != -1) {
      return "inset";
    }
    if (border_width_str.indexOf("outset") != -1) {
      return "outset";
    }

    return "none";
  }

  /**
   * This function will find the top border size at Tables.
   * The order of priorities will be:
   * 1. BORDER_TOP_WIDTH
   * 2. BORDER_TOP
   * 3. BORDER
   * @param attribs AttributeSet
   * @param elem Element
   * @return int
   */
  static public int getCellTopBorderSize(AttributeSet attribs, Element elem) {

    // The key is chosen by its presence in attribs, but the value is resolved from elem through
    // getBorderThiknessValue. A class or id rule on the element can therefore supply the width for
    // the chosen key.
    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH) != null) {
      attribute_class = CSS.Attribute.BORDER_TOP_WIDTH;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
      attribute_class = CSS.Attribute.BORDER_TOP;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderThiknessValue(attribs, attribute_class, elem);
  }

  /**
   * This function will find the right border size at Tables.
   * The order of priorities will be:
   * 1. BORDER_RIGHT_WIDTH
   * 2. BORDER_RIGHT
   * 3. BORDER
   * @param attribs AttributeSet
   * @param elem Element
   * @return int
   */
  static public int getCellRightBorderSize(AttributeSet attribs, Element elem) {
    // Same key choice and resolution, for the right edge.
    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH) != null) {
      attribute_class = CSS.Attribute.BORDER_RIGHT_WIDTH;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
      attribute_class = CSS.Attribute.BORDER_RIGHT;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderThiknessValue(attribs, attribute_class, elem);
  }

  /**
   * This function will find the left border size at Tables.
   * The order of priorities will be:
   * 1. BORDER_LEFT_WIDTH
   * 2. BORDER_LEFT
   * 3. BORDER
   * @param attribs AttributeSet
   * @param elem Element
   * @return int
   */
  static public int getCellLeftBorderSize(AttributeSet attribs, Element elem) {
    // Same key choice and resolution, for the left edge.
    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH) != null) {
      attribute_class = CSS.Attribute.BORDER_LEFT_WIDTH;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
      attribute_class = CSS.Attribute.BORDER_LEFT;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderThiknessValue(attribs, attribute_class, elem);
  }

  /**
   * This function will return the thikness of the border of some edge
   *
   * @param attribs AttributeSet
   * @param attribute_class Object
   * @param elem Element
   * @return int
   */
  static public int getBorderThiknessValue(AttributeSet attribs, Object attribute_class, Element elem) {
    // The value is resolved through the Element overload of getStyleSheetCSSValueForElement, so
    // attribute_class must be a CSS.Attribute. An unresolved value gives 0.
    Object css_border_width = getStyleSheetCSSValueForElement(elem, (CSS.Attribute) attribute_class);
    if (css_border_width == null) {
      return 0;
    }
    String border_width_str = css_border_width.toString();
    //First check if it is not something like: 4pt 3pt
    //it will takes just the end number if it is so like "3pt" from example upper

    if (border_width_str.indexOf("pt") != -1) {
      // pt is tested before px. The text before the first unit is trimmed and, if it still
      // contains a space, only its last word is parsed: "solid 3pt" gives 3. A fractional width
      // such as "1.5pt" fails Integer.parseInt and gives 0.
      border_width_str = border_width_str.substring(0, border_width_str.indexOf("pt")).trim();
      if (border_width_str.indexOf(" ") != -1) {
        int indexOfSpace = border_width_str.lastIndexOf(" ");
        border_width_str = border_width_str.substring(indexOfSpace).trim();
      }
      try {
        int borderSize = Integer.parseInt(border_width_str);
        return borderSize;
      } catch (Throwable thr) {
        return 0;
      }
    } else if (border_width_str.indexOf("px") != -1) {
      // Same extraction for px: "1px solid black" gives 1.
      border_width_str = border_width_str.substring(0, border_width_str.indexOf("px")).trim();
      if (border_width_str.indexOf(" ") != -1) {
        int indexOfSpace = border_width_str.lastIndexOf(" ");
        border_width_str = border_width_str.substring(indexOfSpace).trim();
      }
      try {
        int borderSize = Integer.parseInt(border_width_str);
        return borderSize;
      } catch (Throwable thr) {
        return 0;
      }
    } else if (border_width_str.indexOf("thin") != -1) {
      // Without a unit, keywords map to fixed widths: thin 2, medium 5 and thick 10. A value that
      // mentions solid but none of those gives 4, and anything else gives 0.
      return 2;
    } else if (border_width_str.indexOf("medium") != -1) {
      return 5;
    } else if (border_width_str.indexOf("thick") != -1) {
      return 10;
    } else if (border_width_str.indexOf("solid") != -1) {
      return 4;
    }

    return 0;
  }

  /**
   * This function will find the bottom border size at Tables.
   * The order of priorities will be:
   * 1. BORDER_BOTTOM_WIDTH
   * 2. BORDER_BOTTOM
   * 3. BORDER
   * @param attribs AttributeSet
   * @param elem Element
   * @return int
   */
  static public int getCellBottomBorderSize(AttributeSet attribs, Element elem) {
    // Same key choice and resolution, for the bottom edge.
    Object attribute_class;
    if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH) != null) {
      attribute_class = CSS.Attribute.BORDER_BOTTOM_WIDTH;
    } else if (attribs.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
      attribute_class = CSS.Attribute.BORDER_BOTTOM;
    } else {
      attribute_class = CSS.Attribute.BORDER;
    }

    return getBorderThiknessValue(attribs, attribute_class, elem);
  }

  static public String getURLFromStyleDeclaration(String declaration) {
    // Returns the url(...) part of a declaration, located ignoring case but keeping the original
    // text, including both parentheses. Example: "background: URL(a.png) no-repeat" gives
    // "URL(a.png)". A null declaration, or text without url(, is returned unchanged.
    if (declaration != null && declaration.toLowerCase().indexOf("url(") != -1) {
      int start = declaration.toLowerCase().indexOf("url(");
      int end = declaration.indexOf(")", start);
      return declaration.substring(start, end + 1);
    } else {
      return declaration;
    }

  }

  static public Element getSelectedTableElement(Vector selectedTableCells) {
    // The table is found from the first cell's start offset through
    // EditorHTMLDocument.getTableElement, so that cell's document must be an EditorHTMLDocument.
    // An empty vector gives null.
    if (!selectedTableCells.isEmpty()) {
      Element firstCell = (Element) selectedTableCells.elementAt(0);
      EditorHTMLDocument doc = (EditorHTMLDocument) firstCell.getDocument();
      return doc.getTableElement(firstCell.getStartOffset());

    }

    return null;
  }

  /**
   * Builds row markup for the selected cells of the table holding the first selected cell. Each
   * direct TR child that has at least one cell gets "<tr>" and "</tr>", with the HTML of every
   * selected cell in between, so a row with no selected cells still produces an empty "<tr></tr>".
   * Selection is tested with Vector.contains. Any failure stops the scan silently, and the text
   * built so far is returned.
   */
  static public String dumpSelectedTableCells(Vector selectedTableCells) {
    String selectedCellsString = "";
    Element tableElement = getSelectedTableElement(selectedTableCells);
    if (tableElement != null) {
      try {

        for (int i = 0; i < tableElement.getElementCount(); i++) {
          Element childElement = tableElement.getElement(i);
          boolean addedTR = false;
          // Only TR children are read; children of other kinds are skipped.
          if (childElement.getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
            for (int j = 0; j < childElement.getElementCount(); j++) {
              if (!addedTR) {
                selectedCellsString = selectedCellsString + "<tr>";
                addedTR = true;
              }
              Element cellElement = childElement.getElement(j);

              if (selectedTableCells.contains(cellElement)) {
                selectedCellsString = selectedCellsString + dumpDocumentElement(cellElement);
              }

            }
            if (addedTR) {
              selectedCellsString = selectedCellsString + "</tr>";
              addedTR = false;
            }
          }
        }
      } catch (Throwable thr) {
      }
    }

    return selectedCellsString;
  }

  /**
   * returns number of TABLE element parents for some element at specified offset
   *
   * @param offset int
   * @param htdoc EditorHTMLDocument
   * @return int
   */
  static public int getNestedTablesDepth(int offset, EditorHTMLDocument htdoc) {

    // Counts TABLE elements from the one found at offset outward. The count starts at 1 for that
    // table, and the walk begins at its grandparent, since its direct parent is assigned before
    // the loop advances. Example: a table inside td, tr, table, body and html returns 2. No table
    // at offset returns 0.
    Element topTableElement = htdoc.getTableElement(offset);

    if (topTableElement == null) {
      return 0;
    }

    Element e;
    int tableCount = 1;
    e = topTableElement.getParentElement();
    while ((e = e.getParentElement()) != null) {
      if (matchNameAttribute(e, HTML.Tag.TABLE)) {
        tableCount++;
      }
    }

    return tableCount;
  }

  /**
   * returns number of DIV element parents for some element at specified offset
   *
   * @param offset int
   * @param htdoc EditorHTMLDocument
   * @return int
   */
  static public int getNestedDivsDepth(int offset, EditorHTMLDocument htdoc) {

    // Same idea for DIV, but the direct parent is tested before the loop, so every ancestor is
    // examined. Example: a div whose parent is a div inside body gives 2.
    Element topDivElement = htdoc.getDivElement(offset);

    if (topDivElement == null) {
      return 0;
    }

    Element e;
    int divCount = 1;
    e = topDivElement.getParentElement();
    if (matchNameAttribute(e, HTML.Tag.DIV)) {
      divCount++;
    }
    while ((e = e.getParentElement()) != null) {
      if (matchNameAttribute(e, HTML.Tag.DIV)) {
        divCount++;
      }
    }

    return divCount;
  }

  /**
   * This function takes as input portion of html string which may contain TABLE element at
   * top.
   *
   * It returns the cell content without the outer TABLE, TR and TD tags.
   *
   * @param content String
   * @param offset int
   * @param htdoc EditorHTMLDocument
   * @return String
   */
  static public String purgeOuterTables(String content, int offset, EditorHTMLDocument htdoc) {
    // Strips one td wrapper per nesting level: each pass keeps the text after the first "<td...>"
    // start tag and before the last "</td>". Example with depth 1: "<table><tr><td
    // class=a>x</td></tr></table>" becomes "x", returned as "&nbsp;x". Only lowercase tag text is
    // searched, and a pass that finds no "<td" or no "</td>" changes nothing. Depth 0 returns the
    // content as given, with no "&nbsp;" prefix.
    int nestedTablesDepth = ObnotiaUtilities.getNestedTablesDepth(offset, htdoc);

    if (nestedTablesDepth == 0) {
      return content;
    }

    for (int i = 0; i < nestedTablesDepth; i++) {
      int indexOfTable = content.indexOf("<td");
      if (indexOfTable != -1) {
        if (content.lastIndexOf("</td>") != -1) {
          content = content.substring(content.indexOf(">", indexOfTable) + 1, content.lastIndexOf("</td>"));
        }
      }

    }

    return "&nbsp;" + content;
  }

  /**
   * This function takes as input portion of html string which may contain DIV element at
   * top.
   *
   * It returns html string without the outer DIV tags.
   *
   * @param content String
   * @param offset int
   * @param htdoc EditorHTMLDocument
   * @return String
   */
  static public String purgeOuterDivs(String content, int offset, EditorHTMLDocument htdoc) {
    // Div counterpart of purgeOuterTables, using the nested div depth at offset. Each pass keeps
    // what lies between the end of the first "<div" start tag and the last "</div>", and no
    // "&nbsp;" is added. Example with depth 1: "<div id=a><p>t</p></div>" gives "<p>t</p>".
    int nestedTablesDepth = ObnotiaUtilities.getNestedDivsDepth(offset, htdoc);

    if (nestedTablesDepth == 0) {
      return content;
    }

    for (int i = 0; i < nestedTablesDepth; i++) {
      int indexOfTable = content.indexOf("<div");
      if (indexOfTable != -1) {
        if (content.lastIndexOf("</div>") != -1) {
          content = content.substring(content.indexOf(">", indexOfTable) + 1, content.lastIndexOf("</div>"));
        }
      }

    }

    return content;
  }

}
