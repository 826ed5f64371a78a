package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks what to insert into a table: rows or columns (insert type 0 or 1), how many, and where:
 * before the caret's row or column (location 0) or after it (location 1).
 */
public class InsertRowColDialog extends OkCancelDialogBase {

    private final JRadioButton _rows = new JRadioButton("Rows", true);
    private final JRadioButton _columns = new JRadioButton("Columns");
    private final JTextField _number = JComponentFactory.createTextField();
    private final JRadioButton _before = new JRadioButton("Before the current row or column");
    private final JRadioButton _after = new JRadioButton("After the current row or column", true);

    public InsertRowColDialog(HTMLPane pane) {
        super(JOptionPane.getFrameForComponent(pane), "Insert Rows or Columns");
        setResizable(false);
        ButtonGroup type = new ButtonGroup();
        type.add(_rows);
        type.add(_columns);
        ButtonGroup location = new ButtonGroup();
        location.add(_before);
        location.add(_after);
        _number.setText("1");
        _number.setColumns(4);

        Container content = getContentPane();
        content.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(8, 20, 0, 20);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(_rows, gbc);
        content.add(_columns, gbc);
        gbc.gridwidth = 1;
        content.add(new JLabel("Number:"), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(_number, gbc);
        content.add(_before, gbc);
        content.add(_after, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(14, 20, 14, 20);
        content.add(initialiseAndCreateButtons(), gbc);
        UIUtils.setModalPackAndPosition(this);
    }

    /** JOptionPane.OK_OPTION when OK was pressed, else JOptionPane.CANCEL_OPTION. */
    public int getOption() {
        return isOk() ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION;
    }

    /** 0 for rows, 1 for columns. */
    public int getInsertType() {
        return _rows.isSelected() ? 0 : 1;
    }

    /** 0 before the caret's row or column, 1 after it. */
    public int getInsertLocation() {
        return _before.isSelected() ? 0 : 1;
    }

    /** How many to insert, at least one. */
    public int getInsertNumber() {
        try {
            return Math.max(1, Integer.parseInt(_number.getText().trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
