-- The Job Scheduler's step types (sched_schedulables of system_start_tables.sql): without them a
-- fresh database offers no step type and no job can be given a step. Entering the module and
-- listing the jobs (GetSchedulesRequest) lists the types through JobSchedulerMethods.
-- getSchedulableTypes (SCHED_GETSCHEDULABLES of scheduler.sql), which creates each row's class and
-- asks it for the items a step of that type may run; the client keeps the type's object type,
-- class, additional-parameters flag and UI class on the step it adds. A saved job's steps are
-- read back with the class of their object type (SCHED_GET_STEPS of system_start_statements.sql
-- joins this table on object_type), and a run (JobScheduleJob.executeStep) creates that class.
-- One row for each class of the server that implements Scheduleable (TestSchedulable, a test
-- class, is left out):
--   object_type  the type the class's items carry: the getObjectType() of the objects it runs
--                (Calculation, Allocation, Reforecast, Add-in Routine, Import, Export, Report,
--                Schedule: JobSchedule, which the client's JobScheduleStepTree builds its own
--                branch for with JobScheduleJobSchedulable), or the type the class names its
--                items with itself (Salary Plan, Plan Requests)
--   allow_additional_params  'Y' where the class's isAdditionalParams() is true
--   ui_class     the client's ScheduleableUI whose editor takes the parameters the class's
--                retrieveAdditionalParameters answers: JobSchedulerOverridesCommonUI for
--                JobSchedulerOverridesCommon, JobSchedulerReportsUI for ReportScheduleOverrides;
--                none for a schedule, which takes no parameters
INSERT INTO sched_schedulables (object_type, schedulable_class, allow_additional_params, ui_class) VALUES
 ('Schedule', 'com.zalvorio.Server.JobScheduler.JobScheduleJobSchedulable', 'N', NULL),
 ('Allocation', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.AllocationSchedulable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Reforecast', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.ReforecastSchedulable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Add-in Routine', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.AddInRoutineSchedulable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Calculation', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Operations.CalculationSchedulable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Import', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ImportSchedulable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Export', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Interfaces.ExportSchedulable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Report', 'com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Reporting.ReportScheduleable', 'Y',
  'com.zalvorio.Client.Modules.Reporting.ReportPanels.Scheduler.JobSchedulerReportsUI'),
 ('Salary Plan', 'com.zalvorio.Server.Datasource.SalaryPlanDatasourceComponents.SalaryPlanOperations.SalaryPlanExportScheduleable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI'),
 ('Plan Requests', 'com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.PlanRequestsPostScheduleable', 'Y',
  'com.zalvorio.Client.Modules.JobScheduler.OverridesUI.JobSchedulerOverridesCommonUI')
ON CONFLICT DO NOTHING;
