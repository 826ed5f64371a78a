package com.lorvoria.editlive.java2.editor.lists.model;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Represents a list item.  This class combines an HTML.Tag, list attributes, and block attributes.
 * 
 * NOTE: Moving an l3 item to the head of an l2 list creates the structure:
 * 
    <ul type="square">
      <ul type="square">
        <ul type="square">
          <ul type="square">
              <li style="list-style-type:square">l3</li>
              <li style="list-style-type:disc">l2 (moved)</li>
          </ul>
          <li style="list=-style-type:disc">l2</li>
        </ul>
        <li style="list-style-type:disc">l1</li>
      </ul>
    </ul>
 * 
 * For this reason, a ListItem has both an indent level, and a list type.
 */
public class ListItem implements Comparable
{
    private Element _startElement;
    private Element _endElement;
    private SimpleAttributeSet _attributes;
    private SimpleAttributeSet _listAttributes;
    private int _indentLevel = 1;
    private HTML.Tag _listType;
    private boolean _fake = false;
    private boolean _br = false;
    private int _startOffset = -1;
    private int _endOffset = -1;
    private int _depthFromContent = -1;
    private String _innerHTML = null;
    private final XMLConfig _config;

    /**
     * Creates a new ListItem.  <code>attributes</code> and <code>listAttrs</code> are copied.
     * @param startElement the start element for the item.
     * @param endElement the end element for the item.
     * @param listAttrs the attributes the list uses.
     * @param attributes the attributes for the list item.
     * @param config the configuration used when writing the item's HTML.
     */
    public ListItem(Element startElement, Element endElement, AttributeSet listAttrs, AttributeSet attributes, XMLConfig config)
    {
        _startElement = startElement;
        _endElement = endElement;
        _config = config;
        // Offsets are captured only when both elements are present. Otherwise they stay at -1, and
        // the getters fall back to the elements themselves.
        if (startElement != null && endElement != null)
        {
            setStartOffset(_startElement.getStartOffset());
            setEndOffset(_endElement.getEndOffset());
            if (startElement.getDocument() != null)
            {
                setDepthFromContent(ElementUtils.getDepthFromContent(startElement));
            }
        }
        if (listAttrs != null)
        {
            // The set is copied, so setListType can remove styles without touching the caller's
            // set.
            _listAttributes = new SimpleAttributeSet(listAttrs);
            // The list type is read from the name attribute, which must be an HTML.Tag or null.
            _listType = (HTML.Tag) listAttrs.getAttribute(AttributeSet.NameAttribute);
        }

        if (attributes != null)
        {
            _attributes = new SimpleAttributeSet(attributes);
        }
    }

    /**
     * Indents this list item.  Changes the indent level by one.
     */
    public void indent()
    {
        setIndentLevel(getIndentLevel() + 1);
    }

    /**
     * Outdents this list item.  Changes the indent level by -1.
     */
    public void outdent()
    {
        // The level is never lowered below 0, and 0 means the item is outside any list.
        // setIndentLevel itself accepts any value.
        if (getIndentLevel() > 0)
        {
            setIndentLevel(getIndentLevel() - 1);
        }
    }

    /**
     * Returns the tag for the block.
     * 
     * @return the HTML.Tag for the node.
     */
    public HTML.Tag getTag()
    {
        // Without item attributes, an item outside any list (level 0) is a paragraph; at a
        // positive level the tag is unknown and null is returned.
        if (_attributes == null)
            return getIndentLevel() < 1 ? HTML.Tag.P : null;

        HTML.Tag tag = (HTML.Tag) _attributes.getAttribute(AttributeSet.NameAttribute);
        // At level 0, list-item content becomes a paragraph, except a lone horizontal rule, which
        // has no block tag of its own.
        if (getIndentLevel() < 1 && (tag == HTML.Tag.LI || tag == HTML.Tag.IMPLIED))
        {
            if (isHR())
            {
                return null;
            }
            return HTML.Tag.P;
        }
        else if (getIndentLevel() > 0)
        {
            // Any positive level forces LI whatever tag was stored. At level 0, tags other than LI
            // and IMPLIED are kept.
            tag = HTML.Tag.LI;
        }
        return tag;
    }

    /**
     * Used to determine whether this item contains a horizontal rule
     * 
     * @return whether this item contains a horizontal rule
     */
    boolean isHR()
    {
        if (getStartElement() == getEndElement() && getStartElement() != null && 
                getStartElement().getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.HR)
            return true;
        return false;
    }
    /**
     * @return whether this item contains a block Tag
     */
    boolean containsBlockTag()
    {
        if (getStartElement() == getEndElement() && getStartElement() != null)
        {
            HTML.Tag tag = ElementUtils.getTag(getStartElement());
            if (tag.isBlock() && tag != HTML.Tag.IMPLIED)
                return true;
        }
        return false;
    }
    /**
     * Returns the tag and attributes for this ListItem.
     * 
     * @return the attributes for this list item.
     */
    AttributeSet getAttributes()
    {
        // The result is a fresh set on every call, so callers may modify it without changing this
        // item.
        SimpleAttributeSet attributes = _attributes != null ? new SimpleAttributeSet(_attributes) : new SimpleAttributeSet();
        // A null tag, for example a horizontal rule at level 0, is written as P.
        if (getTag() != null)
            attributes.addAttribute(AttributeSet.NameAttribute, getTag());
        else
            attributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
        return attributes;
    }

    /**
     * Returns the indent level for this block.
     * 
     * @return the indent level.
     */
    public int getIndentLevel()
    {
        return _indentLevel;
    }
    
    void setInnerHTML(String innerHTML)
    {
        _innerHTML = innerHTML;
    }

    /**
     * Returns the HTML between the start tag of <code>startElement</code> and
     * the end tag of <code>endElement</code>.
     * 
     * @return The HTML for the contents of the element.
     * @throws BadLocationException
     * @throws java.io.IOException
     */
    String getInnerHTML() throws BadLocationException, IOException
    {
        // A value set through setInnerHTML always wins and is never recomputed from the document,
        // even after edits.
        if (_innerHTML != null)
        {
            return _innerHTML;
        }
        else if (getStartElement() == null || getEndElement() == null)
        {
            return "";
        }
        
        Element el = getStartElement();
        HTMLDocument doc = (HTMLDocument) el.getDocument();
        Element parent = el.getParentElement();
        int startPos = getStartOffset();
        int endPos = getEndOffset();
        StringWriter sWrite = new StringWriter();
        // The writer covers only this item's span, which is endOffset - startOffset characters
        // long, starting at the item's start offset.
        LorvoriaHTMLWriter writer = new LorvoriaHTMLWriter(sWrite, doc, startPos, endPos-startPos, _config);
        writer.write();
        String html = sWrite.toString();
        List parentTags = LorvoriaHTMLWriter.getParentTags(parent);
        // The parent's own tag is also treated as a wrapper to remove, which keeps the output free
        // of the LI or P tag that will be written again around this item.
        if (willStripParentTag())
        {
            parentTags.add(0, parent.getName());
        }
        html = LorvoriaHTMLWriter.stripParentTags(html, parentTags);
        
        // The writer also emits opening tags for elements that begin before the start offset and
        // continue into this range. Those tags belong to the enclosing content, so they are
        // removed from the front of the HTML.
        if (_startOffset != -1)
        {
            List tags = new LinkedList();
            int start = getStartOffset();
            Element currEl;
            Element baseLevelElement;
            // Find the first element that ends after the start offset
            for (baseLevelElement = getStartElement();
            	baseLevelElement.getEndOffset() <= start ;
            	baseLevelElement = baseLevelElement.getParentElement().getElement(ElementUtils.getIndexInParent(baseLevelElement) + 1));
            // Tags are only stripped when this element is cut by the start offset. An element that
            // begins exactly at the start is written whole and stays.
            if (baseLevelElement.getStartOffset() < start)
            {
                currEl = baseLevelElement;
                while (currEl != null && currEl.getStartOffset() < start)
                {
                    tags.add(ElementUtils.getTag(currEl));
                    // This descends into the child that contains the start, collecting tags from
                    // outer to inner. That is the same order in which the writer emits them at the
                    // front.
                    currEl = currEl.getElement(currEl.getElementIndex(start));
                }

                for (Iterator i = tags.iterator(); i.hasNext();)
                {
                    Object tag = i.next();
                    if (tag == HTML.Tag.IMPLIED || tag == HTML.Tag.CONTENT)
                    {
                        continue;
                    }
                    if (html.startsWith("<"+ tag +">") || html.startsWith("<"+ tag + " "))
                    {
                    	// This drops everything up to the first '>', so the opening tag is removed
                    	// together with its attributes.
                    	html = html.substring(html.indexOf(">") + 1);
                    }
                }
            }
        }
        if (_endOffset != -1)
        {
            List tags = new LinkedList();
            int end = getEndOffset();
            Element currEl;
            Element baseLevelElement;
            // Find the last element that starts before the end offset
            for (baseLevelElement = getEndElement();
            	baseLevelElement.getStartOffset() > end;
            	baseLevelElement = baseLevelElement.getParentElement().getElement(ElementUtils.getIndexInParent(baseLevelElement) - 1));
            // The element runs past the end offset, so its closing tags were written even though
            // the element continues beyond this item.
            if (baseLevelElement.getEndOffset() > end) //this is a "crossedOff" element
            {
                currEl = baseLevelElement;
                while (currEl != null && currEl.getEndOffset() > end)
                {
                    tags.add(ElementUtils.getTag(currEl));
                    currEl = currEl.getElement(currEl.getElementIndex(end));
                }
                // Tags are collected from outer to inner. The HTML ends with the outermost closing
                // tag, so each endsWith check matches in turn, e.g. "x</b></p>" with tags [p, b]
                // loses "</p>" first, then "</b>".
                for (Iterator i = tags.iterator(); i.hasNext();)
                {
                    Object tag = i.next();
                    if (tag == HTML.Tag.IMPLIED || tag == HTML.Tag.CONTENT)
                    {
                        continue;
                    }
                    if (html.endsWith("</"+ tag +">"))
                    {
                        html = html.substring(0, html.lastIndexOf("<"));
                    }
                }
            }
        }
        if (html.length() == 0 && getTag() != HTML.Tag.LI)
        {
            return "";
        }
        // Replace a trailing space with a non-breaking space entity
		if(html.endsWith(" "))
        	html = html.substring(0, html.length() - " ".length()) + "&#160;";
        return html;
    }

    /**
     * Answers true if this list will strip the parent tag. Since all lists that
     * we support have a LI tag, if an ListItem has a LI tag,
     * then the tag will be stripped. The parent tag is also stripped for P tags
     * and when the indent level is zero.
     * @return True, if the parent tag will be stripped when this element is
     * written out.
     */
    public boolean willStripParentTag()
    {
        HTML.Tag tagName = null;
        if (_attributes != null)
        {
            tagName = ElementUtils.getTag(_attributes);
        }
        // Level 0 always strips the parent tag, because the item is being written outside its
        // list.
        return getIndentLevel() == 0 || tagName == HTML.Tag.LI || tagName == HTML.Tag.P;
    }

    /**
     * Sets the indent level to <code>indentLevel</code>
     * 
     * @param indentLevel
     * the indent level to use.
     */
    public void setIndentLevel(int indentLevel)
    {
        this._indentLevel = indentLevel;
    }

    /**
     * Returns the HTML list tag type this item is in, if any.
     * 
     * @return The list type this item is in, or null if the tag is not a list.
     */
    public HTML.Tag getListType()
    {
        return _listType;
    }

    /**
     * Sets the HTML list tag type for this item. This cleans out the list
     * style attributes of the item and its list.
     * 
     * @param listType
     * The new tag type to use, which is assumed to be either a List
     * (OL or UL) or null.
     */
    public void setListType(HTML.Tag listType)
    {
        // Old list styles are removed from both the list and the item first, so styles from the
        // previous type never carry over to the new one.
        removeListTypeStyles(_listAttributes);
        removeListTypeStyles(_attributes);

        if (_listAttributes == null)
        {
            _listAttributes = new SimpleAttributeSet();
        }
        
        _listType = listType;
        
        // A null type is kept as null in _listType, while the list attributes carry P as their
        // name.
        if (listType == null)
        {
            listType = HTML.Tag.P;
        }
        _listAttributes.addAttribute(AttributeSet.NameAttribute, listType);
    }

    /**
     * Sets the HTML list tag type for this item. This cleans out the list
     * style attributes of the item and its list.
     * 
     * @param listTag
     * The new tag type to use, which is assumed to be either a List (OL
     * or UL)
     * @param styleType
     * The style of list to apply as a String, for example "square".
     * @param startValue
     * The start value, for numbered lists, as a String, for example "38".
     */
    public void setListType(HTML.Tag listTag, String styleType, String startValue)
    {
        // This must run first, because it clears START and the list style type that are added
        // below.
        setListType(listTag);

        if (styleType != null)
        {
            _listAttributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, styleType);
        }

        if (startValue != null)
        {
            _listAttributes.addAttribute(HTML.Attribute.START, startValue);
        }
    }

    /**
     * Cleans the list style properties found in <code>attributeSet</code>, including
     * START
     * 
     * @param attributeSet
     * SimpleAttributeSet
     */
    private void removeListTypeStyles(SimpleAttributeSet attributeSet)
    {
        if (attributeSet != null)
        {
            attributeSet.removeAttribute(HTML.Attribute.START);
            attributeSet.removeAttribute(HTML.Attribute.TYPE);
            attributeSet.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
            attributeSet.removeAttribute(CSS.Attribute.LIST_STYLE);
            attributeSet.removeAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        }
    }

    /**
     * Marks this node as a fake node.
     * 
     * @param fake
     * true if the node is fake, and should be ignored when moving items
     * around.
     */
    void setFake(boolean fake)
    {
        _fake = fake;
    }

    /**
     * Returns true if this node was marked as being fake, or holds a horizontal rule.
     * 
     * @return true if this node was marked as a fake node.
     */
    public boolean isFake()
    {
        // A horizontal rule always counts as fake, whatever was passed to setFake.
        if (isHR())
        {
            return true;
        }
        return _fake;
    }

    /**
     * Returns the last element.
     * 
     * @return The last element in this item.
     */
    Element getEndElement()
    {
        return _endElement;
    }

    /**
     * Returns the first element.
     * 
     * @return The first element in this item.
     */
    public Element getStartElement()
    {
        return _startElement;
    }

    /**
     * Returns the attributes appropriate for a list item containing this information
     * (e.g. bullet store, image, etc.)
     */
    public AttributeSet getListAttributes()
    {
        return _listAttributes;
    }

    /**
     * Sets the list attributes.
     * 
     * @param listAttributes the new list attributes.
     */
    public void setListAttributes(AttributeSet listAttributes)
    {
        _listAttributes = new SimpleAttributeSet(listAttributes);
    }

    /**
     * Returns the end offset for this item.
     * 
     * @return The maximum end offset for this item.
     */
    public int getEndOffset()
    {
        if (this._endOffset == -1)
        {
            return getEndElement().getEndOffset();
        }
        return _endOffset;
    }

    /**
     * Sets the end offset for the text represented by this item.
     * 
     * @param endOffset
     * the end offset of the item.
     */
    void setEndOffset(int endOffset)
    {
        // Setting the offset explicitly pins it; while it stays at -1, getEndOffset follows the
        // end element's live offset.
        _endOffset = endOffset;
        
    }

    /**
     * Returns the current start offset for this item.
     * 
     * @return The current start offset for this item.
     */
    public int getStartOffset()
    {
        if (this._startOffset == -1)
        {
            return getStartElement().getStartOffset();
        }
        return _startOffset;
    }

    /**
     * Sets the start offset for the text represented by this item.
     * 
     * @param startOffset
     * the start offset for the item.
     */
    void setStartOffset(int startOffset)
    {
        _startOffset = startOffset;
    }

    /**
     * Returns true if the contents of the list item are empty.
     * 
     * @return true if the contents of the list item are empty.
     * @throws BadLocationException
     * @throws IOException
     */
    public boolean isEmpty() throws IOException, BadLocationException
    {
        return getInnerHTML().trim().equals("");
    }

    /**
     * Compares ListItem instances based on starting offset.
     * 
     * @param o <code>ListItem</code> object to compare
     * @return An <code>int</code> indicating this <code>ListItem</code>'s
     * starting offset versus the <code>other<code>'s offset.
     */
    public int compareTo(Object o)
    {
        ListItem other = (ListItem)o;
        // Subtraction is safe here because document offsets are non-negative. Items with the same
        // start compare as 0, matching equals, so a sorted set keeps only one of them.
        return getStartOffset() - other.getStartOffset();
    }

    /**
     * Answers whether this ListItem covers the same content as another
     * object.
     * 
     * @param o
     * the other object to compare against
     * @return True if <code>o</code> is a ListItem with the same start
     * offset as this one. False otherwise.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ListItem)
        {
            return ((ListItem)o).getStartOffset() == getStartOffset();
        }
        return false;
    }

    /**
     * Gets whether this item is for a break or not.
     * 
     * @return true if this item is for a break.
     */
    boolean isBr()
    {
        return _br;
    }

    /**
     * Sets whether this item is for a break or not.
     * 
     * @param br
     * whether this item corresponds to a break or not.
     */
    void setBr(boolean br)
    {
        this._br = br;
    }

    public String toString()
    {
        return "Item(" + getStartOffset() + "," + getEndOffset() + ")";
    }

    /**
     * Answers whether this ListItem belongs to the same list type as
     * <code>currentListType</code>.
     * 
     * @see #getListAttributes
     */
    public boolean isSameListType(AttributeSet currentListType)
    {
        // The whole attribute set is compared, so two OL lists with different START or style
        // values are different list types.
        return getListAttributes().equals(currentListType);
    }

    /**
     * Answers whether this ListItem belongs to the same list type as
     * <code>item</code>.
     * 
     * @see #getListAttributes
     */
    public boolean isSameListType(ListItem item)
    {
        return isSameListType(item.getListAttributes());
    }

    /**
     * @return the depth from the content 
     */
    public int getDepthFromContent()
    {
        // Returns -1 unless it was computed in the constructor or set explicitly.
        return this._depthFromContent;
    }
    
    public void setDepthFromContent(int depthFromContent)
    {
        this._depthFromContent = depthFromContent;
    }
}
