package com.lorvoria.editlive.java2.editor.styles;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.formatting.FontConfigReader;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class AvailableStylesMap {

  private static final Log log = LogFactory.getLog(AvailableStylesMap.class);

  FontConfigReader _reader;

  private Action _paragraphStyleHeading;
  private Action _inlineStyleHeading;

  List _documentStyles;

  List _configStyles;

  List _cachedStylesItemList;

  List _paragraphStyleList;

  List _inlineStyleList;

  List _globalInlineStyleList;

  Map _otherBlockStyleMap;

  LinkedHashSet _parentTags;

  Set _parentTagTypes;

  private boolean _inCodeView;

  public AvailableStylesMap(FontConfigReader reader) {

    // The document list starts as the shared immutable empty list and is only replaced by
    // updateDocumentStyles, so nothing may add to it here.
    _documentStyles = Collections.EMPTY_LIST;
    _configStyles = new LinkedList();
    _cachedStylesItemList = new ArrayList();
    _paragraphStyleList = new ArrayList();
    _inlineStyleList = new ArrayList();
    _globalInlineStyleList = new ArrayList();
    _otherBlockStyleMap = new LinkedHashMap();
    _parentTags = new LinkedHashSet();
    _parentTagTypes = new HashSet();

    // Type 0 is the style reader
    if (reader.getType() != 0) {
      throw new IllegalArgumentException("Must pass in a style reader");
    } else {
      _reader = reader;
    }

    _paragraphStyleHeading = createAction("IS_STYLE_HEADING", Languages.getString(1455));
    _inlineStyleHeading = createAction("IS_STYLE_HEADING", Languages.getString(1454));

    // Each config style remembers its index in the reader, so global inline copies made later can
    // carry the same position for sorting.
    for (int i = 0; i < _reader.getSize(); i++) {
      LorvoriaAction action = (LorvoriaAction) _reader.getElementAt(i);
      action.putValue("CONFIG_XML_POSITION", new Integer(i));
      _configStyles.add(action);
    }

    // Until the first element update the item list holds only the config styles, without headings.
    _cachedStylesItemList.addAll(_configStyles);
  }

  public void addAllItemsTo(List items) {
    // Locks on the cached list so a caller never copies it while it is half rebuilt; the rebuild
    // itself does not take this lock.
    synchronized (_cachedStylesItemList) {
      items.addAll(_cachedStylesItemList);
    }
  }

  public void updateCurrentElement(Element el) {
    updateParentTags(el);
    updateItemList();
  }

  public void setInCodeView(boolean isCode) {
    this._inCodeView = isCode;
  }

  /**
   * Updates all tag maps given an element.
   *
   * @param elem
   */
  void updateParentTags(Element elem) {
    // Both sets are rebuilt from scratch, so with a null element they stay empty, which
    // parseStyles treats as "accept paragraph and global inline styles".
    _parentTags.clear();
    _parentTagTypes.clear();
    if (elem != null) {
      getInlineTags(elem);
      getBlockTags(elem);
    }
    // Runs after the tags are collected because the map keys come from _parentTags; each call also
    // discards the lists filled by the previous parse.
    initOtherBlockMap();
  }

  /**
   * Initializes a map of key HTML.Tag to a new List for each table or
   * other block parent tag.
   */
  void initOtherBlockMap() {
    _otherBlockStyleMap.clear();
    for(Iterator i = _parentTags.iterator(); i.hasNext();) {
      HTML.Tag tag = (HTML.Tag) i.next();
      int tagType = TagStyleTypes.getElementType(tag);
      // 3 is a table style type, 2 another block style type
      if (tagType == 3 || tagType == 2) {
        _otherBlockStyleMap.put(tag, new ArrayList());
      }
    }
  }

  /**
   * Adds the block tags of the element and its ancestors up to the body
   * to _parentTags and their types to _parentTagTypes.
   *
   * @param elem Element to gets its block tags
   */
  void getBlockTags(Element elem) {
    // Walks up to, but not including, BODY; with no BODY ancestor it stops at the root.
    while (elem != null) {
      HTML.Tag htmlTag = ElementUtils.getTag(elem);
      if ((htmlTag == HTML.Tag.BODY)) {
        break;
      }
      HTML.Tag elTag = htmlTag;
      _parentTags.add(elTag);
      _parentTagTypes.add(TagStyleTypes.getElementTypeAsInteger(elTag));
      elem = elem.getParentElement();
    }
  }

  /**
   * Adds the inline tags of the element to _parentTags.
   *
   * @param elem Element to get inline tags
   */
  void getInlineTags(Element elem) {
    // Inline tags appear as attribute keys of the leaf element, not as ancestors, so they are read
    // from the attribute names.
    Enumeration names = elem.getAttributes().getAttributeNames();
    while (names.hasMoreElements()) {
      Object name = names.nextElement();
      if (name instanceof HTML.Tag) {
        _parentTags.add(name);
      }
    }
  }

  /**
   * Replaces the document specific styles, dropping any that are
   * already config styles.
   *
   * @param styles new Document specific styles
   */
  public void updateDocumentStyles(List styles) {
    // Removes duplicates from the caller's list in place, so the list passed in is changed and
    // must support Iterator.remove.
    for (Iterator iterator = styles.iterator(); iterator.hasNext();) {
      if (_configStyles.contains(iterator.next())) {
        iterator.remove();
      }
    }
    _documentStyles = styles;
    updateItemList();
  }

  /*
   * Parses the style actions in the following order;
   *
   * - config.xml (explicit) styles
   * - document (pruned) styles
   */
  void updateItemList() {
    //Parse all the styles:
    clearLists();
    parseStyles(_configStyles);
    // With an explicit list only config styles are offered; document styles and global inline
    // copies are skipped.
    if (!_reader.isExplicitList()) {
      parseStyles(_documentStyles);
      // Must follow both parses, as _globalInlineStyleList is filled during them.
      addGlobalInlineStylesToAllLists();
    }

    addStyles(_paragraphStyleList, _paragraphStyleHeading, HTML.Tag.P);
    addStyles(_inlineStyleList, _inlineStyleHeading, null);
    addOtherBlockStyles();
  }

  private void clearLists() {
    _cachedStylesItemList.clear();
    _paragraphStyleList.clear();
    _inlineStyleList.clear();
    _globalInlineStyleList.clear();
    initOtherBlockMap();
  }

  /**
   * Test to see if there are styles in the current list.  If yes we
   * add the heading to the styles list.
   *
   * @param styles List of Styles for the current selection
   * @param heading Heading for the list aka. Inline Styles
   * @param listTag
   */
  void addStyles(List styles, Action heading, HTML.Tag listTag) {
    // An empty list adds neither heading nor items, so no heading is shown without styles.
    if (styles.size() > 0) {
      _cachedStylesItemList.add(heading);
      Collections.sort(styles, new UpdatingStyleComparator());
      // Only styles with no tag are given the list tag; for inline styles the tag is null, so none
      // are forced.
      forceListToTag(styles, listTag);
      _cachedStylesItemList.addAll(styles);
    }
  }

  private void forceListToTag(List styles, HTML.Tag listTag) {
    if (listTag != null) {
      for (Iterator iterator = styles.iterator(); iterator.hasNext();) {
        UpdatingStyleAction action = (UpdatingStyleAction) iterator.next();
        if (action.getTag() == null) {
          action.forceTag(listTag);
        }
      }
    }
  }

  void addGlobalInlineStylesToAllLists() {
    addGlobalInlineStylesToList(_paragraphStyleList);
    addGlobalInlineStylesToList(_inlineStyleList);
    for (Iterator i = _otherBlockStyleMap.keySet().iterator(); i.hasNext();) {
      HTML.Tag tag = (HTML.Tag) i.next();
      List tagStyles = (List) _otherBlockStyleMap.get(tag);
      addGlobalInlineStylesToList(tagStyles);
    }
  }

  void addGlobalInlineStylesToList(Collection styles) {
    for (Iterator iterator = _globalInlineStyleList.iterator(); iterator.hasNext();) {
      UpdatingStyleAction action = (UpdatingStyleAction) iterator.next();
      String style = (String) action.getValue("value");
      // A fresh action is created for each target list, so the same global style appears as a
      // separate action under every heading.
      LorvoriaAction newAction = createAction(style, style);
      newAction.putValue("CONFIG_XML_POSITION", action.getValue("CONFIG_XML_POSITION"));
      styles.add(newAction);
    }
  }

  void addOtherBlockStyles() {
    for (Iterator i = _otherBlockStyleMap.keySet().iterator(); i.hasNext();) {
      HTML.Tag tag = (HTML.Tag) i.next();
      List styles = (List) _otherBlockStyleMap.get(tag);
      // 3 is the table style type
      if (TagStyleTypes.getElementType(tag) == 3) {
        // Table cell styles get the opposite cell kind added when it is missing, so a cell can
        // always be switched between TD and TH.
        ensureStylesHaveBothCellAndHeader(tag, styles);
      }
      if (styles.size() > 0) {
        addStyles(styles, getHeaderForTag(tag), tag);
      }
    }
  }

  void ensureStylesHaveBothCellAndHeader(HTML.Tag tag, List styles) {
    boolean hasCell = false;
    boolean hasHeader = false;
    for(Iterator i = styles.iterator(); i.hasNext();) {
      UpdatingStyleAction action = (UpdatingStyleAction) i.next();
      // Only tag-only styles count; a TD with a class does not stop the plain TD entry being
      // added.
      if (action.getTag() == HTML.Tag.TD && action.getStyleClass() == null) {
        hasCell = true;
      } else if (action.getTag() == HTML.Tag.TH && action.getStyleClass() == null) {
        hasHeader = true;
      }
    }

    if(tag == HTML.Tag.TH && !hasCell) {
      styles.add(createAction("td", _reader.getElementNamer().getNameFor("td")));
    } else if(tag == HTML.Tag.TD && !hasHeader) {
      styles.add(createAction("th", _reader.getElementNamer().getNameFor("th")));
    }
  }

  LorvoriaAction getHeaderForTag(HTML.Tag tag) {
    return createAction("IS_STYLE_HEADING",
      Languages.getString(1453, _reader.getElementNamer().getNameFor(tag.toString())));
  }

  /**
   * Adds each style to its appropriate list
   *
   * @param styles
   */
  void parseStyles(Collection styles) {
    for (Iterator i = styles.iterator(); i.hasNext();) {
      UpdatingStyleAction action = (UpdatingStyleAction) i.next();
      setBypassFormatting(action);
      HTML.Tag styleTag = action.getTag();
      int styleType = action.getStyleType();
      switch (styleType) {
        //Paragaph Styles hold block styles as well as any classes that do
        //not have a specific tag
        case 0:
          // Paragraph styles appear when the caret is inside a paragraph type block, or when no
          // element is known.
          if (_parentTagTypes.contains(TagStyleTypes.INTEGER_TYPE_PARAGRAPH) || _parentTagTypes.isEmpty()) {
            _paragraphStyleList.add(action);
          }
          break;

        /*
         * Inline Styles hold different tag types of inline styles (span
         * b, s, em etc...).  Also, holds explicit styles with no tag.
         * (Aka styles with a regular class, but not specific tag)
         */
        case 1:
          // Untagged inline styles, or any inline style when no tags are known, go to the global
          // list and are later copied into every list.
          if(styleTag == null || _parentTags.isEmpty()) {
            _globalInlineStyleList.add(action);
          } else if (_parentTags.contains(styleTag) || styleTag == HTML.Tag.SPAN) {
            _inlineStyleList.add(action);
          }
          break;
        case 2:
          // Falls through
        case 3:
          // Block and table styles are kept only if their tag is an ancestor found by
          // initOtherBlockMap.
          if (_otherBlockStyleMap.containsKey(styleTag)) {
            List tagStyles = (List) _otherBlockStyleMap.get(styleTag);
            tagStyles.add(action);
          }
          break;
        default:
          log.warn(new StringBuffer("Unknown tag style type: ").append(action).toString());
      }
    }
  }

  LorvoriaAction createAction(String name, String text) {
    LorvoriaAction action = _reader.createAction(name, text);
    // Only updating style actions carry the code view flag; headings from other reader types are
    // returned unchanged.
    if (action instanceof UpdatingStyleAction) {
      setBypassFormatting((UpdatingStyleAction) action);
    }
    return action;
  }

  private void setBypassFormatting(UpdatingStyleAction action) {
    action.bypassFormatting(_inCodeView);
  }
}
