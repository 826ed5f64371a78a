package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;

/**
 * number spinner to use as a cell editor
 */
public class NumberSpinnerCellEditor extends DefaultCellEditor
{
    // member vars
    private Application application;
    private JSpinner spinner;
    private SpinnerNumberModel spinnerModel;
    private int min;
    private int max;

    /**
     * constructor to use the spinner
     * @param application
     * @param min
     * @param max
     */
    public NumberSpinnerCellEditor(Application application, int min, int max)
    {
        // DefaultCellEditor needs an editor component; the combo box only satisfies the
        // constructor and is replaced by the spinner below.
        super(new JComboBox()); // passes an effectivly dummy object in order not to break stuff

        // set sizes
        this.max = max;
        this.min = min;

        // store thhe access to the application
        this.application = application;

        // create the spinner and its model
        spinnerModel = new  SpinnerNumberModel(min, min, max, 1);
        // The model starts at min with step 1; min must not exceed max or the model rejects the
        // range.
        spinner = new JSpinner(spinnerModel);

        // add the spinner to the editor component
        editorComponent = spinner;

        // add color border to the spinner
        setBorderColor(Color.blue);

        // set size of spinner to smaller font
        spinner.setFont(new Font("SansSerif",Font.PLAIN,11));
    }

    /**
     * return the spinner
     * @return
     */
    public JSpinner getSpinner()
    {
        return spinner;
    }

    /**
     * get the spinner model
     * @return
     */
    public SpinnerNumberModel getSpinnerModel()
    {
        return spinnerModel;
    }

    /**
     * get the result from the editor, returns an integer always
     * @return
     */
    public Object getCellEditorValue()
    {
        // commit the data in the data model
        try
        {
            // Commits text typed but not yet committed; on a parse error the last valid model
            // value stays.
            spinner.commitEdit();
        } catch (ParseException ex)
        { }

        // return the result
        if (!(spinnerModel.getValue() instanceof Integer))
        {
            // Falls back to min so callers always receive an Integer.
            return new Integer(min);
        } else
        {
            return spinnerModel.getValue();
        }
    }

    /**
     * return the component to be used for editing
     * @param table
     * @param value
     * @param isSelected
     * @param row
     * @param column
     * @return
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // set the value into the editor
        if (value != null && value instanceof Integer)
        {
            // An Integer outside min..max makes the model throw, since setValue checks the bounds.
            spinnerModel.setValue(value);
        } else if (value != null)
        {
            // try to translate into integer reprsentation
            String s = value.toString();
            try
            {
                // Non-Integer values are parsed from their text, so the string "7" becomes 7;
                // unparsable text falls back to min.
                Integer ii = Integer.parseInt(s);
                spinnerModel.setValue(ii);
            } catch (NumberFormatException ex)
            {
                spinnerModel.setValue(new Integer(min));
            }
        } else
        {
            // A null cell starts the spinner at min.
            spinnerModel.setValue(new Integer(min));
        }

        // get the editor
        JComponent ed = spinner.getEditor();

        // pre select the edit text
        if (value != null && ed instanceof JSpinner.DefaultEditor)
        {
            // Selecting the whole text lets typing replace the old number instead of appending to
            // it.
            JTextField tf    = ((JSpinner.DefaultEditor)ed).getTextField();
            tf.selectAll();
        }

        // return the editor component
        return spinner;
    }

    /**
     * overridden to always select the cell
     * @param e
     * @return
     */
    public boolean shouldSelectCell(EventObject e)
    {
        return true;
    }

    /**
     * update data when stopping the editor
     * @return
     */
    public boolean stopCellEditing()
    {
        // commit the data in the data model
        try
        {
            // Commits typed text before the value is read, so Enter or focus change keeps what the
            // user typed.
            spinner.commitEdit();
        } catch (ParseException ex)
        { }

        // do the super thing
        return super.stopCellEditing();
    }

    /**
     * set the border to a particular color
     * @param clr
     */
    public void setBorderColor(Color clr)
    {
        // A 1 pixel line plus 1 pixel of horizontal padding inside it.
        Border line = BorderFactory.createLineBorder(clr,1);
        Border empty = BorderFactory.createEmptyBorder(0,1,0,1);
        spinner.setBorder(BorderFactory.createCompoundBorder(line, empty));
    }

    /**
     * overridden
     * @param evt
     * @return
     */
    public boolean isCellEditable(EventObject evt)
    {
        return true;
    }
}
