/*
 * A modal Swing dialog for editing an HTML list's attributes: list type, start number and style
 * class. A caller wires it with setHtmlPanel, fills it from an existing list's attribute set
 * through initDialogFields, shows it with setVisible(true), and after it closes reads
 * getNewAttributes. That method returns null when the dialog was cancelled, and otherwise an
 * edited copy of the original set. Eight toggle buttons share one button group, and the action
 * command of the selected one becomes the list tag or the TYPE value. The dialog also listens to
 * each button's state so the selected one gets a blue border. The OK, Cancel, window-close and
 * cancelDialog paths all hide the dialog and differ in the cancel flag they leave, and only window
 * close also disposes it.
 */
package obnotia.administration.editors;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class ListPropertiesDialog
    extends javax.swing.JDialog
    implements javax.swing.event.ChangeListener {

  /** Creates new form ListPropertiesDialog */
  public ListPropertiesDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    // The components must exist before addListener runs, because it registers on the toggle button
    // fields that initComponents creates.
    initComponents();
    addListener();
  }
  
  /**
   * Registers this dialog as change listener on all eight list-type buttons, so stateChanged can
   * swap their borders whenever selection changes, including selections made later by
   * initDialogFields.
   */
  void addListener() {
      plainBulletToggleButton.addChangeListener(this);
      numbersToggleButton.addChangeListener(this);
      romanSmallToggleButton.addChangeListener(this);
      circleToggleButton.addChangeListener(this);
      lettersToggleButton.addChangeListener(this);      
      romanToggleButton.addChangeListener(this);
      squareToggleButton.addChangeListener(this);
      lettersSmallToggleButton.addChangeListener(this);      
  }

  /** Creates new form ListPropertiesDialog */
  public ListPropertiesDialog(Dialog parent, boolean modal) {
    super(parent, modal);
    initComponents();
    addListener();
  }

  private void initComponents() { //GEN-BEGIN:initComponents
    listTypeButtonGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    plainBulletToggleButton = new javax.swing.JToggleButton();
    circleToggleButton = new javax.swing.JToggleButton();
    squareToggleButton = new javax.swing.JToggleButton();
    numbersToggleButton = new javax.swing.JToggleButton();
    romanToggleButton = new javax.swing.JToggleButton();
    romanSmallToggleButton = new javax.swing.JToggleButton();
    lettersToggleButton = new javax.swing.JToggleButton();
    lettersSmallToggleButton = new javax.swing.JToggleButton();
    startsAtPanel = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    startsAtTextField = new javax.swing.JTextField();
    buttonsPanel = new javax.swing.JPanel();
    OkButton = new javax.swing.JButton();
    CancelButton = new javax.swing.JButton();
    styleClassLabel = new javax.swing.JLabel();
    styleClassComboBox = new javax.swing.JComboBox();
    
    setTitle("List Properties Dialog");
    setResizable(false);
    // Closing from the window frame goes through closeDialog, which counts as a cancel.
    addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosing(java.awt.event.WindowEvent evt) {
          closeDialog(evt);
        }
      });

    // Three by three gives nine cells: the eight list-type buttons in order of adding, then the
    // starts-at panel in the last cell.
    mainPanel.setLayout(new java.awt.GridLayout(3, 3, 10, 10));

    mainPanel.setBorder(new javax.swing.border.TitledBorder("List type"));
    plainBulletToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    plainBulletToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-plain-bullets.gif")));
    // Joining the group keeps at most one list type selected, and the group's selection model is
    // what getNewAttributes reads the action command from.
    listTypeButtonGroup.add(plainBulletToggleButton);
    // The action command set on the button is stored in its model and becomes the result in
    // getNewAttributes: "plain" and "numbers" switch the tag, every other command is written as
    // the TYPE value.
    plainBulletToggleButton.setActionCommand("plain");
    plainBulletToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    plainBulletToggleButton.setContentAreaFilled(false);
    plainBulletToggleButton.setFocusPainted(false);
    plainBulletToggleButton.setHorizontalTextPosition(
    javax.swing.SwingConstants.CENTER);
    plainBulletToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(plainBulletToggleButton);

    circleToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    circleToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-circle-bullets.gif")));
    listTypeButtonGroup.add(circleToggleButton);
    circleToggleButton.setActionCommand("circle");
    circleToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    circleToggleButton.setContentAreaFilled(false);
    circleToggleButton.setFocusPainted(false);
    circleToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    circleToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(circleToggleButton);

    squareToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    squareToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-square-bullets.gif")));
    listTypeButtonGroup.add(squareToggleButton);
    squareToggleButton.setActionCommand("square");
    squareToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    squareToggleButton.setContentAreaFilled(false);
    squareToggleButton.setFocusPainted(false);
    squareToggleButton.setHorizontalTextPosition(
    javax.swing.SwingConstants.CENTER);
    squareToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(squareToggleButton);

    numbersToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    numbersToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-numbered.gif")));
    listTypeButtonGroup.add(numbersToggleButton);
    numbersToggleButton.setActionCommand("numbers");
    numbersToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    numbersToggleButton.setContentAreaFilled(false);
    numbersToggleButton.setFocusPainted(false);
    numbersToggleButton.setHorizontalTextPosition(
    javax.swing.SwingConstants.CENTER);
    numbersToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(numbersToggleButton);

    romanToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    romanToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-roman.gif")));
    listTypeButtonGroup.add(romanToggleButton);
    // An uppercase "I" is written unchanged as the TYPE value, and initDialogFields matches the
    // same string back to this button.
    romanToggleButton.setActionCommand("I");
    romanToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    romanToggleButton.setContentAreaFilled(false);
    romanToggleButton.setFocusPainted(false);
    romanToggleButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
    romanToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(romanToggleButton);

    romanSmallToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    romanSmallToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-roman-small.gif")));
    listTypeButtonGroup.add(romanSmallToggleButton);
    romanSmallToggleButton.setActionCommand("i");
    romanSmallToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    romanSmallToggleButton.setContentAreaFilled(false);
    romanSmallToggleButton.setFocusPainted(false);
    romanSmallToggleButton.setHorizontalTextPosition(
    javax.swing.SwingConstants.CENTER);
    romanSmallToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(romanSmallToggleButton);

    lettersToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    lettersToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-letters.gif")));
    listTypeButtonGroup.add(lettersToggleButton);
    lettersToggleButton.setActionCommand("A");
    lettersToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    lettersToggleButton.setContentAreaFilled(false);
    lettersToggleButton.setFocusPainted(false);
    lettersToggleButton.setHorizontalTextPosition(
    javax.swing.SwingConstants.CENTER);
    lettersToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(lettersToggleButton);

    lettersSmallToggleButton.setBackground(new java.awt.Color(255, 255, 255));
    lettersSmallToggleButton.setIcon(new javax.swing.ImageIcon( getClass().getResource(
      "/obnotia/administration/editors/icons/list-letters-small.gif")));
    listTypeButtonGroup.add(lettersSmallToggleButton);
    lettersSmallToggleButton.setActionCommand("a");
    lettersSmallToggleButton.setBorder(new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    lettersSmallToggleButton.setContentAreaFilled(false);
    lettersSmallToggleButton.setFocusPainted(false);
    lettersSmallToggleButton.setHorizontalTextPosition(
    javax.swing.SwingConstants.CENTER);
    lettersSmallToggleButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
    mainPanel.add(lettersSmallToggleButton);

    // The panel has no layout manager, so the label and text field are placed by the absolute
    // bounds set below.
    startsAtPanel.setLayout(null);

    startsAtPanel.setBorder(
      new javax.swing.border.BevelBorder(
        javax.swing.border.BevelBorder.RAISED));
    jLabel1.setText("Starts at:");
    startsAtPanel.add(jLabel1);
    jLabel1.setBounds(10, 30, 60, 16);

    startsAtPanel.add(startsAtTextField);
    startsAtTextField.setBounds(10, 50, 60, 20);

    mainPanel.add(startsAtPanel);

    getContentPane().add(mainPanel, "Center");

    // No layout manager here either: OK, Cancel, the style label and the combo box sit at fixed
    // bounds. Cancel reaches x=310, which is wider than the 215 preferred width and is covered by
    // the fixed 330-wide size applied in setVisible.
    buttonsPanel.setLayout(null);

    buttonsPanel.setPreferredSize(new java.awt.Dimension(215, 70));
    OkButton.setText("Ok");
    OkButton.setPreferredSize(new java.awt.Dimension(100, 26));
    OkButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          OkButtonActionPerformed(evt);
        }
      });
    buttonsPanel.add(OkButton);
    OkButton.setBounds(100, 40, 100, 26);

    CancelButton.setText("Cancel");
    CancelButton.setMaximumSize(new java.awt.Dimension(1000, 26));
    CancelButton.setMinimumSize(new java.awt.Dimension(200, 26));
    CancelButton.setPreferredSize(new java.awt.Dimension(100, 26));
    CancelButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          CancelButtonActionPerformed(evt);
        }
      });
    buttonsPanel.add(CancelButton);
    CancelButton.setBounds(210, 40, 100, 26);

    styleClassLabel.setText("Style:");
    buttonsPanel.add(styleClassLabel);
    styleClassLabel.setBounds(10, 10, 60, 16);

    styleClassComboBox.setEditable(true);
    // Input verifiers on the component that holds focus are not run when focus moves into the
    // combo box.
    styleClassComboBox.setVerifyInputWhenFocusTarget(false);
    buttonsPanel.add(styleClassComboBox);
    styleClassComboBox.setBounds(70, 10, 210, 20);

    getContentPane().add(buttonsPanel, "South");

    // The packed size holds only until setVisible(true), which replaces it with a fixed 330 by
    // 410.
    pack();
  }//GEN-END:initComponents

  private void CancelButtonActionPerformed(ActionEvent evt) { //GEN-FIRST:event_CancelButtonActionPerformed
    cancel = true;
    // Hiding a modal dialog lets the caller's setVisible(true) call return, and the caller can
    // then read getNewAttributes, which returns null because cancel is set.
    setVisible(false);
  } //GEN-LAST:event_CancelButtonActionPerformed

  private void OkButtonActionPerformed(ActionEvent evt) { //GEN-FIRST:event_OkButtonActionPerformed
    // Clearing cancel is what lets getNewAttributes build a result, even if an earlier showing was
    // cancelled.
    cancel = false;
    setVisible(false);
  } //GEN-LAST:event_OkButtonActionPerformed

  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) { //GEN-FIRST:event_closeDialog
    cancel = true;
    setVisible(false);
    // Unlike the button handlers, the window-close path also releases the dialog's native
    // resources after hiding it.
    dispose();
  } //GEN-LAST:event_closeDialog

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    // Opens the dialog on a new frame for a quick look. Nothing reads its result afterwards.
    new ListPropertiesDialog(new JFrame(), true).show();
  }

  /**
   * Showing also sizes the dialog and centres it over its parent. This needs a parent that is on
   * screen, since getLocationOnScreen is read from it.
   */
  public void setVisible(boolean b) {
    if (b) {
      // The size is set before the location so that getBounds returns the 330 width used for
      // centring. For example, a parent at x=100 with width 800 puts the dialog at x = 100 + 400 -
      // 165 = 335.
      setSize(330, 410);
      setLocation(
        (int)(getParent().getLocationOnScreen().x +
          getParent().getBounds().getWidth() / 2.0 -
            getBounds().getWidth() / 2.0),
        (int)(getParent().getLocationOnScreen().y +
          getParent().getBounds().getHeight() / 2.0 -
            getBounds().getHeight() / 2.0));
    }
    super.setVisible(b);
  }

  /**
   * <p>Fills the dialog fields from the attributes of a list.</p>
   *
   * @param attribs a {@link javax.swing.text.AttributeSet} object
   */
  public void initDialogFields(javax.swing.text.AttributeSet attribs) {
    // The stored set is the base that getNewAttributes copies, so this method has to run before a
    // result is read.
    attributes = attribs;
    String type = (String)attribs.getAttribute(HTML.Attribute.TYPE);
    // The element name attribute holds the list's HTML.Tag, and it decides which TYPE values map
    // to buttons.
    HTML.Tag listType =
      (HTML.Tag)attribs.getAttribute(StyleConstants.NameAttribute);
    // For OL, a missing TYPE means plain numbers, and only "i", "I", "a" and "A" select a button.
    // Any other value leaves no new selection.
    if (listType == HTML.Tag.OL) {
      if (type == null) {
        numbersToggleButton.setSelected(true);
      } else
      if ((type != null) &&
        (attributes.containsAttribute(HTML.Attribute.TYPE, type))) {
        if (type.equals("i")) {
          romanSmallToggleButton.setSelected(true);
        }
        if (type.equals("I")) {
          romanToggleButton.setSelected(true);
        }
        if (type.equals("a")) {
          lettersSmallToggleButton.setSelected(true);
        }
        if (type.equals("A")) {
          lettersToggleButton.setSelected(true);
        }
      }

    } else
    if (listType == HTML.Tag.UL) {
      // For UL, a missing TYPE means plain bullets. Besides "circle" and "square", the roman and
      // letter values also select their buttons. For a tag that is neither OL nor UL, no button is
      // selected here.
      if (type == null) {
        plainBulletToggleButton.setSelected(true);
      } else
      if ((type != null) &&
        (attributes.containsAttribute(HTML.Attribute.TYPE, type))) {
        if (type.equals("i")) {
          romanSmallToggleButton.setSelected(true);
        }
        if (type.equals("I")) {
          romanToggleButton.setSelected(true);
        }
        if (type.equals("a")) {
          lettersSmallToggleButton.setSelected(true);
        }
        if (type.equals("A")) {
          lettersToggleButton.setSelected(true);
        }
        if (type.equals("circle")) {
          circleToggleButton.setSelected(true);
        }
        if (type.equals("square")) {
          squareToggleButton.setSelected(true);
        }

      }

    }

    // An absent START leaves whatever text the field already holds. A present one must be a
    // String, or the cast fails.
    Object start = attribs.getAttribute(HTML.Attribute.START);
    if (start != null) {
      startsAtTextField.setText((String)start);
    }

    // htmlPanel must be set through setHtmlPanel before this call, because its style classes fill
    // the combo box.
    styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
    String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
    if ((styleClass != null) &&
      (attributes.containsAttribute(HTML.Attribute.CLASS, styleClass))) {
      styleClassComboBox.setSelectedItem(styleClass);
    } else {
      // Index -1 clears the selection, so unless the user types or picks a class, getNewAttributes
      // removes CLASS.
      styleClassComboBox.setSelectedIndex(-1);
    }
    styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
  }

  /**
   * <p>Returns the list attributes chosen in the dialog, or null if it was cancelled.</p>
   *
   * @return a {@link javax.swing.text.AttributeSet} object
   */
  public AttributeSet getNewAttributes() {
    if (cancel) {
      return null;
    }

    // Starting from a copy of the stored set keeps every attribute that the dialog does not edit,
    // and leaves the original set unchanged.
    SimpleAttributeSet newAttribs =
      new SimpleAttributeSet(attributes);

    JToggleButton.ToggleButtonModel model =
      (JToggleButton.ToggleButtonModel)listTypeButtonGroup.getSelection();
    // No list type may be selected
    String type = model != null ? model.getActionCommand() : null;

    // With no list type selected, the copy is returned before the starts-at field and the style
    // class are read, so those fields do not reach the result in this case.
    if (type == null) {
      return newAttribs;
    }

    HTML.Tag listType =
      (HTML.Tag)attributes.getAttribute(StyleConstants.NameAttribute);
    // For example, choosing "plain" on an OL with type="I" yields a UL with no TYPE. Choosing "I"
    // keeps the existing tag and sets TYPE to "I".
    if (type.equals("plain")) {
      newAttribs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.UL);
      newAttribs.removeAttribute(HTML.Attribute.TYPE);

    } else
    if (type.equals("numbers")) {
      newAttribs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.OL);
      newAttribs.removeAttribute(HTML.Attribute.TYPE);

    } else {
      newAttribs.addAttribute(HTML.Attribute.TYPE, type);

    }

    // Non-empty text is stored as START exactly as typed, for example "3". An empty field removes
    // START.
    String startsAt = startsAtTextField.getText();
    if (!(startsAt.equals(""))) {
      newAttribs.addAttribute(HTML.Attribute.START, startsAt);
    } else {
      newAttribs.removeAttribute(HTML.Attribute.START);
    }

    // A selected item made only of spaces counts as empty and removes CLASS. Otherwise the
    // selected item is stored as the class value.
    if ((styleClassComboBox.getSelectedItem() != null) &&
      (!((String)styleClassComboBox.getSelectedItem()).trim().equals(""))) {
      newAttribs.addAttribute(HTML.Attribute.CLASS,
        styleClassComboBox.getSelectedItem());
    } else {
      newAttribs.removeAttribute(HTML.Attribute.CLASS);
    }

    return newAttribs;
  }

  /**
   * Invoked when the target of the listener has changed its state.
   *
   * @param changeEvent a {@link javax.swing.event.ChangeEvent} object
   */
  public void stateChanged(ChangeEvent changeEvent) {
    // Only toggle buttons are handled, and any other source of a change event is ignored.
    Object source = changeEvent.getSource();
    if (!(source instanceof JToggleButton)) {
      return;
    }
    JToggleButton toggleButton = (JToggleButton)source;
    // The selection border shares its raised bevel with the default and differs only in its blue
    // colour, so the chosen list type stands out.
    if (toggleButton.isSelected()) {
      toggleButton.setBorder(selectionBorder);
    } else {
      toggleButton.setBorder(defaultBorder);
    }

  }
      
  /**
   * <p>Setter for the field <code>htmlPanel</code>.</p>
   *
   * @param html_Panel a {@link obnotia.administration.editors.HTMLEditor} object
   */
  public void setHtmlPanel(HTMLEditor html_Panel) {
      // Must be called before initDialogFields, which reads the style classes and their renderer
      // from this editor.
      htmlPanel = html_Panel;
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton OkButton;
  private javax.swing.JToggleButton plainBulletToggleButton;
  private javax.swing.JComboBox styleClassComboBox;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel buttonsPanel;
  private javax.swing.JToggleButton numbersToggleButton;
  /**
   * Its text becomes the START attribute in getNewAttributes, and an empty text removes START.
   */
  private javax.swing.JTextField startsAtTextField;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JLabel styleClassLabel;
  private javax.swing.JToggleButton romanSmallToggleButton;
  private javax.swing.JToggleButton circleToggleButton;
  private javax.swing.JButton CancelButton;
  private javax.swing.JPanel startsAtPanel;
  /**
   * Holds the eight list-type buttons. Its selection model carries the action command read by
   * getNewAttributes, and it may have no selection at all.
   */
  private javax.swing.ButtonGroup listTypeButtonGroup;
  private javax.swing.JToggleButton lettersToggleButton;
  private javax.swing.JToggleButton romanToggleButton;
  private javax.swing.JToggleButton squareToggleButton;
  private javax.swing.JToggleButton lettersSmallToggleButton;
  // End of variables declaration//GEN-END:variables

  boolean cancel = false;
  /**
   * Set by initDialogFields. getNewAttributes copies it, and it supplies the element name read
   * there.
   */
  AttributeSet attributes;
  /**
   * Border for the selected list-type button, applied by stateChanged.
   */
  BevelBorder selectionBorder =
    new BevelBorder(BevelBorder.RAISED,
    java.awt.Color.blue, java.awt.Color.blue);
  /**
   * Border restored by stateChanged when a button is deselected.
   */
  BevelBorder defaultBorder =
    new BevelBorder(BevelBorder.RAISED);
  /**
   * Editor that supplies the style class list and the renderer for the combo box. It is set only
   * through setHtmlPanel.
   */
  HTMLEditor htmlPanel;
  
  // Cancels the dialog; called from ListPropertiesCancelListener.
  static void cancelDialog(ListPropertiesDialog on, ActionEvent evt) {

      // Same effect as the Cancel button: the dialog is hidden but not disposed, and
      // getNewAttributes will return null.
      on.cancel = true;
      on.setVisible(false);
  }
}
