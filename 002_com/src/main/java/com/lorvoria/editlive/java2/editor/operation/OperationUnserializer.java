/*
 * Rebuilds tracked-change operations from an HTML document that carries them inline, pairing each
 * with metadata from a separate track changes XML string. parse first indexes that XML by change
 * id, then rescans the element tree from the root, restarting after every handled change because
 * each one edits the document. Start markers record a position, and end markers become insert,
 * remove or formatting operations, deleting marker characters as they go; removed content is
 * rebuilt as HTML through Tidy and put back into the document. Elements with a changeid attribute
 * yield property, list type and list indent operations, and then lose that attribute. Offsets are
 * reduced by the number of pending start markers so that they describe the document once all
 * markers are gone, and the results collect in a comparator-ordered set read through
 * getOperations.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.DocumentIterator;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.TrackChangesUtils;
import com.lorvoria.editlive.util.XMLParsingUtils;
import com.lorvoria.tidy.DOMElementImpl;
import com.lorvoria.tidy.Lexer;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Scans the document for track changes markers and elements carrying a
 * changeid attribute, and generates an operation for each change found.
 * The type of each change is determined from the track changes data
 * mapped by change id.
 */
public class OperationUnserializer {

    private static final Log log = LogFactory.getLog(OperationUnserializer.class);

    /**
     * Operations ordered by OperationComparator; as with any TreeSet, adding one the comparator
     * ranks equal to an existing member leaves the set unchanged.
     */
    Collection _operations = new TreeSet(OperationComparator.INSTANCE);

    /**
     * Edited in place while scanning: marker characters are deleted, removed content is reinserted
     * and changeid attributes are stripped.
     */
    LorvoriaHTMLDocument _document;
    /**
     * Maps change ids to the element with metadata about each change.
     */
    private Map _trackChangesData = new HashMap();

    /**
     * Whether unserialized RemoveElementOperations are applied to the document straight away.
     */
    private boolean _performRemoveElementOperations = true;

    /**
     * Caller's custom tag map; placeholder ids created for custom tags found in removed content
     * are added to it.
     */
    private Map _customTags;
    /**
     * Used when parsing the track changes XML and as Tidy's input encoding; when null, Tidy keeps
     * its own input setting.
     */
    String _encoding;
    /**
     * One AdjustCharacterPropertiesOperation per parent id of marker-based setproperties data,
     * gathering a sub operation for each character run.
     */
    private Map _formattingChangeOperations = new HashMap();
    /**
     * One MultipleSetPropertiesOperation per multiplepropertychange id, gathering the element
     * property changes grouped under it.
     */
    private Map _multiplePropertiesOperations = new HashMap();
    /**
     * Change id to the Position of its start marker, kept until the end marker is handled; the
     * Position follows later edits, and the map's size is the pending-marker count used to correct
     * offsets.
     */
    private Map _previousOffsets = new HashMap();
    /**
     * Keyed by the DOM data element itself, so every document element tagged with the same list
     * change widens one shared operation.
     */
    private Map _listOperations = new HashMap();
    /**
     * Handed to every operation and unserializer built here.
     */
    private final XMLConfig _config;

    /**
     * The customTags map is kept and written to later, so the caller sees the placeholder ids
     * added while removed content is unserialized.
     */
    public OperationUnserializer(LorvoriaHTMLDocument document, Map customTags, String encoding, XMLConfig config) {
        _document = document;
        _customTags = customTags;
        _encoding = encoding;
        _config = config;
    }

    /**
     * Returns the live set itself, so the result reflects operations added by later parse calls.
     */
    public Collection getOperations() {
        return _operations;
    }

    /**
     * With a null string nothing is mapped, so every marker and changeid is logged as invalid and
     * removed rather than turned into an operation.
     */
    public void parse(String trackChangesString) throws BadLocationException {
        if (trackChangesString != null)  mapTrackChanges(trackChangesString);

        // Each handled change edits the document and invalidates the iterator, so scanning
        // restarts from the root until a full pass finds nothing left to handle.
        while (processElementTree(_document.getDefaultRootElement())) {}

    }

    /**
     * Returns true after a change has been handled and the document edited; start markers only
     * record their position and the walk continues past them.
     */
    private boolean processElementTree(Element rootElement) throws BadLocationException {
        if (rootElement == null) return false;
        DocumentIterator iter = new DocumentIterator(rootElement);
        while (iter.hasNext()) {
            Element element = (Element)iter.next();
            if (isTrackChangeMarker(element)) {
                // A marker with an unknown id is removed, yet false comes back, so the walk
                // continues on the edited tree.
                if (createOperationFromMarkers(element)) return true;
            } else if (isChangedElement(element)) {
                createOperationFromElement(element);
                // The changeid attribute is removed in every case, including an empty changeid
                // that yields no ids, so this element is not matched again on the next pass.
                return true;
            }
        }
        return false;
    }

    private boolean isTrackChangeMarker(Element element) {
        return ElementUtils.getTag(element) == ETag.TRACK_CHANGES_MARKER;
    }

    /**
     * Every id in the changeid list is handled in turn and the attribute is then removed, whether
     * the ids were valid, unknown or of an unsupported type.
     */
    private void createOperationFromElement(Element el) throws BadLocationException {

        String[] ids = getOperationsIdsFromElement(el);
        boolean removeAttribute = ids.length == 0;
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            org.w3c.dom.Element opData =
                    (org.w3c.dom.Element) _trackChangesData.get(id);
            if (opData == null) {
                log.error("Invalid change ID " + id + " when loading track changes data");
                removeAttribute = true;
            } else {
                Operation unserializedOperation = null;
                // The data element's node name picks the operation type; any other name leaves the
                // operation null and is logged as invalid.
                if ("setproperties".equals(opData.getNodeName())) {
                    unserializedOperation = unserialiseSetElementPropertiesOperation(el, opData);
                } else if ("setListType".equals(opData.getNodeName())) {
                    unserializedOperation = unserializeSetListTypeOperation(el, opData);
                } else if ("changeListItemIndent".equals(opData.getNodeName())) {
                    unserializedOperation = unserializeChangeListItemIndentOperation(el, opData);
                }
                if (unserializedOperation != null) {
                    setCommonData(opData, unserializedOperation);
                    _operations.add(unserializedOperation);
                    removeAttribute = true;
                } else {
                    log.error("Invalid change type detected: " + opData.getNodeName());
                    removeAttribute = true;
                }
            }
        }
        if (removeAttribute) {
            removeChangeIdAttribute(el);
        }
    }

    /**
     * Returns the grouped MultipleSetPropertiesOperation when the data sits inside
     * multiplepropertychange, so later elements of the same group add to it.
     */
    private Operation unserialiseSetElementPropertiesOperation(Element el, org.w3c.dom.Element opData) {
        SetElementPropertiesOperation propertiesOperation = getSetPropertiesUnserializer().unserializeSetPropertiesOperation(el, opData, _config);
        if (propertiesOperation == null) return null;
        // Shifts the start back by one for each pending start marker, since those characters
        // precede this element and will be deleted.
        propertiesOperation.setStartAffectedRange(propertiesOperation.getStartAffectedRange() - getNumberOfUnremovedMarkers());
        // The length is rebuilt from the end range minus the corrected start, again minus the
        // pending markers, and minus markers inside the element whose characters will also vanish;
        // with end 40, start 20, two pending and one inside, the length is 40 - 20 - 2 - 1 = 17.
        propertiesOperation.setAffectedLength(
                propertiesOperation.getEndAffectedRange() -
                propertiesOperation.getStartAffectedRange() -
                getNumberOfUnremovedMarkers() - countMarkersInElement(el));

        MultipleSetPropertiesOperation op = getMultiplePropertiesOperation(opData);
        if (op != null) {
            op.addSubOperation(propertiesOperation);
            return op;
        } else {
            return propertiesOperation;
        }
    }

    /**
     * The data's parent is either the XML root or a multiplepropertychange element, because
     * addMappingFor only descends into the latter.
     */
    private MultipleSetPropertiesOperation getMultiplePropertiesOperation(org.w3c.dom.Element propertiesData) {
        org.w3c.dom.Element parent = (org.w3c.dom.Element) propertiesData.getParentNode();
        if ("multiplepropertychange".equals(parent.getNodeName())) {
            String id = parent.getAttribute("id");
            MultipleSetPropertiesOperation op = (MultipleSetPropertiesOperation) _multiplePropertiesOperations.get(id);
            if (op == null) {
                op = new MultipleSetPropertiesOperation(_config);
                _multiplePropertiesOperations.put(id, op);
            }
            return op;
        }
        return null;
    }

    /**
     * A second element for the same data widens the existing operation rather than creating a new
     * one; a non-numeric indentAmount returns null, which the caller logs as an invalid type
     * before dropping the attribute.
     */
    private ListOperation unserializeChangeListItemIndentOperation(Element el, org.w3c.dom.Element opData) {
        ListOperation listOperation;
        listOperation = getExistingListOperation(el, opData);
        if (listOperation == null) {
            HTML.Tag targetListType = ETag.getDeclaredETag(opData.getAttribute("originalListTag"));
            int indentChange;
            try {
                indentChange = Integer.parseInt(opData.getAttribute("indentAmount"));
            } catch (NumberFormatException e) {
                log.error("Invalid indent amount detected, the operation will be treated as accepted.", e);
                return null;
            }
            listOperation = new ChangeListItemIndentOperation(getStartOfChangeIndentOperation(el),
                    getEndOfChangeIndentOperation(el), ElementUtils.getDepthFromContent(el), indentChange, targetListType, _config);
            restoreDefaultListOperationProperties(opData, listOperation);
            // Registered by data element so that getExistingListOperation finds it for the next
            // element carrying the same change.
            _listOperations.put(opData, listOperation);
        }
        return listOperation;
    }

    /**
     * End offset less pending start markers and less markers inside the element; for end 60, two
     * pending and one inside, this gives 57.
     */
    private int getEndOfChangeIndentOperation(Element el) {
        return el.getEndOffset() - getNumberOfUnremovedMarkers() - countMarkersInElement(el);
    }

    /**
     * Start offset less pending start markers only, because markers inside the element lie after
     * its start.
     */
    private int getStartOfChangeIndentOperation(Element el) {
        return el.getStartOffset() - getNumberOfUnremovedMarkers();
    }

    /**
     * Walks the subtree of el with DocumentIterator and counts each track changes marker it meets.
     */
    private int countMarkersInElement(Element el) {
        int count = 0;
        DocumentIterator iterator = new DocumentIterator(el);
        while(iterator.hasNext()) {
            Element ancestor = (Element) iterator.next();
            if (isTrackChangeMarker(ancestor)) count += 1;
        }
        return count;
    }

    /**
     * The list tag is read from the element's parent, so el is expected to be an item inside a
     * list element.
     */
    private ListOperation unserializeSetListTypeOperation(Element el, org.w3c.dom.Element opData) {
        SetListTypeOperation setListTypeOperation = (SetListTypeOperation) getExistingListOperation(el, opData);
        if (setListTypeOperation == null) {
            // Like the indent change, these offsets are adjusted for pending markers.
            setListTypeOperation = new SetListTypeOperation(getStartOfChangeIndentOperation(el), getEndOfChangeIndentOperation(el),
                    ElementUtils.getDepthFromContent(el), ElementUtils.getTag(el.getParentElement()),
                    null, null, _config);
            restoreDefaultListOperationProperties(opData, setListTypeOperation);
            _listOperations.put(opData, setListTypeOperation);
        }
        return setListTypeOperation;
    }

    /**
     * Copies the list tag, type and start value saved in the data onto the operation so they can
     * be restored on reject.
     */
    private void restoreDefaultListOperationProperties(org.w3c.dom.Element opData, ListOperation listOperation) {
        HTML.Tag originalListTag = ETag.getDeclaredETag(opData.getAttribute("originalListTag"));
        String originalListType = opData.getAttribute("originalListType");
        String originalListStart = opData.getAttribute("originalStartValue");
        listOperation.setOriginalListTag(originalListTag);
        listOperation.setOriginalListType(originalListType);
        listOperation.setOriginalListStart(originalListStart);
    }

    /**
     * Merges el into an operation already made for the same data: the range becomes the union and
     * the depth the maximum; with 10..20 existing and el at 25..40, the result starts at 10 with
     * length 30.
     */
    private ListOperation getExistingListOperation(Element el, org.w3c.dom.Element opData) {
        ListOperation setListTypeOperation = (ListOperation) _listOperations.get(opData);
        if (setListTypeOperation != null) {
            setListTypeOperation.setStartAffectedRange(Math.min(
                    setListTypeOperation.getStartAffectedRange(), getStartOfChangeIndentOperation(el)));
            int endOffset = Math.max(setListTypeOperation.getEndAffectedRange(), getEndOfChangeIndentOperation(el));
            setListTypeOperation.setAffectedLength(endOffset - setListTypeOperation.getStartAffectedRange());
            setListTypeOperation.setDepthFromContent(Math.max(setListTypeOperation.getDepthFromContent(),
                    ElementUtils.getDepthFromContent(el)));
        }
        return setListTypeOperation;
    }

    /**
     * Returns true only when an end marker was handled; a start marker stores a Position keyed by
     * its id so that the end marker can find it after intervening edits.
     */
    private boolean createOperationFromMarkers(Element el) throws BadLocationException {
        String id = (String) el.getAttributes().getAttribute(HTML.Attribute.ID);
        org.w3c.dom.Element node =
                (org.w3c.dom.Element) _trackChangesData.get(id);
        if (node == null) {
            log.error("Invalid change ID " + id + " when loading track changes data");
            _document.removeElement(el);
        } else {
            String type = (String) el.getAttributes().getAttribute(HTML.Attribute.TYPE);
            // Any type other than "start" is handled as the end of the change.
            if ("start".equals(type)) {
                Position position = _document.createPosition(el.getStartOffset());
                _previousOffsets.put(id, position);
            } else {
                handleChangeMarker(el, id, node, node.getNodeName());
                return true;
            }
        }
        return false;
    }

    /**
     * Completes the change at its end marker, adding the operation with author and date, or
     * clearing the marker when no operation could be built.
     */
    void handleChangeMarker(Element el, String id, org.w3c.dom.Element node, String changeType) throws BadLocationException {
        Operation op = getOperation(el, id, node, changeType);
        if (op == null) {
            handleNullOperation(el, changeType);
            return;
        }

        setCommonData(node, op);
        _operations.add(op);
    }

    /**
     * The marker is removed only while it still spans a character; the insert and set-properties
     * paths may already have deleted marker characters before returning null.
     */
    private void handleNullOperation(Element el, String changeType) throws BadLocationException {
        if (isAValidChangeMarkerWithNoContent(el)) {
            log.error("Invalid operation: "+changeType);
            removeChangeMarker(el);
        }
    }

    private boolean isAValidChangeMarkerWithNoContent(Element el) {
        return el.getStartOffset() < el.getEndOffset();
    }

    /**
     * The data's node name picks the kind; insert and setproperties consume the stored start
     * position, whereas remove works from the single marker alone.
     */
    Operation getOperation(Element el, String id, org.w3c.dom.Element node, String changeType) throws BadLocationException {
        Operation op = null;
        if ("insert".equals(changeType)) {
            // getStartOffsetForChange is evaluated first and drops this id from the pending map,
            // so unserializeInsert's pending count excludes the start marker of this change.
            op = unserializeInsert(getStartOffsetForChange(id),
                    el.getStartOffset());
        } else if ("remove".equals(changeType)) {
            op = unserializeRemove(el, node);
        } else if ("setproperties".equals(changeType)) {
            op = unserializeSetPropertiesOperationFromMarkers(el, getStartOffsetForChange(id), node);
        }
        return op;
    }

    void removeChangeMarker(Element changeMarker) throws BadLocationException {
        _document.removeElement(changeMarker);
    }

    /**
     * The date is set only when the time attribute parses; otherwise the operation keeps whatever
     * date it already had.
     */
    private void setCommonData(org.w3c.dom.Element node, Operation op) {
        op.setAuthor(node.getAttribute("author"));
        Date opDate = TrackChangesUtils.parseXMLDate(node.getAttribute("time"));
        if (opDate != null) {
            op.setDate(opDate);
        }
    }

    /**
     * Counts start markers seen but not yet consumed by their end marker; their characters are
     * still in the document.
     */
    private int getNumberOfUnremovedMarkers() {
        return _previousOffsets.size();
    }

    /**
     * Removing the entry also stops it counting as pending; -1 means no start marker was recorded
     * for this id.
     */
    private int getStartOffsetForChange(Object id) {
        Position position = (Position) _previousOffsets.remove(id);
        if (position != null) {
            return position.getOffset();
        }
        return -1;
    }

    private SetPropertiesOperationUnserializer getSetPropertiesUnserializer() {
        return new SetPropertiesOperationUnserializer(_document, _config);
    }

    /**
     * Deletes both marker characters, then walks the character runs between them, adding a
     * set-properties sub operation per run to the formatting operation shared by the parent id;
     * null when that operation has no sub operations.
     */
    private Operation unserializeSetPropertiesOperationFromMarkers(Element el, int startOffset,
                                                                  org.w3c.dom.Element opData) throws BadLocationException {
        org.w3c.dom.Element parentOperationData =
                (org.w3c.dom.Element) opData.getParentNode();
        AdjustCharacterPropertiesOperation formattingChangeOperation =
                getFormattingChangeOperation(parentOperationData.getAttribute("id"));

        // The end marker is deleted first so the earlier start offset stays valid; deleting the
        // start marker then shifts the content left by one, so its exclusive end becomes the old
        // end marker offset minus one.
        int endOffset = el.getStartOffset() - 1;
        _document.remove(el.getStartOffset(), 1);
        _document.remove(startOffset, 1);
        SetPropertiesOperationUnserializer setPropertiesOperationUnserializer = getSetPropertiesUnserializer();
        Element contentEl;
        for (int pos = startOffset; pos < endOffset; pos = contentEl.getEndOffset()) {
            contentEl = _document.getCharacterElement(pos);
            Operation op = setPropertiesOperationUnserializer.unserializeSetPropertiesOperation(contentEl, opData, _config);
            if (op != null) {
                formattingChangeOperation.addSubOperation(op);
                // A run that ends where it began would keep pos unchanged forever, so the walk
                // stops there.
                if (pos == contentEl.getEndOffset()) {
                    log.error("Infinite loop occurred while recreating SetElementPropertiesOperation" +
                            " for content element.");
                    break;
                }
            }
        }
        if (formattingChangeOperation.getSubOperations().size() == 0) {
            // invalid operation
            return null;
        }
        return formattingChangeOperation;
    }

    private AdjustCharacterPropertiesOperation getFormattingChangeOperation(String id) {
        AdjustCharacterPropertiesOperation op = (AdjustCharacterPropertiesOperation)
                _formattingChangeOperations.get(id);
        if (op == null) {
            op = new AdjustCharacterPropertiesOperation(_config);
            _formattingChangeOperations.put(id, op);
        }
        return op;
    }

    /**
     * Builds an applied insert covering the text between the two markers and deletes both marker
     * characters; with a start marker at 10 and an end marker at 15 the length is 15 - 10 - 1 = 4.
     */
    private Operation unserializeInsert(int startOffset, int endOffset) throws BadLocationException {
        InternalOperation op;
        if (startOffset > 0) {
            int insertStartOffset = startOffset - getNumberOfUnremovedMarkers();
            // Falls back to the raw start offset when the pending correction would go below zero.
            if (insertStartOffset < 0) insertStartOffset = startOffset;
            op = new InsertStringOperation(insertStartOffset, new SimpleAttributeSet(), "", _config);
            ((InsertOperation) op).setAffectedLength(endOffset - startOffset - 1);
            op.setApplied(true);

            // remove the end and start markers
            _document.remove(endOffset, 1);
            _document.remove(startOffset, 1);
        } else {
            log.debug("Invalid insert detected, no start offset");
            op = null;
            _document.remove(endOffset, 1);
        }
        return op;
    }

    /**
     * Reinserts the removed HTML at the marker, deletes the marker, widens existing operations
     * past that point by the reinserted length and returns a RemoveOperation or
     * RemoveElementOperation covering the restored content.
     */
    Operation unserializeRemove(Element changeMarker, org.w3c.dom.Element node) throws BadLocationException {
        String removedContent = getRemovedContent(getRemovedContentNodeFromChange(node));
        if (removedContent == null) return null;
        // Offset of the restored content once pending start markers are gone.
        int currentOffset = changeMarker.getStartOffset() - getNumberOfUnremovedMarkers();

        int originalDocumentLength = _document.getLength();
        // Depth of the marker's character element, used later by getRemovedElement to reach the
        // restored element at the same level.
        int depthFromRootToMarker =
                ElementUtils.getDepthBetween(_document.getDefaultRootElement(),
                        _document.getCharacterElement(changeMarker.getStartOffset()));
        int insertOffset = changeMarker.getStartOffset();

        Element parentElement = changeMarker.getParentElement();
        boolean isAtStartOfParagraph = parentElement.getStartOffset() == changeMarker.getStartOffset();
        // When the marker is the only content of an implied paragraph, that paragraph is replaced
        // outright instead of receiving inserted HTML.
        boolean replacedParentNode = isChangeMarkerOnlyElementInPImplied(changeMarker);
        if (replacedParentNode) {
            // List item content followed by one trailing paragraph is split at the last "<p>": for
            // "<li>a</li><p>b</p>" the item "<li>a</li>" goes before the enclosing list item and
            // "b" becomes the paragraph's content.
            if (ElementUtils.getTag(changeMarker.getParentElement().getParentElement()) == HTML.Tag.LI
                    && (removedContent.startsWith("<li>") || removedContent.startsWith("<li "))
                    && removedContent.endsWith("</p>")) {
                String listItems = removedContent.substring(0, removedContent.lastIndexOf("<p>"));
                String paragraphContent = removedContent.substring(
                        removedContent.lastIndexOf("<p>") + "<p>".length(),
                        removedContent.lastIndexOf("</p>"));
                try {
                    _document.insertBeforeStart(parentElement.getParentElement(), listItems);
                    _document.setInnerHTML(parentElement, paragraphContent);
                } catch (IOException e) {
                    log.error("Failed to merge removed content with initial list item.", e);
                }
            } else {
                try {
                    String openTags = getTagsToOpen(node);
                    if (openTags != null) {
                        removedContent += openTags;
                    }

                    // A lone paragraph going into a list item or table cell has its literal "<p>"
                    // and "</p>" stripped and is set as inner HTML, keeping the existing implied
                    // paragraph.
                    if (insertingSingleParagraphIntoElementThatRequiresImpliedP(removedContent, parentElement)) {
                        // In these special cases setOuterHtml would actually put a <p> in and generate
                        // an extra insert operation. We can remove the <p> to get around this
                        // setInnerHTML is safe in this case as we know that the change marker is
                        // the only element in the implied <p>.
                        removedContent = removedContent.substring("<p>".length(), removedContent.length() - "</p>".length());
                        _document.setInnerHTML(parentElement, removedContent);
                        // Cancels the decrement at the end of this branch, because setInnerHTML
                        // keeps the implied paragraph's own line end.
                        originalDocumentLength += 1;
                    } else {
                        _document.setOuterHTML(parentElement, removedContent);
                    }

                    if (openTags != null) {
                        // The merge point is the marker offset plus the growth in document length
                        // plus one.
                        forceTagsAtEndToMerge(insertOffset + (_document.getLength() - originalDocumentLength + 1));
                    }
                } catch (IOException e) {
                    log.error("Failed to reinsert removed content via setOuterHTML.", e);
                    return null;
                }

                // With setOuterHTML the implied paragraph around the marker is itself replaced, so
                // the baseline length and the target depth each drop by one.
                originalDocumentLength -= 1;
                depthFromRootToMarker -= 1;
            }
        } else {
            boolean forceStartTagsToMerge = false;
            boolean forceEndTagsToMerge = false;
            // closeTags in the data move the insertion target up to matching ancestors; a move
            // sets forceStartTagsToMerge so the first restored paragraph is joined to the text
            // before it.
            Element insertInto = getElementToInsertInto(node, parentElement);

            boolean mergingListItems = false;
            // Items restored at the very start of an implied paragraph inside a list item are
            // inserted into the list item's parent instead, with each literal paragraph tag turned
            // into a list item tag.
            if (insertingIntoTheBeginningOfAListItem(changeMarker, removedContent, insertInto)) {
                Element insertIntoParent = insertInto.getParentElement();
                if (ElementUtils.getTag(insertIntoParent) == HTML.Tag.LI) {
                    insertInto = insertIntoParent;
                    removedContent = convertParagraphTagsIntoListItemTags(removedContent);
                    mergingListItems = true;
                }
            }

            if (insertInto != parentElement) {
                forceStartTagsToMerge = true;
            }
            // insertHTML receives the parent of the chosen element, so the content lands beside it
            // rather than inside it.
            insertInto = insertInto.getParentElement();

            String openTags = getTagsToOpen(node);
            if (openTags != null) {
                removedContent += openTags;
                forceEndTagsToMerge = true;
            }

            try {                
                insertContentAndReplaceChangeMarker(insertOffset, insertInto, removedContent, changeMarker);
            } catch (IOException e) {
                log.error("Failed to reinsert removed content via insertHTML.", e);
                return null;
            }

            // Growth in document length, which already nets out the deleted marker character.
            int removedContentLength = _document.getLength() - originalDocumentLength;
            int endInsertedContent = mergeWithAdjacentParagraphs(insertOffset, removedContentLength, isAtStartOfParagraph,
                    forceStartTagsToMerge, forceEndTagsToMerge);

            insertWhitespaceIfRequired(insertOffset, endInsertedContent, removedContent);

            if (mergingListItems) {
                forceTagsAtEndToMerge(endInsertedContent);
            }
        }

        // add back the change marker character that is no longer in the document
        int removedContentLength = _document.getLength() - originalDocumentLength + 1;
        String type = node.getAttribute("type");
        // For an element removal, the restored element starts one further on, and an implied
        // paragraph left after it holding only its line end is deleted.
        if ("element".equalsIgnoreCase(type) && !replacedParentNode) {
            currentOffset += 1;
            Element paragraph = _document.getParagraphElement(insertOffset + removedContentLength);
            if (ElementUtils.isImpliedP(paragraph) &&
                    paragraph.getStartOffset() + 1 == paragraph.getEndOffset()) {
                _document.removeElement(paragraph);
            }
        }

        // Every operation already collected that ends past the restored offset has its end pushed
        // out by the restored length, keeping its start.
        Iterator i = getOperations().iterator();
        while(i.hasNext()) {
            AbstractOperation op = (AbstractOperation) i.next();
            if (op.getEndAffectedRange() > currentOffset)
                op.setAffectedLength(
                        op.getEndAffectedRange() - op.getStartAffectedRange() +
                        removedContentLength
                );
        }
        return createRemoveOperation(currentOffset, removedContentLength, depthFromRootToMarker, type);
    }

    /**
     * True for an implied paragraph starting exactly at the marker when the removed content opens
     * with a plain "<li>".
     */
    private boolean insertingIntoTheBeginningOfAListItem(Element changeMarker, String removedContent, Element insertInto) {
        return ElementUtils.getTag(insertInto) == HTML.Tag.IMPLIED &&
                insertInto.getStartOffset() == changeMarker.getStartOffset() &&
                removedContent.startsWith("<li>");
    }

    /**
     * Turns each literal "<p>" and "</p>" into "<li>" and "</li>"; paragraph tags carrying
     * attributes are left alone.
     */
    private String convertParagraphTagsIntoListItemTags(String removedContent) {
        removedContent = StringUtils.replace(removedContent, "<p>", "<li>");
        removedContent = StringUtils.replace(removedContent, "</p>", "</li>");
        return removedContent;
    }

    /**
     * Returns the first removedContent descendant of the change data.
     */
    org.w3c.dom.Element getRemovedContentNodeFromChange(org.w3c.dom.Element node) {
        return (org.w3c.dom.Element) node.getElementsByTagName("removedContent").item(0);
    }

    /**
     * True when the marker's paragraph sits in a list item or table cell and the content is
     * wrapped in "<p>...</p>" with the literal "<p>" occurring only once.
     */
    private boolean insertingSingleParagraphIntoElementThatRequiresImpliedP(String removedContent, Element parentElement) {
        Element insertInto = parentElement.getParentElement();
        return (ElementUtils.getTag(insertInto) == HTML.Tag.LI || ElementUtils.isATableCell(insertInto)) &&
                removedContent.startsWith("<p>") && removedContent.endsWith("</p>") &&
                removedContent.indexOf("<p>") == removedContent.lastIndexOf("<p>");
    }

    /**
     * Reads the openTags child through getRemovedContent, so it gets the same custom tag and Tidy
     * handling; null when there is no such child.
     */
    private String getTagsToOpen(org.w3c.dom.Element node) {
        String openTags = null;
        NodeList openTagElements = node.getElementsByTagName("openTags");
        if (openTagElements.getLength() > 0) {
            openTags = getRemovedContent((org.w3c.dom.Element) openTagElements.item(0));
        }
        return openTags;
    }

    /**
     * Joins the start of the restored content to the paragraph before it and its end to the
     * paragraph after, returning the offset of the last restored character; for insertOffset 50
     * and length 20 that offset is 69.
     */
    private int mergeWithAdjacentParagraphs(int insertOffset, int removedContentLength, boolean isAtStartOfParagraph, boolean forceStartTagsToMerge, boolean forceEndTagsToMerge) throws BadLocationException {
        if (!isAtStartOfParagraph) {
            Element paragraphAtStart = _document.getParagraphElement(insertOffset + 1);
            // The start join is skipped when the restored paragraph is the first in the body,
            // since there is nothing before it to join.
            if (paragraphAtStart.getStartOffset() > ElementUtils.getBodyElement(_document).getStartOffset()) {
                Element paragraphBeforeStart = _document.getParagraphElement(insertOffset);
                mergeElementsIfParentIsSame(paragraphBeforeStart, paragraphAtStart);
            }
            if (forceStartTagsToMerge) forceElementsAtStartToMerge(insertOffset);
        }

        int endInsertedContent = insertOffset + removedContentLength - 1;
        Element paragraphAtEnd = _document.getParagraphElement(endInsertedContent);
        // The end join is skipped when the last restored paragraph is also the last in the
        // document.
        if (paragraphAtEnd.getEndOffset() <= _document.getLength()) {
            Element paragraphAfterEnd = _document.getParagraphElement(paragraphAtEnd.getEndOffset());

            Element paragraphToMergeWithList = needToMergeTrailingParagraphWithListItem(paragraphAtEnd);
            if (paragraphToMergeWithList != null) {
                mergeParagraphWithList(paragraphAtEnd, paragraphAfterEnd, paragraphToMergeWithList);
                // mergeParagraphWithList has already joined the trailing text, so a forced end
                // merge would join one paragraph too many.
                forceEndTagsToMerge = false;                
            } else {
                mergeElementsIfParentIsSame(paragraphAtEnd, paragraphAfterEnd);
            }
        }
        if (forceEndTagsToMerge) forceTagsAtEndToMerge(endInsertedContent);
        return endInsertedContent;
    }

    /**
     * Deletes the list item holding the restored trailing paragraph, sets the following
     * paragraph's content to the earlier sibling paragraph's content followed by its own, then
     * deletes that sibling.
     */
    private void mergeParagraphWithList(Element paragraphAtEnd, Element paragraphAfterEnd, Element paragraphToMergeWithList) throws BadLocationException {
        _document.removeElement(paragraphAtEnd.getParentElement());
        try {
            String itemContent = getCombinedContent(paragraphAfterEnd, paragraphToMergeWithList);
            _document.setInnerHTML(paragraphAfterEnd, itemContent);
        } catch (IOException e) {
            log.error("Failed to merge removed content with existing list.", e); 
        }
        _document.removeElement(paragraphToMergeWithList);
    }

    private String getCombinedContent(Element paragraphAfterEnd, Element paragraphToMergeWithList) throws IOException, BadLocationException {
        String firstContent = LorvoriaHTMLWriter.getInnerHTML(_document, paragraphToMergeWithList, _config);
        String secondContent = LorvoriaHTMLWriter.getInnerHTML(_document, paragraphAfterEnd, _config);
        // A leading "&#160;" in the second part becomes a plain space unless the first part
        // already ends with one: "foo" and "&#160;bar" give "foo bar".
        if (secondContent.startsWith("&#160;") && !firstContent.endsWith(" ")) {
            secondContent = " " + secondContent.substring("&#160;".length());
        }
        return firstContent+secondContent;
    }

    /**
     * Returns the paragraph element immediately before the trailing list item in the same parent,
     * or null when the trailing paragraph is not in a list item or that item comes first.
     */
    private Element needToMergeTrailingParagraphWithListItem(Element paragraphAtEnd) {
        if (ElementUtils.getTag(paragraphAtEnd.getParentElement()) == HTML.Tag.LI) {
            Element trailingLi = paragraphAtEnd.getParentElement();
            int indexInList = ElementUtils.getIndexInParent(trailingLi);
            if (indexInList > 0) {
                Element previousItem = trailingLi.getParentElement().getElement(indexInList - 1);
                if (ElementUtils.getTag(previousItem) == HTML.Tag.P) return previousItem;
            }
        }
        return null;
    }

    /**
     * Merges the paragraph holding the offset with the next paragraph regardless of their parents,
     * unless it is the document's last.
     */
    private void forceTagsAtEndToMerge(int endInsertedContent) throws BadLocationException {
        Element paragraphAtEnd = _document.getParagraphElement(endInsertedContent);
        if (paragraphAtEnd.getEndOffset() <= _document.getLength()) {
            Element paragraphAfterEnd = _document.getParagraphElement(paragraphAtEnd.getEndOffset());
            _document.mergeElements(paragraphAtEnd, paragraphAfterEnd, false);
        }
    }

    /**
     * Merges the paragraph after insertOffset with the one before, regardless of parent, unless it
     * is the first in the body.
     */
    private void forceElementsAtStartToMerge(int insertOffset) throws BadLocationException {
        Element paragraphAtStart = _document.getParagraphElement(insertOffset + 1);
        if (paragraphAtStart.getStartOffset() > ElementUtils.getBodyElement(_document).getStartOffset()) {
            Element paragraphBeforeStart = _document.getParagraphElement(insertOffset);
            _document.mergeElements(paragraphBeforeStart, paragraphAtStart, false);
        }
    }

    /**
     * When the first tag is not a declared tag, getFirstTag yields null and the HTML is inserted
     * after the implied paragraph.
     */
    private void insertContentAndReplaceChangeMarker(int insertOffset, Element insertInto, String removedContent, Element changeMarker) throws BadLocationException, IOException {
        HTML.Tag insertTag = getFirstTag(removedContent);

        boolean insertAfterImplied = false;
        if (insertTag == null) insertAfterImplied = true;

        _document.insertHTML(insertOffset, removedContent, insertTag,
                insertAfterImplied,
                insertInto);
        _document.remove(changeMarker.getStartOffset(), 1);
    }

    /**
     * Builds the list of tags to close from the first-child chain under closeTags, innermost
     * first, then climbs to the nearest ancestor for each; closeTags holding b, which holds i,
     * climbs to an i ancestor and then to a b above it. Each level's first child must be an
     * element.
     */
    private Element getElementToInsertInto(org.w3c.dom.Element node, Element parentElement) {
        Element insertInto = parentElement;
        NodeList closeTagElements = node.getElementsByTagName("closeTags");
        if (closeTagElements.getLength() > 0) {
            org.w3c.dom.Element closeTags = (org.w3c.dom.Element) closeTagElements.item(0);
            List tagsToClose = new ArrayList();
            org.w3c.dom.Element tagToClose = (org.w3c.dom.Element) closeTags.getChildNodes().item(0);
            tagsToClose.add(ETag.getDeclaredETag(tagToClose.getNodeName()));
            while (tagToClose.hasChildNodes()) {
                tagToClose = (org.w3c.dom.Element) tagToClose.getChildNodes().item(0);
                tagsToClose.add(0, ETag.getDeclaredETag(tagToClose.getNodeName()));
            }
            Iterator i = tagsToClose.iterator();
            while (i.hasNext()) {
                HTML.Tag close = (HTML.Tag) i.next();
                insertInto = ElementUtils.getAncestorWithTag(close, insertInto);
            }
        }
        return insertInto;
    }

    /**
     * Adds a space at the matching end of the restored text when the character right after the
     * first ">" or right before the last "<" is a space; "<b> hi </b>" gets one at each end.
     */
    private void insertWhitespaceIfRequired(int insertOffset, int endRemovedContent, String removedContent) throws BadLocationException {
        int firstCharacterIndex = removedContent.indexOf(">") + 1;
        if (' ' == removedContent.charAt(firstCharacterIndex)) {
            insertSpace(insertOffset);
        }
        int lastCharacterIndex = removedContent.lastIndexOf("<") - 1;
        // Skipped when both checks land on the same character, so a single-space text gets only
        // one space.
        if (lastCharacterIndex != firstCharacterIndex && ' ' == removedContent.charAt(lastCharacterIndex)) {
            insertSpace(endRemovedContent);
        }
    }

    /**
     * The space takes the attributes of the character before it, so it matches the surrounding
     * formatting.
     */
    private void insertSpace(int insertOffset) throws BadLocationException {
        Element text = _document.getCharacterElement(insertOffset - 1);
        _document.insertString(insertOffset, " ", text.getAttributes());
    }

    /**
     * Looks up the text between the first "<" and the first ">", so any attributes are part of the
     * looked-up name; "<p>x</p>" looks up "p".
     */
    private HTML.Tag getFirstTag(String removedContent) {
        String tagName = removedContent.substring(
                removedContent.indexOf("<") + 1,
                removedContent.indexOf(">"));
        return ETag.getDeclaredETag(tagName);
    }

    /**
     * Joins two paragraphs only when they share a parent: a second paragraph that holds more than
     * its line end takes the first's attributes, then the first's line end is deleted to make one
     * paragraph.
     */
    private void mergeElementsIfParentIsSame(Element firstParagraph, Element secondParagraph) throws BadLocationException {
        if (secondParagraph.getParentElement() == firstParagraph.getParentElement()) {
            if (secondParagraph.getEndOffset() - secondParagraph.getStartOffset() > 1) {
                _document.setElementAttributes(secondParagraph,
                        new SimpleAttributeSet(firstParagraph.getAttributes()), null);
            }

            _document.remove(secondParagraph.getStartOffset() - 1, 1);
        }
    }


    /**
     * An element removal finds the restored element at the recorded depth and, when enabled,
     * removes it at once; any other type becomes a RemoveOperation spanning the restored range.
     */
    private Operation createRemoveOperation(int startOffset, int removedContentLength,
                                            int depthFromRootToMarker, String type) throws BadLocationException {

        InternalOperation op;
        if ("element".equalsIgnoreCase(type)) {
             Element elementToRemove = getRemovedElement(startOffset, depthFromRootToMarker);
                op = new RemoveElementOperation(elementToRemove, _customTags, _config);
            if (_performRemoveElementOperations) op.doOperation(_document);
        } else {
            op = new RemoveOperation(startOffset,
                    startOffset + removedContentLength, _customTags, _config);
        }
        return op;
    }

    /**
     * Descends from the root depthFromRootToMarker levels, each time taking the child that
     * contains the offset.
     */
    private Element getRemovedElement(int currentOffset, int depthFromRootToMarker) {
        Element elementToRemove = _document.getDefaultRootElement();
        for (int i = 0; i < depthFromRootToMarker; i++) {
            elementToRemove = elementToRemove.getElement(
                    elementToRemove.getElementIndex(currentOffset));
        }
        return elementToRemove;
    }

    /**
     * Converts the first element child of the node to HTML through Tidy with numeric entities and
     * UTF-8 output, then strips the outer wrapper tag: "<removedContent><p>a</p></removedContent>"
     * gives "<p>a</p>". Null when there is no element child.
     */
    String getRemovedContent(org.w3c.dom.Element serializedRemoveOperation) {
        if (getFirstElementChild(serializedRemoveOperation) == null) {
            log.error("Remove with no content detected. Ignoring.");
            return null;
        }

        // Custom tags must become placeholder images before Tidy prints the tree; this edits the
        // DOM in place.
        replaceCustomTagsWithInternalRepresentation(serializedRemoveOperation);
        Tidy tidy = XMLParsingUtils.createTidy();
        if (_encoding != null) tidy.setCharEncodingName(_encoding);
        tidy.setOuputCharEncodingName("UTF-8");
        tidy.setNumEntities(true);
        ByteArrayOutputStream out =  new ByteArrayOutputStream();
        new DOMElementImpl(getFirstElementChild(serializedRemoveOperation)).convertToHtml();
        tidy.setXmlTags(false);
        tidy.pprint(serializedRemoveOperation, out);
        String removedContent;
        try {
            removedContent = out.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("UTF-8 encoding not supported. Reverting to default encoding.", e);
            removedContent = out.toString();
        }
        removedContent = removedContent.trim();
        removedContent = removedContent.substring(
            removedContent.indexOf(">") + 1,
            removedContent.lastIndexOf("</")).trim();
        return removedContent;
    }

    private Node getFirstElementChild(org.w3c.dom.Element serializedRemoveOperation) {
        NodeList childNodes = serializedRemoveOperation.getChildNodes(); 
        for (int i=0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) return item;
        }
        return null;
    }

    /**
     * Each customTag element becomes an img placeholder: the content attribute loses its first and
     * last character, its tag name becomes the src, and a new id from the shared Lexer counter
     * maps to that content in _customTags.
     */
    private void replaceCustomTagsWithInternalRepresentation(org.w3c.dom.Element element) {
        if ("customTag".equals(element.getNodeName())) {
            String content = element.getAttribute("content");
            content = content.substring(1, content.length() - 1);
            org.w3c.dom.Element img = element.getOwnerDocument().createElement("img");
            img.setAttribute("iseljcustomtag", "true");
            img.setAttribute("alt", "Custom Tag");
            img.setAttribute("src", CustomTagEditor.getCustomTagName(content));
            element.getParentNode().replaceChild(img, element);

            String newId = "elCustomTag" + Lexer.nextCustomID;
            Lexer.nextCustomID ++;
            img.setAttribute("id", newId);
            _customTags.put(newId, content);
        } else {
            NodeList children = element.getChildNodes();
            for (int i=0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof org.w3c.dom.Element)
                    replaceCustomTagsWithInternalRepresentation((org.w3c.dom.Element) child);
            }
        }
    }

    /**
     * True when the marker fills an implied paragraph whose only other character is its line end,
     * one past the marker's end.
     */
    private boolean isChangeMarkerOnlyElementInPImplied(Element changeMarker) {
        Element parentElement = changeMarker.getParentElement();
        return ElementUtils.getTag(parentElement) == HTML.Tag.IMPLIED &&
                parentElement.getEndOffset() == changeMarker.getEndOffset() + 1 &&
                parentElement.getStartOffset() == changeMarker.getStartOffset();
    }

    /**
     * Any version other than "1.0" throws UnsupportedOperationException before anything is mapped.
     */
    private void mapTrackChanges(String trackChangesString) {
        Document dom = XMLParsingUtils.parseXML(trackChangesString, _encoding);
        org.w3c.dom.Element root = dom.getDocumentElement();
        String version = root.getAttribute("version");
        if (!version.equals("1.0"))
            throw new UnsupportedOperationException("Unsupported track changes version: " + version);
        addMappingFor(root.getChildNodes());
    }

    /**
     * Maps each element child by its id attribute, descending into multiplepropertychange groups
     * so that their members are found by id too; a repeated id keeps the last element mapped.
     */
    private void addMappingFor(NodeList list) {
        for (int i = 0; i < list.getLength(); i++) {
            Node child = list.item(i);
            if (child instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element node = (org.w3c.dom.Element) child;
                String id = node.getAttribute("id");
                _trackChangesData.put(id, node);
                if ("multiplepropertychange".equals(node.getNodeName()))
                        addMappingFor(node.getChildNodes());
            }
        }
    }

    /**
     * When false, element removals are returned without being applied, leaving the restored
     * element in the document.
     */
    public void setPerformRemoveElementOperations(boolean performRemoveElementOperations) {
        _performRemoveElementOperations = performRemoveElementOperations;
    }

    /**
     * Removes only the changeid attribute, adding nothing in its place.
     */
    void removeChangeIdAttribute(Element el) {
        _document.setElementAttributes(el, new SimpleAttributeSet(), Collections.singleton("changeid"));
    }

    boolean isChangedElement(Element el) {
        return el.getAttributes().isDefined("changeid");
    }

    /**
     * Returns all operation ids from the supplied changed element. The change id attribute
     * holds a single id or a comma delimited list of ids.
     * @param element the element that tracked the operations, that needs unserializing
     * @return returns a list of ids that need unserialising
     */
    String[] getOperationsIdsFromElement(Element element) {
        // StringTokenizer skips empty tokens and does not trim, so "a,,b" gives a and b, " a, b"
        // keeps its spaces, and an empty value gives no ids.
        String attributeValue = (String) element.getAttributes().getAttribute("changeid");
        StringTokenizer st = new StringTokenizer(attributeValue, ",");
        String[] ids = new String[st.countTokens()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = st.nextToken();
        }
        return ids;
    }
}
