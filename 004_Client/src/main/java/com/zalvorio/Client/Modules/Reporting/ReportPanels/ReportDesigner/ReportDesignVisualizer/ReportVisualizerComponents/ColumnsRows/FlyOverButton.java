/*
 * Button that opens a non-modal details window showing version, class, year, column and formula
 * data for the report column and row under the mouse in the header and body tables. One
 * FlyOverInfo, built in the constructor, tracks the hovered cell. createDialog attaches it to the
 * tables and registers a listener that refreshes six value labels each time the tracker fires. The
 * open dialog is kept in edlg, so a second createDialog call returns null instead of opening
 * another window. closedDialog detaches the mouse listeners and clears that reference; closeDialog
 * also clears it.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.ColumnsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerAttributeDialogs;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialogButton;
import com.zalvorio.Client.UIComponents.Table.FixedCol.FixedColBaseTable;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class FlyOverButton extends StdDialogButton{

   private Report report;
   private FixedColBaseTable headerTable;
   private FixedColBaseTable bodyTable;
   
   /**
    * Hover tracker that lives as long as the button; its mouse listeners are attached on each
    * dialog open and detached in closedDialog.
    */
   private FlyOverInfo info;
   
   /**
    * Currently open details dialog, or null; it is the guard against opening a second copy.
    */
   private StdDialog edlg;



   public FlyOverButton(Application application, Report report, FixedColBaseTable headerTable, FixedColBaseTable bodyTable)  {
      super(application,application.getImage(UIConstants.DETAILS_SMALL),application.getLocalName("Column / Row details"));
      this.report=report;
      this.headerTable=headerTable;
      this.bodyTable=bodyTable;
      // Starts disabled; this class never enables it itself.
      setEnabled(false);
      info = new FlyOverInfo(getApplication(),report,headerTable, bodyTable);
   }
   
   
   public StdDialog createDialog() {
      
      // Only one details dialog at a time: while edlg is set, the caller gets null rather than a
      // second dialog.
      if (edlg != null) {
         return null;
      }
      
      
      // Six label/value pairs are added in row order, so makeCompactGrid below must be told 6 rows
      // by 2 columns; adding a pair means raising the row count.
      JPanel panel = new JPanel(new SpringLayout());
      panel.setBorder(new EmptyBorder(9,3,3,3));
      
      panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Version"),70,20,SwingConstants.LEFT,false));
      final JLabel version = ComponentFactory.createFixedSizeLabel("",200,20,SwingConstants.LEFT,false);
      panel.add(version);
      
      panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Class"),70,20,SwingConstants.LEFT,false));
      final JLabel classOutline = ComponentFactory.createFixedSizeLabel("",200,20,SwingConstants.LEFT,false);
      panel.add(classOutline);
      
      panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Year"),70,20,SwingConstants.LEFT,false));
      final JLabel year = ComponentFactory.createFixedSizeLabel("",200,20,SwingConstants.LEFT,false);
      panel.add(year);
      
      panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Column"),70,20,SwingConstants.LEFT,false));
      final JLabel column = ComponentFactory.createFixedSizeLabel("",200,20,SwingConstants.LEFT,false);
      panel.add(column);
      
      panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Col. formula"),70,20,SwingConstants.LEFT,false));
      final JLabel colFormula = ComponentFactory.createFixedSizeLabel("",200,20,SwingConstants.LEFT,false);
      panel.add(colFormula);
      
      panel.add(ComponentFactory.createFixedSizeLabel(getApplication().getLocalName("Row formula"),70,20,SwingConstants.LEFT,false));
      final JLabel rowFormula = ComponentFactory.createFixedSizeLabel("",200,20,SwingConstants.LEFT,false);
      panel.add(rowFormula);
     
      SpringUtilities.makeCompactGrid(panel,
                                      6, 2, //rows, cols
                                      0, 0,        //initX, initY
                                      1, 1);       //xPad, yPad
      

      // Mouse tracking is attached here rather than in the constructor, so hover events are
      // handled only while a dialog exists; closedDialog detaches it again.
      info.addListenerToComponents();
      info.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            // All six values are blanked first so nothing from a previous cell lingers, e.g. a
            // formula shown for one column disappears when the mouse moves to a non-formula
            // column.
            version.setText(null);
            classOutline.setText(null);
            year.setText(null);
            column.setText(null);
            colFormula.setText(null);
            rowFormula.setText(null);
            
            // Column fields are filled only when the hovered position maps to a report column; the
            // row is checked separately, so a header hover can show column data with an empty row
            // formula.
            if (info.getReportColumn() != null) {
               version.setText(info.getReportColumn().getVersion().getVersionId());
               classOutline.setText(info.getReportColumn().getReportDefinition().getReportControl().getDriverClassOutline().getClassId());
               year.setText(info.getReportColumn().getEffectiveYear().getYear());
               column.setText(info.getReportColumn().getEffectiveClassColumn().getColumnId());
               // column type 2 is a formula column
               if (info.getReportColumn().getColumnType() == 2) {
                  colFormula.setText(info.getReportColumn().getFormula());
               }
            }
            if (info.getReportRow() != null) {
               // row type 2 is a formula row
               if (info.getReportRow().getRowType() == 2) {
                  rowFormula.setText(info.getReportRow().getFormula());
               }
            }
         }
      });
      
      // The attribute dialog is built at a default Point around the prepared panel; its OK button
      // is then removed so Close is the only action.
      StdDialog dlg = new VisualizerAttributeDialogs(getApplication(),this).createAttributeStdDialog(new Point(),panel);
      dlg.getButtonPanel().remove(dlg.getOkButton());
      
      dlg.getCancelButton().setText(getApplication().getLocalName("Close"));
      // Non-modal, so the tables behind stay usable and keep delivering mouse movement to the
      // tracker while the details are shown.
      dlg.setModal(false);
      
      edlg = dlg;
      return dlg;
   }
   
   /**
    * The closing status is ignored; detaches the tracker from the tables and frees the
    * single-dialog guard so createDialog works again.
    */
   public void closedDialog(StdDialog.Status status) {
      info.removeListenerFromComponents();
      edlg = null;
   }
   
   /**
    * Delegates to the superclass only when a dialog is open, then clears the guard either way.
    */
   public void closeDialog() {
      if (edlg != null) {
         super.closeDialog();
      }
      edlg = null;

   }

}
