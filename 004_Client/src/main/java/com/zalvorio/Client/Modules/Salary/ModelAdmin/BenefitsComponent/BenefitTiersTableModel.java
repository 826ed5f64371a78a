/*
 * Backs a fixed five-row, three-column table that shows and edits the tier percentages and
 * compensation maximums of one Benefit. The benefit comes in through setBenefit, which
 * BenefitsSubComponent calls with the benefit picked in the benefits table before it fires a data
 * change. Column 0 holds localized tier labels. Columns 1 and 2 read from and write to the benefit
 * by row index, and each accepted write marks both the shared data model's benefits and the owning
 * component dirty.
 */
package com.zalvorio.Client.Modules.Salary.ModelAdmin.BenefitsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class BenefitTiersTableModel extends SalaryPlanTableModel {

    /**
     * Benefit whose tiers are shown; while it is null, getValueAt returns null and no cell is
     * editable.
     */
    private Benefit benefit;

    public BenefitTiersTableModel(Application application, SalaryPlanDataModel dm, ComponentState componentState) {
        super(application, dm, componentState);
    }

    /**
     * @inheritDoc
     */
    @Override
    public TableCellEditor getColumnEditor(int col) {
        DecimalField df;
        BaseTableTextField btftf;
        switch (col) {
        case 1:
            // The percent editor always shows five decimals, so 2.5 is formatted as 2.50000.
            df = new DecimalField(0, 15, new DecimalFormat("###0.00000;"), 0, 999.99999);
            btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
            return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
        case 2:
            // The compensation maximum editor groups thousands, uses two decimals and puts
            // negatives in parentheses, so 1234567.5 becomes 1,234,567.50 and -50 becomes (50.00);
            // unlike the renderer, it has no currency prefix.
            df = new DecimalField(0, 15, new DecimalFormat("#,##0.00;(#,##0.00)"), 0, 9999999.0);
            btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
            return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);

        default:
            return null;
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        DecimalField dl;
        BaseTextFieldCellRenderer cr;
        switch (col) {
        case 1:
            // Uses the same format as the column 1 editor, so shown and edited text agree.
            dl = new DecimalField(0, 15, new DecimalFormat("###0.00000;"), 0, 999.99999);
            cr = new BaseTextFieldCellRenderer(getApplication(), dl);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
        case 2:
            // With a currency string C, the pattern becomes C#,##0.00;(C#,##0.00), so 1500 renders
            // as C1,500.00 and -1500 as (C1,500.00).
            String pattern = dm.getOrganization().getCurrency() + "#,##0.00";
            pattern = pattern + ';' + '(' + pattern + ')';
            dl = new DecimalField(0, 15, new DecimalFormat(pattern), 0, 9999999.0);
            cr = new BaseTextFieldCellRenderer(getApplication(), dl);
            cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
            return cr;
        default:
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!super.isCellEditable(rowIndex, colIndex)) {
            return false;
        }

        // Tiers can only be edited while the benefit's flat amount per PP is exactly 0.0; any
        // nonzero flat amount, or a missing benefit, locks the whole table.
        if (benefit == null || benefit.getFlatAmtPerPP() != 0.0) {
            return false;
        }

        // These bounds match the five fixed rows, and the check on colIndex keeps the column 0
        // labels read-only.
        if (rowIndex < 0 || rowIndex >= 5) {
            return false;
        }
        return colIndex > 0;
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        int prefWidth;
        switch (columnIndex) {
        case 0:
            prefWidth = 150;
            break;
        case 1:
            prefWidth = 100;
            break;
        case 2:
            prefWidth = 100;
            break;
        default:
            // Any column outside 0 to 2 gets -1.
            prefWidth = -1;
            break;
        }
        return prefWidth;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return getApplication().getLocalName("Tier");
        case 1:
            return getApplication().getLocalName("%");
        case 2:
            // The header text holds a line break; BenefitsSubComponent gives this table a header
            // height of 40.
            return getApplication().getLocalName("Compensation\nMaximum");
        default:
            return null;
        }
    }

    @Override
    public int getPopulatedRowCount() {
        // Always five rows, which matches the row >= 5 guards in getValueAt, setValueAt and
        // isCellEditable.
        return 5;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (benefit == null || row >= 5) {
            return null;
        }

        if (col == 0) {
            if (row == 0) {
                return getApplication().getLocalName("First Tier");
            }
            if (row == 1) {
                return getApplication().getLocalName("Second Tier");
            }
            if (row == 2) {
                return getApplication().getLocalName("Third Tier");
            }
            if (row == 3) {
                return getApplication().getLocalName("Fourth Tier");
            }
            if (row == 4) {
                return getApplication().getLocalName("Fifth Tier");
            }
        }
        if (col == 1) {
            // Values are handed out as Double.toString text, so a percent of 2.5 gives "2.5", and
            // setValueAt parses that text back.
            return Double.toString(benefit.getPercent(row));
        }
        if (col == 2) {
            return Double.toString(benefit.getMaxComp(row));
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
        if (benefit == null || row >= 5) {
            return;
        }

        if (col == 1) {
            // The cell text is trimmed and parsed as a double; text that isn't a number makes
            // Double.parseDouble throw NumberFormatException before the benefit or either dirty
            // flag changes.
            benefit.setPercent(row, Double.parseDouble(aValue.toString().trim()));
        }
        if (col == 2) {
            benefit.setMaxComp(row, Double.parseDouble(aValue.toString().trim()));
        }

        // Every call that gets past the guard sets both flags, so the shared data model and the
        // owning component each record the change.
        dm.setBenefitsDirty(true);
        this.componentState.setDirty(true);
    }

    @Override
    public boolean canInsertRowAbove(int row) {
        // Insert, append and delete are all refused and their handlers do nothing, so the row
        // count stays fixed at five.
        return false;
    }

    @Override
    public boolean canInsertRowBelow(int row) {
        return false;
    }

    @Override
    public boolean canDeleteRow(int row) {
        return false;
    }

    @Override
    public boolean shouldAppend(int row, int col) {
        return false;
    }

    public void insertRowAbove(int row) {
    }

    public void insertRowBelow(int row) {
    }

    @Override
    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow(int row) {
    }

    @Override
    public Object getRowObject(int rowNo) {
        // Every row maps to the same benefit, whatever rowNo is.
        return benefit;
    }

    public void setBenefit(Benefit benefit) {
        // Listeners aren't notified here; BenefitsSubComponent.rowObjectChanged calls
        // fireTableDataChanged right after this.
        this.benefit = benefit;
    }

}
