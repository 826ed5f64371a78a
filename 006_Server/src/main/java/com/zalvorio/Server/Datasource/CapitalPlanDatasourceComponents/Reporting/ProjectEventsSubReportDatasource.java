/*
 * Row cursor over a list of project events for the events subreport. next moves an index that
 * starts at -1, moveFirst rewinds it, and getFieldValue maps field names, compared without regard
 * to case, to values of the current event. Events of type 1 are shown as subtotal rows: blank
 * date, a localized "Sub total" label and a running sum.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvent;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectEventsSubReportDatasource extends FreeFormReportDatasource{
    public ProjectEventsSubReportDatasource(Application application,Locale locale,List<ProjectEvent> projectEvents) {
        super(application,locale);
        this.projectEvents = projectEvents;
    }

    private List<ProjectEvent> projectEvents;
    /**
     * -1 means the cursor is before the first row, so getFieldValue returns null until next is
     * called.
     */
    private int index = -1;

    /**
     * Returns false once the index passes the last event. A null list would make this throw.
     */
    public boolean next() throws JRException {
        index++;
        return index<projectEvents.size();
    }

    public void moveFirst() throws JRException {
        index = -1;
    }

    public Object getFieldValue(JRField field) throws JRException {
        if((index >= 0) && (index < projectEvents.size())){
            ProjectEvent event = projectEvents.get(index);
            if(field.getName().equalsIgnoreCase("Author")){
                return event.getAuthor();
            } else if(field.getName().equalsIgnoreCase("Date")){
                if(isSubTotalRow()){
                    return "";
                } else {
                    return (event.getDate()==null)?
                           "":
                           DateFormat.getDateInstance(DateFormat.MEDIUM,getLocale()).format(event.getDate());
                }
            } else if(field.getName().equalsIgnoreCase("Comment")){
                return event.getComment();
            } else if(field.getName().equalsIgnoreCase("Description")){
                if(isSubTotalRow()){
                    return "-- " + getLocalName("Sub total") + " --";
                } else {
                    return event.getDescription();
                }
            } else if(field.getName().equalsIgnoreCase("Amount")){
                // The subtotal adds every earlier non-subtotal amount from the start of the list;
                // earlier subtotal rows do not reset it. For example, with amounts 100, 50,
                // subtotal, 25, subtotal, the rows show 150 and then 175.
                if(isSubTotalRow()){
                    double subtotal = 0;
                    for(int i = 0; i < index; i++){
                        ProjectEvent e = projectEvents.get(i);
                        if(e.getType() != 1){
                            subtotal += e.getAmount();
                        }
                    }
                    return subtotal;
                } else {
                    return event.getAmount();
                }
            }
            // Field names not handled here fall back to the base data source.
            return super.getFieldValue(field);
        }
        // Null is returned whenever the cursor is outside the list, before next or after the end.
        return null;
    }

    /**
     * Type 1 marks a subtotal row. Outside the list's range this returns false.
     */
    public Boolean isSubTotalRow(){
        if((index >= 0) && (index < projectEvents.size())){
            ProjectEvent event = projectEvents.get(index);
            return (event.getType() == 1)?true:false;
        }
        return false;
    }
    
}
