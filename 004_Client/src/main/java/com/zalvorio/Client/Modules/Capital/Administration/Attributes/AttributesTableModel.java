/*
 * Table model listing the current project's attribute groups and attributes as rows, with columns
 * for name, value and comments. updateComponentFromModel fetches the ProjectAttributes from the
 * wiring under its id and flattens them into groupedAttributes using the model's attribute
 * definitions. It then rebuilds the editors and renderers and refreshes the table. setValueAt
 * writes values through AttributesTableModelSupport into the project's relationships, flags what
 * changed and pushes the attributes back through the wiring. The renderers for columns 0 and 2 can
 * ask for taller rows through rowHeightAdjustmentRequest.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextAreaCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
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

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AttributesTableModel extends BaseTableModelStatic implements
		WiredComponent, RowHeightAdjustmentListener
{

	/**
	 * Attributes last fetched from the wiring and reused when the wired object is not a
	 * ProjectAttributes.
	 */
	private ProjectAttributes projectAttributes;
	/**
	 * Flat row list that mixes AttributeGroup headings and ProjectAttribute entries, so a row
	 * index maps directly to an element. It is empty before the first update, which gives a row
	 * count of 0.
	 */
	private List groupedAttributes = new ArrayList();

	private AdministrationWiredDataModel wiring;
	private int id;

	public AttributesTableModel(Application application,
			AdministrationWiredDataModel wiring, int id)
	{
		super(application);
		this.wiring = wiring;
		this.id = id;
	}

	private CapitalProject getCurrentProject()
	{
		return wiring.getDataModel().getCurrentProject();
	}

	private Element getProjectElement()
	{
		return wiring.getDataModel().getProjectElement();
	}

	// ****************************************************************************************
	// Wired table model methods
	// ****************************************************************************************
	public void updateModelFromComponent()
	{
		// The same ProjectAttributes instance that setValueAt just changed is written back under
		// this model's id.
		wiring.updateObject(getBaseComponentId(), projectAttributes);
	}

	public void updateComponentFromModel()
	{
		Object object = wiring.getObject(getBaseComponentId());

		if (object instanceof ProjectAttributes)
		{
			projectAttributes = (ProjectAttributes) object;
		}
		// The attributes might have changed, so we need to load up everything
		// again.
		groupedAttributes = projectAttributes.getGroupedAttributes(wiring
				.getDataModel().getModelDataSet().getAttributes());
		// Editors and renderers are rebuilt because the column 1 editor and renderer depend on the
		// new groupedAttributes.
		resetEditorsRenderers();
		fireTableDataChanged();
	}

	public WiredDataModel getDataModel()
	{
		return wiring;
	}

	public int getBaseComponentId()
	{
		return id;
	}

	public JComponent getBaseComponent()
	{
		return getBaseTable();
	}

	// ****************************************************************************************
	// Abstract table model methods
	// ****************************************************************************************
	public int getRowCount()
	{
		return getPopulatedRowCount();
	}

	public int getPopulatedRowCount()
	{
		return groupedAttributes.size();
	}

	public int getColumnCount()
	{
		return 3;
	}

	/**
	 * AttributesPanel uses the width of column 0 to bound that column's minimum and maximum
	 * widths.
	 */
	public int getPreferredColumnWidth(int col)
	{
		switch (col)
		{
		case 0:
			return 200;
		case 1:
			return 300;
		case 2:
			return 300;
		default:
			return 0;
		}
	}

	public String getColumnName(int col)
	{
		switch (col)
		{
		case 0:
			return getApplication().getLocalName("Group / Attribute");
		case 1:
			return getApplication().getLocalName("Value");
		case 2:
			return getApplication().getLocalName("Comments");
		default:
			return "";
		}
	}

	public void resetEditorsRenderers()
	{
		// Each column takes its own editor and renderer when getColumnEditor or getColumnRenderer
		// supplies one, and falls back to a plain text field otherwise. Column 0's editor is such
		// a fallback, but that column is never editable.
		for (int c = 0; c <= getBaseTable().getColumnCount() - 1; c++)
		{
			TableColumn column = getBaseTable().getColumnModel().getColumn(c);

			// in case we didn't allready set up an editor
			TableCellEditor editor = getColumnEditor(c);
			if (editor == null)
				editor = new BaseTextFieldCellEditor(getApplication(),
						getBaseTable());
			// in case we haven't allready set up a renderer
			TableCellRenderer renderer = getColumnRenderer(c);
			if (renderer == null)
				renderer = new BaseTextFieldCellRenderer(getApplication());

			column.setCellEditor(editor);
			column.setCellRenderer(renderer);
		}
	}

	public TableCellEditor getColumnEditor(int col)
	{
		switch (col)
		{
		case 0:
			return null;
		case 1:
			// The value editor is chosen by the support class from the grouped attributes and the
			// project element.
			return AttributesTableModelSupport.getColumnEditorForValue(
					getApplication(), getBaseTable(), groupedAttributes,
					getProjectElement());
		case 2:
			return new BaseTextAreaCellEditor(getApplication(), getBaseTable(),
					5, 2000);
		default:
			return null;
		}

	}

	public TableCellRenderer getColumnRenderer(int col)
	{
		if (col == 0 || col == 2)
		{
			// ReportViewCellRenderer draws the ReportCellFormatter values that getValueAt returns,
			// and it reports back to this model when a row needs to grow.
			ReportViewCellRenderer vcr = new ReportViewCellRenderer();
			vcr.setStdRowHeight(25);
			vcr.addRowHeightAdjustmentListener(this);
			vcr.setBorderColor(Color.LIGHT_GRAY);
			return vcr;
		}
		return AttributesTableModelSupport.getColumnRendererForValue(
				getApplication(), groupedAttributes, getProjectElement(), false);
	}

	/**
	 * this method gets called to allow the cell renderer to request a particular
	 * row height.
	 * @param adjustment
	 * @return true if the request is granted
	 */
	public boolean rowHeightAdjustmentRequest(RowHeightAdjustment adjustment)
	{

		int requestedHeight = adjustment.getRequestedHeight();
		int rowIndex = adjustment.getRowIndex();
		// The requested height is clamped to at least 1 pixel, so a request of 0 gives a row 1
		// pixel high. Every request is granted.
		getBaseTable().setRowHeight(rowIndex, Math.max(requestedHeight, 1));

		return true;
	}

	public Object getRowObject(int rowIndex)
	{
		// Out-of-range indexes, including any index while the list is empty, give null, which
		// getValueAt returns as-is and isCellEditable treats as read-only.
		if (rowIndex < 0 || rowIndex >= groupedAttributes.size())
			return null;
		else
			return groupedAttributes.get(rowIndex);
	}

	public boolean isCellEditable(int rowIndex, int colIndex)
	{
		// The checks run in order from cheapest to most expensive, and group heading rows fail the
		// ProjectAttribute test.
		if (!isEnabled())
			return false;
		if (colIndex == 0)
			return false;
		Object o = getRowObject(rowIndex);
		if (!(o instanceof ProjectAttribute))
			return false;
		ProjectAttribute pa = (ProjectAttribute) o;
		if (pa == null)
			return false;
		// If the attribute is restricted to certain users, and this is not
		// one of them, we cannot edit the value.
		if ((pa.getAttribute().isLimitByUser())
				&& !pa.getAttribute().getAllowedUsers().contains(
						getApplication().getSessionManager().getUser()))
			return false;
		// Attributes without locking enabled cannot be edited while the
		// project details are locked by an attribute.
		if (!pa.getAttribute().isLockingEnabled()
				&& wiring.getDataModel().isProjectDetailsLockedByAttribute())
			return false;
		// For an attribute of type 0 with item security, the value cell is read-only when the
		// current value is an ElementItem whose security level for context 4 is below 2.
		if (pa.getAttribute().isApplySecurityToItems() && pa.getAttribute().getType() == 0 && colIndex == 1)
		{
			Object o2 = AttributesTableModelSupport.getValueFor(getApplication(), pa, getCurrentProject()
					.getElementItemRelationships(), getCurrentProject()
					.getElementTreeRelationships());

			if (o2 != null && o2 instanceof ElementItem)
			{
				ElementItem ei = (ElementItem) o2;
				if (ei.getSecurityAccess() != null && ei.getSecurityAccess().getContextSecLevel(4) < 2)
					return false;
			}
		}
		
		return true;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object o = getRowObject(rowIndex);
		if (o == null)
			return null;
		// A new formatter is built on every call. Read-only cells take the default label
		// background so they look inactive, and all four borders are on unless a group row clears
		// them.
		ReportCellFormatter formatter = new ReportCellFormatter();
		if (!isCellEditable(rowIndex, columnIndex))
			formatter.getFontAndColor().setBackgroundColor(
					new JLabel().getBackground());
		formatter.setTopBorder(true);
		formatter.setLeftBorder(true);
		formatter.setRightBorder(true);
		formatter.setBottomBorder(true);

		if (o instanceof AttributeGroup)
		{
			AttributeGroup ga = (AttributeGroup) o;
			switch (columnIndex)
			{
			case 0:
				FontAndColor fontAndColor = formatter.getFontAndColor();
				fontAndColor.setFont(Application.getStandardFontBold());
				formatter.setText(ga.toString());
				return formatter;
			case 1:
			case 2:
				// Group rows drop the borders in the value and comment columns, so only the bold
				// heading cell is outlined.
				formatter.setTopBorder(false);
				formatter.setLeftBorder(false);
				formatter.setRightBorder(false);
				formatter.setBottomBorder(false);
				return formatter;
			}
		}
		if (o instanceof ProjectAttribute)
		{
			ProjectAttribute pa = (ProjectAttribute) o;
			switch (columnIndex)
			{
			case 0:
				// The leading spaces indent each attribute under its group heading in column 0.
				formatter.setText("         "
						+ pa.getAttribute().toString());
				return formatter;
			case 1:
				// The value column returns the raw value rather than a formatter, leaving its
				// display to the value renderer.
				return AttributesTableModelSupport.getValueFor(getApplication(), pa, getCurrentProject().getElementItemRelationships(),
						getCurrentProject().getElementTreeRelationships());
			case 2:
				formatter.setWidthAt(0, 0);
				formatter.setType(3);
				formatter.setText(pa.getComment());
				return formatter;
			}
		}

		return null;
	}

	public void setValueAt(Object object, int rowIndex, int columnIndex)
	{
		CapitalProject project = getCurrentProject();
		// A null value is ignored, so an editor that yields null leaves the stored value
		// unchanged.
		if (project == null || object == null)
			return;

		Object o = getRowObject(rowIndex);
		if (!(o instanceof ProjectAttribute))
			return;
		ProjectAttribute pa = (ProjectAttribute) o;
		switch (columnIndex)
		{
		case 1:
			AttributesTableModelSupport.setValueFor(getApplication(), object, pa, project
					.getElementItemRelationships(), project
					.getElementTreeRelationships());
			// Type 0 marks the element relationships as changed and type 1 marks the tree
			// relationships. Both ask for the view selection list to be reloaded, while other
			// types set neither flag.
			switch (pa.getAttribute().getType())
			{
			case 0:
				project.setElementRelationshipsChanged(true);
				wiring.getDataModel().setReloadViewSelectionList(true);
				break;
			case 1:
				project.setTreeRelationshipsChanged(true);
				wiring.getDataModel().setReloadViewSelectionList(true);
				break;
			}
			// Whenever you make any changes to a locking enabled attribute, if
			// you have details locking selected, the entire project and
			// its other details will become locked. Therefore, we need to
			// refresh to
			// make sure the user realizes that the project is now locked.
			if (pa.getAttribute().isLockingEnabled()
					&& pa.getAttribute().isLockDetails())
				fireTableDataChanged();
			break;
		case 2:
			pa.setComment(object.toString());
			break;
		default:
			// Any other column returns before the write-back, so nothing is pushed to the wiring.
			return;
		}

		// Reached only after a value edit or a comment edit, and it pushes the whole attribute set
		// back through the wiring.
		updateModelFromComponent();

	}

}
