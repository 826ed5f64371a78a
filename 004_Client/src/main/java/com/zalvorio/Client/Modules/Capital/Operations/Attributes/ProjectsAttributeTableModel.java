package com.zalvorio.Client.Modules.Capital.Operations.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextAreaCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustment;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustmentListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table that contains the projects for an attribute.
 *
 */
public class ProjectsAttributeTableModel extends BaseTableModelStatic implements RowHeightAdjustmentListener {

    /**
     * The data for the table
     */
    private List<CapitalProject> projects = new ArrayList<CapitalProject>();

    /**
     * The current attribute.
     */
    private Attribute currentAttribute;

    /**
     * The wiring.
     */
    private AdministrationWiredDataModel wiring;

    /**
     * The component id.
     */
    private int id;

    /**
     * The constructor.
     *
     * @param application The application
     * @param wiring The wiring for the model.
     * @param id The id passed to the wiring dispatcher for the component.
     */
    public ProjectsAttributeTableModel(Application application, AdministrationWiredDataModel wiring, int id) {
        super(application);

        this.wiring = wiring;
        this.id = id;
    }

    /**
     * Returns the projects.
     *
     * @return Returns the projects.
     */
    private List<CapitalProject> getProjects() {
        return projects;
    }

    /**
     * Sets the projects.
     *
     * @param projects The projects to set.
     */
    public void setProjects(List<CapitalProject> projects) {
        this.projects = projects;
    }

    /**
     * Sets the current attribute.
     *
     * @param currentAttribute The current attribute.
     */
    public void setCurrentAttribute(Attribute currentAttribute) {
        this.currentAttribute = currentAttribute;

        // Rebuilds the editors and renderers first, because the value column's editor and renderer
        // depend on the attribute; then fires a data change so rows are re-read for the new
        // attribute.
        resetEditorsRenderers();
        fireTableDataChanged();
    }

    /**
     * Returns the project element.
     *
     * @return Returns the project element.
     */
    private Element getProjectElement() {
        return wiring.getDataModel().getProjectElement();
    }

    /**
     * Returns the row count.
     *
     * @return The row count.
     */
    public int getRowCount() {

        return getPopulatedRowCount();
    }

    /**
     * Returns the populated row count.
     *
     * @return The populated row count.
     */
    public int getPopulatedRowCount() {

        // With no attribute selected the table shows no rows, even when projects are set; a null
        // project list also gives zero rows.
        if (currentAttribute == null || getProjects() == null) {
            return 0;
        }

        return getProjects().size();
    }

    /**
     * Returns the column count.  This table always has 4 columns.
     *
     * @return The column count.
     */
    public int getColumnCount() {
        return 4;
    }

    /**
     * Returns the preferred column width.
     *
     * @param columnIndex the column index.
     * @return The preferred column width for the column given.
     */
    public int getPreferredColumnWidth(int columnIndex) {

        switch (columnIndex) {
            case 0: {
                return 120;
            }
            case 1: {
                return 250;
            }
            case 2: {
                return 250;
            }
            case 3: {
                return 2800;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Returns the column name.  This table has 4 columns.
     * Column 0 = Project ID
     * Column 1 = Description
     * Column 2 = Attribute Value
     * Column 3 = Comments
     *
     * @param columnIndex The column index.
     * @return The column name for the column given.
     */
    public String getColumnName(int columnIndex) {

        switch (columnIndex) {
            case 0: {
                return getApplication().getLocalName("Project ID");
            }
            case 1: {
                return getApplication().getLocalName("Description");
            }
            case 2: {
                return getApplication().getLocalName("Value");
            }
            case 3: {
                return getApplication().getLocalName("Comments");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Resets the editors and renderers of all the table columns.
     */
    public void resetEditorsRenderers() {

        // Every column gets an editor and renderer; where the model supplies none, a plain text
        // field editor or renderer is used instead.
        for (int c = 0; c <= getBaseTable().getColumnCount() - 1; c ++) {

            TableColumn tc = getBaseTable().getColumnModel().getColumn(c);

            TableCellEditor ed = this.getColumnEditor(c);
            if (ed == null) ed = new BaseTextFieldCellEditor(getApplication(), getBaseTable());

            TableCellRenderer cr = this.getColumnRenderer(c);
            if (cr == null) cr = new BaseTextFieldCellRenderer(getApplication());

            tc.setCellEditor(ed);
            tc.setCellRenderer(cr);
        }
    }

    /**
     * Returns the column editor.
     *
     * @param columnIndex The column index.
     *
     * @return The column editor.
     */
    public TableCellEditor getColumnEditor(int columnIndex) {

        switch (columnIndex) {
            case 0: {   // the id
                return null;
            }
            case 1: {   // the description
                return null;
            }
            case 2: {
                return AttributesTableModelSupport.getColumnEditorForValue(getApplication(), getBaseTable(), currentAttribute, wiring.getDataModel().getProjectElement());
            }
            case 3: {   // the comments
                // The comments column uses a text area editor; 5 and 2000 are passed straight to
                // its constructor.
                return new BaseTextAreaCellEditor(getApplication(), getBaseTable(), 5, 2000);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns the column renderer.
     *
     * @param columnIndex The column index.
     *
     * @return The column renderer.
     */
    public TableCellRenderer getColumnRenderer(int columnIndex) {

        // Id, description and comments use a report renderer that asks this model to resize its
        // row; the value column's renderer comes from the attribute and the project element.
        if (columnIndex == 0 || columnIndex == 1 || columnIndex == 3) {

            ReportViewCellRenderer renderer = new ReportViewCellRenderer();
            // Rows start at 25 pixels and grow only through rowHeightAdjustmentRequest.
            renderer.setStdRowHeight(25);

            renderer.addRowHeightAdjustmentListener(this);
            return renderer;

        } else {

            return AttributesTableModelSupport.getColumnRendererForValue(getApplication(), currentAttribute, wiring.getDataModel().getProjectElement());
        }
    }

    /**
     * Called to handle a row sizing based on a cell size change requirement.
     *
     * @param rha The RowHeightAdjustment object.
     *
     * @return true, always.
     */
    public boolean rowHeightAdjustmentRequest(RowHeightAdjustment rha) {

        int rh = rha.getRequestedHeight();
        int rowIndex = rha.getRowIndex();

        // Clamped to at least 1, so a zero or negative request never reaches setRowHeight.
        getBaseTable().setRowHeight(rowIndex, Math.max(rh, 1));

        return true;
    }

    /**
     * Returns the capital project at the row index given.
     *
     * @param rowIndex The row index.
     *
     * @return The project.
     */
    private CapitalProject getProject(int rowIndex) {

        // Out-of-range indexes give null instead of throwing, so callers must check for null.
        if (rowIndex >= 0 && rowIndex < getProjects().size()) {
            return getProjects().get(rowIndex);
        } else {
            return null;
        }
    }

    public Object getRowObject(int rowIndex) {
        return getProject(rowIndex);
    }

    /**
     * Returns the editable state of the grid cell given.
     *
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     *
     * @return true if the cell is editable, false otherwise.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Rules are checked in order and the first failure makes the cell read only: no attribute
        // or project, the first two columns, project edit rights, locked details, user limits,
        // then item security.
        final CapitalProject project = getProject(rowIndex);
        if (currentAttribute == null || project == null) return false;
        if (columnIndex <= 1) return false;  // cant edit the first two columns

        // Check if the project data can be edited.
        if (!wiring.getDataModel().canEditProjectData(getProject(rowIndex))) {
            return false;
        }

        // See if the details for the project are locked and the attribute isnt enabled for locking.
        if (!currentAttribute.isLockingEnabled() && wiring.getDataModel().isProjectDetailsLockedByAttribute(getProject(rowIndex))) {
            return false;
        }

        // See if the current user is not allowed to modify the value based on the allowed users for this attribute.
        if (currentAttribute.isLimitByUser() && !currentAttribute.getAllowedUsers().contains(getApplication().getSessionManager().getUser())) {
            return false;
        }

        // For element attributes that apply security to their items, the value is read only
        // when the current item's security level is too low.
        if (currentAttribute.isApplySecurityToItems() && (currentAttribute.getType() == 0) && (columnIndex == 2)) {

            ProjectAttribute projectAttribute = new ProjectAttribute(currentAttribute);

            final Object oe = AttributesTableModelSupport.getValueFor(getApplication(), projectAttribute, project.getElementItemRelationships(), project.getElementTreeRelationships());

            if (oe != null && oe instanceof ElementItem) {

                final ElementItem ei = (ElementItem)oe;

                if ((ei.getSecurityAccess() != null
                        && ei.getSecurityAccess().getContextSecLevel(4) < 2)) {

                    return false;
                }
            }
        }

        // Editable.
        return true;
    }

    /**
     * Returns the value for the grid cell.
     *
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     *
     * @return The value at the grid cell.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        final ReportCellFormatter formatter = new ReportCellFormatter();

        // Cells that are read only are shaded with the lock color; the value column returns its
        // value directly, so this shading does not apply to it.
        if (!isCellEditable(rowIndex, columnIndex)) {
            final FontAndColor fcx = new FontAndColor(Application.getStandardFont(), getApplication().getPreferencesManager().getLockColor(), Color.BLACK);
            formatter.setFontAndColor(fcx);
        }

        final CapitalProject project = getProject(rowIndex);
        if (project == null || currentAttribute == null) return null;

        // Add the attribute to the project if it isnt already set on it.
        project.getCapitalProjectInfo().getProjectAttributes().addProjectAttribute(new ProjectAttribute(currentAttribute), wiring.getDataModel().getModelDataSet().getAttributes().getAttributes());

        ProjectAttribute projectAttribute = project.getCapitalProjectInfo().getProjectAttributes().getProjectAttribute(currentAttribute);
        // Falls back to a new, unattached attribute so the columns still have something to show.
        if (projectAttribute == null) projectAttribute = new ProjectAttribute(currentAttribute);

        switch (columnIndex) {
            case 0: {
                formatter.setText(project.getMaskedItem());
                return formatter;
            }
            case 1: {
                formatter.setText(project.getDescription());
                return formatter;
            }
            case 2: {
                return AttributesTableModelSupport.getValueFor(getApplication(), projectAttribute, project.getElementItemRelationships(), project.getElementTreeRelationships());
            }
            case 3: {
                // Comments are formatted as type 3 with width 0 at index 0, unlike the plain text
                // of the id and description columns.
                formatter.setWidthAt(0, 0);
                formatter.setType(3);
                formatter.setText(projectAttribute.getComment());
                return formatter;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Sets the value at the grid cell given.
     *
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     *
     * @param o The new value.
     */
    public void setValueAt(Object o, int rowIndex, int columnIndex) {

        final CapitalProject project = getProject(rowIndex);
        // Null values are ignored, so a cell cannot be cleared to null through this method.
        if (project == null || o == null) return;

        ProjectAttribute projectAttribute = project.getCapitalProjectInfo().getProjectAttributes().getProjectAttribute(currentAttribute);

        if (projectAttribute == null) {
            projectAttribute = new ProjectAttribute(currentAttribute);
            // The new attribute is added to the project's list before any value or comment is
            // written to it, so the change is kept with the project.
            project.getCapitalProjectInfo().getProjectAttributes().getProjectAttributes().add(projectAttribute);
        }

        switch (columnIndex) {
            case 2: {   // value

                AttributesTableModelSupport.setValueFor(getApplication(), o, projectAttribute, project.getElementItemRelationships(), project.getElementTreeRelationships());

                // Type 0 and type 1 attributes also flag changed relationships and request a
                // reload of the view selection list; every type pushes the project to the wiring
                // under this component's id.
                switch (currentAttribute.getType()) {
                    case 0: {   // element attribute
                        project.setElementRelationshipsChanged(true);
                        wiring.getDataModel().setReloadViewSelectionList(true);
                        wiring.updateObject(id, project);
                        break;
                    }
                    case 1: {   // element tree attribute
                        project.setTreeRelationshipsChanged(true);
                        wiring.getDataModel().setReloadViewSelectionList(true);
                        wiring.updateObject(id, project);
                        break;
                    }
                    default: {
                        wiring.updateObject(id, project);
                    }
                }

                break;
            }
            case 3: {   // comments
                projectAttribute.setComment(o.toString());
                wiring.updateObject(id, project);
                break;
            }
        }
    }
}
