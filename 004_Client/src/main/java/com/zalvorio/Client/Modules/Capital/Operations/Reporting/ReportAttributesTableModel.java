/*
 * Shows a list of project attributes as a three-column table (include check box, attribute
 * description, value) and keeps it in step with a wired data model. updateComponentFromModel pulls
 * the attribute list from the base id, and the element-item and tree-node relationship vectors
 * from the base id plus one and plus two. It then rebuilds the editors and renderers and refreshes
 * the table. Edits go through setValueAt, which changes the ProjectAttribute in place and then
 * sends only the included attributes back under the base id. Editing, rendering and display of the
 * value column are delegated to AttributesTableModelSupport.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Reporting;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesTableModelSupport;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table model for a list of ProjectAttributes used as report parameters.
 * 
 * Data columns are: Included, Attribute Name, Attribute Value.
 * 
 */
public class ReportAttributesTableModel extends BaseTableModelStatic implements
		WiredComponent {

	/***************************************************************************
	 * MEMBERS.
	 **************************************************************************/

	// data model and ids
	private WiredDataModel wiring;
	/**
	 * Base wiring id; the next two ids carry the relationship vectors, so the wiring model must
	 * answer for id, id+1 and id+2.
	 */
	private int id;

	// current reference
	private List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();

	// relationships of items to nodes
	// note: (objects are taken by reference from the wired data model)
	private Vector<TreeNode> nodeRelsForAttributes = new Vector<TreeNode>();
	/**
	 * Both relationship vectors are passed to AttributesTableModelSupport whenever a value cell is
	 * read or written.
	 */
	private Vector<ElementItem> itemRelsForAttributes = new Vector<ElementItem>();

	// data model
	private CapitalPlanDataModel dataModel;

	/***************************************************************************
	 * CONSTRUCTOR
	 **************************************************************************/

	public ReportAttributesTableModel(Application application,
			WiredDataModel wiring, int id, CapitalPlanDataModel dataModel) {
		super(application);
		this.wiring = wiring;
		this.id = id;
		this.dataModel = dataModel;
	}

	private List<ProjectAttribute> getAttributes() {
		return attributes;
	}

	private Element getProjectElement() {
		return dataModel.getModelDataSet().getProjectElement();
	}

	/***************************************************************************
	 * UPDATE COMPONENT FROM MODEL
	 **************************************************************************/

	public void updateModelFromComponent() {
		// send to model (send only included!)
		List<ProjectAttribute> includedAttributes = new ArrayList<ProjectAttribute>();
		for (ProjectAttribute pa : getAttributes()) {
			if (pa.isIncluded())
				includedAttributes.add(pa);
		}
		// Sends a fresh list, so the model receives only rows whose check box is ticked while the
		// table keeps every row, excluded ones included.
		wiring.updateObject(getBaseComponentId(), includedAttributes);
	}

	/**
	 * Editors and renderers are reset after loading because the value column's editor and renderer
	 * are built from the current attribute list.
	 */
	public void updateComponentFromModel() {
		// get from model
		Object o = wiring.getObject(getBaseComponentId());
		// The wiring must return a non-null object for each of the three ids, as getClass is
		// called on it. The wired object replaces the list only if it is an instance of the
		// current list's runtime class, initially ArrayList; otherwise the current list is
		// cleared. After a replacement, the table edits the list the wiring returned.
		if (o.getClass().isInstance(attributes))
			attributes = (List<ProjectAttribute>) o;
		else
			attributes.clear();
		// Base id plus one carries element items and plus two carries tree nodes; each falls back
		// to clearing the current vector in the same way.
		o = wiring.getObject(getBaseComponentId() + 1);
		if (o.getClass().isInstance(itemRelsForAttributes))
			itemRelsForAttributes = (Vector<ElementItem>) o;
		else
			itemRelsForAttributes.clear();
		o = wiring.getObject(getBaseComponentId() + 2);
		if (o.getClass().isInstance(nodeRelsForAttributes))
			nodeRelsForAttributes = (Vector<TreeNode>) o;
		else
			nodeRelsForAttributes.clear();

		// set attribute editors
		resetEditorsRenderers();

		// reset
		fireTableDataChanged();
	}

	/***************************************************************************
	 * WIRED COMPONENT INTERFACE
	 **************************************************************************/

	public WiredDataModel getDataModel() {
		return wiring;
	}

	public int getBaseComponentId() {
		return id;
	}

	public JComponent getBaseComponent() {
		return getBaseTable();
	}

	/***************************************************************************
	 * TABLE MODEL MANDATORY PROPERTIES
	 **************************************************************************/

	public int getRowCount() {
		// Rows match the attributes one to one, with no blank trailing rows.
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount() {
		return getAttributes().size();
	}

	public int getColumnCount() {
		return 3;
	}

	/**
	 * Widths follow the column order check box, name, value; any other index gets 0.
	 */
	public int getPreferredColumnWidth(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return 25;
		case 1:
			return 180;
		case 2:
			return 180;
		default:
			return 0;
		}
	}

	/**
	 * The check box column, and any index outside 1 and 2, gets an empty header.
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 1:
			return getApplication().getLocalName("Attribute");
		case 2:
			return getApplication().getLocalName("Value");
		default:
			return "";
		}
	}

	/***************************************************************************
	 * TABLE COLUMN EDITOR / RENDERERS
	 **************************************************************************/

	public void resetEditorsRenderers() {

		// Iterates over the table's own column count rather than getColumnCount. Any column
		// without a specific editor or renderer gets a text-field default, which includes column
		// 1's editor.
		for (int c = 0; c <= getBaseTable().getColumnCount() - 1; c++) {

			// appropriate column
			TableColumn tc = getBaseTable().getColumnModel().getColumn(c);

			// reset editor
			TableCellEditor ed = getColumnEditor(c);
			if (ed == null)
				ed = new BaseTextFieldCellEditor(getApplication(),
						getBaseTable());
			tc.setCellEditor(ed);

			// reset renderer
			TableCellRenderer cr = getColumnRenderer(c);
			if (cr == null)
				cr = new BaseTextFieldCellRenderer(getApplication());
			tc.setCellRenderer(cr);
		}
	}

	/**
	 * A new editor object is created on each call; column 1 gets none because it is never
	 * editable.
	 */
	public TableCellEditor getColumnEditor(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return new CheckBoxCellEditor();
		case 1:
			return null;
		case 2:
			return AttributesTableModelSupport.getColumnEditorForValue(
					getApplication(), getBaseTable(), getAttributes(),
					getProjectElement());
		default:
			return null;
		}
	}

	/**
	 * Every index other than 0 and 1 gets the value renderer, not only index 2.
	 */
	public TableCellRenderer getColumnRenderer(final int columnIndex) {
		if (columnIndex == 0)
			return new CheckBoxCellRenderer(getApplication());
		if (columnIndex == 1) {
			ReportViewCellRenderer renderer = new ReportViewCellRenderer();
			renderer.setStdRowHeight(25);
			return renderer;
		}
		return AttributesTableModelSupport.getColumnRendererForValue(
				getApplication(), getAttributes(), getProjectElement());
	}

	/***************************************************************************
	 * ROW INFO.
	 **************************************************************************/

	private ProjectAttribute getAttribute(int rowIndex) {
		// Returns null for out-of-range rows; callers treat that as an empty, non-editable row.
		if (rowIndex >= 0 && rowIndex < getAttributes().size())
			return getAttributes().get(rowIndex);
		return null;
	}

	/***************************************************************************
	 * ROW OBJECT AND ATTRIBUTE SELECTED
	 **************************************************************************/

	public Object getRowObject(int rowIndex) {
		return getAttribute(rowIndex);
	}

	/***************************************************************************
	 * ABSTRACT TABLE MODEL METHODS
	 **************************************************************************/

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// no if disabled
		if (!isEnabled())
			return false;
		// attribute name column is read-only
		if (columnIndex == 1)
			return false;
		// beyond end
		if (rowIndex >= getPopulatedRowCount())
			return false;
		// record does not exist
		ProjectAttribute projectAttribute = getAttribute(rowIndex);
		// Excluded rows keep only the check box editable, so ticking a row is what unlocks its
		// value cell.
		if (projectAttribute == null)
			return false;
		// not included
		if (!projectAttribute.isIncluded() && columnIndex > 0)
			return false;

		// ok
		return true;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// create formatter
		ReportCellFormatter formatter = new ReportCellFormatter();
		// Column 1 is never editable, so its text always carries the lock colour from preferences;
		// the formatter is returned only for that column.
		if (!isCellEditable(rowIndex, columnIndex)) {
			FontAndColor fcx = new FontAndColor(Application.getStandardFont(),
					getApplication().getPreferencesManager().getLockColor(),
					Color.BLACK);
			formatter.setFontAndColor(fcx);
		}
		// must exist
		ProjectAttribute projectAttribute = getAttribute(rowIndex);
		if (projectAttribute == null)
			return null;
		// return value
		switch (columnIndex) {
		case 0:
			// Returned as a Boolean for the check box renderer and editor.
			return projectAttribute.isIncluded();
		case 1:
			formatter.setText(projectAttribute.getAttribute().getDescription());
			return formatter;
		case 2:
			return AttributesTableModelSupport.getValueFor(getApplication(),
					projectAttribute, itemRelsForAttributes,
					nodeRelsForAttributes);
		default:
			return null;
		}
	}

	public void setValueAt(Object object, int rowIndex, int columnIndex) {
		// must exist
		ProjectAttribute projectAttribute = getAttribute(rowIndex);
		// Null values are ignored, so a cleared value cell leaves the attribute unchanged.
		if (projectAttribute == null || object == null)
			return;
		// handle cell data!
		switch (columnIndex) {
		case 0:
			if (object instanceof Boolean)
				projectAttribute.setIncluded((Boolean) object);
			// Refreshes the value cell because whether it can be edited depends on the included
			// flag; this also runs for a non-Boolean value.
			fireTableCellUpdated(rowIndex, 2);
			break;
		case 2:
			// The support class writes the value into the attribute using the relationship
			// vectors.
			AttributesTableModelSupport.setValueFor(getApplication(), object,
					projectAttribute, itemRelsForAttributes,
					nodeRelsForAttributes);
			break;
		default:
			// Column 1 and any other index return here without pushing anything to the wiring.
			return;
		}

		// send changes
		updateModelFromComponent();
	}

}
