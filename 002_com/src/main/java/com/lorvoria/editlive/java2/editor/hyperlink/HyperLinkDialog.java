/*
 * Builds and runs a modal dialog in which the user picks a hyperlink address, display text, screen
 * tip and target frame, then hands them back as an attribute map. Before any layout is built,
 * populateLists walks the HTML body and fills shared collections with document hrefs, mailto hrefs
 * and bookmark or heading targets, which the inner web page, anchor and email panels read when
 * they are initialised. A column of toggle buttons switches a card panel between those panels, an
 * optional WebDAV browser and any reflectively created custom components. The built-in panels and
 * the browser write their choice into the single address field. Once the modal dialog closes, the
 * caller reads getOption, getDisplayText and getAttributeMap, and the last of these may insert a
 * heading bookmark into the document.
 */
package com.lorvoria.editlive.java2.editor.hyperlink;

import org.apache.commons.httpclient.Header;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.apache.webdav.lib.WebdavResource;
import com.lorvoria.apache.webdav.lib.WebdavSession;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.custom.HyperlinkDialog;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.java2.URLUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.webdav.WebDAVBrowser;
import com.lorvoria.editlive.java2.webdav.WebDavRepositoryLoader;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.ImageSelectorButtonMouseListener;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Hyperlink Dialog. This dialog is used for setting the href attribute of the
 * link tag.
 * <br>
 * If no link is given, a valid URL found in the clipboard is used.
 * Links can be picked in several ways:
 * 1. Links already used in the document or a predefined hyperlink list <br>
 * 2. An anchor or heading from the places in the document <br>
 * 3. An email address from a list of email names <br>
 * 4. A WebDAV repository or a custom dialog component
 *
 * @see com.lorvoria.editlive.common.EditorCommandHandler
 */

public class HyperLinkDialog extends JDialog implements ActionListener, ListSelectionListener, HyperlinkDialog {
    private static Log log = LogFactory.getLog(HyperLinkDialog.class.getName());

    /**
     * Card names for switchPanel; the toggle button handlers and setHyperLink pass these same
     * strings to switchLayout.show, so a renamed key must change in both places or the card
     * silently stays put.
     */
    private static final String ANCHOR_ID = "anchor";
    private static final String WEB_ID = "web";
    private static final String EMAIL_ID = "email";
    private static final String DAV_ID = "dav";

    //Response from the dialog
    int option = JOptionPane.CANCEL_OPTION;
    /**
     * Shared by the web page, anchor and email panels so that the card panel keeps one size
     * whichever card is showing.
     */
    private static final Dimension PREFERRED_PANE_SIZE = new Dimension(340, 220);
    JPanel switchPanel;
    private CardLayout switchLayout;
    /**
     * Holds the WebDAVBrowser only when the WebDAV repository loader reports repositories, and
     * stays null otherwise; valueChanged compares event sources against it by identity.
     */
    private Object browser;
    JPanel sidePanel;
    JPanel auxPanel;
    private CardLayout auxLayout;
    /**
     * The four built-in source buttons; jbInit adds them all to buttonGroup1, so selecting one
     * deselects the others and the custom component buttons.
     */
    private JToggleButton jbtnWebDAV = new JToggleButton();
    JToggleButton jbtnPage = new JToggleButton();
    private JToggleButton jbtnEmail = new JToggleButton();
    private JToggleButton jbtnAnchor = new JToggleButton();
    private ButtonGroup buttonGroup1 = new ButtonGroup();
    private WebPagePanel webPanel = new WebPagePanel();
    private AnchorPanel anchorPanel = new AnchorPanel();
    private EmailPanel emailPanel = new EmailPanel();
    /**
     * Fixed size given as preferred, minimum, maximum and current size to each side button, so
     * that the GridBag column of buttons stays uniform.
     */
    private Dimension prefButtonSize = new Dimension(85, 75);
    private JPanel spacer = new JPanel();
    JLabel lblAddress = new JLabel(Languages.getString(14));
    /**
     * The one address field the dialog reads back: getHyperLink trims its text, and the anchor,
     * email, web page and WebDAV selections all write into it.
     */
    private JTextField txtAddress = JComponentFactory.createTextField("http://", lblAddress);
    /**
     * Custom components in creation order; the button handlers walk it to switch every component
     * except the chosen one inactive.
     */
    private ArrayList hdcArray = new ArrayList();
    JTextPane htmlPane;
    /**
     * Sorted, duplicate-free set of non-mailto hrefs found in the document body, shown by the web
     * page panel when its current-document button is selected.
     */
    Set linksInDocumentList = new TreeSet();
    /**
     * Filled in document order with Bookmark objects for headings and anchors, and with raw ID
     * attribute values for headings that carry an id; the anchor panel lists it as given.
     */
    LinkedList anchorsInDocumentList = new LinkedList();
    /**
     * Mailto hrefs from the document that are not already predefined; the email panel later adds
     * the predefined display names to the same sorted set.
     */
    Set emailsInDocumentList = new TreeSet();
    JLabel lblLinkTo = new JLabel();
    JLabel lblText = new JLabel();
    JTextField jtxtDisplayText = JComponentFactory.createTextField();
    JButton jbtnScreenTip = new JButton();
    JButton jbtnCancel = new JButton();
    JButton jbtnOk = new JButton();
    /**
     * Screen tip text, written by the screen tip dialog and the web page panel, and copied into
     * the title attribute by updateLinkAttributes when it is not empty.
     */
    String screenTipStr = "";
    EditorCommandHandler edCommand;
    JComboBox jComboTarget = new JComboBox();
    /**
     * Rows read by the web page panel, with column 0 the list label, 1 the address, 2 the screen
     * tip and 3 the target; it stays null until the predefined list button is pressed.
     */
    String[][] predefinedHyperlinks;
    String[][] predefinedMailTos;
    /**
     * Column 1 of every predefined mailto row, used by addAnchorBookmark to keep predefined links
     * out of the document email list.
     */
    private Set predefinedMailLinks = new HashSet();

    JSeparator jSeparator1 = new JSeparator();
    JSeparator jSeparator2 = new JSeparator();
    JLabel lblTarget = new JLabel();
    /**
     * One listener serves both the Cancel button and the Escape key registration, so both paths
     * end in dispose.
     */
    private ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            jbtnCancel_actionPerformed(e);
        }
    };
    /**
     * Maps each custom toggle button to its HyperlinkDialogComponent; getAttributeMap looks up the
     * selected button here and dispose calls cleanUp on every value.
     */
    private HashMap customComponents = new HashMap();
    /**
     * Map returned by getAttributeMap for the built-in sources; updateLinkAttributes refreshes it
     * in place, and setAttributeMap can replace it with a caller-supplied HashMap.
     */
    private HashMap linkAttributes = new HashMap();
    private DocumentModifier _documentModifier;
    private Runnable changeState;
    private ImageSelectorButtonMouseListener imageSelectorButtonMouseListener;

    Box _targetFrameBox;

    /**
     * Create a new HyperLinkDialog
     *
     * @param owner the window that owns this hyperlink
     */
    public HyperLinkDialog(Frame owner, DocumentModifier modifier, JTextPane hPane, EditorCommandHandler edComm) {
        // Stores the collaborators first because populateLists and jbInit both read edCommand and
        // htmlPane; any exception during setup is printed and leaves a partly built dialog.
        super(owner);
        _documentModifier = modifier;
        edCommand = edComm;
        htmlPane = hPane;

        // Resets the four built-in buttons to the unselected look; it is handed to the shared
        // mouse listener that all side buttons use.
        changeState = new Runnable() {
            public void run() {
                jbtnPage.setBorderPainted(false);
                jbtnEmail.setBorderPainted(false);
                jbtnAnchor.setBorderPainted(false);
                jbtnWebDAV.setBorderPainted(false);
                jbtnPage.setBackground(UIUtils.BTN_NORMAL_BG);
                jbtnEmail.setBackground(UIUtils.BTN_NORMAL_BG);
                jbtnAnchor.setBackground(UIUtils.BTN_NORMAL_BG);
                jbtnWebDAV.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        };


        imageSelectorButtonMouseListener = new ImageSelectorButtonMouseListener(changeState);

        try {
            // Must run before jbInit, because the panels' own jbInit methods copy the link, anchor
            // and email collections into their lists at that moment.
            populateLists();
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Create The Dialog.
     */
    private void jbInit() throws Exception {

        log.debug("beginning init");
        // Binds Escape to the same cancel listener as the Cancel button.
        UIUtils.registerEscape(this, cancelListener);

        // Determine if the Hyperlink Dialog should allow the user
        // to modify the link text based on the size of the selection.
        int selectionStart = htmlPane.getSelectionStart();
        int selectionEnd = htmlPane.getSelectionEnd();
        // Measured before any layout work and used further down to decide whether the display text
        // may be edited.
        int selectionSize = selectionEnd - selectionStart;


        // Set the main panel
        this.setModal(true);
        this.setResizable(false);

        //Set up text boxes
        txtAddress.setPreferredSize(new Dimension(0, (int) txtAddress.getPreferredSize().getHeight()));
        // A zero preferred width makes the text fields take their width from the GridBag
        // constraints rather than from their text.
        jtxtDisplayText.setPreferredSize(new Dimension(0, (int) jtxtDisplayText.getPreferredSize().getHeight()));


        //creating the card layout
        switchLayout = new CardLayout();
        // Cards are added below under the WEB_ID, ANCHOR_ID, EMAIL_ID and DAV_ID keys, each only
        // when that source is enabled, and custom components are added under their class names.
        switchPanel = new JPanel(switchLayout);
        getContentPane().add(switchPanel);
        //creating the target panel

        auxLayout = new CardLayout();
        // Holds the "target" card, the frame target box, when it was created, and a "blank" card
        // that hides it for sources where a target makes no sense.
        auxPanel = new JPanel(auxLayout);

        XMLConfig config = edCommand.getConfig();
        // The target frame box is created only when the config is missing or strict XHTML
        // filtering is not set to true, so under strict XHTML no "target" card exists.
        if (config == null || !"true".equalsIgnoreCase(config.getItem("htmlFilter.xhtmlStrict"))) {
            createTargetFrameBox();
        }

        auxPanel.add(new JPanel(), "blank");
        getContentPane().add(auxPanel);
        // When no "target" card was added, CardLayout.show finds no match and the blank card stays
        // visible.
        auxLayout.show(auxPanel, "target");

        // Each panel is initialised and added as a card only if its list is enabled in config, and
        // the later side button and selection logic repeats the same checks.
        if (isHyperlinkListEnabled()) {
            webPanel.jbInit();
            switchPanel.add(webPanel, WEB_ID);
        }
        if (isPlacesInDocumentListEnabled()) {
            anchorPanel.jbInit();
            switchPanel.add(anchorPanel, ANCHOR_ID);
        }
        if (isMailtoListEnabled()) {
            emailPanel.jbInit();
            switchPanel.add(emailPanel, EMAIL_ID);
        }


        sidePanel = new JPanel();
        sidePanel.setBackground(UIUtils.BTN_NORMAL_BG);
        sidePanel.setBorder(new BevelBorder(BevelBorder.LOWERED, UIUtils.PANEL_HIGHLIGHT, UIUtils.BTN_NORMAL_BG,
                UIUtils.PANEL_SHADOW, UIUtils.BTN_NORMAL_BG));

        jbtnPage.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));

        // Under the Windows look and feel the content area is left unfilled but the button is
        // opaque, so the background colours set here and in the handlers are what shows.
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            jbtnPage.setContentAreaFilled(false);
            jbtnPage.setOpaque(true);
        }

        jbtnPage.setBorderPainted(true);

        jbtnPage.setVerticalTextPosition(SwingConstants.BOTTOM);
        jbtnPage.setHorizontalTextPosition(SwingConstants.CENTER);
        jbtnPage.setText(Languages.getString(4));
        jbtnPage.setBackground(UIUtils.BTN_SELECTED_BG);
        try {
            jbtnPage.setIcon(new ImageIcon(getClass()
                    .getResource("/com/lorvoria/editlive/java2/editor/images/existingfile.gif")));
        } catch (Exception e) {
            log.error("Failed to load web page image.", e);
        }
        jbtnPage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnPage_actionPerformed(e);
            }
        });
        jbtnPage.addMouseListener(imageSelectorButtonMouseListener);

        jbtnEmail.setText(Languages.getString(8));
        jbtnEmail.setBackground(UIUtils.BTN_NORMAL_BG);
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            jbtnEmail.setContentAreaFilled(false);
            jbtnEmail.setOpaque(true);
        }
        jbtnEmail.setBorderPainted(false);
        jbtnEmail.setVerticalTextPosition(SwingConstants.BOTTOM);
        jbtnEmail.setHorizontalTextPosition(SwingConstants.CENTER);
        try {
            jbtnEmail.setIcon(new ImageIcon(getClass()
                    .getResource("/com/lorvoria/editlive/java2/editor/images/emailaddress.gif")));
        } catch (Exception e) {
            log.error("Failed to load email image.", e);
        }
        jbtnEmail.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnEmail_actionPerformed(e);
            }
        });

        jbtnEmail.addMouseListener(imageSelectorButtonMouseListener);

        jbtnAnchor.setText(Languages.getString(5));
        jbtnAnchor.setBorderPainted(false);
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            jbtnAnchor.setContentAreaFilled(false);
            jbtnAnchor.setOpaque(true);
        }
        jbtnAnchor.setBorder(BorderFactory.createLoweredBevelBorder());
        jbtnAnchor.setVerticalTextPosition(SwingConstants.BOTTOM);
        jbtnAnchor.setHorizontalTextPosition(SwingConstants.CENTER);
        try {
            jbtnAnchor.setIcon(new ImageIcon(getClass()
                    .getResource("/com/lorvoria/editlive/java2/editor/images/currentdoc.gif")));
        } catch (Exception e) {
            log.error("Failed to load anchor image.", e);
        }
        jbtnAnchor
                .setActionCommand("<html>" + "  <p align=center><font color=white size=2 face=\"Control\">Places in Document</font>");
        jbtnAnchor.setBackground(UIUtils.BTN_NORMAL_BG);
        jbtnAnchor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnAnchor_actionPerformed(e);
            }
        });

        jbtnAnchor.addMouseListener(imageSelectorButtonMouseListener);

        jbtnWebDAV.addMouseListener(imageSelectorButtonMouseListener);
        jbtnWebDAV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnWebDAV_actionPerformed(e);
            }
        });
        if (UIManager.getLookAndFeel().getName().equals("Windows")) {
            jbtnWebDAV.setContentAreaFilled(false);
            jbtnWebDAV.setOpaque(true);
        }
        try {
            jbtnWebDAV.setIcon(new ImageIcon(getClass().getResource(
                    "/com/lorvoria/editlive/java2/editor/images/webdav.gif")));
        } catch (Exception e) {
            log.error("Failed to load web dav image.", e);
        }
        jbtnWebDAV.setHorizontalTextPosition(SwingConstants.CENTER);
        jbtnWebDAV.setVerticalTextPosition(SwingConstants.BOTTOM);
        jbtnWebDAV.setBorderPainted(false);
        jbtnWebDAV.setBorder(BorderFactory.createLoweredBevelBorder());
        jbtnWebDAV.setBackground(UIUtils.BTN_NORMAL_BG);
        jbtnWebDAV.setText(Languages.getString(7));

        jbtnPage.setPreferredSize(prefButtonSize);
        jbtnEmail.setPreferredSize(prefButtonSize);
        jbtnAnchor.setPreferredSize(prefButtonSize);
        jbtnWebDAV.setPreferredSize(prefButtonSize);

        jbtnPage.setMaximumSize(prefButtonSize);
        jbtnEmail.setMaximumSize(prefButtonSize);
        jbtnAnchor.setMaximumSize(prefButtonSize);
        jbtnWebDAV.setMaximumSize(prefButtonSize);
        jbtnPage.setMinimumSize(prefButtonSize);
        jbtnEmail.setMinimumSize(prefButtonSize);
        jbtnAnchor.setMinimumSize(prefButtonSize);
        jbtnWebDAV.setMinimumSize(prefButtonSize);
        jbtnPage.setSize(prefButtonSize);
        jbtnEmail.setSize(prefButtonSize);
        jbtnAnchor.setSize(prefButtonSize);
        jbtnWebDAV.setSize(prefButtonSize);
        sidePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.BOTH;
        // The side buttons are added in this order, page, email, anchor, and then WebDAV below,
        // which sets their top-to-bottom order in the column.
        if (isHyperlinkListEnabled()) sidePanel.add(jbtnPage, gbc);
        if (isMailtoListEnabled()) sidePanel.add(jbtnEmail, gbc);
        if (isPlacesInDocumentListEnabled()) sidePanel.add(jbtnAnchor, gbc);

        WebDavRepositoryLoader repositoryLoader = new WebDavRepositoryLoader(edCommand.getConfig(),
                "hyperlinks.webdav", edCommand.getPageURL());
        // WebDAV support is added only when the loader finds repositories under the
        // hyperlinks.webdav config key.
        if (repositoryLoader.hasRepositories()) {
            // Both assignments set static fields, so every WebDAV session and resource in the
            // process uses this HTTP client and extra header from now on.
            WebdavSession.client = EditorCommandHandler.getHttpClient();
            WebdavResource._extraHeader = new Header("Lorvoria-Dialog", "hyperlink");
            WebDAVBrowser browser = new WebDAVBrowser(edCommand.getThreadPool(), "", null, null, null, null);
            browser.setName("WebDAVBrowser");
            this.browser = browser;
            browser.setListSelectionListener(this);
            // The loader fills the browser with its repositories; the browser connects only later,
            // when its side button is pressed.
            repositoryLoader.load(browser);

            switchPanel.add((Component) this.browser, DAV_ID);
            sidePanel.add(jbtnWebDAV, gbc);
        }

        // When every source is disabled and no repository exists, a fixed rigid area keeps the
        // card panel from collapsing to zero size.
        if (switchPanel.getComponentCount() == 0) {
            Component blankLabel = Box.createRigidArea(new Dimension(337, 50));
            switchPanel.add(blankLabel, "blank");
        }

        // Grouping makes selection exclusive; custom component buttons are added to the same group
        // later, so getAttributeMap can scan this one group for the selected button.
        buttonGroup1.add(jbtnEmail);
        buttonGroup1.add(jbtnAnchor);
        buttonGroup1.add(jbtnPage);
        buttonGroup1.add(jbtnWebDAV);

        log.debug("Default components created");

        // Set the layout

        this.getContentPane().setLayout(null);
        this.setModal(true);
        this.setTitle(Languages.getString(271));
        lblText.setText(Languages.getString(242));

        jbtnScreenTip.setText(Languages.getString(273));
        jbtnScreenTip.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnScreenTip_actionPerformed(e);
            }
        });

        jbtnCancel.setText(Languages.getString(29));
        jbtnCancel.addActionListener(cancelListener);

        jbtnOk.setText(Languages.getString(200));
        jbtnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnOk_actionPerformed(e);
            }
        });

        UIUtils.setButtonPrefSize(jbtnOk, jbtnCancel);
        JComponent buttons = JComponentFactory.createButtonPanel(jbtnOk, jbtnCancel);
        buttons.setName("buttons");


        // Set up the target dropdown box
        lblTarget.setText(Languages.getString(241));
        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jComboTarget.setEditable(true);
        jComboTarget.getEditor().getEditorComponent().setName("jComboTargetEditField");

        jComboTarget.addItem(Languages.getString(1));
        jComboTarget.addItem(Languages.getString(217));
        jComboTarget.addItem(Languages.getString(258));
        jComboTarget.addItem(Languages.getString(116));
        jComboTarget.addItem(Languages.getString(203));

        UIUtils.setPrefSize(jComboTarget, jbtnScreenTip, UIUtils.BUTTON_SIZE, true, false);
        // The first enabled source is selected in the order page, email, anchor, WebDAV; doClick
        // inside selectToggleButton runs its handler, so the matching card is shown as well.
        if (isHyperlinkListEnabled())
            selectToggleButton(jbtnPage);
        else if (isMailtoListEnabled())
            selectToggleButton(jbtnEmail);
        else if (isPlacesInDocumentListEnabled())
            selectToggleButton(jbtnAnchor);
        else if (repositoryLoader.hasRepositories()) selectToggleButton(jbtnWebDAV);
        jbtnOk.setDefaultCapable(true);
        this.getRootPane().setDefaultButton(jbtnOk);

        // Disable the link text field if the selection contains an image.
        boolean isImage = false;
        // The selection is treated as an image if the element at the caret is an IMG, or if any
        // character element inside the selection is one.
        if (((HTMLDocument) htmlPane.getDocument()).getCharacterElement(htmlPane.getSelectionStart())
                .getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.IMG) {
            for (int i = 0; i < selectionSize; i++) {
                AttributeSet attr = ((HTMLDocument) htmlPane.getDocument()).getCharacterElement(htmlPane
                        .getSelectionStart()
                        + i).getAttributes();
                if (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
                    isImage = true;
                    break;
                }
            }
        } else {
            isImage = true;
        }
        // For example, a selection from offset 10 to offset 60 has size 50, which is over 37, so
        // the display text field is disabled and greyed even when it holds no image.
        if (isImage || // Disable editing link text if an image was found.
                selectionSize > 37) // Disable editing link text if
        // selection is larger than 37
        {
            Color disabledColor = new Color(192, 192, 192);
            jtxtDisplayText.setEnabled(false);
            jtxtDisplayText.setBackground(disabledColor);
        }
        // The content pane is laid out as a grid: the side button column spans several rows on the
        // left, with the link text, card panel, target box, address field and OK and Cancel
        // buttons placed to its right using RELATIVE rows and REMAINDER widths.
        getContentPane().setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.gridheight = 5;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 20;
        getContentPane().add(sidePanel, gbc);
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.right = 12;
        getContentPane().add(lblLinkTo, gbc);
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        getContentPane().add(jSeparator1, gbc);
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 6;
        getContentPane().add(lblText, gbc);
        gbc.gridy = 1;
        gbc.insets.top = 0;
        getContentPane().add(jtxtDisplayText, gbc);
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 0;
        getContentPane().add(spacer, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 12;
        gbc.insets.right = 20;
        getContentPane().add(jbtnScreenTip, gbc);
        gbc.weightx = 1;
        gbc.insets.top = 14;
        gbc.insets.left = 8;
        gbc.insets.bottom = 14;
        getContentPane().add(jSeparator2, gbc);
        gbc.gridwidth = 3;
        gbc.gridheight = 2;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        getContentPane().add(switchPanel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets.left = 12;
        gbc.insets.right = 20;
        getContentPane().add(auxPanel, gbc);
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 8;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        getContentPane().add(lblAddress, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.insets.left = 0;
        gbc.insets.right = 20;
        getContentPane().add(txtAddress, gbc);
        gbc.gridheight = 0;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        gbc.insets.bottom = 20;

        getContentPane().add(buttons, gbc);
        // Separate constraints for the custom component buttons, so that they stack one per row in
        // the side column like the built-in buttons.
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridwidth = GridBagConstraints.REMAINDER;
        gbc2.weightx = 1;
        gbc2.weighty = 0;
        gbc2.fill = GridBagConstraints.BOTH;
        // Add buttons for custom components registered with the editor.
        createHyperlinkDialogComponents(gbc2);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        // An empty panel with zero preferred size and full vertical weight is added last, taking
        // up the spare height so the buttons stay at the top of the column.
        JPanel space = new JPanel();
        space.setPreferredSize(new Dimension(0, 0));
        space.setOpaque(false);
        sidePanel.add(space, gbc);

        // Packing must come before positioning, because positionDialog works on the final dialog
        // size.
        pack();
        UIUtils.positionDialog(this);
        setNames();
        // Focus starts in the address field, which setHyperLink may later fill from the existing
        // link or the clipboard.
        txtAddress.requestFocus();

        log.debug("Hyperlink Dialog init complete");
    }

    private void createTargetFrameBox() {
        // The label and combo are stacked vertically, left-aligned, with glue under them so they
        // sit at the top of the "target" card.
        _targetFrameBox = Box.createVerticalBox();
        _targetFrameBox.setName("pTemp");

        lblTarget.setText(Languages.getString(241));

        lblTarget.setAlignmentX(Component.LEFT_ALIGNMENT);
        jComboTarget.setAlignmentX(Component.LEFT_ALIGNMENT);

        _targetFrameBox.add(lblTarget);
        _targetFrameBox.add(jComboTarget);
        _targetFrameBox.add(Box.createVerticalGlue());

        auxPanel.add(_targetFrameBox, "target");
    }

    private void selectToggleButton(JToggleButton curButton) {
        // doClick fires the button's action listener, which switches the card, and then the
        // selected colour and line border are applied on top.
        curButton.doClick();
        curButton.setBackground(UIUtils.BTN_SELECTED_BG);
        curButton.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
        curButton.setBorderPainted(true);
    }

    private void createHyperlinkDialogComponents(GridBagConstraints gbc2) {
        // Map keys are component classes and values are their Object[] constructor arguments; for
        // each entry a component is created and given a side button and a card named after its
        // class.
        Map dialogComponents = edCommand.getHyperlinkDialogComponents();
        if (!dialogComponents.isEmpty()) {
            log.debug("Creating extra dialog components");
            Iterator i = dialogComponents.keySet().iterator();
            while (i.hasNext()) {
                Class hdcClass = (Class) i.next();
                try {
                    // Each class must have a public constructor taking a single Object[]; if
                    // lookup, construction or the cast fails, the stack trace is printed and only
                    // that component is skipped.
                    Constructor con = hdcClass.getConstructor(new Class[]{Object[].class});
                    final HyperlinkDialogComponent hdc = (HyperlinkDialogComponent) con
                            .newInstance(new Object[]{(Object[]) dialogComponents.get(hdcClass)});
                    log.debug("Created component: " + hdcClass.getName());
                    hdcArray.add(hdc);
                    hdc.setHyperlinkDialog(this);
                    JToggleButton btn = new JToggleButton();
                    btn.setText(hdc.getButtonText());
                    btn.setIcon(hdc.getButtonImage());
                    btn.setPreferredSize(prefButtonSize);
                    btn.addMouseListener(imageSelectorButtonMouseListener);
                    btn.setHorizontalTextPosition(SwingConstants.CENTER);
                    btn.setVerticalTextPosition(SwingConstants.BOTTOM);
                    btn.setBorderPainted(false);
                    btn.setBorder(BorderFactory.createLoweredBevelBorder());
                    UIUtils.setToggleButtonBackground(btn);
                    buttonGroup1.add(btn);
                    // The handler resets the other grouped buttons, hides the target card, shows
                    // this component's card, and deactivates every other custom component before
                    // activating this one.
                    btn.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            JToggleButton jtb = (JToggleButton) e.getSource();
                            for (Enumeration enumerator = buttonGroup1.getElements(); enumerator.hasMoreElements();) {
                                JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
                                if (jtb != jtb2) {
                                    jtb2.setBorderPainted(false);
                                    jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
                                }
                            }
                            jtb.setSelected(true);
                            auxLayout.show(auxPanel, "blank");
                            switchLayout.show(switchPanel, hdcClass.getName());
                            Iterator i = hdcArray.iterator();
                            while (i.hasNext()) {
                                HyperlinkDialogComponent temp = (HyperlinkDialogComponent) i.next();
                                if (temp != hdc) {
                                    temp.setActive(false);
                                }
                            }
                            hdc.setActive(true);
                        }
                    });
                    sidePanel.add(btn, gbc2);
                    // The button is registered here so that getAttributeMap and dispose can reach
                    // its component through the button.
                    customComponents.put(btn, hdc);
                    switchPanel.add(hdc.getJComponent(), hdcClass.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            log.debug("All components created");
        }
    }

    private boolean isHyperlinkListEnabled() {
        // A missing config disables the list, while a missing key or any value other than "false"
        // (in any case) enables it; the other two checks below follow the same rule.
        return edCommand.getConfig() != null
                && !"false".equalsIgnoreCase(edCommand.getConfig().getItem("hyperlinks.hyperlinkList.enabled"));
    }

    private boolean isMailtoListEnabled() {
        return edCommand.getConfig() != null
                && !"false".equalsIgnoreCase(edCommand.getConfig().getItem("hyperlinks.mailtoList.enabled"));
    }

    private boolean isPlacesInDocumentListEnabled() {
        return edCommand.getConfig() != null
                && !"false".equalsIgnoreCase(edCommand.getConfig().getItem("hyperlinks.placesInDocumentList.enabled"));
    }

    /**
     * Sets the names of the components.
     */
    public void setNames() {
        // Component names give tests and tools stable handles; they have no effect on behaviour
        // inside this class.
        switchPanel.setName("switchPanel");
        sidePanel.setName("sidePanel");
        auxPanel.setName("auxPanel");
        jbtnWebDAV.setName("jbtnWebDAV");
        jbtnPage.setName("jbtnPage");
        jbtnEmail.setName("jbtnEmail");
        jbtnAnchor.setName("jbtnAnchor");
        webPanel.setName("webPanel");
        anchorPanel.setName("anchorPanel");
        emailPanel.setName("emailPanel");
        spacer.setName("spacer");
        txtAddress.setName("txtAddress");
        jtxtDisplayText.setName("jtxtDisplayText");
        jbtnScreenTip.setName("jbtnScreenTip");
        jbtnCancel.setName("jbtnCancel");
        jbtnOk.setName("jbtnOk");
        jComboTarget.setName("jComboTarget");
        jSeparator1.setName("jSeparator1");
        jSeparator2.setName("jSeparator2");
    }

    /**
     * Get anchors or bookmark items from the current html document.
     */

    private void populateLists() {
        // Each predefined email row is read as display name in column 0 and mailto link in column
        // 1; only the links go into predefinedMailLinks here.
        predefinedMailTos = edCommand.getPredefinedEmailList();
        for (int i = 0; i < predefinedMailTos.length; i++) {
            predefinedMailLinks.add(predefinedMailTos[i][1]);
        }

        Element root = htmlPane.getDocument().getDefaultRootElement();
        if (root != null && root.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.HTML) {
            Element body = null;
            // Only the first direct child of the root tagged BODY is walked; when the root is not
            // an HTML element or has no body, the document collections stay empty.
            for (int i = 0; i < root.getElementCount(); i++) {
                Element e = root.getElement(i);
                if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
                    body = e;
                    break;
                }
            }
            if (body != null) addLinksInDocument(anchorsInDocumentList, body);
        }
    }

    private void addLinksInDocument(LinkedList list, Element e) {
        AttributeSet attributes = e.getAttributes();
        XMLConfig config = edCommand.getConfig();
        // Headings H1 to H6 become bookmarks unless hyperlinks.showDocumentHeadings is "false";
        // when the config is missing, headings are skipped.
        if (config != null && !"false".equalsIgnoreCase(config.getItem("hyperlinks.showDocumentHeadings"))) {
            if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H1) {
                checkHeading(list, e);
            } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H2) {
                checkHeading(list, e);
            } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H3) {
                checkHeading(list, e);
            } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H4) {
                checkHeading(list, e);
            } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H5) {
                checkHeading(list, e);
            } else if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.H6) {
                checkHeading(list, e);
            }
        }

        // A heading with an id attribute also contributes that raw value to the list, so an
        // id-bearing heading can appear twice, once as a Bookmark and once as its id.
        addIDHeading(attributes, list);

        addAnchorBookmark(list, attributes);

        // Recursion visits children depth first in element order, which is the order in which
        // anchors and headings appear in the anchor list.
        for (int i = 0; i < e.getElementCount(); i++) {
            addLinksInDocument(list, e.getElement(i));
        }
    }

    void addAnchorBookmark(LinkedList list, AttributeSet attributes) {
        // Anchor attributes sit as a nested AttributeSet under the A tag key; an ID takes
        // precedence over NAME, so an anchor with both adds only its ID as a bookmark.
        if (attributes.isDefined(HTML.Tag.A)) {
            AttributeSet attribs = (AttributeSet) attributes.getAttribute(HTML.Tag.A);
            if (attribs.getAttribute(HTML.Attribute.ID) != null) {
                addNewBookmarkFromAttributeValue(list, attribs, HTML.Attribute.ID);
            } else if (attribs.getAttribute(HTML.Attribute.NAME) != null) {
                addNewBookmarkFromAttributeValue(list, attribs, HTML.Attribute.NAME);
            }

            if (attribs.getAttribute(HTML.Attribute.HREF) != null) {
                String href = (String) attribs.getAttribute(HTML.Attribute.HREF);
                // The mailto test ignores case, but the exclusion compares the href exactly
                // against predefined links, so a predefined link written with different case is
                // still listed.
                if (href.toLowerCase().startsWith("mailto:")) {
                    if (!predefinedMailLinks.contains(href)) {
                        emailsInDocumentList.add(href);
                    }
                } else {
                    linksInDocumentList.add(href);
                }
            }
        }
    }

    private void addNewBookmarkFromAttributeValue(LinkedList list, AttributeSet attribs, HTML.Attribute attr) {
        // Name and description are the same text and no element is attached, which later stops
        // getAttributeMap from inserting a bookmark for this entry; duplicates are skipped as
        // judged by Bookmark's equals.
        String name = attribs.getAttribute(attr).toString();
        Bookmark b = new Bookmark(name, name, null);
        if (!list.contains(b)) {
            list.addLast(b);
        }
    }

    void addIDHeading(AttributeSet attrs, List anchors) {
        // Unlike addNewBookmarkFromAttributeValue, this adds the bare attribute value without a
        // duplicate check.
        if (TagStyleTypes.isHeading(attrs.getAttribute(StyleConstants.NameAttribute)) && attrs.isDefined(HTML.Attribute.ID)) {
            anchors.add(attrs.getAttribute(HTML.Attribute.ID));
        }
    }

    private void checkHeading(LinkedList l, Element e) {
        try {
            // The heading's full text is read from the document and cleaned into a bookmark name;
            // a heading whose text cleans to an empty string adds nothing.
            String desc = htmlPane.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
            String name = BookmarkUtils.getValidBookmarkName(desc); // strip
            // invalid
            // characters

            if (name.length() > 0) {
                Bookmark b = new Bookmark(name.toString(), desc, e);
                if (l.contains(b)) {
                    // Name clashes get a numeric suffix starting at 2, so with "Intro" and
                    // "Intro2" already present, a third heading named Intro is added as "Intro3".
                    int i = 2;
                    while (true) {
                        Bookmark tempMark = new Bookmark(name.toString() + i, desc, e);
                        if (!l.contains(tempMark)) {
                            l.addLast(tempMark);
                            return;
                        }
                        i++;
                    }
                } else {
                    l.addLast(b);
                }
            }
        }

        catch (Exception ex) {
            // A failed text read is logged and that heading is left out; the walk over the
            // remaining elements goes on.
            log.error("Unable to create bookmark", ex);
        }
    }

    /**
     * Getter of the field 'Screen Tip'.
     */
    public String getScreenTip() {
        // Returns the empty string until a tip is set, which updateLinkAttributes treats as no
        // title.
        return screenTipStr;
    }

    /**
     * Setter of the field 'Screen Tip'.
     */
    public void setScreenTip(String tip) {
        screenTipStr = tip;
    }

    /**
     * Getter of the field 'Target'.
     */
    private String getTarget() {
        String sReturnValue = "";
        // The target is suppressed for anchor and email links, so updateLinkAttributes removes the
        // target key in those cases.
        if (!jbtnAnchor.isSelected() && !jbtnEmail.isSelected()) {
            // The first five combo indexes map to fixed values, so index 3 yields "_blank"; any
            // later or typed item is returned as its own text, since the combo is editable.
            if (jComboTarget.getSelectedIndex() == 0)
                sReturnValue = "";
            else if (jComboTarget.getSelectedIndex() == 1)
                sReturnValue = "_self";
            else if (jComboTarget.getSelectedIndex() == 2)
                sReturnValue = "_top";
            else if (jComboTarget.getSelectedIndex() == 3)
                sReturnValue = "_blank";
            else if (jComboTarget.getSelectedIndex() == 4)
                sReturnValue = "_parent";
            else
                sReturnValue = jComboTarget.getSelectedItem().toString();
        }
        return sReturnValue;
    }

    /**
     * Setter of the field 'Target'.
     */
    public void setTarget(String target) {
        // Known target names are matched ignoring case to the five fixed entries; any other value
        // is looked for from index 5 onward and appended if absent.
        if (target.equalsIgnoreCase(""))
            jComboTarget.setSelectedIndex(0);
        else if (target.equalsIgnoreCase("_self"))
            jComboTarget.setSelectedIndex(1);
        else if (target.equalsIgnoreCase("_top"))
            jComboTarget.setSelectedIndex(2);
        else if (target.equalsIgnoreCase("_blank"))
            jComboTarget.setSelectedIndex(3);
        else if (target.equalsIgnoreCase("_parent"))
            jComboTarget.setSelectedIndex(4);
        else {
            // boolean bFound is used for checking the template
            // target list
            // for targets that may already be in the document that are not part
            // of the
            // default template list of targets.
            boolean bFound = false;
            // The exact-match loop keeps the last matching index, so when an added target appears
            // twice the later entry is selected.
            int iIndex = 0;

            if (jComboTarget.getItemCount() > 5) {
                for (int i = 5; i < jComboTarget.getItemCount(); i++) {
                    if (jComboTarget.getItemAt(i).toString().equals(target)) {
                        bFound = true;
                        iIndex = i;
                    }
                }
            }
            // An unknown target is appended and selected, so the combo grows by one item for each
            // distinct new target set on this dialog.
            if (bFound)
                jComboTarget.setSelectedIndex(iIndex);
            else {
                jComboTarget.addItem(target);
                jComboTarget.setSelectedIndex(jComboTarget.getItemCount() - 1);
            }
        }

    }

    /**
     * Sets the link display text.
     *
     * @param txt
     */
    public void setDisplayText(String txt) {
        jtxtDisplayText.setText(txt);
    }

    /**
     * Returns the link display text, using the link address if none was entered.
     */
    public String getDisplayText() {
        if (jtxtDisplayText.getText().equals("") && !txtAddress.getText().equals("http://")) {
            jtxtDisplayText.setText(getAttributeMap().get("href").toString());
        }
        return jtxtDisplayText.getText();

    }

    /**
     * Getter of the field 'Option'.
     */
    public int getOption() {
        // The field starts as CANCEL_OPTION and is changed only by the OK handler, so closing by
        // Escape, Cancel or the window frame reads as cancelled.
        return option;
    }

    /**
     * Getter of the field 'HyperLink'.
     */
    private String getHyperLink() {
        // Whitespace around the typed address is trimmed, and this trimmed value becomes the href.
        return txtAddress.getText().trim();
    }

    /**
     * Implementation of setHyperLink
     */
    public void setHyperLink(String link) {
        // A null link means no existing link, so the clipboard is tried; the field is filled and
        // selected only when the clipboard holds text that parses as a URL.
        if (link == null) {
            link = getClipboardHyperlink();
            if (link != null) {
                txtAddress.setText(link);
                txtAddress.selectAll();
            }
        } else {
            // A mailto link switches to the email card and hides the target card before the email
            // panel splits the link into address and subject.
            if (link.toLowerCase().startsWith("mailto")) {
                switchLayout.show(switchPanel, EMAIL_ID);
                jbtnPage.setBorderPainted(false);
                jbtnEmail.setBorderPainted(false);
                jbtnAnchor.setBorderPainted(false);
                jbtnWebDAV.setBorderPainted(false);
                jbtnEmail.setBorder(BorderFactory.createLoweredBevelBorder());
                jbtnEmail.setBorderPainted(true);
                jbtnEmail.setSelected(true);
                validate();
                repaint();
                jbtnEmail.setSelected(true);
                emailPanel.setHyperLink(link);
                auxLayout.show(auxPanel, "blank");
            } else if (link.startsWith("#")) // these start with "#" but are
            // removed for display
            {
                // Links starting with "#" switch to the anchor card, where setHyperLink drops the
                // "#" and selects the matching entry.
                switchLayout.show(switchPanel, ANCHOR_ID);
                jbtnPage.setBorderPainted(false);
                jbtnEmail.setBorderPainted(false);
                jbtnAnchor.setBorderPainted(false);
                jbtnAnchor.setBorder(BorderFactory.createLoweredBevelBorder());
                jbtnAnchor.setBorderPainted(true);
                jbtnAnchor.setSelected(true);
                validate();
                repaint();
                jbtnAnchor.setSelected(true);
                anchorPanel.setHyperLink(link);
                auxLayout.show(auxPanel, "blank");
            }
            // For every non-null link the raw link is written back last, replacing whatever the
            // email or anchor panel wrote, and the caret moves to the end.
            txtAddress.setText(link);
            txtAddress.setSelectionStart(link.length());
        }
    }

    /**
     * Reads the clipboard contents to determine if a valid URL exists in the
     * clipboard.
     */
    private String getClipboardHyperlink() {
        // Returns the clipboard text only if java.net.URL accepts it as a whole; empty clipboards,
        // non-text content, read errors and malformed text all yield null.
        Transferable clipContents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

        if (clipContents != null) {
            log.debug("got clipContents");
            try {
                Reader clipboardReader = DataFlavor.stringFlavor.getReaderForText(clipContents);
                StringBuffer clipboardInput = new StringBuffer();
                char[] input = new char[1024];
                // Reads up to 1023 characters at a time into a 1024-character buffer and appends
                // each chunk until the reader returns -1.
                for (int readLen = clipboardReader.read(input, 0, 1023); readLen != -1; readLen = clipboardReader
                        .read(input, 0, 1023)) {
                    clipboardInput.append(input, 0, readLen);
                }
                String clipboardText = clipboardInput.toString();
                try {
                    // The URL is built only to validate the text; for example, text without a
                    // known protocol throws MalformedURLException and the method returns null.
                    new URL(clipboardText);
                    return clipboardText;
                } catch (MalformedURLException e) {
                    log.debug("Malformed URL reading clipboard for hyperlink dialog: " + clipContents);
                    return null;
                }
            } catch (IOException e) {
                log.debug("I/O Error reading clipboard for hyperlink dialog.", e);
                return null;
            } catch (UnsupportedFlavorException e) {
                log.debug("Unsupported Flavor reading clipboard for hyperlink dialog.", e);
                return null;
            }
        }
        return null;
    }


    public void actionPerformed(ActionEvent e) {

    }


    void jbtnPage_actionPerformed(ActionEvent e) {
        // Clearing the list selection first means that clicking the same entry again later still
        // fires a selection event and refills the address.
        webPanel.lstLinks.clearSelection();
        JToggleButton jtb = ((JToggleButton) e.getSource());
        jtb.setSelected(true);
        // Every other grouped button, custom ones included, is returned to the unselected look;
        // the email, anchor and WebDAV handlers below repeat this pattern.
        for (Enumeration enumerator = buttonGroup1.getElements(); enumerator.hasMoreElements();) {
            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
            if (jtb != jtb2) {
                jtb2.setBorderPainted(false);
                jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        }
        switchLayout.show(switchPanel, WEB_ID);
        // Page links may carry a target frame, so the target card is shown; anchor and email show
        // the blank card instead.
        auxLayout.show(auxPanel, "target");
        // Switching to a built-in source deactivates every custom component.
        Iterator i = hdcArray.iterator();
        while (i.hasNext()) {
            HyperlinkDialogComponent temp = (HyperlinkDialogComponent) i.next();
            temp.setActive(false);
        }
    }

    void jbtnAnchor_actionPerformed(ActionEvent e) {
        // Clears the anchor list selection so that reselecting the same entry fires its listener
        // again.
        anchorPanel.jList1.clearSelection();
        JToggleButton jtb = ((JToggleButton) e.getSource());
        jtb.setSelected(true);
        for (Enumeration enumerator = buttonGroup1.getElements(); enumerator.hasMoreElements();) {
            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
            if (jtb != jtb2) {
                jtb2.setBorderPainted(false);
                jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        }
        switchLayout.show(switchPanel, ANCHOR_ID);
        // Anchors are links within the same page, so the target box is hidden.
        auxLayout.show(auxPanel, "blank");
        Iterator i = hdcArray.iterator();
        while (i.hasNext()) {
            HyperlinkDialogComponent temp = (HyperlinkDialogComponent) i.next();
            temp.setActive(false);
        }
    }


    void jbtnEmail_actionPerformed(ActionEvent e) {
        emailPanel.jList1.clearSelection();
        JToggleButton jtb = ((JToggleButton) e.getSource());
        jtb.setSelected(true);
        for (Enumeration enumerator = buttonGroup1.getElements(); enumerator.hasMoreElements();) {
            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
            if (jtb != jtb2) {
                jtb2.setBorderPainted(false);
                jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        }
        switchLayout.show(switchPanel, EMAIL_ID);
        auxLayout.show(auxPanel, "blank");
        Iterator i = hdcArray.iterator();
        while (i.hasNext()) {
            HyperlinkDialogComponent temp = (HyperlinkDialogComponent) i.next();
            temp.setActive(false);
        }
    }

    void jbtnWebDAV_actionPerformed(ActionEvent e) {
        // The browser connects on each press of this button; it exists whenever this button was
        // added, since both happen only when repositories were found.
        JToggleButton jtb = ((JToggleButton) e.getSource());
        jtb.setSelected(true);
        for (Enumeration enumerator = buttonGroup1.getElements(); enumerator.hasMoreElements();) {
            JToggleButton jtb2 = (JToggleButton) enumerator.nextElement();
            if (jtb != jtb2) {
                jtb2.setBorderPainted(false);
                jtb2.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        }
        ((WebDAVBrowser) browser).connect();
        // WebDAV resources take a target frame like web pages, so the target card is shown.
        switchLayout.show(switchPanel, DAV_ID);
        auxLayout.show(auxPanel, "target");
        Iterator i = hdcArray.iterator();
        while (i.hasNext()) {
            HyperlinkDialogComponent temp = (HyperlinkDialogComponent) i.next();
            temp.setActive(false);
        }
    }

    /**
     * Ok button Handler.
     */

    void jbtnOk_actionPerformed(ActionEvent e) {
        // Setting the option before dispose lets the caller, which returns from the modal show,
        // see OK.
        option = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Cancel button Handler.
     */

    void jbtnCancel_actionPerformed(ActionEvent e) {
        // Leaves option at its cancelled value; dispose also cleans up the custom components.
        dispose();
    }

    /**
     * Launches the screen tip dialog.
     *
     * @param e
     */

    void jbtnScreenTip_actionPerformed(ActionEvent e) {
        // A modal child dialog that starts with the current tip and writes screenTipStr back only
        // on OK.
        ScreenTipDialog tipDialog = new ScreenTipDialog(this);
        tipDialog.setName("ScreenTipDialog");
        tipDialog.jbInit();
        tipDialog.setVisible(true);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Only selection events from the WebDAV browser are acted on; its selected URL replaces
        // the address text.
        if (e.getSource() == browser) txtAddress.setText(((WebDAVBrowser) browser).getSelectedURL());
    }

    public JTextField getLinkFieldText() {
        // Gives callers, including custom components, direct access to the address field.
        return txtAddress; //return the link text box
    }

    public class AnchorPanel extends JPanel {
        JLabel jLabel1 = new JLabel();
        JList jList1 = new JList();

        /**
         * Create the anchor panel.
         */

        private void jbInit() throws Exception {
            // The list is filled once, from anchorsInDocumentList as it stood when this method
            // ran, and does not change later.
            this.setPreferredSize(PREFERRED_PANE_SIZE);
            jLabel1.setText(Languages.getString(222));
            jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            this.setLayout(null);
            // The array holds both Bookmark objects and raw id values, which getHyperLink below
            // handles separately.
            jList1.setListData(anchorsInDocumentList.toArray());
            jList1.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Events from a cleared selection have index -1 and are ignored, so clearing
                    // by the anchor button does not blank the address.
                    if (jList1.getSelectedIndex() < 0) // No selection made
                        return;
                    txtAddress.setText(getHyperLink());
                }
            });

            JScrollPane scrollPane = new JScrollPane(jList1);
            scrollPane.setPreferredSize(new Dimension(0, 0));
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            add(jLabel1, gbc);
            gbc.gridheight = 0;
            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            add(scrollPane, gbc);
            setNames();
        }

        /**
         * Sets the names of the components.
         */
        public void setNames() {
            jList1.setName("jList1");
        }

        /**
         * Getter of the field 'HyperLink'.
         */
        public String getHyperLink() {
            String strReturn = new String();
            // Bookmarks contribute their name and any other entry its string form, each prefixed
            // with "#", so a selected id "top" gives "#top".
            if ((jList1.getSelectedValue() != null) && (jList1.getSelectedValue() instanceof Bookmark))
                strReturn = "#" + ((Bookmark) jList1.getSelectedValue()).getName();
            else
                strReturn = "#" + jList1.getSelectedValue().toString();
            return strReturn;
        }


        /**
         * Setter of the field 'HyperLink'.
         */
        public void setHyperLink(String link) {
            // The leading "#" is removed and the first entry whose string form equals the rest is
            // selected; when nothing matches, the selection stays unchanged.
            link = link.substring(1); // get rid of '#'
            int index = 0;
            if (!anchorsInDocumentList.isEmpty()) {
                Iterator i = anchorsInDocumentList.iterator();
                while (i.hasNext()) {
                    Object obj = i.next();
                    if (obj.toString().equals(link)) {
                        jList1.setSelectedIndex(index);
                        break;
                    } else {
                        index++;
                    }
                }
            }
        }
    }


    /**
     * Implementation of the EmailPanel.
     */
    class EmailPanel extends JPanel {
        JLabel jLabel1 = new JLabel();
        JTextField jtxtAddress = JComponentFactory.createTextField();
        JLabel jLabel2 = new JLabel();
        JTextField jtxtSubject = JComponentFactory.createTextField();
        JLabel jLabel3 = new JLabel();
        JList jList1 = new JList();

        /**
         * This method initializes the EmailPanel.
         */

        private void jbInit() throws Exception {
            {
                // Both text fields feed the same listeners, so every edit or focus loss rebuilds
                // the mailto link and writes it into the dialog's address field.
                this.setPreferredSize(PREFERRED_PANE_SIZE);
                FocusListener focusListener = new FocusAdapter() {
                    public void focusLost(FocusEvent e) {
                        txtAddress.setText(getHyperLink());
                    }
                };

                // Insert, remove and attribute change events all rebuild the link, which keeps the
                // address field in step with each keystroke.
                DocumentListener docListener = new DocumentListener() {
                    public void removeUpdate(DocumentEvent e) {
                        txtAddress.setText(getHyperLink());
                    }

                    public void insertUpdate(DocumentEvent e) {
                        txtAddress.setText(getHyperLink());
                    }

                    public void changedUpdate(DocumentEvent e) {
                        txtAddress.setText(getHyperLink());
                    }
                };
                jtxtAddress.getDocument().addDocumentListener(docListener);
                jtxtSubject.getDocument().addDocumentListener(docListener);
                jtxtAddress.addFocusListener(focusListener);
                jtxtSubject.addFocusListener(focusListener);
                JScrollPane scrollPane = new JScrollPane(jList1);
                scrollPane.setPreferredSize(new Dimension(337, 104));
                jLabel1.setText(Languages.getString(67));
                this.setLayout(null);
                jLabel2.setText(Languages.getString(235));
                jLabel3.setText(Languages.getString(210));
                jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // Get the list of Predefined Email addresses
                predefinedMailTos = edCommand.getPredefinedEmailList();
                // Predefined display names go into the same sorted set as document mailto hrefs,
                // so the list mixes names and hrefs in one alphabetical order.
                for (int i = 0; i < predefinedMailTos.length; i++)
                    emailsInDocumentList.add(predefinedMailTos[i][0]);
                jList1.setListData(emailsInDocumentList.toArray());
                jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
                    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                        jList1_valueChanged(e);
                    }
                });
                setLayout(new GridBagLayout());
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.weightx = 1;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                add(jLabel1, gbc);
                add(jtxtAddress, gbc);
                gbc.insets.top = 12;
                add(jLabel2, gbc);
                gbc.insets.top = 0;
                add(jtxtSubject, gbc);
                gbc.insets.top = 12;
                add(jLabel3, gbc);
                gbc.gridheight = 0;
                gbc.weighty = 1;
                gbc.fill = GridBagConstraints.BOTH;
                gbc.insets.top = 0;
                add(scrollPane, gbc);
                setNames();
            }
        }

        /**
         * Sets the names of the components.
         */
        public void setNames() {
            jtxtAddress.setName("jtxtAddress");
            jtxtSubject.setName("jtxtSubject");
            jList1.setName("jList1");
        }

        /**
         * Handler for clicking on an address in the list of mail to addresses.
         */

        public void jList1_valueChanged(javax.swing.event.ListSelectionEvent e) {
            // Both fields are cleared first so that a link without a subject does not keep a
            // previous subject.
            if (jList1.getSelectedIndex() < 0) // No selection made
                return;
            jtxtAddress.setText("");
            jtxtSubject.setText("");
            int index = -1;
            boolean bFound = false;
            // A case-insensitive linear search over the predefined names; for a predefined name
            // the stored mailto link from column 1 is used, and for any other entry, a document
            // href, the entry itself is used.
            while (index < predefinedMailTos.length - 1 && !bFound) {
                index++;
                if (predefinedMailTos[index][0].equalsIgnoreCase((String) jList1.getSelectedValue()))
                    bFound = true;
            }
            if (bFound)
                setHyperLink(predefinedMailTos[index][1]);
            else
                setHyperLink((String) jList1.getSelectedValue());
            txtAddress.setText(getHyperLink());
        }

        /**
         * Setter of the field 'HyperLink'.
         */
        public void setHyperLink(String link) {
            // The subject starts after the first "=" following "?subject=" and runs to the end;
            // for "mailto:x?subject=Hi%20there" the subject field gets "Hi there" and the address
            // field gets "x".
            if (link.toLowerCase().indexOf("?subject=") != -1) {
                String subject = link.substring(
                        link.toLowerCase().indexOf("=", link.toLowerCase().indexOf("?subject=")) + 1, link.length());
                try {
                    jtxtSubject.setText(URLDecoder.decode(subject, edCommand.getCharset()));
                } catch (UnsupportedEncodingException e) {
                    jtxtSubject.setText(URLDecoder.decode(subject));
                }
                // The address runs from just after the first ":" up to the "?" that opens the
                // subject parameter.
                jtxtAddress.setText(link.substring(link.indexOf(":") + 1, link.toLowerCase().indexOf("?", link
                        .toLowerCase().indexOf("?subject="))));
            } else {
                // Without a subject, everything after the first ":" becomes the address, so
                // "mailto:x" gives "x".
                jtxtAddress.setText(link.substring(link.indexOf(":") + 1, link.length()));
            }
            txtAddress.setText(jtxtAddress.getText());
        }

        /**
         * Getter of the field 'HyperLink'.
         */

        public String getHyperLink() {
            String strReturn = new String();
            // An empty address yields an empty string, so clearing the address field also clears
            // the dialog's address.
            if (!jtxtAddress.getText().equals("")) {

                if (jtxtSubject.getText().equals("")) {
                    strReturn = "mailto:" + jtxtAddress.getText();
                } else {
                    String subject = jtxtSubject.getText();
                    // The subject is encoded with the editor's charset before it is appended,
                    // which setHyperLink reverses with URLDecoder.
                    subject = URLUtils.encode(subject, edCommand.getCharset());
                    strReturn = "mailto:" + jtxtAddress.getText() + "?subject=" + subject;
                }
            }

            return strReturn;
        }
    }

    class ScreenTipDialog extends JDialog {
        GridBagLayout gridBagLayout1 = new GridBagLayout();
        JLabel jLabel1 = new JLabel();
        JTextField jTextField1 = JComponentFactory.createTextField();
        JButton jbtnOk = new JButton();
        JButton jbtnCancel = new JButton();
        int option = JOptionPane.CANCEL_OPTION;
        private ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbtnCancel_actionPerformed(e);
            }
        };

        public ScreenTipDialog(JDialog owner) {
            // Owned by the hyperlink dialog so that it stays above it; jbInit must be called
            // before it is shown.
            super(owner);
        }

        public void jbInit() {
            UIUtils.registerEscape(this, cancelListener);
            jLabel1.setText(Languages.getString(220));
            getContentPane().setLayout(gridBagLayout1);
            setTitle(Languages.getString(225));
            setModal(true);
            setResizable(false);
            setSize(new Dimension(300, 125));
            UIUtils.positionDialog(this);

            jbtnOk.setText(Languages.getString(200));
            jbtnOk.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jbtnOk_actionPerformed(e);
                }
            });
            jbtnCancel.setText(Languages.getString(29));
            jbtnCancel.addActionListener(cancelListener);
            UIUtils.setButtonPrefSize(jbtnCancel, jbtnOk);

            jTextField1.setMinimumSize(new Dimension(270, 21));
            jTextField1.setPreferredSize(new Dimension(270, 21));

            getContentPane().add(jLabel1,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            getContentPane().add(jTextField1,
                    new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            JPanel buttons = new JPanel();
            // When the VM vendor name contains "apple", Cancel is placed before OK; otherwise OK
            // comes first.
            if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
                buttons.add(jbtnCancel);
                buttons.add(Box.createHorizontalStrut(2));
                buttons.add(jbtnOk);
            } else {
                buttons.add(jbtnOk);
                buttons.add(Box.createHorizontalStrut(2));
                buttons.add(jbtnCancel);
            }
            getContentPane().add(buttons,
                    new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 0.0,
                            0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0,
                            0));
            // Starts from the outer dialog's current tip, so reopening shows the last accepted
            // value.
            jTextField1.setText(screenTipStr);
            jbtnOk.setDefaultCapable(true);
            this.getRootPane().setDefaultButton(jbtnOk);
            setNames();
        }

        /**
         * Sets the names of the components.
         */
        public void setNames() {
            jTextField1.setName("JTextField1");
            jbtnOk.setName("jbtnOk");
            jbtnCancel.setName("jbtnCancel");
        }

        void jbtnOk_actionPerformed(ActionEvent e) {
            // Writes the tip straight into the outer dialog's field; Cancel and Escape leave it
            // unchanged.
            screenTipStr = jTextField1.getText();
            dispose();
        }

        void jbtnCancel_actionPerformed(ActionEvent e) {
            dispose();
        }
    }


    class WebPagePanel extends JPanel {
        JToggleButton btnCurrent = new JToggleButton();
        JToggleButton btnWeb = new JToggleButton();
        JList lstLinks = new JList();
        ButtonGroup buttonGroup1 = new ButtonGroup();
        /**
         * Smaller than the outer dialog's side buttons; this panel has its own button group,
         * separate from the dialog's buttonGroup1.
         */
        Dimension prefButtonSize = new Dimension(65, 60);

        /**
         * Resets both list-source buttons to the unselected look when the shared mouse listener
         * calls it.
         */
        private Runnable webPagePanelchangeState = new Runnable() {
            public void run() {
                btnCurrent.setBorderPainted(false);
                btnWeb.setBorderPainted(false);
                btnCurrent.setBackground(UIUtils.BTN_NORMAL_BG);
                btnWeb.setBackground(UIUtils.BTN_NORMAL_BG);
            }
        };

        private ImageSelectorButtonMouseListener webPagePanelImageSelectorButtonMouseListener = new ImageSelectorButtonMouseListener(
                webPagePanelchangeState);

        public WebPagePanel() {
        }

        /**
         * This method initializes the web page panel.
         */
        public void jbInit() throws Exception {
            // The current-document button starts selected and the list starts with document links;
            // the predefined list loads only when the second button is pressed.
            this.setPreferredSize(PREFERRED_PANE_SIZE);
            JScrollPane scrollPane = new JScrollPane(lstLinks);
            lstLinks.setVisibleRowCount(6);
            btnCurrent.setText(Languages.getString(2));
            btnCurrent.addMouseListener(webPagePanelImageSelectorButtonMouseListener);
            btnCurrent.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jToggleButton1_actionPerformed(e);
                }
            });
            btnWeb.setText(Languages.getString(3));
            btnWeb.addMouseListener(webPagePanelImageSelectorButtonMouseListener);
            btnWeb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jToggleButton2_actionPerformed(e);
                }
            });
            lstLinks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            JPanel panel = new JPanel();
            panel.setBackground(UIUtils.BTN_NORMAL_BG);
            panel.setBorder(new BevelBorder(BevelBorder.LOWERED, UIUtils.PANEL_HIGHLIGHT, UIUtils.BTN_NORMAL_BG,
                    UIUtils.PANEL_SHADOW, UIUtils.BTN_NORMAL_BG));
            btnCurrent.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                btnCurrent.setContentAreaFilled(false);
                btnCurrent.setOpaque(true);
            }
            btnCurrent.setBackground(UIUtils.BTN_SELECTED_BG);
            btnWeb.setBackground(UIUtils.BTN_NORMAL_BG);
            btnWeb.setBorder(BorderFactory.createLineBorder(UIUtils.BTN_BORDER));
            btnWeb.setBorderPainted(true);
            // The line border is kept but not painted, so the web button starts unhighlighted and
            // can show the border later without a new border being set.
            btnWeb.setBorderPainted(false);
            if (UIManager.getLookAndFeel().getName().equals("Windows")) {
                btnWeb.setContentAreaFilled(false);
                btnWeb.setOpaque(true);
            }
            buttonGroup1.add(btnCurrent);
            buttonGroup1.add(btnWeb);
            btnCurrent.setSelected(true);

            // Copies the sorted document links at initialisation time; the current-document button
            // recopies the same set.
            lstLinks.setListData(linksInDocumentList.toArray());
            lstLinks.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    jList1_valueChanged(e);
                }
            });

            btnCurrent.setPreferredSize(prefButtonSize);
            btnWeb.setPreferredSize(prefButtonSize);

            scrollPane.setPreferredSize(new Dimension(0, 0));
            panel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.BOTH;

            panel.add(btnCurrent, gbc);
            panel.add(btnWeb, gbc);
            this.setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.gridheight = 0;
            gbc.anchor = GridBagConstraints.NORTH;
            add(panel, gbc);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.insets.left = 4;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            add(scrollPane, gbc);
            setNames();
        }

        /**
         * Sets the names of the components.
         */
        public void setNames() {
            btnCurrent.setName("btnCurrent");
            btnWeb.setName("btnWeb");
            lstLinks.setName("lstLinks");
        }

        /**
         * Handler, fields are updated once links is selected from list of links.
         */

        public void jList1_valueChanged(javax.swing.event.ListSelectionEvent e) {
            // The first check skips events from a cleared selection, and the second skips empty
            // entries.
            if (lstLinks.getSelectedIndex() < 0) // No selection made
                return;
            if (lstLinks.isSelectionEmpty() || lstLinks.getSelectedValue().toString().equals(""))
                return;

            // A document link carries no stored tip or target, so the tip is cleared and the
            // target reset to the first combo entry.
            if (btnCurrent.isSelected()) {
                txtAddress.setText((String) lstLinks.getSelectedValue());
                screenTipStr = new String();
                jComboTarget.setSelectedIndex(0);

            } else {// This is where we setup the text box when the Predefined
                // web
                // page list is being used
                // If the Target is blank choose the default value of "Default Target Frame"
                txtAddress.setText(predefinedHyperlinks[lstLinks.getSelectedIndex()][1]);
                // Row lookup relies on the list rows being built in the same order as
                // predefinedHyperlinks, so list index 2 reads row 2's address, tip and target.
                screenTipStr = predefinedHyperlinks[lstLinks.getSelectedIndex()][2];
                // The stored target is matched ignoring case against the five fixed entries, then
                // against later combo items, and is appended when it matches none of them.
                if (predefinedHyperlinks[lstLinks.getSelectedIndex()][3].equalsIgnoreCase(""))
                    jComboTarget.setSelectedIndex(0);
                else if (predefinedHyperlinks[lstLinks.getSelectedIndex()][3].equalsIgnoreCase("_self"))
                    jComboTarget.setSelectedIndex(1);
                else if (predefinedHyperlinks[lstLinks.getSelectedIndex()][3].equalsIgnoreCase("_top"))
                    jComboTarget.setSelectedIndex(2);
                else if (predefinedHyperlinks[lstLinks.getSelectedIndex()][3].equalsIgnoreCase("_blank"))
                    jComboTarget.setSelectedIndex(3);
                else if (predefinedHyperlinks[lstLinks.getSelectedIndex()][3].equalsIgnoreCase("_parent"))
                    jComboTarget.setSelectedIndex(4);
                else {
                    // boolean bFound is used for checking the template target
                    // list
                    // for targets that may already be in the document that are
                    // not
                    // part of the default template list of targets.
                    boolean bFound = false;
                    int iIndex = 0;
                    if (jComboTarget.getItemCount() > 5) {
                        for (int i = 5; i < jComboTarget.getItemCount(); i++) {
                            if (jComboTarget.getItemAt(i).toString().equalsIgnoreCase(
                                    predefinedHyperlinks[lstLinks.getSelectedIndex()][3])) {
                                bFound = true;
                                iIndex = i;
                            }
                        }
                    }
                    if (bFound) {
                        jComboTarget.setSelectedIndex(iIndex);
                    } else {
                        jComboTarget.addItem(predefinedHyperlinks[lstLinks.getSelectedIndex()][3]);
                        jComboTarget.setSelectedIndex(jComboTarget.getItemCount() - 1);
                    }
                }
            }
        }

        void jToggleButton1_actionPerformed(ActionEvent e) {
            // Reloads the document links into the list, replacing the predefined labels.
            lstLinks.clearSelection();
            lstLinks.removeAll();
            lstLinks.setListData(linksInDocumentList.toArray());
        }

        void jToggleButton2_actionPerformed(ActionEvent e) {
            // Fetches the predefined list again on each press, stores it for the selection
            // handler, and shows column 0 of each row as the list text.
            predefinedHyperlinks = edCommand.getPredefinedHyperlinkList();
            Vector vListData = new Vector();
            int iLength = Array.getLength(predefinedHyperlinks);
            for (int i = 0; i < iLength; i++) {
                vListData.add(predefinedHyperlinks[i][0]);
            }
            lstLinks.setListData(vListData);
        }
    } // End of WebPagePanel

    public Map getAttributeMap() {
        // When any built-in source is selected, the built-in attribute map is returned; otherwise
        // the selected custom button's component builds the map from the refreshed built-in
        // attributes.
        if (jbtnWebDAV.isSelected() || jbtnPage.isSelected() || jbtnEmail.isSelected() || jbtnAnchor.isSelected()) {
            // A bookmark is inserted only when the address is "#" plus the selected Bookmark's
            // name and that bookmark came from a heading, which is the only kind with an element;
            // anchor bookmarks already exist in the document.
            if ((getHyperLink().startsWith("#")) && (anchorPanel.jList1.getSelectedValue() instanceof Bookmark)) {
                Bookmark bm = (Bookmark) anchorPanel.jList1.getSelectedValue();
                // Linking to a heading: insert a bookmark at that heading
                if ((("#" + bm.getName()).equalsIgnoreCase(getHyperLink())) && bm.getElement() != null) {
                    String nemoursStyle = edCommand.getConfig().getItem("hyperlinks.bookmarks.class");
                    BookmarkUtils.insertBookmarkAtLocation(bm.getName(), nemoursStyle, getUseNameInBookmarks(),
                            _documentModifier, bm.getElement().getStartOffset(), bm.getElement()
                            .getEndOffset());
                }

            }

        } else {
            // Only a custom button can be selected here, so the lookup in customComponents finds
            // its component; with no button selected, the loop ends and the built-in map is
            // returned.
            for (Enumeration enumerator = buttonGroup1.getElements(); enumerator.hasMoreElements();) {
                JToggleButton jtb = (JToggleButton) enumerator.nextElement();
                if (jtb.isSelected()) {
                    HyperlinkDialogComponent hdc = (HyperlinkDialogComponent) customComponents.get(jtb);
                    updateLinkAttributes();
                    Map m = hdc.getAttributeMap(linkAttributes);
                    return m;
                }
            }
        }
        // The shared map is refreshed just before it is returned, so it reflects the fields at the
        // moment of the call.
        updateLinkAttributes();
        return linkAttributes;
    }

    private boolean getUseNameInBookmarks() {
        // Only the text "true", in any case, enables names in bookmarks; a missing or empty value
        // gives false.
        String useName = edCommand.getConfig().getItem("wysiwygEditor.useNameInBookmarks");
        if (useName != null && useName.length() > 0 && "true".equalsIgnoreCase(useName))
            return true;
        else
            return false;
    }

    private void updateLinkAttributes() {
        // href is always set, even to an empty string, while title and target are removed when
        // empty; an empty tip and "_blank" give a map with href and target only.
        linkAttributes.put("href", getHyperLink());
        if (!"".equals(getScreenTip()))
            linkAttributes.put("title", getScreenTip());
        else
            linkAttributes.remove("title");
        if (!"".equals(getTarget()))
            linkAttributes.put("target", getTarget());
        else
            linkAttributes.remove("target");
    }

    public void setAttributeMap(java.util.Map attr) {
        // The caller's map becomes the one this dialog fills and returns; it must be a HashMap or
        // the cast fails.
        linkAttributes = (HashMap) attr;
    }

    public void dispose() {
        // Every close path goes through here, and each custom component gets cleanUp after the
        // window is released.
        super.dispose();
        Iterator i = customComponents.values().iterator();
        while (i.hasNext()) {
            HyperlinkDialogComponent hdc = (HyperlinkDialogComponent) i.next();
            hdc.cleanUp();
        }
    }

    public void setTargetComboVisible(boolean show) {
        // Lets callers, such as custom components, hide or show the target frame box; showing does
        // nothing when the box was not created.
        if (show) {
            auxLayout.show(auxPanel, "target");
        } else {
            auxLayout.show(auxPanel, "blank");
        }
    }
}
