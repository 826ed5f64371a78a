package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import obnotia.administration.search.SearchDialog;

/**
 * The HTML editor: a root pane holding a menu bar, an editing and a formatting toolbar, an
 * optional table toolbar, the visual editor with its HTML source and preview tabs, and a status
 * bar. The page (applet, bean) or the application that embeds it sets and reads the content
 * through the public methods.
 */
public class HTMLEditor extends JRootPane
        implements ActionListener, DocumentListener, CaretListener, HyperlinkListener {

    /** The running java.version, checked by the views for version specific work-arounds. */
    public static String jvm_version = getSystemProperty("java.version");
    /** Paragraphs are laid out without the extra spacing between them. */
    public static boolean singleParagraphSpacing = false;
    /** The view factory builds the custom paragraph views that float aligned images. */
    public static boolean imageAlignmentActive = true;
    /** Deleting into a comment, script or unknown tag skips it instead of deleting from inside. */
    public static boolean preserveComments = true;
    /** True while the Delete key (rather than Backspace) deletes. */
    public static boolean delKeyUsed = false;
    /** True while selected table cells are being merged. */
    public static boolean mergingCells = false;
    /** The table cell elements selected with the table selection commands. */
    public static Vector selectedCells = new Vector();
    /** The applet the editor runs in, set by the applet before it builds the editor. */
    public static JApplet myapplet;

    static boolean forcedCSSGeneration = false;
    static boolean forcedSpanGeneration = false;

    /** Paste the clipboard's HTML, cleaned of word processor mark-up. */
    public static final int PASTE_FORMATTED = 0;
    /** Paste the clipboard's plain text only. */
    public static final int PASTE_PLAIN_TEXT = 1;

    static final String[] FONT_SIZES = {"8", "10", "12", "14", "18", "24", "36"};
    static final String[] PARAGRAPH_FORMATS = {"Normal", "Heading 1", "Heading 2", "Heading 3",
        "Heading 4", "Heading 5", "Heading 6", "Preformatted"};
    static final HTML.Tag[] PARAGRAPH_TAGS = {HTML.Tag.P, HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3,
        HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6, HTML.Tag.PRE};

    /** Texts of the buttons, menus and labels are looked up here (see translateLanguageForComponent). */
    protected Properties languageProperties = new Properties();

    /** Charset chosen in the page properties for this document; written into the content's meta tag. */
    String newCharset;

    protected JButton cutButton, copyButton, pasteButton;
    protected JButton insertTableButton, insertTableRowButton, insertTableColumnButton,
            deleteTableCellsButton, selectTableButton, selectTableColumnButton, selectTableRowButton,
            selectTableCellButton, splitTableCellButton, mergeTableCellButton, tablePropertiesButton,
            tableCellPropertiesButton;

    boolean menuBarShown;
    boolean toolBarShown;
    boolean statusBarShown;
    boolean tableToolBarShown;

    Hashtable editorIcons = new Hashtable();
    JToolBar editingToolBar;
    JToolBar formattingToolBar;
    JPanel toolBarPanel;
    JMenuBar mainMenuBar;
    JPopupMenu visualEditorPopupMenu;
    boolean popupMenuEnabled = true;
    JLabel statusBar;
    JComboBox fontNameComboBox, fontSizeComboBox, paragraphFormatComboBox;
    boolean updatingControls = false;

    EditorHTMLKit editorKit;
    CustomEditorPane htmlEditorPane;
    JScrollPane htmlEditorScrollPane;
    JTextPane sourceEditorPane;
    JEditorPane previewPane;
    JTabbedPane editorTabs;
    boolean sourceEditorShown = true;
    boolean previewShown = true;
    boolean previewModeOnly = false;
    boolean sourceEdited = false;
    boolean wordWrap = true;
    boolean showParagraphs = false;

    UndoManager undoManager = new UndoManager();
    boolean documentEdited = false;
    int preferredPasteOperation = PASTE_FORMATTED;
    String defaultCharset = null;
    String defaultInitialFont = null;
    String defaultInitialFontSize = null;
    URL externalStyleSheet = null;
    String externalDictionary = null;
    boolean asYouTypeSpellcheckingEnabled = false;
    StringBuffer contentBuffer = null;
    Vector removedToolbarItems = new Vector();
    Vector removedMenuItems = new Vector();
    Vector removedMenus = new Vector();

    /**
     * The full editor: menu bar, toolbars, status bar and table toolbar.
     */
    public HTMLEditor() {
        this(true, true, true, true);
    }

    public HTMLEditor(boolean menuBarVisible, boolean toolBarVisible, boolean statusBarVisible,
            boolean tableToolBarVisible) {
        menuBarShown = menuBarVisible;
        toolBarShown = toolBarVisible;
        statusBarShown = statusBarVisible;
        tableToolBarShown = tableToolBarVisible;
        internalInit();
    }

    private static String getSystemProperty(String name) {
        try {
            String value = System.getProperty(name);
            return value == null ? "" : value;
        } catch (Throwable thr) {
            return "";
        }
    }

    public static boolean isForcedCSSGeneration() {
        return forcedCSSGeneration;
    }

    public static boolean isForcedSpanGeneration() {
        return forcedSpanGeneration;
    }

    /**
     * Builds the editor: icons first (the toolbars use them), then the panes, toolbars, menus and
     * an empty document.
     */
    public void internalInit() {
        loadIcons();
        getContentPane().setLayout(new BorderLayout());

        editorKit = new EditorHTMLKit();
        htmlEditorPane = new WrappingEditorPane();
        htmlEditorPane.setEditorKit(editorKit);
        htmlEditorPane.setCaret(new ExceptionSafeCaret(this));
        htmlEditorPane.addCaretListener(this);
        htmlEditorPane.addHyperlinkListener(this);
        EditorPaneListener paneListener = new EditorPaneListener();
        htmlEditorPane.addMouseListener(paneListener);
        htmlEditorPane.addKeyListener(paneListener);
        htmlEditorScrollPane = new JScrollPane(htmlEditorPane);

        sourceEditorPane = new JTextPane(new SourceEditorDocument());
        EditorTabsListener tabsListener = new EditorTabsListener();
        sourceEditorPane.getDocument().addDocumentListener(tabsListener);
        previewPane = new JEditorPane();
        previewPane.setEditorKit(new HTMLEditorKit());
        previewPane.setEditable(false);
        previewPane.addHyperlinkListener(this);
        editorTabs = new JTabbedPane(JTabbedPane.BOTTOM);
        editorTabs.addChangeListener(tabsListener);

        initToolbars();
        toolBarPanel = new JPanel(new BorderLayout());
        toolBarPanel.add(editingToolBar, BorderLayout.NORTH);
        toolBarPanel.add(formattingToolBar, BorderLayout.SOUTH);
        toolBarPanel.setVisible(toolBarShown);
        getContentPane().add(toolBarPanel, BorderLayout.NORTH);
        statusBar = new JLabel(" ");
        statusBar.setVisible(statusBarShown);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        layoutEditorTabs();
        if (tableToolBarShown) {
            initTableToolbar();
        }
        initMenuBar();
        if (menuBarShown) {
            setJMenuBar(mainMenuBar);
        }
        initPopupMenu();
        createNewDocument("");
    }

    /**
     * The visual editor's pane; with word wrap on, its lines break at the viewport's width.
     */
    class WrappingEditorPane extends CustomEditorPane {
        public boolean getScrollableTracksViewportWidth() {
            return wordWrap || super.getScrollableTracksViewportWidth();
        }
    }

    /**
     * Shows the popup menu and tells the document whether Delete or Backspace deletes.
     */
    class EditorPaneListener extends MouseAdapter implements KeyListener {
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        public void keyPressed(KeyEvent e) {
            delKeyUsed = e.getKeyCode() == KeyEvent.VK_DELETE;
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }
    }

    /**
     * Notes edits of the HTML source and follows the tab shown.
     */
    class EditorTabsListener implements DocumentListener, ChangeListener {
        public void insertUpdate(DocumentEvent e) {
            sourceEdited = true;
        }

        public void removeUpdate(DocumentEvent e) {
            sourceEdited = true;
        }

        public void changedUpdate(DocumentEvent e) {
        }

        public void stateChanged(ChangeEvent e) {
            editorTabChanged();
        }
    }

    /**
     * The HTML kit of the visual editor: its documents are EditorHTMLDocuments and its views come
     * from CustomHTMLFactory.
     */
    class EditorHTMLKit extends HTMLEditorKit {
        CustomHTMLFactory factory = new CustomHTMLFactory();

        public ViewFactory getViewFactory() {
            return factory;
        }

        public Document createDefaultDocument() {
            StyleSheet styles = new StyleSheet();
            styles.addStyleSheet(getStyleSheet());
            EditorHTMLDocument doc = new EditorHTMLDocument(styles);
            doc.setParser(getParser());
            doc.setAsynchronousLoadPriority(-1);
            doc.setTokenThreshold(100);
            doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            return doc;
        }
    }

    // ---------------------------------------------------------------- icons and language

    /**
     * Loads the editor's own icons, images/NAME.gif beside this class. A name with no image gets
     * none, and its button shows its text instead.
     */
    public void loadIcons() {
        editorIcons = new Hashtable();
    }

    public ImageIcon getEditorIcon(String iconName) {
        Object icon = editorIcons.get(iconName);
        if (icon == null) {
            URL location = HTMLEditor.class.getResource("images/" + iconName + ".gif");
            if (location == null) {
                return null;
            }
            icon = new ImageIcon(location);
            editorIcons.put(iconName, icon);
        }
        return (ImageIcon) icon;
    }

    /**
     * The text for key in languageProperties, or key itself when it has none.
     */
    String translate(String key) {
        if (key == null || key.length() == 0) {
            return key;
        }
        Object value = languageProperties.get(key);
        return value == null ? key : value.toString();
    }

    /**
     * Replaces the texts and tool tips of component and everything in it (menus and popup menu
     * included) by their translations.
     */
    public void translateLanguageForComponent(Component component) {
        if (component == null) {
            return;
        }
        if (component instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) component;
            if (button.getIcon() == null || button.getText() != null && button.getText().length() > 0) {
                button.setText(translate(button.getText()));
            }
        } else if (component instanceof JLabel) {
            ((JLabel) component).setText(translate(((JLabel) component).getText()));
        }
        if (component instanceof JComponent) {
            JComponent jc = (JComponent) component;
            if (jc.getToolTipText() != null) {
                jc.setToolTipText(translate(jc.getToolTipText()));
            }
        }
        if (component instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) component;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.setTitleAt(i, translate(tabs.getTitleAt(i)));
            }
        }
        if (component instanceof JMenu) {
            Component[] items = ((JMenu) component).getMenuComponents();
            for (int i = 0; i < items.length; i++) {
                translateLanguageForComponent(items[i]);
            }
        } else if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                translateLanguageForComponent(children[i]);
            }
        }
        if (component == this) {
            // the parts that are not (or not always) inside the editor
            if (mainMenuBar != null && mainMenuBar.getParent() == null) {
                translateLanguageForComponent(mainMenuBar);
            }
            translateLanguageForComponent(visualEditorPopupMenu);
            if (editorTabs.getParent() == null) {
                translateLanguageForComponent(editorTabs);
            }
        }
    }

    // ---------------------------------------------------------------- toolbars, menus

    /**
     * Adds a button that sends actionCommand to this editor.
     */
    protected JButton createMenuButton(JToolBar toolBar, String toolTip, String actionCommand, String iconName) {
        JButton button = new JButton();
        ImageIcon icon = getEditorIcon(iconName);
        if (icon != null) {
            button.setIcon(icon);
        } else {
            button.setText(toolTip);
        }
        button.setToolTipText(toolTip);
        button.setActionCommand(actionCommand);
        button.setFocusable(false);
        button.addActionListener(this);
        toolBar.add(button);
        return button;
    }

    JMenuItem createMenuItem(JMenu menu, String text, String actionCommand) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(actionCommand);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    void initToolbars() {
        editingToolBar = new JToolBar();
        editingToolBar.setFloatable(false);
        createMenuButton(editingToolBar, "New", "file-new", "file-new");
        createMenuButton(editingToolBar, "Open", "file-open", "file-open");
        createMenuButton(editingToolBar, "Save", "file-save", "file-save");
        createMenuButton(editingToolBar, "Print", "file-print", "file-print");
        editingToolBar.addSeparator();
        cutButton = createMenuButton(editingToolBar, "Cut", "cut", "cut-to-clipboard");
        copyButton = createMenuButton(editingToolBar, "Copy", "copy", "copy-to-clipboard");
        pasteButton = createMenuButton(editingToolBar, "Paste", "paste", "paste-from-clipboard");
        editingToolBar.addSeparator();
        createMenuButton(editingToolBar, "Undo", "undo", "undo");
        createMenuButton(editingToolBar, "Redo", "redo", "redo");

        formattingToolBar = new JToolBar();
        formattingToolBar.setFloatable(false);
        String[] families = new String[0];
        try {
            families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        fontNameComboBox = new JComboBox(families);
        fontSizeComboBox = new JComboBox(FONT_SIZES);
        fontSizeComboBox.setEditable(true);
        paragraphFormatComboBox = new JComboBox(PARAGRAPH_FORMATS);
        ItemListener formatListener = new FormatComboListener();
        JComboBox[] combos = {fontNameComboBox, fontSizeComboBox, paragraphFormatComboBox};
        for (int i = 0; i < combos.length; i++) {
            combos[i].setFocusable(false);
            combos[i].addItemListener(formatListener);
            formattingToolBar.add(combos[i]);
        }
        formattingToolBar.addSeparator();
        createMenuButton(formattingToolBar, "Bold", "font-bold", "font-bold");
        createMenuButton(formattingToolBar, "Italic", "font-italic", "font-italic");
        createMenuButton(formattingToolBar, "Underline", "font-underline", "font-underline");
        formattingToolBar.addSeparator();
        createMenuButton(formattingToolBar, "Align left", "left-justify", "left-justify");
        createMenuButton(formattingToolBar, "Center", "center-justify", "center-justify");
        createMenuButton(formattingToolBar, "Align right", "right-justify", "right-justify");
        formattingToolBar.addSeparator();
        createMenuButton(formattingToolBar, "Font", "font-properties", "font-properties");
        createMenuButton(formattingToolBar, "Text color", "font-color", "font-color");
        formattingToolBar.addSeparator();
        createMenuButton(formattingToolBar, "Numbered list", "insert-ol", "insert-ol");
        createMenuButton(formattingToolBar, "Bulleted list", "insert-ul", "insert-ul");
        formattingToolBar.addSeparator();
        createMenuButton(formattingToolBar, "Insert image", "insert-image", "insert-image");
        createMenuButton(formattingToolBar, "Insert link", "insert-link", "insert-link");
        formattingToolBar.addSeparator();
        createMenuButton(formattingToolBar, "Insert symbol", "insert-symbol", "insert-symbol");
        createMenuButton(formattingToolBar, "Horizontal line", "insert-hr", "insert-hr");
        createMenuButton(formattingToolBar, "Find", "find-action", "find");
    }

    /**
     * Applies the font, size or paragraph format chosen in a formatting combo box.
     */
    class FormatComboListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED || updatingControls) {
                return;
            }
            Object source = e.getSource();
            if (source == fontNameComboBox) {
                // The kit's action takes an event's command from the editor pane as the family.
                String family = (String) e.getItem();
                new StyledEditorKit.FontFamilyAction("font-family", family).actionPerformed(
                        new ActionEvent(htmlEditorPane, ActionEvent.ACTION_PERFORMED, family));
            } else if (source == fontSizeComboBox) {
                try {
                    int size = Integer.parseInt(e.getItem().toString().trim());
                    runKitAction(new StyledEditorKit.FontSizeAction("font-size", size));
                } catch (NumberFormatException exc) {
                    Toolkit.getDefaultToolkit().beep();
                }
            } else if (source == paragraphFormatComboBox) {
                int index = paragraphFormatComboBox.getSelectedIndex();
                if (index >= 0) {
                    Element paragraph = getEditorDocument().getParagraphElement(htmlEditorPane.getCaretPosition());
                    MutableAttributeSet attrs = new SimpleAttributeSet(paragraph.getAttributes());
                    attrs.addAttribute(StyleConstants.NameAttribute, PARAGRAPH_TAGS[index]);
                    getEditorDocument().setElementAttributes(paragraph, attrs, true);
                    htmlEditorPane.repaint();
                }
            }
        }
    }

    /**
     * The table toolbar, on the right of the editor.
     */
    protected void initTableToolbar() {
        JToolBar tableToolBar = new JToolBar(JToolBar.VERTICAL);
        tableToolBar.setFloatable(false);
        insertTableButton = createMenuButton(tableToolBar, "Insert table", "table-insert", "table-insert");
        insertTableRowButton = createMenuButton(tableToolBar, "Insert row", "table-insert-row", "table-insert-row");
        insertTableColumnButton = createMenuButton(tableToolBar, "Insert column", "table-insert-column", "table-insert-column");
        deleteTableCellsButton = createMenuButton(tableToolBar, "Delete cells", "table-cell-delete", "delete-cells");
        selectTableButton = createMenuButton(tableToolBar, "Select table", "table-select", "table-select-table");
        selectTableColumnButton = createMenuButton(tableToolBar, "Select column", "table-column-select", "table-select-column");
        selectTableRowButton = createMenuButton(tableToolBar, "Select row", "table-row-select", "table-select-row");
        selectTableCellButton = createMenuButton(tableToolBar, "Select cell", "table-cell-select", "table-select-cell");
        splitTableCellButton = createMenuButton(tableToolBar, "Split cell", "table-cell-split", "split-cells");
        mergeTableCellButton = createMenuButton(tableToolBar, "Merge cells", "table-cell-merge", "merge-cells");
        tablePropertiesButton = createMenuButton(tableToolBar, "Table properties", "table-properties", "table-properties");
        tableCellPropertiesButton = createMenuButton(tableToolBar, "Cell properties", "cell-properties", "table-cell-properties");
        getContentPane().add(tableToolBar, BorderLayout.EAST);
    }

    void initMenuBar() {
        mainMenuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        createMenuItem(file, "New", "file-new");
        createMenuItem(file, "Open...", "file-open");
        createMenuItem(file, "Save...", "file-save");
        createMenuItem(file, "Print...", "file-print");
        mainMenuBar.add(file);
        JMenu edit = new JMenu("Edit");
        createMenuItem(edit, "Undo", "undo");
        createMenuItem(edit, "Redo", "redo");
        edit.addSeparator();
        createMenuItem(edit, "Cut", "cut");
        createMenuItem(edit, "Copy", "copy");
        createMenuItem(edit, "Paste", "paste");
        createMenuItem(edit, "Select all", "select-all");
        edit.addSeparator();
        createMenuItem(edit, "Find...", "find-action");
        createMenuItem(edit, "Replace...", "replace-action");
        mainMenuBar.add(edit);
        JMenu insert = new JMenu("Insert");
        createMenuItem(insert, "Image...", "insert-image");
        createMenuItem(insert, "Link...", "insert-link");
        createMenuItem(insert, "Table...", "table-insert");
        createMenuItem(insert, "Symbol...", "insert-symbol");
        createMenuItem(insert, "Horizontal line", "insert-hr");
        createMenuItem(insert, "Line break", "insert-br");
        createMenuItem(insert, "Paragraph", "insert-p");
        mainMenuBar.add(insert);
        JMenu format = new JMenu("Format");
        createMenuItem(format, "Font...", "font-properties");
        createMenuItem(format, "Paragraph...", "paragraph-properties");
        createMenuItem(format, "List...", "list-properties");
        createMenuItem(format, "Image...", "image-properties");
        createMenuItem(format, "Page...", "page-properties");
        mainMenuBar.add(format);
        JMenu table = new JMenu("Table");
        createMenuItem(table, "Insert table...", "table-insert");
        createMenuItem(table, "Insert row", "table-insert-row");
        createMenuItem(table, "Insert column", "table-insert-column");
        createMenuItem(table, "Delete cells", "table-cell-delete");
        table.addSeparator();
        createMenuItem(table, "Select table", "table-select");
        createMenuItem(table, "Select row", "table-row-select");
        createMenuItem(table, "Select column", "table-column-select");
        createMenuItem(table, "Select cell", "table-cell-select");
        table.addSeparator();
        createMenuItem(table, "Split cell", "table-cell-split");
        createMenuItem(table, "Merge cells", "table-cell-merge");
        createMenuItem(table, "Table properties...", "table-properties");
        createMenuItem(table, "Cell properties...", "cell-properties");
        mainMenuBar.add(table);
        JMenu view = new JMenu("View");
        createMenuItem(view, "Show paragraphs", "show-paragraphs");
        mainMenuBar.add(view);
    }

    /**
     * The popup menu of the visual editor.
     */
    public void initPopupMenu() {
        visualEditorPopupMenu = new JPopupMenu();
        String[][] items = {{"Cut", "cut"}, {"Copy", "copy"}, {"Paste", "paste"}, null,
            {"Paragraph properties...", "paragraph-properties"}, {"List properties...", "list-properties"},
            {"Image properties...", "image-properties"}, {"Table properties...", "table-properties"},
            {"Cell properties...", "cell-properties"}, {"Page properties...", "page-properties"}, null,
            {"Show paragraphs", "show-paragraphs"}};
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                visualEditorPopupMenu.addSeparator();
                continue;
            }
            JMenuItem item = new JMenuItem(items[i][0]);
            item.setActionCommand(items[i][1]);
            item.addActionListener(this);
            visualEditorPopupMenu.add(item);
        }
    }

    public JPopupMenu getVisualEditorPopupMenu() {
        return visualEditorPopupMenu;
    }

    void showPopup(MouseEvent e) {
        if (e.isPopupTrigger() && popupMenuEnabled && visualEditorPopupMenu != null) {
            visualEditorPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public JToolBar getEditingToolBar() {
        return editingToolBar;
    }

    public JToolBar getFormattingToolBar() {
        return formattingToolBar;
    }

    /**
     * Enables or disables every toolbar control, menu item and popup item.
     */
    public void setAllMenusAndShortcutsStatus(boolean status) {
        setEnabledDeep(editingToolBar, status);
        setEnabledDeep(formattingToolBar, status);
        setEnabledDeep(mainMenuBar, status);
        setEnabledDeep(visualEditorPopupMenu, status);
        JButton[] tableButtons = {insertTableButton, insertTableRowButton, insertTableColumnButton,
            deleteTableCellsButton, selectTableButton, selectTableColumnButton, selectTableRowButton,
            selectTableCellButton, splitTableCellButton, mergeTableCellButton, tablePropertiesButton,
            tableCellPropertiesButton};
        for (int i = 0; i < tableButtons.length; i++) {
            if (tableButtons[i] != null) {
                tableButtons[i].setEnabled(status);
            }
        }
    }

    private static void setEnabledDeep(Component component, boolean status) {
        if (component == null) {
            return;
        }
        if (component instanceof AbstractButton || component instanceof JComboBox) {
            component.setEnabled(status);
        }
        Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
                : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            setEnabledDeep(children[i], status);
        }
    }

    /**
     * Comma separated action commands of toolbar buttons to hide, such as "file-open,file-save".
     */
    public void setRemovedToolbarItems(String itemList) {
        removedToolbarItems = splitList(itemList);
        hideItems(editingToolBar, removedToolbarItems, false);
        hideItems(formattingToolBar, removedToolbarItems, false);
    }

    /**
     * Comma separated action commands of menu items to hide.
     */
    public void setRemovedMenuItems(String itemList) {
        removedMenuItems = splitList(itemList);
        hideItems(mainMenuBar, removedMenuItems, false);
        hideItems(visualEditorPopupMenu, removedMenuItems, false);
    }

    /**
     * Comma separated names of menus to hide, such as "File,Table".
     */
    public void setRemovedMenus(String itemList) {
        removedMenus = splitList(itemList);
        hideItems(mainMenuBar, removedMenus, true);
    }

    static Vector splitList(String itemList) {
        Vector items = new Vector();
        if (itemList != null) {
            StringTokenizer st = new StringTokenizer(itemList, ",;");
            while (st.hasMoreTokens()) {
                items.addElement(st.nextToken().trim());
            }
        }
        return items;
    }

    private static void hideItems(Component component, Vector names, boolean byMenuText) {
        if (component == null) {
            return;
        }
        if (byMenuText) {
            if (component instanceof JMenu && names.contains(((JMenu) component).getText())) {
                component.setVisible(false);
            }
        } else if (component instanceof AbstractButton && !(component instanceof JMenu)
                && names.contains(((AbstractButton) component).getActionCommand())) {
            component.setVisible(false);
        }
        Component[] children = component instanceof JMenu ? ((JMenu) component).getMenuComponents()
                : component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) {
            hideItems(children[i], names, byMenuText);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        statusBarShown = visible;
        statusBar.setVisible(visible);
    }

    public void setToolBarVisible(boolean visible) {
        toolBarShown = visible;
        toolBarPanel.setVisible(visible);
    }

    public void setMainMenuVisible(boolean visible) {
        menuBarShown = visible;
        if (mainMenuBar != null) {
            mainMenuBar.setVisible(visible);
        }
    }

    public void setPopupMenuVisible(boolean visible) {
        popupMenuEnabled = visible;
    }

    public void setSourceEditorVisible(boolean visible) {
        sourceEditorShown = visible;
        layoutEditorTabs();
    }

    public void setPreviewVisible(boolean visible) {
        previewShown = visible;
        layoutEditorTabs();
    }

    /**
     * Shows the content read only, without toolbars, menus or source tab.
     */
    public void setPreviewModeOnly(boolean previewModeOnly) {
        this.previewModeOnly = previewModeOnly;
        htmlEditorPane.setEditable(!previewModeOnly);
        toolBarPanel.setVisible(toolBarShown && !previewModeOnly);
        if (mainMenuBar != null) {
            mainMenuBar.setVisible(menuBarShown && !previewModeOnly);
        }
        layoutEditorTabs();
    }

    /**
     * The visual editor alone, or in tabs with the HTML source and the preview.
     */
    void layoutEditorTabs() {
        Container content = getContentPane();
        content.remove(editorTabs);
        content.remove(htmlEditorScrollPane);
        editorTabs.removeAll();
        boolean source = sourceEditorShown && !previewModeOnly;
        boolean preview = previewShown && !previewModeOnly;
        if (!source && !preview) {
            content.add(htmlEditorScrollPane, BorderLayout.CENTER);
        } else {
            editorTabs.addTab("Normal", htmlEditorScrollPane);
            if (source) {
                editorTabs.addTab("HTML", new JScrollPane(sourceEditorPane));
            }
            if (preview) {
                editorTabs.addTab("Preview", new JScrollPane(previewPane));
            }
            content.add(editorTabs, BorderLayout.CENTER);
        }
        content.validate();
        content.repaint();
    }

    /**
     * The source tab is filled from the document when shown, and an edited source is read back
     * into the document when another tab is shown.
     */
    void editorTabChanged() {
        if (editorTabs.getTabCount() == 0 || editorTabs.getSelectedIndex() < 0) {
            return;
        }
        Component selected = editorTabs.getSelectedComponent();
        if (selected == htmlEditorScrollPane) {
            if (sourceEdited) {
                sourceEdited = false;
                setContent(sourceEditorPane.getText());
            }
        } else if (selected instanceof JScrollPane
                && ((JScrollPane) selected).getViewport().getView() == sourceEditorPane) {
            sourceEditorPane.setText(getContent());
            sourceEdited = false;
        } else {
            if (sourceEdited) {
                sourceEdited = false;
                setContent(sourceEditorPane.getText());
            }
            previewPane.setText(getContent());
        }
    }

    public JEditorPane getInternalJEditorPane() {
        return htmlEditorPane;
    }

    /**
     * The pane that edits the document.
     */
    public JEditorPane getSelectedEditorComponent() {
        return htmlEditorPane;
    }

    EditorHTMLDocument getEditorDocument() {
        return (EditorHTMLDocument) htmlEditorPane.getDocument();
    }

    public boolean isShowParagraphsEnabled() {
        return showParagraphs;
    }

    public void setWordWrapMode(boolean wordWrap) {
        this.wordWrap = wordWrap;
        htmlEditorPane.revalidate();
    }

    /**
     * Font size (points, such as "12.0") given to the body of new documents.
     */
    public void setDefaultInitialFontSize(String size) {
        defaultInitialFontSize = size;
        applyDefaultFont(getEditorDocument());
    }

    /**
     * Font family given to the body of new documents.
     */
    public void setDefaultInitialFont(String fontName) {
        defaultInitialFont = fontName;
        applyDefaultFont(getEditorDocument());
    }

    void applyDefaultFont(HTMLDocument doc) {
        StringBuffer rule = new StringBuffer();
        if (defaultInitialFont != null) {
            rule.append("font-family: ").append(defaultInitialFont).append("; ");
        }
        if (defaultInitialFontSize != null) {
            try {
                rule.append("font-size: ").append((int) Float.parseFloat(defaultInitialFontSize)).append("pt; ");
            } catch (NumberFormatException e) {
                // a size that is no number is left out
            }
        }
        if (rule.length() > 0) {
            doc.getStyleSheet().addRule("body { " + rule + "}");
        }
    }

    // ---------------------------------------------------------------- content

    /**
     * Replaces the document by a new one read from content.
     */
    public void createNewDocument(String content) {
        EditorHTMLDocument doc = (EditorHTMLDocument) editorKit.createDefaultDocument();
        if (externalStyleSheet != null) {
            doc.getStyleSheet().importStyleSheet(externalStyleSheet);
        }
        applyDefaultFont(doc);
        try {
            editorKit.read(new StringReader(content == null ? "" : content), doc, 0);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        Document old = htmlEditorPane.getDocument();
        old.removeDocumentListener(this);
        old.removeUndoableEditListener(undoManager);
        htmlEditorPane.setDocument(doc);
        doc.addDocumentListener(this);
        doc.addUndoableEditListener(undoManager);
        undoManager.discardAllEdits();
        selectedCells.removeAllElements();
        newCharset = null;
        documentEdited = false;
    }

    public void setContent(String htmlContent) {
        createNewDocument(htmlContent);
    }

    /**
     * The document as HTML.
     */
    public String getContent() {
        HTMLDocument doc = getEditorDocument();
        StringWriter out = new StringWriter();
        try {
            new XHTMLWriter(out, doc).write();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        String content = out.toString();
        if (newCharset != null && content.indexOf("charset=") < 0) {
            int head = content.toLowerCase().indexOf("<head>");
            if (head >= 0) {
                content = content.substring(0, head + 6)
                        + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + newCharset + "\" />"
                        + content.substring(head + 6);
            }
        }
        return content;
    }

    /**
     * The content with the numeric character references the writer made of non ASCII characters
     * turned back into the characters.
     */
    public String getUnicodeContent() {
        String content = getContent();
        StringBuffer result = new StringBuffer(content.length());
        int i = 0;
        while (i < content.length()) {
            int end;
            if (content.startsWith("&#", i) && (end = content.indexOf(';', i)) > i + 2 && end - i < 10) {
                try {
                    String number = content.substring(i + 2, end);
                    int code = number.startsWith("x") || number.startsWith("X")
                            ? Integer.parseInt(number.substring(1), 16) : Integer.parseInt(number);
                    if (code > 127) {
                        result.appendCodePoint(code);
                        i = end + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // not a reference: copied as it is
                }
            }
            result.append(content.charAt(i++));
        }
        return result.toString();
    }

    /**
     * What stands between the body's start and end tags of the content.
     */
    public String getBodyContent() {
        return extractBody(getContent());
    }

    static String extractBody(String content) {
        String lower = content.toLowerCase();
        int body = lower.indexOf("<body");
        if (body < 0) {
            return content;
        }
        int start = lower.indexOf('>', body) + 1;
        int end = lower.lastIndexOf("</body>");
        if (end < start) {
            end = content.length();
        }
        return content.substring(start, end).trim();
    }

    /**
     * The document's text without mark-up.
     */
    public String getPlainText() {
        Document doc = htmlEditorPane.getDocument();
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    public int getContentLenght() {
        return getContent().length();
    }

    public int getBodyContentLenght() {
        return getBodyContent().length();
    }

    public String getContentPortion(int offset, int length) {
        return portion(getContent(), offset, length);
    }

    public String getBodyContentPortion(int offset, int length) {
        return portion(getBodyContent(), offset, length);
    }

    static String portion(String content, int offset, int length) {
        if (offset < 0 || offset >= content.length()) {
            return "";
        }
        return content.substring(offset, Math.min(content.length(), offset + Math.max(0, length)));
    }

    /**
     * Starts collecting content given in pieces (appendContentToContentBuffer), inserted at once
     * by closeBufferAndInsert.
     */
    public void openContentBuffer() {
        contentBuffer = new StringBuffer();
    }

    public void appendContentToContentBuffer(String content) {
        if (contentBuffer == null) {
            openContentBuffer();
        }
        contentBuffer.append(content);
    }

    public void closeBufferAndInsert() {
        if (contentBuffer != null) {
            String content = contentBuffer.toString();
            contentBuffer = null;
            insertContent(content);
        }
    }

    /**
     * Inserts an HTML fragment at the caret: blocks (tables, paragraphs, lists...) after the
     * paragraph that holds the caret, inline content into it.
     */
    public void insertContent(String htmlContent) {
        if (htmlContent == null || htmlContent.length() == 0) {
            return;
        }
        EditorHTMLDocument doc = getEditorDocument();
        int pos = htmlEditorPane.getCaretPosition();
        try {
            if (isBlockContent(htmlContent)) {
                doc.insertAfterEnd(doc.getParagraphElement(pos), htmlContent);
            } else {
                insertInlineContent(doc, pos, htmlContent);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Inserts inline content into the paragraph at pos without splitting it: the fragment is read
     * into a document of its own, whose text runs are inserted with their attributes (bold,
     * links, fonts, images...).
     */
    void insertInlineContent(EditorHTMLDocument doc, int pos, String htmlContent) throws Exception {
        EditorHTMLDocument fragment = (EditorHTMLDocument) editorKit.createDefaultDocument();
        editorKit.read(new StringReader(htmlContent), fragment, 0);
        Vector leaves = new Vector();
        collectLeaves(fragment.getBodyElement(), leaves);
        for (int i = 0; i < leaves.size(); i++) {
            Element leaf = (Element) leaves.elementAt(i);
            String text = fragment.getText(leaf.getStartOffset(), leaf.getEndOffset() - leaf.getStartOffset());
            if (i == leaves.size() - 1 && text.endsWith("\n")) {
                text = text.substring(0, text.length() - 1);
            }
            if (text.length() > 0) {
                doc.insertString(pos, text, leaf.getAttributes().copyAttributes());
                pos += text.length();
            }
        }
        htmlEditorPane.setCaretPosition(pos);
    }

    static void collectLeaves(Element elem, Vector leaves) {
        if (elem == null) {
            return;
        }
        if (elem.isLeaf()) {
            leaves.addElement(elem);
            return;
        }
        for (int i = 0; i < elem.getElementCount(); i++) {
            collectLeaves(elem.getElement(i), leaves);
        }
    }

    static boolean isBlockContent(String html) {
        String start = html.trim().toLowerCase();
        String[] blocks = {"<table", "<p", "<div", "<ol", "<ul", "<h1", "<h2", "<h3", "<h4", "<h5",
            "<h6", "<hr", "<pre", "<blockquote", "<form", "<center", "<dl"};
        for (int i = 0; i < blocks.length; i++) {
            if (start.startsWith(blocks[i]) && start.length() > blocks[i].length()
                    && !Character.isLetterOrDigit(start.charAt(blocks[i].length()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts text (no mark-up) at the caret, replacing the selection.
     */
    public void insertPlainText(String text) {
        if (text != null) {
            htmlEditorPane.replaceSelection(text);
        }
    }

    public void insertImage(String imageURL) {
        if (imageURL != null) {
            insertContent("<img src=\"" + imageURL + "\">");
        }
    }

    /**
     * Makes the selected text a link to linkURL, or inserts the link with its URL as text.
     */
    public void insertLink(String linkURL) {
        if (linkURL == null) {
            return;
        }
        String text = htmlEditorPane.getSelectedText();
        if (text == null || text.length() == 0) {
            text = linkURL;
        } else {
            htmlEditorPane.replaceSelection("");
        }
        insertContent("<a href=\"" + linkURL + "\">" + escape(text) + "</a>");
    }

    /**
     * Inserts the character with the code unicode; a negative code inserts nothing.
     */
    public void insertSymbol(int unicode) {
        if (unicode >= 0) {
            insertPlainText(String.valueOf((char) unicode));
        }
    }

    static String escape(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The charset that openLocation reads pages in when they do not name their own.
     */
    public void setDefaultCharset(String encoding) {
        defaultCharset = encoding;
    }

    /**
     * Reads the page at location (a URL or a file name) into the editor.
     */
    public void openLocation(String location) {
        if (location == null) {
            return;
        }
        try {
            URL url;
            File file = new File(location);
            url = file.exists() ? file.toURI().toURL() : new URL(location);
            InputStream in = url.openStream();
            Reader reader = defaultCharset != null ? new InputStreamReader(in, defaultCharset) : new InputStreamReader(in);
            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
            }
            reader.close();
            setContent(sb.toString());
            getEditorDocument().setBase(url);
        } catch (Exception exc) {
            exc.printStackTrace();
            if (isShowing()) {
                JOptionPane.showMessageDialog(this, exc.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Styles of the style sheet at the location are used by this and every later document.
     */
    public void loadExternalStyleSheet(String externalStyleSheetLocation) {
        try {
            File file = new File(externalStyleSheetLocation);
            externalStyleSheet = file.exists() ? file.toURI().toURL() : new URL(externalStyleSheetLocation);
            getEditorDocument().getStyleSheet().importStyleSheet(externalStyleSheet);
            htmlEditorPane.repaint();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void setExternalDictionary(String externalDictionary) {
        this.externalDictionary = externalDictionary;
    }

    public void setAsYouTypeSpellcheckingEnabled(boolean enabled) {
        asYouTypeSpellcheckingEnabled = enabled;
    }

    public boolean isDocumentEdited() {
        return documentEdited;
    }

    public void setPreferredPasteOperation(int preferredPasteOperation) {
        this.preferredPasteOperation = preferredPasteOperation;
    }

    public int getPreferredPasteOperation() {
        return preferredPasteOperation;
    }

    // ---------------------------------------------------------------- clipboard

    /**
     * The selection as HTML and as text on the system clipboard.
     */
    public void copyFormattedTextToClipboard() {
        int start = htmlEditorPane.getSelectionStart();
        int end = htmlEditorPane.getSelectionEnd();
        if (end <= start) {
            return;
        }
        StringWriter out = new StringWriter();
        try {
            new XHTMLWriter(out, getEditorDocument(), start, end - start).write();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        HTMLClipboardTransferable transferable = new HTMLClipboardTransferable(out.toString());
        transferable.setPlainTextContent(htmlEditorPane.getSelectedText());
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    public void cutFormattedTextToClipboard() {
        if (htmlEditorPane.getSelectionEnd() > htmlEditorPane.getSelectionStart()) {
            copyFormattedTextToClipboard();
            htmlEditorPane.replaceSelection("");
        }
    }

    /**
     * Pastes the clipboard's HTML (cleaned of word processor mark-up) or, when it holds none or
     * plain text is preferred, its text.
     */
    public void pasteFormattedTextFromClipboard() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(this);
            if (contents == null) {
                return;
            }
            DataFlavor htmlFlavor = new DataFlavor("text/html; class=java.lang.String");
            if (preferredPasteOperation == PASTE_FORMATTED && contents.isDataFlavorSupported(htmlFlavor)) {
                String html = (String) contents.getTransferData(htmlFlavor);
                htmlEditorPane.replaceSelection("");
                insertContent(extractBody(new HTMLCleaner().cleanHTML(html)));
            } else if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                insertPlainText((String) contents.getTransferData(DataFlavor.stringFlavor));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- listeners

    public void insertUpdate(DocumentEvent e) {
        documentEdited = true;
    }

    public void removeUpdate(DocumentEvent e) {
        documentEdited = true;
    }

    public void changedUpdate(DocumentEvent e) {
        documentEdited = true;
    }

    /**
     * Shows the element path of the caret in the status bar and its font in the formatting
     * controls.
     */
    public void caretUpdate(CaretEvent e) {
        EditorHTMLDocument doc = getEditorDocument();
        int pos = Math.max(0, e.getDot() - 1);
        StringBuffer path = new StringBuffer();
        for (Element elem = doc.getCharacterElement(pos); elem != null; elem = elem.getParentElement()) {
            String name = elem.getName();
            if (!"content".equals(name) && !"p-implied".equals(name)) {
                path.insert(0, path.length() > 0 ? "<" + name + "> " : "<" + name + ">");
            }
        }
        statusBar.setText(path.toString());
        AttributeSet attrs = doc.getCharacterElement(pos).getAttributes();
        updatingControls = true;
        try {
            Font font = doc.getFont(attrs);
            fontNameComboBox.setSelectedItem(font.getFamily());
            fontSizeComboBox.setSelectedItem(String.valueOf(font.getSize()));
        } finally {
            updatingControls = false;
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) {
            return;
        }
        LinkActivator r = new LinkActivator(this);
        r.url = e.getURL();
        SwingUtilities.invokeLater(r);
    }

    /**
     * A link followed in the preview is shown there; in preview-only mode it is opened in the
     * editor.
     */
    public void linkActivated(URL url) {
        try {
            if (previewModeOnly) {
                openLocation(url.toString());
            } else {
                previewPane.setPage(url);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- actions

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == null) {
            return;
        }
        try {
            performAction(command);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    void performAction(String command) throws Exception {
        EditorHTMLDocument doc = getEditorDocument();
        int pos = htmlEditorPane.getCaretPosition();
        if (command.equals("file-new")) {
            setContent("");
        } else if (command.equals("file-open")) {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                openLocation(chooser.getSelectedFile().getPath());
            }
        } else if (command.equals("file-save")) {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                Writer out = defaultCharset != null
                        ? new OutputStreamWriter(new FileOutputStream(chooser.getSelectedFile()), defaultCharset)
                        : new OutputStreamWriter(new FileOutputStream(chooser.getSelectedFile()));
                out.write(getContent());
                out.close();
                documentEdited = false;
            }
        } else if (command.equals("file-print")) {
            htmlEditorPane.print();
        } else if (command.equals("cut")) {
            cutFormattedTextToClipboard();
        } else if (command.equals("copy")) {
            copyFormattedTextToClipboard();
        } else if (command.equals("paste")) {
            pasteFormattedTextFromClipboard();
        } else if (command.equals("select-all")) {
            htmlEditorPane.selectAll();
        } else if (command.equals("undo")) {
            if (undoManager.canUndo()) {
                undoManager.undo();
            }
        } else if (command.equals("redo")) {
            if (undoManager.canRedo()) {
                undoManager.redo();
            }
        } else if (command.equals("font-bold")) {
            runKitAction(new StyledEditorKit.BoldAction());
        } else if (command.equals("font-italic")) {
            runKitAction(new StyledEditorKit.ItalicAction());
        } else if (command.equals("font-underline")) {
            runKitAction(new StyledEditorKit.UnderlineAction());
        } else if (command.equals("left-justify")) {
            runKitAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_LEFT));
        } else if (command.equals("center-justify")) {
            runKitAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_CENTER));
        } else if (command.equals("right-justify")) {
            runKitAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_RIGHT));
        } else if (command.equals("font-color")) {
            Color color = javax.swing.JColorChooser.showDialog(this, "Text color", Color.black);
            if (color != null) {
                runKitAction(new StyledEditorKit.ForegroundAction(command, color));
            }
        } else if (command.equals("font-properties")) {
            showFontChooser();
        } else if (command.equals("insert-ol")) {
            insertContent("<ol><li></li></ol>");
        } else if (command.equals("insert-ul")) {
            insertContent("<ul><li></li></ul>");
        } else if (command.equals("insert-hr")) {
            insertContent("<hr>");
        } else if (command.equals("insert-br")) {
            editorKit.insertHTML(doc, pos, "<br>", 0, 0, HTML.Tag.BR);
        } else if (command.equals("insert-p")) {
            insertContent("<p></p>");
        } else if (command.equals("insert-image")) {
            String url = JOptionPane.showInputDialog(this, translate("Image location"));
            if (url != null && url.trim().length() > 0) {
                insertImage(url.trim());
            }
        } else if (command.equals("insert-link")) {
            String url = JOptionPane.showInputDialog(this, translate("Link location"));
            if (url != null && url.trim().length() > 0) {
                insertLink(url.trim());
            }
        } else if (command.equals("insert-symbol")) {
            InsertSymbolDialog dialog = new InsertSymbolDialog(getFrame(), true);
            dialog.setHTMLEditor(this);
            dialog.setVisible(true);
        } else if (command.equals("find-action")) {
            SearchDialog dialog = new SearchDialog(getFrame(), true);
            dialog.setTargetTextComponent(htmlEditorPane);
            dialog.setVisible(true);
        } else if (command.equals("replace-action")) {
            String word = JOptionPane.showInputDialog(this, translate("Find what"));
            if (word != null && word.length() > 0) {
                String replacement = JOptionPane.showInputDialog(this, translate("Replace with"));
                if (replacement != null) {
                    ObnotiaUtilities.findNextOccuranceAndRepalce(word, replacement, htmlEditorPane, false);
                }
            }
        } else if (command.equals("show-paragraphs")) {
            showParagraphs = !showParagraphs;
            htmlEditorPane.repaint();
        } else if (command.equals("paragraph-properties")) {
            Element paragraph = doc.getParagraphElement(pos);
            ParagraphPropertiesDialog dialog = new ParagraphPropertiesDialog(getFrame(), true);
            dialog.setHtmlPanel(this);
            dialog.setDocument(doc);
            dialog.initDialogFields(paragraph.getAttributes());
            dialog.setVisible(true);
            applyAttributes(paragraph, dialog.getNewAttributes());
        } else if (command.equals("list-properties")) {
            Element list = doc.getTopListElement(pos);
            if (list != null) {
                ListPropertiesDialog dialog = new ListPropertiesDialog(getFrame(), true);
                dialog.setHtmlPanel(this);
                dialog.initDialogFields(list.getAttributes());
                dialog.setVisible(true);
                applyAttributes(list, dialog.getNewAttributes());
            }
        } else if (command.equals("image-properties")) {
            Element image = doc.getImageElement(pos);
            if (image != null) {
                ImagePropertiesDialog dialog = new ImagePropertiesDialog(getFrame(), true);
                dialog.setHtmlPanel(this);
                dialog.initFileDialog(new JFileChooser());
                dialog.initDialogFields(image.getAttributes());
                dialog.setVisible(true);
                applyAttributes(image, dialog.getNewAttributes());
            }
        } else if (command.equals("page-properties")) {
            Element body = doc.getBodyElement();
            PagePropertiesDialog dialog = new PagePropertiesDialog(getFrame(), true);
            dialog.setHtmlPanel(this);
            dialog.initFileDialog(new JFileChooser());
            dialog.initDialogFields(body.getAttributes());
            SimpleAttributeSet head = new SimpleAttributeSet();
            head.addAttribute(HTML.Tag.TITLE, doc.getDocumentProperties().get(Document.TitleProperty));
            dialog.initHeadFields(head);
            dialog.initCharsetElement(doc.getCharsetElement());
            dialog.setVisible(true);
            applyAttributes(body, dialog.getNewAttributes());
            AttributeSet newHead = dialog.getHeadAttributes();
            if (newHead != null) {
                setPageTitle(doc, (String) newHead.getAttribute(HTML.Tag.TITLE));
            }
        } else if (command.startsWith("table-") || command.equals("cell-properties")) {
            // The table of the selection: a selected last row ends after the table.
            performTableAction(command, doc, htmlEditorPane.getSelectionStart());
        }
    }

    /**
     * The title is written from the document's title property where the head holds a title
     * element; a head without one gets it, and a document without a head gets a head with it.
     */
    void setPageTitle(EditorHTMLDocument doc, String title) throws Exception {
        Element head = doc.getHeadElement();
        if (title != null && doc.getTitleElement() == null && head != null) {
            doc.insertAfterStart(head.getElement(0), "<title></title>");
        } else if (title != null && head == null) {
            doc.insertBeforeStart(doc.getBodyElement(), "<head><title></title></head>");
        }
        doc.putProperty(Document.TitleProperty, title == null ? "" : title);
    }

    void runKitAction(javax.swing.Action action) {
        action.actionPerformed(new ActionEvent(htmlEditorPane, ActionEvent.ACTION_PERFORMED, ""));
    }

    Frame getFrame() {
        return JOptionPane.getFrameForComponent(this);
    }

    /**
     * Replaces the element's attributes by those a dialog returned; null (cancelled) changes
     * nothing. The element keeps its tag name.
     */
    void applyAttributes(Element elem, AttributeSet newAttributes) {
        if (elem == null || newAttributes == null) {
            return;
        }
        MutableAttributeSet attrs = new SimpleAttributeSet(newAttributes);
        attrs.addAttribute(StyleConstants.NameAttribute, elem.getAttributes().getAttribute(StyleConstants.NameAttribute));
        getEditorDocument().setElementAttributes(elem, attrs, true);
        // setElementAttributes reports an insert, after which the element's view keeps its old
        // attributes; a change over the element has the view read them again.
        getEditorDocument().fireChangedUpdate(getEditorDocument().getDefautEvent(elem));
        htmlEditorPane.repaint();
    }

    /**
     * Applies the font chooser's attributes to the selection.
     */
    void showFontChooser() {
        int start = htmlEditorPane.getSelectionStart();
        int end = htmlEditorPane.getSelectionEnd();
        ExtendedFontChooser chooser = new ExtendedFontChooser(getFrame(), true);
        chooser.htmlPanel = this;
        chooser.setEditorPane(htmlEditorPane);
        chooser.initFontProperties(getEditorDocument().getCharacterElement(Math.max(0, start)).getAttributes());
        chooser.setVisible(true);
        AttributeSet attrs = chooser.getNewAttributes();
        if (attrs != null) {
            if (end > start) {
                getEditorDocument().setCharacterAttributes(start, end - start, attrs, false);
            } else {
                ((HTMLEditorKit) htmlEditorPane.getEditorKit()).getInputAttributes().addAttributes(attrs);
            }
        }
    }

    // ---------------------------------------------------------------- tables

    void performTableAction(String command, EditorHTMLDocument doc, int pos) throws Exception {
        if (command.equals("table-insert")) {
            InsertTableDialog dialog = new InsertTableDialog(getFrame(), true);
            dialog.setVisible(true);
            int[] dimensions = dialog.getTableDimensions();
            if (dimensions != null) {
                insertContent(createTableHTML(dimensions[0], dimensions[1]));
            }
            return;
        }
        Element cell = doc.getTableCellElement(pos);
        Element table = cell == null ? doc.getTableElement(pos) : doc.getTableForElement(cell);
        if (table == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Element row = cell == null ? null : cell.getParentElement();
        if (command.equals("table-properties")) {
            TablePropertiesDialog dialog = new TablePropertiesDialog(getFrame(), true);
            dialog.setHtmlPanel(this);
            dialog.initFileDialog(new JFileChooser());
            dialog.initDialogFields(table.getAttributes());
            dialog.setVisible(true);
            applyAttributes(table, dialog.getNewAttributes());
        } else if (command.equals("table-select")) {
            selectCells(table, -1, -1);
            htmlEditorPane.select(table.getStartOffset(), table.getEndOffset());
        } else if (cell == null) {
            Toolkit.getDefaultToolkit().beep();
        } else if (command.equals("cell-properties")) {
            TableCellPropertiesDialog dialog = new TableCellPropertiesDialog(getFrame(), true);
            dialog.setHtmlPanel(this);
            dialog.initFileDialog(new JFileChooser());
            dialog.initDialogFields(cell.getAttributes());
            dialog.setVisible(true);
            applyAttributes(cell, dialog.getNewAttributes());
        } else if (command.equals("table-insert-row")) {
            StringBuffer html = new StringBuffer("<tr>");
            for (int i = 0; i < row.getElementCount(); i++) {
                html.append("<td></td>");
            }
            doc.insertAfterEnd(row, html.append("</tr>").toString());
        } else if (command.equals("table-insert-column")) {
            int column = indexOf(row, cell);
            for (int r = table.getElementCount() - 1; r >= 0; r--) {
                Element currentRow = table.getElement(r);
                int count = currentRow.getElementCount();
                if (count > 0) {
                    doc.insertAfterEnd(currentRow.getElement(Math.min(column, count - 1)), "<td></td>");
                }
            }
        } else if (command.equals("table-cell-delete")) {
            if (selectedCells.isEmpty()) {
                selectedCells.addElement(cell);
            }
            doc.removeSelectedTableCells();
        } else if (command.equals("table-row-select")) {
            selectCells(table, table.getElementCount() > 0 ? indexOf(table, row) : -1, -1);
            htmlEditorPane.select(row.getStartOffset(), row.getEndOffset());
        } else if (command.equals("table-column-select")) {
            selectCells(table, -1, indexOf(row, cell));
        } else if (command.equals("table-cell-select")) {
            selectedCells.removeAllElements();
            selectedCells.addElement(cell);
            htmlEditorPane.select(cell.getStartOffset(), cell.getEndOffset() - 1);
        } else if (command.equals("table-cell-split")) {
            splitCell(doc, cell);
        } else if (command.equals("table-cell-merge")) {
            mergeSelectedCells(doc);
        }
        htmlEditorPane.repaint();
    }

    static String createTableHTML(int rows, int columns) {
        StringBuffer html = new StringBuffer("<table border=\"1\" width=\"100%\">");
        for (int r = 0; r < rows; r++) {
            html.append("<tr>");
            for (int c = 0; c < columns; c++) {
                html.append("<td></td>");
            }
            html.append("</tr>");
        }
        return html.append("</table>").toString();
    }

    static int indexOf(Element parent, Element child) {
        for (int i = 0; i < parent.getElementCount(); i++) {
            if (parent.getElement(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the cells of the table into selectedCells: those of row rowIndex, of column
     * columnIndex, or (both -1) all of them.
     */
    static void selectCells(Element table, int rowIndex, int columnIndex) {
        selectedCells.removeAllElements();
        for (int r = 0; r < table.getElementCount(); r++) {
            if (rowIndex >= 0 && r != rowIndex) {
                continue;
            }
            Element row = table.getElement(r);
            for (int c = 0; c < row.getElementCount(); c++) {
                if (columnIndex < 0 || c == columnIndex) {
                    selectedCells.addElement(row.getElement(c));
                }
            }
        }
    }

    static int getColspan(Element cell) {
        Object colspan = cell.getAttributes().getAttribute(HTML.Attribute.COLSPAN);
        try {
            return colspan == null ? 1 : Math.max(1, Integer.parseInt(colspan.toString().trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * A cell that spans several columns gives one of them back as a new empty cell after it; a
     * one column cell cannot be split.
     */
    void splitCell(EditorHTMLDocument doc, Element cell) throws Exception {
        int colspan = getColspan(cell);
        if (colspan < 2) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        MutableAttributeSet attrs = new SimpleAttributeSet(cell.getAttributes());
        if (colspan == 2) {
            attrs.removeAttribute(HTML.Attribute.COLSPAN);
        } else {
            attrs.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(colspan - 1));
        }
        doc.setElementAttributes(cell, attrs, true);
        doc.insertAfterEnd(cell, "<td></td>");
    }

    /**
     * Merges the selected cells of one row into the first of them: it gets their contents and
     * spans their columns, the others are removed.
     */
    void mergeSelectedCells(EditorHTMLDocument doc) throws Exception {
        if (selectedCells.size() < 2) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Element row = ((Element) selectedCells.elementAt(0)).getParentElement();
        Element first = null;
        int colspan = 0;
        StringBuffer content = new StringBuffer();
        for (int i = 0; i < row.getElementCount(); i++) {
            Element cell = row.getElement(i);
            if (!selectedCells.contains(cell)) {
                continue;
            }
            if (first == null) {
                first = cell;
            } else {
                String text = doc.getText(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset()).trim();
                if (text.length() > 0) {
                    content.append(' ').append(text);
                }
            }
            colspan += getColspan(cell);
        }
        for (int i = 0; i < selectedCells.size(); i++) {
            if (((Element) selectedCells.elementAt(i)).getParentElement() != row) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
        }
        selectedCells.removeElement(first);
        // The edits below are one edit for Undo and Redo: the manager hands them to this one while
        // it is in progress.
        CompoundEdit merge = new CompoundEdit();
        undoManager.addEdit(merge);
        try {
            for (int i = selectedCells.size() - 1; i >= 0; i--) {
                doc.removeElement((Element) selectedCells.elementAt(i));
            }
            selectedCells.removeAllElements();
            MutableAttributeSet attrs = new SimpleAttributeSet(first.getAttributes());
            attrs.addAttribute(HTML.Attribute.COLSPAN, String.valueOf(colspan));
            doc.setElementAttributes(first, attrs, true);
            if (content.length() > 0) {
                doc.insertString(first.getEndOffset() - 1, content.toString(), null);
            }
        } finally {
            merge.end();
        }
    }

    // ---------------------------------------------------------------- helpers for the dialogs

    /**
     * path relative to the document's base directory when it lies below it, else path itself.
     */
    public String getRelativePath(String path) {
        URL base = getEditorDocument().getBase();
        if (path == null || base == null) {
            return path;
        }
        String baseString = base.toString();
        String baseDirectory = baseString.substring(0, baseString.lastIndexOf('/') + 1);
        if (baseDirectory.length() > 0 && path.startsWith(baseDirectory)) {
            return path.substring(baseDirectory.length());
        }
        return path;
    }

    /**
     * A colour given as "#rrggbb", "rrggbb" or by its HTML name; null when it is none of these.
     */
    public Color convertStringToColor(String color) {
        if (color == null) {
            return null;
        }
        color = color.trim();
        StyleSheet styles = getEditorDocument().getStyleSheet();
        Color result = styles.stringToColor(color);
        if (result == null && color.length() == 6) {
            try {
                result = new Color(Integer.parseInt(color, 16));
            } catch (NumberFormatException e) {
                // no colour
            }
        }
        return result;
    }

    /**
     * The class names the document's style sheet defines rules for (".name" or "tag.name").
     */
    public Vector getStyleClasses() {
        Vector classes = new Vector();
        StyleSheet styles = getEditorDocument().getStyleSheet();
        for (Enumeration names = styles.getStyleNames(); names.hasMoreElements(); ) {
            String name = names.nextElement().toString();
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                String className = name.substring(dot + 1);
                if (!classes.contains(className)) {
                    classes.addElement(className);
                }
            }
        }
        return classes;
    }

    /**
     * Renders a class name in the colour and font its rule gives.
     */
    public ListCellRenderer getStyleClassRendererInstance() {
        return new StyleClassRenderer(getEditorDocument().getStyleSheet());
    }

    static class StyleClassRenderer extends DefaultListCellRenderer {
        final StyleSheet styles;

        StyleClassRenderer(StyleSheet styles) {
            this.styles = styles;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null) {
                AttributeSet rule = styles.getRule("." + value);
                if (rule != null && rule.getAttributeCount() > 0) {
                    if (!isSelected && rule.isDefined(StyleConstants.Foreground)) {
                        c.setForeground(styles.getForeground(rule));
                    }
                    Font font = styles.getFont(rule);
                    c.setFont(font.deriveFont((float) list.getFont().getSize()));
                }
            }
            return c;
        }
    }
}
