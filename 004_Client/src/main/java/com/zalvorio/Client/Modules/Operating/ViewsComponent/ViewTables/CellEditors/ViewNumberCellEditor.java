/*
 * Edits numeric table cells in a right-aligned formatted field whose number format is rebuilt for
 * each cell from that cell's formatter. getTableCellEditorComponent reads the cell value and
 * rounds it unless the VIEW_ROUND_INPUT setting is No. It flips the sign when the formatter
 * reverses displayed signs and keeps the formatter in lastFormatter. getCellEditorValue later
 * commits the text and undoes the same steps with that formatter. The editor and its factory share
 * one NumberFormatter, so changing its format changes how the field parses. Caret and document
 * changes, and each cut, copy or paste, refresh the toolbar's cut, copy and paste state.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

public class ViewNumberCellEditor extends ViewAbstractCellEditor
   implements ActionListener,KeyListener,DocumentListener,CaretListener
{
private JFormattedTextField formattedTextField;
private NumberFormatter numberFormatter;
/**
 * Formatter of the cell being edited, set by getTableCellEditorComponent and read by
 * getCellEditorValue; it is null when the value is not a ViewDataCellFormatter, and then rounding
 * and sign restoring are skipped.
 */
private ViewDataCellFormatter lastFormatter;
/**
 * Set to false in the constructor when the VIEW_ROUND_INPUT local name equals No, ignoring case;
 * input then keeps full precision.
 */
private boolean roundInputValue=true;

public ViewNumberCellEditor(Application application)
{
super(application,new JTextField());
numberFormatter=new NumberFormatter();
// Invalid text is allowed while typing and nothing commits on each valid edit, so partial input
// such as a lone minus sign is not rejected; values commit through commitEdit or on focus loss.
numberFormatter.setAllowsInvalid(true);
numberFormatter.setOverwriteMode(false);
numberFormatter.setCommitsOnValidEdit(false);
formattedTextField=new JSelectAllFormattedTextField(new CurrencyFormatterFactory(numberFormatter));
formattedTextField.setHorizontalAlignment(JTextField.RIGHT);
formattedTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
formattedTextField.addActionListener(this);
// Later returns of editorComponent hand back this formatted field rather than the JTextField
// passed to super.
editorComponent=formattedTextField;
formattedTextField.setMargin(new Insets(1,2,1,1));
formattedTextField.addKeyListener(this);
formattedTextField.getDocument().addDocumentListener(this);
formattedTextField.addCaretListener(this);

if (application.getLocalName("VIEW_ROUND_INPUT").equalsIgnoreCase("No")) roundInputValue=false;
}

public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
{
super.getTableCellEditorComponent(table,value,isSelected,row,column);
// Clearing the value and lastFormatter first keeps a previous cell's number or sign rule from
// carrying over to a cell whose value is null or of another type.
formattedTextField.setValue(null);
lastFormatter=null;
if (value == null) return editorComponent;
if (! (value instanceof ViewDataCellFormatter) ) return editorComponent;

ViewDataCellFormatter formatter=(ViewDataCellFormatter) value;
lastFormatter=formatter;
int noDecimals=formatter.getNoDecimals();
// With rounding on, the format gets the cell's decimal count; with it off, 20 is passed instead of
// noDecimals.
CurrencyFormat currencyFormat=new CurrencyFormat(
    roundInputValue?noDecimals:20, "",false,roundInputValue);
numberFormatter.setFormat(currencyFormat);
double number=0;
if (formatter.getViewDataCell() != null)
   number=formatter.getViewDataCell().getValue();

if (roundInputValue) number=CommonUtilities.round(number,noDecimals);
// Example: a reversed-sign cell holding 5 shows -5, and getCellEditorValue negates the committed
// number back to 5. Zero is skipped so it is not turned into -0.0.
if (formatter.isReverseDisplayedSign() && number != 0) number=-number;
formattedTextField.setValue(new Double(number));
formattedTextField.selectAll();
return formattedTextField;
}

private class CurrencyFormatterFactory extends JFormattedTextField.AbstractFormatterFactory
{
private NumberFormatter numberFormatter;
public CurrencyFormatterFactory(NumberFormatter numberFormatter)
{
super();
this.numberFormatter=numberFormatter;
}

//to tell the JFormattedTextField to use the table cell formatter (i.e. ignore JFormattedTextField's edit argument & value)
public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf)
{
// The same NumberFormatter is returned for every field, so the format set in
// getTableCellEditorComponent is the one used.
return numberFormatter;
}

}

public Object getCellEditorValue()
{
try {
   // Parses the current text through the shared NumberFormatter; a parse failure makes this edit
   // produce null.
   formattedTextField.commitEdit();
} catch (Exception ex) {
   return null;
   }

Object o=formattedTextField.getValue();
if (o == null) return null;
if (! (o instanceof Number)) return null;

double number=((Number) o).doubleValue();

if (lastFormatter != null)
{
// Rounding happens before the sign is restored, mirroring the display path: typing -12 in a
// reversed-sign cell returns 12.
int noDecimals=lastFormatter.getNoDecimals();
if (roundInputValue) number=CommonUtilities.round(number,noDecimals);
if (lastFormatter.isReverseDisplayedSign()) number=-number;
}
return new Double(number);
}

 public boolean shouldSelectCell(EventObject e)
{
return true;
}


public void actionPerformed(ActionEvent e)
{
}

public void keyTyped(KeyEvent e)
{
}

private class JSelectAllFormattedTextField extends JFormattedTextField
{
public JSelectAllFormattedTextField(JFormattedTextField.AbstractFormatterFactory factory)
{
super(factory);
}

protected void processFocusEvent(FocusEvent e)
{
super.processFocusEvent(e);
if (e.getID() == FocusEvent.FOCUS_GAINED)
    {
    //only select all text if there is nothing currently selected (i.e. if cursor position hasn't been moved)
    int s=getSelectionStart();
    int d=getSelectionEnd();
    // Selection start and end at or before 0 means the caret sits at the start with nothing
    // selected; an empty value leaves nothing to select.
    if (s <= 0 && d <= 0 && getValue() != null && getValue().toString().length() > 0) selectAll();
    }
}

//the enter key is always reported as not handled by this field
protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
{
boolean ret=super.processKeyBinding(ks, e, condition, pressed);

// The binding has already run in super; reporting false lets bindings registered on ancestors,
// such as the table's Enter handling, also act on the key.
if (e.getKeyCode() == KeyEvent.VK_ENTER)
   {
   return false;
   }
return ret;
}
}

public void keyReleased(KeyEvent e)
{
// Editing ends only when Delete leaves the field blank; deleting part of a number keeps the edit
// open.
if (e.getKeyCode() == KeyEvent.VK_DELETE)
   {
   //has user deleted the current contents?
   if (formattedTextField.getText() == null || formattedTextField.getText().trim().length() == 0)
     {
     //stop editing
     stopCellEditing();
     }
   }
}

public void keyPressed(KeyEvent e)
{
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
// Paste is offered only when the system clipboard holds string data.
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
if (formattedTextField.getSelectionEnd() > formattedTextField.getSelectionStart()) return true;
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
