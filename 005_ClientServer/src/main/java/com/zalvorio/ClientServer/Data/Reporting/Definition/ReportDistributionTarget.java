package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.Session.User;

import java.io.Serializable;

/**
 * A user that a distributed report goes to, by e-mail, as files in a location, or to a printer.
 * Targets are equal and sort as their users do. The distribution's master list counts how many
 * pages refer to each target.
 */
public class ReportDistributionTarget implements Serializable, Comparable<ReportDistributionTarget> {

  private static final long serialVersionUID = 50000L;

  private User user = new User("", "");
  private String eMail = "";
  private String fileLocation = "";
  private String note = "";
  private String printer = "";
  private int noInstances = 0;

  public boolean equals (Object o) {
    if (!(o instanceof ReportDistributionTarget)) {
      return false;
    }
    return this.getUser ().equals (((ReportDistributionTarget) o).getUser ());
  }

  public int hashCode () {
    return this.getUser ().getUserName ().trim ().toUpperCase ().hashCode ();
  }

  public int compareTo (ReportDistributionTarget that) {
    return this.getUser ().compareTo (that.getUser ());
  }

  /**
   * A target is valid once it names a user and a place to send to: an e-mail address or a file
   * location.
   */
  public boolean isValidTarget () {
    if (this.getUser ().getUserName ().trim ().length () == 0) {
      return false;
    }
    return this.getEMail ().trim ().length () > 0 || this.getFileLocation ().trim ().length () > 0;
  }

  public User getUser () {
    return this.user;
  }
  public void setUser (User user) {
    this.user = user;
  }
  public String getEMail () {
    return this.eMail;
  }
  public void setEMail (String eMail) {
    this.eMail = eMail;
  }
  public String getFileLocation () {
    return this.fileLocation;
  }
  public void setFileLocation (String fileLocation) {
    this.fileLocation = fileLocation;
  }
  public String getNote () {
    return this.note;
  }
  public void setNote (String note) {
    this.note = note;
  }
  public String getPrinter () {
    return this.printer;
  }
  public void setPrinter (String printer) {
    this.printer = printer;
  }
  public int getNoInstances () {
    return this.noInstances;
  }
  public void incrementNoInstances () {
    this.noInstances++;
  }
  public void decrementNoInstances () {
    this.noInstances--;
  }
}
