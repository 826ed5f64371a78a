-- The named statements that the server runs at start-up (Application.init) and for log-in: the
-- version check, the users and their modules, the locale texts, the Messenger's and the Process
-- Monitor's settings and records, and the job schedules; and the modules asked for by
-- GetAvailableAppModules. Their tables are in system_start_tables.sql. The columns of a query
-- are in the order in which its caller reads them.
--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- SystemAdminMethods.validateVersion: module, version.
 (0, 'SYSTEM_GETMODULE', 0, 0, 0, 'N', 1, 0,
  'select module_name, version from system_module', ''),

-- SecurityMethods.getUsers: user, password, password last updated, active, major role, long name,
-- e-mail; then each user's modules: user, module, module name.
 (0, 'SECURITY_USER_GETALL', 0, 0, 0, 'N', 1, 100,
  'select user_name, password, password_last_updated, is_active, major_role, user_long_name, user_email from security_users order by user_name', ''),
 (0, 'SYSTEM_USERS_AVAILABLE_APPS', 0, 0, 0, 'N', 1, 100,
  'select u.user_name, u.app_id, a.app_name from security_user_apps u join system_available_apps a on a.app_id = u.app_id order by u.user_name, u.app_id', ''),

-- SystemAdminMethods.getAvailableApps: module, name, available.
 (0, 'SYSTEM_AVAILABLE_APPS_GETALL', 0, 0, 0, 'N', 1, 0,
  'select app_id, app_name, is_available from system_available_apps order by app_id', ''),

-- LocaleMethods.getSystemMessages: key, language, country, text, terminology.
 (0, 'SYSTEM_MESSAGE_GETALL', 0, 0, 0, 'N', 1, 500,
  'select message_key, language, country, local_string, local_terminology from system_messages order by language, country, message_key', ''),

-- MessengerMethods.getMessengerParams: enabled, poll interval in seconds.
 (0, 'MESSENGER_GET_PARAMS', 0, 0, 0, 'N', 1, 0,
  'select is_enabled, poll_interval_secs from messenger_params', ''),

-- ProcessMonitorMethods: the records, their report rows in order, the settings, and the delete
-- of a record (with its report rows) when it has grown older than the settings keep.
 (0, 'PROCESSES_GETALL', 0, 0, 0, 'N', 1, 100,
  'select unique_id, session_no, user_name, object_type, object_id, start_date, end_date, last_update, message, status, percent_complete from process_records order by unique_id', ''),
 (0, 'PROCESSES_GETALL_REPORTS', 0, 0, 0, 'N', 1, 100,
  'select unique_id, row_no, col0, col1, col2, col3, col4, col5, col6, col7, col8, col9 from process_report_rows order by unique_id, row_no', ''),
 (0, 'PROCESSES_GETPARAMS', 0, 0, 0, 'N', 1, 0,
  'select auto_clear, no_days from process_params', ''),
 (0, 'PROCESSES_DELETE_BY_ID', 0, 1, 1, 'N', 0, 0,
  'delete from process_records where unique_id = ?', ''),

-- JobSchedulerMethods.getJobSchedules (all users), read by JobSchedulerManager.initialize.
 (0, 'SCHED_GET_DETAILS', 0, 0, 0, 'N', 1, 100,
  'select d.schedule_id, d.user_name, d.description, d.last_start, d.last_finish, d.next_scheduled, d.last_run_successful, d.current_status, d.submit_immediately, f.frequency_type, f.every_x_seconds, f.start_immediately, f.start_date, f.cycle_indefinitely, f.end_date, f.days_before_month_end from sched_job_details_xtra d join sched_job_frequency f on f.schedule_id = d.schedule_id and f.user_name = d.user_name order by d.user_name, d.schedule_id', ''),
 (0, 'SCHED_GET_STEPS', 0, 0, 0, 'N', 1, 100,
  'select s.schedule_id, s.user_name, s.seq_no, s.object_type, s.object_id, s.override_version, s.override_class, s.override_year, s.output_user, s.replace_previous_output, s.database_procedure, s.stop_on_failure, s.last_start, s.last_finish, s.was_last_run_successful, c.schedulable_class, c.allow_additional_params, c.ui_class from sched_job_steps s left join sched_schedulables c on c.object_type = s.object_type order by s.user_name, s.schedule_id, s.seq_no', ''),
 (0, 'SCHED_GET_EXCL_WD', 0, 0, 0, 'N', 1, 100,
  'select seq_no, schedule_id, user_name, weekday from sched_job_excl_weekday order by user_name, schedule_id, seq_no', ''),
 (0, 'SCHED_GET_EXCL_DAY', 0, 0, 0, 'N', 1, 100,
  'select seq_no, schedule_id, user_name, excluded_day from sched_job_excl_day order by user_name, schedule_id, seq_no', ''),
 (0, 'SCHED_GET_NOTIFIC', 0, 0, 0, 'N', 1, 100,
  'select schedule_id, user_name, seq_no, email_address, on_success, on_failure, message from sched_job_notifications order by user_name, schedule_id, seq_no', '')
ON CONFLICT (exobj_key) DO NOTHING;
