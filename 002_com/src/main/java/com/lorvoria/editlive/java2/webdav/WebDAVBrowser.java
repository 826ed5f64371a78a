/*
 * Shows a Swing panel for browsing WebDAV repositories: a combo box lists each repository and the
 * folder path down to the current folder, a sortable table lists that folder's children, and a
 * button moves up one level. Every folder change goes through getResource, which returns a
 * WebdavResource cached under its URL string, or else fetches it on a pool thread and runs an
 * ArgumentRunnable callback on the AWT thread. The callbacks update the shared fields currRep,
 * baseDir and currDir, then call listFiles, which refills the table and rebuilds the combo box.
 * connect does nothing until at least one repository has been added. getSelectedURL and
 * getCurrentDirectory turn the selection into a URL, rewritten through the repository's base
 * mapping when one is set.
 */
package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.properties.ResourceTypeProperty;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.editor.ui.TableSorter;
import com.lorvoria.editlive.java2.http.AuthDialog;
import com.lorvoria.editlive.java2.http.HttpUtils;
import com.lorvoria.editlive.languages.Languages;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.table.TableColumnModel;

/**
 * This is the main class to talk to WebDAV repositories. It
 * maintains the state of the browser and caches and retrieves
 * folders from repositories it is connected to.
 */
public class WebDAVBrowser extends JPanel
        implements ActionListener, ListSelectionListener, RepositoryConsumer {

    /**
     * This map will hold cached access resources so we don't have to
     * go back to the server every time the file list needs to be
     * refreshed.
     */
    private final Map _cache = new Hashtable();

    /**
     * The current directory and base directory for the currently
     * selected repository.
     */
    WebdavResource currDir, baseDir;

    /**
     * This is the list of repositories to connect to.
     */
    private List repositories = new LinkedList();

    /**
     * The current backing repository.
     */
    Repository currRep;

    /**
     * Worker pool that getResource borrows from, so each uncached fetch runs off the AWT thread.
     */
    private ThreadPool _pool;

    /**
     * Callback of the fetch now in progress; setLoading(true) records it and setLoading(false)
     * clears it. The Cancel button marks it cancelled so that a late result is dropped.
     */
    private ArgumentRunnable _currentRunnable;

    private JLabel lblMessage;
    /**
     * Holds each repository name at indent 0, and under the current repository the folder names
     * down to currDir; picking an item runs actionPerformed.
     */
    private JComboBox dirChooser;
    /**
     * Moves the chooser selection up one item, and that selection change loads the folder.
     */
    private JButton parentDir;

    /**
     * The combo box will have a list of the current upward
     * hierarchical path from the repository root.
     */
    private DefaultComboBoxModel dirModel = new DefaultComboBoxModel();
    private JTable fileList;
    /**
     * Fed the current folder by listFiles; column 0 holds the names that handleDoubleClick and
     * getSelectedURL look up, after stripping a trailing '/' if there is one.
     */
    private DAVTableModel fileModel;
    /**
     * Receives the table's selection events after valueChanged has given them this panel as their
     * source.
     */
    private ListSelectionListener listener;
    /**
     * Notified when a resource that is not a collection is opened by double-click, Enter or Space.
     */
    private ActionListener actionListener = null;

    private JProgressBar _progress;
    private JPanel _progressPanel;
    /**
     * Switches between the "progress" card (bar plus Cancel) and the empty "finished" card.
     */
    private CardLayout _progressLayout;
    private JButton _cancel;
    /**
     * When true, folders can be chosen: getSelectedURL returns a collection's URL, and with no row
     * selected it returns the current folder's URL; the flag also goes to DAVTableModel.
     */
    private boolean _dirMode = false;

    private static Log log = LogFactory.getLog(WebDAVBrowser.class);

    /**
     * Delegates with directory mode off.
     */
    public WebDAVBrowser(ThreadPool pool, String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr) {
        this(pool, message, mimeFilters, nameFilters,customDisplay, customAttr, false);
    }

    public WebDAVBrowser(ThreadPool pool, String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr, boolean dirMode) {
        // Must be set before initGUI, which passes it into the DAVTableModel.
        _dirMode = dirMode;
        _pool = pool;
        initGUI(message, mimeFilters, nameFilters,customDisplay, customAttr);
    }

    /**
     * No pool, an empty message and no filters or custom column.
     */
    public WebDAVBrowser() {
        this(null, "", null, null,null, null);
    }

    /**
     * Builds a GridBagLayout with four rows: the message across the top; a label, the directory
     * combo and the parent button in row 1; the file table in a scroll pane spanning three columns
     * in row 2; and the progress card panel in row 3.
     */
    private void initGUI(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr) {
        log.trace("enter initGUI(String message, String[] mimeFilters, String[] nameFilters, String customDisplay, String customAttr)");
        setLayout(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();
        con.fill = GridBagConstraints.BOTH;
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1.0;
        con.weighty = 0.0;

        lblMessage = new JLabel(message, SwingConstants.LEFT);
        add(lblMessage, con);

        con.weightx = 0.0;
        con.gridwidth = 1;
        con.gridx = 1;
        con.gridy = 1;
        // Label text comes from the language table and sits in the fixed-width column left of the
        // combo.
        add(new JLabel(Languages.getString(109), SwingConstants.RIGHT), con);

        con.weightx = 1.0;
        con.gridx = 2;
        dirChooser = new JComboBox(dirModel);
        //Make sure to change the current directory whenever they pick from the list.
        dirChooser.addActionListener(this);
        //Render the images in the combo box instead of text.
        dirChooser.setRenderer(new CellIconRenderer(true));
        // Widens the combo popup on some platforms so that long indented names fit.
        makeComboPopupExpand(dirChooser);
        add(dirChooser, con);

        con.gridwidth = 1;
        con.gridx = 3;
        con.weightx = 0.0;
        try {
            // Resolved relative to this class's package on the class path.
            URL url = getClass().getResource("images/parent.gif");
            parentDir = new JButton(new ImageIcon(url));
        } catch (Exception e) {
            log.error("Error Loading Parent Icon");
            e.printStackTrace();
        }
        // The click only moves the combo selection; the resulting action event does the loading.
        parentDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                WebDAVBrowser.this.parentDirectory();
            }
        });

        //Solaris gets a plain margin and a bevel border for the parent button.
        if(System.getProperty("os.name").toLowerCase().startsWith("sunos")) {
            parentDir.setMargin(new Insets(0, 0, 0, 0));
            parentDir.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        }

        // Preferred, maximum and minimum size are all set to 22x22, so the layout cannot stretch
        // or shrink the button.
        parentDir.setPreferredSize(new Dimension(22,22));
        parentDir.setMaximumSize(parentDir.getPreferredSize());
        parentDir.setMinimumSize(parentDir.getPreferredSize());
        add(parentDir, con);

        fileModel = new DAVTableModel(mimeFilters, nameFilters, true, customDisplay, customAttr, _dirMode);
        // The JTable reads through the sorter, so selected-row lookups with fileList.getValueAt
        // see the rows in sorted order.
        TableSorter sorter = new TableSorter(fileModel);
        fileList = new JTable(sorter);
        sorter.setTableHeader(fileList.getTableHeader());
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    handleDoubleClick();
                }
            }
        });
        // keyPressed records the key and consumes Enter so that the table doesn't move the
        // selection down a row; keyTyped then treats Enter or Space as an open, like a
        // double-click.
        fileList.addKeyListener(new KeyAdapter() {
            int lastKeyCode = 0;

            public void keyPressed(KeyEvent e) {
                lastKeyCode = e.getKeyCode();
                if (lastKeyCode == KeyEvent.VK_ENTER) {
                    e.consume();
                }
            }

            public void keyTyped(KeyEvent e) {
                if (lastKeyCode == KeyEvent.VK_ENTER || lastKeyCode == KeyEvent.VK_SPACE) {
                    handleDoubleClick();
                }
            }
        });
        // Table selection changes come to valueChanged, which passes them on to the registered
        // listener.
        fileList.getSelectionModel().addListSelectionListener(this);
        fileList.setDefaultRenderer(new String().getClass(), new CellIconRenderer(false));

        TableColumnModel columnModel = fileList.getColumnModel();

        // Column 0 shows icons with its names; listFiles installs a fresh renderer again on each
        // refresh.
        columnModel.getColumn(0).setCellRenderer(new CellIconRenderer(false));

        // Read before any column widths are set, so it reflects the table's default preferred
        // width.
        int width = (int) (fileList.getPreferredSize().getWidth());

        //The first column takes up the space left by the other columns.
        columnModel.getColumn(1).setPreferredWidth(10);
        columnModel.getColumn(2).setPreferredWidth(50);
        // Column 0 gets what is left after the 10 and 50 pixels of the other columns, with a floor
        // of 150: a 450-pixel table gives 390, and a 180-pixel table gives 150, not 120.
        columnModel.getColumn(0).setPreferredWidth(Math.max(width - 60, 150));

        // Only whole rows can be selected, matching the single-row lookups that read column 0.
        fileList.setCellSelectionEnabled(false);
        fileList.setColumnSelectionAllowed(false);
        fileList.setRowSelectionAllowed(true);

        // Columns stay in place, so view column 0 is always the name column read by
        // getValueAt(row, 0).
        fileList.getTableHeader().setReorderingAllowed(false);

        fileList.setOpaque(true);
        fileList.setBackground(java.awt.Color.white);
        fileList.setShowGrid(false);

        con.weighty = 1.0;
        con.weightx = 1.0;
        con.gridwidth = 3;
        con.gridheight = 1;
        con.gridx = 1;
        con.gridy = 2;
        JScrollPane scroll = new JScrollPane(fileList);
        scroll.setPreferredSize(fileList.getPreferredSize());
        scroll.getViewport().setBackground(java.awt.Color.white);
        add(scroll, con);

        con.weighty = 0.0;
        con.weightx = 0.0;
        con.gridy = 3;

        // setLoading picks which card is shown: the indeterminate bar with Cancel while a fetch
        // runs, or an empty panel.
        _progressLayout = new CardLayout();
        _progressPanel = new JPanel(_progressLayout);

        _progress = new JProgressBar();
        _progress.setIndeterminate(true);
        JPanel panel = new JPanel();
        panel.add(_progress);
        _cancel = new JButton(Languages.getString(29));
        // Cancel marks the pending callback so it is skipped, restores the idle UI and relists
        // currDir, which the skipped callback never replaced. The worker keeps running, may still
        // cache its result, and later runs its own setLoading(false).
        _cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(_currentRunnable != null) {
                    _currentRunnable.cancel();
                    setLoading(false, _currentRunnable);
                    listFiles();
                }

            }
        });
        panel.add(_cancel);
        _progressPanel.add(panel, "progress");
        _progressPanel.add(new JPanel(), "finished");
        add(_progressPanel, con);
    }

    /**
     * Add this repository to the list of repositories of this WebDAVBrowser.
     * @param rep The repository object to add to the list.
     */
    public void addRepository(Repository rep) {
        // Order matters: the first repository is the fallback in connect, and the chooser lists
        // repositories in this order.
        log.trace("enter addRepository(Repository rep)");
        repositories.add(rep);
    }

    /**
     * Opens the first repository's default URL.
     */
    public void connect() {
        connect(null);
    }

    /**
     * Does nothing once a folder is open or when no repositories exist. An http or https URL
     * selects the first repository whose base URL string is a prefix of it. Any other URL is
     * resolved against the first repository's base URL, so "docs" under a base ending in /dav/
     * gives .../dav/docs. No match, or no URL at all, falls back to the first repository's default
     * URL.
     */
    public void connect(String url) {
        _cancel.setEnabled(false);
        if (currDir == null && repositories.size() > 0) {
            try {

                currRep = null;
                if (url != null) {
                    //check to see if this absolute or relative
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        for (Iterator i = repositories.iterator(); i.hasNext();) {
                            Repository rep = (Repository)i.next();
                            if (url.startsWith(rep.getBaseURL().toString())) {
                                currRep = rep;

                                break;
                            }
                        }
                    }
                    else {
                        currRep = (Repository)repositories.get(0);
                        //create a full URL from the relative one.
                        url = new URL(currRep.getBaseURL(), url).toString();
                    }
                }
                // An absolute URL that matched no repository is discarded in favour of the first
                // repository's default URL.
                if (currRep == null) {
                    currRep = (Repository)repositories.get(0);
                    url = currRep.getDefaultURL().toString();
                }

                // Covers the case where a repository matched but no URL was passed in.
                if (url == null) {
                    url = currRep.getDefaultURL().toString();
                }

                // The base folder is fetched only after currDir has loaded, and listFiles runs in
                // the inner callback, so updateDirChooser sees both currDir and baseDir set.
                getResource(url, new ArgumentRunnable() {
                    public void run(WebdavResource resource) {
                        currDir = resource;

                        if (currDir != null) {
                            getResource(currRep.getBaseURL().toString(), new ArgumentRunnable() {
                                public void run(WebdavResource resource) {
                                    baseDir = resource;
                                    listFiles();
                                }
                            });
                        }
                        else {
                            listFiles();
                        }
                    }
                });
            } catch (MalformedURLException e) {
                // Only resolving a relative URL against the base can throw here; the fetches
                // themselves report their errors inside getResource.
                log.debug("Error when connecting to WebDAV server.", e);
                error(Languages.getString(268, currRep.getName()));
            }
        }

        _cancel.setEnabled(true);
    }

    /**
     * Closes the open folder, ignoring a failed close, then fetches the new repository's base URL.
     * currRep, baseDir and currDir change only in the callback, so a failed or cancelled fetch
     * leaves the previous repository in place.
     */
    private void switchRepositories(Repository r) {
        log.trace("enter switchRepositories()");

        try {
            if (currDir != null) {
                currDir.close();
            }
        }
        catch (IOException e) {
        }

        try {
            final Repository tempRepository = r;
            getResource(r.getBaseURL().toString(), new ArgumentRunnable() {
                public void run(WebdavResource resource) {
                    currRep = tempRepository;
                    baseDir = resource;
                    currDir = baseDir;
                    listFiles();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error(Languages.getString(268, currRep.getName()));
        }
    }

    /**
     * Passes the current repository's custom attribute and currDir to the table model, resets
     * column 0's renderer and rebuilds the chooser; a failure while loading the listing shows a
     * localized error. Requires currRep to be set.
     */
    protected void listFiles() {
        log.trace("enter listFiles");
        try {
            fileModel.setCustomAttribute(currRep.getCustomAttribute());
            TableColumnModel columnModel = fileList.getColumnModel();
            columnModel.getColumn(0).setCellRenderer(new CellIconRenderer(false));
            fileModel.setResource(currDir);
            updateDirChooser();
        } catch (HttpException e) {
            error(Languages.getString(269));
        } catch (IOException e) {
            error(Languages.getString(269));
        }
    }

    /**
     * Removes itself as the combo's action listener while it clears the model, refills it and sets
     * the selection, so these changes don't re-enter actionPerformed and start another fetch; it
     * adds itself back at the end.
     */
    protected void updateDirChooser() {
        log.trace("enter updateDirChooser()");
        try {

            dirChooser.removeActionListener(this);
            dirModel.removeAllElements();

            List dirList = new LinkedList();

            if (currDir != null) {
                HttpURL url = currDir.getHttpURL();

                String scheme;
                String host;
                int port;
                String parent;

                // Climbs from currDir until it reaches baseDir's URL or the server root, adding
                // each name at the front: with base /dav and current /dav/a/b it collects "b",
                // moves to /dav/a, collects "a" and stops at /dav, giving [a, b].
                while(!url.equals(baseDir.getHttpURL()) && !url.getCurrentHierPath().equals("/")) {
                    dirList.add(0, url.getName());
                    scheme = url.getScheme();

                    // The parent is rebuilt from scheme, raw host, port and the encoded parent
                    // path, because the loop needs a new HttpURL one level up.
                    host = new String(url.getRawHost());
                    port = url.getPort();
                    parent = URLUtils.encode(url.getCurrentHierPath());

                    // Rebuild the parent URL from its escaped parts and the encoded parent path.
                    url = new HttpURL(new StringBuffer()
                                    .append(scheme)
                                    .append("://")
                                    .append(host)
                                    .append(":")
                                    .append(port)
                                    .append(parent)
                                    .toString());
                }
            }

            // With repositories R1 (current) and R2 and folders [a, b], the items become R1(0),
            // a(1), b(2), R2(0), and index 2 is selected, which is the last item added so far, the
            // current folder. At the repository base the repository item itself is selected.
            for (Iterator reps = repositories.iterator(); reps.hasNext();) {
                Repository rep = (Repository)reps.next();

                dirModel.addElement(new ComboItem(rep.getName(), 0));
                if (rep == currRep) {
                    int indent = 1;
                    for (Iterator i = dirList.iterator(); i.hasNext();) {
                        dirModel.addElement(new ComboItem(i.next().toString(), indent));
                        indent++;
                    }

                    dirChooser.setSelectedIndex(dirChooser.getItemCount() - 1);
                }
            }

            // The table's MIME setting follows the repository that is now current.
            fileModel.setUseMime(currRep.getUseMime());
            dirChooser.addActionListener(this);

        }
        catch (IOException e)
        {
            error(Languages.getString(269));
            e.printStackTrace();
        }

    }

    /**
     * Shows a modal error dialog with a localized title.
     */
    private void error(String message) {
        log.trace("enter error(String message)");
        javax.swing.JOptionPane.showMessageDialog(this, message, Languages.getString(68), javax.swing.JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Opens the selected row by looking up the child with that display name. A collection becomes
     * currDir and is listed directly, without getResource or its cache. For any other resource,
     * actionListener is told; currDir points at that resource while the listener runs and is
     * restored afterwards.
     */
    private void handleDoubleClick() {

        //If i.e. they double clicked in the whitespace we won't get a proper index

        if (fileList.getSelectedRow() >= 0) {

            String selVal = fileList.getValueAt(fileList.getSelectedRow(), 0).toString();

            // Names of folders can end in '/', which display names lack, so "docs/" is looked up
            // as "docs".
            if (selVal.charAt(selVal.length() - 1) == '/') {
                //This is a directory, action it.
                selVal = selVal.substring(0, selVal.length() - 1);
            }

            /*
             * currDir will be null if we get an exception while trying to create
             * a webdav resource to the server. Still allow them to select the file
             * by using the file selected in the list.
             */

            WebdavResource prevDir = currDir;

            // Null when no child has that name or the lookup failed, in which case the previous
            // folder is put back.
            currDir = findChildResource(selVal);

            if (currDir != null) {
                //Update the directory chooser.
                if (currDir.getResourceType().isCollection()) {
                    // A collection opened from the table is always below the repository base, so
                    // going up is possible.
                    parentDir.setEnabled(true);
                    listFiles();
                }
                else {
                    //This will get the url to the resource they selected.
                    if (actionListener != null) {
                        actionListener.actionPerformed(new ActionEvent(this, 0, ""));
                    }
                    currDir = prevDir;
                }
            } else {
                currDir = prevDir;
            }
        }
    }

    /**
     * Gets currDir's child list and returns the first child whose display name equals name
     * exactly. It returns null when nothing matches, or after an error dialog when the lookup
     * throws, which also covers currDir being null.
     */
    public WebdavResource findChildResource(String name) {
        log.trace("enter findChildResource(String name)");
        try {
            Enumeration children = currDir.getChildResources().getResources();
            WebdavResource next;
            //Search the children for a matching display name.
            while (children.hasMoreElements()) {
                next = (WebdavResource)children.nextElement();
                if (next.getDisplayName().equals(name)) {
                    //found it
                    return next;
                }
            }
        } catch (Exception e) {
            error(Languages.getString(269));
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Selecting the item one place up fires actionPerformed, which loads it; from the first folder
     * level this selects the repository item and reloads its base. At index 0 the selection
     * becomes -1, and actionPerformed ignores a null item.
     */
    protected void parentDirectory() {
        log.trace("enter parentDirectory()");

        dirChooser.setSelectedIndex(dirChooser.getSelectedIndex() - 1);
    }

    /**
     * Handles each pick in the chooser, including those made by parentDirectory. A repository item
     * (indent 0) reloads the current repository's base or switches repository. A folder item
     * rebuilds its URL from the base URL and the folder names down to it.
     */
    public void actionPerformed(ActionEvent e) {
        log.trace("enter actionPerformed(ActionEvent e)");
        try {
            ComboItem selectedItem = ((ComboItem)dirChooser.getSelectedItem());

            if(selectedItem == null) {
                return;
            }

            // At a repository root there is no parent within the repository.
            if (selectedItem.getIndent() == 0) {
                parentDir.setEnabled(false);
                //make sure we are in the base directory of the repo
                //get the repository that they clicked
                for (Iterator i = repositories.iterator(); i.hasNext();) {
                    final Repository r = (Repository)i.next();

                    // Repositories are matched by name, so the first one with an equal name is
                    // taken.
                    if (r.getName().equals(selectedItem.getName())) {
                        //This is the repo they selected. Change to it or get its
                        //base url.

                        if (r == currRep) {

                           // Usually answered from the cache, because the base URL was fetched
                           // when this repository was entered.
                           getResource(r.getBaseURL().toString(), new ArgumentRunnable() {
                               public void run(WebdavResource resource) {
                                   currDir = resource;
                                   baseDir = currDir;
                                   listFiles();
                               }
                           });
                        }
                        else {
                            //switchRepositores() will list the repo's base dir for us.

                            switchRepositories(r);
                        }

                        break;
                    }
                }
            }
            else { //This is a full relative path

                parentDir.setEnabled(true);

                // A trailing slash is made sure of, so that the folder names can be appended
                // directly.
                String strURL = currRep.getBaseURL().toString();

                if (strURL.charAt(strURL.length() - 1) != '/') {
                    strURL += "/";
                }

                //The first level below this repo
                int pos = 0;

                // Skips the leading indent-0 items, the current repository and any listed before
                // it, and stops at the first folder item. With R1(0), R2(0), a(1), b(2), R3(0) and
                // b selected at index 3, pos becomes 2 and the URL is base/ + "a/" + "b/".
                for (;((ComboItem)dirModel.getElementAt(pos)).getIndent() == 0; pos++) ;

                // Every name gets a trailing '/', so these URLs always end in a slash, and the
                // cache keys them that way.
                for (int i = pos; i <= dirChooser.getSelectedIndex(); i++) {
                    strURL += ((ComboItem)dirChooser.getItemAt(i)).getName() + "/";
                }

                getResource(strURL, new ArgumentRunnable() {
                    public void run(WebdavResource resource) {
                        currDir = resource;
                        listFiles();
                    }
                });
            }
        }
        catch (Exception ex) {
            // Failures here are only printed; the chooser and the table keep their previous state.
            ex.printStackTrace();
        }
    }

    /**
     * Sets whether the browser is waiting for an update. If this is set
     * to true, the browser displays a progress bar.
     */
    protected void setLoading(boolean loading, ArgumentRunnable finished) {
        final String label;
        if (loading) {
            label = "progress";
        }
        else {
            label = "finished";
        }

        _progressLayout.show(_progressPanel, label);
        fileList.setEnabled(!loading);
        dirChooser.setEnabled(!loading);
        parentDir.setEnabled(!loading);

        if(loading) {
            _currentRunnable = finished;
        }
        else {
            _currentRunnable = null;
        }
    }

    /**
     * Retrieves a folder from a WebDAV repository. This method will use cached files if
     * available. Otherwise it will send an HTTP request on a pooled thread and pop up the
     * eternal progress bar. When the folder is loaded, the runnable is executed
     * on the AWT thread.
     */
    protected void getResource(String resourceUrl, ArgumentRunnable finished) {
        // Cache lookup by exact URL string, so the same folder spelled with and without a trailing
        // slash gets two entries. On a hit the callback runs at once on the caller's thread, with
        // no progress display.
        if (_cache.get(resourceUrl) != null) {
            finished.conditionalRun((WebdavResource)_cache.get(resourceUrl));
            return;
        }

        // Shows progress and records the callback before handing off, so Cancel can reach it.
        setLoading(true, finished);

        final ArgumentRunnable fFinished = finished;
        final String resourceUrl_f = resourceUrl;

        Runnable runner = new Runnable() {
            public void run() {
                try {
                    // Runs on the pool thread; null means the fetch failed or the user cancelled
                    // sign-in.
                    final WebdavResource resource = execute(resourceUrl_f);

                    if (resource != null) {
                        // Only successful fetches are stored, and nothing in this class removes
                        // entries, so a later visit to the same URL reuses the first listing
                        // fetched.
                        _cache.put(resourceUrl_f, resource);
                        // Delivered on the AWT thread, and skipped if Cancel was pressed
                        // meanwhile.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fFinished.conditionalRun(resource);
                            }
                        });
                    }
                }
                finally {
                    // Runs after success, failure or an exception alike; because it is queued
                    // after the callback, the callback still runs in the loading state.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setLoading(false, fFinished);
                        }
                    });
                }
            }

            /**
             * This method does the dirty work of retrieving the folder from the server.
             */
            public WebdavResource execute(String url) {
                try {
                    URL parsedURL = new URL(url);
                    String urlPort = "";
                    // URL.getPort() is -1 when the URL names no port, so default ports add
                    // nothing.
                    if (parsedURL.getPort() > -1) {
                        urlPort = new StringBuffer().append(":").append(parsedURL.getPort()).toString();
                    }

                    url = new StringBuffer().append(parsedURL.getProtocol()).append("://").append(parsedURL.getHost()).append(urlPort).toString();

                    // Adds the slash between host and path when the path has none of its own.
                    if(!url.endsWith("/") && !parsedURL.getPath().startsWith("/")) {
                        url = new StringBuffer().append(url).append("/").toString();
                    }

                    url = new StringBuffer().append(url).append(URIUtil.encodePath(parsedURL.getPath())).toString();

                    if (parsedURL.getQuery() != null) {
                        url = new StringBuffer().append(url).append("?").append(URIUtil.encodeQuery(parsedURL.getQuery())).toString();
                    }
                }
                catch (Exception e) {
                    log.warn(new StringBuffer().append("Failed to encode URL: ").append(url).toString(), e);
                }

                if(log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("Retrieving webdav resource: ").append(url).toString());
                }

                HttpURL httpURL = null;
                com.lorvoria.apache.webdav.lib.WebdavResource res = null;

                try {
                    httpURL = new HttpURL(url);
                } catch (IOException e) {
                    log.error(new StringBuffer().append("Invalid webdav URL: ").append(url).toString(), e);
                    error(Languages.getString(269, currRep.getName()));
                    return null;
                }

                // First authentication round: known credentials may be retried without a dialog;
                // every later round shows the dialog.
                boolean firstAttempt = true;
                while (true) {
                    int attemptCount = 0;
                    // Up to three construction attempts; the third failure shows an error and
                    // gives up, and a success leaves res set.
                    while (attemptCount < 3) {
                        try {
                            log.debug("Attempting to create WebDAV Resource.");
                            res = new com.lorvoria.apache.webdav.lib.WebdavResource(httpURL, 1);
                            break;
                        }
                        catch (Exception e) {
                            if(attemptCount < 2) {
                                log.debug("Caught exception while loading webdav resource, retrying.", e);
                            }
                            else {
                                log.error("Caught exception while loading webdav resource.", e);
                                e.printStackTrace();
                                error(Languages.getString(269, currRep.getName()));
                                return null;
                            }
                        }
                        attemptCount ++;
                    }
                    //Do some "strictly accurate" HTTP status checks.
                    int status = res.getStatusCode();

                    // 401 comes from the server and 407 from a proxy. Cancel in the dialog ends
                    // with null; otherwise the credentials are stored and the outer loop builds a
                    // fresh resource, for as many rounds as the user keeps confirming.
                    if ((status == 401) || (status == 407)) {
                        if (!showAuthenticationDialog(status, res, firstAttempt)) {
                            //User pressed "Cancel".
                            return null;
                        }
                        else {
                            //User changed details in dialog. Try again.
                            firstAttempt = false;
                            continue;
                        }
                    }
                    else if ((status >= HttpURLConnection.HTTP_OK) && (status < 300)) {
                        return res;
                    }
                    else {
                        log.error(new StringBuffer().append("Received error from server: ").append(status).append(" ").append(res.getStatusMessage()).toString());
                        error(Languages.getString(269, currRep.getName()));
                        return null;
                    }
                }
            }
        };

        // Hands the task to a worker borrowed from the pool, which runs it.
        _pool.borrowObject().setTask(runner);
    }

    /* (non-Javadoc)
     * @see com.lorvoria.editlive.java2.webdav.RepositoryConsumer#getSelectedURL()
     */
    public String getSelectedURL() {
        log.trace("enter getSelectedURL()");

        WebdavResource res = null;

        if (fileList.getSelectedRow() < 0) {
            if(!_dirMode) {
                //no URL
                return null;
            }
            //The current directory is the selected one.
            res = currDir;
        }

        else {
            String selName = String.valueOf(fileList.getValueAt(fileList.getSelectedRow(), 0));

            if (selName.charAt(selName.length() - 1) == '/') {
                //This is a directory. dump the last slash.
                selName = selName.substring(0, selName.length() - 1);
            }

            res = findChildResource(selName);
        }

        // Returns null for collections outside directory mode. A name that no child matches
        // gives no URL.
        if (res == null) {
            return null;
        }
        if (_dirMode && res.getResourceType().isCollection()) {
            return getURLForResource(res);
        }
        return isResourceACollection(res, res.getResourceType());
    }

    /**
     * Despite its name, returns null for a collection and the resource's URL for anything else.
     */
    public String isResourceACollection(WebdavResource res, ResourceTypeProperty resType) {
        return (resType.isCollection()) ? null : getURLForResource(res);
    }

    /**
     * Null when no folder is open or the URL cannot be built.
     */
    public String getCurrentDirectory() {
        return getURLForResource(currDir);
    }

    /**
     * @param res the resource to build the URL for
     * @return the URL of the resource, mapped through the repository's base mapping
     *         if it has one, or null if it can't be built
     */
    String getURLForResource(WebdavResource res) {
        if (res != null) {
            try {
                String retURL = res.getHttpURLExceptForUserInfo().getURI();
                if (res.isCollection()) {
                    HttpURL tmpUrl = res.getHttpURL();
                    if (!tmpUrl.getPath().endsWith("/")) {
                        tmpUrl.setPath(new StringBuffer().append(tmpUrl.getPath()).append("/").toString());
                    }

                    retURL = res.getHttpURLExceptForUserInfo().getURI();
                }

                if (currRep.getBaseMapping() == null) {
                    //There is no base mapping to complicate things, just return this url.
                    return retURL;
                }
                else {
                    //Cut out the actual left hand end of the directory that they didn't select.
                    String turl = currRep.getBaseURL().toString();
                    HttpURL hurl = new HttpURL(turl);
                    // User info and its '@' are taken off the base length: "u:p" adds 4 characters
                    // to the base URI, and these are subtracted again.
                    int baseLength = hurl.getURI().length() - (hurl.getUserinfo() == null ? 0 : hurl.getUserinfo().length() + 1);
                    // If the base URL has 16 characters and the resource URL is those 16 followed
                    // by "/docs/a.html", the remainder is "/docs/a.html".
                    retURL = retURL.substring(baseLength, retURL.length());

                    //Re-add the base mapping prefix to the url.
                    String urlStart = currRep.getBaseMapping();

                    // Adds one '/' between the mapping and the remainder only when neither
                    // supplies it, so "/site" with "/docs/a.html" gives "/site/docs/a.html", which
                    // is then encoded.
                    if(!urlStart.endsWith("/") && !retURL.startsWith("/") ) {
                        urlStart = new StringBuffer().append(urlStart).append("/").toString();
                    }

                    urlStart = new StringBuffer().append(urlStart).append(retURL).toString();
                    retURL = URLUtils.encode(urlStart);
                }

                return retURL;
            }
            catch (IOException mue) {
                // A URL that cannot be built or parsed gives null.
                return null;
            }
        }

        return null;
    }

    /**
     * Null until connect, or the callback of a repository switch, sets it.
     */
    public Repository getCurrentRepository() {
        return currRep;
    }

    /** Fixes up a combo box to make sure the popup is wide enough to show our contents. */
    private void makeComboPopupExpand(JComboBox combo) {
        log.trace("makeComboPopupExpand(final JComboBox combo)");

        // Only applied on Windows and Solaris.
        if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 || System.getProperty("os.name").toLowerCase().indexOf("solaris") >= 0) {
            combo.setUI((new BasicComboBoxUI() {
                protected ComboPopup createPopup() {
                    BasicComboPopup popup = new BasicComboPopup(combo) {
                        public void show() {
                            Dimension origPrefSize = combo.getSize();

                            int width = (int) Math.max(origPrefSize.getWidth(), list.getPreferredSize().getWidth() + 28);
                            Dimension preferredSize = new Dimension(width,
                                    (int) getPreferredSize().getHeight());

                            setPreferredSize(preferredSize);
                            setMaximumSize(preferredSize);
                            setMinimumSize(preferredSize);

                            super.show();
                        }
                    };

                    popup.setLayout(new GridLayout());//necessary for uniform sizing

                    return popup;
                }
            }));
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListSelectionListener(ListSelectionListener listener) {
        log.trace("enter setListSelectionListener(ListSelectionListener listener)");
        this.listener = listener;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setActionListener(ActionListener listener) {
        //these are when they double click on a file
        this.actionListener = listener;
    }


    /**
     * Re-fires with this panel as the source, keeping the first and last indexes and the adjusting
     * flag; the indexes are view rows of the sorted table.
     */
    public void valueChanged(ListSelectionEvent e) {
        log.trace("enter valueChanged(ListSelectionEvent e)");
        if (listener != null) {
            listener.valueChanged(new ListSelectionEvent(this, e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting()));
        }
    }

    /**
     * @return false if the user cancelled the authentication dialog, true otherwise
     */
    private boolean showAuthenticationDialog(int status, com.lorvoria.apache.webdav.lib.WebdavResource res, boolean suppressDialogEnforced) {
        //Parse the authentication header information returned from the server.
        WebdavAuthInformation authInfo = HttpUtils.getWebdavAuthInfo(status, res, currRep);

        // Prefills the dialog with credentials the server response yields and shows it when the
        // parsed headers require it or on any round after the first. Its contents, entered or
        // prefilled, are then stored on the resource's client.
        AuthDialog auth = new AuthDialog(null, "", authInfo.getRealm());
        auth.setMessage(authInfo.getAuthenticationMessage());

        //Prefill the dialog with any known credentials.
        UsernamePasswordCredentials userCredentials = (UsernamePasswordCredentials)authInfo.getCredentials();
        if (userCredentials != null) {
            final String username = userCredentials.getUserName();
            final String password = userCredentials.getPassword();
            String domain = "";
            if (userCredentials instanceof NTCredentials) {
                domain = ((NTCredentials)userCredentials).getDomain();
            }

            auth.setContents(username, password, domain);
        }

        //Check if the parsing of the realm and authentication headers has
        //determined that we have to show the authentication dialog
        if (authInfo.requireDialog() || !suppressDialogEnforced) {
            auth.showDialog(authInfo.isNTLM());

            if (!auth.okay()) {
                //User hit "Cancel".
                return false;
            }
        }

        // Always built as NTCredentials, with the repository host as the workstation name and the
        // dialog's domain.
        Credentials cred = new NTCredentials(auth.getUsername(),
                                              auth.getPassword(),
                                              authInfo.getRepositoryHost(),
                                              auth.getDomain());

        // Stored both for the realm and as the default for any realm, so the retry sends them
        // whichever realm the server names.
        authInfo.getResource().getClient().getState().setCredentials(authInfo.getRealm(), cred);
        authInfo.getResource().getClient().getState().setCredentials(null, cred);
        return true;
    }

    /**
     * Callback for getResource that can be cancelled: after cancel, conditionalRun skips run, so a
     * fetch that finishes late cannot replace the current folder.
     */
    private static abstract class ArgumentRunnable {
        private boolean _cancelled = false;

        public abstract void run(WebdavResource res);

        public void conditionalRun(WebdavResource res) {
            if(!_cancelled) {
                run(res);
            }
        }

        public void cancel() {
            _cancelled = true;
        }
    }
}
