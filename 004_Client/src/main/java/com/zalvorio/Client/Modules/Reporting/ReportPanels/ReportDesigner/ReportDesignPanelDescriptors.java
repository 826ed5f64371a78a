/*
 * Maps each designer page index to a localized title and a small icon, both resolved once in the
 * constructor and held in two TreeMaps. Every ReportAbstractDesignComponentPanel creates its own
 * instance to label its header, and ReportDesignerDetailsPanel creates one more to label its
 * task-pane actions, so all of them show the same text and icon for an index. Lookups return
 * fallbacks instead of null for indices with no entry.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.ImageManager;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.util.TreeMap;

import javax.swing.ImageIcon;

public class ReportDesignPanelDescriptors
{
    /**
     * A page only appears when its getIndex equals the constant its action passes to designAction,
     * because both sides are turned into the same CardLayout card name.
     */
    public final static int REPORT_DESIGN_ACTION_DETAILS        = 0;
    public final static int REPORT_DESIGN_ACTION_SECURITY       = 1;
    public final static int REPORT_DESIGN_ACTION_DEPENDS        = 2;
    public final static int REPORT_DESIGN_ACTION_SELECTION      = 3;
    public final static int REPORT_DESIGN_ACTION_LAYOUT         = 4;
    public final static int REPORT_DESIGN_ACTION_PRINTING       = 5;
    public final static int REPORT_DESIGN_ACTION_HEADERS        = 6;
    public final static int REPORT_DESIGN_ACTION_COLUMNS        = 7;
    public final static int REPORT_DESIGN_ACTION_ROWS           = 8;
    public final static int REPORT_DESIGN_ACTION_CELLS          = 9;
    public final static int REPORT_DESIGN_ACTION_DISTRIBUTE     = 10;
    public final static int REPORT_DESIGN_ACTION_VISUALIZER     = 11;
    public final static int REPORT_DESIGN_ACTION_EXECUTE        = 12;
    public final static int REPORT_DESIGN_ACTION_CHART          = 13;
    
    private Application application;
    /**
     * Every index from 0 to 13 gets an entry here.
     */
    private TreeMap<Integer, String> descriptions = new TreeMap<Integer, String>();
    /**
     * Also filled for every index, with EXECUTE added last as a composite icon instead of a plain
     * image.
     */
    private TreeMap<Integer, ImageIcon> images = new TreeMap<Integer, ImageIcon>();
    
    public ReportDesignPanelDescriptors(Application application)
    {
        this.application = application;
        
        descriptions.put(REPORT_DESIGN_ACTION_DETAILS, application.getLocalName("Details"));
        descriptions.put(REPORT_DESIGN_ACTION_SECURITY, application.getLocalName("Security"));
        descriptions.put(REPORT_DESIGN_ACTION_DEPENDS, application.getLocalName("Dependencies"));
        descriptions.put(REPORT_DESIGN_ACTION_SELECTION, application.getLocalName("Selection"));
        descriptions.put(REPORT_DESIGN_ACTION_LAYOUT, application.getLocalName("Layout"));
        descriptions.put(REPORT_DESIGN_ACTION_PRINTING, application.getLocalName("Printing"));
        descriptions.put(REPORT_DESIGN_ACTION_HEADERS, application.getLocalName("Header / Footer"));
        descriptions.put(REPORT_DESIGN_ACTION_COLUMNS, application.getLocalName("Columns"));
        descriptions.put(REPORT_DESIGN_ACTION_ROWS, application.getLocalName("Levels / Rows"));
        descriptions.put(REPORT_DESIGN_ACTION_CELLS, application.getLocalName("Cells"));
        descriptions.put(REPORT_DESIGN_ACTION_DISTRIBUTE, application.getLocalName("Distribution"));
        descriptions.put(REPORT_DESIGN_ACTION_VISUALIZER, application.getLocalName("Visualizer"));
        descriptions.put(REPORT_DESIGN_ACTION_EXECUTE, application.getLocalName("Execute report"));
        descriptions.put(REPORT_DESIGN_ACTION_CHART, application.getLocalName("Charts"));
        
        images.put(REPORT_DESIGN_ACTION_DETAILS, application.getImage(UIConstants.DETAILS_SMALL));
        images.put(REPORT_DESIGN_ACTION_SECURITY, application.getImage(UIConstants.SECURITY_SMALL));
        images.put(REPORT_DESIGN_ACTION_DEPENDS, application.getImage(UIConstants.DEPENDENCIES_SMALL));
        images.put(REPORT_DESIGN_ACTION_SELECTION, application.getImage(UIConstants.SELECTIONS));
        images.put(REPORT_DESIGN_ACTION_LAYOUT, application.getImage(UIConstants.LAYOUT));
        images.put(REPORT_DESIGN_ACTION_PRINTING, application.getImage(UIConstants.PRINTER_SETUP_SMALL));
        images.put(REPORT_DESIGN_ACTION_HEADERS, application.getImage(UIConstants.HEADERS));
        images.put(REPORT_DESIGN_ACTION_COLUMNS, application.getImage(UIConstants.CLASS_COLUMNS));
        images.put(REPORT_DESIGN_ACTION_ROWS, application.getImage(UIConstants.CLASS_KEYS));
        images.put(REPORT_DESIGN_ACTION_CELLS, application.getImage(UIConstants.CLASS_CELLS));
        images.put(REPORT_DESIGN_ACTION_DISTRIBUTE, application.getImage(UIConstants.DISTRIBUTE));
        images.put(REPORT_DESIGN_ACTION_VISUALIZER, application.getImage(UIConstants.DESIGN));
        images.put(REPORT_DESIGN_ACTION_CHART, application.getImage(UIConstants.CHART));
        
        // The execute entry uses the selection image as its base, the same base the designer
        // toolbar uses for its run-time button.
        ImageIcon image = application.getImage(UIConstants.SELECTIONS);
        
        // selection image overlaid with a half-size execute marker at position 8
        ImageIcon ri = new CompositeIcon(image, ImageManager.getScaledIcon(application.getImage(UIConstants.GEAR_SMALL), 50.0F), 8);
        
        images.put(REPORT_DESIGN_ACTION_EXECUTE, ri);
    }
    
    /**
     * Returns the localized title, or an empty string for an index with no entry, such as 14.
     */
    public String getDescription(int index)
    {
        if (!descriptions.containsKey(index))
            return "";
        
        return descriptions.get(index);
    }
    
    /**
     * Unknown indices get the small gear image rather than null, so an action built for such an
     * index still has an icon; for example, 12 returns the composite and 14 returns the gear.
     */
    public ImageIcon getImage(int index)
    {
        if (!images.containsKey(index))
            return application.getImage(UIConstants.GEAR_SMALL);
        
        return images.get(index);
    }
}
