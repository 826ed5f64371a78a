package com.lorvoria.editlive.java2.editor.hyperlink;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Static helpers that read and change <a> character attributes through the pane's caret and
 * selection, so most calls move the user's selection as a side effect.
 */
public class HyperLinkUtils {
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils");

    /** Public method to display hyperlink dialog.
     *  Returns true if hyperlink added.
     */
    public static boolean doHyperlinkAction(DocumentModifier modifier, HTMLPane htmlPane, EditorCommandHandler edCommand, JComponent parent) {

        // Instantiate dialog
        HyperLinkDialog hyperlinkDialog = new HyperLinkDialog(JOptionPane.getFrameForComponent(parent), modifier, htmlPane, edCommand);

        // Configure text associated with dialog
        selectHyperlinkAtCursor(htmlPane);
        // The selection has already been widened to the whole link at the cursor, so the dialog
        // shows the full link text.
        hyperlinkDialog.setDisplayText(htmlPane.getSelectedText());
        populateDialogAttributes(hyperlinkDialog, new SimpleAttributeSet(htmlPane.getCharacterAttributes()));

        // Show dialog
        hyperlinkDialog.setVisible(true);

        // Handle dialog result
        if( hyperlinkDialog.getOption() == 0 )
        {
            Map dialogMap = hyperlinkDialog.getAttributeMap();
            String displayText = hyperlinkDialog.getDisplayText();
            doHyperlinkInsert( modifier, htmlPane, dialogMap, displayText );
            return true;
        }

        else
        {
            return false;
        }
    }

    /** Actually inserts the hyperlink with given attributes and value text
     *  bounded/selected on the current insertion point caret.
     */
    static void doHyperlinkInsert(DocumentModifier modifier, HTMLPane htmlPane, Map dialogMap, String displayText) {

        // remember positions of selected range in the source document
        int start = htmlPane.getSelectionStart();
        int last = htmlPane.getSelectionEnd();

        // get ready for attribute insertion
        Vector removeAttrs = new Vector();
        SimpleAttributeSet valueSet = new SimpleAttributeSet();
        SimpleAttributeSet finalSet = new SimpleAttributeSet();
        removeAttrs.add(HTML.Tag.A);

        // replace existing displayed value as needed
        String textValue = htmlPane.getSelectedText();
        // The text is replaced only when it changed and the selection holds no line break, so a
        // selection spanning paragraphs is never flattened into one run of text.
        if (!displayText.equals(textValue) && (textValue == null || textValue.indexOf("\n") < 0)) {
            htmlPane.setSelectionStart(start);
            htmlPane.setSelectionEnd(last);
            htmlPane.replaceSelection(displayText);
            // After the replacement the link covers the new text. Example: start 10 and display
            // text "docs" give last 14.
            last = start + displayText.length();
        }

        // populate attribute set from dialog Map
        Iterator i = dialogMap.keySet().iterator();
        while (i.hasNext()) {
            String s = (String)i.next();
            addAttributeFromMap(valueSet, dialogMap, s);
        }
        // Link attributes are nested as one set under the A tag key, which is the form
        // populateDialogAttributes and getHyperLinkElements read back.
        finalSet.addAttribute(HTML.Tag.A, valueSet);

        // do the insert
        if (start != last) {
            htmlPane.setSelectionStart(start);
            htmlPane.setSelectionEnd(last);
            try {
                // Any existing A attribute in the range is removed before the new one is applied,
                // so links are replaced rather than nested.
                modifier.adjustCharacterAttributes(start, last, finalSet, removeAttrs);
            } catch (BadLocationException e) {
                log.error("Failed to insert hyperlink.", e);
            }

            // Restore cursor position in source document
            htmlPane.setSelectionStart(start);
            htmlPane.setSelectionEnd(last);
        }
    }

    /** Add an attribute to a SimpleAttributeSet using an element in a Map.
     *
     */
    static void addAttributeFromMap(SimpleAttributeSet valueSet, Map aMap, String attributeStringName) {
        Object attributeKey = HTML.getAttributeKey(attributeStringName);
        if (attributeKey == null) {
            // Names HTML does not know are kept as plain String keys, so custom dialog attributes
            // still reach the link.
            attributeKey = attributeStringName;
        }
        valueSet.addAttribute(attributeKey, aMap.get(attributeStringName));
    }

    /** Initialize hyperlink dialog with current selection's attributes
     */
    public static void populateDialogAttributes(HyperLinkDialog hyperlinkDialog, AttributeSet attSet)
    {
        if (attSet.getAttribute(HTML.Tag.A) != null) {
            AttributeSet attSet2 = (AttributeSet)attSet.getAttribute(HTML.Tag.A);
            if (attSet2.getAttribute(HTML.Attribute.HREF) != null) {

                // hyperlink target
                hyperlinkDialog.setHyperLink(attSet2.getAttribute(HTML.Attribute.HREF).toString());
            } else {
                hyperlinkDialog.setHyperLink(null);
            }

            if (attSet2.getAttribute(HTML.Attribute.TITLE) != null) {

                // hover text
                hyperlinkDialog.setScreenTip(attSet2.getAttribute(HTML.Attribute.TITLE).toString());
            }

            if (attSet2.getAttribute(HTML.Attribute.TARGET) != null) {

                // target browser window in which to open link
                hyperlinkDialog.setTarget(attSet2.getAttribute(HTML.Attribute.TARGET).toString());
            }

            // Copy all link attributes into the dialog's map
            HashMap map = new HashMap();
            Enumeration enumerator = attSet2.getAttributeNames();
            while (enumerator.hasMoreElements()) {
                Object o = enumerator.nextElement();
                // Keys and values are stored as strings, so attribute keys lose their
                // HTML.Attribute identity in the dialog map.
                map.put(o.toString(), attSet2.getAttribute(o).toString());
            }
            hyperlinkDialog.setAttributeMap(map);
        }
        else
        {
            hyperlinkDialog.setHyperLink(null);
        }
    }

    /**
     * Return a List of hyperlink Element(s)
     * (Element instances of type HTMLTag.A)
     * which make up the currently selected hyperlink.
     *
     * If the current selection contains or falls within
     * more than one hyperlink, ie if not all the hyperlinks
     * are equal or have no content, then an empty list is returned.
     * @param htmlPane text pane containing the hyperlink
     * @return a List of one or more elements,
     * or an empty List if no (valid) hyperlink element present
     */
    public static List getHyperLinkElements(JTextPane htmlPane) {

        List elements = new LinkedList();
        HTMLDocument htmlDoc = (HTMLDocument)htmlPane.getDocument();

        // ensure whole range is selected
        int selStart = htmlPane.getSelectionStart();
        // The end is made inclusive by stepping back one, but never before the start, so a caret
        // with no selection still checks the character at the caret.
        int selEnd = Math.max(htmlPane.getSelectionEnd() - 1, selStart);

        // ensure range contains only one hyperlink
        AttributeSet attrs = null;

        // forward loop through selection range elements
        // while going through them, collect them in a list,
        // or if doesn't look like we're in a link, quit.
        int pos = selStart;
        while (pos <= selEnd) {
            Element aEl = htmlDoc.getCharacterElement(pos);
            AttributeSet a = (AttributeSet)aEl.getAttributes().getAttribute(HTML.Tag.A);
            if (a == null) {
                elements.clear();
                return elements;
            } else {
                if (attrs == null) {
                    attrs = a;
                } else { // compare previous attrs
                    // All runs must carry equal link attributes; a range touching two different
                    // links yields an empty list.
                    if (!(attrs.isEqual(a))) {
                        elements.clear();
                        return elements;
                    }
                }
            }
            elements.add(aEl);

            // onto next one...
            pos = aEl.getEndOffset();
        }

        return elements;
    }

    /**
     * Is the attribute set for an &lt;a&gt; element a bookmark ?
     * @param attrs the character (&lt;a&gt;) attributes
     * @return whether the &lt;a&gt; element constitutes a bookmark
     */
    public static boolean isBookmark(AttributeSet attrs) {
        if (attrs.getAttribute(HTML.Tag.A) != null) {
            attrs = (AttributeSet)attrs.getAttribute(HTML.Tag.A);
        }

        // if there's an href, it's definitely a hyperlink
        if (attrs.getAttribute(HTML.Attribute.HREF) != null) {
            return false;
        }

        // if there's a name or an id, it's a bookmark
        if (attrs.getAttribute(HTML.Attribute.NAME) != null || attrs.getAttribute(HTML.Attribute.ID) != null) {
            return true;
        }

        return false;
    }

    /** Remove the a elements from the characters between the start and end points
     * in the HTMLPane. With no selection, the hyperlink at the cursor is removed.
     */
    public static void removeHyperlink(DocumentModifier modifier, HTMLPane htmlPane) {
        if (htmlPane.getSelectionStart() == htmlPane.getSelectionEnd()) {
            List els = getHyperLinkElements(htmlPane);
            if (els.size() == 0) {
                log.debug("Attempting to remove hyperlink when no hyperlink present.");
                return;
            }

            // Sentinels so the first element sets both bounds; the list is known not to be empty
            // here.
            int min = Integer.MAX_VALUE;
            int max = -1;
            Iterator i = els.iterator();
            while (i.hasNext()) {
                Element el = (Element)i.next();
                min = Math.min(min, el.getStartOffset());
                max = Math.max(max, el.getEndOffset());
            }

            htmlPane.setSelectionStart(min);
            htmlPane.setSelectionEnd(max);
        }

        // Only the A attribute is removed; other character styling in the range stays.
        Collection remove = new ArrayList();
        remove.add(HTML.Tag.A);
        try {
            modifier.adjustCharacterAttributes(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd(),
                    new SimpleAttributeSet(), remove);
            htmlPane.requestFocus();
        } catch (BadLocationException e) {
            log.error("Failed to remove hyperlink.", e);
        }
    }

    /** Make selection the whole &lt;A&gt; tag element at the cursor position.
     *
     */
    public static void selectHyperlinkAtCursor(JTextPane htmlPane)
    {
        selectATagAtCursor(htmlPane);
    }

    /** Make selection the whole &lt;A&gt; tag (bookmark) element at the cursor position.
     *
     */
    public static void selectBookmarkAtCursor(JTextPane htmlPane)
    {
        selectATagAtCursor(htmlPane);
    }

    /** Guts of selection of full hyperlinks/bookmarks.
     */
    private static void selectATagAtCursor(JTextPane htmlPane)
    {
        int oldStart = htmlPane.getSelectionStart();
        int oldEnd = htmlPane.getSelectionEnd();

        // Clear current selection.
        htmlPane.setCaretPosition(oldStart);
        SimpleAttributeSet attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());

        int current = htmlPane.getCaretPosition();
        int start = current, last = current;
        String hrefValue = ""; // anything not null
        boolean finish = false;

        // now see whether there's a link there
        htmlPane.setCaretPosition(current);
        attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
        // The forward scan compares against this exact instance, so adjacent links with equal but
        // separate attribute sets count as separate links.
        AttributeSet anchorSet = (AttributeSet)attSet.getAttribute(HTML.Tag.A);

        // go forward until the end of the current hyperlink
        while (!finish) {
            int illegalStateCheck = current;
            htmlPane.setCaretPosition(current);
            attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
            AttributeSet attSet2 = (AttributeSet)attSet.getAttribute(HTML.Tag.A);
            // The caret attributes at a position describe the character before it, so scanning
            // stops at the first position after the link ends.
            if ((attSet2 == null) || (attSet2 != anchorSet)) {
                finish = true;
                last = current;
            } else {
                if (hasATagAttribute(attSet2)) {
                    Object attribute = getAAttribute(attSet2);
                    if (hrefValue.equals("")) {
                        hrefValue = attribute.toString();
                    }
                    // When the href or name differs the position is not advanced, so the check
                    // below throws instead of looping forever.
                    if (attribute != null && attribute.toString().equals(hrefValue)) {
                        current++;
                    }
                } else {
                    current++;
                }
            }

            if (illegalStateCheck == current && !finish) {
                log.error("oldStart = " + oldStart + ", oldEnd = " + oldEnd);
                throw new IllegalStateException("current not incremented and not finished, terminating infinite loop");
            }
        }

        // go back until the start of the current hyperlink
        htmlPane.setCaretPosition(oldStart);
        attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
        current = htmlPane.getCaretPosition();
        finish = false;

        // we don't want to stray into non-content section
        Element body = getBodyElement(htmlPane.getDocument().getDefaultRootElement());
        int bodyStart = 0;
        if (body != null) {
            bodyStart = body.getStartOffset();
        }

        // Scanning back starts one position before the caret because caret attributes describe the
        // preceding character.
        int previous = current - 1;

        // Only back up one position when nothing is selected.
        if (oldStart != oldEnd) {
            previous++;
        }
        while (!finish) {
            // Never move before the body start, so the selection cannot reach head content.
            if (previous < bodyStart) {
                current = bodyStart;
                start = current;
                break;
            }
            htmlPane.setCaretPosition(previous);
            attSet = new SimpleAttributeSet(htmlPane.getCharacterAttributes());
            if (attSet.getAttribute(HTML.Tag.A) != null) {
                AttributeSet attSet2 = (AttributeSet)attSet.getAttribute(HTML.Tag.A);
                if (hasATagAttribute(attSet2)) {
                    Object attribute = getAAttribute(attSet2);
                    if (hrefValue.equals("")) {
                        hrefValue = attribute.toString();
                    }
                    if (attribute != null) {
                        // A differing href or name ends the link at the last matching position.
                        if (attribute.equals(hrefValue)) {
                            current = previous;
                        } else {
                            start = current;
                            finish = true;
                        }
                    }
                } else {
                    if (attSet2 == anchorSet) {
                        current = previous;
                    } else {
                        start = current;
                        finish = true;
                    }
                }
            } else {
                start = current;
                finish = true;
            }
            previous--;
        }
        // If no link was found the original selection is restored first.
        if (start == last) {
            start = oldStart;
            last = oldEnd;
        }
        // With still nothing selected, the word at the caret is used, but only when it holds
        // non-whitespace text.
        if (start == last) {
            htmlPane.setSelectionStart(start);
            htmlPane.setSelectionEnd(last);
            new SelectWordAction().actionPerformed(new ActionEvent(htmlPane, 1, "selectWordAction"));
            String tmp = htmlPane.getSelectedText();
            if (tmp != null) {
                tmp = tmp.trim();
            }
            if (tmp !=  null && !tmp.equals("")) {
                start = htmlPane.getSelectionStart();
                last = htmlPane.getSelectionEnd();
            }
        }

        // Drop trailing <br> elements from the selection
        LorvoriaHTMLDocument doc = ((LorvoriaHTMLDocument)htmlPane.getDocument());
        // Trailing <br> runs are excluded so the link does not swallow line breaks. Assumes last
        // is above zero.
        HTML.Tag tag = ElementUtils.getTag(doc.getCharacterElement(last - 1));
        while (tag == HTML.Tag.BR) {
            last--;
            tag = ElementUtils.getTag(doc.getCharacterElement(last - 1));
        }

        htmlPane.setSelectionStart(start);
        htmlPane.setSelectionEnd(last);
    }

    /** Get the &lt;body&gt; element out of an HTMLDocument's default root Element.
     * Only the direct children of an &lt;html&gt; root are searched.
     * @param root default root element of an HTML document
     * @return the &lt;body&gt; element, or null if there is no &lt;body&gt; at the top level
     */
    private static Element getBodyElement(Element root) {
        Element body = null;
        if (root != null) {
            AttributeSet rootAtts = root.getAttributes();
            if (rootAtts.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.HTML)
            {
                for (int i = 0; i < root.getElementCount(); i++) {
                    Element e = root.getElement(i);
                    if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                        body = e;
                        break;
                    }
                }
            }
        }
        return body;
    }

    /** Get the 'href' attribute, or the 'name' attribute if there is no 'href'.
     */
    private static Object getAAttribute(AttributeSet attributeSet) {
        Object result;
        if (attributeSet.isDefined(HTML.Attribute.HREF)) {
            result = attributeSet.getAttribute(HTML.Attribute.HREF).toString();
        } else {
            // Throws NullPointerException if neither href nor name is set; callers check
            // hasATagAttribute first.
            result = attributeSet.getAttribute(HTML.Attribute.NAME).toString();
        }
        return result;
    }

    /** Does the element have the concept of being an 'A' tag ?
     *  Does it have the necessary attributes ?
     */
    private static boolean hasATagAttribute(AttributeSet attributeSet) {
        // Either attribute is enough to treat the set as a link or bookmark.
        return (attributeSet.getAttribute(HTML.Attribute.NAME) != null) || (attributeSet.getAttribute(HTML.Attribute.HREF) != null);
    }

    /** Add the missing attribute of name and id to the SimpleAttributeSet
     * when only one of the two attributes exists.
     * 
     *@param linkAttrs the attributes to be checked and possibly updated
     *@return the updated SimpleAttributeSet
     */
    public static SimpleAttributeSet ensureNameAndID(SimpleAttributeSet linkAttrs) {
        HTML.Attribute nameAttribute = HTML.Attribute.NAME;
        HTML.Attribute idAttribute = HTML.Attribute.ID;
        String idString = "id";
        String nameString = "name";
        
        // Check the HTML.Attribute keys first
        if (shouldBeAdded(linkAttrs, nameAttribute, idAttribute)) {
            add(linkAttrs, idAttribute, nameAttribute);
        } else if (shouldBeAdded(linkAttrs, idAttribute, nameAttribute)) {
            add(linkAttrs, nameAttribute, idAttribute);  
            
        // Then the same checks for plain String keys
        } else if (shouldBeAdded(linkAttrs, idString, nameAttribute)) {
            // The value is copied from the String key, but the new attribute is stored under the
            // HTML.Attribute key.
            add(linkAttrs, nameAttribute, idString);
        } else if (shouldBeAdded(linkAttrs, nameString, idAttribute)) {
            add(linkAttrs, idAttribute, nameString); 
        }    
        return linkAttrs;
    }
    
    private static boolean shouldBeAdded(SimpleAttributeSet linkAttrs, Object exists, Object doesNotExist) {
        return (linkAttrs.isDefined(exists) && !linkAttrs.isDefined(doesNotExist));
    }
        
    private static void add(SimpleAttributeSet linkAttrs, Object addAttribute, Object addValueOf) {
        // The value object itself is shared, not copied.
        linkAttrs.addAttribute(addAttribute, linkAttrs.getAttribute(addValueOf));                
    }
}
