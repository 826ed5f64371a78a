/*
 * Shows a report for the current project, year and version in a report viewer, with a version
 * selector added to the inherited toolbar. enter saves pending data, fills the selector with the
 * allowed, viewable versions, registers this panel as responder for menu item 38 and loads the
 * report. Data-model events for the current project, year or version reload the report and refresh
 * component states. Menu item 38 prints whatever the viewer holds, and its enabled state follows
 * whether the last report run returned a print. exit removes the responder before the superclass
 * exit runs.
 */
package com.zalvorio.Client.Modules.Capital.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.FreeFormReports.FreeFormReportViewer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * Implements MenuResponder so that menuSelected receives menu item 38 once enter has registered
 * this panel for it.
 */
public class DetailReportPanel extends ProjectSelectorPanel implements MenuResponder {
	/**
	 * Refilled on every enter and disabled by setComponentStates while it holds no items.
	 */
	private SearchableComboBox versionsComboBox;

	/**
	 * Created in setupPanel and placed in the centre; loadReport fills it and menuSelected prints
	 * from it.
	 */
	private FreeFormReportViewer viewer;

	public DetailReportPanel(Application app, AdministrationWiredDataModel dataModel, Module module) {
		super(app, dataModel, module);
		createVersionComboBox();
	}

	protected void setupPanel() {
		super.setupPanel();
		this.viewer = new FreeFormReportViewer(getApplication(), null);
		this.add(viewer, BorderLayout.CENTER);
	}

	private void createVersionComboBox() {
		// Starts with an empty Vector, 200 wide and STD_COMPONENT_HEIGHT+4 tall; enter replaces
		// the items through setVector.
		this.versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, STD_COMPONENT_HEIGHT+4,
				new Vector());
		// A single segment of 200, the same width as the combo box itself, with the version icon
		// drawn in each row.
		MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer(getApplication(),
				new int[] { 200 }, versionsComboBox);
		renderer.setImage(getApplication().getImage(UIConstants.VERSION_SMALL));
		versionsComboBox.setRenderer(renderer);
		// Toolbar order is strut, label, strut, combo box, so the label sits directly to the left
		// of the selector.
		getToolBar().add(Box.createHorizontalStrut(2));
		// Label in front of the version selector
		JComponent label = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"), 50,
				STD_COMPONENT_HEIGHT+4, SwingConstants.RIGHT, false);
		getToolBar().add(label);
		getToolBar().add(Box.createHorizontalStrut(2));
		this.getToolBar().add(this.versionsComboBox);
		addWiredComponent(this.versionsComboBox, 99200);
	}

	protected void setComponentStates() {
		super.setComponentStates();
		// For example, if every version is filtered out in enter, the item count is 0 and the
		// selector is greyed out.
		this.versionsComboBox.setEnabled(this.versionsComboBox.getItemCount() > 0);
	}

	public void updateWiredComponents() {
		super.updateWiredComponents();
	}
	
	public void dataModelChanged(ActionEvent e) {
		// Lower-cased first, so "Current-Year" matches as well; any other command is ignored and
		// leaves the report as it is.
		String comm = e.getActionCommand().toLowerCase();
		if (comm.equals("current-project")
				|| comm.equals("current-year")
				|| comm.equals("current-version")) {
			loadReport();
			setComponentStates();
		}
	}

	public void exit() {
		// Undoes the registration made in enter, so that menu item 38 stops reaching this panel
		// once it is left.
		getModule().getMenuManager().removeMenuItemResponder(38);
		super.exit();
	}

	public void enter() {
		// pending data is saved before the report loads
		getDataModel().save();

		// Starts from every version in the model data set, copied into a new Vector that can be
		// edited safely.
		Vector<Version> versions = new Vector<Version>(getDataModel().getModelDataSet().getVersions());
		// When the mapping does not cover all versions, the list is replaced by the versions that
		// the capital version filter allows.
		if (!getDataModel().getModelDataSet().getMapping().isAllVersions()) {
			// only show the versions allowed by the capital version mapping
			CapitalVersionFilter filter = new CapitalVersionFilter(getDataModel().getModelDataSet().getMapping());
			versions = new Vector<Version>(filter.getVersionList());
		}
		// drop versions whose data isn't viewable
		for (Version version : new ArrayList<Version>(versions))
			if (!version.isDataViewable())
				versions.remove(version);
		
		// The selector is filled before super.enter runs, and the report loads last so that menu
		// item 38's state reflects this load.
		versionsComboBox.setVector(versions);
		super.enter();
		getModule().getMenuManager().addMenuItemResponder(38, this, false);
		loadReport();
	}

    /**
     * Loads the detail report for the current project, year and version.
     */
    private void loadReport(){
    	FreeFormReport capitalDetailReport = getDataModel().getCapitalDetailReport();
        Version version = getDataModel().getCurrentVersion();
        Year year = getDataModel().getCurrentYear();
		// The report gets a copy of the current project, not the project itself, and the
		// description template is set on that copy from the original.
		CapitalProject cp = new CapitalProject(getDataModel().getCurrentProject().cloneStripped());
		cp.getCapitalProjectInfo().
				setDescriptionTemplate(getDataModel().
				getCurrentProject().
				getCapitalProjectInfo().
				getDescriptionTemplate());
		// The params take a list, so the one project is wrapped in a single-element list.
		List<CapitalProject> projects = new ArrayList<CapitalProject>();
		projects.add(cp);
        ProjectDetailsReportParams params = new ProjectDetailsReportParams(version, year, projects);
        capitalDetailReport.setParams(params);
        // print may be null; the viewer is loaded with it anyway, and menu item 38 is enabled only
        // when a print came back.
        JasperPrint print = getDataModel().executeReport(capitalDetailReport);
        this.viewer.loadReport(print);
        this.getModule().getMenuManager().setMenuItemState(38, print!=null);
	}
	
    public void menuSelected(ActionEvent e, int id) {
		switch (id) {
			case 38 :
				try {
					// A failed print shows a message and logs the stack trace, leaving the panel
					// open and usable.
					this.viewer.printReport();
				} catch (Exception pe) {
					this.getApplication().Msg("Printing failed");
					pe.printStackTrace();
				}
				break;
            default :
                break;
		}
	}
}
