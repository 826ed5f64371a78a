/*
 * Base for a single screen inside a model administration tab: it puts a header label with the
 * screen's name and icon above its content and decides whether the screen may be left. canExit
 * checks the module-wide dirty flag and, when it is set, asks the user to save, go on without
 * saving, or stay.
 */
package com.zalvorio.Client.Modules.ModelAdmin;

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
 * Base TabComponent class.
 */
public abstract class ModelSubComponentBase extends ModuleComponentBase
{
    private JPanel indicatorPanel;
    private JLabel indicatorLabel;
    private ModelAdminModule modelAdminModule;
    
    public ModelSubComponentBase(Application application, ModelAdminModule module)
    {
        super(application, module, new BorderLayout());
        modelAdminModule = module;

        this.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
        indicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        // getDisplayName and getImageIcon are called from this constructor, so subclass overrides
        // run before the subclass's own fields are set.
        indicatorLabel = ComponentFactory.createFixedSizeLabel(this.getDisplayName(), 200, 22);
        indicatorLabel.setIcon(this.getImageIcon());
        indicatorPanel.add(indicatorLabel);
        indicatorLabel.setBorder(null);
        indicatorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        Font font = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
        indicatorLabel.setFont(font);
        this.add(indicatorPanel, BorderLayout.NORTH);
    }

    public boolean canExit()
    {
        // The dirty flag belongs to the module, so unsaved changes on any screen of the module
        // bring up this prompt.
        if(!this.getModule().isDirty())
        {
            return true;
        }

        int ret = javax.swing.JOptionPane.showConfirmDialog(
                this.getApplication().getAppFrame(),
                getApplication().getLocalName("Save") + getApplication().getLocalName("?"),
                this.getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                this.getApplication().getImage(UIConstants.MODEL_COMPONENTS));

        // Cancel, or closing the dialog, keeps the user on the current screen.
        if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
        {
            return false;
        }

        if(ret == JOptionPane.NO_OPTION)
        {
            // No clears the module's dirty flag without saving and lets the switch go ahead.
            this.getModule().setIsDirty(false);
            return true;
        }

        // Yes saves the whole module; a failed save returns false, so the screen stays.
        return this.getModule().save();
    }

    /**Get the indicator panel.
     * @return The indicator panel */
    public JPanel getIndicatorPanel()
    {
        return this.indicatorPanel;
    }

    public JLabel getIndicatorLabel()
    {
        return this.indicatorLabel;
    }

    public ModelAdminModule getModelAdminModule()
    {
        return this.modelAdminModule;
    }
}
