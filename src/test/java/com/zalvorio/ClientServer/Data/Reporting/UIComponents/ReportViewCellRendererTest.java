package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

import static org.junit.Assert.assertTrue;

import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The report viewer's wrapped-text cells (formatter type 3), indented by their first segment.
 */
public class ReportViewCellRendererTest {

    /** The row height the renderer asks for when it draws the cell in a 200 pixel column. */
    private static int requestedHeight(int indent) {
        ReportCellFormatter formatter = new ReportCellFormatter();
        formatter.setType(3);
        formatter.setNoSegments(1);
        formatter.setWidthAt(0, indent);
        formatter.setText("The quick brown fox jumps over the lazy dog again and again until the end of the line");
        JTable table = new JTable(new DefaultTableModel(new Object[][] { { formatter } }, new Object[] { "A" }));
        table.getColumnModel().getColumn(0).setWidth(200);
        ReportViewCellRenderer renderer = new ReportViewCellRenderer();
        int[] height = { table.getRowHeight(0) };
        renderer.addRowHeightAdjustmentListener(a -> { height[0] = a.getRequestedHeight(); return true; });
        renderer.getTableCellRendererComponent(table, formatter, false, false, 0, 0);
        return height[0];
    }

    @Test
    public void anIndentedWrappedCellAsksForTheLinesItsNarrowerTextNeeds() {
        assertTrue(requestedHeight(100) > requestedHeight(0));
    }
}
