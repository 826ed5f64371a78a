/*
 * Customises the client-side project details report panel so that child projects stand out from
 * their parents. A "Sort by project id" checkbox, wired under object id 2000, sets
 * sortProjectByItemId through updateObject and resets the project list, and getObject reports the
 * flag back. While the flag is off, getProjects reorders the base list so each parent is followed
 * by its children, and the renderer indents child rows. In both modes, child rows are drawn in
 * blue with a grey selection background.
 */
package com.zalvorio.AddIns.CTB.ParentChildCapitalReport;

import com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class CTBProjectDetailsReportUIManager extends ProjectDetailsReportUIManager {

    /**
     * Selection background used for child rows only.
     */
    private Color childSB = new Color(228, 228, 228);

    /**
     * Starts false, so the list opens grouped by parent with children indented.
     */
    private boolean sortProjectByItemId = false;

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager#getProjectListWidth()
     */
    protected int getProjectListWidth() {
        return 500;
    }

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager#createProjectsPanel()
     */
    protected JPanel createProjectsPanel() {
        JPanel panel = super.createProjectsPanel();

        JCheckBox sortNatural = ComponentFactory.createFixedSizeCheckBox(200, 20, application.getLocalName("Sort by project id"));
        // Id 2000 ties the checkbox to the handling of that id in updateObject and getObject.
        components.add(new WiredCheckBox(sortNatural, 2000, this));

        // add renderer to indent and highlight child projects
        int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, dataModel.getModelDataSet().getCapitalProjects().getElement());
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, widths) {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // A row counts as a child when it has a related item for its own element that is
                // not equal to itself, matching the self-exclusion in getProjects.
                boolean hasparent = false;
                if (value instanceof ElementItem) {
                    ElementItem child = (ElementItem)value;
                    ElementItem parent = child.getRelatedElementItem(child.getElement());
                    if (parent != null && !parent.equals(child)) {
                        hasparent = true;
                    }
                }
                // The list's colours are shared by every row. They are saved here, changed for a
                // child row before the base renderer paints, and restored afterwards so later rows
                // are drawn with the defaults.
                Color original = list.getForeground();
                Color originalS = list.getSelectionForeground();
                Color originalSB = list.getSelectionBackground();
                if (hasparent) {
                    list.setForeground(Color.blue);
                    list.setSelectionForeground(Color.blue);
                    list.setSelectionBackground(childSB);
                }

                int iconTextGap = getIconTextGap();
                // The gap becomes four times its value; a gap of 4 becomes 16.
                if (hasparent && !sortProjectByItemId) {
                    // indent child projects
                    setIconTextGap(iconTextGap + iconTextGap * 3);
                }

                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (hasparent) {
                    list.setForeground(original);
                    list.setSelectionForeground(originalS);
                    list.setSelectionBackground(originalSB);
                    // The gap is restored only in the same case in which it was widened.
                    if (!sortProjectByItemId) {
                        setIconTextGap(iconTextGap);
                    }
                }
                return c;
            }
        };
        comboRenderer.setImage(dataModel.getProjectsImage());
        getProjectsList().setCellRenderer(comboRenderer);

        JPanel topPanel = new JPanel(new BorderLayout(2, 2));
        topPanel.add(panel, BorderLayout.CENTER);

        Box sortNaturalBox = new Box(BoxLayout.X_AXIS);
        sortNaturalBox.add(ComponentFactory.createRA(70, 0));
        sortNaturalBox.add(sortNatural);
        // The checkbox row sits above the base projects panel.
        topPanel.add(sortNaturalBox, BorderLayout.NORTH);

        return topPanel;
    }

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager#updateObject(int, java.lang.Object)
     */
    public void updateObject(int objectId, Object object) {
        // Only a Boolean at id 2000 is handled here; any other value or id goes to the base class.
        if (objectId == 2000 && object instanceof Boolean) {
            sortProjectByItemId = (Boolean)object;
            resetProjectList();
            return;
        }
        super.updateObject(objectId, object);
    }

    /* (non-Javadoc)
     * @see com.zalvorio.Client.Modules.Capital.Operations.Reporting.ProjectDetailsReportUIManager#getObject(int)
     */
    public Object getObject(int objectId) {
        if (objectId == 2000) {
            return sortProjectByItemId;
        }
        return super.getObject(objectId);
    }

    /**
     * Get the list of projects, with child projects listed after their parent
     * unless sorting by project id
     *
     * @return a list of projects
     */
    @SuppressWarnings("unchecked")
    protected Vector<ElementItem> getProjects() {
        // call super to get the project list
        Vector<ElementItem> items = super.getProjects();

        if (sortProjectByItemId) {
            // keep the order from super
            return items;
        }

        // group children under their parent
        TreeMap<ElementItem, List<ElementItem>> parentChildren = new TreeMap<ElementItem, List<ElementItem>>();
        // An item whose parent is null or not in the list becomes its own group key, so it still
        // appears in the output.
        for (ElementItem child : items) {
            ElementItem parent = child.getRelatedElementItem(child.getElement());
            int i = -1;
            if (parent != null) {
                i = items.indexOf(parent);
            }
            if (i >= 0) {
                parent = items.get(i);
            }
            else {
                parent = child;
            }

            // The key is created before the self check, so a parent or standalone item gets an
            // entry even with no children.
            List<ElementItem> children = parentChildren.get(parent);
            if (children == null) {
                children = new ArrayList<ElementItem>();
                parentChildren.put(parent, children);
            }

            // exclude self as child
            if (parent.equals(child)) {
                continue;
            }
            children.add(child);
        }
        Vector<ElementItem> sorted = new Vector<ElementItem>();
        // Keys come out in TreeMap's compareTo order, each followed by its children in the base
        // order. For example, [C (parent P), P, Q] becomes [P, C, Q] when P sorts before Q.
        for (ElementItem parent : parentChildren.keySet()) {
            sorted.add(parent);
            sorted.addAll(parentChildren.get(parent));
        }
        return sorted;
    }

}
