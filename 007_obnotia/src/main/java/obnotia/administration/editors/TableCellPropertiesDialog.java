/*
 * Edits the attributes of one HTML table cell through a modal Swing form. A caller sets the editor
 * panel with setHtmlPanel and a picture source with initFileDialog, initRemoteFileDialog or
 * setCustomImageBrowsable. It then loads the cell's current AttributeSet with initDialogFields,
 * which copies alignment, size, spans, colours, background picture and style class into the
 * controls. Showing the dialog blocks until Ok, Cancel or closing the window hides it, and each of
 * these sets the cancel flag. getNewAttributes then returns null after a cancel. Otherwise it
 * returns a copy of the loaded set where each control either adds its key or removes it when the
 * control is empty or set to default.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.extensions.BrowsableComponent;

public class TableCellPropertiesDialog extends javax.swing.JDialog {
    /**
     * Picture source the browse button checks first; when it is set, the file chooser and remote
     * dialog are not used.
     */
    BrowsableComponent imageBrowsable;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JSeparator layoutSeparator;
    private javax.swing.ButtonGroup widthRadioBtnGroup;
    private javax.swing.JTextField backgroundPictureTextField;
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JButton backgroundColorAutomatic;
    private javax.swing.JButton selectBorderColorButton;
    private javax.swing.JComboBox styleClassComboBox;
    private javax.swing.JComboBox verticalAlignmentCombo;
    private javax.swing.JTextField rowsSpannedTextField;
    private javax.swing.JButton browseBackgroundPictureButton;
    private javax.swing.JSeparator bordersSeparator;
    private javax.swing.JLabel horizontalAlignmentLabel;
    private javax.swing.JTextField specifyWidthTextField;
    private javax.swing.JCheckBox backgroundPictureCheckBox;
    private javax.swing.JButton okButton;
    private javax.swing.JRadioButton heightPercentsRadioBtn;
    private javax.swing.JLabel layoutLabel;
    private javax.swing.JLabel colsSpannedLabel;
    private javax.swing.JRadioButton widthPixelsRadioBtn;
    private javax.swing.JLabel styleClassLabel;
    private javax.swing.JButton selectBackgroundColorButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel backgroundColorLabel;
    private javax.swing.JButton borderColorAutomatic;
    private javax.swing.JLabel bordersLabel;
    private javax.swing.JLabel rowsSpannedLabel;
    private javax.swing.JRadioButton heightPixelsRadioBtn;
    private javax.swing.JLabel verticalAlignmentLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.ButtonGroup heightRadioBtnGroup;
    private javax.swing.JComboBox horizontalAlignmentCombo;
    private javax.swing.JLabel widthLabel;
    private javax.swing.JLabel backgroundColorPreviewLabel;
    private javax.swing.JTextField colsSpannedTextField;
    private javax.swing.JTextField specifyHeightTextField;
    private javax.swing.JLabel borderColorLabel;
    private javax.swing.JRadioButton widthPercentsRadioBtn;
    private javax.swing.JSeparator backgroundSeparator;
    private javax.swing.JLabel borderColorPreviewLabel;
    /**
     * Second picture source, used only when imageBrowsable is null.
     */
    javax.swing.JFileChooser fileChooser;
    /**
     * Set passed to initDialogFields; getNewAttributes copies it, so keys the form does not edit
     * survive into the result.
     */
    AttributeSet attributes;

    /**
     * Passes true to super, so the dialog is modal whatever the modal argument holds, and
     * setVisible(true) blocks its caller until a handler hides the window.
     */
    public TableCellPropertiesDialog(Frame parent, boolean modal) {
        super(parent,true);

        initComponents();
        // Gives the picture field the dialog's colour to match the disabled look it has while the
        // checkbox starts unticked; the checkbox listener switches it between this colour and
        // white.
        backgroundPictureTextField.setBackground(this.getBackground());
        selectBorderColorButton.setEnabled(true);
        // Opaque so a colour set by the chooser shows in the preview; the Automatic button turns
        // this off so the preview shows no colour.
        borderColorPreviewLabel.setOpaque(true);
        borderColorPreviewLabel.setBounds(130,190,50,20);
    }

    /**
     * Same setup as the Frame constructor, for a dialog opened from another dialog; it is modal
     * too.
     */
    public TableCellPropertiesDialog(Dialog parent, boolean modal) {
        super(parent,true);

        initComponents();
        backgroundPictureTextField.setBackground(this.getBackground());
        selectBorderColorButton.setEnabled(true);
        borderColorPreviewLabel.setOpaque(true);
        borderColorPreviewLabel.setBounds(130,190,50,20);
    }

    /** Called from the constructors to initialize the form. */
    private void initComponents() {
        widthRadioBtnGroup = new javax.swing.ButtonGroup();
        heightRadioBtnGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        layoutLabel = new javax.swing.JLabel();
        layoutSeparator = new javax.swing.JSeparator();
        verticalAlignmentLabel = new javax.swing.JLabel();
        verticalAlignmentCombo = new javax.swing.JComboBox();
        borderColorLabel = new javax.swing.JLabel();
        backgroundLabel = new javax.swing.JLabel();
        backgroundSeparator = new javax.swing.JSeparator();
        specifyWidthTextField = new javax.swing.JTextField();
        widthLabel = new javax.swing.JLabel();
        heightLabel = new javax.swing.JLabel();
        specifyHeightTextField = new javax.swing.JTextField();
        widthPixelsRadioBtn = new javax.swing.JRadioButton();
        widthPercentsRadioBtn = new javax.swing.JRadioButton();
        heightPercentsRadioBtn = new javax.swing.JRadioButton();
        heightPixelsRadioBtn = new javax.swing.JRadioButton();
        backgroundPictureCheckBox = new javax.swing.JCheckBox();
        rowsSpannedTextField = new javax.swing.JTextField();
        rowsSpannedLabel = new javax.swing.JLabel();
        colsSpannedTextField = new javax.swing.JTextField();
        colsSpannedLabel = new javax.swing.JLabel();
        bordersSeparator = new javax.swing.JSeparator();
        bordersLabel = new javax.swing.JLabel();
        selectBorderColorButton = new javax.swing.JButton();
        borderColorPreviewLabel = new javax.swing.JLabel();
        backgroundPictureTextField = new javax.swing.JTextField();
        browseBackgroundPictureButton = new javax.swing.JButton();
        backgroundColorLabel = new javax.swing.JLabel();
        backgroundColorPreviewLabel = new javax.swing.JLabel();
        selectBackgroundColorButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        horizontalAlignmentLabel = new javax.swing.JLabel();
        horizontalAlignmentCombo = new javax.swing.JComboBox();
        backgroundColorAutomatic = new javax.swing.JButton();
        styleClassLabel = new javax.swing.JLabel();
        styleClassComboBox = new javax.swing.JComboBox();
        borderColorAutomatic = new javax.swing.JButton();

        setTitle("Table Cell Properties");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // Absolute positioning: every control gets explicit bounds after being added, and the
        // window size is fixed in setVisible rather than taken from pack.
        jPanel1.setLayout(null);

        layoutLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        layoutLabel.setText("Layout");
        jPanel1.add(layoutLabel);
        layoutLabel.setBounds(10, 10, 60, 15);

        jPanel1.add(layoutSeparator);
        layoutSeparator.setBounds(70, 20, 340, 2);

        verticalAlignmentLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        verticalAlignmentLabel.setText("Vertical alignment:");
        jPanel1.add(verticalAlignmentLabel);
        verticalAlignmentLabel.setBounds(20, 70, 110, 15);

        // Editable, so a value outside the list, such as one read from the document, can be
        // selected or typed; getNewAttributes writes any value except default.
        verticalAlignmentCombo.setEditable(true);
        verticalAlignmentCombo.setFont(new java.awt.Font("Dialog", 0, 11));
        // default is a marker meaning no valign attribute, not a value written to the cell.
        verticalAlignmentCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "default", "top", "middle", "baseline", "bottom" }));
        jPanel1.add(verticalAlignmentCombo);
        verticalAlignmentCombo.setBounds(130, 70, 100, 20);

        borderColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        borderColorLabel.setText("Color:");
        jPanel1.add(borderColorLabel);
        borderColorLabel.setBounds(70, 190, 60, 15);

        backgroundLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundLabel.setText("Background");
        jPanel1.add(backgroundLabel);
        backgroundLabel.setBounds(10, 220, 70, 16);

        jPanel1.add(backgroundSeparator);
        backgroundSeparator.setBounds(80, 230, 330, 2);

        specifyWidthTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(specifyWidthTextField);
        specifyWidthTextField.setBounds(270, 50, 60, 19);

        widthLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        widthLabel.setText("Width:");
        jPanel1.add(widthLabel);
        widthLabel.setBounds(270, 30, 60, 15);

        heightLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        heightLabel.setText("Height:");
        jPanel1.add(heightLabel);
        heightLabel.setBounds(271, 80, 60, 16);

        specifyHeightTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(specifyHeightTextField);
        specifyHeightTextField.setBounds(270, 100, 60, 19);

        widthPixelsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        // Pixels is the initial choice in each group. initDialogFields never changes the radios,
        // so a loaded width keeps whatever unit text it already has.
        widthPixelsRadioBtn.setSelected(true);
        widthPixelsRadioBtn.setText("In pixels");
        // The group makes the two width radios exclusive, so getNewAttributes only has to test
        // widthPercentsRadioBtn.
        widthRadioBtnGroup.add(widthPixelsRadioBtn);
        jPanel1.add(widthPixelsRadioBtn);
        widthPixelsRadioBtn.setBounds(340, 30, 100, 23);

        widthPercentsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        widthPercentsRadioBtn.setText("In percents");
        widthRadioBtnGroup.add(widthPercentsRadioBtn);
        jPanel1.add(widthPercentsRadioBtn);
        widthPercentsRadioBtn.setBounds(340, 50, 100, 24);

        heightPercentsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        heightPercentsRadioBtn.setText("In percents");
        heightRadioBtnGroup.add(heightPercentsRadioBtn);
        jPanel1.add(heightPercentsRadioBtn);
        heightPercentsRadioBtn.setBounds(340, 100, 100, 24);

        heightPixelsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        heightPixelsRadioBtn.setSelected(true);
        heightPixelsRadioBtn.setText("In pixels");
        heightRadioBtnGroup.add(heightPixelsRadioBtn);
        jPanel1.add(heightPixelsRadioBtn);
        heightPixelsRadioBtn.setBounds(340, 80, 100, 24);

        backgroundPictureCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundPictureCheckBox.setText("Use background picture");
        // Change events fire on every model change, including the doClick calls made in code, so
        // the field's enabled state follows the checkbox.
        backgroundPictureCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                backgroundPictureCheckBoxStateChanged(evt);
            }
        });

        jPanel1.add(backgroundPictureCheckBox);
        backgroundPictureCheckBox.setBounds(10, 280, 230, 24);

        rowsSpannedTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(rowsSpannedTextField);
        rowsSpannedTextField.setBounds(130, 100, 70, 19);

        rowsSpannedLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        rowsSpannedLabel.setText("Rows spanned::");
        jPanel1.add(rowsSpannedLabel);
        rowsSpannedLabel.setBounds(20, 100, 100, 15);

        colsSpannedTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(colsSpannedTextField);
        colsSpannedTextField.setBounds(130, 130, 70, 19);

        colsSpannedLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        colsSpannedLabel.setText("Cols spanned:");
        jPanel1.add(colsSpannedLabel);
        colsSpannedLabel.setBounds(20, 130, 100, 15);

        jPanel1.add(bordersSeparator);
        bordersSeparator.setBounds(70, 170, 340, 2);

        bordersLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        bordersLabel.setText("Borders");
        jPanel1.add(bordersLabel);
        bordersLabel.setBounds(10, 160, 60, 16);

        selectBorderColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectBorderColorButton.setText("Select..");
        selectBorderColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectBorderColorButtonActionPerformed(evt);
            }
        });

        jPanel1.add(selectBorderColorButton);
        selectBorderColorButton.setBounds(190, 190, 100, 25);

        borderColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel1.add(borderColorPreviewLabel);
        borderColorPreviewLabel.setBounds(130, 190, 50, 20);

        backgroundPictureTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        // Starts disabled, matching the unticked checkbox.
        backgroundPictureTextField.setEnabled(false);
        jPanel1.add(backgroundPictureTextField);
        backgroundPictureTextField.setBounds(10, 310, 280, 19);

        browseBackgroundPictureButton.setFont(new java.awt.Font("Dialog", 0, 11));
        browseBackgroundPictureButton.setText("Browse..");
        browseBackgroundPictureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseBackgroundPictureButtonActionPerformed(evt);
            }
        });

        jPanel1.add(browseBackgroundPictureButton);
        browseBackgroundPictureButton.setBounds(300, 310, 100, 25);

        backgroundColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundColorLabel.setText("Color:");
        jPanel1.add(backgroundColorLabel);
        backgroundColorLabel.setBounds(10, 250, 50, 15);

        backgroundColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        backgroundColorPreviewLabel.setText("jLabel1");
        backgroundColorPreviewLabel.setOpaque(true);
        jPanel1.add(backgroundColorPreviewLabel);
        backgroundColorPreviewLabel.setBounds(60, 250, 70, 16);

        selectBackgroundColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectBackgroundColorButton.setText("Select..");
        selectBackgroundColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectBackgroundColorButtonActionPerformed(evt);
            }
        });

        jPanel1.add(selectBackgroundColorButton);
        selectBackgroundColorButton.setBounds(140, 250, 100, 25);

        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
            // Extra listener: on mouse press, before the action event of the completed click,
            // focus moves to Ok.
            okButton.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    okButtonMousePressed(e);
                }
            });

            jPanel1.add(okButton);
        okButton.setBounds(240, 400, 80, 25);

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.add(cancelButton);
        cancelButton.setBounds(330, 400, 80, 25);

        jPanel1.add(jSeparator1);
        jSeparator1.setBounds(10, 390, 400, 2);

        horizontalAlignmentLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        horizontalAlignmentLabel.setText("Horizontal alignment:");
        jPanel1.add(horizontalAlignmentLabel);
        horizontalAlignmentLabel.setBounds(20, 40, 110, 15);

        horizontalAlignmentCombo.setEditable(true);
        horizontalAlignmentCombo.setFont(new java.awt.Font("Dialog", 0, 11));
        // As with vertical alignment, default stands for no align attribute.
        horizontalAlignmentCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "default", "left", "right", "center", "justify" }));
        jPanel1.add(horizontalAlignmentCombo);
        horizontalAlignmentCombo.setBounds(130, 40, 100, 20);

        backgroundColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundColorAutomatic.setLabel("Automatic");
        backgroundColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backgroundColorAutomaticActionPerformed(evt);
            }
        });

        jPanel1.add(backgroundColorAutomatic);
        backgroundColorAutomatic.setBounds(250, 250, 110, 25);

        styleClassLabel.setText("Style:");
        jPanel1.add(styleClassLabel);
        styleClassLabel.setBounds(10, 350, 60, 16);

        styleClassComboBox.setEditable(true);
        // Focus can move into this box without running the current focus owner's input verifier.
        styleClassComboBox.setVerifyInputWhenFocusTarget(false);
        jPanel1.add(styleClassComboBox);
        styleClassComboBox.setBounds(70, 350, 200, 20);

        borderColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        borderColorAutomatic.setLabel("Automatic");
        borderColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                borderColorAutomaticActionPerformed(evt);
            }
        });

        jPanel1.add(borderColorAutomatic);
        borderColorAutomatic.setBounds(300, 190, 110, 25);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // pack lays out the window, but setVisible later replaces the size with 430 by 470.
        pack();
    }

    /**
     * Clears the text and opacity so the preview shows no colour; the empty text makes
     * getNewAttributes remove border colour, style and all widths.
     */
    private void borderColorAutomaticActionPerformed(ActionEvent evt) {
        borderColorPreviewLabel.setText("");
        borderColorPreviewLabel.setOpaque(false);
    }

    /**
     * Runs on mouse press, so the Ok button owns focus before its action handler hides the dialog.
     */
    final void okButtonMousePressed(MouseEvent evt) {
        okButton.requestFocus();
    }

    /**
     * Empty text tells getNewAttributes to drop both bgcolor and the CSS background colour; the
     * preview falls back to the dialog's own colour.
     */
    private void backgroundColorAutomaticActionPerformed(ActionEvent evt) {
        backgroundColorPreviewLabel.setText("");
        backgroundColorPreviewLabel.setBackground(this.getBackground());
    }

    /**
     * Installs the first-priority picture source and enables browsing; a later
     * initFileDialog(null), or initRemoteFileDialog(null) with no file chooser set, can disable
     * the button again.
     */
    public void setCustomImageBrowsable(BrowsableComponent browsable) {
        imageBrowsable = browsable;
        browseBackgroundPictureButton.setEnabled(true);
    }

    /**
     * Tries picture sources in order: imageBrowsable, then fileChooser, then remoteFileDialog, and
     * uses only the first non-null one. Each successful pick fills the text field and ticks the
     * checkbox, because getNewAttributes writes the picture only when both are set.
     */
    private void browseBackgroundPictureButtonActionPerformed(ActionEvent evt) {
        if(imageBrowsable != null) {
            imageBrowsable.show();
            // A cancelled browse leaves the field and checkbox as they were.
            if(imageBrowsable.isActionCancelled()) {
                return;
            }
            // A failure reading the URL is printed, and the checkbox is still ticked with whatever
            // text the field held before.
            try {
                backgroundPictureTextField.setText(imageBrowsable.getResultingURL());
            }catch(Exception e) {
                e.printStackTrace();
            }
            // doClick toggles, so it runs only when the box is unticked; the click fires the
            // change listener that enables the field.
            if(!backgroundPictureCheckBox.isSelected()) {
                backgroundPictureCheckBox.doClick();
            }
            return;
        }
        if(fileChooser!= null) {
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            // showOpenDialog blocks; a cancel or error return value leaves the form untouched.
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    // Local files are stored as a path relative to the editor's document, not as
                    // an absolute file URL. Picking a file also ticks the checkbox, so the path is
                    // actually written out. The other picture sources tick it as well.
                    backgroundPictureTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!backgroundPictureCheckBox.isSelected()) {
                    backgroundPictureCheckBox.doClick();
                }
            }
        }else if(remoteFileDialog != null) {
            // getSelectedFile is read right after setVisible(true) returns; a null result leaves
            // the form untouched.
            try {
                remoteFileDialog.setVisible(true);
                String imageURL = remoteFileDialog.getSelectedFile();
                if(imageURL != null) {
                    // Remote URLs go through the same relative-path conversion as local files
                    // before being shown.
                    backgroundPictureTextField.setText(htmlPanel.getRelativePath(imageURL));
                    if(!backgroundPictureCheckBox.isSelected()) {
                        backgroundPictureCheckBox.doClick();
                    }
                }
            }catch(Exception e) {
                // An exception from the remote dialog or the path conversion is printed; setText
                // and the tick are skipped, so the form keeps its earlier state.
                e.printStackTrace();
            }
        }
    }

    /**
     * White marks the field as editable; the dialog's colour gives it the disabled look while the
     * picture is off.
     */
    private void backgroundPictureCheckBoxStateChanged(javax.swing.event.ChangeEvent evt) {
        if(backgroundPictureCheckBox.isSelected()) {
            backgroundPictureTextField.setEnabled(true);
            backgroundPictureTextField.setBackground(Color.white);
        } else {
            backgroundPictureTextField.setEnabled(false);
            backgroundPictureTextField.setBackground(this.getBackground());
        }
}

    /**
     * A null result means the chooser closed without a choice, and the preview stays as it was.
     * The text stores the ARGB value as hex: opaque red gives getRGB 0xFFFF0000 and text ffff0000,
     * which getNewAttributes trims to ff0000.
     */
    private void selectBackgroundColorButtonActionPerformed(ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this,"Choose Foreground Color",backgroundColorPreviewLabel.getBackground());
        if(newColor != null) {
            backgroundColorPreviewLabel.setBackground(newColor);
            backgroundColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
        }
    }

    /**
     * Works like the background picker, but also restores opacity, which Automatic or a cell
     * without a border colour turned off.
     */
    private void selectBorderColorButtonActionPerformed(ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this,"Choose Border Color",borderColorPreviewLabel.getBackground());
        if(newColor == null) {
            return;
        }
        borderColorPreviewLabel.setBackground(newColor);
        borderColorPreviewLabel.setOpaque(true);
        borderColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
    }

    /**
     * Marks the edit as cancelled so getNewAttributes returns null.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        this.setVisible(false);
        cancel = true;
    }

    /**
     * Clears the flag, which may still be true from an earlier cancel of this reused dialog, so
     * getNewAttributes builds a result.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        cancel = false;
        setVisible(false);
    }

    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        cancel = true;
        setVisible(false);
    }

    /**
     * Each time the dialog is shown, it is sized 430 by 470 and centred on its parent. For
     * example, a parent at screen x 100 that is 800 wide puts the dialog at 100 + 400 - 215 = 285.
     * The parent must be showing, since getLocationOnScreen throws otherwise. Hiding skips this
     * and only calls super.
     */
    public void setVisible(boolean b) {
        if(b) {
            this.setSize(430,470);
            this.setLocation((int)(getParent().getLocationOnScreen().x +
                                   getParent().getBounds().getWidth() / 2.0 -
                                   this.getBounds().getWidth() / 2.0),
                             (int)(getParent().getLocationOnScreen().y +
                                   getParent().getBounds().getHeight() / 2.0 -
                                   this.getBounds().getHeight() / 2.0));
        }
        // For this modal dialog, showing blocks here until a handler hides it.
        super.setVisible(b);

    }

    /**
     * Result flag read only by getNewAttributes; Ok clears it, while Cancel and closing the window
     * set it.
     */
    boolean cancel = false;
    /**
     * Editor panel used for colour parsing, relative paths, the style class list and the border
     * stylesheet. It must be set before initDialogFields, and before getNewAttributes whenever a
     * border colour is set.
     */
    HTMLEditor htmlPanel;
    /**
     * Third picture source, used when neither imageBrowsable nor fileChooser is set.
     */
    RemoteFileDialog remoteFileDialog;

    /**
     * Loads one cell's attributes into the controls and keeps the set for getNewAttributes. Each
     * key is read and accepted only when containsAttribute confirms the same value. A missing key
     * resets its control to empty or default, so a reused dialog shows nothing from the previous
     * cell. htmlPanel is used unguarded for the style class list.
     */
    public void initDialogFields(AttributeSet attribs) {
        attributes = attribs;
        String backgroundPic = (String)attribs.getAttribute(HTML.Attribute.BACKGROUND);
        if(backgroundPic != null && attributes.containsAttribute(HTML.Attribute.BACKGROUND,backgroundPic)) {
            backgroundPictureTextField.setText(backgroundPic);
            // Ticking through doClick fires the listener that enables the field; the check stops a
            // second click from unticking it.
            if (!backgroundPictureCheckBox.isSelected()) {
                backgroundPictureCheckBox.doClick();
            }
        } else {
            backgroundPictureTextField.setText("");
            if(backgroundPictureCheckBox.isSelected()) {
                backgroundPictureCheckBox.doClick();
            }
        }


        String bgColor = (String)attribs.getAttribute(HTML.Attribute.BGCOLOR);
        if(bgColor != null && attributes.containsAttribute(HTML.Attribute.BGCOLOR,bgColor)) {
            // The label text is set before conversion, so if the panel cannot convert the colour,
            // the error is printed and getNewAttributes still writes the original bgColor string.
            try {
                backgroundColorPreviewLabel.setText(bgColor);
                backgroundColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            backgroundColorPreviewLabel.setText("");
            backgroundColorPreviewLabel.setBackground(this.getBackground());
        }

        // Read as Object, since a CSS attribute value need not be a String; its toString form is
        // shown and parsed.
        Object borderColor = attribs.getAttribute(CSS.Attribute.BORDER_COLOR);
        if(borderColor != null && attributes.containsAttribute(CSS.Attribute.BORDER_COLOR,borderColor)) {
            try {
                borderColorPreviewLabel.setText(borderColor.toString());
                borderColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(borderColor.toString()));
                // Opacity is turned on only after conversion succeeds; on failure the text is kept
                // and opacity stays as it was.
                borderColorPreviewLabel.setOpaque(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            borderColorPreviewLabel.setText("");
            borderColorPreviewLabel.setOpaque(false);
        }

        String align = (String)attribs.getAttribute(HTML.Attribute.ALIGN);
        if(align != null && attributes.containsAttribute(HTML.Attribute.ALIGN,align)) {
            // Lowercased to match the list entries, so CENTER selects center; an unknown value is
            // still shown because the combo is editable.
            horizontalAlignmentCombo.setSelectedItem(align.toLowerCase());
        } else {
            horizontalAlignmentCombo.setSelectedItem("default");
        }

        String valign = (String)attribs.getAttribute(HTML.Attribute.VALIGN);
        if(valign != null && attributes.containsAttribute(HTML.Attribute.VALIGN,valign)) {
            verticalAlignmentCombo.setSelectedItem(valign.toLowerCase());
        } else {
            verticalAlignmentCombo.setSelectedItem("default");
        }

        String width = (String)attribs.getAttribute(HTML.Attribute.WIDTH);
        // Width text is shown raw, so 50% keeps its percent sign whichever unit radio is selected;
        // an empty string is treated as absent.
        if(width != null && !width.equals("") && attributes.containsAttribute(HTML.Attribute.WIDTH,width)) {
            specifyWidthTextField.setText(width);
        } else {
            specifyWidthTextField.setText("");
        }

        String height = (String)attribs.getAttribute(HTML.Attribute.HEIGHT);
        if(height != null && !height.equals("") && attributes.containsAttribute(HTML.Attribute.HEIGHT,height)) {
            specifyHeightTextField.setText(height);
        } else {
            specifyHeightTextField.setText("");
        }

        // rowspan fills the rows field and colspan the cols field below; both are shown as text
        // with no numeric check.
        String cellspace = (String)attribs.getAttribute(HTML.Attribute.ROWSPAN);
        if(cellspace != null && attributes.containsAttribute(HTML.Attribute.ROWSPAN,cellspace)) {
            rowsSpannedTextField.setText(cellspace);
        } else {
            rowsSpannedTextField.setText("");
        }

        String cellpad = (String)attribs.getAttribute(HTML.Attribute.COLSPAN);
        if(cellpad != null && attributes.containsAttribute(HTML.Attribute.COLSPAN,cellpad)) {
            colsSpannedTextField.setText(cellpad);
        } else {
            colsSpannedTextField.setText("");
        }

        // The class list is rebuilt on every load, so the choices are whatever htmlPanel returns
        // at that moment.
        styleClassComboBox.setModel(new javax.swing.DefaultComboBoxModel(htmlPanel.getStyleClasses()));

        String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
        if(styleClass != null && attributes.containsAttribute(HTML.Attribute.CLASS,styleClass)) {
            styleClassComboBox.setSelectedItem(styleClass);
        } else {
            // Index -1 clears the selection, which getNewAttributes reads as no class.
            styleClassComboBox.setSelectedIndex(-1);
        }
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

        okButton.requestFocus();

    }

    /**
     * Returns null when cancelled. Otherwise it returns a copy of the loaded attributes in which
     * each control adds its key or removes it, while keys the form does not handle pass through
     * unchanged. initDialogFields must have run first, because attributes is the source of the
     * copy.
     */
    public AttributeSet getNewAttributes() {
        if(cancel)
            return null;
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);

        // Compared by equals, so only the exact lowercase default removes align; any other typed
        // text is written as it stands.
        if(!horizontalAlignmentCombo.getSelectedItem().equals("default")) {
            newAttribs.addAttribute(HTML.Attribute.ALIGN,horizontalAlignmentCombo.getSelectedItem());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ALIGN);
        }

        if(!verticalAlignmentCombo.getSelectedItem().equals("default")) {
            newAttribs.addAttribute(HTML.Attribute.VALIGN,verticalAlignmentCombo.getSelectedItem());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.VALIGN);
        }
        if(!specifyWidthTextField.getText().equals("")) {
            String table_width = specifyWidthTextField.getText();
            // The percent unit appends % only when it is missing: 50 becomes 50%, while 50% stays.
            // With pixels selected the text is written unchanged.
            if((widthPercentsRadioBtn.isSelected()) && (!table_width.endsWith("%"))) {
                table_width = table_width + "%";
            }
            newAttribs.addAttribute(HTML.Attribute.WIDTH,table_width);
        } else {
            newAttribs.removeAttribute(HTML.Attribute.WIDTH);
        }
        if(!specifyHeightTextField.getText().equals("")) {
            String table_height = specifyHeightTextField.getText();
            if((heightPercentsRadioBtn.isSelected()) && (!table_height.endsWith("%"))) {
                table_height = table_height + "%";
            }
            newAttribs.addAttribute(HTML.Attribute.HEIGHT,table_height);
        } else {
            newAttribs.removeAttribute(HTML.Attribute.HEIGHT);
        }
        // Hex strings from the color chooser carry an alpha byte in front
        String bgcolor = backgroundColorPreviewLabel.getText();
        // For example, ffff0000 becomes ff0000, while a document value such as #ff0000 has 7
        // characters and passes through unchanged.
        if(bgcolor.length() == 8) {
            bgcolor = bgcolor.substring(2);
        }
        if(!bgcolor.equals("")) {
            newAttribs.addAttribute(HTML.Attribute.BGCOLOR,bgcolor);
            // The CSS background colour is overwritten only when the set already had one, so a
            // cell with plain bgcolor gets no new CSS key.
            if (newAttribs.getAttribute(CSS.Attribute.BACKGROUND_COLOR) != null) {
                newAttribs.addAttribute(CSS.Attribute.BACKGROUND_COLOR, bgcolor);
            }
        } else {
            // Empty preview text, from Automatic or a cell loaded without bgcolor, removes both
            // forms.
            newAttribs.removeAttribute(HTML.Attribute.BGCOLOR);
            newAttribs.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
        }

        String bordercolor = borderColorPreviewLabel.getText();
        if(bordercolor.length() == 8) {
            bordercolor = bordercolor.substring(2);
        }

        // Stripping a leading # means both chooser hex (00ff00) and document values (#00ff00) end
        // up with exactly one # when written below.
        if(bordercolor.startsWith("#"))
            bordercolor = bordercolor.substring(1);

        // Setting a colour also forces a solid style and width 1. These go through the document's
        // stylesheet rather than addAttribute, so they are stored as CSS values, which needs
        // htmlPanel's editor pane to hold an HTMLDocument.
        if(!bordercolor.equals("")) {
            ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs,CSS.Attribute.BORDER_COLOR,"#" + bordercolor);
            ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs,CSS.Attribute.BORDER_STYLE,"solid");
            ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs,CSS.Attribute.BORDER_WIDTH,"1");
        } else {
            // Clearing the colour removes the shorthand width, every per-side width and the style,
            // so no border setting from the loaded set survives.
            newAttribs.removeAttribute(CSS.Attribute.BORDER_COLOR);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_LEFT_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_STYLE);
        }

        // Span texts are written as typed, with no numeric check.
        if(!colsSpannedTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.COLSPAN,colsSpannedTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.COLSPAN);
        }

        if(!rowsSpannedTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.ROWSPAN,rowsSpannedTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ROWSPAN);
        }

        // The picture is written only when the checkbox is ticked and the path is non-empty;
        // unticking keeps the text but drops the attribute.
        if(!backgroundPictureTextField.getText().equals("") && backgroundPictureCheckBox.isSelected()) {
            newAttribs.addAttribute(HTML.Attribute.BACKGROUND,backgroundPictureTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.BACKGROUND);
        }

        // Whitespace-only entries count as no class, but a non-blank entry is stored untrimmed;
        // the cast requires the selected item to be a String.
        if((styleClassComboBox.getSelectedItem()!= null) && !((String)styleClassComboBox.getSelectedItem()).trim().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.CLASS,styleClassComboBox.getSelectedItem());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        }

        return newAttribs;
    }

    /**
     * Installs the local picture source and enables the browse button only when it is non-null.
     * Passing null disables browsing even if imageBrowsable or remoteFileDialog is set, so call
     * this before the other two.
     */
    public void initFileDialog(JFileChooser fileCh) {
        if(fileCh == null)
            browseBackgroundPictureButton.setEnabled(false);
        else
            browseBackgroundPictureButton.setEnabled(true);

        fileChooser = fileCh;
    }


    /**
     * Enables browsing when either this dialog or the file chooser is set. It reads fileChooser,
     * so its result depends on initFileDialog having run first.
     */
    public void initRemoteFileDialog(RemoteFileDialog remoteFD) {
        if((remoteFD == null) && (fileChooser == null))
            browseBackgroundPictureButton.setEnabled(false);
        else
            browseBackgroundPictureButton.setEnabled(true);

        remoteFileDialog = remoteFD;
    }

    /**
     * Must be called before initDialogFields, which uses the panel without a null check for the
     * style class list.
     */
    public void setHtmlPanel(HTMLEditor html_Panel) {
        htmlPanel = html_Panel;
    }
}
