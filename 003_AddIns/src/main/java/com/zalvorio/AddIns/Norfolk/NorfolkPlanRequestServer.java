/*
 * Server side of a plan-request add-in. One call fills the pick lists a client needs to describe a
 * new request; the other turns the filled-in choices into a saved request number item and its
 * capital project. getRequestSetupParameters loads elements and trees through the core datasource
 * and hands them to a NorfolkPlanRequestUISetupParams. getRequestElementItem expects a
 * NorfolkPlanRequestGenParams, derives the next free request number, saves the item with its
 * security and relationships, then saves a project carrying the start date. Numbering runs under a
 * class-wide lock, so two requests in this server process cannot read the same highest sequence.
 */
package com.zalvorio.AddIns.Norfolk;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class NorfolkPlanRequestServer implements AddInPlanRequestServer {

	/**
	 * Shared by every instance and held for the whole read-then-save of getRequestElementItem, so
	 * concurrent calls in this JVM are numbered one after another.
	 */
	public static final Object lock = new Object();

	
	/**
	 * Returns the caller's params unchanged when they are already of this add-in's type, so the
	 * lists are loaded only when absent or of another type. Otherwise every list is read fresh for
	 * the session's user on each call.
	 */
	public RequestUISetupParams getRequestSetupParameters(Application serverApplication, DBConnection connection,
			Session session, RequestUISetupParams currentSetupParams) throws Exception {
		if(currentSetupParams!=null) {
			if(currentSetupParams instanceof NorfolkPlanRequestUISetupParams) {
				return currentSetupParams;
			}
		}
		NorfolkPlanRequestUISetupParams uiParams = new NorfolkPlanRequestUISetupParams();
		CoreDatasource ds = serverApplication.getCoreDataSource();
		List<Element> elements = ds.getElementList(serverApplication, connection, session.getUser(), 99, null);
		// Looked up in the full element list so the stored element replaces this bare one when
		// found. If it is missing, the bare one is still used to load items.
		Element department = new Element("REL-PR-Department");
		int departmentIndex = elements.indexOf(department);
		if(departmentIndex>=0) {
			department = elements.get(departmentIndex);
		}
		ds.getElementItems(serverApplication, connection, department, session.getUser(), 
				false, false, 4);
		uiParams.setDepartments(department);
		Tree division = ds.getTree(serverApplication, connection, session.getUser(), new Tree("PR Divisions"), false);
		ds.getTreeNodes(serverApplication, connection, session.getUser(), division, true, new Element(""), false, false, true, 99);
		uiParams.setDivisions(division);
		Tree functionTree = ds.getTree(serverApplication, connection, session.getUser(), new Tree("PR Function Codes"), false);
		ds.getTreeNodes(serverApplication, connection, session.getUser(), functionTree, true, new Element(""), false, false, true, 99);
		// Only level-4 function nodes that are not element items are offered, leaving out other
		// levels and any item nodes.
		uiParams.getFunctions().clear();
		for(TreeNodeContainer node : TreeUtilities.getChildNodeContainers(functionTree.getRoot())) {
			if(node.getTreeNode().getLevelNo()==4) {
				if(!node.getTreeNode().isElementItem()) {
					uiParams.getFunctions().add(node);
				}
			}
		}
		Element yearInit = new Element("REL-PR-Year Initiated");
		ds.getElementItems(serverApplication, connection, yearInit, session.getUser(), 
				false, true, 4);
		uiParams.setYears(yearInit);
		Element newExisting = new Element("REL-PR-New/Existing Program");
		ds.getElementItems(serverApplication, connection, newExisting, session.getUser(), false, true, 4);
		uiParams.setNewExisting(newExisting);
		Element endDates = new Element("REL-PR-Completion Dates");
		ds.getElementItems(serverApplication, connection, endDates, session.getUser(), false, true, 4);
		uiParams.setEndDates(endDates);
		Element reqTypes = new Element("REL-PR-Request Type");
		ds.getElementItems(serverApplication, connection, reqTypes, session.getUser(), false, true, 4);
		uiParams.setRequestTypes(reqTypes);
		Element reqNeeds = new Element("REL-PR-Request Need");
		ds.getElementItems(serverApplication, connection, reqNeeds, session.getUser(), false, true, 4);
		uiParams.setRequestNeeds(reqNeeds);
		Element stratTheme = new Element("REL-PR-Strategic Theme");
		ds.getElementItems(serverApplication, connection, stratTheme, session.getUser(), false, true, 4);
		uiParams.setStrategicThemes(stratTheme);
		Element stratIssues = new Element("REL-PR-Strategic Issue");
		ds.getElementItems(serverApplication, connection, stratIssues, session.getUser(), false, true, 4);
		uiParams.setStrategicIssues(stratIssues);
		Tree stratGoal = ds.getTree(serverApplication, connection, session.getUser(), new Tree("Strategic Plan Goals"), false);
		ds.getTreeNodes(serverApplication, connection, session.getUser(), stratGoal, true, new Element(""), false, false, true, 99);
		uiParams.setStrategicGoals(stratGoal);
		Element busPlan = new Element("REL-PR-Business Plan");
		ds.getElementItems(serverApplication, connection, busPlan, session.getUser(), false, true, 4);
		uiParams.setIncludedBusinessPlan(busPlan);
		return uiParams;
	}

	/**
	 * Returns null when params are missing or of another type, when department, function or year
	 * is null, or when their ids are not 3, 3 and 4 characters long. Otherwise it returns the
	 * saved item. The database writes happen inside the lock, so a slow save holds back other
	 * callers.
	 */
	public ElementItem getRequestElementItem(Application serverApplication,
			DBConnection connection, Session session,
			RequestGenParams genParams) throws Exception {
		synchronized(lock) {
			CoreDatasource ds = serverApplication.getCoreDataSource();
			User user = session.getUser();
			if(genParams==null) {
				return null;
			}
			if(!(genParams instanceof NorfolkPlanRequestGenParams)) {
				return null;
			}
			NorfolkPlanRequestGenParams params = (NorfolkPlanRequestGenParams)genParams;
			ElementItem department = params.getDepartment();
			TreeNode function = params.getFunction();
			ElementItem year = params.getYear();
			if((department!=null) && (year!=null) && (function!=null)) {
				if(department.getElementItem().length()!=3) {
					return null;
				}
				if(function.getNodeId().length()!=3) {
					return null;
				}
				if(year.getElementItem().length()!=4) {
					return null;
				}
				// All existing request numbers are loaded to find the highest sequence already
				// used.
				Element request = new Element("Request No");
				ds.getElementItems(serverApplication, connection, request, user, false, true, 99);
				// Request numbers are department(3) + function(3) + year(4) + sequence(3)
				int seqNo = 0;
				// Only 13-character numbers whose first three characters equal the department id
				// are considered. Function and year are not compared, so a department's sequence
				// continues across functions and years. Example: with department 100 and existing
				// numbers 1002101111007 and 1003301111012, the highest is 12, so function 210 and
				// year 1111 give 1002101111013. Suffixes that are not numbers are skipped.
				for(ElementItem item : request.getAllElementItems()) {
					if(item.getElementItem().length()==13) {
						if(item.getElementItem().substring(0,3).equals(department.getElementItem().substring(0, 3))) {
							String seqNoS = item.getElementItem().substring(10, 13);
							try {
								int s = Integer.parseInt(seqNoS);
								if(s>seqNo) {
									seqNo = s;
								}
							} catch (NumberFormatException e) {}
						}
					}
				}
				// With no matching numbers, seqNo stays 0 and the first request gets 001.
				seqNo++;
				String seqNoS = CommonUtilities.lpad(Integer.toString(seqNo), "0", 3);
				String elementItemS = department.getElementItem() + function.getNodeId() + year.getElementItem() + seqNoS;
				ElementItem ei = new ElementItem(new Element("Request No"), elementItemS);
				ei.setElementItemDescription(params.getRequestName());
				// The creating user gets unlimited access, recorded both on the item and in its
				// user security list.
				ei.setSecurityUnlimited(user);
				ei.getUserSecurity().addElement(ei.getSecurityAccess());
				ei.setSecurityChanged(true);
				// The function tree is reloaded to find the parent of the chosen node. If the node
				// is not found or has no parent, the id stays empty and no role is added.
				String functionParentId = "";
				Tree functionTree = ds.getTree(serverApplication, connection, session.getUser(), new Tree("PR Function Codes"), false);
				ds.getTreeNodes(serverApplication, connection, session.getUser(), functionTree, true, new Element(""), false, false, true, 99);
				for(TreeNodeContainer node : TreeUtilities.getChildNodeContainers(functionTree.getRoot())) {
					if(node.getTreeNode().equals(function)) {
						TreeNodeContainer parent = node.getParentTreeNodeContainer();
						if(parent!=null) {
							functionParentId = parent.getTreeNode().getNodeId();
						}
						break;
					}
				}
				// Grant access to the role named after the function's parent node
				if(functionParentId.trim().length()>0) {
					Vector<Role> roles = ds.getRoles(serverApplication, connection);
					for(Role role : roles) {
						if(functionParentId.trim().length()==0) {
							continue;
						}
						// Roles are matched to the parent id ignoring case. Only the first match
						// is granted, at the same context levels as the creator's access.
						if(role.getRoleId().equalsIgnoreCase(functionParentId)) {
							ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
							ei.getRoleSecurity().addElement(os);
							break;
						}
					}
				}
				// The item, its relationships and its security are flagged as changed before
				// updateElementItem, and the flags are cleared once it returns, so the returned
				// item carries no pending changes.
				ei.setWhoLastUpdated(user);
				ei.setWhenLastUpdated(new java.util.Date());
				ei.setChanged(true);
				ei.setRelationshipInfoLoaded(true);
				ei.setElementRelationshipsChanged(true);
				ei.setTreeRelationshipsChanged(true);
				// Every chosen value is linked, including any still at its placeholder default.
				// Department, year and the other items become element relationships, while
				// division, function and strategic goal become stripped tree nodes.
				ei.getElementItemRelationships().add(params.getDepartment());
				ei.getElementTreeRelationships().add(params.getDivision().getTreeNode().cloneStripped());
				ei.getElementItemRelationships().add(params.getYear());
				ei.getElementItemRelationships().add(params.getNewExisting());
				ei.getElementItemRelationships().add(params.getEndDate());
				ei.getElementItemRelationships().add(params.getRequestType());
				ei.getElementItemRelationships().add(params.getRequestNeed());
				ei.getElementItemRelationships().add(params.getStrategicTheme());
				ei.getElementItemRelationships().add(params.getStrategicIssue());
				ei.getElementItemRelationships().add(params.getIncludedBusinessPlan());
				ei.getElementTreeRelationships().add(params.getFunction().cloneStripped());
				ei.getElementTreeRelationships().add(params.getStrategicGoal().getTreeNode().cloneStripped());
				ds.updateElementItem(serverApplication, connection, ei, user, true);
				ei.setSecurityChanged(false);
				ei.setTreeRelationshipsChanged(false);
				ei.setElementRelationshipsChanged(false);
				// The saved item is wrapped as a capital project whose only attribute, id 06,
				// holds the start date, which may be null.
				CapitalProject cp = new CapitalProject(ei);
				ProjectAttribute pa = new ProjectAttribute(new Attribute("06"));
				pa.setDate(params.getStartDate());
				List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
				attributes.add(pa);
				cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
				cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
				// For the update, the data set's capital-project element is swapped for the
				// request element, which now holds just this project; the original element is
				// restored afterwards. The request element's loaded items are discarded in the
				// process.
				RequestModelDataSet modelDataSet = new RequestModelDataSet();
				modelDataSet.getCapitalProjects().setChanged(true);
				Element erequest = modelDataSet.getCapitalProjects().getElement();
				modelDataSet.getCapitalProjects().setElement(request);
				request.getElementItems().clear();
				request.getElementItems().add(cp);
				PlanRequestDatasource prd = serverApplication.getPlanRequestDataSource();
				prd.updateModelDataSet(serverApplication, connection, session,  Locale.getDefault(), modelDataSet);
				modelDataSet.getCapitalProjects().setChanged(false);
				modelDataSet.getCapitalProjects().setElement(erequest);
				ei.setChanged(false);
				return ei;
			}
			return null;
	    }
	}


}
