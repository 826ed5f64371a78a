/*
 * Shows the job schedules held in the shared JobSchedulerDataModel as a seven-column table. It
 * lets the user add, delete, sort and rename them. Reads index straight into dm.getJobSchedules().
 * Edits change the JobSchedule in place, set its changed flag and call module.setIsDirty(true).
 * Most edits are refused until dm reports the scheduler as started, and rows locked by another
 * session can't be edited or deleted. Detail editors read and write the selected schedule's
 * frequency settings and note through getObject and updateObject, keyed by numeric object ids.
 */
package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Renderers.RowLockCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleFrequency;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStep;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JobSchedulesTableModel extends BaseTableModel implements WiredDataModel {
    /**
     * Shared data model: the schedule list shown here, the queue of schedules to delete on the
     * server, and the scheduler-started flag that gates editing.
     */
    private JobSchedulerDataModel dm;
    /**
     * Receives the dirty flag and the currently selected schedule through rowObjectChanged.
     */
    private JobSchedulerModule module;

    public JobSchedulesTableModel(Application application, JobSchedulerDataModel dm, JobSchedulerModule module) {
        super(application);
        this.dm = dm;
        this.module = module;
    }
    
    public Class getColumnClass(int col) {
        return super.getColumnClass(col);
    }

    public TableCellEditor getColumnEditor(int col) {
        return null;
    }

    public TableCellRenderer getColumnRenderer(int col) {
        // Only column 6, the lock column, gets its own renderer. A new RowLockCellRenderer is
        // built on each call, and every other column returns null.
        if (col == 6) {
            return new RowLockCellRenderer(getApplication());
        }

        return null;
    }

    public int getColumnCount() {
        return 7;
    }

    public int getPreferredColumnWidth(int columnIndex) {
        // Widths are a base width plus padding. Column 6 is a fixed 24, and any unknown index
        // gives -1.
        switch (columnIndex) {
            case 0 :
                return 120 + 12;
            case 1 :
                return 140 + 15;
            case 2 :
                return 85 + 10;
            case 3 :
                return 85 + 10;
            case 4 :
                return 85 + 10;
            case 5:
                return 80 + 10;
            case 6 :
                return 24;
            default :
                return -1;
        }
    }

    public String getColumnName(int columnIndex) {
        // Headers with a line break span two lines. Column 6 falls to the default and gets no
        // title.
        switch (columnIndex) {
            case 0 :
                return getApplication().getLocalName("Schedule ID");
            case 1 :
                return getApplication().getLocalName("Note");
            case 2 :
                return getApplication().getLocalName("Last Start\nDate ");
            case 3 :
                return getApplication().getLocalName("Last Finish\nDate");
            case 4 :
                return getApplication().getLocalName("Next Scheduled\nDate");
            case 5 :
                return getApplication().getLocalName("Was Last Run\nSuccessful");
            default :
                return null;
        }
    }

    public int getRowCount() {
        // extra empty rows below the populated ones
        return getPopulatedRowCount() + 10;
    }

    public int getPopulatedRowCount() {
        return dm.getJobSchedules().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The bounds check covers both the blank trailing rows and negative indices such as the -1
        // used when nothing is selected.
        if (rowIndex < dm.getJobSchedules().size() && rowIndex >= 0) {
            JobSchedule js = dm.getJobSchedules().elementAt(rowIndex);
            Locale locale = getApplication().getLocaleManager().getLocale();

            switch (columnIndex) {
                case 0 :
                    return js.getScheduleId();
                case 1:
                    // The note is trimmed, then cut to 30 characters plus "..." when longer. A
                    // 45-character note shows as 33 characters. getComment must not return null.
                    if (js.getComment().trim().length() >30) {
                        return js.getComment().trim().substring(0,30)+"...";
                    } else 
                        return js.getComment().trim();
                case 2 :
                    // Dates use the application locale's SHORT date and time style, with a new
                    // formatter built for each cell.
                    if (js.getLastStartDate() != null)
                        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(js.getLastStartDate());
                    else
                        return null;
                case 3 :
                    if (js.getLastFinishDate() != null)
                        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(js.getLastFinishDate());
                    else
                        return null;
                case 4 :
                    // A missing next date shows the localized "Not Scheduled" text rather than a
                    // blank cell.
                    if (js.getNextScheduledDate() != null)
                        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(js.getNextScheduledDate());
                    else
                        return getApplication().getLocalName("Not Scheduled");
                case 5 :
                    // A schedule that has never started shows a blank success cell rather than
                    // "No".
                    if (js.getLastStartDate() == null) return null;
                    
                    if (js.wasLastRunSuccessful()) return getApplication().getLocalName("Yes");
                    else return getApplication().getLocalName("No");
                case 6:
                    // The owner's user name appears only when another session holds the lock. A
                    // lock held by this session, or no lock, leaves the cell empty.
                    if (js.isLocked() && !js.isLockedBy(getApplication().getSessionManager().getSession())) {
                        return js.whoHasLock().getUser().toString();
                    } else
                        return null;
                        
                default :
                    return null;
            }
        }

        return null;
    }
    
   
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Checks run in order: scheduler stopped, then locked by another session. On real rows
        // only column 0 (the id) stays a candidate. Blank rows and column 0 are left to the base
        // class.
        if (!dm.isSchedulerStarted()) return false;
        
        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(rowIndex))) return false;
            
        if (rowIndex < dm.getJobSchedules().size() && rowIndex>=0) {
            if (colIndex > 0) return false;
        }
        
        return super.isCellEditable(rowIndex, colIndex);
    }
    
    public void setValueAt(Object value, int rowIndex, int colIndex) {
        // Writes outside the populated rows are ignored silently.
        if (rowIndex < dm.getJobSchedules().size()  && rowIndex>=0) {
            JobSchedule js = dm.getJobSchedules().elementAt(rowIndex);
            
            switch (colIndex) {
                case 0:
                    // Only column 0 is stored. value must be non-null, since toString is called on
                    // it.
                    js.setScheduleId(value.toString());
                    // The module is handed the renamed schedule straight after the id changes.
                    module.rowObjectChanged(js);
                    break;
                default:
                    break;
            }
            
            // Any in-range call flags the schedule changed and the module dirty, even for a column
            // that stored nothing.
            js.setChanged(true);
            module.setIsDirty(true);
            
        }
    }
    
    public boolean canInsertRowAbove(int row) {
        // Inserting, appending and deleting are all blocked while the scheduler is not started.
        if (!dm.isSchedulerStarted()) return false;
        
        return super.canInsertRowAbove(row);
    }

    public boolean canInsertRowBelow(int row) {
        if (!dm.isSchedulerStarted()) return false;
        
        return super.canInsertRowBelow(row);
    }
    
      
    public boolean canDeleteRow(int row) {
        // Deleting is also refused when another session holds the row's lock.
        if (!dm.isSchedulerStarted()) return false;
        
        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), (Lockable) getRowObject(row))) return false;
        
        return super.canDeleteRow(row);
    }
    
    public boolean shouldAppend(int row, int col) {
        if (!dm.isSchedulerStarted()) return false;
        
        return super.shouldAppend(row, col);
    }
    
    public void checkRow(int row) {
        super.checkRow(row);
    }
    
    private JobSchedule createJobSchedule() {
        // New rows are built from two empty strings, the session user's name and a fresh default
        // JobScheduleFrequency. This gives a blank id, so deleting such a row queues nothing for
        // the server.
        return new JobSchedule(
            "",
            getApplication().getSessionManager().getUser().getUserName(),
            "",
            new JobScheduleFrequency());
         
    }
    
    public void insertRowAbove(int row) {
        // Vector.insertElementAt accepts row == size, which appends. A larger row throws
        // ArrayIndexOutOfBoundsException.
        dm.getJobSchedules().insertElementAt(createJobSchedule(), row);
        module.setIsDirty(true);
        
        fireTableDataChanged();
    }

    public void insertRowBelow(int row) {
        // Below row r means above r + 1. Below the last row (size - 1) therefore appends at index
        // size.
        insertRowAbove(row + 1);
    }

    /**
     * Returns the index of the first step whose object type and object id both equal the
     * arguments, or -1. Uses equals, so case matters, and step values must be non-null.
     */
    private int findStep(Vector<JobScheduleStep> steps, String objectType, String objectId) {
        int i = 0;
        for (JobScheduleStep step : steps) {
            if ( step.getObjectType().equals(objectType) && step.getObjectId().equals(objectId) )
                return i;
            i++;
        }
        return -1;
    }
    
    public void deleteRow(int row, boolean warning) {
        Object o = getRowObject(row);
        // Blank trailing rows have no schedule, so deleting them does nothing.
        if (o == null) return;
        JobSchedule js = (JobSchedule) o;
        if (warning) {
            // The prompt is shown only when warning is true. Any answer but Yes, including closing
            // the dialog, leaves everything unchanged.
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                getApplication().getLocalName("Are you sure you want to delete")+
                "\n"+js.getScheduleId()+getApplication().getLocalName("?"),
                getApplication().getLocalName("Warning"),
                JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) return;
        }
        
        // remove this schedule steps from any jobs that call this schedule
        Vector<JobSchedule> vljs = dm.getJobSchedules();
        for (JobSchedule ljs : vljs) {
            
            // A blank id can't be referenced by any step, so the scan stops before looking at any
            // schedule.
            if (js.getScheduleId().trim().length()==0) break;
          
            Vector<JobScheduleStep> vljss = ljs.getJobSteps();
            // The scan includes the schedule being deleted, so its own references to itself are
            // stripped too.
            int i = findStep(vljss, "Schedule", js.getScheduleId());
       
            // Searching again after each removal is needed because removing shifts later indices.
            // Matches at 1 and 3 become a removal at 1, then the old 3 is found at 2.
            while (i >=0) {
                vljss.removeElementAt(i);
                // The schedule whose step list shrank is flagged changed here.
                ljs.setChanged(true);
                i = findStep(vljss, "Schedule", js.getScheduleId()); 
            }
        }
        
        // a schedule with an id is flagged so that its delete can be performed in the server
        if (js.getScheduleId().trim().length() >0 && warning) {
            // Only deletes confirmed through the warning path with a non-blank id are queued for
            // the server. A delete with warning false only drops the row locally.
            dm.getJobSchedulesDeletes().addElement(js);
        }
          
        // row is still valid here because the step scan changed step lists, not the schedule list.
        dm.getJobSchedules().removeElementAt(row);
        module.setIsDirty(true);
        fireTableDataChanged();
        
    }
    
    public void appendRow(int row) {
        // The row argument is not used. The new schedule always goes to the end of the list.
        dm.getJobSchedules().addElement(createJobSchedule());
        module.setIsDirty(true);
        
        fireTableDataChanged();
    }
    
    public Object getRowObject(int rowIndex) {
        if (rowIndex < dm.getJobSchedules().size()  && rowIndex>=0) {
            JobSchedule js = dm.getJobSchedules().elementAt(rowIndex);
            return js;
        } else
            return null;
    }

    public void rowSelectionChanged(Object ro, int row) {
        // Only a JobSchedule reaches the base class's selection handling. Any other value,
        // including a blank row's null, just clears the module's selection.
        if (ro != null && ro instanceof JobSchedule) {  
            module.rowObjectChanged((JobSchedule)ro);
            
            super.rowSelectionChanged(ro, row);
            
        } else {
            module.rowObjectChanged(null);
        }
    }

    public boolean isColumnSortable(int col) {
        // Column 6, the lock column, and anything beyond it can't be sorted.
        if (col >= 6) return false;
        else
            return true;
    }

    public void sortColumn(int col) {
        // super.sortColumn runs first so that isColumnSorted(col) returns the updated sort state
        // passed to the comparator. The sort then reorders dm's list in place, so row indices
        // change for every user of that list.
        super.sortColumn(col);
        Collections.sort(dm.getJobSchedules(), new SortSchedules(col, isColumnSorted(col)) );
        fireTableDataChanged();
    }

    /**
     * Sorts by one column with the given order. 0 makes all rows equal, which keeps the current
     * order because Collections.sort is stable. 1 swaps the operands to sort descending, and any
     * other value sorts ascending.
     */
    private class SortSchedules implements Comparator {
        private int col;
        private int order;

        public SortSchedules(int col, int order) {
            this.col = col;
            this.order = order;
        }

        public int compare(Object o1, Object o2) {
            if (o1 instanceof JobSchedule && o1 instanceof JobSchedule) {

                // not sorted
                if (order == 0) return 0;

                JobSchedule s1 = (JobSchedule)o1;
                JobSchedule s2 = (JobSchedule)o2;
                
                // reverse order
                if (order == 1) {
                    s1  = (JobSchedule)o2;
                    s2 = (JobSchedule) o1;
                }

                if (col == 0) {
                    // Ids and notes compare as plain Java strings, so the comparison is
                    // case-sensitive and uppercase sorts before lowercase.
                    return s1.getScheduleId().compareTo(s2.getScheduleId());

                } else if (col == 1) {
                    return s1.getComment().compareTo(s2.getComment());
                    
                } else if (col == 2) {
                    Date s1Date = s1.getLastStartDate();
                    Date s2Date = s2.getLastStartDate();
                    // A missing date counts as the epoch, so unset dates sort before any later
                    // date in ascending order.
                    if (s1Date == null) s1Date = new Date(0);
                    if (s2Date == null) s2Date = new Date(0);
                    
                    return s1Date.compareTo(s2Date);
                    
                } else if (col == 3) {
                    Date s1Date = s1.getLastFinishDate();
                    Date s2Date = s2.getLastFinishDate();
                    if (s1Date == null) s1Date = new Date(0);
                    if (s2Date == null) s2Date = new Date(0);
                    
                    return s1Date.compareTo(s2Date);
                    
                } else if (col == 4) {
                    Date s1Date = s1.getNextScheduledDate();
                    Date s2Date = s2.getNextScheduledDate();
                    if (s1Date == null) s1Date = new Date(0);
                    if (s2Date == null) s2Date = new Date(0);
                    
                    return s1Date.compareTo(s2Date);
                    
                } else if (col == 5) {
                    // Success is ranked through strings. With no finish date the value is "NA".
                    // Ascending order is "NA", "No", "Yes", because 'A' (65) sorts before 'o'
                    // (111).
                    String ss1 = "No";
                    if (s1.wasLastRunSuccessful()) ss1 = "Yes";
                    if (s1.getLastFinishDate() == null) ss1 = "NA";
                    
                    String ss2 = "No";
                    if (s2.wasLastRunSuccessful()) ss2 = "Yes";
                    if (s2.getLastFinishDate() == null) ss2 = "NA";
               
                    return ss1.compareTo(ss2);
                }        
            }

            return 0;
        }
    }

    public void registerChange(boolean state) { }

    
    public void updateObject(int objectId, Object object) {
        // Does nothing when the selection is a blank row or nothing is selected.
        if (getRowObject(getSelectedRow()) == null ) return;
        
        JobSchedule js = (JobSchedule)getRowObject(getSelectedRow());
        if(js == null) return;
        
        // This is the schedule's own excluded-days vector, changed in place by ids 200 to 206.
        Vector days = js.getJobScheduleFrequency().getExcludedDaysOfWeek();
        
        switch(objectId) {
            case 100: // frequency type
                // Each id expects a fixed type: LocalId for 100, Number for 101 and 102, Boolean
                // for 103, 106 and 109, and Date for 104, 105, 107 and 108. Any other type throws
                // ClassCastException.
                js.getJobScheduleFrequency().setJobFrequencyType(((LocalId)object).getId());
                break;
            case 101: // every x seconds
                js.getJobScheduleFrequency().setEveryXSeconds(((Number)object).intValue());
                break;
            case 102: // days relative to last day of month
                js.getJobScheduleFrequency().setNoDaysRelativeToLastDayOfMonth(((Number)object).intValue());
                break;
            case 103: // start immediately
                js.getJobScheduleFrequency().setStartImmediately((Boolean)object);
                break;
            case 104: {
                // new date, keeping the time of the current start date
                Date cDate = js.getJobScheduleFrequency().getStartDate();
                Calendar cal = Calendar.getInstance();
                // Requires an existing start date, because Calendar.setTime throws on null.
                cal.setTime(cDate);
                // Calendar.HOUR is the 12-hour field, so AM_PM is copied as well. A start at
                // 3:15:20 PM combined with a newly picked day gives that day at 3:15:20 PM.
                // Milliseconds come from the picked value.
                int hour = cal.get(Calendar.HOUR);
                int min = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);
                int ampm = cal.get(Calendar.AM_PM);
                
                Date nDate = (Date)object;
                Calendar nCal = Calendar.getInstance();
                nCal.setTime(nDate);
                nCal.set(Calendar.HOUR, hour);
                nCal.set(Calendar.MINUTE, min);
                nCal.set(Calendar.SECOND, second);
                nCal.set(Calendar.AM_PM, ampm);
                
                js.getJobScheduleFrequency().setStartDate(nCal.getTime());
                
                break;
            }
            case 105: {
                // new time, keeping the date of the current start date
                Date ccDate = js.getJobScheduleFrequency().getStartDate();
                Calendar ccal = Calendar.getInstance();
                ccal.setTime(ccDate);
                // Copies year, month and day from the current start onto the picked time of day,
                // so only the time changes.
                int year = ccal.get(Calendar.YEAR);
                int month = ccal.get(Calendar.MONTH);
                int day = ccal.get(Calendar.DAY_OF_MONTH);

                Date nnDate = (Date)object;
                Calendar nnCal = Calendar.getInstance();
                nnCal.setTime(nnDate);
                nnCal.set(Calendar.YEAR, year);
                nnCal.set(Calendar.MONTH, month);
                nnCal.set(Calendar.DAY_OF_MONTH, day);
                js.getJobScheduleFrequency().setStartDate(nnCal.getTime());

                break;
            }
            case 106: // cycle indefinitely
                js.getJobScheduleFrequency().setCycleIndefinitely((Boolean)object);
                break;
            case 107: {
                // new date, keeping the time of the current end date
                Date eDate = js.getJobScheduleFrequency().getEndDate();
                Calendar ecal = Calendar.getInstance();
                // Same split as the start date, applied to the end date, which must also be
                // non-null.
                ecal.setTime(eDate);
                int ehour = ecal.get(Calendar.HOUR);
                int emin = ecal.get(Calendar.MINUTE);
                int esecond = ecal.get(Calendar.SECOND);
                int eampm = ecal.get(Calendar.AM_PM);
                
                Date enDate = (Date)object;
                Calendar enCal = Calendar.getInstance();
                enCal.setTime(enDate);
                enCal.set(Calendar.HOUR, ehour);
                enCal.set(Calendar.MINUTE, emin);
                enCal.set(Calendar.SECOND, esecond);
                enCal.set(Calendar.AM_PM, eampm);
                
                js.getJobScheduleFrequency().setEndDate(enCal.getTime());
                
                break;
            }
            case 108: {
                // new time, keeping the date of the current end date
                Date esDate = js.getJobScheduleFrequency().getEndDate();
                Calendar escal = Calendar.getInstance();
                escal.setTime(esDate);
                // The end date keeps its day and takes the picked time.
                int esyear = escal.get(Calendar.YEAR);
                int esmonth = escal.get(Calendar.MONTH);
                int esday = escal.get(Calendar.DAY_OF_MONTH);

                Date esnDate = (Date)object;
                Calendar esnCal = Calendar.getInstance();
                esnCal.setTime(esnDate);
                esnCal.set(Calendar.YEAR, esyear);
                esnCal.set(Calendar.MONTH, esmonth);
                esnCal.set(Calendar.DAY_OF_MONTH, esday);
                js.getJobScheduleFrequency().setEndDate(esnCal.getTime());

                break;
            }    
            case 109: // submit immediately
                js.getJobScheduleFrequency().setSubmitImmediately((Boolean)object);
                break;
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                // excluded days of week
                Integer dayOfWeek = new Integer(-1);
                if(objectId == 200) {dayOfWeek = new Integer(Calendar.SATURDAY);}
                if(objectId == 201) {dayOfWeek = new Integer(Calendar.SUNDAY);}
                if(objectId == 202) {dayOfWeek = new Integer(Calendar.MONDAY);}
                if(objectId == 203) {dayOfWeek = new Integer(Calendar.TUESDAY);}
                if(objectId == 204) {dayOfWeek = new Integer(Calendar.WEDNESDAY);}
                if(objectId == 205) {dayOfWeek = new Integer(Calendar.THURSDAY);}
                if(objectId == 206) {dayOfWeek = new Integer(Calendar.FRIDAY);}

                boolean b = (Boolean)object;
                // Checking indexOf first keeps each day at most once. Integer matches by value, so
                // unchecking removes the stored entry.
                if(b && days.indexOf(dayOfWeek) < 0)
                    days.addElement(dayOfWeek);
                if(!b)
                    days.removeElement(dayOfWeek);
                break;

            case 500: // description
                // The trimmed note is stored and column 1 of the selected row is redrawn, so the
                // truncated preview updates. The case then falls into default, which only breaks.
                js.setComment(object.toString().trim());
                fireTableCellUpdated(getSelectedRow(), 1);

            default:
                break;
        }

        // Every id, including unknown ones, marks the schedule changed and the module dirty.
        js.setChanged(true);
        module.setIsDirty(true);
    }

    
    public Object getObject(int objectId) {
        int rowIndex = getSelectedRow();
        getSelectedColumn();
        // Returns null for every id when no populated row is selected.
        JobSchedule js = (JobSchedule)getRowObject(rowIndex);
        if(js == null) return null;
        Vector days = js.getJobScheduleFrequency().getExcludedDaysOfWeek();

        switch(objectId) {
            case 0: // the selected job schedule
                return js;
            case 1: // whether the schedule can be edited
                if(js == null) return Boolean.FALSE;
                // Lets detail editors switch themselves off when isJobScheduleEditable says the
                // schedule can't be edited.
                return Boolean.valueOf(isJobScheduleEditable(js));
            case 100:
                return new LocalId(getApplication(), js.getJobScheduleFrequency().getJobFrequencyType(), "");
            case 101:
                // The interval is narrowed to int before boxing.
                return new Integer((int)js.getJobScheduleFrequency().getEveryXSeconds());
            case 102:
                return new Integer(js.getJobScheduleFrequency().getNoDaysRelativeToLastDayOfMonth());
            case 103:
                return js.getJobScheduleFrequency().isStartImmediately();
            // The date id and the time id both return the full start Date. updateObject keeps only
            // the date part for 104 and only the time part for 105.
            case 104:
            case 105:
                return js.getJobScheduleFrequency().getStartDate();
            case 106:
                return js.getJobScheduleFrequency().isCycleIndefinitely();
            case 107:
            case 108:
                return js.getJobScheduleFrequency().getEndDate();
            case 109:
                return js.getJobScheduleFrequency().isSubmitImmediately();
            case 200:
                // Each weekday id reports whether that Calendar day constant is in the
                // excluded-days vector.
                if(days.indexOf(new Integer(Calendar.SATURDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 201:
                if(days.indexOf(new Integer(Calendar.SUNDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 202:
                if(days.indexOf(new Integer(Calendar.MONDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 203:
                if(days.indexOf(new Integer(Calendar.TUESDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 204:
                if(days.indexOf(new Integer(Calendar.WEDNESDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 205:
                if(days.indexOf(new Integer(Calendar.THURSDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 206:
                if(days.indexOf(new Integer(Calendar.FRIDAY)) >= 0)
                    return Boolean.TRUE;
                return Boolean.FALSE;
            case 300: // excluded dates
                return js.getJobScheduleFrequency().getExcludedDays();
            case 500:
                return js.getComment().trim();
            default:
                return null;
        }
    }

   public boolean isJobScheduleEditable(JobSchedule js) {
        // A schedule is editable only if it is non-null, the scheduler is started, no other
        // session holds its lock, and it is still in dm's list. A schedule already deleted from
        // the table reports false.
        if (js == null) return false;
        
        if (!dm.isSchedulerStarted()) return false;
        
        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), js)) return false;
        
        if (dm.getJobSchedules().indexOf(js) <0) return false;
        
        return true;
    }

}
