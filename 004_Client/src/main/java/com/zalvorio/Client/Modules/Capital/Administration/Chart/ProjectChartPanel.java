/*
 * Extends the project selector view with two 3D pie charts, expenditures and financing, on tabs,
 * and adds a version combo box to the toolbar. The charts and the combo box are registered as
 * wired components under fixed ids. enter and updateWiredComponents reload project cell data
 * before the wired components are refreshed. A change of current project, year or version reloads
 * that data and refreshes only the two charts. enter also fills the combo with the versions the
 * mapping permits, leaving out any that are not data-viewable.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.Administration.ProjectSelectorPanel;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class ProjectChartPanel extends ProjectSelectorPanel
{
   private SearchableComboBox versionsComboBox;
   private WiredPieChart expendituresChart;
   private WiredPieChart financesChart;

   public ProjectChartPanel(Application application, AdministrationWiredDataModel wiring, Module module)
   {
      super(application, wiring, module);
      createVersionComboBox();
   }

   protected void setupPanel()
   {
      super.setupPanel();

      // The id passed here is the key under which the wiring supplies this chart's dataset.
      expendituresChart = new WiredPieChart(getWiring(),
                                         80600,
                                            getApplication().getLocalName("Expenditures"));
      expendituresChart.setFixedSize(400, 250);
      addWiredComponent(expendituresChart, expendituresChart.getBaseComponentId());

      financesChart = new WiredPieChart(getWiring(),
                                        80700,
                                            getApplication().getLocalName(getFinanceString()));
      financesChart.setFixedSize(400, 250);
      addWiredComponent(financesChart, financesChart.getBaseComponentId());

      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setFont(Application.getStandardFont());
      tabbedPane.setForeground(Color.BLUE);
      tabbedPane.setTabPlacement(JTabbedPane.TOP);
      tabbedPane.add(getApplication().getLocalName("Expenditures"), expendituresChart.getChartPanel());
      tabbedPane.add(getApplication().getLocalName(getFinanceString()), financesChart.getChartPanel());

      add(tabbedPane, BorderLayout.CENTER);
   }

   private void createVersionComboBox()
   {
      versionsComboBox = ComponentFactory.createFixedSizeComboBox(200, STD_COMPONENT_HEIGHT + 4, new Vector());
      MultiSegmentComboBoxRenderer renderer =
         new MultiSegmentComboBoxRenderer(getApplication(), new int[] { 200 }, versionsComboBox);
      renderer.setImage(getApplication().getImage(UIConstants.VERSION_SMALL));
      versionsComboBox.setRenderer(renderer);

      getToolBar().add(Box.createHorizontalStrut(2));
      getToolBar().add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"), 50, STD_COMPONENT_HEIGHT+4, SwingConstants.RIGHT, false));
      getToolBar().add(Box.createHorizontalStrut(2));
      getToolBar().add(versionsComboBox);
      addWiredComponent(versionsComboBox, 99200);
   }

   protected void setComponentStates()
   {
      super.setComponentStates();
      // The combo is disabled while it is empty, for example before enter fills it or when no
      // version is viewable.
      versionsComboBox.setEnabled(versionsComboBox.getItemCount() > 0);
   }

   public void updateWiredComponents()
   {
      getDataModel().loadProjectCellData();
      super.updateWiredComponents();
   }

   public void dataModelChanged(ActionEvent e)
   {
      // Commands are compared after lowercasing, so their case does not matter; all other commands
      // are ignored.
      String cmd = e.getActionCommand().toLowerCase();
      if (cmd.equals("current-project")
         || cmd.equals("current-year")
         || cmd.equals("current-version"))
      {
         // The data is reloaded first so that the chart refreshes read the new datasets.
         getDataModel().loadProjectCellData();
         getWiring().updateWiredComponent(expendituresChart.getBaseComponentId());
         getWiring().updateWiredComponent(financesChart.getBaseComponentId());
         setComponentStates();
      }
   }

   public void exit()
   {
      super.exit();
   }

   public void enter()
   {
      getDataModel().loadProjectCellData();
      Vector<Version> versions = new Vector<Version>(getDataModel().getModelDataSet().getVersions());
      // Unless the mapping covers all versions, the list is replaced by the filter's version list.
      if (!getDataModel().getModelDataSet().getMapping().isAllVersions())
      {
         CapitalVersionFilter filter = new CapitalVersionFilter(getDataModel().getModelDataSet().getMapping());
         versions = new Vector<Version>(filter.getVersionList());
      }
      // Iterates over a copy, so that removing entries from versions cannot break the loop.
      for (Version version: new ArrayList<Version>(versions))
         if (!version.isDataViewable())
            versions.remove(version);
      versionsComboBox.setVector(versions);
      // The base enter runs only after the combo has been filled.
      super.enter();
   }

   /**
    * Localisation key used for both the financing tab and the chart title.
    */
   public String getFinanceString() { return "Financing";}
}
