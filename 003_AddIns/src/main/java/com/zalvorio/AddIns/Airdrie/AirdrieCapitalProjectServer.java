/*
 * Creates a new capital project on the server from the choices gathered by the panel.
 * getProjectSetupParameters loads the department, status and purpose element lists that the panel
 * shows. getProjectElementItem then picks the first free six-digit item number and sets user and
 * department-role security. It links the chosen items, stores the item, and finally saves a
 * CapitalProject holding the contact person as an attribute. All generation runs under one static
 * lock, so number choice and insert happen as one step.
 */
package com.zalvorio.AddIns.Airdrie;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInCapitalProjectServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class AirdrieCapitalProjectServer implements AddInCapitalProjectServer {

    public AirdrieCapitalProjectServer() {
    }

    /**
     * Returns the given params unchanged if they are already of the Airdrie type, so the lists are
     * not loaded again; otherwise it builds and fills a new set.
     */
    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, DBConnection conn, Session session, CapitalProjectUISetupParams params) throws Exception {
        if (params != null && params instanceof AirdrieCapitalProjectUISetupParams)
            return params;

        AirdrieCapitalProjectUISetupParams uiParams = new AirdrieCapitalProjectUISetupParams();
        CoreDatasource ds = application.getCoreDataSource();
        Element department = new Element("Capital Department");
        // Fills the named element with its items; the same flags and level are passed for all
        // three elements.
        ds.getElementItems(application, conn, department, session.getUser(), false, false, 4);
        uiParams.setDepartment(department);
        Element projectStatus = new Element("REL-Status of Project");
        ds.getElementItems(application, conn, projectStatus, session.getUser(), false, false, 4);
        uiParams.setProjectStatus(projectStatus);
        Element projectPurpose = new Element("REL-Purpose of Project");
        ds.getElementItems(application, conn, projectPurpose, session.getUser(), false, false, 4);
        uiParams.setProjectPurpose(projectPurpose);

        return uiParams;
    }

    /**
     * Static, so it is shared by every instance in the JVM; two calls cannot both see the same
     * number as free and store it twice.
     */
    public static final Object lock = new Object();

    /**
     * Returns the stored item, or null if the params are not the Airdrie type or every number from
     * 000001 to 999999 is taken.
     */
    public ElementItem getProjectElementItem(Application application, DBConnection conn, Session session, CapitalProjectGenParams params) throws Exception {
        synchronized (lock) {
            CoreDatasource ds = application.getCoreDataSource();
            User user = session.getUser();
            if (params != null && params instanceof AirdrieCapitalProjectGenParams) {
                AirdrieCapitalProjectGenParams genParams = (AirdrieCapitalProjectGenParams)params;
                // Reloads the project element's items inside the lock, so the search below sees
                // items stored by earlier calls.
                ds.getElementItems(application, conn, genParams.getProjectElement(), user, false, true, 99);
                List<ElementItem> items = genParams.getProjectElement().getAllElementItems();

                ElementItem ei = null;

                // first unused six-digit, zero-padded item number
                for (int seqNo = 1; seqNo <= 999999; seqNo++) {
                    // Left-pads the number to six digits: 42 gets "0000" and becomes "000042", and
                    // 123456 gets no padding. Gaps are filled first, so if 000001 and 000003 exist
                    // the result is 000002.
                    String seqNoString = seqNo < 10 ? "00000" : seqNo < 100 ? "0000" : seqNo < 1000 ? "000" : seqNo < 10000 ? "00" : seqNo < 100000 ? "0" : "";
                    seqNoString += String.valueOf(seqNo);
                    ElementItem test = new ElementItem(genParams.getProjectElement(), seqNoString);
                    // Relies on ElementItem equality to tell whether the code is already used in
                    // this element.
                    if (!items.contains(test)) {
                        ei = test; break;
                    }
                }
                if (ei == null) return null;
                ei.setElementItemDescription(genParams.getProjectName());
                // Slots 0 to 8 are set to 7, except slots 0 and 2, which get 6; slot 9 keeps
                // Java's default 0.
                int sc[] = new int[10];
                for (int i=0; i<9; i++) {
                    sc[i] = 7;
                    if (i == 0 || i == 2) sc[i] = 6;
                }
                ObjectSecurity os = new ObjectSecurity(user, ei, sc);
                ei.setSecurityAccess(os);
                ei.getUserSecurity().addElement(os);
                ei.setSecurityChanged(true);
                Vector<Role> roles = ds.getRoles(application, conn);
                for (Role role : roles) {
                    // Skips null roles and ids shorter than two characters, and takes the first
                    // role whose first two characters match the department item code, ignoring
                    // case. For example, a role id "PWMGR" matches department code "pw". Only that
                    // role gets the same rights array as the user.
                    if (role == null || role.getRoleId().trim().length() < 2 || !role.getRoleId().substring(0, 2).equalsIgnoreCase(genParams.getDepartment().getItem()))
                        continue;
                    os = new ObjectSecurity(role, ei, sc);
                    ei.getRoleSecurity().addElement(os);
                    break;
                }

                ei.setWhoLastUpdated(user);
                ei.setWhenLastUpdated(new Date());
                ei.setChanged(true);
                ei.setRelationshipInfoLoaded(true);
                ei.setElementRelationshipsChanged(true);

                // Links only the items that were actually chosen; placeholders and nulls are left
                // out.
                if (genParams.getDepartment() != null && !genParams.getDepartment().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getDepartment());
                if (genParams.getProjectStatus() != null && !genParams.getProjectStatus().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getProjectStatus());
                if (genParams.getProjectPurpose() != null && !genParams.getProjectPurpose().equals(ElementItem.getPlaceHolder()))
                    ei.getElementItemRelationships().add(genParams.getProjectPurpose());

                // The change flags set above tell the update to write security and relationships.
                // They are cleared afterwards so the returned item does not look dirty.
                ds.updateElementItem(application, conn, ei, user, true);
                ei.setSecurityChanged(false);
                ei.setElementRelationshipsChanged(false);

                CapitalProject cp = new CapitalProject(ei);
                // Attribute "06" holds the contact person; the list passed replaces the project's
                // attributes with this single entry.
                ProjectAttribute pa = new ProjectAttribute(new Attribute("06"));
                pa.setText(genParams.getContactPerson());
                List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
                attributes.add(pa);
                cp.getCapitalProjectInfo().getProjectAttributes().setProjectAttributes(attributes);
                cp.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
                ModelDataSet modelDataSet = new ModelDataSet();
                modelDataSet.getCapitalProjects().setChanged(true);
                modelDataSet.getCapitalProjects().setElement(genParams.getProjectElement());
                // The element's item list is replaced by just the new project, so the data set
                // update writes only this project.
                genParams.getProjectElement().getElementItems().clear();
                genParams.getProjectElement().getElementItems().add(cp);
                CapitalPlanDatasource cpd = application.getCapitalPlanDataSource();
                cpd.updateModelDataSet(application, conn, session, Locale.getDefault(), modelDataSet);

                ei.setChanged(false);
                return ei;
            }
            return null;
        }
    }

}
