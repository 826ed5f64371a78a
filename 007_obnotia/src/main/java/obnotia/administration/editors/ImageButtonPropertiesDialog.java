/*
 * Edits the attributes of an HTML image input in a modal Swing dialog with three tabs: form field
 * name, picture source with alt text and style class, and layout and size. The caller must call
 * setHtmlPanel before initDialogFields, because initDialogFields fills the style list from that
 * editor. initDialogFields loads an AttributeSet into the widgets, and the dialog is then shown.
 * getNewAttributes afterwards builds a copy of the loaded set with the edited values, or returns
 * null when the dialog was cancelled or closed. The Browse button fills the source field from one
 * of three sources; initFileDialog, initRemoteFileDialog or setCustomImageBrowsable install them.
 */
package obnotia.administration.editors;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import obnotia.administration.editors.extensions.BrowsableComponent;

public class ImageButtonPropertiesDialog extends javax.swing.JDialog {

    /**
     * Custom picker for the source field. When it is set, pictureSrcBrowseButtonActionPerformed
     * uses it ahead of fileChooser and remoteFileDialog.
     */
    BrowsableComponent imageBrowsable;






    /** Creates new form ImageButtonPropertiesDialog */
    public ImageButtonPropertiesDialog (java.awt.Frame parent, boolean modal) {
        // super is given true, so the dialog is modal whatever value is passed as modal.
        super (parent, true);
        initComponents ();
        // The size fields start disabled, so they are given the dialog's background to look
        // inactive; sizeCheckBoxStateChanged switches them between this colour and white.
        specifyHeightTextField.setBackground (getBackground ());
        specifyWidthTextField.setBackground (getBackground ());
    }

    /** Creates new form ImageButtonPropertiesDialog */
    public ImageButtonPropertiesDialog (java.awt.Dialog parent, boolean modal) {
        super (parent, true);
        initComponents ();
        specifyHeightTextField.setBackground (getBackground ());
        specifyWidthTextField.setBackground (getBackground ());
    }


    /**
     * Builds the widget tree; every tab panel uses a null layout, so each widget is placed by the
     * pixel bounds set right after it is added.
     */
    private void initComponents () {

        widthRadioBtnGroup = new javax.swing.ButtonGroup ();
        heightRadioBtnGroup = new javax.swing.ButtonGroup ();
        mainTabPane = new javax.swing.JTabbedPane ();
        formFieldPanel = new javax.swing.JPanel ();
        fieldNameTextField = new javax.swing.JTextField ();
        fieldNameLabel = new javax.swing.JLabel ();
        generalTabBasePanel = new javax.swing.JPanel ();
        pictureScr = new javax.swing.JTextField ();
        pictureSrcBrowseButton = new javax.swing.JButton ();
        pictureSrcLabel = new javax.swing.JLabel ();
        altTextTextField = new javax.swing.JTextField ();
        altTextLabel = new javax.swing.JLabel ();
        jSeparator1 = new javax.swing.JSeparator ();
        jPanel2 = new javax.swing.JPanel ();
        styleClassComboBox = new javax.swing.JComboBox ();
        styleClassLabel = new javax.swing.JLabel ();
        appearanceTabBasePanel = new javax.swing.JPanel ();
        sizeLabel = new javax.swing.JLabel ();
        sizeSeparator = new javax.swing.JSeparator ();
        layoutSeparator = new javax.swing.JSeparator ();
        borderThicknessLabel = new javax.swing.JLabel ();
        layoutLabel = new javax.swing.JLabel ();
        verticalSpacingLabel = new javax.swing.JLabel ();
        alignmentCombo = new javax.swing.JComboBox ();
        verticalSpacingTextField = new javax.swing.JTextField ();
        alignmentLabel = new javax.swing.JLabel ();
        horizontalSpacingLabel = new javax.swing.JLabel ();
        borderThicknessTextField = new javax.swing.JTextField ();
        horizontalSpacingTextField = new javax.swing.JTextField ();
        sizeCheckBox = new javax.swing.JCheckBox ();
        specifyHeightTextField = new javax.swing.JTextField ();
        specifyWidthTextField = new javax.swing.JTextField ();
        heightLabel = new javax.swing.JLabel ();
        widthLabel = new javax.swing.JLabel ();
        heightPercentsRadioBtn = new javax.swing.JRadioButton ();
        widthPixelsRadioBtn = new javax.swing.JRadioButton ();
        heightPixelsRadioBtn = new javax.swing.JRadioButton ();
        widthPercentsRadioBtn = new javax.swing.JRadioButton ();
        jPanel1 = new javax.swing.JPanel ();
        okButton = new javax.swing.JButton ();
        cancelButton = new javax.swing.JButton ();

        setTitle ("Picture Properties");
        setResizable (false);
        addWindowListener (new java.awt.event.WindowAdapter () {
            public void windowClosing (java.awt.event.WindowEvent evt) {
                closeDialog (evt);
            }
        });

        mainTabPane.setFont (new java.awt.Font ("Dialog", 0, 12));
        formFieldPanel.setLayout (null);

        fieldNameTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        formFieldPanel.add (fieldNameTextField);
        fieldNameTextField.setBounds (110, 80, 240, 21);

        fieldNameLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        fieldNameLabel.setText ("Field Name:");
        formFieldPanel.add (fieldNameLabel);
        fieldNameLabel.setBounds (51, 80, 60, 15);

        mainTabPane.addTab ("Form Field", formFieldPanel);

        generalTabBasePanel.setLayout (null);

        pictureScr.setFont (new java.awt.Font ("Dialog", 0, 11));
        generalTabBasePanel.add (pictureScr);
        pictureScr.setBounds (20, 40, 240, 20);

        pictureSrcBrowseButton.setFont (new java.awt.Font ("Dialog", 0, 11));
        pictureSrcBrowseButton.setText ("Browse..");
        pictureSrcBrowseButton.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                pictureSrcBrowseButtonActionPerformed (evt);
            }
        });
        generalTabBasePanel.add (pictureSrcBrowseButton);
        pictureSrcBrowseButton.setBounds (270, 40, 90, 25);

        pictureSrcLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        pictureSrcLabel.setText ("Picture source");
        generalTabBasePanel.add (pictureSrcLabel);
        pictureSrcLabel.setBounds (20, 20, 140, 15);

        altTextTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        generalTabBasePanel.add (altTextTextField);
        altTextTextField.setBounds (20, 120, 340, 20);

        altTextLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        altTextLabel.setText ("Alternative text");
        generalTabBasePanel.add (altTextLabel);
        altTextLabel.setBounds (20, 100, 140, 15);

        generalTabBasePanel.add (jSeparator1);
        jSeparator1.setBounds (130, 110, 230, 2);

        generalTabBasePanel.add (jPanel2);
        jPanel2.setBounds (130, 240, 10, 10);

        // The style box is editable, so a class name not in the list can be typed in, and
        // getNewAttributes writes it back as the class.
        styleClassComboBox.setEditable (true);
        generalTabBasePanel.add (styleClassComboBox);
        styleClassComboBox.setBounds (70, 170, 130, 20);

        styleClassLabel.setText ("Style:");
        generalTabBasePanel.add (styleClassLabel);
        styleClassLabel.setBounds (20, 170, 60, 14);

        mainTabPane.addTab ("General", generalTabBasePanel);

        appearanceTabBasePanel.setLayout (null);

        sizeLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        sizeLabel.setText ("Size");
        appearanceTabBasePanel.add (sizeLabel);
        sizeLabel.setBounds (30, 110, 30, 16);

        appearanceTabBasePanel.add (sizeSeparator);
        sizeSeparator.setBounds (80, 120, 250, 2);

        appearanceTabBasePanel.add (layoutSeparator);
        layoutSeparator.setBounds (80, 20, 250, 2);

        borderThicknessLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        borderThicknessLabel.setText ("Border thickness:");
        appearanceTabBasePanel.add (borderThicknessLabel);
        borderThicknessLabel.setBounds (20, 70, 100, 15);

        layoutLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        layoutLabel.setText ("Layout");
        appearanceTabBasePanel.add (layoutLabel);
        layoutLabel.setBounds (30, 10, 33, 15);

        verticalSpacingLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        verticalSpacingLabel.setText ("Vertical spacing:");
        appearanceTabBasePanel.add (verticalSpacingLabel);
        verticalSpacingLabel.setBounds (220, 70, 100, 16);

        alignmentCombo.setEditable (true);
        alignmentCombo.setFont (new java.awt.Font ("Dialog", 0, 11));
        // The alignment list is editable too, so getNewAttributes writes back whatever text is in
        // the box as align, including a typed value or "Default".
        alignmentCombo.setModel (new javax.swing.DefaultComboBoxModel (new String[] { "Default", "left", "right", "top", "texttop", "middle", "absmiddle", "baseline", "bottom", "absbottom" }));
        appearanceTabBasePanel.add (alignmentCombo);
        alignmentCombo.setBounds (100, 40, 100, 20);

        verticalSpacingTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        verticalSpacingTextField.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                verticalSpacingTextFieldActionPerformed (evt);
            }
        });
        appearanceTabBasePanel.add (verticalSpacingTextField);
        verticalSpacingTextField.setBounds (330, 70, 20, 21);

        alignmentLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        alignmentLabel.setText ("Alignment:");
        appearanceTabBasePanel.add (alignmentLabel);
        alignmentLabel.setBounds (20, 40, 60, 15);

        horizontalSpacingLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        horizontalSpacingLabel.setText ("Horizontal spacing:");
        appearanceTabBasePanel.add (horizontalSpacingLabel);
        horizontalSpacingLabel.setBounds (220, 40, 110, 15);

        borderThicknessTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        // This "0" only shows until initDialogFields runs; that method sets the text to the
        // attribute's border value or to an empty string.
        borderThicknessTextField.setText ("0");
        appearanceTabBasePanel.add (borderThicknessTextField);
        borderThicknessTextField.setBounds (130, 70, 70, 21);

        horizontalSpacingTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        appearanceTabBasePanel.add (horizontalSpacingTextField);
        horizontalSpacingTextField.setBounds (330, 40, 20, 21);

        sizeCheckBox.setFont (new java.awt.Font ("Dialog", 0, 11));
        sizeCheckBox.setText ("Specify Size");
        sizeCheckBox.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                sizeCheckBoxActionPerformed (evt);
            }
        });

        // The change listener, not the action listener, does the real work: it also fires when
        // initDialogFields calls sizeCheckBox.setSelected in code, so the size widgets follow a
        // loaded width or height.
        sizeCheckBox.addChangeListener (new javax.swing.event.ChangeListener () {
            public void stateChanged (javax.swing.event.ChangeEvent evt) {
                sizeCheckBoxStateChanged (evt);
            }
        });

        appearanceTabBasePanel.add (sizeCheckBox);
        sizeCheckBox.setBounds (30, 150, 93, 24);

        specifyHeightTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        // Both size fields and all four unit buttons start disabled, matching the unchecked size
        // box; only sizeCheckBoxStateChanged enables them.
        specifyHeightTextField.setEnabled (false);
        appearanceTabBasePanel.add (specifyHeightTextField);
        specifyHeightTextField.setBounds (290, 150, 70, 21);

        specifyWidthTextField.setFont (new java.awt.Font ("Dialog", 0, 11));
        specifyWidthTextField.setEnabled (false);
        appearanceTabBasePanel.add (specifyWidthTextField);
        specifyWidthTextField.setBounds (190, 150, 70, 21);

        heightLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        heightLabel.setText ("Height:");
        appearanceTabBasePanel.add (heightLabel);
        heightLabel.setBounds (290, 130, 41, 16);

        widthLabel.setFont (new java.awt.Font ("Dialog", 0, 11));
        widthLabel.setText ("Width:");
        appearanceTabBasePanel.add (widthLabel);
        widthLabel.setBounds (190, 130, 30, 15);

        heightPercentsRadioBtn.setFont (new java.awt.Font ("Dialog", 0, 11));
        heightPercentsRadioBtn.setText ("In percents");
        heightRadioBtnGroup.add (heightPercentsRadioBtn);
        heightPercentsRadioBtn.setEnabled (false);
        heightPercentsRadioBtn.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                heightPercentsRadioBtnActionPerformed (evt);
            }
        });

        appearanceTabBasePanel.add (heightPercentsRadioBtn);
        heightPercentsRadioBtn.setBounds (290, 190, 104, 24);

        widthPixelsRadioBtn.setFont (new java.awt.Font ("Dialog", 0, 11));
        // Pixels is the starting unit for width and height, and initDialogFields resets both to
        // pixels each time it loads attributes.
        widthPixelsRadioBtn.setSelected (true);
        widthPixelsRadioBtn.setText ("In pixels");
        widthRadioBtnGroup.add (widthPixelsRadioBtn);
        widthPixelsRadioBtn.setEnabled (false);
        appearanceTabBasePanel.add (widthPixelsRadioBtn);
        widthPixelsRadioBtn.setBounds (190, 170, 65, 23);

        heightPixelsRadioBtn.setFont (new java.awt.Font ("Dialog", 0, 11));
        heightPixelsRadioBtn.setSelected (true);
        heightPixelsRadioBtn.setText ("In pixels");
        heightRadioBtnGroup.add (heightPixelsRadioBtn);
        heightPixelsRadioBtn.setEnabled (false);
        appearanceTabBasePanel.add (heightPixelsRadioBtn);
        heightPixelsRadioBtn.setBounds (290, 170, 104, 24);

        widthPercentsRadioBtn.setFont (new java.awt.Font ("Dialog", 0, 11));
        widthPercentsRadioBtn.setText ("In percents");
        widthRadioBtnGroup.add (widthPercentsRadioBtn);
        widthPercentsRadioBtn.setEnabled (false);
        appearanceTabBasePanel.add (widthPercentsRadioBtn);
        widthPercentsRadioBtn.setBounds (190, 190, 90, 24);

        mainTabPane.addTab ("Appearance", appearanceTabBasePanel);

        getContentPane ().add (mainTabPane, "Center");

        jPanel1.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.RIGHT));

        okButton.setFont (new java.awt.Font ("Dialog", 0, 11));
        okButton.setText ("Ok");
        okButton.setPreferredSize (new java.awt.Dimension (80, 24));
        okButton.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                okButtonActionPerformed (evt);
            }
        });
        // Focus moves to Ok as soon as the mouse is pressed, before the action fires, so the
        // widget that had focus loses it before the values are read.
        okButton.addMouseListener (new java.awt.event.MouseAdapter () {
            public void mousePressed (java.awt.event.MouseEvent evt) {
                okButtonMousePressed (evt);
            }
        });

        jPanel1.add (okButton);

        cancelButton.setFont (new java.awt.Font ("Dialog", 0, 11));
        cancelButton.setText ("Cancel");
        cancelButton.setPreferredSize (new java.awt.Dimension (80, 24));
        cancelButton.addActionListener (new java.awt.event.ActionListener () {
            public void actionPerformed (java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed (evt);
            }
        });

        jPanel1.add (cancelButton);

        getContentPane ().add (jPanel1, "South");

        // pack sets a size here, but setVisible replaces it with a fixed 400 by 350 on every call.
        pack ();
    }

    /**
     * Called on mouse press over Ok, ahead of okButtonActionPerformed, which runs on release.
     */
    final void okButtonMousePressed (java.awt.event.MouseEvent evt) {
        okButton.requestFocus ();
    }



    /**
     * Enables Browse without checking the argument; after this call a non-null browsable takes
     * precedence over the file choosers.
     */
    public void setCustomImageBrowsable (BrowsableComponent browsable) {
        imageBrowsable = browsable;
        pictureSrcBrowseButton.setEnabled (true);
    }





    /**
     * Enables or disables both size fields and all four unit radio buttons together, so units can
     * be chosen only while the size box is checked.
     */
    private void sizeCheckBoxStateChanged (javax.swing.event.ChangeEvent evt) {
        if (evt.getSource () == sizeCheckBox) {
            specifyWidthTextField.setEnabled (sizeCheckBox.isSelected ());
            specifyHeightTextField.setEnabled (sizeCheckBox.isSelected ());
            // Unchecked fields take the dialog background and checked ones turn white, matching
            // the colouring the constructors set.
            if (!sizeCheckBox.isSelected ()) {
                specifyHeightTextField.setBackground (getBackground ());
                specifyWidthTextField.setBackground (getBackground ());
            } else {
                specifyHeightTextField.setBackground (Color.white);
                specifyWidthTextField.setBackground (Color.white);
            }

            widthPixelsRadioBtn.setEnabled (sizeCheckBox.isSelected ());
            widthPercentsRadioBtn.setEnabled (sizeCheckBox.isSelected ());
            heightPixelsRadioBtn.setEnabled (sizeCheckBox.isSelected ());
            heightPercentsRadioBtn.setEnabled (sizeCheckBox.isSelected ());
        }
    }

    /**
     * Sets cancel so that a later getNewAttributes returns null and the caller keeps its original
     * attributes.
     */
    private void cancelButtonActionPerformed (java.awt.event.ActionEvent evt) {
        setVisible (false);
        cancel = true;
    }

    /**
     * cancel keeps its value between showings, so only this button resets it to false after an
     * earlier cancel or close.
     */
    private void okButtonActionPerformed (java.awt.event.ActionEvent evt) {
        cancel = false;
        setVisible (false);
    }

    /**
     * Only one source is used per click, in this order: imageBrowsable, then fileChooser, then
     * remoteFileDialog. On cancel, no selection or an exception, the source field keeps its
     * current text.
     */
    private void pictureSrcBrowseButtonActionPerformed (java.awt.event.ActionEvent evt) {
        if (imageBrowsable != null) {
            imageBrowsable.show ();
            // A cancelled custom picker returns before the file choosers are tried, because every
            // path through this branch returns.
            if (imageBrowsable.isActionCancelled ()) return;
            try {
                pictureScr.setText (imageBrowsable.getResultingURL ());
            } catch (Exception e) {
                e.printStackTrace ();
            }
            return;
        }
        // The local chooser is tried only when no custom picker is set, and the remote dialog only
        // when there is no local chooser either.
        if (fileChooser != null) {
            fileChooser.setDialogType (JFileChooser.OPEN_DIALOG);
            int returnVal = fileChooser.showOpenDialog (this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    // The chosen file becomes a URL string that htmlPanel turns into a relative
                    // path, so htmlPanel must be set before Browse is used; any failure is printed
                    // and the field is left as it was.
                    pictureScr.setText (htmlPanel.getRelativePath (fileChooser.getSelectedFile ().toURL ().toString ()));
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        } else {
            // setVisible(true) is expected to block until a choice is made; a null selection means
            // nothing was picked and the field stays unchanged.
            if (remoteFileDialog != null)
            try {
                remoteFileDialog.setVisible (true);
                String imageURL = remoteFileDialog.getSelectedFile ();
                if (imageURL != null) {
                    pictureScr.setText (htmlPanel.getRelativePath (imageURL));
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
        }
    }

    private void sizeCheckBoxActionPerformed (java.awt.event.ActionEvent evt) {
    }

    private void heightPercentsRadioBtnActionPerformed (java.awt.event.ActionEvent evt) {
    }

    private void verticalSpacingTextFieldActionPerformed (java.awt.event.ActionEvent evt) {
    }

    /** Closes the dialog */
    final void closeDialog (java.awt.event.WindowEvent evt) {
        // Closing from the window frame counts as cancel, so getNewAttributes returns null, the
        // same as after the Cancel button.
        cancel = true;
        setVisible (false);
    }

    /**
     * Overrides setVisible so every showing uses the fixed size and is centred on the parent.
     * Every path that hides the dialog, such as Ok, Cancel and closing, also goes through here.
     */
    public void setVisible (boolean b) {
        // The size is set before centring because the position is computed from getBounds.
        setSize (400, 350);
        // Centres on the parent's on-screen position, which requires the parent to be showing.
        // Example: parent at x 100 with width 800 and this dialog 400 wide gives x = 100 + 400 -
        // 200 = 300.
        if (b) setLocation ((int) (getParent ().getLocationOnScreen ().x + getParent ().getBounds ().getWidth () / 2
                            - getBounds ().getWidth () / 2), (int) (getParent ().getLocationOnScreen ().y + getParent ().getBounds ().getHeight () / 2 - getBounds ().getHeight () / 2));
        super.setVisible (b);
    }


    private javax.swing.JLabel pictureSrcLabel;
    private javax.swing.JTextField pictureScr;
    private javax.swing.JPanel formFieldPanel;
    private javax.swing.JTextField fieldNameTextField;
    private javax.swing.JLabel fieldNameLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel altTextLabel;
    private javax.swing.JTextField altTextTextField;
    private javax.swing.JPanel generalTabBasePanel;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel styleClassLabel;
    private javax.swing.JTextField verticalSpacingTextField;
    private javax.swing.JCheckBox sizeCheckBox;
    private javax.swing.JTextField borderThicknessTextField;
    private javax.swing.JLabel verticalSpacingLabel;
    private javax.swing.JComboBox styleClassComboBox;
    private javax.swing.JTextField specifyHeightTextField;
    private javax.swing.JSeparator layoutSeparator;
    private javax.swing.JLabel layoutLabel;
    private javax.swing.JTextField horizontalSpacingTextField;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel borderThicknessLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel alignmentLabel;
    private javax.swing.JLabel horizontalSpacingLabel;
    private javax.swing.JButton pictureSrcBrowseButton;
    private javax.swing.JSeparator sizeSeparator;
    private javax.swing.JPanel appearanceTabBasePanel;
    private javax.swing.JRadioButton heightPercentsRadioBtn;
    private javax.swing.ButtonGroup widthRadioBtnGroup;
    private javax.swing.JLabel widthLabel;
    private javax.swing.JComboBox alignmentCombo;
    private javax.swing.JRadioButton widthPixelsRadioBtn;
    private javax.swing.ButtonGroup heightRadioBtnGroup;
    private javax.swing.JRadioButton heightPixelsRadioBtn;
    private javax.swing.JTextField specifyWidthTextField;
    private javax.swing.JTabbedPane mainTabPane;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JRadioButton widthPercentsRadioBtn;



    /**
     * Local picker for the source; initFileDialog sets it, and a null value makes Browse fall
     * through to remoteFileDialog.
     */
    JFileChooser fileChooser;

    /**
     * The set last passed to initDialogFields; getNewAttributes copies it, so any attribute the
     * dialog does not edit passes through unchanged.
     */
    AttributeSet attributes;

    /**
     * True after Cancel or a window close and false after Ok; getNewAttributes returns null while
     * it is true.
     */
    boolean cancel = false;
    /**
     * Supplies the style classes and their renderer in initDialogFields, and converts picked files
     * to relative paths when Browse is used.
     */
    HTMLEditor htmlPanel;
    /**
     * Remote picker, used only when neither imageBrowsable nor fileChooser is set.
     */
    RemoteFileDialog remoteFileDialog;






    /**
     * Stores attribs for getNewAttributes and copies each supported attribute into its widget. A
     * key whose value is null or fails the containsAttribute check clears the widget, so no value
     * from an earlier call is left behind. Each value is cast to String.
     */
    public void initDialogFields (AttributeSet attribs) {
        attributes = attribs;

        String src = (String) attribs.getAttribute (HTML.Attribute.SRC);
        if ((src != null) && attributes.containsAttribute (HTML.Attribute.SRC, src)) {
            pictureScr.setText (src);
        } else {
            pictureScr.setText ("");
        }

        String fieldName = (String) attribs.getAttribute (HTML.Attribute.NAME);
        if ((fieldName != null) && attributes.containsAttribute (HTML.Attribute.NAME, fieldName)) {
            fieldNameTextField.setText (fieldName);
        } else {
            fieldNameTextField.setText ("");
        }

        String altText = (String) attribs.getAttribute (HTML.Attribute.ALT);
        if ((altText != null) && attributes.containsAttribute (HTML.Attribute.ALT, altText)) {
            altTextTextField.setText (altText);
        } else {
            altTextTextField.setText ("");
        }

        String align = (String) attribs.getAttribute (HTML.Attribute.ALIGN);
        if ((align != null) && attributes.containsAttribute (HTML.Attribute.ALIGN, align)) {
            // The align value is lowercased before selection, so "LEFT" selects the list entry
            // "left".
            alignmentCombo.setSelectedItem (align.toLowerCase ());
        } else {
            alignmentCombo.setSelectedItem ("default");
        }

        String border = (String) attribs.getAttribute (HTML.Attribute.BORDER);
        if ((border != null) && attributes.containsAttribute (HTML.Attribute.BORDER, border)) {
            borderThicknessTextField.setText (border);
        } else {
            borderThicknessTextField.setText ("");
        }

        // Units are reset to pixels before loading the size, since the unit is not read from the
        // attribute. A width of "50%" therefore loads as text "50%" with pixels selected, and
        // getNewAttributes writes "50%" back unchanged.
        widthPixelsRadioBtn.setSelected (true);
        heightPixelsRadioBtn.setSelected (true);

        // Unlike the other attributes, an empty width counts as absent. The else branch clears the
        // size box, so the width must be handled before the height, which can set the box again.
        String width = (String) attribs.getAttribute (HTML.Attribute.WIDTH);
        if ((width != null) && !width.equals ("") && attributes.containsAttribute (HTML.Attribute.WIDTH, width)) {
            specifyWidthTextField.setText (width);
            sizeCheckBox.setSelected (true);
        } else {
            specifyWidthTextField.setText ("");
            sizeCheckBox.setSelected (false);
        }

        // a missing height must not clear the size box already set by the width
        String height = (String) attribs.getAttribute (HTML.Attribute.HEIGHT);
        if ((height != null) && !height.equals ("") && attributes.containsAttribute (HTML.Attribute.HEIGHT, height)) {
            specifyHeightTextField.setText (height);
            sizeCheckBox.setSelected (true);
        } else {
            specifyHeightTextField.setText ("");
        }

        String vspace = (String) attribs.getAttribute (HTML.Attribute.VSPACE);
        if ((vspace != null) && attributes.containsAttribute (HTML.Attribute.VSPACE, vspace)) {
            verticalSpacingTextField.setText (vspace);
        } else {
            verticalSpacingTextField.setText ("");
        }

        String hspace = (String) attribs.getAttribute (HTML.Attribute.HSPACE);
        if ((hspace != null) && attributes.containsAttribute (HTML.Attribute.HSPACE, hspace)) {
            horizontalSpacingTextField.setText (hspace);
        } else {
            horizontalSpacingTextField.setText ("");
        }

        // The model is rebuilt on each call, so the style list reflects htmlPanel's classes at
        // that moment.
        styleClassComboBox.setModel (new DefaultComboBoxModel (htmlPanel.getStyleClasses ()));
        String styleClass = (String) attribs.getAttribute (HTML.Attribute.CLASS);
        if ((styleClass != null) && attributes.containsAttribute (HTML.Attribute.CLASS, styleClass)) {
            styleClassComboBox.setSelectedItem (styleClass);
        } else {
            // Index -1 leaves no class selected, so getNewAttributes drops the class attribute
            // unless one is chosen or typed.
            styleClassComboBox.setSelectedIndex (-1);
        }
        styleClassComboBox.setRenderer (htmlPanel.getStyleClassRendererInstance ());

        // Starts with focus on Ok, so pressing Enter or Space on opening acts on Ok rather than on
        // a text field.
        okButton.requestFocus ();
    }


    /**
     * Builds the edited set from the loaded attributes, so initDialogFields must have been called
     * first. Border and align are always written, even when empty. Each other edited attribute is
     * written when its widget has text and removed when it is empty.
     */
    public AttributeSet getNewAttributes () {
        // A cancelled or closed dialog yields null rather than the unchanged set.
        if (cancel) {
            return null;
        }

        // Works on a new SimpleAttributeSet filled from the loaded set, so attributes never
        // touched here are carried over.
        SimpleAttributeSet newAttribs = new SimpleAttributeSet (attributes);
        newAttribs.addAttribute (HTML.Attribute.BORDER, borderThicknessTextField.getText ());
        newAttribs.addAttribute (HTML.Attribute.ALIGN, alignmentCombo.getSelectedItem ());
        // Width is written only when the size box is checked and the field is not empty; in every
        // other case it is removed. Example: "50" with percents gives "50%", "50%" stays "50%",
        // and "50" with pixels stays "50".
        if ((sizeCheckBox.isSelected ()) && !specifyWidthTextField.getText ().equals ("")) {
            String table_width = specifyWidthTextField.getText ();
            if (widthPercentsRadioBtn.isSelected () && !table_width.endsWith ("%")) {
                table_width += "%";
            }
            newAttribs.addAttribute (HTML.Attribute.WIDTH, table_width);
        } else {
            newAttribs.removeAttribute (HTML.Attribute.WIDTH);
        }
        if ((sizeCheckBox.isSelected ()) && !specifyHeightTextField.getText ().equals ("")) {
            String table_height = specifyHeightTextField.getText ();
            if (heightPercentsRadioBtn.isSelected () && !table_height.endsWith ("%")) {
                table_height += "%";
            }
            newAttribs.addAttribute (HTML.Attribute.HEIGHT, table_height);
        } else {
            newAttribs.removeAttribute (HTML.Attribute.HEIGHT);
        }

        // Empty text means remove the attribute, so clearing a field deletes it from the result
        // rather than writing an empty value.
        if (!fieldNameTextField.getText ().equals ("")) {
            newAttribs.addAttribute (HTML.Attribute.NAME, fieldNameTextField.getText ());
        } else {
            newAttribs.removeAttribute (HTML.Attribute.NAME);
        }

        if (!altTextTextField.getText ().equals ("")) {
            newAttribs.addAttribute (HTML.Attribute.ALT, altTextTextField.getText ());
        } else {
            newAttribs.removeAttribute (HTML.Attribute.ALT);
        }

        if (!verticalSpacingTextField.getText ().equals ("")) {
            newAttribs.addAttribute (HTML.Attribute.VSPACE, verticalSpacingTextField.getText ());
        } else {
            newAttribs.removeAttribute (HTML.Attribute.VSPACE);
        }

        if (!horizontalSpacingTextField.getText ().equals ("")) {
            newAttribs.addAttribute (HTML.Attribute.HSPACE, horizontalSpacingTextField.getText ());
        } else {
            newAttribs.removeAttribute (HTML.Attribute.HSPACE);
        }

        if (!pictureScr.getText ().equals ("")) {
            newAttribs.addAttribute (HTML.Attribute.SRC, pictureScr.getText ());
        } else {
            newAttribs.removeAttribute (HTML.Attribute.SRC);
        }

        // The selected item may be null when nothing is chosen, which is why it is checked before
        // the empty-string test.
        if (styleClassComboBox.getSelectedItem () != null && !styleClassComboBox.getSelectedItem ().equals ("")) {
            newAttribs.addAttribute (HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem ());
        } else {
            newAttribs.removeAttribute (HTML.Attribute.CLASS);
        }


        return newAttribs;

    }

    /**
     * Sets the local chooser and enables Browse only for a non-null chooser. Because this ignores
     * the other pickers and initRemoteFileDialog reads fileChooser, the call made last decides the
     * button's state.
     */
    public void initFileDialog (JFileChooser fileCh) {
        if (fileCh == null) {
            pictureSrcBrowseButton.setEnabled (false);
        } else {
            pictureSrcBrowseButton.setEnabled (true);
        }
        fileChooser = fileCh;
    }

    /**
     * Browse stays enabled if a local chooser was set earlier, even when remoteFD is null.
     */
    public void initRemoteFileDialog (RemoteFileDialog remoteFD) {
        if (remoteFD == null && fileChooser == null) {
            pictureSrcBrowseButton.setEnabled (false);
        } else {
            pictureSrcBrowseButton.setEnabled (true);
        }
        remoteFileDialog = remoteFD;
    }

    /**
     * Must be called before initDialogFields, which reads style classes and the renderer from this
     * editor, and before Browse uses a file picker.
     */
    public void setHtmlPanel (HTMLEditor html_Panel) {
        htmlPanel = html_Panel;
    }
}
