/*
 * Shows a template as a gridless, headerless table under an HTML formatting toolbar, and connects
 * it to a wired data model under an integer id. The table model holds the template definition and
 * the user's cell values. This panel builds the table and toolbar from the model, and rebuilds
 * both whenever the definition or data is replaced. It listens to the model's shared cell editor.
 * When HTML editing starts, it removes a translucent overlay from the toolbar. When editing stops
 * or is cancelled, it puts the overlay back, so the toolbar can be clicked only while a text cell
 * is being edited.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Editor;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.Template.TemplatePlaceholderWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateColumn;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.TemplateRow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

public class TemplateEditor extends JPanel implements HTMLCellEditorListener, WiredComponent {

    private Application application;
    private TemplateDefinition templateDefinition;
    private int id;
    /**
     * Shared data store. Values are read and written under `id` by `updateComponentFromModel` and
     * `updateModelFromComponent`.
     */
    private WiredDataModel wiring;
    private TemplateEditorTableModel editorTableModel;
    private SemiTransparentToolBarPanel semiTransparentToolBarPanel;

    /**
     * Creates a new instance of TemplateEditor
     */
    public TemplateEditor(Application application) {
        // Starts with an empty definition, an id of -1 and a placeholder wiring model, so it is
        // usable before any real data is set.
        this(application, new TemplateDefinition(), new ArrayList<>(), -1, new TemplatePlaceholderWiredDataModel());
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Passed on to the model because `isCellEditable` checks it; while disabled, no cell can
        // be edited.
        editorTableModel.setEnabled(b);
    }

    /**
     * Creates a new instance of TemplateEditor
     */
    public TemplateEditor(Application application, int id, WiredDataModel wiring) {
        this(application, new TemplateDefinition(), new ArrayList<>(), id, wiring);
    }

    /**
     * Creates a new instance of TemplateEditor
     */
    public TemplateEditor(Application application, TemplateDefinition templateDefinition, List<TemplateCell> userCells, int id, WiredDataModel wiring) {
        super(new BorderLayout());

        this.application = application;
        this.templateDefinition = templateDefinition;
        this.id = id;
        this.wiring = wiring;

        // The given `userCells` list becomes the data's own list. Edits made through the table add
        // cells to this same list.
        TemplateUserData templateUserData = new TemplateUserData(templateDefinition, userCells);
        editorTableModel = new TemplateEditorTableModel(application, templateUserData, id, wiring);

        // The cell editor calls `editingStarted` only for HTML text cells. Stop and cancel come
        // through the standard listener methods, so registering here drives the toolbar overlay.
        editorTableModel.getTemplateUserCellEditor().addCellEditorListener(this);

        // Must run after `editorTableModel` is set, because both the table and the toolbar panel
        // read from it.
        initialize();
    }

    private void initialize() {
        // `initialize` runs again on every definition or data change, so old components must be
        // removed first or they would stack up.
        removeAll();

        BaseTable editorTable = new BaseTable(editorTableModel);
        editorTable.setAbsorbShiftEnter(true);

        // A header height of 0 and no grid or spacing make the table look like a plain template
        // page instead of a spreadsheet.
        editorTable.setHeaderHeight(0);
        editorTable.setIntercellSpacing(new Dimension(0, 0));
        editorTable.setShowGrid(false);
        // Mode 0 is `JTable.AUTO_RESIZE_OFF`, so the column widths set from the template below are
        // not squeezed to fit the viewport.
        editorTable.setAutoResizeMode(0);
        editorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        editorTable.setFillsViewportHeight(false);
        editorTable.rowAtPoint(new Point(0, 0));

        // Row heights come from the definition by each row's own index. The model's row count
        // equals the number of definition rows.
        for (TemplateRow templateRow : getTemplateDefinition().getRows()) {
            editorTable.setRowHeight(templateRow.getRowIndex(), templateRow.getRowHeight());
        }

        for (TemplateColumn templateColumn : getTemplateDefinition().getColumns()) {
            // The column index must exist in the table's column model, which has one column per
            // definition column.
            TableColumn tableColumn = editorTable.getColumnModel().getColumn(templateColumn.getColumnIndex());
            tableColumn.setWidth(templateColumn.getColumnWidth());
        }

        JScrollPane scrollPane = new JScrollPane(editorTable);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        scrollPane.getViewport().setBackground(Color.white);
        // A mouse release on the scroll pane, outside the table, ends the edit and clears the
        // selection.
        scrollPane.addMouseListener(new ScrollPaneMouseAdapter());

        // Rebuilt on each `initialize`, so the editing callbacks act on the toolbar currently
        // shown.
        semiTransparentToolBarPanel = new SemiTransparentToolBarPanel();

        add(semiTransparentToolBarPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void addActionListener(ActionListener list) {
        // These listeners fire after every value the table model stores through `setValueAt`.
        editorTableModel.getListenerManager().addActionListener(list);
    }

    public void removeActionListener(ActionListener list) {
        editorTableModel.getListenerManager().removeActionListener(list);
    }

    /**
     * Getter for property templateDefinition.
     *
     * @return Value of property templateDefinition.
     */
    public TemplateDefinition getTemplateDefinition() {
        return templateDefinition;
    }

    public void setTemplateUserData(TemplateUserData templateUserData) {
        // Runs before the null checks, so an open edit is ended even when the new data is
        // rejected.
        editorTableModel.endEdit();

        if (templateUserData == null) {
            return;
        }
        // Data without a definition is ignored because `initialize` and the model both read rows
        // and columns from the definition.
        if (templateUserData.getTemplateDefinition() == null) {
            return;
        }

        // Kept here as well, since `initialize` reads row heights and column widths through
        // `getTemplateDefinition`.
        this.templateDefinition = templateUserData.getTemplateDefinition();

        editorTableModel.setTemplateUserData(templateUserData);

        // Rebuilds the table and toolbar for the new layout, then `validate` lays out the new
        // components.
        initialize();
        validate();
    }

    /**
     * Setter for property templateDefinition.
     *
     * @param templateDefinition New value of property templateDefinition.
     */
    public void setTemplateDefinition(TemplateDefinition templateDefinition) {
        if (templateDefinition == null) {
            return;
        }

        this.templateDefinition = templateDefinition;

        // The model sets this definition on its current data, so the user cells already entered
        // are kept.
        editorTableModel.setTemplateDefinition(templateDefinition);

        initialize();
        validate();
    }

    public void setUserCells(List<TemplateCell> userCells) {
        editorTableModel.endEdit();
        // Replaces the contents of the existing user cell list in place, then asks the table to
        // repaint every row.
        editorTableModel.setUserCells(userCells);
        editorTableModel.fireTableRowsUpdated(0, editorTableModel.getRowCount() - 1);
    }

    /**
     * Show/hide menu on htmlEditor
     */
    public void setHTMLEditorMenuVisible(boolean visible) {
        editorTableModel.getHtmlEditorComponent().setMenuVisible(visible);
    }

    /**
     * Returns the component containing the html editor tool bar
     *
     * @return the component containing the html editor tool bar
     */
    public JComponent getHTMLEditorToolBar() {
        return editorTableModel.getHtmlEditorComponent().getToolBarComponent();
    }

    public void updateModelFromComponent() {
        // Stores the model's live `TemplateUserData` object under this editor's id.
        wiring.updateObject(getBaseComponentId(), editorTableModel.getTemplateUserData());
    }

    public void updateComponentFromModel() {
        // Values that are not `TemplateUserData`, including null, are ignored and the editor is
        // left unchanged.
        Object o1 = wiring.getObject(getBaseComponentId());
        if (o1 instanceof TemplateUserData) {
            setTemplateUserData((TemplateUserData) o1);
        }
    }

    public JComponent getBaseComponent() {
        return editorTableModel.getBaseTable();
    }

    public int getBaseComponentId() {
        return id;
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }

    public void editingStopped(ChangeEvent changeEvent) {
        // Covers the toolbar again once editing ends.
        semiTransparentToolBarPanel.setVisible(true);
    }

    public void editingCanceled(ChangeEvent changeEvent) {
        semiTransparentToolBarPanel.setVisible(true);
    }

    public void editingStarted(ChangeEvent changeEvent) {
        // Fired only for HTML text cells, so date cells leave the toolbar covered.
        semiTransparentToolBarPanel.setVisible(false);
    }

    public void endEditing() {
        // Checks first so that nothing happens when no cell is being edited.
        if (editorTableModel.getBaseTable().isEditing()) {
            editorTableModel.getBaseTable().endEdit();
        }
    }

    public TemplateUserData getTemplateUserData() {
        return editorTableModel.getTemplateUserData();
    }

    /**
     * Hosts the toolbar in its own root pane, so a glass pane overlay can lie over the toolbar
     * alone.
     */
    private class SemiTransparentToolBarPanel extends JPanel {

        private TransparentPanel transparentPanel;

        SemiTransparentToolBarPanel() {
            super(new BorderLayout());
            JRootPane pane = new JRootPane();
            // Reads the outer model's HTML editor, which is why this panel can only be built once
            // `editorTableModel` exists.
            pane.setContentPane(getHTMLEditorToolBar());
            add(pane, BorderLayout.CENTER);
            transparentPanel = new TransparentPanel();
            pane.setGlassPane(transparentPanel);
            transparentPanel.setVisible(true);
        }

        @Override
        public void setVisible(boolean b1) {
            transparentPanel.setVisible(b1);
            transparentPanel.repaint();
        }

    }

    private class TransparentPanel extends JPanel {

        /**
         * White at alpha 120 out of 255, a wash of a little under half strength over the toolbar.
         */
        Color bg = new Color(255, 255, 255, 120);
        boolean visible;

        TransparentPanel() {
            // Registering any mouse listener makes the glass pane take mouse events, so clicks do
            // not reach the covered toolbar.
            this.addMouseListener(new MouseAdapter() {
            });
            // Not opaque, so the toolbar shows through around the translucent fill.
            setOpaque(false);
            setVisible(true);
        }

        @Override
        public void paint(Graphics g) {
            if (isVisible()) {
                Rectangle r1 = getBounds();
                g.setColor(bg);
                g.fillRect(r1.x, r1.y, r1.width, r1.height);
            }
        }

    }

    private class ScrollPaneMouseAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            // Mouse releases on the pane outside the table end the edit and drop the selection.
            editorTableModel.endEdit();
            editorTableModel.getBaseTable().clearSelection();
        }

    }

}
