/*
 * Connects the wired UI components of the capital plan administration screens to the model data
 * set held by a CapitalPlanDataModel. Each component has an integer object ID. getObject returns
 * the value that ID should show, read from the mapping, users, rollover, priorities, projects,
 * chart, report parameters or templates. updateObject writes a changed value back, sets the
 * matching changed flags and may tell dependent IDs to refresh through updateWiredComponent.
 * updateObject checks flags inherited from AbstractWiredDataModel: it ignores changes while
 * processing is off, queues them while updates are delayed, and at the end marks the data model
 * dirty only when change registration is on.
 */
package com.zalvorio.Client.Modules.Capital.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.Chart.ChartDataset;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.UIShared.Template.Editor.TemplateUserData;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Chart;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplate;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.DescriptionTemplates;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.FundRanking;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjects;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Users;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The same object IDs appear in both updateObject and getObject, so adding a component usually
 * means adding a case to each switch; otherwise the default case prints a warning.
 */
public class AdministrationWiredDataModel extends AbstractWiredDataModel {
   /**
    * Stored only so getApplication can return it; neither switch uses it.
    */
   private Application application;  
   /**
    * Source of every value read or written here; each call reaches the live data set through
    * getDataModel().getModelDataSet() rather than a cached copy.
    */
   private CapitalPlanDataModel dataModel;
   /**
    * Constructor for AdministrationWiredDataModel.
    * @param application
    * @param dataModel
    */
   public AdministrationWiredDataModel(Application application, CapitalPlanDataModel dataModel) {
      // All wiring state, such as the process, delay and register-change flags, lives in the
      // superclass.
      super();
      this.application = application;
      this.dataModel = dataModel;
      
   }
   
   /**
    * Applies a value from the component with the given ID to the model; the object's expected type
    * depends on the ID, and cases ignore or return on values of the wrong type.
    */
   @Override
   public void updateObject(int objectID, Object object) {
      // Returning here skips both the model write and the dirty flag, so changes made while
      // processing is off are lost, not deferred.
      if (!isProcessChange()) {
         return;
      }
      
      // The update is queued with the same ID and value for later replay, and the dirty flag is
      // not set on this pass.
      if (isDelayUpdates()) {
         addDelayedUpdate(objectID,object);
         return;
      }

      // Coerces the value once so each case can use whichever form it needs: any Number becomes an
      // int through intValue (3.9 gives 3), a Boolean gives bValue, a String gives sValue. Other
      // types, and null, leave the defaults 0, false and "", so a null sent to a boolean case
      // stores false.
      int iValue = 0;
      boolean bValue = false;
      String sValue = "";
      if (object != null) {
          if (object instanceof Number) {
              iValue = ((Number)object).intValue();
          }
          if (object instanceof Boolean) {
             bValue = (Boolean) object; 
          }
          if (object instanceof String) {
             sValue = object.toString(); 
          }
      }
      // These are fetched before the switch. rollover is a local that case 10100 reassigns when it
      // builds a new rollover.
      Mapping mapping = getDataModel().getModelDataSet().getMapping();
      Users users = getDataModel().getModelDataSet().getUsers();
      CapitalProjects projects = getDataModel().getModelDataSet().getCapitalProjects();
      DescriptionTemplates templates = getDataModel().getModelDataSet().getDescriptionTemplates();
      Priorities priorities = getDataModel().getModelDataSet().getPriorities();
      Attributes attributes = getDataModel().getModelDataSet().getAttributes();
      Chart chart = getDataModel().getModelDataSet().getChart();
      ProjectDetailsReportParams params = getDataModel().getModelDataSet().getProjectDetailsReportParams();
      CapitalRollover rollover = getDataModel().getModelDataSet().getRollover();
      
      // objectID is the id of the wired UI component that changed
      switch (objectID) {
         // Changing the capital target class sets the class first, so the refreshes of 10101 and
         // 10200 read the new one. It then rebuilds the capital filters, flags the project list
         // for reload, and installs a fresh CapitalRollover for the class in the data set.
         case 10100:
            if (object instanceof ClassOutline) {
               ClassOutline co = (ClassOutline) object;
               mapping.setTargetClass(co);
               updateWiredComponent(10101);
               updateWiredComponent(10200);
               mapping.setChanged(true);
               getDataModel().installCapitalFilters();
               getDataModel().setReloadProjectList(true);
               rollover = new CapitalRollover(co);
               rollover.getSourceVcy().setClassOutline(co);
               rollover.getTargetVcy().setClassOutline(co);
               rollover.setChanged(true);
               getDataModel().getModelDataSet().setRollover(rollover);
               // The "P" entry of the column rollover map is set to the new rollover's own column
               // rollovers. The "O" and "F" entries are set the same way by cases 10200 and 11100
               // when their classes change.
               rollover.getColumnRolloversMap().remove("P");
               rollover.getColumnRolloversMap().put("P",rollover.getColumnRollovers());
            }
           break;
         // Refreshes the operating impact class component so it reflects the mapping change, and
         // flags the project list for reload.
         case 10101:
            updateWiredComponent(10200);
            mapping.setChanged(true);
            getDataModel().setReloadProjectList(true);
          break;
         // Limiting by category changes what may be selected, so the selection lists for the
         // category element are rebuilt.
         case 10102:
            mapping.setCategoryLimited(bValue);
            mapping.setChanged(true);
            getDataModel().resetSelectionLists(getDataModel().getCategoryElement());
          break;
         case 10103:
            mapping.setChanged(true);
            getDataModel().resetSelectionLists(getDataModel().getCategoryElement());
          break;
         case 10104:
            mapping.setExcludeCapitalClassFromOperating(bValue);
            mapping.setChanged(true);
          break;
         case 10200:
            if (object instanceof ClassOutline) {
               ClassOutline opImpactClass = (ClassOutline) object;
               mapping.setOperatingImpactClass(opImpactClass);
               mapping.setChanged(true);
               getDataModel().installCapitalFilters();
               // A temporary rollover built on the operating impact class supplies the column
               // rollovers for the "O" entry; only its column list is kept.
               CapitalRollover temp = new CapitalRollover(opImpactClass);
               rollover.getColumnRolloversMap().remove("O");
               rollover.getColumnRolloversMap().put("O",temp.getColumnRollovers());
            }
          break;
         case 10201:
            mapping.setExcludeOperatingImpactClassFromOperating(bValue);
            mapping.setChanged(true);
          break;
         // The versions setting affects both the capital filters and the planning navigator, so
         // both are refreshed.
         case 10300:
            mapping.setAllVersions(bValue);
            mapping.setChanged(true);
            getDataModel().getPlanningDataModel().setReloadNavigator(true);
            getDataModel().installCapitalFilters();
          break;
         case 10301:
            mapping.setChanged(true);
            getDataModel().installCapitalFilters();
            getDataModel().getPlanningDataModel().setReloadNavigator(true);
          break;
          
         // Add-in toggles take bValue; the add-in selections in 10401 and 10403 accept only an
         // AddIn and otherwise leave the mapping unchanged and unflagged.
         case 10400:
            mapping.setAddInForUI(bValue);
            mapping.setChanged(true);
          break;
         case 10401:
            if (object instanceof AddIn) {
              mapping.setAddInUI((AddIn) object);
              mapping.setChanged(true);
            }
          break;
         case 10402:
            mapping.setAddInForServer(bValue);
            mapping.setChanged(true);
          break;
         case 10403:
            if (object instanceof AddIn) {
              mapping.setAddInServer((AddIn) object);
              mapping.setChanged(true);
            }
          break;

         case 10500:
            mapping.setPrioritiesYearSpecific(bValue);
            mapping.setChanged(true);
          break;

          // The old lock value is read before the new one is stored, so project info is reset
          // whenever the lock was off beforehand. For example, off to on resets it, off to off
          // resets it, and on to off does not.
          case 10600:
            if (!mapping.isLockComponentsForWorkflowContext()) {
              getDataModel().resetProjectInfo();
            }
            mapping.setLockComponentsForWorkflowContext(bValue);
            mapping.setChanged(true);
             break;
            // Choosing a workflow context resets the project info as well as storing the context.
            case 10601:
              if (object instanceof WorkflowContext) {
                mapping.setWorkflowContext((WorkflowContext) object);
                mapping.setChanged(true);
                getDataModel().resetProjectInfo();
              }
               break;
          
         // Setting the fund manager class empties the capital-to-fund-manager column list,
         // rebuilds the "F" column rollovers from a rollover on the new class, and refreshes
         // component 11700.
         case 11100:
            if (object instanceof ClassOutline) {
              ClassOutline fundManagerClass = (ClassOutline) object;
              mapping.setFundManagerClass(fundManagerClass);
              mapping.getCapitalToFMColumns().clear();
              mapping.setChanged(true);
              CapitalRollover temp = new CapitalRollover(fundManagerClass);
              rollover.getColumnRolloversMap().remove("F");
              rollover.getColumnRolloversMap().put("F",temp.getColumnRollovers());
              updateWiredComponent(11700);
            }
             break;
         case 11200:
            // This case tests the raw object rather than bValue, so a non-Boolean value is ignored
            // instead of being stored as false.
            if (object instanceof Boolean) {
              mapping.setExcludeFundManagerClassFromOperating((Boolean) object);
              mapping.setChanged(true);
            }
             break;
         case 11300:
            // Combo box entries arrive wrapped in ElementItemComboDisplay, and only the wrapped
            // element item is stored on the mapping.
            if (object instanceof ElementItemComboDisplay) {
              mapping.setDefaultProject(((ElementItemComboDisplay) object).getElementItem());
              mapping.setChanged(true);
            }
             break;
         case 11400:
            if (object instanceof ElementItemComboDisplay) {
              mapping.setFundManagerProjectsLine(((ElementItemComboDisplay) object).getElementItem());
              mapping.setChanged(true);
            }
             break;
          case 11500:
            // Uses sValue, so a non-String value stores an empty string.
            mapping.setLastExcelTemplateLoaded(sValue);
            mapping.setChanged(true);
               break;
          // getObject returns the Mapping object itself for these IDs, so this case only sets the
          // changed flag.
          case 11600:
          case 11700:
            mapping.setChanged(true);
               break;
          

         case 20000:
            // getObject returns the Users object itself for ID 20000, so only its changed flag is
            // set here.
            users.setChanged(true);
          break;
          
          case 25000:
            rollover.setChanged(true);
          break;
         case 25100:
            // The source version/class/year is stored and flagged only when the value has the
            // right type.
            if (object instanceof VersionClassYear) {
              rollover.setSourceVcy((VersionClassYear) object);
              rollover.setChanged(true);
            }
          break;
         case 25200:
            // Unlike 25100, the rollover is flagged as changed even when the value is not a
            // VersionClassYear.
            if (object instanceof VersionClassYear) {
              rollover.setTargetVcy((VersionClassYear) object);
            }
            rollover.setChanged(true);
          break;
         case 25300:
            // The three rollover toggles each take bValue, so a null or non-Boolean value switches
            // the option off.
            rollover.setRolloverPlan(bValue);
            rollover.setChanged(true);
          break;
         case 25400:
            rollover.setRolloverOpImpact(bValue);
            rollover.setChanged(true);
          break;
         case 25500:
            rollover.setRolloverFundManager(bValue);
            rollover.setChanged(true);
          break;
          
         case 30100:
            priorities.setChanged(true);
          break;
         case 30200:
            // Project-level edits set flags at three levels: the current project, its specific
            // section (priorities here) and the whole project collection. The same pattern recurs
            // in 50200 to 70000 and 90200.
            getDataModel().getCurrentProject().setChanged(true);
            getDataModel().getCurrentProject().setPrioritiesChanged(true);
            projects.setChanged(true);
          break;

         case 40000:
           projects.setChanged(true);
          break;

         // 45000 only flags the report parameters; the specific settings follow in 45100 to 45300.
         case 45000: 
            params.setChanged(true);
             break;
         case 45100: 
            // Budget levels come from iValue, so a non-Number value stores 0.
            params.setBudgetLevelExp(iValue);
            params.setChanged(true);
             break;
         case 45200: 
            params.setBudgetLevelFund(iValue);
            params.setChanged(true);
             break;
         case 45300: 
            params.setIncludeFirstImageOnly(bValue);
            params.setChanged(true);
             break;

          case 50100:
            
            // Flags the collection and the template currently being edited, which getObject
            // returns the definition of for 50100.
            templates.setChanged(true);
            templates.getCurrentTemplate().setChanged(true);
            
            break;
         case 50200:
            
            // Description cells belong to the current project; getObject builds them per current
            // year for 50200.
            getDataModel().getCurrentProject().setDescriptionUserCellsChanged(true);
            getDataModel().getCurrentProject().setChanged(true);
            projects.setChanged(true);
            
            break;
         case 50300:
            
            // Gallery document and image edits, 50300 and 50400, set their own section flag on the
            // current project.
            getDataModel().getCurrentProject().setGalleryDocumentChanged(true);
            getDataModel().getCurrentProject().setChanged(true);
            projects.setChanged(true);
            break;
         case 50400:
            
            getDataModel().getCurrentProject().setGalleryImageChanged(true);
            getDataModel().getCurrentProject().setChanged(true);
            projects.setChanged(true);
            break;

         case 60000:
            getDataModel().getCurrentProject().setChanged(true);
            getDataModel().getCurrentProject().setEventsChanged(true);
            projects.setChanged(true);
            break;
            
            case 70000:
              
            getDataModel().getCurrentProject().setChanged(true);
            getDataModel().getCurrentProject().setTasksChanged(true);
            projects.setChanged(true);
               break;

         // A non-List value returns at once, which also skips the dirty flag at the end of the
         // method.
         case 80100:
            if (!(object instanceof List)) {
               return;
            }
            chart.setExpenditures((List) object);
            chart.setChanged(true);
            // Refreshes 80400, whose dataset getObject rebuilds from the expenditures just stored;
            // 80200 does the same for finances and 80500.
            updateWiredComponent(80400);
            
            break;
         case 80200:
            if (!(object instanceof List)) {
               return;
            }
            chart.setFinances((List) object);
            chart.setChanged(true);
            updateWiredComponent(80500);
            
            break;
         case 80300:
            if (!(object instanceof List)) {
               return;
            }
            // The incoming list is copied into a new ArrayList, so the chart keeps its own list
            // rather than the component's.
            List<ClassColumn> classColumns = new ArrayList<ClassColumn>();
            classColumns.addAll((List) object);
            chart.setChartColumns(classColumns);
            chart.setChanged(true);
            break;
         case 90100:
          attributes.setChanged(true);
           break;
         case 90200:
          getDataModel().getCurrentProject().setChanged(true);
          getDataModel().getCurrentProject().setAttributesChanged(true);
          projects.setChanged(true);
           break;
         case 90300:
            // The incoming project is an edited instance. getProject finds the matching master
            // project, and the attributes, element item and tree relationships, and their changed
            // flags are copied onto the master.
            if (! (object instanceof CapitalProject)) {
               return;
            }
            CapitalProject project = (CapitalProject) object;
            CapitalProject master = getDataModel().getProject(project);
            master.setChanged(true);
            projects.setChanged(true);
            master.getCapitalProjectInfo().setProjectAttributes(project.getCapitalProjectInfo().getProjectAttributes());
            master.getCapitalProjectInfo().getProjectAttributes().setChanged(true);
            master.setElementItemRelationships(project.getElementItemRelationships());
            master.setElementRelationshipsChanged(project.isElementRelationshipsChanged());
            master.setElementTreeRelationships(project.getElementTreeRelationships());
            master.setTreeRelationshipsChanged(project.isTreeRelationshipsChanged());
             
          break;
          // master is the variable declared in case 90300; switch cases share one scope, so here
          // it is only assigned. The global rank is copied from the edited instance to the master,
          // and both are flagged.
          case 91000:
            if (object instanceof CapitalProject) {
         
               CapitalProject global = (CapitalProject) object;
               master = getDataModel().getProject(global);
               master.setChanged(true);
               projects.setChanged(true);

               master.getCapitalProjectInfo().getProjectRankings().setGlobalRankChanged(true);
               global.getCapitalProjectInfo().getProjectRankings().setGlobalRankChanged(true);
               
               int globalRank = global.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
               master.getCapitalProjectInfo().getProjectRankings().setGlobalRanking(globalRank);
               
            }
             break;
          // Same pattern as 91000 for the department rank.
          case 92000:
           if (object instanceof CapitalProject) {
         
              CapitalProject dept = (CapitalProject) object;
              master = getDataModel().getProject(dept);
              master.setChanged(true);
              projects.setChanged(true);

              master.getCapitalProjectInfo().getProjectRankings().setDeptRankChanged(true);
              dept.getCapitalProjectInfo().getProjectRankings().setDeptRankChanged(true);
              
              int deptRank = dept.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
              master.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(deptRank);
              
           }
              break;
          // Same pattern as 91000, but the whole fund ranking list is handed to the master instead
          // of a single number.
          case 93000:
            if (object instanceof CapitalProject) {
         
               CapitalProject fund = (CapitalProject) object;
               master = getDataModel().getProject(fund);
               master.setChanged(true);
               projects.setChanged(true);

               master.getCapitalProjectInfo().getProjectRankings().setFundRankChanged(true);
               fund.getCapitalProjectInfo().getProjectRankings().setFundRankChanged(true);
               
               
               List<FundRanking> fundRankings = fund.getCapitalProjectInfo().getProjectRankings().getFundRankings();
               master.getCapitalProjectInfo().getProjectRankings().setFundRankings(fundRankings);
               
            }
               break;
               
               
         // The selection cases 99000 to 99200 return instead of breaking, so changing the current
         // project, year or version never marks the data model dirty.
         case 99000:
            if (object instanceof CapitalProject) {
              if (object == null) {
                 if (getDataModel().getModelDataSet().getCapitalProjects().getElement().getElementItems().size() > 0) {
                    getDataModel().setCurrentProject((CapitalProject) getDataModel().getModelDataSet().getCapitalProjects().getElement().getElementItems().get(0));
                 } else {
                    getDataModel().setCurrentProject(new CapitalProject(CapitalProject.getPlaceHolder()));
                 }
              } else {
                 getDataModel().setCurrentProject((CapitalProject) object);
              }
              
            }
            return;
         case 99100:
            if (object instanceof Year) {
              getDataModel().setCurrentYear((Year) object);
            }
            return;
         case 99200:
            if (object instanceof Version) {
              getDataModel().setCurrentVersion((Version) object);
            }
            return;

            
         // Known ID with nothing to apply; it still reaches the dirty registration below.
         case 99999:
           
          break;
         // Unknown IDs print a warning to standard output and still reach the dirty registration
         // below.
         default:
            System.out.println(objectID + " CHECK CAPITAL PLAN DEFINITION WIRING FOR UNHANDLED OBJECT ID");
          break;
      }
      
      
      // Runs only for cases that break out of the switch; cases that return skip it.
      if (isRegisterChange()) {
         getDataModel().setDirty();
      }
   }
   
   /**
    * Returns the current value for the component with the given ID, or null for unknown IDs and
    * for project-based IDs when no current project is selected.
    */
   @Override
   public Object getObject(int objectID) {
      // Lookup lists passed to mapping getters that resolve a stored selection against the
      // available classes, add-ins or contexts.
      List<ClassOutline> allClasses = getDataModel().getModelDataSet().getClasses();
      List<AddIn> uiAddIns = getDataModel().getModelDataSet().getAddInsUI();
      List<AddIn> serverAddIns = getDataModel().getModelDataSet().getAddInsServer();
      List<WorkflowContext> allContexts = getDataModel().getModelDataSet().getWorkflowContexts();
      Mapping mapping = getDataModel().getModelDataSet().getMapping();
      Users users = getDataModel().getModelDataSet().getUsers();
      DescriptionTemplates templates = getDataModel().getModelDataSet().getDescriptionTemplates();
      CapitalProjects projects = getDataModel().getModelDataSet().getCapitalProjects();
      Priorities priorities = getDataModel().getModelDataSet().getPriorities();
      Attributes attributes = getDataModel().getModelDataSet().getAttributes();
      Chart chart = getDataModel().getModelDataSet().getChart();
      ProjectDetailsReportParams params = getDataModel().getModelDataSet().getProjectDetailsReportParams();
      CellData projectCellData;
      
      switch (objectID) {
         case 10100:
            // The target class is resolved against the full class list rather than returned as
            // stored.
            return mapping.getTargetClass(allClasses);
         case 10101:
            // 10101 and 10301 receive the whole Mapping, so those components read and edit it
            // directly.
            return mapping;
         case 10102:
            return mapping.isCategoryLimited();
         case 10103:
            return mapping.getCategoryRanges();
         case 10104:
            return mapping.isExcludeCapitalClassFromOperating();
         case 10200:
            return mapping.getOperatingImpactClass(allClasses);
         case 10201:
            return mapping.isExcludeOperatingImpactClassFromOperating();
         case 10300:
            return mapping.isAllVersions();
         case 10301:
            return mapping;
            
         case 10400:
            return mapping.isAddInForUI();
         case 10401:
            return mapping.getAddInUI(uiAddIns);
         case 10402:
            return mapping.isAddInForServer();
         case 10403:
              return mapping.getAddInServer(serverAddIns);

         case 10500:
            return mapping.isPrioritiesYearSpecific();

         case 10600:
            return mapping.isLockComponentsForWorkflowContext();
               case 10601:
            // The workflow context lookup needs both the class list and the context list.
            return mapping.getWorkflowContext(allClasses, allContexts);

         case 11100:
            return mapping.getFundManagerClass(allClasses);
         case 11200:
            return mapping.isExcludeFundManagerClassFromOperating();
         case 11300:
            return mapping.getDefaultProject(allClasses);
         case 11400:
            return mapping.getFundManagerProjectsLine(allClasses);
            case 11500:
            return  mapping.getLastExcelTemplateLoaded();
         case 11600:
         case 11700:
            return mapping;
          
         case 20000:
            return users;

         // The rollover is read from the data set on every call, so these IDs see the replacement
         // installed by case 10100 in updateObject.
         case 25100:
            return getDataModel().getModelDataSet().getRollover().getSourceVcy();
         case 25200:
            return getDataModel().getModelDataSet().getRollover().getTargetVcy();
         case 25300:
            return getDataModel().getModelDataSet().getRollover().isRolloverPlan();
         case 25400:
            return getDataModel().getModelDataSet().getRollover().isRolloverOpImpact();
         case 25500:
            return getDataModel().getModelDataSet().getRollover().isRolloverFundManager();
          
         case 30100:
           return priorities;
         case 30200:
            // Returns null when no project or no year is selected.
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            
            if (getDataModel().getCurrentYear() == null) {
               return null;
            }
            Year year = getDataModel().getCurrentYear();
            // When priorities are not year-specific, a general year is used instead, so every year
            // reads the same priority set. The data set's priority list is passed along with it.
            if (! getDataModel().getModelDataSet().getMapping().isPrioritiesYearSpecific()) {
               year = Year.createGeneralYear();
            }
            return getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectPriorities().getPriorities(year, getDataModel().getModelDataSet().getPriorities().getPriorities());


         case 40000:
           // Returns the element of the project collection rather than the CapitalProjects
           // wrapper.
           return projects.getElement();

         case 45100: 
            return params.getBudgetLevelExp();
         case 45200: 
            return params.getBudgetLevelFund();
         case 45300: 
            return params.isIncludeFirstImageOnly();
             
         case 50100:
            // Returns only the definition of the template being edited; the template object itself
            // is flagged by updateObject.
            return templates.getCurrentTemplate().getTemplateDefinition();
         case 50200:
            
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            
            // A null or blank template id on the project falls back to "<Default>". If
            // getTemplateInit finds nothing, the result is null.
            String templateId = getDataModel().getCurrentProject().getCapitalProjectInfo().getDescriptionTemplate();
            if (templateId == null || templateId.trim().length() == 0) {
               templateId = "<Default>";
            }
            DescriptionTemplate template = getDataModel().getModelDataSet().getDescriptionTemplates().getTemplateInit(templateId);
            if (template == null) {
               return null;
            }
            List<TemplateCell> userCells = getDataModel().getCurrentProject().getCapitalProjectInfo().getDescriptionUserCells(getDataModel().getCurrentYear());
            // Pairs the template definition with the current project's description cells for the
            // current year.
            return new TemplateUserData(template.getTemplateDefinition(),userCells);
         case 60000:
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            // Events and tasks (70000) return the current project's lists, or null without a
            // project.
            return getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectEvents().getEvents();
         case 70000:
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            return getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectTasks().getTasks();

         case 80100:
            return chart.getExpenditures();
         case 80200:
            return chart.getFinances();
         case 80300:
            return chart.getChartColumns();
            
            
          case 80400:
            // Each call builds a new ChartDataset from the chart's current lists, so refreshing
            // 80400 or 80500 after an edit shows the new data.
            return new ChartDataset(chart.getExpenditures());
          case 80500:
            return new ChartDataset(chart.getFinances());
          // Like the other project-based cases, 80600 and 80700 return null when there is no
          // current project to read cell data from.
          case 80600:
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            projectCellData = getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectCellData();
            // Adds the chart columns and the project's cell data to the expenditure series; 80700
            // does the same with the finance series.
            return new ChartDataset(chart.getExpenditures(),chart.getChartColumns(),projectCellData);
          case 80700:
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            projectCellData = getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectCellData();
            return new ChartDataset(chart.getFinances(),chart.getChartColumns(),projectCellData);

            
         case 90100:
            // Returns the shared Attributes definition, whereas 90200 returns the current
            // project's attribute values.
            return attributes;
         case 90200:
            if (getDataModel().getCurrentProject() == null) {
               return null;
            }
            return getDataModel().getCurrentProject().getCapitalProjectInfo().getProjectAttributes();
         case 99000:
            // The selection IDs return the data model's current project, year and version, which
            // updateObject sets through the same IDs.
            return getDataModel().getCurrentProject();
         case 99100:
            return getDataModel().getCurrentYear();
         case 99200:
            return getDataModel().getCurrentVersion();
         default:
            // Mirrors the default in updateObject: a warning on standard output and a null value.
            System.out.println(objectID + " CHECK CAPITAL PLAN DEFINITION WIRING FOR UNHANDLED OBJECT ID");
            return null;
      }
   }
   
   /**
    * Returns the application
    * @return Application
    */
   public Application getApplication() {
      return application;
   }


   /**
    * Returns the dataModel
    * @return CapitalPlanDataModel
    */
   public CapitalPlanDataModel getDataModel() {
      // Used by both switches on every call, so it must not return null once the object is in use.
      return dataModel;
   }

}
