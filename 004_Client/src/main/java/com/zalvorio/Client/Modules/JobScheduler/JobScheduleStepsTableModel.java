/*
 * Presents the ordered job steps of one JobSchedule as table rows, edits them in place and
 * reorders them with up and down toolbar buttons. Reads and writes go straight to the schedule's
 * step vector, and every accepted edit, insert, delete or move marks the schedule changed and
 * flags the module dirty. Editing is refused until a schedule is set, the data model reports the
 * scheduler started and no other session holds the schedule's lock. The additional-parameters
 * column depends on a dialog editor whose panel is built per row from the step's UI class, and on
 * the data model's "addparamsloaded" event to refresh that column. The move buttons exist only
 * after createUpDownButtons has been called.
 */
package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.DataModelListener;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorListener;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPlaceholderPanel;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.MultiSegmentCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as the dialog-editor listener, the move-button action listener and the data model listener
 * at once, so all three callback paths share the js field and the additional-parameters editor.
 */
public class JobScheduleStepsTableModel extends BaseTableModel implements DialogCellEditorListener, ActionListener, DataModelListener
{

  private JobSchedulerDataModel dm;
  private JobSchedulerModule module;
  /**
   * Null means no schedule is shown, and nearly every method then returns early, refuses edits or
   * reports no rows.
   */
  private JobSchedule js = null;
  /**
   * Replaced with a new editor each time getColumnEditor(0) is called, so only the most recent one
   * is kept.
   */
  private DialogCellEditor stepCellEditor = null;
  /**
   * Its panel starts empty and is swapped in per edit by beforeDialog, then cleared again by
   * endDialog and cancelDialog.
   */
  private DialogCellEditor addParamsCellEditor = null;
  private JButton moveUp;
  private JButton moveDown;

  private boolean addParamsLoaded = false;
  
  /**
   * Registers with the data model so that dataModelChanged receives its events.
   */
  public JobScheduleStepsTableModel(Application application,JobSchedulerDataModel dm,JobSchedulerModule module)
  {
    super(application);
    this.dm = dm;
    this.module = module;
    dm.addDataModelListener(this);
  }

  /**
   * Replaces the schedule being shown; a null schedule disables the table and any other schedule
   * enables it.
   */
  public void setJobSchedule(JobSchedule js)
  {
    this.js = js;
    if (js==null)
      getBaseTable().setEnabled(false,true);
    else
      getBaseTable().setEnabled(true,true);
  }
  
  public JobSchedule getJobSchedule()
  {
    return js;
  }
  
  @Override
  public Class getColumnClass(int col)
  {
    return super.getColumnClass(col);
 }

  /**
   * Builds a new editor on each call. Column 0 opens the step editor panel in a dialog, column 1
   * uses a centred checkbox, and column 3 opens on a single click with no panel until beforeDialog
   * supplies one.
   */
  public TableCellEditor getColumnEditor(int col)
  {
    JCheckBox cb = null;
    
    switch (col)
    {
      case 0 :
        JobScheduleStepCellEditorPanel pcep = new JobScheduleStepCellEditorPanel(getApplication(),dm,this);  
        stepCellEditor = new DialogCellEditor(getApplication(),pcep);
        return stepCellEditor;
      case 1 :
        cb = new JCheckBox();
        cb.setHorizontalAlignment(SwingConstants.CENTER);
        return new DefaultCellEditor(cb);
      case 3 :
        addParamsCellEditor = new DialogCellEditor(getApplication(),null);
        addParamsCellEditor.addListener(this);
        addParamsCellEditor.setClickCountToStart(1);
        return addParamsCellEditor;
      default : 
        return null; 
    }
}

  @Override
  public TableCellRenderer getColumnRenderer(int col) 
  {

    // Segment widths for the column 0 renderer, matching the type, id and optional sub id strings
    // that getValueAt returns for that column.
    int [] widths = new int [3];
    widths[0] = 80; 
    widths[1] = 80; 
    widths[2] = 60; 
    
    if (col==0)
      return new MultiSegmentCellRenderer(getApplication(),widths,true);  
    else if (col==1)
      return new CheckBoxCellRenderer(getApplication());
    else if (col==3)
       return new CheckCellRenderer(getApplication());
    else 
      return null;
  }


  
  @Override
  public int getColumnCount()
  {
    // Six columns, whose titles come from getColumnName.
    return 6;
  }
  
  public int getPreferredColumnWidth(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0 :
        return 255;
      case 1 :
        return 60;
      case 2 :
        return 90;
      case 3 :
        return 75;
      case 4 :
        return 100;
      case 5 :
        return 100;
      default : 
      return -1;
      
    }
  }
  
  
  @Override
  public String getColumnName(int columnIndex)
  {
    switch (columnIndex)
    {
      case 0 :
        return getApplication().getLocalName("Scheduled\nObject");
      case 1 :
        return getApplication().getLocalName("Stop\nOn Failure");
      case 2 :
        return getApplication().getLocalName("Was Last Run\nSuccessful");
      case 3 :
        return getApplication().getLocalName("Additional\nParameters");
      case 4 :
        return getApplication().getLocalName("Last Start\nDate ");
      case 5 :
        return getApplication().getLocalName("Last Finish\nDate");
      default : 
        return null;    
        
    }
  }

  public int getRowCount()
  {
    // Always reports 12 blank rows past the real steps; for example, 3 steps give 15 rows, and
    // rows 3 to 14 read as null and ignore writes.
    return (getPopulatedRowCount()+12);
  }


  public int getPopulatedRowCount()
  {
    if (js==null || js.getJobSteps()==null)
      return 0;
    else
      return js.getJobSteps().size();   
  }
  /**
   * Rows outside the step vector, including the 12 blank trailing rows, yield null for every
   * column.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (js==null || js.getJobSteps()==null)
      return null;
    if (rowIndex>=js.getJobSteps().size() || rowIndex<0)
      return null;

    
    JobScheduleStep step = js.getJobSteps().elementAt(rowIndex);
    
    Locale locale = getApplication().getLocaleManager().getLocale();

    switch (columnIndex)
    {
      case 0 :
        // Builds two or three segments. A sub id of " A " gives {type, id, "A"}, while a null or
        // blank sub id gives just {type, id}.
        int noElements = 2;
        if (step.getObjectSubId()!=null && step.getObjectSubId().trim().length()>0)
          noElements=3;
        String [] schedObject = new String [noElements];
        schedObject[0] = getApplication().getLocalName(step.getObjectType());
        schedObject[1] = step.getObjectId();
        if (step.getObjectSubId()!=null && step.getObjectSubId().trim().length()>0)
          schedObject[2] = step.getObjectSubId().trim();
        return schedObject;
      case 1 :
        // Autoboxed to a Boolean for the checkbox renderer and editor.
        return step.stopOnFailure();
      case 2 :
        // A step with no start date has never run, so its success cell stays blank rather than
        // showing "No".
        if (step.getLastStart()==null)
          return null;
        if (step.wasLastRunSuccessful())
          return getApplication().getLocalName("Yes");
        else
          return getApplication().getLocalName("No");
      case 3 :
        // Shows the parameters object only when the step allows extra parameters, and the
        // localized "Default" text otherwise.
        if (step.allowAdditionalParams())
          return step.getAdditionalParams();
        else
          return getApplication().getLocalName("Default");
      case 4 :
         // A SHORT date and time format is built per call for the application locale.
         if (step.getLastStart()!=null)
           return java.text.DateFormat.getDateTimeInstance (java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,locale).format(step.getLastStart());
         return null;
      case 5 :
        if (step.getLastFinish()!=null)
          return java.text.DateFormat.getDateTimeInstance (java.text.DateFormat.SHORT, java.text.DateFormat.SHORT,locale).format(step.getLastFinish());
        return null;
      default : 
        return null;
      
    }
  }

  /**
   * The checks run in order of cost: no schedule, scheduler not started, then a lock held by
   * another session each make every cell read-only. Only after these do the per-column rules apply
   * to populated rows.
   */
  public boolean isCellEditable(int rowIndex, int colIndex)
  {
    
    if (js==null)
      return false;
    
    if (!dm.isSchedulerStarted())
      return false;
    
    // check if the job schedule is locked by another session
    // if it is do not allow the cell to be editable
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),js))
      return false;    
    
    if (rowIndex<js.getJobSteps().size() && rowIndex>=0)
    {
      if (colIndex==2 || colIndex==4 || colIndex==5)
        return false;
    
      // Cannot be null here, because the row was just range-checked against the step vector.
      JobScheduleStep jss = (JobScheduleStep) getRowObject(rowIndex);
      if (colIndex==3 && !jss.allowAdditionalParams())
      {
       return false;  
      }
         
      // The parameters cell becomes editable only once the step's parameters have been loaded,
      // which dataModelChanged signals by refreshing column 3.
      if (colIndex==3 && jss.allowAdditionalParams())
      {
        if (!jss.isAdditonalParamsLoaded())
          return false;
      } 
    }
    // Blank trailing rows and any cell passing the checks above are left to the base model to
    // decide.
    return super.isCellEditable(rowIndex, colIndex); 
  }

  public void setValueAt(Object value, int rowIndex, int colIndex)
  {
    if (js==null)
      return;
    
    if (rowIndex>=js.getJobSteps().size() || rowIndex<0)
      return;
    
    JobScheduleStep step = js.getJobSteps().elementAt(rowIndex);
    
    switch (colIndex)
    {
      case 0 : 
        // The step editor returns a JobScheduleStep whose fields are copied into the existing
        // step. This keeps the same object in the vector while its additional parameters are
        // refetched from the data model under a wait cursor.
        if (value instanceof JobScheduleStep)
        {
          JobScheduleStep newStep = (JobScheduleStep)value;
          step.setObjectType(newStep.getObjectType());
          step.setObjectId(newStep.getObjectId());
          step.setObjectSubId(newStep.getObjectSubId());
          step.setAllowAdditionalParams(newStep.allowAdditionalParams());
          step.setSchedulableClass(newStep.getSchedulableClass());
          step.setUIClass(newStep.getUIClass());
          getApplication().setCursorWait();
          step.setAdditionalParams(dm.getAdditionalParams(step));
          // Parameters are linked back to the step and marked loaded only when the step allows
          // them and the fetch returned an object; otherwise the loaded flag is left as it was.
          if (step.allowAdditionalParams() && step.getAdditionalParams()!=null)
          {
            step.getAdditionalParams().setJobScheduleStep(step);
            step.setAdditonalParamsLoaded(true);
            step.setAllowAdditionalParams(true);
          }          
          getApplication().setCursorDefault();
        }
        break;
      case 1 :
        step.setStopOnFailure(((Boolean)value).booleanValue());
        break;
      case 2 :
        break;
      case 3 :
        if (value==null) 
           return; 
        break;
        
    }
    
    // Reached by every column except column 3 with a null value, which returns before the schedule
    // is marked changed.
    js.setChanged(true);
    module.setIsDirty(true);
  
  }

  /**
   * Re-evaluates the move buttons whenever the selection moves.
   */
  public void rowSelectionChanged(Object ro,int row)
  {
    super.rowSelectionChanged(ro,row);
    setUpDownButtons(row);
  }  
  
  /**
   * Inserting, deleting and appending share the same guards as isCellEditable before the base
   * model is consulted.
   */
  public boolean canInsertRowAbove(int row)
  {
    if (js==null)
      return false;
    
    if (!dm.isSchedulerStarted())
      return false;
    
    // check if the job schedule is locked by another session
    // if it is do not allow changes
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),js))
      return false;    

    return super.canInsertRowAbove(row);

  }
  
  public boolean canInsertRowBelow(int row)
  {
    if (js==null)
      return false;
    
    if (!dm.isSchedulerStarted())
      return false;
    
    // check if the job schedule is locked by another session
    // if it is do not allow changes
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),js))
      return false;    

    return super.canInsertRowBelow(row);

  }
  
  public boolean canDeleteRow(int row)
  {
    if (js==null)
      return false;
    
    if (!dm.isSchedulerStarted())
      return false;
    
    // check if the job schedule is locked by another session
    // if it is do not allow changes
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),js))
      return false;    

    return super.canDeleteRow(row);

  }
  
  
  public boolean shouldAppend(int row,int col)
  {
    
    if (js==null)
      return false;
    
    if (!dm.isSchedulerStarted())
      return false;
    
    // check if the job schedule is locked by another session
    // if it is do not allow changes
    if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(),js))
      return false;    

    
    return super.shouldAppend(row,col);
  }
  
  /**
   * Called for a row after editing. A populated row whose first segment, the localized type, is
   * null or blank is removed without a confirmation prompt; any other row just refreshes the
   * table.
   */
  public void checkRow(int row)
  {
    Object o = getValueAt(row,0);
    if (o==null)
      return;

    String [] step = (String []) o;
    if (step[0]==null || step[0].trim().length()==0)
    {
      deleteRow(row,false); 
    }
    else
      fireTableDataChanged(); 

  }
  
  /**
   * Numbers the new step from the schedule's next step number; the row argument does not affect
   * it.
   */
  private JobScheduleStep createJobScheduleStep(int row)
  {
    // create a new JobScheduleStep; additional params are set
    // when the step cell is edited
    JobScheduleStep step = new JobScheduleStep(js,js.getNextStepNo());
    return step; 
  }
  
  /**
   * Inserts at the given index, which must lie between 0 and the step count as
   * Vector.insertElementAt requires.
   */
  public void insertRowAbove(int row)
  {
    if (js==null)
    return;
    
    JobScheduleStep step = createJobScheduleStep(row);
    js.getJobSteps().insertElementAt(step,row);
    js.setChanged(true);
    module.setIsDirty(true);
    fireTableDataChanged();    
  }
  
  public void insertRowBelow(int row)
  {
    // Inserting below row 2 places the new step at index 3.
    insertRowAbove(row+1);
  }
  
  /**
   * With warning set, the user must answer Yes to the confirmation or nothing is removed; checkRow
   * passes false to skip the prompt.
   */
  public void deleteRow(int row,boolean warning)
  {
  
    if (js==null)
      return;
    
    Object o = getRowObject(row);
    if (o==null)
      return;
    
    JobScheduleStep step = (JobScheduleStep) o;
    
    if (warning)
    {
      int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
          getApplication().getLocalName("Are you sure you want to delete")+"\n"+step.getObjectType()+" "+step.getObjectId()+getApplication().getLocalName("?"),
          getApplication().getLocalName("Warning"),
          JOptionPane.YES_NO_OPTION);
      
      if (ret!=JOptionPane.YES_OPTION)
        return;        
      }
    
    js.getJobSteps().removeElementAt(row);
    js.setChanged(true);
    module.setIsDirty(true);

    fireTableDataChanged();    
  }
  
  public void appendRow(int row)
  {
    if (js==null)
    return; 
    
    JobScheduleStep step = createJobScheduleStep(row);
    // Always adds at the end of the vector, whatever row was clicked.
    js.getJobSteps().addElement(step);
    js.setChanged(true);
    module.setIsDirty(true);

    fireTableDataChanged();    
  }
  
  /**
   * Returns null for blank trailing rows, and callers such as deleteRow and getJobStep rely on
   * that.
   */
  public Object getRowObject(int rowIndex) 
  {
    if (js==null || js.getJobSteps()==null)
      return null;
    if (rowIndex>=js.getJobSteps().size() || rowIndex<0)
      return null;
    JobScheduleStep step = js.getJobSteps().elementAt(rowIndex);
    return step;
  }
  
  public JobScheduleStep getJobStep(int row) 
  {
    Object o = getRowObject(row);
    if (o==null)
      return null;
    return (JobScheduleStep) o;
  }
  

  
  /**
   * Step order is execution order and is changed only through the move buttons, so column sorting
   * is disabled.
   */
  public boolean isColumnSortable(int col)
  {
    return false;
  }  
  
  public void sortColumn(int col)
  {
    super.sortColumn(col);
    fireTableDataChanged();
  }
  
  public void endDialog(Object data)
  {
    // Restores the cursor and drops the panel so that the next beforeDialog builds a fresh one for
    // whichever row is edited.
    getApplication().setCursorDefault();
    if (addParamsCellEditor==null)
      return;
        addParamsCellEditor.setPanel(null);
  }
  
  public void cancelDialog(Object data)
  {
    getApplication().setCursorDefault();
    if (addParamsCellEditor==null)
      return;
    addParamsCellEditor.setPanel(null);
  }
  /**
   * Instantiates the step's UI class through its no-argument constructor and asks it for a
   * parameters panel. It then hands the step's additional parameters to the dialog as the data to
   * edit.
   */
  public Object beforeDialog(Object data,int row,int col)
  {
    if (addParamsCellEditor==null)
      return data;
    
    addParamsCellEditor.setPanel(null);
    try
    {
 
      if (js==null)
      return data;
      if (row>=js.getJobSteps().size() || row<0)
      return data;

      JobScheduleStep step = js.getJobSteps().elementAt(row);
      
      ScheduleableUI sched = (ScheduleableUI) Class.forName(step.getUIClass()).newInstance();
      
      DialogCellEditorPanel panel = sched.UIForAdditionalParams(getApplication());
       
      addParamsCellEditor.setPanel(panel);
      return step.getAdditionalParams();      
    }
    catch (Exception ex)
    {
      addParamsCellEditor.setPanel(new DialogCellEditorPlaceholderPanel(getApplication()));
      return data;
    }
  }
  
  public void createUpDownButtons()
  {
    setMoveUp(getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL,"Move Step Up"));
    setMoveDown(getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL,"Move Step Down"));
    
    getMoveUp().addActionListener(this);
    getMoveDown().addActionListener(this);
    
    // Row -1 sets the initial state before any row is selected.
    setUpDownButtons(-1);   
  }
  
  /**
   * Down needs the row to be both deletable and insertable below; up additionally needs row > 0.
   * Both stay disabled when the table is absent.
   */
  public void setUpDownButtons(int row)
  {
    if (getMoveUp()==null || getMoveDown()==null)
      return;
    boolean up = false;
    boolean down = false;
    
    if (getBaseTable()==null)
    {
      this.getMoveUp().setEnabled(up);
      this.getMoveDown().setEnabled(down);
      return;
    }
    
    if (getBaseTable().canDeleteRow(row) && getBaseTable().canInsertRowBelow(row))
      down = true;
    
    if (getBaseTable().canDeleteRow(row) && getBaseTable().canInsertRowAbove(row))
    {
      if (row>0)
        up = true;
    }
    
    this.getMoveUp().setEnabled(up);
    this.getMoveDown().setEnabled(down);
  }
  
  public JButton getMoveUp()
  {
    return moveUp;
  }
  public void setMoveUp(JButton moveUp)
  {
    this.moveUp = moveUp;
  }
  
  public JButton getMoveDown()
  {
    return moveDown;
  }
  
  public void setMoveDown(JButton moveDown)
  {
    this.moveDown = moveDown;
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    
    int row = getSelectedRow();
    JobScheduleStep step  = getJobStep(row);
    if (step == null)
      return;
    
    // Ends any active edit first, so a pending editor value is written to the step before the
    // vector is reordered.
    endEdit();
    
    int newRow = row;
    
    if (actionEvent.getSource().equals(getMoveUp()))
    {
      newRow = row-1;
    }  
   else if (actionEvent.getSource().equals(getMoveDown()))
    {
      newRow = row+1;
    } 
   else
     return;
   
   // Moving row 2 up removes it at index 2 and reinserts it at index 1. Moving the last step down
   // yields newRow equal to the size and is ignored, even when the button was enabled.
   if (newRow>=0 && newRow<getJobSchedule().getJobSteps().size())
   {
     getJobSchedule().getJobSteps().removeElementAt(row);
     getJobSchedule().getJobSteps().insertElementAt(step, newRow);
     getJobSchedule().setChanged(true);
     module.setIsDirty(true);
     fireTableDataChanged();
     // Reselects the moved step at its new index so that repeated clicks keep moving the same
     // step.
     getBaseTable().setSelectedCell(newRow, 0);
     getBaseTable().requestFocusInWindow();
   }
    
  }

  public void dataModelChanged(ActionEvent e)
  {
    // Column 3's value and editability depend on loaded parameters, so each populated row's cell
    // is refreshed and the buttons are re-evaluated for the current selection.
    if (e.getActionCommand().equals("addparamsloaded"))
    {    
      for (int r = 0 ; r < getPopulatedRowCount() ; r++)
      {
        fireTableCellUpdated(r,3);
      }
      addParamsLoaded = true;
      
      setUpDownButtons(getBaseTable().getSelectedRow());
    }
  }

  
  
}
