/*
 * Two labelled SearchableComboBoxes, for year and version, laid out in a 2x2 SpringLayout grid.
 * setInitPosition fills them from the data model, offering only data-viewable versions, and
 * reloads the model when the stored selection is missing. actionPerformed handles a user's change:
 * it asks the module to reload, reverts the combo if that fails, otherwise records the new
 * selection in the data model, and then notifies every registered listener. The data model is
 * registered as the first listener.
 */
package com.zalvorio.Client.Modules.Salary.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Drop down client panel allowing a user to select between the loaded years,
 * and the viewable versions for those years. Tracks the currently selected
 * year/version pair. Does not have the ability to change the editability of version and year; this
 * functionality must be enabled via the setYearVersionState method.
 */
public class YearVersionPanel extends JPanel implements ActionListener {
  private Application application;
  private SalaryPlanModule module;
  private SalaryPlanDataModel dm;
  
  private SearchableComboBox yearComboBox;
  private SearchableComboBox versionComboBox;
  private Vector<YearVersionListener> yearVersionListeners = new Vector<YearVersionListener>();
  
  public YearVersionPanel(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
    this.application = application;
    this.module = module;
    this.dm = dm;

    initialize();
    
    // Registering the data model means it receives every yearVersionChanged notification this
    // panel sends.
    addYearVersionListener(dm);
  }
  
  private void initialize() {
    JLabel yearLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Year") + " ", 65, 20, 11, false);
   
    // Both combos start empty; setInitPosition must run before they offer any choices.
    yearComboBox = ComponentFactory.createFixedSizeComboBox(65, 20, new Vector());
    yearComboBox.setMaximumSize(new Dimension(400, 20));
    
    JLabel versionLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("Version") + " ", 65, 20, 11, false);
 
    versionComboBox = ComponentFactory.createFixedSizeComboBox(143, 20, new Vector());
    versionComboBox.setMaximumSize(new Dimension(400, 20));
    versionComboBox.setWidePopup(true);
    versionComboBox.setPopupWidth(250);
    
    setLayout(new SpringLayout());
    
    add(yearLabel);
    add(yearComboBox);
    add(versionLabel);
    add(versionComboBox);
    
    // Two rows of label plus combo, with no outer padding and 2-pixel gaps between cells.
    SpringUtilities.makeCompactGrid(this, 2, 2, 0, 0, 2, 2);
  }
  
  /**
   * Initializes the selected year/version pair, by scanning which versions are viewable,
   * setting the initial state of the combo selection boxes, and reloading the data model
   * when the current selection is not available.
   */
  public void setInitPosition() {
    boolean loadModelNeeded = false;
    
    if (dm.getYears().indexOf(dm.getSelectedYear()) < 0) {
      loadModelNeeded = true;
    }
    
    // The listener is detached while the items and selection are set, so these programmatic
    // changes do not go through actionPerformed and trigger a reload.
    yearComboBox.removeActionListener(this);
    yearComboBox.setVector(dm.getYears());
    yearComboBox.setSelectedItem(dm.getSelectedYear());
    yearComboBox.addActionListener(this);
    
    versionComboBox.removeActionListener(this);
    
    Vector<SalaryPlanVersion> viewableVersions = new Vector<SalaryPlanVersion>();
    
    // Versions that are not data-viewable are left out of the combo entirely.
    for (SalaryPlanVersion spv : dm.getVersions()) {
      if (!spv.getVersion().isDataViewable())
        continue;
      else
        viewableVersions.add(spv);
    }
    
    // Example: if the model's selected version is not viewable, it is missing from this list, so
    // the model is reloaded below.
    if (viewableVersions.indexOf(dm.getSelectedVersion()) < 0) {
      loadModelNeeded = true;
    }
    
    versionComboBox.setVector(viewableVersions);
    versionComboBox.setSelectedItem(dm.getSelectedVersion());
    versionComboBox.addActionListener(this);  
    
    if (loadModelNeeded) {
      // The pair is read back from the combos rather than the model, so the reload uses whatever
      // the combos actually ended up selecting.
      SalaryPlanYear year = (SalaryPlanYear)yearComboBox.getSelectedItem();
      SalaryPlanVersion version = (SalaryPlanVersion)versionComboBox.getSelectedItem();
      
      // This reloads through the data model directly, not through module.reloadModel, and then
      // notifies listeners, the model included.
      dm.loadModel(year, version, dm.getElementMapping());
      
      for (YearVersionListener l : yearVersionListeners) {
        l.yearVersionChanged(year, version);
      }
    }
  }
  
  /**
   * This is the only method here that enables or disables the combos.
   */
  public void setYearVersionState(boolean enableYear, boolean enableVersion) {
    yearComboBox.setEnabled(enableYear);
    versionComboBox.setEnabled(enableVersion);
  }
  
  public void addYearVersionListener(YearVersionListener l) {
    yearVersionListeners.add(l);
  }
  
  public void removeYearVersionListener(YearVersionListener l) {
    yearVersionListeners.remove(l);
  }
  
  public SalaryPlanYear getSelectedYear() {
    // An index of -1 means nothing is selected, and then null is returned.
    if (yearComboBox.getSelectedIndex() >=0)
      return (SalaryPlanYear)yearComboBox.getSelectedItem();
    else
      return null;
  }
  
  public SalaryPlanVersion getSelectedVersion() {
    if (versionComboBox.getSelectedIndex() >=0)
      return (SalaryPlanVersion)versionComboBox.getSelectedItem();
    else
      return null;
  }
  
  public void setSelectedYear(SalaryPlanYear year) {
    // A null year, or one not in the combo's list, is ignored silently.
    if (year != null && yearComboBox.getVector().contains(year)) {
      yearComboBox.setSelectedItem(year);
    }
  }
  
  public void setSelectedVersion(SalaryPlanVersion version) {
    if (version != null && versionComboBox.getVector().contains(version)) {      
      versionComboBox.setSelectedItem(version);
    }
  }
  
  /**
   * Action handler for combo box.  Catches change event, and triggers a cube change.
   * @param e
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == yearComboBox) {
      SalaryPlanYear selectedYear = (SalaryPlanYear)yearComboBox.getSelectedItem();
      
      // Choosing the year that is already selected does nothing, with no reload and no
      // notification.
      if (dm.getSelectedYear().equals(selectedYear)) return;

      if (!module.reloadModel(selectedYear, dm.getSelectedVersion(), dm.getElementMapping())) {
        // Reverting to the model's year means any event this raises hits the equality check above
        // and returns.
        yearComboBox.setSelectedItem(dm.getSelectedYear());
        return;
      }
      // The model's selection changes only after a successful reload.
      dm.setSelectedYear(selectedYear);
    }
    
    if (e.getSource() == versionComboBox) {
      SalaryPlanVersion selectedVersion = (SalaryPlanVersion)versionComboBox.getSelectedItem();
      
      if (dm.getSelectedVersion().equals(selectedVersion)) return;
      
      if (!module.reloadModel(dm.getSelectedYear(), selectedVersion, dm.getElementMapping())) {
        versionComboBox.setSelectedItem(dm.getSelectedVersion());
        return;
      }
      dm.setSelectedVersion(selectedVersion);
    }
    
    // Example: changing the year from 2023 to 2024 with version V1 runs reloadModel(2024, V1,
    // mapping); if that succeeds, the model's year becomes 2024 and every listener receives (2024,
    // V1).
    for (YearVersionListener l : yearVersionListeners) {
      l.yearVersionChanged((SalaryPlanYear)yearComboBox.getSelectedItem(), (SalaryPlanVersion)versionComboBox.getSelectedItem());
    }
  }
}
