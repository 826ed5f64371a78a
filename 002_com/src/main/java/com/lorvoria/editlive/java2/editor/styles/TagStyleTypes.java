/*
 * Sorts Swing's HTML tags into paragraph, inline, other-block and table-cell groups, plus heading
 * and unapplyable sets, all filled once in the static initializer. The paragraph, heading and
 * table-cell sets are listed by hand, and every other tag is placed by whether Swing marks it as
 * block. Lookups test the groups in a fixed order and return code 0 to 3, or -1 for no match. The
 * int and Integer forms give the same codes.
 */
package com.lorvoria.editlive.java2.editor.styles;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.text.html.HTML;

/**
 * Keeps track of the style types, and which are unapplyable.
 */
public class TagStyleTypes {
  /**
   * Boxed mirrors of the codes returned by getElementType, so callers can compare with intValue()
   * or store them as objects.
   */
  public static final Integer INTEGER_TYPE_UNKNOWN = new Integer(-1);
  public static final Integer INTEGER_TYPE_PARAGRAPH = new Integer(0);
  public static final Integer INTEGER_TYPE_INLINE = new Integer(1);
  public static final Integer INTEGER_TYPE_OTHERBLOCK = new Integer(2);
  public static final Integer INTEGER_TYPE_TABLECELL = new Integer(3);

  /**
   * Public and mutable, but filled only by the static block below.
   */
  public static final Set _paragraphTags = new HashSet();
  public static final Set _inlineTags = new HashSet();
  public static final Set _otherBlockTags = new HashSet();
  public static final Set _tableCellTags = new HashSet();
  public static final Set _headingTags = new HashSet();
  public static final Set _unapplyableStyles = new HashSet();

  static {
    _paragraphTags.add(HTML.Tag.P);
    _paragraphTags.add(HTML.Tag.H1);
    _paragraphTags.add(HTML.Tag.H2);
    _paragraphTags.add(HTML.Tag.H3);
    _paragraphTags.add(HTML.Tag.H4);
    _paragraphTags.add(HTML.Tag.H5);
    _paragraphTags.add(HTML.Tag.H6);
    _paragraphTags.add(HTML.Tag.PRE);
    _paragraphTags.add(HTML.Tag.IMPLIED);

    _headingTags.add(HTML.Tag.H1);
    _headingTags.add(HTML.Tag.H2);
    _headingTags.add(HTML.Tag.H3);
    _headingTags.add(HTML.Tag.H4);
    _headingTags.add(HTML.Tag.H5);
    _headingTags.add(HTML.Tag.H6);

    _tableCellTags.add(HTML.Tag.TD);
    _tableCellTags.add(HTML.Tag.TH);


    // Each tag from HTML.getAllTags that is not already a paragraph or table cell goes to
    // other-block if Swing calls it block and to inline otherwise, so DIV lands in other-block and
    // B in inline.
    List allTags = new LinkedList(Arrays.asList(HTML.getAllTags()));
    Iterator i = allTags.iterator();
    while (i.hasNext()) {
      HTML.Tag tag = (HTML.Tag) i.next();
      if (tag.isBlock()) {
        if (_paragraphTags.contains(tag) || _tableCellTags.contains(tag)) {
          // do nothing
        } else {
          _otherBlockTags.add(tag);
        }
      } else {
        _inlineTags.add(tag);
      }
    }
    // Moves ADDRESS so that it sits only in the paragraph set, no matter where the loop put it.
    moveFromInlineToParagraph(HTML.Tag.ADDRESS);


    // FONT is the only tag kept out of the style list.
    _unapplyableStyles.add(HTML.Tag.FONT);
  }

  private static void moveFromInlineToParagraph(HTML.Tag tag) {
    _inlineTags.remove(tag);
    _paragraphTags.add(tag);
  }


  /**
   * Null, or a tag not returned by HTML.getAllTags and not added above, falls through all four
   * sets and gets -1.
   */
  public static int getElementType(HTML.Tag tag) {
    if (_paragraphTags.contains(tag)) {
      return 0;
    }
    if (_inlineTags.contains(tag)) {
      return 1;
    }
    if (_otherBlockTags.contains(tag)) {
      return 2;
    }
    if (_tableCellTags.contains(tag)) {
      return 3;
    }
    return -1;
  }

  public static Integer getElementTypeAsInteger(HTML.Tag tag) {
    if (_paragraphTags.contains(tag)) {
      return INTEGER_TYPE_PARAGRAPH;
    }
    if (_inlineTags.contains(tag)) {
      return INTEGER_TYPE_INLINE;
    }
    if (_otherBlockTags.contains(tag)) {
      return INTEGER_TYPE_OTHERBLOCK;
    }
    if (_tableCellTags.contains(tag)) {
      return INTEGER_TYPE_TABLECELL;
    }
    return INTEGER_TYPE_UNKNOWN;
  }


  public static boolean isAllowedInStyleList(HTML.Tag tag) {
    return !_unapplyableStyles.contains(tag);
  }

  /**
   * Takes any Object; anything that is not one of H1 to H6 gives false.
   */
  public static boolean isHeading(Object object) {
    return _headingTags.contains(object);
  }
}
