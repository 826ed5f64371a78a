/*
 * Provides small, undecorated, draggable StdDialogs placed at a point given relative to a parent
 * component, each holding one editing component. The color and font choosers build such a dialog
 * and return the chosen value only when the dialog's status is OK, and null otherwise. For a combo
 * box, an inner window listener opens the popup as soon as the dialog appears and closes the
 * dialog with OK on the first selection.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.IncompatibleLookAndFeelException;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Font.JFontChooser;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

//Creates small undecorated dialogs for picking colors and fonts.
public class VisualizerAttributeDialogs {
   private Application application;
   /**
    * Points passed in are taken in this component's coordinate space.
    */
   private JComponent parent;
   public VisualizerAttributeDialogs(Application application, JComponent parent) {
      this.application = application;
      this.parent = parent;
   }

   /**
    * This returns null when the user cancels, when the selection is not a Color, or when the combo
    * box cannot be built under the current look and feel.
    */
   public Color createColorChooser(Point pt, Color init) {
      try {
         JColorComboBox colorCombo = new JColorComboBox(getApplication(), getApplication().getImage(UIConstants.COLOR_FILL));
         if (init != null) colorCombo.setSelectedItem(init);
         int i = createAttributeDialog(pt, colorCombo, new DialogComponentInteraction(colorCombo));
         if (i == StdDialog.ST_OK && colorCombo.getSelectedItem() instanceof Color) return (Color) colorCombo.getSelectedItem();
      } catch (IncompatibleLookAndFeelException ex) {
         ex.printStackTrace();
      }
      return null;
   }

   /**
    * Unlike the color chooser, this dialog does not close itself on selection; the user has to
    * confirm it.
    */
   public Font createFontChooser(Point pt, Font init) {
      JFontChooser fontChooser = new JFontChooser(getApplication());
      fontChooser.setSelectedFont(init);
      int i = createAttributeDialog(pt, fontChooser);
      if (i == StdDialog.ST_OK) return fontChooser.getSelectedFont();
      return null;
   }

   //Show an attribute dialog and return its status code.
   public int createAttributeDialog(Point pt, JComponent c) {
      return createAttributeDialog(pt, c, null);
   }
   /**
    * The dialog is built but not shown, so the caller can adjust it before making it visible.
    */
   public StdDialog createAttributeStdDialog(Point pt, JComponent c) {
      return createAttributeStdDialog(pt, c, null);
   }

   //Create an attribute dialog but don't show it; pt is the upper left corner relative to the parent component.
   private StdDialog createAttributeStdDialog(Point pt, JComponent c, DialogComponentInteraction wl) {
      StdDialog dlg = new StdDialog(getApplication().getFrame(), getApplication(), true);

      // The listener is attached before the window first opens, so windowOpened will fire for it.
      if (wl != null) {
         wl.setDlg(dlg);
         dlg.addWindowListener(wl);
      }

      try {
         dlg.setupWindow();
         dlg.setUndecorated(true);
         dlg.setDraggable(true);
         // The tabbed pane is removed so that the given component alone fills the centre of the
         // top panel.
         dlg.getTopPanel().remove(dlg.getTabbedPane());
         dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));

         //Shrink the buttons to 75% of their default minimum height and 95% of its width.
         Dimension bsize = dlg.getOkButton().getMinimumSize();
         // The compound assignment truncates to int. For example, a 30-pixel-high, 100-pixel-wide
         // button becomes 22 by 95.
         bsize.height *= 0.75f;
         bsize.width *= 0.95f;
         dlg.getOkButton().setMinimumSize(bsize);
         dlg.getOkButton().setMaximumSize(bsize);
         dlg.getOkButton().setPreferredSize(bsize);
         dlg.getCancelButton().setMinimumSize(bsize);
         dlg.getCancelButton().setMaximumSize(bsize);
         dlg.getCancelButton().setPreferredSize(bsize);

         dlg.getTopPanel().add(c, BorderLayout.CENTER);
         dlg.setFocusComponentOnOpen(c);
         // The point is converted from the parent's coordinates to the frame's.
         dlg.setLocation(SwingUtilities.convertPoint(parent, pt.x, pt.y, getApplication().getFrame()));
         dlg.pack();
         dlg.adjustToFrame();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return dlg;
   }

   //Shows the dialog and returns its status code.
   private int createAttributeDialog(Point pt, JComponent c, DialogComponentInteraction wl) {
      StdDialog dlg = createAttributeStdDialog(pt, c, wl);
      dlg.setVisible(true);
      // The status is read after setVisible returns, which is what the choosers compare with
      // ST_OK.
      return dlg.getStatus().getCode();
   }

   //Opens the combo popup when the dialog opens and closes the dialog with OK once an item is selected.
   private class DialogComponentInteraction extends WindowAdapter implements ItemListener {

      private JComboBox box;
      private StdDialog dlg;

      public DialogComponentInteraction(JComboBox box) {
         this.box = box;
      }

      public void windowOpened(WindowEvent e) {
         box.showPopup();
         // The item listener is registered only once the dialog is open, so only selections made
         // after that point close it.
         box.addItemListener(this);
      }

      public void itemStateChanged(ItemEvent e) {
         // Only a SELECTED event closes the dialog; the DESELECTED event for the previous item is
         // ignored.
         if (e.getStateChange() == ItemEvent.SELECTED && dlg != null) {
            dlg.closeOK();
         }
      }

      public void setDlg(StdDialog dlg) {
         this.dlg = dlg;
      }
   }

   public Application getApplication() { return application; }
}
