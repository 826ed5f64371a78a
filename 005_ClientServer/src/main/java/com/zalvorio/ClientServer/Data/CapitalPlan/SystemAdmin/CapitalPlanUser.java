/*
 * Holds one session user's capital-plan role and project permission flags, along with a changed
 * marker that callers manage. Ordering and equality come only from the wrapped User's compareTo,
 * so two instances whose users compare equal count as the same entry, whatever their flags. The
 * role reported to callers is derived: a user whose major role is 0 is reported as a system admin
 * regardless of the stored type.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class CapitalPlanUser implements Serializable, XMLConvert, Comparable {

   private static final long serialVersionUID = 50000L;
   private User user;

   /**
    * Role codes returned by getPlanUserType; the stored type starts as PLANNER (3).
    */
   public static final int SYSTEM_ADMIN = 0;
   public static final int MODEL_ADMIN = 1;
   public static final int PROJECT_ADMIN = 2;
   public static final int PLANNER = 3;

   private int planUserType = 3;
   private boolean useStandardSecurity = true;
   private boolean canAddProjects = true;
   private boolean canDeleteProjects = true;
   private boolean canCopyProjects = true;
   private boolean canRenameProjects = true;
   private boolean canUseFundManager = false;
   /**
    * Set and cleared only through setChanged; none of the other setters here touch it.
    */
   private boolean changed = false;

   public CapitalPlanUser(User user) {
      this.user = user;
   }

   public String toXML() {
      return "";
   }

   public boolean fromXML(String data) {
      return false;
   }

   /**
    * Anything that is not a CapitalPlanUser gives -1; otherwise the result is the wrapped users'
    * own comparison, so getUser must not return null on this instance.
    */
   public int compareTo(Object o) {
      if (! (o instanceof CapitalPlanUser))
         return -1;
      CapitalPlanUser that = (CapitalPlanUser) o;
   
      return (getUser().compareTo(that.getUser()));
   }
   
   /**
    * True only when compareTo gives 0, meaning the wrapped users compare equal; the role and
    * permission flags play no part.
    */
   public boolean equals(Object o) {
      return compareTo(o) == 0;
   }

   public User getUser() {
      return user;
   }

   public void setUser(User user) {
      this.user = user;
   }

   /**
    * get the user type.  For admins, it is based on there current Major Role
    */
   public int getPlanUserType() {
      // Example: major role 0 with stored type 2 returns 0 (SYSTEM_ADMIN), while major role 1 with
      // stored type 2 returns 2 (PROJECT_ADMIN).
      if (getUser().getMajorRole() == 0){
         return SYSTEM_ADMIN;
      }
      else{
         return planUserType;
      }
   }

   /**
    * The stored value is reported only while the user's major role is not 0, and it is not checked
    * against the role constants.
    */
   public void setPlanUserType(int planUserType) {
      this.planUserType = planUserType;
   }

   public boolean isUseStandardSecurity() {
      return useStandardSecurity;
   }

   public void setUseStandardSecurity(boolean useStandardSecurity) {
      this.useStandardSecurity = useStandardSecurity;
   }

   public boolean isCanAddProjects() {
      return canAddProjects;
   }

   public void setCanAddProjects(boolean canAddProjects) {
      this.canAddProjects = canAddProjects;
   }

   public boolean isCanDeleteProjects() {
      return canDeleteProjects;
   }

   public void setCanDeleteProjects(boolean canDeleteProjects) {
      this.canDeleteProjects = canDeleteProjects;
   }

   public boolean isCanCopyProjects() {
      return canCopyProjects;
   }

   public void setCanCopyProjects(boolean canCopyProjects) {
      this.canCopyProjects = canCopyProjects;
   }

   public boolean isCanRenameProjects() {
      return canRenameProjects;
   }

   public void setCanRenameProjects(boolean canRenameProjects) {
      this.canRenameProjects = canRenameProjects;
   }

   public boolean isCanUseFundManager() {
      return canUseFundManager;
   }

   public void setCanUseFundManager(boolean canUseFundManager) {
      this.canUseFundManager = canUseFundManager;
   }

   public boolean isChanged() {
      return changed;
   }
   
   public void setChanged(boolean changed) {
      this.changed = changed;
   }

}
