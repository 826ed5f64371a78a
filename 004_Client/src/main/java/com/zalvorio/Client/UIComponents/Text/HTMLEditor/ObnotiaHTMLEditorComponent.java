/*
 * Adapts a third-party HTML editor into the application's HTML editor component, reshaping its
 * toolbars, swapping in application icons, routing its labels through the application's
 * localisation and adding a table toolbar and extra popup items. The `active` flag gates
 * editability, menus, shortcuts and the cut/copy/paste buttons. The inner editor pane's focus
 * events register this component with the MenuManager as responder for menu ids 32, 33 and 34, and
 * remove it on permanent focus loss. Document and caret events refresh those three menu items'
 * enabled states, and the wiring listener is detached while a new document is created, then
 * reattached.
 */
package com.zalvorio.Client.UIComponents.Text.HTMLEditor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredHTMLEditorComponent;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.DocumentEvent;

import obnotia.administration.editors.HTMLEditor;

/**
 * HTML editor component based on the Obnotia HTML editor.
 */
public class ObnotiaHTMLEditorComponent
        extends HTMLEditor
        implements HTMLEditorComponent, FocusListener, MenuResponder {

    private Application             application;           // Main application reference
    private MenuManager             menuManager;           // Main menu manager.
    /**
     * Icons keyed by editor icon name; getEditorIcon looks here before falling back to the base
     * editor's icons.
     */
    private Hashtable               editorIconsAlt         = new Hashtable(); // Alternative editor icons
    private boolean                 active                 = true;            // Current state of component.
    /**
     * System clipboard, read by canPaste to decide whether the paste menu item is enabled.
     */
    private Clipboard               cb                     = Toolkit.getDefaultToolkit().getSystemClipboard();
    private WiredHTMLEditorComponent wiring                 = null;            // Document listener wiring
    /**
     * Built by initTableToolbar and taken off the content pane again by removeTableToolbar.
     */
    private JPanel                  tableToolBarPanel;

    /**
     * Constructor for Html editor with a table toolbar
     * @param application - main application reference.
     * @param menuManager - main menu manager.
     * @param editable - state of component.
     */
    public ObnotiaHTMLEditorComponent( Application application, MenuManager menuManager, boolean editable ) {
        super( true, true, false, true );

        this.application = application;
        this.menuManager = menuManager;
        // setup arranges the toolbars before setActive, so the enabled state it sets applies to
        // the final layout.
        setup();
        setActive( editable ); // ensure menus etc are set right.
    }

    public void internalInit() {
        super.internalInit();
    }

    /**
     * The plain text length of the field.
     * @param html
     * @return integer - length of plain text.
     */
    static public int getPlainTextLength( String html ) {
        // Blank or whitespace-only input returns 0 without building an editor; otherwise the HTML
        // is parsed into a throwaway HTMLEditor and its plain text is trimmed, so plain text " hi
        // " gives 2.
        if( html==null || html.trim().length()==0 )
            return 0;
        HTMLEditor teditor = new HTMLEditor();
        teditor.setContent( html );
        String plain = teditor.getPlainText();
        // A null plain-text result also counts as length 0.
        if( plain==null )
            return 0;
        return plain.trim().length();
    }

    public void setWiring( WiredHTMLEditorComponent wiring ) {
        this.wiring = wiring;
    }

    private void setup() {
        setupStrings();
        setJMenuBar( null ); // no menu
        // Each removal shifts later components down, so four removals at index 1 drop the
        // components originally at indexes 1 to 4.
        getEditingToolBar().remove( 1 );
        getEditingToolBar().remove( 1 );
        getEditingToolBar().remove( 1 );
        getEditingToolBar().remove( 1 );

        // Index 1 is shrunk to half its preferred width and indexes 0 and 2 to 85%; a preferred
        // width of 100 becomes 50 or 85.
        for (int i=0;i<=2;i++) { // make the first three combos smaller
            float wp = 0.85f;
            if( i==1 ) wp = 0.5f;
            if( i==2 ) wp = 0.85f;
            // The first three formatting-toolbar components must be JComboBox instances, or this
            // cast throws.
            JComboBox cb       = (JComboBox)getFormattingToolBar().getComponent( i );
            Dimension dim      = cb.getPreferredSize();
            dim.width = (int)(dim.width * wp);
            cb.setPreferredSize( dim );
        }

        for (int i=0;i<=7;i++) {  // move eight components to the editing toolbar
            // Taking index 12 each time moves the components originally at 12 to 19, in order, to
            // the end of the editing toolbar.
            Component comp = getFormattingToolBar().getComponent( 12 );
            getFormattingToolBar().remove( 12 );
            getEditingToolBar().add( comp );
        }

        // After the move, index 12 holds the component originally at 20, which is dropped.
        getFormattingToolBar().remove( 12 );

        setBorder(BorderFactory.createLineBorder(Color.gray));
        getContentPane().setMinimumSize(new Dimension(530, 150));
        getContentPane().setPreferredSize(new Dimension(530, 150));

        setDefaultInitialFontSize( "12.0" );
        setDefaultInitialFont( "Serif" );
        setWordWrapMode(true);
        // Focus on the inner pane, not on this wrapper, drives menu responder registration in
        // focusGained and focusLost.
        getInternalJEditorPane().addFocusListener( this );
    }

    /**
     * Properties that map each key to a localised label through the application, in place of a
     * fixed translation table.
     */
    private class TranslationProperties extends Properties {
        public TranslationProperties()    {
        }

        public Object get( Object key ) {
            // A blank key is returned unchanged as its own label.
            if( key.toString().trim().length()<1 )
                return key;
            // Underscores become spaces and the first character is upper-cased before lookup, so
            // "insert_table" is looked up as "Insert table".
            String x = key.toString().replace( '_', ' ' );
            String name = x.toUpperCase().substring( 0,1 );
            if( x.length()>1 )
                name += x.substring( 1 );

            return application.getLocalName( name );
        }
    }

    private void setupStrings() {
        // The inherited languageProperties is replaced before translation runs, so every label the
        // editor translates goes through TranslationProperties.
        languageProperties = new TranslationProperties();
        translateLanguageForComponent( this );
    }

    public void loadIcons() {
        super.loadIcons();
        // When application has not been set yet, the singleton from Application.getInstance() is
        // used.
        if( application==null )
            application = Application.getInstance();
        try {
            // A fresh table is built on each call, and its keys match the icon names the base
            // editor and initTableToolbar request.
            editorIconsAlt = new Hashtable();
            editorIconsAlt.put("table-insert", application.getImage( UIConstants.TABLE_NEW ) );
            editorIconsAlt.put("undo", application.getImage( UIConstants.UNDO_SMALL ) );
            editorIconsAlt.put("redo", application.getImage( UIConstants.REDO_SMALL ) );
            editorIconsAlt.put("font-properties", application.getImage( UIConstants.FONT ) );
            editorIconsAlt.put("copy-to-clipboard", application.getImage( UIConstants.COPY_SMALL ) );
            editorIconsAlt.put("paste-from-clipboard", application.getImage( UIConstants.PASTE_SMALL ) );
            editorIconsAlt.put("cut-to-clipboard", application.getImage( UIConstants.CUT_SMALL ) );
            editorIconsAlt.put("font-bold", application.getImage( UIConstants.TEXT_BOLD ) );
            editorIconsAlt.put("font-italic", application.getImage( UIConstants.TEXT_ITALICS ) );
            editorIconsAlt.put("font-underline", application.getImage( UIConstants.TEXT_UNDERLINED ) );
            editorIconsAlt.put("left-justify", application.getImage( UIConstants.TEXT_ALIGN_LEFT ) );
            editorIconsAlt.put("center-justify", application.getImage( UIConstants.TEXT_ALIGN_CENTER ) );
            editorIconsAlt.put("right-justify", application.getImage( UIConstants.TEXT_ALIGN_RIGHT ) );
            editorIconsAlt.put("file-open", application.getImage( UIConstants.FOLDER ) );
            editorIconsAlt.put("file-save", application.getImage( UIConstants.SAVE_SMALL ) );
            editorIconsAlt.put("file-new", application.getImage( UIConstants.DOCUMENT_NEW ) );
            editorIconsAlt.put("file-print", application.getImage( UIConstants.PRINT_SMALL ) );
            editorIconsAlt.put("delete-cells", application.getImage(UIConstants.TABLE_CELL_DELETE) );
            editorIconsAlt.put("merge-cells", application.getImage(UIConstants.TABLE_MERGE_CELLS) );
            editorIconsAlt.put("split-cells", application.getImage(UIConstants.TABLE_SPLIT_CELLS) );
            editorIconsAlt.put("table-select-column", application.getImage(UIConstants.TABLE_SELECTION_COLUMN) );
            editorIconsAlt.put("table-select-table", application.getImage(UIConstants.TABLE_SELECTION_ALL) );
            editorIconsAlt.put("table-select-row", application.getImage(UIConstants.TABLE_SELECTION_ROW) );
            editorIconsAlt.put("table-select-cell", application.getImage(UIConstants.TABLE_SELECTION_CELL) );
            editorIconsAlt.put("table-insert-row", application.getImage( UIConstants.TABLE_INSERT_AFTER_SMALL ) );
            editorIconsAlt.put("table-insert-column", application.getImage(UIConstants.TABLE_COLUMN_ADD) );
            editorIconsAlt.put("table-properties", application.getImage(UIConstants.TABLE_PREFERENCES) );
            editorIconsAlt.put("table-cell-properties", application.getImage(UIConstants.TABLE_CELL_PROPERTIES) );
        }  catch( Exception exc ) {
            // Icons stored before a failure stay in the table, and any missing ones fall back to
            // the base editor's icons.
            exc.printStackTrace();
        }
    }

 // Returns the application's icon for the name when one is set, otherwise the editor's own
    public ImageIcon getEditorIcon( String iconName ) {
        Object altIcon = editorIconsAlt.get( iconName );
        if( altIcon!=null )
            return (ImageIcon)altIcon;
        return super.getEditorIcon( iconName );
    }

    /**
     * This method initializes table toolbar.
     *
     */
    protected void initTableToolbar() {
        // Twelve table buttons go on three vertical, non-floatable toolbars of four, laid out
        // west, center and east in one panel docked on the content pane's east side.
        JToolBar tableToolbar1 = new JToolBar();
        tableToolbar1.setOrientation( JToolBar.VERTICAL );
        tableToolbar1.setFloatable( false );
        insertTableButton =
                createMenuButton( tableToolbar1,
                        "Insert table", "table-insert", "table-insert" );
        insertTableRowButton =
                createMenuButton( tableToolbar1,
                        "Insert row", "table-insert-row", "table-insert-row" );
        insertTableColumnButton =
                createMenuButton( tableToolbar1,
                        "Insert column", "table-insert-column", "table-insert-column" );
        deleteTableCellsButton =
                createMenuButton( tableToolbar1,
                        "Delete cells", "table-cell-delete", "delete-cells" );
        JToolBar tableToolbar2 = new JToolBar();
        tableToolbar2.setOrientation( JToolBar.VERTICAL );
        tableToolbar2.setFloatable( false );
        selectTableButton =
                createMenuButton( tableToolbar2,
                        "Select table", "table-select", "table-select-table" );
        selectTableColumnButton =
                createMenuButton( tableToolbar2,
                        "Select column", "table-column-select", "table-select-column" );
        selectTableRowButton =
                createMenuButton( tableToolbar2,
                        "Select row", "table-row-select", "table-select-row" );
        selectTableCellButton =
                createMenuButton( tableToolbar2,
                        "Select cell", "table-cell-select", "table-select-cell" );
        JToolBar tableToolbar3 = new JToolBar();
        tableToolbar3.setOrientation( JToolBar.VERTICAL );
        tableToolbar3.setFloatable( false );
        splitTableCellButton =
                createMenuButton( tableToolbar3,
                        "Split cell", "table-cell-split", "split-cells" );
        mergeTableCellButton =
                createMenuButton( tableToolbar3,
                        "Merge cells", "table-cell-merge", "merge-cells" );
        tablePropertiesButton =
                createMenuButton( tableToolbar3,
                        "Table properties", "table-properties", "table-properties" );
        tableCellPropertiesButton =
                createMenuButton( tableToolbar3,
                        "Cell properties", "cell-properties", "table-cell-properties" );
        // The panel is stored in a field so removeTableToolbar can detach it later.
        tableToolBarPanel = new JPanel();
        tableToolBarPanel.setLayout( new BorderLayout() );
        tableToolBarPanel.add( tableToolbar1, BorderLayout.WEST );
        tableToolBarPanel.add( tableToolbar2, BorderLayout.CENTER );
        tableToolBarPanel.add( tableToolbar3, BorderLayout.EAST );
        getContentPane().add( tableToolBarPanel, BorderLayout.EAST );
    }

    public void removeTableToolbar() {
        getContentPane().remove( tableToolBarPanel );
    }

    public void setActive( boolean state) {
        // The flag is stored first because setAllMenusAndShortcutsStatus reads isActive and forces
        // false when inactive.
        active = state;
        getInternalJEditorPane().setEditable( state );
        setAllMenusAndShortcutsStatus( state );
        setPopupMenuVisible( state );
    }

    public boolean isActive() {
        return active;
    }

    public void setAllMenusAndShortcutsStatus( boolean status ) {
        // An inactive component stays disabled whatever is requested: a call with true while
        // inactive still disables every menu, shortcut and the cut, copy and paste buttons.
        if( !isActive() )
            status = false;
        super.setAllMenusAndShortcutsStatus( status );
        cutButton.setEnabled( status );
        copyButton.setEnabled( status );
        pasteButton.setEnabled( status );
    }

    public void createNewDocument( String content ) {
        // Detaching the wiring keeps it from hearing events raised while new content loads;
        // reattaching afterwards puts it on whatever document the pane holds then.
        if( wiring!=null )
            getInternalJEditorPane().getDocument().removeDocumentListener( wiring );
        super.createNewDocument( content );
        if( wiring!=null )
            getInternalJEditorPane().getDocument().addDocumentListener( wiring );
    }

    public void initPopupMenu() {
        // The base popup is built first, then the new items are inserted at its top.
        super.initPopupMenu();

        JMenuItem findMenuItem = createMenuItem(
                "Find", KeyEvent.VK_F, "Find",
                this,
                (ImageIcon) null, "find-action");
        // Find uses Ctrl+F; Replace below uses Ctrl+H, and Insert Break and Insert Paragraph use
        // Shift+Enter and Ctrl+Enter.
        findMenuItem.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK) );

        JMenuItem replaceMenuItem = createMenuItem(
                "Replace", KeyEvent.VK_R, "Replace",
                this,
                (ImageIcon) null, "replace-action");
        replaceMenuItem.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK) );

        // Line break insert
        JMenuItem insertBreakMenuItem = createMenuItem(
                "Insert Break", KeyEvent.VK_V, "Line break",
                this,
                (ImageIcon) null, "insert-br");
        insertBreakMenuItem.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.SHIFT_MASK) );

        // Paragraph insert
        JMenuItem insertParagraphMenuItem = createMenuItem(
                "Insert Paragraph", KeyEvent.VK_V, "Insert paragraph",
                this,
                (ImageIcon) null, "insert-p");
        insertParagraphMenuItem.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.CTRL_MASK) );

        // Horizontal line insert
        JMenuItem horizontalLineMenuItem = createMenuItem(
                "Insert Horizontal line", KeyEvent.VK_V, "Horizontal line",
                this,
                (ImageIcon) null, "insert-hr");

        // Every item goes in at index 0, so the final order is reversed: Insert Break, Horizontal
        // line, Insert Paragraph, separator, Find, Replace, separator, then the base items.
        JPopupMenu popup = getVisualEditorPopupMenu();
        popup.add(new JPopupMenu.Separator(), 0);
        popup.add(replaceMenuItem, 0);
        popup.add(findMenuItem, 0);
        popup.add(new JPopupMenu.Separator(), 0);
        popup.add(insertParagraphMenuItem, 0);
        popup.add(horizontalLineMenuItem, 0);
        popup.add(insertBreakMenuItem, 0);
    }

    private JMenuItem createMenuItem(
            final String text, final int accelerator,
            final String toolTip,
            final ActionListener action,
            final ImageIcon icon,
            final String actionCommand ) {

        // Builds a popup item whose action command selects the editor action; this component is
        // registered as the item's listener.
        final JMenuItem menuItem = new JMenuItem();
        menuItem.setText(text);

        menuItem.setIcon(icon);
        menuItem.addActionListener(this);
        // The accelerator argument becomes the item's mnemonic; keyboard accelerators are set
        // separately by the caller.
        menuItem.setMnemonic(accelerator);
        menuItem.setToolTipText(toolTip);
        menuItem.setActionCommand(actionCommand);
        return menuItem;
    }
    
    
    public void changedUpdate(DocumentEvent e) {
        // After the base editor handles a document change, the cut, copy and paste menu states are
        // recomputed, since the selection or text may have changed.
        super.changedUpdate( e );
        setCutCopyPasteToolBarState();
    }

    public void insertUpdate(DocumentEvent e) {
        super.insertUpdate( e );
        setCutCopyPasteToolBarState();
    }

    public void removeUpdate(DocumentEvent e) {
        super.removeUpdate( e );
        setCutCopyPasteToolBarState();
    }

    public void caretUpdate(CaretEvent e) {
        // Base caret handling runs only while active, but menu states are refreshed either way so
        // they settle to disabled when inactive.
        if( isActive() )
            super.caretUpdate( e );
        setCutCopyPasteToolBarState();
    }

    // Menu ids: 32 cut, 33 copy, 34 paste
    public void menuSelected( ActionEvent e, int actionId ) {
        // Only ids 32, 33 and 34 act; any other id is ignored.
        switch( actionId ) {
            case 32 :  cutFormattedTextToClipboard(); break;
            case 33 : copyFormattedTextToClipboard(); break;
            case 34 : pasteFormattedTextFromClipboard(); break;
            default : break;
        }
        // Focus goes back to the inner pane so editing continues and canCut, canCopy and canPaste
        // still see it as focus owner.
        getInternalJEditorPane().requestFocusInWindow();
    }

    public void focusGained( FocusEvent e ) {
        getInternalJEditorPane().select( 0, 1 ); // ensure top left
        // Without a menu manager only the selection is reset.
        if( menuManager==null )
            return;
        // Registering for all three ids lets the application's Cut, Copy and Paste menu items act
        // on this editor while it has focus.
        menuManager.addMenuItemResponder( 32, this, false );
        menuManager.addMenuItemResponder( 33, this, false );
        menuManager.addMenuItemResponder( 34, this, false );
        // Menu items are enabled to match this editor's selection and the clipboard as soon as it
        // takes focus.
        setCutCopyPasteToolBarState();
    }

    // A temporary focus loss keeps the menu responders registered.
    public void focusLost(FocusEvent e) {
        if( menuManager==null )
            return;
        if( e.isTemporary() )
            return;
        // Unregistering on permanent loss lets another component take ids 32 to 34.
        menuManager.removeMenuItemResponder( 32 );
        menuManager.removeMenuItemResponder( 33 );
        menuManager.removeMenuItemResponder( 34 );
    }

  //++++++++++++++++++++++ Cut, Copy and Paste buttons code ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public boolean canCut() {
        // Cut is allowed only when the component is enabled, active, its inner pane owns focus and
        // the selection is non-empty: a selection from 3 to 7 gives true, while a bare caret with
        // start equal to end gives false.
        if( !isEnabled() )
            return false;
        if( isActive()==false )
            return false;
        if( getInternalJEditorPane().isFocusOwner()==false )
            return false;
        if( getInternalJEditorPane().getSelectionEnd() > getInternalJEditorPane().getSelectionStart() )
            return true;
        else
            return false;
    }

    public boolean canCopy() {
        // Same conditions as canCut, since copying also needs a non-empty selection in the
        // focused, active pane.
        if( !isEnabled() )
            return false;
        if( isActive()==false )
            return false;
        if( getInternalJEditorPane().isFocusOwner()==false )
            return false;
        if( getInternalJEditorPane().getSelectionEnd() > getInternalJEditorPane().getSelectionStart() )
            return true;
        else
            return false;
    }

    public boolean canPaste() {
        if( !isEnabled() )
            return false;
        if( isActive()==false )
            return false;
        if( getInternalJEditorPane().isFocusOwner()==false )
            return false;

        // Paste needs clipboard contents readable as a string; null contents, a null string or any
        // exception while reading all give false.
        Transferable td = cb.getContents( this );
        try {
            if( td==null || td.getTransferData( DataFlavor.stringFlavor )==null )
                return false;
        }
        catch( Exception ex ) {
            return false;
        }
        return true;
    }

    public void setCutCopyPasteToolBarState() {
        // Each of ids 32, 33 and 34 is enabled exactly when canCut, canCopy or canPaste returns
        // true; without a menu manager nothing is updated.
        if( menuManager==null )
            return;
        if( canCut() )
            menuManager.setMenuItemState( 32, true );
        else
            menuManager.setMenuItemState( 32, false );
        if( canCopy() )
            menuManager.setMenuItemState( 33, true );
        else
            menuManager.setMenuItemState( 33, false );
        if( canPaste() )
            menuManager.setMenuItemState( 34, true );
        else
            menuManager.setMenuItemState( 34, false );
    }

    public void setContentCleaned( String html ) {
        try {
            // Null becomes empty content, and any exception during loading is swallowed without
            // output.
            if( html==null ) {
                setContent( "" );
                return;
            }
            setContent( html );
        } catch( Exception ex ) { }
    }

    public void setContent( String html ) {
        try {
            // Null is loaded as empty content, and a load failure is printed rather than thrown.
            super.setContent( (html==null)?"":html );
        } catch( Exception ex ) {
        	ex.printStackTrace();
        }
        // Word wrap is reapplied after every load, including one that failed.
        setWordWrapMode(true);
    }

    public void removeDecorations() {
        // Hides the toolbar, detaches the table panel and clears the border, leaving only the
        // editing area.
        setToolBarVisible( false );
        removeTableToolbar();
        setBorder( null ); // if added...
    }

    public JEditorPane getTextComponent() {
        return getInternalJEditorPane();
    }

    public JComponent getComponent() {
        return this;
    }

    public JComponent getToolBarComponent() {
        return getFormattingToolBar();
    }

    public JMenuBar getMenuBar() {
        return super.getMenuBar();
    }


    public void setEditable( boolean state ) {
        // Editability is tied to the active state, so this also switches menus, shortcuts and the
        // popup.
        setActive( state );
    }

    public void setMenuVisible( boolean state ) {
        super.setMainMenuVisible( state );
    }

    public String getInitialHTML( FontAndColor fontAndColour, int numLeadingWhiteSpaceChars ) {
        // Both arguments are ignored and the result is always an empty html element.
        return "<html></html>";
    }

    public String getPlainText() {
        // A null plain text becomes "", and any other value is trimmed of leading and trailing
        // whitespace.
        String plain = super.getPlainText();
        if( plain==null )
            return "";
        return plain.trim();
    }
}
