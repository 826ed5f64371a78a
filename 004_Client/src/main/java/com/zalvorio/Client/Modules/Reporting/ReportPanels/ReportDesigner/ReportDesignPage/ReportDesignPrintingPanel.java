/*
 * Builds the printing page of the report designer: a scrollable column holding a printing-options
 * section (fit to page, orientation, margins with a unit, horizontal alignment, page breaks) above
 * a scheduler-only disposition section. Every control or button group is passed to
 * addWiredComponent with a numeric id, and the inherited wiring moves values between those
 * controls and the report data model. Margin fields go through a wrapper that exchanges parsed
 * numbers instead of raw text. Each call to enter re-runs setComponentStates, which relies on the
 * two checkbox fields assigned in createDispositionPanel, so the panel must be set up before it is
 * entered.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.text.NumberFormatter;

public class ReportDesignPrintingPanel extends ReportAbstractDesignComponentPanel
{
    /**
     * Kept as fields, unlike the other controls, because setComponentStates changes their enabled
     * state after construction.
     */
    private JCheckBox autoDistribute;
    private JCheckBox autoPrint;

    public ReportDesignPrintingPanel(Application app,
            ReportDesignWiredDataModel wiring)
    {
        super(app, wiring);
    }

    protected void setupPanel()
    {
        JPanel topPanel = new JPanel(new SpringLayout());

        topPanel.add(createPrintOptionsPanel());
        topPanel.add(createDispositionPanel());
        
        // Two rows and one column, matching the two sections added above, with a 5 pixel vertical
        // gap between them; a wrong row count would leave a section outside the grid.
        SpringUtilities.makeCompactGrid(topPanel, 2, 1, 0, 0, 0, 5);
        
        add(new JScrollPane(ComponentFactory.createTopLeftPanel(topPanel)), BorderLayout.CENTER);
    }

    private JPanel createPrintOptionsPanel()
    {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Printing options")));
        
        JPanel fitPanel = new JPanel(new SpringLayout());
        panel.add(fitPanel);
        fitPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Fit width / height"), Color.black));
        JCheckBox fitWidthToPage = ComponentFactory.createFixedSizeCheckBox(150, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Fit width to page"));
        fitPanel.add(fitWidthToPage);
        JCheckBox fitHeightToPage = ComponentFactory.createFixedSizeCheckBox(150, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Fit height to page"));
        fitPanel.add(fitHeightToPage);        
        // One row per checkbox in a single column, so the fit options stack vertically.
        SpringUtilities.makeCompactGrid(fitPanel, fitPanel.getComponentCount(), 1,
                            0, 0, 0, 0);
        
        JPanel orientPanel = new JPanel(new SpringLayout());
        panel.add(orientPanel);
        orientPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Default orientation"), Color.black));
        JRadioButton[] orientation = new JRadioButton[2];
        orientation[0] = new JRadioButton(getApplication().getLocalName("Landscape"));
        orientation[1] = new JRadioButton(getApplication().getLocalName("Portrait"));
        // The group makes landscape and portrait mutually exclusive, and it is the group, not the
        // single buttons, that is wired to the model further down.
        ButtonGroup bg = new ButtonGroup();
        for (int i = 0; i <= 1; i++) {
        	ComponentFactory.createFixedSizeComponent(120, STD_COMPONENT_HEIGHT, orientation[i]);
            orientPanel.add(orientation[i]);
            bg.add(orientation[i]);    	
        }
        
        SpringUtilities.makeCompactGrid(orientPanel, 2, 1,
                            0, 0, 0, 0);
        
        JPanel marginsPanel = new JPanel(new SpringLayout());
        panel.add(marginsPanel);
        marginsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Margins"), Color.black));
        SearchableComboBox uom = ComponentFactory.createFixedSizeComboBox(80, STD_COMPONENT_HEIGHT, CommonListsClient.getReportUOM(getApplication()));
        marginsPanel.add(ComponentFactory.createLeftBox(uom));
        JPanel marginsDimPanel = new JPanel(new SpringLayout());
        marginsPanel.add(marginsDimPanel);
        // All four margin fields share the one NumberFormatter built below, so they follow the
        // same format and range.
        JFormattedTextField marginTF[] = new JFormattedTextField[4];
        // At most three integer digits and one or two fraction digits, with the separator always
        // shown; 5 is displayed as 5.0 and 12.345 as 12.35.
        DecimalFormat format = new DecimalFormat("###.##");
        format.setMaximumIntegerDigits(3);
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(2);
        format.setMinimumIntegerDigits(1);
        format.setParseIntegerOnly(false);
        format.setDecimalSeparatorAlwaysShown(true);
        NumberFormatter nf = new NumberFormatter(format);
        // Values outside 0 to 999 fail validation and are not committed.
        nf.setMinimum(new Float(0));
        nf.setMaximum(new Float(999));
        // Invalid text may be typed while editing, but with commit on valid edit the field's value
        // is updated as soon as the text parses within range, so the wrapper's getValue follows
        // each valid keystroke.
        nf.setAllowsInvalid(true);
        nf.setCommitsOnValidEdit(true);
        for (int i = 0; i <= 3; i++) {
        	marginTF[i] = new JFormattedTextField(nf);
        	ComponentFactory.createFixedSizeComponent(50, STD_COMPONENT_HEIGHT, marginTF[i]);    	
        	// Index order gives Left, Right, Top, Bottom, the same order used with ids 2424 to
        	// 2427 when the fields are wired below.
        	String label = "";
        	if (i == 0) label = "Left";
        	if (i == 1) label = "Right";
        	if (i == 2) label = "Top";
        	if (i == 3) label = "Bottom";
        	marginsDimPanel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(label), 40, STD_COMPONENT_HEIGHT));
        	marginsDimPanel.add(marginTF[i]);
        }
        // Eight children divided by four gives two rows of label, field, label, field: Left and
        // Right on the first row, Top and Bottom on the second.
        SpringUtilities.makeCompactGrid(marginsDimPanel, marginsDimPanel.getComponentCount()/4, 4,
                0, 0, 4, 4);
        // The unit combo box sits in the first row and the margin grid in the second.
        SpringUtilities.makeCompactGrid(marginsPanel, marginsPanel.getComponentCount(), 1,
                0, 0, 0, 5);
        
        JPanel alignmentPanel = new JPanel(new SpringLayout());
        panel.add(alignmentPanel);
        alignmentPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Horizontal Alignment"), Color.black));

        JRadioButton[] alignments = new JRadioButton[3];
        alignments[0] = new JRadioButton(getApplication().getLocalName("Left"));
        alignments[1] = new JRadioButton(getApplication().getLocalName("Center"));
        alignments[2] = new JRadioButton(getApplication().getLocalName("Right"));
        ButtonGroup abg = new ButtonGroup();
        // A vertical Box holds the three alignment buttons so they fill one grid cell and the
        // stretch checkbox becomes the second row.
        Box alignmentBox = new Box(BoxLayout.Y_AXIS);
        alignmentPanel.add(alignmentBox);
        for (int i = 0; i <= 2; i++) {
        	ComponentFactory.createFixedSizeComponent(120, STD_COMPONENT_HEIGHT, alignments[i]);
            alignmentBox.add(alignments[i]);
            abg.add(alignments[i]);    	
        }
        JCheckBox stretchNotes = ComponentFactory.createFixedSizeCheckBox(200, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Stretch notes across page"));
        alignmentPanel.add(stretchNotes);
        SpringUtilities.makeCompactGrid(alignmentPanel, alignmentPanel.getComponentCount(), 1,
                0, 0, 4, 4);
        
        JPanel pageBreakPanel = new JPanel(new SpringLayout());
        panel.add(pageBreakPanel);
        pageBreakPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Page break options"), Color.black));
        JRadioButton[] pageBreakOptions = new JRadioButton[3];
        pageBreakOptions[0] = new JRadioButton(getApplication().getLocalName("By page selection"));
        pageBreakOptions[1] = new JRadioButton(getApplication().getLocalName("Print continuous"));
        pageBreakOptions[2] = new JRadioButton(getApplication().getLocalName("Break on each row"));
        ButtonGroup bbg = new ButtonGroup();
        for (int i = 0; i <= 2; i++) {
        	ComponentFactory.createFixedSizeComponent(120, STD_COMPONENT_HEIGHT, pageBreakOptions[i]);
            pageBreakPanel.add(pageBreakOptions[i]);
            bbg.add(pageBreakOptions[i]);    	
        }
        
        // The fixed count of three rows matches the three page break options.
        SpringUtilities.makeCompactGrid(pageBreakPanel, 3, 1,
                            0, 0, 0, 0);
        
        // The five sections plus this component make six children, so dividing by two gives three
        // rows of two columns; without it, five divided by two gives two rows and one section
        // would fall outside the grid.
        panel.add(ComponentFactory.createRA(0,0));
        SpringUtilities.makeCompactGrid(panel, panel.getComponentCount()/2, 2,
                        0, 0, 5, 5);        


        // Each id ties a control or button group to one value in the wiring model; the margin
        // fields are wrapped first so their model value is a number.
        addWiredComponent(fitWidthToPage, 2410);
        addWiredComponent(fitHeightToPage, 2411);
        addWiredComponent(bg, 2412);
        addWiredComponent(bbg, 2413);
        addWiredComponent(uom, 2423);
        // The same id is given to the wrapper, which uses it to read and write the model, and to
        // the registration.
        addWiredComponent(new WiredFormattedTextField(marginTF[0], 2424, getWiring()), 2424);
        addWiredComponent(new WiredFormattedTextField(marginTF[1], 2425, getWiring()), 2425);
        addWiredComponent(new WiredFormattedTextField(marginTF[2], 2426, getWiring()), 2426);
        addWiredComponent(new WiredFormattedTextField(marginTF[3], 2427, getWiring()), 2427);
        addWiredComponent(abg, 2428);
        addWiredComponent(stretchNotes, 2429);

        
        return panel;
    }

    /**
     * Wrapper for a formatted field that moves its parsed value, not its text, between the field
     * and the model.
     */
    private class WiredFormattedTextField extends WiredTextField
    {       
        public WiredFormattedTextField(JFormattedTextField textField, int id, WiredDataModel dataModel)
        {
            super(textField, id, dataModel);
        }
        
        public void updateModelFromComponent()
        {
            // getValue returns the last committed value, so text that never parsed within range
            // leaves the model at the previous number.
            getDataModel().updateObject(getBaseComponentId(), ((JFormattedTextField)getTextField()).getValue());
        }

        public void updateComponentFromModel()
        {
            Object o = getDataModel().getObject(getBaseComponentId());
            // The listener is detached while the value is set so that the resulting document
            // change does not write the same value back into the model, then attached again.
            getTextField().getDocument().removeDocumentListener(this);
            if (getTextField() instanceof JFormattedTextField)
                ((JFormattedTextField)getTextField()).setValue(o);
            getTextField().getDocument().addDocumentListener(this);
        }
    }

    private JPanel createDispositionPanel()
    {
        JPanel panel = new JPanel(new SpringLayout());
        panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Disposition (Scheduler only)")));
        // The disposition checkboxes get ids 2420 and 2421 below, separate from the
        // printing-options ids.
        autoPrint = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Send to default printer automatically"));
        panel.add(autoPrint);
        autoDistribute = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Distribute automatically"));
        panel.add(autoDistribute);
        SpringUtilities.makeCompactGrid(panel, 2, 1,
                0, 0, 0, 0);
        addWiredComponent(autoPrint, 2420);
        addWiredComponent(autoDistribute, 2421);
        return panel;
    }

    protected void setComponentStates()
    {
        // If the report cannot be designed, the panel is disabled and nothing else is changed.
        if (!getDataModel().canDesignReport(getWiring().getReport()))
        {
            this.setEnabled(false);
            return;
        }
        setEnabled(true);
        // Automatic distribution is disabled when the report's distribution settings are not
        // valid; this method never enables it again.
        if (!getWiring().getReport().getReportDefinition().getReportDistribution().isValidDistribution())
            autoDistribute.setEnabled(false);
        // Whenever design is allowed, autoPrint ends up disabled.
        autoPrint.setEnabled(false); 
    }

    /**
     * Nothing to reload here; the unit list is loaded once when its combo box is created.
     */
    protected void setComponentLists()
    {
    }

    public int getIndex()
    {
        return 5;
    }

    public void enter()
    {
        // Recomputed on every entry so changes to design permission or distribution validity since
        // the last visit are applied.
        setComponentStates();
    }

    public void exit()
    {
    }
}
