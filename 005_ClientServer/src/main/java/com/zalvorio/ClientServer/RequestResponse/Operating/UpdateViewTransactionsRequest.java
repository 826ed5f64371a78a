/*
 * Sends a vector of ViewTransaction objects to the responder named by getResponderClass, reporting
 * fixed access rules: valid session and user required, major role 3 and application areas 4, 7 and
 * 10. The batch field is null until setRequestBatch assigns it.
 */
package com.zalvorio.ClientServer.RequestResponse.Operating;

import com.zalvorio.ClientServer.Data.Operating.Views.ViewTransaction;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.Vector;

public class UpdateViewTransactionsRequest implements Request, Serializable {

    private static final long serialVersionUID = 50000L;
    
    private Vector<ViewTransaction> transactions;
    private RequestBatch batch;

    /**
     * Keeps the given vector by reference; edits the caller makes afterwards appear in
     * getTransactions, and a null vector is stored as is.
     */
    public UpdateViewTransactionsRequest (Vector<ViewTransaction> viewTransactions) {
        transactions = viewTransactions;
    }

    /**
     * This text must track the responder's package and name by hand.
     */
    public String getResponderClass() {
        return "com.zalvorio.Server.Responders." +
               "Operating.UpdateViewTransactionsResponder";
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
        // Fresh array each call, so returned arrays are independent.
        int[] applicationAreas = {4,
                                  7,
                                  10};
        return applicationAreas;
    }

    public Vector<ViewTransaction> getTransactions() {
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
