package com.zalvorio.Client.Modules.Capital.Administration.Mapping;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The key elements of the capital class, one a row: which of them holds the projects and which
 * the categories. Ticking one element in a column unticks the others; listeners are told of each
 * change.
 */
public class CapitalClassTableModel extends BaseTableModelStatic implements WiredComponent
{
	private AdministrationWiredDataModel wiring;
	private Vector<ActionListener> listeners = new Vector<ActionListener>();

	public CapitalClassTableModel(Application application, AdministrationWiredDataModel wiring)
	{
		super(application);
		this.wiring = wiring;
	}

	public void addActionListener(ActionListener listener)
	{
		listeners.addElement(listener);
	}

	private Mapping getMapping()
	{
		return wiring.getDataModel().getModelDataSet().getMapping();
	}

	private List<ClassOutline> getClasses()
	{
		return wiring.getDataModel().getModelDataSet().getClasses();
	}

	private List<Element> getElements()
	{
		return getMapping().getTargetClass(getClasses()).getKeyElements();
	}

	public void updateModelFromComponent()
	{
		wiring.updateObject(getBaseComponentId(), getMapping());
	}

	public void updateComponentFromModel()
	{
		fireTableDataChanged();
	}

	public WiredDataModel getDataModel()
	{
		return wiring;
	}

	public int getBaseComponentId()
	{
		return 10101;
	}

	public JComponent getBaseComponent()
	{
		return getBaseTable();
	}

	public int getPopulatedRowCount()
	{
		return getElements().size();
	}

	public int getColumnCount()
	{
		return 3;
	}

	public int getPreferredColumnWidth(int columnIndex)
	{
		return columnIndex == 0 ? 200 : 70;
	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0: return getApplication().getLocalName("Element");
			case 1: return getApplication().getLocalName("Project");
			case 2: return getApplication().getLocalName("Category");
		}
		return "";
	}

	public TableCellEditor getColumnEditor(int columnIndex)
	{
		return columnIndex > 0 ? new CheckBoxCellEditor() : null;
	}

	public TableCellRenderer getColumnRenderer(int columnIndex)
	{
		return columnIndex > 0 ? new CheckBoxCellRenderer(getApplication()) : null;
	}

	public Object getRowObject(int rowIndex)
	{
		return (rowIndex >= 0 && rowIndex < getElements().size()) ? getElements().get(rowIndex) : null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return isEnabled() && columnIndex > 0 && getRowObject(rowIndex) != null;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Element element = (Element) getRowObject(rowIndex);
		if (element == null) return null;
		switch (columnIndex)
		{
			case 0: return element.toString();
			case 1: return element.equals(getMapping().getProjectElement(getClasses()));
			case 2: return element.equals(getMapping().getCategoryElement(getClasses()));
		}
		return null;
	}

	/**
	 * Only a tick is taken: an element is unticked by ticking another one
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		Element element = (Element) getRowObject(rowIndex);
		if (element == null || !Boolean.TRUE.equals(value)) return;
		if (columnIndex == 1) getMapping().setProjectElement(element);
		if (columnIndex == 2) getMapping().setCategoryElement(element);
		updateModelFromComponent();
		fireTableDataChanged();
		for (ActionListener listener : listeners)
			listener.actionPerformed(new ActionEvent(this, columnIndex, "changed"));
	}
}
