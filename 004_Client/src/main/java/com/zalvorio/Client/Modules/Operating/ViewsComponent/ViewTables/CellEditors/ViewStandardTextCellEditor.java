/*
 * Edits plain text table cells in a left-aligned text field, loading the text of the cell's data
 * cell and returning the field's raw text as the new value. Pressing Enter fires the action
 * listener, which ends editing. Releasing Delete empties the field and ends editing at once. Caret
 * and document changes, and each cut, copy or paste, refresh the toolbar's cut, copy and paste
 * state. Cut and copy are offered only with a selection, and paste only when the clipboard holds a
 * string.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ViewStandardTextCellEditor extends ViewAbstractCellEditor
   implements ActionListener,KeyListener,DocumentListener,CaretListener
{
private JTextField textField;

public ViewStandardTextCellEditor(Application application)
{
super(application,new JTextField());
textField=new JTextField();
textField.setHorizontalAlignment(JTextField.LEFT);
textField.addActionListener(this);
// Later returns of editorComponent hand back this field rather than the JTextField passed to
// super.
editorComponent=textField;
textField.setMargin(new Insets(1,2,1,1));
textField.addKeyListener(this);
textField.getDocument().addDocumentListener(this);
textField.addCaretListener(this);
}

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
{
super.getTableCellEditorComponent(table,value,isSelected,row,column);
// Clearing first means a null or non-formatter value opens an empty field.
textField.setText(null);
if (value == null) return editorComponent;
if (! (value instanceof ViewDataCellFormatter) ) return editorComponent;

ViewDataCellFormatter formatter=(ViewDataCellFormatter) value;

// Requires the formatter to have a view data cell that itself has a data cell.
textField.setText(formatter.getViewDataCell().getDataCell().getText());
textField.selectAll();
return textField;
}

public Object getCellEditorValue()
{
// Returns the text unchanged, so a cleared field yields an empty string rather than null.
return textField.getText();
}

 public boolean shouldSelectCell(EventObject e)
{
return true;
}

public void actionPerformed(ActionEvent e)
{
// Enter in the field ends editing, and the table then reads getCellEditorValue.
stopCellEditing();
}

public void keyTyped(KeyEvent e)
{
}

public void keyReleased(KeyEvent e)
{
// Delete clears the whole field whatever is selected before ending the edit, so the cell value
// becomes empty.
if (e.getKeyCode() == KeyEvent.VK_DELETE)
   {
   //clear contents of this text field
   textField.setText(null);
   //stop any editing in progress and report back to users current cell data
   stopCellEditing();
   }
}

public void keyPressed(KeyEvent e)
{
}

 public void paste()
{
textField.paste();
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public void cut()
{
textField.cut();
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public void copy()
{
textField.copy();
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public boolean canPaste()
{
Clipboard cb=Toolkit.getDefaultToolkit().getSystemClipboard();
if (! cb.isDataFlavorAvailable(DataFlavor.stringFlavor) ) return false;
return true;
}

public boolean canCut()
{
return canCopy();
}

public boolean canCopy()
{
// Cut and copy need a non-empty selection; canCut uses this same test.
if (textField.getSelectionEnd() > textField.getSelectionStart()) return
     true;
return false;
}

public void caretUpdate(CaretEvent e)
{
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

 // DocumentListener methods
 public void changedUpdate(DocumentEvent e)
{
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

 public void insertUpdate(DocumentEvent e)
{
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}


           public void removeUpdate(DocumentEvent e)
{
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

}
