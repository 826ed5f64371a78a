/*
 * Supplies field values for a request-list report, extending the attribute-grouped request
 * datasource. getFieldValue reads the current ProjectListRow and answers a fixed set of field
 * names itself: relabelled headers, a plain-text description, attribute and relationship text, and
 * summed impact figures. Every other name, and every call made with no current row, goes to the
 * base class. The three impact helpers walk the row's cell keys, split them on whether the Object
 * segment item is FTES, and add cell amounts up to a physical column limit. removeZeroRows drops
 * rows whose cells are all zero.
 */
package com.zalvorio.AddIns.Norfolk.RequestReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.Html2Text;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectListRow;
import com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting.RequestsByAttributeDatasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class NorfolkRequestListDatasource extends RequestsByAttributeDatasource {
	public NorfolkRequestListDatasource(Application application, Locale locale, FreeFormReport report){
		super( application, locale, report );
	}
	
	protected void removeZeroRows()
	{
		// Iterates over a copy so that removing from the live row list inside the loop does not
		// disturb the iteration.
		for( ProjectListRow plRow : new ArrayList<ProjectListRow>( getProjectRows() ) )
		{
			// A row is removed only if no cell in any of its keys has a nonzero amount, so a row
			// with no keys, or with keys that have no cells, is removed too.
			boolean remove = true;
			for( CellKey cellKey : plRow.getKeys() )
			{
				for( Cell cell : cellKey.getCellItemBalance().getCells() )
				{
					if( cell.getAmount() != 0 ){
						remove = false;
						break;
					}
				}
				// Stops scanning further keys once one nonzero cell is found.
				if( remove == false ){
					break;
				}
			}
			if( remove )
			{
				//all cells are zero
				getProjectRows().remove( plRow );
			}
		}
	}

	@Override public Object getFieldValue(JRField field) throws JRException 
	{
		ProjectListRow projectRow = getCurrentRow();
		if( projectRow == null ) {
			return super.getFieldValue( field );
		}

		CapitalProject project = projectRow.getCapitalProject();
		String[] keys = super.splitFieldName( field );
		// Header fields starting with an underscore return translated labels rather than row data,
		// and the project id column is relabelled as the request id.
		if( keys[0].equalsIgnoreCase( "_Project Id" ) ) {
			return getTranslator().getLocalName( "Request Id" );
		}
		if( keys[0].equalsIgnoreCase( "_Expenditures" ) ) {
			// Group 0 labels the amounts as expenditures, and any other group value labels them as
			// revenues.
			if( getParams().getGroup() == 0 ) {
				return getTranslator().getLocalName( "Expenditures" );
			}
			return getTranslator().getLocalName( "Revenues" );

		}
		if( keys[0].equalsIgnoreCase( "ProjectLongDesc" ) )
		{
			String templateId = project.getCapitalProjectInfo().getDescriptionTemplate();
			DescriptionTemplate template = getParams().getModelDataSet().getDescriptionTemplates().getTemplate( templateId );
			if( template == null ){
				template = getParams().getModelDataSet().getDescriptionTemplates().getDefaultTemplate();
			}
			Year year = project.getCapitalProjectInfo().getProjectDescriptionInfo().getFirstDescription( getParams().getYear() );
			List<TemplateCell> userCells = project.getCapitalProjectInfo().getDescriptionUserCells( year );
			
			// Returns the text of the first user cell at row 1, column 0, converted from HTML to
			// plain text, or null when that year's description has no such cell.
			for( TemplateCell cell : userCells ) {
				if( cell.getCurrRowIndex() == 1 && cell.getCurrColIndex() == 0 ) {
					String html = cell.getText();
					return new Html2Text().getPlainText( html );
				}
			}
			return null;
		}
		
		if( keys[0].equalsIgnoreCase( "BudImpact" ) ) {
			return getBudImpact( projectRow );
		}
		
		if( keys[0].equalsIgnoreCase( "FTE" ) ) {
			return getFTE( projectRow );
		}
		
		if( keys[0].equalsIgnoreCase( "NetImpact" ) ) {
			return getNetImpact( projectRow );
		}
		

		
		// Compares each relationship's element against one built from the name, and the first
		// match returns its description. With no match, control falls through to the checks below
		// and finally to the base class.
		if( keys[0].equalsIgnoreCase( "SMT" ) ) {
			Element relElement = new Element( "REL-PR-SMT Ranking" );
			Vector<ElementItem> relItems = project.getElementItemRelationships(); 
			for( ElementItem ei : relItems ) {
				if( ei.getElement().equals( relElement )) {
					return ei.getDescription();
				}
			}
		}
		
		if( keys[0].equalsIgnoreCase( "RequestType" ) ) {
			if( getTranslator() == null ) {
				return "";
			}
			// Only the first attribute filter whose attribute id is "08" is formatted, using the
			// parameters' node and item relationships. With no match, or with no translator, the
			// field is an empty string.
			List<ProjectAttribute> limits = getParams().getAttributeFilters();
			for( ProjectAttribute pa : limits ) {
				if( pa.getAttribute().getId().equals( "08" ) == false  ) {
					continue;
				}
				Vector<ElementItem> itemRels = getParams().getItemRelsForAttributes();
				Vector<TreeNode> nodeRels = getParams().getNodeRelsForAttributes();
				return pa.toString( getTranslator(), nodeRels, itemRels );
			}
			return "";
		}
		return super.getFieldValue( field );
	}

	/**
	 * Sums amounts in physical columns at or below 5 across all keys whose Object segment item is
	 * not FTES, skipping keys with no Object item. A total of exactly zero returns null, so +100
	 * in column 2 and -100 in column 4 yield null rather than 0.
	 */
	private Double getBudImpact( ProjectListRow projectRow ) 
	{
		double t = 0;
		for( CellKey key : projectRow.getKeys() ) 
		{
			ElementItem category = key.getKeySegmentItem( new Element( "Object" ) );
			if( category == null || category.getElementItem().equalsIgnoreCase( "FTES" ) ) {
				continue;//filter FTE keys
			}
			for( Cell cell : key.getCellItemBalance().getCells() ) {
				if( cell.getPhysicalColNo() > 5 ) {
					continue;
				}
				t += cell.getAmount();
			}
		}
		if( t == 0 ) {
			return null;
		}
		return t;
	}
	
	/**
	 * Same as getBudImpact except that columns up to 7 are included, so a key with 50 in column 6
	 * counts here but not in BudImpact.
	 */
	private Double getNetImpact( ProjectListRow projectRow ) 
	{
		double t = 0;
		for( CellKey key : projectRow.getKeys() ) 
		{
			ElementItem category = key.getKeySegmentItem( new Element( "Object" ) );
			if( category == null || category.getElementItem().equalsIgnoreCase( "FTES" ) ) {
				continue;//filter FTE keys
			}
			for( Cell cell : key.getCellItemBalance().getCells() ) {
				if( cell.getPhysicalColNo() > 7 ) {
					continue;
				}
				t += cell.getAmount();
			}
		}
		if( t == 0 ) {
			return null;
		}
		return t;
	}
	
	/**
	 * Mirrors getBudImpact but keeps only keys whose Object item is FTES, summing columns at or
	 * below 5. A zero total becomes null.
	 */
	private Double getFTE( ProjectListRow projectRow ) 
	{
		double t = 0;
		for( CellKey key : projectRow.getKeys() ) 
		{
			ElementItem category = key.getKeySegmentItem( new Element( "Object" ) );
			if( category == null || category.getElementItem().equalsIgnoreCase( "FTES" ) == false ) {
				continue;//filter out NON FTE keys
			}
			for( Cell cell : key.getCellItemBalance().getCells() ) {
				if( cell.getPhysicalColNo() > 5 ) {
					continue;
				}
				t += cell.getAmount();
			}
		}
		if( t == 0 ) {
			return null;
		}
		return t;
	}

	@Override
	protected void sortRows() 
	{
		super.sortRows();
	}
}
