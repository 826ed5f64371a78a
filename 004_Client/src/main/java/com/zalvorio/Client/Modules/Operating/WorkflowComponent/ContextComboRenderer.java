/*
 * Renders WorkflowContext entries in a combo box list as a row of three bordered labels showing
 * version id, class id and year. Each label is sized to the width of the matching column of a
 * shared TableColumnModel, so the list lines up with a table. One panel and its three labels are
 * built once and refilled for every cell. They take their colours and border from the inherited
 * label after the base renderer has applied selection state. Any value that is not a
 * WorkflowContext is drawn by the inherited label alone.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableColumnModel;

public class ContextComboRenderer extends BasicComboBoxRenderer
{
    private Application application;
    /**
     * Column model whose first three columns set the label widths; it must hold at least three
     * columns for getColumn to succeed.
     */
    private TableColumnModel columnModel;
    private JPanel panel;
    private JLabel labels[];

    public ContextComboRenderer(Application application, TableColumnModel columnModel)
    {
        super();
        this.application = application;
        this.columnModel = columnModel;
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setOpaque(true);
        panel.setBackground(Color.white);

        labels = new JLabel[3];
        labels[0] = new JLabel(application.getImage(UIConstants.VERSION_SMALL));
        labels[1] = new JLabel(application.getImage(UIConstants.CLASS_SMALL));
        labels[2] = new JLabel(application.getImage(UIConstants.CALENDAR_SMALL));

        for (int l = 0; l <= 2; l++)
        {
            labels[l].setOpaque(false);
            labels[l].setBorder(null);
            labels[l].setHorizontalAlignment(JLabel.LEFT);
            labels[l].setFont(Application.getStandardFont());
            panel.add(labels[l]);
            // Every label gets top, left and bottom lines but only the last gets a right line, so
            // neighbouring labels share one vertical line instead of drawing two side by side.
            Border grid = BorderFactory.createMatteBorder(1, 1, 1, (l == 2) ? 1 : 0, Color.lightGray);
            Border border = BorderFactory.createCompoundBorder(grid, BorderFactory.createEmptyBorder(1, 1, 1, 1));
            labels[l].setBorder(border);
        }

        resizeLabels();
    }

    /**
     * Copies the current column widths to the labels on every render, so a column resized after
     * construction is followed. For a column 80 wide a label gets maximum 80x30, preferred 80x24
     * and minimum 80x19. The third label's minimum width is set to 0, which lets only the last
     * cell shrink when the panel is narrow.
     */
    private void resizeLabels()
    {
        for (int l = 0; l <= 2; l++)
        {
            int w = columnModel.getColumn(l).getWidth();
            Dimension max = new Dimension(w, 30);
            Dimension prf = new Dimension(w, 24);
            if (l == 2)
            {
                w = 0;
            }
            Dimension min = new Dimension(w, 19);
            labels[l].setMaximumSize(max);
            labels[l].setMinimumSize(min);
            labels[l].setPreferredSize(prf);
        }
        panel.doLayout();
        panel.repaint();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Runs first so this label picks up the selection colours and border, which are then
        // copied onto the panel and labels below.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setFont(Application.getStandardFont());

        if (value instanceof WorkflowContext)
        {
            WorkflowContext context = (WorkflowContext) value;
            panel.setBorder(getBorder());
            panel.setBackground(getBackground());

            // Reads version, class outline and year from the context, so all three must be set.
            labels[0].setText(context.getVersion().getVersionId());
            labels[1].setText(context.getClassOutline().getClassId());
            labels[2].setText(context.getYear().getYear());

            for (int l = 0; l <= 2; l++)
            {
                labels[l].setFont(Application.getStandardFont());
                labels[l].setForeground(getForeground());
            }

            resizeLabels();
            return panel;
        }
        else
        {
            // Values other than WorkflowContext are shown by the base renderer's own label.
            return this;
        }
    }
}
