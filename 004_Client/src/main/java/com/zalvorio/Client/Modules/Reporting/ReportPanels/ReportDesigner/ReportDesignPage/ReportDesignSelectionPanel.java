/*
 * Builds and drives the report designer's page-selection settings: a choice of selection type, a
 * tab of controls for each type, a static-selections tab and a run-time option. setupPanel creates
 * every control once and registers it with the shared wiring under an integer id in the 2210–2250
 * range. enter refills the shared element list from the driver class, refreshes the wired controls
 * from their stored values and then recomputes which controls are enabled. actionPerformed
 * cascades combo choices into dependent lists (base element to related elements, base element to
 * trees, tree to levels), and stateChanged loads the static selection items the first time that
 * tab is opened. Tab positions 0–2 must line up with selection radio buttons 0–2, and tab 3 is
 * always the static-selections tab.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProvider;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportPageSelection.ReportPageSelectionPanel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportControl;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageSelection;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to list selection changes from the static selections panel and also handles combo
 * actions and tab changes, passing events it does not claim to the parent class.
 */
public class ReportDesignSelectionPanel extends ReportAbstractDesignComponentPanel implements ListSelectionListener {
    /**
     * Page selection of the report being designed; fetched in setupPanel, read when computing tab
     * and control states and when loading items, and written when a base element or base tree
     * element leaves no choices.
     */
    private ReportPageSelection reportPageSelection;
    /**
     * Created once per panel and handed to every ElementItemListProvider built in actionPerformed.
     */
    private ModelAdminDataModel modelAdminDataModel;
    
    // Selection controls
    private JRadioButton[] selectionRadioButtons;
    /**
     * Tabs are added in a fixed order (element item, related element item, tree node, static
     * selections), and the index-based code in setTabStates and stateChanged depends on that
     * order.
     */
    private JTabbedPane selectionTabbedPane;

    // Element Item selection controls
    private Vector <Element> elements;
    private SearchableComboBox element;
    private JCheckBox limitElementRange;
    private BaseTable elementRangesTable;
    private ReportSelectionRangesTableModel elementRangesTableModel;
    /**
     * Cache of item list providers, one per distinct element chosen, grown by actionPerformed and
     * never cleared in this class.
     */
    private Vector <ElementItemListProvider> elementItemListProviders = new Vector <ElementItemListProvider>();

    // Related Element Item selection controls
    private SearchableComboBox baseElement, relatedElement;
    /**
     * Backing list of the related element combo; cleared and refilled whenever the base element
     * changes.
     */
    private Vector <Element> relatedElements;

    // Tree selection controls
    private Vector <Tree> relatedTrees;
    /**
     * One list backs both level combos, so refilling it changes the choices of both at once.
     */
    private Vector <TreeLevel> treeLevels;
    private SearchableComboBox baseElementForTree;
    private SearchableComboBox tree;
    private JCheckBox paths, oneLevel;
    private SearchableComboBox oneLevelTreeLevel;
    private JCheckBox levelsBelow;
    private SearchableComboBox levelsBelowTreeLevel;
    private JCheckBox noElementItems;
    private JRadioButton[] expansion;

    // Run time selection controls
    private JCheckBox runTime;
    
    // Static selection controls
    private ReportPageSelectionPanel reportPageSelectionPanel;
    
    public ReportDesignSelectionPanel(Application application,
            ReportDesignWiredDataModel wiring) {
        super(application, wiring);
    }

    protected void setupPanel() {
        // Every later method reads this field, so setupPanel has to run before enter, the state
        // methods or any event handler.
        this.reportPageSelection = getWiring().getReport().getReportDefinition().getReportPage().getReportPageSelection();
        this.modelAdminDataModel = new ModelAdminDataModel(getApplication());

        // Initialise objects
        this.elements = new Vector <Element>();
        this.relatedElements = new Vector <Element>();
        this.relatedTrees = new Vector <Tree>();
        this.treeLevels = new Vector <TreeLevel>();
        
        JPanel containerPanel = new JPanel(new BorderLayout());
        // The scroll pane wraps the whole container, so the selection type, tabs and run-time
        // panels scroll together.
        add(new JScrollPane(ComponentFactory.createTopLeftPanel(containerPanel)), BorderLayout.CENTER);
        
        this.selectionTabbedPane = ComponentFactory.createStandardTabbedPane();
        selectionTabbedPane.setTabPlacement(JTabbedPane.TOP);
        // Tab switches reach this class's stateChanged, which is how opening the static tab
        // triggers item loading.
        selectionTabbedPane.addChangeListener(this);
        
        // Any exception while building the panels is printed and swallowed, leaving the panel with
        // only the parts built before it.
        try {
            containerPanel.add(createSelectionPanel(), BorderLayout.NORTH);            
            selectionTabbedPane.add(getApplication().getLocalName("Element Item"), createElementPanel());
            selectionTabbedPane.add(getApplication().getLocalName("Related Element Item"), createRelatedElementPanel());
            selectionTabbedPane.add(getApplication().getLocalName("Tree Node"), createTreePanel());
            
            this.reportPageSelectionPanel = new ReportPageSelectionPanel(getApplication(), this.reportPageSelection);
            reportPageSelectionPanel.setSelectionListType(1);
            // Each list selection change in the static panel reaches valueChanged below.
            reportPageSelectionPanel.addListSelectionListener(this);
            selectionTabbedPane.add(getApplication().getLocalName("Static Selections"), this.reportPageSelectionPanel);
    
            // Icon indices follow the order the tabs were added in just above.
            selectionTabbedPane.setIconAt(0, getApplication().getImage(UIConstants.ELEMENT_SMALL));
            selectionTabbedPane.setIconAt(1, getApplication().getImage(UIConstants.ELEMENT_RELATED_SMALL));
            selectionTabbedPane.setIconAt(2, getApplication().getImage(UIConstants.TREE_SMALL));
            selectionTabbedPane.setIconAt(3, getApplication().getImage(UIConstants.CLASS_SELECTIONS));
    
            containerPanel.add(selectionTabbedPane, BorderLayout.CENTER);
            containerPanel.add(createRunTimePanel(), BorderLayout.SOUTH);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private JPanel createSelectionPanel() {
        JPanel panel = new JPanel();
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Page Selection Type")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        ButtonGroup bg = new ButtonGroup();

        // Radio button items
        this.selectionRadioButtons = new JRadioButton[4];
        // Buttons are added to the panel in index order, so "No Page Selection" (index 3) appears
        // last even though its text is set first.
        for (int i = 0; i <= 3; i++) {
            selectionRadioButtons[i] = new JRadioButton();
            panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT - 2, selectionRadioButtons[i]));
            bg.add(selectionRadioButtons[i]);
        }
        
        selectionRadioButtons[3].setText(getApplication().getLocalName("No Page Selection"));
        selectionRadioButtons[0].setText(getApplication().getLocalName("Element Item"));
        selectionRadioButtons[1].setText(getApplication().getLocalName("Related Element Item"));
        selectionRadioButtons[2].setText(getApplication().getLocalName("Tree"));

        // The button group, not the individual buttons, is registered under this id, so the wiring
        // deals with the selection as one value.
        addWiredComponent(bg, 2210);

        return panel;
    }
    
    private JPanel createElementPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new SpringLayout());
        
        // Element ComboBox
        this.element = new SearchableComboBox(elements);
        panel.add(ComponentFactory.createLeftPanel(ComponentFactory.createFixedSizeComponent(200, 20, element)));
        
        // Limit Panel
        JPanel limitPanel = new JPanel();
        limitPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Limit")));
        limitPanel.setLayout(new SpringLayout());
        panel.add(limitPanel);
    
        this.limitElementRange = new JCheckBox(getApplication().getLocalName("Limit displayed element items"));
        ComponentFactory.createFixedSizeComponent(200, 20, limitElementRange);
        limitPanel.add(ComponentFactory.createLeftPanel(limitElementRange));
        
        this.elementRangesTableModel = new ReportSelectionRangesTableModel(getApplication(), getWiring());
        this.elementRangesTable = new BaseTable(this.elementRangesTableModel);
        elementRangesTable.setRowHeight(20);
        elementRangesTable.setHeaderHeight(40);
        elementRangesTable.setPreferredHeight(120);
        BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), this.elementRangesTable);
    
        // Set the table range elements
        Object o = getWiring().getObject(2220);
        if ((o != null) && (o instanceof Element)) {
            this.elementRangesTableModel.setRangeElement((Element) o);
        }
    
        limitPanel.add(assembly);
        
        // Grid sizes must match the components added: the limit panel holds the checkbox and the
        // table assembly (2 rows, 1 column), and the outer panel holds the combo and the limit
        // panel.
        SpringUtilities.makeCompactGrid(limitPanel, 2, 1, 0, 0, 0, 2);
        SpringUtilities.makeCompactGrid(panel, 2, 1, 2, 5, 0, 0);

        // Wired components
        addWiredComponent(element, 2220);
        addWiredComponent(limitElementRange, 2221);
        addWiredComponent(elementRangesTableModel, 2222);
        
        return panel;
    }
    
    private JPanel createRelatedElementPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new SpringLayout());
        
        // Base Element label/ComboBox
        this.baseElement = new SearchableComboBox(elements);
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Base Element"), 120, 20, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createFixedSizeComponent(200, 20, baseElement));

        // Related Element label/ComboBox
        if (relatedElements == null) this.relatedElements = new Vector <Element>();
        this.relatedElement = new SearchableComboBox(this.relatedElements);
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Related Element"), 120, 20, SwingConstants.RIGHT, false));
        panel.add(ComponentFactory.createFixedSizeComponent(200, 20, relatedElement));

        // Layout the panel elements
        SpringUtilities.makeCompactGrid(panel, 2, 2, 2, 5, 2, 4);
    
        // Wired components
        addWiredComponent(baseElement, 2230);
        addWiredComponent(relatedElement, 2231);

        return panel;
    }
    
    private JPanel createTreePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new SpringLayout());
        
        // Selection panel
        JPanel selectionPanel = new JPanel();
        panel.add(selectionPanel);
        selectionPanel.setLayout(new SpringLayout());

        // Base Element label/ComboBox
        this.baseElementForTree = new SearchableComboBox(elements);
        selectionPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Base Element"), 120, 20, SwingConstants.RIGHT, false));
        selectionPanel.add(ComponentFactory.createFixedSizeComponent(200, 20, baseElementForTree));

        // Tree label/ComboBox
        if (relatedTrees == null) this.relatedTrees = new Vector <Tree>();
        this.tree = new SearchableComboBox(this.relatedTrees);
        selectionPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Tree"), 120, 20, SwingConstants.RIGHT, false));
        selectionPanel.add(ComponentFactory.createFixedSizeComponent(200, 20, tree));
        
        // Levels panel
        JPanel levelsPanel = new JPanel();
        levelsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Levels")));
        panel.add(levelsPanel);
        levelsPanel.setLayout(new SpringLayout());

        // Paths only
        this.paths = new JCheckBox(getApplication().getLocalName("Display only paths with viewable element items"));

        // One level only
        this.oneLevel = new JCheckBox(getApplication().getLocalName("Display one level only"));

        // Levels below
        this.levelsBelow = new JCheckBox(getApplication().getLocalName("Allow selections from this level down only"));
        
        // No element items
        this.noElementItems = new JCheckBox(getApplication().getLocalName("Do not display element items"));

        // Comboboxes
        if (treeLevels == null) this.treeLevels = new Vector <TreeLevel>();
        // Both level combos use the same treeLevels list, filled when a tree is chosen.
        oneLevelTreeLevel = new SearchableComboBox(treeLevels);
        levelsBelowTreeLevel = new SearchableComboBox(treeLevels);

        // Layout for levels panel
        levelsPanel.add(ComponentFactory.createFixedSizeComponent(270, 20, paths));
        // Filler components give the paths and no-element-items rows a second cell, so the levels
        // panel holds exactly 8 components for its 4 by 2 grid.
        levelsPanel.add(ComponentFactory.createRA(0, 0));
        levelsPanel.add(ComponentFactory.createFixedSizeComponent(270, 20, oneLevel));
        levelsPanel.add(ComponentFactory.createFixedSizeComponent(150, 20, oneLevelTreeLevel));
        levelsPanel.add(ComponentFactory.createFixedSizeComponent(270, 20, levelsBelow));
        levelsPanel.add(ComponentFactory.createFixedSizeComponent(150, 20, levelsBelowTreeLevel));
        levelsPanel.add(ComponentFactory.createFixedSizeComponent(270, 20, noElementItems));
        levelsPanel.add(ComponentFactory.createRA(0, 0));

        // Expansion panel
        JPanel expansionPanel = new JPanel();
        expansionPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Initial expansion state")));
        panel.add(expansionPanel);
        expansionPanel.setLayout(new BoxLayout(expansionPanel, BoxLayout.Y_AXIS));

        ButtonGroup bg = new ButtonGroup();
        
        // Expand radio buttons
        this.expansion = new JRadioButton[3];
        for (int i = 0; i <= 2; i++) {
            expansion[i] = new JRadioButton();
            expansionPanel.add(ComponentFactory.createFixedSizeComponent(250, STD_COMPONENT_HEIGHT - 2, expansion[i]));
            bg.add(expansion[i]);
        }
        
        expansion[0].setText(getApplication().getLocalName("Expand all"));
        expansion[1].setText(getApplication().getLocalName("Expand all nodes excluding element items"));
        expansion[2].setText(getApplication().getLocalName("Expand top level only"));

        // Layout the panels
        SpringUtilities.makeCompactGrid(selectionPanel, 2, 2, 2, 5, 2, 4);
        // Row and column counts here must change if components are added: selection panel 4
        // components, levels panel 8, outer panel 3 sub-panels.
        SpringUtilities.makeCompactGrid(levelsPanel, 4, 2, 0, 0, 0, 1);
        SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 0);
        
        // Wired components
        addWiredComponent(baseElementForTree, 2240);
        addWiredComponent(tree, 2241);
        addWiredComponent(paths, 2242);
        addWiredComponent(oneLevel, 2243);
        addWiredComponent(oneLevelTreeLevel, 2244);
        addWiredComponent(levelsBelow, 2245);
        addWiredComponent(levelsBelowTreeLevel, 2246);
        addWiredComponent(noElementItems, 2247);
        // As with the selection type, the expansion group is wired as one unit.
        addWiredComponent(bg, 2248);

        return panel;
    }
    
    private JPanel createRunTimePanel() {
        JPanel panel = new JPanel();
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Run-time")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        this.runTime = new JCheckBox(getApplication().getLocalName("Select pages at run-time"));
        panel.add(ComponentFactory.createFixedSizeComponent(200, 20, runTime));

        // Wired components
        addWiredComponent(runTime, 2250);

        return panel;
    }
    
    protected void setComponentStates() {
        // Controls are then switched on below only when the selection type and available data
        // allow it.
        setEnabled(false);
        
        // Tab states are set before the permission check, so the tabs still follow the chosen type
        // even when the report cannot be designed.
        setTabStates();
        
        // Without design rights nothing further is enabled.
        if (!getDataModel().canDesignReport(getWiring().getReport())) return;
        
        // Radio buttons
        int t = 0;
        for (int i = 0; i <= 3; i++) {
            if (selectionRadioButtons[i].isSelected()) t = i;
            selectionRadioButtons[i].setEnabled(true);
        }
        
        // "Element Item" selection
        if (t == 0) {
            // Each control is enabled only if the one it depends on has choices: the limit
            // checkbox needs a chosen element, and the range table needs the limit checkbox
            // ticked.
            if (element.getItemCount() > 0) {
                element.setEnabled(true);

                if (element.getSelectedIndex() >= 0) {
                    limitElementRange.setEnabled(true);
                    if (limitElementRange.isSelected()) elementRangesTableModel.getBaseTable().setEnabled(true);
                }
            }
        }

        // "Related Element Item" selection
        if (t == 1) {
            // The related element combo is enabled only when the base combo has items and the
            // related list is not empty.
            if (baseElement.getItemCount() > 0) {
                baseElement.setEnabled(true);
                if (relatedElement.getItemCount() > 0) relatedElement.setEnabled(true);
            }
        }

        // "Tree" selection
        if (t == 2) {
            if (baseElementForTree.getItemCount() > 0) {
                baseElementForTree.setEnabled(true);

                // Paths, level options, the no-element-items option and the expansion buttons all
                // need at least one tree for the chosen base element.
                if (tree.getItemCount() > 0) {
                    tree.setEnabled(true);
                    paths.setEnabled(true);
                    
                    // A level combo is enabled only when its checkbox is ticked, while the
                    // checkbox itself only needs the level list to be non-empty.
                    if (oneLevelTreeLevel.getItemCount() > 0) {
                        if (oneLevel.isSelected()) oneLevelTreeLevel.setEnabled(true);
                        oneLevel.setEnabled(true);
                    }
                    
                    if (levelsBelowTreeLevel.getItemCount() > 0) {
                        if (levelsBelow.isSelected()) levelsBelowTreeLevel.setEnabled(true);
                        levelsBelow.setEnabled(true);
                    }
                    
                    noElementItems.setEnabled(true);

                    for (int i = 0; i <= 2; i++) expansion[i].setEnabled(true);
                }
            }
            
            // Disable components in Tree selection panel
    
            if (oneLevel.isSelected()) {
                // "One Level Only" precludes "Levels below".
                levelsBelow.setEnabled(false);
                // This disabling runs whether or not the tree combo has items. For example, with
                // levels loaded and one level ticked, the steps above enable levelsBelow and the
                // expansion buttons, and these lines switch them off again.
                levelsBelowTreeLevel.setEnabled(false);
    
                for (int i = 0; i <= 2; i++) {
                    expansion[i].setEnabled(false);
                }
            }

        }

        // Run-time selection
        if (reportPageSelection.getSelectionType() != 3) {
            // Uses the stored selection type, not the radio buttons, to decide whether run-time
            // selection is offered.
            runTime.setEnabled(true);
        }
    }

    /**
     * Enables only the tab that matches the selected type button, brings it to the front, and
     * enables the static tab only when the stored selection has something to list.
     */
    private void setTabStates() {
        // First enable or disable the existing tabs
        boolean isSelected;
        
        for (int i = 0; i <= 2; i++) {
            isSelected = selectionRadioButtons[i].isSelected();
            // Tabs 0–2 map one-to-one onto radio buttons 0–2; button 3 has no tab of its own, so
            // with it selected all three are disabled.
            selectionTabbedPane.setEnabledAt(i, isSelected);
            // Changing the selected tab fires stateChanged, so this line can also move away from
            // the static tab.
            if (isSelected) selectionTabbedPane.setSelectedIndex(i);
        }
        
        // Then enable or disable the static selections tab
        boolean staticTabState = false;
        // A blank id counts as no selection: for type 1 with a related element id of "  ", trim
        // gives length 0 and the static tab stays disabled.
        switch (reportPageSelection.getSelectionType()) {
        case 0:
            if (reportPageSelection.getElement() != null && reportPageSelection.getElement().getElementId().trim().length() > 0) staticTabState = true;
            break;
        case 1:
            if (reportPageSelection.getRelatedElement() != null && reportPageSelection.getRelatedElement().getElementId().trim().length() > 0) staticTabState = true;
            break;
        case 2:
            if (reportPageSelection.getTree() != null && reportPageSelection.getTree().getTreeId().trim().length() > 0) staticTabState = true;
            break;
        case 3:
            // With selection type 3 the static tab cannot stay in front; it is moved to tab 0
            // before tab 3 is disabled.
            if (selectionTabbedPane.getSelectedIndex() == 3) selectionTabbedPane.setSelectedIndex(0);
            break;
        }
        selectionTabbedPane.setEnabledAt(3, staticTabState);
    }

    public void actionPerformed(ActionEvent e) {
        // Picking an element points the range table at that element and at an item list provider
        // for it.
        if (e.getSource().equals(element)) {
            if (element.getSelectedItem() != null) {
                Element el = (Element) element.getSelectedItem();
                
                // Set the element in the table model so that it can be
                // used to modify the component models of the range filters
                elementRangesTableModel.setRangeElement(el);
    
                // Reuse an existing provider for this element if there is one
                ElementItemListProvider elp = new ElementItemListProvider(getApplication(), modelAdminDataModel, el);
                // indexOf matches by equals, so the cached provider for this element is reused if
                // one is found and the new one is dropped; otherwise the new one is cached.
                int i = elementItemListProviders.indexOf(elp);
                if (i < 0) {
                    elementItemListProviders.addElement(elp);
                }
                else {
                    elp = elementItemListProviders.elementAt(i);
                }
                
                // Set the provider in the table model so that it can be
                // used to modify the component models of the range filters
                elementRangesTableModel.setRangeItemListProvider(elp);
            }
        }
        
        // Refills the related element choices from the chosen base element's relationships.
        if (e.getSource().equals(this.baseElement)) {
            if (baseElement.getSelectedItem() != null) {
                Element base = (Element) baseElement.getSelectedItem();
                relatedElements.removeAllElements();
                relatedElements.addAll(base.getElementRelationships());
                // The combo must see the refilled list before index 0 can be selected.
                this.relatedElement.updateForChangesToModel();
                if (relatedElements.size() > 0) {
                    this.relatedElement.setSelectedIndex(0);
                }
                else {
                    // With no relationships, the stored related element is replaced rather than
                    // left pointing at one from the previous base element.
                    this.relatedElement.setSelectedItem(null);
    
                    // Clear the related element of the page selection
                    this.reportPageSelection.setRelatedElement(new Element(""));
                }
            }
        }
        
        // Same cascade for the tree tab: the base element's tree relationships become the tree
        // choices, and an empty result replaces the stored tree.
        if (e.getSource().equals(this.baseElementForTree)) {
            if (baseElementForTree.getSelectedItem() != null) {
                Element base = (Element) baseElementForTree.getSelectedItem();
                relatedTrees.removeAllElements();
                relatedTrees.addAll(base.getTreeRelationships());
                tree.updateForChangesToModel();
                if (relatedTrees.size() > 0) {
                    tree.setSelectedIndex(0);
                }
                else {
                    tree.setSelectedItem(null);
    
                    // Clear the tree of the page selection
                    this.reportPageSelection.setTree(new Tree(""));
                }
            }
        }
        
        // Choosing a tree refills the shared level list and resets both level combos to its first
        // level, or to no selection when the tree has no levels.
        if (e.getSource().equals(this.tree)) {
            if (tree.getSelectedItem() != null) {
                Tree base = (Tree) tree.getSelectedItem();
                treeLevels.removeAllElements();
                treeLevels.addAll(base.getLevels());
                oneLevelTreeLevel.updateForChangesToModel();
                levelsBelowTreeLevel.updateForChangesToModel();
                if (treeLevels.size() > 0) {
                    oneLevelTreeLevel.setSelectedIndex(0);
                    levelsBelowTreeLevel.setSelectedIndex(0);
                }
                else {
                    oneLevelTreeLevel.setSelectedItem(null);
                    levelsBelowTreeLevel.setSelectedItem(null);
                }
            }
        }

        // The parent class handles the event after the dependent lists above have been refreshed.
        super.actionPerformed(e);
    }

    @Override
    protected void setComponentLists() {
        // Not used by this panel
    }

    /**
     * Fixed value returned for this panel.
     */
    public int getIndex() {
        return 3;
    }

    /**
     * Every step of the refresh runs between these two processChange calls on the wiring.
     */
    public void enter() {
        getWiring().processChange(false);
        
        // Populate the elements list
        ReportControl rc = getWiring().getReport().getReportDefinition().getReportControl();
        // Element choices come from the key elements of the report's driver class, so a change of
        // driver class shows up here on the next entry.
        ClassOutline c = rc.getDriverClassOutline();
        this.elements.removeAllElements();
        this.elements.addAll(c.getKeyElements());

        // Update the Element comboboxes for any changes
        this.element.updateForChangesToModel();        
        this.baseElement.updateForChangesToModel();        
        this.baseElementForTree.updateForChangesToModel();        

        // The loaded flag is read before and restored after the wired refresh of ids 2210–2299, so
        // refreshing the controls does not change it and already loaded items are not fetched
        // again on the next visit to the static tab.
        boolean isItemsLoaded = this.reportPageSelection.isSelectionItemsLoaded();
        getWiring().updateWiredComponents(2210, 2299);
        this.reportPageSelection.setSelectionItemsLoaded(isItemsLoaded);
        
        // States are computed only after the controls hold their refreshed values, since they
        // depend on selections and item counts.
        setComponentStates();
        
        getWiring().processChange(true);
    }

    public void exit() {
    }

    // Load selection items appropriate to the
    // type of page selection which is in use
    private void loadSelectionItems() {
        // Loads at most once until the flag is cleared elsewhere.
        if (this.reportPageSelection.isSelectionItemsLoaded()) return;
        
        getApplication().setMessageBarMessage(getApplication().getLocalName("Loading selection items..."));
        getApplication().setCursorWait();
        // Shows a wait cursor and message while the data model loads the items for the current
        // selection, then restores both.
        getDataModel().loadReportPageSelectionItems(reportPageSelection);
        this.reportPageSelection.setSelectionItemsLoaded(true);
        getApplication().setMessageBarMessage(" ");
        getApplication().setCursorDefault();
    }
    
    // Override the stateChanged method in the parent class so that selecting
    // the static selections tab activates its panel by running its enter method
    public void stateChanged(ChangeEvent e) {
        if (e.getSource().equals(selectionTabbedPane)) {
            // Only the static tab (index 3) triggers loading; the items load before the static
            // panel's enter runs so it can show them.
            if (selectionTabbedPane.getSelectedIndex() == 3) {
                loadSelectionItems();
                this.reportPageSelectionPanel.enter();
            }
        }
        else {
            super.stateChanged(e);
        }
    }

    // Called from the static selections panel to indicate selection list changes
    public void valueChanged(ListSelectionEvent e) {
        // Every list selection event from the static panel is passed to the wiring as an update of
        // id 9999 with an empty value.
        getWiring().updateObject(9999, ""); 
    }    
}
