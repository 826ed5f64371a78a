/*
 * Builds an ordered, flat model of list items from a run of sibling blocks in a Swing HTML
 * document, then either edits the document directly or rebuilds the run's HTML. The constructors
 * gather the preceding siblings, the list itself and the following siblings, in that order. Each
 * block goes through addItemsForList or addItemsForElement, which append ListItems with indent
 * levels to _items and record the covered blocks in _listElements. The list and editing actions
 * find items by offset and pass changes to DocumentModifier, and most of them set
 * _documentUpdated. toString writes HTML from the items using a stack of open tags, and
 * updateDocument replaces the covered blocks with that HTML unless an action has already changed
 * the document.
 */
package com.lorvoria.editlive.java2.editor.lists.model;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ListModel
{
    private static final Log log = LogFactory.getLog(ListModel.class);
    
    /**
     * ListItems in the order they were built, which follows document order; splitItem inserts the
     * new half right after the item it splits, so the order is kept.
     */
    private List /* <ListItem> */ _items = new ArrayList();
    /**
     * Blocks covered by this model, in document order. updateDocument removes all but the last one
     * and rewrites the last one, and getDocument reads the first one, so the order matters.
     */
    List /* <Element> */ _listElements = new ArrayList();

    private DocumentModifier _documentModifier;
    /**
     * Once true, updateDocument does nothing, so regenerated HTML never overwrites changes an
     * action has already made through DocumentModifier.
     */
    private boolean _documentUpdated = false;
    private final XMLConfig _config;

    /**
     * Constructs a <code>ListModel</code> out of the list around and including the specified element.
     * @param list
     * @param documentModifier
     * @param config
     * @throws BadLocationException
     * @throws IOException
     */
    public ListModel(Element list, DocumentModifier documentModifier, XMLConfig config)
        throws BadLocationException, IOException
    {
        _documentModifier = documentModifier;
        _config = config;
        // Preceding siblings are gathered first so that _listElements and _items stay in document
        // order.
        findListsBefore(list);
        // A list contributes its children as items at indent 1; any other block contributes its
        // content as indent-0 items.
        if(ListActions.isListElement(list))
        {
            addItemsForList(list);
        }
        else
        {
            // addItemsForElement does not record blocks, unlike addItemsForList, so a non-list
            // block is added to _listElements here.
            _listElements.add(list);
            addItemsForElement(null, list, 0);
        }
        findListsAfter(list);
    }

    /**
     * Constructs a <code>ListModel</code> out of the passed list of elements.  This involves taking every element
     * and finding the list that contains it as well as the list immediately before the first list, and the list
     * immediately after the last list.
     * @param elements a collection of {@link Element}s
     * @throws BadLocationException
     * @throws IOException
     */
    public ListModel(Collection elements, DocumentModifier documentModifier, XMLConfig config)
        throws BadLocationException, IOException
    {
        _documentModifier = documentModifier;
        _config = config;
        // For each element, climbs its ancestors to pick the block that stands for it: the
        // outermost OL/UL, or else the nearest paragraph or block. For example, content inside P,
        // inside LI, inside UL, inside BODY resolves to the UL, because BODY is a block that comes
        // after a match and ends the climb.
        Iterator i = elements.iterator();
        while(i.hasNext())
        {
            Element list = (Element)i.next();
            Element originalElement = list;
            Element el = list;
            // Records whether a candidate has been found, so a paragraph or generic block above it
            // ends the climb instead of replacing it.
            boolean foundPotentialMatch = false;
            while(el != null)
            {
                HTML.Tag name = (HTML.Tag)el.getAttributes().getAttribute(StyleConstants.NameAttribute);
                if(ListActions.isListElement(el))
                {
                    list = el;
                    foundPotentialMatch = true;
                    el = el.getParentElement();
                }
                else if(name == HTML.Tag.LI)
                {
                    el = el.getParentElement();
                }
                else if(name == HTML.Tag.P)
                {

                    if(!foundPotentialMatch)
                    {
                        foundPotentialMatch = true;
                        list = el;
                        el = el.getParentElement();
                    }
                    else break;
                }
                else if(ElementUtils.isATableCell(name) || name == HTML.Tag.TABLE)
                {
                    // if a table cell actually contains the start/end elements, then it is a
                    // match. any table cell above this one is not.
                    if(el == originalElement)
                    {
                        foundPotentialMatch = true;
                        el = el.getParentElement();
                    }
                    else break;
                }
                else if(name == HTML.Tag.IMPLIED)
                {
                    // Unlike P, an implied paragraph becomes the candidate even when a match was
                    // already found.
                    foundPotentialMatch = true;
                    list = el;
                    el = el.getParentElement();
                }
                else if(name == HTML.Tag.FORM)
                {
                    // A form above a match ends the climb. Reaching a form with no match discards
                    // the element (list is null), so it adds nothing.
                    if(foundPotentialMatch)
                    {
                        break;
                    }
                    else
                    {
                        el = null;
                        list = null;
                    }
                }
                else if(name == HTML.Tag.DIV)
                {
                    // DIV is transparent: the climb goes on without making it a candidate.
                    el = el.getParentElement();
                }
                else if(name instanceof HTML.Tag && name.isBlock())
                {
                    if(!foundPotentialMatch)
                    {
                        list = el;
                        foundPotentialMatch = true;
                        el = el.getParentElement();
                    }
                    else break;
                }
                else
                {
                    // Inline and other non-block names are skipped.
                    el = el.getParentElement();
                }
            }
            // The contains check lets a block contribute items only once, even when several
            // selected elements resolve to it.
            if(list != null && !_listElements.contains(list))
            {
                // Preceding siblings are gathered only for the first block resolved, so they come
                // before all other items.
                if(_listElements.size() == 0)
                    findListsBefore(list);
                if(ListActions.isListElement(list))
                {
                    addItemsForList(list);
                }
                else
                {
                    _listElements.add(list);
                    addItemsForElement(null, list, 0);
                }
                // Following siblings are gathered only from the block resolved for the last
                // element of the collection.
                if(!i.hasNext())
                {
                    findListsAfter(list);
                }
            }
            else if(!i.hasNext() && list != null)
            {
                // The last element resolved to a block that was already added, but its following
                // siblings still have to be gathered.
                findListsAfter(list);
            }
        }
    }

    /**
     * Steps back from the given block over its consecutive list siblings and adds the first
     * non-list sibling before them as an indent-0 item, then those lists in forward order. For
     * example, with children [P0, UL1, UL2, X3] and X3 given, the scan goes 2, 1, 0 and stops at
     * P0, then adds P0, UL1 and UL2.
     */
    private void findListsBefore(Element list)
        throws IOException, BadLocationException
    {
        Element parent = list.getParentElement();
        int listOffset = ElementUtils.getIndexInParent(list);
        // Nothing is gathered when getIndexInParent reports -1.
        if(listOffset != -1)
        {
            int startListsBefore = listOffset;
            // For a non-list block the scan starts one sibling earlier; a list block is skipped by
            // the loop itself, because it tests true as a list.
            if(!ListActions.isListElement(list)) startListsBefore--;
            while(startListsBefore >= 0 && ListActions.isListElement(parent.getElement(startListsBefore)))
                startListsBefore--;

            if (startListsBefore >= 0)
            {
                // Hitting a form, div or table abandons everything before the block, including the
                // list siblings in between.
                if (parent.getElement(startListsBefore) != null && (ElementUtils.getTag(parent.getElement(startListsBefore)) == HTML.Tag.FORM ||
                        ElementUtils.getTag(parent.getElement(startListsBefore)) == HTML.Tag.DIV ||
                        ElementUtils.getTag(parent.getElement(startListsBefore)) == HTML.Tag.TABLE))
                {
                    return;
                }
                 // The non-list sibling is recorded here, because addItemsForElement does not
                 // record blocks.
                 _listElements.add(parent.getElement(startListsBefore));
                addItemsForElement(null, parent.getElement(startListsBefore), 0);
            }
            // Moves from the non-list sibling, or from -1, to the first list sibling so the loop
            // adds only lists.
            startListsBefore++;
            for(int i = startListsBefore; i < listOffset; i++)
            {
                Element priorList = parent.getElement(i);
                addItemsForList(priorList);
            }
        }
    }

    /**
     * Adds the following siblings: every list, and non-list blocks up to and including the second
     * one, after which it returns. Only FORM or DIV stops it earlier. For example, from L in [L,
     * UL, P, UL, P, UL] it adds UL, P, UL and P, but not the final UL.
     */
    private void findListsAfter(Element list)
        throws IOException, BadLocationException
    {
        Element parent = list.getParentElement();
        boolean addedNonList = false;
        int listOffset = ElementUtils.getIndexInParent(list);
        if(listOffset != -1)
        {
            for(int i = listOffset + 1; i < parent.getElementCount(); i++)
            {
                Element nextList = parent.getElement(i);
                if (ElementUtils.getTag(nextList) == HTML.Tag.FORM ||
                        ElementUtils.getTag(nextList) == HTML.Tag.DIV)
                {
                    return;
                }
                if(ListActions.isListElement(nextList))
                {
                    addItemsForList(nextList);
                }
                else
                {
                    _listElements.add(nextList);
                    addItemsForElement(null, nextList, 0);
                    if(addedNonList) return;
                    addedNonList = true;
                }

            }
        }
    }

    /**
     * Records the list and turns each of its children, normally LIs, into items at indent 1; the
     * list's attributes go along so each item knows its list type.
     */
    private void addItemsForList(Element list)
        throws IOException, BadLocationException
    {
        _listElements.add(list);
        for(int i = 0; i < list.getElementCount(); i++)
        {
            Element item = list.getElement(i);
            addItemsForElement(list.getAttributes(), item, 1);
        }
    }

    /**
     * Splits one block's children into items: each run of non-list children becomes one item at
     * currentIndent, and nested OL/UL children recurse at currentIndent+1 with that list's
     * attributes. Only the first item from a block is real; later ones are marked fake, as
     * continuations that toString normally writes without a tag of their own. For LI [text a, UL,
     * text b] this gives a real item for a, the nested items, then a fake item for b.
     */
    private void addItemsForElement(AttributeSet listAttrs, Element itemEl, int currentIndent)
        throws BadLocationException, IOException
    {
        HTML.Tag name = ElementUtils.getTag(itemEl);
        boolean splitAtBrs = false;
        // Only implied paragraphs that have a parent end an item at each BR child.
        if (name == HTML.Tag.IMPLIED && itemEl.getParentElement() != null && ElementUtils.getTag(itemEl) != HTML.Tag.LI)
            splitAtBrs = true;

        // Set once the block has produced an item, so every later item from it is fake.
        boolean addedRealLI = false;

        Element start = null;
        boolean hasContent = false;
        for (int i = 0; i < itemEl.getElementCount(); i++)
        {
            Element child = itemEl.getElement(i);
            // start marks the first child of the run being collected.
            if (start == null) start = child;
            Object childName = child.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (childName == HTML.Tag.OL || childName == HTML.Tag.UL)
            {
                if (hasContent)
                {
                    Element endEl = start;
                    // The item ends at the child just before the nested list.
                    if (i > 0) endEl = itemEl.getElement(i - 1);
                    ListItem item = new ListItem(start, endEl, listAttrs, itemEl.getAttributes(), _config);
                    hasContent = false;
                    item.setIndentLevel(currentIndent);
                    if (addedRealLI)
                        item.setFake(true);
                    else
                        addedRealLI = true;
                    addItem(item);
                }
                // The next run begins after the nested list.
                start = null;

                for (int j = 0; j < child.getElementCount(); j++)
                {
                    Element nestedItem = child.getElement(j);
                    addItemsForElement(child.getAttributes(), nestedItem, currentIndent+1);
                }
            }
            else
            {
                // A BR closes the current run into a fake item. When the BR is the first child,
                // start is the BR itself, so the item is just that BR.
                if (splitAtBrs && childName == HTML.Tag.BR)
                {
                    Element endEl;
                    if (i > 0)
                        endEl = itemEl.getElement(i-1);
                    else
                        endEl = start;
                    ListItem item = new ListItem(start, endEl, listAttrs, itemEl.getAttributes(), _config);
                    item.setIndentLevel(currentIndent);
                    item.setFake(true);

                    item.setBr(true);
                    // Marking this makes the trailing item fake too, because the BR items already
                    // came from this block.
                    addedRealLI = true;
                    addItem(item);
                    start = null;
                }

                hasContent = true;
            }
        }
        // The last run becomes an item ending at the block's last child. A block with no children
        // never sets hasContent and yields no item.
        if (hasContent)
        {
            // start is null only when the last child was a BR that closed a run; the item then
            // starts at the block itself.
            if (start == null) start = itemEl;
            Element endEl = start;
            if (itemEl.getElementCount() > 0) endEl = itemEl.getElement(itemEl.getElementCount()-1);
            ListItem item = new ListItem(start, endEl, listAttrs, itemEl.getAttributes(), _config);
            item.setIndentLevel(currentIndent);
            item.setFake(addedRealLI);
            addItem(item);
        }

    }

    public int getItemCount()
    {
        return _items.size();
    }

    public ListItem getItem(int position)
    {
        return (ListItem)_items.get(position);
    }

    /**
     * Returns the items touched by the elements, sorted by ListItem's natural order. An item
     * counts if it lies wholly inside an element. It also counts if it contains an element and
     * climbing from that element until its range covers the item passes no OL, UL or LI; otherwise
     * the element sits in a nested list and the outer item is not taken.
     */
    public SortedSet getItemsFromElements(Collection elements)
    {
        SortedSet items = new TreeSet();
        Iterator i = elements.iterator();
        while(i.hasNext())
        {
            Element el = (Element)i.next();
            for (int j = getItemCount()-1; j >= 0; j--)
            {
                ListItem item = getItem(j);
                if (el.getStartOffset() <= item.getStartOffset() && el.getEndOffset() >= item.getEndOffset())
                {
                    items.add(item);
                }
                else if (item.getStartOffset() <= el.getStartOffset() && item.getEndOffset() >= el.getEndOffset())
                {
                    int itemStart = item.getStartOffset();
                    int itemEnd = item.getEndOffset();

                    boolean encounteredListItem = false;
                    Element origEl = el;
                    while(el != null && el.getStartOffset() > itemStart || el.getEndOffset() < itemEnd)
                    {
                        Object elName = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
                        if(elName == HTML.Tag.OL || elName == HTML.Tag.UL || elName == HTML.Tag.LI)
                        {
                            encounteredListItem = true;
                            break;
                        }
                        el = el.getParentElement();
                    }
                    // el is reused for the remaining items of the inner loop, so it is restored
                    // after the climb.
                    el = origEl;

                    if(!encounteredListItem)
                    {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Turns a ListModel into an ol, or unapplies an ol to text.
     * Finds the current list type of all items in the range and toggles it.
     * @param selectedElements
     * @throws BadLocationException
     */
    public void olAction(Collection selectedElements) throws BadLocationException
    {
        performListAction(selectedElements, HTML.Tag.OL);
    }

    /**
     * Turns a ListModel into an ul, or unapplies an ul to text.
     * Finds the current list type of all items in the range and toggles it.
     * @param selectedElements
     * @throws BadLocationException
     */
    public void ulAction(Collection selectedElements) throws BadLocationException
    {
        performListAction(selectedElements, HTML.Tag.UL);
    }

    /**
     * Finds whether all selected items share one list type, then hands off to the same-type or
     * mixed-type path. The selection must not be empty, because its first element sets the depth.
     */
    private void performListAction(Collection selectedElements, HTML.Tag targetListType) throws BadLocationException
    {
        SortedSet items = getItemsFromElements(selectedElements);

        boolean sameType = true;
        HTML.Tag type = null;
        boolean firstType = true;
        Iterator i = items.iterator();
        while(i.hasNext())
        {
            ListItem item = (ListItem)i.next();
            if(firstType)
            {
                firstType = false;
                type = item.getListType();
            }
            else
            {
                if(type != item.getListType())
                {
                    sameType = false;
                }
            }
        }

        Element element = (Element)selectedElements.iterator().next();
        if(ElementUtils.isATableCell(element))
        {
            // For a table cell, the depth is measured from the cell's first child rather than from
            // the cell.
            element = element.getElement(0);
        }
        int depth = ElementUtils.getDepthFromContent(element);

        if(sameType)
        {
            performListActionWithSameListType(items, targetListType, type, depth);
        }
        else
        {
            performListActionWithDifferentListTypes(items, targetListType);
        }

    }

    /**
     * The items span from the first item's start to the last item's end. There are three cases:
     * with no list type the span is indented one level into the target list, with the target type
     * the list is removed, and with another type the items are retyped. For example, all-UL items
     * with target OL are retyped to OL.
     */
    private void performListActionWithSameListType(SortedSet selectedItems, HTML.Tag targetListType, HTML.Tag type, int depth)
        throws BadLocationException
    {
        int start = ((ListItem)selectedItems.first()).getStartOffset();
        int end = ((ListItem)selectedItems.last()).getEndOffset();

        if(type == null && targetListType != null)
        {
            changeIndentLevelOfItems(start, end, depth, 1, targetListType);
        }
        else
        {
            if(type == targetListType)
            {
                unapplyListForItems(targetListType, selectedItems, depth);
            }
            else
            {
                changeListTypeForItems(selectedItems, targetListType);
            }
        }
    }

    private void performListActionWithDifferentListTypes(SortedSet selectedItems, HTML.Tag targetListType)
        throws BadLocationException
    {
        // Two items are similar when both are top level or both are nested, so groups alternate
        // between plain blocks and nested list content.
        ListItemCriteria criteria = new ListItemCriteria()
        {
            public boolean similar(ListItem item1, ListItem item2)
            {
                return (item1.getIndentLevel() == 0 && item2.getIndentLevel() == 0) ||
                        (item1.getIndentLevel() > 0 && item2.getIndentLevel() > 0);
            }
        };
        SimilarListItemIterator iterator = new SimilarListItemIterator(selectedItems, criteria);
        ListItem firstItemInGroup = iterator.getFirstItemInGroup();
        while(firstItemInGroup != null)
        {
            ListItem lastItemInGroup = iterator.getLastItemInGroup();
            int startOffset = firstItemInGroup.getStartOffset();
            int endOffset = lastItemInGroup.getEndOffset();
            // Nested groups keep their nesting and only change type; top-level groups are indented
            // into the target list.
            if(firstItemInGroup.getIndentLevel() > 0)
            {
                // The next group's first item is the exclusive upper bound of subSet; null means
                // the group runs to the end of the set, so tailSet is used.
                ListItem itemAfterLastInGroup = iterator.getFirstItemInGroup();
                SortedSet subset;
                if(itemAfterLastInGroup == null)
                {
                    subset = selectedItems.tailSet(firstItemInGroup);
                }
                else
                {
                    subset = selectedItems.subSet(firstItemInGroup, itemAfterLastInGroup);
                }
                changeListTypeForItems(subset, targetListType);
            }
            else
            {
                changeIndentLevelOfItems(startOffset, endOffset, firstItemInGroup.getDepthFromContent(), 1, targetListType);
            }
            firstItemInGroup = iterator.getFirstItemInGroup();
            firstItemInGroup = iterator.getFirstItemInGroup();
        }
    }

    /**
     * Outdents each group of items that share type and indent by that group's full indent level,
     * so every group returns to indent 0. For example, a group at level 2 gets an indent amount of
     * -2.
     */
    private void unapplyListForItems(HTML.Tag targetListType, SortedSet items, int depth)
        throws BadLocationException
    {
        SimilarListItemIterator iterator = new SimilarListItemIterator(items, SimilarListItemIterator.SAME_TYPE_AND_INDENT_LEVEL);
        ListItem firstItemInGroup = iterator.getFirstItemInGroup();
        while(firstItemInGroup != null)
        {
            ListItem lastItemInGroup = iterator.getLastItemInGroup();
            changeIndentLevelOfItems(firstItemInGroup.getStartOffset(), lastItemInGroup.getEndOffset(), depth, -1 * firstItemInGroup.getIndentLevel(), targetListType);
            firstItemInGroup = iterator.getFirstItemInGroup();
        }
    }

    /**
     * Each group of items with the same type and indent is retyped in one setListType call over
     * its offset span, using the depth of its first item.
     */
    private void changeListTypeForItems(SortedSet items, HTML.Tag targetListType)
        throws BadLocationException
    {
        SimilarListItemIterator iterator = new SimilarListItemIterator(items, SimilarListItemIterator.SAME_TYPE_AND_INDENT_LEVEL);
        ListItem firstItemInGroup = iterator.getFirstItemInGroup();
        while(firstItemInGroup != null)
        {
            ListItem lastItemInGroup = iterator.getLastItemInGroup();
            int depth = firstItemInGroup.getDepthFromContent();
            _documentModifier.setListType(firstItemInGroup.getStartOffset(), lastItemInGroup.getEndOffset(), depth, targetListType, null, null);
            firstItemInGroup = iterator.getFirstItemInGroup();
        }
    }

    private void changeIndentLevelOfItems(int startOffset, int endOffset, int depth, int indentAmount, HTML.Tag targetListType)
        throws BadLocationException
    {
        _documentModifier.changeListItemIndent(startOffset, endOffset, depth, indentAmount, targetListType);
    }

    public void addItem(ListItem item)
    {
        _items.add(item);
    }

    /**
     * Splits the last item whose range includes offset into two halves: the old item shrinks to
     * end at offset, and a new item from offset to the old end is inserted after it. For example,
     * 10..20 split at 14 gives 10..14 and 14..20. Returns null when no item contains offset.
     */
    public ListItem splitItem(int offset) throws BadLocationException
    {
        for (int i = getItemCount()-1; i >= 0; i--)
        {
            ListItem item = getItem(i);
            if (item.getStartOffset() <= offset && item.getEndOffset() >= offset)
            {
                Element startEl = item.getStartElement();
                Element endEl = item.getEndElement();
                SimpleAttributeSet newItemAtts = new SimpleAttributeSet(item.getAttributes());
                // The HTML value attribute sets an LI's ordinal, so it is dropped to keep the new
                // half from repeating the number.
                newItemAtts.removeAttribute(HTML.Attribute.VALUE);
                ListItem newItem = new ListItem(startEl, endEl, item.getListAttributes(), newItemAtts, _config);
                newItem.setStartOffset(offset);
                newItem.setEndOffset(item.getEndOffset());
                newItem.setIndentLevel(item.getIndentLevel());
                // Splitting just before the end of an item that is followed by a deeper item
                // leaves the new half empty ahead of a nested list, so it gets a non-breaking
                // space.
                if (i+1 < getItemCount() && getItem(i+1) != null &&
                        getItem(i+1).getIndentLevel() > item.getIndentLevel() && offset == item.getEndOffset()-1)
                    newItem.setInnerHTML("&nbsp;");
                item.setEndOffset(offset);
                // Splitting at the item's start empties the old half.
                if (item.getStartOffset() == item.getEndOffset())
                    item.setInnerHTML("");
                _items.add(i+1, newItem);
                return newItem;
            }
        }
        return null;
    }

    /**
     * Inside an empty item, removes that item's list and returns its start. Inside any other item,
     * splits it at offset, rebuilds the document and returns offset+1. Outside all items, it
     * inserts an empty paragraph and returns offset.
     */
    public int insertListItemAction(int offset) throws BadLocationException, IOException
    {
        ListItem item = getItemAtOffset(offset);
        if (item != null)
        {
            if (item.isEmpty())
            {
                SortedSet items = new TreeSet();
                items.add(item);
                // Depth 0 is passed for the outdent, whatever the item's position.
                unapplyListForItems(item.getListType(), items, 0);

                _documentUpdated = true;

                return item.getStartOffset();
            }
            splitItem(offset);
            // Must run before _documentUpdated is set, because updateDocument returns at once when
            // the flag is true.
            updateDocument();
            ((OperationManagerImpl)_documentModifier.getOperationManager()).addInsertedRange(getDocument(), offset, offset+1);
            _documentUpdated = true;
            return offset + 1;
        }
        _documentModifier.insertHtml(offset, "<p></p>");
        _documentUpdated = true;
        return offset;
    }

    /**
     * Allows backspacing through list items. Backspacing at the beginning of a nested list item outdents it;
     * at the beginning of a top level list item it is joined with the content before it. Backspacing anywhere
     * else results in normal deletion.
     */
    public int backspaceAction(Collection selection, int start, int end) throws BadLocationException, IOException
    {
        // With a collapsed selection at an item's start, a nested item is outdented by one level
        // and a top-level item loses the character before it, joining it to the preceding content.
        // Empty items in the middle are excluded and fall through to plain deletion. Example:
        // caret 30 at the start of an indent-2 item outdents it and returns 30.
        if (start == end)
        {
            ListItem item = getItemAtOffset(start);
            if (item != null && item.getStartOffset() == start && !isEmptyListItemAnywhereButAtStartOfBody(item))
            {
                if (item.getIndentLevel() > 0)
                {
                    int depth = ElementUtils.getDepthFromContent(item.getStartElement());
                    changeIndentLevelOfItems(item.getStartOffset(), item.getEndOffset(), depth, -1, item.getListType());
                    _documentUpdated = true;
                    return start;
                }
                else
                {
                    start--;
                    _documentModifier.remove(start, end);
                    _documentUpdated = true;
                    return start;
                }
            }
            // Makes the range cover the character before the caret.
            start--;
        }

        Collection items = getItemsFromElements(selection);

        ListItem itemAtStart = getItemAtOffset(start);
        if (itemAtStart != null) items.add(itemAtStart);
        boolean startedInContent = delete(items, start, end);

        // When the range began or ended inside an item's content the caret stays at start;
        // otherwise it moves one further back.
        if(startedInContent)
        {
            return start;
        }
        else
        {
            return start - 1;
        }
    }

    /**
     * True for an empty item (end offset 1 more than start offset) that is neither at the start of the
     * body nor the last list item.
     */
    private boolean isEmptyListItemAnywhereButAtStartOfBody(ListItem item)
    {
        return isListItemEmpty(item) && !isListItemAtStartOfBody(item) && !isLastListItem(item);
    }

    /**
     * getItemAtOffset at this item's end offset finds the following item, because it scans from
     * the back. The item is last unless that next item is at the same or a deeper indent. For
     * example, an indent-0 item 10..11 followed by an indent-1 item at 11 is not last.
     */
    private boolean isLastListItem(ListItem item)
    {
        ListItem nextItem = getItemAtOffset(item.getEndOffset());
        if(nextItem != null && nextItem != item && nextItem.getIndentLevel() >= item.getIndentLevel())
        {
            return false;
        }
        return true;
    }

    private boolean isListItemEmpty(ListItem item)
    {
        // True when the range spans exactly one position, as with start 40 and end 41.
        return item.getEndOffset() - 1 == item.getStartOffset();
    }

    private boolean isListItemAtStartOfBody(ListItem item)
    {
        return item.getStartOffset() == ElementUtils.getBodyElement(getDocument()).getStartOffset();
    }

    public int deleteAction(Collection selection, int start,
                int end)
            throws BadLocationException, IOException
    {
        // A collapsed selection at a junction of items with different list types retypes instead
        // of deleting. Otherwise end is pushed one forward, or a ranged selection drops its
        // non-content elements and the range is rebuilt from the elements left. The method returns
        // the caret position.
        int origEnd = end;
        if (start == end)
        {
            ListItem item1 = getItemAtOffset(start);
            ListItem item2 = getItemAtOffset(start+1);

            // if there is a list item junction and the list types differ then change the list type of everything
            // to the type at the junction preceding the cursor. if they are the same list types, then just continue
            // deleting as height is what is actually different, not list types.
            if(item1 != null && item2 != null && item1 != item2 &&
                    item1.getListType() != null && item2.getListType() != null &&
                    item1.getListType() != item2.getListType())
            {
                HTML.Tag origListType = item2.getListType();
                int indentLevel = item2.getIndentLevel();
                int itemNum = getIndexOfItem(item2);
                SortedSet items = new TreeSet();
                // From item2 onward, same-level items of item2's type are gathered until a
                // shallower item or another type. Deeper items are passed over unchanged, so a
                // nested sublist keeps its own type.
                while(itemNum < getItemCount())
                {
                    ListItem next = getItem(itemNum);
                    if(next.getIndentLevel() < indentLevel)
                    {
                        break;
                    }
                    else if(next.getIndentLevel() == indentLevel)
                    {
                        if(next.getListType() != origListType) break;
                        items.add(next);
                    }
                    itemNum++;
                }
                changeListTypeForItems(items, item1.getListType());
                _documentUpdated = true;
                return start;
            }
            // Deletes the character after the caret.
            end++;
        }
        else
        {
            int offsetIntoFirstItem = -1;
            Iterator i = selection.iterator();
            while(i.hasNext())
            {
                Element el = (Element)i.next();
                if(offsetIntoFirstItem == -1)
                {
                    // Measured against the first element in iteration order, before any removal
                    // shifts offsets.
                    offsetIntoFirstItem = start - el.getStartOffset();
                }
                if(el.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.CONTENT)
                {
                    _documentModifier.remove(el);
                    _documentUpdated = true;
                    // Removed elements also leave the caller's collection, so only content
                    // elements stay in it.
                    i.remove();
                }
            }

            if(selection.size() == 0)
            {
                return start;
            }

            // Offsets are stale after removals, so the range is rebuilt from the remaining
            // elements: start is the first element's new start plus the original offset into it,
            // lowered to the earliest element's start, and end is the latest element's end.
            if(_documentUpdated)
            {
                Iterator i1 = selection.iterator();
                Element firstElement = (Element)i1.next();
                start = firstElement.getStartOffset() + offsetIntoFirstItem;
                end = firstElement.getEndOffset();
                while(i1.hasNext())
                {
                    Element el = (Element)i1.next();
                    start = Math.min(start, el.getStartOffset());
                    end = Math.max(end, el.getEndOffset());
                }
            }
        }
        Collection items = getItemsFromElements(selection);
        if (end > origEnd)
        {
            ListItem itemAtEnd = getItemAtOffset(end);
            if (itemAtEnd != null) items.add(itemAtEnd);
        }

        _documentModifier.remove(start, end);
        _documentUpdated = true;
        return start;
    }

    private int getIndexOfItem(ListItem item)
    {
        return _items.indexOf(item);
    }

    /**
     * Removes the given range and reports whether it started or ended inside the content of a list item.
     */
    private boolean delete(Collection items, int start, int end) throws BadLocationException, IOException
    {
        // The range counts as in content when it starts after an item's start, or ends strictly
        // inside an item. For example, with item 10..20, start 14 counts, and start 10 counts only
        // when end falls inside an item.
        ListItem itemAtStart = getItemAtOffset(start);
        boolean startedInContent = (itemAtStart != null && itemAtStart.getStartOffset() < start);
        ListItem itemAtEnd = getItemAtOffset(end);
        if(itemAtEnd != null && itemAtEnd.getStartOffset() < end && itemAtEnd.getEndOffset() > end)
        {
            startedInContent = true;
        }
        _documentModifier.remove(start, end);
        return startedInContent;
    }

    private ListItem getItemAtOffset(int offset)
    {
        // Both ends are inclusive and the scan runs backward, so at a shared boundary the later
        // item wins: with items 10..20 and 20..30, offset 20 gives the second item.
        for(int i = getItemCount()-1; i >= 0; i--)
        {
            ListItem item = getItem(i);
            if(item.getStartOffset() <= offset && item.getEndOffset() >= offset)
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Turn a list model into HTML.  Does nice attribute handling to move nicely the attributes of the
     * list item in the document into each list item, to get nested lists with proper nesting of ULs and
     * OLs, and keeping a track of the current using Stack of tags.
     * @return
     */
    public String toString()
    {
        // Walks the items keeping the current indent and a stack of open tag attributes. Before
        // each item adjustIndentLevel opens or closes list tags, then the item's own tag is opened
        // if needed, its inner HTML is added, and tags are closed according to the next item. A
        // final outdent to level 0 closes whatever is still open.
        if(getItemCount() == 0) return "";
        StringBuffer buf = new StringBuffer();
        int itemNum = 0;
        int currentIndent = 0;
        AttributeSet lastListTag = null;
        Stack tags = new Stack();

        while(itemNum < getItemCount())
        {
            ListItem item = getItem(itemNum);
            boolean forceOpenTag = false;
            // Crossing between top level and nested forces a tag even for a fake item, so the
            // content is not left outside or inside the wrong element.
            if ((currentIndent == 0 && item.getIndentLevel() > 0) ||
                    (currentIndent > 0 && item.getIndentLevel() == 0))
            {
                forceOpenTag = true;
            }
            else
            {
                // A BR item forces a tag when any item in the model is nested or real.
                if(item.isBr())
                {
                    for (int i = 0; i < getItemCount(); i++)
                    {
                        if (getItem(i).getIndentLevel() > 0 || !getItem(i).isFake())
                        {
                            forceOpenTag = true;
                            break;
                        }
                    }
                }
            }
            // Without a tag there is nothing to open, so nothing is forced.
            if(item.getTag() == null)
                forceOpenTag = false;


            adjustIndentLevel(buf, itemNum, currentIndent, lastListTag, tags);

            currentIndent = item.getIndentLevel();
            lastListTag = item.getListAttributes();
            // A fake item whose top open tag is a list tag would otherwise sit directly in OL/UL,
            // so it gets its own tag.
            if (item.isFake() && tags.size() > 0 &&
                    (getTopTagName(tags) == HTML.Tag.OL ||
                     getTopTagName(tags) == HTML.Tag.UL))
                forceOpenTag = true;
            // Items from LI or P that hold block tags at top level are written without a wrapper.
            // Any other real or forced item opens a tag, and when willStripParentTag is false that
            // tag carries only the item's name, not its other attributes.
            if (!(itemWasOriginallyAnLI(item) && item.containsBlockTag() && item.getIndentLevel() == 0) && (!item.isFake()||forceOpenTag))
            {
                AttributeSet itemAttributes = item.getAttributes();
                if(!item.willStripParentTag())
                {
                    itemAttributes = new SimpleAttributeSet();
                    ((SimpleAttributeSet)itemAttributes).addAttribute(StyleConstants.NameAttribute, item.getTag());
                }
                openTag(itemAttributes, buf, tags);
            }

            try
            {
                String innerHTML = item.getInnerHTML();
                // An empty nested item followed by a deeper item gets a non-breaking space so its
                // LI is not empty before the nested list.
                if (innerHTML.equals("") && item.getIndentLevel() > 0 &&
                    itemNum + 1 < getItemCount() && getItem(itemNum + 1).getIndentLevel() > item.getIndentLevel())
                {
                    innerHTML = "&#160;";
                }
                buf.append(innerHTML);
            }
            catch(Exception e)
            {
                // Content that cannot be read is logged and left out, and the build goes on with
                // the next item.
                log.error("Failed to retrieve item content.", e);
            }
            itemNum++;

            // HR items close no tags here.
            if (!item.isHR())
            {
                if(itemNum < getItemCount())
            {
                ListItem next = getItem(itemNum);
                // Closes when the next item is shallower, or when it is real, this item is top
                // level and this item holds no block tag.
                if(next.getIndentLevel() < item.getIndentLevel() || (item.getIndentLevel() == 0 && !next.isFake() && !item.containsBlockTag()))
                {
                    closeTag(buf, tags);
                }
                else if(next.getIndentLevel() == item.getIndentLevel() && !next.isFake())
                {
                    // The next item is a real sibling at the same level, so this item's tag ends
                    // here.
                    closeTag(buf, tags);
                }
                else if(forceOpenTag && item.isBr() && (!next.isFake() || next.getIndentLevel() > 0))
                {
                    closeTag(buf, tags);
                }
                else if(next.isFake())
                {
                    // A fake next item continues inside this tag, so a BR item writes its line
                    // break instead of closing.
                    if (item.isBr()) buf.append("<br>");
                }
            }
            else
            {
                // After the last item, a top-level item closes its own open tag; the outdent below
                // closes the list tags.
                if(item.getIndentLevel() == 0 && tags.size() > 0)
                    closeTag(buf, tags);
            }
            }
        }
        // nextNodeNum equals the item count, so the target level is 0 and every level still open
        // is closed.
        addRequiredOutdents(buf, getItemCount(), currentIndent, tags);
        return buf.toString();
    }

    private boolean itemWasOriginallyAnLI(ListItem item)
    {
        // A P counts as an original LI here as well.
        return item.getTag() == HTML.Tag.LI || item.getTag() == HTML.Tag.P;
    }

    /**
     * Performs all required indents or outdents to get from the current indent level to the indent level
     * of the ListItem at nextNodeNum.  This method will add any list tags required, and remove any.
     * @param buf
     * @param nextNodeNum
     * @param currentIndent
     * @param currentListType
     * @param tags
     */
    private void adjustIndentLevel(StringBuffer buf, int nextNodeNum, int currentIndent, AttributeSet currentListType, Stack tags)
    {
        // When no item is next, the target level is 0. At an equal level, a change of list
        // attributes switches lists; otherwise an LI still open on top is closed before a real
        // item.
        int targetIndentLevel = 0;
        boolean nextIsFake = false;
        if(nextNodeNum < getItemCount())
        {
            targetIndentLevel = getItem(nextNodeNum).getIndentLevel();
            nextIsFake = getItem(nextNodeNum).isFake();
        }

        if(targetIndentLevel > currentIndent)
        {
            addRequiredIndents(buf, nextNodeNum, currentIndent, tags);
        }
        else if(targetIndentLevel < currentIndent)
        {
            addRequiredOutdents(buf, nextNodeNum, currentIndent, tags);
        }
        else
        {
            if(tags.size() > 0 && currentListType != null && !getItem(nextNodeNum).isSameListType(currentListType))
            {
                changeListType(buf, tags, getItem(nextNodeNum));
            }
            else if(!nextIsFake && tags.size() > 0 && getTopTagName(tags) == HTML.Tag.LI)
            {
                closeTag(buf, tags);
            }
        }
    }

    private HTML.Tag getTopTagName(Stack tags)
    {
        // Reads the top of the stack without popping; Stack.peek throws on an empty stack, so
        // callers check the size first.
        return ElementUtils.getTag((AttributeSet)tags.peek());
    }

    /**
     * Changes the list type.  This is done by closing the tag on top of the stack (and, if that was an LI,
     * the list tag enclosing it) and opening the list tag of the next item.
     * @param buf
     * @param tags
     * @param nextItem
     */
    private void changeListType(StringBuffer buf, Stack tags, ListItem nextItem)
    {
        // With the stack ending in a list and an LI, both are closed before the next item's list
        // tag opens.
        AttributeSet topTag = (AttributeSet)tags.peek();
        closeTag(buf, tags);
        if(ElementUtils.getTag(topTag) == HTML.Tag.LI)
        {
            closeTag(buf, tags);
        }
        openTag(nextItem.getListAttributes(), buf, tags);
    }

    /**
     * Opens all required list tags to get from the current indent level to the indent level of the
     * ListItem at nextNodeNum.
     * This operation is further complicated by the fact that originally LI tags may not be present,
     * so we have to insert them in order to keep the HTML valid.
     * @param buf
     * @param nextNodeNum
     * @param currentIndent
     * @param tags
     */
    private void addRequiredIndents(StringBuffer buf, int nextNodeNum, int currentIndent, Stack tags)
    {
        // Opens one list tag per level from currentIndent up to the next item's level, taking
        // attributes from the first upcoming item at the level being opened, unless that item is
        // an OL. For example, from level 0 with an empty stack to level 2, it opens the first
        // list, then an LI with list-style none, then the second list.
        ListItem next = getItem(nextNodeNum);
        while(currentIndent < next.getIndentLevel())
        {
            AttributeSet indentAttributes = next.getListAttributes();
            // Gets the attributes for the list tag to use.  The attributes should come from the next LI which is
            // of the indent level + 1 (because we are indenting).  This ensures that parent lists are inserted with
            // the correct type and attributes
            for(int i = nextNodeNum; i < getItemCount(); i++)
            {
                ListItem item = getItem(i);
                if(item.getIndentLevel() == currentIndent + 1)
                {
                    // For an OL at that level, the attributes stay the next item's own list
                    // attributes.
                    if(item.getListType() != HTML.Tag.OL)
                    {
                        indentAttributes = item.getListAttributes();
                    }
                    break;
                }
                else if(item.getIndentLevel() <= currentIndent)
                {
                    // An item at or above the current level means no later item belongs to the
                    // level being opened.
                    break;
                }
            }

            if(tags.size() > 0)
            {
                // still nested

                // get the last thing on the stack - it will tell us what to do next
                AttributeSet lastOpenedTagAttributes = (AttributeSet)tags.peek();
                HTML.Tag lastOpenedTag = ElementUtils.getTag(lastOpenedTagAttributes);
                if(lastOpenedTag== HTML.Tag.OL || lastOpenedTag == HTML.Tag.UL)
                {
                    // opened another level of nesting, no text - need to put an li in
                    // because we don't know of any original li.
                    SimpleAttributeSet liAttributes = new SimpleAttributeSet();
                    liAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.LI);
                    liAttributes.addAttribute(CSS.Attribute.LIST_STYLE, "none");
                    openTag(liAttributes, buf, tags);
                }
            }
            // The real business end - actually opens the tag.
            openTag(indentAttributes, buf, tags);
            currentIndent++;

        }

    }

    /**
     * Outdents the content to the indent level of the ListItem at nextNodeNum.  For each level, tags are
     * closed until an OL or UL has been closed or the stack is empty.
     * Unless the next ListItem is "fake", an LI left on top of the stack is closed as well, and the list
     * type is changed if it doesn't match the next ListItem's list type.
     * @param buf
     * @param nextNodeNum
     * @param currentIndent
     * @param tags
     */

    private void addRequiredOutdents(StringBuffer buf, int nextNodeNum, int currentIndent, Stack tags)
    {
        // Each level closes tags until an OL/UL has been closed. For example, stack [UL, LI, OL,
        // LI] going from indent 2 to 1 before a real item closes LI, OL and then the enclosing LI,
        // leaving [UL].
        int targetIndentLevel = 0;
        boolean nextIsFake = false;
        ListItem nextItem = null;
        if(nextNodeNum < getItemCount())
        {
            nextItem = getItem(nextNodeNum);
            targetIndentLevel = nextItem.getIndentLevel();
            nextIsFake = nextItem.isFake();
        }
        while(currentIndent > targetIndentLevel)
        {
            AttributeSet topTag = closeTag(buf, tags);
            while(tags.size() > 0 && ElementUtils.getTag(topTag) != HTML.Tag.OL && ElementUtils.getTag(topTag) != HTML.Tag.UL)
            {
                topTag = closeTag(buf, tags);
            }
            if(!nextIsFake && tags.size() > 0)
            {
                topTag = (AttributeSet)tags.peek();
                if(ElementUtils.getTag(topTag) == HTML.Tag.LI)
                {
                    closeTag(buf, tags);
                }
            }
            currentIndent--;
        }
        //fix up item styles
        if(!nextIsFake && tags.size() > 0)
        {
            // Once outdented, the remaining open list is switched if its type differs from the
            // next item's.
            if(nextItem != null && !nextItem.isSameListType((AttributeSet)tags.peek()))
            {
                changeListType(buf, tags, nextItem);
            }
        }
    }

    private void openTag(AttributeSet attributes, StringBuffer buf, Stack tags)
    {
        HTML.Tag tag = ElementUtils.getTag(attributes);
        if(attributes != null && tag != null)
        {
            // An implied tag is pushed but not written, and closeTag also writes nothing for it,
            // so the stack stays matched with the output.
            if(tag != HTML.Tag.IMPLIED)
            {
                String attrs = LorvoriaHTMLWriter.getAttributesAsString(attributes, new SimpleAttributeSet(), null).trim();
                buf.append("<");
                buf.append(tag);
                if(attrs != null && attrs.length() > 0)
                {
                    buf.append(" ");
                    buf.append(attrs);
                }
                buf.append(">");
            }
            tags.push(attributes);
        }
        else
        {
            // Null attributes or a missing tag name cannot be opened.
            throw new IllegalArgumentException("Opening null tag.");
        }
    }

    private AttributeSet closeTag(StringBuffer buf, Stack tags)
    {
        if(tags.size() == 0)
        {
            // An empty stack closes nothing and returns null; the outdent loop stops on the size
            // check before using that null.
            log.debug("Closing tag when no tags are open.");
            return null;
        }
        else
        {
            AttributeSet attributes = (AttributeSet)tags.pop();

            HTML.Tag tag = ElementUtils.getTag(attributes);
            if(tag != HTML.Tag.IMPLIED)
            {
                buf.append("</");
                buf.append(tag);
                buf.append(">");
            }

            return attributes;
       }
    }

    public void updateDocument()
        throws IOException, BadLocationException
    {
        // Runs at most once, and not at all after an action has already set the flag.
        if(_documentUpdated) return;
        _documentUpdated = true;
        String listHTML = this.toString();
        // The last covered block is rewritten in place, so at least one block must be covered; its
        // document is the one being changed.
        Element lastElement = (Element)_listElements.get(_listElements.size() - 1);
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)lastElement.getDocument();
        boolean enabled = doc.isEnabled();
        if(listHTML.equals(""))
        {
            // With no items the HTML is empty, so every covered block is removed, over the span
            // from the first block's start to the last block's end.
            Element[] elements = (Element[])getListElements().toArray(new Element[getListElements().size()]);
            int start = elements[0].getStartOffset();
            int end = elements[elements.length-1].getEndOffset();
            doc.removeElements(elements, start, end);
        }
        else
        {
            if(_listElements.size() > 1)
            {
                // All covered blocks but the last are removed, over the span from the first one's
                // start to the end of the one before the last.
                Element[] elements = new Element[_listElements.size() - 1];
                for(int i = 0; i < elements.length; i++)
                {
                    elements[i] = (Element)_listElements.get(i);
                }
                int start = elements[0].getStartOffset();
                int end = elements[elements.length-1].getEndOffset();
                doc.removeElements(elements, start, end);
            }

            try
            {
                // If the document was enabled before the removal but no longer is, it is enabled
                // again for the rewrite; finally the state read before the removal is restored.
                if(enabled && !doc.isEnabled())
                {
                    doc.setEnabled(true);
                }
                doc.setOuterHTML(lastElement, listHTML);
            }
            finally
            {
                doc.setEnabled(enabled);
            }
        }
    }

    List getListElements()
    {
        // Returns the live list, so changes through it alter the model.
        return _listElements;
    }
    
    private LorvoriaHTMLDocument getDocument()
    {
        // The first covered block gives the document, so at least one block must be recorded.
        return (LorvoriaHTMLDocument)((Element)getListElements().get(0)).getDocument();
    }
}
