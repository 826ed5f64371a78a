/*
 * Reports the result of an operation: a success flag fixed at construction, plus a list of
 * ImportMessage entries.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Operation;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SPOperationStatus implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000;

    private boolean success;
    /**
     * Starts as an empty ArrayList rather than null. getMessages returns this same list, so
     * callers can add messages to it directly.
     */
    private List<ImportMessage> messages = new ArrayList<ImportMessage>();

    public SPOperationStatus(boolean success) {
        this.success = success;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<ImportMessage> getMessages() {
        return messages;
    }

    /**
     * Replaces the whole list. A null argument would make getMessages return null.
     */
    public void setMessages(List<ImportMessage> messages) {
        this.messages = messages;
    }
}
