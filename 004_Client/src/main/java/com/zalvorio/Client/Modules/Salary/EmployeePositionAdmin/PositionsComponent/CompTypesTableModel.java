/*
 * Edits the compensation amounts of one position step, with one row for each compensation type in
 * the position's current group whose update level is "Position / Step", plus a totals row.
 * setPositionStep stores the step, rebuilds the rows and selects the first cell. Each row reads
 * the step's PositionStepComp that equals a probe built from the step and the row's type, and
 * setValueAt adds that probe to the step when no entry exists. An amount edit that pushes the
 * apply-maximum total above the step's maximum needs confirmation and is undone on refusal.
 * Accepted edits mark the position, data model and component state dirty.
 */
package com.zalvorio.Client.Modules.Salary.EmployeePositionAdmin.PositionsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;

import java.awt.Component;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class CompTypesTableModel extends SalaryPlanTableModel {
    private PositionStep positionStep; //current/selected positionStep
    /**
     * The table's rows in the group's order; updatePositionStepCompTypes clears and rebuilds the
     * list.
     */
    private Vector<GroupCompType> positionStepCompTypes = new Vector<GroupCompType>();


    /**
     * Period-spread panel created when getColumnEditor is asked for column 6; rowSelectionChanged
     * points it at the selected row's entry.
     */
    private PeriodSpreadCellEditorPanel psPanel;
    /**
     * Decimal places of the hourly column 2, read from the data model in the constructor; the
     * annual columns use 2.
     */
    private int noDecimalsHrlyRate = 2;

    public CompTypesTableModel(Application application, SalaryPlanDataModel dm,
         ComponentState componentState) {
        super(application, dm, componentState);
        noDecimalsHrlyRate = dm.getNoDecimalsHrlyRate();
    }

    public TableCellEditor getColumnEditor(int col) {
        switch (col) {
            case 1:
            case 2:
                {
                    // Example: for column 2 with 3 hourly decimals the pattern becomes
                    // "#,##0.000;(#,##0.000)", so negatives show in parentheses, while column 1
                    // gets "#,##0.00;(#,##0.00)"; entries are bounded to 0 through 9999999999.
                    String pattern = "#,##0.";
                    for(int i=0; i<(col==2 ? noDecimalsHrlyRate : 2); i++){
                        pattern += "0";
                    }
                    pattern += ";(" + pattern + ")";
                    DecimalField df = new DecimalField(0.0, 15, new DecimalFormat(pattern), 0.0, 9999999999.0);
                    BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
                    return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
                }
            case 3:
                {
                    JCheckBox cb = new JCheckBox();
                    cb.setHorizontalAlignment(SwingConstants.CENTER);
                    return new DefaultCellEditor(cb);
                }
            case 6:
                {
                    psPanel =  new PeriodSpreadCellEditorPanel(getApplication());
                    DialogCellEditor dlg = new DialogCellEditor(getApplication(), psPanel);
                    return dlg;
                }
            default: return null;
        }
    }


    public TableCellRenderer getColumnRenderer(int col) {
        switch (col) {
            case 1:
            case 2:
            case 5:
                {
                    // The format is rebuilt on each render so it uses the organization's current
                    // currency as prefix and the column's decimal count; column 5 uses 2 decimals
                    // like column 1.
                    BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication()) {
                        public Component getTableCellRendererComponent(JTable table,
                            Object value,
                            boolean isSelected, boolean hasFocus,
                            int row, int col) {
                            String pattern = dm.getOrganization().getCurrency() + "#,##0.";
                            for(int i=0; i<(col==2 ? noDecimalsHrlyRate : 2); i++){
                                pattern += "0";
                            }
                            pattern += ";(" + pattern + ")";
                            setLabel(new DecimalField(0.0, 15, new DecimalFormat(pattern), 0.0, 9999999999.0));

                            return super.getTableCellRendererComponent(table,
                                value, isSelected, hasFocus,
                                row, col);
                        }
                    };
                    cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
                    return cr;
                }
            case 3:
                return new CheckBoxCellRenderer(getApplication());
            case 6:
                {
                    ButtonRenderer sr = new ButtonRenderer(getApplication(), getApplication().getLocalName("~"));
                    return sr;
                }
            default: return null;
        }
    }

    /**
     * Beyond the base check, the totals row and any row without a loaded step are read-only.
     * Columns 0, 4 and 5 are never editable, while 3 and 6 always are. The annual column is open
     * only to salaried positions and the hourly column only to hourly ones, so each position type
     * enters its amount one way.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!super.isCellEditable(rowIndex, colIndex))
            return false;
        GroupCompType positionStepCompType = (GroupCompType) getRowObject(rowIndex);

        if (positionStepCompType==null || positionStep==null)
            return false;

        switch (colIndex) {
        case 0:
        case 4:

        case 5:
            return false;

        case 1:
            return positionStep.getPosition().getHrlyOrSalary().equals("Salary");
        case 2:
            return positionStep.getPosition().getHrlyOrSalary().equals("Hourly");
       default:
            return true;
        }
    }

    public int getColumnCount() {
        return 7;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return 130;
        case 1:
            return 100;
        case 2:
            return 85;
        case 3:
            return 45;
        case 4:
            return 85;
        case 5:
            return 95;
        case 6:
            return 45;
        default:
            return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return getApplication().getLocalName("Compensation\nType");
        case 1:
            return getApplication().getLocalName("Annual Amount\nper FTE");
        case 2:
            return getApplication().getLocalName("Compensation\nper FTE hour");
        case 3:
            return getApplication().getLocalName("Apply\nMaximum");
        case 4:
            return getApplication().getLocalName("Effective\nDate");
        case 5:
            return getApplication().getLocalName("Total Annual\nCompensation");
        case 6:
            return "";
        default:
            return null;
        }
    }


    public int getRowCount() {
        return getPopulatedRowCount();
    }

    // one extra row for the totals
    public int getPopulatedRowCount() {
        // With no type rows the totals row is dropped too, so an empty step shows zero rows.
        return positionStepCompTypes.size() > 0 ? positionStepCompTypes.size()+1 : 0;
    }

    public Object getValueAt(int row, int col) {
        // totals row
        if (row != 0 && row == positionStepCompTypes.size()) {
            switch (col) {
            case 0:
                return getApplication().getLocalName("--Total--");
            case 1:
            case 2:
            case 5:
                {
                    double t = 0;
                    // Sums columns 1, 2 and 5 over the type rows by parsing each value's text,
                    // skipping values that fail, such as the null hourly cell. Example: annual
                    // amounts 40000 and 5000 give the string "45000.0".
                    for(int r=0; r<row; r++){
                        try{
                            t += Double.parseDouble(getValueAt(r, col).toString());
                        }catch(Exception ex){
                        }
                     }
                     return Double.toString(t);
                }
            default:
                return null;
            }
        }

        GroupCompType positionStepCompType = (GroupCompType) getRowObject(row);
        if (positionStepCompType == null)
            return null;

        // When the step has no entry for this type, the zero-valued probe itself is shown and is
        // not added to the step here.
        PositionStepComp psc = new PositionStepComp(positionStep, positionStepCompType, 0, 0);
        int i = positionStep.getPositionStepComp().indexOf(psc);
        if(i >= 0){
            psc = positionStep.getPositionStepComp().get(i);
        }

        switch (col) {
        case 0:
            return positionStepCompType.getCompType();
        case 1:
            return psc.getAnnualCompPerFTE();
        case 2:
            if(positionStep.getPosition().getStdHrsOverride() ==0)
                return null;
            // The hourly rate is derived from the annual amount on every read and written back
            // into the entry, e.g. 52000 / 2080 standard hours = 25.0; with zero standard hours
            // the cell is empty.
            psc.setHrlyCompPerFTE(psc.getAnnualCompPerFTE()/positionStep.getPosition().getStdHrsOverride());
            return psc.getHrlyCompPerFTE();
        case 3:
            return psc.isApplyMax();
        case 4:
            return DateFormat.getDateInstance(DateFormat.MEDIUM, getApplication().getLocaleManager().getLocale()).
                               format(positionStepCompType.getEffectiveDate());
        case 5:
            if(getValueAt(row, 1) == null)
                return null;
            // Total annual compensation is the per-FTE amount times the step's maximum FTE, e.g.
            // 40000 * 0.5 = 20000.
            return psc.getAnnualCompPerFTE()*positionStep.getMaxFTE();

        case 6: return getApplication().getLocalName("Period Spread");
        case 99: // internal access to the row's PositionStepComp
            return psc;
        default:
            return null;
        }
    }

    public void setValueAt(Object aValue, int row, int col) {
        GroupCompType positionStepCompType = (GroupCompType)getRowObject(row);
        if(positionStep == null ||  positionStepCompType == null){
            return;
        }
        // Column 6 passes this check but changes no amount; it still reaches the update notices
        // and dirty flags below.
        if(!(col==1||col==2||col==3||col==6))
            return;

        PositionStepComp psc = new PositionStepComp(positionStep, positionStepCompType, 0, 0);
        int i = positionStep.getPositionStepComp().indexOf(psc);
        if(i >= 0){
            psc = positionStep.getPositionStepComp().get(i);
        }else{
            // The first edit of a type stores the probe in the step, so later reads and the
            // maximum check find it.
            positionStep.getPositionStepComp().add(psc);
        }

        if (col == 1){
            double oldAnnualComp=psc.getAnnualCompPerFTE();
            // The value's text must parse as a double.
            psc.setAnnualCompPerFTE(Double.parseDouble(aValue.toString().trim()));
            // The check runs only when this row applies the maximum, and it reads the amount just
            // set; refusing restores the previous annual amount.
            if(psc.isApplyMax() && checkMaximumCompAmount())
                psc.setAnnualCompPerFTE(oldAnnualComp); //reset
        }

        if (col == 2){
            double oldHrlyComp = psc.getHrlyCompPerFTE();
            double inputPerHour = Double.parseDouble(aValue.toString().trim());
            psc.setHrlyCompPerFTE(inputPerHour);
            // An hourly entry is stored with its annual equivalent, e.g. 25 per hour * 2080
            // standard hours = 52000.
            psc.setAnnualCompPerFTE(inputPerHour * positionStep.getPosition().getStdHrsOverride());
            if(psc.isApplyMax() && checkMaximumCompAmount()){
                psc.setHrlyCompPerFTE(oldHrlyComp); //reset
                // On refusal, the previous hourly rate is restored and the annual amount is
                // recomputed from it.
                psc.setAnnualCompPerFTE(oldHrlyComp * positionStep.getPosition().getStdHrsOverride());
            }
        }

        if (col == 3){
            // The checkbox column accepts only Boolean values; switching apply-maximum on does not
            // run the maximum check.
            if(!(aValue instanceof Boolean))
                return;
            psc.setApplyMax(((Boolean)aValue).booleanValue());
        }
        fireTableRowsUpdated(row, row);
        // The totals row is refreshed as well, because its sums depend on every row.
        fireTableRowsUpdated(positionStepCompTypes.size(), positionStepCompTypes.size());

        positionStep.getPosition().setChanged(true);
        dm.setPositionsDirty(true);
        componentState.setDirty(true);
    }

    /**
     * Sums the annual amounts of rows marked apply-maximum, using the same probe lookup, and
     * compares the sum with the step's maximum annual amount. Returns true only when the sum is
     * higher and the answer is not Yes, which includes closing the dialog. Example: a maximum of
     * 60000 with applied amounts 40000 and 25000 gives 65000 and asks.
     */
    private boolean checkMaximumCompAmount(){
        boolean reset = false;
        if(positionStep == null)
            return reset;

        double totalApplyMaxAmount=0;
        for (GroupCompType positionStepCompType : positionStepCompTypes) {
            PositionStepComp psc = new PositionStepComp(positionStep, positionStepCompType, 0, 0);
            int i = positionStep.getPositionStepComp().indexOf(psc);
            if(i >= 0){
                psc = positionStep.getPositionStepComp().get(i);
            }
            if(psc.isApplyMax())
                totalApplyMaxAmount += psc.getAnnualCompPerFTE();
         }
         if(totalApplyMaxAmount > positionStep.getMaxAnnual()){
             int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                  getApplication().getLocalName("This exceeds the maximum compensation amount for the step.\nDo you want to proceed?"),
                  getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
             if(ret == JOptionPane.YES_OPTION)
                ; //want to continue
            else
                reset = true;
        }
        return reset;
    }

    public void rowSelectionChanged(Object ro, int row) {
        // The totals row has no GroupCompType, so selecting it leaves the panel unchanged.
        if (positionStep==null || !(ro instanceof GroupCompType))
            return;
        // Column 99 returns the row's stored entry, or an unstored zero probe when the step has
        // none for this type.
        psPanel.setPositionStepComp((PositionStepComp)getValueAt(row, 99));
        super.rowSelectionChanged(ro, row);
    }

    /**
     * The rows follow the group's compensation types, so inserting, deleting and appending are all
     * refused, and their actions below do nothing.
     */
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    public boolean canInsertRowBelow(int row) {
        return false;
    }

    public boolean canDeleteRow(int row) {
        return false;
    }

    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
    }

    /**
     * Returns null for the totals row and any index outside the list, which other methods use to
     * skip that row.
     */
    public Object getRowObject(int rowNo) {
        if ((rowNo >= 0) && (rowNo < positionStepCompTypes.size())) {
            return positionStepCompTypes.get(rowNo);
        }
        return null;
    }

    public void setPositionStep(PositionStep positionStep) {
        this.positionStep = positionStep;
        updatePositionStepCompTypes();
        getBaseTable().getSelectionModel().clearSelection();
        // The selection restarts at the first cell of the newly loaded step.
        getBaseTable().setSelectedCell(0, 0);
    }


    public void updatePositionStepCompTypes() {
        positionStepCompTypes.clear();
        // A missing step, position or current group leaves the table with no rows.
        if(positionStep == null || positionStep.getPosition()==null || positionStep.getPosition().getCurrentGroup()==null)
            return;
        for (GroupCompType groupCompType : positionStep.getPosition().getCurrentGroup().getGroupCompTypes()) {
            if (!groupCompType.getCompType().getUpdateLevel().equals("Position / Step"))
                continue;
            positionStepCompTypes.add(groupCompType);
        }
    }
}
