/*
 * Tracks which kinds of tag surround the caret and turns changes in that set into TextEvents.
 * Every update starts with a current-element event and ends with a tag-list event. Between them
 * sit per-category events for hyperlink, bookmark, div, image, MathML, object, HR and custom tag.
 * Each category keeps a "was" flag from the previous update and emits a code only when its
 * membership changes. After invalidateState, every category emits its current state once, whether
 * or not it changed. getCurrentTagsList builds the set of lowercase tag names that drives all of
 * this.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.hr.HRUtils;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.mathml.MathMLEditor;
import com.lorvoria.editlive.java2.editor.object.ObjectTagUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class InTagToggle implements Toggle {
    /**
     * When true, the next update emits every category's current state instead of only its changes.
     * It starts false, so the first update after construction reports only categories that are
     * present.
     */
    private boolean _inFlagsInvalid;
    private boolean _wasHyperlink;
    private boolean _wasBookmark;
    private boolean _wasImage;
    private boolean _wasMathML;
    private boolean _wasObject;
    private boolean _wasHR;
    private boolean _wasCustomTag;
    private boolean _wasDiv;
    /**
     * The element the caret was on when an image was last reported, used to tell when the caret
     * moves from one image to another.
     */
    private Element _previousImage;

    public InTagToggle() {

    }

    public Collection getUpdateEvent(final HTMLPane pane) {
        final Collection events = new LinkedList();

        final Element selectedElement = ((ECaret)pane.getCaret()).getDotElement();
        events.add(new TextEvent(this, TextEvent.CURRENT_ELEMENT_UPDATE, selectedElement, -1));

        final Collection tagsList = getCurrentTagsList(pane);

        // Hyperlink and bookmark are mutually exclusive here, because getCurrentTagsList adds only
        // one of "ahref" and "aname".
        final boolean inHyperlink = tagsList.contains("ahref");
        final boolean inBookmark = tagsList.contains("aname");

        // Each category follows the same pattern. If the tag is absent and was present before (or
        // the state is invalid), the "leave" code fires. If the tag is present and was absent
        // before (or the state is invalid), the "enter" code fires. For example, with
        // _wasHyperlink false and the caret in a link, 87 fires once, and staying in the link
        // fires nothing further.
        if ((_inFlagsInvalid || _wasHyperlink) && !inHyperlink) {
            addEvent(events, 88);
            _wasHyperlink = false;

        } else if (inHyperlink && (_inFlagsInvalid || !_wasHyperlink)) {
            addEvent(events, 87);
            _wasHyperlink = true;
        }

        if ((_inFlagsInvalid || _wasBookmark) && !inBookmark) {
            addEvent(events, 94);
            _wasBookmark = false;
        } else if (inBookmark && (_inFlagsInvalid || !_wasBookmark)) {
            addEvent(events, 93);
            _wasBookmark = true;
        }

        final boolean isImage = tagsList.contains("img");
        final boolean isCustomTag = tagsList.contains("custom");
        final boolean isObject = tagsList.contains("object");
        final boolean isHR = tagsList.contains("hr");
        final boolean isMathML = tagsList.contains("mathml");
        final boolean isDiv = tagsList.contains("div");

        if ((_inFlagsInvalid || _wasDiv) && !isDiv) {
            addEvent(events, 326);
            _wasDiv = false;
        } else if (isDiv && (_inFlagsInvalid || !_wasDiv)) {
            addEvent(events, 325);
            _wasDiv = true;
        }

        if ((_inFlagsInvalid || _wasImage) && !isImage) {
            addEvent(events, 90);
            _wasImage = false;
        } else if (isImage){
            if(_previousImage!=null && _previousImage!=selectedElement) addEvent(events, 90);
            addEvent(events, 89);
            _wasImage = true;
            _previousImage = selectedElement;
        }

        if ((_inFlagsInvalid || _wasMathML) && !isMathML) {
            addEvent(events, 256);
            _wasMathML = false;
        } else if (isMathML && (_inFlagsInvalid || !_wasMathML)) {
            addEvent(events, 255);
            _wasMathML = true;
        }

        if ((_inFlagsInvalid || _wasObject) && !isObject) {
            addEvent(events, 250);
            _wasObject = false;
        } else if (isObject && (_inFlagsInvalid || !_wasObject))  {
            addEvent(events, 249);
            _wasObject = true;
        }

        if ((_inFlagsInvalid || _wasHR) && !isHR) {
            addEvent(events, 248);
            _wasHR = false;
        } else if (isHR && (_inFlagsInvalid || !_wasHR)) {
            addEvent(events, 247);
            _wasHR = true;
        }

        if ((_inFlagsInvalid || _wasCustomTag) && !isCustomTag) {
            addEvent(events, 92);
            _wasCustomTag = false;
        } else if (isCustomTag && (_inFlagsInvalid || !_wasCustomTag)) {
            addEvent(events, 91);
            _wasCustomTag = true;
        }

        // Cleared only after all categories have been processed, so each of them sees the invalid
        // state in the same pass.
        _inFlagsInvalid = false;

        // space-separated list of the current tag names
        StringBuffer tagList = new StringBuffer();
        Iterator iter = tagsList.iterator();
        while (iter.hasNext()) {
			// Each name gets a space on both sides, so the set {p, b} yields " p  b " or " b  p ",
			// depending on HashSet iteration order.
			tagList.append(" ");
			tagList.append((String) iter.next());
			tagList.append(" ");
		}
        events.add(new TextEvent(this, TextEvent.TAG_LIST_UPDATE, tagList.toString(), -1));
        
		return events;
    }

    private void addEvent(Collection events, int actionCommand) {
        events.add(new TextEvent(this, actionCommand, null, -1));
    }

    /**
     * Collects tag names into a set, so duplicates from the different sources collapse. Only the
     * first hyperlink element found is checked for bookmark versus link.
     */
    public static Collection getCurrentTagsList(final HTMLPane _htmlPane) {
        Set tags = new HashSet();

        List aElements = HyperLinkUtils.getHyperLinkElements(_htmlPane);
        if (aElements.size() > 0) {
            Element element = (Element)aElements.get(0);

            if (HyperLinkUtils.isBookmark(element.getAttributes())) {
                tags.add("aname");
                tags.add("a");
            } else {
                tags.add("ahref");
                tags.add("a");
            }
        }

        Element imgEl = ImageUtils.getImageElement(_htmlPane);
        if (imgEl != null) {
            // An image element yields either "custom" or "img", never both.
            if (ImageUtils.isCustomTag(imgEl)) {
                tags.add("custom");
            } else {
                // image element
                tags.add("img");
            }
        }

        if (MathMLEditor.isMathML(_htmlPane)) {
            tags.add("mathml");
        }
        if (HRUtils.isHR(_htmlPane)) {
            tags.add("hr");
        }
        if (ObjectTagUtils.isObject(_htmlPane)) {
            tags.add("object");
        }

        Element el = ((ECaret)_htmlPane.getCaret()).getDotElement();
        if (el != null) {
            AttributeSet attrs = el.getAttributes();
            Enumeration enumerator = attrs.getAttributeNames();
            while (enumerator.hasMoreElements()) {
                Object key = enumerator.nextElement();
                // Swing's HTML documents store inline tags such as b or i as HTML.Tag attribute
                // keys on the character element, so those names are added here. IMG is skipped so
                // that "img" comes only from the ImageUtils check above.
                if ((key instanceof HTML.Tag) && (key != HTML.Tag.IMG)) {
                    tags.add(key.toString().toLowerCase());
                }
            }

            // Adds the lowercase name of the caret element and of each of its ancestors up to the
            // root, again excluding "img".
            while(el != null) {
                String tagName = el.getName().toLowerCase();
                if(!"img".equals(tagName)) {
                    tags.add(tagName);
                }
                el = el.getParentElement();
            }
        }
        return tags;
    }

    public void invalidateState() {
        _inFlagsInvalid = true;
    }
}
