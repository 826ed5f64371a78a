/*
 * Turns element attributes in an editor document into plain string maps that can be shown and
 * edited as custom properties, then writes edited maps back into the document. Each get call
 * converts an element's attributes (or a keyed attribute set nested in them) into nested maps. It
 * also stores an ElementRef under a fresh numeric string ID and adds that ID to the map as
 * "lorvoriaTagID". applyCustomSettings takes the map, or its text form from
 * getCustomPropertiesAsString, looks up the ElementRef by that ID and removes it, so each ID can
 * be applied once. internalizeAttributes maps the string names back to HTML, CSS and tag keys
 * before the document is changed.
 */
package com.lorvoria.editlive.java2.editor.customactions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.tidy.Lexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Has only static members; the private constructor prevents instances.
 */
public class CustomProperties {

    private static final Log log =
            LogFactory.getLog(CustomProperties.class.getName());

    /**
     * Registry of pending edits, from the string ID handed out by addElementRef to its ElementRef;
     * entries are removed when applied.
     */
    static Map _elementLookup = Collections.synchronizedMap(new HashMap());

    /**
     * Counter for the next ID; it is only read and advanced while holding the monitor of
     * _elementLookup.
     */
    private static int _nextID = 0;

    private CustomProperties()
    {
    }

    /**
     * With a key, reads the attribute set stored under that tag key (a character-level tag nested
     * in the element's attributes) rather than the element's own attributes.
     */
    public static Map getCustomProperties(Element el, HTML.Tag key)
    {
        AttributeSet attrs = el.getAttributes();
        if (key != null)
        {
            attrs = (AttributeSet)attrs.getAttribute(key);
        }
        
        String content = null;
        List tags = new ArrayList();
        Map custom = convertAttributes(attrs, tags);
        
        // Only non-block content gets a "textcontent" entry, so paragraph-level elements are
        // edited by attributes alone.
        if ((key != null && !key.isBlock()) || !((HTML.Tag)attrs.getAttribute(AttributeSet.NameAttribute)).isBlock())
        {        
            content = getContent(el.getDocument(), el.getStartOffset(), el.getEndOffset());
            // A lone space counts as no content, so origContent stays null and later edits cannot
            // replace the text of such an element.
            if (content != null && !content.equals(" ")) 
            {
                custom.put("textcontent", content);
            }
            else
            {
                content = null;
            }
        }
        
        // The recorded content is what applyCustomSettings later compares against the edited
        // "textcontent" to decide whether the text must be replaced.
        Object lorvoriaID = addElementRef(new ElementRef(el, key, content, tags));
        
        custom.put("lorvoriaTagID", lorvoriaID);
        
        return custom;
    }

    /**
     * Handles a run of elements that share one keyed attribute set; the first element's set under
     * key stands for all of them.
     */
    public static Map getCustomProperties(List elements, HTML.Tag key)
    {
        AttributeSet attrs = (AttributeSet)((Element)elements.get(0)).getAttributes().getAttribute(key);
        List tags = new ArrayList();
        Map custom = convertAttributes(attrs, tags);

        String content = null;
        if ((key != null && !key.isBlock()) || !((HTML.Tag)attrs.getAttribute(AttributeSet.NameAttribute)).isBlock())
        {        
            Iterator i = elements.iterator();

            Element el = (Element)i.next();
            int start = el.getStartOffset();
            int end = el.getEndOffset();

            // Widens the range to the union of all elements, e.g. elements at [5,9) and [9,14)
            // give start 5 and end 14.
            while (i.hasNext())
            {
                el = (Element)i.next();
                start = Math.min(start, el.getStartOffset());
                end = Math.max(end, el.getEndOffset());
            }

            // Here content is stored even when getContent returned null or a single space, unlike
            // the single-element overload.
            content = getContent(el.getDocument(), start, end);  
            custom.put("textcontent", content);
        }

        // The whole list is kept so applyCustomSettings can recompute the same union range.
        ElementRef ref = new ElementRef(elements, key, content, tags);
        Object lorvoriaID = addElementRef(ref);
        custom.put("lorvoriaTagID", lorvoriaID);

        return custom;
    }

    /**
     * For custom tags the map holds only the tag's stored content under "content" plus the ID; the
     * shared customTags map is kept so the edited content can be written back under a new ID.
     */
    public static Map getCustomProperties(Element el, String id, Map customTags)
    {
        String tagContent = (String)customTags.get(id);
        Map map = new HashMap();
        map.put("content", tagContent);
        ElementRef ref = new ElementRef(el, id, customTags, new LinkedList());
        Object lorvoriaID = addElementRef(ref);    
        map.put("lorvoriaTagID", lorvoriaID);

        return map;
    }

    /**
     * Returns null after logging when the range is invalid.
     */
    private static String getContent(Document doc, int start, int end)
    {
        try
        {
            // The last element of a document can end one past getLength(), so end is clamped
            // before reading the text.
            if (end > doc.getLength()) end = doc.getLength();
            return doc.getText(start, end - start);
        }
        catch (BadLocationException ble)
        {
            log.error("Failed to retrieve content.", ble);
            return null;
        }
    }

    /**
     * IDs are decimal strings "0", "1", "2" and so on, unique for the life of the process.
     */
    private static Object addElementRef(ElementRef ref)
    {
        String lorvoriaID;
        // Incrementing the counter and storing the entry under one lock keeps two threads from
        // receiving the same ID.
        synchronized (_elementLookup)
        {
            lorvoriaID = String.valueOf(_nextID);
            _nextID++;

            _elementLookup.put(lorvoriaID, ref);
        }
        
        return lorvoriaID;
    }

    /**
     * Recursively copies an attribute set into a map with string keys, collecting every HTML.Tag
     * key it meets into tags so internalizeAttributes can later accept exactly those tag names.
     */
    static Map convertAttributes(AttributeSet attrs, List tags)
    {
        Map custom = new HashMap();

        Enumeration names = attrs.getAttributeNames();
        while (names.hasMoreElements())
        {
            Object name = names.nextElement();
            // The resolve parent is skipped so inherited style attributes are not copied as if
            // they were the element's own.
            if (name == AttributeSet.ResolveAttribute) continue;

            Object attribute = attrs.getAttribute(name);

            if (name == AttributeSet.NameAttribute) 
            {
                custom.put("tag", attribute.toString());
            }
            else if (!isRenderingAttribute(attrs, name))
            {                                
                // A tag key marks a nested character-level tag whose attributes are stored as its
                // value.
                if (name instanceof HTML.Tag) tags.add(name);

                // Nested sets become nested maps, e.g. an A key holding href becomes "a" ->
                // {href=...}.
                if (attribute instanceof AttributeSet)
                {
                    custom.put(name.toString(), convertAttributes((AttributeSet)attribute, tags));
                }
                else
                {
                    custom.put(name.toString(), attribute.toString());
                }
            }            
        }

        return custom;
    }

    /**
     * CSS attributes of a set that also defines a SPAN key are treated as rendering detail and
     * left out of the map.
     */
    private static boolean isRenderingAttribute(AttributeSet attrs, Object name)
    {
        return name instanceof CSS.Attribute &&
               attrs.isDefined(HTML.Tag.SPAN);
    }

    /**
     * Writes one "key=value" line per entry; a nested map is written as {k=v,k2=v2}, the form
     * applyCustomSettings parses back. Only one level of nesting is expanded; deeper maps use
     * their own toString.
     */
    public static String getCustomPropertiesAsString(Map properties)
    {
        StringBuffer buf = new StringBuffer();

        Iterator i = properties.keySet().iterator();

        while (i.hasNext())
        {
            Object key = i.next();
            buf.append(key);
            buf.append("=");
            
            Object value = properties.get(key);
	        if (value instanceof Map)
	        {
	           	Map map = (Map)value;
	           	StringBuffer subBuf = new StringBuffer("{");
	           	Iterator subI = map.keySet().iterator();
	           	while (subI.hasNext())
	           	{
	           		Object subKey = subI.next();
	           		Object subValue = map.get(subKey);
	                subBuf.append(subKey.toString());
	                subBuf.append("=");
	                subBuf.append(subValue.toString());
	                if (subI.hasNext())
	                {
	                	subBuf.append(",");
	                }
	            }
	            subBuf.append("}");
	            value = subBuf;
	        }
            
            buf.append(value);

            // No newline after the last entry, so the text has exactly one line per key.
            if (i.hasNext()) buf.append("\n");
        }

        return buf.toString();
    }
    
    /**
     * Accepts either the map itself or its text form; the text is URL-decoded first, then split
     * into lines.
     */
    public static void applyCustomSettings(DocumentModifier modifier, Object value)
    {
        Map attrs;
        
        if (value instanceof Map)
        {
            attrs = (Map)value;
        }
        else
        {
            attrs = new HashMap();
            StringTokenizer st = new StringTokenizer(URLUtils.decode((String)value), "\n");
            while (st.hasMoreTokens())
            {
                // Switching the delimiter to "=" reads the key; any newline left before it is
                // removed by trim.
                String key = st.nextToken("=").trim();
                String val = st.nextToken("\n").trim();
                // After switching back to "\n" the token still starts with the "=" that ended the
                // key, e.g. "=b" for the line "tag=b", so the first character is dropped to give
                // "b".
                val = val.substring(1).trim();
                
                // Braced values become nested maps, except "content", whose custom-tag text may
                // itself contain braces.
                if (val.startsWith("{") && val.endsWith("}") && !key.equals("content"))
                {
                	boolean parseFailed = false;
                	Map map = new HashMap();
                	StringTokenizer items = new StringTokenizer(val.substring(1, val.length() - 1), ",");
                	while (items.hasMoreElements())
                	{ 
                		String item = items.nextToken();
                		// An item without "=" aborts the nested parse, and the whole braced value
                		// is then kept as one string, e.g. "{a=1,b}" stays "{a=1,b}".
                		if (item.indexOf("=") < 0)
                		{
                			parseFailed = true;
                			break;
                		}
                		
                		String name = item.substring(0, item.indexOf("="));
                		String itemValue = item.substring(item.indexOf("=") + 1);                		
                		map.put(name, itemValue);
                	}
                	if (!parseFailed)
                	{
                		attrs.put(key, map);
                		continue;
                	}
                	else
                	{
                		attrs.put(key, val);
                		continue;
                	}
                }
                attrs.put(key, val);
            }
        }
    
        // The ID links the edited properties to the ElementRef recorded when they were read.
        Object tagID = attrs.get("lorvoriaTagID");
    
        if (tagID == null)
        {
            throw new IllegalArgumentException("The provided properties list did not contain an lorvoria tag id.");
        }

        ElementRef elRef = (ElementRef)_elementLookup.get(tagID);
    
        if (elRef != null)
        {
            // The entry is removed before applying, so a second apply with the same ID throws
            // instead of editing the document twice.
            _elementLookup.remove(tagID);
            applyCustomSettings(modifier, elRef, attrs);
        }
        else
        {
            throw new IllegalArgumentException("The provided properties list did not contain a valid lorvoria tag id.");
        }
    }

    /**
     * Three cases are handled: a custom tag (customTagID set), a keyed character tag (key set), or
     * a whole element's attributes.
     */
    private static void applyCustomSettings(DocumentModifier modifier, ElementRef elRef, Map attrs)
    {
        // A ref built from a list has no single element; the first listed element supplies the
        // document and start offset.
        Element el;
        if (elRef.element != null)
        {
            el = elRef.element;
        }
        else
        {        
            el = (Element)elRef.elementList.get(0);
        }
        
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)el.getDocument();
        StyleSheet ss = doc.getStyleSheet();

        Collection remove = new ArrayList();

        // For custom tags the edited map is replaced by just a fresh id and src, and the edited
        // content is stored in customTags under that new id; the old ID attribute is queued for
        // removal.
        if (elRef.customTagID != null)
        {
            String tagContent = (String)attrs.get("content");
        
            remove.add(HTML.Attribute.ID);
            
            // Clear out the attributes and add the standard attributes for custom tags
            attrs.clear();
            String newId;
            String src;
            // IDs of script tags use the counter from Filter, other tags the counter in Lexer,
            // which is advanced here.
            if (elRef.customTagID.indexOf("Script") >= 0)
            {
                newId = new StringBuffer().append("elJavaScriptTag").append(Filter.getNextJSID()).toString();
                src = CustomTagEditor.getCustomTagName("Script");
            }
            else
            {
                newId = new StringBuffer().append("elCustomTag").append(Lexer.nextCustomID).toString();
                Lexer.nextCustomID++;
                src = CustomTagEditor.getCustomTagName(tagContent);
            }
            attrs.put("id", newId);
            attrs.put("src", src);
                       
            elRef.customTags.put(newId, tagContent);
        }
        else if (elRef.key != null)
        {
            remove.add(elRef.key);
        }
        else
        {
            // For a whole element every existing attribute is queued for removal, so the edited
            // map fully replaces them.
            Enumeration enumerator = el.getAttributes().getAttributeNames();
            while (enumerator.hasMoreElements())
            {
                remove.add(enumerator.nextElement());
            }
        }
        
        SimpleAttributeSet internalAttrs = new SimpleAttributeSet();

        // internalAttrs is filled as a side effect; the return value is the edited "textcontent",
        // or null if the map had none.
        String newText = internalizeAttributes(elRef, attrs, ss, internalAttrs, false);

        int insertOffset = el.getStartOffset();
        // Element-level edits: text is replaced only when both old and new text exist and differ;
        // otherwise attributes are set in place.
        if (elRef.key == null && elRef.customTagID == null)
        {
            if (newText != null && elRef.origContent != null && !elRef.origContent.equals(newText))
            {
                try {
                    modifier.remove(insertOffset, el.getEndOffset());
                    modifier.insertString(insertOffset, internalAttrs, newText);
                }
                catch (BadLocationException ble)
                {
                    log.error("Failed to set custom properties.", ble);
                }
            }
            else
            {   // set the attributes for the element, preserving its
            	// parse data.
            	modifier.setElementAttributes(el, internalAttrs, remove);
            }
        }
        else
        {
             
            // Keyed and custom-tag edits work on a range, widened to cover every listed element.
            int start = insertOffset;
            int end = el.getEndOffset();
            if (elRef.elementList != null)
            {
                Iterator i = elRef.elementList.iterator();
                while (i.hasNext())
                {
                    Element temp = (Element)i.next();
                    start = Math.min(start, temp.getStartOffset());
                    end = Math.max(end, temp.getEndOffset());
                }
            }

            MutableAttributeSet add = internalAttrs;
            if (newText != null && elRef.origContent != null && !elRef.origContent.equals(newText))
            {
               // When the text changes, the new run keeps the element's attributes and gets the
               // edited set nested under the tag key.
               if (elRef.key != null)
                {
                    SimpleAttributeSet attr = new SimpleAttributeSet(el.getAttributes());
                    attr.addAttribute(elRef.key, internalAttrs);
                    internalAttrs = attr;
                }

                try {
                    // This replaces the union of all listed elements' ranges, the same span the
                    // attribute-only path below covers.
                    doc.replace(start, end - start, newText, internalAttrs);
                } catch (BadLocationException ble) {
                    log.error("Failed to set custom properties.", ble);
                }
            }
            else
            {                
                // Custom-tag refs have no origContent, so they always come here and change
                // attributes without touching the text.
                if (elRef.key != null)
                {
                    add = new SimpleAttributeSet();
                    add.addAttribute(elRef.key, internalAttrs); 
                }
                try {
                   modifier.adjustCharacterAttributes(start, end, add, remove);
                } catch (BadLocationException ble) {
                    log.error("Failed to apply custom settings.", ble);
                }
            }
        }
    }

    /**
     * Converts edited string names back into attribute keys in a fixed order: "tag" becomes the
     * name attribute, then CSS (if cssFirst), an HTML attribute key, a tag key present in
     * elRef.tags, CSS (if not cssFirst), and finally the plain name. CSS values go into
     * internalAttrs through the style sheet rather than being stored directly.
     */
    static String internalizeAttributes(ElementRef elRef, Map attrs, StyleSheet ss, SimpleAttributeSet internalAttrs, boolean cssFirst)
    {
        String newText = null;
        Iterator names = attrs.keySet().iterator();
        
        while (names.hasNext())
        {
            Object name = names.next();
            if (name.equals("lorvoriaTagID")) continue;
            
            Object key = null;
            Object value = attrs.get(name);
            
            // The edited text is returned to the caller, not stored as an attribute.
            if (name.equals("textcontent")) 
            {    
                newText = value.toString();
                continue;
            }
            else if (name.toString().equals("tag"))
            {   
                key = AttributeSet.NameAttribute;
                String tagName = value.toString();
                // Known tag names map to tag objects; three internal names are matched by hand and
                // any other name is kept as its string.
                value = ETag.getETag(tagName, false, false);
                if (value == null)
                {
                    if (tagName.equals("p-implied"))
                    {
                        value = HTML.Tag.IMPLIED;
                    }
                    else if (tagName.equals("content"))
                    {
                        value = HTML.Tag.CONTENT;
                    }
                    else if (tagName.equals("comment"))
                    {
                        value = HTML.Tag.COMMENT;
                    }
                    else
                    {
                        value = attrs.get(name);
                    } 
                }
            }
            
            // Inside a span, names are tried as CSS first, so a name valid both as CSS and as an
            // HTML attribute ends up as CSS there.
            if (key == null && cssFirst)
            {   // CSS Style attributes
                key = getCSSAttribute(ss, internalAttrs, name, value);
                if (key != null) continue;
            }
            
            if (key == null)
            {
                key = HTML.getAttributeKey(name.toString());
            }
            
            if (key == null)
            {   // Tag mapping
                key = HTML.getTag(name.toString());        
                if (!elRef.tags.contains(key))
                {
                    // Tags that don't exist will be found as key 
                    // attributes but they might actually be style 
                    // attributes. CSS Attributes must not be added 
                    // as keys - and must not appear here!
                    key = null;
                }
            }
            
            if (key == null && !cssFirst)
            {   // CSS Style attributes
                key = getCSSAttribute(ss, internalAttrs, name, value);
                if (key != null) continue;
            }
            
            // Unknown names are kept as plain string keys, so no edited entry is dropped.
            if (key == null) key = name;
            
            if (value != null)
            {
                // A nested map becomes a nested attribute set, with CSS tried first when its key
                // is SPAN.
                if (value instanceof Map)
                {
                    SimpleAttributeSet subAttrs = new SimpleAttributeSet();
                    // CSS attributes from the nested set are also copied to the outer set, so
                    // their styling applies to the outer run as well.
                    internalizeAttributes(elRef, (Map)value, ss, subAttrs, key == HTML.Tag.SPAN);
                    Enumeration subNames = subAttrs.getAttributeNames();
                    while (subNames.hasMoreElements())
                    {
                    	Object nextSubName = subNames.nextElement();
                    	if (nextSubName instanceof CSS.Attribute)
                        {
                    		internalAttrs.addAttribute(nextSubName, subAttrs.getAttribute(nextSubName));
                        }
                    }
                    
                    value = subAttrs;
                    
                }                                           
                internalAttrs.addAttribute(key, value);
            }            
        }       
        
        return newText;
    }

    /**
     * Returns the CSS key, or null when the name is not a CSS property; on success the value is
     * added to internalAttrs in the style sheet's parsed form.
     */
    private static Object getCSSAttribute(StyleSheet ss, SimpleAttributeSet internalAttrs, Object name, Object value)
    {
        Object key = CSS.getAttribute(name.toString());
        if (key != null) ss.addCSSAttribute(internalAttrs, (CSS.Attribute)key, value.toString());
        return key;
    }

    /**
     * Records what one properties map refers to: either element or elementList is set, and
     * customTagID is set only for custom tags, which also carry the shared customTags map.
     */
    static class ElementRef
    {
        public List elementList;
        public Element element;
        public HTML.Tag key;
        public String customTagID;
        public Map customTags;
        public String origContent;
        public List tags;

        /**
         * Used for custom tags; key and origContent stay null, which sends them down the
         * attribute-only path.
         */
        public ElementRef(Element el, String id, Map customTags, List tags)
        {
            this.element = el;
            this.customTagID = id;
            this.customTags = customTags;
            this.tags = tags;
        }

        public ElementRef(List elements, HTML.Tag key, String content, List tags)
        {
            this.elementList = elements;
            this.key = key;
            this.origContent = content;
            this.tags = tags;
        }

        public ElementRef(Element el, HTML.Tag key, String content, List tags)
        {
            this.element = el;
            this.key = key;
            this.origContent = content;
            this.tags = tags;
        }
    }
}
