/*
 * Shows one view's definition as a toolbar above six tabs: Controls, Selections, Columns, Levels /
 * Rows, Cells and Visualizer. The toolbar's back button returns to the view list. All six tab
 * panels share one ViewDefinitionWiring and the data model, so setView can load a view's
 * definition and edit state into the wiring and then refresh every panel through it. When the user
 * changes tab, only the newly selected panel has its states refreshed and gets focus, under a wait
 * cursor. setView adds a lock indicator to the toolbar when another session holds the lock on the
 * view's class.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViews.ViewsSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewCells.ViewCellsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns.ViewColumnsPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDesigner.ViewDesignerPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows.ViewLevelsPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own back button through actionPerformed and to its tab pane through stateChanged.
 */
public class ViewDefinitionPanel extends JPanel implements ActionListener, ChangeListener
  {
    // data
    private Application application;
    private ViewsSubComponent viewsSubComponent;
    private ModelAdminDataModel dm;
    /**
     * The lock indicator currently in the toolbar, or null when none is shown; setView removes it
     * before deciding whether to add a new one.
     */
    private LockedIndicator lockedLabel = null;
    private JToolBar topToolBar;
    private JButton backButton;
    private JLabel viewNameLabel;
    private JPanel indicatorPanel;
    private JLabel indicatorLabel;
    /**
     * The view last passed to setView, which may be null.
     */
    private View view;
    /**
     * Data model shared by all six tab panels; it is created once in setupPanel and reused for
     * every view.
     */
    private ViewDefinitionWiring wiring;
    private ViewControlsPanel viewControlsPanel;
    private ViewSelectionsPanel viewSelectionsPanel;
    private ViewColumnsPanel viewColumnsPanel;
    private ViewLevelsPanel viewLevelsPanel;
    private ViewCellsPanel viewCellsPanel;
    private ViewDesignerPanel viewDesignerPanel;
    private JTabbedPane definitionTabbedPane;

    /**
     * Constructor for the ViewDefinitionPanel
     *
     * @param application application
     */
    public ViewDefinitionPanel(Application application, ViewsSubComponent viewsSubComponent, ModelAdminDataModel dm)
    {
      super(new BorderLayout());
      this.application = application;
      this.viewsSubComponent = viewsSubComponent;
      this.dm = dm;
      // The fields must be assigned before this call, since setupPanel uses application,
      // viewsSubComponent and dm.
      setupPanel();
    }

    private void setupPanel()
    {
    topToolBar = new JToolBar();
    topToolBar.setRollover(true);
    topToolBar.setOrientation(JToolBar.HORIZONTAL);
    topToolBar.setFloatable(false);
    // The same 20x20 size is used as minimum, maximum and preferred, so the toolbar cannot stretch
    // the back button.
    Dimension buttonDim = new Dimension(20, 20);

    // back button
    ImageIcon li = application.getImage(UIConstants.ARROW_PREV_SMALL);
    backButton = new ToolbarButton( li );
    backButton.setRequestFocusEnabled(false);
    backButton.setMaximumSize(buttonDim);
    backButton.setMinimumSize(buttonDim);
    backButton.setPreferredSize(buttonDim);
    backButton.setToolTipText(application.getLocalName("Back to View List"));
    topToolBar.add(backButton);

    // indicator
    indicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    indicatorLabel = ComponentFactory.createFixedSizeLabel(application.getLocalName("View Definition"),
        200, 22);
    indicatorLabel.setIcon(application.getImage(UIConstants.CLASS_VIEWS_SMALL));
    indicatorPanel.add(indicatorLabel);
    indicatorLabel.setHorizontalAlignment(JLabel.LEFT);
    Font font = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
    indicatorLabel.setFont(font);
    indicatorLabel.setBorder(null);
    topToolBar.add(ComponentFactory.createFixedSizeComponent(150, 20, indicatorPanel));
    indicatorPanel.setBorder(null);

    // Starts empty and is filled with the view id in parentheses by setView.
    viewNameLabel = ComponentFactory.createFixedSizeLabel("",250, 20);
    viewNameLabel.setHorizontalAlignment(JLabel.LEFT);
    Font fontl = new Font("SansSerif", Font.BOLD, 14);
    viewNameLabel.setFont(fontl);
    viewNameLabel.setBorder(null);
    viewNameLabel.setForeground(Color.gray);
    topToolBar.add(viewNameLabel);

    // ok, add the toolbar at the top of the panel
    this.add(topToolBar, BorderLayout.NORTH);

    // add this panel as an action responder
    backButton.addActionListener(this);
    // create the wiring
    wiring = new ViewDefinitionWiring(viewsSubComponent);

    // create the panels
    viewControlsPanel = new ViewControlsPanel(getApplication(), wiring, dm);
    // Every panel gets the same wiring and data model, so one call to the wiring in setView drives
    // all tabs.
    viewSelectionsPanel = new ViewSelectionsPanel(getApplication(), wiring, dm);
    viewColumnsPanel = new ViewColumnsPanel(getApplication(), wiring, dm);
    viewLevelsPanel = new ViewLevelsPanel(getApplication(), wiring, dm);
    viewCellsPanel = new ViewCellsPanel(getApplication(), wiring, dm);
    viewDesignerPanel = new ViewDesignerPanel(getApplication(), wiring, dm);

    // add the tabbed pane
    definitionTabbedPane = new JTabbedPane(JTabbedPane.TOP);
    // Scroll layout keeps all six tabs on one row instead of wrapping them.
    definitionTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    definitionTabbedPane.setFont(Application.getStandardFont());
    definitionTabbedPane.add(getApplication().getLocalName("Controls"), viewControlsPanel);
    definitionTabbedPane.add(getApplication().getLocalName("Selections"), viewSelectionsPanel);
    definitionTabbedPane.add(getApplication().getLocalName("Columns"), viewColumnsPanel);
    definitionTabbedPane.add(getApplication().getLocalName("Levels / Rows"), viewLevelsPanel);
    definitionTabbedPane.add(getApplication().getLocalName("Cells"), viewCellsPanel);
    definitionTabbedPane.add(getApplication().getLocalName("Visualizer"), viewDesignerPanel);
    // Icon indices follow the order of the adds above (0 Controls to 5 Visualizer); stateChanged
    // relies on the same indices, so reordering tabs means changing both places.
    definitionTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.CLASS_CONTROLS));
    definitionTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.CLASS_SELECTIONS));
    definitionTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.CLASS_COLUMNS));
    definitionTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.CLASS_KEYS));
    definitionTabbedPane.setIconAt(4, getApplication().getImage(UIConstants.CLASS_CELLS));
    definitionTabbedPane.setIconAt(5, getApplication().getImage(UIConstants.DESIGN));
    this.add(definitionTabbedPane, BorderLayout.CENTER);
    // The listener is registered only after all tabs are added, so the selection change caused by
    // adding the first tab does not reach stateChanged during construction.
    definitionTabbedPane.addChangeListener(this);
    }

    /**
     * Sets the view for the panel
     *
     * @param view view
     */
    public void setView(View view)
    {
      // For a non-null view the order is: set the definition and edit state in the wiring, rebuild
      // the lists in each panel, push wiring values into components, then set component states.
      // The null case uses the same order but without the push.
      this.view = view;
      // update the view name label
      if (view != null)
        viewNameLabel.setText("(" + view.getViewId() + ")");
      // remove the locked indicator
      if (lockedLabel != null)
      {
        // Removes the previous view's indicator first, so switching views never leaves more than
        // one indicator in the toolbar.
        topToolBar.remove(lockedLabel);
        lockedLabel = null;
      }
      // reset the locked indicator
      if (view != null &&
          CommonUtilitiesClient.isObjectLockedByAnotherSession(application, view.getClassOutline()))
      {
        // The indicator shows the user of the other session that holds the lock on the view's
        // class outline.
        lockedLabel = new LockedIndicator(view.getClassOutline().whoHasLock().getUser().toString(), application );
        topToolBar.add(lockedLabel);
      }
      // if a view was passed in
      if( view != null)
      {
      // update the wiring
      wiring.setViewDefinition(view.getViewDefinition());
      // update the edit state of the wiring
      if (!dm.isClassEditable(view.getClassOutline()) )
        wiring.setEditable(false);
      else
        wiring.setEditable(true);
      // update the lists in each panel
      setComponentLists();
      // update the components in the wiring
      wiring.updateWiredComponents();
      // now update the component states in each panel
      setComponentStates();
      }
      // else if no view was passed in
      else
      {
      // With no view, the wiring is cleared and made read-only; updateWiredComponents is not
      // called on this path.
      wiring.setViewDefinition(null);
      wiring.setEditable(false);
      setComponentLists();
      setComponentStates();
      }
      // ok, reset the focus to the first control on the first tab
      viewControlsPanel.focus();
    }


    /**
     * Method to update the component states in each panel
     */
    public void setComponentStates()
    {
    // Refreshes states in all six panels, not only the visible tab; stateChanged refreshes just
    // the selected one.
    viewControlsPanel.setComponentStates();
    viewSelectionsPanel.setComponentStates();
    viewColumnsPanel.setComponentStates();
    viewLevelsPanel.setComponentStates();
    viewCellsPanel.setComponentStates();
    viewDesignerPanel.setComponentStates();
    }


    /**
     * Method to update the lists in each panel
     */
    public void setComponentLists()
    {
    // Rebuilds the lists in all six panels; setView calls this before setComponentStates.
    viewControlsPanel.setComponentLists();
    viewSelectionsPanel.setComponentLists();
    viewColumnsPanel.setComponentLists();
    viewLevelsPanel.setComponentLists();
    viewCellsPanel.setComponentLists();
    viewDesignerPanel.setComponentLists();
    }


    /**
     * Method to intercept button pushes on the back button
     *
     * @param e event
     */
    public void actionPerformed(ActionEvent e)
    {
    // Asks the views sub-component to switch to no definition, which is the action the button's
    // tooltip describes as going back to the view list.
    viewsSubComponent.switchDefinition(null);
    }


    /**
     * Method to get the application
     *
     * @return application
     */
    public Application getApplication()
    {
      return application;
    }


    /**
     * Runs when the selected tab changes; the index is compared against the tab order set in
     * setupPanel.
     */
    public void stateChanged(ChangeEvent e)
    {
    // set the cursor to the wait cursor
    getApplication().setCursorWait();
    // get the selected tab
    int i = definitionTabbedPane.getSelectedIndex();
    // At most one branch matches; an index of -1 (no tab selected) matches none, and the cursor is
    // still reset afterwards.
    if (i == 0)
      {
      viewControlsPanel.setComponentStates();
      viewControlsPanel.focus();
      }
    if (i == 1)
      {
      viewSelectionsPanel.setComponentStates();
      viewSelectionsPanel.focus();
      }
    if (i == 2)
      {
      viewColumnsPanel.setComponentStates();
      viewColumnsPanel.focus();
      }
    if (i == 3)
      {
      viewLevelsPanel.setComponentStates();
      viewLevelsPanel.focus();
      }
    if (i == 4)
      {
      viewCellsPanel.setComponentStates();
      viewCellsPanel.focus();
      }
    if (i == 5)
      {
      viewDesignerPanel.setComponentStates();
      viewDesignerPanel.focus();
      }
    getApplication().setCursorDefault();
    }
  }
