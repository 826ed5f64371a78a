/*
 * Placeholder report panel that shows only a large centred title. The title is the report id, or a
 * localised "No report loaded" text when there is no report, optionally followed by " - " and an
 * extra title. It has no data model, and its editing and lifecycle hooks do nothing, so switching
 * to or away from it has no side effects.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.layout.CenterLayout;

public class ReportCoverPanel extends ReportPanel 
{    
    
    public ReportCoverPanel(Application application, Report report)
    {
        this(application, report, null);
    }
    
    public ReportCoverPanel(Application application, Report report, String addTitle)
    {                
        super(application, report, null);        
        
        
        JPanel panel = new JPanel(new CenterLayout());
        String title = getApplication().getLocalName("No report loaded");
        if (report != null)
            title = report.getReportId();
        
        if (addTitle != null)
            title = title + " - " + addTitle;
        
        JLabel label = new JLabel(title);
        Color color = getBackground();
        // The text colour is the panel background darkened by 30 on each channel and clamped at 0,
        // so a grey of 238,238,238 gives 208,208,208 and a channel of 20 becomes 0.
        int r = Math.max(color.getRed() - 30, 0);
        int g = Math.max(color.getGreen() - 30, 0);
        int b = Math.max(color.getBlue() - 30, 0);
        
        label.setForeground(new Color(r, g, b));
        label.setOpaque(false);
        label.setBorder(null);
        Font font = new Font("Arial", Font.BOLD, 42);
        label.setFont(font);
        
        panel.add(label);       
        
        add(panel);        
    }
    
    public void endEditing()
    {                
        
    }

    /**
     * Reports success without moving focus anywhere, since the panel holds only a label.
     */
    public boolean requestFocusInWindow()
    {
        return true;
    }

    public void exit()
    {
        
    }

    public void enter()
    {
        
    }

    public void close()
    {
        
    }
    
        
}
