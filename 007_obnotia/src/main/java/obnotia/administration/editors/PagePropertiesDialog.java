/*
 * Shows a modal dialog where the user edits page-wide HTML settings: title, base location,
 * background picture and sound, the body colors, and the document encoding. The caller first
 * injects collaborators (setHtmlPanel and the browse sources) and loads current values
 * (initDialogFields, initHeadFields, initCharsetElement), then shows the dialog. Because it is
 * modal, that call returns only after Ok, Cancel or closing. The caller then reads
 * getNewAttributes and getHeadAttributes, which both return null once the cancel flag is set. Each
 * color is held in its preview label: the background shows it and the text holds the string
 * written back, with empty text meaning the attribute is removed. Encoding descriptions come from
 * a properties resource shared by all instances.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import obnotia.administration.editors.extensions.BrowsableComponent;

/**
 * All edited values live in the Swing components until the getters read them back. The cancel
 * flag, set by the buttons and the window close, decides whether those getters return anything.
 */
public class PagePropertiesDialog extends javax.swing.JDialog {
    
    /** Creates new form PagePropertiesDialog */
    public PagePropertiesDialog(java.awt.Frame parent, boolean modal) {
        // Passing true makes the dialog modal whatever the second argument says, so
        // setVisible(true) blocks the caller until a button handler or closeDialog hides it.
        super(parent, true);
        initComponents();
        // Must run after initComponents, because it fills encodingsComboBox, which is created
        // there.
        loadEncodings();
    }
    
    /**
     * Same construction as the Frame-owned variant, for a dialog opened from another dialog.
     */
    public PagePropertiesDialog(java.awt.Dialog parent, boolean modal) {
        super(parent, true);
        initComponents();
        loadEncodings();
    }
    
    /**
     * Builds three tabs laid out with absolute coordinates plus a right-aligned Ok/Cancel row. It
     * wires each button to its handler method below. The dialog's final size is not the packed
     * one, since setVisible resets it to 400 by 400 each time.
     */
    private void initComponents() {
        widthRadioBtnGroup = new javax.swing.ButtonGroup();
        heightRadioBtnGroup = new javax.swing.ButtonGroup();
        mainTabPane = new javax.swing.JTabbedPane();
        generalTabBasePanel = new javax.swing.JPanel();
        backgroundSoundTextField = new javax.swing.JTextField();
        backgroundSoundLabel = new javax.swing.JLabel();
        backgroundPictureTextField = new javax.swing.JTextField();
        pictureSrcBrowseButton = new javax.swing.JButton();
        backgroundPictureLabel = new javax.swing.JLabel();
        baseLocationTextField = new javax.swing.JTextField();
        baseLocationLabel = new javax.swing.JLabel();
        backgroundSoundBrowseButton = new javax.swing.JButton();
        baseLocationSeparator = new javax.swing.JSeparator();
        backgroundSoundSeparator = new javax.swing.JSeparator();
        jPanel2 = new javax.swing.JPanel();
        pageTitleTextField = new javax.swing.JTextField();
        pageTitleLabel = new javax.swing.JLabel();
        pegTitleSeparator = new javax.swing.JSeparator();
        backgroundPictureSeparator = new javax.swing.JSeparator();
        appearanceTabBasePanel = new javax.swing.JPanel();
        visitedHyperlinkColorLabel = new javax.swing.JLabel();
        colorsSeparator = new javax.swing.JSeparator();
        textColorLabel = new javax.swing.JLabel();
        colorsLabel = new javax.swing.JLabel();
        sizeSeparator = new javax.swing.JSeparator();
        hyperlinkColorLabel = new javax.swing.JLabel();
        backgroundLabel = new javax.swing.JLabel();
        activeHyperlinkColorLabel = new javax.swing.JLabel();
        hyperlinkColorPreviewLabel = new javax.swing.JLabel();
        selectHyperlinkColorButton = new javax.swing.JButton();
        textColorPreviewLabel = new javax.swing.JLabel();
        selectTextColorButton = new javax.swing.JButton();
        activeHyperlinkColorPreviewLabel = new javax.swing.JLabel();
        selectActiveHyperlinkColorButton = new javax.swing.JButton();
        visitedHyperlinkColorPreviewLabel = new javax.swing.JLabel();
        selectVisitedHyperlinkColorButton = new javax.swing.JButton();
        backgroundColorPreviewLabel = new javax.swing.JLabel();
        selectBackgroundColorButton = new javax.swing.JButton();
        visitedHypColorAutomatic = new javax.swing.JButton();
        backgoundColorAutomatic = new javax.swing.JButton();
        hyperlinkColorAutomatic = new javax.swing.JButton();
        textColorAutomatic = new javax.swing.JButton();
        activeHypColorAutomatic = new javax.swing.JButton();
        languageTabBasePanel = new javax.swing.JPanel();
        encodingLabel = new javax.swing.JLabel();
        encodingSeparator = new javax.swing.JSeparator();
        encodingsComboBox = new javax.swing.JComboBox();
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Page Properties");
        setResizable(false);
        // Routes the window's close box to closeDialog, so closing the window counts as Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        }
        );

        mainTabPane.setFont(new java.awt.Font("Dialog", 0, 12));

        // With a null layout a child gets no size from the panel, so each component added here
        // needs its own setBounds call or it stays invisible.
        generalTabBasePanel.setLayout(null);

        backgroundSoundTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundSoundTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backgroundSoundTextFieldActionPerformed(evt);
            }
        }
        );
        generalTabBasePanel.add(backgroundSoundTextField);
        backgroundSoundTextField.setBounds(20, 220, 240, 20);

        backgroundSoundLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundSoundLabel.setText("Backgound sound:");
        generalTabBasePanel.add(backgroundSoundLabel);
        backgroundSoundLabel.setBounds(20, 200, 100, 15);

        backgroundPictureTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        generalTabBasePanel.add(backgroundPictureTextField);
        backgroundPictureTextField.setBounds(20, 160, 240, 20);

        pictureSrcBrowseButton.setFont(new java.awt.Font("Dialog", 0, 11));
        pictureSrcBrowseButton.setText("Browse..");
        pictureSrcBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pictureSrcBrowseButtonActionPerformed(evt);
            }
        }
        );
        generalTabBasePanel.add(pictureSrcBrowseButton);
        pictureSrcBrowseButton.setBounds(270, 160, 90, 25);

        backgroundPictureLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundPictureLabel.setText("Background picture");
        generalTabBasePanel.add(backgroundPictureLabel);
        backgroundPictureLabel.setBounds(20, 140, 100, 15);

        baseLocationTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        generalTabBasePanel.add(baseLocationTextField);
        baseLocationTextField.setBounds(20, 100, 340, 20);

        baseLocationLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        baseLocationLabel.setText("Base location:");
        generalTabBasePanel.add(baseLocationLabel);
        baseLocationLabel.setBounds(20, 70, 100, 15);

        backgroundSoundBrowseButton.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundSoundBrowseButton.setText("Browse..");
        backgroundSoundBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backgroundSoundBrowseButtonActionPerformed(evt);
            }
        }
        );
        generalTabBasePanel.add(backgroundSoundBrowseButton);
        backgroundSoundBrowseButton.setBounds(270, 220, 90, 25);

        generalTabBasePanel.add(baseLocationSeparator);
        baseLocationSeparator.setBounds(130, 77, 230, 2);

        generalTabBasePanel.add(backgroundSoundSeparator);
        backgroundSoundSeparator.setBounds(130, 205, 230, 2);

        generalTabBasePanel.add(jPanel2);
        jPanel2.setBounds(130, 240, 10, 10);

        pageTitleTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        generalTabBasePanel.add(pageTitleTextField);
        pageTitleTextField.setBounds(20, 40, 340, 20);

        pageTitleLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        pageTitleLabel.setText("Page title:");
        generalTabBasePanel.add(pageTitleLabel);
        pageTitleLabel.setBounds(20, 20, 100, 15);

        generalTabBasePanel.add(pegTitleSeparator);
        pegTitleSeparator.setBounds(130, 27, 230, 2);

        generalTabBasePanel.add(backgroundPictureSeparator);
        backgroundPictureSeparator.setBounds(130, 147, 230, 2);

        mainTabPane.addTab("General", generalTabBasePanel);

        appearanceTabBasePanel.setLayout(null);

        visitedHyperlinkColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        visitedHyperlinkColorLabel.setText("Visited hyperlink:");
        appearanceTabBasePanel.add(visitedHyperlinkColorLabel);
        visitedHyperlinkColorLabel.setBounds(20, 160, 90, 16);

        appearanceTabBasePanel.add(colorsSeparator);
        colorsSeparator.setBounds(80, 20, 290, 2);

        textColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        textColorLabel.setText("Text:");
        appearanceTabBasePanel.add(textColorLabel);
        textColorLabel.setBounds(20, 70, 100, 15);

        colorsLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        colorsLabel.setText("Colors");
        appearanceTabBasePanel.add(colorsLabel);
        colorsLabel.setBounds(30, 10, 31, 15);

        appearanceTabBasePanel.add(sizeSeparator);
        sizeSeparator.setBounds(70, 200, 300, 2);

        hyperlinkColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        hyperlinkColorLabel.setText("Hyperlink:");
        appearanceTabBasePanel.add(hyperlinkColorLabel);
        hyperlinkColorLabel.setBounds(20, 100, 90, 16);

        backgroundLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundLabel.setText("Background:");
        appearanceTabBasePanel.add(backgroundLabel);
        backgroundLabel.setBounds(20, 40, 70, 15);

        activeHyperlinkColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        activeHyperlinkColorLabel.setText("Active hyperlink:");
        appearanceTabBasePanel.add(activeHyperlinkColorLabel);
        activeHyperlinkColorLabel.setBounds(20, 130, 90, 15);

        // A JLabel paints its background only when opaque, so without setOpaque(true) the chosen
        // color would not show in the preview.
        hyperlinkColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        hyperlinkColorPreviewLabel.setMinimumSize(new java.awt.Dimension(30, 16));
        hyperlinkColorPreviewLabel.setPreferredSize(new java.awt.Dimension(30, 16));
        hyperlinkColorPreviewLabel.setOpaque(true);
        appearanceTabBasePanel.add(hyperlinkColorPreviewLabel);
        hyperlinkColorPreviewLabel.setBounds(130, 100, 50, 16);

        selectHyperlinkColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectHyperlinkColorButton.setText("Select ...");
        selectHyperlinkColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectHyperlinkColorButtonActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(selectHyperlinkColorButton);
        selectHyperlinkColorButton.setBounds(190, 100, 81, 20);

        textColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        textColorPreviewLabel.setMinimumSize(new java.awt.Dimension(30, 16));
        textColorPreviewLabel.setPreferredSize(new java.awt.Dimension(30, 16));
        textColorPreviewLabel.setOpaque(true);
        appearanceTabBasePanel.add(textColorPreviewLabel);
        textColorPreviewLabel.setBounds(130, 70, 50, 16);

        selectTextColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectTextColorButton.setText("Select ...");
        selectTextColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectTextColorButtonActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(selectTextColorButton);
        selectTextColorButton.setBounds(190, 70, 81, 20);

        activeHyperlinkColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        activeHyperlinkColorPreviewLabel.setMinimumSize(new java.awt.Dimension(30, 16));
        activeHyperlinkColorPreviewLabel.setPreferredSize(new java.awt.Dimension(30, 16));
        activeHyperlinkColorPreviewLabel.setOpaque(true);
        appearanceTabBasePanel.add(activeHyperlinkColorPreviewLabel);
        activeHyperlinkColorPreviewLabel.setBounds(130, 130, 50, 16);

        selectActiveHyperlinkColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectActiveHyperlinkColorButton.setText("Select ...");
        selectActiveHyperlinkColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectActiveHyperlinkColorButtonActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(selectActiveHyperlinkColorButton);
        selectActiveHyperlinkColorButton.setBounds(190, 130, 81, 20);

        visitedHyperlinkColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        visitedHyperlinkColorPreviewLabel.setMinimumSize(new java.awt.Dimension(30, 16));
        visitedHyperlinkColorPreviewLabel.setPreferredSize(new java.awt.Dimension(30, 16));
        visitedHyperlinkColorPreviewLabel.setOpaque(true);
        appearanceTabBasePanel.add(visitedHyperlinkColorPreviewLabel);
        visitedHyperlinkColorPreviewLabel.setBounds(130, 160, 50, 16);

        selectVisitedHyperlinkColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectVisitedHyperlinkColorButton.setText("Select ...");
        selectVisitedHyperlinkColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectVisitedHyperlinkColorButtonActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(selectVisitedHyperlinkColorButton);
        selectVisitedHyperlinkColorButton.setBounds(190, 160, 81, 20);

        // This grey is only the look before initDialogFields runs, which sets the background to
        // either the page's color or the dialog's own background.
        backgroundColorPreviewLabel.setBackground(new java.awt.Color(204, 204, 204));
        backgroundColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        backgroundColorPreviewLabel.setMaximumSize(new java.awt.Dimension(30, 16));
        backgroundColorPreviewLabel.setMinimumSize(new java.awt.Dimension(30, 16));
        backgroundColorPreviewLabel.setPreferredSize(new java.awt.Dimension(30, 16));
        backgroundColorPreviewLabel.setOpaque(true);
        appearanceTabBasePanel.add(backgroundColorPreviewLabel);
        backgroundColorPreviewLabel.setBounds(130, 40, 50, 16);

        selectBackgroundColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectBackgroundColorButton.setText("Select ...");
        selectBackgroundColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectBackgroundColorButtonActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(selectBackgroundColorButton);
        selectBackgroundColorButton.setBounds(190, 40, 81, 20);

        visitedHypColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        visitedHypColorAutomatic.setText("Automatic");
        visitedHypColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                visitedHypColorAutomaticActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(visitedHypColorAutomatic);
        visitedHypColorAutomatic.setBounds(280, 160, 90, 20);

        backgoundColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        backgoundColorAutomatic.setText("Automatic");
        backgoundColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backgoundColorAutomaticActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(backgoundColorAutomatic);
        backgoundColorAutomatic.setBounds(280, 40, 90, 20);

        hyperlinkColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        hyperlinkColorAutomatic.setText("Automatic");
        hyperlinkColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hyperlinkColorAutomaticActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(hyperlinkColorAutomatic);
        hyperlinkColorAutomatic.setBounds(280, 100, 90, 20);

        textColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        textColorAutomatic.setText("Automatic");
        textColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                textColorAutomaticActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(textColorAutomatic);
        textColorAutomatic.setBounds(280, 70, 90, 20);

        activeHypColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        activeHypColorAutomatic.setText("Automatic");
        activeHypColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activeHypColorAutomaticActionPerformed(evt);
            }
        }
        );
        appearanceTabBasePanel.add(activeHypColorAutomatic);
        activeHypColorAutomatic.setBounds(280, 130, 90, 20);

        mainTabPane.addTab("Appearance", appearanceTabBasePanel);

        languageTabBasePanel.setLayout(null);

        encodingLabel.setText("Document Encoding:");
        languageTabBasePanel.add(encodingLabel);
        encodingLabel.setBounds(10, 30, 110, 16);

        languageTabBasePanel.add(encodingSeparator);
        encodingSeparator.setBounds(130, 36, 250, 2);

        // Left empty here; loadEncodings adds "None" and then one entry per description in the
        // encodings resource.
        languageTabBasePanel.add(encodingsComboBox);
        encodingsComboBox.setBounds(40, 70, 320, 25);

        mainTabPane.addTab("Language", languageTabBasePanel);

        getContentPane().add(mainTabPane, java.awt.BorderLayout.CENTER);

        // Ok and Cancel sit at the bottom right, outside the tabs, so they are visible on every
        // tab.
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setText("Ok");
        okButton.setPreferredSize(new java.awt.Dimension(80, 24));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        }
        );

        jPanel1.add(okButton);

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new java.awt.Dimension(80, 24));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        }
        );

        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog from its contents, but setVisible overrides this with a fixed 400
        // by 400 whenever the dialog is shown or hidden.
        pack();
    }

    /**
     * An "Automatic" button clears the label text, which getNewAttributes reads as "remove this
     * attribute", so the page falls back to its default color. The background becomes the dialog's
     * own, so no color is shown.
     */
    private void activeHypColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        activeHyperlinkColorPreviewLabel.setText("");
        activeHyperlinkColorPreviewLabel.setBackground(getBackground());
        
    }

    private void hyperlinkColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        hyperlinkColorPreviewLabel.setText("");
        hyperlinkColorPreviewLabel.setBackground(getBackground());
        
    }

    private void textColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        textColorPreviewLabel.setText("");
        textColorPreviewLabel.setBackground(getBackground());
        
    }

    private void backgoundColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        backgroundColorPreviewLabel.setText("");
        backgroundColorPreviewLabel.setBackground(getBackground());
        
    }

    private void visitedHypColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        visitedHyperlinkColorPreviewLabel.setText("");
        visitedHyperlinkColorPreviewLabel.setBackground(getBackground());
        
    }

    /**
     * The chooser opens at the current preview color and returns null when the user cancels, in
     * which case nothing changes.
     */
    private void selectVisitedHyperlinkColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Color newColor =
        JColorChooser.showDialog(this,"Choose Visited Hyperlink Color", visitedHyperlinkColorPreviewLabel.getBackground());
        if (newColor==null) return;
        visitedHyperlinkColorPreviewLabel.setBackground(newColor);
        // Integer.toHexString of getRGB includes the alpha byte. For example, opaque red (255,0,0)
        // gives getRGB 0xFFFF0000 and the text "ffff0000", and getNewAttributes strips the first
        // two characters to write "ff0000".
        visitedHyperlinkColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
        
    }

    private void selectActiveHyperlinkColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Color newColor =
        JColorChooser.showDialog(this,"Choose Active Hyperlink Color", activeHyperlinkColorPreviewLabel.getBackground());
        if (newColor==null) return;
        activeHyperlinkColorPreviewLabel.setBackground(newColor);
        activeHyperlinkColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
        
    }

    private void selectHyperlinkColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Color newColor =
        JColorChooser.showDialog(this,"Choose Hyperlink Color", hyperlinkColorPreviewLabel.getBackground());
        if (newColor==null) return;
        hyperlinkColorPreviewLabel.setBackground(newColor);
        hyperlinkColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
        
    }

    private void selectTextColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Color newColor =
        JColorChooser.showDialog(this,"Choose Text Color", textColorPreviewLabel.getBackground());
        if (newColor==null) return;
        textColorPreviewLabel.setBackground(newColor);
        textColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
    }

    private void selectBackgroundColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Color newColor =
        JColorChooser.showDialog(this,"Choose Background Color", backgroundColorPreviewLabel.getBackground());
        if (newColor==null) return;
        backgroundColorPreviewLabel.setBackground(newColor);
        backgroundColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
        
    }

    /**
     * Hiding the modal dialog returns control to whoever showed it. With cancel set,
     * getNewAttributes and getHeadAttributes return null, so the page is left as it was.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        cancel = true;
        setVisible(false);
    }

    /**
     * Clears the flag explicitly, since a dialog instance shown more than once may still hold true
     * from an earlier Cancel.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        cancel = false;
        setVisible(false);
    }

    /**
     * Tries the browse sources in a fixed order: custom browsable component first, then the local
     * file chooser, then the remote dialog. Only the first one that is set is used. On cancel or
     * on any exception the text field keeps its previous content, and the exception is only
     * printed.
     */
    private void backgroundSoundBrowseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (imageBrowsable!=null) {
            imageBrowsable.show();
            // Returning here keeps the previous text when the browsable component reports that the
            // user backed out.
            if (imageBrowsable.isActionCancelled()) return;
            try {
                backgroundSoundTextField.setText(imageBrowsable.getResultingURL());
            }
            catch (Exception e) {
                e.printStackTrace();
            }           
        }
        else if (fileChooser!=null) {
            fileChooser.setDialogType(fileChooser.OPEN_DIALOG);
            // showOpenDialog blocks and returns APPROVE_OPTION only when the user confirms a file,
            // so any other result leaves the field untouched.
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == fileChooser.APPROVE_OPTION) {
                try {
                    // The chosen file is turned into a URL string and then passed to
                    // htmlPanel.getRelativePath, so setHtmlPanel must have been called before this
                    // button is used.
                    backgroundSoundTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (remoteFileDialog!=null) {
            try { 
                // The remote dialog is shown first and its selection read afterwards. A null
                // selection means nothing was picked, and the field is left as it was.
                remoteFileDialog.setVisible(true);
                String imageURL = remoteFileDialog.getSelectedFile();
                if (imageURL!=null) backgroundSoundTextField.setText(imageURL);
            }
            catch (Exception e) {
                e.printStackTrace();
            }       
        }
    }
    
    /**
     * Enabling both buttons here overrides any earlier disabling by initFileDialog or
     * initRemoteFileDialog. Once set, this component takes priority over both of them in the
     * browse handlers.
     */
    public void setCustomImageBrowsable(BrowsableComponent browsable) {
        imageBrowsable = browsable;
        pictureSrcBrowseButton.setEnabled(true);
        backgroundSoundBrowseButton.setEnabled(true);
    }
    
    /**
     * Follows the same source order as the sound browse handler. Here, though, a URL from the
     * remote dialog is also passed through htmlPanel.getRelativePath before it is stored.
     */
    private void pictureSrcBrowseButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (imageBrowsable!=null) {
            imageBrowsable.show();
            if (imageBrowsable.isActionCancelled()) return;
            try {
                backgroundPictureTextField.setText(imageBrowsable.getResultingURL());
            }
            catch (Exception e) {
                e.printStackTrace();
            }           
        }
        else if (fileChooser!=null) {
            fileChooser.setDialogType(fileChooser.OPEN_DIALOG);
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == fileChooser.APPROVE_OPTION) {
                try {
                    backgroundPictureTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (remoteFileDialog!=null) {
            try { 
                remoteFileDialog.setVisible(true);
                String imageURL = remoteFileDialog.getSelectedFile();
                if (imageURL!=null) backgroundPictureTextField.setText(htmlPanel.getRelativePath(imageURL));
            }
            catch (Exception e) {
                e.printStackTrace();
            }       
        }
    }
    
    private void backgroundSoundTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
        
    }
    
    /**
     * Used by the window listener, so closing the window behaves exactly like Cancel.
     */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        cancel = true;
        setVisible(false);
    }
    
    /**
     * The size is set before centering, so getBounds already reports 400 by 400 when the position
     * is worked out. For example, a parent at screen x 100 with width 800 places the dialog at 100
     * + 400 - 200 = 300. The parent must be showing on screen, because getLocationOnScreen throws
     * IllegalComponentStateException otherwise.
     */
    public void setVisible(boolean b) {
        setSize(400, 400);
        
        if (b) {
            setLocation((int)(getParent().getLocationOnScreen().x+getParent().getBounds().getWidth()/2.0-getBounds().getWidth()/2.0),
            (int)(getParent().getLocationOnScreen().y+getParent().getBounds().getHeight()/2.0 - getBounds().getHeight()/2.0));
        }
        // For this modal dialog, this call with true does not return until one of the handlers
        // hides the dialog again.
        super.setVisible(b);
    }
    
    // Variables declaration - do not modify
    private javax.swing.JLabel activeHyperlinkColorLabel;
    private javax.swing.JButton activeHypColorAutomatic;
    private javax.swing.JLabel activeHyperlinkColorPreviewLabel;
    private javax.swing.JPanel appearanceTabBasePanel;
    private javax.swing.JButton backgoundColorAutomatic;
    private javax.swing.JLabel backgroundColorPreviewLabel;
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JLabel backgroundPictureLabel;
    private javax.swing.JSeparator backgroundPictureSeparator;
    private javax.swing.JTextField backgroundPictureTextField;
    private javax.swing.JButton backgroundSoundBrowseButton;
    private javax.swing.JLabel backgroundSoundLabel;
    private javax.swing.JSeparator backgroundSoundSeparator;
    private javax.swing.JTextField backgroundSoundTextField;
    private javax.swing.JLabel baseLocationLabel;
    private javax.swing.JSeparator baseLocationSeparator;
    private javax.swing.JTextField baseLocationTextField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JSeparator colorsSeparator;
    private javax.swing.JLabel colorsLabel;
    private javax.swing.JLabel encodingLabel;
    private javax.swing.JSeparator encodingSeparator;
    private javax.swing.JComboBox encodingsComboBox;
    private javax.swing.ButtonGroup heightRadioBtnGroup;
    private javax.swing.JButton hyperlinkColorAutomatic;
    private javax.swing.JLabel hyperlinkColorLabel;
    private javax.swing.JLabel hyperlinkColorPreviewLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel languageTabBasePanel;
    private javax.swing.JTabbedPane mainTabPane;
    private javax.swing.JPanel generalTabBasePanel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel pageTitleLabel;
    private javax.swing.JSeparator pegTitleSeparator;
    private javax.swing.JTextField pageTitleTextField;
    private javax.swing.JButton pictureSrcBrowseButton;
    private javax.swing.JButton selectActiveHyperlinkColorButton;
    private javax.swing.JButton selectBackgroundColorButton;
    private javax.swing.JButton selectHyperlinkColorButton;
    private javax.swing.JButton selectTextColorButton;
    private javax.swing.JButton selectVisitedHyperlinkColorButton;
    private javax.swing.JSeparator sizeSeparator;
    private javax.swing.JButton textColorAutomatic;
    private javax.swing.JLabel textColorLabel;
    private javax.swing.JLabel textColorPreviewLabel;
    private javax.swing.JButton visitedHypColorAutomatic;
    private javax.swing.JLabel visitedHyperlinkColorLabel;
    private javax.swing.JLabel visitedHyperlinkColorPreviewLabel;
    private javax.swing.ButtonGroup widthRadioBtnGroup;
    // End of variables declaration
    
    JFileChooser fileChooser;
    /**
     * When set, this source is tried before fileChooser and remoteFileDialog in both browse
     * handlers.
     */
    BrowsableComponent imageBrowsable;
    /**
     * The body attributes last passed to initDialogFields. getNewAttributes copies them and
     * applies the edits, so this field must be set before the dialog is confirmed.
     */
    AttributeSet attributes;
    AttributeSet headAttributes;
    /**
     * Starts false, so a dialog that is read without ever being shown yields attribute sets rather
     * than null.
     */
    boolean cancel = false;
    /**
     * Needed for relative paths, for color parsing in initDialogFields, and for the charset chosen
     * earlier (newCharset), which both initCharsetElement and setNewCharset read and setNewCharset
     * writes.
     */
    HTMLEditor htmlPanel;
    /**
     * The meta element that carries the charset, or null if the page has none. It decides whether
     * setNewCharset edits the document in place or adds a "charset" entry to the head set.
     */
    Element charsetElement;   
    /**
     * Static, so every dialog instance shares one table loaded from the resource. It maps each
     * description, which the combo box shows, to its charset name.
     */
    static Properties encodingProperties;
    
    RemoteFileDialog remoteFileDialog;
    
    /**
     * Remembers the meta element that holds the charset, if there is one, and preselects the
     * matching encoding. A null element means the page has no charset element, so the charset
     * chosen before (htmlPanel.newCharset), or else "None", is selected.
     */
    public void initCharsetElement(Element charsetElement) {
        // Kept so that setNewCharset can later update or remove this same element in the document.
        this.charsetElement = charsetElement;
        if (charsetElement!=null) {
            AttributeSet attribs = charsetElement.getAttributes();
            String content = (String)attribs.getAttribute(HTML.Attribute.CONTENT);
            // The text is lowercased before the search, so "Charset=" and "CHARSET=" are found as
            // well.
            content = content.toLowerCase();
            int indexOfcharset = content.indexOf("charset=");
            
            if (indexOfcharset!=-1) {
                String charset = content.substring(indexOfcharset+8);
                // For content "text/html; charset=ISO-8859-1" the lowercased text has "charset="
                // at index 11, and substring(19) gives "iso-8859-1". The reverse map is searched
                // by exact key, so a description is found only when the resource's value for it
                // matches that lowercased text. When no "charset=" is present, the combo selection
                // is left unchanged.
                encodingsComboBox.setSelectedItem(encodingDecoding.get(charset));
            }
        }
        else {
            encodingsComboBox.setSelectedItem(htmlPanel.newCharset == null ? "None" : encodingDecoding.get(htmlPanel.newCharset));
        }
    }
    
    
    
    /**
     * Applies the selected encoding. It runs from getHeadAttributes, so only after Ok. It may
     * change the document directly: removing the charset element, or rewriting its CONTENT through
     * htmlPanel.applyAttributes. It also records the chosen name in htmlPanel.newCharset, or adds
     * a "charset" entry to newAttribs when the page has no element yet.
     */
    public void setNewCharset(SimpleAttributeSet newAttribs) {
        String selectedCharsetDescr = (String)encodingsComboBox.getSelectedItem();
        // With nothing selected, neither the document nor htmlPanel.newCharset is touched.
        if (selectedCharsetDescr == null) return;
        
        if (charsetElement != null && selectedCharsetDescr.equals("None")) {
            try {
                // Removes the element's whole span, from its start offset for its full length. Any
                // exception from the removal is ignored, and newCharset is cleared anyway.
                charsetElement.getDocument().remove(charsetElement.getStartOffset(),
                charsetElement.getEndOffset()-charsetElement.getStartOffset());
            }
            catch (Exception exc) {
            }
            
            htmlPanel.newCharset = null;
            return;
        }
        
        // This maps the description back to the charset name. "None" with no existing element is
        // not a key in the file, so it returns null and the charset chosen before is dropped.
        String charsetMimeString = encodingProperties.getProperty(selectedCharsetDescr);
        htmlPanel.newCharset = charsetMimeString;
        if (charsetMimeString == null) return;
        
        // "Content-Type" CONTENT="text/html; charset=ISO-8859-1"
        if (charsetElement!= null) {
            // The element's attributes change through the document, under its lock, as an edit.
            MutableAttributeSet attribs = new SimpleAttributeSet(charsetElement.getAttributes());
            attribs.addAttribute(HTML.Attribute.CONTENT, "text/html; charset=" + charsetMimeString);
            htmlPanel.applyAttributes(charsetElement, attribs);
        }
        else {
            // The key is the plain string "charset", not an HTML.Attribute constant, so whoever
            // reads this set must look it up by that string.
            newAttribs.addAttribute("charset", "text/html; charset=" + charsetMimeString);
        }
    }
    
    /**
     * A null set clears both the title and base location fields. Otherwise only the title is taken
     * from the set, stored under the HTML.Tag.TITLE key, and it is shown only when both the lookup
     * and the containsAttribute check succeed.
     */
    public void initHeadFields(AttributeSet attribs) {
        headAttributes = attribs;
        
        if (headAttributes==null) {
            baseLocationTextField.setText("");
            pageTitleTextField.setText("");
            return;
        }
        
        String title = (String)headAttributes.getAttribute(HTML.Tag.TITLE);
        if (title!=null && headAttributes.containsAttribute(HTML.Tag.TITLE, title)) {
            pageTitleTextField.setText(title);
        }
        else pageTitleTextField.setText("");       
    }
    
    /**
     * For each body attribute the same rule applies: show the page's value and color when present,
     * otherwise empty text on the dialog's own background, which is "Automatic". The label keeps
     * the page's own string, for example "#ff0000", and getNewAttributes writes it back as is.
     * Unlike initHeadFields, attribs must not be null, because it is read right away.
     */
    public void initDialogFields(AttributeSet attribs) {
        attributes = attribs;
        
        String pic = (String)attribs.getAttribute(HTML.Attribute.BACKGROUND);
        if (pic!=null && attributes.containsAttribute(HTML.Attribute.BACKGROUND, pic)) {
            backgroundPictureTextField.setText(pic);
        }
        else backgroundPictureTextField.setText("");
        
        String bgColor = (String)attribs.getAttribute(HTML.Attribute.BGCOLOR);
        if (bgColor!=null && attribs.containsAttribute(HTML.Attribute.BGCOLOR, bgColor)) {
            // The text is set before the color is parsed. If htmlPanel.convertStringToColor
            // throws, the label still shows the page's string but keeps its previous background,
            // and the error is only printed.
            try {
                backgroundColorPreviewLabel.setText(bgColor);
                backgroundColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            backgroundColorPreviewLabel.setText("");
            backgroundColorPreviewLabel.setBackground(getBackground());
        }
        
        // The text, hyperlink, active and visited hyperlink colors below repeat the same steps for
        // TEXT, LINK, ALINK and VLINK, each with its own preview label.
        String txtColor = (String)attribs.getAttribute(HTML.Attribute.TEXT);
        if (txtColor!=null && attributes.containsAttribute(HTML.Attribute.TEXT, txtColor)) {
            try {
                textColorPreviewLabel.setText(txtColor);
                textColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(txtColor));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            textColorPreviewLabel.setText("");
            textColorPreviewLabel.setBackground(getBackground());
        }
        
        String hypColor = (String)attribs.getAttribute(HTML.Attribute.LINK);
        if (hypColor!=null && attributes.containsAttribute(HTML.Attribute.LINK, hypColor)) {
            try {
                hyperlinkColorPreviewLabel.setText(hypColor);
                hyperlinkColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(hypColor));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            hyperlinkColorPreviewLabel.setText("");
            hyperlinkColorPreviewLabel.setBackground(getBackground());
        }
        
        String aHypColor = (String)attribs.getAttribute(HTML.Attribute.ALINK);
        if (aHypColor!=null && attributes.containsAttribute(HTML.Attribute.ALINK, aHypColor)) {
            try {
                activeHyperlinkColorPreviewLabel.setText(aHypColor);
                activeHyperlinkColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(aHypColor));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            activeHyperlinkColorPreviewLabel.setText("");
            activeHyperlinkColorPreviewLabel.setBackground(getBackground());
        }
        
        String vHypLink = (String)attribs.getAttribute(HTML.Attribute.VLINK);
        if (vHypLink!=null && attributes.containsAttribute(HTML.Attribute.VLINK, vHypLink)) {
            try {
                visitedHyperlinkColorPreviewLabel.setText(vHypLink);
                visitedHyperlinkColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(vHypLink));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            visitedHyperlinkColorPreviewLabel.setText("");
            visitedHyperlinkColorPreviewLabel.setBackground(getBackground());
        }
    }
    
    /**
     * Returns null after Cancel. Otherwise it builds a new set from the stored body attributes and
     * overwrites or removes each color and the background picture from the current widget
     * contents, so the stored set itself is left unchanged.
     */
    public AttributeSet getNewAttributes() {
        if (cancel) return null;
        
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);
        
        String bgcolor = backgroundColorPreviewLabel.getText();
        // An 8-character text comes from the color chooser's toHexString. Dropping the leading
        // alpha byte turns "ffcccccc" into "cccccc". A 7-character page value such as "#cccccc"
        // passes through unchanged.
        if (bgcolor.length()==8) bgcolor = bgcolor.substring(2);
        // Empty text, left by "Automatic" or by a page without the attribute, removes BGCOLOR so
        // the page default applies.
        if (!bgcolor.equals(""))
            newAttribs.addAttribute(HTML.Attribute.BGCOLOR, bgcolor);
        else
            newAttribs.removeAttribute(HTML.Attribute.BGCOLOR);
        
        String txtcolor = textColorPreviewLabel.getText();
        if (txtcolor.length()==8) txtcolor = txtcolor.substring(2);
        if (!txtcolor.equals(""))
            newAttribs.addAttribute(HTML.Attribute.TEXT, txtcolor);
        else
            newAttribs.removeAttribute(HTML.Attribute.TEXT);
        
        String hypColor = hyperlinkColorPreviewLabel.getText();
        if (hypColor.length()==8) hypColor = hypColor.substring(2);
        if (!hypColor.equals(""))
            newAttribs.addAttribute(HTML.Attribute.LINK, hypColor);
        else
            newAttribs.removeAttribute(HTML.Attribute.LINK);
        
        String aHypLinks = activeHyperlinkColorPreviewLabel.getText();
        if (aHypLinks.length()==8) aHypLinks = aHypLinks.substring(2);
        if (!aHypLinks.equals(""))
            newAttribs.addAttribute(HTML.Attribute.ALINK, aHypLinks);
        else
            newAttribs.removeAttribute(HTML.Attribute.ALINK);
        
        String vHypLink = visitedHyperlinkColorPreviewLabel.getText();
        if (vHypLink.length()==8) vHypLink = vHypLink.substring(2);
        if (!vHypLink.equals(""))
            newAttribs.addAttribute(HTML.Attribute.VLINK, vHypLink);
        else
            newAttribs.removeAttribute(HTML.Attribute.VLINK);
        
        // The picture path is compared with "" without trimming, so a field holding only spaces is
        // still written as BACKGROUND.
        if (!backgroundPictureTextField.getText().equals(""))
            newAttribs.addAttribute(HTML.Attribute.BACKGROUND, backgroundPictureTextField.getText());
        else
            newAttribs.removeAttribute(HTML.Attribute.BACKGROUND);
        
        return newAttribs;
    }
    
    /**
     * Returns null after Cancel. Otherwise it builds a fresh set rather than starting from
     * headAttributes, so it holds only what this dialog sets: the title, the base location and,
     * when needed, the "charset" entry.
     */
    public AttributeSet getHeadAttributes() {
        if (cancel) return null;
        SimpleAttributeSet headAttribs = new SimpleAttributeSet();
        // Runs before the title and base are read, and each call repeats its document edit and its
        // update of htmlPanel.newCharset.
        setNewCharset(headAttribs);
        // The title is trimmed only for the emptiness test and is stored untrimmed. A title of
        // only spaces is dropped, while " Home " keeps its spaces.
        if (!pageTitleTextField.getText().trim().equals(""))
            headAttribs.addAttribute(HTML.Tag.TITLE, pageTitleTextField.getText());
        else headAttribs.removeAttribute(HTML.Tag.TITLE);
        
        // The base location is stored under the HTML.Tag.BASE key whenever it is non-empty,
        // without trimming.
        if (!baseLocationTextField.getText().equals(""))
            headAttribs.addAttribute(HTML.Tag.BASE, baseLocationTextField.getText());
        else headAttribs.removeAttribute(HTML.Tag.BASE);
        return headAttribs;
    }
    
    /**
     * Enables both browse buttons only when a chooser is given. initRemoteFileDialog reads
     * fileChooser, so this should be called first; a later call with null disables the buttons
     * even if a remote dialog is set.
     */
    public void initFileDialog(JFileChooser fileCh) {
        if (fileCh==null) {
            pictureSrcBrowseButton.setEnabled(false);
            backgroundSoundBrowseButton.setEnabled(false);
        }
        else {
            pictureSrcBrowseButton.setEnabled(true);
            backgroundSoundBrowseButton.setEnabled(true);
        }
        this.fileChooser = fileCh;
    }
    
    public void initRemoteFileDialog(RemoteFileDialog remoteFD) {
        // The buttons stay enabled when either browse source exists. This check only sees a file
        // chooser already passed to initFileDialog.
        if (remoteFD==null && fileChooser==null) {
            pictureSrcBrowseButton.setEnabled(false);
            backgroundSoundBrowseButton.setEnabled(false);
        }
        else {
            pictureSrcBrowseButton.setEnabled(true);
            backgroundSoundBrowseButton.setEnabled(true);
        }
        remoteFileDialog = remoteFD;
    }
    
    /**
     * Must be called before initDialogFields, initCharsetElement, browsing through the file
     * chooser, or reading the head attributes, since all of them call into this panel.
     */
    public void setHtmlPanel(HTMLEditor html_Panel) {
        htmlPanel = html_Panel;
    }
    
    /**
     * The reverse of encodingProperties: charset name to description, per instance, used by
     * initCharsetElement to preselect an entry. If two descriptions share a name, the last one
     * enumerated wins, because put replaces the earlier one.
     */
    Hashtable encodingDecoding = new Hashtable();
    /**
     * Loads the resource only once for all instances, then adds "None" first and one combo entry
     * per description. The order of the descriptions follows the Properties enumeration, which is
     * not sorted.
     */
    public void loadEncodings() {
        try {
            // The static table is created before load is called. If the resource is missing, load
            // throws on the null stream, the catch prints it, and no combo items are added in that
            // call. Later dialogs see an empty, non-null table and show only "None".
            if (this.encodingProperties==null) {
                encodingProperties = new Properties();
                encodingProperties.load(getClass().getResourceAsStream("/obnotia/administration/editors/encodings.properties"));
            }
            
            Enumeration names = encodingProperties.propertyNames();
            encodingsComboBox.addItem("None");
            
            while (names.hasMoreElements()) {
                Object encodingDescription = names.nextElement();
                Object encodingValue = encodingProperties.getProperty((String)encodingDescription);
                // Stores each pair reversed, so a charset name read from the page can be mapped
                // back to the text shown in the combo box.
                encodingDecoding.put(encodingValue, encodingDescription);
                encodingsComboBox.addItem(encodingDescription);
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        
    }
}
