/*
 * Static helpers for walking and classifying Swing text elements in the editor's HTML document.
 * They read an element's tag from its NameAttribute, climb parent chains or scan direct children
 * to find elements by tag, and test tag groups such as tables, lists, headings and implied
 * paragraphs. A few helpers edit the document, such as renaming a block between P and IMPLIED or
 * wrapping PRE content in one inline tag. Most tag tests go through getTag, so an element whose
 * name is an unknown string becomes an ETag instead of failing. Generated IDs share one static
 * counter, seeded randomly on first use and checked against the body for uniqueness.
 */
package com.lorvoria.editlive.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.htmlreader.CombiningAttributeSet;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.java2.editor.table.TableProperties;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ElementUtils {

  private static final Log log = LogFactory.getLog(ElementUtils.class);

  /**
   * Last numeric suffix handed out for generated IDs; -1 means it has not been seeded yet, see
   * incrementIdCounter.
   */
  private static int counter = -1;
  /**
   * Shared attribute sets that carry only an element name, filled once in the static block below
   * and passed to setElementAttributes to rename a block to IMPLIED or P.
   */
  private static SimpleAttributeSet _toImplied = new SimpleAttributeSet();
  private static SimpleAttributeSet _toParagraph = new SimpleAttributeSet();

  static {

    _toImplied.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
    _toParagraph.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);

  }

  /**
   * Gets the number of levels between from and its descendant to. If
   * to is not a descendant of from, then the results are undefined.
   *
   * @param from The Element from which to count the elements between
   * @param to the descendant Element to which we need to count the number of
   *           elements between
   * @return the number of levels between from and to.  Will be
   *         0 if from and to are the same Element
   */
  public static int getDepthBetween(Element from, Element to) {
    int depth = 0;
    // Each pass descends one level by picking the child that contains to's start offset, so for
    // BODY, then P, then a text leaf, the depth from BODY is 2.
    while (from != to) {
      from = from.getElement(from.getElementIndex(to.getStartOffset()));

      depth++;
    }
    return depth;
  }

  /**
   * Gets the child at the specified offset within the parent Element.
   *
   * @param parent The element whose child will be returned
   * @param offset The offset for the returned element
   * @return The child element at offset, or null if there is none
   */
  public static Element getChildAtOffset(Element parent, int offset) {
    int index = parent.getElementIndex(offset);
    if (index == -1) {
      // offset is out of range
      return null;
    }
    return parent.getElement(index);
  }

  /**
   * Only the root's direct children are scanned, so BODY must sit directly under the default root.
   */
  public static Element getBodyElement(LorvoriaHTMLDocument document) {
    return ElementUtils.getElementByTag(HTML.Tag.BODY, document.getDefaultRootElement());
  }

  /**
   * Compares children by identity, in order; gives -1 for a root element, which has no parent.
   */
  public static int getIndexInParent(Element el) {
    int listOffset = -1;
    Element parent = el.getParentElement();
    if (parent != null) {
      for (int i = 0; i < parent.getElementCount(); i++) {
        if (parent.getElement(i) == el) {
          listOffset = i;
          break;
        }
      }
    }
    return listOffset;
  }

  /**
   * Searches direct children only, first match wins, with tags compared by identity; null when no
   * child matches.
   */
  public static Element getElementByTag(HTML.Tag tag, Element parent) {
    for (int i = 0; i < parent.getElementCount(); i++) {
      if (childHasTag(parent, i, tag)) {
        return parent.getElement(i);
      }
    }
    return null;
  }

  /**
   * Same search as getElementByTag, but scanning from the last child backwards.
   */
  public static Element getLastElementByTag(HTML.Tag tag, Element parent) {
    for (int i = parent.getElementCount() - 1; i >= 0; i--) {
      if (childHasTag(parent, i, tag)) {
        return parent.getElement(i);
      }
    }
    return null;
  }

  private static boolean childHasTag(Element parent, int i, HTML.Tag tag) {
    Element child = parent.getElement(i);
    return getTag(child) == tag;
  }
  public static HTML.Tag getTag(Element el) {
    if (el == null || el.getAttributes() == null) {
      return null;
    }
    return getTag(el.getAttributes());
  }

    /**
     * An HTML.Tag name is returned as is, and the plain string "content" maps to CONTENT. Any
     * other non-null name becomes an ETag built from its string form, treated as inline and
     * non-empty as the log message says. A null set or a missing name yields null.
     */
    public static HTML.Tag getTag(AttributeSet attributes) {
    if (attributes == null) {
      return null;
    }
    Object attribute = attributes.getAttribute(AttributeSet.NameAttribute);
    if (attribute == null) {
      return null;
    }
    if (attribute instanceof HTML.Tag) {
      return (HTML.Tag)attribute;
    } else if ("content".equals(attribute)) {
      return HTML.Tag.CONTENT;
    } else {
      String attString = String.valueOf(attribute);
      if (log.isDebugEnabled()) {
        log.debug("Invalid Element passed to getTag: " + attString + ".  " +
                  "Assuming inline non-empty tag");
      }
      return ETag.getETag(attString, false, false);
    }
  }

  /**
   * The walk includes el itself, so el is returned when it already has the tag; null when no
   * ancestor matches.
   */
  public static Element getAncestorWithTag(HTML.Tag tag, Element el) {
    while (el != null && getTag(el) != tag) {
      el = el.getParentElement();
    }
    return el;
  }

  /**
   * Climbs past IMPLIED blocks; returns el itself when it is not implied, and null when every
   * element up to the root is implied.
   */
  public static Element getAncestorNotImplied(Element el) {
    while (el != null && getTag(el) == HTML.Tag.IMPLIED) {
      el = el.getParentElement();
    }
    return el;
  }

  public static Element getTableCellAncestor(Element el) {
    while (el != null && !isATableCell(el)) {
      el = el.getParentElement();
    }

    return el;
  }

  /**
   * An unknown custom tag is recognised as an IMG element that carries an iseljcustomtag
   * attribute; only the attribute's presence is checked, not its value.
   */
  public static boolean isUnknownCustomTag(Element el) {
    if (getTag(el) == HTML.Tag.IMG &&
        el.getAttributes().getAttribute("iseljcustomtag") != null)
    {
      return true;
    }
    return false;
  }

  /**
   * A script placeholder is such a custom-tag IMG whose SRC attribute is the literal string
   * script.
   */
  public static boolean isScriptTag(Element el) {
    return ElementUtils.isUnknownCustomTag(el) &&
      "script".equals(el.getAttributes().getAttribute(HTML.Attribute.SRC));
  }

  public static boolean isEmptyTag(Element el) {
    return isEmptyTag(getTag(el));
  }
  /**
   * ETag instances report their own emptiness; standard tags count as empty only for the fixed
   * list below, and null gives false because instanceof fails on null.
   */
  public static boolean isEmptyTag(HTML.Tag name) {
    boolean isEmpty = false;
    if (name instanceof HTML.Tag) {
      HTML.Tag tag = name;
      if (tag instanceof ETag) {
        isEmpty = ((ETag)tag).isEmpty();
      } else if (tag == HTML.Tag.IMG ||
                tag == HTML.Tag.APPLET || tag == HTML.Tag.OBJECT ||
                tag == HTML.Tag.COMMENT || tag == HTML.Tag.HR ||
                tag == HTML.Tag.INPUT || tag == HTML.Tag.OPTION ||
                tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA ||
                tag == HTML.Tag.BR) {
        isEmpty = true;
      }
    }
    return isEmpty;
  }

  public static boolean isHeading(Element el) {
    HTML.Tag name = getTag(el);
    return isHeading(name);
  }
  public static boolean isHeading(HTML.Tag name) {
    return ( (name == HTML.Tag.H1) ||
             (name == HTML.Tag.H2) ||
             (name == HTML.Tag.H3) ||
             (name == HTML.Tag.H4) ||
             (name == HTML.Tag.H5) ||
             (name == HTML.Tag.H6) );
  }

  public static boolean isTableStructureElement(Element selection) {
    HTML.Tag name = getTag(selection);
    return ( (name == HTML.Tag.TD) ||
             (name == HTML.Tag.TH) ||
             (name == HTML.Tag.TR) ||
             (name == HTML.Tag.TABLE) );
  }

  public static boolean isATableCell(Element selection) {
    HTML.Tag name = getTag(selection);
    return isATableCell(name);
  }
  public static boolean isATableCell(HTML.Tag name) {
    return ( (name == HTML.Tag.TD) || (name == HTML.Tag.TH));
  }

  public static boolean isATableRow(Element elem) {
    return isATableRow(getTag(elem));
  }

  public static boolean isATableRow(HTML.Tag name) {
    return name == HTML.Tag.TR;
  }

  public static boolean isATable(HTML.Tag name) {
    return name == HTML.Tag.TABLE;
  }

  public static boolean isATable(Element elem) {
    return isATable(getTag(elem));
  }

  /**
   * Containers in which block paragraphs may be placed: BODY, DIV, FORM, TD, TH, BLOCKQUOTE and
   * LI.
   */
  public static boolean canContainParagraphs(HTML.Tag parentName) {
    return (parentName == HTML.Tag.BODY) || (parentName == HTML.Tag.DIV) ||
           (parentName == HTML.Tag.FORM) || (isATableCell(parentName)) ||
           (parentName == HTML.Tag.BLOCKQUOTE) || (parentName == HTML.Tag.LI);
  }

  /**
   * Collects only the strict ancestors of element, then returns the nearest strict ancestor of
   * element2 found in that set. Neither argument is itself returned: for a P and its own text
   * child, the result is the P's parent. Null when the two share no ancestor.
   */
  public static Element getCommonParent(Element element, Element element2) {
    Set parents = new HashSet();
    while ( (element = element.getParentElement()) != null) {
      parents.add(element);
    }

    while ( (element2 = element2.getParentElement()) != null) {
      if (parents.contains(element2)) {
        return element2;
      }
    }

    return null;
  }

  /**
   * Requires the same parent and touching offsets; for example, ranges [5,10) and [10,14) are
   * adjacent in either argument order.
   */
  public static boolean areAdjacentElements(Element element1, Element element2) {
    if (element1.getParentElement() != element2.getParentElement()) {
      return false;
    }

    return ( (element1.getStartOffset() == element2.getEndOffset()) ||
             (element2.getStartOffset() == element1.getEndOffset()));
  }

  public static Element getListElementAncestor(Element el) {
    while (el != null && !ListActions.isListElement(el)) {
      el = el.getParentElement();
    }
    return el;
  }

  /**
   * Starts at the leaf character element at searchOffset and climbs depthFromContent parents, so
   * depth 2 from text inside a P under BODY yields BODY. The depth must not exceed the leaf's
   * number of ancestors.
   */
  public static Element getElementAtDepth(LorvoriaHTMLDocument document, int searchOffset, int depthFromContent) {
    Element element = document.getCharacterElement(searchOffset);
    for (int i = 0; i < depthFromContent; ++i) {
      element = element.getParentElement();
    }
    return element;
  }

  /**
   * A leaf has depth 0; otherwise this counts levels down to the leaf at the element's start
   * offset, so a P whose first child is text gives 1. This is the inverse of getElementAtDepth for
   * the same offset.
   */
  public static int getDepthFromContent(Element element) {
    if (element.isLeaf()) {
      return 0;
    }
    HTMLDocument document = (HTMLDocument)element.getDocument();
    return ElementUtils.getDepthBetween(element,
        document.getCharacterElement(element.getStartOffset()));
  }

  public static boolean isImpliedP(Element element) {
    return ElementUtils.getTag(element) == HTML.Tag.IMPLIED;
  }

  public static boolean isImpliedNotHR(Element paragraph) {
    return ElementUtils.isImpliedP(paragraph) && !ElementUtils.isHR(paragraph);
  }

  public static boolean isImpliedHR(Element paragraph) {
    return ElementUtils.isImpliedP(paragraph) && ElementUtils.isHR(paragraph);
  }

  /**
   * A block counts as holding a rule only when its sole child is an HR element.
   */
  public static boolean isHR(Element paragraph) {
    return paragraph.getElementCount() == 1 &&
           ElementUtils.getTag(paragraph.getElement(0)) == HTML.Tag.HR;
  }


  /**
   * True when the element's parent is a DD; a root element gives false, because getTag(null)
   * returns null.
   */
  public static boolean isDefinitionList(Element paragraph) {
    return ElementUtils.getTag(paragraph.getParentElement()) == HTML.Tag.DD;
  }

  /**
   * Serialises each child of the PRE block with getOuterHTML and wraps the result in one element.
   * The element is named by added, or SPAN when added has no name, and carries only added's CLASS
   * attribute. A child that serialises to exactly <br> is dropped unless nothing has been written
   * yet. A <br> separator goes before each later non-empty child, so children "a", "<br>", "b"
   * give <span>a<br>b</span>.
   */
  public static String convertPreToContent(HTMLDocument document, AttributeSet added, Element preElement, XMLConfig config) throws IOException, BadLocationException {
    StringBuffer buf = new StringBuffer();

    HTML.Tag tagName = getTag(added);
    if (tagName == null) {
      tagName = HTML.Tag.SPAN;
    }

    String tag = "<" + tagName;
    if (added.isDefined(HTML.Attribute.CLASS)) {
      tag+= " class=\"" + added.getAttribute(HTML.Attribute.CLASS) + "\">";
    } else {
      tag +=">";
    }

    for (int i = 0; i < preElement.getElementCount(); i++) {
      Element child = preElement.getElement(i);
      String content = LorvoriaHTMLWriter.getOuterHTML(document, child, config);
      if (!content.equals("<br>") || buf.length() == 0) {
        if ((buf.length() > 0) && (content.length() > 0)) {
          buf.append("<br>");
        }
        buf.append(content);
      }
    }
    // The opening tag is prepended only after the loop, so the buf.length() checks above measure
    // child content alone.
    buf.insert(0, tag);
    buf.append("</");
    buf.append(tagName);
    buf.append(">");

    return buf.toString();
  }

  /**
   * Checks direct children only; the result is a HashSet, so document order is not kept.
   */
  public static Collection getChildrenOfTypeFromParent(Element curr, HTML.Tag elemType) {
    Collection children = new HashSet();
    for (int i = 0; i < curr.getElementCount(); i++) {
      Element e = curr.getElement(i);
      if (e != null) {
        if (getTag(e) == elemType) {
          children.add(e);
        }
      }
    }
    return children;
  }

  /**
   * Reads one style-sheet attribute for elem. If elem resolves no style attributes at all, a
   * temporary RunElement is built and queried instead, so the pane's current input attributes
   * decide the result. That element spans elem's offsets and has elem's parent.
   */
  public static Object getStyledAttribute(Object styleConstant, HTMLPane htmlPane, Element elem) {
    LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();

    LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) doc.getStyleSheet();
    AttributeSet attributes = styleSheet.getStyleAttributesFor(elem);

    if (attributes.getAttributeCount() == 0) {
      // The temporary element is built while the document lock is held, and the finally block
      // releases the lock even if construction throws.
      doc.lockDocument();
      try {
        Element tempEl = doc.new RunElement(elem.getParentElement(), htmlPane.getInputAttributes(),
            elem.getStartOffset(), elem.getEndOffset());
        attributes = styleSheet.getStyleAttributesFor(tempEl);
      } finally {
       doc.unlockDocument();
      }
    }

    return attributes.getAttribute(styleConstant);
  }

  /**
   * Starts at the parent, so el itself is never returned even when it is a DIV; stops at the first
   * DIV, BODY, TD or TH, else null.
   */
  public static Element getDivInsertionAncestor(Element el) {
    el = el.getParentElement(); // Skip current element
    while (el != null && !isDivInsertionTarget(getTag(el))) {
      el = el.getParentElement();
    }
    return el;
  }

  private static boolean isDivInsertionTarget(HTML.Tag tag) {
    return tag == HTML.Tag.DIV || tag == HTML.Tag.BODY || ElementUtils.isATableCell(tag);
  }

  /**
   * Returns the sibling just before element, or element itself when it is the first or only child;
   * the parent must be non-null.
   */
  public static Element getPreviousSibling(Element element) {
    Element parentElement = element.getParentElement();
    int offsetInParent = getIndexInParent(element) - 1;

    if (parentElement.getElementCount() > 1 && offsetInParent >= 0) {
      return parentElement.getElement(offsetInParent);
    } else {
      return element;
    }
  }

  /**
   * The walk includes startElement itself, the same as getAncestorWithTag(TABLE, startElement).
   */
  public static Element getAncestorTable(Element startElement) {
    Element el = startElement;
    while (el != null && getTag(el) != HTML.Tag.TABLE) {
      el = el.getParentElement();
    }
    return el;
  }

  public static Element getAncestorDivOrTable(Element startElement) {
    return getAncestorOfTypeOrType(startElement,
        HTML.Tag.DIV, HTML.Tag.TABLE);
  }

  public static Element getAncestorTableOrBody(Element startElement) {
    return getAncestorOfTypeOrType(startElement,
        HTML.Tag.BODY, HTML.Tag.TABLE);
  }

  /**
   * Walks up from startElement inclusive and stops at whichever of the two tags comes first. For
   * example, a cell inside a TABLE inside a DIV finds the TABLE. Null when neither tag is found.
   */
  private static Element getAncestorOfTypeOrType(Element startElement,
          HTML.Tag type1, HTML.Tag type2) {
    Element el = startElement;
    while (el != null && getTag(el) != type1 &&
                      getTag(el) != type2) {
      el = el.getParentElement();
    }
    return el;
  }

  /**
   * Gives -1 when the attribute is absent. A present value such as "50%" makes parseInt throw
   * NumberFormatException, and a non-String value fails the cast.
   */
  public static int getAttributeAsInt(Element imgElem, HTML.Attribute intAttribute) throws NumberFormatException {
    AttributeSet attributes = imgElem.getAttributes();
    String attributeValue = (String)attributes.getAttribute(intAttribute);
    if (attributeValue != null) {
      return Integer.parseInt(attributeValue);
    }
    return -1;
  }

  /**
   * Only the subtree of a BODY that is a direct child of the root is searched; a document without
   * one reports false.
   */
  public static boolean idAlreadyExistsInDocument(String id, Document document) {
    Element root = document.getDefaultRootElement();
    Element body = getElementByTag(HTML.Tag.BODY, root);
    if (body != null) {
      // ElementIterator visits body and all its descendants depth-first; current() becomes null
      // after the last one, which ends the loop.
      ElementIterator iter = new ElementIterator(body);
      Element node = iter.first();
      while (iter.current() != null) {
        if (idAlreadyExistsInElementsTags(id, node)) {
          return true;
        }
        node = iter.next();
      }
    }
    return false;
  }

  /**
   * Matches an ID on an inline tag folded into a content element's attributes, or an ID on the
   * element's own attributes.
   */
  private static boolean idAlreadyExistsInElementsTags(String id, Element node) {
    AttributeSet attr = node.getAttributes();
    if (isContentElement(attr) ==
      true &&
      idAlreadyExistsInContentElement(id, attr) ==
      true) {
      return true;
    }
    if (id.equals(attr.getAttribute(HTML.Attribute.ID))) {
      return true;
    }
    return false;
  }

  private static boolean isContentElement(AttributeSet attr) {
    return attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.
        CONTENT;
  }

  /**
   * Content elements keep their inline tags as attribute keys of type HTML.Tag, each mapped to a
   * nested AttributeSet that is checked here for the ID.
   */
  private static boolean idAlreadyExistsInContentElement(String id, AttributeSet attr) {
    Enumeration keys = attr.getAttributeNames();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      if (key instanceof HTML.Tag) {
        AttributeSet elementAttributes = (AttributeSet)attr.getAttribute(key);
        if (id.equals(elementAttributes.getAttribute(
            HTML.Attribute.ID))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Maps a mixed selection to the cells it covers. A TABLE adds every cell through its TableModel,
   * and a TR adds its direct TD and TH children. A cell adds itself, and any other element adds
   * its nearest enclosing cell, if there is one. The HashSet drops duplicates, for example when a
   * row and one of its cells are both selected.
   */
  public static Collection getCellsFromSelection(List selectedCells, XMLConfig config) {
    Collection cells = new HashSet();
    for (Iterator selection = selectedCells.iterator(); selection.hasNext();) {
      Element elem = (Element) selection.next();
      HTML.Tag tag = getTag(elem);

      if (tag == HTML.Tag.TABLE) {
        // Add all cells for table
        TableModel model = new TableModel(elem, config);
        cells.addAll(TableProperties.getCellsFromTable(model));
      } else if (tag == HTML.Tag.TR) {
        // Add all cells for this row
        cells.addAll(getChildrenOfTypeFromParent(elem, HTML.Tag.TD));
        cells.addAll(getChildrenOfTypeFromParent(elem, HTML.Tag.TH));
      } else if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
        cells.add(elem);
      } else {
        // Only add if there is an ancestor cell
        Element parentCell = ElementUtils.getTableCellAncestor(elem);
        if (parentCell != null) {
          cells.add(parentCell);
        }
      }
    }
    return cells;
  }

  /**
   * An existing ID is returned unchanged. Otherwise candidates id_N are tried with rising N until
   * the body has none that uses it. The ID is only returned, not set on element.
   */
  public static String getOrGenerateID(Element element, Document document) {
    String id = null;
    if (element.getAttributes().isDefined(HTML.Attribute.ID)) {
      id = (String)element.getAttributes().getAttribute(HTML.Attribute.ID);
    }
    if (id == null) {
      boolean isUniqueId = false;
      while (isUniqueId == false) {
        incrementIdCounter();
        id = "id_" + counter;
        isUniqueId = !ElementUtils.idAlreadyExistsInDocument(id, document);
      }
    }
    return id;
  }

  /**
   * On first use, seeds counter with a random value masked to 0..65535, so the first generated
   * suffix lies in 1..65536. Later calls keep counting up from there.
   */
  private static void incrementIdCounter() {
    if (counter == -1) {
      counter = (new Random().nextInt() & 0xFFFF);
    }
    counter++;
  }

  /**
   * A CombiningAttributeSet is copied into a flat SimpleAttributeSet; any other set, including
   * null, is returned as the same reference.
   */
  public static AttributeSet collapseCombiningAttributeSets (AttributeSet originalAttributes) {
    if (originalAttributes instanceof CombiningAttributeSet) {
      SimpleAttributeSet attributeSet = new SimpleAttributeSet();
      attributeSet.addAttributes(originalAttributes);
      originalAttributes = attributeSet;
    }
    return originalAttributes;
  }

  public static SimpleAttributeSet getEmptyAttributeSetForTag(HTML.Tag tag) {
    SimpleAttributeSet attrs = new SimpleAttributeSet();
    attrs.addAttribute(AttributeSet.NameAttribute, tag);
    return attrs;
  }

  /**
   * Only an explicit DIR value of rtl on this element counts; a direction set on an ancestor is
   * not considered.
   */
  public static boolean isRTL(Element element) {
    return "rtl".equals(element.getAttributes().getAttribute(HTML.Attribute.DIR));
  }

  public static boolean isListStructureElement(Element el) {
    HTML.Tag tag = getTag(el);
    return (tag == HTML.Tag.LI || tag == HTML.Tag.UL || tag == HTML.Tag.OL);
  }

  public static boolean isAImage(Element el) {
    return getTag(el) == HTML.Tag.IMG;
  }

  public static boolean isAnObject(Element el) {
    return getTag(el) == HTML.Tag.OBJECT;
  }

  public static boolean isBrTag(Element el) {
    return getTag(el) == HTML.Tag.BR;
  }

  public static boolean isParentParagraphTag(Element parent) {
    return (TagStyleTypes.getElementType(ElementUtils.getTag(parent)) ==
            0);
  }

  /**
   * Renames the block to IMPLIED through the shared _toImplied set.
   */
  public static void convertParagraphToImplied(LorvoriaHTMLDocument document, Element paragraph) {
    log.debug("Converting text to Implied");
    document.setElementAttributes(paragraph, _toImplied, null);
  }

  public static void convertImpliedToParagraph(LorvoriaHTMLDocument document, Element implied) {
    log.debug("Converting text to Paragraph");
    document.setElementAttributes(implied, _toParagraph, null);
  }

  /**
   * True when child i is the first child or its previous sibling is a DIV or TABLE; i must be a
   * valid child index.
   */
  public static boolean noPreviousP(Element parent, int i) {
    return (i == 0 || neighboringTagShouldCauseACollapseP(getTag(parent.getElement(i-1))));
  }

  public static boolean neighboringTagShouldCauseACollapseP(HTML.Tag neighboringTag)
  {
    return neighboringTag == HTML.Tag.DIV || neighboringTag == HTML.Tag.TABLE;
  }

  /**
   * Same test as noPreviousP for the following sibling: true for the last child or when the next
   * sibling is a DIV or TABLE.
   */
  public static boolean noSubsequentP(Element parent, int i) {
    return i == parent.getElementCount() - 1 ||
        neighboringTagShouldCauseACollapseP(getTag(parent.getElement(i+1)));
  }

}
