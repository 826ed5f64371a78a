/*
 * Shows a Swing form for a paragraph's margins, line height, first-line indent, background and
 * border colors and style class, and turns the edits back into an attribute set. A caller sets the
 * HTMLDocument and HTMLEditor, fills the form with initDialogFields, shows the dialog, and after
 * it is hidden calls getNewAttributes. Ok and Cancel only hide the dialog and record the outcome
 * in the cancel flag, which getNewAttributes checks. Each color lives in a preview label: the
 * label's text marks whether a color is set, and its background holds the Color itself.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * ParagraphPropertiesDialog dialog for editing paragraph properties.
 * @see          HTMLEditor
 */
public class ParagraphPropertiesDialog extends JDialog {

    /**
     * The text fields and the two preview labels hold the form's state: initDialogFields writes to
     * them and getNewAttributes reads them back.
     */
    private JLabel indentFirstLineLabel;
    private JButton selectBorderColorButton;
    private JComboBox styleClassComboBox;
    private JLabel bottomMarginLabel;
    private JPanel buttonsPanel;
    private JTextField leftMarginTextField;
    private JPanel backgroundPanel;
    private JPanel spacingPanel;
    private JLabel colorLabel;
    private JButton okButton;
    private JLabel backgroundPreviewLabel;
    private JLabel topMarginLabel;
    private JPanel mainPanel;
    private JLabel styleClassLabel;
    private JButton automaticBorderColorButton;
    private JTextField lineSpacingTextField;
    private JLabel leftMArginLabel;
    private JLabel borderPreviewLabel;
    private JButton selectBackgroundColorButton;
    private JTextField topMarginTextField;
    private JButton cancelButton;
    private JTextField bottomMarginTextField;
    private JLabel lineSpacingLabel;
    private JTextField rightMarginTextField;
    private JTextField indentFirstLineTextField;
    private JLabel borderColorLabel;
    private JButton automaticBackgroundColorButton;
    private JLabel rightMarginLabel;

    /** Creates the dialog */
    public ParagraphPropertiesDialog(java.awt.Frame parent, boolean modal) {
        // The two constructors differ only in the owner type, Frame or Dialog. Resizing is turned
        // off because every component sits at fixed pixel bounds.
        super(parent, modal);
        initComponents();
        setResizable(false);
    }
    public ParagraphPropertiesDialog(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setResizable(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        spacingPanel = new JPanel();
        bottomMarginLabel = new JLabel();
        bottomMarginTextField = new JTextField();
        indentFirstLineLabel = new JLabel();
        leftMarginTextField = new JTextField();
        rightMarginLabel = new JLabel();
        rightMarginTextField = new JTextField();
        topMarginLabel = new JLabel();
        topMarginTextField = new JTextField();
        leftMArginLabel = new JLabel();
        indentFirstLineTextField = new JTextField();
        lineSpacingLabel = new JLabel();
        lineSpacingTextField = new JTextField();
        backgroundPanel = new JPanel();
        selectBackgroundColorButton = new JButton();
        automaticBackgroundColorButton = new JButton();
        colorLabel = new JLabel();
        backgroundPreviewLabel = new JLabel();
        borderColorLabel = new JLabel();
        borderPreviewLabel = new JLabel();
        selectBorderColorButton = new JButton();
        automaticBorderColorButton = new JButton();
        styleClassLabel = new JLabel();
        styleClassComboBox = new JComboBox();
        buttonsPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setTitle("Paragraph Properties");
        // Closing the window goes through closeDialog, which counts as a cancel and also disposes
        // the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // With no layout manager, each child is placed by its own setBounds call, in coordinates
        // relative to its parent panel.
        mainPanel.setLayout(null);

        spacingPanel.setLayout(null);

        // The left column holds left, right, top and bottom margin at y 20, 50, 80 and 110, with
        // labels at x 10 and fields at x 120. The right column holds line spacing at y 50 and
        // first-line indent at y 80, with fields at x 320.
        spacingPanel.setBorder(new TitledBorder("Indentation & Spacing"));
        bottomMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        bottomMarginLabel.setText("Bottom margin");
        spacingPanel.add(bottomMarginLabel);
        bottomMarginLabel.setBounds(10, 110, 100, 16);

        bottomMarginTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bottomMarginTextFieldActionPerformed(evt);
            }
        });

        spacingPanel.add(bottomMarginTextField);
        bottomMarginTextField.setBounds(120, 110, 60, 20);

        indentFirstLineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        indentFirstLineLabel.setText("Indent first line");
        spacingPanel.add(indentFirstLineLabel);
        indentFirstLineLabel.setBounds(200, 80, 110, 16);

        leftMarginTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                leftMarginTextFieldActionPerformed(evt);
            }
        });

        spacingPanel.add(leftMarginTextField);
        leftMarginTextField.setBounds(120, 20, 60, 20);

        rightMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rightMarginLabel.setText("Right margin");
        spacingPanel.add(rightMarginLabel);
        rightMarginLabel.setBounds(10, 50, 100, 16);

        spacingPanel.add(rightMarginTextField);
        rightMarginTextField.setBounds(120, 50, 60, 20);

        topMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        topMarginLabel.setText("Top margin");
        spacingPanel.add(topMarginLabel);
        topMarginLabel.setBounds(10, 80, 100, 16);

        spacingPanel.add(topMarginTextField);
        topMarginTextField.setBounds(120, 80, 60, 20);

        leftMArginLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        leftMArginLabel.setText("Left margin");
        spacingPanel.add(leftMArginLabel);
        leftMArginLabel.setBounds(10, 20, 100, 16);

        spacingPanel.add(indentFirstLineTextField);
        indentFirstLineTextField.setBounds(320, 80, 60, 20);

        lineSpacingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lineSpacingLabel.setText("Line spacing");
        spacingPanel.add(lineSpacingLabel);
        lineSpacingLabel.setBounds(200, 50, 110, 16);

        spacingPanel.add(lineSpacingTextField);
        lineSpacingTextField.setBounds(320, 50, 60, 20);

        mainPanel.add(spacingPanel);
        // Within mainPanel, spacingPanel spans y 10 to 150, backgroundPanel spans y 150 to 300,
        // and the style row sits at y 310. The fixed dialog size in setVisible must leave room for
        // all of them.
        spacingPanel.setBounds(10, 10, 410, 140);

        backgroundPanel.setLayout(null);

        backgroundPanel.setBorder(new TitledBorder("Borders & Background"));
        selectBackgroundColorButton.setText("Select");
        // Zero insets let the button text use the whole 90-pixel width set by setBounds.
        selectBackgroundColorButton.setMargin(new Insets(0, 0, 0, 0));
        selectBackgroundColorButton.setPreferredSize(new Dimension(80, 26));
        selectBackgroundColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectBackgroundColorButtonActionPerformed(evt);
            }
        });

        backgroundPanel.add(selectBackgroundColorButton);
        selectBackgroundColorButton.setBounds(210, 40, 90, 26);

        automaticBackgroundColorButton.setText("Automatic");
        automaticBackgroundColorButton.setMargin(new Insets(0, 0, 0, 0));
        automaticBackgroundColorButton.setPreferredSize(new Dimension(80, 26));
        automaticBackgroundColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                automaticBackgroundColorButtonActionPerformed(evt);
            }
        });

        backgroundPanel.add(automaticBackgroundColorButton);
        automaticBackgroundColorButton.setBounds(310, 40, 90, 26);

        colorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        colorLabel.setText("Background color:");
        backgroundPanel.add(colorLabel);
        colorLabel.setBounds(10, 40, 120, 16);

        // This label is the background color swatch. It is empty and transparent until a color is
        // chosen or loaded.
        backgroundPanel.add(backgroundPreviewLabel);
        backgroundPreviewLabel.setBounds(140, 40, 60, 20);

        borderColorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        borderColorLabel.setText("Border color:");
        backgroundPanel.add(borderColorLabel);
        borderColorLabel.setBounds(10, 90, 120, 16);

        // This label is the border color swatch and follows the same text-and-opacity rules as the
        // background swatch.
        backgroundPanel.add(borderPreviewLabel);
        borderPreviewLabel.setBounds(140, 90, 60, 20);

        selectBorderColorButton.setText("Select");
        selectBorderColorButton.setMargin(new Insets(0, 0, 0, 0));
        selectBorderColorButton.setPreferredSize(new Dimension(80, 26));
        selectBorderColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectBorderColorButtonActionPerformed(evt);
            }
        });

        backgroundPanel.add(selectBorderColorButton);
        selectBorderColorButton.setBounds(210, 90, 90, 26);

        automaticBorderColorButton.setText("Automatic");
        automaticBorderColorButton.setMargin(new Insets(0, 0, 0, 0));
        automaticBorderColorButton.setPreferredSize(new Dimension(80, 26));
        automaticBorderColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                automaticBorderColorButtonActionPerformed(evt);
            }
        });

        backgroundPanel.add(automaticBorderColorButton);
        automaticBorderColorButton.setBounds(310, 90, 90, 26);

        mainPanel.add(backgroundPanel);
        backgroundPanel.setBounds(10, 150, 410, 150);

        styleClassLabel.setText("Style:");
        mainPanel.add(styleClassLabel);
        styleClassLabel.setBounds(20, 310, 60, 16);

        // Being editable lets the user type a class name that is not in the list. getNewAttributes
        // reads whatever ends up as the selected item.
        styleClassComboBox.setEditable(true);
        // Focus moving into the combo box does not run the input verifier of the component that
        // loses focus.
        styleClassComboBox.setVerifyInputWhenFocusTarget(false);
        mainPanel.add(styleClassComboBox);
        styleClassComboBox.setBounds(80, 310, 210, 20);

        // mainPanel fills the center, and buttonsPanel sits below it with Ok and Cancel aligned to
        // the right.
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("Ok");
        okButton.setMargin(new Insets(0, 0, 0, 0));
        okButton.setPreferredSize(new Dimension(80, 26));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonsPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setPreferredSize(new Dimension(80, 26));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonsPanel.add(cancelButton);

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // The size computed here is replaced by the fixed size that setVisible applies each time
        // it is called.
        pack();
    }

    private void automaticBorderColorButtonActionPerformed(ActionEvent evt) {
        // Clearing the text is what marks the border color as unset; getNewAttributes then removes
        // the border color, style and width keys. Making the label transparent hides the old
        // swatch, even though its background Color is left as it was.
        borderPreviewLabel.setText("");
        borderPreviewLabel.setOpaque(false);
    }

    private void selectBorderColorButtonActionPerformed(ActionEvent evt) {
        // The chooser opens on the swatch's current background and returns null if it is
        // cancelled. In that case the swatch is left exactly as it was.
        Color newColor = JColorChooser.showDialog(this, "Choose Border Color", borderPreviewLabel.getBackground());
        if(newColor == null)return;
        borderPreviewLabel.setBackground(newColor);
        borderPreviewLabel.setOpaque(true);
        // The text holds the ARGB value in hex, alpha first. For example, an opaque color
        // (51,102,153) gives getRGB 0xff336699, shown as "ff336699", which getNewAttributes later
        // shortens to "336699".
        borderPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
    }

    private void leftMarginTextFieldActionPerformed(ActionEvent evt) {
    }

    private void bottomMarginTextFieldActionPerformed(ActionEvent evt) {
    }

    private void automaticBackgroundColorButtonActionPerformed(ActionEvent evt) {
        // An empty text marks the background as unset, so getNewAttributes removes
        // BACKGROUND_COLOR.
        backgroundPreviewLabel.setText("");
        backgroundPreviewLabel.setOpaque(false);
    }

    private void selectBackgroundColorButtonActionPerformed(ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this, "Choose Foreground Color", backgroundPreviewLabel.getBackground());
        if(newColor == null)return;
        // The label works the same way as in the border chooser: an opaque background as the
        // swatch, and hex ARGB text as the marker that a color is set.
        backgroundPreviewLabel.setBackground(newColor);
        backgroundPreviewLabel.setOpaque(true);
        backgroundPreviewLabel.setText(Integer.toHexString(newColor.getRGB()));
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // The dialog is only hidden, not disposed, so the caller can still read the fields through
        // getNewAttributes.
        cancel = true;
        setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // Clearing the flag here is what lets getNewAttributes build a result instead of returning
        // null.
        cancel = false;
        setVisible(false);
    }

    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        // Closing by the window cancels, as the Cancel button does, and disposes the dialog.
        cancel = true;
        setVisible(false);
        // Unlike the buttons, window closing also releases the dialog's native resources.
        dispose();
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Opens the form on its own, with a new frame as the owner.
        new ParagraphPropertiesDialog(new JFrame(), true).setVisible(true);
    }

    public void setVisible(boolean b) {
        // With a null layout the main panel gives pack no usable preferred size, so the size is
        // fixed here on every call.
        setSize(440, 410);
        // Centers the dialog over its parent when it is shown. For example, a parent at x 100 that
        // is 800 wide gives x = 100 + 400 - 220 = 280. getLocationOnScreen needs the parent to be
        // showing on screen.
        if(b)setLocation((int)(getParent().getLocationOnScreen().x + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2), (int)(getParent().getLocationOnScreen().y + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
        super.setVisible(b);
    }
    /**
     * Ok sets this flag to false, while Cancel and window closing set it to true. getNewAttributes
     * returns null whenever it is true.
     */
    boolean cancel = false;
    /**
     * The document's style sheet parses the CSS values in getNewAttributes, so setDocument must be
     * called before that.
     */
    HTMLDocument doc;
    /**
     * initDialogFields uses this editor for color parsing, the style class list and the combo
     * renderer, so setHtmlPanel must be called before it.
     */
    HTMLEditor htmlPanel;
    AttributeSet attributes;

    /**
     * Each field is filled only when its key maps to a non-null value that the set also reports as
     * contained; otherwise the field is cleared. This means a dialog reused across paragraphs
     * shows nothing left over from the last call.
     */
    public void initDialogFields(AttributeSet attribs) {
        // The incoming set is kept as the base that getNewAttributes copies, so keys the form does
        // not show are carried through.
        attributes = attribs;
        //margin left
        Object margin_left = attribs.getAttribute(CSS.Attribute.MARGIN_LEFT);
        if(margin_left != null && attributes.containsAttribute(CSS.Attribute.MARGIN_LEFT, margin_left))leftMarginTextField.setText(margin_left.toString());
        else leftMarginTextField.setText("");
        //margin right
        Object margin_right = attribs.getAttribute(CSS.Attribute.MARGIN_RIGHT);
        if(margin_right != null && attributes.containsAttribute(CSS.Attribute.MARGIN_RIGHT, margin_right))rightMarginTextField.setText(margin_right.toString());
        else rightMarginTextField.setText("");
        //margin top
        Object margin_top = attribs.getAttribute(CSS.Attribute.MARGIN_TOP);
        if(margin_top != null && attributes.containsAttribute(CSS.Attribute.MARGIN_TOP, margin_top))topMarginTextField.setText(margin_top.toString());
        else topMarginTextField.setText("");
        //margin bottom
        Object margin_bottom = attribs.getAttribute(CSS.Attribute.MARGIN_BOTTOM);
        if(margin_bottom != null && attributes.containsAttribute(CSS.Attribute.MARGIN_BOTTOM, margin_bottom))bottomMarginTextField.setText(margin_bottom.toString());
        else bottomMarginTextField.setText("");
        //line-spacing
        Object line_spacing = attribs.getAttribute(CSS.Attribute.LINE_HEIGHT);
        if(line_spacing != null && attributes.containsAttribute(CSS.Attribute.LINE_HEIGHT, line_spacing))lineSpacingTextField.setText(line_spacing.toString());
        else lineSpacingTextField.setText("");
        //text indent
        Object text_indent = attribs.getAttribute(CSS.Attribute.TEXT_INDENT);
        if(text_indent != null && attributes.containsAttribute(CSS.Attribute.TEXT_INDENT, text_indent))indentFirstLineTextField.setText(text_indent.toString());
        else indentFirstLineTextField.setText("");
        //bgcolor
        Object bgColor = attribs.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
        if(bgColor != null && attributes.containsAttribute(CSS.Attribute.BACKGROUND_COLOR, bgColor))
            try {
            backgroundPreviewLabel.setText(bgColor.toString());
            // The text is set before the conversion. If the conversion throws, the stack trace is
            // printed and the label keeps the new text with its earlier background and opacity.
            backgroundPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor.toString()));
            backgroundPreviewLabel.setOpaque(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        else {
            backgroundPreviewLabel.setText("");
            backgroundPreviewLabel.setOpaque(false);
        }
        //bordercolor
        Object borderColor = attribs.getAttribute(CSS.Attribute.BORDER_COLOR);
        if(borderColor != null && attributes.containsAttribute(CSS.Attribute.BORDER_COLOR, borderColor))
            try {
            borderPreviewLabel.setText(borderColor.toString());
            // The border swatch is loaded the same way as the background swatch, with the same
            // behavior when conversion fails.
            borderPreviewLabel.setBackground(htmlPanel.convertStringToColor(borderColor.toString()));
            borderPreviewLabel.setOpaque(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        else {
            borderPreviewLabel.setText("");
            borderPreviewLabel.setOpaque(false);
        }
        //styleClass
        styleClassComboBox.setModel(new javax.swing.DefaultComboBoxModel(htmlPanel.getStyleClasses()));
        // An index of -1 leaves the editable combo with no selection, so getNewAttributes removes
        // the class unless the user picks or types one.
        String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
        if(styleClass != null && attributes.containsAttribute(HTML.Attribute.CLASS, styleClass))styleClassComboBox.setSelectedItem(styleClass);
        else styleClassComboBox.setSelectedIndex(-1);
        // The editor supplies the renderer that draws each class entry in the list.
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
        // Gives the Ok button the initial keyboard focus.
        okButton.requestFocus();
    }

    /**
     * Each section either writes its field's value or removes the key, so clearing a field deletes
     * that property from the result.
     */
    public AttributeSet getNewAttributes() {
        if(cancel)return null;
        // Starts from a copy of the attributes given to initDialogFields, so keys the dialog does
        // not touch pass through unchanged. Returns null when the dialog was closed with Cancel
        // or by the window.
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);

        //set left margin
        if(!leftMarginTextField.getText().equals("")) {
            // The old CSS value is removed and the text is handed to the style sheet as a CSS
            // value, so a plain number such as "10" or a unit such as "10px" is accepted. The same
            // holds for the right, top and bottom margins.
            newAttribs.removeAttribute(CSS.Attribute.MARGIN_LEFT);
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.MARGIN_LEFT, leftMarginTextField.getText());
        }
        else newAttribs.removeAttribute(CSS.Attribute.MARGIN_LEFT);

        //set right margin
        if(!rightMarginTextField.getText().equals("")) {
            newAttribs.removeAttribute(CSS.Attribute.MARGIN_RIGHT);
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.MARGIN_RIGHT, rightMarginTextField.getText());
        }
        else newAttribs.removeAttribute(CSS.Attribute.MARGIN_RIGHT);

        //set top margin
        if(!topMarginTextField.getText().equals("")) {
            newAttribs.removeAttribute(CSS.Attribute.MARGIN_TOP);
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.MARGIN_TOP, topMarginTextField.getText());
        }
        else newAttribs.removeAttribute(CSS.Attribute.MARGIN_TOP);

        //set bottom margin
        if(!bottomMarginTextField.getText().equals("")) {
            newAttribs.removeAttribute(CSS.Attribute.MARGIN_BOTTOM);
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.MARGIN_BOTTOM, bottomMarginTextField.getText());
        }
        else newAttribs.removeAttribute(CSS.Attribute.MARGIN_BOTTOM);

        //set line-spacing
        if(!lineSpacingTextField.getText().trim().equals("")) doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.LINE_HEIGHT, lineSpacingTextField.getText());
        else newAttribs.removeAttribute(CSS.Attribute.LINE_HEIGHT);

        //set first line indent
        if(!indentFirstLineTextField.getText().equals("")) {
            newAttribs.removeAttribute(CSS.Attribute.TEXT_INDENT);
            // Unlike the margins, the indent is stored as the typed string directly rather than
            // parsed through the style sheet.
            newAttribs.addAttribute(CSS.Attribute.TEXT_INDENT, indentFirstLineTextField.getText());
     } else newAttribs.removeAttribute(CSS.Attribute.TEXT_INDENT);

        //set background color
        String bgcolor = backgroundPreviewLabel.getText();
        // Text from the chooser is eight hex digits with the alpha pair first; dropping two
        // characters leaves the RGB digits. This string only decides whether a color is set, while
        // the stored value is the label's Color.
        if(bgcolor.length() == 8)bgcolor = bgcolor.substring(2);
        if(!bgcolor.equals("")) {
            newAttribs.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
            // StyleConstants.setBackground stores the Color under the StyleConstants.Background
            // key, not as a CSS attribute.
            StyleConstants.setBackground(newAttribs, backgroundPreviewLabel.getBackground());
        }
        else newAttribs.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);

        //set border color
        String bordercolor = borderPreviewLabel.getText();
        // Chooser text "ff336699" becomes "336699", and loaded text "#abc" becomes "abc" after the
        // '#' is stripped. A bare hex string of 3 or 6 digits gets "#" added back, so both
        // examples become valid CSS colors, while a name such as "red" passes through unchanged.
        if(bordercolor.length() == 8)bordercolor = bordercolor.substring(2);
        if(bordercolor.startsWith("#"))bordercolor = bordercolor.substring(1);
        if(!bordercolor.equals("")) {
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_COLOR, bordercolor.matches("[0-9a-fA-F]{3}|[0-9a-fA-F]{6}") ? "#" + bordercolor : bordercolor);
            // Setting only a color would not draw a border, so a solid style and a width of 1 are
            // always added alongside it.
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_STYLE, "solid");
            doc.getStyleSheet().addCSSAttribute(newAttribs, CSS.Attribute.BORDER_WIDTH, "1");
        }
        else {
            // With no color, every border width key and the style are removed as well, so no
            // border remains from the base attributes.
            newAttribs.removeAttribute(CSS.Attribute.BORDER_COLOR);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_LEFT_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_TOP_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH);
            newAttribs.removeAttribute(CSS.Attribute.BORDER_STYLE);
        }

        //styleClass
        if(styleClassComboBox.getSelectedItem() != null && !((String)styleClassComboBox.getSelectedItem()).trim().equals(""))newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
        else newAttribs.removeAttribute(HTML.Attribute.CLASS);

        // The result is a new set. The attribute set passed to initDialogFields is not modified.
        return newAttribs;
    }

    public void setDocument(HTMLDocument doc) {
        // Must be called before getNewAttributes runs without a cancel, since every CSS value
        // there goes through this document's style sheet.
        this.doc = doc;
    }

    public void setHtmlPanel(HTMLEditor html_Panel) {
        // Must be called before initDialogFields, which uses this editor for colors, class names
        // and the combo renderer.
        this.htmlPanel = html_Panel;
    }
}
