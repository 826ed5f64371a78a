/*
 * Pairs one submitted cell key with a numeric submission id and carries that key's workflow state,
 * routing level, mapping node and a link to the shared submission details. Equality and ordering
 * use only the key and the id: equals needs both to match, and compareTo sorts by key first and
 * then by id. The routing level and mapping node start as objects built from empty names with
 * level and node 0; the submission info starts null until it is set.
 */
package com.zalvorio.ClientServer.Data.Operating.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowMappingNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRoutingLevel;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class WorkflowKeySubmission implements Serializable, XMLConvert, Comparable
{        
    /** The CellKey submitted **/
    private CellKey cellKey;
    /**
     * Compared with == in equals and with Double.compareTo in compareTo.
     */
    private double submissionId;
    
    /** The routing level of this CellKey **/
    private WorkflowRoutingLevel routingLevel = new WorkflowRoutingLevel(new WorkflowRouting(""), 0);
    
    /** The state of the key **/
    public static final int PROMOTED = 0;
    public static final int DEMOTED  = 1;
    public static final int CURRENT  = 2;
    public static final int FINALIZED= 3;
    public static final int UNKNOWN  = 9;
    
    /**
     * Starts as CURRENT; setState stores any int, so values outside PROMOTED, DEMOTED, CURRENT,
     * FINALIZED and UNKNOWN are kept as given.
     */
    private int state = CURRENT;
    
    /** The workflow mapping node of this key **/
    private WorkflowMappingNode mappingNode = new WorkflowMappingNode(new TreeNode(new Tree(""), 0));
    
    /** The submission information for this key **/
    private WorkflowSubmission submissionInfo;
    
    /**
     * WorkflowKeySubmission - Constructor
     * 
     */    
    public WorkflowKeySubmission(CellKey cellKey, double submissionId)
    {
        this.cellKey = cellKey;
        this.submissionId = submissionId;
    }

    public CellKey getCellKey()
    {
        return cellKey;
    }
    
    public double getSubmissionId()
    {
        return submissionId;
    }

    public WorkflowRoutingLevel getRoutingLevel()
    {
        return routingLevel;
    }

    public void setRoutingLevel(WorkflowRoutingLevel routingLevel)
    {
        this.routingLevel = routingLevel;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }    
    
    public boolean equals(Object o)
    {
        WorkflowKeySubmission in;
        
        // Also covers null, since instanceof is false for null.
        if(!(o instanceof WorkflowKeySubmission))
        {
            return false;
        }
        
        in = (WorkflowKeySubmission) o;
        
        return in.getCellKey().equals(this.getCellKey()) &&
               in.getSubmissionId() == this.getSubmissionId();
    }
    
    public int compareTo(Object o)
    {
        WorkflowKeySubmission in;
        int i;
        
        // Any object of another type orders after this one.
        if(!(o instanceof WorkflowKeySubmission))
        {
            return -1;
        }
        
        in = (WorkflowKeySubmission) o;
        
        i = this.getCellKey().compareTo(in.getCellKey());
        
        if(i != 0)
        {
            return i;
        }
        
        // Ties on the key are broken by id, e.g. ids 3.0 and 7.0 give a negative result. Unlike
        // ==, Double.compareTo treats 0.0 and -0.0 as different and NaN as equal to itself.
        return (new Double(this.getSubmissionId())).compareTo(new Double(in.getSubmissionId()));
    }
    
    public String toString()
    {
        // The double id prints in Java's double form, e.g. 12 appears as 12.0.
        return getCellKey() + " " + getSubmissionId();
    }
    
    /**
     * fromXML
     * 
     * Read from XML string  
     * 
     * @return boolean
     * @exception none
     */  
    public boolean fromXML(String s)
    {
        return false;
    }
    
    /**
     * toXML
     * 
     * Write to XML string  
     * 
     * @return String
     * @exception none
     */  
    public String  toXML()
    {
        return "";
    }

    public WorkflowMappingNode getMappingNode()
    {
        return mappingNode;
    }

    public void setMappingNode(WorkflowMappingNode mappingNode)
    {
        this.mappingNode = mappingNode;
    }

    public WorkflowSubmission getSubmissionInfo()
    {
        return submissionInfo;
    }

    public void setSubmissionInfo(WorkflowSubmission submissionInfo)
    {
        this.submissionInfo = submissionInfo;
    }

    public void setCellKey(CellKey cellKey)
    {
        this.cellKey = cellKey;
    }

    public void setSubmissionId(double submissionId)
    {
        this.submissionId = submissionId;
    }
}
