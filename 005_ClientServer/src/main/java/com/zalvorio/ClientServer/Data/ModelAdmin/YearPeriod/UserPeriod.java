/*
 * Records one user's physical column number for a class, with a changed flag that callers set and
 * clear; the XML methods are stubs.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class UserPeriod implements Serializable, XMLConvert {
   private static final long serialVersionUID = 50000;
   private String userName;
   private String classId;
   private int physicalColNo;
   private boolean changed = false;
   
   public UserPeriod(String userName, String classId, int physicalColNo) {
      this.userName = userName;
      this.classId = classId;
      // The constructor stores the column through the setter, which does not touch the changed
      // flag, so a new object starts unchanged.
      setPhysicalColNo(physicalColNo);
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

   public String getClassId() {
      return classId;
   }

   public int getPhysicalColNo() {
      return physicalColNo;
   }

   public void setPhysicalColNo(int physicalColNo) {
      this.physicalColNo = physicalColNo;
   }

   public boolean isChanged() {
      return changed;
   }

   public void setChanged(boolean changed) {
      this.changed = changed;
   }
}
