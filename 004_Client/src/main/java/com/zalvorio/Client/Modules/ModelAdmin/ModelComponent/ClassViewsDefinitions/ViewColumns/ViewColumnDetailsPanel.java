/*
 * A Swing panel that edits one view column, showing the card for its column type: class column,
 * calculation, comparative, lookup, tree relationship or element relationship, plus a placeholder
 * for undefined. setupPanel builds every card and registers each input with addWiredComponent
 * under a numeric id, so it must run before setViewColumn, setComponentStates or
 * setComponentLists, all of which touch those controls. setComponentLists fills the combo boxes
 * from the data model's class for views, between processChange(false) and processChange(true)
 * calls. setViewColumn refreshes the wired controls and then calls setComponentStates, which
 * enables controls from the current selections and shows the card whose name matches the column
 * type.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewAbstractPanel;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector.ClassVersionColumnPanel;
import com.zalvorio.Client.Modules.UIShared.ElementRelSelector.ElementRelPanel;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevelPanel;
import com.zalvorio.Client.Modules.UIShared.ElementTreeLevelTree.ElementTreeLevelTree;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Panel.MessageLabelPanel;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;

/*
 * Details Panel for View Columns
 */
public class ViewColumnDetailsPanel extends ViewAbstractPanel {
    
    /**
     * Column being edited. When it is null, setComponentStates disables the panel and shows the
     * placeholder card.
     */
    private ViewColumn viewColumn;
    
    /**
     * Optional table model whose current row is refreshed at the end of setComponentStates. It may
     * be null, which that method checks for.
     */
    private ViewColumnsTableModel tableModel;
    
    /**
     * Card layout of this panel. Cards are named by the column type number as a string, so
     * showPanel(type) selects a card directly from the value of getColumnType.
     */
    private CardLayout stackController;

    // Class Column Controls
        
    private SearchableComboBox classColumns;
        
    // Calculation Controls
    
    private JTextField formula;
        
    // Comparative Column Controls
    
    private JRadioButton comparativeTypes[];
    
    private SearchableComboBox classColumnsComparative;
    
    private SearchableComboBox rollupTreesComparative;

    private TreeNodeSelectorPanel treeNodeSelector;
    
    private JCheckBox selectedVersionComparative;
    
    private SearchableComboBox versionsComparative;
    
    private JCheckBox selectedYearComparative;
            
    private SearchableComboBox yearsComparative;
    
    private JSpinner yearsOffsetComparative;
            
    // Lookup Column Controls
    
    private JRadioButton lookupTypes[];
    
    private SearchableComboBox elementLookup;
    
    private ClassVersionColumnPanel classVersionColumnPanel;
    
    private JCheckBox selectedVersionLookup;
    
    private JCheckBox selectedYearLookup;
            
    private SearchableComboBox yearsLookup;
    
    private JSpinner yearsOffsetLookup;
            
    private JCheckBox reverseNACredit;
    
    // Tree Relationship Controls
    
    private ElementTreeLevelTree elementTreeLevelTree;

    private JRadioButton treeRelDisplayOptions[];
    
    // Element Relationships Controls
    
    private ElementRelPanel elementRelPanel;

    private JRadioButton elementRelDisplayOptions[];
    
    /**
     * Only stores the collaborators. No controls exist until setupPanel is called.
     */
    public ViewColumnDetailsPanel(Application application, ViewDefinitionWiring wiring, ModelAdminDataModel dataModel,
        ViewColumnsTableModel tableModel) {
        super(application, wiring, dataModel);
        this.tableModel = tableModel;
    }
    
    /**
     * setComponentStates reads radio button and check box selections, so it runs after
     * updateWiredComponents has refreshed the wired controls for the new column.
     */
    public void setViewColumn(ViewColumn viewColumn) {
        this.viewColumn = viewColumn;
        updateWiredComponents();
        setComponentStates();
    }

    /**
     * Adds the cards under the names "9" and "0" to "5". The placeholder is added first, so
     * CardLayout shows it until showPanel picks another card.
     */
    public void setupPanel() {
        // Setup the stack controller with all the panels for Column Types
        stackController = new CardLayout();
        this.setLayout(stackController);
        this.add(createUndefinedPanel(), Integer.toString(9));
        this.add(createClassColumnPanel(), Integer.toString(0));
        this.add(createCalculationPanel(), Integer.toString(1));
        // Only the comparative and lookup cards are wrapped in scroll panes, because they hold
        // several nested titled sections.
        this.add(new JScrollPane(createComparativePanel()), Integer.toString(2));
        this.add(new JScrollPane(createLookupPanel()), Integer.toString(3));
        this.add(createTreeRelationshipPanel(), Integer.toString(4));
        this.add(createElementRelationshipPanel(), Integer.toString(5));
    }
    
    /**
     * The card name is the type number as a string, for example type 3 gives "3", the lookup card.
     * If no card has that name, CardLayout.show changes nothing and the previous card stays
     * visible.
     */
    private void showPanel(int type) {
        stackController.show(this,Integer.toString(type));
    }
    
    /**
     * Placeholder card shown for undefined column types and whenever editing is not possible.
     */
    private JPanel createUndefinedPanel() {
        return new MessageLabelPanel(getApplication());
    }

    private JPanel createClassColumnPanel() {
        JPanel panel = new FocusTraversalPanel(new SpringLayout());
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Class column")));
        
        // Starts with an empty list. setComponentLists fills it with the class columns of the
        // class for views.
        classColumns = ComponentFactory.createFixedSizeComboBox(200,20,new Vector());
        
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Class Column"),100,20,4,false));
        panel.add(classColumns);
        
        SpringUtilities.makeCompactGrid(panel, 1, 2, 0, 0, 2, 0);
        
        // Registers the combo with the wiring under id 321. The other cards use their own ids in
        // the same way.
        addWiredComponent(classColumns, 321);
        
        JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);

        return topPanel;
    }
    
    private JPanel createCalculationPanel() {
        JPanel panel = new FocusTraversalPanel(new SpringLayout());
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Calculated column")));
        
        panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Formula"),75,20,4,false));
        // The formula field accepts up to 500 characters in a 300 by 20 box.
        formula = ComponentFactory.createFixedSizeMaxCharsTextField(300,20,500);
        panel.add(formula);
        
        SpringUtilities.makeCompactGrid(panel, 1, 2, 0, 0, 2, 0);
        
        addWiredComponent(formula, 322);
        
        JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);

        return topPanel;
    }
    
    /**
     * Builds a source column type section and a version/year section, stacked in a two-row grid.
     * The class column combo and the roll-up controls sit beside the radio buttons that enable
     * them.
     */
    private JPanel createComparativePanel() {
        JPanel panel = new FocusTraversalPanel(new SpringLayout());
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Comparative column")));
        
        // Roll-up Panel
        JPanel rollupPanel = new JPanel(new SpringLayout());
        rollupTreesComparative = ComponentFactory.createFixedSizeComboBox(100,20,new Vector());
        rollupPanel.add(rollupTreesComparative);
        
        treeNodeSelector = new TreeNodeSelectorPanel(getApplication(),200);
        rollupPanel.add(treeNodeSelector);
        
        // Each time the tree selection changes, the node selector is switched to the chosen tree.
        // The index check skips the case where nothing is selected (index -1), such as an empty
        // list, so the cast only runs on a real item.
        rollupTreesComparative.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                int i = rollupTreesComparative.getSelectedIndex();
                if (i >= 0) {
                    Tree selectedTree = (Tree) rollupTreesComparative.getSelectedItem();
                    treeNodeSelector.setTree(selectedTree);
                }
        }});
        
        SpringUtilities.makeCompactGrid(rollupPanel, 1, 2, 0, 0, 1, 1);

        addWiredComponent(rollupTreesComparative, 325);
        // The node selector is wired separately from its tree combo, so the chosen node has its
        // own id.
        addWiredComponent(treeNodeSelector, 326);
        
        // Source Column Type Panel
        JPanel typePanel = new JPanel(new SpringLayout());
        typePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source Column")));
        ButtonGroup bg = new ButtonGroup();
        // Four mutually exclusive source types. Index 2 (specific period / column) and index 3
        // (roll-up) are the ones that setComponentStates uses to enable extra controls.
        comparativeTypes = new JRadioButton[4];
        for (int i=0; i<=3; i++) {
            comparativeTypes[i] = new JRadioButton();
            bg.add(comparativeTypes[i]);
        }
        comparativeTypes[0].setText(getApplication().getLocalName("Full year"));
        comparativeTypes[1].setText(getApplication().getLocalName("Year-to-date"));
        comparativeTypes[2].setText(getApplication().getLocalName("Specific period / column"));
        comparativeTypes[3].setText(getApplication().getLocalName("Period / column rollup"));
        // The grid is filled row by row, two cells per row: type button, then its companion. Full
        // year and year-to-date get empty fillers, specific period gets the class column combo,
        // and roll-up gets the tree and node selectors.
        typePanel.add(ComponentFactory.createFixedSizeComponent(150,20,comparativeTypes[0]));
        typePanel.add(ComponentFactory.createRA(0,0));
        typePanel.add(ComponentFactory.createFixedSizeComponent(150,20,comparativeTypes[1]));
        typePanel.add(ComponentFactory.createRA(0,0));
        typePanel.add(ComponentFactory.createFixedSizeComponent(150,20,comparativeTypes[2]));
        classColumnsComparative = ComponentFactory.createFixedSizeComboBox(150,20,new Vector());
        JPanel classColumnsCompPanel = new JPanel(new BorderLayout());
        classColumnsCompPanel.add(classColumnsComparative,BorderLayout.WEST);
        typePanel.add(classColumnsCompPanel);
        typePanel.add(ComponentFactory.createFixedSizeComponent(150,20,comparativeTypes[3]));
        typePanel.add(rollupPanel);
        
        SpringUtilities.makeCompactGrid(typePanel, 4, 2, 0, 0, 0, 1);
        
        // The whole button group is wired under a single id rather than registering each radio
        // button.
        addWiredComponent(bg, 323);
        addWiredComponent(classColumnsComparative, 324);
        
        // Source Version and Source Year
        JPanel versionPanel = new JPanel(new SpringLayout());
        versionPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source Version / Year")));
        // Each check box pairs with the combo to its right. When the box is checked,
        // setComponentStates disables that combo.
        selectedVersionComparative = new JCheckBox(getApplication().getLocalName("Selection Version"));
        versionPanel.add(ComponentFactory.createFixedSizeComponent(120,20,selectedVersionComparative));
        versionsComparative = ComponentFactory.createFixedSizeComboBox(180,20,new Vector());
        versionsComparative.setNullOnInvalid(false);
        versionPanel.add(versionsComparative);
        selectedYearComparative = new JCheckBox(getApplication().getLocalName("Selection Year"));
        versionPanel.add(ComponentFactory.createFixedSizeComponent(50,20,selectedYearComparative));
        Box yearsPanel = new Box(BoxLayout.X_AXIS);
        yearsComparative = ComponentFactory.createFixedSizeComboBox(75,20,new Vector());
        yearsComparative.setNullOnInvalid(false);
        yearsPanel.add(yearsComparative);
        yearsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year Offset"),85,20,4,false));
        yearsOffsetComparative = ComponentFactory.createFixedSizeSpinner(40,18);
        // Year offset is limited to -15 through 15 in steps of 1, starting at 0.
        yearsOffsetComparative.setModel(new SpinnerNumberModel(0,-15,15,1));
        yearsPanel.add(yearsOffsetComparative);
        versionPanel.add(yearsPanel);
        
        // Two rows: version check box with the version combo, then year check box with the year
        // combo and offset spinner.
        SpringUtilities.makeCompactGrid(versionPanel, 2, 2, 0, 0, 1, 1);
        
        addWiredComponent(selectedVersionComparative, 327);
        addWiredComponent(versionsComparative, 328);
        addWiredComponent(selectedYearComparative, 329);
        addWiredComponent(yearsComparative, 330);
        addWiredComponent(yearsOffsetComparative, 331);
        
        // Put panels together
        panel.add(typePanel);
        panel.add(versionPanel);
        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);
        
        JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);
        topPanel.add(ComponentFactory.createRA(20,20),BorderLayout.EAST);

        return topPanel;
    }
    
    /**
     * Builds a matching section and a source section, stacked in a two-row grid like the
     * comparative card.
     */
    private JPanel createLookupPanel() {
        JPanel panel = new FocusTraversalPanel(new SpringLayout());
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Lookup column")));
        
        // Match Type Panel
        JPanel typePanel = new JPanel(new SpringLayout());
        typePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Matching")));
        ButtonGroup bg = new ButtonGroup();
        // Three matching modes. Only index 1 (key segment) enables the element combo in
        // setComponentStates.
        lookupTypes = new JRadioButton[3];
        for (int i=0; i<=2; i++) {
            lookupTypes[i] = new JRadioButton();
            bg.add(lookupTypes[i]);
        }
        
        lookupTypes[0].setText(getApplication().getLocalName("Full key"));
        lookupTypes[1].setText(getApplication().getLocalName("Key segment"));
        lookupTypes[2].setText(getApplication().getLocalName("Best match"));
        // Two cells per row: the matching button, then a filler, except the key segment row, which
        // carries the element combo.
        typePanel.add(ComponentFactory.createFixedSizeComponent(120,20,lookupTypes[0]));
        typePanel.add(ComponentFactory.createRA(0,0));
        typePanel.add(ComponentFactory.createFixedSizeComponent(120,20,lookupTypes[1]));
        JPanel elementPanel = new JPanel(new BorderLayout());
        elementLookup = ComponentFactory.createFixedSizeComboBox(180,20,new Vector());
        elementPanel.add(elementLookup,BorderLayout.WEST);
        typePanel.add(elementPanel);
        typePanel.add(ComponentFactory.createFixedSizeComponent(120,20,lookupTypes[2]));
        typePanel.add(ComponentFactory.createRA(0,0));
        
        SpringUtilities.makeCompactGrid(typePanel, 3, 2, 0, 0, 1, 1);

        addWiredComponent(bg, 335);
        addWiredComponent(elementLookup, 336);
        
        // Source Column, Version and Year
        JPanel sourcePanel = new JPanel(new SpringLayout());
        sourcePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source Class / Version / Year / Column")));
        // The class/version/column selector receives id 337 and the wiring in its constructor, and
        // is also registered under the same id below.
        classVersionColumnPanel = new ClassVersionColumnPanel(getApplication(),337,getWiring());
        sourcePanel.add(classVersionColumnPanel);
        reverseNACredit = new JCheckBox(getApplication().getLocalName("Reverse value for N/A Credits"));
        sourcePanel.add(ComponentFactory.createFixedSizeComponent(120,20,reverseNACredit));
        selectedVersionLookup = new JCheckBox(getApplication().getLocalName("Selection Version"));
        sourcePanel.add(ComponentFactory.createFixedSizeComponent(120,20,selectedVersionLookup));
        Box yearsPanel = new Box(BoxLayout.X_AXIS);
        selectedYearLookup = new JCheckBox(getApplication().getLocalName("Selection Year"));
        yearsPanel.add(ComponentFactory.createFixedSizeComponent(100,20,selectedYearLookup));
        yearsPanel.add(ComponentFactory.createRA(1,1));
        yearsLookup = ComponentFactory.createFixedSizeComboBox(75,20,new Vector());
        yearsLookup.setNullOnInvalid(false);
        yearsPanel.add(yearsLookup);
        yearsPanel.add(ComponentFactory.createRA(1,1));
        yearsPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year Offset"),65,20,4,false));
        yearsOffsetLookup = ComponentFactory.createFixedSizeSpinner(40,20);
        yearsOffsetLookup.setModel(new SpinnerNumberModel(0,-15,15,1));
        yearsPanel.add(yearsOffsetLookup);
        sourcePanel.add(yearsPanel);
        // Single column of four rows: class/version/column selector, reverse N/A credit box,
        // selection version box, then the year row.
        SpringUtilities.makeCompactGrid(sourcePanel, 4, 1, 0, 0, 1, 1);
        
        addWiredComponent(classVersionColumnPanel, 337);
        addWiredComponent(selectedVersionLookup, 338);
        addWiredComponent(selectedYearLookup, 340);
        addWiredComponent(yearsLookup, 341);
        addWiredComponent(yearsOffsetLookup, 342);
        addWiredComponent(reverseNACredit, 343);

        // Put panels together
        panel.add(typePanel);
        panel.add(sourcePanel);
        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 0, 0);
        
        JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);
        topPanel.add(ComponentFactory.createRA(20,20),BorderLayout.EAST);

        return topPanel;
    }

    /**
     * The element tree level tree is taken from its wrapper panel, so the wiring binds to the tree
     * rather than to the wrapper.
     */
    private JPanel createTreeRelationshipPanel() {
        JPanel panel = new JPanel(new SpringLayout());
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Tree Relationship column")));
        
        ElementTreeLevelPanel etlp = new ElementTreeLevelPanel(getApplication());
        panel.add(etlp);
        elementTreeLevelTree = etlp.getElementTreeLevelTree();
        
        JPanel optionsPanel = new JPanel(new SpringLayout());
        optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Display options")));

        ButtonGroup bg = new ButtonGroup();
        // Three display options, added to the options panel as they are created and labelled
        // afterwards in index order.
        treeRelDisplayOptions = new JRadioButton[3];
        for (int i=0; i<=2; i++) {
            treeRelDisplayOptions[i] = new JRadioButton();
            bg.add(treeRelDisplayOptions[i]);
            optionsPanel.add(ComponentFactory.createFixedSizeComponent(120,20,treeRelDisplayOptions[i]));
        }

        treeRelDisplayOptions[0].setText(getApplication().getLocalName("Description only"));
        treeRelDisplayOptions[1].setText(getApplication().getLocalName("ID and Description"));
        treeRelDisplayOptions[2].setText(getApplication().getLocalName("ID only"));
        
        SpringUtilities.makeCompactGrid(optionsPanel, 3, 1, 0, 0, 1, 1);
        
        panel.add(optionsPanel);
        
        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 1, 1);
        
        addWiredComponent(elementTreeLevelTree,360);
        addWiredComponent(bg, 380);
        
        return panel;
    }

    /**
     * Same layout as the tree relationship card, but the element list goes to an ElementRelPanel
     * that receives id 370 and the wiring directly.
     */
    private JPanel createElementRelationshipPanel() {
        JPanel panel = new JPanel(new SpringLayout());
        
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Element Relationship column")));
        
        elementRelPanel = new ElementRelPanel(getApplication(),370,getWiring());
        panel.add(elementRelPanel);
        
        JPanel optionsPanel = new JPanel(new SpringLayout());
        optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Display options")));

        ButtonGroup bg = new ButtonGroup();
        elementRelDisplayOptions = new JRadioButton[3];
        for (int i=0; i<=2; i++) {
            elementRelDisplayOptions[i] = new JRadioButton();
            bg.add(elementRelDisplayOptions[i]);
            optionsPanel.add(ComponentFactory.createFixedSizeComponent(120,20,elementRelDisplayOptions[i]));
        }

        elementRelDisplayOptions[0].setText(getApplication().getLocalName("Description only"));
        elementRelDisplayOptions[1].setText(getApplication().getLocalName("ID and Description"));
        elementRelDisplayOptions[2].setText(getApplication().getLocalName("ID only"));
        
        SpringUtilities.makeCompactGrid(optionsPanel, 3, 1, 0, 0, 1, 1);
                
        panel.add(optionsPanel);
        
        SpringUtilities.makeCompactGrid(panel, 2, 1, 0, 0, 1, 1);
        
        addWiredComponent(elementRelPanel,370);
        addWiredComponent(bg, 380);
        
        return ComponentFactory.createTopLeftPanel(panel);
    }
    
    /**
     * Controls that depend on a choice are enabled from the current radio and check box state
     * first. The empty-list checks run afterwards, so an empty list always wins. For example, with
     * roll-up (index 3) selected but no roll-up trees, the tree combo and node selector end up
     * disabled.
     */
    public void setComponentStates() {
        // Nothing editable: disable and show the undefined panel
        if (!getWiring().isEditable() || viewColumn == null || viewColumn.getColumnType() == 9) {
            // Covers three cases with the same result: wiring not editable, no column set, or
            // column type 9. In all of them the placeholder card is shown and nothing else is
            // adjusted.
            setEnabled(false);
            showPanel(9);
            return;
        }
        
        setEnabled(true);

        // Class Column Type Panel
        if (classColumns.getItemCount() == 0)
            classColumns.setEnabled(false);

        // Comparative Column Type Panel
        classColumnsComparative.setEnabled(comparativeTypes[2].isSelected());
        rollupTreesComparative.setEnabled(comparativeTypes[3].isSelected());
        treeNodeSelector.setEnabled(comparativeTypes[3].isSelected());
        // A checked selection-version or selection-year box disables the matching fixed-choice
        // combo.
        versionsComparative.setEnabled(!selectedVersionComparative.isSelected());
        yearsComparative.setEnabled(!selectedYearComparative.isSelected());
        
        if (classColumnsComparative.getItemCount() == 0)
            classColumnsComparative.setEnabled(false);
        
        if (rollupTreesComparative.getItemCount() == 0) {
            rollupTreesComparative.setEnabled(false);
            treeNodeSelector.setEnabled(false);
        }

        // With no versions, the selection-version box is disabled too, not only the combo. The
        // year check below does the same for years.
        if (versionsComparative.getItemCount() == 0) {
            versionsComparative.setEnabled(false);
            selectedVersionComparative.setEnabled(false);
        }
        
        if (yearsComparative.getItemCount() == 0) {
            yearsComparative.setEnabled(false);
            selectedYearComparative.setEnabled(false);
        }
        
        // Lookup Column Type Panel
        elementLookup.setEnabled(lookupTypes[1].isSelected());
        if (elementLookup.getItemCount() == 0)
            elementLookup.setEnabled(false);

        // For lookups, version choice lives inside the class/version/column selector, so only its
        // table model's edit permission is toggled.
        classVersionColumnPanel.getClassVersionColumnTableModel().setCanEditVersion(!selectedVersionLookup.isSelected());

        yearsLookup.setEnabled(!selectedYearLookup.isSelected());
        if (yearsLookup.getItemCount() == 0) {
            yearsLookup.setEnabled(false);
            selectedYearLookup.setEnabled(false);
        }
        if (tableModel != null) tableModel.updateCurrentRow();
        // Runs after the table row refresh and shows the card named by the column type.
        showPanel(viewColumn.getColumnType());
    }

    /**
     * Returns before touching the wiring when there is no class for views. Any new early exit
     * placed after processChange(false) would skip the matching processChange(true).
     */
    public void setComponentLists() {
        ClassOutline co = getDataModel().getClassForViews();
        if (co == null) return;
        
        getWiring().processChange(false);
        
        // Class Column Type Panel
        
        Vector<ClassOutline> classes = new Vector<ClassOutline>();
        classes.addAll(getDataModel().getClassSet().getClasses());
        classes.addAll(getDataModel().getClassSet().getNonViewableClasses());
        Collections.sort(classes);
        classVersionColumnPanel.setClasses(classes);
        
        classColumns.setVector(co.getClassColumns());

        // Comparative Column Type Panel
        
        classColumnsComparative.setVector(co.getClassColumns());
        // Index 0 is selected only when there are class columns. Both class column combos share
        // the same source list, so a single size check covers both.
        if (co.getClassColumns().size() > 0) {
            classColumns.setSelectedIndex(0);
            classColumnsComparative.setSelectedIndex(0);
        }
        
        Vector<Tree> rollupTrees = getWiring().getRollupTreeList();
        rollupTreesComparative.setVector(rollupTrees);
        if (rollupTrees.size() > 0) {
            rollupTreesComparative.setSelectedIndex(0);
            // The node selector is given the first tree explicitly as well as through the
            // selection, so it matches the combo right after the list is filled.
            treeNodeSelector.setTree(rollupTrees.elementAt(0));
        }
        
        versionsComparative.setVector(co.getVersionRelationships());
        if (co.getVersionRelationships().size() > 0)
            versionsComparative.setSelectedIndex(0);
        
        // One year list feeds both the comparative and the lookup year combos, so they are
        // initialised identically.
        Vector<Year> years = getDataModel().getClassSet().getAllYears();
        yearsComparative.setVector(years);
        yearsLookup.setVector(years);

        if (years.size() > 0) {
            yearsComparative.setSelectedIndex(0);
            yearsLookup.setSelectedIndex(0);
        }
        
        // The first year is the default, and the first year flagged current replaces it. For
        // example, with three years where only the second is current, both combos end on the
        // second. With none current, both stay on the first.
        for (Year year : years)
            if (year.isCurrent()) {
                yearsComparative.setSelectedItem(year);
                yearsLookup.setSelectedItem(year);
                break;
            }
        
        // Lookup Column Type Panel
        
        Vector<Element> elements = new Vector<Element>();
        // One element per class key, in key order, then sorted. The same sorted list feeds the
        // lookup combo, the tree level tree and the element relationship panel.
        for (ClassKey k : co.getClassKeys())
            elements.addElement(k.getElement());
        
        Collections.sort(elements);
        elementLookup.setVector(elements);
        
        if (elements.size() > 0)
            elementLookup.setSelectedIndex(0);
        
        // Tree Relationship Column Type Panel
        
        elementTreeLevelTree.setTreeData(elements);
        
        // Element Relationship Column Type Panel
        
        elementRelPanel.setElements(elements);
        
        getWiring().processChange(true);
    }

    /**
     * Adds no handling of its own and passes every action to the superclass.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }
}
