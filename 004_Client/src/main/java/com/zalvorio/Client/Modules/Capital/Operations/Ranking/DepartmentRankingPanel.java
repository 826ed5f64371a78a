/*
 * Shows the ranking of projects within one department at a time. Projects are grouped by their
 * value of the model's department ranking attribute, either an element item or a tree node. The
 * user picks a group in a combo box and reorders its projects in the ranking table. loadData
 * builds departmentProjectMap from the base class's project list, drops groups with no accessible
 * project, renumbers groups whose projects are all updatable, and returns the current group. enter
 * and the combo's action handler then call setProjects, which takes the lock for that department
 * and chooses the toolbar widgets and drag handler from access and lock ownership. actionPerformed
 * releases the old department's lock before switching.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DepartmentRankingPanel extends RankingPanel
{
    private SearchableComboBox departmentsComboBox;
    /**
     * Keys are ElementItem or TreeNode objects, depending on the attribute type. As TreeMap keys
     * they must be mutually comparable, and their order fixes both the combo box order and the
     * default department returned by firstKey.
     */
    private TreeMap <Object, List<CapitalProject>> departmentProjectMap = new TreeMap<Object, List<CapitalProject>>();
    /**
     * The selected department key. It is kept across reloads, and falls back to the first key when
     * the reloaded map no longer holds it.
     */
    private Object currentDepartment;
    private JPanel coverPanel;
    private JLabel lockLabel;

    public DepartmentRankingPanel(Application application, 
            AdministrationWiredDataModel wiring,
            CapitalPlanSubComponentBase subComponent)
    {
        super(application, wiring, subComponent, false);
        createVersionComboBox();
        createDepartmentComboBox();
        createOrderButton();
        createAdditionalComponents();
        
    }

    private void createDepartmentComboBox()
    {
        departmentsComboBox = ComponentFactory.createFixedSizeComboBox(280, STD_COMPONENT_HEIGHT + 4, new Vector());
        // A single segment of width 1000, matching the one-value array that DepartmentCellRenderer
        // always builds.
        departmentsComboBox.setRenderer(new DepartmentCellRenderer(getApplication(), new int[] {1000}, departmentsComboBox));
        getToolBar().add(Box.createHorizontalStrut(2));
        getToolBar().add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Department"), 70, STD_COMPONENT_HEIGHT + 4, SwingConstants.RIGHT, false));
        getToolBar().add(Box.createHorizontalStrut(2));
        getToolBar().add(departmentsComboBox);
        // Picking a department goes through actionPerformed, which swaps the department lock and
        // reloads the table.
        departmentsComboBox.addActionListener(this);
    }

    private void createAdditionalComponents()
    {
        String title = getApplication().getLocalName("There is no department ranking");
        // Shown by enter in place of the toolbar and table when the model has no department
        // ranking attribute.
        coverPanel = ComponentFactory.createCoverPanel(this, title);
        
        // setProjects puts this icon in place of the order button when some project is not
        // updatable and this user holds the lock.
        lockLabel = ComponentFactory.createFixedSizeLabel("", STD_COMPONENT_HEIGHT, STD_COMPONENT_HEIGHT + 4);
        lockLabel.setBorder(null);
        lockLabel.setIcon(getApplication().getImage(UIConstants.LOCKED_SMALL));
        lockLabel.setToolTipText(getApplication().getLocalName("Locked because some projects are not updatable"));
    }
    
    public RankingTableModel createRankingTableModel(List<CapitalProject> projects)
    {
        return new DepartmentRankingTableModel(getApplication(), getWiring(), 92000, projects);
    }
    
    public List <CapitalProject> loadData()
    {
        // Without a department attribute this full list is returned as is, and the map and combo
        // box keep their previous contents.
        List <CapitalProject> projects = super.loadData();
        
        // gather department ranking projects.
        Attribute departmentAttribute = getDataModel().getModelDataSet().getAttributes().getDepartmentRankingAttribute();
        if (departmentAttribute == null)
            return projects;
                
        // Rebuilt on every load so that groups from an earlier load do not linger.
        departmentProjectMap.clear();
        for (CapitalProject project : projects)
        {
            boolean found = false;
            
            // Type 0 groups by the project's first element item that belongs to the attribute's
            // related element. Each branch breaks after its first match, so a project lands in at
            // most one real group.
            if (departmentAttribute.getType() == 0)
            {
            	Element relElement = departmentAttribute.getRelatedElement();
            	Vector<ElementItem> relItems = project.getElementItemRelationships();
            	for (ElementItem ei : relItems)
            	{
            		if (!ei.getElement().equals(relElement))
            			continue;
            		
                    found = true;
                    List <CapitalProject> departmentProjects = departmentProjectMap.get(ei);
                    if (departmentProjects == null)
                    {
                        departmentProjects = new ArrayList <CapitalProject> ();
                        departmentProjectMap.put(ei, departmentProjects);
                    }
                    // Guards against adding the same project to a group twice.
                    if (departmentProjects.contains(project))
                        break;
                    departmentProjects.add(project);
                    break;
            	}            	
            }
                                        
            // Type 1 groups the same way, by the first non-null tree node that belongs to the
            // attribute's related tree.
            if (departmentAttribute.getType() == 1)
            {
            	Tree relTree = departmentAttribute.getRelatedTree();
            	Vector <TreeNode> treeNodes = project.getElementTreeRelationships();
            	for (TreeNode tn : treeNodes)
            	{
            		if (tn == null)
            			continue;
            		
            		if (!tn.getTree().equals(relTree))
            			continue;
            		
                    found = true;
                    List <CapitalProject> departmentProjects = departmentProjectMap.get(tn);
                    if (departmentProjects == null)
                    {
                        departmentProjects = new ArrayList <CapitalProject> ();
                        departmentProjectMap.put(tn, departmentProjects);
                    }
                    if (departmentProjects.contains(project))
                        break;
                    departmentProjects.add(project);
                    break;
            	}
            }
            
            // Unmatched projects go into an <Undefined> group. For type 0 its key is an element
            // item, and for any other type a tree node. A fresh key is built for each such
            // project, so they share one list only when the new key matches the one already in the
            // map.
            if (!found)
            {
            	List <CapitalProject> undefinedProjects = null;
            	if (departmentAttribute.getType() == 0)
            	{
                    ElementItem undefinedKey = new ElementItem(departmentAttribute.getRelatedElement(), "");
                    undefinedKey.setElementItemDescription(getApplication().getLocalName("<Undefined>"));
                    undefinedProjects = departmentProjectMap.get(undefinedKey);
                    if (undefinedProjects == null)
                    {
                    	undefinedProjects = new ArrayList<CapitalProject>();
                    	departmentProjectMap.put(undefinedKey, undefinedProjects);
                    }
            	}
            	else
            	{
                    TreeNode undefinedKey = new TreeNode(departmentAttribute.getRelatedTree(), 0);
                    undefinedKey.setNodeDescription(getApplication().getLocalName("<Undefined>"));
                    undefinedKey.setParentUniqueId(-1);
                    undefinedProjects = departmentProjectMap.get(undefinedKey);
                    if (undefinedProjects == null)
                    {
                    	undefinedProjects = new ArrayList<CapitalProject>();
                    	departmentProjectMap.put(undefinedKey, undefinedProjects);
                    }
            	}
        		undefinedProjects.add(project);
            }
        }
        
        // remove all elem/nodes with all projects not accessable.
        for (Object key : departmentProjectMap.keySet().toArray())
        {
            // A group stays as long as one of its projects has a non-zero getContextSecLevel(4).
            // If every project in it is at 0, the whole group is dropped.
            boolean allNoneAccessable = true;
            for (CapitalProject capitalProject : departmentProjectMap.get(key))
            {
                if (capitalProject.getSecurityAccess().getContextSecLevel(4) 
                        != 0)
                {
                    allNoneAccessable = false;
                    break;
                }
            }
            if (allNoneAccessable)
                departmentProjectMap.remove(key);
        }
        
        // now order all projects for each element/node
        for (Object key : departmentProjectMap.keySet().toArray())
        {
            List <CapitalProject> departmentProjects = departmentProjectMap.get(key);
            Collections.sort(departmentProjects, new CapitalProject.DepartmentRankingComparator());

            // check if we need to reassign all rankings for this node/element
            // Do not mark anything as to be saved if all rankings are not accessable.
            if (isAllProjectsUpdatable(departmentProjects))
            {
                // Ranks are renumbered from 1 in comparator order, and a project already holding
                // the right number is left alone. For example, stored ranks 1, 3, 4 become 1, 2,
                // 3, and only the second and third projects are flagged as changed.
                int rank = 1;
                for (CapitalProject capitalProject : departmentProjects)
                {
                    if (capitalProject.getCapitalProjectInfo().getProjectRankings().
                            getDepartmentRanking() == rank)
                    {
                        rank++;
                        continue;
                    }
                
                    capitalProject.getCapitalProjectInfo().getProjectRankings().
                        setDepartmentRanking(rank);
                    capitalProject.getCapitalProjectInfo().getProjectRankings().
                        setDeptRankChanged(true);
                    // The new rank and both change flags are copied onto the data model's own copy
                    // of the project, so the data model sees the change as well as this list.
                    CapitalProject master = getDataModel().getProject(capitalProject);
                    master.setChanged(true);
                    master.getCapitalProjectInfo().getProjectRankings().
                        setDeptRankChanged(true);
                    int deptRank = capitalProject.getCapitalProjectInfo().getProjectRankings().
                    getDepartmentRanking();
                	master.getCapitalProjectInfo().getProjectRankings().
                        setDepartmentRanking(deptRank);
                    rank++;
                }
            }
        }
        // if the current department does not exist in the list, default it to the first one available.
        if (departmentProjectMap.isEmpty())
            return new ArrayList<CapitalProject>();
        
        if (currentDepartment == null)
            currentDepartment = departmentProjectMap.firstKey();
        else
        {
            // indexOf returns -1 for a key that has gone, so the selection falls back to the first
            // key.
            List keys = Arrays.asList(departmentProjectMap.keySet().toArray());
            int i = keys.indexOf(currentDepartment);
            if (i < 0)
                i = 0;
            currentDepartment = keys.get(i);
        }
        
        // set the combo situation
        departmentsComboBox.removeActionListener(this);
        departmentsComboBox.setVector(new Vector(Arrays.asList(departmentProjectMap.keySet().toArray())));
        departmentsComboBox.setSelectedItem(currentDepartment);
        departmentsComboBox.addActionListener(this);
        return departmentProjectMap.get(currentDepartment);
    }

    // Checks whether the department ranking of every given project can be edited.
    private boolean isAllProjectsUpdatable(List<CapitalProject> projects)
    {
        for (CapitalProject project : projects)
        {
            // Updatable means a level above 2, so any project at 2 or below blocks editing. An
            // empty list counts as all updatable.
            if (project.getSecurityAccess().getContextSecLevel(4) 
                    <= 2)
                return false;
        }
        return true;
    }
    
    private void setProjects(List <CapitalProject> iprojects)
    {
    	// A null list comes from a key that is not in the map; then the lock, table and toolbar
    	// are left as they were.
    	if (iprojects == null)
    		return;

    	// lock the current department selection, so no one else can touch the same department ranking.
        getSubComponent().getDataModel().createLock(getLockable());
        getSubComponent().addLockLabel();
        // Works on a copy, so the removals and sort below do not change the list stored in
        // departmentProjectMap.
        List <CapitalProject> projects = new ArrayList<CapitalProject>(iprojects);
        
    	boolean allProjectsUpdatable = isAllProjectsUpdatable(projects);

        // remove all projects with no access before assemblying table.
        if (!allProjectsUpdatable)
        {
            for (CapitalProject project : new ArrayList<CapitalProject>(projects))
            {
                if (project.getSecurityAccess().getContextSecLevel(4) == 0)
                    projects.remove(project);
            }
        }
            
        Collections.sort(projects, new CapitalProject.DepartmentRankingComparator());
        // The table is editable only when every project is updatable and isComponentLockedByMe
        // reports true.
        getRankingTableModel().setProjects(projects, allProjectsUpdatable && getSubComponent().isComponentLockedByMe());
        
        // Both widgets are removed first and exactly one is added back in every branch, so
        // repeated calls never stack duplicates on the toolbar.
        getToolBar().remove(getOrderByPriorityButton());
        getToolBar().remove(this.lockLabel);
        if (allProjectsUpdatable)
        {
            getToolBar().add(getOrderByPriorityButton());
            getOrderByPriorityButton().setEnabled(getSubComponent().isComponentLockedByMe());
        }
        else 
        {
            if (getSubComponent().isComponentLockedByMe())
            {
                getToolBar().add(this.lockLabel);
                // The lock taken above is handed back at once, because this department cannot be
                // fully reranked; the lock icon explains why.
                getSubComponent().getDataModel().releaseLock(getLockable(), true);
            }
            else
            {
                getToolBar().add(getOrderByPriorityButton());
                getOrderByPriorityButton().setEnabled(false);
            }
        }
        // Runs after the lock handling, so drag ordering follows the lock state as it stands at
        // this point.
        setDNDRankingHandler();
        getToolBar().doLayout();
        getToolBar().repaint();
        getSubComponent().repaint();
    }

    public void enter()
    {
        super.enter();
        
        // The layout is rebuilt on each entry from the current model: the toolbar and table when a
        // department attribute exists, the cover panel otherwise.
        removeAll();
        boolean departmentRanking = getDataModel().getModelDataSet().getAttributes().getDepartmentRankingAttribute() != null;
        if (departmentRanking)
        {
            add(getToolBar(), BorderLayout.NORTH);
            add(getRankingTableModel().getBaseTable().getAssembly());
            
            // Uses the combo's current selection and the map from the last loadData. setProjects
            // then takes the lock for that department.
            currentDepartment = departmentsComboBox.getSelectedItem();
            if (currentDepartment != null)
            {
            	List <CapitalProject> departmentProjects = departmentProjectMap.get(currentDepartment);
            	setProjects(departmentProjects);
            }
        }
        else
            add(coverPanel);
    }

    private void setDNDRankingHandler() 
    {
        // allow drag/drop ranking only while the component is locked by me
        if (getSubComponent().isComponentLockedByMe())
        {
            if (dndRankingHandler != null)
            	dndRankingHandler.removeListeners();
            
            // The old handler's listeners are removed first so that only one handler reacts to
            // drags. The new handler turns dragging back on for the table.
            dndRankingHandler = new DNDRankingHandler(getRankingTableModel());
        }
        else
        {
            if (dndRankingHandler != null)
            	dndRankingHandler.removeListeners();
            
            // The transfer handler installed earlier stays on the table, so Swing's drag gesture
            // has to be switched off here as well.
            getRankingTableModel().getBaseTable().setDragEnabled(false);
            dndRankingHandler = null;
        }
    }

    protected void setComponentStates()
    {
        super.setComponentStates();

        // The combo box is usable only once loadData has filled it with at least one department.
        departmentsComboBox.setEnabled(departmentsComboBox.getItemCount() > 0);
    }
    
    /**
     * Rewrites ranks as 1..n in list order and sends only the projects whose rank changed through
     * the wiring, with update id 91000. For example, a list ranked 2, 1 after a move becomes 1, 2,
     * and both projects are sent.
     */
    public void assignRankings(List <CapitalProject> projects)
    {
        int rank = 1;
        for (CapitalProject capitalProject : projects)
        {
            if (capitalProject.getCapitalProjectInfo().getProjectRankings().
                    getDepartmentRanking() != rank)
            {
                capitalProject.getCapitalProjectInfo().getProjectRankings().
                    setDepartmentRanking(rank);
                capitalProject.getCapitalProjectInfo().getProjectRankings().
                    setDeptRankChanged(true);
                getWiring().updateObject(91000, capitalProject);
            }
            
            rank++;
        }
    }
    
    public String getExcelSheetName()
    {
        return getApplication().getLocalName("Department Ranking");
    }
    
    private class DepartmentCellRenderer extends MultiSegmentComboBoxRenderer
    {
        
        public DepartmentCellRenderer(Application application, int[] widths, JComboBox combo)
        {
            super(application, widths, combo);
        }
        
        public Component getListCellRendererComponent(JList list, 
                Object value, 
                int index, 
                boolean isSelected, 
                boolean cellHasFocus)
        {
            // Unknown value types render as an empty segment with whatever image was set last.
            String[] values = new String[1];
            values[0] = "";
                
            if (value instanceof ElementItem)
            {
                ElementItem ei = (ElementItem)value;
                values[0] = ei.getElementItemDescription();
                setImage(DepartmentRankingPanel.this.getApplication().getImage(UIConstants.ELEMENT_SMALL));
            }
            if (value instanceof TreeNode)
            {
                TreeNode node = (TreeNode)value;
                // A tree node that wraps an element item shows that item's description with the
                // element icon; any other node shows its own description with the regular node
                // icon.
                if (node.isElementItem())
                {
                    setImage(DepartmentRankingPanel.this.getApplication().getImage(UIConstants.ELEMENT_SMALL));
                    values[0] = node.getElementItem().getDescription();
                }
                else
                {
                    setImage(DepartmentRankingPanel.this.getApplication().getImage(UIConstants.TREE_REGULAR_NODE));
                    values[0] = node.getDescription();
                }
            }
            
            return super.getListCellRendererComponent(list, 
                values, 
                index, 
                isSelected, 
                cellHasFocus);
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(departmentsComboBox))
        {
            // The old lock must be released before currentDepartment changes, because getLockable
            // builds the lock name from currentDepartment. setProjects then locks the newly chosen
            // department.
            getDataModel().releaseLock(getLockable(), true);
        	currentDepartment = departmentsComboBox.getSelectedItem();
            if (currentDepartment != null)
            {
            	List <CapitalProject> departmentProjects = departmentProjectMap.get(currentDepartment);
            	setProjects(departmentProjects);
            }
        }
        else
        {
	        super.actionPerformed(e);
        }
    }
    
    private Lockable getLockable()
    {
    	// Works only while this panel sits in a DepartmentRankingSubComponent; any other
    	// sub-component throws ClassCastException here. The result is null when no department is
    	// selected.
    	return ((DepartmentRankingSubComponent)getSubComponent()).getLockable();
    }
    
    public Object getCurrentDepartment()
    {
        return currentDepartment;
    }
}
