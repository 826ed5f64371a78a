/*
 * Shows four option checkboxes for a tree in a titled, single-column grid and binds each one to
 * its own key in a shared WiredDataModel through WiredCheckBox. The panel listens to every wired
 * component, and any change reruns setComponentStates, which enables or disables all of them
 * together according to the Boolean held at index 1 of the wired model. updateComponentsFromModel
 * pushes model values back into the checkboxes after the model's contents change.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Trees;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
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

/**This class manages the details of a given tree displayed in a wired Panel */
public class TreeDetailsPanel extends JPanel implements ChangeListener, ActionListener, DocumentListener {

    /**
     * Holds the wrappers in wiring order; the listener registration, model refresh and enable
     * loops all walk this vector.
     */
    private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();
    private Application application;
    private WiredDataModel wiredModel;
    private JCheckBox trackItemChangesCheckBox;
    private JCheckBox notesYearSpecificCheckBox;
    private JCheckBox notesVersionSpecificCheckBox;
    private JCheckBox periodRollupCheckBox;

    /**
     * When true, setComponentStates returns without touching enabled states.
     */
    private boolean disableSetComponentStates = false;

    /**
     * setupPanel must run before wireComponents, because wiring reads the checkbox fields that
     * setupPanel creates; in the other order they would still be null.
     */
    public TreeDetailsPanel(Application application, WiredDataModel wiredModel) {
        this.setLayout(new BorderLayout());
        this.application = application;
        this.wiredModel = wiredModel;
        this.setupPanel();
        this.wireComponents();
    }

    /**
     * Only the panel itself changes, since Swing does not pass this on to child components; the
     * checkboxes' enabled state is driven by setComponentStates instead.
     */
    public void setEnabled(boolean state) {
        super.setEnabled(state);
    }

    private void setupPanel() {
        this.setBorder(BorderFactory.createLineBorder(Color.gray));
        JPanel topPanel = new FocusTraversalPanel(new SpringLayout());
        // Placed at NORTH of the BorderLayout, the options keep their preferred height instead of
        // stretching to fill the panel.
        add(topPanel, BorderLayout.NORTH);

        //create the options panel
        JPanel optionsPanel = new JPanel(new SpringLayout());
        optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Options")));
        trackItemChangesCheckBox = new JCheckBox(application.getLocalName("Track Node Changes"));
        notesYearSpecificCheckBox = new JCheckBox(application.getLocalName("Notes are Year specific"));
        notesVersionSpecificCheckBox = new JCheckBox(application.getLocalName("Notes are Version specific"));
        periodRollupCheckBox = new JCheckBox(application.getLocalName("Period Rollup"));
        // Every checkbox is wrapped at the same fixed size so that the four rows line up in the
        // grid.
        final int checkBoxWidth = 180;
        final int checkBoxHeight = 15;
        optionsPanel.add(ComponentFactory.createFixedSizeComponent(checkBoxWidth,checkBoxHeight, trackItemChangesCheckBox));
        optionsPanel.add(ComponentFactory.createFixedSizeComponent(checkBoxWidth,checkBoxHeight, notesYearSpecificCheckBox));
        optionsPanel.add(ComponentFactory.createFixedSizeComponent(checkBoxWidth,checkBoxHeight, notesVersionSpecificCheckBox));
        optionsPanel.add(ComponentFactory.createFixedSizeComponent(checkBoxWidth,checkBoxHeight, periodRollupCheckBox));
        // Four rows by one column with no padding, matching the four checkboxes added above;
        // adding a checkbox means raising the row count.
        SpringUtilities.makeCompactGrid(optionsPanel, 4, 1, 0, 0, 0, 0);
        topPanel.add(optionsPanel);

        SpringUtilities.makeCompactGrid(topPanel, 1, 1, 0, 0, 0, 0);
    }


    private void wireComponents() {
        // Each checkbox is paired with its own numeric key and the shared wired model; listeners
        // are attached only after all four wrappers are in the vector.
        this.wiredComponents.addElement(new WiredCheckBox(trackItemChangesCheckBox, 121, wiredModel));
        this.wiredComponents.addElement(new WiredCheckBox(notesYearSpecificCheckBox, 123, wiredModel));
        this.wiredComponents.addElement(new WiredCheckBox(notesVersionSpecificCheckBox, 124, wiredModel));
        this.wiredComponents.addElement(new WiredCheckBox(periodRollupCheckBox, 125, wiredModel));

        addListeners();
    }

    /**
     * Registers this panel by component type: checkboxes get an action listener, text fields a
     * document listener and spinners a change listener on their model, and every path ends in
     * setComponentStates. Because the method is public, a second call would register the panel
     * again and double every callback.
     */
    public void addListeners() {
        //add listeners to the model elements (vary based on type)
        for (WiredComponent w: wiredComponents) {
            Object o = w.getBaseComponent();
            if (o instanceof JCheckBox) {
                ((JCheckBox) o).addActionListener(this);
            } else if (o instanceof JTextField) {
                ((JTextField) o).getDocument().addDocumentListener(this);
            } else if (o instanceof JSpinner) {
                ((JSpinner) o).getModel().addChangeListener(this);
            } else {
                // A component of any other type gets no listener and is only reported on standard
                // output.
                System.out.println("Undefined type - listener no added");
            }
        }
    }

    public void updateComponentsFromModel() {
        for (WiredComponent w: wiredComponents) {
            w.updateComponentFromModel();
        }
    }

    /**
     * The source argument is not consulted, so every event re-evaluates all wired components at
     * once.
     */
    public void setComponentStates(Object source) {
        if (this.disableSetComponentStates) {
            return;
        }
        boolean enabled;
        //components are enabled only when the model holds Boolean.TRUE at index 1
        Object o = wiredModel.getObject(1);
        // A null, a non-Boolean or Boolean.FALSE at index 1 all lead to the disabled branch.
        if (o != null && (o instanceof Boolean) && ((Boolean)o).booleanValue()) {
            Tree t = (Tree) this.wiredModel.getObject(0);
            enabled = true;
            for (WiredComponent w: wiredComponents) {
                w.getBaseComponent().setEnabled(enabled);
            }
            return;
        } else {
            enabled = false;
            for (WiredComponent w: wiredComponents) {
                w.getBaseComponent().setEnabled(enabled);
            }
            return;
        }
    }

    /**
     * Checkbox clicks arrive here, and the spinner and document callbacks below route the same
     * way.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        setComponentStates(actionEvent.getSource());
    }

    public void stateChanged(ChangeEvent changeEvent) {
        setComponentStates(changeEvent.getSource());
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        setComponentStates(documentEvent.getDocument());
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        setComponentStates(documentEvent.getDocument());
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        setComponentStates(documentEvent.getDocument());
    }



    
}
