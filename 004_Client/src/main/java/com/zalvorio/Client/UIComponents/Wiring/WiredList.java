package com.zalvorio.Client.UIComponents.Wiring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WiredList implements ListSelectionListener, WiredComponent
{
   private JList listBox ;
   private int id ;
   private WiredDataModel dataModel ;
   public WiredList(JList listBox, int id, WiredDataModel dataModel)
   {
      this.listBox = listBox ;
      this.id = id ;
      this.dataModel = dataModel ;

      listBox.addListSelectionListener(this) ;
   }

   public JComponent getBaseComponent()
   {
      return listBox ;
   }

   public int getBaseComponentId()
   {
      return id ;
   }

   public WiredDataModel getDataModel()
   {
      return dataModel ;
   }

   /**
    * Replacing the data with the listener off keeps any selection reset from the new data out of
    * the model.
    */
   public void setListData(Vector<?> listData)
   {
      listBox.removeListSelectionListener(this);
      listBox.setListData(listData);
      listBox.addListSelectionListener(this);
   }

   public JList getList()
   {
      return listBox ;
   }

   public void updateModelFromComponent()
   {
     // Single mode stores the selected value, which is null when nothing is selected.
     if (listBox.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
       dataModel.updateObject(id,listBox.getSelectedValue()) ;
     else
     {
       Vector selectedValues = new Vector(Arrays.asList(listBox.getSelectedValues()));
       dataModel.updateObject(id, selectedValues);
     }
   }

   public void updateComponentFromModel()
   {
       Object o = dataModel.getObject(id) ;

       // A null model value returns before clearSelection, so the current selection stays.
       if (o == null)
          return ;

       listBox.removeListSelectionListener(this);
       listBox.clearSelection();

       if (listBox.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
          listBox.setSelectedValue(o, true) ;
       else
       {
           // Each list element contained in the stored List is selected by index, e.g. elements a,
           // b, c with stored [c, a] gives indices 0 and 2; a non-List value or no matches leaves
           // the list cleared.
           if (o instanceof List)
           {
               List selections = (List) o ;
               List<Integer> selectedIndices = new ArrayList<Integer>() ;
               for (int index=0 ; index<listBox.getModel().getSize() ; index++)
               {
                  Object element = listBox.getModel().getElementAt(index) ;

                  if (selections.contains(element))
                     selectedIndices.add(Integer.valueOf(index)) ;
               }
               if (selectedIndices.size() > 0)
               {
                   int[] si = new int[selectedIndices.size()] ;
                   for (int index=0 ; index<si.length ; index++)
                     si[index] = selectedIndices.get(index) ;

                   listBox.setSelectedIndices(si);
               }
           }
       }

       listBox.addListSelectionListener(this);
   }

   public void valueChanged(ListSelectionEvent e)
   {
        // Skips intermediate events during a drag so the model is written once for the final
        // selection.
        if (e.getValueIsAdjusting())
            return ;

        updateModelFromComponent() ;

   }

}
