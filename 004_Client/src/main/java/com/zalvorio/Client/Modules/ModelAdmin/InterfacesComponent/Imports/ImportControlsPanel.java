/*
 * Builds a scrollable options panel for one import, with four areas: the target version, class and
 * year, the replace mode, the pre-processing source and the post-processing add-in. Each control
 * is registered with the wiring under a numeric id: 201, 301–306 and 401–402, plus the target
 * selector's own base id. setImport stores the import, refreshes the wired components from it,
 * then recomputes which controls are enabled. setComponentLists fills the target selector and both
 * add-in combos from the data model's import set. The constructor builds every control through
 * setupPanel, so the state and list methods can rely on these fields being non-null.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Imports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.FolderChooser.FileFolderTextField;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Import;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

/**
 * Panel for configuring import options
 * @hidden
 */
public class ImportControlsPanel extends AbstractWiredPanel {

    /**
     * Source of the editability check in setComponentStates and of the import set whose versions,
     * classes, years and add-ins fill the lists.
     */
    private ModelAdminDataModel dataModel;
    /**
     * Import currently shown; while it is null, setComponentStates disables the whole panel.
     */
    private Import imp;

    private VersionClassYearPanel vcyPanel;
    /**
     * Three mutually exclusive replace modes; they are wired as one button group under id 201, so
     * their index order is the value order.
     */
    private JRadioButton[] replaceRadioButtons;
    /**
     * Five pre-processing choices, whose array index matches the option number tested in
     * setComponentStates: 0 none, 1 add-in, 2 XML, 3 flat file, 4 Excel.
     */
    private JRadioButton[] preProcessingRadioButtons;
    private SearchableComboBox preAddInsCombo;
    private FileFolderTextField addInFile;
    private FileFolderTextField xmlFile;
    private FileFolderTextField flatFile;
    private FileFolderTextField excelFile;
    /**
     * Two post-processing choices: index 0 for none and index 1 for add-in, the option number
     * compared in setComponentStates.
     */
    private JRadioButton[] postProcessingRadioButtons;
    private SearchableComboBox postAddInsCombo;

    public ImportControlsPanel(Application a, AbstractWiredDataModel dm, ModelAdminDataModel dataModel) {
        super(a, dm);
        this.dataModel = dataModel;
        setupPanel();
    }

    /**
     * Wired components are refreshed before enabling is recomputed, so the controls show the new
     * import's values when setComponentStates reads its options.
     */
    public void setImport(Import i) {
        imp = i;
        updateWiredComponents();
        setComponentStates();
    }

    @Override
    protected void setupPanel() {

        // ___________________
        // Target  Replace__|_
        // ___________________
        // PreProcessing-----|
        // ___________________
        // PostProcessing--__|_

        JPanel top = new JPanel(new SpringLayout());

        // Target
		top.add(createVersionClassYearPanel());

		// Replace
        top.add(createReplaceOptionsPanel());

		// This strut fills the third cell of the first row of the three-column grid, so the next
		// component starts the second row.
		top.add(Box.createHorizontalStrut(20));

		// PreProcessing
        top.add(createPreProcessPanel());

        // Post processing
        top.add(createPostProcessPanel());
        // Filling the last cell brings the grid to exactly six children, the count that
        // makeCompactGrid expects for two rows of three.
        top.add(Box.createHorizontalStrut(20));

        // Children are placed in row-major order: target, replace, strut, then pre-processing,
        // post-processing, strut.
        SpringUtilities.makeCompactGrid(top, 2, 3,    // rows, cols
                0, 0,        // initX, initY
                0, 0);       // xPad, yPad

        // The grid sits in a top-left wrapper so it keeps its compact size inside the scroll pane.
        // Horizontal scrolling is turned off, so only vertical overflow can be scrolled.
        add(new JScrollPane(ComponentFactory.createTopLeftPanel(top),       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
    }
    
    private JPanel createVersionClassYearPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Target")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The selector is wired under its own base component id, read back through
        // getBaseComponentId on the next lines.
        vcyPanel = new VersionClassYearPanel(getApplication(), 101, getWiring() );
        panel.add(vcyPanel);
        addWiredComponent(vcyPanel, vcyPanel.getBaseComponentId());
        return panel;
    }    
    
    private JPanel createReplaceOptionsPanel() {

        // Replace
        JPanel panel = new JPanel();
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Replace Options")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The group, not the individual buttons, is wired, so one selection maps to one value
        // under id 201.
        ButtonGroup bg = new ButtonGroup();
        replaceRadioButtons = new JRadioButton[3];
        // The label is chosen by index, so the button order matches the stored replace value
        // order.
        for (int i = 0; i <= 2; i++) {
            replaceRadioButtons[i] = new JRadioButton();
            if(i == 0){ replaceRadioButtons[0].setText(getApplication().getLocalName("Update / replace cells")); }
            if(i == 1){ replaceRadioButtons[1].setText(getApplication().getLocalName("Update / replace keys"));   }
            if(i == 2){ replaceRadioButtons[2].setText(getApplication().getLocalName("Clear target prior to import")); }
            panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, replaceRadioButtons[i]));
            bg.add(replaceRadioButtons[i]);
        }
        addWiredComponent(bg, 201);
        return panel;
    }
    
    private JPanel createPreProcessPanel() {

        // Pre Processing
        //Using JPanel for SpringLayout to keep all controls in aligned columns
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Pre-processing")));
        ButtonGroup bg = new ButtonGroup();
        // The loop sets the labels; the buttons are added to the grid afterwards so each one can
        // be paired with its dependent field.
        preProcessingRadioButtons = new JRadioButton[5];
        for (int i = 0; i <= 4; i++) {
            preProcessingRadioButtons[i] = new JRadioButton();
            bg.add(preProcessingRadioButtons[i]);
            if (i == 0) {
                preProcessingRadioButtons[i].setText(getApplication().getLocalName("No processing"));
            }
            if (i == 1) {
                preProcessingRadioButtons[i].setText(getApplication().getLocalName("Add-in"));
            }
            if (i == 2) {
                preProcessingRadioButtons[i].setText(getApplication().getLocalName("XML file"));
            }
            if (i == 3) {
                preProcessingRadioButtons[i].setText(getApplication().getLocalName("Flat file"));
            }
            if (i == 4) {
                preProcessingRadioButtons[i].setText(getApplication().getLocalName("Excel file"));
            }
            // small fixed size preprocessing radio buttons
            ComponentFactory.createFixedSizeComponent(100, STD_COMPONENT_HEIGHT, preProcessingRadioButtons[i]);
        }
        //adding radio buttons plus some dependent components...
        panel.add(preProcessingRadioButtons[0]); // 1st radio button + dependent component
        // The grid has two columns, each radio button followed by its dependent component. "No
        // processing" has none, so a zero-width strut takes its second cell.
        panel.add(Box.createHorizontalStrut(0)); //Strut to keep columns alined
        panel.add(preProcessingRadioButtons[1]); // 2nd radio button + dependent component
        preAddInsCombo = ComponentFactory.createFixedSizeComboBox(160,STD_COMPONENT_HEIGHT,new Vector());
        panel.add(ComponentFactory.createLeftBox(preAddInsCombo));
        // The add-in choice uses two rows: the combo sits beside its button, and this strut leads
        // a second row holding the add-in file field. This gives the six rows declared below.
        panel.add(Box.createHorizontalStrut(0)); //Strut to keep columns alined
        addInFile = new FileFolderTextField(getApplication(), 160,STD_COMPONENT_HEIGHT);
        panel.add(addInFile);
        panel.add(preProcessingRadioButtons[2]); // 3th radio button + dependent component
        xmlFile = new FileFolderTextField(getApplication(), 160,STD_COMPONENT_HEIGHT);
        panel.add(xmlFile);
        panel.add(preProcessingRadioButtons[3]); // 4th radio button + dependent component
        flatFile = new FileFolderTextField(getApplication(), 160,STD_COMPONENT_HEIGHT);
        panel.add(flatFile);
        panel.add(preProcessingRadioButtons[4]); // 5th radio button + dependent component
        excelFile = new FileFolderTextField(getApplication(), 160,STD_COMPONENT_HEIGHT);
        panel.add(excelFile);
        /*
         * Lay out the panel.
         */
        SpringUtilities.makeCompactGrid(panel,
           6, 2,    //rows, cols
           0, 0,       //initX, initY
           1, 1);      //xPad, yPad
		// Wire the radio butons
        addWiredComponent(bg, 301);
        // Wire dependent components
        addWiredComponent(preAddInsCombo, 302);
        // The inner text fields, not the composite file choosers, are wired under ids 303–306, so
        // the wired value is the typed path.
        addWiredComponent(addInFile.getTextField(), 303);
        addWiredComponent(xmlFile.getTextField(), 304);
        addWiredComponent(flatFile.getTextField(), 305);
        addWiredComponent(excelFile.getTextField(), 306);

        return panel;
    }
    
    private JPanel createPostProcessPanel() {
        //Using JPanel for SpringLayout
        JPanel panel = new JPanel(new SpringLayout());

        // Post Processing
        ButtonGroup bg = new ButtonGroup();
        // The two post-processing buttons form a 2x2 grid, each row holding a button and its
        // dependent cell.
        postProcessingRadioButtons = new JRadioButton[2];
        for (int i = 0; i <= 1; i++) {
            postProcessingRadioButtons[i] = new JRadioButton();
            ComponentFactory.createFixedSizeComponent(100, STD_COMPONENT_HEIGHT, postProcessingRadioButtons[i]);
            bg.add(postProcessingRadioButtons[i]);
            panel.add(postProcessingRadioButtons[i]);
            if (i == 0) {
                postProcessingRadioButtons[i].setText(getApplication().getLocalName("No processing"));
                // The "No processing" row has no dependent control, so a strut fills its second
                // column.
                panel.add(Box.createHorizontalStrut(0)); //Strut to keep columns alined
            }
            if (i == 1) {
                postProcessingRadioButtons[i].setText(getApplication().getLocalName("Add-in"));
                postAddInsCombo = ComponentFactory.createFixedSizeComboBox(160,STD_COMPONENT_HEIGHT,new Vector());
                panel.add(postAddInsCombo);
            }
        }
        /*
         * Lay out the panel.
         */
        SpringUtilities.makeCompactGrid(panel,
           2, 2,      //rows, cols
           0, 0,      //initX, initY
           1, 1);     //xPad, yPad
        // Button group and add-in combo are wired under ids 401 and 402.
        addWiredComponent(bg, 401);
        addWiredComponent(postAddInsCombo, 402);

		// The titled border goes on the top-left wrapper rather than on the grid itself, so the
		// grid stays compact inside the border.
		JPanel topPanel = ComponentFactory.createTopLeftPanel(panel);
		topPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Post-processing")));
		return topPanel;    	
    }

    /**
     * Enables or disables the components based on the function.
     */
    @Override
    protected void setComponentStates() {
        // A missing or non-editable import disables everything and returns early, so the
        // per-option enabling below only applies to editable imports.
        if (imp == null || !dataModel.isImportEditable(imp)) {
			setEnabled(false);
			return;
		}
        setEnabled(true);
        //---Enables/Disables PRE processing components (text boxes) depending on selected mode---//
        preAddInsCombo.setEnabled( (imp.getPreProcessingOption() == 1) && (preAddInsCombo.getItemCount()>0) );
        // The add-in file field follows the same rule as the pre-processing combo: it is enabled
        // only for option 1 with at least one add-in listed. For example, option 1 with an empty
        // add-in list leaves both disabled.
        addInFile.setEnabled( (imp.getPreProcessingOption() == 1) && (preAddInsCombo.getItemCount()>0) );
        // At most one of the XML, flat and Excel fields is enabled, the one whose option number 2,
        // 3 or 4 matches. Option 0 leaves all of them disabled.
        xmlFile.setEnabled(   imp.getPreProcessingOption() == 2 );
        flatFile.setEnabled(  imp.getPreProcessingOption() == 3 );
        excelFile.setEnabled( imp.getPreProcessingOption() == 4 );
        //---Enables/Disables POST processing components (textboxes) depending on selected mode---//
        postAddInsCombo.setEnabled( (imp.getPostProcessingOption() == 1) && (postAddInsCombo.getItemCount()>0) );
    }

    /**
     * Fills the selectable values from the data model's import set; setComponentStates reads the
     * combo item counts that this method fills.
     */
    @Override
    protected void setComponentLists() {
        // Versions, classes and years of the import set
        vcyPanel.setVersionClassYears(
        		dataModel.getImportSet().getAllVersions(),
        		dataModel.getImportSet().getAllClasses(),
        		dataModel.getImportSet().getAllYears()
        		);
        // The AddIns ComboBoxes
        preAddInsCombo.setVector(dataModel.getImportSet().getImportAddIns());
        // Both combos get the same add-in list, so pre- and post-processing choose from identical
        // add-ins.
        postAddInsCombo.setVector(dataModel.getImportSet().getImportAddIns());
    }
}
