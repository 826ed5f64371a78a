/*
 * Builds and saves a plan request element item from popup generation parameters.
 * getRequestElementItem creates an item with the inherited creatElementItem while holding the
 * inherited lock, then passes it to updateElementItem. updateElementItem fills in the description,
 * security, audit fields and relationships, and wraps the item in a PlanRequest whose project
 * attributes come from the descriptors. It saves the item through the core datasource and, only
 * when descriptors exist, also saves the request through the plan request datasource.
 * getProjectElementItem always returns null.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup.RequestPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseGenParams;
import com.zalvorio.AddIns.Common.CapitalRequestPopup.BaseServer;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestModelDataSet;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BasePlanRequestServer extends BaseServer {

	public ElementItem getRequestElementItem(Application application,
			DBConnection dbc, Session session, RequestGenParams cppgp)
			throws Exception {
		// Both creation and update run under the lock, so concurrent calls that use the same lock
		// cannot interleave their two steps.
		synchronized (lock) {
			ElementItem ei = creatElementItem(application, dbc, session,
					(BaseGenParams) cppgp);
			// When creation yields nothing, no update or save is attempted.
			if (ei == null) {
				return null;
			}
			ei = updateElementItem(application, dbc, session,
					(BaseGenParams) cppgp, ei);
			return ei;
		}
	}

	public ElementItem getProjectElementItem(Application application,
			DBConnection dbc, Session session, CapitalProjectGenParams cppgp)
			throws Exception {
		return null;
	}

	@Override
	public ElementItem updateElementItem(Application application,
			DBConnection dbc, Session session, BaseGenParams gp, ElementItem ei)
			throws Exception {
		// The placeholder item comes back unchanged and nothing is written for it.
		if (ei.equals(ElementItem.getPlaceHolder())) {
			return ei;
		}
		User user = session.getUser();
		CoreDatasource ds = application.getCoreDataSource();
		Element element = gp.getProjectElement();
		// set the element item's description.
		ei.setElementItemDescription(gp.getProjectName());
		// set security levels etc

		ei.setSecurityUnlimited(user);
		ei.setSecurityChanged(true);
		// The item's own access entry goes into its user security list after unlimited security is
		// granted to the current user.
		ei.getUserSecurity().add(ei.getSecurityAccess());
		ei.setWhoLastUpdated(user);
		ei.setWhenLastUpdated(new Date());
		ei.setChanged(true);
		ei.setTreeRelationshipsChanged(true);
		ei.setElementRelationshipsChanged(true);
		// Every element item and tree node in the generation parameters becomes a relationship of
		// the new item.
		for (ElementItem rei : gp.getElementItems().values()) {
			ei.getElementItemRelationships().add(rei);
		}
		for (TreeNodeContainer rtn : gp.getTreeNodes().values()) {
			ei.getElementTreeRelationships().add(rtn.getTreeNode());
		}
		// The PlanRequest wrapping the item is what the caller receives, not the plain item.
		PlanRequest cp = new PlanRequest(ei);

		// The list is handed to the project attributes before the loop fills it, so each attribute
		// added below lands in the request.
		List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
		cp.getCapitalProjectInfo().getProjectAttributes()
				.setProjectAttributes(attributes);
		// The attributes count as changed whenever at least one descriptor exists.
		cp.getCapitalProjectInfo().getProjectAttributes()
				.setChanged(gp.getDescriptors().size() > 0);

		// attribute types: 2 = numeric, 3 = date, 4 = text
		for (CapitalPopupDescriptor popd : gp.getDescriptors()) {
			// A descriptor of any other type adds no attribute.
			switch (popd.getAttribute().getType()) {
			case 2:
				ProjectAttribute pan = new ProjectAttribute(
						popd.getAttribute());
				pan.setValue(popd.getSelectedValue());
				attributes.add(pan);
				break;
			case 3:
				ProjectAttribute pad = new ProjectAttribute(
						popd.getAttribute());
				pad.setDate(popd.getSelectedDate());
				attributes.add(pad);
				cp.getCapitalProjectInfo().getProjectAttributes()
						.setChanged(true);
				break;
			case 4:
				ProjectAttribute pat = new ProjectAttribute(
						popd.getAttribute());
				pat.setText(popd.getSelectedString());
				attributes.add(pat);
				cp.getCapitalProjectInfo().getProjectAttributes()
						.setChanged(true);
				break;

			}
		}

		// The element item is saved first, with or without attributes.
		ds.updateElementItem(application, dbc, ei, user, true);
		// With no descriptors, the request's empty attribute list is never written.
		if (!gp.getDescriptors().isEmpty()) {

			RequestModelDataSet modelDataSet = new RequestModelDataSet();
			modelDataSet.getCapitalProjects().setChanged(true);

			// The dataset's original element is kept so it can be put back after the update.
			Element erequest = modelDataSet.getCapitalProjects().getElement();

			// The project element from the parameters is reused, and its item list is cleared and
			// left holding only this request, so the dataset update covers just this one request.
			modelDataSet.getCapitalProjects().setElement(element);
			element.getElementItems().clear();
			element.getElementItems().add(cp);

			PlanRequestDatasource prd = application
					.getPlanRequestDataSource();

			prd.updateModelDataSet(application, dbc, session, Locale
					.getDefault(), modelDataSet);

			// The dataset is returned to its original element and unchanged state once the update
			// is done.
			modelDataSet.getCapitalProjects().setChanged(false);
			modelDataSet.getCapitalProjects().setElement(erequest);
		}
		// The change flags are cleared only after both saves have finished.
		ei.setChanged(false);
		ei.setSecurityChanged(false);

		return cp;

	}

}
