-- The Job Scheduler's report steps and their additional parameters as the client runs them: a
-- job saved with a step that runs a report and overrides its column, version, year and the
-- disposition of its results (UpdateScheduleRequest: JobSchedulerMethods.updateJobSchedule calls
-- ReportScheduleable.storeAdditionalParameters for each step, which replaces the step's row
-- through updateSchedReportAdditionalParams), the step's parameters read back for its editor and
-- for a run (GetStepAdditionalParametersRequest, GetSchedulesRequest with the parameters loaded,
-- and the report step's execute: ReportScheduleable.retrieveAdditionalParameters), and the job
-- deleted (DeleteScheduleRequest: JobSchedulerMethods.deleteJobSchedule removes each step's
-- parameters through its Scheduleable). The step is keyed as sched_job_steps of
-- system_start_tables.sql keys it (its number is the one the save has just given it).

-- The overrides of a report step: the step, the report, the class column (its physical number)
-- and the view column (its sequence number) the report runs for, whether the disposition is
-- overridden, and if so whether the results are stored, distributed and printed, and the printer.
CREATE TABLE IF NOT EXISTS sched_addparams_report (
    seq_no                integer       NOT NULL,
    schedule_id           varchar(80)   NOT NULL,
    user_name             varchar(40)   NOT NULL,
    report_id             varchar(255)  NOT NULL,
    physical_col_no       integer       NOT NULL DEFAULT -1,
    view_col_seq_no       integer       NOT NULL DEFAULT -1,
    override_disposition  char(1)       NOT NULL DEFAULT 'N',
    store_results         char(1)       NOT NULL DEFAULT 'Y',
    distribute_results    char(1)       NOT NULL DEFAULT 'N',
    print_results         char(1)       NOT NULL DEFAULT 'N',
    print_service         varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (schedule_id, user_name, seq_no)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- JobSchedulerMethods.deleteSchedReportAdditionalParams (step number, schedule id, user), and
-- updateSchedReportAdditionalParams after it: the step, the report, the class column, the view
-- column, override, store, distribute, print (Y/N), the printer.
 (0, 'SCHED_ADDPARAMS_REPORT_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sched_addparams_report where seq_no = ? and schedule_id = ? and user_name = ?', ''),
 (0, 'SCHED_ADDPARAMS_REPORT_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into sched_addparams_report (seq_no, schedule_id, user_name, report_id, physical_col_no, view_col_seq_no, override_disposition, store_results, distribute_results, print_results, print_service) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''))', ''),
-- getSchedReportAdditionalParams (step number, schedule id, user): the row in its columns' order
-- (field 4 the class column, 5 the view column, 6 to 9 the flags, 10 the printer).
 (0, 'SCHED_ADDPARAMS_REPORT_GET', 0, 0, 3, 'N', 1, 0,
  'select seq_no, schedule_id, user_name, report_id, physical_col_no, view_col_seq_no, override_disposition, store_results, distribute_results, print_results, print_service from sched_addparams_report where seq_no = ? and schedule_id = ? and user_name = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;
