/*
 * Header strip for a report panel. It shows a bold italic label with the report icon and id on the
 * left. When asked for, and when the report is locked by another session, it also shows a lock
 * indicator in the centre naming the user who holds the lock.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class to display indicator header for  report panel.
 */
public class ReportIndicatorPanel extends JPanel 
{
    private JLabel indicatorLabel;
    
    /** Creates a new instance of ReportIndicatorPanel */
    public ReportIndicatorPanel(Application application, Report report, boolean displayLockIndicatorIfLocked)
    {
        super(new BorderLayout());         
        indicatorLabel = ComponentFactory.createFixedSizeLabel(report.getReportId(), 500, 22);
        // The factory is given 500 by 22; clearing the minimum and preferred sizes lets them
        // follow the label's text again.
        indicatorLabel.setMinimumSize(null);
        indicatorLabel.setPreferredSize(null);                
        indicatorLabel.setIcon(application.getImage(UIConstants.REPORT_SMALL));
        add(indicatorLabel, BorderLayout.WEST);
        indicatorLabel.setBorder(null);
        indicatorLabel.setHorizontalAlignment(JLabel.LEFT);
        Font font = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
        indicatorLabel.setFont(font);
        
        // The lock check runs only when the flag is set, and whoHasLock is read only after the
        // check says another session holds the lock.
        if (displayLockIndicatorIfLocked && CommonUtilitiesClient.isObjectLockedByAnotherSession(application, report))
            add(new LockedIndicator(report.whoHasLock().getUser().toString(), application), BorderLayout.CENTER);
    }
    
    /**
     * Return label used to display report id.
     */
    public JLabel getIndicatorLabel()
    {
        return indicatorLabel;
    }
}
