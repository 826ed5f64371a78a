/*
 * Adds a "Sort by project id" checkbox to the inherited project details report panel and uses it
 * to switch the project list between the inherited order and a parent-child grouping. The checkbox
 * is wired with id 2000, so toggling it reaches updateObject, which stores the flag and resets the
 * list. The list is then rebuilt through getProjects. The custom cell renderer reads the same flag
 * to decide whether child rows are indented. Child rows are always drawn in blue, whichever order
 * is active.
 */
package com.zalvorio.AddIns.Whitby.ParentChildCapitalReport;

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

public class WhitbyProjectDetailsReportUIManager extends ProjectDetailsReportUIManager {
    /**
     * Light grey selection background, used only for rows whose project has a parent.
     */
    private Color childSB = new Color(228,228,228);
    /**
     * Shared by the renderer, getProjects and the checkbox wiring. False, the default, means
     * grouped order with indented child rows.
     */
    private boolean sortProjectByItemId = false;
    
    protected JPanel createProjectsPanel() {
        JPanel panel = super.createProjectsPanel();
        JCheckBox sortNatural = ComponentFactory.createFixedSizeCheckBox(200, 20, application.getLocalName("Sort by project id"));
        // Id 2000 ties this checkbox to the 2000 branches of updateObject and getObject below.
        components.add(new WiredCheckBox(sortNatural,2000,this));
        // Column widths for the capital projects element, so each segment of a row lines up across
        // the list.
        int widths[] = ElementItemComboDisplay.getCellWidthsElementItems(application, dataModel.getModelDataSet().getCapitalProjects().getElement());
        MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application,widths) {
 
            public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                boolean hasparent = false;
                if (value instanceof ElementItem) {
                    ElementItem child = (ElementItem) value;
                    // A project's related item in its own element is treated as its parent. A null
                    // or self-referencing result means a top-level project.
                    ElementItem parent = child.getRelatedElementItem(child.getElement());
                    if (parent != null && !parent.equals(child)) {
                        hasparent = true;
                    }
                }
                // The colours are set on the JList itself, which every row shares. They are saved
                // here and restored after rendering so that later rows get the normal colours.
                Color original = list.getForeground();
                Color originalS = list.getSelectionForeground();
                Color originalSB = list.getSelectionBackground();
                if (hasparent) {
                    list.setForeground(Color.blue);
                    list.setSelectionForeground(Color.blue);
                    list.setSelectionBackground(childSB);
                }
                int iconTextGap = getIconTextGap();
                // Indentation is done by widening the icon-text gap, for example from 4 to 16
                // pixels. It is applied only in grouped order, where a child sits under its
                // parent.
                if (hasparent && !sortProjectByItemId) {
                    setIconTextGap(iconTextGap*4);
                }
                // The parent renderer is called while the temporary colours and gap are in place.
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (hasparent) {
                    list.setForeground(original);
                    list.setSelectionForeground(originalS);
                    list.setSelectionBackground(originalSB);
                    // The gap is restored only in the case where it was changed above.
                    if (!sortProjectByItemId)
                        setIconTextGap(iconTextGap);
                }
                return c;
            }
            
        };
        comboRenderer.setImage(dataModel.getProjectsImage());
        // The new renderer replaces the inherited one on the projects list.
        getProjectsList().setCellRenderer(comboRenderer);

        // The inherited panel is wrapped so the checkbox can sit above it, behind a 70-pixel rigid
        // area.
        JPanel topPanel = new JPanel(new BorderLayout(2,2));
        topPanel.add(panel, BorderLayout.CENTER);
        Box sortNaturalBox = new Box(BoxLayout.X_AXIS);
        sortNaturalBox.add(ComponentFactory.createRA(70,0));
        sortNaturalBox.add(sortNatural);
        topPanel.add(sortNaturalBox, BorderLayout.NORTH);
        return topPanel;
    }
    
    public void updateObject(int objectId, Object object) {
        // Any other id, or a non-Boolean value, falls through to the inherited handling.
        if (objectId == 2000 && object instanceof Boolean) {
            sortProjectByItemId = (Boolean)object;
            resetProjectList();
        }
        else {
            super.updateObject(objectId,object);
        }
    }
    
    public Object getObject(int objectId) {
        if (objectId == 2000)
            return sortProjectByItemId;
        else
            return super.getObject(objectId);
    }
    
    /**
     * Groups the inherited list one level deep. Each project is filed under its parent when that
     * parent is in the list, or under itself otherwise. The keys come out in TreeMap order, each
     * followed by its children in encounter order. Example: A, B (parent A), C (parent X, not
     * listed) gives A, B, C, with C as its own key.
     */
    protected Vector<ElementItem> getProjects() {
        Vector<ElementItem> items = super.getProjects();
        if (sortProjectByItemId)
            return items;
        else {
            TreeMap<ElementItem,List<ElementItem>> parentChildren = new TreeMap<ElementItem,List<ElementItem>>();
            for (ElementItem child : items) {
                ElementItem parent = child.getRelatedElementItem(child.getElement());
                int i = -1;
                if (parent != null)
                    i = items.indexOf(parent);
                // The list's own instance is used as the key, so the key that is output is the
                // listed item, not the related copy.
                if (i >= 0)
                    parent = items.get(i);
                else
                    parent = child;
                List<ElementItem> children = parentChildren.get(parent);
                if (children == null) {
                    children = new ArrayList<ElementItem>();
                    parentChildren.put(parent, children);
                }
                // A project filed under itself is only a key, never its own child.
                if (!parent.equals(child))
                    children.add(child);
            }
            Vector<ElementItem> sorted = new Vector<ElementItem>();
            for (ElementItem parent : parentChildren.keySet()) {
                sorted.add(parent);
                sorted.addAll(parentChildren.get(parent));
            }
            return sorted;
        }
    }
}
