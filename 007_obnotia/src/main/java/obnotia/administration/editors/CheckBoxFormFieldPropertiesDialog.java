/*
 * A modal dialog that edits an HTML check box form field's attributes: name, value, initial
 * checked state and style class. The caller sets htmlPanel, calls initDialogFields with the
 * field's current attributes, and shows the dialog. After the dialog closes, the caller calls
 * getNewAttributes. OK, Cancel and the title-bar close button each hide the dialog and set the
 * cancel flag. getNewAttributes reads that flag and returns either null or an edited copy of the
 * original attributes.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class CheckBoxFormFieldPropertiesDialog extends JDialog
{

	private JPanel jPanel1;
	private JTextField fieldValueTextField;
	private JButton okButton;
	private JLabel styleClassLabel;
	private JTextField fieldNameTextField;
	private JLabel fieldPropertiesLabel;
	private JSeparator buttonsSeparator;
	private JLabel fieldValueLabel;
	private JSeparator layoutSeparator;
	private JLabel fieldType;
	private JComboBox fieldTypeComboBox;
	private JLabel fieldNameLabel;
	private JButton cancelButton;
	private JComboBox styleClassComboBox;
	JFileChooser fileChooser;
		
	/**
	 * Set by initDialogFields; getNewAttributes copies this set, so initDialogFields must run
	 * first.
	 */
	AttributeSet attributes;
	
    public CheckBoxFormFieldPropertiesDialog(Frame parent, boolean modal)
    {
    	// The dialog is created modal whatever modal holds, so setVisible(true) returns only after
    	// OK, Cancel or the close button hides it.
    	super(parent, true);

        initComponents();
    }

    public CheckBoxFormFieldPropertiesDialog(Dialog parent, boolean modal)
    {
        super(parent, true);

        initComponents();
    }
    
    private void initComponents()
    {
    	jPanel1 = new JPanel();
        fieldPropertiesLabel = new JLabel();
        layoutSeparator = new JSeparator();
        fieldType = new JLabel();
        fieldTypeComboBox = new JComboBox();
        fieldValueTextField = new JTextField();
        fieldNameTextField = new JTextField();
        fieldValueLabel = new JLabel();
        okButton = new JButton();
        cancelButton = new JButton();
        buttonsSeparator = new JSeparator();
        fieldNameLabel = new JLabel();
        styleClassComboBox = new JComboBox();
        styleClassLabel = new JLabel();
        
        // ****** FORM STARTS
        setTitle("Check Box Properties");
        setResizable(false);
        // Closing from the title bar goes through closeDialog, which counts as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        // ****** jPanel1 STARTS
        jPanel1.setLayout(null);

        // Components are placed by absolute bounds: rows end at x=420 and the buttons at y=215,
        // which fits inside the fixed 440 by 270 size that setVisible applies.
        fieldPropertiesLabel.setFont(new Font("Dialog", 0, 11));
        fieldPropertiesLabel.setText("Form Field Properties");
        jPanel1.add(fieldPropertiesLabel);
        fieldPropertiesLabel.setBounds(10, 10, 150, 15);

        jPanel1.add(layoutSeparator);
        layoutSeparator.setBounds(170, 18, 250, 2);

        fieldType.setFont(new Font("Dialog", 0, 11));
        fieldType.setText("Initial state:");
        jPanel1.add(fieldType);
        fieldType.setBounds(20, 100, 100, 15);

        // Editable, so any text can be entered; getNewAttributes treats only the exact item
        // "checked" as checked, and any other text, including "not checked", removes the
        // attribute.
        fieldTypeComboBox.setEditable(true);
        fieldTypeComboBox.setFont(new Font("Dialog", 0, 11));
        fieldTypeComboBox.setModel(new DefaultComboBoxModel(new String[]{"checked", "not checked"}));
        fieldTypeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fieldTypeComboBoxActionPerformed(evt);
            }
        });
        jPanel1.add(fieldTypeComboBox);
        fieldTypeComboBox.setBounds(130, 100, 100, 20);

        fieldValueTextField.setFont(new Font("Dialog", 0, 11));
        jPanel1.add(fieldValueTextField);
        fieldValueTextField.setBounds(130, 70, 290, 21);

        fieldNameTextField.setFont(new Font("Dialog", 0, 11));
        jPanel1.add(fieldNameTextField);
        fieldNameTextField.setBounds(130, 40, 290, 21);

        fieldValueLabel.setFont(new Font("Dialog", 0, 11));
        fieldValueLabel.setText("Value:");
        jPanel1.add(fieldValueLabel);
        fieldValueLabel.setBounds(20, 70, 100, 15);

        okButton.setFont(new Font("Dialog", 0, 11));
        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		okButtonActionPerformed(evt);
        	}
        });
        // A mouse press arrives before the button's action, which fires on release, so focus
        // leaves any field being edited before the click completes.
        okButton.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                okButtonMousePressed(evt);
            }
        });

        jPanel1.add(okButton);
        okButton.setBounds(250, 190, 80, 25);

        cancelButton.setFont(new Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		cancelButtonActionPerformed(evt);
        	}
        });

        jPanel1.add(cancelButton);
        cancelButton.setBounds(340, 190, 80, 25);

        jPanel1.add(buttonsSeparator);
        buttonsSeparator.setBounds(20, 170, 400, 2);

        fieldNameLabel.setFont(new Font("Dialog", 0, 11));
        fieldNameLabel.setText("Field name:");
        jPanel1.add(fieldNameLabel);
        fieldNameLabel.setBounds(20, 40, 100, 15);

        // Editable, so a class name missing from the list can be typed and becomes the selected
        // item written as CLASS.
        styleClassComboBox.setEditable(true);
        styleClassComboBox.setFocusCycleRoot(true);
        styleClassComboBox.setVerifyInputWhenFocusTarget(false);
        jPanel1.add(styleClassComboBox);
        styleClassComboBox.setBounds(130, 130, 130, 20);

        styleClassLabel.setText("Style:");
        jPanel1.add(styleClassLabel);
        styleClassLabel.setBounds(20, 130, 60, 14);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
        // ****** jPanel1 ENDS
    }
    
    final void okButtonMousePressed(MouseEvent evt)
    {
    	okButton.requestFocus();
    }

    private void fieldTypeComboBoxActionPerformed(ActionEvent evt)
    {
    	
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
    	setVisible(false);
    	cancel = true;
    }
		
    private void okButtonActionPerformed(ActionEvent evt)
	{
		// Clears the flag so that a dialog cancelled earlier returns attributes again.
		cancel = false;
		setVisible(false);
	}
    
    final void closeDialog(WindowEvent evt)
    {
    	cancel = true;
        setVisible(false);
    }
    
    /**
     * Fixes the size at 440 by 270 on every call and, when showing, centres the dialog on its
     * parent. The size is set first so the centring uses the final width. For a parent at x=100
     * with width 800, x becomes 100 + 400 - 220 = 280. The parent must be showing on screen, since
     * its screen location is read.
     */
    public void setVisible(boolean b)
    {
    	setSize(440, 270);
    	
    	if (b)
        {
    		setLocation((int)(getParent().getLocationOnScreen().x + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2),
            (int)(getParent().getLocationOnScreen().y + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
        }
    	
    	super.setVisible(b);
    }
    
    /**
     * Starts false, so getNewAttributes returns a result if neither Cancel nor close has happened.
     */
    boolean cancel = false;
    /**
     * Supplies the style class list; must be assigned before initDialogFields, which calls
     * getStyleClasses on it.
     */
    HTMLEditor htmlPanel;
    
    /**
     * Each control is set from its attribute when present and otherwise emptied or reset, so
     * values from an earlier use of the same dialog do not carry over.
     */
    public void initDialogFields(AttributeSet attribs)
	{
		attributes = attribs;

		String formFieldName = (String)attribs.getAttribute(HTML.Attribute.NAME);
		
		if ((formFieldName != null) && (attributes.containsAttribute(HTML.Attribute.NAME, formFieldName)))
		{
			fieldNameTextField.setText(formFieldName);
		}
		else
		{
			fieldNameTextField.setText("");
		}
		
		String formFieldValue = (String)attribs.getAttribute(HTML.Attribute.VALUE);
		
		if ((formFieldValue != null) && (attributes.containsAttribute(HTML.Attribute.VALUE, formFieldValue)))
		{
			fieldValueTextField.setText(formFieldValue);
		}
		else
		{
			fieldValueTextField.setText("");
		}
		
		String fieldType = (String)attribs.getAttribute(HTML.Attribute.CHECKED);
		
		if ((fieldType != null) && (attributes.containsAttribute(HTML.Attribute.CHECKED, fieldType)))
		{
			// The stored value is lowercased, so "CHECKED" selects the "checked" item; any other
			// text stays in the editable box and reads as not checked on save.
			fieldTypeComboBox.setSelectedItem(fieldType.toLowerCase());
		}
		else
		{
			fieldTypeComboBox.setSelectedItem("not checked");
		}
		
		// Rebuilt from htmlPanel on every call rather than once at construction.
		styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
		
		String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
		
		if (styleClass != null && attributes.containsAttribute(HTML.Attribute.CLASS, styleClass))
		{
			styleClassComboBox.setSelectedItem(styleClass);
		}
		else
		{
			// Index -1 leaves nothing selected, which getNewAttributes turns into removing CLASS.
			styleClassComboBox.setSelectedIndex(-1);
		}
	}
    
    /**
     * Returns null after Cancel or close. Otherwise it works on a copy, so attributes the dialog
     * does not edit are kept and the set given to initDialogFields is left unchanged.
     */
    public AttributeSet getNewAttributes()
	{
		if (cancel)
		{
			return null;
		}
		
		SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);
		
		// Unchecked is written by removing the attribute, since its presence alone means checked.
		if (fieldTypeComboBox.getSelectedItem().equals("checked"))
		{
			newAttribs.addAttribute(HTML.Attribute.CHECKED, "checked");
		}
		else
		{
			newAttribs.removeAttribute(HTML.Attribute.CHECKED);
		}
		// Name and value are always written, as empty strings when their fields are blank.
		newAttribs.addAttribute(HTML.Attribute.NAME, fieldNameTextField.getText());
		newAttribs.addAttribute(HTML.Attribute.VALUE, fieldValueTextField.getText());
		if (styleClassComboBox.getSelectedItem() != null)
		{
			newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
		}
		else
		{
			newAttribs.removeAttribute(HTML.Attribute.CLASS);
		}
		
		return newAttribs;
	}
    
    public void initFileDialog(JFileChooser fileCh)
    {
    	fileChooser = fileCh;	
    }
}
