package com.zalvorio.Client.Modules.Operating.ViewsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Interfaces.FocusableOnShow;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.OperatingComponentBase;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewJournalSelectionState;
import com.zalvorio.Client.UIComponents.Misc.MenuSplitter;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ViewsComponent extends OperatingComponentBase implements VersionEventListener, FocusableOnShow, DataModelListener {

    private OperatingDataModel dm;

    private VersionNavigator versionNavigator;
    private MenuSplitter menuSplitter;
    private ViewManager viewManager;
    private DataTransferManager dataTransferManager;

    public ViewsComponent(Application application, Module module, OperatingDataModel dm, LayoutManager lm) {
        super(application, module, lm);

        this.dm = dm;

    }

    @Override
    public void initialize() {
        super.initialize();

        removeAll();

        // The second argument sets the splitter size and the third its mode; both go unchanged to
        // MenuSplitter.
        menuSplitter = new MenuSplitter(getApplication(), 230, true);

        // If the screen width is higher than some nominal amount we automatically open the navigator pinned
        boolean pin = false;
        // For example, a frame 1024 pixels wide opens the navigator pinned, while one exactly 800
        // pixels wide leaves it unpinned.
        if (getApplication().getAppFrame().getSize().width > 800) {
            pin = true;
        }

        menuSplitter.setPinned(pin);
        add(menuSplitter, BorderLayout.CENTER);

        viewManager = new ViewManager(getApplication(), this, dm);
        menuSplitter.add(viewManager, "bottom");

        // Add a single version navigator for this module
        versionNavigator = new VersionNavigator(getApplication());
        menuSplitter.addMenuComponent(versionNavigator);

        versionNavigator.addVersionEventListener(this);
    }

    @Override
    public boolean requestFocusInWindow() {
        if (viewManager != null) {
            return viewManager.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    /**
     * Called when entering the module.
     */
    @Override
    public void enter() {
        // These four responders belong to the component and are released again in exit; the view
        // ids are managed by ViewManager.
        getModule().getMenuManager().addMenuItemResponder(168, this, true);
        getModule().getMenuManager().addMenuItemResponder(170, this, true);
        getModule().getMenuManager().addMenuItemResponder(270, this, true);
        getModule().getMenuManager().addMenuItemResponder(271, this, true);

        // When a navigator reload is flagged, all versions are closed before the tree is rebuilt,
        // so no panel points at a version that is no longer there.
        if (dm.isReloadNavigator()) {
            // Close all open versions
            versionNavigator.closeAllVersions(true);
            // Re-initialize the version navigator
            enterModule();
        }

        if (viewManager != null) {
            // Force focus if not already there
            viewManager.requestFocusInWindow();
        }

        // This should be at the END
        super.enter();
    }

    @Override
    public boolean canExit() {
        return super.canExit();
    }

    /**
     * Removes the menu items attached by this component.
     */
    @Override
    public void exit() {
        // Remove general menu items
        getModule().getMenuManager().removeMenuItemResponder(170);
        getModule().getMenuManager().removeMenuItemResponder(168);
        getModule().getMenuManager().removeMenuItemResponder(270);
        getModule().getMenuManager().removeMenuItemResponder(271);

        // Unhook view/journal specific menu items
        getModule().getMenuManager().removeMenuItemResponder(32);
        getModule().getMenuManager().removeMenuItemResponder(33);
        getModule().getMenuManager().removeMenuItemResponder(34);
        getModule().getMenuManager().removeMenuItemResponder(126);

        getModule().getMenuManager().removeMenuItemResponder(36);
        getModule().getMenuManager().removeMenuItemResponder(133);

        getModule().getMenuManager().removeMenuItemResponder(47);
        getModule().getMenuManager().removeMenuItemResponder(38);

        // This should be at the END
        super.exit();
    }

    @Override
    public void abandon() {
        // Each step below runs whatever the one before it returned; the views are closed last,
        // after their data has been dropped.
        getApplication().setMessageBarMessage("Unlocking and abandoning data...");
        getApplication().setCursorWait();

        // Unlock the data
        dm.unlockData();

        // Release version cache
        dm.releaseCache();

        // Release transactions data
        dm.removeTransactions();

        // Clear journal dirty flags
        dm.resetDirtyJournals();

        // Clear notes
        dm.clearNotes();

        // Set the module dirty flag
        dm.setModuleIsDirtyFlag();

        // Close all views
        versionNavigator.closeAllVersions(true);

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();

    }

    /**
     * Asks whether to save a dirty version before it is closed.
     */
    @Override
    public boolean canClose(Version version) {
        // Not dirty, no save needed so we can close straight away
        if (!dm.isDirty(version)) {
            return true;
        }

        // Ask whether to save the dirty version
        int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), getApplication().getLocalName("Save ") + version
              + " " + getApplication().getLocalName("?"), getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE, getImageIcon());

        // Repaint now so the closed dialog disappears from the screen
        getApplication().repaintAppPanelNow();

        // Cancelled?
        if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
            return false;
        }

        // No to save, remove all transactions and revert journal data to the data model back to original
        if (ret == JOptionPane.NO_OPTION) {
            dm.removeTransactions(version);
            dm.resetDirtyJournals(version);
            // Notes are cleared for the whole model here, not only for this version.
            dm.clearNotes();
            return true;
        }

        // Save the data and close...
        getApplication().setMessageBarMessage("Saving data...");
        getApplication().setCursorWait();

        // Save transactions, journals and notes
        boolean b = dm.saveTransactions(version) && dm.saveJournals(version) && dm.saveNotes();

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();

        return b;
    }

    @Override
    /**
     * Ends any editing in the current view
     */
    public void endEditing() {
        if (viewManager != null) {
            viewManager.endEditing();
        }

    }

    /**
     * Called when actually entering the module.
     */
    public void enterModule() {
        getApplication().setCursorWait();
        getApplication().setMessageBarMessage("Loading versions...");
        loadVersions();
        getApplication().setMessageBarReset();
        getApplication().setCursorDefault();

        menuSplitter.expand(); // Show the navigator
    }

    /**
     * Called on exit of the module.
     */
    public void exitModule() {
        closeAllVersions(true);
    }

    public void closeAllVersions(boolean notify) {
        versionNavigator.closeAllVersions(notify);
    }

    /**
     * Loads the versions and hands their tree to the navigator.
     */
    private void loadVersions() {
        // Load the versions
        dm.loadVersions();

        // Load the addin routines needed to maintain versions
        dm.getModelAdminDataModel().loadAddInRoutines();

        // Add tree structure/diagram for this model's versions
        NavigatorTree tree = dm.getVersionSet().getNavigatorTree();

        versionNavigator.setTree(tree);

    }

    @Override
    public String getDisplayName() {
        return getApplication().getLocalName("Views");
    }

    @Override
    public String getId() {
        return "Operating - Views";
    }

    @Override
    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.CLASS_VIEWS);
    }

    @Override
    public void menuSelected(ActionEvent e, int actionId) {

        switch (actionId) {

        case 168:
            if (versionNavigator != null) {
                versionNavigator.getFoldersDiagram().expandAll();
            }
            break;
        case 170:
            if (versionNavigator != null) {
                versionNavigator.getFoldersDiagram().collapseAll();
            }
            break;
        case 270:
            getDataTransferManager().transferDataToExcel();
            break;
        case 271:
            getDataTransferManager().transferDataFromExcel();
            break;
        default:
            break;
        }

    }

    @Override
    public boolean save() {
        return true;
    }

    public void setIsDirty() {
        getModule().setIsDirty(true);
    }

    /**
     * Event notification from the VersionNavigator about an action on a version.
     */
    @Override
    public void actionPerformed(Version version, String action) {

        // Register desire to collapse panel if not pinned
        if (action.equals("view") || action.equals("journal") || action.equals("activate")) {
            // The navigator collapses only for actions that bring a panel to the front; close
            // leaves it open.
            menuSplitter.collapseIfNotPinned();
        }

        // List selections
        if (action.equals("view")) {
            openView(version);
        }

        // Journal
        if (action.equals("journal")) {
            openJournal(version);
        }

        // Activate a journal in a tab
        if (action.equals("activate")) {
            viewManager.showView(version);
        }

        // Closed active version (journal or view)
        if (action.equals("close")) {
            // The order matters: the locks go first, then the version is closed, then the panel is
            // removed.
            closeViewJournal(version, true); // True, reset selections and close views...
        }

    }

    private void openView(Version version) {

        getApplication().setMessageBarMessage("Loading view definitions / selections...");
        getApplication().setCursorWait();

        // Reload version data to get selections, then add the view to the view manager
        dm.getVersionData().remove(version); // Remove cached version data
        dm.loadViews(version);
        viewManager.addView(version);

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
    }

    private void openJournal(Version version) {

        getApplication().setMessageBarMessage("Loading journals...");
        getApplication().setCursorWait();

        dm.getJournalData().remove(version); // Remove cached journal data
        viewManager.addJournal(version);

        getApplication().setCursorDefault();
        getApplication().setMessageBarReset();
    }

    private void closeViewJournal(Version version, boolean resetSelectionState) {

        // Remove any locks set up for this version
        dm.unlockData(version);

        // Close the version
        dm.closeVersion(version);

        // Remove the view/journal for the selected version from the viewmanager
        viewManager.removeView(version, resetSelectionState);

    }

    @Override
    public void dataModelChanged(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase("saveeditfailed")) {
            // A save edit failed
            Version version = (Version) e.getSource();
            // Bring the panel of this version to the front
            viewManager.showView(version);
        }

    }

    public DataTransferManager getDataTransferManager() {
        // The manager is created lazily on the first Excel transfer and then reused.
        if (dataTransferManager == null) {
            dataTransferManager = new DataTransferManager(getApplication(), dm);
        }
        return dataTransferManager;
    }

    /**
     * Flip from a view to a journal, using the selection state provided.
     * 
     * @param version
     * @param jvState
     */
    public void flipToJournal(Version version, ViewJournalSelectionState jvState) {
        // If the user cancels or the save fails, the flip stops and the current panel stays open.
        if (!canClose(version)) {
            return;
        }

        // Close without resetting the selection states
        closeViewJournal(version, false);
        // The state is stored before the journal is built, so the new journal reads the provided
        // selections.
        dm.setSelectionState(version, jvState);
        openJournal(version);
    }

    /**
     * Flip from a journal to a view, without resetting any selections.
     * 
     * @param version
     * @param jvState
     */
    public void flipToView(Version version, ViewJournalSelectionState jvState) {
        if (!canClose(version)) {
            return;
        }

        // Close without resetting the selection states
        closeViewJournal(version, false);
        // The state is stored before the view is built, so addView applies the provided
        // selections.
        dm.setSelectionState(version, jvState);
        openView(version);
    }

}
