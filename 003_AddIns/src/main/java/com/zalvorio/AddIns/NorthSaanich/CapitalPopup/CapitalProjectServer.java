/*
 * Generates new capital project items for the capital request popup, building on
 * BaseCapitalProjectServer. The base class is given four attribute ids, and attribute 002 is set
 * to tree level 100. A new item's code joins the prefix chosen for attribute 005, one digit of the
 * current year and the first unused two-digit sequence among the project element's items. The item
 * is then marked approved and, when an Improvement Plan node was picked, is granted to the first
 * role whose id starts with that node's id.
 */
package com.zalvorio.AddIns.NorthSaanich.CapitalPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.List;
import java.util.Vector;

public class CapitalProjectServer extends BaseCapitalProjectServer
{

    public CapitalProjectServer()
    {
    }

    public String[] getIncludedAttributeIds()
        throws Exception
    {
        // Attribute ids the popup works with; 005 also supplies the project code prefix in
        // creatElementItem.
        String ids[] = {
            "002", "003", "004", "005"
        };
        return ids;
    }

    public void addSpecificCharacteristics(Application app, DBConnection dbConn, Session session, Attribute attr, CapitalPopupDescriptor descr)
        throws Exception
    {
        if(attr.getId().equals("002"))
            descr.setTreeLevelNo(100);
    }

    public ElementItem creatElementItem(Application app, DBConnection dbConn, Session session, BaseGenParams p)
        throws Exception
    {
        CoreDatasource ds = app.getCoreDataSource();
        User user = session.getUser();
        String prefix = "X";
        // The prefix defaults to X; if several descriptors carry attribute 005, the last one wins.
        for(CapitalPopupDescriptor popd : p.getDescriptors())
        {
            if(popd.getAttribute().getId().equals("005"))
                prefix = popd.getSelectedString();
        }
        Vector<Year> years = ds.getAllYears(app, dbConn, user, false, true);
        Year cy = Year.getCurrentYear(years);
        String yp = "0";
        // The fourth character of the year string is used, so 2024 gives 4; a missing current year
        // or a shorter string leaves 0.
        if(cy != null && cy.getYear().length() >= 4)
            yp = cy.getYear().substring(3, 4);
        // Runs before the element's item list is read on the next line; the sequence search below
        // checks each candidate against that list.
        ds.getElementItems(app, dbConn, p.getProjectElement(), user, false, true, 99);
        List<ElementItem> items = p.getProjectElement().getAllElementItems();
        // Project id is prefix + last digit of the current year + first free two-digit sequence
        int seqNo = 1;
        do
        {
            if(seqNo > 99)
                break;
            String seqNoString = CommonUtilities.lpad(String.valueOf(seqNo), "0", 2);
            ElementItem test = new ElementItem(p.getProjectElement(), prefix + yp + seqNoString);
            if(!items.contains(test))
                break;
            seqNo++;
        } while(true);
        // Any sequence of 99 or more gives null, so no item is created once 01 to 98 are in use.
        if(seqNo >= 99)
            return null;
        ElementItem ei = new ElementItem(p.getProjectElement(), prefix + yp + CommonUtilities.lpad(String.valueOf(seqNo), "0", 2));
        ElementItem approved = new ElementItem(new Element("REL-Approval Status"), "01");
        approved.setElementItemDescription("Approved");
        ei.getElementItemRelationships().add(approved);
        // Without an Improvement Plan selection the item is returned approved but with no role
        // security added.
        TreeNodeContainer cc = p.getTreeNodes().get(new Tree("Improvement Plan"));
        if(cc == null)
            return ei;
        String rolePrefix = cc.getTreeNode().getNodeId();
        ei.setSecurityUnlimited(user);
        ei.setSecurityChanged(true);
        Vector<Role> roles = ds.getRoles(app, dbConn);
        for(Role role : roles)
        {
            // Only the text before the first space of a role id is compared, ignoring case, so
            // role PW Roads matches node pw; only the first match gets access, with the item's
            // context levels.
            String roleId = role.getRoleId().split(" ")[0];
            if(roleId.equalsIgnoreCase(rolePrefix))
            {
                ObjectSecurity os = new ObjectSecurity(role, ei, ei.getSecurityAccess().getContextSecLevels());
                ei.getRoleSecurity().addElement(os);
                break;
            }
        }
        return ei;
    }
}
