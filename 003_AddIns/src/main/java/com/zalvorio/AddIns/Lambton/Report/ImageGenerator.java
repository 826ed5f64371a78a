package com.zalvorio.AddIns.Lambton.Report;

import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.General.Template.TemplateDefinition;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionTable;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.List;

import javax.swing.JWindow;

/**
 * Passed to JasperReports to produce the image of the description table. 
 */
public class ImageGenerator extends DescriptionImageGenerator implements Serializable
{
    /** The Serial version UID. */
    private static final long serialVersionUID = 50000L;
    
    public ImageGenerator(TemplateDefinition definition, List<TemplateCell> cells)
    {
        super(definition, cells);
    }
    
    /**
     * Builds a description table sized to the template's width and total height, lays it out in a
     * throwaway window and returns it, so it is ready to be painted.
     */
    public DescriptionTable createTable()
    {
        DescriptionTable descriptionTable = 
                new DescriptionTable(getTemplateDefinition(), getDescriptionUserCells());
        // One pixel of vertical spacing between rows and none between columns.
        descriptionTable.setIntercellSpacing(new Dimension(0,1));
        descriptionTable.setRowHeight(0, 1);

        // The preferred, minimum and actual sizes all take this one dimension, so the layout
        // cannot resize the table.
        int h = getTemplateDefinition().getTotalHeight();
        int w = getTemplateDefinition().getWidth();
                          
        Dimension d = new Dimension(w,h);
        
        descriptionTable.setPreferredSize(d);
        descriptionTable.setMinimumSize(d);
        descriptionTable.setSize(d);

        //  The table is added to a window and the window is laid out, so everything
        //  gets put in its proper place, then the window is disposed.
        JWindow window = new JWindow();

        window.getContentPane().add(descriptionTable);
        window.pack();
        
        descriptionTable.validate();
        
        // The window is only needed for the layout pass; the table itself is returned after the
        // dispose.
        window.dispose();
        
        return descriptionTable;        
    }
}
