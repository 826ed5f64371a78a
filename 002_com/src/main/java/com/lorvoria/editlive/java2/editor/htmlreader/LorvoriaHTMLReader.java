package com.lorvoria.editlive.java2.editor.htmlreader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.AAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.BaseAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.BodyAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.FormTextAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.HandleBeingFirstTagAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.InlineAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.LinkAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.MetaAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.PreAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.SelectAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.SimpleTagFromBlockTagAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.StyleAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.TagAction;
import com.lorvoria.editlive.java2.editor.htmlreader.actions.TitleAction;
import com.lorvoria.editlive.java2.editor.parser.ETag;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A parser callback used to create an Element spec array by the parser. One of
 * these objects is created and the HTMLParser class drives the methods. This is
 * then used in conjuntion with an HTMLDocument to create the DOM. It performs a
 * traversal of the HTML in order to create any styles to define the
 * relationships between elements and the style attributes associated with each
 * element. The results of the traversal are stored in the array of specs. The
 * document can then insert the element specs as a unit to create the element
 * structure.
 */
public class LorvoriaHTMLReader extends HTMLEditorKit.ParserCallback {

    private static final Log log = LogFactory.getLog(LorvoriaHTMLReader.class);

    private boolean _insertingEntireDocumentIntoExistingDocument = false;
    /**
     * Stays true until the first start tag. Comments seen before then are stored as additional
     * comments rather than inserted.
     */
    private boolean _commentBeforeHtml = true;
    private LorvoriaHTMLDocument _document;
    private HTML.Tag _firstTagToInsert;
    private boolean _insertAfterImplied;
    /**
     * While false, cannotInsert rejects every callback.
     */
    private boolean _inserting = false;
    private boolean _inBody = false;
    private TagAction _tagToSendTextTo;
    private Map _tagActions = new HashMap<>();
    private ElementSpecRulesEngine _engine;
    /**
     * Document offset handed to the engine on flush. It is forced to 0 for an empty document.
     */
    private int _offset;
    private boolean _allowMergingElements;
    private final InlineAction _inlineAction = new InlineAction();
    private final TagAction _defaultTagAction = new TagAction();
    private boolean _wantsTrailingNewline;

    public LorvoriaHTMLReader(ElementSpecRulesEngine engine, LorvoriaHTMLDocument doc, int pos, HTML.Tag firstTagToInsert, boolean insertAfterImplied, boolean allowMergingElements, boolean wantsTrailingNewline) {
        if (log.isTraceEnabled()) {
            log.trace("Create reader. Pos: " + pos + " firstTagToInsert: " + firstTagToInsert + " insertAfterImplied: " + insertAfterImplied + " Allow merging elements: " + allowMergingElements + " Wants trailing newline: " + wantsTrailingNewline);
        }

        this._document = doc;
        this._engine = engine;
        this._allowMergingElements = allowMergingElements;
        this._wantsTrailingNewline = wantsTrailingNewline;
        // An empty document ignores the caller's position and start markers, so the whole parse is
        // inserted from offset 0.
        if (this._document.getLength() == 0) {
            this._firstTagToInsert = null;
            this._insertAfterImplied = false;
            _offset = 0;
        } else {
            this._insertAfterImplied = insertAfterImplied;
            this._firstTagToInsert = firstTagToInsert;
            _offset = pos;
        }

        createTagActions();
        // With no start marker, insertion begins at once. A non-empty document then switches to
        // whole-document mode, where only body content is inserted. pos and _offset differ only
        // for an empty document, where checkForMidInsert does nothing.
        if (!_insertAfterImplied && _firstTagToInsert == null) {
            checkForMidInsert(pos);
            _inserting = true;
        }
        // When insertion waits for a marker, the engine is given pos up front for its pop and push
        // specs.
        if (_firstTagToInsert != null || _insertAfterImplied) {
            _engine.generateSpecsForPopAndPush(pos);
        }
    }

    /**
     * The following methods are invoked by the HTMLReader in response from
     * methods of the same name on the ParserCallback object passed to the
     * parser.
     */

    /**
     * Removes the implied attribute and passes the start tag to its action.
     */
    public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
        // Cleared on any start tag, even one that is not inserted, so only comments before the
        // first tag count as preceding the html.
        _commentBeforeHtml = false;
        if (log.isTraceEnabled())
        	log.trace("Handle start tag: " + tag);
        TagAction action = getAction(tag);
        // The text target changes before the insert check, so tags outside the inserted region
        // still decide where later text goes.
        if (!(_tagToSendTextTo instanceof PreAction)) {
            // Inside a pre we don't override the tag to send text to, b/c it could actually have been
            // a font or span within the <pre> which needs to be inherited.
            _tagToSendTextTo = action;
        }

        if (cannotInsert(tag, false, attrs)) {
            return;
        }
        checkIfFirstInsert(tag);

        // Removed only after cannotInsert has read it, since that check refuses to start insertion
        // on an implied tag.
        attrs.removeAttribute(IMPLIED);
        action.actionStartTag(_engine, tag, attrs);
    }

    /**
     * Registered actions win. Otherwise empty tags get a new HandleBeingFirstTagAction on each
     * call, inline ETags share the inline action, and everything else gets the default action.
     */
    public TagAction getAction(HTML.Tag t) {
        TagAction action = (TagAction) _tagActions.get(t);
        if (action == null) {
            if (ElementUtils.isEmptyTag(t)) {
                action = new HandleBeingFirstTagAction();
            } else if (t instanceof ETag && ((ETag) t).isInline()) {
                action = _inlineAction;
            } else {
                action = _defaultTagAction;
            }
        }
        return action;
    }

    /**
     * End of a tag.
     */
    public void handleEndTag(HTML.Tag tag, int pos) {
        if (log.isTraceEnabled())
        	log.trace("Handle end tag: " + tag);
        // A rejected end tag leaves the text target as it was.
        if (cannotInsert(tag, true, null)) {
            return;
        }
        if (!(_tagToSendTextTo instanceof PreAction) || tag == HTML.Tag.PRE) {
            // Text inside a pre keeps going to the pre action until the pre ends
            _tagToSendTextTo = null;
        }

        TagAction action = getAction(tag);
        action.actionEndTag(_engine, tag);
    }

    /**
     * A simple tag (one w/o an end tag).
     *
     * @param tag   The HTML.Tag.
     * @param attrs The element attributes.
     * @param pos   The position in the associated text string
     *              document.
     */
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
        if (cannotInsert(tag, false, attrs)) {
            return;
        }
        if (log.isTraceEnabled())
        	log.trace("Handle simple tag: " + tag);
        TagAction action = getAction(tag);
        checkIfFirstInsert(tag);
        action.actionSimpleTag(_engine, tag, attrs);
    }

    private void checkIfFirstInsert(HTML.Tag tag) {
        // Runs after cannotInsert, which has already switched insertion on for this tag. It fires
        // on every occurrence of the tag, not only the first.
        if (tag == _firstTagToInsert) {
            getAction(tag).handleBeingFirstTag(_engine);
        }
    }

    public void handleText(char[] data, int pos) {
        if (log.isTraceEnabled()) {
            log.trace("handleText: " + new String(data));
        }

        // Text is checked as HTML.Tag.CONTENT, so text on its own can start insertion and open a
        // paragraph.
        if (cannotInsert(HTML.Tag.CONTENT, false, null)) {
            return;

        }
        // Text goes to the current tag's action when there is one, otherwise straight to the
        // engine.
        if (_tagToSendTextTo != null) {
            _tagToSendTextTo.actionText(_engine, data);
            return;
        }

        _engine.insertText(data);
    }

    /**
     * Callback from the <code>HTMLEditorKit</code> telling
     * the document what string it uses for EndOfLine-Characters.
     *
     * @param eol String
     */
    public void handleEndOfLineString(String eol) {
        // Same key as DefaultEditorKit.EndOfLineStringProperty.
        _document.putProperty("__EndOfLine__", eol);
    }

    /**
     * Handle comment.  Passes the comment to the current tag action while
     * inserting, otherwise stores it as an additional comment.
     */
    public void handleComment(char[] data, int pos) {
        // In insert-after-implied mode any comment starts insertion and opens a paragraph, even
        // before the first tag.
        if (_insertAfterImplied) {
            // Inserting in the body.
            _inserting = true;
            _engine.setInParagraph();
        }
        // Before insertion, or before any start tag, comments are kept on the document instead of
        // inserted. Once inserting, a comment with no current tag action is dropped.
        if (!_inserting || _commentBeforeHtml) {
            storeAsAdditionalComment(data);
            return;
        }
        if (_tagToSendTextTo != null) {
            _tagToSendTextTo.actionComment(_engine, data);
        }
    }


    public void flush() throws BadLocationException {
        // Example: paragraph "ab\n" spans 0 to 3 and _offset is 2, the newline. Its end 3 equals
        // _offset + 1 and its start 0 differs, so _offset moves to 3. The length check keeps
        // _offset + 1 inside the document.
        if ((_document.getLength() > _offset + 1) && _firstTagToInsert == HTML.Tag.HR && (_document.getParagraphElement(_offset).getEndOffset() == _offset + 1) && (_document.getParagraphElement(_offset).getStartOffset() != _offset)) {
            // When inserting an hr right against the end of a paragraph, move past the
            // paragraph end so it is kept.
            // ( _document.getParagraphElement(_offset).getStartOffset() != _offset ) prevents us 
            // picking up a case like offset->newline->hr (which is allowed)
            _offset++;
        }
        _engine.flush(_offset, _allowMergingElements, false, _wantsTrailingNewline);
    }

    // ---- member methods -------------------------------------------------


    /**
     * Stores comments that appear outside of the html element.
     *
     * @param data the contents of the comment
     */
    private void storeAsAdditionalComment(char[] data) {
        // The Vector is created on first use. If the property already holds something other than a
        // Vector, the comment is dropped.
        Object additionalComments = _document.getProperty("AdditionalComments");
        if (additionalComments == null) {
            additionalComments = new Vector();
            _document.putProperty("AdditionalComments", additionalComments);
        }
        if (additionalComments instanceof Vector) {
            ((Vector)additionalComments).add(new String(data));
        }
    }


    /**
     * From here on cannotInsert admits content only between the body tags.
     */
    private void checkForMidInsert(int pos) {
        if (_document.getLength() > 0) {
            // Document already has some content
            _insertingEntireDocumentIntoExistingDocument = true;
            _engine.setupForInsertingEntireDocumentIntoExistingDoc(pos);
        }
    }

    /**
     * Returns true if t cannot be inserted into the document.
     */
    private boolean cannotInsert(HTML.Tag t, boolean isEndTag, AttributeSet attrs) {
        // In insert-after-implied mode the first start tag, simple tag or text that is not
        // implied, and that matches _firstTagToInsert when one is set, switches insertion on. End
        // tags never do.
        if (!_inserting && _insertAfterImplied && (_firstTagToInsert == null || _firstTagToInsert == t)) {
            if (!isEndTag && ((attrs == null || !Boolean.TRUE.equals(attrs.getAttribute(IMPLIED))))) {
                _inserting = true;
                // Text, or an inline tag when pops and pushes balance, needs an open paragraph to
                // go into.
                if (t == HTML.Tag.CONTENT || (!t.isBlock() && _engine.getPopDepth() - _engine.getPushDepth() == 0)) {
                    _engine.setInParagraph();
                }
            }
        }
        if (t == _firstTagToInsert) {
            _inserting = true;
        }
        // Worked out before _inBody changes, so in whole-document mode the body start tag itself
        // is rejected and the body end tag is accepted. && binds tighter than ||.
        boolean disallowInsert = !_inserting || _insertingEntireDocumentIntoExistingDocument && !_inBody;
        if (t == HTML.Tag.BODY) {
            _inBody = !isEndTag;
        }
        return disallowInsert;
    }


    /**
     * Registers the tag actions for the tags that need their own handling.
     */
    private void createTagActions() {
        // Registering HTML and HR with the default action keeps them out of getAction's fallback
        // rules.
        registerTag(HTML.Tag.HTML, _defaultTagAction);
        registerTag(HTML.Tag.TITLE, new TitleAction());
        registerTag(HTML.Tag.STYLE, new StyleAction());
        registerTag(HTML.Tag.PRE, new PreAction());
        registerTag(HTML.Tag.BODY, new BodyAction());

        // inline tag handling
        registerTag(HTML.Tag.FONT, _inlineAction);
        registerTag(HTML.Tag.B, _inlineAction);
        registerTag(HTML.Tag.STRONG, _inlineAction);
        registerTag(HTML.Tag.I, _inlineAction);
        registerTag(HTML.Tag.EM, _inlineAction);
        registerTag(HTML.Tag.U, _inlineAction);
        registerTag(HTML.Tag.STRIKE, _inlineAction);
        registerTag(HTML.Tag.S, _inlineAction);
        registerTag(HTML.Tag.SUP, _inlineAction);
        registerTag(HTML.Tag.SUB, _inlineAction);
        registerTag(HTML.Tag.SPAN, _inlineAction);
        registerTag(HTML.Tag.BASEFONT, _inlineAction);
        registerTag(HTML.Tag.BIG, _inlineAction);
        registerTag(HTML.Tag.CITE, _inlineAction);
        registerTag(HTML.Tag.CODE, _inlineAction);
        registerTag(HTML.Tag.DFN, _inlineAction);
        registerTag(HTML.Tag.KBD, _inlineAction);
        registerTag(ETag.NOBR, _inlineAction);
        registerTag(HTML.Tag.SAMP, _inlineAction);
        registerTag(HTML.Tag.SMALL, _inlineAction);
        registerTag(HTML.Tag.TT, _inlineAction);

        registerTag(HTML.Tag.VAR, _inlineAction);
        registerTag(HTML.Tag.HR, _defaultTagAction);

        // anchors & objects
        registerTag(HTML.Tag.A, new AAction());
        // OBJECT and APPLET share one action instance, as do INPUT and TEXTAREA, and SELECT and
        // OPTION.
        TagAction objectAction = new SimpleTagFromBlockTagAction();
        registerTag(HTML.Tag.OBJECT, objectAction);
        registerTag(HTML.Tag.APPLET, objectAction);

        // base, link and meta tags
        registerTag(HTML.Tag.BASE, new BaseAction());

        // LINK and META share one manager, so a default style name and its alternate sheet are
        // matched whichever tag comes first.
        StylesManager stylesManager = new StylesManager(_document.getStyleSheet());
        registerTag(HTML.Tag.LINK, new LinkAction(_document.getBase(), stylesManager));
        registerTag(HTML.Tag.META, new MetaAction(stylesManager));

        // input/select tags
        FormTextAction inputAction = new FormTextAction(new RadioButtonGrouper());
        // One grouper serves the whole read, so radio buttons with the same name share a group
        // across the document.
        registerTag(HTML.Tag.INPUT, inputAction);
        registerTag(HTML.Tag.TEXTAREA, inputAction);

        SelectAction selectAction = new SelectAction();
        registerTag(HTML.Tag.SELECT, selectAction);
        registerTag(HTML.Tag.OPTION, selectAction);
    }


    /**
     * A later registration for the same tag replaces the earlier one.
     */
    void registerTag(HTML.Tag tag, TagAction action) {
        _tagActions.put(tag, action);
    }
}
