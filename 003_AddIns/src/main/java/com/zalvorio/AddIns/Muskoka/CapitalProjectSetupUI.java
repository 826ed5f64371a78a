/*
 * Provides the add-in dialog content for creating a capital project. getProjectSetupParameters
 * loads the departments and the "Capital" tree once. getProjectSetupPanel builds the form from
 * them and keeps its fields, and getProjectElementItem reads those fields to build the new project
 * with its department and service links. The calls must come in that order, because the last one
 * reads fields that only the panel step assigns.
 */
package com.zalvorio.AddIns.Muskoka;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.text.ParseException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.text.MaskFormatter;

public class CapitalProjectSetupUI implements AddInCapitalProjectUI
{
    /**
     * Assigned by getProjectSetupPanel and read by getProjectElementItem.
     */
    private JTextField projectId;
    private JComboBox departments;
    private JComboBox services;
    private LimitedTextField description;
    private Element projectElement;

    /**
     * Always returns null; no generation parameters are supplied.
     */
    public CapitalProjectGenParams getProjectGenerateParams()
    {
        return null;
    }

    public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams params)
    {
        // Params that are already loaded are returned as they are, so the departments and tree are
        // fetched only on the first call.
        if (params != null)
        {
            return params;
        }

        CapitalProjectSetupParams oparams = new CapitalProjectSetupParams();

        application.setCursorWait();

        ModelAdminDataModel dataModel = new ModelAdminDataModel(application);

        Element departments = new Element("Department");
        // Loads the Department element's items into the element object, which is then stored in
        // the params.
        dataModel.loadElementItems(departments, false, -1);
        oparams.setDepartments(departments);

        // Loads the nodes of the "Capital" tree; the panel later offers only its level-3 nodes as
        // services.
        Tree services = new Tree("Capital");
        dataModel.loadTreeNodes(services);
        oparams.setServices(services);

        application.setCursorDefault();

        return oparams;
    }

    public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams params, Element projectElement, Mapping mapping, StdDialog dialog)
    {
        JPanel panel = new JPanel(new SpringLayout());

        // For params of any other type, including null, OK is disabled and an empty panel is
        // returned, so no project can be created.
        if(!(params instanceof CapitalProjectSetupParams))
        {
            dialog.getOkButton().setEnabled(false);
            return panel;
        }

        CapitalProjectSetupParams sparams = (CapitalProjectSetupParams)params;

        this.projectElement = projectElement;
        MaskFormatter mf = null;
        try
        {
            // Six digits around a literal dot, such as "123.456".
            mf = new MaskFormatter("###.###");
            // Empty mask positions show '_', so an untouched field reads "___.___".
            mf.setPlaceholderCharacter('_');
        }
        catch (ParseException exc)
        {
            // If the mask cannot be parsed, the panel is returned with no fields.
            exc.printStackTrace();
            return panel;
        }
        projectId = new JFormattedTextField(mf);

        panel.add(ComponentFactory.createFixedSizeLabel("Project ID", 100, 20, 4, false));
        panel.add(ComponentFactory.createFixedSizeComponent(150, 20, projectId));

        // Offers every item of the loaded Department element.
        departments = ComponentFactory.createFixedSizeComboBox(250, 20, new Vector<ElementItem>(sparams.getDepartments().getAllElementItems()));
        // The same widths array is also used for the services renderer below.
        int[] widths = new int[2];
            widths[0] = 0;
            widths[1] = 200;
            departments.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, departments));

        panel.add(ComponentFactory.createFixedSizeLabel("Department", 100, 20, 4, false));
        panel.add(departments);

        Vector<TreeNode> servicesNodes = new Vector<TreeNode>();
        for(TreeNode tn : TreeUtilities.getTreeNodesInTreeOrder(sparams.getServices().getRoot()))
        {
            // Only level-3 nodes are listed, kept in tree order.
            if(tn.getLevelNo() == 3)
            {
                servicesNodes.add(tn);
            }
        }

        services = ComponentFactory.createFixedSizeComboBox(250, 20, servicesNodes);
        services.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, services));

        panel.add(ComponentFactory.createFixedSizeLabel("Service", 100, 20, 4, false));
        panel.add(services);

        description = new LimitedTextField(30);
        // Caps the description at 250 characters.
        description.setMaxChars(250);

        panel.add(ComponentFactory.createFixedSizeLabel("Description", 100, 20, 4, false));
        panel.add(ComponentFactory.createFixedSizeComponent(250, 20, description));

        // Four rows of two columns match the four label and field pairs added above; adding a pair
        // means raising the row count.
        SpringUtilities.makeCompactGrid(panel, 4, 2, 2, 2, 2, 2);

        return panel;
    }

    /**
     * Builds the new project from the panel fields; it returns null, so nothing is created, while
     * the id still has placeholder characters.
     */
    public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams cpgp)
    {
        // Any position still showing the placeholder character means the id is incomplete
        if(projectId.getText().indexOf('_') >= 0)
        {
            application.Msg("Please enter valid project id");
            return null;
        }

        // The id is stored exactly as the field shows it, dot included, for example "123.456".
        CapitalProject project = new CapitalProject(new ElementItem(projectElement, projectId.getText()));
        project.setElementItemDescription(description.getText());

        // Flags the project as changed, with its relationship info marked as loaded.
        project.setChanged(true);
        project.setRelationshipInfoLoaded(true);

        // A department link is added only when an element item is selected; otherwise its
        // relationship flag stays unset.
        Object o = departments.getSelectedItem();
        if(o != null && o instanceof ElementItem)
        {
            project.getElementItemRelationships().add((ElementItem)o);
            project.setElementRelationshipsChanged(true);
        }

        // The same holds for the service, which is added as a tree relationship.
        o = services.getSelectedItem();
        if(o != null && o instanceof TreeNode)
        {
            project.getElementTreeRelationships().add((TreeNode)o);
            project.setTreeRelationshipsChanged(true);
        }

        // The confirmation is shown here, before the caller receives the project.
        application.Msg(projectId.getText() + " created\nPlease remember to update security");

        return project;
    }
}
