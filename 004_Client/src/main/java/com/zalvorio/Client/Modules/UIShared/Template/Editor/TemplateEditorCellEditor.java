package com.zalvorio.Client.Modules.UIShared.Template.Editor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Edits a template cell according to its data type: HTML text in a scrolling HTML editor, or a
 * date through a dialog date picker.
 */
public class TemplateEditorCellEditor extends DefaultCellEditor {

    private HTMLEditorComponent htmlEditorComponent;
    private DialogCellEditor datePickerCellEditor;
    private TemplateCell currentCell;
    private JScrollPane textScrollPane;

    public TemplateEditorCellEditor(Application application) {
        // The text field is only the fallback editor for values that are not template cells or
        // have an unknown data type.
        super(new JTextField());
        htmlEditorComponent = HTMLEditorComponentFactory.createDefaultInstance(application, null);
        htmlEditorComponent.getTextComponent().addKeyListener(new EscapeKeyListener());
        htmlEditorComponent.setMenuVisible(false);

        textScrollPane = new JScrollPane(htmlEditorComponent.getTextComponent());

        DatePickerCellEditorPanel datePickerCellEditorPanel = new DatePickerCellEditorPanel(application);
        datePickerCellEditor = new DialogCellEditor(application, datePickerCellEditorPanel);
        // A single click opens the date dialog straight away.
        datePickerCellEditor.setClickCountToStart(1);
        datePickerCellEditor.setInvokeDialogImmediately(true);
    }

    /**
     * Returns the value contained in the editor.
     *
     * @return the value contained in the editor
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue() {
        // Must agree with the branch chosen in getTableCellEditorComponent; unknown types fall
        // back to the HTML content.
        if (currentCell == null) {
            return null;
        } else if (currentCell.getCellDataType() == 0) {
            return htmlEditorComponent.getContent();
        } else if (currentCell.getCellDataType() == 1) {
            return datePickerCellEditor.getPanel().getData();
        }
        return htmlEditorComponent.getContent();
    }

    /**
     * Sets an initial value for the editor.
     *
     * @param table      the JTable that is asking the editor to edit; can be null
     * @param value      the value of the cell to be edited
     * @param isSelected true if the cell is to be rendered with highlighting
     * @param row        the row of the cell being edited
     * @param column     the column of the cell being edited
     * @return the component for editing
     * @see javax.swing.CellEditor#getTableCellEditorComponent
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Cleared first so a non-template value does not leave the previous cell's type deciding
        // getCellEditorValue.
        currentCell = null;

        if (value instanceof TemplateCell == false) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        currentCell = (TemplateCell) value;
        // data type 0 is HTML text, 1 is a date
        if (currentCell.getCellDataType() == 0) {
            String text = currentCell.getText();
            if (text.trim().length() == 0) {
                // A blank cell starts from HTML carrying the cell's font, colour and alignment, so
                // typed text keeps the template's look.
                text = htmlEditorComponent.getInitialHTML(currentCell.getFontAndColor(), currentCell.getHorizontalAlignment());
            }
            htmlEditorComponent.setContent(text);
            // Only the HTML branch notifies the start of editing, so the tool bar is undimmed for
            // text cells only.
            fireEditingStarted();
            return textScrollPane;
        } else if (currentCell.getCellDataType() == 1) {
            Component datePickerComponent = datePickerCellEditor.getTableCellEditorComponent(table, currentCell.getDate(), isSelected, row, column);
            return datePickerComponent;
        } else {
            return editorComponent;
        }
    }

    public HTMLEditorComponent getHtmlEditorComponent() {
        return htmlEditorComponent;
    }

    private void fireEditingStarted() {
        for (CellEditorListener cellEditorListener : getCellEditorListeners()) {
            if (cellEditorListener instanceof HTMLCellEditorListener) {
                HTMLCellEditorListener htmlCellEditorListener = (HTMLCellEditorListener) cellEditorListener;
                // Each listener gets its own event whose source is this editor.
                htmlCellEditorListener.editingStarted(new ChangeEvent(this));
            }
        }
    }

    private class EscapeKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                // Escape cancels the edit, discarding typed content.
                fireEditingCanceled();
            }
        }
    }
}
