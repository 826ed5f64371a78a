/*
 * Embeds a small web browser in the image dialog for picking an image by clicking a link. The
 * constructor reads a configuration table ("href", "forceAbsolute", "name", "imageURL"), resolves
 * the home URL against the editor document's base, starts loading it on a pooled thread and builds
 * Back, Forward and Home buttons backed by two URL stacks. Activating a link whose path ends in an
 * image extension, or whose server content type starts with "image", writes the URL into the
 * dialog's source field, as an absolute URL or one relative to the base. Any other link is opened
 * in the pane and recorded in the history. Pages are fetched through one shared HttpManager, whose
 * last response headers also supply the content type; setImageDialog must be called before an
 * image link is chosen.
 */
package com.lorvoria.editlive.java2.editor.image.imagebrowser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.LazyImageIcon;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * This class wraps up the functionality required of a simple Web Page/Image
 * browser. It is intended to be used from within the Image Dialog.
 *
 */
public class ImageBrowser implements ImageDialogComponent, HyperlinkListener, PropertyChangeListener {

    /** Store a reference to the parent ImageDialog so we can perform callbacks */
    private ImageDialog _imageDialog;

    /**
     * Holds the button row above the scrolling browser; it stays empty if the constructor fails
     * before the layout is built.
     */
    private JPanel _panel = new JPanel();
    private EditorCommandHandler _edCommand;

    /** Base URL we use to combine with whatever URL the user has chosen */
    String _sBase = "";

    private Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.image.imagebrowser.ImageBrowser");

    /**
     * URLs of earlier pages; opening a new page pushes here and clears the forward stack, as a
     * browser does.
     */
    private Stack _backStack = new Stack();
    private Stack _forwardStack = new Stack();

    private LorvoriaTextPane _browser;
    private URL _homeURL;

    private JButton _backBtn;
    private JButton _forwardBtn;

    private JLabel _titleLabel = new JLabel();

    /**
     * Configuration values keyed by "href", "forceAbsolute", "name" and "imageURL".
     */
    private Hashtable _configNode;

    private HttpManager _httpManager;

    /** If true we use the absolute URL for the image not a link to it relative to the editor's page. */
    boolean _forceAbsolute = false;

    /**
     * Fallback content type when the server sends no content-type header.
     */
    static final String TYPE  = "text/html";

    /**
     * Hardcoded image filters. This list includes file extensions of the images
     * supported for display in the Document.
     */
    private String[] _nameFilters = { ".jpg", ".jpeg", ".gif", ".png", ".tiff" };

    public ImageBrowser(final Object args[]) {
        _httpManager = new HttpManagerImpl();
        // These casts and the array reads sit outside the try, so a wrong argument array fails the
        // constructor itself rather than being logged.
        _edCommand = (EditorCommandHandler) args[0];
        _configNode = (Hashtable) args[1];
        _browser = new LorvoriaTextPane();
        _browser.addPropertyChangeListener(this);

        try {
            String sSetting = (String) _configNode.get("href");

            // Only take the base from the lorvoria document
            _sBase = ((LorvoriaHTMLDocument) _edCommand.getStoredEditor().getHTMLPane().getDocument()).getBase().toExternalForm();
            // The configured href is resolved against the document base, so a relative href points
            // under the edited page's location.
            String sURL = URLUtils.combineURL(_sBase, sSetting);

            Object forceAbs = _configNode.get("forceAbsolute");
            if (forceAbs != null && ((String) forceAbs).equalsIgnoreCase("true")) {
                _forceAbsolute = true;
            }

            // A malformed URL jumps to the catch, skipping the rest of the setup, so the panel is
            // left without buttons or browser.
            _homeURL = new URL(sURL);

            _browser.addHyperlinkListener(this);
            _browser.setEditable(false);

            // The first page load runs on a pooled thread so building the dialog does not wait on
            // the network; a failure is only logged.
            _edCommand.getThreadPool().borrowObject().setTask(new Runnable() {

                public void run() {
                    try {
                        _browser.setPage(_homeURL);
                    } catch (Exception e) {
                        logInitError(e);
                    }
                }
            });

            JScrollPane scroll = new JScrollPane(_browser);
            JPanel buttonPanel = initButtons();

            buttonPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
            // Both children are left-aligned because BoxLayout lines up components by their
            // alignment values.
            scroll.setAlignmentX(JComponent.LEFT_ALIGNMENT);

            BoxLayout box = new BoxLayout(_panel, BoxLayout.Y_AXIS);
            _panel.setLayout(box);
            _panel.add(buttonPanel);
            _panel.add(scroll);

        } catch (Exception e) {
           logInitError(e);
        }
    }

    private void logInitError(Exception e) {
        log.error("Unable to initialise image browser.", e);
    }

    /**
     * Used by testing classes.
     */
    ImageBrowser() {
    }

    void setHttpManager(HttpManager httpManager) {
        _httpManager = httpManager;
    }

    /**
     * Creates _backBtn and _forwardBtn, which every navigation handler enables and disables, so it
     * must run before any page change is recorded.
     */
    private JPanel initButtons() {
        JPanel buttonPanel = new JPanel();
        BoxLayout box = new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
        buttonPanel.setLayout(box);

        // Buttons
        JButton home = new JButton("Home");
        home.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            URL oldURL = _browser.getPage();
                            _browser.setPage(_homeURL);

                            // sameFile ignores the fragment, so going Home from the home page, or
                            // from an anchor within it, adds no history entry.
                            if (!oldURL.sameFile(_homeURL)) {
                                _backStack.push(oldURL);
                                _backBtn.setEnabled(true);

                                _forwardStack.clear();
                                _forwardBtn.setEnabled(false);
                            }
                        } catch (Exception ex) {
                            log.error("Unable to load image browser homepage.", ex);
                        }
                    }
                });
            }
        });

        _backBtn = new JButton("Back");
        _backBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            URL oldURL = _browser.getPage();
                            // The Back button is disabled whenever this stack is empty, which
                            // keeps pop from throwing EmptyStackException.
                            URL newURL = (URL) _backStack.pop();

                            _browser.setPage(newURL);
                            // The page being left becomes the target of Forward.
                            _forwardStack.push(oldURL);
                            _forwardBtn.setEnabled(true);

                            // Disabling the button here keeps the next click from popping an empty
                            // stack.
                            if (_backStack.isEmpty()) {
                                _backBtn.setEnabled(false);
                            }
                        } catch (Exception ex) {
                            log.debug("Unable to browse backwards in image browser.", ex);
                        }
                    }
                });
            }
        });
        _backBtn.setEnabled(false);

        _forwardBtn = new JButton("Forward");
        _forwardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            URL oldURL = _browser.getPage();
                            // Mirror of Back: pops the forward stack and pushes the page being
                            // left onto the back stack.
                            URL newURL = (URL) _forwardStack.pop();

                            _browser.setPage(newURL);
                            _backStack.push(oldURL);
                            _backBtn.setEnabled(true);

                            if (_forwardStack.isEmpty()) {
                                _forwardBtn.setEnabled(false);
                            }
                        } catch (Exception ex) {
                            log.debug("Unable to browse backwards in image browser.", ex);
                        }
                    }
                });
            }
        });
        _forwardBtn.setEnabled(false);

        // Add the components to the button panel
        buttonPanel.add(_backBtn);
        buttonPanel.add(_forwardBtn);
        buttonPanel.add(home);

        // Add the title label when we set it
        _titleLabel.setMinimumSize(new Dimension(0, 0));
        buttonPanel.add(_titleLabel);

        return buttonPanel;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.custom.ImageDialogComponent#setImageDialog(com.lorvoria.editlive.custom.ImageDialog)
     */
    public void setImageDialog(ImageDialog d) {
        _imageDialog = d;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.custom.ImageDialogComponent#getAttributeMap(java.util.Map)
     */
    public Map getAttributeMap(Map in) {
        return in;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.custom.ImageDialogComponent#getButtonText()
     */
    public String getButtonText() {
        // A configured "name" overrides the localized default label.
        if (_configNode.containsKey("name")) {
            return (String) _configNode.get("name");
        }

        return Languages.getString(1232);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.custom.ImageDialogComponent#getButtonImage()
     */
    public ImageIcon getButtonImage() {
        try {
            // The icon URL is resolved against _sBase like the home page; a bad URL is logged and
            // the bundled default icon is used instead.
            if (_configNode.containsKey("imageURL")) {
                String sURL = URLUtils.combineURL(_sBase,(String) _configNode.get("imageURL"));
                URL u = new URL(sURL);

                return new LazyImageIcon(u);
            }
        } catch (Exception e) {
            log.error("Unable to download image specified for Image Browser icon", e);
        }

        // default imagebrowser button image
        return new ImageIcon(EPane.class.getResource("images/imagebrowser.gif"));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.custom.ImageDialogComponent#getJComponent()
     */
    public JComponent getJComponent() {
        return _panel;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
     */
    public void hyperlinkUpdate(final HyperlinkEvent e) {
        // Only clicks act; hover events of type ENTERED or EXITED are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            final URL url = e.getURL();

            if (null != url) {
                // First check if we know from the name that it's an image
                String match = url.getPath();
                for (int i = 0; i < _nameFilters.length; i++) {
                    if (match.toLowerCase().endsWith(_nameFilters[i].toLowerCase())) {
                        setLinkedImage(url);
                        return;
                    }
                }

                // The server is asked on a pooled thread so the dialog is not held up by the
                // network fetch.
                _edCommand.getThreadPool().borrowObject().setTask(new Runnable() {
                    public void run() {
                        String mimeType = null;
                        // If not, then check it's mime type specified by the server
                        try {
                            // The stream is opened only so the response headers can be read, then
                            // closed without reading the body.
                            InputStream result = _httpManager.getInputStream(url);
                            mimeType = _httpManager.getResponseHeader("content-type");
                            result.close();
                        }  catch (Exception ex) {
                            log.debug("Unable to open URL while browsing images.", ex);
                            ex.printStackTrace();
                        }
                        // If the request failed, the type stays null and the link is opened as a
                        // page instead.
                        final String fetchedType = mimeType;

                        // Swing components are changed back on the event dispatch thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (fetchedType != null && setLinkImageIfMimeTypeIsImage(fetchedType, url)) {
                                    return;
                                }
                                try {
                                    URL oldURL = _browser.getPage();
                                    _browser.setPage(url);

                                    // Same history rule as Home: only a different file is pushed
                                    // onto the back stack and clears the forward history.
                                    if (!oldURL.sameFile(url)) {
                                        _backStack.push(oldURL);
                                        _backBtn.setEnabled(true);

                                        _forwardStack.clear();
                                        _forwardBtn.setEnabled(false);
                                    }
                                } catch (Exception ex) {
                                    log.debug("Unable to open URL while browsing images.", ex);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Takes the content type of a http connection for its content and sets the
     * image src to that url if it is an image type.
     * @param mimeType The mimeType to be checked to see if it's an image.
     * @param url The url to be used for the img src if the mime type is image.
     * @return Whether or not the mime type is an image.
     */
    protected boolean setLinkImageIfMimeTypeIsImage(String mimeType, URL url) {
        // Any type starting with "image" counts, for example "image/png"; a null type throws here,
        // so the caller checks for it.
        if (mimeType.startsWith("image")) {
            // For example "image/png" or "image/gif" reaches here and the link goes into the
            // source field.
            setLinkedImage(url);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires _imageDialog to have been set through setImageDialog.
     */
    private void setLinkedImage(URL url) {
        if (_forceAbsolute) {
            log.debug("Absolute URL selected: " + url.toExternalForm());
            _imageDialog.setSrcFieldText(url.toExternalForm());
        } else {
            _imageDialog.setSrcFieldText(compareURL(url));
        }
    }

    /*
     * Returns the image URL relative to the base URL where possible,
     * otherwise the absolute form.
     */
    private String compareURL(URL imageURL) {
        // Empty only until one of the branches below assigns it.
        String sReturn = "";
        URL baseURL;

        try {
            if (!_sBase.endsWith("/")) {
                _sBase += "/";
            }

            baseURL = new URL(_sBase);
        } catch (Exception e) {
            log.debug("Unable to create BASE url for comparison", e);
            return (imageURL.toExternalForm());
        }

        // Compare base to imageURL
        if (!imageURL.getProtocol().equalsIgnoreCase(baseURL.getProtocol())) {
            sReturn = imageURL.toExternalForm();
        } else if (!imageURL.getHost().equalsIgnoreCase(baseURL.getHost())) {
            sReturn = imageURL.toExternalForm();
        } else if (imageURL.getPort() != baseURL.getPort()) {
            sReturn = imageURL.toExternalForm();
        } else {
            String sImagePath = imageURL.getPath();
            String sBasePath = baseURL.getPath();

            // Now compare the paths, the most tricky part
            int iDiff = StringUtils.indexOfDifference(sImagePath, sBasePath);
            iDiff = sImagePath.lastIndexOf('/', iDiff) + 1;

            // Each "/" left in the base path after the shared prefix is one directory to climb; in
            // the example "pages/" has one, giving "../", and the image tail "img/a.gif" is
            // appended to give "../img/a.gif".
            int iSubCount = StringUtils.countMatches(sBasePath.substring(iDiff), "/");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < iSubCount; i++) {
                sb.append("../");
            }

            sb.append(sImagePath.substring(iDiff));
            log.debug("Combined '" + sBasePath + "' and '" + sImagePath + "' to get: '" + sb.toString() + "'");

            sReturn = sb.toString();
        }

        return sReturn;
    }

    public void propertyChange(PropertyChangeEvent e) {
        // JEditorPane fires "page" when a page has been set; the title comes from the loaded
        // document's "title" property and is shown after a localized prefix.
        if (e.getPropertyName().equals("page")) {
            if (_browser.getDocument().getProperty("title") != null) {
                _titleLabel.setText(" " + Languages.getString(1231) + _browser.getDocument().getProperty("title").toString());
            } else {
                _titleLabel.setText("");
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorvoria.editlive.custom.ImageDialogComponent#cleanUp()
     */
    public void cleanUp() {
    }

    public String getPageContentType() {
        // Reads the header of the most recent response from the shared manager, so it describes
        // the last fetch, whichever one that was.
        String type = _httpManager.getResponseHeader("content-type");
        if (type == null) {
            type = TYPE; // default to html
        }
        return type;
    }

    /**
     * Text pane that silently refuses to load image URLs, leaving the current page in place, and
     * fetches pages through the HttpManager so the server's headers set the content type.
     */
    private class LorvoriaTextPane extends JTextPane {

        private Map _pageProperties = new HashMap();

        public LorvoriaTextPane() {
            super();
        }

        public void setPage(URL page) throws IOException {
            if (page != null) {
                String match = page.getPath();
                for (int i = 0; i < _nameFilters.length; i++) {
                    if (match.toLowerCase().endsWith(_nameFilters[i].toLowerCase())) {
                        // An image path is not loaded as a page; the call returns without error
                        // and the current document stays.
                        return;
                    }
                }
            }

            // Treat like normal
            super.setPage(page);

            // Re-apply the stored page properties to the loaded document.
            Document document = super.getDocument();
            // The map is never cleared, so an entry from an earlier load, such as
            // content-encoding, stays until a later response overwrites that key.
            Iterator it = _pageProperties.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                document.putProperty(entry.getKey(), entry.getValue());
            }
        }

        protected InputStream getStream(URL page) throws IOException {

            log.debug("using a http manager to get the stream");
            InputStream result = _httpManager.getInputStream(page);

            String type = getPageContentType();

            // The content type is set before the stream is returned so the pane chooses an editor
            // kit that matches the server's type.
            setContentType(type);
            _pageProperties.put("content-type", type);
            // The "stream" property holds the URL the page was loaded from.
            _pageProperties.put("stream", page);

            String enc = _httpManager.getResponseHeader("content-encoding");
            if (enc != null) {
                _pageProperties.put("content-encoding", enc);
            }
            return result;
        }
    }
}
