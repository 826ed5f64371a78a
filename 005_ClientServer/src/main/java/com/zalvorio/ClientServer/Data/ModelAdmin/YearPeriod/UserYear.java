/*
 * Records the current year chosen by one user, with a changed flag that callers keep;
 * setCurrentYear does not set that flag itself, and the XML methods are stubs.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class UserYear implements Serializable, XMLConvert {
   private static final long serialVersionUID = 50000;
   private String userName;
   private String currentYear;
   private boolean changed = false;
   
   public UserYear(String userName, String currentYear) {
      this.userName = userName;
      this.currentYear = currentYear;
   }

   public String toXML() {
      return "";
   }

   public boolean fromXML(String xml) {
      return false;
   }

   public String getUserName() {
      return userName;
   }

   public String getCurrentYear() {
      return currentYear;
   }

   public void setCurrentYear(String currentYear) {
      this.currentYear = currentYear;
   }

   public boolean isChanged() {
      return changed;
   }

   public void setChanged(boolean changed) {
      this.changed = changed;
   }
}
