/*
 * Builds the element item for a new capital project. It loads the project element's existing items
 * and picks the next free two-digit number for an id of the form X plus two digits. The item is
 * named after the project and gets unlimited security for the current user. The first role whose
 * id starts with the department chosen under attribute "01" also gets a grant. Returns null when
 * no number from 1 to 99 can be used.
 */
package com.zalvorio.AddIns.Tillsonburg;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.CapitalPopup.BaseCapitalProjectServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 *
 * Capital project server that creates the element item for a new capital project
 */
public class TBurgCapitalProjectServer extends BaseCapitalProjectServer {

    @Override
    public String[] getIncludedAttributeIds() throws Exception {
        // Attribute "01" is the one creatElementItem later reads back through
        // getDescriptorByAttribute to find the selected department.
        return new String[]{"01"};
    }

    @Override
    public void addSpecificCharacteristics(Application application, DBConnection dbConn, Session session, Attribute attribute, CapitalPopupDescriptor descriptor) throws Exception {
        // No extra characteristics are added for any attribute.
        return;
    }

    @Override
    public ElementItem creatElementItem(Application application, DBConnection dbConn, Session session, BaseGenParams baseGenParams)
            throws Exception {
        CoreDatasource cds = application.getCoreDataSource();
        User user = session.getUser();

        // Loads the items into the project element so that getAllElementItems below sees the
        // current set.
        cds.getElementItems(application, dbConn, baseGenParams.getProjectElement(), user, false, true, 99);
        List<ElementItem> elementItems = baseGenParams.getProjectElement().getAllElementItems();

        //
        // Retrieve the last generated, and generate the next
        //
        List<Integer> projIds = new ArrayList<Integer>();
        for(ElementItem ei : elementItems) {
            // Only ids made of X followed by digits count, so "X07" gives 7 and any other id is
            // ignored.
            if(ei.getElementItem().startsWith("X") && CommonUtilities.isAllNumerics(ei.getElementItem().substring(1))) {
                projIds.add(Integer.parseInt(ei.getElementItem().substring(1)));
            }
        }

        // Sorted ascending, the last entry is the highest number in use.
        Collections.sort(projIds);

        // With no numbered ids yet, numbering starts at X01.
        int projId = 1;
        if(projIds.size() > 0) {
            // Once 99 is taken, scans down from 98 for the first unused number; with 99, 98 and 96
            // taken it stops at 97.
            if(projIds.get(projIds.size() - 1).equals(99)) {
                projId = 98;
                // If every number from 98 down to 1 is taken, the loop ends at 0 or -1 and the
                // range check below rejects it.
                while(projId >= 0) {
                    if(!projIds.contains(projId)) {
                        break;
                    }
                    projId--;
                }
            }
            else {
                // Otherwise takes one past the highest, so X01, X02 and X05 give 6; gaps below the
                // highest are not reused.
                projId = projIds.get(projIds.size() - 1) + 1;
            }
        }

        // A number outside 1 to 99, such as 151 after an existing X150 or 0 from the downward
        // scan, produces no item.
        if(!(projId <= 99 && projId >= 1)) {
            return null;
        }

        //
        // Create the project
        //
        String elementItem = "X" + CommonUtilities.lpad(Integer.toString(projId), "0", 2);
        // The padded id, for example 6 becoming "X06", names the item within the project element,
        // and the project name becomes its description.
        ElementItem newItem = new ElementItem(baseGenParams.getProjectElement(), elementItem);
        newItem.setElementItemDescription(baseGenParams.getProjectName());
        newItem.setSecurityUnlimited(user);
        newItem.setSecurityChanged(true);

        //
        // Grant privileges to the first role of the selected department
        //
        String itemSel = baseGenParams.getDescriptorByAttribute("01").getSelectedItem().getElementItem();
        Vector<Role> roles = cds.getRoles(application, dbConn);
        for(Role role : roles) {
            // Roles are matched by id prefix against the selected department item, in the order
            // getRoles returns them.
            if(!role.getRoleId().startsWith(itemSel)) {
                continue;
            }

            ObjectSecurity objectSecurity;
            objectSecurity = new ObjectSecurity(role, newItem, newItem.getSecurityAccess().getContextSecLevels());
            // The grant starts from the item's own context levels and then sets three of them to
            // the given values.
            objectSecurity.setContextSecLevel(5, 7);
            objectSecurity.setContextSecLevel(4, 7);
            objectSecurity.setContextSecLevel(3, 4);

            newItem.getRoleSecurity().addElement(objectSecurity);

            // Only the first matching role gets a grant; if no role matches, no role grant is
            // added.
            break;
        } // for(Role role : roles) {

        return newItem;
    } // public ElementItem creatElementItem(Application application, DBConnection dbConn, Session session, BaseGenParams baseGenParams)
      // throws Exception {
}
