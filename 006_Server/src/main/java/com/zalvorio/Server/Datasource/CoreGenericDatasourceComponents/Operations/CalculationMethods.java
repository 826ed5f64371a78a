/*
 * Loads calculation definitions from the database, saves them, and runs them against cell data.
 * getCalculations and getCalculation build Calculation objects with their lines, ranges, key
 * transformations, columns and security, and updateCalculations writes them back as
 * delete-then-insert. Both public execute entry points load the full calculation and hand it to
 * executeCalculation. executeCalculation runs staged checks, builds per-line keys through
 * transformCellKeys, groups them with groupKeys, evaluates the formula per group in calculate,
 * then loads the result through a staging table and imports it. Progress and failures are reported
 * through a shared ProcessRecord, and the connection's auto-commit mode is switched around the
 * staging insert.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationKeyTransformation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationSet;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Formula.FormulaResolver;
import com.zalvorio.ClientServer.Utilities.TreeMapSet;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Has no fields and only static methods, so every call works purely from its arguments and the
 * database.
 */
public class CalculationMethods
{
	/**
	 * Get data for calculations menu
	 * @param application
	 * @param connection
	 * @param user 
	 * @return CalculationSet
	 * @throws Exception 
	 */
	public static CalculationSet getCalculations(Application application, DBConnection connection, User user) throws Exception
	{
		// The shared lookup lists are filled first so each calculation row below can swap its
		// id-only Version, ClassOutline and Year objects for the fully loaded instances held in
		// these lists.
		CalculationSet calculationSet = new CalculationSet();
		CoreDatasource dataSource = application.getCoreDataSource();

		boolean[] includes = new boolean[3];
		includes[0] = true;
		includes[1] = true;
		includes[2] = true;
		calculationSet.getAllClasses().addAll( dataSource.getClassList(application, connection, user, 99, includes) );
		calculationSet.getAllVersions().addAll( dataSource.getVersionList(application, connection, user, true, 99) );
		calculationSet.setAllYears( application.getCoreDataSource().getAllYears(application, connection, user, true, false) ); 
		calculationSet.setAllRoles( application.getCoreDataSource().getRoles(application, connection) );
		calculationSet.getAllUsers().addAll( application.getUserList(false) );
		calculationSet.setUserRoles( application.getCoreDataSource().getUserRoles( application, connection ) ); 
		
		// The Calculation built here carries only the name "<Default>" and is passed so
		// getRoleDefaultsByType can select the role defaults that apply to calculations.
		calculationSet.setDefaultRoleSecurityCalculations( application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Calculation("<Default>") ) );

		
		//	check if user can create calculations
		ObjectSecurity us = application.getCoreDataSource().getObjectSecurityForUser( application, connection, user, new Calculation("") ); 
		// Create rights are granted only when context 0 of the user's security on a blank
		// Calculation is exactly 6; any other value, higher or lower, leaves the flag false.
		if ( us.getContextSecLevel( 0 ) == 6 )
			calculationSet.setCanCreateCalculations( true ); 
		else
			calculationSet.setCanCreateCalculations( false ); 

		// Each row is one calculation, read by field position 0 to 14, so the column order
		// returned by CALCULATION_GETALL must match these indexes.
		DBStatement stmt = connection.createStatement( 0, "CALCULATION_GETALL" ); 
		DBResults results = stmt.execute(); 
		while ( results != null && results.getNoResultSets() >= 0 && results.getResultSet( 0 ).hasMoreRows() )
		{
			DBRow row = results.getResultSet( 0 ).getNextRow(); 
			Calculation calculation = new Calculation( row.getField( 0 ).getSData() ); 
			calculation.setSeqNo( row.getField( 1 ).getIData() ); 
			calculation.setComment( row.getField( 2 ).getSData() ); 
			Version version = new Version( row.getField( 3 ).getSData() ); 
			// indexOf relies on Version equality; on a match the list instance replaces the fresh
			// one, otherwise the calculation keeps a bare object holding only the id read from the
			// row.
			int index = calculationSet.getAllVersions().indexOf( version );
			if ( index >= 0 ) version = calculationSet.getAllVersions().get( index ); 
			ClassOutline sourceClass = new ClassOutline( row.getField( 4 ).getSData() ); 
			index = calculationSet.getAllClasses().indexOf( sourceClass ); 
			if ( index >= 0 ) sourceClass = calculationSet.getAllClasses().get( index );
			Year year = new Year( row.getField( 5 ).getSData() ); 
			index = calculationSet.getAllYears().indexOf( year ); 
			if ( index >= 0 ) year = calculationSet.getAllYears().get( index );
			VersionClassYear vcy = new VersionClassYear( version, sourceClass, year );
			calculation.setSourceVersionClassYear( vcy ); 
			version = new Version( row.getField( 6 ).getSData() ); 
			index = calculationSet.getAllVersions().indexOf( version ); 
			if ( index >= 0 ) version = calculationSet.getAllVersions().get( index );
			year = new Year( row.getField( 7 ).getSData() ); 
			index = calculationSet.getAllYears().indexOf( year ); 
			if ( index >= 0 ) year = calculationSet.getAllYears().get( index );
			// Only version and year are stored for the target, so the target triple reuses
			// sourceClass and a loaded calculation always writes back into its source class.
			vcy = new VersionClassYear( version, sourceClass, year );
			calculation.setTargetVersionClassYear( vcy );
			calculation.setFormula( row.getField( 8 ).getSData() ); 
			calculation.setReplaceOption( row.getField( 9 ).getIData() ); 
			calculation.setFolderId( row.getField( 10 ).getIData() ); 
			// The user is built from the stored id alone; the long name is copied only when the id
			// matches a user in the application list, otherwise it stays unset.
			User uuser = new User( row.getField( 11 ).getSData(), "" );
			int iu = application.getUserList().indexOf( uuser );
			if ( iu >= 0 )
			{
				User uxuser = application.getUserList().elementAt( iu );
				uuser.setUserLongName( uxuser.getUserLongName() );
			}
			calculation.setWhoLastUpdated( uuser ); 
			calculation.setWhenLastUpdated( row.getField( 12 ).getTsData() ); 
			uuser = new User( row.getField( 13 ).getSData(), "" );
			iu = application.getUserList().indexOf( uuser );
			if ( iu >= 0 )
			{
				User uxuser = application.getUserList().elementAt( iu );
				uuser.setUserLongName( uxuser.getUserLongName() );
			}
			calculation.setWhoLastExecuted( uuser ); 
			calculation.setWhenLastExecuted( row.getField( 14 ).getTsData() ); 

			//	dependencies
			DBStatement stmt1 = connection.createStatement( 0, "DEPENDENCIES_GET" ); 
			stmt1.addParameter( calculation.getObjectType() ); 
			stmt1.addParameter( calculation.getCalculationId() ); 
			DBResults results1 = stmt1.execute(); 
			while ( results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row1 = results1.getResultSet( 0 ).getNextRow();
				Dependency dep = new Dependency( row1.getField( 2 ).getIData(), row1.getField( 3 ).getSData(), row1.getField( 4 ).getSData(), row1.getField( 5 ).getBoolData() );
				calculation.getDependencies().addElement( dep );
				
				// The flag is set as soon as any dependency is both critical and has direction 1,
				// and it is never reset within this loop.
				if ( dep.isCritical() && dep.getDependencyDirection() == 1 )										
					calculation.setCriticalDependencies( true ); 
			}
			
			//	security on function
			ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser( application, connection, user, calculation ); 
			calculation.setSecurityAccess( os );
			
			//	now get full security on function for all users
			Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers( application, connection, calculation ); 
			calculation.setUserSecurity( vuos );
			
			Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles( application, connection, calculation ); 
			calculation.setRoleSecurity( vros ); 

			//	calculation lines
			stmt1 = connection.createStatement( 0, "CALCULATION_LINES_GET" ); 
			stmt1.addParameter( calculation.getCalculationId() ); 
			results1 = stmt1.execute(); 
			while ( results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row1 = results1.getResultSet( 0 ).getNextRow(); 
				// Field 1 gives the line's sequence number, which later becomes the formula symbol
				// in calculate, with seqNo 0 read as c1.
				CalculationLine calculationLine = new CalculationLine( calculation, row1.getField( 1 ).getIData() ); 
				version = new Version( row1.getField( 2 ).getSData() ); 
				index = calculationSet.getAllVersions().indexOf( version );
				if ( index >= 0 ) version = calculationSet.getAllVersions().get( index );
				ClassOutline lookupClass = new ClassOutline( row1.getField( 3 ).getSData() ); 
				index = calculationSet.getAllClasses().indexOf( lookupClass ); 
				if ( index >= 0 ) lookupClass = calculationSet.getAllClasses().get( index );
				year = new Year( row1.getField( 4 ).getSData() ); 
				index = calculationSet.getAllYears().indexOf( year ); 
				if ( index >= 0 ) year = calculationSet.getAllYears().get( index );
				vcy = new VersionClassYear( version, lookupClass, year ); 
				calculationLine.setVersionClassYear( vcy ); 
				TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
				treeNodeSelection.setTreeSelectionUsed( row1.getField( 5 ).getBoolData() ); 
				treeNodeSelection.setTreeNode( new TreeNode( new Tree( row1.getField( 6 ).getSData() ), row1.getField( 7 ).getIData() ) ); 
				treeNodeSelection.setElement( new Element( row1.getField( 8 ).getSData() ) ); 
				calculationLine.setTreeNodeSelection( treeNodeSelection );
				calculationLine.setConsolidateColumns( row1.getField( 9 ).getBoolData() ); 
				int columnPhysicalNo = row1.getField( 10 ).getIData(); 
				// If the stored physical column no longer exists on the lookup class, a
				// placeholder column with an empty name keeps the number, so saving the
				// calculation writes the same number back.
				ClassColumn lookupColumn = lookupClass.getClassColumn( columnPhysicalNo ); 
				if ( lookupColumn == null ) 
					lookupColumn = new ClassColumn( lookupClass, "", columnPhysicalNo ); 
				calculationLine.setOutputClassColumn( lookupColumn ); 

				//	calculation line element ranges
				DBStatement stmt2 = connection.createStatement( 0, "CALCULATION_LINE_ELEMENT_RANGES_GET" ); 
				stmt2.addParameter( calculation.getCalculationId() ); 
				stmt2.addParameter( calculationLine.getSeqNo() ); 
				DBResults results2 = stmt2.execute(); 
				while ( results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet( 0 ).hasMoreRows() )
				{
					DBRow row2 = results2.getResultSet( 0 ).getNextRow(); 
					ClassElementRange elementRange = new ClassElementRange(); 
					elementRange.setElement( new Element( row2.getField( 2 ).getSData() ) ); 
					elementRange.setAll( row2.getField( 3 ).getBoolData() ); 
					Range range = new Range(); 
					range.setFromRange( row2.getField( 4 ).getSData() ); 
					range.setToRange( row2.getField( 5 ).getSData() ); 
					elementRange.setRange( range ); 
					// Ranges are added in the order the query returns them and are not
					// de-duplicated.
					calculationLine.getRanges().add( elementRange ); 
				}
								
				//	calculation line key transform
				stmt2 = connection.createStatement( 0, "CALCULATION_LINE_KEY_TRANSFORMATIONS_GET" ); 
				stmt2.addParameter( calculation.getCalculationId() ); 
				stmt2.addParameter( calculationLine.getSeqNo() ); 
				results2 = stmt2.execute(); 
				while ( results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet( 0 ).hasMoreRows() )
				{
					DBRow row2 = results2.getResultSet( 0 ).getNextRow(); 
					Element element = new Element( row2.getField( 2 ).getSData() ); 
					// The element is swapped for the lookup class's own key element, so the
					// transformation refers to the class's element instance rather than an id-only
					// copy.
					element = lookupClass.getKeyElement( element );
					boolean useSource = row2.getField( 3 ).getBoolData(); 
					ElementItem item = new ElementItem( element, row2.getField( 4 ).getSData() ); 
					calculationLine.getKeyTransforms().add( new CalculationKeyTransformation( element, useSource, item ) ); 
				}
				
				//	calculation line columns
				stmt2 = connection.createStatement( 0, "CALCULATION_LINE_COLUMNS_GET" ); 
				stmt2.addParameter( calculation.getCalculationId() ); 
				stmt2.addParameter( calculationLine.getSeqNo() ); 
				results2 = stmt2.execute(); 
				while ( results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet( 0 ).hasMoreRows() )
				{
					DBRow row2 = results2.getResultSet( 0 ).getNextRow(); 
					columnPhysicalNo = row2.getField( 2 ).getIData(); 
					ClassColumn calculationColumn = lookupClass.getClassColumn( columnPhysicalNo );
					// Selected columns that no longer exist on the lookup class are skipped
					// silently, so they disappear from the line and are dropped on the next save.
					if ( calculationColumn == null ) 
						continue;
					
					calculationLine.getSelectedColumns().add( calculationColumn );
				}
				
				calculation.getCalculationLines().add( calculationLine );
			}
			
			// A calculation the user can neither view nor execute goes to the non-viewable list,
			// and only the viewable list feeds the navigator tree built below.
			if ( !calculation.isViewable() && !calculation.isExecutable() )
				calculationSet.getNonViewableCalculations().add( calculation ); 
			else
				calculationSet.getCalculations().add( calculation ); 
		}
		
		//	now set navigator tree data 
		Vector<NavigatorObject> nos = new Vector<NavigatorObject>(); 
		// Only viewable calculations become navigator objects; non-viewable ones are therefore
		// absent from the tree.
		nos.addAll( calculationSet.getCalculations() ); 
		NavigatorTree tree = application.getCoreDataSource().getNavigatorTree( application, connection, user, "Calculation", nos );
		calculationSet.setNavigatorTree( tree ); 
		
		//	get used trees
		calculationSet.setTrees( application.getCoreDataSource().getTreeList( application, connection, user, 99 ) );

		return calculationSet; 
	}
	
	/**
	 * Get a calculation
	 * @param application
	 * @param connection
	 * @param user 
	 * @param calculation
	 * @return calculation
	 * @throws Exception 
	 */
	public static Calculation getCalculation(Application application, DBConnection connection, User user, Calculation calculation) throws Exception
	{
		// The sharer lives only for this call, so any instance sharing it provides is limited to
		// the objects of this one calculation.
		ObjectSharer objectSharer = new ObjectSharer(); 
		
		DBStatement stmt = connection.createStatement( 0, "CALCULATION_GET" ); 
		stmt.addParameter( calculation.getCalculationId() ); 
		DBResults results = stmt.execute(); 
		// When no row exists the passed object is returned as it was, with no fields, security or
		// lines changed.
		if ( results == null || results.getNoResultSets() < 0 || !results.getResultSet( 0 ).hasMoreRows() ) 
		{
			return calculation; 
		}
		
		DBRow row = results.getResultSet( 0 ).getNextRow(); 
		calculation.setSeqNo( row.getField( 1 ).getIData() ); 
		calculation.setComment( row.getField( 2 ).getSData() ); 
		Version version = new Version( row.getField( 3 ).getSData() ); 
		// The version is routed through the sharer, and whatever the sharer returns is the
		// instance stored on the calculation.
		version = (Version)objectSharer.getSharedObject( version );
		ClassOutline sourceClass = new ClassOutline( row.getField( 4 ).getSData() ); 
		// Unlike getCalculations, the source class is fully loaded from the datasource, so column
		// and key lookups below resolve against the real class definition.
		sourceClass = application.getCoreDataSource().getClass( application, connection, user, sourceClass );
		// Called only for its effect on the sharer; the returned object is not used.
		objectSharer.getSharedObject( sourceClass );
		// Years are not passed through the sharer, so source and target hold separate Year
		// objects.
		Year year = new Year( row.getField( 5 ).getSData() ); 
		VersionClassYear vcy = new VersionClassYear( version, sourceClass, year ); 
		calculation.setSourceVersionClassYear( vcy );
		version = new Version( row.getField( 6 ).getSData() ); 
		version = (Version)objectSharer.getSharedObject( version );
		year = new Year( row.getField( 7 ).getSData() ); 
		vcy = new VersionClassYear( version, sourceClass, year ); 
		calculation.setTargetVersionClassYear( vcy );
		calculation.setFormula( row.getField( 8 ).getSData() ); 
		calculation.setReplaceOption( row.getField( 9 ).getIData() ); 
		calculation.setFolderId( row.getField( 10 ).getIData() ); 
		User uuser = new User( row.getField( 11 ).getSData(), "" );
		int iu = application.getUserList().indexOf( uuser );
		if ( iu >= 0 )
		{
			User uxuser = application.getUserList().elementAt( iu );
			uuser.setUserLongName( uxuser.getUserLongName() );
		}
		calculation.setWhoLastUpdated( uuser ); 
		calculation.setWhenLastUpdated( row.getField( 12 ).getTsData() ); 
		uuser = new User( row.getField( 13 ).getSData(), "" );
		iu = application.getUserList().indexOf( uuser );
		if ( iu >= 0 )
		{
			User uxuser = application.getUserList().elementAt( iu );
			uuser.setUserLongName( uxuser.getUserLongName() );
		}
		calculation.setWhoLastExecuted( uuser ); 
		calculation.setWhenLastExecuted( row.getField( 14 ).getTsData() ); 

		//	security on function
		ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser( application, connection, user, calculation ); 
		calculation.setSecurityAccess( os );
		
		//	now get full security on function for all users
		Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers( application, connection, calculation ); 
		calculation.setUserSecurity( vuos );
		
		Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles( application, connection, calculation ); 
		calculation.setRoleSecurity( vros ); 
		//	calculation lines
		calculation.getCalculationLines().clear(); 
		DBStatement stmt1 = connection.createStatement( 0, "CALCULATION_LINES_GET" ); 
		stmt1.addParameter( calculation.getCalculationId() ); 
		DBResults results1 = stmt1.execute(); 
		while ( results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet( 0 ).hasMoreRows() )
		{
			DBRow row1 = results1.getResultSet( 0 ).getNextRow(); 
			CalculationLine calculationLine = new CalculationLine( calculation, row1.getField( 1 ).getIData() ); 
			// This version is neither shared nor looked up, so each line's triple holds an object
			// carrying only the id.
			version = new Version( row1.getField( 2 ).getSData() ); 
			ClassOutline lookupClass = new ClassOutline( row1.getField( 3 ).getSData() ); 
			// Each line's lookup class is loaded from the datasource and then routed through the
			// sharer, whose returned instance is used for the column and key lookups below.
			lookupClass = application.getCoreDataSource().getClass( application, connection, user, lookupClass );
			if ( !objectSharer.contains( lookupClass ) )
				lookupClass = application.getCoreDataSource().getClass( application, connection, user, lookupClass );
			lookupClass = (ClassOutline)objectSharer.getSharedObject( lookupClass );
			year = new Year( row1.getField( 4 ).getSData() ); 
			vcy = new VersionClassYear( version, lookupClass, year ); 
			calculationLine.setVersionClassYear( vcy ); 
			TreeNodeSelection treeNodeSelection = new TreeNodeSelection();
			treeNodeSelection.setTreeSelectionUsed( row1.getField( 5 ).getBoolData() ); 
			treeNodeSelection.setTreeNode( new TreeNode( new Tree( row1.getField( 6 ).getSData() ), row1.getField( 7 ).getIData() ) ); 
			treeNodeSelection.setElement( new Element( row1.getField( 8 ).getSData() ) ); 
			calculationLine.setTreeNodeSelection( treeNodeSelection );
			calculationLine.setConsolidateColumns( row1.getField( 9 ).getBoolData() ); 
			int columnPhysicalNo = row1.getField( 10 ).getIData(); 
			// A missing column gets the same empty-name placeholder as in getCalculations, so the
			// stored physical number survives a later save.
			ClassColumn lookupColumn = lookupClass.getClassColumn( columnPhysicalNo ); 
			if ( lookupColumn == null ) 
				lookupColumn = new ClassColumn( lookupClass, "", columnPhysicalNo ); 
			calculationLine.setOutputClassColumn( lookupColumn ); 

			//	calculation line element ranges
			DBStatement stmt2 = connection.createStatement( 0, "CALCULATION_LINE_ELEMENT_RANGES_GET" ); 
			stmt2.addParameter( calculation.getCalculationId() ); 
			stmt2.addParameter( calculationLine.getSeqNo() ); 
			DBResults results2 = stmt2.execute();
			while ( results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row2 = results2.getResultSet( 0 ).getNextRow(); 
				ClassElementRange elementRange = new ClassElementRange(); 
				elementRange.setElement( new Element( row2.getField( 2 ).getSData() ) ); 
				elementRange.setAll( row2.getField( 3 ).getBoolData() ); 
				Range range = new Range(); 
				range.setFromRange( row2.getField( 4 ).getSData() ); 
				range.setToRange( row2.getField( 5 ).getSData() ); 
				elementRange.setRange( range ); 
				calculationLine.getRanges().add( elementRange ); 
			}
							
			//	calculation line key transform
			stmt2 = connection.createStatement( 0, "CALCULATION_LINE_KEY_TRANSFORMATIONS_GET" ); 
			stmt2.addParameter( calculation.getCalculationId() ); 
			stmt2.addParameter( calculationLine.getSeqNo() ); 
			results2 = stmt2.execute();
			while ( results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row2 = results2.getResultSet( 0 ).getNextRow(); 
				Element element = new Element( row2.getField( 2 ).getSData() ); 
				// The key element is resolved against this line's lookup class, not the
				// calculation's source class.
				element = lookupClass.getKeyElement( element );
				boolean useSource = row2.getField( 3 ).getBoolData(); 
				ElementItem item = new ElementItem( element, row2.getField( 4 ).getSData() ); 
				calculationLine.getKeyTransforms().add( new CalculationKeyTransformation( element, useSource, item ) ); 
			}
			
			//	calculation line columns
			stmt2 = connection.createStatement( 0, "CALCULATION_LINE_COLUMNS_GET" ); 
			stmt2.addParameter( calculation.getCalculationId() ); 
			stmt2.addParameter( calculationLine.getSeqNo() ); 
			results2 = stmt2.execute();
			while ( results2 != null && results2.getNoResultSets() >= 0 && results2.getResultSet( 0 ).hasMoreRows() )
			{
				DBRow row2 = results2.getResultSet( 0 ).getNextRow(); 
				columnPhysicalNo = row2.getField( 2 ).getIData(); 
				// Columns missing from the lookup class are skipped, as in getCalculations.
				ClassColumn calculationColumn = lookupClass.getClassColumn( columnPhysicalNo );
				if ( calculationColumn == null ) 
					continue;
				
				calculationLine.getSelectedColumns().add( calculationColumn );
			}
			
			calculation.getCalculationLines().add( calculationLine );
		}
		return calculation; 
	}
	
	
	/**
	 * Update calculations 
	 * @param application
	 * @param connection 
	 * @param user 
	 * @param deletes
	 * @param updates
	 * @param seqNoUpdates
	 * @param isSecAdmin 
	 * @throws Exception 
	 */
	public static void updateCalculations(Application application, DBConnection connection, User user, List<Calculation> deletes, List<Calculation> updates, List<Calculation> seqNoUpdates, boolean isSecAdmin) throws Exception
	{
		// Deletes run first and remove both the calculation rows and every object security entry
		// for each calculation.
		for ( Calculation calculation : deletes )
		{
			DBStatement stmt = connection.createStatement( 0, "CALCULATION_DELETE" ); 
			stmt.addParameter( calculation.getCalculationId() ); 
			stmt.execute(); 
			application.getCoreDataSource().deleteObjectSecurity( application, connection, calculation ); 
		}
		
		Vector<ObjectSecurity> osDeletes = new Vector<ObjectSecurity>(); 
		for ( Calculation calculation : updates )
		{
			// Existence is checked before the row is deleted, so the creator-rights branch further
			// down can still tell a new calculation from an existing one.
			boolean isExisting = isCalculationExisting( application, connection, calculation );
			
			if ( isExisting )
			{
				// An existing calculation is updated by deleting its row and inserting it again
				// rather than by an update statement.
				DBStatement stmt = connection.createStatement( 0, "CALCULATION_DELETE" ); 
				stmt.addParameter( calculation.getCalculationId() ); 
				stmt.execute();
			}
			// Parameters must follow the CALCULATION_INSERT column order; the updater is always
			// the calling user with the current time, while the last-executed user and time are
			// carried over from the object.
			DBStatement stmt = connection.createStatement( 0, "CALCULATION_INSERT" ); 
			stmt.addParameter( calculation.getCalculationId() ); 
			stmt.addParameter( calculation.getSeqNo() ); 
			stmt.addParameter( calculation.getComment() ); 
			stmt.addParameter( calculation.getSourceVersionClassYear().getVersion().getVersionId() ); 
			stmt.addParameter( calculation.getSourceVersionClassYear().getClassOutline().getClassId() ); 
			stmt.addParameter( calculation.getSourceVersionClassYear().getYear().getYear() ); 
			stmt.addParameter( calculation.getTargetVersionClassYear().getVersion().getVersionId() ); 
			stmt.addParameter( calculation.getTargetVersionClassYear().getYear().getYear() ); 
			stmt.addParameter( calculation.getFormula() ); 
			stmt.addParameter( calculation.getReplaceOption() ); 
			stmt.addParameter( calculation.getFolderId() ); 
			stmt.addParameter( user.getId() ); 
			stmt.addParameter( new Date() ); 
			// getWhoLastExecuted must not be null here, since its id is read unconditionally.
			stmt.addParameter( calculation.getWhoLastExecuted().getId() ); 
			stmt.addParameter( calculation.getWhenLastExecuted() ); 
			stmt.execute(); 

			// Lines are saved with seqNo values numbered from 0 in list order, and their ranges,
			// transforms and columns use the same number.
			int seqNo = 0; 
			for ( CalculationLine line : calculation.getCalculationLines() )
			{
				stmt = connection.createStatement( 0, "CALCULATION_LINE_INSERT" ); 
				stmt.addParameter( calculation.getCalculationId() ); 
				// The counter rather than line.getSeqNo() is stored, so a line whose own seqNo is
				// 4 but which sits first in the list is saved as 0 and after reload feeds the
				// formula as c1.
				stmt.addParameter( seqNo ); 
				stmt.addParameter( line.getVersionClassYear().getVersion().getVersionId() ); 
				stmt.addParameter( line.getVersionClassYear().getClassOutline().getClassId() ); 
				stmt.addParameter( line.getVersionClassYear().getYear().getYear() ); 
				stmt.addParameter( line.getTreeNodeSelection().isTreeSelectionUsed() ); 
				stmt.addParameter( line.getTreeNodeSelection().getTreeNode().getTree().getTreeId() );
				stmt.addParameter( line.getTreeNodeSelection().getTreeNode().getNodeUniqueId() );
				stmt.addParameter( line.getTreeNodeSelection().getElement().getElementId() ); 
				stmt.addParameter( line.isConsolidateColumns() ); 
				// Every line needs an output column; a placeholder column from loading still
				// supplies its physical number here.
				stmt.addParameter( line.getOutputClassColumn().getPhysicalColNo() ); 
				stmt.execute(); 

				//	ranges
				for ( ClassElementRange elementRange : line.getRanges() )
				{
					stmt = connection.createStatement( 0, "CALCULATION_LINE_ELEMENT_RANGE_INSERT" ); 
					stmt.addParameter( calculation.getCalculationId() ); 
					stmt.addParameter( seqNo ); 
					stmt.addParameter( elementRange.getElement().getElementId() ); 
					stmt.addParameter( elementRange.isAll() ); 
					stmt.addParameter( elementRange.getRange().getFromRange() ); 
					stmt.addParameter( elementRange.getRange().getToRange() ); 
					stmt.execute(); 
				}
				
				//	transforms
				for ( CalculationKeyTransformation ckt : line.getKeyTransforms() )
				{
					stmt = connection.createStatement( 0, "CALCULATION_LINE_KEY_TRANSFORMATION_INSERT" ); 
					stmt.addParameter( calculation.getCalculationId() ); 
					stmt.addParameter( seqNo ); 
					stmt.addParameter( ckt.getElement().getElementId() ); 
					stmt.addParameter( ckt.isUseSource() ); 
					stmt.addParameter( ckt.getElementItem().getItem() ); 
					stmt.execute(); 
				}
				
				//	selected Columns
				for ( ClassColumn cc : line.getSelectedColumns() )
				{
					stmt = connection.createStatement( 0, "CALCULATION_LINE_COLUMN_INSERT" ); 
					stmt.addParameter( calculation.getCalculationId() ); 
					stmt.addParameter( seqNo ); 
					stmt.addParameter( cc.getPhysicalColNo() ); 
					stmt.execute(); 
				}
				
				seqNo++; 
			}

			// A security administrator's save writes the full user and role security lists carried
			// on the calculation and then skips the creator-rights step, even for a new
			// calculation; osDeletes is shared by both calls and by every calculation in the loop.
			if ( isSecAdmin )
			{
				application.getCoreDataSource().updateUserOrRoleObjects(application, connection, calculation.getUserSecurity(), osDeletes, true ); 
				application.getCoreDataSource().updateUserOrRoleObjects(application, connection, calculation.getRoleSecurity(), osDeletes, false ); 
				continue; 
			}
		
			// Reached only for non-administrators, and only when the calculation did not exist
			// before this save.
			if ( !isExisting )	//	if new, add security rights for the creator
			{
				// Any existing entry for this user and object is removed first, so the insert
				// below leaves a single row for the creator.
				application.getCoreDataSource().deleteObjectSecurityUser(application, connection, calculation, user ); 
				stmt = connection.createStatement( 0, "SECURITY_USER_OBJECT_INSERT" );
				stmt.addParameter( user.getId() ); 
				stmt.addParameter( calculation.getObjectType() ); 
				stmt.addParameter( calculation.getObjectId() ); 
				// Ten level parameters are added: positions 0 and 2 receive 6 and the other eight
				// receive 7.
				for ( int i = 0; i <= 9; i++ ) 
					stmt.addParameter( i==0 || i==2 ? 6 : 7 ); 
				stmt.addParameter( user.getId() ); 
				stmt.execute(); 
			}
		}
		
		// Sequence-number updates run last, so for a calculation that also sits in updates this
		// write is the final one, stamped with the calling user and the current time.
		for ( Calculation calculation : seqNoUpdates )
		{
			DBStatement stmt = connection.createStatement( 0, "CALCULATION_SEQNO_UPDATE"); 
			stmt.addParameter( calculation.getSeqNo() ); 
			stmt.addParameter( user.getId() ); 
			stmt.addParameter( new Date() ); 
			stmt.addParameter( calculation.getCalculationId() ); 
			stmt.execute(); 
		}
	}
	
	
	/**
	 * is calculation existing already on the database?
	 * @param application 
	 * @param connection
	 * @param calculation
	 * @return true if existing
	 * @throws Exception
	 */
	private static boolean isCalculationExisting(Application application, DBConnection connection, Calculation calculation ) throws Exception
	{
		// Reuses the CALCULATION_GET query and answers true only when at least one result set
		// exists and its first set has a row.
		DBStatement stmt = connection.createStatement( 0, "CALCULATION_GET" ); 
		stmt.addParameter( calculation.getCalculationId() ); 
		DBResults results = stmt.execute(); 
		if ( results != null && results.getNoResultSets() > 0 )
			if ( results.getResultSet( 0 ).hasMoreRows() ) 
				return true;
			else 
				return false; 
		else
			return false; 	
	}
	
	
	/**
	 * Execute a calculation in line with the session
	 * @param application
	 * @param connection
	 * @param session
	 * @param locale
	 * @param icalculation
	 * @throws Exception 
	 */
	public static void executeCalculationOnLine(Application application, DBConnection connection, Session session, Locale locale, Calculation icalculation) throws Exception
	{
		// Translates the process-record text into the caller's locale.
		Translator translator = new Translator( application, locale ); 
		
		//	now get full calculation from the database
		Calculation calculation = getCalculation( application, connection, session.getUser(), icalculation  );

		//	but we need only the user security so clear other security
		calculation.setRoleSecurity( new Vector<ObjectSecurity>() ); 
		calculation.setUserSecurity( new Vector<ObjectSecurity>() ); 
		
		//	create a pseudo calculation that is being monitored...
		Calculation monitoredCalculation = new Calculation( calculation.getCalculationId() ); 
		ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session, monitoredCalculation, translator, "Calculation started..." );
		application.getSessionManager().addRunningMonitorable( session, monitoredCalculation );
		
		// The record shows 5 percent before executeCalculation begins, and executeCalculation's
		// first milestone is 10.
		processRecord.setPercentComplete( 5 ); 
		application.getProcessMonitor().updateProcessRecord( processRecord, true );
		
		//	execute calculation
		executeCalculation(application, connection, session, locale, calculation, processRecord);
		
		System.gc();
	}
	
	/**
	 * Execute a calculation as a scheduled item
	 * @param application
	 * @param connection
	 * @param session
	 * @param locale
	 * @param processRecord
	 * @param icalculation
	 * @param overrides
	 * @return true if executed successfully 
	 * @throws Exception 
	 */
	public static boolean executeCalculationScheduler(Application application, DBConnection connection, Session session, Locale locale, ProcessRecord processRecord, Calculation icalculation, VersionClassYear overrides) throws Exception
	{
		//	now get full calculation from the database
		Calculation calculation = getCalculation( application, connection, session.getUser(), icalculation  );

		//	but we need only the user security so clear other security
		calculation.setRoleSecurity( new Vector<ObjectSecurity>() ); 
		calculation.setUserSecurity( new Vector<ObjectSecurity>() ); 
		
		Translator translator = new Translator( application, locale );
		// The scheduler supplies its own process record, which is initialized here instead of
		// being created.
		ProcessMonitorUtilities.initializeProcessRecord( application, processRecord, translator, "Calculation started..." );
		// The stored target is saved, replaced by overrides for the run, and restored afterwards
		// so the caller's object keeps its stored target; overrides must hold a version and a
		// year, since executeCalculation reads both.
		VersionClassYear tvcy = calculation.getTargetVersionClassYear();  
		calculation.setTargetVersionClassYear( overrides );
		
		boolean ret=executeCalculation( application, connection, session, locale, calculation, processRecord ); 
		calculation.setTargetVersionClassYear( tvcy );
		return ret;
	}
	
	
	/**
	 * Execute calculation
	 * @param application
	 * @param connection
	 * @param session
	 * @param locale
	 * @param calculation
	 * @param processRecord
	 * @return true if executed successfully
	 * @throws Exception 
	 */
	private static boolean executeCalculation(Application application, DBConnection connection, Session session, Locale locale, Calculation calculation, ProcessRecord processRecord) throws Exception
	{
		// Auto-commit stays on through the checks, so any statements they run commit individually
		// until the staging insert switches it off.
		connection.setAutoCommit( true );		//	make sure commit on execute is on
		
		CoreDatasource ds = application.getCoreDataSource();
		Translator translator = new Translator( application, locale ); 
		User user = session.getUser(); 
		// The source class doubles as the target class in the lock and security checks below,
		// matching how loaded calculations reuse the source class for the target.
		ClassOutline classOutline = calculation.getSourceVersionClassYear().getClassOutline();  
		Version targetVersion = calculation.getTargetVersionClassYear().getVersion(); 
		Year targetYear = calculation.getTargetVersionClassYear().getYear();
		
		if ( ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator) )	return false; 

		//	check the version is locked against calculations
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Preliminary checks..." ), false );
		// The target version is reloaded from the datasource so its lock settings are current
		// before isFunctionLocked is checked with code 3.
		targetVersion = ds.getVersion( application, connection, user, targetVersion );
		if ( targetVersion.isFunctionLocked( 3, classOutline, targetYear ) )
		{
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Target version-class-year locked against calculations" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false; 
		}
		
		if ( ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator) ) return false; 
		
		//	check data security on the target version-year
		ObjectSecurity os = ds.getObjectSecurityForUser( application, connection, user, targetVersion ); 
		// The run stops if the user's level in context 2 on the target version is below 5, the
		// case the message reports as missing Add security.
		if ( os.getContextSecLevel( 2 ) < 5 )
		{
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "User must have Add security on target version (DATA) to allocate" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false; 
		}
		
		//	check data security on the target class
		ObjectSecurity osc = ds.getObjectSecurityForUser( application, connection, user, classOutline ); 
		// The same minimum of 5 applies to context 4 of the user's security on the class.
		if ( osc.getContextSecLevel( 4 ) < 5 )
		{
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "User must have Add security on target class (DATA) to allocate" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false; 
		}
		
		//	update message and percent complete...
		processRecord.setPercentComplete( 10 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Preliminary checks" ), true );
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false; 

		//	check item security on target
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Checking item security..." ), false );
		// Replace option 2 is the case treated as clearAll further down, so every existing item in
		// the target, not just the written ones, must meet threshold 7 in context 4.
		if ( calculation.getReplaceOption() == 2 )
		{
			//	make sure user has Unlimited rights to all target elements
			List<ElementItem> vcyElementItems = OperationsUtilities.getElementItemSecurity( application, connection, user, calculation.getTargetVersionClassYear() );
			TreeMap<ElementItem,String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold( vcyElementItems, 4, 7, translator );
			if ( rejects.size() > 0 )
			{
				// Rejected items are listed on the process record before the run fails.
				OperationsUtilities.addItemsToProcessRecord( rejects, processRecord, 100 );
				ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Must have UNLIMITED security access to all elements in target" ), true );
				ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
				return false;	
			}
			
		}
		
		//	update message and percent complete...
		processRecord.setPercentComplete( 15 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Checking item security" ), true );
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false; 

		//	get source data for each calculation line and consolidate by element item keys
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Retrieving source data..." ), false );
		// Lines are sorted first; lineKeys is a TreeMap keyed by CalculationLine, so two lines
		// that compare equal would keep only the keys of the later one.
		Collections.sort( calculation.getCalculationLines() );
		TreeMap<CalculationLine,List<CellKey>> lineKeys = new TreeMap<CalculationLine,List<CellKey>>(); 
		for ( CalculationLine calculationLine : calculation.getCalculationLines() )
		{
			if ( ProcessMonitorUtilities.checkForCancel(application, session, processRecord, translator) )	return false; 
			
			// The "C" prefix plus seqNo+1 matches the formula symbol for the line, so seqNo 0 is
			// reported as "C1".
			ProcessMonitorUtilities.updateProcessRecord(application, processRecord, "C" + ( calculationLine.getSeqNo() + 1 ) + " " + translator.getLocalName( "Retrieving source data..." ), false );
			
			// The source data is limited to the line's own version-class-year, tree node selection
			// and limit ranges.
			CellData sourceCellData = OperationsUtilities.getLimitedCellData( application, connection, session, calculationLine.getVersionClassYear(), calculationLine.getTreeNodeSelection(), calculationLine.getLimitRanges(), false );
			
			//	remove non-numeric columns
			sourceCellData.removeCells( classOutline.getNonNumericColumns() );
		
			//	get relevant keys in line with line transforms
			List<CellKey> keys = transformCellKeys( application, connection, session, sourceCellData, calculationLine );
			// Each line maps to its transformed and consolidated keys, now expressed in the target
			// version, class and year.
			lineKeys.put( calculationLine, keys ); 
		}
		
		//	group cell keys so we can calculate at every key
		TreeMap<CellKey,TreeMap<CalculationLine,CellKey>> groupedKeys =  groupKeys( lineKeys ); 
		
		processRecord.setPercentComplete( 40 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Retrieving source data" ), true );
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false; 
		
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Calculating..." ), false );
		
		List<CellKey> results = new ArrayList<CellKey>(); 
		
		VersionClassYear vcy = targetVersion.getVersionClassYear( classOutline, targetYear ); 
		// Line items are generated only if the target triple is absent or allows line updates, and
		// the translated "OPS_NO_LINE_ITEMS" text differs, ignoring case, from the translated
		// "Yes"; a translation of "yes" for it therefore turns line items off.
		boolean genLineItems = ( vcy == null || vcy.isAllowLinesUpdate() ) && !translator.getLocalName( "OPS_NO_LINE_ITEMS" ).equalsIgnoreCase( translator.getLocalName( "Yes" ) );
		
		for ( CellKey groupedKey : groupedKeys.keySet() )
		{
			//	make calculation against the result key
			CellKey outKey = calculate( calculation, classOutline, groupedKey, groupedKeys.get( groupedKey ), calculation.getFormula().toLowerCase() ); 
		
			//	genererate line items?
			if ( genLineItems )
				OperationsUtilities.createLineItem( application, connection, session, calculation.getCalculationId(), outKey, calculation.getReplaceOption() != 0 );
		
			//	add to results
			results.add( outKey ); 
		}
		
		//	build cell data to import
		CellData targetCellData = new CellData( calculation.getTargetVersionClassYear().getVersion(), calculation.getTargetVersionClassYear().getClassOutline(), calculation.getVersionClassYear().getYear() );
		targetCellData.addCellKeys( results );
		
		//	clean out cells that are update protected 
		processRecord.setPercentComplete( 50 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Calculating" ), true );
		// Columns the class protects from calculation updates in the target version and year are
		// removed before locks and security are checked.
		List<Integer> removeCols = classOutline.getColumnsNoUpdateCalculation( targetVersion, calculation.getVersionClassYear().getYear() );
		removeCols.addAll( removeCols ); 
		targetCellData.removeCells( removeCols );
		
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false;
		
		//	are there any locks against any relevant locks?
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Checking locks..." ), false );
		// With option 2 the lock check considers the whole target rather than only the keys being
		// written.
		boolean clearAll = calculation.getReplaceOption() == 2; 
		if ( OperationsUtilities.isTargetDataLockedByOtherSession( application, clearAll, calculation.getTargetVersionClassYear(), targetCellData, session ) )
		{
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Target has locked keys" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false;	
		}
		
		//	update message and percent complete...
		processRecord.setPercentComplete( 52 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Checking locks" ), true );
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false; 

		
		//	now check ADD security on each of the target cell items
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Checking item security..." ), false );
		// Every item present in the result data must reach level 5 in context 4, a lower threshold
		// than the 7 required for option 2 earlier.
		TreeMap<ElementItem,String> rejects = OperationsUtilities.getElementItemsBelowSecurityThreshold( targetCellData.getElementItemsList(), 4, 5, translator );
		if ( rejects.size() > 0 )
		{
			OperationsUtilities.addItemsToProcessRecord( rejects, processRecord, 100 );
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Must have ADD security access to all elements to be updated in target" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false;	
		}
			
		//	update message and percent complete...
		processRecord.setPercentComplete( 55 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Checking item security" ), true );
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false; 

		//	all is good, so load to staging table; start transaction
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Inserting data into staging table..." ), false );
		// The run id is a random integer from 0 to 99999 that tags this run's rows in the staging
		// table for the insert, import and cleanup calls.
		int runId = (int)( Math.random() * 100000 ); 
		// Auto-commit is switched off so the staging insert commits or rolls back as one
		// transaction; both outcomes turn auto-commit back on.
		connection.setAutoCommit( false ); 
		boolean ret = OperationsUtilities.insertDataIntoStaging(application, connection, "Calculation", runId, targetCellData, calculation.getTargetVersionClassYear() ); 
		if ( !ret )
		{
			connection.rollback(); 
			connection.setAutoCommit( true );
			// After a rollback the staging rows for this run id are still cleared explicitly, with
			// auto-commit already back on.
			OperationsUtilities.clearStagingTable( application, connection, "Calculation", runId );
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Insert into staging table failed" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false;	
		}
		connection.commit(); 
		connection.setAutoCommit( true );
		
		//	update message and percent complete...
		processRecord.setPercentComplete( 70 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Inserting data into staging table" ), true );
		if ( ProcessMonitorUtilities.checkForCancel( application, session, processRecord, translator ) ) return false; 

		//	import staging table to target
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Importing calculation..." ), false );
		StringBuffer messages = new StringBuffer(); 
		
		//	map replace option to import method
		int type = 0; 
		if ( calculation.getReplaceOption() == 1 )
			type = 1;
		if ( calculation.getReplaceOption() == 2 ) 
			type = 2; 
		
		ret = OperationsUtilities.importStagingData( application, connection, user, calculation.getTargetVersionClassYear(), "Calculation", runId, type, messages, locale, processRecord, false );
		if ( !ret )
		{
			// On import failure the staging rows for this run are cleared and the collected import
			// messages are added to the record before it is marked failed.
			OperationsUtilities.clearStagingTable( application, connection, "Calculation", runId );
			ProcessMonitorUtilities.addMessagesToProcessRecord( messages, processRecord ); 
			ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Importing calculation failed" ), true );
			ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Failed" );
			return false;	
		}
		// On success the import messages are still attached to the record.
		ProcessMonitorUtilities.addMessagesToProcessRecord( messages, processRecord ); 
		
		//	update message and percent complete...
		processRecord.setPercentComplete( 98 );
		ProcessMonitorUtilities.updateProcessRecord( application, processRecord, translator.getLocalName( "Importing calculation" ), true );
		
		//	done!
		processRecord.setPercentComplete( 100 );
		ProcessMonitorUtilities.completeProcessRecord( application, session, processRecord, translator, "Successful" );
		
		return true; 
	}

	
	/**
	 * Transform the passed source cell data to the required keys for the calculation line
	 * @param application
	 * @param connection
	 * @param session
	 * @param cellData
	 * @param line
	 * @return list of cell keys for calculation
	 * @throws Exception 
	 */
	private static List<CellKey> transformCellKeys(Application application, DBConnection connection, Session session, CellData cellData, CalculationLine line ) throws Exception
	{
		// The returned keys are in the target version, class and year, so keys from different
		// lines can be matched by groupKeys.
		ArrayList<CellKey> transformedKeys = new ArrayList<CellKey>();  
		
		//	note the goal is to return a list of cell keys for the calculation line
		//	on the version-class-year of the target (and remember, there needs to be same dimensionality on all calculation lines)
		
		Calculation calculation = line.getCalculation(); 
		
		for ( CellKey sourceKey : cellData.getCellKeysList() )
		{
			// Each source key is cloned into the target version and class, and the year is set
			// separately on the next line.
			CellKey transformKey = sourceKey.clone( calculation.getTargetVersionClassYear().getVersion(), calculation.getTargetVersionClassYear().getClassOutline() );
			transformKey.setYear( calculation.getTargetVersionClassYear().getYear() ); 
			// Lookup lines keep their source items unchanged, which groupKeys relies on when it
			// matches them to result keys by item.
			if ( !line.isLookup() )		//	if a lookup value, we keep items identical
				transformCellKey( application, connection, session, transformKey, calculation.getTargetVersionClassYear().getClassOutline(), line.getKeyTransforms() );
			
			//	consolidate cells 
			List<Cell> transformCells = new ArrayList<Cell>(); 
			// Cells are cloned under the new key's balance item so changing the transformed
			// amounts does not touch the source data.
			for ( Cell cell : sourceKey.getCellItemBalance().getCells() )
				transformCells.add( cell.clone( transformKey.getCellItemBalance() ) );
			
			//	set the consolidated cells into the target key - this is where we handle multiple selected columns
			transformCells = line.consolidateCells( transformKey.getCellItemBalance(), transformCells );
			transformKey.getCellItemBalance().replaceCells( transformCells );
				
			transformedKeys.add( transformKey ); 
		}
		
		//	consolidate keys 
		return consolidateCellKeys( transformedKeys ); 
	}

	
	/**
	 * transform the items of a cell key in place
	 * @param application
	 * @param connection
	 * @param session
	 * @param cellKey
	 * @param co
	 * @param transformations
	 * @throws Exception 
	 */
	private static void transformCellKey( Application application, DBConnection connection, Session session, CellKey cellKey, ClassOutline co,  List<CalculationKeyTransformation> transformations ) throws Exception
	{
		//	transform normal dimensions for element items on key
		CoreDatasource ds = application.getCoreDataSource(); 
		// Transformations apply in list order, each one changing at most the segment for its own
		// element.
		for ( CalculationKeyTransformation transform : transformations )
		{
			//	don't do anything if use source
			if ( transform.isUseSource() )
				continue; 
			
			//	get the item for the same element on the cell key (could be null!)
			ElementItem item = cellKey.getSegmentItem(transform.getElement() ); 
			// A key with no segment for the transformation's element is left unchanged for that
			// element.
			if ( item == null ) continue; 
			
			//	now apply rule, but must change security access...
			String sitem = transform.getElementItem().getElementItem(); 
			// An empty transformation text leaves the source item in place.
			if ( sitem.length() == 0 ) continue;		//	translation empty! 
			if ( sitem.contains( "?" )) 
			{
				// Text containing '?' is combined with the source item by the transformation's
				// merge method, and the merged string becomes the new item.
				sitem = transform.merge( item.getElementItem(), sitem );
			}
			ElementItem transformedItem = new ElementItem( item.getElement(), sitem ); 
			// Security is read again for the new item because the access held by the source item
			// does not apply to it.
			ObjectSecurity os =  ds.getObjectSecurityForUser( application, connection, session.getUser(), transformedItem ); 
			transformedItem.setSecurityAccess( os );
			cellKey.addKeySegmentItem( transformedItem, co );  
		}
		
		//	handle generated segments
		//	remove any generated segments whose transform is only '?' and then regenerate missing segments
		if ( co.isGeneratedSegments() )
		{
			for ( CalculationKeyTransformation transform : transformations )
			{
				if ( transform.isUseSource() )
					continue; 
				
				ClassKey ck = co.getClassKeyForElement( transform.getElement() ); 
				if ( ck.getGenerateOption() == ClassKey.GENERATE_OPTION_ADD_IN || ck.getGenerateOption() == ClassKey.GENERATE_OPTION_CONCATENATE_ELEMENTS )
					if ( transform.getElementItem().getElementItem().replace("?", "" ).trim().length() == 0 )
						cellKey.removeKeySegmentItem( transform.getElement() ); 
			}
			genMissingSegments( application, connection, session, cellKey, co );
		}		
		
		//	now update the id on the row key
		cellKey.updateKeyIdFromItems(); 
	}
	
	
	/**
	 * Generate missing segments on a cellkey
	 * @param application
	 * @param connection
	 * @param session
	 * @param cellKey
	 * @param classOutline
	 * @throws Exception 
	 */
	private static void genMissingSegments(Application application, DBConnection connection, Session session, CellKey cellKey, ClassOutline classOutline ) throws Exception
	{
		// The same guard sits in transformCellKey; repeating it lets this method be called on its
		// own.
		if ( !classOutline.isGeneratedSegments() )
			return; 

		//	get datasource
		CoreDatasource ds = application.getCoreDataSource();
			
		//	build a cell data object with the cell key in order to check for generated segments 
		CellData cd = new CellData( cellKey.getVersion(), cellKey.getClassOutline(), cellKey.getYear() ); 
		cd.addCellKey(cellKey); 
		cd.updateElementItemsFromKeys(); 	//	puts all cells keys into the element items list

		// The items before generation are captured so the difference afterwards yields only the
		// newly generated segments.
		List<ElementItem> bitems = cellKey.getKeySegmentItemsList();
		
		//	generate add-in segments on the cellKey
		//	note we check the data datasource below
		ds.generateAddInSegments(application, connection, session.getUser(), classOutline, cd ); 
		
		//	now derive the concatenated set
		cellKey.createConcatenatedSegments(classOutline, session.getUser(), false);
		
		//	check for any new segments and add them to the datasource
		List<ElementItem> newItems = cellKey.getKeySegmentItemsList(); 
		// What remains in newItems are the items added by add-in generation or concatenation.
		newItems.removeAll( bitems );
		
		//	store each new valid item that does not exist yet
		for ( ElementItem elementItem : newItems )
		{
			Element element = elementItem.getElement(); 
			// Only items that the element reports as valid and that are not yet stored are
			// written; existing items are left untouched.
			if ( element.isItemValid( elementItem.getElementItem() ) && !ds.isElementItemExisting( application, connection, elementItem ) )
			{
				// A blank description is replaced so a generated item is never stored without one.
				if ( elementItem.getDescription().trim().length() == 0 )
					elementItem.setElementItemDescription( "<Generated>" );
				ds.updateElementItem( application, connection, elementItem, session.getUser(), true ); 
			}
		}
	}
	
	
	/**
	 * Consolidate the cellkeys of a calculation line
	 * @param sourceKeys unconsolidated
	 * @return consolidated cell keys
	 * @throws Exception 
	 */
	private static List<CellKey> consolidateCellKeys(List<CellKey> sourceKeys) throws Exception
	{
		// The first key seen for a given identity becomes the holder, and later equal keys add
		// their amounts into it.
		TreeMapSet<CellKey> consolidated = new TreeMapSet<CellKey>();  
		for ( CellKey sourceKey : sourceKeys )
		{
			if ( consolidated.contains( sourceKey ) )
			{
				CellItem sourceItem = consolidated.get( sourceKey ).getCellItemBalance(); 
				// Only columns the held key already has are summed; for example, holder col1=10
				// plus a later equal key with col1=5 and col2=3 gives col1=15 and no col2.
				consolidateCells( sourceItem, sourceKey.getCellItemBalance() );
			}
			else
				consolidated.add( sourceKey ); 
		}
		// The result follows the set's key order, not the input order.
		return new ArrayList<CellKey>( consolidated.values() );
	}
	
	
	/**
	 * consolidate the values on the add item into the source item
	 * @param sourceItem
	 * @param addItem
	 * @throws Exception 
	 */
	private static void consolidateCells( CellItem sourceItem, CellItem addItem ) throws Exception
	{
		for ( Cell sourceCell : sourceItem.getCells() )
		{
			// The matching cell is looked up on the added item; when there is none, the source
			// cell keeps its amount.
			Cell addCell = addItem.getCell( sourceCell ); 
			if ( addCell == null ) continue; 
			
			sourceCell.setAmount( sourceCell.getAmount() + addCell.getAmount() );
		}		
	}
	
	
	/**
	 * Group keys so we can calculation them together
	 * TreeMap <ResultKey> <List <CalculationLine,CellKey> >
	 * result key as key so we can fetch accordingly on calculate
	 * we include the calculation line so we make sure we skip before going to the formula
	 * @param lineKeys
	 * @return grouped keys
	 */
	private static TreeMap<CellKey,TreeMap<CalculationLine,CellKey>> groupKeys(TreeMap<CalculationLine,List<CellKey>> lineKeys )
	{
		// Result keys come only from non-lookup lines; each distinct key gets a map of line to
		// that line's key, so a formula built only from lookup lines produces no groups and no
		// results.
		TreeMap<CellKey,TreeMap<CalculationLine,CellKey>> groupedKeys = new TreeMap<CellKey,TreeMap<CalculationLine,CellKey>>();
		for ( CalculationLine line : lineKeys.keySet() )
		{
			if ( line.isLookup() ) continue; 
			List<CellKey> keys = lineKeys.get( line ); 
			for ( CellKey cellKey : keys ) 
			{
				if ( !groupedKeys.containsKey( cellKey ) )
					groupedKeys.put( cellKey, new TreeMap<CalculationLine,CellKey>() );  
				// Keys are already consolidated per line, so each line contributes at most one key
				// per group.
				groupedKeys.get( cellKey ).put( line, cellKey ); 
			}
		}
		
		//	now process lookups - added to existing groups on other lines
		for ( CalculationLine line : lineKeys.keySet() )
		{
			if ( !line.isLookup() ) continue; 			
			List<CellKey> keys = lineKeys.get( line ); 
			for ( CellKey lookupKey : keys )
			{
				//	use the first element item segment - keys without segments are skipped
				if ( lookupKey.getKeySegmentItems().size() == 0 ) continue;
				// Only the first segment item is compared, so a lookup key matching on its first
				// item is attached whatever its other segments are.
				ElementItem lookupItem = lookupKey.getKeySegmentItems().get( 0 ); 
				
				//	find a keyitem in a group that matches this element item
				for ( CellKey groupKey : groupedKeys.keySet() )
				{
					//	if it contains the segment key, then set lookup in that map
					if ( groupKey.getKeySegmentItemsList().contains( lookupItem ) )
					{
						// One lookup key can attach to many groups, and a later lookup key from
						// the same line matching the same group replaces the earlier one.
						groupedKeys.get( groupKey ).put( line,  lookupKey ); 
					}
				}
			}
		}
		return groupedKeys;
	}
	
	
	/**
	 * make a calculation - root key is single result key on target, lineKeys contains the keys by line used in a calculation
	 * all relevant values are used to get the calculation expression - note all keys are equivalent in terms of elements included on the row
	 * @param calculation
	 * @param co
	 * @param cellKey
	 * @param lineKeys
	 * @param formula
	 * @return keys for result
	 */
	private static CellKey calculate(Calculation calculation, ClassOutline co, CellKey cellKey, TreeMap<CalculationLine,CellKey> lineKeys, String formula )
	{
		//	make a result key cleared down as we add values from the calculation below
		CellKey out = cellKey.clone();
		out.getCellItemBalance().removeAllCells();
		out.getLineItems().clear();
		
		//	first, quickly put the calculation columns in a tree set so we can process in column order
		TreeMapSet<Integer> columns = new TreeMapSet<Integer>(); 
		for ( CalculationLine line : lineKeys.keySet() )
		{
			if ( line.isLookup() ) continue; 
			for ( Cell cell : lineKeys.get(line).getCellItemBalance().getCells() )	
				columns.add( cell.getPhysicalColNo() );
		}
		
		//	set up the basis for the line coefficient values - for each line we extract the relevant
		//	values from the key
		
		TreeMap<Integer,TreeMap<Integer,Double>> vals = new TreeMap<Integer,TreeMap<Integer,Double>>();
		for ( Integer col : columns.values() )
		{
			TreeMap<Integer,Double> lineVals = new TreeMap<Integer,Double>(); 
			vals.put( col, lineVals ); 
			for ( int i = 0; i < calculation.getCalculationLines().size(); i++ )
				lineVals.put( i, 0.0 );
			
			for ( CalculationLine line : lineKeys.keySet() )
			{
				// Values are stored under the line's seqNo; after a save seqNo runs 0 to n-1 in
				// list order, so it matches the preset indexes.
				lineVals.put( line.getSeqNo(), 0.0 );
				if ( !line.isLookup() )
				{
					double val = lineKeys.get( line ).getCellItemBalance().getValueAt( col );
					lineVals.put( line.getSeqNo(), val ); 
				}
				//	lookup....just take first one returned for now
				if ( line.isLookup() && !lineKeys.get(line).getCellItemBalance().getCells().isEmpty() )
				{
					// A lookup line gives the same first value to every column, regardless of
					// which column is being calculated.
					double val = lineKeys.get( line ).getCellItemBalance().getFirstValue(); 
					lineVals.put( line.getSeqNo(), val ); 
				}
			}
		}
		
		//	ok ready to roll - use the formula resolver	to get the result
		for ( Integer physicalColNo : vals.keySet() )
		{
			TreeMap<String,Double> symbolmap = new TreeMap<String,Double>();
			for ( Integer lineNo : vals.get( physicalColNo ).keySet() )
				symbolmap.put( "c" + ( lineNo + 1 ), vals.get( physicalColNo ).get( lineNo ) );
			
			//	get result
			double result = FormulaResolver.getValueS( formula.toLowerCase(), symbolmap ); 

			ClassColumn cc = co.getClassColumn( physicalColNo );
			// A column missing from the class is skipped after its result is computed, so it never
			// reaches the output key.
			if ( cc == null ) continue; 
			
			//	round it
			result = CommonUtilities.round( result, cc.getNoDecimals() ); 
		
			//	add the result to the target cell key 
			Cell cell = new Cell( out.getCellItemBalance(), physicalColNo );
			cell.setAmount( result );
			out.getCellItemBalance().addCell( cell ); 
		}
		
		return out; 
	}
}
