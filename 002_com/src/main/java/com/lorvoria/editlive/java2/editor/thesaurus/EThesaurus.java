/*
 * Manages one lazily built thesaurus session that is fed from a downloaded jar.
 * getThesaurusDownloader works out the jar URL from config or locale and attaches a shared
 * download listener. When a download completes, or preloadThesaurus finds a cached copy, the jar
 * file is parked in _zipFile, and the next getInstance call reads its "thesaurus.cth" entry into a
 * new instance. showDialog checks the licence, starts the download and waits on it if no instance
 * exists yet, then selects the word at the caret and opens a ThesaurusDialogModel whose OK action
 * replaces that word. lookupWord and getSynonyms query the session for categories or synonyms.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.cache.CachingFileDownloader;
import com.lorvoria.editlive.java2.editor.editorActions.BeginWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.EndWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.java2.license.LicenseUtils;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.LocaleUtils;
import com.bralevan.wthes.CompressedThesaurus;
import com.bralevan.wthes.FileFormatException;
import com.bralevan.wthes.LicenseKey;
import com.bralevan.wthes.Thesaurus;
import com.bralevan.wthes.ThesaurusSession;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

public class EThesaurus
{

    private static final Log log = LogFactory.getLog(EThesaurus.class);
    /**
     * Single instance; it stays null until a parked jar has been read successfully, and a failed
     * read leaves it null.
     */
    private static EThesaurus _objInstance;
    private ThesaurusSession _thesaurusSession;
    /**
     * One listener shared by every downloader returned from getThesaurusDownloader, so every
     * completed download parks its file in the same _zipFile.
     */
    private static ThesaurusDownloadListener _downloadListener = new ThesaurusDownloadListener();
    private static File _zipFile; //thesaurus jar waiting to be loaded by the next getInstance()

    /**
     * Leaves _thesaurusSession null; only the stream constructor builds a usable session.
     */
    protected EThesaurus()
    {
    }

    /**
     * Sets the library licence key, then reads one compressed thesaurus from the stream and
     * installs it as the session's only thesaurus. Read and format errors propagate to
     * doInitializationFromZipFile, which logs them.
     */
    private EThesaurus(InputStream thesaurus)
            throws IOException, FileFormatException
    {
        LicenseKey.setKey(-1080405415);
        Thesaurus mainThes = new CompressedThesaurus(thesaurus);
        Thesaurus thesauri[] = new Thesaurus[1];
        thesauri[0] = mainThes;
        _thesaurusSession = new ThesaurusSession();
        _thesaurusSession.setThesauri(thesauri);
    }

    /**
     * A parked jar is read only when no instance exists yet. The parked file is cleared whether or
     * not the read succeeds, so a failed load is not retried until another download or cache hit
     * parks a file; until then this returns null.
     */
    public static EThesaurus getInstance()
    {
        if(_objInstance == null && _zipFile != null)
        {
            doInitializationFromZipFile();
        }
        return _objInstance;
    }

    /**
     * Returns the downloader for the resolved thesaurus URL with the shared listener attached.
     * Returns null when the URL is malformed or cannot be resolved.
     */
    public static synchronized CachingFileDownloader getThesaurusDownloader(EditorCommandHandler edCommand) {
        URL url;
        try {
            url = getThesaurusURL(edCommand);
        }
        catch (MalformedURLException e) {
            log.error("Unable to initialise thesaurus downloader.", e);
            return null;
        }
        if (url != null) {
            CachingFileDownloader thesDownloader = CachingFileDownloader.getDownloaderForURL(url);
            thesDownloader.addDownloadListener(_downloadListener);
            return thesDownloader;
        }

        return null;
    }

    private static URL getThesaurusURL(EditorCommandHandler edCommand) throws MalformedURLException {
        URL url = null;
        String configUrl = edCommand.getConfig().getItem("thesaurus.jar");
        if ((configUrl != null) && !configUrl.equals("")) {
            String absoluteUrl =
                    URLUtils.combineURL(String.valueOf(edCommand.getPageURL()), configUrl);
            if (absoluteUrl.indexOf(':') >= 0) {
                url = new URL(absoluteUrl);
            }
        }
        else {
            if (edCommand.getDownloadURL() != null) {
                // Canadian English is checked first, then British English; every other locale gets
                // the American jar.
                if (LocaleUtils.isLocale("en_ca")) {
                    url = new URL(edCommand.getDownloadURL(), "thesaurus/thes_ca_6_0.jar");
                }
                else if (LocaleUtils.isBritishEnglish()) {
                    url = new URL(edCommand.getDownloadURL(), "thesaurus/thes_br_6_0.jar");
                }
                else {
                    url = new URL(edCommand.getDownloadURL(), "thesaurus/thes_am_6_0.jar");
                }
            }
        }

        return url;
    }

    /**
     * Does nothing unless the licence covers the enterprise edition. If the thesaurus is not
     * loaded, this starts the download and shows a progress dialog. If the user cancels, the
     * shared listener is told to announce completion on this pane later, and no dialog opens now.
     * After the wait, getInstance is asked again, and it reads the jar the listener parked if the
     * download succeeded.
     */
    public static void showDialog(final EditorCommandHandler edCommand, final HTMLPane pane)
    {
        License license = edCommand.getLicense();
        if (!LicenseUtils.isLicensedForEnterpriseEdition(license, true)) {
            return;
        }

        log.debug("Showing Thesaurus Dialog");
        CachingFileDownloader thesDownloader = getThesaurusDownloader(edCommand);
        if (thesDownloader == null) {
            log.error("No thesaurus available, has the download URL been specified in the config file incorrectly or are the thesaurus files missing?");
            return;
        }

        if (getInstance() == null) {
            log.debug("Dialog has not been initialised, downloading jar");
            startDownloading(edCommand);
            if (!thesDownloader.showProgressDialog(pane)) {
                //user canceled, show a message telling them it is downloading
                _downloadListener.showFinishedMessageOn(pane, EditorCommandHandler.getProductName());
                return;
            }

            if (getInstance() == null) {
                log.error("Unable to download jar");
                JOptionPane.showMessageDialog(pane, Languages.getString(1442),
                        EditorCommandHandler.getProductName(),JOptionPane.ERROR_MESSAGE);
                return;
            }
            else {
                log.debug("Download successful, showing dialog");
            }
        }

        // Widens the caret position to the whole word, so the dialog opens with that word as its
        // search text.
        selectWord(pane);
        final ThesaurusDialogModel dialog = new ThesaurusDialogModel(pane.getSelectedText());
        // On OK, the word at the caret is selected again and replaced, so the replacement goes
        // wherever the caret is at that moment.
        dialog.setOkListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                replaceCurrentWord(pane, dialog.getOutputWord());
            }
        });
        // Returns focus to the stored editor once the dialog has closed.
        dialog.addWindowListener(new WindowAdapter()
                {
                    public void windowClosed(WindowEvent e)
                    {
                        if (edCommand.getStoredEditor() != null) {
                            edCommand.getStoredEditor().requestFocus();
                        }
                    }
                }
        );
        dialog.setVisible(true);
    }

    /**
     * A missing licence counts as licensed; otherwise the licence must include the enterprise
     * edition.
     */
    public static boolean isThesaurusLicensed(EditorCommandHandler edCommand)
    {
        return ((edCommand.getLicense() == null) ||
                (edCommand.getLicense().includesEnterpriseEdition(false)));
    }

    /**
     * Passes the "thesaurus.useNotModified" config flag to the downloader; nothing happens if no
     * URL resolves.
     */
    private static void startDownloading(EditorCommandHandler edCommand) {
        CachingFileDownloader thesDownloader = getThesaurusDownloader(edCommand);
        if (thesDownloader != null) {
            thesDownloader.startDownloading(edCommand.getThreadPool(), useNotModifiedForDownload(edCommand));
        }
    }

    /**
     * Runs the select-word editor action on the pane, so the pane's selection becomes the word
     * around the caret.
     */
    private static void selectWord(HTMLPane pane) {
        Action selectWord = new SelectWordAction();
        selectWord.actionPerformed(new ActionEvent(
                pane,
                ActionEvent.ACTION_PERFORMED,
                "selectwordaction"));
    }

    public static void preloadThesaurus(EditorCommandHandler edCommand) {
        // Only the exact value "false" (any case) turns preloading off; a missing item leaves
        // preloading on.
        boolean preload = !"false".equalsIgnoreCase(edCommand.getConfig().getItem("thesaurus.preload"));
        // With preloading on, a download starts in the background. With it off, nothing is
        // fetched, but a copy already cached locally is still parked for lazy loading.
        if (preload) {
            log.debug("Preloading Thesaurus");
            startDownloading(edCommand);
        }
        else {
            CachingFileDownloader thesDownloader = getThesaurusDownloader(edCommand);
            // Check to see if we have a cached copy we can use to initialise the thesaurus
            if (thesDownloader != null && thesDownloader.isAvailable()) {
                log.debug("Found cached Thesaurus, initialising");
                initialiseThesaurusFromZip(thesDownloader.getLocalFile());
            }
        }
    }

    private static boolean useNotModifiedForDownload(EditorCommandHandler edCommand)
    {
        return "true".equalsIgnoreCase(edCommand.getConfig().getItem("thesaurus.useNotModified"));
    }

    /**
     * An empty synonym leaves the document untouched; "happy (adj)" is cut to "happy" before it
     * replaces the word at the caret.
     */
    static void replaceCurrentWord(HTMLPane pane, String synonym)
    {
        if(synonym.length() > 0)
        {
            //check and strip out the category
            synonym = stripCategoryType(synonym);

            //select the word at the cursor and then replace with synonym
            selectWord(pane);
            pane.replaceSelection(synonym);
        }
    }

    /**
     * Cuts at the first '(' and trims, so "bright (adj.)" becomes "bright". A '(' at index 0
     * leaves the string whole, because only a positive index triggers the cut.
     */
    private static String stripCategoryType(String synonym) {
        if(synonym.indexOf('(') > 0)
        {
            synonym = synonym.substring(0, synonym.indexOf('(')).trim();
        }
        return synonym;
    }

    /**
     * Only records the file; the read happens on the next getInstance call.
     */
    private static void initialiseThesaurusFromZip(File zipFile)
    {
        _zipFile = zipFile;
    }

    /**
     * Reads the "thesaurus.cth" entry of the parked jar into a new instance. Any exception is
     * logged and leaves _objInstance null, and the finally block clears _zipFile in every case.
     */
    private static void doInitializationFromZipFile()
    {
        try
        {
            log.debug("Initializing thesaurus.");
            ZipFile jar = new ZipFile(_zipFile);
            ZipEntry thesFile = jar.getEntry("thesaurus.cth");
            _objInstance = new EThesaurus(jar.getInputStream(thesFile));
            // The jar is closed only after the constructor has finished reading the entry stream.
            jar.close();
        }
        catch(Exception e)
        {
            log.error("Unable to intialise Thesaurus.", e);
        }
        finally
        {
            _zipFile = null;
        }
    }

    /**
     * Returns a list of categories or synonyms of the selected
     * object
     *
     * @param o A ThesaurusWord object or a String
     * @return A list of ThesaurusWord objects.
     */
    public List lookupWord(Object o)
    {
        ThesaurusWord word;
        if(o instanceof ThesaurusWord)
        {
            word = (ThesaurusWord)o;
        }
        else if(o instanceof String)
        {
            word = new ThesaurusWord((String)o, false);
        }
        else
        {
            throw new IllegalArgumentException("Must pass a string");
        }

        List lookupList = new LinkedList();

        // A plain word yields its category names, each wrapped as a category; a category yields
        // its synonyms, wrapped as plain words. Repeated calls therefore step between the two
        // levels.
        boolean getCategories = !word.isCategory();
        Enumeration words;
        if(getCategories)
        {
            words = _thesaurusSession.categoryNames(o.toString());
        }
        else
        {
            words = _thesaurusSession.synonyms(o.toString());
        }

        while(words.hasMoreElements())
        {
            lookupList.add(new ThesaurusWord(words.nextElement().toString(), getCategories));
        }

        // An empty result is replaced by one NOT_FOUND entry, so the returned list always has at
        // least one element.
        if(lookupList.size() == 0)
        {
            lookupList.add(new ThesaurusWord(ThesaurusTreeUtils.NOT_FOUND, false));
        }
        return lookupList;
    }

    /**
     *
     * @param oPane the HTMLPane that contains the currently selected word.
     * @return An iterator of strings with all of the synonyms of the current
     *         word. Returns null if there is no word at the caret.
     */
    public Iterator getSynonyms(HTMLPane oPane)
    {
        String sWord;
        try
        {
            // The looked-up word spans from the start to the end of the word around the caret.
            int iStart = BeginWordAction.getWordStart(oPane, oPane.getCaretPosition());
            int iEnd = EndWordAction.getWordEnd(oPane, oPane.getCaretPosition());
            sWord = oPane.getDocument().getText(iStart, iEnd - iStart);

            log.debug("Looking up: " + sWord);

            if(sWord != null)
            {
                // The TreeSet sorts the entries and drops duplicates.
                Set lookupList = new TreeSet();
                Enumeration categories = _thesaurusSession.categoryNames(sWord);
                while(categories.hasMoreElements())
                {
                    String category = categories.nextElement().toString();
                    // The first category is expanded straight to its synonyms only when it is also
                    // the last one, meaning the word has exactly one category. With two or more
                    // categories, every category name is added with its parenthesised type
                    // stripped.
                    if(lookupList.size() == 0 && !categories.hasMoreElements())
                    {
                        //there is only one category so lets jump straight to the synonyms
                        Enumeration words = _thesaurusSession.synonyms(category);
                        while(words.hasMoreElements())
                        {
                            lookupList.add(words.nextElement());
                        }
                    }
                    else
                    {
                        lookupList.add(stripCategoryType(category));
                    }
                }
                lookupList.remove(sWord); //lets not replace the word with itself.
                return lookupList.iterator();
            }
            else
            {
                log.debug("No word found to lookup.");
                return null;
            }
        }
        catch(BadLocationException e)
        {
            log.debug("No valid words at the current caret position.", e);
            return null;
        }
    }

    /**
     * On a successful download, this parks the file and loads it at once through getInstance. If
     * showDialog recorded a parent after a cancelled progress dialog, one completion message is
     * shown there and the parent is then forgotten, so the message appears only once. Failed
     * downloads are ignored.
     */
    private static class ThesaurusDownloadListener implements CachingFileDownloader.DownloadListener {
        private Component _showMessageOn;
        private String _productName;

        public void showFinishedMessageOn(Component parent, String productName) {
            _showMessageOn = parent;
            _productName = productName;
        }
        public void downloadComplete(CachingFileDownloader downloader, boolean successful) {
            if (successful) {
                File zipFile = downloader.getLocalFile();
                initialiseThesaurusFromZip(zipFile);
                if ((getInstance() != null) && (_showMessageOn != null)) {
                    JOptionPane.showMessageDialog(_showMessageOn,
                            Languages.getString(1443),
                            _productName,JOptionPane.INFORMATION_MESSAGE);
                    _showMessageOn = null;
                }
            }
        }
    }

    /**
     * Pairs a word with a flag saying whether it is a category name; in lookupWord that flag
     * decides whether categories or synonyms are fetched next.
     */
    private class ThesaurusWord
    {
        private boolean _isCategory;
        private String _word;

        public ThesaurusWord(String aWord, boolean isCategory)
        {
            _isCategory = isCategory;
            _word = aWord;
        }

        public boolean isCategory()
        {
            return _isCategory;
        }

        public String toString()
        {
            return _word;
        }
    }
}
