/*
 * Provides a custom text cell editor for view tables, in which editing happens in a dialog-style
 * editor that wraps a fixed-size magenta text field. setData fills the field from either a plain
 * String or the text of the cell behind a ViewDataCellFormatter. getData returns the field's text,
 * capped at 2000 characters. isValidValue and getOutputClass both tie the accepted value type to
 * String, which matches what getData yields.
 */
package com.zalvorio.AddIns.Test.Client;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewStandardTextCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TestAddInViewCellEditor implements AddInViewCellEditor {


    public void loadParameters(Application app, ViewAbstractTableModel vatm) {
    }

    public TableCellRenderer getCellRenderer(Application app, ViewAbstractTableModel vatm, int entityType) {

        // if not view just return a basic formatter
        if (vatm==null){
            // With no view model, the base text-field renderer is returned; any non-null model
            // gets the view renderer, whatever the entityType.
            return new BaseTextFieldCellRenderer(app);
        }

        // otherwise use the standard view text renderer
        return new ViewStandardTextCellRenderer(app);

    }

    public TableCellEditor getCellEditor(Application app, ViewAbstractTableModel vatm, int entityType) {

        // get the editor panel
        ViewTestTextCellEditorPanel panel = new ViewTestTextCellEditorPanel(app) ;

        // return as dialog cell editor
        DialogCellEditor dlg = new DialogCellEditor(app, panel);
        // A new panel and editor are built on every call, so no edit state is shared between
        // cells.
        dlg.setIsEditable(true);

        return dlg;

    }

    public boolean isValidValue(Application app, ViewAbstractTableModel vatm, int row, int col, Object value){

        // Only String values pass; null fails because instanceof is false for null.
        if (value instanceof String){
            return true;
        }
        else {
            return false;
        }

    }

    public Class getOutputClass(){
        return String.class;
    }

    private class ViewTestTextCellEditorPanel extends DialogCellEditorPanel{

        private JTextField textField = new JTextField();

        public ViewTestTextCellEditorPanel(Application app){
            super(app);
            textField.setFont(Application.getStandardFont());
            textField.setMargin(new Insets(1, 2, 1, 1));
            // The minimum, preferred and maximum sizes are all 250x15, so layout managers cannot
            // resize the field.
            textField.setMinimumSize(new Dimension(250,15));
            textField.setPreferredSize(new Dimension(250,15));
            textField.setMaximumSize(new Dimension(250,15));
            textField.setForeground(Color.MAGENTA);
            this.add(textField);

        }

        public void setData(Object data){

            // The field is cleared first, so a null or unsupported value leaves it empty rather
            // than showing the previous cell's text.
            textField.setText(null);

            // may be an empty cell
            if (data==null){
                return;
            }

            if (data instanceof String){
                textField.setText(data.toString());
            }
            else if (data instanceof ViewDataCellFormatter){
                ViewDataCellFormatter df = (ViewDataCellFormatter) data;
                if (df.getViewDataCell()==null){
                    return;
                }
                if (df.getViewDataCell().getDataCell()==null){
                    return;
                }
                textField.setText(df.getViewDataCell().getDataCell().getText());
                // Only the text is reset at the top of setData, so this font stays on the field
                // for later calls on the same panel.
                textField.setFont(df.getFontAndColor().getFont());

            }

        }

        public void updateData(){


        }

        public String toString(){
            // Delegates to getData, which never returns null, so this always yields the text,
            // truncated when over the cap.
            return getData().toString();
        }

        public String getToolTip(){
            return getApplication().getLocalName("Enter text");
        }

        public Object getData(){

            String s = textField.getText();

            if (s == null){
                s="";
            }
            else {
                // Caps the value at 2000 characters, so a 2500-character entry returns its first
                // 2000.
                if (s.length()>2000){
                    s = s.substring(0,2000);
                }
            }

            return s;

        }

    }
}
