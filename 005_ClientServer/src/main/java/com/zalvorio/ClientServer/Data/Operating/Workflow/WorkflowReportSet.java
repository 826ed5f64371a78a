/*
 * Holds report results as a two-level map: each element item (a business unit in the field
 * comment) maps cell keys to the vector of key submissions for that key. The map starts empty and
 * can be replaced as a whole through setReportData. The identity, type and XML methods return
 * fixed values.
 */
package com.zalvorio.ClientServer.Data.Operating.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.TreeMapList;

import java.io.Serializable;
import java.util.Vector;

public class WorkflowReportSet implements Serializable, XMLConvert
{
    /** The Report data, keyed by ELEMENT ITEM (e.g. Business Unit) **/
    private TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>> reportData = new TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>>();

    public void setObjectId(String id) { }
    
    /**
     * Every WorkflowReportSet compares as 0 with every other, so all instances tie in sorted
     * order; any other object gets -1.
     */
    public int compareTo(Object o)
    {
        if(o instanceof WorkflowReportSet)
        {
            return 0;
        }
        return -1;
    }

    public String getObjectId()   { return "";    }    
    public String getObjectItem() { return "";    }    
    public String getObjectType() { return "WorkflowReport";  }
    public String toXML()         { return ""; }
    public boolean fromXML(String xml)
    {
        return false;
    }

    public TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>> getReportData()
    {
        return reportData;
    }

    public void setReportData(TreeMapList<ElementItem, TreeMapList<CellKey, Vector<WorkflowKeySubmission>>> reportData)
    {
        this.reportData = reportData;
    }
}
