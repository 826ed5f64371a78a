/*
 * Connects a Swing HTML editor pane to this editor's own actions, key bindings, input-attribute
 * tracking, HTML writing, style sheet and parser. install stores the pane, adds the caret,
 * property and mouse listeners, and then calls installActions. installActions wraps or replaces
 * entries in the action map and binds keys in a keymap local to the component. AttributeTracker
 * listens for caret and document changes and calls createInputAttributes to recompute the
 * attributes that newly typed text will get. The parser side patches a single static DTD with
 * custom tags and inclusions, then runs an EDocumentParser that passes tags and text to the
 * callback while counting how deeply it is nested in body, head, title and style.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.editorActions.BeginLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.BeginWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.ChangeDepthAction;
import com.lorvoria.editlive.java2.editor.editorActions.DeleteCharAction;
import com.lorvoria.editlive.java2.editor.editorActions.EDefaultKeyTypedAction;
import com.lorvoria.editlive.java2.editor.editorActions.EndLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.EndWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.NextVisualPositionAction;
import com.lorvoria.editlive.java2.editor.editorActions.NextVisualPositionAtCurrentDepthAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectLineAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.TableSelectionActionDelegator;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.LabelInlineView;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.ChangedCharSetException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.ParserDelegator;
import javax.swing.text.html.parser.TagElement;

public class LorvoriaEditorKit extends HTMLEditorKit {
    /**
     * The nested static parser classes also use this logger, so their DTD and reflection failures
     * are logged under this class's name.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.LorvoriaEditorKit");
    /**
     * Built once by getStyleSheet and then reused; createDefaultDocument passes it into each new
     * document's own style sheet.
     */
    private StyleSheet _cachedSheet = null;
    protected LinkController linkHandler;

    /**
     * Created on the first call to getParser and reused for every later document.
     */
    private HTMLEditorKit.Parser _parser;
    /**
     * Set by install and cleared by deinstall; createInputAttributes reads it and skips its
     * selection-end link check while it is null.
     */
    private HTMLPane _pane;

    /**
     * One instance is both the caret listener and the property listener, and its cached run stops
     * attributes being rebuilt while the caret stays inside the same character element.
     */
    protected AttributeTracker inputAttributeUpdater = new AttributeTracker();
    private EditorCommandHandler _edCommand;
    private ViewFactory _viewFactory;
    private DocumentModifier _documentModifier;

    /**
     * _edCommand must be assigned before createViewFactory runs, because the factory is built from
     * it; building the factory once here means getViewFactory returns the same instance for every
     * pane.
     */
    public LorvoriaEditorKit(EditorCommandHandler edCommand, DocumentModifier documentModifier) {
        _documentModifier = documentModifier;
        _edCommand = edCommand;
        setDefaultCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        _viewFactory = createViewFactory();
    }
    
    /**
     * The second argument to TableSelectionActionDelegator is true for actions that extend the
     * selection and false for plain caret moves, matching the resetter/delegator helpers below.
     * The steps run in order: wrap or replace actions, switch to a local keymap, bind keys, strip
     * Ctrl+Space, then add accelerators from the configuration.
     */
    protected void installActions(JTextComponent c) {
        ActionMap map = c.getActionMap();

        //Table Actions
        installTableSelectionResetter(map, DefaultEditorKit.beginAction);
        installTableSelectionResetter(map, DefaultEditorKit.beginParagraphAction);
        installTableSelectionResetter(map, DefaultEditorKit.endAction);
        installTableSelectionResetter(map, DefaultEditorKit.endParagraphAction);
        installTableSelectionResetter(map, DefaultEditorKit.nextWordAction);
        installTableSelectionResetter(map, DefaultEditorKit.pageDownAction);
        installTableSelectionResetter(map, DefaultEditorKit.pageUpAction);
        installTableSelectionResetter(map, DefaultEditorKit.previousWordAction);


        // The same typed-key action is later set as the keymap's default action, so every unbound
        // printable key reaches it.
        map.put(DefaultEditorKit.defaultKeyTypedAction, new EDefaultKeyTypedAction(_edCommand.getConfig()));
        map.put(DefaultEditorKit.selectWordAction, new SelectWordAction());

        // DeleteCharAction takes false for forward delete and true for backspace, and both share
        // the kit's document modifier.
        map.put(DefaultEditorKit.deleteNextCharAction, new DeleteCharAction(false, _documentModifier));
        map.put(DefaultEditorKit.deletePrevCharAction, new DeleteCharAction(true, _documentModifier));

        //Table Actions
        map.put(DefaultEditorKit.beginWordAction,
                new TableSelectionActionDelegator(new BeginWordAction(false), false));
        map.put(DefaultEditorKit.endWordAction,
                new TableSelectionActionDelegator(new EndWordAction(false), false));
        map.put(DefaultEditorKit.beginLineAction,
                new TableSelectionActionDelegator(new BeginLineAction(DefaultEditorKit.beginLineAction, false), false));
        map.put(DefaultEditorKit.endLineAction,
                new TableSelectionActionDelegator(new EndLineAction(DefaultEditorKit.endLineAction, false), false));

        map.put(DefaultEditorKit.selectLineAction,
                new TableSelectionActionDelegator(new SelectLineAction(), true));
        map.put(DefaultEditorKit.selectionBeginLineAction,
                new TableSelectionActionDelegator(new BeginLineAction(DefaultEditorKit.selectionBeginLineAction, true), true));
        map.put(DefaultEditorKit.selectionEndLineAction,
                new TableSelectionActionDelegator(new EndLineAction(DefaultEditorKit.selectionEndLineAction, true), true));

        // The arrow-key actions cast the document modifier to DocumentModifierImpl, so
        // constructing the kit with any other DocumentModifier implementation makes this call
        // throw ClassCastException.
        map.put(DefaultEditorKit.forwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.forwardAction,
                false, SwingConstants.EAST, (DocumentModifierImpl) _documentModifier), false));
        map.put(DefaultEditorKit.backwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.backwardAction,
                false, SwingConstants.WEST, (DocumentModifierImpl) _documentModifier), false));
        map.put(DefaultEditorKit.selectionForwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionForwardAction,
                true, SwingConstants.EAST, (DocumentModifierImpl) _documentModifier), true));
        map.put(DefaultEditorKit.selectionBackwardAction,
                new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionBackwardAction,
                true, SwingConstants.WEST, (DocumentModifierImpl) _documentModifier), true));

        map.put(DefaultEditorKit.upAction, new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.upAction, false,
                                    SwingConstants.NORTH, (DocumentModifierImpl) _documentModifier), false));

        map.put(DefaultEditorKit.downAction,new TableSelectionActionDelegator( new NextVisualPositionAction(DefaultEditorKit.downAction, false,
                                    SwingConstants.SOUTH, (DocumentModifierImpl) _documentModifier), false));

        map.put(DefaultEditorKit.selectionUpAction, new TableSelectionActionDelegator(new NextVisualPositionAction(DefaultEditorKit.selectionUpAction, true,
                                    SwingConstants.NORTH, (DocumentModifierImpl) _documentModifier), true));

        map.put(DefaultEditorKit.selectionDownAction,new TableSelectionActionDelegator( new NextVisualPositionAction(DefaultEditorKit.selectionDownAction, true,
                                    SwingConstants.SOUTH, (DocumentModifierImpl) _documentModifier), true));

        // New Actions
        map.put("increase-depth", new TableSelectionActionDelegator(new ChangeDepthAction("increase-depth", true), false));
        map.put("decrease-depth", new TableSelectionActionDelegator(new ChangeDepthAction("decrease-depth", false), false));

        map.put("forward-depth", new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction("forward-depth", SwingConstants.EAST, false), false));
        map.put("backward-depth", new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction("backward-depth", SwingConstants.WEST, false), false));
        map.put("selection-forward-depth",  new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction("selection-forward-depth", SwingConstants.EAST, true), false));
        map.put("selection-backward-depth", new TableSelectionActionDelegator(new NextVisualPositionAtCurrentDepthAction("selection-backward-depth", SwingConstants.WEST, true), false));

        // Customised paste, copy, cut, undo, redo and select all
        map.put(DefaultEditorKit.pasteAction, new EventFiringTextAction(_edCommand, DefaultEditorKit.pasteAction, TextEvent.PASTE_ACTION));
        map.put(DefaultEditorKit.copyAction, new EventFiringTextAction(_edCommand, DefaultEditorKit.copyAction, TextEvent.COPY_ACTION));
        map.put(DefaultEditorKit.cutAction, new EventFiringTextAction(_edCommand, DefaultEditorKit.cutAction, TextEvent.CUT_ACTION));
        map.put("undo", new EventFiringTextAction(_edCommand, "undo", TextEvent.UNDO_ACTION));
        map.put("redo", new EventFiringTextAction(_edCommand, "redo", TextEvent.REDO_ACTION));
        map.put(DefaultEditorKit.selectAllAction, new EventFiringTextAction(_edCommand, DefaultEditorKit.selectAllAction, TextEvent.SELECT_ALL_ACTION));

        // The forward and backward focus actions differ only in the Boolean they pass, TRUE for
        // forwards and FALSE for backwards; Ctrl+Tab and Ctrl+Shift+Tab are bound to them below.
        map.put("transferFocusForwardsAction", new EventFiringTextAction(
                _edCommand, "transferFocusForwardsAction",
                TextEvent.TRANSFER_FOCUS, Boolean.TRUE, -1));
        map.put("transferFocusBackwardsAction", new EventFiringTextAction(
                _edCommand, "transferFocusBackwardsAction",
                TextEvent.TRANSFER_FOCUS, Boolean.FALSE, -1));

        // Wraps whatever selection actions the map already has, with true so that they keep
        // extending the selection; if a key has no action, it is left out.
        installTableSelectionDelegator(map, DefaultEditorKit.selectionBeginAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionBeginParagraphAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionEndAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionEndParagraphAction);
        installTableSelectionDelegator(map, DefaultEditorKit.selectionNextWordAction);

        // This must run before getKeymap so that the bindings below go into a new keymap for this
        // component rather than into the keymap it inherited.
        setLocalKeymap(c);
        Keymap keymap = c.getKeymap();

        // Alt+Up decreases depth and Alt+Down increases it, using the action instances stored in
        // the map above.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK),
                map.get("decrease-depth"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK),
                map.get("increase-depth"));

        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK),
                map.get("backward-depth"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK),
                map.get("forward-depth"));


        // SHIFT_MASK and ALT_MASK are separate bits, so adding them gives the same mask as OR-ing
        // them.
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK + InputEvent.ALT_MASK),
                map.get("selection-backward-depth"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK + InputEvent.ALT_MASK),
                map.get("selection-forward-depth"));


        // Copy
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK),
                map.get(DefaultEditorKit.copyAction));
        // Paste
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK),
                map.get(DefaultEditorKit.pasteAction));
        // Cut
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK),
                map.get(DefaultEditorKit.cutAction));
        // Undo
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
                map.get("undo"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK),
                map.get("redo"));


        // The platform's control modifier is used for Tab focus movement, so the same binding
        // follows the platform convention.
        final int ctrlKey = UIUtils.getPlatformSpecificCtrlKeyMask();

        // Tab key navigation, using the platform specific control key
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, ctrlKey),
                map.get("transferFocusForwardsAction"));
        keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, ctrlKey | InputEvent.SHIFT_MASK),
                map.get("transferFocusBackwardsAction"));

        // Typed keys that have no binding fall through to this action.
        keymap.setDefaultAction(map.get(DefaultEditorKit.defaultKeyTypedAction));

        // Disable keystroke control space in the input maps and keymaps.
        List<InputMap> ancestors = new ArrayList<InputMap>();
        InputMap map2 = c.getInputMap();
        ancestors.add(map2);

        while ((map2 = map2.getParent()) != null) {
            ancestors.add(map2);
        }
        for (InputMap map3 : ancestors) {
            map3.remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));
        }

        // The keymap variable is reused to walk up through resolve parents, so it is null once the
        // loop ends and must not be used after it.
        while (keymap != null) {
            keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK));

            keymap = keymap.getResolveParent();
        }

        // Configured accelerators are added last into the same local keymap, so an accelerator
        // that matches a key bound above replaces that binding.
        if (_edCommand != null && _edCommand.getActionHandler() != null) {
            installShortcutsFromConfig(_edCommand.getActionHandler().getMenubar(), c);
            installShortcutsFromConfig(_edCommand.getActionHandler().getToolbars(), c);
        }
    }

    /**
     * Looks only one level deep: each top-level entry's direct sub-items are checked, and only
     * those with a KeyStroke under ACCELERATOR_KEY are bound. For example, a menu whose sub-items
     * are Bold with Ctrl+B and a null entry adds one binding. A null sub-item is skipped, but a
     * null array throws.
     */
    public void installShortcutsFromConfig(LorvoriaAction menus[], JTextComponent pane) {
        final Keymap keymap = pane.getKeymap();
        LorvoriaAction action = null;
        KeyStroke accel = null;
        for (int i = 0; i < menus.length; i++) {
            final LorvoriaAction menu = menus[i];
            for (final Iterator items = menu.getSubItems().iterator(); items.hasNext();) {
                action = (LorvoriaAction) items.next();
                if (action != null) {
                    accel = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                    if (accel != null) {
                        keymap.addActionForKeyStroke(accel, action);
                    }
                }
            }
        }
    }


    /**
     * Creates a new keymap whose resolve parent is the component's current keymap, so bindings
     * added later override inherited ones without touching the parent. The name comes from the
     * component class's hash code, so every pane of the same class registers under one name.
     */
    private void setLocalKeymap(JTextComponent c) {
        String hashcodeKey = String.valueOf(c.getClass().hashCode());
        Keymap localKeymap = JTextComponent.addKeymap(hashcodeKey, c.getKeymap());
        c.setKeymap(localKeymap);
    }

    /**
     * Replaces an existing action with a wrapper constructed with false, the flag the plain
     * caret-move actions in installActions use; a key that has no action is left unmapped.
     */
    protected void installTableSelectionResetter(ActionMap map, String key) {
        Action action = map.get(key);
        if (action != null) {
            map.put(key, new TableSelectionActionDelegator(action, false));
        }
    }

    /**
     * Like installTableSelectionResetter, but wraps with true, the flag the selection-extending
     * actions in installActions use.
     */
    protected void installTableSelectionDelegator(ActionMap map, String key) {
        Action action = map.get(key);
        if (action != null) {
            map.put(key, new TableSelectionActionDelegator(action, true));
        }
    }

    /**
     * install registers the returned tracker as both mouse listener and mouse-motion listener, and
     * deinstall removes it and calls reset.
     */
    protected MouseTracker createLinkHandler() {
        return new MouseTracker(_edCommand);
    }

    protected ViewFactory createViewFactory() {
        return new LorvoriaViewFactory(_edCommand);
    }

    protected EditorCommandHandler getCommandHandler() {
        return _edCommand;
    }

    /**
     * HTMLDocument is tested before StyledDocument because an HTMLDocument is also a
     * StyledDocument and would otherwise go to the minimal writer. The HTML branch reads the
     * configuration from _edCommand, so a null handler fails on that path only.
     */
    public void write(Writer out, Document doc, int pos, int len
    ) throws IOException, BadLocationException {
        if (doc instanceof HTMLDocument) {
            HTMLWriter w = new LorvoriaHTMLWriter(out, (HTMLDocument) doc, pos, len, _edCommand.getConfig());
            w.write();
        } else if (doc instanceof StyledDocument) {
            MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument) doc, pos, len);
            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }

    public ViewFactory getViewFactory() {
        return _viewFactory;
    }

    /**
     * Loads default.css from the classpath next to this class, on the first call only. Any
     * failure, including a missing resource (a null stream makes the reader constructor throw), is
     * only logged. The sheet is still cached, possibly without the default rules, and loading is
     * not tried again.
     */
    public StyleSheet getStyleSheet() {
        if (_cachedSheet == null) {
            _cachedSheet = new LorvoriaStyleSheet(isXMLOutput());
            try {
                final InputStream is = LorvoriaEditorKit.class.getResourceAsStream("default.css");
                Reader r = new BufferedReader(new InputStreamReader(is));
                _cachedSheet.loadRules(r, null);
                r.close();
            } catch (Throwable e) {
                log.error("Failed to load default styles.", e);
            }
        }

        return _cachedSheet;
    }

    /**
     * Returns false when there is no command handler or no configuration, so plain HTML output is
     * the default.
     */
    private boolean isXMLOutput() {
        if (_edCommand != null && _edCommand.getConfig() != null) {
            return _edCommand.getConfig().isXMLOutput();
        }
        return false;
    }

    /**
     * Each new document gets its own LorvoriaStyleSheet built over the cached shared sheet, plus
     * this kit's shared parser. A negative asynchronous load priority makes Swing load content
     * synchronously on the calling thread.
     */
    public Document createDefaultDocument() {
        final boolean xmlOutput = isXMLOutput();
        LorvoriaStyleSheet ss = new LorvoriaStyleSheet(getStyleSheet(), xmlOutput);
        LorvoriaHTMLDocument doc = new LorvoriaHTMLDocument(_edCommand, ss);
        doc.setParser(getParser());
        doc.setAsynchronousLoadPriority(-1);
        return doc;
    }

    /**
     * The pane must be an HTMLPane, or the cast throws. Listeners are added first, then attributes
     * are computed once for the current caret when it is an ECaret, and installActions runs last,
     * when the pane is fully connected.
     */
    public void install(JEditorPane c) {
        _pane = (HTMLPane) c;
        c.addCaretListener(inputAttributeUpdater);
        c.addPropertyChangeListener(inputAttributeUpdater);
        Caret caret = c.getCaret();
        if (caret != null && caret instanceof ECaret) {
            inputAttributeUpdater.updateInputAttributes((ECaret) caret, c);
        }

        // add mouse listener for hyperlinks
        linkHandler = createLinkHandler();
        c.addMouseListener(linkHandler);
        c.addMouseMotionListener(linkHandler);

        installActions(c);
    }

    /**
     * Undoes install's listener registration and clears the stored pane, so createInputAttributes
     * then skips its selection-end check.
     */
    public void deinstall(JEditorPane c) {
        _pane = null;
        c.removeCaretListener(inputAttributeUpdater);
        c.removePropertyChangeListener(inputAttributeUpdater);
        c.removeMouseListener(linkHandler);
        c.removeMouseMotionListener(linkHandler);
        if (linkHandler != null) {
            ((MouseTracker) linkHandler).reset();
        }
    }

    /**
     * Clearing the cached run forces createInputAttributes to run even when the caret has not left
     * its element. The caret is cast to ECaret without a check, so any other caret type throws
     * here.
     */
    public void updateInputAttributes(JTextComponent c) {
        Caret caret = c.getCaret();
        inputAttributeUpdater.invalidateCurrent();
        inputAttributeUpdater.updateInputAttributes((ECaret) caret, c);
    }

    /**
     * Created lazily so that the parser is built from the command handler the kit holds at first
     * use.
     */
    public HTMLEditorKit.Parser getParser() {
        if (_parser == null) {
            _parser = new ETagParser(_edCommand);
        }
        return _parser;
    }

    public Element getCharacterElementForPosition(ECaret caret, StyledDocument doc) {
        return inputAttributeUpdater.getCharacterElementForPosition(caret, doc);
    }

    /**
     * Starts from the standard attributes and then adjusts them in three ways. Empty custom tags
     * are renamed to CONTENT. A link attribute is dropped when a selection ends outside the link:
     * for example, a selection from offset 4 inside a link to offset 12 in plain text gives
     * attributes at 12 without A, so A is removed. A custom tag whose registered type is 2 or 3 is
     * also renamed to CONTENT.
     */
    public void createInputAttributes(Element element, MutableAttributeSet set) {
        super.createInputAttributes(element, set);

        if (ETag.isEmptyTag(ElementUtils.getTag(element))) {
            set.addAttribute(AttributeSet.NameAttribute, HTML.Tag.CONTENT);
        }

        // The name is read from the element itself, not from the set, because the empty-tag step
        // above may already have replaced the name in the set.
        final Object name = element.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (_pane != null && _pane.getSelectionEnd() != _pane.getSelectionStart() && set.getAttribute(HTML.Tag.A) != null) {
            SimpleAttributeSet endAttrs = new SimpleAttributeSet();
            Element endEl = ((LorvoriaHTMLDocument) _pane.getDocument()).getCharacterElement(_pane.getSelectionEnd());
            super.createInputAttributes(endEl, endAttrs);
            if (endAttrs.getAttribute(HTML.Tag.A) == null) {
                set.removeAttribute(HTML.Tag.A);
            }
        }
        if (name instanceof ETag) {
            CustomTagData data = (CustomTagData) _edCommand.getCustomTagController().getCustomViews().get(name);
            if (data != null && (data.getType() == 2 || data.getType() == 3)) {
                // StyleConstants.NameAttribute is the same key as AttributeSet.NameAttribute, so
                // this overwrites the name added above rather than adding a second one.
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            }
        }
    }

    /**
     * Keeps the kit's input attributes in step with the caret: every caret move, or a swap of the
     * pane's document or caret, leads to updateInputAttributes.
     */
    protected class AttributeTracker implements CaretListener, PropertyChangeListener, Serializable {

        /**
         * The character element whose attributes were last copied into the input attributes; null
         * forces the next update to recompute them.
         */
        private Element currentRun;

        public AttributeTracker() {

        }

        public void invalidateCurrent() {
            currentRun = null;
        }

        /**
         * Documents that are not styled are ignored. Otherwise the attributes are rebuilt only
         * when the resolved element differs from the cached one, and they are written into the
         * kit's shared input attribute set.
         */
        public void updateInputAttributes(ECaret caret, JTextComponent c) {

            Document aDoc = c.getDocument();
            if (!(aDoc instanceof StyledDocument)) {
                return;
            }
            StyledDocument doc = (StyledDocument) aDoc;
            Element run = getCharacterElementForPosition(caret, doc);
            if (run != currentRun) {
                currentRun = run;
                createInputAttributes(currentRun, getInputAttributes());
            }
        }

        /**
         * Uses the lower end of any selection. With no selection and the caret not at the start of
         * a paragraph, the element before the caret may be chosen instead. For example, a caret at
         * 10 in a paragraph starting at 5 resolves to offset 9 when usePositionBefore agrees, and
         * to offset 10 otherwise. Math.max keeps the offset from going below zero.
         */
        public Element getCharacterElementForPosition(ECaret caret, StyledDocument doc) {
            int dot = caret.getDot();
            int mark = caret.getMark();
            Element run;
            int start = Math.min(dot, mark);
            Element currentParagraph = doc.getParagraphElement(start);
            if (currentParagraph.getStartOffset() != start && caret.getDot() == caret.getMark()) {
                if (usePositionBefore(caret, start, doc)) {
                    run = doc.getCharacterElement(Math.max(start - 1, 0));
                } else {
                    run = doc.getCharacterElement(start);
                }
            } else {
                run = doc.getCharacterElement(start);
            }
            return run;
        }

        /**
         * Both the element at the caret and the element just before it must agree before the
         * earlier position is used; at offset 0 the answer is always false.
         */
        private boolean usePositionBefore(ECaret caret, int start, StyledDocument doc) {
            Element run = doc.getCharacterElement(start);
            if (usePositionBefore(caret, start, run) && start > 0) {
                run = doc.getCharacterElement(start - 1);
                return usePositionBefore(caret, start, run);
            }
            return false;
        }

        /**
         * Defaults to true and becomes false only at a boundary of an element carrying a custom
         * tag whose view class is LabelInlineView. The bias is taken from the dot when start
         * equals the dot, and from the mark otherwise. At the element's start, a forward bias with
         * a non-null first or second extra entry gives false; at its end, the third or fourth
         * entry decides. The extra data must be an Object array with at least four entries.
         */
        private boolean usePositionBefore(ECaret caret, int start, Element run) {
            boolean returnStart = true;
            if (start == run.getStartOffset() || start == run.getEndOffset()) {
                Enumeration names = run.getAttributes().getAttributeNames();
                while (names.hasMoreElements()) {
                    final Object name = names.nextElement();
                    if (name instanceof ETag) {
                        CustomTagData data = (CustomTagData)
                                _edCommand.getCustomTagController().getCustomViews().get(name);
                        if (data != null && data.getViewClass() != null &&
                                data.getViewClass().equals(LabelInlineView.class)) {
                            Position.Bias bias;
                            if (start == caret.getDot()) {
                                bias = caret.getDotBias();
                            } else {
                                bias = caret.getMarkBias();
                            }
                            Object[] extra = (Object[]) data.getExtraData();
                            if (start == run.getStartOffset()
                                    && bias == Position.Bias.Forward
                                    && (extra[0] != null || extra[1] != null)) {
                                returnStart = false;
                            } else if (start == run.getEndOffset()
                                    && bias == Position.Bias.Forward
                                    && (extra[2] != null || extra[3] != null)) {
                                returnStart = false;
                            }
                        }
                    }
                }
            }
            return returnStart;
        }

        /**
         * Reacts only when the new value is a Document or a Caret, which covers a pane switching
         * to another document or caret; other property changes are ignored.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            final Object newValue = evt.getNewValue();
            Object source = evt.getSource();
            if ((source instanceof JTextComponent) && (newValue instanceof Document
                    || newValue instanceof Caret)) {
                final Caret caret = ((JTextComponent) source).getCaret();
                if (caret instanceof ECaret) {
                    updateInputAttributes((ECaret) caret, (JTextComponent) source);
                }
            }
        }

        /**
         * Carets other than ECaret are ignored, because the element lookup needs the dot and mark
         * biases that ECaret provides.
         */
        public void caretUpdate(CaretEvent e) {
            JTextComponent source = (JTextComponent) e.getSource();
            if (source.getCaret() instanceof ECaret) {
                ECaret caret = (ECaret) source.getCaret();
                updateInputAttributes(caret, source);
            }
        }
    }

    /**
     * Passes parse events to a Swing ParserCallback. The counters track how deeply the parser is
     * nested in body, title, head and style, and handleText and handleEmptyTag use them to decide
     * what to forward.
     */
    protected static class EDocumentParser extends com.lorvoria.editlive.java2.editor.parser.Parser {
        // states
        private int inbody;
        private int intitle;
        private int inhead;
        private int instyle;
        private boolean seentitle;
        /**
         * Set at the start of each parse call; the handle methods dereference it, so they must not
         * be called outside parse.
         */
        private HTMLEditorKit.ParserCallback callback = null;

        private boolean ignoreCharSet = false;

        /**
         * Constructor requires a DTD to read from.
         *
         * @param dtd A DTD to read from
         */
        public EDocumentParser(DTD dtd) {
            super(dtd);
        }

        /**
         * Returning ETagElement lets element names unknown to HTML.Tag still carry a tag object,
         * so the callback receives the custom tag rather than none.
         */
        protected TagElement makeTag(javax.swing.text.html.parser.Element elem, boolean fictional) {
            return new ETagElement(elem, fictional);
        }

        /**
         * The flag and callback must be stored before parsing, because the handlers read them
         * during parse(in); the end-of-line string is only reported once the whole input has been
         * read.
         */
        public void parse(Reader in, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet)
              throws IOException {
            this.ignoreCharSet = ignoreCharSet;
            this.callback = callback;
            parse(in);
            callback.handleEndOfLineString(getEndOfLineString());
        }

        protected void handleStartTag(TagElement tag) {
            // An implied UL start tag produces no callback call and does not change the counters.
            if (tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL) {
                return;
            }

            javax.swing.text.html.parser.Element elem = tag.getElement();
            javax.swing.text.html.parser.Element style = null;
            try {
                // The DTD's style element sits in a non-public field, so it is read by reflection
                // and the Field is cached in a static. If reflection fails, style stays null and
                // the style counter is never raised by this method.
                if (_styleField == null) {
                    _styleField = DTD.class.getDeclaredField("style");
                    _styleField.setAccessible(true);
                }
                style = (javax.swing.text.html.parser.Element) _styleField.get(dtd);
            } catch (Exception e) {
                log.error("Failed to retrieve HTML DTD.", e);
            }

            if (elem == dtd.body) {
                inbody += 1;
            } else if (elem == dtd.head) {
                inhead += 1;
            } else if (elem == dtd.title) {
                intitle += 1;
            } else if (elem == style) {
                instyle += 1;
            }
            // Implied tags carry only the IMPLIED marker. Real tags pass the attributes collected
            // by the parser, which flushAttributes then clears so they do not carry over to the
            // next tag.
            if (tag.fictional()) {
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
                callback.handleStartTag(tag.getHTMLTag(), attrs, getBlockStartPosition());
            } else {
                callback.handleStartTag(tag.getHTMLTag(), getAttributes(), getBlockStartPosition());
                flushAttributes();
            }
        }

        protected void handleComment(char[] text) {
            callback.handleComment(text, getBlockStartPosition());
        }

        /**
         * Empty tags are forwarded only inside the body, or when they are one of the listed head
         * elements.
         */
        protected void handleEmptyTag(TagElement tag)
              throws ChangedCharSetException {
            javax.swing.text.html.parser.Element elem = tag.getElement();
            /**
             * Process the META tag for the HTTP-EQUIV
             * attribute. A Content-Type or charset value
             * throws a ChangedCharSetException to switch
             * to parsing the doc in the other encoding.
             */
            if (elem == dtd.meta && !ignoreCharSet) {
                SimpleAttributeSet atts = getAttributes();
                if (atts != null) {
                    String content = (String) atts.getAttribute(HTML.Attribute.CONTENT);
                    if (content != null) {
                         if ("content-type".equalsIgnoreCase(
                                            (String)atts.getAttribute(HTML.Attribute.HTTPEQUIV))) {
                                    throw new ChangedCharSetException(content, false);
                         } else if ("charset".equalsIgnoreCase(
                                            (String)atts.getAttribute(HTML.Attribute.HTTPEQUIV))) {
                                    throw new ChangedCharSetException(content, true);
                         }
                    }
                }
            }

            // Unlike handleStartTag, this reads the field again by reflection on each call instead
            // of using the cached _styleField.
            javax.swing.text.html.parser.Element style = null;
            try {
                Field f = DTD.class.getDeclaredField("style");
                f.setAccessible(true);
                style = (javax.swing.text.html.parser.Element) f.get(dtd);
            } catch (Exception e) {
                log.error("Failed to retrieve HTML DTD.", e);
            }
            javax.swing.text.html.parser.Element link = null;
            try {
                Field f = DTD.class.getDeclaredField("link");
                f.setAccessible(true);
                style = (javax.swing.text.html.parser.Element) f.get(dtd);
            } catch (Exception e) {
                log.error("Failed to retrieve HTML DTD.", e);
            }

            // empty tags outside the body are deferred:
            // meta, base, isindex, style, link
            if (inbody != 0 ||
                    (elem == dtd.meta) || (elem == dtd.base) ||
                    (elem == dtd.isindex) || (elem == style) ||
                    (elem == link)) {

                if (tag.fictional()) {
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    attrs.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
                    callback.handleSimpleTag(tag.getHTMLTag(), attrs, getBlockStartPosition());
                } else {
                    callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(), getBlockStartPosition());
                    flushAttributes();
                }

            }
        }

        /**
         * Counters are decremented for every end tag, including implied ones, and the end tag is
         * always forwarded.
         */
        protected void handleEndTag(TagElement tag) {
            javax.swing.text.html.parser.Element elem = tag.getElement();
            javax.swing.text.html.parser.Element style = null;
            try {
                Field f = DTD.class.getDeclaredField("style");
                f.setAccessible(true);
                style = (javax.swing.text.html.parser.Element) f.get(dtd);
            } catch (Exception e) {
                log.error("Failed to retrieve HTML DTD.", e);
            }

            if (elem == dtd.body) {
                inbody--;
            } else if (elem == dtd.title) {
                intitle--;
                // Once the first title closes, text inside any later title is ignored by
                // handleText.
                seentitle = true;
            } else if (elem == dtd.head) {
                inhead--;
            } else if (elem == style) {
                instyle--;
            }

            callback.handleEndTag(tag.getHTMLTag(), getBlockStartPosition());
        }

        /**
         * Forwards text only inside the body, inside a style element, or inside the first title;
         * for example, whitespace between head elements outside title is dropped.
         */
        protected void handleText(char[] data) {
            if (data != null &&
                    (inbody != 0 || instyle != 0 ||
                    (intitle != 0 && !seentitle))) {

                callback.handleText(data, getBlockStartPosition());

            }
        }

        /**
         * The line number is not used; the error is reported at the parser's current character
         * position.
         */
        protected void handleError(int ln, String errorMsg) {
            callback.handleError(errorMsg, getCurrentPos());
        }

        /**
         * Static, so one lookup serves every parser instance.
         */
        private static Field _styleField;
    }

    /**
     * TagElement keeps its HTML.Tag in a non-public field, which this subclass overwrites by
     * reflection for names that HTML does not know.
     */
    protected static class ETagElement extends TagElement {
        private static Field f;

        static {
            // If the lookup fails, f stays null, and each later set call throws, which the
            // constructor catches and logs.
            try {
                f = TagElement.class.getDeclaredField("htmlTag");
                f.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ETagElement(javax.swing.text.html.parser.Element elem, boolean fictional) {
            super(elem, fictional);

            // Only names that HTML.getTag does not recognise are replaced, so standard tags keep
            // the tag TagElement gave them.
            if (HTML.getTag(elem.getName()) == null) {
                try {
                    HTML.Tag tag = ETag.getETag(elem.getName(), false, false);
                    f.set(this, tag);
                } catch (Exception e) {
                    log.error("Failed to set html tag.");
                }
            }
        }
    }

    /**
     * The DTD, the set of registered custom tags and the extra inclusions are all static, so
     * changes made while parsing persist across every instance and every later parse.
     */
    public static class ETagParser extends ParserDelegator {
        private static DTD _dtd;

        private static boolean tagsAdded = false;

        // Members
        private static Collection _registeredCustomTags = new HashSet();
        private EditorCommandHandler _edCommand;

        private static BitSet _addInclusions = new BitSet();

        /**
         * Supplies the DTD only on the first construction, while the shared static one is still
         * null.
         */
        private final DtdGetter dtdGetter;

        /**
         * Only the first instance loads the DTD; later instances reuse it even when they hold a
         * different command handler.
         */
        public ETagParser(EditorCommandHandler edCommand) {
            this.dtdGetter  = new DefaultDtdGetter();
            _edCommand = edCommand;
            if (_dtd == null) {
                _dtd = dtdGetter.dtd();
            }
        }

        public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet)
              throws IOException {
            // Runs once per class: map may then contain img, and elmath is added to the inclusions
            // that the loop below spreads to almost every element.
            if (!tagsAdded) {
                // Allow img inside map.
                javax.swing.text.html.parser.Element el1 = _dtd.getElement("map");
                if (el1.inclusions == null) {
                    el1.inclusions = new BitSet();
                }
                el1.inclusions.set(_dtd.getElement("img").getIndex());
                _addInclusions.set(_dtd.getElement("elmath").getIndex());
                tagsAdded = true;
            }

            // If we have custom tags we have to load them into the Parser
            if (_edCommand != null && _edCommand.getCustomTagController().getCustomViews().keySet().size() > 0) {
                Collection customViews = _edCommand.getCustomTagController().getCustomViews().keySet();
                for (Iterator i = customViews.iterator(); i.hasNext();) {
                    HTML.Tag tag = (HTML.Tag) i.next();
                    if (_registeredCustomTags.contains(tag)) {
                        continue; // already done
                    }

                    _registeredCustomTags.add(tag);
                    if (!(tag instanceof ETag) && tag != HTML.Tag.SPAN) {
                        continue; // don't do standard tags
                    }

                    javax.swing.text.html.parser.Element el1;

                    if (tag.isBlock()) {
                        el1 = defineBlockElement(tag);
                        if (el1.inclusions == null) {
                            BitSet inclusions = new BitSet();
                            for (int j = 0; j < el1.getIndex(); j++) {
                                inclusions.set(j);
                            }
                        }
                        // Adding the new element to the shared inclusions lets it appear inside
                        // the other elements once the loop below runs.
                        _addInclusions.set(el1.getIndex());
                        continue; // We're done
                    }

                    if (((CustomTagData) _edCommand.getCustomTagController().getCustomViews().get(tag)).getType()
                            == 0) {
                        el1 = _dtd.defineElement(tag.toString().toLowerCase(), DTD.ANY, false, false, null, null, null, null);
                        _addInclusions.set(el1.getIndex());
                    } else {
                        el1 = _dtd.defineElement(tag.toString().toLowerCase(), DTD.EMPTY, false, false, null, null, null, null);
                        _addInclusions.set(el1.getIndex());
                    }
                }
            }

            // Every element except html, head, title, style and script gets the extra inclusions
            // OR-ed in. This runs on each parse, which is harmless because OR-ing the same bits
            // again changes nothing. A new EDocumentParser is then made, so its counters start at
            // zero for each document.
            for (Iterator i = _dtd.elements.iterator(); i.hasNext();) {
                final javax.swing.text.html.parser.Element next = (javax.swing.text.html.parser.Element) i.next();
                if (!next.name.equalsIgnoreCase("html") && !next.name.equalsIgnoreCase("head")
                        && !next.name.equalsIgnoreCase("title") && !next.name.equalsIgnoreCase("style")
                        && !next.name.equalsIgnoreCase("script")) {
                    // Add blocks here
                    if (next.inclusions == null) {
                        BitSet tempSet = new BitSet();
                        tempSet.or(_addInclusions);
                        next.inclusions = tempSet;
                    } else {
                        next.inclusions.or(_addInclusions);
                    }
                }
            }

            (new EDocumentParser(_dtd)).parse(r, cb, ignoreCharSet);
        }

        /**
         * Defines the tag with div's type, omit flags, content model, exclusions and inclusions.
         * Only div's first AttributeList node is copied, and the copy still points to the same
         * following nodes. li, tr, td, dt and dl are then added to the new element's inclusions.
         */
        private javax.swing.text.html.parser.Element defineBlockElement(HTML.Tag tag) {
            javax.swing.text.html.parser.Element div = _dtd.getElement("div");
            BitSet inclusions = div.inclusions;
            if (inclusions == null) {
                inclusions = new BitSet();
            }
            AttributeList atts = null;
            if (div.getAttributes() != null) {
                AttributeList existingAtts = div.getAttributes();
                atts = new AttributeList(existingAtts.getName(), existingAtts.getType(),
                        existingAtts.getModifier(), existingAtts.getValue(), existingAtts.values,
                        existingAtts.getNext());
            }
            javax.swing.text.html.parser.Element definedElement = _dtd.defineElement(
                    tag.toString(),
                    div.getType(),
                    div.omitStart(),
                    div.omitEnd(),
                    div.getContent(),
                    div.exclusions,
                    inclusions,
                    atts);
            BitSet newInclusions = definedElement.inclusions;
            newInclusions.set(_dtd.getElement("li").getIndex());
            newInclusions.set(_dtd.getElement("tr").getIndex());
            newInclusions.set(_dtd.getElement("td").getIndex());
            newInclusions.set(_dtd.getElement("dt").getIndex());
            newInclusions.set(_dtd.getElement("dl").getIndex());
            return definedElement;
        }
    }
}
