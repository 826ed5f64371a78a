/*
 * Shows a dialog for editing the properties of one or more table cells. It fills its widgets from
 * a settings map of plain string keys, in which flags such as "differentWidths" set to "true" mark
 * values that differ across the selected cells. Such mixed values are shown as the middle state of
 * a tristate checkbox, a "no change" combo item, or a disabled field. getSettings later reads the
 * widgets back into a new map keyed mostly by the Swing HTML and CSS attribute constants. In that
 * map a key mapped to null is written explicitly, and a key left out means the attribute is left
 * alone. The constructor must run setupPreInitFields, then jbInit, then fill the text fields, in
 * that order.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPopupDialogAction;
import com.lorvoria.editlive.java2.editor.ui.TristateCheckbox;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.AccessibilityUtils;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The background image widgets (useImage, imageAddress, selectImage), _colorPicker, the shared
 * _gbc constraints, _htmlDoc and _edCommand are inherited from TablePropertiesDialogBase.
 */
public class CellPropertiesDialog extends TablePropertiesDialogBase {
	
    /**
     * These are message ids passed to Languages.getString. The combo boxes are filled with the
     * strings they return, and the getters build lookup maps from the same ids, so a selected
     * item's text matches a map key exactly.
     */
    static final int VALIGN_BASELINE = 321;
    static final int VALIGN_TOP = 249;
    static final int VALIGN_MIDDLE = 111;
    static final int VALIGN_BOTTOM = 27;
    static final int ALIGN_RIGHT = 214;
    static final int ALIGN_JUSTIFY = 95;
    static final int ALIGN_CENTER = 34;
    static final int ALIGN_LEFT = 97;
    /**
     * Id of the text used both as the "no change" combo item and as the image field text for mixed
     * backgrounds; getters recognise it by equal text.
     */
    static final int NO_CHANGE = 873;
    static final int DEFAULT = 51;

	JLabel lblLayout = new JLabel();
    JLabel lblRowSpan = new JLabel(Languages.getString(216));
    JLabel lblColSpan = new JLabel(Languages.getString(43));
    JLabel lblAlignment = new JLabel(Languages.getString(1495));
    JLabel lblVAlignment = new JLabel(Languages.getString(322));
    JLabel lblBackground = new JLabel();
    JLabel lblID = new JLabel(Languages.getString(1547));
    JLabel lblScope = new JLabel(Languages.getString(1241));
    JLabel lblAxis = new JLabel(Languages.getString(1242));
    /**
     * Checked means the cell text wraps, so the unchecked state is the one that writes "nowrap";
     * state 1 marks a mixed selection.
     */
    TristateCheckbox jchkWrapText = JComponentFactory.createTristateCheckBox("jchkNoWrap", Languages.getString(262));
    JTextField jtxtHeight = JComponentFactory.createTextField(5, "jtxtHeight");
    JTextField jtxtWidth = JComponentFactory.createTextField(5, "jtxtWidth");
    JTextField jtxtID = JComponentFactory.createTextField(5, "jtxtID", lblID);
	JTextField jtxtAxis = JComponentFactory.createTextField(5, "jtxtAxis", lblAxis);
    JTextField jtxtRowSpan = JComponentFactory.createTextField(3,"jtxtRowSpan", lblRowSpan);
    JTextField jtxtColSpan = JComponentFactory.createTextField(3, "jtxtColSpan", lblColSpan);
    JLabel headersLabel = new JLabel(Languages.getString(1530));
    JTextField headersField = JComponentFactory.createTextField(headersLabel);
    JLabel lblAbbr = new JLabel(Languages.getString(1461));
    JTextField abbrField = JComponentFactory.createTextField(lblAbbr);
    JSeparator divBackground = JComponentFactory.createSeparator("divBackground");
    JRadioButton jradioHeightPercent = JComponentFactory.createRadioButton("jradioHeightPercent");
    JRadioButton jradioHeightPixels = JComponentFactory.createRadioButton("jradioHeightPixels");
    JRadioButton jradioWidthPercent = JComponentFactory.createRadioButton("jradioWidthPercent");
    JRadioButton jradioWidthPixels = JComponentFactory.createRadioButton("jradioWidthPixels");
    TristateCheckbox jchkSpecifyHeight = JComponentFactory.createTristateCheckBox("jchkSpecifyHeight", Languages.getString(228));
    TristateCheckbox jchkSpecifyWidth = JComponentFactory.createTristateCheckBox("jchkSpecifyWidth", Languages.getString(230));
    TristateCheckbox jchkHeader = JComponentFactory.createTristateCheckBox("jchkHeader", Languages.getString(71));
    JComboBox jcomboAlign = JComponentFactory.createComboBox("jcomboAlign", lblAlignment);
    JComboBox jcomboVAlign = JComponentFactory.createComboBox("jcomboVAlign", lblVAlignment);
    JComboBox jcomboScope = JComponentFactory.createComboBox("jcomboScope", lblScope);
    JLabel jLabel3 = new JLabel();
    /**
     * Groups the width percent/pixels radios (buttonGroup1) and the height radios (buttonGroup2)
     * in jbInit, so only one unit per dimension can be selected.
     */
    ButtonGroup buttonGroup1 = new ButtonGroup();
    ButtonGroup buttonGroup2 = new ButtonGroup();
    /**
     * The input map passed to the constructor; the getters consult its "different..." flags again,
     * so the flags set at construction decide which keys getSettings leaves out.
     */
    private Map _settings;
    JSeparator divLayout = new JSeparator();
    JLabel jLabel8 = new JLabel();
    JSeparator divLine = new JSeparator();
    
    public CellPropertiesDialog(
                                Frame owner,
                                Map cellProp,
                                EditorCommandHandler edComm,
                                LorvoriaHTMLDocument htmlDoc)
    {
    	
        super(owner, edComm);
        _htmlDoc = htmlDoc;
        _settings = cellProp;
        
        // Text fields are filled only after jbInit because jbInit installs new
        // WholeNumberDocuments on the span and size fields; setDocument replaces the document, so
        // any text set before it would be discarded.
        setupPreInitFields();
        jbInit();
        
        if (cellProp.containsKey("background")) {
            // Mixed backgrounds put the image checkbox into its middle state and show the
            // no-change text instead of an address; getBackgroundImage then writes nothing while
            // the state stays 1.
            if (differentSettingsFlagged("differentBackground")) {
                useImage.setState(1);
                imageAddress.setText(Languages.getString(NO_CHANGE));
            }
            else {
                useImage.setSelected(true);
                imageAddress.setEnabled(true);
                imageAddress.setEditable(true);
                imageAddress.setText(cellProp.get("background").toString());
            }
        }
        
        // The stored value is cast to String, so this expects a String under "rowspan"; when the
        // cells differ the field stays empty, and getRowSpan leaves the attribute out.
        if (_settings.containsKey("rowspan") && !differentSettingsFlagged("differentRowspan")) {
            String rowSpanFieldText = (String) _settings.get("rowspan");
            jtxtRowSpan.setText(rowSpanFieldText);
        }
        
        if (_settings.get("colspan") != null && !differentSettingsFlagged("differentColspan")) {
            String colSpanFieldText = (String) _settings.get("colspan");
            jtxtColSpan.setText(colSpanFieldText);
        }
        
        // A stored "nowrap" leaves the box unchecked; any other value, or no "white-space" key at
        // all, leaves it checked.
        if (_settings.containsKey("white-space")) {
            
            if (differentSettingsFlagged("differentWhite-space")) {
                jchkWrapText.setState(1);
            }
            else {
                boolean nowrap = _settings.get("white-space").equals("nowrap");
                jchkWrapText.setSelected(!nowrap);
            }
        }
        else
            jchkWrapText.setSelected(true);
            
        // With differing ids the field is locked, and getHeaderRelatedAttributes skips the ID
        // entirely so each cell keeps its own.
        if (differentSettingsFlagged("differentIds")) {
            jtxtID.setEditable(false);
            jtxtID.setEnabled(false);
        }
        else if (_settings.containsKey("id")) {
            jtxtID.setText(_settings.get("id").toString());
        }
            
        // Cells that differ in tag type (td versus th) get the middle state, and axis stays
        // disabled until the user settles on header.
        if (differentSettingsFlagged("differentNameAttribute")) {
            jchkHeader.setState(1);
            disableAxisField();
        }
        else if (_settings.get(AttributeSet.NameAttribute) == HTML.Tag.TH) {
            jchkHeader.setSelected(true);
            jtxtAxis.setEnabled(true);
            jtxtAxis.setEditable(true);
            
            if (_settings.containsKey("axis") && !differentSettingsFlagged("differentAxes")) {
            	jtxtAxis.setText(_settings.get("axis").toString());
            }
        }
        else {
            jchkHeader.setSelected(false);
            disableAxisField();
        }

        // A width is split into a number and a unit. For example, "50%" becomes "50" with percent
        // selected, while "120" stays "120" with pixels selected.
        if (_settings.containsKey("width")) {
            jtxtWidth.setEditable(true);
            if (differentSettingsFlagged("differentWidths")) {
                jchkSpecifyWidth.setState(1);
                jradioWidthPercent.setSelected(true);
            }
            else {
                jchkSpecifyWidth.setSelected(true);
                String widthFieldText = _settings.get("width").toString();
                if (widthFieldText.endsWith("%")) {
                    widthFieldText = widthFieldText.substring(0, widthFieldText.length() - 1);
                    jradioWidthPercent.setSelected(true);
                }
                else
                    jradioWidthPixels.setSelected(true);
                jtxtWidth.setText(widthFieldText);
            }
        }
        else {
            jchkSpecifyWidth.setSelected(false);
            jtxtWidth.setEnabled(false);
            jradioWidthPercent.setSelected(true);
            jradioWidthPercent.setEnabled(false);
            jradioWidthPixels.setEnabled(false);
            if (!EditorCommandHandler.IS_MAC) {
				jtxtWidth.setEditable(false);
			}
        }
        
        // Same handling as width. The field is made editable after either branch, so even a
        // mixed-height selection can be typed over.
        if (_settings.containsKey("height")) {
            if (differentSettingsFlagged("differentHeights")) {
                jchkSpecifyHeight.setState(1);
                jradioHeightPercent.setSelected(true);
            }
            else {
                jchkSpecifyHeight.setSelected(true);
                String heightFieldText = _settings.get("height").toString();
                if (heightFieldText.endsWith("%")) {
                    heightFieldText = heightFieldText.substring(0, heightFieldText.length() - 1);
                    jradioHeightPercent.setSelected(true);
                }
                else
                    jradioHeightPixels.setSelected(true);
                jtxtHeight.setText(heightFieldText);
            }
            jtxtHeight.setEditable(true);
        }
        else{
            jchkSpecifyHeight.setSelected(false);
            jtxtHeight.setEnabled(false);
            jradioHeightPercent.setSelected(true);
            jradioHeightPercent.setEnabled(false);
            jradioHeightPixels.setEnabled(false);
			if (!EditorCommandHandler.IS_MAC) {
				jtxtHeight.setEditable(false);
        }
		}
		
    	// abbr and headers stay empty when the cells differ, and the shared getter then leaves
    	// those keys out rather than clearing them.
    	if (_settings.containsKey("abbr") && !differentSettingsFlagged("differentAbbrs")) {
    		abbrField.setText((String) _settings.get("abbr"));
    	}

    	// Differing headers lock the field; empty text plus the flag makes getHeaders skip the
    	// key.
    	if (_settings.containsKey("headers")) {
    		if (differentSettingsFlagged("differentHeaders")) {
    			headersField.setEnabled(false);
    			headersField.setEditable(false);
    		}
    		else {
	    		headersField.setText((String) _settings.get("headers"));
    		}
		}
    }
	
    /**
     * Disables the axis field; the extra read-only step is skipped on Mac, matching the width and
     * height handling.
     */
    private void disableAxisField() {
        jtxtAxis.setEnabled(false);
		if (!EditorCommandHandler.IS_MAC) {
			jtxtAxis.setEditable(false);
    }
	}
	
    /**
     * Compares with the string "true", so a missing flag, any other text, or a Boolean TRUE object
     * all count as not flagged.
     */
    private boolean differentSettingsFlagged(String flagName) {
        return "true".equals(_settings.get(flagName));
    }
	
    /**
     * Sets up the colour picker and the combo boxes; this has to be done
     * *prior* to calling jbInit().
     */ 
    private void setupPreInitFields() {
       
        // A mixed background colour shows the picker's no-change item, and getBackgroundColor then
        // writes nothing.
        if (differentSettingsFlagged("differentBGColors")) {
            _colorPicker.showNoChangeItem();
        }
        else if (_settings.containsKey("bgcolor")) {
            setSelectedColor(_settings.get("bgcolor").toString());
        }
            
        // These literal ids equal DEFAULT, ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER and
        // ALIGN_JUSTIFY, which getTextAlign uses as map keys. DEFAULT is added first, so with no
        // "align" key it stays selected as the combo's initial item.
        jcomboAlign.addItem(Languages.getString(51));
        jcomboAlign.addItem(Languages.getString(97));
        jcomboAlign.addItem(Languages.getString(214));
        jcomboAlign.addItem(Languages.getString(34));
        jcomboAlign.addItem(Languages.getString(95));
        
        // Matching ignores case, so "CENTER" selects the centre item; an unrecognised value such
        // as "char" falls back to the default item.
        if (_settings.containsKey("align")) {
            Object oVal = _settings.get("align");
            if (differentSettingsFlagged("differentAligns")) {
            	addAndSelectNoChangeElement(jcomboAlign);
            } else {
                String val = oVal.toString();                
                if(val.equalsIgnoreCase("left")) {
					jcomboAlign.setSelectedItem(Languages.getString(97));
				} else if(val.equalsIgnoreCase("right")) {
					jcomboAlign.setSelectedItem(Languages.getString(214));
				} else if(val.equalsIgnoreCase("center")) {
					jcomboAlign.setSelectedItem(Languages.getString(34));
				} else if(val.equalsIgnoreCase("justify")) {
					jcomboAlign.setSelectedItem(Languages.getString(95));
				} else {
				    jcomboAlign.setSelectedItem(Languages.getString(DEFAULT));
				}
            }
        }
        
        // Vertical alignment follows the same pattern, except that a missing "valign" key
        // explicitly selects the default item.
        jcomboVAlign.addItem(Languages.getString(DEFAULT));
        jcomboVAlign.addItem(Languages.getString(VALIGN_BOTTOM));
        jcomboVAlign.addItem(Languages.getString(VALIGN_MIDDLE));
        jcomboVAlign.addItem(Languages.getString(VALIGN_TOP));
        jcomboVAlign.addItem(Languages.getString(VALIGN_BASELINE));
        
        if (_settings.containsKey("valign")) {
            Object oVal = _settings.get("valign");
            if (differentSettingsFlagged("differentVAligns")) {
            	addAndSelectNoChangeElement(jcomboVAlign);
            } else {
                String val = oVal.toString();
                if(val.equalsIgnoreCase("bottom")) {
					jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_BOTTOM));
				} else if(val.equalsIgnoreCase("middle")) {
					jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_MIDDLE));
				} else if(val.equalsIgnoreCase("top")) {
					jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_TOP));
				} else if(val.equalsIgnoreCase("baseline")) {
					jcomboVAlign.setSelectedItem(Languages.getString(VALIGN_BASELINE));
				} else {
				    jcomboVAlign.setSelectedItem(Languages.getString(DEFAULT));
				}
            }
        } else 
            jcomboVAlign.setSelectedItem(Languages.getString(DEFAULT));
        
        // Scope items other than the default are literal attribute values rather than translated
        // text, so getScope maps each to itself.
        jcomboScope.addItem(Languages.getString(DEFAULT));
        jcomboScope.addItem("row");
        jcomboScope.addItem("col");
        jcomboScope.addItem("rowgroup");
        jcomboScope.addItem("colgroup");

        if (_settings.containsKey("scope")) {
        	// The value is read and cast before the flag check, so a "scope" key is expected to
        	// hold a String even when cells differ.
        	String val = (String) _settings.get("scope");
        	
        	if (differentSettingsFlagged("differentScopes")) {
            	addAndSelectNoChangeElement(jcomboScope);
        	} else if(val.equalsIgnoreCase("row")) {
        		jcomboScope.setSelectedItem("row");
        	} else if(val.equalsIgnoreCase("col")) {
        		jcomboScope.setSelectedItem("col");
        	} else if(val.equalsIgnoreCase("rowgroup")) {
        		jcomboScope.setSelectedItem("rowgroup");
        	} else if(val.equalsIgnoreCase("colgroup")) {
        		jcomboScope.setSelectedItem("colgroup");
        	} else {
        		jcomboScope.setSelectedItem(Languages.getString(DEFAULT));
        	}
        } else {
        	jcomboScope.setSelectedItem(Languages.getString(DEFAULT));
        }
    }

	/**
	 * Appends the no-change item last and selects it;
	 * applyAlignmentSettingFromComboBoxAndSettingsMap then skips the combo because its text
	 * matches.
	 */
	private void addAndSelectNoChangeElement(JComboBox comboBox) {
		comboBox.addItem(Languages.getString(NO_CHANGE));
		comboBox.setSelectedItem(Languages.getString(NO_CHANGE));
	}

    /**
     * Builds the whole dialog, including the focus order, listeners, numeric documents, unit
     * groups and the GridBag layout, then packs and positions it.
     */
    private void jbInit() {
        setTitle(Languages.getString(32));
        getContentPane().setLayout(null);
        lblGeneral.setText(Languages.getString(1458));
        lblLayout.setText(Languages.getString(96));
        // Keyboard focus runs: align, valign, rowspan, colspan, specify width, width, its radios,
        // specify height, height, its radios, wrap, header, scope, ID, headers, then axis.
        jcomboAlign.setNextFocusableComponent(jcomboVAlign);
        jcomboVAlign.setNextFocusableComponent(jtxtRowSpan);
        lblColSpan.setNextFocusableComponent(jchkSpecifyWidth);
        jchkSpecifyWidth.setNextFocusableComponent(jtxtWidth);
        jLabel8.setText(Languages.getString(260));
        jradioWidthPixels.setNextFocusableComponent(jradioWidthPercent);
        jradioWidthPixels.setText(Languages.getString(87));
        jradioWidthPercent.setNextFocusableComponent(jchkSpecifyHeight);
        jradioWidthPercent.setText(Languages.getString(86));
        jchkSpecifyHeight.setNextFocusableComponent(jtxtHeight);
        jLabel3.setText(Languages.getString(72));
        jradioHeightPixels.setNextFocusableComponent(jradioHeightPercent);
        jradioHeightPixels.setText(Languages.getString(87));
        jradioHeightPercent.setNextFocusableComponent(jchkWrapText);
        jradioHeightPercent.setText(Languages.getString(86));
        jchkWrapText.setNextFocusableComponent(jchkHeader);
        jchkHeader.setNextFocusableComponent(jcomboScope);
        jcomboScope.setNextFocusableComponent(jtxtID);
        jtxtID.setNextFocusableComponent(headersField);
        headersField.setNextFocusableComponent(jtxtAxis);
        
        // The two "specify" checkboxes toggle their size field and unit radios; the header
        // checkbox toggles the axis field.
        jchkSpecifyHeight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jchkSpecifyHeight_actionPerformed(e);
            }
        });
        
        jchkSpecifyWidth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jchkSpecifyWidth_actionPerformed(e);
            }
        });
        
        jtxtRowSpan.setNextFocusableComponent(jtxtColSpan);
        // Each span and size field gets its own WholeNumberDocument, because a Swing Document
        // should belong to only one text component.
        jtxtRowSpan.setDocument(new WholeNumberDocument());
        jtxtRowSpan.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtColSpan.setNextFocusableComponent(jchkSpecifyWidth);
        jtxtColSpan.setDocument(new WholeNumberDocument());
        jtxtColSpan.setHorizontalAlignment(SwingConstants.LEADING);
        jtxtHeight.setNextFocusableComponent(jradioHeightPixels);
        jtxtHeight.setDocument(new WholeNumberDocument());
        jtxtHeight.setHorizontalAlignment(SwingConstants.LEADING);
        AccessibilityUtils.setAccessibleName(jtxtHeight, Languages.getString(72));
        jtxtWidth.setNextFocusableComponent(jradioWidthPixels);
        jtxtWidth.setDocument(new WholeNumberDocument());
        jtxtWidth.setHorizontalAlignment(SwingConstants.LEADING);
        AccessibilityUtils.setAccessibleName(jtxtWidth, Languages.getString(260));
		lblBackground.setText(Languages.getString(296));
        
        buttonGroup1.add(jradioWidthPercent);
        buttonGroup1.add(jradioWidthPixels);
        
        buttonGroup2.add(jradioHeightPercent);
        buttonGroup2.add(jradioHeightPixels);
        
        selectImage.setNextFocusableComponent(abbrField);
        
        jchkHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                header_actionPerformed(e);
            }
        });

        // Every add below uses the shared _gbc. GridBagLayout copies the constraints on each add,
        // but a field changed here stays in effect for all later adds until it is set again, so
        // the order of assignments matters.
        Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		/* get started */
		_gbc.fill = GridBagConstraints.HORIZONTAL;
		_gbc.insets.top = 20;
		_gbc.insets.left = 20;
		
		// Layout //
		
		// Layout label //
		contentPane.add(lblLayout, _gbc);
		
		// Layout separator //
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.insets.left = 0;
		_gbc.insets.right = 20;
		contentPane.add(divLayout, _gbc);
		
		
		
		
		// Alignment row: Alignment setting & alignment dropdown //
		_gbc.gridwidth = 2;
		// Four columns are used: labels span columns 0 and 1, inputs sit in column 2, and column 3
		// holds the width and height checkboxes and text boxes. The width and height unit radios
		// go to the right of those text boxes.
		_gbc.insets.top = 14;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		contentPane.add(lblAlignment, _gbc);
		
		_gbc.gridwidth = 1;
		_gbc.insets.left = 0;
		contentPane.add(jcomboAlign, _gbc);

		// Alignment row: Specify width checkbox //
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.insets.left = 12;
		_gbc.insets.right = 20;
		contentPane.add(jchkSpecifyWidth, _gbc);

		
		
		
		// VAlign row: inset for VAlignment setting label //
		_gbc.gridwidth = 2;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		contentPane.add(lblVAlignment, _gbc);

		// VAlign row: VAlignment dropdown //
		_gbc.gridwidth = 1;
		_gbc.insets.left = 0;
		contentPane.add(jcomboVAlign, _gbc);

		// VAlign row: Width Textbox //
		// note that their height is 2, i.e. width takes up two rows with one textbox //
		_gbc.gridheight = 2;
		// gridheight 2 lets the width text box span two rows, so the pixels radio (this row) and
		// percent radio (next row) stack beside it.
		_gbc.insets.top = 4;
		_gbc.insets.left = 12;
		contentPane.add(jtxtWidth, _gbc);

		// VAlign row: Pixels radio button //
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.gridheight = 1;
		_gbc.insets.top = 6;
		_gbc.insets.left = 6;
		_gbc.insets.right = 20;
		contentPane.add(jradioWidthPixels, _gbc);

		
		
		
		// rowspan row: rowspan label //
		_gbc.gridx = 0;
		// gridx 0 starts a new row at the left edge; the following -1 is
		// GridBagConstraints.RELATIVE, placing the field next to the label.
		_gbc.gridwidth = 2;
		_gbc.insets.top = 8;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		contentPane.add(lblRowSpan, _gbc);

		// rowspan row: rowspan text field //
		_gbc.gridx = -1;
		_gbc.gridwidth = 1;
		_gbc.insets.left = 0;
		contentPane.add(jtxtRowSpan, _gbc);

		// rowspan row: Width percent radio button //
		_gbc.gridx = 4;
		// Column 3 of this row is still taken by the two-row width box, so gridx jumps to 4 to put
		// the percent radio under the pixels radio.
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.anchor = GridBagConstraints.NORTH;
		_gbc.insets.top = 6;
		_gbc.insets.left = 6;
		_gbc.insets.right = 20;
		contentPane.add(jradioWidthPercent, _gbc);

		
		
		
		// colspan row //
		_gbc.gridx = 0;
		_gbc.gridwidth = 2;
		// The NORTH anchor from the radio above must be reset to CENTER, or it would carry into
		// the colspan label.
		_gbc.anchor = GridBagConstraints.CENTER;
		_gbc.insets.top = 8;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		contentPane.add(lblColSpan, _gbc);
		DialogLayoutUtils.layoutTextFieldPriorToPercentRadioButon(_gbc, contentPane, jtxtColSpan);
		

		
		
		// Height row //
		_gbc.gridx = 3;
		// The height checkbox starts its row in column 3, below the width group.
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.insets.top = 14;
		_gbc.insets.left = 12;
		_gbc.insets.right = 20;
		contentPane.add(jchkSpecifyHeight, _gbc);
		
		// Height row: Layout Height text box, two rows high //
		_gbc.gridwidth = 1;
		// As with width, the height box spans two rows for its pixels and percent radios;
		// layoutPixelRadioButton places the first one.
		_gbc.gridheight = 2;
		_gbc.insets.top = 0;
		_gbc.insets.right = 0;
		contentPane.add(jtxtHeight, _gbc);
		
		// Height row: Layout Height pixels radio button //
		DialogLayoutUtils.layoutPixelRadioButton(_gbc, contentPane, jradioHeightPixels);
		_gbc.anchor = GridBagConstraints.NORTH;
		_gbc.insets.top = 6;
		contentPane.add(jradioHeightPercent, _gbc);
		
		
		
		
		// Nowrap row //
		_gbc.gridwidth = 2;
		// From here, gridx is still RELATIVE (-1), so the wrap checkbox starts after the last
		// component already placed.
		_gbc.anchor = GridBagConstraints.CENTER;
		_gbc.insets.top = 12;
		_gbc.insets.left = 20;
		contentPane.add(jchkWrapText, _gbc);
		
		// header row: header tickbox next to wrap //
		_gbc.gridx = 3;
		// fill NONE with LINE_END keeps the header checkbox at its natural size, pushed to the
		// right edge.
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.anchor = GridBagConstraints.LINE_END;
		_gbc.fill = GridBagConstraints.NONE;
		_gbc.insets.left = 12;
		contentPane.add(jchkHeader, _gbc);
		
		
		
		
		// scope row label
		_gbc.gridx = -1;
		_gbc.gridwidth = 2;
		_gbc.insets.top = 14;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		contentPane.add(lblScope, _gbc);

		// scope row combo widget //
		_gbc.gridwidth = 1;
		_gbc.insets.left = 0;
		// fill BOTH makes the scope combo and the ID field beside it fill their cells; the two
		// layoutSecond... helpers place the ID label and field on the same line.
		_gbc.fill = GridBagConstraints.BOTH;
		contentPane.add(jcomboScope, _gbc);
        
		// Id label on the scope row //
		DialogLayoutUtils.layoutSecondLabelComponentOnOneLine(_gbc, contentPane, lblID);
		// Id textbox on the scope row //
		DialogLayoutUtils.layoutSecondInputComponentOnOneLine(_gbc, contentPane, jtxtID);
        
		
		_gbc.gridx = -1;
		// The headers row repeats the scope row's pattern, with axis as the second label and field
		// pair.
		_gbc.gridwidth = 2;
		_gbc.insets.top = 12;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
        contentPane.add(headersLabel, _gbc);
        
        _gbc.gridx = -1;
        _gbc.gridwidth = 1;
        _gbc.insets.top = 14;
        _gbc.insets.left = 0;
        _gbc.insets.right = 0;
        _gbc.fill = GridBagConstraints.BOTH;
        contentPane.add(headersField, _gbc);
        
		// axis label on the headers row //
		DialogLayoutUtils.layoutSecondLabelComponentOnOneLine(_gbc, contentPane, lblAxis);
		// axis text field on the headers row //
		DialogLayoutUtils.layoutSecondInputComponentOnOneLine(_gbc, contentPane, jtxtAxis);
		
		// background label //
		_gbc.gridx = -1;
		_gbc.gridwidth = 1;
		_gbc.anchor = GridBagConstraints.CENTER;
		_gbc.insets.top = 14;
		_gbc.insets.left = 20;
		_gbc.insets.right = 0;
		// A bottom inset is added only around the background heading and separator, then reset to
		// 0 before commonLayout.
		_gbc.insets.bottom = 6;
		contentPane.add(lblBackground, _gbc);
		
		// background separator //
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.fill = GridBagConstraints.HORIZONTAL;
		_gbc.insets.left = 0;
		_gbc.insets.right = 20;
		contentPane.add(divBackground, _gbc);

		// The inherited colour picker and commonLayout rows reuse the shared _gbc, so the insets
		// set just before each call decide their spacing.
		layoutColorPicker(contentPane);
		
		// spacing for the rows laid out by commonLayout()
		_gbc.insets.top = 6;
		_gbc.insets.bottom = 0;

		commonLayout();
        
		// The abbr label is added with whatever constraints commonLayout left in _gbc; the field
		// after it ends the row with REMAINDER.
		contentPane.add(lblAbbr, _gbc);
        _gbc.gridwidth = GridBagConstraints.REMAINDER;
        _gbc.weightx = 0;
        _gbc.fill = GridBagConstraints.BOTH;
        _gbc.insets.left = 0;
        _gbc.insets.right = 20;
        contentPane.add(abbrField, _gbc);
        
		// A full-width separator above the buttons, with a 14 pixel gap under it.
		_gbc.gridx = 0;
		_gbc.gridwidth = GridBagConstraints.REMAINDER;
		_gbc.insets.left = 20;
		_gbc.insets.bottom = 14;
		_gbc.insets.right = 20;
		contentPane.add(divLine, _gbc);
		
		_gbc.gridx = -1;
		// gridheight REMAINDER makes the button panel the last row, right-aligned at its natural
		// size.
		_gbc.gridheight = GridBagConstraints.REMAINDER;
		_gbc.anchor = GridBagConstraints.LINE_END;
		_gbc.fill = GridBagConstraints.NONE;
		_gbc.insets.top = 0;
		_gbc.insets.bottom = 0;
        
        contentPane.add(initialiseAndCreateButtons(), _gbc);
        
        // The image widgets are configured from the editor config only after the layout has added
        // them.
        TableDialogUtils.setupBackgroundImage(_edCommand.getConfig(), imagePanel, useImage, imageAddress, selectImage);
        
        // pack sizes the window from the GridBag preferred sizes before UIUtils centres or places
        // it.
        pack();
        
        // position the dialog
        UIUtils.positionDialog(this);
    }
    
    /**
     * Unchecking disables the width field and its radios (on Mac the field is only disabled);
     * checking re-enables them and resets the field background to the look-and-feel text field
     * colour.
     */
    void jchkSpecifyWidth_actionPerformed(ActionEvent e) {
        if (!jchkSpecifyWidth.isSelected()) {
            jtxtWidth.setEnabled(false);
            jradioWidthPercent.setEnabled(false);
            jradioWidthPixels.setEnabled(false);
			if (!EditorCommandHandler.IS_MAC) {
				jtxtWidth.setEditable(false);
        }
        }
        else {
            jtxtWidth.setEnabled(true);
            jradioWidthPercent.setEnabled(true);
            jradioWidthPixels.setEnabled(true);
            jtxtWidth.setEditable(true);
            
            Color active = UIManager.getColor("TextField.background");
            jtxtWidth.setBackground(active);
        }
    }
    
    /**
     * Same toggle for the height field and radios.
     */
    void jchkSpecifyHeight_actionPerformed(ActionEvent e) {
        if (!jchkSpecifyHeight.isSelected()) {
            jtxtHeight.setEnabled(false);
            jradioHeightPercent.setEnabled(false);
            jradioHeightPixels.setEnabled(false);
			if (!EditorCommandHandler.IS_MAC) {
				jtxtHeight.setEditable(false);
        }
        }
        else {
            jtxtHeight.setEnabled(true);
            jtxtHeight.setEditable(true);
            jradioHeightPercent.setEnabled(true);
            jradioHeightPixels.setEnabled(true);
            
            Color active = UIManager.getColor("TextField.background");
            jtxtHeight.setBackground(active);
        }
    }
    
    /**
     * Gets the appropriate attribute settings as a mapped collection from 
     * the state of the UI.
     *
     * @return A <code>HashMap</code> object containing the new or changed object's new
     * values.
     */
    public Map getSettings() {
    	
        // Each helper adds entries only for the properties the user set or cleared. A key holding
        // null is an explicit clear, and a missing key means no change, which is how mixed values
        // stay untouched.
        HashMap settings = new HashMap();
        
        getAbbr(settings);
        getHeaders(settings);
        getRowSpan(settings);
        getColSpan(settings);
        getTextAlign(settings);
        getVerticalAlign(settings);
        getWidth(settings);
        getHeight(settings);
        getWhitespace(settings);
        getScope(settings);
        getHeaderRelatedAttributes(settings);
        getBackgroundColor(settings);
        getBackgroundImage(settings);
        
        return settings;
    }

	/**
	 * Returns the fallback only for "". For example, ("", null) gives null and ("c1", null) gives
	 * "c1"; a null value is not equal to "" and is returned as it is.
	 */
	public String replaceIfEmptyString(String value, String valueIfEmptyString){
		if (!"".equals(value)) {
			return value;
	}
		return valueIfEmptyString;
	}

	private void getHeaderRelatedAttributes(Map settings) {
        
		// An empty ID field is written as an explicit null, not left out; the ID is skipped only
		// when the cells had differing ids.
		if (!differentSettingsFlagged("differentIds")) {
			String value = replaceIfEmptyString(jtxtID.getText(), null);
			settings.put(HTML.Attribute.ID, value);
        }

		// State 2 (checked) makes the cell a th and writes axis: the typed text, or null when
		// empty unless the cells had differing axes. State 0 makes it a td and clears axis. State
		// 1 writes neither.
		int headerState = jchkHeader.getState();
		if (headerState == 2) {
			settings.put(AttributeSet.NameAttribute, HTML.Tag.TH);
            String axis = jtxtAxis.getText();
            if (!axis.equals("")) {
            	settings.put("axis", axis);
            } else if (!differentSettingsFlagged("differentAxes")) {
            	settings.put("axis", null);
			}
		} else if (headerState == 0) {
			settings.put(AttributeSet.NameAttribute, HTML.Tag.TD);
			settings.put("axis", null);
		}
    }

	private void getAbbr(Map settings) {
		// abbr, headers, rowspan and colspan share one rule: non-empty text is written, empty text
		// clears, and empty text on a flagged field is left out.
		getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, abbrField, "abbr", "differentAbbrs");
	}
	
    private void getBackgroundImage(Map settings) {
		// State 2 writes the CSS background image and clears the HTML background attribute; state
		// 0 clears both; state 1 (mixed) writes nothing.
		int state = useImage.getState();
		
		if (state == 2) {
			// The address is wrapped as a CSS url. For example, "img/bg.png" becomes
			// "url(img/bg.png)".
			applyTwoAttributes(settings, CSS.Attribute.BACKGROUND_IMAGE, "url(" + imageAddress.getText() + ")", HTML.Attribute.BACKGROUND, null);
			
		} else if (state == 0) {
			applyTwoAttributes(settings, CSS.Attribute.BACKGROUND_IMAGE, null, HTML.Attribute.BACKGROUND, null);
		}
	}

    private void getBackgroundColor(Map settings) {
        String selectedColor = getSelectedColor();
        // A colour starting with "#" is written as the CSS background colour, and the HTML bgcolor
        // attribute is cleared.
        if (selectedColor != null && selectedColor.startsWith("#")) {
            String selectedColorString = selectedColor.toString();
            applyTwoAttributes(settings, CSS.Attribute.BACKGROUND_COLOR, selectedColorString, HTML.Attribute.BGCOLOR, null);
        }
        else if (!ColorPopupDialogAction.NO_CHANGE.equals(selectedColor)) {
            applyTwoAttributes(settings, CSS.Attribute.BACKGROUND_COLOR, null, HTML.Attribute.BGCOLOR, null);
        }
    }

    private void getHeaders(Map settings) {
		getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings,
                                                              headersField, "headers", "differentHeaders");
	}

    private void getWhitespace(Map settings) {
		// Unchecked (0) writes CSS white-space "nowrap" and clears the HTML nowrap attribute;
		// checked (2) clears both; mixed (1) writes nothing.
		int state = jchkWrapText.getState();
		if (state == 0) {
			applyTwoAttributes(settings, CSS.Attribute.WHITE_SPACE, "nowrap", HTML.Attribute.NOWRAP, null);
		} else if (state == 2) {
			applyTwoAttributes(settings, CSS.Attribute.WHITE_SPACE, null, HTML.Attribute.NOWRAP, null);
		}
    }

	private void getRowSpan(Map settings) {
		getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, jtxtRowSpan, HTML.Attribute.ROWSPAN, "differentRowspan");
	}
	
	private void getColSpan(Map settings) {
		getHTMLAttributePreservingOriginalIfDifferenceFlagged(settings, jtxtColSpan, HTML.Attribute.COLSPAN, "differentColspan");
	}
	
	private void getHTMLAttributePreservingOriginalIfDifferenceFlagged(Map settings, JTextField textfield, Object htmlAttribute,
	String differentValueflag) {
		// Three outcomes: text is written as entered; empty text writes null; empty text whose
		// difference flag is set leaves the key out.
		if (!textfield.getText().equals("")) {
			settings.put(htmlAttribute, textfield.getText());
		} else if (!differentSettingsFlagged(differentValueflag)) {
			settings.put(htmlAttribute, null);
		}
	}

	private void getHeight(Map settings) {
		// Height and width pass their pixels radio state, which picks the suffix added to the
		// number.
		getSizeAttributes(settings, jtxtHeight.getText(), jchkSpecifyHeight, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT, jradioHeightPixels.isSelected());
	}

	private void getWidth(Map settings) {
		getSizeAttributes(settings, jtxtWidth.getText(), jchkSpecifyWidth, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH, jradioWidthPixels.isSelected());
	}

	private void getVerticalAlign(Map settings) {
		
		// Maps each vertical alignment item text to its attribute value; the default item maps to
		// null, which clears the attribute.
		Map map = new HashMap();
		map.put(Languages.getString(DEFAULT), null);
		map.put(Languages.getString(VALIGN_BOTTOM), "bottom");
		map.put(Languages.getString(VALIGN_MIDDLE), "middle");
		map.put(Languages.getString(VALIGN_TOP), "top");
		map.put(Languages.getString(VALIGN_BASELINE), "baseline");
		
		applyAlignmentSettingFromComboBoxAndSettingsMap(settings, map, jcomboVAlign, CSS.Attribute.VERTICAL_ALIGN,
		                                                HTML.Attribute.VALIGN);
	}

	private void getTextAlign(Map settings) {
		Map map = new HashMap();
		// The ALIGN_* keys equal the literal ids used to fill jcomboAlign in setupPreInitFields,
		// so every item the combo can show has a key here.
		map.put(Languages.getString(DEFAULT), null);
		map.put(Languages.getString(ALIGN_LEFT), "left");
		map.put(Languages.getString(ALIGN_RIGHT), "right");
		map.put(Languages.getString(ALIGN_CENTER), "center");
		map.put(Languages.getString(ALIGN_JUSTIFY), "justify");
		applyAlignmentSettingFromComboBoxAndSettingsMap(settings, map, jcomboAlign, CSS.Attribute.TEXT_ALIGN,
                                                        HTML.Attribute.ALIGN);
	}
	
	private void applyAlignmentSettingFromComboBoxAndSettingsMap(Map settings, Map map, JComboBox combo,
	Object setThisAttribute, Object removeThisAttribute) {
		// The selected item is cast to String; the no-change item is the only text that skips the
		// combo entirely.
		String item = (String) combo.getSelectedItem();
	    if (!item.equals(Languages.getString(NO_CHANGE))) {
			// A default selection yields null from the map, so for example choosing default
			// alignment writes text-align null and align null.
			String value = (String) map.get(item);
			applyTwoAttributes(settings, setThisAttribute, value, removeThisAttribute, null);
		}
	}
	
	private void getSizeAttributes(Map settings, String sizeTextBox,
	                               TristateCheckbox specifySizeCheckBox,
                                   Object setThisAttribute,
                                   Object removeThisAttribute,
                                   boolean isPixels) {
		// Only a checked box with a number writes a size. A checked box with an empty field writes
		// nothing, unchecked (0) clears both attributes, and mixed (1) is skipped.
		if (specifySizeCheckBox.getState() == 2 && !sizeTextBox.equals("")) {
			// For example, "50" with pixels selected becomes "50px", and with percent selected
			// becomes "50%".
			sizeTextBox = addUnitsSuffix(sizeTextBox, isPixels);
			applyTwoAttributes(settings, setThisAttribute, sizeTextBox, removeThisAttribute, null);
		} else if (specifySizeCheckBox.getState() == 0) {
			applyTwoAttributes(settings, setThisAttribute, null, removeThisAttribute, null);
		}
	}
	
	private void applyTwoAttributes(Map settings, Object attribute1, String value1, Object attribute2, String value2) {
		// Either attribute may be null, which getScope relies on: it has no second attribute to
		// clear.
		if (attribute1 != null) {
			settings.put(attribute1, value1);
	}
		if (attribute2 != null) {
			settings.put(attribute2, value2);
	}
	}
	
	/**
	 * Only two units exist: pixels gets "px" and any other case gets "%".
	 */
	private String addUnitsSuffix(String width, boolean isPixels) {
	    if (isPixels) {
	        width = width + "px";
	    } else {
	        width = width + "%";
	    }
		return width;
	}
	
	private void getScope(Map settings) {
		Map map = new HashMap();
		// Scope is written under the plain string key "scope", with the default item mapping to
		// null.
		map.put(Languages.getString(DEFAULT), null);
		map.put("row", "row");
		map.put("col", "col");
		map.put("colgroup", "colgroup");
		map.put("rowgroup", "rowgroup");
		applyAlignmentSettingFromComboBoxAndSettingsMap(settings, map, jcomboScope, "scope", null);
	}

    void header_actionPerformed(ActionEvent e) {
        // The axis field is enabled only when the header box is checked and in state 2; unchecked
        // or mixed disables it.
        if (!jchkHeader.isSelected() || jchkHeader.getState() != 2) {
            disableAxisField();
        }
        else {
            jtxtAxis.setEnabled(true);
            jtxtAxis.setEditable(true);
        }
    }
}
