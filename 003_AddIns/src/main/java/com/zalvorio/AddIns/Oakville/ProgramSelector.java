/*
 * Builds a read-only tree combo box for picking a node from a given tree; getProgramTreeCombo
 * hands out the combo and getSelectedItem reads the choice back. The constructor wires a private
 * tree diagram subclass to a selection model limited to allowed level 3, then to the combo's model
 * and renderer. As the diagram's parent, the class refuses adding, changing or deleting nodes and
 * changing notes, but still lets notes be viewed. It also listens for collapse events and vetoes
 * any collapse that would hide the current selection. The diagram subclass lets a single
 * non-primary click toggle a node's expansion.
 */
package com.zalvorio.AddIns.Oakville;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagram;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.TreeNodes.TreeDiagramParent;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.ViewTreeComboBoxModel;
import com.zalvorio.Client.Modules.UIShared.ViewReportLimitTreeSelectionModel;
import com.zalvorio.Client.UIComponents.ComboBox.AllowChangeSelectionListener;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.TreeComboBox.JTreeComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class ProgramSelector implements TreeDiagramParent, AllowChangeSelectionListener, TreeWillExpandListener
{
   private Application app;
   private Tree tree;
   private JTreeComboBox programTreeCombo;
   private SelectionTreeDiagram treeDiagram;
   private ViewReportLimitTreeSelectionModel limitedTreeSelectionModel;

   public ProgramSelector(Application app, Tree tree)
   {
      this.app = app;
      this.tree = tree;

      treeDiagram = new SelectionTreeDiagram(app, this, tree);
      treeDiagram.setEditable(false);
      treeDiagram.setDragEnabled(false);

      // The anonymous selection model always reports itself limited, with 3 as its allowed level
      // number.
      limitedTreeSelectionModel = new ViewReportLimitTreeSelectionModel()
            {
               @Override
               public boolean isLimited()
               {
                  return true;
               }

               @Override
               public int getAllowedLevelNo()
               {
                  return 3;
               }
            };
      // Registered so that canChangeSelection is consulted; because it always answers true, this
      // class never blocks a selection change itself.
      limitedTreeSelectionModel.addAllowChangeSelectionListener(this);
      treeDiagram.setSelectionModel(limitedTreeSelectionModel);
      treeDiagram.addTreeWillExpandListener(this);
      treeDiagram.setRolloverEffects(true);
      programTreeCombo = new JTreeComboBox(treeDiagram);
      programTreeCombo.setFocusable(false);
      programTreeCombo.setModel(new ViewTreeComboBoxModel(treeDiagram));
      programTreeCombo.setMaximumRowCount(20);
      // Segment widths of 40 and 240 pixels add up to the 280-pixel width fixed for the combo
      // below.
      int[] widths = new int[]
            { 40, 240 };
      MultiSegmentComboBoxRenderer treeNodesDiagramComboRenderer = new MultiSegmentComboBoxRenderer(app, widths, programTreeCombo);
      programTreeCombo.setRenderer(treeNodesDiagramComboRenderer);
      // Fixes the combo at 280 by 24 pixels.
      ComponentFactory.createFixedSizeComponent(280, 24, programTreeCombo);
   }

   @Override
   public void rowObjectChanged(TreeNodeContainer tnc)
   {
   }

   @Override
   public boolean canModifyTreeNodes()
   {
      return false;
   }

   @Override
   public boolean canAddTreeNodes()
   {
      return false;
   }

   @Override
   public boolean canDeleteTreeNodes()
   {
      return false;
   }

   @Override
   public boolean canViewTreeNodeNotes()
   {
      return true;
   }

   @Override
   public boolean canModifyTreeNodeNotes()
   {
      return false;
   }

   @Override
   public void setDirty(TreeNode tn)
   {
   }

   @Override
   public TreeDiagram getTreeDiagram()
   {
      return treeDiagram;
   }

   /**
    * No table backs this diagram, so null is returned here, and getModule likewise returns null.
    */
   @Override
   public BaseTable getTreeDiagramTable()
   {
      return null;
   }

   @Override
   public Module getModule()
   {
      return null;
   }

   @Override
   public boolean canChangeSelection(ActionEvent e)
   {
      return true;
   }

   @Override
   public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
   {
   }

   @Override
   public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
   {
      TreePath path = event.getPath();
      // The selection is read from the diagram's current selection model, which the constructor
      // set to the limited model.
      TreePath selPath = treeDiagram.getSelectionModel().getSelectionPath();
      // With nothing selected there is nothing to protect, so every collapse is allowed.
      if (selPath == null || selPath.getPathCount() == 0)
         return;

      // Collapsing the selected node itself is allowed.
      if (selPath.equals(path))
         return;

      // Example: with Root/A/B selected, collapsing Root/A is vetoed because B lies beneath it,
      // while collapsing a sibling branch is allowed.
      if (path.isDescendant(selPath))
         throw new ExpandVetoException(event);
   }

   public TreeNodeContainer getSelectedItem()
   {
      return getTreeDiagram().getSelectedTreeNodeContainer();
   }

   /**
    * Tree diagram that adds an expand-or-collapse toggle on secondary clicks and leaves all other
    * behaviour to the base diagram.
    */
   private class SelectionTreeDiagram extends TreeDiagram
   {
      public SelectionTreeDiagram(Application app, TreeDiagramParent parent, Tree _tree)
      {
         super(app, parent, _tree);
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         getRowForLocation(e.getX(), e.getY());

         TreePath selPath = getPathForLocation(e.getX(), e.getY());

         // A single press with any button other than the primary one toggles the clicked node open
         // or closed; primary presses and multi-clicks skip the toggle.
         if (e.getClickCount() == 1)
            if (e.getButton() != MouseEvent.BUTTON1)
               if (isExpanded(selPath) != true)
                  expandPath(selPath);
               else
                  collapsePath(selPath);

         // The base diagram's press handling runs in every case, after any toggle.
         super.mousePressed(e);
      }
   }

   public JTreeComboBox getProgramTreeCombo()
   {
      return programTreeCombo;
   }
}
