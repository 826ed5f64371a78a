package com.lorvoria.editlive.java2.editor.spelling;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.WorkerThread;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.bralevan.BackgroundChecker;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.SpellCheckerCallback;
import com.lorvoria.editlive.util.FileUtils;
import com.bralevan.ssce.PropSpellingSession;

import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * The LorvoriaBackgroundChecker is a wrapper class for <code>BackgroundChecker</code> and has an instance member for the
 * background spell checker. The functionality of this is relatively similar to its wrapped class.
 */
public class LorvoriaBackgroundChecker {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker");

  /**
   * Instance member for the <code>BackgroundChecker</code>
   */
  private BackgroundChecker _bc;

  /**
   * Whether background spell checking is currently enabled
   */
  private boolean _enabled;

  /**
   * Spelling session. This is a wrapper class of the actual session in the dictionary, and is passed into the
   * <code>BackgroundChecker</code>.
   */
  private PropSpellingSession _ssce;

  /**
   * The worker thread running the initialization of the background checker; null once it has finished
   */
  private WorkerThread _initThread;

  public LorvoriaBackgroundChecker() {
  } // constructor

  /**
   * Constructor
   *
   * @param sJarLoc   Jar file location: a file: or jar: URL, or a path relative to the page
   * @param enabled   Whether or not the background checker should be enabled
   * @param edCommand Instance of <code>EditorCommandHandler</code>
   */
  public LorvoriaBackgroundChecker(String sJarLoc, boolean enabled, EditorCommandHandler edCommand, OperationManager operationManager) {

    if (sJarLoc == null) {
      log.debug("No spelling Jar has been specified and one could not be automatically detected.");
      return;
    } // if the jar or zip is null
    // When the spell checker is downloaded, this object stays uninitialised and every method that
    // needs the checker becomes a no-op.
    if (edCommand.isSpellCheckerDownload()) {
      // Background checking is not initialized here when the spell checker is downloaded
      return;
    }

    _enabled = enabled;

    log.debug("Initialising background spell checker.");

    try {

      // Only file: and jar: locations are loaded directly; everything else is treated as a path
      // whose last segment names a local copy.
      if (sJarLoc.startsWith("file:") || sJarLoc.startsWith("jar:")) {
        // Assume the path is a URL and we can handle it directly
        init(new URL(sJarLoc), edCommand, operationManager);
      } // handle URL locations
      else {
        String sJarName = new String(sJarLoc.substring(sJarLoc.lastIndexOf("/") + 1, sJarLoc.length()));
        if (!sJarName.equals("")) {
          File fJar = FileUtils.getLocalFile(sJarName);
          // Setting spellCheck.useNotModified to true forces the download path even when a
          // readable local copy exists.
          if (fJar.exists() && fJar.canRead()
                  && !String.valueOf(edCommand.getConfig().getItem("spellCheck.useNotModified"))
                  .equalsIgnoreCase("true")) {
            // We can access the file so just pass the load down to the checker initialization function
            init(fJar.toURL(), edCommand, operationManager);
          } // if the local file can be read
          else {
            // The file can't be read yet, or needs to be updated so pass the work off to the spell checking
            // download code for extra jar processing
            handleDownload(sJarLoc, fJar, edCommand, operationManager);
          } // else the file has to be downloaded first
        } // if the jar name has a length
      }   // else handle paths that aren't URLs
    } // try
    catch (Exception e) {
      // Failures here are only logged, leaving the checker uninitialised rather than stopping
      // editor construction.
      log.debug("Unable to initialise background spell checking.", e);
    } // catch general exceptions
  } // LorvoriaBackgroundChecker

  public boolean isEnabled() {
    return _enabled;
  } // isEnabled

  /**
   * Actual initialization function
   *
   * @param url Jar file location and name
   */
  protected void init(final URL url, final EditorCommandHandler edCommand, final OperationManager operationManager) {

    Runnable run = new Runnable() {
      public void run() {

        try {
          // This lock is the Runnable itself, not the outer checker, so it does not guard the
          // outer fields.
          synchronized (this) {
            _ssce = SpellingLoader.createSession(getClass(), url, edCommand, true);
          } // we have to wait for the spellingsession before we can init the checker

          // _enabled is read at this point, so a setEnabled call made before init finishes is
          // overridden as false because _bc was still null then.
          _bc = new BackgroundChecker(_ssce, edCommand, operationManager, _enabled);

          log.debug("Background spell checker init complete");
          if (edCommand != null) {
            EPane storedEditor = edCommand.getStoredEditor();
            if (storedEditor != null) {
              storedEditor.addSpellCheckItem();
            } // there is a stored editor pane object to init the spelling on
            XMLConfig config = edCommand.getConfig();
            // getItem is compared directly, so that config item must return a non-null value.
            if (config != null && config.getItem("spellCheck.startBackgroundChecking").equalsIgnoreCase("false")) {
              stop();
            }
          } // if there is a command handler
        } // try to initialise the checker
        catch (Exception e) {
          log.error("Unable to initialize background spell checking.", e);
        } // catch problems with initialisation
        finally {
          // Clearing _initThread and notifying in finally releases waiting threads even when
          // initialisation throws.
          synchronized (LorvoriaBackgroundChecker.this) {
            _initThread = null;
            LorvoriaBackgroundChecker.this.notifyAll();
          } // start notifying waiting threads that we've finished initialization
        } // finally
      } // run
    }; // runnable

    // _initThread is set under the same lock that waitForSpellingDictionaryToLoad checks, so a
    // waiter either sees the running thread or the finished result.
    synchronized (this) {
      _initThread = edCommand.getThreadPool().borrowObject();
      _initThread.setTask(run);
    } // set the init task in a thread that will be interruptable
  } // init

  /**
   * Blocks until initialisation finishes, so it must not be called from the thread running init.
   */
  PropSpellingSession getPropSellingSession() {
    waitForSpellingDictionaryToLoad();
    return _ssce;
  } // getPropSpellingSession

  /**
   * Associates a JTExtComponent with the background checker
   *
   * @param comp Text component to be associated
   */
  public void setSpellCheckComponent(JTextComponent comp) {
    if (_bc != null) {
      // Only set the component if the sentry spelling jar has been passed in, otherwise init has been quietly failing
      if (comp != null) {
        _bc.setSpellCheckComponent(comp);
      } // if there is a component to set
    } // if the background checker has been initialized
  } // setSpellCheckComponent

  /**
   * Removes a JTExtComponent from the background checker
   *
   * @param comp Text component to be removed
   */
  public void removeSpellCheckComponent(JTextComponent comp) {
    if (_bc != null) {
      // Only remove the component if the sentry spelling jar has been passed in, otherwise init has been quietly failing
      if (comp != null) {
        _bc.removeSpellCheckComponent(comp);
      } // if there is a component to remove
    } // if the background checker has been initialized
  } // removeSpellCheckComponent

  /**
   * Returns the actual Bralevan component
   *
   * @return BraleVan component - may be null
   */
  public BackgroundChecker getBraleVanComponent() {
    waitForSpellingDictionaryToLoad();
    return _bc;
  } // getBraleVanComponent

  /**
   * Waits for the spelling dictionary to load if it hasn't done so already.
   */
  private void waitForSpellingDictionaryToLoad() {
    synchronized (this) {
      // Only one wait is made with no loop, so an interrupt or a notify from elsewhere can return
      // before _ssce is set.
      if (_initThread != null) {
        try {
          wait();
        }
        catch (InterruptedException e) {
          log.debug("Interrupted while waiting for spelling to initialize.");
        }
      }
    }
  }

  /**
   * Stops background checking
   */
  public void stop() {
    // Stopping also clears existing highlights so stale misspelling marks do not remain on screen.
    if (_bc != null) {
      _bc.stop();
      _bc.removeHighlights();
    } // if the background checker has been initialized
  } // stop

  public void removeHighlights() {
    if (_bc != null) {
      _bc.removeHighlights();
    } // if the background checker has been initialized
  } // removeHighlights

  /**
   * Resumes background checking
   */
  public void resume() {
    // If the background checker is disabled then don't allow backgound checking to resume
    if (_bc != null && _enabled) {
      _bc.resume();
    } // if the background checker has been initialized
  } // resume

  /**
   * Says whether the given point in the given JTextComponent resides in misspelt word
   *
   * @param comp Text Component under interrigation
   * @param p    Point in the text component that is to be checked
   * @return bool True if the point is in a misspelt word
   */
  public boolean isInMisspelledWord(JTextComponent comp, Point p) {
    if (_bc != null) {
      return _bc.isInMisspelledWord(comp, p);
    } // if the background checker has been initialized
    else {return false;}
  } // isInMisspelledWord

  /**
   * Fills the given popup menu for the given JTextComponent at the given coordinates with suggestions and
   * various other things (ignoreAll etc).
   *
   * @param comp           Text component that will define the text
   * @param miPopup        Menu instance
   * @param iX             X
   * @param iY             Y
   * @param iSuggestions   Number of suggestions that will be added to the item
   * @param sIgnoreAll     Default text for the 'ignore all' option
   * @param sAddToDict     Default text for the 'add to dictionary' option
   * @param sNoSuggestions Default text for the 'no suggestions' message - only displayed if there are no suggestions
   */
  public void fillPopupMenu(JTextComponent comp, JPopupMenu miPopup, int iX, int iY, int iSuggestions, String sIgnoreAll, String sAddToDict, String sNoSuggestions) {
    if (_bc != null) {
      _bc.fillPopupMenu(comp, miPopup, iX, iY, iSuggestions, sIgnoreAll, sAddToDict, sNoSuggestions);
    } // if the background checker has been initialized
  } // fillPopupMenu

  /**
   * Rechecks all text items if the checker is enabled
   */
  public void recheckAll() {
    if (_bc != null && _enabled) {
      _bc.recheckAll();
    } // if the background checker has been initialized
  } // recheckAll

  /**
   * Set if the EPane is currently using spelling
   *
   * @param b State of the checker
   */
  public void setEnabled(boolean b) {
    // If the checker was never created, enabling is refused and the state is forced to false.
    if (_bc != null) {
      _bc.setDisplayEnabled(b);
      _enabled = b;
    } // if the background checker has been initialized
    else {
      log.error("Unable to change enabled state of background checker - background checker not present");
      _enabled = false;
    } // else
  } // setEnabled

  /**
   * Adds a word to the custom dictionary
   * @param word Word that is to be added
   */
  public void addWord(String word) {
    // _ssce is read without waiting for initialisation, so a call before it completes lands in the
    // catch block and is only logged.
    try {
      SpellingLoader.getTempLex(_ssce).addWord(word);
    }
    catch (Exception ex) {
      log.error("Unable to add custom dictionary word: " + ex.toString(), ex);
    }
  } // addWord

  /**
   * Downloads the spelling jar and initializes the checker once it is available.
   */
  private void handleDownload(String sJarLoc, File fJar, EditorCommandHandler edCommand, final OperationManager operationManager) {
    final EditorCommandHandler edComm = edCommand;


    SpellCheckerCallback callback = new SpellCheckerCallback() {
      // An unmodified jar is handled the same as a freshly downloaded one.
      public void spellingJarNotModified(File file) {
        spellingJarReady(file);
      } // spellingJarNotModified

      public void spellingJarReady(File file) {
        log.debug("Spelling jar ready: " + file);
        if (file != null) {
          try {
            init(file.toURL(), edComm, operationManager);
          }
          catch (Exception e) {
            log.error("Failed to initialize spell checker.", e);
          }
        } // if the file wasn't null so we can actually do stuff with it
      } // spellingJarReady

      public void spellingJarModified() {/* do nothing here */}
    }; // callback

    // A colon at index 0 or no colon at all is taken as a page-relative path and resolved against
    // the page URL.
    if (sJarLoc.indexOf(":") <= 0) {
      // The location given is relative to the page, so resolve it before we continue on
      String sPage = edCommand.getPageURL().toExternalForm();
      sJarLoc = URLUtils.combineURL(sPage, sJarLoc);
    } // if the path is relative

    if (log.isDebugEnabled()) {
      log.debug("Downloading spelling jar from: " + sJarLoc);
    }
    HttpManager loader = new HttpManagerImpl();
    try {
      // The download runs on the thread pool; init starts only from the callback once the jar is
      // on disk.
      loader.downloadSpellingJarAsync(edCommand.getThreadPool(), new URL(sJarLoc), fJar, callback, true);
    }
    catch (MalformedURLException e) {
      log.error("Invalid spelling jar URL: " + sJarLoc, e);
    }
  } // handleDownload
} // class LorvoriaBackgroundChecker
