/*
 * Works on the server side: it shapes the popup descriptors for a capital project dialog and
 * creates the new project element item. addSpecificCharacteristics sets defaults, widths and item
 * lists by attribute id, and for attribute 15 keeps the filtered parent projects in this instance.
 * getProjectSetupParameters uses that list to map each level-2 node of the project-type tree to
 * the parent projects found under it. creatElementItem builds a coded project id with a sequence
 * number, attaches relationships and role security, and records a template id that getTemplateId
 * returns afterwards.
 */
package com.zalvorio.AddIns.Whitby.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseUISetupParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class WhitbyCapitalProjectServer extends BaseCapitalProjectServer {

	private String templateId = null;
	private List<ElementItem> parentProjects = new ArrayList<ElementItem>();
	
	public WhitbyCapitalProjectServer() {
		super();
	}
	@Override
	public String[] getIncludedAttributeIds() throws Exception {
		return new String[] { "03", "02", "06", "04", "19", "07", "13", "15" };
	}
	@Override
	public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {
		// Attribute 02 is followed by a blank row in the client panel.
		if (attribute.getId().equals("02")) {
			descr.setBreakAfter(true);
		}
		if (attribute.getId().equals("04")) {
			// initialize current year
			String currentYear = application.getCoreDataSource().getCurrentYear(application, connection, session.getUser()).getYear();
			ElementItem yearItem = new ElementItem(descr.getElement(), currentYear);
			descr.setDefaultSelectedItem(yearItem);
		}
		if(attribute.getId().equals("07")) {
			descr.setWidth(80);
			// With no default item, or a blank one, item "02" is preselected; otherwise the
			// element's own default is used.
			if(descr.getElement().getDefaultElementItem() == null || descr.getElement().getDefaultElementItem().getElementItem().trim().length() == 0) {
				descr.setDefaultSelectedItem(new ElementItem(descr.getElement(), "02"));
			} else {
				descr.setDefaultSelectedItem(descr.getElement().getDefaultElementItem());
			}
		}
		if(attribute.getId().equals("13")) { //restrict the phases to just CAP phases
			// Iterates over a copy so items can be removed from the element's list without
			// disturbing the loop; for example "CAP1" stays and "DES1" is dropped.
			for(ElementItem phase: new ArrayList<ElementItem>(descr.getElement().getElementItems())) {
				if (!phase.getElementItem().startsWith("CAP")) {
					descr.getElement().getElementItems().remove(phase);
				}
			}
		}
		if(attribute.getId().equals("15")) { // restrict the parent projects to PA, PM and PG ID's
			for (ElementItem project : new ArrayList<ElementItem>(descr.getElement().getElementItems())) {
				// Keeps ids whose text after the first two characters starts with PA, PM or PG:
				// "12PA05" stays and "12XY05" is dropped. Ids of two characters or fewer are
				// dropped before substring is reached.
				if (project.getElementItem().length() <= 2
						|| !(project.getElementItem().substring(2).startsWith("PA") || project.getElementItem().substring(2).startsWith("PM") || project
								.getElementItem().substring(2).startsWith("PG"))) {
					descr.getElement().getElementItems().remove(project);
				}
			}
			// parentProjects belongs to this instance, made for one request. It holds the filtered
			// list of this setup, taken before the "<No parent>" entry is inserted.
			parentProjects.clear();
			parentProjects.addAll(descr.getElement().getElementItems());
			ElementItem noparent = new ElementItem(descr.getElement(), "");
			noparent.setElementItemDescription("<No parent>");
			// The "<No parent>" entry has an empty id, which creatElementItem treats as no parent
			// chosen.
			descr.getElement().getElementItems().insertElementAt(noparent, 0);
			descr.setDefaultSelectedItem(noparent);
			descr.setShowElementItemIds(true);
			descr.setWidth(400);
		}
		if(attribute.getId().equals("19")) {
			descr.setWidth(80);
			descr.setDefaultSelectedItem(descr.getElement().getDefaultElementItem());
		}
	}
	@Override
	public BaseUISetupParams createSetupParams() {
		return new WhitbyCapitalProjectUISetupParams();
	}
	
	@Override
	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection connection, Session session, CapitalProjectUISetupParams params)
			throws Exception {
		CapitalProjectUISetupParams sparams = super.getProjectSetupParameters(application, connection, session, params);
		
		// Params handed back unchanged keep the map built by the setup that made them.
		if(sparams instanceof WhitbyCapitalProjectUISetupParams && sparams != params) {
			WhitbyCapitalProjectUISetupParams wparams = (WhitbyCapitalProjectUISetupParams)sparams;
			// The list is sorted with NaturalSort because binarySearch below uses the same
			// comparator. It is filled only by the attribute 15 branch; if that did not run, the
			// list is empty, every search misses and every mapped list is empty.
			ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();
			Collections.sort(parentProjects, sorter);
			CoreDatasource ds = application.getCoreDataSource();
			Tree tree = new Tree("Capital Project Types by Function");
			tree = ds.getTree(application, connection, session.getUser(), tree, false);
			tree = ds.getTreeNodes(application, connection, session.getUser(), tree, false, new Element("Capital Job Code"), false, false, true, 99);
			for(TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
				// Only level-2 nodes become keys. Their element-item nodes, walked in tree order,
				// are kept when they are among the filtered parent projects.
				if(tnc.getTreeNode().getLevelNo() != 2) {
					continue;
				}
				List<ElementItem> parents = new ArrayList<ElementItem>();
				for(TreeNode node : TreeUtilities.getTreeNodesInTreeOrder(tnc)) {
					if(!node.isElementItem()) {
						continue;
					}
					if(Collections.binarySearch(parentProjects, node.getElementItem(), sorter) < 0) {
						continue;
					}
					parents.add(node.getElementItem());
				}
				wparams.getAssetCatsToParentProjects().put(tnc.getTreeNode(), parents);
			}
			for(List<ElementItem> l : wparams.getAssetCatsToParentProjects().values()) {
				// Each list is re-sorted by ElementItem's natural order, which replaces the tree
				// order used while collecting.
				Collections.sort(l);
			}
		}
		return sparams;
	}
	
	@Override
	public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {
		CoreDatasource ds = application.getCoreDataSource();
		User user = session.getUser();
		// Each missing or malformed input below returns null and creates no item: no Capital Jobs
		// node, no parent department, a department id that is not two characters, no matching
		// department item, a start year that is not four characters, or a sub-asset id that is not
		// two characters.
		TreeNodeContainer division = params.getTreeNodes().get(new Tree("Capital Jobs"));
		if (division == null) {
			return null;
		}
		TreeNodeContainer departmentNode = division.getParentTreeNodeContainer();
		if (departmentNode == null) {
			return null;
		}
		TreeNode departmentTreeNode = departmentNode.getTreeNode();
		String departmentId = departmentTreeNode.getNodeId();
		if (departmentId.trim().length() != 2) {
			return null;
		}
		Element element = new Element("REL-Capital Department");
		ds.getElementItems(application, connection, element, session.getUser(), false, true, 4);
		ElementItem department = null;
		for (ElementItem item : element.getAllElementItems()) {
			if (item.getElementItem().equals(departmentId)) {
				// The loop does not stop at a match, so if several items match, the last one wins.
				department = item;
			}
		}
		if (department == null) {
			return null;
		}
		ElementItem startYear = params.getElementItems().get(new Element("REL-Project Start Year"));
		if (startYear == null || startYear.getElementItem().length() != 4) {
			return null;
		}
		TreeNodeContainer subAsset = params.getTreeNodes().get(new Tree("Capital Project Types by Function"));
		if (subAsset == null || subAsset.getTreeNode().getNodeId().length() != 2) {
			return null;
		}
		// For example, department "07", a start year ending in "31" and sub-asset "3B" give the
		// prefix "07313B".
		String prefix = department.getElementItem() + startYear.getElementItem().substring(2) + subAsset.getTreeNode().getNodeId();
		ds.getElementItems(application, connection, params.getProjectElement(), user, false, true, 99); 
		List<ElementItem> items = params.getProjectElement().getAllElementItems();
		int seqNo;
		// search for the highest sequence number already in use for this prefix
		for (seqNo = 99; seqNo >= 0; seqNo--) {
			String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 2);
			ElementItem test = new ElementItem(params.getProjectElement(), prefix + seqNoString);
			if (items.contains(test)) {
				break;
			}
		}
		// Trace: if "07313B04" is the highest existing id, the loop stops at 4 and the new id ends
		// in 05. With no match it ends at -1, which becomes 0 and then 01. If 99 exists, nothing
		// is created. Gaps below the highest number are not reused.
		if (seqNo >= 99) { // we exhausted all sequence numbers
			return null;
		}
		if (seqNo < 0) { // no current sequence number - start over
			seqNo = 0;
		}
		seqNo++;
		ElementItem ei = new ElementItem(params.getProjectElement(), prefix + CommonUtilities.lpad(String.valueOf(seqNo), "0", 2));
		ei.setElementItemDescription(params.getProjectName());
		ElementItem approved = new ElementItem(new Element("REL-Project Approval"), "01");
		approved.setElementItemDescription("Approved");
		ei.getElementItemRelationships().add(approved);
		ei.getElementItemRelationships().add(department);
		Element subAssetElement = new Element("REL-Sub-Asset");
		ElementItem subAssetei = new ElementItem(subAssetElement, subAsset.getTreeNode().getNodeId());
		List<ElementItem> subAssets = ds.getElementItems(application, connection, subAssetElement, user, false, true, 99).getAllElementItems();
		int i = subAssets.indexOf(subAssetei);
		if (i >= 0) {
			ei.getElementItemRelationships().add(subAssets.get(i));
		}
		TreeNodeContainer asset = subAsset.getParentTreeNodeContainer();
		if (asset != null) {
			Element assetElement = new Element("REL-Asset Category");
			ElementItem assetei = new ElementItem(assetElement, asset.getTreeNode().getNodeId());
			List<ElementItem> assets = ds.getElementItems(application, connection, assetElement, user, false, true, 99).getAllElementItems();
			i = assets.indexOf(assetei);
			if (i >= 0) {
				ei.getElementItemRelationships().add(assets.get(i));
			}
		}
		// An empty id is the "<No parent>" entry from setup. In that case the new item itself is
		// stored under the project element, and removing first replaces the stored key as well as
		// the value.
		ElementItem parent = params.getElementItems().get(ei.getElement());
		if(parent == null || parent.getElementItem().trim().length() == 0) {
			params.getElementItems().remove(ei.getElement());
			params.getElementItems().put(ei.getElement(), ei);
		}
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		Vector<Role> roles = ds.getRoles(application, connection);
		for (Role role : roles) {
			// Only the first role whose id begins with the department id, ignoring case, gets
			// access; for example role "07ENG" matches department "07".
			if (role.getRoleId().length() >= 2 && role.getRoleId().substring(0, 2).equalsIgnoreCase(department.getElementItem())) {
				ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
				ei.getRoleSecurity().addElement(os);
				break;
			}
		}
		Element functionTemplate = new Element("Function-Temp");
		ds.getElementItems(application, connection, functionTemplate, session.getUser(), false, true, 4);
		for (ElementItem ft : functionTemplate.getAllElementItems()) {
			if (asset == null) {
				break;
			}
			// The template id comes from the first Function-Temp id that starts with the asset
			// node id, with every occurrence of that id removed and the rest trimmed: asset "AC"
			// and "AC 12" give "12". With no asset node, templateId keeps its previous value.
			if (ft.getElementItem().startsWith(asset.getTreeNode().getNodeId())) {
				templateId = ft.getElementItem().replace(asset.getTreeNode().getNodeId(), "").trim();
				break;
			}
		}
		return ei;
	}
	@Override
	protected String getTemplateId() {
		// Meaningful only after creatElementItem has run on this instance. Before that, or when no
		// template has matched yet, it is null.
		return templateId;
	}
}
