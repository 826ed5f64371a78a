/*
 * Dialog-backed table cell editor for a calculation line's limits, with a tree-node selector and a
 * key-element range panel both bound to the calculation line held by the wiring model. When the
 * dialog is attached, preparePanel fixes the line's tree node, element and ranges so they fit the
 * class's key elements, then snapshots the selection and ranges. cancel writes those snapshots
 * back onto the line, while updateData only ends range editing. Action events from the range panel
 * switch a wait cursor on and off while a list loads.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector.ClassElementRangePanel;
import com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeSelectorPanel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class LimitsCellEditorPanel extends DialogCellEditorPanel
implements ActionListener {

   private TreeNodeSelectorPanel treeNodeSelectorPanel;
   private ClassElementRangePanel classElementRangePanel;
   private ModelAdminDataModel dm;
   /**
    * Supplies the calculation line being edited and the list providers for the range panel.
    */
   private CalculationWiredDataModel wiring;
   /**
    * Taken in preparePanel and restored by cancel; null until setDialog has run.
    */
   private TreeNodeSelection originalTreeNodeSelection;
   private List<ClassElementRange> originalRanges;

   public LimitsCellEditorPanel (Application application, ModelAdminDataModel dm,
           CalculationWiredDataModel wiring)
   {
      super(application);
      this.dm = dm;
      this.wiring = wiring;

      setupPanel();
   }

   private void setupPanel()
   {
      treeNodeSelectorPanel= 
            new TreeNodeSelectorPanel(getApplication(), 301, wiring, dm);
      treeNodeSelectorPanel.setBorder(
            ComponentFactory.createStandardTitledBorder
            (getApplication().getLocalName("Limit by tree nodes")));
      
      classElementRangePanel =
              new ClassElementRangePanel(getApplication(),
                                         302,
                                         wiring,
                                        wiring.getListProviderManager());
      classElementRangePanel.setBorder(ComponentFactory.createStandardTitledBorder
                                      (getApplication().getLocalName("Limit by key element ranges")));
      // Lets actionPerformed react to list-loading events from the range panel.
      classElementRangePanel.addActionListener(this);
      setLayout(new BorderLayout());
      add(treeNodeSelectorPanel, BorderLayout.NORTH);
      add(classElementRangePanel, BorderLayout.CENTER);
   }

   /**
    * Empty because the panels read the calculation line from the wiring model, not from the passed
    * value.
    */
   @Override
   public void setData(Object data)
   {
   }

   /**
    * Keeps, in their original order, only the trees that relate to at least one key element of the
    * class. For example, with keys {A,B}, a tree relating {C} is dropped and a tree relating {B,D}
    * is kept.
    */
   private Vector<Tree> getTreesForClass (ClassOutline co,
           Vector<Tree> trees)
   {
      Vector<Tree> otrees = new Vector<Tree>();
      Vector<Element> elements = co.getKeyElements();
      for (Tree tree :
    		   trees)
      {
         if (!Collections.disjoint(tree.getElementRelationships(), elements))
            otrees.add(tree);
      }
      return otrees;
   }

   @Override
   public Object getData()
   {
      // Returns an empty string whatever was edited, since the changes are made on the calculation
      // line itself.
      return "";
   }

   @Override
   public void updateData()
   {
      classElementRangePanel.endEditing();
   }

   @Override
   public void cancel()
   {
      classElementRangePanel.endEditing();
      // Relies on setDialog having filled both snapshots first.
      wiring.getCalculationLine().setTreeNodeSelection(originalTreeNodeSelection);
      // Clears and refills the existing list rather than replacing it, so the line keeps the same
      // list object.
      wiring.getCalculationLine().getRanges().clear();
      wiring.getCalculationLine().getRanges().addAll(originalRanges);
   }

   @Override
   public void setDialog(StdDialog dlg)
   {
      // Repairs and snapshots the line before the base class takes the dialog.
      preparePanel();
      super.setDialog(dlg);
   }

   @Override
   public String toString()
   {
      return "";
   }

   @Override
   public String getToolTip()
   {
      return getApplication().getLocalName("Limits");
   }

   private void preparePanel()
   {
      // Make sure the calculation line has consistent data
      CalculationLine calculationLine = wiring.getCalculationLine();
      if (calculationLine == null)
         return;
      ClassOutline co = calculationLine.getVersionClassYear().getClassOutline();

      Vector<Tree> ctrees =
              getTreesForClass(co, dm.getCalculationSet().getTrees());
      // If the selected node's tree does not relate to any of the class's key elements, selects
      // node 0 of the first tree that does. When there is no such tree, it uses a placeholder tree
      // with an empty name.
      if (!ctrees.contains(calculationLine.getTreeNodeSelection().getTreeNode().getTree()))
      {
         if (ctrees.size() > 0)
         {
            calculationLine.getTreeNodeSelection().setTreeNode(new TreeNode(ctrees.elementAt(0), 0)
                                                               .cloneStripped());
         }
         else
         {
            calculationLine.getTreeNodeSelection().setTreeNode(new TreeNode(
                                                               new Tree(""), 0));
         }

      }
      treeNodeSelectorPanel.setTrees(ctrees);
      
      // The selected element must be a key element of the class. The replacement is chosen in
      // order: the first element shared by the tree and the keys, then the first key element, then
      // an empty placeholder. For example, with keys {A,B}, a tree relating {B,C} and a selected
      // element X, the result is B.
      if (!co.getKeyElements().contains(calculationLine.getTreeNodeSelection().getElement()))
      {
         // Uses the calculation set's own instance of the tree so that its element relationships
         // are complete, and falls back to the node's tree if it is not found there.
         int i = 
               dm.getCalculationSet().getTrees().indexOf(calculationLine.getTreeNodeSelection().getTreeNode().getTree());
         Tree t = i >= 0 ? dm.getCalculationSet().getTrees().get(i)
                         : calculationLine.getTreeNodeSelection().getTreeNode().getTree();
         ArrayList<Element> common =
                 new ArrayList<Element>(t.getElementRelationships());
         common.retainAll(co.getKeyElements());
         if (common.size() > 0)
         {
            calculationLine.getTreeNodeSelection().setElement(common.get(0).cloneStripped());
         }
         else if (co.getKeyElements().size() > 0)
         {
            calculationLine.getTreeNodeSelection().setElement(
                    co.getKeyElement(0).cloneStripped());
         }
         else
         {
            calculationLine.getTreeNodeSelection().setElement(
                    new Element(""));
         }
      }
      treeNodeSelectorPanel.updateComponentFromModel();
      // Taken after the repairs, so cancel goes back to the repaired selection, not the one the
      // line had before opening.
      originalTreeNodeSelection = calculationLine.getTreeNodeSelection().cloneStripped();
      // Remove any ranges for elements not included.
      List<ClassElementRange> deletes = new ArrayList<ClassElementRange>();
      // Matching ranges are collected first and removed afterwards, which avoids changing the list
      // while it is being iterated.
      for (ClassElementRange range :
              calculationLine.getRanges())
      {
         if (!co.getKeyElements().contains(range.getElement()))
         {
            deletes.add(range);
         }
      }
      calculationLine.getRanges().removeAll(deletes);
      // Cloned copies, so later edits to the range objects do not alter the snapshot.
      originalRanges = duplicateRanges();
      classElementRangePanel.updateComponentFromModel();
   }

   private List<ClassElementRange> duplicateRanges()
   {
      List<ClassElementRange> duplicates = new ArrayList<ClassElementRange>();
      CalculationLine calculationLine = wiring.getCalculationLine();
      if (calculationLine == null)
         return duplicates;
      for (ClassElementRange range : calculationLine.getRanges())
         try {
            duplicates.add(range.clone());
         } 
         catch (CloneNotSupportedException ex) {
            // A range that fails to clone is reported and skipped, so the snapshot can hold fewer
            // ranges than the line.
            ex.printStackTrace();
         }
      return duplicates;
   }

   public void actionPerformed (ActionEvent ae)
   {
      // Each command is checked on its own, and any other command is ignored.
      if (ae.getActionCommand().equals("loadinglist"))
      {
         getApplication().setCursorWait();
         // The dialog is null until setDialog has been called, so its cursor is only changed when
         // it exists.
         if (getDialog() != null)
            getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
      }
      if (ae.getActionCommand().equals("finishloadinglist"))
      {
         getApplication().setCursorDefault();
         if (getDialog() != null)
            getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
   }
}
