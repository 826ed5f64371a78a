/*
 * Edits a numeric table cell through a formatted text field that rounds the number to a set count
 * of decimals both when editing starts and when the value is read back. When editing starts,
 * getTableCellEditorComponent installs a new CurrencyFormat into the shared NumberFormatter,
 * rounds the incoming Double and selects all the text. getCellEditorValue commits the typed text
 * through that same formatter and rounds again. Enter, and Delete on an empty field, end editing
 * through stopCellEditing. Cut, copy and paste go straight to the text field, and the can-methods
 * check the clipboard or the selection first.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.UIComponents.Table.Editors.BaseTextCellEditor;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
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

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

/**
 * Displays a cell editor for a currency value.
 */

public class CurrencyCellEditor extends DefaultCellEditor
    implements ActionListener, KeyListener, DocumentListener, CaretListener, BaseTextCellEditor {
  private Application application;

  private JFormattedTextField formattedTextField;
  private NumberFormatter numberFormatter;

  /**
   * Decimal places used for the CurrencyFormat built at each edit start and for rounding in both
   * directions.
   */
  private int noDecimals;

  /**
   * Constructor.
   * @param application     Application object
   * @param noDecimals      Number of decimals.
   */
  public CurrencyCellEditor(Application application, int noDecimals) {
    super(new JTextField());

    this.application = application;

    setNoDecimals( noDecimals );

    numberFormatter = new NumberFormatter();
    // Invalid text may stand while typing and keys insert rather than overwrite; the value is
    // committed only by getCellEditorValue or on focus loss, not on every valid keystroke.
    numberFormatter.setAllowsInvalid(true);
    numberFormatter.setOverwriteMode(false);
    numberFormatter.setCommitsOnValidEdit(false);

    formattedTextField = new JSelectAllFormattedTextField(new CurrencyFormatterFactory(numberFormatter));
    formattedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
    // On focus loss the text is committed if it parses, otherwise it reverts to the last valid
    // value.
    formattedTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
    formattedTextField.addActionListener(this);

    // The table is handed the formatted field, not the plain JTextField passed to super.
    editorComponent = formattedTextField;
    formattedTextField.setMargin(new Insets(1, 2, 1, 1));
    formattedTextField.addKeyListener(this);
    formattedTextField.getDocument().addDocumentListener(this);
    formattedTextField.addCaretListener(this);

    formattedTextField.setFont( Application.getStandardFont() );
    formattedTextField.setForeground(Color.black);
    formattedTextField.setBackground(Color.white);
  }

  public void setHorizontalAlignment(int alignment) {
    formattedTextField.setHorizontalAlignment(alignment);
  }

  /**
   * Any value that is not a Double, null included, opens as 0.0; with noDecimals 2 a value of
   * 12.3456 is rounded to two places before it is shown.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    super.getTableCellEditorComponent(table, value, isSelected, row, column);
    formattedTextField.setValue(null);

    // A new format is built on every edit, so a changed noDecimals applies from the next edit on.
    CurrencyFormat currencyFormat = new CurrencyFormat(getNoDecimals(), "", false);
    numberFormatter.setFormat(currencyFormat);

    double number = 0.0;
    if(value!=null && value instanceof Double)
      number = ((Double)value).doubleValue();
    number = CommonUtilities.round( number, getNoDecimals() );
    formattedTextField.setValue(new Double(number));

    // Selecting all lets the first keystroke replace the whole amount.
    formattedTextField.selectAll();

    return formattedTextField;
  }

  /**
   * Returns null when the text fails to commit or the value is not a Number; otherwise the number
   * is rounded to noDecimals places, so typing 5 with two decimals yields the Double 5.0.
   */
  public Object getCellEditorValue() {
    try {
      formattedTextField.commitEdit();
    }
    catch (Exception ex) {
      return null;
    }

    Object o = formattedTextField.getValue();
    if (o == null)
      return null;
    if(!(o instanceof Number))
      return null;

    double number = ((Number)o).doubleValue();
    number = CommonUtilities.round( number, getNoDecimals() );
    return new Double( number );
  }

  /**
   * Returns the one shared NumberFormatter for any field state, so the format set at edit start
   * governs both display and parsing.
   */
  private class CurrencyFormatterFactory extends JFormattedTextField.AbstractFormatterFactory {
    private NumberFormatter numberFormatter;

    public CurrencyFormatterFactory(NumberFormatter numberFormatter) {
      this.numberFormatter = numberFormatter;
    }

    public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
      return numberFormatter;
    }
  }

  /**
   * Clicking to start editing also selects the cell.
   */
  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }

  /**
   * Enter ends editing, after which the value is read through getCellEditorValue.
   */
  public void actionPerformed(ActionEvent e) {
    stopCellEditing();
  }

  //-- KeyListener implementations

  public void keyTyped(KeyEvent e) {
  }
  public void keyReleased(KeyEvent e) {
    // Delete on an empty or blank field ends editing at once; the empty text then goes through the
    // same commit as any other input.
    if(e.getKeyCode() == KeyEvent.VK_DELETE && (formattedTextField.getText()==null || formattedTextField.getText().trim().length()==0))
      stopCellEditing();
  }
  public void keyPressed(KeyEvent e) {
  }

  //-- Cut/copy/paste

  public void paste() {
    formattedTextField.paste();
  }
  public void cut() { formattedTextField.cut(); }
  public void copy() { formattedTextField.copy(); }

  public boolean canPaste() {
    // Only checks that the system clipboard offers text; whether that text is a valid number is
    // left to the formatter.
    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
    if(!cb.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor))
      return false;

    return true;
  }
  /**
   * Cutting and copying are both offered only when a non-empty range is selected.
   */
  public boolean canCut() {
    return canCopy();
  }
  public boolean canCopy() {
    if(formattedTextField.getSelectionEnd()>formattedTextField.getSelectionStart())
      return true;

    return false;
  }

  public void caretUpdate(CaretEvent e) {
  }

  public void removeUpdate(DocumentEvent e) {
  }
  public void insertUpdate(DocumentEvent e) {
  }
  public void changedUpdate(DocumentEvent e) {
  }

  /**
   * JTable-ben nem jo a JFormattedTextField.selectall
   */
  private class JSelectAllFormattedTextField extends JFormattedTextField {
    public JSelectAllFormattedTextField(JFormattedTextField.AbstractFormatterFactory factory) {
      super(factory);
    }

    protected void processFocusEvent(FocusEvent e) {
      super.processFocusEvent(e);

      // After normal focus handling, a field with a non-empty value, no selection and the caret at
      // the start gets all its text selected.
      if (e.getID() == FocusEvent.FOCUS_GAINED) {
        int s = getSelectionStart();
        int d = getSelectionEnd();
        if (getValue() != null && s <= 0 && d <= 0 && getValue().toString().length() > 0)
          selectAll();
      }
    }
  }

  /**
   * Get the NoDecimals.
   * @return The NoDecimals value.
   */
  public int getNoDecimals() {
    return noDecimals;
  }

  /**
   * Set the NoDecimals.
   * @param noDecimals The new NoDecimals value.
   */
  public void setNoDecimals(int noDecimals) {
    // An open edit keeps its installed format, but its result is rounded with the new count when
    // read back.
    this.noDecimals = noDecimals;
  }

  public void setColumns( int cols ) {
  }
  public JTextComponent getTextField() {
    return formattedTextField;
  }
}
