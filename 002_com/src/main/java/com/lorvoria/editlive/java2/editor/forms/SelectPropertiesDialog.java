/*
 * Builds a modal dialog for a select form element, with name, size, tab index and a multiple
 * checkbox. It also has a three-column table of options built from the ListModel stored in the
 * settings map under StyleConstants.ModelAttribute; the columns hold the Option itself, a Boolean
 * selected flag and a value string. The Add, Remove, Up and Down buttons change rows through
 * SelectDialogTableModel, and valueChanged enables or disables them from the selected row.
 * getSettings writes the fields back into the same map and replaces the model with a fresh one.
 * That model is a list model when multiple is ticked or size is above 1, and a combo box model
 * otherwise, and it is filled with a rebuilt Option for each table row.
 */
package com.lorvoria.editlive.java2.editor.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.DialogSettingsUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

public class SelectPropertiesDialog extends OkCancelDialogBase implements ListSelectionListener {

    private JLabel lblName = new JLabel(Languages.getString(1267));
    private JTextField jtextName = JComponentFactory.createTextField();
    private JLabel lblSize = new JLabel(Languages.getString(72));
    private JTextField jtextSize = JComponentFactory.createTextField();
    private JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    private JTextField jtextTabIndex = JComponentFactory.createTextField();
    private JLabel lblMulti = new JLabel(Languages.getString(1288));
    private JCheckBox jcheckMulti = new JCheckBox();

    private JTable jtableOptions = new JTable();
    private JScrollPane jscrollOptions = new JScrollPane(jtableOptions);
    private JButton btnAdd = new JButton(Languages.getString(1052) + "...");
    private JButton btnRemove = new JButton(Languages.getString(844));
    private JButton btnUp = new JButton(Languages.getString(837));
    private JButton btnDown = new JButton(Languages.getString(838));
    private WholeNumberDocument wholeNumberDocument1 = new WholeNumberDocument();
    private WholeNumberDocument wholeNumberDocument2 = new WholeNumberDocument();
    /**
     * The same map passed to the constructor; getSettings mutates and returns it.
     */
    private Map _settings;
    
    private static final Log log = LogFactory.getLog(SelectPropertiesDialog.class);

    /**
     * Class constructor.
     * @param owner - the parent frame of this dialog.
     * @param settings - the attributes of the select tag.
     */
    public SelectPropertiesDialog(Frame owner, Map settings) {
        super(owner, Languages.getString(1287));
        init(settings);
    }

    
    /**
     * Listeners, layout and packing are all done before applySettings. As a result, the table
     * model, its editors and the selection listener are installed only after the dialog is packed.
     */
    private void init(Map settings) {
        _settings = settings;
        setResizable(false);
        setModal(true);

        // A preferred height of 0 leaves the table's height to the four button rows it spans
        // beside it.
        jscrollOptions.setPreferredSize(new Dimension(300, 0));

        jtextTabIndex.setDocument(wholeNumberDocument1);
        jtextSize.setDocument(wholeNumberDocument2);

        // Only one row can be selected at a time. Cell selection is on with column selection off,
        // so clicks still select a whole row while tracking the column.
        jtableOptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtableOptions.setCellSelectionEnabled(true);
        jtableOptions.setColumnSelectionAllowed(false);

        //create listeners
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each button first stops any cell edit, so a pending edit is committed before
                // rows are added, removed or moved.
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }
                int index = jtableOptions.getSelectedRow();
                ((SelectDialogTableModel)jtableOptions.getModel()).removeRow(jtableOptions.getSelectedRow());
                // This keeps the selection near the removed row. For example, with three rows,
                // removing row 2 leaves two rows and min(2, 1) selects row 1. Removing the only
                // row gives -1, so nothing is selected and valueChanged disables the buttons.
                index = Math.min(index, jtableOptions.getRowCount() - 1);
                if (index >= 0) {
                    jtableOptions.changeSelection(index, 0, false, false);
                }
            }
        });
        // Remove, Up and Down start disabled; valueChanged turns them on once a row is selected.
        btnRemove.setEnabled(false);

        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }
                ((SelectDialogTableModel)jtableOptions.getModel()).moveRow(jtableOptions.getSelectedRow(), 
                                                                                      jtableOptions.getSelectedRow(), 
                                                                                      jtableOptions.getSelectedRow() - 1);
                jtableOptions.changeSelection(jtableOptions.getSelectedRow() - 1, 
                                              jtableOptions.getSelectedColumn(), 
                                              false, false);
            }
                });
        btnUp.setEnabled(false);

        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }
                ((SelectDialogTableModel)jtableOptions.getModel()).moveRow(jtableOptions.getSelectedRow(),
                                                                                      jtableOptions.getSelectedRow(), 
                                                                                      jtableOptions.getSelectedRow() + 1);
                jtableOptions.changeSelection(jtableOptions.getSelectedRow() + 1, 
                                              jtableOptions.getSelectedColumn(), 
                                              false, false);
            }
        });
        btnDown.setEnabled(false);

        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (jtableOptions.isEditing()) {
                    jtableOptions.getCellEditor().stopCellEditing();
                }
                // A new row is built in column order: an Option with no attributes and an empty
                // label, false for selected, and an empty value. The new last row is then selected
                // so it can be edited at once.
                Option o = new Option(new SimpleAttributeSet());
                o.setLabel("");
                Vector v = new Vector(3);
                v.add(o);
                v.add(new Boolean(false));
                v.add("");
                ((SelectDialogTableModel)jtableOptions.getModel()).addRow(v);
                jtableOptions.changeSelection(jtableOptions.getRowCount() - 1, 0, false, false);
            }
        });

        jcheckMulti.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only unticking multiple acts here. If more than one row is marked selected, all
                // rows are cleared, not just the extras. For example, two of three rows ticked
                // leaves none ticked, while a single ticked row is kept. Editing is stopped first
                // so a pending checkbox edit is counted.
                if (!jcheckMulti.isSelected()) {
                    SelectDialogTableModel model = (SelectDialogTableModel) jtableOptions.getModel();
                    if (jtableOptions.isEditing()) {
                        jtableOptions.getCellEditor().stopCellEditing();
                    }
                    int selectedCount = 0;
                    for (int i = 0; i < model.getRowCount(); i++) {
                        boolean selected = ((Boolean)(model.getValueAt(i, 1))).booleanValue();
                        if (selected == true) {
                            selectedCount++;
                        }
                    }
                    if (selectedCount > 1) {
                        for (int i = 0; i < model.getRowCount(); i++) {
                            model.setValueAt(new Boolean(false), i, 1);
                        }
                    }
                }
            }
        });

        JPanel panelMulti = new JPanel();
        panelMulti.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));

        panelMulti.add(lblMulti);
        panelMulti.add(Box.createHorizontalStrut(8));
        panelMulti.add(jcheckMulti);

        //apply properties
        jtextSize.setColumns(3);
        jtextTabIndex.setColumns(3);
        jtextName.setColumns(3);

        //layout the dialog
        Container contentPane = getContentPane();
        
        // Rows are ended by REMAINDER gridwidth. The table spans four rows so the Add, Remove, Up
        // and Down buttons stack beside it.
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        
        //first row
        gbc.insets.top = 14;
        gbc.insets.left = 20;
        contentPane.add(lblName, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        contentPane.add(jtextName, gbc);

        //second row
        gbc.gridwidth = 2;
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 8;
        gbc.insets.left = 20;
        contentPane.add(jscrollOptions, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        contentPane.add(btnAdd, gbc);
        contentPane.add(btnRemove, gbc);
        contentPane.add(btnUp, gbc);
        contentPane.add(btnDown, gbc);

        //third row
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        // fill NONE keeps the size and tab index fields at their three-column width instead of
        // stretching across the row.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblSize, gbc);

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        contentPane.add(jtextSize, gbc);

        //fourth row
        gbc.gridwidth = 1;
        gbc.insets.left = 20;
        gbc.insets.right = 0;
        contentPane.add(lblTabIndex, gbc);
        
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.left = 8;
        gbc.insets.right = 20;
        contentPane.add(jtextTabIndex, gbc);

        //fifth row
        gbc.insets.left = 20;
        contentPane.add(panelMulti, gbc);

        //sixth row
        DialogLayoutUtils.layoutOkCancelPanel(gbc, contentPane, initialiseAndCreateButtons());

        UIUtils.setModalPackAndPosition(this);
        
        //pass the select tag properties to this dialog to
        //pre-fill fields
        applySettings(settings);
        
    }

    /**
     * Only NAME, SIZE and tabindex are copied as text. For MULTIPLE, the key's presence alone
     * ticks the box, whatever its value. Tab index uses the plain string key "tabindex" rather
     * than an HTML.Attribute constant.
     */
    private void applySettings(Map settings) {
        if (settings.containsKey(HTML.Attribute.NAME)) {
            jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }
        if (settings.containsKey(HTML.Attribute.SIZE)) {
            jtextSize.setText(settings.get(HTML.Attribute.SIZE).toString());
        }
        if (settings.containsKey(HTML.Attribute.MULTIPLE)) {
            jcheckMulti.setSelected(true);
        }
        if (settings.containsKey("tabindex")) {
            jtextTabIndex.setText(settings.get("tabindex").toString());
        }
        // ModelAttribute must hold a ListModel whose elements are Option objects, because
        // getTableModel casts each element.
        jtableOptions.setModel(getTableModel((ListModel)settings.get(StyleConstants.ModelAttribute)));
        SelectPropertiesCellEditor editor = new SelectPropertiesCellEditor();
        // A throwaway Option is passed to the editor only to measure the text field, so rows are
        // tall enough for in-place editing.
        Component comp = editor.getTableCellEditorComponent(jtableOptions, new Option(new SimpleAttributeSet()), false, 1, 1);
        jtableOptions.setRowHeight(comp.getPreferredSize().height);
        jtableOptions.setDefaultEditor(Option.class, editor);
        // JTable's default editor for Object is a DefaultCellEditor. Setting its click count to 1
        // lets a single click start editing cells that use it.
        DefaultCellEditor def = (DefaultCellEditor)jtableOptions.getDefaultEditor(Object.class);
        def.setClickCountToStart(1);
        // The listener is added only after the model is set, so valueChanged always sees the
        // table's final model.
        jtableOptions.getSelectionModel().addListSelectionListener(this);
        
    }

    /**
     * The map is mutated in place and returned. Unticked multiple and empty tab index store null
     * under their keys rather than removing them.
     */
    public Map getSettings() {
        DialogSettingsUtils.getNameFromField(jtextName, _settings);

        DialogSettingsUtils.getSizeFromField(jtextSize, _settings);
        
        if (jcheckMulti.isSelected()) {
            _settings.put(HTML.Attribute.MULTIPLE, "");
        } else {
            _settings.put(HTML.Attribute.MULTIPLE, null);
        }

        if (!jtextTabIndex.getText().equals("")) {
            _settings.put("tabindex", jtextTabIndex.getText());
        } else {
            _settings.put("tabindex", null);
        }

        SelectDialogTableModel model = (SelectDialogTableModel)jtableOptions.getModel();
        // Editing is stopped before the rows are read, so text still being typed into a cell is
        // included.
        if (jtableOptions.isEditing()) {
            jtableOptions.getCellEditor().stopCellEditing();
        }

        // The size defaults to 1 when the field is empty or unparsable, including numbers too
        // large for an int. For example, "4" gives a list model, while an empty size with multiple
        // unticked gives a combo box model.
        int size = 1;

        if (!jtextSize.getText().equals("")) {
            try {
                size = Integer.parseInt(jtextSize.getText());
            } catch (NumberFormatException e) {
                log.debug("Invalid size.  Defaulting to 1.");
            }
        }
            
        
        AbstractListModel newModel;
        if (jcheckMulti.isSelected() || size > 1) {
            newModel = createOptionListModel();
        } else {
            newModel = createOptionComboBoxModel();
        }
        // The old model in the map is replaced, not updated, so options only reach the result
        // through the loop below.
        _settings.put(StyleConstants.ModelAttribute, newModel);

        // Reads back the model just stored, so htmlModel is newModel.
        Object htmlModel = _settings.get(StyleConstants.ModelAttribute);
                        
        for (int i = 0; i < model.getRowCount(); i++) {
            Option o1 = (Option)model.getValueAt(i, 0);
            // Each row's Option attributes are copied into a new set, which then gets SELECTED and
            // VALUE set or removed from the row's checkbox and value cells. The label is carried
            // over separately, because the cell editor stored edits as the old Option's label.
            SimpleAttributeSet set = new SimpleAttributeSet(o1.getAttributes());
            boolean selected = ((Boolean)(model.getValueAt(i, 1))).booleanValue();
            if (selected) {
                set.addAttribute(HTML.Attribute.SELECTED, "selected");
            } else {
                set.removeAttribute(HTML.Attribute.SELECTED);
            }
            String value = model.getValueAt(i, 2).toString();
            if (!value.equalsIgnoreCase("")) {
                set.addAttribute(HTML.Attribute.VALUE, value);
            } else {
                set.removeAttribute(HTML.Attribute.VALUE);
            }
            String label = o1.getLabel();
            o1 = new Option(set);
            o1.setLabel(label);

            // Elements are added in row order, so element index i matches row i, which the list
            // branch uses to mark the selection. In the combo branch, if several rows are ticked,
            // the last one becomes the selected item. Any other model type only logs an error and
            // drops the option.
            if (_settings.get(StyleConstants.ModelAttribute) instanceof DefaultListModel) {
                ((DefaultListModel) htmlModel).addElement(o1);
                // isSelected reflects the SELECTED attribute set on this Option's attribute set
                // above.
                if (o1.isSelected()) {
                    ((ListSelectionModel)htmlModel).addSelectionInterval(i,i);
                }
            } else if (_settings.get(StyleConstants.ModelAttribute) instanceof DefaultComboBoxModel){
                ((DefaultComboBoxModel)htmlModel).addElement(o1);
                if (o1.isSelected()) {
                    ((DefaultComboBoxModel)htmlModel).setSelectedItem(o1);
                }
            } else {
                log.error("Unable to add OPTION to SELECT model.");
            }
            
        }

        return _settings;
    }

    private AbstractListModel createOptionComboBoxModel() {
        DefaultComboBoxModel newModel = null;
        // OptionComboBoxModel is not public, so it is created by reflection
        try {
            // Reflection may fail on runtimes that deny access; the error is printed and a plain
            // combo box model is used instead.
            Class c = Class.forName("javax.swing.text.html.OptionComboBoxModel");
            // A null argument to these varargs calls means no parameters, so this looks up and
            // calls the no-argument constructor.
            Constructor con = c.getDeclaredConstructor(null);
            con.setAccessible(true);
            newModel = (DefaultComboBoxModel) con.newInstance(null);
        } catch (Exception e) {
            e.printStackTrace();
            newModel = new DefaultComboBoxModel();
        }
        return newModel;
    }
    
    private AbstractListModel createOptionListModel() {
        return new LorvoriaOptionListModel();
    }

    private TableModel getTableModel(ListModel list) {
        // The column names are fixed literals, and the column order must match the row vectors
        // built below and in the Add action.
        Vector colNames = new Vector(3);
        colNames.add("Choice");
        colNames.add("Selected");
        colNames.add("Value");

        Vector data = new Vector(list.getSize());

        for (int i = 0; i < list.getSize(); i++) {
            Vector v = new Vector(1);
            Option o = (Option)list.getElementAt(i);
            v.add(o);
            v.add(new Boolean(o.isSelected()));
            // Option.getValue falls back to the label when no VALUE attribute is set. Checking the
            // attribute first keeps that label out of the Value column, so an option without a
            // value shows "" there.
            if (o.getAttributes().getAttribute(HTML.Attribute.VALUE) != null) {
                v.add(o.getValue());
            } else {
                v.add("");
            }
            data.add(v);
        }

        return new SelectDialogTableModel(data, colNames, jcheckMulti);
    }

    /**
     * This enables buttons from the selected row's position. For example, with three rows, row 0
     * enables Remove and Down, row 2 enables Remove and Up, and a single row enables only Remove.
     */
    public void valueChanged(ListSelectionEvent e) {
        int selectedRow = jtableOptions.getSelectedRow();
        if (selectedRow == -1) {
            btnRemove.setEnabled(false);
            btnUp.setEnabled(false);
            btnDown.setEnabled(false);
        } else {
            btnRemove.setEnabled(true);
            if (selectedRow != 0) {
                btnUp.setEnabled(true);
            } else {
                btnUp.setEnabled(false);
            }
            if (selectedRow != jtableOptions.getRowCount() - 1) {
                btnDown.setEnabled(true);
            } else {
                btnDown.setEnabled(false);
            }
        }
    }
}
