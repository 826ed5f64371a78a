/*
 * Holds an object-type label and a message string, both fixed at construction because the fields
 * are private and the class offers no setters. Either argument may be null and is stored as given.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ImportMessage implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    private String objectType;
    private String message;
    
    public ImportMessage(String ot, String m) {
        objectType = ot;
        message = m;
    }
    
    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getMessage() {
        return message;
    }
}
