package com.zalvorio.Client.Modules.Requests.Administration.Requests;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.Modules.Capital.Administration.Projects.ProjectsActionManager;
import com.zalvorio.Client.Modules.Requests.RequestDataModel;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.PlanRequest;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Adds requests through a UI add-in and, optionally, a server add-in instead of a plain new grid
 * row.
 */
public class RequestsActionManager extends ProjectsActionManager {

	/**
	 * The last setup parameters are kept between adds so the next dialog can start from them;
	 * enter() clears them.
	 */
	private RequestUISetupParams setupParams = null;

	public RequestsActionManager(Application application,
			RequestsTableModel tableModel,
			RequestDataModel dataModel) {
		super(application, tableModel, dataModel);
	}

	@Override
	public void enter() {
		this.setupParams = null;
	}

	@Override
	public void addProject(JButton button) {

		// The mapping is refreshed on every add, so the add-ins chosen follow the current model
		// data set.
		mapping = getDataModel().getModelDataSet().getMapping();

		if (!getDataModel().isUIAddInForRequest()) {
			getApplication().Msg(
					"No Add-in specified - use grid to create items");
			return;
		}
		AddIn uiAddIn = mapping.getAddInUI(getDataModel().getModelDataSet()
				.getAddInsUI());

		AddInPlanRequestUI ui = getApplication().getAddInManager()
				.createPlanRequestUI(uiAddIn);
		if (ui == null) {
			getApplication()
					.Msg(
							"Add-in for UI could not be created\nCheck with your System Administrator\nthat an add-in with necessary characteristics has been installed");
			return;
		}
		// With a server add-in the server supplies the setup parameters; otherwise the UI add-in
		// does. The wait cursor covers the server call.
		if (getDataModel().isServerAddInForRequest()) {
			AddIn serverAddIn = mapping.getAddInServer(getDataModel()
					.getModelDataSet().getAddInsServer());
			application.setCursorWait(button);
			setupParams = getDataModel().getRequestUIParams(serverAddIn,
					setupParams);
			application.setCursorDefault(button);
		} else {
			setupParams = ui.getRequestSetupParameters(getApplication(),
					setupParams);
		}
		// Now present the dialog box to set parameters
		StdDialog dlg = new StdDialog(getApplication().getFrame(),
				getApplication(), true);
		try {
			dlg.setupWindow();
			dlg.setUndecorated(true);
			dlg.setDraggable(true);

			// @todo - need to decide what to do here - perhaps the add-in
			// can define what to do? Certainly need to allow it to clear
			// additional panels e.g. for scoring - do we make the add-in
			// responsible for setting up the panel as well as providing its
			// params?
			// or do we allow just a single tab - will that be adequate?
			dlg.getTopPanel().remove(dlg.getTabbedPane());
			dlg.getTopPanel().setBorder(
					BorderFactory.createLineBorder(Color.blue));

			// OK and Cancel get the same size: 1.5 times as wide and 0.75 times as tall as the OK
			// button's minimum, e.g. 80x24 becomes 120x18.
			Dimension bsize = dlg.getOkButton().getMinimumSize();
			bsize.height = (int) (bsize.height * 0.75f);
			bsize.width = (int) (bsize.width * 1.5);
			dlg.getOkButton().setMinimumSize(bsize);
			dlg.getOkButton().setMaximumSize(bsize);
			dlg.getOkButton().setPreferredSize(bsize);
			dlg.getCancelButton().setMinimumSize(bsize);
			dlg.getCancelButton().setMaximumSize(bsize);
			dlg.getCancelButton().setPreferredSize(bsize);
			dlg.getOkButton().setText(
					getApplication().getLocalName("Add request"));

			JPanel uiPanel = ui.getRequestSetupPanel(application,
					setupParams, getDataModel().getModelDataSet()
							.getCapitalProjects().getElement(),
					getDataModel().getModelDataSet().getMapping(), dlg);

			Border b = BorderFactory.createCompoundBorder(BorderFactory
					.createEmptyBorder(3, 3, 3, 3), BorderFactory
					.createBevelBorder(BevelBorder.RAISED));

			// Any border the add-in set is kept inside the inset bevel.
			if (uiPanel.getBorder() == null) {
				uiPanel.setBorder(b);
			} else {
				uiPanel.setBorder(BorderFactory.createCompoundBorder(b, uiPanel
						.getBorder()));
			}

			dlg.getTopPanel().add(uiPanel, BorderLayout.CENTER);
			dlg.pack();

			dlg.setLocationRelativeTo(getAddProject(), 0);
			dlg.setVisible(true);

		} catch (Exception ex) {
			ex.printStackTrace();
			getApplication().Msg("Error creating dialog");
			return;
		}
		// Anything other than OK, including Cancel, ends the add without creating a request.
		if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
			return;
		}

		// Now create the request
		RequestGenParams genParams = ui.getRequestGenerateParams();

		// ...pass the data to the chosen add-in for action

		ElementItem ei = null;
		if (getDataModel().isServerAddInForRequest()) {
			AddIn serverAddIn = mapping.getAddInServer(getDataModel()
					.getModelDataSet().getAddInsServer());
			application.setCursorWait(button);
			ei = getDataModel().getRequestElementItem(serverAddIn, genParams);
			if (ei == null) {
				application
						.Msg("Request could not be created on server\nIncorrect parameters or parameters would create duplicate request");
			}
			application.setCursorDefault(button);
		} else {
			ei = ui.getRequestElementItem(getApplication(), genParams);
		}
		// A null item from either add-in ends the add; only the server path shows a message.
		if (ei == null) {
			return;
		}

		// Now add into the application - but check if we should add into
		// related element instead

		if (!ei.getElement().equals(dataModel.getProjectElement())) {
			// add to related element, if not already there
			for (Element relement : dataModel.getProjectElement()
					.getElementRelationships()) {
				if (relement.equals(ei.getElement())) {
					if (!relement.getAllElementItems().contains(ei)) {
						// add it
						relement.getElementItems().add(ei);
						getApplication().Msg(
								getApplication().getLocalName(
										"Related element created")
										+ "\n"
										+ ei.getElement().getElementId() + " "
										+ ei.toString());
					}
					break;
				}
			}
			return;
		}

		// ei is supposed to be added to current list - so cast it to request
		// item

		PlanRequest cp = null;

		// Wrap it if the add-in returned a different implementation
		if (ei instanceof PlanRequest) {
			// Items that are not PlanRequest are wrapped so the list holds only PlanRequest items.
			cp = (PlanRequest) ei;
		} else {
			cp = new PlanRequest(ei);
		}

		// Now check if already in the list
		if (getDataModel().getModelDataSet().getCapitalProjects().getElement()
				.getAllElementItems().contains(cp)) {
			getApplication().Msg("Duplicate element item");
			return;
		}

		// If security access has not been set, grant access to the calling
		// user.
		if (cp.getSecurityAccess() == null
				|| cp.getSecurityAccess().getUserOrRoleId()
						.getId().trim().length() == 0)
		{
			cp.setSecurityUnlimited(getApplication().getSessionManager()
					.getSession().getUser());
			// Remove then add so the user security list holds one entry for this access.
			cp.getUserSecurity().remove(cp.getSecurityAccess());
			cp.getUserSecurity().add(cp.getSecurityAccess());
			cp.setSecurityChanged(true);
			this.tableModel.setDirty(cp);
		}

		// Update the tracking information
		cp.setWhenLastUpdated(new Date());
		cp.setWhoLastUpdated(getApplication().getSessionManager().getSession()
				.getUser());

		// Add the item
		cp.setElement(getDataModel().getModelDataSet().getCapitalProjects()
				.getElement());
		// The display order is set after the add, so size minus one is the new item's index.
		getDataModel().getModelDataSet().getCapitalProjects().getElement()
				.getElementItems().add(cp);

		// And "move" it to the bottom
		cp.setDisplayOrder(getDataModel().getModelDataSet()
				.getCapitalProjects().getElement().getElementItems().size() - 1);
		tableModel.fireTableDataChanged();
		if (cp.isChanged()) {
			tableModel.setDirty(cp);
		}

		// Indicate that the viewselection list needs updating
		getDataModel().setReloadViewSelectionList(true);

		// Finally select the new row (last row) and make sure it is visible
		// and request focus

		int row = getDataModel().getModelDataSet().getCapitalProjects()
				.getElement().getElementItems().size() - 1;
		tableModel.getBaseTable().setRowSelectionInterval(row, row);
		tableModel.getBaseTable().setRowVisible(row);
		tableModel.getBaseTable().requestFocusInWindow();

	}

	@Override
	protected String getNoTargetMessage() {
		// Shown when no target project is available; the user needs UNLIMITED data access on
		// targets.
		return "No target projects available\nYou must have UNLIMITED data access on potential target projects";
	}

	public RequestDataModel getDataModel() {
		// The cast holds because the constructor only takes a RequestDataModel.
		return (RequestDataModel)dataModel;
	}
}
