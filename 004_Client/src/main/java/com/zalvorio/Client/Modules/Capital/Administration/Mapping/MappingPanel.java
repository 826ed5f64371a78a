package com.zalvorio.Client.Modules.Capital.Administration.Mapping;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.ComboBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundManagerView;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * How the capital plan maps onto the model: the capital class and its project and category
 * elements (the categories may be limited to ranges), the operating impact class, the versions
 * the plan is open on, the add-ins, whether priorities are scored by year, the workflow context
 * that locks the components and the fund manager: its class, the Excel template its sheets are
 * drawn from, the sheet of each fund and the capital columns shown on its projects line.
 * The components are set up in setupPanel, which the super constructor calls: the fields have no
 * initializers, except the providers' list, which a subclass's own setupPanel does not make.
 */
public class MappingPanel extends AdministrationAbstractWiredPanel
{
	protected CapitalPlanSubComponentBase subComponent;

	protected Vector<ClassOutline> capitalClasses;
	protected SearchableComboBox capitalClassesCombo;
	protected CapitalClassTableModel capitalClassTableModel;
	protected JCheckBox excludeCapitalClassFromOperating;
	protected JCheckBox categoryLimited;
	protected CategoryRangesTableModel categoryRangesTableModel;

	protected SearchableComboBox operatingClassesCombo;
	protected JCheckBox excludeOperatingImpactClassFromOperating;

	protected JCheckBox allVersions;
	protected CapitalVersionsTableModel capitalVersionsTableModel;

	protected JCheckBox addInForUI;
	protected SearchableComboBox addInUI;
	protected JCheckBox addInForServer;
	protected SearchableComboBox addInServer;

	protected JCheckBox prioritiesYearSpecific;

	protected JCheckBox lockForWorkflowContext;
	protected SearchableComboBox contextsCombo;
	protected ContextsTableModel contextsTableModel;

	protected SearchableComboBox fundManagerClassesCombo;
	protected JCheckBox excludeFundManagerClassFromOperating;
	protected SearchableComboBox defaultProjectCombo;
	protected SearchableComboBox projectsLineCombo;
	protected JTextField excelTemplateLoaded;
	protected FundTemplatesTableModel fundTemplatesTableModel;
	protected FundManagerColumnsTableModel fundManagerColumnsTableModel;

	protected Vector<ElementItemListProvider> elementItemListProviders = new Vector<ElementItemListProvider>();

	public MappingPanel(Application application, AdministrationWiredDataModel wiring, CapitalPlanSubComponentBase subComponent)
	{
		super(application, wiring, subComponent.getModule());
		this.subComponent = subComponent;
	}

	protected void setupPanel()
	{
		JPanel topPanel = new FocusTraversalPanel(new SpringLayout());
		add(ComponentFactory.createTopLeftScrollPane(topPanel), BorderLayout.CENTER);

		topPanel.add(createCapitalClassPanel());
		topPanel.add(createOperatingImpactPanel());

		Box box = new Box(BoxLayout.X_AXIS);
		box.add(createCapitalVersionsPanel());
		JPanel vbox = new JPanel(new BorderLayout(0, 5));
		vbox.add(createAddInsPanel(), BorderLayout.NORTH);
		vbox.add(createOtherPanel(), BorderLayout.SOUTH);
		box.add(vbox);
		topPanel.add(box);

		topPanel.add(createWorkflowPanel());
		topPanel.add(createFundManagerPanel());

		SpringUtilities.makeCompactGrid(topPanel, 5, 1, 0, 0, 0, 0);
	}

	protected JPanel createCapitalClassPanel()
	{
		JPanel outer = new JPanel(new SpringLayout());
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Capital Class")));

		Box classes = new Box(BoxLayout.X_AXIS);
		classes.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Capital Class"), 100, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		classes.add(Box.createHorizontalStrut(2));
		capitalClasses = new Vector<ClassOutline>();
		capitalClassesCombo = ComponentFactory.createFixedSizeComboBox(150, STD_COMPONENT_HEIGHT, capitalClasses);
		classes.add(capitalClassesCombo);

		capitalClassTableModel = new CapitalClassTableModel(getApplication(), getWiring());
		BaseTable capitalClassTable = new BaseTable(capitalClassTableModel);
		capitalClassTable.setRowHeight(20);
		capitalClassTable.setHeaderHeight(20);
		capitalClassTable.setPreferredHeight(80);
		capitalClassTable.setFillsViewportHeight(false);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), capitalClassTable);
		assembly.removeToolBar();
		assembly.removeRowSelectionIndicator();
		// The project and category elements decide the ranges, the operating impact classes and
		// the lists drawn from those elements
		capitalClassTableModel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setComponentLists();
			}
		});

		excludeCapitalClassFromOperating = new JCheckBox(getApplication().getLocalName("Exclude capital class from Operating Plan"));
		ComponentFactory.createFixedSizeComponent(220, STD_COMPONENT_HEIGHT, excludeCapitalClassFromOperating);
		categoryLimited = new JCheckBox(getApplication().getLocalName("Limit Category element by range"));
		ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, categoryLimited);

		categoryRangesTableModel = new CategoryRangesTableModel(getApplication(), getWiring());
		BaseTable categoryRangesTable = new BaseTable(categoryRangesTableModel);
		categoryRangesTable.setRowHeight(20);
		categoryRangesTable.setHeaderHeight(20);
		categoryRangesTable.setPreferredHeight(80);
		BaseTableAssembly cassembly = new BaseTableAssembly(getApplication(), categoryRangesTable);

		outer.add(classes);
		outer.add(categoryLimited);
		outer.add(assembly);
		outer.add(cassembly);
		outer.add(excludeCapitalClassFromOperating);
		outer.add(new JPanel());
		SpringUtilities.makeCompactGrid(outer, 3, 2, 0, 0, 4, 2);

		// A combo tells its last listener first: added before the wiring's, this runs once the
		// wiring has set the new class
		capitalClassesCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new capital class has other elements, impact classes, contexts and versions
				if (getWiring().isProcessChange()) setComponentLists();
			}
		});
		addWiredComponent(capitalClassesCombo, 10100);
		addWiredComponent(capitalClassTableModel, 10101);
		addWiredComponent(excludeCapitalClassFromOperating, 10104);
		addWiredComponent(categoryLimited, 10102);
		addWiredComponent(categoryRangesTableModel, 10103);
		return outer;
	}

	protected JPanel createOperatingImpactPanel()
	{
		JPanel outer = new JPanel();
		outer.setLayout(new BoxLayout(outer, BoxLayout.X_AXIS));
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Operating Impact Class")));
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Operating Impact Class"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(Box.createHorizontalStrut(2));
		operatingClassesCombo = ComponentFactory.createFixedSizeComboBox(150, STD_COMPONENT_HEIGHT, new Vector<ClassOutline>());
		outer.add(operatingClassesCombo);
		outer.add(Box.createHorizontalStrut(8));
		excludeOperatingImpactClassFromOperating = new JCheckBox(getApplication().getLocalName("Exclude operating impact class from Operating Plan"));
		outer.add(excludeOperatingImpactClassFromOperating);
		outer.add(Box.createHorizontalGlue());
		addWiredComponent(operatingClassesCombo, 10200);
		addWiredComponent(excludeOperatingImpactClassFromOperating, 10201);
		return outer;
	}

	protected JPanel createCapitalVersionsPanel()
	{
		JPanel outer = new JPanel(new BorderLayout(0, 2));
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Versions")));
		allVersions = new JCheckBox(getApplication().getLocalName("All versions available to Capital Planning"));
		capitalVersionsTableModel = new CapitalVersionsTableModel(getApplication(), getWiring());
		BaseTableAssembly assembly = createTableAssembly(capitalVersionsTableModel, 120);
		outer.add(allVersions, BorderLayout.NORTH);
		outer.add(assembly, BorderLayout.CENTER);
		addWiredComponent(allVersions, 10300);
		addWiredComponent(capitalVersionsTableModel, 10301);
		return outer;
	}

	protected JPanel createAddInsPanel()
	{
		JPanel outer = new JPanel(new SpringLayout());
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Add-Ins for Project creation")));
		addInForUI = new JCheckBox(getApplication().getLocalName("Client Add-In"));
		addInUI = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, new Vector());
		addInForServer = new JCheckBox(getApplication().getLocalName("Server Add-In"));
		addInServer = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, new Vector());
		outer.add(addInForUI);
		outer.add(addInUI);
		outer.add(addInForServer);
		outer.add(addInServer);
		SpringUtilities.makeCompactGrid(outer, 2, 2, 0, 0, 4, 2);
		addWiredComponent(addInForUI, 10400);
		addWiredComponent(addInUI, 10401);
		addWiredComponent(addInForServer, 10402);
		addWiredComponent(addInServer, 10403);
		return outer;
	}

	protected JPanel createOtherPanel()
	{
		JPanel outer = new JPanel(new BorderLayout());
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Other")));
		prioritiesYearSpecific = new JCheckBox(getApplication().getLocalName("Priorities are year specific"));
		outer.add(prioritiesYearSpecific, BorderLayout.CENTER);
		addWiredComponent(prioritiesYearSpecific, 10500);
		return outer;
	}

	protected JPanel createWorkflowPanel()
	{
		JPanel outer = new JPanel();
		outer.setLayout(new BoxLayout(outer, BoxLayout.X_AXIS));
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Workflow")));
		lockForWorkflowContext = new JCheckBox(getApplication().getLocalName("Lock components for workflow context"));
		contextsTableModel = new ContextsTableModel();
		contextsCombo = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, contextsTableModel.getContexts());
		outer.add(lockForWorkflowContext);
		outer.add(Box.createHorizontalStrut(4));
		outer.add(contextsCombo);
		outer.add(Box.createHorizontalGlue());
		addWiredComponent(lockForWorkflowContext, 10600);
		addWiredComponent(contextsCombo, 10601);
		return outer;
	}

	protected JPanel createFundManagerPanel()
	{
		JPanel outer = new JPanel(new SpringLayout());
		outer.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Fund Manager")));
		fundManagerClassesCombo = ComponentFactory.createFixedSizeComboBox(150, STD_COMPONENT_HEIGHT, new Vector<ClassOutline>());
		excludeFundManagerClassFromOperating = new JCheckBox(getApplication().getLocalName("Exclude fund manager class from Operating Plan"));
		defaultProjectCombo = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, new Vector<ElementItemComboDisplay>());
		projectsLineCombo = ComponentFactory.createFixedSizeComboBox(250, STD_COMPONENT_HEIGHT, new Vector<ElementItemComboDisplay>());
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Fund Manager Class"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(fundManagerClassesCombo);
		outer.add(new JPanel());
		outer.add(excludeFundManagerClassFromOperating);
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Default Project"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(defaultProjectCombo);
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Projects Line"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(projectsLineCombo);
		excelTemplateLoaded = ComponentFactory.createFixedSizeTextField(200, STD_COMPONENT_HEIGHT);
		excelTemplateLoaded.setEditable(false);
		JButton load = new JButton(getApplication().getLocalName("Load") + "...");
		load.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadExcelTemplate();
			}
		});
		Box template = new Box(BoxLayout.X_AXIS);
		template.add(excelTemplateLoaded);
		template.add(Box.createHorizontalStrut(4));
		template.add(load);
		getPanelComponents().addElement(load);
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Excel Template"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(template);
		fundTemplatesTableModel = new FundTemplatesTableModel(getApplication(), getWiring());
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Fund Sheets"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(createTableAssembly(fundTemplatesTableModel, 100));
		fundManagerColumnsTableModel = new FundManagerColumnsTableModel(getApplication(), getWiring());
		outer.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Projects Line Columns"), 140, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false));
		outer.add(createTableAssembly(fundManagerColumnsTableModel, 100));
		SpringUtilities.makeCompactGrid(outer, 7, 2, 0, 0, 4, 2);
		fundManagerClassesCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Another fund manager class has other lines (run after the wiring's listener)
				if (getWiring().isProcessChange()) setComponentLists();
			}
		});
		addWiredComponent(fundManagerClassesCombo, 11100);
		addWiredComponent(excludeFundManagerClassFromOperating, 11200);
		addWiredComponent(defaultProjectCombo, 11300);
		addWiredComponent(projectsLineCombo, 11400);
		addWiredComponent(excelTemplateLoaded, 11500);
		addWiredComponent(fundTemplatesTableModel, 11600);
		addWiredComponent(fundManagerColumnsTableModel, 11700);
		return outer;
	}

	/**
	 * The workbook chosen becomes the mapping's Excel template; its name is shown (and so set as the
	 * template last loaded) and its sheets are offered to the funds
	 */
	protected void loadExcelTemplate()
	{
		try
		{
			File file = new FileManager(getApplication()).chooseFile(JFileChooser.OPEN_DIALOG);
			if (file == null)
				return;
			setExcelTemplate(file.getName(), Files.readAllBytes(file.toPath()));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			getApplication().Msg("The Excel template could not be loaded");
		}
	}

	public void setExcelTemplate(String name, byte[] template)
	{
		getMapping().setExcelTemplate(template);
		excelTemplateLoaded.setText(name);
		fundTemplatesTableModel.setSheets(new FundManagerView(getApplication(), getDataModel().getModelDataSet()).getExcelTemplates());
	}

	private Mapping getMapping()
	{
		return getDataModel().getModelDataSet().getMapping();
	}

	private List<ClassOutline> getClasses()
	{
		return getDataModel().getModelDataSet().getClasses();
	}

	private Vector<ElementItemComboDisplay> getComboDisplays(Element element)
	{
		Vector<ElementItemComboDisplay> displays = new Vector<ElementItemComboDisplay>();
		for (ElementItem item : element.getAllElementItems())
			displays.addElement(new ElementItemComboDisplay(getApplication(), item));
		return displays;
	}

	/**
	 * The category ranges are ranges of the category element's items
	 */
	protected void resetRanges()
	{
		Element category = getMapping().getCategoryElement(getClasses());
		if (category.equals(categoryRangesTableModel.getRangeElement()))
			return;
		categoryRangesTableModel.setRangeElement(category);
		ElementItemListProvider provider = new ElementItemListProvider(getApplication(), getDataModel().getModelAdminDataModel(), category);
		elementItemListProviders.addElement(provider);
		categoryRangesTableModel.setRangeItemListProvider(provider);
	}

	/**
	 * The classes that can be the operating impact class of the capital class
	 */
	protected void updateOperatingClassesCombo()
	{
		boolean process = getWiring().isProcessChange();
		getWiring().processChange(false);
		operatingClassesCombo.setVector(new Vector<ClassOutline>(getMapping().getEligibleOpImpactClasses(getClasses())));
		getWiring().updateWiredComponent(10200);
		getWiring().processChange(process);
	}

	protected void sizeContextsPopup()
	{
		contextsCombo.updateForChangesToModel();
	}

	/**
	 * The lists that depend on the capital and fund manager classes, and the components showing them
	 */
	protected void setComponentLists()
	{
		boolean process = getWiring().isProcessChange();
		getWiring().processChange(false);
		updateOperatingClassesCombo();
		List<WorkflowContext> allContexts = getDataModel().getModelDataSet().getWorkflowContexts();
		contextsTableModel.setContexts(getMapping().getEligibleWorkflowContexts(getClasses(), allContexts));
		sizeContextsPopup();
		fundManagerClassesCombo.setVector(new Vector<ClassOutline>(getMapping().getEligibleFundManagerClasses(getClasses())));
		defaultProjectCombo.setVector(getComboDisplays(getMapping().getProjectElement(getClasses())));
		Element lineElement = getMapping().getFundMangerLineElement(getClasses());
		getDataModel().loadElementItems(lineElement);
		projectsLineCombo.setVector(getComboDisplays(lineElement));
		fundTemplatesTableModel.setFunds(getDataModel().getFundElementItems());
		fundTemplatesTableModel.setSheets(new FundManagerView(getApplication(), getDataModel().getModelDataSet()).getExcelTemplates());
		capitalClassTableModel.fireTableDataChanged();
		capitalVersionsTableModel.fireTableDataChanged();
		updateWiredComponents();
		resetRanges();
		getWiring().processChange(process);
	}

	public void enter()
	{
		// Filling the components from the model is not an edit
		getWiring().processChange(false);
		getWiring().registerChange(false);

		capitalClasses.removeAllElements();
		capitalClasses.addAll(getMapping().getEligibleTargetClasses(getClasses()));
		capitalClassesCombo.updateForChangesToModel();
		addInUI.setVector(getDataModel().getModelDataSet().getAddInsUI());
		addInServer.setVector(getDataModel().getModelDataSet().getAddInsServer());
		setComponentLists();
		setComponentStates();

		getWiring().processChange(true);
		getWiring().registerChange(true);
	}

	public void exit()
	{
		elementItemListProviders.removeAllElements();
	}

	protected void setComponentStates()
	{
		if (subComponent == null)
			return;
		// Read only unless this user holds the lock
		if (!subComponent.isComponentLockedByMe())
		{
			setEnabled(false);
			return;
		}
		setEnabled(true);

		categoryRangesTableModel.getBaseTable().setEnabled(categoryLimited.isSelected());
		capitalVersionsTableModel.getBaseTable().setEnabled(!allVersions.isSelected());

		// The server add-in is chained behind the client add-in
		addInForUI.setEnabled(addInUI.getItemCount() > 0);
		addInUI.setEnabled(addInForUI.isEnabled() && addInForUI.isSelected());
		addInForServer.setEnabled(addInForUI.isEnabled() && addInForUI.isSelected() && addInServer.getItemCount() > 0);
		addInServer.setEnabled(addInForServer.isEnabled() && addInForServer.isSelected());

		lockForWorkflowContext.setEnabled(contextsCombo.getItemCount() > 0);
		contextsCombo.setEnabled(lockForWorkflowContext.isEnabled() && lockForWorkflowContext.isSelected());
	}

	/**
	 * The workflow contexts that can lock the components
	 */
	protected class ContextsTableModel
	{
		private Vector<WorkflowContext> contexts = new Vector<WorkflowContext>();

		public Vector<WorkflowContext> getContexts()
		{
			return contexts;
		}

		public void setContexts(List<WorkflowContext> newContexts)
		{
			contexts.removeAllElements();
			contexts.addAll(newContexts);
		}
	}

	/**
	 * The versions of the model and whether capital planning is open on each
	 */
	protected static class CapitalVersionsTableModel extends BaseTableModelStatic implements WiredComponent
	{
		private AdministrationWiredDataModel wiring;

		CapitalVersionsTableModel(Application application, AdministrationWiredDataModel wiring)
		{
			super(application);
			this.wiring = wiring;
		}

		private List<Version> getVersions()
		{
			return wiring.getDataModel().getModelDataSet().getVersions();
		}

		private Pair<Version, Boolean> getPair(Version version)
		{
			for (Pair<Version, Boolean> pair : wiring.getDataModel().getModelDataSet().getMapping().getCapitalVersions())
				if (pair.getFirstEntry().equals(version))
					return pair;
			return null;
		}

		public void updateModelFromComponent()
		{
			wiring.updateObject(getBaseComponentId(), wiring.getDataModel().getModelDataSet().getMapping());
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
			return 10301;
		}

		public JComponent getBaseComponent()
		{
			return getBaseTable();
		}

		public int getPopulatedRowCount()
		{
			return getVersions().size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public int getPreferredColumnWidth(int columnIndex)
		{
			return columnIndex == 0 ? 200 : 70;
		}

		public String getColumnName(int columnIndex)
		{
			return getApplication().getLocalName(columnIndex == 0 ? "Version" : "Available");
		}

		public TableCellEditor getColumnEditor(int columnIndex)
		{
			return columnIndex == 1 ? new CheckBoxCellEditor() : null;
		}

		public TableCellRenderer getColumnRenderer(int columnIndex)
		{
			return columnIndex == 1 ? new CheckBoxCellRenderer(getApplication()) : null;
		}

		public Object getRowObject(int rowIndex)
		{
			return (rowIndex >= 0 && rowIndex < getVersions().size()) ? getVersions().get(rowIndex) : null;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return isEnabled() && columnIndex == 1 && getRowObject(rowIndex) != null;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Version version = (Version) getRowObject(rowIndex);
			if (version == null) return null;
			if (columnIndex == 0) return version.toString();
			Pair<Version, Boolean> pair = getPair(version);
			return pair != null && pair.getSecondEntry();
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			Version version = (Version) getRowObject(rowIndex);
			if (version == null || columnIndex != 1 || !(value instanceof Boolean)) return;
			Pair<Version, Boolean> pair = getPair(version);
			if (pair != null)
				wiring.getDataModel().getModelDataSet().getMapping().getCapitalVersions().remove(pair);
			wiring.getDataModel().getModelDataSet().getMapping().getCapitalVersions().add(new Pair<Version, Boolean>(version, (Boolean) value));
			updateModelFromComponent();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	/**
	 * The funds the fund manager lists, one a row: the sheet of the Excel template each is drawn on
	 * (none leaves the fund out of the fund manager) and whether its projects share one line
	 */
	protected static class FundTemplatesTableModel extends BaseTableModelStatic implements WiredComponent
	{
		private AdministrationWiredDataModel wiring;
		private Vector<ElementItem> funds = new Vector<ElementItem>();
		private Vector<String> sheets = new Vector<String>();

		FundTemplatesTableModel(Application application, AdministrationWiredDataModel wiring)
		{
			super(application);
			this.wiring = wiring;
		}

		private Mapping getMapping()
		{
			return wiring.getDataModel().getModelDataSet().getMapping();
		}

		public void setFunds(List<ElementItem> funds)
		{
			this.funds = new Vector<ElementItem>(funds);
			fireTableDataChanged();
		}

		/**
		 * The sheets offered, after a blank for none; the sheet editor shows this same list
		 */
		public void setSheets(List<String> sheetNames)
		{
			sheets.removeAllElements();
			sheets.addElement("");
			sheets.addAll(sheetNames);
			fireTableDataChanged();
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
			return 11600;
		}

		public JComponent getBaseComponent()
		{
			return getBaseTable();
		}

		public int getPopulatedRowCount()
		{
			return funds.size();
		}

		public int getColumnCount()
		{
			return 3;
		}

		public int getPreferredColumnWidth(int columnIndex)
		{
			return columnIndex == 0 ? 200 : columnIndex == 1 ? 150 : 120;
		}

		public String getColumnName(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0: return getApplication().getLocalName("Fund");
				case 1: return getApplication().getLocalName("Sheet");
				case 2: return getApplication().getLocalName("Summarize Projects");
			}
			return "";
		}

		public TableCellEditor getColumnEditor(int columnIndex)
		{
			if (columnIndex == 1) return new ComboBoxCellEditor(sheets);
			return columnIndex == 2 ? new CheckBoxCellEditor() : null;
		}

		public TableCellRenderer getColumnRenderer(int columnIndex)
		{
			return columnIndex == 2 ? new CheckBoxCellRenderer(getApplication()) : null;
		}

		public Object getRowObject(int rowIndex)
		{
			return (rowIndex >= 0 && rowIndex < funds.size()) ? funds.get(rowIndex) : null;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			ElementItem fund = (ElementItem) getRowObject(rowIndex);
			if (!isEnabled() || fund == null) return false;
			return columnIndex == 1 || (columnIndex == 2 && getMapping().getFundTemplate(fund) != null);
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			ElementItem fund = (ElementItem) getRowObject(rowIndex);
			if (fund == null) return null;
			FundTemplate fundTemplate = getMapping().getFundTemplate(fund);
			switch (columnIndex)
			{
				case 0: return fund.getMaskedElementItem() + " " + fund.getElementItemDescription();
				case 1: return fundTemplate == null ? "" : fundTemplate.getTemplateId();
				case 2: return fundTemplate != null && fundTemplate.isSummarizeProjects();
			}
			return null;
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			ElementItem fund = (ElementItem) getRowObject(rowIndex);
			if (fund == null) return;
			FundTemplate fundTemplate = getMapping().getFundTemplate(fund);
			if (columnIndex == 1)
			{
				String sheet = value == null ? "" : value.toString();
				if (sheet.length() == 0)
					getMapping().getFundTemplates().remove(fundTemplate);
				else if (fundTemplate == null)
					getMapping().getFundTemplates().add(new FundTemplate(fund, sheet, false));
				else
					fundTemplate.setTemplateId(sheet);
			}
			else if (columnIndex == 2 && fundTemplate != null && value instanceof Boolean)
				fundTemplate.setSummarizeProjects((Boolean) value);
			else
				return;
			updateModelFromComponent();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	/**
	 * The columns of the capital class, one a row, and the fund manager class's column each is
	 * added to on the projects line (none leaves it off)
	 */
	protected static class FundManagerColumnsTableModel extends BaseTableModelStatic implements WiredComponent
	{
		private AdministrationWiredDataModel wiring;
		private Vector<Object> fundManagerColumns = new Vector<Object>();

		FundManagerColumnsTableModel(Application application, AdministrationWiredDataModel wiring)
		{
			super(application);
			this.wiring = wiring;
		}

		private Mapping getMapping()
		{
			return wiring.getDataModel().getModelDataSet().getMapping();
		}

		private List<ClassColumn> getCapitalColumns()
		{
			return getMapping().getTargetClass(wiring.getDataModel().getModelDataSet().getClasses()).getClassColumns();
		}

		public void updateModelFromComponent()
		{
			wiring.updateObject(getBaseComponentId(), getMapping());
		}

		/**
		 * The fund manager class's columns, after a blank for none, are those the editor offers
		 */
		public void updateComponentFromModel()
		{
			fundManagerColumns.removeAllElements();
			fundManagerColumns.addElement("");
			fundManagerColumns.addAll(getMapping().getFundManagerClass(wiring.getDataModel().getModelDataSet().getClasses()).getClassColumns());
			fireTableDataChanged();
		}

		public WiredDataModel getDataModel()
		{
			return wiring;
		}

		public int getBaseComponentId()
		{
			return 11700;
		}

		public JComponent getBaseComponent()
		{
			return getBaseTable();
		}

		public int getPopulatedRowCount()
		{
			return getCapitalColumns().size();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public int getPreferredColumnWidth(int columnIndex)
		{
			return 150;
		}

		public String getColumnName(int columnIndex)
		{
			return getApplication().getLocalName(columnIndex == 0 ? "Capital Column" : "Fund Manager Column");
		}

		public TableCellEditor getColumnEditor(int columnIndex)
		{
			return columnIndex == 1 ? new ComboBoxCellEditor(fundManagerColumns) : null;
		}

		public Object getRowObject(int rowIndex)
		{
			return (rowIndex >= 0 && rowIndex < getCapitalColumns().size()) ? getCapitalColumns().get(rowIndex) : null;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return isEnabled() && columnIndex == 1 && getRowObject(rowIndex) != null;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			ClassColumn column = (ClassColumn) getRowObject(rowIndex);
			if (column == null) return null;
			if (columnIndex == 0) return column.toString();
			ClassColumn fundManagerColumn = getMapping().getFMMappingColumn(column);
			return fundManagerColumn == null ? "" : fundManagerColumn;
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			ClassColumn column = (ClassColumn) getRowObject(rowIndex);
			if (column == null || columnIndex != 1) return;
			List<Pair<ClassColumn, ClassColumn>> pairs = getMapping().getCapitalToFMColumns();
			for (Pair<ClassColumn, ClassColumn> pair : new Vector<Pair<ClassColumn, ClassColumn>>(pairs))
				if (pair.getFirstEntry().equals(column))
					pairs.remove(pair);
			if (value instanceof ClassColumn)
				pairs.add(new Pair<ClassColumn, ClassColumn>(column, (ClassColumn) value));
			updateModelFromComponent();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}
}
