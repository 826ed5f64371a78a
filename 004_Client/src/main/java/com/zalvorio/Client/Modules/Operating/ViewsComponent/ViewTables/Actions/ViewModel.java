/*
 * Applies bulk edits to a rectangular selection of a view table: clearing, copying the top-left
 * cell, raising or lowering by a percent or an amount, compounding along a row, spreading totals
 * evenly or in proportion to another version and year, and shifting amounts sideways. Writes go
 * through the table model's setValueAt and are bracketed by setAnchorUndoGroupId(true) and
 * setAnchorUndoGroupId(false); most methods then call fireTableDataChanged to refresh the table.
 * The operations that ask for input build a small SpringLayout panel inside a modal, undecorated
 * StdDialog shown at the click point. setVisible blocks until the dialog closes, and the edit goes
 * ahead only when the status is ST_OK. The last values entered are kept in fields so the next
 * dialog opens with them, and inner listener classes keep the OK button disabled while the entered
 * value is zero.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.Actions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

/**
 * Offers services that interact with a Layout
 * 
 *
 */
public class ViewModel {
    private Application application;
    private ViewAbstractTableModel tableModel;
    private OperatingDataModel dataModel;
    /**
     * Created once in the constructor over the same table and data model; replicate pastes through
     * it, while zero builds its own instance.
     */
    private ViewClipboard viewClipboard;
    /**
     * Remembered mode of the increase dialog: 0 means percentage and any other value means amount;
     * only 0 and 1 are ever stored.
     */
    private int increaseSel = 0;
    /**
     * Last percent and amount confirmed in the increase dialog, used as the starting field values
     * next time.
     */
    private double increasePercent = 0;
    private double increaseAmount = 0;
    /**
     * Last compound percent confirmed, reused as the starting value of the compound dialog.
     */
    private double compoundPercent = 0;
    /**
     * Last comparative version and year chosen in spreadComparative; the version is held as a
     * stripped clone and is preselected again only if it is still in the combo list.
     */
    private Version selVersion;
    private Year selYear;
    /**
     * Last push/pull column count, reused as the spinner's starting value.
     */
    private int pushPull = 0;
    
    public ViewModel(Application application, ViewAbstractTableModel tableModel, OperatingDataModel dataModel) {
        this.application = application;
        this.tableModel = tableModel;
        this.dataModel = dataModel;
        
        // The clipboard shares this object's table model and data model, so pastes made through it
        // land in the same table.
        viewClipboard = new ViewClipboard(application, tableModel, dataModel);
    }
    
    /**
     * Get the application
     * @return
     */
    public Application getApplication() {
        return application;
    }
    
    /**
     * Clear cells - physically remove from data model
     * @param fromRow
     * @param fromCol
     * @param toRow
     * @param toCol
     */
    public void zero(int fromRow, int fromCol, int toRow, int toCol) {
        // The clear runs with the anchor undo group flag on and is switched off straight after,
        // the same bracketing that each edit in this class puts around its writes.
        dataModel.setAnchorUndoGroupId(true);
        new ViewClipboard(application, tableModel, dataModel).clearCells(fromRow, fromCol, toRow, toCol);
        dataModel.setAnchorUndoGroupId(false);
    }
    
    /**
     * Replicate the top left cell across the selected range
     * @param fromRow
     * @param fromCol
     * @param toRow
     * @param toCol
     */
    public void replicate(int fromRow, int fromCol, int toRow, int toCol) {
        // The top-left cell of the selection is the source; if it has no cell the method returns
        // before touching the undo flag, so nothing changes.
        Cell cell = tableModel.getCellAt(fromRow, fromCol);
        if (cell == null)
            return;
        
        dataModel.setAnchorUndoGroupId(true);
        
        // Walks column by column and pastes the source into each other cell of the range, so a 3
        // by 2 selection receives 5 pastes.
        for (int c = fromCol; c <= toCol; c++) {
            for (int r = fromRow; r <= toRow; r++) {
                if (r == fromRow && c == fromCol) {
                    // don't replicate to self
                } else {
                    viewClipboard.pasteCell(cell, r, c, false);
                }
            }            
        }
        
        dataModel.setAnchorUndoGroupId(false);
        // Redraws the whole table once, after every paste, rather than per cell.
        tableModel.fireTableDataChanged();  
    }
    
    /**
     * Increase values by a percentage or amount
     * @param fromRow
     * @param fromCol
     * @param toRow
     * @param toCol
     * @param clickSource
     * @param x
     * @param y
     */
    public void increase(int fromRow, int fromCol, int toRow, int toCol, JComponent clickSource, int x, int y) {
        // build panel for dialog
        JPanel panel = new JPanel(new SpringLayout());     
        // The border title and the radio labels are passed through getLocalName before they are
        // shown.
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Specify increase / decrease")));              
        
        // radio button panel
        ButtonGroup grp = new ButtonGroup();
        
        JRadioButton percentage = new JRadioButton(getApplication().getLocalName("Percentage"));
        grp.add(percentage);
        ComponentFactory.createFixedSizeComponent(100, 20, percentage);    
        // This default is overridden just below by the remembered increaseSel choice.
        percentage.setSelected(true);
        
        JRadioButton amount = new JRadioButton(getApplication().getLocalName("Amount")); 
        grp.add(amount);
        ComponentFactory.createFixedSizeComponent(100, 20, amount);            
        
        // percentage entry panel
        NumberFormatter pFormatter = new NumberFormatter();     
        // Partial input is allowed while typing, and each edit that parses is committed straight
        // away, so getValue follows the text that the OK-button listener checks.
        pFormatter.setAllowsInvalid(true);
        pFormatter.setOverwriteMode(true);
        pFormatter.setCommitsOnValidEdit(true);
        CurrencyFormat pFormat = new CurrencyFormat(2, "", false);
        pFormat.setMinimumFractionDigits(0);
        pFormat.setMaximumFractionDigits(2);
        pFormatter.setFormat(pFormat);
        // Limits the percentage to the range -500 to 500; a value of -100 turns every cell into 0.
        pFormatter.setMaximum(500.00);
        pFormatter.setMinimum(-500.00);       
        JFormattedTextField percentageTextField = new JFormattedTextField(pFormatter);
        percentageTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);    
        // When focus is lost, text that does not parse reverts to the last committed value, so
        // getValue always returns a Number.
        percentageTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);  
        ComponentFactory.createFixedSizeComponent(50, 20, percentageTextField);
        // Starts from the percent used last time; 0 at first use, which leaves OK disabled until a
        // value is typed.
        percentageTextField.setValue(increasePercent);
        
        // get maximum number of decimal places so can use in amount entry field
        int noDecimals = 0;
        // Only the first selected row is checked; the largest decimal count found is used, e.g.
        // columns with 0, 2 and 1 decimals give 2.
        for (int c = fromCol; c <= toCol; c++) {
            int cd = getNoDecimals(fromRow, c);
            if (cd > noDecimals) {
                noDecimals = cd;
            }
        }
        
        // amount entry panel
        NumberFormatter aFormatter = new NumberFormatter();     
        aFormatter.setAllowsInvalid(true);
        aFormatter.setOverwriteMode(true);
        aFormatter.setCommitsOnValidEdit(true);
        // The amount field shows at most noDecimals fraction digits, so a whole-number selection
        // shows whole amounts.
        CurrencyFormat aFormat = new CurrencyFormat(noDecimals, "", false);
        aFormat.setMinimumFractionDigits(0);
        aFormat.setMaximumFractionDigits(noDecimals);
        aFormatter.setFormat(aFormat);
        JFormattedTextField amountTextField = new JFormattedTextField(aFormatter);
        amountTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);    
        amountTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);   
        ComponentFactory.createFixedSizeComponent(50, 20, amountTextField);
        // Set disabled as a default; the block below sets the enabled state from the remembered
        // mode.
        amountTextField.setEnabled(false);
        amountTextField.setValue(increaseAmount);        
        
        // previous selection
        if (increaseSel == 0) {
            percentage.setSelected(true);
            amount.setSelected(false);
            percentageTextField.setEnabled(true);
            amountTextField.setEnabled(false);
        } else {
            percentage.setSelected(false);
            amount.setSelected(true); 
            percentageTextField.setEnabled(false);
            amountTextField.setEnabled(true);      
        }
        
        // add to panel
        panel.add(percentage);
        panel.add(percentageTextField);
        panel.add(amount);
        panel.add(amountTextField);
        // Two rows by two columns: each radio button sits next to its own entry field.
        SpringUtilities.makeCompactGrid(panel, 2, 2,
            0, 0,   
            2, 2);  //xPad, yPad    

        // build dialog
        StdDialog dlg = new StdDialog(application.getAppFrame(), application, "", true);
        dlg.setDraggable(true);
        dlg.setUndecorated(true); // make the dialog an undecorated popup
        try {
            // A failure here is only printed; the dialog is still built and shown.
            dlg.setupWindow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Replaces the dialog's tabbed pane with the entry panel.
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel, BorderLayout.CENTER);
        dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
        ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
        ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);
        dlg.setFocusComponentOnOpen(percentageTextField);
        // Focus goes back to the table when the dialog closes.
        dlg.setFocusComponentOnClose(tableModel.getFixedColBaseTable());
        // The listener registers itself on the buttons and fields in its constructor, so no
        // reference needs to be kept.
        new ModelIncreaseListener(percentage, amount, percentageTextField, amountTextField, dlg);
        dlg.pack();
        // The click point is given in clickSource coordinates and is converted to screen
        // coordinates so the popup opens where the user clicked.
        Point pt = new Point(x, y);
        SwingUtilities.convertPointToScreen(pt, clickSource);
        dlg.setLocation(pt.x, pt.y);
        dlg.adjustToFrame();
        dlg.setVisible(true);
        
        // On cancel nothing is changed, and the remembered values keep their earlier contents.
        if (dlg.getStatus().getCode() != StdDialog.ST_OK)
            return;
                    
        // Repaints the application straight away so the area under the closed popup is redrawn
        // before the cells are updated.
        getApplication().repaintAppPanelNow();
        
        // The mode and both entry values are stored for the next call, whichever mode was used.
        if (percentage.isSelected())
            increaseSel = 0;
        else
            increaseSel = 1;
        increasePercent = ((Number)percentageTextField.getValue()).doubleValue();
        increaseAmount = ((Number)amountTextField.getValue()).doubleValue();
        
        dataModel.setAnchorUndoGroupId(true);
        
        // Percentage mode multiplies by (100 + p) / 100; amount mode adds the amount. For example
        // 10% of 250 gives 275, -20% of 250 gives 200, and an amount of 15 gives 265.
        for (int c = fromCol; c <= toCol; c++) {            
            for (int r = fromRow; r <= toRow; r++) {
                double val = tableModel.getNumberAt(r, c);   
                if (increaseSel == 0)
                    val = ((100 + increasePercent)/100) * val;
                else 
                    val = val + increaseAmount;
                // Each result is rounded to that cell's own decimal places; with 2 decimals,
                // 12.345 raised by 10% is 13.5795, and round(13.5795, 2) gives 13.58.
                int dc = getNoDecimals(r, c);
                val = CommonUtilities.round(val, dc);
                tableModel.setValueAt(new Double(val), r, c);
            }            
        }
        
        dataModel.setAnchorUndoGroupId(false);
        tableModel.fireTableDataChanged();      
    }    
    /**
     * Keeps the increase dialog consistent: a radio click enables only its own field, and any text
     * change re-checks whether OK may be pressed.
     */
    private class ModelIncreaseListener implements ActionListener, DocumentListener {
        private JRadioButton percentage;
        private JRadioButton amount;
        private JFormattedTextField percentageTF;
        private JFormattedTextField amountTF;
        private StdDialog dlg;
        
        public ModelIncreaseListener(JRadioButton pr, JRadioButton ar, JFormattedTextField ptf,
            JFormattedTextField atf, StdDialog dlg) {
            pr.addActionListener(this);
            ar.addActionListener(this);
            ptf.getDocument().addDocumentListener(this);
            atf.getDocument().addDocumentListener(this);
            percentage = pr;
            amount = ar;
            percentageTF = ptf;
            amountTF = atf;
            this.dlg = dlg;
            // Runs once at creation so the OK button already matches the remembered value when the
            // dialog opens.
            setButtonState();
        }
    
        /**
         * Both fields are disabled first, then only the field that belongs to the clicked radio
         * button is enabled and focused.
         */
        public void actionPerformed(ActionEvent e) {
            // re-initialises fields on radio button clicks
            percentageTF.setEnabled(false);
            amountTF.setEnabled(false);
            if (e.getSource().equals(percentage)) {
                percentageTF.setEnabled(true);
                percentageTF.requestFocusInWindow();
            } else {
                amountTF.setEnabled(true);
                amountTF.requestFocusInWindow();
            }
            setButtonState();
        }
        
        /**
         * OK is enabled only when the selected mode's own value is non-zero; e.g. percentage
         * selected at 0 with amount 5 leaves OK disabled.
         */
        public void setButtonState() {
            if ((amount.isSelected() && ((Number)amountTF.getValue()).doubleValue() != 0) || 
                (percentage.isSelected() && ((Number)percentageTF.getValue()).doubleValue() != 0))  {
                dlg.getOkButton().setEnabled(true);
            } else {
                dlg.getOkButton().setEnabled(false);
            }        
        }
    
        /**
         * Every kind of document change calls the same OK-button check.
         */
        public void removeUpdate(DocumentEvent e) {
            setButtonState();
        }
    
        public void insertUpdate(DocumentEvent e) {
            setButtonState();
        }
    
        public void changedUpdate(DocumentEvent e) {
            setButtonState();
        }        
    }
    
    /**
    * Compound % increase / decrease
    * @param fromRow
    * @param fromCol
    * @param toRow
    * @param toCol
    * @param clickSource
    * @param x
    * @param y
    */
    public void compound(int fromRow, int fromCol, int toRow, int toCol, JComponent clickSource, int x, int y) {
       // build panel for dialog
       JPanel panel = new JPanel(new SpringLayout());     
       panel.setBorder(ComponentFactory.createStandardTitledBorder(
           getApplication().getLocalName("Specify compound % increase / decrease")));              
       
       // Only one input is needed here, the percent applied per column step.
       JLabel label = ComponentFactory.createFixedSizeLabel(
           application.getLocalName("Compound Percentage"), 150, 20, SwingUtilities.RIGHT, false);
       
       // percentage entry panel
       NumberFormatter pFormatter = new NumberFormatter();     
       pFormatter.setAllowsInvalid(true);
       pFormatter.setOverwriteMode(true);
       pFormatter.setCommitsOnValidEdit(true);
       CurrencyFormat pFormat = new CurrencyFormat(2, "", false);
       pFormat.setMinimumFractionDigits(0);
       pFormat.setMaximumFractionDigits(2);
       pFormatter.setFormat(pFormat);
       pFormatter.setMaximum(500.00);
       pFormatter.setMinimum(-500.00);       
       JFormattedTextField percentageTextField = new JFormattedTextField(pFormatter);
       percentageTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);    
       percentageTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);  
       ComponentFactory.createFixedSizeComponent(50, 20, percentageTextField);
       // Starts from the compound percent used last time.
       percentageTextField.setValue(compoundPercent);
       
       // add to panel
       panel.add(label);
       panel.add(percentageTextField);
       // One row by two columns: the label and the percent field.
       SpringUtilities.makeCompactGrid(panel, 1, 2,
           0, 0,   
           2, 2);  //xPad, yPad    
       
       // build dialog
       StdDialog dlg = new StdDialog(application.getAppFrame(), application, "", true);
       dlg.setDraggable(true);
       dlg.setUndecorated(true); // make the dialog an undecorated popup
       try {
           dlg.setupWindow();
       } catch (Exception ex) {
           ex.printStackTrace();
       }
       dlg.getTopPanel().remove(dlg.getTabbedPane());
       dlg.getTopPanel().add(panel, BorderLayout.CENTER);
       dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
       ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
       ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);
       dlg.setFocusComponentOnOpen(percentageTextField);
       dlg.setFocusComponentOnClose(tableModel.getFixedColBaseTable());
       // Registers itself on the field's document and sets the starting OK-button state.
       new ModelCompoundListener(percentageTextField, dlg);
       dlg.pack();
       Point pt = new Point(x, y);
       SwingUtilities.convertPointToScreen(pt, clickSource);
       dlg.setLocation(pt.x, pt.y);
       dlg.adjustToFrame();
       dlg.setVisible(true);
       
       if (dlg.getStatus().getCode() != StdDialog.ST_OK)
           return;
                   
       getApplication().repaintAppPanelNow();
       
       // Stored before the cells are changed, so it is remembered even if the range has only one
       // column.
       compoundPercent = ((Number)percentageTextField.getValue()).doubleValue();
       
       dataModel.setAnchorUndoGroupId(true);
       
       // The first selected column is the base and is left as it is; each later column gets the
       // previous result times (100 + p) / 100. With p = 10 and a base of 100, the next columns
       // get 110 and then 121.
       for (int r = fromRow; r <= toRow; r++) {    
           double val = tableModel.getNumberAt(r, fromCol);       
           for (int c = fromCol + 1; c <= toCol; c++) {            
               val = ((compoundPercent+100)/100)*val;     
               int dc = getNoDecimals(r, c);
               // Rounding happens at each step, so each next column builds on the rounded value
               // that was written, not on an exact one.
               val = CommonUtilities.round(val, dc);
               tableModel.setValueAt(new Double(val), r, c);
           }            
       }
       
       dataModel.setAnchorUndoGroupId(false);
       tableModel.fireTableDataChanged();      
   }       
   /**
    * Enables the compound dialog's OK button only while the percent is non-zero.
    */
   private class ModelCompoundListener implements DocumentListener {
        private JFormattedTextField percentageTF;
        private StdDialog dlg;
        
        public ModelCompoundListener(JFormattedTextField ptf, StdDialog dlg) {
            ptf.getDocument().addDocumentListener(this);
            percentageTF = ptf;
            this.dlg = dlg;
            setButtonState();
        }
        
        public void setButtonState() {
            // getValue is cast to Number, which COMMIT_OR_REVERT and the starting setValue keep
            // valid.
            if (((Number)percentageTF.getValue()).doubleValue() != 0) {
                dlg.getOkButton().setEnabled(true);
            } else {
                dlg.getOkButton().setEnabled(false);
            }        
        }
        
        public void removeUpdate(DocumentEvent e) {
            setButtonState();
        }
        
        public void insertUpdate(DocumentEvent e) {
            setButtonState();
        }
        
        public void changedUpdate(DocumentEvent e) {
            setButtonState();
        }
    }
   
    /**
     * Spread values in the left to right cells
     * @param fromRow
     * @param fromCol
     * @param toRow
     * @param toCol
     */   
    public void spreadCells(int fromRow, int fromCol, int toRow, int toCol) {
        // For each row the selected cells are summed and shared out equally, so the row total is
        // kept.
        dataModel.setAnchorUndoGroupId(true);
        
        for (int r = fromRow; r <= toRow; r++) {
            // sum values
            double val = 0.0d;
            for (int c = fromCol; c <= toCol; c++) {
                val = val + tableModel.getNumberAt(r, c);
            }
            
            // spread value 
            double colVal = val / (toCol - fromCol + 1);
            double accVal = 0.0d;                
            for (int c = fromCol; c <= toCol; c++) {
                int decimals = getNoDecimals(r, c);
                // Every column but the last gets the rounded equal share, and the last gets the
                // total minus what was already written. For example 100 over 3 columns with 0
                // decimals gives 33, 33 and 34.
                if (c < toCol) {
                    double insVal = CommonUtilities.round(colVal, decimals);
                    tableModel.setValueAt(insVal, r, c);
                    accVal = accVal + insVal;
                } else {
                    // last column
                    double insVal = val - accVal;
                    insVal  = CommonUtilities.round(insVal, decimals);
                    tableModel.setValueAt(insVal, r, c);
                }
            }
        }
        
        dataModel.setAnchorUndoGroupId(false);
        tableModel.fireTableDataChanged();            
    }
    
    /**
     * Spread row totals across the data columns of the selected rows
     * @param fromRow
     * @param toRow
     */    
    public void spreadRows(int fromRow, int toRow) {
        // A wait cursor is shown during the loop and reset before the refresh.
        application.setCursorWait();
        
        dataModel.setAnchorUndoGroupId(true);
        
        for (int r = fromRow; r <= toRow; r++) {
            ViewDataRow vdr = tableModel.getViewDataRowAt(r);
            // Only rows of type 1 or 2 are spread; null rows and other types are skipped.
            if (vdr == null || (vdr.getRowType() != 1 && vdr.getRowType() != 2))
                continue;
            
            // get value to spread accross row
            double rowTotal = 0.0d;
            Vector<Integer> cols = new Vector<Integer>();
            // Data columns start at index 4 when the table type is 0 and at 2 otherwise.
            for (int c = tableModel.getType() == 0 ? 4 : 2; c <= tableModel.getColumnCount(); c++) {
                // perform to data columns in table
                if (!tableModel.isCellEditable(r, c))
                    continue;
                // A column counts only if it is an editable data column, is numeric and not an
                // add-in, has column type 0, and its class column is included in modelling.
                if (!tableModel.isDataColumn(c))
                    continue;
                
                // must be number column
                ViewColumn viewColumn = tableModel.getViewColumn(c);
                if (viewColumn == null)
                    continue;
                if (viewColumn.isAddInColumn() || !viewColumn.isNumericColumn())
                    continue;
                
                // only editable columns
                if (viewColumn.getColumnType() != 0)
                    continue;
                if (!viewColumn.getClassColumn().isIncludeInModeling())
                    continue;
                
                // The row total comes from these qualifying columns only, and their indexes are
                // kept in order for the spread.
                rowTotal = rowTotal + tableModel.getNumberAt(r, c);
                cols.addElement(c);                
            }
            
            // A row without qualifying columns is skipped, which also keeps the division below
            // away from zero.
            if (cols.isEmpty())
                continue;
            
            // spread value  
            int lastCol = cols.lastElement();
            double colVal = rowTotal / cols.size();
            double accVal = 0.0d;                
            for (Integer c : cols) {
                int decimals = getNoDecimals(r, c);
                // c is an Integer and lastCol an int, so the comparison unboxes c and compares
                // values.
                if (c != lastCol) {
                    double insVal = CommonUtilities.round(colVal, decimals);
                    tableModel.setValueAt(insVal, r, c);
                    accVal = accVal + insVal;
                } else {
                    // last column
                    double insVal = rowTotal - accVal;
                    insVal  = CommonUtilities.round(insVal, decimals);
                    tableModel.setValueAt(insVal, r, c);
                }
            }
        }
        
        dataModel.setAnchorUndoGroupId(false);
        application.setCursorDefault();
        tableModel.fireTableDataChanged();    
    }
    
    /**
     * Get number of decimal places for a data cell
     * @param row
     * @param column
     * @return
     */
    private int getNoDecimals(int row, int column) {
        
        // Only values that are ViewDataCellFormatter objects carry a decimal count; null or any
        // other value gives 0, so callers round such cells to whole numbers.
        Object v = tableModel.getValueAt(row, column);
        if (v == null)
            return 0;
        if (!(v instanceof ViewDataCellFormatter))
            return 0;
        ViewDataCellFormatter dcf = (ViewDataCellFormatter)v;
        return dcf.getNoDecimals();
    }
    
    /**
     * Spread rows between selected rows using comparative version cells as proportion, if exists,
     * otherwise equal amounts are used. This will only take
     * the base level rows and ignore any higher level rows such as element and key rows
     * @param clickSource
     * @param x
     * @param y
     */    
    public void spreadComparative(int fromRow, int toRow, JComponent clickSource, int x, int y) {
        // version and year combo boxes
        ClassOutline co = tableModel.getView().getClassOutline();
        // Only versions whose class relationships include this view's class outline are offered.
        Vector<Version> versions = new Vector<Version>();
        Iterator<Version> vi = dataModel.getVersionSet().getVersions().iterator();
        while (vi.hasNext()) {
            Version version = vi.next();
            
            // check this view is associated with the version
            int i = version.getClassRelationships().indexOf(co);
            if (i < 0)
                continue;
                        
            versions.addElement(version);
        }
        
        // Every year in the version set is offered, and the table's current year and version are
        // the fallback selection.
        Vector<Year> years = dataModel.getVersionSet().getAllYears();
        Year year = tableModel.getSelectedYear();
        Version version = tableModel.getVersion();
        
        JComboBox versionsCombo = ComponentFactory.createFixedSizeComboBox(150, 20, versions);
        JComboBox yearsCombo = ComponentFactory.createFixedSizeComboBox(75, 20, years);
        
        // try and set the selected values
        if (selVersion != null && versions.contains(selVersion))
            versionsCombo.setSelectedItem(selVersion);
        else if (versions.size() > 0 && versions.contains(version))
            versionsCombo.setSelectedItem(version);
        else
            versionsCombo.setEnabled(false);
        
        if (selYear != null && years.contains(selYear))
            yearsCombo.setSelectedItem(selYear);
        else if (years.size() > 0 && years.contains(year))
            yearsCombo.setSelectedItem(year);
        else
            yearsCombo.setEnabled(false);
        
        JPanel panel = new JPanel(new SpringLayout()); 
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Specify Version / Year for comparative spread")));           
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Version"), 100, 20, SwingUtilities.RIGHT, false));
        panel.add(versionsCombo);
        panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Year"), 100, 20, SwingUtilities.RIGHT, false));
        panel.add(yearsCombo);
        
        // Two rows by two columns: a label next to each combo.
        SpringUtilities.makeCompactGrid(panel, 2, 2,
            0, 0,   
            4, 4);  //xPad, yPad    
        
        // build dialog
        StdDialog dlg = new StdDialog(application.getAppFrame(), application, "", true);
        dlg.setDraggable(true);
        dlg.setUndecorated(true); // make the dialog an undecorated popup
        try {
            dlg.setupWindow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel, BorderLayout.CENTER);
        dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
        ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
        ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);
        dlg.setFocusComponentOnOpen(versionsCombo);
        dlg.setFocusComponentOnClose(tableModel.getFixedColBaseTable());
        dlg.pack();
        Point pt = new Point(x, y);
        SwingUtilities.convertPointToScreen(pt, clickSource);
        dlg.setLocation(pt.x, pt.y);
        dlg.adjustToFrame();  
        
        // Checked before setVisible because the dialog is modal; with no versions or no years the
        // user can only cancel.
        if (versions.isEmpty() || years.isEmpty())
            dlg.getOkButton().setEnabled(false);
        
        dlg.setVisible(true);
        
        if (dlg.getStatus().getCode() != StdDialog.ST_OK)
            return;
        
        getApplication().repaintAppPanelNow();
        
        selVersion = (Version)versionsCombo.getSelectedItem();
        // The chosen version is kept as a stripped clone, which is also what the comparison keys
        // below are built with.
        selVersion = selVersion.cloneStripped();
        selYear = (Year)yearsCombo.getSelectedItem();
        if (selYear == null || selVersion == null)
            return;
        // Keys for the comparative fetch use a stripped clone of the view's class outline.
        ClassOutline selClassOutline = co.cloneStripped();
        
        // Comparing the table with its own version and year would change nothing, so the method
        // returns before any fetch.
        if (selYear.equals(year) && selVersion.equals(version))
            return;
        
        // get the cells for the comparative version
        application.setCursorWait();
        
        // create CellData
        CellData cellData = new CellData(selVersion, selClassOutline, selYear);
        for (int r = fromRow; r <= toRow; r++) {
            ViewDataRow row = tableModel.getViewDataRowAt(r);
            // Only rows of type 1 add keys to the fetch; rows of type 2 are still spread below,
            // but only if a fetched key matches their key id.
            if (row == null || row.getRowType() != 1)
                continue; // only do for base level rows
            
            CellItem item = row.getCellItem();
            
            // clone keys stripped for comparative version and year
            CellKey skey = item.getCellKey().clone(selVersion, selClassOutline);
            skey.setYear(selYear);
            skey.getBalanceItems().clear(); // don't need item balances and will then not get created in working data at fetch
            skey.getLineItems().clear(); // don't need item line items and will then not get created in working data at fetch
            // The cloned item starts with no cells and is attached to its new key so the fetch
            // fills it.
            CellItem sitem = item.clone(skey);
            sitem.getCells().clear();
            skey.addCellItem(sitem);                
            cellData.addCellKey(skey);
        }
        
        cellData.updateElementItemsFromKeys();          
        // The fetched result replaces cellData; the false argument is passed through to
        // getCellsForKeys.
        cellData = dataModel.getCellsForKeys(cellData, false); // will not create WorkingData for key with no balance item
        
        // remove any cell keys that don't have any balances in them
        ArrayList<CellKey> compKeys = new ArrayList<CellKey>();
        Iterator<CellKey> ckIter = cellData.getCellKeysList().iterator();
        while (ckIter.hasNext()) {
            CellKey key = ckIter.next();
            if (key.getCellItemBalance().getCells().isEmpty())
                continue; // no balance cells for the key
            compKeys.add(key);
        }
        
        dataModel.setAnchorUndoGroupId(true);
        
        for (int r = fromRow; r <= toRow; r++) {          
            ViewDataRow vdr = tableModel.getViewDataRowAt(r);
            if (vdr == null || (vdr.getRowType() != 1 && vdr.getRowType() != 2))
                continue;
                                       
            // get the balance from the comparative data for the key
            CellKey compKey = new CellKey(selVersion, selClassOutline, selYear, vdr.getCellItem().getCellKey().getKeyId());
            // indexOf relies on CellKey.equals to match a key built from the same version,
            // outline, year and key id as the row's own key.
            int i = compKeys.indexOf(compKey);
            if (i < 0)
                continue; // no comparative data found
            
            // get the comparative data key balance
            compKey = compKeys.get(i);
            
            // get total value for the row and also get the comparative value for the column
            // base on table type balance or nominal transactions view
            double rowTotal = 0.0d;
            double compTotal = 0.0d;
            TreeMap<Integer, Double> cols = new TreeMap<Integer, Double>();
            // Uses the same column filters as spreadRows, and pairs each qualifying column with
            // the comparative amount for the same physical column.
            for (int c = tableModel.getType() == 0 ? 4 : 2; c <= tableModel.getColumnCount(); c++) {
                // perform to data columns in table
                if (!tableModel.isCellEditable(r, c))
                    continue;
                if (!tableModel.isDataColumn(c))
                    continue;
                
                // must be number column
                ViewColumn viewColumn = tableModel.getViewColumn(c);
                if (viewColumn == null)
                    continue;
                if (viewColumn.isAddInColumn() || !viewColumn.isNumericColumn())
                    continue;
                
                // only editable columns
                if (viewColumn.getColumnType() != 0)
                    continue;
                if (!viewColumn.getClassColumn().isIncludeInModeling())
                    continue;
                
                int physicalColNo = viewColumn.getClassColumn().getPhysicalColNo();
                rowTotal = rowTotal + tableModel.getNumberAt(r, c);
                
                // Searches the comparative balance cells for this physical column; if none is
                // found the column's comparative value stays 0.
                Iterator<Cell> cci = compKey.getCellItemBalance().getCells().iterator();
                double compValue = 0.0d;
                while (cci.hasNext()) {
                    Cell compCell = cci.next();
                    if (compCell.getPhysicalColNo() == physicalColNo) {
                        compValue = compCell.getAmount();
                        break;
                    }
                }
                
                compTotal = compTotal + compValue;
                // The TreeMap keeps columns in ascending order, so lastKey below is the rightmost
                // qualifying column.
                cols.put(new Integer(c), new Double(compValue));                
            }
            
            // Rows with no columns, a zero current total or a zero comparative total are skipped;
            // the last case would otherwise divide by zero.
            if (cols.size() == 0 || rowTotal == 0 || compTotal == 0)
                continue;
  
            // spread value  
            int lastCol = cols.lastKey();
            double accVal = 0.0d;
            double colVal = 0.0d;
            
            Iterator<Integer> ci = cols.keySet().iterator();
            while (ci.hasNext()) {
                Integer col = ci.next();
                int decimals = getNoDecimals(r, col);
                double insVal = 0.0d;
                if (col != lastCol) {
                    // Each column gets rowTotal times its share of the comparative total, and the
                    // last takes the remainder. With comparative 30 and 70 and a row total of 50,
                    // the columns become 15 and 35.
                    double ratio = cols.get(col) / compTotal;
                    colVal = ratio * rowTotal;
                    insVal = CommonUtilities.round(colVal, decimals);
                    accVal = accVal + insVal;
                } else {
                    // last column
                    colVal = rowTotal - accVal;
                    insVal  = CommonUtilities.round(colVal, decimals);
                }
                
                if (!tableModel.isCellEditable(r, col))
                    continue;
                tableModel.setValueAt(insVal, r, col);
            }
        }
        
        dataModel.setAnchorUndoGroupId(false);
        tableModel.fireTableDataChanged();
        // The wait cursor is reset only on this path; the early returns above all happen before it
        // is set.
        application.setCursorDefault();
    }    

    /**
     * Push or pull values left to right cells
     * @param fromRow
     * @param fromCol
     * @param toRow
     * @param toCol
     */    
    public void pushPull(int fromRow, int fromCol, int toRow, int toCol, JComponent clickSource, int x, int y) {
        // build panel for dialog
        JPanel panel = new JPanel(new SpringLayout());     
        panel.setBorder(ComponentFactory.createStandardTitledBorder(
            getApplication().getLocalName("Specify no. of columns to push(+) or pull(-)")));              
        
        // push / pull panel
        JLabel label = ComponentFactory.createFixedSizeLabel(application.getLocalName("Columns"), 100, 20, SwingUtilities.RIGHT, false);
        // The spinner runs from -50 to 50 in steps of 1: positive values push right and negative
        // values pull left.
        JSpinner pushSpinner = ComponentFactory.createFixedSizeSpinner(40, 18);
        pushSpinner.setModel(new SpinnerNumberModel(0, -50, 50, 1));
        // Starts from the count used last time.
        pushSpinner.setValue(pushPull);
        
        // add to panel
        panel.add(label);      
        panel.add(pushSpinner);    
        panel.add(ComponentFactory.createRA(100,0));        
        // One row by three columns: the label, the spinner, and the component made by createRA.
        SpringUtilities.makeCompactGrid(panel, 1, 3,
            0, 0,   
            2, 2);  //xPad, yPad
        
        // build dialog
        StdDialog dlg = new StdDialog(application.getAppFrame(), application, "", true);
        dlg.setDraggable(true);
        dlg.setUndecorated(true); // make the dialog an undecorated popup
        try {
            dlg.setupWindow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dlg.getTopPanel().remove(dlg.getTabbedPane());
        dlg.getTopPanel().add(panel, BorderLayout.CENTER);
        dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
        ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
        ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);
        dlg.setFocusComponentOnOpen(pushSpinner);
        dlg.setFocusComponentOnClose(tableModel.getFixedColBaseTable());
        // Registers itself on the spinner and sets the starting OK-button state.
        new ModelPushPullListener(pushSpinner, dlg);
        dlg.pack();
        Point pt = new Point(x, y);
        SwingUtilities.convertPointToScreen(pt, clickSource);
        dlg.setLocation(pt.x, pt.y);
        dlg.adjustToFrame();
        dlg.setVisible(true);
        
        if (dlg.getStatus().getCode() != StdDialog.ST_OK)
            return;
                    
        getApplication().repaintAppPanelNow();
        
        // Stored even when 0; zero means no movement, so the method returns before touching the
        // undo flag.
        pushPull = ((Number) pushSpinner.getValue()).intValue();
        if (pushPull == 0)
            return;
        
        dataModel.setAnchorUndoGroupId(true);

        // Each row has two passes: the first copies every qualifying cell and clears it, the
        // second writes the copies to their shifted columns. Because all cells are cleared first,
        // a source and target that overlap inside the selection do not add to each other.
        for (int r = fromRow; r <= toRow; r++) {
            // get copy of cells from selected range to hold while selection 
            // is nulled and then re-inserted with new values even if
            // overlaps partially
            Vector<Cell> cells = new Vector<Cell>();
            for (int c = fromCol; c <= toCol; c++) {
                // skip add-in, non-number and not editable columns
                ViewColumn viewColumn = tableModel.getViewColumn(c);
                if (viewColumn == null)
                    continue;
                if (viewColumn.isAddInColumn() || !viewColumn.isNumericColumn()) 
                    continue;
                if (!tableModel.isCellEditable(r, c))
                    continue;  

                Cell cell = tableModel.getCellAt(r, c);
                if (cell == null)
                    continue;
                Cell newCell = cell.clone(null);
                // The copy records the table column it came from, which the second pass uses as
                // the starting point of the shift.
                newCell.setPhysicalColNo(c); // make sure is correct physical col
                                
                cells.addElement(newCell);
                
                // Setting null removes the cell from the selection before any amount is written
                // back.
                tableModel.setValueAt(null, r, c); // remove cell from range   
            }
            
            // now put the cells back with new amounts
            Iterator<Cell> ci = cells.iterator();
            while (ci.hasNext()) {
                Cell cell = ci.next();
                // get column to push / pull to - skip add-in, non-number and not editable columns
                int c = cell.getPhysicalColNo() + pushPull;
                ViewColumn viewColumn = tableModel.getViewColumn(c);
                while (viewColumn != null && (            
                    viewColumn.isAddInColumn() ||
                    !viewColumn.isNumericColumn() ||
                    !tableModel.isCellEditable(r, c)
                    )) {
                    // shift by 1 column to position that can hold selected amount
                    if (pushPull > 0)
                        c++;
                    else
                        c--;
                    viewColumn = tableModel.getViewColumn(c);
                }
                // When no target column exists, that amount is not written anywhere.
                if (viewColumn == null)
                    continue; // no column to push / pull to found
                
                int decimals = getNoDecimals(r, c);
                // The moved amount is added to what the target already holds, so amounts that land
                // on the same or an unselected column add up. For example pushing +2 from columns
                // 5 and 6 (10 and 20) adds 10 to column 7 and 20 to column 8, so a column 7 that
                // held 5 ends at 15.
                Double d = CommonUtilities.round(cell.getAmount() + tableModel.getNumberAt(r, c), decimals);
                tableModel.setValueAt(d, r, c);
            }          
        }
        
        dataModel.setAnchorUndoGroupId(false);
        tableModel.fireTableDataChanged();      
    }           
    /**
     * Enables the push/pull dialog's OK button only while the spinner is not 0.
     */
    private class ModelPushPullListener implements ChangeListener {
        private JSpinner spinner;
        private StdDialog dlg;
        
        public ModelPushPullListener(JSpinner spinner, StdDialog dlg) {
            this.spinner = spinner;
            this.dlg = dlg;
            spinner.addChangeListener(this);
            this.dlg = dlg;
            setButtonState();
        }
        
        public void setButtonState() {
            // The spinner model holds Integer values, so equals against Integer 0 detects the zero
            // setting.
            if (spinner.getValue().equals(new Integer(0))) {
                dlg.getOkButton().setEnabled(false);
            } else {
                dlg.getOkButton().setEnabled(true);
            }        
        }
        public void stateChanged(ChangeEvent changeEvent) {
            setButtonState();
        }
    }    
}
