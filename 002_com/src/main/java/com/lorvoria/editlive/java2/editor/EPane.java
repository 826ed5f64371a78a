/*
 * Hosts an HTML editor with two interchangeable views stacked in a CardLayout: a design view built
 * on an HTMLPane and a LorvoriaHTMLDocument, and a code view that shows raw source in a
 * JEditorPane. Editor commands arrive as TextEvents through raiseEvent. It switches views, handles
 * local and repository file I/O, and dispatches formatting, table, list and form actions, mostly
 * to helper utilities that edit through the shared DocumentModifier. Design-view undo works from
 * snapshots: the pane listens to its own document to record typing, and detaches that listener
 * around structural edits, which first call addUndo to store the whole HTML and caret state.
 * Code-view edits go to a plain Swing UndoManager instead. Source passes between the views by
 * serializing the document, with any track-changes data appended as hidden XML, and by reparsing
 * text into a freshly created document in setSource and loadContentsIntoDoc.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EventUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.UndoObject;
import com.lorvoria.editlive.common.undo.UndoRedoHandler;
import com.lorvoria.editlive.common.undo.UndoableView;
import com.lorvoria.editlive.java2.HTMLFileFilter;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityChecker;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.clipboard.LorvoriaPaste;
import com.lorvoria.editlive.java2.editor.clipboard.LorvoriaTransferHandler;
import com.lorvoria.editlive.java2.editor.clipboard.PasteSpecialDesignViewDialog;
import com.lorvoria.editlive.java2.editor.context.ContextPopupMenu;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.java2.editor.customtags.InsertCommentAction;
import com.lorvoria.editlive.java2.editor.date.InsertDateTimeDialog;
import com.lorvoria.editlive.java2.editor.div.DivProperties;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.find.FindDialog;
import com.lorvoria.editlive.java2.editor.formatting.AlignUtils;
import com.lorvoria.editlive.java2.editor.formatting.CustomInlineUtils;
import com.lorvoria.editlive.java2.editor.formatting.EmphaticStyleUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontColorUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontFaceUtils;
import com.lorvoria.editlive.java2.editor.formatting.FontSizeUtils;
import com.lorvoria.editlive.java2.editor.formatting.HighlightUtils;
import com.lorvoria.editlive.java2.editor.formatting.IndentUtils;
import com.lorvoria.editlive.java2.editor.formatting.RemoveFormattingAction;
import com.lorvoria.editlive.java2.editor.formatting.StrikeUtils;
import com.lorvoria.editlive.java2.editor.formatting.SupSubUtils;
import com.lorvoria.editlive.java2.editor.formatting.UnderlineUtils;
import com.lorvoria.editlive.java2.editor.forms.FormsUtils;
import com.lorvoria.editlive.java2.editor.hr.HRUtils;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialog;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.image.InsertImageAction;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListPropertiesDialog;
import com.lorvoria.editlive.java2.editor.mathml.MathMLEditor;
import com.lorvoria.editlive.java2.editor.object.ObjectTagUtils;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.print.PrintAction;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;
import com.lorvoria.editlive.java2.editor.spelling.SpellChecker;
import com.lorvoria.editlive.java2.editor.spelling.autocorrect.AutoCorrectKeyListener;
import com.lorvoria.editlive.java2.editor.styles.FontStyleAction;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.styles.UpdatingStyleAction;
import com.lorvoria.editlive.java2.editor.symbol.SymbolHandler;
import com.lorvoria.editlive.java2.editor.syntax.SyntaxEditorKit;
import com.lorvoria.editlive.java2.editor.table.InsertRowColDialog;
import com.lorvoria.editlive.java2.editor.table.InsertTableDialog;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.TableAutoFit;
import com.lorvoria.editlive.java2.editor.table.TableProperties;
import com.lorvoria.editlive.java2.editor.thesaurus.EThesaurus;
import com.lorvoria.editlive.java2.editor.trackchanges.TrackChangesManager;
import com.lorvoria.editlive.java2.editor.trackers.InTagToggle;
import com.lorvoria.editlive.java2.editor.trackers.ToggleTracker;
import com.lorvoria.editlive.java2.editor.wordimport.WordImportFunction;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.license.LicenseUtils;
import com.lorvoria.editlive.java2.webdav.CommentDialog;
import com.lorvoria.editlive.java2.webdav.OpenDialog;
import com.lorvoria.editlive.java2.webdav.Repository;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.StringUtils;
import com.lorvoria.editlive.util.TrackChangesUtils;
import com.lorvoria.editlive.util.VersionUtils;
import com.lorvoria.editlive.util.guiutils.FileChooser;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.lorvoria.editlive.util.guiutils.ViewUtils;
import com.lorvoria.oracle.UploadFile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.xml.transform.TransformerFactoryConfigurationError;

/**
 * The main editor component that holds the design view and source view views of a document.
 *
 */
public class EPane extends JPanel
    implements EventListener, MouseListener, DocumentListener, CaretListener, KeyListener, UndoableEditListener, UndoableView {
    /**
     * Key codes whose press makes keyPressed flush pending typing undo before the key is handled;
     * which codes are set comes from NavigationKeysBitSet.
     */
    static final BitSet _navigationKeys = new NavigationKeysBitSet();


    private static final Log log = LogFactory.getLog(EPane.class);
    /**
     * Identifier passed with every addUndo and addUndoTyping call to the UndoRedoHandler, and
     * returned by getLorvoriaID; it is the constructor's undoID.
     */
    protected String _htmlPaneID;
    /**
     * Design view editor, created on the Swing thread in the constructor; nearly every handler
     * reads its caret, selection and input attributes.
     */
    protected HTMLPane _htmlPane;
    /**
     * Code view editor; null until setupTextPane runs, which is why setNames and the cursor
     * handlers check it before use.
     */
    protected JTextComponent _textPane;
    /**
     * Switches between the two cards added in layoutComponents: "design" holds the design view
     * scroll pane and "html" holds the code view scroll pane.
     */
    protected CardLayout _editLayout;
    protected JPanel _editPanel;
    /**
     * Editor kit shared by every document this pane creates; it supplies the parser, builds new
     * documents in createHTMLDocument and reads source in loadContentsIntoDoc.
     */
    protected LorvoriaEditorKit _htmlKit;

    /**
     * Current design document. loadContentsIntoDoc replaces it with a new instance on every load,
     * so references to it go stale after setSource, undo or redo, and listeners are re-added each
     * time.
     */
    protected LorvoriaHTMLDocument _htmlDoc;
    /**
     * Filter used for charset detection, custom tags and user-setting output filtering; resetPane
     * replaces it with a fresh instance.
     */
    protected Filter _filter;

    protected JScrollPane _htmlScrollPane;
    protected JScrollPane _textScrollPane;
    /**
     * Snapshot undo handler for the design view, also used by the code view only for status
     * queries when switching back.
     */
    protected UndoRedoHandler _undoHandler;
    /**
     * Last known "text is selected" state; paste reads it to decide whether the removal of the
     * selection should skip recording typing undo.
     */
    protected boolean _selectionToggle;
    /**
     * Set by paste when a selection will be replaced; removeUpdate then skips recording typing
     * undo for one removal event and clears the flag.
     */
    private boolean _loseUndo;
    /**
     * True while the code view is showing; changeViewAction flips it at the end of a successful
     * switch and most handlers branch on it.
     */
    protected boolean _bSource;
    /**
     * Set by key handlers that consume a key press, so the matching keyTyped event is consumed
     * too; keyTyped clears it after one use.
     */
    private boolean _bConsumeCharacter;
    /**
     * Set for Backspace and Delete so that keyTyped flushes typing undo once the deletion has been
     * applied.
     */
    private boolean _flushAfterKeyTyped;
    /**
     * Set by enterPressed on a plain paragraph break and read by the next keyTyped, which turns an
     * empty heading left by that Enter back into a paragraph.
     */
    private boolean _enterWasPressed;
    protected EditorCommandHandler _edCommand;
    /**
     * Source before and after the body content, stored when the code view shows the body only;
     * they are joined back around the edited text when returning to the design view and in
     * getSource.
     */
    private String _sStoredPreBody;
    private String _sStoredPostBody;
    /**
     * Swing undo manager for code view edits only; its state is broadcast through
     * updateCanUndoRedoStatus and discarded on every switch to the code view.
     */
    protected UndoManager _undo;
    /**
     * While true, code view edits collect into _compoundTextEdit instead of going straight to
     * _undo, so a multi-step replacement undoes as one step.
     */
    private boolean _compoundTextUndo;
    /**
     * Created on first use by createCompoundEdit and reset to null by mergeCompoundTextEdits after
     * it is added to _undo.
     */
    private CompoundEdit _compoundTextEdit;
    protected ContextPopupMenu _popup;
    /**
     * Text last loaded into the code view; when leaving the code view with identical text and
     * allowSourceCaching returns true, the reparse is skipped.
     */
    private String _cachedSource;
    /**
     * Paragraph marker visibility; setDocument copies it onto every document as the
     * "showParagraphMarker" property.
     */
    private boolean _showParagraphMarkers;

    protected LorvoriaBackgroundChecker _backgroundChecker;

    /**
     * Whether background spell checking should run; createBackgroundChecker passes it to each new
     * checker and BACKGROUND_SPELL_CHECKING events toggle it.
     */
    private boolean _enableBackGroundChecker;

    /**
     * Attributes captured by the format painter; while non-null, the next mouseReleased applies
     * them to the selection and then clears this field.
     */
    private MutableAttributeSet _paintFormat;
    protected OperationManagerImpl _operationManager;

    private ToggleTracker _toggleTracker;

    protected DocumentModifierImpl _documentModifier;

    /**
     * True after addUndo until the next disableUndo; enableUndo refreshes the handler's baseline
     * page only when a snapshot was taken in between.
     */
    private boolean _undoAdded;

    private AutoCorrectKeyListener _autoCorrect;

    private boolean _autoCorrectEnabled;

    /**
     * Runnable that refreshes toolbar toggle state from the design pane; checkToggles runs it
     * directly and checkTogglesOnSwingThread queues it.
     */
    private ToggleTrackerUpdater _toggleTrackerUpdater;

    private final XMLConfig _config;

    private final ActionHandler _actionHandler;

    private final ECaret _caret;

    /**
     * Builds the editor in an order the fields depend on: kit and document first, then the design
     * pane that uses the kit, then the code view that copies the design pane's editable flag, then
     * layout, listeners, spell checking and track changes. Steps wrapped in
     * performRunnableOnSwingThread finish before the next line runs, so the fields they set are
     * ready.
     */
    public EPane(EditorCommandHandler edComm, String undoID, final LorvoriaBackgroundChecker checker,
            final boolean readOnly, UndoManager undoManager,
            final OperationManagerImpl operationManagerImpl, UndoRedoHandler undoRedoHandler,
            XMLConfig config, DocumentModifierImpl documentModifier, ToggleTracker toggleTracker,
            ActionHandler actionHandler, ContextPopupMenu contextPopupMenu, Filter filter,
            ECaret caret)
    {
        // The card panel must exist before layoutComponents adds the two scroll panes to it.
        _editLayout = new CardLayout();
        _editPanel = new JPanel(_editLayout);
        _enterWasPressed = false;
        _sStoredPreBody = "";
        _sStoredPostBody = "";
        _cachedSource = "";
        _showParagraphMarkers = false;
        _enableBackGroundChecker = true;
        _config = config;
        _undo = undoManager;
        _operationManager = operationManagerImpl;
        _htmlPaneID = undoID;
        _edCommand = edComm;
        _undoHandler = undoRedoHandler;
        _documentModifier = documentModifier;
        _toggleTracker = toggleTracker;
        _actionHandler = actionHandler;
        _popup = contextPopupMenu;
        _filter = filter;
        _caret = caret;
        UIUtils.setComponentOrientation(this);
        // ToolTipManager is shared by the whole application, so the 10-second dismiss delay
        // applies to every tooltip, not just this pane's.
        setToolTipDismissDelay(10000);
        // Registers this pane so broadcast editor events reach raiseEvent.
        _edCommand.registerEditorListener(this);
        // Must precede pane creation: HTMLPane is built with _htmlKit, and later steps register
        // listeners on _htmlDoc.
        setupSupport();
        // Runs directly on the Swing thread or waits for it, so _htmlPane is assigned before
        // TagClicker and the listeners below use it.
        performRunnableOnSwingThread(new Runnable() {
            public void run() {
                _htmlPane = HTMLPane.createWithEditorKitAndCaret(_caret, _documentModifier, _htmlKit);
                _edCommand.incrementProgress(2, "JTextPane initialised");
                // A read-only editor makes the design view non-editable; setupTextPane copies this
                // to the code view.
                _htmlPane.setEditable(!readOnly);
                if (VersionUtils.isJava4OrAbove()) {
                    _htmlPane.setDragEnabled(true);
                    _htmlPane.setTransferHandler(
                            new LorvoriaTransferHandler(_edCommand, _documentModifier));
                }
                // On Windows the Ctrl+P binding is removed from the design pane's keymap, so that
                // key press is not handled by the pane's own binding.
                if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
                    _htmlPane.getKeymap().removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                            KeyEvent.CTRL_MASK));
                }
                _toggleTrackerUpdater = new ToggleTrackerUpdater(_toggleTracker,
                        _edCommand.getCustomTagController(), _htmlPane, _edCommand);
            }
        });
        // One TagClicker receives both click and motion events from the design pane.
        TagClicker clicker = new TagClicker(_htmlPane);
        _htmlPane.addMouseListener(clicker);
        _htmlPane.addMouseMotionListener(clicker);
        _edCommand.incrementProgress(1, "Initialised tag click listener");
        // The code view is built after the design pane because its editable flag is copied from
        // _htmlPane.
        performRunnableOnSwingThread(new Runnable() {
            public void run() {
                setupTextPane();
            }
        });
        _edCommand.incrementProgress(1, "Laying out components");
        // Both panes must exist here because layoutComponents places them in viewports.
        layoutComponents();
        _htmlPane.addMouseListener(this);
        _htmlPane.addKeyListener(this);
        // Undoable edits on the design document reach undoableEditHappened, which only refreshes
        // undo status for that document.
        _htmlDoc.addUndoableEditListener(this);
        _htmlPane.setRequestFocusEnabled(true);
        _edCommand.incrementProgress(1, "focus listeners initialised");
        _htmlPane.addCaretListener(this);
        _edCommand.incrementProgress(1, "caret listener initialised");

        // Spell checking is wired only when a checker is supplied; createBackgroundChecker can
        // create one later.
        if (checker != null) {
            performRunnableOnSwingThread(new Runnable() {
                public void run() {
                    setBackgroundChecker(checker);
                }
            });

        }
        setNames();
        // Loads thesaurus data ahead of the first lookup.
        EThesaurus.preloadThesaurus(_edCommand);

        //build a manager to handle track changes updates to the UI
        final TrackChangesManager trackChangesManager
        = new TrackChangesManager(_edCommand, _operationManager, _htmlPane, this);
        // The track changes manager is given the licence only when the command handler has one.
        if (_edCommand.getLicense() != null) {
            trackChangesManager.setTrackChangesLicense(_edCommand.getLicense());
        }
        // Queued with invokeLater so it runs after layout work that layoutComponents may itself
        // have queued; the margin indicator needs the design scroll pane in place.
        SwingUtilities.invokeLater (new Runnable () {
            public void run ()
            {
                trackChangesManager.installMarginIndicator(_htmlScrollPane);
                _undoHandler.updateUndoStatus();
                _htmlPane.requestFocus();
            }
        });

        _edCommand.incrementProgress(10, "Finished construction of the EPane");
    }

    void setToolTipDismissDelay(int tooltipDismissDeplay) {
        ToolTipManager.sharedInstance().setDismissDelay(
            tooltipDismissDeplay);
    }

    /**
     * Runs the task on the Swing thread and waits. Exceptions are logged, not rethrown, so a
     * failing step does not stop the caller and later steps see whatever state was set before the
     * failure.
     */
    private void performRunnableOnSwingThread (Runnable runnable) {
        try {
            UIUtils.runOrInvokeAndWait(runnable);
        } catch (Exception e) {
            log.error("Error while initialising", e);
        }
    }

    /**
     * Sets and initializes the spell checking object.
     *
     * @param checker the background checker to use
     */
    private void setBackgroundChecker(LorvoriaBackgroundChecker checker) {
        _backgroundChecker = checker;
        _documentModifier.setBackgroundChecker(_backgroundChecker);
        _autoCorrect
            = new AutoCorrectKeyListener(_htmlPane, _backgroundChecker, _edCommand);
        if ("true".equalsIgnoreCase(_edCommand.getConfig().getItem("spellCheck.startAutoCorrect"))) {
            enableAutoCorrect(false);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addSpellCheckItem();
            }
        });
    }

    /**
     * Start or stop auto correction, autocorrection is only
     * available with an enterprise licence.
     *
     */
    private void handleAutoCorrect() {
        if (_autoCorrectEnabled) {
            disableAutoCorrect();
        } else {
            enableAutoCorrect(true);
        }
    }

    /**
     * Enables autocorrect if edit live is properly licensed.
     *
     * @param startTrial Whether a trial should be started has the user shows indicated they'd
     * like to use autocorrect.
     */
    private void enableAutoCorrect(boolean startTrial) {
        if (LicenseUtils.isLicensedForEnterpriseEdition(
                        _edCommand.getLicense(), startTrial)) {
            _autoCorrectEnabled = true;
            _htmlPane.addKeyListener(_autoCorrect);
        }
    }

    /**
     * Clears the flag and detaches the key listener; calling this when the listener is not
     * attached has no effect on the pane.
     */
    private void disableAutoCorrect() {
        _autoCorrectEnabled = false;
        _htmlPane.removeKeyListener(_autoCorrect);
    }

    /**
     * Creates a new checker, replacing any existing one. Background checking is switched off only
     * when no checker existed yet and config spellCheck.startBackgroundChecking is "false";
     * otherwise the current _enableBackGroundChecker value is kept.
     */
    public void createBackgroundChecker() {
        if (_backgroundChecker == null &&
                _config.getItem("spellCheck.startBackgroundChecking").equalsIgnoreCase("false")) {
            _enableBackGroundChecker = false;
        }
        setBackgroundChecker(
                new LorvoriaBackgroundChecker(URLUtils.getSpellCheckURL(_edCommand),
                _enableBackGroundChecker, _edCommand, _operationManager));
    }

    /**
     * Attaches the checker to the design pane and rechecks the whole document; setDocument calls
     * this again after each document swap.
     */
    public void addSpellCheckItem() {
        if (_backgroundChecker != null) {
            _backgroundChecker.setSpellCheckComponent(_htmlPane);
            _backgroundChecker.recheckAll();
        }
    }

    /**
     * Detaches the checker from the design pane; a later addSpellCheckItem attaches it again.
     */
    protected void removeSpellCheckItem() {
        if (_backgroundChecker != null) {
            _backgroundChecker.removeSpellCheckComponent(_htmlPane);
        }
    }

    /**
     * Assigns component names to both panes; the code view is skipped when it does not exist yet.
     */
    public void setNames() {
        _htmlPane.setName("htmlpane");
        if (_textPane != null) {
            _textPane.setName("textpane");
        }
    }

    /**
     * Builds the code view: a JEditorPane with a syntax editor kit, right-click menu, monospaced
     * font, and listeners that report selection state and record undo.
     */
    protected void setupTextPane() {
        _textPane = new JEditorPane();
        UIUtils.addRightClickMenu(_textPane);
        UIUtils.removeAllFocusTraversalKeys(_textPane);
        // Mark this pane as the code view pane.
        _textPane.putClientProperty("lorvoriaCodeView", "true");
        ((JEditorPane)_textPane).setEditorKit(new SyntaxEditorKit());
        Font currFont = _textPane.getFont();
        // Only the family changes; the existing style and size are kept.
        _textPane.setFont(new Font("monospaced", currFont.getStyle(), currFont.getSize()));
        // Broadcasts whether code view text is selected on every caret move, so
        // selection-dependent controls follow the code view.
        _textPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                if ((_textPane.getSelectionStart() != _textPane.getSelectionEnd())) {
                    _selectionToggle = true;
                    _edCommand.genericTextAction(TextEvent.SOME_TEXT_SELECTED);
                } else {
                    _selectionToggle = false;
                    _edCommand.genericTextAction(TextEvent.NO_TEXT_SELECTED);
                }
            }
        });
        _textPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Briefly show an off-screen frame when the pane doesn't have focus.
                if (!_textPane.hasFocus() && (System.getProperty("os.name").equalsIgnoreCase("linux") ||
                        (EditorCommandHandler.IS_MAC && EditorCommandHandler.IS_IE))){
                    // On Linux, or on a Mac when IS_IE is set, a mouse press in the unfocused code
                    // view briefly shows and disposes a 1x1 frame placed off-screen at (-100,
                    // -100).
                    JFrame jf = new JFrame();
                    jf.setSize(1, 1);
                    jf.setLocation(-100, -100);
                    jf.show();
                    jf.hide();
                    jf.dispose();

                }
            }
        });
        _edCommand.incrementProgress(1, "Source View initialised");
        // Code view edits go to undoableEditHappened; changeViewAction removes this listener while
        // loading text and setCaretPositionWhenSwitchingFromDesignToCodeView adds it back.
        _textPane.getDocument().addUndoableEditListener(this);
        // Key events from the code view reach keyPressed, keyTyped and keyReleased, which return
        // at once while _bSource is true.
        _textPane.addKeyListener(this);

        // The code view is only editable when the design view is.
        _textPane.setEditable(_htmlPane.isEditable());
    }

    /**
     * Creates the editor kit and document on the Swing thread and waits. A token threshold of 100
     * makes the parser insert content into the document in batches of that many tokens.
     */
    protected void setupSupport() {
        performRunnableOnSwingThread(new Runnable(){
            public void run() {
                _htmlKit = createEditorKit();
                _htmlDoc = createHTMLDocument();
                _htmlDoc.setParser(_htmlKit.getParser());
                _htmlDoc.setTokenThreshold(100);
                // Turns on typing undo for the new document unless this pane already listens to
                // it.
                if (!isDocumentListenerRegistered()) {
                    enableUndo();
                }
            }
        });

    }

    /**
     * Wraps each pane in its own EViewPort and scroll pane, adds them as cards "design" and
     * "html", and puts the card panel in the centre; the card names must match those passed to
     * _editLayout.show elsewhere.
     */
    protected void layoutComponents() {
        // Removing the focus traversal keys from this panel keeps Tab and Shift+Tab from being
        // used for focus changes.
        UIUtils.removeAllFocusTraversalKeys(this);

        _htmlScrollPane = new JScrollPane();
        UIUtils.setComponentOrientation(_htmlScrollPane);
        _textScrollPane = new JScrollPane();
        UIUtils.setComponentOrientation(_textScrollPane);
        // runOrInvokeLater may defer this block until after the constructor returns when the
        // caller is not on the Swing thread.
        UIUtils.runOrInvokeLater(new Runnable() {
            public void run() {
                EViewPort htmlViewPort = new EViewPort(_edCommand);
                EViewPort textViewPort = new EViewPort(_edCommand);
                htmlViewPort.setView(_htmlPane);
                textViewPort.setView(_textPane);
                _htmlScrollPane.setViewport(htmlViewPort);
                _textScrollPane.setViewport(textViewPort);

                _editPanel.add(_htmlScrollPane, "design");
                _editPanel.add(_textScrollPane, "html");

                // Both views always show a vertical scroll bar; horizontal bars appear only when
                // needed.
                _htmlScrollPane.setVerticalScrollBarPolicy(
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                _htmlScrollPane.setHorizontalScrollBarPolicy(
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                _textScrollPane.setVerticalScrollBarPolicy(
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                _textScrollPane.setHorizontalScrollBarPolicy(
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                setLayout(new BorderLayout());
                add(_editPanel, BorderLayout.CENTER);
            }
        });
    }

    /**
     * Identity check against the current _htmlDoc's document listeners. Throughout this class,
     * "registered" means typing undo is being recorded; because _htmlDoc is replaced on each load,
     * the answer refers to the current document only.
     */
    protected boolean isDocumentListenerRegistered() {
        java.util.EventListener[] docList = _htmlDoc.getListeners(DocumentListener.class);
        for (int x = 0; x < docList.length; x++) {
            if (docList[x] == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the design view from a stored snapshot, as undo and redo do. The enabled flag,
     * caret, selection and base URL are saved first and restored after the new document is loaded.
     * Typing undo is re-enabled only if it was on at entry, and the result becomes the undo
     * handler's baseline page.
     */
    protected void refreshPaneWithNewSource(String source) {
        // Track-changes data is pulled out of the snapshot into the operation manager before the
        // HTML is parsed.
        source = _operationManager.extractTrackChangesData(source);
        boolean enabled = _htmlDoc.isEnabled();
        boolean bAddListener = checkForListenerAndDisableUndo();
        int oldCaretPosition = _htmlPane.getCaretPosition();
        int oldStartPosition = _htmlPane.getSelectionStart();
        int oldEndPosition = _htmlPane.getSelectionEnd();
        URL baseURL = _htmlDoc.getBase();
        // Replaces _htmlDoc with a new instance, so the base URL saved above must be set again and
        // the undo listener re-added below.
        loadContentsIntoDoc(source);
        _htmlDoc.setBase(baseURL);
        setDocument(_htmlDoc);
        _htmlDoc.addUndoableEditListener(this);
        // Restore the caret and selection in the new document.
        try {
            // If the old offsets do not fit the new document, the caret goes to the last offset
            // instead. For example, an old caret at 120 in a new document of length 80 throws
            // IllegalArgumentException and the caret lands at 79; with length 0 it lands at 0.
            _htmlPane.setCaretPosition(oldCaretPosition);
            setHtmlPaneSelection(oldStartPosition, oldEndPosition);
        } catch (IllegalArgumentException e) {
            try {
                _htmlPane.setCaretPosition(Math.max(0, _htmlDoc.getLength()-1));
            } catch (IllegalArgumentException e2) {
                log.debug("Failed to reset caret position.", e2);
            }
        }
        _htmlDoc.setEnabled(enabled);
        enableUndoIfWasListening(bAddListener);
        // The restored caret position may be illegal for the ECaret, for example inside content it
        // does not allow, so it is checked after the document changes.
        getECaret().checkDotIsLegal();
        _undoHandler.setOldPage(getText(), getCaretState());
    }

    /**
     * Central dispatcher for editor events. A view switch is handled first, then new, open, save
     * and repository file actions. In the code view, formatting commands wrap the code view
     * selection in tags and mark the event handled, which returns before the shared handlers run;
     * unhandled events fall through to the shared handlers, and handlers that apply to the design
     * view only check _bSource themselves. In the design view, table, list, image and
     * paste-special actions run before the shared handlers.
     */
    public void raiseEvent(TextEvent e) {
        // && binds tighter than ||, so the view changes only when the event asks for the view that
        // is not currently shown.
        if (_bSource&&e.getActionCommand() == TextEvent.DESIGN_VIEW_ACTION
            || !_bSource&&e.getActionCommand() == TextEvent.TEXT_VIEW_ACTION) {
            changeViewAction();
        }
        if (e.getActionCommand() == TextEvent.SAVE_ACTION) {
            saveFile();
            _htmlPane.requestFocus();
        }
        if (e.getActionCommand() == TextEvent.SAVE_AS_ACTION) {
            // 219 is the Languages string id used for the Save As dialog title; saveFile falls
            // back to saveAs(218).
            saveAs(219);
            _htmlPane.requestFocus();
        }
        // New and Open first ask to save a dirty document; checkSave returns false on cancel or a
        // failed save, and the current document is then kept.
        if (e.getActionCommand() == TextEvent.NEW_ACTION) {
            if (_edCommand.isDirty()) {
                if (checkSave()) {
                    resetPane();
                }
            } else {
                resetPane();
            }
            _htmlPane.requestFocus();
        }
        if (e.getActionCommand() == TextEvent.OPEN_ACTION) {
            if (_edCommand.isDirty()) {
                if (checkSave()) {
                    openFile();
                }
            } else {
                openFile();
            }
            _htmlPane.requestFocus();
        }
        if (e.getActionCommand() == TextEvent.DAV_OPEN_ACTION) {
            if (_edCommand.isDirty()) {
                if (checkSave()) {
                    openDavFile();
                }
            } else {
                openDavFile();
            }
        } else if (e.getActionCommand() == TextEvent.DAV_SAVE_ACTION) {
            saveDavFile();
        } else if (e.getActionCommand() == TextEvent.DAV_SAVEAS_ACTION) {
            saveDavFileAs();
        }
        if (_bSource) {
            // Code view commands act on the code view text: undo and redo use the Swing
            // UndoManager, and formatting commands wrap the selection in the matching tags.
            switch (e.getActionCommand()) {
            case TextEvent.REDO_ACTION:
                try {
                    _undo.redo();
                    updateCanUndoRedoStatus();
                } catch(Exception exp) {
                    log.debug("Failed to redo.", exp);
                }
                break;
            case TextEvent.UNDO_ACTION:
                try {
                    _undo.undo();
                    updateCanUndoRedoStatus();
                } catch(Exception exp) {
                    log.debug("Failed to undo.", exp);
                }
                break;
            case TextEvent.SELECT_ALL_ACTION:
                _textPane.selectAll();
                break;
            case TextEvent.UNDERLINE_ACTION:
                replaceTextPaneSelection("<span style=\" text-decoration: underline;\">", "</span>");
                e.setHandled(true);
                break;
            case TextEvent.ITALIC_ACTION:
                replaceTextPaneSelection("<em>", "</em>");
                e.setHandled(true);
                break;
            case TextEvent.BOLD_ACTION:
                replaceTextPaneSelection("<strong>", "</strong>");
                e.setHandled(true);
                break;
            case TextEvent.ORDERED_LIST_ACTION:
                replaceTextPaneSelection("<ol><li>", "</li></ol>");
                e.setHandled(true);
                break;
            case TextEvent.UNORDERED_LIST_ACTION:
                replaceTextPaneSelection("<ul><li>", "</li></ul>");
                e.setHandled(true);
                break;
            case TextEvent.FONT_SIZE_ACTION:
                replaceTextPaneSelection("<span style=\" font-size: " + FontSizeUtils.getFontSizeFromEvent(e) + ";\">", "</span>");
                e.setHandled(true);
                break;
            case TextEvent.FONT_TYPE_ACTION:
                replaceTextPaneSelection("<span style=\" font-family: " + e.getExtraString() + ";\">", "</span>");
                e.setHandled(true);
                break;
            case TextEvent.FONT_STYLE_ACTION:
                insertFontStyleInCodeView(e);
                e.setHandled(true);
                break;
            // The whole code view text is replaced with the filter's reformatted version; the
            // event is not marked handled, so it continues to the shared handlers.
            case TextEvent.REFORMAT:
                _textPane.setText(_filter.reformat(_textPane.getText()));
                break;
            }

            UIUtils.requestFocusOnSwingThread(_textPane);

            // Handled code view commands stop here so the design view handlers for the same
            // command do not also run.
            if (e.isHandled()) {
                return;
            }
        }
        else {
            // Design view only: actions that edit the design document directly.
            if (e.getActionCommand() == TextEvent.MENU_COLOR_ACTION) {
                handleMenuColorAction(e);
            }
            if (e.getActionCommand() == TextEvent.UNORDERED_LIST_ACTION) {
                handleUnorderedListAction();
            }
            if (e.getActionCommand() == TextEvent.ORDERED_LIST_ACTION) {
                handleOrderedListAction();
            }
            if (e.getActionCommand() == TextEvent.IMAGE_PROPERTIES_ACTION) {
                handleImageProperties();
            }
            if (e.getActionCommand() == TextEvent.EDIT_CUSTOM_TAG_ACTION) {
                handleEditCustomTag();
            }
            if (e.getActionCommand() == TextEvent.INSERT_LOCAL_IMAGE_ACTION) {
                handleInsertLocalImage();
            }
            if (e.getActionCommand() == TextEvent.INSERT_IMAGE_ACTION) {
                handleInsertImageAction();
            }
            if (e.getActionCommand() == TextEvent.CELL_PROPERTIES_ACTION) {
                handleCellProperties();
            }

            if (e.getActionCommand() == TextEvent.DELETE_ROW_ACTION) {
                ECaret eCaret = _htmlPane.getECaret();
                handleDeleteRow(eCaret.getSelection());
            }
            if (e.getActionCommand() == TextEvent.DELETE_COLUMN_ACTION) {
                ECaret eCaret = _htmlPane.getECaret();
                handleDeleteColumn(eCaret.getSelection());
            }
            if (e.getActionCommand() == TextEvent.DELETE_CELL_ACTION) {
                handleDeleteCell();
            }
            if (e.getActionCommand() == TextEvent.INSERT_CELL_ACTION) {
                handleInsertCell();
            }
            if (e.getActionCommand() == TextEvent.INSERT_ROW_COLUMN_ACTION) {
                handleInsertRowCol();
            }
            if (e.getActionCommand() == TextEvent.INSERT_ROW_ACTION) {
                handleInsertRow();
            }
            if (e.getActionCommand() == TextEvent.INSERT_COLUMN_ACTION) {
                handleInsertColumn();
            }
            if (e.getActionCommand() == TextEvent.MERGE_ACTION) {
                handleMergeCells();
            }
            if (e.getActionCommand() == TextEvent.PASTE_SPECIAL_ACTION) {
                handlePasteSpecial();
            }
        }


        // Spelling, thesaurus, custom actions and the rest below run in either view.
        if (e.getActionCommand() == TextEvent.SPELLING_ACTION) {
            checkSpelling();
        }
        if (e.getActionCommand() == TextEvent.THESAURUS_DIALOG_ACTION) {
            EThesaurus.showDialog(_edCommand, _htmlPane);
        }

        if (e.getActionCommand() == TextEvent.CUSTOM_ACTION) {
            handleCustomAction(e);
        }

        if (e.getActionCommand() == TextEvent.WORD_COUNT_ACTION) {
            wordCount();
            _htmlPane.requestFocus();
        }
        if (e.getActionCommand() == TextEvent.EDIT_MATHML_ACTION) {
            MathMLEditor.editMathML(_documentModifier, _edCommand, _htmlPane);
        }
        else if (e.getActionCommand() == TextEvent.INSERT_MATHML_ACTION) {
            MathMLEditor.insertMathML(_documentModifier, _edCommand, _htmlPane);
        }
        // The wait and default cursors are applied to both panes.
        if (e.getActionCommand() == TextEvent.WAIT_CURSOR_ACTION) {
            handleWaitCursor();
        }
        else if (e.getActionCommand() == TextEvent.DEFAULT_CURSOR_ACTION) {
            handleDefaultCursor();
        }
        else
        if (e.getActionCommand() == TextEvent.SHOW_CONTEXT_MENU) {
            showPopup(((MouseEvent)e.getExtraObject()).getPoint());
        }
        else
        if (e.getActionCommand() == TextEvent.TAB_CHANGED_ACTION) {
            tabChangedTo(e.getExtraInt());
        }
        if (e.getActionCommand() == TextEvent.MENU_HIGHLIGHT_ACTION) {
            handleMenuHighlight(e);
        }
        // Shared handlers. Those that make structural changes take an undo snapshot themselves,
        // and most finish by refreshing toolbar toggles and returning focus to the design pane.
        switch (e.getActionCommand()) {
        case TextEvent.REDO_ACTION:
            handleRedoAction(e);
            break;
        case TextEvent.UNDO_ACTION:
            handleUndoAction(e);
            break;
        case TextEvent.CUT_ACTION:
            cut();
            break;
        case TextEvent.COPY_ACTION:
            copy();
            break;
        case TextEvent.PASTE_ACTION:
            paste();
            break;
        case TextEvent.SELECT_ALL_ACTION:
            selectAll();
            _htmlPane.requestFocus();
            break;
        case TextEvent.ALIGN_RIGHT_ACTION:
            handleAlignRight();
            break;
        case TextEvent.ALIGN_LEFT_ACTION:
            handleAlignLeft();
            break;
        case TextEvent.ALIGN_CENTER_ACTION:
            handleAlignCenter();
            break;
        case TextEvent.UNDERLINE_ACTION:
            handleUnderline();
            break;
        case TextEvent.ITALIC_ACTION:
            handleItalic();
            break;
        case TextEvent.BOLD_ACTION:
            handleBold();
            break;
        case TextEvent.INSERT_SYMBOL_ACTION:
            SymbolHandler.showSymbolDialog(_htmlPane, _documentModifier, _edCommand, _config);
            _htmlPane.requestFocus();
            break;
        case TextEvent.SPLIT_ACTION:
            handleSplitCell();
            break;
        case TextEvent.TABLE_PROPERTIES_ACTION:
            handleTableProperties();
            break;
        case TextEvent.INSERT_TABLE_ACTION:
            handleInsertTable();
            break;
        case TextEvent.INSERT_HR_ACTION:
            HRUtils.hrAction(_edCommand, this, _htmlPane);
            break;
        case TextEvent.HYPERLINK_ACTION:
            doHyperlinkAction();
            break;
        case TextEvent.BOOKMARK_ACTION:
            handleBookmark();
            break;
        case TextEvent.INDENT_ACTION:
        case TextEvent.OUTDENT_ACTION:
            handleIndentOutdent(e);
            break;
        case TextEvent.FONT_SIZE_ACTION:
            handleFontSize(e);
            break;
        case TextEvent.FONT_TYPE_ACTION:
            handleFontType(e);
            break;
        case TextEvent.FONT_STYLE_ACTION:
            applyStyle(e.getExtraObject());
            break;
        case TextEvent.FIND_ACTION:
            handleFind();
            break;
        case TextEvent.GRIDLINES_ACTION:
            handleGridlines();
            break;
        case TextEvent.SUP_ACTION:
            handleSup();
            break;
        case TextEvent.SUB_ACTION:
            handleSub();
            break;
        case TextEvent.REMOVE_FORMATTING_ACTION:
            handleRemoveFormatting();
            break;
        case TextEvent.LIST_PROPERTIES_ACTION:
            doListPropertiesAction();
            break;
        case TextEvent.STRIKE_ACTION:
            handleStrike();
            break;
        case TextEvent.CUSTOM_INLINE_ACTION:
            handleCustomInlineAction(e);
            break;
        case TextEvent.COLUMN_PROPERTIES_ACTION:
            TableProperties.columnProperties(_htmlPane, _htmlDoc, _edCommand, _documentModifier);
            _htmlPane.requestFocus();
            break;
        case TextEvent.ROW_PROPERTIES_ACTION:
            TableProperties.rowProperties(_htmlPane, _htmlDoc, _edCommand, _documentModifier);
            _htmlPane.requestFocus();
            break;
        // Lets other components ask this pane for an undo snapshot of the current design document.
        case TextEvent.ADD_UNDO:
            addUndo();
            break;
        case TextEvent.SELECT_NODE_ACTION:
            handleSelectNode(e);
            break;
        case TextEvent.SHOW_DOCUMENT_NAVIGATOR_ACTION:
            handleShowDocumentNavigator();
            break;
        case TextEvent.LOADING_COMPLETE:
            handleLoadingComplete();
            break;
        case TextEvent.DISABLE_UNDO:
            disableUndo(e);
            break;
        case TextEvent.ENABLE_UNDO:
            enableUndo();
            break;
        case TextEvent.INSERT_COMMENT:
            InsertCommentAction.insertComment(_edCommand, _htmlPane);
            _htmlPane.requestFocus();
            break;
        case TextEvent.DOUBLE_CLICK_ACTION:
            handleDoubleClick(e);
            break;
        case TextEvent.PARAGRAPH_MARKER_ACTION:
            handleParagraphMarkerAction();
            break;
        case TextEvent.PARAGRAPH_MARKER_UPDATE_ON:
            _showParagraphMarkers = true;
            break;
        case TextEvent.PARAGRAPH_MARKER_UPDATE_OFF:
            _showParagraphMarkers = false;
            break;
        case TextEvent.INSERT_TABLE_WIZARD_ACTION:
            handleInsertTableWizard(e);
            break;
        case TextEvent.REMOVE_HYPERLINK_ACTION:
            HyperLinkUtils.removeHyperlink(_documentModifier, _htmlPane);
            checkTogglesOnSwingThread();
            break;
        case TextEvent.BACKGROUND_SPELL_CHECKING:
            handleBackgroundSpellChecking(e.getExtraString());
            break;
        case TextEvent.HR_PROPERTIES_ACTION:
            HRUtils.showHRPropertiesDialog(_documentModifier, _htmlPane, _edCommand);
            _htmlPane.requestFocus();
            break;
        case TextEvent.INSERT_OBJECT_ACTION:
            ObjectTagUtils.insertObject(_htmlPane, _edCommand);
            _htmlPane.requestFocus();
            break;
        case TextEvent.OBJECT_PROPERTIES_ACTION:
            ObjectTagUtils.showObjectPropertiesDialog(_documentModifier, _htmlPane, _edCommand);
            _htmlPane.requestFocus();
            break;
        case TextEvent.FORMAT_PAINTER_ACTION:
            handleFormatPainterAction();
            break;
        // Event code 253 stops showing the caret when the pane is unfocused and returns focus to
        // the design pane.
        case 253:
            getECaret().setShowWhenNotFocussed(false);
            _htmlPane.requestFocus();
            break;
        case TextEvent.REINITIALIZE:
            handleReinitialize();
            break;
        case TextEvent.INSERT_DATE_TIME_ACTION:
            handleInsertDateTime();
            break;
        // getSource() runs even in the code view, where it reparses the code view text into the
        // design document; the code view text is then used for printing, with the base URL as a
        // string or "" when none is set.
        case TextEvent.PRINT_ACTION: {
            String html = getSource();
            if (_bSource) {
                html = _textPane.getText();
            }
            PrintAction.print(html, _edCommand,
                    _htmlDoc.getBase() == null ? "" : _htmlDoc.getBase().toExternalForm(), _bSource);
            break;
        }
        case TextEvent.FORM_PROPERTIES_ACTION:
            FormsUtils.showFormPropertiesDialog(_htmlPane);
            break;
        case TextEvent.FORM_FIELD_PROPERTIES_ACTION:
            FormsUtils.handleFormFieldPropertiesAction(_documentModifier, _htmlPane);
            break;
        // The styles combo is filled once a menu bar or toolbar exists to show it.
        case TextEvent.MENUBAR_CREATED:
        case TextEvent.TOOLBAR_CREATED:
            populateStylesCombo();
            break;
        case TextEvent.INSERT_FORM_ACTION:
            handleInsertForm();
            break;
        case TextEvent.INSERT_TEXT_FIELD_ACTION:
            handleInsertTextField();
            break;
        case TextEvent.INSERT_PASSWORD_FIELD_ACTION:
            handleInsertPasswordField();
            break;
        case TextEvent.INSERT_HIDDEN_FIELD_ACTION:
            handleInsertHiddenField();
            break;
        case TextEvent.INSERT_FILE_FIELD_ACTION:
            handleInsertFileField();
            break;
        case TextEvent.INSERT_BUTTON_FIELD_ACTION:
            handleInsertButtonField();
            break;
        case TextEvent.INSERT_SUBMIT_FIELD_ACTION:
            handleInsertSubmitField();
            break;
        case TextEvent.INSERT_RESET_FIELD_ACTION:
            handleInsertResetField();
            break;
        case TextEvent.INSERT_CHECKBOX_FIELD_ACTION:
            handleInsertCheckboxField();
            break;
        case TextEvent.INSERT_RADIO_FIELD_ACTION:
            handleInsertRadioField();
            break;
        case TextEvent.INSERT_TEXTAREA_FIELD_ACTION:
            handleInsertTextAreaField();
            break;
        case TextEvent.INSERT_SELECT_FIELD_ACTION:
            handleInsertSelectField();
            break;
        case TextEvent.INSERT_IMAGE_FIELD_ACTION:
            handleInsertImageField();
            break;
        case TextEvent.DISPLAY_ACCESSIBILITY_REPORT_ACTION:
            getECaret().setShowWhenNotFocussed(true);
            AccessibilityChecker.displayReport(_edCommand, _htmlPane,
                    JOptionPane.getFrameForComponent(this),
                    _edCommand.getCharset(), _htmlDoc);
            break;
        // The event's extra object must be a Position; setCaretPosition clamps it to the document
        // length.
        case TextEvent.SET_CARET_POSITION:
            setCaretPosition((Position)e.getExtraObject());
            break;
        case TextEvent.TABLE_AUTOFIT:
            autoSizeTable();
            break;
        case TextEvent.REPLACE_WORD_ACTION:
            handleReplaceWord(e);
            break;
        case TextEvent.REMOVE_BOOKMARK_ACTION:
            handleRemoveBookmark();
            break;
        // After a tracked change is accepted or rejected, toggles are refreshed and the result is
        // recorded as an undo snapshot.
        case TextEvent.ACCEPT_CHANGE_ACTION:
        case TextEvent.REJECT_CHANGE_ACTION:
        case TextEvent.ACCEPT_ALL_CHANGES_ACTION:
        case TextEvent.REJECT_ALL_CHANGES_ACTION:
            checkTogglesOnSwingThread();
            addUndo();
            break;
        case TextEvent.SELECT_OPERATION_ACTION:
        case TextEvent.NEXT_OPERATION_ACTION:
        case TextEvent.PREVIOUS_OPERATION_ACTION:
        case TextEvent.ENABLE_CHANGE_RENDERING_ACTION:
        case TextEvent.DISABLE_CHANGE_RENDERING_ACTION:
            checkTogglesOnSwingThread();
            break;
        case TextEvent.IMPORT_WORD_DOCUMENT:
            importWordDocument(e.getExtraObject());
            break;
        case TextEvent.LOG_CURRENT_STATE:
            logCurrentState();
            break;
        case TextEvent.SECTION_PROPERTIES_ACTION:
            DivProperties.showDivPropertiesDialog(_htmlPane, _documentModifier);
            break;
        case TextEvent.CREATE_SECTION_ACTION:
            createDiv();
            break;
        case TextEvent.REMOVE_SECTION_ACTION:
            removeDiv();
            break;
        case TextEvent.AUTO_CORRECT:
            handleAutoCorrect();
            break;
        case TextEvent.UPDATE_STATE:
            checkTogglesOnSwingThread();
            break;
        }
    }


    /**
     * Broadcasts the code view UndoManager's state as the strings "true" or "false" for the undo
     * and redo controls.
     */
    public void updateCanUndoRedoStatus() {
        _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CAN_UNDO, ""+_undo.canUndo(), 0));
        _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CAN_REDO, ""+_undo.canRedo(), 0));
    }


    /**
     * Unwraps the DIV at the caret or selection. Tracked changes inside it are accepted, its
     * children are serialized as inner HTML, the DIV is removed, and the content is reinserted at
     * the caret. Implied paragraphs beside it are then converted to P and the caret steps back one
     * character. Typing undo is flushed before and after.
     */
    private void removeDiv() {
        flushTyping();
        Element el = findDiv();
        if (el == null) {
            log.warn("Attempt to delete section when not in a DIV tag");
            return;
        }

        Element parent = el.getParentElement();
        int indexInParent = ElementUtils.getIndexInParent(el);

        // Pending tracked changes within the DIV's range are accepted before its content is
        // captured.
        TrackChangesUtils.acceptChangesInRange(_edCommand, el.getStartOffset(), el.getEndOffset());
        String html = getDivContents(el);


        if (log.isDebugEnabled()) {
            log.debug("Removing DIV with contents: " + html);
        }

        try {
            int startOffset = el.getStartOffset();
            int endOffset = el.getEndOffset();

            // When the modifier reports that the removal was not applied, the caret moves to the
            // DIV's old end offset, so the content is inserted there.
            boolean applied = _documentModifier.remove(startOffset, endOffset);
            if (!applied) {
                _htmlPane.setCaretPosition(endOffset);
            }

            // The removed DIV's first child sets the leading tag for the reinsertion; an implied
            // paragraph counts as P.
            HTML.Tag divFirstChildTag = ElementUtils.getTag(el.getElement(0));
            if (divFirstChildTag == HTML.Tag.IMPLIED) {
                divFirstChildTag = HTML.Tag.P;
            }

            _documentModifier.insertHtml(_htmlPane.getCaretPosition(), html, divFirstChildTag, el.getParentElement());
            // The neighbours are looked up by the index the DIV had before removal. For a DIV that
            // was child 2, children 1 and 3 of the parent are checked, the second only if the
            // parent still has that many children.
            if (indexInParent > 0) {
                convertElementToPIfImplied(parent.getElement(indexInParent - 1));
            }
            if ((indexInParent + 1) < parent.getElementCount()) {
                convertElementToPIfImplied(parent.getElement(indexInParent + 1));
            }
            _htmlPane.setCaretPosition(_htmlPane.getCaretPosition() - 1);
        } catch (BadLocationException e) {
            log.error("Unable to remove div", e);
        }

        flushTyping();
    }


    private void convertElementToPIfImplied(Element element) {
        if (ElementUtils.getTag(element) == HTML.Tag.IMPLIED) {
            convertElementFromImpliedToP(element);
        }
    }


    /**
     * Uses the single selected element when exactly one is selected, otherwise the character
     * element at the caret, and returns its nearest DIV ancestor, or null when there is none.
     */
    private Element findDiv() {
        Element el;
        List selectedElements = _htmlPane.getECaret().getSelectedElements();
        if (selectedElements.size() == 1) {
            el = (Element) selectedElements.get(0);
        } else {
            el = _htmlDoc.getCharacterElement(_htmlPane.getCaretPosition());
        }
        el = ElementUtils.getAncestorWithTag(HTML.Tag.DIV, el);
        return el;
    }


    /**
     * Serializes the DIV's range, applies the user-setting filter, then strips the tags of the
     * DIV's ancestors and the div tag itself, leaving only its inner HTML. Implied children are
     * converted to P first so they are written as paragraphs. Any failure yields "".
     */
    private String getDivContents(Element el) {
        int startOffset = el.getStartOffset();
        int endOffset = el.getEndOffset();

        String html;
        for (int i = 0; i < el.getElementCount(); i++) {
            Element child = el.getElement(i);
            convertElementToPIfImplied(child);
        }

        try {
            StringWriter wString = new StringWriter();
            HTMLWriter wHTMLWrite = new LorvoriaHTMLWriter(wString, _htmlDoc, startOffset, endOffset - startOffset, _config);
            wHTMLWrite.write();
            String sTemp = wString.toString();

            Filter filter = new Filter(_edCommand);
            sTemp = filter.filterHTMLUserSettings(sTemp);

            List l = LorvoriaHTMLWriter.getParentTags(el);
            l.add("div");
            sTemp = LorvoriaHTMLWriter.stripParentTags(sTemp, l);

            html = sTemp;
        } catch (Exception exception) {
            log.error("Failed to find currently selected text.", exception);
            html = "";
        }
        return html;
    }


    /**
     * Sets the element's name attribute to P directly on the document, bypassing the
     * DocumentModifier.
     */
    private void convertElementFromImpliedToP(Element child) {
        SimpleAttributeSet add = new SimpleAttributeSet();
        add.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
        _htmlDoc.setElementAttributes(child, add, null);
    }


    /**
     * Wraps the current selection in a new DIV. The selection's HTML is captured, a DIV holding it
     * is inserted at or just after the selection end, and then the original selection is removed.
     * Empty paragraphs added around the DIV are removed when the captured HTML contained tags, and
     * the caret ends inside the DIV.
     */
    private void createDiv() {
        flushTyping();
        // Empty when nothing is selected, which inserts an empty DIV.
        String html = getHtmlOfSelectedText();

        int start = _htmlPane.getSelectionStart();
        int end = _htmlPane.getSelectionEnd();
        // Normalized, so a selection made backwards gives the same range.
        int selectionStart = Math.min(start, end);
        int selectionEnd = Math.max(start, end);
        int insertPoint = selectionEnd;

        insertPoint = adjustInsertPointToBeAfterSingleElement(selectionStart, selectionEnd, insertPoint);

        try {
            // Positions move with later inserts and removals, so these two still mark the offsets
            // around the inserted DIV after the original selection has been removed.
            Position endOffset = _htmlDoc.createPosition(insertPoint);
            Position startOffset = _htmlDoc.createPosition(insertPoint - 1);
            // In element-selection mode the paragraph is looked up one character before the
            // selection end.
            int endParaLoc = selectionEnd;
            if (_htmlPane.getECaret().isElementSelectionMode()) {
                endParaLoc--;
            }
            Element el = _htmlDoc.getParagraphElement(endParaLoc);

            // The modifier ignores the last-temporary-paragraph request only while the caret moves
            // to the selection end, and the setting is restored straight after.
            _documentModifier.ignoreRequestForLastTemporaryParagraph(true);
            _htmlPane.setCaretPosition(selectionEnd);
            _documentModifier.ignoreRequestForLastTemporaryParagraph(false);

            // On Java 1.4 an insert point past the document length is clamped to the length.
            if (VersionUtils.isJava4() && (insertPoint > (_htmlDoc.getLength()))) {
                insertPoint = _htmlDoc.getLength();
            }
            _documentModifier.insertHtml(insertPoint, "<div>" + html + "</div>", HTML.Tag.DIV,
                    ElementUtils.getDivInsertionAncestor(el));

            // The selection can be removed after the insert because the DIV goes in at or after
            // selectionEnd, so the selection's offsets have not shifted.
            CustomAction.removeSelection(_documentModifier, _htmlDoc, selectionStart, selectionEnd);

            // Cleanup of extra paragraphs is needed only when the captured HTML contains markup.
            if (html.indexOf('<') != -1) {
                doEndStuff(startOffset.getOffset(), endOffset.getOffset());
            }

            // Never below 0.
            _htmlPane.setCaretPosition(Math.max(0, endOffset.getOffset()-1));
        } catch (BadLocationException e) {
            log.error("Failed to insert DIV", e);
        }
        flushTyping();
    }


    /**
     * Finds the paragraph just before the end offset, its parent (the DIV) and that element's
     * parent. Extra empty paragraphs are removed unless that outer parent is LI, DIV or TD, or is
     * a BODY with exactly one child.
     */
    private void doEndStuff(int startOffset, int endOffset) throws BadLocationException {
        Element elment = _htmlDoc.getParagraphElement(endOffset - 1);
        Element div = elment.getParentElement();
        Element parent = div.getParentElement();
        HTML.Tag parentTag = ElementUtils.getTag(parent);
        if (parentTag != HTML.Tag.LI && parentTag != HTML.Tag.DIV && parentTag != HTML.Tag.TD
                && (parentTag != HTML.Tag.BODY || (parent.getElementCount() != 1))) {
            removeExtraAddedParagraphs(startOffset, endOffset);
        }
    }


    /**
     * Removes an empty P at either tracked offset; other tags, and paragraphs holding text, are
     * left alone.
     */
    private void removeExtraAddedParagraphs(int startOffset, int endOffset) throws BadLocationException {
        Element startParagraph = _htmlDoc.getParagraphElement(startOffset);
        Element endParagraph = _htmlDoc.getParagraphElement(endOffset);
        if (ElementUtils.getTag(startParagraph) == HTML.Tag.P && isEmptyParagraph(startParagraph)) {
            _documentModifier.remove(startParagraph);
        }
        if (ElementUtils.getTag(endParagraph) == HTML.Tag.P && isEmptyParagraph(endParagraph)) {
            _documentModifier.remove(endParagraph);
        }
    }


    /**
     * A paragraph holding only its closing newline spans one character, for example start 10 and
     * end 11.
     */
    private boolean isEmptyParagraph(Element paragraph) {
        return paragraph.getStartOffset() + 1 == paragraph.getEndOffset();
    }


    /**
     * Returns "" when nothing is selected. Otherwise event code 300 is broadcast first, and the
     * selection's HTML is then read through EventUtils.getSelectedText.
     */
    private String getHtmlOfSelectedText() {
        String html = "";
        if (_htmlPane.getSelectionStart() != _htmlPane.getSelectionEnd()) {
            broadcastBasicEvent(300);
            html = EventUtils.getSelectedText(_edCommand);
        }
        if (log.isDebugEnabled() && html.length() > 0) {
            log.debug("Creating DIV around HTML: " + html);
        }
        return html;
    }


    /**
     * Moves the insert point one past the selection when the selection starts and ends under the
     * same parent and ends on the parent's last character. For a parent spanning 10 to 25 and a
     * selection ending at 24, 24 equals 25 - 1, so the insert point becomes 25.
     */
    private int adjustInsertPointToBeAfterSingleElement(int selectionStart, int selectionEnd, int insertPoint) {
        Element startChar = _htmlDoc.getCharacterElement(selectionStart);
        Element endChar = _htmlDoc.getCharacterElement(selectionEnd);
        if (startChar.getParentElement() == endChar.getParentElement()
                && selectionEnd == (endChar.getParentElement().getEndOffset() - 1)) {
            insertPoint++;
        }
        return insertPoint;
    }


    /**
     * Builds tags from the style: its tag, or SPAN when it has none, plus a class attribute when
     * one is set. Tag P with class "note" gives <p class="note"> and </p> around the selection.
     */
    private void insertFontStyleInCodeView(TextEvent e) {
        UpdatingStyleAction action = ensureStyleIsUpdatingStyleAction(e.getExtraObject());
        HTML.Tag tag = action.getTag();
        if (tag == null) {
            tag = HTML.Tag.SPAN;
        }
        String openTag = tag.toString();

        if (action.getStyleClass() != null) {
            openTag = openTag + " class=\"" + action.getStyleClass() + "\"";
        }

        replaceTextPaneSelection("<" + openTag + ">", "</" + tag.toString() + ">");
    }


    /**
     * Wraps the code view selection in the two strings and reselects the original text. For a
     * selection 5 to 9 wrapped with "<em>" (4 characters), the new selection is 9 to 13; with no
     * selection the caret ends up between the two tags.
     */
    void replaceTextPaneSelection(String beforeCursor, String afterCursor) {
        int caretPos = _textPane.getSelectionStart();
        int endPos = _textPane.getSelectionEnd();
        String selectedText = _textPane.getSelectedText();
        if (selectedText == null) {
            selectedText = "";
        }
        insertTextToTextPane(beforeCursor + selectedText + afterCursor);
        _textPane.setSelectionStart(caretPos + beforeCursor.length());
        _textPane.setSelectionEnd(endPos + beforeCursor.length());
    }


    // This method is used so all code view changes are undoable at once, instead of
    // undoing character by character.
    private void insertTextToTextPane(String text) {
        // While the flag is set, the removal and insertion made by replaceSelection are collected
        // into one CompoundEdit, which is then added to _undo as a single step.
        _compoundTextUndo = true;
        _textPane.replaceSelection(text);
        _compoundTextUndo = false;
        mergeCompoundTextEdits();
    }


    private void handleLoadingComplete() {
        checkIfTrackChangesShouldBeEnabled();
    }


    /**
     * Only with debug logging enabled; the document dump goes to System.err, not the log.
     */
    private void logCurrentState() {
        if (log.isDebugEnabled()) {
            log.debug("Current source: " + getSource());
            log.debug("Dumping internal document state.");
            _htmlDoc.dump(System.err);
            log.debug("Caret mark: " + _htmlPane.getCaret().getMark());
            log.debug("Caret dot: " + _htmlPane.getCaret().getDot());
        }
    }


    /**
     * Track changes is switched on when the loaded document already holds tracked operations or
     * the config item wysiwygeditor.enabletrackchanges is "true"; the broadcast is deferred with
     * invokeLater.
     */
    private void checkIfTrackChangesShouldBeEnabled() {
        if (haveOperations() || enableTrackChangesInConfig()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _edCommand.broadcastEditorEvent(
                    new TextEvent(this, TextEvent.ENABLE_TRACK_CHANGES_ACTION, null, -1));
                }
            });
        }
    }


    private boolean haveOperations() {
        return _operationManager.getOperationCount() > 0;
    }


    private boolean enableTrackChangesInConfig() {
        return _config.getItem("wysiwygeditor.enabletrackchanges").equalsIgnoreCase("true");
    }


    /**
     * Windows only. The current clipboard contents are saved first; the import function runs, and
     * when it returns true, paste() inserts whatever the system clipboard then holds. The finally
     * block puts the saved contents back whether the import succeeded, was abandoned or threw.
     */
    private void importWordDocument(Object object) {
        if (!EditorCommandHandler.IS_WINDOWS) {
            log.error("Unable to import word document, feature only supported on Windows");
            return;
        }
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = cb.getContents(this);
        try {
            // A File extra object imports that file; anything else runs the interactive import
            // against this pane.
            if (object instanceof File) {
                if (!WordImportFunction.importFile(JOptionPane
                        .getFrameForComponent(this), (File)object)) {
                    return;
                }
            } else {
                if (!WordImportFunction.importDocument(this)) {
                    return;
                }
            }
            paste();
        } catch (Exception e) {
            log.error("Failed to filter Word content.", e);
            return;
        } finally {
            cb.setContents(t, null);
        }
    }


    /**
     * Selects the word at the caret, then replaces it with the event's extra string.
     */
    private void handleReplaceWord(TextEvent e) {
        new SelectWordAction().actionPerformed(new ActionEvent(_htmlPane, 1001, null));
        replaceSelection(e.getExtraString());
    }


    /**
     * Each form field handler below follows this pattern: a fresh FormsUtils inserts the field,
     * then toggles are refreshed and focus returns to the design pane.
     */
    private void handleInsertImageField() {
        createFormsUtils().insertImageFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertSelectField() {
        createFormsUtils().insertSelectFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertTextAreaField() {
        createFormsUtils().insertTextAreaFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertRadioField() {
        createFormsUtils().insertRadioFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertCheckboxField() {
        createFormsUtils().insertCheckboxFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertResetField() {
        createFormsUtils().insertResetFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertSubmitField() {
        createFormsUtils().insertSubmitFieldAction();
        checkTogglesAndRequestFocus();
    }


    /**
     * A new instance per call, bound to the current document modifier and design pane.
     */
    private FormsUtils createFormsUtils() {
        return new FormsUtils(_documentModifier, _htmlPane);
    }


    private void handleInsertButtonField() {
        createFormsUtils().insertButtonFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertFileField() {
        createFormsUtils().insertFileFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertHiddenField() {
        createFormsUtils().insertHiddenFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertPasswordField() {
        createFormsUtils().insertPasswordFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertTextField() {
        createFormsUtils().insertTextFieldAction();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertForm() {
        createFormsUtils().insertFormAction();
        checkTogglesAndRequestFocus();
    }


    /**
     * The dialog is owned by the enclosing window, which is cast to Dialog or Frame. On save it
     * broadcasts a CUSTOM_ACTION to insert the date HTML, so the insertion goes through
     * handleCustomAction and works in either view.
     */
    private void handleInsertDateTime() {
        final InsertDateTimeDialog dt;
        if (UIUtils.getWindowForComponent(this) instanceof Dialog) {
            dt = new InsertDateTimeDialog((Dialog)
                    UIUtils.getWindowForComponent(this));
        } else {
            dt = new InsertDateTimeDialog((Frame)
                    UIUtils.getWindowForComponent(this));
        }
        dt.setReturnFocusTo(_htmlPane);
        dt.addDialogSaveListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _edCommand.broadcastEditorEvent(
                        new TextEvent(this, TextEvent.CUSTOM_ACTION, dt.getDate(), TextEvent.CustomAction.INSERT_HTML_ACTION));
            }
        });
        dt.setVisible(true);
    }


    /**
     * Stops and detaches any existing checker and clears its highlights, then builds a new one
     * through createBackgroundChecker, attaches it and rechecks the whole document.
     */
    private void handleReinitialize() {
        if (_backgroundChecker != null) {
            _backgroundChecker.stop();
            removeSpellCheckItem();
            _backgroundChecker.removeHighlights();
        }
        createBackgroundChecker();
        _documentModifier.setBackgroundChecker(_backgroundChecker);
        addSpellCheckItem();
        _backgroundChecker.recheckAll();
    }


    /**
     * A non-null extra string sets the state: "true" in any case enables, anything else disables.
     * A null extra toggles the current state. A request for the state already in force returns
     * without change; for example, when enabled, null disables and "TRUE" does nothing.
     */
    private void handleBackgroundSpellChecking(String extraString) {
        boolean shouldEnable = !_enableBackGroundChecker;
        if (extraString != null) {
            shouldEnable = "true".equalsIgnoreCase(extraString);
        }
        if (shouldEnable == _enableBackGroundChecker) {
            return;
        }
        _enableBackGroundChecker = shouldEnable;
        _backgroundChecker.setEnabled(_enableBackGroundChecker);
        if (_enableBackGroundChecker) {
            _backgroundChecker.resume();
            _backgroundChecker.recheckAll();
            _htmlPane.repaint();
        } else {
            _backgroundChecker.stop();
            _backgroundChecker.removeHighlights();
        }
        _htmlPane.repaint();
    }


    private void handleShowDocumentNavigator() {
        checkTogglesOnSwingThread();
    }


    /**
     * Selects the given element. A leaf holding only a newline is swapped for its previous sibling
     * when one exists, so the selection covers content rather than a line end.
     */
    private void handleSelectNode(TextEvent e) {
        Element element = (Element)e.getExtraObject();
        try {
            if ((element != null) && (element.isLeaf())) {
                int startOffset = element.getStartOffset();
                int endOffset = element.getEndOffset();
                String elementText =
                    _htmlPane.getDocument().getText(startOffset, (endOffset - startOffset));

                if (elementText.equals("\n")) {
                    int offsetPreviousContent = (ElementUtils.getIndexInParent(element) - 1);
                    Element contentParent = element.getParentElement();
                    if (offsetPreviousContent >= 0) {
                        element = contentParent.getElement(offsetPreviousContent);
                    }
                }
            }
            getECaret().selectElement(element);
        } catch (BadLocationException exception) {
            log.debug("Bad Location in handleSelectNode", exception);
        }
    }


    /**
     * Inserts a table sized by the wizard's Dimension: height gives the rows and width the
     * columns, for example 3x2 gives 2 rows of 3 columns. Border 1, padding 0, spacing 0, width
     * 100 and widthtype 2 are passed as fixed settings.
     */
    private void handleInsertTableWizard(TextEvent e) {
        Dimension d = (Dimension)e.getExtraObject();
        Hashtable settings = new Hashtable();
        settings.put("rowcount", d.height + "");
        settings.put("colcount", d.width +"");
        settings.put("border", "1");
        settings.put("cellpadding", "0");
        settings.put("cellspacing", "0");
        settings.put("width", "100");
        settings.put("widthtype", "2");
        TableAction.insertTable(_edCommand, _documentModifier, _htmlPane, _htmlDoc, settings);
        _htmlPane.requestFocus();
    }


    /**
     * Toggles markers, stores the new state on the current document, broadcasts event code 239
     * when turned on or 240 when turned off, and repaints. The PARAGRAPH_MARKER_UPDATE events only
     * set the field.
     */
    private void handleParagraphMarkerAction() {
        _showParagraphMarkers = !_showParagraphMarkers;
        _htmlDoc.putProperty("showParagraphMarker", _showParagraphMarkers);
        int action;
        if (_showParagraphMarkers) {
            action = 239;
        } else {
            action = 240;
        }
        _edCommand.broadcastEditorEvent(
                new TextEvent(this, action, null, -1));
        _htmlPane.repaint();
    }


    /**
     * Unlike the handlers that use checkForListenerAndDisableUndo, this turns typing undo off and
     * back on unconditionally. The selection taken before the indent change is restored
     * afterwards.
     */
    private void handleIndentOutdent(TextEvent e) {
        disableUndo();
        int iStart = _htmlPane.getSelectionStart();
        int iEnd = _htmlPane.getSelectionEnd();
        addUndo();
        _edCommand.setIsDirty(true);
        IndentUtils.changeIndentAction(e, _documentModifier, _htmlPane, _config);
        setHtmlPaneSelection(iStart, iEnd);
        enableUndo();
        checkToggles();
    }


    /**
     * Inline formatting handlers such as this one flush pending typing undo before and after the
     * change, then refresh toggles.
     */
    private void handleStrike() {
        flushTyping();
        new StrikeUtils().performAction(_documentModifier, _htmlPane, _htmlKit);
        checkToggles();
        flushTyping();
    }


    private void handleRemoveFormatting() {
        RemoveFormattingAction.removeFormattingAction(_documentModifier, _htmlPane, _htmlKit);
        checkToggles();
    }


    private void handleSub() {
        flushTyping();
        SupSubUtils.subAction(_documentModifier, _htmlPane);
        checkToggles();
        flushTyping();
    }


    private void handleSup() {
        flushTyping();
        SupSubUtils.supAction(_documentModifier, _htmlPane);
        checkToggles();
        flushTyping();
    }


    /**
     * Flips the gridline setting on the command handler, detaches the typing-undo listener, stores
     * the new flag on the document, then revalidates and repaints so the views show it.
     */
    private void handleGridlines() {
        _edCommand.setGridlines(!_edCommand.getGridlines());
        disableUndo();
        handleSectionGridLines(_htmlDoc);
        _htmlPane.revalidate();
        _htmlPane.repaint();
    }


    /**
     * Gridlines show only when they are switched on and config wysiwygEditor.showsectiongridlines
     * is not "false" in any case.
     */
    void handleSectionGridLines(HTMLDocument document) {
        boolean show = true;
        if ("false".equalsIgnoreCase(_config.getItem("wysiwygEditor.showsectiongridlines"))) {
            show = false;
        }
        document.putProperty("showDIVGridLines", (_edCommand.getGridlines() && show));
    }


    /**
     * Does nothing in table-cell selection mode. Otherwise it takes an undo snapshot, keeps the
     * caret steady while maybeAppendP may add a trailing paragraph, and splits the cells.
     */
    private void handleSplitCell() {
        if (!getECaret().isTableCellMode()) {
            disableUndo();
            addUndo();
            // Keep the caret where it was while a trailing paragraph may be appended.
            ECaret.CaretState state = getECaret().getCaretState();
            maybeAppendP();
            getECaret().restoreCaretState(state);
            TableAction.splitCells(_htmlPane, _documentModifier);
            checkToggles();
            enableUndo();
        }
    }


    private void handleTableProperties() {
        TableProperties.tablePropertiesAction(_edCommand, this, _htmlPane, _documentModifier);
        checkTogglesAndRequestFocus();
    }



    /**
     * Input attributes are refreshed from the caret position after the bookmark is removed.
     */
    private void handleRemoveBookmark() {
        BookmarkUtils.removeBookmark(_documentModifier, _htmlPane);
        _htmlKit.updateInputAttributes(_htmlPane);
        checkToggles();
    }


    /**
     * The bookmark class comes from config hyperlinks.bookmarks.class.
     */
    private void handleBookmark() {
        BookmarkUtils.bookmarkAction(_documentModifier, _htmlPane ,
                _config.getItem("hyperlinks.bookmarks.class"), getUseNameInBookmarks());
        checkTogglesAndRequestFocus();
    }


    /**
     * True only when config wysiwygEditor.useNameInBookmarks is "true" in any case; null or empty
     * gives false.
     */
    private boolean getUseNameInBookmarks() {
        String useName = _config.getItem("wysiwygEditor.useNameInBookmarks");
        if (useName != null && useName.length() > 0) {
            if ("true".equalsIgnoreCase(useName)) {
                return true;
            }
        }
        return false;
    }


    private void handleFontSize(TextEvent e) {
        flushTyping();
        new FontSizeUtils(e).performAction(_documentModifier, _htmlPane, _htmlKit);
        checkToggles();
        flushTyping();
    }


    private void handleFontType(TextEvent e) {
        flushTyping();
        new FontFaceUtils(e.getExtraString()).performAction(_documentModifier, _htmlPane, _htmlKit);
        checkToggles();
        flushTyping();
    }


    private void handleAlignRight() {
        handleAlign("right");
    }


    private void handleAlignCenter() {
        handleAlign("center");
    }


    private void handleAlignLeft() {
        handleAlign("left");
    }

    /**
     * The finally block restores typing undo, as it was on entry, even if the alignment throws.
     */
    private void handleAlign(String align) {
        boolean listening = checkForListenerAndDisableUndo();
        try {
            addUndo();
            AlignUtils.alignAction(_documentModifier, _htmlPane, align);
            _edCommand.setIsDirty(true);
            checkTogglesAndRequestFocus();
        } finally {
            enableUndoIfWasListening(listening);
        }
    }


    /**
     * Refreshes the undo handler's baseline page only if addUndo ran since the last disableUndo,
     * then registers this pane as a document listener. A duplicate registration is logged and
     * skipped.
     */
    public void enableUndo() {
        if (_undoAdded) {
            _undoHandler.setOldPage(getText(), getCaretState());
        }
        registerDocumentListener();
    }


    /**
     * Writes whether typing undo was on, "true" or "false", into the event's extra string so the
     * sender can restore it, then turns it off.
     */
    private void disableUndo(TextEvent e) {
        e.setExtraString(String.valueOf(isDocumentListenerRegistered()));
        disableUndo();
    }


    /**
     * Removing this pane as a document listener stops typing undo; _undoAdded is cleared so the
     * next enableUndo skips the baseline refresh unless addUndo runs first.
     */
    public void disableUndo() {
        _undoAdded = false;
        _htmlDoc.removeDocumentListener(this);
    }


    private void handleUnderline() {
        flushTyping();
        new UnderlineUtils().performAction(_documentModifier, _htmlPane, _htmlKit);
        checkToggles();
        flushTyping();
    }


    private void handleItalic() {
        flushTyping();
        EmphaticStyleUtils.italic().performAction(_documentModifier, _htmlPane, _htmlKit, isLogicalEmphasis());
        checkToggles();
        flushTyping();
    }


    private void handleBold() {
        flushTyping();
        EmphaticStyleUtils.bold().performAction(_documentModifier, _htmlPane, _htmlKit, isLogicalEmphasis());
        checkToggles();
        flushTyping();
    }


    /**
     * Logical emphasis is used unless the config item htmlFilter.logicalEmphasis is "false";
     * without a config it is not used.
     */
    private boolean isLogicalEmphasis() {
        return _config != null && !"false".equalsIgnoreCase(_config.getItem("htmlFilter.logicalEmphasis"));
    }


    /**
     * A null colour, from a cancelled chooser, skips the change; toggles are refreshed and focus
     * requested either way.
     */
    private void handleMenuHighlight(TextEvent e) {
        String strColor = getColorSelectedFromPopup(e, HighlightUtils.getFontColor(_htmlPane));

        if (strColor != null) {
            flushTyping();
            new HighlightUtils(strColor).performAction(_documentModifier, _htmlPane, _htmlKit);
            flushTyping();
        }
        checkToggles();
        UIUtils.requestFocusOnSwingThread(_htmlPane);
    }


    /**
     * A non-empty extra string is used as the colour directly. Otherwise the colour chooser is
     * preset to the current colour and shown, and its result, possibly null, is returned.
     */
    private String getColorSelectedFromPopup(TextEvent e, String defaultColor) {
        String strColor;

        if (e.getExtraString() != null && !(e.getExtraString().equalsIgnoreCase(""))) {
            strColor = e.getExtraString();
        } else {
            UIUtils.setColorChooserValue(_edCommand.getColorChooser(), defaultColor, _htmlDoc.getStyleSheet());
            strColor = UIUtils.getColorFromChooser(this, _edCommand);
        }
        return strColor;
    }


    // The wait & default cursor functions switch the cursor shown over both panes.
    private void handleDefaultCursor() {
        _htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        if (_textPane != null) {
            _textPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }



    private void handleWaitCursor() {
        _htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (_textPane != null) {
            _textPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }


    /**
     * Performs a custom action requested by the user.
     *
     * @param e The originating message.
     *
     */
    private void handleCustomAction(TextEvent e) {
        if (_bSource && e.getExtraInt() == TextEvent.CustomAction.INSERT_HTML_ACTION) {
            String text;
            try {
                text = URLUtils.decode(e.getExtraString(), _edCommand.getCharset());
            } catch (UnsupportedEncodingException ex) {
                log.error("Failed to decode string to insert with correct charset.", ex);
                text = URLUtils.decode(e.getExtraString());
            }
            insertHtmlInCodeView(text);
            return;
        }

        boolean wasListening = checkForListenerAndDisableUndo();
        // Queries and dialogs in this list take no undo snapshot; every other custom action does,
        // before it runs.
        if (e.getExtraInt() != TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG
                && e.getExtraInt() != TextEvent.CustomAction.IS_DIRTY
                && e.getExtraInt() != TextEvent.CustomAction.RAISE_EVENT
                && e.getExtraInt() != TextEvent.CustomAction.GET_BODY
                && e.getExtraInt() != TextEvent.CustomAction.GET_CHARACTER_COUNT
                && e.getExtraInt() != TextEvent.CustomAction.GET_CURRENT_FILE
                && e.getExtraInt() != TextEvent.CustomAction.GET_DOCUMENT
                && e.getExtraInt() != TextEvent.CustomAction.GET_SELECTED_TEXT
                && e.getExtraInt() != TextEvent.CustomAction.GET_STYLES
                && e.getExtraInt() != TextEvent.CustomAction.GET_WORD_COUNT
                && e.getExtraInt() != TextEvent.CustomAction.IS_VALID
                && e.getExtraInt() != TextEvent.CustomAction.POST_DOCUMENT) {
            addUndo();
        }
        // Caret and selection are saved before the action runs and restored after it, unless the
        // action is one of those listed below.
        int iCaret = _htmlPane.getCaretPosition();
        int iStart = _htmlPane.getSelectionStart();
        int iEnd = _htmlPane.getSelectionEnd();
        // The next line will execute the users action
        new CustomAction(e.getExtraInt(), e.getExtraObject(), _documentModifier,
                _edCommand, this, _edCommand.getCharset());
        // Actions that place the caret themselves or replace content (insert HTML, set document or
        // body, scroll, insert hyperlink, word or hyperlink at cursor) keep their own caret
        // position.
        if (e.getExtraInt() != TextEvent.CustomAction.INSERT_HTML_ACTION
            && e.getExtraInt() != TextEvent.CustomAction.SET_DOCUMENT
            && e.getExtraInt() != TextEvent.CustomAction.SET_BODY
            && e.getExtraInt() != TextEvent.CustomAction.SCROLL_TO
            && e.getExtraInt() != TextEvent.CustomAction.INSERT_HYPERLINK_ACTION
            && e.getExtraInt() != TextEvent.CustomAction.GET_WORD_AT_CURSOR
            && e.getExtraInt() != TextEvent.CustomAction.GET_HYPERLINK_AT_CURSOR) {
            try {
                _htmlPane.setCaretPosition(iCaret);
                setHtmlPaneSelection(iStart, iEnd);
            } catch (Exception ex) {
                log.error("Caught exception while resetting caret position after custom action.", ex);
            }
        }

        enableUndoIfWasListening(wasListening);

        // RAISE_EVENT leaves focus where it is.
        if (e.getExtraInt() != TextEvent.CustomAction.RAISE_EVENT) {
            _htmlPane.requestFocus();
        }
        checkTogglesOnSwingThread();
    }


    /**
     * The cursor marker token splits the text: the part before it goes before the code view
     * selection and the part after it follows, so the selection ends up wrapped. Without the
     * marker the text replaces the selection as one undo step.
     */
    private void insertHtmlInCodeView(String text) {
        int cursorPos = text.indexOf("##ephoxcursor##");
        if (cursorPos > -1) {
            String beforeCursor = text.substring(0, cursorPos);
            String afterCursor = text.substring(cursorPos + "##ephoxcursor##".length());
            replaceTextPaneSelection(beforeCursor, afterCursor);
        } else {
            insertTextToTextPane(text);
        }
    }


    /**
     * Paste options come from the config. On save, the chosen option is passed to paste(int),
     * which stores it on the command handler before pasting.
     */
    private void handlePasteSpecial() {
        Frame parent = JOptionPane.getFrameForComponent(_htmlPane);
        Integer[] promptOptions = LorvoriaPaste.getPromptOptionsFromConfig(_edCommand.getConfig(), false);
        final PasteSpecialDesignViewDialog dialog
                = new PasteSpecialDesignViewDialog(parent, promptOptions);

        dialog.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paste(dialog.getPasteOption());
            }
        });

        dialog.show();
        _htmlPane.requestFocus();
    }


    /**
     * After merging, the caret goes back to the old selection start, clamped to the document
     * length minus one, and table-cell mode is turned off.
     */
    private void handleMergeCells() {
        disableUndo();
        addUndo();
        int oldSelectionStart = _htmlPane.getSelectionStart();
        disableUndo();
        TableAction.mergeCells(_operationManager, _documentModifier, _htmlPane, _config);
        _htmlPane.setCaretPosition(Math.min(oldSelectionStart, _htmlPane.getDocument().getLength() - 1));
        getECaret().setTableMode(false);
        enableUndo();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertColumn() {
        disableUndo();
        addUndo();
        TableAction.insertColumn(_documentModifier, _htmlPane, 0, 1);
        enableUndo();
        checkTogglesAndRequestFocus();
    }


    private void handleInsertRow() {
        disableUndo();
        addUndo();
        TableAction.insertRow(_operationManager, _htmlPane, _htmlDoc, 1, 1, _config);
        enableUndo();
        checkTogglesAndRequestFocus();
    }


    /**
     * Works only when the caret is in a table. Insert type 0 inserts rows; any other value inserts
     * columns, with location and count taken from the dialog.
     */
    private void handleInsertRowCol() {
        if (TableAction.isTable(_htmlDoc, _htmlPane.getCaretPosition())) {
            InsertRowColDialog rowcolDialog = new InsertRowColDialog(_htmlPane);
            rowcolDialog.show();
            if (rowcolDialog.getOption() == JOptionPane.OK_OPTION) {
                disableUndo();
                addUndo();
                if (rowcolDialog.getInsertType() == 0) {
                    TableAction.insertRow(_operationManager, _htmlPane, _htmlDoc,
                            rowcolDialog.getInsertLocation(), rowcolDialog.getInsertNumber(), _config);
                }
                else {
                    TableAction.insertColumn(_documentModifier, _htmlPane, rowcolDialog.getInsertLocation(),
                            rowcolDialog.getInsertNumber());
                }
                enableUndo();
                _htmlPane.requestFocus();
            }
        }
        checkTogglesAndRequestFocus();
    }


    private void handleInsertCell() {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        _edCommand.setIsDirty(true);
        TableAction.insertCell(_documentModifier, _htmlPane);
        enableUndoIfWasListening(wasListening);
        checkTogglesAndRequestFocus();
    }


    private void handleDeleteCell() {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        _edCommand.setIsDirty(true);
        TableAction.delCell(_htmlPane, _htmlDoc, _documentModifier);
        enableUndoIfWasListening(wasListening);
        checkTogglesAndRequestFocus();
    }


    private void handleDeleteColumn(Collection selection) {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        _edCommand.setIsDirty(true);
        TableAction.delCol(_htmlPane, _documentModifier, selection);
        enableUndoIfWasListening(wasListening);
        checkTogglesAndRequestFocus();
    }


    void handleDeleteRow(Collection selection) {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        _edCommand.setIsDirty(true);
        TableAction.delRow(_documentModifier, selection, _config);
        enableUndoIfWasListening(wasListening);
        checkTogglesAndRequestFocus();
    }


    private void handleCellProperties() {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        TableProperties.cellProperties(this, _htmlPane, _edCommand, _documentModifier);
        enableUndoIfWasListening(wasListening);
        checkTogglesAndRequestFocus();
    }


    /**
     * An undo snapshot is taken only when the dialog was confirmed; the old selection is restored
     * after the table is inserted.
     */
    private void handleInsertTable() {
        InsertTableDialog insTable = new InsertTableDialog(_htmlPane, _edCommand, _htmlDoc);
        insTable.setVisible(true);

        if (insTable.isOk()) {
            boolean wasListening = checkForListenerAndDisableUndo();

            addUndo();
            int oldSelectionStart = _htmlPane.getSelectionStart();
            int oldSelectionEnd = _htmlPane.getSelectionEnd();

            Hashtable settings = insTable.getSettings();
            _edCommand.setIsDirty(true);
            TableAction.insertTable(_edCommand, _documentModifier, _htmlPane, _htmlDoc, settings);

            setHtmlPaneSelection(oldSelectionStart, oldSelectionEnd);
            enableUndoIfWasListening(wasListening);
        }
        _htmlPane.requestFocus();
    }


    /**
     * Unlike the local-image variant, no undo snapshot is taken and typing undo is not toggled
     * here.
     */
    private void handleInsertImageAction() {
        new InsertImageAction(_htmlPane, _htmlDoc, "server", _edCommand);
        _edCommand.setIsDirty(true);
        _htmlPane.requestFocus();
    }


    private void handleInsertLocalImage() {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        new InsertImageAction(_htmlPane, _htmlDoc, "local", _edCommand);
        _edCommand.setIsDirty(true);
        enableUndoIfWasListening(wasListening);
        _htmlPane.requestFocus();
    }


    private void handleEditCustomTag() {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        CustomTagEditor.editTag(_edCommand, _htmlPane);
        enableUndoIfWasListening(wasListening);
        _htmlPane.requestFocus();
    }


    private void handleOrderedListAction() {
        handleListAction(0);
    }


    private void handleUnorderedListAction() {
        handleListAction(1);
    }


    /**
     * 0 is passed for ordered lists and 1 for unordered lists.
     */
    private void handleListAction(int listAction) {
        boolean wasListening = checkForListenerAndDisableUndo();
        addUndo();
        ListActions.listAction(_htmlPane, listAction, _config);
        _edCommand.setIsDirty(true);
        enableUndoIfWasListening(wasListening);
        checkTogglesAndRequestFocus();
    }


    private void handleMenuColorAction(TextEvent e) {
        String strColor = getColorSelectedFromPopup(e, FontColorUtils.getFontColor(_htmlPane));

        if (strColor != null) {
            flushTyping();
            // The font-tag form is used when config htmlfilter.useFontColor is "true".
            boolean useFontTag = "true".equalsIgnoreCase(_config.getItem("htmlfilter.useFontColor"));
            FontColorUtils fontColorUtils = new FontColorUtils(strColor, useFontTag);
            fontColorUtils.performAction(_documentModifier, _htmlPane, _htmlKit);
            flushTyping();
        }
        checkToggles();
        UIUtils.requestFocusOnSwingThread(_htmlPane);
    }


    /**
     * Works only when the caret is in a list. hadItemValue records whether the list item already
     * had a VALUE attribute before the dialog opened; the save listener applies the list and item
     * settings as a single undo snapshot.
     */
    private void doListPropertiesAction() {
        if (ListActions.isList(_htmlPane)!= -1) {
            SimpleAttributeSet listProp = ListActions.getListProp(_htmlPane, _htmlDoc);
            SimpleAttributeSet listItemProp = ListActions.getListItemProp(_htmlPane, _htmlDoc);
            final boolean hadItemValue = listItemProp.isDefined(HTML.Attribute.VALUE);
            final ListPropertiesDialog listProps = new ListPropertiesDialog(
                    this, listProp, listItemProp, _edCommand.getConfig());
            listProps.addDialogSaveListener( new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    boolean listening = checkForListenerAndDisableUndo();
                    try {
                        addUndo();
                        ListActions.setListProp(_documentModifier, _htmlPane, _htmlDoc, listProps.getListSettings(),
                                _config);
                        ListActions.setListItemProp(_documentModifier, _htmlPane, _htmlDoc,
                                listProps.getListItemSettings(), hadItemValue);
                    } finally {
                        enableUndoIfWasListening(listening);
                    }
                }
            });
            listProps.setVisible(true);
            _htmlPane.requestFocus();
        }
    }


    /**
     * Any style object is converted to an UpdatingStyleAction before FontStyleAction applies it,
     * honouring the XML output setting.
     */
    private void applyStyle(Object style) {
        disableUndo();
        addUndo();
        style = ensureStyleIsUpdatingStyleAction(style);
        new FontStyleAction().applyStyle(_documentModifier, _htmlPane, (UpdatingStyleAction) style,
                _config.isXMLOutput());
        enableUndo();
        checkTogglesAndRequestFocus();
    }


    /**
     * Anything other than an UpdatingStyleAction becomes a new one whose "value" is the object's
     * toString; for example the string "h2" gives an action with value "h2". A null style throws
     * here.
     */
    private UpdatingStyleAction ensureStyleIsUpdatingStyleAction(Object style) {
        if (!(style instanceof UpdatingStyleAction) ) {
            String styleName = style.toString();
            UpdatingStyleAction newStyle = new UpdatingStyleAction(_edCommand);
            newStyle.putValue("value", styleName);
            style = newStyle;
        }
        return (UpdatingStyleAction) style;
    }


    private void autoSizeTable() {
        disableUndo();
        addUndo();

        TableAutoFit.autoFit(_htmlPane, _documentModifier, _config);

        enableUndo();
        _htmlPane.requestFocus();
    }


    /**
     * Edits the image at the caret. Custom tags and a missing image are logged and ignored. All
     * attributes except "name" and "a" are copied for the dialog; its option is read once
     * setVisible returns, and only OK applies the settings as one undo step.
     */
    private void handleImageProperties() {
        Hashtable oldAttributes = new Hashtable(10);

        Element imgEl = ImageUtils.getImageElement(_htmlPane);
        if (imgEl == null) {
            log.error("Image properties selected with no image available.");
            return;
        }
        AttributeSet attr = imgEl.getAttributes();
        if (ImageUtils.isCustomTag(imgEl)) {
            log.error("Attempting to edit properties of a custom tag via image properties.");
            return;
        }
        Enumeration enumerator = attr.getAttributeNames();
        while (enumerator.hasMoreElements()) {
            Object name = enumerator.nextElement();
            if (!(name.toString().equals("name")) && !(name.toString().equals("a"))) {
                oldAttributes.put(name, attr.getAttribute(name));
            }
        }

        ImagePropertiesDialog imagePropDialog = new ImagePropertiesDialog(
                JOptionPane.getFrameForComponent(this),
                oldAttributes, String.valueOf(_htmlDoc.getBase()));
        imagePropDialog.addWindowListener(new WindowAdapter() {
           public void windowClosed(WindowEvent e) {
                _htmlPane.requestFocus();
            }
        });
        imagePropDialog.setVisible(true);

        if (imagePropDialog.getOption() == JOptionPane.OK_OPTION) {
            disableUndo();
            addUndo();

            ImageUtils.applyImageProperties(imgEl, imagePropDialog.getSettings(), _documentModifier);

            enableUndo();
        }
    }

    /**
     * Clamps the offset to the document length; a failure is logged at debug level only.
     */
    public void setCaretPosition(Position pos) {
        try {
            int offset = pos.getOffset();
            if (offset > _htmlDoc.getLength()) {
                offset = _htmlDoc.getLength();
            }
            _htmlPane.setCaretPosition(offset);
        } catch (Exception e) {
            log.debug("Failed to scroll to: " + pos.getOffset());
        }
    }


    /**
     * When the body holds a single child whose TagStyleTypes type is non-zero, that element is
     * selected as a whole; otherwise the full body range is selected.
     */
    protected void selectAll() {
        Element html = _htmlDoc.getDefaultRootElement();
        Element body = null;

        for (int i = 0; i < html.getElementCount(); i++) {
            if (html.getElement(i).getName().equalsIgnoreCase("body")) {
                body = html.getElement(i);
                break;
            }
        }

        if (body != null) {
            if (body.getElementCount() == 1
                && TagStyleTypes.getElementType(
                    ElementUtils.getTag(body.getElement(0))) != 0) {
                _htmlPane.getECaret().selectElement(body.getElement(0));
            }
            else {
                setHtmlPaneSelection(body.getStartOffset(),(body.getEndOffset()));
            }
        } else {
            log.debug("Could not find body.");
        }
    }


    /**
     * Start is set before end; setting the end alone would keep the previous start.
     */
    private void setHtmlPaneSelection(int startOffset, int endOffset) {
        _htmlPane.setSelectionStart(startOffset);
        _htmlPane.setSelectionEnd(endOffset);
    }


    /**
     * Copies the current input attributes; they are applied at the next mouse release by
     * applyFormatPainter.
     */
    protected void handleFormatPainterAction() {
         _edCommand.genericTextAction(TextEvent.FORMAT_PAINTER_ON);
        _paintFormat = new SimpleAttributeSet(_htmlPane.getInputAttributes());
        _htmlPane.requestFocus();
    }


    /**
     * After the inline tag is applied, the pane is given a throwaway document and then _htmlDoc
     * again, which makes it rebuild its views; caret and selection are then restored.
     */
    private void handleCustomInlineAction(TextEvent e) {
        disableUndo();
        int oldCaretPosition = _htmlPane.getCaretPosition();
        int oldStartPosition = _htmlPane.getSelectionStart();
        int oldEndPosition = _htmlPane.getSelectionEnd();
        new CustomInlineUtils(ETag.getDeclaredETag(e.getExtraString())).performAction(_documentModifier, _htmlPane, _htmlKit);
        _htmlPane.setDocument(createHTMLDocument());
        _htmlPane.setDocument(_htmlDoc);
        _htmlPane.setCaretPosition(oldCaretPosition);
        setHtmlPaneSelection(oldStartPosition, oldEndPosition);
        enableUndo();
        _htmlKit.updateInputAttributes(_htmlPane);
        checkTogglesAndRequestFocus();
    }


    private void checkTogglesAndRequestFocus() {
        checkToggles();
        _htmlPane.requestFocus();
    }


    /**
     * Arguments for message 232 go in this order: character count, word count, character count
     * without spaces.
     */
    protected void wordCount() {
        try {
            int iWordCount = EventUtils.getWordCount(_htmlDoc, _operationManager);
            int iCharCountNoSpace = EventUtils.getCharacterCount(_htmlDoc, _operationManager, false);
            int iCharCount = EventUtils.getCharacterCount(_htmlDoc, _operationManager, true);

            String[] args = new String[3];
            args[0] = String.valueOf(iCharCount);
            args[1] = String.valueOf(iWordCount);
            args[2] = String.valueOf(iCharCountNoSpace);


            String sMessage = new String(Languages.getString(232, args));

            JOptionPane.showMessageDialog(
                this,
                sMessage,
                Languages.getString(261),
                JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception exp) {
            log.error("Exception while trying in Word Count.", exp);
        }
    }


    /**
     * In the code view the dialog searches the text pane. In the design view typing is flushed and
     * the baseline set, a simulated click is made at the caret, the caret stays visible while
     * unfocused, and typing undo is off while the dialog is open.
     */
    protected void handleFind() {
        if (_bSource) {
            _textPane.requestFocus();
            showFindDialog(_textPane);
        } else {
            flushTyping();
            _undoHandler.setOldPage(getText(), getCaretState());

            clickAtDocStart();
            getECaret().setShowWhenNotFocussed(true);
            disableUndo();
            FindDialog findDialog = showFindDialog(_htmlPane);
            registerWindowListener(findDialog);
        }
    }


    /**
     * Both closing and closed events call the same handler; the registration check keeps it from
     * enabling undo twice.
     */
    private void registerWindowListener(FindDialog findDialog) {
        findDialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                handleDialogClosing();
            }
            public void windowClosing(WindowEvent e) {
                handleDialogClosing();
            }
            private void handleDialogClosing() {
                if (!isDocumentListenerRegistered()) {
                    enableUndo();
                    getECaret().setShowWhenNotFocussed(false);
                }
            }
        });
    }


    private FindDialog showFindDialog(JTextComponent jTextComponent) {
        FindDialog findDialog;
        if (UIUtils.getWindowForComponent(this) instanceof Dialog) {
            findDialog = new FindDialog(_edCommand, (Dialog)
                    UIUtils.getWindowForComponent(this), jTextComponent,
                    _operationManager, _documentModifier);
        } else {
            findDialog = new FindDialog(_edCommand, (Frame)
                    UIUtils.getWindowForComponent(this), jTextComponent,
                    _operationManager, _documentModifier);
        }
        findDialog.setVisible(true);
        return findDialog;
    }


    /**
     * Ends the current run of typing in the undo handler, so the next change starts a new undo
     * entry.
     */
    protected void flushTyping() {
        _undoHandler.flushTypingUndo(this);
    }

    /**
     * Cuts from whichever view is active and reports that nothing is selected afterwards.
     */
    protected void cut() {
        JTextComponent component = getActiveTextComponent();
        component.cut();
        _selectionToggle = false;
        _edCommand.genericTextAction(TextEvent.NO_TEXT_SELECTED);
        component.requestFocus();
    }

    protected void copy() {
        JTextComponent component = getActiveTextComponent();
        component.copy();
        component.requestFocus();
    }

    /**
     * In the design view, a replaced selection sets _loseUndo so the removal is not recorded as
     * typing. The paste option is stored on the command handler before pasting; -1 is what paste()
     * passes.
     */
    protected void paste(int pasteOption) {
        if (_bSource) {
            _textPane.paste();
            _textPane.requestFocus();
        } else {
            flushTyping();
            if (_selectionToggle) {
                _loseUndo = true;
            }
            _edCommand.setPasteSpecialOption(pasteOption);
            _htmlPane.paste();
            _htmlPane.requestFocus();
            flushTyping();
        }
    }

    protected void paste() {
        paste(-1);
    }


    /**
     * Uses java.awt.Robot to press and release the real mouse button at the caret's screen
     * position. This happens when the caret has no magic caret position, or when it sits exactly
     * at the body's start.
     */
    protected void clickAtDocStart() {
        Element html = null;
        Element[] roots = _htmlDoc.getRootElements();
        int iBodyStart = -1;
        for (int i = 0; i < roots.length; i++) {
            if (roots[i].getName().equalsIgnoreCase("html")) {
                html = roots[i];
                break;
            }
        }

        if (html != null) {
            Element body = null;
            for (int i = 0; i < html.getElementCount(); i++) {
                if (html.getElement(i).getName().equalsIgnoreCase("body")) {
                    body = html.getElement(i);
                    break;
                }
            }

            if ((body != null) && (_htmlPane.getCaretPosition() == body.getStartOffset())) {
                iBodyStart = body.getStartOffset();
            }
        }

        if ((_htmlPane.getCaret().getMagicCaretPosition() == null) || (iBodyStart != -1)) {
            try {
                Rectangle rec = _htmlPane.modelToView(_htmlPane.getCaretPosition());
                java.awt.Point p = new java.awt.Point((int)rec.getX(), (int)rec.getY());
                SwingUtilities.convertPointToScreen(p,_htmlPane);
                Robot robo = new Robot();
                robo.mouseMove((int)p.getX(), (int)p.getY());
                robo.mousePress(InputEvent.BUTTON1_MASK);
                robo.mouseRelease(InputEvent.BUTTON1_MASK);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }


    /**
     * Switches views. Code to design: the body-only text is reassembled, its charset checked,
     * reparsed unless unchanged, the design tab reported, the caret put at body start and undo
     * re-enabled. Design to code: undo is turned off, the source is serialized with a caret
     * marker, optionally trimmed to the body, and loaded into the code view. _bSource flips only
     * when the end is reached.
     */
    protected void changeViewAction() {
        // Cached toggle state belongs to the view being left, so it is invalidated first.
        _toggleTracker.invalidateState();
        if (_bSource) {
            String newSource;
            if (String.valueOf(_config.getItem("sourceEditor.showBodyOnly")).
                    toLowerCase().equals("true")) {
                newSource = _sStoredPreBody + _textPane.getText() +
                        _sStoredPostBody;
            } else {
                newSource = _textPane.getText();
            }
            // The charset comes from the source, with the config charset as default. If it is not
            // supported and the user does not answer Yes, the code view is requested again and the
            // method returns without flipping _bSource.
            String encoding = Filter.extractCharset(newSource, _config.getCharset());

            if (!Filter.checkCharset(encoding))
            {
                int result = JOptionPane.showConfirmDialog(this,
                                      Languages.getString(313, encoding),
                                      Languages.getString(68), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                if (result != JOptionPane.YES_OPTION)
                {
                    _edCommand.genericTextAction(TextEvent.TEXT_VIEW_ACTION);
                    return;
                }

            }
            // The reparse is skipped only when caching is allowed and the text equals what was
            // loaded into the code view.
            if (!allowSourceCaching() || !newSource.equals(_cachedSource)) {
                if (_edCommand.getShowHTMLValidationErrors()) {
                    // With validation errors shown, a failed setSource has already shown the error
                    // and switched back to the code view, so this returns without flipping the
                    // view flag.
                    if (!setSource(newSource, null, _edCommand.getPreserveInputStructure(), true)) {
                        _bSource = true; // stay in code view
                        return;
                    }
                    boolean includesHead = _edCommand.includesHead(newSource);
                    _edCommand.setHeadIncluded(includesHead);
                } else {
                    boolean includesHead = _edCommand.includesHead(newSource);
                    _edCommand.setHeadIncluded(includesHead);
                    setSource(newSource, null, _edCommand.getPreserveInputStructure());
                }
            }

            Object[] newTab = null;
            for (int i = 0; _edCommand.getTab(i) != null; i++) {
                Object[] tab = _edCommand.getTab(i);
                if (tab[1] == EditorCommandHandler.DESIGN_VIEW) {
                    newTab = tab;
                    break;
                }
            }
            if (newTab != null) {
                _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TAB_CHANGED_UPDATE, newTab, -1));
            } else {
                log.error("Failed to find HTML view tab.");
            }

            // Place the caret at the start of the body.
            try {
                // Assumes the first root element is the html element and puts the caret at the
                // start of its body child.
                Element[] tag = _htmlDoc.getRootElements();
                Element htmlRoot = tag[0];
                int numElem = htmlRoot.getElementCount();
                Element bodyRoot = null;
                for (int i = 0; i < numElem; i++)
                {
                    Element child = htmlRoot.getElement(i);
                    if (child.getName().equals("body"))
                    {
                        bodyRoot = child;
                        break;
                    }
                }
                if (bodyRoot != null)
                {
                    _htmlPane.setCaretPosition(bodyRoot.getStartOffset());
                }
            } catch (Exception exc) {
                log.debug("Failed to set caret at start of body.", exc);
            }

            _editLayout.show(_editPanel, "design");
            _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CAN_UNDO,
                    ""+_undoHandler.canUndo(), 0));
            _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CAN_REDO,
                    ""+_undoHandler.canRedo(), 0));
            // Typing undo resumes in the design view; the background checker is resumed and
            // rechecks the reparsed document.
            enableUndo();
            populateStylesCombo();
            if (_backgroundChecker != null) {
                _backgroundChecker.resume();
                _backgroundChecker.recheckAll();
            }
        }
        else {
            // Design to code: the checker stops, typing undo is turned off and flushed, code view
            // history starts empty, and the document is marked dirty.
            if (_backgroundChecker != null) {
                _backgroundChecker.stop();
            }
            disableUndo();
            flushTyping();
            _undo.discardAllEdits();
            _edCommand.setIsDirty(true);
            sendTabChangedToCodeViewUpdate();
            // true asks for the caret marker comment, used below to place the code view caret.
            String sSource = getSource(true, false);
            String sLowerSource = sSource.toLowerCase();
            // Trimmed to the body when returnBodyOnly is "auto" and no head is included, or when
            // sourceEditor.showBodyOnly is "true". For "<html><body dir='rtl'>x</body></html>",
            // '>' is at 21, so bodyStart is 22 and bodyEnd is 23; pre is "<html><body dir='rtl'>",
            // the text "x", post "</body></html>".
            if (((_edCommand.getReturnBodyOnly().equals("auto")
                    && !_edCommand.isHeadIncluded())
                    || String.valueOf(_config.getItem("sourceEditor.showBodyOnly")).toLowerCase().equals("true"))) {
                // Need to account for body start tag having non-whitespace attributes such as:
                // <body dir='rtl'>
                int bodyStart =  sLowerSource.indexOf(">", Filter.getLocation("<body", sLowerSource))+1;
                int bodyEnd =  Filter.getLocation("</body>", sLowerSource, bodyStart);
                // The split is applied only when both locations were found.
                if ((bodyEnd >= 0) && (bodyStart >= 0)) {
                    _sStoredPreBody = sSource.substring(0, bodyStart);
                    _sStoredPostBody = sSource.substring(bodyEnd);
                    sSource = sSource.substring(bodyStart, bodyEnd);
                }
            }
            // Don't record loading the code view as an undoable edit.
            _textPane.getDocument().removeUndoableEditListener(this);
            updateCanUndoRedoStatus();
            setCaretPositionWhenSwitchingFromDesignToCodeView(sSource);
            checkTextPaneToggles();
            UIUtils.requestFocusOnSwingThread(_textPane);
        }

        // Both branches reach here unless they returned early, and the new view starts with no
        // selection.
        _bSource = !_bSource;
        _selectionToggle = false;
        if (!_bSource) {
            checkTogglesOnSwingThread();
        }
        _edCommand.genericTextAction(TextEvent.NO_TEXT_SELECTED);
        _htmlPane.requestFocus();
    }


    /**
     * Removes the caret marker comment from the source, loads the text, re-adds the undo listener
     * and shows the code card. The caret goes to the marker's offset, for example 57, or to the
     * start when the marker is missing or at offset 0. The tree lock keeps layout from running
     * mid-update.
     */
    private void setCaretPositionWhenSwitchingFromDesignToCodeView(String sSource) {
        synchronized (getTreeLock()) {
            // If the source marks the design view caret position, use it in code view.
            int caretPos = sSource.indexOf("<!--@@ELJ_CARET_POSITION@@-->");
            if (caretPos > -1) {
                sSource = sSource.substring(0, caretPos) + sSource.substring(caretPos + "<!--@@ELJ_CARET_POSITION@@-->".length());
            }
            _textPane.setText(sSource);
            _cachedSource = sSource;
            _textPane.getDocument().addUndoableEditListener(this);
            _editLayout.show(_editPanel, "html");
            if (caretPos > 0) {
                log.debug("Setting caret position to: " + caretPos);
                _textPane.setCaretPosition(caretPos);
            } else {
                try {
                   _textPane.selectAll();
                   _textPane.setCaretPosition(_textPane.getSelectionStart());
                } catch (Exception exc) {
                    log.debug("Failed to set caret to start of text pane.", exc);
                }
            }
        }
    }


    /**
     * Whether unchanged code view source may skip being reparsed when returning
     * to design view. Default setting is true. Subclasses should override as desired.
     * @return true if the source may be cached
     */
    protected boolean allowSourceCaching() {
        return true;
    }


    /**
     * Asks for the view named by the tab when it differs from the current one, then reports the
     * tab change. If _bSource is still true after asking for the design view, the update names the
     * HTML view tab instead, with index -1.
     */
    protected void tabChangedTo(int index) {
        Object[] item = _edCommand.getTab(index);
        if (item != null) {
            Object value = item[1];
            if (value == EditorCommandHandler.DESIGN_VIEW && _bSource) {
                _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.DESIGN_VIEW_ACTION, "true", -1));
            } else if (value == EditorCommandHandler.HTML_VIEW && !_bSource) {
                _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TEXT_VIEW_ACTION, "false", -1));
            }

            if (value == EditorCommandHandler.DESIGN_VIEW && _bSource) {
                Object[] newTab = null;
                for (int i = 0; _edCommand.getTab(i) != null; i++) {
                    Object[] tab = _edCommand.getTab(i);
                    if (tab[1] == EditorCommandHandler.HTML_VIEW) {
                        newTab = tab;
                        break;
                    }
                }
                if (newTab != null) {
                    item = newTab;
                    index = -1;
                } else {
                    log.error("Failed to find HTML view tab.");
                }
            }
            _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TAB_CHANGED_UPDATE, item, index));
        }
    }


    /**
     * The undo baseline is refreshed only when the hyperlink action reports that it changed the
     * document.
     */
    protected void doHyperlinkAction() {
        disableUndo();
        addUndo();
        _htmlPane.maybeInsertP();
        if (HyperLinkUtils.doHyperlinkAction(_documentModifier, _htmlPane, _edCommand, this)) {
            _undoHandler.setOldPage(getText(), getCaretState());
        }
        checkToggles();
        enableUndo();
        _htmlPane.requestFocus();
    }


    protected void checkSpelling() {
        getECaret().setShowWhenNotFocussed(true);
        // The checker is created asynchronously; once ready, the callback checks whichever view is
        // active at that moment.
        SpellChecker.SpellCheckCallback callback = new SpellChecker.SpellCheckCallback ()
        {
            public void spellCheckerReady (SpellChecker checker)
            {
                try{
                    JTextComponent textComponent = getActiveTextComponent();
                    checker.checkSpelling (new JTextComponent [] {textComponent});
                }
                catch (Exception e)
                {e.printStackTrace();}
            }
        };
        // Typing is flushed before the checker may start changing text.
        flushTyping();
        new SpellChecker(this, _edCommand, _operationManager, callback, _backgroundChecker);
    }


    /**
     * Ignored unless the design pane has focus, except in testing mode. A non-popup click beyond
     * the allocation of the last position appends a trailing paragraph, with typing undo off, and
     * moves the caret to the clicked point.
     */
    public void mouseClicked(MouseEvent event) {
        if (!_htmlPane.hasFocus() && !UIUtils._testingMode) {
            return;
        }
        if (event.isPopupTrigger()) {
            showPopup(event.getPoint());
        } else {
            int viewToModel = _htmlPane.viewToModel(event.getPoint());
            Shape viewAlloc = null;
            if (viewToModel == _htmlDoc.getLength()) {
                viewAlloc = _htmlPane.getViewAllocationAt(viewToModel);
                if ((viewAlloc != null) && (!viewAlloc.contains(event.getPoint()))) {
                    disableUndo();
                    boolean changed = maybeAppendP();
                    if (changed) {
                        _htmlPane.setCaretPosition(_htmlPane.viewToModel(event.getPoint()));
                    }
                    enableUndo();
                }
            }
        }
    }


    /**
     * Runs only with a selection of at most one character and an enabled document; the action
     * comes from the action handler for the tags at the caret, and the event is marked handled
     * only when one exists.
     */
    protected void handleDoubleClick(TextEvent e) {
        if ((_htmlPane.getSelectionEnd() - _htmlPane.getSelectionStart()) <= 1 && _htmlDoc.isEnabled()) {
            Collection currentTags = InTagToggle.getCurrentTagsList(_htmlPane);
            LorvoriaAction action = _actionHandler.getDoubleClickAction(currentTags);
            if (action != null) {
                action.actionPerformed(new ActionEvent(this, 1001, null));
                e.setHandled(true);
            }
        }
    }


    /**
     * Appends a trailing block so the caret can be placed after the last element. With
     * htmlFilter.encloseText "false", only a trailing TABLE gets a <br>. Otherwise <p></p> is
     * added unless the last element is P, H1 to H6 or implied. Nothing is added when there is no
     * body or the last table cell is selected. Returns true only when HTML was inserted.
     */
    public boolean maybeAppendP() {
        String sSetting = _config.getItem("htmlFilter.encloseText");
        HTML.Tag lastElementName = getLastElementName();
        if (lastElementName != null && !lastCellInTableSelected()) {
            String appendHtml = null;
            if ("false".equalsIgnoreCase(sSetting)) {
                if (lastElementName == HTML.Tag.TABLE) {
                    appendHtml = "<br>";
                }
            } else if (lastElementName != HTML.Tag.P
                    && lastElementName != HTML.Tag.H1
                    && lastElementName != HTML.Tag.H2
                    && lastElementName != HTML.Tag.H3
                    && lastElementName != HTML.Tag.H4
                    && lastElementName != HTML.Tag.H5
                    && lastElementName != HTML.Tag.H6
                    && lastElementName != HTML.Tag.IMPLIED) {
                appendHtml = "<p></p>";
            }
            if (appendHtml != null) {
                log.debug("Appending paragraph to document.");
                try {
                    _documentModifier.insertHtml(_htmlDoc.getLength() + 1, appendHtml);
                    return true;
                } catch (BadLocationException exception) {
                    log.error("Failed to append paragraph to document.", exception);
                }
            }
        }
        return false;
    }


    boolean lastCellInTableSelected() {
        return _caret.lastCellInTableSelected();
    }


    HTML.Tag getLastElementName() {
        Element html = _htmlDoc.getDefaultRootElement();
        Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, html);
        if (body == null) {
            return null;
        }
        // The body's last child decides what is appended.
        Element lastElement = body.getElement(body.getElementCount() - 1);
        return ElementUtils.getTag(lastElement);
    }


    /**
     * Inserts a block just before the table at the caret and moves the caret there: <br> when text
     * is not enclosed and the table is a direct child of BODY, otherwise <p></p>.
     */
    void prependP() {
        Element el = _htmlDoc.getParagraphElement(_htmlPane.getCaretPosition());
        el = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, el);
        if (el != null) {
            int iOldCaret = el.getStartOffset();
            String shtml;
            HTML.Tag firstTag;
            if (notEnclosingText() && ElementUtils.getTag(el.getParentElement()) == HTML.Tag.BODY) {
                shtml = "<br>";
                firstTag = HTML.Tag.BR;
            } else {
                shtml = "<p></p>";
                firstTag = HTML.Tag.P;
            }
            try {
				_documentModifier.insertHtml(iOldCaret, shtml, firstTag, el.getParentElement());
                _htmlPane.setCaretPosition(iOldCaret);
            } catch (Exception exp) {
                log.error("Error while inserting a paragraph at the start of the document.", exp);
            }
       }
    }


    /**
     * True when config htmlFilter.encloseText is "false" in any case.
     */
    private boolean notEnclosingText() {
        return "false".equalsIgnoreCase(_config.getItem("htmlFilter.encloseText"));
    }


    /**
     * Applies any pending format painter before refreshing input attributes, selection state and
     * toggles, so the toggles reflect the painted result.
     */
    public void mouseReleased(MouseEvent event) {
        applyFormatPainter();
        _htmlKit.updateInputAttributes(_htmlPane);

        if (somethingIsSelected()) {
            _selectionToggle = true;
        } else {
            _selectionToggle = false;
        }
        checkToggles();
        if (event.isPopupTrigger()) {
            showPopup(event.getPoint());
        }
    }


    /**
     * Applies the captured attributes once and clears them. The listed tags and CSS properties are
     * removed before the painted ones are set. In table-cell mode the selected cells are changed;
     * otherwise, with no selection, the word at the caret is selected first. FORMAT_PAINTER_OFF is
     * broadcast even if painting fails.
     */
    private void applyFormatPainter() {
        if (_paintFormat != null) {
            Collection remove = new LinkedList();
            remove.add(HTML.Tag.B);
            remove.add(CSS.Attribute.FONT_WEIGHT);
            remove.add(HTML.Tag.STRONG);
            remove.add(HTML.Tag.I);
            remove.add(HTML.Tag.EM);
            remove.add(CSS.Attribute.FONT_STYLE);
            remove.add(HTML.Tag.U);
            remove.add(CSS.Attribute.TEXT_DECORATION);
            remove.add(HTML.Tag.SUP);
            remove.add(HTML.Tag.SUB);
            remove.add(CSS.Attribute.VERTICAL_ALIGN);
            remove.add(HTML.Attribute.CLASS);
            remove.add(HTML.Tag.FONT);
            remove.add(HTML.Tag.SPAN);
            remove.add(CSS.Attribute.BACKGROUND_COLOR);
            remove.add(CSS.Attribute.FONT_SIZE);
            remove.add(CSS.Attribute.FONT_FAMILY);
            remove.add(CSS.Attribute.COLOR);
            remove.add(HTML.Tag.STRIKE);
            remove.add(HTML.Tag.S);
            try {
                if (_htmlPane.getECaret().isTableCellMode()) {
                    getDocumentModifier().adjustCharacterAttributesForElementSelection(
                            _htmlPane.getECaret().getSelectedCells(), _paintFormat, remove);
                } else {
                    // Select the word at the caret when nothing is selected, so that
                    // there is something to apply the format to.
                    if (nothingIsSelected()){
                        new SelectWordAction().actionPerformed(new ActionEvent(_htmlPane, 1001, ""));
                    }
                    if (somethingIsSelected()) {
                        _documentModifier.adjustCharacterAttributes(
                                _htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd(),
                                _paintFormat, remove);
                    }
                }
            } catch (BadLocationException e) {
                log.error("Failed to paint format.", e);
            }

            _edCommand.genericTextAction(TextEvent.FORMAT_PAINTER_OFF);
            _paintFormat = null;
        }
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }


    /**
     * With no selection, the input attributes are reset to the character attributes at the caret.
     * A left press, other than Ctrl-click on a Mac, flushes typing undo. Popup triggers are
     * handled on press as well as on release, since platforms differ.
     */
    public void mousePressed(MouseEvent event) {

        // remove any remaining selected attributes when no text selected
        if (nothingIsSelected()) {
            // Removing the set from itself clears it before the caret's attributes are copied in.
            MutableAttributeSet inputSet = _htmlPane.getInputAttributes();
            inputSet.removeAttributes(inputSet);
            inputSet.addAttributes(_htmlPane.getCharacterAttributes());
        }

        if (SwingUtilities.isLeftMouseButton(event) &&
                (!EditorCommandHandler.IS_MAC || !event.isControlDown())) {
            flushTyping();
        }
        // Briefly show an off-screen frame when the pane doesn't have focus.
        if (!_htmlPane.hasFocus() && (System.getProperty("os.name").equalsIgnoreCase("linux") ||
                ((EditorCommandHandler.IS_MAC && EditorCommandHandler.IS_IE))))
        {
            // Same off-screen 1x1 frame step as in the code view, on Linux or on a Mac when IS_IE
            // is set, when the design pane lacks focus.
            JFrame jf = new JFrame();
            jf.setSize(1, 1);
            jf.setLocation(-100, -100);
            jf.show();
            jf.hide();
            jf.dispose();
        }

        if (event.isPopupTrigger()) {
            showPopup(event.getPoint());
        }
    }


    /**
     * Nothing is selected only when the text selection is empty and, in table-cell mode, no cells
     * are selected.
     */
    private boolean nothingIsSelected() {
        ECaret caret = _htmlPane.getECaret();
        return (_htmlPane.getSelectionStart() == _htmlPane.getSelectionEnd()) &&
                (!caret.isTableCellMode() || caret.getSelectedCells().size() <= 0);
    }


    private boolean somethingIsSelected() {
        return !nothingIsSelected();
    }


    /**
     * Method to show the popup menu at a particular point.
     *
     * @param p The point at which the popup should be shown.
     */
    protected void showPopup(Point p) {
        _htmlPane.requestFocus();
        boolean isTableSelection = false;
        if (_htmlPane.getCaret() instanceof ECaret) {
            isTableSelection = getECaret().isTableCellMode();
        }

        int pointLocation = 0;
        if (nothingIsSelected() || !pointIsWithinSelection(p)) {
            if (!isTableSelection) {
                pointLocation = _htmlPane.viewToModel(p);
                if (_htmlPane.getDocument().getLength() < _htmlPane.getCaretPosition()) {
                    if (pointLocation >= 0 && pointLocation != _htmlPane.getCaretPosition()) {
                        _htmlPane.setCaretPosition(pointLocation);
                        checkToggles();
                    }
                }
            }
        }

        // Adds a separator and the checker's suggestions to the popup menu.
        addSpellingSuggestionsToPopupMenu(p, _backgroundChecker);
        _popup.show(_htmlPane, (int)p.getX(), (int)p.getY());
    }


    void addSpellingSuggestionsToPopupMenu(Point p, LorvoriaBackgroundChecker backgroundChecker) {
        if (checkIfPopupSpellingSuggestionsShouldBeAdded(p, backgroundChecker)) {
            _popup.addSeparator();
            backgroundChecker.fillPopupMenu(_htmlPane, _popup, (int)p.getX(), (int)p.getY(), 5,
                    Languages.getString(79), Languages.getString(1171),
                    Languages.getString(1132));
        }
    }


    private boolean checkIfPopupSpellingSuggestionsShouldBeAdded(Point p, LorvoriaBackgroundChecker backgroundChecker) {
        return backgroundChecker != null && backgroundChecker.isInMisspelledWord(_htmlPane, p) && backgroundChecker.isEnabled();
    }


    private boolean pointIsWithinSelection(java.awt.Point p) {
        int pointLocation = _htmlPane.viewToModel(p);
        return (_htmlPane.getSelectionStart() <= pointLocation && (pointLocation <= _htmlPane.getSelectionEnd()));
    }


    /**
     * Every insert or attribute change records typing undo under this pane's ID.
     */
    public void changedUpdate(DocumentEvent event) {
        _undoHandler.addUndoTyping(_htmlPaneID, this);
    }


    public void insertUpdate(DocumentEvent event) {
        _undoHandler.addUndoTyping(_htmlPaneID, this);
    }


    /**
     * Skips recording once when a paste replaces a selection, then clears the flag.
     */
    public void removeUpdate(DocumentEvent event) {
        if (!_loseUndo) {
            _undoHandler.addUndoTyping(_htmlPaneID, this);
        } else {
            _loseUndo = false;
        }
    }


    /**
     * On every caret move: selection state and the element at the caret are broadcast, any
     * temporary paragraph is removed if needed, and the toggle refresh is queued.
     */
    public void caretUpdate(CaretEvent e) {
        ECaret eCaret = (ECaret)_htmlPane.getCaret();
        broadcastTextSelectedEvents();
        Element selectedElement = eCaret.getDotElement();
        _edCommand.broadcastEditorEvent(
                new TextEvent(this, TextEvent.CURRENT_ELEMENT_UPDATE, selectedElement, -1));
        eCaret.removeTemporaryParagraphIfRequired();
        checkTogglesOnSwingThread();
    }


    /**
     * Keeps typing from extending a link by mistake. When the input attributes carry A but the
     * character at the selection end is not a link (or the lookup throws), A is dropped. When the
     * input attributes lack A but the character attributes have it, the input attributes are
     * refreshed.
     */
    private void maybeBreakOutOfATag() {
        MutableAttributeSet attr = _htmlPane.getInputAttributes();
        if (attr.getAttribute(HTML.Tag.A) != null) {
            boolean breakOut = true;
            try {
                if (_htmlDoc.getCharacterElement(_htmlPane.getSelectionEnd())
                    .getAttributes().getAttribute(HTML.Tag.A) != null) {
                    breakOut = false;
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                breakOut = true;
            }

            if (breakOut) {
                attr.removeAttribute(HTML.Tag.A);
            }
        } else if (attr.getAttribute(HTML.Tag.A) == null && _htmlPane
                .getCharacterAttributes().getAttribute(HTML.Tag.A) != null) {
            _htmlKit.updateInputAttributes(_htmlPane);
        }
    }


    /**
     * Shift+Space without Ctrl inserts a non-breaking space (U+00A0) when config
     * wysiwygEditor.shiftSpaceInsertsNBSP is "true" and the caret is not in preformatted text. The
     * key is consumed and the following keyTyped is dropped.
     */
    protected void maybeInsertNBSP(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && e.isShiftDown() && !e.isControlDown()
                && "true".equalsIgnoreCase
                    (_config.getItem("wysiwygEditor.shiftSpaceInsertsNBSP")) && !isPre()) {
            _bConsumeCharacter = true;
            e.consume();
            e.setKeyCode(0);
            try {
                replaceSelection("\u00a0");
            } catch (Exception exception) {
                log.error("Failed to insert a space character into the html document", exception);
            }
        }
    }


    /**
     * True only for an implied paragraph whose CSS white-space is "pre".
     */
    boolean isPre() {
        AttributeSet attrs = _htmlPane.getParagraphAttributes();
        if (attrs.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) {
            String ws = (String) attrs.getAttribute(CSS.Attribute.WHITE_SPACE);
            if (ws != null && ws.equals("pre")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Handles Enter in the design view with typing undo off. In order: Enter at a table's start
     * prepends a paragraph; Shift+Enter or preformatted text inserts a line break; inside a list
     * ListActions makes a new item; otherwise implied paragraphs around the caret are converted to
     * P and the key goes on to the default action.
     */
    protected void enterPressed(KeyEvent e) {
        boolean wasListening = checkForListenerAndDisableUndo();
        // When wysiwygeditor.bronenter is "true", Shift is flipped with XOR: plain Enter
        // (modifiers 0) becomes Shift+Enter and gives a <br>, while Shift+Enter becomes plain
        // Enter.
        if (_config.getItem("wysiwygeditor.bronenter").equalsIgnoreCase("true")) {
            e.setModifiers(e.getModifiers() ^ KeyEvent.SHIFT_MASK);
        }
        _undoHandler.addUndoTyping(_htmlPaneID, this);

        // Enter exactly at the table's start offset inserts a block before the table and consumes
        // the key.
        if (TableAction.isTable(_htmlDoc, _htmlPane.getCaretPosition())) {
            Element eCurrentElement =
                ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, _htmlDoc.getParagraphElement(_htmlPane.getCaretPosition()));
            if (_htmlPane.getCaretPosition() == eCurrentElement.getStartOffset()) {
                prependP();
                e.setKeyCode(0);
                e.consume();
                enableUndoIfWasListening(wasListening);
                _enterWasPressed = false;
                return;
            }
        }
        _enterWasPressed = true;
        MutableAttributeSet mAttrSet = _htmlPane.getInputAttributes();
        mAttrSet.removeAttribute(HTML.Tag.A);
        // May add Shift, so the branch below inserts a <br> instead of a new paragraph.
        modifyEventIfBRIsRequired(e);
        if (e.isShiftDown() || isPre()) {
            _enterWasPressed = false;
            if (!isPre()) {
                insertBr();
            }
            else {
                replaceSelection("\n");
            }
        } else if (ListActions.isList(_htmlPane) != -1) {
            e.setKeyCode(0);
            e.consume();
            _edCommand.setIsDirty(true);
            try {
                ListActions.enterPressed(_htmlPane, _config);
            } catch (Exception ex) {
                log.error("Failed to insert new list item.", ex);
            }
        } else {
            // Finds the last implied sibling in the run just before the caret's paragraph. For
            // children [implied A, implied B, implied C at caret], the loop stops at C with
            // previousParagraph = B, and B and C are converted to P.
            int caretPosition = _htmlPane.getCaretPosition();
            Element paragraph = _htmlDoc.getParagraphElement(caretPosition);
            if (ElementUtils.getTag(paragraph) == HTML.Tag.IMPLIED) {
                Element paragraphParent = paragraph.getParentElement();
                Element previousParagraph = paragraphParent.getElement(0);
                for (int i = 1; i < paragraphParent.getElementCount(); i++) {
                	Element iteratatedElement = paragraphParent.getElement(i);
                	if (iteratatedElement == paragraph) {
                		break;
                	}
					if (ElementUtils.getTag(iteratatedElement) != HTML.Tag.IMPLIED) {
                		break;
                	}
					previousParagraph = iteratatedElement;
                }
				ElementUtils.convertImpliedToParagraph(_htmlDoc,
						previousParagraph);
				ElementUtils.convertImpliedToParagraph(_htmlDoc, paragraph);
            }
        }
        enableUndoIfWasListening(wasListening);
    }


    /**
     * When text is not enclosed, Enter in an implied paragraph that is not inside LI and not on an
     * HR gains the Shift modifier, so enterPressed inserts <br>.
     */
    private void modifyEventIfBRIsRequired(KeyEvent e) {
        if (notEnclosingText()) {
            Element currEl = _htmlDoc.getParagraphElement(_htmlPane.getCaretPosition());
            Object name = currEl.getAttributes().getAttribute(AttributeSet.NameAttribute);
            Object parentName = null;
            if (currEl.getParentElement() != null) {
                parentName = currEl.getParentElement().getAttributes().getAttribute(AttributeSet.NameAttribute);
            }
            if (name == HTML.Tag.IMPLIED && parentName != HTML.Tag.LI
                    && _htmlDoc.getCharacterElement(_htmlPane.getCaretPosition())
                        .getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.HR) {
                log.debug("Inserting br instead of new paragraph.");
                e.setModifiers(e.getModifiers() | KeyEvent.SHIFT_MASK);
            }
        }
    }


    private void insertBr() {
        CustomAction.insertHTMLAction(_htmlPane, _documentModifier, "<br>");
    }


    /**
     * Tab in a table moves between cells; in a list it indents, or outdents with Shift. With a
     * selection it broadcasts event code 72, or 73 with Shift. Otherwise it inserts four
     * non-breaking spaces as one undo step.
     */
    private void tabPressed(KeyEvent e) {
        if (TableAction.isTable(_htmlDoc, _htmlPane.getCaretPosition())) {
            handleTabInTable(e);
        } else if ((ListActions.isList(_htmlPane) != -1)) {
            flushTyping();
            if (e.isShiftDown()) {
                ListActions.shiftTabPressed(_htmlPane);
            } else {
                ListActions.tabPressed(_htmlPane);
            }
            consumeKeyEventCompletely(e);
        } else if (somethingIsSelected()) {
            int action;
            if (e.isShiftDown()) {
                action = 73;
            } else {
                action = 72;
            }
            _edCommand.broadcastEditorEvent(
                    new TextEvent(this, action, null, -1));
            e.consume();
            _bConsumeCharacter = true;
        } else {
            boolean wasListening = checkForListenerAndDisableUndo();

            addUndo();
            // The inserted spaces replace the tab character; zeroing the key code below keeps the
            // key from being handled again.
            CustomAction.insertHTMLAction(_htmlPane, _documentModifier, "&nbsp;&nbsp;&nbsp;&nbsp;");
            _htmlKit.updateInputAttributes(_htmlPane);
            e.setKeyCode(0);

            enableUndoIfWasListening(wasListening);
        }
    }


    private void handleTabInTable(KeyEvent e) {
        TableAction.tabPressed(_edCommand, _operationManager, e);
        consumeKeyEventCompletely(e);
    }


    /**
     * Zeroes the key code, consumes the press and sets the flag so the following keyTyped is
     * consumed too.
     */
    private void consumeKeyEventCompletely(KeyEvent e) {
        e.setKeyCode(0);
        e.consume();
        _bConsumeCharacter = true;
    }


    /**
     * Backspace inside a list, or just after one, is handed to ListActions and consumed when it
     * reports that it acted. Elsewhere, with track changes on, Backspace is consumed when the
     * caret is just after a DIV boundary, and also at the start of a floating element.
     */
    private void backspacePressed(KeyEvent e) {
        int caretPosition = _htmlPane.getCaretPosition();
        if (ListActions.isList(_htmlPane) != -1
                || ListActions.isList(_htmlDoc, caretPosition - 1) != -1) {
            try {
                if (ListActions.backspacePressed(_htmlPane, _config)) {
                    consumeKeyEventCompletely(e);
                }
            } catch (Exception ex) {
                log.error("Failed to delete in list.", ex);
            }
        } else
        {
            if (_operationManager.isTrackChangesEnabled() &&
                    isCaretImmediatelyAfterDiv(caretPosition)) {
                consumeKeyEventCompletely(e);
            } else {
                // Handle the caret at the start of a floating element.
                View content = _htmlPane.getViewAt(caretPosition);
                View floating = ViewUtils.getFloatingAncestor(content);
                if (floating != null && caretPosition == floating.getStartOffset()) {
                    consumeKeyEventCompletely(e);
                }
            }
        }
    }


    private boolean isCaretImmediatelyAfterDiv(int caretPosition) {
        return isCaretNextToDiv(caretPosition, caretPosition - 1);
    }


    /**
     * True when the two offsets have different nearest DIV ancestors, including when only one of
     * them is inside a DIV.
     */
    private boolean isCaretNextToDiv(int caretPosition, int nextCaretPosition) {

        return (ElementUtils.getAncestorWithTag(HTML.Tag.DIV, _htmlDoc.getParagraphElement(caretPosition)) !=
               ElementUtils.getAncestorWithTag(HTML.Tag.DIV, _htmlDoc.getParagraphElement(nextCaretPosition)));
    }


    /**
     * Design view keys only. Typing undo is turned off briefly while navigation keys flush typing
     * and link state is updated. Then NBSP, Enter, Tab, Backspace and Delete handling runs in that
     * order. Backspace with any modifier, and Delete without Shift, first go through the table
     * delete checks.
     */
    public void keyPressed(KeyEvent e)
    {
    	if (e.isConsumed())
        {
            return;
        }
        if (_bSource)
        {
            return;
        }
        boolean hadListener = checkForListenerAndDisableUndo();

        if (_navigationKeys.get(e.getKeyCode()))
        {
            flushTyping();
        }
        maybeBreakOutOfATag();
        enableUndoIfWasListening(hadListener);

        maybeInsertNBSP(e);
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            enterPressed(e);
        }
        if (e.getKeyCode() == KeyEvent.VK_TAB && !e.isControlDown() && !e.isAltDown() && !e.isMetaDown())
        {
            tabPressed(e);
        }
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE
            || e.getKeyCode() == KeyEvent.VK_DELETE && !e.isShiftDown())
        {
            // keyTyped flushes again after the deletion is applied.
            _flushAfterKeyTyped = true;
            flushTyping();
            // A consumed event means a table deletion already happened or was blocked, so table
            // mode ends and nothing else runs.
            handleTableDelete(e);
            if (e.isConsumed())
            {
                _htmlPane.getECaret().setTableMode(false);
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_DELETE)
            {
                try
                {
                    int caretPosition = _htmlPane.getCaretPosition();
                    // Delete handling: a list deletion, a tracked-changes DIV boundary, or the end
                    // of a floating element each consume the key and return.
                    if (ListActions.deletePressed(_htmlPane, _config))
                    {
                        consumeKeyEventCompletely(e);
                        return;
                    } else if (_operationManager.isTrackChangesEnabled() && isCaretImmediatelyBeforeDiv(caretPosition)) {
                        consumeKeyEventCompletely(e);
                        return;
                    } else {
                        // Handle the caret at the end of a floating element.
                        View content = _htmlPane.getViewAt(caretPosition);
                        View floating = ViewUtils.getFloatingAncestor(content);
                        if (floating != null && caretPosition == floating.getEndOffset() - 1) {
                            consumeKeyEventCompletely(e);
                            return;
                        }
                    }
                } catch (Exception ex)
                {
                    log.error("Failed to delete from within list.", ex);
                }
            }
            // Deletion into non-editable content is blocked and its keyTyped consumed.
            if (!allowDelete(e.getKeyCode()))
            {
                e.consume();
                _bConsumeCharacter = true;
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            {
                backspacePressed(e);
            }
        }
    }


    /**
     * Requires an empty selection, unlike the check after a DIV used for Backspace.
     */
    private boolean isCaretImmediatelyBeforeDiv(int caretPosition) {
        return isCaretNextToDiv(caretPosition, caretPosition + 1)
            && _htmlPane.getSelectionStart() == _htmlPane.getSelectionEnd();
    }


    private void registerDocumentListener()
    {
        if (!isDocumentListenerRegistered())
        {
            _htmlDoc.addDocumentListener(this);
        }
        else
        {
            log.debug("EPane attempted to add extra listener.", new Exception());
        }
    }


    /**
     * Checks only when nothing is selected: Backspace needs the character before the caret to be
     * editable, and Delete the character after it.
     */
    protected boolean allowDelete(int keyCode) {
        if (nothingIsSelected()) {
            if (keyCode == KeyEvent.VK_BACK_SPACE) {
                if (!_htmlDoc.isContentEditable(_htmlPane.getCaretPosition() - 1)) {
                    return false;
                }
            } else {
                if (!_htmlDoc.isContentEditable(_htmlPane.getCaretPosition() + 1)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Whole-table selection removes the table. With no selection inside a cell, Backspace at the
     * cell's start or Delete on its last character is consumed without removing anything. Outside
     * a list, a selection inside a table with non-leaf dot and mark elements deletes each selected
     * element; table-cell mode deletes rows or columns. The event is consumed in both table-cell
     * cases.
     */
    private void handleTableDelete(KeyEvent e) {
        int iCaretPos = _htmlPane.getCaretPosition();
        Element el = _htmlDoc.getParagraphElement(iCaretPos);
        Element eParent = el.getParentElement();
        if (getECaret().isWholeTableSelected())
        {
            try
            {
                _documentModifier.remove(ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, el));
            } catch (BadLocationException exception)
            {
                log.error("Exception thrown while removing a cell", exception);
            }
            consumeTableDeleteEvent(e);
            return;
        }
        // Checks the element holding the caret's paragraph; the other branch looks one character
        // earlier.
        if (ElementUtils.isATableCell(eParent) && nothingIsSelected())
        {
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            {
                if (eParent.getStartOffset() == iCaretPos)
                {
                    consumeTableDeleteEvent(e);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_DELETE)
            {
                if (eParent.getEndOffset() == iCaretPos + 1)
                {
                    consumeTableDeleteEvent(e);
                }
            }
        } else
        {
            el = _htmlDoc.getParagraphElement(iCaretPos - 1);
            eParent = el.getParentElement();
            if (this.somethingIsSelected() && ListActions.isList(_htmlPane) == -1)
            {
                ECaret caret = (ECaret) _htmlPane.getCaret();
                if (TableAction.isTable(_htmlDoc, iCaretPos) && (!caret.getDotElement().isLeaf())
                        && (!caret.getMarkElement().isLeaf()))
                {
                    try
                    {
                        Collection selection = new HashSet(caret.getSelectedElements());
                        deleteSelectedCells(selection);
                        consumeTableDeleteEvent(e);
                    } catch (BadLocationException ex)
                    {
                        log.error("Failed to remove element.", ex);
                    }
                } else if (caret.isTableCellMode())
                {
                    if (handleMultipleRowColumnSelectionDelete(caret.getSelectedCells()))
                    {
                        consumeTableDeleteEvent(e);
                    } else
                    {
                        consumeTableDeleteEvent(e);
                    }
                }
            }
        }
        repaint();
    }


    /**
     * Assumes the design pane's caret is an ECaret; the cast fails otherwise.
     */
    ECaret getECaret()
    {
        return (ECaret)_htmlPane.getCaret();
    }


    /**
     * Rows are checked before columns, so a selection that qualifies as both deletes rows. Returns
     * false when neither applies.
     */
    boolean handleMultipleRowColumnSelectionDelete(Collection selection)
    {
        if (TableAction.isAtLeastOneRowSelected(selection))
        {
            handleDeleteRow(selection);
            return true;
        } else if (TableAction.isAtLeastOneColumnSelected(selection, _config))
        {
            handleDeleteColumn(selection);
            return true;
        }
        return false;
    }


    private void deleteSelectedCells(Collection selection) throws BadLocationException
    {
        for (Iterator i = selection.iterator(); i.hasNext();)
        {
            _documentModifier.remove((Element) i.next());
        }
    }


    private void consumeTableDeleteEvent(KeyEvent e)
    {
        e.setKeyCode(0);
        e.consume();
        _bConsumeCharacter = true;
    }


    /**
     * Recomputes selection state and toggles after each key in the design view.
     */
    public void keyReleased(KeyEvent e)
    {
        if (this._bSource)
            return;
        _selectionToggle = somethingIsSelected();
        checkToggles();
    }


    /**
     * Drops the character when a key press was consumed. Input attributes naming an empty tag are
     * refreshed when nothing is selected. A paragraph may be inserted before typing. After Enter,
     * an empty heading is reset to P. Typing is flushed after a deletion. Typing undo is off
     * during all this and restored as it was.
     */
    public void keyTyped(KeyEvent e)
    {
        if (this._bSource)
        {
            return;
        }
        boolean hadListener = checkForListenerAndDisableUndo();
        if (_bConsumeCharacter)
        {
            e.consume();
            _bConsumeCharacter = false;
        }
        if (nothingIsSelected() && ElementUtils.isEmptyTag(ElementUtils.getTag(_htmlPane.getInputAttributes())))
        {
            _htmlKit.updateInputAttributes(_htmlPane);
        }

        Element el = _htmlDoc.getParagraphElement(_htmlPane.getCaretPosition());
        // The paragraph at the caret is read before maybeInsertP, and that element is the one
        // checked below.
        _htmlPane.maybeInsertP();

        // After Enter, turn an empty heading back into a normal paragraph.
        if (_enterWasPressed && ((el.getEndOffset() - el.getStartOffset()) < 2) && ElementUtils.isHeading(el))
        {
        	// A heading shorter than two characters holds only its newline; it becomes P with
        	// tracking paused, so the change is not recorded as a tracked change.
        	try
        	{
        		SimpleAttributeSet add = new SimpleAttributeSet();
	        	add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
	        	List remove = new LinkedList();
	        	remove.add(AttributeSet.NameAttribute);

	        	// Change the style without tracking it.
	        	_documentModifier.pauseTracking();
	        	try {
        			_documentModifier.setElementAttributes(el, add, remove);
	        	} finally {
	        		_documentModifier.resumeTracking();
	        	}
            } catch (Exception ex)
            {
                log.error("Couldn't reset paragraph to normal style.", ex);
            }
        }
        _enterWasPressed = false;
        if (_flushAfterKeyTyped)
        {
            _flushAfterKeyTyped = false;
            flushTyping();
        }

        enableUndoIfWasListening(hadListener);
    }


    /**
     * Returns whether typing undo was on and turns it off; pair each call with
     * enableUndoIfWasListening so the original state is restored.
     */
    private boolean checkForListenerAndDisableUndo()
    {
        boolean hadListener = isDocumentListenerRegistered();
        disableUndo();
        return hadListener;
    }


    /**
     * Broadcasts a fixed set of event codes with null or empty values, then the current selection
     * state.
     */
    protected void checkTextPaneToggles()
    {
        broadcastEvent(207, null);
        broadcastBasicEvent(27);
        broadcastBasicEvent(25);
        broadcastBasicEvent(23);
        broadcastBasicEvent(13);
        broadcastEvent(20, "");
        broadcastEvent(22, "");
        broadcastEvent(21, "");
        broadcastTextSelectedEvents();
    }


    private void broadcastTextSelectedEvents()
    {
        if (somethingIsSelected())
        {
            _selectionToggle = true;
            boolean singleElement;
            // true when the selection's start and end lie in different paragraphs.
            singleElement = !(_htmlDoc.getParagraphElement(_htmlPane.getSelectionStart())
                         == _htmlDoc.getParagraphElement(_htmlPane.getSelectionEnd()));
            _edCommand.broadcastEditorEvent(
                new TextEvent(this, TextEvent.SOME_TEXT_SELECTED, String.valueOf(singleElement), 0));
        }
        else
        {
            _selectionToggle = false;
            _edCommand.genericTextAction(TextEvent.NO_TEXT_SELECTED);
        }

    }


    private void broadcastBasicEvent(int event)
    {
        Object value = null;
        broadcastEvent(event, value);
    }


    private void broadcastEvent(int event, Object value)
    {
        _edCommand.broadcastEditorEvent(new TextEvent(this, event, value, -1));
    }


    /**
     * Updates the editable state now and queues the toggle refresh on the Swing thread;
     * checkToggles below runs the refresh immediately and does nothing before the design pane
     * exists.
     */
    protected void checkTogglesOnSwingThread() {
        updateEditableState();
        SwingUtilities.invokeLater(_toggleTrackerUpdater);
    }


    private void checkToggles() {
        if (_htmlPane == null) {
            return;
        }
        updateEditableState();
        _toggleTrackerUpdater.run();
    }


    /**
     * Editable only when the whole selection range is editable and the pane is editable. The
     * document's enabled flag follows this, the caret is hidden while focused in non-editable
     * content, and the state is broadcast.
     */
    protected void updateEditableState() {
        boolean editable = _htmlDoc.isContentEditable(_htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());
        editable = editable && _htmlPane.isEditable();
        _htmlDoc.setEnabled(editable);
        if (_htmlPane.isFocusOwner()) {
            _htmlPane.getCaret().setVisible(editable);
        }
        if (editable) {
            _edCommand.genericTextAction(TextEvent.IN_EDITABLE_CONTENT_UPDATE);
        } else {
            _edCommand.genericTextAction(TextEvent.NOT_IN_EDITABLE_CONTENT_UPDATE);
        }
    }


    public String getSource() {
        return getSource(false, false);
    }


    /**
     * Returns the filtered HTML. In the code view the text is reparsed first: text without body
     * tags is wrapped with the stored pre and post body without preserving structure, and a
     * validation failure returns null. Carriage returns become spaces, track-changes XML is
     * inserted when operations exist, and the command handler's filter runs last.
     */
    public String getSource(boolean markCaretPosition, boolean allowErrorDialog) {
        log.debug("Retrieving HTML source");
        String textPaneContents;
        if (_bSource)
        {
            log.debug("User is in code view, reparsing HTML");
            textPaneContents = _textPane.getText();
            boolean setSourceSuccess = true;
            if (textPaneContents.toLowerCase().indexOf("<body") < 0 &&
                    textPaneContents.toLowerCase().indexOf("</body") < 0) {
                setSourceSuccess = setSource(_sStoredPreBody + textPaneContents + _sStoredPostBody,
                        null, false, allowErrorDialog);
            } else {
                setSourceSuccess = setSource(
                        _textPane.getText(), null, _edCommand.getPreserveInputStructure(), allowErrorDialog);
            }
            if (!setSourceSuccess)
            {
                log.debug("Source from code view did not validate, blocking source return");
                return null;
            }
        }
        String[] serialized = serialize(markCaretPosition);
        String sSource = _filter.filterHTMLUserSettings(serialized[0]);
        // Carriage returns are replaced, not removed, so the string length stays the same.
        sSource = sSource.replace('\r', ' ');

        if (_operationManager.getOperationCount() > 0) {
            sSource = insertTrackChangesXml(sSource, serialized[1]);
        }

        if (_edCommand.getFilter() != null) {
            sSource = _edCommand.getFilter().filterOut(sSource);
        }

        if (log.isTraceEnabled()) {
            log.trace ("HTML source retrieved:");
            log.trace (sSource);
        }
        return sSource;
    }


    /**
     * Blank XML leaves the HTML unchanged. Otherwise a hidden div holding the XML goes before the
     * first "</body>", or before "</html>" when there is no body end tag; both searches are
     * case-sensitive. For "<html><body>a</body></html>" and XML "X", "\n<div style=\"display:
     * none;\">X</div>\n" goes right after "a".
     */
    static String insertTrackChangesXml(String html, String trackChangesXml) {
        if (trackChangesXml.trim().equals("")) {
            return html;
        }
        int endBody = html.indexOf("</body>");
        if (endBody < 0) {
            endBody = html.indexOf("</html>");
        }

        StringBuffer returnHtml = new StringBuffer(html.length() + trackChangesXml.length());
        returnHtml.append(html.substring(0, endBody));
        returnHtml.append("\n<div style=\"display: none;\">");
        returnHtml.append(trackChangesXml);
        returnHtml.append("</div>\n");
        returnHtml.append(html.substring(endBody));
        return returnHtml.toString();
    }


    /**
     * Puts the text in the code view and shows that card without reparsing, then reports the code
     * view and its tab.
     */
    public void setInvalidSource(String source) {
        // User has entered invalid source so load it in the source window
        _textPane.setText(source);
        _bSource = true;
        _editLayout.show(_editPanel, "html");
        _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TEXT_VIEW_ACTION, "true", -1));
        Object[] newTab = null;
        for (int i = 0; _edCommand.getTab(i) != null; i++) {
            Object[] tab = _edCommand.getTab(i);
            if (tab[1] == EditorCommandHandler.HTML_VIEW) {
                newTab = tab;
                break;
            }
        }
        if (newTab != null) {
            _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.TAB_CHANGED_UPDATE, newTab, -1));
        } else {
            log.error("Failed to find HTML view tab.");
        }
    }


    /**
     * Each shorter overload fills in the defaults: no styles, preserve false, no error dialog.
     */
    public boolean setSource(String source) {
        return setSource(source, null);
    }


    public boolean setSource(String source, String styles) {
        return setSource(source, styles, false);
    }


    public boolean setSource(String source, String styles, boolean preserve) {
        return setSource(source, styles, preserve, false);
    }


    /**
     * Sets the source in the editor
     * @param source The source to display in the editor
     * @param styles Styles, included in the case of creating a new document
     * @param preserve Whether the input structure should be preserved when filtering
     * @param errorDialog If set, an error dialog will display if the html source fails
     *      validation.
     * @return boolean Indicates success for setting source.
     */
    public boolean setSource(String source, String styles, boolean preserve,
                                             boolean errorDialog) {
        // Loads source into the design view. The command handler's filter runs first,
        // track-changes data is extracted, and the source is optionally validated. A fragment
        // without a body is wrapped unless the input structure is preserved, and Word HTML is
        // cleaned. setHtmlPaneSource then reloads the document, and in the code view the code text
        // is refreshed. Returns false only when validation fails.
        if (log.isDebugEnabled()) {
            log.debug("setting the source in EPane to: " + source);
        }
        if (_edCommand.getFilter() != null) {
            source = _edCommand.getFilter().filterIn(source);
        }

        log.debug("about to extract track changes data");
        source = _operationManager.extractTrackChangesData(source);

        // Validation only: the filter writes messages to the writer without loading anything.
        // Output containing "line" is an error; the text from "line" to the next CRLF is shown
        // after the code view is brought back.
        if (errorDialog) {
            StringWriter sWriter = new StringWriter();
            PrintWriter pWriter = new PrintWriter(sWriter);
            //Test for valid source by filtering without
            //setting the source in the HTML document.
            _filter.filterHTMLStringOnly(source, pWriter);
            String s1 = sWriter.getBuffer().toString();
            if (s1.indexOf("line") >= 0) {
                // First redisplay code view
                _edCommand.genericTextAction(TextEvent.TEXT_VIEW_ACTION);
                sendTabChangedToCodeViewUpdate();
                //Now show the error
                UIUtils.showError(this,
                    s1.substring(s1.indexOf("line"), s1.indexOf("\r\n", s1.indexOf("line"))));
                return false;
            }
        }

        if (source != null) {
            String sourceLower = source.toLowerCase();
            if (!_edCommand.getPreserveInputStructure() && !StringUtils.isTagPresent("body", source)) {
                source = "<html><body>" + source + "</body></html>";
                sourceLower = "<html><body>" + source + "</body></html>";
            }

            // Word HTML is recognised by the office namespace or an <o:p tag; a null cleaning
            // result keeps the source unchanged.
            if (sourceLower.indexOf("urn:schemas-microsoft-com:office:office") >= 0
                    || sourceLower.indexOf("<o:p") >= 0) {
                log.debug("Cleaning word html.");
                WordImportFunction wordImport = new WordImportFunction(source, true, _config.isXMLOutput());
                String cleanedHTML = wordImport.getCleanedHTML();
                if (cleanedHTML != null) {
                    source = cleanedHTML;
                }
            }
        }

        source = setHtmlPaneSource(source, styles, preserve);

        // In the code view the code text is replaced with the filtered source, trimmed to the body
        // when returnBodyOnly is not "auto" and sourceEditor.showBodyOnly is "true".
        if (_bSource) {
            String textPaneSource = source;
            textPaneSource = _filter.filterHTMLUserSettings(textPaneSource);
            if (!_edCommand.getReturnBodyOnly().equals("auto") &&
                    String.valueOf(_config.getItem("sourceEditor.showBodyOnly")).
                    toLowerCase().equals("true")) {
                String lowerSource = textPaneSource.toLowerCase();
                // Need to account for body start tag having non-whitespace attributes such as:
                // <body dir='rtl'>
                int bodyStart = lowerSource.indexOf(">", Filter.getLocation("<body", lowerSource))+1;
                int bodyEnd = Filter.getLocation("</body>", lowerSource, bodyStart);
                if ((bodyEnd >= 0) && (bodyStart >= 0)) {
                    textPaneSource = textPaneSource.substring(bodyStart, bodyEnd);
                }
            }

            if (_textPane != null) {
                setTextPaneSource(textPaneSource);
            }
        }
        return true;
    }


    /**
     * In the design view only, adds a dir attribute to an existing body start tag: "<body>" with
     * direction "RTL" becomes "<body dir='rtl'>". Nothing changes without a direction or a body
     * tag.
     */
    private String addDirectionToBody(String source) {
        String direction = _edCommand.getDirection();
        if (!_bSource && direction != null && StringUtils.isTagPresent("body", source)) {
            String lowerSource = source.toLowerCase();
            int bodyTagEnd = lowerSource.indexOf(">", Filter.getLocation("<body", lowerSource));
            source = source.substring(0, bodyTagEnd) + " dir='" + direction.toLowerCase() +
                    "'" + source.substring(bodyTagEnd);
        }
        return source;
    }


    private void setTextPaneSource(final String textPaneSource) {
        // Set the source pane contents to equal the source just set.
        performRunnableOnSwingThread(new Runnable() {
            // The text pane is set on the Swing thread while holding the tree lock.
            public void run() {
                synchronized (getTreeLock()) {
                    _textPane.setText(textPaneSource);
                }
            }
        });
    }


    /**
     * Rebuilds tracked operations from the loaded document. UnsupportedOperationException shows
     * message 1497; any other exception shows 1496. Both are logged and the load continues.
     */
    private void restoreOperations()
    {
        try
        {
            _operationManager.buildOperations(_htmlDoc, _edCommand.getCustomTagController().getCustomTags(), _edCommand.getCharset());
        } catch (UnsupportedOperationException e)
        {
            log.error("Could not restore track changes information.", e);
            UIUtils.showError(this, Languages.getString(1497));
        } catch (Exception e)
        {
            log.error("Could not restore track changes information.", e);
            UIUtils.showError(this, Languages.getString(1496));
        }
    }


    /**
     * Reports the HTML view tab as current; when none exists, the failure is only logged.
     */
    private void sendTabChangedToCodeViewUpdate() {
        Object[] newTab = null;
        for (int i = 0; _edCommand.getTab(i) != null; i++) {
            Object[] tab = _edCommand.getTab(i);
            if (tab[1] == EditorCommandHandler.HTML_VIEW) {
                newTab = tab;
                break;
            }
        }
        if (newTab != null) {
            _edCommand.broadcastEditorEvent(
                    new TextEvent(this, TextEvent.TAB_CHANGED_UPDATE, newTab, -1));
        }
        else {
             log.error("Failed to find HTML view tab.");
        }
    }


    /**
     * Filters and loads source into a new design document and installs it. Empty or null source
     * becomes an empty html skeleton. The charset is detected, custom tags are read from the
     * styles and source, and the filter's message output is discarded. Base URL and typing undo
     * state carry over from the old document. The caret is put at the start, styles are
     * repopulated and the document is marked clean. Returns the filtered source.
     */
    protected String setHtmlPaneSource(String source, String styles, boolean preserve) {
        log.debug("setting the HTMLPaneSource in EPane");
        if (source == null || source.equals("")) {
            source = "<html><head></head><body></body></html>";
        }

        log.debug("about to detect charset for source");
        _filter.detectCharset(source);

        if (styles != null) {
            _filter.parseCustomTagsFromCSS(styles);
        }

        log.debug("about to store custom tags");
        source = _filter.storeCustomTags(source);

        log.debug("about to filter html string only");
        source = _filter.filterHTMLStringOnly(source, new PrintWriter(new ByteArrayOutputStream()), preserve);
        _edCommand.incrementProgress(5, "Source filtered");

        // Test to see if the document listener has been installed.
        boolean bDocListenerInstalled = false;
        // Whether typing undo was on for the old document, so it can be restored on the new one.
        java.util.EventListener[] listeners = _htmlDoc.getListeners(DocumentListener.class);
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] == this) {
                bDocListenerInstalled = true;
            }
        }


        URL baseURL = _htmlDoc.getBase();
        // When text is not enclosed and the source has </html> but no <body, an empty body is
        // added: "<html><head></head></html>" becomes "<html><head></head><body></body></html>".
        if (notEnclosingText() &&
                source.toLowerCase().indexOf("<body") == -1 &&
                source.toLowerCase().indexOf("</html>") != -1)
        {
            source = source.substring(0, source.toLowerCase().indexOf("</html>")) + "<body></body></html>";
        }
        loadContentsIntoDoc(source);


        // Styles are added to the stylesheet only when the config has no document.html.head.style
        // node, which overrides them.
        if (styles != null) {
            if (_edCommand.getConfig().getNodeFor("document.html.head.style") == null) {
                _htmlDoc.getStyleSheet().addRule(Filter.stripStyleTags(styles));
            }
            else {
                log.debug("Not loading document styles, configuration file has overriding styles set");
            }
        }

        _htmlDoc.addUndoableEditListener(this);
        // A <base> tag in the source keeps its own base; otherwise the previous base URL is
        // reapplied.
        if (source.indexOf("<base") == -1) {
            _htmlDoc.setBase(baseURL);
        }
        if (baseURL != null) {
            _edCommand.setDocumentBaseURL(baseURL.toExternalForm());
        }
        _edCommand.incrementProgress(1, "Setting document on JTextPane");
        performRunnableOnSwingThread(new Runnable() {
            public void run() {
                setDocument(_htmlDoc);
                _undoHandler.setOldPage(getText(), getCaretState());
            }
        });

        _edCommand.incrementProgress(5, "Source load complete");

        enableUndoIfWasListening(bDocListenerInstalled);

        // With a code view present, selecting all and collapsing to the selection start puts the
        // caret at the start of the body content.
        if (_textPane != null) {
            performRunnableOnSwingThread(new Runnable() {
                public void run() {
                    selectAll();
                    _htmlPane.setCaretPosition(_htmlPane.getSelectionStart());
                }
            });
        }

        performRunnableOnSwingThread(new Runnable() {
            public void run() {
                _edCommand.genericTextAction(TextEvent.CLEAR_STYLES_COMBO);
                populateStylesCombo();
            }
        });

        _edCommand.incrementProgress(2, "Styles combo box loaded");
        checkTogglesOnSwingThread();
        // A freshly loaded document counts as unmodified.
        _edCommand.setIsDirty(false);

        return source;
    }


    public void clearUndos()
    {
        _undoHandler.clear();
        _undo.discardAllEdits();
        _undoHandler.updateUndoStatus();
    }


    /**
     * Replaces the document with a new one parsed from the HTML.
     *
     * @param source The HTML to load.
     */
    protected void loadContentsIntoDoc(final String source)
    {
        // Always creates a new _htmlDoc, with the body direction added, so earlier references to
        // the document go stale. When text is enclosed, a body holding only an implied paragraph
        // has it converted to P. Tracked operations are rebuilt, the enabled flag carries over,
        // and untracked changes are watched on the new document.
        boolean enabled = _htmlDoc.isEnabled();
        _edCommand.incrementProgress(2, "Going to parse document and download stylesheets");
        performRunnableOnSwingThread(new Runnable() {
            public void run() {
                _htmlDoc = createHTMLDocument();
                loadContentsIntoDoc(_htmlDoc, addDirectionToBody(source));
            }
        });
        _edCommand.incrementProgress(9, "HTMLDocument parsed");
        if(! notEnclosingText()) {
            performRunnableOnSwingThread(new Runnable() {
                public void run() {
                    Element body = ElementUtils.getBodyElement(_htmlDoc);
                    // A body one character long holds only an empty implied paragraph.
                    if (isEmptyParagraph(body) && ElementUtils.isImpliedP(body.getElement(0))) {
                        SimpleAttributeSet add = new SimpleAttributeSet();
                        add.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
                        _htmlDoc.setElementAttributes(body.getElement(0), add, Collections.EMPTY_LIST);
                    }
                }
            });
        }
        restoreOperations();
        _htmlDoc.setEnabled(enabled);
        _operationManager.listenForUntrackedChanges(_htmlDoc);
        _edCommand.incrementProgress(1, "HTMLDocument initialisation complete");
    }

    /**
     * The document's base comes from the command handler's base URL. A parse failure is logged,
     * leaving the document with whatever was read before the error.
     */
    protected void loadContentsIntoDoc(LorvoriaHTMLDocument htmlDoc, final String source) {
        URL baseURL = _edCommand.getDocumentBaseURL();
        htmlDoc.setBase(baseURL);
        htmlDoc.setTokenThreshold(100);
        StringReader r = new StringReader(source);
        try {
            _htmlKit.read(r, htmlDoc, 0);
        } catch (Exception e) {
            log.error("Failed to set source.", e);
        }
    }


    /**
     * Carries the paragraph marker and gridline properties over, then swaps the pane to a
     * throwaway document before the real one so the pane rebuilds its views. Spell checking is
     * detached before the swap and reattached after it.
     */
    protected void setDocument(final HTMLDocument doc) {
        doc.putProperty("showParagraphMarker", _showParagraphMarkers);
        handleSectionGridLines(doc);
        performRunnableOnSwingThread(new Runnable() {
            public void run() {
                removeSpellCheckItem();
                _documentModifier.forgetLastTemporaryParagraph();
                // The temporary paragraph remembered by the modifier belonged to the old document
                // and was forgotten just before.
                _htmlPane.setDocument(createHTMLDocument());
                _htmlPane.setDocument(doc);

                addSpellCheckItem();
            }
        });
    }


    /**
     * Broadcasts the stylesheet's selectable style names: styles marked not visible are skipped, a
     * ":link" suffix is stripped (so "a.note:link" becomes "a.note"), and body, default, names
     * with spaces or colons, and duplicates are dropped.
     */
    public void populateStylesCombo() {
        if (_htmlDoc == null || _edCommand == null) {
            return;
        }
        StyleSheet ssheet = _htmlDoc.getStyleSheet();
        Enumeration enumerator = ssheet.getStyleNames();
        List sStyles = new LinkedList();
        while (enumerator.hasMoreElements()) {
            String sName = (String) enumerator.nextElement();
            Style curStyle = _htmlDoc.getStyle(sName);
            if ("false".equals(curStyle.getAttribute(LorvoriaCSSAttributes.LORVORIA_VISIBLE))) {
                continue;
            }
            if (sName.endsWith(":link")) {
                sName = sName.substring(0, sName.length() - ":link".length());
            }
            if (sName.equalsIgnoreCase("body")
                || sName.equalsIgnoreCase("default") || sName.trim().indexOf(' ') >= 0
                || sName.indexOf(':') >= 0 || sStyles.contains(sName)) {
                continue;
            }
            sStyles.add(sName);
        }

        _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.POPULATE_STYLES_COMBO, sStyles, 1));
    }


    public String getStyles() {
        StringBuffer buf = new StringBuffer();
        // Tags are written in upper case when config htmlFilter.uppercaseTags is "true".
        boolean upperCaseTags = "true".equalsIgnoreCase(_config.getItem("htmlFilter.uppercaseTags"));
        LorvoriaHTMLWriter.writeStyles((LorvoriaStyleSheet) _htmlDoc.getStyleSheet(),
                buf, System.getProperty("line.separator"), false, upperCaseTags, _config.isXMLOutput());
        return Filter.stripStyleTags(buf.toString());
    }

    /**
     * An empty string is ignored; otherwise custom tags are read from the CSS, the rules are added
     * and the document is told its styles changed.
     */
    public void setStyles(String styles) {
        if (!"".equals(styles)) {
            _filter.parseCustomTagsFromCSS(styles);
            _htmlDoc.getStyleSheet().addRule(Filter.stripStyleTags(styles));
            _htmlDoc.notifyOfStyleChanges();
        }
    }


    /**
     * Writes the full source to the current file in the editor charset, or the platform default
     * when none is set, and clears the dirty flag. Without a current file it goes to Save As.
     * Returns whether the file was written.
     */
    private boolean saveFile() {
        if (_edCommand.getCurrentFile() != null) {
            try {
                String sSource = _edCommand.getSourceAll();
                OutputStreamWriter fJSStream;
                if (_edCommand.getCharset() != null) {
                    fJSStream = new OutputStreamWriter(new FileOutputStream(
                                              _edCommand.getCurrentFile()),
                                              _edCommand.getCharset());
                } else {
                    fJSStream = new OutputStreamWriter(new FileOutputStream(
                                              _edCommand.getCurrentFile()));
                }
                fJSStream.write(sSource, 0, sSource.length());
                fJSStream.close();
                _edCommand.setIsDirty(false);
                return true;
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this,
                        e.getMessage(), Languages.getString(68), JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this,
                    Languages.getString(20),
                    Languages.getString(68), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return saveAs(218);
    }


    protected HTMLFileFilter getFileFilter()
    {
        return new HTMLFileFilter();
    }


    /**
     * Adds ".html" when the path has no dot anywhere, so a dot in a folder name also prevents it.
     * Answering No to overwrite prompts again; Yes or closing the prompt continues with the save.
     */
    private boolean saveAs(int dialogTitle)
    {
        File saveFile = FileChooser.showFileChooser(this,
                                                    Languages.getString(dialogTitle),
                                                    getFileFilter(), "save");
        if (saveFile != null)
        {
            String sNewFileName = saveFile.toString();
            if (sNewFileName.indexOf(".") == -1)
            {
                sNewFileName = sNewFileName + ".html";
            }
            File file = new File(sNewFileName);
            if (file.exists())
            {
                int iResult = JOptionPane.showConfirmDialog(this, Languages.getString(
                        243, file.getName()),
                        Languages.getString(218), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (iResult == JOptionPane.NO_OPTION)
                {
                    return saveAs(dialogTitle);
                }
            }
            _edCommand.setCurrentFile(sNewFileName);
            return saveFile();
        }
        return false;
    }


    /**
     * A URL without ":" is resolved against the page URL and then encoded. The fetched source
     * replaces the document, and the decoded URL and repository become current. A null fetch shows
     * the server response; exceptions are only logged.
     */
    private void openDavFile() {
        try {
            boolean isOpenDialog = true;
            OpenDialog dialog = showWebDavFileDialog(isOpenDialog);
            String url = dialog.getSelectedURL();
            Repository rep = dialog.getRepository();
            if (url == null) {
                return;
            }
            if (url.indexOf(":") < 0) {
                url = URLUtils.combineURL(String.valueOf(_edCommand.getPageURL()), url);
            }
            url = URLUtils.encode(url);

            HttpManager manager = new HttpManagerImpl();
            String source = manager.getXMLAsString(new URL(url));

            if (source != null) {
                resetPane();
                setSource(source);
                _edCommand.setCurrentFile(URLUtils.decode(url));
                _edCommand.setCurrentRepository(rep);
            }
            else {
                JOptionPane.showMessageDialog(this, Languages.getString(1099, manager.getResponse()),
                        Languages.getString(68), JOptionPane.ERROR_MESSAGE);
                return;
            }
        } catch(Exception e) {
            log.error("Failed to open file from repository.", e);
            return;
        }
    }

    /**
     * Without a repository this goes to Save As. Otherwise a comment is asked for; cancelling
     * (null) saves nothing, and the current file is split at its last "/" into folder URL and file
     * name.
     */
    private void saveDavFile() {
        String url = _edCommand.getCurrentFile();
        Repository rep = _edCommand.getCurrentRepository();
        if (rep == null) {
            saveDavFileAs();
        } else {
            CommentDialog dialog = new CommentDialog(JOptionPane.getFrameForComponent(this));
            dialog.show();
            String comment = dialog.getComment();
            if (comment != null) {
                String filename = url.substring(url.lastIndexOf('/')+1);
                url = url.substring(0, url.lastIndexOf('/'));
                saveDavFileAction(rep, url, filename, comment);
            }
        }
    }


    /**
     * Adds ".html" to a file name without a dot; a null URL means the dialog was cancelled.
     */
    private void saveDavFileAs() {
        boolean isOpenDialog = false;
        OpenDialog dialog = showWebDavFileDialog(isOpenDialog);
        String url = dialog.getSelectedURL();
        if (url != null) {
            String filename = dialog.getFilename();
            if (filename.indexOf(".") < 0) {
                filename = filename + ".html";
            }
            Repository rep = dialog.getRepository();
            saveDavFileAction(rep, url, filename, dialog.getComment());
        } else {
            log.debug("URL was null.");
        }
    }


    /**
     * The dialog starts in the folder of the current file, which is the part before its last "/".
     */
    private OpenDialog showWebDavFileDialog(boolean isOpenDialog) {
        OpenDialog dialog = new OpenDialog(JOptionPane.getFrameForComponent(this),
                _edCommand.getThreadPool(), isOpenDialog);
        new WebDavRepositoryLoader(_config, "webdav", _edCommand.getPageURL()).load(dialog);
        String currFile = _edCommand.getCurrentFile();
        if (currFile != null) {
            if (currFile.indexOf("/") >= 0) {
                currFile = currFile.substring(0, currFile.lastIndexOf("/"));
            }
        }
        dialog.show(currFile);
        return dialog;
    }


    /**
     * Copies the shared HTTP client's cookies into the upload, strips the repository base from the
     * URL to leave a relative path, and sends the source encoded in the editor charset. Any result
     * other than 1 becomes an exception with the upload's message. On success the saved path and
     * repository become current.
     */
    private void saveDavFileAction(Repository rep, String url, String filename, String comment) {
        try {
            String host = rep.getBaseURL().getHost();
            int port = rep.getBaseURL().getPort();

            Map cookies = new HashMap();
            HttpState state = EditorCommandHandler.getHttpClient().getState();
            Cookie[] cookiesArray = state.getCookies();
            for (int i=0;i<cookiesArray.length;i++) {
                Cookie cookie = cookiesArray[i];
                cookies.put(cookie.getName(),cookie.getValue());
            }
            UploadFile upload = new UploadFile(cookies, rep.getBaseURL().getProtocol(), host, port);
            String source = _edCommand.getSourceAll();
            byte[] bytes;
            if (_edCommand.getCharset() != null) {
                bytes = source.getBytes(_edCommand.getCharset());
            } else {
                bytes = source.getBytes();
            }
            if (url.startsWith(rep.getBaseURL().toString())) {
                url = url.substring(rep.getBaseURL().toString().length());
            }
            int result = upload.Send(new ByteArrayInputStream(bytes), filename, url, comment);
            if (result != 1) {
                throw(new Exception(upload.ErrorMessage));
            }
            _edCommand.setCurrentFile(URLUtils.decode(url + "/" + filename));
            _edCommand.setCurrentRepository(rep);
        } catch (Exception e) {
            log.error("Failed to upload file.", e);
            JOptionPane.showMessageDialog(this,
                            Languages.getString(1114),
                            Languages.getString(68),
                            JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Reads the file with the platform charset and looks for a meta http-equiv Content-Type
     * charset. If one is found, the file is read again in that charset. Lines are joined with the
     * system line separator. The result replaces the current document.
     */
    protected void openFile()
    {
        File openFile = FileChooser.showFileChooser(this, Languages
            .getString(1097), getFileFilter(), "open");

        if (openFile != null)
        {
            BufferedReader in = null;
            try
            {
                in = new BufferedReader(new FileReader(openFile));
                StringBuffer sbHTML = new StringBuffer();
                String sLine = in.readLine();
                while (sLine != null)
                {
                    sbHTML.append(sLine);
                    sbHTML.append(System.getProperty("line.separator"));
                    sLine = in.readLine();
                }
                String sCharset = new String();
                String sSource = sbHTML.toString();
                String sLower = sSource.toLowerCase();
                // Checks every <meta tag; a later matching tag overrides an earlier one.
                int iMetaStart = sLower.indexOf("<meta");
                while (iMetaStart >= 0)
                {
                    int iMetaEnd = sLower.indexOf(">", iMetaStart);
                    if (iMetaEnd >= 0)
                    {
                        String sTag = sSource.substring(iMetaStart, iMetaEnd);
                        if (sTag.toLowerCase().indexOf("http-equiv") > 0 && sTag
                        .toLowerCase().indexOf("content-type") > 0)
                        {
                            int iCharsetStart = sTag.toLowerCase()
                                                    .indexOf("charset=");
                            if (iCharsetStart > 0)
                            {
                                // The charset ends at the next double quote, so
                                // content="text/html; charset=UTF-8" yields "UTF-8"; without a
                                // closing quote after it, nothing is taken.
                                int iCharsetEnd = sTag.indexOf("\"", iCharsetStart);
                                if (iCharsetEnd > 0)
                                {
                                    sCharset = sTag.substring(iCharsetStart
                                                   + "charset=".length(),
                                                   iCharsetEnd).trim();
                                }
                            }
                        }
                    }
                    iMetaStart = sLower.indexOf("<meta", iMetaStart + 1);
                }
                if (!sCharset.equals(""))
                {
                    // Re-read the file using the declared charset.
                    in.close();
                    in = new BufferedReader(new InputStreamReader(
                                 new FileInputStream(openFile), sCharset));
                    sbHTML = new StringBuffer();
                    sLine = in.readLine();
                    while (sLine != null)
                    {
                        sbHTML.append(sLine);
                        sbHTML.append(System.getProperty("line.separator"));
                        sLine = in.readLine();
                    }
                }
                resetPane();
                setSource(sbHTML.toString());
                _edCommand.setCurrentFile(openFile.toString());
            } catch (Exception e)
            {
                JOptionPane.showMessageDialog(this,
                                              Languages.getString(61),
                    Languages.getString(68),
                    JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            } finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    } catch (IOException e)
                    {
                        log.debug("Failed to close file reader.", e);
                    }
                }
            }
        }
    }


    /**
     * Yes returns the save result, No returns true, and Cancel or closing the dialog returns
     * false.
     */
    private boolean checkSave()
    {
        int iResult = JOptionPane.showConfirmDialog(this,
                                                    Languages.getString(57),
                                                    Languages.getString(218),
                                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE);
        switch (iResult)
        {
        case JOptionPane.YES_OPTION:
            return saveFile();
        case JOptionPane.NO_OPTION:
            return true;
        case JOptionPane.CANCEL_OPTION:
            return false;
        default:
            return false;
        }
    }


    /**
     * Returns to an empty document with a fresh filter, switching to the design view first if
     * needed. The current file, dirty flag, both undo histories and tracked operations are
     * cleared.
     */
    public void resetPane()
    {
        _filter = new Filter(_edCommand);
        if (_bSource)
        {
            _edCommand.genericTextAction(TextEvent.DESIGN_VIEW_ACTION);
        }
        _sStoredPreBody = "";
        _sStoredPostBody = "";
        setSource("<html><head></head><body></body></html>", "");
        _edCommand.setCurrentFile(null);
        _edCommand.setIsDirty(false);
        _undo.discardAllEdits();
        _undoHandler.clear();
        _undoHandler.updateUndoStatus();
        _operationManager.clearOperations();
        populateStylesCombo();
    }


    /**
     * Edits from the design document only refresh undo status. Code view edits go straight to
     * _undo, or into the pending compound edit while insertTextToTextPane runs.
     */
    public void undoableEditHappened(final UndoableEditEvent e)
    {
        if (e.getSource() == _htmlDoc)
        {
            _undoHandler.updateUndoStatus();
        }
        else if (!_compoundTextUndo)
        {
            _undo.addEdit(e.getEdit());
            updateCanUndoRedoStatus();
        }
        else
        {
            createCompoundEdit();
            _compoundTextEdit.addEdit(e.getEdit());
        }
    }


    private void createCompoundEdit()
    {
        if (_compoundTextEdit == null)
        {
            _compoundTextEdit = new CompoundEdit();
        }
    }


    /**
     * Closes the pending compound edit and adds it to the undo manager as one step.
     */
    private void mergeCompoundTextEdits()
    {
        _compoundTextEdit.end();
        _undo.addEdit(_compoundTextEdit);
        _compoundTextEdit = null;
        updateCanUndoRedoStatus();
    }


    /**
     * Takes a snapshot of the whole HTML and caret state as an undo entry and as the new baseline,
     * marks the document dirty and updates the undo status. Typing is flushed first so pending
     * typing gets its own entry.
     */
    public void addUndo()
    {
        _undoAdded = true;
        flushTyping();
        String html = getText();
        _undoHandler.addUndo(_htmlPaneID, html, _htmlPane.getCaretState());
        _undoHandler.setOldPage(html, _htmlPane.getCaretState());
        _edCommand.setIsDirty(true);
        _undoHandler.updateUndoStatus();
    }


    /**
    * Creates the editor kit used by the design view.
    *
    * @return LorvoriaEditorKit the new editor kit.
    */
    protected LorvoriaEditorKit createEditorKit()
    {
        return new LorvoriaEditorKit(_edCommand, _documentModifier);
    }


    /**
     * Retrieves the main HTML editing pane.
     *
     * @return The JTextPane instance used for most editing purposes.
     */
    public JTextPane getHTMLPane()
    {
        return _htmlPane;
    }


    /**
     * Retrieves the main HTML document
     *
     * @return The HTMLDocument instance used for most editing purposes.
     */
    public LorvoriaHTMLDocument getHTMLDocument()
    {
        // In the code view the text is reparsed into the design document first, so the document
        // returned matches what is shown.
        if (_bSource)
        {
            setHtmlPaneSource(getSource(), getStyles(), _edCommand.getPreserveInputStructure());
        }
        return _htmlDoc;
    }


    /**
     * Refreshes the code view from the design view document when the code view
     * is showing.
     */
    public void updateTextViewIfRequired() {
        // _bSource is cleared briefly so getSource serializes the design document instead of
        // reparsing the code view text.
        if (_bSource)
        {
            _bSource = false;
            setTextPaneSource(getSource());
            _bSource = true;
        }
    }

    /**
     * Retrieves the text editing pane which (if in use) contains the source
     * of the widget.
     *
     * @return The JTextComponent used for displaying source.
     */
    public JTextComponent getTextPane() {
        return _textPane;
    }

    /**
     * Creates the document model which will be used to display html editing
     * information for the editor.
     *
     * @return Document The document model instance for display in the editor.
     */
    protected LorvoriaHTMLDocument createHTMLDocument() {
        // The stylesheet is cast to LorvoriaStyleSheet and given the operation manager.
        final LorvoriaHTMLDocument document = (LorvoriaHTMLDocument)_htmlKit.createDefaultDocument();
        ((LorvoriaStyleSheet) document.getStyleSheet()).setOperationManager(_operationManager);
        return document;
    }


    /**
     * Design view only; the code view's undo is handled in raiseEvent. Typing is flushed and the
     * baseline set before the undo runs with typing undo off.
     */
    protected void handleUndoAction(TextEvent e) {
        if (!_bSource) {
            flushTyping();
            _undoHandler.setOldPage(getText(), getCaretState());
            boolean wasListening = checkForListenerAndDisableUndo();
            _undoHandler.performUndo();
            enableUndoIfWasListening(wasListening);
        }
    }


    protected void handleRedoAction(TextEvent e) {
        if (!_bSource) {
            boolean wasListening = checkForListenerAndDisableUndo();
            _undoHandler.performRedo();
            enableUndoIfWasListening(wasListening);
        }
    }


    private void enableUndoIfWasListening(boolean wasListening) {
        if (wasListening) {
            enableUndo();
        }
    }


    public void undo(UndoObject undoObj) {
        // A null object or the "Cannot Undo" sentinel HTML means there is nothing to restore;
        // status and focus are updated anyway.
        if (undoObj == null || undoObj.getHTML().equals("Cannot Undo")) {
            log.debug("Cannot undo.");
        } else {
            restoreStateFromUndo(undoObj);
        }
        _undoHandler.updateUndoStatus();
        _htmlPane.requestFocus();

    }


    /**
     * The "Cannot Redo" sentinel HTML leaves the document as is.
     */
    public void redo(UndoObject undoObj) {
        if (!undoObj.getHTML().equals("Cannot Redo")) {
            _edCommand.setIsDirty(true);
            restoreStateFromUndo(undoObj);
            _undoHandler.updateUndoStatus();
        }
        _htmlPane.requestFocus();
    }


    /**
     * The caret state is restored after the reload, since refreshPaneWithNewSource only puts back
     * the old offsets.
     */
    private void restoreStateFromUndo(UndoObject undoObj) {
        refreshPaneWithNewSource(undoObj.getHTML());
        _htmlPane.getECaret().restoreCaretState(undoObj.getCaretState());
    }


    /**
     * Snapshot text for undo: the serialized HTML plus any track-changes XML, without the output
     * filters that getSource applies.
     */
    public String getText() {
        String[] serialized = serialize(false);
        return insertTrackChangesXml(serialized[0], serialized[1]);
    }


    /**
     * Serialize the HTML and tracking changes information.
     * @param markCaret whether the HTML should include a marker indicating the position
     * of the caret
     * @return an array of 2 strings, the first contains the HTML content,
     * the second string contains the serialized tracking changes information.
     */
    private String[] serialize(boolean markCaret) {
        // Returns {html, trackChangesXml}. With no tracked operations the pane's text is used
        // directly and the XML is "". Otherwise the pane's text is reparsed into a scratch
        // document so the operations and HTML are written from the same content, with the caret
        // marked when asked. On failure the state is logged and plain pane text with empty XML is
        // returned.
        String[] serialized = new String[2];
        if (_operationManager.getOperationCount() == 0) {
            serialized[0] = _htmlPane.getText(markCaret);
            serialized[1] = "";
        } else {
            try {
                LorvoriaHTMLDocument doc = createHTMLDocument();
                loadContentsIntoDoc(doc, _htmlPane.getText());

                String trackChanges = _operationManager
                        .serializeOperations(doc, _edCommand.getCharset());

                StringWriter writer = new StringWriter();
                LorvoriaHTMLWriter htmlWriter = new LorvoriaHTMLWriter(writer, doc, 0, doc.getLength() + 1, _config);
                if (markCaret) {
                    htmlWriter.setCaretPos(_htmlPane.getCaretPosition());
                }
                htmlWriter.write();
                String html = writer.toString();

                serialized[0] = html;
                serialized[1] = trackChanges;
            } catch (TransformerFactoryConfigurationError e) {
                handleTrackChangesSerializationError(serialized, e);
            } catch (Exception e) {
                handleTrackChangesSerializationError(serialized, e);
            }
        }
        return serialized;
    }


    /**
     * Logs the pane text, a document dump and the operation manager's state, then falls back to
     * the plain pane text with no track-changes XML.
     */
    private void handleTrackChangesSerializationError(
            String[] serialized, Throwable e) {
        log.error("Major problem serializing track changes, " +
                "dumping track changes state to console", e);
        log.error("HTML Content: " + _htmlPane.getText());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        _htmlPane.getLorvoriaDocument().dump(new PrintStream(out));
        log.error("document:\n" + out.toString());

        out = new ByteArrayOutputStream();
        _operationManager.dump(new PrintStream(out));
        log.error("track changes state:\n" + out.toString());

        log.error("Failed to serialize content.", e);
        serialized[0] = _htmlPane.getText();
        serialized[1] = "";
    }


    public int getSelectionStart() {
        return _htmlPane.getSelectionStart();
    }


    public ECaret.CaretState getCaretState() {
        return _htmlPane.getCaretState();
    }


    public String getLorvoriaID() {
        return _htmlPaneID;
    }


    /**
     * Focus goes to whichever view is showing.
     */
    public void requestFocus() {
        getActiveTextComponent().requestFocus();
    }


    public EditorCommandHandler getEditorCommandHandler() {
        return _edCommand;
    }


    public UndoRedoHandler getUndoRedoHandler()
    {
        return _undoHandler;
    }


    public LorvoriaBackgroundChecker getBackgroundChecker() {
        return _backgroundChecker;
    }


    public OperationManager getOperationManager() {
        return _operationManager;
    }


    public DocumentModifier getDocumentModifier() {
        return _documentModifier;
    }


    private void replaceSelection(String string)
    {
        _htmlPane.replaceSelection(string);
    }


    /**
     * Returns the scroll pane of the view that is showing.
     */
    public JScrollPane getScrollPane()
    {
        if (_bSource)
        {
            return _textScrollPane;
        }
        return _htmlScrollPane;
    }


    private JTextComponent getActiveTextComponent() {
        if (_bSource)
        {
            return _textPane;
        }
        return _htmlPane;
    }

}
