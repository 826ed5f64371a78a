/*
 * Packages a vector of CellTransaction objects for the responder named by getResponderClass and
 * reports fixed access rules: valid session and user required, major role 3, application areas 4,
 * 7 and 10. The batch stays null until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.CellTransaction;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdateCellTransactionsRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;
       
    private Vector<CellTransaction> transactions;
    private RequestBatch batch;

    /**
     * Stores the caller's vector itself, not a copy, so later changes to it show through
     * getTransactions.
     */
    public UpdateCellTransactionsRequest (Vector<CellTransaction> cellTransactions) {
        transactions = cellTransactions;
    }

    /**
     * The responder is named by a plain string, so the compiler will not catch a renamed responder
     * class.
     */
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." +
               "Operating.UpdateCellTransactionsResponder";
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
        // Built fresh on each call, so changing the returned array affects no other caller.
        int[] applicationAreas = {4,
                                  7,
                                  10};
        return applicationAreas;
    }
    
    public Vector<CellTransaction> getTransactions() {
        return transactions;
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
