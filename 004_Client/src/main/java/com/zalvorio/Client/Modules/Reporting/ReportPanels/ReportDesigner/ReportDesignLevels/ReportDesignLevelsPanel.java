/*
 * Builds the report designer's levels page: a source table of the levels the report definition
 * offers and a target table of the levels chosen for the report, stacked above a five-tab details
 * area for the level being edited. Each table's toolbar is emptied and refilled with its own
 * buttons, and a selection handler is given both table models. rowObjectChanged stores the current
 * level on the report definition, retitles the details border, passes the level to the limitations
 * and rows panels, then refreshes states. updateWiredComponents, updateWiredModel and
 * setComponentStates fan out to the five detail panels, so setupPanel must have created those
 * panels before any of these is called.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

@SuppressWarnings("serial")
public class ReportDesignLevelsPanel extends ReportAbstractDesignComponentPanel
{
   /**
    * Source list model; enter() calls its fireTableDataChanged, which re-reads the available
    * levels from the definition each time this page is shown.
    */
   private ReportLevelsAvailableTableModel sourceTableModel;
   private ReportLevelsSelectedTableModel targetTableModel;
   private JTabbedPane tabbedPane;
   private ReportLevelsControlsPanel controlsPanel;
   private ReportLevelsTitlePanel titlePanel;
   private ReportLevelsFormatsPanel formatsPanel;   
   private ReportLevelsLimitationsPanel limitationsPanel;
   private ReportLevelsRowsPanel rowsPanel;
   /**
    * Wraps the tabbed pane; rowObjectChanged replaces its titled border each time the current
    * level changes.
    */
   private JPanel detailsPanel;

   // ========================================================================
   // STANDARD PANEL CREATION AND SETUP SECTION
   // ========================================================================

   // Constructor
   public ReportDesignLevelsPanel(Application application, ReportDesignWiredDataModel wiring)
   {
      super(application, wiring);
   }

   // Setup panel 
   protected void setupPanel()
   {
      // the source levels will be pivot and tree levels that may be chosen as levels
      // in the right list
      JPanel levelsBox = new JPanel(new SpringLayout());
      // The leading spaces indent the divider text inside the fixed-size label.
      JLabel sourceLabel = createDividerLabel("    " + getApplication().getLocalName("Source levels"));
      levelsBox.add(sourceLabel);
      // Both models receive this panel and the wiring, so they can reach back to them through
      // getPanel and getWiring.
      sourceTableModel = new ReportLevelsAvailableTableModel(getApplication(), getWiring().getReport(), this, getWiring());
      BaseTableAssembly sourceAssembly = createAssembly(sourceTableModel);
      levelsBox.add(ComponentFactory.createLeftPanel(sourceAssembly));
      // The assembly's default toolbar content is cleared; the source table keeps only the model's
      // move-down button, whose tooltip is relabelled as selecting a level.
      JToolBar sourceToolbar = sourceAssembly.getToolBar();
      sourceToolbar.removeAll();
      sourceToolbar.add(sourceTableModel.getMoveDownButton());
      sourceTableModel.getMoveDownButton().setToolTipText(getApplication().getLocalName("Select level"));
      sourceAssembly.removeRowSelectionIndicator();

      // the selected levels will be pivot and tree levels that have been chosen as levels
      // in this report
      JLabel targetLabel = createDividerLabel("    " + getApplication().getLocalName("Selected levels"));
      levelsBox.add(targetLabel);
      targetTableModel = new ReportLevelsSelectedTableModel(getApplication(), getWiring().getReport(), this, getWiring());
      BaseTableAssembly targetAssembly = createAssembly(targetTableModel);
      levelsBox.add(ComponentFactory.createLeftPanel(targetAssembly));
      // The target toolbar is rebuilt as delete, a thin separator, then move up and move down, in
      // that order.
      JToolBar targetToolbar = targetAssembly.getToolBar();
      targetToolbar.removeAll();
      targetToolbar.add(targetAssembly.getDeleteRowButton());
      targetToolbar.add(new ThinSeparator());
      targetToolbar.add(targetTableModel.getMoveUpButton());
      targetToolbar.add(targetTableModel.getMoveDownButton());
      targetAssembly.removeRowSelectionIndicator();

      // Four rows and one column, matching the four components added above in order: source label,
      // source table, target label, target table; adding a component here needs the row count
      // changed too.
      SpringUtilities.makeCompactGrid(levelsBox, 4, 1, 0, 0, 0, 0);
      
      // handle the source and target table selection events so that the lists are kept
      // consistent
      new ReportLevelsSelectionHandler(getApplication(), sourceTableModel, targetTableModel);

      // the tabbed pane contains lots of detailed properties for the level that has 
      // been selected in the top table
      controlsPanel = new ReportLevelsControlsPanel(getApplication(), getWiring());
      titlePanel = new ReportLevelsTitlePanel(getApplication(), getWiring());
      formatsPanel = new ReportLevelsFormatsPanel(getApplication(), getWiring());
      limitationsPanel = new ReportLevelsLimitationsPanel(getApplication(), getWiring());
      rowsPanel = new ReportLevelsRowsPanel(getApplication(), getWiring());
      
      tabbedPane = new JTabbedPane(JTabbedPane.TOP);
      tabbedPane.setFont(Application.getStandardFont());
      tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
      // This panel is the tab listener, so stateChanged below runs on every tab switch.
      tabbedPane.addChangeListener(this);
      tabbedPane.add(getApplication().getLocalName("Controls"), controlsPanel);
      tabbedPane.add(getApplication().getLocalName("Title"), titlePanel);
      tabbedPane.add(getApplication().getLocalName("Formats / Display"), formatsPanel);
      tabbedPane.add(getApplication().getLocalName("Limitations"), limitationsPanel);
      tabbedPane.add(getApplication().getLocalName("Row Details"), rowsPanel);
      // Icon indexes 0 to 4 follow the order the tabs were added above; adding or reordering a tab
      // means shifting these indexes as well.
      tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_CONTROLS)); 
      tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.TITLE)); 
      tabbedPane.setIconAt(2, getApplication().getImage(UIConstants.FORMAT));
      tabbedPane.setIconAt(3, getApplication().getImage(UIConstants.ELEMENT_SMALL));
      tabbedPane.setIconAt(4, getApplication().getImage(UIConstants.DETAILS_SMALL));

      // the details panel holds the tabbed pane and gets a titled border naming the
      // level currently being edited. The levels box is the top component and the
      // details panel the bottom component of the split pane.
      detailsPanel = new JPanel(new BorderLayout());
      // In the WEST slot of a BorderLayout the tabbed pane keeps its preferred width instead of
      // stretching across the panel.
      detailsPanel.add(tabbedPane, BorderLayout.WEST);
      JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, levelsBox, detailsPanel);
      // A resize weight of 0.9 gives 90 percent of any extra height to the levels tables on top
      // and 10 percent to the details.
      splitter.setResizeWeight(0.9);
      add(splitter, BorderLayout.CENTER);
      
      // Runs last because it needs detailsPanel and the sub panels: it clears the current level on
      // the definition, sets the plain "Level" title and lets each detail panel set its states
      // with no level.
      rowObjectChanged(null);
   }
   
   /**
    * Gives both tables the same look: 20 pixel rows, no grid or cell gaps, multiple row intervals
    * selectable but no column selection, then wraps the table in an assembly that supplies the
    * toolbar.
    */
   private BaseTableAssembly createAssembly(BaseTableModel tableModel)
   {
      BaseTable table = new BaseTable(tableModel);
      table.setRowHeight(20);
      table.setShowGrid(false);
      table.setIntercellSpacing(new Dimension(0, 0));
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(false);
      table.setFillsViewportHeight(true);
      table.setPreferredHeight(100);
      BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
      return assembly;
   }
   
   /**
    * Bold label of fixed size 200 by 20, left aligned, with its border and maximum size cleared
    * after creation.
    */
   private JLabel createDividerLabel(String txt)
   {
      JLabel label = ComponentFactory.createFixedSizeLabel(txt, 200, 20, 
                   SwingConstants.LEFT, false);
      label.setFont(Application.getStandardFontBold());
      label.setBorder(null);
      label.setMaximumSize(null);
      return label;
   }
   
   /**
    * Called from enter, from each tab change and after each level change; each of the five detail
    * panels works out its own enabled state.
    */
   protected void setComponentStates()
   {
      controlsPanel.setComponentStates();
      titlePanel.setComponentStates();
      formatsPanel.setComponentStates();
      limitationsPanel.setComponentStates();
      rowsPanel.setComponentStates();
   }

   // Get lists of components to check for changes on exit from panel
   protected void setComponentLists() {}

   /**
    * Runs the base version first, then the same call on each detail panel in tab order.
    */
   public void updateWiredComponents()
   {
      super.updateWiredComponents();
      controlsPanel.updateWiredComponents();
      titlePanel.updateWiredComponents();
      formatsPanel.updateWiredComponents();
      limitationsPanel.updateWiredComponents();
      rowsPanel.updateWiredComponents();
   }

   /**
    * Same order as updateWiredComponents: the base version first, then each detail panel in tab
    * order.
    */
   public void updateWiredModel()
   {
      super.updateWiredModel();
      controlsPanel.updateWiredModel();
      titlePanel.updateWiredModel();
      formatsPanel.updateWiredModel();
      limitationsPanel.updateWiredModel();
      rowsPanel.updateWiredModel();
   }
   
   // ========================================================================
   // MAIN METHODS SECTION
   // ========================================================================

   // ------------------------------------------------------------------------
   // Implement the abstract methods of the Component Panel
   // ------------------------------------------------------------------------

   public int getIndex()
   {
      return 8;
   }

   public void enter()
   {
      // Only the source list is refreshed here, so levels made available by edits on other pages
      // show up on entry; the target model is not refreshed.
      sourceTableModel.fireTableDataChanged();
      setComponentStates();
   }

   public void exit()
   {
   }
   
   // ------------------------------------------------------------------------
   // Other public methods 
   // ------------------------------------------------------------------------

   public void rowObjectChanged(ReportLevel level)
   {
      // The current level lives on the report definition rather than in this panel; the controls
      // panel reads it back from there in its setComponentStates.
      getWiring().getReport().getReportDefinition().setCurrentLevel(level);
      String title;
      // A null level gives just the localised "Level"; otherwise the level's own text is appended
      // after a space.
      if (level == null)
         title = getApplication().getLocalName("Level");
      else
         title = getApplication().getLocalName("Level") + " " + level.toString(getApplication());
      
      TitledBorder border = new TitledBorder(BorderFactory.createLineBorder(Color.lightGray, 1), title);
      border.setTitleFont(Application.getStandardFont());
      border.setTitleColor(Color.blue);
      detailsPanel.setBorder(border);
      
      // Only these two detail panels are handed the level directly.
      limitationsPanel.setReportLevel(level);
      rowsPanel.setReportLevel(level);
      
      // Wired values are reloaded only for a real level; with null the components keep their old
      // values, and for the controls panel the setComponentStates call below calls
      // setEnabled(false).
      if (level != null)
         updateWiredComponents();
      
      setComponentStates();
   }
   
   // Tab changed - refresh the component states
   public void stateChanged(ChangeEvent e)
   {
      // The base handling runs first, then the states are refreshed so the newly shown tab matches
      // the current level.
      super.stateChanged(e);
      setComponentStates();
   }

}
