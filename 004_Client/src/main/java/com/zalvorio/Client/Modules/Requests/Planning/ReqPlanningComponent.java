/*
 * Builds the request planning screen. initialize creates a request details component and a views
 * component, places them as two tabs in a new tabbed pane at the centre, and registers a navigator
 * group of request sub-components. enter saves a dirty data model and reloads view selection lists
 * when flagged, then forwards enter to both tab components. initialize must run before enter,
 * because enter uses viewsComponent and projectDetailsComponent, which only initialize assigns
 * here.
 */
package com.zalvorio.Client.Modules.Requests.Planning;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Attributes.AttributesSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Description.DescriptionSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Events.EventsSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.GalleryLinks.GalleryLinksSubComponent;
import com.zalvorio.Client.Modules.Capital.Administration.Tasks.TasksSubComponent;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.Planning.PlanningComponent;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewsComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Chart.ReqChartSubComponent;
import com.zalvorio.Client.Modules.Requests.Administration.Priorities.ReqPrioritiesSubComponent;
import com.zalvorio.Client.UIComponents.Panel.JXTaskPaneGroup;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

public class ReqPlanningComponent extends PlanningComponent {

    public ReqPlanningComponent(Application application, CapitalPlanModule capitalPlanModule, CapitalPlanDataModel dm) {
        super(application, capitalPlanModule, dm);
    }

    /**
     * super.initialize() is not called; the inherited fields projectDetailsComponent,
     * viewsComponent and tabbedPane are all assigned here.
     */
    @Override
    public void initialize() {

        //Create the request details and views components
        projectDetailsComponent = new RequestDetailsComponent(getApplication(), getCapitalPlanModule(), getDataModel());
        projectDetailsComponent.initialize();

        // The views component gets the planning data model taken from the shared data model, while
        // the details component and the sub-components get the whole data model.
        viewsComponent = new ViewsComponent(getApplication(), getModule(), getDataModel().getPlanningDataModel(), new BorderLayout());
        viewsComponent.initialize();

        //Create new tabbed pane and new tabs for Views and Request Details
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.setFont(Application.getStandardFont());
        tabbedPane.setTabPlacement(JTabbedPane.TOP);

        //Add Views and Request Details tabs to new tabbedPane
        tabbedPane.add(getApplication().getLocalName("Views"), viewsComponent);
        // Views is tab index 0 and Request Details index 1; the setIconAt calls below rely on this
        // order.
        tabbedPane.add(getApplication().getLocalName("Request Details"), projectDetailsComponent);

        //Add icons to tabs
        tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_VIEWS_SMALL));
        tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.REQUEST_SMALL));

        //Add tabbedPane to the center of the planning component
        add(tabbedPane, BorderLayout.CENTER);

        // Registered after both tabs exist, with this component as the ChangeListener, so tab
        // switches reach its inherited stateChanged.
        tabbedPane.addChangeListener(this);

        //Add Request Details components to navigator
        JXTaskPaneGroup taskPaneGroup = addTaskPaneGroup("Request Details", getApplication().getImage(UIConstants.REQUEST_SMALL));
        addSubComponent(new DescriptionSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
        addSubComponent(new AttributesSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
        addSubComponent(new ReqPrioritiesSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
        addSubComponent(new GalleryLinksSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
        addSubComponent(new EventsSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
        addSubComponent(new TasksSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);

        addSubComponent(new ReqDetailReportSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
        addSubComponent(new ReqChartSubComponent(getApplication(), getModule(), getDataModel()), taskPaneGroup);
    }

    @Override
    public String getDisplayName() {
        return getApplication().getLocalName("Request Planning");
    }

    @Override
    public String getId() {
        return "Request Planning";
    }

    /**
     * Uses the PLAN image rather than the REQUEST_SMALL icon used for the tab and the navigator
     * group.
     */
    @Override
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.PLAN);
    }

    @Override
    public void enter() {
        //Save pending changes and reload view selections if needed
        if (getDataModel().isModelDirty() || getDataModel().isReloadViewSelectionList()) {
            getApplication().setCursorWait();
            if (getDataModel().isModelDirty()) {
                getApplication().setMessageBarMessage("Saving Plan Request module ...");
                getDataModel().save();
            }
            if (getDataModel().isReloadViewSelectionList()) {
                getApplication().setMessageBarMessage("Re-loading view selections...");
                getDataModel().updateViewSelectionLists();
                // Clearing the flag makes the next enter skip the reload unless something sets the
                // flag again.
                getDataModel().setReloadViewSelectionList(false);
            }
            getApplication().setCursorDefault();
            getApplication().setMessageBarReset();
        }

        // Both tab components are entered on every call, views first, whether or not anything was
        // saved.
        viewsComponent.enter();
        projectDetailsComponent.enter();
    }
}
