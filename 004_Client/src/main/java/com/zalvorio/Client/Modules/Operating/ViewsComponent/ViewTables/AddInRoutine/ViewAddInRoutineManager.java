/*
 * Offers the add-in routines that fit the view in a balance table and runs the one the user picks.
 * Routines that are on the operations menu, are executable and share the view's class outline are
 * listed in a popup under the add-in button, and each item carries its routine. Picking one runs
 * it with its version and year swapped for the table's and with the view's row keys as run-time
 * keys. The routine's own version, year and flags are restored afterwards.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.AddInRoutine;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewData;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ViewAddInRoutineManager implements ActionListener {

    private Application application;
    private ViewBalanceTableModel tableModel;
    private OperatingDataModel dataModel;
    private JButton addInRoutineButton;

    public ViewAddInRoutineManager(Application application, ViewBalanceTableModel tableModel, OperatingDataModel dataModel, JButton addInRoutineButton) {

        this.application = application;
        this.tableModel = tableModel;
        this.dataModel = dataModel;
        this.addInRoutineButton = addInRoutineButton;
    }

    public boolean canExecuteAddInRoutine() {
        // With no expanded rows it returns false before the routine list is built.
        if (tableModel.getExpandedRows().size() <= 0)
            return false;
        return getExecutableAddInRoutines().size() > 0;
    }

    public Vector<AddInRoutine> getExecutableAddInRoutines() {

        Vector<AddInRoutine> addInRoutines = dataModel.getModelAdminDataModel().getAddInRoutineSet().getAddInRoutines();
        Vector<AddInRoutine> executableAddInRoutines = new Vector<>();

        for (AddInRoutine addInRoutine : addInRoutines) {
            // All three tests must pass; for example, a routine that is executable but not on the
            // operations menu is left out.
            if (addInRoutine.isOnOperationsMenu()
                    && addInRoutine.isExecutable()
                    && addInRoutine.getVersionClassYear().getClassOutline().equals(tableModel.getView().getClassOutline()))
                executableAddInRoutines.add(addInRoutine);
        }
        return executableAddInRoutines;
    }

    public void executeAddInRoutine() {

        JPopupMenu popupMenu = new JPopupMenu();
        for (AddInRoutine addInRoutine : getExecutableAddInRoutines())
            popupMenu.add(createMenuItem(addInRoutine, popupMenu));

        // An empty popup is never shown; otherwise it opens 20 pixels right of and below the
        // button's top-left corner.
        if (popupMenu.getComponentCount() > 0)
            popupMenu.show(addInRoutineButton, 20, 20);
    }

    protected JMenuItem createMenuItem(AddInRoutine addInRoutine, JPopupMenu popup) {

        // The item subclass keeps the routine so actionPerformed can get it back from the event
        // source.
        JMenuItem menuItem = new AddInRoutineMenuItem(addInRoutine);
        menuItem.setText(addInRoutine.getAddInRoutineId());
        menuItem.setIcon(application.getImage(UIConstants.ADD_IN_ROUTINE_SMALL));
        menuItem.setFont(com.zalvorio.Client.Application.getStandardFont());

        menuItem.addActionListener(this);

        popup.add(menuItem);

        return menuItem;
    }

    public void actionPerformed(ActionEvent e) {

        if (e.getSource() instanceof AddInRoutineMenuItem) {

            AddInRoutine addInRoutine = ((AddInRoutineMenuItem) e.getSource()).getAddInRoutine();
            // The clicked menu item becomes the trigger handed to the run-time parameter step.
            executeAddInRoutine(addInRoutine, (JComponent) e.getSource());
        }
    }

    /**
     * Runs the routine against the view's version, year and keys, then restores
     * the routine's own settings.
     */
    private void executeAddInRoutine(final AddInRoutine addInRoutine, final JComponent trigger) {

        // The routine's own version and year are saved first so that both exits can restore them
        // after the temporary swap below.
        Version version = addInRoutine.getVersionClassYear().getVersion();
        Year year = addInRoutine.getVersionClassYear().getYear();
        addInRoutine.getVersionClassYear().setVersion(tableModel.getClonedVersion());
        addInRoutine.getVersionClassYear().setYear(tableModel.getSelectedYear());

        // Unstripped keys are attached for the parameter step; they are replaced with stripped
        // ones before execution.
        addInRoutine.setKeysFromView(getCurrentViewKeys(false));

        addInRoutine.setRunTimeKeys(true);
        addInRoutine.setFromWithinView(true);
        // A false result ends the run before anything is saved or executed, undoing every change
        // made to the routine so far.
        if (!dataModel.getModelAdminDataModel().processAddInRoutineRunTimeParameters(addInRoutine, trigger)) {
            addInRoutine.getVersionClassYear().setVersion(version);
            addInRoutine.getVersionClassYear().setYear(year);
            addInRoutine.setRunTimeKeys(false);
            addInRoutine.setKeysFromView(null);
            addInRoutine.setFromWithinView(false);
            return;
        }

        application.repaintAppPanelNow();

        // The glass pane stays visible while saving and running and is hidden again at the end.
        application.getAppFrame().getGlassPane().setVisible(true);
        // The data model is saved and marked dirty before the routine executes.
        dataModel.save();
        dataModel.setModuleIsDirtyFlag();

        addInRoutine.setKeysFromView(getCurrentViewKeys(true));
        dataModel.getModelAdminDataModel().executeAddInRoutine(addInRoutine, false);

        addInRoutine.setRunTimeKeys(false);
        addInRoutine.setKeysFromView(null);
        addInRoutine.getVersionClassYear().setVersion(version);
        addInRoutine.getVersionClassYear().setYear(year);
        addInRoutine.setFromWithinView(false);
        addInRoutine.setResetProjectInfo(false);

        application.getAppFrame().getGlassPane().setVisible(false);
    }

    /**
     * Collects the cell keys of all balance rows of the current view.
     */
    private CellData getCurrentViewKeys(boolean clone) {

        // Rows come from the view data of the table's version, while the returned CellData is
        // built with the cloned version, cloned class outline and current year.
        ViewData data = tableModel.getDataModel().getData(tableModel.getVersion());
        ArrayList<CellKey> keys = new ArrayList<CellKey>();
        CellKey cellKey;

        // Keys are added in row order; with no balance rows the CellData gets an empty key list.
        for (ViewDataRow row : data.getBalanceRows()) {

            cellKey = row.getCellItem().getCellKey();

            // With clone true, each key is replaced by the result of cloneStripped instead of the
            // row's own key.
            if (clone)
                cellKey = cellKey.cloneStripped();

            keys.add(cellKey);
        }

        CellData cellData = new CellData(tableModel.getClonedVersion(), tableModel.getClonedClassOutline(), tableModel.getCurrentYear());

        cellData.addCellKeys(keys);

        return cellData;
    }

    private class AddInRoutineMenuItem extends JMenuItem {

        private AddInRoutine addInRoutine;

        public AddInRoutineMenuItem(AddInRoutine addInRoutine) {

            this.addInRoutine = addInRoutine;
        }

        public AddInRoutine getAddInRoutine() {
            return addInRoutine;
        }
    }
}
