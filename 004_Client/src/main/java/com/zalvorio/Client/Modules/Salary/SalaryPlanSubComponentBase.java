/*
 * Base for the panels stacked inside a SalaryPlanComponentBase. Each one gets a light gray border
 * and a header strip at the top, holding a bold italic label with its display name and icon.
 * getIndicatorPanel and getIndicatorLabel let subclasses add to or change that header.
 */
package com.zalvorio.Client.Modules.Salary;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class SalaryPlanSubComponentBase extends ModuleComponentBase{

	private JPanel indicatorPanel;
    private JLabel indicatorLabel;
    
    public SalaryPlanSubComponentBase(Application application, SalaryPlanModule module){
    	super(application, module, new BorderLayout());
    	setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
    	
    	indicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // getDisplayName() and getImageIcon() run during construction, so subclass overrides
        // execute before the subclass's own fields are initialized and must not rely on them.
        indicatorLabel = new JLabel(getDisplayName());
        indicatorLabel.setIcon(getImageIcon());
        getIndicatorPanel().add(indicatorLabel);
        indicatorLabel.setBorder(null);
        indicatorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Font font = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
        indicatorLabel.setFont(font);
        
		add(getIndicatorPanel(), BorderLayout.NORTH);
    }
    
    @Override
    public boolean canExit(){
    	return super.canExit();
    }
    
    public JPanel getIndicatorPanel(){
    	return indicatorPanel;
    }
    
    public JLabel getIndicatorLabel(){
    	return indicatorLabel;
    }
    
    public void enter(){
    	super.enter();
    }
}
