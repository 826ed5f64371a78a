/*
 * Wraps the Lorvoria editor bean as an HTMLEditorComponent. The constructor loads the
 * configuration and localized strings, waits for the bean to start, sets spellcheck and
 * editability, and then hooks focus, document and caret listeners to the HTML pane. Those
 * listeners keep the shared cut, copy and paste menu items (ids 32 to 34) enabled or disabled to
 * match the selection and clipboard. While the editor has focus it registers as their responder
 * and turns them into editor commands. An inner listener handles editor events for opening linked
 * files, tracking the spellcheck toggle and printing, where page-break markers are swapped out for
 * the print and restored afterwards.
 */
package com.zalvorio.Client.UIComponents.Text.HTMLEditor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportView.Printing.J2PrintingEventHandler;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Wiring.WiredHTMLEditorComponent;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Utilities.HTMLCleaner;
import com.zalvorio.ClientServer.Utilities.Html2Text;
import com.wildcrest.j2printerworks.J2Printer14;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor backed by the Lorvoria bean; it also drives the shared cut, copy and paste menu items while
 * it has focus.
 */
public class LorvoriaHTMLEditorComponent extends ELJBean implements HTMLEditorComponent,  FocusListener, DocumentListener, CaretListener, MenuResponder {
    private WiredHTMLEditorComponent wiring;
    private Application application;
    private MenuManager menuManager; //may be null, not every tab with an editor has a menu manager
    /**
     * Mirrors the last setEditable call; canCut and canPaste read it instead of asking the bean.
     */
    private boolean editable = true;
    /**
     * Tracked by hand: each editor event 243 flips it, so it is only right if every toggle passes
     * through that event.
     */
    private boolean spellCheckEnabled = false;

    public LorvoriaHTMLEditorComponent( Application application, MenuManager menuManager, boolean editable ) {
        super(false);
        this.application = application;
        this.menuManager = menuManager;

        // If the resource is missing, getResource returns null and the next line throws
        // NullPointerException.
        URL config = this.getClass().getResource("/com/zalvorio/Client/Resources/Files/eljconfig.xml");
        setConfigurationURL(config.toString());
        // Every label the bean looks up goes through EditorLocalizer, which passes it to
        // application.getLocalName.
        setCustomResourceBundle(new EditorLocalizer());
        setLocale(Locale.US);
        init();
        //init runs asynchronously; wait up to about 10 seconds for it to finish
        for (int i=0; (!isInitFinished() && i<100); i++)
                application.sleep(100);

        // The two branches exclude each other, so a read-only editor never has spellcheck turned
        // on, whatever the locale.
        if (!editable) {
            //toggle editable event
            raiseEvent(new TextEvent(this, 98, "", 0));
        } else if (application.getLocale() != null && application.getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            //spellcheck is only turned on for English
            toggleSpellcheck();
        }

        // Runs after the bean has started, so the read-only flag, the pane and the editable field
        // all end up in agreement.
        setEditable(editable);


        // The listeners are attached after the bean has started, to the pane that getHTMLPane
        // returns.
        getTextComponent().addFocusListener( this );
        getTextComponent().getDocument().addDocumentListener( this );
        getTextComponent().addCaretListener(this);
        addEditorEventListener(new EEventListener());

        Object[] params = new Object[1];
        params[0] = application;
        // params[0] is read back as the Application by LorvoriaCustomHyperlinkComponent's
        // constructor.
        addHyperlinkDialogComponent(LorvoriaCustomHyperlinkComponent.class, params);
    }



    /**
     * Receives the bean's editor events and acts on three command ids; all other ids are ignored.
     */
    class EEventListener implements EventListener {
        public EEventListener() {
        }

        @Override
        public void raiseEvent(TextEvent e) {
            switch (e.getActionCommand()) {
                case 234: //open a linked file
                    String path = e.getExtraString();
                    FileManager fileManager = new FileManager(application);
                    fileManager.launchFile(path, true);
                    break;
                // This is the same command id that toggleSpellcheck raises, so each toggle flips
                // the tracked flag once.
                case 243: //spellcheck toggled
                    boolean b = isSpellCheckEnabled();
                    b = !b; //toggle
                    setSpellCheckEnabled(b);
                    break;

                case 261: //print document
                    // Captured before anything changes, so that printingDone and
                    // printDialogCanceled can put back the exact text.
                    final String originalContent = getContent();
                    // The whole-paragraph form is replaced first so it does not become a paragraph
                    // nested inside a paragraph. For example, "<p>--pagebreak--</p>" becomes
                    // "<p>&#12;</p>", and a bare "--pagebreak--" inside other text becomes
                    // "<p>&#12;</p>".
                    final boolean isPageBreaks = originalContent.contains("--pagebreak--");
                    //page breaks are replaced by form feeds for printing and put back after the print is finished
                    final String printedContent = (isPageBreaks ? originalContent.replace("<p>--pagebreak--</p>", "<p>&#12;</p>").replace("--pagebreak--", "<p>&#12;</p>"): originalContent);
                    
                    // Records whether spellcheck was on. printingStart then toggles it at once,
                    // and done or cancel toggle it again only when the tracked flag reads off, so
                    // it is switched back on a single time.
                    final boolean toggleSpellCheck = isSpellCheckEnabled();
                    
                    // The printer is bound to the live HTML pane, so the content set in
                    // printingStart is on the same pane the printer uses.
                    DocPrinter dprinter = new DocPrinter(getTextComponent());
                    J2Printer14 printer = dprinter.getPrinter();
                    printer.addPropertyChangeListener(new J2PrintingEventHandler(application, printer, new ArrayList()) {
                        @Override                    
                        public void printingStart() {
                            super.printingStart();
                            if(toggleSpellCheck) toggleSpellcheck(true);
                            // The form-feed version replaces the editor content only while
                            // printing and is swapped back in both of the handlers below.
                            if(isPageBreaks) setContent(printedContent);
                        }
                        @Override
                        public void printingDone() {
                            super.printingDone();
                            if(toggleSpellCheck && !isSpellCheckEnabled()) toggleSpellcheck(true);
                            // Restores the captured HTML, which also brings back the page-break
                            // markers.
                            if(isPageBreaks) setContent(originalContent);
                        }
                        @Override
                        public void printDialogCanceled() {
                            super.printDialogCanceled();
                            if(toggleSpellCheck && !isSpellCheckEnabled()) toggleSpellcheck(true);
                            // A canceled dialog takes the same restore path as a finished print,
                            // so the form feeds never stay in the document.
                            if(isPageBreaks) setContent(originalContent);
                        }
                    });
                    dprinter.print();
                    break;    
            }
        }
    }

    /**
     * The no-argument form raises the toggle 500ms later on a new thread and returns at once; the
     * constructor uses this form. The print handler passes true to raise the event immediately on
     * the calling thread.
     */
    public void toggleSpellcheck() {
        toggleSpellcheck(false);
    }
    public void toggleSpellcheck(boolean nodelay) {
        if(nodelay) {
            raiseEvent(new TextEvent(this, 243, null, 0));
            return;
        }
        
        Thread th = new Thread(new Runnable() {
            public void run() {
                application.sleep(500);
                try {
                    // Inside the Runnable, "this" is the anonymous Runnable, not the editor, so
                    // the Runnable is the event's source. Any exception from the delayed raise is
                    // swallowed.
                    raiseEvent(new TextEvent(this, 243, null, 0));
                } catch (Exception ex) {
                    //ignore
                }
            }
        });
        th.start();
    }

    @Override
    public void setMenuVisible(final boolean state) {
        // Only hiding can be deferred. Showing, or hiding when the menu bar already has a parent,
        // calls setMenuEmbedded right away, while hiding an unplaced menu bar is handed to a
        // thread and the method returns before it is applied.
        if(state==true) {
            //shown right away below
        } else if(this.getMenuBar()==null || this.getMenuBar().getParent() == null) {
            //wait on another thread until the menu bar is in place, giving up after 5000ms
            final long t = new Date().getTime();
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(getMenuBar()==null || getMenuBar().getParent() == null) {
                        application.sleep(10);
                        long dt = new Date().getTime() - t;
                        // After 5000ms the loop stops, but setMenuEmbedded(state) still runs, even
                        // if the menu bar never got a parent.
                        if(dt > 5000L) break;
                    }
                    setMenuEmbedded(state);
                }
    });th.start();
            return;
        }
        setMenuEmbedded(state);
    }

    @Override
    public JEditorPane getTextComponent() {
        return getHTMLPane();
    }
    @Override
    public JComponent getToolBarComponent() {
        return getToolBar();
    }
    @Override
    public JMenuBar getMenuBar() {
        return super.getMenuBar();
    }


    @Override
    public String getContent() {
        return getDocument();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void setContent(String html) {
        // Null becomes empty text. Because that has no "<html", it is wrapped into a full empty
        // document.
        if( html == null ) html = "";

        //if not formatted as a full html document, wrap it using the default font
        if (html.contains("<html") == false) {
            // For example, "Hello" becomes getInitialHTML(plain Arial 9, alignment 2, "Hello") and
            // is then cleaned like any other input.
            FontAndColor fc = new FontAndColor();
            fc.setFont(new Font("Arial", Font.PLAIN, 9));
            html = getInitialHTML(fc, 2, html);
        }

        try {
            // If cleaning or setDocument fails, the stack trace is printed and nothing is
            // rethrown, so callers get no sign of the failure.
            html = new HTMLCleaner().clean(html);
            setDocument(html);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    public void setEditable(boolean state) {
        // Both the bean's read-only mode and the pane's own editable flag are set, so the bean's
        // commands and direct typing agree.
        setReadOnly(!state);
        getTextComponent().setEditable(state);

        editable = state;
    }
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setWiring(WiredHTMLEditorComponent wiring) {
        this.wiring = wiring;
    }


    @Override
    public void focusGained(FocusEvent e) {
        // With no menu manager there are no shared menu items to claim, so focus changes do
        // nothing.
        if (menuManager == null) return;
        //take over cut (32), copy (33) and paste (34)
        menuManager.addMenuItemResponder(32, this, false);
        menuManager.addMenuItemResponder(33, this, false);
        menuManager.addMenuItemResponder(34, this, false);

        // Refreshed at once so that the newly claimed items show the state of this editor's
        // selection and the clipboard.
        setCutCopyPasteToolBarState();
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (menuManager == null) return;
        // A temporary loss of focus keeps the responders registered; only a permanent loss gives
        // the items back.
        if (e.isTemporary()) return;
        
        menuManager.removeMenuItemResponder(32);
        menuManager.removeMenuItemResponder(33);
        menuManager.removeMenuItemResponder(34);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // All three document callbacks and caretUpdate lead to the same refresh, so any edit or
        // caret move re-evaluates cut, copy and paste.
        setCutCopyPasteToolBarState();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        setCutCopyPasteToolBarState();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        setCutCopyPasteToolBarState();
    }

    @Override
    public void caretUpdate(CaretEvent e) {
        setCutCopyPasteToolBarState();
    }

    /**
     * Needs the editor enabled, editable and focused, plus a non-empty selection. For example, a
     * selection from 3 to 7 gives true, while a bare caret at 5 (start and end both 5) gives
     * false.
     */
    public boolean canCut() {
        if (!isEnabled()) return false;
        if (!isEditable()) return false;
        if(!getTextComponent().isFocusOwner()) return false;
        int end = getTextComponent().getSelectionEnd();
        int start = getTextComponent().getSelectionStart();
        if (end > start) return true;
        return false;
    }

    /**
     * Copy uses exactly the cut rules, including the editable check, so a read-only editor reports
     * copy as unavailable too.
     */
    public boolean canCopy() {
        return canCut();
    }

    /**
     * Paste is allowed only when the system clipboard offers string data. An empty clipboard, a
     * null value or any exception from getTransferData, such as an unsupported flavor, gives
     * false.
     */
    public boolean canPaste() {
        if (!isEnabled()) return false;
        if (!isEditable()) return false;
        if(!getTextComponent().isFocusOwner()) return false;
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable td = cb.getContents(this);
        try {
            if (td==null || td.getTransferData(DataFlavor.stringFlavor) == null) return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public void setCutCopyPasteToolBarState() {
        if (menuManager == null) return;
        // Each item is set explicitly to true or false, so an earlier state never carries over.
        if(canCut()) menuManager.setMenuItemState(32, true);
        else menuManager.setMenuItemState(32, false);
        
        if(canCopy()) menuManager.setMenuItemState(33, true);
        else menuManager.setMenuItemState(33, false);
        
        if(canPaste()) menuManager.setMenuItemState(34, true);
        else menuManager.setMenuItemState(34, false);
    }

    //This controls the MENU RESPONSES
    @Override
    public void menuSelected(ActionEvent e, int actionId) {
        // Each menu id maps to an editor command id one lower: 32 to 31, 33 to 32, and 34 to 33.
        // Any other id sends no command but still refocuses and refreshes.
        switch(actionId) {
            case 32: //cut
                    raiseEvent(new TextEvent(this, 31, "", 0));
                break;
            case 33: //copy
                    raiseEvent(new TextEvent(this, 32, "", 0));
                    break;
            case 34: //paste
                    raiseEvent(new TextEvent(this, 33, "", 0));
                break;
        }
        // Focus returns to the pane before the refresh, because canCut and canPaste report false
        // when the pane is not the focus owner.
        getTextComponent().requestFocusInWindow();
        setCutCopyPasteToolBarState();
    }

    @Override
    public String getInitialHTML(FontAndColor fontAndColor, int alignment) {
        return getInitialHTML(fontAndColor, alignment, "");
    }
    /**
     * Shared by the public overload, which passes empty content, and by setContent, which wraps an
     * HTML fragment.
     */
    private String getInitialHTML(FontAndColor fontAndColor, int alignment, String initContent) {
        return HTMLCleaner.getInitialHTML(fontAndColor, alignment, initContent);
    }


    @Override
    public String getPlainText() {
        // The plain text is worked out fresh from the current HTML on each call.
        return new Html2Text().getPlainText(getContent());
    }

    public boolean isSpellCheckEnabled() {
        return spellCheckEnabled;
    }

    public void setSpellCheckEnabled(boolean spellCheckEnabled) {
        this.spellCheckEnabled = spellCheckEnabled;
    }


    /**
     * A resource bundle backed by the bean's own English properties that translates each value
     * through application.getLocalName. If the file fails to load, base stays null, every lookup
     * returns null and the key list is empty.
     */
    class EditorLocalizer extends ResourceBundle {
        private ResourceBundle base;
        public EditorLocalizer() {
            try {
                InputStream is = getClass().getResourceAsStream("/com/lorvoria/editlive/languages/ELJStrings.properties");
                base = new PropertyResourceBundle(is);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        protected Object handleGetObject(String key) {
            if (base == null) return null;
            // ResourceBundle.getString throws MissingResourceException for a key that is not in
            // the file, rather than returning null.
            String baseValue = base.getString(key);
            if (baseValue == null) return null;
            // The application's localized text for the English value becomes the string the editor
            // shows.
            String out = application.getLocalName(baseValue);
            return out;
        }

        public Enumeration<String> getKeys() {
            if (base == null) return new Vector().elements();
            return base.getKeys();
        }

    }

}
