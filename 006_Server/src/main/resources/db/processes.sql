-- The Processes Monitor module as the client runs it: listing the processes with their report
-- rows (GetProcessMonitorRecordsRequest: the ProcessMonitor manager's list, read at start-up by
-- PROCESSES_GETALL and PROCESSES_GETALL_REPORTS of system_start_statements.sql), asking a
-- running process to cancel (UpdateProcessMonitorRecordRequest: the header only), deleting
-- processes (DeleteProcessMonitorRecordsRequest: one by id, PROCESSES_DELETE_BY_ID of
-- system_start_statements.sql, or all of them), and its settings (Update/GetProcessMonitorParams-
-- Request: clear automatically, and after how many days). The server reads one process again
-- while it watches a running one (ProcessMonitor.startMonitoringProcessRecord). The tables
-- (process_records, process_report_rows, process_params) are in system_start_tables.sql; the
-- columns of each query are in the order in which ProcessMonitorMethods reads them.
INSERT INTO system_executable_objects VALUES
-- ProcessMonitorMethods.getProcessRecord: one process as PROCESSES_GETALL reads it, then its
-- report rows in order (row 0 the column widths, row 1 the headers, then the data).
 (0, 'PROCESSES_GETRECORD_BY_ID', 0, 0, 1, 'N', 1, 0,
  'select unique_id, session_no, user_name, object_type, object_id, start_date, end_date, last_update, message, status, percent_complete from process_records where unique_id = ?', ''),
 (0, 'PROCESSES_GETREPORT_BY_ID', 0, 0, 1, 'N', 1, 100,
  'select unique_id, row_no, col0, col1, col2, col3, col4, col5, col6, col7, col8, col9 from process_report_rows where unique_id = ? order by row_no', ''),

-- ProcessMonitorMethods.updateProcessRecord (not replace): the header's session, user, object
-- type and id, start, end and last update, message, status and percent complete, by unique id.
 (0, 'PROCESSES_UPDATE_HEADER', 0, 1, 11, 'N', 0, 0,
  'update process_records set session_no = ?, user_name = ?, object_type = ?, object_id = ?, start_date = ?, end_date = ?, last_update = ?, message = ?, status = ?, percent_complete = ? where unique_id = ?', ''),

-- ProcessMonitorMethods.deleteProcessRecords (DELETE_ALL, ProcessMonitor.clearProcessMonitor()):
-- every process; their report rows go with them (ON DELETE CASCADE).
 (0, 'PROCESSES_DELETE_ALL', 0, 1, 0, 'N', 0, 0,
  'delete from process_records', ''),

-- ProcessMonitorMethods.updateProcessParams: the one row of settings is deleted, then inserted
-- again: clear automatically (Y/N), number of days kept.
 (0, 'PROCESSES_DELETE_PARAMS', 0, 1, 0, 'N', 0, 0,
  'delete from process_params', ''),
 (0, 'PROCESSES_INSERT_PARAMS', 0, 1, 2, 'N', 0, 0,
  'insert into process_params (auto_clear, no_days) values (?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;
