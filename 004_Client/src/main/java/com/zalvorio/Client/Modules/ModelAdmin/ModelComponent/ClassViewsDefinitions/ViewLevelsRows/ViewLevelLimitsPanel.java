/*
 * Lets a view level restrict which element items it displays, through a checkbox and a table of
 * element ranges wired under codes 405 and 406. setViewLevel empties the ranges and points the
 * table model at the level's element and at an item list provider for it. It then reloads the
 * wired values and reapplies the enabling rules. Element instances come from the class outline
 * list built in setComponentLists, and providers stay cached across level changes until that
 * method clears them.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesWiredTableModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Provides the limits panel for a view level (which controls which data is shown)
 */
public class ViewLevelLimitsPanel extends ViewAbstractPanel implements ActionListener {
	// --- UI Components
	private JCheckBox limitElementRange;
	private BaseTable elementRangesTable;
	private RangesWiredTableModel elementRangesTableModel;
	/**
	 * Providers built so far, reused when setViewLevel meets an equal one; emptied by
	 * setComponentLists so they are rebuilt on the next level change.
	 */
	private Vector<ElementItemListProvider> elementItemListProviders = new Vector<ElementItemListProvider>();
	/**
	 * Null while no level is selected, which keeps every control disabled.
	 */
	private ViewLevel viewLevel;

	/**
	 * One element per class key of the view's class outline, used to swap a level's element for
	 * the matching outline instance.
	 */
	private Vector<Element> elements = new Vector<Element>();
	// --- UI Components end

	/**
	 * Constructor for ViewLevelLimitsPanel
	 * 
	 * @param application
	 *            Application
	 * @param wiring
	 *            ViewDefinitionWiring
	 * @param dataModel
	 *            ModelAdminDataModel
	 */
	public ViewLevelLimitsPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel) {
		super(application, wiring, dataModel);
	}

	/**
	 * Called to set the ViewLevel
	 * 
	 * @param viewLevel
	 *            ViewLevel to be set
	 */
	public void setViewLevel(ViewLevel viewLevel) {
		this.viewLevel = viewLevel;
		// Clear the table information
		elementRangesTableModel.setRanges(new Vector<>());
		// With no level, the ranges stay empty and the model keeps its previous range element and
		// provider.
		if (viewLevel != null) {
			Element el = viewLevel.getElement();
			// As in the control panel, an equal element from the outline list replaces the level's
			// own instance when one is found.
			int i = elements.indexOf(el);
			if (i >= 0) {
				el = elements.elementAt(i);
			}
			elementRangesTableModel.setRangeElement(el);
			// A fresh provider is built on each call but kept only if no equal one is cached, so
			// selecting level A, then B, then A again reuses the provider made for A the first
			// time.
			ElementItemListProvider elp = new ElementItemListProvider(getApplication(), getDataModel(), el);
			i = elementItemListProviders.indexOf(elp);
			if (i < 0) {
				elementItemListProviders.addElement(elp);
			} else {
				elp = elementItemListProviders.elementAt(i);
			}
			elementRangesTableModel.setRangeItemListProvider(elp);
		}

		// Wired values are reloaded before states because setComponentStates reads whether
		// limitElementRange is selected.
		updateWiredComponents();
		setComponentStates();
	}

	/**
	 * Called to set up the panel.
	 */
	@Override
	public void setupPanel() {
		JPanel containerPanel = new JPanel(new BorderLayout());
		add(ComponentFactory.createTopLeftPanel(containerPanel), BorderLayout.CENTER);
		containerPanel.add(createElementPanel(), BorderLayout.NORTH);
	}

	/**
	 * Overrides superclass method to provide elements
	 */
	@Override
	public void setComponentLists() {
		// Any missing link from wiring to view returns early and leaves the element list and the
		// provider cache as they were.
		if (getWiring() == null) {
			return;
		}

		if (getWiring().getViewDefinition() == null) {
			return;
		}

		if (getWiring().getViewDefinition().getView() == null) {
			return;
		}

		elements.removeAllElements();
		ClassOutline c = getWiring().getViewDefinition().getView().getClassOutline();		
		for (ClassKey k : c.getClassKeys()) {
			elements.addElement(k.getElement());
		}

		// Clear out the list of ElementItemListProvider so they update on next
		// call.
		elementItemListProviders.removeAllElements();
	}

	/**
	 * Overrides superclass method.
	 */
	@Override
	public void setComponentStates() {
		// Starts fully disabled; the checkbox is enabled only for an editable wiring with a level
		// selected, and the ranges table only when the checkbox is also ticked.
		setEnabled(false);
		if (!getWiring().isEditable() || viewLevel == null) {
			return;
		}
		limitElementRange.setEnabled(true);
		if (limitElementRange.isSelected()) {
			elementRangesTableModel.getBaseTable().setEnabled(true);
		}
	}

	/**
	 * Responsible for creating the element panel
	 * 
	 * @return elementPanel
	 */
	private JPanel createElementPanel() {
		JPanel limitPanel = new JPanel();
		limitPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Limit")));
		limitPanel.setLayout(new SpringLayout());

		limitElementRange = new JCheckBox(getApplication().getLocalName("Limit displayed element items"));
		ComponentFactory.createFixedSizeComponent(200, 20, limitElementRange);
		limitPanel.add(ComponentFactory.createLeftPanel(limitElementRange));

		// The model is given the wiring and code 406, the same code it is registered under below.
		elementRangesTableModel = new RangesWiredTableModel(getApplication(), getWiring(), 406);
		elementRangesTable = new BaseTable(elementRangesTableModel);
		elementRangesTable.setRowHeight(20);
		elementRangesTable.setHeaderHeight(40);
		elementRangesTable.setPreferredHeight(120);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), elementRangesTable);
		limitPanel.add(assembly);

		// Two rows in one column, the checkbox above the ranges table, with 2 pixels of vertical
		// padding.
		SpringUtilities.makeCompactGrid(limitPanel, 2, 1, 0, 0, 0, 2);
		addWiredComponent(limitElementRange, 405);
		addWiredComponent(elementRangesTableModel, 406);
		return limitPanel;
	}
}
