/*
 * Shows capital projects in a table next to a combo box of attributes taken from the model data
 * set, and tells the table model which attribute is selected. On enter, the panel loads the
 * projects with their attributes and workflow through a reporting query, refreshes the combo list,
 * and then calls processChange and registerChange on the wiring. On exit, any open cell edit is
 * ended before a dirty data model is saved, so the last typed value is included in the save.
 * endEditing reaches the table through the table model and does nothing when no table is attached.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class AttributesPanel extends AdministrationAbstractWiredPanel
{

	private SearchableComboBox			attributesComboBox;

	private ProjectsAttributeTableModel	projectsTableModel;

	/**
	 * Programmatically created
	 */
	public AttributesPanel( Application application, AdministrationWiredDataModel wiring, Module module )
	{
		super( application, wiring, module );

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel#setupPanel()
	 */
	@Override
	protected void setupPanel()
	{
		this.setLayout( new BorderLayout( 2, 2 ) );

		// The combo starts with an empty vector and is filled by setComponentLists. The panel
		// listens to it so that selection changes reach actionPerformed.
		attributesComboBox = ComponentFactory.createFixedSizeComboBox( 200, STD_COMPONENT_HEIGHT, new Vector() );
		attributesComboBox.addActionListener( this );
		attributesComboBox.setMaximumRowCount( 20 );

		// tool bar
		JToolBar tb = new JToolBar();
		tb.setRollover( true );
		tb.setOrientation( SwingConstants.HORIZONTAL );
		tb.setFloatable( false );
		tb.setFocusable( false );

		tb.add( ComponentFactory.createFixedSizeLabel( getApplication().getLocalName( "Attribute" ), 60, STD_COMPONENT_HEIGHT, SwingConstants.RIGHT, false ) );
		tb.add( Box.createHorizontalStrut( 2 ) );
		tb.add( attributesComboBox );

		this.projectsTableModel = new ProjectsAttributeTableModel( getApplication(), getWiring(), 90300 );
		BaseTable table = new BaseTable( this.projectsTableModel );
		table.setIntercellSpacing( new Dimension( 1, 1 ) );
		table.setRowHeight( 25 );
		table.setHeaderHeight( 20 );
		table.setShowGrid( false );
		table.setOpaque( false );
		// With the grid off and 1-pixel intercell spacing, the gaps between cells show the
		// background, which is set to the grid colour.
		table.setBackground( table.getGridColor() );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
		// The first three columns get the model's preferred widths as minimums, so resizing cannot
		// shrink them below those widths.
		table.getColumnModel().getColumn( 0 ).setMinWidth( projectsTableModel.getPreferredColumnWidth( 0 ) );
		table.getColumnModel().getColumn( 1 ).setMinWidth( projectsTableModel.getPreferredColumnWidth( 1 ) );
		table.getColumnModel().getColumn( 2 ).setMinWidth( projectsTableModel.getPreferredColumnWidth( 2 ) );
		// Column 2 accepts at most 250 characters, the same limit the support class applies to
		// unmasked text attributes.
		table.setColumnInputLimit( 2, 250 );
		BaseTableAssembly assembly = new BaseTableAssembly( getApplication(), table );
		assembly.setMenuManager( getModule().getMenuManager() );
		// The assembly's own toolbar is removed, which leaves the attribute toolbar at the top as
		// the only one.
		assembly.removeToolBar();

		this.add( tb, BorderLayout.NORTH );
		this.add( assembly, BorderLayout.CENTER );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel#setComponentStates()
	 */
	@Override
	protected void setComponentStates()
	{

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel#exit()
	 */
	@Override
	public void exit()
	{
		// Any open edit is committed first, so a value still in the editor counts toward the dirty
		// check and the save.
		endEditing();

		if ( getDataModel().isModelDirty() )
		{
			getApplication().setMessageBarMessage( "Saving Capital Plan Data Model ..." );
			getApplication().setCursorWait();
			getDataModel().save();
			getApplication().setMessageBarReset();
			getApplication().setCursorDefault();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel#enter()
	 */
	@Override
	public void enter()
	{
		// Projects are loaded before the combo list is refreshed, so the attribute chosen there
		// applies to a table that already holds the fresh projects.
		this.projectsTableModel.setProjects( this.loadData() );
		setComponentLists();

		// load current element
		getWiring().processChange( true );
		getWiring().registerChange( true );
	}
	

	/**
	 * Loads the capital projects with their attributes and workflow.
	 */
	public List<CapitalProject> loadData()
	{
		CapitalProjectReportInfoLoadParams crilp = new CapitalProjectReportInfoLoadParams();
		crilp.setLoadAttributes( true );
		crilp.setLoadWorkflow( true );
		// Only items that are CapitalProject instances are kept and any others are skipped. If the
		// element has no such items, the list is empty.
		Element projectElement = getDataModel().getReportingData( crilp );
		List<CapitalProject> plist = new ArrayList<CapitalProject>();
		for ( ElementItem ei : projectElement.getElementItems() )
		{
			if ( ei instanceof CapitalProject )
			{
				plist.add( (CapitalProject) ei );
			}
		}

		return plist;
	}

	public void endEditing()
	{
		// The table model may not hold a table yet. In that case there is no edit to end.
		BaseTable table = this.projectsTableModel.getBaseTable();
		if ( table == null )
		{
			return;
		}

		if ( table.isEditing() )
		{
			table.endEdit();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel#setComponentLists()
	 */
	@Override
	protected void setComponentLists()
	{
		// The previous selection is kept if it is still in the refreshed list. Otherwise the first
		// attribute is selected, or null if there are none. For example, if the selected attribute
		// has been removed from the data set, the combo falls back to the first remaining
		// attribute.
		Attribute selAttribute = (Attribute) this.attributesComboBox.getSelectedItem();

		Vector<Attribute> attributes = new Vector<Attribute>();
		attributes.addAll( getDataModel().getModelDataSet().getAttributes().getAttributes() );

		if ( attributes.size() > 0 )
		{
			if ( !attributes.contains( selAttribute ) )
			{
				selAttribute = attributes.get( 0 );
			}
		}
		else
		{
			selAttribute = null;
		}

		this.attributesComboBox.setVector( attributes );
		this.attributesComboBox.setSelectedItem( selAttribute );

		// The combo is disabled when the data set has no attributes.
		this.attributesComboBox.setEnabled( attributes.size() > 0 );

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Only combo events are handled. The open edit is ended first so that its value is stored
		// under the attribute it was started for, before the table switches attributes.
		if ( e.getSource().equals( this.attributesComboBox ) )
		{
			endEditing();
			// The selected item can be null when the attribute list is empty.
			this.projectsTableModel.setCurrentAttribute( (Attribute) this.attributesComboBox.getSelectedItem() );

		}

	}

	/**
	 * @return the projectsTableModel
	 */
	public ProjectsAttributeTableModel getProjectsTableModel()
	{
		return projectsTableModel;
	}

}
