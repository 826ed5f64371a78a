/*
 * Starts and cancels calculations and shows their progress. Execute saves pending calculation
 * edits if there are any, then runs every calculation selected in the shared calculations table,
 * not only the one set on this panel. Cancel stops the first selected calculation that is
 * executing. Data model events for the current calculation switch the buttons, update the progress
 * bar and status label, and rebuild the output area from the process record's report. While a run
 * is active, the panel also listens to the data model's image rotator so the Execute button icon
 * keeps changing.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Button.NoDisableIconButton;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class CalculationExecutePanel extends JPanel implements ActionListener, DataModelListener {
  private Application application;
  private ModelAdminDataModel dataModel;
  private Module module;
  
  private CalculationsTableModel calculationsTableModel;
  private Calculation calculation;

  private JButton execute;
  private JButton cancel;
  private JLabel progressStatus;
  private JProgressBar progressBar;
  private JTextArea output;
  
  public CalculationExecutePanel(Application application, ModelAdminDataModel dataModel, Module module, CalculationsTableModel calculationsTableModel) {
    this.application = application;
    this.dataModel = dataModel;
    this.module = module;
    this.calculationsTableModel = calculationsTableModel;
    
    // Events that arrive while no calculation is set are ignored: dataModelChanged compares the
    // source with the null calculation, equals returns false, and the method returns.
    dataModel.addDataModelListener(this);
    setupPanel();
  }

  public void setCalculation(Calculation calculation) {
    this.calculation = calculation;
    
    setComponentStates();
  }

  protected void setupPanel() {
    // The eight children, added in order, fill the 4 by 2 SpringLayout grid row by row. Each
    // content item sits in the left column with a glue filler to its right, so adding or removing
    // a child means changing the row count passed to makeCompactGrid.
    setLayout(new SpringLayout());
    Box buttonBox = new Box(BoxLayout.X_AXIS);
    add(buttonBox);

    add(Box.createHorizontalGlue());
    
    execute = new NoDisableIconButton(getApplication().getLocalName("Execute"), getApplication().getImage(UIConstants.PROGRESS_1));
    execute.addActionListener(this);
    ComponentFactory.createFixedSizeNoBorderComponent(100, 24, execute);
    buttonBox.add(execute);

    cancel = ComponentFactory.createFixedSizeButton(getApplication().getLocalName("Cancel"), getApplication().getImage(UIConstants.CANCEL_SMALL), 100, 24);
    cancel.addActionListener(this);
    buttonBox.add(ComponentFactory.createRA(2,2));
    buttonBox.add(cancel);
    
    buttonBox.add(Box.createHorizontalGlue());

    progressStatus = ComponentFactory.createFixedSizeLabel(getApplication().getLocalName(""), 400, 24, SwingConstants.LEFT, false);
    progressStatus.setToolTipText(getApplication().getLocalName("Status"));
    add(progressStatus);
    
    add(Box.createHorizontalGlue());

    progressBar = new JProgressBar(0, 100);
    ComponentFactory.createFixedSizeNoBorderComponent(400, 24, progressBar);
    progressBar.setToolTipText(getApplication().getLocalName("Progress"));
    add(progressBar);
    
    add(Box.createHorizontalGlue());

    output = new JTextArea();
    JScrollPane sp = ComponentFactory.createFixedSizeTextArea(400, 400, output);
    // Setting the minimum and maximum sizes to null restores Swing's computed sizes, so the scroll
    // pane is no longer held to the fixed 400 by 400.
    sp.setMaximumSize(null);
    sp.setMinimumSize(null);
    
    add(sp);
    output.setEditable(false);
    output.setWrapStyleWord(false);
    output.setLineWrap(false);
    // Line wrapping is off and the font is monospaced, so the tab between the two report columns
    // lines up across rows.
    output.setFont(new Font("Monospaced",Font.PLAIN,11));

    add(Box.createHorizontalGlue());

    SpringUtilities.makeCompactGrid(this, 4, 2, 15, 15, 2, 2);
  }

  /**
   * Every call starts from the reset state: both buttons disabled, status and output cleared,
   * rotator listener removed. The method then returns early, with everything still disabled, when
   * there is no calculation or it cannot be executed.
   */
  protected void setComponentStates() {
    initializeComponentStates();
    
    if(calculation == null)
      return;
    
    if(!dataModel.isCalculationExecutable(calculation))
      return;
    
    if(dataModel.isCalculationExecuting(calculation)) {
      // Once a cancel has been requested for a running calculation, Cancel stays disabled so the
      // request is not sent again. The rotator listener is added here, and the removal at the
      // start of each call pairs with this add.
      cancel.setEnabled(!calculation.isCancelRequested());
      execute.setEnabled(false);
      dataModel.getImageRotator().addActionListener(this);
    }
    else {
      execute.setEnabled(true);
      cancel.setEnabled(false);
    }
    
    updateMessageArea();
  }

  private void initializeComponentStates() {
    dataModel.getImageRotator().removeActionListener(this);
    execute.setEnabled(false);
    cancel.setEnabled(false);
    progressStatus.setText("");
    progressBar.setValue(0);
    output.setText(null);
  }

  protected void setComponentLists() {
  }

  public Application getApplication()    {
    return application;
  }

  /**
   * A single event can match only one source. Rotator ticks copy the rotator's current image onto
   * the Execute button.
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getSource().equals(dataModel.getImageRotator())) {
      execute.setIcon(dataModel.getImageRotator().getCurrentImage());
    }
    
    if(e.getSource().equals(execute)) {
      // Pending calculation edits are saved before execution starts.
      if(dataModel.isCalculationsDirty())
        module.save();
      
      // Every selected row becomes one calculation in the list. An empty selection passes an empty
      // list to executeCalculations.
      int selectedRows[] = calculationsTableModel.getBaseTable().getSelectedRows();
      List<Calculation> calculations = new ArrayList<Calculation>();
      for(int i = 0; i < selectedRows.length; i++) 
        calculations.add(calculationsTableModel.getCalculation(selectedRows[i]));
      
      dataModel.executeCalculations(calculations);
    }
    
    if(e.getSource().equals(cancel)) {
      // The cancel request runs synchronously: the wait cursor and message are shown only until
      // the loop ends, and the method then returns.
      getApplication().setCursorWait();
      getApplication().setMessageBarMessage(getApplication().getLocalName("Canceling Calculation"));
      
      int selectedRows[] = calculationsTableModel.getBaseTable().getSelectedRows();
      // The loop stops at the first selected calculation that is executing, so at most one cancel
      // is sent per click.
      for(int i = 0; i < selectedRows.length; i++) {
        Calculation calculation = calculationsTableModel.getCalculation(selectedRows[i]);
        if(dataModel.isCalculationExecuting(calculation)) {
          dataModel.cancelCalculation(calculation);
          cancel.setEnabled(false);
          break;  // should only be one active
        }
      }
            
      getApplication().setCursorDefault();
      getApplication().setMessageBarMessage(" ");
      return;
    }
  }

  public void dataModelChanged(ActionEvent e) {
    // Only events whose source is the calculation currently shown are handled; progress for other
    // calculations leaves this panel untouched.
    if(!e.getSource().equals(calculation))
      return;
    
    if(e.getActionCommand().equals("processstarted")) {
      cancel.setEnabled(true);
      execute.setEnabled(false);
      dataModel.getImageRotator().addActionListener(this);
      progressStatus.setText(getApplication().getLocalName("Started"));
      progressBar.setValue(0);
      output.setText(null);
    }
    
    // When a run completes, the rotator listener is dropped and the bar goes back to 0. The final
    // report stays visible in the output area.
    if(e.getActionCommand().equals("processcomplete")) {
      dataModel.getImageRotator().removeActionListener(this);
      cancel.setEnabled(false);
      execute.setEnabled(true);
      progressBar.setValue(0);
      updateMessageArea();
    }
    
    if(e.getActionCommand().equals("progressupdated")) {
      if(calculation.isCancelRequested())
        progressStatus.setText(application.getLocalName("Cancel requested"));
      
      int p = calculation.getProcessRecord().getPercentComplete();
      // The percentage is capped for the 0 to 100 bar: a reported 130 becomes 100. Values below 0
      // are passed through unchanged.
      if(p > 100)
        p = 100;
      
      progressBar.setValue(p);
      progressStatus.setText(application.getLocalName(calculation.getProcessRecord().getMessage()));
      
      updateMessageArea();
    }
  }

  /**
   * Each report row becomes its first column, then a tab and the second column if one is present,
   * then a newline. For example, {"Step","ok"} gives "Step\tok\n", {"Done"} gives "Done\n", and
   * {null,"x"} is skipped. With no calculation or no process record, the area is left as it is.
   */
  private void updateMessageArea() {
    StringBuffer message = new StringBuffer();
    
    if(calculation == null || calculation.getProcessRecord() == null)
      return;
    
    for(int r = 0; r < calculation.getProcessRecord().getReport().getNoRows(); r++) {
      String[] rec = calculation.getProcessRecord().getReport().getRecords().get(r);
      
      if(rec == null || rec.length < 1 || rec[0] == null)
        continue;
        
      message.append(rec[0]);
      
      if(rec == null || rec.length < 2 || rec[1] == null)
        ;
      else
        message.append("\t" + rec[1]);
      
      message.append("\n");
    }
    
    // If the text has not changed, the area is not reset, so repeated progress events with the
    // same report do not replace its document.
    if(output.getText().equals(message.toString()))
      return;
    
    output.setText(message.toString());

  }
}
