package com.zalvorio.Client.Modules.Operating;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Base class for operating sub components
 */
public abstract class OperatingSubComponentBase extends ModuleComponentBase {
    private JPanel indicatorPanel;
    private JLabel indicatorLabel;
    private OperatingModule operatingModule;
    
    /**
     * Constructor - Initialize a panel 
     * @param application a pointer to the Application instance
     * @param module a pointer to the Module
     */
    public OperatingSubComponentBase(Application application, OperatingModule module) {
        // The BorderLayout given here is the one the indicator panel is added to at NORTH.
        super(application, module, new BorderLayout());
        // set the operating module
        operatingModule = module;
        // the base panel is BorderLayout
        setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
        // create a small panel as the north component
        indicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // getDisplayName and getImageIcon are called during construction, before subclass fields
        // are set, so overrides must not depend on them.
        indicatorLabel = ComponentFactory.createFixedSizeLabel(getDisplayName(), 200, 22);
        indicatorLabel.setIcon(getImageIcon());
        indicatorPanel.add(indicatorLabel);
        indicatorLabel.setBorder(null);
        indicatorLabel.setHorizontalAlignment(SwingConstants.LEFT); 
        // Style 3 is Font.BOLD | Font.ITALIC.
        Font font = new Font("SansSerif", 3, 14);
        indicatorLabel.setFont(font);
        add(indicatorPanel, BorderLayout.NORTH);
    }

    /**
     * Check whether we can exit
     * @return true if we're ready for exit, else false
     *
     */
    public boolean canExit() {
        if (!getModule().isDirty())
            return true;
        // the data is dirty - prompt user first
        int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(), 
                                                getApplication().getLocalName("Save") + getApplication().getLocalName("?"), 
                                                getDisplayName(),
                                                JOptionPane.YES_NO_CANCEL_OPTION, 
                                                JOptionPane.QUESTION_MESSAGE,
                                                getApplication().getImage(UIConstants.CLASS_VIEWS));
        if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) {
            return false;
        } else if (ret == JOptionPane.NO_OPTION) {
            // Choosing no only clears the dirty flag; unlike OperatingComponentBase, no abandon()
            // is called, so edited data stays in memory.
            getModule().setIsDirty(false);
            return true;
        }
        // ret == JOptionPane.YES_OPTION
        return getModule().save();
    }
    
    /**
     * Gets the indicator panel
     * @return a JPanel object
     */
    public JPanel getIndicatorPanel() {
        return indicatorPanel;
    }

    /**
     * Gets the indicator label on the panel
     * @return the indicator label
     */
    public JLabel getIndicatorLabel() {
        return indicatorLabel;
    }

    /**
     * Get a pointer to the operating module
     * @return a pointer to the operating module
     */
    public OperatingModule getOperatingModule() {
        return operatingModule;
    }
}
