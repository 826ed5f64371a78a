/*
 * Wraps a session user with a connected flag so that messenger user lists can be sorted with
 * connected users first.
 */
package com.zalvorio.ClientServer.Data.Messenger;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class MessengerUser implements Serializable, XMLConvert, Comparable {
    private static final long serialVersionUID = 50000L;
    private User user;
    private boolean isConnected=false;

    public MessengerUser(User user) {
        setUser(user);
    }

    public boolean fromXML(String xml) {

        return false;
    } // public boolean fromXML(String xml) {

    public String toXML() {
        StringBuffer result = new StringBuffer();


        return result.toString();

    } // public String toXML() {

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Orders connected users before disconnected ones and breaks ties with the user's own
     * ordering. For a connected B against a disconnected A this returns -1, so B sorts first even
     * if A would come first by user. Any argument that is not a MessengerUser compares as 0.
     */
    public int compareTo(Object o) {
        if (!(o instanceof MessengerUser))
            return 0;
        MessengerUser in = (MessengerUser) o;
        if (this.isConnected() && !in.isConnected())
            return -1;
        if (!this.isConnected() && in.isConnected())
            return 1;
        return getUser().compareTo(in.getUser());
    } // public int compareTo(Object o) {

}
