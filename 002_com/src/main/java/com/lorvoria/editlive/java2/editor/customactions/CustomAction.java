/*
 * Parses the client's customaction commands and runs them against the editor. The static eventFor
 * splits a "customaction:<action>:<value>" string, maps the action name to a numeric code with
 * actionFor, and wraps both in a CUSTOM_ACTION TextEvent. The constructor later receives that code
 * and value, stores the pane, document and command handler in fields, and dispatches at once
 * through its switch. Actions either change the pane through DocumentModifier or answer by
 * broadcasting a CALL_JAVASCRIPT event whose function name usually comes from the value. Several
 * handlers rewrite _value while parsing it, so any helper called afterwards sees the shortened
 * string.
 */
package com.lorvoria.editlive.java2.editor.customactions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.applets.JSFunctionCall;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.upload.Uploader;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.StringUtils;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Performs a custom action requested by the client. A custom action
 * command has the form:
 *
 * customaction:<action>:<value>
 *
 * The action is carried out as soon as the CustomAction is constructed.
 */
public class CustomAction {
    /**
     * The logger is looked up by the class's fully qualified name, given as a string.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.customactions.CustomAction");
    
    /**
     * _htmlPane and _htmlDoc are filled only when the constructor gets a non-null EPane, so any
     * action that touches them needs a pane.
     */
    private HTMLPane _htmlPane;
    private LorvoriaHTMLDocument _htmlDoc;
    private int _iAction;
    /**
     * Holds the raw action value when it is a String and stays null otherwise; many handlers
     * overwrite it with the part they still have to parse.
     */
    private String _value;
    private EditorCommandHandler _edCommand;
    private EPane _ePane;
    /**
     * An empty string means "decode with the default charset" in insertHTMLAction.
     */
    private String _sEncoding = "";
    private DocumentModifier _documentModifier;
    
    /**
     * Runs no action and leaves every field unset. Only methods that take their broadcaster as a
     * parameter, such as performCustomPropertiesAction and getBookmarkList, can work on such an
     * instance.
     */
    public CustomAction() {}
    
    /**
     * The action runs synchronously inside the constructor, so creating the object performs the
     * command. The action is one of the codes from actionFor, and value is normally the text after
     * the second colon.
     */
    public CustomAction(int action, Object value, DocumentModifier documentModifier, EditorCommandHandler edCom,
        EPane ePane, String sEnc) {
        if (log.isDebugEnabled()) {
            log.debug("Custom action: " + value);
        }
        
        _documentModifier = documentModifier;
        
        _iAction = action;
        // A non-String value leaves _value null; SET_PROPERTIES is the one case that passes the
        // raw object on instead of _value.
        if (value instanceof String) {
            _value = (String) value;
        }
        if (ePane != null) {
            _htmlPane = (HTMLPane)ePane.getHTMLPane();
            _htmlDoc = _htmlPane.getLorvoriaDocument();
        }
        _edCommand = edCom;
        _ePane = ePane;
        // A null encoding keeps the empty default, which makes insertHTMLAction use the plain
        // decode.
        if (sEnc != null) {
            _sEncoding = sEnc;
        }
        
        // Every field is assigned before this switch because the handlers read the fields rather
        // than the constructor's parameters.
        switch (_iAction) {
            case TextEvent.CustomAction.RAISE_EVENT:
                // This type is just a way of raising an event and doesn't
                // do anything by itself.
                break;
                
            case TextEvent.CustomAction.INSERT_HYPERLINK_ACTION:
                insertHyperlinkAction();
                break;
            case TextEvent.CustomAction.INSERT_HTML_ACTION:
                insertHTMLAction();
                break;
            case TextEvent.CustomAction.GET_DOCUMENT:
                getDocumentAction();
                break;
            case TextEvent.CustomAction.GET_BODY:
                getBodyAction();
                break;
            case TextEvent.CustomAction.GET_STYLES:
                getStylesAction();
                break;
            case TextEvent.CustomAction.SET_DOCUMENT:
                setDocumentAction();
                break;
            case TextEvent.CustomAction.SET_BODY:
                setBodyAction();
                break;
            case TextEvent.CustomAction.GET_WORD_COUNT:
                getWordCountAction();
                break;
            case TextEvent.CustomAction.GET_CHARACTER_COUNT:
                getCharCountAction();
                break;
            case TextEvent.CustomAction.SET_PROPERTIES:
                // Receives the original Object value, not _value, so a non-string payload still
                // reaches CustomProperties.
                CustomProperties.applyCustomSettings(_documentModifier, value);
                break;
            case TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG:
                customPropertiesAction();
                break;
            case TextEvent.CustomAction.UPLOAD_FILES:
                uploadImages();
                break;
            case TextEvent.CustomAction.GET_CURRENT_FILE:
                getCurrentFileAction();
                break;
            case TextEvent.CustomAction.GET_SELECTED_TEXT:
                getSelectedText();
                break;
            case TextEvent.CustomAction.POST_DOCUMENT:
                postDocument();
                break;
            case TextEvent.CustomAction.INSERT_INLINE_TAG_ACTION:
                insertInlineTag();
                break;
            case TextEvent.CustomAction.IS_DIRTY:
                isDirty();
                break;
            case TextEvent.CustomAction.SCROLL_TO:
                scrollTo();
                break;
            case TextEvent.CustomAction.GET_WORD_AT_CURSOR:
                getWordAtCursor();
                break;
            case TextEvent.CustomAction.GET_HYPERLINK_AT_CURSOR:
                getHyperlinkAtCursor();
                break;
            case TextEvent.CustomAction.GET_BOOKMARK_LIST:
                // The bookmark list is computed from the pane here and passed in together with the
                // callback name.
                getBookmarkList(_edCommand, _value, EventUtils.getBookmarkList(_htmlPane));
                break;
            case TextEvent.CustomAction.INSERT_AND_EDIT_INLINE_TAG_ACTION:
                insertAndEditInlineTag();
                break;
            case TextEvent.CustomAction.SET_DIRECTION:
                setDirectionAction(_value);
                break;
            default:
                // Any code without a case here, including -1 from an unrecognised name, makes the
                // constructor throw instead of returning an object.
                throw new IllegalArgumentException("Unsupported custom action type: " + _iAction);
        }
    }
    
    
    /**
     * The value is either "anchor" or "view:anchor", split at the first colon. For example,
     * "Code:top" gives viewName "Code" and anchor "top", while "top" alone scrolls the current
     * view. Further colons stay part of the anchor.
     */
    private void scrollTo() {
        // Check for split pane.
        final String anchor;
        String viewName;
        if (_value.indexOf(":") >= 0) {
            anchor = _value.substring(_value.indexOf(":") + 1);
            viewName = _value.substring(0, _value.indexOf(":"));
        } else {
            anchor = _value;
            viewName = null;
        }
        if (viewName != null) {// split pane       
            boolean found = false;
            // Tabs are probed by index until getTab returns null; element 0 of each tab array is
            // its name, compared without regard to case.
            for (int i = 0; _edCommand.getTab(i) != null; i++) {
                Object[] tab = _edCommand.getTab(i);
                if (viewName.equalsIgnoreCase((String)tab[0])) {
                    // The tab array and its index travel in the event; the loop stops at the first
                    // matching name.
                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TAB_CHANGED_ACTION, tab, i));
                    found = true;
                    break;
                }
            }
            if (!found) {
                // When the view is not found, the failure is only logged and the scroll below
                // still runs in the current view.
                log.error("Failed to find view to switch to.");    
            }
        }
        
        // The scroll is queued on the Swing event thread, so it runs after events already pending
        // there, including those caused by the tab change.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _htmlPane.scrollToReference(anchor);
            }
        });
    }
    
    
    // -----------------------------------------------------------------------
    
    private void uploadImages() {
        // Local resources are uploaded first; the value then optionally names an event to raise
        // once that finishes.
        new Uploader(_edCommand).uploadLocalResources();
        
        // The literal "undefined" and null both mean that no follow-up event is wanted.
        if (!"undefined".equals(_value) && _value != null) {
            _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, _value, TextEvent.CustomAction.RAISE_EVENT));
        }
    }
    
    /**
     * Decodes the URL-encoded value with _sEncoding when one was given. An unknown charset is
     * logged and the default decode is used instead.
     */
    private void insertHTMLAction() {
        if (_sEncoding.equals("")) {
            _value = URLUtils.decode(_value);
        } else {
            try {
                _value = URLUtils.decode(_value, _sEncoding);
            } catch (UnsupportedEncodingException e) {
                log.error("Failed to decode using specified encoding: "+_sEncoding, e);
                _value = URLUtils.decode(_value);
            }
        }
        // Every occurrence of the cursor marker is removed before the HTML reaches the document.
        _value = _value.replaceAll("##ephoxcursor##", "");
        insertHTMLAction(_htmlPane, _documentModifier, _value);
    }
    
    /**
     * Replaces the current selection with the given HTML. The method may move past a newline when
     * block content starts at the end of a line, and it steps over trailing spaces when the HTML
     * ends in a br. Positions created before editing track the old selection's ends through the
     * insert, so the removal and the final caret use shifted offsets.
     */
    public static void insertHTMLAction(final HTMLPane textComponent, final DocumentModifier documentModifier, final String value) {
        try {
            LorvoriaHTMLDocument lorvoriaDocument = textComponent.getLorvoriaDocument();
            final int start = textComponent.getSelectionStart();
            final int end = textComponent.getSelectionEnd();
            
            // Orders the two selection ends so that the rest of the method can assume
            // selectionStart <= selectionEnd.
            int selectionStart = Math.min(start, end);
            int selectionEnd = Math.max(start, end);
            final boolean insertTable;
            if (atEndOfLineAndNotAtTheEndOfDocumentInsertingBreakingContent(textComponent, value, selectionEnd)) {
                // With a collapsed caret both ends move one past the newline; for example, caret
                // 10 on a "\n" inserting "<p>x</p>" gives 11..11, so the paragraph lands after the
                // line instead of inside it. A real selection keeps its start and only grows its
                // end to cover the newline.
                if (selectionStart == selectionEnd) selectionStart++;
                selectionEnd++;
                // The table flag can become true only in this branch, so a table goes through the
                // special path below only when it is inserted at the end of a line outside a
                // table.
                insertTable = value.toLowerCase().startsWith("<table");
            } else {
                insertTable = false;
            }   
            // The space count is measured from the original selection start and then added to both
            // ends.
            int skipOverSpacesAtEndOfLine = skipOverSpacesAtEndOfLineIfInsertEndsInABRTag(lorvoriaDocument, start, value);
            selectionStart += skipOverSpacesAtEndOfLine;
            selectionEnd += skipOverSpacesAtEndOfLine;
            
            // Positions are made before any edit so that their offsets follow later inserts and
            // removals.
            final Position startOffset = lorvoriaDocument.createPosition(selectionStart);
            final Position endOffset = lorvoriaDocument.createPosition(selectionEnd);
            if (textComponent.getECaret().isElementSelectionMode()) {
                // In element selection mode the HTML goes in at the last selected offset. The
                // range selectionStart..selectionEnd then lies wholly before the new content, so
                // its plain int offsets are still valid for the removal that follows.
                selectionEnd--;
                doInsert(textComponent, documentModifier, value, selectionEnd);
                removeSelection(documentModifier, lorvoriaDocument, selectionStart, selectionEnd);
            } else {
                if (insertTable) {
                    // The caret is moved to the insert point first, and the table is inserted as a
                    // TABLE into the parent of the paragraph just before selectionEnd.
                    textComponent.setCaretPosition(selectionStart);
                    Element insertIntoElement = lorvoriaDocument.getParagraphElement(selectionEnd - 1).getParentElement();
                    documentModifier.insertHtml(selectionStart, value, HTML.Tag.TABLE, insertIntoElement); 
                } else doInsert(textComponent, documentModifier, value, selectionStart);
                // Inserting at selectionStart shifts the old selection, so the removal reads the
                // tracked Positions instead of the plain ints.
                removeSelection(documentModifier, lorvoriaDocument, startOffset.getOffset(), endOffset.getOffset());
            }
            // The caret ends at the current offset of the end Position, behind the replaced range.
            textComponent.setCaretPosition(endOffset.getOffset());
        } catch (BadLocationException e) {
            log.error("Failed to insert html: "+value, e);
        }
    }
    
    /**
     * Check to see if we are inserting html at the end of a line
     * and trying to insert a paragraph or table which would
     * get inserted into the middle of a paragraph / table cell.
     */
    private static boolean atEndOfLineAndNotAtTheEndOfDocumentInsertingBreakingContent(final HTMLPane textComponent,
        final String value, final int pos) throws BadLocationException {
        // The result is true only when the character at pos is a newline, pos is below the
        // document length, pos is outside any table, and the HTML starts with "<p" or "<table" in
        // any case. Because this is a prefix test, "<pre>" also passes.
        final String lowerCasedValue = value.toLowerCase();
        return textComponent.getText(pos, 1).equals("\n")
        && textComponent.getDocument().getLength() > pos
        && notInTableCell(textComponent.getDocument(), pos)
        && ((lowerCasedValue.startsWith("<p") || lowerCasedValue.startsWith("<table")));
    }
    
    private static boolean notInTableCell(final Document document, final int pos) {
        // The cast requires a LorvoriaHTMLDocument; any other Document type throws
        // ClassCastException.
        LorvoriaHTMLDocument lorvoriaDocument = (LorvoriaHTMLDocument) document;
        final Element characterElement = lorvoriaDocument.getCharacterElement(pos);
        return ElementUtils.getAncestorTable(characterElement) == null;
    }
    
    /**
     * Insert html into the document at the specified position
     *
     */
    private static void doInsert(final HTMLPane textComponent, final DocumentModifier documentModifier, final String value, final int insertPos)
        throws BadLocationException {
        documentModifier.insertHtml(insertPos, value);
    }
    
    /**
     * Remove any selected (highlighted) text
     *
     */
    public static void removeSelection(DocumentModifier documentModifier, LorvoriaHTMLDocument lorvoriaDocument,
        int selectionStart, int selectionEnd) throws BadLocationException {
        // For example, if a paragraph covers offsets 5..12 (end exclusive, newline at 11) and the
        // selection is 5..11, both ends fall in that paragraph and 12 == 11 + 1. selectionEnd then
        // becomes 12, so the line break goes too. A collapsed selection removes nothing.
        if (selectionStart != selectionEnd) {  // Is there something to be removed?
            
            // Normally we remove the characters from selectionStart to
            // selectionEnd - 1, but if the entire line is selected,
            // the end-of-line is removed as well.
            Element startEl = lorvoriaDocument.getParagraphElement(selectionStart);
            Element endEl = lorvoriaDocument.getParagraphElement(selectionEnd);
            if (startEl == endEl && startEl.getStartOffset() == selectionStart
                && endEl.getEndOffset() == selectionEnd + 1
                ) {
                selectionEnd++;
            }
            documentModifier.remove(selectionStart, selectionEnd);
        }
    }
    
    private void insertInlineTag() {
        // The value is the tag name; the tag becomes an attribute key whose value is an empty
        // attribute set, and it is applied over the current selection with an empty removal list.
        HTML.Tag tag = ETag.getETag(_value, false, false);
        List removeAttributes = new LinkedList();
        SimpleAttributeSet newAttr = new SimpleAttributeSet();
        newAttr.addAttribute(tag, new SimpleAttributeSet());
        
        try {
            _documentModifier.adjustCharacterAttributes(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd(), newAttr, 
                removeAttributes);
        } catch (BadLocationException e) {
            log.error("Failed to insert inline tag.", e);
        }
    }
    
    private void insertAndEditInlineTag() {
        char SPLIT_SYMBOL = ':';
        if (_value.indexOf(SPLIT_SYMBOL) < 0) {
            log.error("Could not insert and edit a custom tag because a tag name and function name must be specified, " +
                "separated by a " + SPLIT_SYMBOL);
            return;
        }
        // The lower selection end is captured before the tag is applied, so the caret can return
        // there afterwards.
        int caretPos = Math.min(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());
        // split on colon
        final String fun = _value.substring(0, _value.indexOf(SPLIT_SYMBOL));
        final String tag = _value.substring(_value.indexOf(SPLIT_SYMBOL) + 1);
        
        // insertInlineTag reads _value, so the field is set to the bare tag name before the call.
        _value = tag;
        insertInlineTag();
        _htmlPane.setCaretPosition(caretPos);
        // Rebuilt into the "function:element@@key" form that customPropertiesAction parses, with
        // "content" as the element and the tag as the key.
        _value = fun + ":content@@" + tag;
        customPropertiesAction();
    }
    
    
    private void insertHyperlinkAction() {
        log.trace("enter insertHyperlinkAction()");
        
        // The image test uses the caret's character element before selectHyperlinkAtCursor can
        // change the selection. When the caret is on an image, nothing after the selection step
        // runs.
        final boolean bIsImage = _htmlDoc.getCharacterElement(_htmlPane.getCaretPosition()).getName().
            equalsIgnoreCase("img");
        
        // start and last are read from whatever selection this call leaves behind.
        HyperLinkUtils.selectHyperlinkAtCursor(_htmlPane);
        int start = _htmlPane.getSelectionStart();
        int last = _htmlPane.getSelectionEnd();
        
        if (!bIsImage) {
            Vector removeAttrs = new Vector();
            removeAttrs.add(HTML.Tag.A);
            SimpleAttributeSet valueSet = new SimpleAttributeSet();
            SimpleAttributeSet finalSet = new SimpleAttributeSet();
            Hashtable htmlAttribs = new Hashtable();
            String link = new String("");
            // The link is the text before the first marker; any marker-separated name=value parts
            // after it become extra anchor attributes.
            if (_value.indexOf("##lorvoria##") > -1) {
                link = _value.substring(0, _value.indexOf("##lorvoria##"));
            } else {
                link = _value;
            }
            // url decode it.
            link = URLUtils.decode(link);
            // An empty link adds no href and no extra attributes, so finalSet stays empty while A
            // is still in the removal list.
            if (!link.equals("")) {
                htmlAttribs.put(HTML.Attribute.HREF, link);
                if (_value.indexOf("##lorvoria##") > -1) {
                    htmlAttribs.putAll(extractAttibutes());
                }
            }
            
            // Now that we have the list we can populate the SimpleAttributeSet.
            if (htmlAttribs.size() > 0) {
                // The anchor attributes are nested under the A tag key, which is the same shape
                // insertInlineTag uses.
                finalSet.addAttribute(HTML.Tag.A, populateAttributes(valueSet, htmlAttribs));
            }
            
            if (start != last) {
                _htmlPane.setSelectionStart(start);
                _htmlPane.setSelectionEnd(last);
            } else {
                try {
                    _documentModifier.insertHtml(start, link);
                    last = start + link.length();
                } catch (BadLocationException e) {
                    log.error("Failed to apply hyperlink.", e);
                }
            }
            try {
                _htmlPane.setSelectionStart(start);
                _htmlPane.setSelectionEnd(last);
                // The existing A attribute is listed for removal and finalSet is applied over
                // start..last in a single call.
                _documentModifier.adjustCharacterAttributes(start, last, finalSet, removeAttrs);
            } catch (BadLocationException e) {
                log.error("Failed to apply hyperlink.", e);
            }
        }
    }
    
    /**
     * Consumes _value as it goes; on return _value holds only the text of the last attribute part.
     */
    private Hashtable extractAttibutes() {
        Hashtable htmlAttribs = new Hashtable();
        // Each pass cuts off one marker and reads up to the next marker or the end. Example:
        // "url##lorvoria##title='x'##lorvoria##class=y" gives title=x and class=y. A part with no '='
        // throws StringIndexOutOfBoundsException.
        while (_value.indexOf("##lorvoria##") > -1) {
            //remove the lorvoria mark
            _value = _value.substring(_value.indexOf("##lorvoria##") + "##lorvoria##".length());
            //grab the key and value up until the next lorvoria mark
            int iAttribEnd = _value.indexOf("##lorvoria##");
            if (iAttribEnd == -1) {
                iAttribEnd = _value.length();
            }
            String sAttrib = _value.substring(0, iAttribEnd);
            
            sAttrib = sAttrib.trim();
            
            String sKey = sAttrib.substring(0, sAttrib.indexOf("="));
            String sValue = sAttrib.substring(sAttrib.indexOf("=") + 1);
            
            // One quote is stripped from each end, and the two ends are checked on their own, so
            // "'x" becomes "x" as well.
            if (sValue.startsWith("\"") || sValue.startsWith("'")) {
                sValue = sValue.substring(1);
            }
            if (sValue.endsWith("\"") || sValue.endsWith("'")) {
                sValue = sValue.substring(0, sValue.length() - 1);
            }
            // Names that Swing knows become HTML.Attribute keys; any other name stays a String,
            // and populateAttributes later lowercases it.
            Object oKey = HTML.getAttributeKey(sKey);
            if (oKey == null) {
                oKey = sKey;
            }
            htmlAttribs.put(oKey, sValue);
            if (_value.indexOf("##lorvoria##") > -1) {
                // The next marker is left at the front so the loop's next pass can cut it off.
                _value = _value.substring(_value.indexOf("##lorvoria##"));
            }
        }
        return htmlAttribs;
    }
    
    /**
     * Copies each entry into valueSet, lowercasing String keys, and then lets
     * HyperLinkUtils.ensureNameAndID adjust the set before it is returned.
     */
    private SimpleAttributeSet populateAttributes(SimpleAttributeSet valueSet,
        Hashtable htmlAttribs) {
        Enumeration attribEntries = htmlAttribs.keys();
        while (attribEntries.hasMoreElements()) {
            Object entryKey = attribEntries.nextElement();
            Object entryValue = htmlAttribs.get(entryKey);
            if (entryKey instanceof String) {
                entryKey = ((String)entryKey).toLowerCase();
            }
            valueSet.addAttribute(entryKey, entryValue);
            htmlAttribs.remove(entryKey);
        }
        valueSet = HyperLinkUtils.ensureNameAndID(valueSet);
        return valueSet;
    }
    
    
    private void getDocumentAction() {
        log.debug("Get Document custom action called");
        
        boolean bDoUploadImages = false;
        // The optional suffix "##lorvoria##true" asks for local images to be uploaded first. Any
        // other suffix means false.
        if (_value.indexOf("##lorvoria##") >= 0) {
            // For example, "onDoc##lorvoria##true" turns uploading on and leaves "onDoc" as the
            // callback name.
            String bDoUploadImages_str = _value.
                substring(_value.indexOf("##lorvoria##")+"##lorvoria##".length());
            bDoUploadImages = bDoUploadImages_str.equalsIgnoreCase("true");
        }
        
        if (_value.indexOf("##lorvoria##") > -1) {
            _value = _value.substring(0, _value.indexOf("##lorvoria##"));
        }
        // The callback name has already had the suffix cut off, so only the function name reaches
        // returnStringAction.
        String sDoc = EventUtils.getDocument(_edCommand, bDoUploadImages, true);
        if (sDoc == null) {
            log.error("getDocument() returned no source, skipping callback to JavaScript");
        }
        
        returnStringAction(_edCommand, _value, sDoc);
    }
    
    private void getStylesAction() {
        returnStringAction(_edCommand, _value,
            EventUtils.getStyles(_edCommand));
    }
    
    private void getBodyAction() { // copy of getDocumentAction above.
        log.debug("Get Body custom action called");
        
        boolean bDoUploadImages = false;
        if (_value.indexOf("##lorvoria##") >= 0) {
            String bDoUploadImages_str = _value.
                substring(_value.indexOf("##lorvoria##")+"##lorvoria##".length());
            bDoUploadImages = bDoUploadImages_str.equalsIgnoreCase("true");
        }
        
        if (_value.indexOf("##lorvoria##") > -1) {
            _value = _value.substring(0, _value.indexOf("##lorvoria##"));
        }
        // Follows the same suffix rules as getDocumentAction, but fetches only the body.
        String sBody = EventUtils.getBody(_edCommand, bDoUploadImages, true);
        if (sBody == null) {
            log.error("getBody() returned no source, skipping callback to JavaScript");
        }
        
        returnStringAction(_edCommand, _value, sBody);
    }
    
    private void customPropertiesAction() {
        log.debug("Custom properties action");
        
        String function = "";
        String element = null;
        String key = null;
        if (_value.indexOf(":") >= 0) {
            function = _value.substring(0, _value.indexOf(":"));
            element = _value.substring(_value.indexOf(":") + 1);
            if (element.indexOf("@@") >= 0) {
                key = element.substring(element.indexOf("@@") + "@@".length());
                element = element.substring(0, element.indexOf("@@"));
            }
        } else {
            element = _value;
        }
        
        Element el = null;
        Map attrs = null;
        if (element.equalsIgnoreCase("ahref") || element.equalsIgnoreCase("aname")
            || element.equalsIgnoreCase("a")) {
            // All three anchor spellings collect the hyperlink elements found through the pane and
            // read their A attributes.
            List elements = HyperLinkUtils.getHyperLinkElements(_htmlPane);
            attrs = CustomProperties.getCustomProperties(elements, HTML.Tag.A);
        } else if (element.equalsIgnoreCase("custom")) {
            // "custom" takes the element found by ImageUtils.getImageElement, reads its id, and
            // looks that id up among the custom tags registered with the controller.
            el = ImageUtils.getImageElement(_htmlPane);
            final String id = (String)el.getAttributes().getAttribute(HTML.Attribute.ID);
            attrs = CustomProperties.getCustomProperties(el, id, _edCommand.getCustomTagController().getCustomTags());
        } else {
            if (element.equalsIgnoreCase("img")) {
                el = ImageUtils.getImageElement(_htmlPane);
            } else {
                // Every other name starts from the element at the caret's dot.
                el = ((ECaret)_htmlPane.getCaret()).getDotElement();
                
                // The tag may be held as an attribute of the element at the caret.
                final HTML.Tag tagKey = ETag.getDeclaredETag(element);
                // Inline tags are held as attributes of a content element. If the named tag is
                // present there, el stays the dot element and key picks the nested attribute set.
                if  (tagKey != null && el.getAttributes().getAttribute(tagKey) != null) {
                    key = tagKey.toString();
                } else {
                    // Traverse out to see if we match the tag..
                    while (el != null && !el.getName().equalsIgnoreCase(element)) {
                        el = el.getParentElement();
                    }
                }
            }
            if (el != null) {
                HTML.Tag tagKey = null;
                if (key != null) {
                    tagKey = ETag.getDeclaredETag(key);
                }
                attrs = CustomProperties.getCustomProperties(el, tagKey);
            }
        }
        
        if (attrs != null) {
            performCustomPropertiesAction(_edCommand, function, attrs);
        } else {
            log.error("Failed to find attributes for: "+element);
        }        
    }
    
    /**
     * Listeners get the first chance at the SHOW_CUSTOM_PROPERTIES event. isHandled is checked
     * right after the broadcast, so a listener must mark the event handled during
     * broadcastEditorEvent to stop the fallback. The fallback sends the attributes as a string to
     * the named JavaScript function.
     */
    void performCustomPropertiesAction(EditorEventBroadcaster editorCommandHandler,
        String function, Map attrs) {
            
            final TextEvent evt = new TextEvent(this, TextEvent.SHOW_CUSTOM_PROPERTIES, attrs, -1);
            editorCommandHandler.broadcastEditorEvent(evt);
            
            if (!evt.isHandled()) {
                returnStringAction(editorCommandHandler, function,
                    CustomProperties.getCustomPropertiesAsString(attrs));
            }
    }
    
    /**
     * Sends one string argument to the named client function through a CALL_JAVASCRIPT event; most
     * callers pass the action value as the function name.
     */
    private void returnStringAction(EditorEventBroadcaster edCommand,
        String function, String parameter) {
            JSFunctionCall functionCall = new JSFunctionCall(function, new String[] { parameter });
            edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CALL_JAVASCRIPT, functionCall, -1));
    }
    
    private void setDocumentAction() {
        // Switches to design view before the new source is loaded.
        _edCommand.genericTextAction(TextEvent.DESIGN_VIEW_ACTION);
        
        // A first decode with the default charset exposes any charset declared in the content. The
        // raw value is then decoded again with that charset, and the first result is kept when
        // none is found or the charset is unsupported.
        String tmp = URLUtils.decode(_value);
        String enc = Filter.extractCharset(tmp, _edCommand.getConfig().getCharset());
        if (enc != null) {
            try {
                _value = URLUtils.decode(_value, enc);
            } catch (UnsupportedEncodingException e) {
                log.error("Unsupported character encoding.", e);
                _value = tmp;
            }
        } else {
            _value = tmp;
        }
        // The head flag is set from the new source before it is loaded, and the undo history is
        // cleared afterwards so the load itself cannot be undone.
        _edCommand.setHeadIncluded(_edCommand.includesHead(_value));
        _ePane.setSource(_value);
        _ePane.clearUndos();
    }
    
    private void setBodyAction() {
        _edCommand.genericTextAction(TextEvent.DESIGN_VIEW_ACTION);
        
        try {
            // Unlike setDocumentAction, this decodes with the handler's charset and hands the
            // source to the command handler rather than to the pane.
            _value = URLUtils.decode(_value, _edCommand.getCharset());
        } catch (UnsupportedEncodingException e) {
            log.error("Unsupported character encoding.", e);
            _value = URLUtils.decode(_value);
        }
        _edCommand.setHeadIncluded(_edCommand.includesHead(_value));
        _edCommand.setSource(_value);
        _ePane.clearUndos();
    }
    
    void setDirectionAction(String direction) {
        _edCommand.setDirection(direction);
    }
    
    private void getWordCountAction() {
        // The count is turned into a string by concatenation, because returnStringAction only
        // passes strings.
        returnStringAction(_edCommand, _value,
            ""+EventUtils.getWordCount(_htmlDoc, _ePane.getOperationManager()));
    }
    
    private void getCharCountAction() {
        returnStringAction(_edCommand, _value,
            ""+EventUtils.getCharacterCount(_htmlDoc, _ePane.getOperationManager(), true));
    }
    
    private void getCurrentFileAction() {
        returnStringAction(_edCommand, _value,
            EventUtils.getCurrentURL(_edCommand));
    }
    
    
    /*
     * customaction:PostDocument:fieldName##lorvoria##url##lorvoria##saveToDisk|callback|nocallback
     */
    private void postDocument() {
        // value = "##lorvoria##"-delimited parts
        // part[0]      part[1]         part[2]
        // fieldname    uploadScriptURL saveToDisk|callback|nocallback
        
        int offset = _value.indexOf("##lorvoria##");
        // Splits the value into a field name, an upload URL resolved against the page URL (so a
        // relative path works), and a response mode.
        final String fieldName = _value.substring(0, offset);
        offset += "##lorvoria##".length();
        int nextOffset = _value.indexOf("##lorvoria##", offset);
        String url = _value.substring(offset, nextOffset);
        url = URLUtils.combineURL(_edCommand.getPageURL().toString(), url);
        offset = nextOffset + "##lorvoria##".length();
        nextOffset = _value.indexOf("##lorvoria##", offset);
        String handleResponse;
        // A fourth part, when present, is ignored here; the callback branch reads it later.
        if (nextOffset >= 0) {
            handleResponse = _value.substring(offset, nextOffset);
        } else {
            handleResponse = _value.substring(offset);
        }
        
        // Local resources are uploaded before the full source is read and posted.
        new Uploader(_edCommand).uploadLocalResources();
        final String content = _edCommand.getSourceAll();
        final HttpManager upload = new HttpManagerImpl();
        InputStream responseBody = null;
        try {
            // A malformed URL leaves responseBody null, which the code below treats as a failed
            // post.
            responseBody = upload.uploadFile(_edCommand, new URL(url), fieldName, content, _edCommand.getCharset());
        } catch (MalformedURLException e) {
            log.error("Invalid URL to post to: "+url, e);
        }
        boolean success = responseBody != null;
        
        // The mode is compared without regard to case; any mode other than saveToDisk or callback,
        // such as nocallback, discards the response.
        if (handleResponse.equalsIgnoreCase("saveToDisk")) {
            if (success) {
                FileDialog dialog =
                    new FileDialog(JOptionPane.getFrameForComponent(_ePane),
                    Languages.getString(1111),
                    FileDialog.SAVE);
                // The dialog is an AWT save dialog; cancelling it leaves the file or directory
                // null, and then nothing is written.
                dialog.show();
                String fileName = dialog.getFile();
                String dir = dialog.getDirectory();
                if (fileName != null && dir != null) {
                    try {
                        HttpUtils.writeStreamToFile(responseBody, new File(dir, fileName));
                    } catch (Exception e) {
                        log.error("Failed to save response.", e);
                        JOptionPane.showMessageDialog(_ePane,
                            Languages.getString(20), // File Error
                            Languages.getString(68), //Upload Error
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                // The error text is built from the upload's response value and the target URL.
                JOptionPane.showMessageDialog(_ePane,
                    Languages.getString(312, new String[] {String.valueOf(upload.getResponse()), url}),
                    Languages.getString(68), //Upload Error
                    JOptionPane.ERROR_MESSAGE);
            }
        } else if (handleResponse.equalsIgnoreCase("callback")) {
            if (success) {
                // The callback name is the text after the last marker. Example:
                // "f##lorvoria##u##lorvoria##callback##lorvoria##done" calls done.
                _value = _value.substring(_value.lastIndexOf("##lorvoria##") +
                    "##lorvoria##".length());
                try {
                    // The response body is read as a string in the charset the upload reports.
                    returnStringAction(_edCommand, _value,
                        HttpUtils.getStringFromStream(responseBody, upload.getCharset()));
                } catch (IOException e) {
                    log.error("Failed to read response content.", e);
                }
            } else {
                log.error("An error occured while posting the document. Callback not made.");
            }
        }
    }
    
    /**
     * Returns null for a command without the lowercase prefix or with no colon after it. For
     * example, "customaction:getdocument:cb" gives GET_DOCUMENT with value "cb". An unknown action
     * name still produces an event, with code -1.
     */
    public static TextEvent eventFor(Object source, String command) {
        if (!command.startsWith(CUSTOM_ACTION_STR)) {
            return null;
        }
        
        try {
            command = command.substring(CUSTOM_ACTION_STR.length());
            // The value is everything after the first colon, so it may itself contain colons. With
            // no colon, the substring call on the next line throws and the catch returns null.
            String value = command.substring(command.indexOf(":") + 1);
            command = command.substring(0, command.indexOf(":"));
            int action = actionFor(command);
            return new TextEvent(source, TextEvent.CUSTOM_ACTION, value, action);
        } catch (Exception e) {
            log.debug("Failed to parse custom action: "+command, e);
            return null;
        }
    }
    
    /**
     * The prefix is compared case-sensitively in eventFor, unlike the action names.
     */
    private static final String CUSTOM_ACTION_STR = "customaction:";
    /**
     * Return the action type for the specified action string
     * or -1 if the action was not recognized.
     */
    public static int actionFor(String action) {
        // Names are matched without regard to case, and the first match wins.
        if (action.equalsIgnoreCase("inserthtmlatcursor")) {
            return TextEvent.CustomAction.INSERT_HTML_ACTION;
        } else if (action.equalsIgnoreCase("inserthyperlinkatcursor")) {
            return TextEvent.CustomAction.INSERT_HYPERLINK_ACTION;
        } else if (action.equalsIgnoreCase("insertinlinetag")) {
            return TextEvent.CustomAction.INSERT_INLINE_TAG_ACTION;
        } else if (action.equalsIgnoreCase("insertandeditinlinetag")) {
            return TextEvent.CustomAction.INSERT_AND_EDIT_INLINE_TAG_ACTION;
        } else if (action.equalsIgnoreCase("raiseevent")) {
            return TextEvent.CustomAction.RAISE_EVENT;
        } else if (action.equalsIgnoreCase("getdocument")) {
            return TextEvent.CustomAction.GET_DOCUMENT;
        } else if (action.equalsIgnoreCase("getstyles")) {
            return TextEvent.CustomAction.GET_STYLES;
        } else if (action.equalsIgnoreCase("getbody")) {
            return TextEvent.CustomAction.GET_BODY;
        } else if (action.equalsIgnoreCase("setdocument")) {
            return TextEvent.CustomAction.SET_DOCUMENT;
        } else if (action.equalsIgnoreCase("setbody")) {
            return TextEvent.CustomAction.SET_BODY;
        } else if (action.equalsIgnoreCase("getwordcount")) {
            return TextEvent.CustomAction.GET_WORD_COUNT;
        } else if (action.equalsIgnoreCase("getcharcount")) {
            return TextEvent.CustomAction.GET_CHARACTER_COUNT;
        } else if (action.equalsIgnoreCase("setproperties")) {
            return TextEvent.CustomAction.SET_PROPERTIES;
        } else if (action.equalsIgnoreCase("custompropertiesdialog")) {
            return TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG;
        } else if (action.equalsIgnoreCase("uploadImages")) {
            return TextEvent.CustomAction.UPLOAD_FILES;
        } else if (action.equalsIgnoreCase("getcurrentfile")) {
            return TextEvent.CustomAction.GET_CURRENT_FILE;
        } else if (action.equalsIgnoreCase("isvalid")) {
            return TextEvent.CustomAction.IS_VALID;
        } else if (action.equalsIgnoreCase("getselectedtext")) {
            return TextEvent.CustomAction.GET_SELECTED_TEXT;
        } else if (action.equalsIgnoreCase("getwordatcursor")) {
            return TextEvent.CustomAction.GET_WORD_AT_CURSOR;
        } else if (action.equalsIgnoreCase("gethyperlinkatcursor")) {
            return TextEvent.CustomAction.GET_HYPERLINK_AT_CURSOR;
        } else if (action.equalsIgnoreCase("postdocument")) {
            return TextEvent.CustomAction.POST_DOCUMENT;
        } else if (action.equalsIgnoreCase("setxmlnodevalue")) {
            return TextEvent.CustomAction.SET_XML_NODE_VALUE;
        } else if (action.equalsIgnoreCase("isdirty")) {
            return TextEvent.CustomAction.IS_DIRTY;
        } else if (action.equalsIgnoreCase("sethttplayer")) {
            return TextEvent.CustomAction.SET_HTTP_LAYER;
        } else if (action.equalsIgnoreCase("scrollto")) {
            return TextEvent.CustomAction.SCROLL_TO;
        } else if (action.equalsIgnoreCase("listbookmarks")) {
            return TextEvent.CustomAction.GET_BOOKMARK_LIST;
        } else if (action.equalsIgnoreCase("setdirection")) {
            return TextEvent.CustomAction.SET_DIRECTION;
        }
        return -1;
    }
    
    
    private void getSelectedText() {
        returnStringAction(_edCommand, _value,
            EventUtils.getSelectedText(_edCommand));
    }
    
    private void getWordAtCursor() {
        returnStringAction(_edCommand, _value,
            EventUtils.getWordAtCursor(_edCommand));
    }
    
    private void getHyperlinkAtCursor() {
        returnStringAction(_edCommand, _value,
            EventUtils.getHyperlinkAtCursor(_edCommand));
    }
    
    void getBookmarkList(final EditorCommandHandler edCommand, final String value,
        final String bookmarkList) {
            // Calls a fixed JavaScript function with two arguments, the caller's value and the
            // bookmark list, instead of calling a function named by the value.
            JSFunctionCall functionCall =  new JSFunctionCall("EditLiveCommonStatic_ProcessBookmarks",
                new String[] { value, bookmarkList });
            edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CALL_JAVASCRIPT, functionCall, -1));
    }
    
    private void isDirty() {
        // The dirty flag is sent as the string "true" or "false".
        returnStringAction(_edCommand, _value,
            String.valueOf(EventUtils.isDirty(_edCommand)));
    }
    
    /**
     * When the text to insert ends in a br tag, counts the spaces in plain
     * content following start, so that the insert position can be moved
     * past them.
     */
    public static int skipOverSpacesAtEndOfLineIfInsertEndsInABRTag(
        final LorvoriaHTMLDocument document, int start, String textToInsert)
        throws BadLocationException {
            // The count stays 0 unless the HTML ends in a br tag. For example, inserting "x<br/>"
            // before "  a" returns 2.
            int offset = 0;
            if (endsWithABRTag(textToInsert)) {
                // Counting stops at the first character that is not a space or is not plain
                // CONTENT.
                while (skipOverSpace(document, start, offset)) {
                    offset++;
                }
            }
            return offset;
    }
    
    private static boolean skipOverSpace(final LorvoriaHTMLDocument document, int start, int offset)
        throws BadLocationException {
            final int curPos = start + offset;
            final String curChar = document.getText(curPos, 1);
            return StringUtils.isSpace(curChar.charAt(0))
            && ElementUtils.getTag(document.getCharacterElement(curPos)) == HTML.Tag.CONTENT;
    }
    
    /**
     * Matches "<br", then the fewest characters up to a ">" with an optional "/" before it, and
     * then any whitespace.
     */
    public static Pattern brWithOptionalTrailingSpaces = Pattern.compile("<br.*?/?>[\\s]*");
    
    /**
     * Only the last match counts, and the result is true only when that match reaches the end of
     * the input. For example, "a<br/> " gives true, "<br>a" gives false, and an empty string gives
     * false because patternEnd stays -1.
     */
    public static boolean endsWithABRTag(String input) {
        Matcher matcher = brWithOptionalTrailingSpaces.matcher(input);
        int patternEnd = -1;
        while (matcher.find()) {
            patternEnd = matcher.end();
        }
        return patternEnd == input.length();
    }
}
