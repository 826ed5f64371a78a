/*
 * Shows eight checkboxes for class-level control options, each wired through a WiredCheckBox to
 * its own numbered key in a shared WiredDataModel. updateComponentsFromModel copies the model's
 * values into the boxes. Every checkbox action calls setComponentStates, which enables all the
 * boxes only when the model's key 1 holds Boolean true and disables them otherwise. The
 * constructor builds the panel before wiring it, because the wires need the checkboxes to already
 * exist.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ClassControlsPanel extends JPanel implements ChangeListener, ActionListener, DocumentListener
{
    /**
     * Holds one wire per checkbox in the order they were wired; both model updates and
     * enabled-state changes walk this list.
     */
    private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();
    private Application application;
    private WiredDataModel wiredModel;
    private JCheckBox comboControlCheckBox;
    private JCheckBox allowUpdateHeaderCheckBox, allowUpdateLinesCheckBox;
    private JCheckBox comboDescYearSpecificCheckBox, comboDescVersionSpecificCheckBox;
    private JCheckBox hideAddinSegmentsForJE, hideConcatenatedSegmentForJE;
    private JCheckBox upperCaseJE;
    /**
     * While true, setComponentStates returns at once and leaves the enabled states unchanged.
     */
    private boolean disableSetComponentStates = false;

    public ClassControlsPanel(Application application, WiredDataModel wiredModel)
    {
        setLayout(new BorderLayout());
        this.application = application;
        this.wiredModel = wiredModel;
        setupPanel();
        wireComponents();
    }

    /**
     * Changes only the panel's own flag; the checkboxes' enabled states come from
     * setComponentStates.
     */
    public void setEnabled(boolean state)
    {
        super.setEnabled(state);
    }

    private void setupPanel()
    {
        setBorder(BorderFactory.createLineBorder(Color.gray));

        JPanel topPanel = new FocusTraversalPanel(new SpringLayout());
        add(topPanel, BorderLayout.NORTH);

        JPanel controlsPanel = new JPanel(new SpringLayout());
        controlsPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Class Controls")));
        comboControlCheckBox = new JCheckBox(application.getLocalName("Enable combination control"));
        allowUpdateHeaderCheckBox = new JCheckBox(application.getLocalName("Allow updates at header level"));
        allowUpdateLinesCheckBox = new JCheckBox(application.getLocalName("Allow updates at line-item level"));
        comboDescYearSpecificCheckBox = new JCheckBox(application.getLocalName("Row (Combination) descriptions Year specific"));
        comboDescVersionSpecificCheckBox = new JCheckBox(application.getLocalName("Row (Combination) descriptions Version specific"));
        hideAddinSegmentsForJE = new JCheckBox(application.getLocalName("Hide add-in segments for J/E"));
        hideConcatenatedSegmentForJE = new JCheckBox(application.getLocalName("Hide concatenated segments for J/E"));
        upperCaseJE = new JCheckBox(application.getLocalName("Upper case J/E ID"));
        // Every checkbox is held at a fixed 300 by 18 size, so long labels may be clipped rather
        // than widening the panel.
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, comboControlCheckBox));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, allowUpdateHeaderCheckBox));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, allowUpdateLinesCheckBox));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, comboDescYearSpecificCheckBox));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, comboDescVersionSpecificCheckBox));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, hideAddinSegmentsForJE));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, hideConcatenatedSegmentForJE));
        controlsPanel.add(ComponentFactory.createFixedSizeComponent(300, 18, upperCaseJE));
        // Lays out a single column of 8 rows; the row count must match the number of checkboxes
        // added above.
        SpringUtilities.makeCompactGrid(controlsPanel, 8, 1, 0, 0, 0, 0);
        topPanel.add(controlsPanel);

        SpringUtilities.makeCompactGrid(topPanel, 1, 1, 0, 0, 0, 0);

    }


    private void wireComponents()
    {
        // populate vector with wires for each screen component
        wiredComponents.addElement(new WiredCheckBox(comboControlCheckBox, 121, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(allowUpdateHeaderCheckBox, 122, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(allowUpdateLinesCheckBox, 123, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(comboDescYearSpecificCheckBox, 124, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(comboDescVersionSpecificCheckBox, 125, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(hideAddinSegmentsForJE, 126, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(hideConcatenatedSegmentForJE, 127, wiredModel));
        wiredComponents.addElement(new WiredCheckBox(upperCaseJE, 128, wiredModel));
        addListeners();
    }

    // --------------------------------------------------------------------------------
    //  Add Listeners
    // --------------------------------------------------------------------------------
    public void addListeners()
    {
        // Chooses the listener type from the wired component's class; here every component is a
        // checkbox, so only action listeners are added. Calling this again registers the panel a
        // second time.
        for (WiredComponent w : wiredComponents)
        {
            Object o = w.getBaseComponent();
            if (o instanceof JCheckBox)
                ((JCheckBox)o).addActionListener(this);
            else if (o instanceof JTextField)
                ((JTextField)o).getDocument().addDocumentListener(this);
            else if (o instanceof JSpinner)
                ((JSpinner)o).getModel().addChangeListener(this);
            else
                System.out.println("Undefined type - listener no added");
        }
    }


    /**
     * Go through all the wired components and update their values from the model
     */
    public void updateComponentsFromModel()
    {
        // Copies model values into each wired checkbox, in wiring order.
        for (WiredComponent w : wiredComponents)
            w.updateComponentFromModel();
    }

    /*
     Enable or disable all components based on whether or not current element is editable
     <param>source</param> Component that generated the change
     */
    public void setComponentStates(Object source)
    {
        // The source argument is not consulted; the result depends only on the model.
        if (disableSetComponentStates)
            return;
        
        Object o = wiredModel.getObject(1);
        // The enabled state is all-or-nothing: Boolean true at key 1 enables every box, and null,
        // any other type or false disables every box.
        if (o != null && o instanceof Boolean && (Boolean)o)
        {
            for (WiredComponent w : wiredComponents)
                w.getBaseComponent().setEnabled(true);
            return;
        }
        for (WiredComponent w : wiredComponents)
            w.getBaseComponent().setEnabled(false);
    }


    // ---------------------------------------------------------
    // Action/Change/Document Listeners
    // ---------------------------------------------------------
    public void actionPerformed(ActionEvent actionEvent)
    {   setComponentStates(actionEvent.getSource());
    }

    /**
     * Change and document events take the same path as checkbox actions, though only checkboxes
     * are wired in this panel.
     */
    public void stateChanged(ChangeEvent changeEvent)
    {   setComponentStates(changeEvent.getSource());
    }

    public void removeUpdate(DocumentEvent documentEvent)
    {   setComponentStates(documentEvent.getDocument());
    }
    public void insertUpdate(DocumentEvent documentEvent)
    {   setComponentStates(documentEvent.getDocument());
    }
    public void changedUpdate(DocumentEvent documentEvent)
    {   setComponentStates(documentEvent.getDocument());
    }

}
