package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * select email dialog , as far as java does modal ther use of this class has to be instantiated as modal
 */
public class eMailListCellEditorPanel extends DialogCellEditorPanel implements FocusListener, ListSelectionListener, MouseListener
{
    // member vars
    private BaseTable table;
    private eMailListTableModel tableModel;
    private String initialEmail = "";
    private int rowToSelect = 0;

    /**
     * constructor
     * @param application
     */
    public eMailListCellEditorPanel(Application application)
    {
        super(application);
        setBorder(BorderFactory.createLineBorder(Color.lightGray,1));
        setLayout(new BorderLayout());

        // create table model
        tableModel = new eMailListTableModel(application);

        // create table
        table = new BaseTable(tableModel);

        // create assembly
        BaseTableAssembly assembly = new BaseTableAssembly(application, table);
        assembly.remove(assembly.getToolBar());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setRowHeight(20);
        table.setPreferredHeight(140);

        // add listener on table selection
        table.getSelectionModel().addListSelectionListener(this);
        table.addFocusListener(this);
        table.addMouseListener(this);

        // add assembly to this panel
        add(assembly, BorderLayout.WEST);
    }

    /**
     * fill data in the dlg
     * @param users
     */
    public void setUsers(Vector<User> users)
    {
        // if true - the editor cannot work !
        if (users == null)
        {
            tableModel.setUsers(new Vector<User>());
        } else
        {
            tableModel.setUsers(users);
        }
    }

    /**
     * overridden
     * @param data
     */
    @Override
    public void setData(Object data)
    {
        // set the initail data as to be selected
        if ((data != null) && (data.toString() != null))
        {
            // Any value is matched by its text against each user's e-mail, trimmed and ignoring
            // case.
            initialEmail = data.toString();
            // With no match the first row is selected.
            rowToSelect = 0;
            // search for the corresponding user
            int row = 0;
            // setUsers must come before setData, since the search runs over the current list.
            for (User u : tableModel.getUsers())
            {
                if (u.getUserEMail().trim().equalsIgnoreCase(initialEmail.trim()) )
                {
                    rowToSelect = row;
                    break;
                }
                row++;
            }

        } else
        {
            // A null value clears the initial address, but rowToSelect keeps its previous value.
            initialEmail = "";
        }
    }

    /**
     * overridden - this is done by the focus and event stuff
     */
    public void updateData()
    {

    }

    /**
     * overridden
     * @return
     */
    public String getToolTip()
    {
        return getApplication().getLocalName("Select e-mail address");
    }

    /**
     * overridden
     * @return
     */
    public Object getData()
    {
        // An empty string means no address chosen.
        if (tableModel.getUsers().size() == 0) return "";
        if ((table.getSelectedRow() < 0) || (table.getSelectedRow() >= tableModel.getUsers().size())) return "";

        // if just a single item return only its string
        if (table.getSelectedRowCount() == 1)
        {
            // Column 1 holds the e-mail address.
            return tableModel.getValueAt(table.getSelectedRow(), 1).toString();
        } else
        {
            // count only the ones with contents
            List<String> emails = new ArrayList<String>();
            // For several rows a List of non-blank addresses is returned instead of a String, so
            // callers must handle both types.
            for (int r : table.getSelectedRows())
            {
                String email = tableModel.getValueAt(r, 1).toString().trim();
                if (email.length() != 0)
                {
                    emails.add(email);
                }
            }

            // return the whole set, if to many items are selected, return a list of them
            return emails;
        }
    }

    /**
     * overridden
     * @return
     */
    public String toString()
    {
        return initialEmail;
    }


    /**
     * overridden
     * @param dlg
     */
    @Override
    public void setDialog(StdDialog dlg)
    {
        super.setDialog(dlg);
        dlg.setFocusComponentOnOpen(table);
    }

    /**
     * when focus gained make the row visible
     * @param e
     */
    public void focusGained(FocusEvent e)
    {
        // Selects and scrolls to the initial row each time the table gains focus.
        table.setSelectedCell(rowToSelect,0);
        table.setRowVisible(rowToSelect);
        setDialogButtons();
    }

    /**
     * overridden
     * @param e
     */
    public void focusLost(FocusEvent e)
    {
    }

    /**
     * set dialog button state
     */
    private void setDialogButtons()
    {
        if (getDialog() == null) return;
        getDialog().getOkButton().setEnabled(true);
        if (tableModel.getUsers().size() == 0)
        {
            getDialog().getOkButton().setEnabled(false);
        }
        if ((table.getSelectedRow() < 0) || (table.getSelectedRow() >= tableModel.getUsers().size()))
        {
            getDialog().getOkButton().setEnabled(false);
        }
    }

    /**
     * overridden
     * @param listSelectionEvent
     */
    public void valueChanged(ListSelectionEvent listSelectionEvent)
    {
        setDialogButtons();
    }

    // not required
    public void mouseReleased(MouseEvent mouseEvent)
    { }
    public void mousePressed(MouseEvent mouseEvent)
    { }
    public void mouseExited(MouseEvent mouseEvent)
    { }
    public void mouseEntered(MouseEvent mouseEvent)
    { }

    /**
     * overridden to allow double click in the table
     * @param mouseEvent
     */
    public void mouseClicked(MouseEvent mouseEvent)
    {
        // Double click confirms only when OK is enabled; a dialog must already be set.
        if ((mouseEvent.getClickCount() == 2) && (getDialog().getOkButton().isEnabled()))
        {
            getDialog().closeOK();
        }
    }

    /**
     * to allow access to the results in external cell
     *
     * @return
     */
    public BaseTable getTable()
    {
        return table;
    }
}
