/*
 * Carries a messenger's enabled switch and its polling interval in seconds as a serializable
 * value. The constructor passes both arguments through the public setters, so a new instance and a
 * later update store values the same way. The setters apply no range check, so a zero or negative
 * interval is kept as given.
 */
package com.zalvorio.ClientServer.Data.Messenger;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class MessengerParams implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;
    private int pollIntervalInSeconds;
    private boolean isEnabled;

    public MessengerParams(boolean enabled, int pollIntervalInSeconds) {
        setEnabled(enabled);
        setPollIntervalInSeconds(pollIntervalInSeconds);
    }

    public int getPollIntervalInSeconds() {
        return pollIntervalInSeconds;
    }

    public void setPollIntervalInSeconds(int pollIntervalInSeconds) {
        this.pollIntervalInSeconds = pollIntervalInSeconds;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean fromXML(String xml) {

        return false;
    } // public boolean fromXML(String xml) {

    public String toXML() {
        StringBuffer result = new StringBuffer();


        return result.toString();

    } // public String toXML() {

}
