/*
 * Base class for each report designer page. The constructor takes the data model and report design
 * elements from the shared wiring. It then builds a bordered header strip showing the page's
 * localized name and icon, both looked up by getIndex, and calls setupPanel last. Subclasses
 * supply the index and the enter, exit, state and list hooks that ReportDesignerDetailsPanel
 * drives as pages are switched.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.Reporting.ReportDesignerElements;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public abstract class ReportAbstractDesignComponentPanel extends AbstractWiredPanel
{
    private ReportDesignPanelDescriptors descriptors;
    private ReportingDataModel dataModel;
    private ReportDesignerElements designElements;
    
    public ReportAbstractDesignComponentPanel(Application application, ReportDesignWiredDataModel wiring)
    {
        super(application, wiring);
        
        dataModel = wiring.getDataModel();
        // Needs dataModel assigned on the line above, because getDataModel only returns that
        // field.
        designElements = getDataModel().getReportSet().getReportDesignElements();
        
        descriptors = new ReportDesignPanelDescriptors(application);
        
        JPanel indicatorPanel = new JPanel(new SpringLayout());
        indicatorPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        
        // getIndex is called while this constructor runs, before subclass fields are initialized,
        // so it must return a value not held in a subclass field.
        JLabel indicatorLabel = ComponentFactory.createFixedSizeLabel(descriptors.getDescription(getIndex()), 200, 22);
        // Clearing the minimum and preferred sizes set by the factory lets Swing compute them from
        // the label's text and icon.
        indicatorLabel.setMinimumSize(null);
        indicatorLabel.setPreferredSize(null);
        indicatorLabel.setIcon(descriptors.getImage(getIndex()));
        
        indicatorPanel.add(indicatorLabel);
        indicatorPanel.add(ComponentFactory.createRA(2, 2));
        SpringUtilities.makeCompactGrid(indicatorPanel, 2, 1, 2, 2, 0, 0);
        
        indicatorLabel.setBorder(null);
        indicatorLabel.setHorizontalAlignment(JLabel.LEFT);
        indicatorLabel.setFont(Application.getStandardFont());
 
        add(indicatorPanel, BorderLayout.NORTH);
        
        setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.lightGray));
        
        // Runs last so the subclass sees the data model, design elements and header already in
        // place; subclass fields with initializers are still unset at this point.
        setupPanel();
    }

    public ReportDesignWiredDataModel getWiring()
    {
        return (ReportDesignWiredDataModel)super.getWiring();
    }
    
    /**
     * The card name under which ReportDesignerDetailsPanel stacks this page; for example, index 4
     * gives "4".
     */
    public String getId()
    {
        return Integer.toString(getIndex());
    }
    
    public ImageIcon getImageIcon()
    {
        return descriptors.getImage(getIndex());
    }
    
    public String getDescription()
    {
        return descriptors.getDescription(getIndex());
    }
    
    protected abstract void setupPanel();
    protected abstract void setComponentStates();
    protected abstract void setComponentLists();
    protected abstract int getIndex();
    
    protected abstract void enter();
    protected abstract void exit();

    public ReportingDataModel getDataModel()
    {
        return dataModel;
    }

    public ReportDesignerElements getDesignElements()
    {
        return designElements;
    }
}
