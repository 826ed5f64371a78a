/*
 * Creates new capital-plan request items on the server and supplies the data the request dialog
 * needs. getRequestSetupParameters loads the organization tree with its nodes and all years into
 * ULethRequestUISetupParams. getRequestElementItem takes the user's ULethRequestGenParams and
 * finds the first unused "Request No." for the chosen organization node. It gives the creator
 * security on the item and links it to an approval flag, year and organization. It then saves the
 * item through CoreDatasource and returns it, or returns null when the parameters are unusable or
 * no number is free.
 */
package com.zalvorio.AddIns.ULethbridge;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInPlanRequestServer;

import java.util.Date;

public class ULethRequestServer implements AddInPlanRequestServer {

    public ULethRequestServer() {
    }

    public RequestUISetupParams getRequestSetupParameters(Application application, DBConnection dbCon, Session session,RequestUISetupParams params) throws Exception {
        // Parameters already of the add-in's own type are handed back unchanged, so the tree and
        // years are not reloaded.
        if(params != null && params instanceof ULethRequestUISetupParams){
            return params;
        }

        ULethRequestUISetupParams setupParams  = new ULethRequestUISetupParams();

        //Get org tree
        CoreDatasource cds = application.getCoreDataSource();
        Tree organization = cds.getTree(application, dbCon, session.getUser(), new Tree("Organization"), false);
        // The return value is ignored; setupParams receives the same organization object passed
        // here.
        cds.getTreeNodes(application, dbCon, session.getUser(), organization, true, new Element(""), false, false, true, 99);
        setupParams.setOrganizationTree(organization);

        setupParams.setYears(cds.getAllYears(application, dbCon, session.getUser(), true, false));

        return setupParams;
    }

    public ElementItem getRequestElementItem(Application application, DBConnection dbCon, Session session, RequestGenParams params) throws Exception {
        CoreDatasource cds = application.getCoreDataSource();

        if(params != null && params instanceof ULethRequestGenParams){
            ULethRequestGenParams reqParams = (ULethRequestGenParams)params;
            // The node id must be exactly four characters after trimming, because it forms the
            // prefix of every request number.
            if(reqParams.getOrganization().getNodeId() == null || reqParams.getOrganization().getNodeId().trim().length() != 4){
                return null;
            }

            Element reqElement = new Element("Request No.");
            ElementItem newRequest = new ElementItem(reqElement, "");
            newRequest.setElementItemDescription(reqParams.getDescription());

            // Tries suffixes 0 to 9999 in order and stops at the first number not already stored;
            // node "1234" with 0000 and 0001 taken yields "12340002".
            for(int counter = 0; counter <= 9999; counter++){
                String nextNo = reqParams.getOrganization().getNodeId() + CommonUtilities.lpad(Integer.toString(counter), "0", 4);
                newRequest.setElementItem(nextNo);
                if(!cds.isElementItemExisting(application, dbCon, newRequest)){
                    break;
                }
                // A taken number is cleared, so if all 10,000 are in use the item ends with an
                // empty number and the check below returns null.
                newRequest.setElementItem("");
            }

            if(newRequest.getElementItem().trim().length() == 0){
                //Can't proceed, we couldn't generate a unique number
                return null;
            }


            // Entries 0 and 2 become 6 and entries 1 and 3 to 8 become 7, while entry 9 keeps
            // Java's default of 0.
            int[] secCodes = new int[10];
            for(int counter = 0; counter < 9; counter++){
                secCodes[counter] = 7;
                if(counter == 0 || counter == 2)
                    secCodes[counter] = 6;
            }

            // The same security object is set as the item's access and is also added to its
            // user-security list.
            ObjectSecurity os = new ObjectSecurity(session.getUser(), newRequest, secCodes);
            newRequest.setSecurityAccess(os);
            newRequest.getUserSecurity().addElement(os);
            newRequest.setSecurityChanged(true);
            newRequest.setWhoLastUpdated(session.getUser());
            newRequest.setWhenLastUpdated(new Date());
            newRequest.setChanged(true);
            newRequest.setRelationshipInfoLoaded(true);
            newRequest.setElementRelationshipsChanged(true);
            // Every new request starts linked to "Request Approved" item "01" described as "No".
            ElementItem reqApprovedElementItem = new ElementItem(new Element("Request Approved"), "01");
            reqApprovedElementItem.setElementItemDescription("No");
            newRequest.getElementItemRelationships().add(reqApprovedElementItem);

            // A missing or placeholder year adds no year relationship.
            if(reqParams.getYear() != null && !reqParams.getYear().equals(Year.placeHolderYear)){
                ElementItem eiYear = new ElementItem(new Element("Request Year"), reqParams.getYear().getYear());
                eiYear.setElementItemDescription(reqParams.getYear().getYear());
                newRequest.getElementItemRelationships().add(eiYear);
            }

            if(reqParams.getOrganization() != null && !reqParams.getOrganization().equals(TreeNode.placeHolderTreeNode)){
                newRequest.setTreeRelationshipsChanged(true);
                newRequest.getElementTreeRelationships().add(reqParams.getOrganization());
            }
            cds.updateElementItem(application, dbCon, newRequest, session.getUser(), false);
            // Clearing the flag after saving marks the returned item as matching what was just
            // stored.
            newRequest.setChanged(false);

            return newRequest;
        }
        return null;
    }
}
