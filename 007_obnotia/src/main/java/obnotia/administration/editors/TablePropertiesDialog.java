/*
 * Edits the attributes of an HTML table through a fixed-layout modal Swing dialog and hands back a
 * changed copy of them. A caller sets the editor with setHtmlPanel, optionally supplies picture
 * sources, loads the current set with initDialogFields, shows the dialog, and then reads
 * getNewAttributes. Loading copies each attribute into a field or preview label, and the OK,
 * Cancel and close handlers only hide the dialog and set the cancel flag. getNewAttributes then
 * rebuilds a SimpleAttributeSet from the stored set, adding or removing each attribute according
 * to what the fields hold. Colours travel between these steps as the text of the two preview
 * labels.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.extensions.BrowsableComponent;

/**
 * Because both constructors make the dialog modal, showing it blocks the caller until OK, Cancel
 * or the window close hides it again, after which the cancel flag tells whether the edits count.
 */
public class TablePropertiesDialog extends JDialog
{
    /**
     * Picture source asked first by the Browse handler; while it is non-null the file chooser and
     * remote dialog are never consulted.
     */
    BrowsableComponent imageBrowsable;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JSeparator layoutSeparator;
    private javax.swing.JTextField backgroundPictureTextField;
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JButton backgroundColorAutomatic;
    private javax.swing.JButton selectBorderColorButton;
    private javax.swing.JComboBox styleClassComboBox;
    private javax.swing.JLabel borderThicknessLabel;
    private javax.swing.ButtonGroup widthRadioButtonGroup;
    private javax.swing.JLabel cellPaddingLabel;
    private javax.swing.JTextField cellPaddingTextField;
    private javax.swing.JButton browseBackgroundPictureButton;
    private javax.swing.JSeparator bordersSeparator;
    private javax.swing.JTextField specifyWidthTextField;
    private javax.swing.JCheckBox backgroundPictureCheckBox;
    private javax.swing.JButton okButton;
    private javax.swing.JRadioButton heightPercentsRadioBtn;
    private javax.swing.JLabel layoutLabel;
    private javax.swing.JRadioButton widthPixelsRadioBtn;
    private javax.swing.JComboBox alignmentCombo;
    private javax.swing.JLabel styleClassLabel;
    private javax.swing.JButton selectBackgroundColorButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel backgroundColorLabel;
    private javax.swing.JButton borderColorAutomatic;
    private javax.swing.JLabel bordersLabel;
    private javax.swing.JRadioButton heightPixelsRadioBtn;
    private javax.swing.JTextField cellSpacingTextField;
    private javax.swing.ButtonGroup heightRadioButtonGroup;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel widthLabel;
    private javax.swing.JTextField borderThicknessTextField;
    private javax.swing.JLabel backgroundColorPreviewLabel;
    private javax.swing.JLabel cellSpacingLabel;
    private javax.swing.JLabel alignmentLabel;
    private javax.swing.JTextField specifyHeightTextField;
    private javax.swing.JLabel borderColorLabel;
    private javax.swing.JRadioButton widthPercentsRadioBtn;
    private javax.swing.JSeparator backgroundSeparator;
    private javax.swing.JLabel borderColorPreviewLabel;
    /**
     * Local picture source set through initFileDialog; whether it is null also decides whether
     * initRemoteFileDialog disables the Browse button.
     */
    JFileChooser fileChooser;
    /**
     * The set last passed to initDialogFields; getNewAttributes copies it as its base, so
     * attributes the dialog has no field for pass through into the result.
     */
    AttributeSet attributes;

    /** Creates new form TablePropertiesDialog */
    public TablePropertiesDialog(Frame parent, boolean modal)
    {
        // Passes true regardless of the modal argument, so the dialog is modal in every case.
        super(parent, true);
        initComponents();
        // Gives the picture path field the dialog's own background, the same unticked look the
        // check box listener applies, since the box starts unticked.
        backgroundPictureTextField.setBackground(getBackground());
        selectBorderColorButton.setEnabled(true);
        // Makes the border preview opaque so a chosen colour shows, and moves it to x 180 with
        // width 50, replacing the 190 and 40 given in initComponents.
        borderColorPreviewLabel.setOpaque(true);
        borderColorPreviewLabel.setBounds(180, 160, 50, 20);
    }

    /**
     * Same setup as the Frame constructor, for a dialog opened from another dialog; the two bodies
     * must be kept in step when either changes.
     */
    public TablePropertiesDialog(Dialog parent, boolean modal)
    {
        super(parent, true);
        initComponents();
        backgroundPictureTextField.setBackground(getBackground());
        selectBorderColorButton.setEnabled(true);
        borderColorPreviewLabel.setOpaque(true);
        borderColorPreviewLabel.setBounds(180, 160, 50, 20);
    }

    /**
     * Builds every control on one panel with a null layout, so each position and size is the
     * absolute pixel rectangle set right after it is added; moving a control means editing its
     * setBounds and checking its neighbours by hand.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        widthRadioButtonGroup = new javax.swing.ButtonGroup();
        heightRadioButtonGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        layoutLabel = new javax.swing.JLabel();
        layoutSeparator = new javax.swing.JSeparator();
        alignmentLabel = new javax.swing.JLabel();
        alignmentCombo = new javax.swing.JComboBox();
        borderColorLabel = new javax.swing.JLabel();
        borderThicknessTextField = new javax.swing.JTextField();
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
        cellPaddingTextField = new javax.swing.JTextField();
        cellPaddingLabel = new javax.swing.JLabel();
        cellSpacingTextField = new javax.swing.JTextField();
        cellSpacingLabel = new javax.swing.JLabel();
        bordersSeparator = new javax.swing.JSeparator();
        bordersLabel = new javax.swing.JLabel();
        borderThicknessLabel = new javax.swing.JLabel();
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
        backgroundColorAutomatic = new javax.swing.JButton();
        styleClassLabel = new javax.swing.JLabel();
        styleClassComboBox = new javax.swing.JComboBox();
        borderColorAutomatic = new javax.swing.JButton();
        setTitle("Table Properties");
        setResizable(false);
        // Closing the window goes through closeDialog, which treats it exactly like Cancel.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        }
                         );

        jPanel1.setLayout(null);

        layoutLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        layoutLabel.setText("Layout");
        jPanel1.add(layoutLabel);
        layoutLabel.setBounds(10, 10, 60, 15);

        jPanel1.add(layoutSeparator);
        layoutSeparator.setBounds(70, 20, 350, 2);

        alignmentLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        alignmentLabel.setText("Alignment:");
        jPanel1.add(alignmentLabel);
        alignmentLabel.setBounds(20, 40, 80, 15);

        // Editable, so a value outside the five listed can be typed; getNewAttributes writes
        // whatever is selected except the literal default, which removes the align attribute
        // instead.
        alignmentCombo.setEditable(true);
        alignmentCombo.setFont(new java.awt.Font("Dialog", 0, 11));
        alignmentCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]
        {
            "default","left","right","center","justify"
        }));
        jPanel1.add(alignmentCombo);
        alignmentCombo.setBounds(100, 40, 100, 20);

        borderColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        borderColorLabel.setText("Color:");
        jPanel1.add(borderColorLabel);
        borderColorLabel.setBounds(140, 160, 50, 15);

        borderThicknessTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        borderThicknessTextField.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                borderThicknessTextFieldActionPerformed(evt);
            }
        }
                                                  );

        jPanel1.add(borderThicknessTextField);
        // The field's action handler does nothing; its text only matters when getNewAttributes
        // reads it.
        borderThicknessTextField.setBounds(110, 160, 20, 19);

        backgroundLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundLabel.setText("Background");
        jPanel1.add(backgroundLabel);
        backgroundLabel.setBounds(10, 190, 70, 16);

        jPanel1.add(backgroundSeparator);
        backgroundSeparator.setBounds(80, 200, 340, 2);

        specifyWidthTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(specifyWidthTextField);
        specifyWidthTextField.setBounds(230, 50, 60, 19);

        widthLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        widthLabel.setText("Width:");
        jPanel1.add(widthLabel);
        widthLabel.setBounds(230, 30, 60, 15);

        heightLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        heightLabel.setText("Height:");
        jPanel1.add(heightLabel);
        heightLabel.setBounds(230, 80, 60, 16);

        specifyHeightTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(specifyHeightTextField);
        specifyHeightTextField.setBounds(230, 100, 60, 19);

        widthPixelsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        // Pixels is the starting unit for width and height; initDialogFields never changes these
        // buttons, so the unit last picked stays in place when the dialog is loaded again.
        widthPixelsRadioBtn.setSelected(true);
        widthPixelsRadioBtn.setText("In pixels");
        // Separate groups keep the width and height units independent, with one selection in each
        // group.
        widthRadioButtonGroup.add(widthPixelsRadioBtn);
        jPanel1.add(widthPixelsRadioBtn);
        widthPixelsRadioBtn.setBounds(300, 30, 110, 23);

        widthPercentsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        widthPercentsRadioBtn.setText("In percents");
        widthRadioButtonGroup.add(widthPercentsRadioBtn);
        jPanel1.add(widthPercentsRadioBtn);
        widthPercentsRadioBtn.setBounds(300, 50, 110, 24);

        heightPercentsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        heightPercentsRadioBtn.setText("In percents");
        heightRadioButtonGroup.add(heightPercentsRadioBtn);
        jPanel1.add(heightPercentsRadioBtn);
        heightPercentsRadioBtn.setBounds(300, 100, 110, 24);

        heightPixelsRadioBtn.setFont(new java.awt.Font("Dialog", 0, 11));
        heightPixelsRadioBtn.setSelected(true);
        heightPixelsRadioBtn.setText("In pixels");
        heightRadioButtonGroup.add(heightPixelsRadioBtn);
        jPanel1.add(heightPixelsRadioBtn);
        heightPixelsRadioBtn.setBounds(300, 80, 110, 24);

        backgroundPictureCheckBox.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundPictureCheckBox.setText("Use background picture");
        // A ChangeListener fires on every model change of the box, including press and rollover,
        // so the handler runs often; it only reads isSelected, so repeated runs set the same state
        // again.
        backgroundPictureCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                backgroundPictureCheckBoxStateChanged(evt);
            }
        }
                                                   );

        jPanel1.add(backgroundPictureCheckBox);
        backgroundPictureCheckBox.setBounds(10, 250, 240, 24);

        cellPaddingTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(cellPaddingTextField);
        cellPaddingTextField.setBounds(130, 70, 70, 19);

        cellPaddingLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        cellPaddingLabel.setText("Cell padding:");
        jPanel1.add(cellPaddingLabel);
        cellPaddingLabel.setBounds(20, 70, 110, 15);

        cellSpacingTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(cellSpacingTextField);
        cellSpacingTextField.setBounds(130, 100, 70, 19);

        cellSpacingLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        cellSpacingLabel.setText("Cell spacing:");
        jPanel1.add(cellSpacingLabel);
        cellSpacingLabel.setBounds(20, 100, 110, 15);

        jPanel1.add(bordersSeparator);
        bordersSeparator.setBounds(70, 140, 350, 2);

        bordersLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        bordersLabel.setText("Borders");
        jPanel1.add(bordersLabel);
        bordersLabel.setBounds(10, 130, 50, 16);

        borderThicknessLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        borderThicknessLabel.setText("Border thickness:");
        jPanel1.add(borderThicknessLabel);
        borderThicknessLabel.setBounds(10, 160, 100, 15);

        selectBorderColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectBorderColorButton.setText("Select..");
        selectBorderColorButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                selectBorderColorButtonActionPerformed(evt);
            }
        }
                                                 );

        jPanel1.add(selectBorderColorButton);
        selectBorderColorButton.setBounds(240, 160, 81, 25);

        // Its background shows the border colour and its text holds that colour as a string, which
        // getNewAttributes reads back; empty text means no border colour.
        borderColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel1.add(borderColorPreviewLabel);
        borderColorPreviewLabel.setBounds(190, 160, 40, 20);

        backgroundPictureTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        jPanel1.add(backgroundPictureTextField);
        backgroundPictureTextField.setBounds(10, 280, 270, 19);

        browseBackgroundPictureButton.setFont(new java.awt.Font("Dialog", 0, 11));
        browseBackgroundPictureButton.setText("Browse..");
        browseBackgroundPictureButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                browseBackgroundPictureButtonActionPerformed(evt);
            }
        }
                                                       );

        jPanel1.add(browseBackgroundPictureButton);
        browseBackgroundPictureButton.setBounds(290, 280, 90, 25);

        backgroundColorLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundColorLabel.setText("Color:");
        jPanel1.add(backgroundColorLabel);
        backgroundColorLabel.setBounds(40, 220, 50, 15);

        // Its text is the background colour string that getNewAttributes writes as bgcolor; empty
        // text means no background colour.
        backgroundColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        backgroundColorPreviewLabel.setText("jLabel1");
        backgroundColorPreviewLabel.setOpaque(true);
        jPanel1.add(backgroundColorPreviewLabel);
        backgroundColorPreviewLabel.setBounds(90, 220, 70, 16);

        selectBackgroundColorButton.setFont(new java.awt.Font("Dialog", 0, 11));
        selectBackgroundColorButton.setText("Select..");
        selectBackgroundColorButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                selectBackgroundColorButtonActionPerformed(evt);
            }
        }
                                                     );

        jPanel1.add(selectBackgroundColorButton);
        selectBackgroundColorButton.setBounds(180, 220, 100, 25);

        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        }
                                  );

        // A press on OK moves focus to the button before the click completes and fires the action.
        okButton.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseReleased(java.awt.event.MouseEvent evt)
            {
                okButtonMouseReleased(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                okButtonMousePressed(evt);
            }
        }
                                 );

        jPanel1.add(okButton);
        // OK and Cancel sit at y 370, inside the 450 by 450 size that setVisible forces on each
        // call.
        okButton.setBounds(250, 370, 80, 25);

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        }
                                      );

        jPanel1.add(cancelButton);
        cancelButton.setBounds(340, 370, 80, 25);

        jPanel1.add(jSeparator1);
        jSeparator1.setBounds(10, 360, 410, 2);

        backgroundColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        backgroundColorAutomatic.setText("Automatic");
        backgroundColorAutomatic.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                backgroundColorAutomaticActionPerformed(evt);
            }
        }
                                                  );

        jPanel1.add(backgroundColorAutomatic);
        backgroundColorAutomatic.setBounds(290, 220, 110, 25);

        styleClassLabel.setText("Style:");
        jPanel1.add(styleClassLabel);
        styleClassLabel.setBounds(10, 320, 70, 16);

        // Editable so a class name not in the list can be typed; its model is refilled from the
        // editor on every initDialogFields call.
        styleClassComboBox.setEditable(true);
        jPanel1.add(styleClassComboBox);
        styleClassComboBox.setBounds(80, 320, 150, 20);

        borderColorAutomatic.setFont(new java.awt.Font("Dialog", 0, 11));
        borderColorAutomatic.setText("Automatic");
        borderColorAutomatic.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                borderColorAutomaticActionPerformed(evt);
            }
        }
                                              );

        jPanel1.add(borderColorAutomatic);
        borderColorAutomatic.setBounds(330, 160, 90, 25);

        // The string Center is the BorderLayout centre constraint of the content pane.
        getContentPane().add(jPanel1, "Center");

        // pack sizes the dialog here, but setVisible later replaces that with a fixed 450 by 450.
        pack();
    }//GEN-END:initComponents

private void borderColorAutomaticActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_borderColorAutomaticActionPerformed
{//GEN-HEADEREND:event_borderColorAutomaticActionPerformed
    // Empty text makes getNewAttributes drop border-color and all the other CSS border keys;
    // resetting background and opacity stops the label showing the old colour, so the next Select
    // starts the chooser from the dialog's background.
    borderColorPreviewLabel.setText("");
    borderColorPreviewLabel.setBackground(getBackground());
    borderColorPreviewLabel.setOpaque(false);
}//GEN-LAST:event_borderColorAutomaticActionPerformed

private void borderThicknessTextFieldActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_borderThicknessTextFieldActionPerformed
{//GEN-HEADEREND:event_borderThicknessTextFieldActionPerformed
}//GEN-LAST:event_borderThicknessTextFieldActionPerformed

    final void okButtonMouseReleased(java.awt.event.MouseEvent evt)//GEN-FIRST:event_okButtonMouseReleased
    {//GEN-HEADEREND:event_okButtonMouseReleased
    }//GEN-LAST:event_okButtonMouseReleased

    final void okButtonMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_okButtonMousePressed
    {//GEN-HEADEREND:event_okButtonMousePressed
        // Taking focus on press moves it out of any text field or editable combo before the
        // click's action runs.
        okButton.requestFocus();
    }//GEN-LAST:event_okButtonMousePressed

private void backgroundColorAutomaticActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_backgroundColorAutomaticActionPerformed
{//GEN-HEADEREND:event_backgroundColorAutomaticActionPerformed
    // Clearing the text is what removes bgcolor and CSS background-color in getNewAttributes; the
    // label keeps its old background, only hidden by the opacity change, so the next Select starts
    // the chooser from that colour.
    backgroundColorPreviewLabel.setText("");
    backgroundColorPreviewLabel.setOpaque(false);
}//GEN-LAST:event_backgroundColorAutomaticActionPerformed

    public void setCustomImageBrowsable(BrowsableComponent browsable)
    {
        // Enables Browse even after initFileDialog disabled it, and while set this source takes
        // precedence over the file chooser and remote dialog.
        imageBrowsable = browsable;
        browseBackgroundPictureButton.setEnabled(true);
    }

    /**
     * Tries the custom browser first, then the local file chooser, then the remote dialog. Each
     * of them ticks the picture box when it gives a picture.
     */
    private void browseBackgroundPictureButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_browseBackgroundPictureButtonActionPerformed
    {//GEN-HEADEREND:event_browseBackgroundPictureButtonActionPerformed
        // A non-null custom source always ends the handler in this branch, whether or not a
        // picture came back.
        if (imageBrowsable != null)
        {
            imageBrowsable.show();

            // On cancel the path field and check box are left as they were.
            if (imageBrowsable.isActionCancelled())
                return;

            try
            {
                backgroundPictureTextField.setText(
                        imageBrowsable.getResultingURL());
            }
            catch (Exception e)
            {
                // A failure reading the URL is only printed; the box is still ticked below and the
                // field keeps whatever path it held.
                e.printStackTrace();
            }

            // doClick runs the box's change listener, so the path field becomes enabled; clicking
            // only when unticked avoids toggling an already ticked box off.
            if (backgroundPictureCheckBox.isSelected() == false)
            {
                backgroundPictureCheckBox.doClick();
            }

            return;
        }

        // Reached only without a custom source; when both are set, the local chooser wins over the
        // remote dialog.
        if (fileChooser != null)
        {
            fileChooser.setDialogType(fileChooser.OPEN_DIALOG);

            int returnVal = fileChooser.showOpenDialog(this);

            // Any other chooser result, such as cancel or error, leaves the field and box
            // untouched.
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    // The chosen file becomes a file URL string that htmlPanel's getRelativePath
                    // turns into the stored path, so htmlPanel must be set before browsing.
                    backgroundPictureTextField.setText(htmlPanel.getRelativePath(
                            fileChooser.getSelectedFile().toURL().
                            toString()));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (backgroundPictureCheckBox.isSelected() == false)
                {
                    backgroundPictureCheckBox.doClick();
                }
            }
        }
        else if (remoteFileDialog != null)
        {
            try
            {
                // The selection is read right after setVisible returns; a null result leaves the
                // field and box as they were.
                remoteFileDialog.setVisible(true);

                String imageURL = remoteFileDialog.getSelectedFile();

                if (imageURL != null)
                {
                    backgroundPictureTextField.setText(htmlPanel.getRelativePath(imageURL));

                    if (backgroundPictureCheckBox.isSelected() == false)
                    {
                        backgroundPictureCheckBox.doClick();
                    }
                }
            }
            catch (Exception e)
            {
                // Failures are only printed; if getRelativePath throws, the field keeps its old
                // text and the box is not ticked.
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_browseBackgroundPictureButtonActionPerformed

private void backgroundPictureCheckBoxStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_backgroundPictureCheckBoxStateChanged
{//GEN-HEADEREND:event_backgroundPictureCheckBoxStateChanged
    // Enabled on white when ticked, disabled on the dialog's background when not; getNewAttributes
    // writes the path only while the box is ticked, so unticking keeps the text but drops the
    // attribute.
    if (backgroundPictureCheckBox.isSelected() == true)
    {
        backgroundPictureTextField.setEnabled(true);
        backgroundPictureTextField.setBackground(Color.white);
    }
    else
    {
        backgroundPictureTextField.setEnabled(false);
        backgroundPictureTextField.setBackground(getBackground());
    }
}//GEN-LAST:event_backgroundPictureCheckBoxStateChanged

private void selectBackgroundColorButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_selectBackgroundColorButtonActionPerformed
{//GEN-HEADEREND:event_selectBackgroundColorButtonActionPerformed
    // The chooser starts from the preview's current background; a null result means it was
    // cancelled and nothing changes.
    Color newColor = JColorChooser.showDialog(this,
            "Choose Foreground Color",
            backgroundColorPreviewLabel.getBackground());

    if (newColor == null)
        return;

    backgroundColorPreviewLabel.setBackground(newColor);
    backgroundColorPreviewLabel.setOpaque(true);
    // getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits, for
    // example pure red gives ffff0000; getNewAttributes strips the first two to write ff0000.
    backgroundColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
}//GEN-LAST:event_selectBackgroundColorButtonActionPerformed

private void selectBorderColorButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_selectBorderColorButtonActionPerformed
{//GEN-HEADEREND:event_selectBorderColorButtonActionPerformed
    Color newColor = JColorChooser.showDialog(this, "Choose Border Color",
            borderColorPreviewLabel.getBackground());

    if (newColor == null)
        return;

    borderColorPreviewLabel.setBackground(newColor);
    borderColorPreviewLabel.setOpaque(true);
    // Same eight-digit form as the background preview; getNewAttributes strips the alpha pair and
    // any leading # before writing border-color with # put back.
    borderColorPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
}//GEN-LAST:event_selectBorderColorButtonActionPerformed

private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
{//GEN-HEADEREND:event_cancelButtonActionPerformed
    // Hiding releases the caller blocked in setVisible(true); the flag makes getNewAttributes
    // return null.
    setVisible(false);
    cancel = true;
}//GEN-LAST:event_cancelButtonActionPerformed

private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
{//GEN-HEADEREND:event_okButtonActionPerformed
    // OK keeps the edits, since getNewAttributes builds a result only while cancel is false.
    cancel = false;
    setVisible(false);
}//GEN-LAST:event_okButtonActionPerformed

    final void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
    {//GEN-HEADEREND:event_closeDialog
        // Window close counts as Cancel, so getNewAttributes returns null afterwards.
        cancel = true;
        setVisible(false);
    }//GEN-LAST:event_closeDialog

    public void setVisible(boolean visible)
    {
        // The size is set first because the centring below reads getBounds; for example a parent
        // at screen x 100 and 800 wide gives x = 100 + 400 - 225 = 275. The parent must be
        // showing, since getLocationOnScreen throws when it is not.
        setSize(450, 450);

        // Centre the dialog over its parent
        if (visible == true)
            this.setLocation((int) (getParent().getLocationOnScreen().x +
                    getParent().getBounds().getWidth() / 2.0 -
                    getBounds().getWidth() / 2.0),
                    (int) (getParent().getLocationOnScreen().y +
                    getParent().getBounds().getHeight() / 2.0 -
                    getBounds().getHeight() / 2.0));

        // For this modal dialog, showing blocks until a handler hides it, so code after
        // setVisible(true) in the caller sees the final cancel flag.
        super.setVisible(visible);
    }

    /**
     * Starts false and is set by every way of closing; true makes getNewAttributes return null.
     */
    boolean cancel = false;
    /**
     * Used by initDialogFields for colour conversion and style classes, by Browse for relative
     * paths, and by getNewAttributes to write CSS border keys.
     */
    HTMLEditor htmlPanel;
    /**
     * Used by Browse only when neither a custom source nor a file chooser is set.
     */
    RemoteFileDialog remoteFileDialog;

    /**
     * Each attribute is shown only when getAttribute returns a value and containsAttribute
     * confirms that same key and value; otherwise its field is cleared or reset. Call it after
     * setHtmlPanel and before showing the dialog.
     */
    public void initDialogFields(AttributeSet attribs)
    {
        attributes = attribs;

        // A stored value that is not a String throws ClassCastException here; the same holds for
        // each String cast below.
        String backgroundPic = (String) attribs.getAttribute(HTML.Attribute.BACKGROUND);

        if ((backgroundPic != null) &&
                (attributes.containsAttribute(HTML.Attribute.BACKGROUND, backgroundPic)))
        {
            backgroundPictureTextField.setText(backgroundPic);

            // The box is clicked only when its state differs, so it ends ticked exactly when a
            // confirmed picture is present, and its listener updates the field.
            if (backgroundPictureCheckBox.isSelected() == false)
                backgroundPictureCheckBox.doClick();
        }
        else
        {
            backgroundPictureTextField.setText("");

            if (backgroundPictureCheckBox.isSelected() == true)
                backgroundPictureCheckBox.doClick();
        }

        String bgColor = (String) attribs.getAttribute(HTML.Attribute.BGCOLOR);

        if ((bgColor != null) &&
                (attributes.containsAttribute(HTML.Attribute.BGCOLOR, bgColor)))
        {
            try
            {
                backgroundColorPreviewLabel.setText(bgColor);
                // If convertStringToColor throws, the label text is already set but its colour and
                // opacity stay as before; getNewAttributes still writes that text back as bgcolor.
                backgroundColorPreviewLabel.setBackground(htmlPanel.
                        convertStringToColor(bgColor));
                backgroundColorPreviewLabel.setOpaque(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            backgroundColorPreviewLabel.setText("");
            backgroundColorPreviewLabel.setOpaque(false);
        }

        // Read without a cast; its toString form is both the label text and the input to
        // convertStringToColor.
        Object borderColor = attribs.getAttribute(
                CSS.Attribute.BORDER_COLOR);

        if ((borderColor != null)
                && (attributes.containsAttribute(CSS.Attribute.BORDER_COLOR,
                borderColor)))
        {
            try
            {
                borderColorPreviewLabel.setText(borderColor.toString());
                borderColorPreviewLabel.setBackground(htmlPanel.
                        convertStringToColor(borderColor.toString()));
                borderColorPreviewLabel.setOpaque(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            borderColorPreviewLabel.setText("");
            borderColorPreviewLabel.setOpaque(false);
        }

        String align = (String) attribs.getAttribute(HTML.Attribute.ALIGN);

        if ((align != null) &&
                (attributes.containsAttribute(HTML.Attribute.ALIGN, align)))
        {
            // Lowercased so a value such as CENTER selects the listed center entry; on this
            // editable combo an unlisted value is still selected as given.
            alignmentCombo.setSelectedItem(align.toLowerCase());
        }
        else
        {
            alignmentCombo.setSelectedItem("default");
        }

        String border = (String) attribs.getAttribute(HTML.Attribute.BORDER);
        // borderKey tracks which key the value came from, so the containsAttribute check below
        // tests that same key.
        Object borderKey = HTML.Attribute.BORDER;

        // The value read through HTML.Attribute.BORDER is used when it is set on this table.
        // Otherwise the plain string key "border" decides what the field shows.
        if ((border == null) ||
                !attributes.containsAttribute(HTML.Attribute.BORDER, border))
        {
            border = (String) attribs.getAttribute("border");
            borderKey = "border";
        }

        if ((border != null) &&
                (attributes.containsAttribute(borderKey, border)))
        {
            borderThicknessTextField.setText(border);
        }
        else
        {
            borderThicknessTextField.setText("");
        }

        // A zero HTML border with a CSS border width means the thickness lives in CSS
        if ((border != null) && (border.equals("0")))
        {
            // getNewAttributes writes HTML border 0 together with a CSS border-width when a colour
            // is chosen, so this reads the top width back; the cast to int drops any fractional
            // part.
            Object altBorder = attributes.getAttribute(
                    CSS.Attribute.BORDER_TOP_WIDTH);

            if (altBorder != null)
                borderThicknessTextField.setText("" +
                        (int) ObnotiaUtilities.getNumberFromCSString(
                        altBorder.toString()));
        }

        String width = (String) attribs.getAttribute(HTML.Attribute.WIDTH);

        // An empty width counts as unset, the same as null.
        if ((width != null) && (! width.equals("")) &&
                (attributes.containsAttribute(HTML.Attribute.WIDTH, width)))
        {
            // The unit buttons are not touched, so a stored 50% appears with its sign, and
            // getNewAttributes keeps it because it appends % only when missing.
            specifyWidthTextField.setText(width);
        }
        else
        {
            specifyWidthTextField.setText("");
        }

        String height = (String) attribs.getAttribute(HTML.Attribute.HEIGHT);

        if ((height != null) && (! height.equals("")) &&
                (attributes.containsAttribute(HTML.Attribute.HEIGHT, height)))
        {
            specifyHeightTextField.setText(height);
        }
        else
        {
            specifyHeightTextField.setText(height);
        }

        // Cell spacing and padding are shown and later written back as raw text, so whatever is
        // typed is stored unchanged.
        String cellspace = (String) attribs.getAttribute(HTML.Attribute.CELLSPACING);

        if ((cellspace != null) &&
                (attributes.containsAttribute(HTML.Attribute.CELLSPACING,
                cellspace)))
        {
            cellSpacingTextField.setText(cellspace);
        }
        else
        {
            cellSpacingTextField.setText("");
        }

        String cellpad = (String) attribs.getAttribute(HTML.Attribute.CELLPADDING);

        if ((cellpad != null) &&
                (attributes.containsAttribute(HTML.Attribute.CELLPADDING,
                cellpad)))
        {
            cellPaddingTextField.setText(cellpad);
        }
        else
        {
            cellPaddingTextField.setText("");
        }

        // The class list is rebuilt from the editor on each load.
        styleClassComboBox.setModel(new DefaultComboBoxModel(
                htmlPanel.getStyleClasses()));

        // With no confirmed class, index -1 clears the selection, so getNewAttributes sees null
        // and removes the class attribute.
        String styleClass = (String) attribs.getAttribute(HTML.Attribute.CLASS);

        if ((styleClass != null) &&
                (attributes.containsAttribute(HTML.Attribute.CLASS,
                styleClass)))
            styleClassComboBox.setSelectedItem(styleClass);
        else
            styleClassComboBox.setSelectedIndex(-1);

        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

        okButton.requestFocus();
    }

    /**
     * Builds the result on a new SimpleAttributeSet copied from the loaded set, adding each
     * field's attribute or removing it when the field is empty. Returns null after Cancel or
     * window close.
     */
    public AttributeSet getNewAttributes()
    {
        if (cancel == true)
            return null;

        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);

        // Any value but the literal default, typed text included, is written as align.
        if (alignmentCombo.getSelectedItem().equals("default") == false)
            newAttribs.addAttribute(HTML.Attribute.ALIGN,
                    alignmentCombo.getSelectedItem());
        else
            newAttribs.removeAttribute(HTML.Attribute.ALIGN);

        if (specifyWidthTextField.getText().equals("") == false)
        {
            String table_width = specifyWidthTextField.getText();

            // Percent mode appends % only when missing, so 80 becomes 80% and 80% stays as it is;
            // pixel mode writes the text untouched, a typed % included.
            if ((widthPercentsRadioBtn.isSelected() == true) &&
                    (table_width.endsWith("%") == false))
                table_width += "%";

            newAttribs.addAttribute(HTML.Attribute.WIDTH, table_width);
        }
        else
        {
            newAttribs.removeAttribute(HTML.Attribute.WIDTH);
        }

        if (specifyHeightTextField.getText().equals("") == false)
        {
            String table_height = specifyHeightTextField.getText();

            if ((heightPercentsRadioBtn.isSelected() == true) &&
                    (table_height.endsWith("%") == false))
                table_height += "%";

            newAttribs.addAttribute(HTML.Attribute.HEIGHT, table_height);
        }
        else
        {
            newAttribs.removeAttribute(HTML.Attribute.HEIGHT);
        }

        // Chooser colours are ARGB hex; drop the alpha byte
        String bgcolor = backgroundColorPreviewLabel.getText();

        // Any eight-character text is cut by two, so ffff0000 becomes ff0000; a seven-character
        // value such as #ff0000 passes unchanged.
        if (bgcolor.length() == 8)
            bgcolor = bgcolor.substring(2);

        if (bgcolor.equals("") == false)
        {
            newAttribs.addAttribute(HTML.Attribute.BGCOLOR, bgcolor);

            // CSS background-color is updated only when the set already reports one, so it is kept
            // in step with bgcolor but never added fresh.
            if (newAttribs.getAttribute(CSS.Attribute.BACKGROUND_COLOR) != null)
                newAttribs.addAttribute(CSS.Attribute.BACKGROUND_COLOR,
                        bgcolor);
        }
        else
        {
            // Clearing the colour removes both the HTML and the CSS background colour.
            newAttribs.removeAttribute(HTML.Attribute.BGCOLOR);
            newAttribs.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
        }

        String bordercolor = borderColorPreviewLabel.getText();

        if (bordercolor.length() == 8)
            bordercolor = bordercolor.substring(2);

        // A leading # is dropped here because one is added back when border-color is written.
        if (bordercolor.startsWith("#"))
            bordercolor = bordercolor.substring(1);

        // The HTML border attribute is written only when a thickness is given and no colour is
        // set; the plain string key border, which initDialogFields falls back on, is removed at
        // the same time.
        if ((!borderThicknessTextField.getText().equals("")) &&
                (bordercolor.equals("")))
        {
            newAttribs.addAttribute(HTML.Attribute.BORDER,
                    borderThicknessTextField.getText());
            newAttribs.removeAttribute("border");
        }
        else
        {
            newAttribs.removeAttribute(HTML.Attribute.BORDER);
        }

        // A coloured border is written as CSS; the HTML border is zeroed
        if (bordercolor.equals("") == false)
        {
            ((HTMLDocument) htmlPanel.getInternalJEditorPane().
                    getDocument()).getStyleSheet().addCSSAttribute(newAttribs,
                    CSS.Attribute.BORDER_COLOR,
                    "#" + bordercolor);
            ((HTMLDocument) htmlPanel.getInternalJEditorPane().
                    getDocument()).getStyleSheet().addCSSAttribute(newAttribs,
                    CSS.Attribute.BORDER_STYLE,
                    "solid");

            // The CSS keys go through the document's StyleSheet, which requires htmlPanel's editor
            // pane to hold an HTMLDocument; a thickness of 0 or empty falls to the 1px branch.
            if ((borderThicknessTextField.getText().equals("") == false) &&
                    (borderThicknessTextField.getText().equals("0") == false))
            {
                ((HTMLDocument) htmlPanel.getInternalJEditorPane().
                        getDocument()).getStyleSheet().addCSSAttribute(
                        newAttribs,
                        CSS.Attribute.BORDER_WIDTH,
                        borderThicknessTextField.getText() + "px");
                // Example: thickness 2 with colour ff0000 gives border-color #ff0000, border-style
                // solid, border-width 2px and HTML border 0; with thickness empty or 0 the width
                // is 1px and no HTML border remains, since it was removed above.
                newAttribs.addAttribute(HTML.Attribute.BORDER, "0");
            }
            else
            {
                ((HTMLDocument) htmlPanel.getInternalJEditorPane().
                        getDocument()).getStyleSheet().addCSSAttribute(
                        newAttribs,
                        CSS.Attribute.BORDER_WIDTH,
                        "1px");
            }
        }
        else
        {
            // Without a colour every CSS border key is removed, the per-side widths included, so a
            // thickness entered alone is carried only by the HTML border.
            newAttribs.removeAttribute(CSS.Attribute.BORDER_COLOR);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_LEFT_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_STYLE);
        }

        if (cellPaddingTextField.getText().equals("") == false)
            newAttribs.addAttribute(HTML.Attribute.CELLPADDING,
                    cellPaddingTextField.getText());
        else
            newAttribs.removeAttribute(HTML.Attribute.CELLPADDING);

        if (cellSpacingTextField.getText().equals("") == false)
            newAttribs.addAttribute(HTML.Attribute.CELLSPACING,
                    cellSpacingTextField.getText());
        else
            newAttribs.removeAttribute(HTML.Attribute.CELLSPACING);

        // The picture is written only while the box is ticked and the field has text.
        if ((backgroundPictureTextField.getText().equals("") == false) &&
                (backgroundPictureCheckBox.isSelected() == true))
        {
            newAttribs.addAttribute(HTML.Attribute.BACKGROUND,
                    backgroundPictureTextField.getText());
        }
        else
        {
            newAttribs.removeAttribute(HTML.Attribute.BACKGROUND);
        }

        // This editable combo returns typed text as the selected item; null after index -1 removes
        // the class.
        if (styleClassComboBox.getSelectedItem() != null)
        {
            newAttribs.addAttribute(HTML.Attribute.CLASS,
                    styleClassComboBox.getSelectedItem());
        }
        else
        {
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        }

        return newAttribs;
    }

    /**
     * A null chooser disables Browse even when a custom or remote source is set, so the order of
     * the three setter calls decides the final button state.
     */
    public void initFileDialog(JFileChooser fileCh)
    {
        if (fileCh == null)
            browseBackgroundPictureButton.setEnabled(false);
        else
            browseBackgroundPictureButton.setEnabled(true);

        fileChooser = fileCh;
    }

    public void initRemoteFileDialog(RemoteFileDialog remoteFD)
    {
        // Disables only when neither source exists, using the chooser set so far, so the result
        // depends on initFileDialog being called first.
        if ((remoteFD == null) && (fileChooser == null))
            browseBackgroundPictureButton.setEnabled(false);
        else
            browseBackgroundPictureButton.setEnabled(true);

        remoteFileDialog = remoteFD;
    }

    public void setHtmlPanel(HTMLEditor html_Panel)
    {
        // Must be set before initDialogFields, which calls into it without a null check when
        // filling the style list.
        this.htmlPanel = html_Panel;
    }
}
