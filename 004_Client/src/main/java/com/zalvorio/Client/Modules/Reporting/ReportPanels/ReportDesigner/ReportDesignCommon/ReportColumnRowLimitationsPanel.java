/*
 * Builds a panel that gives a report column or row its data limitations: a "Limit data" check box,
 * an AND/OR choice, a combo with one candidate limitation per usable report level, and a table of
 * ranges for the chosen limitation. setupPanel creates these components and should run before a
 * column or row is set, because setComponentStates reads and sets the combo. Passing a column or
 * row rebuilds the combo rows, selects one and calls setupRanges. setupRanges attaches the chosen
 * limitation to the column or row if it is missing, and points the ranges table at its ranges and
 * an item list provider. Subclasses give the wiring ids for the check box, the radio group and the
 * ranges model.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCommon;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.TreeLevelListProvider;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangeItemListProvider;
import com.zalvorio.Client.Modules.UIShared.RangeSelector.RangesWiredTableModel;
import com.zalvorio.Client.UIComponents.ComboBox.TableComboBox.JTableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRowLimitation;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRowLimitation;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Provides a panel to administer limitations for tree level, view and representative elements.
 */

public abstract class ReportColumnRowLimitationsPanel extends ReportAbstractDesignSubComponentPanel
{
	
	/**
	 * The column or row being edited; setReportColumnRow stores only ReportColumn or ReportRow
	 * instances here.
	 */
	private ReportColumnRow reportColumnRow;
	private JCheckBox limitRange;
	/**
	 * Index 0 is AND and index 1 is OR; both sit in one ButtonGroup, so only one can be selected.
	 */
	private JRadioButton[] limitOps;
	private ColumnRowLimitationComboTableModel comboTableModel;
	private JTableComboBox limitsCombo;
	private RangesWiredTableModel rangesTableModel;
	private BaseTable rangesTable;
	/**
	 * Providers built by setupRanges are kept here and reused when an equal provider is built
	 * again, so each element or tree level keeps one provider instance.
	 */
	private Vector<RangeItemListProvider> itemListProviders = new Vector<RangeItemListProvider>();
	
	/**
	 * Shared by every item list provider that setupRanges creates.
	 */
	private ModelAdminDataModel modelAdminDataModel;
	
	public ReportColumnRowLimitationsPanel(Application application, ReportDesignWiredDataModel dataModel)
	{
		super(application, dataModel);
	
		modelAdminDataModel = new ModelAdminDataModel(getApplication());
		
	}
	
	// implement these methods in overriding classes: 
	// return the index of the LIMIT_RANGE, LIMIT_OPS, RANGES_TABLE_MODEL component ids
	public abstract int getLimitRangeIndex();
	/**
	 * The returned ids are passed to addWiredComponent and to the ranges model constructor in
	 * createLimitsPanel.
	 */
	public abstract int getLimitOpsIndex();
	public abstract int getRangesTableModelIndex();

	public void setReportColumnRow(ReportColumnRow reportColumnRow)
	{
		// Any other kind of ReportColumnRow is ignored and the previous column or row stays
		// selected. Lists are rebuilt before states are set, so setComponentStates sees the new
		// combo item count.
		if ((reportColumnRow instanceof ReportColumn) || (reportColumnRow instanceof ReportRow))
		{
			this.reportColumnRow= reportColumnRow;
			setComponentLists();
	        updateWiredComponents();
			setComponentStates();
		}
	}
		
	public void setupPanel()
	{
		try
		{
			// The panel holds a single cell, laid out as a 1x1 compact grid with no padding.
			setLayout(new SpringLayout());
			add(createLimitsPanel());
			SpringUtilities.makeCompactGrid(this, 1, 1, 0, 0, 0, 0);
		}
		catch (Exception ex)
		{
			// An exception here is only printed, and the panel is left with whatever was built
			// before it.
			ex.printStackTrace();
		}
		
	}
    
	/********************************************************************************
	 *
	 * Limitations
	 *
	 ********************************************************************************/
	
	private JComponent createLimitsPanel() throws Exception
	{
		JPanel panel = new JPanel(new SpringLayout());
		
		// Limit range check box

		Box limitBox = new Box(BoxLayout.X_AXIS);
		panel.add(limitBox);
		
		limitRange = new JCheckBox(getApplication().getLocalName("Limit data"));
		ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, limitRange);
		limitBox.add(limitRange);
		
		// limit and/or radio buttons
		
		limitOps = new JRadioButton[2];
		limitOps[0] = new JRadioButton(getApplication().getLocalName("AND"));
		limitOps[1] = new JRadioButton(getApplication().getLocalName("OR"));
		
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i <= 1; i++)
		{
			bg.add(limitOps[i]);
			limitBox.add(ComponentFactory.createFixedSizeComponent(50, STD_COMPONENT_HEIGHT, limitOps[i]));
		}
		
		// Limit elements
		
		comboTableModel = new ColumnRowLimitationComboTableModel(getApplication());
		limitsCombo = new JTableComboBox(getApplication(), comboTableModel, 1);
		limitsCombo.setMaximumRowCount(5);
		panel.add(limitsCombo);
		limitsCombo.setMultiLineTooltip(true);
		// Sets the popup column widths now; the listener below sets them again each time the popup
		// opens.
		sizeComboPopup();
		ComponentFactory.createFixedSizeComponent(410, 28, limitsCombo);
		limitsCombo.setBorder(new JComboBox().getBorder());
		limitsCombo.setToolTipText(getApplication().getLocalName("Available limitation elements"));
		limitsCombo.setRenderer(new ColumnRowLimitationComboRenderer(getApplication(), limitsCombo.getPopupTable().getColumnModel()));
		limitsCombo.addActionListener(this);
		limitsCombo.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {sizeComboPopup();}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		
		// ranges table
		
		rangesTableModel = new ColumnRowLimitsWiredTableModel(getApplication(), getWiring(), getRangesTableModelIndex());
		rangesTable = new BaseTable(rangesTableModel);
		rangesTable.setRowHeight(20);
		rangesTable.setHeaderHeight(40);
		rangesTable.setPreferredHeight(80);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), rangesTable);
		// Only the two insert buttons are removed; the other toolbar buttons of the assembly stay.
		assembly.getToolBar().remove(assembly.getInsertAfterRowButton());
		assembly.getToolBar().remove(assembly.getInsertBeforeRowButton());
		panel.add(assembly);
		
		// Three rows of one column: the check box and radio box, the combo, and the table
		// assembly, with 1 px gaps.
		SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 1, 1);
		
		// The ranges model is wired under its own base id, which comes from
		// getRangesTableModelIndex through its constructor.
		addWiredComponent(limitRange, getLimitRangeIndex());
		addWiredComponent(bg, getLimitOpsIndex());
		addWiredComponent(rangesTableModel, rangesTableModel.getBaseComponentId());
		
		return ComponentFactory.createLeftPanel(panel);
	}
	
	private void sizeComboPopup()
	{
		// size the tableCombo popup
		int[] cw = new int[]{20, 120, 120, 120, 20};
		limitsCombo.setTableSize(cw, 20, 20, 6);
	}
    
    // hook method to set components state for specific classes - controlled by panel selection
    public void setComponentStates()
    {
    	// The panel is enabled only when the report may be designed, a data column or row is set
    	// and the combo has items. The AND/OR buttons, combo and table then follow the check box;
    	// for example, with the box unchecked the panel is enabled but the combo is not.
    	if ((getWiring().getDataModel().canDesignReport(getReport())) && (reportColumnRow != null) && (reportColumnRow.isDataColumnRow()) && (limitsCombo.getItemCount() != 0))
    	{
    		setEnabled(true);
    		limitOps[0].setEnabled(limitRange.isSelected());
    		limitOps[1].setEnabled(limitRange.isSelected());
    		limitsCombo.setEnabled(limitRange.isSelected());
    		rangesTable.setEnabled(limitRange.isSelected());
    	}
    	else
    	{
    		setEnabled(false);
    		limitsCombo.setEnabled(false);
    	}
    }
    
    // hook method to set the component lists when report etc changes - controlled by panel selection
    public void setComponentLists()
    {
    	if (reportColumnRow != null)
    	{
    		if (comboTableModel != null)
    		{
    			// create limits for report column
    			
    			Vector<ReportColumnRowLimitation> limits = new Vector<ReportColumnRowLimitation>();
    			// Builds one candidate limitation for each available level of the report
    			// definition.
    			for(ReportLevel level:getReport().getReportDefinition().getAllAvailableLevels())
    			{
    				int type = 0;
    				
       				// map the level type to the limitation type; only node id tree levels are used
       				switch (level.getType())
       				{
    					// For example, a type 2 level whose tree level is not a node id yields no
    					// candidate, and neither does a level of any type other than 0, 1 or 2.
    					case 0:
    						type = 0;
    						break;
    					case 1:
    						type = 1;
    						break;
    					case 2:
    						if (!level.getTreeLevel().isNodeId()) continue;
    						type = 2;
    						break;
    					default:
    						continue;
       				}
    				
       				Object o = null;
       				if (reportColumnRow instanceof ReportColumn)
       				{
       					o = new ReportColumnLimitation((ReportColumn)reportColumnRow, type, level.getElement(), level.getBaseElement(), level.getTreeLevel());
       				}
       				
       				if (reportColumnRow instanceof ReportRow)
       				{
       					o = new ReportRowLimitation((ReportRow)reportColumnRow, type, level.getElement(), level.getBaseElement(), level.getTreeLevel());
       				}
       				
    				if (o != null)
    				{
    					// check for matching limit assigned to column
    					
    					int i = reportColumnRow.getLimits().indexOf(o);
    					if (i >= 0) o = reportColumnRow.getLimits().get(i);
    					
    					limits.add((ReportColumnRowLimitation)o);
    				}
    			}
    			
    			comboTableModel.setRows(limits);
    			
    			// Refreshes the combo after its rows change, then reapplies the popup column
    			// widths.
    			limitsCombo.updateUI();
    			sizeComboPopup();
    			
    			// With no candidates, no selection is made and setupRanges is not called, so the
    			// ranges table keeps its earlier contents.
    			if (limits.isEmpty()) return;
    			
    			// select first limit with ranges - else first limit
    			
    			int i = 0;
    			int s = 0;
    			for (ReportColumnRowLimitation limit:limits)
    			{
    				if (limit.getRanges().size() > 0)
    				{
    					s = i;
    					break;
    				}
    				i++;
    			}
    			
    			limitsCombo.setSelectedIndex(s);
    			setupRanges();
    		}
    	}
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	// change ranges table
    	
    	if (e.getSource().equals(limitsCombo)) setupRanges();
    	
    	super.actionPerformed(e);
    }
    
    private void setupRanges()
    {
    	// Clears the table first, so it stays empty when no column or row or no limitation is
    	// selected.
    	rangesTableModel.setRanges(new Vector<>());
    	if ((reportColumnRow != null) && (limitsCombo.getSelectedItem() != null))
    	{
    		ReportColumnRowLimitation limit = (ReportColumnRowLimitation)limitsCombo.getSelectedItem();
    		
    		// Selecting a candidate attaches it to the column's or row's limits through contains
    		// and equals, even if it has no ranges yet.
    		if (!reportColumnRow.getLimits().contains(limit))
    		{
    			// add limit to view etc column limits
    			
    			if ((reportColumnRow instanceof ReportColumn) && (limit instanceof ReportColumnLimitation))
    			{
    				((ReportColumn)reportColumnRow).getLimits().add((ReportColumnLimitation)limit);
    			}
    			
    			if ((reportColumnRow instanceof ReportRow) && (limit instanceof ReportRowLimitation))
    			{
    				((ReportRow)reportColumnRow).getLimits().add((ReportRowLimitation)limit);
    			}
    		}

    		// set ranges
    		
    		rangesTableModel.setRanges(limit.getRanges());
    		
    		// create list provider
    		
    		RangeItemListProvider elp = null;
    		// Types 0 and 1 list items of the limitation's element; type 2 lists the tree level's
    		// items under the base element. Any other type creates no provider, so the table keeps
    		// its previous provider.
    		switch (limit.getType())
    		{
    			case 0:
    			case 1:
    				Element el = limit.getElement();
    				rangesTableModel.setRangeElement(el);
    				elp = new ElementItemListProvider(getApplication(), modelAdminDataModel, el);
    				break;
    				
    			case 2:
    				TreeLevel treeLevel = limit.getTreeLevel();
    				rangesTableModel.setRangeElement(treeLevel);
    				elp = new TreeLevelListProvider(getApplication(), modelAdminDataModel, treeLevel, limit.getBaseElement());
    				break;
    				
    			default:
    				// WARNING: no element available yet
    		}
    		
    		if (elp != null)
    		{
    			// An equal provider already created is reused instead of the new one.
    			if (itemListProviders.contains(elp))
    			{
    				elp = itemListProviders.elementAt(itemListProviders.indexOf(elp));
    			}
    			else
    			{
    				itemListProviders.addElement(elp);
    			}
    			rangesTableModel.setRangeItemListProvider(elp);
    		}
    	}
    }
	
	/*************************************************************************************************************************
	 * 
	 * 
	 * ColumnRowLimitsWiredTableModel 
	 *
	 *
	 *************************************************************************************************************************/

	private class ColumnRowLimitsWiredTableModel extends RangesWiredTableModel
	{
		
		public ColumnRowLimitsWiredTableModel(Application application, WiredDataModel wiring, int id)
		{
			super(application, wiring, id);
		}

		// do not take automatic updates
		
		public void updateComponentFromModel(){};
		
	}
	
    /**
     * Exposes the ranges model that createLimitsPanel built; it is null until setupPanel has run.
     */
    public RangesWiredTableModel getRangesTableModel()
    {
		return rangesTableModel;
	}
}
