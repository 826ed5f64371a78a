/*
 * Keeps the set of pending tracked-change operations for an HTML document, applies or reverts
 * them, and offsets the rest when any one changes the text. Edits go through performOperation or
 * acceptOrReject, which detach this listener while they change the document. They then call
 * transformInclude or transformExclude so that every stored operation's offsets follow the new
 * text. The set is guarded by synchronizing on whichever set the _operations field holds at the
 * time, and transformInclude swaps that field for a new set. extractTrackChangesData must run
 * before buildOperations, because it fills the serialized text that buildOperations parses.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.TrackChangesUtils;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.xml.transform.TransformerConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registered as a DocumentListener only while no internal edit is running, so any insert or remove
 * event it receives comes from an edit made outside this manager.
 */
public class OperationManagerImpl implements DocumentListener, InternalOperationManager {

    private final static Log log = LogFactory.getLog(OperationManagerImpl.class);

    /**
     * Palette handed out in turn to authors when no fixed remove/change colours are configured;
     * the eighth distinct author gets the first colour again.
     */
    final static Color[] USER_COLORS = new Color[]{
            new Color(0x63AAFE), new Color(0xDD2D32), new Color(0x4EE257),
            new Color(0x6711FF), new Color(0xFEA746), new Color(0x865357),
            new Color(0xA2BD90)
    };

    /**
     * Both stay null unless both configured values pass bothValuesValid, so getColorForUser either
     * uses both or neither.
     */
    Color _removeColor;
    Color _changeColor;
    public static final String CUSTOM_TAG_MARKER = "customTag";

    private SortedSet _operations = new TreeSet(OperationComparator.INSTANCE);
    private boolean _trackChangesEnabled = false;

    /**
     * Three-state flag values for _trackChangesRenderingEnabled: isTrackChangesRenderingEnabled
     * treats NOT_SET like FALSE, but buildOperations tells the two apart.
     */
    private static int NOT_SET = -1;
    private static int FALSE = 0;
    private static int TRUE = 1;

    int _trackChangesRenderingEnabled = NOT_SET;
    private String _username = System.getProperty("user.name");
    private Map _userColorMap = new HashMap();
    private int _nextUserColorIndex;
    /**
     * Set by extractTrackChangesData and read by the next buildOperations call.
     */
    private String _serializedChanges;
    /**
     * Nesting depth of internal edits; the listener is re-registered only when this count drops
     * back to zero.
     */
    private int _removedListenerCount;
    private List _actionListeners = new ArrayList();
    /**
     * Null when built with the no-argument constructor; it is still passed on to every operation
     * this class creates.
     */
    private final XMLConfig _config;

    /**
     * Builds a manager with no configuration, which leaves both configured colours unset.
     */
    public OperationManagerImpl() {
        _config = null;
    }

    public OperationManagerImpl(final XMLConfig config) {
        _config = config;
        // The colour lookup only runs when a configuration is present, because a null config has
        // no items to read.
        if (notTesting(config))
            setChangeColorsIfDefined(config);
    }

    private void setChangeColorsIfDefined(XMLConfig config) {
        final String removeColorHexValue = config.getItem("wysiwygeditor.trackchanges.remove");
        final String changeCOlorHexValue = config.getItem("wysiwygeditor.trackchanges.change");
        setChangeColorsIfDefined(removeColorHexValue, changeCOlorHexValue);
    }

    /**
     * Both colours are replaced together or not at all. For example, "#DD2D32" with a null second
     * value leaves both fields unchanged.
     */
    void setChangeColorsIfDefined(String removeColorHexValue, String changeCOlorHexValue) {
        if (bothValuesValid(removeColorHexValue, changeCOlorHexValue)) {
            _removeColor = getColor(removeColorHexValue);
            _changeColor = getColor(changeCOlorHexValue);
        }
    }

    /**
     * Drops the leading '#' and parses the remaining six hex digits as RGB. For example, "#63AAFE"
     * gives 0x63AAFE.
     */
    Color getColor(String removeColorHexValue) {
        final String hex = removeColorHexValue.substring(1);
        int removeColorIntegerValue = Integer.parseInt(hex, 16);
        return new Color(removeColorIntegerValue);
    }

    /**
     * Checks only that neither value is null, that each is seven characters long and that each
     * starts with '#'. The digits themselves are not checked, so a value such as "#GGGGGG" reaches
     * parseInt and throws NumberFormatException.
     */
    private boolean bothValuesValid(final String removeColorHexValue, final String changeColorHexValue) {
        final boolean bothNotNull = removeColorHexValue != null && changeColorHexValue != null;
        final boolean bothRightLength = bothNotNull && removeColorHexValue.length() == 7 && changeColorHexValue.length() == 7;
        final boolean bothStartWithHashCharacter = bothNotNull && removeColorHexValue.startsWith("#") && changeColorHexValue.startsWith("#");
        return bothNotNull && bothRightLength && bothStartWithHashCharacter;
    }

    private boolean notTesting(XMLConfig config) {
        return config != null;
    }

    /**
     * Listeners are notified with ID 1 after the lock is released. A duplicate, as judged by
     * OperationComparator, is not added again, but the listeners are still notified.
     */
    public void addOperation(Operation operation) {
        synchronized (_operations) {
            _operations.add(operation);
        }
        fireAction(1, operation);
    }

    public void removeOperation(Operation operation) {
        synchronized (_operations) {
            _operations.remove(operation);
        }
        fireAction(2, operation);
    }

    /**
     * Notifies listeners once with ID 1 and a null operation, whatever the size of the collection.
     */
    private void addOperations(Collection ops) {
        synchronized(_operations) {
            _operations.addAll(ops);
        }
        fireAction(1, null);
    }

    public int getOperationCount() {
        return _operations.size();
    }

    /**
     * Applies the change to the text unless tracking is on and tracked changes are being rendered.
     * With tracking on and rendering on, the change stays unapplied so it can be shown as markup.
     * Merging is allowed only while tracking.
     */
    public void performOperation(HTMLDocument doc, InternalOperation internalOperation) throws BadLocationException {
        boolean applyChanges = !_trackChangesEnabled || !isTrackChangesRenderingEnabled();
        performOperation(doc, internalOperation, applyChanges, _trackChangesEnabled);
    }

    /**
     * Runs one operation with this listener detached, so the document events it causes are not
     * counted as untracked edits. Other code in this class calls it again for the extra operations
     * that transformInclude produces.
     */
    private void performOperation(
                HTMLDocument doc,
                InternalOperation internalOperation,
                boolean applyChanges,
                boolean allowMerging)
    throws BadLocationException {
        LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) doc;
        removeDocumentListener(doc);
        try {
            // The operation joins the set before anything else, so that the transforms below see
            // it as one of the stored operations.
            if (_trackChangesEnabled)
                addOperation(internalOperation);

            internalOperation.doOperation(document);
            if (applyChanges) {

                if (allowMerging && internalOperation instanceof RemoveOperation) {
                    transformInclude(document, internalOperation, allowMerging);
                }

                internalOperation.applyChanges(document);
            }
            if (_trackChangesEnabled) {
                internalOperation.setAuthor(_username);
            }

            // Runs whether or not the changes were applied, so the offsets of the other stored
            // operations always follow this operation's edit.
            transformInclude(document, internalOperation, allowMerging);

            // Without tracking, the operation was only held long enough to shift the others. It is
            // dropped here, and listeners get ID 7.
            if (!_trackChangesEnabled)
                removeUntrackedOperation(internalOperation);
        } finally {
            addDocumentListener(doc);
        }
    }

    /**
     * Notifies listeners with ID 7, unlike removeOperation, which uses ID 2.
     */
    private void removeUntrackedOperation(final InternalOperation internalOperation) {
        synchronized (_operations) {
            _operations.remove(internalOperation);
        }
        fireAction(7, internalOperation);
    }

    /**
     * Returns an empty immutable list while rendering is off or NOT_SET, so nothing is drawn for
     * tracked changes.
     */
    public Collection getOperationsToRenderInRange(int start, int end) {
        if (!isTrackChangesRenderingEnabled()) return Collections.EMPTY_LIST;
        return getOperationsInRange(start, end);
    }

    /**
     * Copies the matching operations under the lock into a new list, so callers can iterate it
     * while the set changes.
     */
    public Collection getOperationsInRange(int start, int end) {
        List matchingOperations = new LinkedList();
        synchronized (_operations) {
            Iterator iterator = _operations.iterator();
            while (iterator.hasNext()) {
                Operation op = (Operation) iterator.next();
                if (op.affectsRange(start, end)) matchingOperations.add(op);
            }
        }
        return matchingOperations;
    }

    public void disableTrackChanges() {
        _trackChangesEnabled = false;
    }

    /**
     * Turning tracking on also turns rendering on, but disableTrackChanges leaves the rendering
     * state unchanged.
     */
    public void enableTrackChanges() {
        _trackChangesEnabled = true;
        _trackChangesRenderingEnabled = TRUE;
    }

    /**
     * Writes every stored change into the text so the document shows its result. Only an operation
     * whose applyChanges reports a change triggers a transform of the others.
     */
    public void disableTrackChangesRendering(LorvoriaHTMLDocument document) throws BadLocationException {
        _trackChangesRenderingEnabled = FALSE;
        synchronized (_operations) {
            for (Iterator i = _operations.iterator(); i.hasNext();) {
                InternalOperation op = (InternalOperation) i.next();
                if (op.applyChanges(document))
                    transformInclude(document, op, false);
            }
        }
    }

    /**
     * Only applied RemoveOperations are reverted, so the removed text returns and can be shown as
     * struck through. The order matters: first exclude the operation's effect on the others, then
     * unapply it, then include the new effect.
     */
    public void enableTrackChangesRendering(HTMLDocument document) throws BadLocationException {
        _trackChangesRenderingEnabled = TRUE;

        LorvoriaHTMLDocument lorvoriaHTMLDocument = (LorvoriaHTMLDocument) document;
        synchronized (_operations) {
            for (Iterator i = _operations.iterator(); i.hasNext();) {
                InternalOperation op = (InternalOperation) i.next();
                if (op instanceof RemoveOperation) {
                    if (op.isApplied()) {
                        transformExclude(lorvoriaHTMLDocument, op);
                        op.unapplyChanges(lorvoriaHTMLDocument);
                        transformInclude(lorvoriaHTMLDocument, op, false);
                    }
                }
            }
        }
    }

    /**
     * The document is enabled for the edit and then restored to its earlier enabled state in
     * finally, even when the accept or reject throws.
     */
    private void acceptOrReject(boolean accepted, InternalOperation internalOperation, HTMLDocument doc) throws BadLocationException {
        LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) doc;
        removeDocumentListener(document);
        boolean documentEnabled = document.isEnabled();
        document.setEnabled(true);
        try {
            if (accepted)
                doAccept(internalOperation, document);
            else
                doReject(internalOperation, document);
        } finally {
            document.setEnabled(documentEnabled);
            addDocumentListener(document);
        }
    }

    /**
     * The operation is taken out of the set first, so transformExclude shifts only the remaining
     * operations before the edit is undone.
     */
    private void doReject(InternalOperation internalOperation, LorvoriaHTMLDocument document)
            throws BadLocationException {
        removeOperation(internalOperation);
        transformExclude(document, internalOperation);
        internalOperation.undoOperation(document);
    }

    /**
     * Applies the change for good, shifts the others only if the text changed, and only then drops
     * the operation from the set.
     */
    private void doAccept(InternalOperation internalOperation, LorvoriaHTMLDocument document)
            throws BadLocationException {
        boolean transform = internalOperation.applyChanges(document);
        if (transform)
            transformInclude(document, internalOperation, false);
        removeOperation(internalOperation);
    }

    public void accept(Operation operation, HTMLDocument doc) throws BadLocationException {
        acceptOrReject(true, (InternalOperation) operation, doc);
        fireAction(3, (InternalOperation) operation);
    }

    public void reject(Operation operation, HTMLDocument doc) throws BadLocationException {
        acceptOrReject(false, (InternalOperation) operation, doc);
        fireAction(4, (InternalOperation) operation);
    }

    /**
     * Pairs with removeDocumentListener. For example, nested calls raise the count to 1 and then
     * 2, drop it back to 1 with no re-registration, and re-register the listener at 0.
     */
    private void addDocumentListener(AbstractDocument document) {
        _removedListenerCount--;
        if (_removedListenerCount == 0)
            document.addDocumentListener(this);
    }

    private void removeDocumentListener(AbstractDocument doc) {
        _removedListenerCount++;
        doc.removeDocumentListener(this);
    }

    private void transformExclude(LorvoriaHTMLDocument document, Operation operation) {
        synchronized (_operations) {
            TrackChangesUtils.transformExclude(document, operation, _operations);
        }
    }

    /**
     * Rebuilds the set with offsets adjusted for this operation. TrackChangesUtils fills a new set
     * and a list of extra operations, and the new set replaces _operations.
     */
    private void transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging) throws BadLocationException {
        Collection originalOperations = _operations;
        // With one stored operation, there is nothing to shift when tracking is on. With tracking
        // off, the work is skipped only when that one operation is the one being included.
        if (originalOperations.size() == 1) {
            if (_trackChangesEnabled)
                return;
            else {
                if (originalOperations.iterator().next() == internalOperation)
                    return;
            }
        }

        // Each later synchronized block locks the new set, because _operations is reassigned
        // inside the first block.
        SortedSet newOperations = new TreeSet(OperationComparator.INSTANCE);

        Collection extraOperations = new LinkedList();
        synchronized (_operations) {
            TrackChangesUtils.transformInclude(document, internalOperation, allowMerging, originalOperations, newOperations, extraOperations);
            _operations = newOperations;
        }
        // Each extra operation is put in the set, applied with merging off, and then taken out
        // again, so it only affects the text and the offsets.
        synchronized (_operations) {
            _operations.addAll(extraOperations);

            for (Iterator i = extraOperations.iterator(); i.hasNext();) {
                InternalOperation extraOperation = (InternalOperation) i.next();
                performOperation(document, extraOperation, true, false);
            }

            _operations.removeAll(extraOperations);
        }
    }

    public Operation nextOperation(Operation currentOperation) {
        return getOperationAfter(currentOperation, _operations);
    }

    /**
     * Returns the element after currentOperation in the collection's iteration order, and wraps to
     * the first element at the end. A null or absent currentOperation also yields the first
     * element. An empty collection yields null. For example, with A, B, C, current C gives A.
     */
    private Operation getOperationAfter(Operation currentOperation, Collection collection) {
        synchronized(collection) {
            if (collection.size() > 0) {
                Iterator iter = collection.iterator();
                Operation op = (Operation)iter.next();
                if (currentOperation != null) {
                    while (op != currentOperation && iter.hasNext())
                        op = (Operation) iter.next();
                    if (iter.hasNext())
                        op = (Operation) iter.next();
                    else
                        op = (Operation)collection.iterator().next();  // rewind to first
                }

                return op;
            } else {
                return null;
            }
        }
    }

    /**
     * Running the same search over a copy sorted in reverse gives the element before, with
     * wrap-around to the last element.
     */
    public Operation previousOperation(Operation operation) {
        Collection reverseOperations = getOperationsInReverseDocumentOrder();
        return getOperationAfter(operation, reverseOperations);
    }

    private Collection getOperationsInReverseDocumentOrder() {
        TreeSet reverseOperations = new TreeSet(new OperationComparator.ReverseOperationComparator());
        synchronized (_operations) {
            reverseOperations.addAll(_operations);
        }
        return reverseOperations;
    }

    /**
     * Finds the last operation starting before afterOffset and returns the one after it. If the
     * set runs in start order with starts 5, 10, 20, offset 12 gives 20, offset 25 wraps to 5, and
     * offset 3 (no match, null) gives 5.
     */
    public Operation nextOperation(int afterOffset) {
        Operation op = null;
        synchronized (_operations) {
            for (Iterator i = _operations.iterator(); i.hasNext();) {
                Operation next = (Operation) i.next();
                if (next.getStartAffectedRange() >= afterOffset)
                    break;
                else
                    op = next;
            }
        }
        return nextOperation(op);
    }

    /**
     * Finds the first operation starting at or after beforeOffset and returns the one before it.
     * With starts 5, 10, 20, offset 12 gives 10, offset 25 (null) gives 20, and offset 3 wraps to
     * 20.
     */
    public Operation previousOperation(int beforeOffset) {
        Operation op = null;
        synchronized (_operations) {
            for (Iterator i = _operations.iterator(); i.hasNext();) {
                Operation next = (Operation) i.next();
                if (next.getStartAffectedRange() >= beforeOffset) {
                    op = next;
                    break;
                }
            }
        }
        return previousOperation(op);
    }

    /**
     * Returns a read-only view of the current set, not a copy. Changes made later through this
     * manager show through it, and after transformInclude swaps the field, the view no longer
     * follows the stored set.
     */
    public synchronized Collection getOperations() {
        synchronized (_operations) {
            return Collections.unmodifiableCollection(_operations);
        }
    }

    public void setUsername(String username) {
        _username = username;
    }

    /**
     * Cuts the last trackchanges block out of the HTML and keeps it for buildOperations.
     */
    public String extractTrackChangesData(String html) {
        int trackChangesTagStart = html.lastIndexOf("<trackchanges ");
        int trackChangesTagEnd = html.lastIndexOf("</trackchanges>") + "</trackchanges>".length();
        // If that block is the only non-blank content of a div, the cut widens to the whole div.
        // For example, "<p>x</p><div> <trackchanges a>…</trackchanges></div>" returns "<p>x</p>".
        int divStart = html.lastIndexOf("<div", trackChangesTagStart);
        if (divStart >= 0) {
            int divEndOfStart = html.indexOf('>', divStart) + 1;
            if (divEndOfStart >= 0) {
                String between = html.substring(divEndOfStart, trackChangesTagStart);
                if (between.trim().equals("")) {
                    int divEnd = html.indexOf("</div>", trackChangesTagEnd) + "</div>".length();
                    if (divEnd >= 0) {
                        trackChangesTagStart = divStart;
                        trackChangesTagEnd = divEnd;
                    }
                }
            }
        }

        // When the cut includes the div, only the text inside the div is kept, so leading
        // whitespace before the trackchanges tag stays in _serializedChanges.
        if (trackChangesTagStart >= 0 && trackChangesTagEnd >= 0) {
            _serializedChanges = html.substring(trackChangesTagStart, trackChangesTagEnd);
            if (_serializedChanges.startsWith("<div"))
                _serializedChanges = _serializedChanges.substring(
                    _serializedChanges.indexOf('>') + 1,
                    _serializedChanges.lastIndexOf("</div>"));
            html = new StringBuffer()
                .append(html.substring(0, trackChangesTagStart))
                .append(html.substring(trackChangesTagEnd))
                .toString();
        } else {
            _serializedChanges = null;
        }
        return html;
    }

    /**
     * Replaces all stored operations with those parsed from the text saved by
     * extractTrackChangesData. A BadLocationException is wrapped in OperationParsingException.
     */
    public void buildOperations(HTMLDocument document, Map customTags, String encoding) throws OperationParsingException {
        clearOperations();
        OperationUnserializer unserializer = new OperationUnserializer((LorvoriaHTMLDocument) document, customTags, encoding, _config);
        try {
            unserializer.parse(_serializedChanges);
            Collection operations = unserializer.getOperations();
            if (operations.size() > 0) {
                // Rendering is forced on while the parsed operations are added and is switched
                // back off afterwards when needed. When nothing was parsed, the rendering state is
                // left untouched.
                final int previousRenderingState = _trackChangesRenderingEnabled;
                _trackChangesRenderingEnabled = TRUE;
                addOperations(operations);
                if (shouldDisableTrackChangesRendering(previousRenderingState))
                    disableTrackChangesRendering((LorvoriaHTMLDocument) document);
            }
        } catch (BadLocationException e) {
            throw new OperationParsingException(e);
        }
    }

    /**
     * Rendering is turned off again if it was explicitly FALSE, or if it was NOT_SET and the set
     * is empty at this point.
     */
    private boolean shouldDisableTrackChangesRendering(final int previousRenderingState)
    {
        return previousRenderingState == FALSE
                    || noOperationsWhereBuilt() && previousRenderingState == NOT_SET;
    }

    private boolean noOperationsWhereBuilt()
    {
        return _operations.size() == 0;
    }

    public void clearOperations() {
        synchronized (_operations) {
            _operations.clear();
        }
        fireAction(2, null);
    }

    public String serializeOperations(HTMLDocument document, String charset) throws TransformerConfigurationException, SAXException, BadLocationException {
        insertMarkers((LorvoriaHTMLDocument) document);
        synchronized (_operations) {
            return OperationSerializer.serializeOperations(charset, _operations);
        }
    }

    public void dump(PrintStream err) {
        synchronized (_operations) {
            err.print(_operations);
        }
    }

    public boolean isTrackChangesEnabled() {
        return _trackChangesEnabled;
    }

    /**
     * Only TRUE counts as enabled, because NOT_SET (-1) and FALSE (0) are both not above FALSE.
     */
    public boolean isTrackChangesRenderingEnabled() {
        return _trackChangesRenderingEnabled > FALSE;
    }

    /**
     * Logs a stack trace so the source of the outside edit can be traced, and then shifts the
     * stored offsets to match.
     */
    public void insertUpdate(DocumentEvent event) {
        log.warn("An untracked insert has been detected.", new Exception());
        int startOffset = event.getOffset();
        int endOffset = startOffset + event.getLength();
        LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) event.getDocument();
        adjustOffsetsForUntrackedInsert(document, startOffset, endOffset);
    }

    /**
     * A throwaway insert of spaces as long as the inserted text is used only to push later
     * operations along; its content does not matter. For example, offsets 40 to 43 give three
     * spaces at 40.
     */
    public void adjustOffsetsForUntrackedInsert(LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        String content = StringUtils.createStringOfLength(endOffset - startOffset, ' ');
        InsertStringOperation insertOperation = new InsertStringOperation(startOffset, SimpleAttributeSet.EMPTY, content, _config);
        includeEffectsOfUntrackedOperation(document, insertOperation);
        removeUntrackedOperation(insertOperation);
    }

    public void removeUpdate(DocumentEvent event) {
        log.warn("An untracked remove has been detected.", new Exception());
        int startOffset = event.getOffset();
        int endOffset = startOffset + event.getLength();
        adjustOffsetsForUntrackedRemove((LorvoriaHTMLDocument) event.getDocument(), startOffset, endOffset);
    }

    /**
     * Reports itself as already applied and never changes the text, because the outside edit has
     * already removed those characters. It exists only to pull later offsets back.
     */
    public void adjustOffsetsForUntrackedRemove(LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        RemoveOperation removeOperation = new RemoveOperation(startOffset, endOffset, Collections.EMPTY_MAP, _config) {
            public boolean applyChanges(LorvoriaHTMLDocument document) throws BadLocationException {
                return false;
            }

            public boolean isApplied() {
                return true;
            }
        };
        includeEffectsOfUntrackedOperation(document, removeOperation);
        removeUntrackedOperation(removeOperation);
    }

    /**
     * Adds the operation so the transform sees it, and then drops it again unless tracking is on.
     * A BadLocationException is logged rather than thrown, so callers carry on with offsets that
     * may be wrong.
     */
    private void includeEffectsOfUntrackedOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation) {
        try {
            internalOperation.setAuthor(_username);
            addOperation(internalOperation);
            transformInclude(document, internalOperation, true);
            if (!_trackChangesEnabled) {
                removeOperation(internalOperation);
            }
        } catch (BadLocationException e) {
            log.error("Insert event triggered bad location exception. Track changes information may be inconsistent.", e);
        }
    }

    public void changedUpdate(DocumentEvent e) {
        // Unused
    }

    /**
     * Configured remove/change colours, when both are set, take precedence over per-author
     * colours.
     */
    public Color getColorForUser(Operation operation) {
        if (deleteAndChangeColorsDefined())
            return getColorForOperation(operation);
        return getColorForUser(operation.getAuthor());
    }

    private boolean deleteAndChangeColorsDefined()
    {
        return _removeColor != null && _changeColor != null;
    }

    private Color getColorForOperation(final Operation operation)
    {
        if (operation instanceof RemoveOperation)
            return _removeColor;
        return _changeColor;
    }

    public Color getColorForUser(String author) {
        Color userColor = (Color) _userColorMap.get(author);
        if (userColor == null) {
            userColor = getNextUserColor();
            _userColorMap.put(author, userColor);
        }
        return userColor;
    }

    /**
     * Cycles the index through the palette. After index 6 it returns to 0.
     */
    private Color getNextUserColor() {
        Color nextUserColor = USER_COLORS[_nextUserColorIndex];
        _nextUserColorIndex++;
        if (_nextUserColorIndex >= USER_COLORS.length)
            _nextUserColorIndex = 0;
        return nextUserColor;
    }

    /**
     * Inserts markers directly into the underlying document model, and ignores
     * issues such as whether the operations have actually been applied.
     */
    void insertMarkers(LorvoriaHTMLDocument document) throws BadLocationException {
        // Marker positions are stored before the changes are applied, because applying the changes
        // moves text and would shift those positions.
        removeDocumentListener(document);
        try {

            Collection operations = getOperations();
            storeMarkerPositions(document, operations);
            insertMarkers(document, operations);

        } finally {
            addDocumentListener(document);
        }
    }

    /**
     * Every element must be a SerializableOperation, or the cast in the helpers throws
     * ClassCastException.
     */
    public static void insertMarkers(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        synchronized (operations) {
            changeDocumentModelSoThatAllOperationAppliedWithoutChangingOperationAppliedState(document, operations);
            insertMarkerForAllOperations(document, operations);
        }
    }

    /**
     * Forces each change into the model for marker insertion, and then puts back each operation's
     * own applied flag so later rendering logic still sees its earlier state.
     */
    private static void changeDocumentModelSoThatAllOperationAppliedWithoutChangingOperationAppliedState(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        for (Iterator i = operations.iterator(); i.hasNext();) {
            SerializableOperation operation = (SerializableOperation) i.next();
            boolean isApplied = operation.isApplied();
            operation.applyChanges(document);
            operation.setApplied(isApplied);
        }
    }

    private static void insertMarkerForAllOperations(LorvoriaHTMLDocument document, Collection operations)
            throws BadLocationException {
        for (Iterator i = operations.iterator(); i.hasNext();) {
            SerializableOperation operation = (SerializableOperation) i.next();
            operation.insertMarkers(document);
        }
    }

    public static void storeMarkerPositions(LorvoriaHTMLDocument document, Collection operations) throws BadLocationException {
        synchronized (operations) {
            for (Iterator i = operations.iterator(); i.hasNext();) {
                SerializableOperation operation = (SerializableOperation) i.next();
                operation.storeMarkerPositions(document);
            }
        }
    }

    /**
     * Removing before adding brings the count back to its previous value. From zero this
     * re-registers the listener, and removing first keeps the listener from being registered
     * twice.
     */
    public void listenForUntrackedChanges(LorvoriaHTMLDocument htmlDoc) {
        removeDocumentListener(htmlDoc);
        addDocumentListener(htmlDoc);
    }

    public void addOperationChangeListener(OperationListener li) {
        _actionListeners.add(li);
    }

    public void removeOperationChangeListener(OperationListener li) {
        _actionListeners.remove(li);
    }

    /**
     * IDs used here: 1 for add, 2 for remove or clear, 3 for accept, 4 for reject, 5 for
     * accept-all, 6 for reject-all, 7 for untracked removal. A new event object is made for each
     * listener.
     */
    private void fireAction(int actionID, Operation operation) {
        for (Iterator i = _actionListeners.iterator(); i.hasNext(); ) {
            OperationListener li = (OperationListener) i.next();
            li.operationChangeEvent(new OperationEvent(actionID, operation));
        }
    }

    /**
     * Each pass takes the first operation. The loop ends only because doAccept removes that
     * operation from the set. Listeners see an ID 2 event for each operation and then one ID 5
     * event.
     */
    public void acceptAllChanges(HTMLDocument document) throws BadLocationException {
        synchronized (_operations) {
            while (_operations.size() > 0) {
                acceptOrReject(true, (InternalOperation) _operations.first(), document);
            }
        }
        fireAction(5, null);
    }

    /**
     * Same as acceptAllChanges, but doReject removes each operation, and the final event uses ID
     * 6.
     */
    public void rejectAllChanges(HTMLDocument document) throws BadLocationException {
        synchronized (_operations) {
            while (_operations.size() > 0) {
                acceptOrReject(false, (InternalOperation) _operations.first(), document);
            }
        }
        fireAction(6, null);
    }

    /**
     * Narrows an operation to the part inside [startOffset, endOffset], splitting it if needed. If
     * the range covers the whole operation, the operation is returned unchanged.
     */
    public Operation getPortion(InternalOperation internalOperation, LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        InternalOperation newOp = internalOperation;

        int startAffectedRange = internalOperation.getStartAffectedRange();
        int endAffectedRange = internalOperation.getEndAffectedRange();

        // Cases: the range cuts only the end, so keep the left part; it cuts only the start, so
        // keep the right part; it cuts both, so keep the right part of a split at 15 and then the
        // left part of a split at 20 (for an operation spanning 10 to 30 and a range of 15 to 20).
        if (startOffset <= startAffectedRange &&
            endOffset < endAffectedRange) {
            newOp = getLeftSide(internalOperation, document, endOffset);
        } else if (startOffset > startAffectedRange &&
                   endOffset >= endAffectedRange) {
            newOp = getRightSide(internalOperation, document, startOffset);

        } else if (startOffset > startAffectedRange &&
                   endOffset < endAffectedRange) {

            newOp = getRightSide(internalOperation, document, startOffset);
            newOp = getLeftSide(newOp, document, endOffset);

        }

        return newOp;
    }

    /**
     * A zero-length range counts as removed when any RemoveOperation is reported as affecting it.
     */
    public boolean isRemoved(int startOffset, int endOffset) {
        if (startOffset > endOffset) throw new IllegalStateException("Start offset ("+startOffset+") is after end offset ("+endOffset+")");
        if (startOffset == endOffset) {
            Collection operations = getOperationsInRange(startOffset, endOffset);
            for (Iterator i = operations.iterator(); i.hasNext();) {
                if (i.next() instanceof RemoveOperation)
                    return true;
            }
            return false;
        }

        // Remove operations trim the range from both ends; it counts as removed when nothing is
        // left. For example, [10,20] with removals [5,15] and [15,25] gives start 25 and end 15,
        // so true. With removals [5,12] and [15,25], it gives 12 and 15, so false.
        boolean z;
        synchronized (_operations) {
            for (Iterator i = _operations.iterator() ; i.hasNext();) {
                Operation op = (Operation) i.next();
                if (op instanceof RemoveOperation) {
                    if (op.getStartAffectedRange() <= startOffset)
                        startOffset = Math.max(op.getEndAffectedRange(), startOffset);
                    if (op.getEndAffectedRange() >= endOffset)
                        endOffset = Math.min(op.getStartAffectedRange(), endOffset);
                }
            }
            z = startOffset >= endOffset;
        }
        return z;
    }

    private InternalOperation getLeftSide(InternalOperation internalOperation, LorvoriaHTMLDocument document, int endOffset) {
        InternalOperation newOp = internalOperation;
        List splitOps = getSplitAndUpdate(internalOperation, document, endOffset);
        if (splitOps.size() > 1) {
            newOp = (InternalOperation) splitOps.get(0);
        }
        return newOp;
    }

    private InternalOperation getRightSide(InternalOperation internalOperation, LorvoriaHTMLDocument document, int startOffset) {
        InternalOperation newOp = internalOperation;
        List splitOps = getSplitAndUpdate(internalOperation, document, startOffset);
        if (splitOps.size() > 1) {
            newOp = (InternalOperation) splitOps.get(1);
        }
        return newOp;
    }

    /**
     * If split returns one piece, nothing changes. Otherwise the original is replaced in the set
     * by its sorted pieces, which fires ID 2 and then ID 1.
     */
    List getSplitAndUpdate(InternalOperation internalOperation, LorvoriaHTMLDocument document, int offset) {
        List splitOps = new ArrayList(internalOperation.split(document, offset));
        if (splitOps.size() == 1)
            return splitOps;

        Collections.sort(splitOps, OperationComparator.INSTANCE);

        synchronized(_operations) {
            removeOperation(internalOperation);
            addOperations(splitOps);
        }
        return splitOps;
    }


    public String getUsername() {
        return _username;
    }

    /**
     * Records text already in the document as an applied insert with no content of its own. Only
     * its affected length counts, and it stays in the set only while tracking is on.
     */
    public Operation addInsertedRange(LorvoriaHTMLDocument document, int startOffset, int endOffset) {
        InsertStringOperation op = new InsertStringOperation(startOffset, new SimpleAttributeSet(), "", _config);
        op.setAffectedLength(endOffset - startOffset);
        op.setApplied(true);
        includeEffectsOfUntrackedOperation(document, op);
        return op;
    }

    public XMLConfig getConfig() {
        return _config;
    }

    /**
     * Removes from text the characters that RemoveOperations cover, with text taken to start at
     * document offset startOffset.
     */
    public String excludeRemovedWords(int startOffset, String text) {
        Collection operations = getOperationsInRange(startOffset, startOffset + text.length());
        TreeSet reverseOperations = new TreeSet(new OperationComparator.ReverseOperationComparator());
        reverseOperations.addAll(operations);
        operations = reverseOperations;

        // Cuts are made from the highest offset down, so earlier cuts do not move later indices.
        // For example, text "abcdef" at 100 with a removal from 102 to 104 becomes "abef". An
        // out-of-range substring is logged and that cut is skipped.
        for (Iterator i = operations.iterator(); i.hasNext();) {
            Operation op = (Operation) i.next();
            if (op instanceof RemoveOperation) {
                int startOffsetInWord = Math.max(startOffset, op.getStartAffectedRange());
                int endOffsetInWord = Math.min(startOffset + text.length(), op.getEndAffectedRange());
                if (startOffsetInWord != endOffsetInWord) {
                    try {
                        text = new StringBuffer().append(text.substring(0, startOffsetInWord - startOffset)).append(text.substring(endOffsetInWord - startOffset)).toString();
                    } catch (StringIndexOutOfBoundsException e) {
                        log.error("Failed to exclude removed portions of word", e);
                    }
                }
            }
        }

        return text;
    }
}
