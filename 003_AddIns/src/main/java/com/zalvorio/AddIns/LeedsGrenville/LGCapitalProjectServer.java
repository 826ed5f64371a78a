/*
 * Server side of the capital-project popup: limits the offered attributes to "01" and "02", and
 * gives attribute "01" tree level 100. creatElementItem builds a new project item whose id is the
 * selected "Capital Projects" node id plus the next four-digit sequence. It attaches a "Not
 * Approved" item ("02") for each approval element, and grants access to roles tied to that node in
 * the "Capital Security" tree.
 */
package com.zalvorio.AddIns.LeedsGrenville;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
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

public class LGCapitalProjectServer extends BaseCapitalProjectServer {


    @Override
    public String[] getIncludedAttributeIds () throws Exception {
        return new String[] {"01","02"};
    }


    @Override
    public void addSpecificCharacteristics(Application application, DBConnection connection, Session session, Attribute attribute, CapitalPopupDescriptor descr) throws Exception {
        if (attribute.getId().equals("01")) {
            descr.setTreeLevelNo(100);
        }
    }


    @Override
    public ElementItem creatElementItem(Application application, DBConnection connection, Session session, BaseGenParams params) throws Exception {

    	CoreDatasource ds = application.getCoreDataSource();
    	User user = session.getUser();

        TreeNodeContainer department = params.getTreeNodes().get(new Tree("Capital Projects"));
        // No item is created unless a "Capital Projects" node is selected and its trimmed id is
        // exactly three characters. That id becomes the prefix of the new item.
        if (department == null || department.getTreeNode().getNodeId().trim().length() != 3) {
            return null;
        }
        String prefix = department.getTreeNode().getNodeId().trim();

    	// Fetches the project element's items from the data source before the loop reads
    	// getAllElementItems.
    	ds.getElementItems(application, connection, params.getProjectElement(), user, false, true, 99);
    	List<ElementItem> items = new ArrayList<>();
    	for (ElementItem item : params.getProjectElement().getAllElementItems()) {
    		// Only all-numeric seven-character ids with this prefix count toward the sequence.
    		// With prefix "123", "1230042" qualifies, but "123004" and "12300A1" do not.
    		if (item.getElementItem().startsWith(prefix) && item.getElementItem().length() == 7 && CommonUtilities.isAllNumerics(item.getElementItem())) {
                items.add(item);
            }
    	}

		// The last item after the sort supplies the sequence to increment. With no matches the id
		// becomes prefix plus "0001". For example, "1230042" gives "0042", then 43, padded to
		// "0043", so the new id is "1230043".
		Collections.sort(items, new ElementItem.NaturalSort());
		String itemSeq = "0001";
		if (!items.isEmpty()) {
		    ElementItem lastItem = items.get(items.size() - 1);
		    itemSeq = lastItem.getElementItem().substring(3);
		    itemSeq = CommonUtilities.lpad(Integer.toString(Integer.parseInt(itemSeq) + 1), "0", 4);
		}
		ElementItem ei = new ElementItem(params.getProjectElement(), prefix + itemSeq);

        for (Element element : ds.getElementList(application, connection, user, 99, null)) {
            // The length check keeps substring(5) in range. Any element whose id has "Approval"
            // starting at index 5 gets a "02" item described "Not Approved".
            if (element.getElementId().length() >= 7 && element.getElementId().substring(5).startsWith("Approval")) {
                ElementItem approved = new ElementItem(element, "02");
                approved.setElementItemDescription("Not Approved");
                ei.getElementItemRelationships().add(approved);
            }
        }

        // Both the id and the description of each parent of a node matching the prefix are
        // collected, skipping blanks and duplicates. Either can match a role id below.
        List<String> roleIds = new ArrayList<>();
        Tree tree = ds.getTree(application, connection, session.getUser(), new Tree("Capital Security"), false);
        // The tree's nodes are loaded before its root's children are walked.
        ds.getTreeNodes(application, connection, session.getUser(), tree, true, new Element(""), false, false, true, 99);
        for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(tree.getRoot())) {
            if (tnc.getTreeNode().getNodeId().equals(prefix) && tnc.getParentTreeNodeContainer() != null) {
                String roleId = tnc.getParentTreeNodeContainer().getTreeNode().getNodeId();
                if (roleId.trim().length() > 0 && !roleIds.contains(roleId)) {
                    roleIds.add(roleId);
                }
                roleId = tnc.getParentTreeNodeContainer().getTreeNode().getNodeDescription();
                if (roleId.trim().length() > 0 && !roleIds.contains(roleId)) {
                    roleIds.add(roleId);
                }
            }
        }

        // set new item security
		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		// Only roles whose id was collected get an entry. Each entry copies the item's context
		// security levels with clone(), so setting slot 3 to 4 changes that role's copy only, not
		// the item's own array.
		for (Role role : ds.getRoles(application, connection)) {
		    if (!roleIds.contains(role.getRoleId())) {
		        continue;
            }
            ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels().clone());
            os.getContextSecLevels()[3] = 4;
            ei.getRoleSecurity().addElement(os);
		}

        return ei;
    }

}
