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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * select user dialog , as far as java does modal ther use of this class has to be instantiated as modal
 */
public class UserListCellEditorPanel extends DialogCellEditorPanel implements FocusListener, ListSelectionListener, MouseListener
{
    // member vars
    private BaseTable table;
    /**
     * The user list is held in the same table model as the e-mail editor.
     */
    private eMailListTableModel tableModel;
    private String initialEmail = "";
    private int rowToSelect = 0;
    /**
     * Empty user shown by toString until setData gives a User.
     */
    private User user = new User("","");

    /**
     * constructor
     * @param application
     */
    public UserListCellEditorPanel(Application application)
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
        // The toolbar is removed so only the list shows in the dialog.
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
            // A null list becomes empty, which keeps OK disabled.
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
        if ((data != null) && (data instanceof User) && (tableModel.getUsers().contains(data)))
        {
            // rowToSelect keeps its last value when the user is not in the list, so setUsers must
            // run before setData.
            rowToSelect = tableModel.getUsers().indexOf(data);

        }

        // remember thhe initial user
        if ((data != null) && (data instanceof User))
        {
            user = (User) data;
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
        return getApplication().getLocalName("Select user");
    }

    /**
     * overridden
     * @return
     */
    public Object getData()
    {
        // An empty string, not null, means nothing chosen.
        if (tableModel.getUsers().size() == 0) return "";
        if ((table.getSelectedRow() < 0) || (table.getSelectedRow() >= tableModel.getUsers().size())) return "";

        return tableModel.getUsers().elementAt(table.getSelectedRow());
    }

    /**
     * overridden
     * @return
     */
    public String toString()
    {
        return user.toString();
    }


    /**
     * overridden
     * @param dlg
     */
    @Override
    public void setDialog(StdDialog dlg)
    {
        super.setDialog(dlg);
        // Focusing the table on open triggers focusGained, which selects the initial row.
        dlg.setFocusComponentOnOpen(table);
    }

    /**
     * when focus gained make the row visible
     * @param e
     */
    public void focusGained(FocusEvent e)
    {
        // Negative rows are clamped to 0 before selecting.
        table.setSelectedCell(rowToSelect < 0 ? 0 : rowToSelect, 0);
        table.setRowVisible(rowToSelect < 0 ? 0 : rowToSelect);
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
        // OK is enabled only when the list is non-empty and a valid row is selected.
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
        // Needs a dialog set through setDialog, otherwise getDialog is null here.
        if ((mouseEvent.getClickCount() == 2) && (getDialog().getOkButton().isEnabled()))
        {
            getDialog().closeOK();
        }
    }

}
