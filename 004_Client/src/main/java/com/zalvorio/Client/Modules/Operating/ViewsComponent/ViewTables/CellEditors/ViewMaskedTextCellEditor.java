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
import java.util.EventObject;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.MaskFormatter;

/**
 * Table cell editor for view cells whose element has a text mask. The edited value is the text;
 * text that doesn't fit the mask is kept as typed.
 */
public class ViewMaskedTextCellEditor extends ViewAbstractCellEditor
   implements ActionListener,CaretListener
{
private JFormattedTextField formattedTextField;
private MaskFormatter maskFormatter;

public ViewMaskedTextCellEditor(Application application,String mask)
{
super(application,new JTextField());
try {
   maskFormatter=new MaskFormatter(mask == null ? "" : mask.trim());
   } catch (Exception ex) {
   maskFormatter=new MaskFormatter();
   }
formattedTextField=new JFormattedTextField(maskFormatter);
formattedTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
formattedTextField.setHorizontalAlignment(JTextField.LEFT);
formattedTextField.setMargin(new Insets(1,2,1,1));
formattedTextField.addActionListener(this);
formattedTextField.addCaretListener(this);
editorComponent=formattedTextField;
}

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
{
super.getTableCellEditorComponent(table,value,isSelected,row,column);
formattedTextField.setValue(null);
if (! (value instanceof ViewDataCellFormatter)) return formattedTextField;
ViewDataCellFormatter formatter=(ViewDataCellFormatter) value;
if (formatter.getViewDataCell() == null || formatter.getViewDataCell().getDataCell() == null) return formattedTextField;
String text=formatter.getViewDataCell().getDataCell().getText();
if (text == null || text.trim().length() == 0) return formattedTextField;
try {
   formattedTextField.setText(maskFormatter.valueToString(text));
   } catch (Exception ex) {
   formattedTextField.setText(text);
   }
formattedTextField.selectAll();
return formattedTextField;
}

public Object getCellEditorValue()
{
try {
   formattedTextField.commitEdit();
   return formattedTextField.getValue() == null ? "" : formattedTextField.getValue().toString();
   } catch (Exception ex) {
   return formattedTextField.getText();
   }
}

public boolean shouldSelectCell(EventObject e)
{
return true;
}

public void actionPerformed(ActionEvent e)
{
stopCellEditing();
}

public void caretUpdate(CaretEvent e)
{
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public void paste()
{
formattedTextField.paste();
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public void cut()
{
formattedTextField.cut();
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public void copy()
{
formattedTextField.copy();
if (getToolbarResponder() != null) getToolbarResponder().resetCutCopyPasteToolbar();
}

public boolean canPaste()
{
Clipboard cb=Toolkit.getDefaultToolkit().getSystemClipboard();
return cb.isDataFlavorAvailable(DataFlavor.stringFlavor);
}

public boolean canCut()
{
return canCopy();
}

public boolean canCopy()
{
return formattedTextField.getSelectionEnd() > formattedTextField.getSelectionStart();
}
}
