/*
 * Records who to notify about a schedule's runs and when: an email address, flags for success and
 * failure, and a message. Two notifications are equal when their email addresses match, whatever
 * their other fields.
 */
package com.zalvorio.ClientServer.Data.JobScheduler;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class JobScheduleNotification implements Serializable, XMLConvert {

    private static final long serialVersionUID = 50000L;

    private String emailAddress;
    private boolean onSuccess;
    private boolean onFailure;
    private String message;

    public JobScheduleNotification(String emailAddress, boolean onSuccess, boolean onFailure, String message) {

        this.setEmailAddress(emailAddress);
        this.setOnFailure(onFailure);
        this.setOnSuccess(onSuccess);
        // A null message is stored as an empty string; the other fields are stored as given.
        this.setMessage((message == null) ? "" : message);
    }

    public boolean equals(Object o) {

        if (!(o instanceof JobScheduleNotification))
            return false;

        JobScheduleNotification in = (JobScheduleNotification) o;
        // Only the address is compared, case-sensitively; the flags and message are ignored. The
        // argument's address must not be null, because equals is called on it.
        if (in.getEmailAddress().equals(this.getEmailAddress()))
            return true;
        else
            return false;
    }

    public String toXML() {
        // TODO - Write toXML in JobScheduleNotification
        return "";
    }

    public boolean fromXML(String xml) {
        // TODO - Write fromXML in JobScheduleNotification
        return false;
    }


    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(boolean onSuccess) {
        this.onSuccess = onSuccess;
    }

    public boolean isOnFailure() {
        return onFailure;
    }

    public void setOnFailure(boolean onFailure) {
        this.onFailure = onFailure;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
