/*
 * Provides the system-admin screen for editing localized strings. initialize builds a toolbar with
 * a locale combo box above a BaseTable backed by LocalizationTableModel, and wires the combo to
 * that model so that picking a locale changes which translations are shown. enter loads data
 * through SystemAdminDataModel when the component is not yet locked, refreshes the combo, picks a
 * starting locale and pushes the lock state into the table model, where it gates row insertion and
 * deletion. exit and save release the lock through the data model, and setIsDirty marks the data
 * model's localization as updated.
 */
package com.zalvorio.Client.Modules.SystemAdmin.LocalizationComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.Modules.SystemAdmin.SystemAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.ClientServer.Data.Locale.XLocale;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class LocalizationComponent extends ModuleComponentBase {
    /**
     * Shared data model that supplies the locale list and the localization keys, and that performs
     * load, save and unlock.
     */
    private SystemAdminDataModel dm = null;
    private Module _module = null;

    private BaseTable localizationTable = null;
    /**
     * _isLocked is copied into the table model on each enter; _lockedBy feeds the LockedIndicator.
     */
    private boolean _isLocked = false;
    private String _lockedBy = "";
    private LockedIndicator lockedLabel = null;

	private SearchableComboBox localesCombo;

	public LocalizationComponent(Application application, Module module, SystemAdminDataModel dm, LayoutManager lm) {
		super(application, module, lm);
        this.dm = dm;
        this._module = module;
	}

	public void initialize() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        // The combo is filled from dm.getAvailableLocales(), so its indexes match that list, which
        // enter relies on when it selects by indexOf.
        localesCombo = ComponentFactory.createFixedSizeComboBox(300, 20, dm.getAvailableLocales());
        localesCombo.setFocusable(false);

        // Toolbar for locales combo
        JToolBar localesToolBar = new JToolBar();
        localesToolBar.setRollover(true);
        localesToolBar.setFloatable(false);

        localesToolBar.add(ComponentFactory.createRA(2, 25));
        localesToolBar.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Locales") + ' ', 75, 20, 4, false));
        localesToolBar.add(ComponentFactory.createRA(2, 25));
        localesToolBar.add(localesCombo);
        mainPanel.add(localesToolBar, BorderLayout.NORTH);

        JPanel tablePanel = new JPanel(new BorderLayout());
	    LocalizationTableModel tm = new LocalizationTableModel(getApplication(), dm, this);

        localizationTable = new BaseTable(tm);

        // The 2000 limits on columns 2 and 3 match the truncation in
        // LocalizationTableModel.setValueAt; column 1 gets no limit because it is read-only for
        // existing keys.
        localizationTable.setColumnInputLimit(0, 250);
        localizationTable.setColumnInputLimit(2, 2000);
        localizationTable.setColumnInputLimit(3, 2000);

        localizationTable.setRowHeight(20);
        localizationTable.setHeaderHeight(25);
        BaseTableAssembly localizationAssembly = new BaseTableAssembly(getApplication(), localizationTable);
        tablePanel.add(localizationAssembly, BorderLayout.WEST);
        localizationAssembly.setMenuManager(_module.getMenuManager());

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        this.add(mainPanel, BorderLayout.CENTER);
        
	    // Wires the combo with object id 0, the id that LocalizationTableModel.updateObject
	    // handles by switching the displayed locale.
	    new WiredComboBox(localesCombo, 0, tm);
	    localizationTable.setSelectedCell(0, 0);
	    localizationTable.requestFocusInWindow();
	}

	public void enter() {
        //--------- Data Model ---------
        if(!isLocked())
            dm.loadLocalizationComponent(this);

        //--------- User Interface ---------
        if(!isLocked()) {
            lockedLabel = new LockedIndicator(getLockedBy(), getApplication());
            this.add(lockedLabel, BorderLayout.NORTH);
        }

		super.enter();

        // The current selection is kept before updateForChangesToModel and restored afterwards,
        // because the combo's model may have changed.
        Object o = localesCombo.getSelectedItem();
		localesCombo.updateForChangesToModel();
		localesCombo.setEnabled(true);

		if(o != null) {
			localesCombo.setSelectedItem(o);
		}

		// When nothing is selected, the fallback order is the application's locale, then en_US,
		// then the first entry. Each match goes through indexOf and so through XLocale equality.
		// For example, with no match for the application locale but en_US at index 3, index 3 is
		// selected.
		if(localesCombo.getSelectedIndex() < 0) {
            XLocale xLocale = new XLocale(getApplication().getLocaleManager().getLocale(), "");
            int i = dm.getAvailableLocales().indexOf(xLocale);
            if(i >= 0) {
                localesCombo.setSelectedIndex(i);
            }
        }

        if(localesCombo.getSelectedIndex() < 0) {
            XLocale xLocale = new XLocale(new Locale("en", "US"), "");
            int i = dm.getAvailableLocales().indexOf(xLocale);
            if(i >= 0) {
                localesCombo.setSelectedIndex(i);
            }
        }

        if(localesCombo.getSelectedIndex() < 0 && dm.getAvailableLocales().size() > 0) {
            localesCombo.setSelectedIndex(0);
        }

		// An empty locale list leaves the combo disabled.
		if(dm.getAvailableLocales().isEmpty()) {
			localesCombo.setEnabled(false);
		}

        if(localizationTable != null) {
            localizationTable.getBaseTableModel().resetSort();
            // The lock state decides whether the table model allows inserting, deleting and
            // appending rows.
            localizationTable.getBaseTableModel().setIsLockedForUpdate(_isLocked);
            localizationTable.getBaseTableModel().fireTableDataChanged();
            if(localizationTable.getSelectedColumn() < 0 || localizationTable.getSelectedRow() < 0) {
                localizationTable.setSelectedCell(0, 0);
            }
            localizationTable.requestFocusInWindow();
        }
	}

	public void endEditing() {
        // Discards the open edit, whereas exit calls endEdit.
        localizationTable.cancelEdit();
    }

	public void exit() {
        if(localizationTable != null) {
            localizationTable.endEdit();
        }

        // A dirty component keeps its lock on exit, so the lock stays until save releases it.
        if(!isDirty() && isLocked()) {
            dm.unlockLocalizationComponent();
            setLocked(false);
        }

        //--------- User Interface ---------
        if(lockedLabel != null) {
            this.remove(lockedLabel);
            lockedLabel = null;
        }

		super.exit();
	}
    
	public String getDisplayName() {
		return getApplication().getLocalName("Localization");
	}

    public String getId() {
        return "Localization";
    }

	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.SYSADMIN_LOCALIZATION);
	}

	public void menuSelected(ActionEvent e, int actionId) {
	}

	/**
	 * Returns false when the data model save fails; the dirty flag is cleared only on
	 * success.
	 */
	public boolean save() {
        if(!isDirty())
            return true;

        boolean ret = dm.saveLocalizationComponent();

	    if(ret)
            setIsDirty(false);

        // The lock is released after a successful save only when this component is not the
        // selected one.
        if(ret && !isSelected())
            unLock();

        return ret;
    }

    public void setIsDirty(boolean state) {
        super.setIsDirty(state);

        // Only a true state is passed on, so clearing the dirty flag never resets the data model's
        // updated flag.
        if(state) {
            dm.setIsLocalizationUpdated(true);
        }
    }

    public void setLockedBy(String lockedBy) {
        this._lockedBy = lockedBy;
    }

    public void setLocked(boolean isLocked) {
        this._isLocked = isLocked;
    }

    public String getLockedBy() {
        return _lockedBy;
    }

    public boolean isLocked() {
        return _isLocked;
    }
    
    /**
     * Releases the lock in the data model and clears the local flag, in that order.
     */
    private void unLock() {
        dm.unlockLocalizationComponent();
        setLocked(false);
    }
}
