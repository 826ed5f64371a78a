/*
 * Carries two monitor settings through plain getters and setters: an auto-clear flag that starts
 * false and a day count that starts at 10.
 */
package com.zalvorio.ClientServer.Data.ProcessMonitor;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ProcessMonitorParams implements Serializable, XMLConvert{
  private static final long serialVersionUID = 50000L;
  private boolean autoClear = false;
  private int noDays = 10;


  public int getNoDays() {
    return noDays;
  }
  /**
   * The value is stored as given, and no range is applied here.
   */
  public void setNoDays(int noDays) {
    this.noDays = noDays;
  }
  public boolean isAutoClear() {
    return autoClear;
  }
  public void setAutoClear(boolean autoClear) {
    this.autoClear = autoClear;
  }

  public String toXML()
  {
    return "";
  }
  public boolean fromXML(String xml)
  {
    return true;
  }
}
