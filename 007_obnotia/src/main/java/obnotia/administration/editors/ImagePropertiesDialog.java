/*
 * Edits the attributes of an image element in an HTML document through a modal dialog with two
 * tabs: General holds the source, alternative text, default hyperlink and style class, and
 * Appearance holds alignment, border, spacing and size. A caller supplies the HTMLEditor with
 * setHtmlPanel and any browse sources, passes the image's AttributeSet to initDialogFields, shows
 * the dialog, and after it closes reads getNewAttributes. initDialogFields copies each attribute
 * into its widget and keeps the set; getNewAttributes starts from that kept set and adds or
 * removes each attribute according to the widgets' current contents. The cancel flag is set by
 * Cancel and by closing the window and cleared by Ok, and it decides whether getNewAttributes
 * returns a set or null. The two browse buttons fill the source and hyperlink fields from a custom
 * BrowsableComponent, a JFileChooser or a RemoteFileDialog, tried in that order.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import obnotia.administration.editors.extensions.BrowsableComponent;

/** Image changing dialog. This dialog can be used to change properties of image inserted into HTML document. */
public class ImagePropertiesDialog extends JDialog {
    private JSeparator jSeparator11;
    private JPanel jPanel2;
    private ButtonGroup widthRadioBtnGroup;
    private JPanel jPanel1;
    private JTextField altTextTextField;
    private ButtonGroup heightRadioBtnGroup;
    private JSeparator jSeparator1;
    private JRadioButton widthPercentsRadioBtn;
    private JRadioButton heightPixelsRadioBtn;
    private JLabel horizontalSpacingLabel;
    private JLabel sizeLabel;
    private JLabel alignmentLabel;
    private JButton defaultHyperlinkBrowseButton;
    private JButton okButton;
    private JLabel styleClassLabel;
    private JLabel borderThicknessLabel;
    private JComboBox alignmentCombo;
    private JTextField specifyWidthTextField;
    private JTextField defaultHyperlinkTextField;
    private JPanel generalTabBasePanel;
    private JSeparator sizeSeparator;
    private JTabbedPane mainTabPane;
    private JLabel pictureSrcLabel;
    private JPanel appearanceTabBasePanel;
    private JTextField verticalSpacingTextField;
    private JLabel altTextLabel;
    private JSeparator layoutSeparator;
    private JRadioButton heightPercentsRadioBtn;
    private JRadioButton widthPixelsRadioBtn;
    private JLabel defaultHyperlinkLabel;
    private JLabel widthLabel;
    private JTextField horizontalSpacingTextField;
    private JLabel heightLabel;
    private JButton cancelButton;
    private JLabel layoutLabel;
    private JTextField specifyHeightTextField;
    private JTextField borderThicknessTextField;
    private JComboBox styleClassComboBox;
    private JCheckBox sizeCheckBox;
    /**
     * Image source text; initDialogFields and the picture browse button fill it, and
     * getNewAttributes writes it as SRC, or removes SRC when it is empty.
     */
    private JTextField pictureScr;
    private JButton pictureSrcBrowseButton;
    private JLabel verticalSpacingLabel;

    /**
     * super(parent, true) makes the dialog modal, so setVisible(true) blocks the caller until Ok,
     * Cancel or closing the window hides it. The size fields start disabled, so they get the
     * dialog background here, the same colour sizeCheckBoxStateChanged restores when the check box
     * is cleared.
     */
    public ImagePropertiesDialog(Frame parent, boolean modal) {
        super(parent, true);
        initComponents();
        specifyHeightTextField.setBackground(this.getBackground());
        specifyWidthTextField.setBackground(this.getBackground());
    }

    /**
     * Same setup as the Frame constructor, for a dialog opened from another dialog.
     */
    public ImagePropertiesDialog(Dialog parent, boolean modal) {
        super(parent, true);
        initComponents();
        specifyHeightTextField.setBackground(this.getBackground());
        specifyWidthTextField.setBackground(this.getBackground());
    }

    /**
     * Builds the General and Appearance tabs with fixed pixel positions and a right-aligned
     * Ok/Cancel row below them; the widgets hold no document values until initDialogFields runs.
     */
    private void initComponents() {
        widthRadioBtnGroup = new ButtonGroup();
        heightRadioBtnGroup = new ButtonGroup();
        mainTabPane = new JTabbedPane();
        generalTabBasePanel = new JPanel();
        defaultHyperlinkTextField = new JTextField();
        defaultHyperlinkLabel = new JLabel();
        pictureScr = new JTextField();
        pictureSrcBrowseButton = new JButton();
        pictureSrcLabel = new JLabel();
        altTextTextField = new JTextField();
        altTextLabel = new JLabel();
        defaultHyperlinkBrowseButton = new JButton();
        jSeparator1 = new JSeparator();
        jSeparator11 = new JSeparator();
        jPanel2 = new JPanel();
        styleClassLabel = new JLabel();
        styleClassComboBox = new JComboBox();
        appearanceTabBasePanel = new JPanel();
        sizeLabel = new JLabel();
        sizeSeparator = new JSeparator();
        layoutSeparator = new JSeparator();
        borderThicknessLabel = new JLabel();
        layoutLabel = new JLabel();
        verticalSpacingLabel = new JLabel();
        alignmentCombo = new JComboBox();
        verticalSpacingTextField = new JTextField();
        alignmentLabel = new JLabel();
        horizontalSpacingLabel = new JLabel();
        borderThicknessTextField = new JTextField();
        horizontalSpacingTextField = new JTextField();
        sizeCheckBox = new JCheckBox();
        specifyHeightTextField = new JTextField();
        specifyWidthTextField = new JTextField();
        heightLabel = new JLabel();
        widthLabel = new JLabel();
        heightPercentsRadioBtn = new JRadioButton();
        widthPixelsRadioBtn = new JRadioButton();
        heightPixelsRadioBtn = new JRadioButton();
        widthPercentsRadioBtn = new JRadioButton();
        jPanel1 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Picture Properties");
        setResizable(false);
        // Routing the window close through closeDialog makes closing the window count as a cancel,
        // so getNewAttributes returns null afterwards.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        mainTabPane.setFont(new Font("Dialog", 0, 12));
        // With a null layout, each child is placed only by its setBounds call, so moving or
        // resizing a widget means editing its bounds by hand.
        generalTabBasePanel.setLayout(null);

        defaultHyperlinkTextField.setFont(new Font("Dialog", 0, 11));
        defaultHyperlinkTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultHyperlinkTextFieldActionPerformed(evt);
            }
        });

        generalTabBasePanel.add(defaultHyperlinkTextField);
        defaultHyperlinkTextField.setBounds(20, 170, 240, 20);

        defaultHyperlinkLabel.setFont(new Font("Dialog", 0, 11));
        defaultHyperlinkLabel.setText("Default hyperlink");
        generalTabBasePanel.add(defaultHyperlinkLabel);
        defaultHyperlinkLabel.setBounds(20, 150, 140, 15);

        pictureScr.setFont(new Font("Dialog", 0, 11));
        generalTabBasePanel.add(pictureScr);
        pictureScr.setBounds(20, 40, 240, 20);

        pictureSrcBrowseButton.setFont(new Font("Dialog", 0, 11));
        pictureSrcBrowseButton.setText("Browse..");
        pictureSrcBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pictureSrcBrowseButtonActionPerformed(evt);
            }
        });

        generalTabBasePanel.add(pictureSrcBrowseButton);
        pictureSrcBrowseButton.setBounds(270, 40, 90, 25);

        pictureSrcLabel.setFont(new Font("Dialog", 0, 11));
        pictureSrcLabel.setText("Picture source");
        generalTabBasePanel.add(pictureSrcLabel);
        pictureSrcLabel.setBounds(20, 20, 140, 15);

        altTextTextField.setFont(new Font("Dialog", 0, 11));
        generalTabBasePanel.add(altTextTextField);
        altTextTextField.setBounds(20, 120, 340, 20);

        altTextLabel.setFont(new Font("Dialog", 0, 11));
        altTextLabel.setText("Alternative text");
        generalTabBasePanel.add(altTextLabel);
        altTextLabel.setBounds(20, 100, 140, 15);

        defaultHyperlinkBrowseButton.setFont(new Font("Dialog", 0, 11));
        defaultHyperlinkBrowseButton.setText("Browse..");
        defaultHyperlinkBrowseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultHyperlinkBrowseButtonActionPerformed(evt);
            }
        });

        generalTabBasePanel.add(defaultHyperlinkBrowseButton);
        defaultHyperlinkBrowseButton.setBounds(270, 170, 90, 25);

        generalTabBasePanel.add(jSeparator1);
        jSeparator1.setBounds(130, 110, 230, 2);

        generalTabBasePanel.add(jSeparator11);
        jSeparator11.setBounds(130, 155, 230, 2);

        generalTabBasePanel.add(jPanel2);
        jPanel2.setBounds(130, 240, 10, 10);

        styleClassLabel.setText("Style:");
        generalTabBasePanel.add(styleClassLabel);
        styleClassLabel.setBounds(20, 210, 60, 20);

        // Editable, so a class name that is not in the list can be typed; initDialogFields
        // replaces the list on every call with htmlPanel's style classes.
        styleClassComboBox.setEditable(true);
        generalTabBasePanel.add(styleClassComboBox);
        styleClassComboBox.setBounds(60, 210, 120, 20);

        mainTabPane.addTab("General", generalTabBasePanel);

        appearanceTabBasePanel.setLayout(null);

        sizeLabel.setFont(new Font("Dialog", 0, 11));
        sizeLabel.setText("Size");
        appearanceTabBasePanel.add(sizeLabel);
        sizeLabel.setBounds(30, 110, 30, 16);

        appearanceTabBasePanel.add(sizeSeparator);
        sizeSeparator.setBounds(80, 120, 250, 2);

        appearanceTabBasePanel.add(layoutSeparator);
        layoutSeparator.setBounds(80, 20, 250, 2);

        borderThicknessLabel.setFont(new Font("Dialog", 0, 11));
        borderThicknessLabel.setText("Border thickness:");
        appearanceTabBasePanel.add(borderThicknessLabel);
        borderThicknessLabel.setBounds(20, 70, 100, 15);

        layoutLabel.setFont(new Font("Dialog", 0, 11));
        layoutLabel.setText("Layout");
        appearanceTabBasePanel.add(layoutLabel);
        layoutLabel.setBounds(30, 10, 33, 15);

        verticalSpacingLabel.setFont(new Font("Dialog", 0, 11));
        verticalSpacingLabel.setText("Vertical spacing:");
        appearanceTabBasePanel.add(verticalSpacingLabel);
        verticalSpacingLabel.setBounds(220, 70, 100, 16);

        // Editable, so an alignment outside this list can be typed; getNewAttributes writes
        // whatever item is selected as ALIGN without checking it.
        alignmentCombo.setEditable(true);
        alignmentCombo.setFont(new Font("Dialog", 0, 11));
        alignmentCombo.setModel(new DefaultComboBoxModel(new String[]{"Default", "left", "right", "top", "texttop", "middle", "absmiddle", "baseline", "bottom", "absbottom"}));
        appearanceTabBasePanel.add(alignmentCombo);
        alignmentCombo.setBounds(100, 40, 100, 20);

        verticalSpacingTextField.setFont(new Font("Dialog", 0, 11));
        verticalSpacingTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                verticalSpacingTextFieldActionPerformed(evt);
            }
        });

        appearanceTabBasePanel.add(verticalSpacingTextField);
        verticalSpacingTextField.setBounds(330, 70, 20, 21);

        alignmentLabel.setFont(new Font("Dialog", 0, 11));
        alignmentLabel.setText("Alignment:");
        appearanceTabBasePanel.add(alignmentLabel);
        alignmentLabel.setBounds(20, 40, 60, 15);

        horizontalSpacingLabel.setFont(new Font("Dialog", 0, 11));
        horizontalSpacingLabel.setText("Horizontal spacing:");
        appearanceTabBasePanel.add(horizontalSpacingLabel);
        horizontalSpacingLabel.setBounds(220, 40, 110, 15);

        borderThicknessTextField.setFont(new Font("Dialog", 0, 11));
        // This "0" is only the initial text: initDialogFields overwrites it with the BORDER value
        // or with an empty string.
        borderThicknessTextField.setText("0");
        appearanceTabBasePanel.add(borderThicknessTextField);
        borderThicknessTextField.setBounds(130, 70, 70, 21);

        horizontalSpacingTextField.setFont(new Font("Dialog", 0, 11));
        appearanceTabBasePanel.add(horizontalSpacingTextField);
        horizontalSpacingTextField.setBounds(330, 40, 20, 21);

        sizeCheckBox.setFont(new Font("Dialog", 0, 11));
        sizeCheckBox.setText("Specify Size");
        sizeCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sizeCheckBoxActionPerformed(evt);
            }
        });
        // The change listener does the enabling, and AbstractButton forwards model changes to it,
        // so setSelected calls made in initDialogFields also enable or disable the size fields.
        sizeCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sizeCheckBoxStateChanged(evt);
            }
        });

        appearanceTabBasePanel.add(sizeCheckBox);
        sizeCheckBox.setBounds(30, 150, 93, 24);

        specifyHeightTextField.setFont(new Font("Dialog", 0, 11));
        // Stays disabled until sizeCheckBox is selected; the width field below follows the same
        // rule.
        specifyHeightTextField.setEnabled(false);
        appearanceTabBasePanel.add(specifyHeightTextField);
        specifyHeightTextField.setBounds(290, 150, 70, 21);

        specifyWidthTextField.setFont(new Font("Dialog", 0, 11));
        specifyWidthTextField.setEnabled(false);
        appearanceTabBasePanel.add(specifyWidthTextField);
        specifyWidthTextField.setBounds(190, 150, 70, 21);

        heightLabel.setFont(new Font("Dialog", 0, 11));
        heightLabel.setText("Height:");
        appearanceTabBasePanel.add(heightLabel);
        heightLabel.setBounds(290, 130, 41, 16);

        widthLabel.setFont(new Font("Dialog", 0, 11));
        widthLabel.setText("Width:");
        appearanceTabBasePanel.add(widthLabel);
        widthLabel.setBounds(190, 130, 30, 15);

        heightPercentsRadioBtn.setFont(new Font("Dialog", 0, 11));
        heightPercentsRadioBtn.setText("In percents");
        heightRadioBtnGroup.add(heightPercentsRadioBtn);
        heightPercentsRadioBtn.setEnabled(false);
        heightPercentsRadioBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                heightPercentsRadioBtnActionPerformed(evt);
            }
        });

        appearanceTabBasePanel.add(heightPercentsRadioBtn);
        heightPercentsRadioBtn.setBounds(290, 190, 104, 24);

        widthPixelsRadioBtn.setFont(new Font("Dialog", 0, 11));
        // Pixels is the starting unit for width and height; choosing percents makes
        // getNewAttributes append a percent sign to the typed value.
        widthPixelsRadioBtn.setSelected(true);
        widthPixelsRadioBtn.setText("In pixels");
        widthRadioBtnGroup.add(widthPixelsRadioBtn);
        widthPixelsRadioBtn.setEnabled(false);
        appearanceTabBasePanel.add(widthPixelsRadioBtn);
        widthPixelsRadioBtn.setBounds(190, 170, 65, 23);

        heightPixelsRadioBtn.setFont(new Font("Dialog", 0, 11));
        heightPixelsRadioBtn.setSelected(true);
        heightPixelsRadioBtn.setText("In pixels");
        heightRadioBtnGroup.add(heightPixelsRadioBtn);
        heightPixelsRadioBtn.setEnabled(false);
        appearanceTabBasePanel.add(heightPixelsRadioBtn);
        heightPixelsRadioBtn.setBounds(290, 170, 104, 24);

        widthPercentsRadioBtn.setFont(new Font("Dialog", 0, 11));
        widthPercentsRadioBtn.setText("In percents");
        widthRadioBtnGroup.add(widthPercentsRadioBtn);

        widthPercentsRadioBtn.setEnabled(false);
        appearanceTabBasePanel.add(widthPercentsRadioBtn);
        widthPercentsRadioBtn.setBounds(190, 190, 90, 24);

        mainTabPane.addTab("Appearance", appearanceTabBasePanel);

        getContentPane().add(mainTabPane, BorderLayout.CENTER);

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setFont(new Font("Dialog", 0, 11));
        okButton.setText("Ok");
        okButton.setPreferredSize(new Dimension(80, 24));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        // A press, not only a full click, moves focus to Ok, before the action event hides the
        // dialog.
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                okButtonMousePressed(evt);
            }
        });

        jPanel1.add(okButton);

        cancelButton.setFont(new Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new Dimension(80, 24));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        // pack sizes the dialog to its preferred size, but the overridden setVisible then forces
        // 400 by 350 whenever the dialog is shown or hidden.
        pack();
    }

    final void okButtonMousePressed(MouseEvent evt) {
        okButton.requestFocus();
    }

    /**
     * Ignores events from any other source. The two size fields and all four unit radio buttons
     * follow the check box: editable with a white background while it is selected, disabled with
     * the dialog background while it is clear.
     */
    private void sizeCheckBoxStateChanged(ChangeEvent evt) {
        if (evt.getSource() == sizeCheckBox) {
            specifyWidthTextField.setEnabled(sizeCheckBox.isSelected());
            specifyHeightTextField.setEnabled(sizeCheckBox.isSelected());
            if (!sizeCheckBox.isSelected()) {
                specifyHeightTextField.setBackground(this.getBackground());
                specifyWidthTextField.setBackground(this.getBackground());
            } else {
                specifyHeightTextField.setBackground(Color.white);
                specifyWidthTextField.setBackground(Color.white);
            }
            widthPixelsRadioBtn.setEnabled(sizeCheckBox.isSelected());
            widthPercentsRadioBtn.setEnabled(sizeCheckBox.isSelected());
            heightPixelsRadioBtn.setEnabled(sizeCheckBox.isSelected());
            heightPercentsRadioBtn.setEnabled(sizeCheckBox.isSelected());
        }
    }

    /**
     * Marks the edit as cancelled so getNewAttributes returns null.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        cancel = true;
    }

    /**
     * Clears cancel so that a dialog reused after an earlier cancel returns the edited attributes
     * again.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        cancel = false;
        setVisible(false);
    }

    /**
     * Custom picker for the image source; when it is set, the picture browse button uses it
     * instead of the file chooser or the remote dialog.
     */
    BrowsableComponent imageBrowsable;
    BrowsableComponent hyperlinkBrowsable;

    /**
     * Enables the picture browse button, but a later initFileDialog, initRemoteFileDialog or
     * initLinksRemoteFileDialog call with nothing to browse disables it again, so this call
     * belongs after them.
     */
    public void setCustomImageBrowsable(BrowsableComponent browsable) {
        imageBrowsable = browsable;
        pictureSrcBrowseButton.setEnabled(true);
    }

    /**
     * Same as setCustomImageBrowsable, for the hyperlink field and its browse button.
     */
    public void setCustomHyperlinkBrowsable(BrowsableComponent browsable) {
        hyperlinkBrowsable = browsable;
        defaultHyperlinkBrowseButton.setEnabled(true);
    }

    /**
     * Fills the hyperlink field from the first available source: the custom browsable, then the
     * file chooser, then the links remote dialog. The field stays unchanged on cancel, on a null
     * selection or when an exception is printed.
     */
    private void defaultHyperlinkBrowseButtonActionPerformed(ActionEvent evt) {
        if (hyperlinkBrowsable != null) {
            // show is called before isActionCancelled, so a cancelled picker returns here without
            // touching the text.
            hyperlinkBrowsable.show();
            if (hyperlinkBrowsable.isActionCancelled()) {
                return;
            }
            try {
                defaultHyperlinkTextField.setText(hyperlinkBrowsable.getResultingURL());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning here keeps the file chooser or remote dialog from opening as well once the
            // custom picker has run.
            return;
        }

        if (fileChooser != null) {
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    // The chosen file becomes a URL string and is then made relative by
                    // htmlPanel.getRelativePath, so setHtmlPanel must have been called first; any
                    // failure is printed and the field stays as it was.
                    defaultHyperlinkTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (linksRemoteFileDialog != null) {
            try {
                // Reads getSelectedFile right after setVisible(true); a null result leaves the
                // field unchanged.
                linksRemoteFileDialog.setVisible(true);
                String hyperlinkURL = linksRemoteFileDialog.getSelectedFile();
                if (hyperlinkURL != null) {
                    defaultHyperlinkTextField.setText(htmlPanel.getRelativePath(hyperlinkURL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors the hyperlink browse logic for the picture source, but falls back to
     * remoteFileDialog rather than linksRemoteFileDialog.
     */
    private void pictureSrcBrowseButtonActionPerformed(ActionEvent evt) {
        if (imageBrowsable != null) {
            imageBrowsable.show();
            if (imageBrowsable.isActionCancelled()) {
                return;
            }
            try {
                pictureScr.setText(imageBrowsable.getResultingURL());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (fileChooser != null) {
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    // Same relative-path conversion as for the hyperlink, so it also depends on
                    // htmlPanel being set.
                    pictureScr.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (remoteFileDialog != null) {
            try {
                remoteFileDialog.setVisible(true);
                String imageURL = remoteFileDialog.getSelectedFile();
                if (imageURL != null) {
                    pictureScr.setText(htmlPanel.getRelativePath(imageURL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sizeCheckBoxActionPerformed(ActionEvent evt) {
    }

    private void heightPercentsRadioBtnActionPerformed(ActionEvent evt) {
    }

    private void verticalSpacingTextFieldActionPerformed(ActionEvent evt) {
    }

    private void defaultHyperlinkTextFieldActionPerformed(ActionEvent evt) {
    }

    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        // Treated exactly like Cancel: the flag is set and the dialog is hidden.
        cancel = true;
        setVisible(false);
    }

    /**
     * Every call, whether showing or hiding, first forces the size to 400 by 350. On show, the
     * dialog is centred over its parent: a parent at screen x 100 and 800 wide gives 100 + 400 -
     * 200 = 300 for the 400-wide dialog, and y is worked out the same way from the heights.
     */
    public void setVisible(boolean visible) {
        setSize(400, 350);
        if (visible) {
            // getLocationOnScreen requires the parent to be showing on screen; AWT throws
            // IllegalComponentStateException otherwise.
            setLocation((int) ((getParent().getLocationOnScreen().x + getParent().getBounds().getWidth() / 2.0) - getBounds().getWidth() / 2.0), (int) ((getParent().getLocationOnScreen().y + getParent().getBounds().getHeight() / 2.0) - (getBounds().getHeight() / 2.0)));
        }
        super.setVisible(visible);
    }
    /**
     * True after Cancel or closing the window and false after Ok; getNewAttributes returns null
     * while it is true.
     */
    boolean cancel = false;
    /**
     * File chooser for local browsing; initFileDialog sets it, and when it is non-null it takes
     * precedence over both remote dialogs.
     */
    JFileChooser fileChooser;
    /**
     * Editor that supplies relative paths, style classes and the style class renderer;
     * initDialogFields uses it without checking for null.
     */
    HTMLEditor htmlPanel;
    /**
     * Remote browser used for the picture source when no custom browsable or file chooser is set.
     */
    RemoteFileDialog remoteFileDialog;
    /**
     * Remote browser used for the default hyperlink when no custom browsable or file chooser is
     * set.
     */
    RemoteFileDialog linksRemoteFileDialog;
    /**
     * Set kept by initDialogFields; getNewAttributes copies it as the base of its result and reads
     * the existing A set from it.
     */
    AttributeSet attributes;

    /**
     * Must run before the dialog is shown and before getNewAttributes, and after setHtmlPanel,
     * because it reads the style classes from htmlPanel. Each attribute fills its widget only when
     * getAttribute returns a value and containsAttribute confirms that value; otherwise the widget
     * is cleared.
     */
    public void initDialogFields(AttributeSet attribs) {
        attributes = attribs;

        String src = (String) attribs.getAttribute(HTML.Attribute.SRC);

        if (src != null && attributes.containsAttribute(HTML.Attribute.SRC, src)) {
            pictureScr.setText(src);
        } else {
            pictureScr.setText("");
        }

        // The hyperlink is kept as a nested attribute set under the A tag, and its HREF is what
        // the field shows.
        SimpleAttributeSet href = (SimpleAttributeSet) attribs.getAttribute(HTML.Tag.A);
        if (href != null && attributes.containsAttribute(HTML.Tag.A, href)) {
            defaultHyperlinkTextField.setText((String) href.getAttribute(HTML.Attribute.HREF));
        } else {
            defaultHyperlinkTextField.setText("");
        }

        String altText = (String) attribs.getAttribute(HTML.Attribute.ALT);
        if (altText != null && attributes.containsAttribute(HTML.Attribute.ALT, altText)) {
            altTextTextField.setText(altText);
        } else {
            altTextTextField.setText("");
        }

        String align = (String) attribs.getAttribute(HTML.Attribute.ALIGN);
        if (align != null && attributes.containsAttribute(HTML.Attribute.ALIGN, align)) {
            // The value is lowercased to match the list, so "LEFT" selects "left". Because the
            // combo is editable, a value that is not in the list is still shown as the selection.
            alignmentCombo.setSelectedItem(align.toLowerCase());
        } else {
            alignmentCombo.setSelectedItem("default");
        }

        String border = (String) attribs.getAttribute(HTML.Attribute.BORDER);
        if (border != null && attributes.containsAttribute(HTML.Attribute.BORDER, border)) {
            borderThicknessTextField.setText(border);
        } else {
            borderThicknessTextField.setText("");
        }

        String width = (String) attribs.getAttribute(HTML.Attribute.WIDTH);
        // An empty WIDTH counts as absent. This branch decides the size check box first; the
        // height branch below can only turn it on.
        if (width != null && !width.equals("") && attributes.containsAttribute(HTML.Attribute.WIDTH, width)) {
            specifyWidthTextField.setText(width);
            sizeCheckBox.setSelected(true);
        } else {
            specifyWidthTextField.setText("");
            sizeCheckBox.setSelected(false);
        }

        String height = (String) attribs.getAttribute(HTML.Attribute.HEIGHT);
        // For example, HEIGHT "80" with no WIDTH leaves the width blank but selects the check box,
        // which enables both size fields through the change listener.
        if (height != null && !height.equals("") && attributes.containsAttribute(HTML.Attribute.HEIGHT, height)) {
            specifyHeightTextField.setText(height);
            sizeCheckBox.setSelected(true);
        } else {
            // keep the size check box selected when only the width is given
            specifyHeightTextField.setText("");
        }

        // Vertical spacing comes from VSPACE and is cleared when the attribute is absent; HSPACE
        // below is handled the same way.
        String vspace = (String) attribs.getAttribute(HTML.Attribute.VSPACE);
        if (vspace != null && attributes.containsAttribute(HTML.Attribute.VSPACE, vspace)) {
            verticalSpacingTextField.setText(vspace);
        } else {
            verticalSpacingTextField.setText("");
        }

        String hspace = (String) attribs.getAttribute(HTML.Attribute.HSPACE);
        if (hspace != null && attributes.containsAttribute(HTML.Attribute.HSPACE, hspace)) {
            horizontalSpacingTextField.setText(hspace);
        } else {
            horizontalSpacingTextField.setText("");
        }

        // The list is rebuilt on every call, so style classes added in the editor since the last
        // call appear here.
        styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));

        String styleClass = (String) attribs.getAttribute(HTML.Attribute.CLASS);
        if (styleClass != null && attributes.containsAttribute(HTML.Attribute.CLASS, styleClass)) {
            styleClassComboBox.setSelectedItem(styleClass);
        } else {
            // Index -1 clears the selection, so getNewAttributes removes CLASS unless the user
            // types or picks one.
            styleClassComboBox.setSelectedIndex(-1);
        }
        // The renderer comes from htmlPanel and is installed after the model has been replaced.
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

        /** Giving focus to ok button, i.e. to have possibility answer by pressing enter */
        okButton.requestFocus();
    }

    /**
     * Returns null after a cancel. Otherwise it copies the set kept by initDialogFields, so
     * attributes the dialog does not edit pass through, and then writes or removes each edited
     * attribute.
     */
    public AttributeSet getNewAttributes() {
        if (cancel) {
            return null;
        }
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);

        // BORDER and ALIGN are always written, even when the border text is empty.
        newAttribs.addAttribute(HTML.Attribute.BORDER, borderThicknessTextField.getText());
        newAttribs.addAttribute(HTML.Attribute.ALIGN, alignmentCombo.getSelectedItem());

        // Width is written only while the check box is selected and the text is non-empty;
        // otherwise WIDTH is removed. With percents selected, "50" becomes "50%" and "50%" stays
        // as it is; with pixels selected, the text is written unchanged.
        if (sizeCheckBox.isSelected() && !specifyWidthTextField.getText().equals("")) {
            String tableWidth = specifyWidthTextField.getText();
            if (widthPercentsRadioBtn.isSelected()) {
                if (!tableWidth.endsWith("%")) {
                    tableWidth += "%";
                }
            }
            newAttribs.addAttribute(HTML.Attribute.WIDTH, tableWidth);
        } else {
            newAttribs.removeAttribute(HTML.Attribute.WIDTH);
        }
        // Height follows the same rule as width, using its own unit group.
        if (sizeCheckBox.isSelected() && !specifyHeightTextField.getText().equals("")) {
            String tableHeight = specifyHeightTextField.getText();
            if (heightPercentsRadioBtn.isSelected()) {
                if (!tableHeight.endsWith("%")) {
                    tableHeight += "%";
                }
            }
            newAttribs.addAttribute(HTML.Attribute.HEIGHT, tableHeight);
        } else {
            newAttribs.removeAttribute(HTML.Attribute.HEIGHT);
        }

        // An empty alternative text removes ALT instead of writing an empty value; VSPACE, HSPACE
        // and SRC below follow the same rule.
        if (!altTextTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.ALT, altTextTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ALT);
        }

        if (!verticalSpacingTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.VSPACE, verticalSpacingTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.VSPACE);
        }

        if (!horizontalSpacingTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.HSPACE, horizontalSpacingTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.HSPACE);
        }

        if (!pictureScr.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.SRC, pictureScr.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.SRC);
        }

        // An empty hyperlink removes the whole nested A set. Otherwise HREF is added to the A set
        // taken from the original attributes, or to a new set when there was none, so other
        // attributes of the link stay in place.
        if (defaultHyperlinkTextField.getText() == null || defaultHyperlinkTextField.getText().equals("")) {
            newAttribs.removeAttribute(HTML.Tag.A);
        } else {
            MutableAttributeSet hrefSet = (MutableAttributeSet) attributes.getAttribute(HTML.Tag.A);
            if (hrefSet == null) {
                hrefSet = new SimpleAttributeSet();
            }
            hrefSet.addAttribute(HTML.Attribute.HREF, defaultHyperlinkTextField.getText());
            newAttribs.addAttribute(HTML.Tag.A, hrefSet);
        }

        // No selection or an empty typed class removes CLASS; any other value is written as the
        // selected item.
        if (styleClassComboBox.getSelectedItem() == null || styleClassComboBox.getSelectedItem().equals("")) {
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        } else {
            newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
        }

        return newAttribs;
    }

    /**
     * A null chooser disables both browse buttons and any chooser enables them; the chooser is
     * then stored for the browse handlers.
     */
    public void initFileDialog(JFileChooser fileCh) {
        if (fileCh == null) {
            pictureSrcBrowseButton.setEnabled(false);
            defaultHyperlinkBrowseButton.setEnabled(false);
        } else {
            pictureSrcBrowseButton.setEnabled(true);
            defaultHyperlinkBrowseButton.setEnabled(true);
        }

        fileChooser = fileCh;
    }

    /**
     * Both buttons stay enabled when a file chooser already exists, even if the remote dialog
     * passed in is null; with neither present, both are disabled.
     */
    public void initRemoteFileDialog(RemoteFileDialog remoteFD) {
        if (remoteFD == null && fileChooser == null) {
            pictureSrcBrowseButton.setEnabled(false);
            defaultHyperlinkBrowseButton.setEnabled(false);
        } else {
            pictureSrcBrowseButton.setEnabled(true);
            defaultHyperlinkBrowseButton.setEnabled(true);
        }

        remoteFileDialog = remoteFD;
    }

    /**
     * Checks only this dialog and the file chooser, so the button state reflects just the most
     * recent init call: passing null here with no chooser disables both buttons even when
     * remoteFileDialog is set.
     */
    public void initLinksRemoteFileDialog(RemoteFileDialog remoteFD) {
        if (remoteFD == null && fileChooser == null) {
            pictureSrcBrowseButton.setEnabled(false);
            defaultHyperlinkBrowseButton.setEnabled(false);
        } else {
            pictureSrcBrowseButton.setEnabled(true);
            defaultHyperlinkBrowseButton.setEnabled(true);
        }

        linksRemoteFileDialog = remoteFD;
    }

    /**
     * Must be called before initDialogFields and before any file-based browse, since both use the
     * editor without a null check.
     */
    public void setHtmlPanel(HTMLEditor html_Panel) {
        htmlPanel = html_Panel;
    }
}
