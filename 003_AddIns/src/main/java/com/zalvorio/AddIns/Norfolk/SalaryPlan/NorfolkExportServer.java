/*
 * Runs the salary plan export as a summary export and builds its summary rows. runOperation
 * accepts only ExportParameters, forces the summary flag, logs, and defers to the base export.
 * getSummaryForExport first tags each employee as full time or part time from their pay category
 * accounts. It then sorts the splits and merges them into summary rows keyed by budget period,
 * account, department, split type and tag, accumulating FTE, hours and amount on each row.
 */
package com.zalvorio.AddIns.Norfolk.SalaryPlan;

import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.ExportParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationParameters;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation.SPOperationStatus;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SummaryForExport;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.ExportServer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public class NorfolkExportServer extends ExportServer
{
	@Override
	public SPOperationStatus runOperation(Application application, DBConnection connection,
			Session session, Locale locale, SPOperationParameters params) throws Exception {
		if( params instanceof ExportParameters ){
			ExportParameters opParameter = (ExportParameters) params;
			//FORCE Summary export
			opParameter.setSummary( true );
			application.log( "Riverton-specific salary plan export" );
			return super.runOperation( application, connection, session, locale, params );
		}
		else{
			// Any other parameter type yields a status built with false, and the base export is
			// not called.
			return new SPOperationStatus(false);
		}
	}			

	
	@Override
	protected List<SummaryForExport> getSummaryForExport( List<EmployeePosStepPayPeriodSplit> in ) {
		//exports differentiate between full time and part time employees,
		//so determine FT or PT per employee
		TreeMap<Employee,String> empTypes = new TreeMap<Employee,String>();
		for( EmployeePosStepPayPeriodSplit split : in ){
			// Pay categories of type 1 are ignored when deciding employment type.
			if( split.getPayCategory().getType() == 1 ){
				continue;
			}
			String account = split.getPayCategory().getAccount().getElementItem().getElementItem();
			Employee employee = split.getEmployeePosStep().getEmployee();
			String type = "";
			if( account.equals( "3002") ){
				type = "PT";
			}
			if( account.equals( "3001") || account.equals( "3020") || account.equals( "3025") || account.equals( "3240") ){
				type = "FT";
			}
			if( !type.equals("") ){
				// The first classifying account seen for an employee wins, and later splits for
				// the same employee don't overwrite it.
				if( !empTypes.containsKey( employee  ) ){
					empTypes.put( employee, type );
				}
			}
		}
		
		// Sorting mutates the caller's list in place.
		Collections.sort( in, new EmployeePosStepPayPeriodSplit.AltSort() );
		Vector<SummaryForExport> out = new Vector<SummaryForExport>();
		for( EmployeePosStepPayPeriodSplit split : in ) {
			// Employees with no classifying account default to FT.
			String type = "FT";
			if( empTypes.containsKey( split.getEmployeePosStep().getEmployee()  )){
				type = empTypes.get( split.getEmployeePosStep().getEmployee() );
			}
			SummaryForExport exs = new SummaryForExport( 
					split.getPayCyclePeriod().getBudgetPeriod(),
					split.getPayCategory().getAccount().getElementItem().getItem(), 
					split.getSplit().getDepartment().getElementItem().getItem(),
					split.getSplit().getSplitType(),
					type 
			);
	
			// Checks the last row first as a shortcut for consecutive splits with an equal key,
			// then falls back to a linear indexOf search. Either way exs ends up as the row
			// already in out, so values accumulate on one row per key.
			if( out.size() > 0 && out.lastElement().equals(exs) ){
				exs = out.lastElement();
			} else {
				int index = out.indexOf( exs );
				if( index < 0 ){
					out.add( exs );
				} else {
					exs = out.get( index );
				}
			}

			// FTE is added only when both the position and the employee include FTE, while hours
			// and amounts are always added.
			if( split.getSplit().getPosition().isIncludeFTE() && split.getSplit().getEmployee().isIncludeFTE() ) {
				exs.increaseFte( split.getSplit().getFTEAllocated() );
			}

			exs.increaseHrs( split.getSplit().getHrsAllocated() );
			exs.increaseAmount( split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt() );
		}
		return out;
	}
}
