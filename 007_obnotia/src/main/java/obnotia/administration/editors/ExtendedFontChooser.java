/*
 * Modal Swing dialog that edits the character formatting of HTML text: font face, style, size,
 * color, underline or strikethrough, sub- or superscript, and a CSS style class. A caller supplies
 * the editor pane and the htmlPanel field, calls initFontProperties with the current attributes,
 * shows the dialog with setVisible(true), then reads getNewAttributes once it closes. Control
 * handlers write each change into the shared attributes set and repaint an HTML preview through
 * updatePreview. The init flag makes the list handlers ignore the selections initFontProperties
 * makes, and that method never writes color into the set, so font, style, size and color reach the
 * result only when the user changes them afterward.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

//////////////////////////////////////////////////////////////////////////////////////////
// Description : Font Chooser (Extended)
//////////////////////////////////////////////////////////////////////////////////////////
@SuppressWarnings("all")
public class ExtendedFontChooser extends JDialog implements ListCellRenderer {
	
	/**
	 * The four final_ flags record whether the user toggled the matching checkbox since the last
	 * initFontProperties; getNewAttributes writes a decoration only when its flag is set, so boxes
	 * merely preset from the incoming attributes leave those keys out of the result.
	 */
	boolean final_underline=false;
    boolean final_strike=false;
    boolean final_sub=false;
    boolean final_super=false;
    /**
     * True only while initFontProperties runs; the list handlers then return at once and the
     * checkbox handlers skip setting their final_ flag.
     */
    boolean init=false;
    /**
     * Re-entrancy guard for the paired checkboxes: when one handler clears its partner, the
     * partner's handler sees true and does not clear the first box in turn.
     */
    boolean adjusting=false;
    JEditorPane editorPane;
    /**
     * Set by Cancel and by closing the window, cleared by Ok; while true, getNewAttributes returns
     * null.
     */
    boolean cancel=false;
    /**
     * Working set that every control handler edits and updatePreview applies; replaced with an
     * empty SimpleAttributeSet at each initFontProperties call.
     */
    javax.swing.text.MutableAttributeSet attributes;
    /**
     * Single label reused by getListCellRendererComponent for every font list cell.
     */
    JLabel rendererLabel=new JLabel();
    java.awt.Font currentSelectedFont;
    HTMLEditor htmlPanel;

    public ExtendedFontChooser(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The dialog renders the font list itself because its entries are Font objects, not
        // strings.
        fontList.setCellRenderer(this);
        // Setting the content type installs the HTML editor kit and a new document from it, so the
        // preview document is an HTMLDocument as updatePreview's cast expects; the sample text is
        // then set again on that document.
        previewTextPane.setContentType("text/html");
        previewTextPane.setText("AbBbCcDd");
        setResizable(false);
    }
    
    
    /**
     * Same setup as the Frame constructor, for a dialog owned by another dialog.
     */
    public ExtendedFontChooser(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        fontList.setCellRenderer(this);
        previewTextPane.setContentType("text/html");
        previewTextPane.setText("AbBbCcDd");
        setResizable(false);
    }
    
    
    /**
     * Builds every control with absolute bounds on a null layout and routes each listener to its
     * private handler method.
     */
    private void initComponents() {
        fontsLabel=new JLabel();
        fontStyleScrollPane=new javax.swing.JScrollPane();
        fontStyleList=new javax.swing.JList();
        fontListScrollPane=new javax.swing.JScrollPane();
        fontList=new javax.swing.JList();
        fontSizeScrollPane=new javax.swing.JScrollPane();
        fontSizeList=new javax.swing.JList();
        fontStyleLabel=new JLabel();
        fontSizeLabel=new JLabel();
        colorLabel=new JLabel();
        colorPreviewLabel=new JLabel();
        selectColorButton=new javax.swing.JButton();
        decorationSeparator=new javax.swing.JSeparator();
        decorarionsLabel=new JLabel();
        underlineCheckBox=new javax.swing.JCheckBox();
        striketroughCheckBox=new javax.swing.JCheckBox();
        previewLabel=new JLabel();
        previewSeparator=new javax.swing.JSeparator();
        previewTextPane=new javax.swing.JTextPane();
        OkButton=new javax.swing.JButton();
        CancelButton=new javax.swing.JButton();
        superScriptCheckBox=new javax.swing.JCheckBox();
        subScriptCheckBox=new javax.swing.JCheckBox();
        styleClassComboBox=new JComboBox();
        styleClassLabel=new JLabel();

        getContentPane().setLayout(null);

        setTitle("Font Properties");
        addWindowListener(new java.awt.event.WindowAdapter() {
	        	public void windowClosing(WindowEvent evt) {
	                closeDialog(evt);
	            }
            });
        fontsLabel.setText("Font:");
        getContentPane().add(fontsLabel);
        fontsLabel.setBounds(10, 10, 150, 16);

        // These exact strings are what fontStyleListValueChanged and initFontProperties compare
        // against.
        fontStyleList.setModel(new javax.swing.AbstractListModel() {
	        	String[] strings={"Regular", "Italic", "Bold", "Bold & Italic"};
	        	public int getSize() {
	                return strings.length;
	            }
	        	public Object getElementAt(int i) {
	                return strings[i];
	            }
            });
        fontStyleList.addListSelectionListener(new ListSelectionListener() {
	        	public void valueChanged(ListSelectionEvent evt) {
	                fontStyleListValueChanged(evt);
	            }
            });
        fontStyleScrollPane.setViewportView(fontStyleList);

        getContentPane().add(fontStyleScrollPane);
        fontStyleScrollPane.setBounds(180, 30, 110, 130);

        fontListScrollPane.setEnabled(false);
        // Entries are the one-point Font instances returned by getAllFonts; initFontProperties
        // selects one by building an equal one-point font.
        fontList.setModel(new DefaultComboBoxModel(GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()));
        fontList.addListSelectionListener(new ListSelectionListener() {
	        	public void valueChanged(ListSelectionEvent evt) {
	                fontListValueChanged(evt);
	            }
          });
        fontListScrollPane.setViewportView(fontList);

        getContentPane().add(fontListScrollPane);
        fontListScrollPane.setBounds(10, 30, 160, 130);

        // Index 0 is Default and indexes 1 to 7 are the HTML sizes that fontSizeListValueChanged
        // converts to points.
        fontSizeList.setModel(new FontSizeListModel(this));
        fontSizeList.addListSelectionListener(new ListSelectionListener() {
	        	public void valueChanged(ListSelectionEvent evt) {
	                fontSizeListValueChanged(evt);
	            }

            });
        fontSizeScrollPane.setViewportView(fontSizeList);

        getContentPane().add(fontSizeScrollPane);
        fontSizeScrollPane.setBounds(300, 30, 110, 130);

        fontStyleLabel.setText("Font style:");
        getContentPane().add(fontStyleLabel);
        fontStyleLabel.setBounds(180, 10, 110, 16);

        fontSizeLabel.setText("Font size:");
        getContentPane().add(fontSizeLabel);
        fontSizeLabel.setBounds(300, 10, 100, 16);

        colorLabel.setText("Color:");
        getContentPane().add(colorLabel);
        colorLabel.setBounds(10, 180, 50, 16);

        // Black matches the foreground initFontProperties assumes when the incoming attributes
        // name no color.
        colorPreviewLabel.setBackground(
Color.black);
        colorPreviewLabel.setOpaque(true);
        getContentPane().add(colorPreviewLabel);
        colorPreviewLabel.setBounds(70, 180, 20, 20);

        selectColorButton.setText("Select...");
        selectColorButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent evt) {
	                selectColorButtonActionPerformed(evt);
	            }
          });
        getContentPane().add(selectColorButton);
        selectColorButton.setBounds(100, 180, 90, 26);

        getContentPane().add(decorationSeparator);
        decorationSeparator.setBounds(80, 210, 340, 2);

        decorarionsLabel.setText("Decoration");
        getContentPane().add(decorarionsLabel);
        decorarionsLabel.setBounds(10, 210, 70, 16);

        underlineCheckBox.setText("Underline");
        underlineCheckBox.addItemListener(new ItemListener(){
	        	public void itemStateChanged(ItemEvent evt) {
	                underlineCheckBoxItemStateChanged(evt);
	            }
	      });
        getContentPane().add(underlineCheckBox);
        underlineCheckBox.setBounds(90, 230, 79, 24);

        striketroughCheckBox.setText("Strikethrough");
        striketroughCheckBox.addItemListener(new ItemListener(){
	        	public void itemStateChanged(ItemEvent evt) {
	                striketroughCheckBoxItemStateChanged(evt);
	            }
	      });
        getContentPane().add(striketroughCheckBox);
        striketroughCheckBox.setBounds(90, 250, 100, 24);

        previewLabel.setText("Preview");
        getContentPane().add(previewLabel);
        previewLabel.setBounds(10, 280, 60, 16);

        getContentPane().add(previewSeparator);
        previewSeparator.setBounds(80, 280, 340, 2);

        previewTextPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
        previewTextPane.setEditable(false);
        previewTextPane.setText("AbBbCcDd");
        // This document is replaced again when the constructor sets the text/html content type.
        previewTextPane.setStyledDocument(new javax.swing.text.html.HTMLDocument());
        getContentPane().add(previewTextPane);
        previewTextPane.setBounds(40, 300, 350, 70);

        OkButton.setText("Ok");
        OkButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent evt) {
	                OkButtonActionPerformed(evt);
	            }
          });
        OkButton.addMouseListener(new java.awt.event.MouseAdapter() {
	        	public void mousePressed(MouseEvent evt) {
	                OkButtonMousePressed(evt);
	            }
            });
        getContentPane().add(OkButton);
        OkButton.setBounds(230, 420, 80, 26);

        CancelButton.setText("Cancel");
        CancelButton.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent evt) {
	                CancelButtonActionPerformed(evt);
	            }
          });
        getContentPane().add(CancelButton);
        CancelButton.setBounds(317, 420, 80, 26);

        superScriptCheckBox.setText("Superscript");
        superScriptCheckBox.addItemListener(new ItemListener(){
	        	public void itemStateChanged(ItemEvent evt) {
	                superScriptCheckBoxItemStateChanged(evt);
	            }
	        });
        getContentPane().add(superScriptCheckBox);
        superScriptCheckBox.setBounds(230, 230, 92, 24);

        subScriptCheckBox.setText("Subscript");
        subScriptCheckBox.addItemListener(new ItemListener(){
					public void itemStateChanged(ItemEvent evt) {
						subScriptCheckBoxItemStateChanged(evt);
					}
				});
        getContentPane().add(subScriptCheckBox);
        subScriptCheckBox.setBounds(230, 250, 80, 24);

        // Editable, so a class name not in the model can be typed in and is returned by
        // getNewAttributes as the selected item.
        styleClassComboBox.setEditable(true);
        styleClassComboBox.setVerifyInputWhenFocusTarget(false);
        getContentPane().add(styleClassComboBox);
        styleClassComboBox.setBounds(60, 380, 160, 20);

        styleClassLabel.setText("Style:");
        getContentPane().add(styleClassLabel);
        styleClassLabel.setBounds(10, 380, 31, 16);

        pack();
    }

    /**
     * Takes focus as soon as the mouse is pressed on Ok, before the click's action fires.
     */
    final void OkButtonMousePressed(MouseEvent evt) {
        OkButton.requestFocus();
    }
    

    /**
     * Strikethrough and underline exclude each other: checking either clears the other. Example:
     * underline is on and the user checks strikethrough; setSelected(false) on underline runs its
     * handler with adjusting true, which stores underline false and leaves strikethrough checked.
     */
    private void striketroughCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected=striketroughCheckBox.isSelected();
        // Handlers also run while initFontProperties presets boxes, but those changes do not count
        // as user edits.
        if (!init)
            final_strike=true;

        if (selected)
            StyleConstants.setStrikeThrough(attributes, true);
        else
            StyleConstants.setStrikeThrough(attributes, false);

        if (!adjusting) {
            adjusting=true;
            if (underlineCheckBox.isSelected())
                underlineCheckBox.setSelected(false);
        }
        // Reset in both the outer and the nested call, so the guard lasts only for the partner's
        // setSelected.
        adjusting=false;

        updatePreview();
    }

    /**
     * Subscript and superscript exclude each other the same way underline and strikethrough do.
     */
    private void subScriptCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected=subScriptCheckBox.isSelected();
        if (!init)
            final_sub=true;

        if (selected)
            StyleConstants.setSubscript(attributes, true);
        else
            StyleConstants.setSubscript(attributes, false);

        if (!adjusting) {
            adjusting=true;
            if (superScriptCheckBox.isSelected())
                superScriptCheckBox.setSelected(false);
        }
        adjusting=false;
        updatePreview();
    }

    /**
     * Mirror of the subscript handler with the two boxes' roles swapped.
     */
    private void superScriptCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected=superScriptCheckBox.isSelected();
        if (!init)
            final_super=true;

        if (selected)
            StyleConstants.setSuperscript(attributes, true);
        else
            StyleConstants.setSuperscript(attributes, false);

        if (!adjusting) {
            adjusting=true;
            if (subScriptCheckBox.isSelected())
                subScriptCheckBox.setSelected(false);
        }
        adjusting=false;
        updatePreview();
    }

    /**
     * Cancel and Ok only hide the dialog; the caller's modal setVisible(true) then returns, and
     * the cancel flag decides what getNewAttributes returns.
     */
    private void CancelButtonActionPerformed(ActionEvent evt) {
        cancel=true;
        setVisible(false);
    }

    private void OkButtonActionPerformed(ActionEvent evt) {
        cancel=false;
        setVisible(false);
    }

    private void underlineCheckBoxItemStateChanged(ItemEvent evt) {
        boolean selected=underlineCheckBox.isSelected();
        if (!init)
            final_underline=true;
        if (selected)
            StyleConstants.setUnderline(attributes, true);
        else
            StyleConstants.setUnderline(attributes, false);

        if (!adjusting) {
            adjusting=true;
            if (striketroughCheckBox.isSelected())
                striketroughCheckBox.setSelected(false);
        }
        adjusting=false;
        updatePreview();
    }

    /**
     * Converts the list index to points: index 3 gives 12 and index 7 gives 36, while index 0
     * (Default) or -1 (no selection) fall to the default branch and also give 12.
     */
    private void fontSizeListValueChanged(ListSelectionEvent evt) {
        if (init)
            return;

        int selectedIndex=fontSizeList.getSelectedIndex();
        int fontSize=0;
        switch (selectedIndex) {
            case 1 :
                fontSize=8;
                break;
            case 2 :
                fontSize=10;
                break;
            case 3 :
                fontSize=12;
                break;
            case 4 :
                fontSize=14;
                break;
            case 5 :
                fontSize=18;
                break;
            case 6 :
                fontSize=24;
                break;
            case 7 :
                fontSize=36;
                break;
            default :
                fontSize=12;
                break;
        }
        StyleConstants.setFontSize(attributes, fontSize);
        updatePreview();
    }

    /**
     * Every choice writes both bold and italic, so the previous style is fully overwritten;
     * Regular and any unmatched value clear both.
     */
    private void fontStyleListValueChanged(ListSelectionEvent evt) {
        if (init)
            return;

        String selectedValue=(String)fontStyleList.getSelectedValue();
        if (selectedValue.equals("Bold")) {
            StyleConstants.setBold(attributes, true);
            StyleConstants.setItalic(attributes, false);
        } else if (selectedValue.equals("Italic")) {
            StyleConstants.setItalic(attributes, true);
            StyleConstants.setBold(attributes, false);
        } else if (selectedValue.equals("Bold & Italic")) {
            StyleConstants.setItalic(attributes, true);
            StyleConstants.setBold(attributes, true);
        } else {
            StyleConstants.setBold(attributes, false);
            StyleConstants.setItalic(attributes, false);
        }
        updatePreview();
    }

    private void fontListValueChanged(ListSelectionEvent evt) {
        if (init)
            return;

        java.awt.Font selectedFont=(java.awt.Font)fontList.getSelectedValue();
        // Stores the font's face name, as returned by getFontName, as the family attribute.
        StyleConstants.setFontFamily(attributes, selectedFont.getFontName());
        updatePreview();
    }

    private void selectColorButtonActionPerformed(ActionEvent evt) {
        //	 Pop up a color-chooser...
        java.awt.Color newColor=JColorChooser.showDialog(this, "Choose Text Color", colorPreviewLabel.getBackground());
        // A null result means the color chooser was dismissed, so both the attributes and the
        // swatch keep their current color.
        if (newColor==null)
            return;

        StyleConstants.setForeground(attributes, newColor);
        colorPreviewLabel.setBackground(newColor);
        updatePreview();
    }

    /**
     * Closing the window counts as cancel.
     */
    final void closeDialog(WindowEvent evt) {
        cancel=true;
        setVisible(false);
    }

    /**
     * Shows each Font by its name, using the system highlight color for the selected cell; the
     * same label object is returned for every cell.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        java.awt.Font font=(java.awt.Font)value;
        rendererLabel.setText(font.getName());
        rendererLabel.setOpaque(true);
        rendererLabel.setBackground(isSelected ? java.awt.SystemColor.textHighlight : list.getBackground());
        rendererLabel.setForeground(isSelected ? java.awt.Color.white : java.awt.Color.black);
        return rendererLabel;
    }

    /** Initializes all controls to show the font properties of a AttributSet. */
    public void initFontProperties(AttributeSet attribs) {
        // Raised first so the list selections made below neither write into attributes nor count
        // as edits; lowered at the end even after an exception is caught.
        init=true;
        final_underline=false;
        final_strike=false;
        final_sub=false;
        final_super=false;
        try {
            Enumeration attributeNames=attribs.getAttributeNames();
            // -1 marks font-size as absent, so the size list keeps the Default index set just
            // below.
            int fontSize=-1;
            String fontFamily=null;
            boolean bold=false;
            boolean italic=false;
            boolean strikethrough=false;
            boolean underline=false;
            boolean superscript=false;
            boolean subscript=false;
            Color foreground=Color.black;
            fontSizeList.setSelectedIndex(0);
            // Starts from an empty set; before the user acts, only the checkbox handlers, which
            // still fire during init, put anything into it.
            attributes=new SimpleAttributeSet();
            while (attributeNames.hasMoreElements()) {
                Object name=attributeNames.nextElement();
                Object value=attribs.getAttribute(name);
                // Keys are compared through toString, which for the CSS attribute keys of the
                // Swing HTML package yields CSS property names such as font-size.
                String nameString=name.toString();
                String valueString=value.toString();
                if (nameString.equals("font-size"))
                    try {
                        // Only a bare integer parses; a value such as 12pt throws, is ignored, and
                        // leaves fontSize at -1.
                        fontSize=Integer.parseInt(valueString);
                    } catch (Exception exc) {
                    }
                if (nameString.equals("font-family"))
                    fontFamily=valueString;
                if (nameString.equals("font-weight")&&valueString.equals("bold"))
                    bold=true;
                if (nameString.equals("font-style")&&valueString.equals("italic"))
                    italic=true;
                // Requires setEditorPane to have been called, since the conversion goes through
                // that editor's style sheet.
                if (nameString.equals("color"))
                    foreground=convertStringToColor(valueString);
                // Checking a box here runs its handler, which also clears the partner box through
                // the exclusion logic.
                if (nameString.equals("text-decoration")) {
                    if (valueString.equals("line-through")) {
                        strikethrough=true;
                        striketroughCheckBox.setSelected(true);
                    } else if (valueString.equals("underline")) {
                        underline=true;
                        underlineCheckBox.setSelected(true);
                    }
                }

                if (nameString.equals("vertical-align")) {
                    if (valueString.equals("sub")) {
                        subscript=true;
                        subScriptCheckBox.setSelected(true);
                    } else if (valueString.equals("super")) {
                        superscript=true;
                        superScriptCheckBox.setSelected(true);
                    }
                }
            }

            // Font equality covers name, style and size, so a plain one-point font of the family
            // equals the getAllFonts entry with that name, and setSelectedValue selects it.
            Font incomingFont=new Font(fontFamily, Font.PLAIN, 1);
            colorPreviewLabel.setBackground(foreground);
            fontList.setSelectedValue(incomingFont, true);
            if (fontSize!=-1) {
                // getIndexForFontSize turns the HTML size into a list index, e.g. size 3 selects
                // "3 (12 pt)".
                fontSizeList.setSelectedIndex(getIndexForFontSize(fontSize));
            }
            // On booleans the non-short-circuit & gives the same result as &&.
            if (bold&italic) {
                fontStyleList.setSelectedValue("Bold & Italic", true);
            } else if (bold) {
                fontStyleList.setSelectedValue("Bold", true);
            } else if (italic) {
                fontStyleList.setSelectedValue("Italic", true);
            } else

            {
                fontStyleList.setSelectedValue("Regular", true);
            }

            // Boxes not named by the incoming attributes are cleared after the loop, so state left
            // from an earlier use of the dialog is dropped.
            if (!subscript)
                subScriptCheckBox.setSelected(false);
            if (!superscript)
                superScriptCheckBox.setSelected(false);
            if (!strikethrough)
                striketroughCheckBox.setSelected(false);
            if (!underline)
                underlineCheckBox.setSelected(false);
            updatePreview();

            // The style class list and its renderer come from htmlPanel, which must be assigned
            // before this call.
            styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
            AttributeSet fontAttribute=(AttributeSet)attribs.getAttribute(HTML.Tag.FONT);

            if (fontAttribute!=null) {
                String styleClass=(String)fontAttribute.getAttribute(HTML.Attribute.CLASS);
                // Selects the class named in the FONT tag's attributes; otherwise the combo shows
                // no selection, and getNewAttributes then removes the class.
                if (styleClass!=null&&fontAttribute.containsAttribute(HTML.Attribute.CLASS, styleClass))
                    styleClassComboBox.setSelectedItem(styleClass);
                else {
                    styleClassComboBox.setSelectedIndex(-1);
                }
            } else
                styleClassComboBox.setSelectedIndex(-1);
            styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

            OkButton.requestFocus();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        init=false;
    }

    /** Updates preview */
    public void updatePreview() {
        // With replace false, attributes merge over the preview's existing character attributes;
        // unchecking a box still takes effect because the handlers store an explicit false.
        HTMLDocument doc=(HTMLDocument)previewTextPane.getDocument();
        doc.setCharacterAttributes(0, doc.getLength(), attributes, false);
    }

    /** Returns the appropriate index in the font size list for a font size. */
    public int getIndexForFontSize(int fontSize) {
        // The HTML size itself is used as the index, clamped to -1..6: size 3 gives index 3, size
        // 10 gives 6, and size -2 gives -1.
        int index=2;

        index=fontSize;
        if (index<0)
            index=-1;
        else if (index>6)
            index=6;
        return index;
    }

    /** Returns the Attribute set trasfered from the controls to AttributeSet.
    */
    public AttributeSet getNewAttributes() {
        // Null tells the caller that the dialog was cancelled or closed.
        if (cancel)
            return null;
        // Drops the decoration values the handlers stored, then re-adds only those the user
        // toggled. Example: an underline preset from the input and never touched leaves
        // final_underline false, so the result carries no underline key.
        attributes.removeAttribute(StyleConstants.Underline);
        attributes.removeAttribute(StyleConstants.StrikeThrough);
        attributes.removeAttribute(StyleConstants.Superscript);
        attributes.removeAttribute(StyleConstants.Subscript);
        boolean underline=underlineCheckBox.isSelected();
        boolean strike=striketroughCheckBox.isSelected();
        // The exclusion between the boxes keeps at most one of underline and strike checked; with
        // neither checked, each one the user toggled is written as an explicit false.
        if (underline) {
            if (final_underline)
                StyleConstants.setUnderline(attributes, underline);
        } else if (strike) {
            if (final_strike)
                StyleConstants.setStrikeThrough(attributes, strike);
        } else {
            if (final_underline)
                StyleConstants.setUnderline(attributes, underline);
            if (final_strike)
                StyleConstants.setStrikeThrough(attributes, strike);
        }

        boolean subscript=subScriptCheckBox.isSelected();
        boolean superscript=superScriptCheckBox.isSelected();
        // Same scheme as above for subscript and superscript.
        if (subscript) {
            if (final_sub)
                StyleConstants.setSubscript(attributes, subscript);
        } else if (superscript) {
            if (final_super)
                StyleConstants.setSuperscript(attributes, superscript);
        } else {
            if (final_sub)
                StyleConstants.setSubscript(attributes, subscript);
            if (final_super)
                StyleConstants.setSuperscript(attributes, superscript);
        }

        // A chosen or typed class is stored under HTML.Attribute.CLASS; with no selection the
        // class key is removed.
        if (styleClassComboBox.getSelectedItem()!=null)
            attributes.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
        else
            attributes.removeAttribute(HTML.Attribute.CLASS);

        return attributes;
    }

    public Color convertStringToColor(String string) {
        // Parsing goes through the editor document's style sheet, so the accepted color forms are
        // those of StyleSheet.stringToColor.
        return ((javax.swing.text.html.HTMLDocument)editorPane.getDocument()).getStyleSheet().stringToColor(string);
    }

    public void setEditorPane(JEditorPane editorPane) {
        this.editorPane=editorPane;
    }

    /**
     * Resizes to a fixed 430 by 490 and centers over the parent before showing; the parent must be
     * on screen for getLocationOnScreen. Example: a parent at x 100 with width 800 gives x = 100 +
     * 400 - 215 = 285.
     */
    public void setVisible(boolean b) {
        if (b) {
            setSize(430, 490);
            setLocation((int)(getParent().getLocationOnScreen().x+getParent().getBounds().getWidth()/2-this.getBounds().getWidth()/2), (int)( getParent().getLocationOnScreen().y+getParent().getBounds().getHeight()/2-this.getBounds().getHeight()/2));
        }
        super.setVisible(b);
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        new ExtendedFontChooser(new JFrame(), true).show();
    }

    private javax.swing.JScrollPane fontStyleScrollPane;
    private JLabel fontStyleLabel;
    private javax.swing.JScrollPane fontSizeScrollPane;
    private JLabel fontSizeLabel;
    private javax.swing.JSeparator decorationSeparator;
    private JLabel decorarionsLabel;
    private javax.swing.JSeparator previewSeparator;
    private JLabel previewLabel;
    private javax.swing.JButton OkButton;
    private javax.swing.JButton CancelButton;
    private JLabel styleClassLabel;
    private JComboBox styleClassComboBox;
    private javax.swing.JCheckBox subScriptCheckBox;
    private javax.swing.JCheckBox superScriptCheckBox;
    private javax.swing.JCheckBox underlineCheckBox;
    private javax.swing.JCheckBox striketroughCheckBox;
    private javax.swing.JButton selectColorButton;
    private JLabel colorPreviewLabel;
    private JLabel colorLabel;
    private javax.swing.JList fontList;
    private javax.swing.JScrollPane fontListScrollPane;
    private javax.swing.JList fontStyleList;
    private javax.swing.JList fontSizeList;
    private javax.swing.JTextPane previewTextPane;
    private JLabel fontsLabel;

}
