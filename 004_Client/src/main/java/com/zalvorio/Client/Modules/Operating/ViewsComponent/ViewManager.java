package com.zalvorio.Client.Modules.Operating.ViewsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.Journal.JournalPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalSelectionState;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Interfaces.OpsProcess;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.TreeMap;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ViewManager extends JPanel implements DataModelListener {

    /**
     * Keyed by version; a version holds at most one panel at a time, either a view or a journal,
     * never both.
     */
    private Application application;
    private ViewsComponent viewsComponent;
    private OperatingDataModel dm;
    private CardLayout stackController;
    private TreeMap<Version, ViewJournalPanel> loadedVersions = new TreeMap<Version, ViewJournalPanel>();
    /**
     * Null until the first showView and again after the shown panel is removed; every caller
     * checks for null before using it.
     */
    private ViewJournalPanel currentViewPanel;

    /**
     * Manages the open views and journals as a deck of cards, one per version, and keeps the selection state
     * across journal and view flips.
     * 
     * @param application
     * @param viewsComponent
     * @param dm
     */
    public ViewManager(Application application, ViewsComponent viewsComponent, OperatingDataModel dm) {
        super();
        this.application = application;
        this.viewsComponent = viewsComponent;
        this.dm = dm;

        // The manager listens to the data model for its whole life; nothing in this class ever
        // removes the listener.
        dm.addDataModelListener(this);

        stackController = new CardLayout();
        setLayout(stackController);

        // Initialize with a blank view for when the app loads
        add(new ViewPanel(application, null, viewsComponent, dm), "");

    }

    /**
     * Adds a new version to the card layout, and brings that view to the front.
     * 
     * @param version
     */
    public void addView(Version version) {

        // An already loaded version is only brought to the front, even if its loaded panel is a
        // journal and not a view.
        if (loadedVersions.containsKey(version)) {
            showView(version);
        } else {
            ViewPanel viewPanel = new ViewPanel(application, version, viewsComponent, dm);
            loadedVersions.put(version, viewPanel);
            add(viewPanel, version.getVersionId());
            // The panel is shown before its stored selection state is applied, so enter runs with
            // the default selection.
            showView(version);

            // Restore any stored selection state for this version
            ViewJournalSelectionState selectionState = dm.getSelectionState(version);
            if (selectionState != null) {
                viewPanel.setSelectionState(selectionState);
            }
        }
    }

    /**
     * Adds a journal for the version to the card layout, and brings it to the front.
     * 
     * @param version
     */
    public void addJournal(Version version) {

        if (loadedVersions.containsKey(version)) {
            showView(version);
        } else {
            // Stored selection state for this version, if any
            ViewJournalSelectionState selectionState = dm.getSelectionState(version);

            // A journal takes its stored selection state when it is built, unlike a view, which
            // receives it after it is shown.
            JournalPanel jpanel = new JournalPanel(application, version, viewsComponent, dm, selectionState);
            loadedVersions.put(version, jpanel);
            add(jpanel, version.getVersionId());
            showView(version);

        }
    }

    /**
     * Shows the selected full version.
     * 
     * @param version
     */
    public void showView(Version version) {

        // Editing is ended and menus released before the current panel exits, so no edit or menu
        // responder outlives the panel it belongs to.
        endEditing(); // exit any editing youre currently in

        // Remove any existing menu items before showing the selected version
        releaseMenus();

        // Leave the panel currently shown
        if (currentViewPanel != null) {
            currentViewPanel.exit();
        }

        // If version is open at the moment
        if (loadedVersions.containsKey(version)) {
            // Show this version's view
            stackController.show(this, version.getVersionId());
        } else { // Add a full view for this version and show it
            // addView calls showView again after registering the version, so exit, menu release
            // and enter run twice on this path; the second pass finds the version loaded.
            addView(version);
        }

        // The version is in loadedVersions at this point on both branches, so enter is never
        // called on null.
        currentViewPanel = loadedVersions.get(version);
        currentViewPanel.enter();

        // And lets make sure we get key focus to make menus work
        this.requestFocusInWindow();

    }

    public void removeView(Version version) {
        removeView(version, true);
    }

    /**
     * Removes a view (full or journal) from the deck-of-cards and also the associated loadedVersion
     * 
     * @param version
     */
    public void removeView(Version version, boolean resetSelectionStates) {

        if (resetSelectionStates) {
            // The reset clears the stored selection states of all versions, not only the one being
            // removed.
            dm.resetSelectionStates();
        }

        if (loadedVersions.containsKey(version)) {

            // Remove any existing menu items attached to this view before we assign the new view
            releaseMenus();

            ViewJournalPanel vpanel = loadedVersions.get(version);
            // The card is taken out of the layout before exit and close run, then the map entry is
            // dropped, so the map and the deck stay in step.
            remove(vpanel);
            vpanel.exit();
            vpanel.close();
            loadedVersions.remove(version);

            // A removed current panel leaves no card chosen explicitly; the layout falls back to
            // whatever card is left, and currentViewPanel stays null until the next showView.
            if (currentViewPanel == vpanel) {
                currentViewPanel = null;
            }

        }
    }

    /**
     * Removes every full view and journal from the deck of cards and resets all selection states.
     */
    public void removeAllViews() {

        // Reset selections everywhere for the set of versions
        dm.resetSelectionStates();

        // Remove all panels
        removeAll();

        // removeAll has already emptied the deck, so these panels only get their exit and close
        // calls here.
        for (ViewJournalPanel vp : loadedVersions.values()) {
            vp.exit();
            vp.close();
        }

        loadedVersions.clear();
        currentViewPanel = null;

        releaseMenus();
    }

    @Override
    /**
     * Requests keyboard focus to the currently visible view
     */
    public boolean requestFocusInWindow() {
        if (currentViewPanel == null) {
            return false;
        }

        return currentViewPanel.requestFocusInWindow();
    }

    public void endEditing() {
        if (currentViewPanel == null) {
            return;
        }

        currentViewPanel.endEditing();
    }

    private void releaseMenus() {
        // These ids must match the responders that the view and journal panels register;
        // ViewsComponent.exit releases the same set.
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(32);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(33);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(34);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(126);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(36);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(35);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(133);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(38);
        viewsComponent.getModule().getMenuManager().removeMenuItemResponder(47);
    }

    private void reloadView(Version version) {

        // Don't reload if the version is not known
        if (loadedVersions.get(version) == null) {
            return;
        }

        // Reload the view
        loadedVersions.get(version).reloadData();
    }

    @Override
    public void dataModelChanged(ActionEvent e) {

        // e.getActionCommand() gives the name of the event that caused the firing of the DataModelEvent
        // e.getSource() is the source of the change

        if (e.getActionCommand().equals("processcomplete")) {
            // Id 0 ignores the event; id 1 reloads every loaded version except the one shown; any
            // other id reloads all of them.
            if (e.getID() == 0) {
                return;
            }

            // Process completed on a model or another version
            for (Version version : loadedVersions.keySet()) {

                // This test does not depend on the loop variable, so every pass takes the same
                // branch; only the version filter changes.
                if (!(e.getSource() instanceof OpsProcess)) {
                    // The event was not from an OpsProcess so reload all views, skipping the current one for event id 1
                    if (e.getID() == 1) {
                        if (currentViewPanel != null && currentViewPanel.getVersion() != null) {
                            // Reload all OTHER views apart from the currently shown one
                            Version selectedVersion = currentViewPanel.getVersion();
                            if (version.equals(selectedVersion)) {
                                continue;
                            }
                        }
                    }

                    reloadView(version);
                }

                if (e.getSource() instanceof OpsProcess) {
                    // Refresh any journal or view of the version the process that fired this event ran on
                    Version opsv = ((OpsProcess) e.getSource()).getVersionClassYear().getVersion();

                    // Only the version the process ran on is reloaded; other loaded versions keep
                    // their data.
                    if (opsv.equals(version)) {
                        // Seen a process carried out on an already loaded classyear/version
                        reloadView(version);
                    }
                }

            }

        }

        if (e.getActionCommand().equals("closeviews")) {
            viewsComponent.closeAllVersions(true);
        }

        if (e.getActionCommand().equals("updateviewselections")) {
            for (ViewJournalPanel vp : loadedVersions.values()) {
                // Tell the views to update their panels and selection lists after changes to versions
                vp.updateForChangesToSelectionLists();
            }
        }
    }

}
