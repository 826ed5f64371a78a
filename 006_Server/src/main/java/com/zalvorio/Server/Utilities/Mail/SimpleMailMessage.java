/*
 * Holds the fields of one plain-text message for SendMail.sendSimple, with defaults for the
 * session name, sender, subject and content so that unset fields still yield a sendable message.
 * Recipients are kept in an AddressArrayList, whose add splits strings on semicolons, so
 * setToAddress and addToAddress both accept several addresses in one string.
 */
package com.zalvorio.Server.Utilities.Mail;

import java.util.ArrayList;

public class SimpleMailMessage {

    private String mailSession = "mail/session";
    private String fromAddress = "sales@vendor.example";
    private AddressArrayList<String> toAddresses = new AddressArrayList<String>();
    private String subject = "<No Subject>";
    private String content = "<No Content>";

    /**
     * Only add(E) splits; other insertion methods inherited from ArrayList, such as add(int, E),
     * store the string as given.
     */
    public class AddressArrayList<E> extends ArrayList<E> {
        
        /**
         * Adds an element; a string containing ';' is split into separate,
         * trimmed, non-empty addresses.
         */
        @Override
        public boolean add(E e) {

            if ((e instanceof String) && e != null) {
                String ss = (String) e;
                // A string without ';' is stored unchanged, untrimmed and even when empty.
                if (!ss.contains(";")) {
                    return super.add(e);
                }

                String[] addresses = ((String)e).split(";");

                // Example: " a ;; b " splits into " a ", "" and " b ", and only "a" and "b" are
                // added; true is returned even if every piece was blank.
                for (String s : addresses) {
                    if (s.trim().length() == 0) {continue;}
                    super.add((E)s.trim());
                }
                return true;
            }
            else {
                return super.add(e);
            }
        }
    }

    public String getMailSession() {
        return mailSession;
    }

    public void setMailSession(String mailSession) {
        this.mailSession = mailSession;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public AddressArrayList<String> getToAddresses() {
        return toAddresses;
    }

    public void setToAddress(String address) {
        // Clearing first makes this replace every recipient with whatever the split yields.
        getToAddresses().clear();
        getToAddresses().add(address);
    }

    public void addToAddress(String address) {
        getToAddresses().add(address);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    

    
}
