/*
 * A small icon button placed beside a text field that, when clicked, drops down a menu of three
 * placeholder tokens; choosing one appends that token's localised text to the field. The button
 * shows the arrow icon while the menu is open and returns to the add icon when the menu closes or
 * is cancelled, through its own popup listener. The inner InsertAction items share the enclosing
 * application and textField.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ColumnHeaderInsertButton extends JButton implements ActionListener, PopupMenuListener {

    private JTextField textField;
    private Application application;
    private JPopupMenu popup;
    private ImageIcon image;
    private ImageIcon rollimage;

    public ColumnHeaderInsertButton(Application application, JTextField textField) {
        this.application = application;
        this.textField = textField;
        image = application.getImage(UIConstants.ADD_SMALL);
        image = CommonUtilitiesClient.scaleIcon(image, 50.0F);
        setIcon(image);
        rollimage = application.getImage(UIConstants.ARROW_PREV_SMALL);
        rollimage = CommonUtilitiesClient.scaleIcon(rollimage, 50.0F);
        setRolloverIcon(rollimage);
        setPressedIcon(rollimage);
        // The same 12x20 size goes to all four size setters so no layout manager stretches or
        // shrinks the button.
        Dimension dim = new Dimension(12, 20);
        setMaximumSize(dim);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setSize(dim);
        setBorderPainted(false);
        setRolloverEnabled(true);
        setFocusPainted(true);
        // Not taking focus keeps the text field focused while the user clicks the button.
        setFocusable(false);
        setRequestFocusEnabled(false);
        setContentAreaFilled(false);
        setFont(Application.getStandardFont());

        addActionListener(this);

        // create the popup menu
        popup = new JPopupMenu();
        InsertAction year = new InsertAction("Year", "year", application.getImage(UIConstants.CALENDAR_SMALL), "<year>");
        InsertAction version = new InsertAction("Version", "version", application.getImage(UIConstants.VERSION_SMALL), "<version>");
        InsertAction column = new InsertAction("Column", "column", application.getImage(UIConstants.CLASS_COLUMNS), "<column>");

        popup.add(year);
        popup.add(version);
        popup.add(column);
        // make sure the menu items use the standard font
        MenuElement[] me = popup.getSubElements();
        for (int i = 0; i < me.length; i++) {
            me[i].getComponent().setFont(Application.getStandardFont());
        }

        popup.addPopupMenuListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Reacts only when the event comes from this button itself.
        if (e.getSource().equals(this))
            showPopup();
    }

    public void showPopup() {
        // Opens the menu at the button's left edge, just below its bottom.
        popup.show(this, 0, getSize().height);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Shows the arrow icon while the menu is open; the two handlers below restore the add icon
        // whether the menu closes normally or is cancelled.
        setIcon(rollimage);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        setIcon(image);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        setIcon(image);
    }

    /**
     * Menu item that appends one placeholder token to the field. Its label, tooltip and inserted
     * text are all localised through the application.
     */
    private class InsertAction extends AbstractAction {

        private String insertText = "";

        public InsertAction(String menuString, String commandKey, Icon icon, String insertText) {
            // The stored text is the localised form of the token, so what reaches the field
            // depends on the application's local names rather than on the literal passed in.
            this.insertText = application.getLocalName(insertText);
            putValue(Action.NAME, application.getLocalName(menuString));
            if (icon != null) {
                putValue(Action.SMALL_ICON, icon);
            }
            putValue(Action.ACTION_COMMAND_KEY, commandKey);
            setToolTipText(menuString);
            setFont(Application.getStandardFont());
        }

        /**
         * Tooltips are stored as the action's short description, localised in the same way as the
         * label.
         */
        public void setToolTipText(String tt) {
            putValue(Action.SHORT_DESCRIPTION, application.getLocalName(tt));
        }

        public void actionPerformed(ActionEvent e) {
            // Appends at the end of the existing text, not at the caret. For example, a field
            // holding "Sales " becomes "Sales " followed by the localised "<year>".
            textField.setText(textField.getText() + this.insertText);
        }
    }

}
