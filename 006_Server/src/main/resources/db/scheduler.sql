-- The Job Scheduler module's central job as the client runs it: entering the module and listing the
-- jobs (GetSchedulesRequest: the schedules come from JobSchedulerManager's list, read at start-up by
-- SCHED_GET_* of system_start_statements.sql, and the step types from JobSchedulerMethods.
-- getSchedulableTypes), starting the scheduler (SetSchedulerStateRequest: JobSchedulerManager.start
-- creates Quartz's JDBC job store on the SCHED_ tables below), saving a job with its steps and
-- frequency (UpdateScheduleRequest: JobSchedulerMethods.updateJobSchedule deletes the job and
-- inserts it again, then the manager schedules it on Quartz), and running a job now
-- (ExecuteScheduleRequest: JobScheduleJob.executeSchedule writes a process record for the job and
-- one for each step through ProcessMonitorMethods.updateProcessRecord, and saves the job again
-- with its run dates). The schedule tables (sched_job_details_xtra, sched_job_frequency,
-- sched_job_steps, sched_job_excl_weekday, sched_job_excl_day, sched_job_notifications,
-- sched_schedulables) and the process tables are in system_start_tables.sql. The columns of each
-- insert are in the order in which the reader takes them. Y/N columns hold 'Y' or 'N'.

-- The error key that the save of a job answers with (UpdateScheduleResponder).
INSERT INTO system_messages VALUES
 ('ERR-S-0013', 'en', 'US', 'The job schedule could not be saved', '')
ON CONFLICT DO NOTHING;

-- Quartz 1.8's JDBC job store (JobStoreTX, org.quartz.jobStore.tablePrefix SCHED_, the
-- PostgreSQLDelegate of fmw.properties): the jobs (a job is named by its schedule id, its group is
-- the user), their triggers, the calendars of excluded days, the fired triggers, the scheduler's
-- state, and the rows that the store locks (StdRowLockSemaphore selects them FOR UPDATE and does
-- not insert them).
CREATE TABLE IF NOT EXISTS sched_job_details (
    job_name           varchar(200)  NOT NULL,
    job_group          varchar(200)  NOT NULL,
    description        varchar(250),
    job_class_name     varchar(250)  NOT NULL,
    is_durable         boolean       NOT NULL,
    is_volatile        boolean       NOT NULL,
    is_stateful        boolean       NOT NULL,
    requests_recovery  boolean       NOT NULL,
    job_data           bytea,
    PRIMARY KEY (job_name, job_group)
);
CREATE TABLE IF NOT EXISTS sched_job_listeners (
    job_name      varchar(200)  NOT NULL,
    job_group     varchar(200)  NOT NULL,
    job_listener  varchar(200)  NOT NULL,
    PRIMARY KEY (job_name, job_group, job_listener),
    FOREIGN KEY (job_name, job_group) REFERENCES sched_job_details (job_name, job_group)
);
CREATE TABLE IF NOT EXISTS sched_triggers (
    trigger_name    varchar(200)  NOT NULL,
    trigger_group   varchar(200)  NOT NULL,
    job_name        varchar(200)  NOT NULL,
    job_group       varchar(200)  NOT NULL,
    is_volatile     boolean       NOT NULL,
    description     varchar(250),
    next_fire_time  bigint,
    prev_fire_time  bigint,
    priority        integer,
    trigger_state   varchar(16)   NOT NULL,
    trigger_type    varchar(8)    NOT NULL,
    start_time      bigint        NOT NULL,
    end_time        bigint,
    calendar_name   varchar(200),
    misfire_instr   smallint,
    job_data        bytea,
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (job_name, job_group) REFERENCES sched_job_details (job_name, job_group)
);
CREATE TABLE IF NOT EXISTS sched_simple_triggers (
    trigger_name     varchar(200)  NOT NULL,
    trigger_group    varchar(200)  NOT NULL,
    repeat_count     bigint        NOT NULL,
    repeat_interval  bigint        NOT NULL,
    times_triggered  bigint        NOT NULL,
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES sched_triggers (trigger_name, trigger_group)
);
CREATE TABLE IF NOT EXISTS sched_cron_triggers (
    trigger_name     varchar(200)  NOT NULL,
    trigger_group    varchar(200)  NOT NULL,
    cron_expression  varchar(120)  NOT NULL,
    time_zone_id     varchar(80),
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES sched_triggers (trigger_name, trigger_group)
);
CREATE TABLE IF NOT EXISTS sched_blob_triggers (
    trigger_name   varchar(200)  NOT NULL,
    trigger_group  varchar(200)  NOT NULL,
    blob_data      bytea,
    PRIMARY KEY (trigger_name, trigger_group),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES sched_triggers (trigger_name, trigger_group)
);
CREATE TABLE IF NOT EXISTS sched_trigger_listeners (
    trigger_name      varchar(200)  NOT NULL,
    trigger_group     varchar(200)  NOT NULL,
    trigger_listener  varchar(200)  NOT NULL,
    PRIMARY KEY (trigger_name, trigger_group, trigger_listener),
    FOREIGN KEY (trigger_name, trigger_group) REFERENCES sched_triggers (trigger_name, trigger_group)
);
CREATE TABLE IF NOT EXISTS sched_calendars (
    calendar_name  varchar(200)  NOT NULL PRIMARY KEY,
    calendar       bytea         NOT NULL
);
CREATE TABLE IF NOT EXISTS sched_paused_trigger_grps (
    trigger_group  varchar(200)  NOT NULL PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS sched_fired_triggers (
    entry_id           varchar(95)   NOT NULL PRIMARY KEY,
    trigger_name       varchar(200)  NOT NULL,
    trigger_group      varchar(200)  NOT NULL,
    is_volatile        boolean       NOT NULL,
    instance_name      varchar(200)  NOT NULL,
    fired_time         bigint        NOT NULL,
    priority           integer       NOT NULL,
    state              varchar(16)   NOT NULL,
    job_name           varchar(200),
    job_group          varchar(200),
    is_stateful        boolean,
    requests_recovery  boolean
);
CREATE TABLE IF NOT EXISTS sched_scheduler_state (
    instance_name      varchar(200)  NOT NULL PRIMARY KEY,
    last_checkin_time  bigint        NOT NULL,
    checkin_interval   bigint        NOT NULL
);
CREATE TABLE IF NOT EXISTS sched_locks (
    lock_name  varchar(40)  NOT NULL PRIMARY KEY
);
INSERT INTO sched_locks VALUES
 ('TRIGGER_ACCESS'), ('JOB_ACCESS'), ('CALENDAR_ACCESS'), ('STATE_ACCESS'), ('MISFIRE_ACCESS')
ON CONFLICT DO NOTHING;

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- JobSchedulerMethods.getSchedulableTypes (GetSchedulesRequest): the step types, each with the
-- class that runs it, whether its steps take additional parameters and the client's class that
-- edits them.
 (0, 'SCHED_GETSCHEDULABLES', 0, 0, 0, 'N', 1, 100,
  'select object_type, schedulable_class, allow_additional_params, ui_class from sched_schedulables order by object_type', ''),

-- JobSchedulerMethods.deleteJobSchedule (schedule id, user): the job and all its parts; updateJobSchedule
-- runs it before it inserts the job again.
 (0, 'SCHED_DELETE', 0, 1, 2, 'N', 0, 0,
  'with k as (select cast(? as varchar) as schedule_id, cast(? as varchar) as user_name), s as (delete from sched_job_steps t using k where t.schedule_id = k.schedule_id and t.user_name = k.user_name), w as (delete from sched_job_excl_weekday t using k where t.schedule_id = k.schedule_id and t.user_name = k.user_name), d as (delete from sched_job_excl_day t using k where t.schedule_id = k.schedule_id and t.user_name = k.user_name), n as (delete from sched_job_notifications t using k where t.schedule_id = k.schedule_id and t.user_name = k.user_name), f as (delete from sched_job_frequency t using k where t.schedule_id = k.schedule_id and t.user_name = k.user_name) delete from sched_job_details_xtra t using k where t.schedule_id = k.schedule_id and t.user_name = k.user_name', ''),

-- JobSchedulerMethods.updateJobSchedule: the job's details (schedule id, user, comment, last start,
-- last finish, next scheduled, last run successful, status, submit immediately), its frequency
-- (schedule id, user, type, every x seconds, start immediately, start date, cycle indefinitely,
-- end date, days before the month's end), its notifications (schedule id, user, number, address,
-- on success, on failure, message), its steps (number, schedule id, user, object type, object id,
-- override version, class and year, output user, replace previous output, database procedure,
-- stop on failure, last start, last finish, last run successful), and the weekdays and the dates
-- it skips (number, schedule id, user, day).
 (0, 'SCHED_JOB_DETAILS_XTRA_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into sched_job_details_xtra (schedule_id, user_name, description, last_start, last_finish, next_scheduled, last_run_successful, current_status, submit_immediately) values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SCHED_JOB_FREQUENCY_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into sched_job_frequency (schedule_id, user_name, frequency_type, every_x_seconds, start_immediately, start_date, cycle_indefinitely, end_date, days_before_month_end) values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SCHED_JOB_NOTIFICATIONS_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into sched_job_notifications (schedule_id, user_name, seq_no, email_address, on_success, on_failure, message) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SCHED_JOB_STEPS_INSERT', 0, 1, 15, 'N', 0, 0,
  'insert into sched_job_steps (seq_no, schedule_id, user_name, object_type, object_id, override_version, override_class, override_year, output_user, replace_previous_output, database_procedure, stop_on_failure, last_start, last_finish, was_last_run_successful) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SCHED_JOB_EXCL_WEEKDAY_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into sched_job_excl_weekday (seq_no, schedule_id, user_name, weekday) values (?, ?, ?, ?)', ''),
 (0, 'SCHED_JOB_EXCL_DAY_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into sched_job_excl_day (seq_no, schedule_id, user_name, excluded_day) values (?, ?, ?, ?)', ''),

-- ProcessMonitorMethods.updateProcessRecord (replace): a process record as PROCESSES_GETALL reads
-- it (id, session, user, object type, object id, start, end, last update, message, status,
-- percent complete), written after PROCESSES_DELETE_BY_ID when a job's run or one of its steps
-- starts and ends.
 (0, 'PROCESSES_INSERT_HEADER', 0, 1, 11, 'N', 0, 0,
  'insert into process_records (unique_id, session_no, user_name, object_type, object_id, start_date, end_date, last_update, message, status, percent_complete) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;
