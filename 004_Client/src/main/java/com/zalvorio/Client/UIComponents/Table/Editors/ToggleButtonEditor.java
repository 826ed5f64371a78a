package com.zalvorio.Client.UIComponents.Table.Editors;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * simple toggle buttion editor for a boolean cell
 */
public class ToggleButtonEditor extends DefaultCellEditor implements ActionListener
{
    // class vars
    protected JButton button;
    protected String label;
    protected boolean isPushed;

    // member vars
    private Icon offIcon;
    private Icon onIcon;
    private String toolTip;
    private JTable table = null;
    private int row = -1;
    private int col = -1;
    private boolean focusOnTable = true;
    /**
     * Extra listeners receive "beforeEditStopped" and "afterEditStopped" around each click.
     */
    private Vector<ActionListener> listeners = new Vector<ActionListener>();

    /**
     * constructor
     * @param offIcon
     * @param onIcon
     */
    public ToggleButtonEditor(Icon offIcon, Icon onIcon)
    {
        this(null,offIcon,onIcon);
    }

    /**
     * constructor
     * @param text
     * @param offIcon
     * @param onIcon
     */
    public ToggleButtonEditor(String text, Icon offIcon, Icon onIcon)
    {
        // We must specify something when we call super.
        super(new JCheckBox());
        this.offIcon = offIcon;
        this.onIcon = onIcon;
        button = new JButton(text);
        button.setOpaque(true);
        button.addActionListener(this);
    }

    /**
     * do this when button is pressed
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        // switch focus to allow editing values
        processActionListeners("beforeEditStopped");
        // Moving focus off the button before stopping the edit lets the table take the value.
        getButton().transferFocus();
        // Stopping the edit reads getCellEditorValue, so the cell receives TRUE for this click.
        fireEditingStopped();
        if (table != null)
        {
            if (isFocusOnTable())
            {
                // After editing, focus and the selection go back to the cell that was clicked.
                table.requestFocusInWindow();
            }
            if (row >= 0)
            {
                table.setRowSelectionInterval(row, row);
            }
            if (col >= 0)
            {
                table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
            }
        }
        processActionListeners("afterEditStopped");
    }

    /**
     * add listener
     * @param list
     */
    public void addActionListener(ActionListener list)
    {
        listeners.addElement(list);
    }

    /**
     * remove listener
     * @param list
     */
    public void removeActionListener(ActionListener list)
    {
        listeners.removeElement(list);
    }

    /**
     * process currently registrered action listeners
     * @param command
     */
    private void processActionListeners(String command)
    {
        for (ActionListener list : listeners)
        {
            // A new event per listener, always with id 0.
            ActionEvent e = new ActionEvent(this,0,command);
            list.actionPerformed(e);
        }
    }



    /**
     * set tooltip for the button
     * @param text
     */
    public void setTooltipText(String text)
    {
        toolTip = text;
        button.setToolTipText(text);
    }

    /**
     * return the button component itself
     * @return
     */
    public JButton getButton()
    {
        return button;
    }

    /**
     * get the button tocontrol how its looking
     * @param table
     * @param value
     * @param isSelected
     * @param row
     * @param column
     * @return
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
         // remember table infor and use it later in the action listener
        this.table = table;
        this.row = row;
        this.col = column;

        // just use some settings indicating if selected or something
        if (isSelected) {
              button.setForeground(table.getSelectionForeground());
              button.setBackground(table.getSelectionBackground());
          } else{
              button.setForeground(table.getForeground());
              button.setBackground(table.getBackground());
          }

        // translate the value into an boolean !
        if ((value != null) && (value instanceof Boolean))
        {
            Boolean b = (Boolean) value;
            // Non-Boolean or null values show no icon.
            button.setIcon(b.booleanValue() ? onIcon : offIcon);
        } else
        {
            button.setIcon(null);
        }

        // set tool tip if we have any
        if (toolTip != null)
        {
            button.setToolTipText(toolTip);
        }

        // mark the button as pushed
        isPushed = true;

        // return
        return button;
    }

    /**
     * return the new value of the cell editor
     * @return
     */
    public Object getCellEditorValue() {
        if (isPushed) {
        }
        // return whether the button was pushed
        Boolean ret = new Boolean(isPushed);
        // The flag is reset after reading, so a second read returns FALSE.
        isPushed = false;
        return ret;
      }

      /**
       * overridden
       * @return
       */
    public boolean stopCellEditing() {
        isPushed = false;
        return super.stopCellEditing();
      }

      /**
       * overridden
       */
    protected void fireEditingStopped() {
        super.fireEditingStopped();
      }

    /**
     * get if table is focussed
     * @return
     */
    public boolean isFocusOnTable()
    {
        return focusOnTable;
    }

    /**
     * set if table should be focussed
     * @param focusOnTable
     */
    public void setFocusOnTable(boolean focusOnTable)
    {
        this.focusOnTable = focusOnTable;
    }
}
