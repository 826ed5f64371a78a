/*
 * A modal Swing dialog that edits the attributes of an HTML SELECT form element. The caller passes
 * the element's AttributeSet to initDialogFields, which copies its option list into a three-column
 * table (label, selected flag, value) and fills the name, height, multiple-selection and style
 * fields. The caller then shows the dialog, which blocks until Ok, Cancel or closing hides it.
 * Afterwards getNewAttributes builds a new attribute set from a copy of the original plus the
 * edited values, or returns null if the user cancelled. The dialog also listens to its own table
 * model so that, in single-selection mode, checking one row's Selected box clears the others.
 */
package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.ListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * Dialog for setting the properties of a form input element. This kind of element
 * coresponds to &lt;SELECT&gt; HTML tag.
 */
public class SelectFormFieldPropertiesDialog extends JDialog implements TableModelListener {

    JFileChooser fileChooser;
    /**
     * Set by initDialogFields; getNewAttributes copies it as the base of its result, so attributes
     * this dialog does not edit are carried over unchanged.
     */
    AttributeSet attributes;
    /**
     * True after Cancel or closing the window, false after Ok; while true, getNewAttributes
     * returns null instead of building attributes.
     */
    boolean cancel=false;
    /**
     * Supplies the style class names and their list renderer; it must be non-null before
     * initDialogFields runs, since that method dereferences it.
     */
    HTMLEditor htmlPanel;

    /** Creates new form SelectFormFieldPropertiesDialog */
    public SelectFormFieldPropertiesDialog(java.awt.Frame parent, boolean modal) {
        // Both constructors ignore the modal argument and always pass true, so setVisible(true)
        // blocks the caller until the dialog is hidden.
        super(parent,true);
        initComponents();
        // Registering as listener lets tableChanged enforce single selection; clearTable installs
        // a new model and repeats this registration.
        fieldValuesTable.getModel().addTableModelListener(this);
        // Column reordering is disabled because the handlers read cells with fixed view column
        // indexes (0 label, 1 selected, 2 value), which JTable.getValueAt interprets in view
        // order.
        fieldValuesTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Same setup as the Frame constructor, for a dialog owner.
     */
    public SelectFormFieldPropertiesDialog(java.awt.Dialog parent, boolean modal) {
        super(parent,true);
        initComponents();
        fieldValuesTable.getModel().addTableModelListener(this);
        fieldValuesTable.getTableHeader().setReorderingAllowed(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        multipleSelectionsLabel = new javax.swing.JLabel();
        heightTextField = new javax.swing.JTextField();
        fieldValuesScrollPanel = new javax.swing.JScrollPane();
        fieldValuesTable = new javax.swing.JTable();
        fieldNameLabel = new javax.swing.JLabel();
        fieldNameTextField = new javax.swing.JTextField();
        heightLabel = new javax.swing.JLabel();
        multipleSelectionsComboBox = new javax.swing.JComboBox();
        downButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        upButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        addButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        styleClassComboBox = new javax.swing.JComboBox();
        styleClassLabel = new javax.swing.JLabel();

        // With a null layout every component is placed by its setBounds pixel rectangle; the
        // dialog size itself is later fixed in setVisible.
        getContentPane().setLayout(null);

        setTitle("Drop Down Menu Properties");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        multipleSelectionsLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        multipleSelectionsLabel.setText("Allow multiple selection:");
        getContentPane().add(multipleSelectionsLabel);
        multipleSelectionsLabel.setBounds(120, 240, 120, 15);

        heightTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        heightTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                heightTextFieldActionPerformed(evt);
            }
        });

        getContentPane().add(heightTextField);
        heightTextField.setBounds(60, 240, 40, 20);

        // getColumnClass reports Boolean for column 1, which makes JTable render and edit it as a
        // check box, and String for the label and value columns.
        fieldValuesTable.setModel(new DefaultTableModel(
            new Object [][] { },
            new String [] {
                "Choice", "Selected", "Value"
            }
        ){
            // The static stringClass and booleanClass caches are filled by loadClass the first
            // time any model instance is built and reused afterwards.
            Class[] types = new Class [] {
                stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass,
                booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass,
                stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        fieldValuesScrollPanel.setViewportView(fieldValuesTable);

        getContentPane().add(fieldValuesScrollPanel);
        fieldValuesScrollPanel.setBounds(20, 60, 350, 150);

        fieldNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        fieldNameLabel.setText("Field name: ");
        getContentPane().add(fieldNameLabel);
        fieldNameLabel.setBounds(10, 30, 60, 15);

        fieldNameTextField.setFont(new java.awt.Font("Dialog", 0, 11));
        getContentPane().add(fieldNameTextField);
        fieldNameTextField.setBounds(80, 30, 290, 20);

        heightLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        heightLabel.setText("Height:");
        getContentPane().add(heightLabel);
        heightLabel.setBounds(20, 240, 40, 15);

        // The combo box is editable, so the user can type text other than No or Yes; only index 1
        // counts as multiple in getNewAttributes, and tableChanged only enforces single selection
        // at index 0.
        multipleSelectionsComboBox.setEditable(true);
        multipleSelectionsComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "No", "Yes" }));
        getContentPane().add(multipleSelectionsComboBox);
        multipleSelectionsComboBox.setBounds(250, 240, 50, 22);

        downButton.setFont(new java.awt.Font("Dialog", 0, 11));
        downButton.setText("Down");
        downButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        getContentPane().add(downButton);
        downButton.setBounds(390, 180, 81, 26);

        cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        getContentPane().add(cancelButton);
        cancelButton.setBounds(390, 310, 80, 25);

        modifyButton.setFont(new java.awt.Font("Dialog", 0, 11));
        modifyButton.setText("Modify");
        modifyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modifyButtonActionPerformed(evt);
            }
        });

        getContentPane().add(modifyButton);
        modifyButton.setBounds(390, 90, 81, 26);

        removeButton.setFont(new java.awt.Font("Dialog", 0, 11));
        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        getContentPane().add(removeButton);
        removeButton.setBounds(390, 120, 81, 26);

        upButton.setFont(new java.awt.Font("Dialog", 0, 11));
        upButton.setText("Up");
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        getContentPane().add(upButton);
        upButton.setBounds(390, 150, 81, 26);

        getContentPane().add(jSeparator1);
        jSeparator1.setBounds(20, 300, 450, 2);

        addButton.setFont(new java.awt.Font("Dialog", 0, 11));
        addButton.setText("Add item");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        getContentPane().add(addButton);
        addButton.setBounds(390, 60, 80, 25);

        okButton.setFont(new java.awt.Font("Dialog", 0, 11));
        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        // Pressing the mouse on Ok moves focus to it before the action event fires.
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                okButtonMousePressed(evt);
            }
        });

        getContentPane().add(okButton);
        okButton.setBounds(300, 310, 80, 25);

        // Editable so the user can type a class name that is not in the list supplied by
        // htmlPanel.
        styleClassComboBox.setEditable(true);
        getContentPane().add(styleClassComboBox);
        styleClassComboBox.setBounds(60, 270, 130, 20);

        styleClassLabel.setText("Style:");
        getContentPane().add(styleClassLabel);
        styleClassLabel.setBounds(20, 270, 70, 14);

        // The size pack computes here is replaced by the fixed size set in setVisible.
        pack();
    }//GEN-END:initComponents

    final void okButtonMousePressed(java.awt.event.MouseEvent evt) {
        okButton.requestFocus();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        cancel=true;
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        cancel=false;
    }

    /**
     * Moves only the first selected row one place down and keeps it selected. Example: with rows
     * 0..3 and row 1 selected, moveRow(1,1,2) puts it at index 2 and selects 2; with row 3
     * selected, 3+1<4 fails and nothing moves.
     */
    private void downButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int sel[]=fieldValuesTable.getSelectedRows();
        DefaultTableModel tableModel=(DefaultTableModel)fieldValuesTable.getModel();
        // Editing is stopped first so a half-typed value is committed to its row before the rows
        // shift; JTable's default String and Boolean editors are DefaultCellEditor subclasses,
        // which the cast relies on.
        if(fieldValuesTable.isEditing())
            ((DefaultCellEditor)fieldValuesTable.getCellEditor()).stopCellEditing();
        if(sel.length>0 && sel[0]+1<tableModel.getRowCount()){
            tableModel.moveRow(sel[0],sel[0],sel[0]+1);
            fieldValuesTable.setRowSelectionInterval(sel[0]+1,sel[0]+1);
        }
    }

    /**
     * Mirror of the Down handler: the first selected row moves one place up, and row 0 stays where
     * it is.
     */
    private void upButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int sel[]=fieldValuesTable.getSelectedRows();
        DefaultTableModel tableModel=(DefaultTableModel)fieldValuesTable.getModel();
        if(fieldValuesTable.isEditing())
            ((DefaultCellEditor)fieldValuesTable.getCellEditor()).stopCellEditing();
        if(sel.length>0 && sel[0]-1>=0){
            tableModel.moveRow(sel[0],sel[0],sel[0]-1);
            fieldValuesTable.setRowSelectionInterval(sel[0]-1,sel[0]-1);
        }
    }

    /**
     * Removes every selected row, one at a time, re-reading the selection after each removal
     * because JTable shifts the remaining selected indexes. Example: rows 1 and 3 selected, remove
     * 1, selection becomes {2}, remove 2, selection empty. The button is disabled while the loop
     * runs.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        removeButton.setEnabled(false);
        DefaultTableModel tableModel=(DefaultTableModel)fieldValuesTable.getModel();
        int sel[]=fieldValuesTable.getSelectedRows();
        while(sel!=null && sel.length>0){
            tableModel.removeRow(sel[0]);
            sel=fieldValuesTable.getSelectedRows();
        }
        removeButton.setEnabled(true);
    }

    private void modifyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Starts editing the label of the lead selected row; with no selection getSelectedRow
        // gives -1 and editCellAt returns false without editing.
        fieldValuesTable.editCellAt(fieldValuesTable.getSelectedRow(),0);
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ((DefaultTableModel)fieldValuesTable.getModel()).addRow(new Object[]{"",new Boolean(false),""});
    }

    private void heightTextFieldActionPerformed(java.awt.event.ActionEvent evt) {

    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        // Closing the window is treated the same as Cancel.
        cancel=true;
        setVisible(false);
    }

    /**
     * Every call forces a fixed 490x390 size; when showing, the dialog is centred on its parent.
     * Example: parent at x=100 with width 800 gives x = 100 + 400 - 245 = 255. The parent must be
     * showing on screen, because getLocationOnScreen throws otherwise.
     */
    public void setVisible(boolean b) {
        setSize(490,390);
        if(b){
            setLocation((int)(getParent().getLocationOnScreen().x+getParent().getBounds().getWidth()/2.0-getBounds().getWidth()/2.0),
            (int)(getParent().getLocationOnScreen().y+getParent().getBounds().getHeight()/2.0-getBounds().getHeight()/2.0));
        }
        super.setVisible(b);
    }

    /**
     * Discards all rows by installing a fresh empty model of the same shape; the listener must be
     * added again because it was attached to the old model.
     */
    private void clearTable(){
        fieldValuesTable.setModel(new DefaultTableModel(
            new Object [][] { },
            new String [] {
                "Choice", "Selected", "Value"
            }
        ){
            Class[] types = new Class [] {
                stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass,
                booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass,
                stringClass == null ? stringClass = loadClass("java.lang.String") : stringClass
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        fieldValuesTable.getModel().addTableModelListener(this);
        fieldValuesTable.getTableHeader().setReorderingAllowed(false);
    }

    public void initDialogFields(AttributeSet attribs){
        attributes=attribs;
        Enumeration attributeNames=attribs.getAttributeNames();
        clearTable();
        while(attributeNames.hasMoreElements()){
            attributeNames.nextElement();
        }
        // The options come from the ListModel stored under StyleConstants.ModelAttribute, each
        // element an Option that becomes one row (label, selected, value); without that attribute
        // the table stays empty.
        ListModel optionModel=(ListModel)attribs.getAttribute(StyleConstants.ModelAttribute);
        if(optionModel!=null){
            int size=optionModel.getSize();
            for(int i=0;i<size;i++){
                Option option=(Option)optionModel.getElementAt(i);
                ((DefaultTableModel)fieldValuesTable.getModel()).addRow(new Object[]{option.getLabel(),new Boolean(option.isSelected()),option.getValue()});
            }
        }
        // Each field is filled when its attribute is present and otherwise cleared, so values from
        // an earlier use of the same dialog do not carry over.
        String formFieldName=(String)attribs.getAttribute(HTML.Attribute.NAME);
        if(formFieldName!=null && attributes.containsAttribute(HTML.Attribute.NAME,formFieldName))
            fieldNameTextField.setText(formFieldName);
        else
            fieldNameTextField.setText("");
        String formFieldSize=(String)attribs.getAttribute(HTML.Attribute.SIZE);
        if(formFieldSize!=null && attributes.containsAttribute(HTML.Attribute.SIZE,formFieldSize))
            heightTextField.setText(formFieldSize);
        else
            heightTextField.setText("");
        // Any value under MULTIPLE maps to Yes; its absence maps to No.
        String fieldType=(String)attribs.getAttribute(HTML.Attribute.MULTIPLE);
        if(fieldType!=null && attributes.containsAttribute(HTML.Attribute.MULTIPLE,fieldType))
            multipleSelectionsComboBox.setSelectedItem("Yes");
        else
            multipleSelectionsComboBox.setSelectedItem("No");
        // The class list is reloaded from htmlPanel on every call; index -1 below shows no class
        // selected.
        styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
        String styleClass=(String)attribs.getAttribute(HTML.Attribute.CLASS);
        if(styleClass!=null && attributes.containsAttribute(HTML.Attribute.CLASS,styleClass))
            styleClassComboBox.setSelectedItem(styleClass);
        else
            styleClassComboBox.setSelectedIndex(-1);
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
        okButton.requestFocus();
    }

    /**
     * Returns null if the user cancelled; otherwise the result is a copy of the attributes given
     * to initDialogFields with the edited entries added or removed.
     */
    public AttributeSet getNewAttributes(){
        if(cancel)
            return null;
        // A cell still being edited is committed first, so text typed just before pressing Ok is
        // included.
        if(fieldValuesTable.isEditing())
            ((DefaultCellEditor)fieldValuesTable.getCellEditor()).stopCellEditing();
        SimpleAttributeSet newAttribs=new SimpleAttributeSet(attributes);
        // Only index 1 (Yes) writes MULTIPLE, with the selected item itself as its value; anything
        // else removes it.
        if(multipleSelectionsComboBox.getSelectedIndex()==1)
            newAttribs.addAttribute(HTML.Attribute.MULTIPLE,multipleSelectionsComboBox.getSelectedItem());
        else
            newAttribs.removeAttribute(HTML.Attribute.MULTIPLE);
        // NAME is always written, even as an empty string.
        newAttribs.addAttribute(HTML.Attribute.NAME,fieldNameTextField.getText());
        // The height text is stored as typed without checking that it is a number; an empty field
        // removes SIZE.
        if(!heightTextField.getText().equals(""))
            newAttribs.addAttribute(HTML.Attribute.SIZE,heightTextField.getText());
        else
            newAttribs.removeAttribute(HTML.Attribute.SIZE);
        // The option model is rebuilt in table row order, so Up and Down change the order of the
        // options. Example: row ("Red", true, "r") becomes an Option with VALUE "r", SELECTED true
        // and label "Red"; unchecked rows get no SELECTED attribute.
        DefaultComboBoxModel optionModel=new DefaultComboBoxModel();
        for(int i=0;i<fieldValuesTable.getRowCount();i++){
            String label=(String)fieldValuesTable.getValueAt(i,0);
            boolean currSelValue=((Boolean)fieldValuesTable.getValueAt(i,1)).booleanValue();
            String value=(String)fieldValuesTable.getValueAt(i,2);
            SimpleAttributeSet newOptionAttibs=new SimpleAttributeSet();
            newOptionAttibs.addAttribute(HTML.Attribute.VALUE,value);
            if(currSelValue)
                newOptionAttibs.addAttribute(HTML.Attribute.SELECTED,new Boolean(currSelValue));
            Option newOption=new Option(newOptionAttibs);
            newOption.setLabel(label);
            optionModel.addElement(newOption);
        }
        // Replaces whatever option model the copied attributes carried.
        newAttribs.addAttribute(StyleConstants.ModelAttribute,optionModel);
        // A non-null, non-empty selected or typed class is written; otherwise CLASS is removed.
        if(styleClassComboBox.getSelectedItem()!=null && !styleClassComboBox.getSelectedItem().equals(""))
            newAttribs.addAttribute(HTML.Attribute.CLASS,styleClassComboBox.getSelectedItem());
        else
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        return newAttribs;
    }

    public void initFileDialog(JFileChooser fileCh){
        fileChooser=fileCh;
    }

    /**
     * Makes the Selected column behave like radio buttons when multiple selection is No (index 0).
     * Only updates in column 1 pass the checks, so row inserts and removals are ignored. When a
     * row becomes checked every other checked row is cleared; each clear fires another update with
     * false, which does nothing, so the recursion stops there. Example: A checked, user checks C,
     * A is set to false.
     */
    public void tableChanged(TableModelEvent e) {
        if(multipleSelectionsComboBox.getSelectedIndex()!=0)
            return;
        if(e.getColumn()!=1)
            return;
        if(e.getType()!=e.UPDATE)
            return;
        boolean value=((Boolean)fieldValuesTable.getValueAt(e.getFirstRow(),e.getColumn())).booleanValue();
        if(value){
            for(int i=0;i<fieldValuesTable.getRowCount();i++){
                boolean currValue=((Boolean)fieldValuesTable.getValueAt(i,e.getColumn())).booleanValue();
                if(currValue && i!=e.getFirstRow())
                    fieldValuesTable.setValueAt(new Boolean(false),i,e.getColumn());
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the call
     * can sit inside the table model's field initializers.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
            }catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
            }
    }

    /**
     * Lazily filled class caches shared by every table model this class builds.
     */
    private static Class stringClass;
    private static Class booleanClass;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel multipleSelectionsLabel;
    private javax.swing.JComboBox multipleSelectionsComboBox;
    private javax.swing.JComboBox styleClassComboBox;
    private javax.swing.JLabel styleClassLabel;
    private javax.swing.JTable fieldValuesTable;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton upButton;
    private javax.swing.JButton downButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JTextField fieldNameTextField;
    private javax.swing.JScrollPane fieldValuesScrollPanel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel fieldNameLabel;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JTextField heightTextField;
    // End of variables declaration//GEN-END:variables

}
