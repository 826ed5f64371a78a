package com.zalvorio.ClientServer.Data.Operating.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * 
 * WorkflowSubmission
 * 
 * All the information about a submission.
 * 
 */
public class WorkflowSubmission implements Serializable, XMLConvert, Comparable
{   
    /** Type of submission operation. */    
    public static final int PROMOTE     = 0;
    public static final int DEMOTE      = 1;
    public static final int DEMOTE_ALL  = 2;
    
    /** Version-Class-Year of this submission **/
    private VersionClassYear versionClassYear = new VersionClassYear(new Version(""), new ClassOutline(""), new Year(""));
    
    /** ID of this submission **/
    private double submissionId = 0;
    
    /** The submission action of this submission  **/
    private int    submissionAction = PROMOTE;
    
    /** The date submitted **/
    private Date   submissionDate = new Date();
    
    /** The user that made the submission **/    
    private User   submitter = new User("", "");
    
    /** A comment for this submission **/
    private String comment = "";

    /** The keys contained in this submission **/
    private Vector<CellKey> keys = new Vector<CellKey>();
    
    /** Flag indicating that all rows from the view that the workflow has been applied to were selected **/
    private boolean allAvailableRowsSelected = false;
    
    /** Flag determining if the workflow context is part of the grid **/
    private boolean viewSelectionOnWorkflowContextElement = false;
    
    /** The tree node context the submission has been based on (filtered) **/
    private TreeNode selectionTreeNode = TreeNode.placeHolderTreeNode;
    
    /** The element item (e.g. Bus Unit) context the submission had to be filtered on (with no Tree) **/
    private ElementItem selectionElementItem = ElementItem.getPlaceHolder();
    
    /** The number of rows available for selection at the time the submission set was initiated **/
    private int noRowsAvailable = 0;
    
    /** The number of rows that the user removed from selection before submission **/
    private int noRowsRemoved = 0;
    
    /** The number of rows selected for the nodes submission **/
    private int noRowsSubmitted = 0;

    /**
     * WorkflowSubmission - Constructor
     */    
    public WorkflowSubmission(VersionClassYear versionClassYear, double submissionId)
    {        
        // The version-class-year and id form the identity used by equals and compareTo. Neither
        // has a setter, so a submission keeps its place in a sorted collection.
        this.versionClassYear = versionClassYear;
        this.submissionId = submissionId;
    }

    public double getSubmissionId()
    {
        return submissionId;
    }

    public int getSubmissionAction()
    {
        return submissionAction;
    }

    public void setSubmissionAction(int submissionAction)
    {
        this.submissionAction = submissionAction;
    }

    public Date getSubmissionDate()
    {
        return submissionDate;
    }

    public void setSubmissionDate(Date submissionDate)
    {
        this.submissionDate = submissionDate;
    }

    public User getSubmitter()
    {
        return submitter;
    }

    public void setSubmitter(User submitter)
    {
        this.submitter = submitter;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Returns the stored vector itself, so changes the caller makes to it change this submission's
     * keys.
     */
    public Vector<CellKey> getKeys()
    {
        return keys;
    }

    public void setKeys(Vector<CellKey> keys)
    {
        this.keys = keys;
    }
    
    public boolean equals(Object o)
    {
        WorkflowSubmission in;
        
        if(!(o instanceof WorkflowSubmission))
        {
            return false;
        }
        
        in = (WorkflowSubmission) o;
        
        // A null versionClassYear on this side throws NullPointerException.
        return 
            this.getSubmissionId() == in.getSubmissionId() &&
            this.getVersionClassYear().equals(in.getVersionClassYear());
    }
    
    public int compareTo(Object o)
    {
        WorkflowSubmission in;
        int i;
        
        if(!(o instanceof WorkflowSubmission))
        {
            // Any other type sorts after this submission.
            return -1;
        }
        
        in = (WorkflowSubmission) o;
        
        // Orders by version-class-year first, so submissions for the same VCY sort together, then
        // by id.
        i = this.getVersionClassYear().compareTo(in.getVersionClassYear());
        
        if(i != 0)
        {
            return i;
        }
        
        // Double.compareTo puts -0.0 before 0.0 and treats NaN as equal to itself, unlike the ==
        // test in equals.
        return (new Double(this.getSubmissionId())).compareTo(new Double(in.getSubmissionId()));
    }
    
    public String toString()
    {
        return getSubmissionId() + " " + getSubmissionDate() + " " +  getSubmitter() + " " + getSubmissionAction();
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

    public VersionClassYear getVersionClassYear()
    {
        return versionClassYear;
    }

    public boolean isViewSelectionOnWorkflowContextElement()
    {
        return viewSelectionOnWorkflowContextElement;
    }

    public void setViewSelectionOnWorkflowContextElement(boolean viewSelectionOnWorkflowContextElement)
    {
        this.viewSelectionOnWorkflowContextElement = viewSelectionOnWorkflowContextElement;
    }

    public TreeNode getSelectionTreeNode()
    {
        return selectionTreeNode;
    }

    public void setSelectionTreeNode(TreeNode selectionTreeNode)
    {
        this.selectionTreeNode = selectionTreeNode;
    }
    
    public ElementItem getSelectionElementItem()
    {
        return selectionElementItem;
    }

    public void setSelectionElementItem(ElementItem selectionElementItem)
    {
        this.selectionElementItem = selectionElementItem;
    }

    public int getNoRowsAvailable()
    {
        return noRowsAvailable;
    }

    public void setNoRowsAvailable(int noRowsAvailable)
    {
        this.noRowsAvailable = noRowsAvailable;
    }

    public int getNoRowsRemoved()
    {
        return noRowsRemoved;
    }

    public void setNoRowsRemoved(int noRowsRemoved)
    {
        this.noRowsRemoved = noRowsRemoved;
    }

    public int getNoRowsSubmitted()
    {
        return noRowsSubmitted;
    }

    public void setNoRowsSubmitted(int noRowsSubmitted)
    {
        this.noRowsSubmitted = noRowsSubmitted;
    }

    public boolean isAllAvailableRowsSelected()
    {
        return allAvailableRowsSelected;
    }

    public void setAllAvailableRowsSelected(boolean allAvailableRowsSelected)
    {
        this.allAvailableRowsSelected = allAvailableRowsSelected;
    }    
    
}
