/*
 * Builds and runs a modal Swing dialog for editing a table's properties. The caller passes in a
 * Hashtable of attributes keyed by HTML/CSS attribute objects and plain strings. The constructor
 * lays out the controls through jbInit and then fills them from that Hashtable. A dialog validator
 * asks for confirmation before a caption change is accepted. getSettings writes the control values
 * back into the same Hashtable instance and returns it. A component laid out by the
 * constraint-mutating helpers inherits every _gbc value set before it, so layout calls must stay
 * in their current order.
 */
package com.lorvoria.editlive.java2.editor.table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.ui.DialogValidator;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.TrackChangesUtils;
import com.lorvoria.editlive.util.guiutils.AccessibilityUtils;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class TablePropertiesDialog extends TablePropertiesDialogBase {

    /**
     * The caller's property table itself, not a copy; the constructor reads it and getSettings
     * writes the edited values back into it.
     */
    private Hashtable settings;

    JLabel lblLayout = new JLabel();
    JLabel lblAlignment = new JLabel(Languages.getString(1495));
    JLabel lblTableAlignment = new JLabel(Languages.getString(1597));
    JLabel lblPadding = new JLabel(Languages.getString(31));
    JLabel lblSpacing = new JLabel(Languages.getString(33));
    JLabel lblBorders = new JLabel();
    JLabel lblBorderSize = new JLabel(Languages.getString(24));
    JLabel lblBackground = new JLabel();
    JLabel lblSummary = new JLabel(Languages.getString(1457));
    JLabel lblCaption = new JLabel(Languages.getString(1464) + ":");
    JTextField summaryField = JComponentFactory.createTextField(lblSummary);
    JTextField captionField = JComponentFactory.createTextField(0, "captionField", lblCaption);
	JTextField cellSpacingField = JComponentFactory.createTextField(lblSpacing);
    JTextField cellPaddingField = JComponentFactory.createTextField(lblPadding);
    
    JTextField heightField = JComponentFactory.createTextField(5);
    JTextField borderField = JComponentFactory.createTextField(lblBorderSize);
    
    JTextField widthField = JComponentFactory.createTextField(5);
    JComboBox alignmentBox = JComponentFactory.createComboBox("alignmentBox", lblAlignment);
    JComboBox tableAlignmentBox = JComponentFactory.createComboBox("tableAlignmentBox", lblTableAlignment);

    /**
     * Each WholeNumberDocument below is attached to one text field in jbInit: 1 padding, 2
     * spacing, 3 border, 4 height, 5 width.
     */
    WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();
    WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();
    WholeNumberDocument wholeNumberDocument3 = new WholeNumberDocument();
    WholeNumberDocument wholeNumberDocument4 = new WholeNumberDocument();
    WholeNumberDocument wholeNumberDocument5 = new WholeNumberDocument();
    JRadioButton widthInPercent = new JRadioButton();
    JRadioButton widthInPixels = new JRadioButton();
    JRadioButton heightInPercent = new JRadioButton();

    JRadioButton heightInPixels = new JRadioButton();
    /**
     * buttonGroup1 makes the width pixel/percent radios exclusive; buttonGroup2 does the same for
     * height.
     */
    ButtonGroup buttonGroup1 = new ButtonGroup();
    ButtonGroup buttonGroup2 = new ButtonGroup();
    /**
     * Both "specify" check boxes start checked; setLengthFieldFromAttributes clears one when the
     * table has no value for that dimension.
     */
    JCheckBox specifyHeight = JComponentFactory.createCheckBox(Languages.getString(228), true);
    JCheckBox specifyWidth = JComponentFactory.createCheckBox(Languages.getString(230), true);
    JSeparator divLayout = new JSeparator();
    JSeparator divBorders = new JSeparator();
    JSeparator divLine = new JSeparator();
    JSeparator divBackground = new JSeparator();
    JCheckBox borderCollapse = new JCheckBox();

    private static final Log log = LogFactory.getLog(TablePropertiesDialog.class);

    private OperationManager _operationManager;

    /**
     * Caption text when the dialog opened, or "" if the table had none; the validator compares
     * against it to detect a caption edit.
     */
    private String _originalCaptionText = "";

    /**
     * False when htmlFilter.xhtmlStrict is "true"; decides whether the table alignment row is laid
     * out at all.
     */
    private boolean _showTableAlignment;

    /**
     * The controls must exist before their values are set, so jbInit runs first and only then is
     * tableProp stored and read. An exception anywhere in that block is printed and swallowed, so
     * the dialog still opens with whatever values were loaded before the failure.
     */
    public TablePropertiesDialog(Frame owner, Hashtable tableProp, EditorCommandHandler edComm, LorvoriaHTMLDocument htmlDoc, final OperationManager operationManager) {
        super(owner, edComm);
        _htmlDoc = htmlDoc;
        _operationManager = operationManager;
        String xhtmlOutputMode = edComm.getConfig().getItem("htmlFilter.xhtmlStrict");
        _showTableAlignment = !"true".equalsIgnoreCase(xhtmlOutputMode); // table alignment is not allowed in strict XHTML
        try {
            jbInit();
            settings = tableProp;

            // Spacing is disabled while borders are collapsed; the listener added in jbInit keeps
            // this in step when the box is toggled later.
            if (tableProp.containsKey(LorvoriaCSSAttributes.BORDER_COLLAPSE)) {
                String borderCollapseValue = tableProp.get(LorvoriaCSSAttributes.BORDER_COLLAPSE).toString();
                boolean isCollapsed = "collapse".equalsIgnoreCase(borderCollapseValue);
                borderCollapse.setSelected(isCollapsed);
                cellSpacingField.setEnabled(!isCollapsed);
            }

            if (tableProp.containsKey(HTML.Attribute.BGCOLOR)) {
                String backgroundColor = tableProp.get(HTML.Attribute.BGCOLOR).toString();
                // The colour is pushed both to this dialog's selection and to the shared colour
                // chooser, resolved against the document's style sheet.
                setSelectedColor(backgroundColor);
                UIUtils.setColorChooserValue(_edCommand.getColorChooser(), backgroundColor, _htmlDoc.getStyleSheet());
            }
            //Summary and Caption
            if (tableProp.containsKey("summary")) {
                summaryField.setEnabled(true);
                summaryField.setEditable(true);
                summaryField.setText(tableProp.get("summary").toString());
            }
            if (tableProp.containsKey(HTML.Tag.CAPTION)) {
                _originalCaptionText = tableProp.get(HTML.Tag.CAPTION).toString();
                captionField.setText(_originalCaptionText);
            }
            //Image
            if (tableProp.containsKey(HTML.Attribute.BACKGROUND)) {
                useImage.setSelected(true);
                imageAddress.setEnabled(true);
                imageAddress.setEditable(true);
                imageAddress.setText(tableProp.get(HTML.Attribute.BACKGROUND).toString());
            }
            //Spacing
            if (tableProp.containsKey(HTML.Attribute.CELLSPACING)) {
                // settings and tableProp are the same object at this point, so reading from either
                // gives the same value.
                String cellSpacingFieldText = (String) settings.get(HTML.Attribute.CELLSPACING);
                cellSpacingField.setText(cellSpacingFieldText);
            }
            setTextFieldFromAttribute(tableProp, cellSpacingField, HTML.Attribute.CELLSPACING);
            //Table alignment
            if (tableProp.containsKey(HTML.Attribute.ALIGN)) {
                // setAlignment leaves the combo untouched for any value other than left, right or
                // center, so an unknown value keeps the default index 0.
                setAlignment((String) settings.get(HTML.Attribute.ALIGN), tableAlignmentBox);                
            }    
            //Table content alignment
            if (tableProp.containsKey(CSS.Attribute.TEXT_ALIGN)) {
                setAlignment((String) settings.get(CSS.Attribute.TEXT_ALIGN), alignmentBox);
            }
            // Cell Padding
            setTextFieldFromAttribute(tableProp, cellPaddingField, HTML.Attribute.CELLPADDING);
            //Border
            setTextFieldFromAttribute(tableProp, borderField, HTML.Attribute.BORDER);
            //Width
            setLengthFieldFromAttributes(tableProp, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, specifyWidth, widthInPercent, widthInPixels, widthField);
            //Height
            setLengthFieldFromAttributes(tableProp, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, specifyHeight, heightInPercent, heightInPixels, heightField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Component names are set after loading, outside the try, so they are assigned even if
        // loading failed.
        setNames();
        
        // Runs when the dialog is validated. An unchanged caption passes straight through. A
        // changed caption needs the user to accept an untracked operation through
        // TrackChangesUtils (message id 1594). If they refuse, the caption field is reset to its
        // original text and validation fails.
        addDialogValidator(new DialogValidator() {
            public boolean validate(JDialog dialog) {
                String captionText = captionField.getText();
                if (captionText.equals(_originalCaptionText)) {
                    return true;
                } else {
                    boolean accepted = TrackChangesUtils.confirmUntrackedOperationWithMessage(captionField, _operationManager, 1594);                    
                    if (!accepted) {
                        restoreCaptionText();
                        return false;
                    } else {
                        return true;
                    }
                }
            }    
        }); 
        
    }

    /**
     * Copies the attribute's string value into the field only when the key is present; an absent
     * key leaves the field as jbInit left it.
     */
    private void setTextFieldFromAttribute(Hashtable tableProp, JTextField field, Object attribute) {
        if (tableProp.containsKey(attribute)) {
            field.setText((String) settings.get(attribute));
        }
    }

    /**
     * Loads one dimension. A trailing "%" is stripped and selects percent, a trailing "px" is
     * stripped and selects pixels, and a bare number selects pixels. For example "50%" gives text
     * "50" with percent, "120px" gives "120" with pixels, and "300" gives "300" with pixels. With
     * no value the check box is cleared and all three controls are disabled; percent stays
     * selected from jbInit.
     */
    private void setLengthFieldFromAttributes(Hashtable tableProp, Object cssAttribute, Object htmlAttribute, JCheckBox specifyValueCheckBox, JRadioButton percentRadioButton, JRadioButton pixelsRadioButton, JTextField valueTextBox) {
        String fieldText = resolveCSSorHTML(tableProp, cssAttribute, htmlAttribute);
        if (fieldText != null) {
            valueTextBox.setEditable(true);
            if (fieldText.endsWith("%")) {
                fieldText = fieldText.substring(0, (fieldText.length()-1));
                percentRadioButton.setSelected(true);
            } else if (fieldText.endsWith("px")) {
                fieldText = fieldText.substring(0, (fieldText.length()-2));
                pixelsRadioButton.setSelected(true);
            } else {
                pixelsRadioButton.setSelected(true);
            }
            valueTextBox.setText(fieldText);
        } else {
            // Outside macOS the text field is also made read-only; the matching
            // specify*_actionPerformed handler makes it editable again when the box is checked.
            if (!EditorCommandHandler.IS_MAC) {
                valueTextBox.setEditable(false);
            }
            specifyValueCheckBox.setSelected(false);
            valueTextBox.setEnabled(false);
            percentRadioButton.setEnabled(false);
            pixelsRadioButton.setEnabled(false);
        }
    }

    /**
     * The CSS attribute wins when both keys exist; null means neither is set.
     */
    private String resolveCSSorHTML(Hashtable tableProp, Object cssAttribute, Object htmlAttribute) {
        if (tableProp.containsKey(cssAttribute)) {
            return (String) settings.get(cssAttribute);
        } else if (tableProp.containsKey(htmlAttribute)) {
            return (String) settings.get(htmlAttribute);
        } else {
            return null;
        }
    }

    /**
     * Used by the caption validator when the user declines the untracked change.
     */
    protected void restoreCaptionText() {
        captionField.setText(_originalCaptionText);
    }

    /**
     * Maps a case-insensitive alignment word to a combo index: left 1, right 2, center 3.
     * getSettingsForAlignmentCombo performs the reverse mapping, so "Right" loads as index 2 and
     * is written back as "right". A null value would throw here, and the constructor's catch would
     * absorb it.
     */
    private void setAlignment(String alignFieldText, JComboBox comboBox) {
        if (alignFieldText.equalsIgnoreCase("left")) {
            comboBox.setSelectedIndex(1);            
        } else if (alignFieldText.equalsIgnoreCase("right")) {
            comboBox.setSelectedIndex(2);            
        } else if (alignFieldText.equalsIgnoreCase("center")) {
            comboBox.setSelectedIndex(3);            
        }
    }

    /**
     * Gives the controls fixed component names and gives the width field an accessible name, since
     * it has no label of its own.
     */
    protected void setNames() {
    	    	
		cellSpacingField.setName("cellSpacingField");
        cellPaddingField.setName("cellPaddingField");
        heightField.setName("heightField");
        borderField.setName("borderField");
        widthField.setName("widthField");
        AccessibilityUtils.setAccessibleName(widthField, Languages.getString(260));
		widthInPercent.setName("widthInPercent");
        widthInPixels.setName("widthInPixels");
        heightInPercent.setName("heightInPercent");
        heightInPixels.setName("heightInPixels");
        specifyHeight.setName("specifyHeight");
        specifyWidth.setName("specifyWidth");
        borderCollapse.setName("borderCollapse");
        lblCaption.setName("lblCaption");
        selectImage.setName("selectImage");
        useImage.setName("useImage");
	}

	/**
	 * Sets texts, documents, focus order and listeners, then adds every component to a
	 * GridBagLayout using the shared _gbc from the base class. Each add() takes whatever _gbc
	 * holds at that moment, and the values carry over to the next add, so reordering these
	 * statements changes the layout. Ends with pack and positioning, so the final size depends on
	 * all content added before it.
	 */
	private void jbInit() throws Exception {
        getContentPane().setLayout(null);
        lblLayout.setText(Languages.getString(96));
        lblBorders.setText(Languages.getString(26));
        lblGeneral.setText(Languages.getString(1458));
        // setNextFocusableComponent calls chain the keyboard focus order through the fields
        // explicitly instead of relying on layout order.
        cellSpacingField.setNextFocusableComponent(specifyWidth);
        cellSpacingField.setDocument(wholeNumberDocument2);
        cellSpacingField.setHorizontalAlignment(SwingConstants.LEADING);
        cellPaddingField.setNextFocusableComponent(cellSpacingField);
        cellPaddingField.setDocument(wholeNumberDocument1);
        cellPaddingField.setHorizontalAlignment(SwingConstants.LEADING);
        populateAlignmentCombo(alignmentBox);
        populateAlignmentCombo(tableAlignmentBox);
        alignmentBox.setNextFocusableComponent(cellPaddingField);
        alignmentBox.setEditable(false);
        UIUtils.setModal(this);
        setTitle(Languages.getString(240));
        borderField.setDocument(wholeNumberDocument3);
        borderField.setHorizontalAlignment(SwingConstants.LEADING);
        selectImage.setNextFocusableComponent(summaryField);
        summaryField.setNextFocusableComponent(captionField);
        borderCollapse.setText(Languages.getString(1535));
        // Toggling border collapse enables or disables the spacing field, matching the state the
        // constructor sets when it loads the table.
        borderCollapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cellSpacingField.setEnabled(!borderCollapse.isSelected());
            }
        });
        widthField.setNextFocusableComponent(widthInPixels);
        widthField.setDocument(wholeNumberDocument5);
        widthField.setHorizontalAlignment(SwingConstants.LEADING);
        widthInPercent.setNextFocusableComponent(specifyHeight);
        // Percent is the default unit for both dimensions until a loaded value with a pixel unit
        // or a bare number overrides it.
        widthInPercent.setSelected(true);
        widthInPercent.setText(Languages.getString(86));
        widthInPixels.setNextFocusableComponent(widthInPercent);
        widthInPixels.setText(Languages.getString(87));
        specifyHeight.setNextFocusableComponent(heightField);
        specifyHeight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                specifyHeight_actionPerformed(e);
            }
        });
        heightField.setNextFocusableComponent(heightInPixels);
        heightField.setDocument(wholeNumberDocument4);
        heightField.setHorizontalAlignment(SwingConstants.LEADING);
        heightInPercent.setText(Languages.getString(86));
        heightInPixels.setNextFocusableComponent(heightInPercent);
        heightInPixels.setText(Languages.getString(87));
        specifyWidth.setNextFocusableComponent(widthField);
        specifyWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                specifyWidth_actionPerformed(e);
            }
        });
        heightInPercent.setNextFocusableComponent(borderField);
        heightInPercent.setSelected(true);
        lblBackground.setText(Languages.getString(296));
        buttonGroup1.add(widthInPercent);
        buttonGroup1.add(widthInPixels);
        buttonGroup2.add(heightInPercent);
        buttonGroup2.add(heightInPixels);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        
        _gbc.anchor = GridBagConstraints.LINE_START;
        _gbc.fill = GridBagConstraints.HORIZONTAL;
        _gbc.insets.top = 20;
        _gbc.insets.left = 20;
        _gbc.insets.right = 6;
        contentPane.add(lblLayout, _gbc);

        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.weightx = 1.0;
        _gbc.anchor = GridBagConstraints.CENTER;
        _gbc.insets.left = 0;
        _gbc.insets.right = 20;
        contentPane.add(divLayout, _gbc);

        // Adds the rows for alignment, padding, spacing and width, and ends with the specifyHeight
        // check box, so the height field added next lines up beside it.
        layoutTopPortionOfDialog(contentPane);

        
        _gbc.gridwidth = 1;
        _gbc.weightx = 2.0;
        // gridheight 2 lets the height field span the rows of both its pixel and percent radio
        // buttons.
        _gbc.gridheight = 2;
        _gbc.insets.top = 6;
        _gbc.insets.right = 0;
        contentPane.add(heightField, _gbc);

        _gbc.weightx = 0;
        DialogLayoutUtils.layoutPixelRadioButton(_gbc, contentPane, heightInPixels);

        _gbc.gridx = 4;
        _gbc.fill = GridBagConstraints.NONE;
        contentPane.add(heightInPercent, _gbc);

        // The border section starts here with its label and a separator that fills the rest of the
        // row.
        DialogLayoutUtils.layoutGridXRelativeWidth1AnchorWestFillHorizontalInsetsTop14Left20Right6(_gbc, contentPane, lblBorders);

        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.weightx = 1.0;
        _gbc.insets.left = 0;
        _gbc.insets.right = 20;
        contentPane.add(divBorders, _gbc);

        _gbc.gridwidth = 2;
        _gbc.weightx = 0;
        _gbc.anchor = GridBagConstraints.CENTER;
        _gbc.insets.left = 20;
        _gbc.insets.right = 0;
        contentPane.add(lblBorderSize, _gbc);

        _gbc.gridwidth = 1;
        _gbc.insets.left = 0;
        contentPane.add(borderField, _gbc);

        _gbc.insets.left = 20;
        _gbc.insets.right = 20;
        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        contentPane.add(borderCollapse, _gbc);

        // The bottom inset of 14 set here is still in effect for the colour picker and background
        // image rows, and is reset to 0 just before commonLayout.
        _gbc.gridwidth = 1;
        _gbc.gridx = 0;
        _gbc.insets.left = 20;
        _gbc.insets.right = 0;
        _gbc.insets.bottom = 14;
        contentPane.add(lblBackground, _gbc);

        _gbc.gridx = 1;
        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.insets.left = 0;
        _gbc.insets.right = 20;
        contentPane.add(divBackground, _gbc);

        layoutColorPicker(contentPane);

        TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(), imagePanel, useImage, imageAddress, selectImage);
        
        _gbc.insets.bottom = 0;
        commonLayout();

        contentPane.add(lblSummary, _gbc);

        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.weightx = 0;
        _gbc.fill = GridBagConstraints.BOTH;
        _gbc.insets.left = 0;
        _gbc.insets.right = 20;
        contentPane.add(summaryField, _gbc);
        
        _gbc.gridwidth = 2;
        _gbc.weightx = 0;
        _gbc.anchor = GridBagConstraints.CENTER;
        _gbc.insets.left = 20;
        _gbc.insets.right = 0;
        contentPane.add(lblCaption, _gbc);

        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.weightx = 0;
        _gbc.fill = GridBagConstraints.BOTH;
        _gbc.insets.left = 0;
        _gbc.insets.right = 20;
        contentPane.add(captionField, _gbc);

        // A full-width separator that uses the RELATIVE height so the button row below becomes the
        // last row.
        _gbc.gridx = 0;
        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.gridheight = GridBagConstraints.RELATIVE;
        _gbc.weightx = 1.0;
        _gbc.insets.left = 20;
        _gbc.insets.right = 20;
        contentPane.add(divLine, _gbc);

        JComponent buttons = initialiseAndCreateButtons();
        _gbc.gridx = GridBagConstraints.RELATIVE;
        _gbc.weightx = 0;
        _gbc.weightx = 0.0;
        _gbc.weighty = 0;
        _gbc.anchor = GridBagConstraints.LINE_END;
        _gbc.fill = GridBagConstraints.NONE;
        _gbc.insets.left = 0;
        _gbc.insets.bottom = 20;
        contentPane.add(buttons, _gbc);

        pack();
        UIUtils.positionDialog(this);        
    }

    /**
     * Collects the label/control pairs into parallel lists and places them at indices 0 to 3. When
     * table alignment is hidden, an empty label pair is appended so there are still four entries.
     * Shown: alignment, table alignment, padding, spacing. Hidden: alignment, padding, spacing,
     * blank. The width controls and both check boxes sit in fixed places to the right of these
     * rows.
     */
    private void layoutTopPortionOfDialog(Container contentPane) {
        List labelList = new ArrayList(5);
        List fieldList = new ArrayList(5);
        addLine(labelList, fieldList, lblAlignment, alignmentBox);
        if (_showTableAlignment) {
            addLine(labelList, fieldList, lblTableAlignment, tableAlignmentBox);
        }
        addLine(labelList, fieldList, lblPadding, cellPaddingField);
        addLine(labelList, fieldList, lblSpacing, cellSpacingField);
        if (!_showTableAlignment) {
            addLine(labelList, fieldList, new JLabel(), new JLabel());
        }

        // Row 0 holds the first label, the first control and specifyWidth, which closes the row.
        layoutAndAddAlignmentLabel(contentPane, (JComponent) labelList.get(0), 14);

        _gbc.gridwidth = 1;
        _gbc.weightx = 1;
        _gbc.insets.left = 0;
        contentPane.add((Component) fieldList.get(0), _gbc);

        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.weightx = 0;
        _gbc.insets.left = 20;
        _gbc.insets.right = 20;
        contentPane.add(specifyWidth, _gbc);

        layoutAndAddAlignmentLabel(contentPane, (JComponent) labelList.get(1), 8);

        _gbc.gridx = 2;
        _gbc.gridwidth = 1;
        _gbc.insets.left = 0;
        contentPane.add((Component) fieldList.get(1), _gbc);

        _gbc.gridx = GridBagConstraints.RELATIVE;
        // The width field spans two rows so the pixel radio beside it and the percent radio on the
        // next row both align with it.
        _gbc.gridheight = 2;
        _gbc.weightx = 2.0;
        _gbc.insets.left = 20;
        contentPane.add(widthField, _gbc);

        layoutAndAddFieldOnRight(contentPane, widthInPixels);

        layoutAndAddLabelOnLeft(contentPane, (JComponent) labelList.get(2));

        DialogLayoutUtils.layoutTextFieldPriorToPercentRadioButon(_gbc, contentPane, (Component) fieldList.get(2));

        layoutAndAddFieldOnRight(contentPane, widthInPercent);

        layoutAndAddLabelOnLeft(contentPane, (JComponent) labelList.get(3));

        DialogLayoutUtils.layoutTextFieldPriorToPercentRadioButon(_gbc, contentPane, (Component) fieldList.get(3));

        _gbc.gridx = 3;
        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.insets.top = 12;
        _gbc.insets.left = 20;
        contentPane.add(specifyHeight, _gbc);
    }

    /**
     * Keeps the two lists index-aligned, so label i always belongs with control i.
     */
    private void addLine(List labelList, List fieldList, JComponent label, JComponent field) {
        labelList.add(label);
        fieldList.add(field);
    }

    private void layoutAndAddAlignmentLabel(Container contentPane, JComponent label, int topInset) {
        _gbc.weightx = 0;
        _gbc.gridwidth = 2;
        _gbc.anchor = GridBagConstraints.LINE_START;
        _gbc.insets.top = topInset;
        _gbc.insets.left = 20;
        _gbc.insets.right = 0;
        contentPane.add(label, _gbc);
    }

    /**
     * The parameter named widthField shadows the field of that name, so the component passed in is
     * what gets added in column 4, ending the row.
     */
    private void layoutAndAddFieldOnRight(Container contentPane, JComponent widthField) {
        _gbc.gridx = 4;
        _gbc.weightx = 0;
        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.gridheight = 1;
        _gbc.insets.top = 6;
        _gbc.insets.left = 6;
        _gbc.insets.right = 20;
        contentPane.add(widthField, _gbc);
    }

    private void layoutAndAddLabelOnLeft(Container contentPane, JComponent label) {
        _gbc.gridx = 0;
        _gbc.gridwidth = 2;
        _gbc.insets.left = 20;
        _gbc.insets.right = 0;
        contentPane.add(label, _gbc);
    }

    /**
     * The fixed order of these four items matters: index 0 is written as "blank", and indices 1 to
     * 3 map to left, right and center in setAlignment and getSettingsForAlignmentCombo.
     */
    private void populateAlignmentCombo(JComboBox comboBox) {
        comboBox.addItem(Languages.getString(51));
        comboBox.addItem(Languages.getString(97));
        comboBox.addItem(Languages.getString(214));
        comboBox.addItem(Languages.getString(34));
    }

    /**
     * Writes the dialog's state into the Hashtable passed to the constructor and returns that same
     * object. Empty spacing, padding, border, alignment and length values are stored as the
     * literal "blank" rather than removed. Summary, caption, colour, image and border-collapse
     * entries are removed when empty or off. Both alignment combos are written even when the table
     * alignment row is hidden, so a hidden combo writes back the value it was loaded with.
     */
    public Hashtable getSettings() {
        if (!cellSpacingField.getText().equals("")) {
            settings.put(HTML.Attribute.CELLSPACING, cellSpacingField.getText());
        } else {
            settings.put(HTML.Attribute.CELLSPACING, "blank");
        }
        if (!cellPaddingField.getText().equals("")) {
            settings.put(HTML.Attribute.CELLPADDING, cellPaddingField.getText());
        } else {
            settings.put(HTML.Attribute.CELLPADDING, "blank");
        }

        if (!borderField.getText().equals("")) {
            try {
                settings.put(HTML.Attribute.BORDER, borderField.getText());
            } catch (NumberFormatException e) {
            	log.error("Border size " + borderField.getText() + " is too large and therefore ignored");
            }
        } else {
            settings.put(HTML.Attribute.BORDER, "blank");
        }
        
        getSettingsForAlignmentCombo(alignmentBox, CSS.Attribute.TEXT_ALIGN);
        getSettingsForAlignmentCombo(tableAlignmentBox, HTML.Attribute.ALIGN);
        
        // Width and height are always rewritten in CSS form, and their HTML attributes are always
        // set to "blank".
        getLengthSetting(settings, HTML.Attribute.WIDTH, CSS.Attribute.WIDTH, specifyWidth, widthInPixels, widthField);
        getLengthSetting(settings, HTML.Attribute.HEIGHT, CSS.Attribute.HEIGHT, specifyHeight, heightInPixels, heightField);

        if (!summaryField.getText().equals("")) {
            settings.put("summary", summaryField.getText());
        } else {
            settings.remove("summary");
        }

        if (!captionField.getText().equals("")) {
            settings.put(HTML.Tag.CAPTION, captionField.getText());
        } else {
            settings.remove(HTML.Tag.CAPTION);
        }
        if (getSelectedColor() != null) {
            settings.put(HTML.Attribute.BGCOLOR, getSelectedColor());
        } else {
            settings.remove(HTML.Attribute.BGCOLOR);
        }
        // A background image is kept only when the box is ticked and the address is non-empty;
        // ticking it with an empty address removes the attribute.
        if ((useImage.isSelected()) && (!"".equals(imageAddress.getText()))) {
           	settings.put(HTML.Attribute.BACKGROUND, imageAddress.getText());
        } else {
            settings.remove(HTML.Attribute.BACKGROUND);
        }

        if (borderCollapse.isSelected()) {
            settings.put(LorvoriaCSSAttributes.BORDER_COLLAPSE, "collapse");
        } else {
            settings.remove(LorvoriaCSSAttributes.BORDER_COLLAPSE);
        }
        return settings;
    }

    /**
     * Always marks the HTML attribute "blank" and stores the value only as a CSS length. With the
     * box checked and the value not empty, the unit comes from the pixel radio: checked, pixels
     * and "200" give "200px", and the percent radio gives "200%". An unchecked box or empty text
     * writes "blank" to the CSS attribute as well.
     */
    private void getLengthSetting(Hashtable newSettings, Object htmlAttribute, Object cssAttribute, JCheckBox checkBox, JRadioButton selectedToggle, JTextField valueField) {
        newSettings.put(htmlAttribute, "blank");
        if (checkBox.isSelected() && !valueField.getText().equals("")) {
            if (selectedToggle.isSelected()) {
               	newSettings.put(cssAttribute, valueField.getText() + "px");
            } else {
                newSettings.put(cssAttribute, valueField.getText() + "%");
            }
        } else {
           	newSettings.put(cssAttribute, "blank");
        }
    }

    /**
     * Inverse of setAlignment. Index 0, or -1 if nothing is selected, falls to default and writes
     * "blank".
     */
    private void getSettingsForAlignmentCombo(JComboBox alignmentCombo, Object attributeToSet) {
        switch (alignmentCombo.getSelectedIndex()) {
            case 1:
                settings.put(attributeToSet, "left");
                break;
            case 2:
                settings.put(attributeToSet, "right");
                break;
            case 3:
                settings.put(attributeToSet, "center");
                break;
            default:
                settings.put(attributeToSet, "blank");
                break;
        }
    }

    /**
     * Re-enabling sets the width field editable as well, because loading a table without a width
     * may have made it read-only on non-macOS platforms.
     */
    void specifyWidth_actionPerformed(ActionEvent e) {
        if (!specifyWidth.isSelected()) {
            widthField.setEnabled(false);
            widthInPercent.setEnabled(false);
            widthInPixels.setEnabled(false);
        } else {
            widthField.setEnabled(true);
            widthInPercent.setEnabled(true);
            widthInPixels.setEnabled(true);
            widthField.setEditable(true);
        }
    }

    /**
     * Same enable/disable rule as the width handler; unlike that handler, unchecking also makes
     * the field read-only outside macOS.
     */
    void specifyHeight_actionPerformed(ActionEvent e) {
        if (!specifyHeight.isSelected()) {
            heightField.setEnabled(false);
            heightInPercent.setEnabled(false);
            heightInPixels.setEnabled(false);
            if (!EditorCommandHandler.IS_MAC) {
                heightField.setEditable(false);
            }
        } else {
            heightField.setEnabled(true);
            heightInPercent.setEnabled(true);
            heightInPixels.setEnabled(true);            
            heightField.setEditable(true);
        }
    }

	/**
	 * Exposes the table alignment combo itself, so callers can read or change it directly.
	 */
	public JComboBox getTableAlignmentCombo() {
		return tableAlignmentBox;
	}

}
