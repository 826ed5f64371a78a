/*
 * Holds one workflow's administration data: users, elements, classes and years, plus live
 * routings, mappings and contexts, each with a separate list for deleted items. It also carries a
 * lock state and a maintenance flag that only counts while the set is locked. getUserRoutings
 * walks every routing and returns, for each user, a sorted list of the routing levels that user
 * appears in: as owner, as a level's primary user or as another participant. The XML and security
 * members are stubs that return empty strings, false or null, or do nothing.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class WorkflowSet implements Serializable, XMLConvert, Secureable {
   private static final long serialVersionUID = 50000;
   private Vector<User> users = new Vector<User>();
   private Vector<Element> elements = new Vector<Element>();
   private Vector<ClassOutline> classes = new Vector<ClassOutline>();
   private Vector<Year> years = new Vector<Year>();
   private Vector<WorkflowRouting> routings = new Vector<WorkflowRouting>();
   /**
    * Deleted routings, mappings and contexts are kept apart from the live lists. Nothing in this
    * class moves items between a live list and its deleted list; callers do that through the
    * setters and getters.
    */
   private Vector<WorkflowRouting> deletedRoutings = new Vector<WorkflowRouting>();
   private Vector<WorkflowMapping> mappings = new Vector<WorkflowMapping>();
   private Vector<WorkflowMapping> deletedMappings = new Vector<WorkflowMapping>();
   private Vector<WorkflowContext> contexts = new Vector<WorkflowContext>();
   private Vector<WorkflowContext> deletedContexts = new Vector<WorkflowContext>();
   /**
    * The lock fields are plain values set by callers; canMaintainWorkflow reads locked, so
    * clearing it also withdraws maintenance rights.
    */
   private boolean locked = false;
   private String lockedBy = "";
   private boolean canMaintainWorkflow = false;
   
   public boolean fromXML(String xml) {
      return false;
   }

   public String toXML() {
      return "";
   }

   public void setObjectId(String id) {
   }

   public void setRoleSecurity(Vector<ObjectSecurity> rs) {
   }

   public void setUserSecurity(Vector<ObjectSecurity> us) {
   }

   /**
    * Getters return the stored Vector itself, so changes made by callers show up in this set.
    */
   public Vector<User> getUsers() {
      return users;
   }

   public void setUsers(Vector<User> users) {
      this.users = users;
   }

   public Vector<WorkflowRouting> getRoutings() {
      return routings;
   }

   public void setRoutings(Vector<WorkflowRouting> routings) {
      this.routings = routings;
   }

   public Vector<WorkflowRouting> getDeletedRoutings() {
      return deletedRoutings;
   }

   public void setDeletedRoutings(Vector<WorkflowRouting> deletedRoutings) {
      this.deletedRoutings = deletedRoutings;
   }

   public Vector<WorkflowMapping> getMappings() {
      return mappings;
   }

   public void setMappings(Vector<WorkflowMapping> mappings) {
      this.mappings = mappings;
   }

   public Vector<WorkflowMapping> getDeletedMappings() {
      return deletedMappings;
   }

   public void setDeletedMappings(Vector<WorkflowMapping> deletedMappings) {
      this.deletedMappings = deletedMappings;
   }

   public Vector<WorkflowContext> getContexts() {
      return contexts;
   }

   public void setContexts(Vector<WorkflowContext> contexts) {
      this.contexts = contexts;
   }

   public Vector<WorkflowContext> getDeletedContexts() {
      return deletedContexts;
   }

   public void setDeletedContexts(Vector<WorkflowContext> deletedContexts) {
      this.deletedContexts = deletedContexts;
   }

   public Vector<Element> getElements() {
      return elements;
   }

   public void setElements(Vector<Element> elements) {
      this.elements = elements;
   }

   public Vector<ClassOutline> getClasses() {
      return classes;
   }

   public void setClasses(Vector<ClassOutline> classes) {
      this.classes = classes;
   }

   public Vector<Year> getYears() {
      return years;
   }

   public void setYears(Vector<Year> years) {
      this.years = years;
   }

   public boolean isLocked() {
      return locked;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public String getLockedBy() {
      return lockedBy;
   }

   public void setLockedBy(String lockedBy) {
      this.lockedBy = lockedBy;
   }

   /**
    * Every WorkflowSet compares equal to every other; any other object gives -1.
    */
   public int compareTo(Object o) {
      if (o instanceof WorkflowSet) return 0;
      return -1;
   }

   /**
    * Returns null, not an empty Vector, so callers must check for null before iterating.
    */
   public Vector<ObjectSecurity> getUserSecurity() {
      return null;
   }

   public Vector<ObjectSecurity> getRoleSecurity() {
      return null;
   }

   public String getObjectType() {
      return "Workflow";
   }

   public String getObjectItem() {
      return "";
   }

   public String getObjectId() {
      return "";
   }
   
   /**
    * Both the granted flag and the lock must hold; with the flag set but locked false, this
    * returns false.
    */
   public boolean canMaintainWorkflow() {
      // Cannot maintain workflow unless locked...
      return canMaintainWorkflow && isLocked();
   }
   
   public void setCanMaintainWorkflow(boolean canMaintainWorkflow) {
      this.canMaintainWorkflow = canMaintainWorkflow;
   }

   /**
    * Builds a map from each user to the routing levels they take part in. The owner, each level's
    * primary user and each other participant are added through addUserLevel, and each list is then
    * sorted.
    */
   public TreeMap<User, List<WorkflowRoutingLevel>> getUserRoutings() {

      TreeMap<User, List<WorkflowRoutingLevel>> userLevels = new TreeMap<User, List<WorkflowRoutingLevel>>();

      for (WorkflowRouting routing : getRoutings()) {
         // Add the owner routing...
         User user = routing.getOwner();
         // The owner's entry is a new level numbered -1 for the whole routing; owners with a blank
         // or all-space user name get no entry.
         if (user.getUserName().trim().length() > 0) addUserLevel(user, userLevels, new WorkflowRoutingLevel(routing, -1));
         for (WorkflowRoutingLevel level : routing.getRoutingLevels()) {
            // The primary user is given the routing's own level object, not a copy.
            addUserLevel(level.getPrimaryUser(), userLevels, level);
            for (WorkflowRoutingLevelUser ouser : level.getParticipants()) {
               // Skips a participant who is also the primary user, who already has this level from
               // the line above.
               if (ouser.getUser().equals(level.getPrimaryUser())) continue;
               // Each other participant gets a copy of the level with the same number and notify
               // flags. Its participant list holds only that one user, so the entry shows just
               // that user's part.
               WorkflowRoutingLevel olevel = new WorkflowRoutingLevel(routing, level.getLevelNo());
               olevel.setNotifyByEMail(level.isNotifyByEMail());
               olevel.setNotifyByMessenger(level.isNotifyByMessenger());
               olevel.getParticipants().add(ouser);
               addUserLevel(ouser.getUser(), userLevels, olevel);
            }
         }
      }
      // Sorting uses WorkflowRoutingLevel's natural ordering, so each user's levels come out in
      // one stable order whatever the order of routings.
      for (List<WorkflowRoutingLevel> levels : userLevels.values()) {
         Collections.<WorkflowRoutingLevel> sort(levels);
      }
      return userLevels;

   }

   /**
    * The list for a user is created on first use. The TreeMap has no comparator, so User keys are
    * found by their natural ordering. A level already in the list by equals is not added again.
    */
   private void addUserLevel(User user, TreeMap<User, List<WorkflowRoutingLevel>> userLevels, WorkflowRoutingLevel level) {
      List<WorkflowRoutingLevel> levels = userLevels.get(user);
      if (levels == null) {
         levels = new ArrayList<WorkflowRoutingLevel>();
         userLevels.put(user, levels);
      }
      if (!levels.contains(level)) levels.add(level);
      return;
   }
}
