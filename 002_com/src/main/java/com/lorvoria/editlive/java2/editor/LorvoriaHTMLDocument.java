package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.LorvoriaHTMLReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * The editor's document. Beside HTMLDocument it can be switched off for editing (setEnabled),
 * honours contenteditable="false" regions, builds its content through the editor's own reader
 * (LorvoriaHTMLReader and ElementSpecRulesEngine), tells an ElementSpecListener which specs an
 * insert added, and offers the structural edits that the operations need: setting an element's
 * attributes, merging paragraphs and character runs, and removing elements at the end of the
 * document.
 */
public class LorvoriaHTMLDocument extends HTMLDocument {

    private static final String CONTENT_EDITABLE = "contenteditable";

    private final EditorCommandHandler _edCommand;
    /** While false, inserts and removes are ignored. */
    private boolean _enabled = true;
    private boolean _hasBaseTag = false;
    /** Told about the specs of each insert while an InsertHtmlOperation runs. */
    private ElementSpecListener _operationListener;

    public LorvoriaHTMLDocument(EditorCommandHandler edCommand, LorvoriaStyleSheet styleSheet) {
        super(styleSheet);
        _edCommand = edCommand;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean hasBaseTag() {
        return _hasBaseTag;
    }

    public void setHasBaseTag(boolean hasBaseTag) {
        _hasBaseTag = hasBaseTag;
    }

    public void setOperationListener(ElementSpecListener listener) {
        _operationListener = listener;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (_enabled) {
            super.insertString(offset, str, a);
        }
    }

    public void remove(int offset, int length) throws BadLocationException {
        if (_enabled) {
            super.remove(offset, length);
        }
    }

    /** Builds an empty document's structure from the specs (called by ElementSpecRulesEngine). */
    public void create(ElementSpec[] data) {
        super.create(data);
        // DefaultStyledDocument.create keeps the document's former body after the new content
        // (HTMLDocument's own reader takes it out after create): it goes, and the last paragraph
        // takes the document's end newline.
        Element root = getDefaultRootElement();
        int length = getLength();
        if (root.getElementCount() < 2 || length == 0) {
            return;
        }
        writeLock();
        try {
            int index = root.getElementCount() - 1;
            Element[] former = { root.getElement(index) };
            ((BranchElement) root).replace(index, 1, new Element[0]);
            Element paragraph = getParagraphElement(length - 1);
            int last = paragraph.getElementCount() - 1;
            Element[] leaf = { paragraph.getElement(last) };
            Element[] toEnd = { createLeafElement(paragraph, leaf[0].getAttributes(), leaf[0].getStartOffset(), length + 1) };
            ((BranchElement) paragraph).replace(last, 1, toEnd);
            DefaultDocumentEvent changes = new DefaultDocumentEvent(0, length + 1, DocumentEvent.EventType.CHANGE);
            changes.addEdit(new ElementEdit(root, index, former, new Element[0]));
            changes.addEdit(new ElementEdit(paragraph, last, leaf, toEnd));
            changes.end();
            fireChangedUpdate(changes);
        } finally {
            writeUnlock();
        }
        try {
            if ("\n".equals(getText(length - 1, 1))) {
                remove(length - 1, 1);
            }
        } catch (BadLocationException e) {
            // length - 1 lies within the document.
        }
    }

    /** Inserts the specs at offset and tells the operation listener about them. */
    public void insert(int offset, ElementSpec[] data) throws BadLocationException {
        if (!_enabled) {
            return;
        }
        super.insert(offset, data);
        if (_operationListener != null) {
            _operationListener.insertedSpecs(offset, data);
        }
    }

    /** Tells the operation listener that the newline ending the inserted specs was taken out again. */
    public void removedNewLineFromInsertedSpecs() {
        if (_operationListener != null) {
            _operationListener.removedNewLineFromSpecs();
        }
    }

    /**
     * The text pane puts its font into the default style each time a document is set. The HTML
     * views draw from the style sheet's rules, not from that style, so it changes nothing here;
     * reported as a change of the whole content (later, on the event thread), the editor's undo
     * took it for typing and dropped the redo list after each undo.
     */
    protected void styleChanged(Style style) {
        if (!StyleContext.DEFAULT_STYLE.equals(style.getName())) {
            super.styleChanged(style);
        }
    }

    public void fireChangedUpdate(DocumentEvent e) {
        super.fireChangedUpdate(e);
    }

    public Element createLeafElement(Element parent, AttributeSet a, int p0, int p1) {
        return super.createLeafElement(parent, a, p0, p1);
    }

    public void lockDocument() {
        writeLock();
    }

    public void unlockDocument() {
        writeUnlock();
    }

    /**
     * The reader that HTMLEditorKit.read fills: it inserts at pos, closing the elements between
     * the character at pos and the body first.
     */
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        int popDepth = getLength() == 0 ? 0 : getDepthFromBody(pos);
        ElementSpecRulesEngine engine = new ElementSpecRulesEngine(this, popDepth, 0);
        return new LorvoriaHTMLReader(engine, this, pos, null, false, false, true);
    }

    /**
     * Parses html and inserts it at offset as content of target: the elements between the
     * character before offset and target are closed first, and those between target and offset
     * are opened again. The reader starts inserting at firstTag, or after the implied paragraph
     * when insertAfterImplied is set.
     */
    public void insertHTML(int offset, String html, HTML.Tag firstTag, boolean insertAfterImplied, Element target)
            throws BadLocationException, IOException {
        HTMLEditorKit.Parser parser = getParser();
        if (parser == null || html == null) {
            return;
        }
        int lastOffset = Math.max(0, offset - 1);
        Element charElement = getCharacterElement(lastOffset);
        Element commonParent = target != null ? target : getBodyElement();
        int pop = 0;
        int push = 0;
        while (commonParent != null && commonParent.getStartOffset() > lastOffset) {
            commonParent = commonParent.getParentElement();
            push++;
        }
        if (commonParent == null) {
            throw new BadLocationException("No common parent", offset);
        }
        while (charElement != null && charElement != commonParent) {
            pop++;
            charElement = charElement.getParentElement();
        }
        if (charElement == null) {
            throw new BadLocationException("Target is not an ancestor of the insert offset", offset);
        }
        ElementSpecRulesEngine engine = new ElementSpecRulesEngine(this, Math.max(0, pop - 1), push);
        LorvoriaHTMLReader reader = new LorvoriaHTMLReader(engine, this, offset, firstTag, insertAfterImplied, true, false);
        parser.parse(new StringReader(html), reader, true);
        reader.flush();
    }

    public Element getBodyElement() {
        return findElement(getDefaultRootElement(), HTML.Tag.BODY);
    }

    private static Element findElement(Element parent, HTML.Tag tag) {
        if (parent.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag) {
            return parent;
        }
        for (int i = 0; i < parent.getElementCount(); i++) {
            Element child = parent.getElement(i);
            if (!child.isLeaf()) {
                Element found = findElement(child, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The number of branch elements between the character at offset and the body. */
    public int getDepthFromBody(int offset) {
        int depth = 0;
        Element e = getCharacterElement(offset).getParentElement();
        while (e != null && e.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
            depth++;
            e = e.getParentElement();
        }
        return depth;
    }

    /** False when the nearest element around offset with a contenteditable attribute says "false". */
    public boolean isContentEditable(int offset) {
        for (Element e = getCharacterElement(offset); e != null; e = e.getParentElement()) {
            Object value = getContentEditable(e.getAttributes());
            if (value != null) {
                return !"false".equalsIgnoreCase(value.toString().trim());
            }
        }
        return true;
    }

    /** True when every character run from start to end is editable. */
    public boolean isContentEditable(int start, int end) {
        int pos = start;
        do {
            if (!isContentEditable(pos)) {
                return false;
            }
            Element run = getCharacterElement(pos);
            pos = Math.max(pos + 1, run.getEndOffset());
        } while (pos < end);
        return true;
    }

    /** The attribute is held on the element itself, or for a character run under its tag. */
    private static Object getContentEditable(AttributeSet attrs) {
        Object value = attrs.getAttribute(CONTENT_EDITABLE);
        if (value == null) {
            Object tag = attrs.getAttribute(StyleConstants.NameAttribute);
            Object tagAttrs = tag != null ? attrs.getAttribute(tag) : null;
            if (tagAttrs instanceof AttributeSet) {
                value = ((AttributeSet) tagAttrs).getAttribute(CONTENT_EDITABLE);
            }
        }
        return value;
    }

    /** Whether the text from p0 to p1 runs left to right (it lies in one bidi run of even level). */
    public boolean isLeftToRight(int p0, int p1) {
        Element bidiRoot = getBidiRootElement();
        Element bidiElem = bidiRoot.getElement(bidiRoot.getElementIndex(p0));
        if (bidiElem.getEndOffset() >= p1) {
            return StyleConstants.getBidiLevel(bidiElem.getAttributes()) % 2 == 0;
        }
        return true;
    }

    /**
     * Adds add to the element's attributes and takes away the attributes named in remove (which
     * may be null), as one undoable change.
     */
    public void setElementAttributes(Element element, AttributeSet add, Collection remove) {
        if (element == null) {
            return;
        }
        writeLock();
        try {
            int start = element.getStartOffset();
            DefaultDocumentEvent changes =
                    new DefaultDocumentEvent(start, element.getEndOffset() - start, DocumentEvent.EventType.CHANGE);
            AttributeSet before = element.getAttributes().copyAttributes();
            MutableAttributeSet attrs = (MutableAttributeSet) element.getAttributes();
            if (remove != null) {
                for (java.util.Iterator i = remove.iterator(); i.hasNext();) {
                    attrs.removeAttribute(i.next());
                }
            }
            if (add != null) {
                attrs.addAttributes(add);
            }
            changes.addEdit(new ElementAttributesEdit(element, before, attrs.copyAttributes()));
            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
    }

    /** Sets paragraph attributes on the paragraphs from offset for length, as a style applies them. */
    public void setStyleParagraphAttributes(int offset, int length, AttributeSet s) {
        setParagraphAttributes(offset, length, s, false);
    }

    /**
     * Splits the character runs at start and end, so that each run from start to end can then get
     * its own attributes.
     */
    public void prepareForFormattingChanges(int start, int end) {
        if (end > start) {
            setCharacterAttributes(start, end - start, SimpleAttributeSet.EMPTY, false);
        }
    }

    /** Tells the views that the style sheet changed, so that the whole document is laid out again. */
    public void notifyOfStyleChanges() {
        writeLock();
        try {
            DefaultDocumentEvent changes = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
            changes.end();
            fireChangedUpdate(changes);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Joins two adjacent character runs of one paragraph into a single run with the first run's
     * attributes. Runs of different parents, or not next to each other, are left alone.
     */
    public void mergeCharacterElements(Element first, Element second) {
        Element parent = first.getParentElement();
        if (parent != second.getParentElement() || !(parent instanceof AbstractDocument.BranchElement)) {
            return;
        }
        int index = parent.getElementIndex(first.getStartOffset());
        if (parent.getElement(index) != first || index + 1 >= parent.getElementCount() || parent.getElement(index + 1) != second) {
            return;
        }
        writeLock();
        try {
            int start = first.getStartOffset();
            int end = second.getEndOffset();
            Element merged = createLeafElement(parent, first.getAttributes(), start, end);
            Element[] removed = new Element[] { first, second };
            Element[] added = new Element[] { merged };
            ((AbstractDocument.BranchElement) parent).replace(index, 2, added);
            DefaultDocumentEvent changes = new DefaultDocumentEvent(start, end - start, DocumentEvent.EventType.CHANGE);
            changes.addEdit(new ElementEdit(parent, index, removed, added));
            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Joins the block second into the block first by taking out the newline that ends first. The
     * joined block keeps first's attributes, or second's when replaceFirst is set.
     */
    public void mergeElements(Element first, Element second, boolean replaceFirst) {
        AttributeSet secondAttrs = second.getAttributes().copyAttributes();
        int newline = first.getEndOffset() - 1;
        if (newline < 0 || newline >= getLength()) {
            return;
        }
        try {
            super.remove(newline, 1);
        } catch (BadLocationException e) {
            return;
        }
        if (replaceFirst) {
            Element joined = getParagraphElement(newline);
            SimpleAttributeSet names = new SimpleAttributeSet();
            for (java.util.Enumeration en = joined.getAttributes().getAttributeNames(); en.hasMoreElements();) {
                Object name = en.nextElement();
                if (name != StyleConstants.ResolveAttribute) {
                    names.addAttribute(name, name);
                }
            }
            setElementAttributes(joined, secondAttrs, java.util.Collections.list(names.getAttributeNames()));
        }
    }

    /**
     * Removes the elements, which run from start to end, with their text. A block that ends the
     * document cannot lose its final newline, so it is removed by removeElementAtEndOfDocument.
     */
    public void removeElements(Element[] elements, int start, int end) {
        if (elements.length == 0) {
            return;
        }
        try {
            if (end > getLength()) {
                if (start > 0) {
                    super.remove(start - 1, end - start);
                } else {
                    super.remove(start, Math.max(0, getLength() - start - 1));
                }
            } else {
                super.remove(start, end - start);
            }
        } catch (BadLocationException e) {
            // The range came from the elements themselves, so it lies within the document.
        }
    }

    /**
     * Removes a block at the end of the document, whose last newline cannot be removed: the
     * newline before it and its own text go, so that the block before it takes its place at the
     * end. The only block of a document is left alone.
     */
    public void removeElementAtEndOfDocument(Element element) {
        if (element == null || element.getStartOffset() == 0) {
            return;
        }
        int start = element.getStartOffset() - 1;
        int end = Math.min(element.getEndOffset() - 1, getLength());
        try {
            super.remove(start, end - start);
        } catch (BadLocationException e) {
            // start and end lie within the element.
        }
    }

    /**
     * After a new document has been built from specs, the empty paragraph that holds the
     * document's own final newline is taken out when content stands before it.
     */
    public void fixEndOfDocument() {
        Element body = getBodyElement();
        if (body == null || body.getElementCount() < 2) {
            return;
        }
        Element last = body.getElement(body.getElementCount() - 1);
        if (last.getEndOffset() - last.getStartOffset() == 1) {
            removeElementAtEndOfDocument(last);
        }
    }

    /** The undoable change of one element's attributes: undo and redo swap the two sets. */
    private static final class ElementAttributesEdit extends javax.swing.undo.AbstractUndoableEdit {
        private final Element _element;
        private final AttributeSet _before;
        private final AttributeSet _after;

        ElementAttributesEdit(Element element, AttributeSet before, AttributeSet after) {
            _element = element;
            _before = before;
            _after = after;
        }

        public void undo() {
            super.undo();
            set(_before);
        }

        public void redo() {
            super.redo();
            set(_after);
        }

        private void set(AttributeSet attrs) {
            MutableAttributeSet target = (MutableAttributeSet) _element.getAttributes();
            target.removeAttributes(target.copyAttributes());
            target.addAttributes(attrs);
        }
    }
}
