package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * This class provides updating access to a class that the styles combo box uses.
 * However we don't actually store rendering information in the object as this
 * means multiple changes to it are required..
 * So we'll actually go and fetch it live from the current document instead.
 */
public class UpdatingStyleAction extends LorvoriaAction {

  public static final int HEADER_FONT_STYLE = Font.BOLD;
  public static final int HEADER_FONT_SIZE = 13;
  public static final int MATTE_TOP_AND_BOTTOM_BORDER = 2;
  public static final int EMPTY_TOP_AND_BOTTOM_BORDER = 1;
  
  private EditorCommandHandler _edCommand;

  private static final Icon PARA_ICON = new ImageIcon(EPane.class.getResource("images/para12.gif"));
  private static final Icon CHAR_ICON = new ImageIcon(EPane.class.getResource("images/char12.gif"));
  private static final Icon TABLE_ICON = new ImageIcon(EPane.class.getResource("images/TableStyle12.gif"));
  private static final Icon LIST_ICON = new ImageIcon(EPane.class.getResource("images/ListStyle12.gif"));
  private static final Icon OTHERBLOCK_ICON = new ImageIcon(EPane.class.getResource("images/BlockStyle12.gif"));

  private HTML.Tag _tag;
  private int _styleType;
  private String _class;

  private SimpleAttributeSet _dummySet = new SimpleAttributeSet();

  private ElementNamer _elementNamer;

  // used for commiting..
  private boolean _bypassFormatting;

  public static final String IS_ENABLED = "ENABLED";
  public static final String IS_HEADING = "IS_STYLE_HEADING";

  public static final String CONFIG_POSITION = "CONFIG_XML_POSITION";

  private static final Set handleActions = new HashSet();

    static {
    handleActions.add("fontface");
    handleActions.add("foregroundcolor");
    handleActions.add("backgroundcolor");
  };

  public UpdatingStyleAction(EditorCommandHandler edCommand) {
    _edCommand = edCommand;
    _elementNamer = edCommand.getElementNamer();
  }

  /**
   * Note that this is limited to what can be put on the front of .css classes or
   * valid raw HTML tags.
   * You are on your own wrt correctness if you don't check legal class names and
   * actual names associated with things
   *
   * @param name the tag name, optionally followed by a dot and a class name
   * @param namer
   */
  UpdatingStyleAction(String name, ElementNamer namer) {
    super(name);
    _elementNamer = namer;

    this.putValue("value", name);
  }

  /**
   * Catches a new value for the "value" attribute and re-initialises the style action off the new value.
   * @param key the name of the property that has a new value.
   * @param newValue the value of the new property.
   */
  public void putValue(String key, Object newValue) {
    // Setting "value" re-parses the tag and class before storing. A null value throws here;
    // IS_HEADING as a value is skipped.
    if ("value".equals(key) && !IS_HEADING.equals(newValue)) {
      initValue(newValue.toString());
    }
    super.putValue(key, newValue);
  }


  /**
   * Splits "tag.class" at the first dot: "p.note" gives tag p and class note, ".note" gives no tag
   * and is treated as inline.
   */
  private void initValue(String newValue) {

    String renderName = _elementNamer.getStyleNameFor(newValue.toString());

    String tagName;
    _tag = null;
    _class = null;
    _cachedParagraphElement = null;

    if (newValue.indexOf('.') > -1) {
      tagName = newValue.substring(0, newValue.indexOf('.'));
      _class = newValue.substring(newValue.indexOf('.') + 1);
    } else {
      tagName = newValue;
    }
    if (tagName.length() == 0) {
      _styleType = TagStyleTypes.INTEGER_TYPE_INLINE.intValue();
    } else {
      _tag = ETag.getETag(tagName, true, false);
      _styleType = TagStyleTypes.getElementType(_tag);
      // Tags unknown to TagStyleTypes, such as custom ones, fall back to inline unless they are
      // blocks or break flow.
      if (_styleType == -1) {
        if (!_tag.isBlock() && !_tag.breaksFlow()) {
          _styleType = TagStyleTypes.INTEGER_TYPE_INLINE.intValue();
        } else {
          _styleType = TagStyleTypes.INTEGER_TYPE_OTHERBLOCK.intValue();
        }
      }
    }
    // A class-only span style with no configured name shows as ".class".
    if (renderName == null && _tag == HTML.Tag.SPAN && _class != null) {
      renderName = new StringBuffer().append(".").append(_class).toString();
    }
    putValue(Action.NAME, renderName);
    updateIcon();

    // mark inline styles as such
    if (_styleType == 1) {
      putValue("inlineStyle", Boolean.TRUE);
    } else {
      putValue("inlineStyle", null);
    }

    _dummySet = new SimpleAttributeSet();
    HTML.Tag tag = _tag;
    if (tag == null) {
      tag = HTML.Tag.SPAN;
    }
    _dummySet.addAttribute(StyleConstants.NameAttribute, tag);
    if (_class != null) {
      _dummySet.addAttribute(HTML.Attribute.CLASS, _class);
    }
  }


  /**
   * Overrides the parsed tag and clears the inline mark, so the row is no longer listed as an
   * inline style.
   */
  public void forceTag(HTML.Tag newTag) {
    _tag = newTag;
    _styleType = TagStyleTypes.getElementType(_tag);
    updateIcon();
    putValue("inlineStyle", Boolean.FALSE);
  }

  private void updateIcon() {
    Icon icon;
    // Type 0, paragraph, and unknown (-1) share the paragraph icon.
    switch (_styleType) {
      case 1:
        icon = CHAR_ICON;
        break;
      case 2:
        if (_tag == HTML.Tag.TR || _tag == HTML.Tag.TABLE) {
          icon = TABLE_ICON;
        } else if (_tag == HTML.Tag.UL || _tag == HTML.Tag.OL || _tag == HTML.Tag.LI) {
          icon = LIST_ICON;
        } else {
          icon = OTHERBLOCK_ICON;
        }
        break;
      case 3:
        icon = TABLE_ICON;
        break;
      default:
        icon = PARA_ICON;
        break;
    }
    putValue(Action.SMALL_ICON, icon);
  }

  /**
   * Here's where we get clever.
   * We first see if the call is one we're interested in,
   * If it is then we can leap off to the live document for a rendering attr set and use that to get
   * the object we need from there.
   * Slow but effective.
   */
    public Object getValue(String key) {
        // Only font and colour keys are computed; everything else comes from the stored values.
        // Without a command handler, computing is skipped.
        if( handleActions.contains(key) && _edCommand != null) {
            // While committing, fixed formatting is returned, so the document is not locked or
            // read.
            if (_bypassFormatting) {
                return staticFormat(key);
            }
            
            String styleName = (String)super.getValue("value");
            if (styleName != null && _edCommand.getStoredEditor() != null && _edCommand.getStoredEditor().getHTMLDocument() != null) {
                StyleSheet ss = _edCommand.getStoredEditor().getHTMLDocument().getStyleSheet();
                AttributeSet set = getRendering();
                if (ss != null && set != null) {
                    if("fontface".equals(key)) {
                        Font f = ss.getFont(set);
                        // Fonts are capped at 26 pt so large heading styles don't make rows huge.
                        if (f.getSize() > 26) {
                            f = f.deriveFont(26.0f);
                        }
                        return f;
                    }
                    else if("foregroundcolor".equals(key)) {
                        return ss.getForeground(set);
                    }
                    else if("backgroundcolor".equals(key)) {
                        return ss.getBackground(set);
                    }
                }
            }
            return super.getValue(key);
        } else {
            return super.getValue(key);
        }
    }

  private Object staticFormat(String key) {
    if ("fontface".equals(key)) {
      return new Font("Arial", Font.PLAIN, 12);
    } else if ("foregroundcolor".equals(key)) {
      return Color.BLACK;
    } else if ("backgroundcolor".equals(key)) {
      return Color.WHITE;
    }
    return super.getValue(key);
  }

  // to cache between getValue(key) calls.
  private AttributeSet _cachedViewAttributes;
  private Element _cachedParagraphElement;

    /**
     * Builds a throwaway leaf with this style's tag and class under the element at the caret, so
     * stylesheet rules depending on context apply.
     */
    AttributeSet getRendering() {
    LorvoriaHTMLDocument doc = _edCommand.getStoredEditor().getHTMLDocument();
    LorvoriaStyleSheet ss = (LorvoriaStyleSheet) doc.getStyleSheet();

    // Held while reading element structure and creating the leaf; released in finally even when
    // this throws.
    doc.lockDocument();
    try {
      Element el = doc.getParagraphElement(_edCommand.getStoredEditor().getSelectionStart());

      HTML.Tag tag = _tag;
      if (tag == null) {
        tag = HTML.Tag.SPAN;
      } else {
        // For block styles the leaf goes under the parent of the nearest ancestor with the same
        // tag, as a sibling would sit.
        Element context = ElementUtils.getAncestorWithTag(tag, el);
        if (context != null) {
          el = context.getParentElement();
        } else {
          el = el.getParentElement();
        }
      }

      // start caching
      if (el == _cachedParagraphElement) {
        return _cachedViewAttributes;
      }
      _cachedParagraphElement = el;


      _dummySet.addAttribute(StyleConstants.NameAttribute, tag);
      if (_class != null) {
        _dummySet.addAttribute(HTML.Attribute.CLASS, _class);
      }

      // After this, _dummySet is the wrapping set, so a later call nests the A attributes again.
      if (tag == HTML.Tag.A) {
        // links need an href to pick up their styling
        _dummySet.addAttribute(HTML.Attribute.HREF, "http://localhost/");
        // and must be nested under the tag like real anchor attributes
        SimpleAttributeSet newDummy = new SimpleAttributeSet();
        newDummy.addAttribute(tag, _dummySet);
        _dummySet = newDummy;
      }

      int startOffset = el.getStartOffset();
      Element dummy = doc.createLeafElement(el,
              _dummySet, startOffset, startOffset + 1);

      _cachedViewAttributes = ss.getStyleAttributesFor(dummy);
      return _cachedViewAttributes;

    } finally {
      doc.unlockDocument();
    }
  }


  public int getStyleType() {
    return _styleType;
  }

  public HTML.Tag getTag() {
    return _tag;
  }

  public String getStyleClass() {
    return _class;
  }


  public String toString() {
    return new StringBuffer().append(getTag()).append(".").append(getStyleClass()).toString();
  }

  // for create style stuff.
  public static LorvoriaAction createStyleHeadingAction() {

    // Heading rows are disabled separators with bold 13 pt text.
    LorvoriaAction header = new LorvoriaAction();
    header.putValue(IS_HEADING, Boolean.TRUE);

    Font f = new Font(null, HEADER_FONT_STYLE, HEADER_FONT_SIZE);
    header.putValue("fontface", f);
    header.putValue("foregroundcolor", Color.BLACK);

    header.putValue(IS_ENABLED, Boolean.FALSE);

    // so we get two lines top and bottom
    Border styleBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createEmptyBorder(1, 0, 1, 0),
      BorderFactory.createMatteBorder(MATTE_TOP_AND_BOTTOM_BORDER, 0, MATTE_TOP_AND_BOTTOM_BORDER, 0, Color.BLACK)
    );

    header.putValue("border", styleBorder);
    return header;
  }

  public void bypassFormatting(boolean bypass) {
    _bypassFormatting = bypass;
  }
}
