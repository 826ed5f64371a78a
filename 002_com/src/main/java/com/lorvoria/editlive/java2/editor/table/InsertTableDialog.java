package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for the table to insert: rows, columns, border, cell padding and spacing, and width (in
 * per cent or pixels). getSettings gives them under the keys TableAction.insertTable reads.
 */
public class InsertTableDialog extends OkCancelDialogBase {

    private final JTextField _rows = field("2");
    private final JTextField _cols = field("2");
    private final JTextField _border = field("1");
    private final JTextField _cellpadding = field("0");
    private final JTextField _cellspacing = field("0");
    private final JTextField _width = field("100");
    private final JComboBox _widthType = new JComboBox(new String[] { "pixels", "percent" });

    public InsertTableDialog(HTMLPane pane, EditorCommandHandler edCommand, LorvoriaHTMLDocument doc) {
        super(JOptionPane.getFrameForComponent(pane), "Insert Table");
        setResizable(false);
        _widthType.setSelectedIndex(1);
        Container content = getContentPane();
        content.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(8, 20, 0, 20);
        row(content, gbc, "Rows:", _rows);
        row(content, gbc, "Columns:", _cols);
        row(content, gbc, "Border:", _border);
        row(content, gbc, "Cell padding:", _cellpadding);
        row(content, gbc, "Cell spacing:", _cellspacing);
        gbc.gridwidth = 1;
        content.add(new JLabel("Width:"), gbc);
        content.add(_width, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(_widthType, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(14, 20, 14, 20);
        content.add(initialiseAndCreateButtons(), gbc);
        UIUtils.setModalPackAndPosition(this);
    }

    private static JTextField field(String value) {
        JTextField f = JComponentFactory.createTextField();
        f.setColumns(5);
        f.setText(value);
        return f;
    }

    private static void row(Container content, GridBagConstraints gbc, String label, JTextField field) {
        gbc.gridwidth = 1;
        content.add(new JLabel(label), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(field, gbc);
    }

    /** rowcount, colcount, border, cellpadding, cellspacing, width and widthtype ("2" per cent, "1" pixels). */
    public Hashtable getSettings() {
        Hashtable settings = new Hashtable();
        settings.put("rowcount", _rows.getText().trim());
        settings.put("colcount", _cols.getText().trim());
        settings.put("border", _border.getText().trim());
        settings.put("cellpadding", _cellpadding.getText().trim());
        settings.put("cellspacing", _cellspacing.getText().trim());
        settings.put("width", _width.getText().trim());
        settings.put("widthtype", _widthType.getSelectedIndex() == 1 ? "2" : "1");
        return settings;
    }
}
