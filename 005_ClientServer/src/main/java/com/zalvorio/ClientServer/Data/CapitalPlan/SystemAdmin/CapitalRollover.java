/*
 * Configures a capital-plan rollover: the project set it covers, which parts to roll (plan,
 * operating impact, fund manager), and lists of column rollovers keyed by text. The class-based
 * constructor seeds that map under key "P" with the column rollovers the Rollover parent holds
 * once its own constructor has run. For process monitoring it reports the object type "Rollover",
 * uses its type text as the object id, and carries an attached ProcessRecord.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectsParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Rollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Interfaces.Monitorable;

import java.util.List;
import java.util.TreeMap;

public class CapitalRollover
   extends Rollover
   implements Cloneable, Monitorable {

   private static final long serialVersionUID = 50000L;
   private ProjectsParams projectsParams = new ProjectsParams();
   /**
    * Sorted by key; stays empty when built with the no-argument constructor.
    */
   private TreeMap<String, List<ColumnRollover>> columnRolloversMap = new TreeMap();
   private boolean rolloverPlan = true;
   private boolean rolloverOpImpact = true;
   private boolean rolloverFundManager = true;
   private ProcessRecord processRecord;
   /**
    * Serves as the monitor object id, "Capital Plan" until setType replaces it.
    */
   private String type = "Capital Plan";

   public CapitalRollover() {
   }

   public CapitalRollover(ClassOutline capitalClass) {
      super(capitalClass);
      // Runs after super(capitalClass), so the list stored under "P" is whatever the parent's
      // getColumnRollovers returns at that point.
      columnRolloversMap.put("P", getColumnRollovers());

   }

   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public ProjectsParams getProjectsParams() {
      return projectsParams;
   }

   /**
    * Limits the rollover to the projects that projectsParams currently holds.
    */
   public List<? extends ElementItem> getLimitedElementItems() {
      return getProjectsParams().getProjects(); 
   }

   public TreeMap<String, List<ColumnRollover>> getColumnRolloversMap() {
      return columnRolloversMap;
   }

   public void setColumnRolloversMap(TreeMap<String, List<ColumnRollover>> columnRolloversMap) {
      this.columnRolloversMap = columnRolloversMap;
   }

   public boolean isRolloverPlan() {
      return rolloverPlan;
   }

   public void setRolloverPlan(boolean rolloverPlan) {
      this.rolloverPlan = rolloverPlan;
   }

   public boolean isRolloverOpImpact() {
      return rolloverOpImpact;
   }

   public void setRolloverOpImpact(boolean rolloverOpImpact) {
      this.rolloverOpImpact = rolloverOpImpact;
   }

   public boolean isRolloverFundManager() {
      return rolloverFundManager;
   }

   public void setRolloverFundManager(boolean rolloverFundManager) {
      this.rolloverFundManager = rolloverFundManager;
   }

   public String getObjectType() {
      return "Rollover";
   }

   /**
    * Because the id is the type text, two rollovers with different types report different ids, for
    * example "Capital Plan" by default.
    */
   public String getObjectId() {
      return type;
   }

   public void setProcessRecord(ProcessRecord pr) {
      processRecord = pr;
   }

   public ProcessRecord getProcessRecord() {
      return processRecord;
   }

   public void setType(String type) {
      this.type = type;
   }
   
   @Override
   public boolean equals(Object o) {
         if (o != null && o instanceof CapitalRollover ) {
            return true;
         }
         return false;
      }

}
