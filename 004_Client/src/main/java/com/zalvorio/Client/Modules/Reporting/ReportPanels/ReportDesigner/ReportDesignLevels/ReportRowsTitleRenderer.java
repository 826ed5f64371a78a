/*
 * Draws the row-title column of the rows table. The base renderer prepares its label first. When
 * the value is a ReportRow, the label shows the row's title, aligned by the stored code. That code
 * uses the same numbers as SwingConstants: 0 centre, 2 left, 4 right.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class ReportRowsTitleRenderer extends BaseTextFieldCellRenderer {

    public ReportRowsTitleRenderer(Application application) {
        super(application);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int col) {
        // The base call styles the label, and its return value is discarded in favour of the label
        // itself.
        super.getTableCellRendererComponent(table,
                value,
                isSelected,
                hasFocus,
                row,
                col);

        if (value instanceof ReportRow) {
            ReportRow row1 = (ReportRow) value;
            getLabel().setText(row1.getRowTitle());
            // Any other code leaves whatever alignment the base call set.
            switch (row1.getTitleAlignment()) {
                case 0:
                    getLabel().setHorizontalAlignment(SwingConstants.CENTER);
                    break;

                case 2:
                    getLabel().setHorizontalAlignment(SwingConstants.LEFT);
                    break;

                case 4:
                    getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
            }
        }

        return getLabel();
    }
}
