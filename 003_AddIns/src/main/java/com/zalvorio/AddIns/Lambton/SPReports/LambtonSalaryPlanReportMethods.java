/*
 * Extends the salary plan report list with four wage and benefit analysis reports and builds their
 * spreadsheet pages. Any report name that the base class already lists goes straight to the base
 * class. Other names get a process record and are then sent to one of two builders: one takes
 * department selections and one takes employee selections, and a flag picks the wage or benefit
 * layout. Each builder loads the model data set and the comp/benefit group tree, runs a
 * compensation calculator for each employee, keeps the non-zero pay period splits, then summarizes
 * and sorts them before passing them to the analysis models. The static column helpers turn that
 * tree into an ordered map of group columns, then look up a type's column or subgroup flag in that
 * map.
 */
package com.zalvorio.AddIns.Lambton.SPReports;

import com.zalvorio.ClientServer.Data.General.SimpleReport.SimpleSpreadsheetModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.LoadEmployeePositionParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.EmployeePosStepPayPeriodSplitFacade;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportScheme;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.SPReportSchemeSet;
import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.SPCompensationCalculator;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Monitorable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.EmployeePositionAdminMethods;
import com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanReports.SalaryPlanReportMethods;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.swing.tree.TreePath;

public class LambtonSalaryPlanReportMethods extends SalaryPlanReportMethods {
	/**
	 * method to get the list of available reports
	 */
	public static SPReportSchemeSet getReportList(Application application, DBConnection connection, Session session, SalaryPlanYear year,
			SalaryPlanVersion version) throws Exception {
		// Starts from the base report list for the year and version and appends the four analysis
		// reports to the list that the scheme set hands back.
		SPReportSchemeSet srsset = SalaryPlanReportMethods.getReportList(application, connection, session, year, version);
		List<SPReportScheme> schemes = srsset.getReportList();
		
		// add additional reports
		schemes.add(new SPReportScheme("Wage Analysis by Department", 1, 3));
		schemes.add(new SPReportScheme("Benefit Analysis by Department", 1, 3));
		schemes.add(new SPReportScheme("Wage Analysis by Employee", 3, 3));
		schemes.add(new SPReportScheme("Benefit Analysis by Employee", 3, 3));
		return srsset;
	}
	
	/**
	 * Chooses between the base reports and the four analysis reports, prepares monitoring and
	 * returns the pages that the chosen builder produced.
	 */
	public static List<SimpleSpreadsheetModel> getReport(Application application, DBConnection connection, Session session, Locale locale,
			GetReportParameter reportParameter) throws Exception {
		// if it is one of the normal reports, then process the base classes
		SPReportSchemeSet srsset = SalaryPlanReportMethods.getReportList(application, connection, session, reportParameter.getYear(), reportParameter.getVersion());
		// This list is rebuilt from the base class alone, so it holds none of the four added
		// analysis names, and those names fall through to the code below.
		List<SPReportScheme> schemes = srsset.getReportList();
		// A scheme built from the requested name is checked against the base list; on a match the
		// whole request, monitorable included, is handed to the base class and none of the setup
		// below runs.
		if (schemes.contains(new SPReportScheme(reportParameter.getReportName(), 0, 0))) {
			return SalaryPlanReportMethods.getReport(application, connection, session, locale, reportParameter);
		}
		
		// add any additional reports
		String reportName = reportParameter.getReportName();
		List<SimpleSpreadsheetModel> reportModels = new ArrayList<SimpleSpreadsheetModel>();
		
		User user = session.getUser();
		
		// create the process record so the user can monitor processing
		// Create the report
		Monitorable monitorable = reportParameter.getMonitorable();
		
		// A supplied monitorable is registered with the process monitor and the session so the
		// user can follow progress. Without one, a plain Report with a new ProcessRecord is
		// attached, because both builders read getMonitorable().getProcessRecord() and must not
		// get null.
		if (monitorable != null) {
			application.getProcessMonitor().createProcessRecord(session, monitorable);
			application.getSessionManager().addRunningMonitorable(session, monitorable);
			
		} else {
			reportParameter.setMonitorable(new Report(reportName));
			reportParameter.getMonitorable().setProcessRecord(new ProcessRecord(0, null, null));
		}
		
		if (reportName.equals("Wage Analysis by Department")) {
			reportModels = wageAnalysisByDepartmentReport(application, connection, user, locale, reportParameter, true);
		} else if (reportName.equals("Wage Analysis by Employee")) {
			reportModels = wageAnalysisByEmployeeReport(application, connection, user, locale, reportParameter, true);
		} else if (reportName.equals("Benefit Analysis by Department")) {
			reportModels = wageAnalysisByDepartmentReport(application, connection, user, locale, reportParameter, false);
		} else if (reportName.equals("Benefit Analysis by Employee")) {
			reportModels = wageAnalysisByEmployeeReport(application, connection, user, locale, reportParameter, false);
		} else {
			// A name found in neither list yields one placeholder page rather than an empty
			// result.
			reportModels = new ArrayList<SimpleSpreadsheetModel>();
			SimpleSpreadsheetModel ssm = new SimpleSpreadsheetModel();
			ssm.setPageMultiSegmentStrings(new String[] { "<No report pages>" });
			reportModels.add(ssm);
		}
		
		System.gc();
		
		// The record is only completed for a caller-supplied monitorable, since only that one was
		// registered above.
		if (monitorable != null) {
			Translator translator = new Translator(application, locale);
			ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
			ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
		}
		
		return reportModels;
	}
	
	/**
	 * Builds one page per selected department plus a closing summary page over all departments;
	 * wages chooses WageAnalysisModel, otherwise BenefitAnalysisModel. An empty or null selection
	 * returns an empty list before the process record is touched.
	 */
	private static List<SimpleSpreadsheetModel> wageAnalysisByDepartmentReport(Application application, DBConnection connection, User user, Locale locale,
			GetReportParameter reportParameter, boolean wages) throws Exception {
		List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
		
		List<SalaryPlanElementItem> departments = reportParameter.getSelections();
		if (departments == null || departments.isEmpty())
			return models;
		
		ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
		// Status 1 is set while pages are built and status 2 once the summary page is added.
		processRecord.setStatus(1);
		int processValue = 0;
		int totalValue = departments.size();
		
		// Get the basic data set information for the report
		ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, reportParameter.getYear(), reportParameter.getVersion(), null);
		Translator translator = new Translator(application, locale);
		
		// initialize the total array which will hold the summary for all departments
		List<EmployeePosStepPayPeriodSplitFacade> allDeptSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
		
		// Get the compensation types, benefit types and groups from the admin section
		CoreDatasource ds = application.getCoreDataSource();
		// The group tree is loaded once and its nodes filled from the comp/benefit type element,
		// and every page built below shares it.
		Tree tree = ds.getTree(application, connection, user, new Tree("SP Comp / Benefit Groups"), false);
		ds.getTreeNodes(application, connection, user, tree, false, new Element("SP Comp / Benefit Types"), false, false, true, 99);
		
		for (SalaryPlanElementItem department : departments) {
			processRecord.setMessage(translator.getLocalName("Creating report for ") + department);
			// The percentage is taken before the counter goes up, so with 4 departments the pages
			// report 0, 25, 50 and 75, and the summary step then reports 100.
			processRecord.setPercentComplete((int) (((double) processValue++ / (double) totalValue) * 100));
			
			// get the list of employees for the department
			LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(11);
			parameter.setSelection(department.getElementItem().getItem());
			parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
			List<Employee> employees = application.getSalaryPlanDataSource().loadEmployees(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(),
					parameter);
			
			// load the positions, steps and pay period splits for each employee
			parameter.setLoadType(13);
			List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(),
					parameter);
			EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions,
					parameter);
			
			// assign the employees, positions, and steps to their parents
			modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
			
			// initialize the summary information for the department
			List<EmployeePosStepPayPeriodSplitFacade> deptSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
			
			// add the departments splits into the department summary vector
			for (Employee employee : employees) {
				// create a compensation calculator for employee
				employee.setCalculator(new SPCompensationCalculator(employee, modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(), modelDataSet.getElementMapping().getDepartment()));
				// calculate the employees total amounts
				employee.getCalculator().calculate();
				// calculate the splits once values have been calculated
				employee.getCalculator().calculateSplits();
				
				// A split is kept only if its benefit plus compensation amount, rounded to 4
				// decimals, is not zero (for example 0.00004 rounds to 0 and is skipped), and only
				// if it is costed to this department. An employee split across departments
				// therefore adds only the matching part to this page.
				for (EmployeePosStepPayPeriodSplit split : employee.getCalculator().getDetailSplitsVector()) {
					// skip the record if the amounts are zero
					if (CommonUtilities.round(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt(), 4) == 0) {
						continue;
					}
					// add the split if it is costed to the current department
					if (!split.getSplit().getDepartment().equals(department)) {
						continue;
					}
					deptSplits.add(EmployeePosStepPayPeriodSplitFacade.createInstance(split, department));
				}
				
				// clear the calculator for the employee
				employee.setCalculator(null);
			}
			
			// summarize the department splits
			deptSplits = EmployeePosStepPayPeriodSplitFacade.summarizeEPSPC(deptSplits);
			
			// sort the department splits
			Collections.sort(deptSplits);
			
			// add the splits to the total splits
			allDeptSplits.addAll(deptSplits);
			
			// next build a report for the department
			SimpleSpreadsheetModel reportModel = null;
			if (wages) {
				reportModel = new WageAnalysisModel(translator, modelDataSet.getOrganization().getCurrency(), deptSplits, department, tree);
				reportModel.addHiddenColumn(0, 3);
			} else {
				reportModel = new BenefitAnalysisModel(translator, modelDataSet.getOrganization().getCurrency(), deptSplits, department, tree);
				reportModel.addHiddenColumn(0, 3);
			}
			models.add(new SimpleSpreadsheetModel(reportModel));
		}
		
		// construct summary report information
		processRecord.setMessage(translator.getLocalName("Creating Summary ... "));
		// By now processValue equals the number of departments, so this reports 100 percent.
		processRecord.setPercentComplete((int) (((double) processValue / (double) totalValue) * 100));
		
		// A pseudo-department labelled Summary, tied to the department mapping element. Its string
		// array leaves the first cell blank and puts the label in the second, so it can be passed
		// to the models in place of a real department.
		ElementItem summaryItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(), translator.getLocalName("Summary")) {
			public String[] toStringArray() {
				String[] sa = new String[2];
				sa[0] = "";
				sa[1] = getItem();
				return sa;
			}
		};
		SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
		
		SimpleSpreadsheetModel reportModel = null;
		if (wages) {
			reportModel = new WageAnalysisModel(translator, modelDataSet.getOrganization().getCurrency(), allDeptSplits, department, tree);
			reportModel.addHiddenColumn(0, 3);
		} else {
			reportModel = new BenefitAnalysisModel(translator, modelDataSet.getOrganization().getCurrency(), allDeptSplits, department, tree);
			// Unlike every other page in this method, the benefit summary page is built with
			// hidden-column arguments (0, 2).
			reportModel.addHiddenColumn(0, 2);
		}
		models.add(new SimpleSpreadsheetModel(reportModel));
		
		processRecord.setStatus(2);
		
		// all finished return the models
		return models;
	}
	
	/**
	 * Builds one combined page for all selected employees, with no page for each person. wages
	 * chooses the wage or benefit model, and an empty or null selection returns an empty list.
	 */
	private static List<SimpleSpreadsheetModel> wageAnalysisByEmployeeReport(Application application, DBConnection connection, User user, Locale locale,
			GetReportParameter reportParameter, boolean wages) throws Exception {
		List<SimpleSpreadsheetModel> models = new ArrayList<SimpleSpreadsheetModel>();
		
		// getSelections is taken here as employees, while the department builder reads it as
		// element items. The list is sorted in place, so the caller's selection order changes.
		List<Employee> employees = reportParameter.getSelections();
		if (employees == null || employees.isEmpty())
			return models;
		
		// sort the list of employees
		Collections.sort(employees);
		
		ProcessRecord processRecord = reportParameter.getMonitorable().getProcessRecord();
		processRecord.setStatus(1);
		// Counting starts at 1 and is incremented after use, so with 4 employees progress reads
		// 25, 50, 75 and 100.
		int processValue = 1;
		int totalValue = employees.size();
		
		// Get the basic data set information for the report
		ModelDataSet modelDataSet = application.getSalaryPlanDataSource().getModelDataSet(application, connection, user, reportParameter.getYear(), reportParameter.getVersion(), null);
		Translator translator = new Translator(application, locale);
		
		// Get the compensation types, benefit types and groups from the admin section
		CoreDatasource ds = application.getCoreDataSource();
		Tree tree = ds.getTree(application, connection, user, new Tree("SP Comp / Benefit Groups"), false);
		ds.getTreeNodes(application, connection, user, tree, false, new Element("SP Comp / Benefit Types"), false, false, true, 99);
		
		// initialize the summary information for all employees
		List<EmployeePosStepPayPeriodSplitFacade> allEmpSplits = new ArrayList<EmployeePosStepPayPeriodSplitFacade>();
		
		for (Employee employee : employees) {
			processRecord.setMessage(translator.getLocalName("Creating report for ") + employee);
			processRecord.setPercentComplete((int) (((double) processValue++ / (double) totalValue) * 100));
			
			// load the positions, steps and pay period splits for each employee
			LoadEmployeePositionParameter parameter = new LoadEmployeePositionParameter(2);
			// Positions are loaded by employee id for this one employee. The step loading and
			// parent linking below receive the whole employee list on every pass.
			parameter.setSelection(employee.getEmployeeId());
			parameter.setDepartment(modelDataSet.getElementMapping().getDepartment());
			List<Position> positions = application.getSalaryPlanDataSource().loadPositions(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(),
					parameter);
			EmployeePositionAdminMethods.loadEmployeePositionSteps(application, connection, modelDataSet.getSelectedYear(), modelDataSet.getSelectedVersion(), employees, positions,
					parameter);
			
			// assign the employees, positions, and steps to their parents
			modelDataSet.postLoadEmployeePositionStepsForEmpPos(employees, positions);
			
			// create a compensation calculator for employee
			employee.setCalculator(new SPCompensationCalculator(employee, modelDataSet.getSelectedYear().getYear().getYear(), modelDataSet.getOrganization().getYearEnd(), modelDataSet
					.getElementMapping().getDepartment()));
			// calculate the employees total amounts
			employee.getCalculator().calculate();
			// calculate the splits once values have been calculated
			employee.getCalculator().calculateSplits();
			
			// Same zero-amount filter as the department report, but with no department filter.
			// Each facade takes the department from its own split, so the page can mix
			// departments.
			for (EmployeePosStepPayPeriodSplit split : employee.getCalculator().getDetailSplitsVector()) {
				// skip the record if the amounts are zero
				if (CommonUtilities.round(split.getSplit().getBenefitAmt() + split.getSplit().getCompAmt(), 4) == 0) {
					continue;
				}
				allEmpSplits.add(EmployeePosStepPayPeriodSplitFacade.createInstance(split, split.getSplit().getDepartment()));
			}
			
			// clear the calculator for the employee
			employee.setCalculator(null);
		}
		
		// summarize and sort the splits
		allEmpSplits = EmployeePosStepPayPeriodSplitFacade.summarizeEPSPC(allEmpSplits);
		// All employees' splits are summarized together once, after the loop, and then sorted for
		// the single page.
		Collections.sort(allEmpSplits);
		
		// construct summary report information
		ElementItem summaryItem = new ElementItem(modelDataSet.getElementMapping().getDepartment(), translator.getLocalName("Summary of Employees")) {
			public String[] toStringArray() {
				String[] sa = new String[2];
				sa[0] = "";
				sa[1] = getItem();
				return sa;
			}
		};
		SalaryPlanElementItem department = new SalaryPlanElementItem(summaryItem);
		
		// No hidden columns are set on this page, unlike the department pages.
		SimpleSpreadsheetModel reportModel = null;
		if (wages) {
			reportModel = new WageAnalysisModel(translator, modelDataSet.getOrganization().getCurrency(), allEmpSplits, department, tree);
		} else {
			reportModel = new BenefitAnalysisModel(translator, modelDataSet.getOrganization().getCurrency(), allEmpSplits, department, tree);
		}
		models.add(new SimpleSpreadsheetModel(reportModel));
		
		processRecord.setStatus(2);
		
		// all finished return the models
		return models;
	}
	
	/**
	 * Maps each group column, keyed by (group sequence × 10, group description), to its list of
	 * (type description, subgroup flag) pairs for comp/benefit items under the branch whose node
	 * id equals type. Paths are expected as root, type branch, group, then either an item or a
	 * subgroup holding items.
	 */
	public static TreeMap<Pair<Integer, String>, List<Pair<String, String>>> getColumns(Tree tree, String type) {
		TreeMap<Pair<Integer, String>, List<Pair<String, String>>> map = new TreeMap<Pair<Integer, String>, List<Pair<String, String>>>();
		// Sorts the tree's own node list in place, so the tree passed in changes order before
		// nodes are walked in tree order.
		Collections.sort(tree.getNodes(), new TreeNode.NodeItemComparator());
		for (TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(tree.getRoot())) {
			if (!tn.isElementItem())
				continue;
			TreePath path = TreeUtilities.getTreeNodePath(tn, tree.getNodes());
			// Fewer than four path components means the item sits too close to the root to have a
			// type branch, a group and a slot below the group, so it is skipped.
			if (path.getPathCount() < 4) // skip any paths that don't meet the format
				continue;
			
			TreeNode ntype = (TreeNode) path.getPathComponent(1);
			if (!ntype.getNodeId().equals(type)) // skip any paths that don't match type
				continue;
			
			String sf = "N/A";
			TreeNode nsf = (TreeNode) path.getPathComponent(3);
			boolean subgroup = false;
			// When the fourth component is not an item it is a subgroup, and its description
			// becomes the flag; items directly under a group get "N/A".
			if (!nsf.isElementItem()) {
				sf = nsf.getNodeDescription();
				subgroup = true;
			}
			
			TreeNode ngrp = (TreeNode) path.getPathComponent(2);
			String grp = ngrp.getNodeDescription();
			
			// Multiplying the sequence by 10 leaves room for the extra subgroup key just below it;
			// for example sequence 3 gives key 30.
			Pair<Integer, String> pgrp = new Pair<Integer, String>(ngrp.getSeqWithinTree() * 10, grp);
			
			String cb = tn.getElementItem().getDescription();
			Pair<String, String> cbsf = new Pair<String, String>(cb, sf);
			
			List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
			if (map.containsKey(pgrp)) {
				list = map.get(pgrp);
			} else {
				map.put(pgrp, list);
				// Only the first item seen for a group decides whether the extra " *F/S" key
				// exists. With sequence 3 it is 29 paired with the group name and an empty list.
				// If that first item sits directly under the group, no such key is added even if
				// later items have subgroups.
				if (subgroup) {
					Pair<Integer, String> psgrp = new Pair<Integer, String>(ngrp.getSeqWithinTree() * 10 - 1, grp + " *F/S");
					map.put(psgrp, new ArrayList<Pair<String, String>>());
				}
			}
			list.add(cbsf);
		}
		return map;
	}
	
	/**
	 * Scans groups in map order and returns the group description of the first column whose list
	 * contains the type description; returns an empty string if none does. The " *F/S" keys hold
	 * empty lists and never match.
	 */
	public static String getColumnForCompBenefitType(TreeMap<Pair<Integer, String>, List<Pair<String, String>>> columns, String compBenefitType) {
		for (Pair<Integer, String> key : columns.keySet()) {
			for (Pair<String, String> type : columns.get(key)) {
				if (type.getFirstEntry().equals(compBenefitType))
					return key.getSecondEntry();
			}
		}
		return "";
	}
	
	/**
	 * Same scan as the column lookup, but it returns the matching entry's subgroup flag. "N/A"
	 * comes back both for items with no subgroup and for types not found at all.
	 */
	public static String getFlagForCompBenefitType(TreeMap<Pair<Integer, String>, List<Pair<String, String>>> columns, String compBenefitType) {
		for (Pair<Integer, String> key : columns.keySet()) {
			for (Pair<String, String> type : columns.get(key)) {
				if (type.getFirstEntry().equals(compBenefitType))
					return type.getSecondEntry();
			}
		}
		return "N/A";
	}
}
