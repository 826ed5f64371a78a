/*
 * Builds a modal dialog for choosing an image to insert into the editor. Up to three built-in
 * sources (a predefined library table, a local-file browser and a WebDAV browser) plus any
 * configured ImageDialogComponent panels each get a card in a CardLayout, switched by toggle
 * buttons in a side panel. Every pick goes through setSrcAndThumbnail, which fills the address
 * field and starts an asynchronous preview load; finishedRunner then swaps the preview label.
 * After the dialog closes, callers read getImageURL or getImageTag, which return text only if OK
 * was pressed. The tag comes from the typed address, a library row's attributes or a custom
 * component's attribute map. The dialog size and splitter position come from configuration or from
 * per-user registry entries, which are saved again on every resize.
 */
package com.lorvoria.editlive.java2.editor.image;

import org.apache.commons.httpclient.Header;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.apache.webdav.lib.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.ImageDialog;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.java2.http.HttpManager;
import com.lorvoria.editlive.java2.http.HttpManagerImpl;
import com.lorvoria.editlive.java2.http.ImageCallback;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.ImageSelectorButtonMouseListener;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This dialog appears when the 'insert server image' button is pressed in the editor.  It
 * allows the user to select images directly or from a set of pre-defined list, and even
 * preview the images (at the url specified).
 */
public class InsertServerImageAction extends OkCancelDialogBase implements ListSelectionListener, ImageDialog {

    /**
     * Registry key prefixes. The user.name system property is appended to each, so every OS user
     * keeps a separate dialog size and splitter position.
     */
    private static final String REGISTRY_DIALOG_SIZE = "ImageDialogWindowSize.";
    private static final String REGISTRY_SPLITTER_LOCATION = "ImageDialogSplitWidth.";

    /**
     * Card names passed to switchLayout.show. Custom components do not use these; their card name
     * is the string of their hashCode.
     */
    private static final String LIBRARY_ID = "Library";
    private static final String DAV_ID = "DAV";
    private static final String LOCAL_ID = "Local";

    /**
     * Preferred size given to every source toggle button in the side panel, built-in and custom
     * alike, so the stacked buttons line up.
     */
    private static final Dimension minButtonSize = new Dimension(85, 75);

    /**
     * Attribute names by column of a serverData row. constructHTMLTag emits only columns 2 onward,
     * so name and description (0 and 1) never reach the tag; they only fill the library table's
     * two columns.
     */
    public static final String[] CONFIG_ATTRIBUTES = {
        "name",  //0
        "description",  //1
        "src",  //2
        "height",  //3
        "width",  //4
        "hspace",  //5
        "vspace",  //6
        "border",  //7
        "alt",  //8
        "title"  //9
    };  //Indices match the columns of the predefined image list.

    /**
     * Holds one card per image source, added under its card name; switchLayout shows exactly one
     * at a time.
     */
    JPanel switchPanel;
    private CardLayout switchLayout;
    /**
     * Set to the WebDAVBrowser only when WebDAV repositories exist, otherwise left null;
     * valueChanged compares the event source against it to tell DAV picks from library-table
     * picks.
     */
    private Object browser;

    private JPanel sidePanel;

    private JScrollPane previewScroll;
    private JScrollPane jScrollPane1;
    private JSplitPane _split;
    private JToggleButton btnLibrary;
    private JToggleButton btnDAV;
    private JToggleButton jbtnLocalImage;
    /**
     * Every source button that is shown is added here, in the same order as its card. The button
     * count decides whether the side panel and split pane are laid out at all.
     */
    private ButtonGroup buttonGroup1 = new ButtonGroup();
    private JButton jbtnOk = new JButton();
    private JButton jbtnCancel = new JButton();
    private JTable jTableLibraryImages;
    /**
     * Reassigned, not just updated, by finishedRunner and displayFailureToLoadImage, so the label
     * instance in the preview viewport changes over the dialog's life.
     */
    JLabel lblPreview = new JLabel();
    JLabel lblAddress = new JLabel();
    JLabel lblAltText = new JLabel(Languages.getString(18));
    private JTextField addressField = JComponentFactory.createTextField();
    private JTextField altTextField = JComponentFactory.createTextField(lblAltText);
    /**
     * Filled only for custom component buttons. getImageTag uses it to find the component behind
     * the selected button, and dispose calls cleanUp on each value.
     */
    private HashMap customComponents = new HashMap();  //JToggleButton -> ImageDialogComponent

    private String _windowTitle = "";
    private ListSelectionModel listSelectionModel;
    private ServerImageTableModel tableModel = new ServerImageTableModel();

    /**
     * Parallel to serverData rows: column 2 (src) here and column 8 (alt) in imageAltText, both
     * indexed by the selected table row.
     */
    private String[] imageLocations;
    private String[] imageAltText;
    /**
     * Starts as CANCEL, so closing the dialog any way other than OK makes getImageURL and
     * getImageTag return an empty string.
     */
    private int option = JOptionPane.CANCEL_OPTION;
    /**
     * Rows from the editor's predefined image list; each row's columns follow the order of
     * CONFIG_ATTRIBUTES.
     */
    private String[][] serverData;
    private EditorCommandHandler edCommand;
    /**
     * Base used by loadPreviewImage to resolve addresses that do not start with http:, https: or
     * file:.
     */
    private String sBaseURL;
    /**
     * True when the address came from the user, by typing or by browsing to a local file, rather
     * than from a library, DAV or component pick. getImageTag then builds a plain src/alt tag from
     * the two fields.
     */
    private boolean bUserEntered = false;
    /**
     * The last address set by setSrcAndThumbnail. The focus-loss listener compares the field
     * against it to spot edits made without key presses.
     */
    private String sPickedSrc;

    /**
     * Reference to an HttpManager object which is designed to load the
     * image into memory on demand.
     */
    private HttpManager loader;

    /**
     * Receives the result of HttpManager's asynchronous image load. A load error shows a message
     * box and is then handled like a null image, which shows the broken-image label. Otherwise a
     * new label carrying the image as its icon replaces the preview view.
     */
    private ImageCallback finishedRunner = new ImageCallback() {
        public void imageLoaded(Image img, boolean errorOnLoading) {
            if (errorOnLoading) {
                JOptionPane.showMessageDialog(InsertServerImageAction.this,
                        Languages.getString(1534),
                        Languages.getString(1321), JOptionPane.ERROR_MESSAGE);
                img = null;
            }
            if (img == null) {
                //display broken image thing.
                displayFailureToLoadImage(Languages.getString(307));
            } else {
                Icon icon = new ImageIcon(img);

                // The old label must be removed before the field is reassigned, because afterwards
                // the reference to it is lost.
                previewScroll.remove(lblPreview);
                lblPreview = new JLabel(icon);
                previewScroll.setViewportView(lblPreview);
            }
        }

    };

    private Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.image.InsertServerImageAction");
    
    /**
     * Builds the whole dialog through jbInit at construction time. Any exception is only printed,
     * so a failure leaves the dialog partly built rather than failing the constructor.
     */
    public InsertServerImageAction(Frame owner, EditorCommandHandler edComm, String sBase, String windowTitle) {
        super(owner);

        edCommand = edComm;
        sBaseURL = sBase;
        _windowTitle = windowTitle;

        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public InsertServerImageAction(Frame owner, EditorCommandHandler edComm, String sBase) {
        this(owner, edComm, sBase, Languages.getString(90));
    }

    /**
     * Shared by the Cancel button and the Escape key registration, so both paths set CANCEL_OPTION
     * and dispose the dialog.
     */
    private ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jbtnCancel_actionPerformed(e);
        }
    };

    /**
     * Builds the dialog.
     */
    private void jbInit() throws Exception {

        UIUtils.registerEscape(this, cancelListener);
        // Each row is read by column index below: column 2 for src and column 8 for alt, per
        // CONFIG_ATTRIBUTES.
        serverData = edCommand.getPredefinedImageList();

        int tempInt = Array.getLength(serverData);
        imageLocations = new String[tempInt];
        imageAltText = new String[tempInt];

        // The loop reuses tempInt as its index after it served as the array length.
        for (tempInt = 0; tempInt < serverData.length; tempInt++) {
            imageLocations[tempInt] = serverData[tempInt][2];
            imageAltText[tempInt] = serverData[tempInt][8];
        }

        // Modal so that showing the dialog blocks the caller. The setting is applied again at the
        // end of jbInit, depending on testing mode.
        setModal(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        /**
         * Sets up the image tab selector.
         */
        switchLayout = new CardLayout();
        switchPanel = new JPanel(switchLayout);

        sidePanel = new JPanel ();
        sidePanel.setLayout(new GridBagLayout());
        sidePanel.setBackground(UIUtils.BTN_NORMAL_BG);
        sidePanel.setForeground(UIUtils.BTN_NORMAL_BG);
        sidePanel.setOpaque(true);
        sidePanel.setBorder(new BevelBorder(BevelBorder.LOWERED,
            UIUtils.PANEL_HIGHLIGHT, UIUtils.BTN_NORMAL_BG, UIUtils.PANEL_SHADOW, UIUtils.BTN_NORMAL_BG));

        // Puts each side button on its own full-width row. weighty stays 0 so the buttons keep
        // their preferred height until the filler panel added at the end takes the spare space.
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.weightx = 1.0;
        gbc2.weighty = 0.0;
        gbc2.fill = GridBagConstraints.BOTH;

        // One mouse listener is shared by all side buttons. Its runnable resets border and
        // background on the three built-in buttons; all three fields are assigned unconditionally
        // below, even when their source is not shown, so none is null by the time a mouse event
        // arrives.
        MouseListener mouseListener = new ImageSelectorButtonMouseListener(
            new Runnable() {
                public void run() {
                    jbtnLocalImage.setBorderPainted(false);
                    btnDAV.setBorderPainted(false);
                    btnLibrary.setBorderPainted(false);

                    jbtnLocalImage.setBackground(UIUtils.BTN_NORMAL_BG);
                    btnDAV.setBackground(UIUtils.BTN_NORMAL_BG);
                    btnLibrary.setBackground(UIUtils.BTN_NORMAL_BG);
                }
            }
        );

        // Created even when no library is configured. getImageTag calls isSelected on it, and an
        // unused button is never added to the group or selected, so it simply reads false.
        btnLibrary = new JToggleButton ();
        // The library card and button appear only when the configuration lists server images.
        if (edCommand.getConfig().getServerImageList().length > 0) {

            /**
             * Sets up the library panel.
             */
            tableModel.populateList();
            jTableLibraryImages = new JTable(tableModel);
            jTableLibraryImages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            //Modify how the headers are aligned for the table.
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)jTableLibraryImages.getTableHeader().getDefaultRenderer();
            renderer.setHorizontalAlignment(SwingConstants.LEADING);

            TableColumnModel columnModel = jTableLibraryImages.getColumnModel();

            TableColumn column1 = columnModel.getColumn(0);
            TableColumn column2 = columnModel.getColumn(1);
            column1.setPreferredWidth(58);
            column2.setPreferredWidth(174);

            jTableLibraryImages.addKeyListener(new InsertServerImageAction_jTable1_keyAdapter(this));

            listSelectionModel = jTableLibraryImages.getSelectionModel();
            // Each table selection change calls valueChanged, which copies that row's src and alt
            // into the fields and starts the preview.
            listSelectionModel.addListSelectionListener(this);

            jScrollPane1 = new JScrollPane(jTableLibraryImages);
            // Preferred height 0, so the scroll pane asks only for the table's width and takes its
            // height from the layout around it.
            jScrollPane1.setPreferredSize(new Dimension(jTableLibraryImages.getPreferredSize().width, 0));
            switchPanel.add(jScrollPane1, LIBRARY_ID);

            btnLibrary.setText(Languages.getString(9));
            // Like every source button's listener below, it clears the highlight on all other
            // buttons in the group, marks this one selected with its border shown, then brings its
            // card to the front.
            btnLibrary.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JToggleButton jtb = (JToggleButton) e.getSource();
                    Enumeration enumerator = buttonGroup1.getElements();
                    while (enumerator.hasMoreElements()) {
                        JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                        if (jtb != jtb2) {
                            jtb2.setBorderPainted(false);
                            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                        }
                    }
                    jtb.setSelected(true);		    
                    jtb.setBorderPainted(true);
                    switchLayout.show(switchPanel, LIBRARY_ID);
                }
            });
        try {
                btnLibrary.setIcon(new ImageIcon(
                        getClass().getResource("/com/lorvoria/editlive/java2/editor/images/imagelibrary.gif")));
            }
        catch (Exception e) {
                log.error("Failed to load image library image.", e);
            }

            btnLibrary.setPreferredSize(minButtonSize);
            btnLibrary.addMouseListener(mouseListener);
            btnLibrary.setHorizontalTextPosition(SwingConstants.CENTER);
            btnLibrary.setVerticalTextPosition(SwingConstants.BOTTOM);
            btnLibrary.setBorderPainted(true);
            // Under the Windows look and feel the button's own content-area painting is turned off
            // and the button made opaque, so the background colours set on it are what actually
            // shows.
            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                btnLibrary.setContentAreaFilled(false);
                btnLibrary.setOpaque(true);
            }

            // When present, the library is the initially selected source and its card is the first
            // one added.
            btnLibrary.setSelected(true);
            btnLibrary.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            btnLibrary.setBackground(UIUtils.BTN_SELECTED_BG);

            sidePanel.add(btnLibrary, gbc2);
            buttonGroup1.add(btnLibrary);
        }

        jbtnLocalImage = new JToggleButton();
        // Local images are hidden only when the config item equals "false", ignoring case; any
        // other value, including an empty one, shows the tab.
        if (!edCommand.getConfig().getItem("mediaSettings.images.allowLocalImages").equalsIgnoreCase("false")) {
            //Sets up the select from local tab.
            Box localPanel = Box.createVerticalBox();
            // The html prefix lets the label's text wrap inside the vertical box.
            localPanel.add(new JLabel("<html><body>" + Languages.getString(42)));

            JButton browse = new JButton(Languages.getString(28));
            // The Browse button opens the local file chooser through
            // jbtnLocalImage_actionPerformed.
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbtnLocalImage_actionPerformed(e);
                }
            });
            localPanel.add(browse);

            switchPanel.add(localPanel, LOCAL_ID);
            jbtnLocalImage.setText(Languages.getString(10));
            jbtnLocalImage.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JToggleButton jtb = (JToggleButton) e.getSource();
                    Enumeration enumerator = buttonGroup1.getElements();
                    while (enumerator.hasMoreElements()) {
                        JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                        if (jtb != jtb2) {
                            jtb2.setBorderPainted(false);
                            jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                        }
                    }
                    jtb.setSelected(true);		    
                    jtb.setBorderPainted(true);
                    switchLayout.show(switchPanel, LOCAL_ID); 
                }
            });
        try {
            jbtnLocalImage.setIcon(new ImageIcon(getClass().getResource(
                        "/com/lorvoria/editlive/java2/editor/images/mycomputer.gif")));
        } catch (Exception e) {
            log.error("Failed to load local file image.", e);
        }
        jbtnLocalImage.setPreferredSize(minButtonSize);
        jbtnLocalImage.addMouseListener(mouseListener);
        jbtnLocalImage.setHorizontalTextPosition(SwingConstants.CENTER);
        jbtnLocalImage.setVerticalTextPosition(SwingConstants.BOTTOM);
        jbtnLocalImage.setBorderPainted(false);
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            jbtnLocalImage.setContentAreaFilled(false);
            jbtnLocalImage.setOpaque(true);
        }
        jbtnLocalImage.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
        jbtnLocalImage.setBackground(UIUtils.BTN_NORMAL_BG);

        sidePanel.add(jbtnLocalImage, gbc2);
        buttonGroup1.add(jbtnLocalImage);
    }
        // Created unconditionally, like btnLibrary, because getImageTag calls btnDAV.isSelected
        // whether or not the DAV card exists.
        btnDAV = new JToggleButton ();

        /**
         * Sets up the DAV panel.
         */
        WebDavRepositoryLoader repositoryLoader = new WebDavRepositoryLoader(edCommand.getConfig(),
            "mediaSettings.images.webdav", edCommand.getPageURL());
        if (repositoryLoader.hasRepositories()) {
            // The MIME types and the name extensions below are handed to the browser so its
            // listings hold only these image types.
            String[] mimeFilters = {
                "image/jpeg",
                "image/pjpeg",
                "image/gif",
                "image/png",
                "image/tiff" };

            String[] nameFilters = {".jpg", ".jpeg", ".gif", ".png", ".tiff"};

            try {
                // Assigned through the class name, so this is a static field shared by every
                // WebdavResource, not a per-dialog setting.
                WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "image");

                WebDAVBrowser lBrowser
                    = new WebDAVBrowser(
                        edCommand.getThreadPool(),
                        "",
                        mimeFilters,
                        nameFilters,
                        null,
                        null
                    );

                browser = lBrowser;

                // Selections in the DAV browser reach valueChanged with the browser as the event
                // source.
                lBrowser.setListSelectionListener(this);

                repositoryLoader.load(lBrowser);
                // Sets the static WebdavSession client to the editor's shared HTTP client.
                WebdavSession.client = EditorCommandHandler.getHttpClient();
                ((JComponent)browser).setPreferredSize(((Component)browser).getMinimumSize());

                switchPanel.add((Component)browser, DAV_ID);

        try {
            btnDAV.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lorvoria/editlive/java2/editor/images/webdav.gif")));
            } catch (Exception e) {
            log.error("Failed to load web dav image.", e);
        }

        btnDAV.setPreferredSize(minButtonSize);
                btnDAV.addMouseListener(mouseListener);
                btnDAV.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JToggleButton jtb = (JToggleButton) e.getSource();
                        Enumeration enumerator = buttonGroup1.getElements();
                        while (enumerator.hasMoreElements()) {
                            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                            if (jtb != jtb2) {
                                jtb2.setBorderPainted(false);
                                jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                            }
                        }
                        jtb.setSelected(true);		    
                        jtb.setBorderPainted(true);
                        switchLayout.show(switchPanel, DAV_ID);
                ((WebDAVBrowser)browser).connect();
            }});

        btnDAV.setHorizontalTextPosition(SwingConstants.CENTER);
        btnDAV.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnDAV.setBorderPainted(false);
        btnDAV.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
                btnDAV.setBackground(UIUtils.BTN_NORMAL_BG);
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            btnDAV.setContentAreaFilled(false);
            btnDAV.setOpaque(true);
        }

        btnDAV.setText(Languages.getString(6));

        buttonGroup1.add(btnDAV);
                sidePanel.add(btnDAV, gbc2);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
    }

    }

        // Each entry is an Object[] holding a Class and that class's Object[] parameters. The
        // class needs a public constructor that takes a single Object[].
        List imageDialogComponents = edCommand.getImageDialogComponents();
        Iterator i = imageDialogComponents.iterator();
        while (i.hasNext()) {
            Object[] components = (Object[]) i.next();
            final Class idcClass = (Class) components[0];
            final Object[] params = (Object[]) components[1];

            try {
                // The Object[] class is looked up once and cached in the static objectArrayClass.
                // params is then wrapped in a new Object[] so that newInstance passes it as the
                // single constructor argument instead of spreading its elements.
                Constructor con = idcClass.getConstructor(objectArrayClass == null ? (objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass);
                final ImageDialogComponent imageDialogComponent =
                    (ImageDialogComponent) con.newInstance(new Object[] {params});
                // Gives the component this dialog as its ImageDialog, through which it can use
                // members such as setSrcFieldText.
                imageDialogComponent.setImageDialog(this);

                final JToggleButton btn = new JToggleButton();
                btn.setText(imageDialogComponent.getButtonText());

                // getButtonImage runs on a pool worker rather than during dialog construction; the
                // resulting icon is set back on the Swing event thread through invokeLater.
                Runnable loadIcon = new Runnable() {
                    public void run() {
                        final ImageIcon buttonImage = imageDialogComponent.getButtonImage();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                btn.setIcon(buttonImage);
                            }
                        });
                    }
                };

                // Hands the icon-loading runnable to a worker borrowed from the editor's thread
                // pool, so the button appears first and gets its icon later.
                edCommand.getThreadPool().borrowObject().setTask(loadIcon);

                btn.setPreferredSize(minButtonSize);
                btn.addMouseListener(mouseListener);
                btn.setHorizontalTextPosition(SwingConstants.CENTER);
                btn.setVerticalTextPosition(SwingConstants.BOTTOM);
                btn.setBorderPainted(false);
                btn.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
                UIUtils.setToggleButtonBackground(btn);
                buttonGroup1.add(btn);

                btn.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JToggleButton jtb = (JToggleButton) e.getSource();
                        Enumeration enumerator = buttonGroup1.getElements();
                        while (enumerator.hasMoreElements()) {
                            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                            if (jtb != jtb2) {
                                jtb2.setBorderPainted(false);
                                jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                            }
                        }
                        jtb.setSelected(true);
                        jtb.setBorderPainted(true);
                        // The card name is the component's hashCode string, the same key used when
                        // its panel is added to switchPanel below.
                        switchLayout.show(switchPanel, String.valueOf(imageDialogComponent.hashCode()));
                    }
                });

                sidePanel.add(btn, gbc2);
                // Lets getImageTag map the selected toggle button back to its component.
                customComponents.put(btn, imageDialogComponent);
                switchPanel.add(imageDialogComponent.getJComponent(), String.valueOf(imageDialogComponent.hashCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A filler panel with weighty 1 absorbs all extra vertical space, keeping the source
        // buttons packed at the top of the side panel.
        gbc2.weighty = 1.0;
        JPanel tmpPanel = new JPanel();
        tmpPanel.setOpaque(false);
        tmpPanel.setPreferredSize(new Dimension(0, 0));
        sidePanel.add(tmpPanel, gbc2);

        previewScroll = new JScrollPane();
        // Both scroll bars always show, so swapping preview labels of different sizes never
        // changes the space the preview takes.
        previewScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        previewScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        /**
         * Set up address and alt text fields.
         */
        altTextField.setEditable(true);
        // Preferred width 0 lets the field's width come from the horizontal fill set in
        // addLabelAndField rather than from its text.
        altTextField.setPreferredSize(new Dimension(0, (int) altTextField.getPreferredSize().getHeight()));

        lblAddress.setText(Languages.getString(14));
        addressField.setText("");
        addressField.setEditable(true);
        addressField.setPreferredSize(new Dimension(0, (int) addressField.getPreferredSize().getHeight()));
        // When user-specified addresses are disallowed the field is read-only and gets no key or
        // focus listeners, so only picks from a source can set it.
        if (edCommand.getConfig().getItem("mediaSettings.images.allowUserSpecified").equalsIgnoreCase("false")) {
            addressField.setEditable(false);
        } else {
            addressField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    jTextField1_keyPressed(e);
                }
            });
            // A picked address that was left unchanged, with bUserEntered clear, starts no reload,
            // so merely leaving the field after a pick does not fetch the same preview twice.
            addressField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Only an address typed, pasted or dropped in counts as the user's own.
                    if (bUserEntered || !addressField.getText().equals(sPickedSrc)) {
                        loadPreviewFromUserTyped();
                    }
                }
            });
        }

        setTitle(_windowTitle);

        jbtnOk.setText(Languages.getString(200));
        jbtnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnOk_actionPerformed(e);
            }
        });

        jbtnCancel.setText(Languages.getString(29));
        jbtnCancel.addActionListener(cancelListener);

        UIUtils.setButtonPrefSize(jbtnCancel, jbtnOk);
        String previewLabelText;
        // An empty switch panel means no source was set up, so the preview area shows a different,
        // centred html message.
        if (switchPanel.getComponentCount() > 0) {
            previewLabelText = Languages.getString(12);
        } else {
            previewLabelText = "<html><p align=center>" + Languages.getString(1544);
        }

        lblPreview.setHorizontalAlignment(SwingConstants.CENTER);
        lblPreview.setText(previewLabelText);
        previewScroll.setViewportView(lblPreview);

        jbtnOk.setDefaultCapable(true);
        // Pressing Enter anywhere in the dialog triggers OK, unless a key listener has already
        // changed the key code.
        getRootPane().setDefaultButton(jbtnOk);

        // The side panel spans three rows: the split pane, the address row and the alt row.
        gbc.gridheight = 3;  //the side panel spans three rows
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        /**
         * Set up the left hand panel with the buttons.
         */
        gbc.insets.top = 20;
        gbc.insets.left = 20;
        gbc.insets.bottom = 0;

        // The side panel is added only if at least one source button exists; otherwise the preview
        // alone is shown further down.
        if (buttonGroup1.getButtonCount() > 0) {
            contentPane.add(sidePanel, gbc);
        }

        gbc.insets.bottom = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;

        /**
         * Set up the split pane with the selection panel and the preview.
         */
        gbc.insets.left = 14;
        gbc.insets.right = 14;

        // With sources present, the split pane holds the cards and the preview. Their order is
        // swapped for right-to-left orientation so the cards stay on the leading side, and the 250
        // divider matches switchPanel's preferred width.
        if (buttonGroup1.getButtonCount() > 0) {
            gbc.insets.right = 20;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            previewScroll.setPreferredSize(new Dimension(200, 200));
            switchPanel.setPreferredSize(new Dimension(250, 200));
            if (getComponentOrientation().isLeftToRight()) {
            _split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    switchPanel,
                    previewScroll);
        } else {
            _split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    previewScroll,
                    switchPanel);
        }
            UIUtils.setComponentOrientation(_split);
            _split.setOneTouchExpandable(true);
            _split.setDividerLocation(250);
            contentPane.add(_split, gbc);
        }

        /**
         * Set up the preview panel.
         */
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 0;

        // Without a side panel, the left inset is raised to 20 to match the other dialog margins.
        adjustLeftInsetIfNoButtonsFound(gbc);

        gbc.insets.right = 20;
        // With no source buttons there is no split pane, so the preview gets its own full row at a
        // fixed 200 by 200 preferred size.
        if (buttonGroup1.getButtonCount() < 1) {
            previewScroll.setPreferredSize(new Dimension(200, 200));
            contentPane.add(previewScroll, gbc);
        }

        // Adds the address row and then the alt-text row, each with its label in the first column
        // and the field filling the rest.
        addLabelAndField(contentPane, gbc, lblAddress, addressField);
        addLabelAndField(contentPane, gbc, lblAltText, altTextField);

        /**
         * Set up buttons.
         */
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        gbc.insets.bottom = 20;
        gbc.insets.right = 0;

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.right = 20;
        // The OK/Cancel panel takes the last row, anchored to the trailing edge with no fill.
        contentPane.add(JComponentFactory.createButtonPanel(jbtnOk, jbtnCancel), gbc);
        // pack sets the preferred size first, so it stands if neither the configuration nor the
        // registry supplies a size.
        pack();

        //A dialog size set in the configuration takes precedence over the size stored in the registry.
        XMLConfig conf = edCommand.getConfig();
        // All three items must parse as integers; for example width 600, height 400 and split 250
        // give a 600x400 dialog that cannot be resized, with its divider at 250. Any exception
        // here, including a parse failure, falls back to the registry size.
        if (conf.getNodeFor("mediaSettings.images.imageDialog") != null) {
            try {
                int width = Integer.parseInt(conf.getItem("mediaSettings.images.imageDialog.width"));
                int height = Integer.parseInt(conf.getItem("mediaSettings.images.imageDialog.height"));
                int splitterWidth = Integer.parseInt(conf.getItem("mediaSettings.images.imageDialog.split"));
                setSize(new Dimension(width, height));
                _split.setDividerLocation(splitterWidth);
                setResizable(false);
            } catch (Exception e) {
			log.debug("Failed to load Dialog size from config file, attempting to load from Registry");
                loadSizeFromRegistry();
            }
        } else {
            loadSizeFromRegistry();
        }
        // The dialog is positioned only after its final size is known.
        UIUtils.positionDialog(this);

        // Buttons joined the group in the same order their cards joined switchPanel, and
        // CardLayout first shows the first card added. Highlighting the first button therefore
        // marks the source whose card is already visible.
        Enumeration enumerator = buttonGroup1.getElements();
        if (enumerator.hasMoreElements()) {
            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
            jtb2.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            jtb2.setBackground(UIUtils.BTN_SELECTED_BG);
            jtb2.setSelected(true);		    
            jtb2.setBorderPainted(true);
        }
        
        addressField.requestFocus();
        // Modal unless UIUtils is in testing mode, in which case showing the dialog does not
        // block.
        setModal(!UIUtils._testingMode);
        setNames();
    }

    /**
     * Lays out one row: the label in a relative column with left inset 14 (20 with no side panel)
     * and no fill change, then the field filling the rest of the row horizontally with right inset
     * 20. gbc is left with those values for the caller.
     */
    private void addLabelAndField(Container contentPane, GridBagConstraints gbc, JLabel label, JTextField textField) {
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;

        gbc.insets.top = 14;
        gbc.insets.left = 14;
        gbc.insets.right = 0;

        adjustLeftInsetIfNoButtonsFound(gbc);

        contentPane.add(label, gbc);
        gbc.insets.right = 20;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill =  GridBagConstraints.HORIZONTAL;
        contentPane.add(textField, gbc);
    }

    private void adjustLeftInsetIfNoButtonsFound(GridBagConstraints gbc) {
        if (buttonGroup1.getButtonCount() < 1) {
            gbc.insets.left = 20;
        }
    }

    /**
     * Gives the main components fixed names so they can be found by name. The table is named only
     * when the library source exists, because otherwise it is null.
     */
    private void setNames() {
        lblAddress.setName("lblAddress");
        addressField.setName("addressField");

        lblAltText.setName("lblAltText");
        altTextField.setName("altTextField");

        lblPreview.setName("previewLabel");

        jbtnOk.setName("okBtn");
        switchPanel.setName("switchPanel");

        if (jTableLibraryImages != null) {
            jTableLibraryImages.setName("jTableLibraryImages");
        }
    }

    /**
     * Loads the stored size from the registry.
     */
    private void loadSizeFromRegistry() {
        // Registry sizing always leaves the dialog resizable, unlike a size taken from the
        // configuration.
        setResizable(true);

        try {
            AbstractRegistry registry = EditorCommandHandler.getRegistry();
            String val =
                registry.getProperty(REGISTRY_DIALOG_SIZE + System.getProperty("user.name"));
            // A stored value such as "640,480" splits at the first comma into width "640" and
            // height "480". A value without a comma is ignored and the packed size stays.
            if (val != null && val.indexOf(",") >= 0) {
                String width = val.substring(0, val.indexOf(","));
                String height = val.substring(val.indexOf(",") + 1);
                setSize(new Dimension(Integer.parseInt(width), Integer.parseInt(height)));
            }

            val =
                registry.getProperty(REGISTRY_SPLITTER_LOCATION + System.getProperty("user.name"));
            // The splitter position is applied only when a value is stored and the split pane
            // exists. Any parse or registry failure in this block is logged at debug level and
            // leaves the current size.
            if (val != null && val.length() > 0 && _split != null) {
                _split.setDividerLocation(Integer.parseInt(val));
            }
        } catch (Exception ex) {
            log.debug("Failed to use users preferred Image Dialog size.", ex);
        }

        // Save size changes so they can be reapplied when the dialog opens again.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Dimension size = getSize();
                try {
                    AbstractRegistry registry = EditorCommandHandler.getRegistry();
                    registry.addProperty(REGISTRY_DIALOG_SIZE + System.getProperty("user.name"),
                        size.width + "," + size.height);
                } catch (Exception ex) {
                    log.debug("Failed to save frame size preference.", ex);
                }
            }
        });

        // Only when source buttons exist is there a split pane whose divider moves need saving.
        if (buttonGroup1.getButtonCount() > 0) {
            _split.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
	    	        if (evt.getPropertyName() == JSplitPane.DIVIDER_LOCATION_PROPERTY) {
	    	            Object location = evt.getNewValue();
	    	            try {
                            AbstractRegistry registry = EditorCommandHandler.getRegistry();
	    	                registry.addProperty(REGISTRY_SPLITTER_LOCATION + System.getProperty("user.name"),
	    	                    location.toString());
	    	            } catch (Exception ex) {
	    	                log.debug("Failed to save splitter location preference.", ex);
	    	            }
	    	        }
	            }
	        });
        }
    }

    void jbtnOk_actionPerformed(ActionEvent e) {
        // option is set before okButtonPressed so that getImageURL and getImageTag report the
        // choice as OK.
        option = JOptionPane.OK_OPTION;
        okButtonPressed();
    }

    void jbtnCancel_actionPerformed(ActionEvent e) {
        option = JOptionPane.CANCEL_OPTION;
        dispose();
    }

    /**
     * Runs the local image chooser for the stored editor's HTML pane. A chosen file becomes a
     * file: URI, which loadPreviewImage uses without the base URL. An OutOfMemoryError while
     * loading is caught and shown as a preview failure.
     */
    void jbtnLocalImage_actionPerformed(ActionEvent e) {
        btnDAV.setBorderPainted(false);
		jbtnLocalImage.setBorderPainted(false);

	        EPane storedEditor = edCommand.getStoredEditor();
	        InsertLocalImageAction localImageInsert = new InsertLocalImageAction((HTMLPane) storedEditor.getHTMLPane());

	        try {
	            File file = localImageInsert.callDialog(_windowTitle);
	            if (file != null) {
	                // Marked as user-entered, so getImageTag builds a plain src/alt tag for the
	                // local file instead of using a library row.
	                bUserEntered = true;
	                setSrcAndThumbnail(file.toURI().toString());
	            }
	        }
	        catch (Exception ex) {
                log.error("Exception while trying to " +
                    "insert a local image from the server image dialog.", ex);
	        } catch (OutOfMemoryError oome) {
            log.error("Unable to load local image", oome);
            displayFailureToLoadImage(Languages.getString(1585));
        }
    }

    /**
     * Every source pick clears bUserEntered. A null URL from the DAV browser is ignored. Any other
     * source is taken to be the library table, whose selected row supplies both src and alt.
     */
    public void valueChanged(ListSelectionEvent e) {
        bUserEntered = false;
        if (e.getSource() == browser) {
            final String selectedURL = ((WebDAVBrowser)browser).getSelectedURL();
            if (selectedURL != null) {
	            setSrcAndThumbnail(selectedURL);
            }
        } else {
            setSrcAndThumbnail(imageLocations[jTableLibraryImages.getSelectedRow()]);
            setAltText(imageAltText[jTableLibraryImages.getSelectedRow()]);
        }
    }

    /**
     * Returns the address field text only after OK; otherwise it returns an empty string.
     */
    public String getImageURL() {
    if (option == JOptionPane.OK_OPTION) {
        return addressField.getText();
    }
    return "";
    }

    /**
     * Without OK, it returns "". A user-entered address, or a non-empty address while DAV is
     * selected, gives for example "pics/a.gif" with alt "Logo" producing <img src="pics/a.gif"
     * alt="Logo" >. With the library selected and a row chosen, the row's attributes are used.
     * Otherwise a selected custom component maps the current src and alt to attributes; an empty
     * map leaves the result "".
     */
    public String getImageTag() {
        String returnString = "";
    if (option == JOptionPane.OK_OPTION) {
        if (bUserEntered || (btnDAV.isSelected() && !addressField.getText().equals(""))) {
                returnString = "<img src=\"" + addressField.getText() + "\" alt=\"" + altTextField.getText() + "\" >";
        } else {
                if (btnLibrary.isSelected()) {
                    if (jTableLibraryImages.getSelectedRow() != -1) {
                        returnString = constructHTMLTag(serverData[jTableLibraryImages.getSelectedRow()]);
                    }
                } else {
                    if (!addressField.getText().equals("")) {
                        Enumeration enumerator = buttonGroup1.getElements();
                        while (enumerator.hasMoreElements()) {
                            JToggleButton jtb = (JToggleButton) enumerator.nextElement();
                            if (jtb.isSelected() && customComponents.containsKey(jtb)) {
                                // Only buttons added for custom components are keys in
                                // customComponents. Any other selected button is skipped here.
                                ImageDialogComponent idc = (ImageDialogComponent) customComponents.get(jtb);
                                Map current = new HashMap();
                                current.put("src", addressField.getText());
                                current.put("alt", altTextField.getText());
                                // The component receives the current src and alt and returns the
                                // full attribute set. Each entry is written as key="value" in the
                                // map's iteration order.
                                Map m = idc.getAttributeMap(current);
                                StringBuffer sb = new StringBuffer("<img");
                                Iterator i = m.keySet().iterator();
                                while (i.hasNext()) {
                                    String s = (String) i.next();
                                    sb.append(" ");
                                    sb.append(s);
                                    sb.append("=\"");
                                    sb.append((String) m.get(s));
                                    sb.append("\"");
                                }
                                if (!sb.toString().equals("<img")) {
                                    sb.append(" >");
                                    returnString = sb.toString();
                                }
                            }
                        }
                    }
                }
            }
        }
        return returnString;
    }

    /**
     * Emits columns 2 onward by name from CONFIG_ATTRIBUTES and skips empty values. A non-empty
     * alt is replaced by the alt field's text. For example
     * {"n","d","a.gif","20","","","","0","x",""} gives <img src="a.gif" height="20" border="0"
     * alt="..."> with the field text as alt. A row with an empty alt gets no alt, whatever the
     * field holds.
     */
    private String constructHTMLTag(String[] settings) {
    String constructHTMLTag = "<img ";

    for (int i = 2; i < settings.length; i++) {
        String currentKey = CONFIG_ATTRIBUTES[i];
        String currentAttrib = settings[i];

        if (!currentAttrib.equals("")) {
        if (currentKey.equals("alt")) {
            currentAttrib = altTextField.getText();
        }

        constructHTMLTag += currentKey + "=\"" + currentAttrib + "\" ";
        }
    }

    //Remove the extra whitespace on the end of our HTML IMG tag just before we add the ">"
    constructHTMLTag = constructHTMLTag.trim();
    constructHTMLTag += ">";

    return constructHTMLTag;

    }

    /**
     * Addresses without an http:, https: or file: prefix are resolved against sBaseURL. Each call
     * creates a fresh HttpManagerImpl that reports to finishedRunner. A bad URL is only logged and
     * leaves the current preview as it is.
     */
    private void loadPreviewImage(String sURL) {
        try {
            if (!sURL.startsWith("http:")
                && !sURL.startsWith("https:")
                && !sURL.startsWith("file:")) {
                sURL = URLUtils.combineURL(sBaseURL, sURL);
            }
            URL imageURL = new URL(sURL);
            loader = new HttpManagerImpl();
            loader.getImageAsync(imageURL, edCommand.getThreadPool(), finishedRunner);
        } catch (Exception e) {
            log.error("Failed to load image preview.", e);
        }
    }

    /**
     * Any key marks the address as the user's own. For Enter, the key code is changed to undefined
     * before loading the preview, so Enter handling that runs after the listeners, such as the
     * default OK button, does not see it.
     */
    void jTextField1_keyPressed(KeyEvent e) {
        bUserEntered = true;
        if (e.getKeyCode()== KeyEvent.VK_ENTER) {
            e.setKeyCode(KeyEvent.VK_UNDEFINED);
            loadPreviewFromUserTyped();
        }
    }

    /**
     * Blank or whitespace-only text starts no load. Otherwise the flag is set after the load
     * starts, so the tag is later built from the typed address.
     */
    private void loadPreviewFromUserTyped() {
        try {
            String sURL = addressField.getText();
            if (!sURL.trim().equals("")) {
                loadPreviewImage(sURL);
				        bUserEntered = true;
            }
        }
        catch (Exception exp) {
            log.error("An invalid image URL was specified.", exp);
        }
    }

    /**
     * A read-only two-column model showing each serverData row's name and description. It holds
     * zero rows until populateList is called, and jbInit calls it only when the library exists.
     */
    class ServerImageTableModel extends AbstractTableModel {

    String tempString = new String();
    String[] columnNames = {
        Languages.getString(82),
        Languages.getString(56)
    };
    String[][] tableData = new String[0][0];

    public void populateList() {
        // Sized from serverData, so table row indices match serverData, imageLocations and
        // imageAltText indices.
        tableData = new String[serverData.length][2];

        for (int tempInt = 0; tempInt < serverData.length; tempInt++) {
            tableData[tempInt][0] = serverData[tempInt][0];
            tableData[tempInt][1] = serverData[tempInt][1];
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return tableData.length;
    }

    public Object getValueAt(int row, int col) {
        return tableData[row][col];
    }

    public boolean isCellEditable(int x, int y) {
        return false;
    }
    }

    /**
     * On Enter in the library table, if the preview label still shows one of the two initial
     * texts, it loads the selected row's image; otherwise it clicks OK. The key code is changed
     * first so Enter is not also handled as the dialog's default-button key.
     */
    void jTable1_keyPressed(KeyEvent e) {
        if (e.getKeyCode()== KeyEvent.VK_ENTER) {
            e.setKeyCode(KeyEvent.VK_UNDEFINED);
            //if no preview is shown yet load it, otherwise press the OK button to imitate a return
            if ((lblPreview.getText() == Languages.getString(11)) || (lblPreview.getText() == Languages.getString(12))) {
                try {
                    String sURL = imageLocations[jTableLibraryImages.getSelectedRow()];
                    if (!sURL.startsWith("http:") && !sURL.startsWith("https:")) {
                        sURL = URLUtils.combineURL(sBaseURL, sURL);
                    }
                    loadPreviewImage(sURL);
                }
                catch (Exception exp) {
                    log.error("An invalid image URL was specified.", exp);
                }
            } else {
                jbtnOk.doClick();
            }
        }
    }

    /**
     * Lets a custom component set the address: the flag is cleared so the result counts as a pick,
     * not as user input.
     */
    public void setSrcFieldText(String src) {
        bUserEntered = false;
        setSrcAndThumbnail(src);
    }

    private void setSrcAndThumbnail(String src) {
        addressField.setText(src);
        // Records the picked address so the focus-loss listener does not mistake it for a user
        // edit.
        sPickedSrc = src;
        loadPreviewImage(src);
    }

    private void setAltText(String altText) {
        altTextField.setText(altText);
    }

    /**
     * The base dialog is disposed first, then each custom component gets cleanUp. Cancel also ends
     * up here.
     */
    public void dispose() {
        super.dispose();

        if (customComponents != null) {
            Iterator i = customComponents.values().iterator();
            while (i.hasNext()) {
                ImageDialogComponent idc = (ImageDialogComponent) i.next();
                idc.cleanUp();
            }
        }
    }

    /**
     * Builds a centred html failure label, with the broken-image icon when it can be loaded and
     * the text placed under it. The label's preferred width is set to the viewport width so the
     * message centres across the visible preview area.
     */
    private void displayFailureToLoadImage(String failureMessage) {
        failureMessage = "<html><p align=center>" + failureMessage;
        Icon icon = null;
        try {
            icon = LorvoriaImageView.getBrokenImage();
        } catch (IOException e) {
            log.debug("Failed to load broken image icon.");
        }
        previewScroll.remove(lblPreview);

        if (icon != null) {
            lblPreview = new JLabel(failureMessage, icon,
                SwingConstants.CENTER);
        } else {
            lblPreview = new JLabel(failureMessage,
                SwingConstants.CENTER);
        }        

        Dimension d = lblPreview.getPreferredSize();
        int width = previewScroll.getViewport().getWidth();
        lblPreview.setPreferredSize(new Dimension(width, (int) d.getHeight()));
        lblPreview.setHorizontalTextPosition(SwingConstants.CENTER);
        lblPreview.setVerticalTextPosition(SwingConstants.BOTTOM);

        previewScroll.setViewportView(lblPreview);
    }

    /**
     * Lazily filled cache of the Object[] class used to look up custom component constructors.
     */
    static Class objectArrayClass;
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying the original exception
     * as its cause.
     */
    static Class loadClass(String className) {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
    }
    
}
