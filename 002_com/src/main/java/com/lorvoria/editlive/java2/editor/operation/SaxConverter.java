package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.util.SaxUtils;
import com.lorvoria.editlive.util.SortedAttributeSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SaxConverter {
    /**
     * A way to encode the document tree as a list so it can be serialized as
     * SAX events easily.
     * 
     * The assumption is this tree is a "simple" tree, and most folks won't
     * notice the flatening.
     */
    List _events = new ArrayList(); 
  
    /**
     * The top of the stack has the currently deepest level of inline tags that
     * are open.
     * 
     * To store an inline tag on this stack, we need both the SimpleAttributeSet
     * from the document and the tag it refers to, so we can compare the two
     * efficiently and correctly.
     * 
     * At the start and end of an SaxConverter instance, this stack should be empty. If
     * not, this SaxConverter instance may not make any sense, and could be in a bad
     * or invalid state.
     */
    Stack _inlineTagsState = new Stack();
    private Map _customTagContent;
    
    /**
     * Creates a list of changes that can easily be serialized with SAX (events pattern).
     * 
     * @param customTagContent a Map that is used to lookup the true content of a custom tag
     * by its id
     */
    public SaxConverter(Map customTagContent) {
        _customTagContent = customTagContent;
    }

    public void serialize(ContentHandler saxListener) throws SAXException {
        for (Iterator i = _events.iterator(); i.hasNext();) {
            ((Event)i.next()).serialize(saxListener);
        }
    }
    
    /**
     * Records the open tag without touching the inline tag stack, so any inline tags still open
     * stay open inside the new element.
     */
    public void openTag(AttributeSet attributes) {
        _events.add(new OpenTagEvent(attributes));
    }

    /**
     * Text with a CONTENT tag goes through the inline tag stack first; any other leaf element
     * becomes an empty open/close pair with no text.
     */
    public void insertText(String text, AttributeSet attrs) {
        Object tag = ElementUtils.getTag(attrs);
        if (tag == HTML.Tag.CONTENT) {
            // Must run before the text event is added so the opening and closing of inline tags
            // wrap this text and not the next run.
            updateInlineTags(attrs);
            _events.add(new InsertTextEvent(text));
        } else {
            // check if this tag has the special custom tag attribute
            // if so, instead of tag, replace attrs and content
            if (tag == HTML.Tag.IMG && "true".equals(attrs.getAttribute("iseljcustomtag"))) {
            	String id = (String) attrs.getAttribute(HTML.Attribute.ID);
            	MutableAttributeSet customTagAttrs = new SimpleAttributeSet();
            	customTagAttrs.addAttribute(AttributeSet.NameAttribute, "customTag");
            	// A missing id still yields content, since string concatenation turns a null
            	// lookup into the text "null".
            	customTagAttrs.addAttribute(HTML.Attribute.CONTENT, "<" + _customTagContent.get(id) + ">");
            	attrs = customTagAttrs;
            	// The close event must name the same element as the replaced open event, so the
            	// tag is swapped together with the attributes.
            	tag = "customTag";
            }
            _events.add(new OpenTagEvent(attrs));
            _events.add(new CloseTagEvent(tag));
        }
    }
    
    /**
     * Closes every inline tag still open before the block tag itself, so the emitted elements
     * always nest properly.
     */
    public void closeTag(HTML.Tag tag) {
        // A trailing space right before a block end is made non-breaking so it is not dropped when
        // the output is rendered.
        if (_events.size() > 0) {
            Object event = _events.get(_events.size() - 1);
            if (event instanceof InsertTextEvent)
                convertLastSpaceToNBSP((InsertTextEvent)event);
        }
        
        while (!_inlineTagsState.isEmpty()) {
            _events.add(new CloseTagEvent(popTag()));
        }
        
        _events.add(new CloseTagEvent(tag));
    }

    private void convertLastSpaceToNBSP(InsertTextEvent textEvent) {
        String data = (String) textEvent.data;
        // Null, single-character and non-space-ending text is left as it is; a lone " " is never
        // converted.
        if (data == null || data.length() <= 1 || !data.endsWith(" "))
            return;
        // For example "a b " becomes "a b" plus U+00A0: only the final space changes.
        StringBuffer newString = new StringBuffer();
        newString.append(data.substring(0, data.length() - 1));
        newString.append('\u00A0');
        textEvent.data = newString.toString();
    }
    
    /**
     * Walks back up the stack of tags to the correct depth, popping and
     * pushing tags as appropriate.
     */
    void updateInlineTags(AttributeSet attributes) {
        // Works on a copy so that tags already matched can be removed from it without changing the
        // caller's attributes.
        SimpleAttributeSet incomingAttributes = new SortedAttributeSet(attributes);
        HTML.Tag popTo = null;
        // Walks the stack from bottom (outermost) to top; the first tag that is gone or has
        // different attributes marks where closing must start.
        for (Iterator it = _inlineTagsState.iterator(); it.hasNext();) {
            Object[] next = (Object[])it.next();
            HTML.Tag tag = (HTML.Tag)next[0];
            if (!incomingAttributes.isDefined(tag)) {
                popTo = tag;
                break;
            }
            
            // Two runs with the same tag but different attributes must not share one element, so a
            // differing value also forces a close.
            AttributeSet tagAttributes = (AttributeSet)incomingAttributes.getAttribute(tag);
            if (!tagAttributes.equals(next[1])) {
                popTo = tag;
                break;
            }   
            
            incomingAttributes.removeAttribute(tag);
        }
        
        if (popTo != null) {
            // Everything above the mismatched tag is closed too, even if still present, because
            // inner elements cannot outlive their parent; such tags stay in the copy and are
            // reopened below.
            while (peekTag() != popTo) {
                _events.add(new CloseTagEvent(popTag()));
            }
            _events.add(new CloseTagEvent(popTag()));
        }

        // Whatever is left in the copy is newly opened, in the order the sorted set lists it, and
        // pushed so that later runs can reuse it.
        for (Enumeration e = incomingAttributes.getAttributeNames(); e.hasMoreElements();) {
            Object tag = e.nextElement();
            // Only HTML.Tag keys are inline elements; plain attributes such as the element name
            // are skipped.
            if (tag instanceof HTML.Tag) {
                AttributeSet tagAttributes = (AttributeSet)incomingAttributes.getAttribute(tag);
                _inlineTagsState.add(new Object[] {tag, tagAttributes});
                _events.add(new OpenTagEvent((HTML.Tag)tag, tagAttributes));
            }
        }
    }

    private HTML.Tag peekTag() {
        return (HTML.Tag)((Object[])_inlineTagsState.peek())[0];
    }

    private HTML.Tag popTag() {
        return (HTML.Tag)((Object[])_inlineTagsState.pop())[0];
    }

    static abstract class Event {
        protected Object data;

        abstract void serialize(ContentHandler handler) throws SAXException;
    }

    static class InsertTextEvent extends Event {
        InsertTextEvent(String text) {
            data = text;
        }
        
        void serialize(ContentHandler handler) throws SAXException {
            char[] characters = ((String) data).toCharArray();
            handler.characters(characters, 0, characters.length);
        }
    }
    
    static class OpenTagEvent extends Event {

        private AttributesImpl _attributesImpl = new AttributesImpl();

        OpenTagEvent(AttributeSet attributes) {
            // Convert to HTML 3.2
            MutableAttributeSet converted = new SimpleAttributeSet();
            LorvoriaHTMLWriter.convertToHTML32(attributes,converted);
            
            for (Enumeration atts = converted.getAttributeNames(); atts.hasMoreElements();) {
                Object name = atts.nextElement();
                // The element name becomes the event data; nested tag values are not written as
                // attributes.
                if (name.equals(AttributeSet.NameAttribute)) {
                    data = converted.getAttribute(AttributeSet.NameAttribute);
                } else if (!(name instanceof HTML.Tag)) {
                    Object value = converted.getAttribute(name);
                    SaxUtils.addAttribute(_attributesImpl, name.toString(), value.toString());
                }
            }
        }

        OpenTagEvent(HTML.Tag tag, AttributeSet attrs) {
            // The tag argument overrides any name found in the attribute set, so inline tags keep
            // their own element name.
            this(attrs);
            data = tag;
        }

        void serialize(ContentHandler handler) throws SAXException {
            SaxUtils.startElement(handler, data.toString(), _attributesImpl);
        }
    }

    static class CloseTagEvent extends Event {
        CloseTagEvent(Object tag) {
            data = tag;
        }
        
        void serialize(ContentHandler handler) throws SAXException {
            SaxUtils.endElement(handler, data.toString());
        }
    }

    /**
     * Splices another converter's events in after at least offsetInContent characters of text and
     * depthDelta open tags have been passed in this list.
     */
    public void combine(SaxConverter saxConverter, int depthDelta, int offsetInContent) {
        int insertOffset = 0; 
        int charactersPassed = 0;
        int currentDepth = 0;
        for (Iterator i = _events.iterator(); i.hasNext();) {
            // Both conditions must hold. If either can't be met the loop runs to the end and the
            // events are appended.
            if (charactersPassed >= offsetInContent && currentDepth >= depthDelta)
                break;
            Event event = (Event)i.next();
            if (event instanceof InsertTextEvent) {
                charactersPassed += ((String)event.data).length();
            } else if (event instanceof OpenTagEvent) {
                // Close events do not reduce the depth, so this counts how many tags have been
                // opened, not the current nesting level.
                currentDepth++;
            }
            insertOffset++;
        }
        // The events are shared, not copied, so the other converter should not be reused
        // afterwards.
        _events.addAll(insertOffset, saxConverter._events);
    }
}
