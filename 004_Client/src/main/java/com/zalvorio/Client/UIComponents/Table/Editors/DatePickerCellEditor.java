/*
 * Edits a date cell as a label showing the date, with a "..." button beside it, and starts editing
 * on one click. When editing starts, getTableCellEditorComponent moves the selection onto the
 * edited cell, writes a Date value into the label in the default locale's medium style and keeps
 * that Date for the picker. Clicking the label or the button opens a modal dialog with a calendar;
 * OK writes the chosen date into the label and stops editing, and any other result cancels it. The
 * value handed back is the label's text, a String, not a Date.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Date picker - datum kivalasztassal (mellette egy ... gomb)
 */

public class DatePickerCellEditor extends DefaultCellEditor {
  protected Application application;

  protected EditorComponent editor;
  /**
   * Set at each edit start and null until the first one; the dialog returns focus to it on close.
   */
  protected JTable table = null;

  /**
   * Constructor.
   */
  public DatePickerCellEditor(Application application) {
    super(new JTextField());

    this.application = application;

    editor = new EditorComponent();
    editorComponent = editor;
    setClickCountToStart(1);
  }

  public Object getCellEditorValue() {
    return editor.label.getText();
  }

  public void setCellEditorValue(String value) {
    editor.label.setText(value);
  }

  public JPanel getCellEditorPanel() {
    return editor;
  }

  public JLabel getCellEditorLabel() {
    return editor.label;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    this.table = table;
    // Moves the row and column selection onto the edited cell when it differs.
    if(row!=table.getSelectedRow())
      table.setRowSelectionInterval(row, row);
    if(column!=table.getSelectedColumn())
      table.setColumnSelectionInterval(column,column);

    if (value instanceof Date) {
      String tDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) value);
      editor.label.setText(tDate);
      editor.date = (Date) value;
    } else {
      editor.label.setText(value == null ? "" : value.toString());
      editor.date = new Date();
    }
    return editor;
  }

  private class EditorComponent extends JPanel implements ActionListener, MouseListener {
    public JLabel label;
    public JButton button;

    /**
     * Date the calendar opens on; replaced at each edit start and by each confirmed choice.
     */
    public Date date = new Date();

    public EditorComponent() {
      super(new BorderLayout());

      label = new JLabel();
      button = new JButton("...");
      button.setMaximumSize(new Dimension(20, 20));
      button.setBorderPainted(false);
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setToolTipText(application.getLocalName("Select date"));

      this.add(label, BorderLayout.CENTER);
      this.add(button, BorderLayout.EAST);
      this.setBackground(Color.white);

      button.addActionListener(this);
      label.addMouseListener(this);
    }

    public void showCalendar() {
      JCalendar calendar = new JCalendar(true);
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      calendar.setCalendar(cal);
      calendar.setLocale(application.getLocaleManager().getLocale());

      StdDialog dlg = new StdDialog(application.getAppFrame(), application,
        application.getLocalName("Choose Date"), true);
      try {
        if (table != null)
          dlg.setFocusComponentOnClose( table );
        dlg.setupWindow();

        // hozzaadjuk a calendar komponenst es atmeretezzuk az ablakot
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(calendar);
        dlg.pack();
        dlg.centerDialog();

        dlg.setVisible(true);
        // Any status other than OK cancels the edit, and the label keeps its text.
        if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
          fireEditingCanceled();
          return;
        }

        // The chosen date is kept for the next opening and shown in the same medium style used at
        // edit start.
        date = calendar.getCalendar().getTime();
        String tDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        label.setText(tDate);

        fireEditingStopped();
      }
      catch (Exception ex) {
        // Exceptions are printed and swallowed; if one occurs before a fire call, editing stays
        // open.
        ex.printStackTrace();
      }
    }

    //actionPerformed
    public void actionPerformed(ActionEvent e) {
      showCalendar();
    }

    //mousePressed
    public void mousePressed(MouseEvent e) {
    }
    /**
     * A click on the label opens the picker just as the button does.
     */
    public void mouseClicked(MouseEvent e) {
      showCalendar();
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }
  }
}
