/*
 * Carries one of three note kinds to the responder named by getResponderClass: an ElementItemNote,
 * a TreeNodeNote or a CellKey. Each constructor fills exactly one field and sets noteType to
 * match, leaving the other two null, so a reader checks getNoteType before choosing a getter.
 * Access rules are fixed: valid session and user, major role 3, application areas 4, 7 and 10.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItemNote;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeNote;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class UpdateNoteRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;
    
    /**
     * Codes follow from NOTE_ELEMENT_ITEM: tree node is 0 + 1 = 1 and key is 0 + 2 = 2; adding a
     * kind means picking an unused value.
     */
    public static final int NOTE_ELEMENT_ITEM = 0;
    public static final int NOTE_TREE_NODE = NOTE_ELEMENT_ITEM + 1;
    public static final int NOTE_KEY = NOTE_ELEMENT_ITEM + 2;
        
    private int noteType = NOTE_ELEMENT_ITEM;
    private ElementItemNote elementItemNote;
    private TreeNodeNote treeNodeNote;
    private CellKey cellKeyNote;
    private RequestBatch batch;
    
    /**
     * Overloads are picked by static argument type; a bare null literal would not compile as
     * ambiguous, while a typed null gives a request whose matching getter returns null.
     */
    public UpdateNoteRequest (ElementItemNote note) {
        elementItemNote = note;
        noteType = NOTE_ELEMENT_ITEM;
    }
    
    public UpdateNoteRequest (TreeNodeNote note) {
        treeNodeNote = note;
        noteType = NOTE_TREE_NODE;
    }
    
    /**
     * A CellKey serves as the note here and is returned by getCellKeyNote.
     */
    public UpdateNoteRequest (CellKey note) {
        cellKeyNote = note;
        noteType = NOTE_KEY;
    }

    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." +
               "Operating.UpdateNoteResponder";
    }

    @Override    
    public RequestBatch getRequestBatch() {
        return batch;
    }

    @Override    
    public void setRequestBatch(RequestBatch requestBatch) {
        batch =  requestBatch;
    }

    @Override    
    public boolean requireValidSession() {
        return true;
    }
    
    @Override    
    public boolean requireValidUser() {
        return true;
    }
    
    @Override    
    public int getMajorRoleRequirement() {
        return 3;
    }
    
    @Override    
    public int[] getApplicationAreas() {
        int[] applicationAreas = {4,
                                  7,
                                  10};
        return applicationAreas;
    }
    
    public int getNoteType() {
        return noteType;
    }
    
    public ElementItemNote getElementItemNote() {
        return elementItemNote;
    }
    
    public TreeNodeNote getTreeNodeNote() {
        return treeNodeNote;
    }
    
    public CellKey getCellKeyNote() {
        return cellKeyNote;
    }

    public String toXML() {
        String xmlString = "";
        
        return xmlString;
    }

    public boolean fromXML(String xmlString) {
        boolean success = false;
        
        return success;
    }
}
